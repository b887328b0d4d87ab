/*
 * Reads a list of edges written as "source->target", finds each edge's environmental drivers in a
 * driver table, and can group edges into higher-level taxon edges using an OTU lineage table. The
 * group counts record how many members are environment-driven or environment-free, and how many
 * are copresence. The inner parser classes fill their collections while the base class walks the
 * input lines; the private loaders then copy those collections into the outer fields.
 * checkEdgeStatus must run before exportEdgeCountsOfHigherLevelTaxa, because the export only reads
 * the per-higher-level-edge maps that the check fills. Most lookups try both orientations, so A->B
 * and B->A are treated as one undirected edge.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EdgeSetStatusChecker {

	/**
	 * With a semicolon lineage this selects field index 3; with a pipe lineage it selects field
	 * index 4 (see getHigherLevelTaxon).
	 */
	public static Integer DEFAULT_LINEAGE_POSITION = 4;
	
	private String 		_envCoocDriverGlobalTableLocation = "";
	private String 		_edgeTableLocation = "";
	/**
	 * checkEdgeStatus adds parsed edges to whatever set is held here, so a set passed to
	 * setEdgesToCheck is extended in place, not replaced.
	 */
	private Set<String> _edgesToCheck = new HashSet<String>();
	private int 		_lineagePosition = DEFAULT_LINEAGE_POSITION;
	/**
	 * When set and the lineage position is 5 or 6, the higher-level taxon gets an extra lineage
	 * field as a prefix, joined with "-".
	 */
	private boolean 	_merge6 = false;
	private boolean 	_truePositives = false;
	private boolean 	_takeOutEnvDriven = false;
	private boolean 	_globalNetwork = false;
	private boolean 	_printStatus = false;
	private String 		_envFreeEdgeFileLocation = "";
	private String 		_lineageLocation = "";
	
	/**
	 * These counters accumulate across calls and are never reset. _indirectEdgesRemoved is
	 * incremented from inside GlobalNetworkParser.
	 */
	private int _indirectEdgesRemoved = 0;
	private int _envDrivenEdgesEncountered = 0;
	private int _posEdgesEncountered = 0;
	private int _edgesEncountered = 0;
	private int _edgesWithoutLineage = 0;
	
	/**
	 * Each edge is keyed under the orientation in which it was first seen, so readers must try
	 * both forward and reverse keys.
	 */
	private Map<String, Set<String>> 			_edgeVsDrivers = new HashMap<String, Set<String>>();
	/**
	 * Per higher-level edge: driver name mapped to the number of environment-driven member edges
	 * that list that driver.
	 */
	private Map<String, Map<String, Integer>> 	_higherLevelEdgeVsEnvDriverCount = new HashMap<String, Map<String, Integer>>();
	private Map<String, Map<String, Integer>> 	_higherLevelEdgeVsEnvDriverPosCount = new HashMap<String, Map<String, Integer>>();
	private Map<String, Integer> 				_higherLevelEdgeVsEnvFreePosMemberCount = new HashMap<String, Integer>();
	private Map<String, Integer> 				_higherLevelEdgeVsEnvDrivenPosMemberCount = new HashMap<String, Integer>();
	/**
	 * Every key in this map is a known higher-level edge. When a new higher-level edge is created,
	 * all seven per-higher-level-edge maps and the member set get an entry for the same key, which
	 * the export relies on.
	 */
	private Map<String, Integer> 				_higherLevelEdgeVsEnvDrivenMemberCount = new HashMap<String, Integer>();
	private Map<String, Integer> 				_higherLevelEdgeVsEnvFreeMemberCount = new HashMap<String, Integer>();
	private Map<String, Set<String>> 			_higherLevelEdgeVsMembers = new HashMap<String, Set<String>>();
	/**
	 * Filled under both orientations by GlobalNetworkParser, so a lookup by either direction finds
	 * the type.
	 */
	private Map<String, String>					_edgeVsInteractionType = new HashMap<String, String>();
	private Map<String, String>					_edgeVsInteractionId = new HashMap<String, String>();
	private Map<String, String>					_otuVsLineage = new HashMap<String, String>();
	
	public EdgeSetStatusChecker(){
		
	}
	
	/**
	 * Reads a plain edge list whose first two tab-separated columns are source and target. Only
	 * the forward orientation is stored, so rows A,B and B,A give two separate edges.
	 */
	public class EdgeTableParser extends GenericDelimFlatFileParser{
		
		public Set<String> edges = new HashSet<String>();
			
		public EdgeTableParser(){
			super.init();
		}
			
		public void parse(){
			super.goThroughLines();	
			System.out.println("Read " + edges.size() + " non-redundant edges from edge list.");
		}
			
		/**
		 * A line with fewer than two tab-separated fields makes the split index throw.
		 */
		protected  String processLine (String line){
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			String forwardEdge = source + "->" + target;
			String revEdge = target + "->" + source;
			edges.add(forwardEdge);
			return "";
		}
	}
	
	/**
	 * Reads a true-positive table whose tab-separated columns are 0 = interaction id, 3 = source
	 * and 4 = target. Every id is collected, and edges are de-duplicated across orientations.
	 */
	public class TruePositiveTableParser extends GenericDelimFlatFileParser{
		
		public Set<String> tpEdges = new HashSet<String>();
		public Set<String> tpIds = new HashSet<String>();
		
		public TruePositiveTableParser(){
			super.init();
		}
			
		public void parse(){
			super.goThroughLines();	
			System.out.println("Encountered " + tpIds.size() + " true positive interaction identifiers.");
			System.out.println("Read " + tpEdges.size() + " non-redundant true positive edges from edge list.");
		}
			
		protected  String processLine (String line){
			String[] splitted = line.split("\t");
			
			String source = splitted[3];
			String target = splitted[4];
			String forwardEdge = source + "->" + target;
			String revEdge = target + "->" + source;
			String id = splitted[0];
			
			// Keeps the first orientation seen: a row B,A after A,B finds A->B as its reverse and
			// adds nothing, so only A->B is kept.
			if (!tpEdges.contains(revEdge)) {
				tpEdges.add(forwardEdge);
			}
			
			tpIds.add(id);
			
			// Save to search directly for the interaction id of the edge
			_edgeVsInteractionId.put(forwardEdge, id);
			// Stored under both orientations so that checkEdgeStatus can print the id whichever
			// direction was kept. A later row for the same pair overwrites the earlier id.
			_edgeVsInteractionId.put(revEdge, id);
			return "";
		}
	}
	
	/**
	 * Reads the global driver table with columns source, target, a bracketed driver list and a
	 * network name. Drivers and networks for the same pair are merged under one orientation.
	 */
	public class GlobalEnvDrivenEdgeTableParser extends GenericDelimFlatFileParser{
		
		public Map<String, Set<String>> edgeVsDrivers = new HashMap<String, Set<String>>();
		public Map<String, Set<String>> edgeVsNetworks = new HashMap<String, Set<String>>();
		
		public GlobalEnvDrivenEdgeTableParser(){
			super.init();
		}
			
		public void parse(){
			super.goThroughLines();
		}
			
		protected  String processLine (String line){
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			String driver = splitted[2];
				// A cell such as "[a, b]" loses its brackets and is passed to stringToSet with the
				// ", " delimiter.
				driver = driver.replace("[", "").replace("]", "");
			Set<String> drivers = DiverseTools.stringToSet(driver, ", ");
			
			String network = splitted[3];
			
			String forwardEdge = source + "->" + target;
			String revEdge = target + "->" + source;
			
			String edge = "";
			// Merges into whichever orientation is already a key; a pair seen for the first time
			// is keyed forward.
			if (edgeVsDrivers.containsKey(forwardEdge)) {
				edge = forwardEdge;
			} else if (edgeVsDrivers.containsKey(revEdge)) {
				edge = revEdge;
			} else {
				edge = forwardEdge;
			}
			if (edgeVsDrivers.containsKey(edge)) {
				edgeVsDrivers.get(edge).addAll(drivers);
			} else {
				// The set built for this row becomes the stored value, and later rows for the same
				// pair addAll into it.
				edgeVsDrivers.put(edge, drivers);
			}
			
			if (edgeVsNetworks.containsKey(forwardEdge)) {
				edge = forwardEdge;
			} else if (edgeVsNetworks.containsKey(revEdge)) {
				edge = revEdge;
			} else {
				edge = forwardEdge;
			}
			if (edgeVsNetworks.containsKey(edge)) {
				edgeVsNetworks.get(edge).add(network);
			} else {
				Set<String> networks = new HashSet<String>();
				networks.add(network);
				edgeVsNetworks.put(edge, networks);
			}
			
			return "";
		}
	}
	
	/**
	 * Reads the global network table using columns 0 = source, 1 = target, 4 = interaction type, 5
	 * = selected driver and 7 = bracketed driver list. Being an inner class, it reads the outer
	 * take-out flag and updates the outer removal counter.
	 */
	public class GlobalNetworkParser extends GenericDelimFlatFileParser{
		
		public Map<String, Set<String>> edgeVsDrivers = new HashMap<String, Set<String>>();
		public Map<String, String> edgeVsInteractionType = new HashMap<String, String>();
		public Set<String> edges = new HashSet<String>();
		
		public GlobalNetworkParser(){
			super.init();
		}
			
		public void parse(){
			super.goThroughLines();
		}
			
		protected  String processLine (String line){
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			String selectedDriver = splitted[5];
			String interactionType = splitted[4];
			String driver = splitted[7];
				driver = driver.replace("[", "").replace("]", "");
			Set<String> drivers = DiverseTools.stringToSet(driver, ", ");
			
			String forwardEdge = source + "->" + target;
			String revEdge = target + "->" + source;
			
			String edge = "";
			// Keeps a row when take-out is off, or when the selected driver is "none". For
			// example, with take-out on, a row whose selected driver is anything else is dropped
			// and only counted.
			if (!isTakeOutEnvDriven() || (isTakeOutEnvDriven() && selectedDriver.equals("none"))) {
				edges.add(forwardEdge);
				
				// A driver list containing "none" is not recorded at all, so the edge later counts
				// as environment-free.
				if (!drivers.contains("none")) {
					if (edgeVsDrivers.containsKey(forwardEdge)) {
						edge = forwardEdge;
					} else if (edgeVsDrivers.containsKey(revEdge)) {
						edge = revEdge;
					} else {
						edge = forwardEdge;
					}
					if (edgeVsDrivers.containsKey(edge)) {
						edgeVsDrivers.get(edge).addAll(drivers);
					} else {
						edgeVsDrivers.put(edge, drivers);
					}
				}
				// Stored under both orientations; a later row for the same pair overwrites the
				// type.
				edgeVsInteractionType.put(forwardEdge, interactionType);
				edgeVsInteractionType.put(revEdge, interactionType);
				
			} else if (isTakeOutEnvDriven() && !selectedDriver.equals("none")) {
				_indirectEdgesRemoved++;
			}
			
				
			return "";
		}
	}
	
	/**
	 * Replaces the lineage map with a column 0 to column 1 mapping read from the lineage file.
	 */
	private void loadLineageTable() {
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getLineageLocation());
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		this._otuVsLineage = parser.parse();
		System.out.println("Loaded " + this._otuVsLineage.keySet().size() + " OTU lineages.");
	}
	
	/**
	 * Does nothing when no driver table location is set; otherwise it replaces the driver map with
	 * the table's merged drivers.
	 */
	private void loadEnvCoocEdgeTable() {
		if (!this._envCoocDriverGlobalTableLocation.isEmpty()) {
			GlobalEnvDrivenEdgeTableParser parser = new GlobalEnvDrivenEdgeTableParser();
			parser.setInputLocation(this._envCoocDriverGlobalTableLocation);
			parser.parse();
			this._edgeVsDrivers = parser.edgeVsDrivers;
			System.out.println("Loaded " + this._edgeVsDrivers.keySet().size() + " edges and their drivers.");
		}
		
	}
	
	/**
	 * Replaces the driver map outright. Because checkEdgeStatus calls this after
	 * loadEnvCoocEdgeTable, in global mode the network's own driver column overrides the separate
	 * driver table.
	 */
	private void loadGlobalNetworkTable(){
		GlobalNetworkParser parser = new GlobalNetworkParser();
		parser.setInputLocation(this._edgeTableLocation);
		parser.parse();
		this._edgeVsDrivers = parser.edgeVsDrivers;
		this._edgeVsInteractionType = parser.edgeVsInteractionType;
		this._edgesToCheck.addAll(parser.edges);
		System.out.println("Loaded " + this._edgesToCheck.size() + " edges from the global network.");
	}
	
	/**
	 * Picks one field from a lineage string. For example, "Bacteria;p;c;o;f;g" at position 6 has 6
	 * fields, gives index 5 "g", and with merge on becomes "o-g" using index 3. Any other string
	 * is split on "|" and needs position + 1 fields, giving index = position. It returns "" when
	 * the lineage is too short, and the caller treats that as missing lineage.
	 */
	private String getHigherLevelTaxon(String lineage) {
		String higherLevelTaxon = ""; 
		String prevTaxon = "";
		if (lineage.startsWith("Bacteria")) {
			// TARA lineage
			String[] splitted = lineage.split(";");
			if (splitted.length >= this.getLineagePosition()) {
				higherLevelTaxon = splitted[this.getLineagePosition()-1];
				if (this._merge6) {
					if (this.getLineagePosition() == 6 || this.getLineagePosition() == 5) {
						prevTaxon = splitted[3];
					}
				}
			}
			
		} else {
			// MetaPhlAn2 lineage
			String[] splitted = lineage.split("\\|");
			if (splitted.length >= this.getLineagePosition()+1) {
				higherLevelTaxon = splitted[this.getLineagePosition()];
				if (this._merge6) {
					if (this.getLineagePosition() == 6 || this.getLineagePosition() == 5) {
						prevTaxon = splitted[4];
					}
				}
			}
		}
		if (!prevTaxon.isEmpty()) {
			higherLevelTaxon = prevTaxon + "-" + higherLevelTaxon;
		}
		return higherLevelTaxon;
	}
		
	/**
	 * Loads lineages, drivers and edges, then classifies each edge as environment-driven or not.
	 * When a lineage table is given, it also adds each edge to the counts of its higher-level
	 * edge, then prints a summary and can write out the environment-free edges.
	 */
	public void checkEdgeStatus() {
		// Check if all information has been provided to triage edges
		if (this.isTakeOutEnvDriven() && !this.isGlobalNetwork()) {
			// Take-out filtering is applied only inside GlobalNetworkParser, so it is rejected for
			// the other formats.
			throw new IllegalArgumentException("Can only take out env-driven edges for global table format!");
		}
		
		// Load lineage table if provided
		if (!this.getLineageLocation().isEmpty()) {
			this.loadLineageTable();
		}
		// Load global file with env drivers for each edge if provided
		this.loadEnvCoocEdgeTable();
		
		// The edge table format is chosen in a fixed order: true positives first, then global
		// network, then a plain list. With no location, only the edges already held in
		// _edgesToCheck are checked.
		if (!this._edgeTableLocation.isEmpty()) {
			// Edge table provided
			
			if (this.isTruePositives()) {
				// Envo data: parse edge table containing true positives
				System.out.println("Parsing true positives...");
				TruePositiveTableParser parser = new TruePositiveTableParser();
				parser.setInputLocation(this._edgeTableLocation);
				parser.parse();
				this._edgesToCheck.addAll(parser.tpEdges);
				System.out.println("Loaded " + parser.tpEdges.size() + " true positive interactions.");
			} else if (this.isGlobalNetwork()) {
				// Global interaction network
				this.loadGlobalNetworkTable();
			} else {
				// Simply load edges
				EdgeTableParser parser = new EdgeTableParser();
				parser.setInputLocation(this._edgeTableLocation);
				parser.parse();
				this._edgesToCheck.addAll(parser.edges);
				System.out.println("Loaded " + parser.edges.size() + " interactions.");
			}
		}
		
		String driverCheckEdge = "";
		String revEdge = "";
		
		String source = "";
		String sourceHigherTaxon = "";
		String target = "";
		String targetHigherTaxon = "";
		String forwardHigherLevelEdge = "";
		String revHigherLevelEdge = "";
		String higherLevelEdge = "";
		String interactionType = "";
		
		Set<String> envDrivenEdges = new HashSet<String>();
		Set<String> driversOfEdge = new HashSet<String>();
		
		Map<String, Integer> driverCountMap = new HashMap<String, Integer>();
		Map<String, Integer> driverPosCountMap = new HashMap<String, Integer>();
		
		// Iteration order follows the HashSet, so which orientation of a higher-level edge becomes
		// its key depends on that order.
		for (String forwardEdge : this._edgesToCheck) {
			if (this._edgeVsInteractionType.containsKey(forwardEdge)) {
				interactionType = this._edgeVsInteractionType.get(forwardEdge);
			}
			source = forwardEdge.split("->")[0];
			target = forwardEdge.split("->")[1];
			
			revEdge = target + "->" + source;
			
			// The driver table may hold the pair in either direction, so both keys are tried.
			if (this._edgeVsDrivers.containsKey(forwardEdge)) {
				driverCheckEdge = forwardEdge;
			} else if (this._edgeVsDrivers.containsKey(revEdge)) {
				driverCheckEdge = revEdge;
			} else {
				driverCheckEdge = "";
			}
			
			// A non-empty key marks the edge as environment-driven for the env-free output file.
			if (!driverCheckEdge.isEmpty()) {
				envDrivenEdges.add(forwardEdge);
				driversOfEdge = this._edgeVsDrivers.get(driverCheckEdge);
				if (this.isPrintStatus()) {
					System.out.println("Drivers of edge " + driverCheckEdge + ": " + driversOfEdge);
					
					// Envo specific: print corresponding interaction id
					if (this.isTruePositives()) {
						System.out.println("Id of edge: " + this._edgeVsInteractionId.get(forwardEdge));
					}
				}
			} else {
				driversOfEdge = new HashSet<String>();
			}
			
			// For lineage resolution change
			if (!this._lineageLocation.isEmpty()) {
				// Get lineage info for source taxon
				if (this._otuVsLineage.containsKey(source)) {
					// An OTU without a lineage entry, or with too short a lineage, leaves its
					// higher taxon empty.
					sourceHigherTaxon = this.getHigherLevelTaxon(this._otuVsLineage.get(source));
				} else {
					sourceHigherTaxon = "";
				}
				
				// Get lineage info for target taxon
				if (this._otuVsLineage.containsKey(target)) {
					targetHigherTaxon = this.getHigherLevelTaxon(this._otuVsLineage.get(target));
				} else {
					targetHigherTaxon = ""; 
				}
				
				// An edge is grouped only when both endpoints resolve; otherwise it is just
				// counted as lacking lineage.
				if (sourceHigherTaxon.isEmpty() || targetHigherTaxon.isEmpty()) {
					this._edgesWithoutLineage++;
					
				} else {
					// Counts every grouped edge, including a pair that appears in both
					// orientations in the input.
					this._edgesEncountered++;
					// Edge has both a source and sink higher level taxon
					forwardHigherLevelEdge = sourceHigherTaxon + "->" + targetHigherTaxon;
					revHigherLevelEdge = targetHigherTaxon + "->" + sourceHigherTaxon;
					
					// The env-driven member count map acts as the registry of known higher-level
					// edges. It is checked in both orientations, so taxa X,Y and Y,X share one
					// group.
					if (this._higherLevelEdgeVsEnvDrivenMemberCount.containsKey(forwardHigherLevelEdge)) {
						higherLevelEdge = forwardHigherLevelEdge;
					} else if (this._higherLevelEdgeVsEnvDrivenMemberCount.containsKey(revHigherLevelEdge)) {
						higherLevelEdge = revHigherLevelEdge;
					} else {
						// New higher level edge encountered
						higherLevelEdge = "";
					}
					
					// The member set skips an edge already present in either orientation, but the
					// counts below are incremented for every edge that reaches this branch.
					if (!higherLevelEdge.isEmpty()) {
						// Higher level edge was already encountered
						
						if (!this._higherLevelEdgeVsMembers.get(higherLevelEdge).contains(forwardEdge) &&
								!this._higherLevelEdgeVsMembers.get(higherLevelEdge).contains(revEdge)) {
							// Save member of higher level edge
							this._higherLevelEdgeVsMembers.get(higherLevelEdge).add(forwardEdge);
						}
						
						// An empty driver set, whether from no table entry or an empty entry,
						// counts as environment-free.
						if (driversOfEdge.isEmpty()) {
							// Edge was not env driven
							this._higherLevelEdgeVsEnvFreeMemberCount.put(higherLevelEdge, this._higherLevelEdgeVsEnvFreeMemberCount.get(higherLevelEdge) +1);
							
							// Only the interaction type "copresence" counts as a positive member.
							if (!interactionType.isEmpty() && interactionType.equals("copresence")) {
								this._higherLevelEdgeVsEnvFreePosMemberCount.put(higherLevelEdge, this._higherLevelEdgeVsEnvFreePosMemberCount.get(higherLevelEdge) +1);
								this._posEdgesEncountered++;
							}
						} else {
							// Edge is env driven
							this._higherLevelEdgeVsEnvDrivenMemberCount.put(higherLevelEdge, this._higherLevelEdgeVsEnvDrivenMemberCount.get(higherLevelEdge) +1);
							driverCountMap = this._higherLevelEdgeVsEnvDriverCount.get(higherLevelEdge);
							this._envDrivenEdgesEncountered++;
							// The driver count map for this group is fetched and written back,
							// creating it if no map exists yet.
							if (driverCountMap == null) {
								driverCountMap = new HashMap<String, Integer>(); 
							}
							// Increment content of driver count vector
							for (String driver : driversOfEdge) {
								if (driverCountMap.containsKey(driver)) {
									driverCountMap.put(driver, driverCountMap.get(driver)+1);
								} else {
									driverCountMap.put(driver, 1);
								}
							}
							this._higherLevelEdgeVsEnvDriverCount.put(higherLevelEdge, driverCountMap);
							
							if (!interactionType.isEmpty() && interactionType.equals("copresence")) {
								this._higherLevelEdgeVsEnvDrivenPosMemberCount.put(higherLevelEdge, this._higherLevelEdgeVsEnvDrivenPosMemberCount.get(higherLevelEdge) +1);
								this._posEdgesEncountered++;
								
								// This map always exists for a known group because it is created
								// together with the group.
								driverPosCountMap = this._higherLevelEdgeVsEnvDriverPosCount.get(higherLevelEdge);
								// Increment content of driver count vector
								for (String driver : driversOfEdge) {
									if (driverPosCountMap.containsKey(driver)) {
										driverPosCountMap.put(driver, driverPosCountMap.get(driver)+1);
									} else {
										driverPosCountMap.put(driver, 1);
									}
								}
								this._higherLevelEdgeVsEnvDriverPosCount.put(higherLevelEdge, driverPosCountMap);
							}
						}	
					} else if (higherLevelEdge.isEmpty()) {
						// New higher level edge encountered
						Set<String> memberEdges = new HashSet<String>();
						// A new group is keyed by this edge's forward higher-level orientation,
						// and every per-group map gets a starting value here.
						memberEdges.add(forwardEdge);
						this._higherLevelEdgeVsMembers.put(forwardHigherLevelEdge, memberEdges);
						if (driversOfEdge.isEmpty()) {
							// Edge was not env driven
							this._higherLevelEdgeVsEnvFreeMemberCount.put(forwardHigherLevelEdge, 1);
							this._higherLevelEdgeVsEnvDrivenMemberCount.put(forwardHigherLevelEdge, 0);
							
							if (!interactionType.isEmpty() && interactionType.equals("copresence")) {
								this._higherLevelEdgeVsEnvFreePosMemberCount.put(forwardHigherLevelEdge, 1);
								this._higherLevelEdgeVsEnvDrivenPosMemberCount.put(forwardHigherLevelEdge, 0);
								this._posEdgesEncountered++;
							} else {
								this._higherLevelEdgeVsEnvFreePosMemberCount.put(forwardHigherLevelEdge, 0);
								this._higherLevelEdgeVsEnvDrivenPosMemberCount.put(forwardHigherLevelEdge, 0);
							}
							// Environment-free groups start with empty driver maps, so the export
							// prints "{}" for them.
							this._higherLevelEdgeVsEnvDriverCount.put(forwardHigherLevelEdge, new HashMap<String, Integer>());
							this._higherLevelEdgeVsEnvDriverPosCount.put(forwardHigherLevelEdge, new HashMap<String, Integer>());
						} else {
							// Edge is env driven
							this._envDrivenEdgesEncountered++;
							if (!interactionType.isEmpty() && interactionType.equals("copresence")) {
								this._higherLevelEdgeVsEnvFreePosMemberCount.put(forwardHigherLevelEdge, 0);
								this._higherLevelEdgeVsEnvDrivenPosMemberCount.put(forwardHigherLevelEdge, 1);
								this._posEdgesEncountered++;
							} else {
								this._higherLevelEdgeVsEnvFreePosMemberCount.put(forwardHigherLevelEdge, 0);
								this._higherLevelEdgeVsEnvDrivenPosMemberCount.put(forwardHigherLevelEdge, 0);
							}
							this._higherLevelEdgeVsEnvDrivenMemberCount.put(forwardHigherLevelEdge, 1);
							this._higherLevelEdgeVsEnvFreeMemberCount.put(forwardHigherLevelEdge, 0);
							
							// Each driver of the first env-driven member starts with a count of 1.
							driverCountMap = new HashMap<String, Integer>();
							for (String driver : driversOfEdge) {
								driverCountMap.put(driver, 1);
							}
							
							// For a non-copresence member, drivers get explicit zero entries, so
							// the positive map lists the same drivers with 0.
							driverPosCountMap = new HashMap<String, Integer>();
							if (!interactionType.isEmpty() && interactionType.equals("copresence")) {
								for (String driver : driversOfEdge) {
									driverPosCountMap.put(driver, 1);
								}
							} else {
								for (String driver : driversOfEdge) {
									driverPosCountMap.put(driver, 0);
								}
							}
							
							this._higherLevelEdgeVsEnvDriverCount.put(forwardHigherLevelEdge, driverCountMap);			
							this._higherLevelEdgeVsEnvDriverPosCount.put(forwardHigherLevelEdge, driverPosCountMap);			
						}
					}
				}
			}		
		}
		System.out.println("Environmentally driven edges: " + envDrivenEdges.size());
		if (this.isGlobalNetwork()) {
			System.out.println("Removed " + this._indirectEdgesRemoved + " indirect edges from global network.");
		}
		// The number of higher-level edges is the key count of the registry map, in the
		// orientation each group was created with.
		System.out.println("Encountered " + this._higherLevelEdgeVsEnvDrivenMemberCount.keySet().size() + " higher-level edges at resolution " + this.getLineagePosition());
		System.out.println("Encountered " + this._edgesEncountered + " members of higher-level edges.");
		System.out.println("Encountered " + this._edgesWithoutLineage + " edges with missing lineage information.");
		System.out.println("Encountered " + this._posEdgesEncountered + " positive members of higher-level edges.");
		System.out.println("Encountered " + this._envDrivenEdgesEncountered + " env-driven members of higher-level edges.");

		// Writes source and target, tab-separated, for each checked edge that had no driver entry.
		// An IOException is printed and not rethrown.
		if (!this.getEnvFreeEdgeFileLocation().isEmpty()) {
			PrintWriter fileWriter = null;
			try {
				fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.getEnvFreeEdgeFileLocation())));
				for (String forwardEdge : this._edgesToCheck) {
					if (!envDrivenEdges.contains(forwardEdge)) {
						source = forwardEdge.split("->")[0];
						target = forwardEdge.split("->")[1];
						fileWriter.print(source + "\t" + target + "\n");
						fileWriter.flush();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(fileWriter != null){
					  fileWriter.close();
					}
				}
		}
	}
	
	/**
	 * Writes one row per higher-level edge found by checkEdgeStatus, and optionally a second file
	 * listing each member edge with its group and drivers. An empty result location throws; an
	 * empty member location skips the second file.
	 */
	public void exportEdgeCountsOfHigherLevelTaxa(String resultFileLocation, String memberEdgeFileLocation) {
		if (resultFileLocation.isEmpty()) {
			throw new IllegalArgumentException("Please specify a result file!");
		}
		PrintWriter fileWriter = null;
		try {
			fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(resultFileLocation)));
			
			fileWriter.print("source\ttarget\t" + "number of members\t" + "number envdriven\t" + "number envdriven pos\t" + "number envfree\t" + "number envfree pos\t" + "odds envdriven (envdriven/total)\t" + "envdrivercounts\t" + "envdriverposcounts" + "\n");
			String source = "";
			String target = "";
			double envDrivenCount = Double.NaN;
			double envFreeCount = Double.NaN;
			
			double envDrivenPosCount = Double.NaN;
			double envFreePosCount = Double.NaN;
			
			double memberCount = Double.NaN;
			double oddsEnvDriven = Double.NaN;
			
			for (String edge : this._higherLevelEdgeVsEnvDrivenMemberCount.keySet()) {
				// Get source taxon
				source = edge.split("->")[0];
				// Get target taxon
				target = edge.split("->")[1];
				envDrivenCount = this._higherLevelEdgeVsEnvDrivenMemberCount.get(edge);
				envFreeCount = this._higherLevelEdgeVsEnvFreeMemberCount.get(edge);
				
				envDrivenPosCount = this._higherLevelEdgeVsEnvDrivenPosMemberCount.get(edge);
				envFreePosCount = this._higherLevelEdgeVsEnvFreePosMemberCount.get(edge);
				
				// Positive counts are subsets of these two counts, so they are not added to the
				// member total. For example, 3 driven and 1 free gives 4.0 members and odds 0.75.
				// Each group is created with one of the two counts at 1, so the divisor is at
				// least 1.
				memberCount = envDrivenCount + envFreeCount;
				oddsEnvDriven = envDrivenCount/memberCount;
				// The driver maps print in Map.toString form, for example "{a=2, b=1}".
				fileWriter.print(source + "\t" + target + "\t" + memberCount + "\t" + envDrivenCount + "\t" + envDrivenPosCount + "\t" + envFreeCount + "\t" + envFreePosCount + "\t" + oddsEnvDriven + "\t" + this._higherLevelEdgeVsEnvDriverCount.get(edge).toString() + "\t" + this._higherLevelEdgeVsEnvDriverPosCount.get(edge).toString() + "\n");
				fileWriter.flush();
			}	
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileWriter != null){
				  fileWriter.close();
				}
			}
		// Save members of higher level edges and their env drivers
		if (!memberEdgeFileLocation.isEmpty()) {
			PrintWriter edgeWriter = null;
			try {
				edgeWriter = new PrintWriter(new BufferedWriter(new FileWriter(memberEdgeFileLocation)));
				edgeWriter.print("member edge\thigher-level-taxon-edge\tdrivers\n");
				String source = "";
				String target = "";
				String memberSource = "";
				String memberTarget = "";
				String revMemberEdge = "";
				// Both orientations of each written member are recorded. A member seen again
				// triggers a warning on standard error that names its higher-level edge, but the
				// row is still written.
				Set<String> memberEdgesAlreadySeen = new HashSet<String>();
				Set<String> driversOfMember = new HashSet<String>();
				for (String edge : this._higherLevelEdgeVsEnvDrivenMemberCount.keySet()) {
					// Get source taxon
					source = edge.split("->")[0];
					// Get target taxon
					target = edge.split("->")[1];
					Set<String> members = this._higherLevelEdgeVsMembers.get(edge);
					for (String memberEdge : members) {
						if (memberEdgesAlreadySeen.contains(memberEdge)) {
							System.err.println("Counting edge " + edge + " twice!");
						}
						// Get source taxon
						memberSource = memberEdge.split("->")[0];
						// Get target taxon
						memberTarget = memberEdge.split("->")[1];
						
						revMemberEdge = memberTarget + "->" + memberSource;
						driversOfMember = new HashSet<String>();
						// Drivers are looked up in either orientation. A member without drivers
						// prints "[]".
						if (this._edgeVsDrivers.containsKey(memberEdge)) {
							driversOfMember = this._edgeVsDrivers.get(memberEdge);
						} else if (this._edgeVsDrivers.containsKey(revMemberEdge)) {
							driversOfMember = this._edgeVsDrivers.get(revMemberEdge);
						}
						edgeWriter.print(memberEdge + "\t" + source + "->" + target + "\t" + driversOfMember.toString() + "\n");
						memberEdgesAlreadySeen.add(memberEdge);
						memberEdgesAlreadySeen.add(revMemberEdge);
					}
					edgeWriter.flush();
				}	
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(edgeWriter != null){
					  edgeWriter.close();
					}
				}
		}
		
	}
	
	public String getEnvCoocDriverGlobalTableLocation() {
		return _envCoocDriverGlobalTableLocation;
	}

	public void setEnvCoocDriverGlobalTableLocation(String _envCoocDriverGlobalTableLocation) {
		this._envCoocDriverGlobalTableLocation = _envCoocDriverGlobalTableLocation;
	}

	public String getEdgeTableLocation() {
		return _edgeTableLocation;
	}

	public void setEdgeTableLocation(String _edgeTableLocation) {
		this._edgeTableLocation = _edgeTableLocation;
	}

	public Set<String> getEdgesToCheck() {
		return _edgesToCheck;
	}

	/**
	 * Replaces the held set; a later checkEdgeStatus then adds parsed edges into the set passed
	 * here.
	 */
	public void setEdgesToCheck(Set<String> _edgesToCheck) {
		this._edgesToCheck = _edgesToCheck;
	}

	public boolean isTruePositives() {
		return _truePositives;
	}

	public void setTruePositives(boolean _truePositives) {
		this._truePositives = _truePositives;
	}
	
	public String getLineageLocation() {
		return _lineageLocation;
	}

	public void setLineageLocation(String _lineageLocation) {
		this._lineageLocation = _lineageLocation;
	}

	public int getLineagePosition() {
		return _lineagePosition;
	}

	/**
	 * Used directly as a field index in getHigherLevelTaxon, so a value below 1 makes the
	 * semicolon branch index out of range.
	 */
	public void setLineagePosition(int _lineagePosition) {
		this._lineagePosition = _lineagePosition;
	}

	public boolean isMergeRank6() {
		return _merge6;
	}

	/**
	 * Only affects lineage positions 5 and 6.
	 */
	public void setMergeRank6(boolean _merge6) {
		this._merge6 = _merge6;
	}

	public boolean isTakeOutEnvDriven() {
		return _takeOutEnvDriven;
	}

	public void setTakeOutEnvDriven(boolean _takeOutEnvDriven) {
		this._takeOutEnvDriven = _takeOutEnvDriven;
	}

	public boolean isGlobalNetwork() {
		return _globalNetwork;
	}

	public void setGlobalNetwork(boolean _globalNetwork) {
		this._globalNetwork = _globalNetwork;
	}

	public boolean isPrintStatus() {
		return _printStatus;
	}

	public void setPrintStatus(boolean _printStatus) {
		this._printStatus = _printStatus;
	}

	public String getEnvFreeEdgeFileLocation() {
		return _envFreeEdgeFileLocation;
	}

	public void setEnvFreeEdgeFileLocation(String _envFreeEdgeFileLocation) {
		this._envFreeEdgeFileLocation = _envFreeEdgeFileLocation;
	}
	

	/**
	 * Runs one fixed configuration chosen by the two flags below: the true-positive check, a
	 * per-edge driver printout, or a global network grouped at lineage position 4 with take-out
	 * on.
	 */
	public static void main(String[] args) {
		
		// With truePositives set, the else branch below supplies the driver table and status
		// printing, and the export step is skipped.
		boolean truePositives = true;
		boolean printEnvStatus = true;
		
		// The edge list used to check edges
		String edgeTableLocation = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/TP_found.txt";
		
		// The global table with environmental drivers for each edge
		String globalEnvCoocTable = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/interactionInfoOnlyNonredundantTriplets.txt";
		
		// The simple OTU lineage table
		String lineageLocation = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/PhylogenyVsEnvironment/Lineages/allLineages.txt";
		
		
		// TESTS
		Set<String> testEdges = new HashSet<String>();
		testEdges.add("fd74eb9b3b0cc5ec0d8ccc9a056d4dbd->dc147ac479dcc33736cbea5caa2f6dd2");
		testEdges.add("dc147ac479dcc33736cbea5caa2f6dd2->fd74eb9b3b0cc5ec0d8ccc9a056d4dbd");
		
		EdgeSetStatusChecker checker = new EdgeSetStatusChecker();
		// Input edge table containing edges for which the status is to be checked
		checker.setEdgeTableLocation(edgeTableLocation);
		// Is the provided edge table the true positive envo list?
		// If yes, this parameter always has to be set to true
		checker.setTruePositives(truePositives);
		
		if (!checker.isTruePositives()) {
			
			if (printEnvStatus) {
				// Provide global environment drivers
				checker.setEnvCoocDriverGlobalTableLocation(globalEnvCoocTable);
				// Write edges that are not env driven to a separate file
				checker.setEnvFreeEdgeFileLocation("envFreeNovelPhageHostEdges.txt");
				// For each edge in the provided table, get the environmental info
				checker.setPrintStatus(true);
			} else {
				// Is the provided edge table representing a global network?
				checker.setGlobalNetwork(true);
				// Requires setGlobalNetwork(true) above, or checkEdgeStatus throws.
				checker.setTakeOutEnvDriven(true);
				
				// Do you want to resolve at a higher taxonomic level?
				checker.setLineageLocation(lineageLocation);
				checker.setLineagePosition(4);
			}
		} else {
			// Provide global environment drivers
			checker.setEnvCoocDriverGlobalTableLocation(globalEnvCoocTable);
			// For each edge in the provided table, get the environmental info
			checker.setPrintStatus(true);
		}
		
		// Must come before the export, which only reads what this call accumulated.
		checker.checkEdgeStatus();
		
		// Output file names embed the lineage position, for example resolution 4 gives
		// "...Resolution4NoNegII.txt".
		if (!checker.isTruePositives()) {
			// Export env-driven edge counts for higher level nodes
			checker.exportEdgeCountsOfHigherLevelTaxa("globalEdgesOceanDriversCountResolution" + checker.getLineagePosition() + "NoNegII.txt", "globalEdgesOceanDriversRes" + checker.getLineagePosition() + "NoNegIIMembersVsHigherLevelTaxa.txt");
		}
	}
	
}
