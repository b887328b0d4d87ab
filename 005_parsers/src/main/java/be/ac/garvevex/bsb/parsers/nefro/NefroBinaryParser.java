/*
 * Prepares nefro binary metadata in two ways: it transposes tab files with FileTransposer, and it
 * merges medication columns into matched binary metadata with FeatureMatrixLoader. Each step reads
 * absolute input paths and writes relative file names in the working directory, and later steps
 * read some of those outputs back. main only runs the merge, which expects the transposed
 * medication file and the matched binary metadata to exist already.
 */
package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.util.CategoricFeaturesToBinaryConverter;
import be.ac.garvevex.bsb.parsers.util.FileTransposer;

import java.util.HashSet;
import java.util.Set;

public class NefroBinaryParser {
	
	public static String CATEGORIC_FEATURE_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Data/Nephrology_project/Parsed/TempMetadata/nf_metadata_categoric.txt";
	
	public static String BINARY_FEATURE_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Data/Nephrology_project/Parsed/TempMetadata/nf_metadata_binary.txt";
	
	public static String ATC_CODES_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Data/Nephrology_project/Parsed/TempMetadata/nefro_atc_codes.txt";
	
	public static void parseCategoricFeatures() {
		String transposedLocation = "nefro_metadata_categoric_transposed.txt";
		FileTransposer transposer = new FileTransposer();
		transposer.setInputLocation(CATEGORIC_FEATURE_LOCATION);
		transposer.setOutputLocation(transposedLocation);
		// The transposed file must be written before the converter reads it back by name.
		transposer.parse();
		
		CategoricFeaturesToBinaryConverter converter = new CategoricFeaturesToBinaryConverter();
		converter.setInputLocation(transposedLocation);
		// The converter turns the transposed categoric features into a feature matrix, which is
		// then written tab-separated to a relative file.
		converter.parse();
		converter.getFeatureMatrix().writeMatrix("nefro_metadata_categoric_split.txt", "\t", true, true);
	}
	
	public static void parseBinaryFeatures() {
		String transposedLocation = "nefro_metadata_binary_transposed.txt";
		FileTransposer transposer = new FileTransposer();
		transposer.setInputLocation(BINARY_FEATURE_LOCATION);
		transposer.setOutputLocation(transposedLocation);
		transposer.parse();
	}
	
	public static void transposeMedication(String toTranspose) {
		String transposedLocation = "nefro_metadata_atc_transposed.txt";
		FileTransposer transposer = new FileTransposer();
		transposer.setInputLocation(toTranspose);
		transposer.setOutputLocation(transposedLocation);
		transposer.parse();
		// Reads the transposed file back to print its row count, column count and first entry.
		readTestMatrix(transposedLocation);
	}
	
	public static void mergeMatchedBinaryMetadataWithMedication() {
		String transposedMedicationLocation = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Data/Nephrology_project/Parsed/nefro_metadata_atc_transposed.txt";
		String matchedBinMetadataLocation = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_metadata_binary_parsed_matched.txt";
		Matrix matchedBinMetadata = new Matrix();
		matchedBinMetadata.readMatrix(matchedBinMetadataLocation, false); //No transposition
		Matrix transposedMedication = new Matrix();
		transposedMedication.readMatrix(transposedMedicationLocation, false); //No transposition
		Set<String> rowNameAlreadySeen = new HashSet<String>();
		// Repeated row names are only reported on standard error; the merge still goes ahead with
		// them.
		for (String rowName : transposedMedication.getRowNames()) {
			if(rowNameAlreadySeen.contains(rowName)) System.err.println("Already saw row name: " + rowName);
			rowNameAlreadySeen.add(rowName);
		}
		FeatureMatrixLoader matcher = new FeatureMatrixLoader(matchedBinMetadata, transposedMedication);
		// With feature matching on, the loader combines the medication rows with the matched
		// binary metadata. The result is written under the same file name as NefroAnalysis's
		// binary feature input.
		matcher.setMatchFeatures(true);
		matcher.loadFeatures();
		Matrix mergedBinary = matcher.getMatrixWithFeatures();
		mergedBinary.writeMatrix("nefro_metadata_binary_parsed_matched_atc.txt", "\t", true, true);
	}
	
	public static void readTestMatrix(String location) {
		Matrix testMatrix = new Matrix();
		testMatrix.readMatrix(location, false);
		System.out.println("Rows: " + testMatrix.getMatrix().rows());
		System.out.println("Columns: " + testMatrix.getMatrix().columns());
		// get(0, 0) needs at least one row and one column in the file.
		System.out.println("First entry: " + testMatrix.getMatrix().get(0, 0));
	}
	
	public static void main(String[] args) {
		String toTranspose = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Data/Nephrology_project/Parsed/TempMetadata/nf_medication_merged.txt";
		NefroBinaryParser.mergeMatchedBinaryMetadataWithMedication();
	}

}
