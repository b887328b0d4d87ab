package org.telnofen.tyna.core.graph;

import java.io.Serializable;
import java.util.Map;

/**
 * A graph node named by its id; nodes with the same id are equal.
 */
public class Node implements Comparable, Serializable {

	protected String id = null;

	protected Map attrs = null;

	public Node(String id, Map attrs) {
		this.id = id;
		this.attrs = attrs;
	}

	public String getId() {
		return id;
	}

	public int compareTo(Object o) {
		return id.compareTo(((Node) o).id);
	}

	public boolean equals(Object o) {
		return (o instanceof Node) && id.equals(((Node) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
