/*
 * Counts presences per feature overall and within the query columns, turns each pair of counts
 * into an upper-tail hypergeometric p-value, and adjusts all p-values together with
 * Benjamini-Hochberg before writing. Both setters must be called before createTable, which reads
 * the matrix and the query set.
 */
package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.BenjaminiHochbergFDR;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.Arrays;
import java.util.Set;

import org.apache.commons.math3.distribution.HypergeometricDistribution;

/**
 * Tests for each row (feature) of a binary matrix whether its presences (values above zero) are
 * over-represented in the query samples (columns) compared with all samples, with the upper tail
 * of the hypergeometric distribution, and writes one table line per feature.
 */
public class OverrepresentationAnalyser extends GenericTableGenerator {

	private static String FEATURE = "feature", QUERY_PRESENT = "present in query", ALL_PRESENT = "present in all",
			EXPECTED = "expected in query", PVALUE = "p-value", CORRECTED = "BH-corrected p-value";

	private Matrix _binaryMatrix = new Matrix();
	private Set<String> _querySamples;

	@Override
	public void createTable(String location) {
		int samples = _binaryMatrix.getMatrix().columns();
		// Counts the column names found in the query set; query names missing from the matrix are
		// not counted.
		int queries = 0;
		for (String colName : _binaryMatrix.getColNames()) {
			if (_querySamples.contains(colName)) {
				queries++;
			}
		}
		int rows = _binaryMatrix.getMatrix().rows();
		// Index 0 holds the presences in query columns, index 1 the presences in all columns.
		int[][] counts = new int[rows][2];
		DoubleMatrix1D pValues = new DenseDoubleMatrix1D(rows);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < samples; col++) {
				if (_binaryMatrix.getMatrix().get(row, col) > 0) {
					counts[row][1]++;
					if (_querySamples.contains(_binaryMatrix.getColName(col))) {
						counts[row][0]++;
					}
				}
			}
			// Population is all samples, successes are the feature's presences, and draws are the
			// query columns; the upper tail gives P(X >= k). Example: 10 samples, 5 presences, 4
			// queries, 3 in the queries gives P(X >= 3).
			pValues.set(row, new HypergeometricDistribution(samples, counts[row][1], queries).upperCumulativeProbability(counts[row][0]));
		}
		// The correction needs every row's p-value, so it runs before any line is written.
		BenjaminiHochbergFDR fdr = new BenjaminiHochbergFDR(pValues);
		fdr.calculate();
		setFileName(location);
		setColumnNames(Arrays.asList(FEATURE, QUERY_PRESENT, ALL_PRESENT, EXPECTED, PVALUE, CORRECTED));
		open();
		for (int row = 0; row < rows; row++) {
			_columnVsCurrentValue.put(FEATURE, _binaryMatrix.getRowName(row));
			_columnVsCurrentValue.put(QUERY_PRESENT, counts[row][0]);
			_columnVsCurrentValue.put(ALL_PRESENT, counts[row][1]);
			// Expected is presences times queries over samples, e.g. 5 * 4 / 10 = 2.0.
			_columnVsCurrentValue.put(EXPECTED, samples == 0 ? Double.NaN : (double) counts[row][1] * queries / samples);
			_columnVsCurrentValue.put(PVALUE, pValues.get(row));
			_columnVsCurrentValue.put(CORRECTED, fdr.getAdjustedPvalues().get(row));
			printCurrentLine();
		}
		close();
	}

	public void setBinaryMatrix(Matrix binaryMatrix) {
		_binaryMatrix = binaryMatrix;
	}

	public void setQuerySamples(Set<String> querySamples) {
		_querySamples = querySamples;
	}
}
