package com.QUAVIVIA.communication;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class provide Request Generator for sending and receiving Data from server.
 */
public class RequestGenerator {
	
	private RequestGenerator(){
		
	}
	
	TCPCommunication tcpClient;
	private int counter=0; 
	
	/**
	 * This method provide RequestGenerator instance.
	 * @return RequestGenerator
	 * 			returns RequestGenerator object
	 */
	public static RequestGenerator getInstance(){
		return generator;
	}
	
	private static RequestGenerator generator = new RequestGenerator();
	 
	/**
	 * Synchronized so that concurrent callers get distinct ids. Ids start at 0.
	 */
	public synchronized int getRequestId(){
		return counter++;	 
	}
	 
	/**
	 * This method generates header request.
	 * 
	 * @param dataOutputStream the data output stream
	 * @param RequestId the request id
	 * @param uniqueId the unique id
	 * @param PayloadLength the payload length
	 * @param DeviceSerialNumber the device serial number
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void generateHeaderRequest(DataOutputStream dataOutputStream, short RequestId, short uniqueId, short PayloadLength,
			String DeviceSerialNumber) throws IOException {

		// Header layout, all big-endian: 4-byte signature, 1-byte version, unique id, payload
		// length and request id (2 bytes each), then the serial bytes. Note the write order
		// differs from the parameter order. With a 16-byte serial the header is 4+1+2+2+2+16 = 27
		// bytes.
		IOUtil.writeSignedInt(dataOutputStream,0x55AA55AA);//Signature
		IOUtil.writeUnsignedByte(dataOutputStream,(short)0x5);   // version
		IOUtil.writeUnsignedShort(dataOutputStream,uniqueId);	//Unique id
		IOUtil.writeUnsignedShort(dataOutputStream,PayloadLength);    //Payload length
		IOUtil.writeUnsignedShort(dataOutputStream,RequestId);   // request id
		// The serial has no length prefix. getHeaderResponse consumes exactly 16 bytes for it.
		IOUtil.writeString(dataOutputStream,DeviceSerialNumber);//device serial

	}
	
	
	/**
	 * This method reads the response header and returns its unique id.
	 * 
	 * @param dataInputStream the data input stream
	 * @return int
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public int getHeaderResponse(DataInputStream dataInputStream) throws IOException{

		short uniqueId = 0;
		// A null stream returns 0 without reading anything.
		if (dataInputStream != null){
			IOUtil.readUnsignedInt(dataInputStream); 		
			IOUtil.readUnsignedByte(dataInputStream);
			uniqueId = IOUtil.readShort(dataInputStream);		
			IOUtil.readShort(dataInputStream);
			IOUtil.readShort(dataInputStream);
			// The serial is read only to advance past the header, and its value is discarded.
			IOUtil.readStringByLength(dataInputStream, 16 , false);
		}
		return uniqueId;
	}
	
	/**
	 * This method is used for swapping ByteArray OutputStream.
	 * 
	 * @param byteArray the byte array
	 * @return byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public byte[] swapByteArrayOutputStream(byte[] byteArray) throws IOException{
		ByteArrayOutputStream swappedByteArray = new ByteArrayOutputStream();
		DataOutputStream swapOS = new DataOutputStream(swappedByteArray);

		// The index advances by two per pair, so bytes {a,b,c,d} are written as {b,a,d,c}.
		for(int readNum = 0; readNum < byteArray.length; readNum++){

			if(readNum > 0){
				swapOS.write(byteArray,readNum,1);
				swapOS.write(byteArray,readNum-1,1);
				readNum++;
			}
		}
		return swappedByteArray.toByteArray();
	}
	
	/**
	 * This method handles Response.
	 * 
	 * @param response the response
	 * @param deviceSerialNumber the device serial number
	 * @param requestId the request id
	 */
	public void handleResponse(final byte[] response, final String deviceSerialNumber, final int requestId){

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
		try {
			int uniqueId = getHeaderResponse(dataInputStream);

			ByteArrayOutputStream byteArrayDataStream = new ByteArrayOutputStream(31);
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayDataStream);
			// Builds the acknowledgement: request id 0, the unique id echoed from the received
			// header, and payload length 4 for the int written next.
			generateHeaderRequest(dataOutputStream, (short)0, (short) uniqueId, (short)4, deviceSerialNumber);
			dataOutputStream.writeInt(0);
			Log.d("Sending response of request id: ", ""+requestId);
			TCPCommunication.getInstance().sendRequest(byteArrayDataStream.toByteArray());
		} catch (IOException e) {
			// A failure is only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

}
