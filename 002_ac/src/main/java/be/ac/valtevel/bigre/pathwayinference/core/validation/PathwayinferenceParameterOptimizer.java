package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the series of its launcher with one kWalks experiment per combination and value of a
 * parameter. The parameter ExtractionPercentage is the fraction of the arcs, the most relevant
 * ones for kWalks, that forms the inferred pathway with the seeds.
 */
public class PathwayinferenceParameterOptimizer extends PathwayinferenceEvaluationMetaLauncher {

	public static final String GRAPH_FILE = "kWalksREA_MetaCyc_Differential_Connectivity_Weight_directed_true.gdl";

	public String parameterName = "ExtractionPercentage";

	private ArrayList<Double> _values = new ArrayList<Double>();

	public void setValues(ArrayList<Double> values) {
		_values = values;
	}

	@Override
	protected String getGraphFileName() {
		return GRAPH_FILE;
	}

	@Override
	protected List<Double> getParameterValues() {
		if (!"ExtractionPercentage".equals(parameterName)) {
			throw new IllegalArgumentException("Parameter " + parameterName + " cannot be optimized");
		}
		return _values;
	}

	@Override
	protected Set<String> inferPathway(GraphDataLinker weightedGraph, Set<String> sources, Set<String> targets, File workDir, Double value) {
		Graph graph = weightedGraph.getGraph();
		Map<Arc, Double> relevance = relevance(weightedGraph, sources, targets);
		List<Arc> arcs = new ArrayList<Arc>(graph.getArcs());
		arcs.sort((a, b) -> Double.compare(relevance.get(b), relevance.get(a)));
		int extracted = Math.max(1, (int) Math.ceil(value * arcs.size()));
		Set<String> nodes = new LinkedHashSet<String>(sources);
		nodes.addAll(targets);
		for (Arc arc : arcs.subList(0, Math.min(extracted, arcs.size()))) {
			nodes.add(graph.getTail(arc).getIdentifier());
			nodes.add(graph.getHead(arc).getIdentifier());
		}
		return nodes;
	}
}
