package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.io.CondensedGroupsParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.hibernate.HibernateException;

/**
 * Links each given gene identifier to reaction identifiers, either through its polypeptides or
 * their EC numbers, or through an externally supplied gene versus EC number map when the gene is
 * not found in the database.
 */
public class GeneToReactionLinker  {
	private Set<String> _geneIds; 
	private Set<String> _reactionIds;
	private TreeMap<String, Set<Ecnumber>> _geneVersusEcObjects;
	private HashMap<String, Set<String>> _geneVersusEcnumber;
	private TreeMap<String, Set<String> > _geneVersusReaction;
	private TreeMap<String, Set<String> > _geneVersusPolypeptide;
	private Set<String> _organisms;
	private int _genesWithoutReaction;
	public String database = "";
	public boolean restrictToDatabase = false;
	public boolean restrictToOrganisms = false;
	public boolean goViaECNumber = false;
	public String geneIdentifierType = "ncbiGeneId";
	public boolean useReactionKeggId = false;
	public boolean useReactionBiocycId = false;
	public boolean allowPartialStringMatch = false;
	public boolean tryOtherIdentifiers = false;
	public boolean manageTransaction = true;
	public Logger LOGGER = Logger.getLogger(GeneToReactionLinker.class.getName());

	/**
	 * The identifier set is kept as given, not copied. The asserts only run with assertions
	 * enabled (-ea).
	 */
	public GeneToReactionLinker (Set<String> geneIds) {
		assert (geneIds != null);
		assert (!geneIds.isEmpty()) :"Empty list of gene identifiers given!";

		_geneIds = geneIds;
		_reactionIds = new HashSet<String>();
		_geneVersusReaction = new TreeMap<String, Set<String>>();
		_geneVersusPolypeptide = new TreeMap<String, Set<String>>();
		_geneVersusEcnumber = new HashMap<String, Set<String>>();
		_geneVersusEcObjects = new TreeMap<String, Set<Ecnumber>>();
		_genesWithoutReaction = 0;
		setOrganisms(new HashSet<String>());
	}

	/**
	 * @param set as input a candidate gene identifier, NCBI identifier or name
	 *            by calling a function of a gene getter class
	 *            objects represented in the database, associated to this candidate.
	 * @return list of gene hibernate objects matching the input gene id
	 */
	private List<Bioentity> findGeneInDatabase(String geneIdentifier, String identifierType){
		// An empty identifierType means the configured geneIdentifierType is used. Every fetched
		// object is cast to Gene.
		List<Bioentity> persistentGenes = new ArrayList<Bioentity>();

		String column= "";
		if(identifierType.equals("")){
			column = this.geneIdentifierType;
		}else{
			column = identifierType;
		}

		GeneGetter geneGetter = new GeneGetter(geneIdentifier,"",column);
		geneGetter.allowPartialStringMatch = this.allowPartialStringMatch;

		//restricting the gene identifier to those genes coming from a set of organisms?
		if(this.restrictToOrganisms){
			geneGetter.setOrganisms(this.getOrganisms());

		}
		if(this.restrictToDatabase){
			geneGetter.setDatabase(this.database);
		}
		geneGetter.fetchObjects();
		for (Object geneObj : geneGetter.getObjects()) {
			persistentGenes.add((Gene)geneObj);
		}
		//TODO: see what to do when gene is not found in db --> return "null" for hibernate object?
		return persistentGenes;
	}

	/**
	 * @param the gene id the reactions have to be linked to
	 *            goes through a list of EC numbers externally attached to this gene
	 */
	private void linkGeneToReactionViaGivenECnumbers(String geneId){
		// Genes missing from the external map get no entry at all. Genes present in it always get
		// an entry, even an empty one, which replaces any earlier entry.
		if(_geneVersusEcnumber.containsKey(geneId)){
			Collection<String> ecNumbers = _geneVersusEcnumber.get(geneId);
			Set<Reaction> associatedReactions = new HashSet<Reaction>();
			for(String ecNumber : ecNumbers){
				//get ec number object
				ECNumberGetter getter = new ECNumberGetter(ecNumber);
				getter.fetchObjects();
				if(!getter.getObjects().isEmpty()){
					// Only the first EC number object returned for each EC string is used.
					Ecnumber ecNumberObj =(Ecnumber) getter.getObjects().iterator().next();
					for(Transformation rct : ecNumberObj.getReactions()){
						associatedReactions.add((Reaction) rct);
					}
				}
			}
			if(!associatedReactions.isEmpty()){
				LOGGER.info(new StringBuilder("Could link gene ").append(geneId)
						.append(" to reactions via externally set EC numbers ")
						.append(ecNumbers.toString()).append(".").toString());
			}
			_geneVersusReaction.put(geneId, MetabolicDBHelperTools.reactionSetToStringSet(associatedReactions, useReactionKeggId)); //this should set empty set too
		}
	}

	/**
	 * @param sets _geneVersusPolypeptide with output of this method
	 *        sets _reactionIds with output of this method
	 *        sets _geneVersusReaction with output of this method
	 * @param looks at the constraints a user has defined for a run and returns reaction
	 *        identifiers that are associated to the set of gene identifiers given
	 */

	public void linkGenesToReactions(){
		// Validation happens before the try block, so these exceptions reach the caller.
		if(geneIdentifierType.equals("")){
			throw new IllegalArgumentException("Specify whether genes are given by their NCBI, by their name or by an organism-specific identifier!");
		}
		// Exactly one of useReactionKeggId and useReactionBiocycId must be true.
		if((!useReactionBiocycId)&&(!useReactionKeggId)||(useReactionBiocycId)&&(useReactionKeggId)){
			throw new IllegalArgumentException("Specify whether the reaction KEGG identifier or the reaction Biocyc identifier should be used." );
		}
		Set<Reaction> reactions = new HashSet<Reaction>();
		Set<Reaction> geneAssociatedReactions = new HashSet<Reaction>();

		// Hibernate and runtime errors are printed and rethrown to the caller. The caller then sees maps
		// filled up to the failing gene, and _reactionIds keeps its previous value.
		try{
			//Begin the transaction
			if(manageTransaction){
				InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			}

			for (String geneId : _geneIds) {
				List<Bioentity> persistentGenes = findGeneInDatabase(geneId,"");

				if(persistentGenes.isEmpty()){
					// With tryOtherIdentifiers set, the EC number fallback waits until every other
					// identifier type has also failed.
					if((!_geneVersusEcnumber.isEmpty())&&(!tryOtherIdentifiers)){ //if a list of genes versus EC numbers has been given
						linkGeneToReactionViaGivenECnumbers(geneId); //in case DB gene could not be found
					}

				}

				if(persistentGenes.isEmpty()&&tryOtherIdentifiers){
					LOGGER.info("Match failed with given identifier type. Attempting match to other types of gene identifiers.");

					// The other identifier types are tried in a fixed order, and the configured
					// type is skipped. Example: for ncbiGeneId the order is name,
					// organismSpecificDbId, synonyms.
					if(geneIdentifierType.equals("ncbiGeneId")){
						persistentGenes = findGeneInDatabase(geneId,"name");
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"organismSpecificDbId");
						}
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"synonyms");
						}
						if ((persistentGenes.isEmpty())&&(!_geneVersusEcnumber.isEmpty())){
							linkGeneToReactionViaGivenECnumbers(geneId);
						}
					}else if(geneIdentifierType.equals("name")){
						persistentGenes = findGeneInDatabase(geneId,"ncbiGeneId");
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"organismSpecificDbId");
						}
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"synonyms");
						}
						if ((persistentGenes.isEmpty())&&(!_geneVersusEcnumber.isEmpty())){
							linkGeneToReactionViaGivenECnumbers(geneId);
						}
					}else if(geneIdentifierType.equals("organismSpecificDbId")){
						persistentGenes = findGeneInDatabase(geneId,"name");
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"ncbiGeneId");
						}
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"synonyms");
						}
						if ((persistentGenes.isEmpty())&&(!_geneVersusEcnumber.isEmpty())){
							linkGeneToReactionViaGivenECnumbers(geneId);
						}
					}else if(geneIdentifierType.equals("synonyms")){
						persistentGenes = findGeneInDatabase(geneId,"name");
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"ncbiGeneId");
						}
						if (persistentGenes.isEmpty()){
							persistentGenes = findGeneInDatabase(geneId,"organismSpecificDbId");
						}
						if ((persistentGenes.isEmpty())&&(!_geneVersusEcnumber.isEmpty())){
							linkGeneToReactionViaGivenECnumbers(geneId);
						}
					}
				}

				// This counts genes resolved only through external EC numbers too, because they
				// never get a database object.
				if (persistentGenes.isEmpty()){
					_genesWithoutReaction++;
					LOGGER.warning(new StringBuilder("Gene ").append(geneId).append(" does not exist in database!").toString());
				}

				// When one identifier matches several database genes, each later gene replaces the
				// map entries of the earlier one.
				for (Bioentity persistentGene : persistentGenes) {
					/* we change the hibernate object to an instance of gene
					 * because the function "getPolypeptides" is only present in the gene POJO
					 * in order not to have to run a bioentity DAO
					 * TODO: make POJO structure and DAO more "intelligent" regarding retrieval of collections
					 */
					Set<Bioentity> polypeptides = ((Gene) persistentGene).getPolypeptides();

					// Genes without polypeptides get no entry in _geneVersusPolypeptide.
					if(!polypeptides.isEmpty()){
						_geneVersusPolypeptide.put(geneId,
								MetabolicDBHelperTools.polypeptideSetToStringSet(polypeptides,"uniprotId"));
					}

					//get the reactions associated to the polypeptides, or directly to the ec numbers catalyzing them
					for(Bioentity polypeptide : polypeptides){
						if(!goViaECNumber){
							for(Transformation rct : ((Polypeptide)polypeptide).getReactions()){
								reactions.add((Reaction) rct);
							}
							for(Transformation rct : ((Polypeptide)polypeptide).getReactions()){
								geneAssociatedReactions.add((Reaction) rct);
							}

							// The put runs once per polypeptide, so the EC set of the last
							// polypeptide is the one kept for the gene.
							_geneVersusEcObjects.put(geneId, ((Polypeptide)polypeptide).getEcnumbers());

						}else {
							Set<Ecnumber> ecnumbers = ((Polypeptide)polypeptide).getEcnumbers();
							_geneVersusEcObjects.put(geneId, ecnumbers);
							for(Ecnumber ec : ecnumbers){
								LOGGER.info(new StringBuilder("Polypeptide associated to Ec number ").append(ec.getEcNumber()).toString());
								for(Transformation rct : ec.getReactions()){
									reactions.add((Reaction)rct);
								}
								for(Transformation rct : ec.getReactions()){
									geneAssociatedReactions.add((Reaction)rct);
								}
							}

						}
					}
					// The counter goes up once per database gene with no reaction. An identifier
					// matching several genes can therefore add more than one.
					if(geneAssociatedReactions.isEmpty()){
						_genesWithoutReaction++;
					}
					_geneVersusReaction.put(geneId, MetabolicDBHelperTools.reactionSetToStringSet(geneAssociatedReactions, useReactionKeggId));
					// The set is reset here so reactions of one gene are not attributed to the
					// next.
					geneAssociatedReactions = new HashSet<Reaction>();
				}
			}
			// This is the union of reactions over all genes found in the database. Reactions
			// reached only through external EC numbers are not included.
			_reactionIds = MetabolicDBHelperTools.reactionSetToStringSet(reactions, useReactionKeggId);

			if(manageTransaction){
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
			}
		}catch(HibernateException e){
			e.printStackTrace();
			throw e;
		}catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally{
			if(manageTransaction){
				// Runs even after a failure, so a managed run always closes the session factory.
				InitSessionFactory.close();
			}
		}
	}


	public void setGeneIds(Set<String> _geneIds) {this._geneIds = _geneIds;}

	public Set<String> getGeneIds() {
		return _geneIds;
	}

	public void setReactionIds(Set<String> _reactionIds) {this._reactionIds = _reactionIds;}

	public Set<String> getReactionIds() {
		return _reactionIds;
	}

	public void setGeneVersusReaction(TreeMap<String, Set<String> > _geneVersusReaction) {
		this._geneVersusReaction = _geneVersusReaction;
	}

	public TreeMap<String, Set<String> > getGeneVersusReaction() {
		return _geneVersusReaction;
	}

	public void setOrganisms(Set<String> organisms) {
		_organisms = organisms;
	}

	public Set<String> getOrganisms() {
		return _organisms;
	}

	public int getGenesWithoutReaction() {
		return _genesWithoutReaction;
	}

	public void setGeneVersusPolypeptide(TreeMap<String, Set<String> > geneVersusPolypeptide) {
		_geneVersusPolypeptide = geneVersusPolypeptide;
	}

	public TreeMap<String, Set<String> > getGeneVersusPolypeptide() {
		return _geneVersusPolypeptide;
	}

	public TreeMap<String,Set<Ecnumber>> getGeneVersusECNumberObjects(){
		return _geneVersusEcObjects;
	}


	/**
	 * @param this one sets a gene versus list of EC-number hash table from an external source instead of getting it from the kegg database.
	 */
	public void setGeneVersusEcnumberExternally (HashMap<String, Set<String>> geneVersusEcnumber){
		_geneVersusEcnumber = geneVersusEcnumber;
	}

	public static void main(String[] args) {
		String helperFile = "/Users/user/Documents/PathwayInference/Ralstonia_metallidurans/data/ECnumber_condensed.tab";
		CondensedGroupsParser parser = new CondensedGroupsParser(helperFile);
		HashMap<String,Set<String>> geneVersusECnumbers = parser.parse();
		System.out.println(geneVersusECnumbers.get("Rmet_2372"));
		Set<String> geneList = new HashSet<String>();
		geneList.add("Rmet_3524");



		GeneToReactionLinker reactionGetter = new GeneToReactionLinker(geneList);
		// Adds to the organism set held by the linker. It only takes effect because
		// restrictToOrganisms is set below.
		reactionGetter.getOrganisms().add("rme");
		reactionGetter.setGeneVersusEcnumberExternally(geneVersusECnumbers);
		reactionGetter.restrictToOrganisms = true;
		reactionGetter.allowPartialStringMatch = false;
		reactionGetter.geneIdentifierType = "ncbiGeneId";
		reactionGetter.tryOtherIdentifiers = true;
		reactionGetter.useReactionKeggId = true;
		reactionGetter.goViaECNumber = false;



		reactionGetter.linkGenesToReactions();
		for (String id : reactionGetter.getGeneVersusReaction().keySet()) {
			System.out.println(new StringBuilder("reaction(s) of gene ").append(id).append(" ").
					append(reactionGetter.getGeneVersusReaction().get(id)).toString());
		}

	}
}
