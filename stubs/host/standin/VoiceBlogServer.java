package standin;

import com.sun.net.httpserver.HttpServer;

public class VoiceBlogServer {
	static void register(HttpServer server) {
	}
}
