/*
 * Runs a set of JUnit 3 cases that each build a two-row matrix from two Gaussian samples of 200
 * values, compute several pairwise measures between the rows through MatrixToolsProvider, and
 * print them. The cases differ only in the means and standard deviations handed to StatsProvider,
 * and a header line printed first restates them, so the console output reads as a table of how
 * each measure reacts to a growing shift or spread. After the first pass each case resamples the
 * matrix with ShuffleMatrixRandomizer and recomputes a subset of the measures on the result. No
 * assertion is made anywhere, so a case fails only if one of the calls throws.
 */
package be.ac.garvevex.bsb.cooccurrence.test;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.resampling.ShuffleMatrixRandomizer;

import cern.colt.matrix.DoubleMatrix1D;

import junit.framework.TestCase;

/**
 * Each public method whose name starts with test is run by JUnit 3 as a separate case. The cases
 * share no state except the doSpearmanR switch, which is only read, never written, so every case
 * runs with the value set in its initializer.
 */
public class KLDTest extends TestCase {

	/** Set to true to additionally compute the spearman correlation
	 * by calling R (slower) next to the Java implementation.
	 */
	private boolean doSpearmanR = false;

	
	/**
	 * JUnit 3 can build a case through this public no-argument constructor; it adds nothing beyond
	 * the TestCase defaults.
	 */
	public KLDTest() {
		super();
	}


	/**
	 * Both rows are drawn with mean 10 and standard deviation 1, so this is the baseline case:
	 * whatever distance the measures report here comes from sampling alone, and the shifted and
	 * widened cases below are read against it.
	 */
	public void testKLDOnPerfectOverlap() {
		
		// Sample size and matrix width at once; every case uses 200, so results stay comparable
		// across cases when this is changed.
		int columns = 200;
		
		
		// The arguments are count, mean and standard deviation, in the order the header line
		// prints them; both rows use identical parameters here.
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 10, 1);
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 10, 1);

		
		// Two rows, one per sample, each as wide as the sample; the rows set next must have
		// exactly columns entries to fill it.
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		// Row names label the two rows g1 and g2 in the printed matrices.
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		// Printed before the results because the result matrices carry no record of the parameters
		// that produced them.
		System.out.println("mean1=10, mean2=10, sd1=1, sd2=1");
		
		
		// Uses the default log basis and pseudo-count, the same ones passed to the logged
		// Euclidean distance below, so the log-based measures are computed on one footing; the
		// trailing false is kept the same in every call of this file.
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		// Bray-Curtis takes only the matrix, with no log basis or pseudo-count, so it works on the
		// values as generated.
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		// Log-ratio variation takes the pseudo-count but no log basis argument, unlike the
		// Kullback-Leibler and logged Euclidean calls.
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		// The Java Spearman implementation receives the two-row matrix unchanged.
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		// With doSpearmanR left false this branch is skipped; when enabled, the R variant receives
		// the matrix after getTransposedMatrix, so the two Spearman implementations are fed
		// opposite orientations of the same data.
		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		// This case passes 2 as the third argument and then calls randomize, whereas every other
		// case passes 1 and calls resample; the result is read only afterwards through
		// getResampledMatrix.
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 2);
		randomizer.randomize();
		// Reassigning testMatrix means every measure below is computed on the resampled data,
		// while the values printed above came from the original samples.
		testMatrix = randomizer.getResampledMatrix();
		
		
		// Only Kullback-Leibler and log-ratio variation are recomputed in this case; Bray-Curtis
		// is not repeated here, unlike the later cases.
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		
	}
	
	
	/**
	 * Means 10 and 11 with standard deviation 1 put the two samples one standard deviation apart,
	 * the smallest shift in the series.
	 */
	public void testKLDOnShiftedDistribs() {
		
		int columns = 200;
		
		
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 10, 1);
		// Only the mean of the second row differs from the baseline case; everything else in this
		// method repeats it.
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 11, 1);

		
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		System.out.println("mean1=10, mean2=11, sd1=1, sd2=1");

		
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		// Resampling with third argument 1 through resample, the pattern every later case follows.
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 1);
		randomizer.resample();
		// The original two-row matrix is no longer referenced after this; the resampled one
		// replaces it for the rest of the method.
		testMatrix = randomizer.getResampledMatrix();
		
		
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		// Bray-Curtis is recomputed on the resampled matrix too, so this case prints a before and
		// after value for three measures.
		bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc resampled "+bray.toString());

		
		
	}
	
	
	/**
	 * Means 10 and 12 put the samples two standard deviations apart.
	 */
	public void testKLDOnShiftedDistribs2() {
		
		int columns = 200;
		
		
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 10, 1);
		// The second row is centred at 12, so the average column pair sums to 22.
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 12, 1);

		
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		System.out.println("mean1=10, mean2=12, sd1=1, sd2=1");

		
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 1);
		randomizer.resample();
		testMatrix = randomizer.getResampledMatrix();
		
		
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc resampled "+bray.toString());

		
		
	}

	
	/**
	 * Means 10 and 15 put the samples five standard deviations apart; within three standard
	 * deviations the ranges are about 7 to 13 and 12 to 18, so they barely touch.
	 */
	public void testKLDOnShiftedDistribs3() {
		
		int columns = 200;
		
		
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 10, 1);
		// The widest mean gap in the series, giving the upper end of each measure's range among
		// these cases.
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 15, 1);

		
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		System.out.println("mean1=10, mean2=15, sd1=1, sd2=1");

		
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 1);
		randomizer.resample();
		testMatrix = randomizer.getResampledMatrix();
		
		
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc resampled "+bray.toString());

		
		
	}
	
	
	/**
	 * The gap of two standard deviations matches testKLDOnShiftedDistribs2, but both means are
	 * lower, so the average column pair sums to 18 instead of 22; measures that depend on absolute
	 * size can differ between the two cases even though the shift is the same.
	 */
	public void testKLDOnShiftedDistribs4() {
		
		int columns = 200;
		
		
		// The first row is now the lower one, the reverse of the cases above, where g1 held the
		// smaller mean.
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 8, 1);
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 10, 1);

		
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		System.out.println("mean1=8, mean2=10, sd1=1, sd2=1");

		
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 1);
		randomizer.resample();
		testMatrix = randomizer.getResampledMatrix();
		
		
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc resampled "+bray.toString());

		
		
	}
	
	
	/**
	 * Means 6 and 10 put the samples four standard deviations apart, with the first row the lower
	 * one as in the case before.
	 */
	public void testKLDOnShiftedDistribs5() {
		
		int columns = 200;
		
		
		// Within three standard deviations this row spans about 3 to 9, the smallest values drawn
		// in any of the shifted cases.
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 6, 1);
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 10, 1);

		
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		System.out.println("mean1=6, mean2=10, sd1=1, sd2=1");

		
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 1);
		randomizer.resample();
		testMatrix = randomizer.getResampledMatrix();
		
		
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc resampled "+bray.toString());

		
		
	}
	
	
	
	/**
	 * Both means are 10 but the second row has standard deviation 2, so any difference the
	 * measures show comes from spread, not from a shift.
	 */
	public void testKLDOnOverlap2() {
		
		int columns = 200;
		
		
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 10, 1);
		// Within three standard deviations this row spans about 4 to 16, against 7 to 13 for the
		// first row.
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 10, 2);

		
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		System.out.println("mean1=10, mean2=10, sd1=1, sd2=2");

		// Unlike the shifted cases, the two rows here have the same centre, so a shift-sensitive
		// measure is expected to stay close to the baseline value.
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		// Same resampling step as in the shifted cases, applied to the samples of unequal spread.
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 1);
		randomizer.resample();
		testMatrix = randomizer.getResampledMatrix();
		
		
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		// Bray-Curtis on the resampled matrix, printed alongside its value on the original matrix
		// above.
		bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc resampled "+bray.toString());

		
		
	}
	
	
/**
 * Both means are 10 and the second standard deviation is 3, the widest spread in the series.
 */
public void testKLDOnOverlap3() {
		
		int columns = 200;
		
		
		DoubleMatrix1D g1 = StatsProvider.generateGaussianDistribution(columns, 10, 1);
		// Within three standard deviations this row spans about 1 to 19; a value below zero would
		// lie 3.33 standard deviations under the mean, roughly 0.04% per draw, or about one run in
		// twelve over 200 draws.
		DoubleMatrix1D g2 = StatsProvider.generateGaussianDistribution(columns, 10, 3);

		
		Matrix testMatrix = new Matrix(2,columns);
		
		testMatrix.setRow(0,g1.toArray());
		testMatrix.setRowName(0,"g1");
		testMatrix.setRow(1, g2.toArray());
		testMatrix.setRowName(1,"g2");
		
		
		System.out.println("mean1=10, mean2=10, sd1=1, sd2=3");

		// Kullback-Leibler on the unequal-spread pair, with the same defaults and flag as in every
		// other case, so the only change from testKLDOnOverlap2 is the larger standard deviation.
		Matrix kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld "+kld.toString());

		
		
		Matrix bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc "+bray.toString());

		Matrix loggedEuclid = MatrixToolsProvider.getLoggedEuclideanDistance(testMatrix, MatrixToolsProvider.DEFAULT_LOG_BASIS, MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("logged euclid "+loggedEuclid.toString());

		
		Matrix logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation "+logratioVar.toString());

		
		Matrix spearman = MatrixToolsProvider.getSpearmanUsingJava(testMatrix);
		System.out.println("spearman "+spearman.toString());

		if (doSpearmanR) {
			Matrix spearman2 = MatrixToolsProvider.getSpearmanUsingR(MatrixToolsProvider.getTransposedMatrix(testMatrix),true);
			System.out.println("spearman2 "+spearman2.toString());

		}
		
		// Resampling again uses third argument 1 and resample, as in the other cases after the
		// first.
		ShuffleMatrixRandomizer randomizer = new  ShuffleMatrixRandomizer(testMatrix, "rows", 1);
		randomizer.resample();
		testMatrix = randomizer.getResampledMatrix();
		
		
		kld = MatrixToolsProvider.getKullbackLeibler(testMatrix
				,MatrixToolsProvider.DEFAULT_LOG_BASIS,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT,false);
		
		System.out.println("kld resampled "+kld.toString());

		
		logratioVar = MatrixToolsProvider.getLogRatioVariation(testMatrix,MatrixToolsProvider.DEFAULT_PSEUDO_COUNT);
		
		System.out.println("log-ratio variation resampled "+logratioVar.toString());
		
		// Recomputed on the resampled matrix, this ends the printed output of the case; nothing is
		// compared or asserted between the two printed values.
		bray = MatrixToolsProvider.getBrayCurtisDistance(testMatrix);
		
		System.out.println("bc resampled "+bray.toString());

		
		
	}


	
}
