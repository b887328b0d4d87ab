package be.ac.valtevel.bigre.keggclient.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the KEGG REST service. Its base address is the system property kegg.url
 * (default https://rest.kegg.jp).
 */
public class KeggClient {

	public static String getBaseUrl() {
		return System.getProperty("kegg.url", "https://rest.kegg.jp");
	}

	/**
	 * Returns the text served at the base address plus the given path (e.g. "get/cpd:C00001").
	 */
	public static String fetch(String path) throws IOException {
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(getBaseUrl() + "/" + path).openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append("\n");
			}
		}
		return text.toString();
	}

	/**
	 * Returns [name, synonyms (tab-separated), formula] of a KEGG compound (flat-file NAME and
	 * FORMULA fields); empty strings for fields that are missing or when the entry is not found.
	 */
	public static List<String> getCompoundProperties(String keggCpd) {
		List<String> names = new ArrayList<String>();
		String formula = "";
		try {
			String field = "";
			for (String line : fetch("get/cpd:" + keggCpd.replace("cpd:", "")).split("\n")) {
				if (line.length() > 12 && !line.startsWith(" ")) {
					field = line.substring(0, 12).trim();
				}
				String value = line.length() > 12 ? line.substring(12).trim() : "";
				if (field.equals("NAME")) {
					names.add(value.endsWith(";") ? value.substring(0, value.length() - 1) : value);
				} else if (field.equals("FORMULA")) {
					formula = value;
				}
			}
		} catch (IOException e) {
			System.err.println(KeggClient.class.getName() + " Could not get compound " + keggCpd + ": " + e.getMessage());
		}
		List<String> properties = new ArrayList<String>();
		properties.add(names.isEmpty() ? "" : names.get(0));
		properties.add(names.size() > 1 ? String.join("\t", names.subList(1, names.size())) : "");
		properties.add(formula);
		return properties;
	}
}
