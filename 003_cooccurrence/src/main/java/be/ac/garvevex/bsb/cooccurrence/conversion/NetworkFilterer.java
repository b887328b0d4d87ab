/*
 * Removes weak or ambiguous edges from a co-occurrence network. It works on a copy, so the network
 * given to setNetwork is left unchanged. An arc is removed when it is supported by fewer methods
 * than the minimum, or when its interaction type is unknown and that check is on. Afterwards, any
 * endpoint that has lost all its arcs is removed.
 */
package be.ac.garvevex.bsb.cooccurrence.conversion;

import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Removes edges from a copy of a co-occurrence network: edges supported by fewer than a given
 * number of methods and/or edges of unknown interaction type. Nodes left without edges by the
 * filter are removed as well.
 */
public class NetworkFilterer {

	private GraphDataLinker _network;
	private GraphDataLinker _filteredNetwork;
	/**
	 * 0 switches the method-number filter off.
	 */
	private int _minMethodNumber = 0;
	private boolean _removeLinksWithUnknownInteractionType = false;
	private String _interactionTypeAttrib = "interactionType";
	private int _removedEdges = 0;

	/*
	 * Method number of an arc: its METHOD_NUMBER annotation, or else (multigraph) the number of
	 * arcs between its two nodes.
	 */
	private int getMethodNumber(Graph graph, Arc arc){
		// The annotation is read from the copy, which holds the same annotations as the input.
		Object number = _filteredNetwork.getDataAnnotation(arc.getIdentifier(), CooccurrenceFromEnsembleNetworkBuilder.METHOD_NUMBER);
		if (number != null) return Integer.parseInt(number.toString());
		Node tail = graph.getTail(arc), head = graph.getHead(arc);
		// In a multigraph, support is the number of arcs joining the two nodes in either
		// direction. A self-loop is counted only once, because both directions are the same arcs.
		return graph.getArcs(tail, head).size() + (tail == head ? 0 : graph.getArcs(head, tail).size());
	}

	public void filter(){
		_filteredNetwork = BranoTix.copyGraphDataLinker(_network);
		Graph graph = _filteredNetwork.getGraph();
		// Arcs are first collected and only removed afterwards, so the graph is not changed while
		// its arcs are being iterated.
		List<Arc> toRemove = new ArrayList<Arc>();
		for (Arc arc : graph.getArcs()){
			boolean remove = _minMethodNumber > 0 && getMethodNumber(graph, arc) < _minMethodNumber;
			// Example: with both filters on, an arc supported by 3 methods whose interaction type
			// is unknown is still removed.
			if (_removeLinksWithUnknownInteractionType && CooccurrenceNetworkTools.getInteractionType(_filteredNetwork, arc.getIdentifier(), _interactionTypeAttrib, false).equals(CooccurrenceNetworkTools.UNKNOWN)){
				remove = true;
			}
			if (remove) toRemove.add(arc);
		}
		Set<Node> touched = new HashSet<Node>();
		for (Arc arc : toRemove){
			touched.add(graph.getTail(arc));
			touched.add(graph.getHead(arc));
			graph.removeArc(arc);
		}
		// Only the endpoints of removed arcs are checked, so nodes that had no arcs in the input
		// network remain.
		for (Node node : touched){
			if (graph.getDegree(node) == 0) graph.removeNode(node);
		}
		// Counts arcs removed in the last filter call; toString reports it.
		_removedEdges = toRemove.size();
	}

	public String toString(){
		return "NetworkFilterer: removed " + _removedEdges + " edges"
				+ (_filteredNetwork == null ? "" : ", " + _filteredNetwork.getGraph().getNumArcs() + " edges left");
	}

	public GraphDataLinker getFilteredNetwork() {
		return _filteredNetwork;
	}

	public void setNetwork(GraphDataLinker network) {
		this._network = network;
	}

	public void setDiscardEdgesWithLessThanGivenMethodNumber(int number) {
		this._minMethodNumber = number;
	}

	public void setRemoveLinksWithUnknownInteractionType(boolean remove) {
		this._removeLinksWithUnknownInteractionType = remove;
	}

	public void setInteractionTypeAttrib(String interactionTypeAttrib) {
		this._interactionTypeAttrib = interactionTypeAttrib;
	}
}
