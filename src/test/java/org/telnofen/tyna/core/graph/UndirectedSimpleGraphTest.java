/*
 * Reads a small edge list through TDIO and wraps it in UndirectedSimpleGraph. The test checks its
 * edge count, a degree, the maximal cliques, the maximal independent sets and the missing edges of
 * near-cliques. A second test checks that UndirectedMultiGraph refuses a directed source.
 */
package org.telnofen.tyna.core.graph;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.telnofen.tyna.core.io.TDIO;

public class UndirectedSimpleGraphTest {

	@Test
	public void findsCliquesIndependentSetsAndMissingEdges() throws Exception {
		// K4 on A..D without A-D, plus a self-loop on E and the edge D-E
		Graph read = new TDIO().readGraph(new StringReader(
				"a\tb\na\tc\nb\tc\nb\td\nc\td\nd\te\ne\te\n"), false, false);
		UndirectedSimpleGraph graph = new UndirectedSimpleGraph(read);
		// The seven input lines give seven edges, the self-loop on E included.
		assertEquals(7, graph.getEdgeCount());
		// D touches B, C and E; the lower-case names of the input are matched here by upper-case
		// Nodes.
		assertEquals(3, graph.getDegree(new Node("D", null)));
		Set cliques = new HashSet(graph.getMaximalCliques());
		assertEquals(new HashSet(Arrays.asList(new Set[] { nodes("ABC"), nodes("BCD"), nodes("DE") })),
				cliques);
		assertEquals(new HashSet(Arrays.asList(new Set[] { nodes("AD"), nodes("AE"), nodes("BE"),
				nodes("CE") })), new HashSet(graph.getMaximalIndependentSets()));
		// The arguments 3 and 1 yield A-D, the one edge missing from A, B, C, D.
		assertEquals("[(A,D)]", graph.getDefectiveCliquesMissingEdges(3, 1).toString());
	}

	@Test(expected = GraphTypeException.class)
	public void refusesADirectedSource() throws Exception {
		new UndirectedMultiGraph(new TDIO().readGraph(new StringReader("a\tb\n"), true, true));
	}

	/**
	 * Builds one Node per character, so nodes("ABC") is the set {A, B, C}.
	 */
	private static Set nodes(String ids) {
		Set set = new HashSet();
		for (int i = 0; i < ids.length(); i++) {
			set.add(new Node(ids.substring(i, i + 1), null));
		}
		return set;
	}
}
