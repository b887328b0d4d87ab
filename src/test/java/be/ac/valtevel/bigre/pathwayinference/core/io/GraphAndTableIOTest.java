/*
 * Covers graph and table I/O around GraphDataLinker: flat-file, GML, Dot and VisANT XML export,
 * the flat-file importer, the column and matrix parsers, and the attribute table writer and
 * reader. Most tests write a file under the TempFiles rule, read it back with another class and
 * compare the result. network() builds the shared three-node graph afresh for each use, so no test
 * sees another's changes.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import branotix.util.IOProvider;
import cern.colt.matrix.DoubleMatrix2D;

import testsupport.TempFiles;

public class GraphAndTableIOTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Arcs a->b and b->a plus isolated node c; a's Label contains double quotes, and a->b has a
	 * weight and a two-element methods vector, which exercise escaping and list values.
	 */
	private static GraphDataLinker network() {
		Graph g = Graph.newGraph("net");
		g.addArc("a->b", g.addNode("a"), g.addNode("b"));
		g.addArc("b->a", g.getNode("b"), g.getNode("a"));
		g.addNode("c");
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(g);
		Data d = Data.newData("net data");
		d.put("a", "Label", "A \"x\"");
		d.put("a->b", "weight", 0.5);
		d.put("a->b", "methods", new Vector<>(Arrays.asList("m1", "m2")));
		gdl.addData(d);
		return gdl;
	}

	@Test
	public void flatFileRoundTripThroughIOProvider() {
		String file = new File(tmp.getRoot(), "net.txt").getPath();
		IOProvider.handleOutput(network(), file, "tab", new ArrayList<>(Arrays.asList("Label")),
				new ArrayList<>(Arrays.asList("weight", "methods")), false);
		GraphImporter importer = new GraphFlatFileImporter(file);
		// Only methods is imported, so weight, though written to the file, must be absent after
		// reading.
		importer.setEdgeAttributesToImport(new ArrayList<>(Arrays.asList("methods")));
		// With directed set, b->a must survive as an arc of its own.
		importer.directed = true;
		importer.parse();
		GraphDataLinker read = importer.getParsedGraphDataLinker();
		// c has no arcs and must still be read as the third node.
		assertEquals(3, read.getGraph().getNumNodes());
		assertTrue(read.getGraph().hasArc("b->a"));
		assertEquals("A \"x\"", read.getDataAnnotation("a", "Label"));
		assertEquals(new Vector<>(Arrays.asList("m1", "m2")), read.getDataAnnotation("a->b", "methods"));
		assertFalse(read.hasDataAnnotation("a->b", "weight"));

		// undirected export writes each pair once; noNodes drops the isolated node
		GraphFlatFileExporter exporter = new GraphFlatFileExporter(network());
		exporter.noNodes = true;
		exporter.exportToFile(file, false);
		assertEquals("#arcs\na\tb\n", IOTools.fileContentToString(file));
	}

	@Test
	public void bareArcListNeedsAllowMissingArcSeparator() {
		// A bare list of two opposite arcs with weights and no section header.
		String file = tmp.write("arcs.txt", "x\ty\t0.3\ny\tx\t0.3\n");
		GraphFlatFileImporter importer = new GraphFlatFileImporter(file);
		importer.setEdgeAttributesToImport(new ArrayList<>(Arrays.asList("weight")));
		importer.addNodeIdAsLabel = true;
		importer.allowMissingArcSeparator = true;
		importer.parse();
		GraphDataLinker read = importer.getParsedGraphDataLinker();
		// Without directed, x->y and y->x end as one arc, and its weight comes back as the string
		// "0.3".
		assertEquals(1, read.getGraph().getNumArcs());
		assertEquals("0.3", read.getDataAnnotation("x->y", "weight"));
		// addNodeIdAsLabel gives each node its id as Label.
		assertEquals("y", read.getDataAnnotation("y", "Label"));
		try {
			new GraphFlatFileImporter(file).parse();
			// AssertionError is not an IllegalArgumentException, so an accepted file fails the
			// test instead of being caught.
			throw new AssertionError("accepted a file without arc separator");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void gmlDotAndVisMLExports() {
		GraphDataLinker gdl = network();
		// The Color "0,1,2" is only used by the VisANT export below.
		gdl.getDatas().get(0).put("a", "Color", "0,1,2");
		ArrayList<String> nodeAttribs = new ArrayList<>(Arrays.asList("Label"));
		ArrayList<String> edgeAttribs = new ArrayList<>(Arrays.asList("weight"));
		String gml = new File(tmp.getRoot(), "n.gml").getPath();
		IOProvider.handleOutput(gdl, gml, "GML", nodeAttribs, edgeAttribs, false);
		String text = IOTools.fileContentToString(gml);
		// GML escapes the label's quotes as &quot;, numbers nodes from 0 so a->b is source 0
		// target 1, and writes weight unquoted.
		assertTrue(text, text.contains("directed 1") && text.contains("label \"a\"") && text.contains("weight 0.5")
				&& text.contains("Label \"A &quot;x&quot;\"") && text.contains("source 0\n\t\ttarget 1"));
		String dot = new File(tmp.getRoot(), "n.dot").getPath();
		IOProvider.handleOutput(gdl, dot, "Dot", nodeAttribs, edgeAttribs, false);
		assertTrue(IOTools.fileContentToString(dot).contains("\"a\" -> \"b\" [\"weight\"=\"0.5\"];"));
		VisAntExporter visant = new VisAntExporter(gdl);
		visant.convertRGBToDecimal = true;
		visant.setMethodDescription("branotix output");
		String xml = new File(tmp.getRoot(), "n.xml").getPath();
		visant.exportModifiedToFile(xml, false);
		text = IOTools.fileContentToString(xml);
		// With convertRGBToDecimal, "0,1,2" becomes 0·65536 + 1·256 + 2 = 258.
		assertTrue(text, text.contains("desc=\"branotix output\"") && text.contains("color=\"258\"")
				&& text.contains("<VEdge from=\"a\" to=\"b\""));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void columnParsers() {
		// Header line, comment line, two r1 rows, a duplicated r2 row and a one-column line.
		String file = tmp.write("t.txt", "header\tx\tz\n# comment\nr1\ts1\tA\nr1\ts2\tB\nr2\ts3\tA\nr2\ts3\tA\nshort\n");
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(file);
		parser.setHeaderLineNumber(1);
		parser.setCommentSymbol("#");
		HashMap map = parser.parse();
		// Differing values of a repeated key collect into a set, while r2's duplicated row leaves
		// a single plain string.
		assertEquals(new LinkedHashSet<>(Arrays.asList("s1", "s2")), map.get("r1"));
		assertEquals("s3", map.get("r2"));
		// The key becomes columns 0 and 1 joined by an underscore and the value column 2, so row
		// r1, s2, B gives "r1_s2" -> "B".
		parser.setKeyColumn2(1);
		parser.joinColumns = true;
		parser.setValueColumn(2);
		assertEquals("B", parser.parse().get("r1_s2"));
		OneColumnSetParser set = new OneColumnSetParser(file);
		set.setCommentSymbol("#");
		set.setColumnIndex(2);
		// Column 2 of the header gives z first; the comment and the one-column line add nothing.
		assertEquals(new LinkedHashSet<>(Arrays.asList("z", "A", "B")), set.parse());
		// With no settings, the first field of every line is kept in order, header, comment and
		// duplicates included.
		assertEquals(Arrays.asList("header", "# comment", "r1", "r1", "r2", "r2", "short"), new OneColumnListParser(file).parse());
		// Each r1 row contributes its remaining columns in order.
		assertEquals(new LinkedHashSet<>(Arrays.asList("s1", "A", "s2", "B")), new CondensedGroupsParser(file).parse().get("r1"));
	}

	@Test
	public void attributeTableRoundTrip() {
		String file = new File(tmp.getRoot(), "attr.txt").getPath();
		AttributeWriter writer = new AttributeWriter(network(), Arrays.asList("weight"));
		writer.arcsOnly = true;
		writer.exportToAttributeFile(file);
		// arcsOnly leaves nodes out; b->a has no weight and is written as NA.
		assertEquals("id\tweight\na->b\t0.5\nb->a\tNA\n", IOTools.fileContentToString(file));
		AttributeReader reader = new AttributeReader(file, Arrays.asList("weight"), Arrays.asList("java.lang.Double"));
		// Replacing ">" with "_" turns the id a->b into a-_b.
		reader.setSpecialCharReplacements(java.util.Collections.singletonMap(">", "_"));
		reader.readAttributeFile();
		assertEquals(0.5, (Double) reader.getAttributeData().getAnnotation("a-_b", "weight"), 0);
		// The NA row yields no element.
		assertFalse(reader.getAttributeData().hasElement("b-_a"));
	}

	@Test
	public void matrixParserReadsNamesAndValues() {
		// The first header cell is empty, since row names sit in column 0.
		String file = tmp.write("m.txt", "\tc1\tc2\nr1\t1.5\tNaN\nr2\t-2\t3e-1\n");
		MatrixParser parser = new MatrixParser(file);
		parser.determineRowAndColNumber();
		DoubleMatrix2D m = parser.parse();
		assertArrayEquals(new String[] { "c1", "c2" }, parser.getColumnNames());
		assertArrayEquals(new String[] { "r1", "r2" }, parser.getRowNames());
		assertEquals(1.5, m.get(0, 0), 0);
		// NaN is read as NaN, and 3e-1 must equal 0.3 within 1e-12.
		assertTrue(Double.isNaN(m.get(0, 1)));
		assertEquals(0.3, m.get(1, 1), 1e-12);
	}
}
