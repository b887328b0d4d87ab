package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

/**
 * Converts a graph into an adjacency matrix. Rows and columns are the nodes, sorted by identifier.
 */
public class GraphToMatrixConversionHandler {

	private final GraphDataLinker graphDataLinker;
	private final boolean directed;
	private final boolean selfLoops;
	private final String weightAttribute;

	/**
	 * @param directed if false, each arc is entered in both directions (symmetric matrix)
	 * @param selfLoops if false, arcs from a node to itself are left out
	 * @param weightAttribute the arc attribute read as weight by a weighted conversion
	 */
	public GraphToMatrixConversionHandler(GraphDataLinker graphDataLinker, boolean directed, boolean selfLoops, String weightAttribute) {
		this.graphDataLinker = graphDataLinker;
		this.directed = directed;
		this.selfLoops = selfLoops;
		this.weightAttribute = weightAttribute;
	}

	/**
	 * @param weighted if true, a cell holds the weight attribute of its arc (1 where the arc has none), else 1
	 * @return nodes x nodes matrix, 0 where there is no arc
	 */
	public DoubleMatrix2D convertToAdjacencyMatrix(boolean weighted) {
		Graph graph = graphDataLinker.getGraph();
		List<String> nodes = new ArrayList<String>();
		for (Node node : graph.getNodes()) {
			nodes.add(node.getIdentifier());
		}
		Collections.sort(nodes);
		Map<String, Integer> nodeVsIndex = new HashMap<String, Integer>();
		for (int i = 0; i < nodes.size(); i++) {
			nodeVsIndex.put(nodes.get(i), i);
		}
		DoubleMatrix2D matrix = new DenseDoubleMatrix2D(nodes.size(), nodes.size());
		for (Arc arc : graph.getArcs()) {
			int tail = nodeVsIndex.get(graph.getTail(arc).getIdentifier());
			int head = nodeVsIndex.get(graph.getHead(arc).getIdentifier());
			if (tail == head && !selfLoops) {
				continue;
			}
			double value = 1.0;
			Object weight = graphDataLinker.getDataAnnotation(arc.getIdentifier(), weightAttribute);
			if (weighted && weight != null) {
				value = Double.parseDouble(weight.toString());
			}
			matrix.set(tail, head, value);
			if (!directed) {
				matrix.set(head, tail, value);
			}
		}
		return matrix;
	}
}
