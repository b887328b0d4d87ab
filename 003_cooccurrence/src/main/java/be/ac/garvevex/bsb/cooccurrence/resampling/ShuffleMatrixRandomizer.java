package be.ac.garvevex.bsb.cooccurrence.resampling;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import cern.colt.matrix.DoubleMatrix2D;

import java.util.Random;

/**
 * Randomizes a matrix: randomize() permutes the values within each row ("rows") or within each
 * row and then within each column ("both"), the given number of times; resample() draws the
 * values of each row (or, with "both", of the whole matrix) with replacement, once per round.
 * Names are kept and the input matrix is not changed.
 */
public class ShuffleMatrixRandomizer {

	private Matrix _matrix;
	private String _mode;
	private int _rounds;
	private Matrix _resampledMatrix;
	private Random _random = new Random();

	/**
	 * @param mode "rows" or "both"
	 * @param rounds number of times the shuffle or draw is repeated
	 * @throws IllegalArgumentException for another mode
	 */
	public ShuffleMatrixRandomizer(Matrix matrix, String mode, int rounds){
		if (!mode.equals("rows") && !mode.equals("both")) throw new IllegalArgumentException("Unknown mode " + mode + "!");
		this._matrix = matrix;
		this._mode = mode;
		this._rounds = rounds;
	}

	private void shuffleRow(DoubleMatrix2D values, int row){
		for (int j = values.columns() - 1; j > 0; j--){
			int k = _random.nextInt(j + 1);
			double tmp = values.getQuick(row, j);
			values.setQuick(row, j, values.getQuick(row, k));
			values.setQuick(row, k, tmp);
		}
	}

	public void randomize(){
		DoubleMatrix2D values = _matrix.getMatrix().copy();
		for (int round = 0; round < _rounds; round++){
			for (int i = 0; i < values.rows(); i++) shuffleRow(values, i);
			if (_mode.equals("both")){
				DoubleMatrix2D transposed = values.viewDice();
				for (int j = 0; j < transposed.rows(); j++) shuffleRow(transposed, j);
			}
		}
		setResult(values);
	}

	public void resample(){
		DoubleMatrix2D source = _matrix.getMatrix().copy();
		DoubleMatrix2D values = source.copy();
		for (int round = 0; round < _rounds; round++){
			for (int i = 0; i < values.rows(); i++){
				for (int j = 0; j < values.columns(); j++){
					if (_mode.equals("both")) values.setQuick(i, j, source.getQuick(_random.nextInt(source.rows()), _random.nextInt(source.columns())));
					else values.setQuick(i, j, source.getQuick(i, _random.nextInt(source.columns())));
				}
			}
			source = values.copy();
		}
		setResult(values);
	}

	private void setResult(DoubleMatrix2D values){
		_resampledMatrix = new Matrix(values.rows(), values.columns());
		_resampledMatrix.setMatrix(values);
		_resampledMatrix.setRowNames(_matrix.getRowNames().clone());
		_resampledMatrix.setColNames(_matrix.getColNames().clone());
		_resampledMatrix.setName(_matrix.getName());
	}

	public Matrix getResampledMatrix() {
		return _resampledMatrix;
	}
}
