package be.ac.garvevex.bsb.cooccurrence.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of classes that write a table, as tab-delimited text (format "text") or as HTML (format
 * "html", the default). Subclasses set the file name and columns, call open(), fill
 * _columnVsCurrentValue and call printCurrentLine() for each row, then close().
 */
public abstract class GenericTableGenerator {

	public static String TEXT_FORMAT = "text";
	public static String HTML_FORMAT = "html";

	/** Values of the current row by column name; emptied by printCurrentLine. */
	protected Map<String, Object> _columnVsCurrentValue = new HashMap<String, Object>();

	private String _format = HTML_FORMAT;
	private String _fileName = "";
	private String _tableTitle = "";
	private String _header = "";
	private List<String> _columnNames = new ArrayList<String>();
	private PrintWriter _writer;

	public abstract void createTable(String location);

	/** Opens the file and writes the column names (and, for HTML, title and header). */
	public void open() {
		try {
			_writer = new PrintWriter(new FileWriter(_fileName));
		} catch (IOException e) {
			throw new RuntimeException("Could not open " + _fileName + ": " + e.getMessage(), e);
		}
		if (isHtml()) {
			_writer.println("<html><head><title>" + _tableTitle + "</title></head><body>");
			if (!_header.isEmpty()) {
				_writer.println("<h1>" + _header + "</h1>");
			}
			_writer.println("<table border=\"1\">");
			_writer.println("<tr><th>" + String.join("</th><th>", _columnNames) + "</th></tr>");
		} else {
			_writer.println(String.join("\t", _columnNames));
		}
	}

	/** Writes the current values in column order (missing ones empty) and empties them. */
	public void printCurrentLine() {
		List<String> cells = new ArrayList<String>();
		for (String column : _columnNames) {
			Object value = _columnVsCurrentValue.get(column);
			cells.add(value == null ? "" : value.toString());
		}
		if (isHtml()) {
			_writer.println("<tr><td>" + String.join("</td><td>", cells) + "</td></tr>");
		} else {
			_writer.println(String.join("\t", cells));
		}
		_columnVsCurrentValue.clear();
	}

	/** Writes the row still being filled, if any, and ends the table. */
	public void close() {
		if (!_columnVsCurrentValue.isEmpty()) {
			printCurrentLine();
		}
		if (isHtml()) {
			_writer.println("</table></body></html>");
		}
		_writer.close();
	}

	private boolean isHtml() {
		return !_format.equals(TEXT_FORMAT);
	}

	public void setFormat(String format) {
		_format = format;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public String getTableTitle() {
		return _tableTitle;
	}

	public void setTableTitle(String tableTitle) {
		_tableTitle = tableTitle;
	}

	public void setHeader(String header) {
		_header = header;
	}

	public void setColumnNames(List<String> columnNames) {
		_columnNames = columnNames;
	}
}
