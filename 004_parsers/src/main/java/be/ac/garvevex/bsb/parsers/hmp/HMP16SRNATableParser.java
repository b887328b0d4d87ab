/*
 * Reduces a delimited taxonomy table to its distinct taxa. parse skips the header line and walks
 * the rows; processLine maps each row to its most specific assigned rank name. Only the first row
 * yielding a given name produces output, because the set of names seen persists across rows; later
 * repeats return an empty string.
 */
package be.ac.garvevex.bsb.parsers.hmp;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

public class HMP16SRNATableParser extends GenericDelimFlatFileParser {

	/**
	 * Marks an unassigned rank cell, and is also the value used when no rank column qualifies.
	 */
	private static String TAXON_UNASSIGNED = "NULL";
	
	private Set<String> _taxaSeen = new HashSet<String>();

	public HMP16SRNATableParser(String inputTableLocation, String outputTableLocation) {
		super.init();
		super.setInputLocation(inputTableLocation);
		super.setOutputLocation(outputTableLocation);
	}

	@Override
	public void parse() {
		super.getIndicesOfLinesToSkip().add(0); // skip metadata line
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		String processedLine = "";
		String taxon = "";
		String[] columns = line.split(super.getInputDelimiter());
		// walk from the most specific rank column (102) down to the least specific (92)
		// and take the first one that is assigned
		for (int i = columns.length - 1; i > 0; i--){
			// Only the even indices 102 to 92 are tested, and other columns fall through. A row
			// with fewer than 93 columns hits the unassigned branch on its first iteration.
			if ((i==102) && !(columns[i].equals(TAXON_UNASSIGNED))){
				taxon = columns[i];
				break;
			} else if ((i==100) && !(columns[i].equals(TAXON_UNASSIGNED))){
				taxon = columns[i];
				break;
			} else if ((i==98) && !(columns[i].equals(TAXON_UNASSIGNED))){
				taxon = columns[i];
				break;
			} else if ((i==96) && !(columns[i].equals(TAXON_UNASSIGNED))){
				taxon = columns[i];
				break;
			} else if ((i==94) && !(columns[i].equals(TAXON_UNASSIGNED))){
				taxon = columns[i];
				break;
			} else if ((i==92) && !(columns[i].equals(TAXON_UNASSIGNED))){
				taxon = columns[i];
				break;
			}
			else if (i < 93) {
				_logger.debug("Could not assign any taxon in line " + super.getLineCounter() + " in table " + super.getInputLocation() + "!");
				taxon = TAXON_UNASSIGNED;
				break;
			}
		}

		// Unassigned rows all share the "NULL" name, so that name is emitted at most once as well.
		if (!_taxaSeen.contains(taxon)) {
			_taxaSeen.add(taxon);
			processedLine = taxon + "\n";
		}

		return processedLine;
	}

}
