/*
 * Partitions a network by getting a map from node identifier to cluster number, from R or from the
 * external mcl program. It writes each number onto the input network, then copies the input and
 * deletes from the copy each arc whose ends fall in different clusters. Call the setters before
 * partitionGraph. getPartitionedGraph returns null until partitionGraph has run, and the input
 * network is changed in place by new annotations in its first Data.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rosuda.REngine.Rserve.RConnection;

/**
 * Partitions a network into clusters, with igraph's leading eigenvector method (in R) or with the
 * mcl program. Each node of the input network gets its cluster number in CLUSTER_ATTRIB and, with
 * parsed intra edges, each arc gets INTRA_CLUSTER_ATTRIB (true when both nodes share a cluster).
 * The partitioned network keeps only the intra-cluster arcs.
 */
public class GraphPartitioner {

	public static String LEADING_EV = "leading_eigenvector";
	public static String MCL = "mcl";
	public static String CLUSTER_ATTRIB = "cluster";
	public static String INTRA_CLUSTER_ATTRIB = "intraCluster";

	private GraphDataLinker _inputGraph;
	private GraphDataLinker _partitionedGraph;
	/**
	 * This is the default method. partitionGraph throws unless the value equals LEADING_EV or MCL.
	 */
	private String _clusterMethod = MCL;
	private boolean _doLocal = true;
	private boolean _fast = false;
	private boolean _parseIntraEdges = false;
	/**
	 * Passed unchanged to mcl as its -I option.
	 */
	private double _inflation = 2.0;
	private boolean _weightedMCL = false;
	/**
	 * Number of distinct cluster numbers from the last run. Only toString reads it.
	 */
	private int _clusterNumber = 0;

	public GraphPartitioner(GraphDataLinker inputGraph){
		this._inputGraph = inputGraph;
	}

	/**
	 * @throws IllegalStateException when the clustering program fails or the method is unknown
	 */
	public void partitionGraph(){
		// Rejected before any clustering starts, so nothing is annotated when local clustering is
		// off.
		if (!_doLocal) throw new IllegalStateException("Only local clustering is supported.");
		Map<String, Integer> nodeVsCluster;
		try {
			if (_clusterMethod.equals(LEADING_EV)) nodeVsCluster = leadingEigenvector();
			else if (_clusterMethod.equals(MCL)) nodeVsCluster = mcl();
			else throw new IllegalStateException("Unknown cluster method " + _clusterMethod + "!");
		} catch (IOException | InterruptedException | org.rosuda.REngine.REngineException | org.rosuda.REngine.REXPMismatchException e){
			// Checked failures of R or of the mcl process are wrapped, so callers catch a single
			// unchecked type.
			throw new IllegalStateException("Clustering failed: " + e, e);
		}
		Graph graph = _inputGraph.getGraph();
		// Gives the cluster annotations a Data to go into when the input network has none yet.
		if (_inputGraph.getDatas().isEmpty()) _inputGraph.addData(Data.newData("clusters"));
		for (String node : nodeVsCluster.keySet()) _inputGraph.getDatas().get(0).replace(node, CLUSTER_ATTRIB, nodeVsCluster.get(node));
		// The copy is taken before any arc is removed, so the input keeps every arc and only the
		// copy loses the inter-cluster ones.
		_partitionedGraph = BranoTix.copyGraphDataLinker(_inputGraph);
		// Walks a snapshot of the input's arcs and finds the matching arc in the copy by
		// identifier.
		for (Arc arc : new ArrayList<Arc>(graph.getArcs())){
			// Compares the cluster numbers of the two ends. For example, tail in cluster 2 and
			// head in cluster 2 give intra true, and the arc stays in the copy.
			boolean intra = nodeVsCluster.get(graph.getTail(arc).getIdentifier()).equals(nodeVsCluster.get(graph.getHead(arc).getIdentifier()));
			if (_parseIntraEdges) _inputGraph.getDatas().get(0).replace(arc.getIdentifier(), INTRA_CLUSTER_ATTRIB, intra);
			if (!intra) _partitionedGraph.getGraph().removeArc(_partitionedGraph.getGraph().getArc(arc.getIdentifier()));
		}
		// For example, memberships {a=1, b=1, c=2} give 2 clusters.
		_clusterNumber = new java.util.HashSet<Integer>(nodeVsCluster.values()).size();
	}

	private Map<String, Integer> leadingEigenvector() throws org.rosuda.REngine.REngineException, org.rosuda.REngine.REXPMismatchException{
		RConnection rConnection = RConnectionProvider.getInstance();
		GraphPropertiesViaIgraphProvider.transferNetworkToIgraph(_inputGraph, false, rConnection, System.getProperty("java.io.tmpdir"));
		// Clusters the simplified graph, so loops and multiple edges are ignored. Fast mode passes
		// maxiter=1000 through the options list.
		rConnection.voidEval("cl <- cluster_leading_eigen(simplify(g)" + (_fast ? ", options=list(maxiter=1000)" : "") + ")");
		// Names and memberships are read in the same vertex order, so index i pairs a name with
		// its cluster.
		String[] names = rConnection.eval("V(g)$name").asStrings();
		int[] memberships = rConnection.eval("as.integer(membership(cl))").asIntegers();
		Map<String, Integer> nodeVsCluster = new HashMap<String, Integer>();
		for (int i = 0; i < names.length; i++) nodeVsCluster.put(names[i], memberships[i]);
		return nodeVsCluster;
	}

	private Map<String, Integer> mcl() throws IOException, InterruptedException{
		File input = File.createTempFile("mcl_in", ".abc"), output = File.createTempFile("mcl_out", ".txt");
		try {
		Graph graph = _inputGraph.getGraph();
		// Writes one tab-separated tail, head, weight line per arc. The weight is the absolute
		// value of the "weight" annotation only when weighted MCL is on and the annotation exists,
		// and 1.0 otherwise.
		try (PrintWriter writer = new PrintWriter(input)){
			for (Arc arc : graph.getArcs()){
				Object weight = _inputGraph.getDataAnnotation(arc.getIdentifier(), "weight");
				writer.println(graph.getTail(arc).getIdentifier() + "\t" + graph.getHead(arc).getIdentifier() + "\t"
						+ (_weightedMCL && weight != null ? Math.abs(Double.parseDouble(weight.toString())) : 1.0));
			}
		}
		Process process = new ProcessBuilder("mcl", input.getAbsolutePath(), "--abc", "-I", String.valueOf(_inflation), "-o", output.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// A non-zero exit code becomes an IOException, which partitionGraph wraps.
		if (process.waitFor() != 0) throw new IOException("mcl failed on " + input);
		Map<String, Integer> nodeVsCluster = new HashMap<String, Integer>();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(output))){
			String line;
			while ((line = reader.readLine()) != null) lines.add(line);
		}
		// Each output line lists the tab-separated members of one cluster. Clusters are numbered
		// from 1 in line order.
		for (int cluster = 0; cluster < lines.size(); cluster++){
			for (String node : lines.get(cluster).split("\t")) nodeVsCluster.put(node, cluster + 1);
		}
		// Nodes missing from the output, such as nodes with no arcs that were never written to the
		// input file, each get a new cluster of their own. With 3 output lines, the first such
		// node gets 4 and the next gets 5.
		int next = lines.size() + 1;
		for (be.ac.valtevel.scmbb.snow.graph.core.Node node : graph.getNodes()){
			if (!nodeVsCluster.containsKey(node.getIdentifier())) nodeVsCluster.put(node.getIdentifier(), next++);
		}
		return nodeVsCluster;
		} finally {
			// Both temporary files are deleted whether mcl succeeds or fails.
			input.delete();
			output.delete();
		}
	}

	public String toString(){
		return "GraphPartitioner: method " + _clusterMethod + ", " + _clusterNumber + " clusters";
	}

	public GraphDataLinker getInputGraph() {
		return _inputGraph;
	}

	public GraphDataLinker getPartitionedGraph() {
		return _partitionedGraph;
	}

	public void setClusterMethod(String clusterMethod) {
		this._clusterMethod = clusterMethod;
	}

	public void setDoLocal(boolean doLocal) {
		this._doLocal = doLocal;
	}

	/**
	 * @param fast true to bound the eigenvector iterations of the leading eigenvector method
	 */
	public void setFast(boolean fast) {
		this._fast = fast;
	}

	public void setParseIntraEdges(boolean parseIntraEdges) {
		this._parseIntraEdges = parseIntraEdges;
	}

	public void setInflation(double inflation) {
		this._inflation = inflation;
	}

	public void setWeightedMCL(boolean weightedMCL) {
		this._weightedMCL = weightedMCL;
	}
}
