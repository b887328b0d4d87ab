package be.ac.garvevex.bsb.parsers.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Base class of the line-by-line parsers of delimited flat files.
 * Subclasses call init() in their constructor, implement parse() (usually
 * setting delimiters and calling goThroughLines()) and processLine(line).
 * The non-empty return value of processLine is written verbatim to the
 * output location, if one is set.
 */
public abstract class GenericDelimFlatFileParser {

	protected Logger _logger = Logger.getLogger(getClass().getName());

	private String _inputLocation = "";
	private String _outputLocation = "";
	private String _inputDelimiter = "\t";
	private String _outputDelimiter = "\t";
	private String _commentSymbol = "#";
	private int _lineCounter = 0;
	private Collection<Integer> _indicesOfLinesToSkip = new HashSet<Integer>();

	/**
	 * Sets default values for the delimiters (tab) and the comment prefix (#)
	 * and resets the line counter and the lines to skip.
	 */
	public void init() {
		_inputDelimiter = "\t";
		_outputDelimiter = "\t";
		_commentSymbol = "#";
		_lineCounter = 0;
		_indicesOfLinesToSkip = new HashSet<Integer>();
	}

	public abstract void parse();

	/**
	 * @param line a line of the input file (without line break)
	 * @return the text to write to the output location ("" for nothing)
	 */
	protected abstract String processLine(String line);

	/**
	 * Reads the input file line by line. Lines starting with the comment symbol
	 * and lines whose (0-based) index is among the indices of lines to skip are
	 * not processed, but counted: the line counter is the index of the current
	 * line in the file, and equals the number of lines read afterwards.
	 */
	public void goThroughLines() {
		_lineCounter = 0;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(getInputLocation()));
			if (!getOutputLocation().isEmpty()) {
				writer = new BufferedWriter(new FileWriter(getOutputLocation()));
			}
			String line;
			while ((line = reader.readLine()) != null) {
				boolean comment = !_commentSymbol.isEmpty() && line.startsWith(_commentSymbol);
				if (!comment && !_indicesOfLinesToSkip.contains(_lineCounter)) {
					String processed = processLine(line);
					if (writer != null && processed != null && !processed.isEmpty()) {
						writer.write(processed);
					}
				}
				_lineCounter++;
			}
		} catch (IOException e) {
			_logger.error("Could not parse " + getInputLocation() + ": " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
				if (writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getInputLocation() {
		return _inputLocation;
	}

	public void setInputLocation(String inputLocation) {
		_inputLocation = inputLocation;
	}

	public String getOutputLocation() {
		return _outputLocation;
	}

	public void setOutputLocation(String outputLocation) {
		_outputLocation = outputLocation;
	}

	public String getInputDelimiter() {
		return _inputDelimiter;
	}

	public void setInputDelimiter(String inputDelimiter) {
		_inputDelimiter = inputDelimiter;
	}

	public String getOutputDelimiter() {
		return _outputDelimiter;
	}

	public void setOutputDelimiter(String outputDelimiter) {
		_outputDelimiter = outputDelimiter;
	}

	public void setCommentSymbol(String commentSymbol) {
		_commentSymbol = commentSymbol;
	}

	public int getLineCounter() {
		return _lineCounter;
	}

	public Collection<Integer> getIndicesOfLinesToSkip() {
		return _indicesOfLinesToSkip;
	}
}
