package be.ac.valtevel.bigre.pathwayinference.core.data;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.io.IOException;

/**
 * Downloads the flat-file entries of all KEGG reactions (list/reaction, then get/rn:Rxxxxx) into
 * one file, entries ending with "///".
 */
public class KeggReactionDownloader extends KeggDownloader {

	private String _outFile;

	private String _executionDir = ".";

	public KeggReactionDownloader(String method, String outFile) {
		super(method);
		_outFile = outFile;
	}

	/** @param executionDir the folder the reactions file is written to */
	public void setExecutionDir(String executionDir) {
		_executionDir = executionDir;
	}

	public void getReactions() {
		String file = _executionDir + PathwayinferenceConstants.PATH_SEPARATOR + _outFile;
		IOTools.exportStringToFile("", file);
		try {
			for (String line : fetch("list/reaction").split("\n")) {
				if (!line.trim().isEmpty()) {
					String reaction = line.split("\t")[0].trim();
					IOTools.appendStringToFile(fetch("get/" + (reaction.startsWith("rn:") ? reaction : "rn:" + reaction)), file);
				}
			}
		} catch (IOException e) {
			System.err.println(KeggReactionDownloader.class.getName() + " Could not download KEGG reactions: " + e.getMessage());
			throw new RuntimeException("Could not download KEGG reactions into " + file, e);
		}
	}
}
