package be.ac.garvevex.bsb.cooccurrence.measures;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;

import java.util.Arrays;
import java.util.Date;

/**
 * Descriptive statistics of vectors. The boolean argument omitNaN of each method tells whether
 * NaN entries are skipped (true) or taken as they are (false, so that most results become NaN).
 */
public class StatsProvider {

	private static final MersenneTwister RANDOM_ENGINE = new MersenneTwister(new Date());

	private static double[] values(DoubleMatrix1D vector, boolean omitNaN) {
		double[] values = vector.toArray();
		if (!omitNaN) {
			return values;
		}
		int kept = 0;
		for (double value : values) {
			if (!Double.isNaN(value)) {
				values[kept++] = value;
			}
		}
		return Arrays.copyOf(values, kept);
	}

	/** @return n draws from the normal distribution with the given mean and standard deviation */
	public static DoubleMatrix1D generateGaussianDistribution(int n, double mean, double sd) {
		DoubleMatrix1D draws = new DenseDoubleMatrix1D(n);
		synchronized (RANDOM_ENGINE) {
			Normal normal = new Normal(mean, sd, RANDOM_ENGINE);
			for (int i = 0; i < n; i++) {
				draws.set(i, normal.nextDouble());
			}
		}
		return draws;
	}

	public static double getSum(DoubleMatrix1D vector, boolean omitNaN) {
		double sum = 0;
		for (double value : values(vector, omitNaN)) {
			sum += value;
		}
		return sum;
	}

	public static double getMin(DoubleMatrix1D vector, boolean omitNaN) {
		double[] values = values(vector, omitNaN);
		double min = values.length == 0 ? Double.NaN : Double.POSITIVE_INFINITY;
		for (double value : values) {
			min = Math.min(min, value);
		}
		return min;
	}

	public static double getMax(DoubleMatrix1D vector, boolean omitNaN) {
		double[] values = values(vector, omitNaN);
		double max = values.length == 0 ? Double.NaN : Double.NEGATIVE_INFINITY;
		for (double value : values) {
			max = Math.max(max, value);
		}
		return max;
	}

	public static double getMean(DoubleMatrix1D vector, boolean omitNaN) {
		double[] values = values(vector, omitNaN);
		return values.length == 0 ? Double.NaN : getSum(new DenseDoubleMatrix1D(values), false) / values.length;
	}

	public static double getMedian(DoubleMatrix1D vector, boolean omitNaN) {
		return getQuantile(vector, 0.5, omitNaN);
	}

	/**
	 * Quantile with linear interpolation between the order statistics (R's default, type 7).
	 * @param q the probability, in [0,1]
	 */
	public static double getQuantile(DoubleMatrix1D vector, double q, boolean omitNaN) {
		if (q < 0 || q > 1) {
			throw new IllegalArgumentException("Quantile " + q + " is not in [0,1].");
		}
		double[] values = values(vector, omitNaN);
		if (values.length == 0) {
			return Double.NaN;
		}
		for (double value : values) {
			if (Double.isNaN(value)) {
				return Double.NaN;
			}
		}
		Arrays.sort(values);
		double position = q * (values.length - 1);
		int lower = (int) Math.floor(position);
		int upper = (int) Math.ceil(position);
		return values[lower] + (position - lower) * (values[upper] - values[lower]);
	}

	/** Sample variance, with n-1 in the denominator. */
	public static double getSampleVar(DoubleMatrix1D vector, boolean omitNaN) {
		double[] values = values(vector, omitNaN);
		if (values.length < 2) {
			return Double.NaN;
		}
		double mean = getMean(new DenseDoubleMatrix1D(values), false);
		double sum = 0;
		for (double value : values) {
			sum += (value - mean) * (value - mean);
		}
		return sum / (values.length - 1);
	}

	public static double getSampleSD(DoubleMatrix1D vector, boolean omitNaN) {
		return Math.sqrt(getSampleVar(vector, omitNaN));
	}

	/**
	 * Sheldon evenness exp(H)/S, with H the Shannon entropy (natural log) of the proportions and
	 * S the number of entries.
	 * @param addPseudoCount true to add the pseudo count to every entry first
	 * @param toProportions true to divide the entries by their sum first
	 */
	public static double getSheldonEvenness(DoubleMatrix1D vector, double pseudoCount, boolean addPseudoCount, boolean toProportions, boolean omitNaN) {
		double[] values = values(vector, omitNaN);
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			if (addPseudoCount) {
				values[i] += pseudoCount;
			}
			sum += values[i];
		}
		double entropy = 0;
		for (double value : values) {
			double p = toProportions ? value / sum : value;
			if (p > 0) {
				entropy -= p * Math.log(p);
			}
		}
		return Math.exp(entropy) / values.length;
	}
}
