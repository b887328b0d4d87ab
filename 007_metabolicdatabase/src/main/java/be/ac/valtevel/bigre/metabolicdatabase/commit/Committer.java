package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;

import java.util.logging.Logger;

/**
 * This interface defines the contract for committers.
 * <br>
 * This contract specifies that a committer, for a given object:
 * <ul>
 * <li>is able to persist an object and maintain its relationships,</li>
 * <li>is able to dump its logs to a file,</li>
 * <li>is able to return the persistent object.</li>
 * </ul>
 * @see BasicCommitter
 * @see CommitterFactory
 */
public interface Committer {
	
	/**
	 * One logger, named after BasicCommitter, is shared by every implementation, so a handler
	 * added by logToFile receives records from all committers. LOGFILE is the prefix of the
	 * default log file name built in BasicCommitter.logToFile.
	 */
	static final Logger LOGGER = Logger.getLogger(BasicCommitter.class.getName());
	/**
	 * Default log file name.
	 */
	static final String LOGFILE = "committingLog";
	/**
	 * Commits the metabolicDBObject. Depending of the latter, related
	 * metabolicDBObjects may be persisted too.
	 * @return true when the operation was successfully accomplished, false
	 * otherwise.
	 */
	boolean commit();
	/**
	 * Logs the execution to a file.
	 */
	void logToFile();
	/**
	 * @return The persistent object.
	 */
	Object getPersistentMetabolicDBObject();
	/**
	 * Set the organism to which the metabolicdb object is linked.
	 * @param org The organism.
	 */
	void setOrganism(Organism org);
	/**
	 * @return The organism set for this committer.
	 */
	Organism getOrganism();
	/**
	 * @return true if an organism was set for this committer, false otherwise.
	 */
	boolean hasOrganism();
	/**
	 * Set the database to which the metabolicdb object is linked.
	 * @param db The database.
	 */
	void setDatabase(Database db);
	/**
	 * @return The database set for this committer.
	 */
	Database getDatabase();
	/**
	 * @return true if a database was set for this committer, false otherwise.
	 */
	boolean hasDatabase();
	
	/**
	 * Set the log file name.
	 * @param logFileName The name of the logfile.
	 */
	public void setLogFileName(String logFileName);
	/**
	 * @return The name of the logfile.
	 */
	public String getLogFileName();
}
