/*
 * Computes network measures in R with igraph over an Rserve connection. transferNetworkToIgraph
 * must run first to define the R variable g, and each getter then evaluates one igraph expression
 * on that g and returns a number. The R session is the shared state, so a later transfer on the
 * same connection replaces g for all getters.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Computes network properties with the R package igraph. The network is first transferred into
 * the R variable "g".
 */
public class GraphPropertiesViaIgraphProvider {

	/**
	 * Writes the arcs (and isolated nodes) to files in the temporary folder and reads them into g.
	 */
	public static void transferNetworkToIgraph(GraphDataLinker network, boolean directed, RConnection rConnection, String tmpDir) throws RserveException{
		// The nanoTime suffixes give each call its own file names in the shared temporary folder.
		File edgeFile = new File(tmpDir, "igraph_edges_" + System.nanoTime() + ".txt");
		File nodeFile = new File(tmpDir, "igraph_nodes_" + System.nanoTime() + ".txt");
		Graph graph = network.getGraph();
		try (PrintWriter edges = new PrintWriter(edgeFile); PrintWriter nodes = new PrintWriter(nodeFile)){
			edges.println("from\tto");
			for (Arc arc : graph.getArcs()) edges.println(graph.getTail(arc).getIdentifier() + "\t" + graph.getHead(arc).getIdentifier());
			nodes.println("name");
			// The separate vertex table is what puts nodes without arcs into g. The edge table
			// alone would drop them.
			for (Node node : graph.getNodes()) nodes.println(node.getIdentifier());
		} catch (FileNotFoundException e){
			throw new IllegalArgumentException("Cannot write to " + tmpDir + ": " + e, e);
		}
		rConnection.voidEval("library(igraph)");
		// Columns are read as character with quoting off, so identifiers such as "001" arrive
		// unchanged. R reads the files by path, so it must see the same file system as Java.
		rConnection.voidEval("g <- graph_from_data_frame(read.delim(\"" + edgeFile.getAbsolutePath() + "\", colClasses=\"character\", quote=\"\"), directed="
				+ (directed ? "TRUE" : "FALSE") + ", vertices=read.delim(\"" + nodeFile.getAbsolutePath() + "\", colClasses=\"character\", quote=\"\"))");
		// The files are deleted only after R has read them into g.
		edgeFile.delete();
		nodeFile.delete();
	}

	public static Double getAveragePathLength(RConnection rConnection) throws RserveException, REXPMismatchException{
		return rConnection.eval("mean_distance(g)").asDouble();
	}

	/**
	 * @return the mean node betweenness
	 */
	public static Double getBetweenness(RConnection rConnection) throws RserveException, REXPMismatchException{
		return rConnection.eval("mean(betweenness(g))").asDouble();
	}

	public static Double getDiameter(RConnection rConnection) throws RserveException, REXPMismatchException{
		// The diameter is wrapped in as.numeric so that asDouble can read it.
		return rConnection.eval("as.numeric(diameter(g))").asDouble();
	}
}
