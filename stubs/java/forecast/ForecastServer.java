// Stand-in for the forecast web service: a plain HTTP server on the loopback that answers
// GET /forecast/<key>/<lat>,<lng> with the file <lat>,<lng>.json of its folder, and 404 for others.
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ForecastServer {
	private final HttpServer server;

	/** Port 0 takes a free port; port() tells which. */
	public ForecastServer(int port, final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/forecast/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] parts = exchange.getRequestURI().getPath().split("/");
				// The key in parts[2] is never checked, so any key gets an answer, while the real
				// forecast service rejects unknown keys.
				File file = parts.length == 4 ? new File(folder, parts[3] + ".json") : null;
				byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
