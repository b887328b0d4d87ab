/*
 * Swing window that uploads the current Cytoscape network to the tYNA web service. The constructor
 * lays out optional login fields with a Private flag; name, description and type inputs; Directed,
 * Multigraph and open-browser check boxes; and a Send button wired to actionPerformed. On Send,
 * the handler validates the network and inputs in a fixed order and fills a Network metadata
 * object from the form. It then serializes the graph with InteractionsSerializer2 and calls
 * uploadNetwork with or without credentials. Finally it can open the tYNA site and shows a success
 * message.
 */
package org.telnofen.tyna.cytoscape;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;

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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.telnofen.tyna.webapp.data.Network;
import org.telnofen.tyna.webservice.TYNA;
import org.telnofen.tyna.webservice.TYNAService;
import org.telnofen.tyna.webservice.TYNAServiceLocator;

public class TYNAUploadWin extends JFrame implements ActionListener {

	protected JCheckBox loginCheckBox = null;

	protected JTextField usernameField = null;

	protected JPasswordField passwordField = null;

	/**
	 * Only has an effect when login is ticked; see the isPublic rule in actionPerformed.
	 */
	protected JCheckBox privateCheckBox = null;

	protected JTextField networkNameField = null;

	protected JTextArea networkDescArea = null;

	protected JComboBox networkTypeBox = null;

	protected JCheckBox directedCheckBox = null;

	protected JCheckBox multigraphCheckBox = null;

	protected JCheckBox openWinCheckBox = null;

	protected JButton sendButton = null;

	/**
	 * The parent frame only positions this window; TYNAPlugin makes it visible from the menu.
	 */
	public TYNAUploadWin(JFrame jFrame) {
		super("Upload Network to tYNA");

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

		// private check box panel
		JPanel privatePanel = new JPanel();
		privatePanel.setLayout(new BorderLayout());
		privateCheckBox = new JCheckBox("Private");
		privatePanel.add(privateCheckBox, BorderLayout.WEST);
		loginPanel.add(privatePanel);

		mainPanel.add(loginPanel);

		// network panel
		JPanel networkPanel = new JPanel();
		networkPanel.setLayout(new BoxLayout(networkPanel, BoxLayout.Y_AXIS));
		networkPanel.setBorder(new TitledBorder(""));

		// network name panel
		JPanel networkNamePanel = new JPanel();
		networkNamePanel.setLayout(new BorderLayout());
		JLabel networkNameLabel = new JLabel("Network Name: ");
		networkNamePanel.add(networkNameLabel, BorderLayout.WEST);
		networkNameField = new JTextField(20);
		networkNameLabel.setLabelFor(networkNameField);
		networkNamePanel.add(networkNameField, BorderLayout.EAST);
		networkPanel.add(networkNamePanel);

		// network description panel
		JPanel networkDescPanel = new JPanel();
		networkDescPanel.setLayout(new BorderLayout());
		JLabel networkDescLabel = new JLabel("Network Description: ");
		networkDescPanel.add(networkDescLabel, BorderLayout.WEST);
		networkDescArea = new JTextArea(5, 20);
		JScrollPane networkDescPane = new JScrollPane(networkDescArea);
		networkDescLabel.setLabelFor(networkDescPane);
		networkDescPanel.add(networkDescPane, BorderLayout.EAST);
		networkPanel.add(networkDescPanel);

		// network type panel
		JPanel networkTypePanel = new JPanel();
		networkTypePanel.setLayout(new BorderLayout());
		JLabel networkTypeLabel = new JLabel("Network Type: ");
		networkTypePanel.add(networkTypeLabel, BorderLayout.WEST);
		// Order matters: the selected index plus one is sent as the network type, so Biological is
		// sent as 1 and Others as 7.
		String[] networkTypes = { "Biological", "Chemical", "Computer",
				"Electrical", "Physical", "Social", "Others" };
		networkTypeBox = new JComboBox(networkTypes);
		networkTypeLabel.setLabelFor(networkTypeBox);
		networkTypePanel.add(networkTypeBox, BorderLayout.EAST);
		networkPanel.add(networkTypePanel);

		// check box panel
		JPanel checkBoxPanel = new JPanel();

		directedCheckBox = new JCheckBox("Directed");
		checkBoxPanel.add(directedCheckBox);
		multigraphCheckBox = new JCheckBox("Multigraph");
		checkBoxPanel.add(multigraphCheckBox);
		openWinCheckBox = new JCheckBox("Open tYNA in browswer (Windows only)");
		checkBoxPanel.add(openWinCheckBox);

		networkPanel.add(checkBoxPanel);

		mainPanel.add(networkPanel);

		// send button
		JPanel sendPanel = new JPanel();
		sendButton = new JButton("Send");
		sendButton.addActionListener(this);
		sendPanel.add(sendButton);
		mainPanel.add(sendPanel);

		Container container = getContentPane();
		container.add(mainPanel, BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(jFrame);
	}

	/**
	 * Only sendButton registers this listener, so every event here is a send request.
	 */
	public void actionPerformed(ActionEvent aEvent) {
		// The current network is read when Send is pressed, so the upload uses whichever network
		// is current at that moment, not the one current when the window opened.
		CyNetwork currNetwork = Cytoscape.getCurrentNetwork();
		// Checks run in order and only the first failing one shows a dialog: empty network, then
		// blank name, then no type, then incomplete login.
		if (currNetwork.nodesList().size() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please select a non-empty network.", "Empty network",
					JOptionPane.INFORMATION_MESSAGE);
		} else if (networkNameField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please enter the network name.", "Empty network name",
					JOptionPane.INFORMATION_MESSAGE);
		} else if (networkTypeBox.getSelectedIndex() == -1) {
			JOptionPane.showMessageDialog(this,
					"Please select the network type.", "Unselected network type",
					JOptionPane.INFORMATION_MESSAGE);
		} else if (loginCheckBox.isSelected()
				&& (usernameField.getText().trim().length() == 0
						|| (new String(passwordField.getPassword())).trim()
								.length() == 0)) {
			JOptionPane
					.showMessageDialog(
							this,
							"Please enter your username and password if you would like to login.",
							"Empty usrname/password", JOptionPane.INFORMATION_MESSAGE);
		} else {
			try {
				TYNAService service = new TYNAServiceLocator();
				TYNA tyna = service.getTYNA();

				Network network = new Network();
				// The name is trimmed, but the description is sent exactly as typed.
				network.setName(networkNameField.getText().trim());
				network.setDescription(networkDescArea.getText());
				// The format id 2 matches the value TYNADownloadWin passes as the last argument
				// when downloading.
				network.setFormatId(new Integer(2));
				network.setIsDirected(new Boolean(directedCheckBox
						.isSelected()));
				network.setIsMultigraph(new Boolean(multigraphCheckBox
						.isSelected()));
				// The network is public unless both login and Private are ticked. With login off
				// the result is true whatever Private says; with login on and Private ticked it is
				// false.
				network.setIsPublic(new Boolean(!loginCheckBox.isSelected()
						|| !privateCheckBox.isSelected()));
				// Maps combo index 0–6 to type 1–7; for example, Social at index 5 is sent as 6.
				network.setType(new Integer(networkTypeBox.getSelectedIndex() + 1));

				// Serialization happens before any upload call. If it throws, the outer catch
				// reports an upload failure and nothing is sent.
				String networkData = InteractionsSerializer2.serialize(currNetwork);
                
				// Without login, null credentials are passed and the network's isPublic flag is
				// already true.
				if (loginCheckBox.isSelected()) {
					tyna.uploadNetwork(usernameField.getText(),
							new String(passwordField.getPassword()),
							networkData, network);
				} else {
					tyna.uploadNetwork(null, null, networkData, network);
				}
				
				// This inner try covers steps after a successful upload. If opening the browser
				// fails, only that problem is reported, and the success message is skipped.
				try {
					if (openWinCheckBox.isSelected()) {
						// Runs the Windows rundll32 URL handler to open the site in the default
						// browser. Where rundll32 does not exist, exec throws IOException into the
						// inner catch.
						Runtime
								.getRuntime()
								.exec(
										"rundll32 url.dll,FileProtocolHandler http://networks.example/tyna/");
					}
					
					// JOptionPane renders text that starts with <html> as HTML, so the three
					// follow-up options appear as a bulleted list.
					String msg = "<html>Network succesfully uploaded. " + 
						"You may now go to the tYNA web site " + 
						"<a>http://networks.example/tyna/</a> to" +
						"<ul>" + 
						"<li>Load the network into a workspace to visualize it and view various statstics." +
						"<li>Perform statistical and name filtering, and motif finding." +
						"<li>Compare the network with other networks in the database." +
						"</ul></html>";
					JOptionPane.showMessageDialog(this, msg, "Upload succeeded",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this,
							"Browswer window could not be opened: "
									+ e.getMessage(), "Browswer opening failed",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception e) {
				// Failures in service lookup, serialization or uploadNetwork land here, so no
				// success message or browser step follows.
				e.printStackTrace();
				JOptionPane
						.showMessageDialog(this,
								"Network could not be uploaded: " + e.getMessage(),
								"Upload failed", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}
