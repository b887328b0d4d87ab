/*
 * Converts between a BioPAX catalysis and a Polypeptide in both directions. Starting from a
 * catalysis, the constructor first resolves the controller. A protein controller maps to its
 * polypeptide; a complex controller maps to a new polypeptide whose children are the member
 * proteins. It then converts each controlled biochemical reaction and links reactions, EC numbers
 * and polypeptides to each other in both directions. Starting from a Polypeptide, it builds a
 * catalysis whose controller wraps the protein form and whose controlled set holds the converted
 * reactions. proteinAdapter and biochemicalReactionAdapter perform the conversion of each single
 * entity, and location terms found on complex components are collected for getCellularLocations.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.catalysis;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.complex;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.conversion;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.Defaultcatalysis;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultopenControlledVocabulary;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultphysicalEntityParticipant;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.openControlledVocabulary;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.physicalEntity;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.physicalEntityParticipant;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

import java.util.HashSet;
import java.util.Set;

public class catalysisAdapter implements biopaxAdapter {
	private catalysis _catalysis;
	private Polypeptide _polypeptide;
	/**
	 * Reactions converted from the controlled conversions; this set is filled by the build in the
	 * catalysis direction.
	 */
	private Set<Reaction> _reactions;
	/**
	 * Location terms gathered from complex components during the build in the catalysis direction.
	 */
	private Set<String> _cellularLocations;
	
	/**
	 * Prefix for the UniProt id of a named polypeptide that has no real id. For example, the name
	 * "X" gives "NO_UNIPROTID_X".
	 */
	public static String MISSING_UNIPROT_ID = "NO_UNIPROTID_";
		
	
	/**
	 * The assertions are checked only when assertions are enabled. The whole conversion runs
	 * inside the constructor, so the getters return finished results.
	 */
	public catalysisAdapter(catalysis Catalysis) {
		assert Catalysis != null;
		assert Catalysis.canAs(catalysis.class) : "Given catalysis entity is not of class catalysis but "+Catalysis.getClass().getName()+"!";
		_catalysis = Catalysis;
		_polypeptide = new Polypeptide();
		_reactions = new HashSet<Reaction>();
		_cellularLocations = new HashSet<String>();
		buildReactionAndPolypeptide();
	}

	/**
	 * The polypeptide must have bioentity type "POLYPEPTIDE". The catalysis starts empty and is
	 * filled from the polypeptide.
	 */
	public catalysisAdapter(Polypeptide polypeptide) {
		assert polypeptide != null;
		assert polypeptide.getBioentityType().equals("POLYPEPTIDE") : "Given polypeptide is not of type polypeptide but of type "+polypeptide.getBioentityType()+"!";
		_catalysis = new Defaultcatalysis();
		_polypeptide = polypeptide;
		buildCatalysis();
	}
	
	/**
	 * Each element of getReactions is cast to Reaction, so an element of another Transformation
	 * type throws ClassCastException. A location is set only when the pathway steps that have one
	 * name exactly one distinct value. Steps at "cytosol" and "cytosol" collapse to one term and
	 * set the location; "cytosol" and "membrane" give two terms and no location.
	 */
	private void buildCatalysis() {
		proteinAdapter protAdapter = new proteinAdapter(_polypeptide);
		biochemicalReactionAdapter biochemAdapter = null;
		Set<biochemicalReaction> biochemReactions = new HashSet<biochemicalReaction>();
		openControlledVocabulary location = null;
		Reaction reaction=null;
		Set<OWLIndividual> participants = new HashSet<OWLIndividual>();
		Set<String> cellularLocations = new HashSet<String>();
		
		protein Protein = protAdapter.getBioPaxEntity();
		physicalEntityParticipant participant = new DefaultphysicalEntityParticipant();
		
		for (Transformation transformation : _polypeptide.getReactions()) {
			reaction = (Reaction) transformation;
			biochemAdapter = new biochemicalReactionAdapter(reaction);
			biochemReactions.add(biochemAdapter.getBioPaxEntity());
		}
		
		//check location of Protein
		for (Transformation transformation : _polypeptide.getPathwaySteps()) {
			if (((PathwayStep) transformation).hasLocation()) {
				cellularLocations.add(((PathwayStep) transformation).getLocation());
				}
		}
		
		if (cellularLocations.size() == 1) {
			location = new DefaultopenControlledVocabulary();
			// The TERM property takes the whole one-element set.
			location.setTERM(cellularLocations);	
			participant.setCELLULAR_LOCATION(location);
		}
		_catalysis.setCONTROLLED(biochemReactions);

		participant.setPHYSICAL_ENTITY(Protein);
		
		// The controller is a single participant wrapping the converted protein.
		_catalysis.setCONTROLLER(participant);
		participants.add(participant);
		participants.addAll(biochemReactions);
		if (_polypeptide.hasName()) {
		_catalysis.setNAME(_polypeptide.getName());	
		}
	}
	
	/**
	 * Resolves only the proteins directly inside the complex and does not descend into deeper
	 * complexes. Location terms found on the components are added to the shared location set.
	 */
	private Set<Bioentity> getPolyeptidesFromComplex(complex Complex) {
		Set<Bioentity> polypeptidesOfComplex = new HashSet<Bioentity>();
		proteinAdapter protAdapter = null;
		Polypeptide child = new Polypeptide();
		physicalEntity controllerEntity = null;
		Set<physicalEntityParticipant> components = Complex.getCOMPONENTS();
		LOGGER.info("Complex "+Complex.getNAME() + " has "+components.size() + " components!");
		
		// Zero components or several components take the loop, and zero components yield an empty
		// set. With exactly one component, each fresh iterator returns that same element.
		if (!(components.size() == 1) ) {
			for ( physicalEntityParticipant component : components) {
				if (component.hasCELLULAR_LOCATION()) {
					openControlledVocabulary cellularLocation = component.getCELLULAR_LOCATION();
					if (cellularLocation.hasTERM()) {
						getCellularLocations().addAll(cellularLocation.getTERM());
					}
				}
				
				if (component.hasPHYSICAL_ENTITY()) {
					controllerEntity = component.getPHYSICAL_ENTITY();

					if (controllerEntity.canAs(protein.class)) {
						protein controllProtein  = (protein) controllerEntity.as(protein.class);
						protAdapter = new proteinAdapter(controllProtein);
						child = protAdapter.getMetabolicDBEntity();
						LOGGER.info("Subcomplex member: "+ child.getName());
						polypeptidesOfComplex.add(child);
					} else {
						// A non-protein member is logged only in the multi-component case; the
						// single-component branch skips it without logging.
						LOGGER.severe("Member of subcomplex "+Complex.getName() + " is not a protein!");
					}
				}
			}
		} else {
			if ( components.iterator().next().hasCELLULAR_LOCATION()) {
				openControlledVocabulary cellularLocation = components.iterator().next().getCELLULAR_LOCATION();
				if (cellularLocation.hasTERM()) {
					getCellularLocations().addAll(cellularLocation.getTERM());
				}
			}

			if (components.iterator().next().hasPHYSICAL_ENTITY()) {
				controllerEntity = components.iterator().next().getPHYSICAL_ENTITY();

				if (controllerEntity.canAs(protein.class)) {
					protein controllProtein  = (protein) controllerEntity.as(protein.class);
					protAdapter = new proteinAdapter(controllProtein);
					polypeptidesOfComplex.add(protAdapter.getMetabolicDBEntity());
				}	
			}	
		}
		
		return polypeptidesOfComplex;
	}
	
	/**
	 * Expects the catalysis to have a controller with a physical entity. The controller is
	 * resolved first, so the polypeptide exists before the controlled reactions are linked to it.
	 */
	private void buildReactionAndPolypeptide() {
		proteinAdapter protAdapter = null;
		biochemicalReactionAdapter biochemAdapter = null;
		Set<conversion> controlled = new HashSet<conversion>();
		Set<Bioentity> polypeptidesOfComplex = new HashSet<Bioentity>();
		Reaction reaction = new Reaction();
		// Base id for complexes. Member UniProt ids are appended with underscores, so members P1
		// and P2 give "COMPLEX_P1_P2".
		String complexUniProtId = "COMPLEX";
		
		physicalEntityParticipant controller  = _catalysis.getCONTROLLER();
		physicalEntity physEnt = controller.getPHYSICAL_ENTITY();
		
		if (physEnt.canAs(protein.class)) {
			protein controllProtein  = (protein) physEnt.as(protein.class);
			protAdapter = new proteinAdapter(controllProtein);
			_polypeptide = protAdapter.getMetabolicDBEntity();
		} else if (physEnt.canAs(complex.class)) {
			complex Complex = (complex) physEnt.as(complex.class);
			Set<physicalEntityParticipant> components = Complex.getCOMPONENTS();
			if (components.size() > 1) {
				LOGGER.info("More than one protein occur in complex "+ Complex.getNAME()+"!");
			} 
			// Several components, or none, are handled here. Nested complexes are flattened one
			// level through getPolyeptidesFromComplex, and their members join the same collected
			// set.
			if (!(components.size() == 1) ) {
				for ( physicalEntityParticipant component : components) {
					if (component.hasCELLULAR_LOCATION()) {
						openControlledVocabulary cellularLocation = component.getCELLULAR_LOCATION();
						if (cellularLocation.hasTERM()) {
							getCellularLocations().addAll(cellularLocation.getTERM());
						}
					}
					
					if (component.hasPHYSICAL_ENTITY()) {
						physicalEntity controllerEntity = component.getPHYSICAL_ENTITY();

						if (controllerEntity.canAs(protein.class)) {
							protein controllProtein  = (protein) controllerEntity.as(protein.class);
							protAdapter = new proteinAdapter(controllProtein);
							polypeptidesOfComplex.add(protAdapter.getMetabolicDBEntity());
						} else if (controllerEntity.canAs(complex.class)) {
							complex Subomplex = (complex) controllerEntity.as(complex.class);
							LOGGER.info("Complex contains a complex! Id of subcomplex is: "+ Subomplex.getName());
							polypeptidesOfComplex.addAll(getPolyeptidesFromComplex(Subomplex));
							if (polypeptidesOfComplex.size() == 1) {
								_polypeptide = (Polypeptide) polypeptidesOfComplex.iterator().next();
								} else if (polypeptidesOfComplex.size() > 1) {
								_polypeptide = new Polypeptide();
								if (Complex.hasNAME()) {
									_polypeptide.setName(Complex.getNAME());
								}
								if (Complex.hasSYNONYMS()) {
									_polypeptide.setSynonyms(DataLoadingHelper.setToString(Complex.getSYNONYMS()));
								}
								_polypeptide.getChildBioentities().addAll(polypeptidesOfComplex);
								_polypeptide.setUniprotId(complexUniProtId);	
							}
						}
					}	
				}
				// The outer complex becomes one new polypeptide carrying its name and synonyms.
				// Every collected member becomes its child, and each child points back to it as
				// parent.
				_polypeptide = new Polypeptide();
				if (Complex.hasNAME()) {
					_polypeptide.setName(Complex.getNAME());
				}
				if (Complex.hasSYNONYMS()) {
					_polypeptide.setSynonyms(DataLoadingHelper.setToString(Complex.getSYNONYMS()));
				}

				_polypeptide.getChildBioentities().addAll(polypeptidesOfComplex);
				for ( Bioentity childPolypep : polypeptidesOfComplex) {
					childPolypep.getParentBioentities().add(_polypeptide);
					if (((Polypeptide) childPolypep).hasUniprotId()) {
						complexUniProtId += "_"+((Polypeptide) childPolypep).getUniprotId();
					}
				}
				_polypeptide.setUniprotId(complexUniProtId);
				
			} else {
				// With a single component: a protein becomes the polypeptide directly. A nested
				// complex yields its single member directly, or a new complex polypeptide when it
				// has several members. An empty result leaves the polypeptide created by the
				// constructor in place.
				if ( components.iterator().next().hasCELLULAR_LOCATION()) {
					openControlledVocabulary cellularLocation = components.iterator().next().getCELLULAR_LOCATION();
					if (cellularLocation.hasTERM()) {
						getCellularLocations().addAll(cellularLocation.getTERM());
					}
				}
				
				if (components.iterator().next().hasPHYSICAL_ENTITY()) {
					physicalEntity controllerEntity = components.iterator().next().getPHYSICAL_ENTITY();

					if (controllerEntity.canAs(protein.class)) {
						protein controllProtein  = (protein) controllerEntity.as(protein.class);
						protAdapter = new proteinAdapter(controllProtein);
						_polypeptide = protAdapter.getMetabolicDBEntity();
					} else if (controllerEntity.canAs(complex.class)) {
						complex Subomplex = (complex) controllerEntity.as(complex.class);
						LOGGER.info("Complex contains a complex! Id of subcomplex is: "+ Subomplex.getName());
						polypeptidesOfComplex = getPolyeptidesFromComplex(Subomplex);
						if (polypeptidesOfComplex.size() == 1) {
							_polypeptide = (Polypeptide) polypeptidesOfComplex.iterator().next();
							} else if (polypeptidesOfComplex.size() > 1) {
							_polypeptide = new Polypeptide();
							if (Complex.hasNAME()) {
								_polypeptide.setName(Complex.getNAME());
							}
							if (Complex.hasSYNONYMS()) {
								_polypeptide.setSynonyms(DataLoadingHelper.setToString(Complex.getSYNONYMS()));
							}

							_polypeptide.getChildBioentities().addAll(polypeptidesOfComplex);
							for ( Bioentity childPolypep : polypeptidesOfComplex) {
								childPolypep.getParentBioentities().add(_polypeptide);

								if (((Polypeptide) childPolypep).hasUniprotId()) {
									complexUniProtId += "_"+((Polypeptide) childPolypep).getUniprotId();
								}
							}
							_polypeptide.setUniprotId(complexUniProtId);	
						}
					}	
				}	
			}
			
		} else {
			// In this case the polypeptide stays the empty instance from the constructor, and the
			// reactions are still attached to it.
			LOGGER.warning("Given controller in catalysis is neither a protein nor a complex!");
		}
		
		controlled = _catalysis.getCONTROLLED();
		
		// Elements are checked for String before the cast because the controlled set can hold
		// plain strings. Conversions that cannot be viewed as a biochemicalReaction are skipped.
		for( Object controlledConversionObj:controlled) {
			if (controlledConversionObj instanceof String) {
				LOGGER.warning("Biochemical reactions controlled by catalysis "+_catalysis.getName()+" are not of type conversion but of type string!");
			} else {
				conversion controlledConversion = (conversion) controlledConversionObj;
				if (controlledConversion.canAs(biochemicalReaction.class)) {
					biochemicalReaction biochemReaction = (biochemicalReaction) controlledConversion.as(biochemicalReaction.class);
					biochemAdapter = new biochemicalReactionAdapter(biochemReaction);
					reaction = biochemAdapter.getMetabolicDBEntity();
					// EC numbers are linked both ways. For a complex, its children get the same EC
					// numbers, so each member polypeptide carries the same reaction and EC links
					// as the complex.
					if (!reaction.getEcnumbers().isEmpty()) {
						_polypeptide.getEcnumbers().addAll( reaction.getEcnumbers());
						for ( Ecnumber ec: reaction.getEcnumbers()) {
							ec.getPolypeptides().add(_polypeptide);
							if (!_polypeptide.getChildBioentities().isEmpty()) {
								ec.getPolypeptides().addAll(_polypeptide.getChildBioentities());
							}
						}	
					}
					_polypeptide.getReactions().add(reaction);
					if (!_polypeptide.getChildBioentities().isEmpty()) {
						for ( Bioentity child: _polypeptide.getChildBioentities()) {
							((Polypeptide) child).getReactions().add(reaction);
							reaction.getPolypeptides().add((Polypeptide) child);
							((Polypeptide) child).getEcnumbers().addAll(reaction.getEcnumbers());
						}
					}
					
					System.out.println("Adding reaction "+reaction.getEquation() +" to polypeptide "+_polypeptide.getName()+"!");
					System.out.println("Polypeptide "+_polypeptide.getName()+" should be associated to "+controlled.size() +" conversions!");
					
					// The back-link from reaction to polypeptide is added last, after any children
					// have already been added to the reaction.
					reaction.getPolypeptides().add(_polypeptide);
					_reactions.add(reaction);
				}
			}	
		}
		// Only named polypeptides get the fallback id. A missing id, or a bare "COMPLEX" whose
		// members had no ids, becomes MISSING_UNIPROT_ID followed by the name. Unnamed
		// polypeptides keep whatever id they have.
		if (_polypeptide.hasName()) {
			if (!_polypeptide.hasUniprotId() || _polypeptide.getUniprotId().equals("COMPLEX")) {
				_polypeptide.setUniprotId(MISSING_UNIPROT_ID+_polypeptide.getName());
			}
		}
		
	}

	public Polypeptide getMetabolicDBEntity() {
		return _polypeptide;
	}
	
	public catalysis getBioPaxEntity() {
		return _catalysis;
	}

	/**
	 * Returns the field itself, so changes made by the caller affect this adapter's set.
	 */
	public Set<String> getCellularLocations() {
		return _cellularLocations;
	}
}
