/*
 * Fetches the organism's pathway list from the KEGG REST service and keeps the ids made of the
 * organism code plus five digits below 02000. It writes the KGML text of each kept id to its own
 * file in a folder it creates first. The first IOException ends the whole run: it is printed to
 * standard error and rethrown as a RuntimeException, and files already written stay in place.
 */
package be.ac.valtevel.bigre.pathwayinference.core.data;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the KGML files of the metabolic pathways (map numbers below 02000) of one KEGG
 * organism into the folder baseFolder/organism, one file "org#####.xml" a pathway.
 */
public class KeggOrganismMetabolicPathwayKGMLFileDownLoader extends KeggDownloader {

	private String _organism;

	private String _baseFolder;

	public KeggOrganismMetabolicPathwayKGMLFileDownLoader(String organism, String baseFolder) {
		super(METHODS[1]);
		_organism = organism;
		_baseFolder = baseFolder;
	}

	public void fetchMetabolicKGMLFiles() {
		String folder = _baseFolder + PathwayinferenceConstants.PATH_SEPARATOR + _organism;
		new File(folder).mkdirs();
		try {
			for (String line : fetch("list/pathway/" + _organism).split("\n")) {
				// The "path:" prefix is stripped, so "path:eco00010" becomes "eco00010" and gives
				// number "00010", which is 10 and kept. "eco02010" gives 2010 and is skipped.
				String pathway = line.split("\t")[0].trim().replace("path:", "");
				String number = pathway.startsWith(_organism) ? pathway.substring(_organism.length()) : "";
				if (pathway.startsWith(_organism) && number.matches("\\d{5}") && Integer.parseInt(number) < 2000) {
					IOTools.exportStringToFile(fetch("get/" + pathway + "/kgml"), folder + PathwayinferenceConstants.PATH_SEPARATOR + pathway + ".xml");
				}
			}
		} catch (IOException e) {
			System.err.println(KeggOrganismMetabolicPathwayKGMLFileDownLoader.class.getName() + " Could not download KGML files of "
					+ _organism + ": " + e.getMessage());
			throw new RuntimeException("Could not download KGML files of " + _organism + " into " + folder, e);
		}
	}
}
