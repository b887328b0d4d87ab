package dev;

/**
 * <p>
 * Printing helpers used while developing the measure library.
 * </p>
 */
public class Runner {

	/**
	 * <p>
	 * Prints a matrix, one row a line, values separated by tabs.
	 * </p>
	 */
	public static void println(double[][] data) {
		if (data == null) {
			System.out.println("NULL");
			return;
		}
		for (double[] row : data) {
			StringBuilder line = new StringBuilder();
			for (double value : row) {
				line.append('\t').append(value);
			}
			System.out.println(line);
		}
	}

}
