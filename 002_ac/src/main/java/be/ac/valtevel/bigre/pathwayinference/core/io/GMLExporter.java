/*
 * Writes the nodes first and stores each node's id in a map, so that the edges that follow refer
 * to nodes by source and target. A numeric id is the count of nodes already written, so ids run 0,
 * 1, 2 in node order. With nodeLabelAsId, the quoted identifier becomes the id and no label is
 * written. Edges come from getArcsToExport.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.HashMap;
import java.util.Map;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Writes a graph in GML. Nodes get numeric ids and their identifier as
 * label, or, with nodeLabelAsId, their identifier as id. Attribute keys are
 * reduced to letters and digits; numbers are written bare, other values quoted.
 */
public class GMLExporter extends GraphExporter {

	public boolean nodeLabelAsId = false;

	public GMLExporter(GraphDataLinker gdl) {
		super(gdl);
	}

	@Override
	public void exportToFile(String file, boolean verbose) {
		Graph g = gdl.getGraph();
		Map<Node, String> ids = new HashMap<>();
		StringBuilder sb = new StringBuilder("graph [\n");
		sb.append("\tdirected ").append(directed ? 1 : 0).append('\n');
		for (Node n : g.getNodes()) {
			String id = nodeLabelAsId ? quote(n.getIdentifier()) : String.valueOf(ids.size());
			ids.put(n, id);
			sb.append("\tnode [\n\t\tid ").append(id).append('\n');
			if (!nodeLabelAsId) {
				sb.append("\t\tlabel ").append(quote(n.getIdentifier())).append('\n');
			}
			appendAttributes(sb, n.getIdentifier(), nodeAttributesToExport);
			sb.append("\t]\n");
		}
		for (Arc a : getArcsToExport()) {
			sb.append("\tedge [\n\t\tsource ").append(ids.get(g.getTail(a))).append("\n\t\ttarget ")
					.append(ids.get(g.getHead(a))).append('\n');
			appendAttributes(sb, a.getIdentifier(), edgeAttributesToExport);
			sb.append("\t]\n");
		}
		sb.append("]\n");
		IOTools.exportStringToFile(sb.toString(), file);
		report(file, verbose);
	}

	private void appendAttributes(StringBuilder sb, String element, Iterable<String> attributes) {
		for (String attribute : attributes) {
			Object value = gdl.getDataAnnotation(element, attribute);
			// Keys keep only letters and digits, e.g. "p-value" becomes "pvalue". An attribute
			// with no letters or digits yields "" and is skipped, and two attributes can end up
			// with the same key.
			String key = attribute.replaceAll("[^A-Za-z0-9]", "");
			if (value != null && !key.isEmpty()) {
				sb.append("\t\t").append(key).append(' ')
						.append(value instanceof Number ? value.toString() : quote(value.toString())).append('\n');
			}
		}
	}

	private static String quote(String s) {
		// Quotes are escaped as entities. "&" is replaced first so that the "&" of "&quot;" is not
		// escaped again.
		return "\"" + s.replace("&", "&amp;").replace("\"", "&quot;") + "\"";
	}
}
