/*
 * Combines per-method co-occurrence networks into one network with a single arc per unordered node
 * pair. The arcs of every method are grouped by pair in first-seen order, and under the
 * intersection strategy pairs lacking support from every network are dropped. Each kept arc
 * records its supporting methods, their scores and interaction types, a combined p-value when any
 * are present, and finally Benjamini-Hochberg q-values with significance. mergePValues and
 * addQValues are also called on their own, e.g. for multigraphs.
 */
package be.ac.garvevex.bsb.cooccurrence.core;

import be.ac.garvevex.bsb.cooccurrence.branotix.EnsembleMultiEdgeNetworkMerger;
import be.ac.garvevex.bsb.cooccurrence.util.BenjaminiHochbergFDR;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.stat.Probability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges the networks of several methods into one network. Merged edges list their methods,
 * scores and interaction types; their p-values are combined with Fisher's method, or with Brown's
 * method when its degrees of freedom and correction factor are given. Q-values are
 * Benjamini-Hochberg adjusted p-values and the significance is -log10 of the q-value.
 */
public class CooccurrenceFromEnsembleNetworkBuilder {

	public static String COOCCURRENCE_METHOD = "methodname";
	public static String COOCMETHOD_AND_INTERACTIONTYPE = "methodname_interactiontype";
	public static String COOCMETHOD_AND_SCORE = "methodname_score";
	public static String METHOD_NUMBER = "methodnumber";
	/**
	 * Uses the same attribute name as CooccurrenceNetworkBuilder, so per-method and merged
	 * networks store q-values under one key.
	 */
	public static String Q_VALUE = CooccurrenceNetworkBuilder.Q_VALUE;
	public static String SIGNIFICANCE = "significance";
	/** an edge is kept when one method supports it */
	public static String UNION = "union";
	/** an edge is kept when all methods support it */
	public static String INTERSECTION = "intersection";
	public static String METHOD_METRIC_SEPARATOR = "_";
	public static String METHOD_PARAMNAME_SEPARATOR = "~";
	public static String PARAMNAME_VALUE_SEPARATOR = "=";

	/**
	 * Interaction type given to a merged arc whose methods disagree.
	 */
	public static String UNKNOWN_INTERACTION = "unknown";

	/**
	 * Combines p-values: Fisher's method when degreesOfFreedom is NaN, else Brown's method.
	 */
	public static double mergePValues(List<Double> pValues, double degreesOfFreedom, double correctionFactor){
		// An empty list gives NaN; a single p-value is returned unchanged.
		if (pValues.isEmpty()) return Double.NaN;
		if (pValues.size() == 1) return pValues.get(0);
		double chi = 0;
		// Each p-value is floored at Double.MIN_VALUE, so a p-value of 0 adds a large finite term
		// instead of infinity.
		for (Double p : pValues) chi += -2 * Math.log(Math.max(p, Double.MIN_VALUE));
		// Example: with p-values 0.01 and 0.05, chi is 9.21 + 5.99 = 15.20; with 4 degrees of
		// freedom the combined p-value is about 0.0043.
		if (Double.isNaN(degreesOfFreedom)) return Probability.chiSquareComplemented(2 * pValues.size(), chi);
		// For Brown's method, the statistic is divided by the correction factor and compared
		// against the given degrees of freedom.
		return Probability.chiSquareComplemented(degreesOfFreedom, chi / correctionFactor);
	}

	/**
	 * Adds Q_VALUE and SIGNIFICANCE to every arc of the network that has a P_VALUE.
	 */
	public static void addQValues(GraphDataLinker network){
		List<String> arcs = new ArrayList<String>();
		for (Arc arc : network.getGraph().getArcs()){
			// Arcs without a p-value get no q-value, and they do not enlarge the set being
			// corrected.
			if (network.hasDataAnnotation(arc.getIdentifier(), CooccurrenceNetworkBuilder.P_VALUE)) arcs.add(arc.getIdentifier());
		}
		if (arcs.isEmpty()) return;
		DenseDoubleMatrix1D pValues = new DenseDoubleMatrix1D(arcs.size());
		// The annotation is cast to Double, so every p-value must be stored as a Double.
		for (int i = 0; i < arcs.size(); i++) pValues.set(i, (Double)network.getDataAnnotation(arcs.get(i), CooccurrenceNetworkBuilder.P_VALUE));
		BenjaminiHochbergFDR fdr = new BenjaminiHochbergFDR(pValues);
		fdr.calculate();
		for (int i = 0; i < arcs.size(); i++){
			double q = fdr.getAdjustedPvalues().get(i);
			// The results go into the network's first Data, in the same order as the p-values were
			// collected.
			network.getDatas().get(0).put(arcs.get(i), Q_VALUE, q);
			// Example: a q-value of 0.001 gives a significance of 3. A q-value of 0 is floored
			// first, so it gives a finite value.
			network.getDatas().get(0).put(arcs.get(i), SIGNIFICANCE, -Math.log10(Math.max(q, Double.MIN_VALUE)));
		}
	}

	/**
	 * Merges the method networks into one network with one arc per node pair, named as in the
	 * first network holding the pair.
	 */
	public static GraphDataLinker merge(List<GraphDataLinker> methodNetworks, String strategy, double brownDegreesOfFreedom, double brownCorrectionFactor){
		Map<String, List<Arc>> pairVsArcs = new LinkedHashMap<String, List<Arc>>();
		Map<Arc, GraphDataLinker> arcVsNetwork = new LinkedHashMap<Arc, GraphDataLinker>();
		for (GraphDataLinker network : methodNetworks){
			Graph g = network.getGraph();
			for (Arc arc : g.getArcs()){
				String tail = g.getTail(arc).getIdentifier(), head = g.getHead(arc).getIdentifier();
				// Reuses the key of the reverse orientation when it already exists, so A->B and
				// B->A fall into the same pair.
				String pair = pairVsArcs.containsKey(head + "->" + tail) ? head + "->" + tail : tail + "->" + head;
				if (!pairVsArcs.containsKey(pair)) pairVsArcs.put(pair, new ArrayList<Arc>());
				pairVsArcs.get(pair).add(arc);
				// Remembers each arc's source network, because the arc's annotations are read from
				// that network later.
				arcVsNetwork.put(arc, network);
			}
		}
		Graph graph = Graph.newGraph("ensemble");
		GraphDataLinker merged = GraphDataLinker.newGraphDataLinker(graph);
		Data data = Data.newData("ensemble data");
		merged.addData(data);
		for (String pair : pairVsArcs.keySet()){
			List<Arc> arcs = pairVsArcs.get(pair);
			// Under intersection, a pair is kept only when it has at least one arc per method
			// network.
			if (strategy.equals(INTERSECTION) && arcs.size() < methodNetworks.size()) continue;
			String[] nodes = pair.split("->");
			if (!graph.hasNode(nodes[0])) graph.addNode(nodes[0]);
			if (!graph.hasNode(nodes[1])) graph.addNode(nodes[1]);
			// The pair key itself becomes the merged arc's identifier.
			graph.addArc(pair, graph.getNode(nodes[0]), graph.getNode(nodes[1]));
			List<String> methods = new ArrayList<String>(), scores = new ArrayList<String>(), types = new ArrayList<String>(), methodPValues = new ArrayList<String>();
			List<Double> pValues = new ArrayList<Double>();
			String interactionType = null;
			for (Arc arc : arcs){
				GraphDataLinker network = arcVsNetwork.get(arc);
				String method = network.getDataAnnotation(arc.getIdentifier(), COOCCURRENCE_METHOD).toString();
				String type = network.getDataAnnotation(arc.getIdentifier(), "interactionType").toString();
				methods.add(method);
				scores.add(method + PARAMNAME_VALUE_SEPARATOR + network.getDataAnnotation(arc.getIdentifier(), "weight"));
				types.add(method + METHOD_METRIC_SEPARATOR + type);
				// Stays the common type while all methods agree; a single disagreement makes it
				// unknown.
				interactionType = interactionType == null || interactionType.equals(type) ? type : UNKNOWN_INTERACTION;
				Object p = network.getDataAnnotation(arc.getIdentifier(), CooccurrenceNetworkBuilder.P_VALUE);
				if (p != null){
					pValues.add((Double)p);
					methodPValues.add(method + PARAMNAME_VALUE_SEPARATOR + p);
				}
			}
			data.put(pair, METHOD_NUMBER, arcs.size());
			data.put(pair, COOCCURRENCE_METHOD, methods);
			data.put(pair, COOCMETHOD_AND_SCORE, scores);
			data.put(pair, COOCMETHOD_AND_INTERACTIONTYPE, types);
			data.put(pair, "interactionType", interactionType);
			// The weight is the number of supporting arcs, not a score.
			data.put(pair, "weight", arcs.size());
			if (!pValues.isEmpty()){
				data.put(pair, EnsembleMultiEdgeNetworkMerger.COOCMETHODNAMES_AND_PVALUES, methodPValues);
				data.put(pair, CooccurrenceNetworkBuilder.P_VALUE, mergePValues(pValues, brownDegreesOfFreedom, brownCorrectionFactor));
			}
		}
		// Q-values are computed across all merged arcs that carry a combined p-value.
		addQValues(merged);
		return merged;
	}
}
