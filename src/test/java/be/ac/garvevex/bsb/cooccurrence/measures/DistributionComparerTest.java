/*
 * Runs Wilcoxon rank-sum tests in R through an Rserve connection that TempFiles.assumeR supplies,
 * and the test is skipped when none is reachable. DistributionComparer is run once per direction
 * on the same two vectors to relate the p-values, and then MatrixRowSetComparatorWrapper compares
 * two sample groups row by row. The wrapper prints its table to standard output, which the test
 * captures and parses.
 */
package be.ac.garvevex.bsb.cooccurrence.measures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.garvevex.bsb.cooccurrence.matrixtools.MatrixRowSetComparatorWrapper;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.rosuda.REngine.Rserve.RConnection;

import testsupport.TempFiles;

/**
 * Wilcoxon rank sum tests in R, alone and per matrix row; skipped when Rserve is not reachable.
 */
public class DistributionComparerTest {

	@Test
	public void wilcoxonDirectionsAndRowWiseComparison() throws Exception {
		RConnection rConnection = TempFiles.assumeR();
		double[] pValues = new double[3];
		// Directions 0, 1 and 2 each get a fresh comparer on the same x and y.
		for (int direction = 0; direction < 3; direction++){
			DistributionComparer comparer = new DistributionComparer();
			comparer.setX(new DenseDoubleMatrix1D(new double[]{5, 6, 7, 8, 9, 10}));
			comparer.setY(new DenseDoubleMatrix1D(new double[]{1, 2, 3, 4, 5.5}));
			comparer.setDirection(direction);
			comparer.setTest(DistributionComparer.WILCOX);
			comparer.setRConnection(rConnection);
			comparer.compare();
			pValues[direction] = comparer.getPValue();
		}
		// R: wilcox.test(x, y, exact=FALSE) gives 0.01371; "greater" half of it, "less" the rest
		assertEquals(0.013711, pValues[0], 1e-6);
		// x lies above y, so direction 2 gets half the two-sided p-value and direction 1 the rest,
		// within a looser tolerance.
		assertEquals(pValues[0] / 2, pValues[2], 1e-12);
		assertEquals(1 - pValues[0] / 2, pValues[1], 1e-2);

		Matrix metadata = new Matrix(2, 6);
		// Creatinine separates the groups, while urea is the same in all six samples.
		metadata.getMatrix().assign(new double[][]{{1, 2, 3, 10, 11, 12}, {5, 5, 5, 5, 5, 5}});
		metadata.setRowNames(new String[]{"creatinine", "urea"});
		metadata.setColNames(new String[]{"1_a", "1_b", "1_c", "2_a", "2_b", "2_c"});
		MatrixRowSetComparatorWrapper wrapper = new MatrixRowSetComparatorWrapper();
		wrapper.useR = true;
		wrapper.setRConnection(rConnection);
		wrapper.setMatrix(metadata);
		wrapper.setSampleGroup1(new HashSet<String>(Arrays.asList("1_a", "1_b", "1_c")));
		// Group 2 holds all six samples, including those of group 1.
		wrapper.setSampleGroup2(new HashSet<String>(Arrays.asList(metadata.getColNames())));
		wrapper.setSampleGroup1Name("Patient_1");
		wrapper.setSampleGroup2Name("all");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is redirected to capture the printed table and restored in finally, even
		// if the comparison throws.
		System.setOut(new PrintStream(printed));
		try {
			wrapper.compareSampleGroups();
		} finally {
			System.setOut(stdout);
		}
		String[] lines = printed.toString().split("\n");
		assertTrue(lines[0], lines[0].startsWith("row\tmedian_Patient_1\tmedian_all"));
		String[] creatinine = lines[1].split("\t");
		assertEquals("2.0", creatinine[1]);
		// The medians are 2 for 1, 2, 3 and (3+10)/2 = 6.5 for all six samples.
		assertEquals("6.5", creatinine[2]);
		// R: wilcox.test(c(1,2,3), c(1,2,3,10,11,12), exact=FALSE)$p.value
		assertEquals(0.29558, Double.parseDouble(creatinine[3]), 1e-5);
		// tied-only row: no test, no correction
		assertEquals("NaN", lines[2].split("\t")[3]);
	}
}
