package org.telnofen.tyna.core.graph;

/**
 * A graph built edge by edge.
 */
public interface Graph {

	/**
	 * Adds an edge.
	 * 
	 * @param edge the edge.
	 * @param addNodes true if either node may not be in the graph yet; false if both are.
	 * @throws GraphTypeException if the graph type does not allow the edge.
	 */
	public void addEdge(Edge edge, boolean addNodes) throws GraphTypeException;

	public EdgeIterator getEdgeIterator();

	public int getEdgeCount();
}
