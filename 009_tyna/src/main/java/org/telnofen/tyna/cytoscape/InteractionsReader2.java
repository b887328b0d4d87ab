package org.telnofen.tyna.cytoscape;

import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a Cytoscape network from interactions (SIF) text: per line a source, an interaction
 * type and one or more targets, split on tabs if the line has any, else on blanks. A line with
 * only a name adds a lone node.
 */
public class InteractionsReader2 {

	public static CyNetwork createNetwork(String text, String name) {
		List lines = new ArrayList();
		String[] rawLines = text.split("\r?\n");
		for (int i = 0; i < rawLines.length; i++) {
			String line = rawLines[i];
			if (line.trim().length() == 0) {
				continue;
			}
			String[] tokens = (line.indexOf('\t') >= 0) ? line.split("\t") : line.trim().split("\\s+");
			if (tokens.length == 2) {
				throw new IllegalArgumentException("No target at line " + (i + 1) + ": " + line);
			}
			lines.add(tokens);
		}
		CyNetwork network = Cytoscape.createNetwork(name);
		for (int i = 0; i < lines.size(); i++) {
			String[] tokens = (String[]) lines.get(i);
			CyNode source = Cytoscape.getCyNode(tokens[0].trim(), true);
			network.addNode(source);
			for (int j = 2; j < tokens.length; j++) {
				CyNode target = Cytoscape.getCyNode(tokens[j].trim(), true);
				network.addNode(target);
				network.addEdge(Cytoscape.getCyEdge(source, target, "interaction",
						tokens[1].trim(), true));
			}
		}
		return network;
	}
}
