/*
 * Converts a pathway between the BioPAX model and the metabolic database model, in the direction
 * set by the constructor used; each constructor does the whole conversion at once, so the getters
 * only return cached results. From BioPAX, the organism and data sources go through their own
 * adapters, a naming label is derived, and each pathway component and its next steps go through
 * pathwayStepAdapter. Step links are first collected in a Graph, keyed by step name, and then
 * copied into the steps' predecessor and successor sets. getMetabolicDBEntity also links main
 * compounds to steps whenever the inherited main compound parser is available.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.bioSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.dataSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultpathway;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathway;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathwayStep;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.unificationXref;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.xref;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * The PathwayAdapter converts Pathway concepts from the biopax model
 * into pathway concepts from the metabolicDatabase model containining its pathwaySteps
 * or with a pathway container object as input.
 * 
 * Organism and dataSource instances are extracted and added to the resulting 
 * Pathway instance accordingly.
 * 
 */
public class pathwayAdapter extends MainCompoundProvider implements biopaxAdapter {
	
	/** Instance variable to cache biopax pathway instance. */
    private pathway _pathway;
    /** Instance variable to cache metabolicDatabase pathway instance. */
    private Pathway _metabolicDBPathway;
    /** Instance variable to cache pathway steps of metabolicDatabase pathway instance. */
    private HashMap<String,PathwayStep> _pathwayStepMap;
   
    /**
     * Default constructor taking biopax pathway instance.
     * @param biopaxPathway Instance of type pathway
     */
    pathwayAdapter(final pathway biopaxPathway) {	
        assert (biopaxPathway != null);
        assert (biopaxPathway.canAs(pathway.class)) 
        	: "Given pathway is not of type pathway, but of type " 
        		+ biopaxPathway.getClass().getName() + "!";
        _pathway = biopaxPathway;
        _metabolicDBPathway = new Pathway();
        // The whole conversion runs here, so the Pathway returned later is already filled in, or
        // replaced by an empty Pathway when no usable step was found.
        buildMetabolicDBPathway();
    }
    
    /**
     * Alternative constructor to bring existing metabolicDB pathway instance into biopax format.
     * @param pathway
     */
    pathwayAdapter(final Pathway pathway) {
    	assert (pathway != null);
    	_metabolicDBPathway = pathway;
    	_pathway = new Defaultpathway();
    	// Builds the BioPAX side right away; the returned biopax pathway is never null because it
    	// is created here before filling.
    	buildBiopaxPathway();
    }
    
    /**
     * Build biopax pathway instance from metabolicDB pathway container instance.
     */
    private void buildBiopaxPathway() {
    	Organism metabolicDBOrg = new Organism();
    	bioSource biopaxOrg;
		Set<dataSource> dataSources = new HashSet<dataSource>();
    	Set<pathwayStep> pathwayComponents = new HashSet<pathwayStep>();
    	
		pathwayStepAdapter stepAdapter;
		organismAdapter orgAdapter;
		dataSourceAdapter dbAdapter;
		
		if(_metabolicDBPathway.hasName()) {
			_pathway.setNAME(_metabolicDBPathway.getName());
		}
		if(_metabolicDBPathway.hasSynonyms()) {
			_pathway.setSYNONYMS(DataLoadingHelper.stringToSet(_metabolicDBPathway.getSynonyms()));
		}
		if(!_metabolicDBPathway.getOrganisms().isEmpty()){
			// A biopax pathway holds a single organism, so only the first one the collection's
			// iterator yields is converted; any others are dropped.
			metabolicDBOrg = _metabolicDBPathway.getOrganisms().iterator().next();
			orgAdapter = new organismAdapter(metabolicDBOrg);
			biopaxOrg = (bioSource) orgAdapter.getBioPaxEntity();
			_pathway.setORGANISM(biopaxOrg);
		}
		if(!_metabolicDBPathway.getDatabases().isEmpty()){
			// Every Database becomes its own dataSource through a new dataSourceAdapter, and the
			// whole set replaces the pathway's data sources in one call.
			for(Database db : _metabolicDBPathway.getDatabases()) {
				dbAdapter = new dataSourceAdapter(db);
				dataSources.add((dataSource)dbAdapter.getBioPaxEntity());
			}
			_pathway.setDATA_SOURCE(dataSources);
		}
		//Add pathway steps
		for (Transformation step : _metabolicDBPathway.getPathwaySteps()) {
			PathwayStep metabolicDBStep = (PathwayStep) step;
			Set<Transformation> successors = metabolicDBStep.getSuccessorSteps();
			Set<pathwayStep> nextSteps = new HashSet<pathwayStep>();
			pathwayStep biopaxStep;
			// The step itself and each of its successors are converted by separate new adapters,
			// so NEXT_STEP is filled with the successors' converted instances.
			stepAdapter = new pathwayStepAdapter(metabolicDBStep);
			biopaxStep = (pathwayStep) stepAdapter.getBioPaxEntity();
			for(Transformation suc : successors) {
				stepAdapter = new pathwayStepAdapter((PathwayStep) suc);
				nextSteps.add((pathwayStep) stepAdapter.getBioPaxEntity());
			}
			biopaxStep.setNEXT_STEP(nextSteps);
			pathwayComponents.add(biopaxStep);
		}
    	_pathway.setPATHWAY_COMPONENTS(pathwayComponents);
    }

	/**
     * Build metabolicDatabase pathway from the biopax pathway instance.
     */
	@SuppressWarnings("unchecked")
	private void buildMetabolicDBPathway() {
		// The map is rebuilt on each build and keys steps by name; the first step seen for a name
		// is the one kept.
		_pathwayStepMap = new HashMap<String,PathwayStep>();
		System.out.println("Build pathway...");
		Organism metabolicDBOrg = new Organism();
		Database database = new Database();
		Set<Database> dbs = new HashSet<Database>();
		Set<String> synonyms = new HashSet<String>();
		Set<xref> pathwayXrefs = new HashSet<xref>();
		
		// Label appended to pathwayName so that pathwayStepAdapter can build step names; it stays
		// empty when neither an organism nor a named data source is present.
		String datasource = "";
		String pathwayName = "";
		
		// Set only when components exist but none converts to a non-empty step; a pathway with no
		// components at all keeps it false.
		boolean noPathwaySteps = false;
		
		//Extract (and add) pathway name & synonyms
		if (_pathway.hasNAME()) {
			_metabolicDBPathway.setName(_pathway.getNAME());
			// Spaces become underscores, so a name like "glycolysis I" gives "glycolysis_I" as the
			// start of the step-naming prefix.
			pathwayName = _pathway.getNAME().replace(" ", "_");
		}
		if (_pathway.hasSYNONYMS()) {
			synonyms = _pathway.getSYNONYMS();
		}
		if (_pathway.hasXREF()) {
			pathwayXrefs = _pathway.getXREF();
			for(xref pathwayXref : pathwayXrefs) {
				// Only unification xrefs count; their IDs are stored as extra synonyms, without
				// the database they come from.
				if(pathwayXref.canAs(unificationXref.class)) {
					if(pathwayXref.hasID()) {
						// FIXME: add DB reference? --> only ID?
						synonyms.add(pathwayXref.getID());
					}
				}
			}
		}
		if(! synonyms.isEmpty()) {
			_metabolicDBPathway.setSynonyms(DataLoadingHelper.setToString(synonyms));
		}

		// Organism information
		if (_pathway.hasORGANISM()) {
			organismAdapter orgAdapter = new organismAdapter(_pathway.getORGANISM());
			metabolicDBOrg = orgAdapter.getMetabolicDBEntity();
			_metabolicDBPathway.getOrganisms().add(metabolicDBOrg);
			//Use organism name as data source label for the pathway step names
			if(metabolicDBOrg.hasName()) {
				// The organism name takes priority as the label; data source names are used only
				// when this leaves it empty.
				datasource = metabolicDBOrg.getName();
			}
		}

		//DataSource information
		if(_pathway.hasDATA_SOURCE()) {
			Set<dataSource> dataSources = _pathway.getDATA_SOURCE();
			for(dataSource source : dataSources){
				dataSourceAdapter dbAdapter = new dataSourceAdapter(source);
				database = (Database) dbAdapter.getMetabolicDBEntity();
				dbs.add(database);
				// With no organism name, the first named database in iteration order becomes the
				// label.
				if(datasource.equals("") && database.hasName()) {
					datasource = database.getName();
				}
			}
		}
		
		//Add datasource information to name
		if(datasource.contains(" ")) {
			// Only the first word is kept, e.g. "Escherichia coli K-12" gives "Escherichia", so
			// "glycolysis I" yields the prefix "glycolysis_I_Escherichia".
			datasource = datasource.split(" ")[0];
		}
		if(!datasource.equals("")) {
			pathwayName += "_" + datasource;
		}

		_metabolicDBPathway.getDatabases().addAll(dbs);
	
        // The graph only serves to collect unique step nodes and directed step-to-next-step arcs
        // before they are copied onto the PathwayStep objects.
        Graph pathwayGraph = Graph.newGraph(_metabolicDBPathway.getName());
		//Start pathWayStep import (nodes)
		if (_pathway.hasPATHWAY_COMPONENTS()) {
			Set<DefaultOWLIndividual> pathwayComponents = _pathway.getPATHWAY_COMPONENTS();
			for (DefaultOWLIndividual pathwayComponent : pathwayComponents) {
				//Get Pathway Steps
				if (pathwayComponent.canAs(pathwayStep.class)) {
					pathwayStep step = (pathwayStep) pathwayComponent.as(pathwayStep.class);
					// Passing pathwayName lets the step adapter build step names from it; these
					// names then act as the graph node IDs and map keys.
					pathwayStepAdapter stepAdapter = new pathwayStepAdapter(step, pathwayName);
					PathwayStep metabolicDBStep = (PathwayStep) stepAdapter.getMetabolicDBEntity();
					LOGGER.info("Extracted pathwayStep:\n" + metabolicDBStep.toString());
					//Only add non-empty pathwaySteps to the pathway container instance
					if(!metabolicDBStep.isEmpty()) {
						//nodes with same identifier are the same
						if (! _pathwayStepMap.containsKey(metabolicDBStep.getName())) {
							// A step converted again under the same name, for example as another
							// step's next step, does not replace the instance already stored.
							_pathwayStepMap.put(metabolicDBStep.getName(), metabolicDBStep);
						}
						if (! pathwayGraph.hasNode(metabolicDBStep.getName())) {
							pathwayGraph.addNode(metabolicDBStep.getName());
						}
						// Next steps are converted here even when they are not pathway components
						// themselves, so they can enter the map and graph through this path alone.
						Set<pathwayStep> nextSteps = step.getNEXT_STEP();
						for (pathwayStep nextStep : nextSteps) {
							stepAdapter = new pathwayStepAdapter(nextStep, pathwayName);
							PathwayStep nextMetabolicDBStep = (PathwayStep) stepAdapter
									.getMetabolicDBEntity();                                
							//Only add non-empty pathwaySteps to the pathway container instance
							if(!nextMetabolicDBStep.isEmpty()) {
								if (! _pathwayStepMap.containsKey(nextMetabolicDBStep.getName())) {
									_pathwayStepMap.put(nextMetabolicDBStep.getName(), nextMetabolicDBStep);
								}
								if(! pathwayGraph.hasNode(nextMetabolicDBStep.getName())) {
									pathwayGraph.addNode(nextMetabolicDBStep.getName());
								}
								// Arcs run from the current step (tail) to its next step (head),
								// so the direction follows the biopax NEXT_STEP order.
								Node head = pathwayGraph.getNode(nextMetabolicDBStep.getName());
								Node tail = pathwayGraph.getNode(metabolicDBStep.getName());
								// The arc ID has the form "tailName->headName", so the same pair
								// of steps gives only one arc even when several components repeat
								// the link.
								String arcId = tail.getIdentifier() + "->" + head.getIdentifier(); 
								if(!pathwayGraph.hasArc(arcId)) {
									pathwayGraph.addArc(arcId, tail, head);
									System.out.println("Added arc: " + arcId);
								}
							}
						}
					}
					else {
						// Empty steps are left out of the map and graph, and so are any links to
						// or from them.
						LOGGER.warning("Empty pathway step associated to pathway " + _pathway.getNAME()
								+ "! Reason might be that reaction involves non-small molecules.");
					}
				}
				else {
					// Components that are not pathway steps are logged and skipped; they add
					// nothing to the result.
					LOGGER.warning(pathwayComponent.getName() + " is not a pathway step, but a " + pathwayComponent.getClass().getName());
				}
			}

			if(!_pathwayStepMap.isEmpty()) {
				//Adjust predecessor and successor information of pathwaySteps
				HashSet<Arc> arcs = new HashSet<Arc>(pathwayGraph.getArcs());
				// Every arc endpoint is in the map, because nodes and map entries are only ever
				// added together for non-empty steps.
				for(Arc arc : arcs) {
					Node head = pathwayGraph.getHead(arc);
					Node tail = pathwayGraph.getTail(arc);
					
					PathwayStep headStep = _pathwayStepMap.get(head.getIdentifier());
					PathwayStep tailStep = _pathwayStepMap.get(tail.getIdentifier());
					// Links are set in both directions, so each step's predecessor and successor
					// sets stay consistent with the graph.
					headStep.getPredeccessorSteps().add(tailStep);
					tailStep.getSuccessorSteps().add(headStep);
				}
				for(String key : _pathwayStepMap.keySet()) {
					System.out.println("Adding pathwayStep with id: " + _pathwayStepMap.get(key).getName());
					_metabolicDBPathway.getPathwaySteps().add(_pathwayStepMap.get(key));
				}
				System.out.println("Added " + _pathwayStepMap.keySet().size() + " pathwaySteps to pathway.");
				System.out.println("Found " + _metabolicDBPathway.getPathwaySteps().size() + " pathwaySteps in pathway.");
				// Safe to take the first element here, because the map was checked to be non-empty
				// before any steps were added.
				PathwayStep checkStep = (PathwayStep) _metabolicDBPathway.getPathwaySteps().iterator().next(); 
				System.out.println(checkStep.getSuccessorSteps());
			}
			else {
				noPathwaySteps = true;
			}
		}
		// Back-links from the organism and databases to the pathway are only set when the pathway
		// keeps its steps.
		if(!noPathwaySteps) {
			if(!_metabolicDBPathway.getOrganisms().isEmpty()) {
				// This organism is the one the adapter returned earlier, the same instance already
				// added to the pathway's organisms.
				metabolicDBOrg.getPathways().add(_metabolicDBPathway);
			}
			if(!_metabolicDBPathway.getDatabases().isEmpty()) {
				for(Database db : dbs) {
					db.getPathways().add(_metabolicDBPathway);
				}
			}
		}
		else {
			LOGGER.warning("No valid pathway steps associated to pathway " + _pathway.getNAME() + "! Set empty pathway.");
			// The replacement has none of the name, synonyms, organism or databases, so the caller
			// receives an empty Pathway.
			_metabolicDBPathway = new Pathway();
		}
	}

	/**
     * Return cached pathway instance.
     * @return cached biopax pathway instance or null
     */
    public Object getBioPaxEntity() {
    	assert (_pathway != null);
        return _pathway;
    }

    
    @SuppressWarnings("unchecked")
	@Override
	public Object getMetabolicDBEntity() {
		// The main-compound linking below runs on every call, not once, and stays skipped until
		// the inherited parser is set and has read its compound status.
		assert (_metabolicDBPathway != null);
		//Associate pathway to main compounds
		LOGGER.info("Associating pathway " + _metabolicDBPathway.getName() + "to main compounds!");
		if (super.getMainCompoundParser() != null) {
			if (super.getMainCompoundParser().compoundStatusRead() && !_metabolicDBPathway.isEmpty()) {
				Reaction reaction = new Reaction();				
				PathwayStep step = new PathwayStep();
				// Rebuilt for each step, so a step only sees spontaneous reactions of its own.
				Set<Transformation> spontaneousReactions = new HashSet<Transformation>();
				Set<Compound> compoundsOfReaction = new HashSet<Compound>();
				//collect compound information
				for (Transformation pathwayStepTrans : _metabolicDBPathway.getPathwaySteps()) {
					step = (PathwayStep) pathwayStepTrans;
					spontaneousReactions = new HashSet<Transformation>();
					if (!step.isEmpty()) {
						//get reactions without polypeptides
						for (Transformation reactionT : step.getReactions()) {
							// A reaction with no polypeptides counts as spontaneous; reactions
							// that do have polypeptides are reached through the step's
							// polypeptides further down.
							if(((Reaction) reactionT).getPolypeptides().isEmpty()) {
								spontaneousReactions.add(reactionT);
							}
						}
						//associate main compounds of spontaneous reactions
						for (Transformation reactionT : spontaneousReactions) {
							reaction = (Reaction) reactionT;
							compoundsOfReaction = new HashSet<Compound>();
							for(ReactionVersusCompound rvC : reaction.getReactionVersusCompound()) {
								compoundsOfReaction.add(rvC.getCompound());
							}
							// The parser chooses main compound IDs from the pathway's synonym
							// string and the reaction's BioCyc ID; a compound is linked only when
							// its own BioCyc ID matches one of them exactly.
							for (String mainCompoundId : super.getMainCompoundParser().getMainCompoundSet(_metabolicDBPathway.getSynonyms(), reaction.getBiocycUniqueId())) {
								for (Compound compound : compoundsOfReaction) {
									if (compound.hasBiocycUniqueId()) {
										if(compound.getBiocycUniqueId().equals(mainCompoundId)) {
											// The link is stored on both sides: the compound
											// becomes a main compound of the step, and the step is
											// added to the compound's pathway steps.
											step.getMainCompounds().add(compound);
											compound.getPathwaySteps().add(step);
											LOGGER.info("Associated pathway step " + step.getName() + "to main compound " + mainCompoundId + "!");
										}
									}
								}
							}
						}
						// Reactions catalysed by the step's polypeptides go through the same
						// matching, so main compounds come from both spontaneous and catalysed
						// reactions.
						for (Bioentity polypep : step.getPolypeptides()) {
							for (Transformation reactionT2 : ((Polypeptide) polypep).getReactions()) {
								reaction = (Reaction) reactionT2;
								compoundsOfReaction = new HashSet<Compound>();
								for(ReactionVersusCompound rvC : reaction.getReactionVersusCompound()) {
									compoundsOfReaction.add(rvC.getCompound());
								}
								// Uses the same parser lookup and matching as for spontaneous
								// reactions; a reaction reached through several polypeptides is
								// matched again each time.
								for (String mainCompoundId : super.getMainCompoundParser().getMainCompoundSet(_metabolicDBPathway.getSynonyms(), reaction.getBiocycUniqueId())) {
									for (Compound compound : compoundsOfReaction) {
										if (compound.hasBiocycUniqueId()) {
											if(compound.getBiocycUniqueId().equals(mainCompoundId)) {
												step.getMainCompounds().add(compound);
												compound.getPathwaySteps().add(step);
												LOGGER.info("Associated pathway step " + step.getName() + "to main compound " + mainCompoundId + "!");
											}
										}
									}
								}
							}
						}							
					}
				}
			}
		}
        return _metabolicDBPathway;
    }   

}
