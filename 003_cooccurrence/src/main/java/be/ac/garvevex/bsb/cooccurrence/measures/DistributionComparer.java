package be.ac.garvevex.bsb.cooccurrence.measures;

import cern.colt.matrix.DoubleMatrix1D;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Compares two value distributions with a test run in R (Wilcoxon rank sum test).
 */
public class DistributionComparer {

	public static String WILCOX = "wilcox";
	/** directions: two-sided, x less than y, x greater than y */
	private static String[] ALTERNATIVES = {"two.sided", "less", "greater"};

	private DoubleMatrix1D _x;
	private DoubleMatrix1D _y;
	private int _direction = 0;
	private String _test = WILCOX;
	private RConnection _rConnection;
	private double _pValue = Double.NaN;

	/**
	 * @throws IllegalStateException when R fails or the test is unknown
	 */
	public void compare(){
		if (!_test.equals(WILCOX)) throw new IllegalStateException("Unknown test " + _test + "!");
		try {
			_rConnection.assign("x", _x.toArray());
			_rConnection.assign("y", _y.toArray());
			_pValue = _rConnection.eval("wilcox.test(x, y, alternative=\"" + ALTERNATIVES[_direction] + "\", exact=FALSE)$p.value").asDouble();
		} catch (REngineException | REXPMismatchException e){
			throw new IllegalStateException("R failed to compare the distributions: " + e, e);
		}
	}

	public double getPValue() {
		return _pValue;
	}

	/**
	 * @param direction 0 for two-sided, 1 for x less than y, 2 for x greater than y
	 */
	public void setDirection(int direction) {
		this._direction = direction;
	}

	public void setTest(String test) {
		this._test = test;
	}

	public void setX(DoubleMatrix1D x) {
		this._x = x;
	}

	public void setY(DoubleMatrix1D y) {
		this._y = y;
	}

	public void setRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
	}
}
