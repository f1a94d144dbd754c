package com.QUAVIVIA.communication;

import android.annotation.SuppressLint;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.QUAVIVIA.Utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.log4j.Logger;

public class TCPCommunication {
	// message to send to the server
	OutputStream outputStream;

	static volatile Socket socket;
	// used to read messages from the server
	InputStream in;

	// sends message received notifications

	private static OnMessageReceived mMessageListener = null;
	// while this is true, the reading loop will continue running
	public static volatile boolean mRun = true;

	private AtomicBoolean running = new AtomicBoolean(true);

	// logger

	private final static Logger mLogger;

	static {
		Utils.configureLogger();
		mLogger = Logger.getLogger(TCPCommunication.class);
	}

	TCPClientInterface clientInterface = null;

	// reads the server responses while mRun is set
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			isRunning();
			while (mRun) {
				byte[] response = null;
				try {
					if (!socket.isClosed()) {
						in = socket.getInputStream();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					response = IOUtil.readStream(in);
				} catch (Exception ex) {
					mRun = false;
					running.set(false);
					mLogger.error("Connection time out" + ex.getMessage());
					handleSocketConnectionFailed();
				}
				if (response == null) {
					mLogger.error("Responsenull");
				}
				if (mMessageListener != null) {
					mMessageListener.messageReceived(response);
				}
			}
		}
	};

	private static TCPCommunication tcpCommunication = new TCPCommunication(
			mMessageListener);

	public static TCPCommunication getInstance() {
		return tcpCommunication;
	}

	public TCPCommunication() {
	}

	/**
	 * Constructor of the class. OnMessagedReceived listens for the messages
	 * received from server
	 */
	public TCPCommunication(OnMessageReceived listener) {
		mMessageListener = listener;
	}

	public boolean isRunning() {
		return mRun;
	}

	/**
	 * Close the connection and release the members
	 */
	public void stopClient() {

		if (socket != null) {
			try {
				mRun = false;
				running.set(false);
				socket.close();
				mLogger.info("socket closed");
			} catch (IOException e) {
				e.printStackTrace();
				mLogger.error(e);
			}

		}

		mRun = false;
		running.set(false);

	}

	public void startClient() {
		mRun = true;
		running.set(true);
	}

	public interface TCPClientInterface {
		public void received(byte[] message);
	}

	/**
	 * Sends the message entered by client to the server
	 * 
	 * @param message
	 *            text entered by client
	 */
	@SuppressLint("NewApi")
	public byte[] sendRequest(byte[] message) {

		mRun = true;
		running.set(true);
		byte[] response = null;

		try {
			InetAddress serverAddr = InetAddress
					.getByName(System.getProperty("salesforce.tcp.host", "203.0.113.10"));

			// create a socket to make the connection with the server
			// A socket whose connect failed is not connected, so the next send connects again
			if (socket == null || socket.isClosed() || !socket.isConnected()) {
				Log.e("TCP Client", "C: Connecting...");
				socket = new Socket();
				socket.connect(new InetSocketAddress(serverAddr, Integer.getInteger("salesforce.tcp.port", 77)), 4000);
				if (!socket.isConnected()) {
					handleSocketConnectionFailed();
				} else {
					outputStream = socket.getOutputStream();
					mRun = true;
					running.set(true);
					ProcessRequest processRequest = new ProcessRequest();
					processRequest.start();
				}
			}

			try {
				try {
					outputStream.write(message);
					printRawData(message);
					outputStream.flush();
				} catch (IOException ex) {
					mRun = false;
					running.set(false);
					socket.close();
					handleSocketConnectionFailed();
					ex.printStackTrace();
					return response;
				}
				socket.setKeepAlive(true);
				socket.setSoTimeout(50000);

				mLogger.info("TCP client sent.");

				mLogger.info("Status:" + mRun);
				mLogger.info("Socket  isClosed::" + socket.isClosed()
						+ ", isConnected::" + socket.isConnected());
			} catch (NetworkOnMainThreadException ex) {
				mRun = false;
				running.set(false);
				socket.close();
				mLogger.error("TCP Client Error" + ex.getMessage());
				handleSocketConnectionFailed();
			} catch (ConnectTimeoutException ex) {
				mRun = false;
				running.set(false);
				socket.close();
				mLogger.error("TCP Client Error" + ex.getMessage());
				handleSocketConnectionFailed();
			} catch (Exception ex) {

				mLogger.error("TCP Client Error" + ex.getMessage());
				handleSocketConnectionFailed();
			}

		} catch (Exception ex) {
			mLogger.error("TCP: Error" + ex.getMessage());
			handleSocketConnectionFailed();
		}

		return response;
	}

	private void printRawData(byte[] message) {
		StringBuilder builder = new StringBuilder();
		for (int counter = 0; counter < message.length; counter++) {
			builder.append((message[counter]) + " ");
		}
		Log.e("TCP MESSAGE", builder.toString());
	}

	private void handleSocketConnectionFailed() {
		mLogger.error("Socket timeout exception");
		if (mMessageListener != null) {
			mMessageListener.messageReceived(null);
		}
	}

	public void run() {

		mRun = true;
		running.set(true);

		try {
			InetAddress serverAddr = InetAddress.getByName(System.getProperty("salesforce.tcp.host", "203.0.113.10"));

			mLogger.info("TCP Client connecting...");

			// create a socket to make the connection with the server
			Socket socket = new Socket(serverAddr, Integer.getInteger("salesforce.tcp.port", 77));

			try {

				outputStream = socket.getOutputStream();

				mLogger.info("TCP Client sent.");
				mLogger.info("TCP Client Done.");

				in = socket.getInputStream();
				mLogger.info("RESPONSE FROM SERVER received Message: ''");
			} catch (Exception e) {
				mLogger.error("TCP Error, Still!" + e);
				handleSocketConnectionFailed();
			} finally {
				handleSocketConnectionFailed();
			}

		} catch (Exception e) {

			mLogger.error("TCP Error" + e);
			handleSocketConnectionFailed();
		}

	}

	// class to process the request
	class ProcessRequest extends Thread {

		@Override
		public void run() {

			InputStream inputStream = null;

			if (!socket.isClosed()) {
				mLogger.info("Value of MRUN:: " + mRun);

				while (mRun) {

					byte[] response = null;

					try {
						if (!socket.isClosed()) {
							inputStream = socket.getInputStream();
						} else {
							return;
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					{
						try {
							if (inputStream != null && !socket.isClosed()) {
								response = IOUtil.readStream(inputStream);
							}
						} catch (Exception ex) {
							mRun = false;
							running.set(false);
							mLogger.error("Connection time out"
									+ ex.getMessage());
							// Closed, so that the next send connects again and starts a reader
							stopClient();
							handleSocketConnectionFailed();
						}

						if (response == null) {
							mLogger.error("Responsenull");
						}
						if (mMessageListener != null) {
							// notify the listener
							mMessageListener.messageReceived(response);
						}

					}
				}

			}
		}

	}

	/**
	 * Declare the interface. The method messageReceived(byte[] message) is
	 * called with every response received from the server
	 */
	public interface OnMessageReceived {
		public void messageReceived(byte[] message);
	}

}
