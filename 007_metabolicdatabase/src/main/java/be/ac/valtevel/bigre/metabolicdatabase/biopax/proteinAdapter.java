/*
 * Converts between a BioPAX protein and the database's Polypeptide in either direction. Each
 * constructor takes one side, creates an empty instance of the other and fills it at once, so both
 * getters are ready as soon as construction returns. From a protein it copies name, synonyms,
 * sequence and UniProt identifier, and may attach one Gene built by geneAdapter. From a
 * polypeptide it copies the same scalar fields, emits a UniProt xref and derives an organism from
 * the first gene. Neither builder reads back what the other wrote.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.bioSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultbioSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultprotein;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultxref;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.xref;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapter implementing the biopaxAdapter interface for proteins.
 * 
 */
public class proteinAdapter implements biopaxAdapter {

	/**
	 * The biopax protein entity
	 */
	private protein _protein;
	
	/**
	 * The metabolicdatabase polypeptide entity
	 */
	private Polypeptide _polypeptide;
	
	/**
	 * The checks run only when the JVM is started with assertions enabled (-ea); otherwise a wrong
	 * argument reaches buildPolypeptide unchecked.
	 */
	public proteinAdapter(protein protein) {
		assert(protein != null);
		assert(protein.canAs(protein.class)) :
			"Given protein is not of class protein, but of class " + protein.getClass().getName() + "!";
		_protein = protein;
		_polypeptide = new Polypeptide();
		buildPolypeptide();
	}
	
	/**
	 * As with the other constructor, the POLYPEPTIDE type check is enforced only with assertions
	 * enabled.
	 */
	public proteinAdapter(Polypeptide polypeptide) {
		assert(polypeptide != null);
		assert(polypeptide.getBioentityType().equals("POLYPEPTIDE")) :
			"Given polypeptide is not of type polypeptide but of type "+ polypeptide.getBioentityType() + "!";
		_polypeptide = polypeptide;
		_protein = new Defaultprotein();
		buildProtein();
	}
	
	/**
	 * Builds the polypeptide
	 */
	private void buildPolypeptide() {
		
		// Set by any xref that points at a gene database, and read only after the whole loop, so a
		// protein with several such xrefs still yields a single Gene.
		boolean buildGene = false;
		//set name
		if(_protein.hasNAME())
			_polypeptide.setName(_protein.getNAME());
		
		//set synonyms
		if(_protein.hasSYNONYMS()) {
			_polypeptide.setSynonyms(
					DataLoadingHelper.setToString(_protein.getSYNONYMS())
			);
		}
		
		//set uniprotId and genes
		if(_protein.hasXREF()) {
			Set<Defaultxref> xrefs = _protein.getXREF();
			// Each UniProt xref overwrites the id, so when there are several, the last one in the
			// set's iteration order is kept.
			for(Defaultxref xref : xrefs) {
				if(xref.hasDB()) {
					if(xref.getDB().equals("UniProt")) {
						_polypeptide.setUniprotId(xref.getID());
					} else if (
							xref.getDB().equals("RefSeq") ||
							xref.getDB().equals("E. coli Genome Project") ||
							xref.getDB().equals("Comprehensive Yeast Genome Database") ||
							xref.getDB().equals("Entrez Gene")
					)
						//link to gene - good chances to have some info
						buildGene = true;
				}
			}
			
			// A gene-database xref takes precedence, and the gene is then built from the full
			// protein. Only without one does a UniProt id alone cause a gene to be made, through
			// the two-argument geneAdapter constructor. Genes are considered only when the protein
			// has xrefs at all.
			if(buildGene) {
				geneAdapter genAdapter = new geneAdapter(_protein);
				Gene gene = (Gene) genAdapter.getMetabolicDBEntity();
				_polypeptide.getGenes().add(gene);
			} else {
				if(_polypeptide.hasUniprotId()) {
					//Create a gene for a polypeptide with uniprotId but without gene xref
					geneAdapter genAdapter = new geneAdapter(_protein, true);
					Gene gene = (Gene) genAdapter.getMetabolicDBEntity();
					_polypeptide.getGenes().add(gene);
				}
			}
		}
		
		//set sequence
		if(_protein.hasSEQUENCE())
			_polypeptide.setSequence(_protein.getSEQUENCE());
	}
	
	/**
	 * Builds the protein
	 */
	private void buildProtein() {
		
		// The UniProt xref joins the set only if the polypeptide has an id, but the set is
		// assigned to the protein even when it is empty.
		Set<Defaultxref> xrefs = new HashSet<Defaultxref>();
		Defaultxref uniprotXref = new Defaultxref();
		Organism organism = null;
		Database db = null;
		bioSource source = new DefaultbioSource();
		xref taxonXref = new Defaultxref();
		
		//set protein name
		if(_polypeptide.hasName())
			_protein.setNAME(_polypeptide.getName());
		
		//set synonyms
		if(_polypeptide.hasSynonyms()) {
			_protein.setSYNONYMS(DataLoadingHelper.stringToSet(_polypeptide.getSynonyms()));
		}
		
		//set sequence
		if(_polypeptide.hasSequence())
			_protein.setSEQUENCE(_polypeptide.getSequence());
		
		//set xrefs
		if(_polypeptide.hasUniprotId()) {
			uniprotXref.setDB("UniProt");
			uniprotXref.setID(_polypeptide.getUniprotId());
			xrefs.add(uniprotXref);
		}
		
		_protein.setXREF(xrefs);
		
		//set organism
		if(!_polypeptide.getGenes().isEmpty()) {
			// Organism, database and taxon all come from the first gene and its first organism and
			// database, in iteration order; other genes are ignored. Without a database the taxon
			// xref gets no DB but still gets the taxonomic id. With no organism, ORGANISM is left
			// unset.
			if(!((Gene) _polypeptide.getGenes().iterator().next()).getOrganisms().isEmpty()) {
				organism = ((Gene) _polypeptide.getGenes().iterator().next()).getOrganisms().iterator().next();
				if(!((Gene) _polypeptide.getGenes().iterator().next()).getDatabases().isEmpty()) {
					db = ((Gene) _polypeptide.getGenes().iterator().next()).getDatabases().iterator().next();
					taxonXref.setDB(db.getName());
				}
				taxonXref.setID(organism.getTaxonomicClassification());
				source.setNAME(organism.getName());
				source.setTAXON_XREF(taxonXref);
				_protein.setORGANISM(source);
			}
		}
	}
	
	/**
	 * @return the built biopax protein
	 */
	public protein getBioPaxEntity() {
		return _protein;
	}
	/**
	 * @return the built metabolicdatabase polypeptide
	 */
	public Polypeptide getMetabolicDBEntity() {
		return _polypeptide;
	}

}
