/*
 * Runs the interaction-information postprocessor, the sample metadata compilator and merger, and
 * the genome-size preprocessor, parser, merger and wrapper on tiny files that each test writes
 * through the TempFiles rule. Each test sets options, calls the processing step, then checks the
 * resulting graph, matrix or file. The NCBI and IMG fixtures share taxon ids 100 to 400, so the
 * merge outcome can be checked for each taxon.
 */
package be.ac.garvevex.bsb;

import be.ac.garvevex.bsb.cooccurrence.analysis.InteractionInformationPostprocessor;
import be.ac.garvevex.bsb.parsers.curtis.MetadataForSampleCompilator;
import be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeMerger;
import be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeParser;
import be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeWrapper;
import be.ac.garvevex.bsb.parsers.genomesize.NCBIGenomeFilePreprocessor;
import be.ac.garvevex.bsb.parsers.hmp.HMP16SRNAPatSchlossPrivateMetadataMerger;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.ujmp.core.Matrix;

import testsupport.TempFiles;

/**
 * One test per job of 001_ac, each making the calls its main makes on small files.
 */
public class InteractionMetadataAndGenomeSizeJobsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own rule; writeLines
	 * returns the path string of the file it writes under getRoot.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void interactionInformationKeepsMostSignificantFactorPerPair() throws Exception {
		InteractionInformationPostprocessor postproc = new InteractionInformationPostprocessor();
		// This header has fourteen columns, including SP, SPXZ and SPYZ; the second test's header
		// lacks those three columns and leaves setHasSpearman unset.
		postproc.setInputLocation(this.tmp.writeLines("ii.txt", "taxon1\ttaxon2\tfactor\tx\tII\tx\tx\tMI\tMIXZ\tMIYZ\tSP\tSPXZ\tSPYZ\tpval",
				"t1\tt2\tTemp\t0\t0.3\t0\t0\t0.5\t0.2\t0.3\t0.6\t-0.4\t0.2\t0.04",
				"t1\tt2\tSalinity\t0\t-0.2\t0\t0\t0.5\t0.1\t0.3\t0.6\t0.3\t-0.2\t0.01",
				"t2\tt3\tTemp\t0\t0.1\t0\t0\t0.1\t0.2\t0.3\t-0.5\t0.1\t0.2\t0.001",
				"t1\tt3\tOxygen\t0\t0.4\t0\t0\t0.7\t0.2\t0.3\t0.5\t0.4\t0.3\t0.03"));
		postproc.setHasSpearman(true);
		// The p-values 0.04 and 0.03 lie above 0.025, while 0.01 and 0.001 lie below it.
		postproc.setThreshold(0.025);
		// Gives the postprocessor a new, empty graph to fill.
		postproc.setTaxonNetwork(GraphDataLinker.newGraphDataLinker(Graph.newGraph("")));
		postproc.parse();
		Graph graph = postproc.visualizeAsNetwork().getGraph();
		// t1-t2 keeps Salinity (p 0.01), t2-t3 has the smallest mutual information, t1-t3 is
		// above the threshold.
		Assert.assertTrue(graph.hasArc("Salinity->t1"));
		Assert.assertTrue(graph.hasArc("t1->t2"));
		Assert.assertFalse(graph.hasNode("Temp"));
		Assert.assertFalse(graph.hasNode("Oxygen"));
		// Three arcs in all, although neither Temp nor Oxygen is left as a node.
		Assert.assertEquals(3, graph.getNumArcs());
	}

	@Test
	public void interactionInformationStoresLastGroupWhenLastRowIsFiltered() throws Exception {
		InteractionInformationPostprocessor postproc = new InteractionInformationPostprocessor();
		postproc.setInputLocation(this.tmp.writeLines("ii.txt", "taxon1\ttaxon2\tfactor\tx\tII\tx\tx\tMI\tMIXZ\tMIYZ\tpval",
				"t1\tt2\tTemp\t0\t0.3\t0\t0\t0.5\t0.2\t0.3\t0.01",
				"t2\tt3\tTemp\t0\t0.3\t0\t0\t0.5\t0.2\t0.3\t0.01",
				"t3\tt4\tOxygen\t0\t0.3\t0\t0\t0.5\t0.2\t0.3\t0.01"));
		// The Oxygen row is the last row of the file, so filtering it checks that the t2-t3 group
		// read just before it is still stored.
		postproc.setFactorsToFilter(new HashSet<String>(Arrays.asList("Oxygen")));
		postproc.setThreshold(0.025);
		postproc.setTaxonNetwork(GraphDataLinker.newGraphDataLinker(Graph.newGraph("")));
		postproc.parse();
		Graph graph = postproc.visualizeAsNetwork().getGraph();
		Assert.assertTrue(graph.hasArc("t1->t2"));
		Assert.assertTrue(graph.hasArc("t2->t3"));
		// t4 appears only in the filtered Oxygen row.
		Assert.assertFalse(graph.hasNode("t4"));
	}

	@Test
	public void metadataCompilatorDropsSamplesWithoutMetadata() throws Exception {
		// Of the ids s1, s2 and s3, only s1 and s3 have a metadata column; s9 has metadata but is
		// not asked for.
		MetadataForSampleCompilator compilator = new MetadataForSampleCompilator(this.tmp.writeLines("ids.txt", "s1", "s2", "s3"),
				this.tmp.writeLines("meta.txt", "s1\ts3\ts9", "male\tfemale\tmale"));
		compilator.compileMetadataForGivenSamples();
		String out = new File(this.tmp.getRoot(), "filtered.txt").getPath();
		// The abundance header prefixes each sample with id_, and the test expects id_s2 to be
		// dropped because s2 has no metadata.
		compilator.removeSamplesFromAbundanceMatrix(this.tmp.writeLines("ab.txt", "taxon\tid_s1\tid_s2\tid_s3", "otuA\t1\t2\t3"), out);
		List<String> lines = Files.readAllLines(new File(out).toPath());
		// subList(1, 3) skips the taxon label column.
		Assert.assertEquals(Arrays.asList("id_s1", "id_s3"), Arrays.asList(lines.get(0).split("\t")).subList(1, 3));
		// Values come back written as doubles, so 1 and 3 read as 1.0 and 3.0.
		Assert.assertEquals("otuA\t1.0\t3.0", lines.get(1));
	}

	@Test
	public void privateMetadataMergerJoinsRowsByNapId() throws Exception {
		// Each pds row gets 14 padding columns, 15 columns in all, and each private row gets 67,
		// 68 in all; 15 + 68 gives the 83 checked below.
		String[] pds = { "nap", "700", "999" };
		String[] priv = { "701", "700", "702" };
		for (int i = 0; i < pds.length; i++) {
			pds[i] += repeat("\tp" + i, 14);
		}
		for (int i = 0; i < priv.length; i++) {
			priv[i] += repeat("\tq" + i, 67);
		}
		HMP16SRNAPatSchlossPrivateMetadataMerger merger = new HMP16SRNAPatSchlossPrivateMetadataMerger(this.tmp.writeLines("pds.txt", pds),
				this.tmp.writeLines("private.txt", priv));
		merger.merge();
		Matrix merged = merger.getMergedMetadata();
		Assert.assertEquals(83, merged.getSize()[1]);
		Assert.assertEquals("700", merged.getAsString(0, 0));
		Assert.assertEquals("p1", merged.getAsString(0, 14));
		// Column 15 starts the private part: the matching private row for 700 follows the 15 pds
		// columns, so its padding ends at column 82.
		Assert.assertEquals("700", merged.getAsString(0, 15));
		Assert.assertEquals("q1", merged.getAsString(0, 82));
		Assert.assertNull(merged.getAsString(1, 0));
	}

	/**
	 * Concatenates text the given number of times to pad rows to a fixed column count.
	 */
	private static String repeat(String text, int times) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < times; i++) {
			result.append(text);
		}
		return result.toString();
	}

	private String ncbi() throws Exception {
		// Taxid 100 has a chromosome of 4000000 and a plasmid of 100000, together 4100000, the
		// same as its IMG size. Taxid 300 appears only here.
		return this.tmp.writeLines("summary.csv", "Accession;GenbankAcc;Length;Taxid;ProjectID;TaxName;Replicon;Create Date;Update Date",
				"NC_1;CP1;4000000;100;1;E. coli;chromosome;Jan 10 2005;Mar 15 2010",
				"NC_2;CP2;100000;100;1;E. coli;plasmid pA;Jan 10 2005;Mar 15 2010",
				"NC_3;CP3;2000000;200;2;B. subtilis;chromosome;Feb 01 2006;Feb 01 2006",
				"NC_4;CP4;3000000;300;3;V. cholerae;chromosome I;Jan 01 2007;Jan 01 2011");
	}

	private String img() throws Exception {
		// Taxid 200 is 2100000 here, added 05-Jun-08, against 2000000 in NCBI, last updated Feb 01
		// 2006; taxid 400 appears only here.
		return this.tmp.writeLines("img.csv", "taxon_oid;Genome Name;Domain;Status;NCBI Taxon ID;x;y;Genome Size;Add Date",
				"9001;E. coli K-12;Bacteria;Finished;100;a;b;4100000;12-Jan-09",
				"9002;B. subtilis 168;Bacteria;Finished;200;a;b;2100000;05-Jun-08",
				"9003;Sulfolobus sp.;Archaea;Finished;400;a;b;2500000;01-Feb-09");
	}

	@Test
	public void genomeSizeMergerPrefersMostRecentGenome() throws Exception {
		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(this.ncbi(), ";");
		preprocessor.processMatrix();
		GenomeSizeParser parser = new GenomeSizeParser(this.img(), ";", preprocessor.getOutputMatrix());
		parser.combineGenomeSizes();
		GenomeSizeMerger merger = new GenomeSizeMerger(parser.getOutputMatrix());
		merger.mergeGenomeSizes();
		Matrix merged = merger.getOutputMatrix();
		String sources = "";
		// Rows 1 to 4 hold the four taxa. Their order is not relied on, so each check uses
		// contains, and the joined string serves as the failure message.
		for (int row = 1; row <= 4; row++) {
			sources += merged.getAsInt(row, 0) + "=" + merged.getAsInt(row, 2) + ":" + merged.getAsString(row, 3) + " ";
		}
		Assert.assertTrue(sources, sources.contains("100=4100000:" + GenomeSizeMerger.IMG_NCBI_IDENTICAL_SOURCE));
		Assert.assertTrue(sources, sources.contains("200=2100000:" + GenomeSizeMerger.IMG_DATA_SOURCE_MORE_RECENT));
		Assert.assertTrue(sources, sources.contains("300=3000000:" + GenomeSizeMerger.NCBI_DATA_SOURCE_ONLY));
		Assert.assertTrue(sources, sources.contains("400=2500000:" + GenomeSizeMerger.IMG_DATA_SOURCE_ONLY));
	}

	@Test
	public void genomeSizeWrapperWritesMergedTableAndStatistics() throws Exception {
		GenomeSizeWrapper wrapper = new GenomeSizeWrapper(this.ncbi(), this.img(), ";", ";");
		File merged = new File(this.tmp.getRoot(), "merged.txt");
		wrapper.setMergedGenomeSizeTable(merged.getPath());
		// Taxid 200 is the one genome whose sizes differ, 2000000 against 2100000, so under this
		// strategy it is the row expected to carry NCBI_PREFERRED.
		wrapper.setMergingStrategy(GenomeSizeMerger.IN_DOUBT_NCBI);
		wrapper.processMatrix();
		Assert.assertTrue(wrapper.toString().contains("Number of genomes having different sizes in NCBI and IMG=1"));
		String table = new String(Files.readAllBytes(merged.toPath()));
		Assert.assertTrue(table, table.contains(GenomeSizeMerger.NCBI_PREFERRED));
		// Five lines, the same count as matrix rows 0 to 4 read in the test above.
		Assert.assertEquals(5, table.trim().split("\n").length);
	}
}
