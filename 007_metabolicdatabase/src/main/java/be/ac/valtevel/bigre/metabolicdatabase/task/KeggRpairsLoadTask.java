package be.ac.valtevel.bigre.metabolicdatabase.task;

import be.ac.valtevel.bigre.metabolicdatabase.kegg.LoadRPairsIntoDB;
import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.data.KeggDownloader;
import be.ac.valtevel.bigre.pathwayinference.core.data.KeggReactionDownloader;
import be.ac.valtevel.bigre.pathwayinference.core.data.RPAIRFileCreator;

import java.util.Calendar;
import java.util.Date;

import org.apache.tools.ant.Task;

/**
 * ANT task for loading the R-pairs data and the reactions (leading to the RPairs) into the metabolic database.
 * In essence, the ANT task calls the class LoadRPairsIntoDB in the package kegg
 */
public class KeggRpairsLoadTask extends Task {
	
	/******************************************************************************************************
	 * Attributes
	 ******************************************************************************************************/
	
	/**
	 * Indicates if the reactions and the RPairs files should be downloaded and produced or whether
	 * these files already exist on disk
	 */
	private boolean fetchRPairsFile = false;
	
	/**
	 * The R-pairs version date
	 * 
	 * optional
	 */
	private String KeggRPairsVersion = "";
	
	/**
	 * Holds the location (some folder) where
	 * 1) the reactions file and the RPairs file will be produced or
	 * 2) the reactions and the RPairs files exist
	 * 
	 * optional
	 */
	private String keggBaseFolder = "";
	
	/**
	 * Location and name of the RPairs file
	 * 
	 * mandatory
	 */
	private String rpairsFile = "";
	
	/**
	 * The minimal reaction versus subreactions loader index
	 * 
	 * mandatory
	 */
	private int minIndex = 0;
	
	/**
	 * The maximal reaction versus subreactions loader index
	 * 
	 * mandatory
	 */
	private int maxIndex = 0;
	
	/**
	 * Indicates whether a test run of the loading of the R-pairs is desired
	 * optional
	 */
	private boolean test = false;
	
	/******************************************************************************************************
	 * Methods
	 ******************************************************************************************************/
	
	/**
	 * Executes the ant Task.
	 */
	public void execute() {
		
 		// creating the RPairs file if wanted
 		if (this.isFetchRPairsFile()) {
 			
 			// Today's date names the produced files, so a fetch on another day writes new files
 			// instead of reusing old ones.
 			Date today = new Date();
 			Calendar cal = Calendar.getInstance();
 			// Calendar.MONTH counts from 0, hence the +1 in the names. Day and month are not
 			// zero-padded, so the seventh day of the third month gives reactions_7-3-<year>.
 			cal.setTime(today);
 			
 			// the name of the reactions file to be produced
 			String reactionsFileName = "reactions_" + cal.get(Calendar.DAY_OF_MONTH)+"-"+ (cal.get(Calendar.MONTH)+1) +"-"+cal.get(Calendar.YEAR);
 			// the name of the rpairs file to be produced
 			String rpairsFileName = "rpairs_" + cal.get(Calendar.DAY_OF_MONTH)+"-"+ (cal.get(Calendar.MONTH)+1) +"-"+cal.get(Calendar.YEAR);
 	 		// download all the reactions from Kegg
 			KeggReactionDownloader keggReactionDownloader = new KeggReactionDownloader(KeggDownloader.METHODS[1], reactionsFileName);
 			
 			// The reactions file is written into the base folder, where the RPAIR creator then
 			// reads it.
 			keggReactionDownloader.setExecutionDir(this.getKeggBaseFolder());
 			keggReactionDownloader.getReactions();
 			
 			// producing the RPairs file from the downloaded reactions file
 			RPAIRFileCreator rpairParser = new RPAIRFileCreator(this.getKeggBaseFolder() + PathwayinferenceConstants.PATH_SEPARATOR + reactionsFileName);
 			// The rpairs file is written next to the reactions file in the same base folder.
 			rpairParser.generateRPAIRsFile(this.getKeggBaseFolder() + PathwayinferenceConstants.PATH_SEPARATOR + rpairsFileName);
 			
 			// Statistics are printed to standard output, not to the ANT log.
 			System.out.println(rpairParser.getStatistics());
 			
 			// adjusting rpairsFile that will be used by the task
 			this.setRpairsFile(this.getKeggBaseFolder() + PathwayinferenceConstants.PATH_SEPARATOR + rpairsFileName);
 		}
 		
 		// After a fetch, rpairsFile is the freshly generated file; otherwise it is the attribute
 		// as given. Reaction-to-subreaction data must be collected before the RPairs are
 		// committed.
 		LoadRPairsIntoDB rpairsLoader = new LoadRPairsIntoDB(this.getRpairsFile());
 		rpairsLoader.keggRPairVersion = this.getKeggRPairsVersion();
 		// Passed as is; what a test run changes is up to the loader.
 		rpairsLoader.test = this.isTest();
 		
 		rpairsLoader.minReactionVersusSubreactionNumber = this.getMinIndex();
 		// Unset bounds stay 0.
 		rpairsLoader.maxReactionVersusSubreactionNumber = this.getMaxIndex();
 		
 		// extracting the reaction files
 		rpairsLoader.collectReactionVersusSubreactions();
 		// commit the RPairs to the metabolic database
 		rpairsLoader.commitRPairs();
	}
	
	/**
	 * Set the location of the R-pairs file
	 * 
	 * @param rpairsFile the location of the R-pairs file
	 */
	public void setRpairsFile(String rpairsFile) {
		
		this.rpairsFile = rpairsFile;
	}
	
	/**
	 * Get the location of the R-pairs file
	 * 
	 * @return the location of the R-pairs file
	 */
	public String getRpairsFile() {
		
		return this.rpairsFile;
	}
	
	/**
	 * Set whether the load is test load
	 * 
	 * @param test the indication of a test load
	 */
	public void setTest(String test) {
		
		// Only "true", in any letter case, marks a test load.
		this.test = Boolean.parseBoolean(test);
	}
	
	/**
	 * Get whether the load is test load
	 * 
	 * @return  the indication of a test load
	 */
	public boolean isTest() {
		
		return this.test;
	}
	
	/**
	 * Sets the minimal reaction from which the loader has to start
	 * 
	 * @param minIndex the minimal reaction versus subreaction number of the loader
	 */
	public void setMinIndex(String minIndex) {
		
		// A non-integer value throws NumberFormatException, which fails the task.
		this.minIndex = Integer.parseInt(minIndex);
	}
	
	/**
	 * Get the minimal reaction while loading
	 * 
	 * @return minIndex the minimal reaction versus subreaction number of the loader
	 */
	public int getMinIndex() {
		
		return this.minIndex;
	}
	
	/**
	 * Set the maximal reaction from which the loader has to stop
	 * 
	 * @param maxIndex the maximal reaction versus subreaction number of the loader
	 */
	public void setMaxIndex(String maxIndex) {
		
		this.maxIndex = Integer.parseInt(maxIndex);
	}
	
	/**
	 * Get the maximal reaction at which the loading will stop
	 * 
	 * @return maxIndex the maximal reaction versus subreaction number of the loader
	 */
	public int getMaxIndex() {
		
		return this.maxIndex;
	}
	
	/**
	 * Set whether the reactions and RPairs files should be fetched or already exist
	 * 
	 * @param fetchRPairsFile indicates whether the reactions and rpairs file needs to be fetched
	 */
	public void setFetchRPairsFile(String fetchRPairsFile) {
		
		// Only "true", in any letter case, turns on fetching; otherwise rpairsFile must point at
		// an existing file.
		this.fetchRPairsFile = Boolean.parseBoolean(fetchRPairsFile);
	}
	
	/**
	 * Get whether the reactions and RPairs files need to be fetched or already exist
	 * 
	 * @return fetchRPairsFile indicates whether the reactions and rpairs file needs to be fetched
	 */
	public boolean isFetchRPairsFile() {
		
		return this.fetchRPairsFile;
	}
	
	/**
	 * Sets the location where the RPair and reactions file are fetched to or are present
	 * 
	 * @param keggBaseFolder the location for the RPair and reactions file 
	 */
	public void setKeggBaseFolder(String keggBaseFolder) {
		
		this.keggBaseFolder = keggBaseFolder;
	}
	
	/**
	 * Get the location where the RPair and reactions file are fetched to or are present
	 * 
	 * @return the location for the RPair and reactions file 
	 */
	public String getKeggBaseFolder() {
		
		return this.keggBaseFolder;
	}
	
	/**
	 * Set the kegg RPair version date
	 * 
	 * @param keggRPairsVersion the kegg RPair version date
	 */
	public void setKeggRPairsVersion(String keggRPairsVersion){
		this.KeggRPairsVersion = keggRPairsVersion;
	}
	
	/**
	 * Get the kegg RPair version date
	 * 
	 * @return the keggRPairsVersion the kegg RPair version date
	 */
	public String getKeggRPairsVersion(){
		return this.KeggRPairsVersion;
	}
}
