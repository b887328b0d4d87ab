/*
 * Represents an unordered pair of graph nodes. The constructor stores the smaller node (by
 * Node.compareTo) first, so pairs sort by first node, then by second node.
 */
package org.telnofen.tyna.core.util;

import org.telnofen.tyna.core.graph.Node;

public class NodePair implements Comparable
{
	Node node1 = null;
	Node node2 = null;
	
	public NodePair(Node node1, Node node2) {
		// A tie (compareTo returns 0) takes the else branch, so the second argument is stored as
		// node1.
		if (node1.compareTo(node2) < 0) {
			this.node1 = node1;
			this.node2 = node2;
		}
		else {
			this.node1 = node2;
			this.node2 = node1;
		}
	}
	
	public Node getNode1() {
		return node1;
	}

	public Node getNode2() {
		return node2;
	}

	public int compareTo(Object o) 
	{
		NodePair np2 = (NodePair)o;
		if (this.node1.compareTo(np2.node1) < 0) {
			return -1;
		}
		else if (this.node1.compareTo(np2.node1) > 0) {
			return 1;
		}
		else {
			return this.node2.compareTo(np2.node2);
		}
	}
	
	public boolean equals(Object o) {
		NodePair np = (NodePair)o;
		if ((node1.equals(np.node1) && node2.equals(np.node2)) ||
			(node1.equals(np.node2) && node2.equals(np.node1))){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Hashes on the first (smaller) node only, so all pairs sharing that node fall into the same
	 * hash bucket.
	 */
	public int hashCode() {
		return node1.hashCode();
	}
	
	public String toString() {
		return "(" + node1 + "," + node2 + ")";
	}
}
