/*
 * Covers the matrix-file and statistics jobs of the co-occurrence core on a four-sample genera
 * table that has one NaN. The tests round-trip the matrix file, derive statistics from column
 * sums, split columns by substring, transpose a file, add higher taxa from QIIME lineages, and
 * compare Spearman computed in R with Spearman computed in Java. Each test writes its input
 * through the TempFiles rule, reads it with Matrix.readMatrix and checks the result. The R test is
 * skipped when Rserve is not listening.
 */
package be.ac.garvevex.bsb.cooccurrence.measures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.assumeRserveListening;

import be.ac.garvevex.bsb.cooccurrence.util.HigherLevelTaxaAssigner;
import be.ac.garvevex.bsb.parsers.util.FileTransposer;
import be.ac.garvevex.bsb.parsers.util.MatrixSplitter;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** One test per job of the co-occurrence core: matrix files, tools, statistics and R. */
public class CooccurrenceCoreJobsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * The header begins with a col_names corner label, and Prevotella has NaN in S3; tests that
	 * need sums replace it with 2.
	 */
	private static final String GENERA = "col_names\tS1\tS2\tS3\tS4\n"
			+ "Bacteroides\t10\t0\t5\t7\nPrevotella\t3\t8\tNaN\t1\nFaecalibacterium\t0\t2\t4\t6\n";

	@Test
	public void matrixFileRoundTripKeepsNamesValuesAndNaN() throws Exception {
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmp.write("genera.txt", GENERA), false);
		String copy = tmp.getRoot() + File.separator + "copy.txt";
		// The flags make writeMatrix produce a file that readMatrix can read back with its names.
		matrix.writeMatrix(copy, "\t", true, true);
		Matrix reread = new Matrix();
		reread.readMatrix(copy, false);
		assertArrayEquals(new String[]{"Bacteroides", "Prevotella", "Faecalibacterium"}, reread.getRowNames());
		assertArrayEquals(new String[]{"S1", "S2", "S3", "S4"}, reread.getColNames());
		assertEquals(7.0, reread.getMatrix().get(0, 3), 0);
		assertTrue(Double.isNaN(reread.getMatrix().get(1, 2)));
		Matrix transposed = new Matrix();
		// Reading with the transpose flag on turns samples into rows, so row 3 is S4 and column 2
		// is Faecalibacterium, whose value there is 6.
		transposed.readMatrix(copy, true);
		assertEquals("S4", transposed.getRowName(3));
		assertEquals(6.0, transposed.getMatrix().get(3, 2), 0);
	}

	/** The calls of VDPGeneraPreparer.main: sample sums and their statistics. */
	@Test
	public void generaPreparerStatisticsOfSampleSums() throws Exception {
		Matrix genera = new Matrix();
		genera.readMatrix(tmp.write("genera.txt", GENERA.replace("NaN", "2")), false);
		// Column sums with NaN set to 2: S1 10+3+0=13, S2 0+8+2=10, S3 5+2+4=11, S4 7+1+6=14.
		DoubleMatrix1D colSums = MatrixToolsProvider.getSumVector(genera, true, false);
		assertArrayEquals(new double[]{13, 10, 11, 14}, colSums.toArray(), 0);
		// The median of 10, 11, 13 and 14 is (11+13)/2 = 12.
		assertEquals(12.0, StatsProvider.getMedian(colSums, false), 1e-12);
		assertEquals(10.0, StatsProvider.getMin(colSums, false), 0);
		assertEquals(14.0, StatsProvider.getMax(colSums, false), 0);
		// The mean is 12 and the squared deviations add to 1+4+1+4 = 10, divided by n-1 = 3.
		assertEquals(10.0 / 3, StatsProvider.getSampleVar(colSums, false), 1e-12);
		assertEquals(Math.sqrt(10.0 / 3), StatsProvider.getSampleSD(colSums, false), 1e-12);
	}

	@Test
	public void matrixSplitterWritesColumnsWithSubstringExceptForbidden() throws Exception {
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmp.write("meta.txt", "col_names\tFMT_1_01\tFMT_1_03\tFMT_2_03\nage\t30\t31\t40\n"), false);
		matrix.setName("meta");
		MatrixSplitter splitter = new MatrixSplitter();
		splitter.setMatrix(matrix);
		// FMT_1_01 matches the substring but is forbidden, and FMT_2_03 lacks it, so only FMT_1_03
		// is written.
		splitter.setForbiddenColumns(Collections.singleton("FMT_1_01"));
		splitter.setSubString("FMT_1");
		splitter.setOutputFolder(tmp.getRoot().getPath());
		splitter.splitMatrix();
		Matrix written = new Matrix();
		// The output is named after the matrix name and the substring: meta_FMT_1.txt.
		written.readMatrix(tmp.getRoot() + File.separator + "meta_FMT_1.txt", false);
		assertArrayEquals(new String[]{"FMT_1_03"}, written.getColNames());
		assertEquals(31.0, written.getMatrix().get(0, 0), 0);
	}

	@Test
	public void transposedFileReadsAsTransposedMatrix() throws Exception {
		String input = tmp.write("genera.txt", GENERA);
		FileTransposer transposer = new FileTransposer();
		transposer.setInputLocation(input);
		transposer.setOutputLocation(tmp.getRoot() + File.separator + "t.txt");
		transposer.parse();
		Matrix fromFile = new Matrix();
		fromFile.readMatrix(tmp.getRoot() + File.separator + "t.txt", false);
		Matrix original = new Matrix();
		original.readMatrix(input, false);
		Matrix transposed = MatrixToolsProvider.getTransposedMatrix(original);
		assertArrayEquals(transposed.getRowNames(), fromFile.getRowNames());
		assertArrayEquals(transposed.getColNames(), fromFile.getColNames());
		// Entry (3, 0) is S4 for Bacteroides, which is 7 in both the file-based and the in-memory
		// transpose.
		assertEquals(transposed.getMatrix().get(3, 0), fromFile.getMatrix().get(3, 0), 0);
	}

	/** The calls of PhageBacPreprocessor: lineages read as row metadata, higher taxa added. */
	@Test
	public void higherLevelTaxaFromLineageFileSumTheirMembers() throws Exception {
		Matrix m = new Matrix();
		m.readMatrix(tmp.write("otus.txt", "col_names\tS1\tS2\notu1\t1\t2\notu2\t3\t4\notu3\t5\t6\n"), false);
		// otu1 ends with an empty genus g__, otu2 is Firmicutes and otu3 is Bacteroidetes; lineage
		// is read as a String row attribute.
		m.readRowMetaData(tmp.write("lineages.txt", "id\tlineage\notu1\tk__Bacteria; p__Firmicutes; g__\n"
				+ "otu2\tk__Bacteria; p__Firmicutes\notu3\tk__Bacteria; p__Bacteroidetes\n"),
				Collections.singletonList("lineage"), Collections.singletonList("java.lang.String"));
		HigherLevelTaxaAssigner assigner = new HigherLevelTaxaAssigner();
		assigner.setInputMatrix(m);
		assigner.setStandardQiimeLineage(true);
		assigner.setLineageAttrib("lineage");
		assigner.assignHigherLevelTaxa();
		Matrix extended = assigner.getExtendedMatrix();
		// Three OTUs plus Bacteria, Firmicutes and Bacteroidetes make six rows, so the empty g__
		// level adds none.
		assertEquals(6, extended.getMatrix().rows());
		// Bacteria sums all three OTUs: 1+3+5 = 9 and 2+4+6 = 12.
		assertArrayEquals(new double[]{9, 12}, extended.getMatrix().viewRow(extended.getIndexOfRowName("Bacteria")).toArray(), 0);
		// Firmicutes sums otu1 and otu2: 1+3 = 4 and 2+4 = 6.
		assertArrayEquals(new double[]{4, 6}, extended.getMatrix().viewRow(extended.getIndexOfRowName("Firmicutes")).toArray(), 0);
		// The new row's lineage is the trimmed path down to its own level, joined by semicolons
		// without spaces.
		assertEquals("Bacteria;Firmicutes", extended.getRowMetaAnnotation(extended.getIndexOfRowName("Firmicutes"), "lineage"));
	}

	/** Needs Rserve on 127.0.0.1:6311; skipped otherwise. */
	@Test
	public void spearmanInRMatchesJava() throws Exception {
		assumeRserveListening();
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmp.write("genera.txt", GENERA.replace("NaN", "2")), false);
		// The R version is given samples as rows while the Java version takes taxa as rows, yet
		// both return taxon-by-taxon matrices with the taxa's names.
		Matrix inR = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(matrix), true);
		Matrix inJava = MatrixToolsProvider.getSpearmanUsingJava(matrix);
		assertArrayEquals(matrix.getRowNames(), inR.getRowNames());
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(inJava.getMatrix().viewRow(i).toArray(), inR.getMatrix().viewRow(i).toArray(), 1e-12);
		}
	}
}
