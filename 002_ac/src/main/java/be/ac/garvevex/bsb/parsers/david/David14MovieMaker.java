package be.ac.garvevex.bsb.parsers.david;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.branotix.CircosPlotMaker;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class creates a movie from provided networks.
 * 
 *
 */
public class David14MovieMaker {
	

	public static String DEFAULT_TAXONOMIC_LEVEL = TaxonomyProvider.CLASS;
	public static String PICTURE_PREFIX = "david14_";
	public static String CIRCOS_BINARY = "/Users/exampleuser/Documents/BSB_Lab/Software/circos-0.67-4/bin/circos";
	public static String LINEAGE_LEVELS = "kingdom" + "/" + "phylum" + "/" + "class" + "/" + "order" + "/" + "family" + "/" + "genus" + "/" + "species";
	
	/**
	 * Number of pixels that module nodes are distant from each other.
	 */
	public static Integer DEFAULT_EDGE_DISTANCE = 1;
	/**
	 * Minimum value of the size of a node.
	 */
	public static Integer DEFAULT_NODE_SIZE = 20;
	
	/**
	 * The entries must match node identifiers of the higher level network and are placed on the
	 * plot in this order.
	 */
	public static String CLASS_ORDER = "Clostridia/Bacteroidia/Actinobacteria/Gammaproteobacteria/Deltaproteobacteria/Bacilli/Fusobacteria/Erysipelotrichi/Betaproteobacteria/NUTRITION-FAT-PRECEDING-DAY/NUTRITION-SATFAT-PRECEDING-DAY/NUTRITION-CALORIE-PRECEDING-DAY/NUTRITION-CARB-PRECEDING-DAY/NUTRITION-CALCIUM-PRECEDING-DAY/NUTRITION-CHOLESTEROL-PRECEDING-DAY/NUTRITION-FIBER-PRECEDING-DAY/NUTRITION-PROTEIN-PRECEDING-DAY/NUTRITION-SODIUM-PRECEDING-DAY/NUTRITION-SUGAR-PRECEDING-DAY/collection-day";
	
	private String _networkFolder = "";
	private String _outputFolder = "";
	private int _edgeDistance = DEFAULT_EDGE_DISTANCE;
	private int _minimumNodeSize = DEFAULT_NODE_SIZE;
	private String _taxonomicLevel = DEFAULT_TAXONOMIC_LEVEL;
	private String _nodeColorMapLocation = "";
	private boolean _computeNodeSizes = false;
	private boolean _dummyNodes = false;
	/**
	 * This map is never cleared, so a second makeMovie call keeps the maxima from the first.
	 */
	private Map<String, Integer> _nodeVsSize = new HashMap<String, Integer>();
	private Map<String, String> _nodeColors = new HashMap<String, String>();
	

	/**
	 * Returns the display label of a feature, instead of showing its ID.
	 * @param featureId
	 * @return
	 */
	private String featureLabelLookup(String featureId){
		// Identifiers that are not listed here are returned unchanged.
		if(featureId.equals("NUTRITION-FAT-PRECEDING-DAY")){
			return "fat-prev-day";
		}else if(featureId.equals("NUTRITION-SATFAT-PRECEDING-DAY")){
			return "satfat-prev-day";
		}else if(featureId.equals("NUTRITION-CALORIE-PRECEDING-DAY")){
			return "calorie-prev-day";
		}else if(featureId.equals("NUTRITION-CARB-PRECEDING-DAY")){
			return "carb-prev-day";
		}else if(featureId.equals("NUTRITION-CALCIUM-PRECEDING-DAY")){
			return "calcium-prev-day";
		}else if(featureId.equals("NUTRITION-CHOLESTEROL-PRECEDING-DAY")){
			return "chol-prev-day";
		}else if(featureId.equals("NUTRITION-FIBER-PRECEDING-DAY")){
			return "fiber-prev-day";
		}else if(featureId.equals("NUTRITION-PROTEIN-PRECEDING-DAY")){
			return "protein-prev-day";
		}else if(featureId.equals("NUTRITION-SODIUM-PRECEDING-DAY")){
			return "sodium-prev-day";
		}else if(featureId.equals("NUTRITION-SUGAR-PRECEDING-DAY")){
			return "sugar-prev-day";
		}
		return featureId;
	}
	
	/**
	 * Computes the size of every higher taxon level node in the given network
	 * and keeps the largest size seen so far for each node.
	 * @param network
	 */
	private void computeNodeSizes(GraphDataLinker network){
		// The level attributes must be filled before the matrix is built, because the matrix
		// groups nodes by the taxonomic level attribute.
		treatLineages(network);
		Matrix adjacencyMat = CooccurrenceNetworkTools.createHigherTaxonLevelInteractionMatrix(network, getTaxonomicLevel(), "", "");
		for(int rowIndex = 0; rowIndex < adjacencyMat.getMatrix().rows(); rowIndex++){
			String rowName = adjacencyMat.getRowName(rowIndex);
			Double rowSum = StatsProvider.getSum(adjacencyMat.getMatrix().viewRow(rowIndex),false);
			// In makeMovie every computeNodeSizes call runs before the first makePicture call, so
			// this reads SELF_EDGE_DISTANCE before line 178 sets it to 40. Example: a row sum of
			// 10, 20 columns, an edge distance of 2 and a self-edge distance of 40 give 10 + 40 +
			// 40 = 90.
			rowSum += (CircosPlotMaker.SELF_EDGE_DISTANCE + adjacencyMat.getMatrix().columns() * getEdgeDistance()) ;
			
			if(_nodeVsSize.containsKey(rowName)){
				// Keeps the largest size over all networks so that one size fits every frame;
				// intValue() drops the fraction, so 90.7 is stored as 90.
				if(rowSum > _nodeVsSize.get(rowName)){
					_nodeVsSize.put(rowName, rowSum.intValue());
				}
			}else{
				_nodeVsSize.put(rowName, rowSum.intValue());
			}
		}
	}

	/**
	 * Fills up the dataAttributes "kingdom", "phylum", ... from the lineage of
	 * nodes whose identifier does not start with OTU-. Feature nodes get their
	 * own identifier as value of the taxonomic level attribute.
	 * @param network
	 */
	private void treatLineages(GraphDataLinker network){
		List<String> levels = DiverseTools.stringToList(LINEAGE_LEVELS, "/");
		for(Node node : network.getGraph().getNodes()){
			if(network.hasDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB)){
				if(network.getDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB).equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)){
					//set the node label of this node to be the taxonomic level of the node,
					//since it is something non-bacterial
					network.getDatas().get(0).put(node.getIdentifier(), _taxonomicLevel, node.getIdentifier());
					continue;
				}
				// Nodes without the feature annotation are skipped and keep the attributes they
				// already had.
				if(!node.getIdentifier().startsWith("OTU-")){
					String lineage = network.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage").toString();
					//for every lineage level we try to assess what the node taxon level is
					List<String> levelValues = DiverseTools.stringToList(lineage, CooccurrenceAnalyser.LINEAGE_SEPARATOR);
					
					for(int levelIndex = 0; levelIndex < levels.size(); levelIndex++){
						// A lineage shorter than the seven levels is padded with "none", so every
						// level attribute is set.
						if(levelIndex < levelValues.size()){
							network.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), levelValues.get(levelIndex));
						}else{
							network.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), "none");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Takes a network object, creates a higher taxonomic rank network based on the
	 * lineage information provided in the data annotation column
	 * @param network
	 * @param index
	 */
	private void makePicture(GraphDataLinker network, int index){
		treatLineages(network);
		Matrix adjacencyMat = CooccurrenceNetworkTools.createHigherTaxonLevelInteractionMatrix(network, getTaxonomicLevel(), "", "");
		GraphDataLinker higherLevelTaxonNetwork = adjacencyMat.exportMatrixAsWeightedNetwork(0.0, true);
		higherLevelTaxonNetwork = GraphDataLinkerTools.removeDoubleArcs(higherLevelTaxonNetwork);
		List<String> nodeOrder = DiverseTools.stringToList(CLASS_ORDER, "/");
		String updatedNodeOrderString = "";
		// The order string holds only the nodes that are present. With dummy nodes or computed
		// sizes, the missing ones are added instead, and the full CLASS_ORDER is used at line 196.
		for(String node : nodeOrder){
			if(higherLevelTaxonNetwork.getGraph().hasNode(node)){
				updatedNodeOrderString = updatedNodeOrderString + "/" + node;
			}else if(isDummyNodes() || isComputeNodeSizes()){
				//add missing nodes, so that every picture has the same layout
				higherLevelTaxonNetwork.getGraph().addNode(node);
			}
		}
		// Drops the leading separator, so "/Clostridia/Bacilli" becomes "Clostridia/Bacilli". When
		// no node matched, the string stays empty.
		if(updatedNodeOrderString.startsWith("/")){
			updatedNodeOrderString = updatedNodeOrderString.replaceFirst("/", "");
		}
		for(Node node : higherLevelTaxonNetwork.getGraph().getNodes()){
			// put is used when no Label exists yet and replace when one does, so every node ends
			// up with its display label.
			if(!higherLevelTaxonNetwork.hasDataAnnotation(node.getIdentifier(), "Label")){
				higherLevelTaxonNetwork.getDatas().get(0).put(node.getIdentifier(), "Label", featureLabelLookup(node.getIdentifier()));
			}else{
				higherLevelTaxonNetwork.getDatas().get(0).replace(node.getIdentifier(), "Label", featureLabelLookup(node.getIdentifier()));
			}
		}
		//add properties to plot a pretty network
		System.out.println("Network " + higherLevelTaxonNetwork.getGraph().getIdentifier() + " has " + network.getGraph().getNumArcs() + " edges.");
		CircosPlotMaker circosPlotMaker = new CircosPlotMaker();
		// These are static fields of CircosPlotMaker, so the new values also hold for every later
		// plot and for any later computeNodeSizes call.
		CircosPlotMaker.SELF_EDGE_DISTANCE = 40;
		CircosPlotMaker.DEFAULT_NODE_SIZE = getMinimumNodeSize();
		circosPlotMaker.setNetwork(higherLevelTaxonNetwork);
		circosPlotMaker.setWeightAttribute("weight");
		circosPlotMaker.setMakeEdgesTransparent(true);
		circosPlotMaker.setEdgeTransparency(0.8);
		circosPlotMaker.setTempDirectory(getOutputFolder());
		circosPlotMaker.setPlotName(PICTURE_PREFIX + index);
		circosPlotMaker.setCircosBinaryLocation(CIRCOS_BINARY);
		circosPlotMaker.setNodeVsColor(_nodeColors);
		
		//run circos and remove the temporary files
		circosPlotMaker.setDryRun(false);
		circosPlotMaker.setKeepTempFiles(false);
		circosPlotMaker.setAssignBiggerNodeColorToEdge(true);
		circosPlotMaker.setNodeLabelAttribute("Label");
		
		
		if(isDummyNodes() || isComputeNodeSizes()){
			//CLASS-ORDER
			circosPlotMaker.setNodeOrder(CLASS_ORDER);
		}else{
			circosPlotMaker.setNodeOrder(updatedNodeOrderString);
		}
		
		// Without computed sizes no size map is passed to the plot maker.
		if(isComputeNodeSizes()){
			circosPlotMaker.setNodeVsSize(_nodeVsSize);
		}
		
		circosPlotMaker.setEdgeDistance(getEdgeDistance());
		circosPlotMaker.makeCircosPlot();
	}
	
	/**
	 * Creates one picture for every network file in the network folder.
	 */
	public void makeMovie(){
		// With an empty location the color map stays empty.
		if(!getNodeColorMapLocation().isEmpty()){
			//this file should at least map: feature, color #
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getNodeColorMapLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_nodeColors = parser.parse();
		}
		
		File networkF = new File(getNetworkFolder());
		//first we need to find all the node sizes if this is wanted
		if(_computeNodeSizes){
			// File.list() returns null when the folder is not a directory, and this loop then
			// throws.
			for(String child : networkF.list()){
				if(child.endsWith(".gdl")){
					System.out.println("Processing network: " + child);
					GraphDataLinker network = GraphDataLinker.newGraphDataLinker(getNetworkFolder() + File.separator + child);
					computeNodeSizes(network);
				}
			}
			//post-process the node sizes, so each node is at least the minimum size
			for(String node : _nodeVsSize.keySet()){
				// Raises sizes below the minimum, so nodes with few links still get a visible
				// size.
				if(_nodeVsSize.get(node) < getMinimumNodeSize()){
					_nodeVsSize.put(node, getMinimumNodeSize());
				}
				
				System.out.println(node + "=" + _nodeVsSize.get(node));
			}
		}
		
		int index = 0;
		for(String child : networkF.list()){
			if(child.endsWith(".gdl")){
				// File names must look like prefix_<number>_... so that the second part is all
				// digits. "net_12_a.gdl" gives index 12 and picture david14_12, while "net.gdl" or
				// "net_12.gdl" throws.
				String[] splitted = child.split("_");
				String time = splitted[1];
				index = Integer.parseInt(time);
				System.out.println("Processing network: " + child + " with index: " + index);
				GraphDataLinker network = GraphDataLinker.newGraphDataLinker(getNetworkFolder() + File.separator + child);
				makePicture(network, index);
			}
		}
		
		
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

	public boolean isDummyNodes() {
		return _dummyNodes;
	}

	public void setDummyNodes(boolean _dummyNodes) {
		this._dummyNodes = _dummyNodes;
	}

	public int getMinimumNodeSize() {
		return _minimumNodeSize;
	}

	public void setMinimumNodeSize(int _minimumNodeSize) {
		this._minimumNodeSize = _minimumNodeSize;
	}

	public static void main(String[] args) {
		boolean test = false;
		String path = "Test";
		
		if(!test){
			//for final networks:
			path = "Final";
		}
		
		String nodeColorMap = "/Users/exampleuser/Documents/BSB_Lab/Results/David-2014/Circos/nodeColors.txt";
		String networkFolder = "/Users/exampleuser/Documents/BSB_Lab/Results/David-2014/" + path + "/";
		String outputFolder = "/Users/exampleuser/Documents/BSB_Lab/Results/David-2014/" + path + "/" + "Pictures";
		
		
		David14MovieMaker movieMaker = new David14MovieMaker();
		movieMaker.setNetworkFolder(networkFolder);
		//give the color map file with the node colors
		movieMaker.setNodeColorMapLocation(nodeColorMap);
		
		movieMaker.setOutputFolder(outputFolder);
		movieMaker.setDummyNodes(true);
		movieMaker.setComputeNodeSizes(true);
		movieMaker.setMinimumNodeSize(20);
		movieMaker.setEdgeDistance(2);
		
		movieMaker.setTaxonomicLevel(TaxonomyProvider.CLASS);
		
		movieMaker.makeMovie();
		
	}
}
