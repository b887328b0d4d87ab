package be.ac.garvevex.bsb.cooccurrence.util;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.File;
import java.util.List;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Draws plots with R (base graphics, through Rserve). The plot file type follows the file
 * extension: ".png" gives a PNG, anything else a PDF. Relative file names are taken from the
 * working directory of Java, not of Rserve. The last flag of each plot method asks to print the R
 * commands sent.
 */
public class PlotTools {

	private static String path(String file){
		return quote(new File(file).getAbsolutePath());
	}

	private static String quote(String text){
		return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	/*
	 * Opens the device, runs the plot commands and closes the device.
	 */
	private static void plot(String outFile, String commands, boolean verbose){
		try {
			RConnection rConnection = RConnectionProvider.getInstance();
			String device = outFile.toLowerCase().endsWith(".png") ? "png(" + path(outFile) + ", width=800, height=800)" : "pdf(" + path(outFile) + ")";
			String script = device + "\n" + commands + "\ninvisible(dev.off())";
			if (verbose) System.out.println(script);
			rConnection.assign(".plotScript", script);
			String error = rConnection.eval("e <- try(eval(parse(text=.plotScript)), silent=TRUE); if (inherits(e, 'try-error')) {try(dev.off(), silent=TRUE); as.character(e)} else ''").asString();
			if (!error.isEmpty()) throw new IllegalStateException("R could not draw " + outFile + ": " + error);
		} catch (REngineException | REXPMismatchException e){
			throw new IllegalStateException("R could not draw " + outFile + ": " + e, e);
		}
	}

	private static void assign(String name, DoubleMatrix1D values){
		try {
			RConnectionProvider.getInstance().assign(name, values.toArray());
		} catch (REngineException e){
			throw new IllegalStateException("Cannot send " + name + " to R: " + e, e);
		}
	}

	private static void assign(String name, String[] values){
		try {
			RConnectionProvider.getInstance().assign(name, values);
		} catch (REngineException e){
			throw new IllegalStateException("Cannot send " + name + " to R: " + e, e);
		}
	}

	public static void plotBarplotUsingR(DoubleMatrix1D values, String[] names, String xLabel, String yLabel, String title, String outFile, boolean verbose){
		assign("v", values);
		String namesArg = "NULL";
		if (names != null){
			assign("n", names);
			namesArg = "n";
		}
		plot(outFile, "par(mar=c(min(20, 4 + 0.5 * max(0, nchar(" + namesArg + "))), 4, 4, 2))\nbarplot(v, names.arg=" + namesArg + ", ylab=" + quote(yLabel) + ", main=" + quote(title) + ", las=2)\n"
				+ "title(xlab=" + quote(xLabel) + ", line=par(\"mar\")[1] - 1.5)", verbose);
	}

	/**
	 * Draws a heat map of a matrix file (tab-delimited, with row and column names); a matrix with a
	 * single row or column is drawn without dendrograms.
	 */
	public static void plotHeatMap(String matrixFile, String outFile, boolean verbose){
		plot(outFile, "m <- as.matrix(read.delim(" + path(matrixFile) + ", row.names=1, check.names=FALSE))\n"
				+ "if (min(dim(m)) > 1) heatmap(m, scale=\"none\") else {par(mar=c(2 + 0.5 * max(nchar(colnames(m))), 1, 1, 2 + 0.5 * max(nchar(rownames(m)))))\nimage(seq_len(ncol(m)), seq_len(nrow(m)), t(m), col=heat.colors(12), axes=FALSE, xlab=\"\", ylab=\"\")\n"
				+ "axis(1, at=seq_len(ncol(m)), labels=colnames(m), las=2, tick=FALSE)\naxis(4, at=seq_len(nrow(m)), labels=rownames(m), las=2, tick=FALSE)}", verbose);
	}

	/**
	 * Draws the classical multidimensional scaling of a similarity matrix file (similarities are
	 * turned into distances by 1 - s); with two items the second coordinate is 0.
	 */
	public static void plotMDS(String similarityMatrixFile, String title, String outFile, boolean verbose){
		plot(outFile, "s <- as.matrix(read.delim(" + path(similarityMatrixFile) + ", row.names=1, check.names=FALSE))\n"
				+ "p <- cmdscale(as.dist(1 - s), k=min(2, nrow(s) - 1))\nif (ncol(p) < 2) p <- cbind(p, 0)\nplot(p, main=" + quote(title) + ", xlab=\"Coordinate 1\", ylab=\"Coordinate 2\")\ntext(p, labels=rownames(s), pos=3, cex=0.7, xpd=NA)", verbose);
	}

	/**
	 * @param z optional third vector, drawn in a second colour against x
	 */
	public static void plotScatterPlot(DoubleMatrix1D x, DoubleMatrix1D y, DoubleMatrix1D z, String xLabel, String yLabel, String title, String type, String pch, String outFile, boolean logScale, boolean verbose){
		assign("x", x);
		assign("y", y);
		String commands = "plot(x, y, type=" + quote(type) + ", pch=" + quote(pch) + ", xlab=" + quote(xLabel) + ", ylab=" + quote(yLabel) + ", main=" + quote(title) + (logScale ? ", log=\"xy\"" : "") + ")";
		if (z != null){
			assign("z", z);
			commands += "\npoints(x, z, pch=" + quote(pch) + ", col=\"red\")";
		}
		plot(outFile, commands, verbose);
	}

	public static void plotTwoHistogramsUsingR(String outFile, DoubleMatrix1D x, DoubleMatrix1D y, String xName, String yName, String title, boolean verbose){
		assign("x", x);
		assign("y", y);
		plot(outFile, "b <- pretty(range(c(x, y), na.rm=TRUE), 30)\nhist(x, breaks=b, col=rgb(1,0,0,0.5), main=" + quote(title) + ", xlab=\"value\")\n"
				+ "hist(y, breaks=b, col=rgb(0,0,1,0.5), add=TRUE)\nlegend(\"topright\", legend=c(" + quote(xName) + ", " + quote(yName) + "), fill=c(rgb(1,0,0,0.5), rgb(0,0,1,0.5)))", verbose);
	}

	/**
	 * @param sort true to plot the values in increasing order
	 */
	public static void plotVectorUsingR(String outFile, DoubleMatrix1D values, String[] names, boolean sort, String title, String xLabel, String yLabel, boolean verbose){
		assign("v", values);
		assign("n", names);
		plot(outFile, (sort ? "o <- order(v)" : "o <- seq_along(v)") + "\npar(mar=c(min(20, 4 + 0.3 * max(nchar(n))), 4, 4, 2))\n"
				+ "plot(v[o], type=\"b\", xaxt=\"n\", main=" + quote(title) + ", xlab=\"\", ylab=" + quote(yLabel) + ")\n"
				+ "axis(1, at=seq_along(v), labels=n[o], las=2, cex.axis=0.6)\ntitle(xlab=" + quote(xLabel) + ", line=par(\"mar\")[1] - 1.5)", verbose);
	}

	/**
	 * Draws y against x with the point labels; labels listed as highlighted are drawn in red.
	 */
	public static void plotVectorsUsingR(DoubleMatrix1D x, DoubleMatrix1D y, String[] labels, String xName, String yName, List<?> highlighted, String title, String subtitle, String outFile, boolean verbose){
		assign("x", x);
		assign("y", y);
		assign("l", labels);
		String[] marked = new String[highlighted.size()];
		for (int i = 0; i < marked.length; i++) marked[i] = highlighted.get(i).toString();
		assign("h", marked);
		plot(outFile, "plot(x, y, xlab=" + quote(xName) + ", ylab=" + quote(yName) + ", main=" + quote(title) + ", sub=" + quote(subtitle) + ")\n"
				+ "text(x, y, labels=l, pos=3, cex=0.6, col=ifelse(l %in% h, \"red\", \"black\"))", verbose);
	}

	/**
	 * Assigns the matrix with its row and column names to the R variable.
	 */
	public static void transferMatrixToR(Matrix matrix, String rVariable, RConnection rConnection) throws REngineException{
		int rows = matrix.getMatrix().rows();
		double[] values = new double[rows * matrix.getMatrix().columns()];
		for (int j = 0; j < matrix.getMatrix().columns(); j++){
			for (int i = 0; i < rows; i++) values[j * rows + i] = matrix.getMatrix().getQuick(i, j);
		}
		rConnection.assign(".values", values);
		rConnection.assign(".rowNames", matrix.getRowNames());
		rConnection.assign(".colNames", matrix.getColNames());
		rConnection.voidEval(rVariable + " <- matrix(.values, nrow=" + rows + ", dimnames=list(.rowNames, .colNames))");
	}
}
