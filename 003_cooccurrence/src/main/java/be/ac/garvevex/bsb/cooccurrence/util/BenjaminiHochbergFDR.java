package be.ac.garvevex.bsb.cooccurrence.util;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Benjamini-Hochberg (or, with setYekutieli, Benjamini-Yekutieli) adjustment of p-values for
 * multiple testing. Adjusted values are returned in the order of the input; NaN p-values are not
 * counted as tests and stay NaN.
 */
public class BenjaminiHochbergFDR {

	private DoubleMatrix1D _pValues;
	private DoubleMatrix1D _adjustedPvalues;
	private boolean _yekutieli = false;

	public BenjaminiHochbergFDR(DoubleMatrix1D pValues) {
		_pValues = pValues;
	}

	public void calculate() {
		_adjustedPvalues = _pValues.copy();
		final DoubleMatrix1D p = _pValues;
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < p.size(); i++) {
			if (!Double.isNaN(p.get(i))) {
				order.add(i);
			}
		}
		Collections.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(p.get(a), p.get(b));
			}
		});
		int m = order.size();
		double factor = 1;
		if (_yekutieli) {
			factor = 0;
			for (int k = 1; k <= m; k++) {
				factor += 1.0 / k;
			}
		}
		// step-up: walk from the largest p-value down, keeping the running minimum
		double min = 1;
		for (int rank = m; rank >= 1; rank--) {
			int index = order.get(rank - 1);
			min = Math.min(min, p.get(index) * m * factor / rank);
			_adjustedPvalues.set(index, min);
		}
	}

	public DoubleMatrix1D getAdjustedPvalues() {
		return _adjustedPvalues;
	}

	public void setYekutieli(boolean yekutieli) {
		_yekutieli = yekutieli;
	}
}
