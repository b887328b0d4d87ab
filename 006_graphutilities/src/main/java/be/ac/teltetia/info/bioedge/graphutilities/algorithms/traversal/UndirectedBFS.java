package be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal;

import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * An undirected traversal from a single start node, performed with the
 * breadth-first traversal.
 *
 * @param <R> the type of the object representing the result
 *                of the traversal.
 * @param <I> the type of the object representing additional information used
 *                by the traversal. Generally, 'I' is either a 'Node' or an 
 *                'Object'.
 */
public class UndirectedBFS<R,I> extends UndirectedTraversal<R, I> {

	@Override
	public R execute(Graph g, Node start, I info) {
		init(g);
		return bfsTraversal(start);
	}
}
