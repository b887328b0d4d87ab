/*
 * Runs each parsers.tara job once on tiny tab-separated inputs written into the test's temporary
 * folder, then checks the files, printed lines or getter values the job leaves behind. Each test
 * sets up its object only through setters and then calls the one method that does the work, so
 * every setter must run before that call. The R-based tests call TempFiles.assumeR first, and the
 * circos test skips through a JUnit assumption when the binary is not executable. The circos test
 * swaps a static binary path and puts the old value back in a finally block.
 */
package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** One test per plotting and triplet job of parsers.tara, calling the code its main calls on small files. */
public class TaraPlotJobsTest {

	/**
	 * JUnit builds a new test instance for each test method, and so a new TempFiles, which keeps
	 * the same relative names such as mat/ or edges.txt apart between tests.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Shared abundance matrix with a header of four samples and rows for taxa a, b and c; the
	 * plotting tests save it under the file name each plotter is told to look up.
	 */
	private static final String MATRIX = "taxa\ts1\ts2\ts3\ts4\na\t1\t2\t3\t5\nb\t2\t4\t5\t9\nc\t7\t1\t3\t2\n";

	@Test
	public void envTripletsOfGdlNetworksOverlapWithFeatureTriplets() throws Exception {
		tmp.write("feat.txt", "h\nOTU-1_SUR_prok\tENVOTU\t5\tx\tOTU-2_a\t1\tENV-NO2\t1\tNA\t0\tNA\t0\tNA\t0\n");
		// Two triangles share arc 1->2: 1, 2, NO2 closed by 2->NO2 and NO2->1, and 1, 2, 3 closed
		// by 2->3 and 3->1; only the first holds NO2, one of the env parameters set below.
		tmp.write("nets/n.gdl", "graph\tn\nnode\t1\nnode\t2\nnode\t3\nnode\tNO2\n"
				+ "arc\t1->2\t1\t2\narc\t2->NO2\t2\tNO2\narc\tNO2->1\tNO2\t1\narc\t3->1\t3\t1\narc\t2->3\t2\t3\n");
		tmp.write("nets/interaction_info_x.txt", "1\t2\t3\n");
		FeatureSelectionPredictionMapper mapper = new FeatureSelectionPredictionMapper();
		mapper.setPredictedFeatTableLocation(tmp.path("feat.txt"));
		mapper.setNetworkFolder(tmp.path("nets"));
		// Env parameters are split on the slash; only NO2 occurs as a node in the network.
		mapper.setEnvParamString("NO2/PO4");
		mapper.setEnvTripletsOnly(true);
		mapper.setCurrentFraction("DCM_prok");
		mapper.setMatchToCurrentFraction(false);
		// compareTriplets reports its counts only on standard output, so the output is captured
		// and searched.
		String out = TempFiles.stdout(mapper::compareTriplets);
		// the triangle 1-2-NO2 counts once; 1-2-3 has no env member
		assertTrue(out, out.contains("Collected 1 network triplets.") && out.contains("Collected 1 feature triplets."));
		assertEquals(Arrays.asList("1===2===NO2"), mapper.getOverlappingTriplets());
	}

	@Test
	public void edgeProfilesArePlottedAndListedInAnHtmlTable() throws Exception {
		TempFiles.assumeR();
		tmp.write("mat/euk_sur.txt", MATRIX);
		TaraEdgePlotter plotter = new TaraEdgePlotter();
		// The second edge pairs c with z, which is not in the matrix, and the expected folder
		// listing holds only a-b.pdf.
		plotter.setEdgeListLocation(tmp.write("edges.txt", "euk\tSUR\t20_180\tx\ta\tb\neuk\tSUR\t20_180\tx\tc\tz\n"));
		plotter.setMatrixRootFolder(tmp.path("mat"));
		// The mapper row ties the group name Euk_20_180_SUR, which the asserted plot folder shows
		// is built from the edge columns, to the matrix file euk_sur.txt.
		plotter.setMapperLocation(tmp.write("mapper.txt", "Euk_20_180_SUR\tx\teuk_sur.txt\n"));
		plotter.setOutputRootFolder(tmp.path("plots"));
		plotter.createPlots();
		File folder = new File(tmp.getRoot(), "plots/Euk_20_180_SUR");
		assertEquals(Arrays.asList("a-b.pdf"), Arrays.asList(folder.list()));
		assertTrue(new File(folder, "a-b.pdf").length() > 0);
		// An empty a-b.png is written because the html row asserted below links the png, not the
		// pdf.
		tmp.write("plots/Euk_20_180_SUR/a-b.png", "");
		plotter.createTable(folder.getAbsolutePath());
		String html = TempFiles.read(tmp.path("plots/Euk_20_180_SUR.html"));
		assertTrue(html, html.contains("<img src=\"Euk_20_180_SUR/a-b.png\" width=\"250\"/>"));
	}

	@Test
	public void oceanCircosPlotLumpsSmallTaxaIntoOthers() throws Exception {
		// CIRCOS_BINARY is static, so its old value is kept here and restored in finally; without
		// that, later tests would see this path.
		String binary = CircosPlotWrapper.CIRCOS_BINARY;
		CircosPlotWrapper.CIRCOS_BINARY = "/usr/bin/circos";
		Assume.assumeTrue("circos is not installed", new File(CircosPlotWrapper.CIRCOS_BINARY).canExecute());
		try {
			StringBuilder table = new StringBuilder();
			StringBuilder labels = new StringBuilder();
			// Each row links Ti to Ti+1 with i+1 in the fifth column and MEDI in the last, so T1
			// to T17 each get a label row.
			for (int i = 0; i < 17; i++) {
				table.append("x\t4\tT" + i + "\tT" + (i + 1) + "\t" + (i + 1) + "\tMEDI\n");
				labels.append("T" + (i + 1) + "\tTaxon" + (i + 1) + "\n");
			}
			// This NAO row brings SAR11 (clade) in as the 19th taxon; its colour key is written
			// without the space and brackets.
			table.append("x\t4\tSAR11 (clade)\tT0\t3\tNAO\n");
			CircosPlotWrapper wrapper = new CircosPlotWrapper();
			wrapper.setPlotLocation(tmp.path("out/MEDI"));
			wrapper.setHigherLevelTaxonTable(tmp.write("oceans.txt", table.toString()));
			wrapper.setColorCodeLocation(tmp.write("colors.txt", "T17\t255,0,0\nSAR11clade\t0,0,255\nOthers\t128,128,128\n"));
			wrapper.setNodeLabelLocation(tmp.write("labels.txt", labels.toString()));
			wrapper.setOcean(true);
			wrapper.setKeepNodeSizesConstant(true);
			wrapper.setAssignNodeIds(true);
			wrapper.makeCircosPlot("MEDI");
			assertTrue(new File(tmp.path("out/MEDI.png")).length() > 0);
			Map<String, Integer> sizes = wrapper.getNodeSizes();
			// 19 taxa, sized over all oceans (T0: 1 + 3 + 200); T3..T17 are the 15 largest, T0..T2 of MEDI make up Others
			assertEquals(19 + 1, sizes.size());
			assertEquals(Integer.valueOf(204 + 203 + 205), sizes.get(CircosPlotWrapper.OTHERS));
		} finally {
			CircosPlotWrapper.CIRCOS_BINARY = binary;
		}
	}

	@Test
	public void confidenceScoresAreCountedPerLevel() throws Exception {
		// Column 8 holds the score; the empty tab-separated fields keep I2's and I3's scores at
		// that index.
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(tmp.write("tp.txt", "I1\t1\t2\t3\t4\t5\t6\t7\t1\nI2\t\t\t\t\t\t\t\t3\nI3\t\t\t\t\t\t\t\t1.0\n"));
		parser.setKeyColumn(0);
		parser.setValueColumn(8);
		Map<String, String> tpScores = parser.parse();
		String out = TempFiles.stdout(() -> CompareConfidenceScores.printScoreStats(tpScores));
		// The scores are 1, 3 and 1.0; 1.0 is not counted at any level. Carriage returns are
		// removed so the comparison works with either line ending.
		assertEquals("Number level 1 scores: 1\nNumber level 2 scores: 0\nNumber level 3 scores: 1\n", out.replace("\r", ""));
	}

	@Test
	public void falseNegativeEdgesArePlottedWithTheirSourceMatrix() throws Exception {
		TempFiles.assumeR();
		tmp.write("mat/taxonmatrix_1.txt", MATRIX);
		FalseNegativeEdgePlotter plotter = new FalseNegativeEdgePlotter();
		plotter.setMatrixRootFolder(tmp.path("mat"));
		plotter.setPlotFolder(tmp.newFolder("plots").getPath());
		plotter.setLineageLocation(tmp.write("lin.txt", "a\tBacteria|Vibrio|cholerae\n"));
		// a->x names a taxon missing from the matrix, and only the a->b plot is expected.
		plotter.setEdges(new HashSet<String>(Arrays.asList("a->b", "a->x")));
		Map<String, String> sourceMatrices = new HashMap<String, String>();
		sourceMatrices.put("a->b", "taxonmatrix_1.txt");
		sourceMatrices.put("a->x", "taxonmatrix_1.txt");
		plotter.setEdgeSourceMatrix(sourceMatrices);
		plotter.setEdgeNumToPlot(500);
		plotter.plot();
		assertEquals(Arrays.asList("a_b_taxonmatrix_1.txt.pdf"), Arrays.asList(new File(tmp.path("plots")).list()));
	}

	@Test
	public void envFreeCopresencesArePlotted() throws Exception {
		TempFiles.assumeR();
		tmp.write("mat/08_5_SUR.matrix.txt", MATRIX);
		EnvFreeEdgePlotter plotter = new EnvFreeEdgePlotter();
		// The reverse row b-a must not add a second plot, and the rows with an exclusion, with NO2
		// in the sixth column or with MEDI in the eighth make no plot under the filters set below.
		plotter.setGlobalNetworkLocation(tmp.write("global.txt", "h\n"
				+ "a\tb\t\t\tcopresence\tnone\t\t[none]\t[08_5_SUR_euk]\n"
				+ "b\ta\t\t\tcopresence\tnone\t\t[none]\t[08_5_SUR_euk]\n"
				+ "a\tc\t\t\tmutualExclusion\tnone\t\t[none]\t[08_5_SUR_euk]\n"
				+ "b\tc\t\t\tcopresence\tNO2\t\t[none]\t[08_5_SUR_euk]\n"
				+ "c\ta\t\t\tcopresence\tnone\t\t[MEDI]\t[08_5_SUR_euk]\n"));
		plotter.setMatrixRootFolder(tmp.path("mat"));
		plotter.setPlotFolder(tmp.newFolder("plots").getPath());
		plotter.setEdgeNumToPlot(100);
		plotter.setRemoveIndirectEdges(true);
		plotter.setRemoveOceanEdges(true);
		plotter.setCopresencesOnly(true);
		plotter.setExclusionsOnly(false);
		plotter.plot();
		assertEquals(Arrays.asList("a_b_08_5_SUR_euk.pdf"), Arrays.asList(new File(tmp.path("plots")).list()));
	}

	@Test
	public void exclusionEdgesAreCountedPerTarget() throws Exception {
		EdgeListAnalyser analyser = new EdgeListAnalyser();
		// Target T1 has the exclusions A-B and B-A, each counted, plus the copresence A-C; T2 has
		// one exclusion.
		analyser.setEdgeTableLocation(tmp.write("edges.txt", "x\tx\tx\tmutualExclusion\tA\tB\tx\tT1\n"
				+ "x\tx\tx\tmutualExclusion\tB\tA\tx\tT1\nx\tx\tx\tcopresence\tA\tC\tx\tT1\nx\tx\tx\tmutualExclusion\tA\tC\tx\tT2\n"));
		analyser.setExclusionsOnly(true);
		String out = TempFiles.stdout(analyser::analyse);
		assertTrue(out, out.contains("target T1 involves 2 polycystinea edges") && out.contains("target T2 involves 1 polycystinea edges"));
		// With exclusions only, the copresence row is not counted, so T1 never reaches three.
		assertFalse(out, out.contains("involves 3"));
	}
}
