/*
 * Reads and writes graphs in a tab-separated format where each line names a source node, a
 * relationship type, then one or more target nodes. Reading builds one of four graph classes from
 * the flags and creates one weight-1 edge per target. Each edge is tagged with the upper-cased
 * type under the "relationshipType" attribute, and a name-to-node map makes repeated names share
 * one Node. Writing prints one line per edge from the edge iterator, so a multi-target input line
 * comes back as several three-token lines.
 */
package org.telnofen.tyna.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.telnofen.tyna.core.graph.DirectedMultiGraph;
import org.telnofen.tyna.core.graph.DirectedSimpleGraph;
import org.telnofen.tyna.core.graph.Edge;
import org.telnofen.tyna.core.graph.EdgeIterator;
import org.telnofen.tyna.core.graph.Graph;
import org.telnofen.tyna.core.graph.GraphTypeException;
import org.telnofen.tyna.core.graph.Node;
import org.telnofen.tyna.core.graph.UndirectedMultiGraph;
import org.telnofen.tyna.core.graph.UndirectedSimpleGraph;

/**
 * 
 * Input/Output for SIF File Format Useful in reading/writing
 * graphs in SIF format, stated by the following rules: <br>
 * <ul>
 * <li>at least 3 tokens on a line, separated by tab ('\t')
 * <li>2nd token should represent relationship type, and only the 2nd token
 * <li>every token after the 2nd is a target node of the 1st token
 * </ul>
 * The default weight for each edge is set to 1.
 * 
 */
public class SIFIO implements GraphReader, GraphWriter {

	public Graph readGraph(InputStream in, boolean isDirected, boolean isMultigraph)
			throws GraphTypeException, IOException, InputFormatException {
		// Decodes with the platform default charset and leaves the parsing to the Reader overload.
		return readGraph(new InputStreamReader(in), isDirected, isMultigraph);
	}

	public Graph readGraph(Reader in, boolean isDirected, boolean isMultigraph)
			throws GraphTypeException, IOException, InputFormatException {
		Graph graph = null;
		if (isDirected) {
			if (isMultigraph) {
				graph = new DirectedMultiGraph();
			}
			else {
				graph = new DirectedSimpleGraph();
			}
		}
		else {
			if (isMultigraph) {
				graph = new UndirectedMultiGraph();
			}
			else {
				graph = new UndirectedSimpleGraph();
			}
		}
		// Names are trimmed and upper-cased before lookup, so case and surrounding spaces do not
		// create separate nodes.
		Map nodes = new HashMap();
		LineNumberReader lnr = new LineNumberReader(in);
		String line = lnr.readLine();
		while (line != null) {
			if(line.trim().length() == 0) {
				// empty-line
				line = lnr.readLine();
				continue;
			}
			StringTokenizer st = new StringTokenizer(line, "\t", false);
			// Consecutive tabs collapse into one delimiter, so blank fields do not count toward
			// the minimum of three.
			if (st.countTokens() < 3) {
				throw new InputFormatException("Invalid format at line " + lnr.getLineNumber());
			}
			String name1 = st.nextToken().trim().toUpperCase();
			Node node1 = (Node) nodes.get(name1);
			boolean node1New = (node1 == null);
			if (node1New) {
				node1 = new Node(name1, null);
				nodes.put(name1, node1);
			}
			// Only this second token is the type, and every edge built from this line shares it.
			String relationshipType = st.nextToken().trim().toUpperCase();
			// Example: "a\tpp\tb\tc" yields edges A-B and A-C, both with relationshipType "PP".
			while (st.hasMoreTokens()) {
				String name2 = st.nextToken().trim().toUpperCase();
				Node node2 = (Node) nodes.get(name2);
				boolean node2New = (node2 == null);
				if (node2New) {
					node2 = new Node(name2, null);
					nodes.put(name2, node2);
				}
				Edge edge = new Edge(node1, node2, 1.0, null);
				edge.setAttr("relationshipType", relationshipType);
				// The flag passed is true when the source or this target was created on this line.
				graph.addEdge(edge, (node1New || node2New));
				// The source counts as new only for the first edge of a line, so later edges on
				// that line are flagged only when their own target is newly created.
				node1New = false;
			}
			line = lnr.readLine();
		}
		return graph;
	}

	public void writeGraph(Graph graph, OutputStream out) throws GraphTypeException, IOException {
		PrintStream ps = new PrintStream(out);
		for (EdgeIterator iter = graph.getEdgeIterator(); iter.hasNext();) {
			Edge edge = iter.next();
			Node node1 = edge.getNode1();
			Node node2 = edge.getNode2();
			// If getAttr returns null, string concatenation puts the text "null" in the type
			// column.
			ps.println(node1.getId() + "\t" + edge.getAttr("relationshipType") + "\t"
					+ node2.getId());
		}
		// checkError flushes and surfaces write failures that PrintStream swallowed; the stream is
		// not closed.
		if (ps.checkError()) {
			throw new IOException("Error writing graph");
		}
	}

	public void writeGraph(Graph graph, Writer out) throws GraphTypeException, IOException {
		PrintWriter pw = new PrintWriter(out);
		for (EdgeIterator iter = graph.getEdgeIterator(); iter.hasNext();) {
			Edge edge = iter.next();
			Node node1 = edge.getNode1();
			Node node2 = edge.getNode2();
			pw.println(node1.getId() + "\t" + edge.getAttr("relationshipType") + "\t"
					+ node2.getId());
		}
		// Same flush-and-check as the stream overload; the writer stays open.
		if (pw.checkError()) {
			throw new IOException("Error writing graph");
		}
	}
}
