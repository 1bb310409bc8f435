package standin;

import com.sun.net.httpserver.HttpServer;

public class TwitterServer {
	static void register(HttpServer server) {
	}
}
