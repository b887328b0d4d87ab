package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Computes weights of the nodes (and arcs) of a metabolic graph. Policy
 * "Differential_Connectivity_Weight": a compound node weighs its number of neighbours
 * (so highly connected side compounds become expensive), any other node weighs 1.
 */
public class WeightProvider {

	private GraphDataLinker gdl;
	private String policy;
	private String attribute;

	public WeightProvider(GraphDataLinker gdl, String policy, String attribute) {
		this.gdl = gdl;
		this.policy = policy;
		this.attribute = attribute;
	}

	/**
	 * @param onNodes if false, each arc also gets the mean of the weights of its ends
	 * @param reverse weights are replaced by 1/weight
	 * @param inflate weights are squared (before reversing)
	 * @return the weights under the attribute given at construction
	 */
	public Data computeWeights(boolean onNodes, boolean reverse, boolean inflate) {
		if (!policy.equals("Differential_Connectivity_Weight")) {
			throw new IllegalArgumentException("Weight policy " + policy + " not known!");
		}
		Graph graph = gdl.getGraph();
		Data weights = Data.newData(attribute + " data");
		for (Node n : graph.getNodes()) {
			double weight = 1;
			if ("Compound".equals(gdl.getDataAnnotation(n.getIdentifier(), "ObjectType"))) {
				weight = graph.getNeighbors(n).size();
			}
			if (inflate) {
				weight = weight * weight;
			}
			weights.put(n.getIdentifier(), attribute, reverse ? 1 / weight : weight);
		}
		if (!onNodes) {
			for (Arc a : graph.getArcs()) {
				double tail = (Double) weights.getAnnotation(graph.getTail(a).getIdentifier(), attribute);
				double head = (Double) weights.getAnnotation(graph.getHead(a).getIdentifier(), attribute);
				weights.put(a.getIdentifier(), attribute, (tail + head) / 2);
			}
		}
		return weights;
	}
}
