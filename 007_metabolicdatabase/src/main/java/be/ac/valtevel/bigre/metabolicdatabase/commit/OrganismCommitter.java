/*
 * Stores an organism matched by name, reusing the stored organism when exactly one has that name.
 * commit clears the organism's relation sets, searches by example through the Hibernate organism
 * DAO, and inserts when nothing matches. After an insert it searches again to confirm one row, and
 * it keeps the match in _persistentOrg. A failed commit leaves an empty Organism there, which
 * callers such as DatabaseCommitter treat as failure.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.OrganismDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;

import java.util.HashSet;
import java.util.List;

/**
 * Inserts the given organism to db.
 */
public class OrganismCommitter extends BasicCommitter {
    /**
     * Given organism. It can have partial info in it.
     */
    private Organism _org;
    
    /**
     * Organism after persisting
     */
    private Organism _persistentOrg;
    
    /**
     * The only constructor with the organism to be persisted
     * @param org The organism to be persisted
     */
    public OrganismCommitter(Organism org) {
        assert org != null;
        _org = org;
    }
    
    /**
     * The name is the only search key; with no name the example has no field set, and only a
     * severe log entry records the problem.
     */
    private Organism getSearchOrganism() {
        Organism searchOrganism = new Organism();
        if (_org.hasName()) {
            searchOrganism.setName(_org.getName());
        }
        else {
            LOGGER.severe("Given organism (" + _org.toString() + ") has no name!");
        }
        return searchOrganism;
    }
    
    @Override
    public boolean commit() {
        boolean success = false;
        // An empty organism returns false and leaves _persistentOrg null, so
        // getPersistentMetabolicDBObject's assert fails afterwards when assertions are enabled.
        if (!_org.isEmpty()) {
            // The relation sets are emptied before the insert, so the stored organism carries no
            // pathway, gene, reaction or database links from this object; DatabaseCommitter adds
            // the database links afterwards.
            _org.setPathways(new HashSet<>());
            _org.setGenes(new HashSet<>());
            _org.setReactions(new HashSet<>());
            _org.setDatabases(new HashSet<>());
            DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
            OrganismDAO orgDAO = factory.getOrganismDAO();
            
            List<Organism> orgs = orgDAO.findByExample(getSearchOrganism());
            if (orgs.isEmpty()) {
                orgDAO.makePersistent(_org);
                // Searching again confirms a single stored row; zero or several matches mean
                // failure and an empty Organism as the result.
                List<Organism> persistentOrgs = orgDAO.findByExample(getSearchOrganism());
                if (persistentOrgs.size() == 1) {
                    success = true;
                    _persistentOrg = persistentOrgs.iterator().next();
                    LOGGER.info("Successfully persisted organism: " + _org.getName() + "!");
                }
                else if (persistentOrgs.isEmpty()) {
                    success = false;
                    _persistentOrg = new Organism();
                    LOGGER.warning("Could not persist organism: " + _org.getName() + "!");
                }
                else if (persistentOrgs.size() > 1) {
                    success = false;
                    _persistentOrg = new Organism();
                    LOGGER.warning("Organism: " + _org.getName() + " was persisted more than once!");
                }
            }
            else if (orgs.size() == 1) {
                success = true;
                _persistentOrg = orgs.iterator().next();
                LOGGER.info("Organism " + _org.getName() + " already exists in Database.");
            }
            else if (orgs.size() > 1) {
                success = false;
                _persistentOrg = new Organism();
                LOGGER.warning("There are more than one organisms equal to (" + _org.getName() + ") in database!");
            }
        }
        else {
            LOGGER.warning("Given organism is empty!");
        }
        return success;
    }

    @Override
    public Object getPersistentMetabolicDBObject() {
        assert _persistentOrg != null;
        return _persistentOrg;
    }
}
