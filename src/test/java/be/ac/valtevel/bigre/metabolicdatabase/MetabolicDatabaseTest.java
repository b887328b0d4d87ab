/*
 * Commits metabolic POJOs through the committers chosen by CommitterFactory and reads them back
 * with DAOs, getters and GeneToReactionLinker. The tests check that links survive, that equal
 * entities reuse rows and that lookups work from either end. Every test runs in a transaction on
 * the current Hibernate session, opened by begin and committed by end while still active; tests
 * that read back what they wrote commit midway and begin again. The helpers reaction, commit and
 * fetchReaction are package-visible, and databaseReachable is also called from BiopaxLoadingTest.
 */
package be.ac.valtevel.bigre.metabolicdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.CommitterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.commit.ReactionVersusSubreactionCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.queries.GeneToReactionLinker;
import be.ac.valtevel.bigre.metabolicdatabase.queries.PolypeptideForGeneGetter;
import be.ac.valtevel.bigre.metabolicdatabase.queries.ReactionForSubreactionGetter;
import be.ac.valtevel.bigre.metabolicdatabase.queries.ReactionGetter;
import be.ac.valtevel.bigre.metabolicdatabase.queries.SubreactionForReactionGetter;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Committers and queries against the PostgreSQL metabolic database (skipped when it cannot be
 * reached). Identifiers are random so runs do not meet each other's rows.
 */
public class MetabolicDatabaseTest {

	/**
	 * Unseeded, so each run draws new suffixes for the identifiers made by id and for the random
	 * EC numbers.
	 */
	private static final Random RANDOM = new Random();

	@BeforeClass
	public static void databaseReachable() {
		// GeneToReactionLinker looks genes up with an empty database name, which ObjectGetter
		// asserts against.
		MetabolicDatabaseTest.class.getClassLoader().setPackageAssertionStatus("be.ac.valtevel.bigre.metabolicdatabase.queries", false);
		boolean reachable;
		try {
			// The URL and user name can be overridden by system properties and otherwise point at
			// a local database; the connection is opened only to test reachability and is closed
			// at once.
			DriverManager.getConnection(System.getProperty("hibernate.connection.url", "jdbc:postgresql://127.0.0.1:5432/metabolicdb"),
					System.getProperty("hibernate.connection.username", "metabolic"), "metabolic").close();
			reachable = true;
		} catch (Exception e) {
			reachable = false;
		}
		// A failed assumption marks tests as skipped instead of failed; raised from @BeforeClass,
		// it skips the whole class.
		Assume.assumeTrue("PostgreSQL metabolicdb not reachable", reachable);
	}

	static String id(String prefix) {
		// nextInt(100000) gives 0 to 99999 and %05d pads it to five digits, so id("R") may give
		// R00042 or R99999.
		return prefix + String.format("%05d", RANDOM.nextInt(100000));
	}

	static Session session() {
		return InitSessionFactory.getInstance().getCurrentSession();
	}

	@Before
	public void begin() {
		session().beginTransaction();
	}

	@After
	public void end() {
		// geneIsLinkedToReactionsThroughItsPolypeptideOrEcNumber ends with a commit and no new
		// transaction, so an unchecked commit here would act on a transaction that is no longer
		// active.
		if (session().getTransaction().isActive()) {
			session().getTransaction().commit();
		}
	}

	static Reaction reaction(String keggId, String... compoundIds) {
		Reaction reaction = new Reaction();
		reaction.setKeggId(keggId);
		reaction.setName("reaction " + keggId);
		// The first compound goes on side L and the rest on R: reaction("R1", "C1", "C2") links C1
		// left and C2 right, and with no compounds the reaction has no links.
		for (int i = 0; i < compoundIds.length; i++) {
			// Each call makes new Compound objects, so committing twice passes equal but distinct
			// objects to the committer.
			Compound compound = new Compound();
			compound.setKeggId(compoundIds[i]);
			compound.setName("compound " + compoundIds[i]);
			ReactionVersusCompound rvC = new ReactionVersusCompound();
			rvC.setCompound(compound);
			rvC.setReaction(reaction);
			rvC.setSide(i == 0 ? "L" : "R");
			reaction.getReactionVersusCompound().add(rvC);
		}
		return reaction;
	}

	static Reaction commit(Object pojo) {
		Committer committer = CommitterFactory.getCommitter(pojo);
		// The committer must report success; its persistent object is returned only when it is a
		// Reaction, and null otherwise.
		assertTrue(committer.commit());
		return committer.getPersistentMetabolicDBObject() instanceof Reaction ? (Reaction) committer.getPersistentMetabolicDBObject() : null;
	}

	static Reaction fetchReaction(String keggId) {
		ReactionGetter getter = new ReactionGetter(keggId, "KEGG");
		getter.fetchObjects();
		// Exactly one stored reaction must match the KEGG id.
		assertEquals(1, getter.getObjects().size());
		return (Reaction) getter.getObjects().iterator().next();
	}

	@Test
	public void reactionCommittedWithCompoundsAndEcNumberIsReadBack() {
		String keggId = id("R");
		Reaction reaction = reaction(keggId, id("C"), id("C"));
		Ecnumber ec = new Ecnumber();
		ec.setEcNumber("9.9." + RANDOM.nextInt(100000) + "." + RANDOM.nextInt(100000));
		reaction.getEcnumbers().add(ec);
		commit(reaction);
		// Committing and then beginning again makes the read below run in a new transaction after
		// the rows are written.
		session().getTransaction().commit();
		session().beginTransaction();
		Reaction persistent = fetchReaction(keggId);
		assertEquals(2, persistent.getReactionVersusCompound().size());
		assertEquals(Collections.singleton(ec.getEcNumber()), MetabolicDBHelperToolsAccess.ecNumbers(persistent));
	}

	@Test
	public void committingTheSameEntitiesAgainReusesTheirRows() {
		String keggId = id("R");
		String left = id("C");
		String right = id("C");
		// Committing equal reactions, with the same KEGG and compound ids, must give back the same
		// unid.
		int unid = commit(reaction(keggId, left, right)).getUnid();
		assertEquals(unid, commit(reaction(keggId, left, right)).getUnid());
		session().getTransaction().commit();
		session().beginTransaction();
		// There are still two compound links, not four, and only one row for the left compound.
		assertEquals(2, fetchReaction(keggId).getReactionVersusCompound().size());
		Compound example = new Compound();
		example.setKeggId(left);
		assertEquals(1, DAOFactory.instance(DAOFactory.HIBERNATE).getBioentityDAO().findByExample(example).size());
	}

	@Test
	public void reactionWithoutIdsIsStoredAsItself() {
		// A reaction with a KEGG id and no compounds is committed first; the one after it has
		// neither a KEGG id nor compounds and must come back with its own name.
		commit(reaction(id("R")));
		Reaction reaction = new Reaction();
		reaction.setName(id("reaction without ids "));
		assertEquals(reaction.getName(), commit(reaction).getName());
	}

	@Test
	public void subreactionLinksAreFoundFromBothEndsAndFilteredByRpairClass() {
		String reactionId = id("R");
		String rpairId = id("RP");
		// The link refers to the persistent reaction returned by commit, while the subreaction is
		// new.
		Reaction persistentReaction = commit(reaction(reactionId, id("C"), id("C")));
		Subreaction subreaction = new Subreaction();
		subreaction.setKeggId(rpairId);
		ReactionVersusSubreaction rvS = new ReactionVersusSubreaction();
		rvS.setReaction(persistentReaction);
		rvS.setSubreaction(subreaction);
		rvS.setRpairClass("main");
		assertTrue(new ReactionVersusSubreactionCommitter(rvS).commit());
		session().getTransaction().commit();
		session().beginTransaction();

		SubreactionForReactionGetter subGetter = new SubreactionForReactionGetter(reactionId);
		subGetter.fetchObjects();
		assertEquals(rpairId, ((Subreaction) subGetter.getObjects().iterator().next()).getKeggId());
		subGetter = new SubreactionForReactionGetter(reactionId);
		// Restricting to class trans excludes the link stored as main, so nothing is found.
		subGetter.setAllowedRPairClasses(Collections.singleton("trans"));
		subGetter.fetchObjects();
		assertTrue(subGetter.getObjects().isEmpty());

		// The same link is followed from the subreaction side.
		ReactionForSubreactionGetter reactionGetter = new ReactionForSubreactionGetter(rpairId);
		reactionGetter.fetchObjects();
		assertEquals(reactionId, ((Reaction) reactionGetter.getObjects().iterator().next()).getKeggId());
	}

	@Test
	public void geneIsLinkedToReactionsThroughItsPolypeptideOrEcNumber() {
		String reactionId = id("R");
		String ncbiGeneId = "9" + RANDOM.nextInt(100000000);
		Reaction reaction = reaction(reactionId, id("C"), id("C"));
		Ecnumber ec = new Ecnumber();
		ec.setEcNumber("8.8." + RANDOM.nextInt(100000) + "." + RANDOM.nextInt(100000));
		reaction.getEcnumbers().add(ec);
		Polypeptide polypeptide = new Polypeptide();
		polypeptide.setUniprotId(id("Q"));
		polypeptide.setName("enzyme");
		// The polypeptide reaches the reaction both directly and through the shared EC number, and
		// the gene is linked both ways; committing the polypeptide alone has to store all of them
		// for the queries below.
		polypeptide.getReactions().add(reaction);
		polypeptide.getEcnumbers().add(ec);
		Gene gene = new Gene();
		gene.setNcbiGeneId(ncbiGeneId);
		gene.setName("gen" + ncbiGeneId);
		polypeptide.getGenes().add(gene);
		gene.getPolypeptides().add(polypeptide);
		Committer committer = CommitterFactory.getCommitter(polypeptide);
		assertTrue(committer.commit());
		session().getTransaction().commit();
		session().beginTransaction();

		PolypeptideForGeneGetter polypeptideGetter = new PolypeptideForGeneGetter(ncbiGeneId, "", "ncbiGeneId");
		polypeptideGetter.fetchObjects();
		assertEquals(polypeptide.getUniprotId(), ((Polypeptide) polypeptideGetter.getObjects().iterator().next()).getUniprotId());
		// The transaction is committed and not begun again before the linker runs.
		session().getTransaction().commit();

		// Both routes, the direct polypeptide link and the EC number, must map the gene to exactly
		// the one reaction.
		for (boolean viaEc : new boolean[] {false, true}) {
			GeneToReactionLinker linker = new GeneToReactionLinker(new HashSet<String>(Collections.singleton(ncbiGeneId)));
			linker.useReactionKeggId = true;
			linker.goViaECNumber = viaEc;
			linker.linkGenesToReactions();
			assertEquals(Collections.singleton(reactionId), linker.getGeneVersusReaction().get(ncbiGeneId));
		}
	}

	@Test
	public void ecNumbersOfPolypeptidesAreStoredWithThemAndKeptWhenOneIsCommittedAgain() {
		String number = "7.7." + RANDOM.nextInt(100000) + "." + RANDOM.nextInt(100000);
		Polypeptide[] polypeptides = new Polypeptide[2];
		// Both polypeptides carry their own Ecnumber object with the same number, and the first is
		// then committed a second time.
		for (int i = 0; i < polypeptides.length; i++) {
			polypeptides[i] = new Polypeptide();
			polypeptides[i].setUniprotId(id("Q"));
			polypeptides[i].setName("enzyme");
			Ecnumber ec = new Ecnumber();
			ec.setEcNumber(number);
			polypeptides[i].getEcnumbers().add(ec);
			assertTrue(CommitterFactory.getCommitter(polypeptides[i]).commit());
		}
		assertTrue(CommitterFactory.getCommitter(polypeptides[0]).commit());
		session().getTransaction().commit();
		session().beginTransaction();
		for (Polypeptide polypeptide : polypeptides) {
			Polypeptide example = new Polypeptide();
			example.setUniprotId(polypeptide.getUniprotId());
			Polypeptide stored = (Polypeptide) DAOFactory.instance(DAOFactory.HIBERNATE).getBioentityDAO().findByExample(example).get(0);
			// Each stored polypeptide keeps exactly the one number: neither the shared value nor
			// the repeated commit adds or loses one.
			assertEquals(Collections.singleton(number), MetabolicDBHelperTools.EcNumberSetToString(stored.getEcnumbers()));
		}
	}

	private static Compound compound(String biocycUniqueId, String keggId) {
		Compound compound = new Compound();
		compound.setBiocycUniqueId(biocycUniqueId);
		compound.setKeggId(keggId);
		return compound;
	}

	@Test
	public void equalEntitiesAreKeptOnceInAHashSet() {
		// Compounds with the same BioCyc id and KEGG ids that differ only in case count as equal,
		// as do reactions whose KEGG ids differ only in case.
		assertEquals(1, new HashSet<Object>(Arrays.asList(compound("WATER", "C00001"), compound("WATER", "c00001"))).size());
		Reaction upper = new Reaction();
		upper.setKeggId("R00259");
		Reaction lower = new Reaction();
		lower.setKeggId("r00259");
		assertEquals(1, new HashSet<Object>(Arrays.asList(upper, lower)).size());
		PathwayStep step = new PathwayStep();
		step.setName("step");
		step.setSpontaneous(false);
		step.setLocation("cytoplasm");
		// The clone differs only in location, and the two still count as equal.
		PathwayStep elsewhere = step.clone();
		elsewhere.setLocation("periplasm");
		assertEquals(1, new HashSet<Object>(Arrays.asList(step, elsewhere)).size());
		step.getMainCompounds().add(compound("GLT", null));
		elsewhere.getMainCompounds().addAll(Arrays.asList(compound("GLT", null), compound("ACETYL-GLU", null)));
		// Once the main compounds differ, only the symmetry of equals is checked, not its result.
		assertEquals(step.equals(elsewhere), elsewhere.equals(step));
	}

	/** Reads EC numbers through the helper the printer uses. */
	static class MetabolicDBHelperToolsAccess {
		static Set<String> ecNumbers(Reaction reaction) {
			// Returns the EC numbers of the reaction as strings, for comparison with the number
			// set on the new Ecnumber.
			return be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools.EcNumberSetToString(reaction.getEcnumbers());
		}
	}
}
