/*
 * Exercises BranoTix operations on GraphDataLinker networks: union with and without merging of
 * annotations, deep copy, removal of isolated nodes, and copying a Data layer under renamed
 * elements. It also covers the DiverseTools and ObjectQuickSort helpers. The network tests build
 * their inputs with network(), so two networks with different ids share the arc a->b and its end
 * nodes, but each brings its own isolated node.
 */
package be.ac.valtevel.bigre.pathwayinference.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.junit.Test;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

public class BranoTixAndToolsTest {

	/**
	 * Each call yields the arc tail->head, an isolated node named "lonely" plus id, and one Data
	 * layer that annotates the arc with the given type and the tail with a one-element windows set
	 * holding id.
	 */
	private static GraphDataLinker network(String id, String tail, String head, String type) {
		Graph g = Graph.newGraph(id);
		g.addArc(tail + "->" + head, g.addNode(tail), g.addNode(head));
		g.addNode("lonely" + id);
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(g);
		gdl.addData(Data.newData(id + " data"));
		gdl.getDatas().get(0).put(tail + "->" + head, "interactionType", type);
		gdl.getDatas().get(0).put(tail, "windows", new LinkedHashSet<>(Arrays.asList(id)));
		return gdl;
	}

	@Test
	public void unionsMergeByIdentifier() {
		GraphDataLinker n1 = network("w1", "a", "b", "copresence");
		GraphDataLinker n2 = network("w2", "a", "b", "mutual exclusion");
		GraphDataLinker merged = BranoTix.unionGraphDataLinkerWithCollectionMerging(n1, n2);
		// The four nodes are a, b and the two lonely nodes; the shared arc is merged by
		// identifier, not duplicated.
		assertEquals(4, merged.getGraph().getNumNodes());
		assertEquals(1, merged.getGraph().getNumArcs());
		// Conflicting values for the same element and key end up as one set holding both, and the
		// two windows sets are joined.
		assertEquals(new LinkedHashSet<>(Arrays.asList("copresence", "mutual exclusion")),
				merged.getDataAnnotation("a->b", "interactionType"));
		assertEquals(new LinkedHashSet<>(Arrays.asList("w1", "w2")), merged.getDataAnnotation("a", "windows"));
		// The plain union keeps the first network's value instead.
		assertEquals("copresence", BranoTix.unionGraphDataLinker(n1, n2).getDataAnnotation("a->b", "interactionType"));
		GraphDataLinker same = BranoTix.unionGraphDataLinkerWithAliasingSimple(n1, network("w3", "a", "b", "copresence"));
		assertEquals("copresence", same.getDataAnnotation("a->b", "interactionType"));
		// Only the lonely nodes form single-node components, so a and b remain.
		BranoTix.removeSingleNodeComponents(merged);
		assertEquals(2, merged.getGraph().getNumNodes());
	}

	@Test
	public void copyIsIndependent() {
		GraphDataLinker original = network("w1", "a", "b", "copresence");
		GraphDataLinker copy = BranoTix.copyGraphDataLinker(original);
		// Removing a node, replacing an annotation and clearing a set value on the copy must leave
		// the original's graph, Data and set untouched.
		copy.getGraph().removeNode(copy.getGraph().getNode("a"));
		copy.getDatas().get(0).replace("a->b", "interactionType", "changed");
		((LinkedHashSet<?>) copy.getDataAnnotation("a", "windows")).clear();
		assertTrue(original.getGraph().hasArc("a->b"));
		assertEquals("copresence", original.getDataAnnotation("a->b", "interactionType"));
		assertEquals(1, ((LinkedHashSet<?>) original.getDataAnnotation("a", "windows")).size());
		// The suffix is appended to the element name, so a->b becomes a->b_x.
		Data suffixed = BranoTix.copyData(original.getDatas().get(0), "new", "_x");
		assertTrue(suffixed.hasElement("a->b_x") && !suffixed.hasElement("a->b"));
	}

	@Test
	public void stringAndNumberTools() {
		// A trailing separator yields a final empty item, and a | inside an item is kept as it is.
		assertEquals(Arrays.asList("a", "b|c", ""), DiverseTools.stringToList("a;b|c;", ";"));
		// The separator | is taken literally; as a regular expression it would split between every
		// character.
		assertEquals(Arrays.asList("x", "y"), DiverseTools.stringToList("x|y", "|"));
		assertTrue(DiverseTools.stringToSet("", ",").isEmpty());
		assertEquals("a, b", DiverseTools.listToString(Arrays.asList("a", "b"), ", "));
		// A bracketed, comma-separated string is parsed into its items, while NA becomes a
		// one-item vector.
		assertEquals(new Vector<>(Arrays.asList("a", "b")), DiverseTools.getVectorFromParsedArrayObject("[a, b]"));
		assertEquals(new Vector<>(Arrays.asList("NA")), DiverseTools.getVectorFromParsedArrayObject("NA"));
		// 247 / 3 is 82.333..., cut to three decimals.
		assertEquals(82.333, DiverseTools.round(247 / 3.0, 3), 0);
		// 2.5 rounds up to 3, not to the even 2.
		assertEquals(3.0, DiverseTools.round(2.5, 0), 0);
		// Two successive calls give different names.
		assertFalse(DiverseTools.getTempFileName().equals(DiverseTools.getTempFileName()));
		Object[][] table = { { "a", 20 }, { "b", 3.5 }, { "c", 50 } };
		// Sorting on column 1 compares an Integer with a Double: 3.5 < 20 < 50 gives b, a, c.
		Object[][] sorted = ObjectQuickSort.quicksort(table, 1);
		assertArrayEquals(new Object[] { "b", "a", "c" }, new Object[] { sorted[0][0], sorted[1][0], sorted[2][0] });
	}
}
