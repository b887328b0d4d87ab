package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.teltetia.info.bioedge.graphutilities.kwalks.KWalks;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates pathway inference with kWalks and REA: kWalks started from the seeds gives the
 * relevance of each arc, and each pathway is inferred as the lightest REA paths between its seeds
 * when every arc costs its weight divided by its relevance.
 */
public class PathwayinferenceEvaluationMetaLauncher extends EvaluationMetaLauncher {

	public static final String GRAPH_FILE = "Metacyc_26_03_2007_standardMetabolicREAFormat.gdl";

	/** Relevance given to arcs that kWalks never passes, so that their cost stays finite. */
	public static final double MIN_RELEVANCE = 1e-6;

	@Override
	protected String getGraphFileName() {
		return GRAPH_FILE;
	}

	@Override
	protected Set<String> inferPathway(GraphDataLinker weightedGraph, Set<String> sources, Set<String> targets, File workDir, Double value) {
		Map<Arc, Double> relevance = relevance(weightedGraph, sources, targets);
		Data weights = weightedGraph.getDataById(WEIGHTS_DATA);
		Map<Arc, Double> costs = new HashMap<Arc, Double>();
		for (Arc arc : weightedGraph.getGraph().getArcs()) {
			costs.put(arc, (Double) weights.getAnnotation(arc.getIdentifier(), WEIGHT) / Math.max(relevance.get(arc), MIN_RELEVANCE));
		}
		return reaPaths(weightedGraph.getGraph(), costs, sources, targets, workDir);
	}

	/** @return the kWalks expected passage of each arc for walks between the seeds */
	protected Map<Arc, Double> relevance(GraphDataLinker weightedGraph, Set<String> sources, Set<String> targets) {
		Graph graph = weightedGraph.getGraph();
		List<Node> seeds = new ArrayList<Node>();
		for (String seed : sources) {
			seeds.add(graph.getNode(seed));
		}
		for (String seed : targets) {
			seeds.add(graph.getNode(seed));
		}
		Data walked = new KWalks(weightedGraph, seeds, false).walk();
		Map<Arc, Double> relevance = new HashMap<Arc, Double>();
		for (Arc arc : graph.getArcs()) {
			relevance.put(arc, (Double) walked.getAnnotation(arc.getIdentifier(), WEIGHT));
		}
		return relevance;
	}
}
