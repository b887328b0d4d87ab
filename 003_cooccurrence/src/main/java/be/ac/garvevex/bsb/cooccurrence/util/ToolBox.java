package be.ac.garvevex.bsb.cooccurrence.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Miscellaneous helpers.
 */
public class ToolBox {

	/**
	 * @return replacements for characters in row, column and node names that break delimited
	 * files, attribute files or R names (character to replacement); "=" and ";" stay, since names
	 * join parts with "===" (e.g. "fraction===summed-nonfeat-rows") and lineages with ";"
	 */
	public static Map<String, String> getCoNetSpecialCharsReplacementTable() {
		Map<String, String> table = new LinkedHashMap<String, String>();
		table.put("\"", "");
		table.put("'", "");
		table.put("#", "_");
		table.put("|", "_");
		table.put("\\", "_");
		table.put("/", "_");
		table.put("&", "and");
		return table;
	}

	public static String getCurrentDir() {
		return System.getProperty("user.dir");
	}

	/** @return the year, e.g. 2008 for "08" and century 2000; full years are returned as they are */
	public static int getFullForPartialYearGivenCentury(String partialYear, int century) {
		int year = Integer.parseInt(partialYear.trim());
		return partialYear.trim().length() <= 2 ? century + year : year;
	}

	/** @return lower-case three-letter month names to month numbers as java.util.Calendar counts them (jan = 0) */
	public static Map<String, Integer> getThreeLetterMonthsVsNumberMap() {
		String[] months = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < months.length; i++) {
			map.put(months[i], Calendar.JANUARY + i);
		}
		return map;
	}

	/** @return classes of the bacteria found in HMP samples, merged into their phylum */
	public static Map<String, String> getHMPBacteriaClassMerges() {
		Map<String, String> merges = new HashMap<String, String>();
		String[][] classVsPhylum = {
				{"Bacilli", "Firmicutes"}, {"Clostridia", "Firmicutes"}, {"Erysipelotrichi", "Firmicutes"},
				{"Negativicutes", "Firmicutes"}, {"Bacteroidia", "Bacteroidetes"}, {"Flavobacteria", "Bacteroidetes"},
				{"Sphingobacteria", "Bacteroidetes"}, {"Alphaproteobacteria", "Proteobacteria"},
				{"Betaproteobacteria", "Proteobacteria"}, {"Gammaproteobacteria", "Proteobacteria"},
				{"Deltaproteobacteria", "Proteobacteria"}, {"Epsilonproteobacteria", "Proteobacteria"},
				{"Actinobacteria", "Actinobacteria"}, {"Fusobacteria", "Fusobacteria"},
				{"Spirochaetes", "Spirochaetes"}, {"Mollicutes", "Tenericutes"}};
		for (String[] entry : classVsPhylum) {
			merges.put(entry[0], entry[1]);
		}
		return merges;
	}

	public static void launchShellScriptPlatformIndependently(String script, boolean inBackground) {
		launchShellScriptPlatformIndependently(script, inBackground, "");
	}

	/**
	 * Writes the script (shell lines, or batch lines on Windows) to a temporary file and runs it.
	 * @param inBackground true to return at once, false to wait until the script ends
	 * @param workingDirectory the directory to run in; empty for the current one
	 */
	public static void launchShellScriptPlatformIndependently(String script, boolean inBackground, String workingDirectory) {
		boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
		try {
			File scriptFile = File.createTempFile("script", windows ? ".bat" : ".sh");
			scriptFile.deleteOnExit();
			try (FileWriter writer = new FileWriter(scriptFile)) {
				writer.write(script);
			}
			ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", scriptFile.getAbsolutePath())
					: new ProcessBuilder("sh", scriptFile.getAbsolutePath());
			if (!workingDirectory.isEmpty()) {
				builder.directory(new File(workingDirectory));
			}
			builder.inheritIO();
			Process process = builder.start();
			if (!inBackground) {
				int exitCode = process.waitFor();
				if (exitCode != 0) {
					System.err.println("Script ended with exit code " + exitCode + ": " + script);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not run script: " + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
