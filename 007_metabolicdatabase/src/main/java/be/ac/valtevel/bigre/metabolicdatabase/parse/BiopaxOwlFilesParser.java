package be.ac.valtevel.bigre.metabolicdatabase.parse;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.BiopaxObjectSeparator;
import be.ac.valtevel.bigre.metabolicdatabase.biopax.biopaxAdapterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.commit.CatalysisCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.DatabaseCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.OrganismCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PathwayCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PathwayStepCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.ReactionCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.metabolicdatabase.util.MetabolicDBObjectPrinter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.catalysis;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathway;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathwayStep;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.hibernate.HibernateException;

/**
 * Parse Biopax owl files and upload their content to metabolicDB.
 **/

public class BiopaxOwlFilesParser {
	private String _pathwayFolder = "";
	private String _owlString = "";
	private String _tempDir = "";
	private boolean _standardIn = false;
	private List<Object> _extractedObjects;

	private JenaOWLModel _model;
	private Database _db;
	private Organism _org;

	private String _logFileName = "";
	private boolean _owlFilesLoaded = false;

	public static final String SUFFIX_OWL = "owl";
	public static final String SUFFIX_XML = "xml";

	// the type of data to extract from Owl
	public static final String CATALYSIS = "Catalysis"; // aka Polypeptide
	public static final String PATHWAY_STEP = "PathwayStep";
	public static final String PATHWAY = "Pathway";
	public static final String REACTION = "Reaction";
	public static String LOGFILE_NAME = "owlFileUpload";
	public static String CONVERSION_LOGFILE_NAME = "biopax2metabolicDBConversion";

	/**
	 * Information to parse
	 */
	public String objectsToExtract = REACTION;
	/**Optional file with information about compound status in case an owl String was given.*/
	public String mainCompoundFile = "";

	/** Variables to filter owl content **/
	public boolean filterOwlContent = false;

	/** Variables for logging things to a file. **/
	public boolean logToFile = false;
	/**
	 * Applies to each per-object committer, using getLogFileName() if it is set.
	 */
	public boolean logCommittingToFile = false;

	public boolean logConversionOfBiopaxToMetabolicDBToFile = false;

	/** Testing information **/
	public boolean test = false;
	/**
	 * Only read when test is true. It limits how many owl/xml files are parsed.
	 */
	public int testNumber = 1;

	/**
	 * Must be zero or more, otherwise committing throws IllegalArgumentException.
	 */
	public int fromObjectNumber = 0;
	/**
	 * A negative value means no upper bound. Committing replaces it with the list size + 1.
	 */
	public int toObjectNumber = -100;

	/**
	 * When false, the caller must provide the Hibernate session and transaction used by the
	 * committers.
	 */
	public boolean manageTransaction = false;
	public boolean verbose = false;

	// Database connection settings
	public static String dbLocation = "localhost";
	public static String dbName = "metabolicdb";
	public static String dbOwner = "metabolic";
	public static String password = "metabolic";

	/**
	 * Logger
	 */
	private Logger LOGGER = Logger
			.getLogger(BiopaxOwlFilesParser.class.getName());

	public BiopaxOwlFilesParser(String owlFolder) {

		this._pathwayFolder = owlFolder;
		this._extractedObjects = new ArrayList<Object>();

		this._db = new Database();
		this._org = new Organism();
	}

	/**
	 * Creates a Parser for a given owl file as string.
	 * 
	 * @param owlString
	 *            Content of the owl file as string.
	 * @param standardIn
	 *            Should the owl content be read from standard input instead?
	 */
	public BiopaxOwlFilesParser(String owlString, boolean standardIn) {
		this._owlString = owlString;
		this._standardIn = standardIn;
		this._extractedObjects = new ArrayList<Object>();
		this._db = new Database();
		this._org = new Organism();
	}

	/**
	 * Parse owl info from string.
	 */
	private void getMetabolicDBObjectsFromString() {
		// optionally load compound status information from BioCyc main compound
		// file
		BioCycMainCompoundFileParser mainCompoundFileParser = null;
		if (!mainCompoundFile.equals("")) {
			mainCompoundFileParser = new BioCycMainCompoundFileParser(
					mainCompoundFile);
			// hack to transmit logger information
			mainCompoundFileParser.LOGGER = this.LOGGER;
			// Shares this parser's logger, so its messages also reach any file handler added by
			// initLogToFile.
			mainCompoundFileParser.readInCompoundStatus();
		}

		// For logging purposes in the converted metabolicDB file
		Date today = new Date();
		// Spaces from Date.toString are replaced by underscores, giving a name of the form
		// CONVERSION_LOGFILE_NAME + "_" + date + ".log".
		String dateString = today.toString().replace(" ", "_");
		String logFileName = CONVERSION_LOGFILE_NAME + "_" + dateString + ".log";

		Reaction reaction = new Reaction();

		if (filterOwlContent) {
			this._owlString = MetabolicDBHelperTools
					.OwlFileFilter(this._owlString);
		}

		// work around Protege logger issue
		ProtegeLoggerIssueWorkaround.workaround();

		try {
			if (_standardIn) {
				// create model from standard in stream (e. g., connector
				// machanism)
				this._model = ProtegeOWL
						.createJenaOWLModelFromInputStream(new BufferedInputStream(
								System.in));
			} else {
				// create file reader to create jena model
				this._model = ProtegeOWL
						.createJenaOWLModelFromReader(new BufferedReader(
								new StringReader(_owlString)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// get set of objects
		BiopaxObjectSeparator separator = new BiopaxObjectSeparator(_model);
		// log biopax adapter factory to file?
		if (logConversionOfBiopaxToMetabolicDBToFile) {
			biopaxAdapterFactory.logToFile(logFileName);
		}
		if (objectsToExtract.equals(CATALYSIS)) {
			Set<catalysis> catalyses = separator.getCatalyses();
			for (catalysis Catalysis : catalyses) {
				_extractedObjects.add(biopaxAdapterFactory
						.getMetabolicDBObject(Catalysis));
			}
		} else if (objectsToExtract.equals(PATHWAY_STEP)) {
			Set<pathwayStep> pathwaySteps = separator.getPathwaySteps();
			for (pathwayStep PathwayStep : pathwaySteps) {
				_extractedObjects.add(biopaxAdapterFactory
						.getMetabolicDBObject(PathwayStep));
			}
		} else if (objectsToExtract.equals(PATHWAY)) {
			Set<pathway> pathways = separator.getPathways();
			for (pathway Pathway : pathways) {
				// mainCompoundFileParser stays null when mainCompoundFile is empty. Compound
				// status is only loaded when that file is set.
				_extractedObjects
						.add(biopaxAdapterFactory.getMetabolicDBObject(Pathway,
								mainCompoundFileParser));
			}
		} else if (objectsToExtract.equals(REACTION)) {
			Set<biochemicalReaction> reactions = separator
					.getBiochemicalReactions();
			for (biochemicalReaction biochemReaction : reactions) {
				reaction = (Reaction) biopaxAdapterFactory
						.getMetabolicDBObject(biochemReaction);
				// Add reaction only if reaction contains any information
				if (!reaction.isEmpty()) {
					_extractedObjects.add((Object) reaction);
				}
			}
		} else {
			LOGGER.severe("Given biopax objects " + objectsToExtract
					+ " not known!");
		}

		LOGGER.info(_extractedObjects.size()
				+ " objects extracted from owl files.");
	}

	/**
	 * Parse owl info from file.
	 */
	private void getMetabolicDBObjectsFromFile(String fileLocation) {
		// optionally load compound status information from BioCyc main compound
		// file
		BioCycMainCompoundFileParser mainCompoundFileParser = null;
		if (!mainCompoundFile.equals("")) {
			mainCompoundFileParser = new BioCycMainCompoundFileParser(
					mainCompoundFile);
			// hack to transmit logger information
			mainCompoundFileParser.LOGGER = this.LOGGER;
			mainCompoundFileParser.readInCompoundStatus();
		}

		// For logging purposes in the converted metabolicDB file
		Date today = new Date();
		String dateString = today.toString().replace(" ", "_");
		String logFileName = CONVERSION_LOGFILE_NAME + "_" + dateString + ".log";

		Reaction reaction = new Reaction();

		if (filterOwlContent) {
			// From here on fileLocation names the filtered copy written under getTempDir(). The
			// deletion at the end of this method removes only that copy, never the input file.
			fileLocation = MetabolicDBHelperTools.OwlFileFilter(fileLocation,
					this.getTempDir());
		}

		File biopaxFile = new File(fileLocation);
		if (!biopaxFile.exists()) {
			System.err.println(BiopaxOwlFilesParser.class.getName()
					+ " biopax owl file doesn't exist!");
			// Terminates the whole JVM, so a caller cannot recover from a missing or unreadable
			// file.
			System.exit(-1);
		} else if (!biopaxFile.canRead()) {
			System.err.println(BiopaxOwlFilesParser.class.getName()
					+ " biopax owl file cannot be read!");
			System.exit(-1);
		}

		// work around Protege logger issue
		ProtegeLoggerIssueWorkaround.workaround();

		try {
			this._model = ProtegeOWL
					.createJenaOWLModelFromURI(biopaxFile.toURI().toString());
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.severe("Could not load owl file " + fileLocation
					+ ", skipping it.");
			// Delete filtered temporary owl file, if filterOwlContent active
			if (filterOwlContent)
				IOTools.deleteFile(fileLocation);
			return;
		}

		// get set of objects
		BiopaxObjectSeparator separator = new BiopaxObjectSeparator(_model);
		// log biopax adapter factory to file?
		if (logConversionOfBiopaxToMetabolicDBToFile) {
			biopaxAdapterFactory.logToFile(logFileName);
		}
		if (objectsToExtract.equals(CATALYSIS)) {
			Set<catalysis> catalyses = separator.getCatalyses();
			for (catalysis Catalysis : catalyses) {
				// Results are appended, never cleared, so parsing several files accumulates all
				// their objects in one list.
				_extractedObjects.add(biopaxAdapterFactory
						.getMetabolicDBObject(Catalysis));
			}
		} else if (objectsToExtract.equals(PATHWAY_STEP)) {
			Set<pathwayStep> pathwaySteps = separator.getPathwaySteps();
			for (pathwayStep PathwayStep : pathwaySteps) {
				_extractedObjects.add(biopaxAdapterFactory
						.getMetabolicDBObject(PathwayStep));
			}
		} else if (objectsToExtract.equals(PATHWAY)) {
			Set<pathway> pathways = separator.getPathways();
			for (pathway Pathway : pathways) {
				_extractedObjects
						.add(biopaxAdapterFactory.getMetabolicDBObject(Pathway,
								mainCompoundFileParser));
			}
		} else if (objectsToExtract.equals(REACTION)) {
			Set<biochemicalReaction> reactions = separator
					.getBiochemicalReactions();
			for (biochemicalReaction biochemReaction : reactions) {
				reaction = (Reaction) biopaxAdapterFactory
						.getMetabolicDBObject(biochemReaction);
				// Add reaction only if reaction contains any information
				if (!reaction.isEmpty()) {
					_extractedObjects.add((Object) reaction);
				}
			}
		} else {
			LOGGER.severe("Given biopax objects " + objectsToExtract
					+ " not known!");
		}

		// Delete filtered temporary owl file, if filterOwlContent active
		if (filterOwlContent)
			IOTools.deleteFile(fileLocation);

		LOGGER.info(_extractedObjects.size()
				+ " objects extracted from owl files.");
	}

	/**
	 * Writes (commits) the metabolicDB objects managed by this class into the
	 * metabolicDB database.
	 */
	private void committObjects() {
		Committer committer = null;
		boolean success = false;

		// Check boundaries of committing objects
		if (fromObjectNumber < 0)
			throw new IllegalArgumentException(
					"The start number of objects to commit should not be below zero.");
		if (toObjectNumber < 0) {
			LOGGER.info("The number of objects to commit is below zero. All objects are committed now.");
			// A negative bound is replaced by size + 1, which lies past every index, so the loop
			// stops at the list size. For example, 10 objects and the default -100 give 11, and
			// indices 0 to 9 are committed. The field keeps the new value, so later calls no
			// longer see "all".
			toObjectNumber = _extractedObjects.size() + 1;
		}

		// iterate over parsed objects and commit them to metabolicDB database

		try {
			// The transaction is only opened and committed here when manageTransaction is set.
			// Otherwise the committers run in whatever session the caller manages.
			if (manageTransaction) {
				InitSessionFactory
						.getInstance(dbLocation, dbName, dbOwner, password)
						.getCurrentSession().beginTransaction();
			}
			if (verbose) {
				System.out.println("Current session successfully obtained.");
			}

			// First, commit database
			if (!getDatabase().isEmpty()) {
				if (!getOrganism().isEmpty()) {
					// The database and organism are linked in both directions before the database
					// commit, so that commit already carries the organism relation.
					getDatabase().getOrganisms().add(getOrganism());
					getOrganism().getDatabases().add(getDatabase());
				}
				LOGGER.info("Committ database "
						+ getDatabase().toString());
				committer = new DatabaseCommitter(getDatabase());
				success = committer.commit();
				// object could have changed for committing --> Now holding
				// old mappings from committer!
				setDatabase((Database) committer
						.getPersistentMetabolicDBObject());
			}

			// Commit organism
			if (!getOrganism().isEmpty()) {
				LOGGER.info("Committ organism " + getOrganism().toString());
				committer = new OrganismCommitter(getOrganism());
				success = committer.commit();
				// object could have changed for committing --> Now holding old
				// mappings from committer!
				setOrganism((Organism) committer.getPersistentMetabolicDBObject());
			}

			// Commits the half-open range from fromObjectNumber up to but excluding
			// toObjectNumber, capped at the list size. For example, with 10 objects, from 2 and to
			// 5, indices 2, 3 and 4 are committed.
			for (int objectIndex = fromObjectNumber; objectIndex < _extractedObjects
					.size() && objectIndex < toObjectNumber; objectIndex++) {
				LOGGER.info("Committing the " + objectIndex + " object of "
						+ _extractedObjects.size());
				Object object = _extractedObjects.get(objectIndex);
				// create committer and commit objects
				if (objectsToExtract.equals(CATALYSIS)) {
					Polypeptide polypeptide = (Polypeptide) object;
					if (verbose) {
						System.out.println("Committing catalytic polypeptide "
								+ polypeptide.getName());
					}
					committer = new CatalysisCommitter(polypeptide);

				} else if (objectsToExtract.equals(PATHWAY_STEP)) {
					PathwayStep step = (PathwayStep) object;
					if (verbose) {
						System.out.println("Committing pathwayStep "
								+ step.getName());
					}
					committer = new PathwayStepCommitter(step);

				} else if (objectsToExtract.equals(PATHWAY)) {
					Pathway pathway = (Pathway) object;
					if (verbose) {
						System.out.println("Committing pathway "
								+ pathway.getName());
					}
					committer = new PathwayCommitter(pathway);

				} else if (objectsToExtract.equals(REACTION)) {
					Reaction reaction = (Reaction) object;
					if (verbose) {
						System.out.println("Committing reaction "
								+ reaction.getName());
					}
					committer = new ReactionCommitter(reaction);

				}

				if (logCommittingToFile) {
					// With an empty log file name, the committer keeps its own default log file.
					if (!getLogFileName().equals(""))
						committer.setLogFileName(getLogFileName());
					committer.logToFile();
				}
				committer.setDatabase(getDatabase());
				committer.setOrganism(getOrganism());

				success = committer.commit();

				if (success) {
					if (verbose)
						System.out
								.println("Successfully committed metabolicDB object.");
				} else
					System.out.println("Committing of metabolic DB object failed!");

			}// for extracted objects

			// This commit is reached only if no exception occurred. The exceptions caught below
			// are printed, the managed transaction is rolled back, and the exception is passed
			// on to the caller.
			if (manageTransaction) {
				InitSessionFactory
						.getInstance(dbLocation, dbName, dbOwner, password)
						.getCurrentSession().getTransaction().commit();
				InitSessionFactory.close();
			}
		} catch (HibernateException e) {
			e.printStackTrace();
			if (manageTransaction)
				rollbackTransaction();
			throw e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			if (manageTransaction)
				rollbackTransaction();
			throw e;
		} finally {
			// Runs on both the normal and the exception path, so the session factory is closed
			// even when the commit is skipped.
			if (manageTransaction)
				InitSessionFactory.close();
		}

	}// committObjects

	/**
	 * Roll back the transaction of the current session, printing any failure.
	 */
	private void rollbackTransaction() {
		try {
			InitSessionFactory
					.getInstance(dbLocation, dbName, dbOwner, password)
					.getCurrentSession().getTransaction().rollback();
		} catch (RuntimeException re) {
			re.printStackTrace();
		}
	}

	/**
	 * Initialize logging to a file for metabolic DB's classes and this dealing
	 * with this class.
	 */
	private void initLogToFile() {
		try {
			// Create log file for committing of objects
			Date today = new Date();
			String dateString = today.toString().replace(" ", "_");
			String logFileName = "";
			// Uses a timestamped default name only when no log file name was set.
			if (getLogFileName().equals("")) {
				logFileName = LOGFILE_NAME + "_" + dateString + ".log";
			} else {
				logFileName = getLogFileName();
			}

			// Each call adds another FileHandler to LOGGER, so calling this twice writes every
			// message to two files.
			FileHandler handler = new FileHandler(logFileName);
			handler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(handler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load (parse) owl content into objects.
	 */
	public void loadOwlContent() {
		// An empty owl string selects folder mode unless standard input is to be read. The
		// one-argument constructor always leaves the string empty.
		if (this._owlString.equals("") && !this._standardIn) {

			File pathwayDirectory = null;
			File[] files = (File[]) null;

			boolean fileGiven = false;

			// Get list of files in the given BioPax directory
			pathwayDirectory = new File(_pathwayFolder);
			if (!pathwayDirectory.exists()) {
				LOGGER.severe("Given BioPax repository (" + _pathwayFolder
						+ ") doesn\'t exist!");
				System.exit(-1);
			}
			if (!pathwayDirectory.canRead()) {
				LOGGER.severe("Cannot read given BioPax repository ("
						+ _pathwayFolder + ")!");
				System.exit(-1);
			}
			// Allow that instead of a directory a file also was given.
			if (pathwayDirectory.isFile())
				fileGiven = true;
			if (!pathwayDirectory.isDirectory() && !fileGiven)
				LOGGER.warning("Given BioPax directory is not a directory!");
			if (!fileGiven)
				files = pathwayDirectory.listFiles();
			else {
				files = new File[1];
				files[0] = pathwayDirectory;
			}
			if (files.length < 1 & !fileGiven)
				LOGGER.warning("Given BioPax directory contains no files!");

			Integer pathwayFileCounter = 0;
			// When test is true, processing stops once testNumber matching files have been read.
			// Files with other suffixes do not count toward that limit.
			for (int fileIndex = 0; fileIndex < files.length
					&& (pathwayFileCounter < testNumber || !test); fileIndex++) {
				// The suffix check is case-sensitive and checks only the final characters of the
				// name.
				if (files[fileIndex].getName().endsWith(SUFFIX_OWL)
						|| files[fileIndex].getName().endsWith(SUFFIX_XML)) {

					LOGGER.info("Processing owl file "
							+ files[fileIndex].getName() + "...");
					// writes the obtained metabolicDB objects into instance's variables
					getMetabolicDBObjectsFromFile(files[fileIndex].getPath());
					pathwayFileCounter++;
				}
			}

			LOGGER.info("Read " + pathwayFileCounter + " owl files.");
			LOGGER.info("Obtained " + _extractedObjects.size()
					+ " objects from owl files.");
		} else {
			// get metabolicDB objects from owl file as a string
			getMetabolicDBObjectsFromString();

			LOGGER.info("Obtained " + _extractedObjects.size()
					+ " objects from owl string.");
		}

		// Set even when nothing was extracted, so later print or commit calls do not parse again.
		this._owlFilesLoaded = true;
	}

	/**
	 * Parse owl files, and write the obtained metabolic DB objects into the
	 * metabolic DB database.
	 */
	public void loadOwlContentIntoMetabolicDB() {
		if (logToFile) {
			initLogToFile();
		}

		// Content already loaded by printParsedObjects or loadOwlContent is reused, not parsed a
		// second time.
		if (!_owlFilesLoaded)
			loadOwlContent();

		committObjects();
	}

	/**
	 * Print parsed objects from owl to screen.
	 */
	public void printParsedObjects() {
		if (!_owlFilesLoaded)
			loadOwlContent();

		int counter = 0;
		for (Object extractedObj : _extractedObjects) {
			// a negative upper bound means all objects
			if (counter >= fromObjectNumber
					&& (toObjectNumber < 0 || counter < toObjectNumber)) {
				if (objectsToExtract.equals(PATHWAY)) {
					MetabolicDBObjectPrinter.printPathway((Pathway) extractedObj);
				} else if (objectsToExtract.equals(PATHWAY_STEP)) {
					MetabolicDBObjectPrinter
							.printPathwayStep((PathwayStep) extractedObj);
				} else if (objectsToExtract.equals(CATALYSIS)) {
					MetabolicDBObjectPrinter
							.printCatalysis((Polypeptide) extractedObj);
				} else if (objectsToExtract.equals(REACTION)) {
					MetabolicDBObjectPrinter
							.printReaction((Reaction) extractedObj);
				}
			}
			counter++;
		}
	}

	/*** Getter and Setter ***/
	/**
	 * Set the database the extracted objects belong to.
	 * 
	 * @param db
	 */
	public void setDatabase(Database db) {
		this._db = db;
	}

	public Database getDatabase() {
		return _db;
	}

	/**
	 * Set the organism to which the extracted objects belonging.
	 * 
	 * @param org
	 */
	public void setOrganism(Organism org) {
		this._org = org;
	}

	public Organism getOrganism() {
		return _org;
	}

	public List<Object> getExtractedObjects() {
		return _extractedObjects;
	}

	public void setTempDir(String _tempDir) {
		this._tempDir = _tempDir;
	}

	public String getTempDir() {
		return _tempDir;
	}

	public void setLogFileName(String _logFileName) {
		this._logFileName = _logFileName;
	}

	public String getLogFileName() {
		return _logFileName;
	}

	public static void main(String[] args) {
		/***** Create database *****/
		Database db = new Database();
		db.setName("BioCyc");
		db.setSynonyms("biocyc\tBiocyc");
		db.setUrl("http://www.biocyc.org/");
		db.setVersion("12.1");
		/***** Create organism *****/
		Organism org = new Organism();
		org.setName("Escherichia coli K-12 MG1655");
		org.setSynonyms("Ecoli\tecoli\teco\tEscherichia coli");
		org.setTaxonomicClassification("cellular organisms; Bacteria; Proteobacteria; Gammaproteobacteria; Enterobacteriales; Enterobacteriaceae; Escherichia; Escherichia coli");

		/***** Example with BioCyc data *****/
		String owlFile = "/Users/someuser/Desktop/pathway-biopax.xml";
		boolean log = false;
		BiopaxOwlFilesParser loader = new BiopaxOwlFilesParser(owlFile);

		loader.filterOwlContent = true;
		loader.setDatabase(db);
		loader.setOrganism(org);

		/**
		 * Set logging options to file
		 */
		loader.verbose = false;
		loader.logToFile = log;
		loader.logCommittingToFile = log;
		loader.logConversionOfBiopaxToMetabolicDBToFile = log;

		loader.test = false; // for testing
		loader.testNumber = 2;

		loader.objectsToExtract = REACTION;
		// Printing only parses and does not touch the database, so the database and organism set
		// above are not used on this path.
		loader.printParsedObjects();
	}

}// BiopaxOwlFilesParser
