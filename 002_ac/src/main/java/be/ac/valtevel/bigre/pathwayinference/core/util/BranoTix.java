package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Copies and unions of graph data linkers and Data. Unions merge nodes and
 * arcs of identical identifier; the result has the graph identifier of the
 * first linker and a single Data holding the annotations of both.
 */
public class BranoTix {

	private static final int FIRST_WINS = 0;
	private static final int COLLECT_ALL = 1;
	private static final int COLLECT_DIFFERENT = 2;

	/** @return a deep copy (new graph, nodes, arcs and Data; collection values copied) */
	public static GraphDataLinker copyGraphDataLinker(GraphDataLinker gdl) {
		Graph copy = Graph.newGraph(gdl.getGraph().getIdentifier());
		addGraph(copy, gdl.getGraph());
		GraphDataLinker result = GraphDataLinker.newGraphDataLinker(copy);
		for (Data data : gdl.getDatas()) {
			result.addData(copyData(data, data.getIdentifier(), ""));
		}
		return result;
	}

	/** Union in which the first linker's value wins where both annotate an element. */
	public static GraphDataLinker unionGraphDataLinker(GraphDataLinker gdl1, GraphDataLinker gdl2) {
		return union(gdl1, gdl2, FIRST_WINS);
	}

	/**
	 * Union in which an attribute annotated in both linkers becomes the set
	 * of both values (collection values are merged item by item).
	 */
	public static GraphDataLinker unionGraphDataLinkerWithCollectionMerging(GraphDataLinker gdl1, GraphDataLinker gdl2) {
		return union(gdl1, gdl2, COLLECT_ALL);
	}

	/**
	 * Union in which an attribute with different values in the two linkers
	 * becomes the set of both values (aliases); equal values stay single.
	 */
	public static GraphDataLinker unionGraphDataLinkerWithAliasingSimple(GraphDataLinker gdl1, GraphDataLinker gdl2) {
		return union(gdl1, gdl2, COLLECT_DIFFERENT);
	}

	private static GraphDataLinker union(GraphDataLinker gdl1, GraphDataLinker gdl2, int mode) {
		Graph graph = Graph.newGraph(gdl1.getGraph().getIdentifier());
		addGraph(graph, gdl1.getGraph());
		addGraph(graph, gdl2.getGraph());
		String dataId = gdl1.getDatas().isEmpty() ? graph.getIdentifier() + " data" : gdl1.getDatas().get(0).getIdentifier();
		Data data = Data.newData(dataId);
		for (Data d : gdl1.getDatas()) {
			merge(data, d, FIRST_WINS);
		}
		for (Data d : gdl2.getDatas()) {
			merge(data, d, mode);
		}
		GraphDataLinker result = GraphDataLinker.newGraphDataLinker(graph);
		result.addData(data);
		return result;
	}

	/** @return a Data with the annotations of both, the first one's value winning */
	public static Data unionData(Data data1, Data data2) {
		Data result = copyData(data1, data1.getIdentifier(), "");
		merge(result, data2, FIRST_WINS);
		return result;
	}

	/** @return a copy named newId whose element identifiers carry the suffix */
	public static Data copyData(Data data, String newId, String suffix) {
		Data copy = Data.newData(newId);
		for (String element : data.getElements()) {
			for (String attribute : data.getAnnotations(element)) {
				copy.put(element + suffix, attribute, copyValue(data.getAnnotation(element, attribute)));
			}
		}
		return copy;
	}

	/** @return one "element attribute value" line per annotation, tab-separated */
	public static String dataToString(Data data) {
		StringBuilder sb = new StringBuilder();
		for (String element : data.getElements()) {
			for (String attribute : data.getAnnotations(element)) {
				sb.append(element).append('\t').append(attribute).append('\t').append(data.getAnnotation(element, attribute))
						.append('\n');
			}
		}
		return sb.toString();
	}

	/** Removes the nodes without arcs. */
	public static void removeSingleNodeComponents(GraphDataLinker gdl) {
		Graph graph = gdl.getGraph();
		List<Node> single = new ArrayList<>();
		for (Node n : graph.getNodes()) {
			if (graph.getDegree(n) == 0) {
				single.add(n);
			}
		}
		for (Node n : single) {
			graph.removeNode(n);
		}
	}

	private static void addGraph(Graph target, Graph source) {
		for (Node n : source.getNodes()) {
			target.addNode(n.getIdentifier());
		}
		for (Arc a : source.getArcs()) {
			if (!target.hasArc(a.getIdentifier())) {
				target.addArc(a.getIdentifier(), target.getNode(source.getTail(a).getIdentifier()),
						target.getNode(source.getHead(a).getIdentifier()));
			}
		}
	}

	private static void merge(Data target, Data source, int mode) {
		for (String element : source.getElements()) {
			for (String attribute : source.getAnnotations(element)) {
				Object value = source.getAnnotation(element, attribute);
				Object old = target.getAnnotation(element, attribute);
				if (!target.hasAnnotation(element, attribute)) {
					target.put(element, attribute, copyValue(value));
				} else if (mode == COLLECT_ALL || (mode == COLLECT_DIFFERENT && !old.equals(value))) {
					Set<Object> values = new LinkedHashSet<>();
					addItems(values, old);
					addItems(values, value);
					target.replace(element, attribute, values);
				}
			}
		}
	}

	private static void addItems(Set<Object> values, Object value) {
		if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else {
			values.add(value);
		}
	}

	private static Object copyValue(Object value) {
		if (value instanceof Vector) {
			return new Vector<>((Vector<?>) value);
		}
		if (value instanceof Set) {
			return new LinkedHashSet<>((Set<?>) value);
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		return value;
	}
}
