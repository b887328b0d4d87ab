/*
 * Persists a reaction with its reaction-compound entries and EC numbers, then links them to the
 * persistent reaction and to the committer's database and organism. commit empties the given
 * reaction's link sets after saving the ones it needs. It commits the compound entries and EC
 * numbers through their own committers, then finds or stores the bare reaction through
 * getSearchReaction. On success it links everything to the persistent reaction and saves it again.
 * getPersistentMetabolicDBObject returns that result and needs commit to have run first.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.TransformationDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Public class to commit reactions
 *
 * @see BasicCommitter
 */
public class ReactionCommitter extends BasicCommitter {
  /**
   * The reaction given to the constructor; commit replaces all of its link sets with empty ones.
   */
  private Reaction _reaction;
  /**
   * Null until commit runs; an empty Reaction after any failure.
   */
  private Reaction _persistentReaction;

  /**
   * Constructor given a Reaction
   *
   * @param reaction
   */
  public ReactionCommitter(Reaction reaction) {
    super();
    assert reaction != null;
    assert reaction.getTransformationType().equals("REACTION"):"Given reaction is not of type reaction but of type "+reaction.getTransformationType()+"!";
    this._reaction=reaction;
  }

  /**
   * Method that returns an example reaction carrying the BioCyc id, or else the KEGG id, of the given reaction,
   * or else the given reaction itself
   * @return the example reaction used for searching
   */
  private Reaction getSearchReaction() {
    // The BioCyc id is preferred over the KEGG id. With neither, the given reaction's own fields are the example.
    Reaction searchReaction = new Reaction();

    // The BioCyc id is chosen over the KEGG id. With neither, the reaction itself is the example,
    // so matching uses all its own fields, whose link sets commit has already emptied.
    if(this._reaction.hasBiocycUniqueId())
      searchReaction.setBiocycUniqueId(this._reaction.getBiocycUniqueId());
    else if(this._reaction.hasKeggId())
      searchReaction.setKeggId(this._reaction.getKeggId());
    else
      searchReaction = this._reaction;

    return searchReaction;
  }

  /**
   * Method that commits the given reaction to database
   * After committing: object of this class will contain the persistent reaction
   *
   * @return true upon success
   */
  @Override
  public boolean commit() {
    if(hasDatabase()) LOGGER.info("Database "+getDatabase().toString());
    boolean success=false;

    // There is no null check here; a null reaction is stopped only by the constructor's assertion.
    if(this._reaction.isEmpty()){
      LOGGER.warning("Given reaction is empty! Did not persist empty reaction.");
      this._persistentReaction=new Reaction();
      return success;
    }

    Set<ReactionVersusCompound> persistentReactionVsCompounds = new HashSet<ReactionVersusCompound>();
    // Compound entries and EC numbers are saved before clearing because they are committed and
    // relinked below. Polypeptides, organisms, pathway steps and subreactions are dropped from the
    // input and not restored by this method.
    Set<ReactionVersusCompound> reactionVsCompounds = this._reaction.getReactionVersusCompound();
    Set<Ecnumber> ecNumbers = this._reaction.getEcnumbers();

    this._reaction.setEcnumbers(new HashSet<>());
    this._reaction.setReactionVersusCompound(new HashSet<>());
    this._reaction.setDatabases(new HashSet<>());
    this._reaction.setPolypeptides(new HashSet<>());
    this._reaction.setOrganisms(new HashSet<>());
    this._reaction.setPathwaySteps(new HashSet<>());
    this._reaction.setReactionVersusCompound(new HashSet<>());
    this._reaction.setReactionVersusSubreaction(new HashSet<>());

    Set<Ecnumber> persistentEcNumbers = new HashSet<Ecnumber>();

    DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
    TransformationDAO transDAO = factory.getTransformationDAO();

    // Compound entries get this committer's database and organism, as EC numbers do below.
    for(ReactionVersusCompound rvC:reactionVsCompounds){
      Committer committer = new ReactionVersusCompoundCommitter(rvC);
      if(hasDatabase()) committer.setDatabase(getDatabase());
      if(hasOrganism()) committer.setOrganism(getOrganism());
      success=committer.commit();
      if(!((ReactionVersusCompound)committer.getPersistentMetabolicDBObject()).isEmpty())persistentReactionVsCompounds.add((ReactionVersusCompound)committer.getPersistentMetabolicDBObject());
      else LOGGER.warning("Persisting of ReactionVersusCompound "+rvC.getCompound().getName()+","+((Reaction)rvC.getReaction()).getName()+" failed!");
    }

    for(Ecnumber ec:ecNumbers){
      Committer committer = new EcnumberCommitter(ec);
      if(hasDatabase()) committer.setDatabase(getDatabase());
      if(hasOrganism()) committer.setOrganism(getOrganism());
      success=committer.commit();
      if(!((Ecnumber)committer.getPersistentMetabolicDBObject()).isEmpty())persistentEcNumbers.add((Ecnumber)committer.getPersistentMetabolicDBObject());
      else LOGGER.warning("Persisting of Ec number "+ec.getEcNumber()+" failed!");
    }

    // No match stores the reaction and reads it back, one match reuses the stored instance, and
    // more than one is a failure. Every branch sets success, so the nested commits above never
    // decide the return value.
    List<Transformation> reactionsDB= transDAO.findByExample(getSearchReaction());
    if(reactionsDB.isEmpty()){
      transDAO.makePersistent(this._reaction);
      List<Transformation> persistedReactions = transDAO.findByExample(getSearchReaction());
      if(persistedReactions.size()==1){
        this._persistentReaction= (Reaction) persistedReactions.iterator().next();
        LOGGER.info("Successfully persisted reaction: " + this._reaction.getName()+"!");
        success=true;
      }
      else if (persistedReactions.isEmpty()) {
        LOGGER.warning("Persisting of reaction "+this._reaction.getEquation()+" failed!");
        this._persistentReaction = new Reaction();
        success=false;
      }
      else if(persistedReactions.size()>1){
        LOGGER.warning("Reaction "+this._reaction.getEquation()+" persisted more than once!");
        this._persistentReaction = new Reaction();
        success=false;
      }
    }
    else if(reactionsDB.size()==1) {
      LOGGER.info("Reaction "+this._reaction.getEquation()+" already persistent in database!");
      this._persistentReaction = (Reaction) reactionsDB.iterator().next();
      LOGGER.info("Unid of persistent reaction is: "+this._persistentReaction.getUnid()+".");
      success=true;
    }
    else if(reactionsDB.size()>1){
      this._persistentReaction = new Reaction();
      success=false;
      LOGGER.info("Found in db the following reactions: "+reactionsDB.toString());
      LOGGER.warning("Duplicate entries for reaction "+this._reaction.getEquation()+" in database!");
    }

    // Links are only added on success, so a failed lookup leaves the committed EC numbers and
    // compound entries unattached to any reaction.
    if(success){
      if(!persistentEcNumbers.isEmpty()){
        this._persistentReaction.getEcnumbers().addAll(persistentEcNumbers);
        for(Ecnumber ecp : persistentEcNumbers){
          ecp.getReactions().add(this._persistentReaction);
          LOGGER.info("Update persistent Ec number: "+ecp.getEcNumber()+"!");
        }
      }
      if(!persistentReactionVsCompounds.isEmpty()){
        this._persistentReaction.getReactionVersusCompound().addAll(persistentReactionVsCompounds);
        for(ReactionVersusCompound persistentRvC:persistentReactionVsCompounds){
          // Each compound entry is pointed at the persistent reaction, so it no longer refers to
          // the transient input.
          persistentRvC.setReaction(this._persistentReaction);
        }
      }
      // The database and organism are linked on both sides, replacing the links that were emptied
      // before storing.
      if(hasDatabase()){
        this._persistentReaction.getDatabases().add(this.getDatabase());
        this.getDatabase().getReactions().add(this._persistentReaction);
      }
      if(hasOrganism()){
        this._persistentReaction.getOrganisms().add(this.getOrganism());
        this.getOrganism().getReactions().add(this._persistentReaction);
      }
      transDAO.makePersistent(this._persistentReaction);
      LOGGER.info("Persisted reaction: "+this._persistentReaction.toString());
    }
    return success;
  }

  /**
   * Method that returns the persistent reaction
   *
   * @return the reaction
   * @see Committer#getPersistentMetabolicDBObject()
   */
  @Override
  public Object getPersistentMetabolicDBObject() {
    // Fails only with assertions enabled and commit not yet called.
    assert this._persistentReaction!=null;

    return this._persistentReaction;
  }

}
