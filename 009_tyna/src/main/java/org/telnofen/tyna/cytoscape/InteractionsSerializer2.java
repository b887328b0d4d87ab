package org.telnofen.tyna.cytoscape;

import cytoscape.CyEdge;
import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;
import cytoscape.data.CyAttributes;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Writes a Cytoscape network as interactions (SIF) text: "source TAB interaction TAB target" per
 * edge, then the name of each node without edges on a line of its own.
 */
public class InteractionsSerializer2 {

	public static String serialize(CyNetwork network) {
		StringBuffer sb = new StringBuffer();
		Set linked = new HashSet();
		CyAttributes edgeAttrs = Cytoscape.getEdgeAttributes();
		for (Iterator iter = network.edgesList().iterator(); iter.hasNext();) {
			CyEdge edge = (CyEdge) iter.next();
			sb.append(edge.getSource().getIdentifier()).append('\t');
			sb.append(edgeAttrs.getStringAttribute(edge.getIdentifier(), "interaction")).append('\t');
			sb.append(edge.getTarget().getIdentifier()).append('\n');
			linked.add(edge.getSource());
			linked.add(edge.getTarget());
		}
		for (Iterator iter = network.nodesList().iterator(); iter.hasNext();) {
			CyNode node = (CyNode) iter.next();
			if (!linked.contains(node)) {
				sb.append(node.getIdentifier()).append('\n');
			}
		}
		return sb.toString();
	}
}
