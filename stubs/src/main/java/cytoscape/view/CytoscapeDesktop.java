// Stand-in for the Cytoscape 2 host type cytoscape.view.CytoscapeDesktop: a window with the menus,
// the list of networks (the selected one is current) and the current network's edges as text.
package cytoscape.view;

import cytoscape.CyEdge;
import cytoscape.CyNetwork;
import cytoscape.Cytoscape;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CytoscapeDesktop extends JFrame implements ListSelectionListener {

	protected CyMenus cyMenus = new CyMenus();

	protected JList networkList = new JList();

	protected JTextArea networkText = new JTextArea(20, 40);

	public CytoscapeDesktop() {
		super("Cytoscape (stand-in)");
		setJMenuBar(cyMenus.getMenuBar());
		networkList.addListSelectionListener(this);
		networkText.setEditable(false);
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				new JScrollPane(networkList), new JScrollPane(networkText)), BorderLayout.CENTER);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(800, 500);
	}

	public CyMenus getCyMenus() {
		return cyMenus;
	}

	/** Shows the networks again, the current one selected. */
	public void networksChanged() {
		networkList.setListData(Cytoscape.getNetworkSet().toArray());
		networkList.setSelectedValue(Cytoscape.getCurrentNetwork(), true);
		StringBuffer sb = new StringBuffer();
		CyNetwork network = Cytoscape.getCurrentNetwork();
		for (Iterator iter = network.edgesList().iterator(); iter.hasNext();) {
			sb.append(((CyEdge) iter.next()).getIdentifier()).append('\n');
		}
		networkText.setText(sb.toString());
	}

	public void valueChanged(ListSelectionEvent e) {
		CyNetwork network = (CyNetwork) networkList.getSelectedValue();
		if (!e.getValueIsAdjusting() && network != null && network != Cytoscape.getCurrentNetwork()) {
			Cytoscape.setCurrentNetwork(network.getIdentifier());
		}
	}
}
