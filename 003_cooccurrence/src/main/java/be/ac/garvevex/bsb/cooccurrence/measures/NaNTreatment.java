package be.ac.garvevex.bsb.cooccurrence.measures;

/**
 * Strategies for NaN (missing) values in measures between two rows, set on the
 * NaNTreatmentProvider.
 */
public class NaNTreatment {

	/** NaN values are kept, so a measure over a pair with a NaN is usually NaN. */
	public static String NO_TREATMENT = "no_treatment";

	/**
	 * Positions where one of the two rows is NaN are left out, and the measure is computed only
	 * when at least the required number of NaN-free positions remains.
	 */
	public static String PAIRWISE_NA_OMIT = "pairwise_na_omit";

	/**
	 * In a row combination matrix (1 = the two rows may be compared, 0 = not), the state of a
	 * forbidden combination once converted to boolean.
	 */
	public static boolean ROW_COMBINATION_FORBIDDEN_STATE = false;
}
