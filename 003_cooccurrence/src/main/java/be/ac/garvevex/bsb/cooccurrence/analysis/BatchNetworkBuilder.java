/*
 * Simulates count matrices from a Dirichlet-multinomial distribution, records each matrix's
 * evenness and, unless networks are switched off, builds a co-occurrence network from it and
 * counts its nodes and its positive and negative edges. buildNetworks fills a map from step name
 * to property to one value per iteration. The reporting methods and toString only read that map,
 * so they show results only after buildNetworks has run. The analyser and the R connection are set
 * from outside, and one analyser is reused for every simulated matrix.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.CountMatrixSimulator;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Simulates count matrices from distribution A (so far CountMatrixSimulator.DIRICHLET_MULTINOMIAL_DISTRIB
 * with parameters [0] List of Integer total counts, recycled over the samples, [1] List of Double
 * taxon probabilities, [2] theta), builds a network from each with the configured
 * CooccurrenceAnalyser and collects the matrix evenness and the network properties (*_A_NAME) of
 * each iteration. With a matrix property loop (so far SAMPLE_NUMBER_LOOP), the simulation is
 * repeated for maxLoopNumber steps, the property growing by the increment at each step.
 */
public class BatchNetworkBuilder {

	/**
	 * These names are the keys under which buildNetworks stores values, and callers pass them as
	 * properties to the reporting methods.
	 */
	public static String NODE_NUM_A_NAME = "node_number";
	public static String POS_EDGE_NUM_A_NAME = "positive_edge_number";
	public static String NEG_EDGE_NUM_A_NAME = "negative_edge_number";
	public static String POS_EDGE_PERCENT_A_NAME = "positive_edge_percentage";
	/**
	 * This is the only loop property buildNetworks accepts, and it also prefixes the step names,
	 * as in "sampleNumber=15".
	 */
	public static String SAMPLE_NUMBER_LOOP = "sampleNumber";
	public static String SHELDON_EVENNESS = "sheldon-evenness";

	private CooccurrenceAnalyser _coNet;
	private RConnection _rConnection;
	private String _distribA = CountMatrixSimulator.DIRICHLET_MULTINOMIAL_DISTRIB;
	/**
	 * buildNetworks reads three entries by index: 0 is cast to a list of integers, 1 to a list of
	 * doubles and 2 to a Number, so a shorter list fails on get.
	 */
	private List<Object> _distribAParams = new ArrayList<Object>();
	private int _sampleNumber = 0;
	private int _taxonNumber = 0;
	/**
	 * Number of simulations per step, and also the number of rows in each file written by
	 * saveFullDistributions.
	 */
	private int _iterations = 1;
	private String _matrixPropertyLoop = "";
	private int _matrixPropertyLoopIncrement = 0;
	private int _maxLoopNumber = 0;
	private String _evennessMeasure = SHELDON_EVENNESS;
	/**
	 * When true, only the evenness is recorded and the analyser is never called.
	 */
	private boolean _noNetwork = false;
	/**
	 * An empty string means simulated matrices are not written.
	 */
	private String _matrixExportFolder = "";
	/* step name -> property -> one value per iteration */
	private Map<String, Map<String, List<Double>>> _stepVsPropertyValues = new LinkedHashMap<String, Map<String, List<Double>>>();

	/**
	 * Sets the defaults of simulation runs: an ensemble of Pearson and Spearman on column-normalised
	 * data, merged into a multigraph, logging errors only.
	 */
	public static void configureCoNet(CooccurrenceAnalyser coNet){
		coNet.setMethod(CooccurrenceAnalyser.ENSEMBLE);
		coNet.setEnsembleMethods("correl_pearson/correl_spearman");
		coNet.setStandardize("col_norm");
		coNet.setEnsembleMergeStrategy(CooccurrenceFromEnsembleNetworkBuilder.UNION);
		coNet.setMultiGraph(true);
		coNet.setVerbosity("error");
	}

	private void add(Map<String, List<Double>> propertyValues, String property, double value){
		// Lists are created on first use, so a property never recorded in a step, such as the
		// network counts when networks are off, has no list and the readers report it as NaN.
		if (!propertyValues.containsKey(property)) propertyValues.put(property, new ArrayList<Double>());
		propertyValues.get(property).add(value);
	}

	/**
	 * @throws IllegalArgumentException for an unknown distribution, loop property or evenness measure
	 */
	@SuppressWarnings("unchecked")
	public void buildNetworks(){
		// All settings are checked before any parameter is read or any matrix is simulated, so a
		// bad setting fails without partial results.
		if (!_distribA.equals(CountMatrixSimulator.DIRICHLET_MULTINOMIAL_DISTRIB)) throw new IllegalArgumentException("Unknown distribution " + _distribA + "!");
		if (!_matrixPropertyLoop.isEmpty() && !_matrixPropertyLoop.equals(SAMPLE_NUMBER_LOOP)) throw new IllegalArgumentException("Unknown matrix property loop " + _matrixPropertyLoop + "!");
		if (!_evennessMeasure.equals(SHELDON_EVENNESS)) throw new IllegalArgumentException("Unknown evenness measure " + _evennessMeasure + "!");
		// The lists are cast without checking their elements, so a wrong element type surfaces
		// only when an element is used.
		List<Integer> totalCounts = (List<Integer>) _distribAParams.get(0);
		List<Double> probabilities = (List<Double>) _distribAParams.get(1);
		double theta = ((Number) _distribAParams.get(2)).doubleValue();
		// Clearing keeps the results of an earlier run from mixing with this one.
		_stepVsPropertyValues.clear();
		// Without a loop there is one step; with a loop, a max loop number of 0 or less still
		// gives one step.
		int steps = _matrixPropertyLoop.isEmpty() ? 1 : Math.max(1, _maxLoopNumber);
		for (int step = 0; step < steps; step++){
			// Example: 10 samples, increment 5 and 3 steps give 10, 15 and 20 samples.
			int samples = _sampleNumber + step * _matrixPropertyLoopIncrement;
			String stepName = _matrixPropertyLoop.isEmpty() ? "simulation" : _matrixPropertyLoop + "=" + samples;
			List<Integer> stepCounts = new ArrayList<Integer>();
			// Totals are recycled over the samples: totals [1000, 2000] with 5 samples give 1000,
			// 2000, 1000, 2000, 1000. An empty list throws ArithmeticException as soon as samples
			// is positive.
			for (int j = 0; j < samples; j++) stepCounts.add(totalCounts.get(j % totalCounts.size()));
			Map<String, List<Double>> propertyValues = new LinkedHashMap<String, List<Double>>();
			// The step is stored before its iterations run, so it appears as a column even with
			// zero iterations, where all its values read as NaN.
			_stepVsPropertyValues.put(stepName, propertyValues);
			for (int iteration = 0; iteration < _iterations; iteration++){
				Matrix simulated = CountMatrixSimulator.simulateDirichletMultinomial(stepCounts, probabilities, theta);
				// The name also serves as the export file name, such as simulated_0_2.txt.
				simulated.setName("simulated_" + step + "_" + iteration);
				if (!_matrixExportFolder.isEmpty()) simulated.writeMatrix(_matrixExportFolder + File.separator + simulated.getName() + ".txt", "\t", true, true);
				// Evenness is recorded before the network check, so it exists for every iteration
				// even when networks are skipped.
				add(propertyValues, _evennessMeasure, StatsProvider.getSheldonEvenness(MatrixToolsProvider.getSumVector(simulated, false, true), MatrixToolsProvider.DEFAULT_PSEUDO_COUNT, true, true, true));
				if (_noNetwork) continue;
				// The shared analyser gets each new matrix, and its network is read right after
				// analyse, before the next iteration replaces it.
				_coNet.setInputMatrix(simulated);
				_coNet.analyse();
				GraphDataLinker network = _coNet.getCoocNetwork();
				double pos = CooccurrenceNetworkTools.getNumberOfCopresenceEdges(network), neg = CooccurrenceNetworkTools.getNumberOfMutualExclusionEdges(network);
				add(propertyValues, NODE_NUM_A_NAME, network.getGraph().getNumNodes());
				add(propertyValues, POS_EDGE_NUM_A_NAME, pos);
				add(propertyValues, NEG_EDGE_NUM_A_NAME, neg);
				// Example: 30 positive and 10 negative edges give 75; a network without edges
				// gives NaN instead of a division by zero.
				add(propertyValues, POS_EDGE_PERCENT_A_NAME, pos + neg == 0 ? Double.NaN : 100 * pos / (pos + neg));
			}
		}
	}

	private double aggregate(List<Double> values, String aggregation){
		// A missing or empty list returns NaN before the aggregation name is checked, so an
		// unknown name is only rejected when values exist.
		if (values == null || values.isEmpty()) return Double.NaN;
		DenseDoubleMatrix1D vector = new DenseDoubleMatrix1D(values.size());
		for (int i = 0; i < values.size(); i++) vector.set(i, values.get(i));
		if (aggregation.equals("median")) return StatsProvider.getMedian(vector, true);
		if (aggregation.equals("mean")) return StatsProvider.getMean(vector, true);
		throw new IllegalArgumentException("Unknown aggregation " + aggregation + "!");
	}

	/**
	 * @param aggregation median or mean over the iterations
	 * @return properties (rows) x loop steps (columns)
	 */
	public Matrix getMatrixPropertyVsNetworkProperties(List<String> properties, String aggregation){
		// Columns follow the order in which buildNetworks added the steps, because the map keeps
		// insertion order.
		List<String> steps = new ArrayList<String>(_stepVsPropertyValues.keySet());
		Matrix result = new Matrix(properties.size(), steps.size());
		result.setRowNames(properties.toArray(new String[0]));
		result.setColNames(steps.toArray(new String[0]));
		for (int i = 0; i < properties.size(); i++){
			for (int j = 0; j < steps.size(); j++) result.getMatrix().set(i, j, aggregate(_stepVsPropertyValues.get(steps.get(j)).get(properties.get(i)), aggregation));
		}
		return result;
	}

	/**
	 * Writes, for each property, a file <folder>/<property>_distribution.txt with the values of the
	 * iterations (rows) in each loop step (columns); missing values are NaN.
	 */
	public void saveFullDistributions(List<String> properties, String folder){
		List<String> steps = new ArrayList<String>(_stepVsPropertyValues.keySet());
		for (String property : properties){
			// The row count comes from the current iteration setting, so changing it after
			// buildNetworks pads the columns with NaN or drops values.
			Matrix distribution = new Matrix(_iterations, steps.size());
			distribution.setColNames(steps.toArray(new String[0]));
			for (int i = 0; i < _iterations; i++) distribution.setRowName(i, "iteration" + (i + 1));
			for (int j = 0; j < steps.size(); j++){
				List<Double> values = _stepVsPropertyValues.get(steps.get(j)).get(property);
				for (int i = 0; i < _iterations; i++) distribution.getMatrix().set(i, j, values == null || i >= values.size() ? Double.NaN : values.get(i));
			}
			// One file per property, written as tab-separated text.
			distribution.writeMatrix(folder + File.separator + property + "_distribution.txt", "\t", true, true);
		}
	}

	/**
	 * Plots a network property against the loop steps in R: a box plot of its iteration values, or
	 * its aggregated value per step.
	 * @throws IllegalStateException when R fails
	 */
	public void plotMatrixPropertyVsNetworkProperty(String property, String aggregation, String outFile, boolean boxplot){
		List<String> steps = new ArrayList<String>(_stepVsPropertyValues.keySet());
		try {
			// The R list is reset so that steps from an earlier plot in the same session are not
			// drawn.
			_rConnection.voidEval("bnvalues <- list()");
			for (int j = 0; j < steps.size(); j++){
				List<Double> values = _stepVsPropertyValues.get(steps.get(j)).get(property);
				// A property missing from a step becomes an empty vector, so that step appears
				// with no values.
				double[] array = new double[values == null ? 0 : values.size()];
				for (int i = 0; i < array.length; i++) array[i] = values.get(i);
				_rConnection.assign("bnstep", array);
				// R lists are indexed from 1, hence j + 1.
				_rConnection.voidEval("bnvalues[[" + (j + 1) + "]] <- bnstep");
			}
			_rConnection.assign("bnnames", steps.toArray(new String[0]));
			_rConnection.assign("bnfile", new File(outFile).getAbsolutePath());
			// The aggregation is pasted into the R code as a function name: "median" gives
			// sapply(bnvalues, median, na.rm=TRUE).
			String plot = boxplot ? "boxplot(bnvalues, names=bnnames, las=2, ylab=\"" + property + "\")"
					: "plot(sapply(bnvalues, " + aggregation + ", na.rm=TRUE), type=\"b\", xaxt=\"n\", xlab=\"\", ylab=\"" + aggregation + " " + property + "\"); axis(1, at=seq_along(bnnames), labels=bnnames, las=2)";
			// The plot runs inside R's try so that its error comes back as text, and dev.off runs
			// in every case so the PDF device is closed; an empty string means the plot succeeded.
			String error = _rConnection.eval("e <- try({pdf(bnfile); " + plot + "}, silent=TRUE); try(dev.off(), silent=TRUE); if (inherits(e, 'try-error')) as.character(e) else ''").asString();
			if (!error.isEmpty()) throw new IllegalStateException("R could not draw " + outFile + ": " + error);
		} catch (REngineException | REXPMismatchException e){
			// Connection and result-type errors are rethrown with the same message as plot errors.
			throw new IllegalStateException("R could not draw " + outFile + ": " + e, e);
		}
	}

	public String toString(){
		StringBuilder description = new StringBuilder("Batch network builder\ndistribution=" + _distribA + "\nsamples=" + _sampleNumber + "\ntaxa=" + _taxonNumber
				+ "\niterations=" + _iterations + "\nmatrix property loop=" + _matrixPropertyLoop + " (increment " + _matrixPropertyLoopIncrement + ", " + _maxLoopNumber + " steps)"
				+ "\nevenness measure=" + _evennessMeasure + "\nnetworks=" + !_noNetwork + (_coNet == null ? "" : "\n" + _coNet.toString()) + "\n");
		for (String step : _stepVsPropertyValues.keySet()){
			// Each step and property adds one line with its median over the iterations, so this is
			// empty before buildNetworks runs.
			for (String property : _stepVsPropertyValues.get(step).keySet()) description.append(step).append(": median ").append(property).append("=").append(aggregate(_stepVsPropertyValues.get(step).get(property), "median")).append("\n");
		}
		return description.toString();
	}

	/**
	 * Must be set before buildNetworks unless networks are switched off.
	 */
	public void setCoNet(CooccurrenceAnalyser coNet) {
		this._coNet = coNet;
	}

	/**
	 * Only plotMatrixPropertyVsNetworkProperty uses this connection.
	 */
	public void setRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
	}

	public void setDistribA(String distribA) {
		this._distribA = distribA;
	}

	/**
	 * Returns the held list itself, so callers can fill the three parameters in place.
	 */
	public List<Object> getDistribAParams() {
		return _distribAParams;
	}

	public void setDistribAParams(List<Object> distribAParams) {
		this._distribAParams = distribAParams;
	}

	public int getSampleNumber() {
		return _sampleNumber;
	}

	public void setSampleNumber(int sampleNumber) {
		this._sampleNumber = sampleNumber;
	}

	public int getTaxonNumber() {
		return _taxonNumber;
	}

	public void setTaxonNumber(int taxonNumber) {
		this._taxonNumber = taxonNumber;
	}

	public void setIterations(int iterations) {
		this._iterations = iterations;
	}

	public String getMatrixPropertyLoop() {
		return _matrixPropertyLoop;
	}

	public void setMatrixPropertyLoop(String matrixPropertyLoop) {
		this._matrixPropertyLoop = matrixPropertyLoop;
	}

	public void setMatrixPropertyLoopIncrement(int matrixPropertyLoopIncrement) {
		this._matrixPropertyLoopIncrement = matrixPropertyLoopIncrement;
	}

	public void setMaxLoopNumber(int maxLoopNumber) {
		this._maxLoopNumber = maxLoopNumber;
	}

	public void setEvennessMeasure(String evennessMeasure) {
		this._evennessMeasure = evennessMeasure;
	}

	public void setNoNetwork(boolean noNetwork) {
		this._noNetwork = noNetwork;
	}

	public void setMatrixExportFolder(String matrixExportFolder) {
		this._matrixExportFolder = matrixExportFolder;
	}
}
