package com.QUAVIVIA.communication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;

/**
 * This class provides IO Util functions.
 */
public class IOUtil {

	private IOUtil(){

	}

	/**
	 * This method gets the shared IOUtil instance
	 * @return iOUtil
	 * 			returns IOUtil object
	 */
	public static IOUtil getInstance(){
		return iOUtil;
	}

	private static IOUtil iOUtil = new IOUtil();

	/**
	 * Convert int to byte array.
	 * 
	 * @param value
	 * @return byte[]
	 */
	public static byte[] intToByteArray(int value) {
		// Writes big-endian, most significant byte first. For example 0x01020304 becomes {0x01,
		// 0x02, 0x03, 0x04}.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * Convert byte array to int.
	 * 
	 * @param byte[]
	 * @return int
	 */
	public static int byteArrayToInt(byte[] value) {
		// Inverse of intToByteArray and needs at least four bytes. value[0] is not masked because
		// shifting it by 24 already discards its sign-extension bits.
		return value[0] << 24 | (value[1] & 0xff) << 16 | (value[2] & 0xff) << 8
				| (value[3] & 0xff);
	}

	/**
	 * This method converts byte array data to String.
	 * 
	 * @param value of the type byte[]
	 * @return String
	 */
	public static String byteArrayToString(byte[] value) {
		// Decodes with the platform default charset, matching stringToByteArray.
		return new String(value);
	}


	public static byte[] stringToByteArray(String value) {
		return value.getBytes();
	}

	public static void writeUnsignedByte(DataOutputStream dataOutputStream,
			short s) throws IOException {
		// Keeps only the low 8 bits. For example 200 is written as 0xC8, and readUnsignedByte
		// turns it back into 200.
		dataOutputStream.writeByte((byte) s);
	}

	public static void writeUnsignedInt(DataOutputStream dataOutputStream,
			long l) throws IOException {
		// Keeps only the low 32 bits. For example -1 is written as 0xFFFFFFFF.
		dataOutputStream.writeInt((int) l);
	}

	public static void writeUnsignedShort(DataOutputStream dataOutputStream,
			short s) throws IOException {
		dataOutputStream.writeShort(s);
	}

	public static void writeShort(DataOutputStream dataOutputStream,
			short other) throws IOException {
		dataOutputStream.writeShort(other);
	}

	public static void writeSignedInt(DataOutputStream dataOutputStream,
			int j) throws IOException {
		dataOutputStream.writeInt(j);
	}

	public static void writeString(DataOutputStream dataOutputStream, String s)
			throws IOException {

		// A null or empty string is written as a 4-byte zero. Otherwise only the raw bytes are
		// written, with no length prefix, so the reader must already know the length.
		if(s != null && s.length()!=0)
			dataOutputStream.write(s.getBytes());
		else
			dataOutputStream.writeInt(0);
	}

	public static void writeLong(DataOutputStream dataOutputStream, long l)
			throws IOException {

		dataOutputStream.writeLong(l);
	}

	public static void writeDouble(DataOutputStream dataOutputStream, double d)
			throws IOException {

		dataOutputStream.writeDouble(d);
	}

	public static void writeFloat(DataOutputStream dataOutputStream, float d)
			throws IOException {

		dataOutputStream.writeFloat(d);
	}

	public static void writeDate(DataOutputStream dataOutputStream, Date d)
			throws IOException {

		if (d == null) {
			// A null date is encoded as 0, and readDate turns 0 back into null.
			writeUnsignedInt(dataOutputStream, 0);
		} else {
			// Stored as whole seconds, so milliseconds are dropped. For example 1500 ms is written
			// as 1.
			writeUnsignedInt(dataOutputStream, d.getTime() / 1000);
		}
	}

	public static void writeBoolean(DataOutputStream dataOutputStream,
			boolean b) throws IOException {

		// Encoded as a 4-byte int, 1 or 0. readBoolean treats any nonzero value as true.
		if (b) {
			writeUnsignedInt(dataOutputStream, 1);
		} else {
			writeUnsignedInt(dataOutputStream, 0);
		}
	}


	/**
	 * Reads the data from an input stream and returns it in the form of a byte
	 * array. When no data is available, the read waits up to 3 times 1 sec
	 * apart before giving up.
	 * 
	 * @param inputStream
	 *            input stream
	 * @return byte[]
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException {

		byte buffer[] = new byte[1024];
		int bytesread = 0, trycount = 0;
		ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

		// The first read always blocks, because bytesread starts at 0. After that, each time
		// available() reports nothing the loop sleeps 1 s. After three such waits in total
		// (trycount is never reset) it returns what it has. It also stops at end of stream.
		while (bytesread != -1) {
			if (inputStream.available() <= 0 && bytesread != 0) {
				if (trycount == 3) {
					break;
				}
				trycount += 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException _ex) {
					// An interrupt is only printed and the wait loop carries on.
					_ex.printStackTrace();
				}
			} else {
				bytesread = inputStream.read(buffer);
				if (bytesread != -1) {
					byteArrayStream.write(buffer, 0, bytesread);
				}
			}
		}
		byte response[] = byteArrayStream.toByteArray();
		byteArrayStream.close();
		return response;
	}

	public static byte[] readDataStream(byte[] data, int byteOffSet, int byteLength) throws IOException {

		DataInputStream dataInputStream = new DataInputStream(
				new ByteArrayInputStream(data));
		byte buffer[] = new byte[byteLength];
		// Skips to the offset and then reads up to byteLength bytes. Any part of the buffer past
		// the end of data stays zero.
		dataInputStream.skipBytes(byteOffSet);
		dataInputStream.read(buffer, 0, byteLength);
		return buffer;
	}


	/**
	 * Reads a fixed number of bytes from an input stream
	 * 
	 */
	public static byte[] readStream(InputStream inputStream, int noOfBytes) throws IOException {

		byte buffer[] = new byte[noOfBytes];
		int bytesread = 0;
		// A count of zero returns an empty array without touching the stream. Reads go on until
		// the buffer is full, and the exception is thrown when the stream ends before that.
		if (noOfBytes != 0) {
			while (bytesread < noOfBytes) {
				int count = inputStream.read(buffer, bytesread, noOfBytes - bytesread);
				if (count == -1) {
					throw new IOException(
							"end of stream before reading all the data from stream of length -- "
									+ noOfBytes);
				}
				bytesread += count;
			}
		}
		return buffer;
	}

	/**
	 * Reads an int from a data input stream and uses that as the size of a
	 * following string, which will be read in and returned.
	 */
	public static String readString(DataInputStream dataInputStream)
			throws IOException {

		// The length prefix is a 4-byte signed int, and a length of 0 yields null.
		final int intCount = readSignedInt(dataInputStream);
		return intCount == 0 ? null : new String(readStream(dataInputStream,
				intCount));
	}

	/**
	 * Reads a fixed number of bytes from an input stream and converts to a
	 * string
	 */

	public static String readStringByLength(DataInputStream dataInputStream, int intCount,
			boolean ascii) throws IOException {
		// When intCount is 0 this returns null and consumes nothing. The ascii flag picks the
		// ASCII charset; otherwise the platform default is used.
		return intCount == 0 ? null
				: ascii ? new String(readStream(dataInputStream, intCount),
						"ASCII") : new String(readStream(dataInputStream,
								intCount));
	}

	/**
	 * Reads a single (unsigned) byte from a stream of data and returns it as a
	 * short
	 */
	public static short readUnsignedByte(DataInputStream dataInputStream)
			throws IOException {

		byte readbyte = dataInputStream.readByte();
		// Masking gives a value from 0 to 255. For example byte -1 becomes 255.
		return (short) (readbyte & 0xff);

	}

	public static byte readByte(DataInputStream dataInputStream)
			throws IOException {

		return dataInputStream.readByte();

	}

	/**
	 * Converts a little endian number to a big endian (right way round).
	 * */
	public static int ConvertToBigEndian(int i) {

		// Reverses the byte order, so 0x11223344 becomes 0x44332211. The last term is masked so
		// that sign extension from >> cannot leak in. + works here because the masked fields never
		// overlap.
		return ((0xff & i) << 24) + ((0xff00 & i) << 8) + ((0xff0000 & i) >> 8)
				+ ((i >> 24) & 0xff);
	}

	/**
	 * Reads a (unsigned) int from the input stream and returns it as an int
	 */
	public static int readUnsignedInt(DataInputStream dataInputStream)
			throws IOException {

		// There is no widening, so values above Integer.MAX_VALUE come back negative.
		return dataInputStream.readInt();

	}

	/**
	 * Reads a (signed) int from the input stream
	 */
	public static int readSignedInt(DataInputStream dataInputStream)
			throws IOException {

		return dataInputStream.readInt();

	}

	/**
	 * Reads a signed long from a data input stream.
	 */
	public static long readLong(DataInputStream dataInputStream)
			throws IOException {

		return dataInputStream.readLong();

	}

	/**
	 * Reads a double from a data input stream.
	 */
	public static double readDouble(DataInputStream dataInputStream)
			throws IOException {

		return dataInputStream.readDouble();

	}

	/**
	 * Reads a float from a data input stream.
	 */
	public static float readFloat(DataInputStream dataInputStream)
			throws IOException {

		return dataInputStream.readFloat();

	}

	public static Short readShort(DataInputStream dataInputStream)
			throws IOException {

		return dataInputStream.readShort();

	}

	/**
	 * Reads a Java date from a data input stream.
	 */
	public static Date readDate(DataInputStream dataInputStream)
			throws IOException {

		final long l = readUnsignedInt(dataInputStream);
		// A zero means no date. Any other value is in seconds and is scaled to milliseconds, so
		// 1000 gives Date(1000000).
		return l == 0 ? null : new Date(l * 1000);
	}

	/**
	 * Reads a boolean from a data input stream.
	 */
	public static boolean readBoolean(DataInputStream dataInputStream)
			throws IOException {

		return readUnsignedInt(dataInputStream) != 0L;
	}

	/**
	 * Null is allowed and close failures are ignored, so this can be called from cleanup code
	 * without throwing.
	 */
	public static void safeCloseInputStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// just eat it
			}
		}
	}

	public static void safeCloseOutputStream(OutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// just eat it
			}
		}
	}

	public static void safeCloseConnection(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	public static String subString(String oldString, int maxSize) {
		// oldString must not be null, and a negative maxSize makes substring throw.
		return (oldString.length() > maxSize) ? oldString.substring(0, maxSize)
				: oldString;
	}

}
