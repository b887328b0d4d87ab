/*
 * Builds a weighted taxon network from a delimited pair table, keeps the most heavily weighted
 * nodes, merges the rest into a single "Others" node, and then either saves that network or hands
 * it to CircosPlotMaker for drawing. makeCircosPlot drives the fixed order: read the colour and
 * label files, parse the table with the inner parser, lump, then export or plot. The inner parser
 * fills the instance maps for node sizes and label/id pairs, and lumping and plotting read those
 * same maps. Only rows whose rank column is "4" contribute anything to the network or the sizes.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.branotix.CircosPlotMaker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CircosPlotWrapper {
	
	private String _higherLevelTaxonTable = "";	
	private String _plotLocation = "";
	private String _colorCodeLocation = "";
	private String _nodeLabelLocation = "";
	/**
	 * Selects the column layout. When false, a row is: type, rank, "tail:head", weight. When true,
	 * it is: ?, rank, tail, head, weight, type.
	 */
	private boolean _ocean = false;
	private boolean _keepNodeSizesConstant = false;
	private boolean _exportNetwork = false;	
	/**
	 * When set, each distinct label is replaced by a generated id built from NODE_PREFIX and a
	 * running counter, and the original label is kept as node data.
	 */
	private boolean _assignNodeIds = false;
	
	public static String OTHERS = "Others";
	public static String CIRCOS_BINARY = "/Users/jdoe/Documents/BSB_Lab/Software/circos-0.67-4/bin/circos";
	
	/**
	 * Node size per node id: the sum of weights over every rank-4 row touching the node, whatever
	 * its interaction type, plus a padding of 200; after lumping it also holds the "Others" total.
	 */
	private Map<String, Integer> _nodeVsConnections = new HashMap<String, Integer>();
	private Map<String, String> _nodeVsColor = new HashMap<String, String>();
	/**
	 * Colour map re-keyed from labels to generated ids, filled only when ids are assigned; the
	 * file colours stay in _nodeVsColor.
	 */
	private Map<String, String> _nodeIdVsColor = new HashMap<String, String>();
	private Map<String, String> _nodeVsLabel = new HashMap<String, String>();
	/**
	 * Display names read from the label file, keyed by the original taxon label rather than by
	 * node id.
	 */
	private Map<String, String> _nodeVsParsedLabel = new HashMap<String, String>();
	/**
	 * Reverse of _nodeVsLabel; it decides whether a label already has an id, so each label gets
	 * exactly one id.
	 */
	private Map<String, String> _labelVsNode = new HashMap<String, String>();
	private static String NODE_PREFIX = "taxonnode_";
	/**
	 * Next free id suffix; ids follow first appearance, so a first row with labels X and Y gives X
	 * "taxonnode_0" and Y "taxonnode_1".
	 */
	private int _nodeCounter = 0;
	
	/**
	 * Turns each table row into node sizes and, when the row's type passes the filter, into nodes
	 * and weighted arcs of network.
	 */
	class HigherLevelTaxonTableParser extends GenericDelimFlatFileParser {
		
		public GraphDataLinker network;
		/**
		 * Interaction type to keep; an empty filter keeps every type.
		 */
		public String filter = "";
		
		public HigherLevelTaxonTableParser() {
			init();
		}
		
		
		/**
		 * Creates a fresh network and its single data set before reading lines, because
		 * processLine writes into network and into getDatas().get(0).
		 */
		@Override
		public void parse() {
			System.out.println("Filter: " + this.filter);
			this.network = GraphDataLinker.newGraphDataLinker(Graph.newGraph("higher-level taxon network"));
			this.network.addData(Data.newData("higher-level taxon data"));
			goThroughLines();
			// pad every node size by a fixed amount
			for (String node : _nodeVsConnections.keySet()) {
				// A node reached by rows of weight 30 and 50 ends with size 30 + 50 + 200 = 280.
				_nodeVsConnections.put(node, _nodeVsConnections.get(node) + 200);
			}
		}

		/**
		 * Returns an empty string for every row; the results are collected in network and in the
		 * outer maps. A row with too few columns, or a non-ocean edge without ':', throws an index
		 * exception.
		 */
		@Override
		protected String processLine(String line) {
			String[] splitted = line.split(super.getInputDelimiter());
			String interactionType = splitted[0];
			String rank = splitted[1];
			String edge = splitted[2];
			
			String tail = "";
			String head = "";
			if (_ocean) {
				tail = splitted[2];
				head = splitted[3];
			}
			else {
				tail = edge.split(":")[0];
				head = edge.split(":")[1];
			}
			// Spaces and parentheses are stripped from both names, so "(Foo A)" becomes "FooA";
			// ids, colour keys and label keys must use this stripped form.
			tail = tail.replace(" ", "").replace("(", "").replace( ")", "");
			head = head.replace(" ", "").replace("(", "").replace( ")", "");
			String weight = "";
			if (!_ocean) {
				weight = splitted[3];
			}
			else {
				interactionType = splitted[5];
				weight = splitted[4];
			}
			// Ids are handed out for every row, before the rank and filter checks, so labels from
			// skipped rows also consume counter values.
			if (_assignNodeIds) { //this assumes that all labels are unique!
				if (!_labelVsNode.containsKey(tail)) {
					_nodeVsLabel.put(NODE_PREFIX + _nodeCounter, tail);
					_labelVsNode.put(tail, NODE_PREFIX + _nodeCounter);
					_nodeCounter++;
				}
				if (!_labelVsNode.containsKey(head)) {
					_nodeVsLabel.put(NODE_PREFIX + _nodeCounter, head);
					_labelVsNode.put(head, NODE_PREFIX + _nodeCounter);
					_nodeCounter++;
				}
				tail = _labelVsNode.get(tail);
				head = _labelVsNode.get(head);
			}
			
			// A weight that is not a whole number makes parseInt throw NumberFormatException.
			int weightInt = Integer.parseInt(weight);
			// Sizes are added before the filter test, so rows of other interaction types still
			// enlarge nodes.
			if (rank.equals("4")) {
				if (_nodeVsConnections.containsKey(tail)) {
					_nodeVsConnections.put(tail, _nodeVsConnections.get(tail) + weightInt);
				}
				else {
					_nodeVsConnections.put(tail, weightInt);
				}
				if (_nodeVsConnections.containsKey(head)) {
					_nodeVsConnections.put(head, _nodeVsConnections.get(head) + weightInt);
				}
				else {
					_nodeVsConnections.put(head, weightInt);
				}
				if (interactionType.equals(this.filter) || this.filter.isEmpty()) {
					if (!this.network.getGraph().hasNode(tail)) {
						this.network.getGraph().addNode(tail);
						if (_assignNodeIds) {
							this.network.getDatas().get(0).put(tail, "Label", _nodeVsLabel.get(tail));
						}
						else {
							this.network.getDatas().get(0).put(tail, "Label", tail);
						}
					}
					if (!this.network.getGraph().hasNode(head)) {
						this.network.getGraph().addNode(head);
						if (_assignNodeIds) {
							this.network.getDatas().get(0).put(head, "Label", _nodeVsLabel.get(head));
						}
						else {
							this.network.getDatas().get(0).put(head, "Label", head);
						}
					}	
					// Arcs are directed and keyed "tail->head"; repeated rows for the same ordered
					// pair add their weights, while the reverse pair gets a separate arc.
					if (this.network.getGraph().hasArc(tail + "->" + head)) {
						int prevWeight = (int) this.network.getDataAnnotation(tail + "->" + head, "weight");
						this.network.getDatas().get(0).replace(tail + "->" + head, "weight", weightInt + prevWeight);
					}
					else {
						this.network.getGraph().addArc(tail + "->" + head, this.network.getGraph().getNode(tail), this.network.getGraph().getNode(head));
						this.network.getDatas().get(0).put(tail + "->" + head, "weight", weightInt);
					}
				}
			}
			return "";
		}
		
	}
	
	/**
	 * Parses the configured table afresh, keeping only arcs of the given interaction type; an
	 * empty type keeps all.
	 */
	private GraphDataLinker parseNetwork(String interactionType) {
		HigherLevelTaxonTableParser parser = new HigherLevelTaxonTableParser();
		parser.setInputLocation(this.getHigherLevelTaxonTable());
		parser.setOutputLocation("");
		parser.filter = interactionType;
		parser.parse();
		return parser.network;
	}
	
	/**
	 * Keeps the n entries at the end of the size-sorted array (all of them when there are fewer
	 * than n) and routes every other neighbour into "Others". The ranking uses sizes from every
	 * rank-4 row, so a kept node may have no node in network.
	 */
	private GraphDataLinker lumpAllButFirstNNodes(GraphDataLinker network, int n) {
		Object[][] nodeVsLinkNumber = new Object[this._nodeVsConnections.keySet().size()][2];
		Set<String> nodesToKeep = new HashSet<String>();
		int nodeCounter = 0;
		for (String node : this._nodeVsConnections.keySet()) {
			nodeVsLinkNumber[nodeCounter][0] = node;
			nodeVsLinkNumber[nodeCounter][1] = this._nodeVsConnections.get(node);
			nodeCounter += 1;
		}
		nodeVsLinkNumber = ObjectQuickSort.quicksort(nodeVsLinkNumber, 1);
		// With 20 nodes and n = 15, indices 19 down to 5 are kept, which is 15 entries.
		for (int index = nodeCounter - 1; index >= Math.max(0, nodeCounter - n); index--) {
			nodesToKeep.add(nodeVsLinkNumber[index][0].toString());
			System.out.println("Node " + nodeVsLinkNumber[index][0].toString() + " (" + this._nodeVsLabel.get(nodeVsLinkNumber[index][0].toString()) + ") has " + nodeVsLinkNumber[index][1].toString() + " connections.");
		}
		System.out.println("Top " + n + " connected nodes: " + nodesToKeep);
		
		GraphDataLinker lumpedNetwork = GraphDataLinker.newGraphDataLinker(Graph.newGraph("lumped network"));
		lumpedNetwork.addData(Data.newData("lumped network data"));
		lumpedNetwork.getGraph().addNode(OTHERS);
		lumpedNetwork.getDatas().get(0).put(OTHERS, "Label", OTHERS);
		Node othersNode = lumpedNetwork.getGraph().getNode(OTHERS);
		String queryEdge = "";
		int nodeSizeOthers = 0;
		// Nodes that are not kept add their size to the "Others" size, and kept nodes get their
		// arcs rebuilt in the lumped network.
		for (Node node : network.getGraph().getNodes()) {
			if (nodesToKeep.contains(node.getIdentifier())) {
				if (!lumpedNetwork.getGraph().hasNode(node.getIdentifier())) {
					lumpedNetwork.getGraph().addNode(node.getIdentifier());
					// Without a label file the original label is copied; with one, that label is
					// the key into the parsed label map, and labels missing from the file give
					// null.
					if (this.getNodeLabelLocation().isEmpty()) {
						lumpedNetwork.getDatas().get(0).put(node.getIdentifier(), "Label", network.getDataAnnotation(node.getIdentifier(), "Label"));
					}
					else {
						lumpedNetwork.getDatas().get(0).put(node.getIdentifier(), "Label", this._nodeVsParsedLabel.get(network.getDataAnnotation(node.getIdentifier(), "Label")));
					}
				}
				Set<Node> firstNeighbors = network.getGraph().getNeighbors(node);
				int sumOthers = 0;
				for (Node neighbor : firstNeighbors) { 
					// Prefers the outgoing arc and falls back to the incoming one, so each
					// neighbour is counted through whichever direction exists.
					if (network.hasDataElement(node.getIdentifier() + "->" + neighbor.getIdentifier())) {
						queryEdge = node.getIdentifier() + "->" + neighbor.getIdentifier();
					}
					else {
						queryEdge = neighbor.getIdentifier() + "->" + node.getIdentifier();
					}
					int edgeWeight = (int) network.getDataAnnotation(queryEdge, "weight");
					// Weight towards dropped neighbours is summed in both directions. For example,
					// A->B 5, B->A 3 and C->A 2, with B and C dropped, give A->Others 10.
					if (!nodesToKeep.contains(neighbor.getIdentifier())) {
						sumOthers += edgeWeight;
						if (queryEdge.equals(node.getIdentifier() + "->" + neighbor.getIdentifier()) && network.hasDataElement(neighbor.getIdentifier() + "->" + node.getIdentifier())) {
							sumOthers += (int) network.getDataAnnotation(neighbor.getIdentifier() + "->" + node.getIdentifier(), "weight");
						}
					}
					else {
						if (!lumpedNetwork.getGraph().hasNode(neighbor.getIdentifier())) {
							lumpedNetwork.getGraph().addNode(neighbor.getIdentifier());
							if (this.getNodeLabelLocation().isEmpty()) {
								lumpedNetwork.getDatas().get(0).put(neighbor.getIdentifier(), "Label", network.getDataAnnotation(neighbor.getIdentifier(), "Label"));
							}
							else {
								lumpedNetwork.getDatas().get(0).put(neighbor.getIdentifier(), "Label", this._nodeVsParsedLabel.get(network.getDataAnnotation(neighbor.getIdentifier(), "Label")));
							}
						}
						// Links between two kept nodes are copied as outgoing arcs from the node
						// being visited with the weight found above; duplicates from visiting both
						// ends are later removed before plotting.
						lumpedNetwork.getGraph().addArc(node.getIdentifier() + "->" + neighbor.getIdentifier(), lumpedNetwork.getGraph().getNode(node.getIdentifier()), lumpedNetwork.getGraph().getNode(neighbor.getIdentifier()));
						lumpedNetwork.getDatas().get(0).put(node.getIdentifier() + "->" + neighbor.getIdentifier(), "weight", edgeWeight);
					}
				}
				// Every kept node gets an arc to "Others", even one with weight 0.
				lumpedNetwork.getGraph().addArc(node.getIdentifier() + "->" + OTHERS, lumpedNetwork.getGraph().getNode(node.getIdentifier()), othersNode);
				lumpedNetwork.getDatas().get(0).put(node.getIdentifier() + "->" + OTHERS, "weight", sumOthers);
			}
			else {
				nodeSizeOthers += this._nodeVsConnections.get(node.getIdentifier());
			}
		}
		System.out.println("Node size of " + OTHERS + ": " + nodeSizeOthers);
		// Stores the "Others" size so it can be passed with the other node sizes to the plot
		// maker.
		this._nodeVsConnections.put(OTHERS, nodeSizeOthers);
		return lumpedNetwork;
	}
	
	/**
	 * Replaces the colour map with the two-column file (column 0 key, column 1 value); with no
	 * path set it stays empty.
	 */
	private void parseColors() {
		if (!this.getColorCodeLocation().isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getColorCodeLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			this._nodeVsColor = parser.parse();
		}
	}
	
	/**
	 * Same two-column reading for display labels, skipped when no label file is set.
	 */
	private void parseLabels() {
		if (!this.getNodeLabelLocation().isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getNodeLabelLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			this._nodeVsParsedLabel = parser.parse();
		}
	}
	
	/**
	 * Runs the whole pipeline for one interaction type, keeping the top 15 nodes. Export mode
	 * saves the lumped network as "<type>TaraLevel4.gdl" and skips plotting.
	 */
	public void makeCircosPlot(String interactionType) {
		System.out.println("Interaction type: " + interactionType);
		this.parseColors();
		this.parseLabels();
		GraphDataLinker network = this.parseNetwork(interactionType);
		System.out.println("Higher-level taxon nodes: " + network.getGraph().getNumNodes());
		System.out.println("Higher-level taxon edges: " + network.getGraph().getNumArcs());
		network = this.lumpAllButFirstNNodes(network, 15);
		System.out.println("After lumping:");
		System.out.println("Higher-level taxon nodes: " + network.getGraph().getNumNodes());
		System.out.println("Higher-level taxon edges: " + network.getGraph().getNumArcs());
		if (this.isExportNetwork()) {
			network.save(interactionType + "TaraLevel4.gdl");
		}
		// The plot location is split into a folder, used as the temporary directory, and a plot
		// file name.
		String plotFolder = IOTools.getDirOfFile(this.getPlotLocation());
		String plotName = IOTools.getFileWithoutDir(this.getPlotLocation());
		boolean plot = true;
		if (this.isExportNetwork()) {
			plot = false;
		}
		if (plot) {
			network = GraphDataLinkerTools.removeDoubleArcs(network);
			if (this._assignNodeIds) {
				String nodeId = "";
				String colorOfLabel = "";
				// Colours are keyed by label in the file, so with generated ids each colour is
				// moved onto its label's id. Labels that never appeared in the table are reported
				// on standard error and get no colour.
				for (String node : this._nodeVsColor.keySet()) {
					if (this._labelVsNode.containsKey(node)){
						nodeId = this._labelVsNode.get(node);
						colorOfLabel = this._nodeVsColor.get(node);
						this._nodeIdVsColor.put(nodeId, colorOfLabel);
					}
					else {
						System.err.println("No label for node: " + node);
					}
				}
				// "Others" is never given an id, so its colour is copied under its own name.
				this._nodeIdVsColor.put(OTHERS, this._nodeVsColor.get(OTHERS));
			}
			CircosPlotMaker circosPlotMaker = new CircosPlotMaker();
			// This is a static field, so the value applies to every CircosPlotMaker, not only this
			// one.
			CircosPlotMaker.SELF_EDGE_DISTANCE = 120;
			circosPlotMaker.setEdgeDistance(4);
			circosPlotMaker.setNetwork(network);
			circosPlotMaker.setWeightAttribute("weight");
			circosPlotMaker.setMakeEdgesTransparent(true);
			circosPlotMaker.setEdgeTransparency(0.8);
			circosPlotMaker.setTempDirectory(plotFolder);
			circosPlotMaker.setPlotName(plotName);
			circosPlotMaker.setCircosBinaryLocation(CIRCOS_BINARY);
			if (this._assignNodeIds) {
				circosPlotMaker.setNodeVsColor(this._nodeIdVsColor);
			}
			else {
				circosPlotMaker.setNodeVsColor(this._nodeVsColor);
			}
			// Node sizes, including the padding and the "Others" total, are passed only in this
			// mode; otherwise the plot maker receives no size map.
			if (this.isKeepNodeSizesConstant()) {
				circosPlotMaker.setNodeVsSize(_nodeVsConnections);
			}
			circosPlotMaker.setNodeLabelAttribute("Label");
			circosPlotMaker.setNodeColorIsRGB(true);
			circosPlotMaker.setAssignBiggerNodeColorToEdge(true);
			circosPlotMaker.setDryRun(false);
			circosPlotMaker.setKeepTempFiles(false);
			circosPlotMaker.makeCircosPlot();
		}
	}
	
	/**
	 * Returns the live size map, so callers see and can change the same data later calls use.
	 */
	public Map<String, Integer> getNodeSizes() {
		return this._nodeVsConnections;
	}

	public String getHigherLevelTaxonTable() {
		return _higherLevelTaxonTable;
	}

	public void setHigherLevelTaxonTable(String _higherLevelTaxonTable) {
		this._higherLevelTaxonTable = _higherLevelTaxonTable;
	}


	public String getPlotLocation() {
		return _plotLocation;
	}


	public void setPlotLocation(String _plotLocation) {
		this._plotLocation = _plotLocation;
	}


	public String getColorCodeLocation() {
		return _colorCodeLocation;
	}


	public void setColorCodeLocation(String _colorCodeLocation) {
		this._colorCodeLocation = _colorCodeLocation;
	}


	public boolean isKeepNodeSizesConstant() {
		return _keepNodeSizesConstant;
	}


	public void setKeepNodeSizesConstant(boolean _keepNodeSizesConstant) {
		this._keepNodeSizesConstant = _keepNodeSizesConstant;
	}


	public boolean isExportNetwork() {
		return _exportNetwork;
	}


	public void setExportNetwork(boolean _exportNetwork) {
		this._exportNetwork = _exportNetwork;
	}


	public boolean isAssignNodeIds() {
		return _assignNodeIds;
	}


	public void setAssignNodeIds(boolean _assignNodeIds) {
		this._assignNodeIds = _assignNodeIds;
	}


	public String getNodeLabelLocation() {
		return _nodeLabelLocation;
	}


	public void setNodeLabelLocation(String _nodeLabelLocation) {
		this._nodeLabelLocation = _nodeLabelLocation;
	}


	public boolean isOcean() {
		return _ocean;
	}


	public void setOcean(boolean _ocean) {
		this._ocean = _ocean;
	}


	/**
	 * Runs one plot for an ocean when ocean is non-empty, otherwise for copresences or mutual
	 * exclusions.
	 */
	public static void main(String[] args) {
		String higherLevelTaxonTable = "/Users/jdoe/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/Circos_Redraw/Input_Partner/all_4.taxonpairs.fisher";
		String circosPlotLocation = "/Users/jdoe/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/Circos_Redraw/Output/";
		String colorCodeLocation = "/Users/jdoe/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/Circos_Redraw/node_colors_rgb.txt";
		String nodeLabelLocation = "/Users/jdoe/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/Circos_Redraw/node_vs_label.txt";
		
		String ocean = "MEDI";
		boolean exportNetwork = false;
		boolean copresences = false;
		boolean assignNodeIds = true;
		
		String filter = "";
		
		// In ocean mode the ocean code itself is the filter, so it must match the type column of
		// the ocean table, and the plot goes into a subfolder named after it.
		if (!ocean.isEmpty()) {
			higherLevelTaxonTable = "/Users/jdoe/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/Circos_Redraw/oceans.txt";
			circosPlotLocation = circosPlotLocation + "/" + ocean;
			filter = ocean;
		}
		else {
			if (copresences) {
				filter = "copresence";
				circosPlotLocation = circosPlotLocation + "/copresences";
			}
			else {
				filter = "mutualExclusion";
				circosPlotLocation = circosPlotLocation + "/exclusions";
			}
		}
		
		CircosPlotWrapper wrapper = new CircosPlotWrapper();		
		wrapper.setPlotLocation(circosPlotLocation);
		wrapper.setHigherLevelTaxonTable(higherLevelTaxonTable);
		wrapper.setColorCodeLocation(colorCodeLocation);
		wrapper.setNodeLabelLocation(nodeLabelLocation);
		if (!ocean.isEmpty()) {
			wrapper.setOcean(true);
		}
		wrapper.setKeepNodeSizesConstant(true);
		wrapper.setExportNetwork(exportNetwork);
		wrapper.setAssignNodeIds(assignNodeIds);
		
		wrapper.makeCircosPlot(filter);
		// The node sizes file is written after the run, so it holds the padded sizes and the
		// "Others" entry.
		if (wrapper.isExportNetwork()) {
			ParserTools.exportIntegerMapToTwoColumnFile(wrapper.getNodeSizes(), "taraNodeSizes.txt", "\t");
		}
	}
	
}
