package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Miscellaneous static helpers on strings, collections, numbers and files.
 */
public class DiverseTools {

	private static final AtomicInteger TEMP_COUNTER = new AtomicInteger();

	/**
	 * Splits the string at each occurrence of the (literal) separator.
	 * An empty string gives an empty list.
	 */
	public static List<String> stringToList(String string, String separator) {
		List<String> list = new ArrayList<>();
		if (string != null && !string.isEmpty()) {
			for (String item : string.split(Pattern.quote(separator), -1)) {
				list.add(item);
			}
		}
		return list;
	}

	/** @return the items of the split string, in order, without duplicates */
	public static Set<String> stringToSet(String string, String separator) {
		return new LinkedHashSet<>(stringToList(string, separator));
	}

	/** @return the split string as an ArrayList */
	public static Collection<String> stringToCollection(String string, String separator) {
		return stringToList(string, separator);
	}

	public static String setToString(Set<String> set, String separator) {
		return String.join(separator, set);
	}

	public static String listToString(List<String> list, String separator) {
		return String.join(separator, list);
	}

	/** Rounds half up to the given number of decimals. */
	public static double round(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** @return a file name that is new within this run */
	public static String getTempFileName() {
		return "tmp_" + System.currentTimeMillis() + "_" + TEMP_COUNTER.incrementAndGet();
	}

	/**
	 * Turns an annotation value into a vector of strings: the items of a
	 * collection or array, the items of a "[a, b]" string, or the value itself.
	 */
	public static Vector<String> getVectorFromParsedArrayObject(Object value) {
		Vector<String> vector = new Vector<>();
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				vector.add(String.valueOf(item));
			}
		} else if (value instanceof Object[]) {
			for (Object item : (Object[]) value) {
				vector.add(String.valueOf(item));
			}
		} else if (value != null) {
			String s = value.toString().trim();
			if (s.startsWith("[") && s.endsWith("]")) {
				vector.addAll(stringToList(s.substring(1, s.length() - 1), ", "));
			} else {
				vector.add(s);
			}
		}
		return vector;
	}

	/** Replaces each key of the table found in the string by its value. */
	public static String replaceSpecialChars(String string, Map<String, String> replacements) {
		for (Map.Entry<String, String> entry : replacements.entrySet()) {
			string = string.replace(entry.getKey(), entry.getValue());
		}
		return string;
	}

	public static void makeScriptExecutable(String script, String dir) {
		new File(dir, script).setExecutable(true);
	}

	/**
	 * Downloads ftp://host/remoteFile into localDir/localName with the axel
	 * program found in the folder axelPath and waits for it to finish.
	 */
	public static void downloadFileFromFTPServerAxel(String host, String remoteFile, String localName, String localDir,
			String axelPath, boolean verbose) {
		String remote = remoteFile.startsWith("/") ? remoteFile : "/" + remoteFile;
		ProcessBuilder builder = new ProcessBuilder(new File(axelPath, "axel").getPath(), verbose ? "-v" : "-q", "-o",
				new File(localDir, localName).getPath(), "ftp://" + host + remote);
		builder.inheritIO();
		try {
			int exit = builder.start().waitFor();
			if (exit != 0) {
				throw new RuntimeException(axelPath + " exited with " + exit + " for " + remote);
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot run " + axelPath + ": " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}
}
