package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Base of the writers of a graph data linker to a file format.
 */
public abstract class GraphExporter {

	/** If false, an arc whose reverse arc was already written is left out. */
	public boolean directed = false;
	protected final GraphDataLinker gdl;
	protected ArrayList<String> nodeAttributesToExport = new ArrayList<>();
	protected ArrayList<String> edgeAttributesToExport = new ArrayList<>();

	public GraphExporter(GraphDataLinker gdl) {
		this.gdl = gdl;
	}

	public void setNodeAttributesToExport(ArrayList<String> nodeAttributes) {
		this.nodeAttributesToExport = nodeAttributes;
	}

	public void setEdgeAttributesToExport(ArrayList<String> edgeAttributes) {
		this.edgeAttributesToExport = edgeAttributes;
	}

	/**
	 * Writes the graph to the file (overwritten).
	 * @param verbose if true, reports the export on standard output
	 */
	public abstract void exportToFile(String file, boolean verbose);

	/** @return the arcs to write, without reverse duplicates if undirected */
	protected List<Arc> getArcsToExport() {
		Graph g = gdl.getGraph();
		List<Arc> arcs = new ArrayList<>();
		Set<Arc> written = new HashSet<>();
		for (Arc a : g.getArcs()) {
			boolean reverseWritten = false;
			if (!directed && g.getTail(a) != g.getHead(a)) {
				for (Arc r : g.getArcs(g.getHead(a), g.getTail(a))) {
					reverseWritten |= written.contains(r);
				}
			}
			if (!reverseWritten) {
				arcs.add(a);
				written.add(a);
			}
		}
		return arcs;
	}

	/** @return the annotation as text, "" if absent */
	protected String getValue(String element, String attribute) {
		Object value = gdl.getDataAnnotation(element, attribute);
		return value == null ? "" : value.toString();
	}

	protected void report(String file, boolean verbose) {
		if (verbose) {
			System.out.println("Exported " + gdl.getGraph().getNumNodes() + " nodes and " + getArcsToExport().size()
					+ " arcs to " + file);
		}
	}
}
