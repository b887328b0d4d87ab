package be.ac.garvevex.bsb.cooccurrence.measures;

/**
 * Names the implementations a Spearman correlation can be computed with.
 */
public class ImplementationSelector {

	public static String SPEARMAN_IN_COMMONS_MATH = "spearman_commons_math";
	public static String SPEARMAN_IN_JSL = "spearman_jsl";
}
