package be.ac.garvevex.bsb.parsers.seed;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

/**
 * The goal of this preprocessor is to remove the figfam diagrams from the SEED subsystem.complex file.
 * This file is so big that we need to preprocess it in order to prepare the data for further parsing.
 * 
 * Also the gene sequences are removed from this file.
 *
 */
public class SubsystemComplexPreprocessor extends GenericDelimFlatFileParser {

	private boolean diagramPart = false;
	private boolean seqPart = false;
	

	
	public SubsystemComplexPreprocessor() {
		// Lines starting with "&&&" are treated as comments.
		super.init();
		// There are some bad comments in the file...
		super.setCommentSymbol("&&&");
	}
	
	public void parse() {
		// The file seems to be delimited by tabs as well.
		super.setInputDelimiter("\t");
		super.goThroughLines();
	}
	
	/**
	 * Remove entire lines as soon as you see the beginning of the //diagram
	 * and start again after the //end line. Sequence parts starting with >fig|
	 * are removed up to the next line starting with //.
	 */
	protected String processLine(String line) {
		// Dropped lines return an empty string instead of text.
		String processedLine = "";
		
		// Start flags are set before the keep test and cleared after it, so the opening and
		// closing marker lines are dropped along with the block.
		if(line.startsWith("//diagram") && !diagramPart)
			diagramPart = true;
		
		if(line.startsWith(">fig|") && !seqPart)
			seqPart = true;
		
		
		if(!seqPart && !diagramPart)
			processedLine+=line+"\n";
		
		// Any line starting with "//" ends a sequence part, including "//diagram" and "//end".
		if(line.startsWith("//") && seqPart)
			seqPart = false;
			
		if(line.startsWith("//end") && diagramPart)
			diagramPart = false;
		
		return processedLine;
	}
	
	/**
	 * Simple testing method.
	 */
	public static void main(String[] args) {
		
		String inputLocation = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/SEED/SEED_download/subsystems.complex";
		
		SubsystemComplexPreprocessor preprocessor = new SubsystemComplexPreprocessor();
		preprocessor.setInputLocation(inputLocation);
		preprocessor.setOutputLocation("subsystem_simple.txt");
		preprocessor.parse();
		
	}
				
}
