package be.ac.garvevex.bsb.cooccurrence.resampling;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Down-sizes a matrix to a smaller number of randomly chosen columns. The column numbers are
 * given as a list; each call to prepareMatrix uses the next one.
 */
public class DownSizedMatrixBatchPreparer {

	private Matrix _matrix = new Matrix();
	private List<Integer> _columnNumbers = new ArrayList<Integer>();
	private int _next = 0;

	/**
	 * @throws IllegalStateException when no column number is left
	 */
	public Matrix prepareMatrix(){
		if (_next >= _columnNumbers.size()) throw new IllegalStateException("No column number left to down-size to!");
		LeaveNOutBootstrapper leaver = new LeaveNOutBootstrapper(_matrix);
		leaver.setColNumsToSample(_matrix.getMatrix().columns() - _columnNumbers.get(_next++));
		leaver.bootstrap();
		return leaver.getResampledMatrix();
	}

	public void setMatrix(Matrix matrix) {
		this._matrix = matrix;
	}

	public void setColumnNumberDownSizedMatrix(List<Integer> columnNumbers) {
		this._columnNumbers = columnNumbers;
		this._next = 0;
	}
}
