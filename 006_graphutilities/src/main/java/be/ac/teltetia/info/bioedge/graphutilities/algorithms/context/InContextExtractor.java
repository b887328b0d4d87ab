package be.ac.teltetia.info.bioedge.graphutilities.algorithms.context;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;

/**
 * A class extracting the in-contexts of a set of nodes
 */
public class InContextExtractor extends AbstractContextExtractor {

    @Override
    protected Collection<Arc> getIncidentArcs(Graph G, Node n) {
        // Only arcs ending at n, so the context grows backwards toward predecessors.
        return G.getInArcs(n);
    }
}
