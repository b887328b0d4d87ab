package be.ac.valtevel.bigre.metabolicdatabase.task;

import be.ac.valtevel.bigre.metabolicdatabase.parse.BiopaxOwlFilesParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import java.util.HashSet;
import java.util.Set;

import org.apache.tools.ant.Task;

/**
 * ANT task for loading owl files (Metacyc, Reactome and Biorhea databases) loader into the metabolic database
 */
public class OwlFilesLoadTask extends Task {
	
	/******************************************************************************************************
	 * Attributes
	 ******************************************************************************************************/
	
	/**
	 * Location of the owl folder
	 */
	private String owlFolder = "";
	
	/**
	 * The name of the database. it is only filled if the it is not yet present in the metabolic database
	 * default is the empty string
	 */
	private String dbName = "";
	
	/**
	 * The synonyms of the database. it is only filled if the it is not yet present in the metabolic database
	 * default is the empty string
	 */
	private String dbSynonyms = "";
	
	/**
	 * The url of the database. it is only filled if the it is not yet present in the metabolic database
	 * default is the empty string
	 */
	private String dbUrl = "";
	
	/**
	 * The version of the database. it is only filled if the it is not yet present in the metabolic database
	 * default is the empty string
	 */
	private String dbVersion = "";
	
	/**
	 * The name of the organism. it is only filled if the it is not yet present in the metabolic database
	 * default is the empty string
	 */
	private String orgName = "";
	
	/**
	 * The synonyms of the organism. it is only filled if the it is not yet present in the metabolic database
	 * default is the empty string
	 */
	private String orgSynonyms = "";
	
	/**
	 * The taxonomic classification of the organism. it is only filled if the it is not yet present in the metabolic database
	 * default is the empty string
	 */
	private String orgClassification = "";
	
	/**
	 * Location and file name of the file containing the main compounds (important for the backbone)
	 * 
	 * Optional
	 */
	private String mainCompoundsFile = "";
	
	/**
	 * Indicates whether the conversion output has to be written to a file
	 */
	private boolean logConversion = false;
	
	/**
	 * Indicates whether the committer output has to be written to a file
	 */
	private boolean logCommitting = false;
	
	/**
	 * The amount of information to extract from the the owl file:
	 * Possible value choices out of compound, catalysis (= compound + catalysis), reaction (=catalysis + reaction)
	 * optional
	 * 
	 * By default, the information extracted by the parser is the catalysis level
	 */
	private String level ="Catalysis";
	
	/**
	 * Mainly the upper and lower retrieval boundaries for the sheet loading
	 */
	private int fromObjectNumber = 0;
	/**
	 * Unlike the lower bound, this defaults to -100, and that value is passed to the parser as is
	 * when the attribute is not set.
	 */
	private int toObjectNumber = -100;
	
	/******************************************************************************************************
	 * Constants
	 ******************************************************************************************************/
	/**
	 * String that emulates the space indicator. Since the ANT can't parse spaces.
	 */
	private static String WHITE_SPACE_EMULATOR = "_";
	
	/**
	 * String that emulates the tabulation indicator. Since the ANT can't parse tabulations.
	 */
	private static String TAB_EMULATOR = "/";
	
	/******************************************************************************************************
	 * Methods
	 ******************************************************************************************************/
	
	/**
	 * Executes the ant Task.
	 */
	public void execute() {
		
		// The two sets are reused for the organism and then for the database.
		Set<String> synonyms = new HashSet<String>();
		Set<String> modifiedSynonyms = new HashSet<String>();
		
		Organism org = new Organism();
		// ANT attributes cannot carry spaces, so underscores in the name become spaces.
		org.setName(this.getOrgName().replace(WHITE_SPACE_EMULATOR," "));
		// Synonyms are separated by "/" in place of a tab. For example, E_coli/Escherichia_coli
		// becomes the set {E coli, Escherichia coli}. Duplicates collapse and the original order
		// is not kept.
		synonyms = DiverseTools.stringToSet(this.getOrgSynonyms(), TAB_EMULATOR);
		for (String synonym : synonyms) {
			modifiedSynonyms.add(synonym.replace(WHITE_SPACE_EMULATOR, " "));
		}
		// The converted set is joined back into a single string for storage.
		org.setSynonyms(DataLoadingHelper.setToString(modifiedSynonyms));
		// The classification gets the same underscore-to-space conversion, but it is not split on
		// "/".
		org.setTaxonomicClassification(this.getOrgClassification().replace(WHITE_SPACE_EMULATOR, " "));
		// Without a fresh set, the organism synonyms would also end up in the database synonyms.
		modifiedSynonyms = new HashSet<String>();
		
		Database db = new Database();
 		// Name, version and URL are stored as given, with no underscore conversion.
 		db.setName(this.getDbName());
 		db.setVersion(this.getDbVersion());
 		// Database synonyms are split on "/" and converted the same way as organism synonyms.
 		synonyms = DiverseTools.stringToSet(this.getDbSynonyms(), TAB_EMULATOR);
 		for (String synonym : synonyms) {
			modifiedSynonyms.add(synonym.replace(WHITE_SPACE_EMULATOR, " "));
		}
 		db.setSynonyms(DataLoadingHelper.setToString(modifiedSynonyms));
 		db.setUrl(this.getDbUrl());
 		
 		// The folder field is read directly, not through its getter.
 		BiopaxOwlFilesParser loader = new BiopaxOwlFilesParser(this.owlFolder);
 		loader.setDatabase(db);
 		loader.setOrganism(org);
 		// The main compounds file name is passed as is; the empty default is not checked here.
 		loader.mainCompoundFile = this.mainCompoundsFile;
 				
 		loader.fromObjectNumber = this.getFromObjectNumber();
 		// Both bounds are passed unchanged.
 		loader.toObjectNumber = this.getToObjectNumber();
 		
 		// log objects
 		loader.logToFile = logCommitting;
 		// logCommitting drives both the plain log and the committing log, while logConversion
 		// drives only the conversion log.
 		loader.logCommittingToFile = logCommitting;
 		loader.logConversionOfBiopaxToMetabolicDBToFile = logConversion;
 		
 		// in case it is a metacyc or biorhea db
 		loader.objectsToExtract = this.getLevel();
 		// Filtering is always on and cannot be set from ANT.
 		loader.filterOwlContent = true;
		loader.manageTransaction = true;
		// Must come last, since loading reads every setting made above.
		loader.loadOwlContentIntoMetabolicDB();
	}
	/**
	 * Sets the folder where the OWL files are stored
	 * 
	 * @param owlFolder the folder where the OWL files are stored
	 */
	public void setOwlFolder(String owlFolder) {
		
		this.owlFolder = owlFolder;
	}
	
	/**
	 * Gets the folder where the OWL files are stored
	 * 
	 * @return owlFolder the folder where the OWL files are stored
	 */
	public String getOwlFolder() {
		
		return this.owlFolder;
	}
	
	/**
	 * Sets the name of the database
	 * 
	 * @param dbName the name of the database
	 */
	public void setDbName(String dbName) {
		
		this.dbName = dbName;
	}
	
	/**
	 * Gets the name of the database
	 * 
	 * @return  the name of the database
	 */
	public String getDbName() {
		
		return this.dbName;
	}
	
	/**
	 * Sets the synonyms of the database
	 * 
	 * @param dbSynonyms the synonyms of the database
	 */
	public void setDbSynonyms(String dbSynonyms) {
		
		this.dbSynonyms = dbSynonyms;
	}
	
	/**
	 * Gets the synonyms of the database
	 * 
	 * @return  the synonyms of the database
	 */
	public String getDbSynonyms() {
		
		return this.dbSynonyms;
	}
	
	/**
	 * Sets the url of the database
	 * 
	 * @param dbUrl the url of the database
	 */
	public void setDbUrl(String dbUrl) {
		
		this.dbUrl = dbUrl;
	}
	
	/**
	 * Gets the url of the database
	 * 
	 * @return  the url of the database
	 */
	public String getDbUrl() {
		
		return this.dbUrl;
	}
	
	/**
	 * Sets the version of the database
	 * 
	 * @param dbVersion the version of the database
	 */
	public void setDbVersion(String dbVersion) {
		
		this.dbVersion = dbVersion;
	}
	
	/**
	 * Gets the version of the database
	 * 
	 * @return the version of the database
	 */
	public String getDbVersion() {
		
		return this.dbVersion;
	}
	
	/**
	 * Sets the name of the organism
	 * 
	 * @param orgName the name of the organism
	 */
	public void setOrgName(String orgName) {
		
		this.orgName = orgName;
	}
	
	/**
	 * Get the name of the organism
	 * 
	 * @return the orgName
	 */
	public String getOrgName() {
		
		return this.orgName;
	}
	
	/**
	 * Sets the synonyms of the organism
	 * 
	 * @param orgSynonyms the synonyms of the organism
	 */
	public void setOrgSynonyms(String orgSynonyms) {
		
		this.orgSynonyms = orgSynonyms;
	}
	
	/**
	 * Get the synonyms of the organism
	 * 
	 * @return the orgSynonyms
	 */
	public String getOrgSynonyms() {
		
		return this.orgSynonyms;
	}
	
	/**
	 * Sets the taxonomic classification of the organism
	 * 
	 * @param orgClassification the taxonomic classification of the organism
	 */
	public void setOrgClassification(String orgClassification) {
		
		this.orgClassification = orgClassification;
	}
	
	/**
	 * Get the taxonomic classification of the organism
	 * 
	 * @return the orgClassification
	 */
	public String getOrgClassification() {
		
		return this.orgClassification;
	}
	
	/**
	 * Set the logConversion indicator which tells whether the contents of the sheets have to be written to some file
	 * (on a line by line basis) if they pass the conversion process. The logging takes place prior to committing to the metabolic database.
	 * 
	 * @param logConversion
	 */
	public void setLogConversion(String logConversion) {
		
		// Only "true", in any letter case, turns logging on.
		this.logConversion = Boolean.parseBoolean(logConversion);
	}
	
	/**
	 * Get the logConversion indicator which tells whether the contents of the sheets have to be written to some file
	 * (on a line by line basis) if they pass the conversion process. The logging takes place prior to committing to the metabolic database.
	 * 
	 * @return the logConversion
	 */
	public boolean isLogConversion() {
		
		return this.logConversion;
	}
	
	/**
	 * Set the logCommitting indicator which tells whether the contents of the sheets have to be written to some file
	 * (objects persisted to metabolic database)
	 * 
	 * @param logCommitting
	 */
	public void setLogCommitting(String logCommitting) {
		
		// Same rule: only "true", in any letter case, gives true.
		this.logCommitting = Boolean.parseBoolean(logCommitting);
	}
	
	/**
	 * Get the logCommitting indicator which tells whether the contents of the sheets have to be written to some file
	 * (objects persisted to metabolic database)
	 * 
	 * @return the logCommitting
	 */
	public boolean isLogCommitting() {
		
		return this.logCommitting;
	}
	
	/**
	 * Set the level of the information extracted by the parser
	 * 
	 * @param level the level of the parser
	 */
	public void setLevel(String level) {
		
		this.level = level;
	}
	
	/**
	 * Get the level used for the parser
	 * 
	 * @return the level of the parser
	 */
	public String getLevel() {
		
		return this.level;
	}
	
	/**
	 * Set the first object number from which the loading should start
	 * 
	 * @param fromObjectNumber
	 */
	public void setFromObjectNumber(String fromObjectNumber) {
		
		// A non-integer value throws NumberFormatException, which fails the task.
		this.fromObjectNumber = Integer.parseInt(fromObjectNumber);
	}
	
	/**
	 * Get the first object number from which the loading should start
	 * 
	 * @return the fromObjectNumber
	 */
	public int getFromObjectNumber() {
		
		return this.fromObjectNumber;
	}
	
	/**
	 * Set the last object number at which the loading should stop
	 * 
	 * @param toObjectNumber the object number at which the loading should stop
	 */
	public void setToObjectNumber(String toObjectNumber) {
		
		// Negative values parse; -100 is also the default.
		this.toObjectNumber = Integer.parseInt(toObjectNumber);
	}
	
	/**
	 * Get the last object number at which the loading should stop
	 * 
	 * @return the object number at which the loading should stop
	 */
	public int getToObjectNumber() {
		
		return this.toObjectNumber;
	}
	
	/**
	 * Set the location of the main compounds file (compounds that should be vigorously kept to produce the backbone)
	 */
	public void setMainCompoundsFile(String mainCompoundsFile) {
		
		this.mainCompoundsFile = mainCompoundsFile;
	}
	
	/**
	 * Get the location of the main compounds file
	 */
	public String getMainCompoundsFile() {
		
		return this.mainCompoundsFile;
	}
}
