/*
 * Stands in for the NCBI Entrez E-utilities (esearch.fcgi and efetch.fcgi on db=taxonomy), which the
 * parsers.ncbi classes query over HTTP. Answers are computed from a small local taxonomy file with
 * one taxon a line: taxon id, parent id, rank, scientific name (tab-separated; the root is its own parent).
 * Start: java stubs.ncbi.EntrezTaxonomyStandIn taxonomy.tsv [port]; then run the code with
 * -Dncbi.eutils.url=http://127.0.0.1:<port>/entrez/eutils
 */
package stubs.ncbi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EntrezTaxonomyStandIn implements HttpHandler {

	private Map<Integer, String[]> _idVsTaxon = new HashMap<Integer, String[]>();
	private HttpServer _server;

	public EntrezTaxonomyStandIn(String taxonomyFile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(taxonomyFile));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] fields = line.split("\t");
			if (fields.length >= 4 && !line.startsWith("#")) {
				_idVsTaxon.put(Integer.valueOf(fields[0].trim()), fields);
			}
		}
		reader.close();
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

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String taxonXml(String[] taxon, boolean withLineage) {
		String xml = "<Taxon><TaxId>" + taxon[0] + "</TaxId><ScientificName>" + escape(taxon[3])
				+ "</ScientificName><ParentTaxId>" + taxon[1] + "</ParentTaxId><Rank>" + escape(taxon[2]) + "</Rank>";
		if (withLineage) {
			// ancestors from the top down, without the root and the taxon itself
			List<String[]> ancestors = new ArrayList<String[]>();
			String[] current = taxon;
			while (!current[1].equals(current[0]) && _idVsTaxon.containsKey(Integer.valueOf(current[1]))) {
				current = _idVsTaxon.get(Integer.valueOf(current[1]));
				if (!current[1].equals(current[0])) {
					ancestors.add(0, current);
				}
			}
			String lineage = "";
			String lineageEx = "";
			for (String[] ancestor : ancestors) {
				lineage += (lineage.isEmpty() ? "" : "; ") + ancestor[3];
				lineageEx += taxonXml(ancestor, false);
			}
			xml += "<Lineage>" + escape(lineage) + "</Lineage><LineageEx>" + lineageEx + "</LineageEx>";
		}
		return xml + "</Taxon>";
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				parameters.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
		}
		String path = exchange.getRequestURI().getPath();
		String body;
		int status = 200;
		if (!"taxonomy".equals(parameters.get("db"))) {
			status = 400;
			body = "<ERROR>only db=taxonomy is served</ERROR>";
		} else if (path.endsWith("/esearch.fcgi")) {
			String term = parameters.containsKey("term") ? parameters.get("term").replaceAll("\\[[^\\]]*\\]", "").trim() : "";
			String ids = "";
			int count = 0;
			for (String[] taxon : _idVsTaxon.values()) {
				if (taxon[3].equalsIgnoreCase(term)) {
					ids += "<Id>" + taxon[0] + "</Id>";
					count++;
				}
			}
			body = "<eSearchResult><Count>" + count + "</Count><IdList>" + ids + "</IdList></eSearchResult>";
		} else if (path.endsWith("/efetch.fcgi")) {
			body = "<TaxaSet>";
			for (String id : parameters.containsKey("id") ? parameters.get("id").split(",") : new String[0]) {
				String[] taxon = id.trim().matches("\\d+") ? _idVsTaxon.get(Integer.valueOf(id.trim())) : null;
				if (taxon != null) {
					body += taxonXml(taxon, true);
				}
			}
			body += "</TaxaSet>";
		} else {
			status = 404;
			body = "<ERROR>unknown tool</ERROR>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new EntrezTaxonomyStandIn(args[0]).start(args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("Entrez taxonomy stand-in at http://127.0.0.1:" + port + "/entrez/eutils");
	}
}
