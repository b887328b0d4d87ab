package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a matrix into windows of consecutive columns (window size columns, the next window starting
 * step size columns further) and writes each full window to the output folder. Rows named as
 * features go to a separate file per window, the other rows to the main file.
 */
public class SlidingWindowMatrixSplitter {

	private Matrix _inputMatrix = new Matrix();
	private int _windowSize = 30;
	private int _stepSize = 30;
	private String _features = "";
	private String _outputFolder = "";
	private String _printSumOfFeature = "";
	private int _windowNumber = 0;

	/**
	 * Writes window k as name_window_k.txt (and name_window_k_features.txt when features are set)
	 * and prints the sum of the feature to print over the window's columns.
	 */
	public void split() {
		List<String> features = new ArrayList<String>();
		if (!_features.isEmpty()) {
			for (String feature : DiverseTools.stringToList(_features, "/")) {
				if (_inputMatrix.hasRowName(feature)) {
					features.add(feature);
				}
			}
		}
		int sumIndex = _printSumOfFeature.isEmpty() ? -1 : _inputMatrix.getIndexOfRowName(_printSumOfFeature);
		int step = Math.max(_stepSize, 1);
		int columns = _inputMatrix.getMatrix().columns();
		_windowNumber = 0;
		for (int start = 0; start + _windowSize <= columns; start += step) {
			List<Integer> colIndices = new ArrayList<Integer>();
			for (int col = start; col < start + _windowSize; col++) {
				colIndices.add(col);
			}
			Matrix window = MatrixToolsProvider.getSubMatrixWithColIndices(_inputMatrix, colIndices);
			String location = _outputFolder + File.separator + _inputMatrix.getName() + "_window_" + _windowNumber;
			MatrixToolsProvider.getSubmatrixWithoutRows(window, features).writeMatrix(location + ".txt", "\t", true, true);
			if (!features.isEmpty()) {
				MatrixToolsProvider.getSubMatrix(window, features).writeMatrix(location + "_features.txt", "\t", true, true);
			}
			if (sumIndex >= 0) {
				System.out.println("Sum of " + _printSumOfFeature + " in window " + _windowNumber + ": "
						+ StatsProvider.getSum(window.getMatrix().viewRow(sumIndex), true));
			}
			_windowNumber++;
		}
	}

	public void setInputMatrix(Matrix inputMatrix) {
		_inputMatrix = inputMatrix;
	}

	public void setWindowSize(int windowSize) {
		_windowSize = windowSize;
	}

	public void setStepSize(int stepSize) {
		_stepSize = stepSize;
	}

	/**
	 * @param features feature row names separated by "/"
	 */
	public void setFeatures(String features) {
		_features = features;
	}

	public void setOutputFolder(String outputFolder) {
		_outputFolder = outputFolder;
	}

	public void setPrintSumOfFeature(String feature) {
		_printSumOfFeature = feature;
	}

	@Override
	public String toString() {
		return "# SlidingWindowMatrixSplitter\n# Window size=" + _windowSize + "\n# Step size=" + _stepSize
				+ "\n# Windows written=" + _windowNumber + "\n";
	}
}
