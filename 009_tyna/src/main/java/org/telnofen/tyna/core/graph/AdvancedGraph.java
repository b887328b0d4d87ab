package org.telnofen.tyna.core.graph;

import java.io.Serializable;

/**
 * A graph that can be stored as a serialized object.
 */
public interface AdvancedGraph extends Graph, Serializable {
}
