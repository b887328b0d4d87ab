package be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity;

import be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal.UndirectedDFS;
import be.ac.teltetia.info.bioedge.graphutilities.graphdatalinker.InducedGraph;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A class that implements Weak Connectivity search using undirected 
 * Depth First Search
 */
public class ConnectivityWeak extends Connectivity {

    /**
     * Search for all the weakly connected components in a graph G
     * @param G the graph for which we want 
     * the weakly connected components
     * @return the List of connected components
     */
    @Override
    public List<Graph> getConnectedComponents(Graph G) {
        List<Graph> comps = new LinkedList<Graph>();
        UndirectedDFS<Object, Object> dfs = new UndirectedDFS<Object, Object>();
        Collection<Node> unvisited = new HashSet<Node>();
        unvisited.addAll(G.getNodes());
        // Each pass starts at any unvisited node and removes everything reached, so the loop runs
        // once per component and stops; an empty graph gives an empty list.
        while (!unvisited.isEmpty()) {
            Node n = unvisited.iterator().next();
            dfs.execute(G, n, new Object());

            // The induced subgraph keeps every arc of G whose two ends were reached.
            Graph g = InducedGraph.getInducedSubgraph(G, dfs.getVisitedNodes());

            comps.add(g);
            unvisited.removeAll(dfs.getVisitedNodes());
        }

        return comps;
    }

    /**
     * Get the connected component that contains a Node n for a Graph G.
     * @param G the Graph G
     * @param n the Node n
     * @return the connected component containing the node n in the Graph G
     */
    @Override
    public Graph getConnectedComponent(Graph G, Node n) {
        assert (G != null);
        assert (n != null);
        UndirectedDFS<Object, Object> dfs = new UndirectedDFS<Object, Object>();
        // The traversal ignores arc direction, so the component holds every node linked to n by
        // arcs in either direction.
        dfs.execute(G, n, new Object());
        return InducedGraph.getInducedSubgraph(G, dfs.getVisitedNodes());
    }
}
