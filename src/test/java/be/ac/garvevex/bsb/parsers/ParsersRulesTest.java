/*
 * Checks the single rules that the parser jobs depend on. These are line handling in the flat-file
 * base class, entry splitting, BIOM table splitting, time-string conversion, the two comparators,
 * genome-size merging in NCBI query results, and median assignment to higher taxa. Flat-file
 * behaviour is observed through RecordingParser, a minimal subclass that logs each line it is
 * given together with the line counter. The remaining tests build tiny inputs in memory or in the
 * TempFiles folder and assert on exact values.
 */
package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

import be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeToHigherTaxaAssigner;
import be.ac.garvevex.bsb.parsers.mousemetagenome.GoduleParser;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;
import be.ac.garvevex.bsb.parsers.ncbi.NCBITaxonDBQueryResult;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyComparator;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.util.AlphanumComparator;
import be.ac.garvevex.bsb.parsers.util.BiomTableParser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.TimeSeriesHeaderProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.ujmp.core.Matrix;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

import testsupport.TempFiles;

/** The rules the parser jobs rest on. */
public class ParsersRulesTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/** Records the lines it gets with their line counter and writes their second field. */
	private static class RecordingParser extends GenericDelimFlatFileParser {
		List<String> seen = new ArrayList<String>();

		RecordingParser() {
			super.init();
		}

		@Override
		public void parse() {
			// goThroughLines reads the input and hands each line that is not skipped to
			// processLine, writing non-empty results to the output location.
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// The counter value logged with each line shows it is the zero-based index among all
			// lines read, including skipped ones.
			seen.add(getLineCounter() + ":" + line);
			String[] fields = line.split(getInputDelimiter());
			// Swaps the first two fields; a line with a single field returns an empty string,
			// which the base class must not write.
			return fields.length > 1 ? fields[1] + getOutputDelimiter() + fields[0] + "\n" : "";
		}
	}

	@Test
	public void flatFileParserSkipsCommentsAndGivenLinesAndCountsAllLines() throws Exception {
		RecordingParser parser = new RecordingParser();
		parser.setInputLocation(tmp.write("header\n#comment\na\tb\n;x\tc\n"));
		parser.getIndicesOfLinesToSkip().add(0);
		parser.parse();
		assertEquals(Arrays.asList("2:a\tb", "3:;x\tc"), parser.seen);
		// Ends at 4 because every line read advances the counter, skipped or not.
		assertEquals(4, parser.getLineCounter());

		parser = new RecordingParser();
		parser.setInputLocation(tmp.write("#kept\n;x\tc\n"));
		parser.setCommentSymbol(";");
		parser.parse();
		assertEquals(Arrays.asList("0:#kept"), parser.seen);
	}

	@Test
	public void flatFileParserWritesNonEmptyResultsWithItsDelimiters() throws Exception {
		RecordingParser parser = new RecordingParser();
		// "single" has no comma, so processLine returns empty and only two output lines are
		// expected.
		parser.setInputLocation(tmp.write("a,b\nsingle\nc,d\n"));
		String out = new File(tmp.getRoot(), "out.txt").getPath();
		parser.setOutputLocation(out);
		parser.setInputDelimiter(",");
		parser.setOutputDelimiter("|");
		parser.parse();
		assertEquals("b|a\nd|c\n", read(out));

		// defaults: tab delimiters, no output location
		parser = new RecordingParser();
		parser.setInputLocation(tmp.write("a\tb\n"));
		parser.parse();
		assertEquals("\t", parser.getOutputDelimiter());
		assertTrue(parser.getOutputLocation().isEmpty());
		assertEquals(1, parser.seen.size());
	}

	@Test
	public void structuredParserSplitsEntriesAtInputDelimiterLines() throws Exception {
		GoduleParser parser = new GoduleParser();
		// A '///' line ends one entry; the first line of an entry holds id and name, and the
		// following lines hold KO ids.
		parser.setInputLocation(tmp.write("MF1\tgodule one\nK01\tK02\n///\nMF2\tgodule two\nK03\n"));
		parser.parse();
		assertEquals("MF1", parser.getGoduleNameVsId().get("godule one"));
		assertEquals("MF2", parser.getGoduleNameVsId().get("godule two"));
		assertTrue(parser.getGoduleVsKOs().get("MF1").containsAll(Arrays.asList("K01", "K02")));
	}

	@Test
	public void biomTableParserSplitsCountsAndLineages() throws Exception {
		BiomTableParser parser = new BiomTableParser();
		// Both header lines start with '#'; the second names the sample columns and the trailing
		// taxonomy column.
		parser.setInputLocation(tmp.write("# Constructed from biom file\n#OTU ID\tS1\tS2\ttaxonomy\n"
				+ "otu1\t1.0\t2.0\tk__Bacteria; p__Firmicutes; c__; o__; f__; g__; s__\n"));
		String counts = new File(tmp.getRoot(), "counts.txt").getPath();
		String metadata = new File(tmp.getRoot(), "meta.txt").getPath();
		parser.setOutputLocation(counts);
		parser.setMetadataFileLocation(metadata);
		parser.parse();
		assertTrue(parser.isContainsTaxonomy());
		// The counts file keeps only sample columns. The metadata row maps empty ranks such as
		// 'c__' to 'none', keeps the raw lineage, and ends with the lowest named rank, here
		// Firmicutes.
		assertEquals("S1\tS2\notu1\t1.0\t2.0\n", read(counts));
		assertTrue(read(metadata).contains("otu1\tBacteria\tFirmicutes\tnone\tnone\tnone\tnone\tnone\t"
				+ "k__Bacteria; p__Firmicutes; c__; o__; f__; g__; s__\tFirmicutes\n"));
	}

	@Test
	public void timeStringsConvertByFormatWithYearPrefix() {
		long day = 24L * 60 * 60 * 1000;
		// 16436 days run from 1970-01-01 to 2015-01-01 (45 years of 365 days plus 11 leap days),
		// so the expected values are whole days since the epoch.
		assertEquals(Long.valueOf(16436 * day), TimeSeriesHeaderProcessor.convertTimeStr("01/01/2015", TimeSeriesHeaderProcessor.VDP_DATES, ""));
		// The third argument is prepended to a two-digit year, so "62" with "19" equals the
		// four-digit form.
		assertEquals(TimeSeriesHeaderProcessor.convertTimeStr("05/03/1962", TimeSeriesHeaderProcessor.VDP_DATES, ""),
				TimeSeriesHeaderProcessor.convertTimeStr("05/03/62", TimeSeriesHeaderProcessor.VDP_DATES, "19"));
		// 16495 is 16436 plus the 59 days of January and February, so the sampling-date format
		// reads "01032015" as 1 March.
		assertEquals(Long.valueOf(16495 * day), TimeSeriesHeaderProcessor.convertTimeStr("01032015", TimeSeriesHeaderProcessor.VDP_SAMPLING_DATE, ""));
		assertEquals(Long.valueOf(90 * 60 * 1000L), TimeSeriesHeaderProcessor.convertTimeStr("01:30", TimeSeriesHeaderProcessor.VDP_SAMPLING_TIME, ""));
		// RESULT_CAL is a shared static calendar that keeps the last converted value, here 90
		// minutes.
		assertEquals(90 * 60 * 1000L, TimeSeriesHeaderProcessor.RESULT_CAL.getTimeInMillis());
		// A string that does not parse, such as "nm", gives Long.MIN_VALUE rather than throwing.
		assertEquals(Long.valueOf(Long.MIN_VALUE), TimeSeriesHeaderProcessor.convertTimeStr("nm", TimeSeriesHeaderProcessor.VDP_DATES, ""));
	}

	@Test
	public void comparatorsOrderStationsAndRanks() {
		List<String> stations = new ArrayList<String>(Arrays.asList("TARA_10", "TARA_4", "TARA_100", "TARA_4b"));
		// Digit runs compare by numeric value, so TARA_4 < TARA_4b < TARA_10 < TARA_100 instead of
		// the plain string order.
		Collections.sort(stations, new AlphanumComparator());
		assertEquals(Arrays.asList("TARA_4", "TARA_4b", "TARA_10", "TARA_100"), stations);

		TaxonomyComparator ranks = new TaxonomyComparator();
		// A lower rank compares as smaller than a higher rank, and "no rank" sorts below species.
		assertTrue(ranks.compare(TaxonomyProvider.SPECIES, TaxonomyProvider.GENUS) < 0);
		assertTrue(ranks.compare(TaxonomyProvider.SUPERKINGDOM, TaxonomyProvider.PHYLUM) > 0);
		assertEquals(0, ranks.compare(TaxonomyProvider.FAMILY, TaxonomyProvider.FAMILY));
		assertTrue(ranks.compare("no rank", TaxonomyProvider.SPECIES) < 0);
	}

	@Test
	public void genomeQueryResultMergesReplicatorsOfCompleteGenomes() {
		Map<String, Integer> lengths = new HashMap<String, Integer>();
		Map<String, String> status = new HashMap<String, String>();
		Map<String, Boolean> nonMain = new HashMap<String, Boolean>();
		// "Bug a plasmid p1" is a replicon of "Bug a". "Other plasmid p2" has no main genome and
		// should be dropped, as should the incomplete Bug c. That leaves Bug a at 100 + 10 = 110
		// and Bug b at 200.
		String[][] entries = {{"Bug a", "100", NCBIDBOnlineQueries.GENOME_COMPLETED, "false"},
				{"Bug a plasmid p1", "10", NCBIDBOnlineQueries.GENOME_COMPLETED, "true"},
				{"Other plasmid p2", "5", NCBIDBOnlineQueries.GENOME_COMPLETED, "true"},
				{"Bug b", "200", NCBIDBOnlineQueries.GENOME_COMPLETED, "false"},
				{"Bug c", "900", NCBIDBOnlineQueries.GENOME_INCOMPLETE, "false"}};
		for (String[] entry : entries) {
			lengths.put(entry[0], Integer.valueOf(entry[1]));
			status.put(entry[0], entry[2]);
			nonMain.put(entry[0], Boolean.valueOf(entry[3]));
		}
		NCBITaxonDBQueryResult result = new NCBITaxonDBQueryResult();
		// A result with no data set reports failure.
		assertFalse(result.wasSuccessful());
		result.setTaxonNameVsLengths(lengths);
		result.setTaxonNameVsGenomeStatus(status);
		result.setTaxonNameVsIsNonMainReplicator(nonMain);
		// The order matters: lone replicons and incomplete genomes are removed before the
		// remaining replicon sizes are added to their main genomes.
		result.removeSingleNonMainReplicatorsFromGenomeSizes();
		result.removeAllNonCompleteGenomesFromGenomeSizes();
		result.addNonSingleNonMainReplicatorSizeToCorrespondingGenomeSize();
		assertTrue(result.wasSuccessful());
		// Mean (110 + 200) / 2 = 155, and the median of those two sizes is also 155.
		assertEquals(155.0, result.getMeanCompletedGenomeSize(), 1e-9);
		assertEquals(155.0, result.getMedianCompletedGenomeSize(), 1e-9);
	}

	@Test
	public void higherTaxaGetMedianOfSpeciesAndSpeciesMayTakeIt() {
		// Species sp1 to sp3 carry NCBI sizes 100, 300 and 400, while sp4 has 0 and no source and
		// must be filled from its genus.
		String[][] rows = {{"taxon", "rank", "lineage", "lineage_ranks", "size", "source"},
				{"sp1", "species", "Bacteria,Fam,Gen", "superkingdom,family,genus", "100", "NCBI"},
				{"sp2", "species", "Bacteria,Fam,Gen", "superkingdom,family,genus", "300", "NCBI"},
				{"sp3", "species", "Bacteria,Fam,Gen", "superkingdom,family,genus", "400", "NCBI"},
				{"sp4", "species", "Bacteria,Fam,Gen", "superkingdom,family,genus", "0", ""},
				{"Gen", "genus", "Bacteria,Fam", "superkingdom,family", "0", ""},
				{"Bacteria", "superkingdom", "", "", "0", ""}};
		Matrix table = new DefaultDenseObjectMatrix2D(rows.length, rows[0].length);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				table.setAsString(rows[r][c], r, c);
			}
		}
		// Column 0 holds the taxon name and column 4 the genome size; the rank and lineage columns
		// are set next.
		GenomeSizeToHigherTaxaAssigner assigner = new GenomeSizeToHigherTaxaAssigner(table, 0, 4);
		assigner.setTaxonRankColumn(1);
		assigner.setTaxonLineageColumn(2);
		assigner.setLineageRankColumn(3);
		assigner.setMaxAllowedTaxonLevel(TaxonomyProvider.FAMILY);
		assigner.setFillMissingValuesWithNextHigherTaxonValue(true);
		assigner.processMatrix();
		Matrix out = assigner.getOutputMatrix();
		// Gen, in row 5, gets the median 300 of 100, 300 and 400; the zero of sp4 is not counted,
		// since 0, 100, 300, 400 would give 200.
		assertEquals(300.0, out.getAsDouble(5, 4), 1e-9);
		// With filling enabled, sp4 in row 4 takes its genus value 300 and is marked as set from
		// the super taxon.
		assertEquals(300.0, out.getAsDouble(4, 4), 1e-9);
		assertEquals(GenomeSizeToHigherTaxaAssigner.GENOME_SIZE_SET_FROM_SUPER_TAXON, out.getAsString(4, 5));
		// above the maximal allowed rank nothing is assigned
		assertEquals("0", out.getAsString(6, 4));
	}
}
