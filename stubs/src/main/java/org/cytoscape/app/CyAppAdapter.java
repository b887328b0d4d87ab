// Stand-in for the Cytoscape 3 host type org.cytoscape.app.CyAppAdapter: what the host hands to an app.
package org.cytoscape.app;

import org.cytoscape.service.util.CyServiceRegistrar;

public interface CyAppAdapter {

	CyServiceRegistrar getCyServiceRegistrar();
}
