package be.ac.garvevex.bsb.cooccurrence.measures;

import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.math.Functions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.apache.log4j.Logger;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Static matrix tools. Association measures are computed between the rows of a matrix and
 * returned as a row x row matrix named by the row names. Pairs of rows are handled with the
 * NaN strategy of the NaNTreatmentProvider.
 */
public class MatrixToolsProvider {

	/** Data types of matrix columns, used by getGower and MeasureToolBox.getDataTypes. */
	public static String NUMERIC = "numeric";
	public static String ORDINAL = "ordinal";
	public static String CATEGORIC = "categoric";
	public static String BINARY_SYMMETRIC = "binary_symmetric";
	public static String BINARY_ASYMMETRIC = "binary_asymmetric";

	public static double DEFAULT_LOG_BASIS = Math.E;
	public static double DEFAULT_PSEUDO_COUNT = 0.00000001;

	public static Functions Functions_2 = Functions.functions;

	public static Logger logger = Logger.getLogger(MatrixToolsProvider.class.getPackage().getName());

	/*
	 * Sub-matrices and reshaping. Names, name of the matrix and metadata are kept.
	 */

	public static Matrix getTransposedMatrix(Matrix matrix) {
		Matrix transposed = new Matrix();
		transposed.setMatrix(matrix.getMatrix().viewDice().copy());
		transposed.setRowNames(matrix.getColNames());
		transposed.setColNames(matrix.getRowNames());
		transposed.setName(matrix.getName());
		matrix.copyTransposedMetadataToTargetMatrix(transposed);
		return transposed;
	}

	public static Matrix getSubMatrix(Matrix matrix, Collection<String> rowNames) {
		return selectRows(matrix, rowNames, true);
	}

	public static Matrix getSubmatrixWithoutRows(Matrix matrix, Collection<String> rowNames) {
		return selectRows(matrix, rowNames, false);
	}

	public static Matrix getSubMatrixWithColumns(Matrix matrix, Collection<String> colNames) {
		return getSubMatrixWithColIndices(matrix, indicesOfNames(matrix.getColNames(), colNames, true));
	}

	public static Matrix getSubMatrixWithoutColNames(Matrix matrix, Collection<String> colNames) {
		return getSubMatrixWithColIndices(matrix, indicesOfNames(matrix.getColNames(), colNames, false));
	}

	public static Matrix getSubMatrixWithoutColIndices(Matrix matrix, Collection<Integer> colIndices) {
		List<Integer> kept = new ArrayList<Integer>();
		for (int j = 0; j < matrix.getMatrix().columns(); j++) {
			if (!colIndices.contains(j)) {
				kept.add(j);
			}
		}
		return getSubMatrixWithColIndices(matrix, kept);
	}

	/** Keeps the given columns in their original order. */
	public static Matrix getSubMatrixWithColIndices(Matrix matrix, Collection<Integer> colIndices) {
		int[] columns = toSortedArray(colIndices);
		int[] rows = new int[matrix.getMatrix().rows()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		return select(matrix, rows, columns);
	}

	private static Matrix selectRows(Matrix matrix, Collection<String> rowNames, boolean keep) {
		int[] columns = new int[matrix.getMatrix().columns()];
		for (int j = 0; j < columns.length; j++) {
			columns[j] = j;
		}
		return select(matrix, toSortedArray(indicesOfNames(matrix.getRowNames(), rowNames, keep)), columns);
	}

	private static List<Integer> indicesOfNames(String[] names, Collection<String> selected, boolean keep) {
		List<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < names.length; i++) {
			if (selected.contains(names[i]) == keep) {
				indices.add(i);
			}
		}
		return indices;
	}

	private static int[] toSortedArray(Collection<Integer> indices) {
		TreeSet<Integer> sorted = new TreeSet<Integer>(indices);
		int[] array = new int[sorted.size()];
		int k = 0;
		for (Integer index : sorted) {
			array[k++] = index;
		}
		return array;
	}

	private static Matrix select(Matrix matrix, int[] rows, int[] columns) {
		Matrix sub = new Matrix();
		sub.setMatrix(matrix.getMatrix().viewSelection(rows, columns).copy());
		String[] rowNames = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			rowNames[i] = matrix.getRowName(rows[i]);
		}
		String[] colNames = new String[columns.length];
		for (int j = 0; j < columns.length; j++) {
			colNames[j] = matrix.getColName(columns[j]);
		}
		sub.setRowNames(rowNames);
		sub.setColNames(colNames);
		sub.setName(matrix.getName());
		matrix.copyMetadataToTargetMatrix(sub);
		return sub;
	}

	/**
	 * Stacks the rows of b below those of a. When b has all column names of a, its columns are
	 * taken in the order of a; otherwise both must have the same number of columns.
	 */
	public static Matrix mergeMatricesRowWise(Matrix a, Matrix b) {
		Matrix aligned = getTransposedMatrix(alignRows(a.getColNames(), getTransposedMatrix(b)));
		if (a.getMatrix().columns() != aligned.getMatrix().columns()) {
			throw new IllegalArgumentException("Row-wise merge needs the same column number (" + a.getMatrix().columns() + " vs " + b.getMatrix().columns() + ").");
		}
		Matrix merged = new Matrix();
		merged.setMatrix(DoubleFactory2D.dense.appendRows(a.getMatrix(), aligned.getMatrix()));
		merged.setRowNames(concat(a.getRowNames(), aligned.getRowNames()));
		merged.setColNames(a.getColNames());
		merged.setName(a.getName());
		a.copyMetadataToTargetMatrix(merged);
		b.copyMetadataToTargetMatrix(merged);
		return merged;
	}

	/**
	 * Puts the columns of b right of those of a. When b has all row names of a, its rows are
	 * taken in the order of a; otherwise both must have the same number of rows.
	 */
	public static Matrix mergeMatricesColumnWise(Matrix a, Matrix b) {
		Matrix aligned = alignRows(a.getRowNames(), b);
		if (a.getMatrix().rows() != aligned.getMatrix().rows()) {
			throw new IllegalArgumentException("Column-wise merge needs the same row number (" + a.getMatrix().rows() + " vs " + b.getMatrix().rows() + ").");
		}
		Matrix merged = new Matrix();
		merged.setMatrix(DoubleFactory2D.dense.appendColumns(a.getMatrix(), aligned.getMatrix()));
		merged.setRowNames(a.getRowNames());
		merged.setColNames(concat(a.getColNames(), aligned.getColNames()));
		merged.setName(a.getName());
		a.copyMetadataToTargetMatrix(merged);
		b.copyMetadataToTargetMatrix(merged);
		return merged;
	}

	private static Matrix alignRows(String[] rowNames, Matrix matrix) {
		int[] rows = new int[rowNames.length];
		for (int i = 0; i < rowNames.length; i++) {
			rows[i] = matrix.getIndexOfRowName(rowNames[i]);
			if (rows[i] < 0) {
				return matrix;
			}
		}
		int[] columns = new int[matrix.getMatrix().columns()];
		for (int j = 0; j < columns.length; j++) {
			columns[j] = j;
		}
		return select(matrix, rows, columns);
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/*
	 * Summaries
	 */

	/**
	 * @param columnSums true for column (sample) sums, false for row sums
	 * @param omitNaN true to skip NaN entries, false to let them make the sum NaN
	 */
	public static DoubleMatrix1D getSumVector(Matrix matrix, boolean columnSums, boolean omitNaN) {
		DoubleMatrix2D m = matrix.getMatrix();
		int n = columnSums ? m.columns() : m.rows();
		DoubleMatrix1D sums = new DenseDoubleMatrix1D(n);
		for (int k = 0; k < n; k++) {
			sums.set(k, StatsProvider.getSum(columnSums ? m.viewColumn(k) : m.viewRow(k), omitNaN));
		}
		return sums;
	}

	/**
	 * Number of non-zero (and non-NaN) entries per row.
	 * @param relative true to divide the number by the column number
	 */
	public static DoubleMatrix1D getPrevalenceVector(Matrix matrix, boolean relative) {
		DoubleMatrix2D m = matrix.getMatrix();
		DoubleMatrix1D prevalences = new DenseDoubleMatrix1D(m.rows());
		for (int i = 0; i < m.rows(); i++) {
			double count = 0;
			for (int j = 0; j < m.columns(); j++) {
				double value = m.get(i, j);
				if (value != 0 && !Double.isNaN(value)) {
					count++;
				}
			}
			prevalences.set(i, relative ? count / m.columns() : count);
		}
		return prevalences;
	}

	/**
	 * @param positiveOnly true for the smallest value above zero, false for the smallest value
	 * different from zero
	 */
	public static double getNonZeroMin(Matrix matrix, boolean positiveOnly) {
		double min = Double.NaN;
		DoubleMatrix2D m = matrix.getMatrix();
		for (int i = 0; i < m.rows(); i++) {
			for (int j = 0; j < m.columns(); j++) {
				double value = m.get(i, j);
				if (value == 0 || Double.isNaN(value) || (positiveOnly && value < 0)) {
					continue;
				}
				if (Double.isNaN(min) || value < min) {
					min = value;
				}
			}
		}
		return min;
	}

	public static double getMin(Matrix matrix) {
		return StatsProvider.getMin(flatten(matrix), true);
	}

	public static double getMax(Matrix matrix) {
		return StatsProvider.getMax(flatten(matrix), true);
	}

	private static DoubleMatrix1D flatten(Matrix matrix) {
		DoubleMatrix2D m = matrix.getMatrix();
		DoubleMatrix1D all = new DenseDoubleMatrix1D(m.rows() * m.columns());
		for (int i = 0; i < m.rows(); i++) {
			for (int j = 0; j < m.columns(); j++) {
				all.set(i * m.columns() + j, m.get(i, j));
			}
		}
		return all;
	}

	/*
	 * Measures between rows
	 */

	private interface PairMeasure {
		double compute(double[] x, double[] y);
	}

	/**
	 * Applies the measure to every ordered pair of rows, after the NaN treatment of the pair. A
	 * pair that the NaN treatment rejects gets NaN.
	 */
	private static Matrix computeBetweenRows(Matrix matrix, PairMeasure measure) {
		DoubleMatrix2D m = matrix.getMatrix();
		Matrix result = new Matrix(m.rows(), m.rows());
		result.setRowNames(matrix.getRowNames());
		result.setColNames(matrix.getRowNames());
		result.setName(matrix.getName());
		NaNTreatmentProvider nanTreatment = NaNTreatmentProvider.getInstance();
		for (int i = 0; i < m.rows(); i++) {
			for (int j = 0; j < m.rows(); j++) {
				double[][] pair = nanTreatment.treat(m.viewRow(i).toArray(), m.viewRow(j).toArray());
				result.getMatrix().set(i, j, pair == null ? Double.NaN : measure.compute(pair[0], pair[1]));
			}
		}
		return result;
	}

	public static Matrix getBrayCurtisDistance(Matrix matrix) {
		return computeBetweenRows(matrix, new PairMeasure() {
			public double compute(double[] x, double[] y) {
				double diff = 0, sum = 0;
				for (int k = 0; k < x.length; k++) {
					diff += Math.abs(x[k] - y[k]);
					sum += x[k] + y[k];
				}
				return sum == 0 ? 0 : diff / sum;
			}
		});
	}

	/**
	 * Kullback-Leibler divergence of row j from row i, sum p_i log(p_i/p_j), each row made a
	 * distribution after adding the pseudo count.
	 * @param symmetric true to return the mean of both directions
	 */
	public static Matrix getKullbackLeibler(Matrix matrix, final double logBase, final double pseudoCount, final boolean symmetric) {
		return computeBetweenRows(matrix, new PairMeasure() {
			public double compute(double[] x, double[] y) {
				double[] p = toDistribution(x, pseudoCount);
				double[] q = toDistribution(y, pseudoCount);
				double kld = 0, reverse = 0;
				for (int k = 0; k < p.length; k++) {
					kld += p[k] * Math.log(p[k] / q[k]);
					reverse += q[k] * Math.log(q[k] / p[k]);
				}
				kld = (symmetric ? (kld + reverse) / 2 : kld) / Math.log(logBase);
				return kld;
			}
		});
	}

	private static double[] toDistribution(double[] x, double pseudoCount) {
		double[] p = new double[x.length];
		double sum = 0;
		for (int k = 0; k < x.length; k++) {
			p[k] = x[k] + pseudoCount;
			sum += p[k];
		}
		for (int k = 0; k < x.length; k++) {
			p[k] = p[k] / sum;
		}
		return p;
	}

	/** Variance of the natural log-ratios log((x+pseudo)/(y+pseudo)) (Aitchison). */
	public static Matrix getLogRatioVariation(Matrix matrix, final double pseudoCount) {
		return computeBetweenRows(matrix, new PairMeasure() {
			public double compute(double[] x, double[] y) {
				DoubleMatrix1D ratios = new DenseDoubleMatrix1D(x.length);
				for (int k = 0; k < x.length; k++) {
					ratios.set(k, Math.log((x[k] + pseudoCount) / (y[k] + pseudoCount)));
				}
				return StatsProvider.getSampleVar(ratios, false);
			}
		});
	}

	/** Euclidean distance of the logged rows, log(x+pseudo) in the given base. */
	public static Matrix getLoggedEuclideanDistance(Matrix matrix, final double logBase, final double pseudoCount) {
		return computeBetweenRows(matrix, new PairMeasure() {
			public double compute(double[] x, double[] y) {
				double sum = 0;
				for (int k = 0; k < x.length; k++) {
					double diff = (Math.log(x[k] + pseudoCount) - Math.log(y[k] + pseudoCount)) / Math.log(logBase);
					sum += diff * diff;
				}
				return Math.sqrt(sum);
			}
		});
	}

	public static Matrix getSpearmanUsingJava(Matrix matrix) {
		return computeBetweenRows(matrix, new PairMeasure() {
			public double compute(double[] x, double[] y) {
				return x.length < 2 ? Double.NaN : new SpearmansCorrelation().correlation(x, y);
			}
		});
	}

	public static Matrix getPearsonUsingJSC(Matrix matrix) {
		return computeBetweenRows(matrix, new PairMeasure() {
			public double compute(double[] x, double[] y) {
				return x.length < 2 ? Double.NaN : new PearsonsCorrelation().correlation(x, y);
			}
		});
	}

	/** @param omitNaN true to drop the positions where one of the vectors is NaN */
	public static double getPearsonUsingJSC(DoubleMatrix1D x, DoubleMatrix1D y, boolean omitNaN) {
		double[][] pair = omitNaN ? NaNTreatmentProvider.omitNaN(x.toArray(), y.toArray()) : new double[][]{x.toArray(), y.toArray()};
		return pair[0].length < 2 ? Double.NaN : new PearsonsCorrelation().correlation(pair[0], pair[1]);
	}

	public static double getSpearmanUsingApacheCommonsMath(DoubleMatrix1D x, DoubleMatrix1D y) {
		return new SpearmansCorrelation().correlation(x.toArray(), y.toArray());
	}

	/**
	 * Spearman correlation between the columns of the matrix, computed by R's cor() through
	 * Rserve; callers pass the transposed matrix to correlate its rows.
	 * @param pairwiseComplete true to compute each pair on its NaN-free positions
	 */
	public static Matrix getSpearmanUsingR(Matrix matrix, boolean pairwiseComplete) {
		Matrix result = new Matrix(matrix.getMatrix().columns(), matrix.getMatrix().columns());
		result.setRowNames(matrix.getColNames());
		result.setColNames(matrix.getColNames());
		result.setName(matrix.getName());
		try {
			RConnection connection = RConnectionProvider.getInstance();
			if (connection == null) {
				throw new IllegalStateException("No connection to Rserve.");
			}
			DoubleMatrix2D m = matrix.getMatrix();
			// R fills matrices column by column
			connection.assign("spearmanInput", columnMajor(m));
			connection.voidEval("spearmanInput <- matrix(spearmanInput, nrow=" + m.rows() + ", ncol=" + m.columns() + ")");
			String use = pairwiseComplete ? "pairwise.complete.obs" : "everything";
			double[] values = connection.eval("as.vector(cor(spearmanInput, method=\"spearman\", use=\"" + use + "\"))").asDoubles();
			for (int j = 0; j < m.columns(); j++) {
				for (int i = 0; i < m.columns(); i++) {
					result.getMatrix().set(i, j, values[j * m.columns() + i]);
				}
			}
		} catch (REngineException e) {
			throw new RuntimeException("Spearman in R failed: " + e.getMessage(), e);
		} catch (REXPMismatchException e) {
			throw new RuntimeException("Spearman in R failed: " + e.getMessage(), e);
		}
		return result;
	}

	private static double[] columnMajor(DoubleMatrix2D m) {
		double[] values = new double[m.rows() * m.columns()];
		for (int j = 0; j < m.columns(); j++) {
			for (int i = 0; i < m.rows(); i++) {
				values[j * m.rows() + i] = m.get(i, j);
			}
		}
		return values;
	}

	/**
	 * Gower dissimilarity between rows over weighted columns of mixed types (see the type
	 * constants). Numeric columns are scaled by their range. Ordinal columns are ranked and the
	 * ranks scaled to [0,1] when kaufmanRousseeuw is true, else treated as numeric. Categoric and
	 * binary columns give 0 for equal values and 1 otherwise; for asymmetric binary columns a pair
	 * of zeros is not counted. Columns with NaN in one of the two rows are not counted.
	 */
	public static Matrix getGower(Matrix matrix, Double[] weights, String[] dataTypes, boolean kaufmanRousseeuw) {
		DoubleMatrix2D m = matrix.getMatrix().copy();
		double[] ranges = new double[m.columns()];
		for (int j = 0; j < m.columns(); j++) {
			if (dataTypes[j].equals(ORDINAL) && kaufmanRousseeuw) {
				rankColumn(m.viewColumn(j));
			}
			ranges[j] = StatsProvider.getMax(m.viewColumn(j), true) - StatsProvider.getMin(m.viewColumn(j), true);
		}
		Matrix result = new Matrix(m.rows(), m.rows());
		result.setRowNames(matrix.getRowNames());
		result.setColNames(matrix.getRowNames());
		result.setName(matrix.getName());
		for (int a = 0; a < m.rows(); a++) {
			for (int b = 0; b < m.rows(); b++) {
				double sum = 0, weightSum = 0;
				for (int j = 0; j < m.columns(); j++) {
					double x = m.get(a, j), y = m.get(b, j);
					if (Double.isNaN(x) || Double.isNaN(y) || weights[j] == 0) {
						continue;
					}
					String type = dataTypes[j];
					double d;
					if (type.equals(CATEGORIC) || type.equals(BINARY_SYMMETRIC)) {
						d = x == y ? 0 : 1;
					} else if (type.equals(BINARY_ASYMMETRIC)) {
						if (x == 0 && y == 0) {
							continue;
						}
						d = x == y ? 0 : 1;
					} else {
						d = ranges[j] == 0 ? 0 : Math.abs(x - y) / ranges[j];
					}
					sum += weights[j] * d;
					weightSum += weights[j];
				}
				result.getMatrix().set(a, b, weightSum == 0 ? Double.NaN : sum / weightSum);
			}
		}
		return result;
	}

	/** Replaces the values by their ranks (ties get the mean rank), NaN stays NaN. */
	private static void rankColumn(DoubleMatrix1D column) {
		List<Double> values = new ArrayList<Double>();
		for (int k = 0; k < column.size(); k++) {
			if (!Double.isNaN(column.get(k))) {
				values.add(column.get(k));
			}
		}
		Collections.sort(values);
		for (int k = 0; k < column.size(); k++) {
			double value = column.get(k);
			if (!Double.isNaN(value)) {
				int first = values.indexOf(value);
				int last = values.lastIndexOf(value);
				column.set(k, (first + last) / 2.0 + 1);
			}
		}
	}
}
