package be.ac.garvevex.bsb.parsers.util;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

/**
 * Base class of the processing steps working on UJMP object matrices:
 * processMatrix() reads the input matrix and sets the output matrix.
 * Both are empty matrices until set.
 */
public abstract class GenericObjectMatrixProcessor {

	private Matrix _inputMatrix = MatrixFactory.emptyMatrix();
	private DefaultDenseObjectMatrix2D _outputMatrix = new DefaultDenseObjectMatrix2D(0, 0);
	private Logger _logger = Logger.getLogger(getClass().getName());

	public abstract void processMatrix();

	/**
	 * Imports the input matrix from a delimited file (header in row 0). An import
	 * error is logged and leaves the input matrix unchanged.
	 */
	public void setInputMatrixFile(String location, String separator) {
		try {
			_inputMatrix = MatrixFactory.importFromFile(FileFormat.CSV, location, separator);
		} catch (MatrixException e) {
			_logger.error("Could not import " + location + ": " + e.getMessage());
		} catch (IOException e) {
			_logger.error("Could not import " + location + ": " + e.getMessage());
		}
	}

	public Matrix getInputMatrix() {
		return _inputMatrix;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		_inputMatrix = inputMatrix;
	}

	public DefaultDenseObjectMatrix2D getOutputMatrix() {
		return _outputMatrix;
	}

	/**
	 * Keeps the given matrix; a matrix of another kind is copied into an object matrix.
	 */
	public void setOutputMatrix(Matrix outputMatrix) {
		if (outputMatrix instanceof DefaultDenseObjectMatrix2D) {
			_outputMatrix = (DefaultDenseObjectMatrix2D) outputMatrix;
		} else {
			_outputMatrix = new DefaultDenseObjectMatrix2D(outputMatrix);
		}
	}

	public Logger getLogger() {
		return _logger;
	}

	public void setLogger(Logger logger) {
		_logger = logger;
	}
}
