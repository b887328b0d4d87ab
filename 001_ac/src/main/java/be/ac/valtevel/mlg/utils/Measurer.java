package be.ac.valtevel.mlg.utils;

import be.ac.valtevel.mlg.utils.measure.Euclidean;
import be.ac.valtevel.mlg.utils.measure.Pearson;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.doublealgo.Statistic;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * <p>
 * Computes measures between all pairs of rows of a matrix.
 * </p>
 * <p>
 * The result of a measure holds the upper triangle without the diagonal: N
 * rows give N - 1 result rows, and the value of the pair (i, j), i &lt; j, is
 * at [i][j - i - 1]. A pair gives NaN when it is not allowed or when more
 * values than allowed are missing in it.
 * </p>
 * <p>
 * In native mode, the measures that have a native implementation are computed
 * for all pairs at once by the matrix routines of the Colt library; the pairs
 * with missing values are still computed one by one.
 * </p>
 */
public class Measurer {

	/**
	 * <p>
	 * No renormalization: the rows are measured as given.
	 * </p>
	 */
	public static final Renormalizer NO_RENORMALIZER = null;

	private final boolean nativeMode;
	private int maximumMissingValues;
	private Renormalizer renormalizer;
	private int numberOfThreads = 1;
	private boolean handelingMissingValues;
	private boolean preShuffle;
	private boolean shuffling;
	private final Random random = new Random();

	public Measurer() {
		this(false, 0, NO_RENORMALIZER);
	}

	/**
	 * @param nativeMode
	 *        Computes the measures natively where possible.
	 * @param maxMissing
	 *        Number of pairs of values with a missing value allowed in a pair
	 *        of rows, when missing values are handled.
	 * @param renormalizer
	 *        Renormalization, or NO_RENORMALIZER.
	 */
	public Measurer(boolean nativeMode, int maxMissing, Renormalizer renormalizer) {
		this.nativeMode = nativeMode;
		this.maximumMissingValues = maxMissing;
		this.renormalizer = renormalizer;
	}

	/**
	 * <p>
	 * Says if the native mode can be used, that is if the Colt library is
	 * present.
	 * </p>
	 */
	public static boolean hasNativeSupport() {
		try {
			Class.forName("cern.colt.matrix.doublealgo.Statistic");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}

	/**
	 * <p>
	 * When true, a pair of rows is measured on the columns where both values
	 * are present, and gives NaN when more than the maximum number of columns
	 * have a missing value. When false, missing values are measured as they
	 * are.
	 * </p>
	 */
	public void setHandelingMissingValues(boolean handelingMissingValues) {
		this.handelingMissingValues = handelingMissingValues;
	}

	public void setMaximumMissingValues(int maximumMissingValues) {
		this.maximumMissingValues = maximumMissingValues;
	}

	public void setRenormalizer(Renormalizer renormalizer) {
		this.renormalizer = renormalizer;
	}

	/**
	 * <p>
	 * When true, the shuffling is done before the renormalization, otherwise
	 * after it.
	 * </p>
	 */
	public void usePreShuffle(boolean preShuffle) {
		this.preShuffle = preShuffle;
	}

	/**
	 * <p>
	 * When true, each measurement permutes, column by column, the values of
	 * the rows.
	 * </p>
	 */
	public void useShuffling(boolean shuffling) {
		this.shuffling = shuffling;
	}

	public Map<Measure, double[][]> measure(double[][] rows, Measure[] measures) {
		return this.measure(rows, measures, null);
	}

	public Map<Measure, double[][]> measure(DoubleMatrix2D rows, Measure[] measures, boolean[][] allowedPairs) {
		return this.measure(rows.toArray(), measures, allowedPairs);
	}

	/**
	 * <p>
	 * Measures all pairs of rows. The given rows are not modified.
	 * </p>
	 *
	 * @param allowedPairs
	 *        Pairs (i, j) to measure, with i &lt; j; null for all of them.
	 * @return The result of each given measure.
	 */
	public Map<Measure, double[][]> measure(double[][] rows, Measure[] measures, boolean[][] allowedPairs) {
		double[][] data = new double[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			data[i] = rows[i].clone();
		}
		boolean pairShuffle = this.renormalizer instanceof DefaultRenormalizer && ((DefaultRenormalizer) this.renormalizer).isPairShuffle();
		if ((this.shuffling && this.preShuffle) || pairShuffle) {
			this.shuffle(data);
		}
		if (this.renormalizer != null && this.renormalizer.processInput()) {
			data = this.renormalizer.normalizeInput(data);
		}
		if (this.shuffling && !this.preShuffle) {
			this.shuffle(data);
		}
		Map<Measure, double[][]> result = new LinkedHashMap<>();
		for (Measure measure : measures) {
			double[][] input = data;
			if (measure.requireDataTransformation()) {
				input = new double[data.length][];
				for (int i = 0; i < data.length; i++) {
					input[i] = data[i].clone();
				}
				measure.transform(input);
			}
			double[][] values = this.measureAll(measure, input, allowedPairs);
			if (this.renormalizer != null && this.renormalizer.processOutput()) {
				values = this.renormalizer.normalizeOutput(input, values, measure);
			}
			result.put(measure, values);
		}
		return result;
	}

	private double[][] measureAll(final Measure measure, final double[][] input, final boolean[][] allowedPairs) {
		final double[][] values = new double[Math.max(input.length - 1, 0)][];
		final double[][] all = (this.nativeMode && measure.hasNativeImplementation() && input.length > 1) ? Measurer.measureNatively(measure, input) : null;
		if (this.numberOfThreads <= 1) {
			for (int i = 0; i < values.length; i++) {
				values[i] = this.measureRow(measure, input, all, allowedPairs, i);
			}
			return values;
		}
		ExecutorService pool = Executors.newFixedThreadPool(this.numberOfThreads);
		try {
			List<Future<?>> tasks = new ArrayList<>();
			for (int t = 0; t < this.numberOfThreads; t++) {
				final int first = t;
				tasks.add(pool.submit(new Runnable() {
					@Override
					public void run() {
						for (int i = first; i < values.length; i += Measurer.this.numberOfThreads) {
							values[i] = Measurer.this.measureRow(measure, input, all, allowedPairs, i);
						}
					}
				}));
			}
			for (Future<?> task : tasks) {
				task.get();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Measurement failed", e);
		} finally {
			pool.shutdown();
		}
		return values;
	}

	private double[] measureRow(Measure measure, double[][] input, double[][] all, boolean[][] allowedPairs, int i) {
		double[] row = new double[input.length - i - 1];
		for (int j = i + 1; j < input.length; j++) {
			row[j - i - 1] = this.measurePair(measure, input, all, allowedPairs, i, j);
		}
		return row;
	}

	private double measurePair(Measure measure, double[][] input, double[][] all, boolean[][] allowedPairs, int i, int j) {
		if (allowedPairs != null && !allowedPairs[i][j]) {
			return Double.NaN;
		}
		double[] a = input[i];
		double[] b = input[j];
		boolean[] dims = null;
		if (this.handelingMissingValues) {
			int missing = 0;
			dims = new boolean[a.length];
			for (int k = 0; k < a.length; k++) {
				dims[k] = !Double.isNaN(a[k]) && !Double.isNaN(b[k]);
				if (!dims[k]) {
					missing++;
				}
			}
			if (missing > this.maximumMissingValues) {
				return Double.NaN;
			}
			if (missing == 0) {
				dims = null;
			}
		}
		if (all != null && dims == null) {
			return all[i][j];
		}
		return measure.measure(a, b, dims);
	}

	/**
	 * <p>
	 * Computes the measure for all pairs of rows with the Colt library, or
	 * returns null when the measure has no such counterpart.
	 * </p>
	 */
	private static double[][] measureNatively(Measure measure, double[][] input) {
		DoubleMatrix2D vectors = new DenseDoubleMatrix2D(input).viewDice();
		if (measure instanceof Euclidean) {
			return Statistic.distance(vectors, Statistic.EUCLID).toArray();
		}
		if (measure instanceof Pearson) {
			return Statistic.correlation(Statistic.covariance(vectors)).toArray();
		}
		return null;
	}

	/**
	 * <p>
	 * Permutes the values of each column among the rows.
	 * </p>
	 */
	private void shuffle(double[][] data) {
		int columns = data.length == 0 ? 0 : data[0].length;
		for (int j = 0; j < columns; j++) {
			for (int i = data.length - 1; i > 0; i--) {
				int k = this.random.nextInt(i + 1);
				double value = data[i][j];
				data[i][j] = data[k][j];
				data[k][j] = value;
			}
		}
	}

}
