/*
 * Turns a matrix into one square distance matrix through getDistances, then summarises it by the
 * strategy chosen. With the distribution strategy it keeps every pairwise distance for
 * getDistanceDistrib. With PAM it sends the distances to R and keeps the best cluster number and
 * its Calinski-Harabasz score. The R connection is used only for vegan measures and for PAM.
 * Results stay in fields until the next computeProperties call.
 */
package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.garvevex.bsb.cooccurrence.analysis.UnifracWrapper;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.List;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Heterogeneity of a matrix, from the distances between its rows (for UNIFRAC_MEASURE between its
 * columns): either the distribution of all pairwise distances, or the PAM clustering (R package
 * cluster) with the cluster number (2 to 10) of the best Calinski-Harabasz index.
 * Measures: BRANCHLENGTH_MEASURE and UNIFRAC_MEASURE (taxonomic tree of the row lineages, see
 * UnifracWrapper), bray, kullbackleibler, logratiovar and loggedeuclidean in Java, other vegdist
 * names with R's vegan (a "dist_" prefix is dropped).
 */
public class MatrixHeterogeneityExplorer {

	public static String HETEROGENEITY_WITH_PAM = "pam";
	public static String HETEROGENEITY_WITH_DIST_DISTRIBS = "distance_distributions";
	public static String DEFAULT_HETEROGENEITY_ASSSSMENT_STRATEGY = HETEROGENEITY_WITH_DIST_DISTRIBS;
	public static String BRANCHLENGTH_MEASURE = "branchlength";
	public static String UNIFRAC_MEASURE = "unifrac";
	public static String DEFAULT_MEASURE = "dist_bray";
	public static int MAX_CLUSTER_NUMBER = 10;

	private Matrix _inputMatrix;
	private String _measure = DEFAULT_MEASURE;
	private String _heterogeneityAssessmentStrategy = DEFAULT_HETEROGENEITY_ASSSSMENT_STRATEGY;
	private RConnection _rConnection;
	private DoubleMatrix1D _distanceDistrib;
	/**
	 * The cluster number stays 0 and the score stays NaN until a PAM run finds a finite index.
	 */
	private int _clusterNumber = 0;
	private double _clusterScore = Double.NaN;

	private DoubleMatrix2D getDistances() throws REngineException, REXPMismatchException{
		// Dropping the prefix makes "dist_bray" and "bray" equivalent. The two tree-based measures
		// are matched on the raw name.
		String measure = _measure.replaceFirst("^dist_", "");
		if (_measure.equals(BRANCHLENGTH_MEASURE)) return UnifracWrapper.getBranchLengths(_inputMatrix);
		if (_measure.equals(UNIFRAC_MEASURE)) return UnifracWrapper.getUnweightedUnifrac(_inputMatrix);
		if (measure.equals("bray")) return MatrixToolsProvider.getBrayCurtisDistance(_inputMatrix).getMatrix();
		if (measure.equals("kullbackleibler")) return MatrixToolsProvider.getKullbackLeibler(_inputMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT, true).getMatrix();
		if (measure.equals("logratiovar")) return MatrixToolsProvider.getLogRatioVariation(_inputMatrix, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT).getMatrix();
		if (measure.equals("loggedeuclidean")) return MatrixToolsProvider.getLoggedEuclideanDistance(_inputMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT).getMatrix();
		PlotTools.transferMatrixToR(_inputMatrix, "hetmat", _rConnection);
		// Double quotes are stripped so the measure name stays inside one R string literal.
		_rConnection.voidEval("library(vegan); hetdist <- as.matrix(vegdist(hetmat, method=\"" + measure.replace("\"", "") + "\"))");
		double[][] values = _rConnection.eval("hetdist").asDoubleMatrix();
		return new cern.colt.matrix.impl.DenseDoubleMatrix2D(values);
	}

	/**
	 * @throws IllegalArgumentException for an unknown strategy
	 */
	public void computeProperties() throws REngineException{
		try {
			// Distances are computed before the strategy is checked, so an unknown strategy can
			// still run an R computation before it throws.
			DoubleMatrix2D distances = getDistances();
			if (_heterogeneityAssessmentStrategy.equals(HETEROGENEITY_WITH_DIST_DISTRIBS)){
				List<Double> values = new ArrayList<Double>();
				// Only the strict upper triangle is read, so each pair counts once and the
				// diagonal is skipped. Four rows give at most 6 values, fewer if some are NaN.
				for (int i = 0; i < distances.rows(); i++){
					for (int j = i + 1; j < distances.columns(); j++){
						if (!Double.isNaN(distances.get(i, j))) values.add(distances.get(i, j));
					}
				}
				_distanceDistrib = new DenseDoubleMatrix1D(values.size());
				for (int i = 0; i < values.size(); i++) _distanceDistrib.set(i, values.get(i));
			} else if (_heterogeneityAssessmentStrategy.equals(HETEROGENEITY_WITH_PAM)){
				int n = distances.rows();
				double[] flat = new double[n * n];
				// The flat array is row-major while R's matrix() reads column-major, so R holds
				// the transpose; for a symmetric distance matrix this is the same matrix.
				for (int i = 0; i < n; i++) for (int j = 0; j < n; j++) flat[i * n + j] = distances.get(i, j);
				_rConnection.assign("hetd", flat);
				// Calinski-Harabasz index from the distances: between- and within-cluster sums of squares
				double[] best = _rConnection.eval("library(cluster); d <- matrix(hetd, nrow=" + n + "); d[is.na(d)] <- 0; n <- nrow(d)\n"
						+ "ss <- function(idx) sum(d[idx, idx]^2) / (2 * length(idx)); total <- ss(seq_len(n))\n"
						+ "res <- c(0, NA); for (k in if (n > 2) 2:min(" + MAX_CLUSTER_NUMBER + ", n - 1) else integer(0)) { cl <- pam(as.dist(d), k, cluster.only=TRUE)\n"
						+ "within <- sum(sapply(unique(cl), function(c) ss(which(cl == c)))); ch <- ((total - within) / (k - 1)) / (within / (n - k))\n"
						+ "if (is.finite(ch) && (is.na(res[2]) || ch > res[2])) res <- c(k, ch) }; res").asDoubles();
				// R returns doubles, so the cluster number is cast back to int.
				_clusterNumber = (int) best[0];
				_clusterScore = best[1];
			} else {
				throw new IllegalArgumentException("Unknown heterogeneity assessment strategy " + _heterogeneityAssessmentStrategy + "!");
			}
		} catch (REXPMismatchException e){
			// A type mismatch is rethrown as an REngineException, the only checked exception the
			// method declares. An unknown strategy still propagates as IllegalArgumentException.
			throw new REngineException(null, "Unexpected R result: " + e);
		}
	}

	public DoubleMatrix1D getDistanceDistrib() {
		return _distanceDistrib;
	}

	public int getClusterNumber() {
		return _clusterNumber;
	}

	public double getClusterScore() {
		return _clusterScore;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		this._inputMatrix = inputMatrix;
	}

	public void setMeasure(String measure) {
		this._measure = measure;
	}

	public void setHeterogeneityAssessmentStrategy(String heterogeneityAssessmentStrategy) {
		this._heterogeneityAssessmentStrategy = heterogeneityAssessmentStrategy;
	}

	public void setRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
	}
}
