package be.ac.garvevex.bsb.cytoscape3.port;

import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.cytoscape.app.CyAppAdapter;
import org.cytoscape.application.swing.AbstractCyAction;

/**
 * This class instantiates a menu item that calls the CoNet
 * UI.
 * 
 */
public class CoocCytoscape3MenuAction extends AbstractCyAction {
	public CoocCytoscape3MenuAction(CyAppAdapter appCntxt) {
		super("CoNet");
		setPreferredMenu("Apps");
	}
	public void actionPerformed(ActionEvent e) {
		//get the instance of CoocMenu and start the UI
		try {
			// The size is reset to 600x750 on every click before showing. An IOException is only
			// printed, so the click then shows nothing.
			CoocMenu singletonFrame = CoocMenu.getInstance();
			singletonFrame.setSize(600, 750);
			singletonFrame.setVisible(true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	
}
