package org.telnofen.tyna.webapp.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import org.telnofen.tyna.core.graph.Node;
import org.telnofen.tyna.core.graph.NodeIterator;

/**
 * This class represents data information about categories found in 
 * a text file.  The text file format used in this class assumes that
 * categories and their node components are separated by tabs.  The
 * first column in each line of the text file (the portion before the
 * first tab) contains the category name, and the rest of the columns
 * in the line contain nodes which are associated to the category.
 *
 */
public class CategoryInfo {
	
	/** The map of categories to nodes. */
	protected Map categoriesToNodes = null;
	
	/** The map of nodes to categories. */
	protected Map nodesToCategories = null;
	
	/** Constructor. */
	public CategoryInfo(InputStream src) throws IOException {
		
		// Initialize category and node hashmaps
		categoriesToNodes = new LinkedHashMap();
		nodesToCategories = new LinkedHashMap();
		
		// Read categories from the source
		BufferedReader br = new BufferedReader(new InputStreamReader(src));
		String line = br.readLine();
		String categoryName;
		Set categorySet;
		StringTokenizer st;
		String nodeName;
		Node node;
		Set nodeSet;
		while (line != null) {
			
			// Skip blank lines
			if (line.trim().length() == 0) {
				line = br.readLine();
				continue;
			}
			
			// Parse the line
			st = new StringTokenizer(line, "\t", false);
			// The blank-line check above guarantees a token here, since tabs count as whitespace
			// for trim(). StringTokenizer skips empty fields, so consecutive tabs never yield
			// empty node names.
			categoryName = st.nextToken();
			
			// Insert mapping from categoryName to category set
			categorySet = (Set) categoriesToNodes.get(categoryName);
			if (categorySet == null) {
				categorySet = new HashSet();
				// A category that appears on several lines is merged into one set. The
				// LinkedHashMap keeps categories in first-appearance order. A line with only a
				// name still creates an empty category.
				categoriesToNodes.put(categoryName, categorySet);
			}
			
			// Add nodes from each token on the line (other than the first
			// token which contains the category name).
			while (st.hasMoreTokens()) {
				// Node names are upper-cased, so "abc" and "ABC" give the same name. Category
				// names keep their case, so lookups by category are case-sensitive.
				nodeName = st.nextToken().toUpperCase();
				node = new Node(nodeName, null);
				nodeSet = (Set) nodesToCategories.get(node);
				if (nodeSet == null) {
					nodeSet = new HashSet();
					nodesToCategories.put(node, nodeSet);
				}
				// Both maps are updated together, so every category-to-node link has a matching
				// node-to-category link.
				categorySet.add(node);
				nodeSet.add(categoryName);
			}
			line = br.readLine();
			
		}
		
	}
	
	/** Returns the category names in an array. */
	public String[] getCategoryNames() {
		return (String[]) categoriesToNodes.keySet().toArray(new String[0]);
	}
	
	/**
	 * Returns a NodeIterator for the given category name.
	 * @param categoryName The category name.
	 * @return A NodeIterator for the given category name.
	 */
	public NodeIterator getNodeIterator(String categoryName) {
		Set categorySet = (Set) categoriesToNodes.get(categoryName);
		if (categorySet == null) {
			// Unknown categories give null here but 0 from getNodeCount.
			return null;
		} else {
			// Nodes come from a HashSet, so their order is unspecified.
			return new CategoryInfoNodeIterator(categorySet.iterator());
		}
	}

	/**
	 * Returns the number of nodes belonging to the given category.
	 * @param categoryName The category name.
	 * @return The number of nodes belonging to the given category.
	 */
	public int getNodeCount(String categoryName) {
		Set categorySet = (Set) categoriesToNodes.get(categoryName);
		if (categorySet == null) {
			return 0;
		} else {
			return categorySet.size();
		}
	}

	/** A NodeIterator for this class. */
	protected class CategoryInfoNodeIterator implements NodeIterator {
		
		/** The iterator the NodeIterator is based. */
		protected Iterator iter = null;
		
		/** Constructors. */
		protected CategoryInfoNodeIterator(Iterator iter) {
			super();
			this.iter = iter;
		}
		
		/** Returns true if the iteration has more nodes. */
		public boolean hasNext() throws ConcurrentModificationException {
			return iter.hasNext();
		}
		
		/**
		 *  Returns the next node in the iteration.
		 */
		public Node next() throws ConcurrentModificationException,
				NoSuchElementException {	
			return (Node) iter.next();
		}
		
	}
	
}
