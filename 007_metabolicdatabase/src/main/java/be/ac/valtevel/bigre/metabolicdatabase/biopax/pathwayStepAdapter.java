/*
 * Translates a pathway step between its BioPAX form and the metabolic database PathwayStep,
 * starting from whichever side the chosen constructor receives. The two BioPAX constructors run
 * buildMetabolicDBPathwayStep, which sorts the step interactions into catalyses and biochemical
 * reactions and turns catalyses into polypeptides through catalysisAdapter. It then keeps or drops
 * reactions by their KEGG or Biocyc identifiers, and finally names the step and sets its direction
 * and location. The database constructor runs buildBiopaxPathwayStep, which goes the other way
 * through catalysisAdapter and biochemicalReactionAdapter. Both builds run inside the constructor,
 * so setPathwayName and setPathwayDB called later do not change what was built, while
 * getMetabolicDBEntity attaches main compounds on each call.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDatabaseConstants;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.catalysis;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.entity;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultpathwayStep;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathwayStep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one BioPAX step and one database step as a pair; the constructor decides which one is the
 * input and which is built from it.
 */
public class pathwayStepAdapter extends MainCompoundProvider implements biopaxAdapter {
	private pathwayStep _pathwayStep;
	private PathwayStep _metabolicDBPathwayStep; 
	/**
	 * Appended to the generated step name as a pathway suffix when non-empty; only the second
	 * constructor sets it before the build reads it.
	 */
	private String _pathwayName = "";
	/**
	 * Read only by buildMetabolicDBPathwayStep to choose the identifier rule, so the value it
	 * holds during construction is the one that counts.
	 */
	private String _pathwayDB = "";
	/**
	 * When true, catalysed and non-catalysed reactions need a Biocyc or KEGG id to be kept;
	 * recomputed at the start of every database build.
	 */
	private boolean _reactionShouldProvideBiocycOrKeggId = false;
	
	/**
	 * Pieces of the generated step name; the naming branches near the end of
	 * buildMetabolicDBPathwayStep show how they are joined.
	 */
	public static String PATHWAY_STEP_NAME = "pathwayStep_"; 
	public static String PATHWAY_STEP_NAME_DIRECTION = "_direction_"; 
	public static String PATHWAY_STEP_PATHWAY_NAME = "_pathway_"; 
	public static String MISSING_PATHWAY_STEP_NAME = "NAME_UNKNOWN_"; 
	
	
	
	/**
	 * Builds the database step immediately, so its name gets no pathway suffix.
	 */
	public pathwayStepAdapter(pathwayStep biopaxPathwayStep){
		assert biopaxPathwayStep != null;
		assert biopaxPathwayStep.canAs(pathwayStep.class) : "Given pathwayStep is not a pathwayStep, but a " + biopaxPathwayStep.getClass().getName() + "!";
		
		_metabolicDBPathwayStep = new PathwayStep();
		
		_pathwayStep = biopaxPathwayStep;
		buildMetabolicDBPathwayStep();		
	}

	/**
	 * Same as the first constructor, but the pathway name is stored before the build so it ends up
	 * in the step name.
	 */
	public pathwayStepAdapter(pathwayStep biopaxPathwayStep, String pathwayName){
		assert biopaxPathwayStep != null;
		assert biopaxPathwayStep.canAs(pathwayStep.class) : "Given pathwayStep is not a pathwayStep, but a " + biopaxPathwayStep.getClass().getName() + "!";
		
		_metabolicDBPathwayStep = new PathwayStep();
		_pathwayStep = biopaxPathwayStep;
		_pathwayName = pathwayName;
		buildMetabolicDBPathwayStep();		
	}
	
	/**
	 * Keeps the given database step object itself and builds a new BioPAX step from it; the
	 * assertion requires transformation type PATHWAYSTEP.
	 */
	public pathwayStepAdapter(PathwayStep pathwayStep){
		assert pathwayStep != null;
		assert pathwayStep.getTransformationType().equals("PATHWAYSTEP") : "Given pathway step object is not a pathway step, but " + pathwayStep.getTransformationType() + "!";
		
		_metabolicDBPathwayStep = pathwayStep;
		_pathwayStep = new DefaultpathwayStep();				
		buildBiopaxPathwayStep();
	}
	
	/**
	 * Emits one catalysis per polypeptide and one biochemicalReaction per reaction without
	 * polypeptides, then stores both together as the step interactions.
	 */
	private void buildBiopaxPathwayStep() {
		Set<catalysis> _catalyses = new HashSet<catalysis>();
		Set<biochemicalReaction> _biochemReactions = new HashSet<biochemicalReaction>(); 
		Set<Object> _stepInteractions = new HashSet<Object>();
	
		// Every entry of getPolypeptides must be a Polypeptide, otherwise the cast throws
		// ClassCastException.
		for (Bioentity bioentity: _metabolicDBPathwayStep.getPolypeptides()) {
			//instantiate catalysis object for polypeptide
			catalysisAdapter catAdapter = new catalysisAdapter((Polypeptide) bioentity);
			catalysis Cat = catAdapter.getBioPaxEntity();
			
			if (_metabolicDBPathwayStep.hasDirection()) {
				String direction = DataLoadingHelper.getBiopaxDirectionForMetabolicDBDirection(_metabolicDBPathwayStep.getDirection());
				// When the helper maps the direction to an empty string, the catalysis is left
				// without any direction.
				if (!direction.equals("")) {
					Cat.setDIRECTION(direction);
				}
			}
			_catalyses.add(Cat);
		}
		//for each reaction without polypeptides, instantiate biochemicalReactionAdapter and add to set of biochemicalReactions
		for (Transformation reaction: _metabolicDBPathwayStep.getReactions()) {
			if (((Reaction) reaction).getPolypeptides().isEmpty()) {
				biochemicalReactionAdapter biochemAdapter = new biochemicalReactionAdapter((Reaction) reaction);
				_biochemReactions.add(biochemAdapter.getBioPaxEntity());				
			}
		}		
		
		// Both kinds go into one untyped set because STEP_INTERACTIONS holds catalyses and
		// reactions side by side.
		_stepInteractions.addAll(_biochemReactions);
		_stepInteractions.addAll(_catalyses);		
		
		_pathwayStep.setSTEP_INTERACTIONS(_stepInteractions);
	}

	/**
	 * Fills _metabolicDBPathwayStep from _pathwayStep; if no reaction survives the filters, it
	 * replaces the step with a fresh empty PathwayStep instead.
	 */
	private void buildMetabolicDBPathwayStep() {	
		System.out.println("Building pathwayStep...");		
		
		// Matching is case-insensitive, since both sides are lowercased. The constructors call
		// this build before setPathwayDB can be called, so the initial empty value is what is
		// compared here and the flag becomes true.
		if (getPathwayDB().toLowerCase().equals("PathCase".toLowerCase())
				|| getPathwayDB().toLowerCase().equals("PathwayCommons".toLowerCase())
				|| getPathwayDB().toLowerCase().equals("unknown".toLowerCase())) {
			_reactionShouldProvideBiocycOrKeggId = false;
		}
		else {
			_reactionShouldProvideBiocycOrKeggId = true;
		}
		
		/**
		 * Go through biopax object set in SET_STEP_INTERACTIONS and get out catalysis and biochemicalReaction objects.
		 */		
		Set<catalysis> _catalyses = new HashSet<catalysis>();
		Set<biochemicalReaction> _biochemReactions = new HashSet<biochemicalReaction>();			
		HashMap<String, String> _reactionNameVersusCatalysisName = new HashMap<String, String>();
		Set<Character> _directions = new HashSet<Character>();
		Set<String> _cellularLocations = new HashSet<String>();
		Set<Bioentity> _polypeptides = new HashSet<Bioentity>();		
		Set<Transformation> _nonCatalysedReactions = new HashSet<Transformation>();
		Set<Transformation> _catalysedReactions = new HashSet<Transformation>();		
		Set<String> _reactionIdentifiers = new HashSet<String>();		
		boolean _noReactionsAssociated = false;		
		// NAME_UNKNOWN_ plus the BioPAX step name; it serves as the name part for any reaction
		// that has neither a Biocyc nor a KEGG id.
		String _unknownName = MISSING_PATHWAY_STEP_NAME + _pathwayStep.getName();
		String _pathwayStepName = _unknownName;
		String _equation = "";		
		
		
		if (_pathwayStep.hasSTEP_INTERACTIONS()) {
			for (Object biopaxObject: _pathwayStep.getSTEP_INTERACTIONS()) {
				// Each interaction must be an entity or the cast fails; the two tests are
				// independent, so an object that can be viewed as both types lands in both sets.
				entity biopaxEntity = (entity) biopaxObject;
				if (biopaxEntity.canAs(catalysis.class)) {
					catalysis biopaxCatalysis =	(catalysis) biopaxEntity.as(catalysis.class); 
					_catalyses.add(biopaxCatalysis);
				}
				if (biopaxEntity.canAs(biochemicalReaction.class)) {
					biochemicalReaction biochemReaction = (biochemicalReaction) biopaxEntity.as(biochemicalReaction.class);
					_biochemReactions.add(biochemReaction);
				}
			}
		}
		/**
		 * For each catalysis, collect its direction and map the names of its biochemicalReaction participants to the catalysis name.
		 * This map is used later to skip biochemical reaction objects already covered by a catalysis object.
		 */
		for (catalysis Cat: _catalyses) {
			if (Cat.hasDIRECTION()) {				
				_directions.add(DataLoadingHelper.getMetabolicDBDirectionForBiopaxDirection(Cat.getDIRECTION().toString()));
			}
			// The participants set is raw, so each element is cast to entity before testing.
			Set _participants = Cat.getPARTICIPANTS();
			for (Object participant: _participants) {
				entity biopaxParticipant = (entity) participant;
				if (biopaxParticipant.canAs(biochemicalReaction.class)) {
					// Only the keys are read later: a biochemicalReaction whose name appears here
					// is skipped as already covered. Matching is by name, not by identity.
					_reactionNameVersusCatalysisName.put(biopaxParticipant.getName(), Cat.getName());
				}
			}			
		}
		
		// The warning and the contents of _directions depend on this. The step's own
		// direction is then set to unknown after the catalyses below.
		boolean _mixedDirections = _directions.size() > 1;
		if (_mixedDirections) { 
			LOGGER.warning("There are catalyses or reactions of different directionality associated to pathway step " + _pathwayStep.getName() + " ! Directions are all set to unknown!");			
			// For example, one catalysis left-to-right and another right-to-left give two entries,
			// so the set is reduced to the single unknown marker.
			_directions = new HashSet<Character>();
			_directions.add(MetabolicDatabaseConstants.METABOLICDB_UNKNOWN_DIRECTIONALITY);
		}
		
		
		for (catalysis Cat: _catalyses) {				
			// The adapter yields a polypeptide together with its reactions and cellular locations,
			// which the steps below consume.
			catalysisAdapter catAdapter = new catalysisAdapter(Cat);
			Polypeptide polypeptide = catAdapter.getMetabolicDBEntity();
			
			_cellularLocations.addAll(catAdapter.getCellularLocations());
			
			//Store the identifiers of all reactions, not only of the catalysed ones, because they are used later
			for (Transformation trans: polypeptide.getReactions()) {					
				Reaction reaction = (Reaction) trans;
				
				// Identifiers are recorded before the flag is checked, so the non-catalysed pass
				// below recognises every reaction of a catalysis, including those not kept.
				if (reaction.hasBiocycUniqueId())
					_reactionIdentifiers.add(reaction.getBiocycUniqueId());
				if (reaction.hasKeggId()) {
					_reactionIdentifiers.add(reaction.getKeggId());
				}
				
				if (_reactionShouldProvideBiocycOrKeggId) {
					//Reactions of all other catalysis objects should not be added, if they lack biocyc and kegg annotation.
					if (reaction.hasBiocycUniqueId() || reaction.hasKeggId()) {
						_catalysedReactions.add(reaction);						
					}
					else {
						LOGGER.info("Reaction " + reaction.getEquation() + " has neither KEGG nor Biocyc identifier and is therefore omitted!");
					}
				}
				//Reactions of pathway should be added anyway whether they lack identifiers or not.
				else {
					_catalysedReactions.add(reaction);
				}
			}			
			// The polypeptide's own reactions are cleared here and later refilled with the union
			// of all kept catalysed reactions. With two catalyses of one reaction each, each
			// polypeptide ends up linked to both reactions.
			polypeptide.setReactions(new HashSet<Transformation>());
			_polypeptides.add(polypeptide);			
			
			// Each catalysis overwrites the step direction; if the catalyses' directions differ, it
			// is reset to unknown after the loop. A catalysis without a direction makes the step reversible.
			if (Cat.hasDIRECTION()) {
				_metabolicDBPathwayStep.setDirection(DataLoadingHelper.getMetabolicDBDirectionForBiopaxDirection(Cat.getDIRECTION().toString()));
			}		
			else {				
				//If no direction is annotated, set direction to reversible.
				_metabolicDBPathwayStep.setDirection(MetabolicDatabaseConstants.METABOLICDB_REVERSIBEL);
			}			
		}		

		if (_mixedDirections) {
			_metabolicDBPathwayStep.setDirection(MetabolicDatabaseConstants.METABOLICDB_UNKNOWN_DIRECTIONALITY);
		}

		for (biochemicalReaction biochemReaction: _biochemReactions) {
			// Reactions named as a participant of any catalysis are skipped, because their data
			// comes through the catalysis adapter above.
			if (!_reactionNameVersusCatalysisName.containsKey(biochemReaction.getName())) {
				biochemicalReactionAdapter biochemAdapter = new biochemicalReactionAdapter(biochemReaction);
				Reaction reaction = biochemAdapter.getMetabolicDBEntity();
				
				// Second duplicate check, by id: a reaction is skipped if its KEGG or Biocyc id
				// was already seen among the catalysed reactions.
				if (!_reactionIdentifiers.contains(reaction.getKeggId()) && !_reactionIdentifiers.contains(reaction.getBiocycUniqueId())) {
					// Kept if it has either id, or if the flag does not require ids.
					if (reaction.hasKeggId() || reaction.hasBiocycUniqueId() || !_reactionShouldProvideBiocycOrKeggId) {
						_nonCatalysedReactions.add((Transformation) biochemAdapter.getMetabolicDBEntity());
						
						System.out.println("Added reaction without catalysator:\n" + biochemAdapter.getMetabolicDBEntity().toString());
						//also collect directionality from non catalysed reactions.
						if (biochemReaction.hasSPONTANEOUS()) {
							// This runs after the mixed-direction reset, so a spontaneous
							// reaction's direction overrides both the catalyses' direction and the
							// unknown marker.
							_metabolicDBPathwayStep.setDirection(DataLoadingHelper.getMetabolicDBSpontaneousDirection(biochemReaction.getSPONTANEOUS().toString()));
							_directions.add(_metabolicDBPathwayStep.getDirection());		
							if (_metabolicDBPathwayStep.getDirection().equals(MetabolicDatabaseConstants.METABOLICDB_LEFT_TO_RIGHT) || _metabolicDBPathwayStep.getDirection().equals(MetabolicDatabaseConstants.METABOLICDB_RIGHT_TO_LEFT)) {
								// Both branches set spontaneous to true; they differ only in the
								// warning logged.
								_metabolicDBPathwayStep.setSpontaneous(true);
							}
							else {
								//Normally, it could not be more than left-to-right or right-to-left
								_metabolicDBPathwayStep.setSpontaneous(true);
								LOGGER.warning("For biochemical reaction " + biochemReaction.getNAME() + " in " + _pathwayStep.getName() + " spontaneous field is set, but it is neither L-R nor R-L! Spontaneous is set to true!");
							}
						}
						else {
							//Spontaneous not set in the biopax. This could mean that something is wrong, because the catalyst of this reaction is unknown
							//when spontaneous is not set to true!
							_metabolicDBPathwayStep.setSpontaneous(false);
							LOGGER.warning("Biochemical reaction " + biochemReaction.getNAME() + " is not associated to any catalysis object in pathway step " + _pathwayStep.getName() + 
									" and it is not spontaneous, which means that the catalysator is unknown. " +
									" Spontaneous is set to false!");
						}
					}
					else {
						LOGGER.info("Reaction " + reaction.getEquation() + " has neither KEGG nor Biocyc identifier and is therefore omitted!");
					}
				}
				else {
					LOGGER.info("Reaction " + reaction.getEquation() + " already occurred in catalysis objects and is not added again!");
				}
			}
			else {
				LOGGER.info("Catalysis objects already contain biochemicalReaction with given identifier!");
			}
		}
		

		// Every polypeptide gets the same set of catalysed reactions and a back-link to this step.
		for (Bioentity bioentity: _polypeptides) {
			Polypeptide polypeptide = (Polypeptide) bioentity;
			
			polypeptide.getReactions().addAll(_catalysedReactions);
			polypeptide.getPathwaySteps().add(_metabolicDBPathwayStep);
		}
		// Links are made in both directions: step to polypeptides and reactions, and each reaction
		// back to the step.
		_metabolicDBPathwayStep.getPolypeptides().addAll(_polypeptides);
		_metabolicDBPathwayStep.getReactions().addAll(_catalysedReactions);
		for (Transformation rctT: _catalysedReactions) {
			((Reaction) rctT).getPathwaySteps().add(_metabolicDBPathwayStep);
		}
		System.out.println("Added " + _catalysedReactions.size() + " reaction to pathwayStep!");
		
		// Non-catalysed reactions are attached to the step but not to any polypeptide.
		for (Transformation transR: _nonCatalysedReactions) {			
			if (!((Reaction) transR).isEmpty()) {
				// This id test applies whatever the flag says, so a reaction admitted earlier only
				// because ids were not required is still left out here, as is an empty reaction.
				if (((Reaction) transR).hasKeggId() || ((Reaction) transR).hasBiocycUniqueId()) {
					_metabolicDBPathwayStep.getReactions().add((Reaction) transR);
					((Reaction) transR).getPathwaySteps().add(_metabolicDBPathwayStep);
				}
			}
		}
		
		//Compute name
		//	If only one reaction: "pathwayStep_" + reactionId + "_direction_" + pathwaystep_direction + "_pathway_" + pathwayname
		//  If a set of reactions:  "pathwayStep_" + reactionId1 + "_" + reactionId2 + "_..." + "_direction_" + pathwaystep_direction + "_pathway_" + pathwayname
		if (_metabolicDBPathwayStep.getReactions().size() == 1) {
			Reaction reaction = (Reaction) _metabolicDBPathwayStep.getReactions().iterator().next();
			_pathwayStepName = PATHWAY_STEP_NAME;
			if (reaction.hasBiocycUniqueId()) {
				_pathwayStepName += reaction.getBiocycUniqueId();
			}
			else if (reaction.hasKeggId()) {
				_pathwayStepName += reaction.getKeggId();
			}
			else {
				_pathwayStepName += _unknownName;
			}
			_pathwayStepName += PATHWAY_STEP_NAME_DIRECTION + _metabolicDBPathwayStep.getDirection();
			if (!_pathwayName.equals("")) {
				_pathwayStepName += PATHWAY_STEP_PATHWAY_NAME + _pathwayName;
			}
			// The equation is taken only in the single-reaction case; steps with several reactions
			// keep whatever equation they had.
			_equation = _metabolicDBPathwayStep.getReactions().iterator().next().getEquation(); 
		}
		else if (_metabolicDBPathwayStep.getReactions().size() > 1) {
			_pathwayStepName = PATHWAY_STEP_NAME;
			for (Transformation reactionTrans: _metabolicDBPathwayStep.getReactions()) {
				Reaction reaction = (Reaction) reactionTrans;
				if (reaction.hasBiocycUniqueId()) {
					// Each id is followed by "_", so ids A and B give
					// "pathwayStep_A_B__direction_..." with a double underscore; the order follows
					// the reaction set's iteration.
					_pathwayStepName = _pathwayStepName + reaction.getBiocycUniqueId() + "_";
				}
				else if (reaction.hasKeggId()) {
					_pathwayStepName = _pathwayStepName + reaction.getKeggId() + "_";
				}
				else {
					// The unknown-name part is appended with no trailing separator, unlike the id
					// parts.
					_pathwayStepName += _unknownName; 
				}
			}
			_pathwayStepName = _pathwayStepName + PATHWAY_STEP_NAME_DIRECTION +_metabolicDBPathwayStep.getDirection();
			if (!_pathwayName.equals("")) {
				_pathwayStepName += PATHWAY_STEP_PATHWAY_NAME +_pathwayName;
			}			
		}
		//Pathway step without reactions, just omit this...
		else {
			// With zero reactions the name is never used; the step is replaced by an empty one
			// further down.
			LOGGER.warning("pathway step not associated to a small-molecule reaction! Set pathwayStep to empty!");
			_noReactionsAssociated = true;
		}	
		
		if (!_noReactionsAssociated) {			
			_metabolicDBPathwayStep.setName(_pathwayStepName);
			if (_equation != null && !_equation.equals("")) {
				_metabolicDBPathwayStep.setEquation(_equation);
			}
			// A location is set only when the catalyses agree on exactly one; several locations,
			// or none, give "unknown".
			if (_cellularLocations.size() == 1) {
				_metabolicDBPathwayStep.setLocation(_cellularLocations.iterator().next());
			}
			else if (_cellularLocations.size() > 1) {
				System.err.println("Several cellular locations annotated for pathway step " + _metabolicDBPathwayStep.getName() + "!");
				_metabolicDBPathwayStep.setLocation("unknown");
			}
			else {
				_metabolicDBPathwayStep.setLocation("unknown");
			}
		}
		else {
			// The fresh object is what getMetabolicDBEntity returns, so callers receive an empty
			// step for a step without reactions.
			_metabolicDBPathwayStep = new PathwayStep();
		}
	}
	
	/**
	 * Returns the BioPAX step passed to the constructor, or the one built from a database step.
	 */
	public Object getBioPaxEntity() {		
		return _pathwayStep;
	}

	/**
	 * Returns the database step and, when the main compound parser has read its status, the step
	 * is non-empty and a pathway is attached, links main compounds to it first. Each call repeats
	 * the linking.
	 */
	public Object getMetabolicDBEntity() {
		assert _metabolicDBPathwayStep != null;
		if (super.getMainCompoundParser().compoundStatusRead() && !_metabolicDBPathwayStep.isEmpty()) {
			if (_metabolicDBPathwayStep.getPathways().size() > 0) {
				// Only the first pathway in the set's iteration order supplies the synonyms used
				// to look up main compounds.
				String pathwaySynonyms = _metabolicDBPathwayStep.getPathways().iterator().next().getSynonyms();
				
				//Get the main biochemical compounds
				//Go through all spontaneous reactions
				Reaction reaction = new Reaction();
				Set<Compound> compoundsOfReaction = new HashSet<Compound>();
				Set<Transformation> nonCatalysedReactions = new HashSet<Transformation>();		
				
				nonCatalysedReactions = new HashSet<Transformation>();
				
				if (!_metabolicDBPathwayStep.isEmpty()) {
					for (Transformation reactionT: _metabolicDBPathwayStep.getReactions()) {
						// A reaction with no polypeptides counts as non-catalysed here, which
						// includes the spontaneous reactions added by the build.
						if (((Reaction) reactionT).getPolypeptides().isEmpty()) {
							nonCatalysedReactions.add(reactionT);				
						}						
					}
					
					for (Transformation reactionT: nonCatalysedReactions) {
						reaction = (Reaction) reactionT;						
						compoundsOfReaction = new HashSet<Compound>();
						for (ReactionVersusCompound rvC: reaction.getReactionVersusCompound()) {
							compoundsOfReaction.add(rvC.getCompound());						
						}				
						
						// The parser supplies main compound ids for this pathway and reaction; a
						// compound matches only if its Biocyc id equals one of them, so compounds
						// without a Biocyc id are never linked.
						for (String mainCompoundId: super.getMainCompoundParser().getMainCompoundSet(pathwaySynonyms, reaction.getBiocycUniqueId())) {					
							for (Compound compound: compoundsOfReaction) {
								if (compound.hasBiocycUniqueId()) {
									if (compound.getBiocycUniqueId().equals(mainCompoundId)) {
										_metabolicDBPathwayStep.getMainCompounds().add(compound);
										compound.getPathwaySteps().add(_metabolicDBPathwayStep);
										LOGGER.info("Associated pathway step " + _metabolicDBPathwayStep.getName() + "to main compound " + mainCompoundId + "!");
									}
								}
							}
						}
					}
					
					//Then go through all reactions of the polypeptides of the pathway step.
					for (Bioentity polypep: _metabolicDBPathwayStep.getPolypeptides()) {
						// After the build, every polypeptide holds the same catalysed reactions,
						// so one reaction can be checked once per polypeptide.
						for (Transformation reactionT: ((Polypeptide) polypep).getReactions()) {
							reaction = (Reaction) reactionT;
							
							compoundsOfReaction = new HashSet<Compound>();
							for (ReactionVersusCompound rvC: reaction.getReactionVersusCompound()) {
								compoundsOfReaction.add(rvC.getCompound());						
							}			
							
							for (String mainCompoundId: super.getMainCompoundParser().getMainCompoundSet(pathwaySynonyms, reaction.getBiocycUniqueId())) {					
								for (Compound compound: compoundsOfReaction) {
									if (compound.hasBiocycUniqueId()) {
										if (compound.getBiocycUniqueId().equals(mainCompoundId)) {
											_metabolicDBPathwayStep.getMainCompounds().add(compound);
											compound.getPathwaySteps().add(_metabolicDBPathwayStep);
											LOGGER.info("Associated pathway step " + _metabolicDBPathwayStep.getName() + "to main compound " + mainCompoundId + "!");
										}
									}
								}
							}		
						}
					}
				}
			}
		}
		
		// When any of the three conditions fails, the step is returned without main compounds
		// being added.
		return _metabolicDBPathwayStep;
		
	}

	/**
	 * Changing the pathway name after construction does not rename an already built step.
	 */
	public void setPathwayName(String _pathwayName) {
		this._pathwayName = _pathwayName;
	}

	public String getPathwayName() {
		return _pathwayName;
	}

	/**
	 * The build has already run in the constructor, so this value no longer affects the identifier
	 * rule.
	 */
	public void setPathwayDB(String _pathwayDB) {
		this._pathwayDB = _pathwayDB;
	}

	public String getPathwayDB() {
		return _pathwayDB;
	}
}
