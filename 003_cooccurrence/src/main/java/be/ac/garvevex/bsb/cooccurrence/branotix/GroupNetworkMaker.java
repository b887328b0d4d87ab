/*
 * Builds the group network in one pass over nodes, which counts members and creates group nodes,
 * and one pass over arcs, which counts edges per group and per group pair. computePValues then
 * scores each group arc. The network, group attribute and options must be set before
 * makeGroupNetwork, and getGroupNetwork returns null until it runs. All counts are stored as
 * annotations in the single Data of the new network.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.jet.random.HyperGeometric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collapses the nodes of a network into groups given by a node attribute (a node without it is
 * its own group). Group nodes hold their member number and the number of member edges touching
 * them; a group arc holds the number of member edges between its groups and, unless omitted, the
 * hypergeometric p-value of seeing at least that many edges among the possible node pairs.
 */
public class GroupNetworkMaker {

	public static String MEMBER_NUMBER_ATTRIBUTE = "membernumber";
	public static String GROUP_EDGE_NUMBER_ATTRIBUTE = "groupedgenumber";
	public static String CROSSGROUP_EDGE_NUMBER_ATTRIBUTE = "crossgroupedgenumber";

	private GraphDataLinker _network;
	private GraphDataLinker _groupNetwork;
	private String _groupAttribute = "";
	/**
	 * When set, a node's value for it is prepended as "prefix_group", so the same group value
	 * under two prefixes gives two different groups.
	 */
	private String _groupPrefixAttribute = "";
	private boolean _includeGroupSelfEdges = false;
	private boolean _omitPValComp = false;
	private boolean _separatePosNeg = false;

	private String getGroup(Node node){
		Object group = _network.getDataAnnotation(node.getIdentifier(), _groupAttribute);
		String groupId = group == null ? node.getIdentifier() : group.toString();
		Object prefix = _groupPrefixAttribute.isEmpty() ? null : _network.getDataAnnotation(node.getIdentifier(), _groupPrefixAttribute);
		return prefix == null ? groupId : prefix + "_" + groupId;
	}

	public void makeGroupNetwork(){
		Graph graph = _network.getGraph();
		Graph groupGraph = Graph.newGraph(graph.getIdentifier() + "_" + _groupAttribute);
		_groupNetwork = GraphDataLinker.newGraphDataLinker(groupGraph);
		Data data = Data.newData(groupGraph.getIdentifier() + " data");
		_groupNetwork.addData(data);
		Map<String, Integer> groupVsMembers = new LinkedHashMap<String, Integer>();
		for (Node node : graph.getNodes()){
			String group = getGroup(node);
			if (!groupGraph.hasNode(group)){
				groupGraph.addNode(group);
				// The counter starts as the Double 0.0 because the arc pass casts it to Double
				// before adding 1.
				data.put(group, GROUP_EDGE_NUMBER_ATTRIBUTE, 0.0);
			}
			groupVsMembers.put(group, groupVsMembers.containsKey(group) ? groupVsMembers.get(group) + 1 : 1);
		}
		for (String group : groupVsMembers.keySet()) data.put(group, MEMBER_NUMBER_ATTRIBUTE, groupVsMembers.get(group));
		for (Arc arc : graph.getArcs()){
			String tail = getGroup(graph.getTail(arc)), head = getGroup(graph.getHead(arc));
			// Each member edge adds 1 to the group of each end, but only once when both ends share
			// a group. An edge a->b with a and b both in G adds 1 to G, not 2.
			data.replace(tail, GROUP_EDGE_NUMBER_ATTRIBUTE, (Double)data.getAnnotation(tail, GROUP_EDGE_NUMBER_ATTRIBUTE) + 1);
			if (!tail.equals(head)) data.replace(head, GROUP_EDGE_NUMBER_ATTRIBUTE, (Double)data.getAnnotation(head, GROUP_EDGE_NUMBER_ATTRIBUTE) + 1);
			// Within-group edges still count toward the group node, but they produce a self arc
			// only when self edges are included.
			if (tail.equals(head) && !_includeGroupSelfEdges) continue;
			String suffix = "";
			// With positive and negative edges separated, the interaction type is appended after
			// "=", so each type gets its own group arc.
			if (_separatePosNeg) suffix = "=" + CooccurrenceNetworkTools.getInteractionType(_network, arc.getIdentifier(), "interactionType", false);
			String arcId = tail + "->" + head + suffix;
			// Reuses an existing arc in the opposite direction, so member edges G1->G2 and G2->G1
			// add up on a single group arc.
			if (!groupGraph.hasArc(arcId) && groupGraph.hasArc(head + "->" + tail + suffix)) arcId = head + "->" + tail + suffix;
			if (!groupGraph.hasArc(arcId)){
				// The head group is the part before "=", so the type suffix is not read as part of
				// the node name.
				groupGraph.addArc(arcId, groupGraph.getNode(arcId.split("->")[0]), groupGraph.getNode(arcId.split("->")[1].split("=")[0]));
				data.put(arcId, CROSSGROUP_EDGE_NUMBER_ATTRIBUTE, 0.0);
				if (_separatePosNeg) data.put(arcId, "interactionType", suffix.substring(1));
			}
			data.replace(arcId, CROSSGROUP_EDGE_NUMBER_ATTRIBUTE, (Double)data.getAnnotation(arcId, CROSSGROUP_EDGE_NUMBER_ATTRIBUTE) + 1);
		}
		if (!_omitPValComp) computePValues(groupVsMembers, graph.getNumNodes(), graph.getNumArcs());
	}

	private void computePValues(Map<String, Integer> groupVsMembers, int nodeNumber, int edgeNumber){
		// All node pairs of the full network form the population. For example, 10 nodes give 45
		// pairs.
		int allPairs = nodeNumber * (nodeNumber - 1) / 2;
		Graph groupGraph = _groupNetwork.getGraph();
		for (Arc arc : groupGraph.getArcs()){
			int n1 = groupVsMembers.get(groupGraph.getTail(arc).getIdentifier()), n2 = groupVsMembers.get(groupGraph.getHead(arc).getIdentifier());
			// A self arc draws from the pairs inside one group, and other arcs draw from the pairs
			// with one end in each group. Groups of 3 and 4 give 12 pairs, and a lone group of 4
			// gives 6.
			int groupPairs = groupGraph.getTail(arc) == groupGraph.getHead(arc) ? n1 * (n1 - 1) / 2 : n1 * n2;
			int observed = ((Double)_groupNetwork.getDataAnnotation(arc.getIdentifier(), CROSSGROUP_EDGE_NUMBER_ATTRIBUTE)).intValue();
			// The population is allPairs, of which edgeNumber are edges, and groupPairs pairs are
			// drawn. The p-value sums the pdf from observed upward, giving P(X >= observed).
			HyperGeometric hypergeom = new HyperGeometric(allPairs, edgeNumber, groupPairs, null);
			double pValue = 0;
			for (int k = observed; k <= Math.min(edgeNumber, groupPairs); k++) pValue += hypergeom.pdf(k);
			// Capped at 1 because a sum of rounded pdf terms can slightly exceed it.
			_groupNetwork.getDatas().get(0).put(arc.getIdentifier(), CooccurrenceNetworkBuilder.P_VALUE, Math.min(1.0, pValue));
		}
	}

	public GraphDataLinker getGroupNetwork() {
		return _groupNetwork;
	}

	public void setNetwork(GraphDataLinker network) {
		this._network = network;
	}

	public void setGroupAttribute(String groupAttribute) {
		this._groupAttribute = groupAttribute;
	}

	public void setGroupPrefixAttribute(String groupPrefixAttribute) {
		this._groupPrefixAttribute = groupPrefixAttribute;
	}

	public void setIncludeGroupSelfEdges(boolean includeGroupSelfEdges) {
		this._includeGroupSelfEdges = includeGroupSelfEdges;
	}

	public void setOmitPValComp(boolean omitPValComp) {
		this._omitPValComp = omitPValComp;
	}

	public void setSeparatePosNeg(boolean separatePosNeg) {
		this._separatePosNeg = separatePosNeg;
	}
}
