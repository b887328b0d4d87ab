package be.ac.garvevex.bsb.cooccurrence.conversion;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import cern.colt.matrix.DoubleMatrix2D;

/**
 * Converts an abundance matrix into a presence/absence (1/0) matrix. With the "user" conversion
 * method, entries at or above the lower threshold count as present.
 */
public class AbundanceToIncidenceMatrixConverter {

	private Matrix _abundanceMatrix = new Matrix();
	private Matrix _incidenceMatrix;
	private String _conversionMethod = "user";
	private double _lowerThreshold = 1.0;

	/**
	 * @throws IllegalArgumentException for a conversion method other than "user"
	 */
	public void computeIncidenceMatrices(){
		if (!_conversionMethod.equals("user")){
			throw new IllegalArgumentException("Unknown conversion method " + _conversionMethod + "!");
		}
		DoubleMatrix2D values = _abundanceMatrix.getMatrix().copy();
		for (int i = 0; i < values.rows(); i++){
			for (int j = 0; j < values.columns(); j++){
				values.setQuick(i, j, values.getQuick(i, j) >= _lowerThreshold ? 1 : 0);
			}
		}
		_incidenceMatrix = new Matrix(values.rows(), values.columns());
		_incidenceMatrix.setMatrix(values);
		_incidenceMatrix.setRowNames(_abundanceMatrix.getRowNames());
		_incidenceMatrix.setColNames(_abundanceMatrix.getColNames());
		_incidenceMatrix.setName(_abundanceMatrix.getName());
	}

	public Matrix getIncidenceMatrix() {
		return _incidenceMatrix;
	}

	public void setAbundanceMatrix(Matrix abundanceMatrix) {
		this._abundanceMatrix = abundanceMatrix;
	}

	public void setConversionMethod(String conversionMethod) {
		this._conversionMethod = conversionMethod;
	}

	public void setLowerThreshold(double lowerThreshold) {
		this._lowerThreshold = lowerThreshold;
	}
}
