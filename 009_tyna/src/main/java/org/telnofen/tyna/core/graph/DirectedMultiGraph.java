/*
 * Directed multigraph whose edges are listed by walking each start node, then each target in that
 * node's map, then the edge list stored for that pair.
 */
package org.telnofen.tyna.core.graph;

import java.util.List;
import java.util.Map;

/**
 * Directed, Multigraph
 * 
 */
public class DirectedMultiGraph extends AbstractMultiGraph implements DirectedGraph {

	public EdgeIterator getEdgeIterator() {
		return new DirectedMultiGraphEdgeIterator();
	}

	protected class DirectedMultiGraphEdgeIterator extends AbstractMultiGraphEdgeIterator {

		/**
		 * Skips pairs whose lists are used up and start nodes with no targets; hasNext becomes
		 * false only after the last start node.
		 */
		protected void prepareNext() {
			while (!edges12Iter.hasNext()) {
				while (!node2Iter.hasNext()) {
					if (!node1Iter.hasNext()) {
						hasNext = false;
						return;
					}
					currNode1 = (Node) node1Iter.next();
					map1 = (Map) edges.get(currNode1);
					node2Iter = map1.keySet().iterator();
				}
				currNode2 = (Node) node2Iter.next();
				edges12Iter = ((List) map1.get(currNode2)).iterator();
			}
			currEdge = (Edge) edges12Iter.next();
			hasNext = true;
		}
	}
}
