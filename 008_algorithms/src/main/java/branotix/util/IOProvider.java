package branotix.util;

import java.util.ArrayList;

import be.ac.valtevel.bigre.pathwayinference.core.io.DotExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GMLExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.VisAntExporter;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Writes graphs in the supported output formats.
 */
public class IOProvider {

	/**
	 * Writes the graph with the given attributes (directed) in one of the
	 * formats "flat"/"tab", "GML", "gdl", "Dot" or "VisML" (case ignored).
	 * @throws IllegalArgumentException for another format
	 */
	public static void handleOutput(GraphDataLinker gdl, String outFile, String format, ArrayList<String> nodeAttributes,
			ArrayList<String> edgeAttributes, boolean verbose) {
		GraphExporter exporter;
		String f = format.toLowerCase();
		if (f.equals("gdl")) {
			gdl.save(outFile);
			return;
		} else if (f.equals("flat") || f.equals("tab")) {
			exporter = new GraphFlatFileExporter(gdl);
		} else if (f.equals("gml")) {
			exporter = new GMLExporter(gdl);
		} else if (f.equals("dot")) {
			exporter = new DotExporter(gdl);
		} else if (f.equals("visml")) {
			exporter = new VisAntExporter(gdl);
		} else {
			throw new IllegalArgumentException("Output format " + format + " is not supported.");
		}
		exporter.directed = true;
		exporter.setNodeAttributesToExport(nodeAttributes);
		exporter.setEdgeAttributesToExport(edgeAttributes);
		exporter.exportToFile(outFile, verbose);
	}
}
