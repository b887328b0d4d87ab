/*
 * Pull-style walk over edges: call hasNext before each next.
 */
package org.telnofen.tyna.core.graph;

public interface EdgeIterator {

	public boolean hasNext();

	public Edge next();
}
