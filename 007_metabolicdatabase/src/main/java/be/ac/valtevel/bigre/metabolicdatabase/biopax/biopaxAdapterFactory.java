/*
 * Converts between BioPAX entities and metabolic database objects by choosing an adapter class
 * from the runtime type of the argument. getBioPaxAdapter and getMetabolicDBAdapter do the type
 * dispatch in each direction. getMetabolicDBObject and getBioPaxEntity wrap them and return the
 * converted object that the adapter holds. The two getMetabolicDBObject overloads also configure
 * pathway and pathway-step adapters before reading their result. logToFile sends the logger shared
 * by all adapters to a file.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.parse.BioCycMainCompoundFileParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.bioSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.catalysis;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.dataSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathway;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathwayStep;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.smallMolecule;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

public class biopaxAdapterFactory {
	
	
	/**
	 * The instanceof checks run in a fixed order and the first match wins. A type with no matching
	 * branch prints a message to standard error and returns null.
	 */
	public static biopaxAdapter getBioPaxAdapter(Object biopaxEntity) {
		biopaxAdapter adapter = null;
		
		// Calling getClass on the argument means a null entity throws NullPointerException here.
		System.out.println(""+("biopax entity class: "+biopaxEntity.getClass().getName()));
		
		if (biopaxEntity instanceof smallMolecule) {
			adapter = new smallMoleculeAdapter((smallMolecule) biopaxEntity);
		} else if (biopaxEntity instanceof biochemicalReaction) {
			adapter = new biochemicalReactionAdapter((biochemicalReaction) biopaxEntity);
		} else if (biopaxEntity instanceof protein) {
			adapter = new proteinAdapter((protein) biopaxEntity);
		} else if (biopaxEntity instanceof catalysis) {
			adapter = new catalysisAdapter((catalysis) biopaxEntity);
		} else if (biopaxEntity instanceof pathwayStep) {
			adapter = new pathwayStepAdapter((pathwayStep) biopaxEntity);	
		} else if (biopaxEntity instanceof pathway) {
			adapter = new pathwayAdapter((pathway) biopaxEntity);
		} else if (biopaxEntity instanceof dataSource) {
			adapter = new dataSourceAdapter((dataSource) biopaxEntity);
		} else if (biopaxEntity instanceof bioSource) {
			adapter = new organismAdapter((bioSource) biopaxEntity);
		} else //continue with additional biopax adapters like smallMolecule.. 
		{
			System.err.println (biopaxAdapterFactory.class.getName() + " No suitable adapter for biopax entity "+ biopaxEntity.getClass().getName()+"implemented!");
		}
		return adapter;
	}
	
	/**
	 * Runs in the reverse direction. A Polypeptide with no reactions becomes a plain protein, and
	 * one with reactions becomes a catalysis. For example, a polypeptide with two reactions goes
	 * to catalysisAdapter, which builds one catalysis controlling both reactions.
	 */
	public static biopaxAdapter getMetabolicDBAdapter(Object metabolicDBObject) {
		biopaxAdapter adapter = null;
		
		// A null argument fails every instanceof check and reaches the error branch, where
		// getClass throws NullPointerException.
		if ( metabolicDBObject instanceof Compound) {
			adapter = new smallMoleculeAdapter((Compound)metabolicDBObject);
		} else if ( metabolicDBObject instanceof Polypeptide) {
			Polypeptide polypeptide = (Polypeptide) metabolicDBObject;
			if (polypeptide.getReactions().isEmpty()) {
				adapter = new proteinAdapter(polypeptide);
			} else {
				adapter = new catalysisAdapter(polypeptide);
			}
		} else if (metabolicDBObject instanceof Reaction) {
			adapter = new biochemicalReactionAdapter((Reaction) metabolicDBObject);
		} else if (metabolicDBObject instanceof PathwayStep) {
			adapter = new pathwayStepAdapter((PathwayStep) metabolicDBObject);	
		} else if (metabolicDBObject instanceof Pathway) {
			adapter = new pathwayAdapter((Pathway) metabolicDBObject);
		} else if (metabolicDBObject instanceof Database) {
			adapter = new dataSourceAdapter((Database) metabolicDBObject);
		} else if (metabolicDBObject instanceof Organism) {
			adapter = new organismAdapter((Organism) metabolicDBObject);
		} else //continue with additional biopax adapters like smallMolecule.. 
		{
			System.err.println (biopaxAdapterFactory.class.getName() + " No suitable adapter for metabolicDB object "+ metabolicDBObject.getClass().getName()+"implemented!");
		}
		return adapter;
	}
	
	/**
	 * The argument must be one of the types handled by getBioPaxAdapter; otherwise the adapter is
	 * null and the call on the last line throws.
	 */
	public static Object getMetabolicDBObject(Object biopaxEntity) {
		biopaxAdapter adapter = getBioPaxAdapter(biopaxEntity);
		// The pathway database is set to "unknown" before getMetabolicDBEntity is called, so the
		// value is in place when the entity is read.
		if (adapter instanceof pathwayStepAdapter) {
			((pathwayStepAdapter) adapter).setPathwayDB("unknown");
		}
		return adapter.getMetabolicDBEntity();
	}
	
	/**
	 * Same as the single-argument form, but the main-compound parser is also handed to pathway and
	 * pathway-step adapters before their entity is read.
	 */
	public static Object getMetabolicDBObject(Object biopaxEntity, BioCycMainCompoundFileParser parser) {
		biopaxAdapter adapter = getBioPaxAdapter(biopaxEntity);
		if (adapter instanceof pathwayAdapter) {
			((pathwayAdapter) adapter).setMainCompoundParser(parser);
		} else if (adapter instanceof pathwayStepAdapter) {
			((pathwayStepAdapter) adapter).setMainCompoundParser(parser);
			((pathwayStepAdapter) adapter).setPathwayDB("unknown");
		}
		return adapter.getMetabolicDBEntity();
	}
	
	/**
	 * The argument must be one of the types handled by getMetabolicDBAdapter, or the adapter is
	 * null and getBioPaxEntity throws.
	 */
	public static Object getBioPaxEntity(Object metabolicDBObject) {
		biopaxAdapter adapter = getMetabolicDBAdapter(metabolicDBObject);
		return adapter.getBioPaxEntity();
	}
	
	/**
	 * Each call adds a further handler to biopaxAdapter.LOGGER, so calling it twice logs to both
	 * files. FileHandler overwrites an existing file by default. On IOException the stack trace is
	 * printed and the logger is left unchanged.
	 */
	public static void logToFile(String fileName) {
		
		FileHandler fh;

		try {		
			// This block configure the logger with handler and formatter 
		        fh = new FileHandler(fileName);
		        fh.setFormatter(new SimpleFormatter());
		        biopaxAdapter.LOGGER.addHandler(fh);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
