package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultprotein;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultxref;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;

import java.util.HashSet;
import java.util.Set;

/**
 * This is no adapter in the strict sense. It instead retrieves information about the gene
 * encoding for the protein from a BioPAX protein instance, which is then used to build the metabolicDB gene instance.
 * 
 * A biopax protein can have references to multiple genes.
 * 
 * A biopax protein entity should provide a reference to the gene encoding for it.
 * 
 * If this is not the case, the flag useUniProtId can be set to true, allowing the adapter
 * to use the uniprot protein id as gene id.
 * 
 * A geneAdapter can also be used to build a biopax protein from a Gene
 * 
 */
public class geneAdapter implements biopaxAdapter {
	
	/** Instance variable to cache Gene. */
    private Gene _gene;
    /** Instance variable to cache protein. */
    private protein _protein;
    /** Flag indicating if one should use the UniProtId if no gene id can be extracted. */
    private boolean _useUniProtId = false;

    /**
     * Constructor to get gene content from protein. 
     * @param biopaxProtein biopax protein instance
     */
    public geneAdapter(final protein biopaxProtein) {
		// Assertions run only with -ea; without them a null protein fails later in buildGene.
		assert (biopaxProtein != null);
		assert (biopaxProtein.canAs(protein.class)) 
			: "Given protein is not a protein, but a " + biopaxProtein.getClass().getName() + "!";
        this._protein = biopaxProtein;
        this._gene = new Gene();
        buildGene();
    }
    
    /**
     * Constructor to get gene content from protein and the possibility to use the UniProtId 
     * instead of the GeneId.
     * @param biopaxProtein biopaxProtein instance
     * @param useUniProtId boolean flag to indicate if UniProtId should be used or not
     */
    public geneAdapter(final protein biopaxProtein, final boolean useUniProtId) {
		assert (biopaxProtein != null);
		assert (biopaxProtein.canAs(protein.class)) 
			: "Given protein is not a protein, but a " + biopaxProtein.getClass().getName() + "!";
        this._protein = biopaxProtein;
        this._gene = new Gene();
        // The flag has to be set before buildGene, which reads it while scanning the xrefs.
        this._useUniProtId = useUniProtId;
        buildGene();
    }
    
    /**
     * Constructor to build a new biopax protein from a gene.
     * It therefore requires a Gene instance as parameter. 
     * @param gene
     */
    public geneAdapter(final Gene gene) {
    	assert (gene != null);
    	// The Gene must have the bioentity type "GENE". This check also runs only with -ea.
    	assert (gene.getBioentityType().equals("GENE")) 
    		: "Bioentity is not a gene, but " + gene.getBioentityType() + "!";
    	this._protein = new Defaultprotein();
    	this._gene = gene;
    	buildProtein();
    }


    /**
     * Creates a biopax protein instance from the metabolicDB gene pojo.
     */
    private void buildProtein() {
    	//TODO: To be implemented
    	String proteinName;
    	@SuppressWarnings("unused")
		Set<String> proteinSynonyms = new HashSet<String>();
    	if(_gene.hasName()) {
    		proteinName = _gene.getName();
    		_protein.setNAME(proteinName);
    	}
    	if(_gene.hasSynonyms()) {
    		_protein.setSYNONYMS(DataLoadingHelper.stringToSet(_gene.getSynonyms()));
    	}
    	if(_gene.hasNcbiGeneId()) {
    		Defaultxref geneRef = new Defaultxref();
    		geneRef.setDB("Entrez Gene");
    		geneRef.setID(_gene.getNcbiGeneId());
    	}
    }

    /**
     * Creates a metabolicDB gene pojo instance from the biopax protein.
     */
    @SuppressWarnings("unchecked")
    private void buildGene() {
        // The protein's single NAME becomes the gene name; its SYNONYMS set is joined into one
        // string below.
        if (_protein.hasNAME()) {
            _gene.setName(_protein.getNAME());
        }

        if (_protein.hasSYNONYMS()) {
            _gene.setSynonyms(DataLoadingHelper.setToString(_protein.getSYNONYMS()));
        }

        if (_protein.hasXREF()) {
            Set<Defaultxref> proteinXrefs = _protein.getXREF();
            // Each xref whose DB matches overwrites the same field. When a protein carries both
            // "Entrez Gene" and "RefSeq" refs, the NCBI gene id ends up as the one the iteration
            // visits last. The same holds for the two organism-specific databases.
            for (Defaultxref ref : proteinXrefs) {
                if (ref.hasDB()) {
                    if (ref.getDB().equals("E. coli Genome Project")) {
                        _gene.setOrganismSpecificDbId(ref.getID());
                    } else if (ref.getDB().equals("Comprehensive Yeast Genome Database")) {
                        _gene.setOrganismSpecificDbId(ref.getID());
                    } else if (ref.getDB().equals("Entrez Gene")) {
                        _gene.setNcbiGeneId(ref.getID());
                    } else if (ref.getDB().equals("RefSeq")) {
                    	_gene.setNcbiGeneId(ref.getID());
                    } else if (ref.getDB().equals("UniProt") && _useUniProtId && !_gene.hasNcbiGeneId()) {
                    	_gene.setNcbiGeneId(ref.getID());
                    }
                }
            }
        }
        else { 
        	// This warns only when the protein has no xrefs at all. Xrefs that match none of the
        	// databases above leave both ids unset without a warning.
        	LOGGER.warning("Biopax Protein instance should provide xrefs pointing to gene databases!");
        }
    }
    
    @Override
    public Object getBioPaxEntity() {
        return this._protein;
    }

    @Override
    public Object getMetabolicDBEntity() {
        return this._gene;
    }
        
}
