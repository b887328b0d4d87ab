package be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Collection;

/**
 * A traversal of a directed graph.
 *
 * @param <R> the type of the object representing the result
 *                of the traversal.
 * @param <I> the type of the object representing additional information used
 *                by the traversal. Generally, 'I' is either a 'Node' or an 
 *                'Object'.
 */
public abstract class DirectedTraversal<R,I> extends Traversal<R, I> {

	@Override
	protected Collection<Arc> getIncidentArcs(Node n) {
		return G.getOutArcs(n);
	}


}
