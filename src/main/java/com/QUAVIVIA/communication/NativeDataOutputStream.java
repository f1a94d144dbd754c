package com.QUAVIVIA.communication;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes numbers little-endian (the device's native order) through a DataOutputStream, so the
 * bytes keep their place among what is written to that stream directly and count in its size().
 */
public class NativeDataOutputStream {

	private final DataOutputStream dataOutputStream;

	public NativeDataOutputStream(DataOutputStream dataOutputStream) {
		this.dataOutputStream = dataOutputStream;
	}

	/**
	 * Writes the low 8 bits of the value.
	 */
	public void write(int value) throws IOException {
		dataOutputStream.write(value);
	}

	/**
	 * Writes the low 16 bits, least significant byte first: 0x0102 gives {0x02, 0x01}.
	 */
	public void writeShort(int value) throws IOException {
		dataOutputStream.write(value);
		dataOutputStream.write(value >>> 8);
	}

	/**
	 * Writes 4 bytes, least significant first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
	 */
	public void writeInt(int value) throws IOException {
		writeShort(value);
		writeShort(value >>> 16);
	}
}
