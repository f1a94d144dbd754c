package com.QUAVIVIA.communication;

import com.QUAVIVIA.exception.ServerConnectionException;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.Global;
import com.QUAVIVIA.vo.ResponseVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Eager singleton that builds the GPS location message (header plus body) and reads its status
 * reply.
 */
public class GPSRequestResponseGenerator {
	private final static Logger LOGGER = Logger
			.getLogger(GPSRequestResponseGenerator.class);

	private static GPSRequestResponseGenerator generator = new GPSRequestResponseGenerator();

	private GPSRequestResponseGenerator() {

	}

	public static GPSRequestResponseGenerator getInstance() {
		return generator;
	}

	/**
	 * Builds the GPS location request, sends it over the given client and
	 * returns a ResponseVO with status 0 when a response arrived, else 2.
	 */
	public ResponseVO generateGPSRequestPayload(TCPCommunication TCPClient, GPSLocationVO gpsLocationVO, String DeviceSerialNumber)
			throws ServerConnectionException {

		ResponseVO responsevo = new ResponseVO();
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
					63);
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			
			int requestId = 4; // Request id of a single message
			int uniqueId = 2; // Unique ID of the request
			int payloadLength = 36;
			
			Global.getInstance().setGpsUniqueId(uniqueId);
			RequestGenerator.getInstance().generateHeaderRequest(
					dataOutputStream, (short) requestId,
					(short) uniqueId, (short) payloadLength, DeviceSerialNumber);
			// GPS location body
			byte[] requestBody = gpsLocationRequest(gpsLocationVO);
			dataOutputStream
					.write(requestBody);

			byte[] response = TCPClient.sendRequest(byteArrayOutputStream
					.toByteArray());
			
			// A null response means no reply arrived, which gives status 2.
			if (response == null) {
				responsevo.setStatus(2);
			} else {
				responsevo.setStatus(0);
			}
		} catch (IOException e) {
			// An IOException counts as no reply.
			e.printStackTrace();
			responsevo.setStatus(2);
		}  

		return responsevo;
	}

	/**
	 * Reads the response header and stores the status byte in the ResponseVO.
	 */
	public void generateGPSLocationResponse(
            ResponseVO responseVO , byte [] response) throws IOException {

        // The header must be consumed first, because the status is the byte right after it.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        RequestGenerator.getInstance().getHeaderResponse(dataInputStream);
        responseVO.setStatus(IOUtil.readByte(dataInputStream));

	}

	/**
	 * Body layout: STX, RFU flag, time, then the fields from parseGPSData. The whole body passes
	 * through swapByteArrayOutputStream before it is appended to the header.
	 */
	private byte[] gpsLocationRequest(GPSLocationVO gpsLocationVO)
			throws IOException {

		LOGGER.info(gpsLocationVO.toString());
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
				37);
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);

		// STX
		IOUtil.writeUnsignedByte(dataOutputStream, (short) 1);
		// GPS RFU Flag
		IOUtil.writeUnsignedByte(dataOutputStream, (short) 1);
		// Date time
		IOUtil.writeUnsignedInt(dataOutputStream, gpsLocationVO.getTime());

		parseGPSData(gpsLocationVO, dataOutputStream);

		return RequestGenerator.getInstance().swapByteArrayOutputStream(
				byteArrayOutputStream.toByteArray());
	}

	/**
	 * Each value is sent as an integer with the dot removed, plus a separate decimal byte.
	 * Latitude "12.3456" is sent as 123456. Its decimal byte is 6, because ".3456" has 5
	 * characters plus 1. Longitude uses the same +1 rule, while altitude uses -1, so ".3456" there
	 * gives 4. Text that is not a plain integer after removing the dot, such as exponent form
	 * "1.0E-5", throws an unchecked NumberFormatException.
	 */
	public void parseGPSData(GPSLocationVO locVO,
			DataOutputStream dataOutputStream) throws IOException {

		String latData = String.valueOf(locVO.getLatitude());
		latData = IOUtil.subString(latData, 9);
		// Latitude without the decimal point
		IOUtil.writeUnsignedInt(dataOutputStream, Integer.parseInt(latData
				.replace(".", "")));
		// Latitude direction sign
		IOUtil.writeUnsignedByte(dataOutputStream, (short) locVO.getNS());

		String longData = String.valueOf(locVO.getLongitude());
		longData = IOUtil.subString(longData, 9);
		// Longitude without the decimal point
		IOUtil.writeUnsignedInt(dataOutputStream, Integer.parseInt(longData.replace(".", "")));

		// Longitude direction sign
		IOUtil.writeUnsignedByte(dataOutputStream, (short) locVO.getEW());

		String altData = String.valueOf(locVO.getAltitude());
		altData = IOUtil.subString(altData, 9);
		// Altitude without the decimal point
		IOUtil.writeUnsignedInt(dataOutputStream, Integer.parseInt(altData.replace(".", "")));

		// Speed without the decimal point
		String speedData = String.valueOf(locVO.getSpeed());
		// Speed 12.5 becomes 125, and 0.0 becomes "00", which is sent as 0.
		speedData = speedData.replace(".", "");
		IOUtil.writeUnsignedInt(dataOutputStream, Integer.parseInt(speedData));

		// Latitude
		int index = latData.indexOf('.');
		// Find the decimal point value length
		String strDecLen = latData.substring(index);
		IOUtil.writeUnsignedByte(dataOutputStream, (short) (strDecLen.length() + 1));

		// Longitude
		index = longData.indexOf('.');
		// Find the decimal point value length
		strDecLen = longData.substring(index);
		IOUtil.writeUnsignedByte(dataOutputStream, (short) (strDecLen.length() + 1));

		// Altitude
		index = altData.indexOf('.');
		// Find the decimal point value length
		strDecLen = altData.substring(index);
		IOUtil.writeUnsignedByte(dataOutputStream, (short) (strDecLen.length() - 1));

		// Speed decimal position, always 0
		IOUtil.writeUnsignedByte(dataOutputStream, (short) 0);

		// Always 9
		IOUtil.writeUnsignedByte(dataOutputStream, (short) 9);

		// Min Number of SVS
		IOUtil.writeUnsignedByte(dataOutputStream, (short) 60);

		// DOP VAlues
		parseDOPValues(locVO, dataOutputStream);

	}

	/**
	 * PDOP, HDOP and VDOP are each sent as a short with the dot removed, so "1.25" becomes 125.
	 * Null or empty values are sent as 0. Text above 32767 or non-numeric text throws
	 * NumberFormatException.
	 */
	private void parseDOPValues(GPSLocationVO locVO,
			DataOutputStream dataOutputStream) throws IOException {

		if (locVO.getPDOP() != null) {
			if (locVO.getPDOP().length() > 0) {
				IOUtil.writeShort(dataOutputStream,
						Short.parseShort(locVO.getPDOP().replace(".", "")));
			} else {
				IOUtil.writeShort(dataOutputStream, (short) 0);
			}
		} else {
			IOUtil.writeShort(dataOutputStream, (short) 0);
		}
		if (locVO.getHDOP() != null) {
			if (locVO.getHDOP().length() > 0) {
				IOUtil.writeShort(dataOutputStream,
						Short.parseShort(locVO.getHDOP().replace(".", "")));
			} else {
				IOUtil.writeShort(dataOutputStream, (short) 0);
			}
		} else {
			IOUtil.writeShort(dataOutputStream, (short) 0);
		}
		if (locVO.getVDOP() != null) {
			if (locVO.getVDOP().length() > 0) {
				IOUtil.writeShort(dataOutputStream,
						Short.parseShort(locVO.getVDOP().replace(".", "")));

			} else {
				IOUtil.writeShort(dataOutputStream, (short) 0);
			}

		} else {
			IOUtil.writeShort(dataOutputStream, (short) 0);
		}

	}

}
