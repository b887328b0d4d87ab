/*
 * Builds a host-by-parasite incidence matrix from a tab-separated co-occurrence edge list and
 * tests how nested it is through an R session. collectPhagesAndHosts first loads the edges that
 * pass the network, interaction-type and environmental-driver filters, then the lifestyle flags
 * and size-fraction metadata. It decides for each edge which end is the parasite and which the
 * host, and fills _phageVsHosts. assemblePhageBacCommTable turns that map into a 0/1 Matrix (rows
 * hosts, columns parasites) and records every filled cell in _indicesOfEdges, which
 * modifyCommunity draws on. analyseCommunity compares the nestedness temperature of a matrix with
 * those of shuffled copies, so the setters must be called first, then collectPhagesAndHosts, then
 * the matrix methods.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.core.PValueProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.resampling.ShuffleMatrixRandomizer;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

public class BacteriaPhagesNestednessChecker {
	
	/**
	 * Path of the edge list read by EdgeTableParser: tab-separated with a header line; fields 0
	 * and 1 are the endpoints, 4 the interaction type, 5 the environmental driver and 8 a
	 * bracketed, comma-separated list of source networks.
	 */
	private String _bacPhageEdgeList = "";
	private String _lifeStyleTable = "";
	private String _metadataRoot = "";
	/**
	 * File names joined under _metadataRoot by loadMetadata; each file maps an OTU (column 0) to
	 * its size fraction (column 1), one file per layer.
	 */
	public static String PRED_INTERFRAC_SUR_METADATA = "metadata_33_35.txt";
	public static String PRED_INTERFRAC_DCM_METADATA = "metadata_27_29.txt";
	/**
	 * When false, parasites are recognised by the "ph-" prefix alone and no lifestyle table is
	 * used.
	 */
	private boolean _prokEuk = false; // whether or not eukaryotic hosts are considered
	private boolean _predation = false; // whether or not only predators are considered
	/**
	 * The two interaction filters work independently, so enabling both rejects every edge: no type
	 * equals both "copresence" and "mutualExclusion".
	 */
	private boolean _copresencesOnly = false;
	private boolean _exclusionsOnly = false;
	/**
	 * When true, any edge whose driver field is not "none" is rejected.
	 */
	private boolean _removeIndirectEdges = false;
	/**
	 * When true, collectPhagesAndHosts prints, and can export, how many parasites have 1, 2, ...
	 * hosts.
	 */
	private boolean _countHostNumber = false;
	
	/**
	 * Test mode logs each classification and stops the edge loop early (see
	 * collectPhagesAndHosts).
	 */
	public boolean test = false;
	
	private RConnection _rConnection;
	/**
	 * Set only by setRConnection; while false, analyseCommunity takes a connection from
	 * RConnectionProvider instead.
	 */
	private boolean _rConnectionSet = false;
	
	/**
	 * Network names an edge must list to pass the filter; loadPhageBacEdges fills this before
	 * parsing because EdgeTableParser reads it for every line.
	 */
	private Set<String> _sourceNetworks = new HashSet<String>();
	
	/**
	 * Accepted edges as "source->target" strings; only one direction of each node pair is kept.
	 */
	protected Set<String> _phageBacEdges = new HashSet<String>();
	/**
	 * Parasite id to its set of host ids; filled by collectPhagesAndHosts and never cleared there,
	 * so repeated calls add up, and replaced by a filtered copy when assemblePhageBacCommTable
	 * gets a positive minimum.
	 */
	protected Map<String, Set<String>> _phageVsHosts = new HashMap<String, Set<String>>();
	
	/**
	 * Lifestyle flags keyed by OTU, all four filled together by LifeStyleParser; predator and prey
	 * flags are read only in predation mode, parasite and host flags otherwise.
	 */
	private Map<String, Boolean> _otuVsIsParasite = new HashMap<String, Boolean>();
	private Map<String, Boolean> _otuVsIsHost = new HashMap<String, Boolean>();
	
	private Map<String, Boolean> _otuVsIsPredator = new HashMap<String, Boolean>();
	private Map<String, Boolean> _otuVsIsPrey = new HashMap<String, Boolean>();
	/**
	 * Size fraction per OTU from the metadata files, consulted by getFracSize only when the node
	 * id carries no fraction tag.
	 */
	private Map<String, String> _otuVsDCMSizeFraction = new HashMap<String, String>();
	private Map<String, String> _otuVsSURSizeFraction = new HashMap<String, String>();
	/**
	 * Layer per node, written by EdgeTableParser for both endpoints of every data line, including
	 * lines later rejected; the last line naming a node wins.
	 */
	private Map<String, String> _otuVsLayer = new HashMap<String, String>();
	
	/**
	 * OTU to lineage string; loadLineageTable fills it only while it is empty.
	 */
	protected Map<String, String> _otuVsLineage = new HashMap<String, String>();
	
	/**
	 * One [row, column] pair per cell set to 1 by the last assemblePhageBacCommTable call; edges
	 * added or removed by modifyCommunity are not reflected here.
	 */
	private List<List<Integer>> _indicesOfEdges = new ArrayList<List<Integer>>();
	
	/**
	 * Returns "180_2000" or "20_180" when the id contains the dashed tag, checking the large
	 * fraction first, so an id such as "x_180-2000" gives "180_2000". Otherwise it looks up the
	 * node's layer (set while parsing edges) and reads the DCM or SUR metadata map. An empty
	 * string means unknown, which isPhage and isHost report and treat as false.
	 */
	private String getFracSize(String nodeId) {
		// Determine from where this node was taken
		String fracSize = "";
		if (nodeId.contains("180-2000")) {
			return("180_2000");
		} else if (nodeId.contains("20-180")) {
			return("20_180");
		} else {
			// Fall back on the layer and the size fraction metadata
			if (_otuVsLayer.containsKey(nodeId)) {
				String layer = _otuVsLayer.get(nodeId);
				if (layer.equals("DCM")) {
					if (_otuVsDCMSizeFraction.containsKey(nodeId)) {
						return(_otuVsDCMSizeFraction.get(nodeId));
					}
				} else {
					if (_otuVsSURSizeFraction.containsKey(nodeId)) {
						return(_otuVsSURSizeFraction.get(nodeId));
					}
				}
				
			} else {
				System.err.println("No layer info available for node " + nodeId + "!");
			}
		}
		return(fracSize);
	}
	
	/**
	 * Three modes: without prok-euk, any id starting with "ph-" is a parasite; in predation mode
	 * only nodes from the 180_2000 fraction can be predators, and then their predator flag
	 * decides; otherwise the parasite flag from the lifestyle table decides. Nodes without an
	 * annotation are never parasites.
	 */
	private boolean isPhage(String nodeId) {
		if (!isProkEuk()) {
			if (nodeId.startsWith("ph-")) {
				return(true);
			}
		} else {
			if (isPredation()) {
				// Find out in which size fraction the node was
				String fracSize = getFracSize(nodeId);
				if (!fracSize.isEmpty()) {
					// Predators are taken from the large size fraction
					if (fracSize.contains("180_2000")) {
						if (_otuVsIsPredator.containsKey(nodeId)) {
							return(_otuVsIsPredator.get(nodeId));
						}
					}
				} else {
					System.err.println("Could not get fraction size of node " + nodeId + "!");
				}
			} else {
				if (_otuVsIsParasite.containsKey(nodeId)) {
					return(_otuVsIsParasite.get(nodeId));
				}
			}
		}
		return(false);
	}
	
	/**
	 * In predation mode only nodes from the 20_180 fraction can be prey, decided by their prey
	 * flag; otherwise the host flag decides. Unannotated nodes are not hosts, and
	 * collectPhagesAndHosts calls this only in prok-euk mode.
	 */
	private boolean isHost(String nodeId) {
		if (_predation) {
			// Find out in which size fraction the node was
			String fracSize = getFracSize(nodeId);
			if (!fracSize.isEmpty()) {
				// Preys are taken from the small size fraction
				if (fracSize.contains("20_180")) {
					if (_otuVsIsPrey.containsKey(nodeId)) {
						return(_otuVsIsPrey.get(nodeId));
					}
				}
			} else {
				System.err.println("Could not obtain fraction size of node " + nodeId + "!");
			}
		} else {
			if (_otuVsIsHost.containsKey(nodeId)) {
				return(_otuVsIsHost.get(nodeId));
			}
		}
		return(false);
	}
	
	/**
	 * Reads the space-separated lifestyle table into the outer class's four flag maps: field 0 is
	 * the OTU, 1 the chloroplast value, 2 the symbiont value and 3 the symbiont-host value.
	 */
	public class LifeStyleParser extends GenericDelimFlatFileParser {
		
		/**
		 * Distinct values seen in field 2, printed by loadLifeStyle so the "parasite" spelling can
		 * be checked.
		 */
		public Set<String> parasiteValues = new HashSet<String>();
		
		public LifeStyleParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// Get the OTU and its lifestyle annotations, skipping the header line
			String[] splitted = line.split(" ");
			if (super.getLineCounter() > 0) {
				if (splitted.length<5) {
					// Only a warning; processing of the line continues.
					System.out.println("Got less than 5 columns for line: " + this.getLineCounter());
				}
				String otu = splitted[0].trim();
				String symbiontSmall = splitted[2].trim();
				String chloroplast = splitted[1].trim();
				String symbiontHost = splitted[3].trim();
				// Only consider yes or NA in the symbiont host column
				if (symbiontHost.equals("yes") || symbiontHost.equals("NA")) {
					_otuVsIsHost.put(otu, true);
				} else {
					_otuVsIsHost.put(otu, false);
				}
				// Check if it is a parasite among the symbiont results
				if (symbiontSmall.equals("parasite")) {
					_otuVsIsParasite.put(otu, true);
				} else {
					_otuVsIsParasite.put(otu, false);
				}
				// Check the predators
				if (symbiontHost.equals("no") || symbiontHost.equals("NA")) {
					// A predator needs a host value of "no" or "NA" and a chloroplast value of
					// exactly "no"; any other chloroplast value, including "NA", rules it out.
					if (!chloroplast.equals("no")) {
						_otuVsIsPredator.put(otu, false);
					} else {
						_otuVsIsPredator.put(otu, true);
					} 
				} else {
					_otuVsIsPredator.put(otu, false);
				}
				// Check the preys
				if (symbiontSmall.equals("parasite")) {
					_otuVsIsPrey.put(otu, false);
				} else {
					_otuVsIsPrey.put(otu, true);
				}
				parasiteValues.add(symbiontSmall);
			}
			return("");
		}
		
	}
	
	/**
	 * Parses the edge list, records each endpoint's layer and keeps in edges the lines that pass
	 * every active filter.
	 */
	public class EdgeTableParser extends GenericDelimFlatFileParser {
		
		public Set<String> edges = new HashSet<String>();
		/**
		 * The counters cover all data lines, whatever the filters decide, and are printed after
		 * parsing.
		 */
		private int negEdgeCounter = 0;
		private int posEdgeCounter = 0;
		private int edgeCounter = 0;
		private int indirectEdgeCounter = 0;
		
		public EdgeTableParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.goThroughLines();
			System.out.println("Negative edge number: " + negEdgeCounter);
			System.out.println("Positive edge number: " + posEdgeCounter);
			System.out.println("Env-driven edge number: " + indirectEdgeCounter);
			System.out.println("Total edge number: " + edgeCounter);
		}

		@Override
		protected String processLine(String line) {
			if (this.getLineCounter() > 0) {
				edgeCounter++;
				// Starts false and becomes true only if one of the edge's networks is in
				// _sourceNetworks; each active filter below can then set it back to false.
				boolean ok = false; // indicates if the edge passes the filter criteria
				String[] splitted = line.split("\t");
				String source = splitted[0];
				String target = splitted[1];
				String interactionType = splitted[4];
				String envDriver = splitted[5];
				String sourceNetworks = splitted[8];
				// For example "[DCM_phage, SUR_phage]" becomes "DCM_phage, SUR_phage" and then a
				// two-element set after splitting on ", ".
				sourceNetworks = sourceNetworks.replace("[", "");
				sourceNetworks = sourceNetworks.replace("]", "");
				// The layer is DCM if any network name contains "DCM", otherwise SUR.
				if (sourceNetworks.contains("DCM")) {
					_otuVsLayer.put(source, "DCM");
					_otuVsLayer.put(target, "DCM");
				} else {
					_otuVsLayer.put(source, "SUR");
					_otuVsLayer.put(target, "SUR");
				}
				Set<String> sourceNetworkSet = DiverseTools.stringToSet(sourceNetworks, ", ");
				// If the edge is found in one of the fitting networks, it is ok
				for (String sourceNetwork : sourceNetworkSet) {
					if (_sourceNetworks.contains(sourceNetwork)) {
						ok = true;
					}
				}
				if (_copresencesOnly) {
					if (!interactionType.equals("copresence")) {
						ok = false;
					} 
				} 
				if (_exclusionsOnly) {
					if (!interactionType.equals("mutualExclusion")) {
						ok = false;
					} 
				}
				if (isRemoveIndirectEdges()) {
					if (!envDriver.equals("none")) {
						ok = false;
					}
				}
				if (!envDriver.equals("none")) {
					indirectEdgeCounter++;
				}
				// Any type other than "copresence" counts as negative, not only "mutualExclusion".
				if (!interactionType.equals("copresence")) {
					negEdgeCounter++;
				} else {
					posEdgeCounter++;
				}
				// Construct forward and reverse edge
				String forwardEdge = source + "->" + target;
				String revEdge = target + "->" + source;
				if (ok) {
					// Check if the edge is already in the set but in the other direction
					if (!edges.contains(revEdge)) {
						edges.add(forwardEdge);
					}
				}
			}
			return("");
		}
		
	}
	
	/**
	 * Runs only in prok-euk mode with a table path; afterwards prints how many OTUs have a host
	 * flag and how many of those flags are true.
	 */
	private void loadLifeStyle() {
		if (!getLifeStyleTable().isEmpty()) {
			if (isProkEuk()) {
				LifeStyleParser parser = new LifeStyleParser();
				parser.setInputLocation(getLifeStyleTable());
				parser.parse();
				System.out.println("Got " + _otuVsIsHost.keySet().size() +" host status annotations.");
				int hostCounter = 0;
				for (String otu : _otuVsIsHost.keySet()) {
					if (_otuVsIsHost.get(otu)) {
						hostCounter++;
					}
				}
				System.out.println("Found " + hostCounter + " OTUs annotated as hosts.");
				System.out.println("Possible values fo parasite column: " + parser.parasiteValues.toString());
			}
		}
	}
	
	/**
	 * _sourceNetworks must be filled before parse(), because each line is accepted only if it
	 * names one of these networks; the chosen set depends on the prok-euk and predation flags.
	 */
	private void loadPhageBacEdges() {
		if (!isProkEuk()) {
			_sourceNetworks.add("DCM_phage");
			_sourceNetworks.add("SUR_phage");
		} else {
			if (isPredation()) {
				// If we only want to investigate predation, not host-parasite interactions
				_sourceNetworks.add("20_180_vs_180_2000_SUR_interfrac");
				_sourceNetworks.add("20_180_vs_180_2000_DCM_interfrac");
			} else {
				_sourceNetworks.add("180_2000_SUR_euk");
				_sourceNetworks.add("180_2000_DCM_euk");
				_sourceNetworks.add("20_180_SUR_euk");
				_sourceNetworks.add("20_180_DCM_euk");
			}
		}
		EdgeTableParser parser = new EdgeTableParser();
		parser.setInputLocation(getBacPhageEdgeList());
		parser.parse();
		_phageBacEdges = parser.edges;
		System.out.println("Loaded " + _phageBacEdges.size() + " unique phage-prok edges.");
	}
	
	/**
	 * Runs only in predation mode with a metadata root and replaces both size-fraction maps with
	 * freshly parsed ones.
	 */
	private void loadMetadata() {
		if (!_metadataRoot.isEmpty() && isPredation()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getMetadataRoot() + File.separator + PRED_INTERFRAC_DCM_METADATA);
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_otuVsDCMSizeFraction = parser.parse();
			System.out.println("Loaded " + _otuVsDCMSizeFraction.keySet().size() + " OTU DCM size fractions.");
			parser = new TwoColumnHashMapParser(getMetadataRoot() + File.separator + PRED_INTERFRAC_SUR_METADATA);
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_otuVsSURSizeFraction = parser.parse();
			System.out.println("Loaded " + _otuVsSURSizeFraction.keySet().size() + " OTU SUR size fractions.");
		}
	}
	
	// rows=hosts, cols=phages and entries indicate which phage is present on which host
	private double getNestedness(Matrix comm) throws REngineException, REXPMismatchException {
		// Leaves the nestedtemp result in the R variable "out", which analyseCommunity then plots,
		// so "out" always holds the most recently scored matrix; nestedtemp must already be
		// defined in the R session.
		PlotTools.transferMatrixToR(comm, "comm", getRConnection());
		getRConnection().voidEval("comm.df=as.data.frame(comm,row.names=rownames(comm))");
		getRConnection().voidEval("out=nestedtemp(comm.df)");
		return(getRConnection().eval("out$statistic").asDouble());
	}

	/**
	 * Scores the matrix, optionally plots it, then scores shuffled copies and derives a p-value; R
	 * errors are printed and end the analysis early.
	 */
	public void analyseCommunity(Matrix comm, String plotLocation, int iterations) {
		try {
			if (!_rConnectionSet) {
				_rConnection = RConnectionProvider.getInstance();
			}
			double oriScore = getNestedness(comm);
			System.out.println("Nestedness temperature of community: " + oriScore);
			// The plot has to come before the shuffling loop, because every getNestedness call
			// there overwrites "out".
			if (!plotLocation.isEmpty()) {
				getRConnection().voidEval("pdf(\"" + plotLocation + "\")");
				getRConnection().assign("kind","incid");
				getRConnection().voidEval("plot(out,kind=kind)");
				getRConnection().voidEval("dev.off()");
			}
			if (iterations>0) {
				// Shuffle the data
				DoubleMatrix1D randScores = new DenseDoubleMatrix1D(iterations);
				// var "both" means randomize rows and columns
				for (int iteration=0; iteration<iterations; iteration++) {
					// Each randomizer starts from the original comm, so every random matrix is a
					// fresh shuffle rather than a shuffle of the previous one.
					ShuffleMatrixRandomizer shuffler = new ShuffleMatrixRandomizer(comm, "both", 2);
					shuffler.randomize();
					Matrix randComm = shuffler.getResampledMatrix();
					// Run the Nestedness analysis for each random community
					randScores.set(iteration, getNestedness(randComm));
					System.out.println("Iteration " + iteration + ", rand score: "+randScores.get(iteration));
				}
				// Compute the p-value
				PValueProvider pValProvider = new PValueProvider();
				pValProvider.setOriScore(oriScore);
				pValProvider.setRandomScores(randScores);
				pValProvider.setPValMethod(PValueProvider.PVAL_DISTRIB_FREE);
				// Lower nestedness temperature means a more nested matrix, so the left tail tests
				// whether the observed matrix is more nested than the shuffled ones.
				pValProvider.setTail(PValueProvider.LEFT_TAIL);
				pValProvider.computePValue();
				System.out.println("P-value of nestedness: "+pValProvider.getPValue());
				System.out.println(pValProvider.toString());
			}
		} catch (REngineException e) {
			e.printStackTrace();
		} catch (REXPMismatchException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows are hosts and columns parasites, both in sorted order, with index equal to rank. For
	 * example, p1:{h1,h2} and p2:{h1} give columns p1=0 and p2=1, rows h1=0 and h2=1, cells (0,0),
	 * (1,0) and (0,1) set to 1, and three pairs in _indicesOfEdges.
	 */
	public Matrix assemblePhageBacCommTable(int minHostNumber) {
		Set<String> hosts = new TreeSet<String>();
		Set<String> phages = new TreeSet<String>();
		_indicesOfEdges = new ArrayList<List<Integer>>();
		List<Integer> indices = new ArrayList<Integer>();
		
		Map<String, Integer> hostVsIndex = new HashMap<String, Integer>();
		Map<String, Integer> phageVsIndex = new HashMap<String, Integer>();
		// The filtered map replaces _phageVsHosts for good, so a later call with a lower minimum
		// cannot bring dropped parasites back; hosts linked only to dropped parasites also vanish
		// from the matrix.
		if (minHostNumber>0) {
			Map<String, Set<String>> tmpPhageVsHost = new HashMap<String, Set<String>>();
			int numberOfFilteredPhages = 0;
			for (String phage : _phageVsHosts.keySet()) {
				if (_phageVsHosts.get(phage).size()>=minHostNumber) {
					tmpPhageVsHost.put(phage, _phageVsHosts.get(phage));
				} else {
					numberOfFilteredPhages++;
				}
			}
			System.out.println("Kicked out " + numberOfFilteredPhages + " phages with less than " + minHostNumber + " hosts.");
			_phageVsHosts = tmpPhageVsHost;
		}
		phages.addAll(_phageVsHosts.keySet());
		int hostCounter = 0;
		int phageCounter = 0;
		// Get the sets of phages and hosts
		for (String phage : phages) {
			phageVsIndex.put(phage, phageCounter);
			for (String host : _phageVsHosts.get(phage)) {
				hosts.add(host);
			}
			phageCounter++;
		}
		// Make the community matrix
		Matrix commMatrix = new Matrix(hosts.size(), phages.size());
		for (String host : hosts) {
			hostVsIndex.put(host, hostCounter);
			commMatrix.setRowName(hostCounter, host);
			hostCounter++;
		}
		int colIndexOfPhage = 0;
		int rowIndexOfHost = 0;
		for (String phage : phages) {
			colIndexOfPhage = phageVsIndex.get(phage);
			commMatrix.setColName(colIndexOfPhage, phage);
			for (String host : _phageVsHosts.get(phage)) {
				// A new list per cell, because each pair is stored in _indicesOfEdges and must not
				// be shared.
				indices = new ArrayList<Integer>();
				rowIndexOfHost = hostVsIndex.get(host);
				commMatrix.getMatrix().set(rowIndexOfHost, colIndexOfPhage, 1);
				indices.add(rowIndexOfHost);
				indices.add(colIndexOfPhage);
				_indicesOfEdges.add(indices);
			}
		}
		System.out.println("Made community matrix with " + phages.size() + " phages and " + hosts.size() + " hosts.");
		return (commMatrix);
	}
	
	/**
	 * The change amount is randomEdgePerc percent of the recorded edges, rounded; for example 200
	 * edges at 15 gives 200/100*15 = 30 cells. Removal zeroes recorded cells, while addition sets
	 * empty cells chosen at random anywhere in the matrix.
	 */
	public void modifyCommunity(Matrix commMatrix, double randomEdgePerc, boolean add) {
		double edgeNum = Integer.valueOf(_indicesOfEdges.size()).doubleValue();
		System.out.println("Edge number: " + edgeNum);
		double hundred = 100;
		double onePerc = edgeNum/hundred;
		Double edgeNumPerc = DiverseTools.round(randomEdgePerc*onePerc,0);
		System.out.println(randomEdgePerc + "% of edge number corresponds to " + edgeNumPerc + " edges.");
		if (add) {
			System.out.println("Random edge addition.");
		} else {
			System.out.println("Random edge removal.");
		}
		if (!add) {
			// Remove the first edges of the shuffled edge list
			List<Integer> randIndices = new ArrayList<Integer>();
			for (int index=0 ; index<_indicesOfEdges.size() ; index++) {
				randIndices.add(index);
			}
			Collections.shuffle(randIndices);
			List<Integer> edgeIndex = new ArrayList<Integer>();
			for (int index=0 ; index<edgeNumPerc.intValue() ; index++) {
				edgeIndex = _indicesOfEdges.get(randIndices.get(index));
				// Warns when the matrix no longer matches the last assembled one, for instance
				// when it was changed or re-assembled in between.
				if (commMatrix.getMatrix().get(edgeIndex.get(0), edgeIndex.get(1)) != 1) {
					System.err.println("The row/column index pair " + edgeIndex.toString() + "does not point to an edge!");
				}
				commMatrix.getMatrix().set(edgeIndex.get(0), edgeIndex.get(1), 0);
			}
		} else {
			List<Integer> hostIndices = new ArrayList<Integer>();
			for (int rowIndex = 0 ; rowIndex<commMatrix.getMatrix().rows() ; rowIndex++) {
				hostIndices.add(rowIndex);
			}
			List<Integer> phageIndices = new ArrayList<Integer>();
			for (int colIndex = 0 ; colIndex < commMatrix.getMatrix().columns() ; colIndex++) {
				phageIndices.add(colIndex);
			}
			int addedEdgesCounter = 0;
			int rowIndex = 0;
			int colIndex = 0;
			// Each round shuffles both index lists and tries their first entries, so the cell is
			// uniform over the whole matrix; occupied cells are skipped without counting, so the
			// matrix needs at least that many empty cells.
			while (addedEdgesCounter<edgeNumPerc.intValue()) {
				Collections.shuffle(hostIndices);
				Collections.shuffle(phageIndices);
				// Get the adjacency matrix indices
				rowIndex = hostIndices.get(0);
				colIndex = phageIndices.get(0);
				if (commMatrix.getMatrix().get(rowIndex, colIndex) == 0) {
					commMatrix.getMatrix().set(rowIndex, colIndex, 1);
					addedEdgesCounter++;
				}
			}
		}
	}
	
	// For each number of hosts, count how many phages have that many hosts
	public Map<Integer, Integer> computeNumberOfPreyDistribForPredator(Matrix commMatrix) {
		DoubleMatrix1D colSums = MatrixToolsProvider.getSumVector(commMatrix, true, false);
		Map<Integer, Integer> preyNumPredNum = new HashMap<Integer, Integer>();
		int preyNumberOfPred = 0;
		for (int index=0 ; index<colSums.size(); index++) {
			preyNumberOfPred = Double.valueOf(colSums.get(index)).intValue();
			if (preyNumPredNum.containsKey(preyNumberOfPred)) {
				int prevPredNumber = preyNumPredNum.get(preyNumberOfPred);
				preyNumPredNum.put(preyNumberOfPred, prevPredNumber+1);
			} else {
				preyNumPredNum.put(preyNumberOfPred, 1);
			}
		}
		for (Integer preyNum : preyNumPredNum.keySet()) {
			System.out.println(preyNumPredNum.get(preyNum) + " parasites have " + preyNum + " preys.");
		}
		return(preyNumPredNum);
	}
	
	/**
	 * Lineages starting with "Bacteria" are split on ";" and position is 1-based, so
	 * "Bacteria;B;C" at position 2 gives "B"; others are split on "|" and position is 0-based, so
	 * "G|S|T" at 1 gives "S". Too short a lineage or an empty field yields "unknown".
	 */
	private String getHigherLevelTaxon(String lineage, int position) {
		// For prokaryotes: First taxon is taxon number 1, etc
		// For plastids: Taxon number 0 is group, taxon number 1 is subgroup, ...
		String higherLevelTaxon = "";
		if (lineage.startsWith("Bacteria")) {
			// Bacteria
			String[] splitted = lineage.split(";");
			if (splitted.length>=position) {
				higherLevelTaxon = splitted[position-1];
			}
		} else {
			// plastid
			String[] splitted = lineage.split("\\|");
			if (splitted.length>=position+1) {
				higherLevelTaxon = splitted[position];
			}
		}
		if (higherLevelTaxon.isEmpty()) {
			higherLevelTaxon = "unknown";
		}
		return(higherLevelTaxon);
	}
	
	/**
	 * Loads only while the map is empty, so later calls with another path keep the first table.
	 */
	protected void loadLineageTable(String lineageTableLocation) {
		if (_otuVsLineage.isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(lineageTableLocation);
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_otuVsLineage = parser.parse();
			System.out.println("Loaded " + _otuVsLineage.keySet().size() + " OTU lineages.");
		}
	}
	
	/**
	 * Renames columns in place to the taxon at the given position and returns the same matrix;
	 * several columns can end up with the same label.
	 */
	public Matrix simplifyColumnLabels(Matrix community, String lineageLocation, int lineagePosition) {
		loadLineageTable(lineageLocation);
		// Go through the column headers
		String columnLabel = "";
		String lineageOfColumn = "";
		String updatedColumn = "";
		for (int colIndex = 0; colIndex < community.getMatrix().columns(); colIndex++) {
			columnLabel = community.getColName(colIndex);
			lineageOfColumn = _otuVsLineage.get(columnLabel);
			updatedColumn = getHigherLevelTaxon(lineageOfColumn, lineagePosition);
			community.setColName(colIndex, updatedColumn);
		}
		return(community);
	}
	
	/**
	 * Same as simplifyColumnLabels but for the host rows.
	 */
	public Matrix simplifyRowLabels(Matrix community, String lineageLocation, int lineagePosition) {
		loadLineageTable(lineageLocation);
		// Go through the row headers
		String rowLabel = "";
		String lineageOfRow = "";
		String updatedRow = "";
		for (int rowIndex=0; rowIndex<community.getMatrix().rows(); rowIndex++) {
			rowLabel = community.getRowName(rowIndex);
			lineageOfRow = _otuVsLineage.get(rowLabel);
			updatedRow = getHigherLevelTaxon(lineageOfRow, lineagePosition);
			community.setRowName(rowIndex, updatedRow);
		}
		return(community);
	}

	/**
	 * Keeps a random subset of row names and then of column names, the latter drawn from the
	 * already reduced matrix. A count of zero or less skips that step, and a count not below the
	 * current size throws IllegalArgumentException.
	 */
	public Matrix subsampleCommTable(Matrix community, int subRowNum, int subColNum) {
		// Shuffle the row and/or column list and keep the first names
		if (subRowNum>0) {
			System.out.println("Sub-sampling " + community.getMatrix().rows() + " rows to " + subRowNum + "...");
			if (subRowNum>=community.getMatrix().rows()) {
				throw new IllegalArgumentException("The number of sub-sampled rows should be smaller than the row number of " + community.getMatrix().rows());
			} else {
				List<Integer> rowIndices = new ArrayList<Integer>();
				List<String> selectedRowNames = new ArrayList<String>();
				for (int index=0 ; index<community.getMatrix().rows() ; index++) {
					rowIndices.add(index);
				}
				Collections.shuffle(rowIndices);
				for (int index=0 ; index<subRowNum ; index++) {
					selectedRowNames.add(community.getRowName(rowIndices.get(index)));
				}
				System.out.println("Row names: " + ArrayTools.arrayToString(community.getRowNames(), ", "));
				System.out.println("Selected sub-set of row names: " + selectedRowNames);
				community = MatrixToolsProvider.getSubMatrix(community, selectedRowNames);
				System.out.println("Row number in sub-community: " + community.getMatrix().rows());
			}
		}
		if (subColNum>0) {
			System.out.println("Sub-sampling " + community.getMatrix().columns() + " columns to " + subColNum + "...");
			if (subColNum>=community.getMatrix().columns()) {
				throw new IllegalArgumentException("The number of sub-sampled columns should be smaller than the column number of " + community.getMatrix().columns());
			} else {
				List<Integer> colIndices = new ArrayList<Integer>();
				List<String> selectedColNames = new ArrayList<String>();
				for (int index=0 ; index<community.getMatrix().columns() ; index++) {
					colIndices.add(index);
				}
				Collections.shuffle(colIndices);
				for (int index=0 ; index<subColNum ; index++) {
					selectedColNames.add(community.getColName(colIndices.get(index)));
				}
				System.out.println("Column names: " + ArrayTools.arrayToString(community.getColNames(), ", "));
				System.out.println("Selected sub-set of column names: " + selectedColNames);
				community = MatrixToolsProvider.getSubMatrixWithColumns(community, selectedColNames);
			}
		}
		return(community);
	}
	
	/**
	 * The three checks enforce that prok-euk needs a lifestyle table, predation needs prok-euk,
	 * and predation needs metadata. The loads must run in this order: getFracSize relies on layers
	 * recorded while parsing edges and on the metadata maps.
	 */
	public void collectPhagesAndHosts(String resultFile) {
		if (isProkEuk() && getLifeStyleTable().isEmpty()) {
			throw new IllegalArgumentException("For prok-euk, you need to provide the lifestyles!");
		} else if (!isProkEuk() && isPredation()) {
			throw new IllegalArgumentException("For predation, you need to enable prok-euk treatment!");
		} else if (isPredation() && _metadataRoot.isEmpty()) {
			throw new IllegalArgumentException("Metadata are needed to investigate predation patterns.");
		}
		loadPhageBacEdges();
		loadLifeStyle();
		loadMetadata();
		String source = "";
		String target = "";
		String phage = "";
		String host = "";
		int testCounter = 0;
		int parasiticRelationships = 0;
		for (String edge : _phageBacEdges) {
			// Nodes are recovered by splitting the stored "source->target" string.
			source = edge.split("->")[0];
			target = edge.split("->")[1];
			// Skip edges involving bact-to-filter nodes
			if (!edge.contains("bact-to-filter")) {
				// The counter rises before the test check, so test mode handles 499 edges and
				// stops at the 500th; which edges these are depends on the HashSet iteration
				// order.
				testCounter++;
				if (test && (testCounter==500)) {
					break;
				}
				if (isPhage(source)) { // source is phage
					if (test) {
						System.out.println("Source " + source + " is parasite");
					}
					phage = source;
					host = target;
					// In prok-euk mode the other end must also be a host, otherwise the pair is
					// dropped by clearing phage.
					if (isProkEuk()) {
						// Is the target a host?
						if (isHost(target)) {  
							if (test) {
								System.out.println("Target " + target + " is host");
							}
						} else {
							phage = "";
							host = "";
						}
						if (isHost(source)) {
							System.err.println("Source " + source + " is annotated as parasite and as host!");
						}
					} 
				} else {
					// If the source is not a phage
					if (!isProkEuk()) {
						// The target should be a phage
						phage=target;
						host=source;
					} else {
						if (isPhage(target)) { // target is phage
							if (test) {
								System.out.println("Target " + target + " is parasite");
							}
							phage = target;
							host = source;
							// Is the source a host?
							if (isHost(source)) { 
								if (test) {
									System.out.println("Source " + source + " is host");
								}
							} else {
								phage = "";
								host="";
							}
							if (isHost(target)) {
								System.err.println("Target " + target + " is annotated as parasite and as host!");
							}
						} else {
							phage = "";
							target = "";
						}
					}
				}
				// An empty phage marks an edge that was rejected; accepted pairs go into
				// per-parasite sets, so a host linked twice is kept once.
				if (!phage.isEmpty()) {
					parasiticRelationships++;
					if (_phageVsHosts.containsKey(phage)) {
						_phageVsHosts.get(phage).add(host);
					} else {
						Set<String> hosts = new HashSet<String>();
						hosts.add(host);
						_phageVsHosts.put(phage, hosts);
					}
				}
			}
		}
		if (isProkEuk()) {
			System.out.println("Detected " + parasiticRelationships + " parasitic relationships.");
		}
		if (isCountHostNumber()) {
			// Builds a histogram from 1 to the maximum host count, listing zero counts too; for
			// example host counts 1, 1 and 3 give 1:2, 2:0, 3:1. It is written to resultFile only
			// when a path is given.
			int maxHostNumber = 0;
			for (String phageItem : _phageVsHosts.keySet()) {
				if (_phageVsHosts.get(phageItem).size()>maxHostNumber) {
					maxHostNumber = _phageVsHosts.get(phageItem).size();
				}
			}
			System.out.println("Maximal number of hosts of a phage: " + maxHostNumber);
			// Now let us get for each possible host number how many phages have that host number
			Map<Integer, Integer> hostNumberVsPhageNumberWithThatManyHosts = new HashMap<Integer, Integer>();
			for (Integer index=1 ; index<=maxHostNumber ; index = index+1) {
				for (String phageItem : _phageVsHosts.keySet()) {
					if (_phageVsHosts.get(phageItem).size()==index) {
						if (hostNumberVsPhageNumberWithThatManyHosts.containsKey(index)) {
							hostNumberVsPhageNumberWithThatManyHosts.put(index, hostNumberVsPhageNumberWithThatManyHosts.get(index)+1);
						} else {
							hostNumberVsPhageNumberWithThatManyHosts.put(index, 1);
						}
					}
				}
			}
			int phageNumber = 0;
			Map<String, Object> export = new HashMap<String, Object>();
			for (Integer index=1 ; index<=maxHostNumber ; index = index+1) {
				if (hostNumberVsPhageNumberWithThatManyHosts.containsKey(index)) {
					phageNumber = hostNumberVsPhageNumberWithThatManyHosts.get(index);
				} else {
					phageNumber = 0;
				}
				export.put(index.toString(), phageNumber);		
				System.out.println(index + " " + phageNumber);
			}
			if (!resultFile.isEmpty()) {
				ParserTools.exportMapToTwoColumnFile(export, resultFile, "\t");
			}
		}
	}

	public String getBacPhageEdgeList() {
		return _bacPhageEdgeList;
	}

	public void setBacPhageEdgeList(String _bacPhageEdgeList) {
		this._bacPhageEdgeList = _bacPhageEdgeList;
	}

	public String getLifeStyleTable() {
		return _lifeStyleTable;
	}

	public void setLifeStyleTable(String _lifeStyleTable) {
		this._lifeStyleTable = _lifeStyleTable;
	}

	public String getMetadataRoot() {
		return _metadataRoot;
	}

	public void setMetadataRoot(String _metadataRoot) {
		this._metadataRoot = _metadataRoot;
	}
	
	public boolean isCountHostNumber() {
		return _countHostNumber;
	}

	public void setCountHostNumber(boolean _countHostNumber) {
		this._countHostNumber = _countHostNumber;
	}

	public boolean isProkEuk() {
		return _prokEuk;
	}

	public void setProkEuk(boolean _prokEuk) {
		this._prokEuk = _prokEuk;
	}

	public boolean isPredation() {
		return _predation;
	}

	public void setPredation(boolean _predation) {
		this._predation = _predation;
	}

	public boolean isCopresencesOnly() {
		return _copresencesOnly;
	}

	public void setCopresencesOnly(boolean _copresencesOnly) {
		this._copresencesOnly = _copresencesOnly;
	}

	public boolean isExclusionsOnly() {
		return _exclusionsOnly;
	}

	public void setExclusionsOnly(boolean _exclusionsOnly) {
		this._exclusionsOnly = _exclusionsOnly;
	}

	public boolean isRemoveIndirectEdges() {
		return _removeIndirectEdges;
	}

	public void setRemoveIndirectEdges(boolean _removeIndirectEdges) {
		this._removeIndirectEdges = _removeIndirectEdges;
	}

	public RConnection getRConnection() {
		return _rConnection;
	}

	/**
	 * Also sets _rConnectionSet, so analyseCommunity uses this connection instead of fetching one.
	 */
	public void setRConnection(RConnection _rConnection) {
		this._rConnection = _rConnection;
		_rConnectionSet = true;
	}
	

	/**
	 * Runs one configured pipeline: collect parasite-host pairs, build the matrix without a host
	 * minimum, add 15 percent random edges and print the host-count distribution.
	 */
	public static void main(String[] args) {
		//################### PLAY WITH PARAMETERS
		boolean doPredators = false;
		boolean doParasites = true;
		int position = 5; // taxonomic position at which phages will be clustered
		boolean pos = true;
		boolean neg = false;
		int iter = 0; // iterations for shuffled networks
		// Predator mode uses mutual exclusions only; the other modes use co-presences only.
		if (!doPredators) {
			pos = true;
		} else {
			pos = false;
			neg = true;
		}
		String experimentName = "phages";
		// With these settings the name becomes "parasitesPos": doParasites gives "parasites" and
		// pos appends "Pos".
		if (doParasites) {
			experimentName = "parasites";
		}
		if (doPredators) {
			experimentName = "predation";
		}
		if (pos) {
			experimentName = experimentName+"Pos";
		} else if (neg) {
			experimentName = experimentName+"Neg";
		}
		
		// locations of data
		String edgeListLocation = "/Users/user/Documents/Results/TARA-indirect-disentangling3/globalTaxonNetwork_nonredundant_edges.txt";
		// Predator mode reads a different edge list from the other modes.
		if (doPredators) {
			edgeListLocation = "/Users/user/Documents/Results/TARA-indirect-disentangling3/globalTaxonNetwork_redundant_edges.txt";
		}
		String lifeStyleTable = "/Users/user/Documents/Results/TARA-indirect-disentangling3/Input/barcode_to_function.tsv";
		String metadataRoot = "/Users/user/Documents/Results/TARA-indirect-disentangling3/TruePositives/resources/";
		String lineageLocation = "/Users/user/Documents/Results/TARA-indirect-disentangling3/PhylogenyVsEnvironment/Lineages/allLineages.txt";
		
		String plotDir = "/Users/user/Documents/Results/TARA-indirect-disentangling3/PhageAnalysis/Nestedness/Plots/";
		String plotLocation = plotDir + experimentName + "NoNegII.pdf";
		
		int repNumber = 1;
		
		List<Double> percentagesToAdd = new ArrayList<Double>();
		List<Double> percentagesToRemove = new ArrayList<Double>();
		
		double percentage = 15;
		boolean add = true;
		for (int repetition = 0 ; repetition < repNumber; repetition++) {
			BacteriaPhagesNestednessChecker checker = new BacteriaPhagesNestednessChecker();
			checker.setBacPhageEdgeList(edgeListLocation);
			checker.setLifeStyleTable(lifeStyleTable);
			checker.setMetadataRoot(metadataRoot);
			checker.setCountHostNumber(true);
			checker.setPredation(doPredators);
			// Both parasite and predator analyses need prok-euk, matching the checks in
			// collectPhagesAndHosts.
			if (doPredators || doParasites) {
				checker.setProkEuk(true);
			}
			checker.setRemoveIndirectEdges(true);
			checker.setCopresencesOnly(pos);
			checker.setExclusionsOnly(neg);
			checker.test = false;
			checker.collectPhagesAndHosts("");
			// A minimum of 0 keeps every parasite.
			Matrix commMatrix = checker.assemblePhageBacCommTable(0);
			checker.modifyCommunity(commMatrix, percentage, add);
			checker.computeNumberOfPreyDistribForPredator(commMatrix);
		}
	}

}
