/*
 * Reads small texts with the CSV, tab-delimited and SIF readers and writes them back. It checks
 * that blank lines are skipped, that names come back trimmed and upper-cased, and that a SIF line
 * with several targets becomes one edge per target. It also checks that a line with the wrong
 * token count is refused with its line number at the end of the message. The two booleans passed
 * to readGraph act as directed and multigraph switches, as the third test shows.
 */
package org.telnofen.tyna.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.telnofen.tyna.core.graph.Graph;
import org.telnofen.tyna.core.graph.GraphTypeException;
import org.telnofen.tyna.core.graph.MultiGraph;

public class GraphIOTest {

	private static String write(GraphWriter writer, Graph graph) throws Exception {
		StringWriter out = new StringWriter();
		writer.writeGraph(graph, out);
		// Dropping carriage returns lets the expected strings use bare newlines, whatever line
		// separator the writer emits.
		return out.toString().replace("\r", "");
	}

	@Test
	public void readsAndWritesTheThreeFormats() throws Exception {
		// The blank second line is skipped and the space after the comma is trimmed, so two edges
		// remain: A-B and B-C.
		Graph csv = new CSVIO().readGraph(new StringReader("a, b\n\nb,C\n"), false, false);
		assertEquals(2, csv.getEdgeCount());
		assertEquals("A,B\nB,C\n", write(new CSVIO(), csv));

		Graph td = new TDIO().readGraph(new StringReader("x\ty\ny\tx\n"), true, false);
		assertEquals("X\tY\nY\tX\n", write(new TDIO(), td));

		SIFIO sifio = new SIFIO();
		// The first line names two pp targets for one source, so it gives A-B and A-C, plus C-A
		// from the second line, three in all. The writer puts one edge per line.
		Graph sif = sifio.readGraph(new StringReader("a\tpp\tb\tc\nc\tpd\ta\n"), true, true);
		assertEquals(3, sif.getEdgeCount());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// This goes through the OutputStream form of writeGraph, and the stream is decoded with
		// the platform charset.
		sifio.writeGraph(sif, bytes);
		assertEquals("A\tPP\tB\nA\tPP\tC\nC\tPD\tA\n", bytes.toString().replace("\r", ""));
	}

	@Test
	public void rejectsLinesWithTheWrongTokenCount() throws Exception {
		String[] bad = { "a,b\na,b,c\n", "a\tb\n\na\n", "a\tpp\n" };
		GraphReader[] readers = { new CSVIO(), new TDIO(), new SIFIO() };
		String[] lines = { "2", "3", "1" };
		for (int i = 0; i < readers.length; i++) {
			try {
				// Reading as a multigraph means a repeated edge cannot be what trips the reader,
				// so the token count is left as the cause.
				readers[i].readGraph(new StringReader(bad[i]), false, true);
				fail("accepted " + bad[i]);
			}
			catch (InputFormatException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("line " + lines[i]));
			}
		}
	}

	@Test
	public void simpleGraphsRefuseParallelEdgesAndMultigraphsKeepThem() throws Exception {
		// Names compare without regard to case, so B,A is a-b reversed. Undirected, that is the
		// same edge twice; directed, it is two edges.
		String text = "a,b\nB,A\n";
		try {
			new CSVIO().readGraph(new StringReader(text), false, false);
			fail("undirected simple graph took a-b twice");
		}
		catch (GraphTypeException e) {
			// expected
		}
		assertEquals(2, new CSVIO().readGraph(new StringReader(text), true, false).getEdgeCount());
		// The multigraph keeps both orderings and the self-loop a,a, and writes them back in input
		// order.
		Graph multi = new CSVIO().readGraph(new StringReader(text + "a,a\n"), false, true);
		assertTrue(multi instanceof MultiGraph);
		assertEquals("A,B\nB,A\nA,A\n", write(new CSVIO(), multi));
	}
}
