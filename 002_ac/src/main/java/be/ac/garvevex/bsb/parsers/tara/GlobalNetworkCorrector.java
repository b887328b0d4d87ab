/*
 * Merges many per-sample co-occurrence networks and extra tab-delimited edge tables into one
 * directed global network read from a flat file. correct() reads every .gdl network in a folder,
 * strips size-fraction suffixes from the node ids, and keeps, for each undirected edge, the best
 * q-value, KLD and Spearman scores and the set of source networks in four shared maps. It then
 * writes these onto the matching global arcs. loadAdditionalInteractionInfoEdges and
 * loadAdditionalTriplets use the inner parser to annotate, and optionally remove, global arcs.
 * Each of these steps first calls loadGlobalNetwork, so the location must be set beforehand, and
 * all of them mutate the same graph that getGlobalNetwork returns.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.GMLExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class GlobalNetworkCorrector {
	
	/**
	 * Attribute names written into the global network's first Data object; main also uses them to
	 * choose the exported attributes.
	 */
	public static String LINEAGE_ATTRIB = "lineage";
	public static String SOURCE_MATRIX_ATTRIB = "source.matrices";
	public static String BEST_KLDSCORE_ATTRIB = "best.kld";
	public static String BEST_SPEARMANSCORE_ATTRIB = "best.spearman";
	public static String BEST_QVAL_ATTRIB = "best.qval";
	
	private String _networkFolder = "";
	private String _globalNetworkLocation = "";
	private boolean _moveLineageAttribToNodes = false;
	private GraphDataLinker _globalNetwork;
	private boolean _globalNetworkLoaded = false;
	
	/**
	 * Keyed by a cleaned "tail->head" id. The direction seen first becomes the key, and later hits
	 * in the reverse direction merge into it, so each undirected edge has one entry. The three
	 * score maps below always get their first entry for an edge in the same step, so they share
	 * the same keys.
	 */
	private Map<String, Set<String>> _edgeVsSources = new HashMap<String, Set<String>>();
	private Map<String, Double> _edgeVsKLDScore = new HashMap<String, Double>();
	private Map<String, Double> _edgeVsSpearmanScore = new HashMap<String, Double>();
	private Map<String, Double> _edgeVsQval = new HashMap<String, Double>();
	
	//Strips the size-fraction suffix (-20-180 or -180-2000) from a node identifier.
	//Use this to correct the annotation of the edges
	private String clean(String nodeId){
		// Example: "abc-20-180" is split on "-" and becomes "abc". Ids without either suffix are
		// returned unchanged, but any other hyphen in a suffixed id also cuts the id at its first
		// hyphen.
		if(nodeId.contains("-20-180") || nodeId.contains("-180-2000")){
			nodeId = nodeId.split("-")[0];
		}
		return nodeId;
	}
	
	/**
	 * The flag makes the file parse only once, even though correct and both loadAdditional methods
	 * call this. Later calls reuse and further modify the same graph. The import is directed
	 * because arc ids are "tail->head" strings and the lookups below test each direction
	 * separately.
	 */
	private void loadGlobalNetwork(){
		if(_globalNetworkLoaded == false){
			GraphFlatFileImporter importer = new GraphFlatFileImporter(this._globalNetworkLocation);
			importer.directed = true;
			importer.parse();
			this._globalNetwork = importer.getParsedGraphDataLinker();
			this._globalNetworkLoaded = true;
			
			System.out.println(new StringBuilder("Parsed global network with ").append(this._globalNetwork.getGraph().getNumArcs()).append(" edges.").toString());
		}
	}
	
	public void correct(){
		this.loadGlobalNetwork();
		
		//Step1: Iterate over the individual network. Extract per edge the best score
		File networkFolder = new File(this.getNetworkFolder());
		String queryArc = "", headId = "", tailId = "";
		// If the folder is missing, list() returns null and this loop throws.
		for(String child : networkFolder.list()){
			if(child.endsWith(".gdl")){
				GraphDataLinker network = GraphDataLinker.newGraphDataLinker(new StringBuilder(this.getNetworkFolder()).append(File.separator).append(child).toString());
				System.out.println(new StringBuilder("Processing network ").append(child).append(" with ").append(network.getGraph().getNumArcs()).append(" edges...").toString());
				String cleanArc = "", cleanRevArc = "", interactionType;
				double spearmanScore = Double.NaN, kldScore = Double.NaN, qval = Double.NaN;
				interactionType = "";
				for(Arc arc: network.getGraph().getArcs()){
					// Reset for each arc, so an arc lacking a spearman or kullback entry keeps NaN
					// instead of the previous arc's score.
					spearmanScore = Double.NaN;
					kldScore = Double.NaN;
					interactionType = CooccurrenceNetworkTools.getInteractionType(network, arc.getIdentifier(), "interactionType", false);
						// The arc must carry a numeric "qval" annotation, otherwise this line
						// throws.
						qval = Double.parseDouble(network.getDataAnnotation(arc.getIdentifier(), "qval").toString());
						// Each entry has the form "name=score", and the number after "=" is taken;
						// for example "spearman=0.62" gives 0.62. Entries matching neither method
						// are ignored.
						Vector<String> methodScores = (Vector)(network.getDataAnnotation(arc.getIdentifier(), "methodname_score"));
						for(String methodNameVsScore : methodScores){
							if(methodNameVsScore.contains("spearman")){
								spearmanScore = Double.parseDouble(methodNameVsScore.split("=")[1]);
							}else if(methodNameVsScore.contains("kullback")){
								kldScore = Double.parseDouble(methodNameVsScore.split("=")[1]);
							}
						}
						//Get the cleanArc
						headId = this.clean(arc.getIdentifier().split("->")[1]);
						tailId = this.clean(arc.getIdentifier().split("->")[0]);
						cleanArc = new StringBuilder(tailId).append("->").append(headId).toString();
						cleanRevArc = new StringBuilder(headId).append("->").append(tailId).toString();

						//Check if the global network has the arc
						if(this._globalNetwork.getGraph().hasArc(cleanArc) || this._globalNetwork.getGraph().hasArc(cleanRevArc)){
							//Start adding information to the edges
							//Source
							if(this._edgeVsSources.containsKey(cleanArc)){
								queryArc = cleanArc;
							}else if(this._edgeVsSources.containsKey(cleanRevArc)){
								queryArc = cleanRevArc;
							}else{
								queryArc = "";
							}
							// If neither direction is known yet, a new set is stored under the
							// forward id. The source name is the file name without ".gdl".
							if(!queryArc.isEmpty()){
								this._edgeVsSources.get(queryArc).add(child.replace(".gdl", ""));
							}else{
								Set<String> sources = new HashSet<String>();
								sources.add(child.replace(".gdl", ""));
								this._edgeVsSources.put(cleanArc, sources);
							}
							//Score
							if(this._edgeVsKLDScore.containsKey(cleanArc)){
								queryArc = cleanArc;
							}else if(this._edgeVsKLDScore.containsKey(cleanRevArc)){
								queryArc = cleanRevArc;
							}else{
								queryArc = "";
							}
							// Merging with an existing entry. Because any comparison with NaN is
							// false, a missing score never replaces a stored one, and a stored NaN
							// is never replaced either.
							if(!queryArc.isEmpty()){
								//Check if the value is lower for the current arc.
								Double prevQval = this._edgeVsQval.get(queryArc);
								// A lower q-value is kept: stored 0.04 and new 0.01 gives 0.01.
								if(qval < prevQval){
									this._edgeVsQval.put(queryArc, qval);
								}
								Double prevKld = this._edgeVsKLDScore.get(queryArc);
								Double prevSpearman = this._edgeVsSpearmanScore.get(queryArc);
								// For copresence a stored KLD of 0.4 is replaced by a new 0.3.
								// Every other interaction type keeps the larger value instead.
								if(interactionType.equals("copresence")){
									//the lower, the better
									if(kldScore < prevKld){
										this._edgeVsKLDScore.put(queryArc, kldScore);
									}
								}else{
									//the higher, the better
									if(kldScore > prevKld){									
										this._edgeVsKLDScore.put(queryArc, kldScore);
									}
								}
								// Spearman is compared by absolute value but stored with its sign:
								// stored 0.5 and new -0.7 gives -0.7.
								if(Math.abs(spearmanScore) > Math.abs(prevSpearman)){
									this._edgeVsSpearmanScore.put(queryArc, spearmanScore);
								}
							}else{
								// First sighting: all three scores are stored under the same key
								// the sources map just used.
								this._edgeVsQval.put(cleanArc, qval);
								this._edgeVsSpearmanScore.put(cleanArc, spearmanScore);
								this._edgeVsKLDScore.put(cleanArc, kldScore);
							}
						}
				}
			}
		}

		//Index the sources, kldscores,Qvalue and spearman score gor every edge in global network
		String globalRevArc = "";
		// Second pass. Global arc ids are used as they are, not cleaned, so they match only when
		// the global network already uses suffix-free ids. The reverse id lets an edge stored in
		// the other direction still be found.
		for(Arc globalArc : this._globalNetwork.getGraph().getArcs()){
			headId = globalArc.getIdentifier().split("->")[1];
			tailId = globalArc.getIdentifier().split("->")[0];
			globalRevArc = new StringBuilder(headId).append("->").append(tailId).toString();
			//Replace the available source of the arc here!
			
			//Sources
			if(this._edgeVsSources.containsKey(globalArc.getIdentifier())){
				//The direction is maintained
				queryArc = globalArc.getIdentifier();
			}else if(this._edgeVsSources.containsKey(globalRevArc)){
				//The direction has changed
				queryArc = globalRevArc;
			}else{
				queryArc = "";
			}
			if(!queryArc.isEmpty()){
				this._globalNetwork.getDatas().get(0).replace(globalArc.getIdentifier(), SOURCE_MATRIX_ATTRIB, _edgeVsSources.get(queryArc));
			}
			//kldscore
			if(this._edgeVsKLDScore.containsKey(globalArc.getIdentifier())){
				//The direction is maintained
				queryArc = globalArc.getIdentifier();
			}else if(this._edgeVsKLDScore.containsKey(globalRevArc)){
				//The direction has changed
				queryArc = globalRevArc;
			}else{
				queryArc = "";
			}
			if(!queryArc.isEmpty()){
				// Only the KLD map is tested before all three scores are written, because the
				// three maps always share keys.
				this._globalNetwork.getDatas().get(0).put(globalArc.getIdentifier(), BEST_KLDSCORE_ATTRIB, this._edgeVsKLDScore.get(queryArc));
				//spearman score
				this._globalNetwork.getDatas().get(0).put(globalArc.getIdentifier(), BEST_SPEARMANSCORE_ATTRIB, this._edgeVsSpearmanScore.get(queryArc));
				this._globalNetwork.getDatas().get(0).put(globalArc.getIdentifier(), BEST_QVAL_ATTRIB, this._edgeVsQval.get(queryArc));
			}
			
			//Move the lineage string to the node labels if required.
			//And remove non-standard attribs of the edges.
			if(this.isMoveLineageAttribToNodes()){
				// When lineages are moved, each arc must carry both lineage annotations. A node
				// takes the lineage from the first arc visited that touches it and ignores the
				// lineage on later arcs. Here tailId and headId come from the uncleaned global arc
				// id.
				String lineageOfTail = this._globalNetwork.getDataAnnotation(globalArc.getIdentifier(), "lineage.node1").toString();
				String lineageOfHead = this._globalNetwork.getDataAnnotation(globalArc.getIdentifier(), "lineage.node2").toString();
				if(!_globalNetwork.hasDataAnnotation(tailId, LINEAGE_ATTRIB)){
					this._globalNetwork.getDatas().get(0).put(tailId, LINEAGE_ATTRIB, lineageOfTail);	
				}
				if(!_globalNetwork.hasDataAnnotation(headId, LINEAGE_ATTRIB)){
					this._globalNetwork.getDatas().get(0).put(headId, LINEAGE_ATTRIB, lineageOfHead);
				}
				//Remove the lineage info for the arcs.
				this._globalNetwork.getDatas().get(0).remove(globalArc.getIdentifier(), "lineage.node1");
				this._globalNetwork.getDatas().get(0).remove(globalArc.getIdentifier(), "lineage.node2");
			}
			//Remove some attribs that were added to the global edge list.
			this._globalNetwork.getDatas().get(0).remove(globalArc.getIdentifier(), "scores");
			this._globalNetwork.getDatas().get(0).remove(globalArc.getIdentifier(), "qval");
		}
	}
	
	/**
	 * Reads a tab-delimited edge table line by line through the base class and fills the public
	 * collections below, which callers read after parse(). As an inner class, it needs a
	 * GlobalNetworkCorrector instance to be created.
	 */
	public class InteractionInfoEdgeListParser extends GenericDelimFlatFileParser{
		
		/**
		 * Holds both directions of every parsed edge.
		 */
		public Set<String> items = new HashSet<String>();
		public Map<String, Set<String>> edgeVsGroups = new HashMap<String, Set<String>>();
		public Map<String, Set<String>> groupVsEdges = new HashMap<String, Set<String>>();
		/**
		 * When true, keys are bare "a->b" ids. When false, the group value is appended, as in
		 * "a->b-g". With edgeFormat true, the group column is read only if parseGroups is also
		 * true.
		 */
		public boolean edgeFormat = false;
		public boolean parseGroups = false;
		/**
		 * Zero-based column holding the group value; loadAdditionalTriplets changes it to 6.
		 */
		public int groupIndex = 2;
		public int counter = 0;
		
		public InteractionInfoEdgeListParser(){
			super.init();
		}
		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		@Override
		protected String processLine(String line) {
			// Lines starting with "#", "node1" or "source" are treated as comments or headers and
			// skipped. Every other line needs at least two columns, plus the group column when
			// groups are read.
			if(!line.startsWith("#")&& !line.startsWith("node1") && !line.startsWith("source")){
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = splitted[0];
				String node2 = splitted[1];
				String forwardItem = new StringBuilder(node1).append("->").append(node2).toString();
				String reverseItem = new StringBuilder(node2).append("->").append(node1).toString();
				
				if(!edgeFormat || parseGroups){
					String node3 = splitted[this.groupIndex];
					if(!edgeFormat){
						forwardItem = new StringBuilder(forwardItem).append("-").append(node3).toString();
						reverseItem = new StringBuilder(reverseItem).append("-").append(node3).toString();
					}
					
					Set<String> groups = new HashSet<String>();
					// A bracketed list such as "[temp, PO4]" is split on ", " into {temp, PO4}.
					// Any other value becomes a one-element set.
					if(node3.startsWith("[")){
						node3 = node3.replace("[", "").replace("]", "");
						groups = DiverseTools.stringToSet(node3, ", ");
					}else{
						groups.add(node3);
					}
					// On the first insertion both directions map to the same set instance, so a
					// later addAll through either key is seen through both.
					if(this.edgeVsGroups.containsKey(forwardItem)){
						this.edgeVsGroups.get(forwardItem).addAll(groups);
						this.edgeVsGroups.get(reverseItem).addAll(groups);
					}else{
						this.edgeVsGroups.put(forwardItem, groups);
						this.edgeVsGroups.put(reverseItem, groups);
					}
					
					// Each group stores only one direction of an edge. For the lines "a b g" and
					// then "b a g", group g ends up holding only "a->b".
					String edgeToPlace = forwardItem;
					for(String group : groups){
						if(this.groupVsEdges.containsKey(group)){
							//if the reverse arc is already there, do nothing
							if(!this.groupVsEdges.get(group).contains(reverseItem))
								//else add the forward arc
								this.groupVsEdges.get(group).add(edgeToPlace);
						}else{
							Set<String> edges = new HashSet<String>();
							edges.add(edgeToPlace);
							this.groupVsEdges.put(group, edges);
						}
					}
				}
				
				
				// Counts the data lines processed, not the distinct edges.
				this.counter++;

				this.items.add(forwardItem);
				this.items.add(reverseItem);
			}
			
			// The return value is unused; all results live in the public fields.
			return "";
		}
		
	}
	
	private Map<String, Set<String>> multiDriverTripletLoader(String rootFolder){
		Map<String, Set<String>> edgeVsDrivers = new HashMap<String, Set<String>>();
		File indirectEdgeTableFolder = new File(rootFolder);
		for(String indirectEdgeTable : indirectEdgeTableFolder.list()){
			if(indirectEdgeTable.endsWith(".txt")){
				System.out.println(new StringBuilder("Loading table: ").append(rootFolder).append(File.separator).append(indirectEdgeTable).toString());
				InteractionInfoEdgeListParser parser = new  InteractionInfoEdgeListParser();
				parser.edgeFormat = true;
				parser.parseGroups = true;
				parser.setInputLocation(new StringBuilder(rootFolder).append(File.separator).append(indirectEdgeTable).toString());
				parser.parse();
				
				for(String edge : parser.edgeVsGroups.keySet()){
					if(edgeVsDrivers.containsKey(edge)){
						edgeVsDrivers.get(edge).addAll(parser.edgeVsGroups.get(edge));
					}else{
						edgeVsDrivers.put(edge, parser.edgeVsGroups.get(edge));
					}
				}
			}
		}
		return edgeVsDrivers;
	}
	
	/**
	 * Triplet groups are read from the seventh column. The parser stores both directions, so a
	 * table row matches a global arc whatever its orientation. The whole set is stored as its
	 * string form, for example "[temp, PO4]". Arcs whose set contains "none" are annotated but not
	 * counted.
	 */
	public void loadAdditionalTriplets(String tripletAttrib, String networkWithTriplets){
		this.loadGlobalNetwork();
		Set<String> tripletDrivenArcs = new HashSet<String>();
		InteractionInfoEdgeListParser parser = new  InteractionInfoEdgeListParser();
		parser.edgeFormat = true;
		parser.parseGroups = true;
		parser.groupIndex = 6;
		parser.setInputLocation(networkWithTriplets);
		parser.parse();
		for(Arc arc : this._globalNetwork.getGraph().getArcs()){
			if(parser.edgeVsGroups.containsKey(arc.getIdentifier())){
				this._globalNetwork.getDatas().get(0).replace(arc.getIdentifier(), tripletAttrib, parser.edgeVsGroups.get(arc.getIdentifier()).toString());
				if(!parser.edgeVsGroups.get(arc.getIdentifier()).contains("none")){
					tripletDrivenArcs.add(arc.getIdentifier());
				}
			}
		}
		System.out.println(new StringBuilder(String.valueOf(tripletDrivenArcs.size())).append(" edges are driven by the environment according to triplets.").toString());
	}
	
	/**
	 * Arcs with exactly one driver get that driver stored under interactionInfoAttrib. Arcs with
	 * several drivers are only reported on standard error and keep their old value. Either way,
	 * every listed arc is counted as driven.
	 */
	public void loadAdditionalInteractionInfoEdges(String interactionInfoAttrib, String indirectEdgeList, boolean negIIFreeOnly){
		this.loadGlobalNetwork();
		
		InteractionInfoEdgeListParser parser = new  InteractionInfoEdgeListParser();
		parser.setInputLocation(indirectEdgeList);
		parser.edgeFormat = true;
		parser.parseGroups = true;
		parser.parse();
		int replacements = 0;

		Set<String> negIIDrivenArcs = new HashSet<String>();
		
		for(Arc arc : this._globalNetwork.getGraph().getArcs()){
			if(arc.getIdentifier().equals("3e675a14ffd370614b52a67dfe2ef28a->1597399369807d83e56463ebfddbcdef") || arc.getIdentifier().equals("1597399369807d83e56463ebfddbcdef->3e675a14ffd370614b52a67dfe2ef28a")){
				System.out.println("test");
				System.out.println(parser.edgeVsGroups.get(arc.getIdentifier()));
			}
			if(parser.edgeVsGroups.containsKey(arc.getIdentifier())){
				if(parser.edgeVsGroups.get(arc.getIdentifier()).size()>1){
					System.err.println(new StringBuilder("Interaction info indicates more than one driver ").append(parser.edgeVsGroups.get(arc.getIdentifier())).append(" for edge ").append(arc.getIdentifier()).toString());
				}else{
					// The set has exactly one element here, so next() returns it.
					this._globalNetwork.getDatas().get(0).replace(arc.getIdentifier(), interactionInfoAttrib, parser.edgeVsGroups.get(arc.getIdentifier()).iterator().next());
					replacements++;
				}
				negIIDrivenArcs.add(arc.getIdentifier());
			}
		}
		System.out.println(new StringBuilder(String.valueOf(negIIDrivenArcs.size())).append(" edges are driven by the environment according to negative II").toString());
		System.out.println(new StringBuilder(String.valueOf(replacements)).append(" replacements were made.").toString());
		
		// Removal runs after the arc loop, so the arc collection isn't changed while it is being
		// iterated. It deletes every listed arc, including those with several drivers.
		if(negIIFreeOnly){
			for(String arcToRemove : negIIDrivenArcs){
				this._globalNetwork.getGraph().removeArc(this._globalNetwork.getGraph().getArc(arcToRemove));
			}
			return;
		}
	}
	
	/**
	 * Returns null until one of the loading methods has run.
	 */
	public GraphDataLinker getGlobalNetwork(){
		return this._globalNetwork;
	}

	public String getGlobalNetworkLocation() {
		return _globalNetworkLocation;
	}

	public void setGlobalNetworkLocation(String _globalNetworkLocation) {
		this._globalNetworkLocation = _globalNetworkLocation;
	}
	public String getNetworkFolder() {
		return _networkFolder;
	}
	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}

	public boolean isMoveLineageAttribToNodes() {
		return _moveLineageAttribToNodes;
	}

	public void setMoveLineageAttribToNodes(boolean _moveLineageAttribToNodes) {
		this._moveLineageAttribToNodes = _moveLineageAttribToNodes;
	}

	
	/**
	 * Flags and paths fixed in code drive the run: correct() only when updateFromSourceNetworks is
	 * set, then the negative-II and triplet annotations, then the export. The attribute names
	 * passed to the two loaders must match "selected.driver.negii" and "drivers.triplets" in the
	 * export list.
	 */
	public static void main(String[] args){
		
		String globalNetworkLocation = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/FINAL_noNegII/GlobalNetwork/Corrected/globalNetworkCorrected_tab.txt";
		String networkSourceFolder = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/TaxonNetworksFiltered/all";
		String indirectEdgeTable = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/interactionInfoOnlyNonredundantTriplets.txt";
		String multiDriverEnvTriplets = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/TableUpdate/network_table/all_nonredundant.txt";
	
		boolean moveLineages = false;
		boolean export = true;
		boolean gml = false;
		boolean updateFromSourceNetworks = false;
		boolean removeNegII = false;
		
		
		GlobalNetworkCorrector corrector = new GlobalNetworkCorrector();
		corrector.setNetworkFolder(networkSourceFolder);
		corrector.setGlobalNetworkLocation(globalNetworkLocation);
		corrector.setMoveLineageAttribToNodes(moveLineages);
		if(updateFromSourceNetworks){
			corrector.correct();
		}
		corrector.loadAdditionalInteractionInfoEdges("selected.driver.negii", indirectEdgeTable, removeNegII);
		corrector.loadAdditionalTriplets("drivers.triplets", multiDriverEnvTriplets);
		GraphDataLinker correctedGlobalNetwork = corrector.getGlobalNetwork();
		
		if(export){
			ArrayList<String> nodeAttribs = new ArrayList<String>();
			nodeAttribs.add(GlobalNetworkCorrector.LINEAGE_ATTRIB);
			ArrayList<String> edgeAttribs = new ArrayList<String>();
			edgeAttribs.add(GlobalNetworkCorrector.BEST_KLDSCORE_ATTRIB);
			edgeAttribs.add(GlobalNetworkCorrector.BEST_SPEARMANSCORE_ATTRIB);
			edgeAttribs.add(GlobalNetworkCorrector.BEST_QVAL_ATTRIB);
			edgeAttribs.add("interaction.type");
			edgeAttribs.add("selected.driver.negii");
			edgeAttribs.add("drivers.triplets");
			edgeAttribs.add("oceans");
			edgeAttribs.add("node1.frac");
			edgeAttribs.add("node2.frac");
			edgeAttribs.add(GlobalNetworkCorrector.SOURCE_MATRIX_ATTRIB);
			if(!gml){
				GraphFlatFileExporter exporter = new GraphFlatFileExporter(correctedGlobalNetwork);
				exporter.directed = true;
				// When lineages were not moved to nodes they stay on the edges, so they are added
				// to the exported edge attributes instead.
				if(!moveLineages){
					edgeAttribs.add("lineage.node1");
					edgeAttribs.add("lineage.node2");
					exporter.noNodes = true;
				}
				exporter.setNodeAttributesToExport(nodeAttribs);
				exporter.setEdgeAttributesToExport(edgeAttribs);
				// Both exporters write to a relative file name, so the output lands in the working
				// directory.
				exporter.exportToFile("globalNetworkCorrected.txt", false);
				
			}else{
				GMLExporter exporter = new GMLExporter(correctedGlobalNetwork);
				exporter.setEdgeAttributesToExport(edgeAttribs);
				exporter.setNodeAttributesToExport(nodeAttribs);
				exporter.directed = true;
				exporter.exportToFile("_globalNetwork.gml", false);
			}
		}

		
	}

}
