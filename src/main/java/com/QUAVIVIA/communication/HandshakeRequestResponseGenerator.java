/*
 * Builds the hand shake request frame, sends it through the shared TCP client and turns the reply
 * into a ResponseVO. Each request's unique id is stored in Global, and generateHandShakeResponse
 * later reads the reply's status byte that follows the common header.
 */
package com.QUAVIVIA.communication;

import com.QUAVIVIA.vo.Global;
import com.QUAVIVIA.vo.ResponseVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandshakeRequestResponseGenerator {


	private static HandshakeRequestResponseGenerator generator = new HandshakeRequestResponseGenerator();

	private HandshakeRequestResponseGenerator(){

	}

	public static HandshakeRequestResponseGenerator getInstance() {

		return generator;

	}

	/**
	 * Sends the hand shake request and returns a ResponseVO with status 0
	 * when a response arrived, else 2.
	 */

	public ResponseVO generateHandShakeRequestResponsePayload(String DeviceSerialNumber, int uniqueId) throws IOException {

        // The status set below only shows whether any bytes came back, not what they say; an
        // IOException from building the frame goes to the caller.
        ByteArrayOutputStream byteArrayOutputStream = handShakeRequest(DeviceSerialNumber, uniqueId);
        byte[] responseByte = TCPCommunication.getInstance().sendRequest(byteArrayOutputStream.toByteArray());

		ResponseVO responsevo = new ResponseVO();
		if (responseByte == null) {
			responsevo.setStatus(2);
		} else {
			responsevo.setStatus(0);
		}
		return responsevo;
	}

	private ByteArrayOutputStream handShakeRequest(String DeviceSerialNumber, int uniqueId) throws IOException {

		// 47 is only the starting capacity; the buffer grows if the header and body need more.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
				47);
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);

		// The body after the header is 20 bytes when writeUnsignedShort writes two: the 0xDD
		// short, two flag bytes and sixteen zero bytes.
		int payloadLength = 20;

		Global.getInstance().setHandShakeUniqueId(uniqueId);

		RequestGenerator.getInstance().generateHeaderRequest(dataOutputStream, (short) 1, (short) uniqueId, (short) payloadLength, DeviceSerialNumber);
		IOUtil.writeUnsignedShort(dataOutputStream,(short) 0xDD); //HexaDecimal value
		IOUtil.writeUnsignedByte(dataOutputStream, (short) 1); // Ack handshake res Appver

		IOUtil.writeUnsignedByte(dataOutputStream, (short) 0);  //GPS RuuningFlag

		//Write with the null always
		for (int iLoop = 0; iLoop < 16; iLoop++)
			IOUtil.writeUnsignedByte(dataOutputStream, (short) 0);
		return byteArrayOutputStream;

	}

	/**
	 * A null reply returns the VO unchanged, keeping any status it already had; otherwise the
	 * header is read past so that the next byte read is the status.
	 */
	public ResponseVO generateHandShakeResponse(ResponseVO responseVO, byte[] response)  throws IOException {
		if (response != null) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			RequestGenerator.getInstance().getHeaderResponse(dataInputStream);
			responseVO.setStatus(IOUtil.readByte(dataInputStream));
		}
		return responseVO;
	}
}
