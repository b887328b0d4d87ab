package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.ArrayList;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Base of the readers that build a graph data linker from a file.
 */
public abstract class GraphImporter {

	/** If false, an arc whose reverse arc was already read is skipped. */
	public boolean directed = false;
	protected ArrayList<String> nodeAttributesToImport = null;
	protected ArrayList<String> edgeAttributesToImport = null;
	protected GraphDataLinker parsedGraphDataLinker;

	/** Restricts the node attributes read to these (all named columns if not set). */
	public void setNodeAttributesToImport(ArrayList<String> nodeAttributes) {
		this.nodeAttributesToImport = nodeAttributes;
	}

	/** Restricts the arc attributes read to these (all named columns if not set). */
	public void setEdgeAttributesToImport(ArrayList<String> edgeAttributes) {
		this.edgeAttributesToImport = edgeAttributes;
	}

	public abstract void parse();

	public GraphDataLinker getParsedGraphDataLinker() {
		return parsedGraphDataLinker;
	}
}
