/*
 * Checks Intersector on two files in item or edge format. Setters choose the inputs and options,
 * computeIntersection must run first, and then the counts, the Jaccard index or an exported
 * intersection file can be read. Edges are compared undirected, headers and comment lines are
 * skipped, and in group mode a third column of groups from set A is carried into the export.
 */
package be.ac.garvevex.bsb.cooccurrence.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

public class IntersectorTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/* as main: two edge lists, undirected, headers and comments skipped */
	@Test
	public void edgeListsGiveIntersectionUnionAndJaccard() throws Exception {
		Intersector intersector = new Intersector();
		// A holds a header, a comment line and four edges (t1-t2, t2-t3, t3-t4 and t5-t6).
		intersector.setLocationA(tmp.write("a.txt", "source\ttarget\nt1\tt2\nt2\tt3\nt3\tt4\n#comment\nt5\tt6\n"));
		// B's t2-t1 is the same undirected edge as A's t1-t2, and t3-t4 is shared as well.
		intersector.setLocationB(tmp.write("b.txt", "node1\tnode2\nt2\tt1\nt3\tt4\nt4\tt7\n"));
		intersector.setFormat(Intersector.EDGE_SET_FORMAT);
		intersector.setParseGroups(false);
		intersector.setRedundant(false);
		intersector.computeIntersection();
		// Set C has four entries for the two shared edges, hence the halving.
		assertEquals(2, intersector.getSetC().size() / 2);
		assertEquals(2.0, intersector.getIntersection(), 0);
		assertEquals(5.0, intersector.getUnion(), 0);
		// There are 2 shared edges and 4 + 3 - 2 = 5 in the union, giving 2/5 = 0.4.
		assertEquals(0.4, intersector.getJaccard(), 1e-12);
	}

	/* item lists, the default format: the intersection is written one item a line */
	@Test
	public void itemIntersectionIsExported() throws Exception {
		Intersector intersector = new Intersector();
		intersector.setLocationA(tmp.write("a.txt", "t1\nt2\nt3\n"));
		intersector.setLocationB(tmp.write("b.txt", "t2\nt3\nt4\n"));
		intersector.setFormat(Intersector.ITEM_SET_FORMAT);
		intersector.computeIntersection();
		String out = new File(tmp.getRoot(), "c.txt").getPath();
		intersector.exportIntersectionSet(out);
		// Lines are compared as a set because their order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("t2", "t3")), new HashSet<String>(Files.readAllLines(new File(out).toPath())));
	}

	/* groups of A are kept and written back with the intersection edges */
	@Test
	public void groupsOfSetAAreExportedWithTheIntersection() throws Exception {
		Intersector intersector = new Intersector();
		// The groups column is either a bracketed comma list or a single name.
		intersector.setLocationA(tmp.write("a.txt", "t1\tt2\t[ocean, coast]\nt2\tt3\tocean\n"));
		intersector.setLocationB(tmp.write("b.txt", "t2\tt1\tx\nt3\tt4\tx\n"));
		intersector.setFormat(Intersector.EDGE_SET_FORMAT);
		intersector.setParseGroups(true);
		intersector.computeIntersection();
		String out = new File(tmp.getRoot(), "c.txt").getPath();
		intersector.exportIntersectionSet(out);
		String[] line = Files.readAllLines(new File(out).toPath()).get(0).split("\t");
		assertEquals(new HashSet<String>(Arrays.asList("t1", "t2")), new HashSet<String>(Arrays.asList(line[0], line[1])));
		// Brackets are stripped and the list is split on comma-space to compare the groups as a
		// set.
		assertEquals(new HashSet<String>(Arrays.asList("ocean", "coast")), new HashSet<String>(Arrays.asList(line[2].replaceAll("[\\[\\]]", "").split(", "))));
		// A has t1-t2 and t2-t3, B has t1-t2 and t3-t4, so 1 shared edge over a union of 3.
		assertEquals(1.0 / 3, intersector.getJaccard(), 1e-12);
	}
}
