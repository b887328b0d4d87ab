package be.ac.teltetia.info.bioedge.graphutilities.weights;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

public class UnitWeight
{

	/**
	 * Provide a Data object with weights to all nodes and 
	 * arcs in the graph. All weights are equal to 1.0.
	 * 
	 * @param graph
	 * @return weights
	 */
	public static Data getWeightData (Graph graph) {
		
		// Nodes and arcs share one Data object and the same "weight" attribute, keyed by element
		// identifier.
		Data weights = Data.newData("weights data");
		
		for (Node node : graph.getNodes())
		{
			weights.force(node.getIdentifier(),"weight", new Double(1.0));
		}
		
		for (Arc arc : graph.getArcs())
		{
			weights.force(arc.getIdentifier(),"weight", new Double(1.0));
		}
		
		// A graph with no nodes or arcs yields an empty Data object.
		return weights;
	}
}
