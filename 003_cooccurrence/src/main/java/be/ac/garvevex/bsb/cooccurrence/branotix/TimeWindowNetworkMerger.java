/*
 * Reads every .gdl network in a folder, each inferred from one window of samples, and unions them
 * one by one into a single network with BranoTix.unionGraphDataLinkerWithCollectionMerging. Before
 * merging, each edge is tagged with its window index and with the events whose span contains that
 * window's start, taken from a per-window feature matrix found through the index in the file name.
 * After merging, mergeNetworks folds each reverse edge pair into one edge and sets colour, line
 * type and line width from events, window count and interaction type. It then drops score and node
 * statistics annotations and fills lineage ranks. Finally it rebuilds the data object so that it
 * keeps only annotations of elements still in the graph. The setters must be called before
 * mergeNetworks, and getMergedNetwork returns null until it has run.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * Holds the settings given through setters and the network built by the last call to
 * mergeNetworks.
 */
public class TimeWindowNetworkMerger {
	
	/**
	 * Edge attribute set by mergeNetworks to thin, intermediate or thick, depending on how many
	 * windows the edge was found in.
	 */
	public static String LINE_WIDTH_ATTRIB = "line_width";
	
	public static String COLOR_ATTRIB = "color";
	
	/**
	 * Edge attribute set to solid, dashed or sine, depending on the edge's interaction type.
	 */
	public static String LINETYPE_ATTRIB = "line_type";
	
	/**
	 * Edge attribute holding the size of the edge's windows set.
	 */
	public static String WINDOW_NUMBER_ATTRIB = "window_number";
	
	/**
	 * Edge attribute holding a Set of window indices; when reverse edges are folded, their sets
	 * are combined by union.
	 */
	public static String WINDOW_ATTRIB = "windows";
	
	/**
	 * Edge attribute holding the Set of event names whose span contains the start of the edge's
	 * windows.
	 */
	public static String EVENT_ATTRIB = "events";
	
	/**
	 * Taxonomic ranks split on '/', matched by position to the parts of a node's lineage string.
	 */
	public static String LINEAGE_LEVELS = 
			"kingdom/phylum/class/order/family/genus/species";
	
	/**
	 * Folder searched for feature matrices named <metadataPrefix>_<windowIndex>.txt.
	 */
	private String _matrixFolder = "";
	
	private String _metadataPrefix = "";
	
	private String _networkFolder = "";
	
	/**
	 * Row name in each feature matrix whose first and last column values become the window's start
	 * and end.
	 */
	private String _timeFeatureName = "";
	
	/**
	 * Keys are single event names, or several names sorted and joined by underscores; values are
	 * colour strings.
	 */
	private Map<String, String> _eventVsColor = new HashMap<String, String>(); 
	
	/**
	 * Every key here also needs an entry in the end-time map, because getEvents unboxes that value
	 * and a missing one throws.
	 */
	private Map<String, Double> _eventVsStartTime = new HashMap<String, Double>(); 
	
	private Map<String, Double> _eventVsEndTime = new HashMap<String, Double>(); 
	
	/**
	 * Percentage of the window length subtracted from event bounds; NaN or any value not above
	 * zero leaves the margin at zero.
	 */
	private double _margin = Double.NaN;
	
	/**
	 * When true, each network loses edges supported by fewer than two methods before it is merged.
	 */
	private boolean _filterEdges = false;
	
	private GraphDataLinker _mergedNetwork;
	
	
	/**
	 * Returns {start, end} of a window: the time feature row's values in the first and last column
	 * of that window's feature matrix.
	 */
	private Double[] getWindowRange(String networkIndex){
		Double[] startEndArray = new Double[2];
		
		// For prefix p and index 3 the file read is <matrixFolder>/p_3.txt.
		String fileLocation = getMatrixFolder() + File.separator + 
				getMetadataPrefix() +"_" + networkIndex + ".txt";
		
		System.out.println("Loading feature matrix from: " + fileLocation);
		
		Matrix featureMatrix = new Matrix();
		featureMatrix.readMatrix(fileLocation, false);
		
		// The time feature needs to be in the row names !
		int timeRowIndex = featureMatrix.getIndexOfRowName(getTimeFeatureName());
		
		Double start = featureMatrix.getMatrix().get(timeRowIndex, 0);
		
		Double end = featureMatrix.getMatrix().get(timeRowIndex, 
				featureMatrix.getMatrix().columns()-1);
		
		startEndArray[0] = start;
		startEndArray[1] = end;
		
	return startEndArray;	
	}
	
	/**
	 * Returns every event whose span, shifted down by the margin, contains the window start; the
	 * window end is used only to size the margin. With main's ranges, no margin and a window
	 * starting at 5, lowCRP (5 ≤ 5) and middleCRP (5 ≥ 5) both match, so a start on a shared
	 * boundary gives two events.
	 */
	private Set<String> getEvents(double startWindow, double endWindow){	
		
		System.out.println("Start time of window: " + startWindow);
		System.out.println("End time of window: " + endWindow);
		
		Set<String> eventsInWindow = new HashSet<String>();
		
		double marginValue = 0;
		
		// For a window from 10 to 30 and a margin of 5, range is 20, onePerc is 0.2 and
		// marginValue is 1.0.
		if(!Double.isNaN(_margin) && _margin > 0){ // _margin is defined as
			// a percentage of the total window length
			double range = (endWindow - startWindow);
			double onePerc = range/100;
			marginValue = _margin * onePerc;
		}
		
		for(String event : getEventVsStartTime().keySet()){
			double startTime = getEventVsStartTime().get(event);
			double endTime = getEventVsEndTime().get(event);
			
			if((startWindow >= (startTime - marginValue)) && 
					(startWindow <= (endTime - marginValue))){
				eventsInWindow.add(event);
			}
		}		
		System.out.println("Window events: " + eventsInWindow);
		return eventsInWindow;
	}
	
	/**
	 * Sets the attribute to the same value object on every edge of the network's first data
	 * object, using put for a new annotation and replace for an existing one.
	 */
	@SuppressWarnings("unchecked")
	private static void addConstantValueToAllEdges(GraphDataLinker network, 
			String attribute, Object value){
		
		// Only the first data object is written, so at least one has to exist.
		if(network.getDatas().isEmpty()){
			throw new IllegalArgumentException("Network needs to provide" +
					" a data object!");
		}
		
		for(Arc edge : network.getGraph().getArcs()){
			if(!network.getDatas().get(0).
					hasAnnotation(edge.getIdentifier(), attribute)){
				network.getDatas().get(0).put(edge.getIdentifier(), attribute, 
						value);
			}else{
				network.getDatas().get(0).replace(edge.getIdentifier(), 
						attribute, value);
			}
		}
		
	}
	
	/**
	 * The phases run in a fixed order: reverse edge folding and styling read the window and event
	 * annotations set while loading, and the final data rebuild discards annotations of edges
	 * removed during folding.
	 */
	public void mergeNetworks(){
		// Read all networks, determine window attributes for edges in each
		// of them and then call BranoTix.unionGraphDataLinkerWithCollectionMerging()
		
		File networkFolderF = new File(getNetworkFolder());		
		
		// Counts networks with at least one edge; the first such network becomes the merged
		// network itself, and each later one is unioned into it.
		int counter = 0;
		
		// File.list gives no guaranteed order, so which network starts the merge can differ
		// between runs.
		for(String file : networkFolderF.list()){
			if(file.endsWith(".gdl")){
				
				System.out.println("Processing network " + file);
				
				// The window index is the second underscore-separated token, so net_7_x.gdl maps
				// to window 7 and to matrix <prefix>_7.txt.
				String windowIndex = file.split("_")[1];
				
				System.out.println("Network inferred from window " + windowIndex);
				
				GraphDataLinker network = 
						GraphDataLinker.newGraphDataLinker(getNetworkFolder() 
								+ File.separator + file);
				
				// Filter out edges supported by less than two methods ?
				
				if(isFilterEdges()){
					// The filterer returns a new network, which replaces the loaded one for every
					// step below.
					NetworkFilterer filterer = new NetworkFilterer();
					filterer.setNetwork(network);
					filterer.setDiscardEdgesWithLessThanGivenMethodNumber(2);
					filterer.filter();
					network = filterer.getFilteredNetwork();
					System.out.println(filterer.toString());
				}
				
				// Networks left without edges are not counted, and their feature matrices are
				// never read.
				if(network.getGraph().getNumArcs() > 0){
					// Get the start and end of the corresponding time window 
					// from the feature matrix
					
					Double[] windowRange = getWindowRange(windowIndex);
					
					// Only events whose time span contains the start of 
					// the network's time window are considered
					Set<String> events = getEvents(windowRange[0], windowRange[1]);
					
					// Each network's edges get a one-element set holding their window, which the
					// collection-merging union receives for edges shared across windows.
					Set<String> windows = new HashSet<String>();
					windows.add(windowIndex);
					addConstantValueToAllEdges(network, WINDOW_ATTRIB, windows);
					addConstantValueToAllEdges(network, EVENT_ATTRIB, events);
					
					if(counter > 0){
						// Merge network with current merged network
						_mergedNetwork = BranoTix.
								unionGraphDataLinkerWithCollectionMerging(
										_mergedNetwork, network);
					}else{
						_mergedNetwork = network;
					}
					counter++;
				}else{
					System.err.println("Network " + windowIndex + " has no "
							+ "edges!");
				}
				
			}
		}		
		
		System.out.println("Merged " + counter + " window-specific networks.");
		
		// Remove reverse relations from the merged network
		
		String head = "";
		String tail = "";
		String revEdge = "";
		Set<String> edgesToRemove = new HashSet<String>();
		
		// Folds each a->b / b->a pair: the edge met first gets the union of both edges' windows,
		// events and interaction types, and the other one is scheduled for removal.
		for(Arc edge : _mergedNetwork.getGraph().getArcs()){
			head = _mergedNetwork.getGraph().getHead(edge).getIdentifier();
			tail = _mergedNetwork.getGraph().getTail(edge).getIdentifier();
			revEdge = head + "->" + tail;
			
			// Skip edges already scheduled for removal as the reverse of another edge
			if(!edgesToRemove.contains(edge.getIdentifier()) && 
					_mergedNetwork.getGraph().hasArc(revEdge)){
				
				edgesToRemove.add(revEdge);
				
				@SuppressWarnings("unchecked")
				Set<String> windows = (Set<String>) _mergedNetwork.
						getDataAnnotation(edge.getIdentifier(), 
						WINDOW_ATTRIB);
				
				@SuppressWarnings("unchecked")
				Set<String> events = (Set<String>) _mergedNetwork.
						getDataAnnotation(edge.getIdentifier(), 
						EVENT_ATTRIB);
				
				// A fresh set collects both edges' interaction types so that a type present on
				// both is stored once.
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Set<String> interactionTypes = new HashSet(); 
				
				interactionTypes.addAll((Collection<String>) _mergedNetwork.
						getDataAnnotation(edge.getIdentifier(), 
						"interactionType"));
				
				@SuppressWarnings("unchecked")
				Set<String> revWindows = (Set<String>) _mergedNetwork.
						getDataAnnotation(revEdge, 
						WINDOW_ATTRIB);

				@SuppressWarnings("unchecked")
				Set<String> revEvents = (Set<String>) _mergedNetwork.
						getDataAnnotation(revEdge, 
						EVENT_ATTRIB);
				interactionTypes.addAll((Collection<String>) _mergedNetwork.
						getDataAnnotation(revEdge, 
						"interactionType"));
				
				// The combined sets are written back to the kept edge by the replace calls below.
				windows.addAll(revWindows);
				events.addAll(revEvents);
				
				_mergedNetwork.getDatas().get(0).
				replace(edge.getIdentifier(), WINDOW_ATTRIB, windows);
				_mergedNetwork.getDatas().get(0).
				replace(edge.getIdentifier(), EVENT_ATTRIB, events);
				_mergedNetwork.getDatas().get(0).
				replace(edge.getIdentifier(), "interactionType", interactionTypes);		
			}
			
		}
		
		// Edges are removed only after the loop, so the arc collection is not changed while it is
		// being traversed.
		System.out.println("Removing " + edgesToRemove.size() + " reverse edges..."); 
		for(String edgeToRemove : edgesToRemove){
			_mergedNetwork.getGraph().removeArc(_mergedNetwork.getGraph().getArc(edgeToRemove));
		}
		
		System.out.println("Nodes in merged network: " + 
				_mergedNetwork.getGraph().getNumNodes());
		System.out.println("Edges in merged network: " 
				+ _mergedNetwork.getGraph().getNumArcs());
		
		String color = "";
		
		String lineType = "";
		
		String lineWidth = "";
		
		String interactionType = "";
		
		// Raises MatrixToolsProvider's logger threshold to FATAL for the rest of the run.
		MatrixToolsProvider.logger.setLevel(Level.FATAL);
		
		for(Arc edge : _mergedNetwork.getGraph().getArcs()){
			@SuppressWarnings("unchecked")
			Set<String> windows = (Set<String>) _mergedNetwork.
					getDataAnnotation(edge.getIdentifier(), 
					WINDOW_ATTRIB);
			
			@SuppressWarnings("unchecked")
			Set<String> events = (Set<String>) _mergedNetwork.
					getDataAnnotation(edge.getIdentifier(), 
					EVENT_ATTRIB);
			
			// Width tiers by window count: up to 5 is thin, 6 to 19 is intermediate, 20 or more is
			// thick.
			if(windows.size() <= 5){
				lineWidth = "thin";
			}else if(windows.size() > 5 && windows.size() < 20){
				lineWidth = "intermediate";
			}else if(windows.size() >= 20){
				lineWidth = "thick";
			}
			
			// Black stays as the colour whenever no colour entry matches.
			color = "black";
			
			// With several events, their names are sorted and joined by underscores to build the
			// colour key, so {middleCRP, highCRP} becomes highCRP_middleCRP; an empty event set
			// gives an empty key.
			if(events.size() != 1){
				
				List<String> sortedEvents = new ArrayList<String>();
				sortedEvents.addAll(events);				
				Collections.sort(sortedEvents);						
				
				String query = "";
				
				for(String sortedEvent : sortedEvents){
					query += "_" + sortedEvent;
				}
				
				// Removes the underscore put before the first name.
				query = query.replaceFirst("_", "");			
				
				
				if(getEventVsColor().containsKey(query)){
					color = getEventVsColor().get(query);
				}else{
					System.err.println("Color definition of event(s) " 
							+ query + " not found. Color defaults to black.");
				}
				
			}else{
				// A single event is looked up under its own name.
				String event = events.iterator().next(); 
				if(getEventVsColor().containsKey(event)){
					color = getEventVsColor().get(event);
				}else{
					System.err.println("Color definition of event(s) " 
							+ events.toString() 
							+ " not found. Color defaults to black.");
				}
			}
			
			_mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), 
					COLOR_ATTRIB, color);
			
			_mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), 
					WINDOW_NUMBER_ATTRIB, windows.size());
			
			
			// copresence is drawn solid, mutualExclusion dashed and any other type sine; the type
			// comes from CooccurrenceNetworkTools reading the edge's interactionType annotation.
			interactionType = CooccurrenceNetworkTools.
					getInteractionType(_mergedNetwork, edge.getIdentifier(), 
								"interactionType", false);
			
			if(interactionType.equals("copresence")){
				lineType = "solid";
			}else if(interactionType.equals("mutualExclusion")){
				lineType = "dashed";
			}else{
				lineType = "sine";
			}
			
			_mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), 
					LINETYPE_ATTRIB, lineType);
			
			_mergedNetwork.getDatas().get(0).put(edge.getIdentifier(), 
					LINE_WIDTH_ATTRIB, lineWidth);
			
			// Drops per-edge scores, p-values, weights and distribution statistics, leaving
			// styling, window, event, interaction type and method annotations.
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "randdistribMean");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "randdistribMedian");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "randdistribNumNonNaNScores");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "randdistribSD");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "nulldistribmedian");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "nulldistribmean");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "nulldistribsd");
			
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "directed");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "interactionType_weight");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "methodname_interactiontype");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "pval-brown-merge");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "method_scores");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "methodname_pval");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "weight");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "pval");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "qval");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "method_number");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "oriScore");
			_mergedNetwork.getDatas().get(0).
			remove(edge.getIdentifier(), "methodname_score");
			
			// cooc_method is stored again as a HashSet, so any duplicate method names it holds
			// collapse into one.
			Set<String> coocMethods = new HashSet<String>();
			coocMethods.addAll((Collection<String>) 
					_mergedNetwork.getDatas().get(0).getAnnotation(edge.getIdentifier(), "cooc_method"));
			
			_mergedNetwork.getDatas().get(0).replace(edge.getIdentifier(), "cooc_method", coocMethods);
			
		}
		
		// Holds the ranks in order from kingdom to species.
		List<String> levels = DiverseTools.stringToList(LINEAGE_LEVELS, "/");
		
		// Per-window node statistics are dropped, and degree is recomputed from the merged graph,
		// which no longer has the removed reverse edges.
		for(Node node : _mergedNetwork.getGraph().getNodes()){
			_mergedNetwork.getDatas().
			get(0).remove(node.getIdentifier(), "samplecount");
			_mergedNetwork.getDatas().
			get(0).remove(node.getIdentifier(), "unknowndegree");
			_mergedNetwork.getDatas().
			get(0).remove(node.getIdentifier(), "posdegree");
			_mergedNetwork.getDatas().
			get(0).remove(node.getIdentifier(), "negdegree");
			_mergedNetwork.getDatas().
			get(0).remove(node.getIdentifier(), "abundance");
			_mergedNetwork.getDatas().get(0).replace(
					node.getIdentifier(), "degree", _mergedNetwork.
					getGraph().getDegree(node));
			
			if(_mergedNetwork.getDatas().
					get(0).hasAnnotation(node.getIdentifier(), "lineage")){
				
				
				// After merging, lineage may be a collection of differing values; the first one
				// its iterator returns is kept as a String.
				if(!(_mergedNetwork.getDatas().
						get(0).getAnnotation(node.getIdentifier(), "lineage") instanceof String)){
					// Contains different lineages, pick one of them
					
					System.err.println("More than one lineage for node " + 
							node.getIdentifier() + " after merge! Picking "
									+ "one at random.");
					System.out.println(_mergedNetwork.getDatas().
							get(0).getAnnotation(node.getIdentifier(), "lineage").toString());
					
					Collection<String> lineages = 
							(Collection<String>) _mergedNetwork.getDatas().
							get(0).getAnnotation(node.getIdentifier(), "lineage");
					
					String lineage = lineages.iterator().next();
					
					_mergedNetwork.getDatas().
					get(0).replace(node.getIdentifier(), "lineage", lineage);
					
				}
				
				// Nodes not prefixed OTU- get one annotation per rank from their split lineage;
				// ranks past the last part get none, and existing rank annotations are kept. A
				// three-part lineage fills kingdom, phylum and class and sets order to species to
				// none.
				if(!node.getIdentifier().startsWith("OTU-")){
					String lineage = 
							_mergedNetwork.getDatas().
							get(0).getAnnotation(node.getIdentifier(), "lineage").toString();
					
					List<String> levelValues = 
							DiverseTools.stringToList(lineage, 
									CooccurrenceAnalyser.LINEAGE_SEPARATOR);
					
					// Add levels if they do not exist
					
					for(int levelIndex=0; levelIndex < levels.size(); levelIndex++){
						if(levelIndex < levelValues.size()){
							if(!_mergedNetwork.hasDataAnnotation
								(node.getIdentifier(), 
										levels.get(levelIndex))){
							
							_mergedNetwork.getDatas().get(0).put(node.getIdentifier(), 
									levels.get(levelIndex), levelValues.get(levelIndex));
							}
						}else{
							if(!_mergedNetwork.hasDataAnnotation
								(node.getIdentifier(), 
										levels.get(levelIndex))){
								_mergedNetwork.getDatas().get(0).put(node.getIdentifier(), 
										levels.get(levelIndex), "none");
							}
						}
					}
				}
			}
		}
		
		// The first data object still holds annotations of removed reverse edges, so a new one is
		// filled with only the annotations of elements present in the graph.
		Data networkData = Data.newData("merged_network_data");
		
		// Remove all annotations for elements that no longer exist !
		int skippedElementCounter = 0;
		
		for(String element : _mergedNetwork.getDatas().get(0).getElements()){
			
			if(!_mergedNetwork.getGraph().hasArc(element) && 
					!_mergedNetwork.getGraph().hasNode(element)){
				// Counts annotated elements that are neither a node nor an edge of the graph;
				// their annotations are not copied.
				skippedElementCounter++;
				continue;
			}	
			
			for(String annotation : _mergedNetwork.getDatas().get(0).getAnnotations(element)){
				networkData.put(element, annotation, 
						_mergedNetwork.getDataAnnotation(element, annotation));
			}
		}	
		
		System.out.println("Discarding " + skippedElementCounter + " data elements...");
		
		// The new data object takes index 0, where every getDatas().get(0) call in this class
		// looks for annotations.
		_mergedNetwork.getDatas().remove(0);
		_mergedNetwork.getDatas().add(networkData);
		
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

	public String getMetadataPrefix() {
		return _metadataPrefix;
	}

	public void setMetadataPrefix(String _metadataPrefix) {
		this._metadataPrefix = _metadataPrefix;
	}

	public String getTimeFeatureName() {
		return _timeFeatureName;
	}

	public void setTimeFeatureName(String _timeFeatureName) {
		this._timeFeatureName = _timeFeatureName;
	}

	/**
	 * Returns the stored map itself, so changes made through it affect later merges.
	 */
	public Map<String, String> getEventVsColor() {
		return _eventVsColor;
	}

	public void setEventVsColor(Map<String, String> _eventVsColor) {
		this._eventVsColor = _eventVsColor;
	}

	public Map<String, Double> getEventVsStartTime() {
		return _eventVsStartTime;
	}

	public void setEventVsStartTime(Map<String, Double> _eventVsStartTime) {
		this._eventVsStartTime = _eventVsStartTime;
	}

	public Map<String, Double> getEventVsEndTime() {
		return _eventVsEndTime;
	}

	public void setEventVsEndTime(Map<String, Double> _eventVsEndTime) {
		this._eventVsEndTime = _eventVsEndTime;
	}

	public boolean isFilterEdges() {
		return _filterEdges;
	}

	public void setFilterEdges(boolean _filterEdges) {
		this._filterEdges = _filterEdges;
	}

	public GraphDataLinker getMergedNetwork() {
		return _mergedNetwork;
	}
	
	/**
	 * Example run: three events defined on ranges of the chosen feature, colours for each event
	 * and for each sorted underscore-joined combination, then merging and saving to
	 * vdpcrp_merged.gdl in the working directory.
	 */
	public static void main(String[] args){
		
		String matrixFolder = "/Users/jdoe/Documents/Results/VDP/InputCRP/";
		String networkFolder = "/Users/jdoe/Documents/Results/VDP/OutputCRPFinal/";
		String featurePrefix = "vdpcrp_features";
		String timeFeatName = "CRP.mg.L";
		
		String highCRP = "highCRP";
		String middleCRP = "middleCRP";
		String lowCRP = "lowCRP"; 
		
		Map<String, String> eventVsColor = new HashMap<String, String>();
		eventVsColor.put(highCRP, "red");
		eventVsColor.put(middleCRP, "orange");
		eventVsColor.put(lowCRP, "green");
		// Combination keys are written in sorted order, the same order mergeNetworks uses to build
		// its lookup key.
		eventVsColor.put(highCRP + "_" + middleCRP, "firebrick");
		eventVsColor.put(lowCRP + "_" + middleCRP, "greenyellow");
		eventVsColor.put(highCRP+"_"+lowCRP + "_" + middleCRP, 
				"blue");
		eventVsColor.put(highCRP + "_" + lowCRP, "magenta");
		
		// Refers to the values of the selected feature,
		// here CRP level in mg/L
		Map<String, Double> eventVsStart = new HashMap<String, Double>();
		eventVsStart.put(lowCRP, 0.0);
		eventVsStart.put(middleCRP, 5.0);
		eventVsStart.put(highCRP, 20.0);
		
		Map<String, Double> eventVsEnd = new HashMap<String, Double>();
		eventVsEnd.put(lowCRP, 5.0);
		eventVsEnd.put(middleCRP, 20.0);
		eventVsEnd.put(highCRP, 100.0);
		
		TimeWindowNetworkMerger networkMerger = new TimeWindowNetworkMerger();
		networkMerger.setNetworkFolder(networkFolder);
		networkMerger.setMatrixFolder(matrixFolder);
		networkMerger.setMetadataPrefix(featurePrefix);
		networkMerger.setTimeFeatureName(timeFeatName);
		networkMerger.setFilterEdges(true);
		networkMerger.setEventVsColor(eventVsColor);
		networkMerger.setEventVsStartTime(eventVsStart);
		networkMerger.setEventVsEndTime(eventVsEnd);
		
		networkMerger.mergeNetworks();
		
		networkMerger.getMergedNetwork().save("vdpcrp_merged.gdl");
		
	}
	

}
