/*
 * Holds the settings a metabolic graph constructor reads: graph type, database, organism and
 * custom reaction sets, a MetabolicGraphFilter and the graph being built. Requested node attribute
 * names are kept in a set. The four boolean flags mirror that set only after
 * initAttributeIndication runs, so changing the set leaves the flags as they were until it is
 * called again.
 */
package be.ac.valtevel.bigre.metabolicdatabase.core;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings shared by the metabolic graph constructors: graph type, database, organisms, custom
 * reactions, filter and the node attributes to add (Label, FORMULA, Equation, ECNumber).
 */
public abstract class BasicMetabolicGraphConstructor implements MetabolicGraphConstructor {

	/**
	 * This flag is separate from the filter's own public directed field, and this class does not
	 * copy one into the other.
	 */
	public boolean directed = false;

	protected Set<String> _organisms = new HashSet<String>();

	protected Set<String> _customReactions = new HashSet<String>();

	protected MetabolicGraphFilter _filter = new MetabolicGraphFilter();

	protected GraphDataLinker _metabolicGraph;

	protected boolean _setLabel = false;

	protected boolean _setFormula = false;

	protected boolean _setEquation = false;

	protected boolean _setEc = false;

	private String _graphType = "";

	private String _database = "";

	private Set<String> _attributes = new HashSet<String>();

	public void setGraphType(String graphType) {
		_graphType = graphType;
	}

	public String getGraphType() {
		return _graphType;
	}

	public void setDatabase(String database) {
		_database = database;
	}

	public String getDatabase() {
		return _database;
	}

	public Set<String> getOrganisms() {
		return _organisms;
	}

	public Set<String> getCustomReactions() {
		return _customReactions;
	}

	public MetabolicGraphFilter getFilter() {
		return _filter;
	}

	public GraphDataLinker getMetabolicGraph() {
		return _metabolicGraph;
	}

	public void setMetabolicGraph(GraphDataLinker metabolicGraph) {
		_metabolicGraph = metabolicGraph;
	}

	public Set<String> getAttributes() {
		return _attributes;
	}

	/**
	 * The set is stored as given, so later changes to it show through getAttributes. The flags
	 * follow only on the next initAttributeIndication.
	 */
	public void setAttributes(HashSet<String> attributes) {
		_attributes = attributes;
	}

	public void resetAttributeIndication() {
		_setLabel = false;
		_setFormula = false;
		_setEquation = false;
		_setEc = false;
	}

	/** sets the flags of the attributes asked for in the attribute set */
	public void initAttributeIndication() {
		// Matching is exact and case-sensitive, so "label" or "Formula" sets no flag.
		_setLabel = _attributes.contains("Label");
		_setFormula = _attributes.contains("FORMULA");
		_setEquation = _attributes.contains("Equation");
		_setEc = _attributes.contains("ECNumber");
	}
}
