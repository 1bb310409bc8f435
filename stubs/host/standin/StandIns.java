/*
 * Stand-in host for the servers that the app talks to and that can't be had here: one HTTP server
 * on 127.0.0.1:80 (stubs/hosts maps their names to this machine) that serves the stand-ins of the
 * Voice Blog server, Twitter and Facebook side by side. Tests and the start bring it up.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandIns {
	private static HttpServer server;

	/** Brings the stand-ins up, once. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		// Only plain http on port 80 is served, so a call to these services over https finds no
		// server here.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		VoiceBlogServer.register(server);
		TwitterServer.register(server);
		FacebookServer.register(server);
		server.start();
	}

	/** Takes them down, as a lost network would. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The pairs of a form or a query (none for null); a name without "=" gets "". */
	static Map<String, String> form(String form) {
		Map<String, String> pairs = new HashMap<String, String>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				pairs.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return pairs;
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	/** A text reply, in UTF-8. */
	static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
