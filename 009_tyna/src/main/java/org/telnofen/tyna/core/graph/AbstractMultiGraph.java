/*
 * Keeps parallel edges by storing a list under each node key; putEdge creates the list on first
 * use and appends to it, so duplicate edges are kept in insertion order.
 */
package org.telnofen.tyna.core.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A graph that keeps a List of edges between two nodes.
 */
public abstract class AbstractMultiGraph extends AbstractGraph implements MultiGraph {

	protected void putEdge(Map map, Node node, Edge edge) {
		List list = (List) map.get(node);
		if (list == null) {
			list = new ArrayList();
			map.put(node, list);
		}
		list.add(edge);
	}

	protected abstract class AbstractMultiGraphEdgeIterator extends AbstractEdgeIterator {

		/**
		 * Starts empty, so a subclass's first prepareNext call finds no edge here and moves on to
		 * the first node pair.
		 */
		protected Iterator edges12Iter = Collections.EMPTY_LIST.iterator();

		protected Edge currEdge = null;

		protected Edge currentEdge() {
			return currEdge;
		}
	}
}
