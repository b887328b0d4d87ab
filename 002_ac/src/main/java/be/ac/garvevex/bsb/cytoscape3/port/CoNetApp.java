package be.ac.garvevex.bsb.cytoscape3.port;

import java.util.Properties;

import org.cytoscape.app.AbstractCyApp;
import org.cytoscape.app.CyAppAdapter;
import org.cytoscape.application.swing.CyAction;
import org.cytoscape.application.swing.CytoPanelComponent;

/**
 * The CoNet app, built by the Cytoscape 3 host: registers the "CoNet" item of the Apps menu and
 * the CoNet side panel.
 */
public class CoNetApp extends AbstractCyApp {

	public CoNetApp(CyAppAdapter adapter) {
		super(adapter);
		adapter.getCyServiceRegistrar().registerService(new CoocCytoscape3MenuAction(adapter), CyAction.class,
				new Properties());
		adapter.getCyServiceRegistrar().registerService(new CoNetPanel(), CytoPanelComponent.class, new Properties());
	}
}
