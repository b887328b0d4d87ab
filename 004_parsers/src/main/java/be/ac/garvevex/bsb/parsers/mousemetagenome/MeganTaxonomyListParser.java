package be.ac.garvevex.bsb.parsers.mousemetagenome;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Parses a taxonomy listing in Megan-like format (higher taxonomic levels separated by ; )
 */
public class MeganTaxonomyListParser extends GenericDelimFlatFileParser {

	private Set<String> _taxa = new HashSet<String>();

	public MeganTaxonomyListParser() {
		super.init();
	}

	@Override
	public void parse() {
		super.setInputDelimiter("\t");
		super.goThroughLines();
	}

	/**
	 * Parse the taxonomy.
	 */
	@Override
	protected String processLine(String line) {
		// The actual taxon name is at index n-2 when it is split on ;
		String[] splitted = line.split("; ");
		// For example, "a; b; c" gives "b". A line with no "; " separator throws
		// ArrayIndexOutOfBoundsException.
		String taxon = splitted[splitted.length - 2];
		// Unassigned taxa are left out, and the set drops repeated taxa.
		if(!taxon.equals("Not assigned")) {
			this.getTaxa().add(taxon);
		}
		return "";
	}

	/**
	 * @return the _taxa
	 */
	public Set<String> getTaxa() {
		return _taxa;
	}

	public static void main(String[] args) {
		String meganTaxonomyFile = "/Users/user/Documents/Documents_User/BSB_Lab/Mouse_GutMicrobiota_Project/Mouse-microbiota/Turnbaugh2008-Megan/Mouse_gut_28789_west1-newMegan4-ex.txt";
		MeganTaxonomyListParser parser = new MeganTaxonomyListParser();
		parser.setInputLocation(meganTaxonomyFile);
		parser.parse();
		System.out.println(parser.getTaxa());

	}

}
