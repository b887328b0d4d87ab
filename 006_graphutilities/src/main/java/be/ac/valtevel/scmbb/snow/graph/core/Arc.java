package be.ac.valtevel.scmbb.snow.graph.core;

/**
 * An arc of a {@link Graph} from its tail to its head, created by
 * {@link Graph#addArc(String, Node, Node)}.
 */
public class Arc {

	private final String identifier;
	final Node tail;
	final Node head;

	Arc(String identifier, Node tail, Node head) {
		this.identifier = identifier;
		this.tail = tail;
		this.head = head;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String toString() {
		return identifier;
	}
}
