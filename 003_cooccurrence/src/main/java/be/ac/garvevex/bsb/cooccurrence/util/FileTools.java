/*
 * Reads a text file line by line, either joining its first n lines with a given separator or
 * counting all its lines, and turns any IOException into a RuntimeException naming the file.
 */
package be.ac.garvevex.bsb.cooccurrence.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reading parts of text files.
 */
public class FileTools {

	/** @return the first n lines of the file, joined by the line separator */
	public static String getFirstNLineOfFile(String location, int n, String lineSeparator) {
		StringBuilder lines = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(location))) {
			String line;
			// The bound is tested before readLine, so at most n lines are read; n of zero or less
			// gives an empty string.
			for (int i = 0; i < n && (line = reader.readLine()) != null; i++) {
				// The separator goes only between lines, so three lines get two separators.
				if (i > 0) {
					lines.append(lineSeparator);
				}
				lines.append(line);
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + location + ": " + e.getMessage(), e);
		}
		return lines.toString();
	}

	public static int getLineNumber(String location) {
		int lines = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(location))) {
			// An empty file counts 0, and a last line without a line ending still counts.
			while (reader.readLine() != null) {
				lines++;
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read " + location + ": " + e.getMessage(), e);
		}
		return lines;
	}
}
