/*
 * Reads a master table that maps each network file to a matrix file and a result folder name, then
 * runs one of three jobs per network: sample-group driver detection, plotting of edges listed in
 * adjusted p-value tables, or plotting of the top edges per sample group. loadMasterTable() must
 * run first; every loop method calls it and then iterates the network keys of _networkVsMatrix,
 * looking up the result folder in _networkVsResultFolder. A non-empty selected-results set
 * restricts the loops to those result folder names. Each network gets its own matrix, detector or
 * analyser, and output folder under the output root.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loops over the networks listed in the master table and runs co-occurrence driving sample
 * group detection (or plotting of its results) for each of them. <br/><br/>
 *
 * The master table (see {@link #setMasterTableLocation(String)}) holds the result folder name in column 0,
 * the network file (a {@link GraphDataLinker} file, relative to {@link #setNetworkRootFolder(String)}) in column 1
 * and the matrix file (a {@link Matrix}, relative to {@link #setMatrixRootFolder(String)}) in column 2.
 */

public class CooccurrenceDrivingSampleGroupWrapper {

	/**
	 * Local-pattern p-value cut-off handed to the detector in normal runs; test runs use 0.5
	 * instead.
	 */
	public static double PVAL_THRESHOLD = 0.05;
	/**
	 * Substring a file name in a network's p-value folder must contain to be read as an adjusted
	 * p-value table.
	 */
	public static String ADJUSTED_PVALUE_NAME_PART = "bhcorrected";
	
	private String _masterTableLocation = "";
	private String _networkRootFolder = "";
	private String _matrixRootFolder = "";
	private String _outputRootFolder = "";
	private String _sampleGroupFileLocation = "";
	/**
	 * Result folder names to process; when empty, every network in the master table is processed.
	 */
	private Set<String> _selectedResults = new HashSet<String>();
	/**
	 * Permutation count for normal runs; test runs use 10 regardless of this value.
	 */
	private Integer _iterationNumber = CooccurrenceDrivingSampleGroupDetector.DEFAULT_ITER_NUMBER;
	private boolean _exportDriverNetwork = false;
	private boolean _test = false;
	/**
	 * Only used in test mode, where it becomes the single selected sample group passed to the
	 * detector.
	 */
	public String testSampleGroup = "nutrientgroup1";


	/**
	 * Keyed by the network file path from column 1 of the master table; values are matrix file
	 * paths from column 2.
	 */
	private Map<String, Object> _networkVsMatrix = new HashMap<String, Object>();
	/**
	 * Same keys as _networkVsMatrix, with the result folder name from column 0 as the value.
	 */
	private Map<String, Object> _networkVsResultFolder = new HashMap<String, Object>();

	private void loadMasterTable() {
		
        // The table is parsed twice because each parse yields one key-value column pair; both use
        // column 1 as key so the two maps can be joined on the network file.
        TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getMasterTableLocation());	
        parser.setCommentSymbol("#");
        parser.setKeyColumn(1);
        parser.setValueColumn(2);
        _networkVsMatrix = parser.parse();
        
        parser = new TwoColumnHashMapParser(getMasterTableLocation());	
        parser.setCommentSymbol("#");
        parser.setKeyColumn(1);
        parser.setValueColumn(0);
        _networkVsResultFolder = parser.parse();       
	}
	
	/**
	 * Builds all paths from the master table entry, so networkFile must be a key loaded by
	 * loadMasterTable(); an unknown key yields the text "null" in the matrix path and output
	 * folder.
	 */
	private void runCoocDriverDetection(String networkFile) {
	       
		String networkLocation = getNetworkRootFolder() + File.separator + networkFile;
		String taxonMatrixLocation = getMatrixRootFolder() + File.separator + _networkVsMatrix.get(networkFile);
		String outputFolder = getOutputRootFolder()+  File.separator  +_networkVsResultFolder.get(networkFile);
		System.out.println("Writing results to "+outputFolder);
		File outputFolderFile = new File(outputFolder);
		// mkdirs creates missing parent folders too, so a nested result folder name works on a
		// fresh output root.
		if(!outputFolderFile.exists())
			outputFolderFile.mkdirs();
		
		//Read matrix
		Matrix matrix = new Matrix();
		// The replacement table must be set before readMatrix so that row and column names are
		// rewritten while reading.
		matrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		matrix.readMatrix(taxonMatrixLocation, false);			
		System.out.println("Matrix: "+matrix.getMatrix().rows()+" rows and "+matrix.getMatrix().columns()+ " columns...");
		//End read matrix
		
		//Read network
		String networkName = IOTools.getFileWithoutDir(networkLocation).replace(".gdl","");
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(networkLocation);
		network.getGraph().setIdentifier(networkName);
		System.out.println("Network "+network.getGraph().getIdentifier()+ " loaded with "+network.getGraph().getNumNodes()+" nodes and "+network.getGraph().getNumArcs()+" arcs");
		//End read network
		
		//Detection selected sample groups
		Set<String> selectedSampleGroups = new HashSet<String>();
		// Outside test mode the set stays empty and is passed to the detector as is.
		if(isTest())
			selectedSampleGroups.add(testSampleGroup);
		//End selected sample groups
		
		//Detection of co-occurrence drivers
		CooccurrenceDrivingSampleGroupDetector coocDriverDetector = new CooccurrenceDrivingSampleGroupDetector();
		coocDriverDetector.setMatrix(matrix);
		coocDriverDetector.setNetwork(network);
		coocDriverDetector.setSampleGroupLocation(getSampleGroupFileLocation());
		// Test mode trades statistical rigour for speed: 10 iterations and a permissive 0.5
		// p-value threshold.
		if(!isTest()){
			coocDriverDetector.setIterations(getIterationNumber());	
			coocDriverDetector.setLocalPatternPValThreshold(PVAL_THRESHOLD);
		}
		else{
			coocDriverDetector.setIterations(10);
			coocDriverDetector.setLocalPatternPValThreshold(0.5);
		}
		coocDriverDetector.setComputeFullScore(true);
		coocDriverDetector.setEffectSizeThreshold(1.0);
		coocDriverDetector.setOutputFolder(outputFolder);
		coocDriverDetector.setSelectedSampleGroups(selectedSampleGroups);
		coocDriverDetector.setFormat("text");
		// Detection must run before the table and group exports below, which write its results
		// into outputFolder.
		coocDriverDetector.detectCoocDrivers();
		coocDriverDetector.createTable(outputFolder);
		coocDriverDetector.exportGlobalEdges(outputFolder);
		coocDriverDetector.exportGroupFiles(outputFolder);
		//End co-occurrence driver detection
		if(isExportDriverNetwork())
			coocDriverDetector.getNetwork().save(outputFolder+"/"+networkName+"_sampleimpact.gdl");
		// The detector settings are written next to the results so that each output folder records
		// how it was produced.
		IOTools.exportStringToFile(coocDriverDetector.toString(), outputFolder+"/settings_"+network.getGraph().getIdentifier()+".txt");
		System.out.println(coocDriverDetector.toString());
	}
	
	/**
	 * Reads a tab-delimited adjusted p-value table whose first three columns are node one, node
	 * two and region, and collects the edges as "node1->node2".
	 */
	public class SampleGroupAdjustedPvalFileParser extends GenericDelimFlatFileParser{
		
		public Set<String> edges = new HashSet<String>();
		public Map<String, String> edgeVsRegion = new HashMap<String, String>();
		/**
		 * Empty means every row is accepted; otherwise only rows whose third column equals it
		 * exactly.
		 */
		public String region = "";
		public double threshold = 0.15;
						
		public SampleGroupAdjustedPvalFileParser(){
			super.init();
		}
		
		public void parse(){	
			super.setInputDelimiter("\t");
			// The delimiter must be set before goThroughLines(), because processLine splits each
			// line with it.
			super.goThroughLines();	
		}

		@Override
		protected String processLine(String line){
			// The line with counter 0 is skipped as the header row.
			if(this.getLineCounter() > 0){
				// A data line with fewer than three tab-separated fields throws
				// ArrayIndexOutOfBoundsException.
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = splitted[0];
				String node2 = splitted[1];
				String node3 = splitted[2];	
				// Example: the line "A\tB\tX" gives edge "A->B" with region "X".
				String edge = node1+"->"+node2;
				if(region.isEmpty() || node3.equals(region)){
					edges.add(edge);
					// A repeated edge is kept once in edges, and the region from its last accepted
					// line overwrites earlier ones here.
					edgeVsRegion.put(edge, node3);
				}
			}
			// The return value carries no data; results are gathered in the public fields.
			return("");
		}	 
	}
	
	public void runCoocDriverDetectionLoop() {
		
		loadMasterTable();
				
		String resultFolder = "";
		for(String networkLocation: _networkVsMatrix.keySet()) {
			// toString() throws NullPointerException if a network key has no result folder in the
			// second map.
			resultFolder  = _networkVsResultFolder.get(networkLocation).toString();
			if(!getSelectedResults().isEmpty() && !getSelectedResults().contains(resultFolder))
					continue;
			System.out.println("Processing network "+resultFolder);
			runCoocDriverDetection(networkLocation);
		}
		
		System.out.println("Done.");
		System.out.println(this.toString());
	}
	
	/**
	 * Plots the top topEdgeNumber edges of each sample group, or only the group equal to region
	 * (case-insensitive) when region is non-empty.
	 */
	private void plotTopRegionallyDrivenEdges(String region, String networkFile, String edgePValueRootFolder, int topEdgeNumber){
		
		String taxonMatrixLocation = getMatrixRootFolder() + File.separator + _networkVsMatrix.get(networkFile);
		String outputFolder = getOutputRootFolder() + File.separator +_networkVsResultFolder.get(networkFile).toString();
		
		File outputFolderFile = new File(outputFolder);
		if(!outputFolderFile.exists())
			outputFolderFile.mkdirs();
		
        Matrix matrix = new Matrix();
        matrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
        matrix.readMatrix(taxonMatrixLocation, false);
        
        // Edge tables for this network are read from the subfolder of edgePValueRootFolder that
        // has the same result folder name.
        String edgePValueFolder = edgePValueRootFolder+File.separator+_networkVsResultFolder.get(networkFile).toString();
        networkFile = IOTools.getFileWithoutDir(networkFile);
        // The network file path is reduced to its bare name because the analyser looks up the edge
        // tables by that name.
        networkFile = networkFile.replace(".gdl", "");
        System.out.println("Network name: "+networkFile);
        System.out.println("Edge p-value location: "+edgePValueFolder);
        System.out.println("Output folder: "+outputFolder);
        
        CooccurrenceDrivingSampleGroupAnalyser analyser = new CooccurrenceDrivingSampleGroupAnalyser();
        analyser.setMatrix(matrix);
        analyser.setNetworkName(networkFile);
        analyser.setSampleGroupFile(_sampleGroupFileLocation);
        analyser.setResultFolder(outputFolder);
        analyser.setEdgeTableRootFolder(edgePValueFolder);
        
        // Edges are ranked by something other than p-value, and only edges unique to the group are
        // kept.
        boolean sortByPval = false;
        boolean edgesUniqueToGroup = true;
        
        Groups sampleGroups = new Groups();   
		sampleGroups.parseGroupsFile(_sampleGroupFileLocation, false);
		// Only layer 0 of the sample group file supplies the group names.
		Set<String> groups = sampleGroups.getLayer(0);
        for(String group: groups){
			if(!group.equalsIgnoreCase(region) && !region.isEmpty())
				continue;
			List<Integer> samples = CooccurrenceDrivingSampleGroupDetector.getSampleIndicesOfGroup(group, sampleGroups, matrix);		
			// Groups with no samples in the matrix are reported on stderr and skipped, so a
			// station list covering other samples does not abort the run.
			if(!samples.isEmpty()){
				System.out.println("Plotting top "+topEdgeNumber+" edges for group: "+group);
				analyser.plotTopNEdges(group, topEdgeNumber, sortByPval, false, edgesUniqueToGroup);		
			}
			else
				System.err.println("No samples for group: "+group+"! This group is omitted.");
		}			
	}
	
	/**
	 * Plots each edge listed in one adjusted p-value table; with an empty region every edge is
	 * plotted under its own region from the table.
	 */
	private void plotSignificantEdges(String region, String adjustedPValueTable, String networkFile){
		
		String taxonMatrixLocation = getMatrixRootFolder() + File.separator + _networkVsMatrix.get(networkFile);
		String outputFolder = getOutputRootFolder() + File.separator +_networkVsResultFolder.get(networkFile).toString();
		Set<String> selectedEdges = new HashSet<String>();
		
		File outputFolderFile = new File(outputFolder);
		if(!outputFolderFile.exists())
			outputFolderFile.mkdirs();
		
		//Read matrix
		Matrix matrix = new Matrix();
		matrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		matrix.readMatrix(taxonMatrixLocation, false);			
		//End read matrix

	    SampleGroupAdjustedPvalFileParser parser = new SampleGroupAdjustedPvalFileParser();
   
	    parser.setInputLocation(adjustedPValueTable);
	    parser.region = region;
	    parser.parse();
	    // Edges come back as a HashSet, so the plotting order is not the order of the table.
	    selectedEdges = parser.edges;
		
		CooccurrenceDrivingSampleGroupDetector coocDriverDetector = new CooccurrenceDrivingSampleGroupDetector();
		coocDriverDetector.setMatrix(matrix);
		coocDriverDetector.setSampleGroupLocation(_sampleGroupFileLocation);
		
		// The original argument is kept because region is overwritten inside the loop; testing
		// region.isEmpty() there would only work for the first edge.
		String tempRegion = region;
		for(String edge: selectedEdges){
			if(tempRegion.isEmpty())
				region = parser.edgeVsRegion.get(edge);
			System.out.println("Plotting edge "+edge+ " for region "+region);
			// Example file name: result folder "R", region "X" and edge "A->B" give
			// outputFolder/R_X_A-vs-B.pdf.
			coocDriverDetector.plotEdge(edge
										, region
										, outputFolder+File.separator+_networkVsResultFolder.get(networkFile)+"_"+region+"_"+edge.replace("->", "-vs-")+".pdf"
										, false);
		}
	}
	
	/**
	 * Finds, for each selected network, the adjusted p-value tables whose names contain
	 * ADJUSTED_PVALUE_NAME_PART and the given p-value, and plots their edges.
	 */
	public void runPlottingLoopSigEdges(String region, String edgePValueFolder, Double pValue){
		
		loadMasterTable();
		System.out.println(_networkVsResultFolder.toString());
		String resultFolder = "", adjustedPValueTable = "";
		for(String networkLocation: _networkVsMatrix.keySet()) {
			resultFolder  = _networkVsResultFolder.get(networkLocation).toString();
			System.out.println("result folder: "+resultFolder);
			if(!getSelectedResults().isEmpty() && !getSelectedResults().contains(resultFolder))
					continue;
			File resultNetworkSpecFolder = new File(edgePValueFolder+File.separator+resultFolder);
			// Networks without a p-value folder, or with an empty one, are skipped rather than
			// failing the whole loop.
			if(!resultNetworkSpecFolder.exists() || resultNetworkSpecFolder.list().length == 0)
				continue;
			for(String child: resultNetworkSpecFolder.list()){
				// Matching is by substring on Double.toString, e.g. 0.05 matches a file named
				// "edges_bhcorrected_0.05.txt"; every matching table in the folder is plotted.
				if(child.contains(ADJUSTED_PVALUE_NAME_PART) && child.contains(pValue.toString())){
					System.out.println("Plotting significant edges in table "+child+" for network "+resultFolder);
					adjustedPValueTable = edgePValueFolder+File.separator+resultFolder+File.separator+child;
					plotSignificantEdges(region, adjustedPValueTable, networkLocation);
				}
			}
			// In test mode only the first network that passes the filters and has a non-empty
			// folder is handled.
			if(_test)
				break;
		}
		System.out.println("Plotting done.");
		System.out.println(this.toString());
	}
	
	/**
	 * Same filtering as the detection loop, but plots top edges per group from tables under
	 * edgePValueRootFolder.
	 */
	public void runPlottingLoopTopEdges(String region, String edgePValueRootFolder, int topEdgeNumber){

		loadMasterTable();
		String resultFolder = "";
		for(String networkLocation: _networkVsMatrix.keySet()) {
			resultFolder  = _networkVsResultFolder.get(networkLocation).toString();
			if(!getSelectedResults().isEmpty() && !getSelectedResults().contains(resultFolder))
					continue;
			System.out.println("Plotting top edges for network "+resultFolder);
			plotTopRegionallyDrivenEdges(region, networkLocation, edgePValueRootFolder, topEdgeNumber);
			// In test mode the loop stops after the first network that passes the result filter.
			if(_test)
				break;
		}
		System.out.println("Plotting done.");
		System.out.println(this.toString());
	}

	public String getMasterTableLocation() {
		return _masterTableLocation;
	}

	public void setMasterTableLocation(String _masterTableLocation) {
		this._masterTableLocation = _masterTableLocation;
	}

	public String getNetworkRootFolder() {
		return _networkRootFolder;
	}

	public void setNetworkRootFolder(String _networkRootFolder) {
		this._networkRootFolder = _networkRootFolder;
	}

	public String getMatrixRootFolder() {
		return _matrixRootFolder;
	}

	public void setMatrixRootFolder(String _matrixRootFolder) {
		this._matrixRootFolder = _matrixRootFolder;
	}

	public String getOutputRootFolder() {
		return _outputRootFolder;
	}

	public void setOutputRootFolder(String _outputRootFolder) {
		this._outputRootFolder = _outputRootFolder;
	}


	public String getSampleGroupFileLocation() {
		return _sampleGroupFileLocation;
	}


	public void setSampleGroupFileLocation(String _sampleGroupFileLocation) {
		this._sampleGroupFileLocation = _sampleGroupFileLocation;
	}

	public Set<String> getSelectedResults() {
		return _selectedResults;
	}

	public void setSelectedResults(Set<String> _selectedResults) {
		this._selectedResults = _selectedResults;
	}

	public Integer getIterationNumber() {
		return _iterationNumber;
	}

	public void setIterationNumber(Integer _iterationNumber) {
		this._iterationNumber = _iterationNumber;
	}
	public boolean isExportDriverNetwork() {
		return _exportDriverNetwork;
	}

	public void setExportDriverNetwork(boolean _exportDriverNetwork) {
		this._exportDriverNetwork = _exportDriverNetwork;
	}

	public boolean isTest() {
		return _test;
	}

	public void setTest(boolean _test) {
		this._test = _test;
	}
	
	@Override
	public String toString(){
		
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		
		String params = "Co-occurrence driver detection wrapper"+"\n";
		
		params += commentSymbol+"INPUT"+"\n";
		params += commentSymbol+"Master table location"+paramValSeparator+getMasterTableLocation()+endOfLine;
		params += commentSymbol+"Network root folder"+paramValSeparator+getNetworkRootFolder()+endOfLine;
		params += commentSymbol+"Matrix root folder"+paramValSeparator+getMatrixRootFolder()+endOfLine;
		params += commentSymbol+"Sample group location"+paramValSeparator+getSampleGroupFileLocation()+endOfLine;
		params += commentSymbol+"Selected results"+paramValSeparator+getSelectedResults()+endOfLine;
		
		params += commentSymbol+"PARAMETER"+endOfLine;
		params += commentSymbol+"Iteration number"+paramValSeparator+getIterationNumber()+endOfLine;
				
		return params;
	}
	
	
	/**
	 * The flags below pick the job: plot runs the significant-edge plotting, otherwise detection
	 * runs; remote takes the sample group file, master table and output folder from args[0] to
	 * args[2].
	 */
	public static void main(String[] args){
		
		boolean remote = false;
		boolean test = false;
		boolean plot = true;
		
		String sampleGroupFile = "";
		String networkRootFolder = "", matrixRootFolder = "";
		String masterTableLocation = "";
		String outputFolder = "";
		String edgePValueFolder = "";
		String type = "ocean";

		if(remote){
			String workDir = "/work/researcher/CoocDrivers/";
			networkRootFolder = workDir+"Resources";
			matrixRootFolder = networkRootFolder;
			sampleGroupFile = args[0];
			masterTableLocation = args[1];
			outputFolder = args[2];
		}
		else{
			String coocDriverRoot = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers/";
			edgePValueFolder = coocDriverRoot+"/OutputOceans";
			
			// type selects the sample group file and output folder; any other value leaves both
			// empty.
			if(type.equals("ocean")){
				sampleGroupFile = coocDriverRoot+"/station_vs_ocean.txt";
				outputFolder = coocDriverRoot+"/OutputOceanTest/";
				if(plot)
					outputFolder = coocDriverRoot+"/OceanPlots";
			}
			else if(type.equals("nutrient")){
				sampleGroupFile = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling2/station_vs_nutrients.txt";
				outputFolder = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/PlotNutrients";
			}
			networkRootFolder = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/TaxonNetworksFiltered/all/";
			matrixRootFolder =  "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/Input/ori_names/all/";
			masterTableLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers/MasterMapperRemote.txt";
		}
			
		Set<String> selectedResults = new HashSet<String>();		
		// In test mode only this one result folder is processed.
		if(test)
			selectedResults.add("Interfrac_SUR_08_5_vs_20_180");

		CooccurrenceDrivingSampleGroupWrapper wrapper = new CooccurrenceDrivingSampleGroupWrapper();
		wrapper.setMatrixRootFolder(matrixRootFolder);
		wrapper.setNetworkRootFolder(networkRootFolder);
		wrapper.setSampleGroupFileLocation(sampleGroupFile);
		wrapper.setOutputRootFolder(outputFolder);
		wrapper.setMasterTableLocation(masterTableLocation);
		wrapper.setExportDriverNetwork(false);
		wrapper.testSampleGroup = "CARI";
		wrapper.setIterationNumber(500);
		wrapper.setTest(test);
		wrapper.setSelectedResults(selectedResults);
		
		if(!plot){
			wrapper.runCoocDriverDetectionLoop();
		}
		else{
			// An empty region plots every significant edge under the region listed for it in each
			// table, using tables for p-value 0.05.
			wrapper.runPlottingLoopSigEdges("", edgePValueFolder, 0.05);
		}
	}
}
