/*
 * Builds a VisML document in a StringBuilder from the linker's graph and annotations, then writes
 * it with one IOTools call, which replaces any existing file. Both public export methods share one
 * routine; the modified variant adds a method element "M0" and makes each edge refer to it. Node
 * colours come from the "Color" annotation.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Writes a graph as VisANT VisML (XML). A node "Color" annotation given as
 * "r,g,b" is written as its colour, as a decimal RGB integer when
 * convertRGBToDecimal is set. Exported attributes become data elements.
 */
public class VisAntExporter extends GraphExporter {

	public boolean convertRGBToDecimal = false;
	private boolean fineArt = true;
	private String methodDescription = "";

	public VisAntExporter(GraphDataLinker gdl) {
		super(gdl);
	}

	public void setFineArt(boolean fineArt) {
		this.fineArt = fineArt;
	}

	public void setMethodDescription(String methodDescription) {
		this.methodDescription = methodDescription;
	}

	@Override
	public void exportToFile(String file, boolean verbose) {
		export(file, verbose, false);
	}

	/** Writes the VisML file with a method element holding the method description. */
	public void exportModifiedToFile(String file, boolean verbose) {
		export(file, verbose, true);
	}

	private void export(String file, boolean verbose, boolean withMethod) {
		Graph g = gdl.getGraph();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// edgeopp is written as the negation of the inherited directed flag, so an undirected
		// export gives "true".
		sb.append("<VisAnt ver=\"1.0\" nodecount=\"").append(g.getNumNodes()).append("\" edgeopp=\"").append(!directed)
				.append("\" fineArt=\"").append(fineArt).append("\">\n");
		if (withMethod) {
			sb.append("<method name=\"M0\" desc=\"").append(xml(methodDescription)).append("\" type=\"E\"/>\n");
		}
		sb.append("<Nodes>\n");
		for (Node n : g.getNodes()) {
			sb.append("<VNode name=\"").append(xml(n.getIdentifier())).append('"');
			// Only nodes with a Color annotation get a color attribute, and it is escaped after
			// conversion.
			Object color = gdl.getDataAnnotation(n.getIdentifier(), "Color");
			if (color != null) {
				sb.append(" color=\"").append(xml(convertColor(color.toString()))).append('"');
			}
			sb.append(">\n");
			appendData(sb, n.getIdentifier(), nodeAttributesToExport);
			sb.append("</VNode>\n");
		}
		sb.append("</Nodes>\n<Edges>\n");
		for (Arc a : getArcsToExport()) {
			// The "M0" reference on each edge matches the method element written above.
			sb.append("<VEdge from=\"").append(xml(g.getTail(a).getIdentifier())).append("\" to=\"")
					.append(xml(g.getHead(a).getIdentifier())).append(withMethod ? "\" method=\"M0" : "").append("\">\n");
			appendData(sb, a.getIdentifier(), edgeAttributesToExport);
			sb.append("</VEdge>\n");
		}
		sb.append("</Edges>\n</VisAnt>\n");
		IOTools.exportStringToFile(sb.toString(), file);
		report(file, verbose);
	}

	private String convertColor(String color) {
		String[] rgb = color.split(",");
		// A string that does not split into exactly three comma-separated parts is returned
		// unchanged, as is every colour while convertRGBToDecimal is off.
		if (!convertRGBToDecimal || rgb.length != 3) {
			return color;
		}
		// Packs red, green and blue into one integer: "255,128,0" gives 255<<16 | 128<<8 | 0 =
		// 16744448.
		return String.valueOf((Integer.parseInt(rgb[0].trim()) << 16) | (Integer.parseInt(rgb[1].trim()) << 8)
				| Integer.parseInt(rgb[2].trim()));
	}

	private void appendData(StringBuilder sb, String element, Iterable<String> attributes) {
		for (String attribute : attributes) {
			Object value = gdl.getDataAnnotation(element, attribute);
			// Attributes without an annotation on the element are skipped, so no empty data
			// elements are written.
			if (value != null) {
				sb.append("<data name=\"").append(xml(attribute)).append("\" value=\"").append(xml(value.toString())).append("\"/>\n");
			}
		}
	}

	private static String xml(String s) {
		// The ampersand is replaced first so the entities made by the later replacements are not
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
