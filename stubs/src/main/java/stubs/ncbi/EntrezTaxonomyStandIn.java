/*
 * Stands in for NCBI Entrez, which the parsers.ncbi classes query over HTTP: the E-utilities
 * (esearch.fcgi on db=taxonomy and db=protein, efetch.fcgi on db=taxonomy and, as FASTA, db=protein)
 * and the Entrez web pages (genome search /sites/entrez?db=genome, protein search /protein/), answered
 * as plain pages with one item a paragraph. Answers are computed from a small local taxonomy file with
 * one taxon a line: taxon id, parent id, rank, scientific name (tab-separated; the root is its own
 * parent), and an optional records file with lines (tab-separated)
 *   genome  accession  taxon id  length  title   (title as NCBI gives it, e.g. "... plasmid pX, complete sequence")
 *   protein gi  accession  taxon id  title  sequence
 * (an organelle named in a genome title is also given as "Organelle: ...").
 * A term "txid<id>[Organism:exp]" finds the records of the taxon and its descendants; other genome terms
 * find the titles holding all their words; protein terms are accessions, taxonomy terms names
 * (several separated by commas).
 * Start: java stubs.ncbi.EntrezTaxonomyStandIn taxonomy.tsv [port [records.tsv]]; then run the code with
 * -Dncbi.eutils.url=http://127.0.0.1:<port>/entrez/eutils -Dncbi.www.url=http://127.0.0.1:<port>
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
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EntrezTaxonomyStandIn implements HttpHandler {

	private Map<Integer, String[]> _idVsTaxon = new HashMap<Integer, String[]>();
	private List<String[]> _genomes = new ArrayList<String[]>();
	private List<String[]> _proteins = new ArrayList<String[]>();
	private HttpServer _server;

	private static final Pattern TXID = Pattern.compile("txid(\\d+)\\[Organism:exp\\]", Pattern.CASE_INSENSITIVE);
	private static final Pattern ORGANELLE = Pattern.compile("mitochondrion|chloroplast");

	public EntrezTaxonomyStandIn(String taxonomyFile) throws IOException {
		this(taxonomyFile, null);
	}

	/** @param recordsFile the genome and protein records, or null */
	public EntrezTaxonomyStandIn(String taxonomyFile, String recordsFile) throws IOException {
		for (String[] fields : read(taxonomyFile)) {
			if (fields.length >= 4) {
				_idVsTaxon.put(Integer.valueOf(fields[0].trim()), fields);
			}
		}
		for (String[] fields : recordsFile == null ? new ArrayList<String[]>() : read(recordsFile)) {
			if (fields[0].equals("genome") && fields.length >= 5) {
				_genomes.add(fields);
			} else if (fields[0].equals("protein") && fields.length >= 6) {
				_proteins.add(fields);
			}
		}
	}

	private static List<String[]> read(String file) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("#")) {
				lines.add(line.split("\t"));
			}
		}
		reader.close();
		return lines;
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

	/** the reply of esearch, laid out on lines as NCBI lays it out */
	private static String eSearchResult(List<String> ids) {
		String xml = "<eSearchResult>\n\t<Count>" + ids.size() + "</Count>\n\t<IdList>\n";
		for (String id : ids) {
			xml += "\t\t<Id>" + id + "</Id>\n";
		}
		return xml + "\t</IdList>\n</eSearchResult>\n";
	}

	private String organism(String taxonId) {
		String[] taxon = _idVsTaxon.get(Integer.valueOf(taxonId.trim()));
		return taxon == null ? "" : taxon[3];
	}

	/** @return whether the taxon is the given one or one of its descendants */
	private boolean isWithin(String taxonId, String ancestorId) {
		String[] taxon = _idVsTaxon.get(Integer.valueOf(taxonId.trim()));
		while (taxon != null && !taxon[0].trim().equals(ancestorId)) {
			taxon = taxon[1].equals(taxon[0]) ? null : _idVsTaxon.get(Integer.valueOf(taxon[1].trim()));
		}
		return taxon != null || taxonId.trim().equals(ancestorId);
	}

	/** @return whether a web search term finds the record of the given taxon and title */
	private boolean matches(String term, String taxonId, String title) {
		Matcher txid = TXID.matcher(term.trim());
		if (txid.matches()) {
			return isWithin(taxonId, txid.group(1));
		}
		for (String word : term.trim().toLowerCase().split("\\s+")) {
			if (!title.toLowerCase().contains(word)) {
				return false;
			}
		}
		return !term.trim().isEmpty();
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
		String db = parameters.containsKey("db") ? parameters.get("db") : "";
		String term = parameters.containsKey("term") ? parameters.get("term") : "";
		String[] ids = parameters.containsKey("id") ? parameters.get("id").split(",") : new String[0];
		String type = "text/xml";
		String body = null;
		List<String> found = new ArrayList<String>();
		if (path.endsWith("/esearch.fcgi") && db.equals("taxonomy")) {
			for (String name : term.replaceAll("\\[[^\\]]*\\]", "").split(",")) {
				for (String[] taxon : _idVsTaxon.values()) {
					if (taxon[3].equalsIgnoreCase(name.trim())) {
						found.add(taxon[0]);
					}
				}
			}
			body = eSearchResult(found);
		} else if (path.endsWith("/esearch.fcgi") && db.equals("protein")) {
			for (String accession : term.split(",")) {
				for (String[] protein : _proteins) {
					if (protein[2].equals(accession.trim()) || protein[2].split("\\.")[0].equals(accession.trim())) {
						found.add(protein[1]);
					}
				}
			}
			body = eSearchResult(found);
		} else if (path.endsWith("/efetch.fcgi") && db.equals("taxonomy")) {
			body = "<TaxaSet>";
			for (String id : ids) {
				String[] taxon = id.trim().matches("\\d+") ? _idVsTaxon.get(Integer.valueOf(id.trim())) : null;
				if (taxon != null) {
					body += taxonXml(taxon, true);
				}
			}
			body += "</TaxaSet>";
		} else if (path.endsWith("/efetch.fcgi") && db.equals("protein")) {
			type = "text/plain";
			body = "";
			for (String id : ids) {
				for (String[] protein : _proteins) {
					if (protein[1].equals(id.trim())) {
						// RefSeq accessions (two letters and "_") are listed as "ref", others as "gb"
						body += ">gi|" + protein[1] + "|" + (protein[2].matches("[A-Z]{2}_.*") ? "ref" : "gb") + "|" + protein[2]
								+ "| " + protein[4] + " [" + organism(protein[3]) + "]\n";
						for (int i = 0; i < protein[5].length(); i += 70) {
							body += protein[5].substring(i, Math.min(i + 70, protein[5].length())) + "\n";
						}
						body += "\n";
					}
				}
			}
		} else if (path.endsWith("/sites/entrez") && db.equals("genome")) {
			type = "text/html";
			body = "<html><body>\n";
			for (String[] genome : _genomes) {
				if (matches(term, genome[2], genome[4])) {
					body += "<p>" + escape(genome[1]) + "</p>\n<p>Links</p>\n<p>" + escape(genome[4]) + "</p>\n<p>Length: "
							+ String.format(Locale.US, "%,d", Long.parseLong(genome[3].trim())) + " nt</p>\n";
					Matcher organelle = ORGANELLE.matcher(genome[4]);
					body += (organelle.find() ? "<p>Organelle: " + organelle.group() + "</p>\n" : "") + "<p>Created</p>\n";
				}
			}
			body += "</body></html>\n";
		} else if (path.endsWith("/protein/")) {
			type = "text/html";
			body = "<html><body>\n";
			for (String[] protein : _proteins) {
				if (matches(term, protein[3], protein[4])) {
					body += "<p>" + escape(protein[2] + " " + protein[4] + " [" + organism(protein[3]) + "]") + "</p>\n";
				}
			}
			body += "</body></html>\n";
		}
		int status = 200;
		if (body == null) {
			status = 404;
			body = "<ERROR>not served: " + escape(path) + " db=" + escape(db) + "</ERROR>";
		}
		if (type.equals("text/xml")) {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new EntrezTaxonomyStandIn(args[0], args.length > 2 ? args[2] : null).start(args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("Entrez stand-in: run the code with -Dncbi.eutils.url=http://127.0.0.1:" + port
				+ "/entrez/eutils -Dncbi.www.url=http://127.0.0.1:" + port);
	}
}
