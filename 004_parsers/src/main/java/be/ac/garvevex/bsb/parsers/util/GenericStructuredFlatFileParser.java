package be.ac.garvevex.bsb.parsers.util;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Parser of flat files made of multi-line entries. Entries are separated by
 * lines starting with the entry delimiter (or equal to it, if exactMatch is set).
 * Without an entry delimiter, the input delimiter separates entries.
 * Subclasses implement processEntry(entry), which receives the lines of one
 * entry joined by "\n" and returns the text to write to the output location.
 */
public abstract class GenericStructuredFlatFileParser extends GenericDelimFlatFileParser {

	protected boolean exactMatch = false;

	private String _entryDelimiter = "";
	private StringBuilder _entry = new StringBuilder();

	public void init() {
		super.init();
		exactMatch = false;
		_entryDelimiter = "";
	}

	protected abstract String processEntry(String entry);

	/**
	 * Goes through the lines of the input file and calls processEntry for
	 * each entry, including a last entry not closed by a delimiter.
	 */
	public void goThroughEntries() {
		_entry = new StringBuilder();
		super.goThroughLines();
		if (_entry.length() > 0) {
			String processed = processEntry(_entry.toString());
			_entry = new StringBuilder();
			if (!getOutputLocation().isEmpty() && processed != null && !processed.isEmpty()) {
				try {
					try (FileWriter writer = new FileWriter(getOutputLocation(), true)) {
						writer.write(processed);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String processLine(String line) {
		String delimiter = _entryDelimiter.isEmpty() ? getInputDelimiter() : _entryDelimiter;
		boolean isDelimiter = exactMatch ? line.trim().equals(delimiter) : line.startsWith(delimiter);
		if (!isDelimiter) {
			_entry.append(line).append("\n");
			return "";
		}
		String entry = _entry.toString();
		_entry = new StringBuilder();
		return entry.isEmpty() ? "" : processEntry(entry);
	}

	public void setEntryDelimiter(String entryDelimiter) {
		_entryDelimiter = entryDelimiter;
	}
}
