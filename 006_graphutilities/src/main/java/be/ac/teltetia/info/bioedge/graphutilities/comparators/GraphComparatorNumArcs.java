package be.ac.teltetia.info.bioedge.graphutilities.comparators;

import be.ac.valtevel.scmbb.snow.graph.core.Graph;

import java.util.Comparator;

/**
 * Orders graphs by ascending number of arcs.
 */
public class GraphComparatorNumArcs implements Comparator<Graph> {

	@Override
	public int compare(Graph g1, Graph g2) {
		return Integer.compare(g1.getNumArcs(), g2.getNumArcs());
	}
}
