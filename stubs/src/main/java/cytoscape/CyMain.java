// Stand-in for the Cytoscape 2 launcher cytoscape.CyMain: opens the desktop, loads the networks
// given with -N (interactions files) and builds each plug-in class given with -p, as the host does.
package cytoscape;

import javax.swing.SwingUtilities;

public class CyMain {

	public static void main(final String[] args) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					Cytoscape.getDesktop();
					for (int i = 0; i + 1 < args.length; i += 2) {
						if (args[i].equals("-N")) {
							Cytoscape.createNetworkFromFile(args[i + 1]);
						}
						else if (args[i].equals("-p")) {
							Class.forName(args[i + 1]).getConstructor().newInstance();
						}
					}
					Cytoscape.getDesktop().setVisible(true);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
