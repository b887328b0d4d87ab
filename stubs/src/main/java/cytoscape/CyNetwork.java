// Stand-in for the Cytoscape 2 host type cytoscape.CyNetwork: a titled set of nodes and edges.
package cytoscape;

import java.util.ArrayList;
import java.util.List;

/**
 * A class keeping its own node and edge lists here; in Cytoscape 2, CyNetwork is an interface.
 */
public class CyNetwork {

	protected String identifier;

	protected String title;

	protected List nodes = new ArrayList();

	protected List edges = new ArrayList();

	CyNetwork(String identifier, String title) {
		this.identifier = identifier;
		this.title = title;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getTitle() {
		return title;
	}

	public List nodesList() {
		return new ArrayList(nodes);
	}

	public List edgesList() {
		return new ArrayList(edges);
	}

	public CyNode addNode(CyNode node) {
		if (!nodes.contains(node)) {
			nodes.add(node);
			Cytoscape.changed();
		}
		return node;
	}

	public CyEdge addEdge(CyEdge edge) {
		if (!edges.contains(edge)) {
			addNode(edge.getSource());
			addNode(edge.getTarget());
			edges.add(edge);
			Cytoscape.changed();
		}
		return edge;
	}

	public String toString() {
		return title + " (" + nodes.size() + " nodes, " + edges.size() + " edges)";
	}
}
