/*
 * Runs graph algorithms on small hand-built graphs: degree-preserving randomization, k-walk arc
 * weighting, strong and weak connected components, depth- and breadth-first traversal, and
 * whole-graph properties. Every graph comes from graph, which turns "tail->head" strings into arcs
 * whose identifiers are those strings, so assertions can name arcs directly. weighted adds unit
 * weights for the walk algorithms, and ids reduces node and arc sets to strings for comparison.
 * The tests share no state.
 */
package be.ac.teltetia.info.bioedge.graphutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityStrong;
import be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityWeak;
import be.ac.teltetia.info.bioedge.graphutilities.algorithms.randomize.StaticDirectedRandomGraph;
import be.ac.teltetia.info.bioedge.graphutilities.algorithms.randomize.StaticUndirectedRandomGraph;
import be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal.DirectedBFS;
import be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal.UndirectedBFS;
import be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal.UndirectedDFS;
import be.ac.teltetia.info.bioedge.graphutilities.comparators.GraphComparatorNumNodes;
import be.ac.teltetia.info.bioedge.graphutilities.kwalks.KWalks;
import be.ac.teltetia.info.bioedge.graphutilities.kwalks.LimitedKWalks;
import be.ac.teltetia.info.bioedge.graphutilities.properties.GraphProperties;
import be.ac.teltetia.info.bioedge.graphutilities.weights.UnitWeight;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * The 006 jobs (randomizers, k-walks, connectivity, traversal, properties) on small graphs.
 */
public class GraphUtilitiesJobsTest {

	/** Builds a graph from "tail->head" arc identifiers. */
	private static Graph graph(String... arcs) {
		Graph g = Graph.newGraph("g");
		for (String arc : arcs) {
			// A string without "->" splits into a single element, and ends[1] then throws
			// ArrayIndexOutOfBoundsException.
			String[] ends = arc.split("->");
			// addNode is called for every end, including ends already named by an earlier arc; the
			// whole string becomes the arc identifier that later hasArc and getAnnotation calls
			// look up.
			g.addArc(arc, g.addNode(ends[0]), g.addNode(ends[1]));
		}
		return g;
	}

	private static GraphDataLinker weighted(Graph g) {
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(g);
		gdl.addData(UnitWeight.getWeightData(g));
		return gdl;
	}

	@Test
	public void randomizersKeepDegrees() {
		// The arcs form two paths, a-b-c-d-e-f and g-h, so end nodes have degree 1 and inner nodes
		// degree 2; a randomizer that keeps degrees must reproduce exactly these counts.
		Graph g = graph("a->b", "c->d", "e->f", "g->h", "b->c", "d->e");
		Graph directed = StaticDirectedRandomGraph.randomizeGraph(g, 20, 0);
		Graph undirected = StaticUndirectedRandomGraph.randomizeGraph(g, 20, 0);
		for (Graph r : Arrays.asList(directed, undirected)) {
			assertEquals(g.getNumArcs(), r.getNumArcs());
			for (Node n : g.getNodes()) {
				Node m = r.getNode(n.getIdentifier());
				assertEquals(g.getDegree(n), r.getDegree(m));
				// Only the directed result is held to per-node out-degree; the undirected one is
				// checked on arc count and total degree alone.
				if (r == directed) {
					assertEquals(g.getOutDegree(n), r.getOutDegree(m));
				}
			}
		}
		// The input must come back with its six arcs and its a->b arc, so the randomizers may not
		// rewire g itself.
		assertEquals(6, g.getNumArcs());
		assertTrue(g.hasArc("a->b"));
	}

	@Test
	public void kWalksWeighArcsInTheirDirection() {
		// a -> b -> c -> a: every arc lies on a walk between the interest nodes a and c, the
		// reverse directions carry no arc.
		GraphDataLinker gdl = weighted(graph("a->b", "b->c", "c->a"));
		Graph g = gdl.getGraph();
		Set<Node> interest = new HashSet<>(Arrays.asList(g.getNode("a"), g.getNode("c")));
		Data kw = new KWalks(gdl, interest, false).walk();
		Data limited = new LimitedKWalks(gdl, interest, 2, false, false).walk();
		for (Arc a : g.getArcs()) {
			assertTrue(a + " " + kw, (Double) kw.getAnnotation(a.getIdentifier(), "weight") > 0);
		}
		// Walks of exactly two steps from a or c: only a -> b -> c.
		assertEquals(1.0, (Double) limited.getAnnotation("a->b", "weight"), 1e-9);
		assertEquals(1.0, (Double) limited.getAnnotation("b->c", "weight"), 1e-9);
		// The only two-step walk starting at c is c->a->b, which ends at b outside the interest
		// set, so c->a gets no weight.
		assertEquals(0.0, (Double) limited.getAnnotation("c->a", "weight"), 1e-9);
	}

	@Test
	public void connectivityTraversalAndProperties() {
		Graph g = graph("a->b", "b->a", "b->c", "d->e");
		// The components are a with b (joined by arcs both ways), c, d and e;
		// GraphComparatorNumNodes orders them by size, giving 1, 1, 1, 2.
		List<Graph> strong = new ConnectivityStrong().getConnectedComponents(g, new GraphComparatorNumNodes());
		assertEquals(Arrays.asList(1, 1, 1, 2), Arrays.asList(strong.get(0).getNumNodes(), strong.get(1).getNumNodes(),
				strong.get(2).getNumNodes(), strong.get(3).getNumNodes()));
		// Arc direction is ignored here, so starting from c reaches b and a through b->c and a->b,
		// while d->e stays apart.
		Graph comp = new ConnectivityWeak().getConnectedComponent(g, g.getNode("c"));
		assertEquals(new HashSet<>(Arrays.asList("a->b", "b->a", "b->c")), ids(comp.getArcs()));
		UndirectedDFS<Object, Object> dfs = new UndirectedDFS<>();
		// The walk from e can reach d only by following d->e against its direction.
		dfs.execute(g, g.getNode("e"), null);
		assertEquals(new HashSet<>(Arrays.asList("d", "e")), ids(dfs.getVisitedNodes()));
		GraphProperties p = GraphProperties.getProperties(GraphDataLinker.newGraphDataLinker(g));
		assertEquals(2, p.getNumberOfWeakConnectedComponents());
		assertEquals(4, p.getNumberOfStrongConnectedComponents());
		// b has degree 3: incoming a->b and outgoing b->a and b->c.
		assertEquals(3, p.getMaxDegree());
		// c and e have no outgoing arcs.
		assertEquals(0, p.getMinOutDegree());
	}

	@Test
	public void breadthFirstTraversalsVisitLevelByLevel() {
		// b and c lie one step from a and d two steps, so level order puts d last; every arc
		// points away from a, which lets the directed and undirected walks see the same order.
		Graph g = graph("a->b", "b->d", "a->c");
		final List<String> undirected = new ArrayList<>();
		final List<String> directed = new ArrayList<>();
		// The anonymous subclasses override startVisit to record the order in which nodes are
		// first visited.
		new UndirectedBFS<Object, Object>() {
			@Override
			protected void startVisit(Node n) {
				undirected.add(n.getIdentifier());
			}
		}.execute(g, g.getNode("a"), null);
		new DirectedBFS<Object, Object>() {
			@Override
			protected void startVisit(Node n) {
				directed.add(n.getIdentifier());
			}
		}.execute(g, g.getNode("a"), null);
		assertEquals(Arrays.asList("a", "b", "c", "d"), undirected);
		assertEquals(undirected, directed);
	}

	@Test
	public void minDegreeOfACompleteDirectedGraph() {
		// every node has two incoming and two outgoing arcs, more than the three nodes
		Graph g = graph("a->b", "b->a", "a->c", "c->a", "b->c", "c->b");
		// getMinDegree counts both directions here: 2 incoming plus 2 outgoing gives 4 for each
		// node.
		assertEquals(4, GraphProperties.getProperties(GraphDataLinker.newGraphDataLinker(g)).getMinDegree());
	}

	private static Set<String> ids(Set<?> elements) {
		// The assertions compare these strings with identifiers, so they depend on toString of
		// nodes and arcs yielding the identifier.
		Set<String> ids = new HashSet<>();
		for (Object e : elements) {
			ids.add(e.toString());
		}
		return ids;
	}
}
