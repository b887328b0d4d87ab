// Stand-in for the Cytoscape 2 host type cytoscape.view.CyMenus: the desktop's menu bar.
package cytoscape.view;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class CyMenus {

	protected JMenuBar menuBar = new JMenuBar();

	protected JMenu operationsMenu = new JMenu("Operations");

	CyMenus() {
		menuBar.add(operationsMenu);
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public JMenu getOperationsMenu() {
		return operationsMenu;
	}
}
