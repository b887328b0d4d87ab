/*
 * Reads every .txt indirect edge table in a root folder and finds triplets holding exactly one
 * environmental factor, then records the sign pattern of the edge between the two other nodes.
 * Each table gets its own IndirectEdgeTableParser, which decides from negative interaction
 * information and a per-factor or generic threshold whether that edge is indirect. For each edge
 * it keeps the lowest such value. count then writes each indirect edge with a usable sign pattern
 * to one shared output table and updates running totals. All setters must be called before
 * parseIndirectEdgeTables, which opens the writer that count needs.
 */
package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IndirectInteractionSignPatternClassifier {

	/**
	 * Has two effects: node ids are shortened in modifNode, and an edge already handled in an
	 * earlier table is skipped in later tables.
	 */
	private boolean _nonredundant = false;
	private String _rootFolder = "";
	/**
	 * Single string of factor names, split into _envFactorSet by parseIndirectEdgeTables. If it is
	 * left empty, no triplet counts as environmental and nothing is written.
	 */
	private String _envFactors = "";
	/** Folder with pval files of interaction information, if available */
	private String _envFactorThresholdRoot = ""; 
	private String _outputLocation = "";
	/**
	 * Open only while parseIndirectEdgeTables runs; count writes to it and flushes after every
	 * line.
	 */
	private PrintWriter _tableWriter;
	/**
	 * Filled with both directions of every edge handled in any table. It is only consulted in
	 * non-redundant mode, and it is never cleared, so repeated runs on one instance share it.
	 */
	private Set<String> _edgesSeen = new HashSet<String>();
	private Set<String> _envFactorSet = new HashSet<String>();
	/**
	 * Counts written edges per sign pattern. Like the two counters below, it accumulates over all
	 * tables and over repeated runs.
	 */
	private Map<String, Integer> signPatternVsCount = new HashMap<String, Integer>();
	private int _indirectEdgeCount = 0;
	private int _triplets = 0;
	
	/**
	 * One parser is built per table. processLine returns an empty string for every line and only
	 * fills the public maps below, which count reads after parse.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser {

		/**
		 * Threshold text per environmental factor, parsed to a double only when a negative triplet
		 * involves that factor.
		 */
		public Map<String, String> envParamVsThreshold = new HashMap<String, String>();
		/**
		 * Used only when no threshold folder is set. count never assigns it, so it stays NaN, and
		 * then every negative triplet counts as indirect.
		 */
		public double interactionInfoThreshold = Double.NaN; 
		/**
		 * Lowest interaction information seen per edge, stored under both directions. It is NaN
		 * while no triplet has marked the edge indirect.
		 */
		public Map<String, Double> edgeVsInteractionInfo = new HashMap<String, Double>();
		public Map<String, String> edgeVsEnvParam = new HashMap<String, String>();
		public Map<String, String> edgeVsSignpattern = new HashMap<String, String>();
		
		public IndirectEdgeTableParser() {
			super.init();
		}
		
		public void parse() {
			System.out.println("Parsing table " + this.getInputLocation());
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		private String modifNode(String nodeId) {
			// node1, node2 and node3 are all trimmed. For example, "ABC-20-180" becomes
			// "ABC", because the id is cut at its first hyphen.
			if(isNonredundant() && (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5"))) {
				// Only reached in non-redundant mode and only for ids containing one of the three
				// fraction substrings.
				nodeId = nodeId.split("-")[0];
			}
			return nodeId;
		}
		
		protected String processLine(String line) {
			
			boolean isEnvTriplet = false;
			boolean skipEdge = false;
			boolean indirectII = false;
			String [] splitted = line.split(this.getInputDelimiter());
			
			String node1 = modifNode(splitted[0]);
			String node2 = modifNode(splitted[1]);
			String node3 = modifNode(splitted[2]);
			String arc = node1 + "->" + node2;
			String revArc = "";
			String envParam = "";
			String iiSign = "";
			String signPattern = "";
			Double iiValue = Double.NaN;
			double iiThreshold = Double.NaN;
			
			// The three branches cover exactly one environmental node in each position. The other
			// two nodes form the arc. With two or three environmental nodes, or none, isEnvTriplet
			// stays false and the line is ignored.
			if(_envFactorSet.contains(node1) && !_envFactorSet.contains(node2) && !_envFactorSet.contains(node3)) {
				isEnvTriplet = true;
				envParam = node1;
				arc = node2 + "->" + node3;
			} else if(!_envFactorSet.contains(node1) && _envFactorSet.contains(node2) && !_envFactorSet.contains(node3)) {
				isEnvTriplet = true;
				envParam = node2;
				arc = node1 + "->" + node3;
			} else if(!_envFactorSet.contains(node1) && !_envFactorSet.contains(node2) && _envFactorSet.contains(node3)) {
				envParam = node3;
				arc = node1 + "->" + node2;
				isEnvTriplet = true;
			}
			// The reverse arc lets both directions share the same stored values. For example, arc
			// "A->B" gives "B->A".
			revArc = arc.split("->")[1] + "->" + arc.split("->")[0];
			
			if(isEnvTriplet) {
				iiSign = splitted[6];
				iiValue = Double.parseDouble(splitted[7]);
				// II threshold only applies to negative interaction information
				if(iiSign.equals("neg")) {
					// Specific threshold per envParam
					if(this.envParamVsThreshold.containsKey(envParam)) {
						// When a threshold root is set, the map only holds factors whose pval file
						// has a Threshold line. A missing or empty sub-folder therefore sends
						// every negative triplet of that table to the error branch below.
						iiThreshold = Double.parseDouble(this.envParamVsThreshold.get(envParam));
						// Skip edge if its specific threshold is not a number
						if(!getEnvFactorThresholdRoot().isEmpty() && Double.isNaN(iiThreshold)) {
							skipEdge = true;
						}
					// Generic threshold
					} else {
						// Skip edge if specific thresholds are expected but none was parsed for this environmental parameter
						if(!getEnvFactorThresholdRoot().isEmpty()) {
							skipEdge = true;
							System.err.println("No threshold parsed for environmental parameter " + envParam + "! Triplet is not counted as indirect!");
						// No specific thresholds expected: use the general threshold
						} else {
							iiThreshold = this.interactionInfoThreshold;
						}
					}
					
					// Edge is indirect if its II is below the threshold (or no threshold applies) and it is not skipped
					if((Double.isNaN(iiThreshold) || iiValue < iiThreshold) && !skipEdge) {
						// A positive or any non-neg sign never reaches this test, so such triplets
						// stay non-indirect and are stored with NaN. With a threshold of -0.05, a
						// value of -0.1 is indirect and -0.01 is not.
						indirectII = true;	
					} 
					
					if(iiValue >= iiThreshold && !Double.isNaN(iiThreshold)) {
						
					}
				}
				if(!envParam.isEmpty()) {
					// Unpack
					String signN1N2 = splitted[11];
					String signN2N3 = splitted[12];
					String signN1N3 = splitted[13];
					// Columns 10 to 13 hold the pattern flag and the three pairwise signs. Signs
					// a, b and c are joined as "a-b-c", and a false flag gives "none".
					String signPatternOK = splitted[10];
					if(signPatternOK.equals("true")) {
						signPattern = signN1N2 + "-" + signN2N3 + "-" + signN1N3;
					} else {
						signPattern = "none";
					}
					double prevInteractionInfo = Double.NaN;
					// Edges not found to be indirect get NaN as interaction information
					if(!indirectII) {
						iiValue = Double.NaN;
					}
					// Check whether the arc is seen for the first time
					if(this.edgeVsInteractionInfo.containsKey(arc)) {
						prevInteractionInfo = this.edgeVsInteractionInfo.get(arc).doubleValue();
						// New I_ii is smaller, or the previous version was not considered as indirect and thus NaN --> replace information
						if(iiValue < prevInteractionInfo || Double.isNaN(prevInteractionInfo)) {
							this.edgeVsInteractionInfo.put(arc, iiValue);
							this.edgeVsInteractionInfo.put(revArc, iiValue);
							this.edgeVsEnvParam.put(arc, envParam);
							this.edgeVsEnvParam.put(revArc, envParam);
							this.edgeVsSignpattern.put(arc, signPattern);
							this.edgeVsSignpattern.put(revArc, signPattern);
						} 
					} 
					// Edge is seen for the first time - store it
					else {
						this.edgeVsInteractionInfo.put(arc, iiValue);
						this.edgeVsInteractionInfo.put(revArc, iiValue);
						this.edgeVsEnvParam.put(arc, envParam);
						this.edgeVsEnvParam.put(revArc, envParam);
						this.edgeVsSignpattern.put(arc, signPattern);
						this.edgeVsSignpattern.put(revArc, signPattern);
					}
				}
			}
			
			return "";
			
		}

	}
	
	private Map<String, String> parseEnvParamThresholdsFromFolder(String indirectEdgeTableName) {
		Map<String, String> envParamVsThreshold = new HashMap<String, String>();
		
		String layer = "";
		if(indirectEdgeTableName.contains("DCM")) {
			layer = "DCM";
		} else {
			layer = "SUR";
		}
		// How fraction and kingdom are derived from the table name is left to
		// IndirectEdgeTableBatchAnalyser.
		String frac = IndirectEdgeTableBatchAnalyser.getFracGivenName(indirectEdgeTableName, false);
		String kingdom = IndirectEdgeTableBatchAnalyser.getKingdomFromGivenName(indirectEdgeTableName);
		String subFolder = "";
		if(!kingdom.isEmpty()) {
			// With a kingdom the folder is fraction_layer_kingdom, otherwise layer_fraction.
			subFolder = frac + "_" + layer + "_" + kingdom;
		} else {
			subFolder = layer + "_" + frac;
		}
		String envParamFolder = this.getEnvFactorThresholdRoot() + File.separator + subFolder;
		File envParamFolderF = new File(envParamFolder);
		System.out.println("Mapped table " + indirectEdgeTableName + " to environmental parameter sub-folder: " + subFolder);
		
		if(envParamFolderF.exists()) {
			String envInteractionInfoThreshold = "";
			String envParam = "";
			// Each file "F_pval.txt" maps factor F to the text after the first "=" on the last
			// line containing "Threshold". Files without such a line are left out of the map.
			for(String file : envParamFolderF.list()) {
				if(file.endsWith("_pval.txt")) {
					envInteractionInfoThreshold = "";
					String fileContent = IOTools.fileContentToString(envParamFolder + File.separator + file);
					String [] lines = fileContent.split("\n");
					for(String line : lines) {
						if(line.contains("Threshold")) {
							envInteractionInfoThreshold = line.split("=")[1];
						}
					}
					envParam = file.split("_pval.txt")[0];
					if(!envInteractionInfoThreshold.isEmpty()) {
						envParamVsThreshold.put(envParam, envInteractionInfoThreshold);
					}
				}
			}
		} else {
			System.err.println("Could not find environmental parameter threshold folder " + envParamFolder + " for table " + indirectEdgeTableName);
		}
		return envParamVsThreshold;
	}
	
	private void count(String subfolderLocation) {
		IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
		// The table file name is written as the last column of each output line.
		String tableName = IOTools.getFileWithoutDir(subfolderLocation);
		if(!this.getEnvFactorThresholdRoot().isEmpty()) {
			parser.envParamVsThreshold = parseEnvParamThresholdsFromFolder(tableName);
		}
		parser.setInputLocation(subfolderLocation);
		System.out.println("Parsing table: " + parser.getInputLocation());
		parser.parse();
		// Process each undirected edge once per table (and only once over all tables if non-redundant)
		String envParam = "";
		String revEdge = "";
		String source = "";
		String target = "";
		String signPattern = "";
		Set<String> arcsAlreadySeen = new HashSet<String>();
		// edgeVsEnvParam holds both directions of each edge. arcsAlreadySeen lets only the first
		// direction met be counted, so each undirected edge is counted once per table.
		for(String edge : parser.edgeVsEnvParam.keySet()) {
			envParam = parser.edgeVsEnvParam.get(edge);
			signPattern = parser.edgeVsSignpattern.get(edge);
			// In non-redundant mode the first table in folder-listing order that holds an edge
			// claims it, even when the edge was not indirect there. File.list gives no ordering
			// guarantee.
			if(!arcsAlreadySeen.contains(edge) && (!_nonredundant || !_edgesSeen.contains(edge))) {
				source = edge.split("->")[0];
				target = edge.split("->")[1];
				revEdge = edge.split("->")[1] + "->" + edge.split("->")[0];
				// Counts every distinct undirected edge reached here, indirect or not.
				_triplets += 1;
				if(!Double.isNaN(parser.edgeVsInteractionInfo.get(edge).doubleValue())) {
					_indirectEdgeCount += 1;
					// Write edge and signpattern to FILE
					if(!signPattern.equals("none")) {
						this._tableWriter.println(source + "\t" +  target + "\t" + envParam + "\t" + signPattern + "\t" + tableName);
						this._tableWriter.flush();
						// Update statistics
						if(signPatternVsCount.containsKey(signPattern)) {
							signPatternVsCount.put(signPattern, signPatternVsCount.get(signPattern).intValue() + 1);
						} else {
							signPatternVsCount.put(signPattern, 1);
						}
					}
				}
				arcsAlreadySeen.add(edge);
				arcsAlreadySeen.add(revEdge);
				_edgesSeen.add(edge);
				_edgesSeen.add(revEdge);
			}
		}
	}
	
	public void parseIndirectEdgeTables() {
		if(!this.getEnvFactors().isEmpty()) {
			// Factor names must match node ids after modifNode, since membership is tested on the
			// modified ids.
			this._envFactorSet = DiverseTools.stringToSet(this.getEnvFactors(), CooccurrenceAnalyser.ITEM_SEPARATOR);
		}
		final File rootFolder = new File(this.getRootFolder());
		System.out.println("Parsing files in folder " + rootFolder.getAbsolutePath());
		// Parse every table in the root folder
		try {
			// FileWriter truncates an existing output file. The finally block closes the writer
			// even if parsing throws; the totals are not printed when the output cannot be opened.
			this._tableWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.getOutputLocation())));
			// Each table is parsed and counted fully before the next, so later tables see the
			// _edgesSeen entries left by earlier ones.
			for (final String file : rootFolder.list()) {
				if(file.endsWith(".txt")) {
					this.count(this.getRootFolder() + File.separator +file);
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if(_tableWriter != null) {
				_tableWriter.close();
			}
		}
		// The totals cover all tables parsed so far by this instance.
		System.out.println("Triplets: " + _triplets);
		System.out.println("Edges indirect according to interaction information: " + this._indirectEdgeCount);
		System.out.println(signPatternVsCount.toString());
	}

	public String getRootFolder() {
		return _rootFolder;
	}

	public void setRootFolder(String _rootFolder) {
		this._rootFolder = _rootFolder;
	}

	public String getEnvFactors() {
		return _envFactors;
	}

	public void setEnvFactors(String _envFactors) {
		this._envFactors = _envFactors;
	}

	public String getEnvFactorThresholdRoot() {
		return _envFactorThresholdRoot;
	}

	public void setEnvFactorThresholdRoot(String _envFactorThresholdRoot) {
		this._envFactorThresholdRoot = _envFactorThresholdRoot;
	}

	public String getOutputLocation() {
		return _outputLocation;
	}

	public void setOutputLocation(String _outputLocation) {
		this._outputLocation = _outputLocation;
	}

	public boolean isNonredundant() {
		return _nonredundant;
	}

	public void setNonredundant(boolean _nonredundant) {
		this._nonredundant = _nonredundant;
	}


	public static void main(String [] args) {
		
		// With threshold files for environmental parameters
		String envParamsThresholdRoot = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdgesPlotsAndPVals/";
		
		// Input folder
		String rootFolder = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/withNames/"; 
		
		// Factor names are joined by "/" here and split by CooccurrenceAnalyser.ITEM_SEPARATOR, so
		// the two must agree.
		String envParams = "FLAG-SEASON-1-4-Spring-Summer-Autumn-Winter/Lyapunov-exp/Mean-Depth-MLD-Sigma-m/Mean-Depth-MLD-Temp-m/Mean-Depth-Max-Fluo-m/Mean-Depth-Max-N2-m/Mean-Depth-Max-O2-m/Mean-Depth-Min-O2-m/Mean-Depth-Nitrocline-m/Mean-Angular-scattering-coef-at-117-470-nm-adj-in-situ-dark-m-1-Sr-1/Mean-Chloro-HPLC-adjusted-mg-Chl-m3/Mean-Density-sigma-theta-Kg-m^3/Mean-Depth-salt-water-m/Mean-Fcdom-factory-ppb-QSE/Mean-Lat/Mean-Long/Mean-Nitrates-adjusted-Mol-L/Mean-Oxygen-adjusted-umol-Kg/Mean-Part-backscattering-coef-470-nm-adj-in-situ-dark-m-1/Mean-Pressure-Digiquartz-db/Mean-Salinity-PSU/Mean-Temperature-ITS-90-deg-C/Mean-bbp470-adj-in-situ-dark-m-1/Mean-beam-attenuation-coef-660-nm-adjusted-deep-zero-m-1/NO2/NO2NO3/Okubo-Weiss/PO4/SEASON-PART-1-3-early-middle-late/SI/grad-SST-adv/retention";

		IndirectInteractionSignPatternClassifier signPatternClassifier = new IndirectInteractionSignPatternClassifier();
		signPatternClassifier.setEnvFactors(envParams);
		signPatternClassifier.setEnvFactorThresholdRoot(envParamsThresholdRoot);
		signPatternClassifier.setRootFolder(rootFolder);
		signPatternClassifier.setNonredundant(true);
		// A relative path is resolved against the working directory.
		signPatternClassifier.setOutputLocation("signpatterntable.txt"); // Change me for output name
		signPatternClassifier.parseIndirectEdgeTables();
	}
}
