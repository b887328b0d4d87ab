package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parses a condensed groups file: one group a line, its name in the first
 * column and its members in the following columns. Lines of the same group
 * are merged.
 */
public class CondensedGroupsParser extends SimpleParser {

	private HashMap<String, Set<String>> groups;

	public CondensedGroupsParser(String fileLocation) {
		setFileLocation(fileLocation);
	}

	@Override
	public HashMap<String, Set<String>> parse() {
		groups = new HashMap<>();
		getContentFromFile();
		return groups;
	}

	@Override
	protected void processLine(String[] fields) {
		Set<String> members = groups.get(fields[0]);
		if (members == null) {
			members = new LinkedHashSet<>();
			groups.put(fields[0], members);
		}
		for (int i = 1; i < fields.length; i++) {
			if (!fields[i].trim().isEmpty()) {
				members.add(fields[i].trim());
			}
		}
	}
}
