package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.stdout;

import be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeParser;
import be.ac.garvevex.bsb.parsers.genomesize.NCBIGenomeFilePreprocessor;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.tara.NicoNumberCounter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.enums.FileFormat;

import stubs.ncbi.EntrezTaxonomyStandIn;
import testsupport.TempFiles;

/** One test per job of the parsers library, run as the mains run them. */
public class ParsersJobsTest {

	/**
	 * Gives each test a fresh temporary folder; write stores content there and returns the file's
	 * path.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void nicoNumberCounterCountsDistinctGeneraAndReferences() throws Exception {
		NicoNumberCounter counter = new NicoNumberCounter();
		// Three genera (A, B, C) appear over three pair lines with references r1 and r2, and the
		// '#' line must be ignored, so the report should read 3 and 2.
		counter.setInputLocation(tmp.write("pairs.txt", "A\tB\tr1\n# comment\nB\tC\tr1\nA\tC\tr2\n"));
		// The counter reports only on standard output, so stdout runs parse and returns everything
		// it printed.
		String captured = stdout(counter::parse);
		assertTrue(captured.contains("Genera: 3"));
		assertTrue(captured.contains("Refs: 2"));
	}

	@Test
	public void genomeSizeParserCombinesNcbiAndImgSizes() throws Exception {
		// Bacillus has two replicons with the same taxid 224308 (4200000 and 5000), which the
		// expected row adds up to 4205000.
		String ncbi = tmp.write("summary.csv", "Accession;GenBank;Length;TaxID;ProjectID;Taxname;Replicon;Create Date;Update Date\n"
				+ "NC_1;U1;4000000;511145;1;Escherichia coli K-12;chromosome;Oct 15 2001;Sep 26 2008\n"
				+ "NC_2;U2;4200000;224308;2;Bacillus subtilis 168;chromosome;Oct 15 2001;Jan 30 2009\n"
				+ "NC_3;U3;5000;224308;2;Bacillus subtilis 168;plasmid pX;Oct 15 2001;Jan 30 2009\n");
		String img = tmp.write("img.csv", "taxon_oid;Genome Name;Domain;Status;NCBI Taxon ID;a;b;Genome Size;Add Date\n"
				+ "1;Escherichia coli K-12;Bacteria;Finished;511145;x;y;3900000;2005-01-01\n"
				+ "2;Vibrio fischeri;Bacteria;Finished;312309;x;y;4300000;2006-02-03\n");
		// The preprocessor must finish processMatrix before its output matrix is handed to the
		// parser, which merges it with the IMG table.
		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(ncbi, ";");
		preprocessor.processMatrix();
		GenomeSizeParser parser = new GenomeSizeParser(img, ";", preprocessor.getOutputMatrix());
		parser.combineGenomeSizes();
		String out = new File(tmp.getRoot(), "combined.txt").getPath();
		parser.getOutputMatrix().exportToFile(out);

		Matrix combined = MatrixFactory.importFromFile(FileFormat.CSV, out, "\t");
		// Four rows are a header plus one row for each of the three taxa found in either source.
		assertEquals(4, combined.getRowCount());
		assertEquals("NCBI_genome_size", combined.getAsString(0, 0));
		String table = new String(Files.readAllBytes(new File(out).toPath()));
		// replicon lengths of a taxon are summed; IMG-only taxa get an unknown NCBI size
		assertTrue(table, table.contains("4205000.0\t-100.0\t224308.0\tBacillus subtilis 168"));
		assertTrue(table, table.contains("4000000.0\t3900000.0\t511145.0\tEscherichia coli K-12\tEscherichia coli K-12"));
		// Vibrio exists only in the IMG file, so its NCBI size is -100 and its NCBI name column
		// holds NaN.
		assertTrue(table, table.contains("-100.0\t4300000.0\t312309.0\tNaN\tVibrio fischeri"));
	}

	@Test
	public void lineageLookUpThroughEntrezStandIn() throws Exception {
		EntrezTaxonomyStandIn standIn = new EntrezTaxonomyStandIn(
				new File(getClass().getResource("/parsers/taxonomy.tsv").toURI()).getPath());
		int port = standIn.start(0);
		System.setProperty("ncbi.eutils.url", "http://127.0.0.1:" + port + "/entrez/eutils");
		try {
			assertEquals("cellular organisms; Bacteria; Firmicutes; Clostridia; Clostridiales; Lachnospiraceae",
					NCBIDBOnlineQueries.getOrganismLineageGivenName("Blautia"));
			assertEquals("", NCBIDBOnlineQueries.getOrganismLineageGivenName("Unknownia"));

			TaxonomyProvider provider = new TaxonomyProvider();
			provider.setTaxon("Blautia hansenii");
			assertEquals(TaxonomyProvider.SPECIES, provider.getTaxonomicLevel());
			assertEquals("Blautia", provider.getNamesOfSuperTaxon(TaxonomyProvider.GENUS).get(0));
			assertEquals(1322, TaxonomyProvider.getTaxonIdGivenName("Blautia hansenii"));
			assertEquals("Firmicutes", TaxonomyProvider.getTaxonNameGiveId(1239));
		} finally {
			// Cleared in finally so later tests use the default service address even when an
			// assertion fails.
			System.clearProperty("ncbi.eutils.url");
			standIn.stop();
		}
	}
}
