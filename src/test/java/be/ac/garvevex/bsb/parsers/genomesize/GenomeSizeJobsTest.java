/*
 * Runs the genome-size jobs on small semicolon-separated tables written into a JUnit-managed
 * temporary folder, just as their mains would. ncbi() and img() build the two genome tables that
 * the preprocessor and statistics tests share. The preprocessor and linker tests export the job's
 * output matrix and check the text. The linker test starts the local Entrez server
 * EntrezTaxonomyStandIn on a free port and points the ncbi.eutils.url system property at it for
 * that test only.
 */
package be.ac.garvevex.bsb.parsers.genomesize;

import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

import be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeParser;
import be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeStatisticsProvider;
import be.ac.garvevex.bsb.parsers.genomesize.NCBIGenomeFilePreprocessor;
import be.ac.garvevex.bsb.parsers.genomesize.TaxonToGenomeSizeLinker;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

import stubs.ncbi.EntrezTaxonomyStandIn;
import testsupport.TempFiles;

/** The genome size jobs (004 preprocessor, statistics, linker; 001 merger) as their mains run them. */
public class GenomeSizeJobsTest {

	/**
	 * As a JUnit rule, TempFiles is applied around every test; write(name, content) returns the
	 * path of the file it wrote, and that path is handed straight to the jobs.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Two genomes with taxon IDs 511145 and 224308 and lengths 4000000 and 4200000; the header row
	 * has the same column layout as the NCBI genome summary.
	 */
	private String ncbi() throws Exception {
		return tmp.write("summary.csv", "Accession;GenBank;Length;TaxID;ProjectID;Taxname;Replicon;Create Date;Update Date\n"
				+ "NC_1;U1;4000000;511145;1;Escherichia coli K-12;chromosome;Oct 15 2001;Sep 26 2008\n"
				+ "NC_2;U2;4200000;224308;2;Bacillus subtilis 168;chromosome;Oct 15 2001;Jan 30 2009\n");
	}

	/**
	 * Taxon 511145 is also in ncbi() but with a smaller size (3900000 against 4000000), and 312309
	 * is only here, while 224308 is only in ncbi(). These give the three counts of 1 that the
	 * statistics test expects.
	 */
	private String img() throws Exception {
		return tmp.write("img.csv", "taxon_oid;Genome Name;Domain;Status;NCBI Taxon ID;a;b;Genome Size;Add Date\n"
				+ "1;Escherichia coli K-12;Bacteria;Finished;511145;x;y;3900000;01-Jan-05\n"
				+ "2;Vibrio fischeri;Bacteria;Finished;312309;x;y;4300000;03-Feb-06\n");
	}

	@Test
	public void ncbiPreprocessorLeavesOutUnfinishedGenomes() throws Exception {
		// The third column of the lproks file is the taxon ID and the seventh its status, so
		// 511145 is complete and 224308 is in progress.
		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(ncbi(), ";", tmp.write("lproks_0.txt",
				"x\tp\t511145\ta\tb\tc\tcomplete\nx\tp\t224308\ta\tb\tc\tin progress\n"));
		preprocessor.processMatrix();
		String out = new File(tmp.getRoot(), "ncbiProcessed.txt").getPath();
		preprocessor.getOutputMatrix().exportToFile(out);
		String table = read(out);
		assertTrue(table, table.contains("Escherichia coli K-12") && !table.contains("Bacillus"));
		// The taxon left out of the table must also be recorded as unfinished.
		assertTrue(preprocessor.getUnfinishedTaxaIdentifiers().toString().contains("224308"));
	}

	@Test
	public void statisticsCompareNcbiAndImgSizes() throws Exception {
		GenomeSizeParser parser = new GenomeSizeParser(ncbi(), img(), ";", ";");
		parser.combineGenomeSizes();
		// The statistics read the matrix that combineGenomeSizes builds, so that call has to run
		// first. The expected lines below must match the printed keys letter for letter, including
		// "then" and the trailing newline.
		GenomeSizeStatisticsProvider statsProvider = new GenomeSizeStatisticsProvider(parser.getOutputMatrix());
		statsProvider.computeStatistics();
		String statistics = statsProvider.getStatistics();
		assertTrue(statistics, statistics.contains("Number of IMG genomes not in NCBI=1\n"));
		assertTrue(statistics, statistics.contains("Number of NCBI genomes not in IMG=1\n"));
		assertTrue(statistics, statistics.contains("Number of times IMG genome is smaller then NCBI genome=1\n"));
	}

	@Test
	public void linkerAddsGenomeSizesToTaxonTable() throws Exception {
		EntrezTaxonomyStandIn standIn = new EntrezTaxonomyStandIn(
				new File(getClass().getResource("/parsers/taxonomy.tsv").toURI()).getPath());
		// start(0) returns the port the server listens on, and the property carries that port to
		// the code that issues the Entrez queries.
		System.setProperty("ncbi.eutils.url", "http://127.0.0.1:" + standIn.start(0) + "/entrez/eutils");
		try {
			// The taxon table has names in column 0 and ranks in column 1; the merged matrix has
			// columns id, name, size and source, with one row for taxon 1322.
			TaxonToGenomeSizeLinker linker = new TaxonToGenomeSizeLinker(tmp.write("taxon.tab",
					"taxon\trank\nBlautia hansenii\tspecies\nBlautia\tgenus\n"), "\t", 0,
					tmp.write("mergedMat.txt", "id\tname\tsize\tsource\n1322\tBlautia hansenii VPI\t3000000\tNCBI\n"), "\t");
			linker.setTaxonLevelColumn(1);
			linker.setLowestTaxonLevelInTaxonTableIsSpecies(true);
			linker.addGenomeSizesToTaxonTable();
			String out = new File(tmp.getRoot(), "taxonWithGenomeSize.txt").getPath();
			linker.getOutputMatrix().exportToFile(out);
			String table = read(out);
			// The species row gets the ID, size and source of row 1322, and numbers come out as
			// doubles.
			assertTrue(table, table.contains("Blautia hansenii\tspecies\t1322.0\t3000000.0\tNCBI"));
			// The genus row gets its taxon ID 572511 from the taxonomy resource, size 0.0, and
			// HIGHER_LEVEL_TAXON as its source.
			assertTrue(table, table.contains("Blautia\tgenus\t572511.0\t0.0\t" + TaxonToGenomeSizeLinker.HIGHER_LEVEL_TAXON));
		} finally {
			// Clearing the property and stopping the server in finally keeps later tests from
			// being sent to a port that is closed.
			System.clearProperty("ncbi.eutils.url");
			standIn.stop();
		}
	}
}
