package be.ac.garvevex.bsb.cytoscape.core;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cytoscape.CyEdge;
import cytoscape.CyNetwork;
import cytoscape.Cytoscape;

/**
 * Shows a network in Cytoscape 2: a new network named after the graph, holding its nodes and
 * arcs. An edge's interaction is the arc's interaction type (its identifier if it has none); every
 * arc annotation becomes an edge attribute.
 */
public class NetworkVisualizerCyto2 implements NetworkVisualizer {

	public static String INTERACTION_TYPE_ATTRIB = "interactionType";

	private GraphDataLinker _network;

	public void setNetwork(GraphDataLinker network) {
		this._network = network;
	}

	public void visualizeNetwork() {
		Graph graph = _network.getGraph();
		CyNetwork cyNetwork = Cytoscape.createNetwork(graph.getIdentifier());
		for (Node node : graph.getNodes()) {
			cyNetwork.addNode(Cytoscape.getCyNode(node.getIdentifier(), true));
		}
		for (Arc arc : graph.getArcs()) {
			Object interaction = _network.getDataAnnotation(arc.getIdentifier(), INTERACTION_TYPE_ATTRIB);
			CyEdge edge = Cytoscape.getCyEdge(Cytoscape.getCyNode(graph.getTail(arc).getIdentifier(), true),
					Cytoscape.getCyNode(graph.getHead(arc).getIdentifier(), true), "interaction",
					interaction == null ? arc.getIdentifier() : interaction, true);
			cyNetwork.addEdge(edge);
			for (String attribute : _network.getDataAnnotations(arc.getIdentifier())) {
				Cytoscape.getEdgeAttributes().setAttribute(edge.getIdentifier(), attribute,
						String.valueOf(_network.getDataAnnotation(arc.getIdentifier(), attribute)));
			}
		}
		Cytoscape.createNetworkView(cyNetwork);
	}
}
