/*
 * Checks two parsing rules that the 002_ac parsers rest on. ObjectToNumericConverter sorts rows of
 * text values into a binary matrix, a categoric matrix, or category information only. It codes
 * each value as an integer and each missing-value alias as NaN. BigCountMatrixParser turns a
 * minimum occurrence percentage into a sample count, reads the header of a text file converted
 * from BIOM, and writes only the rows that meet that count.
 */
package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.stdout;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.aria.BigCountMatrixParser;
import be.ac.garvevex.bsb.parsers.util.ObjectToNumericConverter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** Rules the 002_ac parsers rest on: category coding and count-matrix filtering modes. */
public class CategoryCodingAndCountMatrixRulesTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void objectToNumericConverterCodesBinaryAndCategoricRows() throws Exception {
		ObjectToNumericConverter converter = new ObjectToNumericConverter();
		// Trace: smoker (FALSE, TRUE, NA) becomes binary 0, 1, NaN, 1. sport becomes 1, 0, 1, 1,
		// so Ja is coded 1. diet has three values and becomes categoric 0, 1, 2, 1, coded in order
		// of first appearance. const has one value besides NA and appears only in the category
		// info, as x=0. flags, which mixes TRUE and true, is in neither matrix.
		converter.setInputLocation(tmp.write("cat.txt", "smoker\tFALSE\tTRUE\tNA\tTRUE\nsport\tJa\tNeen\tJa\tJa\n"
				+ "diet\tvegan\tmeat\tfish\tmeat\nconst\tx\tx\tNA\tx\nflags\tTRUE\ttrue\tTRUE\ttrue\n"));
		converter.setOutputLocation("");
		converter.setMissingValuesAliases(new HashSet<String>(Arrays.asList("NA")));
		stdout(converter::parse);
		Matrix binary = converter.getBinaryMatrix();
		assertEquals(Arrays.asList("smoker", "sport"), Arrays.asList(binary.getRowNames()));
		assertArrayEquals(new double[] {0, 1, Double.NaN, 1}, binary.getMatrix().viewRow(0).toArray(), 0);
		assertArrayEquals(new double[] {1, 0, 1, 1}, binary.getMatrix().viewRow(1).toArray(), 0);
		Matrix categoric = converter.getCategoricMatrix();
		assertEquals(Arrays.asList("diet"), Arrays.asList(categoric.getRowNames()));
		assertArrayEquals(new double[] {0, 1, 2, 1}, categoric.getMatrix().viewRow(0).toArray(), 0);
		assertTrue(converter.getCategoryInfos().contains("Identifier: const\nCategory integers: {x=0}"));
	}

	@Test
	public void objectToNumericConverterKeepsTrailingEmptyCells() throws Exception {
		ObjectToNumericConverter converter = new ObjectToNumericConverter();
		// The trailing tabs keep sport four cells wide; with "" as the missing alias, the two
		// empty cells become NaN instead of being dropped.
		converter.setInputLocation(tmp.write("cat.txt", "diet\tvegan\tmeat\tfish\tmeat\nsport\tJa\tNeen\t\t\n"));
		converter.setOutputLocation("");
		converter.setMissingValuesAliases(new HashSet<String>(Arrays.asList("")));
		stdout(converter::parse);
		assertArrayEquals(new double[] {1, 0, Double.NaN, Double.NaN}, converter.getBinaryMatrix().getMatrix().viewRow(0).toArray(), 0);
		assertArrayEquals(new double[] {0, 1, 2, 1}, converter.getCategoricMatrix().getMatrix().viewRow(0).toArray(), 0);
	}

	@Test
	public void bigCountMatrixParserDerivesMinOccFromPercentAndReadsBiomHeader() throws Exception {
		// Trace: there are 4 samples, so 50% gives a minimum occurrence of 2. o1 is nonzero in 2
		// samples and is kept; o2 is nonzero in only 1 and is dropped. The "# Constructed" line is
		// skipped, "#OTU ID" becomes the header, and row and column names get the OTU_ and SAMPLE_
		// prefixes.
		BigCountMatrixParser parser = new BigCountMatrixParser();
		parser.setInputLocation(tmp.write("otus.biom.txt", "# Constructed from biom file\n#OTU ID\ta\tb\tc\td\n"
				+ "o1\t1\t1\t0\t0\no2\t1\t0\t0\t0\n"));
		String out = new File(tmp.getRoot(), "out.txt").getPath();
		parser.setOutputLocation(out);
		parser.setBiom(true);
		parser.setMinOccPercent(50);
		stdout(parser::parse);
		assertEquals(2, parser.getMinOcc());
		assertEquals("OTU_#OTU ID\tSAMPLE_a\tSAMPLE_b\tSAMPLE_c\tSAMPLE_d\nOTU_o1\t1\t1\t0\t0\n",
				new String(Files.readAllBytes(new File(out).toPath())));
	}
}
