package be.ac.garvevex.bsb.cytoscape.core;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Shows a network in a network viewer.
 */
public interface NetworkVisualizer {

	public void setNetwork(GraphDataLinker network);

	public void visualizeNetwork();
}
