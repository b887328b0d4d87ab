/*
 * Runs the indirect-edge jobs on small synthetic inputs and checks what they write. In
 * writeMatrices, a1 and b1 both track Temp plus noise, while a2 and b2 share a hidden factor that
 * is independent of Temp. So a1-b1 is the edge a third variable explains and a2-b2 is not. Each
 * job is set up through its setters inside the TempFiles root, run, and judged by its output
 * table, its frames or the annotations on its network. Tests that need Rserve or the circos binary
 * are skipped when these are absent, and the last two tests call the static helpers for
 * interaction information, discretization and table names directly.
 */
package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.assumeRserveListening;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.MovieMaker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/**
 * Indirect edges: a1 and b1 both follow Temp (their edge is indirect), a2 and b2 share a hidden
 * factor independent of Temp.
 */
public class IndirectEdgesJobsTest {

	/**
	 * Gives each test a fresh root folder; paths are built from getRoot, and tmp.write returns the
	 * path of the file it writes, which is passed straight to setters.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/* matched/taxonmatrix_24.txt (a1, a2), taxonmatrix_26.txt (b1, b2), envmatrix_24.txt (Temp) */
	private void writeMatrices() throws Exception {
		// The fixed seed makes the 60 samples the same on every run, so margins asserted later,
		// such as the 0.3 gap in the looping test, stay stable.
		Random random = new Random(5);
		StringBuilder header = new StringBuilder();
		StringBuilder[] rows = {new StringBuilder("a1"), new StringBuilder("a2"), new StringBuilder("b1"), new StringBuilder("b2"), new StringBuilder("Temp")};
		for (int i = 0; i < 60; i++) {
			// The header holds only the sample names s0 to s59, tab separated and with no corner
			// label, while each row starts with its own name.
			header.append(i == 0 ? "" : "\t").append("s").append(i);
			// Temp is drawn uniformly from 0 to 30 and the hidden factor from a standard normal,
			// once per sample.
			double temp = 30 * random.nextDouble(), hidden = random.nextGaussian();
			// a1 and b1 are Temp plus noise with standard deviation 2, so they are linked only
			// through Temp; a2 and b2 are 10 plus three times the hidden factor plus noise of 0.5,
			// so they are strongly tied but independent of Temp; the last entry is Temp itself.
			double[] values = {temp + 2 * random.nextGaussian(), 10 + 3 * hidden + random.nextGaussian() * 0.5, temp + 2 * random.nextGaussian(), 10 + 3 * hidden + random.nextGaussian() * 0.5, temp};
			for (int r = 0; r < 5; r++) rows[r].append('\t').append(values[r]);
		}
		// Taxon matrix 24 holds a1 and a2, matrix 26 holds b1 and b2, and the environment matrix
		// holds Temp, all with the same sample header so their columns line up.
		tmp.write("matched/taxonmatrix_24.txt", header + "\n" + rows[0] + "\n" + rows[1] + "\n");
		tmp.write("matched/taxonmatrix_26.txt", header + "\n" + rows[2] + "\n" + rows[3] + "\n");
		tmp.write("matched/envmatrix_24.txt", header + "\n" + rows[4] + "\n");
	}

	/**
	 * Reads a matched matrix with the transpose flag off, so taxa stay as rows.
	 */
	private Matrix read(String name) {
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmp.getRoot() + "/matched/" + name, false);
		return matrix;
	}

	/** The calls of IndirectInteractionLooping.main: index 24 with its triplet table; needs Rserve. */
	@Test
	public void loopingComputesInteractionInformationOfNegativeTriplets() throws Exception {
		assumeRserveListening();
		writeMatrices();
		// The triplet table has two neg triplets and one pos triplet, and its MI columns are
		// zeros; only the neg ones are expected back.
		tmp.write("net/interaction_info_DCM_08_5_vs_180_2000_interfrac.txt", "node1\tnode2\tnode3\tMI1\tMI2\tMI3\tSignII\n"
				+ "a1\tb1\tTemp\t0\t0\t0\tneg\na2\tb2\tTemp\t0\t0\t0\tneg\na1\tb2\tTemp\t0\t0\t0\tpos\n");
		IndirectInteractionLooping loop = new IndirectInteractionLooping();
		loop.setMatchedMatricesFolder(tmp.getRoot() + "/matched");
		loop.setNetworkFolder(tmp.getRoot() + "/net");
		// The output folder is created before the run because loop writes its table into it.
		new File(tmp.getRoot(), "out").mkdirs();
		loop.setOutputFolder(tmp.getRoot() + "/out");
		// The master table's line for index 24 names a taxon matrix, an environment matrix and a
		// taxon type.
		loop.setTaraMatchingTableLocation(tmp.write("master.txt", "24\ttaxon matrix: taxonmatrix_DCM_08_5.txt environment matrix: envmatrix_24.txt taxon type: prok\n"));
		loop.setExperimentIndices(Collections.singleton(24));
		loop.setTripletList(true);
		loop.loop();
		String[] lines = IOTools.fileContentToString(tmp.getRoot() + "/out/interaction_info_24.txt").split("\n");
		// Header plus the two neg triplets; the pos triplet a1-b2-Temp is dropped.
		assertEquals(3, lines.length);
		String[] a1b1 = lines[1].split("\t"), a2b2 = lines[2].split("\t");
		// The 11 characters are "a1", "b1" and "Temp" with their three tabs, so the row keeps the
		// node order of the input.
		assertEquals("a1\tb1\tTemp\t", lines[1].substring(0, 11));
		assertEquals("neg", a1b1[6]);
		// Temp explains a1-b1 but not a2-b2, so column 8 of a1-b1 must lie more than 0.3 below
		// that of a2-b2.
		assertTrue(Double.parseDouble(a1b1[8]) < Double.parseDouble(a2b2[8]) - 0.3);
	}

	@Test
	public void converterKeepsNegativeTripletsInOriNames() throws Exception {
		// The source table has a neg row and a pos row under a header; only the neg row should
		// reach the target folder.
		tmp.write("generic/x_interaction_info_SUR_08_5.txt", "node1\tnode2\tnode3\tMI1\tMI2\tMI3\tSignII\tII\tNormII\tCondMI\n"
				+ "a\tb\tT\t1\t2\t3\tneg\t-0.5\t-0.4\t0.1\nc\td\tT\t1\t2\t3\tpos\t0.5\t0.4\t0.1\n");
		// The target folder must exist before convert writes into it.
		new File(tmp.getRoot(), "ori").mkdirs();
		GenericIndirectEdgeTableIntoOriTableConverter converter = new GenericIndirectEdgeTableIntoOriTableConverter();
		converter.setSourceTablesFolder(tmp.getRoot() + "/generic");
		converter.setTargetTablesFolder(tmp.getRoot() + "/ori");
		converter.setNegOnly(true);
		converter.convert();
		// The source prefix is replaced by indirectrand_ and _ori is appended; the result has no
		// header, and the neg row is copied unchanged.
		assertEquals("a\tb\tT\t1\t2\t3\tneg\t-0.5\t-0.4\t0.1\n", IOTools.fileContentToString(tmp.getRoot() + "/ori/indirectrand_SUR_08_5_ori.txt"));
	}

	/** Thresholds of 08_5_DCM_prok_euk: Temp -0.3; Sal has none and is skipped. */
	@Test
	public void signPatternClassifierCountsIndirectEdgesUnderEnvThresholds() throws Exception {
		// Each row has 14 tab-separated fields: sign in column 6, value in column 7, a flag in
		// column 10, and the sign pattern in columns 11 to 13.
		String row = "%s\t%s\t%s\t0\t0\t0\t%s\t%s\t0\t0\t%s\tpos\t%s\tneg\n";
		tmp.write("tables/interaction_info_DCM_08_5_prok_euk.txt", "node1\tnode2\tnode3\n"
				+ String.format(row, "x", "y", "Temp", "neg", "-0.5", "true", "neg")
				+ String.format(row, "y", "x", "Temp", "neg", "-0.4", "true", "neg")
				+ String.format(row, "u", "v", "Temp", "neg", "-0.1", "true", "neg")
				+ String.format(row, "u", "w", "Sal", "neg", "-0.9", "true", "neg")
				+ String.format(row, "p", "q", "Temp", "neg", "-0.9", "false", "pos"));
		// The threshold is read from the Threshold= line of Temp_pval.txt, in a folder named from
		// the table name with the fraction first: DCM_08_5_prok_euk becomes 08_5_DCM_prok_euk.
		tmp.write("thresholds/08_5_DCM_prok_euk/Temp_pval.txt", "x\nThreshold=-0.3\n");
		IndirectInteractionSignPatternClassifier classifier = new IndirectInteractionSignPatternClassifier();
		// Factors are slash separated; Sal has no threshold file and its u-w row is skipped.
		classifier.setEnvFactors("Temp/Sal");
		classifier.setEnvFactorThresholdRoot(tmp.getRoot() + "/thresholds");
		classifier.setRootFolder(tmp.getRoot() + "/tables");
		classifier.setOutputLocation(tmp.getRoot() + "/signpatterns.txt");
		classifier.parseIndirectEdgeTables();
		String[] lines = IOTools.fileContentToString(tmp.getRoot() + "/signpatterns.txt").split("\n");
		// Only x-y survives: u-v at -0.1 is above the -0.3 threshold, p-q has false in column 10
		// and pos in column 12, and y-x collapses into x-y.
		assertEquals(1, lines.length);
		// The pair may come out in either order, so the pattern accepts both.
		assertTrue(lines[0].matches("(x\ty|y\tx)\tTemp\tpos-neg-neg\tinteraction_info_DCM_08_5_prok_euk.txt"));
	}

	/** The calls of MovieMaker.main on two flat networks; needs the circos program. */
	@Test
	public void movieMakerDrawsOneFramePerNetwork() throws Exception {
		// Skips the test unless the circos binary is executable at this path.
		Assume.assumeTrue(new File("/usr/bin/circos").canExecute());
		for (int i = 1; i <= 2; i++) {
			// Two flat networks net_1_x and net_2_x, each with a #nodes section and an #arcs
			// section giving type, weight and qval.
			tmp.write("networks/net_" + i + "_x.txt", "#nodes\tLabel\na\tA\nb\tB\nc\tC\n#arcs\tinteractionType\tweight\tqval\n"
					+ "a\tb\tcopresence\t0.8\t0.01\nb\tc\tmutualExclusion\t-0.5\t0.02\n");
		}
		new File(tmp.getRoot(), "movie").mkdirs();
		// CIRCOS_BINARY is static, so this setting stays in force for any later caller in the same
		// JVM.
		MovieMaker.CIRCOS_BINARY = "/usr/bin/circos";
		MovieMaker movieMaker = new MovieMaker();
		movieMaker.setNetworkFolder(tmp.getRoot() + "/networks");
		movieMaker.setOutputFolder(tmp.getRoot() + "/movie");
		movieMaker.setExportNetwork(false);
		movieMaker.setNetworkFormat("flat");
		movieMaker.setPicturePrefix("frame");
		movieMaker.setMinimumNodeSize(20);
		movieMaker.setEdgeDistance(2);
		movieMaker.setTaxonomicLevel("");
		movieMaker.setMetadataNodeSize(movieMaker.getMinimumNodeSize());
		movieMaker.setMetadataAtTheEnd(true);
		movieMaker.makeMovie();
		// Frames are named prefix_index.png, one per network file, and each must be non-empty.
		assertTrue(new File(tmp.getRoot(), "movie/frame_1.png").length() > 0);
		assertTrue(new File(tmp.getRoot(), "movie/frame_2.png").length() > 0);
	}

	/**
	 * Network mode: env triplets only, inter-fraction edges only, sign patterns, network
	 * deconvolution and arc labels.
	 */
	@Test
	public void filtererFindsEnvTripletsAndFlagsTheirEdges() throws Exception {
		writeMatrices();
		// Seven arcs: e1 to e6 form the two Temp triplets, and e7 joins a1 to a2 inside one
		// matrix; e2 (a1-Temp) is marked mutualExclusion, and weights are 1 on e1 to e4 and 0.1 on
		// e5 to e7.
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(tmp.write("net.gdl", "graph\tn\nnode\ta1\nnode\tb1\nnode\ta2\nnode\tb2\nnode\tTemp\n"
				+ "arc\te1\ta1\tb1\narc\te2\ta1\tTemp\narc\te3\tb1\tTemp\narc\te4\ta2\tb2\narc\te5\ta2\tTemp\narc\te6\tb2\tTemp\narc\te7\ta1\ta2\n"
				+ "data\td\nannotation\te2\tinteractionType\tString\tmutualExclusion\n"
				+ "annotation\te1\tw\tDouble\t1\nannotation\te2\tw\tDouble\t1\nannotation\te3\tw\tDouble\t1\nannotation\te4\tw\tDouble\t1\n"
				+ "annotation\te5\tw\tDouble\t0.1\nannotation\te6\tw\tDouble\t0.1\nannotation\te7\tw\tDouble\t0.1\n"));
		IndirectInteractionFilterer filterer = new IndirectInteractionFilterer();
		filterer.setInputMatrix(read("taxonmatrix_24.txt"));
		filterer.setInputMatrix2(read("taxonmatrix_26.txt"));
		filterer.setEnvFactorMatrix(read("envmatrix_24.txt"));
		filterer.setNetwork(network);
		// The three methods are passed as one slash-joined string.
		filterer.setMethods(IndirectInteractionFilterer.INTERACTION_INFO_METHOD + "/" + IndirectInteractionFilterer.SIGNPATTERN_METHOD + "/" + IndirectInteractionFilterer.NETWORK_DECONVOLUTION_METHOD);
		filterer.setEnvTripletsOnly(true);
		// With interfrac set, only edges between the two taxon matrices are considered, so e7
		// (a1-a2) is never tested, and envTripletsOnly limits the third node to Temp.
		filterer.setInterfrac(true);
		filterer.setWeightAttribute("w");
		filterer.flagIndirectInteractions(tmp.getRoot() + "/table.txt");
		String[] lines = IOTools.fileContentToString(tmp.getRoot() + "/table.txt").split("\n");
		// Header plus the two triplets; their order is not fixed, so the next line picks each row
		// by its first node.
		assertEquals(3, lines.length);
		String[] a1b1 = (lines[1].startsWith("a1") ? lines[1] : lines[2]).split("\t"), a2b2 = (lines[1].startsWith("a1") ? lines[2] : lines[1]).split("\t");
		// the network says a1-Temp is a mutual exclusion: pos = neg * pos fails
		assertEquals("false\tpos\tpos\tneg", String.join("\t", Arrays.copyOfRange(a1b1, 10, 14)));
		assertEquals("true", a2b2[10]);
		// Column 14 is lower for a1-b1, the edge that Temp explains.
		assertTrue(Double.parseDouble(a1b1[14]) < Double.parseDouble(a2b2[14]));
		assertTrue(network.getDataAnnotation("e1", IndirectInteractionFilterer.INDIRECT_ATTRIBUTE).toString().startsWith("interactioninfo"));
		assertTrue(network.getDataAnnotation("e4", IndirectInteractionFilterer.INDIRECT_ATTRIBUTE).toString().contains("signpattern"));
		// e7 gets no indirect annotation because interfrac mode skipped it.
		assertEquals(null, network.getDataAnnotation("e7", IndirectInteractionFilterer.INDIRECT_ATTRIBUTE));
	}

	@Test
	public void interactionInformationIsNegativeWhenTheThirdVariableExplainsTheEdge() {
		// Seed 1 and 200 samples: z is a common cause of x and y (each is z plus noise of 0.3),
		// and u is independent of all three.
		Random random = new Random(1);
		double[] z = new double[200], x = new double[200], y = new double[200], u = new double[200];
		for (int i = 0; i < 200; i++) {
			z[i] = random.nextGaussian();
			x[i] = z[i] + 0.3 * random.nextGaussian();
			y[i] = z[i] + 0.3 * random.nextGaussian();
			u[i] = random.nextGaussian();
		}
		for (String estimator : new String[]{InteractionExplorerOLD.EMPIRICAL_ESTIMATOR, InteractionExplorerOLD.SHRINK_ESTIMATOR}) {
			double[] explained = IndirectInteractionFilterer.getInteractionInformation(x, y, z, estimator, InteractionExplorerOLD.DISCRETIZATION_EQUALFREQ);
			double[] unrelated = IndirectInteractionFilterer.getInteractionInformation(x, y, u, estimator, InteractionExplorerOLD.DISCRETIZATION_EQUALFREQ);
			// When z explains the x-y link, the value at index 3 must fall below minus half of
			// index 0.
			assertTrue(explained[3] < -0.5 * explained[0]);
			// shrinkage pulls the 3-way table towards uniform, which lowers II of unrelated variables too
			assertTrue(estimator.equals(InteractionExplorerOLD.SHRINK_ESTIMATOR) ? unrelated[3] > explained[3] + 0.1 : Math.abs(unrelated[3]) < 0.2 * unrelated[0]);
			// Index 3 equals index 4 minus index 0 to within 1e-12, for both estimators.
			assertEquals(explained[4] - explained[0], explained[3], 1e-12);
		}
		// equal frequencies: 8 values in 2 bins of 4, ties kept together
		int[] bins = IndirectInteractionFilterer.discretize(new double[]{5, 1, 7, 3, 2, 8, 6, 4}, InteractionExplorerOLD.DISCRETIZATION_EQUALFREQ);
		// Values 1 to 4 (positions 1, 3, 4 and 7) fall in bin 0 and values 5 to 8 in bin 1.
		assertEquals("[1, 0, 1, 0, 0, 1, 1, 0]", Arrays.toString(bins));
		// An even 4 and 4 split gives an empirical entropy of ln 2, so the entropy uses natural
		// logarithms.
		assertEquals(Math.log(2), IndirectInteractionFilterer.entropy(InteractionExplorerOLD.EMPIRICAL_ESTIMATOR, bins), 1e-12);
	}

	@Test
	public void tableNamesGiveFractionAndKingdom() {
		// Without the second flag, the fraction is the first size pair after the depth, and the
		// kingdom is what follows it.
		assertEquals("08_5", IndirectEdgeTableBatchAnalyser.getFracGivenName("interaction_info_SUR_08_5_prok_euk.txt", false));
		assertEquals("prok_euk", IndirectEdgeTableBatchAnalyser.getKingdomFromGivenName("interaction_info_SUR_08_5_prok_euk.txt"));
		assertEquals("20_180", IndirectEdgeTableBatchAnalyser.getFracGivenName("interaction_info_DCM_20_180_vs_180_2000_interfrac.txt", false));
		// With the flag set, an inter-fraction name keeps both pairs joined by _vs_, and its
		// kingdom is interfrac.
		assertEquals("20_180_vs_180_2000", IndirectEdgeTableBatchAnalyser.getFracGivenName("interaction_info_DCM_20_180_vs_180_2000_interfrac.txt", true));
		assertEquals("interfrac", IndirectEdgeTableBatchAnalyser.getKingdomFromGivenName("interaction_info_DCM_20_180_vs_180_2000_interfrac.txt"));
		// A name with no depth or fraction, such as the looping output, gives an empty fraction.
		assertEquals("", IndirectEdgeTableBatchAnalyser.getFracGivenName("interaction_info_24.txt", true));
	}
}
