package be.ac.valtevel.mlg.utils;

/**
 * <p>
 * Interface for normalization techniques. This interface must be implemented in
 * order to use normalization feature in the framework.
 * </p>
 * <p>
 * It permits to filter the data given by the user before the measurements,
 * and the results after them.
 * </p>
 */
public interface Renormalizer {

	/**
	 * <p>
	 * Method called by framework to provide normalization capabilities on input
	 * data.
	 * </p>
	 *
	 * @param input
	 *        Vectors which must be normalized.
	 * @return Normalized vectors.
	 */
	public double[][] normalizeInput(double[][] input);

	/**
	 * <p>
	 * Normalizes the result of a measurement.
	 * </p>
	 *
	 * @param input
	 *        The given input data.
	 * @param result
	 *        Result of measurement
	 * @param measure
	 *        Which measure was computed
	 * @return Corrected result.
	 */
	public double[][] normalizeOutput(double[][] input, double[][] result, Measure measure);

	/**
	 * <p>
	 * Precise if this method can be computed natively.
	 * </p>
	 *
	 * @return Says if the normalization can be computed natively.
	 */
	public boolean hasNativeImplementation();

	/**
	 * <p>
	 * Return true when the input data must be normalized before the
	 * measurement step.
	 * </p>
	 */
	public boolean processInput();

	/**
	 * <p>
	 * Return true when the output must be normalized after the measurement
	 * step.
	 * </p>
	 */
	public boolean processOutput();

}// Renormalizer
