package be.ac.teltetia.info.bioedge.graphutilities.algorithms.context;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;

/**
 * A class extracting the out-contexts of a set of nodes
 */
public class OutContextExtractor extends AbstractContextExtractor {

    @Override
    protected Collection<Arc> getIncidentArcs(Graph G, Node n) {
        // Only arcs leaving n, so the context grows forward toward successors.
        return G.getOutArcs(n);
    }

}
