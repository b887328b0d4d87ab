/*
 * Builds a tab-separated table pairing each patient ID with a site, one row per distinct ID. parse
 * sets both delimiters before walking the lines, and processLine depends on them. Each row's
 * fields are read two columns past the indices defined in HMP16SRNAPatSchlossParser, and the first
 * site seen for an ID wins.
 */
package be.ac.garvevex.bsb.parsers.hmp;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Generates a table that links the HMP patient (=Person) ID to the site from which samples
 * were taken.
 *
 */
public class HMPMetadataPersonIdVsSiteTableGenerator extends GenericDelimFlatFileParser {

	private Set<String> _personIdsAlreadyProcessed = new HashSet<String>();

	public HMPMetadataPersonIdVsSiteTableGenerator() {
		super.init();
	}

	@Override
	public void parse() {
		super.setInputDelimiter("\t");
		super.setOutputDelimiter("\t");
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		String[] entries = line.split(getInputDelimiter());
		String outputLine = "";
		String patientId = "";
		String site = "";
		for (int i = 0; i < entries.length; i++){
			if (i == (HMP16SRNAPatSchlossParser.PATIENTID_INDEX+2)) {
				patientId = entries[i];
			} if (i == (HMP16SRNAPatSchlossParser.SITE_INDEX+2)) {
				site = entries[i];
			}
		}
		// A row too short to reach the ID column leaves patientId empty, and that empty ID is then
		// emitted once like any other.
		if (!(_personIdsAlreadyProcessed.contains(patientId))) {
			outputLine = patientId + getOutputDelimiter() + site + "\n";
			_personIdsAlreadyProcessed.add(patientId);
		}
		return outputLine;
	}

	/**
	 * The input and output locations are set before parse, which starts the line walk.
	 */
	public static void main(String[] args) {
		String pdsMetadataExtendedFileLocation = "/Users/alex/Documents/Documents_Alex/BSB_Lab/Data/HMP/HMP_full/HMP_public_data/16S/pds.metadata.extended";
		HMPMetadataPersonIdVsSiteTableGenerator personVsSiteTableGenerator = new HMPMetadataPersonIdVsSiteTableGenerator();
		personVsSiteTableGenerator.setInputLocation(pdsMetadataExtendedFileLocation);
		personVsSiteTableGenerator.setOutputLocation("HMPPersonIdVsInfos.txt");
		personVsSiteTableGenerator.parse();
	}

}
