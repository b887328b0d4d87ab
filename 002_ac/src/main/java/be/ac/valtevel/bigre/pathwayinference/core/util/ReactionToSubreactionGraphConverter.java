package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Rewrites a reaction graph (compound and reaction nodes) into an RPAIR graph: each reaction is
 * replaced by the reactant pairs the RPAIR file lists for it (lines: reaction, RPAIR, left
 * compound, right compound, RPAIR class; "#" lines are comments). RPAIR nodes carry ObjectType
 * "Reaction", the RPAIR id as exclusion attribute and the reactions they come from as
 * "Exclusion.Group"; arcs carry the class as "RPAIRS.Linkage.Type". In directed graphs the node
 * "RP>" runs from the left to the right compound of the RPAIR and "RP<" the other way.
 */
public class ReactionToSubreactionGraphConverter {

	public boolean directed = false;

	private GraphDataLinker _reactionGraph;
	private String _rpairFile;
	private String _exclusionAttribute;
	private Set<String> _classes;
	private Set<String> _removedCompounds = new HashSet<String>();
	private GraphDataLinker _rpairGraph;

	/**
	 * @param subreactionClasses the RPAIR classes to keep (empty: all)
	 */
	public ReactionToSubreactionGraphConverter(GraphDataLinker reactionGraph, String rpairFile, String exclusionAttribute,
			HashSet<String> subreactionClasses) {
		_reactionGraph = reactionGraph;
		_rpairFile = rpairFile;
		_exclusionAttribute = exclusionAttribute;
		_classes = subreactionClasses;
	}

	public void setRemovedCompounds(Set<String> removedCompounds) {
		_removedCompounds = removedCompounds;
	}

	public void convert() {
		HashMap<String, List<String[]>> reactionVsRpairs = new HashMap<String, List<String[]>>();
		for (String line : IOTools.fileContentToString(_rpairFile).split("\r?\n")) {
			String[] fields = line.split("\t");
			if (line.startsWith("#") || fields.length < 5) {
				continue;
			}
			if (!reactionVsRpairs.containsKey(fields[0])) {
				reactionVsRpairs.put(fields[0], new ArrayList<String[]>());
			}
			reactionVsRpairs.get(fields[0]).add(fields);
		}
		Graph reactionGraph = _reactionGraph.getGraph();
		Graph graph = Graph.newGraph(reactionGraph.getIdentifier());
		Data data = Data.newData(_reactionGraph.getDatas().isEmpty() ? graph.getIdentifier() + "_data" : _reactionGraph.getDatas().get(0).getIdentifier());
		_rpairGraph = GraphDataLinker.newGraphDataLinker(graph);
		_rpairGraph.addData(data);
		for (Node reactionNode : reactionGraph.getNodes()) {
			String reaction = (String) _reactionGraph.getDataAnnotation(reactionNode.getIdentifier(), _exclusionAttribute);
			if (!"Reaction".equals(_reactionGraph.getDataAnnotation(reactionNode.getIdentifier(), "ObjectType")) || reaction == null
					|| !reactionVsRpairs.containsKey(reaction)) {
				continue;
			}
			for (String[] rpair : reactionVsRpairs.get(reaction)) {
				if ((!_classes.isEmpty() && !_classes.contains(rpair[4])) || _removedCompounds.contains(rpair[2])
						|| _removedCompounds.contains(rpair[3])) {
					continue;
				}
				if (!directed) {
					addRpair(graph, data, rpair[1], rpair[2], rpair[3], rpair[4], reaction);
					addArc(graph, data, rpair[1], rpair[2], rpair[4]);
					addArc(graph, data, rpair[3], rpair[1], rpair[4]);
				} else if (reactionGraph.getPredecessors(reactionNode).contains(reactionGraph.getNode(rpair[3]))
						&& reactionGraph.getSuccessors(reactionNode).contains(reactionGraph.getNode(rpair[2]))) {
					addRpair(graph, data, rpair[1] + "<", rpair[3], rpair[2], rpair[4], reaction);
				} else {
					addRpair(graph, data, rpair[1] + ">", rpair[2], rpair[3], rpair[4], reaction);
				}
			}
		}
	}

	/** adds the RPAIR node and the arcs substrate -> RPAIR -> product */
	private void addRpair(Graph graph, Data data, String node, String substrate, String product, String rpairClass, String reaction) {
		for (String compound : new String[] { substrate, product }) {
			if (!graph.hasNode(compound)) {
				graph.addNode(compound);
				data.put(compound, "ObjectType", "Compound");
				data.put(compound, _exclusionAttribute, compound);
			}
		}
		if (!graph.hasNode(node)) {
			graph.addNode(node);
			data.put(node, "ObjectType", "Reaction");
			data.put(node, _exclusionAttribute, node.replaceAll("[<>]$", ""));
			data.put(node, "Exclusion.Group", new Vector<String>());
		}
		Vector<String> group = (Vector<String>) data.getAnnotation(node, "Exclusion.Group");
		if (!group.contains(reaction)) {
			group.add(reaction);
		}
		addArc(graph, data, substrate, node, rpairClass);
		addArc(graph, data, node, product, rpairClass);
	}

	private void addArc(Graph graph, Data data, String tail, String head, String rpairClass) {
		String arc = tail + "->" + head;
		if (!graph.hasArc(arc)) {
			graph.addArc(arc, graph.getNode(tail), graph.getNode(head));
			data.put(arc, "RPAIRS.Linkage.Type", rpairClass);
		}
	}

	public GraphDataLinker getConvertedMetabolicGraph() {
		return _rpairGraph;
	}
}
