// Stand-in for the Cytoscape 2 host type cytoscape.plugin.CytoscapePlugin: the base of every plug-in,
// which the host builds with the no-argument constructor.
package cytoscape.plugin;

public abstract class CytoscapePlugin {

	public CytoscapePlugin() {
	}
}
