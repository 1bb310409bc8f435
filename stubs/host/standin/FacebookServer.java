package standin;

import com.sun.net.httpserver.HttpServer;

public class FacebookServer {
	static void register(HttpServer server) {
	}
}
