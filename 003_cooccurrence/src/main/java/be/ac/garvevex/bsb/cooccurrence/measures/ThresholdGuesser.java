package be.ac.garvevex.bsb.cooccurrence.measures;

import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Guesses the thresholds of a method that give a wanted number of edges. Also names the
 * parameters of Brown's method for merging p-values of dependent methods.
 */
public class ThresholdGuesser {

	public static String DEGREES_FREEDOM_BROWN_ATTRIB = "brown_df";
	public static String CORRECTION_FACTOR_BROWN_ATTRIB = "brown_cf";

	public static String LOWER_THRESHOLD = "lowerThreshold";
	public static String UPPER_THRESHOLD = "upperThreshold";

	/**
	 * Returns {lowerThreshold, upperThreshold} that select the edgeNumber strongest copresence
	 * scores or, with bottom edges, half of them from the copresence side and half from the
	 * mutual exclusion side. An unused side is NaN.
	 * @param scores the upper triangle of the score matrix (NaN entries are skipped)
	 */
	public static double[] guessThresholds(String method, double[][] scores, int edgeNumber, boolean includeBottomEdges){
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < scores.length; i++){
			for (int j = i + 1; j < scores.length; j++){
				if (!Double.isNaN(scores[i][j])) values.add(scores[i][j]);
			}
		}
		Collections.sort(values);
		double[] thresholds = {Double.NaN, Double.NaN};
		if (values.isEmpty() || edgeNumber < 1) return thresholds;
		int top = includeBottomEdges ? Math.max(1, edgeNumber / 2) : edgeNumber;
		int bottom = includeBottomEdges ? Math.max(1, edgeNumber - top) : 0;
		top = Math.min(top, values.size());
		bottom = Math.min(bottom, values.size());
		boolean dissimilarity = CooccurrenceNetworkBuilder.isDissimilarity(method);
		// copresence edges sit at the high end for a correlation and at the low end for a dissimilarity
		int highNumber = dissimilarity ? bottom : top;
		int lowNumber = dissimilarity ? top : bottom;
		if (highNumber > 0) thresholds[1] = values.get(values.size() - highNumber);
		if (lowNumber > 0) thresholds[0] = values.get(lowNumber - 1);
		return thresholds;
	}
}
