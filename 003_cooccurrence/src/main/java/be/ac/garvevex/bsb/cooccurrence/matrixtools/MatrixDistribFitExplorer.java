/*
 * Computes a Dirichlet-multinomial fit in R and keeps its results in Java fields.
 * computeProperties needs setInputMatrix and setRConnection first. It copies the matrix to R,
 * checks that dirmult loads, fits it, and stores pi, theta and the log-likelihood for the getters.
 * Until then the probabilities are null and theta and the log-likelihood are NaN.
 */
package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Fits a Dirichlet-multinomial to a count matrix (rows taxa, columns samples; values rounded)
 * with R's dirmult package: taxon probabilities pi, overdispersion theta and log-likelihood.
 */
public class MatrixDistribFitExplorer {

	private Matrix _inputMatrix;
	private RConnection _rConnection;
	private DoubleMatrix1D _probabilities;
	private Double _theta = Double.NaN;
	private Double _logLikelihood = Double.NaN;

	/**
	 * @throws IllegalStateException when R or dirmult fails
	 */
	public void computeProperties(){
		try {
			PlotTools.transferMatrixToR(_inputMatrix, "dmcounts", _rConnection);
			// require returns FALSE instead of raising an error when the package is absent, and
			// its warning is suppressed. That result is turned into a string so a missing package
			// is caught by a plain comparison.
			String loaded = _rConnection.eval("as.character(suppressWarnings(require(dirmult, quietly=TRUE)))").asString();
			if (!loaded.equals("TRUE")) throw new IllegalStateException("R package dirmult is not installed!");
			// dirmult expects samples as rows, hence the transpose; rounding turns non-integer
			// values into counts.
			_rConnection.voidEval("dmfit <- dirmult(t(round(dmcounts)), trace=FALSE)");
			_probabilities = new DenseDoubleMatrix1D(_rConnection.eval("as.numeric(dmfit$pi)").asDoubles());
			_theta = _rConnection.eval("as.numeric(dmfit$theta)").asDouble();
			_logLikelihood = _rConnection.eval("as.numeric(dmfit$loglik)").asDouble();
		} catch (REngineException | REXPMismatchException e){
			throw new IllegalStateException("Dirichlet-multinomial fit in R failed: " + e, e);
		}
	}

	public DoubleMatrix1D getProbabilities() {
		return _probabilities;
	}

	public Double getTheta() {
		return _theta;
	}

	public Double getLogLikelihood() {
		return _logLikelihood;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		this._inputMatrix = inputMatrix;
	}

	public void setRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
	}
}
