package be.ac.valtevel.scmbb.snow.graph.core;

/**
 * A node of a {@link Graph}, created by {@link Graph#addNode(String)}.
 */
public class Node {

	private final String identifier;

	Node(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String toString() {
		return identifier;
	}
}
