/*
 * Runs the network analysis jobs on small inputs built in the tests. hmpNetwork makes a random
 * signed network of taxa in body sites, with class, abundance and sample-number annotations, for
 * the automatizer test. Tests that draw or fit in R call assumeR first and are skipped without it.
 * Both bias explorer tests start from the same host matrix and tab-format network, built by
 * hostPrevalenceBiasExplorer. The merger and stats provider tests run on hand-written windows and
 * need no R.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.assumeR;
import static testsupport.TempFiles.stdout;

import be.ac.garvevex.bsb.cooccurrence.branotix.NetworkBiasExplorer;
import be.ac.garvevex.bsb.cooccurrence.branotix.TimeWindowNetworkMerger;
import be.ac.garvevex.bsb.cooccurrence.branotix.TimeWindowNetworkStatsProvider;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.BiomeSimulator;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.MatrixHeterogeneityComparator;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.MatrixHeterogeneityExplorer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/**
 * The 003 network analysis jobs, run as their mains do on small inputs made here. Jobs that draw
 * or fit in R are skipped when Rserve is not reachable.
 */
public class NetworkAnalysisJobsTest {

	/**
	 * Each test writes its inputs and receives its job outputs under this rule's root.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/* taxa in body sites ("taxon@site"), with class, abundance and sample number; random signed arcs */
	static GraphDataLinker hmpNetwork(int arcs, long seed){
		// Node ids join taxon and site with "@". Each taxon row also gives the class stored on its
		// nodes.
		String[] sites = {"Stool", "Saliva", "Tongue-dorsum", "Anterior-nares", "Posterior-fornix"};
		String[][] taxa = {{"Bacteroides", "Bacteroidia"}, {"Prevotella", "Bacteroidia"}, {"Streptococcus", "Bacilli"}, {"Veillonella", "Negativicutes"},
				{"Clostridium", "Clostridia"}, {"Neisseria", "Betaproteobacteria"}, {"Corynebacterium", "Actinobacteria"}, {"Fusobacterium", "Fusobacteria"}};
		// The fixed seed makes node annotations and arcs repeat for a given seed.
		Random random = new Random(seed);
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(Graph.newGraph("hmp"));
		Data data = Data.newData("attributes");
		network.addData(data);
		List<String> nodes = new ArrayList<String>();
		for (int t = 0; t < taxa.length; t++){
			for (int s = 0; s < sites.length; s++){
				// A pair is skipped when (t + s) is a multiple of 3 and s exceeds t % 2. For
				// example, t = 0, s = 3 is skipped, while t = 0, s = 0 is kept. Nine pairs are
				// skipped, leaving 31 nodes, and every site keeps some taxa.
				if ((t + s) % 3 == 0 && s > t % 2) continue;
				String node = taxa[t][0] + "@" + sites[s];
				nodes.add(node);
				network.getGraph().addNode(node);
				data.put(node, "taxon", taxa[t][0]);
				data.put(node, "class", taxa[t][1]);
				data.put(node, "bodysite", sites[s]);
				data.put(node, "abundance", 100 * random.nextDouble());
				// Abundance falls in [0, 100) and sampleNumber in 5 to 54.
				data.put(node, "sampleNumber", 5 + random.nextInt(50));
			}
		}
		// Random pairs are drawn until the count is reached. Self-loops and pairs already joined
		// in either direction are redrawn, so at most one arc joins any two nodes. arcs must stay
		// within the 465 pairs of 31 nodes, or the loop never ends.
		while (network.getGraph().getNumArcs() < arcs){
			String a = nodes.get(random.nextInt(nodes.size())), b = nodes.get(random.nextInt(nodes.size()));
			if (a.equals(b) || network.getGraph().hasArc(a + "->" + b) || network.getGraph().hasArc(b + "->" + a)) continue;
			network.getGraph().addArc(a + "->" + b, network.getGraph().getNode(a), network.getGraph().getNode(b));
			// About one arc in three is a mutual exclusion. The type is stored under both
			// direction and interactionType.
			String type = random.nextInt(3) == 0 ? "mutualExclusion" : "copresence";
			data.put(a + "->" + b, "direction", type);
			data.put(a + "->" + b, "interactionType", type);
		}
		return network;
	}

	@Test
	public void networkAnalysisAutomatizerWritesPropertiesTablesAndRegressions() throws Exception {
		assumeR();
		// Seventy arcs with seed 1. Each analysis writes into its own subfolder of the output
		// folder.
		NetworkAnalysisAutomatizer automatizer = new NetworkAnalysisAutomatizer(hmpNetwork(70, 1));
		String out = tmp.getRoot().getPath();
		automatizer.setOutputFolder(out);
		automatizer.setAnalyseArcGroups(true);
		automatizer.doNetworkAnalysis();
		automatizer.doBodysiteConnectivityAnalysis();
		automatizer.doTaxonConnectivityAnalysis();
		automatizer.doRegressions(false, false);
		String summary = new String(Files.readAllBytes(Paths.get(out, "NetworkProperties", "summary.txt")));
		assertTrue(summary, summary.contains("Nodes=") && summary.contains("Cluster numbers="));
		assertTrue(new File(out + "/NetworkProperties/mclClusteredNetwork.gdl").exists());
		Matrix bodysites = new Matrix();
		bodysites.readMatrix(out + "/BodysiteConnectivity/bodysiteConnectivityProperties.txt", false);
		// One row per body site, five in all.
		assertEquals(5, bodysites.getMatrix().rows());
		assertEquals(15, bodysites.getMatrix().columns());
		String regressions = new String(Files.readAllBytes(Paths.get(out, "BodysiteConnectivity", "regression.txt")));
		// Splitting on the heading yields one piece more than the number of regressions, hence the
		// minus one.
		assertEquals(4, regressions.split("Linear regression").length - 1);
		assertTrue(new File(out + "/TaxonConnectivity/NumberUniqueTaxaVsMeanDegree.pdf").length() > 0);
	}

	@Test
	public void biomeSimulatorFitsSimulatesAndSummarisesNetworks() throws Exception {
		assumeR();
		// Six taxa by ten samples, under a "col_names" header label. Row i holds random multiples
		// of i + 1 below 40 × (i + 1), and zeros can occur.
		StringBuilder matrix = new StringBuilder("col_names");
		Random random = new Random(2);
		for (int j = 0; j < 10; j++) matrix.append("\ts").append(j);
		for (int i = 0; i < 6; i++){
			matrix.append("\nt").append(i);
			for (int j = 0; j < 10; j++) matrix.append('\t').append(random.nextInt(40) * (i + 1));
		}
		Matrix biome = new Matrix();
		biome.readMatrix(tmp.write("biome.txt", matrix + "\n"), false);
		BiomeSimulator simulator = new BiomeSimulator();
		simulator.setBiomeSpecificMatrix(biome);
		simulator.setIterationNumber(2);
		simulator.setOutputFolder(tmp.getRoot().getPath());
		simulator.setExportSimulatedMatrices(true);
		simulator.run();
		Matrix medians = new Matrix();
		medians.readMatrix(tmp.getRoot() + "/medians.txt", false);
		assertEquals(Arrays.asList(BatchNetworkBuilder.NODE_NUM_A_NAME, BatchNetworkBuilder.POS_EDGE_NUM_A_NAME, BatchNetworkBuilder.NEG_EDGE_NUM_A_NAME, BatchNetworkBuilder.POS_EDGE_PERCENT_A_NAME), Arrays.asList(medians.getRowNames()));
		// Medians are expected to keep all six taxa as nodes.
		assertEquals(6.0, medians.getMatrix().get(0, 0), 0.0);
		Matrix simulated = new Matrix();
		simulated.readMatrix(tmp.getRoot() + "/simulated_0_1.txt", false);
		// Each simulated matrix is expected to keep every sample's column total, to within 1e-9.
		for (int j = 0; j < 10; j++) assertEquals(biome.getMatrix().viewColumn(j).zSum(), simulated.getMatrix().viewColumn(j).zSum(), 1e-9);
	}

	@Test
	public void heterogeneityComparatorFindsTaxonomicallyBroaderMatrix() throws Exception {
		assumeR();
		// A and B share sample names, with random counts 0 to 19 for eight OTUs each. A's metadata
		// spreads the OTUs over four phyla and eight classes, while B puts all of them in one
		// class with two genera.
		StringBuilder a = new StringBuilder("col_names\ts1\ts2\ts3\ts4\ts5"), b = new StringBuilder(a), metaA = new StringBuilder("otu\tlineage"), metaB = new StringBuilder(metaA);
		Random random = new Random(4);
		for (int i = 0; i < 8; i++){
			a.append("\notu").append(i);
			b.append("\notu").append(i);
			for (int j = 0; j < 5; j++){
				a.append('\t').append(random.nextInt(20));
				b.append('\t').append(random.nextInt(20));
			}
			metaA.append("\notu").append(i).append("\tk__Bacteria; p__P").append(i % 4).append("; c__C").append(i);
			metaB.append("\notu").append(i).append("\tk__Bacteria; p__Firmicutes; c__Bacilli; g__G").append(i % 2);
		}
		Matrix matrixA = new Matrix(), matrixB = new Matrix();
		matrixA.readMatrix(tmp.write("a.txt", a + "\n"), false);
		matrixB.readMatrix(tmp.write("b.txt", b + "\n"), false);
		MatrixHeterogeneityComparator comparator = new MatrixHeterogeneityComparator();
		comparator.setMatrixA(matrixA);
		comparator.setMatrixAMetadataLocation(tmp.write("metaA.txt", metaA + "\n"));
		comparator.setMatrixB(matrixB);
		comparator.setMatrixBMetadataLocation(tmp.write("metaB.txt", metaB + "\n"));
		comparator.setMetadataItems(UnifracWrapper.QIIME_METADATA_NAMES);
		comparator.setDistribsPlotLocation(tmp.getRoot() + "/distribs.pdf");
		comparator.setClusterColumns(false);
		comparator.setHeterogeneityAssessmentStrategy(MatrixHeterogeneityExplorer.HETEROGENEITY_WITH_DIST_DISTRIBS);
		comparator.setMeasure(MatrixHeterogeneityExplorer.BRANCHLENGTH_MEASURE);
		comparator.setRConnection(RConnectionProvider.getInstance());
		comparator.compareMatrices();
		// getResult() is expected to be 1 here, where A is the taxonomically broader matrix.
		assertEquals(comparator.toString(), 1, comparator.getResult());
		assertTrue(new File(tmp.getRoot() + "/distribs.pdf").length() > 0);
	}

	/* one host matrix and its network in tab format, prevalence mode */
	private NetworkBiasExplorer hostPrevalenceBiasExplorer() throws Exception {
		// Prevalences are a 100, b 75, c 25 and d 25 percent. At threshold 50, a and b lie above
		// and c and d below. c and d touch only mutual exclusion edges.
		tmp.write("m/host.txt", "col_names\ts1\ts2\ts3\ts4\na\t1\t1\t1\t1\nb\t1\t1\t1\t0\nc\t1\t0\t0\t0\nd\t0\t0\t0\t1\n");
		// Tab format reads the network name plus .txt. The network holds one copresence (a-b) and
		// two mutual exclusions.
		tmp.write("n/host.gdl.txt", "#arcs\tinteractionType\na\tb\tcopresence\nc\td\tmutualExclusion\na\tc\tmutualExclusion\n");
		NetworkBiasExplorer explorer = new NetworkBiasExplorer();
		explorer.setMatrixFolder(tmp.getRoot() + "/m");
		explorer.setNetworkFolder(tmp.getRoot() + "/n");
		explorer.setFormat("tab");
		explorer.setMatrixNames(Arrays.asList("host.txt"));
		explorer.setNetworkNames(Arrays.asList("host.gdl"));
		explorer.setPrevalence(true);
		return explorer;
	}

	@Test
	public void networkBiasExplorerComparesPositiveEdgesAboveAndBelowPrevalence() throws Exception {
		NetworkBiasExplorer explorer = hostPrevalenceBiasExplorer();
		explorer.setThresholds(new ArrayList<Double>(Arrays.asList(50.0)));
		explorer.setHostStatus(Arrays.asList(true));
		explorer.checkBias();
		// 200/3 agrees with counting each edge once per above-threshold end: a-b twice as positive
		// and a-c once as negative gives 2 of 3. Below the threshold there are no positive ends.
		assertEquals(200.0 / 3, explorer.getPepAboveT().getMatrix().get(0, 0), 1e-9);
		assertEquals(0.0, explorer.getPepBelowT().getMatrix().get(0, 0), 1e-9);
	}

	/* automatic thresholds with a shorter configured list, as the test mode of main sets them */
	@Test
	public void networkBiasExplorerSetsElevenThresholdsAutomatically() throws Exception {
		NetworkBiasExplorer explorer = hostPrevalenceBiasExplorer();
		explorer.setSetThresholdsAutomatically(true);
		explorer.setThresholds(new ArrayList<Double>(Arrays.asList(40.0, 50.0, 60.0)));
		explorer.setHostStatus(Arrays.asList(true));
		explorer.checkBias();
		// Eleven threshold columns are expected even though three thresholds were configured.
		assertEquals(11, explorer.getPepAboveT().getMatrix().columns());
		assertEquals(100.0 / 3, explorer.getPepAboveT().getMatrix().get(0, 0), 1e-9);
	}

	@Test
	public void timeWindowNetworkMergerColoursEdgesByEvent() throws Exception {
		// Window 1's CRP values 1 and 4 fall in the low range (0 to 5), and window 2's values 30
		// and 60 fall in the high range (20 to 100).
		tmp.write("in/crp_features_1.txt", "col_names\tp1\tp2\nCRP\t1\t4\n");
		tmp.write("in/crp_features_2.txt", "col_names\tp1\tp2\nCRP\t30\t60\n");
		// The same copresence arc, with Set-typed annotations, is present in both windows.
		String arc = "annotation\ta->b\tinteractionType\tSet\tString:copresence\nannotation\ta->b\tmethodnumber\tInteger\t2\nannotation\ta->b\tcooc_method\tSet\tString:correl_pearson\n";
		tmp.write("net/crp_1_net.gdl", "graph\tw1\nnode\ta\nnode\tb\narc\ta->b\ta\tb\ndata\tw1\n" + arc);
		tmp.write("net/crp_2_net.gdl", "graph\tw2\nnode\ta\nnode\tb\narc\ta->b\ta\tb\ndata\tw2\n" + arc);
		Map<String, String> colors = new HashMap<String, String>();
		colors.put("high_low", "magenta");
		Map<String, Double> starts = new HashMap<String, Double>(), ends = new HashMap<String, Double>();
		starts.put("low", 0.0);
		ends.put("low", 5.0);
		starts.put("high", 20.0);
		ends.put("high", 100.0);
		TimeWindowNetworkMerger merger = new TimeWindowNetworkMerger();
		merger.setNetworkFolder(tmp.getRoot() + "/net");
		merger.setMatrixFolder(tmp.getRoot() + "/in");
		merger.setMetadataPrefix("crp_features");
		merger.setTimeFeatureName("CRP");
		merger.setFilterEdges(true);
		merger.setEventVsColor(colors);
		merger.setEventVsStartTime(starts);
		merger.setEventVsEndTime(ends);
		merger.mergeNetworks();
		// The arc spans a low window and a high window and is expected to take the colour given
		// for "high_low".
		assertEquals("magenta", merger.getMergedNetwork().getDataAnnotation("a->b", "color"));
	}

	@Test
	public void timeWindowNetworkStatsProviderCountsClassLevelEdges() throws Exception {
		// a and b are Bacilli and c is Bacteroidia. Of the three arcs, two are copresences and one
		// is a mutual exclusion.
		tmp.write("w/window1.txt", "#nodes\tlineage\tisFeature\na\tBacteria;Firmicutes;Bacilli\tfalse\nb\tBacteria;Firmicutes;Bacilli\tfalse\n"
				+ "c\tBacteria;Bacteroidetes;Bacteroidia\tfalse\n#arcs\tinteractionType\na\tb\tcopresence\na\tc\tmutualExclusion\nb\tc\tcopresence\n");
		TimeWindowNetworkStatsProvider statsProvider = new TimeWindowNetworkStatsProvider();
		statsProvider.setNetworkFolder(tmp.getRoot() + "/w");
		statsProvider.setTaxonomicLevel("class");
		statsProvider.setNetworkFormat("flat");
		String printed = stdout(statsProvider::generateStatsFromNetworkFolder);
		// The report is split at each "Sorted " heading. The first three sections after the
		// preamble are expected to give window1.txt the counts 3, 2 and 1, in that order.
		String[] sections = printed.split("Sorted ");
		assertTrue(printed, sections[1].contains("window1.txt = 3") && sections[2].contains("window1.txt = 2") && sections[3].contains("window1.txt = 1"));
	}
}
