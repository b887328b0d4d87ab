/*
 * Builds ten incidence matrices from one count matrix by running the same chain ten times. Each
 * pass prints the column sums, normalizes the matrix by column down-sampling, and converts the
 * normalized matrix to incidence values against a lower threshold of 1. Each pass then writes its
 * result as a tab-separated file numbered by the pass. One row is printed at each stage so its
 * values can be followed through the chain.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceToIncidenceMatrixConverter;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.File;

public class VDPBinaryConverter {
	

	public static void main(String[] args) {
		// Index of the single row printed after reading, after normalization and after conversion.
		int testRow = 11;
		String countMatrixLocation = "/Users/someuser/Documents/BSB_Lab/Results/VDP3/Input/vdp_genera_nonrar.txt";
		Matrix countMatrix = new Matrix();
		countMatrix.readMatrix(countMatrixLocation, false);
		System.out.println(countMatrix.getMatrix().viewRow(testRow));
		
		String outputDir = "/Users/someuser/Documents/BSB_Lab/Results/VDP3/InputBinary/";
		
		// Number of separate down-sampling passes; each pass writes its own file, numbered 0 to 9.
		int iterations = 10;
		for(int iteration=0;iteration<iterations;iteration++){
		
			// Get column sums
			DoubleMatrix1D colSums = MatrixToolsProvider.getSumVector(countMatrix, true, false);
			System.out.println("Column sums:\n" + colSums);
			
			// Normalize matrix
			AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
			normalizer.setAbundanceMatrix(countMatrix);
			normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_DOWN_SAMPLING);
			normalizer.normalize();
			System.out.println(normalizer.getNormalizedAbundanceMatrix().getMatrix().viewRow(testRow));
			
			AbundanceToIncidenceMatrixConverter binConverter = new AbundanceToIncidenceMatrixConverter();
			binConverter.setAbundanceMatrix(normalizer.getNormalizedAbundanceMatrix());
			binConverter.setConversionMethod("user");
			binConverter.setLowerThreshold(1d);
			binConverter.computeIncidenceMatrices();
			System.out.println(binConverter.getIncidenceMatrix().getMatrix().viewRow(testRow));
			
			// The pass index goes into the file name, so the third pass writes
			// vdp_genera_incidence_2.txt in the output folder.
			binConverter.getIncidenceMatrix().writeMatrix(outputDir + File.separator + "vdp_genera_incidence_" + iteration + ".txt", "\t", true, true);
		}
	}

}
