/*
 * Pairs the sample columns of an abundance matrix with the rows of a metadata matrix whose names
 * start with the column name, and builds two aligned outputs: a metadata matrix with one row per
 * matched sample and the abundance matrix reduced to those samples. The caller sets the
 * abundances, the metadata and the options, then calls match(), then reads getMatchedMetadata()
 * and getMatchedAbundances(). match() works in three passes: it builds a key-to-row map from the
 * metadata, counts the abundance columns that hit a key, and then fills the output matrices. The
 * static EXPECTED_SAMPLE_NUMBER is overwritten by every call and is shared by all instances.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TaraMetadataStationMatcher {
	
	/**
	 * Used as a regular expression by String.split in match(); "-" has no special meaning there,
	 * so it splits on the literal dash.
	 */
	public static String DEFAULT_SEPARATOR = "-";
	/**
	 * Candidate values for setSelectorSuffix: when one is set, a metadata row only matches if its
	 * name also ends with it.
	 */
	public static String SELECTOR_SUFFIX_20_180 = "_20mu";
	public static String SELECTOR_SUFFIX_180_2000 = "_180mu";
	
	private Matrix _abundances = new Matrix();
	private Matrix _metadata = new Matrix();
	
	private Matrix _matchedAbundances = new Matrix();
	private Matrix _matchedMetadata = new Matrix();
	
	private boolean _transposeMetadata = false;
	/**
	 * Empty means no suffix filter, because every string ends with "".
	 */
	private String _selectorSuffix = "";
	private String _separator = DEFAULT_SEPARATOR;
	
	/**
	 * The value 68 only holds until match() runs, which replaces it with the number of matched
	 * abundance columns.
	 */
	public static Integer EXPECTED_SAMPLE_NUMBER = 68;
	/**
	 * When true, every pass of match() rewrites "SUR" to "SRF" in the abundance column names, so
	 * that they compare equal to the metadata names.
	 */
	public boolean updateSUR = false;
	
	public void match() {
		// This replaces the stored metadata with its transpose, so calling match() a second time
		// with the flag set flips it back. The code then treats metadata rows as samples.
		if(this.isTransposeMetadata()) {
			this.setMetadata(MatrixToolsProvider.getTransposedMatrix(this.getMetadata()));
		}
		Map<String,DoubleMatrix1D> metadataRowNameVersusMetadataRow = new HashMap<String, DoubleMatrix1D>();
		System.out.println("Columns in abundance matrix: " + this.getAbundances().getMatrix().columns());
		System.out.println("Rows in metadata matrix: " + this.getMetadata().getMatrix().rows());
		String colName = "";
		String updatedMetadataRowName = "";
		boolean matched = false;
		boolean addX = false;
		System.out.println(ArrayTools.arrayToString(this.getAbundances().getColNames(), ", "));
		for (int colIndex = 0; colIndex < this.getAbundances().getMatrix().columns(); colIndex++) {
			matched = false;
			addX = false;
			colName = this.getAbundances().getColName(colIndex);
			// Only the comparison name loses its leading X. addX puts the X back on the map key,
			// because the later passes look up the unstripped column name.
			if(colName.startsWith("X")) {
				addX = true;
				colName = colName.replaceFirst("X", ""); //needed to remove the big beginning X
			}
			if(colName.contains("SUR") &&this.updateSUR) {
				colName = colName.replace("SUR", "SRF"); //metadata names use SRF instead of SUR
			}
			System.out.println("check abundance col name: " + colName);
			String metadataRowName = "";
			// every metadata row matching the column is stored, not only the first one
			for (int rowIndex = 0; rowIndex < this.getMetadata().getMatrix().rows(); rowIndex++) {
				metadataRowName = this.getMetadata().getRowName(rowIndex);
				// Matching is by prefix, so column "1" also claims row "12-SRF". Since
				// endsWith("") is always true, the second clause alone would cover both cases.
				if((metadataRowName.startsWith(colName) && this.getSelectorSuffix().isEmpty()) ||
						(metadataRowName.startsWith(colName) && metadataRowName.endsWith(this.getSelectorSuffix())) ) {
					if(!this.getSelectorSuffix().isEmpty())
						System.out.println("Abundance column name " + colName + " matched metadata row name " + metadataRowName + " with selector suffix " + this.getSelectorSuffix());
					matched = true;
					if(addX){
						// Example with separator "-": column "X7-SRF" becomes "7-SRF", which
						// matches row "7-SRF-0.22-3" and yields the key "X7-SRF", equal to the
						// original column name. A matched row name without a separator makes
						// split(...)[1] throw ArrayIndexOutOfBoundsException.
						updatedMetadataRowName = "X" + this.getMetadata().getRowName(rowIndex).split(this.getSeparator())[0] + this.getSeparator() + this.getMetadata().getRowName(rowIndex).split(this.getSeparator())[1];
					} else{
						updatedMetadataRowName = this.getMetadata().getRowName(rowIndex).split(this.getSeparator())[0] + this.getSeparator() + this.getMetadata().getRowName(rowIndex).split(this.getSeparator())[1];
					}
					// Only the trailing "O" is removed from the key.
					if(updatedMetadataRowName.endsWith("O")) {
						// For example, "X7-DCMO" becomes "X7-DCM".
						updatedMetadataRowName = updatedMetadataRowName.substring(0, updatedMetadataRowName.length() - 1);
					}
					System.out.println("Abundance column name " + colName + " matched metadata row " + updatedMetadataRowName);
					// If several rows produce the same key, the last one put wins. The stored
					// value is a Colt row view of the metadata matrix, not a copy.
					metadataRowNameVersusMetadataRow.put(updatedMetadataRowName, this.getMetadata().getMatrix().viewRow(rowIndex));
				}
			}
			if(!matched) {
				System.out.println("Could not match abundance column name " + this.getAbundances().getColName(colIndex));
			}
		}
		System.out.println("Number of samples that could be matched: " + metadataRowNameVersusMetadataRow.keySet().size());
		// This static field is shared by all instances. From here on it holds the number of
		// abundance columns found among the matched keys, which sets the matched metadata row count.
		int matchedColumnNumber = 0;
		// Second pass: the X is kept here and only the SUR-to-SRF rewrite is applied, so a column
		// counts only if its full name equals a key built in the first pass.
		for (int abundanceColIndex = 0; abundanceColIndex < this.getAbundances().getMatrix().columns(); abundanceColIndex++) {
			colName = this.getAbundances().getColName(abundanceColIndex);
			if(colName.contains("SUR") && this.updateSUR) {
				colName = colName.replace("SUR", "SRF"); //metadata names use SRF instead of SUR
			}
			if(metadataRowNameVersusMetadataRow.containsKey(colName)) {
				matchedColumnNumber++;
			}
		}
		EXPECTED_SAMPLE_NUMBER = matchedColumnNumber;
		// Sized from the count, so the third pass, which uses the same test, fills exactly every
		// row.
		this.setMatchedMetadata(new Matrix(EXPECTED_SAMPLE_NUMBER,this.getMetadata().getMatrix().columns()));
		// Column names come from the metadata as it stands after any transpose.
		this.getMatchedMetadata().setColNames(this._metadata.getColNames());
		System.out.println("Matched metadata row number: " + this.getMatchedMetadata().getMatrix().rows());
		System.out.println("Matched metadata column number: " + this.getMatchedMetadata().getMatrix().columns());
		
		Collection<String> columnsToKeep = new HashSet<String>();
		int matchedMetadataRowIndex = 0;
		// Third pass: rows are filled in abundance column order. columnsToKeep gets the original
		// column name, while the metadata row is named with the rewritten one.
		for (int abundanceColIndex = 0; abundanceColIndex < this.getAbundances().getMatrix().columns(); abundanceColIndex++) {
			colName = this.getAbundances().getColName(abundanceColIndex);
			if(colName.contains("SUR") && this.updateSUR) {
				colName = colName.replace("SUR", "SRF"); //metadata names use SRF instead of SUR
			}
			if(metadataRowNameVersusMetadataRow.containsKey(colName)) {
				columnsToKeep.add(this.getAbundances().getColName(abundanceColIndex));
				this.getMatchedMetadata().setRow(matchedMetadataRowIndex, metadataRowNameVersusMetadataRow.get(colName).toArray());
				this.getMatchedMetadata().setRowName(matchedMetadataRowIndex, colName);
				matchedMetadataRowIndex++;
			} else {
				System.err.println(colName + " not contained in metadata!");
			}
		}
		System.out.println("Keeping the following samples in the count data: " + columnsToKeep.toString());
		System.out.println("Abundance columns before filtering: " + this.getAbundances().getMatrix().columns());
		// The abundances are transposed so that samples are rows, reduced with getSubMatrix to the
		// kept names, and then transposed back at the next line so that samples are columns again.
		this.setMatchedAbundances(MatrixToolsProvider.getSubMatrix(MatrixToolsProvider.getTransposedMatrix(this.getAbundances()),columnsToKeep));
		this.setMatchedAbundances(MatrixToolsProvider.getTransposedMatrix(this.getMatchedAbundances()));
		System.out.println("Matched abundances columns: " + this.getMatchedAbundances().getMatrix().columns());
		
	}
	
	public Matrix getAbundances() {
		return _abundances;
	}

	public void setAbundances(Matrix _abundances) {
		this._abundances = _abundances;
	}

	public Matrix getMetadata() {
		return _metadata;
	}

	public void setMetadata(Matrix _metadata) {
		this._metadata = _metadata;
	}
	
	public Matrix getMatchedMetadata() {
		return _matchedMetadata;
	}

	public void setMatchedMetadata(Matrix _matchedMetadata) {
		this._matchedMetadata = _matchedMetadata;
	}

	public Matrix getMatchedAbundances() {
		return _matchedAbundances;
	}

	public void setMatchedAbundances(Matrix _matchedAbundances) {
		this._matchedAbundances = _matchedAbundances;
	}
	
	public String getSelectorSuffix() {
		return _selectorSuffix;
	}

	public void setSelectorSuffix(String _selectorSuffix) {
		this._selectorSuffix = _selectorSuffix;
	}
	
	public boolean isTransposeMetadata() {
		return _transposeMetadata;
	}

	public void setTransposeMetadata(boolean _transposeMetadata) {
		this._transposeMetadata = _transposeMetadata;
	}
	
	public String getSeparator() {
		return _separator;
	}

	public void setSeparator(String _separator) {
		this._separator = _separator;
	}

	public static void main(String[] args) {
		
		// Fixed at false, so the else branches choose the inputs and the output.
		boolean nanHandled = false;
		String abundancesLocation = "/Users/jdoe/Documents/Results/TARA-indirect-disentangling/Input/ori/phages/bact_phage.10.matrix.SUR.txt";		
		String metadataLocation = "";
		if(nanHandled) {
			metadataLocation = "/Users/jdoe/Documents/Results/TARA-bio-abio/Input/TARA_metadata_processed_noredundantstrict_nanfilled.txt";			
		} else {
			metadataLocation = "/Users/jdoe/Documents/Results/TARA-indirect-disentangling2/Input/envProcessed2/environmental_table_08_5_SUR.parsed_spring_summer2.parsed.txt";
		}
		String metadataMatchedResult = IOTools.getFileWithoutDir(abundancesLocation).replace(".txt", "_matched.txt");
		// The result name is the metadata file name with ".txt" replaced, for example a.txt
		// becomes a_matched.txt. It is written relative to the working directory.
		metadataMatchedResult = IOTools.getFileWithoutDir(metadataLocation).replace(".txt", "_matched.txt");
		Matrix abundanceMatrix = new Matrix();
		Matrix metadataMatrix = new Matrix();
		abundanceMatrix.readMatrix(abundancesLocation, false);
		metadataMatrix.readMatrix(metadataLocation, false);
		TaraMetadataStationMatcher matcher = new TaraMetadataStationMatcher();
		matcher.setAbundances(abundanceMatrix);
		matcher.setMetadata(metadataMatrix);
		// The metadata is transposed before matching. The matched metadata is transposed again
		// when it is written at the else branch below.
		matcher.setTransposeMetadata(true);
		matcher.match();
		if(nanHandled) {
			matcher.getMatchedMetadata().writeMatrix("prokaryotic_counts_matched_strictlynonredundant_nanfilled_TARA_metadata.txt", "\t", true, true);			
		} else {
			MatrixToolsProvider.getTransposedMatrix(matcher.getMatchedMetadata()).writeMatrix(metadataMatchedResult, "\t", true, true);
		}
	}

}
