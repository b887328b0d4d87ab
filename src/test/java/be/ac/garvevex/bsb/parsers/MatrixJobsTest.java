/*
 * Runs each matrix, network and FASTA job on a few rows written to a TempFiles folder, and reads
 * the results back through Matrix, GraphDataLinker or plain text. Some tests chain jobs the way
 * their outputs feed each other. The Ravel preparer's matrix is transposed and filtered before
 * RavelMatrixProvider splits it by subject, and the merged EricAlm network is then renamed from a
 * lineage file. The reference genome test calls the system tar command to build its archive.
 */
package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.curtis.EricAlmGlobalNetworkAssembler;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITLineageMapper;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITReferenceGenomesMerger;
import be.ac.garvevex.bsb.parsers.palmer.PalmerMicroarrayAbundanceParser;
import be.ac.garvevex.bsb.parsers.ravel.RavelMatrixPreparer;
import be.ac.garvevex.bsb.parsers.ravel.RavelMatrixProvider;
import be.ac.garvevex.bsb.parsers.smashref.SmashReferenceGenomeFilterer;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** One test per matrix, network and FASTA job of 004_parsers, making the calls its main makes on small input. */
public class MatrixJobsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void palmerParserSplitsGenusAbundancesPerBabyUpToTwelveWeeks() throws Exception {
		Matrix palmer = new Matrix();
		// Columns are named "<baby> - <time>"; the GWEIGHT column and EWEIGHT row are removed.
		// Trace: Day 3 is 72 h and is kept, Week 20 is 3360 h and exceeds the limit, and Day 5 of
		// baby 2 is 120 h. Mom is not among baby 2's columns. At GENUS, the row with six dotted id
		// parts stays as TaxonID-1.2.3.4.5.6 with value 0.5, and the 1.2.3 row is gone.
		palmer.readMatrix(tmp.write("palmer.txt", "id\tGWEIGHT\t1 - Day 3\t1 - Week 20\t2 - Day 5\t2 - Mom\n"
				+ "EWEIGHT\t1\t1\t1\t1\t1\n1.2.3.4.5.6 Bacteroides\t1\t0.5\t0.7\t0.2\t0.3\n1.2.3 Bacteroidia\t1\t0.1\t0.1\t0.1\t0.1\n"), false);
		PalmerMicroarrayAbundanceParser parser = new PalmerMicroarrayAbundanceParser();
		parser.setData(palmer);
		parser.setRemoveGAndEWeight(true);
		// 24 * 7 * 12 = 2016 hours, that is twelve weeks.
		parser.setMaxTimePointInHours(24 * 7 * 12);
		parser.setKeepTaxonomicLevel(PalmerMicroarrayAbundanceParser.GENUS);
		parser.parse();
		parser.exportSubmatricesForAllBabiesToGivenFolder(tmp.getRoot().getPath(), true, true);
		Matrix baby1 = new Matrix();
		baby1.readMatrix(tmp.path("Baby1.txt"), false);
		assertEquals(1, baby1.getMatrix().columns());
		assertEquals("Baby1-72.0h", baby1.getColName(0));
		assertEquals(1, baby1.getMatrix().rows());
		assertEquals("TaxonID-1.2.3.4.5.6", baby1.getRowName(0));
		assertEquals(0.5, baby1.getMatrix().get(0, 0), 0);
		Matrix baby2 = new Matrix();
		baby2.readMatrix(tmp.path("Baby2.txt"), false);
		assertEquals("Baby2-120.0h", baby2.getColName(0));
		assertEquals(1, baby2.getMatrix().columns());
	}

	@Test
	public void palmerParserReadsTheDateOfABrEventColumn() throws Exception {
		Matrix palmer = new Matrix();
		// "Day 3Br" is still read as day 3, giving 72 h, so the Br suffix does not change the
		// time.
		palmer.readMatrix(tmp.write("palmer.txt", "id\tGWEIGHT\t1 - Day 3Br\nEWEIGHT\t1\t1\n1.2.3.4.5.6 Bacteroides\t1\t0.5\n"), false);
		PalmerMicroarrayAbundanceParser parser = new PalmerMicroarrayAbundanceParser();
		parser.setData(palmer);
		parser.setRemoveGAndEWeight(true);
		parser.parse();
		assertEquals("Baby1-72.0h", parser.getData().getColName(0));
	}

	@Test
	public void ravelJobsSplitAbundancesAndThenPerSubject() throws Exception {
		RavelMatrixPreparer preparer = new RavelMatrixPreparer();
		// The columns from sample to x are metadata, and the last three are taxon abundances.
		// After reading and transposing, the taxa are rows and the samples are columns named
		// ID_<sample>.
		preparer.setInputLocation(tmp.write("relabundances.txt",
				"sample\ttime\tsubject\trace\tage\tns\tnc\tcst\ttotal\tx\tL.crispatus\tL.iners\tG.vaginalis\n"
						+ "1\t1\t5\tw\t30\t1\tlow\tI\t100\tx\t0.9\t0.1\t0\n"
						+ "2\t2\t5\tw\t30\t1\tlow\tI\t100\tx\t0.8\t0.2\t0\n"
						+ "3\t1\t7\tb\t25\t8\thigh\tIV\t90\tx\t0\t0.3\t0.7\n"));
		preparer.setOutputLocation(tmp.path("ravel_abundances.txt"));
		preparer.parse();
		Matrix abundances = new Matrix();
		abundances.readMatrix(tmp.path("ravel_abundances.txt"), false);
		abundances = MatrixToolsProvider.getTransposedMatrix(abundances);
		abundances.writeMatrix(tmp.path("ravel_abundances_transposed.txt"), "\t", true, true);
		assertEquals("L.crispatus", abundances.getRowName(0));
		assertEquals("ID_3", abundances.getColName(2));

		// The feature matrix assigns samples ID_1 and ID_2 to subject 5 and ID_3 to subject 7.
		// Subject 5's file therefore has 2 columns, and G.vaginalis, which is zero in both, is
		// left out of it.
		tmp.write("features_split.txt", "feature\tID_1\tID_2\tID_3\nsubject_id\t5\t5\t7\n");
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("1");
		filterer.setMatrix(abundances);
		filterer.filter();
		RavelMatrixProvider provider = new RavelMatrixProvider();
		provider.setAbundanceMatrix(filterer.getFilteredMatrix());
		provider.setFeatureMatrixLocation(tmp.path("features_split.txt"));
		provider.prepareMatrices();
		provider.saveAllSubjectSpecSubmatricesToFolder(tmp.getRoot().getPath(), true);
		Matrix subject5 = new Matrix();
		subject5.readMatrix(tmp.path("ravel_abundances_subj5.txt"), false);
		assertEquals(2, subject5.getMatrix().columns());
		assertTrue(java.util.Arrays.asList(subject5.getRowNames()).contains("L.iners"));
		assertTrue("G. vaginalis is absent in subject 5", !java.util.Arrays.asList(subject5.getRowNames()).contains("G.vaginalis"));
		assertTrue(new File(tmp.path("ravel_abundances_subj7.txt")).exists());
	}

	@Test
	public void metaHITLineageMapperWritesLineagesOfSpeciesOrTheirGenus() throws Exception {
		MetaHITLineageMapper mapper = new MetaHITLineageMapper();
		// Bacteroides_fragilis_NCTC_9343 matches the species entry and gets its lineage.
		// Prevotella_copri_DSM has no species entry, so the genus lineage is used with "Prevotella
		// copri" appended. Lineage parts are joined with "--", and the taxon column keeps the
		// original row name.
		mapper.setTaxonFileLocation(tmp.write("taxon.tab", "taxon\trank\tlineage\tlineage_ranks\n"
				+ "Bacteroides fragilis\tspecies\tBacteria,Bacteroidetes,Bacteroides,Bacteroides fragilis\tx\n"
				+ "Prevotella\tgenus\tBacteria,Bacteroidetes,Prevotella\tx\n"));
		mapper.setLineageFile(tmp.path("metahit-lineages.txt"));
		mapper.setMetaHITAbundanceTableLocation(tmp.write("metahit.txt",
				"taxon\tMH1\tMH2\nBacteroides_fragilis_NCTC_9343\t1\t2\nPrevotella_copri_DSM\t3\t4\n"));
		mapper.setAddTaxonColumn(true);
		mapper.mapLineages();
		String lineages = read(tmp.path("metahit-lineages.txt"));
		assertTrue(lineages, lineages.contains("Bacteria--Bacteroidetes--Bacteroides--Bacteroides fragilis"));
		assertTrue(lineages, lineages.contains("Bacteria--Bacteroidetes--Prevotella--Prevotella copri"));
		assertTrue(lineages, lineages.contains("Prevotella_copri_DSM"));
	}

	@Test
	public void ericAlmGlobalNetworkMergesBodysitesAndRenamesNodes() throws Exception {
		File dir = tmp.newFolder("networks");
		// Both files use otu_1, but with keepOTUs false the nodes are taxon labels tagged with the
		// body site from the file name. TaxA from Stool and TaxA from Saliva stay separate, giving
		// 4 nodes and 2 arcs.
		tmp.write("networks/Stool_net.csv", "c,w,f,t,fl,tl\n1,0.5,otu_1,otu_2,TaxA,TaxB\n");
		tmp.write("networks/Saliva_net.csv", "c,w,f,t,fl,tl\n1,0.6,otu_1,otu_3,TaxA,TaxC\n");
		EricAlmGlobalNetworkAssembler assembler = new EricAlmGlobalNetworkAssembler(dir.getPath());
		assembler.setKeepOTUs(false);
		assembler.mergeBodysiteSpecificNetworkFiles();
		assertEquals(2, assembler.getGlobalNetwork().getGraph().getNumArcs());
		GraphDataLinker renamed = assembler.changeIdentifiers(assembler.getGlobalNetwork(), tmp.write("lineages.txt",
				"NodeA\tBacteria;A\tTaxA\nNodeB\tBacteria;B\tTaxB\n"));
		assertEquals(4, renamed.getGraph().getNumNodes());
		assertEquals(2, renamed.getGraph().getNumArcs());
		assertTrue(renamed.getGraph().hasNode("NodeA_Stool"));
		assertTrue(renamed.getGraph().hasNode("TaxC_Saliva"));
	}

	@Test
	public void smashFiltererKeepsListedGenomesAndListsTheOthers() throws Exception {
		String orgList = tmp.write("orgVsGenomeRefSeqNumber.txt", "Escherichia coli\t111\nBacillus subtilis\t222\n");
		// The number in each FASTA header (111, 333) is matched with the second column of the
		// organism list. 111 is found and its record is written. 222 is not in the FASTA file and
		// goes to the not-in-SMASH list.
		SmashReferenceGenomeFilterer filterer = new SmashReferenceGenomeFilterer(tmp.write("ref.fasta",
				">smash.111.1\nACGT\n>smash.333.1\nTTTT\n"), orgList);
		filterer.setFilteredSmashRefGenomeFile(tmp.path("filteredSmashFile.txt"));
		filterer.parse();
		filterer.exportQueryOrganismsContainedInSMASH(tmp.path("queryOrgsInSMASH.txt"));
		SmashReferenceGenomeFilterer.listNCBIIdsOfOrganismsNotInSMASH(tmp.path("queryOrgsInSMASH.txt"), orgList, tmp.path("notInSmash.txt"));
		assertEquals(">smash.111.1\nACGT\n", read(tmp.path("filteredSmashFile.txt")));
		assertEquals("111", read(tmp.path("queryOrgsInSMASH.txt")).trim());
		assertEquals("222", read(tmp.path("notInSmash.txt")).trim());
	}

	@Test
	public void referenceGenomesMergerConcatenatesPlainAndTarredGenomes() throws Exception {
		File dir = tmp.newFolder("genomes");
		tmp.write("genomes/g1.fna", ">g1\nAAAA\n");
		File tarred = tmp.newFolder("g2src");
		tmp.write("g2src/g2.fna", ">g2\nCCCC\n");
		// tar puts g2.fna at the archive root, and waitFor returning 0 confirms the archive is
		// complete before the merger reads the folder.
		Process tar = new ProcessBuilder("tar", "-czf", new File(dir, "g2.tgz").getPath(), "-C", tarred.getPath(), "g2.fna").start();
		assertEquals(0, tar.waitFor());
		MetaHITReferenceGenomesMerger merger = new MetaHITReferenceGenomesMerger(dir.getPath());
		merger.setGenomesFile(tmp.path("mergedGenomes.fna"));
		// The merged file must contain both the plain genome and the one taken from the archive;
		// their order is not checked.
		merger.mergeGenomes();
		String merged = read(tmp.path("mergedGenomes.fna"));
		assertTrue(merged, merged.contains(">g1\nAAAA\n") && merged.contains(">g2\nCCCC\n"));
	}
}
