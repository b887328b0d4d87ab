package be.ac.valtevel.bigre.metabolicdatabase.kegg;

import be.ac.valtevel.bigre.metabolicdatabase.commit.CatalysisCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.DatabaseCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.OrganismCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PathwayCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PathwayStepCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.ReactionCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.kgml.KGML2MetabolicDBPathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.metabolicdatabase.util.MetabolicDBObjectPrinter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.hibernate.HibernateException;

/**
 * <p>
 * Parser for KGML files.
 * </p>
 *
 */
public class KGMLFilesParser {

	/**
	 * constructor
	 *
	 * @param kgmlFolderName
	 */
	public KGMLFilesParser(String kgmlFolderName) {
		this.kgmlFolderName = kgmlFolderName;
	}
	
	/**
	 * parse the KGML files with this parser
	 * worker method
	 *
	 */
	public void collectPathways(){
		
		// The counter starts at fromKGMLFileNumber and rises only for .xml files, and
		// toKGMLFileNumber is compared against that offset count. With from 5 and to 10, at most
		// five XML files are parsed. Any toKGMLFileNumber of zero or less means no limit.
		int kgmlFileCounter = fromKGMLFileNumber;
		File kgmlFolder = new File(kgmlFolderName);		
		if (kgmlFolder.canRead()){
			// kgmlFolderName must name a directory; for a readable plain file listFiles returns
			// null rather than an array.
			File[] kgmlFiles = kgmlFolder.listFiles();
			// fromKGMLFileNumber indexes the raw folder listing, non-XML entries included.
			// File.listFiles guarantees no order, so which files a given range selects depends on
			// the platform.
			for (int kgmlFileIndex = fromKGMLFileNumber; kgmlFileIndex<kgmlFiles.length;kgmlFileIndex++){			
				File kgmlFile = kgmlFiles[kgmlFileIndex];
				if (kgmlFile.getName().endsWith(".xml")){				
					if (toKGMLFileNumber>0){
						LOGGER.info("Parsing the " + kgmlFileCounter + " KGML file from " + toKGMLFileNumber + " KGML files!");
					} else {
						LOGGER.info("Parsing the " + (kgmlFileCounter + fromKGMLFileNumber) + " KGML file from " + kgmlFiles.length + " KGML files!");
					}
					//if a limited number of files to process is reached, break
					if (toKGMLFileNumber > 0 && kgmlFileCounter>=toKGMLFileNumber) break;
					kgmlFileCounter++;
					//create the pathway loader
					KGML2MetabolicDBPathway pathwayLoader = new KGML2MetabolicDBPathway(kgmlFile.getPath());
					//set the options
					pathwayLoader.exclusionAttrib = exclusionAttribute;
					pathwayLoader.level = objectsToExtract;
					pathwayLoader.geneInfoMode = geneInfoMode;
					pathwayLoader.setECReactionAssociations = setECReactionAssociations;
					//set the database
					pathwayLoader.db = getDatabase();
					pathwayLoader.org = getOrganism();
					//parse the Pathway
					pathwayLoader.buildPathway(directed);
					//get the found PathwayStepMultiNERelationships
					this.getPathwayStepsMultiGeneReactionAssociations().addAll(pathwayLoader.getPathwayStepsForReactionGeneMultiRelationships());
					// Pathways that come back empty are dropped along with their gene-less
					// reactions. Their multi-gene steps were already added above.
					if (!pathwayLoader.getPathway().isEmpty()) { 
						this.pathways.add(pathwayLoader.getPathway());
						this.reactionsWithoutCatalysator.addAll(pathwayLoader.getReactionsWithoutGenes());
						LOGGER.info("Reactions without enzyme in KGML file " + kgmlFile.getName() + ": " + pathwayLoader.getReactionsWithoutGenes().size());
					}
				}		
			}	
		} else {
			LOGGER.severe("Cannot read from given KGML folder ("+ kgmlFolderName + ")!");
		}
		// The flag is set even when the folder could not be read, so commit and printObjects do
		// not retry the parse.
		pathwaysCollected = true;
	}
	
	/**
	 * collect the pathways from the given KGML files as GraphDataLinker objects
	 *
	 */
	public void collectPathwayGDLs(){
		int kgmlFileCounter = fromKGMLFileNumber;
		File kgmlFolder = new File(kgmlFolderName);		
		// An empty logFile turns file logging off. logFile must not be null, since equals is
		// called on it.
		if (!logFile.equals("")){
			IOTools.appendStringToFile("Starting KGML file parsing.\n", logFile);
		}
		if (kgmlFolder.canRead()){
			File[] kgmlFiles = kgmlFolder.listFiles();
			for (int kgmlFileIndex = fromKGMLFileNumber; kgmlFileIndex<kgmlFiles.length;kgmlFileIndex++){			
				File kgmlFile = kgmlFiles[kgmlFileIndex];
				if (kgmlFile.getName().endsWith(".xml")){				
					if (toKGMLFileNumber>0){
						LOGGER.info("Parsing the " + kgmlFileCounter + " KGML file from " + toKGMLFileNumber + " KGML files!");
					} else {
						LOGGER.info("Parsing the " + (kgmlFileCounter + fromKGMLFileNumber) + " KGML file from " + kgmlFiles.length + " KGML files!");
					}
					//if a limited number of files to process is reached, break
					if (toKGMLFileNumber > 0 && kgmlFileCounter>=toKGMLFileNumber) break;
					// Incremented before logging, so the file log numbers files from
					// fromKGMLFileNumber + 1.
					kgmlFileCounter++;
					if (!logFile.equals("")){
						IOTools.appendStringToFile("Parsing KGML file number " + kgmlFileCounter + ".\n", logFile);
					}
					//create the pathway loader
					KGML2MetabolicDBPathway pathwayLoader = new KGML2MetabolicDBPathway(kgmlFile.getPath());
					//set the options
					pathwayLoader.exclusionAttrib = exclusionAttribute;
					// The graph methods set the reversibility flag but not geneInfoMode or
					// setECReactionAssociations. Those two keep the loader's own values here.
					pathwayLoader.allReactionsReversibleInGDL = allReactionsReversible;	
					pathwayLoader.level = objectsToExtract;
					//set the database
					pathwayLoader.db = getDatabase();
					pathwayLoader.org = getOrganism();
					//parse the Pathway
					pathwayLoader.buildMetabolicGraph(directed);					
					if (pathwayLoader.getPathwayGDL().getGraph().getNumNodes()>0){
						this.pathwayGDLs.add(pathwayLoader.getPathwayGDL());
					}
					if (!logFile.equals("")){
						IOTools.appendStringToFile("Parsed KGML file number " + kgmlFileCounter + ".\n", logFile);
					}
				}		
			}	
		} else {
			LOGGER.severe("Cannot read from given KGML folder ("+ kgmlFolderName + ")!");
		}
		pathwayGDLsCollected = true;
	}
	
	/**
	 * collect the pathways from the given KGML files as GraphDataLinker objects
	 * and unite the GraphDataLinker parts on the fly to avoid the need of a huge amount of memory
	 *
	 */
	public GraphDataLinker collectAndUnitePathwayGDLs(){		
		// The organism must be set before this call, because its name becomes the graph
		// identifier. The data object takes that identifier plus the suffix "_data".
		GraphDataLinker resultGraph = GraphDataLinker.newGraphDataLinker(Graph.newGraph(this.getOrganism().getName()));
		Data resultData = Data.newData(resultGraph.getGraph().getIdentifier() + "_data");
		resultGraph.addData(resultData);
		int kgmlFileCounter = fromKGMLFileNumber;
		File kgmlFolder = new File(kgmlFolderName);		
		if (!logFile.equals("")){
			IOTools.appendStringToFile("Starting KGML file parsing.\n", logFile);
		}
		if (kgmlFolder.canRead()){
			File[] kgmlFiles = kgmlFolder.listFiles();
			for (int kgmlFileIndex = fromKGMLFileNumber; kgmlFileIndex<kgmlFiles.length;kgmlFileIndex++){			
				File kgmlFile = kgmlFiles[kgmlFileIndex];
				if (kgmlFile.getName().endsWith(".xml")){				
					if (toKGMLFileNumber>0){
						LOGGER.info("Parsing the " + kgmlFileCounter + " KGML file from " + toKGMLFileNumber + " KGML files!");
					} else {
						LOGGER.info("Parsing the " + (kgmlFileCounter + fromKGMLFileNumber) + " KGML file from " + kgmlFiles.length + " KGML files!");
					}
					//if a limited number of files to process is reached, break
					if (toKGMLFileNumber > 0 && kgmlFileCounter>=toKGMLFileNumber) break;
					kgmlFileCounter++;
					if (!logFile.equals("")){
						IOTools.appendStringToFile("Parsing KGML file number " + kgmlFileCounter + ".\n", logFile);
					}
					//create the pathway loader
					KGML2MetabolicDBPathway pathwayLoader = new KGML2MetabolicDBPathway(kgmlFile.getPath());
					//set the options
					pathwayLoader.exclusionAttrib = exclusionAttribute;
					pathwayLoader.allReactionsReversibleInGDL = allReactionsReversible;	
					pathwayLoader.level = objectsToExtract;
					//set the database
					pathwayLoader.db = getDatabase();
					pathwayLoader.org = getOrganism();
					//parse the Pathway
					pathwayLoader.buildMetabolicGraph(directed);					
					if (pathwayLoader.getPathwayGDL().getGraph().getNumNodes()>0){
						// Each file's graph is merged into the result right after parsing and then
						// dropped, so only one per-file graph is held at a time. pathwayGDLs and
						// pathwayGDLsCollected are left untouched.
						resultGraph = BranoTix.unionGraphDataLinkerWithAliasingSimple(resultGraph, pathwayLoader.getPathwayGDL());
					}
					if (!logFile.equals("")){
						IOTools.appendStringToFile("Parsed KGML file number " + kgmlFileCounter + ".\n", logFile);
					}
				}		
			}	
			return resultGraph;
		} else {
			LOGGER.severe("Cannot read from given KGML folder ("+ kgmlFolderName + ")!");
			// An unreadable folder yields the empty named graph, not null.
			return resultGraph;
		}		
	}
	
	
	/**
	 * unite collected Pathways in a single graph;
	 * collects the found pathways first
	 * @return
	 */
	public GraphDataLinker unitePathwaysToGraphDataLinker(){
		// The per-file graphs are parsed only on the first call and reused afterwards.
		if (!this.pathwayGDLsCollected) collectPathwayGDLs();
		GraphDataLinker resultGraph = GraphDataLinker.newGraphDataLinker(Graph.newGraph(this.getOrganism().getName()));
		Data resultData = Data.newData(resultGraph.getGraph().getIdentifier() + "_data");
		resultGraph.addData(resultData);	
		for (GraphDataLinker pathway:this.pathwayGDLs){
			resultGraph = BranoTix.unionGraphDataLinkerWithAliasingSimple(resultGraph, pathway);
		}
		return resultGraph;
	}
	
	
	/**
	 * get the number of collected Pathways
	 * @return
	 */
	public int getPathwayNumber(){
		// Counts only non-empty pathways, and is zero until pathways have been collected.
		return this.pathways.size();
	}
	
	/**
	 * commit this parser with its committing goals 
	 *
	 */
	public void commit(){
		if (!this.pathwaysCollected) collectPathways();
		Committer committer = null;
		boolean success = false;
		//Reaction rct is a temp Reaction to avoid the special handling of multi-level transformations
		Reaction rct = new Reaction();
		// Outside Pathway mode, the database and organism are committed with emptied pathway sets.
		// Their gene sets are emptied as well unless the mode is Catalysis or PathwayStep.
		if (!objectsToExtract.equals("Pathway")){
			this.getDatabase().setPathways(new HashSet<Pathway>());
			this.getOrganism().setPathways(new HashSet<Pathway>());
			if (!objectsToExtract.equals("Catalysis") && !objectsToExtract.equals("PathwayStep")){
				this.getDatabase().setGenes(new HashSet<>());
				this.getOrganism().setGenes(new HashSet<>());
			}
		}
		try {
			//commit
			if (manageTransaction) {
				// Without manageTransaction, the caller must already have begun a transaction on
				// the current session, as main does.
				InitSessionFactory.getInstance(dbLocation,dbName,dbOwner,password).getCurrentSession().beginTransaction();		
			}
			//commit the DB if valid
			if (!this.getDatabase().isEmpty()) {
				//synchronize database value with organism
				if (!this.getOrganism().isEmpty()) {
					// The link is set on both sides before the database is committed, and only
					// when the organism is non-empty.
					this.getDatabase().getOrganisms().add(this.getOrganism());
					this.getOrganism().getDatabases().add(this.getDatabase());
				}
				LOGGER.info("Committ database " + this.getDatabase().toString());
				committer = new DatabaseCommitter(this.getDatabase());
				success = committer.commit();
				// The persistent copy replaces the local one, so the organism and every committer
				// below link to the stored instance. This is why the order is database, then
				// organism, then pathways.
				this.setDatabase((Database) committer.getPersistentMetabolicDBObject());
			}	
			//commit the organism if valid
			if (!this.getOrganism().isEmpty()) {
				LOGGER.info("Committ organism " + this.getOrganism().toString());
				committer = new OrganismCommitter(this.getOrganism());
				success = committer.commit();
				this.setOrganism((Organism) committer.getPersistentMetabolicDBObject());
			}
			for (Pathway pathway:this.pathways){
				LOGGER.info("Committ pathway: " + pathway.toString());
				// Only the four mode names are handled. Any other value commits no pathway objects
				// but still flushes.
				if (objectsToExtract.equals("Pathway")){
					committer = new PathwayCommitter(pathway);
					committer.setDatabase(this.getDatabase()); 
					committer.setOrganism(this.getOrganism());
					if (logCommitting) {
						committer.setLogFileName(logFile);
						committer.logToFile();
					}
					success = committer.commit();
					if (success) {
						LOGGER.info("Successfully committed pathway "+ pathway.getName() + ".");
					} else {
						LOGGER.warning("Committing of pathway "+ pathway.getName() + " failed!");
					}
				} else if (objectsToExtract.equals("PathwayStep")) {
					for (Transformation step:pathway.getPathwaySteps()){
						//avoid rehashing the linked objects
						((PathwayStep)step).setPathways(new HashSet<Pathway>());
						((PathwayStep)step).setPredeccessorSteps(new HashSet <>());
						((PathwayStep)step).setSuccessorSteps(new HashSet <>());
						committer = new PathwayStepCommitter((PathwayStep) step);
						committer.setDatabase(this.getDatabase()); 
						committer.setOrganism(this.getOrganism());
						if (logCommitting) {
							committer.setLogFileName(logFile);
							committer.logToFile();
						}
						success = committer.commit();
						if (success) {
							LOGGER.info("Successfully committed pathway step "+ step.getName() + ".");
						} else {
							LOGGER.warning("Committing of pathway step "+ step.getName() + " failed!");
						}
					}
				} else if (objectsToExtract.equals("Catalysis")) {
					for (Transformation stepT:pathway.getPathwaySteps()){
						PathwayStep step = (PathwayStep) stepT;
						for (Bioentity polypeptide:step.getPolypeptides()){
							//avoid rehashing of linked objects
							((Polypeptide)polypeptide).setPathwaySteps(new HashSet<>());
							for (Transformation rctT:((Polypeptide)polypeptide).getReactions()){
								((Reaction)rctT).setPathwaySteps(new HashSet<>());							
							}
							committer = new CatalysisCommitter((Polypeptide) polypeptide);
							committer.setDatabase(this.getDatabase()); 
							committer.setOrganism(this.getOrganism());
							if (logCommitting) {
								committer.setLogFileName(logFile);
								committer.logToFile();
							}
							success = committer.commit();
							if (success) {
								LOGGER.info("Successfully committed enzyme "+ polypeptide.getName() + ".");
							} else {
								LOGGER.warning("Committing of enzyme "+ polypeptide.getName() + " failed!");
							}					
						}
					}
				} else if (objectsToExtract.equals("Reaction")) {
					for (Transformation stepT:pathway.getPathwaySteps()){
						PathwayStep step = (PathwayStep) stepT;
						for (Transformation reactionT:step.getReactions()){
							rct = (Reaction) reactionT;
							//avoid rehashing of linked objects
							rct.setPolypeptides(new HashSet<>());
							rct.setPathwaySteps(new HashSet<>());
							for (Ecnumber ec:rct.getEcnumbers()){
								ec.setPolypeptides(new HashSet<>());
							}
							committer = new ReactionCommitter((Reaction) reactionT);
							committer.setDatabase(this.getDatabase()); 
							committer.setOrganism(this.getOrganism());
							if (logCommitting) {
								committer.setLogFileName(logFile);
								committer.logToFile();
							}
							success = committer.commit();
							if (success) {
								LOGGER.info("Successfully committed reaction "+ reactionT.getName() + "!");
							} else {
								LOGGER.warning("Committing of reaction "+ reactionT.getName() + " failed!");
							}					
						}
					}
				}			
				// Flushes after each pathway, so pending writes go out pathway by pathway inside
				// the one transaction.
				InitSessionFactory.getInstance().getCurrentSession().flush();
			}
			if (manageTransaction) {
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
				InitSessionFactory.close();
			}
			

		} catch (HibernateException e) {
			// A transaction owned by this method is rolled back, and the error is passed on to
			// the caller.
			e.printStackTrace();
			if (manageTransaction) {
				try {
					if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive()) {
						InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
					}
				} catch (RuntimeException rollbackError) {
					e.addSuppressed(rollbackError);
				}
			}
			throw e;
		} catch  (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// When this method owns the transaction, the session factory is closed on the error
			// paths too.
			if (manageTransaction) InitSessionFactory.close();
		}
	}
	
	/**
	 * print the parsed objects; for debugging
	 *
	 */
	public void printObjects(){
		// Parses on first use, as commit does.
		if (!this.pathwaysCollected) collectPathways();
		for (Pathway pathway:this.pathways){
			if (objectsToExtract.equals("Pathway")){
				MetabolicDBObjectPrinter.printPathway(pathway);
			} else if (objectsToExtract.equals("PathwayStep")) {
				for (Transformation step:pathway.getPathwaySteps()){
					MetabolicDBObjectPrinter.printPathwayStep((PathwayStep) step);
				}
			} else if (objectsToExtract.equals("Catalysis")) {
				for (Transformation stepT:pathway.getPathwaySteps()){
					PathwayStep step = (PathwayStep) stepT;
					for (Bioentity polypeptide:step.getPolypeptides()){
						MetabolicDBObjectPrinter.printCatalysis((Polypeptide) polypeptide);
					}
				}
			} else if (objectsToExtract.equals("Reaction")) {
				for (Transformation stepT:pathway.getPathwaySteps()){
					PathwayStep step = (PathwayStep) stepT;
					for (Transformation reactionT:step.getReactions()){
						MetabolicDBObjectPrinter.printReaction((Reaction) reactionT);
					}
				}
			}
		}
		// Printed in every mode; it holds the gene-less reactions of non-empty pathways only.
		System.out.println("Non-catalysed reactions:");
		for (Transformation reactionT: this.reactionsWithoutCatalysator){
			MetabolicDBObjectPrinter.printReaction((Reaction) reactionT);
		}
	}
	
	/**
	 * set method
	 *
	 * @param pathwayStepsMultiGeneReactionAssociations
	 */
	public void setPathwayStepsMultiGeneReactionAssociations(Set<PathwayStep> pathwayStepsMultiGeneReactionAssociations){
		// collectPathways adds to the set installed here through the getter.
		this.pathwayStepsMultiGeneReactionAssociations = pathwayStepsMultiGeneReactionAssociations;
	}
	
	/**
	 * get method
	 *
	 * @return
	 */
	public Set<PathwayStep> getPathwayStepsMultiGeneReactionAssociations(){
		return this.pathwayStepsMultiGeneReactionAssociations;
	}
	
	/**
	 * set method
	 *
	 * @param db
	 */
	public void setDatabase(Database db){
		_db = db;
	}
	
	/**
	 * get method
	 *
	 * @return
	 */
	public Database getDatabase(){
		return _db;
	}
	
	/**
	 * set method
	 *
	 * @param org
	 */
	public void setOrganism(Organism org){
		_org = org;
	}
	
	/**
	 * get method
	 *
	 * @return
	 */
	public Organism getOrganism(){
		return _org;
	}

	public static void main(String[] args){
		
		// Without arguments, a fixed demo run commits pathway objects for the XML files counted 5
		// to 9, starting at listing index 5.
		if (args.length == 0){		
			String kgmlFolder = "/Users/demo/Documents/dev_workspace/rsa-tools/public_html/data/KEGG/reference";
			//database and organism
			Database db = new Database();
			db.setName("KEGG PATHWAY");
			db.setSynonyms("Kegg pathway\tKegg Pathway\tKEGG/PATHWAY");		
			db.setVersion("50.0");
			db.setUrl("http://www.genome.ad.jp/kegg/pathway.html");
			Organism org = new Organism();
			org.setName("KEGG Reference");
			org.setSynonyms("Kegg reference\tKEGG reference pathway");
			org.setTaxonomicClassification("");
			//set the organism Loader
			KGMLFilesParser kgmlFileLoader = new KGMLFilesParser(kgmlFolder);
			kgmlFileLoader.setDatabase(db);
			kgmlFileLoader.setOrganism(org);
			//set the options
			kgmlFileLoader.objectsToExtract = "Pathway";
			kgmlFileLoader.fromKGMLFileNumber = 5;
			kgmlFileLoader.toKGMLFileNumber = 10;
			kgmlFileLoader.directed = true;
			
			kgmlFileLoader.commit();
			
		} else {
			//database and organism
			Database db = new Database();
			// With arguments, 17 are required. Entries 0 to 3 give the database name, location,
			// owner and password for the session; 4 to 7 the Database fields; 8 to 10 the Organism
			// fields; 11 the KGML folder; 12 and 13 the file range; 14 the gene info mode; 15 the
			// objects to extract; 16 the log file.
			db.setName(args[4]);
			db.setSynonyms(args[5]);
			db.setUrl(args[6]);
			db.setVersion(args[7]);
			Organism  org = new Organism();
			org.setName(args[8]);
			org.setSynonyms(args[9]);
			org.setTaxonomicClassification(args[10]);		
			try {
				InitSessionFactory.getInstance(args[1],args[0],args[2],args[3]).getCurrentSession().beginTransaction();	
				//set the organism Loader
				KGMLFilesParser kgmlFileLoader = new KGMLFilesParser(args[11]);		
				//set the options
				kgmlFileLoader.fromKGMLFileNumber = Integer.parseInt(args[12]);
				kgmlFileLoader.toKGMLFileNumber = Integer.parseInt(args[13]);
				// main opens and commits the transaction itself, so commit must not manage it.
				kgmlFileLoader.manageTransaction = false;
				kgmlFileLoader.geneInfoMode = args[14];
				kgmlFileLoader.objectsToExtract = args[15];
				kgmlFileLoader.setECReactionAssociations = true;
				kgmlFileLoader.setDatabase(db);
				kgmlFileLoader.setOrganism(org);
				kgmlFileLoader.logFile = args[16];
				kgmlFileLoader.logCommitting = false;
				// Called explicitly here; otherwise commit would trigger it because the collected
				// flag is still false.
				kgmlFileLoader.collectPathways();
				kgmlFileLoader.commit();
				//commit the transaction
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
			} catch (HibernateException e) {
				e.printStackTrace();
			} catch  (RuntimeException e) {
				e.printStackTrace();
			} finally {
				InitSessionFactory.close();
			}

		}

		
	}
	
	/**
	 * the folder containing the KGML files <br>
	 * use relative or absolute Path
	 *
	 */
	private String kgmlFolderName = "";

	/**
	 * pathways are collected/parsed first time when a method that needs collected
	 * pathways is accessed
	 *
	 */
	private boolean pathwaysCollected = false;
	
	/**
	 * GraphDataLinker representations of the Pathways are collected if needed;
	 * this avoids large memory requirements for parsing the pathways as Metabolic DB objects
	 * and converting them to CheckedUnlinkedMetabolicGraphDataLinkers
	 *
	 */
	private boolean pathwayGDLsCollected = false;
	
	/**
	 * parsed pathways
	 *
	 */
	private Set<Pathway> pathways = new HashSet<Pathway>();
	
	/**
	 * parsed pathways as metabolic graphs (data linkers) for uniting as metabolic graph 
	 *
	 */
	private Set<GraphDataLinker> pathwayGDLs = new HashSet<GraphDataLinker>();
	
	/**
	 * pathway steps with reactions that have more than one gene associated in a gene-reaction relationship
	 *
	 */
	private Set<PathwayStep> pathwayStepsMultiGeneReactionAssociations = new HashSet<PathwayStep>();
	
	/**
	 * reactions without enzyme
	 * same set is returned from each pathway loader; is collected in this main organism loader
	 */
	private Set<Reaction> reactionsWithoutCatalysator = new HashSet<Reaction>();
	
	/**
	 * the logger of this class
	 *
	 */
	private Logger LOGGER = Logger.getLogger(KGMLFilesParser.class.getName());
	
	/**
	 * source of gene information in the parser
	 * values as in the KGML2MetabolicDBPathway
	 *
	 */
	public String geneInfoMode = KGML2MetabolicDBPathway.GENE_INFO_VIA_KEGG_HTML;
	
	/**
	 * selection of the objects to extract from the KGML files as a String
	 * value always the full object but a flag if subobjects should be committed
	 * <li> Pathway: only Pathway information (no subobjects)
	 * <li> PathwayStep: pathway with pathway steps (number of pathway step in pathway only)
	 * <li> Catalysis: pathway, steps and enzymes (with no subobjects)
	 * <li> Reaction: pathway, steps and reactions (with no subobjects)
	 *
	 */
	public String objectsToExtract =  "Catalysis";
	
	/**
	 * the first KGML file of the set of KGML files to parse (default: 0)
	 *
	 */
	public int fromKGMLFileNumber = 0;
	
	/**
	 * the last KGML file of the set of KGML files to parse (default: no limit)
	 *
	 */
	public int toKGMLFileNumber = -100;
	
	/**
	 * create direct relationships between directly connect PathwaySteps in the metabolic network
	 *
	 */
	public boolean directed = false;
	
	/**
	 * set Reaction-Ecnumber relationships; 
	 * the database may contain useful info that should be kept; 
	 * nevertheless we avoid this in the automatic setting of the many Reaction-Ecnumber relationship functions
	 *
	 */
	public boolean setECReactionAssociations = false;
	
	/**
	 * set all reaction reversible when parsing the pathways in the metabolic graphs (data linkers)
	 *
	 */
	public boolean allReactionsReversible = false;
	
	/**
	 * use this string to identify pathways that should not be extracted when present as ExcludeFromImport=exclusionAttribute in the KEGG entry
	 * default all KEGG pathways are extracted
	 *
	 */
	public String exclusionAttribute = "ExclusionAttribute";
	
	/**
	 * if true, a transaction is opened and closed in the commit function if not specified otherwise
	 * in the receiving session
	 *
	 */
	public boolean manageTransaction = true;
	
	/**
	 * logging the collected KEGG pathways to a file
	 *
	 */
	public String logFile = "";
	
	/**
	 * logging the committed pathway objects to a file at the end of each commit step
	 *
	 */
	public boolean logCommitting = false;
	
	/**
	 * the database location 	
	 */
	public String dbLocation = "localhost";
	
	/**
	 * the database name 	
	 */
	public String dbName = "metabolicdb";
	
	/**
	 * the database owner
	 */
	public String dbOwner = "metabolic";
	
	/**
	 * the database password 
	 */
	public String password = "PASSWORD_PLACEHOLDER";
	
	/**
	 * the database to link the imported biological entities to
	 *
	 */
	private Database _db;

	/**
	 * the organism to link the imported biological entities to
	 *
	 */
	private Organism _org;
}
