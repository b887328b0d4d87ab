package be.ac.garvevex.bsb.parsers.tara;

import cern.colt.matrix.DoubleMatrix1D;

/**
 * Treatment of negative metadata values (the same rules as the private helpers
 * of vdp.VDPHelperTools).
 */
public class TaraMetadataPreparer {

	public static boolean hasNegativeValues(DoubleMatrix1D vector) {
		for (int i = 0; i < vector.size(); i++) {
			if (vector.get(i) < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return a new vector with every entry raised by the absolute minimum (NaN ignored),
	 * e.g. [-2, 0, 3] becomes [0, 2, 5]
	 */
	public static DoubleMatrix1D removeNegValuesByShift(DoubleMatrix1D vector) {
		double min = Double.NaN;
		for (int i = 0; i < vector.size(); i++) {
			if (!Double.isNaN(vector.get(i)) && (Double.isNaN(min) || vector.get(i) < min)) {
				min = vector.get(i);
			}
		}
		DoubleMatrix1D treated = vector.copy();
		for (int i = 0; i < vector.size(); i++) {
			treated.set(i, vector.get(i) + Math.abs(min));
		}
		return treated;
	}
}
