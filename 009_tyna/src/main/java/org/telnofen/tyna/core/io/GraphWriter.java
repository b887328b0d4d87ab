package org.telnofen.tyna.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.telnofen.tyna.core.graph.Graph;
import org.telnofen.tyna.core.graph.GraphTypeException;

/**
 * Provides an Interface to Write a Graph to Different Types of Data Sinks
 * 
 */
public interface GraphWriter {

	/**
	 * Writes the graph to the output stream.
	 * 
	 * @param graph the given graph.
	 * @param out the output stream.
	 * @throws GraphTypeException.
	 * @throws IOException.
	 */
	public void writeGraph(Graph graph, OutputStream out) throws GraphTypeException, IOException;

	/**
	 * Writes the graph to the writer.
	 * 
	 * @param graph the given graph.
	 * @param out the output writer.
	 * @throws GraphTypeException.
	 * @throws IOException.
	 */
	public void writeGraph(Graph graph, Writer out) throws GraphTypeException, IOException;
}
