/*
 * Builds a tab-separated overview of indirect edges. Four summary tables are read into shared edge
 * sets and an edge-to-driver map. Then every ".txt" table in a folder is read line by line, and
 * each edge that has a driver is written out with its driver, a flag for each of the three method
 * sets it appears in, and its interaction information value. Edges are keyed as "a->b" strings,
 * and the summary sets hold both directions, so lookups ignore orientation. The inner parsers fill
 * the outer instance's collections, so the summaries must be loaded before the tables are read;
 * generateTable calls them in that order. A separate method collects per-network thresholds from
 * p-value files into a second table.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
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

public class IndirectEdgeOverviewTableMaker {
	
	/**
	 * Every path defaults to empty; loadMethodSpecificEdgeSets rejects an empty value for each of
	 * the four summary inputs before any file is read.
	 */
	private String _interactionTablesRootFolder = "";
	private String _envTripletSummaryTable = "";
	
	private String _interactionInfoSummaryFile = "";
	private String _deconvolutionSummaryFile = "";
	private String _signPatternSummaryFile = "";
	private String _interactionInfoThresholdRootFolder = "";
	
	private String _overviewTableLocation = "";
	
	private boolean _redundant = false;
	private boolean _edgeFormat = false;
	private boolean _tripletFormat = false;
	
	/**
	 * Holds both directions of every edge seen so far, across all tables and across repeated
	 * generateTable calls, since nothing clears it.
	 */
	private Set<String> _edgesAlreadySeen = new HashSet<String>();
	private PrintWriter _tableWriter;
	private Set<String> _edgesSupportedByInteractionInfo = new HashSet<String>();
	private Set<String> _edgesSupportedByDeconvolution = new HashSet<String>();
	private Set<String> _edgesSupportedBySignPatterns = new HashSet<String>();
	/**
	 * Filled by SummaryTableParser only when parseDrivers is set, with the same driver stored
	 * under both "a->b" and "b->a".
	 */
	private Map<String, String> _edgeVsSelectedDriver = new HashMap<String, String>();
	private Set<String> _edgesInEnvTables = new HashSet<String>();
	
	/**
	 * Reads a tab-delimited edge summary and collects each pair in both directions into items, so
	 * a caller can test either orientation with one lookup.
	 */
	public class SummaryTableParser extends GenericDelimFlatFileParser {

		public Set<String> items = new HashSet<String>();
		public boolean parseDrivers = false;
		
		
		public SummaryTableParser() {
			super();
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");

			super.goThroughLines();

		}

		@Override
		protected String processLine(String line) {

			// Lines starting with "#", "node1" or "source" are skipped. Every other line needs at
			// least two columns, or three when drivers are parsed, or indexing the split fails.
			if (!line.startsWith("#") && !line.startsWith("node1") && !line.startsWith("source")) {
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = splitted[0];
				String node2 = splitted[1];

				// For example, the line "A\tB\tX" adds "A->B" and "B->A" to items and, with
				// parseDrivers, maps both to X, so each pair counts twice in the set.
				String forwardItem = node1 + "->" + node2;
				String reverseItem = node2 + "->" + node1;
				
				items.add(forwardItem);
				items.add(reverseItem);
				
				if (parseDrivers) {
					_edgeVsSelectedDriver.put(forwardItem, splitted[2]);
					_edgeVsSelectedDriver.put(reverseItem, splitted[2]);
				}

			}
			// Results are gathered in items and the driver map, not through the returned value.
			return "";
		}
	}
	

	
	/**
	 * Streams one indirect-edge table and prints one row per accepted edge straight to the shared
	 * _tableWriter, which must already be open.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser {

		public IndirectEdgeTableParser() {
			super();

			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");

			super.goThroughLines();

		}
		
		private String modifNode(String nodeId) {
			
			// In nonredundant mode, an id containing any of these three substrings is cut at its
			// first hyphen, so "A-20-180" becomes "A". Ids without a hyphen are returned
			// unchanged.
			if (!isRedundant() && (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5"))) {
				nodeId = nodeId.split("-")[0];
			}
			
			return nodeId;
		}

		@Override
		protected String processLine(String line) {
			
			if (!line.startsWith("#") && !line.startsWith("node1")) {
				
				String[] splitted = line.split(super.getInputDelimiter());
				
				String node1 = modifNode(splitted[0]);
				String node2 = modifNode(splitted[1]);
				
				String edge = node1 + "->" + node2;
				String revEdge = node2 + "->" + node1;
				String driver = "";
				
				// When redundant, every line is written. Otherwise only the first orientation met
				// in any table is kept, because both directions are added to the seen set below.
				if (_redundant || (!_redundant && !_edgesAlreadySeen.contains(edge))) {
					
					// An edge is written only when the triplet summary gave it a driver; other
					// edges are reported on stderr and still marked as seen.
					if (_edgeVsSelectedDriver.containsKey(edge)) {
						
						driver = _edgeVsSelectedDriver.get(edge);
						_edgesInEnvTables.add(edge);
						
						// The interaction information value is taken from the eighth column, so
						// shorter lines fail here.
						String iiValue = splitted[7];
						boolean signSupported = false;
						boolean iiSupported = false;
						boolean deconvSupported = false;
						
						if(_edgesSupportedBySignPatterns.contains(edge)) {
							signSupported = true;
						}
						if(_edgesSupportedByInteractionInfo.contains(edge)) {
							iiSupported = true;
						}
						if(_edgesSupportedByDeconvolution.contains(edge)) {
							deconvSupported = true;
						}
						
						String outLine = "";
						if (_edgeFormat) {
							// Edge and triplet rows put the pair in one column. The triplet row
							// joins the driver to it with "=", matching a header with no separate
							// driver column.
							outLine = node1 + "->" + node2 + "\t" + driver + "\t" + signSupported + "\t" + deconvSupported + "\t" + iiSupported + "\t" + iiValue + "\n";
						}else if(isTripletFormat()) {
							outLine = node1 + "->" + node2 + "=" + driver + "\t" + signSupported + "\t" + deconvSupported + "\t" + iiSupported + "\t" + iiValue + "\n";
						}else {
							outLine = node1 + "\t" + node2 + "\t" + driver + "\t" + signSupported + "\t" + deconvSupported + "\t" + iiSupported + "\t" + iiValue + "\n";
						}
						
						
						_tableWriter.print(outLine);
						// Each row is flushed right away, so rows already printed reach the file
						// even if a later line throws.
						_tableWriter.flush();
						
					}else {
						System.err.println("No driver for edge " + edge + " provided!");
					}

					
				}

				_edgesAlreadySeen.add(edge);
				_edgesAlreadySeen.add(revEdge);

			}
			return "";
		}
	}
	
	private void readEnvDrivenTaxonEdges(String location) {
		IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
		parser.setInputLocation(location);
		parser.parse();
	}
	

	
	/**
	 * The three method summaries each replace their set wholesale. The triplet table instead adds
	 * to the driver map, so drivers from earlier calls stay. Counts are halved because every pair
	 * was stored twice; for one line "A\tB" the set holds two keys and one edge is reported.
	 */
	private void loadMethodSpecificEdgeSets(){
		if (getDeconvolutionSummaryFile().isEmpty()) {
			throw new IllegalArgumentException("Please provide the deconvolution edge list!");
		}
		if (getInteractionInfoSummaryFile().isEmpty()) {
			throw new IllegalArgumentException("Please provide the interaction information edge list!");
		}
		if (getSignPatternSummaryFile().isEmpty()) {
			throw new IllegalArgumentException("Please provide the sign pattern edge list!");
		}
		if (getEnvTripletSummaryTable().isEmpty()) {
			throw new IllegalArgumentException("Please provide the triplet edge list!");
		}
		
		SummaryTableParser parser = new SummaryTableParser();
		parser.setInputLocation(getDeconvolutionSummaryFile());
		parser.parse();
		_edgesSupportedByDeconvolution = parser.items;
		System.out.println("Loaded "+ _edgesSupportedByDeconvolution.size()/2 + " edges supported by deconvolution.");
		parser = new SummaryTableParser();
		parser.setInputLocation(getInteractionInfoSummaryFile());
		parser.parse();
		_edgesSupportedByInteractionInfo = parser.items;
		System.out.println("Loaded "+ _edgesSupportedByInteractionInfo.size()/2 + " edges supported by interaction information.");
		parser = new SummaryTableParser();
		parser.setInputLocation(getSignPatternSummaryFile());
		parser.parse();
		_edgesSupportedBySignPatterns= parser.items;
		System.out.println("Loaded "+ _edgesSupportedBySignPatterns.size()/2 + " edges supported by sign patterns.");
		parser = new SummaryTableParser();
		parser.setInputLocation(getEnvTripletSummaryTable());
		parser.parseDrivers = true;
		parser.parse();
		System.out.println("Loaded "+ _edgeVsSelectedDriver.keySet().size()/2+ " drivers.");
		
	}
	
	/**
	 * Loads all summaries, writes a header matching the chosen format, then appends rows from each
	 * table; the format check runs only after loading.
	 */
	public void generateTable() {
		
		loadMethodSpecificEdgeSets();
		
		if (isEdgeFormat() && isTripletFormat()) {
			throw new IllegalArgumentException("Please select either edge or triplet format.");
		}
		
		try {
			// FileWriter truncates any existing overview file. An IOException from opening it is
			// printed, not rethrown, so the caller gets no signal.
			_tableWriter = new PrintWriter(new BufferedWriter(new FileWriter(getOverviewTableLocation())));
			if (_edgeFormat) {
				_tableWriter.print("edge\tdriver\tsupported by sign pattern\tsupported by deconvolution\tsupported by interaction information\tinteraction information\n");
			} else if (isTripletFormat()) {
				_tableWriter.print("triplet\tsupported by sign pattern\tsupported by deconvolution\tsupported by interaction information\tinteraction information\n");
			} else {
				_tableWriter.print("node1\tnode2\tdriver\tsupported by sign pattern\tsupported by deconvolution\tsupported by interaction information\tinteraction information\n");
			}
			File indirectEdgeTableFolder = new File(getInteractionTablesRootFolder());
			// File.list returns null when the path is not a readable directory, so the folder must
			// exist. Its order is unspecified, which decides which orientation of a duplicate edge
			// is kept.
			for (String indirectEdgeTable: indirectEdgeTableFolder.list()) {
				if (indirectEdgeTable.endsWith(".txt")) {
					System.out.println("Loading table: " + getInteractionTablesRootFolder() + File.separator + indirectEdgeTable);
					readEnvDrivenTaxonEdges(getInteractionTablesRootFolder() + File.separator + indirectEdgeTable);
				}
			}
			System.out.println("Parsed " + _edgesInEnvTables.size() + " edges in interaction info tables.");
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// The writer is closed even when reading a table throws, since close in finally runs
			// on any exit.
			if (_tableWriter != null) {
				_tableWriter.close();
			}
		}
		
	}
	
	/**
	 * Goes through each subfolder of the threshold root, taken as one network, and reads every
	 * "_pval.txt" file in it. For each network the result table has one row per parameter in the
	 * "/"-separated envParams list.
	 */
	public void generateInteractionInfoThresholdTable(String envParams) {
		
		Set<String> envParamSet = DiverseTools.stringToSet(envParams, "/");
		Data envParamThresholdData = Data.newData("env param thresholds");
		File rootFolder = new File(getInteractionInfoThresholdRootFolder());
		for(String subFolder : rootFolder.list()) {
			// Subfolders whose names contain "global", "corrected" or ".DS_Store" are skipped.
			if (subFolder.contains("global") || subFolder.contains("corrected") || subFolder.contains(".DS_Store")) {
				continue;
			}
			
			System.out.println("Parsing thresholds from folder " + subFolder);
			
			File subFolderFile = new File(getInteractionInfoThresholdRootFolder()+ File.separator + subFolder);
			for (String file: subFolderFile.list()) {
				if (file.endsWith("_pval.txt")) {
					String envInteractionInfoThreshold = "";
					String envParam = "";
					String fileContent = IOTools.fileContentToString(getInteractionInfoThresholdRootFolder()+ File.separator +subFolder + File.separator + file);
					String[] lines = fileContent.split("\n");
					for(String line : lines) {
						// The last line mentioning "Threshold" wins, and its text after the first
						// "=" is kept. For "Mean-Lat_pval.txt" containing "Threshold=0.05", the
						// parameter is "Mean-Lat" and the threshold is "0.05". A file without such
						// a line stores an empty threshold.
						if (line.contains("Threshold")) {
							envInteractionInfoThreshold = line.split("=")[1];
						}
					}
					envParam = file.split("_pval.txt")[0];
					envParamThresholdData.put(subFolder, envParam, envInteractionInfoThreshold);
				}
			}
		}
		System.out.println(BranoTix.dataToString(envParamThresholdData));
		String outputString = "Network\tEnvironmental parameter\tInteraction info threshold\n";
		for(String network:envParamThresholdData.getElements()) {
			for(String envParam: envParamSet) {
				// Rows are made for every requested parameter, not only those found in files, so
				// the annotation printed for a missing parameter depends on what Data returns for
				// an absent entry.
				outputString += network+"\t"+envParam+"\t"+envParamThresholdData.getAnnotation(network, envParam)+"\n";
			}
		}
		
		// Writes to the same location as generateTable, so running both with one setting makes the
		// later call replace the earlier file.
		IOTools.exportStringToFile(outputString, _overviewTableLocation);
		
	}
	
	public String getInteractionInfoSummaryFile() {
		return _interactionInfoSummaryFile;
	}

	public void setInteractionInfoSummaryFile(String _interactionInfoSummaryFile) {
		this._interactionInfoSummaryFile = _interactionInfoSummaryFile;
	}

	public String getDeconvolutionSummaryFile() {
		return _deconvolutionSummaryFile;
	}

	public void setDeconvolutionSummaryFile(String _deconvolutionSummaryFile) {
		this._deconvolutionSummaryFile = _deconvolutionSummaryFile;
	}

	public String getSignPatternSummaryFile() {
		return _signPatternSummaryFile;
	}

	public void setSignPatternSummaryFile(String _signPatternSummaryFile) {
		this._signPatternSummaryFile = _signPatternSummaryFile;
	}
	
	public String getInteractionTablesRootFolder() {
		return _interactionTablesRootFolder;
	}
	public void setInteractionTablesRootFolder(String _interactionTablesRootFolder) {
		this._interactionTablesRootFolder = _interactionTablesRootFolder;
	}
	public String getEnvTripletSummaryTable() {
		return _envTripletSummaryTable;
	}
	public void setEnvTripletSummaryTable(String _envTripletSummaryTable) {
		this._envTripletSummaryTable = _envTripletSummaryTable;
	}
	public String getOverviewTableLocation() {
		return _overviewTableLocation;
	}
	public void setOverviewTableLocation(String _overviewTableLocation) {
		this._overviewTableLocation = _overviewTableLocation;
	}
	
	public boolean isRedundant() {
		return _redundant;
	}

	public void setRedundant(boolean _redundant) {
		this._redundant = _redundant;
	}
	public String getInteractionInfoThresholdRootFolder() {
		return _interactionInfoThresholdRootFolder;
	}
	public void setInteractionInfoThresholdRootFolder(String _interactionInfoThresholdRootFolder) {
		this._interactionInfoThresholdRootFolder = _interactionInfoThresholdRootFolder;
	}
	
	public boolean isEdgeFormat() {
		return _edgeFormat;
	}

	public void setEdgeFormat(boolean _edgeFormat) {
		this._edgeFormat = _edgeFormat;
	}
	
	public boolean isTripletFormat() {
		return _tripletFormat;
	}

	public void setTripletFormat(boolean _tripletFormat) {
		this._tripletFormat = _tripletFormat;
	}

	/**
	 * Runs generateTable only. The threshold root is set but generateInteractionInfoThresholdTable
	 * is not called.
	 */
	public static void main(String[] args) {
		
		boolean redundant = false;
		boolean edgeFormat = true;
		boolean tripletFormat = false;
		
		String deconvolutionEdgeList = "/Users/exampleuser/Documents/Documents_Example/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/deconvolutionOnlyNonredundantTriplets.txt";
		String signpatternEdgeList = "/Users/exampleuser/Documents/Documents_Example/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/signPatternsOnlyNonredundantTriplets.txt";
		String interactioninfoEdgeList = "/Users/exampleuser/Documents/Documents_Example/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/interactionInfoOnlyNonredundantTriplets.txt";
		String envTripletTable = "/Users/exampleuser/Documents/Documents_Example/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/nonredundantEnvTriplets.txt";
		String tableRootFolder = "/Users/exampleuser/Documents/Documents_Example/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/withNames";
		String interactionInfoThresholdRoot = "/Users/exampleuser/Documents/Documents_Example/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdgesPlotsAndPVals/";
		String envParams = "FLAG-SEASON-1-4-Spring-Summer-Autumn-Winter/Lyapunov-exp/Mean-Depth-MLD-Sigma-m/Mean-Depth-MLD-Temp-m/Mean-Depth-Max-Fluo-m/Mean-Depth-Max-N2-m/Mean-Depth-Max-O2-m/"
				+ "Mean-Depth-Min-O2-m/Mean-Depth-Nitrocline-m/Mean-Angular-scattering-coef-at-117-470-nm-adj-in-situ-dark-m-1-Sr-1/Mean-Chloro-HPLC-adjusted-mg-Chl-m3/"
				+ "Mean-Density-sigma-theta-Kg-m^3/Mean-Depth-salt-water-m/Mean-Fcdom-factory-ppb-QSE/Mean-Lat/Mean-Long/Mean-Nitrates-adjusted-Mol-L/Mean-Oxygen-adjusted-umol-Kg/"
				+ "Mean-Part-backscattering-coef-470-nm-adj-in-situ-dark-m-1/Mean-Pressure-Digiquartz-db/Mean-Salinity-PSU/Mean-Temperature-ITS-90-deg-C/Mean-bbp470-adj-in-situ-dark-m-1/"
				+ "Mean-beam-attenuation-coef-660-nm-adjusted-deep-zero-m-1/NO2/NO2NO3/Okubo-Weiss/PO4/SEASON-PART-1-3-early-middle-late/SI/grad-SST-adv/retention";
		
		String format = "";
		
		// When both flags are true, the triplet suffix wins in the file name, but the triplet flag
		// is only passed on when edge format is off.
		if (edgeFormat) {
			format = "_edges";
		}
		
		if (tripletFormat) {
			format = "_triplets";
		}
		
		String redundantStatus = "redundant";
		if (!redundant) {
			redundantStatus = "nonredundant";
		}
		
		IndirectEdgeOverviewTableMaker tableMaker = new IndirectEdgeOverviewTableMaker();
		tableMaker.setDeconvolutionSummaryFile(deconvolutionEdgeList);
		tableMaker.setInteractionInfoSummaryFile(interactioninfoEdgeList);
		tableMaker.setSignPatternSummaryFile(signpatternEdgeList);
		tableMaker.setEnvTripletSummaryTable(envTripletTable);
		tableMaker.setInteractionTablesRootFolder(tableRootFolder);
		tableMaker.setInteractionInfoThresholdRootFolder(interactionInfoThresholdRoot);
		tableMaker.setRedundant(redundant);
		tableMaker.setEdgeFormat(edgeFormat);
		// Passing triplet format only when edge format is off keeps generateTable's either-or
		// check from being triggered by these settings.
		if (!edgeFormat) {
			tableMaker.setTripletFormat(tripletFormat);
		}
		
		
		// With the settings above, the name becomes "envtriplets_overview_nonredundant_edges.txt",
		// relative to the working directory.
		tableMaker.setOverviewTableLocation("envtriplets_overview_"+redundantStatus+format+".txt");
		tableMaker.generateTable();
		
	}
}
