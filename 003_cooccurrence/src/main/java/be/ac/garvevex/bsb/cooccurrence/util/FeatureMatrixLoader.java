package be.ac.garvevex.bsb.cooccurrence.util;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Appends feature rows (e.g. metadata or environmental variables per sample) to an abundance
 * matrix whose columns are samples. Each row of the result is annotated in the row metadata with
 * IS_FEATURE_ATTRIB: FEATURE_PRESENT_VALUE for feature rows, FEATURE_ABSENT_VALUE for the others.
 */
public class FeatureMatrixLoader {

	public static String IS_FEATURE_ATTRIB = "isFeature";
	public static String FEATURE_PRESENT_VALUE = "true";
	public static String FEATURE_ABSENT_VALUE = "false";

	private static Logger logger = Logger.getLogger(FeatureMatrixLoader.class);

	private Matrix _abundances;
	private Matrix _features;
	private Matrix _matrixWithFeatures;
	private boolean _transposeFeatures = false;
	private boolean _matchFeatures = false;

	public FeatureMatrixLoader(Matrix abundances, Matrix features) {
		_abundances = abundances;
		_features = features;
	}

	/** Reads the features from a matrix file. */
	public FeatureMatrixLoader(Matrix abundances, String featureFileLocation, boolean transposeFeatures) {
		_abundances = abundances;
		_features = new Matrix();
		_features.readMatrix(featureFileLocation, false);
		_transposeFeatures = transposeFeatures;
	}

	/**
	 * Merges features and abundances. With matching, only the samples (columns) present in both
	 * are kept, in the order of the abundance matrix; without, the features must have the same
	 * samples as the abundances.
	 */
	public void loadFeatures() {
		if (_transposeFeatures) {
			_features = MatrixToolsProvider.getTransposedMatrix(_features);
		}
		Matrix abundances = _abundances;
		if (_matchFeatures) {
			List<String> shared = new ArrayList<String>();
			for (String sample : _abundances.getColNames()) {
				if (_features.getIndexOfColName(sample) >= 0) {
					shared.add(sample);
				}
			}
			logger.info(shared.size() + " samples are shared by abundances (" + _abundances.getMatrix().columns()
					+ " samples) and features (" + _features.getMatrix().columns() + " samples).");
			abundances = MatrixToolsProvider.getSubMatrixWithColumns(_abundances, shared);
			_features = MatrixToolsProvider.getSubMatrixWithColumns(_features, shared);
		}
		_matrixWithFeatures = MatrixToolsProvider.mergeMatricesRowWise(abundances, _features);
		for (int i = 0; i < _matrixWithFeatures.getMatrix().rows(); i++) {
			boolean feature = i >= abundances.getMatrix().rows();
			_matrixWithFeatures.getRowMetaData().force(_matrixWithFeatures.getRowName(i), IS_FEATURE_ATTRIB,
					feature ? FEATURE_PRESENT_VALUE : FEATURE_ABSENT_VALUE);
		}
	}

	public Matrix getMatrixWithFeatures() {
		return _matrixWithFeatures;
	}

	public Matrix getFeatureMatrix() {
		return _features;
	}

	public void setFeatureMatrix(Matrix features) {
		_features = features;
	}

	public void setTransposeFeatures(boolean transposeFeatures) {
		_transposeFeatures = transposeFeatures;
	}

	public void setMatchFeatures(boolean matchFeatures) {
		_matchFeatures = matchFeatures;
	}

	public Logger getLogger() {
		return logger;
	}
}
