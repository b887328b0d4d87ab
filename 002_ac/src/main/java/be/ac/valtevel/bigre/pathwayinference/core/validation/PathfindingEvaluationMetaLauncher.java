package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates path finding: each pathway is inferred as the lightest REA paths from its start to
 * its end compounds on the weighted KEGG reaction graph.
 */
public class PathfindingEvaluationMetaLauncher extends EvaluationMetaLauncher {

	public static final String GRAPH_FILE = "Kegg2Reaction_24_01_2007_standardMetabolicREAFormat.gdl";

	@Override
	protected String getGraphFileName() {
		return GRAPH_FILE;
	}

	@Override
	protected Set<String> inferPathway(GraphDataLinker weightedGraph, Set<String> sources, Set<String> targets, File workDir, Double value) {
		Data weights = weightedGraph.getDataById(WEIGHTS_DATA);
		Map<Arc, Double> costs = new HashMap<Arc, Double>();
		for (Arc arc : weightedGraph.getGraph().getArcs()) {
			costs.put(arc, (Double) weights.getAnnotation(arc.getIdentifier(), WEIGHT));
		}
		return reaPaths(weightedGraph.getGraph(), costs, sources, targets, workDir);
	}
}
