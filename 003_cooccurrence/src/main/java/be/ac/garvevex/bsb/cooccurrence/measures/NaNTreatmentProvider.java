package be.ac.garvevex.bsb.cooccurrence.measures;

import java.util.Arrays;

/**
 * Holds the NaN treatment used for all measures between two rows (one instance per program).
 */
public class NaNTreatmentProvider {

	private static NaNTreatmentProvider instance;

	private String _treatmentStrategy = NaNTreatment.NO_TREATMENT;
	private int _requiredNaNFreeNumber = 2;

	private NaNTreatmentProvider() {
	}

	public static NaNTreatmentProvider getInstance() {
		if (instance == null) {
			instance = new NaNTreatmentProvider();
		}
		return instance;
	}

	/**
	 * Returns the pair to compute a measure on: unchanged without treatment; with pairwise
	 * omission only the NaN-free positions, or null when fewer than the required number remain.
	 */
	double[][] treat(double[] x, double[] y) {
		if (_treatmentStrategy.equals(NaNTreatment.PAIRWISE_NA_OMIT)) {
			double[][] pair = omitNaN(x, y);
			return pair[0].length < _requiredNaNFreeNumber ? null : pair;
		}
		return new double[][]{x, y};
	}

	/** Drops the positions where x or y is NaN. */
	static double[][] omitNaN(double[] x, double[] y) {
		double[] xKept = new double[x.length];
		double[] yKept = new double[y.length];
		int kept = 0;
		for (int k = 0; k < x.length; k++) {
			if (!Double.isNaN(x[k]) && !Double.isNaN(y[k])) {
				xKept[kept] = x[k];
				yKept[kept] = y[k];
				kept++;
			}
		}
		return new double[][]{Arrays.copyOf(xKept, kept), Arrays.copyOf(yKept, kept)};
	}

	public void setTreatmentStrategy(String treatmentStrategy) {
		if (!treatmentStrategy.equals(NaNTreatment.NO_TREATMENT) && !treatmentStrategy.equals(NaNTreatment.PAIRWISE_NA_OMIT)) {
			throw new IllegalArgumentException("Unknown NaN treatment " + treatmentStrategy);
		}
		_treatmentStrategy = treatmentStrategy;
	}

	public void setRequiredNaNFreeNumber(int requiredNaNFreeNumber) {
		_requiredNaNFreeNumber = requiredNaNFreeNumber;
	}
}
