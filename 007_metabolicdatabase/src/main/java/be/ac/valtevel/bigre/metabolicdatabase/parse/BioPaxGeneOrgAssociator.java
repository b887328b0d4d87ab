package be.ac.valtevel.bigre.metabolicdatabase.parse;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.BiopaxObjectSeparator;
import be.ac.valtevel.bigre.metabolicdatabase.commit.DatabaseCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.OrganismCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.queries.ReactionGetter;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.metabolicdatabase.util.MetabolicDBObjectPrinter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.bioSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.xref;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;

/**
 * Associates polypeptides to organisms by linking the genes of polypeptides
 * found in the database to the organisms given in the biopax content.
 */
public class BioPaxGeneOrgAssociator {

	private String _pathwayFolder = "";
	private String _owlString = "";
	private String _tempDir = "";
	private Database _database;
	private boolean _standardIn = false;
	private boolean _owlFilesLoaded = false;

	private Set<protein> _extractedPolypeptides;
	private Set<String> _organismIds;
	private JenaOWLModel _model;

	/**
	 * When true, commitProteinOrganismAssociations opens, commits and closes the session factory
	 * itself. When false, the caller must provide an open transaction.
	 */
	public boolean manageTransaction = false;
	public boolean verbose = false;
	public boolean logToFile = false;
	public boolean filterOwlContent = false;
	/**
	 * When true, limits parsed files and processed proteins to testNumber.
	 */
	public boolean test = false;
	public int testNumber = 5;

	/**
	 * The taxon xref ID is appended to this prefix to form the organism's taxonomic
	 * classification.
	 */
	public static String ncbiTaxonomyURL = "http://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi?id=";
	/*
	 * logger levels: In order of severity. SEVERE WARNING INFO CONFIG FINE
	 * FINER FINEST
	 */
	public Logger LOGGER = Logger.getLogger(BioPaxGeneOrgAssociator.class
			.getName());
	public static String LOGFILE_NAME = "GeneOrgAssociationsLog.txt";

	public static String dbLocation = "localhost";
	public static String dbName = "metabolicdb";
	public static String dbOwner = "metabolic";
	public static String password = "changeme";

	/**
	 * The folder may also be a single owl file path; _owlString stays empty here, which is what
	 * makes loadOwlContent read from the file system.
	 */
	public BioPaxGeneOrgAssociator(String owlFolder) {
		this._pathwayFolder = owlFolder;
		this._extractedPolypeptides = new HashSet<protein>();
		this._organismIds = new HashSet<String>();
		this.setDatabase(new Database());
	}

	/**
	 * Use this constructor to parse in the owl file content from stdin
	 * 
	 * @param owlString
	 * @param standardIn
	 *            whether standard in was used to put owl content in the
	 *            constructor
	 */
	public BioPaxGeneOrgAssociator(String owlString, boolean standardIn) {
		this._owlString = owlString;
		this._standardIn = standardIn;
		this._extractedPolypeptides = new HashSet<protein>();
		this._organismIds = new HashSet<String>();
		this.setDatabase(new Database());
	}

	/**
	 * Initializes a file handler for logging to a file
	 */
	private void initLogToFile() {
		try {
			Date today = new Date();
			// Spaces in Date.toString() are replaced with underscores, giving a name such as
			// GeneOrgAssociationsLog.txt_<date>.log. A new file is created on each call.
			String dateString = today.toString().replace(" ", "_");
			String logFileName = LOGFILE_NAME + "_" + dateString + ".log";
			for (Handler previous : LOGGER.getHandlers()) {
				if (previous instanceof FileHandler) {
					LOGGER.removeHandler(previous);
					previous.close();
				}
			}
			FileHandler handler = new FileHandler(logFileName);
			handler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(handler);
		} catch (IOException io) {
			io.printStackTrace();
		}
	}

	/**
	 * Extracts the proteins from the current owl model
	 */
	private void getPolypeptidesFromBiopax() {
		BiopaxObjectSeparator separator = new BiopaxObjectSeparator(_model);
		_extractedPolypeptides.addAll(separator.getProteins());
	}

	/**
	 * Uses helper objects
	 */
	private void getMetabolicDBObjectsFromString() {

		// Filtering is applied to the string before parsing, and the filtered text replaces the
		// original.
		if (filterOwlContent) {
			_owlString = MetabolicDBHelperTools.OwlFileFilter(this._owlString);
		}

		// WORKAROUND FOR BUG IN PROTEGE
		ProtegeLoggerIssueWorkaround.workaround();

		try {

			// With standard input the model is read from System.in, and the owl string is not used
			// for parsing.
			if (_standardIn) {
				_model = ProtegeOWL
						.createJenaOWLModelFromInputStream(new BufferedInputStream(
								System.in));
			} else {
				_model = ProtegeOWL
						.createJenaOWLModelFromReader(new BufferedReader(
								new StringReader(_owlString)));
			}

			getPolypeptidesFromBiopax();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses helper objects
	 * 
	 * @param fileLocation
	 */
	private void getMetabolicDBObjectsFromFile(String fileLocation) {

		// filter owl file if wanted
		if (filterOwlContent)
			fileLocation = MetabolicDBHelperTools.OwlFileFilter(fileLocation,
					getTempDir());

		// create file if it exists
		File biopaxFile = new File(fileLocation);
		// A missing or unreadable file ends the whole JVM, so one bad file in a folder stops the
		// run for all files.
		if (!biopaxFile.exists()) {
			System.err.println(BiopaxOwlFilesParser.class.getName()
					+ " biopax owl file " + "doesn't exist!");
			System.exit(-1);
		} else if (!biopaxFile.canRead()) {
			System.err.println(BiopaxOwlFilesParser.class.getName()
					+ " biopax owl file " + "cannot be read!");
			System.exit(-1);
		}

		// WORKAROUND FOR BUG IN PROTEGE
		ProtegeLoggerIssueWorkaround.workaround();

		try {

			_model = ProtegeOWL.createJenaOWLModelFromURI(biopaxFile.toURI()
					.toString());

			getPolypeptidesFromBiopax();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed parse above is only printed, and no proteins are taken from that file.

		// The path returned by the filter is deleted after parsing, so the filter must return a
		// new file rather than the input path.
		if (filterOwlContent)
			IOTools.deleteFile(fileLocation);
	}

	public void loadOwlContent() {

		/*
		 * Initialize log to file if wanted
		 */
		if (logToFile)
			initLogToFile();

		/*
		 * If this constructor was used, we get the owl content directly.
		 * Otherwise we have to parse one or several files.
		 */
		if (_owlString.equals("") && !_standardIn) {

			File pathwayDirectory = null;
			File[] files = (File[]) null;
			boolean fileGiven = false;

			// create pathway directory
			pathwayDirectory = new File(_pathwayFolder);

			if (!pathwayDirectory.exists()) { // check existence of given folder
				LOGGER.severe("Given BioPax repository (" + _pathwayFolder
						+ ") doesn't exist!");
				System.exit(-1);
			}

			if (!pathwayDirectory.canRead()) {
				LOGGER.severe("Cannot read given BioPax repository ("
						+ _pathwayFolder + ")!");
				System.exit(-1);
			}

			// A plain file path is accepted and wrapped into a one-element array below.
			if (pathwayDirectory.isFile())
				fileGiven = true;

			// check existence of files (owl) within given folder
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

			// extract pathways from biopax files
			Integer pathwayFileCounter = 0;
			int fileIndex = 0;

			// In test mode only testNumber owl/xml files are parsed. Other files are skipped
			// without counting.
			while ((fileIndex < files.length)
					&& ((pathwayFileCounter < testNumber) || !test)) {
				// The suffix is checked without a dot, so a name such as "biopaxowl" also matches.
				if (files[fileIndex].getName().endsWith("owl")
						|| files[fileIndex].getName().endsWith("xml")) {
					LOGGER.info("Processing owl file "
							+ files[fileIndex].getName() + "...");
					getMetabolicDBObjectsFromFile(files[fileIndex].getPath());
					pathwayFileCounter++;
				}
				fileIndex++;
			}
			LOGGER.info("Read " + pathwayFileCounter + " owl files.");
			LOGGER.info("Obtained " + _extractedPolypeptides.size()
					+ " objects from owl files.");
		} else {

			// fetch metabolic db objects from given string
			getMetabolicDBObjectsFromString();

			LOGGER.info("Obtained " + _extractedPolypeptides.size()
					+ " objects from owl string.");
		}

		_owlFilesLoaded = true;
	}

	/**
	 * Matches biopax proteins to database polypeptides by uniprot id and links
	 * the genes of matched polypeptides to the organisms given in biopax.
	 */
	public void commitProteinOrganismAssociations() {
		// Content is loaded lazily on first use and only once per instance.
		if (!_owlFilesLoaded)
			this.loadOwlContent();

		int counter = 0;
		Polypeptide dbPoly = new Polypeptide();
		Gene dbGene = new Gene();
		Organism organism = new Organism();
		String uniprotId = "";
		DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
		BioentityDAO bioDAO = factory.getBioentityDAO();
		boolean hasUniprotId = false;

		try {

			// manage session and transaction
			if (manageTransaction)
				InitSessionFactory.getInstance(dbLocation, dbName, dbOwner,
						password).getCurrentSession().beginTransaction();

			// check for current session
			if (verbose)
				System.out.println("Current session successfully obtained.");

			// create database for use in organism instance
			if (!_database.isEmpty()) {
				// The database is committed first and swapped for its persistent instance, so
				// every organism committed below refers to the same stored database.
				DatabaseCommitter dbCommitter = new DatabaseCommitter(_database);
				dbCommitter.commit();
				_database = (Database) dbCommitter
						.getPersistentMetabolicDBObject();
			}

			// fetch data in hibernate session
			for (protein Protein : _extractedPolypeptides) {
				// These are reset per protein so an id from the previous protein cannot carry
				// over.
				hasUniprotId = false;
				uniprotId = "";

				// control number of associated objects
				if (test && counter >= testNumber)
					break;
				counter++;

				// get uniprot id from db references
				if (Protein.hasXREF()) {
					Set<xref> Xrefs = Protein.getXREF();
					for (xref Xref : Xrefs) {
						if (Xref.hasDB()) {
							// The database name is matched case-insensitively by prefix, so any
							// xref whose DB starts with "uniprot" in any case counts. If several
							// such xrefs carry an ID, the one iterated last wins, and set order is
							// not fixed.
							if (Xref.getDB()
									.toLowerCase()
									.startsWith("UniProt".toLowerCase())) {
								if (Xref.hasID()) {
									uniprotId = Xref.getID();
									// The flag is set only when the matching xref carries an ID.
									hasUniprotId = true;
								}
							}
						}
					}
				}

				if (!hasUniprotId) { // has no uniprot id
					LOGGER.warning("Biopax protein with identifier "
							+ Protein.getName() + " has no uniprot id!");
				} else { // map uniprot id to polypeptide in database

					// The match is exact but ignores case; only the first result is used, and
					// duplicates are just logged.
					List<Polypeptide> polypeptidesInDB = InitSessionFactory
							.getInstance()
							.getCurrentSession()
							.createCriteria(Polypeptide.class)
							.add(Expression.like("uniprotId", uniprotId,
									MatchMode.EXACT).ignoreCase()).list();

					if (polypeptidesInDB.size() > 0) { // there is a matching
														// polypeptide within db

						// query should return unique polypeptide from db
						dbPoly = polypeptidesInDB.iterator().next();

						if (polypeptidesInDB.size() > 1)
							LOGGER
									.warning("More than one polypeptide was found in metabolic database for uniprot id "
											+ uniprotId + "!");

						// organism should always be given for the polypeptide
						if (Protein.hasORGANISM()) {
							bioSource organismSource = Protein.getORGANISM();
							// A fresh Organism per protein keeps this protein's data off the
							// persistent instance committed for the previous protein.
							organism = new Organism();

							if (organismSource.hasNAME()) {
								organism.setName(organismSource.getNAME());

								// set taxonomic classification
								if (organismSource.hasTAXON_XREF()) {
									xref taxonXref = organismSource
											.getTAXON_XREF();

									if (taxonXref.hasID()) {
										organism
												.setTaxonomicClassification(BioPaxGeneOrgAssociator.ncbiTaxonomyURL
														+ taxonXref.getID());
									}
								}

								// write organism to logger
								if (!_organismIds.contains(organism.getName()))
									LOGGER.info("Adding organism: "
											+ organism.toString());

								// _organismIds holds organism names, not ids. It drives the
								// one-time "Adding organism" log and the list written by
								// writeSortedOrganismListToFile.
								_organismIds.add(organism.getName());

								LOGGER
										.info("Linking polypeptide "
												+ uniprotId
												+ " to organism "
												+ organism.getName());

								// create organism using organism committer
								OrganismCommitter orgCommitter = new OrganismCommitter(
										organism);

								orgCommitter.commit();
								// The committed, persistent organism replaces the local one so the
								// genes below link to the stored row.
								organism = (Organism) orgCommitter
										.getPersistentMetabolicDBObject();

								// if database was created, reference it (from the persistent organism)
								if (!getDatabase().isEmpty()) {
									organism.getDatabases().add(getDatabase());
									getDatabase().getOrganisms()
											.add(organism);
									orgCommitter.setDatabase(getDatabase());
								}

								// iterate over genes coding for the polypeptide
								for (Bioentity geneB : dbPoly.getGenes()) {

									// This assumes every bioentity returned by getGenes is a Gene;
									// any other type throws ClassCastException, which the
									// RuntimeException handler below catches.
									dbGene = (Gene) geneB;
									// adding organism to gene
									dbGene.getOrganisms().add(organism);

									// adding gene to organism
									organism.getGenes().add(dbGene);

									bioDAO.makePersistent(dbGene);
								}

							} else { // organism has no name
								LOGGER
										.warning("Biopax organism with bioSource id "
												+ organismSource.getName()
												+ " has no name assigned!");
							}

						} else { // protein has no organism
							LOGGER
									.warning("Polypeptide with uniprot id "
											+ uniprotId
											+ " is not associated to an organism in owl file!");
						}

					} else { // uniprot id could not be found in database
						LOGGER
								.warning("Polypeptide with uniprot id "
										+ uniprotId
										+ " could not be found in metabolic database!");
					}
				}

			}

			// Commit and close happen here only when this object opened the transaction. Otherwise
			// the caller owns the session, as in main.
			if (manageTransaction) {
				InitSessionFactory.getInstance().getCurrentSession()
						.getTransaction().commit();
				InitSessionFactory.close();
			}

		} catch (HibernateException he) {
			he.printStackTrace();
			throw he;
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw re;
		} finally {
			if (manageTransaction) {
				InitSessionFactory.close();
			}
		}
	}

	/**
	 * Just a test for loading biopax protein objects and organism info.
	 */
	public void printProteinOrganismAssociations() {
		if (!_owlFilesLoaded)
			this.loadOwlContent();

		int counter = 0;

		for (protein Protein : _extractedPolypeptides) {

			// control number of associated objects
			if (test && counter >= testNumber)
				break;

			System.out.println(Protein.getName());

			if (Protein.hasNAME()) {
				System.out.println(Protein.getNAME());
			}

			// get uniprot id from db references
			if (Protein.hasXREF()) {
				Set<xref> Xrefs = Protein.getXREF();
				for (xref Xref : Xrefs) {
					if (Xref.hasDB())
						System.out.println(Xref.getDB());
					if (Xref.hasID())
						System.out.println(Xref.getID());
				}
			}

			// organism should always be given for the polypeptide
			if (Protein.hasORGANISM()) {
				bioSource org = Protein.getORGANISM();

				if (org.hasNAME())
					System.out.println(org.getNAME());

				// print taxonomic classification
				if (org.hasTAXON_XREF()) {
					xref taxonXref = org.getTAXON_XREF();

					if (taxonXref.hasID()) {
						System.out.println("taxon xref: " + taxonXref.getID());
					}
				}
			}
			counter++;
		}
	}

	/**
	 * Writes a sorted list of all organisms parsed during owl file parse to a
	 * file.
	 * 
	 * @param fileName
	 *            name of file organism list is written to
	 */
	public void writeSortedOrganismListToFile(String fileName) {
		// A raw list is used so the names can be sorted alphabetically with Collections.sort.
		List orgList = new ArrayList();
		String title = "Organism list parsed from biopax";

		// add database info to title if set
		if (!_database.isEmpty()) {
			title = "Organism list obtained for database "
					+ _database.getName();

			if (_database.hasVersion())
				title += " (" + _database.getVersion() + ")";
		}

		orgList.addAll(this._organismIds);

		Collections.sort(orgList);

		IOTools.exportCollectionToOneColumnFile(orgList, fileName, title);
	}

	/**
	 * Queries metabolic db for given uniprot id, uses returned polypeptide to
	 * query for metabolic db genes, prints out genes organisms
	 * 
	 * @param uniprotId
	 *            uniprot id of polypeptide to print organisms from
	 */
	public void checkAssociationFromPolypep(String uniprotId) {

		Gene gene = new Gene();

		// The current session must already be open. Only the first matching polypeptide is
		// printed, and the header is printed once per gene.
		List<Polypeptide> polypeptidesInDB = InitSessionFactory.getInstance()
				.getCurrentSession().createCriteria(Polypeptide.class).add(
						Expression.like("uniprotId", uniprotId,
								MatchMode.EXACT).ignoreCase()).list();

		if (polypeptidesInDB.size() > 0) {
			Polypeptide polypep = polypeptidesInDB.iterator().next();

			// print catalyzing reactions
			MetabolicDBObjectPrinter.printCatalysis(polypep);

			// get genes of polypeptide
			for (Bioentity geneB : polypep.getGenes()) {

				gene = (Gene) geneB;
				System.out.println("Organisms of polypeptide " + uniprotId
						+ ":");
				System.out.println(gene.getOrganisms().toString());
			}

		}

	}

	/**
	 * Queries metabolic db for given protein name. Just takes the first
	 * returned value from db. Prints out genes and organisms.
	 * 
	 * @param name
	 *            name of polypeptide to print organisms from
	 */
	public void checkAssociationFromPolypepName(String name) {

		Gene gene = new Gene();

		// ANYWHERE makes this a case-insensitive substring search, so "kinase" matches many
		// polypeptides and only the first is used.
		List<Polypeptide> polypeptidesInDB = InitSessionFactory.getInstance()
				.getCurrentSession().createCriteria(Polypeptide.class).add(
						Expression.like("name", name, MatchMode.ANYWHERE)
								.ignoreCase()).list();

		// if no polypeptide was found with protein name, try synonyms
		if (polypeptidesInDB.size() == 0) {
			polypeptidesInDB = InitSessionFactory.getInstance()
					.getCurrentSession().createCriteria(Polypeptide.class).add(
							Expression.like("synonyms", name,
									MatchMode.ANYWHERE).ignoreCase()).list();
		}

		if (polypeptidesInDB.size() > 0) {
			Polypeptide polypep = polypeptidesInDB.iterator().next();

			// print catalyzing reactions
			MetabolicDBObjectPrinter.printCatalysis(polypep);

			// get genes of polypeptide
			for (Bioentity geneB : polypep.getGenes()) {

				gene = (Gene) geneB;
				System.out.println("Organisms of polypeptide " + name + ":");
				System.out.println(gene.getOrganisms().toString());
			}

		}

	}

	/**
	 * Takes a reaction from metabolic db and queries for its associated
	 * polypeptides and their associated organisms.
	 * 
	 * @param rctId
	 *            id of reaction to find organisms for.
	 * @param database
	 *            name of database.
	 */
	public void checkAssociationFromReaction(String rctId, String database) {

		System.out.println("Reaction " + rctId
				+ " is associated to polypeptides:");
		Gene gene = new Gene();
		Polypeptide polypep = new Polypeptide();
		Reaction reaction = new Reaction();

		// query for reaction from metabolic db
		ReactionGetter getter = new ReactionGetter(rctId, database);
		getter.fetchObjects();
		Set<Object> rcts = getter.getObjects();
		System.out.println("Obtained " + rcts.size()
				+ " reactions from metabolic db.");

		if (rcts.size() > 0) {

			// iterate over reactions, get genes of their polypeptides, fetch
			// their organisms
			for (Object rctObj : rcts) {

				// Objects from ReactionGetter are assumed to be Reaction instances.
				reaction = (Reaction) rctObj;

				for (Bioentity polyB : reaction.getPolypeptides()) {

					polypep = (Polypeptide) polyB;
					System.out.println(polypep.getName());

					for (Bioentity geneB : polypep.getGenes()) {
						gene = (Gene) geneB;
						// The header is printed per gene, and only for genes that have organisms.
						if (!gene.getOrganisms().isEmpty()) {
							System.out
									.println("Polypeptide is associated to organisms:");
						}

						for (Organism org : gene.getOrganisms()) {
							System.out.println(org.toString());
						}
					}
				}
			}

		}
	}

	public void setTempDir(String tempDir) {
		this._tempDir = tempDir;
	}

	public String getTempDir() {
		return this._tempDir;
	}

	public void setDatabase(Database _database) {
		this._database = _database;
	}

	public Database getDatabase() {
		return _database;
	}

	public static void main(String[] args) {

		Database db = new Database();
		db.setName("MetaCyc");
		db.setSynonyms("Metacyc\tmetacyc\tMETACYC");
		db.setUrl("http://www.metacyc.org/");
		db.setVersion("13.0");

		String tempDir = "/Users/someuser/Documents/Data/BioCyc/";
		String owlFile = tempDir + "MetaCyc/metacyc-flatfiles-4-april-2009/biopax.owl";

		// main opens the transaction itself, which is why manageTransaction is set false below.
		try {
			// manage session and transaction
			InitSessionFactory.getInstance(dbLocation, dbName, dbOwner, password)
					.getCurrentSession().beginTransaction();

			BioPaxGeneOrgAssociator geneOrgCommitter = new BioPaxGeneOrgAssociator(
					owlFile);

			// set member variable for tests
			geneOrgCommitter.test = false;
			geneOrgCommitter.testNumber = 10;
			geneOrgCommitter.manageTransaction = false;
			geneOrgCommitter.setTempDir(tempDir);
			// Filtering writes a temporary filtered copy into tempDir, so tempDir must be set and
			// writable.
			geneOrgCommitter.filterOwlContent = true;
			geneOrgCommitter.logToFile = true;

			// set database of organisms
			geneOrgCommitter.setDatabase(db);

			geneOrgCommitter.commitProteinOrganismAssociations();

			geneOrgCommitter.writeSortedOrganismListToFile("metacycOrgList.txt");

			InitSessionFactory.getInstance().getCurrentSession()
					.getTransaction().commit();
			InitSessionFactory.close();

		} catch (HibernateException he) {
			he.printStackTrace();
		} catch (RuntimeException re) {
			re.printStackTrace();
		} finally {
			InitSessionFactory.close();
		}
	}

}
