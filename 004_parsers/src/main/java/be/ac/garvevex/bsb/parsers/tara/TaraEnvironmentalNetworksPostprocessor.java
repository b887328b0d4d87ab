package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks and updates TARA networks that unite taxon and environmental networks: an attribute that
 * only some nodes (or only some arcs) carry is given to all nodes (arcs), with the value NA where
 * it is missing or empty, so that every element has a non-empty value for each attribute.
 */
public class TaraEnvironmentalNetworksPostprocessor {

	public static String MISSING_VALUE = "NA";

	public static GraphDataLinker updateNetwork(GraphDataLinker network){
		List<String> nodes = new ArrayList<String>();
		for(Node node : network.getGraph().getNodes()){
			nodes.add(node.getIdentifier());
		}
		List<String> arcs = new ArrayList<String>();
		for(Arc arc : network.getGraph().getArcs()){
			arcs.add(arc.getIdentifier());
		}
		for(Data data : network.getDatas()){
			complete(data, nodes);
			complete(data, arcs);
		}
		return network;
	}

	private static void complete(Data data, List<String> elements){
		Set<String> attributes = new LinkedHashSet<String>();
		for(String element : elements){
			attributes.addAll(data.getAnnotations(element));
		}
		for(String element : elements){
			for(String attribute : attributes){
				Object value = data.getAnnotation(element, attribute);
				if(value == null || value.toString().isEmpty()){
					data.replace(element, attribute, MISSING_VALUE);
				}
			}
		}
	}

	/**
	 * Loads the network, updates it and saves it under outputLocation.
	 */
	public static void updateNetwork(String inputLocation, String outputLocation){
		updateNetwork(GraphDataLinker.newGraphDataLinker(inputLocation)).save(outputLocation);
	}
}
