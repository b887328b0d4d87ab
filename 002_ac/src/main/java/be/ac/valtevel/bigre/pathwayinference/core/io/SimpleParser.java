package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

/**
 * Base of the line-based parsers: reads a delimited file, skips the given
 * number of header lines, comment lines and blank lines, and hands each
 * remaining line, split at the column delimiter, to {@link #processLine(String[])}.
 */
public abstract class SimpleParser {

	public boolean verbose = false;
	private String fileLocation = "";
	private String columnDelimiter = "\t";
	private String commentSymbol = "";
	private int headerLineNumber = 0;
	private final LineProcessor processor = new LineProcessor();

	public abstract Object parse();

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setColumnDelimiter(String columnDelimiter) {
		this.columnDelimiter = columnDelimiter;
	}

	/** Lines starting with the symbol are skipped (none if empty). */
	public void setCommentSymbol(String commentSymbol) {
		this.commentSymbol = commentSymbol;
	}

	/** The number of lines at the top of the file that are skipped. */
	public void setHeaderLineNumber(int headerLineNumber) {
		this.headerLineNumber = headerLineNumber;
	}

	public LineProcessor getProcessor() {
		return processor;
	}

	/**
	 * Reads the file and processes its lines.
	 * @throws IllegalArgumentException if the file cannot be read
	 */
	public void getContentFromFile() {
		processor.lineIndex = 0;
		Pattern delimiter = Pattern.compile(Pattern.quote(columnDelimiter));
		int lineNumber = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileLocation), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (lineNumber <= headerLineNumber || line.trim().isEmpty()
						|| (!commentSymbol.isEmpty() && line.startsWith(commentSymbol))) {
					continue;
				}
				processLine(delimiter.split(line, -1));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read " + fileLocation + ": " + e.getMessage(), e);
		}
		if (verbose) {
			System.out.println("Read " + lineNumber + " lines from " + fileLocation);
		}
	}

	/**
	 * Handles one content line; by default hands it to the processor.
	 */
	protected void processLine(String[] fields) {
		processor.process(fields);
	}

	/**
	 * Turns the lines of a matrix file (a header line of column names, then
	 * one line a row: row name, then values) into a matrix. In modus
	 * "lineCount" it counts rows and columns, in modus "Matrix" it fills a
	 * matrix of the set size. Values that are not numbers become NaN.
	 */
	public static class LineProcessor {

		private String modus = "Matrix";
		private int rows;
		private int cols;
		private int lineIndex;
		private String[] rowNames;
		private String[] colNames;
		private DoubleMatrix2D parsedMatrix;

		void process(String[] fields) {
			int index = lineIndex++;
			if (modus.equals("lineCount")) {
				rows = index;
				if (index <= 1) {
					cols = fields.length - 1;
				}
			} else if (index == 0) {
				parsedMatrix = new DenseDoubleMatrix2D(rows, cols);
				rowNames = new String[rows];
				colNames = new String[cols];
				int offset = fields.length - cols;
				for (int j = 0; j < cols; j++) {
					colNames[j] = j + offset >= 0 ? fields[j + offset] : "";
				}
			} else if (index <= rows) {
				rowNames[index - 1] = fields[0];
				for (int j = 0; j < cols; j++) {
					parsedMatrix.setQuick(index - 1, j, j + 1 < fields.length ? toDouble(fields[j + 1]) : Double.NaN);
				}
			}
		}

		private static double toDouble(String value) {
			try {
				return Double.parseDouble(value.trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		public void setModus(String modus) {
			this.modus = modus;
		}

		public int getRows() {
			return rows;
		}

		public void setRows(int rows) {
			this.rows = rows;
		}

		public int getCols() {
			return cols;
		}

		public void setCols(int cols) {
			this.cols = cols;
		}

		public String[] getRowNames() {
			return rowNames;
		}

		public String[] getColNames() {
			return colNames;
		}

		public DoubleMatrix2D getParsedMatrix() {
			return parsedMatrix;
		}
	}
}
