/*
 * Loads co-occurrence networks from time windows and prints edge statistics over them. There are
 * two paths. generateStatsFromNetworkFolder imports each matching file through importNetwork. It
 * collapses nodes into groups by taxonomic level with GroupNetworkMaker and records three counts
 * per file, which printSorted then prints. generateStatsFromMergedNetwork needs setMergedNetwork
 * to have been called first. It reads line-style annotations on arcs to tally interaction types by
 * stability, taxon shares per stability level, and edges found in a single window. All
 * configuration setters must be called before either generate method, because both read the fields
 * directly.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

import branotix.util.IOProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class takes some time window networks and computes various network statistics
 * across the different windows. It can work with two input options.
 * The first is a folder containing all the time window networks.
 * The second is a merged network of which edges describe in which 
 * time windows they appear. 
 */
public class TimeWindowNetworkStatsProvider {
		
	/**
	 * Attribute names and stability levels used to read the merged network.
	 */
	public static String STABILITY_ATTRIB = "line_width";

	/**
	 * Arc attribute read in the merged network: "dashed" is counted as a mutual exclusion, "solid"
	 * as a copresence, and any other value as unknown.
	 */
	public static String INTERACTIONTYPE_ATTRIB = "line_type";

	public static String EVENTS_ATTRIB = "events";
	
	/**
	 * Slash-separated list that is split in the third step of the merged statistics, so only these
	 * three values get a taxon breakdown. The first step treats "thick" as stable, "intermediate"
	 * as intermediate, and every other value as unstable.
	 */
	public static String STABILITY_LEVELS = "thin/intermediate/thick";

	/**
	 * An empty value means unset, and generateStatsFromNetworkFolder then throws
	 * IllegalArgumentException.
	 */
	private String _networkFolder = "";
	
	private GraphDataLinker _mergedNetwork;
	
	private boolean _exportNetwork = false;
	
	private boolean _omitFeatures = false;
	
	/**
	 * Optional node attribute. When it is empty it is neither imported nor meaningful, but it is
	 * still passed on as the group prefix attribute.
	 */
	private String _groupAttrib = "";

	/**
	 * Node attribute name used in four places: it is imported, passed to treatLineages, used as
	 * the grouping attribute, and read per node when taxon shares are counted.
	 */
	private String _taxonomicLevel = "";
	
	/**
	 * "gdl" loads the file directly. Any other value goes through the flat-file importer, but the
	 * folder scan only recognises "gdl", "flat" and "tab".
	 */
	private String _networkFormat = "gdl";
	
	/**
	 * Node identifiers separated by "/", removed from each imported network. Identifiers that are
	 * absent are skipped.
	 */
	private String _nodesToRemove = "";
	
	/**
	 * Set only by setMergedNetwork and checked before the merged statistics run.
	 */
	private boolean _mergedNetworkSet = false;
	
	/**
	 * All three maps are keyed by file name and outlive a single call. This one holds arc counts
	 * of each imported network.
	 */
	private Map<String,Integer> _networkVsEdges = new HashMap<String,Integer>();
	
	/**
	 * Arc count of each group network after removeDoubleArcs.
	 */
	private Map<String,Integer> _groupNetworkVsEdges = new HashMap<String,Integer>();
	
	/**
	 * Number of group-network arcs whose tail and head groups differ.
	 */
	private Map<String,Integer> _groupNetworkVsInterEdges = new HashMap<String,Integer>();
	
	/**
	 * Builds the attribute lists, loads one network, names its graph after the file, optionally
	 * exports it, then applies node removal, lineage treatment and feature removal in that order
	 * before returning it.
	 */
	private GraphDataLinker importNetwork(String location){
		// Set the node and edge attributes you want to import:
		ArrayList<String> nodeAttribs = new ArrayList<String>();
		nodeAttribs.add("Label");
		nodeAttribs.add("degree");
		nodeAttribs.add("lineage");
		nodeAttribs.add(getTaxonomicLevel());
		nodeAttribs.add(FeatureMatrixLoader.IS_FEATURE_ATTRIB);
		if (!getGroupAttrib().isEmpty()){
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
		// In the gdl branch the attribute lists only matter for the optional export; the whole
		// file is loaded as is.
		if (getNetworkFormat().equals("gdl")){
			network = GraphDataLinker.newGraphDataLinker(location);
		} else {
			GraphImporter importer = new GraphFlatFileImporter(location);
			importer.setEdgeAttributesToImport(edgeAttribs);
			importer.setNodeAttributesToImport(nodeAttribs);
			importer.directed = true;
			importer.parse();
			network = importer.getParsedGraphDataLinker();
		}
		// The identifier is the file name without its directory, as printed in the log line below.
		network.getGraph().setIdentifier(IOTools.getFileWithoutDir(location));
		System.out.println("Loaded network " + network.getGraph().getIdentifier());
		// The replace changes the path only when it contains ".gdl", so export happens only for
		// such files. For example "x/w1.gdl" writes "x/w1.txt", while "x/w1.txt" is left alone and
		// not overwritten.
		if (isExportNetwork() && !location.replace(".gdl", ".txt").equals(location)){
			// Export node and edge attributes you imported earlier:
			IOProvider.handleOutput(network,location.replace(".gdl", ".txt"),"tab",nodeAttribs,edgeAttribs, false);
		}
		// Nodes are removed before treatLineages and feature removal, so those steps never see
		// them.
		if (!getNodesToRemove().isEmpty()){
			/**
			 * Remove nodes as provided by the user
			 */
			Set<String> nodeSet = DiverseTools.stringToSet(getNodesToRemove(), "/");
			for (String nodeToRemove : nodeSet ){
				if (network.getGraph().hasNode(nodeToRemove)){
					System.out.println("Removing node: " + nodeToRemove);
					network.getGraph().removeNode(network.getGraph().getNode(nodeToRemove));
				}
			}
		}
		MovieMaker.treatLineages(network, getTaxonomicLevel());
		if (isOmitFeatures()){
			/**
			 * Remove feature nodes
			 */
			CooccurrenceNetworkTools.removeFeatureNodes(network);
		}
		return network;
	}
	
	/**
	 * Copies the map into a two-column array of name and count and sorts it on column 1, the
	 * count, with ObjectQuickSort. It prints one "name = count" line per entry, and nothing for an
	 * empty map.
	 */
	private void printSorted(Map<String,Integer> networkVsCount){
		Object[][] toSort = new Object[networkVsCount.keySet().size()][2];
		int index =0;
		for (String networkName : networkVsCount.keySet()){
			toSort[index][0] = networkName;
			toSort[index][1] = networkVsCount.get(networkName);
			index++;
		}
		toSort = ObjectQuickSort.quicksort(toSort, 1);
		for (index = 0; index < toSort.length; index++){
			System.out.println(toSort[index][0] + " = " + toSort[index][1]);
		}
	}
	
	public void generateStatsFromNetworkFolder(){
		if (this.getNetworkFolder().isEmpty()){
			throw new IllegalArgumentException("Please provide the network folder!");
		}
		File folder = new File(this.getNetworkFolder());
		// File names come in the unspecified order of File.list, which is why the results are
		// sorted before printing.
		for (String child : folder.list()){
			// && binds tighter than ||, so each format pairs with its own extension. "flat" and
			// "tab" both accept .txt files, and any other format matches no file.
			if (this.getNetworkFormat().equals("gdl") && child.endsWith(".gdl") || this.getNetworkFormat().equals("flat") && child.endsWith(".txt") || this.getNetworkFormat().equals("tab") && child.endsWith(".txt")){
				System.out.println("Processing network: " + child);
				GraphDataLinker network = this.importNetwork(this.getNetworkFolder() + File.separator + child);
				// A fresh GroupNetworkMaker is used per file. Group self edges are included, so
				// arcs inside one group stay in the group network and the loop below can separate
				// them from cross-group arcs.
				GroupNetworkMaker groupNetworkMaker = new GroupNetworkMaker();
				groupNetworkMaker.setGroupAttribute(this.getTaxonomicLevel());
				groupNetworkMaker.setGroupPrefixAttribute(this.getGroupAttrib());
				groupNetworkMaker.setOmitPValComp(true);
				groupNetworkMaker.setNetwork(network);
				groupNetworkMaker.setIncludeGroupSelfEdges(true);
				groupNetworkMaker.makeGroupNetwork();
				GraphDataLinker higherLevelTaxonNetwork = groupNetworkMaker.getGroupNetwork();
				higherLevelTaxonNetwork = GraphDataLinkerTools.removeDoubleArcs(higherLevelTaxonNetwork);
				int groupCrossEdgeNumber = 0;
				for (Arc arc : higherLevelTaxonNetwork.getGraph().getArcs()){
					// Reads tail and head from an arc identifier of the form "tail->head". "A->A"
					// is a self edge and is not counted, while "A->B" adds one.
					String tail = arc.getIdentifier().split("->")[0];
					String head = arc.getIdentifier().split("->")[1];
					if (!tail.equals(head)){
						groupCrossEdgeNumber++;
					}
				}
				// Keyed by file name, so a later file or call with the same name overwrites the
				// earlier counts.
				this._networkVsEdges.put(child, network.getGraph().getNumArcs());
				this._groupNetworkVsInterEdges.put(child, groupCrossEdgeNumber);
				this._groupNetworkVsEdges.put(child, higherLevelTaxonNetwork.getGraph().getNumArcs());
			}
		}
		System.out.println("Sorted edge numbers: ");
		this.printSorted(this._networkVsEdges);
		System.out.println("Sorted group edge numbers: ");
		this.printSorted(this._groupNetworkVsEdges);
		System.out.println("Sorted inter-group edge numbers: ");
		this.printSorted(this._groupNetworkVsInterEdges);
	}
	
	public void generateStatsFromMergedNetwork(){
		// Only the flag is checked, so any value passed to setMergedNetwork lets the method run.
		if (!this._mergedNetworkSet){
			throw new IllegalArgumentException("Please set the merged network first.");
		}		
		/**
		 * First determine how many copresences and mutual exclusions there are, and how many
		 * of them fall into each stability level.
		 */
		Map<String,Integer> stabilityLevelVsEdgeCount = new HashMap<String,Integer>();
		String stabilityValue = "";
		String interactionType = ""; 
		int copresences = 0;
		int mutualExclusions = 0;
		int unknownInteractionTypes = 0;
		int stableCopresences = 0;
		int intermediateCopresences = 0;
		int unstableCopresences = 0;
		int stableMutEx = 0;
		int intermediateMutEx = 0;
		int unstableMutEx = 0;
		int stableUnknown = 0;
		int intermediateUnknown = 0;
		int unstableUnknown = 0;
		for (Arc arc : this.getMergedNetwork().getGraph().getArcs()){
			// Both annotations are converted with toString, so each arc is expected to carry both
			// attributes.
			interactionType = this.getMergedNetwork().getDataAnnotation(arc.getIdentifier(), TimeWindowNetworkStatsProvider.INTERACTIONTYPE_ATTRIB).toString();
			stabilityValue = this.getMergedNetwork().getDataAnnotation(arc.getIdentifier(), TimeWindowNetworkStatsProvider.STABILITY_ATTRIB).toString();
			// Each arc falls into exactly one interaction-type bucket and one of three stability
			// buckets inside it, so the nine sub-counts add up to the total arc count.
			if (interactionType.equals("dashed")){
				mutualExclusions++;
				if (stabilityValue.equals("thick")){
					stableMutEx++;
				} else if (stabilityValue.equals("intermediate")){
					intermediateMutEx++;
				} else {
					unstableMutEx++;
				}
			} else if (interactionType.equals("solid")){
				copresences++;
				if (stabilityValue.equals("thick")){
					stableCopresences++;
				} else if (stabilityValue.equals("intermediate")){
					intermediateCopresences++;
				} else {
					unstableCopresences++;
				}
			} else {
				unknownInteractionTypes++;
				if (stabilityValue.equals("thick")){
					stableUnknown++;
				} else if (stabilityValue.equals("intermediate")){
					intermediateUnknown++;
				} else {
					unstableUnknown++;
				}
			}
			// Keyed by the raw stability value, so values other than thick, intermediate and thin
			// also show up here. This tally is the source of the map printed in step two.
			if (stabilityLevelVsEdgeCount.containsKey(stabilityValue)){
				stabilityLevelVsEdgeCount.put(stabilityValue, stabilityLevelVsEdgeCount.get(stabilityValue)+1);
			} else {
				stabilityLevelVsEdgeCount.put(stabilityValue, 1);
			}
		}
		System.out.println("Copresences: " + copresences);
		System.out.println("Stable copresences: " + stableCopresences);
		System.out.println("Intermediate copresences: " + intermediateCopresences);
		System.out.println("Unstable copresences: " + unstableCopresences);
		System.out.println("Mutual exclusions: " + mutualExclusions);
		System.out.println("Stable mutual exclusions: " + stableMutEx);
		System.out.println("Intermediate mutual exclusions: " + intermediateMutEx);
		System.out.println("Unstable mutual exclusions: " + unstableMutEx);		
		System.out.println("Unknown interaction type: " + unknownInteractionTypes);
		System.out.println("Stable unknown: " + stableUnknown);
		System.out.println("Intermediate unknown: " + intermediateUnknown);
		System.out.println("Unstable mutual unknown: " + unstableUnknown);
		/**
		 * Second, report the edge count per stability level.
		 */
		System.out.println(stabilityLevelVsEdgeCount); // print all stability levels we used
		/**
		 * Third, see which taxa are mostly involved in each stability level
		 */
		List<String> stabilityLevels = DiverseTools.stringToList(STABILITY_LEVELS, "/");
		Map<String,Integer> taxonVsCount = new HashMap<String,Integer>();
		Map<String,Double> taxonVsPerc = new HashMap<String,Double>();
		for (String stabilityLevel : stabilityLevels){
			System.out.println("Level: " + stabilityLevel);
			taxonVsCount = new HashMap<String,Integer>();
			taxonVsPerc = new HashMap<String,Double>();
			// Builds the sub-network of arcs whose stability attribute equals this level. Its node
			// set is what the taxon counts are based on.
			GraphDataLinker subNetwork = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this.getMergedNetwork(), TimeWindowNetworkStatsProvider.STABILITY_ATTRIB, stabilityLevel, true);
			double nodeCount = 0;
			for (Node node : subNetwork.getGraph().getNodes()){
				// Only nodes whose "isafeature" annotation is "no" are counted. Each one adds one
				// to the taxon named by its taxonomic-level attribute.
				if (subNetwork.getDataAnnotation(node.getIdentifier(), "isafeature").toString().equals("no")){
					nodeCount++;
					String taxon = subNetwork.getDataAnnotation(node.getIdentifier(),this.getTaxonomicLevel()).toString();
					if (taxonVsCount.containsKey(taxon)){
						taxonVsCount.put(taxon,taxonVsCount.get(taxon)+1);
					} else {
						taxonVsCount.put(taxon, 1);
					}
				}
			}
			System.out.println(taxonVsCount.toString());
			// Dividing by one percent gives a percentage. For example, 40 counted nodes give
			// onePerc 0.4, so a taxon with 10 nodes gets 25.0. When no node is counted the taxon
			// map is empty and the loop below does nothing.
			double onePerc = nodeCount / 100;
			System.out.println("Total node count in sub-network for stability level: " + stabilityLevel + ": " + nodeCount);
			for (String taxon : taxonVsCount.keySet()){
				double taxonCount = (double)taxonVsCount.get(taxon);
				double taxonPerc = taxonCount / onePerc;
				taxonVsPerc.put(taxon, taxonPerc);
			}
			System.out.println(taxonVsPerc.toString());
		}
		/**
		 * Fourth, determine for every time window how many edges occur only in that window.
		 */
		Map<String,Integer> windowVsCount = new HashMap<String,Integer>();
		for (Arc arc : this.getMergedNetwork().getGraph().getArcs()){
			// The annotation is read as a bracketed list string. "[3, 5]" becomes "3, 5", a set of
			// size two, and is skipped. "[4]" becomes "4" and is counted under key "4".
			String windows = getMergedNetwork().getDataAnnotation(arc.getIdentifier(), "windows").toString();
			windows = windows.replace("[", "").replace("]", "");
			Set<String> windowSet = DiverseTools.stringToSet(windows, ", ");
			// The stripped string doubles as the map key, which is safe only because the set has
			// exactly one window.
			if (windowSet.size() == 1){ // edge present in 1 window only
				if (windowVsCount.containsKey(windows)){ // window already in map
					windowVsCount.put(windows, windowVsCount.get(windows)+1);
				} else { // window not yet in map
					windowVsCount.put(windows, 1);
				}
			} 			
		}
		for (String window : windowVsCount.keySet()){
			System.out.println("window " + window + " has " + windowVsCount.get(window) + " unique edges");
		}
	}

	/**
	 * @return the _groupAttrib
	 */
	public String getGroupAttrib() {
		return _groupAttrib;
	}

	/**
	 * @param _groupAttrib the _groupAttrib to set
	 */
	public void setGroupAttrib(String _groupAttrib) {
		this._groupAttrib = _groupAttrib;
	}
	
	/**
	 * @return the _nodesToRemove
	 */
	public String getNodesToRemove() {
		return _nodesToRemove;
	}

	/**
	 * @param _nodesToRemove the _nodesToRemove to set
	 */
	public void setNodesToRemove(String _nodesToRemove) {
		this._nodesToRemove = _nodesToRemove;
	}

	public String getNetworkFormat() {
		return _networkFormat;
	}

	public void setNetworkFormat(String _networkFormat) {
		this._networkFormat = _networkFormat;
	}

	/**
	 * @return the _exportNetwork
	 */
	public boolean isExportNetwork() {
		return _exportNetwork;
	}

	/**
	 * @param _exportNetwork the _exportNetwork to set
	 */
	public void setExportNetwork(boolean _exportNetwork) {
		this._exportNetwork = _exportNetwork;
	}

	/**
	 * @return the _omitFeatures
	 */
	public boolean isOmitFeatures() {
		return _omitFeatures;
	}

	/**
	 * @param _omitFeatures the _omitFeatures to set
	 */
	public void setOmitFeatures(boolean _omitFeatures) {
		this._omitFeatures = _omitFeatures;
	}
	
	public String getTaxonomicLevel() {
		return _taxonomicLevel;
	}

	public void setTaxonomicLevel(String _taxonomicLevel) {
		this._taxonomicLevel = _taxonomicLevel;
	}

	/**
	 * @return the _networkFolder
	 */
	public String getNetworkFolder() {
		return _networkFolder;
	}

	/**
	 * @param _networkFolder the _networkFolder to set
	 */
	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}

	/**
	 * @return the _mergedNetwork
	 */
	public GraphDataLinker getMergedNetwork() {
		return _mergedNetwork;
	}

	/**
	 * @param _mergedNetwork the _mergedNetwork to set
	 */
	public void setMergedNetwork(GraphDataLinker _mergedNetwork) {
		this._mergedNetwork = _mergedNetwork;
		// Marks the merged network as supplied, which is the condition
		// generateStatsFromMergedNetwork checks.
		this._mergedNetworkSet = true;
	}

	/**
	 * Runs folder statistics on flat-format files grouped at class level with feature nodes kept.
	 * It never calls the merged-network path.
	 */
	public static void main(String[] args) {
		String networkFolder = "/Users/exampleuser/Documents/Results/Networks/Final/";
		TimeWindowNetworkStatsProvider statsProvider = new TimeWindowNetworkStatsProvider();
		statsProvider.setNetworkFolder(networkFolder);
		statsProvider.setTaxonomicLevel(TaxonomyProvider.CLASS);
		statsProvider.setNetworkFormat("flat");
		statsProvider.setOmitFeatures(false);
		statsProvider.generateStatsFromNetworkFolder();
	}

}
