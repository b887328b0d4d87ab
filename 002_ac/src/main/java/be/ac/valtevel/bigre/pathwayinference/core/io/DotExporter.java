/*
 * Builds the whole dot text in memory. A directed export is a digraph with "->" edges; otherwise
 * it is a graph with "--" edges and, through getArcsToExport, no reverse duplicates. Each node
 * gets a statement, then each exported arc does, and every id, attribute name and value is quoted.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Writes a graph in the dot language of Graphviz, the exported attributes
 * as dot attributes of nodes and edges.
 */
public class DotExporter extends GraphExporter {

	public DotExporter(GraphDataLinker gdl) {
		super(gdl);
	}

	@Override
	public void exportToFile(String file, boolean verbose) {
		Graph g = gdl.getGraph();
		String edge = directed ? " -> " : " -- ";
		StringBuilder sb = new StringBuilder(directed ? "digraph " : "graph ");
		sb.append(quote(g.getIdentifier())).append(" {\n");
		for (Node n : g.getNodes()) {
			sb.append('\t').append(quote(n.getIdentifier()));
			appendAttributes(sb, n.getIdentifier(), nodeAttributesToExport);
		}
		for (Arc a : getArcsToExport()) {
			sb.append('\t').append(quote(g.getTail(a).getIdentifier())).append(edge).append(quote(g.getHead(a).getIdentifier()));
			appendAttributes(sb, a.getIdentifier(), edgeAttributesToExport);
		}
		sb.append("}\n");
		IOTools.exportStringToFile(sb.toString(), file);
		report(file, verbose);
	}

	private void appendAttributes(StringBuilder sb, String element, Iterable<String> attributes) {
		String separator = " [";
		for (String attribute : attributes) {
			Object value = gdl.getDataAnnotation(element, attribute);
			if (value != null) {
				sb.append(separator).append(quote(attribute)).append('=').append(quote(value.toString()));
				separator = ", ";
			}
		}
		// If no attribute had a value, the separator is still " [", so the statement ends with ";"
		// and has no empty bracket list. Otherwise the list is closed, e.g. "a" ["w"="1"];.
		sb.append(separator.equals(" [") ? ";\n" : "];\n");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
