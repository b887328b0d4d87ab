// Stand-in for the Cytoscape 2 host type cytoscape.CyNode (the host itself is not served by a registry).
package cytoscape;

public class CyNode {

	protected String identifier;

	CyNode(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String toString() {
		return identifier;
	}
}
