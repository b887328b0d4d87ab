// Stand-in for the Cytoscape 3 host type org.cytoscape.application.swing.CytoPanelName: the side panels.
package org.cytoscape.application.swing;

public enum CytoPanelName {
	WEST
}
