package be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;

/**
 * A traversal of a graph that ignores the direction of its arcs.
 *
 * @param <R> the type of the object representing the result
 *                of the traversal.
 * @param <I> the type of the object representing additional information used
 *                by the traversal.
 */
public abstract class UndirectedTraversal<R,I> extends Traversal<R, I> {

	@Override
	protected Collection<Arc> getIncidentArcs(Node n) {
		return G.getIncidentArcs(n);
	}
}
