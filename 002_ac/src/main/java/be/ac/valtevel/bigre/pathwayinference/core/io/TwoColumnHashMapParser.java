package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parses a key column and a value column of a delimited file into a map.
 * A key met with several values maps to the Set of its values, otherwise
 * to its single String value. With joinColumns, the key is
 * keyColumn + "_" + keyColumn2. Lines lacking a column are skipped.
 */
public class TwoColumnHashMapParser extends SimpleParser {

	public boolean joinColumns = false;
	private int keyColumn = 0;
	private int keyColumn2 = 1;
	private int valueColumn = 1;
	private HashMap<String, Object> map;

	public TwoColumnHashMapParser(String fileLocation) {
		setFileLocation(fileLocation);
	}

	public void setKeyColumn(int keyColumn) {
		this.keyColumn = keyColumn;
	}

	public void setKeyColumn2(int keyColumn2) {
		this.keyColumn2 = keyColumn2;
	}

	public void setValueColumn(int valueColumn) {
		this.valueColumn = valueColumn;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public HashMap parse() {
		map = new HashMap<>();
		getContentFromFile();
		if (verbose) {
			System.out.println("Parsed " + map.size() + " keys from " + getFileLocation());
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processLine(String[] fields) {
		int needed = Math.max(valueColumn, joinColumns ? Math.max(keyColumn, keyColumn2) : keyColumn);
		if (fields.length <= needed) {
			return;
		}
		String key = joinColumns ? fields[keyColumn] + "_" + fields[keyColumn2] : fields[keyColumn];
		String value = fields[valueColumn];
		Object old = map.get(key);
		if (old == null) {
			map.put(key, value);
		} else if (old instanceof Set) {
			((Set<String>) old).add(value);
		} else if (!old.equals(value)) {
			Set<String> values = new LinkedHashSet<>();
			values.add((String) old);
			values.add(value);
			map.put(key, values);
		}
	}
}
