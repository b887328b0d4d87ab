package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the first column of a delimited file into a list (in file order).
 */
public class OneColumnListParser extends SimpleParser {

	private List<String> items;

	public OneColumnListParser(String fileLocation) {
		setFileLocation(fileLocation);
	}

	@Override
	public List<String> parse() {
		items = new ArrayList<>();
		getContentFromFile();
		return items;
	}

	@Override
	protected void processLine(String[] fields) {
		items.add(fields[0].trim());
	}
}
