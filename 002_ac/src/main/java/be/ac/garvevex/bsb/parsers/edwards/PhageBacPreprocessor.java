/*
 * Prepares phage or bacterial abundance matrices and fixes phage lineage files. process picks the
 * matrix type from the file name, can convert a biom table into a tab matrix plus a metadata file,
 * and reads both. Bacterial matrices are checked and filtered by a minimum column sum of 99 and
 * normalized per column. Both types lose a set of named samples and gain higher-level taxa derived
 * from the lineage attribute. Two helpers turn exact zeros into NaN, and an inner line parser
 * appends a derived identifier to phage lineage rows.
 */
package be.ac.garvevex.bsb.parsers.edwards;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.HigherLevelTaxaAssigner;
import be.ac.garvevex.bsb.parsers.util.BiomTableParser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhageBacPreprocessor {
	
	/**
	 * Slash-separated attribute names, also used by the postprocessor to read metadata files.
	 */
	public static String METADATA_ATTRIBS = "kingdom/phylum/class/order/family/genus/species/lineage/taxon";
	
	public static void process(String matrixLocation, boolean skipBiomParsing){
		
		// The processed matrix is written under the bare file name, e.g. "dir/m.txt" gives
		// "m_processed.txt".
		String matrixName = IOTools.getFileWithoutDir(matrixLocation).replace(".txt", "_processed.txt");
		
		String tmpOutput = matrixLocation.replace(".txt", "-tmp.txt");
		String metadataLocation = matrixLocation.replace(".txt", "-metadata.txt");
		// When the location has no ".txt", replace changes nothing, so suffixes are appended
		// instead, e.g. "m.tsv" gives "m.tsv-tmp.txt".
		if(tmpOutput.equals(matrixLocation)){
			tmpOutput = matrixLocation + "-tmp.txt";
			metadataLocation = matrixLocation + "-metadata.txt";
		}
		
		boolean phage = false;
		// The matrix type comes only from a case-sensitive "phage" substring in the file name.
		if(matrixName.contains("phage")){
			phage = true;
		}
		
		if(phage){
			System.out.println("Processing phage matrix");
		}else{
			System.out.println("Processing bacteria matrix");
		}
		
		// When biom parsing is skipped, the temporary matrix and metadata files must already exist
		// from an earlier run.
		if(!skipBiomParsing){
			System.out.println("Reading biom table");
			BiomTableParser parser = new BiomTableParser();
			parser.setInputLocation(matrixLocation);
			parser.setOutputLocation(tmpOutput);
			parser.setMetadataFileLocation(metadataLocation);
			parser.parse();
			System.out.println("biom table parsed");
		}
		
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmpOutput, false);
		List<String> attribs = DiverseTools.stringToList(METADATA_ATTRIBS, "/");
		List<String> types = new ArrayList<String>();
		for(String attrib: attribs){
			types.add("java.lang.String");
		}
		// Metadata rows are read with nine attribute names, each paired with a String type.
		matrix.readRowMetaData(metadataLocation, attribs, types);
		System.out.println(matrix.getRowMetaAnnotation(0, "phylum"));
		System.out.println(matrix.getRowMetaAnnotation(0, "lineage"));
		
		// report all columns (samples) that sum up to less than 99 
		// (bacterial matrix only)
		if(!phage){
			int colSumProblemCounter = 0;
			// Only reports columns summing below 99; the filter step below removes them.
			for(int colIndex = 0; colIndex < matrix.getMatrix().columns(); colIndex++){
				double colSum = StatsProvider.getSum(matrix.getMatrix().viewColumn(colIndex), false);
				if(colSum < 99){
					colSumProblemCounter++;
					System.out.println("sum of column " + matrix.getColName(colIndex) + ": " + colSum);
					System.out.println("index of column " + matrix.getColName(colIndex) + ": " + colIndex);
				}
			}
			System.out.println("Encountered " + colSumProblemCounter + " samples with column counts below 99.");
			
			Matrix colSumMat = new Matrix();
			String testColName = "SAMPLE_4472164.3";
			String colSumLocation = "/Users/researcher/Documents/Projects/Collaborations/PartnerLab/Input/IntermediateFiles/focus_bacteria_predictions.tsv-10.0-colsums.txt";
			// The comparison prints only when that file exists and holds the named column (index 0
			// or more).
			if(new File(colSumLocation).exists()){
				colSumMat.readMatrix(colSumLocation, false);
				int index = colSumMat.getIndexOfColName(testColName);
				if(index >= 0){
					System.out.println("Column sum of " + testColName + " in col sum matrix: " + colSumMat.getMatrix().get(0, index));
				}
			}
		}
		
		// filter samples by a minimum column sum of 99
		if(!phage){
			MatrixFilterer filterer = new MatrixFilterer(matrix);
			filterer.setFilterMethods(MatrixFilterer.COLUMN_MIN_SUM);
			// The threshold is passed as the string "99" to pair with the COLUMN_MIN_SUM method.
			filterer.setFilterNumbers("99");
			filterer.filter();
			matrix = filterer.getFilteredMatrix();
			System.out.println(filterer.toString());
		}
		
		// remove selected samples
		Set<String> colNamesToRemove = new HashSet<String>();
		// Phage matrices lose four named samples; bacterial matrices lose one.
		if(phage){
			colNamesToRemove.add("SAMPLE_4472659.3");
			colNamesToRemove.add("SAMPLE_4473574.3");
			colNamesToRemove.add("SAMPLE_4472716.3");
			colNamesToRemove.add("SAMPLE_4472164.3");
		}else{
			colNamesToRemove.add("SAMPLE_test");
		}
		matrix = MatrixToolsProvider.getSubMatrixWithoutColNames(matrix, colNamesToRemove);
		
		// normalization (bacteria matrix only)
		if(!phage){
			AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer(matrix);
			normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
			normalizer.normalize();
			matrix = normalizer.getNormalizedAbundanceMatrix();
			System.out.println(normalizer.toString());
		}
		
		System.out.println(matrix.getRowMetaAnnotation(0, "lineage"));
		// determining taxonomy on higher levels
		HigherLevelTaxaAssigner higherLevelTaxa = new HigherLevelTaxaAssigner();
		higherLevelTaxa.setInputMatrix(matrix);
		higherLevelTaxa.setStandardQiimeLineage(true);
		higherLevelTaxa.setLineageAttrib("lineage");
		// Higher-level taxa are derived from each row's "lineage" attribute; the extended matrix
		// replaces the current one.
		higherLevelTaxa.assignHigherLevelTaxa();
		matrix = higherLevelTaxa.getExtendedMatrix();
		System.out.println(higherLevelTaxa.toString());

		if(phage){
			// Phage row names get "_phage" appended, e.g. "NC-1" becomes "NC-1_phage".
			for(int rowIndex = 0; rowIndex < matrix.getMatrix().rows(); rowIndex++){
				matrix.setRowName(rowIndex, matrix.getRowName(rowIndex) + "_phage");
			}
		}
		matrix.writeMatrix(matrixName, "\t", true, true);
	}
	
	/**
	 * Exact zeros become NaN and the result is written as "<name>_nan.txt" without the input's
	 * directory.
	 */
	public static void replaceZeroByMissingValue(String matrixLocation){
		Matrix matrix = new Matrix();
		matrix.readMatrix(matrixLocation, false);
		System.out.println("Processing matrix with dimensions: " + matrix.getMatrix().rows() + " x " + matrix.getMatrix().columns());
		String matrixName = IOTools.getFileWithoutDir(matrixLocation).replace(".txt", "_nan.txt");
		for(int rowIndex = 0; rowIndex < matrix.getMatrix().rows(); rowIndex++){
			for(int colIndex = 0; colIndex < matrix.getMatrix().columns(); colIndex++){
				if(matrix.getMatrix().get(rowIndex, colIndex) == 0){
					matrix.getMatrix().set(rowIndex, colIndex, Double.NaN);
				}
			}
		}
		matrix.writeMatrix(matrixName, "\t", true, true);
	}
	
	/**
	 * Changes the given matrix in place and returns that same object.
	 */
	public static Matrix replaceZeroByMissingValue(Matrix matrix){
		for(int rowIndex = 0; rowIndex < matrix.getMatrix().rows(); rowIndex++){
			for(int colIndex = 0; colIndex < matrix.getMatrix().columns(); colIndex++){
				if(matrix.getMatrix().get(rowIndex, colIndex) == 0){
					matrix.getMatrix().set(rowIndex, colIndex, Double.NaN);
				}
			}
		}
		return matrix;
	}
	
	/**
	 * Non-static inner class, so it needs a PhageBacPreprocessor instance; that is why
	 * completePhageLineages is an instance method.
	 */
	public class PhageLineageCompleter extends GenericDelimFlatFileParser{

		public PhageLineageCompleter(){
			super.init();
		}
		
		@Override
		public void parse() {
			// Delegates line handling to the base parser's goThroughLines.
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// The input delimiter is used as a regular expression by String.split.
			String[] splitted = line.split(super.getInputDelimiter());
			String taxon = splitted[0];
			// For a first field such as "NC-1-phage", a tab and "NC-1" are appended. An empty line
			// yields an empty first field and is left as it is.
			if(taxon.startsWith("NC-")){
				line += "\t" + taxon.split("-phage")[0];
			}
			// A newline is added to each returned line, whether it was extended or not.
			return line + "\n";
		}
	}
	
	public void completePhageLineages(String lineagesLocation, String outputLocation){
		PhageLineageCompleter completer = new PhageLineageCompleter();
		completer.setInputLocation(lineagesLocation);
		completer.setOutputLocation(outputLocation);
		completer.parse();
	}
	
	public static void main(String[] args){
		
		boolean skipBiomParsing = false;
		
		String matrixLocation = 
				"/Users/researcher/Documents/Projects/Collaborations/PartnerLab/Input_new/phages_minocc100-filtered-lineages_processed.txt";

		String phageLineages = "/Users/researcher/Documents/Projects/Collaborations/PartnerLab/Input_new/phages_minocc100-filtered-lineages-metadata-extended.txt";
		String outName = IOTools.getFileWithoutDir(phageLineages).replace(".txt", "_fixed.txt");
		// The fixed file goes next to the input, named "<name>_fixed.txt".
		String outLocation = IOTools.getDirOfFile(phageLineages) + File.separator + outName;
		PhageBacPreprocessor proc = new PhageBacPreprocessor();
		proc.completePhageLineages(phageLineages, outLocation);
		
	}

}
