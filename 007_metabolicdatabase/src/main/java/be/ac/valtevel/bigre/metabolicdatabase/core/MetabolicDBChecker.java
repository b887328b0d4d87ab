/*
 * Checks a Hibernate-backed metabolic database for bad entries and, depending on public boolean
 * flags, repairs them, keeping a running text report of what it finds and changes.
 * checkMetabolicDB drives the work. It may first build and commit subreactions from ids collected
 * by setMissingSubreactionsFile, using lookup maps loaded from the rpair file. It then scans the
 * named database, filling shared sets of compounds and polypeptides, and can drop EC number to
 * reaction links that a KEGG graph set through setKEGGGraphDataLinker does not confirm. Finally it
 * deletes or relabels the collected entries. The test flag skips every database write, and callers
 * must have a current session with an open transaction.
 */
package be.ac.valtevel.bigre.metabolicdatabase.core;

import be.ac.valtevel.bigre.keggclient.client.KeggClient;
import be.ac.valtevel.bigre.metabolicdatabase.commit.CatalysisCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.SubreactionCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.EcnumberDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.TransformationDAO;
import be.ac.valtevel.bigre.metabolicdatabase.kegg.KGMLFilesParser;
import be.ac.valtevel.bigre.metabolicdatabase.parse.MetabolicGDLParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.queries.DatabaseGetter;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.hibernate.HibernateException;

public class MetabolicDBChecker {
	
	/**
	 * Accumulated report text. The constructor starts it with a dated header line, and the other
	 * steps append lines to it. setReport replaces the whole text, header included.
	 */
	private String report = "";
	/**
	 * Subreaction ids gathered by setMissingSubreactionsFile. Only ids starting with "A" are kept,
	 * and later calls add to the set without clearing it.
	 */
	private Set<String> collectedSubreactions;
	/**
	 * Filled by findProblematicEntries and consumed by deleteCompounds. It stays empty unless
	 * checkReactions is on and dbName contains "kegg".
	 */
	private Set<Compound> compoundsToDelete;
	/**
	 * Polypeptides found empty by findProblematicEntries. They are taken from every database, not
	 * only dbName.
	 */
	private List<Polypeptide> polypeptidesToDelete;
	/**
	 * Compounds with no name or an empty name. updateCompoundLabels later fetches their labels.
	 */
	private Set<Compound> compoundsMissingName;
	private Set<ReactionVersusCompound> reactionCompoundRelationsToCheck;  // contains reaction-compound relations which are double in database
	
	/**
	 * Maps a joined reaction and subreaction key to the rpair class, filled by loadRPairFile.
	 * Values are typed Object because the parser's result is cast without checks.
	 */
	private HashMap<String, Object> reactionSubreactionVersusRPairType;
	/**
	 * Subreaction id to left compound id. collectSubreactionsToCommit casts each value to String.
	 */
	private HashMap<String, Object> subreactionVersusLeftCompound;
	private HashMap<String, Object> subreactionVersusRightCompound;
	/**
	 * Subreaction id to its reaction id or ids. A value may be a single String or a Collection,
	 * which is why getSetFromObject is used on it.
	 */
	private HashMap<String, Object> subreactionVersusReaction;
	/**
	 * Detached Subreaction objects built by collectSubreactionsToCommit and later sent one by one
	 * to SubreactionCommitter.
	 */
	private Set<Subreaction> subreactionsToCommit;
	
	/**
	 * EC number to the set of KEGG reaction ids that carry it in the KEGG graph. While this map is
	 * empty, correctECNumbersInMetabolicDB changes nothing.
	 */
	private HashMap<String, Set<String>> ecNumberVersusReactions;
	/**
	 * Graph used as the reference for EC checks. Until it is replaced, it is a placeholder whose
	 * identifier is "Dummy".
	 */
	private GraphDataLinker KEGGGraphDataLinker;	
	private Logger LOGGER = Logger.getLogger(MetabolicDBChecker.class.getName());
	
	/**
	 * Action flags read by checkMetabolicDB and findProblematicEntries. The constructor sets all
	 * of them to false.
	 */
	public boolean deleteIncorrectCompounds;
	public boolean deleteEmptyPolypeptides;
	public boolean addMissingCompoundLabels;
	public boolean deleteIncorrectECNumberReactionRelations;
	public boolean submitMissingSubreactions;
	/**
	 * When true, every makePersistent, makeTransient, commit and collection replacement is
	 * skipped, but report lines and console output are still produced.
	 */
	public boolean test;
	public boolean checkReactions;
	
	/**
	 * Name passed to DatabaseGetter. Reaction, compound and label checks run only if it contains
	 * "kegg" in any letter case.
	 */
	public String dbName;
	/**
	 * Input file parsed four times by loadRPairFile, each time with different key and value
	 * columns.
	 */
	public static String RPAIR_FILE_LOCATION = "/Users/jdoe/Documents/Documents_jdoe/PathwayInference/KEGG_Side_Main_Compound_Annotation/rpairs.tab";
	
	
	/**
	 * Sets up a checker that does nothing destructive until flags are set, and targets "KEGG
	 * PATHWAY" by default.
	 */
	public MetabolicDBChecker(){
		this.deleteIncorrectCompounds = false;
		this.deleteEmptyPolypeptides = false;
		this.addMissingCompoundLabels = false;
		this.deleteIncorrectECNumberReactionRelations = false;
		this.checkReactions = false;	    
	    this.submitMissingSubreactions = false;
		this.test = false;	    
	    this.dbName = "KEGG PATHWAY";
	    this.collectedSubreactions = new HashSet<String>();
	    this.subreactionsToCommit	 = new HashSet<Subreaction>();
	    this.reactionSubreactionVersusRPairType = new HashMap<String, Object>();
	    this.subreactionVersusLeftCompound = new HashMap<String, Object>();
	    this.subreactionVersusRightCompound = new HashMap<String, Object>();
	    this.subreactionVersusReaction = new HashMap<String, Object>();
	    
	    this.compoundsToDelete = new HashSet<Compound>();
	    this.polypeptidesToDelete = new ArrayList<Polypeptide>();
	    this.compoundsMissingName = new HashSet<Compound>();
	    this.reactionCompoundRelationsToCheck = new HashSet<ReactionVersusCompound>();
	    
	    // The "Dummy" identifier is the sentinel that loadECNumberVersusReactionsFromGraph tests
	    // for, to refuse a graph that was never set.
	    this.KEGGGraphDataLinker = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
	    this.ecNumberVersusReactions = new HashMap<String, Set<String>>();
	    Date today = new Date();
	    this.setReport("# " + today.toString() + " Metabolic database checker report " + "\n");
	}
	
	/**
	 * loads rpair file
	 */
	private void loadRPairFile() {
		
		// parse rPairfile
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(RPAIR_FILE_LOCATION);		
		// All four parsers share the same header setting and differ only in their columns. Each
		// parse makes its own full pass over the file.
		parser.setHeaderLineNumber(1);
		parser.setKeyColumn(0);
		parser.setKeyColumn2(1);
		// Keys are built from columns 0 and 1. collectSubreactionsToCommit looks them up as
		// reaction id + "_" + subreaction id, so the joined key must take that form for the rpair
		// class to be found.
		parser.joinColumns = true;
		parser.setValueColumn(4);
		this.reactionSubreactionVersusRPairType = (HashMap<String,Object>) parser.parse();
		
		parser = new TwoColumnHashMapParser(RPAIR_FILE_LOCATION);		
		parser.setHeaderLineNumber(1);
		parser.setKeyColumn(1);
		parser.setValueColumn(2);
		this.subreactionVersusLeftCompound = (HashMap<String,Object>) parser.parse();
		
		parser = new TwoColumnHashMapParser(RPAIR_FILE_LOCATION);		
		parser.setHeaderLineNumber(1);
		parser.setKeyColumn(1);
		parser.setValueColumn(3);
		this.subreactionVersusRightCompound = (HashMap<String,Object>) parser.parse();
		
		parser = new TwoColumnHashMapParser(RPAIR_FILE_LOCATION);		
		parser.setHeaderLineNumber(1);
		parser.setKeyColumn(1);
		parser.setValueColumn(0);
		// With column 1 as the key, a subreaction listed on several lines can map to several
		// reactions. This is why values here may be collections.
		this.subreactionVersusReaction = (HashMap<String,Object>) parser.parse();				
	}	

	/**
	 * Builds a map from EC number to the KEGG ids of every reaction node annotated with it, merged over
	 * all nodes. Only nodes whose ObjectType is "Reaction" and that carry an EC annotation count.
	 * If the graph is still the placeholder, the map stays empty and the EC correction only logs.
	 */
	private void loadECNumberVersusReactionsFromGraph(){		
		if ( this.getKEGGGraphDataLinker().getGraph().getIdentifier().equals("Dummy") ) {
    		LOGGER.info("Set KEGG GraphDataLinker first!");
    	}
    	else {    		
    		// This initial value is only a placeholder. It is overwritten for every matching node.
    		Vector<String> ecNumbers = new Vector<String>();
    		Set<String> reactions = new HashSet<String>();
    		
    		for(Node node : this.getKEGGGraphDataLinker().getGraph().getNodes() ){			
    			if ( this.getKEGGGraphDataLinker().hasDataAnnotation(node.getIdentifier(), "ObjectType") &&
    					this.getKEGGGraphDataLinker().getDataAnnotation(node.getIdentifier(), "ObjectType").equals("Reaction") &&				
    					this.getKEGGGraphDataLinker().hasDataAnnotation(node.getIdentifier(), MetabolicGDLParser.EC_NUMBER) ){			

    				// The EC annotation is cast to Vector<String>, so a node annotated with any
    				// other type makes this cast fail at run time.
    				ecNumbers = (Vector<String>)this.getKEGGGraphDataLinker().getDataAnnotation(node.getIdentifier(), MetabolicGDLParser.EC_NUMBER);				
    				// the KEGG id of a direction node ("R00001>") is its ExclusionAttribute
    				String reactionId = this.getKEGGGraphDataLinker().hasDataAnnotation(node.getIdentifier(), "ExclusionAttribute") ? (String)this.getKEGGGraphDataLinker().getDataAnnotation(node.getIdentifier(), "ExclusionAttribute") : node.getIdentifier();
    				for(String ec : ecNumbers){
    					if(this.ecNumberVersusReactions.containsKey(ec)){
    						this.ecNumberVersusReactions.get(ec).add(reactionId);
    					}
    					else{
    						reactions = new HashSet<String>();
     						reactions.add(reactionId);
    						this.ecNumberVersusReactions.put(ec, reactions);
    					}		    	
    				}
    			}
    		}
    	}
	}
	
	/**
	 * exclude wrong EC numbers associations from metabolic DB
	 */
	private void correctECNumbersInMetabolicDB(){		
		// These initial values are replaced inside the loop.
		List<Ecnumber> ecnumbers = new ArrayList<Ecnumber>();
		Reaction reaction = new Reaction();
		
		Set<Transformation> reducedReactionSet = new HashSet<Transformation>();
		Set<Ecnumber> reducedECSet = new HashSet<Ecnumber>();
		int reactionsBefore = 0;
		int ecsBefore = 0;		
		boolean print = false;
		
		DAOFactory factory = DAOFactory.instance( DAOFactory.HIBERNATE );
		EcnumberDAO ecDAO = factory.getEcnumberDAO();
		TransformationDAO transDAO = factory.getTransformationDAO();	
		boolean updateCollections = false;
		
		if( !this.ecNumberVersusReactions.isEmpty() ) {  //  collections should be loaded
			
			// Loads every Ecnumber in the database through the current session, not only those
			// linked to dbName.
			ecnumbers = InitSessionFactory.getInstance().getCurrentSession().createCriteria(Ecnumber.class).list();
			for(Ecnumber ec : ecnumbers){
				updateCollections=false;
				// Before counts are taken here so that later report lines can give how many links
				// were dropped.
				reactionsBefore = ec.getReactions().size();
				reducedReactionSet = new HashSet<Transformation>();
				// A reaction is kept unless it has a KEGG id, its EC number is in the graph map,
				// and the map's set lacks that id. Example: EC e maps to {R1} and links R1, R2 and
				// X, where X has no KEGG id. The result is {R1, X}, with one report line for R2.
				for(Transformation reactionT : ec.getReactions()){
					reaction = (Reaction)reactionT;
					if(reaction.hasKeggId()){  // only reactions with KEGG ids can be checked against the KEGG graph
						if(this.ecNumberVersusReactions.containsKey( ec.getEcNumber()) ){
							if(!this.ecNumberVersusReactions.get(ec.getEcNumber()).contains( reaction.getKeggId() ) ){
								this.report += "Removed association between ec number: " + ec.getEcNumber() + " and reaction " + reaction.getKeggId() + " \n";
								updateCollections=true;									
							}
							else{
								reducedReactionSet.add(reaction); 
							}
						}
						else{ // no kegg reaction association for ec number -> reaction association
							reducedReactionSet.add(reaction);
						}	
					}
					else{
						reducedReactionSet.add(reaction); // no kegg id anyway
					}
				}	
				// Second pass over the same, still unchanged reaction collection. It removes this
				// EC number from each dropped reaction's own EC set, so the link is cut on both
				// sides.
				if(updateCollections){ // ec-reaction collection needs to be corrected
					for(Transformation trans : ec.getReactions()){
						if( ( (Reaction) trans ).hasKeggId() ){							
    						// Console tracing turns on only for two fixed KEGG reaction ids and is
    						// switched off again after each reaction.
    						if( ( (Reaction) trans).getKeggId().equals("R00472") || ( (Reaction) trans).getKeggId().equals("R00479") ){
    							print = true;
    						}
    						if(print)
    							System.out.println("reaction " + trans.getName());
    						if(print)
    							System.out.println("ec " + ec.getEcNumber());
    						if(print)
    							System.out.println( this.ecNumberVersusReactions.get( ec.getEcNumber()).toString() );
    						// The get is non-null here because updateCollections is set only when
    						// the map contains this EC number.
    						if( !this.ecNumberVersusReactions.get( ec.getEcNumber()).contains( ( (Reaction)trans ).getKeggId() ) ){								
    							if(print)
    								System.out.println("reaction set of ec number " + ec.getEcNumber() +
    								  " does not contain reaction " + trans.getName() + "!" );
    							
    							// EC numbers are compared by their string value, so every entry
    							// with the same number string is left out of the reaction's new
    							// set.
    							reducedECSet = new HashSet<Ecnumber>();
    							ecsBefore = ( (Reaction)trans ).getEcnumbers().size();
    							for(Ecnumber ecInReaction : ( (Reaction)trans ).getEcnumbers() ){
    								if( !ecInReaction.getEcNumber().equals(ec.getEcNumber()) ){
    									reducedECSet.add(ecInReaction);
    									if(print)
    										System.out.println("adding to reduced ec set: " + ecInReaction.getEcNumber() );
    								}
    								else{
    									if(print)
    										System.out.println("not adding to reduced ec set: " + ecInReaction.getEcNumber() );
    									this.report += "Removing ec number " + ecInReaction.getEcNumber() + " from reaction " + trans.getName() + " \n";
    								}
    							}
    							if(!this.test){
    							   ( (Reaction) trans ).setEcnumbers(reducedECSet);
    							}
    							// In test mode the set is not replaced, so this line always
    							// reports 0 removed.
    							this.report += "Removed " + ( ecsBefore - ( (Reaction) trans ).getEcnumbers().size() ) + " ec numbers from reaction " + trans.getName() + " \n";
 						    }
						    else{
	        				  if(print)
							      System.out.println("ec num versus reaction does contain ec - reaction association");
						    }	
						    print=false;
						}						
					}
					if(!this.test){
					  ec.setReactions(reducedReactionSet);
					}
					// In test mode this count is 0 for the same reason.
					this.report += "Removed " + ( reactionsBefore - ec.getReactions().size() ) + " reactions from ec number " + ec.getEcNumber() + " \n"; 
					if(!this.test){
					  // Persists each reaction left in the reduced set, then the EC number itself.
					  for( Transformation trans : ec.getReactions() ){
						transDAO.makePersistent(trans);
					  }
					  ecDAO.makePersistent(ec);
					}
				}
			}						
		}
		else{
			// Also reached when a graph was set but no reaction node carried an EC annotation.
			LOGGER.info("No KEGG graph set. Correction of wrong ECnumber-Reaction relationships is impossible!");
		}
	}
	
	/**
	 * Normalises a map value to a set of strings. Null or any other type gives an empty set. The
	 * collection branch adds its elements without checking their type.
	 */
	private Set<String> getSetFromObject(Object obj){
		Set<String> stringSet = new HashSet<String>();
		if(obj instanceof Collection){
			stringSet.addAll( (Collection) obj);			
		}
		else if(obj instanceof String){
			stringSet.add( (String) obj );
		}
		return stringSet;
	}
	
	/**
	 * Collects subreactions to submit to metabolic database.
	 */
	private void collectSubreactionsToCommit(){
		// Builds one detached Subreaction per collected id. The referenced reactions and compounds
		// are fresh objects carrying only a KEGG id, so the committer is left to resolve them
		// against the database.
		Subreaction subreaction = new Subreaction();
		Reaction reaction = new Reaction();
		Compound leftCompound = new Compound();
		Compound rightCompound = new Compound();

		ReactionVersusSubreaction rVS = new ReactionVersusSubreaction();
		ReactionVersusCompound rVCleft = new ReactionVersusCompound();
		ReactionVersusCompound rVCright = new ReactionVersusCompound();
		Set<ReactionVersusSubreaction> rVSset = new HashSet<ReactionVersusSubreaction>();
		Set<ReactionVersusCompound> rVCSet = new HashSet<ReactionVersusCompound>();
		
		Set<String> reactions = new HashSet<String>();
		String leftCompoundId = "";
		String rightCompoundId = "";
		String rpairType = "";

		for(String subreactionKeggId : this.collectedSubreactions){
			subreaction = new Subreaction();
			rVCSet = new HashSet<ReactionVersusCompound>();
		    rVSset = new HashSet<ReactionVersusSubreaction>();
			subreaction.setKeggId(subreactionKeggId);

			// An id missing from the map gives an empty set, so the subreaction gets no reaction
			// links.
			reactions = getSetFromObject( this.subreactionVersusReaction.get(subreactionKeggId) );
			for(String reactionSetMember : reactions){ // A subreaction can be associated to several reactions						
				// This is null when the joined key is absent from the rpair-type map.
				rpairType = ( String ) this.reactionSubreactionVersusRPairType.get( reactionSetMember + "_" + subreactionKeggId );
				rVS = new ReactionVersusSubreaction();					
				reaction = new Reaction();
				reaction.setKeggId(reactionSetMember);
				rVS.setReaction(reaction);
				rVS.setSubreaction(subreaction);
				rVS.setRpairClass(rpairType);

				// The link is added on both ends, to the reaction and later to the subreaction.
				reaction.getReactionVersusSubreaction().add(rVS);
				rVSset.add(rVS);
			}
			leftCompoundId = (String) this.subreactionVersusLeftCompound.get(subreactionKeggId);
			rightCompoundId = (String) this.subreactionVersusRightCompound.get(subreactionKeggId);

			leftCompound = new Compound();
			leftCompound.setKeggId(leftCompoundId);
			rightCompound = new Compound();
			rightCompound.setKeggId(rightCompoundId);

			rVCleft = new ReactionVersusCompound();
			rVCleft.setCompound(leftCompound);
			// The subreaction itself stands in the reaction role of the compound link, with side
			// "L" for left and "R" for right.
			rVCleft.setReaction(subreaction);
			rVCleft.setSide("L");

			leftCompound.getReactionVersusCompound().add(rVCleft);
			rVCSet.add(rVCleft);

			rVCright = new ReactionVersusCompound();
			rVCright.setCompound(rightCompound);
			rVCright.setReaction(subreaction);
			rVCright.setSide("R");

			rightCompound.getReactionVersusCompound().add(rVCright);
            rVCSet.add(rVCright);			

            subreaction.getReactionVersusSubreaction().addAll(rVSset);
            subreaction.getReactionVersusCompound().addAll(rVCSet);

            this.subreactionsToCommit.add(subreaction);
		}		
		System.out.println("Finished construction of sub-reaction objects.");
	}
	
	
	/**
	 * Submit reactions to metabolic database if not yet present.
	 */
	private void  commitSubreactions(){		

		// In test mode each committer is created but commit is never called. A failed commit is
		// only printed, and the loop goes on.
		boolean success=false;

		// store reaction objects in metabolic DB
		if(!this.subreactionsToCommit.isEmpty()){
			for(Subreaction subreaction : this.subreactionsToCommit){
				SubreactionCommitter committer = new SubreactionCommitter( subreaction );
				if(!this.test){
				   success = committer.commit();
				   if(success)
					   System.out.println("Successfully committed subreaction " + subreaction.getKeggId() );
				   else
					   System.err.println("Committing subreaction " + subreaction.getKeggId() + " failed!");
				}
			}   								
		}		
	}	
	
	/**
	 * Delete compounds from metabolic database. Only done if test mode deactivated.
	 */
	private void  deleteCompounds(){		
		DAOFactory factory = DAOFactory.instance( DAOFactory.HIBERNATE );
		BioentityDAO bioDAO = factory.getBioentityDAO();

		// Each compound's relations are cut on both sides before deletion. In test mode neither
		// happens.
		for(Compound compound : this.compoundsToDelete){
			System.out.println("Deleting compound " + compound.getKeggId() + "...");
			if(!this.test){
				for(ReactionVersusCompound rVC : compound.getReactionVersusCompound()){
					rVC.setCompound(new Compound());
				}
				compound.setReactionVersusCompound(new HashSet<ReactionVersusCompound>());
				 // Removal runs only after the relations have been pointed at new empty compounds
				 // and the compound's own set has been cleared.
				 bioDAO.makeTransient(compound);
			}
		}		
	}
	
	/**
	 * Delete polypeptides from metabolic database. Only done if test mode deactivated.
	 */
	private void  deletePolypeptides(){				
		DAOFactory factory = DAOFactory.instance( DAOFactory.HIBERNATE );
		BioentityDAO bioDAO = factory.getBioentityDAO();
		
		// Deletes without console output. The report lines were written during detection.
		for(Polypeptide polypep : this.polypeptidesToDelete){			
			if(!this.test){
			   bioDAO.makeTransient(polypep);
			}
		}
	}
	
	
	/**
	 * Fetches labels from the KEGG client for each compound in compoundsMissingName. The name,
	 * synonyms and formula are set on the in-memory object even in test mode; only persisting is
	 * skipped.
	 */
	private void updateCompoundLabels(){
		DAOFactory factory = DAOFactory.instance( DAOFactory.HIBERNATE );
		BioentityDAO bioDAO = factory.getBioentityDAO();
		
		List<String> properties = new ArrayList<String>();
		for(Compound compound : this.compoundsMissingName){
			properties = KeggClient.getCompoundProperties(compound.getKeggId());
			// Any other result size leaves the compound unchanged and prints an error.
			if(properties.size()==3){ // name, synonyms and formula extracted
				compound.setName( properties.get(0) );
				compound.setSynonyms( properties.get(1) );
				compound.setFormula( properties.get(2) );
				System.out.println("updated compound with missing name to: " + compound.toString() );
				if(!this.test){
					bioDAO.makePersistent(compound);
				}
			}
			else{
		       System.err.println(MetabolicDBChecker.class.getName() + 
		    		   " Could not obtain properties of compound " + compound.getKeggId() + "!");
			}
		}
	}
	
	/**
	 * analyse metabolic database for incorrect entries
	 */
	private void findProblematicEntries(){		
		
		// Scans the database named dbName for problems, filling the shared sets and appending to
		// the report. If no database matches, only an error is printed and no summary is written.
		Database db = new Database();
		DatabaseGetter dbGetter = new DatabaseGetter(this.dbName, "");
		dbGetter.fetchObjects(); 
		  
		if(!dbGetter.getObjects().isEmpty()){
			// Only the first matching database object is used.
			db = (Database) dbGetter.getObjects().iterator().next();

			Set<Transformation> reactionsT = db.getReactions();
			Reaction reaction = new Reaction();
			
			List<Polypeptide> polypepList = new ArrayList<Polypeptide>();
			List<Organism> orgList = new ArrayList<Organism>();
			Compound compound = new Compound();
			Set<ReactionVersusCompound> rVCSet = new HashSet<ReactionVersusCompound>();
			Set<ReactionVersusSubreaction> rVSSet = new HashSet<ReactionVersusSubreaction>();
			Set<String> reactionVCompoundSet = new HashSet<String>();
			
			String id="";

			if(this.checkReactions){
				
				for(Transformation trans : reactionsT){
					reaction = (Reaction) trans;					
					rVCSet = reaction.getReactionVersusCompound();
					rVSSet = reaction.getReactionVersusSubreaction();
					reactionVCompoundSet = new HashSet<String>();

					// Reaction checks apply only to databases whose name contains "kegg".
					// Otherwise checkReactions loops without effect.
					if(this.dbName.toLowerCase().contains( "KEGG".toLowerCase()) ){
						for(ReactionVersusCompound rVC1 : rVCSet){
							compound = rVC1.getCompound();
							// Any compound KEGG id not starting with "C" is marked for deletion.
							// For example, "X123" is marked and "C123" is not.
							if( !compound.getKeggId().startsWith("C") ){
								this.compoundsToDelete.add(compound);
								this.report += "Found problematic compound " + compound.getKeggId() + " with unid " + compound.getUnid() + "\n" ;
							}
							if ( !compound.hasName() || compound.getName().equals("") ){
								this.compoundsMissingName.add(compound);
								this.report += "Found compound with missing name " + compound.getKeggId() + " associated via reaction.\n" ;
							}
							// The set is reset for each reaction, so only repeats inside one
							// reaction count. The first occurrence is stored here, and every later
							// one is added to reactionCompoundRelationsToCheck.
							id = rVC1.getReactionIdentifier() + "_" + rVC1.getCompoundKeggId() ;
							// remember reaction-compound relations that occur twice
							if(reactionVCompoundSet.contains(id)){
								this.reactionCompoundRelationsToCheck.add(rVC1);
							}
							else{
								reactionVCompoundSet.add(id);
							}
						}				
						// Subreaction compounds are checked for id and name, but not for
						// duplicates.
						for(ReactionVersusSubreaction rVS1 : rVSSet){
							rVCSet = rVS1.getSubreaction().getReactionVersusCompound();
							for(ReactionVersusCompound rVC1 : rVCSet){
								compound = rVC1.getCompound();
								if( !compound.getKeggId().startsWith("C")  ){
									this.compoundsToDelete.add(compound);
									this.report += "Found problematic compound " + compound.getKeggId() + " with unid " + compound.getUnid() + "\n" ;
								}
								if ( !compound.hasName() || compound.getName().equals("") ){
									this.compoundsMissingName.add(compound);
									this.report += "Found compound with missing name " + compound.getKeggId() + " associated via sub-reaction.\n" ;
								}
							}
						}	
					}
				}
			}
			
			// finds empty polypeptides
			polypepList = InitSessionFactory.getInstance().getCurrentSession().createCriteria(Polypeptide.class).list();
			for(Polypeptide polypep : polypepList){
				// A polypeptide counts as empty if isEmpty is true, or if it has no name, no
				// UniProt id and no reactions.
				if( polypep.isEmpty() || ( ( !polypep.hasName() ) && ( !polypep.hasUniprotId() ) && polypep.getReactions().isEmpty() ) ){
					this.report +=  "Found empty polypeptide with unid " + polypep.getUnid() + ".\n" ;
					this.polypeptidesToDelete.add(polypep);
				}
			}
			
			// Organisms without genes are only logged and reported. Nothing is deleted.
			orgList = InitSessionFactory.getInstance().getCurrentSession().createCriteria(Organism.class).list();
			for(Organism org1 : orgList){
				if( org1.getGenes().isEmpty() ){
					LOGGER.info("No genes associated to organism " + org1.getName() + "!");
					this.report +=  "For organism " + org1.getName() + " no genes associated!\n" ;
				}
			}

			// The EC correction runs here, during the scan, and writes changes unless test mode is
			// on. This happens before any deletions in checkMetabolicDB.
			if(this.deleteIncorrectECNumberReactionRelations){
			   loadECNumberVersusReactionsFromGraph();
			   correctECNumbersInMetabolicDB();
			}	
					
			// Counts cover what was found, whether or not the matching delete flags are set.
			String deleteCompoundsLine = "Found " + this.compoundsToDelete.size() + " problematic compounds!";
			String missingNamesLine = "Found " + this.compoundsMissingName.size() + " compounds with missing names!";
			String emptyPolypepLine = "Found " + this.polypeptidesToDelete.size() + " empty polypeptides in all databases committed to metabolic DB!";
			String doubleReactionCompoundRelationLine = "Found " + this.reactionCompoundRelationsToCheck.size() + " double reaction-compound relations!";
			
			this.report += "##################### SUMMARY ######################\n";
			this.report += deleteCompoundsLine + "\n" ;
			this.report += emptyPolypepLine + "\n";
			this.report += missingNamesLine + "\n";
			this.report += doubleReactionCompoundRelationLine + "\n";
			this.report += "#################### CONFIGURATION ################\n";
			this.report += "Check reactions: " + this.checkReactions + "\n";
			this.report += "Submit missing subreactions: " + this.submitMissingSubreactions + "\n";
			this.report += "Delete incorrect compounds: " + this.deleteIncorrectCompounds + "\n";
			this.report += "Delete empty polypeptides: " + this.deleteEmptyPolypeptides + "\n";
			this.report += "Add missing compound labels: " + this.addMissingCompoundLabels + "\n";
			this.report += "Delete incorrect reaction-Ecnumber relations: " + this.deleteIncorrectECNumberReactionRelations + "\n";
			this.report += "Test modus: " + this.test + "\n" ;
			this.report += "Database: " + this.dbName + " (only relevant for missing compound labels and reaction/compound checks)\n" ;

			System.out.println( deleteCompoundsLine );
			System.out.println( emptyPolypepLine );
			System.out.println( missingNamesLine );
			System.out.println( doubleReactionCompoundRelationLine );
		}
		else{
          System.err.println(MetabolicDBChecker.class.getName() + " ERROR: Requested database " + dbName + " does not exist!");			
		}
		
	}	
	
	/**
	 * commits the polypeptides of multi-gene reaction associations found in the KGML files of the given folder
	 */
	public void commitMissingGeneMultipleReactionsFromKGMLFolder(String folderName, String orgKEGGId, String orgName){		
		// Runs on its own, separate from checkMetabolicDB, and ignores the test flag. Each
		// polypeptide of each multi-gene pathway step is committed under a fixed database record
		// and the given organism. A failure is logged and the loop continues.
		Set<PathwayStep> pathwaySteps;
		
		KGMLFilesParser kgmlFileLoader = new KGMLFilesParser( folderName );		
		kgmlFileLoader.collectPathways();
		pathwaySteps = kgmlFileLoader.getPathwayStepsMultiGeneReactionAssociations();

		Committer committer = null;
		boolean success=false;
		PathwayStep step;

		Database db = new Database();
		db.setName( "KEGG PATHWAY" );
		db.setSynonyms( "Kegg pathway\tKegg Pathway\tKEGG/PATHWAY" );
		db.setVersion( "46.0" );
		db.setUrl( "http://www.genome.ad.jp/kegg/pathway.html" );

		Organism org1 = new Organism();				
		org1.setName(orgName);
		org1.setSynonyms(orgKEGGId);

		for(Transformation stepT : pathwaySteps){
			// Steps are returned typed as Transformation and cast back to PathwayStep.
			step = (PathwayStep) stepT;
			for(Bioentity polypeptide : step.getPolypeptides()){

				// commit polypeptides to metabolic DB              
				committer = new CatalysisCommitter( (Polypeptide) polypeptide );
				committer.setDatabase( db );
				committer.setOrganism( org1 );
				success = committer.commit();
				if(success)
					LOGGER.info("Successfully committed enzyme " + polypeptide.getName() + ".");
				else
					LOGGER.warning("Committing of enzyme " + polypeptide.getName() + " failed!");	    			
			}
		}    	
	     
		// Flushes the pending writes but does not commit. The caller owns the transaction.
		InitSessionFactory.getInstance().getCurrentSession().flush();
	}	

	/**
	 * set collection of subreactions to commit
	 * @param fileName  name of file containing subreaction ids
	 */
	public void setMissingSubreactionsFile(String fileName){
		// Reads column 1 and then column 0 of the same file, skipping lines marked with ";", and
		// merges both into one set.
		OneColumnSetParser parser = new OneColumnSetParser(fileName);		
		Set<String> subreactions = new HashSet<String>();
		parser.setCommentSymbol(";");				
		parser.setColumnIndex(1); // contains subreaction ids		
		subreactions = parser.parse();
		parser.setColumnIndex(0);
		subreactions.addAll( parser.parse() );
		for(String identifier : subreactions){
			// Only ids beginning with "A" are kept as subreaction ids. Others are dropped
			// silently.
			if(identifier.startsWith("A"))
			     this.collectedSubreactions.add(identifier);
		}
		String reportLine = "Collected " + this.collectedSubreactions.size() + " subreactions.";
		this.report += reportLine + "\n";
		System.out.println(reportLine);
	}
	
	/**
	 * print unids of compounds to delete.
	 */
	public void printUnidsOfCompoundsToDelete(){
		for(Compound compound : this.compoundsToDelete){
			System.out.println(compound.getUnid());
		}
	}
		
	/**
	 * check metabolic database
	 */
	public void  checkMetabolicDB(){
		
		// submit missing subreactions to metabolic database
		if( !this.collectedSubreactions.isEmpty() &&  this.submitMissingSubreactions ){
		  
		  loadRPairFile();
		  
		  // determine subreactions to add
		  collectSubreactionsToCommit();		
		  
		  // store subreactions in metabolic DB
		  commitSubreactions();		  
		}
		
		// find incorrect entries in db
		findProblematicEntries();		

		// delete compounds from db
		if(this.deleteIncorrectCompounds){
			deleteCompounds();
		}
		
		// delete polypeptides from db
		if(this.deleteEmptyPolypeptides){
	    	deletePolypeptides();
		}
		
		// add names and synonyms and formulas to compound without names
		if(this.addMissingCompoundLabels && this.dbName.toLowerCase().contains( "KEGG".toLowerCase() ) ){
	    	updateCompoundLabels();
		}
	}		
	
	/**
	 * @param kEGGGraphDataLinker the KEGGGraphDataLinker to set
	 */
	public void setKEGGGraphDataLinker(GraphDataLinker kEGGGraphDataLinker) {
		this.KEGGGraphDataLinker = kEGGGraphDataLinker;
	}

	/**
	 * @return the KEGGGraphDataLinker
	 */
	public GraphDataLinker getKEGGGraphDataLinker() {
		return KEGGGraphDataLinker;
	}

	/**
	 * @param report the report to set
	 */
	public void setReport(String report) {
		this.report = report;
	}

	/**
	 * @return the report
	 */
	public String getReport() {
		return report;
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {		

		// Loads the KEGG reference graph from a GDL file before any database work begins.
		String keggGDLLocation = "/Users/jdoe/Documents/Documents_jdoe/Data/KEGG/Ligand/KeggLigandV44.gdl";
		GraphDataLinker keggGraph = GraphDataLinker.newGraphDataLinker(keggGDLLocation);		

		try {
			
			// A transaction must be open because every DAO call and criteria query uses the
			// current session.
			InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			MetabolicDBChecker checker = new MetabolicDBChecker();		
				
			checker.setKEGGGraphDataLinker(keggGraph);		
			// Runs only the EC correction, in test mode, so the report lists the changes without
			// writing them.
			checker.test = true;
			checker.dbName = "KEGG PATHWAY";
			checker.deleteIncorrectCompounds = false;
			checker.addMissingCompoundLabels = false;
			checker.deleteEmptyPolypeptides = false;
			checker.submitMissingSubreactions = false;
			checker.checkReactions = false;
			checker.deleteIncorrectECNumberReactionRelations = true;
			checker.checkMetabolicDB();
							
			// The report is written to disk before the commit, so it exists even if the commit
			// then throws.
			IOTools.exportStringToFile(checker.getReport(), "dbCheckerKEGGLigandReport.log" ); 
			InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
			InitSessionFactory.close();
		} 
		catch (HibernateException e) {
			e.printStackTrace();
		} 
		catch (RuntimeException e) {
			e.printStackTrace();
		} 
		finally{
			InitSessionFactory.close();
		}
	}
}
