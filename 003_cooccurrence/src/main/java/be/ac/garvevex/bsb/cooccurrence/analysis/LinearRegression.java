/*
 * Fits y against x in an R session reached through Rserve, and keeps the slope, the intercept, the
 * slope p-value, the adjusted R² and, optionally, the names of outlying points for toString and
 * the getters. The setters must supply x, y and the connection before doLinearRegression runs.
 * That method leaves the R variables lrx, lry and lrfit in the session, and plotLinearRegression
 * reads them, so a plot must follow a regression on the same connection.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import cern.colt.matrix.DoubleMatrix1D;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Linear regression of y on x with R's lm. The p-value is that of the slope. With the outlier
 * check, car's outlierTest (Bonferroni) names the outlying points.
 */
public class LinearRegression {

	private DoubleMatrix1D _x;
	private DoubleMatrix1D _y;
	private boolean _interceptZero = false;
	private boolean _checkOutliers = false;
	private String[] _names;
	private RConnection _rConnection;
	private double _slope = Double.NaN;
	private double _intercept = Double.NaN;
	private Double _pVal = Double.NaN;
	private Double _rSquareAdj = Double.NaN;
	private String _outliers = "";

	/**
	 * Wraps text in double quotes so it can be pasted into R code. Backslashes are escaped before
	 * quotes so that the backslashes added for quotes are not doubled again; null becomes an empty
	 * R string.
	 */
	private static String quote(String text){
		return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	/**
	 * @throws IllegalStateException when R fails (e.g. fewer than 2 complete points)
	 */
	public void doLinearRegression(){
		try {
			_rConnection.assign("lrx", _x.toArray());
			_rConnection.assign("lry", _y.toArray());
			// Infinite and NaN values become NA, so lm's default NA handling drops those points
			// instead of failing.
			_rConnection.voidEval("lrx[!is.finite(lrx)] <- NA; lry[!is.finite(lry)] <- NA");
			_rConnection.voidEval("lrfit <- lm(lry ~ lrx" + (_interceptZero ? " + 0" : "") + "); lrco <- summary(lrfit)$coefficients");
			// The vector holds the coefficients (one without an intercept, two otherwise), then
			// the slope p-value, then the adjusted R², so the last two are read from the end. The
			// p-value is NA when lrx has no row in the summary coefficient table.
			double[] coefficients = _rConnection.eval("c(coef(lrfit), if (\"lrx\" %in% rownames(lrco)) lrco[\"lrx\", 4] else NA, summary(lrfit)$adj.r.squared)").asDoubles();
			// With "+ 0" the model has no intercept term, so coefficients[0] is the slope and the
			// intercept is reported as exactly 0.
			_intercept = _interceptZero ? 0.0 : coefficients[0];
			_slope = coefficients[_interceptZero ? 0 : 1];
			_pVal = coefficients[coefficients.length - 2];
			_rSquareAdj = coefficients[coefficients.length - 1];
			_outliers = "";
			if (_checkOutliers){
				// The names must follow the order of x and y. Without them, the 1-based point
				// positions serve as names.
				if (_names != null) _rConnection.assign("lrnames", _names);
				else _rConnection.voidEval("lrnames <- as.character(seq_along(lrx))");
				// outlierTest labels its Bonferroni p-values with observation names, which are the
				// row indices here, so they index lrnames; only points below 0.05 are kept.
				// Without the car package the single text "car not available" is returned instead
				// of names.
				String[] outliers = _rConnection.eval("if (suppressWarnings(require(car, quietly=TRUE))) { o <- outlierTest(lrfit); i <- as.integer(names(o$bonf.p)[o$bonf.p < 0.05]); as.character(lrnames[i]) } else \"car not available\"").asStrings();
				_outliers = String.join(", ", outliers);
			}
		} catch (REngineException | REXPMismatchException e){
			throw new IllegalStateException("Linear regression in R failed: " + e, e);
		}
	}

	/**
	 * Plots the points and the regression line; a non-empty slope label shows label=slope in the legend.
	 */
	public void plotLinearRegression(String title, String xLabel, String yLabel, String slopeLabel, String outFile){
		String script = "pdf(" + quote(new java.io.File(outFile).getAbsolutePath()) + ")\nplot(lrx, lry, main=" + quote(title) + ", xlab=" + quote(xLabel) + ", ylab=" + quote(yLabel) + ")\nabline(lrfit, col=\"red\")\n"
				+ (slopeLabel.isEmpty() ? "" : "legend(\"topright\", legend=paste(" + quote(slopeLabel) + ", \"=\", signif(" + _slope + ", 3)), bty=\"n\")\n") + "invisible(dev.off())";
		try {
			_rConnection.assign(".lrScript", script);
			// The script runs inside try, so an R error comes back as text. On error the device is
			// closed, so the pdf device opened by the script does not stay open on the connection.
			String error = _rConnection.eval("e <- try(eval(parse(text=.lrScript)), silent=TRUE); if (inherits(e, 'try-error')) {try(dev.off(), silent=TRUE); as.character(e)} else ''").asString();
			if (!error.isEmpty()) throw new IllegalStateException("R could not draw " + outFile + ": " + error);
		} catch (REngineException | REXPMismatchException e){
			throw new IllegalStateException("R could not draw " + outFile + ": " + e, e);
		}
	}

	/**
	 * Every number stays NaN until doLinearRegression has succeeded.
	 */
	public String toString(){
		return "slope=" + _slope + "\nintercept=" + _intercept + "\np-value=" + _pVal + "\nadjusted R square=" + _rSquareAdj
				+ (_checkOutliers ? "\noutliers=" + _outliers : "");
	}

	public Double getPVal() {
		return _pVal;
	}

	public Double getRSquareAdj() {
		return _rSquareAdj;
	}

	public void setX(DoubleMatrix1D x) {
		this._x = x;
	}

	public void setY(DoubleMatrix1D y) {
		this._y = y;
	}

	public void setInterceptZero(boolean interceptZero) {
		this._interceptZero = interceptZero;
	}

	public void setCheckOutliers(boolean checkOutliers) {
		this._checkOutliers = checkOutliers;
	}

	public void setNames(String[] names) {
		this._names = names;
	}

	public void setRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
	}
}
