/*
 * Turns each input metadata line into two tab-separated rows, one for saliva and one for stool.
 * The line is prefixed with the group name and labeled with that group. parse drives the parent's
 * line loop, which hands each line to processLine.
 */
package be.ac.garvevex.bsb.parsers.david;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

public class DavidMetadataGroupUpdater extends GenericDelimFlatFileParser {
	
	public DavidMetadataGroupUpdater() {
		super.init();
	}

	@Override
	public void parse() {
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		// For example, the line "S1" yields "saliva-S1\tsaliva\n" followed by "stool-S1\tstool\n".
		String firstLine = "saliva-" + line + "\t" + "saliva" + "\n";
		String secondLine = "stool-" + line + "\t" + "stool" + "\n";
		return firstLine + secondLine;
	}
	
	public static void main(String[] args) {
		String metadataLocation = "/Users/user/Documents/BSB_Lab/Results/David-2014/Input/david14_stoolA_metadata.txt";
		String groupMetadataLocation = "david14_saliva_stoolA_metadata.txt";
		DavidMetadataGroupUpdater groupUpdater = new DavidMetadataGroupUpdater();
		groupUpdater.setInputLocation(metadataLocation);
		groupUpdater.setOutputLocation(groupMetadataLocation);
		groupUpdater.parse();
	}

}
