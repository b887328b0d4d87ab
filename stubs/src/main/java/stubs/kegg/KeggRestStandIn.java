/*
 * Stands in for the KEGG REST service (rest.kegg.jp), which KeggClient and the KEGG downloaders of
 * pathwayinference.core.data query over HTTP. It answers a request path with the file of the same
 * relative path in a local folder, e.g.
 *   list/pathway/eco      (lines "path:eco00220<TAB>name")    get/eco00220/kgml   (a KGML file)
 *   list/reaction         (lines "rn:R00259<TAB>name")         get/rn:R00259       (a reaction entry)
 *   get/cpd:C00001        (a compound entry)                   get/eco:b2818       (a gene entry)
 * and with 404 where there is no such file.
 * Start: java stubs.kegg.KeggRestStandIn folder [port]; then run the code with
 * -Dkegg.url=http://127.0.0.1:<port>
 */
package stubs.kegg;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class KeggRestStandIn implements HttpHandler {

	private File _folder;
	private HttpServer _server;

	public KeggRestStandIn(String folder) {
		_folder = new File(folder);
	}

	/** Starts the server on 127.0.0.1 at the given port (0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this);
		_server.start();
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(_folder, exchange.getRequestURI().getPath());
		boolean found = file.isFile() && file.getCanonicalPath().startsWith(_folder.getCanonicalPath());
		byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new KeggRestStandIn(args[0]).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("KEGG stand-in serving " + args[0] + " at http://127.0.0.1:" + port);
	}
}
