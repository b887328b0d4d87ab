/*
 * Reads a genera matrix, optionally transposes it, and computes the sum vector over its columns.
 * It prints the median, minimum, maximum, sample SD and sample variance of those sums as
 * sequencing depth. It then copies the sums into a one-row matrix named seqdepth that shares the
 * genera column names.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;

import cern.colt.matrix.DoubleMatrix1D;

public class VDPGeneraPreparer {

	public static void main(String[] args) {
		
		String location = "/Users/analyst/Documents/Results/VDP3/Input/vdp_genera_nonrar.txt";
		
		boolean transpose = false;
		
		Matrix genera = new Matrix();
		genera.readMatrix(location,false);
		System.out.println("Columns: "+genera.getMatrix().columns());
		if(transpose) {
			genera = MatrixToolsProvider.getTransposedMatrix(genera);
		}
		// One row with one column per genera column, so the depth values line up with the sample
		// names copied below.
		Matrix metadata = new Matrix(1,genera.getMatrix().columns());
		metadata.setColNames(genera.getColNames());
		metadata.setRowName(0, "seqdepth");
		DoubleMatrix1D colSums = MatrixToolsProvider.getSumVector(genera, true, false);
		System.out.println("Median seq depth: "+StatsProvider.getMedian(colSums, false));
		System.out.println("Min seq depth: "+StatsProvider.getMin(colSums, false));
		System.out.println("Max seq depth: "+StatsProvider.getMax(colSums, false));
		System.out.println("Sd seq depth: "+StatsProvider.getSampleSD(colSums, false));
		System.out.println("Variance seq depth: "+StatsProvider.getSampleVar(colSums, false));
		
		for(int colIndex = 0; colIndex < colSums.size(); colIndex++) {
			metadata.getMatrix().set(0, colIndex, colSums.get(colIndex));
		}

	}

}
