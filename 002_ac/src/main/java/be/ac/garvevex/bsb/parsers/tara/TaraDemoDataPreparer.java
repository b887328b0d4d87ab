/*
 * Copies a tab-separated count table, appending idSuffix to the first field of each line. When
 * demoTaxonNumber is positive, only lines whose counter is below it are kept. processLine returns
 * each kept line ending in a newline and an empty string otherwise.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

public class TaraDemoDataPreparer extends GenericDelimFlatFileParser {

	public String idSuffix = "";
	public int demoTaxonNumber = 0;
	
	public TaraDemoDataPreparer() {
		super.init();
	}

	@Override
	public void parse() {
		super.goThroughLines();

	}

	@Override
	protected String processLine(String line) {
		// With demoTaxonNumber 500, lines with counter 500 or more are dropped; zero or negative
		// keeps every line.
		if (this.getLineCounter() < demoTaxonNumber || demoTaxonNumber <1) {
			String[] splitted = line.split("\t");
			String output = splitted[0]+idSuffix;
			for (int index = 1; index < splitted.length; index++) {
				output = output+"\t"+splitted[index];
			}	
			return output+"\n";	
		}
		return "";
	}
	
	public static void main (String[] args){
		String demoDataLocation = "/Users/user/Documents/Documents_user/BSB_Lab/CoNetProject/Scenarios/scenario1/08_5_DCM.matrix_counts.txt";
		TaraDemoDataPreparer demoPreparer = new TaraDemoDataPreparer();
		demoPreparer.idSuffix = "_08_5";
		demoPreparer.setInputLocation(demoDataLocation);
		demoPreparer.setOutputLocation("08_5_DCM.matrix_counts.txt");
		demoPreparer.demoTaxonNumber = 500;
		demoPreparer.parse();
	}
}
