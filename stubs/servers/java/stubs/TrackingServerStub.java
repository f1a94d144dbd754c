/*
 * Stand-in for the company's tracking server (TCP), written from the app's client code. It answers
 * handshakes, drives each bulk transfer by asking the offsets until it has every byte, decodes the
 * records (locations, tracking events, check-in/out records) and the single location and
 * check-in/out messages, and keeps them per device serial for a run or a test to read.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrackingServerStub implements AutoCloseable {

	private static final int SIGNATURE = 0x55AA55AA;
	private static final int HEADER_LENGTH = 27;
	private static final int LOCATION_RECORD = 34, EVENT_RECORD = 6, CHECK_IN_OUT_RECORD = 34;

	public static class LocationRecord {
		public int time, speed, ns, ew, satellites, satelliteStrength, pdop, hdop, vdop;
		public double latitude, longitude, altitude;

		/**
		 * Reads the decimal positions that follow: latitude and longitude carry their decimal
		 * count plus 2, altitude its decimal count; then the speed's, which is always 0.
		 */
		void setPosition(int latitude, int longitude, int altitude, ByteBuffer buffer) {
			this.latitude = latitude / Math.pow(10, buffer.get() - 2);
			this.longitude = longitude / Math.pow(10, buffer.get() - 2);
			this.altitude = altitude / Math.pow(10, buffer.get());
			buffer.get();
		}

		void setDops(ByteBuffer buffer) {
			pdop = buffer.getShort();
			hdop = buffer.getShort();
			vdop = buffer.getShort();
		}

		@Override
		public String toString() {
			return "location time=" + time + " lat=" + latitude + (ns == 1 ? "N" : "S") + " long=" + longitude
					+ (ew == 1 ? "E" : "W") + " alt=" + altitude + " speed=" + speed + " satellites=" + satellites
					+ " strength=" + satelliteStrength + " dop=" + pdop + "/" + hdop + "/" + vdop;
		}
	}

	public static class EventRecord {
		public long time;
		public int type;

		@Override
		public String toString() {
			return "event time=" + time + " type=" + type;
		}
	}

	public static class CheckInOutRecord {
		public long time, serial;
		public int type;

		@Override
		public String toString() {
			return "check-in/out time=" + time + " serial=" + serial + " type=" + type;
		}
	}

	/**
	 * What one device has sent, in arrival order.
	 */
	public static class DeviceData {
		public final List<LocationRecord> locations = Collections.synchronizedList(new ArrayList<LocationRecord>());
		public final List<EventRecord> events = Collections.synchronizedList(new ArrayList<EventRecord>());
		public final List<CheckInOutRecord> checkInOuts = Collections.synchronizedList(new ArrayList<CheckInOutRecord>());
		public volatile int handshakes;
	}

	private final Map<String, DeviceData> devices = new ConcurrentHashMap<String, DeviceData>();
	private final ServerSocket serverSocket;

	public TrackingServerStub(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptThread = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket), "tracking-stub-connection").start();
				} catch (IOException ex) {
					// closed
				}
			}
		}, "tracking-stub");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public DeviceData getDevice(String serial) {
		return devices.computeIfAbsent(serial, key -> new DeviceData());
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private static class Transfer {
		final int kind;
		final byte[] data;
		final boolean[] received;

		Transfer(int kind, int total) {
			this.kind = kind;
			data = new byte[total];
			received = new boolean[total];
		}

		int firstMissing() {
			for (int offset = 0; offset < received.length; offset++) {
				if (!received[offset]) {
					return offset;
				}
			}
			return received.length;
		}
	}

	/**
	 * One client connection: its transfers by id, the transfer each outstanding ask belongs to.
	 */
	private void serve(Socket socket) {
		Map<Integer, Transfer> transfers = new HashMap<Integer, Transfer>();
		Map<Integer, Integer> asks = new HashMap<Integer, Integer>();
		int[] lastUniqueId = { 99 };
		int nextTransferId = 1;
		try (Socket client = socket) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				if (in.readInt() != SIGNATURE) {
					return;
				}
				in.readUnsignedByte();
				int uniqueId = in.readUnsignedShort();
				int payloadLength = in.readUnsignedShort();
				int requestId = in.readUnsignedShort();
				byte[] serialBytes = new byte[16];
				in.readFully(serialBytes);
				String serial = new String(serialBytes, "ASCII");
				byte[] payload = new byte[payloadLength];
				in.readFully(payload);
				ByteBuffer body = ByteBuffer.wrap(payload);
				DeviceData device = getDevice(serial);

				if (requestId == 1) {
					device.handshakes++;
					send(out, 0, uniqueId, serial, new byte[] { 0 });
				} else if (requestId == 5) {
					int kind = body.get() == 2 ? 6 : uniqueId;
					int total = body.getInt();
					int chunk = Math.max(1, body.getShort() & 0xFFFF);
					int transferId = nextTransferId++;
					transfers.put(transferId, new Transfer(kind, total));
					send(out, 0, uniqueId, serial, ByteBuffer.allocate(3).put((byte) 0).putShort((short) transferId).array());
					// Every chunk is asked for at once; the client answers each ask with its slice.
					for (int offset = 0; offset < total; offset += chunk) {
						ask(out, asks, lastUniqueId, serial, transferId, offset, offset);
					}
				} else if (requestId == 0 && asks.containsKey(uniqueId)) {
					asks.remove(uniqueId);
					body.get();
					int transferId = body.getShort() & 0xFFFF;
					int offset = body.getInt();
					int length = body.getShort() & 0xFFFF;
					Transfer transfer = transfers.get(transferId);
					if (transfer == null) {
						continue;
					}
					if (length == 0) {
						transfers.remove(transferId);
						decode(device, transfer.kind, transfer.data);
						continue;
					}
					body.get(transfer.data, offset, length);
					for (int index = offset; index < offset + length; index++) {
						transfer.received[index] = true;
					}
					if (transfer.firstMissing() == transfer.data.length && !asks.containsValue(transferId)) {
						// Everything is here: asking for the end makes the client close the transfer.
						ask(out, asks, lastUniqueId, serial, transferId, transfer.data.length, transfer.data.length);
					} else if (!asks.containsValue(transferId)) {
						int missing = transfer.firstMissing();
						ask(out, asks, lastUniqueId, serial, transferId, missing, missing);
					}
				} else if (requestId == 4 && uniqueId == 2) {
					device.locations.add(decodeSingleLocation(unswap(payload)));
					send(out, 0, uniqueId, serial, new byte[] { 0 });
				} else if (requestId == 4 && uniqueId == 3) {
					device.checkInOuts.add(decodeSingleCheckInOut(unswap(payload)));
					send(out, 0, uniqueId, serial, new byte[] { 0 });
				}
			}
		} catch (IOException ex) {
			// the client closed the connection
		}
	}

	/**
	 * A fresh unique id for every ask: never one the client uses itself, never the one before.
	 */
	private void ask(OutputStream out, Map<Integer, Integer> asks, int[] lastUniqueId, String serial,
			int transferId, int receivedOffset, int offset) throws IOException {
		lastUniqueId[0] = lastUniqueId[0] >= 30000 ? 100 : lastUniqueId[0] + 1;
		asks.put(lastUniqueId[0], transferId);
		send(out, 6, lastUniqueId[0], serial,
				ByteBuffer.allocate(10).putShort((short) transferId).putInt(receivedOffset).putInt(offset).array());
	}

	private static void send(OutputStream out, int requestId, int uniqueId, String serial, byte[] payload)
			throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(packet);
		header.writeInt(SIGNATURE);
		header.writeByte(5);
		header.writeShort(uniqueId);
		header.writeShort(payload.length);
		header.writeShort(requestId);
		header.write(serial.getBytes("ASCII"));
		header.write(payload);
		synchronized (out) {
			out.write(packet.toByteArray());
			out.flush();
		}
	}

	/**
	 * The client swaps every byte pair of a record; this puts them back.
	 */
	private static byte[] unswap(byte[] data) {
		byte[] result = data.clone();
		for (int index = 0; index + 1 < result.length; index += 2) {
			result[index] = data[index + 1];
			result[index + 1] = data[index];
		}
		return result;
	}

	private void decode(DeviceData device, int kind, byte[] data) {
		int recordLength = kind == 4 ? LOCATION_RECORD : kind == 6 ? EVENT_RECORD : CHECK_IN_OUT_RECORD;
		for (int start = 0; start + recordLength <= data.length; start += recordLength) {
			byte[] record = new byte[recordLength];
			System.arraycopy(data, start, record, 0, recordLength);
			ByteBuffer buffer = ByteBuffer.wrap(unswap(record)).order(ByteOrder.LITTLE_ENDIAN);
			if (kind == 4) {
				device.locations.add(decodeLocation(buffer));
			} else if (kind == 6) {
				EventRecord event = new EventRecord();
				event.time = buffer.getInt() & 0xFFFFFFFFL;
				event.type = buffer.getShort() & 0xFFFF;
				device.events.add(event);
			} else {
				CheckInOutRecord checkInOut = new CheckInOutRecord();
				buffer.getInt();
				checkInOut.time = buffer.getInt() & 0xFFFFFFFFL;
				checkInOut.serial = buffer.order(ByteOrder.BIG_ENDIAN).getLong();
				checkInOut.type = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
				device.checkInOuts.add(checkInOut);
			}
		}
		System.out.println("tracking server: " + (kind == 4 ? "locations" : kind == 6 ? "events" : "check-in/out records")
				+ " received, " + data.length / recordLength + " records");
	}

	/**
	 * Bulk location record, little-endian: time, latitude, longitude, altitude, speed, then bytes
	 * NS, EW, the decimal positions, satellites, strength, then the DOPs.
	 */
	private static LocationRecord decodeLocation(ByteBuffer buffer) {
		LocationRecord location = new LocationRecord();
		location.time = buffer.getInt();
		int latitude = buffer.getInt(), longitude = buffer.getInt(), altitude = buffer.getInt();
		location.speed = buffer.getInt();
		location.ns = buffer.get();
		location.ew = buffer.get();
		location.setPosition(latitude, longitude, altitude, buffer);
		location.satellites = buffer.get();
		location.satelliteStrength = buffer.get();
		location.setDops(buffer);
		return location;
	}

	/**
	 * Single location message, big-endian after the swap: STX, RFU, time, latitude, NS,
	 * longitude, EW, altitude, speed, the decimal positions, satellites, minimum SVs, DOPs.
	 */
	private static LocationRecord decodeSingleLocation(byte[] body) {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		LocationRecord location = new LocationRecord();
		buffer.getShort();
		location.time = buffer.getInt();
		int latitude = buffer.getInt();
		location.ns = buffer.get();
		int longitude = buffer.getInt();
		location.ew = buffer.get();
		int altitude = buffer.getInt();
		location.speed = buffer.getInt();
		location.setPosition(latitude, longitude, altitude, buffer);
		location.satellites = buffer.get();
		buffer.get();
		location.setDops(buffer);
		return location;
	}

	/**
	 * Single check-in/out message after the swap: STX, RFU, -1, time, serial, type, padding.
	 */
	private static CheckInOutRecord decodeSingleCheckInOut(byte[] body) {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		CheckInOutRecord checkInOut = new CheckInOutRecord();
		buffer.getShort();
		buffer.getInt();
		checkInOut.time = buffer.getInt() & 0xFFFFFFFFL;
		checkInOut.serial = buffer.getLong();
		checkInOut.type = buffer.get();
		return checkInOut;
	}
}
