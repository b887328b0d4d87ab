package be.ac.garvevex.bsb.cooccurrence.resampling;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Leaves a given number of randomly chosen columns out of a matrix. Each bootstrapper draws from
 * the same seed, so two bootstrappers given matrices with the same column number leave out the
 * same columns (as needed when a matrix and its metadata are subsampled in parallel).
 */
public class LeaveNOutBootstrapper {

	private Matrix _matrix = new Matrix();
	private int _colNumsToSample = 0;
	private Matrix _resampledMatrix;
	private Random _random = new Random(1);

	public LeaveNOutBootstrapper(){
	}

	public LeaveNOutBootstrapper(Matrix matrix){
		this._matrix = matrix;
	}

	/**
	 * @throws IllegalArgumentException when more columns are to be left out than there are
	 */
	public void bootstrap(){
		int columns = _matrix.getMatrix().columns();
		if (_colNumsToSample > columns) throw new IllegalArgumentException("Cannot leave out " + _colNumsToSample + " of " + columns + " columns!");
		List<Integer> indices = new ArrayList<Integer>();
		for (int j = 0; j < columns; j++) indices.add(j);
		Collections.shuffle(indices, _random);
		List<Integer> kept = new ArrayList<Integer>(indices.subList(_colNumsToSample, columns));
		Collections.sort(kept);
		_resampledMatrix = MatrixToolsProvider.getSubMatrixWithColIndices(_matrix, kept);
	}

	public Matrix getResampledMatrix() {
		return _resampledMatrix;
	}

	/**
	 * @param colNumsToSample number of columns to leave out
	 */
	public void setColNumsToSample(int colNumsToSample) {
		this._colNumsToSample = colNumsToSample;
	}
}
