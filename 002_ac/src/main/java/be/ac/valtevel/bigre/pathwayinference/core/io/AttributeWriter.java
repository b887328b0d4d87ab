package be.ac.valtevel.bigre.pathwayinference.core.io;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Writes the listed attributes of elements as the tab-delimited table read
 * by {@link AttributeReader}: header "id" + attribute names, one line per
 * element, "NA" for missing values.
 */
public class AttributeWriter {

	/** For a graph data linker: write only the nodes. */
	public boolean nodesOnly = false;
	/** For a graph data linker: write only the arcs. */
	public boolean arcsOnly = false;
	/** For a graph data linker: write only nodes and arcs, not other annotated elements. */
	public boolean graphElementsOnly = false;
	private final Data data;
	private final GraphDataLinker gdl;
	private final List<String> attributes;

	public AttributeWriter(Data data, List<String> attributes) {
		this.data = data;
		this.gdl = null;
		this.attributes = attributes;
	}

	public AttributeWriter(GraphDataLinker gdl, List<String> attributes) {
		this.data = null;
		this.gdl = gdl;
		this.attributes = attributes;
	}

	public void exportToAttributeFile(String file) {
		Set<String> elements = new LinkedHashSet<>();
		if (data != null) {
			elements.addAll(data.getElements());
		} else {
			if (!arcsOnly) {
				for (Node n : gdl.getGraph().getNodes()) {
					elements.add(n.getIdentifier());
				}
			}
			if (!nodesOnly) {
				for (Arc a : gdl.getGraph().getArcs()) {
					elements.add(a.getIdentifier());
				}
			}
			if (!graphElementsOnly && !nodesOnly && !arcsOnly) {
				for (Data d : gdl.getDatas()) {
					elements.addAll(d.getElements());
				}
			}
		}
		StringBuilder sb = new StringBuilder("id");
		for (String attribute : attributes) {
			sb.append('\t').append(attribute);
		}
		sb.append('\n');
		for (String element : elements) {
			sb.append(element);
			for (String attribute : attributes) {
				Object value = data != null ? data.getAnnotation(element, attribute) : gdl.getDataAnnotation(element, attribute);
				sb.append('\t').append(value == null ? "NA" : value);
			}
			sb.append('\n');
		}
		IOTools.exportStringToFile(sb.toString(), file);
	}
}
