/*
 * Renders a folder of co-occurrence networks as a numbered series of circos pictures, one picture
 * per network file. makeMovie first loads the optional color and label maps. When node sizes are
 * requested, it makes a first pass over the files: computeNodeSizes collapses each network into
 * taxon groups and keeps the largest size seen per group in _nodeVsSize, and a size-ordered node
 * order is built from that map. A second pass imports each file again and hands it to makePicture,
 * which groups it the same way and drives a CircosPlotMaker with the shared colors, labels, sizes
 * and order. All setters must be called before makeMovie.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

import branotix.util.IOProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration lives in the setter-backed fields. The sets, maps and order string further down
 * are filled by makeMovie and then read by makePicture for every picture.
 */
public class MovieMaker {

	public static String DEFAULT_PICTURE_PREFIX = "picture";
	public static String DEFAULT_TAXONOMIC_LEVEL = TaxonomyProvider.CLASS;
	
	/**
	 * Executable handed to every CircosPlotMaker. It is static, so changing it affects all
	 * instances.
	 */
	public static String CIRCOS_BINARY = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Software/circos-0.67-4/bin/circos";
	/**
	 * Rank names in lineage order. treatLineages stores the i-th lineage entry of a node under the
	 * i-th name here.
	 */
	public static String LINEAGE_LEVELS = "kingdom/phylum/class/order/family/genus/species";
	public static Integer DEFAULT_EDGE_DISTANCE = 1;
	public static Integer DEFAULT_NODE_SIZE = 20;
	
	private String _networkFolder = "";
	private String _picturePrefix = DEFAULT_PICTURE_PREFIX;
	/**
	 * Slash-separated node identifiers dropped from each imported network. Identifiers not present
	 * in a network are silently skipped.
	 */
	private String _nodesToRemove = "";
	private boolean _reversePictureOrder = false;
	private boolean _exportNetwork = false;
	private String _networkFormat = "gdl";
	private boolean _filterHigherLevelTaxa = false;
	/**
	 * Extra node attribute imported with each network and passed to GroupNetworkMaker as the group
	 * prefix attribute. When empty, no extra attribute is imported.
	 */
	private String _groupAttrib = "";
	
	/**
	 * Slash-separated identifiers that makePicture adds to every grouped network, so these nodes
	 * appear even in networks that lack them.
	 */
	private String _nodesToBePresent = "";
	
	private String _outputFolder = "";
	private int _edgeDistance = DEFAULT_EDGE_DISTANCE;
	private int _minimumNodeSize = DEFAULT_NODE_SIZE;
	private String _taxonomicLevel = DEFAULT_TAXONOMIC_LEVEL;
	private String _nodeColorMapLocation = "";
	private String _nodeLabelMapLocation = "";
	private boolean _computeNodeSizes = false;
	private boolean _fillNodesToBePresentFromNodeColorMap = false;
	
	private boolean _metadataAtTheEnd = false;
	/**
	 * NaN means feature nodes get no fixed size. A positive value replaces the edge-based size of
	 * feature nodes in computeNodeSizes.
	 */
	private double _metadataNodeSize = Double.NaN;
	
	/**
	 * Parsed form of _nodesToBePresent, or the keys of the color map when filling from it.
	 */
	private Set<String> _setOfNodesToBePresent = new HashSet<String>();
	/**
	 * Identifiers of grouped nodes whose feature attribute marks them as features. Collected by
	 * computeNodeSizes and used to push them to the end of _nodeOrder.
	 */
	private Set<String> _featureNodes = new HashSet<String>();
	/**
	 * Largest size per grouped node across all networks of the folder. It is raised to the minimum
	 * node size before ordering.
	 */
	private Map<String,Integer> _nodeVsSize = new HashMap<String,Integer>();
	private Map<String,String> _nodeColors = new HashMap<String,String>();
	private Map<String,String> _nodeLabels = new HashMap<String,String>();
	/**
	 * Slash-separated node identifiers in drawing order. It stays empty unless node sizes are
	 * computed.
	 */
	private String _nodeOrder = "";
	/**
	 * Counts the networks pictured by makeMovie; toString reports it.
	 */
	private int _networkNumber = 0;
	
	/**
	 * Loads one network with the node and edge attributes listed below, then applies the optional
	 * export, node removal and higher-level taxon filter in that order. The returned graph's
	 * identifier is the file name without its folder.
	 */
	private GraphDataLinker importNetwork(String location) {
		ArrayList<String> nodeAttribs = new ArrayList<String>();
		nodeAttribs.add("Label");
		nodeAttribs.add("degree");
		nodeAttribs.add("lineage");
		nodeAttribs.add(getTaxonomicLevel());
		nodeAttribs.add(FeatureMatrixLoader.IS_FEATURE_ATTRIB);
		// The group attribute is only imported when set, so an empty name is never requested from
		// the importer.
		if (!getGroupAttrib().isEmpty()) {
			nodeAttribs.add(getGroupAttrib());
		}
		
		ArrayList<String> edgeAttribs = new ArrayList<String>();
		edgeAttribs.add("interactionType");
		edgeAttribs.add("weight");
		edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD);
		edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.METHOD_NUMBER);
		edgeAttribs.add(CooccurrenceNetworkBuilder.P_VALUE);
		edgeAttribs.add(CooccurrenceNetworkBuilder.Q_VALUE);
		edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.COOCMETHOD_AND_INTERACTIONTYPE);
		edgeAttribs.add(EnsembleMultiEdgeNetworkMerger.COOCMETHODNAMES_AND_PVALUES);

		GraphDataLinker network;
		// The format "gdl" is loaded as a serialized GraphDataLinker. Any other format string goes
		// through the flat-file importer as a directed graph.
		if (getNetworkFormat().equals("gdl")) {
			network = GraphDataLinker.newGraphDataLinker(location);
		} else {
			GraphImporter importer = new GraphFlatFileImporter(location);
			// edge attributes
			importer.setEdgeAttributesToImport(edgeAttribs);
			importer.setNodeAttributesToImport(nodeAttribs);
			importer.directed = true;
			importer.parse();
			network = importer.getParsedGraphDataLinker();
		}
		network.getGraph().setIdentifier(IOTools.getFileWithoutDir(location));
		System.out.println("Loaded network "+network.getGraph().getIdentifier());
		// Export only happens when the path contains ".gdl". This way the ".txt" target never
		// equals the input path, and flat inputs are not overwritten.
		if (isExportNetwork() && !location.replace(".gdl", ".txt").equals(location)) {
			IOProvider.handleOutput(network, location.replace(".gdl", ".txt"), "tab", nodeAttribs, edgeAttribs, false);		
		}
		if (!getNodesToRemove().isEmpty()) {
			Set<String> nodeSet = DiverseTools.stringToSet(getNodesToRemove(), "/");
			for (String nodeToRemove : nodeSet) {
				if (network.getGraph().hasNode(nodeToRemove)) {
					System.out.println("Removing node: "+nodeToRemove);
					network.getGraph().removeNode(network.getGraph().getNode(nodeToRemove));
				}
			}
		}
		// Runs after node removal, so removed nodes never reach the filter; "OTU-" is the prefix
		// passed to it.
		if (isFilterHigherLevelTaxa()) {
			network = CooccurrenceNetworkTools.filterHigherLevelTaxaInOTUNetwork(network, "OTU-");
		}
		return network;
	}

	/**
	 * Returns the label from the loaded label map, or the identifier itself when no label is
	 * mapped. This means every grouped node always receives some label.
	 */
	private String labelLookup(String nodeId) {
		if (_nodeLabels.containsKey(nodeId)) {
			return _nodeLabels.get(nodeId); 
		} else {
			return nodeId;
		}
	}
	
	/**
	 * Groups one network by the taxonomic level, exactly as makePicture does, and merges each
	 * group's size into _nodeVsSize, keeping the maximum over all networks seen so far. Feature
	 * nodes get the fixed metadata size instead, when one is set.
	 */
	private void computeNodeSizes(GraphDataLinker network) {
		treatLineages(network, getTaxonomicLevel());
		GroupNetworkMaker groupNetworkMaker = new GroupNetworkMaker();
		groupNetworkMaker.setGroupAttribute(getTaxonomicLevel());
		groupNetworkMaker.setGroupPrefixAttribute(getGroupAttrib());
		groupNetworkMaker.setOmitPValComp(true);
		groupNetworkMaker.setNetwork(network);
		groupNetworkMaker.setIncludeGroupSelfEdges(true);
		groupNetworkMaker.makeGroupNetwork();
		GraphDataLinker higherLevelTaxonNetwork = groupNetworkMaker.getGroupNetwork();
		higherLevelTaxonNetwork = GraphDataLinkerTools.removeDoubleArcs(higherLevelTaxonNetwork);
		
		// Only changes when metadata handling is active. Otherwise it stays true, and every node
		// gets an edge-based size.
		boolean proceed = true;
		for (Node node : higherLevelTaxonNetwork.getGraph().getNodes()) {
			if (!isMetadataAtTheEnd() && Double.isNaN(getMetadataNodeSize())) {
				// nothing to do
			} else {
				// determine whether metadata nodes need to be pulled to the end
				if (higherLevelTaxonNetwork.hasDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB)) {
					// determine whether the node is a feature node
					if (higherLevelTaxonNetwork.getDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB).equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)) {
						_featureNodes.add(node.getIdentifier());
						// A positive fixed size is stored only once per feature node.
						// proceed=false then skips the edge-based size, so later networks cannot
						// enlarge it.
						if (!Double.isNaN(getMetadataNodeSize()) && getMetadataNodeSize()>0) {
							if (!_nodeVsSize.containsKey(node.getIdentifier())) {
								_nodeVsSize.put(node.getIdentifier(), Double.valueOf(getMetadataNodeSize()).intValue());
							}
							proceed = false;
						} else {
							proceed = true;
						}
					} else {
						proceed = true;
					}
				} else {
					System.err.println("No feature attribute for node: "+node.getIdentifier()+". Node is treated as non-feature node.");
					proceed = true;
				}
			}
			
			// Size = group edge number + self-edge distance + members × edge distance, truncated
			// to int. If the self-edge distance were 40, a group with edge number 10.0, 3 members
			// and edge distance 2 would get 10+40+6=56. CircosPlotMaker.SELF_EDGE_DISTANCE is read
			// here before any makePicture call sets it.
			if (proceed) {
				// if no metadata or metadata nodes should be plotted as other nodes
				Double edgeSum = (Double)higherLevelTaxonNetwork.getDataAnnotation(node.getIdentifier(), GroupNetworkMaker.GROUP_EDGE_NUMBER_ATTRIBUTE);
				int groupMembers = (Integer)higherLevelTaxonNetwork.getDataAnnotation(node.getIdentifier(), GroupNetworkMaker.MEMBER_NUMBER_ATTRIBUTE);
				edgeSum = edgeSum + (CircosPlotMaker.SELF_EDGE_DISTANCE+(groupMembers*getEdgeDistance()));
				// Keeps the larger of the stored and the new size, so each node ends with its
				// maximum over the folder.
				if (_nodeVsSize.containsKey(node.getIdentifier())) {
					if (edgeSum>_nodeVsSize.get(node.getIdentifier())) {
						_nodeVsSize.put(node.getIdentifier(), edgeSum.intValue());
					}				
				} else {
					_nodeVsSize.put(node.getIdentifier(), edgeSum.intValue());
				}
			}
		}
		System.out.println("Features: "+_featureNodes);
	}
	
	/**
	 * Writes rank annotations into the network's first Data so that GroupNetworkMaker can group by
	 * any rank. Nodes without a feature attribute are left untouched, as are non-feature nodes
	 * whose identifier starts with "OTU-".
	 */
	public static void treatLineages(
			GraphDataLinker network,
			String taxonomicLevel) {
		List<String> levels = DiverseTools.stringToList(LINEAGE_LEVELS, "/");
		for (Node node : network.getGraph().getNodes()) {
			if (network.hasDataAnnotation(node.getIdentifier(),FeatureMatrixLoader.IS_FEATURE_ATTRIB)) {
				if (network.getDataAnnotation(node.getIdentifier(),FeatureMatrixLoader.IS_FEATURE_ATTRIB).equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)) {
					// A feature node without the chosen rank is given its own identifier as that
					// rank. It therefore forms a group of its own.
					if (!network.hasDataAnnotation(node.getIdentifier(), taxonomicLevel)) {
						((Data)network.getDatas().get(0)).put(node.getIdentifier(), taxonomicLevel, node.getIdentifier());
					}
				} else {
					// The lineage string is split on the analyser's separator and mapped position
					// by position onto kingdom through species. Existing values are replaced
					// rather than duplicated.
					if (!node.getIdentifier().startsWith("OTU-")) {
						String lineage = ((Data)network.getDatas().get(0)).getAnnotation(node.getIdentifier(), "lineage").toString();
						List<String> levelValues = DiverseTools.stringToList(lineage, CooccurrenceAnalyser.LINEAGE_SEPARATOR);
						for (int levelIndex = 0; levelIndex < levels.size(); levelIndex++) {
							if (levelIndex < levelValues.size()) {
								if (!network.hasDataAnnotation(node.getIdentifier(), levels.get(levelIndex))) {
									((Data)network.getDatas().get(0)).put(node.getIdentifier(), (String)levels.get(levelIndex), levelValues.get(levelIndex));
								} else {
									((Data)network.getDatas().get(0)).replace(node.getIdentifier(), (String)levels.get(levelIndex), levelValues.get(levelIndex));
								}
							} else {
								// Ranks beyond the lineage length become "none". For example, a
								// three-entry lineage fills kingdom, phylum and class and sets
								// order through species to "none".
								if (!network.hasDataAnnotation(node.getIdentifier(), levels.get(levelIndex))) {
									((Data)network.getDatas().get(0)).put(node.getIdentifier(), (String)levels.get(levelIndex), "none");
								} else {
									((Data)network.getDatas().get(0)).replace(node.getIdentifier(), (String)levels.get(levelIndex), "none");			
								}
							}
						}
					}
				}
			} 
		}	
	}
	
	/**
	 * Draws one network as a circos plot named prefix_index in the output folder. The plot uses
	 * the same grouping as computeNodeSizes, so node identifiers match the keys of the shared size
	 * map, order and color map.
	 */
	private void makePicture(
			GraphDataLinker network, 
			int index) {
		treatLineages(network, getTaxonomicLevel());
		
		// summarize network on the higher taxa
		GroupNetworkMaker groupNetworkMaker = new GroupNetworkMaker();
		groupNetworkMaker.setGroupAttribute(getTaxonomicLevel());
		groupNetworkMaker.setGroupPrefixAttribute(getGroupAttrib());
		groupNetworkMaker.setOmitPValComp(true);
		groupNetworkMaker.setNetwork(network);
		groupNetworkMaker.setIncludeGroupSelfEdges(true);
		groupNetworkMaker.makeGroupNetwork();
		GraphDataLinker higherLevelTaxonNetwork = groupNetworkMaker.getGroupNetwork();
		higherLevelTaxonNetwork = GraphDataLinkerTools.removeDoubleArcs(higherLevelTaxonNetwork);
		// Nodes that must be present are added without edges. This keeps them in every picture
		// even when the current network lacks them.
		if (!_setOfNodesToBePresent.isEmpty()) {
			for (String node : _setOfNodesToBePresent) {
				if (!higherLevelTaxonNetwork.getGraph().hasNode(node)) {
					higherLevelTaxonNetwork.getGraph().addNode(node);
				}
			}
		} 		
		
		// Every node gets its label through labelLookup, overwriting any Label the grouping
		// produced.
		for (Node node : higherLevelTaxonNetwork.getGraph().getNodes()) {
			if (!higherLevelTaxonNetwork.hasDataAnnotation(node.getIdentifier(), "Label")) {
				((Data)higherLevelTaxonNetwork.getDatas().get(0)).put(node.getIdentifier(), "Label", labelLookup(node.getIdentifier()));
			} else {
				((Data)higherLevelTaxonNetwork.getDatas().get(0)).replace(node.getIdentifier(), "Label", labelLookup(node.getIdentifier()));
			}
		}
		
		System.out.println("Network "+higherLevelTaxonNetwork.getGraph().getIdentifier()+" has "+network.getGraph().getNumArcs()+" edges.");
		
		CircosPlotMaker circosPlotMaker = new CircosPlotMaker();
		// These CircosPlotMaker fields are static, so the values set here hold for every later
		// plot and for any other user of that class.
		CircosPlotMaker.SELF_EDGE_DISTANCE = 40;
		CircosPlotMaker.DEFAULT_NODE_SIZE = getMinimumNodeSize();
		circosPlotMaker.setNetwork(higherLevelTaxonNetwork);
		circosPlotMaker.setWeightAttribute(GroupNetworkMaker.CROSSGROUP_EDGE_NUMBER_ATTRIBUTE);
		circosPlotMaker.setMakeEdgesTransparent(true);
		circosPlotMaker.setEdgeTransparency(0.8);
		circosPlotMaker.setTempDirectory(getOutputFolder());
		circosPlotMaker.setPlotName(getPicturePrefix()+"_"+index);
		circosPlotMaker.setCircosBinaryLocation(CIRCOS_BINARY);
		circosPlotMaker.setNodeVsColor(_nodeColors);
		// AUX/DEBUG
		circosPlotMaker.setDryRun(false);
		circosPlotMaker.setKeepTempFiles(false);

		circosPlotMaker.setAssignBiggerNodeColorToEdge(true);
		circosPlotMaker.setNodeLabelAttribute("Label");
		
		// The size map and the node order are only passed along when they were computed in
		// makeMovie's first pass.
		if (isComputeNodeSizes()) {
			circosPlotMaker.setNodeVsSize(_nodeVsSize);
		}
		
		if (!_nodeOrder.isEmpty()) {
			circosPlotMaker.setNodeOrder(_nodeOrder);
		}
		circosPlotMaker.setEdgeDistance(getEdgeDistance());
		circosPlotMaker.makeCircosPlot();
	}
	
	/**
	 * Loads the maps and settings, optionally computes sizes and order over all matching files,
	 * then pictures each matching file. A file matches when its extension fits the format: ".gdl"
	 * for gdl, ".txt" for flat or tab. The folder must exist, or list() yields no array to
	 * iterate.
	 */
	public void makeMovie() {
		if (!getNodeColorMapLocation().isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getNodeColorMapLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_nodeColors = parser.parse();
		}
		
		if (!_nodeLabelMapLocation.isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getNodeLabelMapLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_nodeLabels = parser.parse();
		}
		
		// An explicit node list is used unless filling from the color map is requested. In that
		// case the color map keys are added, and the explicit list is ignored with a warning.
		if (!_nodesToBePresent.isEmpty() && !isFillNodesToBePresentFromNodeColorMap()) {
			_setOfNodesToBePresent = DiverseTools.stringToSet(getNodesToBePresent(), "/");
		} else if (isFillNodesToBePresentFromNodeColorMap()) {
			if (!_nodesToBePresent.isEmpty()) {
				System.err.println("Filling nodes to be present from color map. Previous settings are overwritten.");
			}
			if (!getNodeColorMapLocation().isEmpty()) {
				for (String node : _nodeColors.keySet()) {
					_setOfNodesToBePresent.add(node);
				}
			} else {
				System.err.println("No node colors provided. Cannot load nodes to be present from node color map.");
			}
		}
		
		// These two warnings only inform. The metadata size and the at-end setting are read inside
		// computeNodeSizes and the ordering block, which run only when sizes are computed.
		if (!isComputeNodeSizes() && !Double.isNaN(getMetadataNodeSize())) {
			System.err.println("Given metadata sizes are only assigned if computeNodeSizes is true!");
		}

		if (!isComputeNodeSizes() && isMetadataAtTheEnd()) {
			System.err.println("Metadata nodes can only be moved to the end if computeNodeSizes is true!");
		}
		
		File networkF = new File(getNetworkFolder());
		
		// determine node sizes
		if (_computeNodeSizes) {
			for (String child : networkF.list()) {
				if (getNetworkFormat().equals("gdl") && child.endsWith(".gdl") ||
						getNetworkFormat().equals("flat") && child.endsWith(".txt") ||
						getNetworkFormat().equals("tab") && child.endsWith(".txt")) {
					System.out.println("Processing network: "+child);
					GraphDataLinker network = importNetwork(getNetworkFolder()+File.separator+child);
					computeNodeSizes(network);
				}
			}
			
			// Copies the sizes into rows of {node, size} for sorting, first raising any size below
			// the minimum to the minimum. For example, with minimum 20 a computed 12 becomes 20.
			Object[][] nodeVsSize = new Object[_nodeVsSize.keySet().size()][2];
			int counter=0;
			for (String node : _nodeVsSize.keySet()) {
				if (_nodeVsSize.get(node)<getMinimumNodeSize()) {
					_nodeVsSize.put(node, getMinimumNodeSize());
				}
				nodeVsSize[counter][0] = node;
				nodeVsSize[counter][1] = _nodeVsSize.get(node);
				counter++;
				System.out.println(node+"="+_nodeVsSize.get(node));
			}
			
			// order nodes by size
			nodeVsSize =  ObjectQuickSort.quicksort(nodeVsSize, 1);
			// Reads the sorted rows from the last back to the first and joins them with "/". When
			// metadata goes last, feature nodes are skipped here.
			for (int index = _nodeVsSize.keySet().size()-1; index>=0; index--) {
				if ((isMetadataAtTheEnd() && !_featureNodes.contains(nodeVsSize[index][0])) || 
						!isMetadataAtTheEnd()) {
					_nodeOrder = _nodeOrder + "/" + nodeVsSize[index][0];
				}				
			}
			// Drops the leading separator left by the first append.
			_nodeOrder = _nodeOrder.replaceFirst("/", "");
			
			
			// Feature nodes are appended in alphabetical order after all other nodes, regardless
			// of size.
			if (isMetadataAtTheEnd()) {
				List<String> sortedFeatures = new ArrayList<String>();
				sortedFeatures.addAll(_featureNodes);
				Collections.sort(sortedFeatures);
				for (String feature : sortedFeatures) {
					_nodeOrder = _nodeOrder + "/" + feature;
				}
			}
			System.out.println("Nodes ordered by size: "+_nodeOrder);
		}
		
		// make pictures
		int index = 0;
		// The picture index comes from the second "_"-separated token of the file name. For
		// example, "net_7_x.txt" gives 7, so picture numbering follows the file names, not the
		// listing order. A name without a numeric second token makes parseInt or the array access
		// throw.
		for (String child : networkF.list()) {
			if (getNetworkFormat().equals("gdl") && child.endsWith(".gdl") ||
					getNetworkFormat().equals("flat") && child.endsWith(".txt") ||
					getNetworkFormat().equals("tab") && child.endsWith(".txt")) {
				String[] splitted = child.split("_");
				index = Integer.parseInt(splitted[1]);
				System.out.println("Processing network: "+child+" with index: "+index);
				GraphDataLinker network = importNetwork(getNetworkFolder()+File.separator+child);
				_networkNumber++;
				makePicture(network, index);
			}
		}
	}

	public String getPicturePrefix() {
		return _picturePrefix;
	}

	public void setPicturePrefix(String _picturePrefix) {
		this._picturePrefix = _picturePrefix;
	}

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}

	public String getOutputFolder() {
		return _outputFolder;
	}

	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}

	public String getTaxonomicLevel() {
		return _taxonomicLevel;
	}

	public void setTaxonomicLevel(String _taxonomicLevel) {
		this._taxonomicLevel = _taxonomicLevel;
	}

	public String getNodeColorMapLocation() {
		return _nodeColorMapLocation;
	}

	public void setNodeColorMapLocation(String _nodeColorMapLocation) {
		this._nodeColorMapLocation = _nodeColorMapLocation;
	}

	public String getNodeLabelMapLocation() {
		return _nodeLabelMapLocation;
	}
	
	public void setNodeLabelMapLocation(String _nodeLabelMapLocation) {
		this._nodeLabelMapLocation = _nodeLabelMapLocation;
	}
	
	public String getNetworkFormat() {
		return _networkFormat;
	}

	public void setNetworkFormat(String _networkFormat) {
		this._networkFormat = _networkFormat;
	}

	public boolean isComputeNodeSizes() {
		return _computeNodeSizes;
	}

	public void setComputeNodeSizes(boolean _computeNodeSizes) {
		this._computeNodeSizes = _computeNodeSizes;
	}

	public int getEdgeDistance() {
		return _edgeDistance;
	}

	public void setEdgeDistance(int _edgeDistance) {
		this._edgeDistance = _edgeDistance;
	}

	public String getNodesToBePresent() {
		return _nodesToBePresent;
	}

	public void setNodesToBePresent(String _nodesToBePresent) {
		this._nodesToBePresent = _nodesToBePresent;
	}

	public boolean isFillNodesToBePresentFromNodeColorMap() {
		return _fillNodesToBePresentFromNodeColorMap;
	}

	public void setFillNodesToBePresentFromNodeColorMap(boolean _fillNodesToBePresentFromNodeColorMap) {
		this._fillNodesToBePresentFromNodeColorMap = _fillNodesToBePresentFromNodeColorMap;
	}

	public boolean isFilterHigherLevelTaxa() {
		return _filterHigherLevelTaxa;
	}
	
	public void setFilterHigherLevelTaxa(boolean _filterHigherLevelTaxa) {
		this._filterHigherLevelTaxa = _filterHigherLevelTaxa;
	}

	public boolean isExportNetwork() {
		return _exportNetwork;
	}

	public void setExportNetwork(boolean _exportNetwork) {
		this._exportNetwork = _exportNetwork;
	}

	public int getMinimumNodeSize() {
		return _minimumNodeSize;
	}

	public void setMinimumNodeSize(int _minimumNodeSize) {
		this._minimumNodeSize = _minimumNodeSize;
	}

	public boolean isMetadataAtTheEnd() {
		return _metadataAtTheEnd;
	}

	public void setMetadataAtTheEnd(boolean _metadataAtTheEnd) {
		this._metadataAtTheEnd = _metadataAtTheEnd;
	}

	public double getMetadataNodeSize() {
		return _metadataNodeSize;
	}

	public void setMetadataNodeSize(double _metadataNodeSize) {
		this._metadataNodeSize = _metadataNodeSize;
	}

	public String getGroupAttrib() {
		return _groupAttrib;
	}

	public void setGroupAttrib(String _groupAttrib) {
		this._groupAttrib = _groupAttrib;
	}

	public String getNodesToRemove() {
		return _nodesToRemove;
	}

	public void setNodesToRemove(String _nodesToRemove) {
		this._nodesToRemove = _nodesToRemove;
	}
	
	/**
	 * Builds a "# "-prefixed parameter report with the current date. Optional file and node list
	 * entries are written only when set. Network number reflects makeMovie only if it has already
	 * run.
	 */
	@Override
	public String toString() {
		Date today = new Date();
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		
		String params = commentSymbol+"Network movie maker"+endOfLine;
		params+=commentSymbol+"Date"+paramValSeparator+today.toString()+endOfLine;
		params+=commentSymbol+"INPUT"+endOfLine;
		params+=commentSymbol+"Network folder"+paramValSeparator+getNetworkFolder()+endOfLine;
		params+=commentSymbol+"Network format"+paramValSeparator+getNetworkFormat()+endOfLine;
		params+=commentSymbol+"Network number"+paramValSeparator+_networkNumber+endOfLine;
		params+=commentSymbol+"OUTPUT"+endOfLine;
		params+=commentSymbol+"Picture prefix"+paramValSeparator+getPicturePrefix()+endOfLine;
		params+=commentSymbol+"Output folder"+paramValSeparator+getOutputFolder()+endOfLine;
		params+=commentSymbol+"Input networks exported as tab-delimited files"+paramValSeparator+isExportNetwork()+endOfLine;
		params+=commentSymbol+"PARAMETER"+endOfLine;
		params+=commentSymbol+"Taxonomic level"+paramValSeparator+getTaxonomicLevel()+endOfLine;
		params+=commentSymbol+"Higher-level taxa removed"+paramValSeparator+isFilterHigherLevelTaxa()+endOfLine;
		params+=commentSymbol+"Group attribute"+paramValSeparator+getGroupAttrib()+endOfLine;
		params+=commentSymbol+"Node sizes computed"+paramValSeparator+isComputeNodeSizes()+endOfLine;
		if (!getNodesToRemove().isEmpty()) {
			params+=commentSymbol+"Removed nodes"+paramValSeparator+getNodesToRemove()+endOfLine;
		}
		if (!getNodesToBePresent().isEmpty()) {
			params+=commentSymbol+"Nodes to be present"+paramValSeparator+getNodesToBePresent()+endOfLine;
		}
		params+=commentSymbol+"Fill nodes to be present from color map"+paramValSeparator+isFillNodesToBePresentFromNodeColorMap()+endOfLine;
		if (!getNodeLabelMapLocation().isEmpty()) {
			params+=commentSymbol+"Node label file"+paramValSeparator+getNodeLabelMapLocation()+endOfLine;
		}
		if (!getNodeColorMapLocation().isEmpty()) {
			params+=commentSymbol+"Node color file"+paramValSeparator+getNodeColorMapLocation()+endOfLine;
		}
		params+=commentSymbol+"Edge distance"+paramValSeparator+getEdgeDistance()+endOfLine;
		params+=commentSymbol+"Minimum node size"+paramValSeparator+getMinimumNodeSize()+endOfLine;
		params+=commentSymbol+"Feature node size"+paramValSeparator+getMetadataNodeSize()+endOfLine;
		params+=commentSymbol+"Feature nodes displayed at the end"+paramValSeparator+isMetadataAtTheEnd()+endOfLine;
		return params;
	}
	
	/**
	 * Example run: flat-format networks grouped at class level with a group attribute, one node
	 * removed, nodes to be present taken from the color map, and computed sizes with a minimum of
	 * 20 and edge distance 2.
	 */
	public static void main(String[] args) {
		String networkFolder = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Results/David-2014/OutputBootSalivaStool/";
		String outputFolder = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Results/David-2014/OutputBootSalivaStool/Movie";
		String nodeLabelsLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Results/VDP/OutputCRPMovie/Input/nodeLabels.txt";
		nodeLabelsLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Results/David-2014/Circos/nodeBodysiteLabels.txt";
		String nodeColorsLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Results/David-2014/Circos/nodeColors.txt";
		nodeColorsLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Results/David-2014/Circos/nodeBodysiteColors2.txt";
		MovieMaker movieMaker = new MovieMaker();
		movieMaker.setNetworkFolder(networkFolder);
		movieMaker.setNodeColorMapLocation(nodeColorsLocation);
		if (!nodeLabelsLocation.isEmpty()) {
			movieMaker.setNodeLabelMapLocation(nodeLabelsLocation);
		}
		movieMaker.setOutputFolder(outputFolder);
		movieMaker.setComputeNodeSizes(true);
		movieMaker.setFilterHigherLevelTaxa(true);
		movieMaker.setNetworkFormat("flat");
		movieMaker.setGroupAttrib("bodysite");
		movieMaker.setNodesToRemove("saliva-OTU-200359");
		movieMaker.setFillNodesToBePresentFromNodeColorMap(true);
		// picture file name prefix
		movieMaker.setPicturePrefix("david14");
		movieMaker.setMinimumNodeSize(20);
		movieMaker.setEdgeDistance(2);
		movieMaker.setTaxonomicLevel(TaxonomyProvider.CLASS);
		// Feature nodes get the same fixed size as the minimum node size and are placed after all
		// other nodes.
		movieMaker.setMetadataNodeSize(movieMaker.getMinimumNodeSize());
		movieMaker.setMetadataAtTheEnd(true);
		movieMaker.makeMovie();
		System.out.println(movieMaker.toString());
	}
}
