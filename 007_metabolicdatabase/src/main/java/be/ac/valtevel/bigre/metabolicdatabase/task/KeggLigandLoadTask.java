package be.ac.valtevel.bigre.metabolicdatabase.task;

import be.ac.valtevel.bigre.metabolicdatabase.parse.MetabolicGDLParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import org.apache.tools.ant.Task;

/**
 * ANT Task for loading the compounds and reactions from the Kegg Ligand databases into the metabolic database.
 */
public class KeggLigandLoadTask extends Task {
	
	/******************************************************************************************************
	 * Attributes
	 ******************************************************************************************************/
	
	/**
	 * Location of the graph data (GDL) of the kegg ligand database
	 * 
	 * mandatory
	 */
	private String _graphLocation;
	
	/**
	 * Version of the kegg ligand database
	 * 
	 * mandatory
	 */
	private String _keggLigandVersion;

	/**
	 * Indicates whether the compounds and reactions should be logged to a file 
	 * before being committed to the database (doublon checking purpose)
	 * 
	 * optional
	 */
	private boolean _log;

	
	/**
	 * Indicates whether the insertion of compounds and reactions should be logged to a file 
	 * which is the same file name as for the compound and reaction logging +_committed
	 * 
	 * optional
	 */
	private boolean _committerLog;
	
	/**
	 * Indicate the number of the first reaction from where the loading should start
	 * 
	 * optional
	 */
	private int _reactionFromNumber;
	
	/**
	 * Indicate the number of the last reaction from where the loading should stop
	 * 
	 * optional
	 */
	private int _reactionToNumber = Integer.MAX_VALUE;
	
	/******************************************************************************************************
	 * Methods
	 ******************************************************************************************************/
	
	/**
	 * Executes the ant Task.
	 */
	public void execute() {
		
		// Descriptor of the source database, attached to every compound and reaction the parser
		// commits.
		Database db = new Database();
		
 		// the KEGG LIGAND database
 		db.setName("KEGG/LIGAND");
 		// Synonyms are one tab-separated string.
 		db.setSynonyms("Kegg ligand\tKegg Ligand\tKEGG LIGAND");
 		db.setVersion(this.getKeggLigandVersion());
 		db.setUrl("http://www.genome.ad.jp/kegg/ligand.html");
 		
 		// The whole KEGG LIGAND graph is read from the given location before any loading starts.
 		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(this.getGraphLocation());
 		MetabolicGDLParser loader = new MetabolicGDLParser(gdl);
 		loader.setDatabase(db);
 		// Without the attributes the range runs from the first reaction to the last.
 		loader.loadReactionsFromNumber = this.getReactionFromNumber();
 		loader.loadReactionsToNumber = this.getReactionToNumber();
 		// Switches the parser to its KEGG handling.
 		loader.kegg = true;
 		loader.logCommittingToFile = this.isCommitterLog();
 		loader.logToFile = this.isLog();
 		// Reactions that have the same compound on both sides are skipped.
 		loader.avoidReactionsHavingSameCompoundOnBothSides = true;
		// Must come last, since commit reads all the settings made above.
		loader.commit();
	}
	
	/**
	 * Set the location (folder) of the kegg ligand data (reactions, compounds)
	 * 
	 * @param graphLocation the location of the kegg ligand data (reactions, compounds)
	 */
	public void setGraphLocation(String graphLocation) {
		
		_graphLocation = graphLocation;
	}
	
	/**
	 * Get the location (folder) of the kegg ligand data (reactions, compounds)
	 * 
	 * @return the graphLocation the location of the kegg ligand data (reactions, compounds)
	 */
	public String getGraphLocation() {
		
		return _graphLocation;
	}
	
	/**
	 * Set the version of the kegg ligand database used
	 * 
	 * @param keggLigandVersion the version of the kegg ligand database used
	 */
	public void setKeggLigandVersion(String keggLigandVersion) {
		
		_keggLigandVersion = keggLigandVersion;
	}
	
	/**
	 * Get the version of the kegg ligand database used
	 * 
	 * @return the keggLigandVersion of the kegg ligand database used
	 */
	public String getKeggLigandVersion() {
		
		return _keggLigandVersion;
	}
	
	/**
	 * Set the indicator whether the compounds and reactions should be logged to a file 
	 * before being committed to the database (doublon checking purpose)
	 * 
	 * @param log
	 */
	public void setLog(String log) {
		
		// Only "true", in any letter case, gives true; anything else, such as "yes" or "1", gives
		// false.
		_log = Boolean.parseBoolean(log);
	}
	
	/**
	 * Get the indicator whether the compounds and reactions should be logged to a file 
	 * before committing to the database
	 * 
	 * @return the log
	 */
	public boolean isLog() {
		
		return _log;
	}
	
	/**
	 * Set the indicator whether the insertion of compounds and reactions to a file should be logged
	 * since the input has already been logged, we write the output (committed) file into the same folder and name 
	 * as the input file +_committed
	 * 
	 * @param committerLog, the indicator whether the insertion to database should be logged
	 */
	public void setCommitterLog(String committerLog) {
		
		// Same parsing rule as setLog: only "true" in any case enables it.
		_committerLog = Boolean.parseBoolean(committerLog);
	}
	
	/**
	 * Get the indicator whether the insertion of compounds and reactions to a file should be logged
	 * since the input has already been logged, we write the output (committed) file into the same folder and name 
	 * as the input file +_committed
	 * 
	 * @return the committerLog, the indicator whether the insertion to database should be logged
	 */
	public boolean isCommitterLog() {
		
		return _committerLog;
	}
	
	/**
	 * Sets the first reaction number that should be loaded into the database
	 * 
	 * @param reactionFromNumber the first reaction number that should be loaded
	 */
	public void setReactionFromNumber(String reactionFromNumber) {
		
		// A value that is not an integer throws NumberFormatException, which fails the task when
		// ANT sets the attribute.
		_reactionFromNumber = Integer.parseInt(reactionFromNumber);
	}
	
	/**
	 * Get the first reaction number that should be loaded into the database
	 * 
	 * @return the reactionFromNumber, the first reaction number that should be loaded
	 */
	public int getReactionFromNumber() {
		
		return _reactionFromNumber;
	}
	
	/**
	 * Sets the last reaction that should be loaded into the database
	 * 
	 * @param reactionToNumber the last reaction that should be loaded into the database
	 */
	public void setReactionToNumber(String reactionToNumber) {
		
		// Parsed the same way as the start number; a non-integer value fails the task.
		_reactionToNumber = Integer.parseInt(reactionToNumber);
	}
	
	/**
	 * Get the last reaction that should be loaded into the database
	 * 
	 * @return the reactionToNumber, the last reaction that should be loaded into the database
	 */
	public int getReactionToNumber() {
		
		return _reactionToNumber;
	}
}
