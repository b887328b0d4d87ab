/*
 * Checks graph tools that run in R: a network is sent to igraph over an Rserve connection and path
 * measures are read back, and a graph of two triangles is split by the leading eigenvector method
 * and by MCL. The network helper builds an unannotated graph from a space-separated list of arcs,
 * adding each node when it first appears. Each test begins with TempFiles.assumeR, and the
 * partition test also runs the mcl program before partitioning.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.IOException;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.rosuda.REngine.Rserve.RConnection;

import testsupport.TempFiles;

/**
 * igraph properties and network partitions; skipped when Rserve (or the mcl program) is missing.
 */
public class GraphRToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* arcs written "a-b c-d"; no data attached */
	private static GraphDataLinker network(String arcs){
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(Graph.newGraph("net"));
		Graph graph = network.getGraph();
		for (String arc : arcs.split(" ")){
			String[] nodes = arc.split("-");
			// Shared endpoints such as b in "a-b b-c" would otherwise be added twice.
			for (String node : nodes) if (!graph.hasNode(node)) graph.addNode(node);
			graph.addArc(nodes[0] + "->" + nodes[1], graph.getNode(nodes[0]), graph.getNode(nodes[1]));
		}
		return network;
	}

	@Test
	public void igraphPropertiesOfAPathWithAnIsolatedNode() throws Exception {
		RConnection rConnection = TempFiles.assumeR();
		GraphDataLinker network = network("a-b b-c c-d");
		// A node whose name contains a space and that has no arcs; the divisor 5 in the
		// betweenness check shows it counts as one vertex.
		network.getGraph().addNode("e f");
		GraphPropertiesViaIgraphProvider.transferNetworkToIgraph(network, false, rConnection, tmp.getRoot().getPath());
		// The six pairs on the path a-b-c-d have distances 1, 2, 3, 1, 2 and 1, which sum to 10;
		// pairs with the isolated node are not counted.
		assertEquals(10.0 / 6, GraphPropertiesViaIgraphProvider.getAveragePathLength(rConnection), 1e-12);
		// b lies on a-c and a-d, and c on a-d and b-d, giving 4, divided over the 5 vertices.
		assertEquals(4.0 / 5, GraphPropertiesViaIgraphProvider.getBetweenness(rConnection), 1e-12);
		assertEquals(3.0, GraphPropertiesViaIgraphProvider.getDiameter(rConnection), 0);
	}

	@Test
	public void leadingEigenvectorAndMclSplitTwoTriangles() throws Exception {
		TempFiles.assumeR();
		boolean mcl;
		try {
			// A missing program throws IOException and a nonzero exit counts as absent; in both
			// cases the test is skipped, not failed.
			mcl = new ProcessBuilder("mcl", "--version").start().waitFor() == 0;
		} catch (IOException e){
			mcl = false;
		}
		Assume.assumeTrue("mcl is not installed", mcl);
		for (String method : new String[]{GraphPartitioner.LEADING_EV, GraphPartitioner.MCL}){
			GraphDataLinker network = network("a-b b-c a-c d-e e-f d-f c-d");
			GraphPartitioner partitioner = new GraphPartitioner(network);
			partitioner.setDoLocal(true);
			partitioner.setParseIntraEdges(true);
			partitioner.setFast(true);
			partitioner.setClusterMethod(method);
			partitioner.partitionGraph();
			GraphDataLinker clustered = partitioner.getInputGraph();
			assertEquals(method, clustered.getDataAnnotation("a", GraphPartitioner.CLUSTER_ATTRIB), clustered.getDataAnnotation("c", GraphPartitioner.CLUSTER_ATTRIB));
			assertNotEquals(method, clustered.getDataAnnotation("c", GraphPartitioner.CLUSTER_ATTRIB), clustered.getDataAnnotation("d", GraphPartitioner.CLUSTER_ATTRIB));
			assertEquals(false, clustered.getDataAnnotation("c->d", GraphPartitioner.INTRA_CLUSTER_ATTRIB));
			// Of the 7 arcs only the bridge c-d joins the two clusters, so 6 remain in the
			// partitioned graph.
			assertEquals(6, partitioner.getPartitionedGraph().getGraph().getNumArcs());
		}
	}
}
