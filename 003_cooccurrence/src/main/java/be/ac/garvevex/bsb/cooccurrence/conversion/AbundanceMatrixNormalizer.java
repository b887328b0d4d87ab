/*
 * Produces a normalized copy of an abundance matrix by running the "/"-separated standardization
 * steps one after another on the same value copy. Each step therefore sees the result of the
 * previous one, e.g. "col_rarefy/col_norm" first down-samples and then turns counts into
 * proportions. When excluding features is switched on, rows marked as features are left out of
 * sums and left unchanged. After normalize, getNormalizedAbundanceMatrix returns a new Matrix that
 * carries the input's names and metadata.
 */
package be.ac.garvevex.bsb.cooccurrence.conversion;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import cern.colt.matrix.DoubleMatrix2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Normalizes an abundance matrix (rows are taxa, columns are samples) by column sums, by row sums
 * or by down-sampling each column to the smallest column sum. The input matrix is not changed.
 */
public class AbundanceMatrixNormalizer {

	public static String COLUMN_NORMALIZATION_BY_SUMDIVISION = "col_norm";
	public static String ROW_NORMALIZATION_BY_SUMDIVISION = "row_norm";
	public static String COLUMN_NORMALIZATION_BY_DOWN_SAMPLING = "col_rarefy";

	private Matrix _abundanceMatrix = new Matrix();
	private Matrix _normalizedAbundanceMatrix;
	private String _standardizationMethods = COLUMN_NORMALIZATION_BY_SUMDIVISION;
	private boolean _excludeFeaturesFromNormalization = false;
	/**
	 * Unseeded, so down-sampling gives different counts on each run.
	 */
	private Random _random = new Random();

	public AbundanceMatrixNormalizer(){
	}

	public AbundanceMatrixNormalizer(Matrix abundanceMatrix){
		this._abundanceMatrix = abundanceMatrix;
	}

	/**
	 * Never skips a row unless exclusion is on. With exclusion on, a row is a feature only when
	 * its feature annotation, as a string, equals FEATURE_PRESENT_VALUE.
	 */
	private boolean skipRow(int row){
		if (!_excludeFeaturesFromNormalization) return false;
		Object value = _abundanceMatrix.getRowMetaAnnotation(row, FeatureMatrixLoader.IS_FEATURE_ATTRIB);
		return value != null && value.toString().equals(String.valueOf(FeatureMatrixLoader.FEATURE_PRESENT_VALUE));
	}

	/**
	 * Applies the "/"-separated standardization methods in order.
	 * @throws IllegalArgumentException for an unknown method
	 */
	public void normalize(){
		DoubleMatrix2D values = _abundanceMatrix.getMatrix().copy();
		for (String method : _standardizationMethods.split("/")){
			if (method.equals(COLUMN_NORMALIZATION_BY_SUMDIVISION)){
				for (int j = 0; j < values.columns(); j++){
					double sum = 0;
					// Example: a column [2, 6] has sum 8 and becomes [0.25, 0.75]. A column
					// summing to 0 is left as it is, which avoids dividing by zero.
					for (int i = 0; i < values.rows(); i++) if (!skipRow(i)) sum += values.getQuick(i, j);
					for (int i = 0; i < values.rows(); i++) if (!skipRow(i) && sum != 0) values.setQuick(i, j, values.getQuick(i, j) / sum);
				}
			} else if (method.equals(ROW_NORMALIZATION_BY_SUMDIVISION)){
				for (int i = 0; i < values.rows(); i++){
					// The row sum covers all columns, and the row is left unchanged when it is a
					// skipped feature or sums to 0.
					double sum = values.viewRow(i).zSum();
					if (!skipRow(i) && sum != 0) for (int j = 0; j < values.columns(); j++) values.setQuick(i, j, values.getQuick(i, j) / sum);
				}
			} else if (method.equals(COLUMN_NORMALIZATION_BY_DOWN_SAMPLING)){
				downSample(values);
			} else {
				throw new IllegalArgumentException("Unknown standardization method " + method + "!");
			}
		}
		Matrix normalized = new Matrix(values.rows(), values.columns());
		normalized.setMatrix(values);
		normalized.setRowNames(_abundanceMatrix.getRowNames());
		normalized.setColNames(_abundanceMatrix.getColNames());
		normalized.setName(_abundanceMatrix.getName());
		// Copies the input's metadata onto the result, so that row meta annotations such as the
		// feature flag stay available.
		_abundanceMatrix.copyMetadataToTargetMatrix(normalized);
		_normalizedAbundanceMatrix = normalized;
	}

	/*
	 * Draws, without replacement, as many counts from each column as the smallest column holds.
	 */
	private void downSample(DoubleMatrix2D values){
		// Counts are floored before summing, so fractional parts never count as reads. Skipped
		// rows do not add to the minimum.
		double min = Double.MAX_VALUE;
		for (int j = 0; j < values.columns(); j++){
			double sum = 0;
			for (int i = 0; i < values.rows(); i++) if (!skipRow(i)) sum += Math.floor(values.getQuick(i, j));
			min = Math.min(min, sum);
		}
		for (int j = 0; j < values.columns(); j++){
			List<Integer> reads = new ArrayList<Integer>();
			for (int i = 0; i < values.rows(); i++){
				if (skipRow(i)) continue;
				for (int c = 0; c < (int)Math.floor(values.getQuick(i, j)); c++) reads.add(i);
				// Every non-skipped entry is reset to 0 and then refilled from the drawn reads;
				// skipped rows keep their original values.
				values.setQuick(i, j, 0);
			}
			Collections.shuffle(reads, _random);
			// Each column has at least min reads because min is the smallest column total.
			// Example: with column totals 10 and 4, both columns end up with exactly 4 reads.
			for (int r = 0; r < (int)min; r++) values.setQuick(reads.get(r), j, values.getQuick(reads.get(r), j) + 1);
		}
	}

	public Matrix getNormalizedAbundanceMatrix() {
		return _normalizedAbundanceMatrix;
	}

	public void setAbundanceMatrix(Matrix abundanceMatrix) {
		this._abundanceMatrix = abundanceMatrix;
	}

	public void setStandardizationMethods(String standardizationMethods) {
		this._standardizationMethods = standardizationMethods;
	}

	public void setExcludeFeaturesFromNormalization(boolean exclude) {
		this._excludeFeaturesFromNormalization = exclude;
	}
}
