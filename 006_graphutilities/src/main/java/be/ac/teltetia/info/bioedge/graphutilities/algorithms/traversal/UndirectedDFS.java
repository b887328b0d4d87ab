package be.ac.teltetia.info.bioedge.graphutilities.algorithms.traversal;

import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * An undirected depth-first search traversal.
 *
 * @param <R> the type of the object representing the result
 *                of the traversal.
 * @param <I> the type of the object representing additional information used
 *                by the traversal.
 */
public class UndirectedDFS<R,I> extends UndirectedTraversal<R, I> {

	@Override
	public R execute(Graph g, Node start, I info) {
		init(g);
		return dfsTraversal(start);
	}
}
