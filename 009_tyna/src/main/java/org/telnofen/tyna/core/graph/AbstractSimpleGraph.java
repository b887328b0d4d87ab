package org.telnofen.tyna.core.graph;

import java.util.Map;

/**
 * A graph with at most one edge between two nodes (in each direction if directed).
 */
public abstract class AbstractSimpleGraph extends AbstractGraph {

	protected void putEdge(Map map, Node node, Edge edge) throws GraphTypeException {
		if (map.containsKey(node)) {
			throw new GraphTypeException("Simple graph cannot hold a second edge "
					+ edge.getNode1() + " - " + edge.getNode2());
		}
		map.put(node, edge);
	}

	protected abstract class AbstractSimpleGraphEdgeIterator extends AbstractEdgeIterator {

		protected Edge currentEdge() {
			return (Edge) map1.get(currNode2);
		}
	}
}
