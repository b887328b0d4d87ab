/*
 * Computes the Pearson correlation in two passes: the means over the selected dimensions, then the
 * covariance and both variances around those means. Spearman extends this class, and Measurer may
 * take Colt's correlation instead for pairs without missing values.
 */
package be.ac.valtevel.mlg.utils.measure;

import be.ac.valtevel.mlg.utils.Measure;

/**
 * <p>
 * Pearson correlation between two vectors. NaN when a vector is constant.
 * </p>
 */
public class Pearson implements Measure {

	@Override
	public double measure(double[] a, double[] b, boolean[] dims) {
		int n = 0;
		double meanA = 0;
		double meanB = 0;
		for (int k = 0; k < a.length; k++) {
			if (dims == null || dims[k]) {
				meanA += a[k];
				meanB += b[k];
				n++;
			}
		}
		// When no dimension is selected, n stays 0, so both means and the result are NaN.
		meanA /= n;
		meanB /= n;
		double ab = 0;
		double aa = 0;
		double bb = 0;
		for (int k = 0; k < a.length; k++) {
			if (dims == null || dims[k]) {
				ab += (a[k] - meanA) * (b[k] - meanB);
				aa += (a[k] - meanA) * (a[k] - meanA);
				bb += (b[k] - meanB) * (b[k] - meanB);
			}
		}
		return ab / Math.sqrt(aa * bb);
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
