/*
 * Loads a genus-by-sample count matrix, strips ".good" from the sample column names and hands the
 * matrix to VDPLineageAssigner in genus mode with a minimum occurrence of 10. The matrix the
 * assigner holds after assignment is then written out.
 */
package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.vdp.VDPLineageAssigner;

public class NefroGenusCountsParser {

	public static void main(String[] args){
		/* Prepare matrix */
        String matrixLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Data/Nephrology_project/SeqData_Jun/genera.otu_matrix_column";
		Matrix genusMat = new Matrix();
		genusMat.readMatrix(matrixLocation, false);
		
		//change sample colnames (remove .good)
		for(int colIndex = 0; colIndex < genusMat.getMatrix().columns(); colIndex ++){
			String sampleName = genusMat.getColName(colIndex);
			// String.replace removes every occurrence of ".good", so "S1.good" becomes "S1".
			sampleName = sampleName.replace(".good", "");
			genusMat.setColName(colIndex, sampleName);
		}
		
		System.out.println(genusMat.getMatrix().rows()+" genera");
		System.out.println(genusMat.getMatrix().columns()+" samples");
		
		VDPLineageAssigner lineageAssigner = new VDPLineageAssigner();
		lineageAssigner.setVdpGenera(genusMat);
		lineageAssigner.setOtus(false);
		lineageAssigner.setMetadataLocation("nefro_genus_lineages.txt");
		lineageAssigner.setMinocc(10);
		lineageAssigner.assignNCBILineages();
		
		// The matrix written out is taken from the assigner after assignNCBILineages, not the one
		// read in.
		genusMat = lineageAssigner.getVdpGenera();
		
		genusMat.writeMatrix("nefro_genus_minocc10.txt", "\t", true, true);
		
	}
	
}
