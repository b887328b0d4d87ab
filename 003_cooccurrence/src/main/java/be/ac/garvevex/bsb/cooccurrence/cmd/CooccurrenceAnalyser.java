/*
 * Turns an abundance matrix into a co-occurrence network in one call to analyse, after the setters
 * have configured it. analyse can first normalize the matrix through AbundanceMatrixNormalizer. It
 * then reads thresholds from a parameter string or from a ThresholdFileParser file. For each
 * method it computes a score matrix, fixes or guesses the lower and upper thresholds, and passes
 * the scores and the per-pair NaN-free sample counts to CooccurrenceNetworkBuilder. The per-method
 * networks are either joined arc by arc into a multigraph with q-values added, or merged into one
 * arc per pair by CooccurrenceFromEnsembleNetworkBuilder. The NaN settings are pushed into the
 * shared NaNTreatmentProvider instance before any score is computed.
 */
package be.ac.garvevex.bsb.cooccurrence.cmd;

import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.NaNTreatment;
import be.ac.garvevex.bsb.cooccurrence.measures.NaNTreatmentProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.ThresholdFileParser;
import be.ac.garvevex.bsb.cooccurrence.measures.ThresholdGuesser;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.colt.matrix.DoubleMatrix2D;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Computes a co-occurrence network from an abundance matrix (rows are taxa, columns are samples).
 * Each method ("correl_pearson", "correl_spearman", "dist_bray", "dist_kullbackleibler") scores
 * all row pairs; a pair becomes an edge of the method when its score passes the method's
 * thresholds, given as "method~lowerThreshold=x/method~upperThreshold=y" items (string or file)
 * or guessed to reach a wanted edge number. The networks of an ensemble are merged into one edge
 * per pair, or kept as parallel arcs in a multigraph.
 */
public class CooccurrenceAnalyser {

	/**
	 * Splits both the items of a parameter string and the method list of an ensemble.
	 */
	public static String ITEM_SEPARATOR = "/";
	public static String LINEAGE_SEPARATOR = ";";
	public static String BODYSITE_SEPARATOR = "@";
	public static String ZERO_PAIRS_RESTRICTION_FILTER = "zero_pairs";
	public static String ABUNDANCE_MATRIX_TYPE = "abundance";
	/** edge p-values are computed from the correlation test, without randomization */
	public static String NO_RANDOMIZATION = "none";
	public static String ENSEMBLE = "ensemble";
	public static String EDGE_NUMBER_GUESSING = "edgeNumber";

	/**
	 * One logger is shared by every instance, so setVerbosity on one analyser changes the level
	 * for all of them.
	 */
	private static Logger _logger = Logger.getLogger(CooccurrenceAnalyser.class);

	private Matrix _inputMatrix;
	/**
	 * With ENSEMBLE, the methods to run come from _ensembleMethods; any other value is itself
	 * taken as the single method name.
	 */
	private String _method = ENSEMBLE;
	private String _ensembleMethods = "";
	private String _standardize = "";
	private String _ensembleParamString = "";
	private String _ensembleParamFile = "";
	private String _ensembleMergeStrategy = CooccurrenceFromEnsembleNetworkBuilder.UNION;
	private boolean _multiGraph = false;
	private String _guessingStrategy = "";
	/**
	 * NaN turns edge-number guessing off even when _guessingStrategy is EDGE_NUMBER_GUESSING.
	 */
	private double _guessingParam = Double.NaN;
	private boolean _guessingIncludesBottomEdges = false;
	private String _naTreatmentStrategy = NaNTreatment.NO_TREATMENT;
	private int _minimumNaNFreePairs = 2;
	private String _randScoreRoutine = NO_RANDOMIZATION;
	private String _matrixType = ABUNDANCE_MATRIX_TYPE;
	private String _graphFormat = "gdl";
	private String _inputDelimiter = "\t";
	private boolean _guiRun = false;
	/**
	 * Replaced by a fresh, empty Data at the start of each analyse, so it only ever holds the
	 * thresholds of the last run.
	 */
	private Data _guessedThresholds = Data.newData("guessed thresholds");
	private GraphDataLinker _coocNetwork;

	/**
	 * Parses "method~param=value" items separated by ITEM_SEPARATOR into method -> param -> value.
	 * @throws IllegalArgumentException for a malformed item
	 */
	public static Data parseParamString(String paramString){
		Data params = Data.newData("thresholds");
		// Empty or blank items are skipped, so a trailing or doubled separator is allowed.
		for (String item : paramString.split(ITEM_SEPARATOR)){
			if (item.trim().isEmpty()) continue;
			// Example: "correl_pearson~lowerThreshold=-0.4" gives the method "correl_pearson", the
			// parameter "lowerThreshold" and the value -0.4. An item with no "~", or with more
			// than one, leaves no two-part split, so paramAndValue stays empty and the item is
			// rejected.
			String[] methodAndRest = item.split(CooccurrenceFromEnsembleNetworkBuilder.METHOD_PARAMNAME_SEPARATOR);
			String[] paramAndValue = methodAndRest.length == 2 ? methodAndRest[1].split(CooccurrenceFromEnsembleNetworkBuilder.PARAMNAME_VALUE_SEPARATOR) : new String[0];
			if (paramAndValue.length != 2) throw new IllegalArgumentException("Malformed parameter item " + item + "!");
			// A non-numeric value makes Double.parseDouble throw NumberFormatException, which is
			// itself an IllegalArgumentException.
			params.put(methodAndRest[0].trim(), paramAndValue[0].trim(), Double.parseDouble(paramAndValue[1].trim()));
		}
		return params;
	}

	/**
	 * Returns NaN for a missing method or parameter, and NaN is how the caller tells "not given"
	 * apart from a real threshold.
	 */
	private static double getParam(Data params, String element, String param){
		Object value = params.getAnnotation(element, param);
		return value == null ? Double.NaN : Double.parseDouble(value.toString());
	}

	/**
	 * Only these four names are known; the returned matrix holds one score for each pair of rows.
	 */
	private Matrix computeScores(String method, Matrix matrix){
		if (method.equals("correl_pearson")) return MatrixToolsProvider.getPearsonUsingJSC(matrix);
		if (method.equals("correl_spearman")) return MatrixToolsProvider.getSpearmanUsingJava(matrix);
		if (method.equals("dist_bray")) return MatrixToolsProvider.getBrayCurtisDistance(matrix);
		if (method.equals("dist_kullbackleibler")) return MatrixToolsProvider.getKullbackLeibler(matrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT, true);
		throw new IllegalArgumentException("Unknown co-occurrence method " + method + "!");
	}

	/**
	 * Computes the network, available afterwards from getCoocNetwork.
	 * @throws IllegalArgumentException for a missing matrix, an unknown method or routine, or a
	 * method without thresholds
	 */
	public void analyse(){
		if (_inputMatrix == null) throw new IllegalArgumentException("No input matrix given!");
		// Only the NO_RANDOMIZATION routine and the ABUNDANCE_MATRIX_TYPE matrix type are handled;
		// anything else stops the run before any work is done.
		if (!_randScoreRoutine.equals(NO_RANDOMIZATION) || !_matrixType.equals(ABUNDANCE_MATRIX_TYPE)){
			throw new IllegalArgumentException("Unsupported randomization " + _randScoreRoutine + " or matrix type " + _matrixType + "!");
		}
		// Both settings must be in the provider before computeScores runs below, because the score
		// routines are the ones that read them.
		NaNTreatmentProvider.getInstance().setTreatmentStrategy(_naTreatmentStrategy);
		NaNTreatmentProvider.getInstance().setRequiredNaNFreeNumber(_minimumNaNFreePairs);
		Matrix matrix = _inputMatrix;
		// The normalizer works on a copy, so _inputMatrix is never changed and each analyse starts
		// again from the raw counts.
		if (!_standardize.isEmpty()){
			AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer(matrix);
			normalizer.setStandardizationMethods(_standardize);
			normalizer.normalize();
			matrix = normalizer.getNormalizedAbundanceMatrix();
		}
		Data params = Data.newData("thresholds");
		// A non-empty parameter string takes precedence; the file is read only when the string is
		// empty. With neither, params stays empty, and each method then needs guessing to get
		// thresholds.
		if (!_ensembleParamString.isEmpty()){
			params = parseParamString(_ensembleParamString);
		} else if (!_ensembleParamFile.isEmpty()){
			ThresholdFileParser parser = new ThresholdFileParser(_ensembleParamFile);
			parser.parse();
			params = parser.getMethodParamValues();
		}
		// Example: strategy "edgeNumber" with parameter 100.7 enables guessing, and the cast below
		// asks for 100 edges per method.
		boolean guess = _guessingStrategy.equals(EDGE_NUMBER_GUESSING) && !Double.isNaN(_guessingParam);
		_guessedThresholds = Data.newData("guessed thresholds");
		String[] names = matrix.getRowNames();
		// Counted once on the normalized matrix and shared by all methods, because it depends only
		// on where NaN entries sit.
		int[][] pairNumbers = getNaNFreePairNumbers(matrix.getMatrix());
		List<GraphDataLinker> networks = new ArrayList<GraphDataLinker>();
		String methods = _method.equals(ENSEMBLE) ? _ensembleMethods : _method;
		// When the method list is empty, the split yields a single empty name, which computeScores
		// rejects as unknown.
		for (String method : methods.split(ITEM_SEPARATOR)){
			double[][] scores = computeScores(method, matrix).getMatrix().toArray();
			double lower = getParam(params, method, ThresholdGuesser.LOWER_THRESHOLD);
			double upper = getParam(params, method, ThresholdGuesser.UPPER_THRESHOLD);
			if (guess){
				// Guessed values override any thresholds read from params for this method. Only
				// the non-NaN ones are recorded for getGuessedThresholds.
				double[] thresholds = ThresholdGuesser.guessThresholds(method, scores, (int)_guessingParam, _guessingIncludesBottomEdges);
				lower = thresholds[0];
				upper = thresholds[1];
				if (!Double.isNaN(lower)) _guessedThresholds.put(method, ThresholdGuesser.LOWER_THRESHOLD, lower);
				if (!Double.isNaN(upper)) _guessedThresholds.put(method, ThresholdGuesser.UPPER_THRESHOLD, upper);
			}
			// A method runs with only one of its two thresholds given; only when both are missing
			// does the run fail.
			if (Double.isNaN(lower) && Double.isNaN(upper)) throw new IllegalArgumentException("No thresholds given for method " + method + "!");
			_logger.info(method + ": lower threshold " + lower + ", upper threshold " + upper);
			networks.add(CooccurrenceNetworkBuilder.buildNetwork(method, names, scores, pairNumbers, lower, upper, _multiGraph));
		}
		// A multigraph keeps every method's arc separately, so no p-value merging is done, but
		// q-values are still computed across all arcs together.
		if (_multiGraph){
			_coocNetwork = joinNetworks(networks);
			CooccurrenceFromEnsembleNetworkBuilder.addQValues(_coocNetwork);
		} else {
			// Brown's parameters are stored with the attribute name used as both method and
			// parameter. When they are absent, df is NaN and the merge falls back to Fisher's
			// method, with cf defaulting to 1.0.
			double df = getParam(params, ThresholdGuesser.DEGREES_FREEDOM_BROWN_ATTRIB, ThresholdGuesser.DEGREES_FREEDOM_BROWN_ATTRIB);
			double cf = getParam(params, ThresholdGuesser.CORRECTION_FACTOR_BROWN_ATTRIB, ThresholdGuesser.CORRECTION_FACTOR_BROWN_ATTRIB);
			_coocNetwork = CooccurrenceFromEnsembleNetworkBuilder.merge(networks, _ensembleMergeStrategy, df, Double.isNaN(cf) ? 1.0 : cf);
		}
		// A matrix without a name gives the network the identifier "cooccurrence network".
		_coocNetwork.getGraph().setIdentifier(matrix.getName() == null || matrix.getName().isEmpty() ? "cooccurrence network" : matrix.getName());
		_logger.info("Network has " + _coocNetwork.getGraph().getNumNodes() + " nodes and " + _coocNetwork.getGraph().getNumArcs() + " edges.");
	}

	/**
	 * Only the upper triangle (i < j) is filled; the diagonal and lower half stay 0. Example: rows
	 * [1, NaN, 3] and [2, 5, NaN] share only column 0, so numbers[0][1] is 1.
	 */
	private static int[][] getNaNFreePairNumbers(DoubleMatrix2D values){
		int[][] numbers = new int[values.rows()][values.rows()];
		for (int i = 0; i < values.rows(); i++){
			for (int j = i + 1; j < values.rows(); j++){
				for (int k = 0; k < values.columns(); k++){
					if (!Double.isNaN(values.getQuick(i, k)) && !Double.isNaN(values.getQuick(j, k))) numbers[i][j]++;
				}
			}
		}
		return numbers;
	}

	/*
	 * Puts the arcs of all method networks into one multigraph.
	 */
	private static GraphDataLinker joinNetworks(List<GraphDataLinker> networks){
		// Nodes are created only for arc endpoints, so a node without arcs in any method network
		// is absent from the multigraph.
		Graph graph = Graph.newGraph("multigraph");
		GraphDataLinker joined = GraphDataLinker.newGraphDataLinker(graph);
		Data data = Data.newData("multigraph data");
		joined.addData(data);
		for (GraphDataLinker network : networks){
			Graph g = network.getGraph();
			for (Arc arc : g.getArcs()){
				String tail = g.getTail(arc).getIdentifier(), head = g.getHead(arc).getIdentifier();
				if (!graph.hasNode(tail)) graph.addNode(tail);
				if (!graph.hasNode(head)) graph.addNode(head);
				// Arc identifiers are reused unchanged from the method networks.
				graph.addArc(arc.getIdentifier(), graph.getNode(tail), graph.getNode(head));
				// The annotations of every method network are copied into one Data, keyed by arc
				// identifier.
				for (String attribute : network.getDataAnnotations(arc.getIdentifier())){
					data.put(arc.getIdentifier(), attribute, network.getDataAnnotation(arc.getIdentifier(), attribute));
				}
			}
		}
		return joined;
	}

	public GraphDataLinker getCoocNetwork() {
		return _coocNetwork;
	}

	/**
	 * @return the thresholds guessed by the last analyse (method -> lowerThreshold/upperThreshold)
	 */
	public Data getGuessedThresholds() {
		return _guessedThresholds;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		this._inputMatrix = inputMatrix;
	}

	/**
	 * @param method ENSEMBLE or the name of a single method
	 */
	public void setMethod(String method) {
		this._method = method;
	}

	public void setEnsembleMethods(String ensembleMethods) {
		this._ensembleMethods = ensembleMethods;
	}

	/**
	 * @param standardize standardization methods of AbundanceMatrixNormalizer, empty for none
	 */
	public void setStandardize(String standardize) {
		this._standardize = standardize;
	}

	public void setEnsembleParamString(String ensembleParamString) {
		this._ensembleParamString = ensembleParamString;
	}

	/**
	 * @param ensembleParamFile threshold file read by ThresholdFileParser (used when no parameter string is set)
	 */
	public void setEnsembleParamFile(String ensembleParamFile) {
		this._ensembleParamFile = ensembleParamFile;
	}

	public void setEnsembleMergeStrategy(String ensembleMergeStrategy) {
		this._ensembleMergeStrategy = ensembleMergeStrategy;
	}

	public void setMultiGraph(boolean multiGraph) {
		this._multiGraph = multiGraph;
	}

	/**
	 * @param guessingStrategy EDGE_NUMBER_GUESSING, or empty for the given thresholds
	 */
	public void setGuessingStrategy(String guessingStrategy) {
		this._guessingStrategy = guessingStrategy;
	}

	/**
	 * @param guessingParam the wanted edge number per method, NaN for none
	 */
	public void setGuessingParam(double guessingParam) {
		this._guessingParam = guessingParam;
	}

	public void setGuessingIncludesBottomEdges(boolean guessingIncludesBottomEdges) {
		this._guessingIncludesBottomEdges = guessingIncludesBottomEdges;
	}

	public void setNaTreatmentStrategy(String naTreatmentStrategy) {
		this._naTreatmentStrategy = naTreatmentStrategy;
	}

	public void setMinimumNaNFreePairs(int minimumNaNFreePairs) {
		this._minimumNaNFreePairs = minimumNaNFreePairs;
	}

	public void setRandScoreRoutine(String randScoreRoutine) {
		this._randScoreRoutine = randScoreRoutine;
	}

	public void setMatrixType(String matrixType) {
		this._matrixType = matrixType;
	}

	public void setGraphFormat(String graphFormat) {
		this._graphFormat = graphFormat;
	}

	public void setInputDelimiter(String inputDelimiter) {
		this._inputDelimiter = inputDelimiter;
	}

	public void setGuiRun(boolean guiRun) {
		this._guiRun = guiRun;
	}

	/**
	 * @param verbosity a log4j level name ("fatal", "info", ...)
	 */
	public void setVerbosity(String verbosity) {
		// Level.toLevel falls back to DEBUG for a name it does not recognize.
		_logger.setLevel(Level.toLevel(verbosity.toUpperCase()));
	}

	public String toString(){
		// The tab delimiter is shown as a literal backslash followed by t, so that the summary
		// stays on one line.
		return "CooccurrenceAnalyser: method=" + _method + (_method.equals(ENSEMBLE) ? " (" + _ensembleMethods + ")" : "")
				+ ", standardize=" + _standardize + ", merge=" + (_multiGraph ? "multigraph" : _ensembleMergeStrategy)
				+ ", matrix type=" + _matrixType + ", graph format=" + _graphFormat + ", input delimiter=" + _inputDelimiter.replace("\t", "\\t")
				+ ", GUI run=" + _guiRun;
	}
}
