/*
 * Reads and writes graphs as tab-separated node pairs, one edge per line. Reading picks one of
 * four graph classes from the two flags, then turns each non-blank line into a weight-1 edge. A
 * name-to-node map makes every repeated name reuse the same Node. Writing walks the graph's edge
 * iterator and prints each edge's two endpoint ids separated by a tab, mirroring whatever edges
 * and order that iterator yields.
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
 * Input/Output for TD File Format Useful in reading/writing
 * graphs in TAB-delimited format, stated by the following rules: <br>
 * <ul>
 * <li>Contains exactly 2 tokens, 1st node, 2nd node
 * </ul>
 * The default weight for each edge is set to 1.
 * 
 */
public class TDIO implements GraphReader, GraphWriter {

	public Graph readGraph(InputStream in, boolean isDirected, boolean isMultigraph)
			throws GraphTypeException, IOException, InputFormatException {
		// The byte stream is decoded with the platform default charset, and all parsing is left to
		// the Reader overload.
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
		// Keyed by the trimmed, upper-cased name, so "Gene1" and " GENE1" become one Node within a
		// single read.
		Map nodes = new HashMap();
		LineNumberReader lnr = new LineNumberReader(in);
		String line = lnr.readLine();
		while (line != null) {
			// Blank lines are skipped but still counted, so reported line numbers match the input
			// file.
			if(line.trim().length() == 0) {
				// empty-line
				line = lnr.readLine();
				continue;
			}
			StringTokenizer st = new StringTokenizer(line, "\t", false);
			// Empty fields vanish because StringTokenizer merges adjacent tabs, so "a\t\tb" passes
			// while "a\tb\tc" or a single name fails; the number reported is that of the line just
			// read.
			if (st.countTokens() != 2) {
				throw new InputFormatException("Invalid format at line " + lnr.getLineNumber());
			}
			String name1 = st.nextToken().trim().toUpperCase();
			Node node1 = (Node) nodes.get(name1);
			boolean node1New = (node1 == null);
			if (node1New) {
				node1 = new Node(name1, null);
				nodes.put(name1, node1);
			}
			String name2 = st.nextToken().trim().toUpperCase();
			Node node2 = (Node) nodes.get(name2);
			boolean node2New = (node2 == null);
			if (node2New) {
				node2 = new Node(name2, null);
				nodes.put(name2, node2);
			}
			// The flag passed is true when either endpoint was created on this line.
			graph.addEdge(new Edge(node1, node2, 1.0, null), (node1New || node2New));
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
			ps.println(node1.getId() + "\t" + node2.getId());
		}
		// checkError flushes and reports any write failure PrintStream hid; the caller keeps
		// ownership of the open stream.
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
			pw.println(node1.getId() + "\t" + node2.getId());
		}
		// Same flush-and-check as the stream overload; the writer is not closed.
		if (pw.checkError()) {
			throw new IOException("Error writing graph");
		}
	}
}
