/*
 * Directed graph with one edge per ordered pair; its iterator only picks the next target node, and
 * the base class reads the edge stored under it.
 */
package org.telnofen.tyna.core.graph;

import java.util.Map;

/**
 * Directed, Simple Graph
 * 
 */
public class DirectedSimpleGraph extends AbstractSimpleGraph implements DirectedGraph {

	public EdgeIterator getEdgeIterator() {
		return new DirectedSimpleGraphEdgeIterator();
	}

	protected class DirectedSimpleGraphEdgeIterator extends AbstractSimpleGraphEdgeIterator {

		protected void prepareNext() {
			// Skips start nodes whose target map is empty.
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
			hasNext = true;
		}
	}
}
