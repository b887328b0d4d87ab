/*
 * Marks a storable graph as undirected and adds no methods.
 */
package org.telnofen.tyna.core.graph;

public interface AdvancedUndirectedGraph extends AdvancedGraph {
}
