/*
 * Collects the trimmed values of one column into a LinkedHashSet, so each value is kept once, in
 * first-seen file order.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parses one column of a delimited file into a set (in file order).
 */
public class OneColumnSetParser extends SimpleParser {

	private int columnIndex = 0;
	private Set<String> items;

	public OneColumnSetParser(String fileLocation) {
		setFileLocation(fileLocation);
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	@Override
	public Set<String> parse() {
		items = new LinkedHashSet<>();
		getContentFromFile();
		return items;
	}

	@Override
	protected void processLine(String[] fields) {
		// Lines with too few fields for the chosen column are skipped rather than failing.
		if (fields.length > columnIndex) {
			items.add(fields[columnIndex].trim());
		}
	}
}
