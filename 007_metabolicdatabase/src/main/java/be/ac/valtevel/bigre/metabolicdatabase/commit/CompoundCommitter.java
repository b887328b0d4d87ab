/*
 * Stores a compound in the database unless one with the same key identifier is already there, then
 * merges the given compound's data into the stored one. commit clears the compound's links,
 * searches for matching bioentities by example through the Hibernate DAO, and inserts the compound
 * when none match. After an insert it searches again to confirm exactly one row, and it keeps the
 * match in _persistentCompound. updatePersistentCompound then fills in identifiers the stored
 * compound lacks and folds a differing name into its synonyms. getPersistentMetabolicDBObject
 * returns that stored compound, so it is meant to be called after commit.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompoundCommitter extends BasicCommitter {
    
    /**
     * Contains the compound to persist
     */
    private Compound _compound;
    
    /**
     * Contains the compound found in db after persisting
     */
    private Compound _persistentCompound;
    
    /**
     * The only constructor with a compound to commit
     * @param compound The compound to commit
     */
    public CompoundCommitter(Compound compound) {
        // Both checks run only when assertions are enabled; otherwise a null or non-compound
        // argument is accepted as is.
        assert compound != null;
        assert compound.getBioentityType().equals("COMPOUND") : "Bioentity is not a compound, but " + compound.getBioentityType() + "!";
        _compound = compound;
    }
    
    /**
     * Returns a compound that can be used to look for a bioentity in db
     * @return A compound that can be used to search db
     */
    private Compound getSearchCompound() {
        // The KEGG id takes precedence; the BioCyc unique id is used only when there is no KEGG
        // id. If the compound has neither, the name is used.
        Compound searchCompound = new Compound();
        // Only one field is set on the example, so a compound with both a KEGG and a BioCyc id is
        // matched by KEGG id alone. If none of the three fields is present, the example is
        // returned with no field set.
        if (_compound.hasKeggId()) {
            searchCompound.setKeggId(_compound.getKeggId());
        }
        else if (_compound.hasBiocycUniqueId()) {
            searchCompound.setBiocycUniqueId(_compound.getBiocycUniqueId());
        }
        else if (_compound.hasName()) {
            searchCompound.setName(_compound.getName());
        }
        LOGGER.info("Search compound: " + searchCompound.toString());
        return searchCompound;
    }
    
    /**
     * Synchronizes the persistent compound fields with the transient compound
     * fields that can be obtained using different methods (e.g. KEGG and BioCyc).
     */
    private void updatePersistentCompound() {
        // Identifiers and the name are only filled in when the stored compound lacks them, never
        // overwritten; only the formula and synonyms can replace stored values. The updated flag
        // only controls logging.
        boolean updated = false;
        // Holds the given name when it differs from the stored one; the empty string means there
        // is no extra synonym.
        String synonym = "";
        String synonyms = "";
        Set<String> synonymsPersistent = new HashSet<String>();
        Set<String> synonymsTransient = new HashSet<String>();
        // copy non-existing fields from _compound to _persistentCompound
        if (_compound.hasBiocycUniqueId() && !_persistentCompound.hasBiocycUniqueId()) {
            _persistentCompound.setBiocycUniqueId(_compound.getBiocycUniqueId());
            updated = true;
        }
        if (_compound.hasKeggId() && !_persistentCompound.hasKeggId()) {
            _persistentCompound.setKeggId(_compound.getKeggId());
            updated = true;
        }
        if (_compound.hasCasId() && !_persistentCompound.hasCasId()) {
            _persistentCompound.setCasId(_compound.getCasId());
            updated = true;
        }
        if (_compound.hasPubchemId() && !_persistentCompound.hasPubchemId()) {
            _persistentCompound.setPubchemId(_compound.getPubchemId());
            updated = true;
        }
        if (_compound.hasFormula() && !_persistentCompound.hasFormula()) {
            _persistentCompound.setFormula(_compound.getFormula());
            updated = true;
        }
        else if (_compound.hasFormula() && _persistentCompound.hasFormula()) {
            // A formula with parentheses replaces one without: stored C6H10O5 and given (C6H10O5)n
            // gives (C6H10O5)n, but the reverse never happens.
            if (_compound.getFormula().contains("(") && !_persistentCompound.getFormula().contains("(")) {
                _persistentCompound.setFormula(_compound.getFormula());
                updated = true;
            }
        }
        if (_compound.hasName() && !_persistentCompound.hasName()) {
            _persistentCompound.setName(_compound.getName());
            updated = true;
        }
        else if (_compound.hasName() && _persistentCompound.hasName()) {
            // The stored name is kept. For example, with stored glucose and given D-glucose,
            // D-glucose becomes a synonym and the name stays glucose.
            if (!_compound.getName().equals(_persistentCompound.getName())) {
                // name already exists, add this new name to synonyms
                synonym = _compound.getName();
                updated = true;
            }
        }
        // Covers four cases: only the given compound has synonyms, both have them, or just the
        // differing name is new, with or without stored synonyms.
        if (_compound.hasSynonyms() && !_persistentCompound.hasSynonyms()) {
            synonyms = _compound.getSynonyms();
            if (!synonym.equals("")) {
                // The extra name is appended after a tab, so the stored string becomes the given
                // synonym string followed by that name.
                synonyms += "\t" + synonym;
            }
            _persistentCompound.setSynonyms(synonyms);
            updated = true;
        }
        else if (_compound.hasSynonyms() && _persistentCompound.hasSynonyms()) {
            synonymsTransient = DataLoadingHelper.stringToSet(_compound.getSynonyms());
            synonymsPersistent = DataLoadingHelper.stringToSet(_persistentCompound.getSynonyms());
            // Takes the union of both sides, so duplicates collapse; the given set is reused to
            // hold the result.
            synonymsTransient.addAll(synonymsPersistent);
            if (!synonym.equals("")) {
                synonymsTransient.add(synonym);
            }
            _persistentCompound.setSynonyms(DataLoadingHelper.setToString(synonymsTransient));
            updated = true;
        }
        else if (!synonym.equals("") && !_persistentCompound.hasSynonyms()) {
            _persistentCompound.setSynonyms(synonym);
        }
        else if (!synonym.equals("")) {
            synonymsPersistent = DataLoadingHelper.stringToSet(_persistentCompound.getSynonyms());
            synonymsPersistent.add(synonym);
            _persistentCompound.setSynonyms(DataLoadingHelper.setToString(synonymsPersistent));
        }
        if (updated) {
            LOGGER.info("Updated persistent compound (" + _persistentCompound.toString() + ")");
        }
    }
    
    /**
     * Persists transient compound object.
     * @return True if the commit was successful, false otherwise.
     */
    @Override
    public boolean commit() {
        boolean success = false;
        DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
        BioentityDAO bioDAO = factory.getBioentityDAO();
        //Clean up
        _compound.setReactionVersusCompound(new HashSet<>());
        _compound.setPathwaySteps(new HashSet<>());
        _compound.setChildBioentities(new HashSet<>());
        _compound.setParentBioentities(new HashSet<>());
        // Newlines are stripped before the search example is built, so the lookup and the stored
        // row use the same cleaned KEGG id.
        if (_compound.hasKeggId() && _compound.getKeggId().contains("\n")) {
            _compound.setKeggId(_compound.getKeggId().replace("\n", ""));
            LOGGER.info("Removed newline char from KEGG identifier " + _compound.getKeggId() + ".");
        }
        
        List<Bioentity> bioentities = bioDAO.findByExample(getSearchCompound());
        if (bioentities.isEmpty()) {
            bioDAO.makePersistent(_compound);
            // Searching again after the insert confirms that exactly one stored row matches; zero
            // or several count as failure and leave an empty Compound as the result.
            List<Bioentity> persistentBioentities = bioDAO.findByExample(getSearchCompound());
            if (persistentBioentities.size() == 1) {
                _persistentCompound = (Compound) persistentBioentities.iterator().next();
                LOGGER.info("Successfully persisted compound: " + _compound.getName() + "!");
                success = true;
            }
            else if (persistentBioentities.isEmpty()) {
                _persistentCompound = new Compound();
                success = false;
                LOGGER.warning("Could not persist compound: " + _compound.getName() + "!");
            }
            else if (persistentBioentities.size() > 1) {
                _persistentCompound = new Compound();
                success = false;
                LOGGER.warning("Compound: " + _compound.getName() + " was persisted more than once!");
            }
        }
        else if (bioentities.size() == 1) {
            // An existing match counts as success; the given compound is not inserted but is
            // merged into the match below.
            _persistentCompound = (Compound) bioentities.iterator().next();
            LOGGER.info("Compound " + _compound.getName() + " already exists in Database.");
            success = true;
        }
        else if (bioentities.size() > 1) {
            LOGGER.warning("There are more compounds equal to (" + _compound.getName() + ") in database!");
            _persistentCompound = new Compound();
            success = false;
        }
        // synchronize persistent compound with transient data present in _compound
        if (_persistentCompound != null) {
            // Runs for every outcome, including the empty Compound placeholders, which then
            // receive the given compound's fields.
            updatePersistentCompound();
        }
        return success;
    }

    @Override
    public Object getPersistentMetabolicDBObject() {
        // Null until commit has set it; the assert only fires when assertions are enabled.
        assert _persistentCompound != null;
        return _persistentCompound;
    }
}
