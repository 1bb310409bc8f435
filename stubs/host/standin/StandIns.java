/*
 * Stand-in host for the servers that the app talks to and that can't be had here: one HTTP server
 * on 127.0.0.1:80 (stubs/hosts maps their names to this machine) that serves the stand-ins of the
 * Voice Blog server, Twitter and Facebook side by side. Tests and the start bring it up.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StandIns {
	private static HttpServer server;

	/** Brings the stand-ins up, once. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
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
}
