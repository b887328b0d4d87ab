/*
 * Pull-style walk over nodes: call hasNext before each next.
 */
package org.telnofen.tyna.core.graph;

public interface NodeIterator {

	public boolean hasNext();

	public Node next();
}
