/*
 * Joins a genus or OTU abundance matrix with continuous or binary nefro metadata through
 * FeatureMatrixLoader and writes the result; four local flags in main choose the inputs and steps.
 * For binary metadata, the joined matrix is first down-sampled per column with features excluded,
 * then turned into an incidence matrix before it is written.
 */
package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceToIncidenceMatrixConverter;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

public class NefroDataMatcher {
	
public static String NEFRO_GENUS_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_genus_minocc10.txt";
	
	public static String NEFRO_OTU_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_otus_minocc10.txt";
	
	public static String NEFRO_CONTINUOUS_FEATURES_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_metadata_continuous_parsed.txt";
	
	public static String NEFRO_BINARY_FEATURES_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_metadata_binary_parsed_matched_newatc.txt";
	
	public static String NEFRO_TRANSPOSED_BINARY_FEATURES_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Data/Nephrology_project/Parsed/nefro_metadata_binary_newatc.txt";
	
	public static void main(String[] args) {
		
		//Arguments
		boolean processBinary = true; //Alternative: continuous
		boolean genera = true; //Alternative: OTU
		
		// One transpose flag both picks the binary feature file and tells the loader to transpose
		// the features, so the two stay in step.
		boolean transpose = false;
		boolean matchFeats = false;
		
		Matrix inputMatrix = new Matrix();
		if(!genera) {
			inputMatrix.readMatrix(NEFRO_OTU_LOCATION, false);
		} else {
			inputMatrix.readMatrix(NEFRO_GENUS_LOCATION, false);
		}
		
		Matrix featMatrix = new Matrix();
		featMatrix.readMatrix(NEFRO_CONTINUOUS_FEATURES_LOCATION, false);
		
		Matrix binFeatMatrix = new Matrix();
		
		if(transpose) {
			binFeatMatrix.readMatrix(NEFRO_TRANSPOSED_BINARY_FEATURES_LOCATION, false);
		} else {
			binFeatMatrix.readMatrix(NEFRO_BINARY_FEATURES_LOCATION, false);
		}
		
		// The binary matrix always goes to the constructor; for continuous processing,
		// setFeatureMatrix passes the continuous matrix before loadFeatures runs.
		FeatureMatrixLoader featLoader = new FeatureMatrixLoader(inputMatrix, binFeatMatrix);
		if(!processBinary) featLoader.setFeatureMatrix(featMatrix);
		featLoader.setMatchFeatures(matchFeats);
		featLoader.setTransposeFeatures(transpose);
		featLoader.loadFeatures();
		Matrix output = featLoader.getMatrixWithFeatures();
		
		if(processBinary) {
			AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
			normalizer.setAbundanceMatrix(output);
			// Features are excluded from the column down-sampling, and the normalized matrix then
			// replaces output.
			normalizer.setExcludeFeaturesFromNormalization(true);
			normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_DOWN_SAMPLING);
			normalizer.normalize();
			output = normalizer.getNormalizedAbundanceMatrix();
			AbundanceToIncidenceMatrixConverter converter = new AbundanceToIncidenceMatrixConverter();
			converter.setAbundanceMatrix(output);
			// The conversion uses the user method with a lower threshold of 1.0, and its incidence
			// matrix replaces output.
			converter.setConversionMethod("user");
			converter.setLowerThreshold(1.0);
			converter.computeIncidenceMatrices();
			output = converter.getIncidenceMatrix();
		}
		
		// The output name follows both flags: with genera and processBinary true, as set here, it
		// is nefro_genus_metadata_binary_parsed_matched.txt in the working directory.
		if(genera) {
			if(!processBinary) {
				output.writeMatrix("nefro_genus_metadata_continuous_parsed_matched.txt", "\t", true, true);
			} else {
				output.writeMatrix("nefro_genus_metadata_binary_parsed_matched.txt", "\t", true, true);
			}
		} else {
			if(!processBinary) {
				output.writeMatrix("nefro_otus_metadata_continuous_parsed_matched.txt", "\t", true, true);
			} else {
				output.writeMatrix("nefro_otus_metadata_binary_parsed_matched.txt", "\t", true, true);
			}
		}
	}
}
