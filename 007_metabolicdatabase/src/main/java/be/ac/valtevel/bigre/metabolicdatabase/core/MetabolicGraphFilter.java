package be.ac.valtevel.bigre.metabolicdatabase.core;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Removes excluded compounds and reactions (by node identifier or ExclusionAttribute, in directed
 * graphs also the "R>" and "R<" nodes of an excluded "R") and, if filterRPairClasses, the RPAIR nodes
 * none of whose classes in the RPAIR list (rpairListLocation: reaction, RPAIR, left, right, class)
 * is among the subreaction classes. Arcs of removed nodes go with them.
 */
public class MetabolicGraphFilter {

	public boolean filterRPairClasses = false;

	public boolean directed = false;

	public String rpairListLocation = "";

	private HashSet<String> _subreactionClasses = new HashSet<String>();

	private HashSet<String> _excludedCompounds = new HashSet<String>();

	private HashSet<String> _excludedReactions = new HashSet<String>();

	private GraphDataLinker _filtered;

	public Set<String> getSubreactionClasses() {
		return _subreactionClasses;
	}

	public Set<String> getExcludedCompounds() {
		return _excludedCompounds;
	}

	public Set<String> getExcludedReactions() {
		return _excludedReactions;
	}

	public void setExcludedReactions(HashSet<String> excludedReactions) {
		_excludedReactions = excludedReactions;
	}

	public void filter(GraphDataLinker gdl) {
		_filtered = BranoTix.copyGraphDataLinker(gdl);
		Set<String> keptRpairs = new HashSet<String>();
		if (filterRPairClasses) {
			for (String line : IOTools.fileContentToString(rpairListLocation).split("\r?\n")) {
				String[] fields = line.split("\t");
				if (!line.startsWith("#") && fields.length > 4 && _subreactionClasses.contains(fields[4])) {
					keptRpairs.add(fields[1]);
				}
			}
		}
		List<Node> removed = new ArrayList<Node>();
		for (Node node : _filtered.getGraph().getNodes()) {
			String id = node.getIdentifier();
			Object exclusion = _filtered.getDataAnnotation(id, "ExclusionAttribute");
			String bareId = directed ? id.replaceAll("[<>]$", "") : id;
			boolean compound = "Compound".equals(_filtered.getDataAnnotation(id, "ObjectType"));
			Set<String> excluded = compound ? _excludedCompounds : _excludedReactions;
			if (excluded.contains(id) || excluded.contains(bareId) || excluded.contains(exclusion)
					|| (filterRPairClasses && !compound && !keptRpairs.contains(exclusion == null ? bareId : exclusion))) {
				removed.add(node);
			}
		}
		for (Node node : removed) {
			_filtered.getGraph().removeNode(node);
		}
	}

	/** @return the filtered graph (GraphDataLinker) */
	public Object getObject() {
		return _filtered;
	}
}
