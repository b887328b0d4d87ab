package be.ac.valtevel.mlg.utils;

/**
 * <p>
 * A measure computed between two vectors by the {@link Measurer}.
 * </p>
 */
public interface Measure {

	/**
	 * <p>
	 * Computes the measure between two vectors of the same length.
	 * </p>
	 *
	 * @param a
	 *        First vector.
	 * @param b
	 *        Second vector.
	 * @param dims
	 *        Dimensions taken into account, null for all of them.
	 * @return Value of the measure, NaN when it cannot be computed.
	 */
	public double measure(double[] a, double[] b, boolean[] dims);

	/**
	 * <p>
	 * Says if the Measurer may compute all pairs at once in its native mode.
	 * </p>
	 */
	public boolean hasNativeImplementation();

	/**
	 * <p>
	 * Says if the vectors must go through {@link #transform(double[][])}
	 * before being measured.
	 * </p>
	 */
	public boolean requireDataTransformation();

	/**
	 * <p>
	 * Transforms the vectors in place before the measurement.
	 * </p>
	 */
	public void transform(double[][] data);

}
