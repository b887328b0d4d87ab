package org.telnofen.tyna.core.graph;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Undirected, Simple Graph
 * 
 */
public class UndirectedSimpleGraph extends AbstractSimpleGraph implements AdvancedUndirectedGraph {

	/**
	 * Constructor.
	 */
	public UndirectedSimpleGraph() {
	}

	/**
	 * Constructs UndirectedSimpleGraph From an Existing Graph.
	 * 
	 * @param graph the given graph.
	 * @throws GraphTypeException
	 */
	public UndirectedSimpleGraph(Graph graph) throws GraphTypeException {
		this();
		saveGraph(graph);
	}

	/* --- Overridden Methods ----------- */

	public EdgeIterator getEdgeIterator() {
		return new UndirectedSimpleGraphEdgeIterator();
	}

	public int getDegree(Node node) throws IllegalArgumentException, NullPointerException {
		return super.getDegree(node);
	}

	public Map getDegrees() {
		return super.getDegrees();
	}

	public List getEdges(Node node) throws IllegalArgumentException, NullPointerException {
		return super.getEdges(node);
	}

	public Set getNeighbors(Node node) throws IllegalArgumentException, NullPointerException {
		return super.getNeighbors(node);
	}

	public List getMaximalIndependentSets() {
		return super.getMaximalIndependentSets();
	}

	public List getMaximalCliques() {
		return super.getMaximalCliques();
	}

	public List getDefectiveCliquesMissingEdges(int k, int l) throws IllegalArgumentException {
		return super.getDefectiveCliquesMissingEdges(k, l);
	}

	/* --- Own Methods ----------- */

	/**
	 * Implements the Edge Iterator for This Graph.
	 * 
	 */
	protected class UndirectedSimpleGraphEdgeIterator extends AbstractSimpleGraphEdgeIterator {

		/**
		 * Nodes already walked as node1. Skipping them as node2 returns each undirected edge once.
		 */
		protected Set iteratedNodes = null;

		protected UndirectedSimpleGraphEdgeIterator() {
			super();
			iteratedNodes = new HashSet();
		}

		/**
		 * Only node2 advances here; unlike the multigraph iterator there is no per-pair edge list
		 * to walk.
		 */
		protected void prepareNext() {
			//check for the next node2
			if (node2Iter.hasNext()) {
				currNode2 = (Node) node2Iter.next();
				// it should not be already iterated so that we can avoid
				// duplicates
				if (!iteratedNodes.contains(currNode2)) {
					hasNext = true;
				}
				else {
					// this node was already iterated
					prepareNext();
				}
			}
			else {
				// Added only once all its neighbours are done, so a self-loop on it is still
				// returned.
				iteratedNodes.add(currNode1);
				//check for the next node1
				if (!node1Iter.hasNext()) {
					hasNext = false;
				}
				else {
					currNode1 = (Node) node1Iter.next();
					map1 = (Map) edges.get(currNode1);
					node2Iter = map1.keySet().iterator();
					// Recurses to take the first unvisited neighbour of the new node1, or to move
					// on again if it has none.
					prepareNext();
				}
			}
		}
	}
}
