package be.ac.valtevel.bigre.metabolicdatabase.task;

import be.ac.valtevel.bigre.metabolicdatabase.parse.AmazePathwaysParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.io.MetabolicPathwaysReader;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.util.Vector;

import org.apache.tools.ant.Task;
import org.hibernate.HibernateException;

/**
 * ANT Task for loading pathways from the file system (GDL format) into the metabolic database.
 */
public class AmazePathwaysLoadTask extends Task {
	
	/******************************************************************************************************
	 * Attributes
	 ******************************************************************************************************/
	
	/**
	 * Folder containing the gdl files corresponding to the metabolic pathways
	 * 
	 * not mandatory
	 */
	private String _pathwayFolder ="";
	
	/**
	 * Organism name
	 * 
	 * mandatory
	 */
	private String _orgName = "";
	
	/**
	 * Organism abbreviation
	 * 
	 * optional
	 */
	private String _orgAbbreviation = "";
	
	/**
	 * Number of the pathway at which the loading has to start
	 * 
	 * optional
	 */
	private int _pathwayStartIndex = 0;
	
	/**
	 * Number of the pathway at which the loading has to stop
	 * 
	 * optional
	 */
	private int _pathwayStopIndex = -1;
	
	/******************************************************************************************************
	 * Constants
	 ******************************************************************************************************/
	/**
	 * String that emulates the space indicator. Since the ANT can't parse spaces.
	 */
	private static String WHITE_SPACE_EMULATOR = "_";
	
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
		// Retrieving the organism data and setting it in an organism POJO
		Organism organism = new Organism();
		
		// The raw attribute is set here and then overwritten below, so only the converted name is
		// stored.
		organism.setName(this.getOrgName());
		// The abbreviation is kept as given, underscores included, and becomes the organism's
		// synonyms.
		organism.setSynonyms(this.getOrgAbbreviation());
		// ANT attributes cannot carry spaces, so every underscore becomes a space; for example,
		// Escherichia_coli is stored as Escherichia coli.
		organism.setName(this.getOrgName().replace(WHITE_SPACE_EMULATOR, " "));
		
		//Parsing pathways
		MetabolicPathwaysReader reader = new MetabolicPathwaysReader(this.getPathwayFolder());
		// Pathways are read as directed GDL graphs, and bio-pool compounds are kept in them.
		reader.directed = true;
		reader.format = "gdl";
		reader.removeBioPoolCompounds = false;
		
		// The order of this vector fixes which pathway each start index points at.
		Vector<GraphDataLinker> pathwayVector = reader.getGraphDataLinkerVector();
		AmazePathwaysParser amazeParser = null;
		String pathwayName = "";
		int counter = 0;
		
		// All pathways share one transaction, opened before the loop and committed after it.
		try {
			/******************************************************************************************************
			 * Load pathways into the metabolic database
			 ******************************************************************************************************/
			InitSessionFactory.getInstance(dbLocation, dbName, dbOwner, password).getCurrentSession().beginTransaction();
				
				// The start index is a position in the vector. If it is at or beyond the size,
				// nothing is loaded, but the empty transaction is still committed.
				for (int index = this.getPathwayStartIndex(); index < pathwayVector.size(); index++) {
					
					// The stop index counts loaded pathways and is not a vector position. Start 5
					// with stop 3 loads positions 5, 6 and 7. A negative stop (the default) is never
					// reached, so every pathway up to the end is loaded.
					if (counter != this.getPathwayStopIndex()) {
						// treatment of one pathway at a time
						pathwayName = pathwayVector.get(index).getGraph().getIdentifier().replaceAll("gdl$", "");
						// A trailing "gdl" and then a trailing dot are removed from the identifier; for
						// example, glycolysis.gdl becomes glycolysis.
						pathwayName = pathwayName.replaceAll("\\.$", "");
						amazeParser = new AmazePathwaysParser(pathwayVector.get(index), pathwayName, organism);
						// The pathway object must be assembled before it can be committed.
						amazeParser.assemblePathwayObject();
						amazeParser.committPathway();
						counter ++;
					}
					else {
						break;
					}
				}
			// Reached only if every pathway loaded without an exception, so a failure part way
			// through skips this commit.
			InitSessionFactory.getInstance(dbLocation, dbName, dbOwner, password).getCurrentSession().getTransaction().commit();
		}
		catch (HibernateException e) {
			// Exceptions are printed, the transaction is rolled back and the exception is rethrown,
			// so the ANT build fails.
			e.printStackTrace();
			if (InitSessionFactory.getInstance(dbLocation, dbName, dbOwner, password).getCurrentSession().getTransaction().isActive())
				InitSessionFactory.getInstance(dbLocation, dbName, dbOwner, password).getCurrentSession().getTransaction().rollback();
			throw e;
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			if (InitSessionFactory.getInstance(dbLocation, dbName, dbOwner, password).getCurrentSession().getTransaction().isActive())
				InitSessionFactory.getInstance(dbLocation, dbName, dbOwner, password).getCurrentSession().getTransaction().rollback();
			throw e;
		}
		finally {
			// Runs after success and after a caught failure alike.
			InitSessionFactory.close();
		}
	}
	
	// Setters and <i>getters</i>
	
	/**
	 * Set the location of the pathway folder
	 * 
	 * @param pathwayFolder the location of the pathway folder
	 */
	public void setPathwayFolder(String pathwayFolder) {
		
		_pathwayFolder = pathwayFolder;
	}
	
	/**
	 * Get the location of the pathway folder
	 * 
	 * @return the location of the pathway folder
	 */
	public String getPathwayFolder() {
		
		return _pathwayFolder;
	}
	
	/**
	 * Set the organism name
	 * 
	 * @param orgName the organism name
	 */
	public void setOrgName(String orgName) {
		
		_orgName = orgName;
	}
	
	/**
	 * Get the organism name
	 * 
	 * @return the organism name
	 */
	public String getOrgName() {
		
		return _orgName;
	}
	
	/**
	 * Set the organism abbreviation
	 * 
	 * @param orgAbbreviation the abbreviation of the organism as given in the database
	 */
	public void setOrgAbbreviation(String orgAbbreviation) {
		
		_orgAbbreviation = orgAbbreviation;
	}
	
	/**
	 * Get the organism abbreviation
	 * 
	 * @return the organismAbbreviation
	 */
	public String getOrgAbbreviation() {
		
		return _orgAbbreviation;
	}
	
	/**
	 * Sets the index number of the pathway where the loading process should start
	 * 
	 * @param pathwayStartIndex the index where the loading should start
	 */
	public void setPathwayStartIndex(String pathwayStartIndex) {
		
		_pathwayStartIndex = Integer.parseInt(pathwayStartIndex);
	}
	
	/**
	 * Get the index number of the pathway where the loading process should start
	 * 
	 * @return the index where the loading should start
	 */
	public int getPathwayStartIndex() {
		
		return _pathwayStartIndex;
	}
	
	/**
	 * Sets the index number of the pathway where the loading process should stop
	 * 
	 * @param pathwayStopIndex the index where the loading should stop
	 */
	public void setPathwayStopIndex(String pathwayStopIndex) {
		
		_pathwayStopIndex = Integer.parseInt(pathwayStopIndex);
	}
	
	/**
	 * Get the index number of the pathway where the loading process should stop
	 * 
	 * @return the index where the loading should stop
	 */
	public int getPathwayStopIndex() {
		
		return _pathwayStopIndex;
	}
}
