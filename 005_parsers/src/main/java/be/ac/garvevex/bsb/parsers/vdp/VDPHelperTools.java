/*
 * Command-line helpers that each read a matrix with Matrix.readMatrix, change it, and write the
 * result with a tab separator: transposing, shifting rows that hold negative entries into a
 * non-negative range, and filtering rows by minimum occurrence. The shift path tests each row with
 * hasNegativeValues before rewriting it with removeNegValuesByShift, so rows without negatives are
 * written back unchanged. The methods share no state, and each takes its input and output
 * locations as arguments.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.HashSet;
import java.util.Set;

public class VDPHelperTools {


    public VDPHelperTools() {
    }
    
    /**
     * Prints the dimensions and column names before transposing, then reports on standard error
     * any row name that now occurs twice. After transposing, the rows are the input's columns, so
     * this flags repeated column names in the input; the duplicates are still written to the
     * output.
     */
    public static void transpose (String matrixLocation, String transposedLocation) {
        
        Matrix matrix = new Matrix();
        matrix.readMatrix(matrixLocation, false);
        System.out.println("rows: "+matrix.getMatrix().rows());
        System.out.println("columns: "+matrix.getMatrix().columns());
        for (String colname: matrix.getColNames()) {
            System.out.println("colname: "+colname);
        }
        
        matrix = MatrixToolsProvider.getTransposedMatrix(matrix);
        matrix.writeMatrix(transposedLocation, "\t", true, true);
        System.out.println("rows after transpose: "+matrix.getMatrix().rows());
        System.out.println("columns after transpose: "+matrix.getMatrix().columns());
        
        Set<String> rowNamesSeen = new HashSet<String>();
        for (String rowname: matrix.getRowNames()) {
            if (rowNamesSeen.contains(rowname)) {
                System.err.println("Row name "+rowname+" occurs twice!");
            }
            rowNamesSeen.add(rowname);
        }
    }
    
    /**
     * Stops at the first value below zero; an empty vector returns false.
     */
    private static boolean hasNegativeValues(DoubleMatrix1D vector) {
        boolean hasNeg = false;
        for (int i=0; i<vector.size(); i++) {
            if (vector.get(i) < 0) {
                hasNeg = true;
                break;
            }
        }
        return hasNeg;
    }
    
    /**
     * Adds the absolute value of the minimum to every entry so the smallest value lands on zero,
     * e.g. [-2, 3, 5] has min -2 and gives [0, 5, 7]. It is only called for rows known to hold a
     * negative, so the minimum is below zero here. A new vector is returned.
     */
    private static DoubleMatrix1D removeNegValuesByShift(
            DoubleMatrix1D vector) {
        DoubleMatrix1D treatedVector = new DenseDoubleMatrix1D(vector.size());
        double min = StatsProvider.getMin(vector, true);
        
        for (int i=0; i<vector.size(); i++) {
            double value = vector.get(i);
            double treatedValue = value+Math.abs(min);
            treatedVector.set(i, treatedValue);
        }
        
        return treatedVector;
    }
    
    public static void shiftNegValues(String matrixLocation, String resultLocation) {
        Matrix matrix = new Matrix();
        matrix.readMatrix(matrixLocation, false);
        
        for (int i=0; i< matrix.getMatrix().rows(); i++) {
            DoubleMatrix1D row = matrix.getMatrix().viewRow(i);
            if (hasNegativeValues(row)) {
                System.out.println("Shifting values into positive range in row "+
                        matrix.getRowName(i));
                row = removeNegValuesByShift(row);
                // The shifted copy is a new vector rather than the row view, so it has to be
                // written back into the matrix explicitly.
                matrix.setRow(i, row.toArray());
            }
        }
        
        matrix.writeMatrix(resultLocation, "\t", true, true);
    }
    
    /**
     * The threshold is passed as text because MatrixFilterer takes its filter numbers as a string.
     * The filter method is row minimum occurrence, and the filterer's summary is printed after the
     * filtered matrix has been written.
     */
    public static void filterMatrix (String minOcc, String inputMatrixLocation,
            String filteredMatrixLocation) {
        Matrix inputMatrix = new Matrix();
        inputMatrix.readMatrix(inputMatrixLocation, false);
        
        MatrixFilterer filterer = new MatrixFilterer();
        filterer.setInput(inputMatrix);
        filterer.setFilterMethods("row_minocc");
        filterer.setFilterNumbers(minOcc);
        
        filterer.filter();
        filterer.getFilteredMatrix().writeMatrix(filteredMatrixLocation,
                "\t", true, true);
        
        System.out.println(filterer.toString());
        
    }
    
    
    public static void main (String[] args) {
        
        String binaryMetadataLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/" +
         		"Data/VDP_for_user/Parsed_2015/all_binary_metadata.txt";
        
        String continuousMetadataLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/" +
        		"Results/VDP2/Input/vdp_metadata.txt";
        
        String transposedLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/" +
        		"Data/VDP_for_user/Parsed_2015/vdp_metadata.txt";
        
        String taxonLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/" +
        		"Data/VDP_for_user/Parsed_2015/VDP_1000.genera.final.txt";
        
        String generaLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/" +
                "Results/VDP3/Input/vdp_genera.txt";
        
        // Only the genera matrix is filtered here, with a threshold of 10, into a file in the
        // working directory; the other locations are set but not read.
        VDPHelperTools.filterMatrix("10", generaLocation, "vdp_genera_minocc10.txt");
        
    }
}
