/*
 * Sends one request over a shared TCP connection on a background thread and turns the replies into
 * messages for a Handler. doInBackground makes the running task the target for replies, builds the
 * static client once, and sends a handshake or bulk initiate request chosen by the report type.
 * Incoming chunks are framed in handleMessage: whole packets go to Global's shared response list,
 * and a partial packet waits in Global's data buffer for the next chunk. parseResponse then drains
 * that list through receiveResponse, which dispatches on request id and header unique id, stores
 * results in SessionManager and posts status codes to the handler. A bulk transfer moves from its
 * initiate phase to its file transfer phase by changing the report type on the task.
 */
package com.QUAVIVIA.communication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.QUAVIVIA.exception.ServerConnectionException;
import com.QUAVIVIA.vo.EventsVO;
import com.QUAVIVIA.vo.GPSLocationVO;
import com.QUAVIVIA.vo.Global;
import com.QUAVIVIA.vo.RFCardVO;
import com.QUAVIVIA.vo.ResponseVO;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class FetchDataTimerTask extends AsyncTask<String, String, TCPCommunication> {

	/**
	 * Shared by every instance and built by the first doInBackground; its single listener always
	 * reaches whichever task ran last through currentTask.
	 */
	private static TCPCommunication mTcpClient;
	/**
	 * The task that sent the latest request, whose handler, report type and serial number handle
	 * the replies.
	 */
	private static volatile FetchDataTimerTask currentTask;
	/**
	 * Selects the request in sendRequest (13, 14 and 15 handshakes; 4, 5 and 6 bulk initiates).
	 * After a bulk initiate reply, receiveResponse overwrites it with 6, 7 or 2 so that later
	 * replies with request id 6 go to the GPS, RF or event transfer branch.
	 */
	int reportType;
	/**
	 * Receives the codes this task posts: -1 on a connection error, 1 after a type 14 request, 13,
	 * 14 or 15 after a handshake reply, and 6, 7 or 2 when a bulk transfer completes.
	 */
	Handler handler;
	List<RFCardVO> rfCards;
	RFCardVO rfCardVO;
	List<GPSLocationVO> gpsLocations;
	GPSLocationVO gpsLocation;
	List<EventsVO> events;
	String deviceSerialNumber, username, password;
	int vehicleId, deviceId;
	Boolean isDataHasToBeProcessed = false;
	ProgressDialog pdialog;
	ResponseVO responseVO = null;

	private static final Logger log = Logger.getLogger(FetchDataTimerTask.class);
	@Override
	protected void onPreExecute() {
	}

	/**
	 * currentTask is set first so that replies to the request sent here use this task's handler,
	 * report type and serial number.
	 */
	@Override
	protected TCPCommunication doInBackground(String... message) {
		// create the TCP client once and register the message listener
		currentTask = this;

		if (mTcpClient == null) {
			// The client is static and built only once; its listener hands the received bytes to
			// the task that sent the latest request.
			mTcpClient = new TCPCommunication(
					new TCPCommunication.OnMessageReceived() {
						@Override
						// here the messageReceived method is implemented
						public void messageReceived(byte[] message) {

							// A null or empty chunk skips framing. In receiveResponse, null posts
							// -1, and an empty array has no header, so it goes to RequestGenerator
							// with request id -1.
							if (message == null || message.length == 0) {
								try {
									currentTask.receiveResponse(message);
								} catch (IOException e) {
									Log.e("recieve response error",
											"error in recieving response");
									log.error(e);
									e.printStackTrace();
								}
							} else {
								Log.d("Receieved response ",
										Arrays.toString(message));

								try {
									// Framing must come first: handleMessage appends each complete
									// packet to Global's list, then parseResponse feeds those
									// packets one by one to the current task.
									currentTask.handleMessage(message);
									currentTask.parseResponse(Global.getInstance()
											.getResponseArray());
								} catch (IOException e) {
									Log.e("Error parsing output",
											String.valueOf(e.getMessage()));
									log.error(e);
									e.printStackTrace();
								}
							}
						}
					});
		}

		// Sent only after the client exists, so its listener is already registered when replies
		// arrive.
		sendRequest();

		return mTcpClient;
	}

	/**
	 * A null or empty list is ignored; each packet is removed before it is dispatched, so it is
	 * never handled twice.
	 */
	private void parseResponse(List<byte[]> responseArray) throws IOException {
		if (responseArray != null && responseArray.size() != 0) {
			// Each pass takes and removes the head of the shared list until it is empty. Packets
			// queued during the loop are drained as well.
			while (responseArray.size() > 0) {
				byte[] res = responseArray.get(0);
				responseArray.remove(0);
				receiveResponse(res);
			}
		}
	}

	/**
	 * Splits a chunk into whole packets: 27 header bytes plus the payload length given in the
	 * header. Whole packets go to Global's response list, and a short trailing piece is held in
	 * Global's data buffer until a chunk without a header arrives to complete it.
	 */
	private void handleMessage(byte[] message) throws IOException {
		// Temporary array to store response
		List<byte[]> responseArr = Global.getInstance().getResponseArray();
		// When Global has no list yet, this new list is stored back only if a packet is added;
		// otherwise it is dropped.
		if (responseArr == null) {
			responseArr = new ArrayList<byte[]>();
		}

		if (message != null && message.length > 0) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					message);
			DataInputStream dataInputStream = new DataInputStream(
					byteArrayInputStream);

			// read header of message is received or not
			if (message.length > 4 && checkForHeaderStart(dataInputStream)) {
				// 27 is the 4-byte start mark, one byte, three 2-byte fields and a 16-byte string,
				// matching the reads below.
				int headerLenght = 27;
				int payloadAvlbl = 0;

				// If total payload is less than header length
				// then dont process it further, add it to global var so that
				// next packet can use it
				if (message.length >= headerLenght) {

					IOUtil.readByte(dataInputStream);
					IOUtil.readShort(dataInputStream);
					// The second 2-byte field is the payload length, masked to unsigned so that
					// values from 32768 to 65535 do not turn negative.
					int responseLength = IOUtil
							.readShort(dataInputStream) & 0xFFFF;
					IOUtil.readShort(dataInputStream);
					IOUtil.readStringByLength(
							dataInputStream, 16, false);
					payloadAvlbl = message.length - headerLenght;

					// If remaining payload length is equal to actual payload
					// it means a valid packet is available and can be processed

					if (payloadAvlbl != 0
							&& payloadAvlbl >= responseLength) {
						if (responseLength == payloadAvlbl) {
							// Payload has complete data
							Global.getInstance().setData(null);
							Log.d("Socket read: ", Arrays.toString(message));
							responseArr.add(message);
							Global.getInstance().setResponseArray(responseArr);
						} else {

							// If Payload has extra data, then extract all the
							// data which is " part of valid response"
							isDataHasToBeProcessed = true;
							byte[] data = IOUtil.readDataStream(message, 0,
									responseLength + headerLenght);

							Log.d("Socket read: ", Arrays.toString(data));
							// Send out response
							responseArr.add(data);
							Global.getInstance().setResponseArray(responseArr);

							// Remaining bytes after the complete packet
							byte[] globalData = IOUtil.readDataStream(message,
									data.length,
									(message.length - data.length));

							// Recursively call handle response to process
							// the remaining bytes
							handleMessage(globalData);
						}
					} else {
						// Save it in global var to deal with it later.
						Global.getInstance().setData(message);
					}
				} else {
					// Save it in global var to deal with it later.
					Global.getInstance().setData(message);
				}
			} else {
				// Header not found, append last data and new data and start
				// processing it
				byte[] previousData = Global.getInstance().getData();
				if (previousData == null) {
					// No partial packet to join the data to, so it cannot be framed
					return;
				}
				// Cleared before recursing so the joined bytes are not joined onto themselves. If
				// they still make only part of a packet, the recursive call holds the joined array
				// instead.
				Global.getInstance().setData(null);
				int prevLen = 0;
				int newLen = message.length;
				byte[] outArray = new byte[previousData.length + newLen];

				if (previousData != null) {
					prevLen = previousData.length;
					System.arraycopy(previousData, 0, outArray, 0, prevLen);
				}

				System.arraycopy(message, 0, outArray, prevLen, newLen);

				// Example: a held 20-byte piece plus a 40-byte chunk gives 60 bytes that begin
				// with the held piece's header and are framed as above.
				handleMessage(outArray);
			}

		} else {
			receiveResponse(message);
		}
	}

	/**
	 * Reads four bytes as an unsigned int and compares them with the fixed start mark. The stream
	 * is left four bytes further on, which handleMessage relies on; fewer than four bytes throws
	 * IOException.
	 */
	public Boolean checkForHeaderStart(DataInputStream dataInputStream)
			throws IOException {
		long headerStart = IOUtil.readUnsignedInt(dataInputStream);
		if (headerStart == 1437226410) {
			return true;
		} else {
			return false;
		}
	}

	// sends the request for the current report type
	private void sendRequest() {
		// The three if/else-if pairs below are separate, but each report type matches at most one
		// branch, and unlisted types send nothing. Type 4 with no GPS list in Global returns
		// early, skipping checks it could not match anyway.
		Log.d("Sending request of request Id: ", getReportType() + "");
		if (getReportType() == 13) {
			try {
				// Types 13 and 14 both pass 1 as the last argument, while type 15 passes 15.
				responseVO = HandshakeRequestResponseGenerator.getInstance()
						.generateHandShakeRequestResponsePayload(deviceSerialNumber,
								1);
			} catch (IOException e) {
				e.printStackTrace();
				log.error(e);
			}
		}
		// Send Bulk GPS initiate
		else if (getReportType() == 4) {
			if (Global.getInstance().getGpslocations() == null) {
				Log.e("GPS locations ", "null");
				return;
			}
			if (Global.getInstance().getGpslocations() != null
					&& Global.getInstance().getGpslocations().size() != 0) {
				SendBulkGPSInitiate();
			}
		}
		if (getReportType() == 14) {
			try {
				responseVO = HandshakeRequestResponseGenerator.getInstance()
						.generateHandShakeRequestResponsePayload(deviceSerialNumber,
								1);
				// Posts code 1 straight from the background thread, so the handler must be set
				// before execute for type 14.
				SessionManager.getInstance().putResponseVO(responseVO);
				handler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				log.error(e);
			}
		} // Send Bulk RF initiate
		else if (getReportType() == 5) {
			// The RF and event lists are read from Global, not from this task's rfCards and events
			// fields; a null or empty list sends nothing and posts no code.
			if (Global.getInstance().getRfCards() != null
					&& Global.getInstance().getRfCards().size() != 0) {
				sendRFBulkInitiate();
			}
		}
		if (getReportType() == 15) {
			try {
				responseVO = HandshakeRequestResponseGenerator.getInstance()
						.generateHandShakeRequestResponsePayload(deviceSerialNumber,
								15);
			} catch (IOException e) {
				e.printStackTrace();
				log.error(e);
			}
		} // Send Bulk Event initiate
		else if (getReportType() == 6) {
			if (Global.getInstance().getEvents() != null
					&& Global.getInstance().getEvents().size() != 0) {
				sendEventBulkInitiate();
			}
		}
	}

	/**
	 * Dispatches one framed packet. Branches are tried in order and the first match wins. Any
	 * exception is logged and swallowed, so the handler gets no code for that packet.
	 */
	public void receiveResponse(byte[] message) throws IOException {
		try {
			int reqId = -1 , uniqueIdInt = 0;
			
			// A fresh ResponseVO for each packet. The handshake and initiate branches fill it, and
			// the transfer branches replace it with SessionManager's copy.
			responseVO=new ResponseVO();
			// A null message means the connection failed
			if (message == null) {
				HandleTCPConnectionError(message);
			} else
			// if connection is established then process further
			{
				
				// Byte 10 is the second byte of the 2-byte field at offsets 9 and 10. Packets of
				// ten bytes or fewer keep request id -1 and unique id 0, and -1 routes them to
				// RequestGenerator.
				if (message!= null && message.length > 10) {
					reqId = message[10];
					uniqueIdInt = getHeaderUniqueId(message);
				}
				Log.d("Received request Id: " + reqId + " and unique id: " + uniqueIdInt
						+" request type: ",getReportType()+"");
				log.debug("Received request Id: " + reqId + " and unique id: " + uniqueIdInt
						+" request type: :: "+getReportType());
				Handler actualHandler = getHandler();
				// Responses other than handshake and data transmission
				if (reqId != 0 && reqId != 6) {
					RequestGenerator.getInstance().handleResponse(message,
							deviceSerialNumber, reqId);
				} else if (uniqueIdInt == 1 && reqId == 0) {
					if (message != null) {
						try {
							responseVO = HandshakeRequestResponseGenerator
									.getInstance().generateHandShakeResponse(
											responseVO, message);
						} catch (IOException e) {
							Log.e("Erro", String.valueOf(e.getMessage()));
							e.printStackTrace();
							// An unreadable reply ends the session
							responseVO.setStatus(2);
						}
						Log.d("GPS HandShake ", "Response received");
						log.debug("GPS HandShake Response received");

						SessionManager.getInstance().putResponseVO(responseVO);
						actualHandler
								.sendEmptyMessage(13);
					}
				} else if (uniqueIdInt == 14 && reqId == 0) {
					if (message != null) {
						try {
							responseVO = HandshakeRequestResponseGenerator
									.getInstance().generateHandShakeResponse(
											responseVO, message);
						} catch (IOException e) {
							e.printStackTrace();
							responseVO.setStatus(2);
						}
						Log.d("RF HandShake: ", "Response received");
						log.debug("RF HandShake Response received");

						SessionManager.getInstance().putResponseVO(responseVO);
						actualHandler
								.sendEmptyMessage(14);
					}
				} else if (uniqueIdInt == 15 && reqId == 0) {
					if (message != null) {
						try {
							responseVO = HandshakeRequestResponseGenerator
									.getInstance().generateHandShakeResponse(
											responseVO, message);
						} catch (IOException e) {
							e.printStackTrace();
							responseVO.setStatus(2);
						}
						Log.d("Event HandShake: ", "Response received");
						log.debug("Event HandShake Response received");

						SessionManager.getInstance().putResponseVO(responseVO);
						actualHandler
								.sendEmptyMessage(15);
					}
				} else if (uniqueIdInt == Global.getInstance()
						.getBulkGPSInitiateUniqueId()
						&& reqId != 6) {
					if (message != null) {
						Global.getInstance().isFileTransferCompleted = false;
						log.debug("Bulk GPS: Initiate response received.");

						responseVO = BulkDataTransferHandler.getInstance()
								.generateBulkTransferInitiateResponse(responseVO,
										message);
						setReportType(6);
					}
					// Reset Unique Id once used
					Global.getInstance().setBulkGPSInitiateUniqueId(-1);
				} else if (getReportType() == 6
						&& reqId == 6) {
					if (message != null) {
						// Counts the packets still in the response list plus one for this packet;
						// parseResponse removed this packet before the call.
						Global.getInstance().no_of_packets_to_sent = Global.getInstance()
								.getResponseArray().size() + 1;
						Log.d("Bulk GPS: ",
								"Received response of bulk data file transfer");
						log.debug("Bulk GPS :: Received response of bulk data file transfer");

						BulkDataTransferHandler.getInstance()
								.handleGPSBulkResponse(message, deviceSerialNumber);
						responseVO = SessionManager.getInstance()
								.getResponseVO();

						// Code 6 is posted only once Global.isFileTransferCompleted is true.
						// Status 0 is written into SessionManager's ResponseVO, and the flag is
						// cleared first so the next transfer starts unset.
						if (responseVO != null
								&& Global.getInstance().isFileTransferCompleted) {
							Log.d("GPS: ", "File transfer completed");
							log.debug("GPS: File transfer completed");
							responseVO.setStatus(0);

							Global.getInstance().isFileTransferCompleted = false;
							actualHandler
									.sendEmptyMessage(6);
						}
					}
				}// RF BULK
				else if (uniqueIdInt == Global.getInstance()
						.getBulkRFInitiateUniqueId()
						&& reqId != 6) {
					if (message != null) {
						Global.getInstance().isFileTransferCompleted = false;
						log.debug("Bulk RF: Initiate response received.");

						responseVO = BulkDataTransferHandler.getInstance()
								.generateBulkTransferInitiateResponse(responseVO,
										message);
						setReportType(7);
					}
					// Reset Unique Id once used
					Global.getInstance().setBulkRFInitiateUniqueId(-1);
				} else if (getReportType() == 7
						&& reqId == 6) {
					if (message != null) {
						Log.d("Bulk RF: ",
								"Received response of data file transfer");
						log.debug("Bulk RF: Received response of data file transfer");

						BulkDataTransferHandler.getInstance()
								.handleRFBulkResponse(message, deviceSerialNumber);
						responseVO = SessionManager.getInstance()
								.getResponseVO();

						if (responseVO != null
								&& Global.getInstance().isFileTransferCompleted) {
							Log.d("RF: ", "File transfer completed");
							log.debug("RF:File transfer completed");
							responseVO.setStatus(0);

							Global.getInstance().isFileTransferCompleted = false;
							actualHandler
									.sendEmptyMessage(7);
						}
					}
				}// Event BULK
				else if (uniqueIdInt == Global.getInstance()
						.getBulkEventsDataUniqueId()
						&& reqId != 6) {
					if (message != null) {
						Global.getInstance().isFileTransferCompleted = false;
						log.debug("Bulk Event: Initiate response received.");

						responseVO = BulkDataTransferHandler.getInstance()
								.generateBulkTransferInitiateResponse(responseVO,
										message);
						setReportType(2);
					}
					// Reset Unique Id once used
					Global.getInstance().setBulkGPSInitiateUniqueId(-1);
					Global.getInstance().setBulkRFInitiateUniqueId(-1);
					Global.getInstance().setBulkEventsDataUniqueId(-1);
				} else if (getReportType() == 2
						&& reqId == 6) {
					// Event transfer replies arrive while the report type is 2 and complete with
					// code 2.
					if (message != null) {
						Log.d("Bulk events: ",
								"Received response of data file transfer");
						log.debug("Bulk events: Received response of data file transfer");
						BulkDataTransferHandler.getInstance()
								.handleEventsBulkResponse(message, deviceSerialNumber);
						responseVO = SessionManager.getInstance()
								.getResponseVO();

						if (responseVO != null
								&& Global.getInstance().isFileTransferCompleted) {
							Log.d("Event: ", "File transfer completed");
							log.debug("Event:File transfer completed");
							responseVO.setStatus(0);
							Global.getInstance().isFileTransferCompleted = false;
							actualHandler
									.sendEmptyMessage(2);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("Exception ", String.valueOf(ex.getMessage()));
			log.error(ex);
		}
	}

	/**
	 * Ignores its argument and posts -1. With no handler set, the exception is caught and logged
	 * by receiveResponse.
	 */
	private void HandleTCPConnectionError(byte[] message) {
		getHandler().sendEmptyMessage(-1);
	}

	/**
	 * A ServerConnectionException from the builder is only logged; no code is posted to the
	 * handler.
	 */
	private void sendRFBulkInitiate() {
		if (Global.getInstance().getRfCards() != null) {
			log.debug("Bulk RF: Sending initiate request " + Global.getInstance().getRfCards().size());
			try {
				BulkDataTransferHandler.getInstance()
						.generateRFBulkTransferInitiateRequestPayload(
								Global.getInstance().getRfCards(),
								deviceSerialNumber);
			} catch (ServerConnectionException e) {
				e.printStackTrace();
				log.error(e);
			}
		}
	}

	private void sendEventBulkInitiate() {
		if (Global.getInstance().getEvents() != null) {
			log.debug("Bulk Event: Sending initiate request");
			try {
				BulkDataTransferHandler
						.getInstance()
						.generateTrackingEventsBulkTransferInitiateRequestPayload(
								Global.getInstance().getEvents(),
								deviceSerialNumber);
			} catch (ServerConnectionException e) {
				e.printStackTrace();
				log.error(e);
			}
		}
	}

	private void SendBulkGPSInitiate() {
		log.debug("Bulk GPS: Sending GPS bulk initiate...");
		try {
			BulkDataTransferHandler.getInstance()
					.generateGPSBulkTransferInitiateRequestPayload(
							Global.getInstance().getGpslocations(),
							deviceSerialNumber);
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			log.error(e);
		}
	}

	// Reads the packet header and returns its unique id
	private int getHeaderUniqueId(byte[] message ) {

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				message);
		DataInputStream dataInputStream = new DataInputStream(
				byteArrayInputStream);
		int uniqueId = -1;

		try {
			IOUtil.readUnsignedInt(dataInputStream);
			IOUtil.readUnsignedByte(dataInputStream);
			uniqueId = IOUtil.readShort(dataInputStream);
			IOUtil.readShort(dataInputStream);
			IOUtil.readShort(dataInputStream);
			IOUtil.readStringByLength(dataInputStream, 16, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return uniqueId;
	}

	public int getReportType() {
		return reportType;
	}

	/**
	 * Also called by receiveResponse on the current task to move a bulk transfer into its file
	 * transfer phase.
	 */
	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Must be set before execute: sendRequest and receiveResponse post to it without a null check.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public List<RFCardVO> getRfCards() {
		return rfCards;
	}

	public void setRfCards(List<RFCardVO> rfCards) {
		this.rfCards = rfCards;
	}

	public RFCardVO getRfCardVO() {
		return rfCardVO;
	}

	public void setRfCardVO(RFCardVO rfCardVO) {
		this.rfCardVO = rfCardVO;
	}

	public List<GPSLocationVO> getGpsLocations() {
		return gpsLocations;
	}

	public void setGpsLocations(List<GPSLocationVO> gpsLocations) {
		this.gpsLocations = gpsLocations;
	}

	public GPSLocationVO getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(GPSLocationVO gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	/**
	 * This serial number goes to every request builder and bulk response handler, so it must be
	 * set before execute.
	 */
	public void setReportData(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public void setGPSReportData(String deviceSerialNumber,
			GPSLocationVO gpslocation) {
		this.gpsLocation = gpslocation;
		this.deviceSerialNumber = deviceSerialNumber;
	}

	/**
	 * Stores the RF list on this task, while sendRFBulkInitiate takes its list from Global.
	 */
	public void setRFBulkReportData(String deviceSerialNumber,
			List<RFCardVO> rfData) {
		this.deviceSerialNumber = deviceSerialNumber;
		this.rfCards = rfData;

	}

	public void setEventBulkReportData(String deviceSerialNumber,
			List<EventsVO> eventData) {
		this.deviceSerialNumber = deviceSerialNumber;
		this.events = eventData;

	}

	/**
	 * Stores the GPS list on this task, while SendBulkGPSInitiate takes its list from Global.
	 */
	public void setGPSBulkReportData(String deviceSerialNumber,
			List<GPSLocationVO> gpslocations) {
		this.gpsLocations = gpslocations;
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public void setRFReportData(RFCardVO rfCard) {
		this.rfCardVO = rfCard;
	}

	public void setLoginDetails(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setCurrentPositionDetails(int vehicleId, int deviceid) {
		this.vehicleId = vehicleId;
		this.deviceId = deviceid;
	}

}
