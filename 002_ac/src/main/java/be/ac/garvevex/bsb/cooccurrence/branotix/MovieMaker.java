/*
 * Renders each network file in a folder as a Circos plot and numbers the pictures from the file
 * names, so the plots form a series. makeMovie first loads optional color and label maps. When
 * node sizes are requested, it makes a first pass over the matching files, in which
 * computeNodeSizes fills the shared size map, the feature set and a slash-separated node order. A
 * second pass imports each file again and hands it to makePicture. importNetwork and treatLineages
 * prepare each network, and GroupNetworkMaker collapses nodes to a taxonomic level when one is
 * set. The maps and the node order live in fields that are only appended to, so a second makeMovie
 * call on one instance extends the earlier order.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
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

public class MovieMaker {

	public static String DEFAULT_PICTURE_PREFIX = "picture";
	public static String DEFAULT_TAXONOMIC_LEVEL = TaxonomyProvider.CLASS;
	/**
	 * Executable path given to every CircosPlotMaker; being public static, changing it affects all
	 * instances.
	 */
	public static String CIRCOS_BINARY = "/Users/user/Software/circos-0.67-4/bin/circos";
	/**
	 * Rank names in the order treatLineages pairs them with lineage positions: position 0 is
	 * kingdom, position 6 is species.
	 */
	public static String LINEAGE_LEVELS = "kingdom/phylum/class/order/family/genus/species";
	public static Integer DEFAULT_EDGE_DISTANCE = 1;
	public static Integer DEFAULT_NODE_SIZE = 20;

	/**
	 * Folder listed by makeMovie; only files whose extension fits _networkFormat are read.
	 */
	private String _networkFolder = "";	
	private String _picturePrefix = DEFAULT_PICTURE_PREFIX;
	/**
	 * Slash-separated node identifiers deleted from each network right after import.
	 */
	private String _nodesToRemove = "";
	private boolean _reversePictureOrder = false;
	private boolean _exportNetwork = false;
	/**
	 * "gdl" selects .gdl files and the GraphDataLinker loader; "flat" or "tab" select .txt files
	 * and the flat-file importer; any other value makes makeMovie skip every file.
	 */
	private String _networkFormat = "gdl";
	private boolean _filterHigherLevelTaxa = false;
	/**
	 * When non-empty, read as an extra node attribute and passed to GroupNetworkMaker as the group
	 * prefix attribute.
	 */
	private String _groupAttrib = "";

	/**
	 * Slash-separated identifiers added as isolated nodes to every plotted network that lacks
	 * them.
	 */
	private String _nodesToBePresent = "";
	private String _outputFolder = "";
	private int _edgeDistance = DEFAULT_EDGE_DISTANCE;
	private int _minimumNodeSize = DEFAULT_NODE_SIZE;
	private String _taxonomicLevel = DEFAULT_TAXONOMIC_LEVEL;
	private String _nodeColorMapLocation= "";
	private String _nodeLabelMapLocation = "";
	private boolean _computeNodeSizes = false;
	private boolean _fillNodesToBePresentFromNodeColorMap = false;
	/**
	 * When true and sizes are computed, feature nodes are left out of the size order and appended
	 * alphabetically after it.
	 */
	private boolean _metadataAtTheEnd = false;
	/**
	 * NaN means unset; a positive value fixes the size of feature nodes, truncated to an int,
	 * instead of deriving it from edges.
	 */
	private double _metadataNodeSize = Double.NaN;

	private Set<String> _setOfNodesToBePresent = new HashSet<String>();
	/**
	 * Identifiers of nodes whose feature attribute equals the present value; filled by
	 * computeNodeSizes across all networks.
	 */
	private Set<String> _featureNodes = new HashSet<String>();
	/**
	 * Largest size seen for each node over all networks of the first pass, later raised to at
	 * least the minimum node size.
	 */
	private Map<String,Integer> _nodeVsSize = new HashMap<String,Integer>();
	private Map<String,String> _nodeColors = new HashMap<String,String>();
	private Map<String,String> _nodeLabels = new HashMap<String,String>();
	/**
	 * Stays empty unless sizes are computed, in which case CircosPlotMaker receives it as the node
	 * order.
	 */
	private String _nodeOrder = "";
	/**
	 * Counts networks that reached makePicture; reported by toString.
	 */
	private int _networkNumber = 0;

	/**
	 * Reads one network and prunes it. The attribute lists limit what the flat importer reads and
	 * also fix the columns of the optional tab export; the gdl branch ignores them.
	 */
	private GraphDataLinker importNetwork(String location){

		// Import nodes and edges:
		ArrayList<String> nodeAttribs = new ArrayList<String>();
		nodeAttribs.add("Label");
		nodeAttribs.add("degree");
		nodeAttribs.add("lineage");
		nodeAttribs.add(getTaxonomicLevel());
		nodeAttribs.add(FeatureMatrixLoader.IS_FEATURE_ATTRIB);
		if(!getGroupAttrib().isEmpty()){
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
		if(getNetworkFormat().equals("gdl")){
			network = GraphDataLinker.newGraphDataLinker(location);
		}else{
			GraphImporter importer = new GraphFlatFileImporter(location);
			importer.setEdgeAttributesToImport(edgeAttribs);
			importer.setNodeAttributesToImport(nodeAttribs);
			importer.directed = true;
			importer.parse();
			network = importer.getParsedGraphDataLinker();
		}
		// The identifier becomes the bare file name, which makePicture prints when it logs the
		// network.
		network.getGraph().setIdentifier(IOTools.getFileWithoutDir(location));
		System.out.println("Loaded network "+network.getGraph().getIdentifier());
		// The replace test holds only when the path contains ".gdl", so export happens for gdl
		// inputs only and a .txt input is never written over itself.
		if(this.isExportNetwork() && !location.replace(".gdl", ".txt").equals(location)){
			IOProvider.handleOutput(network, location.replace(".gdl", ".txt"), "tab",
					nodeAttribs, edgeAttribs, false);
		}
		if(!this.getNodesToRemove().isEmpty()){
			// For example "OTU-3/OTU-9" yields two identifiers; names absent from this network are
			// skipped without a message.
			Set<String> nodeSet = DiverseTools.stringToSet(this.getNodesToRemove(), "/");
			for(String nodeToRemove : nodeSet){
				if(network.getGraph().hasNode(nodeToRemove)){
					System.out.println("Removing node: "+nodeToRemove);
					network.getGraph().removeNode(network.getGraph().getNode(nodeToRemove));
				}
			}
		}
		if(this.isFilterHigherLevelTaxa()){
			// Returns a new network that replaces the loaded one; nodes are told apart by the
			// "OTU-" prefix.
			network = CooccurrenceNetworkTools.filterHigherLevelTaxaInOTUNetwork(network,"OTU-");
		}
		return network;
	}

	/**
	 * Falls back to the identifier itself when no label map was loaded or the map has no entry for
	 * this node.
	 */
	private String labelLookup(String nodeId){
		if(_nodeLabels.containsKey(nodeId)){
			return _nodeLabels.get(nodeId);
		}
		return nodeId;
	}

	/**
	 * Derives a size for every node of the network as it will be plotted (grouped or raw). Each
	 * call only raises stored values, so after makeMovie's first pass every node holds its largest
	 * size over all networks.
	 */
	private void computeNodeSizes(GraphDataLinker network){
		GraphDataLinker higherLevelTaxonNetwork;
		// Grouping repeats makePicture's steps, so the keys of the size map match the node
		// identifiers that end up in the plot.
		if(!this.getTaxonomicLevel().isEmpty()){
			treatLineages(network, this.getTaxonomicLevel());
			GroupNetworkMaker groupNetworkMaker = new GroupNetworkMaker();
			groupNetworkMaker.setGroupAttribute(this.getTaxonomicLevel());
			groupNetworkMaker.setGroupPrefixAttribute(this.getGroupAttrib());
			groupNetworkMaker.setOmitPValComp(true);
			groupNetworkMaker.setNetwork(network);
			groupNetworkMaker.setIncludeGroupSelfEdges(true);
			groupNetworkMaker.makeGroupNetwork();

			higherLevelTaxonNetwork = groupNetworkMaker.getGroupNetwork();
		}else{
			higherLevelTaxonNetwork = network;
		}
		higherLevelTaxonNetwork = GraphDataLinkerTools.removeDoubleArcs(higherLevelTaxonNetwork);
		// The feature branch below depends only on settings, not on the node. When neither
		// metadata option is set it never runs, proceed stays true and every node is sized from
		// edges.
		boolean proceed = true;
		for(Node node : higherLevelTaxonNetwork.getGraph().getNodes()){
			if(this.isMetadataAtTheEnd() || !Double.isNaN(getMetadataNodeSize())){
				if(higherLevelTaxonNetwork.hasDataAnnotation(node.getIdentifier(),
						FeatureMatrixLoader.IS_FEATURE_ATTRIB)){
					if(higherLevelTaxonNetwork.getDataAnnotation(node.getIdentifier(),
							FeatureMatrixLoader.IS_FEATURE_ATTRIB).
							equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)){
						_featureNodes.add(node.getIdentifier());
						// A feature node with no positive fixed size is sized from its edges like
						// any other node.
						if(Double.isNaN(getMetadataNodeSize()) || getMetadataNodeSize() <= 0){
							proceed = true;
						}else{
							// The fixed size is stored once and proceed is false, so edge sums
							// never change it. For example, a size of 20.7 is stored as 20.
							if(!_nodeVsSize.containsKey(node.getIdentifier())){
								_nodeVsSize.put(node.getIdentifier(), Double.valueOf(this.getMetadataNodeSize()).intValue());
							}
							proceed = false;
						}
					}else{
						proceed = true;
					}
				}else{
					System.err.println("No feature attribute for node: "
							+node.getIdentifier()+". Node is treated as non-feature node.");
					proceed = true;
				}
			}
			if(proceed){
				Double edgeSum = 0.0;
				// Ungrouped case: the sum of the SIGNIFICANCE values of the incident arcs. This
				// relies on makeMovie having converted q-values into that attribute before the
				// call.
				if(this.getTaxonomicLevel().isEmpty()){
					Set<Arc> incidentArcs = higherLevelTaxonNetwork.getGraph().
							getIncidentArcs(node);
					for(Arc arc : incidentArcs){
						edgeSum += (Double)higherLevelTaxonNetwork.
								getDataAnnotation(arc.getIdentifier(), CooccurrenceFromEnsembleNetworkBuilder.SIGNIFICANCE);
					}
				}else{
					// Grouped case: group edge count plus self-edge distance plus members times
					// edge distance. With count 12, 3 members, edge distance 2 and self distance
					// s, the sum is 12 + s + 6. makePicture sets s to 40 only later, so the first
					// pass reads whatever value CircosPlotMaker holds then.
					edgeSum = (Double)higherLevelTaxonNetwork.
							getDataAnnotation(node.getIdentifier(), GroupNetworkMaker.GROUP_EDGE_NUMBER_ATTRIBUTE);
					int groupMembers = (Integer) higherLevelTaxonNetwork.
							getDataAnnotation(node.getIdentifier(), GroupNetworkMaker.MEMBER_NUMBER_ATTRIBUTE);
					edgeSum += (CircosPlotMaker.SELF_EDGE_DISTANCE + (groupMembers * this.getEdgeDistance()));
				}
				// Keeps the maximum. The double sum is compared to the stored int, then truncated
				// when stored, so 7.9 becomes 7.
				if(_nodeVsSize.containsKey(node.getIdentifier())){
					if(edgeSum>_nodeVsSize.get(node.getIdentifier())){
						_nodeVsSize.put(node.getIdentifier(), edgeSum.intValue());
					}
				}else{
					_nodeVsSize.put(node.getIdentifier(), edgeSum.intValue());
				}
			}
		}
		System.out.println("Features: "+_featureNodes);
	}

	/**
	 * Writes rank attributes into the first Data of the network. Nodes without a feature attribute
	 * are left untouched. A feature node gets its own identifier at the chosen level, so grouping
	 * keeps each feature apart. OTU- nodes are skipped. Other nodes have their lineage split into
	 * ranks.
	 */
	public static void treatLineages(GraphDataLinker network, String taxonomicLevel){
		List<String> levels = DiverseTools.stringToList(LINEAGE_LEVELS,"/");
		for(Node node : network.getGraph().getNodes()){
			if(!network.hasDataAnnotation(node.getIdentifier(),
					FeatureMatrixLoader.IS_FEATURE_ATTRIB)){
				continue;
			}
			if(network.getDataAnnotation(node.getIdentifier(),
					FeatureMatrixLoader.IS_FEATURE_ATTRIB).
					equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)){
				if(!network.hasDataAnnotation(node.getIdentifier(), taxonomicLevel)){
					// Only filled when missing, so a feature value already present at this level
					// is kept.
					network.getDatas().get(0).put(node.getIdentifier(), taxonomicLevel, node.getIdentifier());
				}
				continue;
			}
			if(node.getIdentifier().startsWith("OTU-")){
				continue;
			}
			// Every node reaching here must carry a lineage annotation, since its value is
			// converted with toString.
			String lineage = network.getDatas().get(0)
					.getAnnotation(node.getIdentifier(),
							"lineage").toString();
			List<String> levelValues =
					DiverseTools.stringToList(lineage,
							CooccurrenceAnalyser.LINEAGE_SEPARATOR);
			// Pairs positions with LINEAGE_LEVELS. A three-part lineage sets kingdom, phylum and
			// class, and order through species become "none"; existing values are overwritten
			// either way.
			for(int levelIndex = 0; levelIndex < levels.size(); levelIndex++){
				if(levelIndex < levelValues.size()){
					if(!network.hasDataAnnotation(node.getIdentifier(),
							levels.get(levelIndex))){
						network.getDatas().get(0).put(node.getIdentifier(),levels.get(levelIndex),
								levelValues.get(levelIndex));
					}else{
						network.getDatas().get(0).replace(node.getIdentifier(),levels.get(levelIndex),
								levelValues.get(levelIndex));
					}
				}else{
					if(!network.hasDataAnnotation(node.getIdentifier(),
							levels.get(levelIndex))){
						network.getDatas().get(0).put(node.getIdentifier(),levels.get(levelIndex),
								"none");
					}else{
						network.getDatas().get(0).replace(node.getIdentifier(),levels.get(levelIndex),
								"none");
					}
				}
			}
		}
	}

	/**
	 * Builds one Circos plot named picturePrefix_index in the output folder from the grouped or
	 * raw network. It reuses the shared color, label, size and order state prepared by makeMovie.
	 */
	private void makePicture(GraphDataLinker network, int index){

		// *** Circos plot creation ***
		GraphDataLinker higherLevelTaxonNetwork;
		if(!this.getTaxonomicLevel().isEmpty()){
			treatLineages(network, this.getTaxonomicLevel());
			GroupNetworkMaker groupNetworkMaker = new GroupNetworkMaker();
			groupNetworkMaker.setGroupAttribute(this.getTaxonomicLevel());
			groupNetworkMaker.setGroupPrefixAttribute(this.getGroupAttrib());
			groupNetworkMaker.setOmitPValComp(true);
			groupNetworkMaker.setNetwork(network);
			groupNetworkMaker.setIncludeGroupSelfEdges(true);
			groupNetworkMaker.makeGroupNetwork();

			higherLevelTaxonNetwork = groupNetworkMaker.getGroupNetwork();
		}else{
			higherLevelTaxonNetwork = network;
		}

		// Remove double arcs:
		higherLevelTaxonNetwork = GraphDataLinkerTools.removeDoubleArcs(higherLevelTaxonNetwork);

		// Dummy nodes are added after grouping, so with a taxonomic level set these names must be
		// group names to match existing nodes.
		if(!_setOfNodesToBePresent.isEmpty()){
			System.out.println("Adding dummy nodes...");
			for(String node : _setOfNodesToBePresent){
				if(!higherLevelTaxonNetwork.getGraph().hasNode(node)){
					higherLevelTaxonNetwork.getGraph().addNode(node);
				}
			}
		}
		System.out.println("Network ready.");
		// Every node, dummies included, gets a Label from labelLookup, replacing any imported
		// label.
		for(Node node : higherLevelTaxonNetwork.getGraph().getNodes()){
			if(!higherLevelTaxonNetwork.hasDataAnnotation(node.getIdentifier(), "Label")){
				higherLevelTaxonNetwork.getDatas().get(0).put(node.getIdentifier(), "Label",
						labelLookup(node.getIdentifier()));
			}else{
				higherLevelTaxonNetwork.getDatas().get(0).replace(node.getIdentifier(), "Label",
						labelLookup(node.getIdentifier()));
			}
		}
		System.out.println("Network "+higherLevelTaxonNetwork.getGraph().getIdentifier()+" has "+
				network.getGraph().getNumArcs()+" edges.");

		CircosPlotMaker circosPlotMaker = new CircosPlotMaker();	
		// These are static fields, so the values set here also hold for every later
		// CircosPlotMaker and for later computeNodeSizes calls.
		CircosPlotMaker.SELF_EDGE_DISTANCE = 40;
		CircosPlotMaker.DEFAULT_NODE_SIZE = this.getMinimumNodeSize();
		if(!this.getTaxonomicLevel().isEmpty()){
			// The weight attribute matches what computeNodeSizes summed: cross-group edge counts
			// when grouped, significances otherwise.
			circosPlotMaker.setWeightAttribute(GroupNetworkMaker.CROSSGROUP_EDGE_NUMBER_ATTRIBUTE);
		}else{
			circosPlotMaker.setWeightAttribute(CooccurrenceFromEnsembleNetworkBuilder.SIGNIFICANCE);
		}
		circosPlotMaker.setNetwork(higherLevelTaxonNetwork);
		circosPlotMaker.setMakeEdgesTransparent(true);
		circosPlotMaker.setEdgeTransparency(0.8);
		circosPlotMaker.setTempDirectory(this.getOutputFolder());
		circosPlotMaker.setPlotName(this.getPicturePrefix()+"_"+index);
		circosPlotMaker.setCircosBinaryLocation(CIRCOS_BINARY);
		circosPlotMaker.setNodeVsColor(_nodeColors);
		circosPlotMaker.setDryRun(false);
		circosPlotMaker.setKeepTempFiles(false);
		circosPlotMaker.setAssignBiggerNodeColorToEdge(true);
		circosPlotMaker.setNodeLabelAttribute("Label");

		// Without computed sizes, only the DEFAULT_NODE_SIZE set above reaches the plot maker.
		if(this.isComputeNodeSizes()){
			circosPlotMaker.setNodeVsSize(_nodeVsSize);
		}
		if(!_nodeOrder.isEmpty()){
			circosPlotMaker.setNodeOrder(_nodeOrder);
		}

		circosPlotMaker.setEdgeDistance(this.getEdgeDistance());
		circosPlotMaker.makeCircosPlot();
	}

	/**
	 * Entry point; folders, format and options must be set before the call. Maps and node lists
	 * are loaded first, then an optional sizing pass runs, then one picture is drawn per matching
	 * file.
	 */
	public void makeMovie(){

		if(!this.getNodeColorMapLocation().isEmpty()){
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getNodeColorMapLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_nodeColors = parser.parse();
		}
		if(!_nodeLabelMapLocation.isEmpty()){
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getNodeLabelMapLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_nodeLabels = parser.parse();
		}
		// The color-map option takes precedence: when it is set, an explicit node list is ignored
		// and only warned about.
		if(!_nodesToBePresent.isEmpty() && !this.isFillNodesToBePresentFromNodeColorMap()){
			_setOfNodesToBePresent = DiverseTools.stringToSet(this.getNodesToBePresent(), "/");
		}else if(this.isFillNodesToBePresentFromNodeColorMap()){
			if(!_nodesToBePresent.isEmpty()){
				System.err.println("Filling nodes to be present from color map. Previous settings are overwritten.");
			}
			if(!this.getNodeColorMapLocation().isEmpty()){
				// Every key of the color map becomes a node that must appear in each picture.
				for(String node : _nodeColors.keySet()){
					_setOfNodesToBePresent.add(node);
				}
			}else{
				System.err.println("No node colors provided. Cannot load nodes to be present from node color map.");
			}
		}
		// These checks only warn; the run continues and the option has no effect.
		if(!this.isComputeNodeSizes() && !Double.isNaN(this.getMetadataNodeSize())){
			System.err.println("Given metadata sizes are only assigned if computeNodeSizes is true!");
		}
		if(!this.isComputeNodeSizes() && this.isMetadataAtTheEnd()){
			System.err.println("Metadata nodes can only be moved to the end if computeNodeSizes is true!");
		}
		// Load all networks and compute node sizes:
		File networkF = new File(this.getNetworkFolder());

		System.out.println("Loading networks from: "+networkF.toString());

		// Compute node sizes:
		if(_computeNodeSizes){
			GraphDataLinker network;
			// The folder must exist as a directory, since File.list returns null otherwise.
			for(String child : networkF.list()){
				if((getNetworkFormat().equals("gdl") && child.endsWith(".gdl")) || 
						(getNetworkFormat().equals("flat") && child.endsWith(".txt")) ||
						(getNetworkFormat().equals("tab") && child.endsWith(".txt"))){
					System.out.println("Processing network: "+child);
					network = importNetwork(this.getNetworkFolder()+File.separator+child);
					if(this.getTaxonomicLevel().isEmpty()){
						// Q-values become significances only for ungrouped plots, the one case
						// where sizes and weights read SIGNIFICANCE.
						GraphAttributeTools.convertPValuesIntoSignificances(network,
								CooccurrenceFromEnsembleNetworkBuilder.Q_VALUE,CooccurrenceFromEnsembleNetworkBuilder.SIGNIFICANCE);
					}
					// Compute the node sizes from all networks:
					computeNodeSizes(network);
				}
			}
			// Adjust if minimum too low:
			Object[][] nodeVsSize = new Object [_nodeVsSize.keySet().size()][2];
			int counter = 0;
			for(String node : _nodeVsSize.keySet()){
				if(_nodeVsSize.get(node) < this.getMinimumNodeSize()){
					_nodeVsSize.put(node, this.getMinimumNodeSize());
				}
				nodeVsSize[counter][0] = node;
				nodeVsSize[counter][1] = _nodeVsSize.get(node);
				counter++;
			}
			// Sort by size:
			nodeVsSize = ObjectQuickSort.quicksort(nodeVsSize, 1);
			for(int index = _nodeVsSize.keySet().size()-1; index >= 0; index--){
				// A node is included unless metadata goes at the end and the node is a feature.
				if((this.isMetadataAtTheEnd() && 
						!_featureNodes.contains(nodeVsSize[index][0])) || !this.isMetadataAtTheEnd()){
					_nodeOrder += "/"+nodeVsSize[index][0];
				}
			}
			// Drops the leading separator, for example "/A/B" becomes "A/B".
			_nodeOrder = _nodeOrder.replaceFirst("/", "");
			if(this.isMetadataAtTheEnd()){
				List<String> sortedFeatures = new ArrayList<String>();
				sortedFeatures.addAll(_featureNodes);
				Collections.sort(sortedFeatures);
				// Features are appended alphabetically: order "A/B" with features {x, m} becomes
				// "A/B/m/x".
				for(String feature : sortedFeatures){
					_nodeOrder += "/"+feature;
				}
			}
			System.out.println("Nodes ordered by size: "+_nodeOrder);
		}
		int index = 0;
		// The second pass lists the folder again; picture numbers come from the file names, not
		// from listing order.
		for(String child : networkF.list()){
			if((getNetworkFormat().equals("gdl") && child.endsWith(".gdl")) || 
					(getNetworkFormat().equals("flat") && child.endsWith(".txt")) ||
					(getNetworkFormat().equals("tab") && child.endsWith(".txt"))){
				// Each matching name needs an integer after its first underscore, for example
				// "net_12_boot.txt" gives 12 and a picture named prefix_12. A name without one
				// throws and stops the run.
				String[] splitted = child.split("_");
				index = Integer.parseInt(splitted[1]);
				System.out.println("Processing network: "+child+" with index: "+index);

				GraphDataLinker network = importNetwork(this.getNetworkFolder()+File.separator+child);
				if(this.getTaxonomicLevel().isEmpty()){
					GraphAttributeTools.convertPValuesIntoSignificances(network,
							CooccurrenceFromEnsembleNetworkBuilder.Q_VALUE,CooccurrenceFromEnsembleNetworkBuilder.SIGNIFICANCE);
				}
				_networkNumber++;
				this.makePicture(network, index);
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

	public void setFillNodesToBePresentFromNodeColorMap(
			boolean _fillNodesToBePresentFromNodeColorMap) {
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

	@Override
	public String toString(){
		Date today = new Date();			
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";

		String params = commentSymbol+"Network movie maker"+endOfLine;
		params += commentSymbol+"Date"+paramValSeparator+today.toString()+endOfLine;

		params += commentSymbol+"INPUT"+endOfLine;
		params += commentSymbol+"Network folder"+paramValSeparator+getNetworkFolder()+endOfLine;
		params += commentSymbol+"Network format"+paramValSeparator+getNetworkFormat()+endOfLine;
		params += commentSymbol+"Network number"+paramValSeparator+_networkNumber+endOfLine;

		params += commentSymbol+"OUTPUT"+endOfLine;
		params += commentSymbol+"Picture prefix"+paramValSeparator+getPicturePrefix()+endOfLine;
		params += commentSymbol+"Output folder"+paramValSeparator+getOutputFolder()+endOfLine;
		params += commentSymbol+"Input networks exported as tab-delimited files"+paramValSeparator+isExportNetwork()+endOfLine;

		params += commentSymbol+"PARAMETER"+endOfLine;
		params += commentSymbol+"Taxonomic level"+paramValSeparator+getTaxonomicLevel()+endOfLine;
		params += commentSymbol+"Higher-level taxa removed"+paramValSeparator+isFilterHigherLevelTaxa()+endOfLine;
		params += commentSymbol+"Group attribute"+paramValSeparator+getGroupAttrib()+endOfLine;
		params += commentSymbol+"Node sizes computed"+paramValSeparator+isComputeNodeSizes()+endOfLine;

		if(!this.getNodesToRemove().isEmpty()){
			params += commentSymbol+"Removed nodes"+paramValSeparator+getNodesToRemove()+endOfLine;
		}
		if(!this.getNodesToBePresent().isEmpty()){
			params += commentSymbol+"Nodes to be present"+paramValSeparator+getNodesToBePresent()+endOfLine;
		}
		params += commentSymbol+"Fill nodes to be present from color map"+paramValSeparator+
				isFillNodesToBePresentFromNodeColorMap()+endOfLine;
		if(!getNodeLabelMapLocation().isEmpty()){
			params += commentSymbol+"Node label file"+paramValSeparator+getNodeLabelMapLocation()+endOfLine;
		}
		if(!getNodeColorMapLocation().isEmpty()){
			params += commentSymbol+"Node color file"+paramValSeparator+getNodeColorMapLocation()+endOfLine;
		}
		params += commentSymbol+"Edge distance"+paramValSeparator+getEdgeDistance()+endOfLine;
		params += commentSymbol+"Minimum node size"+paramValSeparator+getMinimumNodeSize()+endOfLine;
		params += commentSymbol+"Feature node size"+paramValSeparator+getMetadataNodeSize()+endOfLine;
		params += commentSymbol+"Feature nodes displayed at the end"+paramValSeparator+isMetadataAtTheEnd()+endOfLine;
		return params;
	}


	/**
	 * Example run on flat files without grouping: feature nodes are fixed at the minimum size and
	 * placed last. The report is printed after the run, so its network count is filled in.
	 */
	public static void main(String[] args){
		String networkFolder = "/Users/user/Results/WWTP/OutputTimevarBoot/networks/Test";
		String outputFolder = "/Users/user/Results/WWTP/OutputTimevarBoot/Movie";
		String nodeLabelsLocation = "";
		String nodeColorsLocation = "";

		MovieMaker movieMaker = new MovieMaker();

		movieMaker.setNetworkFolder(networkFolder);
		if(!nodeLabelsLocation.isEmpty())
			movieMaker.setNodeLabelMapLocation(nodeLabelsLocation);
		movieMaker.setOutputFolder(outputFolder);
		movieMaker.setExportNetwork(false);
		movieMaker.setNetworkFormat("flat");
		movieMaker.setPicturePrefix("wwtptimevar");
		movieMaker.setMinimumNodeSize(20);
		movieMaker.setEdgeDistance(2);
		movieMaker.setTaxonomicLevel("");
		// Equals the minimum of 20, so feature nodes are drawn at exactly that size.
		movieMaker.setMetadataNodeSize(movieMaker.getMinimumNodeSize());
		movieMaker.setMetadataAtTheEnd(true);
		movieMaker.makeMovie();

		System.out.println(movieMaker.toString());
	}

}
