package be.ac.garvevex.bsb.cooccurrence.measures;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Properties of measures and of the data they are computed on.
 */
public class MeasureToolBox {

	/** Distances and dissimilarities without the "dist" method prefix (vegan's vegdist names). */
	private static Set<String> DISTANCES = new HashSet<String>(Arrays.asList("manhattan", "euclidean", "canberra",
			"clark", "bray", "kulczynski", "jaccard", "gower", "altGower", "morisita", "horn", "mountford", "raup",
			"binomial", "chao", "cao", "mahalanobis", "kullbackleibler", "logratiovar", "loggedeuclidean"));

	/**
	 * @param measure a measure name, plain ("bray") or with its method ("dist_bray")
	 * @return true if the measure is a distance or dissimilarity
	 */
	public static boolean isDistance(String measure) {
		return measure.startsWith("dist_") || DISTANCES.contains(measure);
	}

	/**
	 * Guesses the data type of each column, for getGower: columns of 0 and 1 are binary, asymmetric
	 * when at least percAsym percent of their values are 0; integer columns with 3 up to
	 * maxLevelsOrdinal levels are ordinal; all others numeric. NaN values are ignored.
	 */
	public static String[] getDataTypes(Matrix matrix, int maxLevelsOrdinal, double percAsym) {
		String[] types = new String[matrix.getMatrix().columns()];
		for (int j = 0; j < types.length; j++) {
			Set<Double> levels = new HashSet<Double>();
			boolean integers = true;
			int zeros = 0, count = 0;
			for (int i = 0; i < matrix.getMatrix().rows(); i++) {
				double value = matrix.getMatrix().get(i, j);
				if (Double.isNaN(value)) {
					continue;
				}
				levels.add(value);
				integers &= value == Math.rint(value);
				count++;
				if (value == 0) {
					zeros++;
				}
			}
			if (levels.size() == 2 && levels.contains(0.0) && levels.contains(1.0)) {
				types[j] = 100.0 * zeros / count >= percAsym ? MatrixToolsProvider.BINARY_ASYMMETRIC : MatrixToolsProvider.BINARY_SYMMETRIC;
			} else if (integers && levels.size() > 2 && levels.size() <= maxLevelsOrdinal) {
				types[j] = MatrixToolsProvider.ORDINAL;
			} else {
				types[j] = MatrixToolsProvider.NUMERIC;
			}
		}
		return types;
	}
}
