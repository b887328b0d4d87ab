/*
 * Filters a matrix by applying the named filters in order, each one to the result of the previous,
 * so "row_minocc/col_minsum" with "90/1000" first drops sparse rows and then drops columns with
 * small totals. Each step builds a new Matrix through MatrixToolsProvider. A report of the removed
 * rows and columns builds up as the steps run, and toString returns it. Removed rows that are not
 * features can be summed into one extra row instead of being discarded.
 */
package be.ac.garvevex.bsb.cooccurrence.conversion;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import cern.colt.matrix.DoubleMatrix2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters rows and columns of a matrix. Filter methods and their numbers are given as
 * "/"-separated lists in the same order, e.g. "row_minocc/col_minsum" with "90/1000".
 */
public class MatrixFilterer {

	/** keeps rows with at least the given number of non-zero entries */
	public static String ROW_MIN_OCCURRENCE = "row_minocc";
	/** keeps columns whose sum is at least the given number */
	public static String COLUMN_MIN_SUM = "col_minsum";
	/**
	 * Row name of the extra row that holds the summed non-feature rows removed by the occurrence
	 * filter.
	 */
	public static String NAME_SUMMED_FILTERED_NON_FEAT_ROW = "summed-nonfeat-rows";

	private Matrix _matrix = new Matrix();
	private Matrix _filteredMatrix;
	private String _filterMethods = "";
	private String _filterNumbers = "";
	private boolean _sumFilteredNonFeatRowsAndAddAsUnclassified = false;
	/**
	 * Rebuilt from the start by each filter call, so toString only describes the last run.
	 */
	private String _report = "";

	public MatrixFilterer(){
	}

	public MatrixFilterer(Matrix matrix){
		this._matrix = matrix;
	}

	/**
	 * A row counts as a feature only when its feature annotation, as a string, equals
	 * FEATURE_PRESENT_VALUE; a missing annotation means not a feature.
	 */
	private boolean isFeature(Matrix matrix, int row){
		Object value = matrix.getRowMetaAnnotation(row, FeatureMatrixLoader.IS_FEATURE_ATTRIB);
		return value != null && value.toString().equals(String.valueOf(FeatureMatrixLoader.FEATURE_PRESENT_VALUE));
	}

	/**
	 * Applies the filters in the given order.
	 * @throws IllegalArgumentException when methods and numbers do not pair up or a method is unknown
	 */
	public void filter(){
		// Blank methods and blank numbers both give zero filters. The result is then the input
		// matrix itself, not a copy.
		String[] methods = _filterMethods.trim().length() == 0 ? new String[0] : _filterMethods.split("/");
		String[] numbers = _filterNumbers.trim().length() == 0 ? new String[0] : _filterNumbers.split("/");
		// Methods and numbers pair up by position, so their counts must match.
		if (methods.length != numbers.length){
			throw new IllegalArgumentException("Filter methods " + _filterMethods + " and numbers " + _filterNumbers + " differ in number!");
		}
		Matrix current = _matrix;
		_report = "Input matrix: " + current.getMatrix().rows() + " rows, " + current.getMatrix().columns() + " columns\n";
		for (int m = 0; m < methods.length; m++){
			// Numbers are read as doubles even for counts, so a value such as 2.5 keeps rows with
			// 3 or more occurrences.
			double number = Double.parseDouble(numbers[m].trim());
			DoubleMatrix2D values = current.getMatrix();
			if (methods[m].equals(ROW_MIN_OCCURRENCE)){
				List<String> kept = new ArrayList<String>();
				List<Integer> removed = new ArrayList<Integer>();
				for (int i = 0; i < values.rows(); i++){
					int occ = 0;
					for (int j = 0; j < values.columns(); j++){
						// NaN entries do not count as occurrences. Example: the row [0, 3, NaN, 1]
						// has 2 occurrences and passes a threshold of 2.
						if (values.getQuick(i, j) != 0 && !Double.isNaN(values.getQuick(i, j))) occ++;
					}
					if (occ >= number) kept.add(current.getRowName(i));
					else removed.add(i);
				}
				// Rows are selected by name here, whereas the column filter below selects columns
				// by index.
				Matrix filtered = MatrixToolsProvider.getSubMatrix(current, kept);
				// Once any row is removed, the summed row is added even when every removed row is
				// a feature, and in that case it holds zeros.
				if (_sumFilteredNonFeatRowsAndAddAsUnclassified && !removed.isEmpty()){
					Matrix summed = new Matrix(1, values.columns());
					summed.setRowName(0, NAME_SUMMED_FILTERED_NON_FEAT_ROW);
					for (int j = 0; j < values.columns(); j++){
						summed.setColName(j, current.getColName(j));
						double sum = 0;
						for (Integer i : removed){
							if (!isFeature(current, i)) sum += values.getQuick(i, j);
						}
						summed.getMatrix().setQuick(0, j, sum);
					}
					filtered = MatrixToolsProvider.mergeMatricesRowWise(filtered, summed);
				}
				_report += methods[m] + " " + numbers[m] + ": removed " + removed.size() + " rows\n";
				current = filtered;
			} else if (methods[m].equals(COLUMN_MIN_SUM)){
				List<Integer> kept = new ArrayList<Integer>();
				for (int j = 0; j < values.columns(); j++){
					// A NaN entry makes the column sum NaN, and NaN fails the comparison, so that
					// column is removed.
					if (values.viewColumn(j).zSum() >= number) kept.add(j);
				}
				_report += methods[m] + " " + numbers[m] + ": removed " + (values.columns() - kept.size()) + " columns\n";
				current = MatrixToolsProvider.getSubMatrixWithColIndices(current, kept);
			} else {
				throw new IllegalArgumentException("Unknown filter method " + methods[m] + "!");
			}
		}
		_filteredMatrix = current;
		_report += "Filtered matrix: " + current.getMatrix().rows() + " rows, " + current.getMatrix().columns() + " columns";
	}

	public String toString(){
		return "MatrixFilterer\n" + _report;
	}

	public Matrix getFilteredMatrix() {
		return _filteredMatrix;
	}

	public void setMatrix(Matrix matrix) {
		this._matrix = matrix;
	}

	/**
	 * Does the same thing as setMatrix.
	 */
	public void setInput(Matrix matrix) {
		this._matrix = matrix;
	}

	public void setFilterMethods(String filterMethods) {
		this._filterMethods = filterMethods;
	}

	public void setFilterNumbers(String filterNumbers) {
		this._filterNumbers = filterNumbers;
	}

	public void setSumFilteredNonFeatRowsAndAddAsUnclassified(boolean sum) {
		this._sumFilteredNonFeatRowsAndAddAsUnclassified = sum;
	}
}
