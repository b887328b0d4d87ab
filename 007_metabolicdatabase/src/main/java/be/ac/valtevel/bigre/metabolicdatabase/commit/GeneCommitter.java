/*
 * Stores a gene identified by its organism-specific database id or, failing that, its NCBI gene
 * id, and reuses a stored gene when one matches. commit clears the gene's relation sets, rejects
 * genes with neither id, and searches by example through the Hibernate bioentity DAO. When nothing
 * matches it inserts the gene and searches again to confirm a single row. On success the stored
 * gene is linked in both directions to the database and organism set on this committer, if any,
 * and saved again.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;

import java.util.HashSet;
import java.util.List;

/**
 * Inserts the given gene into the database.
 */
public class GeneCommitter extends BasicCommitter {
    
    /**
     * Gene to be persisted
     */
    private Gene _gene;
    
    /**
     * The gene after persisting
     */
    private Gene _persistentGene;
    
    /**
     * The only constructor with gene to be persisted
     * @param gene The gene to be persisted
     */
    public GeneCommitter(Gene gene) {
        assert gene != null;
        // Checked only when assertions are enabled; the bioentity type must be exactly the string
        // GENE.
        assert gene.getBioentityType().equals("GENE") : "Bioentity is not a gene, but " + gene.getBioentityType() + "!";
        _gene = gene;
    }
    
    /**
     * Returns a gene object that can be used as example to search db.
     * @return The gene to be searched
     */
    private Gene getSearchGene() {
        Gene searchGene = new Gene();
        // The organism-specific id takes precedence, so a gene with both ids is searched by that
        // id alone.
        if (_gene.hasOrganismSpecificDbId()) {
            searchGene.setOrganismSpecificDbId(_gene.getOrganismSpecificDbId());
        }
        else if (_gene.hasNcbiGeneId()) {
            searchGene.setNcbiGeneId(_gene.getNcbiGeneId());
        }
        return searchGene;
    }
    
    @Override
    public boolean commit() {
        if (hasDatabase()) {
            LOGGER.info("Database: " + getDatabase().toString());
        }
        boolean success = false;
        DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
        BioentityDAO bioDAO = factory.getBioentityDAO();        
        //Clean up
        _gene.setPolypeptides(new HashSet<>());
        _gene.setDatabases(new HashSet<>());
        _gene.setOrganisms(new HashSet<>());
        _gene.setChildBioentities(new HashSet<>());
        _gene.setParentBioentities(new HashSet<>());
        // Runs after the clean-up, so a rejected gene still loses its relation sets. Passing this
        // check ensures the search example below always has one id set.
        if (!_gene.hasOrganismSpecificDbId() && !_gene.hasNcbiGeneId()) {
            _persistentGene = new Gene();
            LOGGER.warning("Gene " + _gene.getName() + " has neither an organism-specific db id nor an NCBI gene id!");
            return false;
        }
        List<Bioentity> bioentities = bioDAO.findByExample(getSearchGene());
        if (bioentities.isEmpty()) {
            bioDAO.makePersistent(_gene);
            // A second search after the insert confirms exactly one match; zero or several give an
            // empty Gene and a false result.
            List<Bioentity> persistentGenes = bioDAO.findByExample(getSearchGene());
            if (persistentGenes.size() == 1) {
                _persistentGene = (Gene) persistentGenes.iterator().next();
                LOGGER.info("Successfully persisted gene: " + _gene.getName() + "!");
                success = true;
            }
            else if (persistentGenes.isEmpty()) {
                _persistentGene = new Gene();
                success = false;
                LOGGER.warning("Could not persist gene: " + _gene.getName() + "!");
            }
            else if (persistentGenes.size() > 1) {
                _persistentGene = new Gene();
                success = false;
                LOGGER.warning("Gene: " + _gene.getName() + " was persisted more than once!");
            }
        }
        else if (bioentities.size() == 1) {
            _persistentGene = (Gene) bioentities.iterator().next();
            success = true;
            LOGGER.info("Gene " + _gene.getName() + " already exists in Database.");
        }
        else if (bioentities.size() > 1) {
            _persistentGene = new Gene();
            success = false;
            LOGGER.warning("There are more than one genes equal to (" + _gene.getName() + ") in database!");
        }
        //Now link gene with organism or database
        if (success) {
            boolean hasOrgOrGene = false;
            // Both sides of each link are updated so the in-memory objects agree, and the gene is
            // saved again only when at least one link was added.
            if (hasDatabase()) {
                LOGGER.info("Link gene " + _persistentGene.getName() + "to database " + getDatabase().getName() + ".");
                _persistentGene.getDatabases().add(getDatabase());
                getDatabase().getGenes().add(_persistentGene);
                hasOrgOrGene = true;
            }
            if (hasOrganism()) {
                LOGGER.info("Link gene " + _persistentGene.getName() + "to organism " + getOrganism().getName() + ".");
                _persistentGene.getOrganisms().add(getOrganism());
                getOrganism().getGenes().add(_persistentGene);
                hasOrgOrGene = true;
            }
            if (hasOrgOrGene) {
                bioDAO.makePersistent(_persistentGene);
            }
        }
        return success;
    }
    
    @Override
    public Object getPersistentMetabolicDBObject() {
        assert _persistentGene != null;
        return _persistentGene;
    }
}
