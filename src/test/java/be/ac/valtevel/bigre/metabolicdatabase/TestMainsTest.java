/*
 * Runs the small printing and committing mains under metabolicdatabase.test and the
 * compound-listing query main. It captures what they print with TempFiles.stdout and checks it,
 * and for committing mains also reads the stored rows back through MetabolicLoadersTest helpers.
 * Tests that touch the database first call database(), which checks reachability and arms the
 * @After commit; the other tests never do, so the commit leaves the session factory alone for
 * them.
 */
package be.ac.valtevel.bigre.metabolicdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.metabolicdatabase.commit.CommitterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.kegg.LoadRPairsIntoDB;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.queries.GetAllCompoundsNotLinkedToSubreactions;
import be.ac.valtevel.bigre.metabolicdatabase.test.GetCompounds;
import be.ac.valtevel.bigre.metabolicdatabase.test.TestCatalysisPersisting;
import be.ac.valtevel.bigre.metabolicdatabase.test.TestCompoundPersisting;
import be.ac.valtevel.bigre.metabolicdatabase.test.TestEntitiesUpload;
import be.ac.valtevel.bigre.metabolicdatabase.test.TestPathwayPersisting;
import be.ac.valtevel.bigre.metabolicdatabase.test.TestPathwayStepPersisting;
import be.ac.valtevel.bigre.metabolicdatabase.test.TestPolypeptidePersisting;
import be.ac.valtevel.bigre.metabolicdatabase.test.TestReactionPersisting;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/**
 * The mains of metabolicdatabase.test and queries.GetAllCompoundsNotLinkedToSubreactions, each run
 * through the calls its main makes; the OWL files are copies of the small BioPAX test pathway.
 */
public class TestMainsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Reads the BioPAX fixture and writes it as argsyn.owl in the temp folder with its pathway
	 * name replaced; passing "arginine biosynthesis I" keeps the content unchanged.
	 */
	private String owl(String pathwayName) throws Exception {
		String owl = TempFiles.read(new File(getClass().getResource("/metabolicdatabase/argsyn-biopax.owl").toURI()).getPath());
		return tmp.write("argsyn.owl", owl.replace("arginine biosynthesis I", pathwayName));
	}

	/**
	 * Set by database(); commit only looks at the session when it is true, so tests without a
	 * database never reach InitSessionFactory from here.
	 */
	private boolean _database = false;

	private void database() {
		// Reachability is checked before the flag is set; if it ends the test, commit stays
		// inactive.
		MetabolicDatabaseTest.databaseReachable();
		_database = true;
	}

	@After
	public void commit() {
		// Ends the transaction left open by the code under test or by MetabolicLoadersTest's
		// lookups.
		if (_database && InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive()) {
			InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
		}
	}

	@Test
	public void proteinsOfTheOwlFileArePrintedWithPlaceholderIds() throws Exception {
		String out = TempFiles.stdout(() -> new TestPolypeptidePersisting(owl("arginine biosynthesis I")).printPolypeptides());
		// The polypeptide is printed with exampleProtein_0 in place of a UniProt id.
		assertTrue(out, out.contains("printing polypeptides...\nName:\tArgA\nSynonyms:\tN-acetylglutamate synthase\nUniprot id:\texampleProtein_0\n"));
	}

	@Test
	public void catalysesArePrintedWithTheirReactions() throws Exception {
		String out = TempFiles.stdout(() -> new TestCatalysisPersisting(owl("arginine biosynthesis I")).printCatalyticPolypeptides());
		// The fixture's single catalysing polypeptide is printed with its UniProt id, its KEGG
		// reaction and its NCBI gene id.
		assertTrue(out, out.contains("printing 1 polypeptides...") && out.contains("Uniprot id:\tP0A6C5")
				&& out.contains("Kegg id:\tR00259") && out.contains("NCBI gene id:\t947289"));
	}

	@Test
	public void owlPathwayIsPrintedAndCommitted() throws Exception {
		database();
		// A fresh pathway name lets MetabolicLoadersTest.pathway find exactly one match
		// afterwards.
		String name = MetabolicDatabaseTest.id("arginine biosynthesis ");
		String owl = owl(name);
		String out = TempFiles.stdout(() -> {
			TestPathwayPersisting pathwayPersister = new TestPathwayPersisting(owl);
			pathwayPersister.printPathway();
			pathwayPersister.commitPathway();
		});
		assertTrue(out, out.contains("Pathway consists of 1 steps.") && out.contains("Successfully committed pathway " + name + "\n"));
		// The stored pathway must have the single step the printout announced.
		assertEquals(1, MetabolicLoadersTest.pathway(name).getPathwaySteps().size());
	}

	@Test
	public void owlPathwayStepsArePrintedAndCommitted() throws Exception {
		database();
		String owl = owl("arginine biosynthesis I");
		String out = TempFiles.stdout(() -> {
			TestPathwayStepPersisting stepPersister = new TestPathwayStepPersisting(owl);
			stepPersister.printPathwaySteps();
			stepPersister.commitPathwaySteps();
		});
		// Only the printout is checked, so the pathway name need not be unique.
		assertTrue(out, out.contains("Equation:\t1 C00024 + 1 C00025 <=> 1 C00010 + 1 C00624")
				&& out.contains("Successfully committed pathwayStep pathwayStep_N-ACETYLTRANSFER-RXN_direction_>\n"));
	}

	@Test
	public void givenReactionIsPrintedAndCommitted() throws Exception {
		database();
		Reaction reaction = new Reaction();
		reaction.setKeggId(MetabolicDatabaseTest.id("R"));
		reaction.setName("def");
		String out = TempFiles.stdout(() -> {
			TestReactionPersisting reactionPersister = new TestReactionPersisting(new HashSet<Reaction>(Collections.singleton(reaction)));
			reactionPersister.printReactions();
			reactionPersister.commitReactions();
		});
		// The reaction name def appears in the success line and must come back unchanged from the
		// database.
		assertTrue(out, out.contains("Kegg id:\t" + reaction.getKeggId()) && out.contains("Successfully committed reaction def\n"));
		assertEquals("def", MetabolicLoadersTest.reaction(reaction.getKeggId()).getName());
	}

	@Test
	public void compoundCommittedByTestCompoundPersistingIsListedByGetCompounds() throws Exception {
		database();
		Compound compound = new Compound();
		compound.setName("L,L-diaminopimelate");
		compound.setFormula("C(O)(=O)C(N)CCCC(N)C(=O)O");
		compound.setSynonyms("L,L-A2pm\tL,L-DAP");
		compound.setKeggId(MetabolicDatabaseTest.id("C"));
		compound.setCasId("14289-34-0");
		TestCompoundPersisting uploadTester = new TestCompoundPersisting(new HashSet<Compound>(Collections.singleton(compound)));
		uploadTester.verbose = true;
		String out = TempFiles.stdout(() -> {
			uploadTester.printCompounds();
			uploadTester.commitCompounds();
		});
		assertTrue(out, out.contains("Successfully committed compound L,L-diaminopimelate\n"));
		Set<Compound> compounds = new GetCompounds().getCompounds();
		// GetCompounds reads the stored compounds; the new one must be among them with its CAS
		// number.
		assertTrue(compounds.stream().anyMatch(c -> compound.getKeggId().equals(c.getKeggId()) && "14289-34-0".equals(c.getCasId())));
	}

	@Test
	public void geneOfTheExampleIsPrintedWithItsPolypeptideAndReaction() throws Exception {
		database();
		// Fixed ids are used because TestEntitiesUpload.main takes no arguments and its expected
		// output names them: NCBI gene id 945304, polypeptide enzyme945304 and the equation.
		Polypeptide polypeptide = new Polypeptide();
		polypeptide.setUniprotId("Q945304");
		polypeptide.setName("enzyme945304");
		Reaction reaction = MetabolicDatabaseTest.reaction("R94530", "C94530", "C94531");
		reaction.setEquation("1 C94530 <=> 1 C94531");
		polypeptide.getReactions().add(reaction);
		Gene gene = new Gene();
		gene.setNcbiGeneId("945304");
		gene.setOrganismSpecificDbId("b0968");
		gene.setName("b0968");
		polypeptide.getGenes().add(gene);
		gene.getPolypeptides().add(polypeptide);
		// The committer must report true and the transaction must be committed before main reads
		// the database.
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		assertTrue(CommitterFactory.getCommitter(polypeptide).commit());
		InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
		String out = TempFiles.stdout(() -> TestEntitiesUpload.main(new String[0]));
		// Output begins with the gene's NCBI id, then one polypeptide, one reaction and that
		// reaction's equation.
		assertTrue(out, out.startsWith("945304\nGene has 1 polypeptides.\nPolypeptide has 1 reactions.\n"
				+ "Polypeptide enzyme945304 catalyses reaction: 1 C94530 <=> 1 C94531.\n"));
	}

	@Test
	public void compoundsOutsideEveryRpairAreListedInTheWorkingDirectory() throws Exception {
		database();
		String left = MetabolicDatabaseTest.id("C");
		String right = MetabolicDatabaseTest.id("C");
		// Records an rpair linking left and right, so both count as part of a subreaction.
		LoadRPairsIntoDB loader = new LoadRPairsIntoDB(tmp.write("rpairs.tab", "# reaction\trpair\tleft\tright\tclass\n" + MetabolicDatabaseTest.id("R") + "\t"
				+ MetabolicDatabaseTest.id("RP") + "\t" + left + "\t" + right + "\tmain\n"));
		loader.collectReactionVersusSubreactions();
		loader.commitRPairs();
		String alone = MetabolicDatabaseTest.id("C");
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		// A second reaction links alone, which no rpair mentions, with left.
		MetabolicDatabaseTest.commit(MetabolicDatabaseTest.reaction(MetabolicDatabaseTest.id("R"), alone, left));
		InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
		// The main writes this file into the working directory by relative path, so finally
		// deletes it even when an assertion fails.
		File list = new File("compoundsAbsentInRPAIRS.txt");
		try {
			GetAllCompoundsNotLinkedToSubreactions.main(new String[0]);
			String listed = TempFiles.read(list.getPath());
			// Ids are matched with newlines on both sides so only whole lines count; the list
			// opens with a "# " header line.
			assertTrue(listed, listed.startsWith("# ") && listed.contains("\n" + alone + "\n"));
			assertFalse(listed, listed.contains("\n" + left + "\n") || listed.contains("\n" + right + "\n"));
		} finally {
			list.delete();
		}
	}
}
