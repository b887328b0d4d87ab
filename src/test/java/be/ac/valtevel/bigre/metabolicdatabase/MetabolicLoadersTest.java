/*
 * Exercises each loader of the metabolic database end to end. Each test writes a tiny KGML, RPAIR
 * table, GDL graph or BioPAX OWL file, runs the parser or Ant task on it, and reads the stored
 * rows back through find, pathway, reaction or subreactionClass. Class setup checks that the
 * database is reachable, starts a local KEGG server on the shared keggFolder and points the
 * kegg.url system property at it. Tests add KEGG responses with served before running a loader
 * that downloads. find opens a Hibernate transaction when none is active and the @After commit
 * closes it, so lookups can follow a load without any session handling; pathway and reaction are
 * also called from TestMainsTest.
 */
package be.ac.valtevel.bigre.metabolicdatabase;

import static be.ac.valtevel.bigre.metabolicdatabase.MetabolicDatabaseTest.id;
import static be.ac.valtevel.bigre.metabolicdatabase.MetabolicGraphsTest.kgml;
import static testsupport.TempFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.ac.valtevel.bigre.metabolicdatabase.commit.PolypeptideCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBChecker;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.kegg.KGMLFilesParser;
import be.ac.valtevel.bigre.metabolicdatabase.kegg.LoadAllKGMLOrganismsIntoDB;
import be.ac.valtevel.bigre.metabolicdatabase.kegg.LoadRPairsIntoDB;
import be.ac.valtevel.bigre.metabolicdatabase.parse.AmazePathwaysParser;
import be.ac.valtevel.bigre.metabolicdatabase.parse.BioPaxGeneOrgAssociator;
import be.ac.valtevel.bigre.metabolicdatabase.parse.MetabolicGDLParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.queries.PathwayProvider;
import be.ac.valtevel.bigre.metabolicdatabase.task.AmazePathwaysLoadTask;
import be.ac.valtevel.bigre.metabolicdatabase.task.KeggLigandLoadTask;
import be.ac.valtevel.bigre.metabolicdatabase.task.KeggOrganismsLoadTask;
import be.ac.valtevel.bigre.metabolicdatabase.task.KeggRpairsLoadTask;
import be.ac.valtevel.bigre.metabolicdatabase.task.OwlFilesLoadTask;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.kegg.KeggRestStandIn;

/**
 * The loaders of the metabolic database (KGML, RPAIR, GDL, aMAZE, BioPAX) and their Ant tasks, run
 * on tiny files against PostgreSQL (skipped when it cannot be reached); KEGG is the local stand-in.
 */
public class MetabolicLoadersTest {

	/**
	 * Class-wide folder holding the local KEGG server's responses; it outlives single tests, so
	 * the entry served in startKegg stays available to all of them.
	 */
	@ClassRule
	public static TemporaryFolder keggFolder = new TemporaryFolder();

	/**
	 * Per-test folder for input files and loader output.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by startKegg and stopKegg; it stays null if class setup ends before the server is
	 * built.
	 */
	private static KeggRestStandIn kegg;

	@BeforeClass
	public static void startKegg() throws Exception {
		// Checked first: if this ends class setup, no server is started and kegg stays null.
		MetabolicDatabaseTest.databaseReachable();
		kegg = new KeggRestStandIn(keggFolder.getRoot().getPath());
		// The value start returns becomes the port in kegg.url, so the property points at the
		// server running in this process.
		System.setProperty("kegg.url", "http://127.0.0.1:" + kegg.start(0));
		// Gene entry eco:b2818, whose UniProt link P0A6C5 is the only id
		// kgmlFolderIsLoadedAsPathwayWithStepsAndEnzymes accepts on the loaded steps.
		served("get/eco:b2818", "ENTRY       b2818             CDS\nNAME        argA\nDEFINITION  amino-acid N-acetyltransferase\n"
				+ "ORTHOLOGY   K14682  argA [EC:2.3.1.1]\nDBLINKS     UniProt: P0A6C5\n///\n");
	}

	@AfterClass
	public static void stopKegg() {
		// Null when class setup stopped before the server was created.
		if (kegg != null) kegg.stop();
	}

	/**
	 * Writes content at a path relative to keggFolder, which the local KEGG server answers for
	 * that path; e.g. "get/xyz00220/kgml" backs the download of pathway xyz00220.
	 */
	static void served(String path, String content) {
		write(new File(keggFolder.getRoot(), path), content);
	}

	/**
	 * Database given to the KGML, GDL and BioPAX loaders; pathwayProviderExportsAStoredPathway
	 * passes the same name "KEGG PATHWAY" to importPathways.
	 */
	static Database keggPathway() {
		Database db = new Database();
		db.setName("KEGG PATHWAY");
		db.setVersion("46.0");
		return db;
	}

	/**
	 * The KEGG organism code is kept as the organism's synonyms.
	 */
	static Organism organism(String name, String code) {
		Organism org = new Organism();
		org.setName(name);
		org.setSynonyms(code);
		return org;
	}

	/** the stored objects of the example's kind, in a transaction that the test's end commits */
	static List<Object> find(Object example) {
		// Opens a transaction only if none is running, so repeated lookups in one test share it
		// until the @After commit.
		if (!InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
			InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
		// Picks the DAO by the example's runtime type in this order; any other example is cast to
		// Bioentity and throws ClassCastException if it is not one. The result is copied into a
		// list so callers can index it.
		return new ArrayList<Object>(example instanceof Pathway ? factory.getPathwayDAO().findByExample((Pathway) example)
				: example instanceof Database ? factory.getDatabaseDAO().findByExample((Database) example)
						: example instanceof Transformation ? factory.getTransformationDAO().findByExample((Transformation) example)
								: factory.getBioentityDAO().findByExample((Bioentity) example));
	}

	/**
	 * Commits whatever transaction a test or find left open; tests also call it directly to end
	 * one transaction before the next step begins another.
	 */
	@After
	public void commit() {
		if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
			InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
	}

	/**
	 * Fails on no match and on duplicates alike, so the caller's name must match exactly one
	 * stored pathway.
	 */
	static Pathway pathway(String name) {
		Pathway example = new Pathway();
		example.setName(name);
		List<Object> found = find(example);
		assertEquals(1, found.size());
		return (Pathway) found.get(0);
	}

	/**
	 * Same exactly-one rule for a reaction looked up by KEGG id.
	 */
	static Reaction reaction(String keggId) {
		Reaction example = new Reaction();
		example.setKeggId(keggId);
		List<Object> found = find(example);
		assertEquals(1, found.size());
		return (Reaction) found.get(0);
	}

	/**
	 * Writes the KGML fixture for the given title as eco00220.xml and commits the folder as
	 * pathways of the KEGG PATHWAY database for organism code eco.
	 */
	static void loadKgml(File folder, String title) {
		write(new File(folder, "eco00220.xml"), kgml("eco", title));
		KGMLFilesParser parser = new KGMLFilesParser(folder.getPath());
		parser.setDatabase(keggPathway());
		parser.setOrganism(organism("Escherichia coli K-12 MG1655", "eco"));
		parser.objectsToExtract = "Pathway";
		parser.password = "metabolic";
		parser.commit();
	}

	@Test
	public void kgmlFolderIsLoadedAsPathwayWithStepsAndEnzymes() throws Exception {
		String title = id("Arginine biosynthesis ");
		loadKgml(tmp.newFolder("eco"), title);
		Pathway pathway = pathway(title);
		// The fixture yields two steps; their polypeptides, gathered over both, must reduce to the
		// single UniProt id of the eco:b2818 entry served in startKegg.
		assertEquals(2, pathway.getPathwaySteps().size());
		Set<String> uniprotIds = new HashSet<String>();
		for (Transformation step : pathway.getPathwaySteps()) {
			uniprotIds.addAll(MetabolicDBHelperTools.polypeptideSetToStringSet(((PathwayStep) step).getPolypeptides(), "uniprotId"));
		}
		assertEquals(Collections.singleton("P0A6C5"), uniprotIds);
	}

	@Test
	public void organismListIsDownloadedFromKeggAndLoaded() throws Exception {
		String title = id("Arginine biosynthesis ");
		// The pathway list names two pathways but only xyz00220 has a KGML response, so the
		// download must leave exactly one file, xyz00220.xml, in kgml/xyz.
		served("list/pathway/xyz", "path:xyz00220\tArginine biosynthesis\npath:xyz04010\tMAPK signaling\n");
		served("get/xyz00220/kgml", kgml("xyz", title));
		// Organism list line: code, tab, name; "Test organism" is the name the loaded pathway's
		// organism must carry.
		File list = write(tmp.newFile("organisms.txt"), "xyz\tTest organism\n");
		LoadAllKGMLOrganismsIntoDB loader = new LoadAllKGMLOrganismsIntoDB(list.getPath(), tmp.getRoot() + "/kgml");
		loader.downloadCompleteKGML();
		assertEquals(Collections.singletonList("xyz00220.xml"), java.util.Arrays.asList(new File(tmp.getRoot(), "kgml/xyz").list()));
		loader.db = keggPathway();
		loader.level = "Pathway";
		// Loads from the kgml folder that downloadCompleteKGML filled.
		loader.loadKGMLIntoMetabolicDB();
		assertEquals("Test organism", pathway(title).getOrganisms().iterator().next().getName());
	}

	@Test
	public void keggOrganismsTaskDownloadsAndLoadsOneOrganism() throws Exception {
		String title = id("Arginine biosynthesis ");
		served("list/pathway/abc", "path:abc00220\tArginine biosynthesis\n");
		served("get/abc00220/kgml", kgml("abc", title));
		// One execute both downloads and loads; with one served pathway the result must match
		// loadKgml's two steps.
		KeggOrganismsLoadTask task = new KeggOrganismsLoadTask();
		task.setOrganism("abc");
		task.setLoadKGMLFiles("true");
		task.setKgmlBaseFolder(tmp.getRoot().getPath());
		task.setKeggOrganismListLocation(write(tmp.newFile("organisms.txt"), "abc\tAnother organism\n").getPath());
		task.setKeggPathwayVersion("46.0");
		task.setLevel("Pathway");
		task.execute();
		assertEquals(2, pathway(title).getPathwaySteps().size());
	}

	/**
	 * Returns the class recorded on the first reaction link of the single Subreaction with this
	 * RPAIR id.
	 */
	static String subreactionClass(String rpair) {
		Subreaction example = new Subreaction();
		example.setKeggId(rpair);
		List<Object> found = find(example);
		assertEquals(1, found.size());
		return ((Subreaction) found.get(0)).getReactionVersusSubreaction().iterator().next().getRpairClass();
	}

	@Test
	public void rpairsFileIsLoaded() throws Exception {
		String rpair = id("RP");
		// A commented header line and one row of reaction, rpair, left compound, right compound
		// and class; the class "main" must end up on the subreaction.
		LoadRPairsIntoDB loader = new LoadRPairsIntoDB(write(tmp.newFile("rpairs.tab"), "# reaction\trpair\tleft\tright\tclass\n"
				+ id("R") + "\t" + rpair + "\tC00025\tC00624\tmain\n").getPath());
		loader.collectReactionVersusSubreactions();
		loader.commitRPairs();
		assertEquals("main", subreactionClass(rpair));
	}

	@Test
	public void keggRpairsTaskFetchesReactionsAndLoadsTheirRpairs() throws Exception {
		String reaction = id("R");
		String rpair = id("RP");
		// The reaction list and the reaction entry are served for the task to fetch; the entry's
		// RPAIR line carries the rpair id, pair C00025_C00624 and class trans, which
		// subreactionClass must then return.
		served("list/reaction", "rn:" + reaction + "\ttest reaction\n");
		served("get/rn:" + reaction, "ENTRY       " + reaction + "                      Reaction\nRPAIR       " + rpair
				+ "  C00025_C00624 trans\n///\n");
		KeggRpairsLoadTask task = new KeggRpairsLoadTask();
		task.setFetchRPairsFile("true");
		task.setKeggBaseFolder(tmp.getRoot().getPath());
		task.setMaxIndex("10");
		task.setKeggRPairsVersion("41.0");
		task.execute();
		assertEquals("trans", subreactionClass(rpair));
	}

	@Test
	public void checkerDropsEcLinksTheKeggGraphDoesNotGive() throws Exception {
		String keggId = id("R");
		// kept and wrong differ only in their leading numbers; both are attached to the reaction
		// before it is stored.
		String kept = "9.8." + id("");
		String wrong = "9.7." + id("");
		Reaction reaction = MetabolicDatabaseTest.reaction(keggId, id("C"), id("C"));
		for (String number : new String[] { kept, wrong }) {
			be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber ec = new be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber();
			ec.setEcNumber(number);
			reaction.getEcnumbers().add(ec);
		}
		// Storing the reaction gets its own transaction, ended by commit() before the checker's
		// transaction begins.
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		MetabolicDatabaseTest.commit(reaction);
		commit();
		// The graph gives keggId's node only kept as EC and puts wrong on the unrelated R00001, so
		// the checker, told to delete incorrect EC links, must leave the reaction with kept alone.
		File gdl = write(tmp.newFile("ligand.gdl"), "graph\tligand\nnode\t" + keggId + ">\nnode\tR00001\ndata\tligand_data\nannotation\t"
				+ keggId + ">\tObjectType\tString\tReaction\nannotation\t" + keggId + ">\tExclusionAttribute\tString\t" + keggId
				+ "\nannotation\t" + keggId + ">\tEC\tVector\tString:" + kept + "\nannotation\tR00001\tObjectType\tString\tReaction\n"
				+ "annotation\tR00001\tEC\tVector\tString:" + wrong + "\n");
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		MetabolicDBChecker checker = new MetabolicDBChecker();
		checker.setKEGGGraphDataLinker(GraphDataLinker.newGraphDataLinker(gdl.getPath()));
		checker.deleteIncorrectECNumberReactionRelations = true;
		checker.checkMetabolicDB();
		commit();
		// reaction() reloads from the database, so the check is against stored rows, not the
		// in-memory object.
		assertEquals(Collections.singleton(kept), MetabolicDBHelperTools.EcNumberSetToString(reaction(keggId).getEcnumbers()));
	}

	@Test
	public void checkerInTestModeKeepsTheCompoundsItWouldDelete() throws Exception {
		// The KGML fixture provides reaction R02649, whose compound G00002 is checked below.
		loadKgml(tmp.newFolder("eco"), id("Arginine biosynthesis "));
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		MetabolicDBChecker checker = new MetabolicDBChecker();
		checker.checkReactions = true;
		checker.deleteIncorrectCompounds = true;
		// test is set alongside deleteIncorrectCompounds, and the assertion below requires G00002
		// to stay linked to R02649 afterwards.
		checker.test = true;
		checker.checkMetabolicDB();
		commit();
		Set<String> compounds = new HashSet<String>();
		for (be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound rvC : reaction("R02649").getReactionVersusCompound()) {
			compounds.add(rvC.getCompoundKeggId());
		}
		assertTrue(compounds.contains("G00002"));
	}

	@Test
	public void pathwayProviderExportsAStoredPathway() throws Exception {
		String title = id("Arginine biosynthesis ");
		loadKgml(tmp.newFolder("eco"), title);
		PathwayProvider provider = new PathwayProvider();
		// Reads back by title the pathway loadKgml stored in the KEGG PATHWAY database.
		provider.importPathways(Collections.singleton(title), new HashSet<String>(), "KEGG PATHWAY", null);
		// Writes a flat file named after the pathway title into out, annotating elements with
		// ObjectType.
		provider.exportPathways(tmp.getRoot() + "/out", "flat", new ArrayList<String>(Collections.singletonList("ObjectType")));
		String exported = IOTools.fileContentToString(tmp.getRoot() + "/out/" + title + ".txt");
		assertTrue(exported.contains("R00259\tReaction") && exported.contains("R02649\tReaction"));
		// The arc between C00025 and R00259 may be written in either direction, so both orders are
		// accepted.
		assertTrue(exported.contains("C00025\tR00259") || exported.contains("R00259\tC00025"));
	}

	/** a KEGG LIGAND style graph: reaction (EC 2.3.1.1) from C00025 and C00024 to C00624 */
	static File ligandGraph(File file, String keggId) {
		// Node and arc lines are kept ahead of the data line: each compound's are inserted just
		// before "data\t", while its annotations are appended after.
		StringBuilder gdl = new StringBuilder("graph\tligand\nnode\t" + keggId + "\ndata\tligand_data\n");
		gdl.append("annotation\t" + keggId + "\tObjectType\tString\tReaction\nannotation\t" + keggId + "\tEC\tVector\tString:2.3.1.1\n");
		gdl.append("annotation\t" + keggId + "\tECNumber\tVector\tString:2.3.1.1\nannotation\t" + keggId + "\tLabel\tString\tN-acetylation\n");
		for (String compound : new String[] { "C00025", "C00024", "C00624" }) {
			// Arc ids are the compound ids; substrates point to the reaction and the product away
			// from it, e.g. "arc\tC00025\tC00025\t<keggId>" but "arc\tC00624\t<keggId>\tC00624".
			gdl.insert(gdl.indexOf("data\t"), "node\t" + compound + "\narc\t" + compound + "\t" + (compound.equals("C00624") ? keggId + "\t" + compound
					: compound + "\t" + keggId) + "\n");
			gdl.append("annotation\t" + compound + "\tObjectType\tString\tCompound\nannotation\t" + compound + "\tLabel\tString\tname of "
					+ compound + "\nannotation\t" + compound + "\tCompoundStatus\tString\tBioIntermediate\n");
		}
		return write(file, gdl.toString());
	}

	@Test
	public void ligandGraphReactionsAreLoaded() throws Exception {
		String keggId = id("R");
		MetabolicGDLParser loader = new MetabolicGDLParser(GraphDataLinker.newGraphDataLinker(ligandGraph(tmp.newFile("ligand.gdl"), keggId).getPath()));
		loader.setDatabase(keggPathway());
		loader.kegg = true;
		loader.commit();
		Reaction reaction = reaction(keggId);
		assertEquals(3, reaction.getReactionVersusCompound().size());
		assertEquals(Collections.singleton("2.3.1.1"), MetabolicDBHelperTools.EcNumberSetToString(reaction.getEcnumbers()));
	}

	@Test
	public void keggLigandTaskLoadsTheGraph() throws Exception {
		String keggId = id("R");
		KeggLigandLoadTask task = new KeggLigandLoadTask();
		task.setGraphLocation(ligandGraph(tmp.newFile("ligand.gdl"), keggId).getPath());
		task.setKeggLigandVersion("44.0");
		// The task builds its loader from the graph location and version and must reach the same
		// three links as the direct load.
		task.execute();
		assertEquals(3, reaction(keggId).getReactionVersusCompound().size());
	}

	@Test
	public void amazePathwayIsLoadedWithItsEcNumbers() throws Exception {
		String keggId = id("R");
		String name = id("aMAZE alanine ");
		// The pathway is stored as "aMAZE_" plus the given name, as the lookup below shows.
		AmazePathwaysParser parser = new AmazePathwaysParser(GraphDataLinker.newGraphDataLinker(ligandGraph(tmp.newFile("a.gdl"), keggId).getPath()),
				name, organism("Escherichia coli K-12 MG1655", "eco"));
		// The test opens the transaction around assembling and committing, and ends it with
		// commit().
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		parser.assemblePathwayObject();
		parser.committPathway();
		commit();
		// The graph's single reaction becomes the pathway's only step.
		assertEquals(1, pathway("aMAZE_" + name).getPathwaySteps().size());
		assertEquals(Collections.singleton("2.3.1.1"), MetabolicDBHelperTools.EcNumberSetToString(reaction(keggId).getEcnumbers()));
	}

	@Test
	public void amazeTaskLoadsEveryPathwayOfTheFolder() throws Exception {
		String keggId = id("R");
		File folder = tmp.newFolder("amaze");
		ligandGraph(new File(folder, "Alanine.gdl"), keggId);
		AmazePathwaysLoadTask task = new AmazePathwaysLoadTask();
		task.setPathwayFolder(folder.getPath());
		task.setOrgName("Escherichia_coli_K-12_MG1655");
		task.setOrgAbbreviation("eco");
		task.execute();
		// One file with one reaction gives exactly one pathway step on that reaction.
		assertEquals(1, reaction(keggId).getPathwaySteps().size());
	}

	@Test
	public void amazeTaskFailsAndLoadsNothingWhenAPathwayCannotBeRead() throws Exception {
		String keggId = id("R");
		File folder = tmp.newFolder("amaze");
		ligandGraph(new File(folder, "Alanine.gdl"), keggId);
		// A node with no annotations at all.
		write(new File(folder, "Broken.gdl"), "graph\tbroken\nnode\tR00001\ndata\tbroken_data\n");
		AmazePathwaysLoadTask task = new AmazePathwaysLoadTask();
		task.setPathwayFolder(folder.getPath());
		task.setOrgName("Escherichia_coli_K-12_MG1655");
		task.setOrgAbbreviation("eco");
		// fail throws AssertionError, which the RuntimeException catch does not take, so a
		// reported success still fails the test.
		try {
			task.execute();
			fail("the task reported success");
		} catch (RuntimeException expected) {
		}
		Reaction example = new Reaction();
		example.setKeggId(keggId);
		// The readable Alanine.gdl must not have been stored either.
		assertTrue(find(example).isEmpty());
	}

	static File owlFile(File folder) throws Exception {
		File owl = new File(folder, "argsyn.owl");
		// Copies the BioPAX fixture from the classpath; REPLACE_EXISTING makes a repeated call on
		// one folder overwrite the copy instead of throwing.
		Files.copy(MetabolicLoadersTest.class.getResourceAsStream("/metabolicdatabase/argsyn-biopax.owl"), owl.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return owl;
	}

	@Test
	public void genesOfBiopaxProteinsAreLinkedToTheirOrganism() throws Exception {
		// The polypeptide carries the UniProt id found in the OWL fixture; its gene has no
		// organism yet, and both sides of the gene-polypeptide link are set before committing.
		Polypeptide polypeptide = new Polypeptide();
		polypeptide.setUniprotId("P0A6C5");
		polypeptide.setName("ArgA");
		Gene gene = new Gene();
		gene.setName(id("gene "));
		gene.setOrganismSpecificDbId(gene.getName());
		polypeptide.getGenes().add(gene);
		gene.getPolypeptides().add(polypeptide);
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		new PolypeptideCommitter(polypeptide).commit();
		commit();
		BioPaxGeneOrgAssociator associator = new BioPaxGeneOrgAssociator(owlFile(tmp.getRoot()).getPath());
		associator.setDatabase(keggPathway());
		// The test holds no open transaction when the associator runs with manageTransaction set.
		associator.manageTransaction = true;
		associator.filterOwlContent = true;
		associator.setTempDir(tmp.getRoot().getPath());
		associator.commitProteinOrganismAssociations();
		Gene example = new Gene();
		example.setName(gene.getName());
		Gene stored = (Gene) find(example).get(0);
		// The organism name is expected from the single OWL file given by path here.
		assertEquals("Escherichia coli K-12", stored.getOrganisms().iterator().next().getName());
	}

	@Test
	public void proteinsOfEveryOwlFileOfAFolderAreLinkedToTheirOrganism() throws Exception {
		// The owls folder holds only a.owl and b.owl, since the source fixture is copied to the
		// temp root.
		File folder = tmp.newFolder("owls");
		String owl = IOTools.fileContentToString(owlFile(tmp.getRoot()).getPath());
		List<Gene> genes = new ArrayList<Gene>();
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		for (String name : new String[] { "a.owl", "b.owl" }) {
			Polypeptide polypeptide = new Polypeptide();
			polypeptide.setUniprotId(id("Q"));
			polypeptide.setName("ArgA");
			// Each copy has P0A6C5 replaced by its own polypeptide's id, so each file names one of
			// the two committed polypeptides.
			write(new File(folder, name), owl.replace("P0A6C5", polypeptide.getUniprotId()));
			Gene gene = new Gene();
			gene.setName(id("gene "));
			gene.setOrganismSpecificDbId(gene.getName());
			polypeptide.getGenes().add(gene);
			gene.getPolypeptides().add(polypeptide);
			new PolypeptideCommitter(polypeptide).commit();
			genes.add(gene);
		}
		commit();
		// Given the folder rather than one file, the associator must handle both copies.
		BioPaxGeneOrgAssociator associator = new BioPaxGeneOrgAssociator(folder.getPath());
		associator.manageTransaction = true;
		associator.commitProteinOrganismAssociations();
		for (Gene gene : genes) {
			Gene example = new Gene();
			example.setName(gene.getName());
			// Each gene must end with exactly one organism; the gene name is the failure message.
			assertEquals(gene.getName(), 1, ((Gene) find(example).get(0)).getOrganisms().size());
		}
	}

	@Test
	public void owlTaskLoadsTheReactionsOfAnOwlFolder() throws Exception {
		// The temp root holds only this OWL copy and serves as the task's folder.
		owlFile(tmp.getRoot());
		String dbName = id("EcoCyc_");
		OwlFilesLoadTask task = new OwlFilesLoadTask();
		task.setOwlFolder(tmp.getRoot().getPath());
		task.setDbName(dbName);
		task.setDbSynonyms("ecocyc");
		task.setDbUrl("http://ecocyc.org");
		task.setDbVersion(dbName);
		task.setOrgName("Escherichia_coli_K-12");
		task.setOrgSynonyms("eco");
		task.setOrgClassification("511145");
		task.setLevel("Reaction");
		task.execute();
		Database example = new Database();
		example.setName(dbName);
		// At reaction level the fixture gives the new database exactly one reaction.
		assertEquals(1, ((Database) find(example).get(0)).getReactions().size());
	}
}
