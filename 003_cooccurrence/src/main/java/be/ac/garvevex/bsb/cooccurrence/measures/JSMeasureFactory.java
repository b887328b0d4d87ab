package be.ac.garvevex.bsb.cooccurrence.measures;

import be.ac.valtevel.mlg.utils.Measure;
import be.ac.valtevel.mlg.utils.measure.Euclidean;
import be.ac.valtevel.mlg.utils.measure.Pearson;
import be.ac.valtevel.mlg.utils.measure.Spearman;

/**
 * Returns the measure of the mlg measure library that goes with a measure name.
 */
public class JSMeasureFactory {

	/**
	 * @param name "spearman", "pearson" or "euclidean"
	 * @param pseudoCount not used by these measures (kept for measures that need one)
	 * @param dimension length of the vectors to measure
	 * @throws IllegalArgumentException for an unknown name or a dimension below 1
	 */
	public static Measure getMeasure(String name, double pseudoCount, int dimension){
		if (dimension < 1) throw new IllegalArgumentException("Vectors must have at least one dimension!");
		if (name.equals("spearman")) return new Spearman();
		if (name.equals("pearson")) return new Pearson();
		if (name.equals("euclidean")) return new Euclidean();
		throw new IllegalArgumentException("Unknown measure " + name + "!");
	}
}
