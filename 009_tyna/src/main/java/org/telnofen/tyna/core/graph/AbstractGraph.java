package org.telnofen.tyna.core.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import org.telnofen.tyna.core.util.IntegerPool;
import org.telnofen.tyna.core.util.NodePair;

/**
 * Adjacency maps shared by the simple and multigraph classes. An undirected edge is kept under
 * both its nodes, a directed one under its first node only.
 */
public abstract class AbstractGraph implements AdvancedGraph {

	/** Node to a map of neighbour to edge (simple graphs) or to a List of edges (multigraphs). */
	protected Map edges = new LinkedHashMap();

	protected int edgeCount = 0;

	/**
	 * Puts an edge from the node owning map to node.
	 */
	protected abstract void putEdge(Map map, Node node, Edge edge) throws GraphTypeException;

	public void addEdge(Edge edge, boolean addNodes) throws GraphTypeException {
		Node node1 = edge.getNode1();
		Node node2 = edge.getNode2();
		if (addNodes) {
			addNode(node1);
			addNode(node2);
		}
		putEdge(getMap(node1), node2, edge);
		if (!(this instanceof DirectedGraph) && !node1.equals(node2)) {
			putEdge(getMap(node2), node1, edge);
		}
		edgeCount++;
	}

	public int getEdgeCount() {
		return edgeCount;
	}

	protected void addNode(Node node) {
		if (!edges.containsKey(node)) {
			edges.put(node, new LinkedHashMap());
		}
	}

	protected Map getMap(Node node) {
		if (node == null) {
			throw new NullPointerException();
		}
		Map map = (Map) edges.get(node);
		if (map == null) {
			throw new IllegalArgumentException("Node not in graph: " + node);
		}
		return map;
	}

	/**
	 * Copies the nodes and edges of a graph into this one.
	 */
	protected void saveGraph(Graph graph) throws GraphTypeException {
		if (graph instanceof DirectedGraph && !(this instanceof DirectedGraph)) {
			throw new GraphTypeException("Cannot save directed graph as undirected graph.");
		}
		if (graph instanceof AbstractGraph) {
			for (Iterator iter = ((AbstractGraph) graph).edges.keySet().iterator(); iter.hasNext();) {
				addNode((Node) iter.next());
			}
		}
		for (EdgeIterator iter = graph.getEdgeIterator(); iter.hasNext();) {
			addEdge(iter.next(), true);
		}
	}

	/**
	 * Returns the edges at a node (outgoing ones if directed); a self-loop counts once.
	 */
	public List getEdges(Node node) throws IllegalArgumentException, NullPointerException {
		List result = new ArrayList();
		for (Iterator iter = getMap(node).values().iterator(); iter.hasNext();) {
			Object value = iter.next();
			if (value instanceof List) {
				result.addAll((List) value);
			}
			else {
				result.add(value);
			}
		}
		return result;
	}

	public int getDegree(Node node) throws IllegalArgumentException, NullPointerException {
		return getEdges(node).size();
	}

	/**
	 * Returns a map of each node to its degree (an Integer).
	 */
	public Map getDegrees() {
		Map result = new LinkedHashMap();
		for (Iterator iter = edges.keySet().iterator(); iter.hasNext();) {
			Node node = (Node) iter.next();
			result.put(node, IntegerPool.get(getDegree(node)));
		}
		return result;
	}

	/**
	 * Returns the other nodes joined to a node (its successors if directed).
	 */
	public Set getNeighbors(Node node) throws IllegalArgumentException, NullPointerException {
		Set result = new HashSet(getMap(node).keySet());
		result.remove(node);
		return result;
	}

	/**
	 * Returns the maximal cliques, each a Set of nodes.
	 */
	public List getMaximalCliques() {
		List result = new ArrayList();
		bronKerbosch(new HashSet(), new HashSet(edges.keySet()), new HashSet(), false, result);
		return result;
	}

	/**
	 * Returns the maximal independent sets, each a Set of nodes.
	 */
	public List getMaximalIndependentSets() {
		List result = new ArrayList();
		bronKerbosch(new HashSet(), new HashSet(edges.keySet()), new HashSet(), true, result);
		return result;
	}

	/**
	 * Two maximal cliques of at least k nodes, each having at most l nodes the other lacks,
	 * form a defective clique; every non-adjacent pair of such unshared nodes is a missing edge.
	 * 
	 * @return the missing edges as sorted, distinct NodePairs.
	 * @throws IllegalArgumentException unless 1 <= l < k.
	 */
	public List getDefectiveCliquesMissingEdges(int k, int l) throws IllegalArgumentException {
		if (l < 1 || l >= k) {
			throw new IllegalArgumentException("Need 1 <= l < k, got k=" + k + ", l=" + l);
		}
		List cliques = new ArrayList();
		for (Iterator iter = getMaximalCliques().iterator(); iter.hasNext();) {
			Set clique = (Set) iter.next();
			if (clique.size() >= k) {
				cliques.add(clique);
			}
		}
		Set missing = new TreeSet();
		for (int i = 0; i < cliques.size(); i++) {
			for (int j = i + 1; j < cliques.size(); j++) {
				Set only1 = new HashSet((Set) cliques.get(i));
				only1.removeAll((Set) cliques.get(j));
				Set only2 = new HashSet((Set) cliques.get(j));
				only2.removeAll((Set) cliques.get(i));
				if (only1.size() > l || only2.size() > l) {
					continue;
				}
				for (Iterator iter1 = only1.iterator(); iter1.hasNext();) {
					Node node1 = (Node) iter1.next();
					Set neighbors = getNeighbors(node1);
					for (Iterator iter2 = only2.iterator(); iter2.hasNext();) {
						Node node2 = (Node) iter2.next();
						if (!neighbors.contains(node2)) {
							missing.add(new NodePair(node1, node2));
						}
					}
				}
			}
		}
		return new ArrayList(missing);
	}

	/**
	 * Bron-Kerbosch with pivot over the graph, or over its complement if complement is set.
	 */
	protected void bronKerbosch(Set r, Set p, Set x, boolean complement, List result) {
		if (p.isEmpty()) {
			if (x.isEmpty() && !r.isEmpty()) {
				result.add(r);
			}
			return;
		}
		Node pivot = (Node) p.iterator().next();
		Set candidates = new HashSet(p);
		candidates.removeAll(adjacent(pivot, complement));
		for (Iterator iter = candidates.iterator(); iter.hasNext();) {
			Node node = (Node) iter.next();
			Set adj = adjacent(node, complement);
			Set r2 = new HashSet(r);
			r2.add(node);
			Set p2 = new HashSet(p);
			p2.retainAll(adj);
			Set x2 = new HashSet(x);
			x2.retainAll(adj);
			bronKerbosch(r2, p2, x2, complement, result);
			p.remove(node);
			x.add(node);
		}
	}

	protected Set adjacent(Node node, boolean complement) {
		Set neighbors = getNeighbors(node);
		if (!complement) {
			return neighbors;
		}
		Set others = new HashSet(edges.keySet());
		others.removeAll(neighbors);
		others.remove(node);
		return others;
	}

	/**
	 * Walks node1 over all nodes and node2 over its map; subclasses set the fields in
	 * prepareNext(), which first runs on first use so their own fields are set by then.
	 */
	protected abstract class AbstractEdgeIterator implements EdgeIterator {

		protected Iterator node1Iter = edges.keySet().iterator();

		protected Iterator node2Iter = Collections.EMPTY_SET.iterator();

		protected Node currNode1 = null;

		protected Node currNode2 = null;

		protected Map map1 = null;

		protected boolean hasNext = false;

		protected boolean started = false;

		protected abstract void prepareNext();

		protected abstract Edge currentEdge();

		public boolean hasNext() {
			if (!started) {
				started = true;
				prepareNext();
			}
			return hasNext;
		}

		public Edge next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			Edge edge = currentEdge();
			prepareNext();
			return edge;
		}
	}
}
