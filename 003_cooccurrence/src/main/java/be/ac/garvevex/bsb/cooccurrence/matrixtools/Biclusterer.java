/*
 * Biclusters a count or abundance matrix and exposes the result in several views. biclusterMatrix
 * builds the working matrix, which may have columns dropped, counts rarefied in R and feature rows
 * appended, and copies it to R column by column. It runs FABIA once per iteration and narrows each
 * bicluster's row and column name sets by position across runs. It stores the working matrix in
 * _matrix and one submatrix per bicluster in _biclusters. All other public methods read only these
 * two fields, so biclusterMatrix must run first; before that they see an empty matrix and an empty
 * list.
 */
package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Biclusters a matrix (rows = features, columns = samples) in R with FABIA (R package fabia).
 * Optionally, samples with less than the minimum sample count are dropped and the others are
 * rarefied to it (vegan), and the feature matrix is appended below the input. With several
 * iterations, FABIA is run that many times and the members of each bicluster are intersected.
 */
public class Biclusterer {

	public static String FABIA = "fabia";

	/**
	 * Read only by biclusterMatrix; the result fields are _matrix and _biclusters.
	 */
	private Matrix _inputMatrix = new Matrix();
	private Matrix _featureMatrix = null;
	private int _minSampleCount = 0;
	private boolean _rarefy = false;
	private boolean _includeOpp = false;
	private boolean _stand = false;
	private int _iterations = 1;
	private String _biclusterAlg = FABIA;
	private int _biclusterNumber = 5;
	/**
	 * The matrix actually biclustered, after filtering, rarefying and merging, so bicluster names
	 * can be looked up in it.
	 */
	private Matrix _matrix = new Matrix();
	private List<Matrix> _biclusters = new ArrayList<Matrix>();

	public void biclusterMatrix() {
		// The algorithm is checked before any filtering or R call, so a bad name fails without
		// side effects.
		if (!_biclusterAlg.equals(FABIA)) {
			throw new IllegalArgumentException("Unknown bicluster algorithm " + _biclusterAlg + "!");
		}
		Matrix matrix = _inputMatrix;
		// Column filtering happens only when rarefying; otherwise _minSampleCount has no effect.
		// With a minimum of 1000, a sample summing to 999 is dropped and one summing to 1000 is
		// kept.
		if (_rarefy) {
			List<Integer> kept = new ArrayList<Integer>();
			for (int col = 0; col < matrix.getMatrix().columns(); col++) {
				if (StatsProvider.getSum(matrix.getMatrix().viewColumn(col), true) >= _minSampleCount) {
					kept.add(col);
				}
			}
			matrix = MatrixToolsProvider.getSubMatrixWithColIndices(matrix, kept);
		}
		List<Set<String>> rowSets = new ArrayList<Set<String>>();
		List<Set<String>> colSets = new ArrayList<Set<String>>();
		try {
			RConnection r = RConnectionProvider.getInstance();
			r.assign("X", toColumnMajor(matrix));
			// R's matrix() fills column by column, which is why toColumnMajor flattens in that
			// order; nrow gives the row count to recover the shape.
			r.voidEval("X <- matrix(X, nrow=" + matrix.getMatrix().rows() + ")");
			if (_rarefy) {
				// rrarefy treats rows as samples, so X is transposed in and out; each kept sample
				// is subsampled to exactly _minSampleCount counts.
				r.voidEval("library(vegan); X <- t(rrarefy(t(X), " + _minSampleCount + "))");
				// Only the values come back from R; the row and column names stay those of the
				// Java matrix.
				matrix.setMatrix(new DenseDoubleMatrix2D(r.eval("X").asDoubleMatrix()));
			}
			if (_featureMatrix != null) {
				// Feature rows are first restricted to the samples still present, then stacked
				// below the counts. X is re-sent because its row count changed.
				matrix = MatrixToolsProvider.mergeMatricesRowWise(matrix, MatrixToolsProvider.getSubMatrixWithColumns(_featureMatrix, ArrayTools.arrayToSet(matrix.getColNames())));
				r.assign("X", toColumnMajor(matrix));
				r.voidEval("X <- matrix(X, nrow=" + matrix.getMatrix().rows() + ")");
			}
			r.assign("rn", matrix.getRowNames());
			r.assign("cn", matrix.getColNames());
			// Names are attached so extractBic reports members by name, which the Java side later
			// uses to select submatrices.
			r.voidEval("rownames(X) <- rn; colnames(X) <- cn; library(fabia)");
			for (int iteration = 0; iteration < _iterations; iteration++) {
				r.voidEval("rb <- extractBic(fabia(X, p=" + _biclusterNumber + ", norm=" + (_stand ? 1 : 0) + "))");
				// Opposite-sign biclusters are appended after the regular ones, so they take the
				// higher indices.
				r.voidEval("bics <- " + (_includeOpp ? "rbind(rb$bic, rb$bicopp)" : "rb$bic"));
				// Each bicluster's member names are joined with tabs into one string, giving a
				// plain character vector that is split back in Java.
				String[] rows = r.eval("sapply(1:nrow(bics), function(k) paste(bics[k,'bixn'][[1]], collapse='\\t'))").asStrings();
				String[] cols = r.eval("sapply(1:nrow(bics), function(k) paste(bics[k,'biypn'][[1]], collapse='\\t'))").asStrings();
				for (int k = 0; k < rows.length; k++) {
					Set<String> rowSet = new LinkedHashSet<String>(ArrayTools.arrayToList(rows[k].split("\t")));
					Set<String> colSet = new LinkedHashSet<String>(ArrayTools.arrayToList(cols[k].split("\t")));
					// The first run seeds one set per bicluster and later runs intersect by index
					// k. A bicluster is therefore identified by its position across runs: rows
					// {a,b,c} then {b,c,d} leave {b,c}. Biclusters beyond the first run's count
					// are ignored.
					if (iteration == 0) {
						rowSets.add(rowSet);
						colSets.add(colSet);
					} else if (k < rowSets.size()) {
						rowSets.get(k).retainAll(rowSet);
						colSets.get(k).retainAll(colSet);
					}
				}
			}
		} catch (REngineException | REXPMismatchException e) {
			// Both checked R exceptions become one unchecked exception, so callers need no R
			// exception types.
			throw new IllegalStateException("Biclustering in R failed (packages fabia and vegan needed): " + e, e);
		}
		_matrix = matrix;
		_biclusters = new ArrayList<Matrix>();
		for (int k = 0; k < rowSets.size(); k++) {
			// Each bicluster is cut from the working matrix, first by its row names and then by
			// its sample names.
			_biclusters.add(MatrixToolsProvider.getSubMatrixWithColumns(MatrixToolsProvider.getSubMatrix(matrix, rowSets.get(k)), colSets.get(k)));
		}
	}

	/**
	 * Walks columns outside and rows inside, so a 2x2 matrix with rows (1,2) and (3,4) gives
	 * 1,3,2,4.
	 */
	private static double[] toColumnMajor(Matrix matrix) {
		double[] values = new double[matrix.getMatrix().size()];
		int index = 0;
		for (int col = 0; col < matrix.getMatrix().columns(); col++) {
			for (int row = 0; row < matrix.getMatrix().rows(); row++) {
				values[index++] = matrix.getMatrix().get(row, col);
			}
		}
		return values;
	}

	/**
	 * Prints for each bicluster its size and the mean of its rows inside and outside its samples.
	 */
	public void assessBiClusterQuality() {
		for (int k = 0; k < _biclusters.size(); k++) {
			Matrix bicluster = _biclusters.get(k);
			// The same rows as the bicluster, over every sample of the working matrix that is not
			// in the bicluster, give a baseline for the inside mean.
			Matrix outside = MatrixToolsProvider.getSubMatrixWithoutColNames(MatrixToolsProvider.getSubMatrix(_matrix, ArrayTools.arrayToSet(bicluster.getRowNames())), ArrayTools.arrayToSet(bicluster.getColNames()));
			System.out.println("Bicluster " + k + ": " + bicluster.getMatrix().rows() + " rows, " + bicluster.getMatrix().columns() + " samples, mean inside "
					+ StatsProvider.getMean(new DenseDoubleMatrix1D(toColumnMajor(bicluster)), true) + ", mean of its rows outside " + StatsProvider.getMean(new DenseDoubleMatrix1D(toColumnMajor(outside)), true));
		}
	}

	/**
	 * Takes the union of sample names over all biclusters; a sample in several biclusters counts
	 * once.
	 */
	private Set<String> getClusteredSamples() {
		Set<String> samples = new HashSet<String>();
		for (Matrix bicluster : _biclusters) {
			samples.addAll(ArrayTools.arrayToSet(bicluster.getColNames()));
		}
		return samples;
	}

	public List<Matrix> getBiclusters() {
		return _biclusters;
	}

	public Matrix getClusteredMatrix() {
		// This and getNonclusteredMatrix split the columns of the working matrix into two
		// complementary parts.
		return MatrixToolsProvider.getSubMatrixWithColumns(_matrix, getClusteredSamples());
	}

	public Matrix getNonclusteredMatrix() {
		return MatrixToolsProvider.getSubMatrixWithoutColNames(_matrix, getClusteredSamples());
	}

	/**
	 * @return biclusters x samples, 1 where the sample belongs to the bicluster
	 */
	public Matrix getBiclusSampleMembershipMatrix() {
		// Row k matches index k of getBiclusters; columns follow the working matrix's sample
		// order.
		Matrix membership = new Matrix(_biclusters.size(), _matrix.getMatrix().columns());
		membership.setColNames(_matrix.getColNames());
		for (int k = 0; k < _biclusters.size(); k++) {
			membership.setRowName(k, "bicluster_" + k);
			Set<String> samples = ArrayTools.arrayToSet(_biclusters.get(k).getColNames());
			for (int col = 0; col < _matrix.getMatrix().columns(); col++) {
				membership.getMatrix().set(k, col, samples.contains(_matrix.getColName(col)) ? 1 : 0);
			}
		}
		return membership;
	}

	public String getBiclusterAlg() {
		return _biclusterAlg;
	}

	public void setBiclusterAlg(String biclusterAlg) {
		_biclusterAlg = biclusterAlg;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		_inputMatrix = inputMatrix;
	}

	public void setFeatureMatrix(Matrix featureMatrix) {
		_featureMatrix = featureMatrix;
	}

	public void setMinSampleCount(int minSampleCount) {
		_minSampleCount = minSampleCount;
	}

	public void setRarefy(boolean rarefy) {
		_rarefy = rarefy;
	}

	public void setIncludeOpp(boolean includeOpp) {
		_includeOpp = includeOpp;
	}

	public void setStand(boolean stand) {
		_stand = stand;
	}

	public void setIterations(int iterations) {
		_iterations = iterations;
	}

	public void setBiclusterNumber(int biclusterNumber) {
		_biclusterNumber = biclusterNumber;
	}
}
