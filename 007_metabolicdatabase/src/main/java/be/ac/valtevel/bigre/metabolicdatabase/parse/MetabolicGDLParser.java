package be.ac.valtevel.bigre.metabolicdatabase.parse;

import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.DatabaseCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.OrganismCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.ReactionCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.hibernate.HibernateException;

/**
 * Turns the reaction nodes of a graph and their annotations into Reaction, Compound and Ecnumber
 * objects, then commits them with the database and organism. Set kegg or biocyc before the first
 * collect or commit, because the identifiers go only into the field of the chosen source.
 */
public class MetabolicGDLParser {

	private GraphDataLinker _gdl;
	private Database _db;
	private Organism _organism;
	private Set _reactions;
	private boolean _reactionsCollected = false;
	/**
	 * Logger.getLogger returns one shared logger per name, so a file handler added by one instance
	 * also receives the messages of every other instance.
	 */
	private Logger LOGGER = Logger.getLogger(MetabolicGDLParser.class.getName());

	/** filename of the log recording file */
	public static String LOGFILE_NAME = "GDLLoaderLogFile.log";
	public static String OBJECT_TYPE = "ObjectType";
	public static String EC_NUMBER = "EC";
	public static String SYNONYMES = "Names";
	public static String FORMULA = "Formula";
	public static String LABEL = "Label";
	public static String UNKNOWN = "NA";
	public boolean kegg = false;
	/** digest BioCyc data? */
	public boolean biocyc = false;

	/** decides whether only reactions with different compounds on both sides of
	 * the reaction will be digested */
	public boolean avoidReactionsHavingSameCompoundOnBothSides = false;

	/** log parsing process to file? */
	public boolean logToFile = false;
	/** log committing of database objects to file? */
	public boolean logCommittingToFile = false;

	/** transaction handling (begin, commit and closing of {@link InitSessionFactory})
	 * will be done outside */
	public boolean handleTransactionOutside = false;

	/** number of first reaction to be loaded in case reaction loading should
	 * be limited */
	public int loadReactionsFromNumber = 0;
	/** number of last reaction to be loaded in case reaction loading should
	 * be limited */
	public int loadReactionsToNumber = 500;
	/** name of a node attribute whose value replaces the node identifier
	 * as reaction id */
	public String exclusionAttribute = "ExclusionAttribute";
	public boolean verbose = false;

	/**
	 * constructor
	 */
	public MetabolicGDLParser(GraphDataLinker gdl) {
		// The empty Database and Organism are skipped by commit() unless callers replace or fill
		// them.
		setGdl(gdl);
		_reactions = new HashSet();
		setDatabase( new Database() );
		setOrganism( new Organism() );
	}

	/**
	 * sets logger for debugging and user information (error messages etc.)
	 * puts log messages into file {@link MetabolicGDLParser#LOGFILE_NAME}
	 *
	 */
	private void logToFile() {
		// send error messages etc. into file
		FileHandler handler;
		try {
			handler = new FileHandler(LOGFILE_NAME);
			handler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(handler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds new Compound objects for the nodes of type "Compound". Each call creates fresh
	 * objects, so two calls on the same nodes never return the same instances.
	 */
	private Set collectCompounds(Set compoundNodes) {
		Set compounds = new HashSet();
		Compound compound;
		Vector synonymVector = new Vector(), nameVector = new Vector();
		Set synonyms;

		for (Iterator iterCompounds = compoundNodes.iterator(); iterCompounds.hasNext();) {
			Node compoundNode = (Node) iterCompounds.next();
			/** only consider compounds */
			if (getGdl().hasDataAnnotation(compoundNode.getIdentifier(), OBJECT_TYPE) && getGdl().getDataAnnotation(compoundNode.getIdentifier(), OBJECT_TYPE).equals("Compound")) {
				/** in case of KEGG, exclude generic compounds (identifiers starting with G) */
				if ( !kegg || !(compoundNode.getIdentifier().startsWith("G")) ) {
					// Generic KEGG compounds are dropped here, so a reaction whose only educts or
					// products are generic ends up with an empty side and is not kept.
					compound = new Compound();
					if ( kegg ) compound.setKeggId(compoundNode.getIdentifier());
					else if (biocyc) compound.setBiocycUniqueId(compoundNode.getIdentifier());
					if (getGdl().hasDataAnnotation(compoundNode.getIdentifier(), LABEL)) {
						/** collect names */
						nameVector = DiverseTools.getVectorFromParsedArrayObject(getGdl().getDataAnnotation(compoundNode.getIdentifier(), LABEL));
						/** only the first name is used */
						compound.setName((String)nameVector.get(0));
					}
					if (getGdl().hasDataAnnotation(compoundNode.getIdentifier(), SYNONYMES)) {
						/** collect synonyms */
						synonyms = new HashSet();
						// A single "NA" entry means no synonyms, so it is removed and an empty
						// synonym set is stored.
						synonymVector = DiverseTools.getVectorFromParsedArrayObject(getGdl().getDataAnnotation(compoundNode.getIdentifier(), SYNONYMES));
						/** check whether synonyms is unknown */
						if (synonymVector.size() == 1 && ((String)synonymVector.get(0)).equals(UNKNOWN))
							synonymVector.remove(0);
						synonyms.addAll(synonymVector);
						compound.setSynonyms( DataLoadingHelper.setToString(synonyms) );
					}
					if (getGdl().hasDataAnnotation(compoundNode.getIdentifier(), FORMULA))
						/** collect chemical formulas */
						compound.setFormula((String)getGdl().getDataAnnotation(compoundNode.getIdentifier(), FORMULA));

					if (getGdl().hasDataAnnotation(compoundNode.getIdentifier(), "CAS") && !getGdl().getDataAnnotation(compoundNode.getIdentifier(), "CAS").equals(UNKNOWN))
						compound.setCasId(getGdl().getDataAnnotation(compoundNode.getIdentifier(), "CAS").toString());
					if (getGdl().hasDataAnnotation(compoundNode.getIdentifier(), "PubChem") && !getGdl().getDataAnnotation(compoundNode.getIdentifier(), "PubChem").equals(UNKNOWN))
						compound.setPubchemId(getGdl().getDataAnnotation(compoundNode.getIdentifier(), "PubChem").toString());
					compounds.add(compound);
				}
			}
		}
		return compounds;
	}

	/**
	 * Runs at most once per instance (see _reactionsCollected), so flags and limits changed after
	 * the first collect or commit have no effect.
	 */
	private void collectReactions() {
		Node node;
		Reaction reaction;
		Ecnumber ec;
		ReactionVersusCompound rVC;
		String equation = "";
		Set ecNumberObjects = new HashSet();
		Set rVCs = new HashSet();
		Set synonyms;
		// reactionCounter counts every matching reaction that is not skipped for overlap,
		// including ones dropped for an empty side. With from=0 and to=500, counted reactions 0 to
		// 499 are examined and the loop stops after that.
		int reactionCounter = 0, compoundCounter = 0, skippedReactionCounter = 0;
		Vector ecNumbers;
		Set leftCompounds = new HashSet(), copyLeftCompounds = new HashSet(), rightCompounds = new HashSet();
		Vector synonymVector = new Vector();

		/** iterate over all nodes of the graph and collect the reactions */
		for (Iterator iterator = getGdl().getGraph().getNodes().iterator(); iterator.hasNext();) {
			/** in case of reaction loading limitation, stop loading */
			if ( reactionCounter >= loadReactionsToNumber ) break;
			node = (Node) iterator.next();
			/** only consider nodes having the type 'Reaction'; in case of KEGG data, skip identifiers containing a quote */
			if (getGdl().hasDataAnnotation(node.getIdentifier(), OBJECT_TYPE) && getGdl().getDataAnnotation(node.getIdentifier(), OBJECT_TYPE).equals("Reaction")
				&& !( kegg && node.getIdentifier().contains("'") ) &&
				// skip identifiers containing '<'
				!( node.getIdentifier().contains("<") ) ) {

				reaction = new Reaction();
				ecNumberObjects = new HashSet();
				rVCs = new HashSet();
				equation = "";
				/** collect IDs depending on kegg or biocyc/meta cyc data loaded */
				if ( getGdl().hasDataAnnotation(node.getIdentifier(), exclusionAttribute) ) {
					if ( kegg ) reaction.setKeggId( (String)getGdl().getDataAnnotation(node.getIdentifier(), exclusionAttribute) );
					else if (biocyc) reaction.setBiocycUniqueId( (String)getGdl().getDataAnnotation(node.getIdentifier(), exclusionAttribute) );
				}
				else {
					/** collect IDs depending on kegg or biocyc/meta cyc data loaded */
					if ( kegg ) reaction.setKeggId( node.getIdentifier() );
					else if (biocyc) reaction.setBiocycUniqueId( node.getIdentifier() );
				}

				/** collect labels */
				if (getGdl().hasDataAnnotation(node.getIdentifier(), LABEL))
					reaction.setName( (String)getGdl().getDataAnnotation(node.getIdentifier(), LABEL) );
				/** collect synonyms */
				if (getGdl().hasDataAnnotation(node.getIdentifier(), SYNONYMES)) {
					/** collect synonyms */
					synonyms = new HashSet();
					synonymVector = DiverseTools.getVectorFromParsedArrayObject(getGdl().getDataAnnotation(node.getIdentifier(), SYNONYMES));
					/** check whether synonyms is unknown */
					if (synonymVector.size() == 1 && ((String)synonymVector.get(0)).equals(UNKNOWN))
						synonymVector.remove(0);
					synonyms.addAll(synonymVector);
					reaction.setSynonyms( DataLoadingHelper.setToString(synonyms) );
				}
				/** collect EC numbers */
				if (getGdl().hasDataAnnotation(node.getIdentifier(), EC_NUMBER)) {
					// A lone "NA" means no EC numbers. The reaction then gets an empty EC set.
					ecNumbers = DiverseTools.getVectorFromParsedArrayObject(getGdl().getDataAnnotation(node.getIdentifier(), EC_NUMBER));
					/** check whether EC numbers are unknown */
					if (ecNumbers.size() == 1 && ((String)ecNumbers.get(0)).equals(UNKNOWN))
						ecNumbers.remove(0);
					for (Iterator iterEC = ecNumbers.iterator(); iterEC.hasNext();) {
						ec = new Ecnumber();
						ec.setEcNumber((String)iterEC.next());
						ecNumberObjects.add(ec);
					}
					// Links each Ecnumber back to the reaction so both sides of the association
					// are set before committing. The Ecnumber objects are new for each reaction.
					for (Iterator iterEC = ecNumberObjects.iterator(); iterEC.hasNext();) {
						ec = (Ecnumber)iterEC.next();
						/** add reaction to Ec number object */
						ec.getReactions().add(reaction);
					}
				}
				reaction.setEcnumbers(ecNumberObjects);
				/** collect educts and products */
				leftCompounds = collectCompounds(getGdl().getGraph().getPredecessors(node));
				rightCompounds = collectCompounds(getGdl().getGraph().getSuccessors(node));
				/** recollect compounds */
				copyLeftCompounds = collectCompounds(getGdl().getGraph().getPredecessors(node));
				copyLeftCompounds.removeAll(rightCompounds);
				/** handling of reaction having an overlapping set of left and right compounds */
				if ( leftCompounds.size() != copyLeftCompounds.size() && avoidReactionsHavingSameCompoundOnBothSides ) {
					LOGGER.warning("Skipped reaction " + node.getIdentifier() + " because it has overlapping educt and product sets.");
					skippedReactionCounter++;
					continue;
				}
				// Counts compound occurrences for each reaction side, so A + B -> C adds 3, and a
				// compound used by several reactions is counted each time.
				if (leftCompounds.isEmpty()) LOGGER.warning("Reaction " + reaction + " has no left-side compounds!");
				else compoundCounter += leftCompounds.size();
				if (rightCompounds.isEmpty()) LOGGER.warning("Reaction " + reaction + " has no right-side compounds!");
				else compoundCounter += rightCompounds.size();

				/** iterate over educts */
				for (Iterator iterCompounds = leftCompounds.iterator(); iterCompounds.hasNext();) {
					rVC = new ReactionVersusCompound();
					rVC.setCompound((Compound)iterCompounds.next());
					// Each term ends with " + ", and the last three characters are cut off later.
					// For example, "A + B + " becomes "A + B", then "A + B -> C + " becomes "A + B
					// -> C". Term order follows HashSet iteration.
					equation += rVC.getCompound().getName() + " + ";
					rVC.setSide("L");
					rVC.setReaction(reaction);
					rVCs.add(rVC);
					/** set other side as well, i.e., compound associated to ReactionVersusCompound object */
					rVC.getCompound().getReactionVersusCompound().add(rVC);
				}
				/** remove one operator from equation and substitute by reaction arrow */
				if (!equation.equals(""))
					equation = equation.substring(0,equation.length()-3);
				equation += " -> ";
				/** now iterate over products */
				for (Iterator iterCompounds = rightCompounds.iterator(); iterCompounds.hasNext();) {
					rVC = new ReactionVersusCompound();
					rVC.setCompound((Compound)iterCompounds.next());
					equation += rVC.getCompound().getName() + " + ";
					rVC.setSide("R");
					rVC.setReaction(reaction);
					rVCs.add(rVC);
					/** set other side as well, i.e., compound associated to ReactionVersusCompound object */
					rVC.getCompound().getReactionVersusCompound().add(rVC);
				}
				reaction.setReactionVersusCompound(rVCs);
				/** set equation */
				if (!equation.equals("")) {
					// The equation always contains " -> " here, so this branch always runs and
					// removes the trailing " + " of the last product.
					equation = equation.substring(0,equation.length()-3);
					reaction.setEquation(equation);
				}

				/** keep reaction only if both educts and products are available
				 * and the first reaction to be loaded has been reached */
				if ( !leftCompounds.isEmpty() && !rightCompounds.isEmpty() && reactionCounter >= loadReactionsFromNumber ) {
					_reactions.add(reaction);
				}
				// The counter is incremented after the keep check, so numbering starts at 0. With
				// from=10, the 11th counted reaction and later ones are kept.
				reactionCounter++;
			}
		}
		LOGGER.info("Collected " + reactionCounter + " reactions.");
		LOGGER.info("Collected " + compoundCounter + " compounds.");
		if ( avoidReactionsHavingSameCompoundOnBothSides )
			LOGGER.info("Skipped " + skippedReactionCounter + " reactions because they had overlapping educt and product sets.");
		_reactionsCollected = true;
	}

	/**
	 * Prints each kept reaction with its EC numbers and compounds, collecting the reactions first
	 * if needed.
	 */
	public void printReactions() {
		if ( !_reactionsCollected ) collectReactions();
		Reaction reaction;
		for (Iterator iter = _reactions.iterator(); iter.hasNext(); ) {
			reaction = (Reaction) iter.next();
			System.out.println(reaction.toString());
			System.out.println("EC numbers of reaction " + reaction.getName());
			if (reaction.getEcnumbers().isEmpty()) System.out.println("None");
			for (Iterator iter2 = reaction.getEcnumbers().iterator(); iter2.hasNext(); )
				System.out.println( ((Ecnumber)iter2.next()).toString() );
			System.out.println("Compounds involved in reaction " + reaction.getName());
			for (Iterator iter2 = reaction.getReactionVersusCompound().iterator(); iter2.hasNext(); )
				System.out.println( ((ReactionVersusCompound)iter2.next()).getCompound().toString() );
		}
	}
	/**
	 * Commits the database and organism first, then each reaction. The reaction committers receive
	 * the persistent database and organism objects returned by the earlier commits.
	 */
	public void commit() {
		Reaction reaction;
		boolean success;
		// Each call adds another FileHandler to the shared logger.
		if (logToFile) logToFile();
		if ( !_reactionsCollected ) collectReactions();
		Committer committer = null;
		try {
			/** create current session manually for transaction handling */
			if ( !handleTransactionOutside )
				InitSessionFactory.getInstance().getCurrentSession().beginTransaction();

			if (verbose) System.out.println("Current session successfully obtained.");
			/** commit database */
			if ( !getDatabase().isEmpty() ) {
				/** add organism object to database object */
				if ( !getOrganism().isEmpty() ) {
					// The organism is attached before the database commit so the committed
					// database carries the link.
					getDatabase().getOrganisms().add( getOrganism() );
					/** add database object to organism object as well */
					getOrganism().getDatabases().add( getDatabase() );
				}
				LOGGER.info("Committ database " + getDatabase().toString());
				committer = new DatabaseCommitter(getDatabase());
				success = committer.commit();
				/** add persistentMetabolicDB objects for further operations */
				setDatabase( (Database)committer.getPersistentMetabolicDBObject() );
			}
			/** commit organism */
			if ( !getOrganism().isEmpty() ) {
				LOGGER.info("Committ organism " + getOrganism().toString());
				committer = new OrganismCommitter(getOrganism());
				success = committer.commit();
				/** add persistentMetabolicDB objects for further operations */
				setOrganism( (Organism)committer.getPersistentMetabolicDBObject() );
			}
			/** commit reactions together with educts and products */
			for (Iterator iter = _reactions.iterator(); iter.hasNext(); ) {
				reaction = (Reaction) iter.next();
				committer = new ReactionCommitter(reaction);
				committer.setDatabase(getDatabase());
				committer.setOrganism(getOrganism());
				if (logCommittingToFile) committer.logToFile();
				// A failed reaction commit is reported and the loop continues with the next
				// reaction.
				success = committer.commit();
				if (success) {
					if (verbose) System.out.println("Successfully committed metabolicDB object.");
				}
				else
					System.out.println("Committing of metabolic DB object failed!");
			}

			/** commit transaction */
			if ( !handleTransactionOutside ) {
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
				InitSessionFactory.close();
			}
		} catch (HibernateException e) {
			e.printStackTrace();
			rollbackTransaction();
			throw e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			rollbackTransaction();
			throw e;
		} finally {
			// When transactions are handled here, the session factory is closed on every path,
			// including after an exception.
			if ( !handleTransactionOutside ) InitSessionFactory.close();
		}
	}
	private void rollbackTransaction() {
		if ( !handleTransactionOutside && InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive() )
			InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
	}
	public void setGdl(GraphDataLinker gdl) {
		/** check if graph, node and edge datas are != null */
		assert gdl != null;
		assert gdl.getGraph() != null;
		assert gdl.getDatas() != null;
		this._gdl = gdl;
	}
	public GraphDataLinker getGdl() {
		return _gdl;
	}
	public void setOrganism(Organism _organism) {
		this._organism = _organism;
	}
	public Organism getOrganism() {
		return _organism;
	}
	public void setDatabase(Database _db) {
		this._db = _db;
	}
	public Database getDatabase() {
		return _db;
	}

	public static void main(String[] args) {
		Database db = new Database();
		db.setName("KEGG/LIGAND");
		db.setSynonyms("Kegg ligand\tKegg Ligand\tKEGG LIGAND");
		db.setVersion("41.0");
		db.setUrl("http://www.genome.ad.jp/kegg/ligand.html");
		/** read gdl from hardcoded file location */
		String gdlLocation = "/Users/user/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/metabolic_graphs/KEGG_graphs/Kegg2ReactionsGraphWithReverseReactions_24_01_2007.gdl";
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(gdlLocation);
		MetabolicGDLParser loader = new MetabolicGDLParser(gdl);
		loader.setDatabase( db );
		loader.kegg = true;
		loader.logCommittingToFile = false;
		loader.logToFile = true;
		loader.avoidReactionsHavingSameCompoundOnBothSides = true;
		loader.commit();
	}
}
