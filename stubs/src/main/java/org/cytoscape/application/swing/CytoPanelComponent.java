// Stand-in for the Cytoscape 3 host type org.cytoscape.application.swing.CytoPanelComponent: a component
// the host docks in one of its side panels.
package org.cytoscape.application.swing;

import java.awt.Component;

import javax.swing.Icon;

public interface CytoPanelComponent {

	Component getComponent();

	CytoPanelName getCytoPanelName();

	String getTitle();

	Icon getIcon();
}
