package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.rosuda.REngine.Rserve.RConnection;

/**
 * Explores, for each edge of a network between rows of the input matrix, the interaction
 * information II = I(n1;n2|f) - I(n1;n2) with each factor f (row of the factor matrix). With
 * iterations, a triplet is reported if its II is lower than that of the shuffled factor in at
 * most a threshold fraction of the iterations (p-value); without, if its normalised II (II / I(n1;n2))
 * is at most minus the threshold. Entropies and discretisation are those of infotheo, computed in Java.
 */
public class InteractionExplorerOLD extends GenericTableGenerator {

	public static String EMPIRICAL_ESTIMATOR = "emp";
	public static String SHRINK_ESTIMATOR = "shrink";
	public static String DISCRETIZATION_EQUALFREQ = "equalfreq";
	public static String DISCRETIZATION_EQUALWIDTH = "equalwidth";
	/** Number of edges explored in test mode. */
	public static int TEST_EDGE_NUMBER = 10;

	private Matrix _inputMatrix = new Matrix();
	private Matrix _factorMatrix = new Matrix();
	private GraphDataLinker _network;
	private RConnection _rConnection;
	private Set<String> _factorsToSkip = new HashSet<String>();
	private String _entropyEstimator = EMPIRICAL_ESTIMATOR;
	private String _discretizationStrategy = DISCRETIZATION_EQUALFREQ;
	private double _threshold = 0.05;
	private int _iterationNumber = 100;
	private int _fromEdge = 0;
	private boolean _reportSpearman = false;
	private boolean _test = false;

	public InteractionExplorerOLD() {
		setFormat(TEXT_FORMAT);
	}

	/**
	 * Writes the reported triplets to the table.
	 */
	public void exploreInteractions(String outTable) {
		List<String> columns = new ArrayList<String>(Arrays.asList(IndirectInteractionFilterer.COLUMNS).subList(0, 10));
		columns.add("PValue");
		if (_reportSpearman) columns.addAll(Arrays.asList("SpearmanN1N2", "SpearmanN2N3", "SpearmanN1N3"));
		setFileName(outTable);
		setColumnNames(columns);
		open();
		Random random = new Random();
		int edgeIndex = -1, reported = 0;
		for (Arc arc : _network.getGraph().getArcs()) {
			String node1 = _network.getGraph().getTail(arc).getIdentifier(), node2 = _network.getGraph().getHead(arc).getIdentifier();
			if (!_inputMatrix.hasRowName(node1) || !_inputMatrix.hasRowName(node2)) continue;
			edgeIndex++;
			if (edgeIndex < _fromEdge) continue;
			if (_test && edgeIndex >= _fromEdge + TEST_EDGE_NUMBER) break;
			double[] x = row(_inputMatrix, node1), y = row(_inputMatrix, node2);
			for (String factor : _factorMatrix.getRowNames()) {
				if (_factorsToSkip.contains(factor)) continue;
				double[] z = row(_factorMatrix, factor);
				double[] ii = IndirectInteractionFilterer.getInteractionInformation(x, y, z, _entropyEstimator, _discretizationStrategy);
				double normII = ii[0] == 0 ? Double.NaN : ii[3] / ii[0];
				double pValue = Double.NaN;
				if (_iterationNumber > 0) {
					int lower = 0;
					double[] shuffled = z.clone();
					for (int i = 0; i < _iterationNumber; i++) {
						shuffle(shuffled, random);
						if (IndirectInteractionFilterer.getInteractionInformation(x, y, shuffled, _entropyEstimator, _discretizationStrategy)[3] <= ii[3]) lower++;
					}
					pValue = (lower + 1.0) / (_iterationNumber + 1.0);
					if (pValue > _threshold || ii[3] >= 0) continue;
				} else if (!(normII <= -_threshold)) {
					continue;
				}
				Object[] values = {node1, node2, factor, ii[0], ii[1], ii[2], ii[3] < 0 ? "neg" : "pos", ii[3], normII, ii[4], pValue};
				for (int i = 0; i < values.length; i++) _columnVsCurrentValue.put(columns.get(i), values[i]);
				if (_reportSpearman) {
					_columnVsCurrentValue.put("SpearmanN1N2", IndirectInteractionFilterer.getSpearman(x, y));
					_columnVsCurrentValue.put("SpearmanN2N3", IndirectInteractionFilterer.getSpearman(y, z));
					_columnVsCurrentValue.put("SpearmanN1N3", IndirectInteractionFilterer.getSpearman(x, z));
				}
				printCurrentLine();
				reported++;
			}
		}
		close();
		System.out.println(reported + " triplets with a factor written to " + outTable);
	}

	/** Same as exploreInteractions. */
	public void createTable(String location) {
		exploreInteractions(location);
	}

	private static double[] row(Matrix matrix, String name) {
		return matrix.getMatrix().viewRow(matrix.getIndexOfRowName(name)).toArray();
	}

	private static void shuffle(double[] values, Random random) {
		for (int i = values.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			double temp = values[i];
			values[i] = values[j];
			values[j] = temp;
		}
	}

	public double getThreshold() {
		return _threshold;
	}

	public void setThreshold(double threshold) {
		_threshold = threshold;
	}

	public boolean isTest() {
		return _test;
	}

	/** @param test true to explore only TEST_EDGE_NUMBER edges */
	public void setTest(boolean test) {
		_test = test;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		_inputMatrix = inputMatrix;
	}

	public void setFactorMatrix(Matrix factorMatrix) {
		_factorMatrix = factorMatrix;
	}

	public void setFactorsToSkip(Set<String> factorsToSkip) {
		_factorsToSkip = factorsToSkip;
	}

	public void setNetwork(GraphDataLinker network) {
		_network = network;
	}

	/** Kept for callers that share one connection; the measures are computed in Java. */
	public void setRConnection(RConnection rConnection) {
		_rConnection = rConnection;
	}

	public void setEntropyEstimator(String entropyEstimator) {
		_entropyEstimator = entropyEstimator;
	}

	public void setDiscretizationStrategy(String discretizationStrategy) {
		_discretizationStrategy = discretizationStrategy;
	}

	public void setIterationNumber(int iterationNumber) {
		_iterationNumber = iterationNumber;
	}

	/** @param fromEdge index (among edges between matrix rows) of the first edge explored */
	public void setFromEdge(int fromEdge) {
		_fromEdge = fromEdge;
	}

	public void setReportSpearman(boolean reportSpearman) {
		_reportSpearman = reportSpearman;
	}
}
