/*
 * Provides static utilities that load a matrix file, change it, and write the result as a
 * tab-delimited file. transpose flips rows and columns and then reports duplicate row names.
 * shiftNegValues uses the two private row helpers to lift every row that holds a negative value by
 * the magnitude of that row's minimum.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.HashSet;
import java.util.Set;

public class VDPHelperTools {
	
	public static void transpose(String matrixLocation, String transposedLocation){
		Matrix matrix = new Matrix();
		matrix.readMatrix(matrixLocation, false);
		System.out.println("rows: "+matrix.getMatrix().rows());
		System.out.println("columns: "+matrix.getMatrix().columns());
		for(String colName: matrix.getColNames()){
			System.out.println("colname: "+colName);
		}
		// Duplicates are checked only after the file is written, so they are reported but still
		// present in the output.
		matrix = MatrixToolsProvider.getTransposedMatrix(matrix);
		matrix.writeMatrix(transposedLocation, "\t", true, true);
		System.out.println("rows after transpose: "+matrix.getMatrix().rows());
		System.out.println("columns after transpose: "+matrix.getMatrix().columns());
		Set<String> rowNamesSeen = new HashSet<String>();
		for(String rowName: matrix.getRowNames()){
			if(rowNamesSeen.contains(rowName)){
				System.err.println("Row name "+rowName+" occurs twice!");
			}
			rowNamesSeen.add(rowName);
		}
	}
	
	/**
	 * Returns a boolean indicating whether there are negative values in this row
	 */
	private static boolean hasNegativeValues(DoubleMatrix1D vector){
		// Stops at the first negative entry; an empty vector gives false.
		for(int i=0; i<vector.size(); i++){
			if(vector.get(i) < 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * removes negative values by shifting them in the positive range
	 */
	private static DoubleMatrix1D removeNegValuesByShift(DoubleMatrix1D vector){
		DoubleMatrix1D treatedVector = new DenseDoubleMatrix1D(vector.size());
		// Adding the magnitude of the minimum lifts it to zero: a row of -3, 1, 5 becomes 0, 4, 8.
		// A new vector is filled, so the input view is not changed here.
		double min = StatsProvider.getMin(vector, true);
		for(int i=0; i<vector.size(); i++){
			treatedVector.set(i, vector.get(i)+Math.abs(min));
		}
		return treatedVector;
	}
	
	public static void shiftNegValues(String matrixLocation, String resultLocation){
		Matrix matrix = new Matrix();
		matrix.readMatrix(matrixLocation, false);
		// Rows without negatives are left untouched; the shifted copy is written back into the
		// matrix with setRow.
		for(int rowIndex = 0; rowIndex<matrix.getMatrix().rows(); rowIndex++){
			DoubleMatrix1D row = matrix.getMatrix().viewRow(rowIndex);
			if(VDPHelperTools.hasNegativeValues(row)){
				System.out.println("Shifting values into positive range in row "+matrix.getRowName(rowIndex));
				row = VDPHelperTools.removeNegValuesByShift(row);
				matrix.setRow(rowIndex, row.toArray());
			}
		}
		matrix.writeMatrix(resultLocation, "\t", true, true);
	}
	
	public static void main(String[] args){
		String binaryMetadataLocation = "/Users/researcher/Documents/BSB_Lab/Data/VDP_data/Parsed_2015/all_binary_metadata.txt";
		String continuousMetadataLocation = "/Users/researcher/Documents/BSB_Lab/Results/VDP2/Input/vdp_metadata.txt";
		String transposedLocation = "/Users/researcher/Documents/BSB_Lab/Data/VDP_data/Parsed_2015/vdp_metadata.txt";
		String taxonLocation = "/Users/researcher/Documents/BSB_Lab/Data/VDP_data/Parsed_2015/VDP_1000.genera.final.txt";
		// Only the continuous metadata table is processed; its shifted version goes to a file in
		// the working directory.
		VDPHelperTools.shiftNegValues(continuousMetadataLocation, "vdp_metadata_negshifted.txt");
	}
	
}
