/*
 * Holds one weighted edge from node1 to node2 plus a name-to-value attribute map, which may stay
 * null until setAttr first needs it.
 */
package org.telnofen.tyna.core.graph;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An edge from node1 to node2 with a weight and named attributes.
 */
public class Edge implements Serializable {

	protected Node node1 = null;

	protected Node node2 = null;

	protected double weight = 1.0;

	protected Map attrs = null;

	public Edge(Node node1, Node node2, double weight, Map attrs) {
		this.node1 = node1;
		this.node2 = node2;
		this.weight = weight;
		this.attrs = attrs;
	}

	public Node getNode1() {
		return node1;
	}

	public Node getNode2() {
		return node2;
	}

	public Object getAttr(String name) {
		return (attrs == null) ? null : attrs.get(name);
	}

	public void setAttr(String name, Object value) {
		// Edges without attributes never get a map; until one is made, getAttr returns null for
		// every name.
		if (attrs == null) {
			attrs = new HashMap();
		}
		attrs.put(name, value);
	}
}
