/*
 * Stores a database record identified by name and version, after first storing each of its
 * organisms through OrganismCommitter. It then links the stored organisms and the database in both
 * directions. commit detaches genes, pathways, reactions and organisms from the given object so
 * the first insert carries no relations, and it keeps the original organism set for the later
 * linking. Once the links are added, the database is saved again. The value commit returns
 * reflects only the database lookup or insert, not the organism commits.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DatabaseDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inserts the given database to db. It also inserts all organisms included in this database.
 */
public class DatabaseCommitter extends BasicCommitter{
    
    /**
     * The database to be inserted in db
     */
    private Database _db;
    
    /**
     * The database after persisting
     */
    private Database _persistentDb;
    
    /**
     * The only constructor with the database to be inserted in db
     * @param db The database to be inserted
     */
    public DatabaseCommitter(Database db) {
        assert db != null;
        _db = db;
    }
    
    /**
     * Returns a database object that can be used as example to search db.
     * @return The database to search for
     */
    private Database getSearchDatabase() {
        Database searchDB = new Database();
        if (_db.hasName()) {
            searchDB.setName(_db.getName());
        }
        else {
            // A missing name or version is only logged; the example is still returned with
            // whichever of the two fields were set.
            LOGGER.severe("Database " + _db.toString() + " has no name!");
        }
        if (_db.hasVersion()) {
            searchDB.setVersion(_db.getVersion());
        }
        else {
            LOGGER.severe("Database " + _db.toString() + " has no version!");
        }
        return searchDB;
    }
    
    @Override
    public boolean commit() {
        boolean success = false;
        // An empty database returns false and leaves _persistentDb null, so
        // getPersistentMetabolicDBObject asserts if it is called afterwards with assertions
        // enabled.
        if (!_db.isEmpty()) {
            // Empty database sets
            _db.setGenes(new HashSet<>());
            _db.setPathways(new HashSet<>());
            _db.setReactions(new HashSet<>());
            // The original organism set is kept before the field is replaced, so its organisms can
            // still be committed and linked below.
            Set<Organism> organisms = _db.getOrganisms();
            Set<Organism> persistentOrganisms = new HashSet<Organism>();
            _db.setOrganisms(new HashSet<Organism>());
            DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
            DatabaseDAO dbDAO = factory.getDatabaseDAO();
            
            for (Organism org : organisms) {
                Committer committer = new OrganismCommitter(org);
                // Every branch of the database search below overwrites this value, so a failed
                // organism does not change the returned result; it is only left out of the
                // linking.
                success = committer.commit();
                // An empty persistent organism marks a failed commit, so only organisms that were
                // actually stored are collected.
                if (!((Organism) (committer.getPersistentMetabolicDBObject())).isEmpty()) {
                    persistentOrganisms.add((Organism) (committer.getPersistentMetabolicDBObject()));
                }
                else {
                    LOGGER.warning("Failed to persist organism " + org.getName() + "!");
                }
            }
            
            List<Database> dbs = dbDAO.findByExample(getSearchDatabase());
            if (dbs.isEmpty()) {
                dbDAO.makePersistent(_db);
                List<Database> persistentDbs = dbDAO.findByExample(getSearchDatabase());
                if (persistentDbs.size() == 1) {
                    _persistentDb = persistentDbs.iterator().next();
                    success = true;
                    LOGGER.info("Successfully persisted database: " + _db.getName() + "!");
                }
                else if (persistentDbs.isEmpty()) {
                    success = false;
                    _persistentDb = new Database();
                    LOGGER.warning("Could not persist database: " + _db.getName() + "!");
                }
                else if (persistentDbs.size() > 1) {
                    success = false;
                    _persistentDb = new Database();
                    LOGGER.warning("Database: " + _db.getName() + " was persisted more than once!");
                }
            }
            else if (dbs.size() == 1) {
                _persistentDb = dbs.iterator().next();
                success = true;
                LOGGER.info("Database " + _db.getName() + " already exists in Database.");
            }
            else if (dbs.size() > 1) {
                success = false;
                _persistentDb = new Database();
                LOGGER.warning("There are more than one databases equal to (" + _db.getName() + ") in database!");
            }
            //Now link organisms with the database
            if (success && !organisms.isEmpty()) {
                for (Organism persistentOrg : persistentOrganisms) {
                    persistentOrg.getDatabases().add(_persistentDb);
                }
                _persistentDb.getOrganisms().addAll(persistentOrganisms);
                dbDAO.makePersistent(_persistentDb);
                LOGGER.info("Updated database-organism relationships!");
            }
        }
        else {
            LOGGER.warning("Given database is empty!");
        }
        return success;
    }

    @Override
    public Object getPersistentMetabolicDBObject() {
        assert _persistentDb != null;
        return _persistentDb;
    }

}
