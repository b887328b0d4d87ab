/*
 * Scans the reactions file line by line. It tracks the current field name from the first 12
 * columns and the current reaction from the last ENTRY line, and writes one output row per RPAIR
 * line. The counters read by getStatistics are never reset, so a second call to generateRPAIRsFile
 * adds to them.
 */
package be.ac.valtevel.bigre.pathwayinference.core.data;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.util.HashSet;
import java.util.Set;

/**
 * Extracts the reactant pairs (RPAIR field, e.g. "RP00379  C00011_C01010 main") of a file of KEGG
 * reaction entries into a tab-separated file: reaction, RPAIR, left compound, right compound,
 * RPAIR class, after one "#" header line.
 */
public class RPAIRFileCreator {

	private String _reactionsFile;

	private int _reactions = 0;

	private int _reactionsWithRpairs = 0;

	private Set<String> _rpairs = new HashSet<String>();

	private int _lines = 0;

	public RPAIRFileCreator(String reactionsFile) {
		_reactionsFile = reactionsFile;
	}

	public void generateRPAIRsFile(String rpairsFile) {
		StringBuilder out = new StringBuilder("# reaction\trpair\tleft compound\tright compound\trpair class\n");
		String reaction = "";
		String field = "";
		boolean hasRpairs = false;
		for (String line : IOTools.fileContentToString(_reactionsFile).split("\r?\n")) {
			// Continuation lines start with a space and keep the previous field name, so each line
			// of a multi-line RPAIR field is read as one pair.
			if (line.length() >= 12 && !line.startsWith(" ")) {
				field = line.substring(0, 12).trim();
			}
			if (field.equals("ENTRY")) {
				reaction = line.substring(12).trim().split("\\s+")[0];
				_reactions++;
				hasRpairs = false;
			} else if (field.equals("RPAIR") && line.length() > 12) {
				String[] rpair = line.substring(12).trim().split("\\s+");
				// "RP00379  C00011_C01010 main" splits into RP00379, C00011_C01010 and main,
				// giving compounds C00011 and C01010. The class is left empty when the third token
				// is missing.
				String[] compounds = rpair[1].split("_");
				out.append(reaction).append('\t').append(rpair[0]).append('\t').append(compounds[0]).append('\t').append(compounds[1])
						.append('\t').append(rpair.length > 2 ? rpair[2] : "").append('\n');
				_rpairs.add(rpair[0]);
				_lines++;
				if (!hasRpairs) {
					_reactionsWithRpairs++;
					hasRpairs = true;
				}
			}
		}
		IOTools.exportStringToFile(out.toString(), rpairsFile);
	}

	public String getStatistics() {
		return "Reactions: " + _reactions + "\nReactions with RPAIRs: " + _reactionsWithRpairs + "\nRPAIRs: " + _rpairs.size()
				+ "\nReaction-RPAIR lines: " + _lines;
	}
}
