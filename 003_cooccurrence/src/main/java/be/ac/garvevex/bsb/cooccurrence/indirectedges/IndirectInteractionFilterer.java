package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.EigenvalueDecomposition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.rosuda.REngine.Rserve.RConnection;

/**
 * Flags indirect edges of a co-occurrence network: for each triplet (the two nodes of an edge and
 * a node linked to both, or the triplets of a triplet list) it computes in Java what infotheo
 * computes (mutual information on equal-frequency discretised data, shrinkage entropy), the
 * interaction information II = I(n1;n2|n3) - I(n1;n2) (negative: n3 explains the edge), the sign
 * pattern of the three edges and the network deconvolution weight of the edge n1-n2. One row per
 * triplet is written, in the columns of the indirect edge tables:
 * node1 node2 node3 MI1 MI2 MI3 SignII II NormII CondMI SignPatternIndirect SignN1N2 SignN2N3 SignN1N3 NDWeight NDIndirect
 * (MI1 = I(n1;n2), MI2 = I(n2;n3), MI3 = I(n1;n3), NormII = II / MI1).
 */
public class IndirectInteractionFilterer extends GenericTableGenerator {

	public static String INTERACTION_INFO_METHOD = "interactioninfo";
	public static String SIGNPATTERN_METHOD = "signpattern";
	public static String NETWORK_DECONVOLUTION_METHOD = "networkdeconvolution";
	public static String SIGNIFICANCE_ATTRIBUTE = "significance";
	/** Arc attribute listing the methods that flag the arc as indirect. */
	public static String INDIRECT_ATTRIBUTE = "indirect";
	public static String[] COLUMNS = {"node1", "node2", "node3", "MI1", "MI2", "MI3", "SignII", "II", "NormII", "CondMI",
		"SignPatternIndirect", "SignN1N2", "SignN2N3", "SignN1N3", "NDWeight", "NDIndirect"};
	/** Network deconvolution parameter (largest scaled eigenvalue of the direct network). */
	public static double ND_BETA = 0.9;

	private Matrix _inputMatrix = new Matrix();
	private Matrix _inputMatrix2 = new Matrix();
	private Matrix _envFactorMatrix = new Matrix();
	private GraphDataLinker _network;
	private RConnection _rConnection;
	private String _tripletListLocation = "";
	private int _negIndex = -1;
	private boolean _disableEdgeLabeling = false;
	private boolean _envTripletsOnly = false;
	private boolean _interfrac = false;
	private String _methods = INTERACTION_INFO_METHOD;
	private String _weightAttribute = SIGNIFICANCE_ATTRIBUTE;
	private int _tripletNumber = 0;
	private int _indirectNumber = 0;

	public IndirectInteractionFilterer() {
		setFormat(TEXT_FORMAT);
	}

	/*
	 * Reads triplets (columns 0-2) of a triplet table; with a negative index, only rows holding
	 * "neg" in that column.
	 */
	private class TripletListParser extends GenericDelimFlatFileParser {
		List<String[]> triplets = new ArrayList<String[]>();

		TripletListParser() {
			super.init();
		}

		public void parse() {
			goThroughLines();
		}

		protected String processLine(String line) {
			String[] splitted = line.split(getInputDelimiter());
			if (!line.startsWith("node1") && splitted.length >= 3 && (_negIndex < 0 || (splitted.length > _negIndex && splitted[_negIndex].equals("neg")))) {
				triplets.add(new String[]{splitted[0], splitted[1], splitted[2]});
			}
			return "";
		}
	}

	/**
	 * Computes the triplets and writes them to the table; unless edge labeling is disabled, arcs
	 * flagged by a method get the INDIRECT_ATTRIBUTE.
	 */
	public void flagIndirectInteractions(String outTable) {
		Set<String> methods = new LinkedHashSet<String>(Arrays.asList(_methods.split("/")));
		if (_network == null && _tripletListLocation.isEmpty()) throw new IllegalArgumentException("Network or triplet list required!");
		if (_network == null && !methods.equals(java.util.Collections.singleton(INTERACTION_INFO_METHOD))) {
			throw new IllegalArgumentException("Sign patterns and network deconvolution need a network!");
		}
		Map<String, Double> deconvolved = methods.contains(NETWORK_DECONVOLUTION_METHOD) ? deconvolve() : new HashMap<String, Double>();
		setFileName(outTable);
		setColumnNames(Arrays.asList(COLUMNS));
		open();
		for (String[] triplet : getTriplets()) {
			double[] x = getVector(triplet[0]), y = getVector(triplet[1]), z = getVector(triplet[2]);
			if (x == null || y == null || z == null) {
				System.err.println("Triplet " + Arrays.toString(triplet) + " has a node missing in the matrices. It is skipped.");
				continue;
			}
			_tripletNumber++;
			Set<String> flags = new LinkedHashSet<String>();
			for (int i = 0; i < 3; i++) _columnVsCurrentValue.put(COLUMNS[i], triplet[i]);
			if (methods.contains(INTERACTION_INFO_METHOD)) {
				double[] ii = getInteractionInformation(x, y, z, InteractionExplorerOLD.SHRINK_ESTIMATOR, InteractionExplorerOLD.DISCRETIZATION_EQUALFREQ);
				for (int i = 0; i < 3; i++) _columnVsCurrentValue.put(COLUMNS[3 + i], ii[i]);
				_columnVsCurrentValue.put("SignII", ii[3] < 0 ? "neg" : "pos");
				_columnVsCurrentValue.put("II", ii[3]);
				_columnVsCurrentValue.put("NormII", ii[0] == 0 ? Double.NaN : ii[3] / ii[0]);
				_columnVsCurrentValue.put("CondMI", ii[4]);
				if (ii[3] < 0) flags.add(INTERACTION_INFO_METHOD);
			} else {
				for (int i = 3; i < 10; i++) _columnVsCurrentValue.put(COLUMNS[i], i == 6 ? "NA" : Double.NaN);
			}
			int s12 = getSign(triplet[0], triplet[1], x, y), s23 = getSign(triplet[1], triplet[2], y, z), s13 = getSign(triplet[0], triplet[2], x, z);
			_columnVsCurrentValue.put("SignN1N2", signToString(s12));
			_columnVsCurrentValue.put("SignN2N3", signToString(s23));
			_columnVsCurrentValue.put("SignN1N3", signToString(s13));
			// the sign of an edge explained by a third node is the product of the signs of its two other edges
			boolean signIndirect = s12 != 0 && s12 == s23 * s13;
			_columnVsCurrentValue.put("SignPatternIndirect", methods.contains(SIGNPATTERN_METHOD) ? String.valueOf(signIndirect) : "NA");
			if (methods.contains(SIGNPATTERN_METHOD) && signIndirect) flags.add(SIGNPATTERN_METHOD);
			Double nd = deconvolved.get(edgeKey(triplet[0], triplet[1]));
			_columnVsCurrentValue.put("NDWeight", nd == null ? Double.NaN : nd);
			_columnVsCurrentValue.put("NDIndirect", nd == null ? "NA" : String.valueOf(nd <= 0));
			if (nd != null && nd <= 0) flags.add(NETWORK_DECONVOLUTION_METHOD);
			printCurrentLine();
			if (!flags.isEmpty()) {
				_indirectNumber++;
				if (!_disableEdgeLabeling && _network != null) labelArcs(triplet[0], triplet[1], flags);
			}
		}
		close();
		System.out.println(_tripletNumber + " triplets written to " + outTable + ", " + _indirectNumber + " of them flagged as indirect.");
	}

	/** Same as flagIndirectInteractions. */
	public void createTable(String location) {
		flagIndirectInteractions(location);
	}

	/*
	 * Triplets of the list or, in the network, every edge with each node adjacent to both of its
	 * nodes (with env triplets only: edges between taxa with an env factor as third node).
	 */
	private List<String[]> getTriplets() {
		List<String[]> triplets = new ArrayList<String[]>();
		if (!_tripletListLocation.isEmpty()) {
			TripletListParser parser = new TripletListParser();
			parser.setInputLocation(_tripletListLocation);
			parser.parse();
			for (String[] triplet : parser.triplets) {
				if (isWanted(triplet[0], triplet[1], triplet[2])) triplets.add(triplet);
			}
			return triplets;
		}
		Set<String> edgesSeen = new LinkedHashSet<String>();
		for (Arc arc : _network.getGraph().getArcs()) {
			Node tail = _network.getGraph().getTail(arc), head = _network.getGraph().getHead(arc);
			if (tail.equals(head) || !edgesSeen.add(edgeKey(tail.getIdentifier(), head.getIdentifier()))) continue;
			Set<Node> common = new LinkedHashSet<Node>(_network.getGraph().getNeighbors(tail));
			common.retainAll(_network.getGraph().getNeighbors(head));
			for (Node third : common) {
				if (!third.equals(tail) && !third.equals(head) && isWanted(tail.getIdentifier(), head.getIdentifier(), third.getIdentifier())) {
					triplets.add(new String[]{tail.getIdentifier(), head.getIdentifier(), third.getIdentifier()});
				}
			}
		}
		return triplets;
	}

	private boolean isWanted(String node1, String node2, String node3) {
		if (_envTripletsOnly && (isEnv(node1) || isEnv(node2) || !isEnv(node3))) return false;
		// inter-fraction: the edge must join a node of the first and one of the second matrix
		if (_interfrac && !((_inputMatrix.hasRowName(node1) && _inputMatrix2.hasRowName(node2))
				|| (_inputMatrix2.hasRowName(node1) && _inputMatrix.hasRowName(node2)))) return false;
		return true;
	}

	private boolean isEnv(String node) {
		return !_envFactorMatrix.isEmpty() && _envFactorMatrix.hasRowName(node);
	}

	private double[] getVector(String node) {
		for (Matrix matrix : new Matrix[]{_envFactorMatrix, _inputMatrix, _inputMatrix2}) {
			if (!matrix.isEmpty() && matrix.hasRowName(node)) {
				return matrix.getMatrix().viewRow(matrix.getIndexOfRowName(node)).toArray();
			}
		}
		return null;
	}

	/*
	 * The sign of an edge: its interaction type in the network if known, else the sign of the
	 * Spearman correlation.
	 */
	private int getSign(String node1, String node2, double[] x, double[] y) {
		if (_network != null && _network.getGraph().hasNode(node1) && _network.getGraph().hasNode(node2)) {
			Set<Arc> arcs = new LinkedHashSet<Arc>(_network.getGraph().getArcs(_network.getGraph().getNode(node1), _network.getGraph().getNode(node2)));
			arcs.addAll(_network.getGraph().getArcs(_network.getGraph().getNode(node2), _network.getGraph().getNode(node1)));
			for (Arc arc : arcs) {
				String type = CooccurrenceNetworkTools.getInteractionType(_network, arc.getIdentifier(), "interactionType", false);
				if (type.equals(CooccurrenceNetworkTools.COPRESENCE)) return 1;
				if (type.equals(CooccurrenceNetworkTools.MUTUAL_EXCLUSION)) return -1;
			}
		}
		return (int) Math.signum(getSpearman(x, y));
	}

	private static String signToString(int sign) {
		return sign > 0 ? "pos" : (sign < 0 ? "neg" : "none");
	}

	private static String edgeKey(String node1, String node2) {
		return node1.compareTo(node2) < 0 ? node1 + "->" + node2 : node2 + "->" + node1;
	}

	private void labelArcs(String node1, String node2, Set<String> flags) {
		if (_network.getDatas().isEmpty()) _network.addData(Data.newData(_network.getGraph().getIdentifier()));
		Node n1 = _network.getGraph().getNode(node1), n2 = _network.getGraph().getNode(node2);
		Set<Arc> arcs = new LinkedHashSet<Arc>(_network.getGraph().getArcs(n1, n2));
		arcs.addAll(_network.getGraph().getArcs(n2, n1));
		for (Arc arc : arcs) {
			Object old = _network.getDataAnnotation(arc.getIdentifier(), INDIRECT_ATTRIBUTE);
			Set<String> all = new LinkedHashSet<String>(flags);
			if (old != null) all.addAll(Arrays.asList(old.toString().split("/")));
			_network.getDatas().get(0).replace(arc.getIdentifier(), INDIRECT_ATTRIBUTE, String.join("/", all));
		}
	}

	/*
	 * Network deconvolution (G_dir = G (I + G)^-1 on eigenvalues scaled so that the largest one of
	 * the direct network is ND_BETA) of the symmetric network weighted by the weight attribute.
	 * Returns the deconvolved weight of each edge.
	 */
	private Map<String, Double> deconvolve() {
		List<Node> nodes = new ArrayList<Node>(_network.getGraph().getNodes());
		Map<Node, Integer> index = new HashMap<Node, Integer>();
		for (Node node : nodes) index.put(node, index.size());
		DoubleMatrix2D weights = new DenseDoubleMatrix2D(nodes.size(), nodes.size());
		for (Arc arc : _network.getGraph().getArcs()) {
			Object w = _network.getDataAnnotation(arc.getIdentifier(), _weightAttribute);
			if (w == null) throw new IllegalArgumentException("Arc " + arc.getIdentifier() + " has no weight attribute " + _weightAttribute);
			int i = index.get(_network.getGraph().getTail(arc)), j = index.get(_network.getGraph().getHead(arc));
			double value = Math.max(Math.abs(Double.parseDouble(w.toString())), weights.get(i, j));
			weights.set(i, j, value);
			weights.set(j, i, value);
		}
		EigenvalueDecomposition eigen = new EigenvalueDecomposition(weights);
		double[] lambda = eigen.getRealEigenvalues().toArray();
		double maxPos = 0, maxNeg = 0;
		for (double l : lambda) {
			maxPos = Math.max(maxPos, l);
			maxNeg = Math.max(maxNeg, -l);
		}
		double m = Math.max(maxPos * (1 - ND_BETA) / ND_BETA, maxNeg * (1 + ND_BETA) / ND_BETA);
		DoubleMatrix2D v = eigen.getV();
		Map<String, Double> result = new HashMap<String, Double>();
		for (Arc arc : _network.getGraph().getArcs()) {
			int i = index.get(_network.getGraph().getTail(arc)), j = index.get(_network.getGraph().getHead(arc));
			double sum = 0;
			for (int k = 0; k < lambda.length; k++) {
				if (m + lambda[k] != 0) sum += v.get(i, k) * v.get(j, k) * lambda[k] / (m + lambda[k]);
			}
			result.put(edgeKey(_network.getGraph().getTail(arc).getIdentifier(), _network.getGraph().getHead(arc).getIdentifier()), sum);
		}
		return result;
	}

	/* INFORMATION THEORY (natural logarithm, as in infotheo) */

	/**
	 * @return I(x;y), I(y;z), I(x;z), II = I(x;y|z) - I(x;y) and I(x;y|z)
	 */
	static double[] getInteractionInformation(double[] x, double[] y, double[] z, String estimator, String discretization) {
		int[] dx = discretize(x, discretization), dy = discretize(y, discretization), dz = discretize(z, discretization);
		double hx = entropy(estimator, dx), hy = entropy(estimator, dy), hz = entropy(estimator, dz);
		double hxy = entropy(estimator, dx, dy), hyz = entropy(estimator, dy, dz), hxz = entropy(estimator, dx, dz);
		double hxyz = entropy(estimator, dx, dy, dz);
		double condMI = hxz + hyz - hxyz - hz;
		double mi = hx + hy - hxy;
		return new double[]{mi, hy + hz - hyz, hx + hz - hxz, condMI - mi, condMI};
	}

	/**
	 * Discretises into N^(1/3) bins of (about) equal counts, tied values sharing a bin, or of
	 * equal width.
	 */
	static int[] discretize(double[] values, String strategy) {
		int n = values.length;
		int bins = Math.max(1, (int) Math.floor(Math.pow(n, 1.0 / 3.0) + 1e-9));
		int[] result = new int[n];
		if (strategy.equals(InteractionExplorerOLD.DISCRETIZATION_EQUALWIDTH)) {
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			for (double v : values) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			for (int i = 0; i < n; i++) result[i] = max == min ? 0 : Math.min(bins - 1, (int) ((values[i] - min) / (max - min) * bins));
			return result;
		}
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) order[i] = i;
		Arrays.sort(order, (a, b) -> Double.compare(values[a], values[b]));
		int bin = 0;
		for (int rank = 0; rank < n; rank++) {
			if (rank > 0 && values[order[rank]] != values[order[rank - 1]]) bin = Math.min(bins - 1, rank * bins / n);
			result[order[rank]] = bin;
		}
		return result;
	}

	/*
	 * Entropy of the joint distribution of the discretised variables, with the empirical or the
	 * James-Stein shrinkage estimator (shrinking towards the uniform distribution over all cells).
	 */
	static double entropy(String estimator, int[]... variables) {
		int n = variables[0].length;
		Map<String, Integer> counts = new HashMap<String, Integer>();
		double cells = 1;
		for (int[] variable : variables) {
			Set<Integer> levels = new LinkedHashSet<Integer>();
			for (int v : variable) levels.add(v);
			cells *= levels.size();
		}
		for (int i = 0; i < n; i++) {
			StringBuilder key = new StringBuilder();
			for (int[] variable : variables) key.append(variable[i]).append(',');
			counts.merge(key.toString(), 1, Integer::sum);
		}
		double lambda = 0;
		if (estimator.equals(InteractionExplorerOLD.SHRINK_ESTIMATOR) && n > 1) {
			double target = 1.0 / cells, sumSquares = 0, sumDiff = 0;
			for (int count : counts.values()) {
				double u = (double) count / n;
				sumSquares += u * u;
				sumDiff += (target - u) * (target - u);
			}
			sumDiff += (cells - counts.size()) * target * target;
			lambda = sumDiff == 0 ? 1 : Math.max(0, Math.min(1, (1 - sumSquares) / ((n - 1) * sumDiff)));
		}
		double h = 0;
		for (int count : counts.values()) {
			double p = lambda / cells + (1 - lambda) * count / n;
			h -= p * Math.log(p);
		}
		if (lambda > 0) {
			double p = lambda / cells;
			h -= (cells - counts.size()) * p * Math.log(p);
		}
		return h;
	}

	static double getSpearman(double[] x, double[] y) {
		double[] rx = ranks(x), ry = ranks(y);
		double mx = 0, my = 0, sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < x.length; i++) {
			mx += rx[i] / x.length;
			my += ry[i] / x.length;
		}
		for (int i = 0; i < x.length; i++) {
			sxy += (rx[i] - mx) * (ry[i] - my);
			sxx += (rx[i] - mx) * (rx[i] - mx);
			syy += (ry[i] - my) * (ry[i] - my);
		}
		return sxx == 0 || syy == 0 ? 0 : sxy / Math.sqrt(sxx * syy);
	}

	private static double[] ranks(double[] values) {
		Integer[] order = new Integer[values.length];
		for (int i = 0; i < order.length; i++) order[i] = i;
		Arrays.sort(order, (a, b) -> Double.compare(values[a], values[b]));
		double[] ranks = new double[values.length];
		for (int start = 0; start < order.length;) {
			int end = start;
			while (end + 1 < order.length && values[order[end + 1]] == values[order[start]]) end++;
			for (int k = start; k <= end; k++) ranks[order[k]] = (start + end) / 2.0 + 1;
			start = end + 1;
		}
		return ranks;
	}

	@Override
	public String toString() {
		return "Indirect interaction filterer\n# Methods=" + _methods + "\n# Env triplets only=" + _envTripletsOnly + "\n# Interfrac=" + _interfrac
				+ "\n# Triplet list=" + _tripletListLocation + "\n# Weight attribute=" + _weightAttribute
				+ "\n# Triplets=" + _tripletNumber + "\n# Flagged as indirect=" + _indirectNumber;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		_inputMatrix = inputMatrix;
	}

	public void setInputMatrix2(Matrix inputMatrix2) {
		_inputMatrix2 = inputMatrix2;
	}

	public void setEnvFactorMatrix(Matrix envFactorMatrix) {
		_envFactorMatrix = envFactorMatrix;
	}

	public void setNetwork(GraphDataLinker network) {
		_network = network;
	}

	/** Kept for callers that share one connection; the measures are computed in Java. */
	public void setRConnection(RConnection rConnection) {
		_rConnection = rConnection;
	}

	public void setTripletListLocation(String tripletListLocation) {
		_tripletListLocation = tripletListLocation;
	}

	/** @param negIndex column of the triplet list that must hold "neg" for a triplet to be read */
	public void setNegIndex(int negIndex) {
		_negIndex = negIndex;
	}

	public void setDisableEdgeLabeling(boolean disableEdgeLabeling) {
		_disableEdgeLabeling = disableEdgeLabeling;
	}

	public void setEnvTripletsOnly(boolean envTripletsOnly) {
		_envTripletsOnly = envTripletsOnly;
	}

	public void setInterfrac(boolean interfrac) {
		_interfrac = interfrac;
	}

	/** @param methods method constants separated by "/" */
	public void setMethods(String methods) {
		_methods = methods;
	}

	public void setWeightAttribute(String weightAttribute) {
		_weightAttribute = weightAttribute;
	}

}
