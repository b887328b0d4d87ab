// Stand-in for the Cytoscape 2 host class cytoscape.Cytoscape: the desktop, the networks with the
// current one, the shared nodes and edges, and the edge attributes.
package cytoscape;

import cytoscape.data.CyAttributes;
import cytoscape.view.CytoscapeDesktop;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Cytoscape {

	protected static CytoscapeDesktop desktop;

	protected static Map networks = new LinkedHashMap();

	protected static CyNetwork currentNetwork;

	protected static Map nodes = new HashMap();

	protected static Map edges = new HashMap();

	protected static CyAttributes edgeAttributes = new CyAttributes();

	public static synchronized CytoscapeDesktop getDesktop() {
		if (desktop == null) {
			desktop = new CytoscapeDesktop();
		}
		return desktop;
	}

	/** Returns the current network, or an empty one if there is none. */
	public static CyNetwork getCurrentNetwork() {
		return (currentNetwork == null) ? new CyNetwork("0", "(none)") : currentNetwork;
	}

	public static void setCurrentNetwork(String id) {
		currentNetwork = (CyNetwork) networks.get(id);
		changed();
	}

	public static Set getNetworkSet() {
		return new LinkedHashSet(networks.values());
	}

	/** Creates an empty network and makes it current. */
	public static CyNetwork createNetwork(String title) {
		CyNetwork network = new CyNetwork(String.valueOf(networks.size() + 1), title);
		networks.put(network.getIdentifier(), network);
		currentNetwork = network;
		changed();
		return network;
	}

	/** Creates a network from an interactions (SIF) file: source, type, targets per line. */
	public static CyNetwork createNetworkFromFile(String path) throws IOException {
		CyNetwork network = new CyNetwork(String.valueOf(networks.size() + 1), path);
		BufferedReader br = new BufferedReader(new FileReader(path));
		for (String line = br.readLine(); line != null; line = br.readLine()) {
			String[] tokens = line.trim().split("\\s+");
			if (tokens[0].length() > 0) {
				network.addNode(getCyNode(tokens[0], true));
			}
			for (int i = 2; i < tokens.length; i++) {
				network.addEdge(getCyEdge(getCyNode(tokens[0], true), getCyNode(tokens[i], true),
						"interaction", tokens[1], true));
			}
		}
		br.close();
		networks.put(network.getIdentifier(), network);
		currentNetwork = network;
		changed();
		return network;
	}

	/** Shows the network, made current, in the desktop; a host without a screen has no views. */
	public static void createNetworkView(CyNetwork network) {
		networks.put(network.getIdentifier(), network);
		currentNetwork = network;
		if (!java.awt.GraphicsEnvironment.isHeadless()) {
			getDesktop().networksChanged();
			getDesktop().setVisible(true);
		}
	}

	public static CyNode getCyNode(String alias, boolean create) {
		CyNode node = (CyNode) nodes.get(alias);
		if (node == null && create) {
			node = new CyNode(alias);
			nodes.put(alias, node);
		}
		return node;
	}

	/** Returns the edge "source (value) target", setting attribute attrName to value on creation. */
	public static CyEdge getCyEdge(CyNode source, CyNode target, String attrName, Object attrValue,
			boolean create) {
		String id = source.getIdentifier() + " (" + attrValue + ") " + target.getIdentifier();
		CyEdge edge = (CyEdge) edges.get(id);
		if (edge == null && create) {
			edge = new CyEdge(id, source, target);
			edges.put(id, edge);
			edgeAttributes.setAttribute(id, attrName, String.valueOf(attrValue));
		}
		return edge;
	}

	public static CyAttributes getEdgeAttributes() {
		return edgeAttributes;
	}

	protected static void changed() {
		if (desktop != null) {
			desktop.networksChanged();
		}
	}
}
