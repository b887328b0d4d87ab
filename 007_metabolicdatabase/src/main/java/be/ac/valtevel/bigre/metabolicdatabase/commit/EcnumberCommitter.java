package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.EcnumberDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;

import java.util.HashSet;
import java.util.List;

/**
 * Inserts the given ec number to db.
 */
public class EcnumberCommitter extends BasicCommitter {
    
    /**
     * The ec number to be inserted in db.
     */
    private Ecnumber _ecNumber;
    
    /**
     * The ec number after persisting
     */
    private Ecnumber _persistentEcNumber;
    
    /**
     * The only constructor with the ec number to be inserted in db.
     * @param ecNumber The ec number to be inserted
     */
    public EcnumberCommitter(Ecnumber ecNumber) {
        assert ecNumber != null;
        _ecNumber = ecNumber;
    }
    
    /**
     * Returns an EC number object that can be used as example to search db.
     * @return The EC number to search for
     */
    private Ecnumber getSearchEcnumber() {
        // The EC number alone identifies the entry. Without one this is logged, and the example
        // has no field set.
        Ecnumber searchEcnumber = new Ecnumber();
        if (_ecNumber.hasEcNumber()) {
            searchEcnumber.setEcNumber(_ecNumber.getEcNumber());
        }
        else {
            LOGGER.severe("Given Ecnumber (" + _ecNumber.toString() + ") has no ec number assigned!");
        }
        return searchEcnumber;
    }

    @Override
    public boolean commit() {
        boolean success = false;
        DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
        EcnumberDAO ecDAO = factory.getEcnumberDAO();
        
        // With no match, the EC number is persisted and searched for again; only exactly one hit
        // counts as success. With several, the commit fails.
        List<Ecnumber> ecNumbers = ecDAO.findByExample(getSearchEcnumber());
        if (ecNumbers.isEmpty()) {
            // clean up; only an EC number about to be inserted, so a stored one keeps its links
            _ecNumber.setPolypeptides(new HashSet<>());
            _ecNumber.setReactions(new HashSet<>());
            ecDAO.makePersistent(_ecNumber);
            List<Ecnumber> persistentEcNumbers = ecDAO.findByExample(getSearchEcnumber());
            if (persistentEcNumbers.size() == 1) {
                _persistentEcNumber = persistentEcNumbers.iterator().next();
                LOGGER.info("Successfully persisted ecnumber: " + _ecNumber.getEcNumber() + "!");
                success = true;
            }
            else if (persistentEcNumbers.isEmpty()) {
                LOGGER.warning("Could not persist Ec number: " + _ecNumber.getEcNumber() + "!");
                _persistentEcNumber = new Ecnumber();
                success = false;
            }
            else if (persistentEcNumbers.size() > 1) {
                success = false;
                LOGGER.warning("Ec number: " + _ecNumber.getEcNumber() + " was persisted more than once!");
                _persistentEcNumber = new Ecnumber();
            }
        }
        else if (ecNumbers.size() == 1) {
            _persistentEcNumber = ecNumbers.iterator().next();
            LOGGER.info("EC number " + _ecNumber.getEcNumber() + " already exists in Database.");
            success = true;
        }
        else if (ecNumbers.size() > 1) {
            success = false;
            _persistentEcNumber = new Ecnumber();
            // The duplicates are logged before the warning so they can be identified.
            LOGGER.info("Found in db the following ecnumbers: " + ecNumbers.toString());
            LOGGER.warning("There are more objects with given EC number (" + _ecNumber.getEcNumber() + ") in database!");
        }
        return success;
    }

    @Override
    public Object getPersistentMetabolicDBObject() {
        // Valid only after commit() has run; before that the field is null.
        assert _persistentEcNumber != null;
        return _persistentEcNumber;
    }

}
