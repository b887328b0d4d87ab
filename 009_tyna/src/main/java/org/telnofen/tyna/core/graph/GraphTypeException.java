package org.telnofen.tyna.core.graph;

/**
 * Thrown when a graph is not of the type asked for (directed, multigraph).
 */
public class GraphTypeException extends Exception {

	public GraphTypeException(String message) {
		super(message);
	}
}
