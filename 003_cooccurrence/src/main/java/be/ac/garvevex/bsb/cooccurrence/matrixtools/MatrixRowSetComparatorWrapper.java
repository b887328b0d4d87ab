/*
 * Prints a row-by-row comparison of two sample groups to standard output. compareSampleGroups
 * collects each row's non-NaN values per group through getValues and records both medians and a
 * rank-sum p-value. Once all rows are tested, it adjusts the p-values together and prints one line
 * per row. The matrix and both groups must be set before calling; the R connection is used only
 * when useR is true.
 */
package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.garvevex.bsb.cooccurrence.measures.DistributionComparer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.BenjaminiHochbergFDR;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.stat.inference.MannWhitneyUTest;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Compares, row by row, the values of two sample groups (columns) of a matrix with a Wilcoxon
 * rank sum test (in R when useR is set, else in Java) and prints per row the group medians, the
 * p-value and the Benjamini-Hochberg corrected p-value. NaN values are left out.
 */
public class MatrixRowSetComparatorWrapper {

	/**
	 * A public flag set directly by callers; it picks the R or the Java test for every row.
	 */
	public boolean useR = false;

	private Matrix _matrix = new Matrix();
	private Set<String> _sampleGroup1;
	private Set<String> _sampleGroup2;
	private String _sampleGroup1Name = "group1";
	private String _sampleGroup2Name = "group2";
	private RConnection _rConnection;

	public void compareSampleGroups() {
		int rows = _matrix.getMatrix().rows();
		DoubleMatrix1D pValues = new DenseDoubleMatrix1D(rows);
		double[][] medians = new double[rows][];
		for (int row = 0; row < rows; row++) {
			double[] x = getValues(row, _sampleGroup1);
			double[] y = getValues(row, _sampleGroup2);
			medians[row] = new double[]{StatsProvider.getMedian(new DenseDoubleMatrix1D(x), true), StatsProvider.getMedian(new DenseDoubleMatrix1D(y), true)};
			double pValue = Double.NaN;
			// A row where either group has no values keeps a NaN p-value, and that NaN still
			// enters the correction.
			if (x.length > 0 && y.length > 0) {
				if (useR) {
					// A new comparer is built for each row, but all rows share the one R
					// connection.
					DistributionComparer comparer = new DistributionComparer();
					comparer.setRConnection(_rConnection);
					comparer.setX(new DenseDoubleMatrix1D(x));
					comparer.setY(new DenseDoubleMatrix1D(y));
					comparer.compare();
					pValue = comparer.getPValue();
				} else {
					pValue = new MannWhitneyUTest().mannWhitneyUTest(x, y);
				}
			}
			pValues.set(row, pValue);
		}
		// The correction runs once over the p-values of all rows, so a row's adjusted value
		// depends on the whole matrix.
		BenjaminiHochbergFDR fdr = new BenjaminiHochbergFDR(pValues);
		fdr.calculate();
		System.out.println("row\tmedian_" + _sampleGroup1Name + "\tmedian_" + _sampleGroup2Name + "\tp-value\tBH-corrected p-value");
		for (int row = 0; row < rows; row++) {
			System.out.println(_matrix.getRowName(row) + "\t" + medians[row][0] + "\t" + medians[row][1] + "\t"
					+ pValues.get(row) + "\t" + fdr.getAdjustedPvalues().get(row));
		}
	}

	/**
	 * Membership is decided by column name, in matrix column order. Group names absent from the
	 * matrix are ignored, and a sample listed in both groups feeds both.
	 */
	private double[] getValues(int row, Set<String> samples) {
		List<Double> values = new ArrayList<Double>();
		for (int col = 0; col < _matrix.getMatrix().columns(); col++) {
			double value = _matrix.getMatrix().get(row, col);
			if (samples.contains(_matrix.getColName(col)) && !Double.isNaN(value)) {
				values.add(value);
			}
		}
		double[] array = new double[values.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = values.get(i);
		}
		return array;
	}

	public void setMatrix(Matrix matrix) {
		_matrix = matrix;
	}

	public void setSampleGroup1(Set<String> sampleGroup1) {
		_sampleGroup1 = sampleGroup1;
	}

	public void setSampleGroup2(Set<String> sampleGroup2) {
		_sampleGroup2 = sampleGroup2;
	}

	public void setSampleGroup1Name(String name) {
		_sampleGroup1Name = name;
	}

	public void setSampleGroup2Name(String name) {
		_sampleGroup2Name = name;
	}

	public void setRConnection(RConnection rConnection) {
		_rConnection = rConnection;
	}
}
