package be.ac.garvevex.bsb.parsers.seed;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.parsers.util.GenericStructuredFlatFileParser;

import java.util.HashSet;
import java.util.Set;

/**
 * The goal of this class is to parse the subsystems.complex file of SEED.
 * The content of the output file depends on the chosen mode:
 * 		-every line contains one subsystem with its author, description and notes
 * 		-the same, additionally with the figfams and kegg genes of the subsystem
 * 		-every line contains one subsystem and one figfam associated to it
 * 		-every line contains one subsystem and one kegg gene associated to it
 *
 *
 * This class assumes that you have preprocessed the original subsystems.complex file 
 * with the SubsystemComplexPreprocessor.
 * 
 */
public class SubsystemsComplexParser extends GenericStructuredFlatFileParser{
		
	
	/**
	 * How the figfam ids are represented
	 */
	private static final String FIG_PREFIX = "fig|";
	/**
	 * How the kegg gene ids are represented
	 */
	private static final String KEGG_PREFIX = "kegg";
	/**
	 * Figfam ids and kegg ids are delimited by comma's
	 */
	private static final String SUBENTRY_DELIM = ",";
	/**
	 * Symbol for separating entries in the subsystem.complex file.
	 */
	private static final String SUBSYSTEM_ENTRY_DELIMITER = "########################";
	/**
	 * Delimit entries which contain multiple lines within a subsystem.
	 */
	private static final String ENTRY_DELIMITER = "#####";
	/**
	 * Line in the file in which the start of the description is found.
	 */
	private static final String DESCRIPTION_ENTRY = "DESCRIPTION";
	/**
	 * Line in the file in which the start of the notes is found.
	 */
	private static final String NOTES_ENTRY = "NOTES";
	/**
	 * Line in the file in which the start of the literature is found.
	 */
	private static final String LITERATURE_ENTRY = "LITERATURE";
	/**
	 * Marks the line holding the author of the subsystem.
	 */
	private static final String AUTHOR_PREFIX = "master:";
	
	// different modes in which we can export the data
	/**
	 * One subsystem per line.
	 */
	public static String SUBSYSTEM_MODE = "subsystem"; 
	/**
	 * One subsystem per line, additionally with its figfams and kegg genes
	 */
	public static String SUBSYSTEM_ALL_MODE = "all";
	/**
	 * each line represents a subsystem and the figfams connected to it
	 */
	public static String SUBSYSTEM_VS_FIGFAM_MODE = "subsystem_versus_figfam";
	/**
	 * each line represents a subsystem and the kegg genes connected to it
	 */
	public static String SUBSYSTEM_VERSUS_KEGGGENES_MODE = "susbsystem_versus_kegggene";
	
	/**
	 * The default export mode
	 */
	public static String DEFAULT_MODE = SUBSYSTEM_MODE;
	
	public static String NEWLINE_EMULATOR = "%%";
	
	public static String TAB_EMULATOR = " ";
	
	/**
	 * What will be exported.
	 */
	private String _mode;
	

	
	public SubsystemsComplexParser() {
		super.init();
		_mode = DEFAULT_MODE;
		super.setEntryDelimiter(SUBSYSTEM_ENTRY_DELIMITER);
		super.exactMatch = true;
		// Lines starting with > are comment lines.
		super.setCommentSymbol(">");
	}
	

	public void parse() {
		// The file is tab delimited.
		super.setInputDelimiter("\t");
		super.goThroughEntries();
	}
	
	/**
	 * It's a bit annoying, but we can only obtain subsystem's name and description if we parse the entry 
	 * line by line.
	 */
	protected String processEntry(String entry) {
		String processedLine = "";
		String subsystemName = "";
		String author = "";
		String description = "";
		String notes = "";
		String figId = "";
		String keggId = "";
		boolean descriptionEntrySeen = false;
		boolean notesEntrySeen = false;
		boolean litEntrySeen = false;
		
		int lineCounter = 0;
		
		Set<String> figfams = new HashSet<String>();
		Set<String> kegggenes = new HashSet<String>();

		
		for(String line : entry.split("\n")) {
			
			// The first line of each entry is the subsystem name.
			if(lineCounter == 0) {
				// the subsystem name is the first thing you'll see
				subsystemName = line.trim();
				_logger.info("Parsing subsystem: "+subsystemName);
			}
			else if(line.contains(AUTHOR_PREFIX)) {
				// The author is the text after "master:", with "started" removed.
				author = line.split(AUTHOR_PREFIX)[1];
				if(author.contains("started"))
					author = author.replace("started", "").trim();
			}
			else if(line.startsWith(FIG_PREFIX) && !descriptionEntrySeen) {
				// the figfam id is the first of the tab-separated fields
				figId = line;
				
				if(figId.contains("\t"))
					figId = figId.split("\t")[0];
				
				if(getMode().equals(SUBSYSTEM_VS_FIGFAM_MODE)) {
					processedLine+=subsystemName+super.getOutputDelimiter()+figId+"\n";
				}
				
				figfams.add(figId);
							
				for(String field : line.split("\t")) {
					
					// Kegg ids are only picked up from fields that contain a comma.
					if(field.contains(SUBENTRY_DELIM)) {
						for(String subSplit : field.split(SUBENTRY_DELIM)) {
							
							if(subSplit.startsWith(KEGG_PREFIX)) {
								// The text after "kegg" loses its first character, which separates
								// the prefix from the id. For example, "kegg|abc" gives "abc".
								keggId = subSplit.split(KEGG_PREFIX)[1];
								keggId = keggId.substring(1,keggId.length());
								
								if(getMode().equals(SUBSYSTEM_VERSUS_KEGGGENES_MODE)) {
									processedLine+=subsystemName+super.getOutputDelimiter()+keggId+"\n";
								}
	
								kegggenes.add(keggId);
							}
						}
						
					}
				}
					
			}
			else if(descriptionEntrySeen && !notesEntrySeen && !line.startsWith(NOTES_ENTRY)) {
				if(!line.startsWith(ENTRY_DELIMITER))
					description+=line+NEWLINE_EMULATOR;
			}
			else if(notesEntrySeen && !litEntrySeen && !line.startsWith(LITERATURE_ENTRY) && !line.startsWith(ENTRY_DELIMITER)) {
				notes+=line+NEWLINE_EMULATOR;
			} 
			
			if(line.startsWith(DESCRIPTION_ENTRY))
				descriptionEntrySeen = true;
			if(line.startsWith(NOTES_ENTRY))
				notesEntrySeen = true;
			if(line.startsWith(LITERATURE_ENTRY))
				litEntrySeen = true;
			
			lineCounter++;
		}
		
		// replace escaped tabs
		notes = notes.replace("\\t", TAB_EMULATOR);
		description = description.replace("\\t", TAB_EMULATOR);
		
		
		// The per-figfam and per-kegg modes build their output inside the loop. These two modes
		// overwrite it. An unrecognised mode gives an empty string.
		if(getMode().equals(SUBSYSTEM_MODE)) {
			processedLine = subsystemName+super.getOutputDelimiter()+author+super.getOutputDelimiter()+description+super.getOutputDelimiter()+notes+"\n";
		}
		else if(getMode().equals(SUBSYSTEM_ALL_MODE)) {
			processedLine = subsystemName+super.getOutputDelimiter()+author+super.getOutputDelimiter()+description+super.getOutputDelimiter()+notes+super.getOutputDelimiter()+DiverseTools.setToString(figfams, ",")+super.getOutputDelimiter()+DiverseTools.setToString(kegggenes, ",")+"\n";
		}
		
		return processedLine;
	}

	/**
	 * The mode must not be null, since it is compared with equals() for every entry.
	 */
	public void setMode(String mode) {
		_mode = mode;
	}
	
	public String getMode() {
		return _mode;
	}
	
	/**
	 * Simple testing method.
	 */
	public static void main(String[] args) {
		
		String inputLocation = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/SEED/SEED_processed/subsystem_simple.txt";
		
		SubsystemsComplexParser parser = new SubsystemsComplexParser();
		parser.setInputLocation(inputLocation);
		
		parser.setMode(SUBSYSTEM_VERSUS_KEGGGENES_MODE);
		parser.setOutputLocation("subsystem_versus_kegggene.txt");
		
		parser.parse();
		
				

	}
	
}
