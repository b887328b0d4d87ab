/*
 * Merges per-window co-occurrence networks stored as .gdl files into one network and annotates
 * each edge with the set of windows it came from and with event labels (home, healthy travel, sick
 * travel). Each label is derived from the collection-day range read from that window's feature
 * matrix. mergeNetworks drives the flow: it loads, filters and labels each network, unions it into
 * _mergedNetwork, collapses reverse edge pairs, derives colour, width and line type, prunes
 * annotations, splits node lineages into levels and finally rebuilds the data object. The matrix
 * folder, network folder and window size must be set before mergeNetworks runs; main shows the
 * full sequence followed by saving and flat-file export.
 */
package be.ac.garvevex.bsb.parsers.david;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;

public class David14NetworkMerger {
	
	/**
	 * Edge attribute key whose value is "thin", "intermediate" or "thick", chosen in mergeNetworks
	 * from the number of windows the edge appears in.
	 */
	public static String LINE_WIDTH_ATTRIB = "line_width";
	
	public static String COLOR_ATTRIB = "color";
	public static String LINETYPE_ATTRIB = "line_type";

	/**
	 * Edge attribute key holding the size of the edge's window set, written after reverse edges
	 * have been folded in.
	 */
	public static String WINDOW_NUMBER_ATTRIB = "window_number";
	/**
	 * Edge attribute key holding a Set of window IDs; it starts as one ID per network and grows
	 * through the union and the reverse-edge folding.
	 */
	public static String WINDOW_ATTRIB = "windows";
	public static String EVENT_ATTRIB = "events";
	
	/**
	 * Slash-separated level names; each one becomes a node attribute that takes the lineage
	 * element at the same position.
	 */
	public static String LINEAGE_LEVELS = "kingdom/phylum/class/order/family/genus/species";
	
	/**
	 * Stripped from network file names to find the window ID, and prepended to feature-matrix file
	 * names when reading a window's day range.
	 */
	public static String NETWORK_PREFIX = "david14_";
	
	public static String HOME_EVENT_VALUE = "home";
	public static String TRAVEL_HEALTHY_EVENT_VALUE = "travel-healthy";
	public static String TRAVEL_DISEASE_EVENT_VALUE = "travel-sick";
	
	/**
	 * Day bounds of two diarrhea periods; a travel window is labelled sick only if its start and
	 * end days span one of these periods completely.
	 */
	public static Integer START_DIARRHEA_1 = 80;
	public static Integer END_DIARRHEA_1 = 85;
	public static Integer START_DIARRHEA_2 = 104;
	public static Integer END_DIARRHEA_2 = 113;
	
	/**
	 * Travel period in collection days; getEvent shifts both bounds down by half a window before
	 * comparing them with a window's start day.
	 */
	public static Integer START_TRAVEL = 71;
	public static Integer END_TRAVEL = 122;
	
	public static Integer DEFAULT_WINDOW_SIZE = 20;
	/**
	 * Row name in the feature matrix whose values give the collection day of each sample column.
	 */
	public static String COLLECTION_DAY_FEATURE_NAME = "collection-day";
	
	private String _matrixFolder = "";
	private String _networkFolder = "";
	private int _windowSize = DEFAULT_WINDOW_SIZE;
	private boolean _filterEdges = false;
	/**
	 * Result of mergeNetworks, null until that method assigns it; the first network with edges
	 * seeds it and later ones are unioned into it.
	 */
	private GraphDataLinker _mergedNetwork;	
	
	/**
	 * Reads the feature matrix of the given window, which must contain the collection day feature as a row,
	 * and returns the collection days of its first and last sample.
	 * @param networkIndex
	 * @return
	 */
	private Integer[] getWindowRange(String networkIndex){
		Integer[] startEndArray = new Integer[2];		
		// For window "3" this resolves to
		// <matrixFolder>/david14_otus_metadata_stool_A_features_3.txt.
		String fileLocation = getMatrixFolder() + File.separator + NETWORK_PREFIX + "otus_metadata_stool_A_features_" + networkIndex + ".txt";
		System.out.println("Loading feature matrix from: " + fileLocation);
		Matrix featureMatrix = new Matrix();
		featureMatrix.readMatrix(fileLocation,false);		
		int collectionDayRowIndex = featureMatrix.getIndexOfRowName(COLLECTION_DAY_FEATURE_NAME);
		// Uses the first and last columns as the window's first and last samples, so the range is
		// right only when the columns are ordered by collection day; intValue truncates any
		// fractional day.
		Double startDay = featureMatrix.getMatrix().get(collectionDayRowIndex, 0);
		Double endDay = featureMatrix.getMatrix().get(collectionDayRowIndex, featureMatrix.getMatrix().columns()-1);
		startEndArray[0] = startDay.intValue();
		startEndArray[1] = endDay.intValue();
		return startEndArray;
	}
	
	/**
	 * Classifies a window as home, healthy travel or sick travel based on its start and end day.
	 * @param startDayWindow
	 * @param endDayWindow
	 * @return
	 */
	private String getEvent(int startDayWindow, int endDayWindow){
		System.out.println("Start day of window: " + startDayWindow);
		System.out.println("End day of window: " + endDayWindow);
		String event = "";
		// Integer division: a window size of 20 gives 10, and 21 also gives 10.
		int halfWindow = this.getWindowSize() / 2;
		// Only the start day decides between home and travel; with size 20 it must lie in 61..112.
		// For example, start 75 and end 94 is travel and covers 80..85, so it is sick; start 82
		// and end 101 covers neither period, so it is healthy; start 55 is home.
		if ( (startDayWindow >= START_TRAVEL - halfWindow && startDayWindow <= END_TRAVEL - halfWindow) ){
			if (startDayWindow <= START_DIARRHEA_1 && endDayWindow >= END_DIARRHEA_1 ){
				event = TRAVEL_DISEASE_EVENT_VALUE;				
			} else if (startDayWindow <= START_DIARRHEA_2 && endDayWindow >= END_DIARRHEA_2 ){
				event = TRAVEL_DISEASE_EVENT_VALUE;
			} else {
				event = TRAVEL_HEALTHY_EVENT_VALUE;
			}
		} else {
			event = HOME_EVENT_VALUE;			
		}
		System.out.println("Window event: " + event);
		return event;		
	}
	
	/* Simply add the same value for all edges as an annotation. */
	private static void addConstantValueToAllEdges(GraphDataLinker network, String attribute, Object value){
		// Only the first data object is annotated, so a network without any data object is
		// rejected.
		if (network.getDatas().isEmpty()){
			throw new IllegalArgumentException("Network needs to provide a data object!");
		}
		/* Add to the first data object. */
		for (Arc edge : network.getGraph().getArcs()){
			// put is used when the edge lacks the attribute and replace when it already has it, so
			// repeated calls overwrite the value.
			if (!network.getDatas().get(0).hasAnnotation(edge.getIdentifier(), attribute)){
				network.getDatas().get(0).put(edge.getIdentifier(), attribute, value);
			} else {
				network.getDatas().get(0).replace(edge.getIdentifier(), attribute, value);
			}
		}		
	}
	
	/**
	 * Merges all window-specific networks in the network folder and annotates the edges
	 * with their windows, events, colors, line widths and line types.
	 */
	public void mergeNetworks(){
		File networkFolderF = new File(this.getNetworkFolder());
		String name = "";
		String windowID = "";
		int counter = 0;
		GraphDataLinker currentNetwork;
		// File.list gives no guaranteed order, so which network seeds the merge depends on the
		// file system; only names ending in .gdl are processed.
		for (String file : networkFolderF.list()){
			if (file.endsWith(".gdl")){
				System.out.println("Processing network " + file);
				// Removes the prefix and keeps the text before the first underscore, so
				// "david14_3_net.gdl" gives window ID "3".
				name = file.replace(NETWORK_PREFIX, "");	
				windowID = name.split("_")[0];
				System.out.println("Network inferred from window " + windowID);
				currentNetwork = GraphDataLinker.newGraphDataLinker(getNetworkFolder() + File.separator + file);
				if (isFilterEdges()){
					NetworkFilterer filterer = new NetworkFilterer();
					filterer.setNetwork(currentNetwork);
					// Passes a threshold of 2 to the filterer; its filtered network then replaces
					// the loaded one for all later steps.
					filterer.setDiscardEdgesWithLessThanGivenMethodNumber(2);
					filterer.filter();
					currentNetwork = filterer.getFilteredNetwork();
					System.out.println(filterer.toString());
				}
				// Networks left without edges are reported and skipped: their feature matrix is
				// not read and counter does not advance.
				if (currentNetwork.getGraph().getNumArcs() <= 0){
					System.err.println("Network " + windowID + " has no edges!");
				} else {
					/* Determine the day range of the window and therefore the event type of the involved samples. */
					Integer[] windowRange = getWindowRange(windowID);
					String event = getEvent(windowRange[0], windowRange[1]);
					// Single-element sets let later steps treat windows and events as collections
					// whose sizes and contents drive width and colour.
					Set<String> events = new HashSet<String>();
					events.add(event);
					/* Assign window number and event type to all edges of the current network. Here each edge has only a single value because 
					 * it comes from a single window network. */
					Set<String> windows = new HashSet<String>();
					windows.add(windowID);
					David14NetworkMerger.addConstantValueToAllEdges(currentNetwork, WINDOW_ATTRIB, windows);
					David14NetworkMerger.addConstantValueToAllEdges(currentNetwork, EVENT_ATTRIB, events);
					/* Do the merging or start with the first network. */
					if (counter > 0){
						this._mergedNetwork = BranoTix.unionGraphDataLinkerWithCollectionMerging(this._mergedNetwork, currentNetwork);
					} else {
						this._mergedNetwork = currentNetwork;
					}
					counter++;
				}
			}
		}		
		System.out.println("Merged " + counter + " window-specific networks.");
		/* Merge the windows and events for reversed edges to keep only one edge. */
		String head = "";
		String tail = "";
		String revEdge = "";
		Set<String> edgesToRemove = new HashSet<String>();
		for (Arc edge : this._mergedNetwork.getGraph().getArcs()){
			head = this._mergedNetwork.getGraph().getHead(edge).getIdentifier();
			tail = this._mergedNetwork.getGraph().getTail(edge).getIdentifier();
			// Assumes arc identifiers have the form tail->head, so for edge A->B this builds
			// "B->A".
			revEdge = head+"->"+tail;
			// When A->B is visited first, B->A is marked for removal and its data is folded into
			// A->B; when B->A is visited later, the contains check skips it, so only one edge of
			// each pair survives.
			if (this._mergedNetwork.getGraph().hasArc(revEdge) && !edgesToRemove.contains(edge.getIdentifier())){
				edgesToRemove.add(revEdge);
				Set<String> windows = (Set) this._mergedNetwork.getDataAnnotation(edge.getIdentifier(), WINDOW_ATTRIB);
				Set<String> events = (Set) this._mergedNetwork.getDataAnnotation(edge.getIdentifier(), EVENT_ATTRIB);
				Set<String> interactionTypes = new HashSet<String>();
				// Interaction types from both directions are pooled into a fresh set because the
				// two edges can carry different types.
				interactionTypes.addAll((Collection) this._mergedNetwork.getDataAnnotation(edge.getIdentifier(),"interactionType"));
				Set<String> revWindows = (Set) this._mergedNetwork.getDataAnnotation(revEdge, WINDOW_ATTRIB);
				Set<String> revEvents = (Set) this._mergedNetwork.getDataAnnotation(revEdge, EVENT_ATTRIB);
				interactionTypes.addAll((Collection) this._mergedNetwork.getDataAnnotation(revEdge,"interactionType"));
				// The window and event sets returned by getDataAnnotation are extended in place
				// and then written back with replace; sets also collapse a window present in both
				// directions into one entry.
				windows.addAll(revWindows);
				events.addAll(revEvents);
				this._mergedNetwork.getDatas().get(0).replace(edge.getIdentifier(), WINDOW_ATTRIB, windows);
				this._mergedNetwork.getDatas().get(0).replace(edge.getIdentifier(), EVENT_ATTRIB, events);
				this._mergedNetwork.getDatas().get(0).replace(edge.getIdentifier(), "interactionType", interactionTypes);
			}
		}
		System.out.println("Removing " + edgesToRemove.size() + " reverse edges...");
		// Arcs are removed only after the scan so that the arc collection is not changed while it
		// is being iterated.
		for (String edgeToRemove : edgesToRemove){
			this._mergedNetwork.getGraph().removeArc(this._mergedNetwork.getGraph().getArc(edgeToRemove));
		}		
		System.out.println("Nodes in merged network: " + this._mergedNetwork.getGraph().getNumNodes());
		System.out.println("Edges in merged network: " + this._mergedNetwork.getGraph().getNumArcs());
		/* Add all edge attributes for colors and line widths and line types */
		String color = "";
		String lineType = "";
		String lineWidth = "";
		String interactionType = "";
		// Silences MatrixToolsProvider logging below FATAL for the annotation pass that follows.
		MatrixToolsProvider.logger.setLevel(Level.FATAL);
		for (Arc edge : this._mergedNetwork.getGraph().getArcs()){
			Set<String> windows = (Set) this._mergedNetwork.getDataAnnotation(edge.getIdentifier(), WINDOW_ATTRIB);
			Set<String> events = (Set) this._mergedNetwork.getDataAnnotation(edge.getIdentifier(), EVENT_ATTRIB);
			/* Set line width based on number of windows */
			if (windows.size() <= 5){
				lineWidth = "thin";
			} else if (windows.size() > 5 && windows.size() < 20){
				lineWidth = "intermediate";
			} else if (windows.size() >= 20){
				lineWidth = "thick";
			}
			// Black is the default for home plus sick, for all three events, and for any single
			// event that matches none of the three constants.
			color = "black";
			/* Set line color based on event types */
			if (events.size() == 1){
				/* Pure home */
				if (events.contains(HOME_EVENT_VALUE)){
					color = "orange";
				} else if (events.contains(TRAVEL_DISEASE_EVENT_VALUE)){ /* Pure disease */
					color = "red";
				} else if (events.contains(TRAVEL_HEALTHY_EVENT_VALUE)){ /* Pure healthy */
					color = "blue";
				}
			} else if (events.size() == 2){
				/* Other combinations of two events stay black. */
				if (events.contains(TRAVEL_HEALTHY_EVENT_VALUE) && events.contains(TRAVEL_DISEASE_EVENT_VALUE)){
					color = "violet";
				} else if (events.contains(TRAVEL_HEALTHY_EVENT_VALUE) && events.contains(HOME_EVENT_VALUE)){
					color = "green";
				}
			}
			this._mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), COLOR_ATTRIB, color);
			this._mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), WINDOW_NUMBER_ATTRIB, windows.size());
			/* Set line type based on the interaction type of the edge. */
			interactionType = CooccurrenceNetworkTools.getInteractionType(this._mergedNetwork, edge.getIdentifier(), "interactionType", false);
			if (interactionType.equals("copresence")){
				lineType = "solid";
			} else if (interactionType.equals("mutualExclusion")){
				lineType = "dashed";
			} else {
				lineType = "sine";
			}
			this._mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), LINETYPE_ATTRIB, lineType);
			this._mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), LINE_WIDTH_ATTRIB, lineWidth);
			/* Delete old attributes */
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "randdistribMean");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "randdistribMedian");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "randdistribNumNonNaNScores");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "randdistribSD");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "nulldistribmedian");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "nulldistribmean");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "nulldistribsd");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "directed");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "interactionType_weight");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "methodname_interactiontype");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "filter");			
			
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "pval-brown-merge");
			
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "method_scores");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "methodname_pval");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "weight");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "pval");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "qval");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "method_number");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "oriScore");
			this._mergedNetwork.getDatas().get(0).remove(edge.getIdentifier(), "methodname_score");
			
			Set<String> coocMethods = new HashSet<String>();
			// Copying into a HashSet removes duplicate method names that accumulate when the same
			// edge comes from several windows.
			coocMethods.addAll((Collection) this._mergedNetwork.getDatas().get(0).getAnnotation(edge.getIdentifier(), "cooc_method"));
			this._mergedNetwork.getDatas().get(0).replace(edge.getIdentifier(), "cooc_method", coocMethods);
		}
		/* Store taxonomic level values for nodes with a lineage that are not named OTU-. */
		List<String> levels = DiverseTools.stringToList(LINEAGE_LEVELS,"/");
		for (Node node : this._mergedNetwork.getGraph().getNodes()){
			this._mergedNetwork.getDatas().get(0).remove(node.getIdentifier(), "samplecount");
			this._mergedNetwork.getDatas().get(0).remove(node.getIdentifier(), "unknowndegree");
			this._mergedNetwork.getDatas().get(0).remove(node.getIdentifier(), "posdegree");
			this._mergedNetwork.getDatas().get(0).remove(node.getIdentifier(), "negdegree");
			this._mergedNetwork.getDatas().get(0).remove(node.getIdentifier(), "abundance");
			// Degree is recomputed from the merged graph after reverse edges have been removed,
			// replacing the per-window value.
			this._mergedNetwork.getDatas().get(0).replace(node.getIdentifier(), "degree", this._mergedNetwork.getGraph().getDegree(node));
			if (this._mergedNetwork.getDatas().get(0).hasAnnotation(node.getIdentifier(),"lineage")){
				//In case we have more than one possible lineage which could happen after the merge!
				if (!(this._mergedNetwork.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage") instanceof String)){
					System.err.println("More than one lineage for node " + node.getIdentifier() + " after merge! Picking one at random.");
					System.out.println(this._mergedNetwork.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage").toString());
					Collection<String> lineages = (Collection) this._mergedNetwork.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage");
					String lineage = lineages.iterator().next();
					this._mergedNetwork.getDatas().get(0).replace(node.getIdentifier(), "lineage", lineage);
				}
				// Level attributes are written only for nodes whose IDs do not start with "OTU-".
				// A lineage with four parts fills kingdom to order and sets family, genus and
				// species to "none"; parts beyond the seventh are ignored.
				if (!node.getIdentifier().startsWith("OTU-")){
					String lineage = this._mergedNetwork.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage").toString();
					List<String> levelValues = DiverseTools.stringToList(lineage,CooccurrenceAnalyser.LINEAGE_SEPARATOR);
					for (int levelIndex=0;levelIndex<levels.size();levelIndex++){
						if (levelIndex<levelValues.size()){
							this._mergedNetwork.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), levelValues.get(levelIndex));	
						} else {
							this._mergedNetwork.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), "none");
						}						
					}
				}
			}			
		}		
		/* Copy data only for elements still present in the network into a new data object */
		Data networkData = Data.newData("merged_network_data");
		int skippedElementCounter = 0;
		for (String element : this._mergedNetwork.getDatas().get(0).getElements()){
			// Elements that were removed from the graph, such as reverse edges, are counted and
			// left out, so their annotations do not reach the new data object.
			if (this._mergedNetwork.getGraph().hasArc(element) || this._mergedNetwork.getGraph().hasNode(element)){
				for (String annotation : this._mergedNetwork.getDatas().get(0).getAnnotations(element)){
					networkData.put(element, annotation, this._mergedNetwork.getDataAnnotation(element, annotation));
				}
			} else {
				skippedElementCounter++;
			}		
		}
		System.out.println("Discarding " + skippedElementCounter + " data elements...");
		// The old first data object is removed before the rebuilt one is added.
		this._mergedNetwork.getDatas().remove(0);
		this._mergedNetwork.getDatas().add(networkData);
	}

	public String getMatrixFolder() {
		return _matrixFolder;
	}

	public void setMatrixFolder(String _matrixFolder) {
		this._matrixFolder = _matrixFolder;
	}

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}
	
	public int getWindowSize() {
		return _windowSize;
	}

	/**
	 * Used only by getEvent, where it is halved with integer division to shift the travel bounds.
	 */
	public void setWindowSize(int _windowSize) {
		this._windowSize = _windowSize;
	}
	
	public boolean isFilterEdges() {
		return _filterEdges;
	}

	public void setFilterEdges(boolean _filterEdges) {
		this._filterEdges = _filterEdges;
	}
	
	/**
	 * Returns null if mergeNetworks has not yet assigned a network.
	 */
	public GraphDataLinker getMergedNetwork() {
		return _mergedNetwork;
	}

	public static void main(String[] args) {
		// Input folders are fixed paths; the network folder must contain the .gdl files, and the
		// matrix folder must contain the matching feature matrices.
		String networkFolder = "/Users/analyst/Documents/BSB_Lab/Results/David-2014/Final";
		String matrixFolder = "/Users/analyst/Documents/BSB_Lab/Results/David-2014/Input/submatrices_stool_A";
		
		David14NetworkMerger merger = new David14NetworkMerger();
		merger.setMatrixFolder(matrixFolder);
		merger.setNetworkFolder(networkFolder);
		merger.setWindowSize(20);
		merger.setFilterEdges(true);
		merger.mergeNetworks();
		
		merger.getMergedNetwork().save("david14_winsize20_overlap10_merged.gdl");
		
		// Node export columns are the seven lineage levels plus degree, taxon and isafeature.
		String nodeAttribsString = LINEAGE_LEVELS + "/degree/taxon/isafeature";
		// Edge export columns are the attributes mergeNetworks writes, together with cooc_method.
		String edgeAttribsString = "line_width/line_type/windows/window_number/cooc_method/color/events";
		
		ArrayList<String> nodeAttribs = new ArrayList<String>();
		ArrayList<String> edgeAttribs = new ArrayList<String>();
		nodeAttribs.addAll(DiverseTools.stringToList(nodeAttribsString,"/"));
		edgeAttribs.addAll(DiverseTools.stringToList(edgeAttribsString,"/"));
		
		GraphFlatFileExporter exporter = new GraphFlatFileExporter(merger.getMergedNetwork());
		exporter.setNodeAttributesToExport(nodeAttribs);
		exporter.setEdgeAttributesToExport(edgeAttribs);
		exporter.exportToFile("david14_winsize20_overlap10_merged.txt",false);
	}
	
}
