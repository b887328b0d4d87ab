/*
 * Tests Measurer, which turns a matrix of row vectors into a triangle of pairwise values for each
 * Measure, by running it under varied options and checking the map it returns. Each test goes
 * through testHelper, which builds a Measurer with the chosen normalizer, thread count,
 * missing-value threshold and ignore matrix, then stores the map in result. The data are generated
 * once per instance and copied by setUp before each test, so dataPreserved can tell whether
 * Measurer wrote into its input. checkConsistency checks the triangular shape, and equivalent
 * compares two maps by measure class, which testNative uses to match Java and native runs.
 */
package be.ac.valtevel.mlg.utils;

import be.ac.valtevel.mlg.utils.measure.Euclidean;
import be.ac.valtevel.mlg.utils.measure.Pearson;
import be.ac.valtevel.mlg.utils.measure.Spearman;

import dev.Runner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MeasurerTest {

    private static final boolean WITHOUT_NORMALIZATION = false;
    private static final boolean WITH_NORMALIZATION = true;

    private static final boolean WITH_IGNORE = true;
    private static final boolean WITHOUT_IGNORE = false;

    private static final boolean WITH_THREADING = true;
    private static final boolean WITHOUT_THREADING = false;
    /**
     * Thread counts passed to setNumberOfThreads: WITH_THREADING selects 2 threads,
     * WITHOUT_THREADING selects 1.
     */
    private static final int THREADING = 2;
    private static final int NO_THREADING = 1;

    /**
     * Measure whose value is the first element of its first vector, so with the data {{0},{1}} the
     * single result shows which row Measurer passed first; it needs no data transformation and has
     * no native form.
     */
    static final class FakeMeasure implements Measure {

        @Override
        public double measure(double[] a, double[] b, boolean[] dim) {
            return a[0];
        }

        @Override
        public boolean hasNativeImplementation() {
            return false;
        }

        @Override
        public boolean requireDataTransformation() {
            return false;
        }

        @Override
        public void transform(double[][] data) {
            /* Ignore */
        }
    }

    /**
     * Data set From which the test are made.
     */
    private static final TestUtils.DataSize DATA_TESTER = TestUtils.DataSize.SMALL;

    /**
     * Number of missing values a vector may contain without being considered
     * absent.
     */
    private static final int WITHOUT_MISSING_VALUE = 0;

    /**
     * Shape how many missing value must be considered to consider that data are
     * absent.
     */
    private static final int WITH_MISSING_VALUE = Math.max(DATA_TESTER.columns / 10, 1);

    /**
     * When non multiple measure
     */
    private static final Measure DEFAULT_MEASURE = new Euclidean();

    /**
     * Dimension of the matrix given as input.
     */
    private final TestUtils.DataSize size = DATA_TESTER;
    /**
     * Generated once per test instance and never given to Measurer; dataPreserved compares the
     * copies against it.
     */
    private final double[][] initialData;
    private final boolean[][] initialIgnore;
    private final Measure[] measures;
    /**
     * Copies given to Measurer, replaced by setUp before each run.
     */
    private double[][] currentData;
    private boolean[][] currentIgnore;
    /**
     * Maps each Measure to its result triangle from the last testHelper or measure call; tests
     * read it after each run.
     */
    private Map<Measure, double[][]> result;
    /**
     * setUp resets it to false; testNative sets it to true after setUp to rerun a test in native
     * mode.
     */
    private boolean nativeMode;

    public MeasurerTest() {
        this.initialData = TestUtils.generateData(this.size, 100, 0.001);
        this.initialIgnore = TestUtils.generateIgnore(this.size);
        this.measures = new Measure[] { DEFAULT_MEASURE };
        this.result = null;
        this.currentData = null;
        this.currentIgnore = null;
        this.nativeMode = false;
    }

    @Before
    public void setUp() throws Exception {
        this.result = null;
        this.nativeMode = false;
        /* Copies, so that a modification of the input can be detected */
        this.currentData = TestUtils.copy(this.initialData);
        this.currentIgnore = TestUtils.copy(this.initialIgnore);
    }

    /**
     * Results of several measures computed together must equal the results of
     * each measure computed alone.
     */
    @Test
    public void testMultipleMeasures() throws Exception {
        Measure[] measures = { new Euclidean(), new Spearman(), new Pearson() };
        final Map<Measure, double[][]> expected = new HashMap<>(measures.length);
        this.testHelper(measures, WITHOUT_NORMALIZATION, WITHOUT_THREADING, WITHOUT_IGNORE, WITHOUT_MISSING_VALUE, this.nativeMode);
        final Map<Measure, double[][]> actual = this.result;
        this.dataPreserved();
        this.checkConsistency(measures);
        for (Measure measure : measures) {
            // setUp replaces result and the data copies, so each single-measure run starts from
            // untouched input.
            this.setUp();
            this.testHelper(new Measure[] { measure }, WITHOUT_NORMALIZATION, WITHOUT_THREADING, WITHOUT_IGNORE, WITHOUT_MISSING_VALUE, this.nativeMode);
            expected.putAll(this.result);
        }
        this.equivalent("MultipleMeasure", expected, actual);
        // Puts the combined map back in result so testNative can compare it with the run in the
        // other mode.
        this.result = actual;
    }

    @Test
    public void testMissing() {
        final int N = this.initialData.length;
        this.testHelper(WITHOUT_NORMALIZATION, WITHOUT_THREADING, WITHOUT_IGNORE, WITH_MISSING_VALUE);
        boolean allIgnorated = true;
        // Only the default measure was run, so the map holds one triangle.
        final double[][] result = this.result.values().iterator().next();
        for (int i = 0; i < N - 1; i++) {
            // A row counts as missing when it has more NaN values than WITH_MISSING_VALUE; with 25
            // columns the threshold is 25 / 10 = 2, so 3 NaNs make the row missing.
            final boolean rowMissing = MeasurerTest.isMissing(this.initialData[i], WITH_MISSING_VALUE);
            // k is the column of pair (i, j) in row i: result[i][k] holds pair (i, i+1+k), e.g.
            // with N = 4 row 0 holds pairs (0,1), (0,2), (0,3) at k = 0, 1, 2.
            for (int j = i + 1, k = 0; j < N; j++, k++) {
                final boolean isMissing = rowMissing || MeasurerTest.isMissing(this.initialData[j], WITH_MISSING_VALUE);
                if (isMissing && !MeasurerTest.isMissing(result[i][k])) {
                    allIgnorated = false;
                }
            }
        }
        Assert.assertTrue("Don't ignore all data which must be ignorated", allIgnorated);
    }

    /**
     * Pairs whose entry in the ignore matrix is false must give a missing
     * value (Not a Number).
     */
    @Test
    public void testIgnore() {
        final int N = this.initialIgnore.length;
        this.testHelper(WITHOUT_NORMALIZATION, WITHOUT_THREADING, WITH_IGNORE, 0);
        boolean allIgnorated = true;
        final double[][] result = this.result.values().iterator().next();
        for (int i = 0; i < N - 1; i++) {
            for (int j = i + 1, k = 0; j < N; j++, k++) {
                // A false entry at [i][j] marks pair (i, j) as ignored; only the upper triangle, j
                // > i, is checked.
                if (!this.initialIgnore[i][j] && !MeasurerTest.isMissing(result[i][k])) {
                    allIgnorated = false;
                }
            }
        }
        Assert.assertTrue("Don't ignore all data which must be ignorated", allIgnorated);
    }

    @Test
    public void testBasic() {
        this.testHelper(WITHOUT_NORMALIZATION, WITHOUT_THREADING, WITHOUT_IGNORE, WITHOUT_MISSING_VALUE);
        this.dataPreserved();
        this.checkConsistency();
    }

    @Test
    public void testThreads() {
        this.testHelper(WITHOUT_NORMALIZATION, WITHOUT_THREADING, WITHOUT_IGNORE, WITHOUT_MISSING_VALUE);
        // Single-thread result, kept to compare with the two-thread run.
        final Map<Measure, double[][]> backup = this.result;
        final Measure key = backup.keySet().iterator().next();
        this.testHelper(WITHOUT_NORMALIZATION, WITH_THREADING, WITHOUT_IGNORE, WITHOUT_MISSING_VALUE);
        this.dataPreserved();
        this.checkConsistency();
        // Two threads must give the same triangle as one thread for the default measure.
        Assert.assertTrue("Input data has changed", TestUtils.equals(backup.get(key), this.result.get(key)));
    }

    @Test
    public void testNormalize() {
        this.testHelper(WITH_NORMALIZATION, WITHOUT_THREADING, WITHOUT_IGNORE, WITHOUT_MISSING_VALUE);
        this.checkConsistency();
    }

    private static final int RUNS = 1000;

    @Test
    public void testShuffle() {
        // The shuffled run passes when |counter[0] - counter[1]| < 100 out of RUNS = 1000, e.g.
        // 520 and 480 give pShuffle = 1 - 40 / 1000 = 0.96 > 0.9.
        final double pError = 1 / 10D;
        final Measurer measurer = new Measurer(this.nativeMode, 0, Measurer.NO_RENORMALIZER);
        measurer.setNumberOfThreads(NO_THREADING);
        measurer.setHandelingMissingValues(WITHOUT_MISSING_VALUE > 0);

        final double[][] data = { { 0 }, { 1 } };
        final Measure[] fake = { new FakeMeasure() };

        // counter[v] counts the runs in which the first vector given to the measure was the row
        // holding v.
        final int[] counter = new int[2];

        measurer.useShuffling(false);
        for (int iter = 0; iter < RUNS; iter++) {
            this.result = measurer.measure(data, fake, null);
            // Two rows give a triangle with one value, result[0][0], which FakeMeasure sets to the
            // first element of the first vector.
            final int value = (int) this.result.values().iterator().next()[0][0];
            counter[value]++;
        }

        // Without shuffling the rows keep their order, so every run must give 0.
        Assert.assertEquals("Without shuffle cannot shuffle the order of input vectors", RUNS, counter[0]);

        Arrays.fill(counter, 0);

        measurer.useShuffling(true);
        for (int iter = 0; iter < RUNS; iter++) {
            this.result = measurer.measure(data, fake, null);
            final int value = (int) this.result.values().iterator().next()[0][0];
            counter[value]++;
        }
        final double pShuffle = 1 - Math.abs(counter[0] - counter[1]) / (double) RUNS;
        Assert.assertTrue("With shuffle must shuffle the order of input vectors with a high probability", pShuffle > 1 - pError);
    }

    /**
     * Runs each test in Java mode and in native mode and checks that both give
     * the same results.
     */
    @Test
    public void testNative() throws Exception {
        // setUp resets nativeMode to false, so the first run of each pair is in Java mode and the
        // second, after nativeMode is set, in native mode; testHelper fails the test when native
        // support is absent.
        this.setUp();
        this.testBasic();
        Map<Measure, double[][]> backup = this.result;
        this.setUp();
        this.nativeMode = true;
        this.testBasic();
        this.equivalent("Native(Basic)", backup, this.result);

        this.setUp();
        this.testIgnore();
        backup = this.result;
        this.setUp();
        this.nativeMode = true;
        this.testIgnore();
        this.equivalent("Native(Ignore)", backup, this.result);

        this.setUp();
        this.testMissing();
        backup = this.result;
        this.setUp();
        this.nativeMode = true;
        this.testMissing();
        this.equivalent("Native(Missing)", backup, this.result);

        this.setUp();
        this.testMultipleMeasures();
        backup = this.result;
        this.setUp();
        this.nativeMode = true;
        this.testMultipleMeasures();
        this.equivalent("Native(MultipleMeasures)", backup, this.result);

        this.setUp();
        this.testThreads();
        backup = this.result;
        this.setUp();
        this.nativeMode = true;
        this.testThreads();
        this.equivalent("Native(Threads)", backup, this.result);

        this.setUp();
        this.testNormalize();
        backup = this.result;
        this.setUp();
        this.nativeMode = true;
        this.testNormalize();
        this.equivalent("Native(Normalize)", backup, this.result);
    }

    /**
     * Counts the missing values of a vector. Returns true when there are more
     * than the given number of them.
     */
    private static boolean isMissing(double[] vect, int missing) {
        int count = 0;
        for (double v : vect) {
            if (MeasurerTest.isMissing(v)) {
                count++;
            }
        }
        // True only when the count exceeds the limit, so a vector with exactly missing NaN values
        // still counts as present.
        if (count > missing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the datum is missing.
     */
    private static boolean isMissing(double val) {
        return Double.isNaN(val);
    }

    /**
     * Compare two lists of results. Important when different Java and native
     * mode are used.
     */
    private void equivalent(String message, Map<Measure, double[][]> expected, Map<Measure, double[][]> actual) {
        // Keys by class name because the two runs may hold different Measure instances of the same
        // class; two measures of one class in the same map collapse into one entry.
        final Map<String, double[][]> strExpected = new HashMap<>(expected.size());
        final Map<String, double[][]> strActual = new HashMap<>(actual.size());
        for (Measure measure : expected.keySet()) {
            strExpected.put(measure.getClass().getName(), expected.get(measure));
        }
        for (Measure measure : actual.keySet()) {
            strActual.put(measure.getClass().getName(), actual.get(measure));
        }
        this.equivalent(strExpected, strActual, message);
    }

    /**
     * Compare two lists of results. Important when different Java and native
     * mode are used.
     */
    private void equivalent(Map<String, double[][]> expected, Map<String, double[][]> actual, String message) {
        // Equal sizes plus every expected class found in actual means both maps cover the same
        // classes.
        Assert.assertEquals(message + "- Number of results differs", expected.size(), actual.size());
        for (String measure : expected.keySet()) {
            if (!actual.containsKey(measure)) {
                Assert.fail(message + "- All measures are not processed[" + measure + "]");
            }
            final double[][] a = expected.get(measure);
            final double[][] b = actual.get(measure);
            // Prints both triangles through Runner before failing, so the differing values can be
            // compared.
            if (!TestUtils.equals(expected.get(measure), actual.get(measure))) {
                Runner.println(a);
                Runner.println(b);
                Assert.assertTrue(message + " - Native code [" + measure + "] gives different results than Java", TestUtils.equals(a, b));
            }
        }
    }

    /**
     * Check if the given initial data are same that the current.
     */
    private void dataPreserved() {
        Assert.assertTrue("Input data has changed", TestUtils.equals(this.initialData, this.currentData));
    }

    /**
     * Check that data which are returned are correctly shaped. First dimension
     * is the number of rows minus one, each following row holds one value
     * less.
     */
    private void checkConsistency(double[][] result) {
        // For N rows the triangle has N-1 rows and row i holds N-1-i values, e.g. N = 4 gives
        // lengths 3, 2, 1.
        Assert.assertEquals("Bad number of comparisons", this.initialData.length - 1, result.length);

        int count = result.length;
        for (double[] sub : result) {
            Assert.assertEquals("Bad number of values", count--, sub.length);
        }

    }

    /**
     * Check that data which are returned are correctly shaped.
     */
    private void checkConsistency() {
        // DEFAULT_MEASURE is the same instance placed in measures, so it is the very object used
        // as key in result.
        this.checkConsistency(new Measure[] { MeasurerTest.DEFAULT_MEASURE });
    }

    /**
     * Check that data which are returned are correctly shaped.
     */
    private void checkConsistency(final Measure[] givenMeasures) {
        // Removes each given measure from a copy of the keys; a measure not returned fails the
        // test, and any key left over means Measurer returned a measure that was not asked for.
        final Vector<Measure> processed = new Vector<>(this.result.keySet());
        for (Measure measure : givenMeasures) {
            if (!processed.remove(measure)) {
                Assert.fail("All measures are not processed");
            }
        }
        Assert.assertEquals("All measures are not processed correclty", 0, processed.size());
        for (Measure measure : this.result.keySet()) {
            this.checkConsistency(this.result.get(measure));
        }
    }

    private void testHelper(boolean normalize, boolean useThread, boolean ignore, int missingValues) {
        this.testHelper(this.measures, normalize, useThread, ignore, missingValues, this.nativeMode);
    }

    private void testHelper(Measure[] measures, boolean normalize, boolean useThread, boolean ignore, int missingValues, boolean useNative) {
        // Fails rather than skips when native mode is asked for without native support.
        if (useNative && !Measurer.hasNativeSupport()) {
            Assert.fail("Native support are not available");
        }
        final Renormalizer renorm = normalize ? new DefaultRenormalizer() : Measurer.NO_RENORMALIZER;
        // null means no pair is ignored.
        final boolean[][] ignored = ignore ? this.currentIgnore : null;
        final Measurer measurer = new Measurer(useNative, missingValues, renorm);
        measurer.setNumberOfThreads(useThread ? THREADING : NO_THREADING);
        // Missing-value handling is switched on only for a positive threshold.
        measurer.setHandelingMissingValues(missingValues > 0);
        this.result = measurer.measure(this.currentData, measures, ignored);
    }
}
