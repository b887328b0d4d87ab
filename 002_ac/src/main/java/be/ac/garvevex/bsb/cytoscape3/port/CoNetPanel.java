/*
 * Wraps the CoNet panel obtained from CoocMenu in a Swing panel that Cytoscape docks on its west
 * side panel under the title "CoNet".
 */
package be.ac.garvevex.bsb.cytoscape3.port;

import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;

import java.awt.Component;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.application.swing.CytoPanelName;

public class CoNetPanel extends JPanel implements CytoPanelComponent {

	private static final long serialVersionUID = 8292806967891823933L;

	public CoNetPanel() {
		this.setSize(500, 650);		
		JLabel panelLabel = new JLabel("CoNet");
		add(panelLabel);
		try {
			// If fetching the CoNet panel throws IOException, the stack trace is printed and this
			// panel keeps only its label.
			add(CoocMenu.getCoocPanelInstance());
		} catch (IOException e) {
			e.printStackTrace();
		}	
		setVisible(true);
	}

	@Override
	public Component getComponent() {
		// Cytoscape is handed this panel itself, so the label and embedded panel added in the
		// constructor are what it displays.
		return this;
	}
	
	@Override
	public CytoPanelName getCytoPanelName() {
		return CytoPanelName.WEST;
	}
	

	@Override
	public String getTitle() {
		return "CoNet";
	}

	@Override
	public Icon getIcon() {
		return null;
	}

}
