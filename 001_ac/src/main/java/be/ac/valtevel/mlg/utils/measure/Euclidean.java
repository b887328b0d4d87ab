/*
 * Computes the square root of the summed squared differences, over the dimensions flagged true in
 * dims, or over all of them when dims is null.
 */
package be.ac.valtevel.mlg.utils.measure;

import be.ac.valtevel.mlg.utils.Measure;

/**
 * <p>
 * Euclidean distance between two vectors.
 * </p>
 */
public class Euclidean implements Measure {

	@Override
	public double measure(double[] a, double[] b, boolean[] dims) {
		double sum = 0;
		for (int k = 0; k < a.length; k++) {
			if (dims == null || dims[k]) {
				sum += (a[k] - b[k]) * (a[k] - b[k]);
			}
		}
		// Example: a = (1, 2) and b = (4, 6) give sqrt(9 + 16) = 5.
		return Math.sqrt(sum);
	}

	@Override
	public boolean hasNativeImplementation() {
		return true;
	}

	@Override
	public boolean requireDataTransformation() {
		return false;
	}

	@Override
	public void transform(double[][] data) {
		/* No transformation */
	}

}
