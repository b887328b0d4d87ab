package be.ac.valtevel.mlg.utils;

/**
 * <p>
 * Renormalizes the input so that each column sums to one (relative
 * abundances). The result of the measurement is left as it is.
 * </p>
 */
public class DefaultRenormalizer implements Renormalizer {

	private boolean pairShuffle;

	/**
	 * <p>
	 * When true, the Measurer shuffles the input, column by column, before
	 * it is renormalized, so that the measures give a null distribution that
	 * keeps the dependencies brought by the renormalization.
	 * </p>
	 */
	public void usePairShuffle(boolean pairShuffle) {
		this.pairShuffle = pairShuffle;
	}

	boolean isPairShuffle() {
		return this.pairShuffle;
	}

	/**
	 * <p>
	 * Divides each value by the sum of its column, missing values left out
	 * of the sum. A column summing to zero is kept as it is. The given array
	 * is not modified.
	 * </p>
	 */
	@Override
	public double[][] normalizeInput(double[][] input) {
		double[][] output = new double[input.length][];
		double[] sum = new double[input.length == 0 ? 0 : input[0].length];
		for (double[] row : input) {
			for (int j = 0; j < sum.length; j++) {
				if (!Double.isNaN(row[j])) {
					sum[j] += row[j];
				}
			}
		}
		for (int i = 0; i < input.length; i++) {
			output[i] = new double[sum.length];
			for (int j = 0; j < sum.length; j++) {
				output[i][j] = sum[j] == 0 ? input[i][j] : input[i][j] / sum[j];
			}
		}
		return output;
	}

	@Override
	public double[][] normalizeOutput(double[][] input, double[][] result, Measure measure) {
		return result;
	}

	@Override
	public boolean hasNativeImplementation() {
		return false;
	}

	@Override
	public boolean processInput() {
		return true;
	}

	@Override
	public boolean processOutput() {
		return false;
	}

}
