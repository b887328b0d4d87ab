// Stand-in for the Cytoscape 3 host's launcher: opens a desktop with a menu bar and a west side panel,
// builds each app class given as an argument with the host's CyAppAdapter, as the host does, and puts
// the actions the apps register into their preferred menus and the panels into the west side panel.
package org.cytoscape.launcher;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.cytoscape.app.CyAppAdapter;
import org.cytoscape.application.swing.CyAction;
import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.application.swing.CytoPanelName;
import org.cytoscape.service.util.CyServiceRegistrar;

public class Launcher extends JFrame implements CyAppAdapter, CyServiceRegistrar {

	protected JTabbedPane westPanel = new JTabbedPane();

	public Launcher() {
		super("Cytoscape 3 (stand-in)");
		setJMenuBar(new javax.swing.JMenuBar());
		getMenu("Apps");
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, westPanel,
				new JLabel("(network views)", JLabel.CENTER)), BorderLayout.CENTER);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1100, 800);
	}

	public CyServiceRegistrar getCyServiceRegistrar() {
		return this;
	}

	public void registerService(Object service, Class<?> serviceClass, Properties props) {
		if (serviceClass == CyAction.class) {
			CyAction action = (CyAction) service;
			getMenu(action.getPreferredMenu()).add(new JMenuItem(action));
		}
		else if (serviceClass == CytoPanelComponent.class
				&& ((CytoPanelComponent) service).getCytoPanelName() == CytoPanelName.WEST) {
			CytoPanelComponent panel = (CytoPanelComponent) service;
			westPanel.addTab(panel.getTitle(), panel.getIcon(), panel.getComponent());
		}
		else {
			throw new IllegalArgumentException("The stand-in host does not take " + serviceClass);
		}
	}

	/** Returns the top-level menu of this name, adding it if missing. */
	public JMenu getMenu(String name) {
		for (int i = 0; i < getJMenuBar().getMenuCount(); i++) {
			if (getJMenuBar().getMenu(i).getText().equals(name)) {
				return getJMenuBar().getMenu(i);
			}
		}
		return getJMenuBar().add(new JMenu(name));
	}

	public static void main(final String[] args) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					Launcher launcher = new Launcher();
					for (String app : args) {
						Class.forName(app).getConstructor(CyAppAdapter.class).newInstance(launcher);
					}
					launcher.setVisible(true);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
