package be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * The base class for graph traversal algorithms.
 *
 * @param <R> the type of the object representing the result
 *                of the traversal.
 * @param <I> the type of the object representing additional information used
 *                by the traversal. Generally, 'I' is either a 'Node' or an 
 *                'Object'. 
 */
public abstract class Traversal<R, I> {

	/**
	 * The graph traversed by this graph traversal algorithm.
	 */
	protected Graph G;
	/**
	 * The result of the current visit.
	 */
	protected R visitResult;
	
	/**
	 * Visited nodes from during the traversal
	 */
	protected Set<Node> visitedNodes;
	
	/**
	 * Non visited nodes from during the traversal
	 */
	protected Set<Node> unvisitedNodes;
	
	/**
	 * Visited arcs from during the traversal
	 */
	protected Set<Arc> visitedArcs;
	
	/**
	 * Non visited arcs from during the traversal
	 */
	protected Set<Arc> unvisitedArcs;
	/**
	 * Performs a traversal of the specified graph using the specified
	 * starting node and additional information.
	 * @param g the graph to traverse.
	 * @param start the node from which the traversal will start.
	 * @param info the optional additional information used by the traversal.
	 * @return the result of the traversal.
	 */
	protected abstract R execute(Graph g, Node start, I info);

	/**
	 * Initializes the graph traversal algorithm before it is used on
	 * a graph. Must be called before each new traversal of the same
	 * graph.
	 * @param g the graph to traverse.
	 */
	protected void init(Graph g) {
		G = g;
		
		visitedNodes = new HashSet<>();
		unvisitedNodes = new HashSet<>();
		visitedArcs = new HashSet<>();
		unvisitedArcs = new HashSet<>();
		for (Node n : g.getNodes()) {
			unvisit(n);
		}
		for (Arc a : g.getArcs()) {
			unvisit(a);
		}
	}
	
	/**
	 * Marks the specified node as visited. Visiting a node guarantees
	 * that it will not be visited more than once during the traversal
	 * in which it is visited.
	 * @param n the node to mark as visited.
	 */
	protected void visit(Node n) {
		unvisitedNodes.remove(n);
		visitedNodes.add(n);
	}
	/**
	 * Marks the specified node as unvisited. Marking a node as unvisited
	 * allows it to be visited multiple times during the traversal.
	 * @param n the node to mark as unvisited.
	 */
	protected void unvisit(Node n) {
		visitedNodes.remove(n);
		unvisitedNodes.add(n);
	}
	/**
	 * Marks the specified arc as visited. Visiting an arc guarantees
	 * that it will not be visited more than once during the traversal
	 * in which it is visited.
	 * @param a the arc to mark as visited.
	 */
	protected void visit(Arc a) {
		unvisitedArcs.remove(a);
		visitedArcs.add(a);
	}
	/**
	 * Marks the specified arc as unvisited. Marking an arc as unvisited
	 * allows it to be visited multiple times during the traversal.
	 * @param a the arc to mark as unvisited.
	 */
	protected void unvisit(Arc a) {
		visitedArcs.remove(a);
		unvisitedArcs.add(a);
	}

	/**
	 * Initializes the result of the traversal. Invoked at the start of
	 * each call to the dfsTraversal method.
	 */
	protected void initResult() {}

	/**
	 * Invoked when a node is visited for the first time during the traversal.
	 * Invoked before any of the neighbors of the node are visited.
	 * @param n the node being visited.
	 */
	protected void startVisit(Node n) {}
	
	/**
	 * Invoked when a given node has been fully explored during the traversal.
	 * @param n the node being finished.
	 */
	protected void finishVisit(Node n) {}
	
	 /**
     * Invoked when a new edge connected to a non-visited node is encountered during
     * the traversal. A new edge constitutes part of the spanning tree 
     * formed by the traversal of the graph.
     * @param a the new arc encountered during the traversal.
     * @param from the node from which the new arc is being explored during
     *                 the traversal.
	 */
	protected void traverseDiscovery(Arc a, Node from) {}

	 /**
     * Invoked when an already visited edge, or an edge connected to a node that has
     * already been discovered, is encountered during the traversal.
     * @param a the arc encountered during the traversal.
     * @param from the node from which the arc is being explored during
     *                 the traversal.
	 */
	protected void traverseCross(Arc a, Node from) {}

	/**
	 * Returns a flag indicating if the traversal is done. Called before
	 * visiting each new node, new arc or before finishing the visit of a
	 * node during the traversal.
	 * @return a flag indicating if the traversal is done.
	 */
	protected boolean isDone() {
		return false;
	}

	/**
     * Returns the result of the traversal.
     * @return the result of the traversal.
	 */
	protected R result() {
		return null;
	}

	/**
	 * Returns the set of incident arcs of a node.
	 * @param n the node to find the incident arcs of.
	 * @return the set of incident arcs of a node. Must not do a copy of
	 * the set of arcs.
	 */
	protected abstract Collection<Arc> getIncidentArcs(Node n);

	/**
	 * Performs a generic DFS traversal starting from the specified node.
	 * The n parameter is the node from which the DFS traversal 
	 * will start; the method calls itself for every newly discovered node.
	 * @param n the node from which the DFS traversal starts.
	 * @return the optional result of the algorithm. 
	 */
	protected R dfsTraversal(Node n) {
		initResult();
			if (!isDone()) {
				startVisit(n);
			}
		if (!isDone()) {
			visit(n);
			for (Arc a : getIncidentArcs(n)) {
				if(!visitedArcs.contains(a)){
					visit(a);
					Node m = G.opposite(a,n);
					if(!visitedNodes.contains(m)){
						traverseDiscovery(a, n);
						if (isDone()) {
							break;
						}
						visitResult = dfsTraversal(m);
						if (isDone()) {
							break;
						}
					} else {
						traverseCross(a, n);
						if (isDone()) {
							break;
						}
					}
				}
			}
		}
		if (!isDone()) {
			finishVisit(n);
		}
		return result();
	} 
	
	/**
	 * Performs a generic BFS traversal starting from the specified node.
	 * The n parameter is the node from which the BFS traversal 
	 * will start.
	 * @param n the node from which the BFS traversal starts.
	 * @return the optional result of the algorithm. 
	 */
	protected R bfsTraversal(Node n) {
	    Queue<Node> L = new LinkedList<Node>();
	    L.add(n);
	    while(!L.isEmpty() && !isDone()) {
	    	Node node = L.poll();
	    	startVisit(node);
	    	if (!isDone()) {
	    		visit(node);
	    		for (Arc a : getIncidentArcs(node)) {
	    			if(!visitedArcs.contains(a)){
	    				visit(a);
	    				Node m = G.opposite(a, node);
	    				if (visitedNodes.contains(m)) {
	    					traverseCross(a, node);
	    				} else {
	    					traverseDiscovery(a, node);
	    					visit(m);
	    					L.add(m);
	    				}
	    				if (isDone()) {
	    					break;
	    				}
	    			} else {
	    				traverseCross(a, node);
	    				if (isDone()) {
	    					break;
	    				}
	    			}
	    		}
	    	}
	    	if (isDone()) {
	    		break;
	    	}
	    	finishVisit(node);
	    }
	    return result();
	} 
	
	/**
	 * @return the visitedNodes
	 */
	public Set<Node> getVisitedNodes() {
		return visitedNodes;
	}

	/**
	 * @return the unvisitedNodes
	 */
	public Set<Node> getUnvisitedNodes() {
		return unvisitedNodes;
	}
}
