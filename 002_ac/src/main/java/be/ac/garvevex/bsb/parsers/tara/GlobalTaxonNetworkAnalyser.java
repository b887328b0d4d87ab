/*
 * Tallies co-occurrence network edges by domain, size fraction, layer and environmental driver,
 * and can also write an edge list and a per-network summary table.
 * computeNumberOfPosNegEdgesByDomainFractionSizeAndLayer is the entry point. It first loads driver
 * tables, lineages and source-matrix links into shared maps, then runs analyseNetwork on each .gdl
 * file in the network folder, and finally prints and exports the totals. Edge keys are
 * "source->target" strings, and most lookups try both orientations. In non-redundant mode,
 * size-fraction suffixes are cut from node ids, and an edge counted in one network is skipped in
 * later ones. listTaxonomicComposition is a separate path that counts higher-level taxa over a
 * node table.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Configuration arrives through setters, and results build up in instance maps and counters.
 * Domain, layer, fraction and driver tallies are added to rather than reset, so a second run on
 * the same object adds to the first run's totals.
 */
public class GlobalTaxonNetworkAnalyser {
	/**
	 * These names are keys in the domain count maps, next to the network-derived domains (prok,
	 * euk, prok_euk, prok_phage). They hold the archaeal and problematic edge tallies.
	 */
	public static String ARCHAEA_PROK = "archaea_prok";
	public static String ARCHAEA = "archaea";
	public static String ARCHAEA_PHAGE = "archaea_phage";
	public static String ARCHAEA_EUK = "archaea_euk";
	public static String PROBLEM = "problem";
	
	/**
	 * Default rank index for getHigherLevelTaxon; main sets it to 1 instead.
	 */
	public static Integer DEFAULT_LINEAGE_POSITION = 4;
	
	// User-set parameters
	private String _globalNetworkNodeTable = "";
	private String _networkRootFolder = "";
	private String _matrixRootFolder = "";
	private String _indirectEdgeTable = "";
	private String _interactionInfoTableRootFolder = ""; // If set, detailed interaction info will be exported when printing final edge list for a given domain 
	private String _sampleGroupFile = "";
	private String _lineageTable = "";
	/**
	 * When true, size-fraction suffixes are stripped from node ids, and an edge already counted in
	 * an earlier network is not counted again.
	 */
	private boolean _nonRedundant = false; // false by default
	/**
	 * When true, only edges without any environmental driver are counted and exported. Driver
	 * tallies still include the filtered edges.
	 */
	private boolean _noEnvEdges = false;
	/**
	 * When true, edges touching a node of unknown domain go to the PROBLEM tally instead of the
	 * regular counters. So do edges touching a prokaryotic lineage behind a non-bacterial-form id,
	 * and some archaeal cross-domain edges.
	 */
	private boolean _skipProblemsFromCrossDomainEdgeCount = false; // false by default
	/**
	 * Needs a sample group file; the main computation throws if this is set without one.
	 */
	private boolean _listSampleGroupCounts = false;
	/**
	 * When set, the last column of each exported line lists every network holding the arc, instead
	 * of the current network's name.
	 */
	private boolean _addSourceMatrices = false; // only relevant for exporting edge list
	private String _outputNetworkLocation = "";
	private String _outputTableLocation = "";
	/**
	 * Index into the split lineage string used by getHigherLevelTaxon.
	 */
	private int _lineagePosition = DEFAULT_LINEAGE_POSITION;
	// Computed attributes
	private Set<String> _edgesAlreadySeen = new HashSet<String>();
	/**
	 * Edge key to environmental drivers, replaced by the indirect edge table's map. A pair is
	 * stored under the orientation that table lists first.
	 */
	private Map<String, Set<String>> _edgeVsDrivers = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> _edgeVsSampleGroupDrivers = new HashMap<String, Set<String>>();
	/**
	 * OTU id without size suffix to lineage string. It stays empty when no lineage table is set.
	 */
	private Map<String, String> _otuVsLineage = new HashMap<String, String>();
	/**
	 * Node id to the second column of the global node table; only listTaxonomicComposition fills
	 * and reads it.
	 */
	private Map<String, String> _nodeVsDomain = new HashMap<String, String>();
	private Map<String, Integer> _taxonVsCount = new HashMap<String, Integer>();
	private int _edgesWithUnknownsCount = 0; // only counts edges with OTUs of unknown domain
	/**
	 * Interaction type per edge key, kept across networks, so a later network overwrites an
	 * earlier entry for the same key. analyseNetwork stores each arc under several key forms so
	 * that tables keyed differently still find a type.
	 */
	private Map<String, String> _edgeVsInteractionType = new HashMap<String, String>();
	/**
	 * Network names per raw arc id, filled by fillSourceMatrixMap. An arc and its reverse map to
	 * the same set object, so adding through one key shows through the other.
	 */
	private Map<String, Set<String>> _edgeVsSourceMatrices = new  HashMap<String, Set<String>>();
	/**
	 * Filled from interaction info tables; forward and reverse keys share one driver set.
	 */
	private Map<String, Set<String>> _edgeVsMultiEnvParamDrivers = new HashMap<String, Set<String>>();
	
	/**
	 * Opened only when an output network location is set, and closed near the end of the main
	 * computation. analyseNetwork writes one line per counted edge into it.
	 */
	private PrintWriter _networkWriter;
	
	/**
	 * Domain tallies are summed over networks that share a domain. The per-network maps below are
	 * set outright, keyed by network name.
	 */
	private Map<String, Integer> _domainVsCount = new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsCount = new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsNodeCount = new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsNonRedundantNodeCount = new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsEnvDrivenCount= new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsEnvDrivenPosCount = new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsSampleCount= new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsOTUCount = new HashMap<String, Integer>();
	private Map<String, Integer> _layerVsCount = new HashMap<String, Integer>();
	private Map<String, Integer> _fractionVsCount = new HashMap<String, Integer>();
	private Map<String, Integer> _domainVsPosCount = new HashMap<String, Integer>();
	private Map<String, Integer> _networkVsPosCount = new HashMap<String, Integer>();
	private Map<String, Integer> _layerVsPosCount = new HashMap<String, Integer>();
	private Map<String, Integer> _fractionVsPosCount = new HashMap<String, Integer>();
	private Map<String, Integer> _envDriverVsPosCount = new HashMap<String, Integer>();
	// Attributes needed for estimating frequency of drivers (related to triplet/non-redundant choice)
	private Map<String, Set<String>> _envDriverVsEdges = new HashMap<String, Set<String>>();
	/**
	 * Per-driver edge counts summed over networks in redundant mode. A pair present in several
	 * networks is counted once per network.
	 */
	private Map<String, Integer> _envDriverVsRedundantEdgeCounts = new HashMap<String, Integer>();
	/**
	 * Per-driver copresence counts, summed over networks in both modes.
	 */
	private Map<String, Integer> _envDriverVsRedundantPosEdgeCounts = new HashMap<String, Integer>();
	// Attributes needed for estimating frequency of sample group drivers (related to triplet/non-redundant choice)
	private Map<String, Set<String>> _sampleGroupDriverVsEdges = new HashMap<String, Set<String>>();
	/**
	 * Surface-network edge count per sample group driver, filled only when counts are listed and
	 * the network name contains "SUR".
	 */
	private Map<String, Integer> _sampleGroupDriverVsSURCount = new HashMap<String, Integer>();
	private Map<String, Integer> _sampleGroupDriverVsPosCount = new HashMap<String, Integer>();
	/**
	 * Distinct node ids per domain across all analysed networks; their sizes are printed as node
	 * numbers.
	 */
	private Set<String> _archaea = new HashSet<String>();
	private Set<String> _bacteria = new HashSet<String>();
	private Set<String> _phages = new HashSet<String>();
	private Set<String> _eukarya = new HashSet<String>();
	// Global counters
	private Integer _globalEnvDriverCounter = 0;
	/**
	 * Edges that pass the no-environment filter, over all networks.
	 */
	private Integer _globalEdgeCounter = 0;
	
	
	/**
	 * Picks one rank from a lineage string by position. Lineages starting with "Bacteria" are
	 * split on ";" and take index position-1. Other lineages are split on "|" and take index
	 * position, because a leading "|" leaves an empty first element. With position 1, "Bacteria;X"
	 * yields "Bacteria" and "|Archaea|Y" yields "Archaea". A lineage too short for the position
	 * gives an empty string.
	 */
	@SuppressWarnings("unused")
	private String getHigherLevelTaxon(String lineage) {
		String higherLevelTaxon = "";
		String prevTaxon = "";
		if (lineage.startsWith("Bacteria")) { 
			String[] splitted = lineage.split(";");
			if (splitted.length >= getLineagePosition()) {
				higherLevelTaxon = splitted[getLineagePosition()-1];
			}
		} else { // Archaean
			String[] splitted = lineage.split("\\|");
			if (splitted.length >= getLineagePosition() + 1) {
				higherLevelTaxon = splitted[getLineagePosition()];
			}	
		}
		if (!prevTaxon.isEmpty()) {
			higherLevelTaxon = prevTaxon + "-" + higherLevelTaxon;
		}
		return higherLevelTaxon;
	}
	
	/**
	 * Reads one tab-delimited interaction info table into the enclosing analyser's
	 * _edgeVsMultiEnvParamDrivers, collecting every driver listed for a node pair across rows.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser {
		
		public IndirectEdgeTableParser() {
			// init must run before the input location is set and parse is called.
			super.init();
		}

		@Override
		public void parse() { 
			// processLine splits on getInputDelimiter, so the delimiter has to be set before the
			// lines are walked.
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		/**
		 * Does the same suffix stripping as modifNodeIfNonredundant and reads the enclosing flag,
		 * so keys match the ids analyseNetwork builds; in non-redundant mode "X1-20-180" becomes
		 * "X1".
		 */
		private String modifNode(String nodeId) {
			if (_nonRedundant) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
						nodeId = nodeId.split("-")[0];
				}
			}
			return nodeId;
		}
		
		@Override
		protected String processLine(String line) {
			// Skips comment lines and a header row starting with "node1". Columns 0 to 2 are
			// node1, node2 and driver.
			if (!line.startsWith("#") && !line.startsWith("node1")) { 
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = modifNode(splitted[0]);
				String node2 = modifNode(splitted[1]);
				String edge = node1 + "->" + node2;
				String revEdge = node2 + "->" + node1;
				String driver = splitted[2];
				// Forward and reverse keys are always inserted together and share one set. So
				// get(revEdge) is never null here, and the second add has no further effect.
				if (_edgeVsMultiEnvParamDrivers.containsKey(edge)) {
					_edgeVsMultiEnvParamDrivers.get(edge).add(driver);
					_edgeVsMultiEnvParamDrivers.get(revEdge).add(driver);
				} else {
					Set<String> drivers = new HashSet<String>();
					drivers.add(driver);
					_edgeVsMultiEnvParamDrivers.put(edge, drivers);
					_edgeVsMultiEnvParamDrivers.put(revEdge, drivers);
				}
			}
			return "";
		}
		
	}
	
	/**
	 * Parses a tab-separated edge table into three public maps that the caller reads after parse.
	 * Its columns are source, target, a bracketed driver list and a network name. The same parser
	 * serves both the indirect edge table and the sample group file.
	 */
	public class IndirectEdgeSingleTableParser extends GenericDelimFlatFileParser {
		
		public Map<String, Set<String>> edgeVsDrivers = new HashMap<String, Set<String>>();
		public Map<String, Set<String>> driverVsEdges = new HashMap<String, Set<String>>();
		public Map<String, Set<String>> edgeVsNetworks = new HashMap<String, Set<String>>();
		
		public IndirectEdgeSingleTableParser() {
			super.init();
		}

		@Override
		public void parse() { 
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			String edge = "";
			// The split happens before the header test, so even the header line must have at least
			// three columns.
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			String driver = splitted[2];
			if (!line.startsWith("source")) {
				// Brackets are removed and the rest is split on ", ", so "[a, b]" becomes the set
				// {a, b}.
				driver = driver.replace("[", "").replace("]", "");
				Set<String> drivers = DiverseTools.stringToSet(driver, ", ");
				String network = splitted[3];
				String forwardEdge = source + "->" + target;
				String revEdge = target + "->" + source;
				
				// A pair seen earlier in either orientation keeps its first key. So drivers on a
				// later "B->A" row merge into an existing "A->B" entry.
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
				
				// Each driver lists a pair once. The forward key is added unless the reverse is
				// already present, and a repeated forward key is absorbed by the set.
				for (String driverItem : drivers) {
					if (driverVsEdges.containsKey(driverItem)) {
						if (driverVsEdges.get(driverItem).contains(revEdge)) {
							// skip, revEdge is already registered
						} else {
							// Forward direction ok
							driverVsEdges.get(driverItem).add(forwardEdge);
						}
					} else {
						Set<String> edgesOfDriver = new HashSet<String>();
						edgesOfDriver.add(forwardEdge);
						driverVsEdges.put(driverItem, edgesOfDriver);
					}
				}
				
				// Network names are merged per pair with the same first-orientation rule as
				// drivers.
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
			}	
			return "";
		}
		
	}
	
	/**
	 * Replaces _otuVsLineage with column 0 to column 1 of the lineage table. Nothing happens when
	 * no table is set, and the domain tests then return false.
	 */
	private void loadLineageTable() {
		if (!this.getLineageTable().isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getLineageTable());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_otuVsLineage = parser.parse();
			System.out.println("Loaded " + _otuVsLineage.keySet().size() + " OTU lineages.");
		}
	}
	
	/**
	 * Fills _edgeVsDrivers and _envDriverVsEdges from the indirect edge table. It must run before
	 * analyseNetwork, which looks drivers up there. Without a table both stay empty, and every
	 * edge counts as driver-free.
	 */
	private void loadIndirectEdgeTable() {
		if (!this.getIndirectEdgeTable().isEmpty()) {
			IndirectEdgeSingleTableParser parser = new IndirectEdgeSingleTableParser();
			parser.setInputLocation(this.getIndirectEdgeTable());
			parser.parse();
			_edgeVsDrivers = parser.edgeVsDrivers;
			_envDriverVsEdges = parser.driverVsEdges;
			System.out.println("Loaded " + _edgeVsDrivers.keySet().size() + " indirect edges and their drivers."); 
		}
	}
	
	/**
	 * Same parse applied to the sample group file, keeping only its edge-to-driver map.
	 */
	private void loadSampleGroupDrivers() {
		if (!this.getSampleGroupFile().isEmpty()) {
			IndirectEdgeSingleTableParser parser = new IndirectEdgeSingleTableParser();
			parser.setInputLocation(this.getSampleGroupFile());
			parser.parse();
			_edgeVsSampleGroupDrivers = parser.edgeVsDrivers;
			System.out.println("Loaded " + _edgeVsSampleGroupDrivers.keySet().size() + " indirect edges and their sample-group drivers."); 
		}
	}

	
	/**
	 * Counts the global node table's nodes per higher-level taxon and prints the tally. The
	 * lineage table and node table must be set first. Lineages come from loadLineageTable, and the
	 * rank comes from getHigherLevelTaxon at the configured position.
	 */
	public void listTaxonomicComposition() {
		loadLineageTable();
		TwoColumnHashMapParser nodeTableParser = new TwoColumnHashMapParser(this.getGlobalNetworkNodeTable());
		nodeTableParser.setKeyColumn(0);
		nodeTableParser.setValueColumn(1);
		_nodeVsDomain = nodeTableParser.parse();
		System.out.println("Loaded " + _nodeVsDomain.keySet().size() + " nodes.");
		String higherTaxon = "";
		int phageCounter = 0;
		int emptyTaxonCounter = 0;
		for (String node : _nodeVsDomain.keySet()) {
			if (_otuVsLineage.containsKey(node)) {
				higherTaxon = getHigherLevelTaxon(_otuVsLineage.get(node));
				// Taxa starting with "Archa" are also echoed node by node.
				if (higherTaxon.startsWith("Archa")) {
					System.out.println("Higher-level taxon of " + node + " is " + higherTaxon);
				}
				if (!higherTaxon.isEmpty()) {
					if (_taxonVsCount.containsKey(higherTaxon)) {
						_taxonVsCount.put(higherTaxon, _taxonVsCount.get(higherTaxon) + 1);
					} else {
						_taxonVsCount.put(higherTaxon, 1);
					}
				} else {
					// The lineage was too short to reach the configured rank.
					emptyTaxonCounter++;
				}
			} else {
				// Nodes without a lineage are counted as phages when their node-table value starts
				// with "phage"; any other such node is reported on stderr.
				if (!_nodeVsDomain.get(node).startsWith("phage")) {
					System.err.println("Node " + node + " has no lineage information!");
				} else {
					phageCounter++;
				}
			}
		}
		for (String taxon : _taxonVsCount.keySet()) {
			System.out.println(taxon + ";" + _taxonVsCount.get(taxon));
		}
		System.out.println("phages;" + phageCounter);
		System.out.println(emptyTaxonCounter + " taxa had no assignment on given taxonomic level!");
	}
	
	/**
	 * A name containing "sur" in any letter case maps to SUR. Every other name, unrecognised ones
	 * included, maps to DCM.
	 */
	private String getLayer(String networkName) {
		if (networkName.toUpperCase().contains("SUR")) {
			return "SUR";
		} else {
			return "DCM";
		}
	}
	
	/**
	 * Returns the size-fraction key for the fraction tallies. Tests run in order, so "08_inf"
	 * wins, and any "interfrac" name maps to "interfrac" before the single-fraction tokens are
	 * checked. A prokaryote-only name without a token gives "0.2_1.6 (3)", a phage name gives
	 * "interfrac", and anything else gives an empty key.
	 */
	private String getSize(String networkName) {
		if (networkName.contains("08_inf")) {
			return "08_inf";
		} else if (networkName.contains("interfrac")) {
			return "interfrac";
		} else if (networkName.contains("08_5")) {
				return "08_5";
		} else if (networkName.contains("20_180")) {
			return "20_180";
		} else if (networkName.contains("180_2000")) {
			return "180_2000";
		} else if (networkName.contains("prok") && !networkName.contains("euk")) {
			return "0.2_1.6 (3)";
		} else if (networkName.contains("phage")) {
			return "interfrac";
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the substring a matrix file name must contain to match this network. Interfraction
	 * names map to pairwise tokens such as "08_5_vs_20_180". Names without a token, prokaryote and
	 * phage ones included, return an empty string, and the matrix loop treats that as matching
	 * every file.
	 */
	private String getSizeForMatrixMatch(String networkName) {
		if (networkName.contains("08_inf")) {
			return "08_inf";
		} else if (!networkName.contains("interfrac")) {
			if (networkName.contains("08_5")) {
				return "08_5";
			} else if (networkName.contains("20_180")) {
				return "20_180";
			} else if (networkName.contains("180_2000")) {
				return "180_2000";
			} 
		} else {
			if (networkName.contains("08_5_vs_20_180")) {
				return "08_5_vs_20_180";
			} else if (networkName.contains("08_5_vs_180_2000")) {
				return "08_5_vs_180_2000";
			} else if (networkName.contains("20_180_vs_180_2000")) {
				return "20_180_vs_180_2000";
			}
		}  
		if (networkName.contains("prok") && !networkName.contains("euk")) {
				return "";
		} else if (networkName.contains("phage")) {
				return "";
		} else {
			return "";
		}
	}
	
	/**
	 * Builds labels for the summary table. It follows the token order of getSizeForMatrixMatch but
	 * writes "versus" in full, and gives fixed labels to prokaryote and phage networks.
	 */
	private String getSizeBeautified(String networkName) {
		if (networkName.contains("08_inf")) {
			return "08_inf";
		} // networks with actual interfrac are listed first
		else if (!networkName.contains("interfrac")) {
			if (networkName.contains("08_5")) {
				return "08_5";
			} else if (networkName.contains("20_180")) {
				return "20_180";
			} else if (networkName.contains("180_2000")) {
				return "180_2000";
			} 
		} else {
			if (networkName.contains("08_5_vs_20_180")) {
				return "08_5 versus 20_180";
			} else if (networkName.contains("08_5_vs_180_2000")) {
				return "08_5 versus 180_2000";
			} else if (networkName.contains("20_180_vs_180_2000")) {
				return "20_180 versus 180_2000";
			}
		}
		if (networkName.contains("prok") && !networkName.contains("euk")) {
				return "0.2_1.6 (3)";
		} else if (networkName.contains("phage")) {
				return  "0_0.2 versus 0.2_1.6 (3)";
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the matrix subfolder name for a network. A name with both "prok" and "euk" is
	 * prok_euk even if it also contains "phage". Otherwise any phage name becomes "phages" before
	 * the prokaryote-only test is reached.
	 */
	private String getType(String networkName) {
		if (networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "prok_euk";
		} else if (networkName.toLowerCase().contains("phage")) {
			return "phages";
		} else if (networkName.toLowerCase().contains("prok") && !networkName.toLowerCase().contains("euk")) {
			return "prok";
		} else if (!networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "euk";
		} else if (networkName.toLowerCase().contains("interfrac")) {
			return "interfrac"; // = euk
		} else {
			return "";
		}
	}

	/**
	 * Uses the same order as getType, but phage networks give "prok_phage" and interfrac gives
	 * "euk". The result keys _domainVsCount and steers the archaeal branches in analyseNetwork.
	 */
	private String getDomain(String networkName) {
		if (networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "prok_euk";
		} else if (networkName.toLowerCase().contains("phage")) {
			return "prok_phage";
		} else if (networkName.toLowerCase().contains("prok") && !networkName.toLowerCase().contains("euk")) {
			return "prok";
		} else if (!networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "euk";
		} else if (networkName.toLowerCase().contains("interfrac")) {
			return "euk";
		} else {
			return "";
		}
	}
	
	/**
	 * Display form of getDomain for the summary table's first column.
	 */
	private String getDomainBeautified(String networkName) {
		if (networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "Eukaryotes_Prokaryotes";
		} else if (networkName.toLowerCase().contains("phage")) {
			return "Prokaryotes_Bacteriophages";
		} else if (networkName.toLowerCase().contains("prok") && !networkName.toLowerCase().contains("euk")) {
			return "Prokaryotes";
		} else if (!networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "Eukaryotes";
		} else if (networkName.toLowerCase().contains("interfrac")) {
			return "Eukaryotes"; // =euk
		} else {
			return "";
		}
	}
	
	/**
	 * In non-redundant mode, an id carrying one of the three size-fraction tokens is cut at its
	 * first hyphen. "X1-180-2000" becomes "X1", while "X1" and any id in redundant mode are
	 * returned unchanged.
	 */
	private String modifNodeIfNonredundant(String nodeId) {
		if (isNonRedundant()) {
			if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
				nodeId = nodeId.split("-")[0];
			}
		}
		return nodeId;
	}
	
	/**
	 * Unconditional stripping, used for lineage lookups and for redundant-mode fallbacks that need
	 * suffix-free keys.
	 */
	private String modifNode(String nodeId) {
		if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
			nodeId = nodeId.split("-")[0];
		}
		return nodeId;
	}
	
	/**
	 * True only when a lineage table is set and the id is not a phage ("ph-"). The stripped id's
	 * lineage must also start with "|NA", "|root" or "|Organelle". A missing lineage is reported
	 * and gives false.
	 */
	private boolean isUnknown(String nodeId) {
		if (!_lineageTable.isEmpty()) {
			if (!nodeId.startsWith("ph-")) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
					nodeId = nodeId.split("-")[0];
				}
				String lineage = "";
				if (_otuVsLineage.containsKey(nodeId)) {
					lineage = _otuVsLineage.get(nodeId);
					return lineage.startsWith("|NA") || lineage.startsWith("|root") || lineage.startsWith("|Organelle");
				} else {
					System.err.println("No lineage available for OTU " + nodeId);
				}
			} 
		}
		return false;
	}
	
	/**
	 * Uses the same guards as isUnknown; true when the stripped id's lineage contains "Archaea",
	 * and false when no lineage is found.
	 */
	private boolean isArchaean(String nodeId) {
		if (!_lineageTable.isEmpty()) {
			if (!nodeId.startsWith("ph-")) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
					nodeId = nodeId.split("-")[0];
				}
				String lineage = "";
				if (_otuVsLineage.containsKey(nodeId)) {
					lineage = _otuVsLineage.get(nodeId);
					return lineage.contains("Archaea");
				} else {
					System.err.println("No lineage available for OTU " + nodeId);
				}
			} 
		}
		return false;
	}
	
	/**
	 * Bacterial ids are recognised only by their form: the whole id must be uppercase letters and
	 * digits. "AB12" passes, while "ph-3" and any id with a hyphenated size suffix fail.
	 */
	private boolean isBacteria(String nodeId) {
		if (nodeId.matches("[A-Z0-9]+")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when an id lacks the bacterial form yet its lineage mentions Bacteria or Archaea. Phage
	 * ids, ids without a lineage, and runs without a lineage table give false.
	 */
	private boolean isProblematicProk(String nodeId) {
		boolean doesNotMatchProkId = !isBacteria(nodeId);
		if (doesNotMatchProkId && !_lineageTable.isEmpty()) {
			if (!nodeId.startsWith("ph-")) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
					nodeId = nodeId.split("-")[0];
				}
				String lineage = "";
				if (_otuVsLineage.containsKey(nodeId)) {
					lineage = _otuVsLineage.get(nodeId);
					if (lineage.contains("Bacteria")) {
						return true;
					} else if (lineage.contains("Archaea")) {
						return true;
					} else {
						return false;
					}
				} else {
					System.err.println("No lineage available for OTU " + nodeId);
				}
			} 
		} 
		return false;
	}
	
	/**
	 * Looks the edge up in _edgeVsDrivers forward, then reversed. In redundant mode it retries
	 * both orientations with suffixes stripped, since driver table keys may lack them. It returns
	 * the map's own set when found, so callers must copy before changing it; otherwise it returns
	 * a new empty set.
	 */
	private Set<String> getEnvDrivers(String edge, String revEdge) {
		String envDriverQueryEdge = "";
		Set<String> envDrivers = new HashSet<String>();
		if (_edgeVsDrivers.containsKey(edge)) {
			envDriverQueryEdge = edge;
		} else if (_edgeVsDrivers.containsKey(revEdge)) {
			envDriverQueryEdge = revEdge;
		}
		if (envDriverQueryEdge.isEmpty()) {
			if (!_nonRedundant) {
				String source = modifNode(edge.split("->")[0]);
				String target = modifNode(edge.split("->")[1]);
				String treatedEdge = source + "->" + target;
				String treatedRevEdge = target + "->" + source;
				if (_edgeVsDrivers.containsKey(treatedEdge)) {
					envDriverQueryEdge = treatedEdge;
				} else if (_edgeVsDrivers.containsKey(treatedRevEdge)) {
					envDriverQueryEdge = treatedRevEdge;
				}
			}
		}
		if (!envDriverQueryEdge.isEmpty()) {
			return _edgeVsDrivers.get(envDriverQueryEdge);
		} else {
			return envDrivers;
		}
	}
	
	/**
	 * Reads an edge attribute from the network, trying four keys in order: the possibly stripped
	 * key, its reverse, the original arc id and that id's reverse. The original id matters because
	 * in non-redundant mode the network still stores arcs under their suffixed ids. If no key
	 * carries the attribute, it logs the miss and returns "NaN".
	 */
	private String getValue(String edge, String oriEdge, GraphDataLinker network, String attrib) {
		String queryEdge = "";
		String source = edge.split("->")[0];
		String target = edge.split("->")[1];
		String sourceOri = oriEdge.split("->")[0];
		String targetOri = oriEdge.split("->")[1];
		String revEdge = target + "->" + source;
		String revEdgeOri = targetOri + "->" + sourceOri;
		if (network.hasDataAnnotation(edge, attrib)) {
			queryEdge = edge;
		} else if (network.hasDataAnnotation(revEdge, attrib)) {
			queryEdge = revEdge;
		} else if (network.hasDataAnnotation(oriEdge, attrib)) {
			queryEdge = oriEdge;
		} else if (network.hasDataAnnotation(revEdgeOri, attrib)) {
			queryEdge = revEdgeOri;
		} else {
			System.err.println("Could not find value of attribute " + attrib + " for edge " + edge + " in network " + network.getGraph().getIdentifier() + "!");
		}
		if (!queryEdge.isEmpty()) {
			return network.getDataAnnotation(queryEdge, attrib).toString();
		} else {
			return "NaN";
		}
	}
	
	/**
	 * Strips suffixes before the lookup; an empty string means no lineage is known.
	 */
	private String getLineage(String nodeId) {
		nodeId = modifNode(nodeId);
		if (_otuVsLineage.containsKey(nodeId)) {
			return _otuVsLineage.get(nodeId);
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the stored sample group driver set for the edge in either orientation, or a new
	 * empty set.
	 */
	@SuppressWarnings("unused")
	private Set<String> getSampleGroupDrivers(String edge, String revEdge) {
		String envDriverQueryEdge = "";
		Set<String> envDrivers = new HashSet<String>();
		if (_edgeVsSampleGroupDrivers.containsKey(edge)) {
			envDriverQueryEdge = edge;
		} else if (_edgeVsSampleGroupDrivers.containsKey(revEdge)) {
			envDriverQueryEdge = revEdge;
		}
		if (envDriverQueryEdge.isEmpty()) { 
			if (!_nonRedundant) {
				String source = modifNode(edge.split("->")[0]);
				String target = modifNode(edge.split("->")[1]);
				String treatedEdge = source + "->" + target;
				String treatedRevEdge = target + "->" + source;
			}
		}
		if (!envDriverQueryEdge.isEmpty()) {
			return _edgeVsSampleGroupDrivers.get(envDriverQueryEdge);
		}
		return envDrivers;
	}
	
	/**
	 * Returns the stored set from interaction info tables in either orientation, or a new empty
	 * set.
	 */
	private Set<String> getMultiEnvDrivers(String edge, String revEdge) {
		String envDriverQueryEdge = "";
		Set<String> envDrivers = new HashSet<String>();
		if (_edgeVsMultiEnvParamDrivers.containsKey(edge)) {
			envDriverQueryEdge = edge;
		} else if (_edgeVsMultiEnvParamDrivers.containsKey(revEdge)) {
			envDriverQueryEdge = revEdge;
		}
		if (!envDriverQueryEdge.isEmpty()) {
			return _edgeVsMultiEnvParamDrivers.get(envDriverQueryEdge);
		} else {
			return envDrivers;
		}
	}
	
	/**
	 * Each call adds to the shared _edgeVsMultiEnvParamDrivers, so tables read one after another
	 * merge their drivers per pair.
	 */
	private void readEnvDrivenTaxonEdges(String location) {
		IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
		parser.setInputLocation(location);
		parser.parse();
	}

	/**
	 * Reads every .txt file in the interaction info folder. The merged drivers fill the
	 * multi-driver column of the exported edge list.
	 */
	private void collectMultipleDriversFromInteractionInfoTables() {
		if (!this.getInteractionInfoTableRootFolder().isEmpty()) {
			File indirectEdgeTableFolder = new File(this.getInteractionInfoTableRootFolder());
			for (String indirectEdgeTable : indirectEdgeTableFolder.list()) {
				if (indirectEdgeTable.endsWith(".txt")) {
					System.out.println("Loading table: " + this.getInteractionInfoTableRootFolder() + File.separator + indirectEdgeTable);
					readEnvDrivenTaxonEdges(this.getInteractionInfoTableRootFolder() + File.separator + indirectEdgeTable);
				}
			}
			System.out.println("Collected multiple env drivers for " + _edgeVsMultiEnvParamDrivers.keySet().size() + " edges.");
		}
	}
	
	/**
	 * Counts one network's edges into the instance tallies. A first pass normalises arc ids,
	 * stripping suffixes in non-redundant mode. It records both orientations and the original arc
	 * id behind each, and registers interaction types. A second pass visits each undirected pair
	 * once: it looks up drivers, may write an export line, and sorts the edge into archaeal,
	 * problematic or plain counters. The network's counts are then merged into the domain, layer,
	 * fraction and network maps.
	 */
	@SuppressWarnings("unused")
	private void analyseNetwork(GraphDataLinker network) {
		System.out.println("Analysing network: " + network.getGraph().getIdentifier());
		// Edges seen during this network are added to this local copy, so they reach later
		// networks only through the addAll at the end, which runs in non-redundant mode.
		Set<String> edgesAlreadySeen = new HashSet<String>();
		edgesAlreadySeen.addAll(_edgesAlreadySeen);
		Set<String> edgeIds = new HashSet<String>();
		Map<String, String> edgeIdVsOriEdgeId = new HashMap<String, String>();
		String edgeId = "";
		String revEdgeId = "";
		String oriEdgeRev = "";
		String source = "";
		String target = "";
		String interactionType = "";
		String oriEdgeTreated = "";
		String oriEdgeTreatedRev = "";
		for (Arc edge : network.getGraph().getArcs()) { // modify network edges from redundant to non-redundant representation
			// Arcs whose id contains "bact-to-filter" are left out of all counts.
			if (!edge.getIdentifier().contains("bact-to-filter")) {
				source = modifNodeIfNonredundant(edge.getIdentifier().split("->")[0]);
				target = modifNodeIfNonredundant(edge.getIdentifier().split("->")[1]);
				oriEdgeRev = edge.getIdentifier().split("->")[1] + "->" + edge.getIdentifier().split("->")[0];
				edgeId = source + "->" + target;
				revEdgeId = target + "->" + source;
				// Maps each possibly stripped key back to the arc id stored in the network, for
				// attribute and source-matrix lookups. When two suffixed arcs collapse to one key,
				// the later arc's id is kept.
				edgeIdVsOriEdgeId.put(edgeId, edge.getIdentifier());
				edgeIdVsOriEdgeId.put(revEdgeId, oriEdgeRev);
				interactionType =  CooccurrenceNetworkTools.getInteractionType(network, edge.getIdentifier(), "interactionType", false);
				edgeIds.add(edgeId);
				edgeIds.add(revEdgeId);
				// Allow check of whether positive/negative score is consistent in case of multiple linkages 
				if (_edgeVsInteractionType.containsKey(edgeId) && !_edgeVsInteractionType.get(edgeId).equals(interactionType)) {
					System.err.println("Interaction type of edge " + edgeId + " is in conflict with interaction type previously parsed for this edge!");
				}
				// In redundant mode the key keeps its suffixes, so the stripped form is stored
				// too, letting suffix-free driver tables find a type.
				if (!this.isNonRedundant()) {
					// Also register the edge with size fraction suffixes removed
					oriEdgeTreated = modifNode(source) + "->" + modifNode(target);
					oriEdgeTreatedRev = modifNode(target) + "->" + modifNode(source);
					_edgeVsInteractionType.put(oriEdgeTreated, interactionType);
					_edgeVsInteractionType.put(oriEdgeTreatedRev, interactionType);
				} 
				// Actual edge registration
				_edgeVsInteractionType.put(edgeId, interactionType);
				_edgeVsInteractionType.put(revEdgeId, interactionType);
				// The raw arc id and its reverse are stored as well, so tables keyed by original
				// ids still find a type in the end-of-run driver tallies.
				_edgeVsInteractionType.put(edge.getIdentifier(), interactionType);
				_edgeVsInteractionType.put(oriEdgeRev, interactionType);
			}
		}
		int edgeCounter = 0;
		int edgePosCounter = 0;
		int archaeaEdgeCounter = 0;
		int archaeaProkEdgeCounter = 0;
		int archaeaPhageEdgeCounter = 0;
		int archaeaEukEdgeCounter = 0;
		int archaeaPosEdgeCounter = 0;
		int archaeaProkPosEdgeCounter = 0;
		int archaeaEukPosEdgeCounter = 0;
		int archaeaPhagePosEdgeCounter = 0;
		int problematicEdgeCounter = 0;
		int problematicPosEdgeCounter = 0;
		boolean sourceIsArchaean = false;
		boolean targetIsArchaean = false;
		boolean sourceIsBac = false;
		boolean targetIsBac = false;
		// Domain, layer and size come from the network name alone, so every edge of a network
		// falls into the same buckets.
		String domain = getDomain(network.getGraph().getIdentifier());
		String layer = getLayer(network.getGraph().getIdentifier());
		String sizeFrac = getSize(network.getGraph().getIdentifier());
		Set<String> drivers = new HashSet<String>();
		Set<String> driversTmp = new HashSet<String>();
		Set<String> multiEdgeDrivers = new HashSet<String>();
		Set<String> sampleGroupDrivers = new HashSet<String>();
		String methodScores = "";
		String qVal = "";
		String singleDriverString = "";
		// The default source label is this network's name. It is replaced by the set of all
		// networks holding the arc when source matrices are requested.
		String sourceMatrix = network.getGraph().getIdentifier();
		int posEnvCount = 0;
		int envCount = 0;
		boolean isSUR = false;
		// This test is case-sensitive, unlike getLayer, so only an uppercase "SUR" marks a network
		// for the surface sample group tally.
		if (network.getGraph().getIdentifier().contains("SUR")) {
			isSUR = true;
		}
		Set<String> nonredundantNodes = new HashSet<String>();
		// edgeIds holds both orientations of each pair. Both are marked seen after the first
		// visit, so each pair is processed once per network.
		for (String edge : edgeIds) {
			source = edge.split("->")[0];
			target = edge.split("->")[1];
			revEdgeId = target + "->" + source;
			if (this.isAddSourceMatrices()) {
				sourceMatrix = _edgeVsSourceMatrices.get(edgeIdVsOriEdgeId.get(edge)).toString();
			}
			interactionType = _edgeVsInteractionType.get(edge);
			if (!edgesAlreadySeen.contains(edge)) {
				methodScores = getValue(edge, edgeIdVsOriEdgeId.get(edge), network, "methodname_score");
				qVal = getValue(edge, edgeIdVsOriEdgeId.get(edge), network, "qval");
				
				// driversTmp is a copy, so the "none" marker added below never reaches the set
				// held in _edgeVsDrivers.
				drivers = getEnvDrivers(edge, revEdgeId);
				driversTmp = new HashSet<String>();
				driversTmp.addAll(drivers);
				// Non-redundant mode only: it warns if stripping left a suffix and collects ids
				// for the non-redundant node count.
				if (this.isNonRedundant()) {
					if (source.contains("180-2000") || source.contains("20-180")) {
						System.err.println("Non-redundant node " + source + " still has a size fraction!");
					}
					if (target.contains("180-2000") || target.contains("20-180")) {
						System.err.println("Non-redundant node " + target + " still has a size fraction!");
					}
					nonredundantNodes.add(source);
					nonredundantNodes.add(target);
				}
				// The edge counts when the filter is off, or when it is on and the edge has no
				// driver.
				if ((this.isNoEnvEdges() && drivers.isEmpty()) || (!this.isNoEnvEdges())) {
					_globalEdgeCounter++;
					if (drivers.isEmpty()) {
						driversTmp.add("none");
					}
					// Sample group drivers are fetched whenever a sample group file is set.
					// Per-group edge sets and surface counts are kept only when listing is
					// requested.
					if (!this.getSampleGroupFile().isEmpty()) {
						sampleGroupDrivers = getSampleGroupDrivers(edge, revEdgeId);
						if (isListSampleGroupCounts()) {
							for (String sampleGroupDriver : sampleGroupDrivers) {
								if (_sampleGroupDriverVsEdges.containsKey(sampleGroupDriver)) {
									_sampleGroupDriverVsEdges.get(sampleGroupDriver).add(edge);
								} else {
									Set<String> sampleGroupDrivenEdges = new HashSet<String>();
									sampleGroupDrivenEdges.add(edge);
									_sampleGroupDriverVsEdges.put(sampleGroupDriver, sampleGroupDrivenEdges);
								}
							}
							if (isSUR) {
								for (String sampleGroupDriver : sampleGroupDrivers) {
									if (_sampleGroupDriverVsSURCount.containsKey(sampleGroupDriver)) {
										_sampleGroupDriverVsSURCount.put(sampleGroupDriver, _sampleGroupDriverVsSURCount.get(sampleGroupDriver) + 1);
									} else {
										_sampleGroupDriverVsSURCount.put(sampleGroupDriver, 1);
									}
								}
							}
						}
					}
					// Writes one tab-separated line per counted edge. Its columns depend on
					// whether interaction info tables and a sample group file are set, and two
					// lineage columns follow when a lineage table is set.
					if (!this.getOutputNetworkLocation().isEmpty()) {
						// Optionally provide export information for env driver triplets!
						if (!this.getInteractionInfoTableRootFolder().isEmpty()) {
							singleDriverString = driversTmp.toString();
							// Brackets are stripped so the single-driver column reads "a, b"
							// rather than "[a, b]".
							singleDriverString = singleDriverString.replace("[", "").replace("]", "");
							multiEdgeDrivers = getMultiEnvDrivers(edge, revEdgeId);
							if (multiEdgeDrivers.isEmpty()) {
								multiEdgeDrivers.add("none");
							}
							if (!this.getSampleGroupFile().isEmpty()) {
								// Optionally provide export information for sample group drivers
								if (sampleGroupDrivers.isEmpty()) {
									sampleGroupDrivers.add("none");
								}
								_networkWriter.print(source + "\t" + target  + "\t" + methodScores + "\t" + qVal + "\t" + interactionType + "\t" + singleDriverString + "\t" + multiEdgeDrivers.toString() + "\t" + sampleGroupDrivers.toString() + "\t" + sourceMatrix);
							} else {
								_networkWriter.print(source + "\t" + target  + "\t" + methodScores + "\t" + qVal + "\t" + interactionType + "\t" + singleDriverString + "\t" + multiEdgeDrivers.toString() + "\t" + sourceMatrix);
							}
						} else {
							if (!this.getSampleGroupFile().isEmpty()) {
								sampleGroupDrivers = getSampleGroupDrivers(edge, revEdgeId);
								_networkWriter.print(source + "\t" + target  + "\t" + methodScores + "\t" + qVal + "\t" + interactionType + "\t" + driversTmp.toString() + "\t" + sampleGroupDrivers.toString() + "\t" + sourceMatrix);
							} else {
								_networkWriter.print(source + "\t" + target  + "\t" + methodScores + "\t" + qVal + "\t" + interactionType + "\t" + driversTmp.toString() + "\t" + sourceMatrix);
							}
						}
						if (!_lineageTable.isEmpty()) {
							_networkWriter.print("\t" + getLineage(source) + "\t" + getLineage(target));
						}
						_networkWriter.print("\n");
						// Flushing after every line keeps the file complete up to the last written
						// edge.
						_networkWriter.flush();
					}
					// && binds tighter than ||, so the edge is classified when both ends have a
					// known domain, or whenever problem skipping is off. Otherwise it goes to the
					// unknown and problem tallies.
					if (!this.isUnknown(source)  && !this.isUnknown(target) || (!this.isSkipProblemsFromCrossDomainEdgeCount())) {
						sourceIsArchaean = isArchaean(source);
						targetIsArchaean = isArchaean(target);
						if (sourceIsArchaean) {
							_archaea.add(source);
						}
						if (targetIsArchaean) {
							_archaea.add(target);
						}
						if (isBacteria(source)) {
							_bacteria.add(source);
						}
						if (isBacteria(target)) {
							_bacteria.add(target);
						}
						if (source.startsWith("ph-")) {
							_phages.add(source);
						}
						if (target.startsWith("ph-")) {
							_phages.add(target);
						}
						// Nodes count as eukaryotic only by exclusion, and only in euk or prok_euk
						// networks.
						if (!sourceIsArchaean && !isBacteria(source) && (domain.equals("euk") || domain.equals("prok_euk"))) {
							_eukarya.add(source);
						}
						if (!targetIsArchaean && !isBacteria(target) && (domain.equals("euk") || domain.equals("prok_euk"))) {
							_eukarya.add(target);
						}
						// Each classified edge adds one to edgeCounter. With problem skipping on
						// and a problematic end, it adds to problematicEdgeCounter instead.
						if (!isProblematicProk(source) && !isProblematicProk(target)) { // Count edges, but skip cross-domain edges in case problems are to be skipped
							edgeCounter++;
						} else if (!this.isSkipProblemsFromCrossDomainEdgeCount()) {
							edgeCounter++;
						} else {
							problematicEdgeCounter++;
						}
						// Each edge lands in at most one archaeal bucket. Archaea-only edges go to
						// ARCHAEA, and mixed archaeal edges go by network domain. In prok_euk
						// networks, an archaeon paired with a bacterial-form id counts as
						// archaea-prok and any other partner as archaea-euk. With problem skipping
						// on, archaeal edges in euk networks and archaeon-bacterium edges in
						// prok_euk count as problems.
						if (sourceIsArchaean && targetIsArchaean && !domain.equals("euk")) {
							archaeaEdgeCounter++;
						} else if (sourceIsArchaean && targetIsArchaean &&  domain.equals("euk")){
							if (!this.isSkipProblemsFromCrossDomainEdgeCount()) {
								archaeaEdgeCounter++;
							} else {
								problematicEdgeCounter++;
							}
						} else if ((sourceIsArchaean || targetIsArchaean) && domain.equals("euk")) {
							if (!this.isSkipProblemsFromCrossDomainEdgeCount()) {
								archaeaEukEdgeCounter++;
							} else {
								problematicEdgeCounter++;
							}
						} else if ((sourceIsArchaean || targetIsArchaean) && domain.equals("prok")) {
							archaeaProkEdgeCounter++;
						} else if ((sourceIsArchaean || targetIsArchaean) && domain.contains("phage")) {
							archaeaPhageEdgeCounter++;
						} else if ((sourceIsArchaean || targetIsArchaean) && domain.equals("prok_euk")) {
							sourceIsBac = isBacteria(source);
							targetIsBac = isBacteria(target);
							if ((sourceIsArchaean && targetIsBac) || (targetIsArchaean && sourceIsBac)) {
								if (!this.isSkipProblemsFromCrossDomainEdgeCount()) {
									archaeaProkEdgeCounter++;
								} else {
									problematicEdgeCounter++;
								}
							} else {
								archaeaEukEdgeCounter++;
							}
						}
						// Copresence edges run through the same bucket rules for the positive
						// counters; other interaction types count only in the totals above.
						if (interactionType.equals("copresence")) {
							if (sourceIsArchaean && targetIsArchaean) {
								if (domain.equals("euk") && isSkipProblemsFromCrossDomainEdgeCount()) {
									problematicPosEdgeCounter++;
								} else {
									archaeaPosEdgeCounter++;
								}
							} else if ((sourceIsArchaean || targetIsArchaean) && domain.equals("euk")) {
								if (!this.isSkipProblemsFromCrossDomainEdgeCount()) {
									archaeaEukPosEdgeCounter++;
								} else {
									problematicPosEdgeCounter++;
								}
							} else if ((sourceIsArchaean || targetIsArchaean) && domain.equals("prok")) {
								archaeaProkPosEdgeCounter++;
							} else if ((sourceIsArchaean || targetIsArchaean) && domain.contains("phage")) {
								archaeaPhagePosEdgeCounter++;
							} else if ((sourceIsArchaean || targetIsArchaean) && domain.equals("prok_euk")) {
								sourceIsBac = isBacteria(source);
								targetIsBac = isBacteria(target);
								if ((sourceIsArchaean && targetIsBac) || (targetIsArchaean && sourceIsBac)) {
									if (!this.isSkipProblemsFromCrossDomainEdgeCount()) {
										archaeaProkPosEdgeCounter++;
									} else {
										problematicPosEdgeCounter++;
									}
								} else {
									archaeaEukPosEdgeCounter++;
								}
							}
							if (!isProblematicProk(source) && !isProblematicProk(target)) { // Count edges, but skip cross-domain edges in case problems are to be skipped
								edgePosCounter++;
							} else if (!this.isSkipProblemsFromCrossDomainEdgeCount()) {
								edgePosCounter++;
							} else {
								problematicPosEdgeCounter++;
							}
						}
					} else {
						_edgesWithUnknownsCount++;
						problematicEdgeCounter++;
					}                                                                                                                                       
				} // skip if "isNoEnvEdges" = true and there are environmental drivers for the current edge
				// Driver counts run for every first-seen edge, including ones held back by the
				// no-environment filter.
				if (!drivers.isEmpty()) {
					// Each driver on an edge is one triplet, so an edge with two drivers adds 2.
					_globalEnvDriverCounter+= drivers.size();
					envCount++;
					// Per-driver totals are summed here only in redundant mode; non-redundant mode
					// uses the sizes of the table's driver edge sets instead.
					if (!isNonRedundant()) {
						for (String driver : drivers) {
							if (!_envDriverVsRedundantEdgeCounts.containsKey(driver)) {
								_envDriverVsRedundantEdgeCounts.put(driver, 1);
							} else {
								_envDriverVsRedundantEdgeCounts.put(driver, _envDriverVsRedundantEdgeCounts.get(driver) + 1);
							}
						}
					}
					if (interactionType.equals("copresence")) {
						posEnvCount++;
						for (String driver : drivers) {
							if (!_envDriverVsRedundantPosEdgeCounts.containsKey(driver)) {
								_envDriverVsRedundantPosEdgeCounts.put(driver, 1);
							} else {
								_envDriverVsRedundantPosEdgeCounts.put(driver, _envDriverVsRedundantPosEdgeCounts.get(driver) + 1);
							}
						}
					}
				} 
			}
			edgesAlreadySeen.add(revEdgeId);
			edgesAlreadySeen.add(edge);
		}  
		
		// The plain domain count subtracts every archaeal bucket. For example, 100 edges with 3
		// archaea-only, 2 archaea-euk, 0 archaea-phage and 5 archaea-prok give 90.
		int domainCount = edgeCounter - archaeaEdgeCounter - archaeaEukEdgeCounter - archaeaPhageEdgeCounter - archaeaProkEdgeCounter;
		int posDomainCount = edgePosCounter - archaeaPosEdgeCounter - archaeaEukPosEdgeCounter - archaeaPhagePosEdgeCounter - archaeaProkPosEdgeCounter;
		System.out.println("Node count: " + network.getGraph().getNumNodes()); 
		if (this.isNonRedundant()) {
			System.out.println("Non-redundant node count: " + nonredundantNodes.size());
		}
		System.out.println("Edge count: " + edgeCounter);
		System.out.println("Total Archaean count: " + (archaeaPhageEdgeCounter + archaeaProkEdgeCounter + archaeaEukEdgeCounter + archaeaEdgeCounter));
		System.out.println("Edge count without archaea: " + (domainCount) );
		// Networks sharing a domain add to the same entry.
		if (_domainVsCount.containsKey(domain)) {
			_domainVsCount.put(domain, _domainVsCount.get(domain) + (domainCount));
		} else {
			_domainVsCount.put(domain, domainCount);
		}
		// POSITIVE domain count
		if (_domainVsPosCount.containsKey(domain)) {
			_domainVsPosCount.put(domain, _domainVsPosCount.get(domain) + posDomainCount);
		} else {
			_domainVsPosCount.put(domain, posDomainCount);
		}
		// Archaeal and problematic edge counts
		if (_domainVsCount.containsKey(ARCHAEA_PROK)) {
			_domainVsCount.put(ARCHAEA_PROK, _domainVsCount.get(ARCHAEA_PROK) + archaeaProkEdgeCounter);
		} else {
			_domainVsCount.put(ARCHAEA_PROK, archaeaProkEdgeCounter);
		}
		if (_domainVsCount.containsKey(ARCHAEA_EUK)) {
			_domainVsCount.put(ARCHAEA_EUK, _domainVsCount.get(ARCHAEA_EUK) + archaeaEukEdgeCounter);
		} else {
			_domainVsCount.put(ARCHAEA_EUK, archaeaEukEdgeCounter);
		}
		if (_domainVsCount.containsKey(ARCHAEA_PHAGE)) {
			_domainVsCount.put(ARCHAEA_PHAGE, _domainVsCount.get(ARCHAEA_PHAGE) + archaeaPhageEdgeCounter);
		} else {
			_domainVsCount.put(ARCHAEA_PHAGE, archaeaPhageEdgeCounter);
		}
		if (_domainVsCount.containsKey(ARCHAEA)) {
			_domainVsCount.put(ARCHAEA, _domainVsCount.get(ARCHAEA) + archaeaEdgeCounter);
		} else {
			_domainVsCount.put(ARCHAEA, archaeaEdgeCounter);
		}
		if (_domainVsCount.containsKey(PROBLEM)) {
			_domainVsCount.put(PROBLEM, _domainVsCount.get(PROBLEM) + problematicEdgeCounter);
		} else {
			_domainVsCount.put(PROBLEM, problematicEdgeCounter);
		}
		// POSITIVE: Archaean and problematic edges
		if (_domainVsPosCount.containsKey(ARCHAEA_PROK)) {
			_domainVsPosCount.put(ARCHAEA_PROK, _domainVsPosCount.get(ARCHAEA_PROK) + archaeaProkPosEdgeCounter);
		} else {
			_domainVsPosCount.put(ARCHAEA_PROK, archaeaProkPosEdgeCounter);
		}
		if (_domainVsPosCount.containsKey(ARCHAEA_EUK)) {
			_domainVsPosCount.put(ARCHAEA_EUK, _domainVsPosCount.get(ARCHAEA_EUK) + archaeaEukPosEdgeCounter);
		} else {
			_domainVsPosCount.put(ARCHAEA_EUK, archaeaEukPosEdgeCounter);
		}
		if (_domainVsPosCount.containsKey(ARCHAEA_PHAGE)) {
			_domainVsPosCount.put(ARCHAEA_PHAGE, _domainVsPosCount.get(ARCHAEA_PHAGE) + archaeaPhagePosEdgeCounter);
		} else {
			_domainVsPosCount.put(ARCHAEA_PHAGE, archaeaPhagePosEdgeCounter);
		}
		if (_domainVsPosCount.containsKey(ARCHAEA)) {
			_domainVsPosCount.put(ARCHAEA, _domainVsPosCount.get(ARCHAEA) + archaeaPosEdgeCounter);
		} else {
			_domainVsPosCount.put(ARCHAEA, archaeaPosEdgeCounter);
		}
		if (_domainVsPosCount.containsKey(PROBLEM)) {
			_domainVsPosCount.put(PROBLEM, _domainVsPosCount.get(PROBLEM) + problematicPosEdgeCounter);
		} else {
			_domainVsPosCount.put(PROBLEM, problematicPosEdgeCounter);
		}
		// Environmental layer counts
		if (_layerVsCount.containsKey(layer)) {
			_layerVsCount.put(layer, _layerVsCount.get(layer) + edgeCounter);
		} else {
			_layerVsCount.put(layer, edgeCounter);
		}
		if (_layerVsPosCount.containsKey(layer)) {
			_layerVsPosCount.put(layer, _layerVsPosCount.get(layer) + edgePosCounter);
		} else {
			_layerVsPosCount.put(layer, edgePosCounter);
		}
		_networkVsCount.put(network.getGraph().getIdentifier(), edgeCounter);
		_networkVsPosCount.put(network.getGraph().getIdentifier(), edgePosCounter);
		_networkVsEnvDrivenCount.put(network.getGraph().getIdentifier(), envCount);
		_networkVsEnvDrivenPosCount.put(network.getGraph().getIdentifier(), posEnvCount);
		_networkVsNodeCount.put(network.getGraph().getIdentifier(), network.getGraph().getNumNodes());
		if (this.isNonRedundant()) {
			_networkVsNonRedundantNodeCount.put(network.getGraph().getIdentifier(), nonredundantNodes.size());
		}
		// Size fraction counts
		if (_fractionVsCount.containsKey(sizeFrac)) {
			_fractionVsCount.put(sizeFrac, _fractionVsCount.get(sizeFrac) + edgeCounter);
		} else {
			_fractionVsCount.put(sizeFrac, edgeCounter);
		}
		if (_fractionVsPosCount.containsKey(sizeFrac)) {
			_fractionVsPosCount.put(sizeFrac, _fractionVsPosCount.get(sizeFrac) + edgePosCounter);
		} else {
			_fractionVsPosCount.put(sizeFrac, edgePosCounter);
		}
		// Only non-redundant mode carries counted edges into later networks, so a pair shared by
		// two networks is counted once overall.
		if (this.isNonRedundant()) {
			_edgesAlreadySeen.addAll(edgeIds);
		}
	}
	
	/**
	 * Builds the arc-to-networks map from every .gdl file. It must run before analyseNetwork when
	 * source matrices are requested, because each counted edge reads its set here by original arc
	 * id.
	 */
	private void fillSourceMatrixMap() {
		if (this.isAddSourceMatrices()) {
			System.out.println("Filling source matrix map...");
			File networkRootFile = new File(this.getNetworkRootFolder());
			for (String child : networkRootFile.list()) {
				if (child.endsWith(".gdl")) {
					GraphDataLinker network = GraphDataLinker.newGraphDataLinker(this.getNetworkRootFolder() + File.separator + child);
					network.getGraph().setIdentifier(child.replace(".gdl", ""));
					String revArc = "";
					System.out.println("Processing network " + network.getGraph().getIdentifier());
					for (Arc arc : network.getGraph().getArcs()) {
						// The reverse key is registered so that an arc stored as "B->A" in one
						// network and "A->B" in another shares one set.
						revArc = arc.getIdentifier().split("->")[1] + "->" + arc.getIdentifier().split("->")[0];
						if (_edgeVsSourceMatrices.containsKey(arc.getIdentifier())) {
							_edgeVsSourceMatrices.get(arc.getIdentifier()).add(network.getGraph().getIdentifier());
							_edgeVsSourceMatrices.get(revArc).add(network.getGraph().getIdentifier());
						} else {
							Set<String> matrices = new HashSet<String>();
							matrices.add(network.getGraph().getIdentifier());
							_edgeVsSourceMatrices.put(arc.getIdentifier(), matrices);
							_edgeVsSourceMatrices.put(revArc, matrices);
						}
					}
				}
			}
			System.out.println("Done with source matrix map...");
		}
	}
	
	/**
	 * Runs the full analysis. The loads come first because analyseNetwork reads drivers, lineages
	 * and source matrices from the shared maps, and the writer must be open before the network
	 * loop writes into it. After the loop it prints domain, fraction, layer and network tallies,
	 * derives positive counts per driver, prints and exports driver counts, and writes the summary
	 * table.
	 */
	public void computeNumberOfPosNegEdgesByDomainFractionSizeAndLayer() throws IOException {
		loadIndirectEdgeTable();
		loadSampleGroupDrivers();
		collectMultipleDriversFromInteractionInfoTables();
		loadLineageTable();
		fillSourceMatrixMap();
		// This check runs after all tables are loaded, so a bad setting fails only after loading.
		if (_listSampleGroupCounts && _sampleGroupFile.isEmpty()) {
			throw new IllegalArgumentException("Can only list sample group counts separately if sample group file has been provided!");
		}
		if (!this.getOutputNetworkLocation().isEmpty()) {
			System.out.println("Initializing file writer to " + this.getOutputNetworkLocation());
			// FileWriter overwrites any existing file at this location.
			_networkWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.getOutputNetworkLocation())));
		}
		int nonredundantNodeNumber = 0;
		int nodeNumber = 0;
		if (!this.getNetworkRootFolder().isEmpty()) {
			// Import and analyse taxon network from cooccurrence network root folder
			File networkRootFile = new File(this.getNetworkRootFolder());
			File matrixRootFile = null;
			String layer = "";
			String type = "";
			String size = "";
			boolean sizeMatched = false;
			boolean layerMatched = false;
			if (!this.getMatrixRootFolder().isEmpty()) {
				// Import and analyse taxon count tables
				matrixRootFile = new File(this.getMatrixRootFolder());
			}
			// Only .gdl files are analysed. The network identifier becomes the file name without
			// its extension, and every name-based classifier reads that identifier.
			for (String child : networkRootFile.list()) {
				if (child.endsWith(".gdl")) {
					GraphDataLinker network = GraphDataLinker.newGraphDataLinker(this.getNetworkRootFolder() + File.separator + child);
					network.getGraph().setIdentifier(child.replace(".gdl", ""));
					analyseNetwork(network);
					// Files in the subfolder named after getType are matched on layer and size
					// substrings, and a match gives the OTU count (rows) and sample count
					// (columns). If several files match, the one listed last wins. With no match,
					// the summary table shows null.
					if (!this.getMatrixRootFolder().isEmpty()) {
						layer = getLayer(network.getGraph().getIdentifier());
						type = getType(network.getGraph().getIdentifier());
						size = getSizeForMatrixMatch(network.getGraph().getIdentifier());
						for (String subFolder : matrixRootFile.list()) {
							if (subFolder.equals(type)) {
								File subFolderFile = new File(this.getMatrixRootFolder() + File.separator + subFolder);
								for (String fileInSubFolder : subFolderFile.list()) {
									// An empty size token accepts every file, so prokaryote and
									// phage networks match on layer alone.
									if (size.isEmpty()) {
										sizeMatched = true;
									} else if (fileInSubFolder.contains(size)) {
										sizeMatched = true;
									} else {
										sizeMatched = false;
									}
									if (fileInSubFolder.contains(layer)) {
										layerMatched = true;
									} else {
										layerMatched = false;
									}
									if (layerMatched && sizeMatched) {
										System.out.println("Reading in matrix " + fileInSubFolder + " matching layer " + layer + ", size " + size + " and type " + type + "...");
										Matrix matrix = new Matrix();
										matrix.readMatrix(this.getMatrixRootFolder() + File.separator + subFolder + File.separator + fileInSubFolder, false);
										_networkVsOTUCount.put(network.getGraph().getIdentifier(), matrix.getMatrix().rows());
										_networkVsSampleCount.put(network.getGraph().getIdentifier(), matrix.getMatrix().columns());
									}
								}
							}
						}
					}
				}
			}
		} else {
			System.err.println("No network root folder specified! Need indivdual networks to do layer, size and domain counts...");
		}
		// Each edge is stored under at least its two orientations, hence the halving; the extra
		// stripped and raw keys make the figure approximate.
		System.out.println("Obtained " + _edgeVsInteractionType.keySet().size()/2 + " interaction types.");
		System.out.println("\n\nDomain counts");
		
		System.out.println("Archaea node number: " + _archaea.size());
		System.out.println("Eukarya node number: " + _eukarya.size());
		System.out.println("Phage node number: " + _phages.size());
		System.out.println("Bacteria node number: " + _bacteria.size());
		System.out.println("Edges involving nodes with unknown domain: " + _edgesWithUnknownsCount);
		for (String domain : _domainVsCount.keySet()) {
			System.out.println("all: " + domain + " " + _domainVsCount.get(domain));
			System.out.println("positive: " + domain + " " + _domainVsPosCount.get(domain));
		}
		System.out.println("\nSize fraction counts");
		for (String sizeFrac : _fractionVsCount.keySet()) {
			System.out.println("all: " + sizeFrac + " " + _fractionVsCount.get(sizeFrac));
			System.out.println("positive: " + sizeFrac + " " + _fractionVsPosCount.get(sizeFrac));
		}
		System.out.println("\nLayer counts");
		for (String layer : _layerVsCount.keySet()) {
			System.out.println("all: " + layer + " " + _layerVsCount.get(layer));
			System.out.println("positive: " + layer + " " + _layerVsPosCount.get(layer));
		}
		System.out.println("\nNetwork counts");
		System.out.println("Warning: Node counts are not updated if indirect edges are removed.");
		for (String network : _networkVsCount.keySet()) {
			System.out.println("all: " + network + " " + _networkVsCount.get(network));
			System.out.println("positive: " + network + " " + _networkVsPosCount.get(network));
			System.out.println("all environmentally driven edges: " + network + " " + _networkVsEnvDrivenCount.get(network));
			System.out.println("positive environmentally driven edges: " + network + " " + _networkVsEnvDrivenPosCount.get(network));
			System.out.println("nodes: " + _networkVsNodeCount.get(network));
			nodeNumber+=_networkVsNodeCount.get(network);
			if (this.isNonRedundant()) {
				nonredundantNodeNumber+=_networkVsNonRedundantNodeCount.get(network);
				System.out.println("Non-redundant nodes: " + _networkVsNonRedundantNodeCount.get(network));
			}
		}
		// Computes a positive count per driver over the driver table's edges. Edges with no
		// recorded type go to stderr, at most eleven per driver, because the break test runs
		// before printing and lets counter values 0 through 10 pass.
		for (String driver : _envDriverVsEdges.keySet()) {
			// Get number of positive edges per environmental driver
			Set<String> edges = _envDriverVsEdges.get(driver);
			int posCount = 0;
			Set<String> edgesWithoutInteractionType = new HashSet<String>();
			for (String edge : edges) {
				if (_edgeVsInteractionType.containsKey(edge)) {
					if (_edgeVsInteractionType.get(edge).equals("copresence")) {
						posCount++;
					}
				} else {
					edgesWithoutInteractionType.add(edge);
				}
			}
			_envDriverVsPosCount.put(driver, posCount);
			if (edgesWithoutInteractionType.size() > 0) {
				int problemEdgeMax = 10;
				int problemEdgeCounter = 0;
				System.err.println("Did not find interaction types for " + edgesWithoutInteractionType.size() + " edges driven by " + driver);
				for (String edgeWithoutInteractionType : edgesWithoutInteractionType) {
					if (problemEdgeCounter > problemEdgeMax) {
						break;
					}
					System.err.println("edge without interaction type: " + edgeWithoutInteractionType);
					problemEdgeCounter++;
				}
			}
		}
		Map<String, Object> envCountsToExport = new HashMap<String, Object>();
		Map<String, Object> posEnvCountsToExport = new HashMap<String, Object>();
		// List counts for sample groups separately
		if (isListSampleGroupCounts()) { 
			// Same positive-count pass for sample group drivers, over the edges gathered in
			// analyseNetwork.
			for (String driver : _sampleGroupDriverVsEdges.keySet()) {
				Set<String> edges = _sampleGroupDriverVsEdges.get(driver);
				int posCount = 0;
				Set<String> edgesWithoutInteractionType = new HashSet<String>();
				for (String edge : edges) {
					if (_edgeVsInteractionType.containsKey(edge)) {
						if (_edgeVsInteractionType.get(edge).equals("copresence")) {
							posCount++;
						}
					} else {
						edgesWithoutInteractionType.add(edge);
					}
				}
				_sampleGroupDriverVsPosCount.put(driver, posCount);
				if (edgesWithoutInteractionType.size() > 0) {
					int problemEdgeMax = 10;
					int problemEdgeCounter = 0;
					System.err.println("Did not find interaction types for " + edgesWithoutInteractionType.size() + " edges driven by " + driver);
					for (String edgeWithoutInteractionType : edgesWithoutInteractionType) {
						if (problemEdgeCounter > problemEdgeMax) {
							break;
						}
						System.err.println("edge without interaction type: " + edgeWithoutInteractionType);
						problemEdgeCounter++;
					}
				}
			}
			System.out.println("\nSample group counts");
			Map<String, Object> surfaceEnvCountsToExport = new HashMap<String, Object>();
			for (String driver : _sampleGroupDriverVsEdges.keySet()) {
				System.out.println("all: " + driver + " " + _sampleGroupDriverVsEdges.get(driver).size());
				envCountsToExport.put(driver, _sampleGroupDriverVsEdges.get(driver).size());
				System.out.println("positive: " + driver + " " + _sampleGroupDriverVsPosCount.get(driver));
				posEnvCountsToExport.put(driver, _sampleGroupDriverVsPosCount.get(driver));
				// A driver met only outside surface networks has no SUR entry, so null is printed
				// and exported for it.
				System.out.println("SUR: " + driver + " " + _sampleGroupDriverVsSURCount.get(driver));
				surfaceEnvCountsToExport.put(driver, _sampleGroupDriverVsSURCount.get(driver));
			}
			// These files are written to the working directory under fixed names.
			ParserTools.exportMapToTwoColumnFile(envCountsToExport, "sampleGroupEnvCounts.txt", "\t");
			ParserTools.exportMapToTwoColumnFile(posEnvCountsToExport, "sampleGroupPosEnvCounts.txt", "\t");
			ParserTools.exportMapToTwoColumnFile(surfaceEnvCountsToExport, "sampleGroupSUREnvCounts.txt", "\t");
			// Fresh maps keep sample group entries out of the environment factor export below.
			envCountsToExport = new HashMap<String, Object>();
			posEnvCountsToExport =  new HashMap<String, Object>();

		}
		System.out.println("\nEnvironment factor counts");
		// Redundant mode prints the summed per-network counts without exporting them.
		// Non-redundant mode prints the table's edge-set sizes and exports both maps.
		if (!this.isNonRedundant()) {
			for (String driver : _envDriverVsEdges.keySet()) {
				System.out.println("all: " + driver + " " + _envDriverVsRedundantEdgeCounts.get(driver));
				envCountsToExport.put(driver, _envDriverVsRedundantEdgeCounts.get(driver));
				System.out.println("positive: " + driver + " " + _envDriverVsRedundantPosEdgeCounts.get(driver));
				posEnvCountsToExport.put(driver, _envDriverVsRedundantPosEdgeCounts.get(driver));
			}
		} else {
			for (String driver : _envDriverVsEdges.keySet()) {
				System.out.println("all: " + driver + " " + _envDriverVsEdges.get(driver).size());
				envCountsToExport.put(driver, _envDriverVsEdges.get(driver).size());
				System.out.println("positive: " + driver + " " + _envDriverVsPosCount.get(driver));
				posEnvCountsToExport.put(driver, _envDriverVsPosCount.get(driver));
			}
			ParserTools.exportMapToTwoColumnFile(envCountsToExport, "envCounts.txt", "\t");
			ParserTools.exportMapToTwoColumnFile(posEnvCountsToExport, "posEnvCounts.txt", "\t");
		}
		if (!this.getOutputNetworkLocation().isEmpty()) {
			_networkWriter.close();
		}
		Set<String> drivers = new HashSet<String>();
		Set<String> edgesWithMultiDrivers = new HashSet<String>();
		// Counts driver table pairs that carry more than one environmental driver.
		for (String edge : _edgeVsDrivers.keySet()) {
			drivers = _edgeVsDrivers.get(edge);
			if (drivers.size() > 1) {
				edgesWithMultiDrivers.add(edge);
			}
		}
		System.out.println("There are " + edgesWithMultiDrivers.size() + " edges with more than one environmental driver.");
		if (isListSampleGroupCounts()) {
			Map<String, Integer> countsPerSampleGroup = new HashMap<String, Integer>();
			Map<String, Integer> countsPosPerSampleGroup = new HashMap<String, Integer>();
			int edgeWithMultiSampleDriverCount = 0;
			int edgeWithMultiSampleDriverPosCount = 0;
			// For pairs with several sample group drivers, counts how often each group appears,
			// overall and among copresence edges.
			for (String edge : _edgeVsSampleGroupDrivers.keySet()) {
				drivers = _edgeVsSampleGroupDrivers.get(edge);
				if (drivers.size() > 1) {
					edgeWithMultiSampleDriverCount++;
					for (String driver : drivers) {
						if (countsPerSampleGroup.containsKey(driver)) {
							countsPerSampleGroup.put(driver, countsPerSampleGroup.get(driver) + 1);
						} else {
							countsPerSampleGroup.put(driver, 1);
						}
					}
					// The literal comes first, so a pair with no recorded type counts as not
					// positive instead of failing.
					if ("copresence".equals(_edgeVsInteractionType.get(edge))) {
						edgeWithMultiSampleDriverPosCount++;
						for (String driver : drivers) {
							if (countsPosPerSampleGroup.containsKey(driver)) {
								countsPosPerSampleGroup.put(driver, countsPosPerSampleGroup.get(driver) + 1);
							} else {
								countsPosPerSampleGroup.put(driver, 1);
							}
						}
						System.out.println("positive " + edge + " " + drivers.toString());
					}
				}
			}
			System.out.println("There are " + edgeWithMultiSampleDriverCount + " edges with more than one sample group driver.");
			System.out.println("Counts across multi-driver edges per sample group:\n" + countsPerSampleGroup.toString());
			System.out.println("There are " + edgeWithMultiSampleDriverPosCount + " positive edges with more than one sample group driver.");
			System.out.println("Counts across positive multi-driver edges per sample group:\n" + countsPosPerSampleGroup.toString());
		}
		int nodeCount = 0;
		// The summary table has one row per analysed network, with columns matching the header
		// string.
		if (!this.getOutputTableLocation().isEmpty()) {
			String outputTableStr = "Type\tLayer\tSize fraction\tOTU number\tSample number\tNode number\tEdge number\tCopresences\tMutual exclusions\tEnvironmentally linked edges\tPositive environmentally linked edges\tNegative environmentally linked edges\n";
			for (String network : _networkVsCount.keySet()) {
				// Negative edges are the total minus copresences; 120 edges with 80 copresences
				// give 40.
				int negEdgeCount = _networkVsCount.get(network) - _networkVsPosCount.get(network);
				if (isNonRedundant()) {
					// The node column uses the non-redundant node count in that mode, and the
					// graph's own node count otherwise.
					nodeCount = _networkVsNonRedundantNodeCount.get(network);
				} else {
					nodeCount = _networkVsNodeCount.get(network);
				}
				// Negative environment-driven edges are derived the same way, from the per-network
				// driven and positive driven counts.
				int envDrivenNegEdgeCount = _networkVsEnvDrivenCount.get(network) - _networkVsEnvDrivenPosCount.get(network);
				outputTableStr += getDomainBeautified(network) + "\t" + getLayer(network) + "\t" + getSizeBeautified(network) + "\t" + _networkVsOTUCount.get(network) + "\t" + _networkVsSampleCount.get(network) + "\t" + nodeCount + "\t" + _networkVsCount.get(network) + "\t" + _networkVsPosCount.get(network) + "\t" + negEdgeCount + "\t" + _networkVsEnvDrivenCount.get(network) + "\t" + _networkVsEnvDrivenPosCount.get(network) + "\t" + envDrivenNegEdgeCount + "\n";
			}
			IOTools.exportStringToFile(outputTableStr, this.getOutputTableLocation());
		}
		System.out.println("Got " + _globalEdgeCounter + " edges.");
		System.out.println("Got " + nodeNumber + " nodes.");
		if (this.isNonRedundant()) {
			System.out.println("Got " + nonredundantNodeNumber + " non-redundant nodes.");
			System.out.println("Important remark: Non-redundant node number across networks cannot reproduce global node number, because nodes are counted multiple times across networks.");
			System.out.println("Non-redundant node number is still different from redundant, because of removal of size fraction suffixes.");
		}
		System.out.println("Got " + _globalEnvDriverCounter + " environmental triplets.");
	}
	
	public String getLineageTable() {
		return _lineageTable;
	}

	public void setLineageTable(String _lineageTable) {
		this._lineageTable = _lineageTable;
	}

	public String getGlobalNetworkNodeTable() {
		return _globalNetworkNodeTable;
	}

	public void setGlobalNetworkNodeTable(String _globalNetworkNodeTable) {
		this._globalNetworkNodeTable = _globalNetworkNodeTable;
	}

	public int getLineagePosition() {
		return _lineagePosition;
	}

	public void setLineagePosition(int _lineagePosition) {
		this._lineagePosition = _lineagePosition;
	}

	public String getNetworkRootFolder() {
		return _networkRootFolder;
	}

	public void setNetworkRootFolder(String _networkRootFolder) {
		this._networkRootFolder = _networkRootFolder;
	}
	

	public String getIndirectEdgeTable() {
		return _indirectEdgeTable;
	}

	public void setIndirectEdgeTable(String _indirectEdgeTable) {
		this._indirectEdgeTable = _indirectEdgeTable;
	}
	

	public String getOutputNetworkLocation() {
		return _outputNetworkLocation;
	}

	public void setOutputNetworkLocation(String _outputNetworkLocation) {
		this._outputNetworkLocation = _outputNetworkLocation;
	}

	public boolean isNonRedundant() {
		return _nonRedundant;
	}

	public void setNonRedundant(boolean _nonRedundant) {
		this._nonRedundant = _nonRedundant;
	}

	public boolean isNoEnvEdges() {
		return _noEnvEdges;
	}

	public void setNoEnvEdges(boolean _noEnvEdges) {
		this._noEnvEdges = _noEnvEdges;
	}

	public String getOutputTableLocation() {
		return _outputTableLocation;
	}

	public void setOutputTableLocation(String _outputTableLocation) {
		this._outputTableLocation = _outputTableLocation;
	}

	public String getMatrixRootFolder() {
		return _matrixRootFolder;
	}

	public void setMatrixRootFolder(String _matrixRootFolder) {
		this._matrixRootFolder = _matrixRootFolder;
	}

	public String getInteractionInfoTableRootFolder() {
		return _interactionInfoTableRootFolder;
	}

	public void setInteractionInfoTableRootFolder(String _interactionInfoTableRootFolder) {
		this._interactionInfoTableRootFolder = _interactionInfoTableRootFolder;
	}
	

	public String getSampleGroupFile() {
		return _sampleGroupFile;
	}

	public void setSampleGroupFile(String _sampleGroupFile) {
		this._sampleGroupFile = _sampleGroupFile;
	}

	public boolean isAddSourceMatrices() {
		return _addSourceMatrices;
	}

	public void setAddSourceMatrices(boolean _addSourceMatrices) {
		this._addSourceMatrices = _addSourceMatrices;
	}

	public boolean isListSampleGroupCounts() {
		return _listSampleGroupCounts;
	}

	public void setListSampleGroupCounts(boolean _listSampleGroupCounts) {
		this._listSampleGroupCounts = _listSampleGroupCounts;
	}

	public boolean isSkipProblemsFromCrossDomainEdgeCount() {
		return _skipProblemsFromCrossDomainEdgeCount;
	}

	public void setSkipProblemsFromCrossDomainEdgeCount(boolean _skipProblemsFromCrossDomainEdgeCount) {
		this._skipProblemsFromCrossDomainEdgeCount = _skipProblemsFromCrossDomainEdgeCount;
	}

	/**
	 * Runs a fixed configuration in which boolean flags decide which setters are called before the
	 * single main computation. With the values shown, lineages and the sample group file are set,
	 * and non-redundant mode and the no-environment filter are on. Sample group counts are listed,
	 * and neither an edge list nor a summary table is written.
	 */
	public static void main(String[] args) {
		String domain = "all";
		boolean redundant = false; // if true, create redundant network representation
		boolean sampleGroupsInsteadOfTriplets = false; // if "redundant" is false, determines whether sample group or triplet information is used to create network export
		boolean sampleGroupsSeparate = true; // if true, the sample group file is set
		boolean listSampleCounts = true; // if true, counts among different OTU and envs
		boolean multiEnvDrivers = false; // if true, detailed export of triplet info for edgelists is attempted
		boolean removeEnvEdges = true; // if true, exctract network after removing environmental edges
		boolean exportEdgeList = false;
		boolean exportStats = false;
		boolean parseInputMatrices = false;
		boolean parseLineages = true;
		boolean excludeProblemNodes = false;
		boolean nodeStats = false;
		String globalNodeTable = "/home/analyst/Results/TARA-indirect-disentangling3/NetworkFigure/globalTaxonNetwork_nodeProps.txt";
		String lineageLocation = "/home/analyst/Results/TARA-indirect-disentangling3/PhylogenyVsEnvironment/Lineages/allLineages.txt";
		String indirectEdgeTable = "/home/analyst/Results/TARA-indirect-disentangling3/IndirectEdges/summary/WITH_MISSING_INDIRECT_EDGES/interactionInfoOnlyNonredundantTriplets.txt";
		
		// Sample-group mode reads its drivers from a different edge table.
		if (sampleGroupsInsteadOfTriplets) {
			indirectEdgeTable = "/home/analyst/Results/TARA-indirect-disentangling3/CoocDrivers/nonRedundantEdgeList.txt"; // in case of sample group drivers
		}
		String taxonMatrixRootFolder = "/home/analyst/Results/TARA-indirect-disentangling3/Input/ori_names/";
		String networkRootFolder = "/home/analyst/Results/TARA-indirect-disentangling3/TaxonNetworksFiltered/" + domain;
		String sampleGroupFile = "/home/analyst/Results/TARA-indirect-disentangling3/CoocDrivers/OceanAnalysis/nonRedundantOceanEdgeList.txt";
		String interactionInfoTableRootFolder = "/home/analyst/Results/TARA-indirect-disentangling3/IndirectEdges/withNames"; // use if multiple environmental factors are to be reported for triplet select
		String redundantStatus = "nonredundant";
		if (redundant) {
			redundantStatus = "redundant";
		}
		
		GlobalTaxonNetworkAnalyser analyser = new GlobalTaxonNetworkAnalyser();		
		
		// Optional: Load lineage table
		if (parseLineages) {
			// Position 1 makes getHigherLevelTaxon take the first rank after splitting.
			analyser.setLineagePosition(1);  // default is 4
			analyser.setLineageTable(lineageLocation);
		}
		
		// Optionally get node statistics from global taxon network
		if (nodeStats) {
			analyser.setGlobalNetworkNodeTable(globalNodeTable);
			analyser.listTaxonomicComposition();
		}
		
		// Obligatory: Now parse graph and obtain layer, fraction and domain counts
		analyser.setIndirectEdgeTable(indirectEdgeTable);
		analyser.setNetworkRootFolder(networkRootFolder);
		analyser.setSkipProblemsFromCrossDomainEdgeCount(excludeProblemNodes);
		
		// Optional: Parse input matrices and link to networks
		if (exportStats && parseInputMatrices) {
			// Matrices are linked only when both the statistics export and matrix parsing are on.
			analyser.setMatrixRootFolder(taxonMatrixRootFolder);
		}
		
		if (sampleGroupsSeparate) {
			analyser.setSampleGroupFile(sampleGroupFile);
		}
		
		// Optional: Connect network edges to triplets
		if (multiEnvDrivers) {
			analyser.setInteractionInfoTableRootFolder(interactionInfoTableRootFolder);
		}
		
		// Specify more parameters
		analyser.setNonRedundant(!redundant);  // obligatory, set redundant parameter
		analyser.setNoEnvEdges(removeEnvEdges); 
		analyser.setListSampleGroupCounts(listSampleCounts);
		
		// Source matrices are added only in non-redundant mode. The edge list is named after
		// domain and mode, giving "all_nonredundant.txt" with the values above.
		if (exportEdgeList) {
			// true for non-redundant case, false for redundant case
			analyser.setAddSourceMatrices(!redundant); 
			analyser.setOutputNetworkLocation(domain + "_" + redundantStatus + ".txt"); // output location of file where graph is exported into
		}
		
		// The summary table name records the mode and whether sample groups or triplets supplied
		// the drivers.
		if (exportStats) {
			if (sampleGroupsInsteadOfTriplets) {
				analyser.setOutputTableLocation("taxonnetworks_summary_" + redundantStatus + "_samplegroups.txt");
			} else {
				analyser.setOutputTableLocation("taxonnetworks_summary_" + redundantStatus + "_triplets.txt");
			}
		}
		
		try {
			analyser.computeNumberOfPosNegEdgesByDomainFractionSizeAndLayer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
