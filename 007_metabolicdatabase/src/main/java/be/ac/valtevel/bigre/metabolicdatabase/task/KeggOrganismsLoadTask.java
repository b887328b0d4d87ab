package be.ac.valtevel.bigre.metabolicdatabase.task;

import be.ac.valtevel.bigre.metabolicdatabase.kegg.KGMLFilesParser;
import be.ac.valtevel.bigre.metabolicdatabase.kegg.LoadAllKGMLOrganismsIntoDB;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.data.KeggOrganismMetabolicPathwayKGMLFileDownLoader;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;

import java.util.HashMap;

import org.apache.tools.ant.Task;

/**
 * ANT task for loading one or all or a part of kgml file (KEGG PATHWAY database) into the metabolic database.
 * In essence, the ANT task calls the class LoadAllKGMLOrganismsIntoDB in the package kegg
 */
public class KeggOrganismsLoadTask extends Task {
	
	/******************************************************************************************************
	 * Attributes
	 ******************************************************************************************************/
	
	/**
	 * To be used when a subset of the organisms is needed
	 */
	private int startOrganismIndex;
	/**
	 * With no attribute set, the organism range runs to the end of the list.
	 */
	private int endOrganismIndex;
	
	/**
	 * To be used when a subset of the kgml files of an organism is needed
	 */
	private int startKGMLFileIndex;
	private int endKGMLFileIndex;
	
	/**
	 * Where to store the kgml files
	 * mandatory
	 */
	private String kgmlBaseFolder;
	
	/**
	 * String identifier of the list of organisms for which the kgml files have to be loaded
	 * mandatory
	 */
	private String keggOrganismListLocation;

	/**
	 * Which organism should be loaded (string identifier). 
	 * The KEGG database uses a three letter identifier to refer to an organism
	 * 
	 * If all organisms have to be loaded, the organism value has to be null or "".
	 */
	private String organism;
	
	/**
	 * KEGG database version date
	 * mandatory
	 */
	private String keggPathwayVersion;
	
	/**
	 * The amount of information to extract from the the KGML file:
	 * Possible value choices out of compound, catalysis (= compound + catalysis), reaction (=catalysis + reaction)
	 * optional
	 * 
	 * By default, the information extracted by the parser is the catalysis level
	 */
	private String level ="Catalysis";
	
	/**
	 * Specifies whether the KGML files should be downloaded from the KEGG server at loading time
	 */
	private boolean loadKGMLFiles;
	
	/******************************************************************************************************
	 * Constants
	 ******************************************************************************************************/
	/**
	 * Location of the (metabolic) database used to store data
	 * On the local host
	 */
	public static String dbLocation = "localhost";
	
	/**
	 * The name of the particular database that holds the data
	 */
	public static String dbName = "metabolicdb";
	
	/**
	 * The name of the account owner
	 */
	public static String dbOwner = "metabolic";
	
	/**
	 * The password associated to the account
	 */
	public static String password = "metabolic";
	
	/******************************************************************************************************
	 * Methods
	 ******************************************************************************************************/
	
	/**
	 * Executes the ant Task.
	 */
	public void execute() {
		
		Database db = new Database();
 		
 		// Descriptor of KEGG PATHWAY, attached to whatever either branch below loads.
 		db.setName("KEGG PATHWAY");
 		// Synonyms are one tab-separated string.
 		db.setSynonyms("Kegg pathway\tKegg Pathway\tKEGG/PATHWAY");
 		db.setVersion(this.getKeggPathwayVersion());
 		db.setUrl("http://www.genome.ad.jp/kegg/pathway.html");

 		// loading the kgml file
 		if (this.getOrganism() != null  && !this.getOrganism().equals("")) {
 						
 			Organism org = new Organism();
			// "reference" names the KEGG reference pathways and has no entry in the organism list,
			// so it gets a fixed name.
			if (!this.getOrganism().equals("reference")) {
				// in case it is an organism
				TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getKeggOrganismListLocation());
				HashMap<String, String> abbrVersusName = parser.parse();
				// An abbreviation missing from the list yields null from HashMap.get, so the
				// organism gets a null name.
				org.setName(abbrVersusName.get(this.getOrganism()));
				org.setSynonyms(this.getOrganism());
				// The classification is set to the empty string rather than left unset.
				org.setTaxonomicClassification("");
			}
			else {
				// in case it is a kegg reference pathway
				org.setName("KEGG Reference");
				org.setSynonyms("Kegg reference\tKEGG reference pathway");
				org.setTaxonomicClassification("");
			}
 			
 			// The download must finish before parsing, because the parser reads the folder built
 			// below.
 			if (this.isLoadKGMLFiles()) {
 				// downloading the KGML files from the KEGG website
 				KeggOrganismMetabolicPathwayKGMLFileDownLoader downloader = new KeggOrganismMetabolicPathwayKGMLFileDownLoader(this.getOrganism(), this.getKgmlBaseFolder());
				// download the KGML files
 				downloader.fetchMetabolicKGMLFiles();
 			}
 					
 			// Files are read from the base folder joined with the organism identifier, for example
 			// base/eco.
 			String folderName = this.getKgmlBaseFolder() + PathwayinferenceConstants.PATH_SEPARATOR + this.getOrganism();
 			KGMLFilesParser organismLoader = new KGMLFilesParser(folderName);
 			// Only this branch uses the KGML file range; the all-organisms branch uses the
 			// organism range.
 			organismLoader.fromKGMLFileNumber = this.getStartKGMLFileIndex();
 			organismLoader.toKGMLFileNumber = this.getEndKGMLFileIndex();
 			// The parser opens and commits its own transactions and uses the static connection
 			// settings passed below.
 			organismLoader.manageTransaction = true;
 			organismLoader.objectsToExtract = this.getLevel();
 			organismLoader.dbLocation = dbLocation;
 			organismLoader.dbName = dbName;
 			organismLoader.dbOwner = dbOwner;
 			organismLoader.password = password;
 			// Database and organism must be set before commit, which uses both.
 			organismLoader.setDatabase(db);
 			organismLoader.setOrganism(org);
 			// Must come last, since commit reads every setting made above.
 			organismLoader.commit();
 	 	}
 	 	// loading the whole set of available organisms
 	 	else {
 	 		// Parsing and loading the KGML pathways into the metabolic database
 			LoadAllKGMLOrganismsIntoDB kgmlLoader = new LoadAllKGMLOrganismsIntoDB(this.getKeggOrganismListLocation(), this.getKgmlBaseFolder());
 			// A null or empty organism both lead here. The full download happens before the
 			// organism range and level are set and before loading starts.
 			if (this.isLoadKGMLFiles()) {
 				// download the complete kgml file database from the KEGG web page
 				kgmlLoader.downloadCompleteKGML();
 			}
 			kgmlLoader.db = db;
 			// The organism range selects entries from the organism list; an unset end keeps the whole list.
 			kgmlLoader.loadOrganismFromNumber = this.getStartOrganismIndex();
 			if (this.getEndOrganismIndex() > 0) kgmlLoader.loadOrganismToNumber = this.getEndOrganismIndex();
 			kgmlLoader.level = this.getLevel();
 			// Must come last, since loading reads every field set above.
 			kgmlLoader.loadKGMLIntoMetabolicDB();
 	 	}
	}
	
	/**
	 * Set the number corresponding to the organism from where the loading should start
	 * 
	 * @param startOrganismIndex
	 */
	public void setStartOrganismIndex(String startOrganismIndex) {
		// A non-integer value throws NumberFormatException, which fails the task.
		this.startOrganismIndex = Integer.parseInt(startOrganismIndex);
	}
	
	/**
	 * Get the number corresponding to the organism from where the loading should start
	 * 
	 * @return startOrganismIndex
	 */
	public int getStartOrganismIndex() {
		return this.startOrganismIndex;
	}
	
	/**
	 * Set the number corresponding to the organism to where the loading should stop
	 * 
	 * @param endOrganismIndex
	 */
	public void setEndOrganismIndex(String endOrganismIndex) {
		this.endOrganismIndex = Integer.parseInt(endOrganismIndex);
	}
	
	/**
	 * Get the number corresponding to the organism to where the loading should stop
	 * 
	 * @return endOrganismIndex
	 */
	public int getEndOrganismIndex() {
		return this.endOrganismIndex;
	}
	
	/**
	 * Sets the start number of the KGML file to parse from the organism list
	 * 
	 * @param startKGMLFileIndex
	 */
	public void setStartKGMLFileIndex(String startKGMLFileIndex) {
		this.startKGMLFileIndex = Integer.parseInt(startKGMLFileIndex);
	}
	
	/**
	 * Get the start number of the KGML file to parse from the organism list
	 * 
	 * @return startKGMLFileIndex
	 */
	public int getStartKGMLFileIndex() {
		return this.startKGMLFileIndex;
	}
	
	/**
	 * Sets the end number of the KGML file to parse from the organism list
	 * 
	 * @param endKGMLFileIndex
	 */
	public void setEndKGMLFileIndex(String endKGMLFileIndex) {
		this.endKGMLFileIndex = Integer.parseInt(endKGMLFileIndex);
	}
	
	/**
	 * Get the end number of the KGML file to parse from the organism list
	 * 
	 * @return endKGMLFileIndex
	 */
	public int getEndKGMLFileIndex() {
		return this.endKGMLFileIndex;
	}
	
	/**
	 * Set the location of the base kgml folder in the file system
	 * 
	 * @param kgmlBaseFolder the base folder of the kgml files
	 */
	public void setKgmlBaseFolder(String kgmlBaseFolder){
		this.kgmlBaseFolder = kgmlBaseFolder;
	}
	
	/**
	 * Get the location of the base kgml folder in the file system
	 * 
	 * @return kgmlBaseFolder the base folder of the kgml files
	 */
	public String getKgmlBaseFolder(){
		return this.kgmlBaseFolder;
	}
	
	/**
	 * Set the location where the list of the organism belonging to KEGG/ORGANISM database is stored
	 * 
	 * @param keggOrganismListLocation the location of the organism list file
	 */
	public void setKeggOrganismListLocation(String keggOrganismListLocation){
		this.keggOrganismListLocation = keggOrganismListLocation;
	}
	
	/**
	 * Get the location where the organism list of the KEGG/ORGANISM database is stored
	 * 
	 * @return keggOrganismListLocation the location of the organism list file
	 */
	public String getKeggOrganismListLocation(){
		return this.keggOrganismListLocation;
	}
	
	/**
	 * Set the KEGG database version date
	 * 
	 * @param keggPathwayVersion the version date of the Kegg pathway database
	 */
	public void setKeggPathwayVersion(String keggPathwayVersion){
		this.keggPathwayVersion= keggPathwayVersion;
	}
	
	/**
	 * Get the KEGG database version date
	 * 
	 * @return version date of the Kegg pathway database
	 */
	public String getKeggPathwayVersion(){
		return this.keggPathwayVersion;
	}
	
	/**
	 * Set whether the KGML files should be loaded or not.
	 * 
	 * @param loadKGMLFiles whether the KGML files should be downloaded from the KEGG website
	 */
	public void setLoadKGMLFiles(String loadKGMLFiles) {
		
		// Only "true", in any letter case, turns downloading on.
		this.loadKGMLFiles = Boolean.parseBoolean(loadKGMLFiles);
	}
	
	/**
	 * Get whether or not the KGML files should be loaded from the KEGG website
	 * 
	 * @return whether or not the KGML files should be loaded
	 */
	public boolean isLoadKGMLFiles() {
		
		return this.loadKGMLFiles;
	}
	
	/**
	 * Set the identifier of the organism to be loaded
	 * 
	 * @param organism the identifier of the organism to be loaded
	 */
	public void setOrganism(String organism) {
		
		this.organism = organism;
	}
	
	/**
	 * Get the identifier of the organism to be loaded
	 * 
	 * @return organism the identifier of the organism to be loaded
	 */
	public String getOrganism() {
		
		return this.organism;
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
}
