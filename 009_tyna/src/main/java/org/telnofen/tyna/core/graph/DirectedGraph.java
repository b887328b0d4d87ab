/*
 * Marks a graph as directed and declares nothing beyond Graph.
 */
package org.telnofen.tyna.core.graph;

public interface DirectedGraph extends Graph {
}
