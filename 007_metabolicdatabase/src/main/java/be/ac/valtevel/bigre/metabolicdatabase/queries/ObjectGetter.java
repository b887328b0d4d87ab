/*
 * Abstract base for database lookups. It holds the query inputs (identifier, database, attribute,
 * organisms) and a result set that subclass fetchObjects implementations fill through
 * getObjects(). Callers configure the getter, call fetchObjects, then read getObjects(). A session
 * given through setHibernateSession also raises a flag; a subclass such as OrganismGetter then
 * queries that session instead of the factory's current one.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

public abstract class ObjectGetter {

	private String _identifier;
	private String _database;
	private String _attribute;
	private Set<String> _organisms; 
	private Set<Object> _objects; 
	private Session _hibernateSession;
	private boolean _hibernateSessionSet = false;
	public boolean allowPartialStringMatch = false;
	/**
	 * Filled with five default classes by the constructor; nothing in this class reads it.
	 */
	public Set<String> allowedRPAIRClasses = new HashSet<String>();

	public ObjectGetter(String objectId, String database) {
		setIdentifier(objectId);
		setDatabase(database);
		// setIdentifier has already made an empty set, so this only replaces it with another empty
		// one.
		_objects = new HashSet<Object>();
		setOrganisms(new HashSet<String>());
		setAttribute("");
		allowedRPAIRClasses.add("main");
		allowedRPAIRClasses.add("trans");
		allowedRPAIRClasses.add("cofac");
		allowedRPAIRClasses.add("ligase");
		allowedRPAIRClasses.add("leave");
	}

	public void setIdentifier(String identifier) {
		assert (identifier != null);
		assert (identifier != "") :"ObjectGetter: Your object identifier is empty!";

		this._identifier = identifier;
		// Changing the identifier discards earlier results, so matches for different identifiers
		// never mix.
		_objects = new HashSet<Object>();
	}

	public String getIdentifier() {
		return _identifier;
	}
	
	public void setDatabase(String database) { 
		assert (database != null);
		assert (database != "") :"ObjectGetter: Your database name is empty!";
		_database = database;
	}

	public String getDatabase() {
		return _database;
	}

	protected void setObjects(Set<Object> objects) {
		_objects = objects;
	}

	public Set<Object> getObjects() {
		return _objects;
	}
	
	public void setAttribute(String attribute) { 
		assert (attribute != null);
		_attribute = attribute;
	}
	
	public String getAttribute() {
		return _attribute;
	}

	public void setOrganisms(Set<String> organisms) { 
		assert (organisms != null);
		_organisms = organisms;
	}

	public Set<String> getOrganisms() {
		return _organisms;
	}

	public void setHibernateSession(Session hibernateSession){
		_hibernateSession = hibernateSession;
		setHibernateSessionSet(true);
	}

	public Session getHibernateSession(){
		return _hibernateSession;
	}

	public void setHibernateSessionSet(boolean _hibernateSessionSet){
		this._hibernateSessionSet = _hibernateSessionSet;
	}

	public boolean isHibernateSessionSet(){
		return _hibernateSessionSet;
	}
	
	/**
	 * Implementations add matches to getObjects(); OrganismGetter rethrows HibernateException
	 * wrapped in a RuntimeException.
	 */
	public abstract void fetchObjects() throws RuntimeException;
}
