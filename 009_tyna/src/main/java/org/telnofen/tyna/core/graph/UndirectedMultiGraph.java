package org.telnofen.tyna.core.graph;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Undirected, Multigraph
 * 
 */
public class UndirectedMultiGraph extends AbstractMultiGraph implements AdvancedUndirectedGraph {

	/**
	 * Constructor.
	 */
	public UndirectedMultiGraph() {
	}

	/**
	 * Constructs UndirectedMultiGraph From an Existing Graph.
	 * 
	 * @param graph the given graph.
	 * @throws GraphTypeException
	 */
	public UndirectedMultiGraph(Graph graph) throws GraphTypeException {
		// Starts empty, then copies the given graph in; a GraphTypeException from saveGraph
		// reaches the caller.
		this();
		saveGraph(graph);
	}

	/* --- Overridden Methods ----------- */

	public EdgeIterator getEdgeIterator() {
		return new UndirectedMultiGraphEdgeIterator();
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
	protected class UndirectedMultiGraphEdgeIterator extends AbstractMultiGraphEdgeIterator {
		
		/**
		 * Nodes already walked as node1. Edges to them were returned from that side, so they are
		 * skipped as node2.
		 */
		protected Set iteratedNodes = null;
		
		protected UndirectedMultiGraphEdgeIterator() {
			super();
			iteratedNodes = new HashSet();
		}
		
		/**
		 * Order: rest of the current pair's edge list, then next neighbour, then next node1.
		 * hasNext goes false after the last node1.
		 */
		protected void prepareNext() {
			//check for the next edge
			if (edges12Iter.hasNext()) {
				currEdge = (Edge) edges12Iter.next();
				hasNext = true;
			}
			else if (node2Iter.hasNext()) {
				//check for the next node2
				currNode2 = (Node) node2Iter.next();
				// it should not be already iterated so that we can avoid
				// duplicates
				if (!iteratedNodes.contains(currNode2)) {
					//prepare for the next iteration
					edges12Iter = ((List)map1.get(currNode2)).iterator();
					//now try again
					currEdge = (Edge) edges12Iter.next();
					hasNext = true;
				}
				else {
					//this node was already iterated
					prepareNext();
				}
			}
			else {
				// Marked only after its whole walk, so a self-loop on it is still returned once.
				iteratedNodes.add(currNode1);
				//check for the next node1
				if (!node1Iter.hasNext()) {
					hasNext = false;
				}
				else {
					currNode1 = (Node) node1Iter.next();
					map1 = (Map) edges.get(currNode1);
					node2Iter = map1.keySet().iterator();
					prepareNext();
				}
			}
		}

	}
}
