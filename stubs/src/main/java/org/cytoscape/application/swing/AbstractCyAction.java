// Stand-in for the Cytoscape 3 host type org.cytoscape.application.swing.AbstractCyAction: a named
// action; subclasses give actionPerformed.
package org.cytoscape.application.swing;

import javax.swing.AbstractAction;

public abstract class AbstractCyAction extends AbstractAction implements CyAction {

	protected String preferredMenu;

	public AbstractCyAction(String name) {
		super(name);
	}

	public void setPreferredMenu(String preferredMenu) {
		this.preferredMenu = preferredMenu;
	}

	public String getPreferredMenu() {
		return preferredMenu;
	}
}
