package be.ac.garvevex.bsb.cooccurrence.core;

import cern.colt.matrix.DoubleMatrix1D;

/**
 * Computes the p-value of an observed score from scores obtained on randomized data. The
 * distribution-free p-value is the fraction of random scores at least as extreme as the observed
 * one, counting the observed score itself: (hits + 1) / (random score number + 1).
 */
public class PValueProvider {

	public static String PVAL_DISTRIB_FREE = "distribution-free";
	/** small scores are extreme */
	public static String LEFT_TAIL = "left";
	/** large scores are extreme */
	public static String RIGHT_TAIL = "right";

	private double _oriScore = Double.NaN;
	private DoubleMatrix1D _randomScores;
	private String _pValMethod = PVAL_DISTRIB_FREE;
	private String _tail = RIGHT_TAIL;
	private double _pValue = Double.NaN;

	/**
	 * @throws IllegalStateException for an unknown method or tail, or without random scores
	 */
	public void computePValue(){
		if (!_pValMethod.equals(PVAL_DISTRIB_FREE) || !(_tail.equals(LEFT_TAIL) || _tail.equals(RIGHT_TAIL))){
			throw new IllegalStateException("Unknown p-value method " + _pValMethod + " or tail " + _tail + "!");
		}
		if (_randomScores == null || _randomScores.size() == 0){
			throw new IllegalStateException("No random scores given!");
		}
		int hits = 0;
		for (int i = 0; i < _randomScores.size(); i++){
			double score = _randomScores.get(i);
			if (_tail.equals(LEFT_TAIL) ? score <= _oriScore : score >= _oriScore) hits++;
		}
		_pValue = (hits + 1.0) / (_randomScores.size() + 1.0);
	}

	public String toString(){
		return "PValueProvider: observed score " + _oriScore + ", " + (_randomScores == null ? 0 : _randomScores.size())
				+ " random scores, " + _tail + " tail, p-value " + _pValue;
	}

	public double getPValue() {
		return _pValue;
	}

	public void setOriScore(double oriScore) {
		this._oriScore = oriScore;
	}

	public void setRandomScores(DoubleMatrix1D randomScores) {
		this._randomScores = randomScores;
	}

	public void setPValMethod(String pValMethod) {
		this._pValMethod = pValMethod;
	}

	public void setTail(String tail) {
		this._tail = tail;
	}
}
