/*
 * Converts a comma-separated edge list with six columns per line into tab-delimited lines of
 * source, target and weight. The superclass drives the reading: it calls processLine for each line
 * and writes the string it returns. parse sets both delimiters first. Quotes are stripped from
 * lineage names, and when OTUs are not kept, an edge joining a lineage to itself is logged and
 * skipped.
 */
package be.ac.garvevex.bsb.parsers.curtis;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

/**
 * Parser for comma-separated sparse networks. Output edges are lineage versus
 * lineage or, if OTUs are kept, lineage with OTU number versus lineage with OTU number.
 * 
 */
public class EricAlmNetworkParser extends GenericDelimFlatFileParser {

	/**
	 * Column positions in each input line: component, weight, source OTU, target OTU, source
	 * lineage, target lineage.
	 */
	public static int COMPONENT_INDEX = 0;
	public static int WEIGHT_INDEX = 1;
	public static int FROM_OTU_INDEX = 2;
	public static int TO_OTU_INDEX = 3;

	public static int FROM_LINEAGE_INDEX = 4;
	public static int TO_LINEAGE_INDEX = 5;

	private boolean _keepOTUs = false;

	public EricAlmNetworkParser() {
		super.init();
	}

	public void parse() {
		super.setInputDelimiter(",");
		super.setOutputDelimiter("\t");
		super.goThroughLines();

	}

	protected String processLine(String line) {

		String[] tokens = line.split(getInputDelimiter());
		String outputLine = "";

		// A line that does not split into exactly six tokens, or that is read while the line
		// counter is 0, yields an empty string. The OTU number is the text after the first
		// underscore, so "OTU_12" gives "12".
		if (tokens.length == 6 && super.getLineCounter() > 0) {
			String fromOTUNumber = tokens[FROM_OTU_INDEX].split("_")[1];
			String toOTUNumber = tokens[TO_OTU_INDEX].split("_")[1];
			if (!isKeepOTUs()) {

				// Lineages are compared after quotes are stripped, so the quoted and unquoted
				// forms of one lineage count as equal.
				if (!tokens[FROM_LINEAGE_INDEX].replace("\"", "").equals(tokens[TO_LINEAGE_INDEX].replace(
						"\"", ""))) {

					outputLine = tokens[FROM_LINEAGE_INDEX].replace("\"", "")
							+ getOutputDelimiter()
							+ tokens[TO_LINEAGE_INDEX].replace("\"", "")
							+ getOutputDelimiter() + tokens[WEIGHT_INDEX] + "\n";
				} else {
					_logger.info("Skipping edge between " + tokens[FROM_LINEAGE_INDEX]
							+ " and " + tokens[TO_LINEAGE_INDEX]);
				}

			} else {
				// Every six-token line is written here, even when both lineages are equal, because
				// the appended OTU numbers, as in "A_3" and "A_7", keep the two ends apart.
				outputLine = tokens[FROM_LINEAGE_INDEX].replace("\"", "") + "_"
						+ fromOTUNumber + getOutputDelimiter()
						+ tokens[TO_LINEAGE_INDEX].replace("\"", "") + "_" + toOTUNumber
						+ getOutputDelimiter() + tokens[WEIGHT_INDEX] + "\n";
			}
		}

		return outputLine;
	}

	/**
	 * @param keepOTUs the _keepOTUs to set
	 */
	public void setKeepOTUs(boolean keepOTUs) {
		this._keepOTUs = keepOTUs;
	}

	/**
	 * @return the _keepOTUs
	 */
	public boolean isKeepOTUs() {
		return _keepOTUs;
	}

	public static void main(String[] args) {
		String inputLocation = "/Users/alex/Documents/Documents_Alex/BSB_Lab/Collaborations/Sam_Lee/sparse_networks/csv_sparse_networks/all_sparse_pairs_filter_0.3.csv";

		EricAlmNetworkParser parser = new EricAlmNetworkParser();

		parser.setInputLocation(inputLocation);
		parser.setKeepOTUs(false);
		parser.setOutputLocation("EricAlmTest.txt");

		parser.parse();

	}
}
