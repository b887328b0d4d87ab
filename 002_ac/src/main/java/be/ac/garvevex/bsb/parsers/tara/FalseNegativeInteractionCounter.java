/*
 * Determines which confirmed false-negative interaction ids appear in a delimited file of
 * interactions found in matrices, optionally limited to matrices whose name contains one text or
 * excluding those that contain another. parse() first collects ids from that file through
 * processLine. It then asks ConfirmedInteractionsProvider, built from the mapping and
 * false-negative files, for all confirmed ids and splits them into present and absent. Counts go
 * to standard output, and both id sets can be written as one-column files.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the number of false negative interactions present in the matrices.
 * 
 */
public class FalseNegativeInteractionCounter extends GenericDelimFlatFileParser {

	/**
	 * Fixed totals printed by parse(); they are not derived from any input.
	 */
	private static int NUMBER_CONFIRMED = 270;
	private static int NUMBER_CONFIRMED_FN = 248;
	/**
	 * Filled by processLine with column-0 ids; as a set, a repeated id counts once.
	 */
	private Set<String> _falseNegativeInteractionIdentifiersPresentInMatrices = new HashSet<String>();
	private String _matrixId = "";
	private String _omitMatrixId = "";
	private String _mappingFileLocation = "";
	private String _falseNegativeFileLocation = "";

	public FalseNegativeInteractionCounter() {
		super.init();
	}

	@Override
	public void parse() {
		super.goThroughLines();
		System.out.println("Number of confirmed interactions: " + NUMBER_CONFIRMED);
		System.out.println("Number of confirmed false negative interactions: " + NUMBER_CONFIRMED_FN);
		System.out.println("Matrix filter: " + this.getMatrixId());
		System.out.println("Number of false negatives present in matrices: " + this._falseNegativeInteractionIdentifiersPresentInMatrices.size());
		// This count subtracts from the fixed constant, so it can differ from the size of the
		// absent set built below from the provider's ids.
		System.out.println("Number of false negatives absent in matrices: " + (NUMBER_CONFIRMED_FN - this._falseNegativeInteractionIdentifiersPresentInMatrices.size()));
		ConfirmedInteractionsProvider provider = new ConfirmedInteractionsProvider();
		provider.setInputLocation(this.getMappingFileLocation());
		provider.setFalseNegativesLocation(this.getFalseNegativeFileLocation());
		provider.parse();
		Set<String> falseNegativeIdsAbsentInMatrices = new HashSet<String>();
		// Any provider id not collected from the input file counts as absent.
		for (String interactionId : provider.getInteractionIds()) {
			if (!_falseNegativeInteractionIdentifiersPresentInMatrices.contains(interactionId)) {
				falseNegativeIdsAbsentInMatrices.add(interactionId);
			}
		}
		// File names append a suffix and the matrix filter to the output prefix: prefix
		// "falseNegativeInteractions" with no filter gives
		// "falseNegativeInteractions_presentInMatrices.txt".
		if (!this.getOutputLocation().isEmpty()) {
			IOTools.exportCollectionToOneColumnFile(_falseNegativeInteractionIdentifiersPresentInMatrices, this.getOutputLocation() + "_presentInMatrices"
					+ this.getMatrixId() + ".txt", "");
			IOTools.exportCollectionToOneColumnFile(falseNegativeIdsAbsentInMatrices, this.getOutputLocation() + "_absentInMatrices" + this.getMatrixId()
					+ ".txt", "");
		}
	}

	@Override
	protected String processLine(String line) {
		String[] splitted = line.split(super.getInputDelimiter());
		// Skips the header, then keeps a row only if column 3 contains the matrix id and does not
		// contain the omit id; an empty value bypasses that test. Matching is by substring, so one
		// id can match several matrix names.
		if (this.getLineCounter() > 0 && (this.getMatrixId().isEmpty() || splitted[3].contains(this.getMatrixId()))
		&& (this.getOmitMatrixId().isEmpty() || !splitted[3].contains(this.getOmitMatrixId()))) {
			_falseNegativeInteractionIdentifiersPresentInMatrices.add(splitted[0]);
		}
		return "";
	}

	public String getMatrixId() {
		return _matrixId;
	}

	public void setMatrixId(String _matrixId) {
		this._matrixId = _matrixId;
	}

	public String getOmitMatrixId() {
		return _omitMatrixId;
	}

	public void setOmitMatrixId(String _omitMatrixId) {
		this._omitMatrixId = _omitMatrixId;
	}

	public String getMappingFileLocation() {
		return _mappingFileLocation;
	}

	public void setMappingFileLocation(String _mappingFileLocation) {
		this._mappingFileLocation = _mappingFileLocation;
	}

	public String getFalseNegativeFileLocation() {
		return _falseNegativeFileLocation;
	}

	public void setFalseNegativeFileLocation(String _falseNegativeFileLocation) {
		this._falseNegativeFileLocation = _falseNegativeFileLocation;
	}

	/**
	 * Runs with no matrix filter, so every data row of the input is counted.
	 */
	public static void main(String[] args) {
		String mappingFileLocation = "/Users/jdoe/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round3/ori/barcodes_2_interactant_pairs5.txt";
		String falseNegativeFile = "/Users/jdoe/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round3/FN.txt";
		String falseNegativesInMatricesLocation = "/Users/jdoe/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round3/parsed/falseNegativeInteractionsPresentInMatrices.txt";

		FalseNegativeInteractionCounter counter = new FalseNegativeInteractionCounter();
		counter.setInputLocation(falseNegativesInMatricesLocation);
		counter.setMappingFileLocation(mappingFileLocation);
		counter.setFalseNegativeFileLocation(falseNegativeFile);
		counter.setOutputLocation("falseNegativeInteractions");
		counter.parse();

	}

}
