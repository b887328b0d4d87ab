/*
 * JUnit tests that build two small directed graphs and check the count, node counts and arc counts
 * of the strong and weak components returned after sorting.
 */
package be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity;

import be.ac.teltetia.info.bioedge.graphutilities.comparators.GraphComparatorNumArcs;
import be.ac.teltetia.info.bioedge.graphutilities.comparators.GraphComparatorNumNodes;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;

import junit.framework.TestCase;

/**
 * A class to test connectivity
 */
public class ConnectivityTest extends TestCase {

    private Graph getTestGraph() {
        int numberOfNodes = 14;
        Graph g = Graph.newGraph("graph test");
        Node[] nodes = new Node[numberOfNodes];
        for (int i = 0; i < numberOfNodes; i++) {
            nodes[i] = g.addNode("n" + (i + 1));

        }
        // Node names are 1-based (n1 to n14) but arc identifiers use 0-based indices. Strong
        // components here are {n1..n4} with 4 arcs, {n7,n8,n9} with 3, and {n10..n13} with 5
        // (10→11, 11→10, 10→13, 13→12, 12→10), plus the singletons n5, n6 and the arc-free n14.
        int[] tails = new int[]{1, 2, 3, 4, 5, 7, 8, 9, 8, 10, 11, 10, 13, 12};
        int[] heads = new int[]{2, 3, 4, 1, 6, 8, 9, 7, 10, 11, 10, 13, 12, 10};
        for (int i = 0; i < tails.length; i++) {
            g.addArc((tails[i] - 1) + "->" + (heads[i] - 1), nodes[tails[i] - 1], nodes[heads[i] - 1]);
        }
        return g;
    }

    private Graph getTestGraph_() {
        int numberOfNodes = 60;
        Graph g = Graph.newGraph("graph test");
        Node[] nodes = new Node[numberOfNodes];
        for (int i = 0; i < numberOfNodes; i++) {
            nodes[i] = g.addNode("n" + (i + 1));

        }
        // The only cycles form {n1,n2,n3}, {n27,n29,n30,n32} and {n52,n54,n58}; every other node
        // stands alone, so 60 − 10 + 3 = 53 strong components.
        int[] tails = new int[]{1, 2, 2, 3, 4, 2, 10, 15, 18, 25, 26, 27, 29, 27, 30, 32, 38, 50, 51, 51, 52, 53, 54, 58};
        int[] heads = new int[]{2, 1, 3, 2, 3, 5, 11, 11, 20, 26, 27, 29, 27, 30, 32, 27, 39, 51, 52, 53, 54, 54, 58, 52};
        for (int i = 0; i < tails.length; i++) {
            g.addArc((tails[i] - 1) + "->" + (heads[i] - 1), nodes[tails[i] - 1], nodes[heads[i] - 1]);
        }
        return g;
    }

    public void testStrong_() {
        Graph g = getTestGraph_();
        Connectivity connectivity = new ConnectivityStrong();
        Collection<Graph> comps = connectivity.getConnectedComponents(g, new GraphComparatorNumNodes());
        assertEquals(comps.size(), 53);
    }

    public void testStrong() {
        Graph g = getTestGraph();
        Connectivity connectivity = new ConnectivityStrong();
        Collection<Graph> comps = connectivity.getConnectedComponents(g, new GraphComparatorNumNodes());
        // These sizes expect the comparator to order by ascending node count; the two size-4
        // components tie, but only sizes are checked.
        int[] expectedResults = new int[]{1, 1, 1, 3, 4, 4};
        int i = 0;
        for (Graph G : comps) {
            assertEquals(G.getNumNodes(), expectedResults[i]);
            i++;
        }
        comps = connectivity.getConnectedComponents(g, new GraphComparatorNumArcs());
        // Under arc ordering the tie disappears: {n1..n4} has 4 arcs and {n10..n13} has 5.
        expectedResults = new int[]{0, 0, 0, 3, 4, 5};
        i = 0;
        for (Graph G : comps) {
            assertEquals(G.getNumArcs(), expectedResults[i]);
            i++;
        }
    }

    public void testWeak() {
        Graph g = getTestGraph();
        Connectivity connectivity = new ConnectivityWeak();
        Collection<Graph> comps = connectivity.getConnectedComponents(g, new GraphComparatorNumNodes());
        // Weak components ignore direction: {n14}, {n5,n6}, {n1..n4} and {n7..n13}, whose arcs sum
        // to 3 + 1 + 5 = 9.
        int[] expectedResults = new int[]{1, 2, 4, 7};
        int i = 0;
        for (Graph G : comps) {
            assertEquals(G.getNumNodes(), expectedResults[i]);
            i++;
        }
        comps = connectivity.getConnectedComponents(g, new GraphComparatorNumArcs());
        expectedResults = new int[]{0, 1, 4, 9};
        i = 0;
        for (Graph G : comps) {
            assertEquals(G.getNumArcs(), expectedResults[i]);
            i++;
        }
    }
}
