package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

/**
 * File helpers. Failures are reported as unchecked exceptions.
 */
public class IOTools {

	/** Writes the string to the file, replacing its content. */
	public static void exportStringToFile(String content, String file) {
		write(content, file, false);
	}

	/** Appends the string to the file (created if absent). */
	public static void appendStringToFile(String content, String file) {
		write(content, file, true);
	}

	private static void write(String content, String file, boolean append) {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
			out.write(content);
		} catch (IOException e) {
			throw new RuntimeException("Cannot write file " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the items one a line, after the title line unless the title is empty.
	 */
	public static void exportCollectionToOneColumnFile(Collection<?> items, String file, String title) {
		StringBuilder sb = new StringBuilder();
		if (title != null && !title.isEmpty()) {
			sb.append(title).append("\n");
		}
		for (Object item : items) {
			sb.append(item).append("\n");
		}
		exportStringToFile(sb.toString(), file);
	}

	public static String fileContentToString(String file) {
		try {
			return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read file " + file + ": " + e.getMessage(), e);
		}
	}

	public static boolean filePresentInDirectory(String fileName, String dir) {
		return new File(dir, fileName).isFile();
	}

	public static boolean folderPresentInDirectory(String folderName, String dir) {
		return new File(dir, folderName).isDirectory();
	}

	/** @return the name of the file without its directory */
	public static String getFileWithoutDir(String file) {
		return file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf(File.separatorChar)) + 1);
	}

	/** @return the directory of the file ("" if it has none) */
	public static String getDirOfFile(String file) {
		int index = Math.max(file.lastIndexOf('/'), file.lastIndexOf(File.separatorChar));
		return index < 0 ? "" : file.substring(0, index);
	}

	public static void deleteFile(String file) {
		new File(file).delete();
	}

	public static void deleteFileInDirectory(String fileName, String dir) {
		new File(dir, fileName).delete();
	}
}
