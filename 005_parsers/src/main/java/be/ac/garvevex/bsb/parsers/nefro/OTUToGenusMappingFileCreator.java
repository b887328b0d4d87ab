/*
 * Builds an OTU-to-genus mapping file from a delimited taxonomy file, then uses that file to
 * assign lineages to an OTU count matrix. processLine keeps the first field and the
 * third-from-last field as the genus, with "Escherichia/Shigella" rewritten to "Escherichia". main
 * writes the mapping first, because the assigner is pointed at that file. It then transposes the
 * OTU matrix so OTUs are rows, runs VDPLineageAssigner in OTU mode with a minimum occurrence of
 * 10, and drops unmapped OTU rows except those whose name contains "summed".
 */
package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.vdp.VDPLineageAssigner;

import java.util.HashSet;
import java.util.Set;

/**
 * Parse the OTU->genus mapping file.
 *
 */
public class OTUToGenusMappingFileCreator extends GenericDelimFlatFileParser{

	public OTUToGenusMappingFileCreator(){
		super.init();
	}
	
	@Override
	public void parse() {
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		// There is no header check here, so the first line is mapped like any other.
		String[] splitted = line.split(super.getInputDelimiter());
		
		int length = splitted.length;
		// The genus is counted from the end, so lines may differ in field count; with 8 fields it
		// is index 5. A line with fewer than 3 fields throws.
		String genus = splitted[length-3];
		
		/* Fix the joint escherichia/shigella case */
		if(genus.equals("Escherichia/Shigella")){
			genus = "Escherichia";
			System.out.println(splitted[0]+": Replacing Escherichia/Shigella by Escherichia.");
		}

		return splitted[0]+super.getOutputDelimiter()+genus+"\n";
		
	}
	
	
	public static void main(String[] args){
		String otuGenusMappingFile = "nefro_otus_genus_mapping.txt";
		String fileLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Data/Nephrology_project/SeqData_Jun/ALL.TAX.new";
		OTUToGenusMappingFileCreator mappingFileCreator = new OTUToGenusMappingFileCreator();
		mappingFileCreator.setInputLocation(fileLocation);
		mappingFileCreator.setOutputLocation(otuGenusMappingFile);
		// This must complete before assignNCBILineages, which reads the mapping file set through
		// setOtuGenusMappingLocation.
		mappingFileCreator.parse();
		
		/* Prepare matrix */
		String otuMatrixLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Data/Nephrology_project/SeqData_Jun/OTU.tab.matrix";
		Matrix otuMatrix = new Matrix();
		otuMatrix.readMatrix(otuMatrixLocation, false);
		// The transpose makes OTUs the rows, which the discard loop below relies on when it reads
		// row names.
		otuMatrix = MatrixToolsProvider.getTransposedMatrix(otuMatrix);
		
		System.out.println(otuMatrix.getMatrix().rows()+" OTUs");
		System.out.println(otuMatrix.getMatrix().columns()+" samples");
		
		VDPLineageAssigner lineageAssigner = new VDPLineageAssigner();
		lineageAssigner.setVdpGenera(otuMatrix);
		lineageAssigner.setOtus(true);
		lineageAssigner.setOtuGenusMappingLocation(otuGenusMappingFile);
		lineageAssigner.setMetadataLocation("nefro_otu_lineages.txt");
		lineageAssigner.setMinocc(10);
		lineageAssigner.assignNCBILineages();
		
		otuMatrix = lineageAssigner.getVdpGenera();
		
		//get a list of the OTUs without lineage
		Set<String> rowsToDiscard = new HashSet<String>();
		for(String otu : otuMatrix.getRowNames()){
			if(!lineageAssigner.getOTUVsGenus().containsKey(otu)){
				// Rows whose name contains "summed" are kept even without a genus mapping.
				if(!otu.contains("summed")){
					rowsToDiscard.add(otu);
				}
			}
		}
		
		System.out.println("Discarding "+rowsToDiscard+" without lineage...");
		System.out.println("Discarding "+rowsToDiscard.size()+" without lineage...");
		// If the discard set is empty, every row is kept.
		otuMatrix = MatrixToolsProvider.getSubmatrixWithoutRows(otuMatrix, rowsToDiscard);
		otuMatrix.writeMatrix("nefro_otus_minocc10.txt", "\t", true, true);
		
	}
	
}
