/*
 * Tests the out, in and undirected context extractors on one ten-node directed graph, with
 * expected sets that correspond to every arc weighing one. Each kind is checked for three cases:
 * an empty start set yields nothing, maxLength 0 keeps only the start node, and maxLength 2
 * reaches exactly the nodes within two arcs of n1.
 */
package be.ac.teltetia.info.bioedge.graphutilities.algorithms.context;

import be.ac.teltetia.info.bioedge.graphutilities.weights.UnitWeight;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

/**
 * A class for extracting context tests
 */
public class ContextExtractorTest extends TestCase {

    /**
     * JUnit 3 builds a new test instance per test method, so these initializers give each test a
     * fresh graph.
     */
    Graph g = Graph.newGraph("graph test");
    Node n0 = g.addNode("n0");
    Node n1 = g.addNode("n1");
    Node n2 = g.addNode("n2");
    Node n3 = g.addNode("n3");
    Node n4 = g.addNode("n4");
    Node n5 = g.addNode("n5");
    Node n6 = g.addNode("n6");
    Node n7 = g.addNode("n7");
    Node n8 = g.addNode("n8");
    Node n9 = g.addNode("n9");
    Arc a1_8 = g.addArc("1->8", n1, n8);
    Arc a9_8 = g.addArc("9-8", n9, n8);
    Arc a1_2 = g.addArc("1-2", n1, n2);
    Arc a2_1 = g.addArc("2-1", n2, n1);
    Arc a6_2 = g.addArc("6-2", n6, n2);
    Arc a7_6 = g.addArc("7-6", n7, n6);
    Arc a1_3 = g.addArc("1-3", n1, n3);
    Arc a2_0 = g.addArc("2-0", n2, n0);
    Arc a3_0 = g.addArc("3-0", n3, n0);
    Arc a1_4 = g.addArc("1-4", n1, n4);
    Arc a0_4 = g.addArc("0-4", n0, n4);
    Arc a4_5 = g.addArc("4-5", n4, n5);
    Arc a0_5 = g.addArc("0-5", n0, n5);
    Arc a5_0 = g.addArc("5-0", n5, n0);
    Data weights = UnitWeight.getWeightData(g);
    Set<Node> expectedResult = new HashSet<Node>();
    Set<Node> interestNodes = new HashSet<Node>();
    Set<Node> result;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Resets both sets before each test, since the tests add to them directly.
        expectedResult = new HashSet<Node>();
        interestNodes = new HashSet<Node>();
    }

    public void testOutContext1() {
        AbstractContextExtractor extractor = new OutContextExtractor();
        // Integer.MAX_VALUE exceeds every degree in this graph, so the degree filter never
        // excludes a node.
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 0, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testOutContext2() {
        AbstractContextExtractor extractor = new OutContextExtractor();
        expectedResult.add(n1);
        interestNodes.add(n1);
        // With maxLength 0, the first neighbour polled at distance 1 ends the loop, leaving only
        // n1.
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 0, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testOutContext3() {
        AbstractContextExtractor extractor = new OutContextExtractor();
        expectedResult.add(n1);
        expectedResult.add(n2);
        expectedResult.add(n3);
        expectedResult.add(n0);
        expectedResult.add(n4);
        expectedResult.add(n5);
        expectedResult.add(n8);
        interestNodes.add(n1);
        // Out-arcs from n1 reach n2, n3, n4 and n8 at distance 1; then n2→n0, n3→n0 and n4→n5 add
        // n0 and n5 at distance 2, while n6, n7 and n9 only point into this set.
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 2, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testInContext1() {
        AbstractContextExtractor extractor = new InContextExtractor();
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 0, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testInContext2() {
        AbstractContextExtractor extractor = new InContextExtractor();
        expectedResult.add(n1);
        interestNodes.add(n1);
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 0, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testInContext3() {
        AbstractContextExtractor extractor = new InContextExtractor();
        expectedResult.add(n1);
        expectedResult.add(n2);
        expectedResult.add(n6);
        interestNodes.add(n1);
        // Only n2 has an arc into n1; the arcs into n2 come from n1, already in the context, and
        // from n6, giving {n1, n2, n6}.
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 2, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testContext1() {
        AbstractContextExtractor extractor = new ContextExtractor();
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 0, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testContext2() {
        AbstractContextExtractor extractor = new ContextExtractor();
        expectedResult.add(n1);
        interestNodes.add(n1);
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 0, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }

    public void testContext3() {
        AbstractContextExtractor extractor = new ContextExtractor();
        expectedResult.add(n0);
        expectedResult.add(n1);
        expectedResult.add(n2);
        expectedResult.add(n3);
        expectedResult.add(n4);
        expectedResult.add(n5);
        expectedResult.add(n6);
        expectedResult.add(n8);
        expectedResult.add(n9);
        interestNodes.add(n1);
        // Following arcs in both directions adds n9 through n8, n6 through n2, and n0 and n5 at
        // distance 2; n7 lies three arcs away via n6 and is left out.
        Set<Node> result = extractor.getContext(g, weights, interestNodes, 2, Integer.MAX_VALUE);
        assertEquals(expectedResult, result);
    }
}
