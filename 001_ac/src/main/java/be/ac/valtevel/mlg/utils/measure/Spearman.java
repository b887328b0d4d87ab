package be.ac.valtevel.mlg.utils.measure;

import java.util.Arrays;
import java.util.Comparator;

/**
 * <p>
 * Spearman correlation: the Pearson correlation of the ranks of the values.
 * </p>
 */
public class Spearman extends Pearson {

	@Override
	public boolean requireDataTransformation() {
		return true;
	}

	/**
	 * <p>
	 * Replaces the values of each vector by their ranks (from 1), tied values
	 * by the mean of their ranks. Missing values stay missing and are not
	 * ranked.
	 * </p>
	 */
	@Override
	public void transform(double[][] data) {
		for (final double[] row : data) {
			Integer[] order = new Integer[row.length];
			int count = 0;
			for (int k = 0; k < row.length; k++) {
				if (!Double.isNaN(row[k])) {
					order[count++] = k;
				}
			}
			order = Arrays.copyOf(order, count);
			Arrays.sort(order, new Comparator<Integer>() {
				@Override
				public int compare(Integer x, Integer y) {
					return Double.compare(row[x], row[y]);
				}
			});
			double[] ranks = new double[count];
			for (int s = 0, e; s < count; s = e + 1) {
				for (e = s; e + 1 < count && row[order[e + 1]] == row[order[s]]; e++) {
					/* Finds the last tied value */
				}
				for (int k = s; k <= e; k++) {
					ranks[k] = (s + e) / 2.0 + 1;
				}
			}
			for (int k = 0; k < count; k++) {
				row[order[k]] = ranks[k];
			}
		}
	}

}
