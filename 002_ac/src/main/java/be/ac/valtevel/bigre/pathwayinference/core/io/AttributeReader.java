package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;

/**
 * Reads a tab-delimited attribute table (a header line naming the columns,
 * then one line per element: identifier, values) into a Data. Only the
 * listed attributes are read, each converted to its listed Java type
 * (a class with a String constructor, e.g. "java.lang.Double"). Empty and
 * "NA" values are skipped.
 */
public class AttributeReader {

	/** Strips double quotes from identifiers, names and values. */
	public boolean removeQuotes = false;
	private final String file;
	private final List<String> attributes;
	private final List<String> types;
	private Map<String, String> specialCharReplacements;
	private Data attributeData;

	public AttributeReader(String file, List<String> attributes, List<String> types) {
		this.file = file;
		this.attributes = attributes;
		this.types = types;
	}

	/** Replacements applied to element identifiers (key replaced by value). */
	public void setSpecialCharReplacements(Map<String, String> specialCharReplacements) {
		this.specialCharReplacements = specialCharReplacements;
	}

	/**
	 * @throws IllegalArgumentException if the file cannot be read, lacks a listed attribute
	 * or holds a value that does not convert to its type
	 */
	public void readAttributeFile() {
		String[] lines = IOTools.fileContentToString(file).split("\r?\n");
		String[] header = clean(lines[0]).split("\t", -1);
		int[] columns = new int[attributes.size()];
		for (int a = 0; a < columns.length; a++) {
			columns[a] = Arrays.asList(header).indexOf(attributes.get(a));
			if (columns[a] < 1) {
				throw new IllegalArgumentException("Attribute " + attributes.get(a) + " is not a column of " + file);
			}
		}
		attributeData = Data.newData(IOTools.getFileWithoutDir(file));
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].trim().isEmpty()) {
				continue;
			}
			String[] fields = clean(lines[i]).split("\t", -1);
			String element = specialCharReplacements == null ? fields[0]
					: DiverseTools.replaceSpecialChars(fields[0], specialCharReplacements);
			for (int a = 0; a < columns.length; a++) {
				if (columns[a] < fields.length && !fields[columns[a]].isEmpty() && !fields[columns[a]].equals("NA")) {
					attributeData.put(element, attributes.get(a), convert(fields[columns[a]], types.get(a)));
				}
			}
		}
	}

	private String clean(String line) {
		return removeQuotes ? line.replace("\"", "") : line;
	}

	private static Object convert(String value, String type) {
		try {
			return Class.forName(type).getConstructor(String.class).newInstance(value.trim());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot convert " + value + " to " + type, e);
		}
	}

	public Data getAttributeData() {
		return attributeData;
	}
}
