package be.ac.valtevel.scmbb.snow.graph.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Links a graph to an ordered list of Data annotating its elements.
 * <p>
 * The .gdl file written by {@link #save(String)} is tab-separated text, one
 * record a line: "graph id", "node id", "arc id tail head", "data id" and
 * "annotation element attribute type value..." (annotations belong to the
 * last data line). Types are String, Double, Integer, Long, Float, Boolean,
 * or Set/List/Vector followed by one "type:value" field per item. Tabs,
 * line breaks and backslashes in fields are escaped.
 */
public class GraphDataLinker {

	private final Graph graph;
	private final List<Data> datas = new ArrayList<>();

	private GraphDataLinker(Graph graph) {
		this.graph = graph;
	}

	/** @return a linker of the graph with an empty Data list */
	public static GraphDataLinker newGraphDataLinker(Graph graph) {
		return new GraphDataLinker(graph);
	}

	/**
	 * Loads a linker from a .gdl file written by {@link #save(String)}.
	 * @throws IllegalArgumentException if the file cannot be read or is malformed
	 */
	public static GraphDataLinker newGraphDataLinker(String gdlFile) {
		GraphDataLinker gdl = null;
		Data data = null;
		int lineNumber = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(gdlFile), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (line.isEmpty()) {
					continue;
				}
				String[] f = line.split("\t", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = unescape(f[i]);
				}
				if (f[0].equals("graph")) {
					gdl = new GraphDataLinker(Graph.newGraph(f[1]));
				} else if (f[0].equals("node")) {
					gdl.graph.addNode(f[1]);
				} else if (f[0].equals("arc")) {
					gdl.graph.addArc(f[1], gdl.graph.getNode(f[2]), gdl.graph.getNode(f[3]));
				} else if (f[0].equals("data")) {
					data = Data.newData(f[1]);
					gdl.addData(data);
				} else if (f[0].equals("annotation")) {
					data.put(f[1], f[2], decode(f, 3));
				} else {
					throw new IllegalArgumentException("Unknown record " + f[0]);
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new IllegalArgumentException("Cannot load graph data linker " + gdlFile + " (line " + lineNumber + "): " + e, e);
		}
		if (gdl == null) {
			throw new IllegalArgumentException("No graph in " + gdlFile);
		}
		return gdl;
	}

	/** Writes the graph and all its Data to a .gdl file (overwritten). */
	public void save(String gdlFile) {
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(gdlFile), StandardCharsets.UTF_8))) {
			out.println("graph\t" + escape(graph.getIdentifier()));
			for (Node n : graph.getNodes()) {
				out.println("node\t" + escape(n.getIdentifier()));
			}
			for (Arc a : graph.getArcs()) {
				out.println("arc\t" + escape(a.getIdentifier()) + "\t" + escape(graph.getTail(a).getIdentifier()) + "\t"
						+ escape(graph.getHead(a).getIdentifier()));
			}
			for (Data data : datas) {
				out.println("data\t" + escape(data.getIdentifier()));
				for (String element : data.getElements()) {
					for (String attribute : data.getAnnotations(element)) {
						out.println("annotation\t" + escape(element) + "\t" + escape(attribute) + "\t"
								+ encode(data.getAnnotation(element, attribute)));
					}
				}
			}
			if (out.checkError()) {
				throw new IOException("Write error");
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot save graph data linker to " + gdlFile + ": " + e, e);
		}
	}

	private static String encode(Object value) {
		if (value instanceof Collection) {
			String type = value instanceof Set ? "Set" : value instanceof Vector ? "Vector" : "List";
			StringBuilder sb = new StringBuilder(type);
			for (Object item : (Collection<?>) value) {
				sb.append('\t').append(escape(scalarType(item) + ":" + item));
			}
			return sb.toString();
		}
		return scalarType(value) + "\t" + escape(String.valueOf(value));
	}

	private static String scalarType(Object value) {
		if (value instanceof Double || value instanceof Integer || value instanceof Long || value instanceof Float
				|| value instanceof Boolean) {
			return value.getClass().getSimpleName();
		}
		return "String";
	}

	private static Object decode(String[] f, int from) {
		String type = f[from];
		Collection<Object> c;
		if (type.equals("Set")) {
			c = new LinkedHashSet<>();
		} else if (type.equals("List")) {
			c = new ArrayList<>();
		} else if (type.equals("Vector")) {
			c = new Vector<>();
		} else {
			return decodeScalar(type, f[from + 1]);
		}
		for (int i = from + 1; i < f.length; i++) {
			int colon = f[i].indexOf(':');
			c.add(decodeScalar(f[i].substring(0, colon), f[i].substring(colon + 1)));
		}
		return c;
	}

	private static Object decodeScalar(String type, String value) {
		switch (type) {
		case "Double":
			return Double.valueOf(value);
		case "Integer":
			return Integer.valueOf(value);
		case "Long":
			return Long.valueOf(value);
		case "Float":
			return Float.valueOf(value);
		case "Boolean":
			return Boolean.valueOf(value);
		default:
			return value;
		}
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char e = s.charAt(++i);
				sb.append(e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public Graph getGraph() {
		return graph;
	}

	/** @return the live, ordered list of Data */
	public List<Data> getDatas() {
		return datas;
	}

	public void addData(Data data) {
		datas.add(data);
	}

	/** @return the first Data of that identifier, or null */
	public Data getDataById(String id) {
		for (Data data : datas) {
			if (data.getIdentifier().equals(id)) {
				return data;
			}
		}
		return null;
	}

	/** @return the value in the first Data holding it, or null */
	public Object getDataAnnotation(String element, String attribute) {
		for (Data data : datas) {
			if (data.hasAnnotation(element, attribute)) {
				return data.getAnnotation(element, attribute);
			}
		}
		return null;
	}

	public boolean hasDataAnnotation(String element, String attribute) {
		for (Data data : datas) {
			if (data.hasAnnotation(element, attribute)) {
				return true;
			}
		}
		return false;
	}

	/** @return the attribute names of the element over all Data */
	public Set<String> getDataAnnotations(String element) {
		Set<String> result = new LinkedHashSet<>();
		for (Data data : datas) {
			result.addAll(data.getAnnotations(element));
		}
		return result;
	}

	public boolean hasDataElement(String element) {
		for (Data data : datas) {
			if (data.hasElement(element)) {
				return true;
			}
		}
		return false;
	}
}
