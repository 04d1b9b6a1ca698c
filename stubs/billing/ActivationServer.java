/*
 * Stand-in for the activation (billing) server that Menus asks. A small HTTP server on 127.0.0.1,
 * port from its argument, that refuses every request with answer code 1 (not paid), as a billing
 * service answers unpaid. Start: java -cp target/classes billing.ActivationServer 18765
 */
package billing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class ActivationServer {
	public static void main(String[] args) throws IOException {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", exchange -> {
			byte[] answer = "1".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
	}
}
