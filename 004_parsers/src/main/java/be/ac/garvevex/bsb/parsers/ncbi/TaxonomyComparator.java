package be.ac.garvevex.bsb.parsers.ncbi;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders taxonomic ranks from species (lowest) to root (highest).
 * Ranks not in TaxonomyProvider's main ranks (e.g. "no rank", "strain")
 * come below species.
 */
public class TaxonomyComparator implements Comparator<String> {

	private static List<String> RANKS = Arrays.asList(TaxonomyProvider.SPECIES, TaxonomyProvider.GENUS,
			TaxonomyProvider.FAMILY, TaxonomyProvider.ORDER, TaxonomyProvider.CLASS, TaxonomyProvider.PHYLUM,
			TaxonomyProvider.SUPERKINGDOM, TaxonomyProvider.ROOT);

	public int compare(String rankA, String rankB) {
		return Integer.compare(RANKS.indexOf(rankA), RANKS.indexOf(rankB));
	}
}
