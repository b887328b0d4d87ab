// Stand-in for the Cytoscape 2 host type cytoscape.CyEdge.
package cytoscape;

public class CyEdge {

	protected String identifier;

	protected CyNode source;

	protected CyNode target;

	CyEdge(String identifier, CyNode source, CyNode target) {
		this.identifier = identifier;
		this.source = source;
		this.target = target;
	}

	public String getIdentifier() {
		return identifier;
	}

	public CyNode getSource() {
		return source;
	}

	public CyNode getTarget() {
		return target;
	}

	public String toString() {
		return identifier;
	}
}
