/*
 * Persists a polypeptide with its genes, EC numbers, member polypeptides and complexes, then links
 * them all as persistent instances. commit first takes the link sets off the given polypeptide and
 * empties them. It commits each linked object through its own committer, finds or stores the bare
 * polypeptide by uniprot id, then rebuilds the links on both sides and saves the polypeptide
 * again. The result is kept in _persistentPolypeptide and read through
 * getPersistentMetabolicDBObject, so commit has to run before that getter.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  Public class to commit polypeptides
 * @see BasicCommitter
 */
public class PolypeptideCommitter extends BasicCommitter
{
	/**
	 * The polypeptide given to the constructor; commit replaces its link sets with empty ones, so
	 * afterwards it no longer carries its genes, EC numbers or related polypeptides.
	 */
	private Polypeptide _polypeptide;
	/**
	 * Null until commit runs; after any failed commit it is an empty Polypeptide, which callers
	 * detect with isEmpty.
	 */
	private Polypeptide _persistentPolypeptide;
	/**
	 * Set to true by a parent commit for each member polypeptide, so that member's commit skips
	 * committing its own parents.
	 */
	public boolean isChild = false;

	/**
	 * Constructor given a Polypeptide
	 * @param polypeptide
	 */
	public PolypeptideCommitter(Polypeptide polypeptide)
	{
		assert polypeptide != null;
		assert polypeptide.getBioentityType().equals("POLYPEPTIDE") : "Given polypeptide is not of type polypeptide but of type "+polypeptide.getBioentityType()+"!";

		this._polypeptide=polypeptide;
	}

	/**
	 * Builds an example that holds only the uniprot id, so matching ignores every other field;
	 * commit calls it only after checking hasUniprotId, so there the id is always set.
	 */
	private Polypeptide getSearchPolypeptide() {
		Polypeptide searchPolypeptide = new Polypeptide();
		// polypeptides are looked up by their uniprot id only
		if(_polypeptide.hasUniprotId()){
			searchPolypeptide.setUniprotId(_polypeptide.getUniprotId());
		}
		else{
			LOGGER.severe("For polypeptide "+_polypeptide.toString()+" the uniprot id is missing!");
		}
		return searchPolypeptide;
	}

	/**
	 * Method that commits the given polypeptide to database
	 * After committing: object of this class will contain the persistent polypeptide
	 * @return true upon success
	 */
	@Override
	public boolean commit()
	{
		if(hasDatabase()) LOGGER.info("Database "+getDatabase().toString());
		boolean success=false;

		// With assertions disabled a null polypeptide can reach this point; it is treated like an
		// empty one, leaving an empty persistent polypeptide and returning false.
		if(this._polypeptide==null || this._polypeptide.isEmpty()){
			LOGGER.info("Given polypeptide is empty and will not be committed to database!");
			this._persistentPolypeptide=new Polypeptide();
			return success;
		}

		if(!this._polypeptide.hasUniprotId()){
			LOGGER.warning("Polypeptide "+this._polypeptide.getName()+" has no uniprot id and will not be committed to database!");
			this._persistentPolypeptide=new Polypeptide();
			return success;
		}

		// The link sets are read out before they are emptied below, since these locals are then
		// the only handle on the linked objects.
		Set<Bioentity> genes = this._polypeptide.getGenes();
		Set<Bioentity> persistentGenes = new HashSet<Bioentity>();
		Set<Bioentity> polypeptideParents = new HashSet<Bioentity>();
		Set<Bioentity> persistentPolypeptideParents = new HashSet<Bioentity>();
		Set<Bioentity> polypeptideChildren = new HashSet<Bioentity>();
		Set<Bioentity> persistentPolypeptideChildren = new HashSet<Bioentity>();
		Set<Ecnumber> ecNumbers = this._polypeptide.getEcnumbers();
		Set<Ecnumber> persistentEcNumbers = new HashSet<Ecnumber>();
		// These assignments replace the empty sets created just above with the polypeptide's own
		// parent and child sets.
		polypeptideParents=this._polypeptide.getParentBioentities();
		polypeptideChildren=this._polypeptide.getChildBioentities();


		// Stores the polypeptide without links. Genes, members, complexes and EC numbers are committed
		// separately, and their links are rebuilt afterwards between persistent instances. Reactions
		// and pathway steps are committed and linked by CatalysisCommitter and PathwayStepCommitter.
		this._polypeptide.setGenes(new HashSet<>());
		this._polypeptide.setEcnumbers(new HashSet<>());
		this._polypeptide.setPathwaySteps(new HashSet<>());
		this._polypeptide.setReactions(new HashSet<>());
		this._polypeptide.setChildBioentities(new HashSet<>());
		this._polypeptide.setParentBioentities(new HashSet<>());

		DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
		BioentityDAO bioDAO = factory.getBioentityDAO();

		// A member polypeptide (isChild true) does not commit its complexes, so a complex that
		// commits its members is not committed again by them.
		if(!this.isChild){
			for(Bioentity parent:polypeptideParents){
				Committer committer = new PolypeptideCommitter((Polypeptide)parent);
				if(this.hasDatabase()) committer.setDatabase(this.getDatabase());
				if(this.hasOrganism()) committer.setOrganism(this.getOrganism());
				// success is overwritten by each nested commit, but every branch of the lookup
				// further down sets it again, so nested results never decide the return value.
				success=committer.commit();
				// Only non-empty persistent results are kept; a failed complex is logged and its
				// link is lost rather than stopping the commit.
				if(!((Polypeptide)committer.getPersistentMetabolicDBObject()).isEmpty())persistentPolypeptideParents.add((Bioentity)committer.getPersistentMetabolicDBObject());
				else LOGGER.warning("Failed to persist polypeptide complex "+((Polypeptide)parent).getName()+"!");
			}
		}
		for(Bioentity child:polypeptideChildren){
			Committer committer = new PolypeptideCommitter((Polypeptide)child);
			((PolypeptideCommitter)committer).isChild=true;
			if(this.hasDatabase()) committer.setDatabase(this.getDatabase());
			if(this.hasOrganism()) committer.setOrganism(this.getOrganism());
			success=committer.commit();
			if(!((Polypeptide)committer.getPersistentMetabolicDBObject()).isEmpty())persistentPolypeptideChildren.add((Bioentity)committer.getPersistentMetabolicDBObject());
			else LOGGER.warning("Failed to persist protein member "+((Polypeptide)child).getName()+"!");
		}

			LOGGER.info("Persist genes of polypeptide "+this._polypeptide.getName()+"!");
			for(Bioentity gene:genes){
				Committer committer = new GeneCommitter((Gene)gene);
				if(this.hasDatabase()) committer.setDatabase(this.getDatabase());
				if(this.hasOrganism()) committer.setOrganism(this.getOrganism());
				success=committer.commit();
				if(!((Gene)committer.getPersistentMetabolicDBObject()).isEmpty())persistentGenes.add((Bioentity)committer.getPersistentMetabolicDBObject());
				else LOGGER.warning("Failed to persist gene "+((Gene)gene).getName()+"!");
			}
		LOGGER.info("Persisted "+persistentGenes.size()+" genes of polypeptide "+this._polypeptide.getName()+"!");

		// Unlike genes and polypeptides, EC number committers get no database or organism.
		for(Ecnumber ec:ecNumbers){
			Committer committer = new EcnumberCommitter(ec);
			success=committer.commit();
			if(!((Ecnumber)committer.getPersistentMetabolicDBObject()).isEmpty())persistentEcNumbers.add((Ecnumber)committer.getPersistentMetabolicDBObject());
			else LOGGER.warning("Persisting of Ec number "+ec.getEcNumber()+" failed!");
		}

		// No match stores the polypeptide and reads it back, one match reuses the stored instance,
		// and more than one is a failure. For example, if the uniprot id already exists once, the
		// given polypeptide's other fields are not written and the stored instance gets the links.
		List<Bioentity> polypeptideDB = bioDAO.findByExample(getSearchPolypeptide());
		if(polypeptideDB.isEmpty()){
			bioDAO.makePersistent(this._polypeptide);
			List<Bioentity> persistentPolypeptides = bioDAO.findByExample(getSearchPolypeptide());
			if(persistentPolypeptides.size()==1){
				this._persistentPolypeptide= (Polypeptide) persistentPolypeptides.iterator().next();
				 LOGGER.info("Successfully persisted polypeptide: " + this._polypeptide.getName()+"!");
				 success=true;
			}
			else if (persistentPolypeptides.isEmpty()) {
				LOGGER.warning("Persisting of polypeptide "+this._polypeptide.getName()+" failed!");
				this._persistentPolypeptide = new Polypeptide();
				success=false;
			}
			else if(persistentPolypeptides.size()>1){
				LOGGER.warning("Polypeptide "+this._polypeptide.getName()+" persisted more than once!");
				this._persistentPolypeptide = new Polypeptide();
				success=false;
			}
		}
		else if(polypeptideDB.size()==1) {
			LOGGER.info("Polypeptide "+this._polypeptide.getName()+" already persistent in database!");
			this._persistentPolypeptide = (Polypeptide) polypeptideDB.iterator().next();
			success=true;
		}
		else if(polypeptideDB.size()>1){
			LOGGER.warning("Duplicate entries for polypeptide "+this._polypeptide.getName()+" in database!");
			success=false;
			this._persistentPolypeptide = new Polypeptide();
		}

		//we add gene-polypeptide and polypeptide-polypeptide associations
		if(success){
			for(Bioentity persistentGene:persistentGenes){
				((Gene)persistentGene).getPolypeptides().add(this._persistentPolypeptide);
			}
			for(Bioentity persistentChild:persistentPolypeptideChildren){
				persistentChild.getParentBioentities().add(this._persistentPolypeptide);
			}

			for(Bioentity persistentParent:persistentPolypeptideParents){
				persistentParent.getChildBioentities().add(this._persistentPolypeptide);
			}
			for(Ecnumber persistentEcNumber:persistentEcNumbers){
				persistentEcNumber.getPolypeptides().add(this._persistentPolypeptide);
			}

			this._persistentPolypeptide.getGenes().addAll(persistentGenes);
			this._persistentPolypeptide.getChildBioentities().addAll(persistentPolypeptideChildren);
			this._persistentPolypeptide.getParentBioentities().addAll(persistentPolypeptideParents);
			this._persistentPolypeptide.getEcnumbers().addAll(persistentEcNumbers);

			bioDAO.makePersistent(this._persistentPolypeptide);
			LOGGER.info("Updated gene-polypeptide and polypeptide-polypeptide relationships!");
		}

		return success;
	}

	/**
	 * Method that returns the persistent polypeptide
	 * @see Committer#getPersistentMetabolicDBObject()
	 * @return the polypeptide
	 */
	@Override
	public Object getPersistentMetabolicDBObject()
	{
		// Fails only with assertions enabled and commit not yet called.
		assert this._persistentPolypeptide!=null;
		return this._persistentPolypeptide;
	}

}
