package be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity;

import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An abstract class for connectivity search
 */
public abstract class Connectivity {

    /**
     * Searches for the connected components in the Graph
     * @param G the graph
     * @return a List of Graphs
     */
    public abstract List<Graph> getConnectedComponents(Graph G);
    
    /**
     * Determines if a graph is connected or not.
     * A graph is connected if it has only one connected component.
     * @param G the graph 
     * @return true if the graph is connected, false otherwise.
     */
    public boolean isConnected(Graph G) {
        // An empty graph has zero components and so counts as not connected; only exactly one
        // component gives true.
        if (getConnectedComponents(G).size() == 1)
            return true;
        else
            return false;
    }

    /**
     * Searches for the connected components and sorts them.
     *
     * @param G the graph
     * @param comparator the Comparator<Graph> used to sort the components
     * @return a List of Connected Components
     *
     */
    public List<Graph> getConnectedComponents(Graph G, Comparator<Graph> comparator) {
        List<Graph> connectedComponents = this.getConnectedComponents(G);
        // The list from getConnectedComponents(G) is sorted in place, so subclasses must return a
        // modifiable list; the sorted list is that same instance.
        Collections.sort(connectedComponents, comparator);
        return connectedComponents;
    }
    
    /**
     * Get the Connected Component that contains a given Node in a given Graph
     * 
     * @param G the Graph
     * @param n the Node 
     * @return a Connected Component
     */
    public abstract Graph getConnectedComponent(Graph G, Node n);
}
