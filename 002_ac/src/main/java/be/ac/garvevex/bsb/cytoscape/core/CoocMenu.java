package be.ac.garvevex.bsb.cytoscape.core;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * The CoNet main window, and the panel of its entries to dock elsewhere. Both are built once;
 * each holds its own CoocPanel. Errors and reports go to the logger, which the panels show.
 */
public class CoocMenu extends JFrame {

	private static final long serialVersionUID = 1L;

	public static Logger logger = Logger.getLogger(CoocMenu.class);

	private static CoocMenu _instance;

	private static CoocPanel _coocPanel;

	private CoocMenu() {
		super("CoNet");
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		getContentPane().add(new JScrollPane(new CoocPanel()));
	}

	public static synchronized CoocMenu getInstance() throws IOException {
		if (_instance == null) {
			_instance = new CoocMenu();
		}
		return _instance;
	}

	public static synchronized CoocPanel getCoocPanelInstance() throws IOException {
		if (_coocPanel == null) {
			_coocPanel = new CoocPanel();
		}
		return _coocPanel;
	}
}
