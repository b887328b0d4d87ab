/*
 * Swing window that lists networks stored on the tYNA web service and loads a chosen one into
 * Cytoscape. The constructor builds optional login fields, a list-type chooser, a List button, a
 * three-column table and a Load button, and wires both buttons to the single actionPerformed
 * handler. Pressing List calls listNetworks and replaces the table model with one row per network.
 * Pressing Load reads the ID and name from the selected row, downloads that network's text and
 * passes it to InteractionsReader2.createNetwork. Listing has to happen before loading, because
 * the table starts empty.
 */
package org.telnofen.tyna.cytoscape;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.telnofen.tyna.webapp.data.Network;
import org.telnofen.tyna.webservice.TYNA;
import org.telnofen.tyna.webservice.TYNAService;
import org.telnofen.tyna.webservice.TYNAServiceLocator;

public class TYNADownloadWin extends JFrame implements ActionListener {

	protected JCheckBox loginCheckBox = null;

	protected JTextField usernameField = null;

	protected JPasswordField passwordField = null;

	protected JComboBox listTypeBox = null;

	protected JButton listButton = null;

	protected JTable networksTable = null;

	protected JButton loadButton = null;

	/**
	 * Holds the most recent list returned by the service. Load reads the ID and name back from the
	 * table model, not from this array.
	 */
	protected Network[] networks = null;

	/**
	 * Column order matters: Load reads column 0 as the Integer ID and column 1 as the network
	 * name.
	 */
	protected final Object[] columnNames = { "ID", "Name", "Creator" };

	/**
	 * The parent frame is only used to position this window. The window is not shown here;
	 * TYNAPlugin shows it from its menu item.
	 */
	public TYNADownloadWin(JFrame jFrame) {
		super("Download Network from tYNA");

		// main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(new TitledBorder(""));

		// login panel
		JPanel loginPanel = new JPanel();
		loginPanel.setLayout(new BoxLayout(loginPanel, BoxLayout.Y_AXIS));
		loginPanel.setBorder(new TitledBorder(""));

		// login check box panel
		JPanel loginBoxPanel = new JPanel();
		loginBoxPanel.setLayout(new BorderLayout());
		loginCheckBox = new JCheckBox("Login (optional):");
		loginBoxPanel.add(loginCheckBox, BorderLayout.WEST);
		loginPanel.add(loginBoxPanel);

		// username panel
		JPanel usernamePanel = new JPanel();
		usernamePanel.setLayout(new BorderLayout());
		JLabel usernameLabel = new JLabel("Username: ");
		usernamePanel.add(usernameLabel, BorderLayout.WEST);
		usernameField = new JTextField(20);
		usernameLabel.setLabelFor(usernameField);
		usernamePanel.add(usernameField, BorderLayout.EAST);
		loginPanel.add(usernamePanel);

		// password panel
		JPanel passwordPanel = new JPanel();
		passwordPanel.setLayout(new BorderLayout());
		JLabel passwordLabel = new JLabel("Password: ");
		passwordPanel.add(passwordLabel, BorderLayout.WEST);
		passwordField = new JPasswordField(20);
		passwordLabel.setLabelFor(passwordField);
		passwordPanel.add(passwordField, BorderLayout.EAST);
		loginPanel.add(passwordPanel);

		// list type panel
		JPanel listTypePanel = new JPanel();
		listTypePanel.setLayout(new BorderLayout());
		JLabel listTypeLabel = new JLabel("List type: ");
		listTypePanel.add(listTypeLabel, BorderLayout.WEST);
		String[] listTypes = { "All", "Private", "Owned" };
		listTypeBox = new JComboBox(listTypes);
		listTypeLabel.setLabelFor(listTypeBox);
		listTypePanel.add(listTypeBox, BorderLayout.EAST);
		loginPanel.add(listTypePanel);

		mainPanel.add(loginPanel);

		// list button
		listButton = new JButton("List");
		listButton.addActionListener(this);
		mainPanel.add(listButton);

		// networks panel
		JPanel networksPanel = new JPanel();

		// networks table
		Object[][] tableData = new Object[0][];
		// Starts with zero rows, so pressing Load before any listing finds no selected row and
		// shows a prompt instead.
		networksTable = new JTable(tableData, columnNames);
		JScrollPane networksPane = new JScrollPane(networksTable);
		networksPanel.add(networksPane);

		mainPanel.add(networksPanel);

		// load button
		loadButton = new JButton("Load");
		loadButton.addActionListener(this);
		mainPanel.add(loadButton);

		Container container = getContentPane();
		container.add(mainPanel, BorderLayout.CENTER);

		// pack sizes the frame from the preferred sizes of everything added above, so it must come
		// after all the add calls.
		pack();
		setLocationRelativeTo(jFrame);
	}

	public void actionPerformed(ActionEvent aEvent) {
		// This check runs before the handler looks at which button fired, so it blocks both
		// buttons when login is ticked but the username or password is blank after trimming. When
		// login is unticked, both fields are ignored.
		if (loginCheckBox.isSelected()
				&& (usernameField.getText().trim().length() == 0
						|| (new String(passwordField.getPassword())).trim()
								.length() == 0)) {
			JOptionPane
					.showMessageDialog(
							this,
							"Please enter your username and password if you would like to login.",
							"Empty usrname/password", JOptionPane.INFORMATION_MESSAGE);
		} else if (aEvent.getSource() == listButton) {
			try {
				TYNAService service = new TYNAServiceLocator();
				TYNA tyna = service.getTYNA();

				// Index 0 ("All") leaves the type as an empty string; indexes 1 and 2 map to
				// "private" and "owned", following the combo box order.
				String listTypeStr = "";
				if (listTypeBox.getSelectedIndex() == 1) {
					listTypeStr = "private";
				} else if (listTypeBox.getSelectedIndex() == 2) {
					listTypeStr = "owned";
				}

				// Without login, null credentials are sent together with the chosen list type.
				if (loginCheckBox.isSelected()) {
					networks = tyna.listNetworks(usernameField.getText(),
							new String(passwordField.getPassword()),
							listTypeStr);
				} else {
					networks = tyna.listNetworks(null, null, listTypeStr);
				}

				// Builds one row per returned network, in columnNames order. If the service
				// returns null, networks.length throws, and the catch below reports the failure.
				Object[][] tableData = new Object[networks.length][];
				for (int i = 0; i < networks.length; i++) {
					tableData[i] = new Object[columnNames.length];
					tableData[i][0] = networks[i].getId();
					tableData[i][1] = networks[i].getName();
					tableData[i][2] = networks[i].getCreatorName();
				}
				// Installing a new model, rather than editing the old one, replaces all earlier
				// rows in one step.
				DefaultTableModel dtm = new DefaultTableModel(tableData,
						columnNames);
				networksTable.setModel(dtm);
			} catch (Exception e) {
				// Any failure, including creating the service locator, is printed and shown in a
				// dialog. The table keeps its previous rows because setModel was never reached.
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,
						"Network list could not be retrieved: "
								+ e.getMessage(), "Listing failed",
						JOptionPane.INFORMATION_MESSAGE);
			}

		} else if (aEvent.getSource() == loadButton) {
			// getSelectedRow returns -1 when no row is selected.
			if (networksTable.getSelectedRow() == -1) {
				JOptionPane.showMessageDialog(this,
						"Please select a network to load.", "Loading failed",
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				// download the network from tYNA and create it in Cytoscape
				try {
					TYNAService service = new TYNAServiceLocator();
					TYNA tyna = service.getTYNA();

					TableModel tableData = networksTable.getModel();
					int selectedRowIndex = networksTable.getSelectedRow();
					// Column 0 holds the object the List branch stored from getId, cast here to
					// Integer. Any other type throws ClassCastException, which the catch below
					// reports.
					int networkId = ((Integer) tableData.getValueAt(
							selectedRowIndex, 0)).intValue();
					String networkName = (String) tableData.getValueAt(
							selectedRowIndex, 1);

					String networkData = null;
					if (loginCheckBox.isSelected()) {
						// The last argument, 2, is the same value TYNAUploadWin sets as the format
						// id on uploads.
						networkData = tyna.downloadNetwork(usernameField
								.getText(), new String(passwordField
								.getPassword()), networkId, 2);
					} else {
						networkData = tyna.downloadNetwork(null, null,
								networkId, 2);
					}

					// Builds the Cytoscape network from the downloaded text and names it after the
					// selected row's name column.
					InteractionsReader2.createNetwork(networkData, networkName);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this,
							"Network could not be loaded: " + e.getMessage(),
							"Loading failed", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
}
