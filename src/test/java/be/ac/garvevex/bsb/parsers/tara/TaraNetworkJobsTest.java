/*
 * Tests that run several tara parser jobs on small tab-separated files made under a temporary
 * folder, then check the files each job writes. Each test builds one job, configures it through
 * setters, calls its main entry method once and reads back the outputs. Two tests save the static
 * MatrixToolsProvider.DEFAULT_PSEUDO_COUNT and restore it in a finally block, so a value left by
 * one checker run cannot reach later tests.
 */
package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** One test per network and edge-status job of parsers.tara, calling the code its main calls on small files. */
public class TaraNetworkJobsTest {

	/**
	 * Each test writes its inputs under this rule's folder. write returns the location of the file
	 * it wrote, and path names a file there for a job to write.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void edgeStatusIsCountedPerHigherTaxonAfterTakingOutEnvDrivenEdges() throws Exception {
		EdgeSetStatusChecker checker = new EdgeSetStatusChecker();
		// The three edges run a->b, c->d and e->f. Only c->d has the driver list [none] in the
		// last column, and only e->f is a mutualExclusion edge.
		checker.setEdgeTableLocation(tmp.write("global.txt", "a\tb\t\t\tcopresence\tnone\t\t[SST]\n"
				+ "c\td\t\t\tcopresence\tnone\t\t[none]\ne\tf\t\t\tmutualExclusion\tNO2\t\t[NO2]\n"));
		checker.setGlobalNetwork(true);
		checker.setTakeOutEnvDriven(true);
		// At lineage position 4, a and c map to O1 and b and d map to O2. e and f have no lineage
		// row.
		checker.setLineageLocation(tmp.write("lin.txt", "a\tBacteria;P;C;O1\nc\tBacteria;P;C;O1\nb\tBacteria;P;C;O2\nd\tBacteria;P;C;O2\n"));
		checker.setLineagePosition(4);
		checker.setEnvFreeEdgeFileLocation(tmp.path("envFree.txt"));
		checker.checkEdgeStatus();
		checker.exportEdgeCountsOfHigherLevelTaxa(tmp.path("counts.txt"), tmp.path("members.txt"));
		// Only c->d has no environmental driver, so it is the only edge written to the env-free
		// file.
		assertEquals("c\td\n", read(tmp.path("envFree.txt")));
		String[] counts = read(tmp.path("counts.txt")).split("\n");
		assertEquals(2, counts.length);
		// a->b and c->d both link O1 to O2. The single data row therefore counts 2.0 edges and
		// records the SST driver of a->b once.
		assertEquals("O1\tO2\t2.0\t1.0\t1.0\t1.0\t1.0\t0.5\t{SST=1}\t{SST=1}", counts[1]);
		assertTrue(read(tmp.path("members.txt")).contains("a->b\tO1->O2\t[SST]\n"));
	}

	/* a test-mode checker on matrix 0 (otuA rises with otuB, falls with otuC) and its Spearman and KLD thresholds */
	private InteractionChecker checkerOnMatrix0(String interactions) throws Exception {
		// otuA rises strictly with otuB, so Spearman rho is 1, and falls strictly with otuC, so
		// rho is -1. The _0 suffix of both resource files matches the matrix number set below.
		tmp.write("res/taxonmatrix_0.txt", "otu\ts1\ts2\ts3\ts4\ts5\notuA\t1\t2\t3\t4\t5\notuB\t2\t4\t6\t8\t11\notuC\t5\t4\t3\t2\t1\n");
		tmp.write("res/thresholds_0.txt", "correl_spearman upperThreshold=0.3\ncorrel_spearman lowerThreshold=-0.3\n"
				+ "dist_kullbackleibler upperThreshold=0.6\ndist_kullbackleibler lowerThreshold=0.01\n");
		InteractionChecker checker = new InteractionChecker();
		checker.setInputLocation(tmp.write("fn.txt", interactions));
		checker.setResultFolder(tmp.newFolder("out").getPath());
		checker.test = true;
		checker.setMatrixNumber("0");
		checker.setResourceFolder(tmp.path("res"));
		checker.setMappingTableLocation(tmp.write("map.txt", "n\tx\totuA\tEuk|Alv\n"));
		return checker;
	}

	@Test
	public void interactionCheckerScoresPartnersAgainstThresholds() throws Exception {
		// The value is saved before the checker runs so the finally block can put it back.
		double pseudoCount = MatrixToolsProvider.DEFAULT_PSEUDO_COUNT;
		try {
			// I4 points to taxonmatrix_1, not to matrix 0, so it is left out of the interaction
			// ids. I3 names otuX, which is not a row of the matrix.
			InteractionChecker checker = checkerOnMatrix0("id\tsource\ttargets\tmatrix\nI1\totuA\t[otuB]\ttaxonmatrix_0.txt\n"
					+ "I2\totuA\t[otuC]\ttaxonmatrix_0.txt\nI3\totuC\t[otuX]\ttaxonmatrix_0.txt\nI4\totuA\t[otuB]\ttaxonmatrix_1.txt\n");
			checker.setInteractionPartnersInMatrices(tmp.path("partners_0.txt"));
			checker.parse();
			assertEquals(new HashSet<String>(Arrays.asList("I1", "I2", "I3")), checker.getInteractionIds());
			// I1: rho 1 and KLD below the lower bound; I2: rho -1 but KLD (0.52) inside the bounds
			assertEquals(new HashSet<String>(Arrays.asList("I1")), checker.getInteractionIdsPassingThresholds());
			// I3 fails the thresholds alongside I2 because its target otuX has no counts in matrix
			// 0.
			assertEquals(new HashSet<String>(Arrays.asList("I2", "I3")), checker.getUniqueIdsBelowThresholds());
			String[] partners = read(tmp.path("partners_0.txt")).split("\n");
			// The partners file holds a header and two rows. I3 has no row, because its target is
			// absent from the matrix.
			assertEquals(3, partners.length);
			assertTrue(partners[1], partners[1].startsWith("otuA\totuB\tI1\ttaxonmatrix_0.txt\t1.0\t") && partners[1].endsWith("\ttrue"));
			// The ids of the interactions found on matrix 0 are written one per line, in the order
			// I1, I2, I3.
			assertEquals("I1\nI2\nI3\n", read(tmp.path("out/interactionsInMatrix_0.txt")));
		} finally {
			MatrixToolsProvider.DEFAULT_PSEUDO_COUNT = pseudoCount;
		}
	}

	@Test
	public void interactionCheckerComparesBothSpearmanImplementations() throws Exception {
		double pseudoCount = MatrixToolsProvider.DEFAULT_PSEUDO_COUNT;
		try {
			InteractionChecker checker = checkerOnMatrix0("id\tsource\ttargets\tmatrix\nI1\totuA\t[otuB]\ttaxonmatrix_0.txt\nI2\totuA\t[otuC]\ttaxonmatrix_0.txt\n");
			// Running the comparison of both Spearman implementations leaves the outcome
			// unchanged: only I1 passes.
			checker.setDoComparison(true);
			checker.parse();
			assertEquals(new HashSet<String>(Arrays.asList("I1")), checker.getInteractionIdsPassingThresholds());
		} finally {
			MatrixToolsProvider.DEFAULT_PSEUDO_COUNT = pseudoCount;
		}
	}

	@Test
	public void taxonNetworkEdgesWithEnvDriversAreLeftOutOfTheExport() throws Exception {
		// The network has two arcs, A1->euk1 and euk2->A1. Only euk2->A1 carries a qval
		// annotation.
		tmp.write("nets/SUR_prok_euk.gdl", "graph\tg\nnode\tA1\nnode\teuk1\nnode\teuk2\n"
				+ "arc\tA1->euk1\tA1\teuk1\narc\teuk2->A1\teuk2\tA1\ndata\td\n"
				+ "annotation\tA1->euk1\tinteractionType\tString\tcopresence\nannotation\teuk2->A1\tinteractionType\tString\tcopresence\n"
				+ "annotation\teuk2->A1\tqval\tDouble\t0.01\n");
		GlobalTaxonNetworkAnalyser analyser = new GlobalTaxonNetworkAnalyser();
		analyser.setLineagePosition(1);
		analyser.setLineageTable(tmp.write("lin.txt", "A1\tBacteria;Proteobacteria\neuk1\t|Eukaryota|Alveolata\neuk2\t|Eukaryota|Rhizaria\n"));
		// The triplet lists euk1 before A1 while the arc runs A1->euk1. The test expects this edge
		// to be dropped anyway, so drivers are matched regardless of edge direction.
		analyser.setIndirectEdgeTable(tmp.write("triplets.txt", "source\ttarget\tdriver\tnetwork\neuk1\tA1\t[NO2, SST]\tSUR_prok_euk\n"));
		analyser.setNetworkRootFolder(tmp.path("nets"));
		// This table assigns the sample group MEDI to the A1/euk2 pair, which shows up below as
		// the [MEDI] field.
		analyser.setSampleGroupFile(tmp.write("ocean.txt", "source\ttarget\tdriver\tnetwork\nA1\teuk2\t[MEDI]\tSUR_prok_euk\n"));
		analyser.setNonRedundant(true);
		analyser.setNoEnvEdges(true);
		analyser.setListSampleGroupCounts(true);
		analyser.setAddSourceMatrices(true);
		analyser.setOutputNetworkLocation(tmp.path("all_nonredundant.txt"));
		analyser.computeNumberOfPosNegEdgesByDomainFractionSizeAndLayer();
		String[] lines = read(tmp.path("all_nonredundant.txt")).split("\n");
		// With env-driven edges left out, only the euk2/A1 edge remains.
		assertEquals(1, lines.length);
		String[] fields = lines[0].split("\t");
		// Non-redundant output may write the two endpoints in either order, so they are compared
		// as a set.
		assertEquals(new HashSet<String>(Arrays.asList("A1", "euk2")), new HashSet<String>(Arrays.asList(fields[0], fields[1])));
		// These fields are the qval from the annotation, the interaction type, no environmental
		// driver, the sample group and the source network name.
		assertEquals(Arrays.asList("NaN", "0.01", "copresence", "[none]", "[MEDI]", "[SUR_prok_euk]"), Arrays.asList(fields).subList(2, 8));
		// the analyser writes its count tables into the working directory
		for (String name : new String[] {"envCounts.txt", "posEnvCounts.txt", "sampleGroupEnvCounts.txt",
				"sampleGroupPosEnvCounts.txt", "sampleGroupSUREnvCounts.txt"}) {
			// File.delete returns false for a missing file, so this loop also works when a table
			// was not written.
			new File(name).delete();
		}
	}

	@Test
	public void sampleGroupEdgesWithoutTripletAreListed() throws Exception {
		// setPval(0.05) below selects the 0.05 files, so the 0.01 file and its x/y edge play no
		// part.
		tmp.write("groups/SUR_20_180_euk/g_bhcorrected_filtered_0.05.txt", "node1\tnode2\tgroup\na-20-180-SUR\tb-20-180-SUR\tSummer\nb-20-180-SUR\tc-20-180-SUR\tWinter\n");
		tmp.write("groups/SUR_20_180_euk/g_bhcorrected_filtered_0.01.txt", "node1\tnode2\tgroup\nx\ty\tSummer\n");
		tmp.write("groups/DCM_prok/g_bhcorrected_filtered_0.05.txt", "node1\tnode2\tgroup\nP1\tP2\tSummer\n");
		// b/a matches edge a/b in reverse, so a/b has a triplet. b/c has none. In DCM_prok, P1/P2
		// finds no match: its table only holds P9/P2, and the P1/P2 row belongs to the
		// DCM_prok_euk table.
		tmp.write("tables/interaction_info_SUR_20_180_euk.txt", "node1\tnode2\tenv\nb-20-180-SUR\ta-20-180-SUR\tSST\n");
		tmp.write("tables/interaction_info_DCM_prok.txt", "node1\tnode2\tenv\nP9\tP2\tNO2\n");
		tmp.write("tables/interaction_info_DCM_prok_euk.txt", "node1\tnode2\tenv\nP1\tP2\tNO2\n");
		CoocDrivenVersusEnvDrivenEdgeCrossMapper crossMapper = new CoocDrivenVersusEnvDrivenEdgeCrossMapper();
		crossMapper.setCoocDriverAnalysisRoot(tmp.path("groups"));
		crossMapper.setInteractionInfoTableRoot(tmp.path("tables"));
		crossMapper.setOutputEdgeListLocation(tmp.path("edges.txt"));
		crossMapper.setPval(0.05);
		crossMapper.setNonRedundant(true);
		crossMapper.map(tmp.path("crossMapping.txt"));
		String result = read(tmp.path("crossMapping.txt"));
		assertTrue(result, result.contains("\nSUR_20_180_euk\t2\t1\t1\n") && result.contains("\nDCM_prok\t1\t1\t0\n"));
		String[] edges = read(tmp.path("edges.txt")).split("\n");
		Arrays.sort(edges);
		// The listed edges drop the -20-180-SUR suffix from node names and add the group and
		// folder. They are sorted so the check does not depend on the order in which folders are
		// read.
		assertEquals(Arrays.asList("P1\tP2\tSummer\tDCM_prok", "b\tc\tWinter\tSUR_20_180_euk"), Arrays.asList(edges));
	}

	@Test
	public void interactionInformationRunsInTheChosenFolders() throws Exception {
		// A fixed seed makes the generated matrices the same on every run.
		Random random = new Random(3);
		StringBuilder input = new StringBuilder("otu");
		StringBuilder metadata = new StringBuilder("factor");
		StringBuilder[] rows = {new StringBuilder("\notu0"), new StringBuilder("\notu1"), new StringBuilder("\notu2"),
				new StringBuilder("\nTemperature"), new StringBuilder("\nSource")};
		for (int s = 0; s < 40; s++) {
			double temperature = random.nextGaussian();
			input.append("\ts" + s);
			metadata.append("\ts" + s);
			for (int o = 0; o < 3; o++) {
				// Each otu o is 50 + 10*(2+o)*temperature plus noise, so all three follow
				// temperature, with slopes of 20, 30 and 40.
				rows[o].append("\t" + (50 + 10 * (2 + o) * temperature + 5 * random.nextGaussian()));
			}
			rows[3].append("\t" + temperature);
			// Source is a constant 1 in every sample, and setMetadataToFilter names it below.
			rows[4].append("\t1");
		}
		input.append(rows[0]).append(rows[1]).append(rows[2]);
		metadata.append(rows[3]).append(rows[4]);
		// Both folders get identical files. Only 180_2000_SUR is listed in foldersToDo, so the
		// other folder must have no output (checked at the end).
		for (String folder : new String[]{"Input/180_2000_SUR/", "Input/20_180_SUR/"}) {
			tmp.write(folder + TaraMetadataStationMatchingAndAnalysisAutomatizer.MATCHED_INPUT_MATRIX_NAME, input + "\n");
			tmp.write(folder + TaraMetadataStationMatchingAndAnalysisAutomatizer.MATCHED_METADATA_NAME, metadata + "\n");
			// The network has two arcs, otu0->otu1 and otu1->otu2.
			tmp.write(folder + TaraMetadataStationMatchingAndAnalysisAutomatizer.RESULT_NETWORK_NAME,
					"graph\tg\nnode\totu0\nnode\totu1\nnode\totu2\narc\totu0->otu1\totu0\totu1\narc\totu1->otu2\totu1\totu2\n");
		}
		Matrix metadataMatrix = new Matrix();
		metadataMatrix.readMatrix(tmp.path("Input/180_2000_SUR/" + TaraMetadataStationMatchingAndAnalysisAutomatizer.MATCHED_METADATA_NAME), false);
		TaraMetadataStationMatchingAndAnalysisAutomatizer automatizer = new TaraMetadataStationMatchingAndAnalysisAutomatizer();
		automatizer.setRootFolder(tmp.path("Input"));
		automatizer.setMetadataMatrix(metadataMatrix);
		automatizer.setAnalyse(true);
		automatizer.setAnalysis(TaraMetadataStationMatchingAndAnalysisAutomatizer.INTERACTION_INFO_ANALYSIS);
		automatizer.setIterations(20);
		automatizer.setFoldersToDo(new HashSet<String>(Arrays.asList("180_2000_SUR")));
		automatizer.setMetadataToFilter(new HashSet<String>(Arrays.asList("Source")));
		automatizer.setFromEdge(1);
		automatizer.run();
		String[] lines = read(tmp.path("Input/180_2000_SUR/interaction_info_pval0.05.txt")).split("\n");
		// With fromEdge set to 1, the output holds a header and one row, for the second arc
		// otu1->otu2.
		assertEquals(2, lines.length);
		assertTrue(lines[1], lines[1].startsWith("otu1\totu2\tTemperature\t") && lines[1].contains("\tneg\t"));
		assertFalse(new File(tmp.path("Input/20_180_SUR/interaction_info_pval0.05.txt")).exists());
	}

	@Test
	public void globalNetworkDomainsAreColouredAndPositiveEdgesClustered() throws Exception {
		TempFiles.assumeR();
		// Two triangles, a1/a2/a3 and b1/b2/NO2, are joined by the copresence arc a1->b1 and the
		// mutualExclusion arc a2->b2. That makes eight arcs in all.
		GraphFlatFileImporter reader = new GraphFlatFileImporter(tmp.write("global_tab.txt", "#arcs\tinteraction.type\n"
				+ "a1\ta2\tcopresence\na1\ta3\tcopresence\na2\ta3\tcopresence\nb1\tb2\tcopresence\nb1\tNO2\tcopresence\nb2\tNO2\tcopresence\n"
				+ "a1\tb1\tcopresence\na2\tb2\tmutualExclusion\n"));
		// Each row is read as an arc from its first column to its second.
		reader.directed = true;
		reader.parse();
		GlobalNetworkAnalyser analyser = new GlobalNetworkAnalyser();
		analyser.setGlobalNetwork(reader.getParsedGraphDataLinker());
		analyser.test = true;
		// a1 is Eukaryota, a2 is Bacteria and b1 is Archaea. a3 has no lineage row, and NO2 has
		// none either.
		analyser.colorDomainsInNetwork(tmp.write("lin.txt", "a1\tEukaryota;Alveolata\na2\tBacteria;Cyano\nb1\tArchaea;Eury\n"), "interaction.type");
		analyser.clusterNetwork(tmp.path("clustered.gdl"), "interaction.type", true);
		GraphDataLinker clustered = GraphDataLinker.newGraphDataLinker(tmp.path("clustered.gdl"));
		// The clustered graph holds seven arcs, one fewer than the eight that were read.
		assertEquals(7, clustered.getGraph().getNumArcs());
		assertEquals(GlobalNetworkCytoscapeNodeAndEdgeListGenerator.EUK_STATUS, clustered.getDataAnnotation("a1", "status").toString());
		assertEquals(GlobalNetworkCytoscapeNodeAndEdgeListGenerator.ENV_STATUS, clustered.getDataAnnotation("NO2", "status").toString());
		assertEquals("unknown", clustered.getDataAnnotation("a3", "status").toString());
		// The two triangles end up in separate clusters even though the copresence arc a1->b1
		// links them.
		assertEquals(clustered.getDataAnnotation("a1", "cluster"), clustered.getDataAnnotation("a3", "cluster"));
		assertEquals(clustered.getDataAnnotation("b1", "cluster"), clustered.getDataAnnotation("NO2", "cluster"));
		assertNotEquals(clustered.getDataAnnotation("a1", "cluster"), clustered.getDataAnnotation("b1", "cluster"));
	}
}
