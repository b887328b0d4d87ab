/*
 * Draws the R plots that PlotTools and EnsembleNetworkStatsProvider produce, through Rserve, and
 * the test is skipped when R is not reachable. Each plot is written to a temporary folder and
 * counts as drawn when its file begins with the PDF signature. Then a matrix is sent to R and read
 * back to check its layout and names.
 */
package be.ac.garvevex.bsb.cooccurrence.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.assumeR;

import be.ac.garvevex.bsb.cooccurrence.core.EnsembleNetworkStatsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * The R plots as their callers draw them; skipped when Rserve is not reachable.
 */
public class PlotToolsTest {

	/**
	 * This test uses JUnit's TemporaryFolder rather than TempFiles.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void assertPdf(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// ISO-8859-1 maps every byte to one character, so binary PDF content cannot break the %PDF
		// prefix check.
		assertTrue(name, file.exists() && new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void callerPlotsAreDrawnAndRelativeNamesFollowJava() throws Exception {
		RConnection rConnection = assumeR();
		String dir = tmp.getRoot().getPath() + File.separator;
		DenseDoubleMatrix1D x = new DenseDoubleMatrix1D(new double[]{1, 2, 3, 4}), y = new DenseDoubleMatrix1D(new double[]{2, 4, 5, 9});
		String[] names = {"s1", "s2", "s3", "s4"};
		// edges per method of a two-method ensemble network, written to a name relative to Java's directory
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(Graph.newGraph("net"));
		Data data = Data.newData("ensemble");
		network.addData(data);
		for (String node : names) network.getGraph().addNode(node);
		network.getGraph().addArc("s1->s2", network.getGraph().getNode("s1"), network.getGraph().getNode("s2"));
		// Two arcs: s1->s2 is backed by two methods and s3->s4 by Pearson alone.
		network.getGraph().addArc("s3->s4", network.getGraph().getNode("s3"), network.getGraph().getNode("s4"));
		data.put("s1->s2", "methodname", Arrays.asList("correl_pearson", "dist_bray"));
		data.put("s3->s4", "methodname", Arrays.asList("correl_pearson"));
		EnsembleNetworkStatsProvider stats = new EnsembleNetworkStatsProvider(network);
		stats.computeStats();
		stats.plotMethodSupportUsingR(Paths.get("").toAbsolutePath().relativize(new File(dir, "edgeSupport.pdf").toPath()).toString());
		// The Jaccard similarity between methods is written to a file, because the heat map and
		// MDS plots read a matrix file.
		stats.getSimilarityMatrix("jaccard").writeMatrix(dir + "sim.txt", "\t", true, true);
		PlotTools.plotHeatMap(dir + "sim.txt", dir + "heat.pdf", false);
		PlotTools.plotMDS(dir + "sim.txt", "MDS", dir + "mds.pdf", false);
		// A one-by-one matrix checks that the heat map still draws with a single row and column.
		Files.write(Paths.get(dir, "one.txt"), "col_names\tcorrel_pearson\ncorrel_pearson\t1.0\n".getBytes());
		PlotTools.plotHeatMap(dir + "one.txt", dir + "heat1.pdf", false);
		PlotTools.plotScatterPlot(x, y, null, "node degree", "node number", "", "p", "+", dir + "scatter.pdf", true, false);
		PlotTools.plotScatterPlot(x, y, x, "node degree", "cc", "", "b", "+", dir + "scatter3.pdf", false, false);
		PlotTools.plotTwoHistogramsUsingR(dir + "hist.pdf", x, y, "Permutations", "Bootstraps", "a vs b", false);
		PlotTools.plotVectorUsingR(dir + "vector.pdf", y, names, true, "taxon", "", "abundance", false);
		PlotTools.plotVectorsUsingR(x, y, names, "a", "b", Arrays.asList("s2"), "", "", dir + "vectors.pdf", false);
		PlotTools.plotBarplotUsingR(y, null, "index", "Age", "Sorted values", dir + "bar.pdf", false);
		for (String plot : new String[]{"edgeSupport", "heat", "mds", "heat1", "scatter", "scatter3", "hist", "vector", "vectors", "bar"}) assertPdf(plot + ".pdf");
		Matrix matrix = new Matrix(2, 2);
		matrix.getMatrix().assign(new double[][]{{1, 2}, {3, 4}});
		matrix.setRowNames(new String[]{"r1", "r2"});
		matrix.setColNames(new String[]{"c1", "c2"});
		PlotTools.transferMatrixToR(matrix, "comm", rConnection);
		// R stores matrices column by column, so the 2x2 matrix 1 2 / 3 4 reads back as 1, 3, 2,
		// 4.
		assertArrayEquals(new double[]{1, 3, 2, 4}, rConnection.eval("as.vector(comm)").asDoubles(), 0);
		assertArrayEquals(new String[]{"c1", "c2"}, rConnection.eval("colnames(comm)").asStrings());
	}
}
