package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Reads a graph from the tab-delimited flat file that {@link GraphFlatFileExporter}
 * writes: an optional node section (header "#nodes" + attribute names, then
 * "id, values" lines), then the arc separator line "#arcs" + attribute names,
 * then "tail, head, values" lines. Arcs are named "tail->head". Columns
 * without a header name take the names of the requested attributes in
 * order. Values written as "[a, b]" are read as vectors; empty values are
 * skipped.
 */
public class GraphFlatFileImporter extends GraphImporter {

	public static final String NODE_SECTION = "#nodes";
	public static final String ARC_SEPARATOR = "#arcs";

	/** Stores each node identifier as its "Label" annotation. */
	public boolean addNodeIdAsLabel = false;
	/** Reads a file without arc separator as a list of arc lines. */
	public boolean allowMissingArcSeparator = false;
	private final String fileLocation;

	public GraphFlatFileImporter(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	/**
	 * @throws IllegalArgumentException if the file cannot be read, has no
	 * arc separator (unless allowed) or has a line lacking columns
	 */
	@Override
	public void parse() {
		List<String> lines = new ArrayList<>();
		boolean separatorFound = false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileLocation), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					lines.add(line);
					separatorFound |= line.split("\t", -1)[0].equals(ARC_SEPARATOR);
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read " + fileLocation + ": " + e.getMessage(), e);
		}
		if (!separatorFound && !allowMissingArcSeparator) {
			throw new IllegalArgumentException("No arc separator line " + ARC_SEPARATOR + " in " + fileLocation);
		}
		String graphId = IOTools.getFileWithoutDir(fileLocation);
		Graph graph = Graph.newGraph(graphId);
		Data data = Data.newData(graphId + " data");
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(graph);
		gdl.addData(data);
		boolean arcs = !separatorFound;
		List<String> names = arcs ? edgeAttributesToImport : nodeAttributesToImport;
		int lineNumber = 0;
		for (String line : lines) {
			lineNumber++;
			String[] fields = line.split("\t", -1);
			if (fields[0].equals(NODE_SECTION) || fields[0].equals(ARC_SEPARATOR)) {
				arcs = fields[0].equals(ARC_SEPARATOR);
				names = new ArrayList<>();
				for (int i = 1; i < fields.length; i++) {
					names.add(fields[i]);
				}
				continue;
			}
			int first = arcs ? 2 : 1;
			if (fields.length < first) {
				throw new IllegalArgumentException("Line " + lineNumber + " of " + fileLocation + " lacks columns: " + line);
			}
			String element;
			if (arcs) {
				Node tail = addNode(graph, data, fields[0]);
				Node head = addNode(graph, data, fields[1]);
				element = fields[0] + "->" + fields[1];
				if (graph.hasArc(element) || (!directed && graph.hasArc(fields[1] + "->" + fields[0]))) {
					continue;
				}
				graph.addArc(element, tail, head);
			} else {
				element = addNode(graph, data, fields[0]).getIdentifier();
			}
			List<String> wanted = arcs ? edgeAttributesToImport : nodeAttributesToImport;
			for (int i = first; i < fields.length; i++) {
				String name = names != null && i - first < names.size() ? names.get(i - first)
						: wanted != null && i - first < wanted.size() ? wanted.get(i - first) : null;
				if (name != null && !fields[i].isEmpty() && (wanted == null || wanted.contains(name))) {
					data.put(element, name, toValue(fields[i]));
				}
			}
		}
		parsedGraphDataLinker = gdl;
	}

	private Node addNode(Graph graph, Data data, String id) {
		if (!graph.hasNode(id)) {
			graph.addNode(id);
			if (addNodeIdAsLabel) {
				data.put(id, "Label", id);
			}
		}
		return graph.getNode(id);
	}

	private static Object toValue(String field) {
		if (field.startsWith("[") && field.endsWith("]")) {
			return DiverseTools.getVectorFromParsedArrayObject(field);
		}
		return field;
	}
}
