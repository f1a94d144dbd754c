package com.QUAVIVIA.communication;

import com.QUAVIVIA.vo.Global;
import com.QUAVIVIA.vo.RFCardVO;
import com.QUAVIVIA.vo.ResponseVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is an RFID Class to Send request to the Server , and handle the Response from the Server.
 */
public class RFIdRequestResponseGenerator {

	private RFIdRequestResponseGenerator(){

	}

	/**
	 * This method gets a RFID request response Generator instance
	 * @return RFIDRequestResponseGenerator
	 * 		 returns RFIDRequestResponseGenerator object
	 */
	public static RFIdRequestResponseGenerator getInstance(){
		return generator;
	}

	/** The generator. */
	private static RFIdRequestResponseGenerator generator = new RFIdRequestResponseGenerator();

	/**
	 * This method is used for generating RFID request payload and sending it.
	 * 
	 * @param tcpCommunication the tcp communication
	 * @param rfCardVO the rf card vo
	 * @return ResponseVO
	 * 		returns ResponseVO object
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public ResponseVO generateRFIDRequestPayload(TCPCommunication tcpCommunication, RFCardVO rfCardVO) throws IOException {
		ResponseVO responseVO = new ResponseVO();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(57);
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		// The fixed unique id 3 is stored globally before the header carrying it is written.
		int uniqueId = 3;
		Global.getInstance().setRfUniqueId(uniqueId);

		// Request id 4. The payload length of 30 matches the body from RFIDRequest: 1+1+4+4+8+1+11
		// bytes.
		RequestGenerator.getInstance().generateHeaderRequest(dataOutputStream, (short) 4, (short) uniqueId, (short) 30, rfCardVO.getRFSerialNumber());

		dataOutputStream.write(RFIDRequest(rfCardVO));
		byte []buffer = tcpCommunication.sendRequest(byteArrayOutputStream.toByteArray());
		// Status 2 means no reply and 0 means a reply arrived. The reply bytes are not parsed
		// here.
		if(buffer== null){
			responseVO.setStatus(2);
		}else{
			responseVO.setStatus(0);
		}
		return responseVO;

	}

	/**
	 * This method builds the byte-swapped RFID request body.
	 * 
	 * @param rfCardVO the rf card vo
	 * @return byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public byte[] RFIDRequest(RFCardVO rfCardVO) throws IOException{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(30);
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		IOUtil.writeUnsignedByte(dataOutputStream, (short) 1); 
		IOUtil.writeUnsignedByte(dataOutputStream, (short)1);
		IOUtil.writeUnsignedInt(dataOutputStream, -1);
		IOUtil.writeDate(dataOutputStream, rfCardVO.getFlashTime());
		// The serial number must parse as a long, or NumberFormatException is thrown. The same
		// string is also written into the header.
		IOUtil.writeLong(dataOutputStream, Long.parseLong(rfCardVO.getRFSerialNumber()));
		IOUtil.writeUnsignedByte(dataOutputStream, (short) rfCardVO.getFlashType());
		// These eleven zero bytes bring the body to 30 bytes, an even count, so the swap pairs
		// every byte.
		for(int iLoop=0;iLoop<11;iLoop++){
			IOUtil.writeUnsignedByte(dataOutputStream, (short)0); 
		}
		// Only the body is pair-swapped, e.g. {a,b,c,d} becomes {b,a,d,c}. The header bytes stay
		// in order.
		return RequestGenerator.getInstance().swapByteArrayOutputStream(byteArrayOutputStream.toByteArray());

	}

	/**
	 * This method is used generating RFID response.
	 * 
	 * @param responseVO the response vo
	 * @param response the response
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void generateRFIDResponse(ResponseVO responseVO, byte[] response) throws IOException {

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream); 
		RequestGenerator.getInstance().getHeaderResponse(dataInputStream);
		// The status is the single byte following the header, read as signed.
		responseVO.setStatus(IOUtil.readByte(dataInputStream));

	}
}
