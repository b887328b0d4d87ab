package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;

import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

/**
 * This class is the basic implementation of the Committer class.
 * It acts as a router and can route every request to the appropriate committer.
 * <br>
 * <br><b>Concrete constructors:</b>
 * <ul>
 * <li>public BasicCommitter()</li>
 * <li>public BasicCommitter(Object metabolicDBObject)</li>
 * </ul>
 * @see Committer
 * @see CommitterFactory
 */
public class BasicCommitter implements Committer {

	/**
	 * The current database to bind to the metabolic object.
	 */
	private Database _db;
	/**
	 * The current organism to bind to the metabolic object.
	 */
	private Organism _org;
	/**
	 * Indicating if a database is set for this committer.
	 */
	private boolean _dbSet = false;
	/**
	 * Indicating if an organism is set for this committer.
	 */
	private boolean _orgSet = false;
	
	/**
	 * The metabolicDBObject to persist.
	 */
	private Object _metabolicDBObject;
	/**
	 * The persistent metabolicDBObject.
	 */
	private Object _persistentMetabolicDBObject;
	/**
	 * The log file name.
	 */
	private String _logFileName = "";
	
	/**
	 * Basic constructor.
	 */
	public BasicCommitter() {
		
	}
	/**
	 * Full constructor.
	 * <br><i>metabolicDBObject</i> should not be null!
	 * @param metabolicDBObject The metabolicDBObject to persist. 
	 */
	public BasicCommitter(Object metabolicDBObject) {
		// Assertions only. With them disabled, a null object reaches CommitterFactory on commit
		// and causes an IllegalArgumentException.
		assert(metabolicDBObject != null);
		_metabolicDBObject = metabolicDBObject;
	}
	
	/**
	 * Delegates to the committer that CommitterFactory picks for the runtime type of the object.
	 */
	public boolean commit() {
		boolean success = false;
		Committer committer;
		committer = CommitterFactory.getCommitter(_metabolicDBObject);
		if(hasDatabase())
			committer.setDatabase(_db);
		if(hasOrganism())
			committer.setOrganism(_org);
		success = committer.commit();
		// Read only after commit. Calling getPersistentMetabolicDBObject earlier trips its
		// non-null assert.
		_persistentMetabolicDBObject = committer.getPersistentMetabolicDBObject();
		return success;
	}
	public Object getPersistentMetabolicDBObject() {
		assert(_persistentMetabolicDBObject != null);
		return _persistentMetabolicDBObject;
	}
	
	/**
	 * The default name is LOGFILE_<Date.toString with spaces as underscores>.dat. Each call adds
	 * one more handler to the shared LOGGER, so calling it twice writes every record to two files.
	 * An IOException is only printed.
	 */
	public void logToFile() {
		try {
			String fileName = "";
			//If the log file name is not set, by default use "committingLog_date"
			if(getLogFileName().equals("")) {
				Date today = new Date();
				String dateString = today.toString().replace(" ", "_");
				fileName = LOGFILE + "_" + dateString + ".dat";
			} else
				fileName = getLogFileName();
			FileHandler handler = new FileHandler(fileName);
			handler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(handler);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public void setLogFileName(String logFileName) {
		_logFileName = logFileName;
	}

	public String getLogFileName() {
		return _logFileName;
	}

	/**
	 * The flags, not a null check, record whether a non-empty value was set (an empty database or
	 * organism is never stored, so it is not linked). Only these setters turn them on.
	 */
	public void setDatabase(Database db) {
		assert(db != null);
		_db = db;
		_dbSet = !db.isEmpty();
	}

	public Database getDatabase() {
		return _db;
	}

	public void setOrganism(Organism org) {
		assert(org != null);
		_org = org;
		_orgSet = !org.isEmpty();
	}

	public Organism getOrganism() {
		return _org;
	}
	
	public boolean hasDatabase() {
		return _dbSet;
	}
	
	public boolean hasOrganism() {
		return _orgSet;
	}
}
