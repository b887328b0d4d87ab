/*
 * Cuts two count matrices down to the sample columns they share and writes each cut matrix to the
 * output folder. It can then normalize the cut matrices and stack them row-wise. The setters load
 * the inputs and match16SRegions fills the matched fields. mergeMatchedMatrices reads and
 * overwrites those matched fields, so it must run after match16SRegions, or it works on the empty
 * default matrices. main reads two tab files, can keep one body site only, and runs the matching.
 */
package be.ac.garvevex.bsb.parsers.hmp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.io.File;
import java.util.Set;

public class HMP16SMatrixMatcher {
	
	private Matrix _region1Counts = new Matrix();
	private Matrix _region2Counts = new Matrix();
	/**
	 * Filled by match16SRegions and replaced by mergeMatchedMatrices, which normalizes and renames
	 * the rows. A second merge call therefore appends the tags again.
	 */
	private Matrix _region1MatchedCounts = new Matrix();
	private Matrix _region2MatchedCounts = new Matrix();
	private String _outputFolder = "";
	
	public void match16SRegions() {
		
		// These sets act as column filters for the other matrix; duplicate column names collapse
		// into one entry.
		Set<String> colNamesRegion1 = ArrayTools.arrayToSet(_region1Counts.getColNames());
		Set<String> colNamesRegion2 = ArrayTools.arrayToSet(_region2Counts.getColNames());
		
		// Each matrix is cut using the other's column names as the filter. With region 1 columns
		// {A,B,C} and region 2 columns {B,C,D}, only B and C are asked for in both.
		_region1MatchedCounts = MatrixToolsProvider.getSubMatrixWithColumns(_region1Counts, colNamesRegion2);
		_region2MatchedCounts = MatrixToolsProvider.getSubMatrixWithColumns(_region2Counts, colNamesRegion1);
		
		// The output file is named after the source matrix's name, which main sets to the input
		// file name without its directory. With the default empty output folder, the path begins
		// with the separator.
		_region1MatchedCounts.writeMatrix(getOutputFolder() + File.separator + _region1Counts.getName(), "\t", true, true);
		_region2MatchedCounts.writeMatrix(getOutputFolder() + File.separator + _region2Counts.getName(), "\t", true, true);
	}
	
	/**
	 * Runs AbundanceMatrixNormalizer with COLUMN_NORMALIZATION_BY_SUMDIVISION and returns the
	 * matrix it produces.
	 */
	private Matrix normalize(Matrix inputMatrix) {
		AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
		normalizer.setAbundanceMatrix(inputMatrix);
		normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
		normalizer.normalize();
		return normalizer.getNormalizedAbundanceMatrix();
	}
	
	/**
	 * Tags suffixed to row names keep rows from the two sources apart after stacking; "OTU1" with
	 * tag "_16S" becomes "OTU1_16S". When norm is true, the stored matched matrices are replaced
	 * by normalized ones before renaming.
	 */
	public Matrix mergeMatchedMatrices(String tagRegion1, String tagRegion2, boolean norm) {
		if(norm) {
			_region1MatchedCounts = normalize(_region1MatchedCounts);
			_region2MatchedCounts = normalize(_region2MatchedCounts);
		}
		int rowIndex = 0;
		// The for-each yields only names, so rowIndex tracks the position. This assumes
		// getRowNames lists names in row order. Appending to rowName changes only the local copy,
		// and setRowName writes it back.
		for(String rowName : _region1MatchedCounts.getRowNames()) {
			rowName += tagRegion1;
			_region1MatchedCounts.setRowName(rowIndex, rowName);
			rowIndex += 1;
		}
		rowIndex = 0;
		for(String rowName : _region2MatchedCounts.getRowNames()) {
			rowName += tagRegion2;
			_region2MatchedCounts.setRowName(rowIndex, rowName);
			rowIndex += 1;
		}
		// The columns were matched by match16SRegions, so only the rows from the two sources are
		// combined here.
		return MatrixToolsProvider.mergeMatricesRowWise(_region1MatchedCounts, _region2MatchedCounts);
	}
	
	public Matrix getRegion1Counts() {
		return _region1Counts;
	}

	public void setRegion1Counts(Matrix _region1Counts) {
		this._region1Counts = _region1Counts;
	}

	public Matrix getRegion2Counts() {
		return _region2Counts;
	}

	public void setRegion2Counts(Matrix _region2Counts) {
		this._region2Counts = _region2Counts;
	}

	public String getOutputFolder() {
		return _outputFolder;
	}

	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}
	
	/**
	 * The flags are fixed in code: stlouis switches the center suffix in both input file names,
	 * and gutSpec enables body-site filtering.
	 */
	public static void main (String[] args) {
		boolean gutSpec = false;
		boolean stlouis = false;
		String recruitmentCenter = "houston";
		if(stlouis) recruitmentCenter = "stlouis";
		String outputLocation = "/Users/user/Documents/Documents_User/Lab/Collaborations/Partner/Hackathon/HMP-analysis/Data/wgs/matched-to-otu-V35";
		String fileName16S = "/Users/user/Documents/Documents_User/Lab/Collaborations/Partner/Hackathon/HMP-analysis/Data/mothur-hq-OTU-V35/hmp_hq_v35_otus_" + recruitmentCenter + ".txt";
		String fileNameWGS = "/Users/user/Documents/Documents_User/Lab/Collaborations/Partner/Hackathon/HMP-analysis/Data/wgs/hmp_public_wgs_" + recruitmentCenter + ".txt";
		Matrix region1 = new Matrix(); // 16S site (e.g. Stool)
		region1.readMatrix(fileName16S, false);
		region1.setName(IOTools.getFileWithoutDir(fileName16S));
		Matrix region2 = new Matrix(); // WGS site (e.g. Stool)
		region2.readMatrix(fileNameWGS, false);
		region2.setName(IOTools.getFileWithoutDir(fileNameWGS));
		// Both matrices are reduced to stool samples before the sample counts are printed and the
		// matching runs.
		if(gutSpec) {
			System.out.println("Keep gut only");
			region1 = HMP16SRNAPatSchlossFullTableAnalyser.getBodysiteSpecificMatrix(region1, HMP16SRNAPatSchlossFullTableAnalyser.STOOL);
			region2 = HMP16SRNAPatSchlossFullTableAnalyser.getBodysiteSpecificMatrix(region2, HMP16SRNAPatSchlossFullTableAnalyser.STOOL);
		}
		// Samples are the columns, so the column count is the sample count.
		System.out.println("Samples in region 1 = " + region1.getMatrix().columns());
		System.out.println("Samples in region 2 = " + region2.getMatrix().columns());
		HMP16SMatrixMatcher matcher = new HMP16SMatrixMatcher();
		matcher.setRegion1Counts(region1);
		matcher.setRegion2Counts(region2);
		matcher.setOutputFolder(outputLocation);
		matcher.match16SRegions();
	}

}
