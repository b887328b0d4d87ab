/*
 * Checks each measure against values worked out by hand. It then checks that Measurer returns, per
 * measure, the upper triangle of row pairs, equal to measuring each pair alone. Missing-value
 * handling, allowed-pair masks, native threaded runs and renormalizers must change the results
 * only as the tests expect.
 */
package be.ac.valtevel.mlg.utils;

import be.ac.valtevel.mlg.utils.measure.Euclidean;
import be.ac.valtevel.mlg.utils.measure.Pearson;
import be.ac.valtevel.mlg.utils.measure.Spearman;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Rules of the measures and of the Measurer: values, result layout, missing values, allowed pairs,
 * native and threaded runs, column renormalization.
 */
public class MeasureRulesTest {

	private static final double E = 1E-12;

	/**
	 * Row 1 is twice row 0 except for its last value, row 2 is row 0 reversed, and row 3 holds the
	 * cubes of row 0, monotone with it but not linear.
	 */
	private static final double[][] DATA = { { 1, 2, 3, 4, 5 }, { 2, 4, 6, 8, 11 }, { 5, 4, 3, 2, 1 }, { 1, 8, 27, 64, 125 } };

	@Test
	public void measuresComputeKnownValues() {
		double[] a = { 1, 2, 3, 4 };
		double[] b = { 1, 4, 9, 16 };
		// The differences 0, 2, 6 and 12 are squared and summed.
		Assert.assertEquals(Math.sqrt(0 + 4 + 36 + 144), new Euclidean().measure(a, b, null), E);
		// Centred a is -1.5, -0.5, 0.5, 1.5 and centred b is -6.5, -3.5, 1.5, 8.5, giving a cross
		// sum of 25 and squared sums of 5 and 129.
		Assert.assertEquals(25 / Math.sqrt(5 * 129), new Pearson().measure(a, b, null), E);
		Assert.assertEquals(-1, new Pearson().measure(a, new double[] { 8, 6, 4, 2 }, null), E);
		// Only the selected dimensions count.
		Assert.assertEquals(2, new Euclidean().measure(a, new double[] { 1, 2, 3, 6 }, new boolean[] { true, true, false, true }), E);
		// A constant vector has no variance, so the correlation has a zero divisor.
		Assert.assertTrue(Double.isNaN(new Pearson().measure(a, new double[] { 3, 3, 3, 3 }, null)));
		// Spearman works on ranks: ties take the mean rank, missing values stay missing.
		double[][] rows = { { 10, 30, 20, 20 }, { 1, Double.NaN, 3, 2 } };
		new Spearman().transform(rows);
		// The two 20s share ranks 2 and 3 and get 2.5 each.
		Assert.assertArrayEquals(new double[] { 1, 4, 2.5, 2.5 }, rows[0], E);
		Assert.assertArrayEquals(new double[] { 1, Double.NaN, 3, 2 }, rows[1], E);
	}

	@Test
	public void measurerGivesUpperTriangleOfEachMeasure() {
		Measure[] measures = { new Euclidean(), new Pearson(), new Spearman() };
		double[][] input = TestUtils.copy(DATA);
		Map<Measure, double[][]> result = new Measurer().measure(input, measures);
		Assert.assertTrue("input changed", TestUtils.equals(DATA, input));
		for (Measure measure : measures) {
			double[][] values = result.get(measure);
			Assert.assertEquals(3, values.length);
			for (int i = 0; i < 3; i++) {
				// Row i holds the pairs (i, j) for j > i at index j - i - 1, so 4 rows give
				// lengths 3, 2 and 1.
				Assert.assertEquals(3 - i, values[i].length);
				for (int j = i + 1; j < 4; j++) {
					Assert.assertEquals(measure.getClass().getSimpleName(), pair(measure, DATA[i], DATA[j]), values[i][j - i - 1], E);
				}
			}
		}
		// Monotone rows have a Spearman correlation of 1 even where Pearson is below 1.
		Assert.assertEquals(1, result.get(measures[2])[0][2], E);
		Assert.assertTrue(result.get(measures[1])[0][2] < 0.99);
	}

	/**
	 * Works on copies, so the Spearman rank transform cannot alter DATA.
	 */
	private static double pair(Measure measure, double[] a, double[] b) {
		double[][] rows = { a.clone(), b.clone() };
		measure.transform(rows);
		return measure.measure(rows[0], rows[1], null);
	}

	@Test
	public void missingValuesAndForbiddenPairsGiveNaN() {
		// Row 1 misses one column and row 2 misses two; the second constructor argument here is 1.
		double[][] data = { { 1, 2, 3, 4, 5 }, { 2, Double.NaN, 6, 8, 9 }, { 5, Double.NaN, Double.NaN, 2, 1 } };
		Measurer measurer = new Measurer(false, 1, Measurer.NO_RENORMALIZER);
		measurer.setHandelingMissingValues(true);
		double[][] values = measurer.measure(data, new Measure[] { new Euclidean() }).values().iterator().next();
		// One missing column: measured on the four others. Two: more than allowed.
		Assert.assertEquals(Math.sqrt(1 + 9 + 16 + 16), values[0][0], E);
		Assert.assertTrue(Double.isNaN(values[0][1]));
		Assert.assertTrue(Double.isNaN(values[1][0]));
		// Without handling, missing values are measured as they are.
		measurer.setHandelingMissingValues(false);
		Assert.assertTrue(Double.isNaN(measurer.measure(data, new Measure[] { new Euclidean() }).values().iterator().next()[0][0]));
		boolean[][] allowed = { { true, false, true }, { false, true, true }, { true, true, true } };
		// allowed[0][1] is false, so the pair of rows 0 and 1, at values[0][0], is NaN, while pair
		// (0, 2) at values[0][1] is measured.
		values = new Measurer().measure(new double[][] { DATA[0], DATA[1], DATA[2] }, new Measure[] { new Euclidean() }, allowed).values().iterator().next();
		Assert.assertTrue(Double.isNaN(values[0][0]));
		Assert.assertFalse(Double.isNaN(values[0][1]));
	}

	@Test
	public void nativeAndThreadedRunsEqualPlainRun() {
		double[][] data = TestUtils.generateData(TestUtils.DataSize.SMALL, 100, 0.02);
		Measure[] measures = { new Euclidean(), new Pearson(), new Spearman() };
		Measurer plain = new Measurer(false, 2, Measurer.NO_RENORMALIZER);
		plain.setHandelingMissingValues(true);
		Measurer fast = new Measurer(true, 2, Measurer.NO_RENORMALIZER);
		fast.setHandelingMissingValues(true);
		// The run built with true and three threads must give the same matrices as the plain run
		// under TestUtils.equals.
		fast.setNumberOfThreads(3);
		Map<Measure, double[][]> expected = plain.measure(data, measures);
		Map<Measure, double[][]> actual = fast.measure(data, measures);
		for (Measure measure : measures) {
			Assert.assertTrue(measure.getClass().getSimpleName(), TestUtils.equals(expected.get(measure), actual.get(measure)));
		}
	}

	@Test
	public void defaultRenormalizerDividesByColumnSums() {
		double[][] data = { { 1, 0, 2 }, { 3, 0, 6 } };
		double[][] normalized = new DefaultRenormalizer().normalizeInput(data);
		// A column summing to zero is kept as it is; the input is not changed.
		Assert.assertTrue(TestUtils.equals(new double[][] { { 0.25, 0, 0.25 }, { 0.75, 0, 0.75 } }, normalized));
		Assert.assertEquals(1, data[0][0], E);
		Measurer measurer = new Measurer(false, 0, new DefaultRenormalizer());
		Measure pearson = new Pearson();
		double[][] values = measurer.measure(DATA, new Measure[] { pearson }).get(pearson);
		// Setting the renormalizer on the Measurer must give the same result as normalizing the
		// input first and measuring without it.
		double[][] expected = new Measurer().measure(new DefaultRenormalizer().normalizeInput(DATA), new Measure[] { pearson }).get(pearson);
		Assert.assertTrue(TestUtils.equals(expected, values));
	}
}
