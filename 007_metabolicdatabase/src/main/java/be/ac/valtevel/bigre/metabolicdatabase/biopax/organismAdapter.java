package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.bioSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultbioSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultxref;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.xref;

/**
 * The organism adapter converts organism concepts from the biopax model
 * into organism concepts from the databaseModel.
 * 
 */
public class organismAdapter implements biopaxAdapter {

	/** Instance variable to cache biopax bioSource. */
    private bioSource _bioSource;
    /** Instance variable to cache metabolicDatabase Organism. */
    private Organism  _organism;

    /**
     * Default constructor taking biopax bioSource instance.
     * @param biopaxSource Instance of type bioSource
     */
    public organismAdapter(final bioSource biopaxSource) {
        assert (biopaxSource != null);
        // Assertions run only with -ea; a null bioSource otherwise fails in buildOrganism.
        assert (biopaxSource.canAs(bioSource.class)) 
        	: "Given bioSource is not of type bioSource, but of type " 
        		+ biopaxSource.getClass().getName() + "!";
        _bioSource = biopaxSource;
        _organism = new Organism();
        buildOrganism();
    }

    /**
     * Alternative constructor to build a new biopax bioSource from an Organism.
     * @param organism must not be null
     */
    public organismAdapter(final Organism organism) {
    	assert (organism != null);
    	_bioSource = new DefaultbioSource();
    	_organism = organism;
    	buildBioSource();
    }

    /**
     * Build metabolicDatabase Organism from the biopax bioSource.
     */
    private void buildOrganism() {
        if (_bioSource.hasNAME()) {
            _organism.setName(_bioSource.getNAME());
        }
        // Only the ID of the taxon xref is kept as the taxonomic classification; its database name
        // is not read.
        if (_bioSource.hasTAXON_XREF()) {
        	xref taxonRef = _bioSource.getTAXON_XREF();
        	if(taxonRef.hasID()) {
        		_organism.setTaxonomicClassification(taxonRef.getID());
        	}
        }
    }
    
    /**
     * Build biopax bioSource from the metabolicDatabase Organism.
     */
    private void buildBioSource() {
    	if (_organism.hasName()) {
    		_bioSource.setNAME(_organism.getName());
    	}
    	// The xref is attached only when a taxonomic classification exists, so an Organism without
    	// one gives a bioSource without a TAXON_XREF.
    	xref taxonRef = new Defaultxref();
    	if (_organism.hasTaxonomicClassification()) {
    		taxonRef.setID(_organism.getTaxonomicClassification());
    		_bioSource.setTAXON_XREF(taxonRef);
    	}
    }
    
    /**
     * Return bioSource
     * @return bioSource instance
     */
    public Object getBioPaxEntity() {
    	assert (_bioSource != null);
        return _bioSource;
    }

    /**
     * Return metabolicDatabase Organism container object
     * @return organism instance
     */
    public Organism getMetabolicDBEntity() {
    	// The return type is narrowed to Organism, so pathwayAdapter can use the result without a
    	// cast.
    	assert (_organism != null);
        return _organism;
    }

}
