// Stand-in for the Cytoscape 3 host type org.cytoscape.service.util.CyServiceRegistrar: an app hands the
// host its actions (CyAction) and side panels (CytoPanelComponent) through it.
package org.cytoscape.service.util;

import java.util.Properties;

public interface CyServiceRegistrar {

	void registerService(Object service, Class<?> serviceClass, Properties props);
}
