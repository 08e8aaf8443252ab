/*
 * Stand-in for the maker's update server, which can't be had here: a small JDK-only HTTP server
 * that serves what UDAutoUpdate and UDUpdater read. /auto_update/updates_config answers the URL of
 * the catalog, the catalog is stubs/updates.xml, and each image named in it is a zip built on
 * request (WEB/DRIVER.XML for its product and platform, and one .img entry), given only with
 * Basic credentials (default admin/admin). It holds no real firmware.
 *
 * Usage: java stubs/StandInUpdateServer.java [PORT] [--user NAME] [--password PWD] (port 80 by
 * default; stubs/lan.sh maps updates.example to 127.0.0.1). Prints "ready PORT" once it listens.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInUpdateServer {
	static String user = "admin", password = "admin";

	public static void main(String[] args) throws Exception {
		int port = 80;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--user")) user = args[++i];
			else if (args[i].equals("--password")) password = args[++i];
			else port = Integer.parseInt(args[i]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
		server.createContext("/", StandInUpdateServer::serve);
		server.start();
		System.out.println("ready " + port);
	}

	static void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String host = x.getRequestHeaders().getFirst("Host");
		System.out.println("GET " + path);
		if (path.equals("/auto_update/updates_config")) {
			answer(x, 200, ("http://" + host + "/auto_update/catalog.xml").getBytes());
		} else if (path.equals("/auto_update/catalog.xml")) {
			answer(x, 200, Files.readAllBytes(Paths.get("stubs/updates.xml")));
		} else if (path.startsWith("/images/")) {
			String auth = x.getRequestHeaders().getFirst("Authorization");
			String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
			String[] parts = path.split("/");
			if (!expected.equals(auth)) {
				answer(x, 401, new byte[0]);
			} else if (parts.length != 5 || !new String(Files.readAllBytes(Paths.get("stubs/updates.xml"))).contains(path)) {
				answer(x, 404, new byte[0]);
			} else {
				answer(x, 200, image(parts[2], parts[3], parts[4].replace(".zip", "")));
			}
		} else {
			answer(x, 404, new byte[0]);
		}
	}

	static byte[] image(String app, String version, String platform) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(b)) {
			zip.putNextEntry(new ZipEntry("WEB/DRIVER.XML"));
			zip.write(("<udml><driver><app>" + app + "</app><platform>" + platform + "</platform><version>" + version
					+ "</version></driver></udml>").getBytes());
			zip.putNextEntry(new ZipEntry(app + ".img"));
			zip.write(("image " + app + " " + version + " for " + platform).getBytes());
		}
		return b.toByteArray();
	}

	static void answer(HttpExchange x, int status, byte[] body) throws IOException {
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}
}
