/*
 * Checks the numeric rules the core jobs rely on, using matrices built in memory. The rules cover
 * NaN handling through the NaNTreatmentProvider singleton, Benjamini-Hochberg and Yekutieli
 * correction, Spearman, Kullback-Leibler, quantiles, Gower distance, column data types and
 * matching features by sample. Expected values are worked out by hand or taken from R functions.
 * The singleton's strategy is shared state, so it is reset after every test.
 */
package be.ac.garvevex.bsb.cooccurrence.measures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.garvevex.bsb.cooccurrence.util.BenjaminiHochbergFDR;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import org.junit.After;
import org.junit.Test;

/** The rules the co-occurrence core jobs rest on. */
public class CooccurrenceCoreRulesTest {

	/**
	 * Builds a named matrix row by row from the given values.
	 */
	private static Matrix matrix(String[] rows, String[] cols, double[][] values) {
		Matrix m = new Matrix(rows.length, cols.length);
		m.setRowNames(rows);
		m.setColNames(cols);
		for (int i = 0; i < rows.length; i++) {
			m.setRow(i, values[i]);
		}
		return m;
	}

	/**
	 * The NaN strategy lives on a singleton and would otherwise carry pairwise omission into later
	 * tests.
	 */
	@After
	public void resetNaNTreatment() {
		NaNTreatmentProvider.getInstance().setTreatmentStrategy(NaNTreatment.NO_TREATMENT);
	}

	@Test
	public void nanIsKeptOrOmittedPairwiseWithRequiredNumber() {
		Matrix m = matrix(new String[]{"a", "b"}, new String[]{"1", "2", "3", "4"},
				new double[][]{{1, 2, Double.NaN, 4}, {1, 3, 5, 2}});
		// With no treatment, a single NaN in either row makes the pair's distance NaN.
		assertTrue(Double.isNaN(MatrixToolsProvider.getBrayCurtisDistance(m).getMatrix().get(0, 1)));
		NaNTreatmentProvider.getInstance().setTreatmentStrategy(NaNTreatment.PAIRWISE_NA_OMIT);
		// The pair has three NaN-free positions (1, 2 and 4), so a requirement of 3 is met and a
		// requirement of 4 below is not.
		NaNTreatmentProvider.getInstance().setRequiredNaNFreeNumber(3);
		// positions 1, 2 and 4: |0| + |1| + |2| over 7 + 6
		assertEquals(3.0 / 13, MatrixToolsProvider.getBrayCurtisDistance(m).getMatrix().get(0, 1), 1e-12);
		NaNTreatmentProvider.getInstance().setRequiredNaNFreeNumber(4);
		assertTrue(Double.isNaN(MatrixToolsProvider.getBrayCurtisDistance(m).getMatrix().get(0, 1)));
		// The diagonal stays 0 even when the requirement fails for the pair.
		assertEquals(0.0, MatrixToolsProvider.getBrayCurtisDistance(m).getMatrix().get(1, 1), 0);

		DenseDoubleMatrix1D v = new DenseDoubleMatrix1D(new double[]{1, Double.NaN, 3, 10});
		assertTrue(Double.isNaN(StatsProvider.getSum(v, false)));
		// NaN propagates unless skipped; skipping leaves 1+3+10 = 14, and the median of 1, 3 and
		// 10 is 3.
		assertEquals(14.0, StatsProvider.getSum(v, true), 0);
		assertEquals(3.0, StatsProvider.getMedian(v, true), 0);
		// Omitting position 3 leaves x = 1, 2, 4 and y = 2, 4, 8, so y = 2x and r = 1.
		assertEquals(1.0, MatrixToolsProvider.getPearsonUsingJSC(new DenseDoubleMatrix1D(new double[]{1, 2, Double.NaN, 4}),
				new DenseDoubleMatrix1D(new double[]{2, 4, 1, 8}), true), 1e-12);
	}

	@Test
	public void fdrCorrectionBenjaminiHochbergAndYekutieli() {
		double[] p = {0.01, 0.04, Double.NaN, 0.03, 0.005};
		BenjaminiHochbergFDR bh = new BenjaminiHochbergFDR(new DenseDoubleMatrix1D(p));
		bh.calculate();
		// The NaN is left out of m = 4; sorted p-values 0.005, 0.01, 0.03 and 0.04 scale to 0.02,
		// 0.02, 0.04 and 0.04, and the NaN stays NaN.
		assertArrayEquals(new double[]{0.02, 0.04, Double.NaN, 0.04, 0.02}, bh.getAdjustedPvalues().toArray(), 1e-12);
		// Yekutieli multiplies by 1+1/2+1/3+1/4 = 25/12, so 0.02 becomes 0.0416667 and 0.04
		// becomes 0.0833333.
		BenjaminiHochbergFDR by = new BenjaminiHochbergFDR(new DenseDoubleMatrix1D(p));
		by.setYekutieli(true);
		by.calculate();
		// values of R's p.adjust(p, "BY")
		assertArrayEquals(new double[]{0.04166667, 0.08333333, Double.NaN, 0.08333333, 0.04166667},
				by.getAdjustedPvalues().toArray(), 1e-8);
	}

	@Test
	public void measuresBetweenRows() {
		Matrix m = matrix(new String[]{"x", "y"}, new String[]{"1", "2", "3", "4", "5"},
				new double[][]{{1, 2, 3, 4, 5}, {2, 1, 4, 3, 5}});
		// Ranks differ by -1, 1, -1, 1 and 0, so the sum of squares is 4 and rho = 1 - 6*4/(5*24)
		// = 0.8.
		assertEquals(0.8, MatrixToolsProvider.getSpearmanUsingJava(m).getMatrix().get(0, 1), 1e-12);
		Matrix p = matrix(new String[]{"p", "q"}, new String[]{"1", "2"}, new double[][]{{1, 3}, {1, 1}});
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(p, 2, 0, false);
		// proportions (1/4, 3/4) against (1/2, 1/2), in bits, and the other direction
		assertEquals(0.25 * Math.log(0.5) / Math.log(2) + 0.75 * Math.log(1.5) / Math.log(2), kld.getMatrix().get(0, 1), 1e-12);
		assertEquals(0.5 * Math.log(2) / Math.log(2) + 0.5 * Math.log(2.0 / 3) / Math.log(2), kld.getMatrix().get(1, 0), 1e-12);
		// With the last flag set, the result is the same in both directions.
		Matrix symmetric = MatrixToolsProvider.getKullbackLeibler(p, 2, 0, true);
		assertEquals(symmetric.getMatrix().get(0, 1), symmetric.getMatrix().get(1, 0), 1e-12);
		// Sorted 1, 3, 7, 10 with h = (4-1)*0.3 = 0.9 gives 1 + 0.9*(3-1) = 2.8.
		assertEquals(2.8, StatsProvider.getQuantile(new DenseDoubleMatrix1D(new double[]{10, 1, 7, 3}), 0.3, false), 1e-12);

		// Gower as cluster::daisy: a numeric and a categoric column
		Matrix mixed = matrix(new String[]{"s1", "s2", "s3"}, new String[]{"a", "b"}, new double[][]{{1, 0}, {3, 1}, {5, 0}});
		Matrix gower = MatrixToolsProvider.getGower(mixed, new Double[]{1.0, 1.0},
				new String[]{MatrixToolsProvider.NUMERIC, MatrixToolsProvider.CATEGORIC}, true);
		// s1 against s2: the numeric part is |1-3|/range 4 = 0.5 and the categories differ (1),
		// averaging 0.75; s1 against s3 gives (1+0)/2 = 0.5.
		assertEquals(0.75, gower.getMatrix().get(0, 1), 1e-12);
		assertEquals(0.5, gower.getMatrix().get(0, 2), 1e-12);
		// Column a is typed numeric, and column b, which holds only 0 and 1, is typed binary
		// asymmetric.
		assertArrayEquals(new String[]{MatrixToolsProvider.NUMERIC, MatrixToolsProvider.BINARY_ASYMMETRIC},
				MeasureToolBox.getDataTypes(mixed, 2, 60));
	}

	@Test
	public void featuresAreMatchedBySampleAndFlagged() {
		Matrix abundances = matrix(new String[]{"otu1"}, new String[]{"S1", "S2", "S3"}, new double[][]{{1, 2, 3}});
		// The features cover S3 and S1 in reverse order, and S2 has no feature values.
		Matrix features = matrix(new String[]{"pH", "temp"}, new String[]{"S3", "S1"}, new double[][]{{7, 6}, {20, 10}});
		FeatureMatrixLoader loader = new FeatureMatrixLoader(abundances, features);
		loader.setMatchFeatures(true);
		loader.loadFeatures();
		Matrix merged = loader.getMatrixWithFeatures();
		// Only samples in both matrices are kept, in the order of the abundance matrix.
		assertArrayEquals(new String[]{"S1", "S3"}, merged.getColNames());
		// Feature rows follow the abundance rows and are reordered by sample: pH is 6 at S1 and 7
		// at S3.
		assertArrayEquals(new double[]{6, 7}, merged.getMatrix().viewRow(1).toArray(), 0);
		assertEquals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE, merged.getRowMetaAnnotation(2, FeatureMatrixLoader.IS_FEATURE_ATTRIB));
		// Row 0 is the OTU and is flagged absent, while row 2 (temp) is flagged present.
		assertEquals(FeatureMatrixLoader.FEATURE_ABSENT_VALUE, merged.getRowMetaAnnotation(0, FeatureMatrixLoader.IS_FEATURE_ATTRIB));
	}
}
