package be.ac.garvevex.bsb.parsers.util;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Splits categoric features into binary ones. The input has the sample names in
 * its first line and one feature per following line (feature name, then one value
 * per sample). Each category c of a feature f gives a row "f_c" of the feature matrix
 * with 1 for the samples of that category, 0 for the others and NaN for missing values
 * (empty, NA or NaN).
 */
public class CategoricFeaturesToBinaryConverter extends GenericDelimFlatFileParser {

	private Matrix _featureMatrix = new Matrix();
	private String[] _colNames = new String[0];
	private List<String> _rowNames = new ArrayList<String>();
	private List<double[]> _rows = new ArrayList<double[]>();

	public CategoricFeaturesToBinaryConverter() {
		super.init();
	}

	@Override
	public void parse() {
		_rowNames.clear();
		_rows.clear();
		super.goThroughLines();
		_featureMatrix = new Matrix(_rows.size(), _colNames.length);
		for (int j = 0; j < _colNames.length; j++) {
			_featureMatrix.setColName(j, _colNames[j]);
		}
		for (int i = 0; i < _rows.size(); i++) {
			_featureMatrix.setRowName(i, _rowNames.get(i));
			_featureMatrix.setRow(i, _rows.get(i));
		}
	}

	private static boolean isMissing(String value) {
		return value.isEmpty() || value.equals("NA") || value.equals("NaN");
	}

	@Override
	protected String processLine(String line) {
		String[] fields = line.split(getInputDelimiter(), -1);
		if (getLineCounter() == 0) {
			_colNames = new String[fields.length - 1];
			for (int j = 1; j < fields.length; j++) {
				_colNames[j - 1] = fields[j].trim();
			}
			return "";
		}
		TreeSet<String> categories = new TreeSet<String>();
		for (int j = 1; j < fields.length; j++) {
			if (!isMissing(fields[j].trim())) {
				categories.add(fields[j].trim());
			}
		}
		for (String category : categories) {
			double[] row = new double[_colNames.length];
			for (int j = 1; j < fields.length && j <= row.length; j++) {
				String value = fields[j].trim();
				row[j - 1] = isMissing(value) ? Double.NaN : (value.equals(category) ? 1.0 : 0.0);
			}
			_rowNames.add(fields[0].trim() + "_" + category);
			_rows.add(row);
		}
		return "";
	}

	public Matrix getFeatureMatrix() {
		return _featureMatrix;
	}
}
