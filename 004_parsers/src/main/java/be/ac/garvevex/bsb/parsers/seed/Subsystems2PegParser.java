package be.ac.garvevex.bsb.parsers.seed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

/**
 * The goal of this class is to parse the subsystems2peg file from SEED.
 * We match Enzyme commission numbers to subsystems.
 *
 */
public class Subsystems2PegParser extends GenericDelimFlatFileParser{

	private static final String EC = "EC";

	
	public Subsystems2PegParser() {
		super.init();
	}
	
	public void parse() {
		// the columns are tab delimited
		super.setInputDelimiter("\t");
		super.goThroughLines();
	}
	
	/**
	 * We keep the EC number and the subsystem column
	 */
	protected String processLine(String line) {
		String processedLine = "";
		
		// this column contains the subsystem string
		int subsysColIndex = 0;
		// this column contains the EC number
		int ecColIndex = 1;
		
		String subsystem = "";
		String ecString = "";
		
		// separate the columns
		String[] entries = line.split(super.getInputDelimiter());
		
		// Only column 0 and column 1 are read. A line with a single column yields no EC number.
		for(int colIndex = 0; colIndex < entries.length; colIndex++) {
			if(colIndex == subsysColIndex)
				subsystem = entries[colIndex];
			if(colIndex == ecColIndex && entries[colIndex].contains(EC)) {
				Matcher ecMatcher = Pattern.compile(EC + "\\s*(?=[0-9-])").matcher(entries[colIndex]);
				ecString = ecMatcher.find() ? entries[colIndex].substring(ecMatcher.end()) : "";
				// could also be a range of ecs
				// remove the parenthesis as well
				ecString = ecString.replace(")", "").trim();
				
				if(ecString.contains(",")) {
					ecString = ecString.split(",")[0].trim();
				}
				
				if(ecString.contains(" ")) {
					ecString = ecString.split(" ")[0].trim();
				}
				
				if(ecString.contains("/")) {
					ecString = ecString.split("/")[0].trim();
				}

			}
		}
		
		// A line without an EC number produces no output.
		if(!ecString.equals(""))
			processedLine = subsystem+super.getOutputDelimiter()+ecString+"\n";
		
		return processedLine;
	}
	
	
	public static void main(String[] args) {
		
		String inputLocation = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/SEED/subsystems2peg"; 
		
		Subsystems2PegParser parser = new Subsystems2PegParser();
		parser.setInputLocation(inputLocation);
		parser.setOutputLocation("subsystemsVsEC.txt");
		parser.parse();
				

	}
}
