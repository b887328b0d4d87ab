package be.ac.garvevex.bsb.cooccurrence.core;

import be.ac.garvevex.bsb.cooccurrence.measures.MeasureToolBox;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.jet.stat.Probability;

/**
 * Builds the network of one co-occurrence measure from its pairwise scores and thresholds. For a
 * correlation, scores at or above the upper threshold give copresence edges and scores at or below
 * the lower threshold mutual exclusion edges. For a dissimilarity, it is the other way round. A missing threshold (NaN) disables its side.
 */
public class CooccurrenceNetworkBuilder {

	public static String P_VALUE = "pval";
	public static String Q_VALUE = "qval";

	public static String COPRESENCE = "copresence";
	public static String MUTUAL_EXCLUSION = "mutualExclusion";

	public static boolean isDissimilarity(String method){
		return MeasureToolBox.isDistance(method);
	}

	/**
	 * @return the interaction type of the score, or null when it passes no threshold
	 */
	public static String getInteractionType(String method, double score, double lowerThreshold, double upperThreshold){
		if (Double.isNaN(score)) return null;
		boolean high = !Double.isNaN(upperThreshold) && score >= upperThreshold;
		boolean low = !Double.isNaN(lowerThreshold) && score <= lowerThreshold;
		if (high) return isDissimilarity(method) ? MUTUAL_EXCLUSION : COPRESENCE;
		if (low) return isDissimilarity(method) ? COPRESENCE : MUTUAL_EXCLUSION;
		return null;
	}

	/**
	 * Two-sided p-value of a correlation r over n pairs (t-test with n-2 degrees of freedom), NaN
	 * for a dissimilarity or when it cannot be computed.
	 */
	public static double getPValue(String method, double r, int n){
		if (isDissimilarity(method) || n < 3 || Double.isNaN(r)) return Double.NaN;
		if (Math.abs(r) >= 1) return 0.0;
		double t = Math.abs(r) * Math.sqrt((n - 2) / (1 - r * r));
		return 2 * (1 - Probability.studentT(n - 2, t));
	}

	/**
	 * Builds the network of one method. Arcs are named row1->row2 (row1 before row2 in the matrix),
	 * followed by "=" and the method when arcSuffix is set, as in a multigraph.
	 * @param scores row x row scores (only the upper triangle is read)
	 * @param pairNumbers number of NaN-free sample pairs per row pair
	 */
	public static GraphDataLinker buildNetwork(String method, String[] rowNames, double[][] scores, int[][] pairNumbers,
			double lowerThreshold, double upperThreshold, boolean arcSuffix){
		Graph graph = Graph.newGraph(method);
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(graph);
		Data data = Data.newData(method + " data");
		network.addData(data);
		for (int i = 0; i < rowNames.length; i++){
			for (int j = i + 1; j < rowNames.length; j++){
				String type = getInteractionType(method, scores[i][j], lowerThreshold, upperThreshold);
				if (type == null) continue;
				if (!graph.hasNode(rowNames[i])) graph.addNode(rowNames[i]);
				if (!graph.hasNode(rowNames[j])) graph.addNode(rowNames[j]);
				String arcId = rowNames[i] + "->" + rowNames[j] + (arcSuffix ? "=" + method : "");
				graph.addArc(arcId, graph.getNode(rowNames[i]), graph.getNode(rowNames[j]));
				data.put(arcId, "interactionType", type);
				data.put(arcId, "weight", scores[i][j]);
				data.put(arcId, CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD, method);
				double pValue = getPValue(method, scores[i][j], pairNumbers[i][j]);
				if (!Double.isNaN(pValue)) data.put(arcId, P_VALUE, pValue);
			}
		}
		return network;
	}
}
