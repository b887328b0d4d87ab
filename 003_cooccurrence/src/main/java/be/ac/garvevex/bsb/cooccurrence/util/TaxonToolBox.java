package be.ac.garvevex.bsb.cooccurrence.util;

/**
 * Taxon name parsing.
 */
public class TaxonToolBox {

	/**
	 * @return the first two tokens of a strain name (genus and species epithet), or the name if it
	 * has fewer
	 * @param keepSeparator true to join the two tokens with the separator, false with a space
	 */
	public static String getSpeciesFromStrain(String strain, String separator, boolean keepSeparator) {
		String[] tokens = strain.trim().split(java.util.regex.Pattern.quote(separator));
		if (tokens.length < 2) {
			return strain.trim();
		}
		return tokens[0] + (keepSeparator ? separator : " ") + tokens[1];
	}

	/** @return the first token (the genus) of a species name */
	public static String getGenusFromSpecies(String species, String separator) {
		return species.trim().split(java.util.regex.Pattern.quote(separator))[0];
	}
}
