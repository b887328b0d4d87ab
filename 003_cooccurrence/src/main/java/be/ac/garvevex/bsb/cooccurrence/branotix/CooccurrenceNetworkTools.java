package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Tools for co-occurrence networks: interaction types of edges and higher taxon level views.
 */
public class CooccurrenceNetworkTools {

	public static String COPRESENCE = "copresence";
	public static String MUTUAL_EXCLUSION = "mutualExclusion";
	public static String UNKNOWN = "unknown";

	/**
	 * Returns COPRESENCE or MUTUAL_EXCLUSION when all values of the arc's interaction type
	 * attribute (one value or a collection) agree, else UNKNOWN.
	 * @param verbose true to report arcs of unknown type
	 */
	public static String getInteractionType(GraphDataLinker network, String arcId, String interactionTypeAttrib, boolean verbose){
		Collection<String> types = GraphAttributeTools.getAttributeValueAsACollection(network, arcId, interactionTypeAttrib);
		String type = UNKNOWN;
		if (types.size() > 0 && (types.contains(COPRESENCE) ^ types.contains(MUTUAL_EXCLUSION)) && !types.contains(UNKNOWN)){
			type = types.contains(COPRESENCE) ? COPRESENCE : MUTUAL_EXCLUSION;
		}
		if (verbose && type.equals(UNKNOWN)) System.err.println("Arc " + arcId + " has interaction types " + types);
		return type;
	}

	private static int countEdges(GraphDataLinker network, String type){
		int number = 0;
		for (Arc arc : network.getGraph().getArcs()){
			if (getInteractionType(network, arc.getIdentifier(), "interactionType", false).equals(type)) number++;
		}
		return number;
	}

	public static int getNumberOfCopresenceEdges(GraphDataLinker network){
		return countEdges(network, COPRESENCE);
	}

	public static int getNumberOfMutualExclusionEdges(GraphDataLinker network){
		return countEdges(network, MUTUAL_EXCLUSION);
	}

	private static String getGroup(GraphDataLinker network, Node node, String level){
		Object group = network.getDataAnnotation(node.getIdentifier(), level);
		return group == null ? node.getIdentifier() : group.toString();
	}

	/**
	 * Counts the edges between the groups (values of the node attribute level; a node without it
	 * is its own group) in a symmetric group x group matrix.
	 * @param interactionType count only edges of this type, "" for all
	 * @param weightAttrib sum this edge attribute instead of counting, "" to count
	 */
	public static Matrix createHigherTaxonLevelInteractionMatrix(GraphDataLinker network, String level, String interactionType, String weightAttrib){
		Graph graph = network.getGraph();
		List<String> groups = new ArrayList<String>(new TreeSet<String>(getGroups(network, level)));
		Matrix matrix = new Matrix(groups.size(), groups.size());
		for (int i = 0; i < groups.size(); i++){
			matrix.setRowName(i, groups.get(i));
			matrix.setColName(i, groups.get(i));
		}
		for (Arc arc : graph.getArcs()){
			if (!interactionType.isEmpty() && !getInteractionType(network, arc.getIdentifier(), "interactionType", false).equals(interactionType)) continue;
			int i = groups.indexOf(getGroup(network, graph.getTail(arc), level));
			int j = groups.indexOf(getGroup(network, graph.getHead(arc), level));
			Object weight = weightAttrib.isEmpty() ? null : network.getDataAnnotation(arc.getIdentifier(), weightAttrib);
			if (!weightAttrib.isEmpty() && weight == null) continue;
			double value = weightAttrib.isEmpty() ? 1 : Double.parseDouble(weight.toString());
			matrix.getMatrix().set(i, j, matrix.getMatrix().get(i, j) + value);
			if (i != j) matrix.getMatrix().set(j, i, matrix.getMatrix().get(j, i) + value);
		}
		return matrix;
	}

	private static List<String> getGroups(GraphDataLinker network, String level){
		List<String> groups = new ArrayList<String>();
		for (Node node : network.getGraph().getNodes()) groups.add(getGroup(network, node, level));
		return groups;
	}

	/**
	 * Collapses the nodes into groups (see GroupNetworkMaker) at the given level.
	 * @param interactionType keep only edges of this type before grouping, "" for all
	 * @param minEdgeNumber group edges with fewer member edges are dropped
	 * @param minMemberNumber groups with fewer members are dropped
	 */
	public static GraphDataLinker createHigherTaxonLevelNetwork(GraphDataLinker network, String level, String interactionType, int minEdgeNumber, int minMemberNumber){
		if (!interactionType.isEmpty()){
			network = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(network, "interactionType", interactionType, true);
		}
		GroupNetworkMaker maker = new GroupNetworkMaker();
		maker.setNetwork(network);
		maker.setGroupAttribute(level);
		maker.setIncludeGroupSelfEdges(true);
		maker.setOmitPValComp(true);
		maker.makeGroupNetwork();
		GraphDataLinker groupNetwork = maker.getGroupNetwork();
		Graph graph = groupNetwork.getGraph();
		for (Arc arc : new ArrayList<Arc>(graph.getArcs())){
			if (((Number)groupNetwork.getDataAnnotation(arc.getIdentifier(), GroupNetworkMaker.CROSSGROUP_EDGE_NUMBER_ATTRIBUTE)).intValue() < minEdgeNumber) graph.removeArc(arc);
		}
		for (Node node : new ArrayList<Node>(graph.getNodes())){
			if ((Integer)groupNetwork.getDataAnnotation(node.getIdentifier(), GroupNetworkMaker.MEMBER_NUMBER_ATTRIBUTE) < minMemberNumber) graph.removeNode(node);
		}
		return groupNetwork;
	}

	/**
	 * Removes, in place, the nodes whose identifier does not start with the OTU prefix (the higher
	 * level taxa of an OTU network).
	 */
	public static GraphDataLinker filterHigherLevelTaxaInOTUNetwork(GraphDataLinker network, String otuPrefix){
		for (Node node : new ArrayList<Node>(network.getGraph().getNodes())){
			if (!node.getIdentifier().startsWith(otuPrefix)) network.getGraph().removeNode(node);
		}
		return network;
	}

	/**
	 * Removes feature (metadata) nodes in place.
	 */
	public static void removeFeatureNodes(GraphDataLinker network){
		GraphDataLinkerTools.removeFeaturesFromNetwork(network);
	}
}
