package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds sub-networks and renamed copies of networks. The new networks hold the annotations of
 * their nodes and arcs in one Data.
 */
public class GraphDataLinkerTools {

	public static String HABITAT_ATTRIB = "habitat";

	/*
	 * Copies the given nodes and arcs (with their annotations) into a new network, appending the
	 * suffixes to the identifiers.
	 */
	private static GraphDataLinker copy(GraphDataLinker network, String name, Collection<Node> nodes, Collection<Arc> arcs, String nodeSuffix, String arcSuffix){
		Graph source = network.getGraph();
		Graph graph = Graph.newGraph(name);
		GraphDataLinker copy = GraphDataLinker.newGraphDataLinker(graph);
		copy.addData(Data.newData(name + " data"));
		for (Node node : nodes){
			graph.addNode(node.getIdentifier() + nodeSuffix);
			GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(network, copy, node.getIdentifier(), node.getIdentifier() + nodeSuffix, true, false);
		}
		for (Arc arc : arcs){
			String tail = source.getTail(arc).getIdentifier() + nodeSuffix, head = source.getHead(arc).getIdentifier() + nodeSuffix;
			for (Node end : new Node[]{source.getTail(arc), source.getHead(arc)}){
				if (graph.hasNode(end.getIdentifier() + nodeSuffix)) continue;
				graph.addNode(end.getIdentifier() + nodeSuffix);
				GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(network, copy, end.getIdentifier(), end.getIdentifier() + nodeSuffix, true, false);
			}
			String arcId = nodeSuffix.isEmpty() ? arc.getIdentifier() + arcSuffix : tail + "->" + head + arcSuffix;
			graph.addArc(arcId, graph.getNode(tail), graph.getNode(head));
			GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(network, copy, arc.getIdentifier(), arcId, true, false);
		}
		return copy;
	}

	/**
	 * Returns the network of the arcs whose attribute has the value (or, for a collection, holds it).
	 * @param arcNodesOnly true to keep only the nodes of these arcs, false to keep all nodes
	 */
	public static GraphDataLinker getGraphDataLinkerFromArcsSharingAttribValue(GraphDataLinker network, String attribute, String value, boolean arcNodesOnly){
		Set<Arc> arcs = new LinkedHashSet<Arc>();
		for (Arc arc : network.getGraph().getArcs()){
			if (GraphAttributeTools.getAttributeValueAsACollection(network, arc.getIdentifier(), attribute).contains(value)) arcs.add(arc);
		}
		Collection<Node> nodes = arcNodesOnly ? new ArrayList<Node>() : network.getGraph().getNodes();
		return copy(network, network.getGraph().getIdentifier(), nodes, arcs, "", "");
	}

	/**
	 * Returns the network induced by the given nodes.
	 */
	public static GraphDataLinker getGraphDataLinkerFromNodeGroup(GraphDataLinker network, Set<String> nodeIds, String name){
		Graph graph = network.getGraph();
		Set<Node> nodes = new LinkedHashSet<Node>();
		for (String nodeId : nodeIds) if (graph.hasNode(nodeId)) nodes.add(graph.getNode(nodeId));
		Set<Arc> arcs = new LinkedHashSet<Arc>();
		for (Arc arc : graph.getArcs()){
			if (nodes.contains(graph.getTail(arc)) && nodes.contains(graph.getHead(arc))) arcs.add(arc);
		}
		return copy(network, name, nodes, arcs, "", "");
	}

	/**
	 * Builds a network from "tail->head" edge identifiers.
	 */
	public static GraphDataLinker getGraphDataLinkerFromEdgeSet(Set<String> edges){
		Graph graph = Graph.newGraph("edge set");
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(graph);
		network.addData(Data.newData("edge set data"));
		for (String edge : edges){
			String[] nodes = edge.split("->");
			if (!graph.hasNode(nodes[0])) graph.addNode(nodes[0]);
			if (!graph.hasNode(nodes[1])) graph.addNode(nodes[1]);
			if (!graph.hasArc(edge)) graph.addArc(edge, graph.getNode(nodes[0]), graph.getNode(nodes[1]));
		}
		return network;
	}

	/**
	 * Returns a copy that keeps, for each pair of nodes, only the first arc between them in
	 * either direction.
	 */
	public static GraphDataLinker removeDoubleArcs(GraphDataLinker network){
		Graph graph = network.getGraph();
		Set<String> pairs = new HashSet<String>();
		Set<Arc> arcs = new LinkedHashSet<Arc>();
		for (Arc arc : graph.getArcs()){
			String tail = graph.getTail(arc).getIdentifier(), head = graph.getHead(arc).getIdentifier();
			if (pairs.add(tail.compareTo(head) < 0 ? tail + "->" + head : head + "->" + tail)) arcs.add(arc);
		}
		return copy(network, graph.getIdentifier(), graph.getNodes(), arcs, "", "");
	}

	public static GraphDataLinker addSuffixToEdgeId(GraphDataLinker network, String suffix){
		return copy(network, network.getGraph().getIdentifier(), network.getGraph().getNodes(), network.getGraph().getArcs(), "", suffix);
	}

	public static GraphDataLinker addSuffixToNodeAndEdgeId(GraphDataLinker network, String suffix){
		return copy(network, network.getGraph().getIdentifier(), network.getGraph().getNodes(), network.getGraph().getArcs(), suffix, "");
	}

	/**
	 * Removes, in place, the nodes marked as features (and their arcs).
	 */
	public static void removeFeaturesFromNetwork(GraphDataLinker network){
		for (Node node : new ArrayList<Node>(network.getGraph().getNodes())){
			Object isFeature = network.getDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB);
			if (isFeature != null && isFeature.toString().equals(String.valueOf(FeatureMatrixLoader.FEATURE_PRESENT_VALUE))){
				network.getGraph().removeNode(node);
			}
		}
	}
}
