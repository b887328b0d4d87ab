package org.telnofen.tyna.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.telnofen.tyna.core.graph.Graph;
import org.telnofen.tyna.core.graph.GraphTypeException;

/**
 * Provides an Interface to Read a Graph from Different Types of Data Sources
 * 
 */
public interface GraphReader {

	/**
	 * Reads the graph from the input stream.
	 * 
	 * @param in the input stream.
	 * @param isDirected is graph directed.
	 * @param isMultigraph is graph a multigraph.
	 * @return the graph that was read.
	 * @throws GraphTypeException.
	 * @throws IOException.
	 * @throws InputFormatException.
	 */
	public Graph readGraph(InputStream in, boolean isDirected, boolean isMultigraph)
			throws GraphTypeException, IOException, InputFormatException;

	/**
	 * Reads the graph from the input reader.
	 * 
	 * @param in the input reader.
	 * @param isDirected is graph directed.
	 * @param isMultigraph is graph a multigraph.
	 * @return the graph that was read.
	 * @throws GraphTypeException.
	 * @throws IOException.
	 * @throws InputFormatException.
	 */
	public Graph readGraph(Reader in, boolean isDirected, boolean isMultigraph)
			throws GraphTypeException, IOException, InputFormatException;
}
