/*
 * Converts between a BioPAX small molecule and the database's Compound in either direction, with
 * each constructor creating the opposite side and filling it immediately. Compound to molecule
 * copies name, synonyms and formula, and turns each present identifier (CAS, KEGG, PubChem,
 * BioCyc) into an xref with a fixed DB label. Molecule to compound reverses this by matching xref
 * DB labels and accepts several aliases per field. Synonyms are a set on the BioPAX side and one
 * string on the Compound side, converted by DataLoadingHelper.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.chemicalStructure;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultsmallMolecule;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultxref;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.smallMolecule;

import java.util.Set;

public class smallMoleculeAdapter implements biopaxAdapter {

	private smallMolecule _molecule ;
	private Compound _compound;
	
	public smallMoleculeAdapter(smallMolecule molecule) {
		assert(molecule != null);
		assert(molecule.canAs(smallMolecule.class)) :
			"Owl entity is not a small molecule, but " + molecule.getClass().getName() + "!";
		_molecule = molecule;
		_compound = new Compound();
		buildCompound();
	}
	
	public smallMoleculeAdapter(Compound compound) {
		assert(compound != null);
		assert(compound.getBioentityType().equals("COMPOUND")) :
			"Bioentity is not a compound, but " + compound.getBioentityType() + "!";
		_compound = compound;
		_molecule = new DefaultsmallMolecule();
		buildSmallMolecule();
	}
	
	/**
	 * Each of the four DB labels written here is one that buildCompound recognises, so these
	 * identifiers map back to the same Compound fields.
	 */
	private void buildSmallMolecule() {
		System.out.println("Building small molecule...");
		if(_compound.hasName())
			_molecule.setNAME(_compound.getName());
		if(_compound.hasSynonyms())
			_molecule.setSYNONYMS(
				DataLoadingHelper.stringToSet(_compound.getSynonyms())
			);
		if(_compound.hasFormula())
			_molecule.setCHEMICAL_FORMULA(_compound.getFormula());
		if(_compound.hasCasId()) {
			Defaultxref xref = new Defaultxref();
			xref.setDB("CAS");
			xref.setID(_compound.getCasId());
			_molecule.getXREF().add(xref);
		}
		if(_compound.hasKeggId()) {
			Defaultxref xref = new Defaultxref();
			xref.setDB("LIGAND");
			xref.setID(_compound.getKeggId());
			_molecule.getXREF().add(xref);
		}
		if(_compound.hasPubchemId()) {
			Defaultxref xref = new Defaultxref();
			xref.setDB("PubChem");
			xref.setID(_compound.getPubchemId());
			_molecule.getXREF().add(xref);
		}
		if(_compound.hasBiocycUniqueId()) {
			Defaultxref xref = new Defaultxref();
			xref.setDB("BioCyc");
			xref.setID(_compound.getBiocycUniqueId());
			_molecule.getXREF().add(xref);
		}
	}
	
	private void buildCompound() {
		if(_molecule.hasNAME())
			_compound.setName(_molecule.getNAME());
		if(_molecule.hasSYNONYMS()) {
			Set<String> synonyms = _molecule.getSYNONYMS();
			_compound.setSynonyms(DataLoadingHelper.setToString(synonyms));
		}
		// A stored chemical formula wins outright; structures are scanned only when it is absent.
		// CML data is turned into SMILES by DataLoadingHelper and SMILES data is used as is. Other
		// formats are ignored, and if several structures qualify, the last in iteration order
		// becomes the formula.
		if(!_molecule.hasCHEMICAL_FORMULA()) {
			Set<chemicalStructure> structure = _molecule.getSTRUCTURE();
			for(chemicalStructure structureItem : structure) {
				if(structureItem.getSTRUCTURE_FORMAT().equals("CML"))
					_compound.setFormula(
							DataLoadingHelper.getSmilesFromStructureDataString(
									structureItem.getSTRUCTURE_DATA()
							));
				else if(structureItem.getSTRUCTURE_FORMAT().equals("SMILES"))
					_compound.setFormula(structureItem.getSTRUCTURE_DATA());
			}
		} else
			_compound.setFormula(_molecule.getCHEMICAL_FORMULA());
		// Xrefs without an ID are skipped. DB names are compared lower-cased, so "cas" or "Kegg
		// Ligand" match just like the canonical labels; the final NIL test instead needs an exact
		// match.
		Set<Defaultxref> xrefs = _molecule.getXREF();
		if(!xrefs.isEmpty()) {
			for(Defaultxref xref : xrefs) {
				if(xref.hasID()) {
					if(xref.getDB().toLowerCase().equals("CAS".toLowerCase()))
						_compound.setCasId(xref.getID());
					else if(xref.getDB().toLowerCase().equals("LIGAND".toLowerCase()) ||
							xref.getDB().toLowerCase().equals("KEGG LIGAND".toLowerCase())
						)
						_compound.setKeggId(xref.getID());
					/*
					 * KLUDGE: several databases are mapped onto the same field,
					 * so a later xref may overwrite an earlier one.
					 */
					else if(xref.getDB().toLowerCase().equals("PubChem".toLowerCase()))
						_compound.setPubchemId(xref.getID());
					else if(xref.getDB().toLowerCase().equals("EcoCyc".toLowerCase())) {
						_compound.setBiocycUniqueId(xref.getID());
					} else if(xref.getDB().toLowerCase().equals("MetaCyc".toLowerCase())) {
						_compound.setBiocycUniqueId(xref.getID());
					}
					else if(xref.getDB().toLowerCase().equals("BioCyc".toLowerCase()))
						_compound.setBiocycUniqueId(xref.getID());
					else if(xref.getDB().toLowerCase().equals("ChEBI".toLowerCase()))
						_compound.setPubchemId(xref.getID());
					else if(xref.getDB().toLowerCase().equals("HUMANCYC".toLowerCase()))
						_compound.setBiocycUniqueId(xref.getID());
					else if (xref.getDB().equals("NIL")) {
						_compound.setBiocycUniqueId(xref.getID());
					}
				}
			}
		}
	}
	
	/**
	 * @return the built biopax smallMolecule
	 */
	public smallMolecule getBioPaxEntity() {
		return _molecule;
	}
	/**
	 * @return the built metabolicdatabase compound
	 */
	public Compound getMetabolicDBEntity() {
		return _compound;
	}
}
