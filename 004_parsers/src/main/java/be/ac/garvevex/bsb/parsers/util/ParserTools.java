package be.ac.garvevex.bsb.parsers.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers of the parsers: checks of locations and export of collections
 * and maps to flat files.
 */
public class ParserTools {

	/**
	 * Creates the folder if it does not exist yet.
	 * @throws IllegalArgumentException if the location exists but is no writable folder
	 */
	public static void checkFolder(String folder) {
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!file.isDirectory() || !file.canWrite()) {
			throw new IllegalArgumentException(folder + " is not a writable folder!");
		}
	}

	/**
	 * @throws IllegalArgumentException if the location is no readable file
	 */
	public static void checkFileLocation(String location) {
		File file = new File(location);
		if (!file.isFile() || !file.canRead()) {
			throw new IllegalArgumentException(location + " is not a readable file!");
		}
	}

	/**
	 * @return the values the map assigns to the given entities (entities missing from the map are left out)
	 */
	public static Set<Object> translateEntities(Collection<?> entities, Map<?,?> entityVsTranslation) {
		Set<Object> translated = new HashSet<Object>();
		for (Object entity : entities) {
			if (entityVsTranslation.containsKey(entity)) {
				translated.add(entityVsTranslation.get(entity));
			}
		}
		return translated;
	}

	public static void exportCollectionToOneColumnFile(Collection<?> collection, String location) {
		StringBuilder content = new StringBuilder();
		for (Object item : collection) {
			content.append(item).append("\n");
		}
		exportStringToFile(content.toString(), location);
	}

	/** Writes one line "key separator value" per map entry. */
	public static void exportMapToTwoColumnFile(Map<String,?> map, String location, String separator) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String,?> entry : map.entrySet()) {
			content.append(entry.getKey()).append(separator).append(entry.getValue()).append("\n");
		}
		exportStringToFile(content.toString(), location);
	}

	public static void exportIntegerMapToTwoColumnFile(Map<String,Integer> map, String location, String separator) {
		exportMapToTwoColumnFile(map, location, separator);
	}

	/**
	 * Writes one line per key: the key, the key separator and the members of
	 * its value (a collection, or a single object) joined by the member separator.
	 */
	public static void exportMapToCondensedClusterFile(Map<String,Object> map, String location, String keySeparator, String memberSeparator) {
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String,Object> entry : map.entrySet()) {
			content.append(entry.getKey()).append(keySeparator);
			if (entry.getValue() instanceof Collection) {
				String members = "";
				for (Object member : (Collection<?>) entry.getValue()) {
					members += (members.isEmpty() ? "" : memberSeparator) + member;
				}
				content.append(members);
			} else {
				content.append(entry.getValue());
			}
			content.append("\n");
		}
		exportStringToFile(content.toString(), location);
	}

	public static void exportStringToFile(String content, String location) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(location));
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not write " + location, e);
		}
	}
}
