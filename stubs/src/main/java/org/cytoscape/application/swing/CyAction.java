// Stand-in for the Cytoscape 3 host type org.cytoscape.application.swing.CyAction: an action the host
// puts in the menu it prefers.
package org.cytoscape.application.swing;

import javax.swing.Action;

public interface CyAction extends Action {

	String getPreferredMenu();
}
