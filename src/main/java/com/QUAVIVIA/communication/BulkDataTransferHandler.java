/*
 * Encodes GPS fixes, RF card reads and tracking events into binary records and sends them to the
 * server over TCP in chunks of at most 1024 bytes. Each kind follows the same order. An initiate
 * method encodes every record once to total their length, keeps the list in a field of this
 * singleton and sends an initiate request. generateBulkTransferInitiateResponse then saves the
 * server's transfer ID in Global, and each handle*BulkResponse call re-encodes the stored list and
 * sends the slice at the offset the server asks for through parseBulkDataPacket. Because the lists
 * and totals are shared fields, a second initiate of the same kind replaces the data of one still
 * in progress.
 */
package com.QUAVIVIA.communication;

import android.util.Log;

import com.QUAVIVIA.constants.Constants;
import com.QUAVIVIA.exception.ServerConnectionException;
import com.QUAVIVIA.vo.BulkDataVO;
import com.QUAVIVIA.vo.EventsVO;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.Global;
import com.QUAVIVIA.vo.RFCardVO;
import com.QUAVIVIA.vo.ResponseVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class BulkDataTransferHandler {
	/**
	 * Single instance, so the stored lists and byte totals below are shared by every caller.
	 */
	private static BulkDataTransferHandler generator = new BulkDataTransferHandler();

	private BulkDataTransferHandler() {
	}

	public static BulkDataTransferHandler getInstance() {
		return generator;
	}

	/**
	 * List from the last GPS initiate, kept by reference and re-encoded for every chunk, so
	 * changing it mid-transfer shifts the bytes that later offsets point to.
	 */
	List<GPSLocationVO> gpsDataArray = null;
	/**
	 * Total encoded size of gpsDataArray in bytes, as announced in the initiate request.
	 */
	int gpsDataByteArrayLength = 0;

	public ResponseVO generateGPSBulkTransferInitiateRequestPayload(
			List<GPSLocationVO> gpsLocationArray, String DeviceSerialNumber)
			throws ServerConnectionException {
		ResponseVO responseVO = new ResponseVO();
		DataOutputStream dataOutputStream;
		ByteArrayOutputStream byteArrayOutputStream;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream(34);
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			gpsDataArray = gpsLocationArray;
			this.gpsDataByteArrayLength = 0;

			// A null list sends nothing and returns the empty ResponseVO.
			if (gpsLocationArray != null) {
				// Records are encoded here only to sum their sizes; the bytes are rebuilt when
				// each chunk is requested.
				for (GPSLocationVO gpslocation : gpsLocationArray) {
					byte gpsDataByteArray[] = gpsLocationRequest(gpslocation);
					this.gpsDataByteArrayLength += gpsDataByteArray.length;
				}
				int uniqueID = 4;
				Global.getInstance().setBulkGPSInitiateUniqueId(uniqueID);
				RequestGenerator.getInstance().generateHeaderRequest(
						dataOutputStream, (short) 5, (short) uniqueID,
						(short) 7, DeviceSerialNumber);
				// Writes 1, the same value the RF initiate writes; the events initiate writes 2.
				IOUtil.writeUnsignedByte(dataOutputStream, (short) 1);
				Log.d("File size", this.gpsDataByteArrayLength + "");
				IOUtil.writeUnsignedInt(dataOutputStream,
						this.gpsDataByteArrayLength);
				// Chunk size is the smaller of the total and 1024: a 300-byte total announces 300,
				// a 5000-byte total announces 1024, the largest slice parseBulkDataPacket sends.
				if (1024 > this.gpsDataByteArrayLength) {
					IOUtil.writeShort(dataOutputStream,
							(short) this.gpsDataByteArrayLength);
				} else {
					IOUtil.writeShort(dataOutputStream, (short) 1024);
				}

				TCPCommunication.getInstance().sendRequest(byteArrayOutputStream.toByteArray());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The returned ResponseVO never has its status set here; the server's answer is read by
		// generateBulkTransferInitiateResponse.
		return responseVO;
	}

	public ResponseVO generateBulkTransferInitiateResponse(
			ResponseVO responseVO, byte data[]) throws IOException {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				data);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);
		// The header's return value is ignored; the status byte and transfer ID follow it.
		RequestGenerator.getInstance().getHeaderResponse(dataInputStream);
		byte status = IOUtil.readByte(dataInputStream);
		responseVO.setStatus(status);
		short transferID = IOUtil.readShort(dataInputStream);
		// This saved ID is what handleGPSBulkResponse compares against and what
		// parseBulkDataPacket resets to -1 when the transfer ends.
		Global.getInstance().fileTransferID = transferID;
		return responseVO;
	}

	public void handleGPSBulkResponse(byte data[], String deviceSerialNumber) {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				data);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);
		try {
			int unique_id = RequestGenerator.getInstance().getHeaderResponse(
					dataInputStream);
			// Stores the unique ID from this response header; sendGPSBulkDataTransfer puts it in
			// the chunk header.
			Global.getInstance().setBulkGPSDataUniqueId(unique_id);
			short transferID = IOUtil.readShort(dataInputStream);
			// Only the GPS handler checks the transfer ID; a mismatched ID is dropped and no chunk
			// is sent.
			if (Global.getInstance().fileTransferID == transferID) {
				// receivedOffset is only stored; toSendOffset alone decides which slice goes out.
				int receivedOffset = IOUtil.readUnsignedInt(dataInputStream);
				int toSendOffset = IOUtil.readUnsignedInt(dataInputStream);
				Log.d("Offset", toSendOffset + "");
				BulkDataVO bulkDataVO = new BulkDataVO();
				bulkDataVO.setFileTransferId(transferID);
				bulkDataVO.setLastReceivedOffset(receivedOffset);
				bulkDataVO.setOffset(toSendOffset);
				sendGPSBulkDataTransfer(bulkDataVO, deviceSerialNumber);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes one GPS record as its time followed by the fields from parseGPSData, then passes the
	 * bytes through swapByteArrayOutputStream.
	 */
	private byte[] gpsLocationRequest(GPSLocationVO gpsLocation)
			throws IOException {
		// Encoding starts
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);
		NativeDataOutputStream nativeOutPutstream = new NativeDataOutputStream(
				dataOutputStream);
		nativeOutPutstream.writeInt(gpsLocation.getTime());
		parseGPSData(gpsLocation, nativeOutPutstream);
		// Encoding end
		return RequestGenerator.getInstance()
				.swapByteArrayOutputStream(byteArrayOutputStream.toByteArray());
	}

	private void sendGPSBulkDataTransfer(BulkDataVO bulkData,
			String deviceSerialNumber) {

		try {
			ByteArrayOutputStream bulkByteArrayDataStream = new ByteArrayOutputStream();
			DataOutputStream bulkDataOutputStream = new DataOutputStream(
					bulkByteArrayDataStream);
			// With no stored list, nothing is sent in reply to the server's response.
			if (gpsDataArray != null) {
				for (GPSLocationVO gpslocation : gpsDataArray) {
					byte gpsDataByteArray[] = gpsLocationRequest(gpslocation);
					bulkDataOutputStream.write(gpsDataByteArray);
				}
				int unique_id = Global.getInstance().getBulkGPSDataUniqueId();
				parseBulkDataPacket(bulkData, deviceSerialNumber,
						bulkByteArrayDataStream, unique_id);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes one RF card read as -1, the flash time in seconds, the RF serial number from Global,
	 * the flash type and 14 zero bytes. The initial capacity of 34 is only a starting size; the
	 * buffer grows if more is written.
	 */
	public byte[] RFIDRequest(RFCardVO rfCardVO) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
				34);
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);

		// Encoding starts
		NativeDataOutputStream nativeDataOutputstream = new NativeDataOutputStream(
				dataOutputStream);
		nativeDataOutputstream.writeInt(-1);

		// Milliseconds divided by 1000 are parsed back as an int, so a seconds value outside the
		// int range throws NumberFormatException.
		nativeDataOutputstream.writeInt(Integer.parseInt(""
				+ (rfCardVO.getFlashTime().getTime() / 1000)));
		// Written through the plain DataOutputStream, not the native one; the serial number must
		// be a decimal string or Long.parseLong throws.
		dataOutputStream.writeLong(Long.parseLong(Global.getInstance()
				.getRfSerialNumber()));
		nativeDataOutputstream.writeInt(rfCardVO.getFlashType());
		for (int iLoop = 0; iLoop < 14; iLoop++) {
			IOUtil.writeUnsignedByte(dataOutputStream, (short) 0);
		}
		// Encoding Ends

		// Parse starts
		byte[] streamedData = byteArrayOutputStream.toByteArray();

		streamedData = IOUtil.readDataStream(streamedData, 0,
				dataOutputStream.size());
		// Parse ends
		return RequestGenerator.getInstance()
				.swapByteArrayOutputStream(streamedData);
	}

	public void handleRFBulkResponse(byte data[], String deviceSerialNumber) {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				data);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);
		// currently we are not validating the response
		try {
			int unique_id = RequestGenerator.getInstance().getHeaderResponse(
					dataInputStream);
			Global.getInstance().setBulkRFDataUniqueId(unique_id);
			// Unlike the GPS handler, the transfer ID is not checked against
			// Global.fileTransferID.
			short transferID = IOUtil.readShort(dataInputStream);
			int receivedOffset = IOUtil.readUnsignedInt(dataInputStream);
			int toSendOffset = IOUtil.readUnsignedInt(dataInputStream);
			BulkDataVO bulkDataVO = new BulkDataVO();
			bulkDataVO.setFileTransferId(transferID);
			bulkDataVO.setLastReceivedOffset(receivedOffset);
			bulkDataVO.setOffset(toSendOffset);
			sendRFBulkDataTransfer(bulkDataVO, deviceSerialNumber);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same role as gpsDataArray, for RF card reads.
	 */
	List<RFCardVO> rfDataArray = null;
	int rfDataByteArrayLength = 0;

	public ResponseVO generateRFBulkTransferInitiateRequestPayload(
			List<RFCardVO> rfCardsArray, String DeviceSerialNumber)
			throws ServerConnectionException {
		ResponseVO responseVO = new ResponseVO();
		DataOutputStream dataOutputStream;
		ByteArrayOutputStream byteArrayOutputStream;

		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// Setting current request rf data-array to local array
			rfDataArray = rfCardsArray;
			this.rfDataByteArrayLength = 0;
			// Fetching byte array length
			for (RFCardVO rfcard : rfCardsArray) {
				byte rfDataByteArray[] = RFIDRequest(rfcard);
				this.rfDataByteArrayLength += rfDataByteArray.length;
			}
			// Fixed unique IDs differ per kind: 4 for GPS, 5 for RF, 6 for events.
			int uniqueID = 5;
			Global.getInstance().setBulkRFInitiateUniqueId(uniqueID);
			RequestGenerator.getInstance().generateHeaderRequest(
					dataOutputStream, (short) 5, (short) uniqueID, (short) 7,
					DeviceSerialNumber);
			IOUtil.writeUnsignedByte(dataOutputStream, (short) 1);
			IOUtil.writeUnsignedInt(dataOutputStream, this.rfDataByteArrayLength);
			if (1024 > this.rfDataByteArrayLength) {
				IOUtil.writeShort(dataOutputStream,
						(short) this.rfDataByteArrayLength);
			} else {
				IOUtil.writeShort(dataOutputStream, (short) 1024);
			}

			TCPCommunication.getInstance().sendRequest(byteArrayOutputStream.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseVO;
	}

	private void sendRFBulkDataTransfer(BulkDataVO bulkData, String deviceSerialNumber) {
		try {
			ByteArrayOutputStream bulkByteArrayDataStream = new ByteArrayOutputStream();
			DataOutputStream bulkDataOutputStream = new DataOutputStream(
					bulkByteArrayDataStream);
			if (rfDataArray != null) {
				for (RFCardVO rfcard : rfDataArray) {
					byte rfDataByteArray[] = RFIDRequest(rfcard);
					bulkDataOutputStream.write(rfDataByteArray);
				}
				// Uses the unique ID saved from the server's response header, not the fixed
				// initiate ID.
				int unique_id = Global.getInstance().getBulkRFDataUniqueId();

				parseBulkDataPacket(bulkData, deviceSerialNumber,
						bulkByteArrayDataStream, unique_id);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void parseGPSData(GPSLocationVO gpsLocation,
			NativeDataOutputStream dataOutputStream) throws IOException {
		// The sign is dropped with Math.abs; the hemisphere travels separately in the NS and EW
		// bytes written below.
		String lattitude = Math.abs(gpsLocation.getLatitude()) + "";
		// Each position value becomes an int by cutting its text with IOUtil.subString and
		// deleting the dot, so a latitude text of 12.345678 is sent as 12345678; digits beyond the
		// int range make parseInt throw.
		String latData = IOUtil.subString(lattitude, 9);
		int latValue = Integer.parseInt(latData.replace(".", ""));
		dataOutputStream.writeInt(latValue);

		String longitude = Math.abs(gpsLocation.getLongitude()) + "";
		String longData = IOUtil.subString(longitude, 9);
		dataOutputStream.writeInt(Integer.parseInt(longData.replace(".", "")));

		String altitude = gpsLocation.getAltitude() + "";
		String altData = IOUtil.subString(altitude, 9);
		dataOutputStream.writeInt(Integer.parseInt(altData.replace(".", "")));

		String speedValue = gpsLocation.getSpeed() + "";
		speedValue = speedValue.replace(".", "");

		// Speed is sent as 0 when its digits, with any dot removed, exceed 500; otherwise the raw
		// value is written.
		if (Integer.parseInt(speedValue) > 500) {
			dataOutputStream.writeInt(0);
		} else {
			dataOutputStream.writeInt(gpsLocation.getSpeed());
		}
		dataOutputStream.write((byte) gpsLocation.getNS());// ns
		dataOutputStream.write((byte) gpsLocation.getEW());

		// Lat declimal pos
		int lattitudeDecIndex = latData.indexOf('.');
		// The text from the dot onward sets this byte: for 12.345678 the substring .345678 has
		// length 7, so 8 is written. A value without a dot makes indexOf return -1 and substring
		// throw.
		String latDeclength = latData.substring(lattitudeDecIndex);
		dataOutputStream.write((byte) (latDeclength.length() + 1));

		// long declimal pos
		int longitudeDecIndex = longData.indexOf('.');
		String longDeclength = longData.substring(longitudeDecIndex);
		dataOutputStream.write((byte) (longDeclength.length() + 1));

		// Altitude declimal pos
		int altitudeDecIndex = altData.indexOf('.');
		String altDeclength = altData.substring(altitudeDecIndex);
		// Altitude subtracts 1 where latitude and longitude add 1, so an altitude text of 123.5
		// gives .5 and writes 1.
		dataOutputStream.write((byte) (altDeclength.length() - 1));

		// Speed decimal pos, always sent as 0.
		dataOutputStream.write(0);
		// The satellite count is sent only for NMEA fixes; other sources send 0.
		if (gpsLocation.locationSource == Constants.LOCATION_SOURCE.NMEA.ordinal()) {
			dataOutputStream.write((byte) gpsLocation.NoOfSatellite);
		} else {
			dataOutputStream.write(0);
		}
		dataOutputStream.write((byte) gpsLocation.SatelliteStrength);
		parseDOPValues(gpsLocation, dataOutputStream);
	}

	/**
	 * Writes PDOP, HDOP and VDOP as shorts in that order, each as its text without the dot (1.25
	 * becomes 125), or 0 when the text is null or empty.
	 */
	private void parseDOPValues(GPSLocationVO gpsLocation,
			NativeDataOutputStream dataOutputStream) throws IOException {
		// PDOP
		if (gpsLocation.getPDOP() != null) {
			if (gpsLocation.getPDOP().length() > 0) {
				// For non-NMEA sources the accuracy value, cast to short, replaces PDOP, though
				// PDOP text must still be present.
				if (gpsLocation.locationSource == Constants.LOCATION_SOURCE.NMEA
						.ordinal()) {
					dataOutputStream.writeShort(Short.parseShort(gpsLocation
							.getPDOP().replace(".", "")));
				} else {
					try {
						dataOutputStream
								.writeShort((short) gpsLocation.accuracy);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				dataOutputStream.writeShort(0);
			}
		} else {
			dataOutputStream.writeShort(0);
		}

		// HDOP
		if (gpsLocation.getHDOP() != null) {
			if (gpsLocation.getHDOP().length() > 0) {
				dataOutputStream.writeShort(Short.parseShort(gpsLocation
						.getHDOP().replace(".", "")));

			} else {
				dataOutputStream.writeShort(0);
			}
		} else {
			dataOutputStream.writeShort(0);
		}
		// VDOP
		if (gpsLocation.getVDOP() != null) {
			if (gpsLocation.getVDOP().length() > 0) {
				dataOutputStream.writeShort(Short.parseShort(gpsLocation
						.getVDOP().replace(".", "")));
			} else {
				dataOutputStream.writeShort(0);
			}
		} else {
			dataOutputStream.writeShort(0);
		}

	}

	/**
	 * Cuts the slice of at most 1024 bytes starting at the requested offset and sends it after a
	 * header. With 2500 encoded bytes, offset 0 sends bytes 0 to 1023, offset 2048 sends the last
	 * 452 bytes, and offset 2500 sends an empty chunk that ends the transfer.
	 */
	private void parseBulkDataPacket(BulkDataVO bulkData,
			String deviceSerialNumber,
			ByteArrayOutputStream bulkByteArrayDataStream, int uniqueID)
			throws IOException {
		byte[] gpsDataRequest = bulkByteArrayDataStream.toByteArray();
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				gpsDataRequest));

		byte buffer[];
		if (bulkData.getOffset() < gpsDataRequest.length) {
			dis.skipBytes(bulkData.getOffset());
			// Strict greater-than: with 2048 bytes and offset 1024 the else branch still sends
			// exactly 1024.
			if (gpsDataRequest.length > (bulkData.getOffset() + 1024)) {
				buffer = new byte[1024];
				dis.read(buffer, 0, 1024);
			} else {
				buffer = new byte[gpsDataRequest.length - bulkData.getOffset()];
				dis.read(buffer, 0, gpsDataRequest.length - bulkData.getOffset());

			}
		} else {
			buffer = new byte[0];
			Log.d("File transfer", "Done");
		}

		ByteArrayOutputStream headerByteArrayStream = new ByteArrayOutputStream();
		DataOutputStream headerDataStream = new DataOutputStream(
				headerByteArrayStream);

		// The length field is the slice plus 9, covering the byte, two shorts and int written next
		// when they take 1, 2, 2 and 4 bytes; a full slice gives 1033.
		RequestGenerator.getInstance().generateHeaderRequest(headerDataStream,
				(short) 0, (short) uniqueID, (short) (buffer.length + 9),
				deviceSerialNumber);

		IOUtil.writeUnsignedByte(headerDataStream, (short) 0);
		IOUtil.writeShort(headerDataStream, (short) bulkData.getFileTransferId());
		IOUtil.writeSignedInt(headerDataStream, bulkData.getOffset());
		IOUtil.writeShort(headerDataStream, (short) buffer.length);
		headerByteArrayStream.write(buffer);
		// An empty slice marks the transfer complete, sets fileTransferID to -1 so later GPS
		// responses are dropped, and queues a status-0 ResponseVO in SessionManager.
		if (buffer.length == 0) {
			Global.getInstance().isFileTransferCompleted = true;
			Log.d("Offset", "No more offset");
			Global.getInstance().fileTransferID = -1;
			ResponseVO responseVO = new ResponseVO();
			responseVO.setStatus(0);
			SessionManager.getInstance().putResponseVO(responseVO);
		} else {
			// For a data chunk the TCP client is started only when Global.responseArray is empty,
			// and a null ResponseVO is queued while the transfer continues.
			if (Global.getInstance().responseArray.size() == 0) {
				TCPCommunication.getInstance().startClient();
			}
			Global.getInstance().isFileTransferCompleted = false;
			SessionManager.getInstance().putResponseVO(null);
		}

		// The closing empty chunk is also sent, so the server sees the end of the transfer.
		TCPCommunication.getInstance().sendRequest(
				IOUtil.readDataStream(headerByteArrayStream.toByteArray(), 0,
						headerByteArrayStream.size()));
	}

	/**
	 * Same role as gpsDataArray, for tracking events.
	 */
	List<EventsVO> eventDataArray = null;
	int eventDataByteArrayLength = 0;

	public ResponseVO generateTrackingEventsBulkTransferInitiateRequestPayload(
			List<EventsVO> events, String DeviceSerialNumber)
			throws ServerConnectionException {
		ResponseVO responseVO = new ResponseVO();
		DataOutputStream dataOutputStream;
		ByteArrayOutputStream byteArrayOutputStream;

		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			eventDataArray = events;
			this.eventDataByteArrayLength = 0;
			// A null events list throws NullPointerException here, which is not caught.
			for (EventsVO eventVO : events) {
				byte eventsDataByteArray[] = EventsRequest(eventVO);
				this.eventDataByteArrayLength += eventsDataByteArray.length;
			}
			int uniqueID = 6;
			// The fixed ID 6 goes through setBulkEventsDataUniqueId, the same setter the events
			// response handler later overwrites, whereas GPS and RF use separate initiate setters.
			Global.getInstance().setBulkEventsDataUniqueId(uniqueID);
			RequestGenerator.getInstance().generateHeaderRequest(
					dataOutputStream, (short) 5, (short) uniqueID, (short) 7,
					DeviceSerialNumber);
			// Writes 2 where the GPS and RF initiates write 1.
			IOUtil.writeUnsignedByte(dataOutputStream, (short) 2);
			IOUtil.writeUnsignedInt(dataOutputStream,
					this.eventDataByteArrayLength);
			if (1024 > this.eventDataByteArrayLength) {
				IOUtil.writeShort(dataOutputStream,
						(short) this.eventDataByteArrayLength);
			} else {
				IOUtil.writeShort(dataOutputStream, (short) 1024);
			}

			TCPCommunication.getInstance().sendRequest(byteArrayOutputStream.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseVO;
	}

	/**
	 * Encodes one event as its tracking time in seconds and its type as a short; the initial
	 * capacity of 6 is only a starting size.
	 */
	public byte[] EventsRequest(EventsVO eventVO) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
				6);
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);

		// Encoding starts
		NativeDataOutputStream nativeDataOutputstream = new NativeDataOutputStream(
				dataOutputStream);
		// A seconds value outside the int range makes parseInt throw NumberFormatException.
		nativeDataOutputstream.writeInt(Integer.parseInt(""
				+ (eventVO.getTrackingTime().getTime() / 1000)));
		nativeDataOutputstream.writeShort(eventVO.EventType);
		// Encoding Ends

		// Parse starts
		byte[] streamedData = byteArrayOutputStream.toByteArray();

		streamedData = IOUtil.readDataStream(streamedData, 0,
				dataOutputStream.size());
		// Parse ends
		return RequestGenerator.getInstance()
				.swapByteArrayOutputStream(streamedData);
	}

	public void handleEventsBulkResponse(byte data[], String deviceSerialNumber) {
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				data);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);
		// currently we are not validating the response
		try {
			int unique_id = RequestGenerator.getInstance().getHeaderResponse(
					dataInputStream);
			// Overwrites the ID stored by the events initiate with the one from this response
			// header, which the chunk header then uses.
			Global.getInstance().setBulkEventsDataUniqueId(unique_id);
			short transferID = IOUtil.readShort(dataInputStream);
			int receivedOffset = IOUtil.readUnsignedInt(dataInputStream);
			int toSendOffset = IOUtil.readUnsignedInt(dataInputStream);
			BulkDataVO bulkDataVO = new BulkDataVO();
			bulkDataVO.setFileTransferId(transferID);
			bulkDataVO.setLastReceivedOffset(receivedOffset);
			bulkDataVO.setOffset(toSendOffset);
			sendEventsBulkDataTransfer(bulkDataVO, deviceSerialNumber);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendEventsBulkDataTransfer(BulkDataVO bulkData,
			String deviceSerialNumber) {

		try {
			ByteArrayOutputStream bulkByteArrayDataStream = new ByteArrayOutputStream();
			DataOutputStream bulkDataOutputStream = new DataOutputStream(
					bulkByteArrayDataStream);
			// There is no null check on eventDataArray, so a response handled before any events
			// initiate throws NullPointerException, which is not caught.
			for (EventsVO event : eventDataArray) {
				byte eventsDataByteArray[] = EventsRequest(event);
				bulkDataOutputStream.write(eventsDataByteArray);
			}
			int unique_id = Global.getInstance().getBulkEventsDataUniqueId();

			parseBulkDataPacket(bulkData, deviceSerialNumber,
					bulkByteArrayDataStream, unique_id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
