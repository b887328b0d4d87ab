/*
 * Runs a one-off pipeline on a genus count matrix: it reads the matrix, prints column sums,
 * down-samples the columns and converts the result to an incidence matrix. The class holds no
 * state and all the work is in main. main prints one row at each stage so the same taxon can be
 * followed through the conversions.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceToIncidenceMatrixConverter;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import cern.colt.matrix.DoubleMatrix1D;

public class VDPBinaryConverter {

	public VDPBinaryConverter(){
		
	}
	
	public static void main(String[] args) {
		
		// The row index followed at each stage; the matrix needs at least 12 rows, or viewRow
		// throws.
		int testRow = 11;
		String countMatrixLocation = "/Users/user/Documents/Documents_Owner/BSB_Lab/Results/VDP3/Input/vdp_genera.txt";
		Matrix countMatrix = new Matrix();
		countMatrix.readMatrix(countMatrixLocation, false);
		System.out.println(countMatrix.getMatrix().viewRow(testRow));
		
		String outputDir = "/Users/user/Documents/Documents_Owner/BSB_Lab/Results/VDP3/InputBinary/";
	
		AbundanceMatrixNormalizer normalizer;
		AbundanceToIncidenceMatrixConverter binConverter;
		int iterations = 1;
		
		// With iterations at 1 the pipeline runs once, and each pass is handed the same
		// countMatrix reference.
		for (int i = 0; i< iterations; i++){
			// Check sum
			DoubleMatrix1D colSums = MatrixToolsProvider.getSumVector(countMatrix, true, false);
			System.out.println("Column sums:\n" + colSums);
			
			// Down-sampling
			normalizer = new AbundanceMatrixNormalizer();
			normalizer.setAbundanceMatrix(countMatrix);
			normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_DOWN_SAMPLING);
			normalizer.normalize();
			System.out.println(normalizer.getNormalizedAbundanceMatrix().getMatrix().viewRow(testRow));
			
			
			// Binary conversion
			binConverter = new AbundanceToIncidenceMatrixConverter();
			binConverter.setAbundanceMatrix(normalizer.getNormalizedAbundanceMatrix());
			// The conversion method and the lower threshold of 1.0 are set before
			// computeIncidenceMatrices runs, and the conversion uses the down-sampled matrix, not
			// the raw counts.
			binConverter.setConversionMethod("user");
			binConverter.setLowerThreshold(1.0);
			binConverter.computeIncidenceMatrices();
			System.out.println(binConverter.getIncidenceMatrix().getMatrix().viewRow(testRow));
			
		}
	}

}
