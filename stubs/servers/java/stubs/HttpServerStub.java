/*
 * Stand-in for the company's HTTP server, written from the app's client code.
 * GetConfigParameters answers a registered IMEI with that device's values from devices.properties
 * (keys "<IMEI>.<NAME>") and an unknown one with Status UNREGISTERED_IMEI; UploadMobileLogFile
 * stores the file under <folder>/<IMEI>/<FileName> and answers with its name, or FILE_EMPTY.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class HttpServerStub implements AutoCloseable {

	private static final int SUCCESS = 0, UNREGISTERED_IMEI = 2, FILE_EMPTY = 7;

	private final HttpServer server;
	private final Properties devices = new Properties();
	private final File uploadFolder;

	public HttpServerStub(int port, File devicesFile, File uploadFolder) throws IOException {
		try (InputStream in = new FileInputStream(devicesFile)) {
			devices.load(in);
		}
		this.uploadFolder = uploadFolder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/mobileapi/GetConfigParameters/", this::getConfigParameters);
		server.createContext("/api/mobileapi/UploadMobileLogFile", this::uploadMobileLogFile);
		server.start();
	}

	/**
	 * The files a device has uploaded, by name.
	 */
	public File getUploadFolder(String imei) {
		return new File(uploadFolder, imei);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void getConfigParameters(HttpExchange exchange) throws IOException {
		String imei = "";
		for (String parameter : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = parameter.split("=", 2);
			if (nameValue.length == 2 && nameValue[0].equals("IMEI")) {
				imei = URLDecoder.decode(nameValue[1], "UTF-8");
			}
		}
		StringBuilder data = new StringBuilder();
		for (String key : devices.stringPropertyNames()) {
			if (key.startsWith(imei + ".")) {
				data.append(data.length() > 0 ? "," : "").append('"').append(key.substring(imei.length() + 1))
						.append("\":\"").append(devices.getProperty(key)).append('"');
			}
		}
		System.out.println("HTTP server: GetConfigParameters for " + imei + (data.length() > 0 ? "" : ", not registered"));
		if (data.length() == 0) {
			answer(exchange, UNREGISTERED_IMEI, null, "IMEI number is not registered");
		} else {
			answer(exchange, SUCCESS, "{" + data + "}", "Configuration parameters");
		}
	}

	private void uploadMobileLogFile(HttpExchange exchange) throws IOException {
		String imei = exchange.getRequestHeaders().getFirst("IMEI");
		String fileName = new File(exchange.getRequestHeaders().getFirst("FileName")).getName();
		byte[] content = exchange.getRequestBody().readAllBytes();
		System.out.println("HTTP server: UploadMobileLogFile " + fileName + " from " + imei + ", " + content.length + " bytes");
		if (content.length == 0) {
			answer(exchange, FILE_EMPTY, null, "File is empty");
			return;
		}
		File folder = getUploadFolder(imei);
		folder.mkdirs();
		Files.write(new File(folder, fileName).toPath(), content);
		answer(exchange, SUCCESS, "{\"FileName\":\"" + fileName + "\"}", "File uploaded");
	}

	private static void answer(HttpExchange exchange, int status, String data, String message) throws IOException {
		byte[] body = ("{\"Status\":" + status + (data == null ? "" : ",\"Data\":" + data) + ",\"Message\":\"" + message
				+ "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
