/*
 * Saves a GraphDataLinker with awkward identifiers and several kinds of typed values across two
 * Data layers, and checks that loading restores all of them. It then checks Graph neighbourhood
 * queries and node removal, and that Data drops an element once its last annotation is removed.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphDataLinkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gdlFileRoundTripKeepsGraphAndTypedValues() throws Exception {
		Graph g = Graph.newGraph("net");
		Node a = g.addNode("a");
		// A tab inside an identifier and, below, a self-loop check that the file format keeps such
		// cases.
		Node b = g.addNode("b\tx");
		g.addArc("a->b\tx", a, b);
		g.addArc("a->a", a, a);
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(g);
		Data d1 = Data.newData("first");
		d1.put("a", "weight", 2.5);
		d1.put("a", "count", 3);
		d1.put("a", "ok", true);
		d1.put("a->b\tx", "methods", new Vector<>(Arrays.asList("x", "y:z")));
		d1.put("a", "groups", new LinkedHashSet<>(Arrays.asList("g1", "g2")));
		// A newline and a backslash inside a value must survive the round trip.
		d1.put("net", "Label", "line1\nline2 \\ end");
		gdl.addData(d1);
		gdl.addData(Data.newData("second"));
		gdl.getDatas().get(1).put("a", "weight", 9.0);
		String file = new File(tmp.getRoot(), "net.gdl").getPath();
		gdl.save(file);

		GraphDataLinker loaded = GraphDataLinker.newGraphDataLinker(file);
		Graph l = loaded.getGraph();
		assertEquals("net", l.getIdentifier());
		assertEquals(2, l.getNumNodes());
		assertEquals("b\tx", l.getHead(l.getArc("a->b\tx")).getIdentifier());
		assertEquals(2, loaded.getDatas().size());
		// With both layers holding a weight for a, getDataAnnotation returns the first layer's
		// 2.5; the second layer's 9.0 is reached through getDataById.
		assertEquals(2.5, (Double) loaded.getDataAnnotation("a", "weight"), 0);
		assertEquals(3, (int) loaded.getDataAnnotation("a", "count"));
		assertEquals(Boolean.TRUE, loaded.getDataAnnotation("a", "ok"));
		assertEquals(new Vector<>(Arrays.asList("x", "y:z")), loaded.getDataAnnotation("a->b\tx", "methods"));
		assertEquals(new LinkedHashSet<>(Arrays.asList("g1", "g2")), loaded.getDataAnnotation("a", "groups"));
		assertEquals("line1\nline2 \\ end", loaded.getDataAnnotation("net", "Label"));
		assertEquals(9.0, (Double) loaded.getDataById("second").getAnnotation("a", "weight"), 0);
		assertNull(loaded.getDataAnnotation("a", "missing"));
		assertFalse(loaded.hasDataAnnotation("b\tx", "weight"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void loadingAMissingFileFails() {
		GraphDataLinker.newGraphDataLinker(new File(tmp.getRoot(), "none.gdl").getPath());
	}

	@Test
	public void graphNeighbourhoodAndRemoval() {
		Graph g = Graph.newGraph("g");
		Node a = g.addNode("a");
		Node b = g.addNode("b");
		Node c = g.addNode("c");
		Arc ab = g.addArc("a->b", a, b);
		g.addArc("b->a", b, a);
		g.addArc("c->a", c, a);
		// The arcs a->b, b->a and c->a all touch a, but the neighbour set lists b only once.
		assertEquals(3, g.getIncidentArcs(a).size());
		assertEquals(new LinkedHashSet<>(Arrays.asList(b, c)), g.getNeighbors(a));
		assertEquals(b, g.opposite(ab, a));
		// Adjacency ignores direction, while getArcs(a, b) counts only the arc from a to b.
		assertTrue(g.areAdjacent(a, c) && g.areAdjacent(c, a) && !g.areAdjacent(b, c));
		assertEquals(1, g.getArcs(a, b).size());
		g.removeNode(a);
		// Removing a node also removes every arc that touched it.
		assertEquals(0, g.getNumArcs());
		assertFalse(g.hasArc("a->b"));
		assertEquals(0, g.getOutDegree(c));
		g.addArc("b->c", b, c);
		assertEquals(1, g.getInDegree(c));
	}

	@Test
	public void dataRemoveDropsEmptyElements() {
		Data d = Data.newData("d");
		d.put("e", "x", 1);
		d.replace("e", "x", 2);
		d.force("e", "y", 3);
		// replace has set x to 2 over the earlier 1.
		assertEquals(2, d.getAnnotation("e", "x"));
		d.remove("e", "x");
		assertTrue(d.hasElement("e"));
		d.remove("e", "y");
		// The element disappears with its last annotation, and asking for its annotations then
		// gives an empty result rather than null.
		assertFalse(d.hasElement("e"));
		assertTrue(d.getAnnotations("e").isEmpty());
	}
}
