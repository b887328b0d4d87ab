/*
 * Builds co-occurrence networks from a five-row abundance matrix and checks the arcs each method
 * and threshold should give. makeMatrix writes a tab-separated file whose rows have known
 * relations, and analyse runs the ensemble method with a method list and a threshold string, then
 * returns the network. The tests then filter matrices and networks, save and reload a network,
 * guess thresholds and print them back as a parameter string, merge p-values and draw a Circos
 * plot.
 */
package be.ac.garvevex.bsb.cooccurrence.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.garvevex.bsb.cooccurrence.branotix.CircosPlotMaker;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CooccurrenceAnalyserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/*
	 * a and b rise together, c falls against them, d is noise, e is nearly empty.
	 */
	private Matrix makeMatrix() throws Exception {
		// The header row begins with "col_names", and each later row begins with its row name.
		File file = tmp.newFile("abundances.txt");
		try (PrintWriter out = new PrintWriter(file)){
			out.println("col_names\ts1\ts2\ts3\ts4\ts5\ts6\ts7\ts8");
			out.println("a\t1\t2\t3\t4\t5\t6\t7\t8");
			out.println("b\t2\t4\t6\t8\t10\t12\t14\t16");
			out.println("c\t16\t14\t12\t10\t8\t6\t4\t2");
			out.println("d\t5\t1\t7\t2\t6\t3\t8\t4");
			out.println("e\t0\t0\t0\t1\t0\t0\t0\t0");
		}
		Matrix matrix = new Matrix();
		matrix.readMatrix(file.getAbsolutePath(), false);
		return matrix;
	}

	private GraphDataLinker analyse(Matrix matrix, String methods, String params, boolean multiGraph){
		CooccurrenceAnalyser analyser = new CooccurrenceAnalyser();
		analyser.setInputMatrix(matrix);
		analyser.setMethod("ensemble");
		analyser.setEnsembleMethods(methods);
		analyser.setEnsembleParamString(params);
		analyser.setMultiGraph(multiGraph);
		analyser.analyse();
		return analyser.getCoocNetwork();
	}

	@Test
	public void testNetworkFromFilteredMatrixIsSavedAndReloaded() throws Exception {
		MatrixFilterer filterer = new MatrixFilterer(makeMatrix());
		// Rows must be nonzero in at least 2 samples; e has a single nonzero value, so it is
		// dropped.
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("2");
		filterer.filter();
		Matrix filtered = filterer.getFilteredMatrix();
		assertFalse(filtered.hasRowName("e"));
		// Bray-Curtis for a and d: the absolute differences sum to 20 over totals of 36 + 36,
		// giving 20/72 = 0.28, under the lower 0.3; for a and c it is 54/108 = 0.5, over the upper
		// 0.48.
		GraphDataLinker network = analyse(filtered, "correl_pearson/dist_bray",
				"correl_pearson~lowerThreshold=-0.9/correl_pearson~upperThreshold=0.9/dist_bray~lowerThreshold=0.3/dist_bray~upperThreshold=0.48", false);
		String gdl = new File(tmp.getRoot(), "net.gdl").getAbsolutePath();
		network.save(gdl);
		GraphDataLinker reloaded = GraphDataLinker.newGraphDataLinker(gdl);
		// Pearson (r = 1, -1, -1) gives a-b, a-c and b-c; Bray-Curtis gives a-d (0.28, low: copresence) and a-c (0.5, high: exclusion)
		assertEquals(4, reloaded.getGraph().getNumArcs());
		// a-c passes both Pearson (r = -1) and Bray-Curtis (0.5), so both methods are recorded on
		// the arc.
		assertEquals(2, Integer.parseInt(reloaded.getDataAnnotation("a->c", CooccurrenceFromEnsembleNetworkBuilder.METHOD_NUMBER).toString()));
		assertTrue(GraphAttributeTools.getAttributeValueAsACollection(reloaded, "a->c", CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD).containsAll(Arrays.asList("correl_pearson", "dist_bray")));
		assertEquals("copresence", CooccurrenceNetworkTools.getInteractionType(reloaded, "a->b", "interactionType", false));
		assertEquals("mutualExclusion", CooccurrenceNetworkTools.getInteractionType(reloaded, "a->c", "interactionType", false));
		assertEquals("copresence", CooccurrenceNetworkTools.getInteractionType(reloaded, "a->d", "interactionType", false));
	}

	@Test
	public void testThresholdsFiltersAndMultigraph() throws Exception {
		Matrix matrix = makeMatrix();
		// The multigraph keeps one arc per method, with the method name in the arc id, so a-b
		// appears twice.
		GraphDataLinker multigraph = analyse(matrix, "correl_spearman/correl_pearson", "correl_spearman~upperThreshold=0.95/correl_pearson~upperThreshold=0.95", true);
		// only a-b passes the upper thresholds; no lower threshold means no exclusion edges
		assertEquals(2, multigraph.getGraph().getNumArcs());
		assertTrue(multigraph.getGraph().hasArc("a->b=correl_spearman"));
		// Pearson gives exclusion arcs a-c and b-c; Bray-Curtis under 0.45 gives copresence for
		// a-d (0.28), a-b (0.33), b-d (0.41), b-c (0.44) and c-d (0.44), so only b-c has two
		// methods.
		GraphDataLinker merged = analyse(matrix, "correl_pearson/dist_bray", "correl_pearson~lowerThreshold=-0.9/dist_bray~lowerThreshold=0.45", false);
		// b-c: Pearson exclusion (-1) against Bray-Curtis copresence (0.44), so its type is unknown
		NetworkFilterer filterer = new NetworkFilterer();
		filterer.setNetwork(merged);
		filterer.setDiscardEdgesWithLessThanGivenMethodNumber(2);
		filterer.filter();
		assertEquals(1, filterer.getFilteredNetwork().getGraph().getNumArcs());
		assertTrue(filterer.getFilteredNetwork().getGraph().hasArc("b->c"));
		filterer = new NetworkFilterer();
		filterer.setNetwork(merged);
		// The conflicting b-c arc is dropped here as well.
		filterer.setRemoveLinksWithUnknownInteractionType(true);
		filterer.filter();
		assertFalse(filterer.getFilteredNetwork().getGraph().hasArc("b->c"));
	}

	@Test
	public void testGuessedThresholdsRoundTripThroughParamString() throws Exception {
		CooccurrenceAnalyser analyser = new CooccurrenceAnalyser();
		analyser.setInputMatrix(makeMatrix());
		analyser.setMethod("correl_pearson");
		// Asking for 2 edges, bottom edges included, puts the upper threshold at r = 1 (a-b) and
		// the lower at -1; a-c and b-c share -1, so the network has three arcs.
		analyser.setGuessingStrategy("edgeNumber");
		analyser.setGuessingParam(2.0);
		analyser.setGuessingIncludesBottomEdges(true);
		analyser.analyse();
		Data thresholds = analyser.getGuessedThresholds();
		assertEquals(1.0, (Double)thresholds.getAnnotation("correl_pearson", "upperThreshold"), 1e-9);
		assertEquals(-1.0, (Double)thresholds.getAnnotation("correl_pearson", "lowerThreshold"), 1e-9);
		assertEquals(3, analyser.getCoocNetwork().getGraph().getNumArcs());
		// The guessed thresholds are written as a parameter string and parsed back, keeping both
		// of them.
		String params = GraphAttributeTools.thresholdDataToString(thresholds);
		assertEquals(2, CooccurrenceAnalyser.parseParamString(params).getAnnotations("correl_pearson").size());
	}

	@Test
	public void testPValueMerging(){
		// A single p-value is returned unchanged.
		assertEquals(0.04, CooccurrenceFromEnsembleNetworkBuilder.mergePValues(Arrays.asList(0.04), Double.NaN, 1), 1e-12);
		// Fisher: -2(ln 0.05 + ln 0.05) = 11.98 on 4 degrees of freedom
		assertEquals(0.0175, CooccurrenceFromEnsembleNetworkBuilder.mergePValues(Arrays.asList(0.05, 0.05), Double.NaN, 1), 1e-4);
		// Brown with 2 degrees of freedom and correction 2 (fully dependent tests) gives back the single p-value
		assertEquals(0.05, CooccurrenceFromEnsembleNetworkBuilder.mergePValues(Arrays.asList(0.05, 0.05), 2, 2), 1e-9);
	}

	@Test
	public void testCircosPlot() throws Exception {
		GraphDataLinker network = analyse(makeMatrix(), "correl_pearson", "correl_pearson~lowerThreshold=-0.9/correl_pearson~upperThreshold=0.9", false);
		CircosPlotMaker maker = new CircosPlotMaker();
		maker.setNetwork(network);
		maker.setTempDirectory(tmp.getRoot().getAbsolutePath());
		maker.setPlotName("plot");
		maker.setMakeEdgesTransparent(true);
		maker.setEdgeTransparency(0.8);
		maker.setAssignBiggerNodeColorToEdge(true);
		// Gives node a its own colour; with setAssignBiggerNodeColorToEdge, edges may take a
		// node's colour.
		maker.setNodeVsColor(new java.util.HashMap<String, String>(java.util.Collections.singletonMap("a", "red")));
		maker.makeCircosPlot();
		assertTrue(new File(tmp.getRoot(), "plot.png").length() > 0);
		// After the plot is drawn, the Circos configuration file is expected to be absent from the
		// temp folder.
		assertFalse(new File(tmp.getRoot(), "plot_circos.conf").exists());
	}
}
