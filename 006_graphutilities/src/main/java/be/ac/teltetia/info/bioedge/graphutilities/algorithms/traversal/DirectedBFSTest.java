/*
 * Checks that a breadth-first directed traversal marks as visited exactly the nodes reachable from
 * the start by following arcs forward, and leaves every other node unvisited. Each test builds a
 * new DirectedBFS, runs execute, then compares both node sets with expected sets. JUnit 3 creates
 * a fresh instance for each test method, so the fixture fields are rebuilt every time.
 */
package be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class DirectedBFSTest extends TestCase {
	
	/**
	 * Fields initialise in declaration order, so the graph must exist before the nodes and arcs
	 * below are added to it.
	 */
	Graph g = Graph.newGraph("Graph Test");
	Node n1 = g.addNode("n1");
	Node n2 = g.addNode("n2");
	Node n3 = g.addNode("n3");
	Node n4 = g.addNode("n4");
	Node n5 = g.addNode("n5");
	Node n6 = g.addNode("n6");
	Node n7 = g.addNode("n7");

	/**
	 * n1 and n2 point to each other and reach n3 and n4; n7 is reachable only through 3->7. The
	 * pair n5->n6 forms a separate component.
	 */
	Arc a1_2 = g.addArc("1->2", n1, n2);
	Arc a1_3 = g.addArc("1->3", n1, n3);
	Arc a2_1 = g.addArc("2->1", n2, n1);
	Arc a2_3 = g.addArc("2->3", n2, n3);
	Arc a2_4 = g.addArc("2->4", n2, n4);
	Arc a5_6 = g.addArc("5->6", n5, n6);
	Arc a3_7 = g.addArc("3->7", n3, n7);

	public void testGetVisited1() {
		Set<Node> expectedResult;
		expectedResult =new HashSet<Node>();
		expectedResult.add(n1);
		expectedResult.add(n2);
		expectedResult.add(n3);
		expectedResult.add(n4);
		expectedResult.add(n7);
		DirectedBFS<Object, Object> dfs = new DirectedBFS<Object,Object>();
		// DirectedBFS.execute never reads the info argument, so any object works here.
		dfs.execute(g, n1, new Object());
		// From n1 the traversal reaches n2 and n3, then n4 through n2 and n7 through n3. The arc
		// 2->1 leads back to the already visited n1.
		assertEquals(expectedResult,dfs.getVisitedNodes());
		expectedResult =new HashSet<Node>();
		expectedResult.add(n5);
		expectedResult.add(n6);
		assertEquals(expectedResult,dfs.getUnvisitedNodes());
	}
	
	public void testGetVisited2() {
		Set<Node> expectedResult;
		expectedResult =new HashSet<Node>();
		DirectedBFS<Object, Object> dfs = new DirectedBFS<Object,Object>();
		// From n3 the only out-arc is 3->7, and n7 has none, so two nodes are visited.
		dfs.execute(g, n3, new Object());
		expectedResult =new HashSet<Node>();
		expectedResult.add(n3);
		expectedResult.add(n7);
		assertEquals(expectedResult,dfs.getVisitedNodes());
		expectedResult =new HashSet<Node>();
		expectedResult.add(n1);
		expectedResult.add(n2);
		expectedResult.add(n4);
		expectedResult.add(n5);
		expectedResult.add(n6);
		assertEquals(expectedResult,dfs.getUnvisitedNodes());
	}
	
	public void testGetVisited3() {
		Set<Node> expectedResult;
		expectedResult =new HashSet<Node>();
		expectedResult.add(n6);
		DirectedBFS<Object, Object> dfs = new DirectedBFS<Object,Object>();
		// Arcs are followed only forward, and 5->6 points into n6, so only the start node itself
		// is visited.
		dfs.execute(g, n6, new Object());
		System.out.println(dfs.getVisitedNodes());
		assertEquals(expectedResult,dfs.getVisitedNodes());
		expectedResult =new HashSet<Node>();
		expectedResult.add(n1);
		expectedResult.add(n2);
		expectedResult.add(n3);
		expectedResult.add(n4);
		expectedResult.add(n5);
		expectedResult.add(n7);
		assertEquals(expectedResult,dfs.getUnvisitedNodes());
	}
}
