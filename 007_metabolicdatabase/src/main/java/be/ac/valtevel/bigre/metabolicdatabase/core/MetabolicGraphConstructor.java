package be.ac.valtevel.bigre.metabolicdatabase.core;

/**
 * Builds a metabolic graph.
 */
public interface MetabolicGraphConstructor {

	public void constructMetabolicGraph();
}
