package be.ac.teltetia.info.bioedge.graphutilities.algorithms.context;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;

/**
 * A class extracting the contexts of a set of nodes
 */
public class ContextExtractor extends AbstractContextExtractor {

    @Override
    protected Collection<Arc> getIncidentArcs(Graph G, Node n) {
        // All arcs touching n, so expansion ignores direction in both ways.
        return G.getIncidentArcs(n);
    }
}
