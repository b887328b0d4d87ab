/*
 * Checks the network and matrix analysis classes against small inputs whose expected values can be
 * counted by hand. Most tests share one graph, built fresh by twoTriangles for each use: two
 * triangles joined by the bridge c-d, with site, body site, taxon and sign annotations, so
 * diameters, modularities, group tables and crossing counts can be traced arc by arc. Other tests
 * use tiny matrices for lineage tree distances and for Dirichlet-multinomial simulation and batch
 * loops. The last test calls TempFiles.assumeR before its regression, distribution fit and PAM
 * clustering calls over an R connection.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import be.ac.garvevex.bsb.cooccurrence.matrixtools.CountMatrixSimulator;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.MatrixDistribFitExplorer;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.MatrixHeterogeneityExplorer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.TempFiles;

/**
 * Rules of the network and matrix analyses: topology measures, modularity, node group counts and
 * group networks, body-site crossing, taxonomic tree distances, Dirichlet-multinomial simulation,
 * and the R-backed regression, fit and clustering.
 */
public class NetworkAnalysisRulesTest {

	/**
	 * Each test gets its own empty folder, so exported tables, simulated matrices and plots from
	 * one test cannot be read by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* two triangles a-b-c and d-e-f joined by c-d; group = "site" attribute, signs in "interactionType" */
	private static GraphDataLinker twoTriangles(){
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(Graph.newGraph("g"));
		Data data = Data.newData("d");
		network.addData(data);
		String[] nodes = {"a@X", "b@X", "c@X", "d@Y", "e@Y", "f@Y"};
		for (String node : nodes){
			network.getGraph().addNode(node);
			// Site and body site both take the text after "@", so X and Y serve as node groups and
			// as body sites, and the taxon is the node's first letter.
			data.put(node, "site", node.substring(2));
			data.put(node, "bodysite", node.substring(2));
			data.put(node, "taxon", node.substring(0, 1));
		}
		String[][] arcs = {{"a@X", "b@X", "copresence"}, {"b@X", "c@X", "copresence"}, {"a@X", "c@X", "mutualExclusion"}, {"c@X", "d@Y", "mutualExclusion"},
				{"d@Y", "e@Y", "copresence"}, {"e@Y", "f@Y", "copresence"}, {"d@Y", "f@Y", "copresence"}};
		for (String[] arc : arcs){
			// Arc ids are written "source->target"; the group graph builds its own ids such as
			// "X->X_copresence" from these groups.
			network.getGraph().addArc(arc[0] + "->" + arc[1], network.getGraph().getNode(arc[0]), network.getGraph().getNode(arc[1]));
			// Only a-c and c-d are mutualExclusion; the other five arcs are copresence, which
			// fixes every negative and positive count asserted below.
			data.put(arc[0] + "->" + arc[1], "interactionType", arc[2]);
		}
		return network;
	}

	@Test
	public void topologyMeasuresOfTwoJoinedTriangles(){
		NetworkPropertiesCalculator calculator = new NetworkPropertiesCalculator(twoTriangles());
		// The longest shortest paths run from a or b to e or f: for example a, c, d, e gives 3.
		assertEquals(3.0, calculator.calculateDiameter(), 0.0);
		// 15 pairs: 7 at distance 1, 4 at 2 (via c or d), 4 at 3
		assertEquals((7 + 8 + 12) / 15.0, calculator.calculateAveragePathLength(), 1e-12);
		// c and d each lie inside the 6 shortest paths from the other two of their triangle to the far side
		assertEquals((6 + 6) / 6.0, calculator.calculateBetweenness(), 1e-12);
		// a, b, e and f each have two linked neighbours, so their coefficient is 1; c has
		// neighbours a, b and d with only a-b among them, giving 1/3, and d likewise.
		assertEquals((4 * 1.0 + 2 * (1 / 3.0)) / 6, calculator.calculateClusterCoefficient(), 1e-12);
		// The first vector holds the distinct degrees and the second their counts: four nodes of
		// degree 2 and two nodes, c and d, of degree 3.
		assertEquals(Arrays.asList(2.0, 3.0), asList(calculator.getDegreeDistribution().get(0).toArray()));
		assertEquals(Arrays.asList(4.0, 2.0), asList(calculator.getDegreeDistribution().get(1).toArray()));
		// c touches two mutualExclusion arcs (a-c and c-d), while every other node touches at most
		// one, so c is the top node for this flag setting.
		assertEquals("c@X\t2\n", calculator.getTopNConnectedNodes(1, false, true, "interactionType"));
		// b has two copresence arcs (a-b and b-c); d, e and f also have two, and the expected
		// answer is b.
		assertEquals("b@X\t2\n", calculator.getTopNConnectedNodes(1, true, false, "interactionType"));
	}

	/**
	 * Boxes a Colt result array so it can be compared with Arrays.asList by equals.
	 */
	private static List<Double> asList(double[] values){
		List<Double> list = new ArrayList<Double>();
		for (double value : values) list.add(value);
		return list;
	}

	@Test
	public void modularityAndMclScan(){
		GraphDataLinker network = twoTriangles();
		Map<String, Integer> split = new HashMap<String, Integer>(), together = new HashMap<String, Integer>();
		for (String node : new String[]{"a@X", "b@X", "c@X", "d@Y", "e@Y", "f@Y"}){
			split.put(node, node.endsWith("X") ? 1 : 2);
			together.put(node, 1);
		}
		// With m = 7 arcs, each site has 3 inner arcs and a degree sum of 2 + 2 + 3 = 7, so each
		// adds 3/7 - (7/14)^2.
		assertEquals(2 * (3 / 7.0 - 0.25), OptimalClusteringFinder.getModularity(network, split, false), 1e-12);
		// A single group holds all 7 arcs and the whole degree sum, so 7/7 - 1 = 0.
		assertEquals(0.0, OptimalClusteringFinder.getModularity(network, together, false), 1e-12);
		OptimalClusteringFinder finder = new OptimalClusteringFinder(network);
		// The scan takes its inflation values from this list; with one value it records one
		// cluster count and one modularity, and MCL recovers the two triangles, scoring the same
		// as the split above.
		finder.getMclValues().add(2.0);
		finder.findOptimalClustering();
		assertEquals(Arrays.asList(2), finder.getClusterNumber());
		assertEquals(2 * (3 / 7.0 - 0.25), finder.getModularities().get(0), 1e-12);
		// Once remote MCL is switched on, the scan is expected to fail with IllegalStateException.
		finder.setMclRemote(true);
		try {
			finder.findOptimalClustering();
			fail("remote MCL is not available");
		} catch (IllegalStateException e){
			// expected
		}
	}

	@Test
	public void nodeGroupTablesGraphsAndSimilarities() throws Exception {
		// Nodes are grouped by their "site" value, giving the groups X and Y.
		NetworkNodeGroupAnalyser analyser = new NetworkNodeGroupAnalyser(twoTriangles(), "site");
		List<String> methods = new ArrayList<String>(Arrays.asList(NetworkNodeGroupAnalyser.ARC_NUMBER, NetworkNodeGroupAnalyser.INTRA_NEG_ARC_NUMBER,
				NetworkNodeGroupAnalyser.CROSS_ARC_NUMBER, NetworkNodeGroupAnalyser.NODE_EXTERNAL_DEGREE_DISTRIB_MAX, NetworkNodeGroupAnalyser.POTENTIAL_VERSUS_OBSERVED_LINK_RATIO));
		analyser.setGroupDegreeEstimationMethods(methods);
		methods.add(NetworkNodeGroupAnalyser.NODE_POS_PROPORTION);
		analyser.setFormat("text");
		// This flag adds the negative arc column that comes second in the table.
		analyser.setShowNumNegInteractions(true);
		analyser.createTable(tmp.getRoot() + "/groups.txt");
		Matrix table = new Matrix();
		table.readMatrix(tmp.getRoot() + "/groups.txt", false);
		// columns: members, negative arcs, then the 5 methods (the one added to the caller's list later is not)
		assertEquals(7, table.getMatrix().columns());
		// X: 3 members, 2 negative arcs (a-c and c-d), 4 arcs touching X (3 inside plus c-d), 1
		// negative arc inside (a-c), 1 crossing arc, and a highest external degree of 1 (c).
		assertEquals(Arrays.asList(3.0, 2.0, 4.0, 1.0, 1.0, 1.0, 1.0), asList(table.getMatrix().viewRow(table.getIndexOfRowName("X")).toArray()));
		// Y differs only in its negatives: c-d is its single negative arc and none lies inside Y.
		assertEquals(Arrays.asList(3.0, 1.0, 4.0, 0.0, 1.0, 1.0, 1.0), asList(table.getMatrix().viewRow(table.getIndexOfRowName("Y")).toArray()));

		// Group edge weights are arc counts divided by the number of node pairs, and weights under
		// 0.2 are dropped.
		analyser.setEdgeSupportStrategy(NetworkNodeGroupAnalyser.EDGE_NUMBER_SUPPORT);
		analyser.setEdgeSupportNormStrategy(NetworkNodeGroupAnalyser.EDGE_SUPPORT_NORMALIZATION_NODES);
		analyser.setMinEdgeValue(0.2);
		GraphDataLinker groups = analyser.assembleNodeGroupGraph(true, true);
		// X: 2 positive and 1 negative of 3 pairs, Y: 3 positive, X-Y: 1 negative of 9 pairs (below 0.2)
		assertEquals(3, groups.getGraph().getNumArcs());
		// The third arc is X's own negative arc: 1 of 3 pairs, so 1/3 passes 0.2 while the X-Y arc
		// at 1/9 does not.
		assertEquals(2 / 3.0, (Double) groups.getDataAnnotation("X->X_copresence", "weight"), 1e-12);
		assertEquals(1.0, (Double) groups.getDataAnnotation("Y->Y_copresence", "weight"), 1e-12);
		analyser.setMinEdgeValue(0.0);
		analyser.setDiagonalValue(0.5);
		// With no minimum the crossing value 1/9 stays, and the diagonal takes the given 0.5
		// rather than a computed value.
		Matrix similarities = analyser.assembleSimilarityMatrix();
		assertEquals(1 / 9.0, similarities.getMatrix().get(0, 1), 1e-12);
		assertEquals(0.5, similarities.getMatrix().get(1, 1), 0.0);

		Map<String, String> merges = new HashMap<String, String>();
		merges.put("X", "Z");
		merges.put("Y", "Z");
		// Both groups map to Z, so the group graph collapses to a single node.
		analyser.setMergedNodeGroups(merges);
		assertEquals(1, analyser.assembleNodeGroupGraph(false, false).getGraph().getNumNodes());
		// The getter returns the list the analyser reads, so this added name reaches createTable,
		// which rejects the unknown method with IllegalArgumentException.
		analyser.getGroupDegreeEstimationMethods().add("no such method");
		try {
			analyser.createTable(tmp.getRoot() + "/bad.txt");
			fail("unknown method");
		} catch (IllegalArgumentException e){
			// expected
		}
	}

	@Test
	public void crossBodysiteCountsAndRankings(){
		GraphDataLinker network = twoTriangles();
		// the same taxon "a" also in body site Y, linked to a@X
		network.getGraph().addNode("a@Y");
		// a@Y gets a body site and a taxon but no "site" value; only the body site and taxon
		// attributes matter for this analyser.
		network.getDatas().get(0).put("a@Y", "bodysite", "Y");
		network.getDatas().get(0).put("a@Y", "taxon", "a");
		network.getGraph().addArc("a@X->a@Y", network.getGraph().getNode("a@X"), network.getGraph().getNode("a@Y"));
		CrossBodysiteNetworkAnalyser analyser = new CrossBodysiteNetworkAnalyser(network);
		analyser.analyseCrossBodysiteNetwork();
		// The crossing arcs are c-d and a@X-a@Y, and only the second joins nodes of the same taxon
		// "a".
		assertTrue(analyser.getReport(), analyser.getReport().contains("Cross-bodysite arcs=2\n") && analyser.getReport().contains("between the same taxon=1\n"));
		// Taxon a occurs in both X and Y; every other taxon occurs in one body site.
		assertEquals("a\t2\n", analyser.getTaxaOccurringInNMostBodysites(1));
		// a@X and a@Y are joined by the same-taxon crossing arc and c@X and d@Y by the other one;
		// the first flag selects which pair is listed.
		assertEquals("a@X\t1\na@Y\t1\n", analyser.getTopNNodesConnectingMostBodysites(2, false, false, false, true));
		assertEquals("c@X\t1\nd@Y\t1\n", analyser.getTopNNodesConnectingMostBodysites(2, true, false, false, true));
	}

	@Test
	public void taxonomicTreeDistances(){
		Matrix matrix = new Matrix(3, 2);
		matrix.setRowNames(new String[]{"o1", "o2", "o3"});
		// Rows are organisms and columns are samples: sample 0 holds o1 and o2, sample 1 only o3,
		// and the unweighted form ignores the count 5.
		matrix.getMatrix().assign(new double[][]{{1, 0}, {1, 0}, {0, 5}});
		matrix.setRowMetaAnnotation(0, "lineage", "k__Bacteria; p__Firmicutes; c__Bacilli");
		matrix.setRowMetaAnnotation(1, "lineage", "k__Bacteria; p__Firmicutes; c__Clostridia");
		matrix.setRowMetaAnnotation(2, "lineage", "k__Bacteria; p__Bacteroidetes");
		// o1-o2 meet at Firmicutes: 2 branches up on each side; o1-o3 meet at Bacteria
		assertEquals(4.0, UnifracWrapper.getBranchLengths(matrix).get(0, 1), 0.0);
		assertEquals(5.0, UnifracWrapper.getBranchLengths(matrix).get(0, 2), 0.0);
		// shared branch: Bacteria; unique: Firmicutes, Bacilli, Clostridia, o1, o2 | Bacteroidetes, o3
		assertEquals(7 / 8.0, UnifracWrapper.getUnweightedUnifrac(matrix).get(0, 1), 1e-12);
		// the lineages survive a transposition there and back
		Matrix back = MatrixToolsProvider.getTransposedMatrix(MatrixToolsProvider.getTransposedMatrix(matrix));
		assertEquals(5.0, UnifracWrapper.getBranchLengths(back).get(0, 2), 0.0);
	}

	@Test
	public void dirichletMultinomialSimulationAndBatch() throws Exception {
		List<Integer> totals = Arrays.asList(100, 250, 7);
		// Four probabilities give four rows and three totals give three columns, each column
		// summing exactly to its total; the row with probability 0 stays empty.
		Matrix simulated = CountMatrixSimulator.simulateDirichletMultinomial(totals, Arrays.asList(0.5, 0.3, 0.2, 0.0), 0.01);
		assertEquals(4, simulated.getMatrix().rows());
		for (int j = 0; j < 3; j++) assertEquals(totals.get(j), simulated.getMatrix().viewColumn(j).zSum(), 0.0);
		assertEquals(0.0, simulated.getMatrix().viewRow(3).zSum(), 0.0);
		try {
			// A theta of 1.0 is rejected, so it must lie below 1.
			CountMatrixSimulator.simulateDirichletMultinomial(totals, Arrays.asList(1.0), 1.0);
			fail("theta must be below 1");
		} catch (IllegalArgumentException e){
			// expected
		}
		BatchNetworkBuilder builder = new BatchNetworkBuilder();
		// The parameters are, in order, the sample totals, the taxon probabilities and theta.
		builder.setDistribAParams(new ArrayList<Object>(Arrays.asList(totals, Arrays.asList(0.6, 0.4), 0.1)));
		builder.setSampleNumber(3);
		builder.setIterations(2);
		builder.setNoNetwork(true);
		// The sample number starts at 3 and grows by 2 on each of 3 loops, giving 3, 5 and 7
		// samples.
		builder.setMatrixPropertyLoop(BatchNetworkBuilder.SAMPLE_NUMBER_LOOP);
		builder.setMatrixPropertyLoopIncrement(2);
		builder.setMaxLoopNumber(3);
		builder.setMatrixExportFolder(tmp.getRoot().getPath());
		builder.buildNetworks();
		Matrix last = new Matrix();
		// This is a matrix from the third loop, the one with 7 samples.
		last.readMatrix(tmp.getRoot() + "/simulated_2_1.txt", false);
		// 3 + 2 * 2 samples, totals recycled
		assertEquals(7, last.getMatrix().columns());
		// The three totals are reused in turn (100, 250, 7, 100, 250, 7, 100), so column 4 holds
		// 250.
		assertEquals(250.0, last.getMatrix().viewColumn(4).zSum(), 0.0);
		// There is one median column per loop value; the node number is NaN because
		// setNoNetwork(true) skips network building, while evenness comes from the matrices alone.
		Matrix medians = builder.getMatrixPropertyVsNetworkProperties(Arrays.asList(BatchNetworkBuilder.SHELDON_EVENNESS, BatchNetworkBuilder.NODE_NUM_A_NAME), "median");
		assertEquals(Arrays.asList("sampleNumber=3", "sampleNumber=5", "sampleNumber=7"), Arrays.asList(medians.getColNames()));
		assertTrue(medians.getMatrix().get(0, 0) > 0 && Double.isNaN(medians.getMatrix().get(1, 0)));
		// A loop property the builder does not support makes buildNetworks throw
		// IllegalArgumentException.
		builder.setMatrixPropertyLoop("taxonNumber");
		try {
			builder.buildNetworks();
			fail("unknown loop property");
		} catch (IllegalArgumentException e){
			// expected
		}
	}

	@Test
	public void regressionFitAndClusteringInR() throws Exception {
		TempFiles.assumeR();
		LinearRegression regression = new LinearRegression();
		regression.setRConnection(RConnectionProvider.getInstance());
		// s1 to s7 follow roughly y = 2x + 1, while s8 at 40 lies far off the line and is expected
		// to be reported as an outlier.
		regression.setX(new DenseDoubleMatrix1D(new double[]{1, 2, 3, 4, 5, 6, 7, 8}));
		regression.setY(new DenseDoubleMatrix1D(new double[]{3.1, 4.9, 7.0, 9.1, 10.9, 13.0, 15.1, 40}));
		regression.setNames(new String[]{"s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8"});
		regression.setCheckOutliers(true);
		regression.doLinearRegression();
		assertTrue(regression.toString(), regression.toString().contains("outliers=s8"));
		// y = 2x exactly and through the origin, so a zero-intercept fit gives slope 2 and an
		// adjusted R squared of 1.
		regression.setY(new DenseDoubleMatrix1D(new double[]{2, 4, 6, 8, 10, 12, 14, 16}));
		regression.setInterceptZero(true);
		regression.setCheckOutliers(false);
		regression.doLinearRegression();
		assertEquals(1.0, regression.getRSquareAdj(), 1e-9);
		// The first line of toString is "slope=" followed by the value.
		assertEquals(2.0, Double.parseDouble(regression.toString().split("\n")[0].substring("slope=".length())), 1e-9);
		regression.plotLinearRegression("t", "x", "y", "gamma", tmp.getRoot() + "/fit.pdf");
		assertTrue(new File(tmp.getRoot() + "/fit.pdf").length() > 0);

		// Six samples over three taxa with probabilities 0.6, 0.3 and 0.1; the fitter is expected
		// to recover probabilities that sum to 1, keep the order of the first and third, and give
		// a theta between 0 and 1.
		Matrix counts = CountMatrixSimulator.simulateDirichletMultinomial(Arrays.asList(500, 800, 600, 700, 900, 650), Arrays.asList(0.6, 0.3, 0.1), 0.05);
		MatrixDistribFitExplorer fitter = new MatrixDistribFitExplorer();
		fitter.setInputMatrix(counts);
		fitter.setRConnection(RConnectionProvider.getInstance());
		fitter.computeProperties();
		assertEquals(1.0, fitter.getProbabilities().zSum(), 1e-6);
		assertTrue(fitter.getProbabilities().get(0) > fitter.getProbabilities().get(2) && fitter.getTheta() > 0 && fitter.getTheta() < 1);

		Matrix groups = new Matrix(8, 2);
		// Two tight groups of four points lie far apart, so PAM on Euclidean distance is expected
		// to choose two clusters.
		groups.getMatrix().assign(new double[][]{{0, 0}, {2, 0}, {0, 2}, {2, 2}, {10, 10}, {12, 10}, {10, 12}, {12, 12}});
		MatrixHeterogeneityExplorer explorer = new MatrixHeterogeneityExplorer();
		explorer.setInputMatrix(groups);
		explorer.setMeasure("dist_euclidean");
		explorer.setHeterogeneityAssessmentStrategy(MatrixHeterogeneityExplorer.HETEROGENEITY_WITH_PAM);
		explorer.setRConnection(RConnectionProvider.getInstance());
		explorer.computeProperties();
		assertEquals(2, explorer.getClusterNumber());
		assertEquals(150.0, explorer.getClusterScore(), 1e-9);
	}
}
