/*
 * Walks each subdirectory of a root folder as one network and builds a table of
 * sample-group-driven edges. Each file whose name carries the adjusted-p-value marker and the
 * configured p-value supplies node pairs with their sample groups, and one tab-separated row is
 * written per edge. The inner parser fills per-file edge and sample-group stores.
 * readSampleGroupDrivenTaxonEdges swaps that file's edge-to-groups map into this instance and adds
 * its per-group edge counts to a running total. run() then looks up each edge in that map and
 * prints or skips it. Set the root, p-value and redundancy mode before run().
 */
package be.ac.garvevex.bsb.parsers.tara;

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

public class CoocDriverSummaryTableGenerator {

	// FILE NAME PARTS
	public static String ADJUSTED_PVAL_FILE_NAME_PART = "bhcorrected_filtered";
	
	// INPUT LOCATIONS AND SETTINGS
	private String _coocDriverAnalysisRoot = "";
	private String _sampleGroupLocation = ""; 
	/**
	 * When true, size-fraction suffixes are cut from node ids and each undirected edge is written
	 * at most once across all networks.
	 */
	private boolean _nonRedundant = false;
	/**
	 * Matched as text against file names through Double.toString, so 0.05 selects names containing
	 * "0.05".
	 */
	private Double _pval = 0.05;

	// STORES
	private Map<String,Set<String>> _edgeVsSampleGroups = new HashMap<String, Set<String>>();
	/**
	 * Running total over all parsed files of edges per sample group, with each undirected pair
	 * counted once per file.
	 */
	private Map<String,Integer> _sampleGroupVsEdgeCount = new HashMap<String, Integer>();

	/**
	 * Reads a tab-separated file with a header line and columns node1, node2 and sample group,
	 * storing every edge in both directions.
	 */
	public class SampleGroupAdjustedPvalFileParser extends GenericDelimFlatFileParser {
		
		/**
		 * Holds both "a->b" and "b->a" for each row, so its size is twice the pair count unless a
		 * row joins a node to itself.
		 */
		public Set<String> edges;
		public Map<String, Set<String>> sampleGroupVsEdges;
		public Map<String, Set<String>> edgeVsSampleGroups;
		
		public SampleGroupAdjustedPvalFileParser() {
			super();
			this.edges = new HashSet<String>();
			this.sampleGroupVsEdges = new HashMap<String, Set<String>>();
			this.edgeVsSampleGroups = new HashMap<String, Set<String>>();
			super.init();
		}
		
		/**
		 * In non-redundant mode, an id containing one of the three size tags keeps only the text
		 * before its first hyphen, e.g. "abc-20-180" becomes "abc", so the same taxon from
		 * different fractions collapses into one node.
		 */
		private String modifNode(String nodeId) {
			if(_nonRedundant && (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")))
				nodeId = nodeId.split("-")[0];
			return nodeId;
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();			
		}

		@Override
		protected String processLine(String line) {
			// The line with counter 0 is treated as a header and skipped.
			if(this.getLineCounter()>0) {
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = modifNode(splitted[0]);
				String node2 = modifNode(splitted[1]);
				String sampleGroup = splitted[2];
				String edge = node1 + "->" + node2;
				String revEdge = node2 + "->" + node1;
				this.edges.add(edge);
				this.edges.add(revEdge);
				// For each sample group, store general driver edges.
				if(this.sampleGroupVsEdges.containsKey(sampleGroup)) {
					// An edge is added to a group only if its reverse is not already there, so
					// each group counts an undirected pair once; the first row of a new group is
					// added unconditionally.
					if(!this.sampleGroupVsEdges.get(sampleGroup).contains(revEdge))
						this.sampleGroupVsEdges.get(sampleGroup).add(edge);
				}
				else {	
					Set<String> edgeSet = new HashSet<String>();
					edgeSet.add(edge);
					this.sampleGroupVsEdges.put(sampleGroup, edgeSet);
				}
				// For each edge, store all associated sample group names (including redundant samples).
				if(this.edgeVsSampleGroups.containsKey(edge))
					this.edgeVsSampleGroups.get(edge).add(sampleGroup);
				else {
					Set<String> sampleGroupSet = new HashSet<String>();
					sampleGroupSet.add(sampleGroup);
					this.edgeVsSampleGroups.put(edge, sampleGroupSet);
				}
			}
			return "";
		}
		
	}
	
	/**
	 * Case-insensitive "SUR" match; any other name defaults to "DCM".
	 */
	private String getLayer(String networkName) {
		if(networkName.toUpperCase().contains("SUR"))
			return "SUR";
		return "DCM";
	}
	
	/**
	 * Returns the first matching tag in the order shown, or an empty string when none matches.
	 */
	private String getSize(String networkName) {
		if(networkName.contains("08_inf"))
			return "08_inf";
		if(networkName.contains("08_5"))
			return "08_5";
		if(networkName.contains("20_180"))
			return "20_180";
		if(networkName.contains("180_2000"))
			return "180_2000";
		return "";
	}
	
	private String getType(String networkName) {
		// Order matters: a name with both "prok" and "euk" is prok_euk even if it also says
		// "phage", and "phage" wins over "prok" alone; "interfrac" is reached only when none of
		// the others match.
		if(networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk"))
			return "prok_euk";
		if(networkName.toLowerCase().contains("phage"))
			return "phage";
		if(networkName.toLowerCase().contains("prok") && !networkName.toLowerCase().contains("euk"))
			return "prok";
		if(!networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk"))
			return "euk";
		if(networkName.toLowerCase().contains("interfrac"))
			return "interfrac";
		return "";
	}

	/**
	 * Reads a sample group-adjusted p-values file and returns the set of its edges in both directions.
	 * @param location
	 * @return
	 */
	private Set<String> readSampleGroupDrivenTaxonEdges(String location) {
		// Per-file stores start empty here; only the group counts carry over into the outer
		// instance.
		SampleGroupAdjustedPvalFileParser parser = new SampleGroupAdjustedPvalFileParser();
		parser.setInputLocation(location);
		parser.parse();
		this._edgeVsSampleGroups = parser.edgeVsSampleGroups;
		for(String parsedSampleGroup: parser.sampleGroupVsEdges.keySet()) {
			// Adds this file's undirected edge count for the group to the total, e.g. 3 earlier
			// plus 5 now gives 8.
			if(_sampleGroupVsEdgeCount.containsKey(parsedSampleGroup))
				_sampleGroupVsEdgeCount.put(parsedSampleGroup, _sampleGroupVsEdgeCount.get(parsedSampleGroup)+parser.sampleGroupVsEdges.get(parsedSampleGroup).size());
			else
				_sampleGroupVsEdgeCount.put(parsedSampleGroup, parser.sampleGroupVsEdges.get(parsedSampleGroup).size());
		}
		System.out.println("Collected sample groups for " + this._edgeVsSampleGroups.keySet().size() + " edges.");
		return parser.edges;
	}
	
	
	/**
	 * Generates a table of sample group-driven edges with their sample groups and network.
	 * @param resultLocation $EmptyString to display end result only here and not write it to a file.
	 * @throws IOException 
	 */
	public void run(String resultLocation) throws IOException {
		Set<String> sampleGroupDrivenTaxonEdges = new HashSet<String>();
		Set<String> edgesAlreadySeen = new HashSet<String>();
		File rootFolder = new File(_coocDriverAnalysisRoot);
		PrintWriter printer = null;
		// An empty result location means rows are not written and only console logging is
		// produced.
		if(!resultLocation.isEmpty()) {
			printer = new PrintWriter(new BufferedWriter(new FileWriter(resultLocation)));
			printer.print("# source\ttarget\tsample groups\tnetwork\n");
		}
		String layer = "";
		String sizeFraction = "";
		String type = "";
		int sampleGroupDrivenEdges = 0;
		try {
		// rootFolder.list() returns null when the root is not a readable directory, so the root
		// must exist before run().
		for(String child: rootFolder.list()) {
			File childFile = new File(_coocDriverAnalysisRoot + File.separator + child);
			if(childFile.isDirectory()) {
				System.out.println("Processing network " + child);
				File networkFolder = new File(childFile.getAbsolutePath());
				// Layer, size and type are derived from the folder name and used only for the log
				// line.
				layer = getLayer(child);
				sizeFraction = getSize(child);
				type = getType(child);
				System.out.println("Network "+ child + " has layer: " + layer + ", size: " + sizeFraction + " and type " + type );
				for(String networkSpecFile: networkFolder.list()) {
					// Get sample group-corrected p-values (if populated)
					if(networkSpecFile.contains(ADJUSTED_PVAL_FILE_NAME_PART) && networkSpecFile.contains(_pval.toString())) {
						sampleGroupDrivenTaxonEdges = readSampleGroupDrivenTaxonEdges(networkFolder.getAbsolutePath() + File.separator + networkSpecFile);
						// Halved because each pair sits in the set in both directions, e.g. 6
						// entries give 3 edges.
						sampleGroupDrivenEdges = sampleGroupDrivenTaxonEdges.size()/2;
						System.out.println("Obtained " + sampleGroupDrivenEdges + " significantly sample-group-driven edges for network " + child);
						// Write characteristics of each edge
						for(String sampleGroupDrivenEdge: sampleGroupDrivenTaxonEdges) {
							String source = sampleGroupDrivenEdge.split("->")[0];
							String target = sampleGroupDrivenEdge.split("->")[1];
							String revEdge = target + "->" + source;
							String sampleGroups = "";
							// In redundant mode every direction is written, so each pair appears
							// twice; in non-redundant mode the first direction met blocks its
							// reverse and any repeat in later networks.
							if(!_nonRedundant || !edgesAlreadySeen.contains(sampleGroupDrivenEdge)) {
	
								// The map is keyed by the row orientation of the file, so the
								// reverse edge is tried when the forward one is absent; the groups
								// column is the Set's toString form, such as "[a, b]".
								if(this._edgeVsSampleGroups.containsKey(sampleGroupDrivenEdge))
									sampleGroups = this._edgeVsSampleGroups.get(sampleGroupDrivenEdge).toString();
								else if(this._edgeVsSampleGroups.containsKey(revEdge))
									sampleGroups = this._edgeVsSampleGroups.get(revEdge).toString();
								else
									System.err.println("Did not find sample group of edge: " + sampleGroupDrivenEdge + "!");
	
								if(!resultLocation.isEmpty()) {
									printer.print(source + "\t" + target + "\t" + sampleGroups + "\t" + child + "\n");
								}
							}
							// Both directions are marked seen even when the row was written, which
							// is what suppresses the reverse in non-redundant mode.
							edgesAlreadySeen.add(sampleGroupDrivenEdge);
							edgesAlreadySeen.add(revEdge);
						}
					}
				}
			}
		}
		} finally {
		// Closes the writer only under the same condition that created it.
		if(!resultLocation.isEmpty())
			printer.close();
		}
		
		System.out.println("Sample group counts:" + _sampleGroupVsEdgeCount.toString());
		
	}

	public boolean isNonRedundant() {
		return _nonRedundant;
	}

	public void setNonRedundant(boolean _nonRedundant) {
		this._nonRedundant = _nonRedundant;
	}

	public Double getPval() {
		return _pval;
	}

	public void setPval(Double _pval) {
		this._pval = _pval;
	}

	public String getSampleGroupLocation() {
		return _sampleGroupLocation;
	}

	public void setSampleGroupLocation(String _sampleGroupLocation) {
		this._sampleGroupLocation = _sampleGroupLocation;
	}

	public String getCoocDriverAnalysisRoot() {
		return _coocDriverAnalysisRoot;
	}

	public void setCoocDriverAnalysisRoot(String _coocDriverAnalysisRoot) {
		this._coocDriverAnalysisRoot = _coocDriverAnalysisRoot;
	}


	public static void main(String[] args) {

		String globalRoot = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers/";
		String root = "";
		String sampleGroupLocation = "";
		String outputEdgeListLocation = "";
		// Selects which set of folders, the station mapping and the output file to use; the four
		// branches below differ only in those names.
		String type = "ocean"; // season, ocean, climate, seasonclimate
		boolean redundant = false;

		if(type.equals("ocean")) {
			root = globalRoot + "/OutputOceans";
			sampleGroupLocation = globalRoot + "/station_vs_ocean.txt";
			outputEdgeListLocation = globalRoot + "/OceanAnalysis/redundantOceanEdgeList.txt";
			if(!redundant)
				outputEdgeListLocation = globalRoot + "/OceanAnalysis/nonRedundantOceanEdgeList.txt";
		}
		else if(type.equals("season")) {
			root = globalRoot + "/OutputSeasons";
			sampleGroupLocation = globalRoot + "/station_vs_season.txt";
			outputEdgeListLocation = globalRoot + "/SeasonAnalysis/redundantSeasonEdgeList.txt";
			if(!redundant)
				outputEdgeListLocation = globalRoot + "/SeasonAnalysis/nonRedundantSeasonEdgeList.txt";
		}
		else if(type.equals("climate")) {
			root = globalRoot + "/OutputClimate";
			sampleGroupLocation = globalRoot + "/station_vs_climate.txt";
			outputEdgeListLocation = globalRoot + "/ClimateAnalysis/redundantClimateEdgeList.txt";
			if(!redundant)
				outputEdgeListLocation = globalRoot + "/ClimateAnalysis/nonRedundantClimateEdgeList.txt";
		}
		else if(type.equals("seasonclimate")) {
			root = globalRoot + "/OutputSeasonClimate";
			sampleGroupLocation = globalRoot + "/station_vs_seasonclimate.txt";
			outputEdgeListLocation = globalRoot + "/SeasonClimateAnalysis/redundantSeasonClimateEdgeList.txt";
			if(!redundant)
				outputEdgeListLocation = globalRoot + "/SeasonClimateAnalysis/nonRedundantSeasonClimateEdgeList.txt";
		}

		CoocDriverSummaryTableGenerator summaryGenerator = new CoocDriverSummaryTableGenerator();
		summaryGenerator.setCoocDriverAnalysisRoot(root);
		// The local flag is inverted because the setter enables non-redundant mode.
		summaryGenerator.setNonRedundant(!redundant);
		summaryGenerator.setPval(0.05);
		summaryGenerator.setSampleGroupLocation(sampleGroupLocation);
		try {
			summaryGenerator.run(outputEdgeListLocation);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
