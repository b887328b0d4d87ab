/*
 * Converts between BioPAX level 2 entities and the metabolic database POJOs in both directions,
 * and loads a BioPAX OWL file into the database. The OWL file comes from
 * MetabolicLoadersTest.owlFile and is written into the per-test temporary folder. One test reads
 * it into a Jena OWL model, separates the entities and converts a reaction and a catalysis, two
 * build POJOs by hand and convert them to BioPAX, and the last runs BiopaxOwlFilesParser and
 * queries what it stored. Only the last needs the database, and it skips itself when the database
 * cannot be reached.
 */
package be.ac.valtevel.bigre.metabolicdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.BiopaxObjectSeparator;
import be.ac.valtevel.bigre.metabolicdatabase.biopax.biopaxAdapterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.biopax.catalysisAdapter;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.parse.BiopaxOwlFilesParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.catalysis;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BioPAX level 2 OWL read through the Protege stand-in, converted by the adapters and loaded.
 */
public class BiopaxLoadingTest {

	/**
	 * A fresh folder per test, removed afterwards, holds the OWL file and the loader's temporary
	 * files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void biochemicalReactionAndCatalysisConvertToPojos() throws Exception {
		JenaOWLModel model = ProtegeOWL.createJenaOWLModelFromURI(MetabolicLoadersTest.owlFile(tmp.getRoot()).toURI().toString());
		BiopaxObjectSeparator separator = new BiopaxObjectSeparator(model);
		// Only the first biochemical reaction the separator returns is converted; the identifier
		// assertions below hold for that one.
		biochemicalReaction biochemReaction = separator.getBiochemicalReactions().iterator().next();
		Reaction reaction = (Reaction) biopaxAdapterFactory.getMetabolicDBObject(biochemReaction);
		assertEquals("R00259", reaction.getKeggId());
		assertEquals("N-ACETYLTRANSFER-RXN", reaction.getBiocycUniqueId());
		assertEquals(4, reaction.getReactionVersusCompound().size());
		assertEquals("2.3.1.1", reaction.getEcnumbers().iterator().next().getEcNumber());
		catalysis cat = separator.getCatalyses().iterator().next();
		// Converting a catalysis gives back its controller as a Polypeptide, linked to the one
		// reaction it catalyses.
		Polypeptide polypeptide = (Polypeptide) biopaxAdapterFactory.getMetabolicDBObject(cat);
		assertEquals("P0A6C5", polypeptide.getUniprotId());
		assertEquals(1, polypeptide.getReactions().size());
	}

	@Test
	public void polypeptideWhoseGeneHasAnOrganismConvertsToProtein() {
		Polypeptide polypeptide = new Polypeptide();
		polypeptide.setUniprotId("P0A6C5");
		Gene gene = new Gene();
		Organism org = new Organism();
		org.setName("Escherichia coli K-12");
		gene.getOrganisms().add(org);
		polypeptide.getGenes().add(gene);
		// The adapter is chosen from the POJO type; the protein's organism name comes from the
		// organism of the polypeptide's gene.
		protein protein = (protein) biopaxAdapterFactory.getMetabolicDBAdapter(polypeptide).getBioPaxEntity();
		assertEquals("Escherichia coli K-12", protein.getORGANISM().getNAME());
	}

	@Test
	public void catalysisOfAPolypeptideTakesTheLocationItsStepsShare() {
		Polypeptide polypeptide = new Polypeptide();
		polypeptide.setUniprotId("P0A6C5");
		PathwayStep step = new PathwayStep();
		step.setName("step");
		step.setLocation("cytoplasm");
		polypeptide.getPathwaySteps().add(step);
		// The controller's cellular location takes its term from the location of the polypeptide's
		// pathway step, here its only one.
		catalysis cat = new catalysisAdapter(polypeptide).getBioPaxEntity();
		assertEquals(Collections.singleton("cytoplasm"), cat.getCONTROLLER().getCELLULAR_LOCATION().getTERM());
	}

	@Test
	public void owlPathwayIsLoadedIntoTheDatabase() throws Exception {
		// This class has no class-level check, so the test calls the one in MetabolicDatabaseTest
		// itself, which ends the test as skipped when the database is unreachable.
		MetabolicDatabaseTest.databaseReachable();
		File owl = MetabolicLoadersTest.owlFile(tmp.getRoot());
		BiopaxOwlFilesParser loader = new BiopaxOwlFilesParser(owl.getPath());
		Database db = new Database();
		db.setName("EcoCyc test");
		db.setVersion("1");
		Organism org = new Organism();
		org.setName("Escherichia coli K-12");
		org.setSynonyms("eco");
		loader.setDatabase(db);
		loader.setOrganism(org);
		loader.filterOwlContent = true;
		loader.setTempDir(tmp.getRoot().getPath());
		loader.manageTransaction = true;
		// Only pathways are extracted from the file.
		loader.objectsToExtract = BiopaxOwlFilesParser.PATHWAY;
		loader.loadOwlContentIntoMetabolicDB();
		assertTrue(owl.exists());

		// The lookup runs in a transaction of its own on the current session, committed after the
		// assertions.
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		Pathway example = new Pathway();
		example.setName("arginine biosynthesis I");
		List<Pathway> pathways = DAOFactory.instance(DAOFactory.HIBERNATE).getPathwayDAO().findByExample(example);
		assertEquals(1, pathways.size());
		assertEquals(1, pathways.get(0).getPathwaySteps().size());
		InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
	}
}
