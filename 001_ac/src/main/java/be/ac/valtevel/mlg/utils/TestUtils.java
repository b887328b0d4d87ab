package be.ac.valtevel.mlg.utils;

import java.util.Random;

/**
 * <p>
 * Data sets and comparisons for the tests of the measure library.
 * </p>
 */
public class TestUtils {

	/**
	 * <p>
	 * Dimensions of a generated data set.
	 * </p>
	 */
	public enum DataSize {
		SMALL(30, 20);

		public final int rows;
		public final int columns;

		private DataSize(int rows, int columns) {
			this.rows = rows;
			this.columns = columns;
		}
	}

	private static final Random RANDOM = new Random();

	/**
	 * <p>
	 * Random values between 0 and max, each missing (NaN) with the given
	 * probability.
	 * </p>
	 */
	public static double[][] generateData(DataSize size, int max, double missingProbability) {
		double[][] data = new double[size.rows][size.columns];
		for (double[] row : data) {
			for (int j = 0; j < row.length; j++) {
				row[j] = RANDOM.nextDouble() < missingProbability ? Double.NaN : RANDOM.nextDouble() * max;
			}
		}
		return data;
	}

	/**
	 * <p>
	 * Random matrix of allowed pairs of rows.
	 * </p>
	 */
	public static boolean[][] generateIgnore(DataSize size) {
		boolean[][] ignore = new boolean[size.rows][size.rows];
		for (boolean[] row : ignore) {
			for (int j = 0; j < row.length; j++) {
				row[j] = RANDOM.nextBoolean();
			}
		}
		return ignore;
	}

	public static double[][] copy(double[][] data) {
		double[][] copy = new double[data.length][];
		for (int i = 0; i < data.length; i++) {
			copy[i] = data[i].clone();
		}
		return copy;
	}

	public static boolean[][] copy(boolean[][] data) {
		boolean[][] copy = new boolean[data.length][];
		for (int i = 0; i < data.length; i++) {
			copy[i] = data[i].clone();
		}
		return copy;
	}

	/**
	 * <p>
	 * Same shape and same values, NaN equal to NaN, up to a relative error of
	 * 1E-9.
	 * </p>
	 */
	public static boolean equals(double[][] a, double[][] b) {
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i].length != b[i].length) {
				return false;
			}
			for (int j = 0; j < a[i].length; j++) {
				double x = a[i][j];
				double y = b[i][j];
				if (Double.isNaN(x) != Double.isNaN(y) || Math.abs(x - y) > 1E-9 * Math.max(1, Math.max(Math.abs(x), Math.abs(y)))) {
					return false;
				}
			}
		}
		return true;
	}

}
