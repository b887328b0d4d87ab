package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Reads every pathway file of a folder: files ending in ".gdl" (format
 * "gdl") or ".txt" (format "flat"/"tab", read with the directed flag), in
 * file name order.
 */
public class MetabolicPathwaysReader {

	public boolean directed = false;
	public String format = "gdl";
	/** Removal of bio-pool compounds; no rule names such compounds here, so it must stay false. */
	public boolean removeBioPoolCompounds = false;
	private final String folder;

	public MetabolicPathwaysReader(String folder) {
		this.folder = folder;
	}

	/**
	 * @return one graph data linker per pathway file, ordered by file name
	 * @throws IllegalArgumentException if the folder cannot be listed
	 * @throws IllegalStateException if removeBioPoolCompounds is set
	 */
	public Vector<GraphDataLinker> getGraphDataLinkerVector() {
		if (removeBioPoolCompounds) {
			throw new IllegalStateException("Removal of bio-pool compounds is not supported.");
		}
		boolean gdl = format.equalsIgnoreCase("gdl");
		String suffix = gdl ? ".gdl" : ".txt";
		String[] files = new File(folder).list();
		if (files == null) {
			throw new IllegalArgumentException("Cannot list pathway folder " + folder);
		}
		Arrays.sort(files);
		Vector<GraphDataLinker> pathways = new Vector<>();
		for (String file : files) {
			if (!file.endsWith(suffix)) {
				continue;
			}
			String location = new File(folder, file).getPath();
			if (gdl) {
				pathways.add(GraphDataLinker.newGraphDataLinker(location));
			} else {
				GraphFlatFileImporter importer = new GraphFlatFileImporter(location);
				importer.directed = directed;
				importer.parse();
				pathways.add(importer.getParsedGraphDataLinker());
			}
		}
		return pathways;
	}
}
