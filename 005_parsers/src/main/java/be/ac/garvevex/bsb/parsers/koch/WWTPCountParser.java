/*
 * Builds one table from a folder of per-basin gate count files. parse reads each .txt file with
 * the inner reader into a 75 by 65 matrix of time points by columns and transposes it so gates
 * become rows. It then normalizes each time point column according to the chosen strategy, or
 * keeps raw counts, renames row 64 with the basin prefix, and appends the rows below those of
 * earlier files. The basin is the second underscore-separated part of the file name, and the
 * optional metadata pairs every row name with its basin. The merged matrix is stored for
 * getCountMatrix, so parse must run before it.
 */
package be.ac.garvevex.bsb.parsers.koch;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class WWTPCountParser {

	public static String NORM_WITH_GLOBAL_OVERLAP_SUBTRACTED = "global";
	public static String NORM_WITH_GATEWISE_OVERLAP_SUBTRACTED ="gatewise";
	public static String OFFCELL_NAME="off-gate events";
	public static String OVERLAP_NAME = "sum overlap";
	
	private String _gateCountLocations = "";
	private Matrix _countMatrix = new Matrix();
	private String _normalizationStrategy = "";
	private String _metadataOutLocation = "";
	
	/**
	 * Reads one gate count file into gateCountMatrix. The header names the columns, rows are named
	 * SAMPLE_1 onward, and each later line fills row lineCounter-1, with empty cells stored as
	 * NaN.
	 */
	protected class GateCountMatrixReader extends GenericDelimFlatFileParser{

		/**
		 * Fixed dimensions of every gate count matrix; each file is expected to fit within 75 data
		 * lines and 65 columns.
		 */
		public int NUMBER_TIME_POINTS = 75;
		
		public int NUMBER_COLUMNS = 65;
		
		public Matrix gateCountMatrix = new Matrix();
		
		public GateCountMatrixReader(){
			super.init();
		}
		
		@Override
		public void parse() {
			System.out.println("Parsing gate count matrix...");
			super.goThroughLines();
			System.out.println("Done.");
		}

		@Override
		protected String processLine(String line){
			String[] splitted = line.split(super.getInputDelimiter());
			if(getLineCounter()==0){
				// header
				System.out.println("Number of columns: "+splitted.length);
				// The matrix is allocated only when the header line is read, so every file must
				// start with a header.
				gateCountMatrix = new Matrix(NUMBER_TIME_POINTS,NUMBER_COLUMNS);
				for(int colIndex=0; colIndex<splitted.length; colIndex++){
						gateCountMatrix.setColName(colIndex, splitted[colIndex]);
				}
				
				for(int rowIndex=0; rowIndex<gateCountMatrix.getMatrix().rows(); rowIndex++){
					gateCountMatrix.setRowName(rowIndex, "SAMPLE_"+(rowIndex+1));
				}
				
			}else{
				// split drops trailing empty strings, so a line made only of delimiters yields no
				// cells and its whole row is filled with NaN. On other lines, trailing empty cells
				// are never written.
				if(splitted.length==0){
					// missing row - fill with NaNs
					for(int colIndex=0; colIndex<NUMBER_COLUMNS; colIndex++){
							double value=Double.NaN;
							gateCountMatrix.getMatrix().set(getLineCounter()-1,colIndex,value);
					}
				}else{
					for(int colIndex=0; colIndex<splitted.length; colIndex++){
							double value=Double.NaN;
							if(!splitted[colIndex].isEmpty()){
							value = Double.parseDouble(splitted[colIndex]);
							}
							gateCountMatrix.getMatrix().set(getLineCounter()-1,colIndex,value);
					}
				}
			}
			return "";
		}
	}
	
	/**
	 * Reads in all gate count matrices and creates:
	 * 1) a table with cytometric counts per sample and gate
	 * 2) a metadata file with for each sample the WWTP basin it was derived from
	 * 
	 * Depending on the normalization strategy
	 * (WWTPCountParser.NORM_WITH_GLOBAL_OVERLAP_SUBTRACTED, WWTPCountParser.NORM_WITH_GATEWISE_OVERLAP_SUBTRACTED),
	 * counts are converted into percentages per sample.
	 * 
	 */
	public void parse(){
		// read in matrices
		Matrix mergedMatrix = new Matrix();
		String metadataString="";
		int counter=0;
		File folder = new File(getGateCountLocations());
		// File.list gives no order guarantee, so the row order of the merged matrix follows
		// whatever order it returns; it returns null if the location is not a directory.
		for (String file : folder.list()) {
			if (file.endsWith(".txt")) {
				System.out.println("Parsing matrix "+ getGateCountLocations() + File.separator + file);
				Matrix gateCountMatrix = new Matrix();
				GateCountMatrixReader gateCountMatrixReader = new GateCountMatrixReader();
				gateCountMatrixReader.setInputLocation(getGateCountLocations() + File.separator + file);
				gateCountMatrixReader.parse();
				gateCountMatrix = gateCountMatrixReader.gateCountMatrix;
				
				// transpose matrix
				gateCountMatrix = MatrixToolsProvider.getTransposedMatrix(gateCountMatrix);
				
				// E.g. "gate_A_counts.txt" gives basin "A"; a name without an underscore throws
				// here.
				String basin = file.split("_")[1];
				System.out.println("Rows for basin: " + basin + " " + gateCountMatrix.getMatrix().rows());
				System.out.println("Columns for basin: " + basin + " " + gateCountMatrix.getMatrix().columns());
				// One column per time point; only the global strategy fills this matrix, while the
				// other branches replace it.
				Matrix correctedGateCounts = new Matrix(65, gateCountMatrix.getMatrix().columns());
				// correct counts for cell counting error
				if(_normalizationStrategy.equals(NORM_WITH_GLOBAL_OVERLAP_SUBTRACTED)){
					Set<String> gateNames = new HashSet<String>();
					// Rows 0 to 63 of the transposed matrix are taken as gates; their per-column
					// sum is the gated cell count.
					for(int rowIndex=0; rowIndex<64; rowIndex++){
						gateNames.add(gateCountMatrix.getRowName(rowIndex));
					}
					Matrix gatesOnly = MatrixToolsProvider.getSubMatrix(gateCountMatrix, gateNames);
					double hundred = 100;
					int indexOffcells=64;
					int indexOverlap=65;
					// total = off-gate events + sum of gate counts - overlap
					for(int colIndex=0; colIndex < gateCountMatrix.getMatrix().columns(); colIndex++){
						correctedGateCounts.setColName(colIndex, gateCountMatrix.getColName(colIndex));
						double offCellNumber = gateCountMatrix.getMatrix().get(indexOffcells, colIndex);
						double overlapNumber = gateCountMatrix.getMatrix().get(indexOverlap, colIndex);
						// sum of all gated cells
						double gateSum = StatsProvider.getSum(gatesOnly.getMatrix().viewColumn(colIndex),false);
						// E.g. 200 off-gate events, a gate sum of 900 and an overlap of 100 give a
						// total of 1000, so a gate with 50 events becomes 5. A total of zero
						// yields Infinity or NaN percentages.
						double total = offCellNumber+gateSum-overlapNumber;
						if(colIndex==0){
							System.out.println("Off-cell number for time point "+gateCountMatrix.getColName(colIndex)+": "+offCellNumber);
							System.out.println("Total for time point "+gateCountMatrix.getColName(colIndex)+": "+total);
						}
						// divide each element by total, and multiply by 100 to obtain percentages
						for(int rowIndex=0; rowIndex<correctedGateCounts.getMatrix().rows(); rowIndex++){
							double value = gateCountMatrix.getMatrix().get(rowIndex, colIndex);
							value = (value/total)*hundred;
							correctedGateCounts.getMatrix().set(rowIndex,colIndex, value);
							if(colIndex==0){
								correctedGateCounts.setRowName(rowIndex, gateCountMatrix.getRowName(rowIndex));
							}
						}
					}
						
				}else if(_normalizationStrategy.equals(NORM_WITH_GATEWISE_OVERLAP_SUBTRACTED)){
					// Hands the whole transposed matrix to the normalizer and takes its result as
					// this basin's table.
					AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
					normalizer.setAbundanceMatrix(gateCountMatrix);
					normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
					normalizer.normalize();
					correctedGateCounts = normalizer.getNormalizedAbundanceMatrix();
					System.out.println(normalizer.toString());
				}else{
					// Any other strategy value, including the default empty string, keeps the raw
					// counts.
					correctedGateCounts=gateCountMatrix;
					System.out.println("Sum column 0: " + StatsProvider.getSum(correctedGateCounts.getMatrix().viewColumn(0), true));
				}
				
				// Only row 64 gets the basin prefix, so off-gate rows stay distinct after merging
				// while gate rows keep shared names.
				correctedGateCounts.setRowName(64, basin + "_off-gate");
				// append to string - create metadata for output
				if(!getMetadataOutLocation().isEmpty()){
					for(int rowIndex=0; rowIndex<correctedGateCounts.getMatrix().rows(); rowIndex++){
						metadataString+=correctedGateCounts.getRowName(rowIndex) +"\t" + basin+"\n";
					}
				}
				// The first file seeds the merged matrix; each later one is appended below it.
				if(counter==0){
					mergedMatrix=correctedGateCounts;
				}else{
					mergedMatrix=MatrixToolsProvider.mergeMatricesRowWise(mergedMatrix, correctedGateCounts);
				}
				counter++;
			}
		}
		// set as main output
		setCountMatrix(mergedMatrix);
		// write metadata
		if(!getMetadataOutLocation().isEmpty()){
			// The metadata is written once, after all files have been merged.
			IOTools.exportStringToFile(metadataString, getMetadataOutLocation());
		}
	}

	public String getGateCountLocations() {
		return _gateCountLocations;
	}

	public void setGateCountLocations(String _gateCountLocations) {
		this._gateCountLocations = _gateCountLocations;
	}

	public String getMetadataOutLocation() {
		return _metadataOutLocation;
	}

	public void setMetadataOutLocation(String _metadataOutLocation) {
		this._metadataOutLocation = _metadataOutLocation;
	}

	public Matrix getCountMatrix() {
		return _countMatrix;
	}

	private void setCountMatrix(Matrix _countMatrix) {
		this._countMatrix = _countMatrix;
	}
	
	public static void main(String[] args){
		String gateCountMatricesFolder = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Collaborations/PartnerB/Data/GateCounts/";
		boolean testMat = false;
		
		WWTPCountParser wwtpCountParser = new WWTPCountParser();
		wwtpCountParser.setGateCountLocations(gateCountMatricesFolder);
		wwtpCountParser.setMetadataOutLocation("wwtp_metadata.txt");
		wwtpCountParser.parse();
		
		wwtpCountParser.getCountMatrix().writeMatrix("wwtp_gate_counts.txt", "\t", true, true);
		if(testMat){
			String gateCountLocation="/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Collaborations/PartnerB/Data/GateCounts/gate_A_counts_test.txt";
			Matrix gateCounts = new Matrix();
			gateCounts.readMatrix(gateCountLocation, false);
			System.out.println(gateCounts.getMatrix().get(0, 0));
			System.out.println(gateCounts.getMatrix().get(1, 0));
			System.out.println(gateCounts.getMatrix().get(0, 1));
			System.out.println("Rows: " + gateCounts.getMatrix().rows());
			System.out.println("Columns: " + gateCounts.getMatrix().columns());
		}
	}
	
}
