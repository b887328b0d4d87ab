/*
 * Runs co-occurrence driver detection, or plots driver edges, for every network listed in a master
 * table. `loadMasterTable` turns that table into two maps keyed by network file: one to a matrix
 * file and one to a result folder. Each public loop reloads the maps, skips networks whose result
 * folder is not in the selected set, and passes each remaining network to a private worker. The
 * worker builds paths from the root folders, creates the output folder, reads the matrix, and
 * hands the data to a detector or analyser. Setters must be called before a loop, because the
 * constructor leaves every location empty.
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

/*
 Executes the CooccurrenceDrivingSampleGroupDetector for a set of CoNet results and input sets. This is mainly useful if all networks are to be examined.
 Also offers (not very dynamic) methods for plotting edges listed in tables of adjusted p-values and the top edges per sample group.
 */
public class CooccurrenceDrivingSampleGroupWrapper {

	/**
	 * Local pattern p-value threshold for detection runs outside test mode; test runs use 0.5
	 * instead.
	 */
	public static double PVAL_THRESHOLD = 0.05;
	/**
	 * Substring a file name must contain to be treated as an adjusted p-value table in
	 * `runPlottingLoopSigEdges`.
	 */
	public static String ADJUSTED_PVALUE_NAME_PART = "bhcorrected";

	private String _masterTableLocation;
	private String _networkRootFolder;
	private String _matrixRootFolder;
	private String _outputRootFolder;
	private String _sampleGroupFileLocation;
	/**
	 * Result folder names to process; an empty set means every network in the master table is
	 * processed.
	 */
	private Set<String> _selectedResults;
	private Integer _iterationNumber;

	private boolean _exportDriverNetwork;
	private boolean _test;
	/**
	 * The only sample group given to the detector in test mode; outside test mode the detector
	 * gets an empty group set.
	 */
	public String testSampleGroup;
	// Maps network file to matrix file and network file to result folder, as listed in the master table
	private Map<String, Object> _networkVsMatrix;
	/**
	 * Both maps are keyed by the same master table column, so every network key in one map is also
	 * a key in the other.
	 */
	private Map<String, Object> _networkVsResultFolder;

	public CooccurrenceDrivingSampleGroupWrapper() {
		// All locations start empty, so a loop run before the setters builds paths from the
		// separator alone.
		_masterTableLocation = "";
		_networkRootFolder = "";
		_matrixRootFolder = "";
		_outputRootFolder = "";
		_sampleGroupFileLocation = "";
		_selectedResults = new HashSet<String>();
		// Default iteration count comes from the detector class until `setIterationNumber`
		// overrides it.
		_iterationNumber = CooccurrenceDrivingSampleGroupDetector.DEFAULT_ITER_NUMBER;
		_exportDriverNetwork = false;
		_test = false;
		testSampleGroup = "nutrientgroup1";

		_networkVsMatrix = new HashMap<>();
		_networkVsResultFolder = new HashMap<>();
	}

	@SuppressWarnings("deprecation")
	private void loadMasterTable() {
		// Load network vs matrix
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getMasterTableLocation());
		// The master table is parsed twice with the same key column (index 1, the network file);
		// only the value column changes, index 2 for the matrix and index 0 for the result folder.
		// Lines starting with `#` are skipped.
		parser.setCommentSymbol("#");
		parser.setKeyColumn(1);
		parser.setValueColumn(2);
		// <network;table>
		_networkVsMatrix = parser.parse();

		// Load network vs result folder
		parser = new TwoColumnHashMapParser(getMasterTableLocation());
		parser.setCommentSymbol("#");
		parser.setKeyColumn(1);
		parser.setValueColumn(0);
		_networkVsResultFolder = parser.parse();
	}

	private void runCoocDriverDetection(String networkFile) {
		// Network, matrix and output paths are the root folder plus the file or folder name from
		// the master table. For example, network root `N` and network `x.gdl` give `N/x.gdl` on a
		// system whose separator is `/`.
		String networkLocation = this.getNetworkRootFolder() + "" + File.separator + "" + networkFile;
		String taxonMatrixLocation = this.getMatrixRootFolder() + "" + File.separator + "" + _networkVsMatrix.get(networkFile);
		String outputFolder = this.getOutputRootFolder() + "" + File.separator + "" + this._networkVsResultFolder.get(networkFile);
		System.out.println("Writing results to " + outputFolder);
		File outputFolderFile = new File(outputFolder);
		if (!outputFolderFile.exists()) {
			// `mkdirs` also creates missing parent folders, so a nested result folder name from
			// the master table works.
			outputFolderFile.mkdirs();
		}

		// Load matrix and set special chars replacement table
		Matrix matrix = new Matrix();
		// The replacement table is set before `readMatrix` so it is in place when the matrix file
		// is read.
		matrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		matrix.readMatrix(taxonMatrixLocation, false);
		System.out.println("Matrix: " + matrix.getMatrix().rows() + " rows and " + matrix.getMatrix().columns() + " columns...");

		// Load network
		String networkName = IOTools.getFileWithoutDir(networkLocation).replace(".gdl", "");
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(networkLocation);
		network.getGraph().setIdentifier(networkName);
		System.out.println("Network " + network.getGraph().getIdentifier() + " loaded with "
						+ network.getGraph().getNumNodes() + " nodes and " + network.getGraph().getNumArcs() + " arcs");

		// Select sample groups
		Set<String> selectedSampleGroups = new HashSet<>();
		// Only test mode fills the group set, limiting detection to `testSampleGroup`.
		if (this.isTest()) {
			selectedSampleGroups.add(this.testSampleGroup);
		}

		CooccurrenceDrivingSampleGroupDetector coocDriverDetector = new CooccurrenceDrivingSampleGroupDetector();
		coocDriverDetector.setMatrix(matrix);
		coocDriverDetector.setNetwork(network);
		coocDriverDetector.setSampleGroupLocation(getSampleGroupFileLocation());

		if (!this.isTest()) {
			// Use user-specified values
			coocDriverDetector.setIterations(this.getIterationNumber());
			coocDriverDetector.setLocalPatternPValThreshold(PVAL_THRESHOLD);
		} else {
			// Take values that keep test runtime short
			coocDriverDetector.setIterations(10);
			coocDriverDetector.setLocalPatternPValThreshold(0.5);
		}

		coocDriverDetector.setComputeFullScore(true);
		coocDriverDetector.setEffectSizeThreshold(1.0);
		coocDriverDetector.setOutputFolder(outputFolder);
		coocDriverDetector.setSelectedSampleGroups(selectedSampleGroups);
		coocDriverDetector.setFormat("text");		

		// Run detection
		coocDriverDetector.detectCoocDrivers();
		// Export results
		coocDriverDetector.createTable(outputFolder);
		coocDriverDetector.exportGlobalEdges(outputFolder);
		coocDriverDetector.exportGroupFiles(outputFolder);

		if (isExportDriverNetwork()) {
			coocDriverDetector.getNetwork().save(outputFolder + "/" + networkName + "_sampleimpact.gdl");
		}
		// The detector's own settings are saved next to its results as `settings_<network>.txt`.
		IOTools.exportStringToFile(coocDriverDetector.toString(), outputFolder + "/settings_" + network.getGraph().getIdentifier() + ".txt");
		System.out.println(coocDriverDetector.toString());
	}

	/**
	 * Reads a tab-delimited table whose first three columns are source node, target node and
	 * region. Each data row becomes an edge `source->target`, kept only when `region` is empty or
	 * equals the row's region. Every data row must have at least three fields, or the split
	 * indexing fails.
	 */
	public class SampleGroupAdjustedPvalFileParser extends GenericDelimFlatFileParser {

		public Set<String> edges;
		public Map<String, String> edgeVsRegion;
		public String region;
		public double threshold;

		public SampleGroupAdjustedPvalFileParser() {
			super();

			edges = new HashSet<>();
			edgeVsRegion = new HashMap<>();
			region = "";
			threshold = 0.15;
			// `init` is called after the fields are set, so the base parser starts from the state
			// built here.
			super.init();
		}

		@Override
		public void parse() {
			this.setInputDelimiter("\t");
			this.goThroughLines();
		}

		@Override
		protected String processLine(String line) {

			// Skip the header line
			if (getLineCounter() > 0) {
				String[] splitted = line.split(this.getInputDelimiter());
				String node1 = splitted[0];
				String node2 = splitted[1];
				String node3 = splitted[2];

				String edge = node1 + "->" + node2;
				if (region.isEmpty() || node3.equals(region)) {
				// The set drops duplicate edges, but the map keeps the region of the last matching
				// row for a repeated edge.
				edges.add(edge);
				edgeVsRegion.put(edge, node3);
				}
			}
			return "";
		}
	}

	public void runCoocDriverDetectionLoop() {

		// The master table is reloaded on each call, so changes to its location take effect on the
		// next loop.
		this.loadMasterTable();

		String resultFolder = "";
		// HashMap key order is unspecified, so networks are processed in no fixed order.
		for (String networkLocation : this._networkVsMatrix.keySet()) {
			// `toString` on the looked-up value requires every network key to have a result
			// folder; both maps come from the same table rows.
			resultFolder = this._networkVsResultFolder.get(networkLocation).toString();

			// Test whether this network is in the considered set of results
			if (!this.getSelectedResults().isEmpty() && !this.getSelectedResults().contains(resultFolder)) {
				continue;
			}

			System.out.println("Processing network " + resultFolder);
			this.runCoocDriverDetection(networkLocation);

		}
		System.out.println("Done.");
		System.out.println(this.toString());
	}

	private void plotTopRegionallyDrivenEdges(String group, String networkFile, String edgePValueRootFolder, int topEdgeNumber) {
		// All map lookups use the full `networkFile` before it is reassigned below to a bare name
		// without `.gdl`.
		String taxonMatrixLocation = this.getMatrixRootFolder() + "" + File.separator + "" + _networkVsMatrix.get(networkFile);
		String outputFolder = this.getOutputRootFolder() + "" + File.separator + "" + this._networkVsResultFolder.get(networkFile).toString();

		File outputFolderFile = new File(outputFolder);
		if (!outputFolderFile.exists()) {
			outputFolderFile.mkdirs();
		}

		// Load matrix and set special chars replacement table
		Matrix matrix = new Matrix();
		matrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		matrix.readMatrix(taxonMatrixLocation, false);

		// Edge p-value tables are read from the result folder of the same name under
		// `edgePValueRootFolder`.
		String edgePValueFolder = edgePValueRootFolder + "" + File.separator + "" + this._networkVsResultFolder.get(networkFile).toString();
		networkFile = IOTools.getFileWithoutDir(networkFile);
		networkFile = networkFile.replace(".gdl", "");

		System.out.println("Network name: " + networkFile);
		System.out.println("Edge p-value location: " + edgePValueFolder);
		System.out.println("Output folder: " + outputFolder);

		CooccurrenceDrivingSampleGroupAnalyser analyser = new CooccurrenceDrivingSampleGroupAnalyser();
		analyser.setMatrix(matrix);
		analyser.setNetworkName(networkFile);
		analyser.setSampleGroupFile(this._sampleGroupFileLocation);
		analyser.setResultFolder(outputFolder);
		analyser.setEdgeTableRootFolder(edgePValueFolder);

		// Set ranking condition
		boolean sortByPval = false;
		boolean edgesUniqueToGroup = true;

		Groups sampleGroups = new Groups();
		sampleGroups.parseGroupsFile(this._sampleGroupFileLocation, false);
		// Only groups in layer 0 of the sample group file are candidates for plotting.
		Set<String> groups = sampleGroups.getLayer(0);

		List<Integer> samples;
		for (String group2 : groups) {
			// An empty `group` plots every group; otherwise only the group matching it, ignoring
			// case, is plotted.
			if (!group2.equalsIgnoreCase(group) && !group.isEmpty()) {
				continue;
			}
			samples = CooccurrenceDrivingSampleGroupDetector.getSampleIndicesOfGroup(group2, sampleGroups, matrix);
			// A group with no samples in the matrix gets an error message instead of a plot, and
			// the loop continues with the next group.
			if (!samples.isEmpty()) {
				System.out.println("Plotting top " + topEdgeNumber + " edges for group: " + group2);
				analyser.plotTopNEdges(group2, topEdgeNumber, sortByPval, false, edgesUniqueToGroup);
			} else {
				System.err.println("No samples for group: " + group2 + "! This group is omitted.");
			}
		}
	}

	private void plotSignificantEdges(String region, String adjustedPValueTable, String networkFile) {

		String taxonMatrixLocation = this.getMatrixRootFolder() + "" + File.separator + "" + _networkVsMatrix.get(networkFile);
		String outputFolder = this.getOutputRootFolder() + "" + File.separator + "" + this._networkVsResultFolder.get(networkFile).toString();
		// This empty set is replaced by the parser's edge set once the table is parsed.
		Set<String> selectedEdges = new HashSet<>();

		File outputFolderFile = new File(outputFolder);
		if (!outputFolderFile.exists()) {
			outputFolderFile.mkdirs();
		}

		// Load matrix and set special chars replacement table
		Matrix matrix = new Matrix();
		matrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		matrix.readMatrix(taxonMatrixLocation, false);

		SampleGroupAdjustedPvalFileParser parser = new SampleGroupAdjustedPvalFileParser();
		parser.setInputLocation(adjustedPValueTable);
		// A non-empty region makes the parser keep only rows of that region; an empty one keeps
		// all rows.
		parser.region = region;

		parser.parse();
		selectedEdges = parser.edges;

		CooccurrenceDrivingSampleGroupDetector coocDriverDetector = new CooccurrenceDrivingSampleGroupDetector();
		coocDriverDetector.setMatrix(matrix);
		coocDriverDetector.setSampleGroupLocation(this.getSampleGroupFileLocation());

		// The original argument is saved because `region` is reassigned inside the loop. Without
		// the copy, the first edge's region would become non-empty and every later edge would keep
		// it instead of its own region.
		String tempRegion = region;
		for (String edge : selectedEdges) {
			// Without a given region, take the region listed for the edge
			if (tempRegion.isEmpty()) {
				region = parser.edgeVsRegion.get(edge);
			}
			// Plot the sample group distributions
			System.out.println("Plotting edge " + edge + " for region " + region);
			// Each plot is written as `<resultFolder>_<region>_<source>-vs-<target>.pdf`. For
			// example, result folder `R1`, region `North` and edge `A->B` give
			// `R1_North_A-vs-B.pdf`.
			coocDriverDetector.plotEdge(edge, region, outputFolder + "" + File.separator + "" + this._networkVsResultFolder.get(networkFile) + "_" + region + "_" + edge.replace("->", "-vs-") + ".pdf",
							false);
		}
	}

	/**
	 * Plots the significant edges of every adjusted p-value table found under
	 * `edgePValueFolder/<resultFolder>` for each selected network.
	 */
	public void runPlottingLoopSigEdges(String region, String edgePValueFolder, Double pValue) {

		this.loadMasterTable();

		System.out.println(_networkVsResultFolder.toString());

		String resultFolder = "";
		String adjustedPValueTable = "";

		for (String networkLocation : _networkVsMatrix.keySet()) {
			resultFolder = _networkVsResultFolder.get(networkLocation).toString();

			System.out.println("result folder: " + resultFolder);

			// Test whether this network is in the considered set of results
			if (!this.getSelectedResults().isEmpty() && !this.getSelectedResults().contains(resultFolder)) {
				continue;
			}

			File resultNetworkSpecFolder = new File(edgePValueFolder + File.separator + resultFolder);
			// Networks without an existing, non-empty p-value folder are skipped without a
			// message.
			if (resultNetworkSpecFolder.exists() && resultNetworkSpecFolder.list().length > 0) {

				for (String child : resultNetworkSpecFolder.list()) {
					// A table is used only if its name contains both the adjusted marker and the
					// p-value text. `Double.toString` gives `0.05` for 0.05 but `1.0E-4` for
					// 0.0001, so file names must use the same notation.
					if (child.contains(ADJUSTED_PVALUE_NAME_PART) && child.contains(pValue.toString())) {
						System.out.println("Plotting significant edges in table " + child + " for network " + resultFolder);
						adjustedPValueTable = edgePValueFolder + File.separator + resultFolder + File.separator + child;
						this.plotSignificantEdges(region, adjustedPValueTable, networkLocation);
					}
				}
				// In test mode the loop stops after the first network that had a non-empty p-value
				// folder; every matching table in that folder is still plotted.
				if (_test) {
					break;
				}
			}

		}
		System.out.println("Plotting done.");
		System.out.println(this.toString());
	}

	public void runPlottingLoopTopEdges(String region, String edgePValueRootFolder, int topEdgeNumber) {

		this.loadMasterTable();

		String resultFolder = "";

		for (String networkLocation : _networkVsMatrix.keySet()) {
			resultFolder = _networkVsResultFolder.get(networkLocation).toString();

			// Test whether this network is in the considered set of results
			if (!this.getSelectedResults().isEmpty() && !this.getSelectedResults().contains(resultFolder)) {
				continue;
			}
			System.out.println("Plotting top edges for network " + resultFolder);
			// `region` is passed on as the group name, so an empty string plots the top edges of
			// every group.
			this.plotTopRegionallyDrivenEdges(region, networkLocation, edgePValueRootFolder, topEdgeNumber);

			// In test mode only the first selected network is plotted.
			if (_test) {
				break;
			}
		}
		System.out.println("Plotting done.");
		System.out.println(this.toString());
	}

	@Override
	public String toString() {
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";

		String params = "Co-occurrence driver detection wrapper" + "\n";
		params += commentSymbol + "INPUT\n";
		params += commentSymbol + "Master table location" + paramValSeparator + this.getMasterTableLocation() + endOfLine;
		params += commentSymbol + "Network root folder" + paramValSeparator + this.getNetworkRootFolder() + endOfLine;
		params += commentSymbol + "Matrix root folder" + paramValSeparator + this.getMatrixRootFolder() + endOfLine;
		params += commentSymbol + "Sample group location" + paramValSeparator + this.getSampleGroupFileLocation() + endOfLine;
		params += commentSymbol + "Selected results" + paramValSeparator + this.getSelectedResults() + endOfLine;

		params += commentSymbol + "PARAMETER" + endOfLine;
		params += commentSymbol + "Iteration number" + paramValSeparator + this.getIterationNumber() + endOfLine;

		return params;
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

	public static void main(String[] args) {

		// These flags are fixed in code: `remote` takes sample group file, master table and output
		// folder from `args[0]` to `args[2]`, and `plot` picks plotting over detection.
		boolean remote = false;
		boolean test = false;
		boolean plot = true;
		String sampleGroupFile = "";
		String networkRootFolder = "";
		String matrixRootFolder = "";
		String masterTableLocation = "";
		String outputFolder = "";
		String edgePValueFolder = "";
		String type = "ocean";

		if (remote) {
			String workDir = "/work/user/CoocDrivers/";
			networkRootFolder = workDir + "Resources";
			matrixRootFolder = networkRootFolder;
			sampleGroupFile = args[0];
			masterTableLocation = args[1];
			outputFolder = args[2];
		} else {
			String coocDriverRoot = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers/";
			edgePValueFolder = coocDriverRoot + "/OutputOceans";

			// `type` chooses the sample group file and output folder. With `plot` set, the ocean
			// output is redirected to a plot folder.
			if (type.equals("ocean")) {
				sampleGroupFile = coocDriverRoot + "/station_vs_ocean.txt";
				outputFolder = coocDriverRoot + "/OutputOceanTest/";
				if (plot) {
					outputFolder = coocDriverRoot + "/OceanPlots";
				}
			} else if (type.equals("nutrient")) {
				sampleGroupFile = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling2/station_vs_nutrients.txt";
				outputFolder = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/PlotNutrients";
			}
			networkRootFolder = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TaxonNetworksFiltered/all/";
			matrixRootFolder = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/Input/ori_names/all/";
			masterTableLocation = "/Users/user/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers/MasterMapperRemote.txt";
		}

		Set<String> selectedResults = new HashSet<String>();
		// Test mode restricts the run to a single result folder.
		if (test) {
			selectedResults.add("Interfrac_SUR_08_5_vs_20_180");
		}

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

		if (!plot) {
			wrapper.runCoocDriverDetectionLoop();
		} else {
			// Empty region plots edges of all regions found in each table, using tables named for
			// p-value 0.05.
			wrapper.runPlottingLoopSigEdges("", edgePValueFolder, 0.05);
		}
	}

}
