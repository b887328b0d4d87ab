/*
 * Finds strongly connected components with Tarjan's depth-first algorithm. Each search first
 * resets the shared fields. strongDFS then numbers nodes in preorder, lowers each node's reachable
 * number through its descendants and through nodes still on the stack, and emits the nodes popped
 * at a root as an induced subgraph. getConnectedComponents searches from every unvisited node,
 * while getConnectedComponent searches only from the given node. Because this state lives in
 * fields, one instance must not run two searches at once.
 */
package be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity;

import be.ac.teltetia.info.bioedge.graphutilities.graphdatalinker.InducedGraph;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * A class that implements Strong Connectivity search using Depth First Search
 */
public class ConnectivityStrong extends Connectivity {

    protected Graph G;
    protected List<Graph> connectedComponents;
    /**
     * Preorder number of each node; 0 marks a node not yet visited, so real numbers must start
     * above 0.
     */
    protected Hashtable<Node, Integer> num;
    /**
     * Low-link: the smallest preorder number reachable from the node's subtree through nodes still
     * on the stack.
     */
    protected Hashtable<Node, Integer> pred;
    /**
     * Visited nodes whose component has not yet been emitted.
     */
    protected Stack<Node> stack;
    protected int i;

    @Override
    public List<Graph> getConnectedComponents(Graph G) {
        this.G = G;
        this.connectedComponents = new LinkedList<Graph>();
        stronglyConnectedComponentSearch();

        int cpt = 0;
        for (Graph g : this.connectedComponents) {
            cpt += g.getNumNodes();
        }

        return this.connectedComponents;
    }

    @Override
    public Graph getConnectedComponent(Graph G, Node n) {
        assert (G != null);
        assert (n != null);
        this.G = G;
        this.connectedComponents = new LinkedList<Graph>();
        num = new Hashtable<Node, Integer>();
        pred = new Hashtable<Node, Integer>();
        stack = new Stack<Node>();
        for (Node n_ : this.G.getNodes()) {
            num.put(n_, 0);
        }
        i = 1; // preorder counter

        strongDFS(n);

        Graph compG = null;

        // n is the root of this search, so its component is emitted last, after any components
        // reachable from it; the loop matches it by identifier.
        for (Graph g : connectedComponents) {
            if (g.hasNode(n.getIdentifier())) {
                compG = g;
                break;
            }
        }

        return compG;
    }

    protected void stronglyConnectedComponentSearch() {
        this.num = new Hashtable<Node, Integer>();
        this.pred = new Hashtable<Node, Integer>();
        this.stack = new Stack<Node>();
        for (Node n : this.G.getNodes()) {
            this.num.put(n, 0);
        }
        // Any non-negative start works, because strongDFS increments before numbering; only zero
        // as the unvisited mark and relative order matter.
        this.i = 0; //preorder counter
        for (Node n : G.getNodes()) {
            if (this.num.get(n).equals(0)) {
                strongDFS(n);
            }
        }
    }

    protected void strongDFS(Node v) {
        //pre-visit of v
        i += 1;
        this.pred.put(v, new Integer(i));
        this.num.put(v, new Integer(i));
        this.stack.push(v);
        for (Node u : this.G.getSuccessors(v)) {
            if (num.get(u).equals(0)) {
                //(v,u) is a tree edge
                strongDFS(u);
                // After a tree edge, v inherits any lower number its child could reach.
                this.pred.put(v, new Integer(Math.min(pred.get(v), pred.get(u))));
            } else if (this.num.get(u) < this.num.get(v) && this.stack.contains(u)) {
                //(v,u) leads to an already visited node still on the stack
                this.pred.put(v, new Integer(Math.min(pred.get(v), num.get(u))));
            }
        }
        //post visit of v
        if (this.pred.get(v).equals(this.num.get(v))) {
            //v is the root of a strongly connected component
            Set<Node> compNodes = new HashSet<Node>();
            // Pop down to v inclusive: all nodes stacked above the root share its component, e.g.
            // n1 to n4 in the 14-node test graph.
            Node w;
            do {
                w = this.stack.pop();
                compNodes.add(w);
            } while (w != v);
            this.connectedComponents.add(InducedGraph.getInducedSubgraph(G, compNodes));
        }
    }
}
