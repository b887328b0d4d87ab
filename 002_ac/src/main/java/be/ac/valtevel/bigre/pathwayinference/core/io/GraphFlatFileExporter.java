/*
 * Writes "#nodes" plus the node attribute names, then one line per node with its id and values.
 * Then it writes "#arcs" plus the edge attribute names and one tail, head and values line per
 * exported arc. noNodes drops only the node section; the arcs still name their end nodes by
 * identifier.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Writes a graph as the tab-delimited flat file read by {@link GraphFlatFileImporter}.
 */
public class GraphFlatFileExporter extends GraphExporter {

	/** Leaves the node section out. */
	public boolean noNodes = false;

	public GraphFlatFileExporter(GraphDataLinker gdl) {
		super(gdl);
	}

	@Override
	public void exportToFile(String file, boolean verbose) {
		Graph g = gdl.getGraph();
		StringBuilder sb = new StringBuilder();
		if (!noNodes) {
			sb.append(GraphFlatFileImporter.NODE_SECTION);
			appendNames(sb, nodeAttributesToExport);
			for (Node n : g.getNodes()) {
				sb.append(n.getIdentifier());
				appendValues(sb, n.getIdentifier(), nodeAttributesToExport);
			}
		}
		sb.append(GraphFlatFileImporter.ARC_SEPARATOR);
		appendNames(sb, edgeAttributesToExport);
		for (Arc a : getArcsToExport()) {
			sb.append(g.getTail(a).getIdentifier()).append('\t').append(g.getHead(a).getIdentifier());
			appendValues(sb, a.getIdentifier(), edgeAttributesToExport);
		}
		IOTools.exportStringToFile(sb.toString(), file);
		report(file, verbose);
	}

	private static void appendNames(StringBuilder sb, Iterable<String> names) {
		for (String name : names) {
			sb.append('\t').append(name);
		}
		sb.append('\n');
	}

	private void appendValues(StringBuilder sb, String element, Iterable<String> attributes) {
		for (String attribute : attributes) {
			// Tabs and newlines inside values become spaces, so each element stays on one line
			// with one column per attribute. A missing value is written as an empty column, which
			// the importer skips.
			sb.append('\t').append(getValue(element, attribute).replace('\t', ' ').replace('\n', ' '));
		}
		sb.append('\n');
	}
}
