/*
 * Prints reactions, polypeptides, pathway steps and whole pathways to the console as nested,
 * labelled text. printPathway numbers each step and hands it to printPathwayStep. That method
 * prints linked step names and main compounds, passes each polypeptide to printCatalysis and each
 * polypeptide-less reaction to printReaction, and printCatalysis in turn prints its reactions
 * through printReaction. The methods keep no state and only read the objects passed in, but they
 * cast members of Bioentity and Transformation sets to concrete subclasses, so callers must pass
 * data whose sets hold the expected types.
 */
package be.ac.valtevel.bigre.metabolicdatabase.util;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides static methods for printing metabolic and biological data
 * objects and their content with the aim of quickly visualising their content.
 *
 */
public class MetabolicDBObjectPrinter {
	
	/**
	 * This method prints the contents of a reaction in the Java console.
	 * @param reaction
	 */
	public static void printReaction(Reaction reaction) {
		System.out.println (reaction.toString());
		
		if (!reaction.getEcnumbers().isEmpty()) {
			System.out.println ("EC numbers associated to reaction: " + MetabolicDBHelperTools.EcNumberSetToString(reaction.getEcnumbers()).toString());
		}
		
		System.out.println ("Compounds in reaction:");
		
		// An empty compound set is reported on standard error rather than standard output.
		if(!reaction.getReactionVersusCompound().isEmpty()){
			Set<ReactionVersusCompound> reactionVcompounds = reaction.getReactionVersusCompound();
			for (ReactionVersusCompound rvC: reactionVcompounds) {
			
				// Each compound is printed under its side, by KEGG id when it has one and
				// otherwise by BioCyc unique id; a side value other than "L" or "R" prints nothing
				// for that compound.
				if (rvC.hasSide()) {		
					if (rvC.getSide().equals("L")) {
						System.out.println ("Left side compound: ");
						if (rvC.getCompound().hasKeggId()) System.out.println(rvC.getCompound().getKeggId());
						else System.out.println (rvC.getCompound().getBiocycUniqueId());
					}
					
					else if (rvC.getSide().equals("R")) {
						System.out.println ("Right side compound: ");
						if (rvC.getCompound().hasKeggId()) System.out.println(rvC.getCompound().getKeggId());
						else System.out.println (rvC.getCompound().getBiocycUniqueId());
					}
				} else System.out.println ("Side annotation is missing!"); 
			}
		}
		else System.err.println ("Compounds of reaction missing!");
	}
	
	
	
	/**
	 * This method prints the content of a polypeptide/catalysis in the Java console.
	 * @param pop
	 */
	public static void printCatalysis (Polypeptide pop) {
		System.out.println(pop.toString());
		
		if (!pop.getChildBioentities().isEmpty()) {
			System.out.println ("Child entities of " + pop.getName() + ":");
			for (Bioentity child: pop.getChildBioentities()) {
				System.out.println (child.toString());
				
				System.out.println ("Genes coding child:");
				// Every child and parent is cast to Polypeptide and each of its genes to Gene, so
				// any other Bioentity subtype in these sets throws ClassCastException.
				for (Bioentity bio: ((Polypeptide) child).getGenes()) {
					System.out.println (((Gene) bio).toString());
				}
			}
		}
		
		if (!pop.getParentBioentities().isEmpty()) {
			System.out.println ("Parent entities of " + pop.getName() + ":");
			for (Bioentity parent: pop.getParentBioentities()) {
				System.out.println (parent.toString());
				
				System.out.println ("Genes coding parent:");
				for (Bioentity bio: ((Polypeptide) parent).getGenes()) {
					System.out.println (((Gene) bio).toString());
				}
			}
		}
		
		System.out.println ("Genes coding polypeptide");
		
		if (!pop.getGenes().isEmpty()) {
			Set<Bioentity> genes = pop.getGenes();
			for (Bioentity geneB: genes) {
				Gene gene = (Gene) geneB;
				System.out.println (gene.toString());
			}
		}
		
		Set<Transformation> reactions = pop.getReactions();
		System.out.println ("Reactions catalysed by polypeptide:");
		// Each catalysed reaction is printed in full through printReaction, so a reaction shared
		// by several polypeptides appears once per polypeptide.
		for (Transformation transR: reactions) {
			printReaction ((Reaction) transR);
		}	
		
		Set<Ecnumber> ecnumbers = pop.getEcnumbers();
		System.out.println ("EC numbers of polypeptide:");
		for (Ecnumber ec: ecnumbers) {
			System.out.println (ec.getEcNumber());
		}
	}
	
	public static void printPathwayStep (PathwayStep step) {
		Set<String> mainCompounds = new HashSet<String>();	
		
		System.out.println(step.toString());
		
		if (!step.getPredeccessorSteps().isEmpty()) {
			System.out.println ("Previous steps: ");
			for (Transformation stepT: step.getPredeccessorSteps()) {
				System.out.print(stepT.getName() + " ");
			}
			System.out.println();
		}
		
		if (!step.getSuccessorSteps().isEmpty()) {
			System.out.println ("Next steps: ");

			for (Transformation stepT: step.getSuccessorSteps()) {
				System.out.print(stepT.getName() + " ");
			}
			System.out.println();
		}
		
		if (!step.getMainCompounds().isEmpty()) {
			
			// Conversion with the flag set to false is tried first; only if it yields no strings
			// is the same compound set converted again with the flag set to true.
			mainCompounds =  MetabolicDBHelperTools.compoundSetToStringSet (step.getMainCompounds(), false);
			
			if (mainCompounds.isEmpty()) {
				mainCompounds =  MetabolicDBHelperTools.compoundSetToStringSet (step.getMainCompounds(), true);
			}
			System.out.println("Main compounds: " + mainCompounds.toString());
		}	
		else System.out.println ("No main compounds annotated for pathway step " + step.getName() + ".");
		
		if (!step.getPolypeptides().isEmpty()) {		
			Set<Bioentity> polypeptides = step.getPolypeptides();
			System.out.println ("Polypeptides in pathway step:");
			for (Bioentity entity: polypeptides) {
				System.out.println ("Polypeptide");
				Polypeptide pop = (Polypeptide) entity;
				printCatalysis (pop);
			}
		}	
		
		// Only reactions whose own polypeptide set is empty are printed here; reactions that have
		// polypeptides are printed, if at all, through printCatalysis above.
		for (Transformation reactionT: step.getReactions()) {
			if (((Reaction) reactionT).getPolypeptides().isEmpty()) {
				System.out.println ("Reaction not catalysed by polypeptide: ");
				printReaction ((Reaction) reactionT);
			}
		}
		
	}
	
	/**
	 * This method prints the contents of a Pathway object and all it steps to Java console.
	 * @param pathway
	 */
	public static void printPathway (Pathway pathway) {
		// The counter starts at 1 and follows the iteration order of getPathwaySteps, so a pathway
		// with three steps prints the headers Step: 1 to Step: 3; each element is cast to
		// PathwayStep.
		int stepCounter = 1;
		System.out.println ("======= Pathway ==================");
		System.out.println (pathway);
		System.out.println ("======== Pathway steps =================");
		System.out.println ("Pathway consists of " + pathway.getPathwaySteps().size() + " steps.");
		for (Transformation stepT: pathway.getPathwaySteps()) {
			System.out.println ("----------- Step: " + stepCounter + "  -------------------");
			printPathwayStep ((PathwayStep) stepT);
			stepCounter++;
		}	
	}
}
