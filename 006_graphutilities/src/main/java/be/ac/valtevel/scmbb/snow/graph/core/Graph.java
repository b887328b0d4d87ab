package be.ac.valtevel.scmbb.snow.graph.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A directed multigraph of named nodes and arcs. Node and arc identifiers are
 * unique within a graph; arcs are by convention named "tail->head".
 */
public class Graph {

	private String identifier;
	private final Map<String, Node> nodeIndex = new HashMap<>();
	private final Map<String, Arc> arcIndex = new HashMap<>();
	private final Set<Node> nodes = new LinkedHashSet<>();
	private final Set<Arc> arcs = new LinkedHashSet<>();
	private final Map<Node, Set<Arc>> outArcs = new HashMap<>();
	private final Map<Node, Set<Arc>> inArcs = new HashMap<>();

	private Graph(String identifier) {
		this.identifier = identifier;
	}

	public static Graph newGraph(String identifier) {
		return new Graph(identifier);
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Adds a node, or returns the existing node of that identifier.
	 */
	public Node addNode(String id) {
		Node n = nodeIndex.get(id);
		if (n == null) {
			n = new Node(id);
			nodeIndex.put(id, n);
			nodes.add(n);
			outArcs.put(n, new LinkedHashSet<Arc>());
			inArcs.put(n, new LinkedHashSet<Arc>());
		}
		return n;
	}

	/**
	 * Adds an arc from tail to head, both nodes of this graph.
	 * @throws IllegalArgumentException if the identifier is taken or an end is not in the graph
	 */
	public Arc addArc(String id, Node tail, Node head) {
		if (arcIndex.containsKey(id)) {
			throw new IllegalArgumentException("Arc " + id + " already exists in graph " + identifier);
		}
		if (!hasNode(tail) || !hasNode(head)) {
			throw new IllegalArgumentException("Ends of arc " + id + " are not nodes of graph " + identifier);
		}
		Arc a = new Arc(id, tail, head);
		arcIndex.put(id, a);
		arcs.add(a);
		outArcs.get(tail).add(a);
		inArcs.get(head).add(a);
		return a;
	}

	public Node getNode(String id) {
		return nodeIndex.get(id);
	}

	public Arc getArc(String id) {
		return arcIndex.get(id);
	}

	public boolean hasNode(String id) {
		return nodeIndex.containsKey(id);
	}

	public boolean hasNode(Node n) {
		return n != null && nodes.contains(n);
	}

	public boolean hasArc(String id) {
		return arcIndex.containsKey(id);
	}

	/** @return a live, read-only view of the nodes */
	public Set<Node> getNodes() {
		return Collections.unmodifiableSet(nodes);
	}

	/** @return a live, read-only view of the arcs */
	public Set<Arc> getArcs() {
		return Collections.unmodifiableSet(arcs);
	}

	/** @return the arcs going from tail to head */
	public Set<Arc> getArcs(Node tail, Node head) {
		Set<Arc> result = new LinkedHashSet<>();
		for (Arc a : outArcs.get(tail)) {
			if (a.head == head) {
				result.add(a);
			}
		}
		return result;
	}

	public int getNumNodes() {
		return nodes.size();
	}

	public int getNumArcs() {
		return arcs.size();
	}

	public Node getTail(Arc a) {
		return a.tail;
	}

	public Node getHead(Arc a) {
		return a.head;
	}

	/** @return the end of a that is not n (n itself for a loop) */
	public Node opposite(Arc a, Node n) {
		if (a.tail == n) {
			return a.head;
		}
		if (a.head == n) {
			return a.tail;
		}
		throw new IllegalArgumentException("Node " + n + " is not an end of arc " + a);
	}

	public Set<Arc> getInArcs(Node n) {
		return Collections.unmodifiableSet(inArcs.get(n));
	}

	public Set<Arc> getOutArcs(Node n) {
		return Collections.unmodifiableSet(outArcs.get(n));
	}

	/** @return the arcs entering or leaving n */
	public Set<Arc> getIncidentArcs(Node n) {
		Set<Arc> result = new LinkedHashSet<>(outArcs.get(n));
		result.addAll(inArcs.get(n));
		return result;
	}

	public Set<Node> getPredecessors(Node n) {
		Set<Node> result = new LinkedHashSet<>();
		for (Arc a : inArcs.get(n)) {
			result.add(a.tail);
		}
		return result;
	}

	public Set<Node> getSuccessors(Node n) {
		Set<Node> result = new LinkedHashSet<>();
		for (Arc a : outArcs.get(n)) {
			result.add(a.head);
		}
		return result;
	}

	public Set<Node> getNeighbors(Node n) {
		Set<Node> result = getPredecessors(n);
		result.addAll(getSuccessors(n));
		return result;
	}

	public int getInDegree(Node n) {
		return inArcs.get(n).size();
	}

	public int getOutDegree(Node n) {
		return outArcs.get(n).size();
	}

	public int getDegree(Node n) {
		return getInDegree(n) + getOutDegree(n);
	}

	/** @return true if an arc joins n and m in either direction */
	public boolean areAdjacent(Node n, Node m) {
		return !getArcs(n, m).isEmpty() || !getArcs(m, n).isEmpty();
	}

	public void removeArc(Arc a) {
		if (arcs.remove(a)) {
			arcIndex.remove(a.getIdentifier());
			outArcs.get(a.tail).remove(a);
			inArcs.get(a.head).remove(a);
		}
	}

	/** Removes the node and all its incident arcs. */
	public void removeNode(Node n) {
		if (!hasNode(n)) {
			return;
		}
		for (Arc a : new ArrayList<>(getIncidentArcs(n))) {
			removeArc(a);
		}
		nodes.remove(n);
		nodeIndex.remove(n.getIdentifier());
		outArcs.remove(n);
		inArcs.remove(n);
	}

	@Override
	public String toString() {
		return identifier + " " + nodes + " " + arcs;
	}
}
