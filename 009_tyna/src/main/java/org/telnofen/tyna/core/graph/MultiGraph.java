package org.telnofen.tyna.core.graph;

/**
 * A graph that may hold several edges between the same nodes.
 */
public interface MultiGraph extends Graph {
}
