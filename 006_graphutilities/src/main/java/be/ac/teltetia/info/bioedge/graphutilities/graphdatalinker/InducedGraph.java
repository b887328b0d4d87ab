package be.ac.teltetia.info.bioedge.graphutilities.graphdatalinker;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Set;

/**
 * Builds induced subgraphs.
 */
public class InducedGraph {

	/**
	 * Returns a new graph holding the given nodes of G and every arc of G
	 * whose two ends are among them, with the identifiers of G.
	 * @param G the graph.
	 * @param nodes nodes of G.
	 * @return the subgraph of G induced by the nodes.
	 */
	public static Graph getInducedSubgraph(Graph G, Set<Node> nodes) {
		Graph sub = Graph.newGraph(G.getIdentifier());
		for (Node n : nodes) {
			sub.addNode(n.getIdentifier());
		}
		for (Arc a : G.getArcs()) {
			if (nodes.contains(G.getTail(a)) && nodes.contains(G.getHead(a))) {
				sub.addArc(a.getIdentifier(), sub.getNode(G.getTail(a).getIdentifier()),
						sub.getNode(G.getHead(a).getIdentifier()));
			}
		}
		return sub;
	}
}
