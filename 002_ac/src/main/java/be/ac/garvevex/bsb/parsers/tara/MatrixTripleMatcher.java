/*
 * Loads two taxon matrices and one environmental matrix from files, narrows them to the features
 * they share, and writes each back out under its own file name. match does this in two chained
 * FeatureMatrixLoader passes: first the two taxon matrices, then that result against the
 * environmental matrix. The combined result is then cut back into three matrices by the row names
 * each input started with. All three location setters must be called before match, and main runs
 * one match per hard-coded index triple.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Matches three matrices (two taxon matrices and one environmental matrix)
 * so that they share the same features.
 */
public class MatrixTripleMatcher {

	private String _matrixLocation1 = "";
	private String _matrixLocation2 = "";
	private String _matrixLocation3 = "";

	/**
	 * Filter matrices so as to keep only features in common among them all.
	 * The output files in the export folder get the same file names as the
	 * input matrices.
	 */
	public void match(String exportFolder) {
		// Load matrices
		Matrix taxonMatrix1 = new Matrix();
		taxonMatrix1.readMatrix(this.getMatrixLocation1(), false);
		Matrix taxonMatrix2 = new Matrix();
		taxonMatrix2.readMatrix(this.getMatrixLocation2(), false);
		Matrix envMatrix = new Matrix();
		envMatrix.readMatrix(this.getMatrixLocation3(), false);
		// Filter the matrices so as to retain only the columns in common
		System.out.println("Matching the two taxon matrices...");
		FeatureMatrixLoader matcher = new FeatureMatrixLoader(taxonMatrix1,
				taxonMatrix2);
		matcher.setMatchFeatures(true);
		matcher.loadFeatures();
		Matrix taxon1taxon2 = matcher.getMatrixWithFeatures();
		// Feeding the first pass's result in as the first matrix is what makes the kept features
		// common to all three inputs rather than to just one pair.
		matcher = new FeatureMatrixLoader(taxon1taxon2, envMatrix);
		matcher.setMatchFeatures(true);
		matcher.loadFeatures();
		Matrix tripleMatch = matcher.getMatrixWithFeatures();
		// Rows are picked by name from the combined matrix, so each output holds only the rows its
		// own input had, restricted to the shared features.
		Set<String> selectedRowNames = ArrayTools
				.arrayToSet(taxonMatrix1.getRowNames());
		// Each output keeps the input's bare file name, so an export folder equal to the input
		// folder would overwrite the inputs.
		MatrixToolsProvider
				.getSubMatrix(tripleMatch, selectedRowNames)
				.writeMatrix(
						exportFolder + File.separator
								+ IOTools.getFileWithoutDir(this.getMatrixLocation1()), "\t",
						true, true);
		selectedRowNames = ArrayTools.arrayToSet(taxonMatrix2.getRowNames());
		MatrixToolsProvider
				.getSubMatrix(tripleMatch, selectedRowNames)
				.writeMatrix(
						exportFolder + File.separator
								+ IOTools.getFileWithoutDir(this.getMatrixLocation2()), "\t",
						true, true);
		selectedRowNames = ArrayTools.arrayToSet(envMatrix.getRowNames());
		MatrixToolsProvider
				.getSubMatrix(tripleMatch, selectedRowNames)
				.writeMatrix(
						exportFolder + File.separator
								+ IOTools.getFileWithoutDir(this.getMatrixLocation3()), "\t",
						true, true);
	}

	public String getMatrixLocation1() {
		return _matrixLocation1;
	}

	public void setMatrixLocation1(String _matrixLocation1) {
		this._matrixLocation1 = _matrixLocation1;
	}

	public String getMatrixLocation2() {
		return _matrixLocation2;
	}

	public void setMatrixLocation2(String _matrixLocation2) {
		this._matrixLocation2 = _matrixLocation2;
	}

	public String getMatrixLocation3() {
		return _matrixLocation3;
	}

	public void setMatrixLocation3(String _matrixLocation3) {
		this._matrixLocation3 = _matrixLocation3;
	}

	public static void main(String[] args) {
		// Both maps are keyed by the first taxon matrix's index, and each key's values name the
		// partner taxon matrix and the environmental matrix; for example, key 24 gives
		// taxonmatrix_24.txt, taxonmatrix_26.txt and envmatrix_24.txt.
		Map<Integer, Integer> taxon1VsTaxon2Map = new HashMap<Integer, Integer>();
		Map<Integer, Integer> taxon1VsEnvMap = new HashMap<Integer, Integer>();
		taxon1VsTaxon2Map.put(13, 12);
		taxon1VsEnvMap.put(13, 12);
		taxon1VsTaxon2Map.put(15, 14);
		taxon1VsEnvMap.put(15, 14);
		taxon1VsTaxon2Map.put(17, 16);
		taxon1VsEnvMap.put(17, 16);
		taxon1VsTaxon2Map.put(19, 18);
		taxon1VsEnvMap.put(19, 18);
		taxon1VsTaxon2Map.put(21, 20);
		taxon1VsEnvMap.put(21, 20);
		taxon1VsTaxon2Map.put(23, 22);
		taxon1VsEnvMap.put(23, 22);

		taxon1VsTaxon2Map.put(24, 26);
		taxon1VsEnvMap.put(24, 24);
		taxon1VsTaxon2Map.put(25, 28);
		taxon1VsEnvMap.put(25, 25);
		taxon1VsTaxon2Map.put(27, 29);
		taxon1VsEnvMap.put(27, 29);
		taxon1VsTaxon2Map.put(30, 32);
		taxon1VsEnvMap.put(30, 30);
		taxon1VsTaxon2Map.put(31, 34);
		taxon1VsEnvMap.put(31, 31);
		taxon1VsTaxon2Map.put(33, 35);
		taxon1VsEnvMap.put(33, 35);

		String matrixRoot = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/Input/matched";
		String exportFolder = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/Input/triplematched";
		// Only the taxon map's keys are walked, so every key must also be in the environment map,
		// or get would yield null and the path would contain "null"; all twelve keys here are in
		// both maps. HashMap gives the runs no fixed order.
		for (int index : taxon1VsTaxon2Map.keySet()) {
			String matrixLocation1 = matrixRoot + "/taxonmatrix_" + index
					+ ".txt";
			String matrixLocation2 = matrixRoot + "/taxonmatrix_"
					+ taxon1VsTaxon2Map.get(index) + ".txt";
			String matrixLocation3 = matrixRoot + "/envmatrix_"
					+ taxon1VsEnvMap.get(index) + ".txt";
			MatrixTripleMatcher tripleMatcher = new MatrixTripleMatcher();
			tripleMatcher.setMatrixLocation1(matrixLocation1);
			tripleMatcher.setMatrixLocation2(matrixLocation2);
			tripleMatcher.setMatrixLocation3(matrixLocation3);
			tripleMatcher.match(exportFolder);
		}
	}
}
