package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tools on the node and edge attributes of a network.
 */
public class GraphAttributeTools {

	/**
	 * Stores -log10 of the p-value attribute of each arc in the significance attribute.
	 */
	public static void convertPValuesIntoSignificances(GraphDataLinker network, String pValueAttrib, String significanceAttrib){
		for (Arc arc : network.getGraph().getArcs()){
			Object p = network.getDataAnnotation(arc.getIdentifier(), pValueAttrib);
			if (p == null) continue;
			double pValue = Math.max(Double.parseDouble(p.toString()), Double.MIN_VALUE);
			network.getDatas().get(0).replace(arc.getIdentifier(), significanceAttrib, -Math.log10(pValue));
		}
	}

	/**
	 * Replaces each arc p-value above 0.5 by 1 minus it (the p-value of the other tail).
	 */
	public static void convertLargePValuesInSmallOnes(GraphDataLinker network, String pValueAttrib){
		for (Arc arc : network.getGraph().getArcs()){
			Object p = network.getDataAnnotation(arc.getIdentifier(), pValueAttrib);
			if (p != null && Double.parseDouble(p.toString()) > 0.5){
				network.getDatas().get(0).replace(arc.getIdentifier(), pValueAttrib, 1 - Double.parseDouble(p.toString()));
			}
		}
	}

	/**
	 * Copies all annotations of the element from the first network to the first Data of the second.
	 */
	public static void copyElementAnnotationsToNewNetwork(GraphDataLinker from, GraphDataLinker to, String elementId){
		addAllElementAnnotationsFromNetworkAToB(from, to, elementId, elementId, true, false);
	}

	/**
	 * Copies the annotations of element A of network A to element B of network B.
	 * @param overwrite false to keep annotations element B already has
	 * @param verbose true to print the copied attributes
	 */
	public static void addAllElementAnnotationsFromNetworkAToB(GraphDataLinker networkA, GraphDataLinker networkB, String elementA, String elementB, boolean overwrite, boolean verbose){
		for (String attribute : networkA.getDataAnnotations(elementA)){
			if (!overwrite && networkB.hasDataAnnotation(elementB, attribute)) continue;
			networkB.getDatas().get(0).replace(elementB, attribute, networkA.getDataAnnotation(elementA, attribute));
			if (verbose) System.out.println("Copied " + attribute + " of " + elementA + " to " + elementB);
		}
	}

	/**
	 * Returns the values of an attribute: the items of a collection, the items of a collection
	 * written as "[a, b]", the single value, or an empty collection when absent.
	 */
	public static Collection<String> getAttributeValueAsACollection(GraphDataLinker network, String elementId, String attribute){
		List<String> values = new ArrayList<String>();
		Object value = network.getDataAnnotation(elementId, attribute);
		if (value instanceof Collection){
			for (Object item : (Collection<?>)value) values.add(item.toString());
		} else if (value != null){
			String string = value.toString();
			if (string.startsWith("[") && string.endsWith("]")){
				for (String item : string.substring(1, string.length() - 1).split(", ")) if (!item.isEmpty()) values.add(item);
			} else {
				values.add(string);
			}
		}
		return values;
	}

	/**
	 * Removes the attribute from all elements of all Data of the network.
	 */
	public static void removeAttribute(GraphDataLinker network, String attribute){
		for (Data data : network.getDatas()){
			for (String element : new ArrayList<String>(data.getElements())){
				if (data.hasAnnotation(element, attribute)) data.remove(element, attribute);
			}
		}
	}

	/**
	 * Sets the node identifiers as node labels.
	 * @param separator put between identifier and former label when the former label is kept
	 * @param overwrite false to leave existing labels alone
	 * @param keepFormerLabel true to append the former label after the separator
	 * @param verbose true to print each label set
	 */
	public static void setNodeIdAsNodeLabel(GraphDataLinker network, String labelAttrib, String separator, boolean overwrite, boolean keepFormerLabel, boolean verbose){
		for (Node node : network.getGraph().getNodes()){
			Object former = network.getDataAnnotation(node.getIdentifier(), labelAttrib);
			if (former != null && !overwrite) continue;
			String label = node.getIdentifier();
			if (former != null && keepFormerLabel && !former.toString().equals(label)) label += separator + former;
			network.getDatas().get(0).replace(node.getIdentifier(), labelAttrib, label);
			if (verbose) System.out.println("Label of " + node.getIdentifier() + ": " + label);
		}
	}

	/**
	 * Writes method -> parameter -> value data as "method~parameter=value" items separated by
	 * CooccurrenceAnalyser.ITEM_SEPARATOR, the format of the analyser's parameter string.
	 */
	public static String thresholdDataToString(Data thresholds){
		List<String> items = new ArrayList<String>();
		for (String element : thresholds.getElements()){
			for (String annotation : thresholds.getAnnotations(element)){
				items.add(element + CooccurrenceFromEnsembleNetworkBuilder.METHOD_PARAMNAME_SEPARATOR + annotation
						+ CooccurrenceFromEnsembleNetworkBuilder.PARAMNAME_VALUE_SEPARATOR + thresholds.getAnnotation(element, annotation));
			}
		}
		return String.join(CooccurrenceAnalyser.ITEM_SEPARATOR, items);
	}
}
