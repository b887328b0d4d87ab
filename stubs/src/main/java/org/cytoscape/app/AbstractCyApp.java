// Stand-in for the Cytoscape 3 host type org.cytoscape.app.AbstractCyApp: the base of an app, which the
// host builds with its CyAppAdapter.
package org.cytoscape.app;

public abstract class AbstractCyApp {

	protected final CyAppAdapter adapter;

	public AbstractCyApp(CyAppAdapter adapter) {
		this.adapter = adapter;
	}
}
