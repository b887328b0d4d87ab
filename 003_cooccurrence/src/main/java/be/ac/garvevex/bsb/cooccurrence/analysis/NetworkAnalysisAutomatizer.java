/*
 * Runs a fixed series of analyses on one co-occurrence network and writes tables, plots and
 * derived graphs into four subfolders of an output folder. Each public do* method starts with
 * init, which creates the folders and prunes unconnected nodes from the shared network, then
 * drives stats, network-property, clustering, node-group and R-backed regression helpers. The
 * steps depend on one another through state and files: doNetworkAnalysis stores the chosen MCL
 * inflation that doBodysiteConnectivityAnalysis requires, and doRegressions reads the text tables
 * that the two connectivity analyses write. The methods that use R close the shared connection on
 * every exit, whether they succeed or fail.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.core.EnsembleNetworkStatsProvider;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphPartitioner;
import be.ac.garvevex.bsb.cooccurrence.branotix.TaxaBodysiteBranoTix;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.cooccurrence.util.VectorToolsProvider;
import be.ac.garvevex.bsb.parsers.hmp.HMP16SRNAPatSchlossFullTableAnalyser;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Holds the network and the settings shared by all analysis steps; set the network, output folder
 * and flags first, then call the do* methods in an order that produces each step's inputs before
 * it runs.
 */
public class NetworkAnalysisAutomatizer {
	
	/**
	 * Network that every step reads and that init prunes in place; it must be set before any do*
	 * method runs, because init dereferences it. Several steps also write attributes onto it
	 * (labels, weights, habitat type), so later steps see those changes.
	 */
	private GraphDataLinker _finalNetwork;
	/**
	 * An empty value makes init replace it with the current directory; subfolder paths are built
	 * by appending PathwayinferenceConstants.PATH_SEPARATOR and a folder name.
	 */
	private String _outputFolder = "";
	private boolean _multigraph = false ;
	/**
	 * When true, doNetworkAnalysis rewrites the weight attribute before clustering, and both the
	 * optimum finder and the partitioner run in weighted MCL mode.
	 */
	private boolean _weightedMCL = false;
	/**
	 * Chooses between the 9 arc-count measures and the 22 degree-distribution measures in both
	 * connectivity analyses.
	 */
	private boolean _analyseArcGroups = false;
	/**
	 * Read only by doGenericStats, where it adds a cross-body-site report to the basic statistics
	 * file.
	 */
	private boolean _crossBodysite = false;
	/**
	 * NaN means no inflation has been chosen yet. doNetworkAnalysis stores the inflation with the
	 * highest modularity here, and doBodysiteConnectivityAnalysis refuses to run while the value
	 * is still NaN.
	 */
	private double _maxMCL = Double.NaN;
	/**
	 * Node attribute used to group nodes in doTaxonConnectivityAnalysis; it also appears in the
	 * titles and axis labels of the taxon regressions and the taxon MDS plot.
	 */
	private String _taxonomicLevel = TaxonomyProvider.CLASS;
	
	/**
	 * Row names that doRegressions drops from the body-site property table before fitting, so that
	 * only the remaining rows enter the body-site regressions.
	 */
	private String[] METADATA = {"DTPDIAST", "DTPHTIN", "AGEENR", "DVDPFPH",
			"DVDINTPH", "DTPWTLB", "Gender", "DTPBMI", "DTPSYSTL",
			"DTPPULSE"};
	
	/**
	 * Shared by the writer in doBodysiteConnectivityAnalysis and the reader in doRegressions, so
	 * renaming it changes both ends together.
	 */
	private static String BODYSITE_CONNECTIVITIES_TEXTFILE = "bodysiteConnectivityProperties.txt";
	/**
	 * Pairs the taxon text table written by doTaxonConnectivityAnalysis with the reader in
	 * doRegressions, in the same way as the body-site constant above.
	 */
	private static String TAXON_CONNECTIVITY_TEXTFILE = "taxonConnectivityProperties.txt";
	
	/**
	 * Subfolder names created by init. Each analysis method writes only into its own folder,
	 * except doRegressions, which writes into the two connectivity folders.
	 */
	public static String BASIC_STATS = "BasicStats";
	public static String NETWORK_PROPERTIES = "NetworkProperties";
	public static String BODYSITE_CONNECTIVITY = "BodysiteConnectivity";
	public static String TAXON_CONNECTIVITY = "TaxonConnectivity";
	/**
	 * Added to vector entries before taking logarithms so that zeros give a finite result. For
	 * example, a clustering coefficient of 0 becomes 0.00001, whose log2 is about -16.6 instead of
	 * negative infinity.
	 */
	public static double PSEUDO_COUNT = 0.00001;
	/**
	 * Base of every logarithm taken in doNetworkAnalysis; with 2.0 a degree of 8 maps to 3.
	 */
	public static double LOGARITHM = 2.0;
	/**
	 * Iteration count given to the node-group analysers that build the HTML connectivity tables.
	 * The network-property and text-table analysers are set to 0 instead.
	 */
	public static int ITERATION_NUMBER = 1000;
	/**
	 * Edge attribute name passed as the direction attribute to the hub-node queries and to most
	 * node-group analysers.
	 */
	public static String DIRECTION_ATTRIB = "direction";
	
	
	/**
	 * When true, the body-site step skips every createTable call, including the text table that
	 * doRegressions reads. It still saves the graphs, the similarity matrix and the plots.
	 */
	public boolean dontCreateBodysiteTables = false;
	/**
	 * Guards only the two HTML taxon tables; the taxon text table is written regardless of this
	 * flag.
	 */
	public boolean dontCreateTaxonTables = false;
	/**
	 * When true, doNetworkAnalysis skips the inflation scan, its plots, the inflation choice and
	 * the partitioned graph, and leaves _maxMCL unchanged.
	 */
	public boolean dontDoMCL = false;
	/**
	 * Passed to HMP16SRNAPatSchlossFullTableAnalyser.fillBodysiteMyHabitatsMap to select which
	 * body-site-to-area mapping fills the shared static map.
	 */
	public boolean useHMPBodyareas = false;
	

	/**
	 * A network must be supplied through setFinalNetwork before any analysis method is called.
	 */
	public NetworkAnalysisAutomatizer() {
	}
	
	/**
	 * Keeps the caller's network object itself, so the pruning and attribute changes made by the
	 * analyses show up in that object.
	 */
	public NetworkAnalysisAutomatizer(GraphDataLinker hmpFinalNetwork) {
		setFinalNetwork(hmpFinalNetwork);
	}
	
	/**
	 * Prepares every run by resolving and creating the output folder and its four subfolders, then
	 * pruning the shared network. Each public method calls it, so existing folders are left as
	 * they are, and pruning is repeated on an already pruned graph.
	 */
	private void init(){
		
        // The resolved directory is written back into the field, so later calls and
        // getOutputFolder return it rather than the empty string.
        if(_outputFolder.isEmpty()){
        	_outputFolder = ToolBox.getCurrentDir();
        }
		
		// mkdirs also creates any missing parent directories; the exists check only skips the call
		// when the folder is already there.
		File output = new File(_outputFolder);
		if(!output.exists()){
			output.mkdirs();
		}
		
		// The four subfolders are created unconditionally, even when the caller runs only one of
		// the analyses.
		File basicStats = new File(_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BASIC_STATS);
		if(!basicStats.exists()){
			basicStats.mkdirs();
		}
		
		File networkProps = new File(_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES);
		if(!networkProps.exists()){
			networkProps.mkdirs();
		}
		
		File bodysiteConnect = new File(_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY);
		if(!bodysiteConnect.exists()){
			bodysiteConnect.mkdirs();
		}
		
		File taxonConnect = new File(_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY);
		if(!taxonConnect.exists()){
			taxonConnect.mkdirs();
		}
		
		
		_finalNetwork.getGraph().hasNode("GENDER"+CooccurrenceAnalyser.BODYSITE_SEPARATOR+"GENDER-C");
		_finalNetwork.getGraph().hasNode("Number.of.Quality.Bases"+CooccurrenceAnalyser.BODYSITE_SEPARATOR+"Number-of-Quality-Bases");
		_finalNetwork.getGraph().hasNode("Redundant.Sequence"+CooccurrenceAnalyser.BODYSITE_SEPARATOR+"Redundant-Sequence");
		
		
		//Remove nodes without connection in the network
		BranoTix.removeSingleNodeComponents(_finalNetwork);

	}
	
	/**
	 * Writes overall ensemble statistics into BasicStats: the provider's text summary plus a
	 * cumulative edge-support table, a Jaccard similarity matrix between methods, a method-support
	 * bar plot and a heatmap.
	 */
	public void doGenericStats(){
		this.init();
		
		// getOutputFolder is read after init, so an empty folder setting has already been replaced
		// by the current directory here.
		String fileLocation = getOutputFolder()+PathwayinferenceConstants.PATH_SEPARATOR+BASIC_STATS+PathwayinferenceConstants.PATH_SEPARATOR+"basicStats.txt";
		String barPlotLocation = getOutputFolder()+PathwayinferenceConstants.PATH_SEPARATOR+BASIC_STATS+PathwayinferenceConstants.PATH_SEPARATOR+"edgeSupport.pdf";
		String simmatrixLocation = getOutputFolder()+PathwayinferenceConstants.PATH_SEPARATOR+BASIC_STATS+PathwayinferenceConstants.PATH_SEPARATOR+"methodSimilaritiesJaccard.txt";
		String heatmapPlotLocation = getOutputFolder()+PathwayinferenceConstants.PATH_SEPARATOR+BASIC_STATS+PathwayinferenceConstants.PATH_SEPARATOR+"methodEdgeOverlapJaccard.pdf";
		// Multi-edges are switched off before computeStats, which must run before any of the
		// getters below read results.
		EnsembleNetworkStatsProvider statsProvider = new EnsembleNetworkStatsProvider(getFinalNetwork());
		statsProvider.setMultiEdges(false);
		statsProvider.computeStats();
		// The two calls return the same cumulative counts, once as absolute numbers (false) and
		// once as percentages (true). Entry i holds the edges backed by at least i+1 methods.
		DoubleMatrix1D edgeCumulativeSupport = statsProvider.getCumulativeEdgeSupport(false);
		DoubleMatrix1D edgeCumulativeSupportPercent = statsProvider.getCumulativeEdgeSupport(true);
		String cumulativeSupportReport = "";
		// For example, counts [120, 45, 9] with percents [100, 37.5, 7.5] produce three lines, the
		// first being "Edges supported by at least 1 methods=120.0(100.0%)". Colt's get returns a
		// double, so the counts print with ".0".
		for(int i = 0 ; i < edgeCumulativeSupport.size(); i++){
			cumulativeSupportReport += "Edges supported by at least "+(i+1)+" methods="+edgeCumulativeSupport.get(i)+"("+edgeCumulativeSupportPercent.get(i)+"%)"+"\n";
		}
		// The summary is exported first and every later block is appended after it, so this call
		// has to stay ahead of the append calls.
		IOTools.exportStringToFile(statsProvider.getStats(), fileLocation);
		IOTools.appendStringToFile(cumulativeSupportReport, fileLocation);
		
		Matrix simMat = statsProvider.getSimilarityMatrix("jaccard");
		// The matrix is written to a file before plotting because plotHeatMap below takes the file
		// path, not the matrix object.
		simMat.writeMatrix(simmatrixLocation, "\t",true,true);
		statsProvider.plotMethodSupportUsingR(barPlotLocation);

		// Reads the Jaccard file written above and draws the method-overlap heatmap as a PDF in
		// the same folder.
		PlotTools.plotHeatMap(simmatrixLocation, heatmapPlotLocation, true);
		
		// Only in cross-body-site mode does a separate analyser run here and append its report to
		// the same statistics file.
		if(this.isCrossBodysite()){
			CrossBodysiteNetworkAnalyser crossBodysiteAnalyser = new CrossBodysiteNetworkAnalyser(getFinalNetwork());
			crossBodysiteAnalyser.analyseCrossBodysiteNetwork();
			IOTools.appendStringToFile(crossBodysiteAnalyser.getReport(), fileLocation);
		}
		System.out.println("General stats done.");
		
		
	}

	/**
	 * Computes topology properties of the network, writes hub-node listings, and fits two log-log
	 * regressions through R. Unless dontDoMCL is set, it then scans MCL inflation values, stores
	 * the one with the highest modularity in _maxMCL, and saves the network partitioned with that
	 * inflation.
	 */
	public void doNetworkAnalysis(){
		this.init();
		
		try {
		
			// The shared R connection is obtained once here; the finally block closes it on every
			// exit, including the exception paths.
			RConnection rConnection = RConnectionProvider.getInstance();
			
			// summary.txt starts with the calculator summary and later receives the regression
			// statistics and the MCL scan results by appending.
			String fileLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"summary.txt";
			String hubNodeFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"hubNodes.txt";
			String degreeLogLogPlotLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"degreeDistribLogLogPlot.pdf";
			String degreePlotLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"degreeDistribPlot.pdf";
			String invDegreeVsClusterCoeffiLogLogPlotLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"invDegreeVsClusterCoeffiLogLogPlot.pdf";
			String degreeVsClusterCoeffiPlotLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"degreeVsClusterCoeffiPlot.pdf";
			String degreeVsClusterCoeffiLogLogPlotLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"degreeVsClusterCoeffiLogLogPlot.pdf";
			String mclVsModularityPlotLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"mclVsModularitiesPlot.pdf";
			String mclVsClusNumPlotLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"mclVsClusterNumPlot.pdf";
			// The partitioned graph is saved under this name only when the MCL branch runs.
			String mclClusteredNetworkLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+NETWORK_PROPERTIES+PathwayinferenceConstants.PATH_SEPARATOR+"mclClusteredNetwork.gdl";
			
			
			//General network statistics
			NetworkPropertiesCalculator calculator = new NetworkPropertiesCalculator(getFinalNetwork());
						
			//Network summary
			IOTools.exportStringToFile(calculator.toString(), fileLocation);
			
			//Which are the hub nodes?
			IOTools.exportStringToFile("Top 10 hub nodes\n", hubNodeFile);
			// Each listing asks for ten nodes. The heading written before each call names the
			// listing that the arguments below it produce, so change a heading and its arguments
			// together.
			IOTools.appendStringToFile(calculator.getTopNConnectedNodes(10, false, false, "")+"\n", hubNodeFile);
			IOTools.appendStringToFile("Top 5 negative hub nodes\n", hubNodeFile);
			IOTools.appendStringToFile(calculator.getTopNConnectedNodes(10, false, true, DIRECTION_ATTRIB)+"\n", hubNodeFile);
			IOTools.appendStringToFile("Top 5 positive hub nodes\n", hubNodeFile);
			IOTools.appendStringToFile(calculator.getTopNConnectedNodes(10, true, false, DIRECTION_ATTRIB)+"\n", hubNodeFile);
			
			// One analyser serves all the body-site listings below as well as the full
			// cross-body-site analysis.
			CrossBodysiteNetworkAnalyser crossBodysiteAnalyser = new CrossBodysiteNetworkAnalyser(getFinalNetwork());
			
			
			IOTools.appendStringToFile("\nTop 10 nodes connecting most body sites/metadata\n", hubNodeFile);
			// Only the four boolean flags vary between these calls; the heading appended just
			// before each call describes that flag combination.
			IOTools.appendStringToFile(crossBodysiteAnalyser.getTopNNodesConnectingMostBodysites(10, false,false,false,false), hubNodeFile);
			IOTools.appendStringToFile("\nTop 10 taxon nodes connecting most body sites\n", hubNodeFile);
			IOTools.appendStringToFile(crossBodysiteAnalyser.getTopNNodesConnectingMostBodysites(10, false,false,false,true), hubNodeFile);
			IOTools.appendStringToFile("\nTop 10 taxon nodes connecting most body sites via different taxon\n", hubNodeFile);
			IOTools.appendStringToFile(crossBodysiteAnalyser.getTopNNodesConnectingMostBodysites(10, true,false,false,true), hubNodeFile);
			
			IOTools.appendStringToFile("\nTop 10 nodes connecting most body areas/metadata\n", hubNodeFile);
			IOTools.appendStringToFile(crossBodysiteAnalyser.getTopNNodesConnectingMostBodysites(10, false,false,true,false), hubNodeFile);
			IOTools.appendStringToFile("\nTop 10 taxon nodes connecting most body areas\n", hubNodeFile);
			IOTools.appendStringToFile(crossBodysiteAnalyser.getTopNNodesConnectingMostBodysites(10, false,false,true,true), hubNodeFile);
			IOTools.appendStringToFile("\nTop 10 taxon nodes connecting most body areas via different taxon\n", hubNodeFile);
			IOTools.appendStringToFile(crossBodysiteAnalyser.getTopNNodesConnectingMostBodysites(10, false,true,true,true), hubNodeFile);
			
			// The full cross-body-site analysis runs after the top-N listings and just before the
			// taxon-occurrence query that follows it.
			crossBodysiteAnalyser.analyseCrossBodysiteNetwork();
			IOTools.appendStringToFile("\nTop 10 taxon nodes occuring in most body sites\n", hubNodeFile);
			IOTools.appendStringToFile(crossBodysiteAnalyser.getTaxaOccurringInNMostBodysites(10), hubNodeFile);
	
			//Linear regression of degree-number slope
			LinearRegression linReg = new LinearRegression();
			// One LinearRegression instance is reused for both fits. The second fit replaces X, Y
			// and the intercept option, while the connection set here stays in place.
			linReg.setRConnection(rConnection);
			// Entry 0 holds node degrees and entry 1 the number of nodes with each degree,
			// matching the axis labels used below.
			List<DoubleMatrix1D> degreeDistrib = calculator.getDegreeDistribution();		
			// Both axes are log2-transformed without a pseudo-count. For example, 4 nodes of
			// degree 8 become the point (3, 2), and the fitted slope is the exponent labelled
			// gamma in the plot.
			linReg.setX(VectorToolsProvider.logEntries(degreeDistrib.get(0), LOGARITHM));
			linReg.setY(VectorToolsProvider.logEntries(degreeDistrib.get(1), LOGARITHM));
			// The intercept is estimated in this fit; only the clustering-coefficient fit below
			// forces it through zero.
			linReg.setInterceptZero(false);
			linReg.doLinearRegression();
			// The p-value and the adjusted R square are appended after the calculator summary in
			// summary.txt.
			IOTools.appendStringToFile("P-value of linear regression for node degree distribution in log-log scale="+linReg.getPVal()+"\n", fileLocation);
			IOTools.appendStringToFile("Adjusted R square value of linear regression for node degree distribution in log-log scale="+linReg.getRSquareAdj()+"\n", fileLocation);
			linReg.plotLinearRegression("Node degree distribution","log2(node degree)","log2(node number)"
					,"gamma",degreeLogLogPlotLocation);

			// Plots the same degree distribution on linear axes, next to the log-log regression
			// plot.
			PlotTools.plotScatterPlot(degreeDistrib.get(0), degreeDistrib.get(1), null, "node degree", "node number", "", "p", "+", degreePlotLocation, true, false);
		
			//Linear regression of clustering coefficient and (inverse) node degree slope
			List<DoubleMatrix1D> degreeClusterCoeffiDistrib = calculator.getClusterCoefficientVersusDistribution();
			// Entry 0 holds node degrees and entry 1 clustering coefficients. Degrees are inverted
			// first, so a degree of 4 gives 0.25.
			DoubleMatrix1D inverseDegrees = VectorToolsProvider.inverseEntries(degreeClusterCoeffiDistrib.get(0)); 
			// Colt's assign changes the vector in place, so inverseDegrees now carries the
			// pseudo-count. Taking log2 then gives about -2.0 for 0.25 + 0.00001.
			linReg.setX(VectorToolsProvider.logEntries(inverseDegrees.assign(MatrixToolsProvider.Functions_2.plus(PSEUDO_COUNT)), LOGARITHM));
			// Entry 1 of the list is shifted in place here, so the scatter plots below see
			// coefficients already raised by PSEUDO_COUNT, and the log-log plot adds it a second
			// time.
			linReg.setY(VectorToolsProvider.logEntries(degreeClusterCoeffiDistrib.get(1).assign(MatrixToolsProvider.Functions_2.plus(PSEUDO_COUNT)), LOGARITHM));
			// Forcing the intercept through zero in log space models the coefficient as a pure
			// power of the inverse degree, with no constant factor.
			linReg.setInterceptZero(true);
			linReg.doLinearRegression();
			IOTools.appendStringToFile("P-value of linear regression for inverse node degrees versus cluster coefficients in log-log scale="+linReg.getPVal()+"\n", fileLocation);
			IOTools.appendStringToFile("Adjusted R square value of linear regression for inverse node degrees versus cluster coefficients in log-log scale="+linReg.getRSquareAdj()+"\n", fileLocation);
			linReg.plotLinearRegression("Inverse node degree as predictor of cluster coefficient","log(inv(node degree))","log(cluster coefficient)"
					,"",invDegreeVsClusterCoeffiLogLogPlotLocation);
			
			// Plots degree against clustering coefficient on linear axes and passes the inverse
			// degrees as the third vector.
			PlotTools.plotScatterPlot(degreeClusterCoeffiDistrib.get(0), degreeClusterCoeffiDistrib.get(1), VectorToolsProvider.inverseEntries(degreeClusterCoeffiDistrib.get(0)), "node degree", "node cluster coefficient", "", "p", "+", degreeVsClusterCoeffiPlotLocation, false, false);
			// The degrees in entry 0 are also shifted in place by PSEUDO_COUNT before log2, so
			// from here on that list entry no longer holds the raw degrees.
			PlotTools.plotScatterPlot(VectorToolsProvider.logEntries(degreeClusterCoeffiDistrib.get(0).assign(MatrixToolsProvider.Functions_2.plus(PSEUDO_COUNT)), LOGARITHM), VectorToolsProvider.logEntries(degreeClusterCoeffiDistrib.get(1).assign(MatrixToolsProvider.Functions_2.plus(PSEUDO_COUNT)), LOGARITHM), VectorToolsProvider.logEntries(VectorToolsProvider.inverseEntries(degreeClusterCoeffiDistrib.get(0)).assign(MatrixToolsProvider.Functions_2.plus(PSEUDO_COUNT)), LOGARITHM), "log(node degree)", "log(node cluster coefficient)", "", "p", "+", degreeVsClusterCoeffiLogLogPlotLocation, false, false);
		
			//Setting community detection parameters and partitioning the network
			if(this.isWeightedMCL()){
				// Weighted clustering first relabels the nodes and then rewrites the weight
				// attribute in two steps. Both changes are made in place on the shared network, so
				// later steps and the saved graphs carry the rewritten weights.
				GraphAttributeTools.setNodeIdAsNodeLabel(getFinalNetwork(), "Label", "&&&", true, true, true);
				GraphAttributeTools.convertLargePValuesInSmallOnes(getFinalNetwork(), "weight");
				GraphAttributeTools.convertPValuesIntoSignificances(getFinalNetwork(), "weight", "weight");
			}
			
			//Test over a range of mcl values
			OptimalClusteringFinder optimumFinder = new OptimalClusteringFinder(getFinalNetwork());
			// The finder gets the same weighted flag as the partitioner below, so the scan and the
			// final partition run in the same mode.
			optimumFinder.setWeightedMCL(this.isWeightedMCL());
			// Twenty inflation values go in: 1.1 to 2.0 in steps of 0.1, 2.2 to 3.0 in steps of
			// 0.2, and 3.4 to 5.0 in steps of 0.4. They are added even when dontDoMCL skips the
			// scan, and their ascending order decides ties in the selection below.
			optimumFinder.getMclValues().add(1.1);
			optimumFinder.getMclValues().add(1.2);
			optimumFinder.getMclValues().add(1.3);
			optimumFinder.getMclValues().add(1.4);
			optimumFinder.getMclValues().add(1.5);
			optimumFinder.getMclValues().add(1.6);
			optimumFinder.getMclValues().add(1.7);
			optimumFinder.getMclValues().add(1.8);
			optimumFinder.getMclValues().add(1.9);
			optimumFinder.getMclValues().add(2.0);
			optimumFinder.getMclValues().add(2.2);
			optimumFinder.getMclValues().add(2.4);
			optimumFinder.getMclValues().add(2.6);
			optimumFinder.getMclValues().add(2.8);
			optimumFinder.getMclValues().add(3.0);
			optimumFinder.getMclValues().add(3.4);
			optimumFinder.getMclValues().add(3.8);
			optimumFinder.getMclValues().add(4.2);
			optimumFinder.getMclValues().add(4.6);
			optimumFinder.getMclValues().add(5.0);
			// Everything from the scan to the saved partition depends on this flag; with it set,
			// _maxMCL keeps whatever value it had before.
			if(!dontDoMCL){
				optimumFinder.findOptimalClustering();
					
				// Inflations and modularities are converted with ArrayTools.toArray, while the
				// cluster counts are copied one by one into a vector of the same length.
				DoubleMatrix1D mclValues = new DenseDoubleMatrix1D(ArrayTools.toArray(optimumFinder.getMclValues()));
				DoubleMatrix1D modularities = new DenseDoubleMatrix1D(ArrayTools.toArray(optimumFinder.getModularities()));
				DoubleMatrix1D clusters = new DenseDoubleMatrix1D(optimumFinder.getClusterNumber().size());
				for(int i = 0 ; i < clusters.size() ; i ++){
					clusters.set(i, optimumFinder.getClusterNumber().get(i));
				}
				
				// Both plots put the inflation on the x axis, in the same order as the scan list.
				PlotTools.plotScatterPlot(mclValues, modularities, null, "MCL inflation parameter", "modularity", "", "b", "+", mclVsModularityPlotLocation, false, false);
				PlotTools.plotScatterPlot(mclValues, clusters, null, "MCL inflation parameter", "cluster number", "", "b", "+", mclVsClusNumPlotLocation, false, false);
					
				
				// The raw vectors are appended to summary.txt so the scan results can be read
				// without the plots.
				String mclResults = "MCL Results\n";
				mclResults += "Inflation values="+mclValues.toString()+"\n";
				mclResults += "Modularities="+modularities.toString()+"\n";
				mclResults += "Cluster numbers="+clusters.toString()+"\n";
				IOTools.appendStringToFile(mclResults, fileLocation);
					
				//Getting the mcl value with the best modularity
				double maxModularity = 0.0;
				double optimalInflation = 0.0;
				// Keeps the first inflation with the strictly highest modularity, so ties go to
				// the smaller inflation. For example, modularities 0.38, 0.41 and 0.41 at 1.1, 1.2
				// and 1.3 select 1.2. If no modularity exceeds 0.0, both values stay 0.0 and
				// _maxMCL becomes 0.0 rather than NaN.
				for(int i = 0 ; i < modularities.size() ; i ++){
					if(modularities.get(i)>maxModularity){
						maxModularity = modularities.get(i);
						optimalInflation = mclValues.get(i);
					}
				}
					
				
				System.out.println("Optimal inflation parameter="+optimalInflation+", giving maximal modularity of "+maxModularity+".");
				// Storing the inflation here lets doBodysiteConnectivityAnalysis run on the same
				// instance without a manual setMaxMCL.
				this.setMaxMCL(optimalInflation);
					
				// Labels are set again, with different flags, before partitioning; this happens
				// whether or not the weighted branch ran above.
				GraphAttributeTools.setNodeIdAsNodeLabel(getFinalNetwork(), "Label", "&&&", true, false,false);
				// The partitioner clusters with MCL at the chosen inflation and in the chosen
				// weighted mode. All settings must be made before partitionGraph is called, and
				// the resulting graph is saved to mclClusteredNetwork.gdl.
				GraphPartitioner partitioner = new GraphPartitioner(this.getFinalNetwork());
				partitioner.setDoLocal(true);
				partitioner.setParseIntraEdges(true);
				partitioner.setWeightedMCL(this.isWeightedMCL());
				partitioner.setInflation(optimalInflation);
				partitioner.setClusterMethod("mcl");
				partitioner.partitionGraph();
				partitioner.getPartitionedGraph().save(mclClusteredNetworkLocation);

			}	
			System.out.println("Network property results done.");
			
		} catch (RserveException e) {
			// RserveException is a subtype of REngineException in the Rserve client, so it has to
			// be caught first. Both handlers print the stack trace and return, so the method ends
			// normally for its caller.
			e.printStackTrace();
			RConnectionProvider.closeRConnection();
			return;
		} catch (REngineException e) {
			e.printStackTrace();
			RConnectionProvider.closeRConnection();
			return;
		} finally{
			RConnectionProvider.closeRConnection();
		}
		
	}
	
	
	
	/**
	 * Builds node-group statistics with nodes grouped by their bodysite attribute, once per body
	 * site and once per body area, where sites are merged through the habitat map. It writes HTML
	 * and text tables, saves two body-site graphs, and produces a shared-edge similarity matrix
	 * with a heatmap and an MDS plot.
	 */
	public void doBodysiteConnectivityAnalysis(){
		
		this.init();
		// The inflation is needed by the two network-property analysers below. The method stops
		// here if it is still NaN, after init has already created the folders and pruned the
		// network.
		if(Double.isNaN(getMaxMCL())){
			System.err.println("You need to set the maximal MCL value. Check the output of the network analysis for this.");
			return;
		}
		
		// All output goes into the BodysiteConnectivity subfolder, and the text-table path uses
		// the shared constant that doRegressions reads.
		String bodysiteConnectivityPropsFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodysiteConnectivityProperties.html";
		String bodysiteConnectivityPropsTextFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITIES_TEXTFILE;
		String bodyareaConnectivityPropsFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodyareaConnectivityProperties.html";
		String bodysiteNetworkPropsFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodysiteNetworkProperties.html";
		String bodyareaNetworkPropsFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodyareaNetworkProperties.html";
		String bodysiteSimFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodysiteSharedEdgesSimMatrix.txt";
		String bodysiteHeatMap =_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodysiteSharedEdgesHeatMap.pdf";
		String bodysiteMDS =_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodysiteSharedEdgesMDS.pdf";
		String bodysiteGraphFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodysiteNetwork.gdl";
		String bodysiteGraphPosNegSeparatedFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"bodysiteNetworkPosNegSpearated.gdl";
		
		
		// The site, area and text analysers all take this list. With arc groups on it holds 9 arc
		// counts; otherwise it holds 22 degree statistics.
		List<String> measures = new ArrayList<String>();
		if(this.isAnalyseArcGroups()){
			measures.add(NetworkNodeGroupAnalyser.ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.ARC_POS_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.ARC_NEG_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.INTRA_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.INTRA_POS_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.INTRA_NEG_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.CROSS_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.CROSS_POS_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.CROSS_NEG_ARC_NUMBER);
		} else {
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_SUM);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_SUM);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_SUM);	
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_SUM);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_SUM);	
			measures.add(NetworkNodeGroupAnalyser.MERGED_GROUP_LINK_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.POTENTIAL_VERSUS_OBSERVED_LINK_RATIO);
		}
	
		//Bodysite specific connecivity analysis
		NetworkNodeGroupAnalyser bodysiteAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(), "bodysite");
		// Abundance and sample number are aggregated by median for each group. The same direction,
		// taxon, multiple-test and iteration settings are repeated for the area analyser and the
		// text analyser below.
		bodysiteAnalyser.setGroupDegreeEstimationMethods(measures);
		bodysiteAnalyser.setAbundanceAttrib("abundance");
		bodysiteAnalyser.setShowAggregatedAbundance(true);
		bodysiteAnalyser.setSampleNumberAttrib("sampleNumber");
		bodysiteAnalyser.setShowAggregatedSampleNumber(true);
		bodysiteAnalyser.setAggregationMethod("median");
		bodysiteAnalyser.setDirectionAttrib(DIRECTION_ATTRIB);
		bodysiteAnalyser.setShowNumNegInteractions(true);
		bodysiteAnalyser.setShowIntraNodeSetNegInteractions(true);
		bodysiteAnalyser.setMultipleTestCorrection(NetworkNodeGroupAnalyser.MULTIPLE_TEST_CORRECTION_EVALUE);
		bodysiteAnalyser.setIterationNumber(ITERATION_NUMBER);
		bodysiteAnalyser.setTaxonAttrib("taxon");
		bodysiteAnalyser.setShowUniqueTaxaNumber(true);
		// Table creation is skipped when dontCreateBodysiteTables is set, but the graphs and the
		// matrix below are still produced.
		if(!this.dontCreateBodysiteTables)
			bodysiteAnalyser.createTable(bodysiteConnectivityPropsFile);
		
		
		//Preparing a new graph with bodysite specific connectivities weighted with the number of shared edges between different nodes
		bodysiteAnalyser.setEdgeSupportStrategy(NetworkNodeGroupAnalyser.EDGE_NUMBER_SUPPORT);
		// The same analyser is reconfigured after its table using the edge-number support and node
		// normalisation named by the constants. The 0.005 minimum applies to both graphs assembled
		// below.
		bodysiteAnalyser.setEdgeSupportNormStrategy(NetworkNodeGroupAnalyser.EDGE_SUPPORT_NORMALIZATION_NODES);
		bodysiteAnalyser.setMinEdgeValue(0.005);
		// The two assemblies differ only in their second argument; the call with true is saved as
		// the positive/negative separated file.
		GraphDataLinker bodysiteGraph = bodysiteAnalyser.assembleNodeGroupGraph(true, false);
		bodysiteGraph.save(bodysiteGraphFile);
		
		GraphDataLinker bodysiteGraphPosNegSeparated = bodysiteAnalyser.assembleNodeGroupGraph(true, true);
		bodysiteGraphPosNegSeparated.save(bodysiteGraphPosNegSeparatedFile);
  
  		// Getting the map of body sites to body areas
    	HMP16SRNAPatSchlossFullTableAnalyser.fillBodysiteMyHabitatsMap(this.useHMPBodyareas);
    	// The map is a shared static that was filled just above. The put adds the key
    	// "Palatine-tonsils" with the value stored under "Palatine-Tonsils", so both spellings map
    	// to the same area.
    	Map<String, String> bodysiteHabitats = HMP16SRNAPatSchlossFullTableAnalyser.BODYSITE_VERSUS_HABITAT;
    	bodysiteHabitats.put("Palatine-tonsils", bodysiteHabitats.get("Palatine-Tonsils")); //Other spelling exists, create link here
    	
		//Bodyarea specific connectivity analysis	
		NetworkNodeGroupAnalyser areaAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(), "bodysite");
		// Merging node groups through the habitat map turns each body site into its body area. The
		// analyser otherwise uses the site analyser's settings plus the two proportion measures
		// added below.
		areaAnalyser.setMergedNodeGroups(bodysiteHabitats);
		areaAnalyser.setGroupDegreeEstimationMethods(measures);
		areaAnalyser.setAbundanceAttrib("abundance");
		areaAnalyser.setShowAggregatedAbundance(true);
		areaAnalyser.setSampleNumberAttrib("sampleNumber");
		areaAnalyser.setShowAggregatedSampleNumber(true);
		areaAnalyser.setAggregationMethod("median");
		areaAnalyser.setDirectionAttrib(DIRECTION_ATTRIB);
		areaAnalyser.setShowNumNegInteractions(true);
		areaAnalyser.setShowIntraNodeSetNegInteractions(true);
		areaAnalyser.setMultipleTestCorrection(NetworkNodeGroupAnalyser.MULTIPLE_TEST_CORRECTION_EVALUE);
		areaAnalyser.setIterationNumber(ITERATION_NUMBER);
		areaAnalyser.setTaxonAttrib("taxon");
		areaAnalyser.setShowUniqueTaxaNumber(true);
		// The two proportion measures are added through the list returned by the analyser's
		// getter, after setGroupDegreeEstimationMethods.
		areaAnalyser.getGroupDegreeEstimationMethods().add(NetworkNodeGroupAnalyser.NODE_POS_PROPORTION);
		areaAnalyser.getGroupDegreeEstimationMethods().add(NetworkNodeGroupAnalyser.NODE_NEG_PROPORTION);
		if(!this.dontCreateBodysiteTables)
			areaAnalyser.createTable(bodyareaConnectivityPropsFile);
	
		//Bodysite specific network analyser
		List<String> measuresForNetworkProps = new ArrayList<String>();
		// Builds the list for the network-property analysers so that it never contains the two
		// proportion measures, whatever the shared list holds at this point.
		for(String measure:measures){
			if(!measure.equals(NetworkNodeGroupAnalyser.NODE_POS_PROPORTION)
				&& !measure.equals(NetworkNodeGroupAnalyser.NODE_NEG_PROPORTION)){
				measuresForNetworkProps.add(measure);
			}
		}
		NetworkNodeGroupAnalyser networkAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(), "bodysite");
		// Uses an iteration number of 0 with node network properties switched on, and passes in
		// the stored inflation for those properties.
		networkAnalyser.setIterationNumber(0);  
		networkAnalyser.setComputeNodeNetworkProps(true);
		networkAnalyser.setGroupDegreeEstimationMethods(measuresForNetworkProps);
		networkAnalyser.setInflationParam(this.getMaxMCL());
		if(!this.dontCreateBodysiteTables)
			networkAnalyser.createTable(bodysiteNetworkPropsFile);
		
		//Body areas
		NetworkNodeGroupAnalyser areaNetworkAnalyser;
		
		// Configured like the site network analyser, but with sites merged into areas through the
		// habitat map.
		areaNetworkAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(), "bodysite");
		areaNetworkAnalyser.setIterationNumber(0);  
		areaNetworkAnalyser.setComputeNodeNetworkProps(true);
		areaNetworkAnalyser.setGroupDegreeEstimationMethods(measuresForNetworkProps);
		areaNetworkAnalyser.setInflationParam(this.getMaxMCL());
		areaNetworkAnalyser.setMergedNodeGroups(bodysiteHabitats);
		if(!this.dontCreateBodysiteTables)
			areaNetworkAnalyser.createTable(bodyareaNetworkPropsFile);
		
		
		// A copy is edited so that removing features and the GENDER node leaves the shared network
		// unchanged for the text analyser and for later methods.
		GraphDataLinker featFreeNetwork = BranoTix.copyGraphDataLinker(getFinalNetwork());
		GraphDataLinkerTools.removeFeaturesFromNetwork(featFreeNetwork);
		// The node is looked up and removed only if it is present.
		if(featFreeNetwork.getGraph().hasNode("GENDER"+CooccurrenceAnalyser.BODYSITE_SEPARATOR+"GENDER-C")){
			featFreeNetwork.getGraph().removeNode(featFreeNetwork.getGraph().getNode("GENDER"+CooccurrenceAnalyser.BODYSITE_SEPARATOR+"GENDER-C"));
		}
		NetworkNodeGroupAnalyser simMatrixGenerator = new NetworkNodeGroupAnalyser(featFreeNetwork,"bodysite");
		simMatrixGenerator.setEdgeSupportStrategy(NetworkNodeGroupAnalyser.EDGE_NUMBER_SUPPORT);
		simMatrixGenerator.setEdgeSupportNormStrategy(NetworkNodeGroupAnalyser.EDGE_SUPPORT_NORMALIZATION_NODES);
		simMatrixGenerator.setMinEdgeValue(0.005);
		// Uses the same support strategy and 0.005 minimum as the site graph, with 0.15 placed on
		// the diagonal. The taxon version uses 0.0025 and 0.4 instead.
		simMatrixGenerator.setDiagonalValue(0.15);
	    Matrix simMat = simMatrixGenerator.assembleSimilarityMatrix();
	    // The matrix is written to a file first because the heatmap and the MDS plot take the file
	    // path.
	    simMat.writeMatrix(bodysiteSimFile, "\t", true, true);
	    
	    PlotTools.plotHeatMap(bodysiteSimFile, bodysiteHeatMap, true);
	    PlotTools.plotMDS(bodysiteSimFile, "MDS of bodysites based on shared edges", bodysiteMDS, false);
		
		//Text file version of the bodysite specific connectivity analysis	
		NetworkNodeGroupAnalyser bodysiteTextAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(), "bodysite");
		// Repeats the site analyser settings in text format for doRegressions. That method reads
		// fixed column indexes from this table, so the table's layout must stay in step with those
		// indexes.
		bodysiteTextAnalyser.setGroupDegreeEstimationMethods(measures);
		bodysiteTextAnalyser.setAbundanceAttrib("abundance");
		bodysiteTextAnalyser.setShowAggregatedAbundance(true);
		bodysiteTextAnalyser.setSampleNumberAttrib("sampleNumber");
		bodysiteTextAnalyser.setShowAggregatedSampleNumber(true);
		bodysiteTextAnalyser.setAggregationMethod("median");
		bodysiteTextAnalyser.setDirectionAttrib(DIRECTION_ATTRIB);
		bodysiteTextAnalyser.setShowNumNegInteractions(true);
		bodysiteTextAnalyser.setShowIntraNodeSetNegInteractions(true);
		bodysiteTextAnalyser.setMultipleTestCorrection(NetworkNodeGroupAnalyser.MULTIPLE_TEST_CORRECTION_EVALUE);
		bodysiteTextAnalyser.setIterationNumber(ITERATION_NUMBER);
		bodysiteTextAnalyser.setTaxonAttrib("taxon");
		bodysiteTextAnalyser.setShowUniqueTaxaNumber(true);
		
		// These later calls override the earlier settings: iterations end at 0 instead of
		// ITERATION_NUMBER, node network properties stay off, and no inflation is used.
		bodysiteTextAnalyser.setComputeNodeNetworkProps(false);
		bodysiteTextAnalyser.setInflationParam(Double.NaN);
		bodysiteTextAnalyser.setIterationNumber(0);

		bodysiteTextAnalyser.setFormat("text");
		if(!this.dontCreateBodysiteTables)
			bodysiteTextAnalyser.createTable(bodysiteConnectivityPropsTextFile);
		
		System.out.println("Bodysite connectivity analysis done.");
		
		
	}
	
	/**
	 * Groups nodes by the taxonomic-level attribute with class merges applied. It writes HTML
	 * tables, three taxon graphs, a shared-edge similarity matrix with a heatmap and an MDS plot,
	 * and a text table for doRegressions. Unlike the body-site step, it does not check _maxMCL and
	 * passes the value as it is, NaN included.
	 */
	public void doTaxonConnectivityAnalysis(){
		this.init();
		this.setTaxonomicLevel(this.getTaxonomicLevel());
		
		
		// All outputs of this method go into the TaxonConnectivity subfolder.
		String taxonConnectivityFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonConnectivityProperties.html";
		String taxonNetworkFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonNetworkProperties.html";
		String taxonConnectivityFileText = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY_TEXTFILE;
		String taxonSimFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonSharedEdgesSimMatrix.txt";
		String taxonHeatMap =_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonSharedEdgesHeatMap.pdf";
		String taxonMDS =_outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonSharedEdgesMDS.pdf";
		String taxonGraphFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonGraphFile.gdl";
		String taxonGraphPosNegSeparatedFile =  _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonGraphPosNegSeparatedFile.gdl";
		String taxonGraphPosNegSeparatedEdgeColoredAreaWiseFile =  _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"taxonGraphPosNegSeparatedEdgesColoredAreaWiseFile.gdl";
		
		// Built in the same way as in the body-site step: 9 arc counts when arc groups are on,
		// otherwise 22 degree statistics.
		List<String> measures = new ArrayList<String>();
		if(this.isAnalyseArcGroups()){
			measures.add(NetworkNodeGroupAnalyser.ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.ARC_POS_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.ARC_NEG_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.INTRA_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.INTRA_POS_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.INTRA_NEG_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.CROSS_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.CROSS_POS_ARC_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.CROSS_NEG_ARC_NUMBER);
		} else {
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_DEGREE_DISTRIB_SUM);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_SUM);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_INTERNAL_DEGREE_DISTRIB_SUM);	
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_NEG_DEGREE_DISTRIB_SUM);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_MEAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_MEDIAN);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_MAX);
			measures.add(NetworkNodeGroupAnalyser.NODE_POS_DEGREE_DISTRIB_SUM);	
			measures.add(NetworkNodeGroupAnalyser.MERGED_GROUP_LINK_NUMBER);
			measures.add(NetworkNodeGroupAnalyser.POTENTIAL_VERSUS_OBSERVED_LINK_RATIO);
		}
		
		
		//Getting class merge definition
		Map<String,String> classMerges = ToolBox.getHMPBacteriaClassMerges();
		
		//Taxon specific analysis
		HMP16SRNAPatSchlossFullTableAnalyser.fillBodysiteMyHabitatsMap(this.useHMPBodyareas);
		// Adds the same alias entry as in the body-site step, because the shared map was refilled
		// just above.
		Map<String, String> bodysiteHabitats = HMP16SRNAPatSchlossFullTableAnalyser.BODYSITE_VERSUS_HABITAT;
    	bodysiteHabitats.put("Palatine-tonsils", bodysiteHabitats.get("Palatine-Tonsils")); //Other spelling exists, create link here
    	
        //Add bodysite habitat type in the graph
        TaxaBodysiteBranoTix.setBodysiteHabitatType(getFinalNetwork(), bodysiteHabitats);
			
			// The habitat type was written onto the network nodes just before this, and the
			// area-wise graph below reads it. This analyser also shows the body-site number, in
			// addition to the settings the body-site analysers use.
			NetworkNodeGroupAnalyser taxonAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(),this.getTaxonomicLevel());
			taxonAnalyser.setGroupDegreeEstimationMethods(measures);
			taxonAnalyser.setMergedNodeGroups(classMerges);

			taxonAnalyser.setAbundanceAttrib("abundance");
			taxonAnalyser.setShowAggregatedAbundance(true);
			taxonAnalyser.setSampleNumberAttrib("sampleNumber");
			taxonAnalyser.setShowAggregatedSampleNumber(true);
			taxonAnalyser.setAggregationMethod("median");
			taxonAnalyser.setDirectionAttrib(DIRECTION_ATTRIB);
			taxonAnalyser.setShowNumNegInteractions(true);
			taxonAnalyser.setShowIntraNodeSetNegInteractions(true);

			taxonAnalyser.setTaxonAttrib("taxon");
			taxonAnalyser.setShowUniqueTaxaNumber(true);
			taxonAnalyser.setBodysiteAttrib("bodysite");
			taxonAnalyser.setShowBodysiteNumber(true);
			
			taxonAnalyser.setMultipleTestCorrection(NetworkNodeGroupAnalyser.MULTIPLE_TEST_CORRECTION_EVALUE);
			taxonAnalyser.setIterationNumber(ITERATION_NUMBER);
			// Skipped when dontCreateTaxonTables is set.
			if(!this.dontCreateTaxonTables)
				taxonAnalyser.createTable(taxonConnectivityFile);
		
	  		//Preparing a new graph with taxon specific connectivities weighted with the number of shared edges between different nodes
			taxonAnalyser.setEdgeSupportStrategy(NetworkNodeGroupAnalyser.EDGE_NUMBER_SUPPORT);
			// The 0.0025 minimum here is half the body-site value and applies to all three graphs
			// this analyser assembles.
			taxonAnalyser.setEdgeSupportNormStrategy(NetworkNodeGroupAnalyser.EDGE_SUPPORT_NORMALIZATION_NODES);
			taxonAnalyser.setMinEdgeValue(0.0025);
			
			// The first graph uses false and the second true as the second argument; the second is
			// saved as the positive/negative separated file.
			GraphDataLinker taxonGraph = taxonAnalyser.assembleNodeGroupGraph(true, false);
			taxonGraph.save(taxonGraphFile);
			
			GraphDataLinker taxonGraphPosNegSeparated = taxonAnalyser.assembleNodeGroupGraph(true, true);
			taxonGraphPosNegSeparated.save(taxonGraphPosNegSeparatedFile);
			
			HMP16SRNAPatSchlossFullTableAnalyser.fillBodysiteMyHabitatsMap(this.useHMPBodyareas);
			// The confounding attribute is set after the first two graphs, so only the third
			// assembly uses the habitat type, giving the area-wise coloured file.
			taxonAnalyser.setConfoundingAttribute(GraphDataLinkerTools.HABITAT_ATTRIB);
			
			GraphDataLinker taxonGraphPosNegSeparatedEdgesColoredAreaWise = taxonAnalyser.assembleNodeGroupGraph(true, true);
			taxonGraphPosNegSeparatedEdgesColoredAreaWise.save(taxonGraphPosNegSeparatedEdgeColoredAreaWiseFile);
			
			// Unlike in the body-site step, this analyser gets the full measure list unfiltered;
			// this method never adds the proportion measures to it.
			NetworkNodeGroupAnalyser networkAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(), this.getTaxonomicLevel());
			networkAnalyser.setMergedNodeGroups(classMerges);
			networkAnalyser.setIterationNumber(0);  
			networkAnalyser.setComputeNodeNetworkProps(true);
			networkAnalyser.setGroupDegreeEstimationMethods(measures);
			networkAnalyser.setInflationParam(this.getMaxMCL());
			if(!this.dontCreateTaxonTables)
				networkAnalyser.createTable(taxonNetworkFile);
			           		
			// Class merges and the direction attribute are set on this generator, together with a
			// 0.0025 minimum and a diagonal value of 0.4.
			NetworkNodeGroupAnalyser simMatrixGenerator = new NetworkNodeGroupAnalyser(this.getFinalNetwork(),this.getTaxonomicLevel());
			simMatrixGenerator.setMergedNodeGroups(classMerges);
			simMatrixGenerator.setEdgeSupportStrategy(NetworkNodeGroupAnalyser.EDGE_NUMBER_SUPPORT);
			simMatrixGenerator.setEdgeSupportNormStrategy(NetworkNodeGroupAnalyser.EDGE_SUPPORT_NORMALIZATION_NODES);
			simMatrixGenerator.setMinEdgeValue(0.0025);
			simMatrixGenerator.setDiagonalValue(0.4);
			simMatrixGenerator.setDirectionAttrib(DIRECTION_ATTRIB);
		    Matrix simMat = simMatrixGenerator.assembleSimilarityMatrix();
		    // The matrix file is written before the plots that read its path, and the MDS title
		    // includes the taxonomic level.
		    simMat.writeMatrix(taxonSimFile, "\t", true, true);
		    PlotTools.plotHeatMap(taxonSimFile, taxonHeatMap, true);
    
		    PlotTools.plotMDS(taxonSimFile, "MDS of "+this.getTaxonomicLevel()+" based on shared edges", taxonMDS, false);
	        
			//The same again but output in text file
			NetworkNodeGroupAnalyser taxonTextAnalyser = new NetworkNodeGroupAnalyser(this.getFinalNetwork(), this.getTaxonomicLevel());
			// Builds the text-format table that doRegressions reads, with an iteration number of
			// 0. It is always created, because no dontCreateTaxonTables check guards it.
			taxonTextAnalyser.setMergedNodeGroups(classMerges);
			taxonTextAnalyser.setFormat("text");
			taxonTextAnalyser.setGroupDegreeEstimationMethods(measures);
			taxonTextAnalyser.setAbundanceAttrib("abundance");
			taxonTextAnalyser.setShowAggregatedAbundance(true);
			taxonTextAnalyser.setSampleNumberAttrib("sampleNumber");
			taxonTextAnalyser.setShowAggregatedSampleNumber(true);
			taxonTextAnalyser.setAggregationMethod("median");
			taxonTextAnalyser.setDirectionAttrib(DIRECTION_ATTRIB);
			taxonTextAnalyser.setShowNumNegInteractions(true);
			taxonTextAnalyser.setShowIntraNodeSetNegInteractions(true);
			taxonTextAnalyser.setTaxonAttrib("taxon");
			taxonTextAnalyser.setShowUniqueTaxaNumber(true);
			taxonTextAnalyser.setIterationNumber(0);  
			taxonTextAnalyser.createTable(taxonConnectivityFileText);

	}
	
	
	/**
	 * Fits linear regressions through R on the text tables that the two connectivity analyses
	 * wrote, and writes the results and plots into the same folders. bsRegOnly skips the taxon
	 * regressions and taxonRegOnly skips the body-site ones; with both true, nothing is fitted.
	 */
	public void doRegressions(boolean bsRegOnly, boolean taxonRegOnly){
		this.init();
		
		System.out.println("Warning: Requires bodysite/taxon connectivity analysis to be done first!");

		String bodysiteTextFileLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITIES_TEXTFILE;
		String taxonTextFileLocation = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY_TEXTFILE;

		String regressionBodysitePropsFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"regression.txt";
		String regressionBodysitePhylonumVsMeanDegree =  _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"phylotypeNumberVsMeanDegree.pdf";
		String regressionBodysitePhylonumVsNumIntraBSNegLinks =  _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"phylotypeNumberVsIntraBodysiteNegLinks.pdf";
		String regressionBodysitePhylonumVsInternalMeanDegree =  _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"phylotypeNumberVsInternalMeanDegree.pdf";
		String regressionBodysiteSampleNumVsExternalMeanDegree =  _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+BODYSITE_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"sampleNumberVsExternalMeanDegree.pdf";
		
		String regressionTaxonPropsFile = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"regression.txt";
		String regressionTaxonGroupsizeVsMeanDegree = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"NumberUniqueTaxaVsMeanDegree.pdf";
		String regressionTaxonGroupsizeVsNumIntraNegEdges = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"NumberUniqueTaxaVsNumberIntraNegLinks.pdf";
		String regressionTaxonAbundanceVsMeanDegree = _outputFolder+PathwayinferenceConstants.PATH_SEPARATOR+TAXON_CONNECTIVITY+PathwayinferenceConstants.PATH_SEPARATOR+"AbundanceVsMeanDegree.pdf";
		
		// Converts the metadata names to a set, which is then used to drop rows from the body-site
		// table.
		Collection<String> metadataToRemove = ArrayTools.arrayToSet(METADATA);
		
		try {
			// One connection and one regression object serve every fit, so the connection, outlier
			// check and names, once set, carry over to later fits.
			RConnection rConnection = RConnectionProvider.getInstance();
			LinearRegression linReg = new LinearRegression();
			DoubleMatrix1D x,y;
		
			if(!taxonRegOnly){
				//Bodysite regressions
				Matrix bodysiteProps = new Matrix();
				bodysiteProps.readMatrix(bodysiteTextFileLocation, false);
				// Dropping the metadata rows keeps the body-site regressions to the remaining rows
				// of the table.
				bodysiteProps = MatrixToolsProvider.getSubmatrixWithoutRows(bodysiteProps, metadataToRemove);
				
				// Columns are addressed by fixed index: column 1 is the x of the first three fits,
				// paired with columns 6, 5 and 14, and the fourth fit pairs columns 3 and 10. The
				// report takes the column names from the table header, so it records what was
				// actually regressed.
				x = bodysiteProps.getMatrix().viewColumn(1);
				y = bodysiteProps.getMatrix().viewColumn(6);
				linReg.setX(x);
				linReg.setY(y);
				linReg.setRConnection(rConnection);
				// Outlier checking and row names are set once and stay in effect for all four
				// body-site fits.
				linReg.setCheckOutliers(true);
				linReg.setNames(bodysiteProps.getRowNames());
				linReg.doLinearRegression();
				// The first result is exported and the later ones are appended, so the order of
				// the fits decides the order of the file.
				IOTools.exportStringToFile("Linear regression of property "+bodysiteProps.getColName(1)+" versus "+bodysiteProps.getColName(6)+" \n"+linReg.toString()+"\n", regressionBodysitePropsFile);
				linReg.plotLinearRegression("Phylotype diversity versus body site member mean degree","number of unique phylotypes","mean of body site member degrees", "",regressionBodysitePhylonumVsMeanDegree);

				y = bodysiteProps.getMatrix().viewColumn(5);
				linReg.setY(y);
				linReg.doLinearRegression();
				IOTools.appendStringToFile("Linear regression of property "+bodysiteProps.getColName(1)+" versus "+bodysiteProps.getColName(5)+" \n"+linReg.toString()+"\n", regressionBodysitePropsFile);
				linReg.plotLinearRegression("Phylotype diversity versus intra-bodysite negative links","number of unique phylotypes","number of negative links", "",regressionBodysitePhylonumVsNumIntraBSNegLinks);

				y = bodysiteProps.getMatrix().viewColumn(14);
				linReg.setY(y);
				linReg.doLinearRegression();
				IOTools.appendStringToFile("Linear regression of property "+bodysiteProps.getColName(1)+" versus "+bodysiteProps.getColName(14)+" \n"+linReg.toString()+"\n", regressionBodysitePropsFile);
				linReg.plotLinearRegression("Phylotype diversity versus intra-bodysite links","number of unique phylotypes","number of intra-bodysite links", "",regressionBodysitePhylonumVsInternalMeanDegree);

				// Both x and y change here; the plot labels describe columns 3 and 10.
				x = bodysiteProps.getMatrix().viewColumn(3);
				y = bodysiteProps.getMatrix().viewColumn(10);
				linReg.setX(x);
				linReg.setY(y);
				linReg.doLinearRegression();
				IOTools.appendStringToFile("Linear regression of property "+bodysiteProps.getColName(3)+" versus "+bodysiteProps.getColName(10)+" \n"+linReg.toString()+"\n", regressionBodysitePropsFile);
				linReg.plotLinearRegression("Sample number versus cross-bodysite links","median of sample number","number of cross-bodysite links", "",regressionBodysiteSampleNumVsExternalMeanDegree);
			}
			if(!bsRegOnly){
				//Taxon regressions
				Matrix taxonProps = new Matrix();
				// The taxon table is read without removing any metadata rows.
				taxonProps.readMatrix(taxonTextFileLocation, false);
				
				x = taxonProps.getMatrix().viewColumn(1);
				y = taxonProps.getMatrix().viewColumn(6);
				linReg.setX(x);
				linReg.setY(y);
				// The connection, outlier check and names are set again because the taxon branch
				// also runs on its own when taxonRegOnly is true.
				linReg.setRConnection(rConnection);
				linReg.setCheckOutliers(true);
				linReg.setNames(taxonProps.getRowNames());
				linReg.doLinearRegression();
				IOTools.exportStringToFile("Linear regression of property "+taxonProps.getColName(1)+" versus "+taxonProps.getColName(6)+" \n"+linReg.toString()+"\n", regressionTaxonPropsFile);
				linReg.plotLinearRegression("Number of member taxa versus "+this.getTaxonomicLevel()+" member mean degree","number of "+this.getTaxonomicLevel()+" members","mean of "+this.getTaxonomicLevel()+" member degrees", "",regressionTaxonGroupsizeVsMeanDegree);
				
				y = taxonProps.getMatrix().viewColumn(5);
				linReg.setY(y);
				linReg.setNames(taxonProps.getRowNames());
				linReg.doLinearRegression();
				IOTools.appendStringToFile("Linear regression of property "+taxonProps.getColName(1)+" versus "+taxonProps.getColName(5)+" \n"+linReg.toString()+"\n", regressionTaxonPropsFile);
				linReg.plotLinearRegression("Number of member taxa versus number of intra-"+this.getTaxonomicLevel()+" negative edges","median abundance of "+this.getTaxonomicLevel()+" members","number of intra-"+this.getTaxonomicLevel()+" negative edges", "",regressionTaxonGroupsizeVsNumIntraNegEdges);
				
				x = taxonProps.getMatrix().viewColumn(3);
				linReg.setX(x);
				linReg.setNames(taxonProps.getRowNames());
				linReg.doLinearRegression();
				// y still holds column 5 from the previous fit, so this regresses column 3 against
				// column 5, and no plot is written for it.
				IOTools.appendStringToFile("Linear regression of property "+taxonProps.getColName(3)+" versus "+taxonProps.getColName(5)+" \n"+linReg.toString()+"\n", regressionTaxonPropsFile);
				
			}

		} catch (RserveException e) {
			// Handled as in doNetworkAnalysis: the stack trace is printed, the connection is
			// closed and the method returns normally.
			e.printStackTrace();
			RConnectionProvider.closeRConnection();
			return;
		} catch (REngineException e) {
			e.printStackTrace();
			RConnectionProvider.closeRConnection();
			return;
		} finally{
			RConnectionProvider.closeRConnection();
		}
		
	}
	
	
	

	/**
	 * Replaces the network used by all later steps. The reference is stored directly, so changes
	 * made by the steps are visible through the caller's object.
	 */
	public void setFinalNetwork(GraphDataLinker _finalNetwork) {
		this._finalNetwork = _finalNetwork;
	}

	
	public GraphDataLinker getFinalNetwork() {
		return _finalNetwork;
	}


	/**
	 * Takes effect at the next init, where an empty string makes the current directory the output
	 * folder.
	 */
	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}

	
	public String getOutputFolder() {
		return _outputFolder;
	}


	public void setCrossBodysite(boolean _crossBodysite) {
		this._crossBodysite = _crossBodysite;
	}
	
	public boolean isCrossBodysite() {
		return _crossBodysite;
	}

	/**
	 * Lets a caller supply the inflation directly, as main does with 1.3, so
	 * doBodysiteConnectivityAnalysis can run without doNetworkAnalysis.
	 */
	public void setMaxMCL(double maxMCL) {
		this._maxMCL = maxMCL;
	}


	public double getMaxMCL() {
		return _maxMCL;
	}
	
	/**
	 * The level string is used as the grouping attribute for every taxon analyser.
	 */
	public void setTaxonomicLevel(String taxonomicLevel) {
		this._taxonomicLevel = taxonomicLevel;
	}


	public String getTaxonomicLevel() {
		return _taxonomicLevel;
	}

	public void setWeightedMCL(boolean _weightedMCL) {
		this._weightedMCL = _weightedMCL;
	}

	public boolean isWeightedMCL() {
		return _weightedMCL;
	}

	public void setAnalyseArcGroups(boolean _analyseArcGroups) {
		this._analyseArcGroups = _analyseArcGroups;
	}

	public boolean isAnalyseArcGroups() {
		return _analyseArcGroups;
	}
	
	/**
	 * Runs the regressions on a stored network.
	 * @param args
	 */
	public static void main(String[] args) {
		// Loads a saved network, removes its feature nodes, configures the automatizer and runs
		// both regression sets. The regressions read text tables that earlier connectivity runs
		// left in the output folder.
		String networkLocation = "/home/analyst/results/HMP_16S_phylotypes_renorm/FINAL_REVISION/FishermergeAllFinalMyStylePhylumAssignedClassAssigned.gdl";
		String outputFolder = "/home/analyst/results/HMP_16S_phylotypes_renorm/NETWORK_ANALYSIS_REVISION";
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(networkLocation);
		GraphDataLinkerTools.removeFeaturesFromNetwork(network);
		NetworkAnalysisAutomatizer automatizedAnalysis = new NetworkAnalysisAutomatizer(network);
		automatizedAnalysis.setOutputFolder(outputFolder);
		automatizedAnalysis.setCrossBodysite(true);
		automatizedAnalysis.setWeightedMCL(false);
		automatizedAnalysis.setAnalyseArcGroups(true);
		automatizedAnalysis.setMaxMCL(1.3);
		boolean bsRegOnly = false;
		boolean taxoRegOnly = false;
		automatizedAnalysis.doRegressions(bsRegOnly, taxoRegOnly);
	}
	
}
