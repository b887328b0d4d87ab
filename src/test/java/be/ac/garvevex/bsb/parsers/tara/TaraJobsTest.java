/*
 * Runs each job of the tara package once on a few tab-separated lines, calling the same setters
 * and entry methods the job's main would and then checking the written file, matrix or network.
 * Every input is written into a JUnit-managed temporary folder through TempFiles, whose write
 * returns the path and whose path only resolves a name under the root. Paths like
 * tmp.path("out/x") with the separator and x removed yield a not-yet-existing output folder under
 * the root for jobs that create their own files. The three constants are shared inputs, and the
 * matchStations and collectFractions helpers hold setup repeated by two tests each.
 */
package be.ac.garvevex.bsb.parsers.tara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** One test per job of parsers.tara, calling the code its main calls on small files. */
public class TaraJobsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * The first column joins an interaction number and a member number. Interaction 1 pairs otuA
	 * with otuB, interaction 2 pairs otuC with otuD, and interaction 3 pairs otuE with otuA. The
	 * third column is the OTU and the fourth its lineage.
	 */
	private static final String MAPPING = "1_1\tx\totuA\tEuk;Alv\n1_2\tx\totuB\tBac;Pro\n2_1\tx\totuC\tEuk;Rhi\n2_2\tx\totuD\tBac;Cya\n3_1\tx\totuE\tEuk;Fun\n3_2\tx\totuA\tEuk;Alv\n";

	/**
	 * Column 4 is the interaction type, column 5 the environmental driver and column 8 the
	 * networks. Only ph-2–b2 has a driver (NO2), and only p3–h3 is a mutual exclusion, so removing
	 * indirect edges and keeping copresences leaves p1–h1, p1–h2, h3–p2 and ph-1–b1.
	 */
	private static final String GLOBAL_EDGES = "src\ttgt\t2\t3\ttype\tenv\t6\t7\tnets\n"
			+ "p1\th1\t\t\tcopresence\tnone\t\t\t[20_180_SUR_euk]\np1\th2\t\t\tcopresence\tnone\t\t\t[180_2000_DCM_euk]\n"
			+ "h3\tp2\t\t\tcopresence\tnone\t\t\t[20_180_DCM_euk]\np3\th3\t\t\tmutualExclusion\tnone\t\t\t[20_180_SUR_euk]\n"
			+ "ph-1\tb1\t\t\tcopresence\tnone\t\t\t[SUR_phage]\nph-2\tb2\t\t\tcopresence\tNO2\t\t\t[DCM_phage]\n";

	/**
	 * Index 12 reads a prokpart matrix, 13 a eukpart matrix, and 27 a 20_180_vs_180_2000 matrix,
	 * which the index provider reports as interfrac with fraction 08_5.
	 */
	private static final String MASTER = "12\ttaxon matrix: 08_5_DCM_prok_euk_prokpart.txt environment matrix: e.txt taxon type: prok_euk\n"
			+ "13\ttaxon matrix: 08_5_DCM_prok_euk_eukpart.txt environment matrix: e.txt taxon type: prok_euk\n"
			+ "27\ttaxon matrix: 08_5_DCM.matrix_20_180_vs_180_2000_eukfrac.txt environment matrix: e.txt taxon type: euk\n";

	@Test
	public void demoDataPreparerKeepsFirstTaxaWithSuffix() throws Exception {
		TaraDemoDataPreparer preparer = new TaraDemoDataPreparer();
		// The suffix is appended to every kept taxon name, and only the first two of the three
		// rows are written.
		preparer.idSuffix = "_08_5";
		preparer.demoTaxonNumber = 2;
		preparer.setInputLocation(tmp.write("in.txt", "t1\t1\nt2\t3\nt3\t5\n"));
		preparer.setOutputLocation(tmp.path("out.txt"));
		preparer.parse();
		assertEquals("t1_08_5\t1\nt2_08_5\t3\n", read(tmp.path("out.txt")));
	}

	@Test
	public void demoLineagePreparerPadsLevels() throws Exception {
		Matrix demo = new Matrix();
		demo.readMatrix(tmp.write("demo.txt", "taxa\ts1\nt1_08_5\t1\nt2_08_5\t1\n"), false);
		TaraDemoLineagePreparer preparer = new TaraDemoLineagePreparer();
		preparer.setDemoMatrix(demo);
		// t9 is not in the demo matrix and gets no row, so t2 is the second line. The two-level
		// lineage of t1 is padded with none, while t2's ten levels are cut after H in the level
		// columns.
		preparer.setInputLocation(tmp.write("lin.txt", "t1\tEukaryota;Alveolata\nt9\tX;Y\nt2\tA;B;C;D;E;F;G;H;I;J\n"));
		preparer.setOutputLocation(tmp.path("out.txt"));
		preparer.setGroupSuffix("08_5");
		preparer.parse();
		String[] out = read(tmp.path("out.txt")).split("\n");
		assertTrue(out[0], out[0].startsWith("t1_08_5\tEukaryota\tAlveolata\tnone"));
		assertTrue(out[0], out[0].endsWith("\tt1\t08_5"));
		// One name column, one column per entry of LEVELS, and three trailing columns that end
		// with the plain taxon name and the group suffix.
		assertEquals(out[0], 1 + TaraDemoLineagePreparer.LEVELS.length + 3, out[0].split("\t").length);
		assertTrue(out[1], out[1].startsWith("t2_08_5\tA\tB\tC\tD\tE\tF\tG\tH\tA;B;C;D;E;F;G;H;t2\t"));
	}

	@Test
	public void edgeMapperColoursBySignificanceAndMarksPresence() throws Exception {
		FunctionalNetworkEdgeMapper2 mapper2 = new FunctionalNetworkEdgeMapper2();
		// The header gains a color column. The copresence with 0.5 in the last column becomes
		// green, and the mutual exclusion with 0.05 becomes grey.
		mapper2.setInputLocation(tmp.write("skew.txt", "h\nA\tB\tcopresence\t0\t0.5\nA\tC\tmutualExclusion\t0\t0.05\n"));
		mapper2.setOutputLocation(tmp.path("ext.txt"));
		mapper2.parse();
		assertEquals("h\tcolor\nA\tB\tcopresence\t0\t0.5\tgreen\nA\tC\tmutualExclusion\t0\t0.05\tgrey\n", read(tmp.path("ext.txt")));

		FunctionalNetworkEdgeMapper mapper = new FunctionalNetworkEdgeMapper();
		mapper.setEdgeTableLocation(tmp.write("ori.txt", "id\ttype\tw\tsource\ttarget\nx\tmutualExclusion\tx\tA\tB\nx\tcopresence\tx\tC\tD\n"));
		// B–A in the table to map matches A–B of the original table, so direction does not matter.
		// A–B is marked present and red, and C–D, which has no match, absent and grey.
		mapper.setEdgeTableToMapLocation(tmp.write("match.txt", "id\ttype\tw\tsource\ttarget\nx\tx\tx\tB\tA\n"));
		mapper.setMatchedEdgeTableLocation(tmp.path("matched.txt"));
		mapper.highlightEdges();
		assertEquals("id\ttype\tw\tsource\ttarget\tpresence\tcolor\nx\tmutualExclusion\tx\tA\tB\tpresent\tred\nx\tcopresence\tx\tC\tD\tabsent\tgrey\n", read(tmp.path("matched.txt")));
	}

	@Test
	public void compositeMatrixMergesRowsWithoutNormalisation() throws Exception {
		CompositeRandomMatrixPreparer preparer = new CompositeRandomMatrixPreparer();
		preparer.setCountMatrixALocation(tmp.write("a.txt", "t\ts1\ts2\nphA\t1\t2\n"));
		preparer.setCountMatrixBLocation(tmp.write("b.txt", "t\ts1\ts2\npr1\t5\t6\n"));
		// Skipping normalisation keeps the raw counts, so row pr1 still has 6 in its second sample
		// column (index 1).
		preparer.setSkipNorm(true);
		Matrix merged = preparer.getCompositeRandomMatrix();
		assertEquals(2, merged.getMatrix().rows());
		assertEquals(6.0, merged.getMatrix().get(merged.getIndexOfRowName("pr1"), 1), 0);
	}

	@Test
	public void fnTableFilterAppendsScoreOfKnownIds() throws Exception {
		FNTableFilter filter = new FNTableFilter();
		filter.setInputLocation(tmp.write("tp.txt", "A\tB\nZ\tY\n"));
		filter.setOutputLocation(tmp.path("out.txt"));
		// Status and score are keyed by the ID followed by _1. The score, 2, comes from the
		// seventh column of the confidence file and is appended to line A–B. Z–Y has no entry and
		// is not written.
		filter.setStatusLocation(tmp.write("status.txt", "A_1\t\t\t\t\t\t\tfalse\t\ttrue\n"));
		filter.setConfidenceScoreLocation(tmp.write("conf.txt", "A_1\t\t\t\t\t\t2\n"));
		filter.setTp(true);
		filter.parse();
		assertEquals("A\tB\t2\n", read(tmp.path("out.txt")));
	}

	@Test
	public void confirmedInteractionsAndFalseNegativeCounts() throws Exception {
		ConfirmedInteractionsProvider provider = new ConfirmedInteractionsProvider();
		provider.setInputLocation(tmp.write("map.txt", MAPPING));
		// The false-negative file lists interactions 1 and 3 in its second column.
		provider.setFalseNegativesLocation(tmp.write("fn.txt", "x\t1\tFN\nx\t3\tFN\n"));
		provider.parse();
		assertEquals(2, provider.getInteractionIds().size());
		// The partner map is keyed by OTU plus interaction number, so otuA_1 lists the other
		// member of interaction 1.
		assertTrue(provider.getOtuVsInteractionPartners().get("otuA_1").contains("otuB"));

		FalseNegativeInteractionCounter counter = new FalseNegativeInteractionCounter();
		counter.setInputLocation(tmp.write("inmat.txt", "id\ta\tb\tmatrix\n1\tx\tx\tSUR\n"));
		counter.setMappingFileLocation(tmp.path("map.txt"));
		counter.setFalseNegativeFileLocation(tmp.path("fn.txt"));
		counter.setOutputLocation(tmp.path("fni"));
		counter.parse();
		// Only interaction 1 appears in the input matrix table, so of the false negatives 1 and 3,
		// interaction 3 is the one reported as absent. The output name is the given prefix plus
		// _absentInMatrices.txt.
		assertEquals("3", read(tmp.path("fni_absentInMatrices.txt")).trim());
	}

	@Test
	public void confirmedInteractionTableExtenderFlagsStatus() throws Exception {
		ConfirmedInteractionTableExtender extender = new ConfirmedInteractionTableExtender();
		extender.setInputLocation(tmp.write("map.txt", MAPPING));
		tmp.write("matrices/fn.txt", "x\tx\t1\tx\tx\tx\ttrue\n");
		// False negatives are read from every file in this folder, while true positives come from
		// a single file.
		extender.setFalseNegativesFilesLocation(tmp.path("matrices"));
		extender.setTruePositivesFileLocation(tmp.write("tp.txt", "2\tx\tx\totuC\totuD\n"));
		extender.setOutputLocation(tmp.path("out.txt"));
		extender.setRevision(true);
		extender.parse();
		String[] lines = read(tmp.path("out.txt")).split("\n");
		assertTrue(lines[0], lines[0].endsWith("false\tfalse\ttrue\tfalse\ttrue\tfalse"));
		// The third output row belongs to interaction 2, which is named a true positive with otuC
		// and otuD, and every flag column in it is true.
		assertTrue(lines[2], lines[2].endsWith("true\ttrue\ttrue\ttrue\ttrue\ttrue"));
	}

	@Test
	public void sampleGroupParserWritesBothLayers() throws Exception {
		SampleGroupParser parser = new SampleGroupParser();
		parser.setSampleGroupFile(tmp.write("g.txt", "1\tst1\n"));
		parser.setGroupType(SampleGroupParser.NUTRIENTS_GROUP_TYPE);
		// One group line gives one row for each of the SUR and DCM layers, and the group name is
		// built from the nutrient group type and the group number.
		parser.parseSampleGroups(tmp.path("out.txt"));
		assertEquals("st1-SUR\tnutrientgroup1\nst1-DCM\tnutrientgroup1\n", read(tmp.path("out.txt")));
	}

	@Test
	public void lineageParserKeepsOtusOfEdgeTable() throws Exception {
		LineageParser parser = new LineageParser();
		parser.setInputLocation(tmp.write("lin.attr", "otuA\tx\tx\tEuk;Alv\notuZ\tx\tx\tBac\n"));
		parser.setOutputLocation(tmp.path("out.txt"));
		// Only OTUs that appear in the edge table are written. otuZ is left out, and otuB has no
		// lineage line, so it is not written either.
		parser.setEdgeTableLocation(tmp.write("e.txt", "otuA\totuB\n"));
		parser.setFormat(LineageParser.SIMPLE_EDGE_TABLE_FORMAT);
		parser.parse();
		assertEquals("otuA\tEuk;Alv\n", read(tmp.path("out.txt")));
	}

	@Test
	public void rawMetadataIsSlicedAndTransposed() throws Exception {
		TaraMetadataRawParser parser = new TaraMetadataRawParser();
		// The depth and size filters keep only 12_DCM_5mu, which becomes column SAMPLE_12;
		// assembleMatrix returns the kept table transposed, with variables as rows.
		parser.setInputLocation(tmp.write("m.tsv", "Station\tTemp\n12_DCM_5mu\t20\n13_SUR_5mu\t21\n"));
		parser.setOutputLocation("");
		parser.setDepth("DCM");
		parser.setSize("5mu");
		parser.parse();
		assertEquals("Station\tSAMPLE_12\nTemp\t20\n", parser.assembleMatrix());
	}

	@Test
	public void edgeTableModifierMergesTypesAndSkipsConflicts() throws Exception {
		GlobalTaxonNetworkTableModifier modifier = new GlobalTaxonNetworkTableModifier();
		// A–B has one type in brackets and is kept with the brackets removed, its fourth column
		// dropped, and false appended for the driver none. A–C lists two types and is skipped.
		modifier.setInputLocation(tmp.write("e.txt", "A\tB\t[mutualExclusion]\tx\t0.5\t0.1\tnone\nA\tC\t[copresence, mutualExclusion]\tx\t1\t1\t[NO2]\n"));
		modifier.setAppendEnvStatus(true);
		modifier.setEdgeTable(true);
		modifier.setOutputLocation(tmp.path("out.txt"));
		modifier.parse();
		assertEquals("A\tB\tmutualExclusion\t0.5\t0.1\tnone\tfalse\n", read(tmp.path("out.txt")));
	}

	@Test
	public void tripleMatcherKeepsSharedSamples() throws Exception {
		MatrixTripleMatcher matcher = new MatrixTripleMatcher();
		matcher.setMatrixLocation1(tmp.write("taxonmatrix_1.txt", "t\ts1\ts2\ts3\na\t1\t2\t3\n"));
		matcher.setMatrixLocation2(tmp.write("taxonmatrix_2.txt", "t\ts1\ts2\ts3\nb\t4\t5\t6\n"));
		// The taxon matrices share s2 and s3 with the environment matrix, so the matched
		// environment matrix keeps exactly those 2 columns.
		matcher.setMatrixLocation3(tmp.write("envmatrix_2.txt", "e\ts2\ts3\ts4\nT\t1\t2\t3\n"));
		matcher.match(tmp.path("out/x").replace(File.separator + "x", ""));
		Matrix env = new Matrix();
		env.readMatrix(tmp.path("out/envmatrix_2.txt"), false);
		assertEquals(2, env.getMatrix().columns());
	}

	@Test
	public void fractionSplitterWritesOneMatrixPerFraction() throws Exception {
		tmp.write("in/prok_euk.SUR.matrix.txt", "t\ts1\nt-1\t1\nt-2\t3\n");
		// Matrix rows use dashes where the metadata uses underscores (t-2 against t_2). Row t-2 is
		// tagged euk, so it goes into the eukfrac matrix with its count written as 3.0.
		tmp.write("in/prok_euk.SUR_metadata.txt", "t_1\tprok\nt_2\teuk\n");
		FractionSplitter splitter = new FractionSplitter();
		splitter.setMatrixFolderLocation(tmp.path("in"));
		splitter.setSplitMatrixFolderLocation(tmp.path("split/x").replace(File.separator + "x", ""));
		splitter.splitFractionMatrices();
		assertTrue(read(tmp.path("split/euk.SUR.matrix_prok_euk_eukfrac.txt")).contains("t-2\t3.0"));
	}

	@Test
	public void prokEukMetadataIsAveragedPerStation() throws Exception {
		Matrix prok = new Matrix();
		prok.readMatrix(tmp.write("p.txt", "p\tst1\tst2\nTemp\t10\t12\n"), false);
		Matrix euk = new Matrix();
		euk.readMatrix(tmp.write("e.txt", "p\tst2\tst3\nTemp\t14\t1\n"), false);
		ProkEukEnvironmentalMetadataMerger merger = new ProkEukEnvironmentalMetadataMerger();
		merger.setEukEnvMatrix(euk);
		merger.setProkEnvMatrix(prok);
		merger.merge();
		// Station st2 is in both matrices, and its prok value becomes (12 + 14) / 2 = 13.0 in
		// column 1.
		assertEquals(13.0, merger.getProkEnvMatrixMerged().getMatrix().get(0, 1), 0);
		assertTrue(Double.isNaN(merger.getEukEnvMatrixMerged().getMatrix().get(0, 1)));
	}

	@Test
	public void prokEukMetadataAverageStaysWithItsStationInUnsortedInput() throws Exception {
		Matrix prok = new Matrix();
		prok.readMatrix(tmp.write("p.txt", "p\tst2\tst1\nTemp\t12\t10\n"), false);
		Matrix euk = new Matrix();
		euk.readMatrix(tmp.write("e.txt", "p\tst1\tst2\nTemp\t10\t14\n"), false);
		ProkEukEnvironmentalMetadataMerger merger = new ProkEukEnvironmentalMetadataMerger();
		merger.setEukEnvMatrix(euk);
		merger.setProkEnvMatrix(prok);
		merger.merge();
		assertEquals("st2", merger.getProkEnvMatrixMerged().getColName(0));
		// Prok lists st2 first, and the average 13.0 must stay with st2 at column 0 even though
		// euk lists st1 first.
		assertEquals(13.0, merger.getProkEnvMatrixMerged().getMatrix().get(0, 0), 0);
	}

	/* matches abundance columns to the stations of transposed metadata */
	private TaraMetadataStationMatcher matchStations(String abundances, String metadata) throws Exception {
		Matrix ab = new Matrix();
		ab.readMatrix(tmp.write("a.txt", abundances), false);
		Matrix env = new Matrix();
		env.readMatrix(tmp.write("e.txt", metadata), false);
		TaraMetadataStationMatcher matcher = new TaraMetadataStationMatcher();
		matcher.setAbundances(ab);
		matcher.setMetadata(env);
		// The metadata has stations as columns; transposing makes them rows, which is why matched
		// stations are read back with getRowName.
		matcher.setTransposeMetadata(true);
		matcher.match();
		return matcher;
	}

	@Test
	public void stationMatcherKeepsSamplesInMetadata() throws Exception {
		// Metadata station 4-SUR-a matches abundance column 4-SUR, but nothing matches 9-SUR, so
		// one abundance column is left.
		TaraMetadataStationMatcher matcher = matchStations("t\t4-SUR\t9-SUR\nb\t1\t3\n", "p\t4-SUR-a\t8-SUR-a\nTemp\t10\t12\n");
		assertEquals(1, matcher.getMatchedAbundances().getMatrix().columns());
		assertEquals("4-SUR", matcher.getMatchedMetadata().getRowName(0));
	}

	@Test
	public void stationMatcherKeepsPlainColumnsAfterAnXColumn() throws Exception {
		// Both columns are kept, and 9-SUR is still matched after the X4-SUR column; the second
		// metadata row is 9-SUR.
		TaraMetadataStationMatcher matcher = matchStations("t\tX4-SUR\t9-SUR\nb\t1\t3\n", "p\t4-SUR-a\t9-SUR-a\nTemp\t10\t12\n");
		assertEquals(2, matcher.getMatchedAbundances().getMatrix().columns());
		assertEquals("9-SUR", matcher.getMatchedMetadata().getRowName(1));
	}

	@Test
	public void stationMatchingManagerPairsMatricesAndWritesMasterTable() throws Exception {
		// The environment file is paired with the taxon matrix that has the same size and depth
		// part (20_180_SUR). The taxon type, euk, is taken from the taxon matrix's subfolder.
		tmp.write("env/environmental_table_20_180_SUR.parsed.txt", "p\t4-SUR-a\nTemp\t10\n");
		tmp.write("ori/euk/20_180_SUR.matrix.txt", "t\t4-SUR\t9-SUR\ne1\t1\t3\n");
		TaraMetadataStationMatchingManager manager = new TaraMetadataStationMatchingManager();
		manager.setEnvFolder(tmp.path("env"));
		manager.setTaxonFolder(tmp.path("ori"));
		manager.setOutputFolder(tmp.path("matched/x").replace(File.separator + "x", ""));
		manager.match();
		manager.exportMasterTable(tmp.path("master.txt"));
		// Matched matrices are numbered from 0, and the master table records each pair with its
		// taxon type.
		assertTrue(new File(tmp.path("matched/taxonmatrix_0.txt")).exists());
		assertTrue(read(tmp.path("master.txt")).contains("taxon type: euk"));
	}

	@Test
	public void networkFiltererRemovesIndirectEdges() throws Exception {
		tmp.write("all/net1.gdl", "graph\tnet1\nnode\tA\nnode\tB\nnode\tC\narc\tA-20-180-SUR->B\tA\tB\narc\tB->C\tB\tC\n");
		TaraNetworkFilterer filterer = new TaraNetworkFilterer();
		filterer.setNetworkFolder(tmp.path("all"));
		filterer.setOutputFolder(tmp.path("out/x").replace(File.separator + "x", ""));
		// The indirect edge B–A of net1 matches arc A-20-180-SUR->B even though the direction is
		// reversed and the node carries a fraction and depth suffix. Only B->C is left.
		filterer.setIndirectEdgeFile(tmp.write("ii.txt", "source\ttarget\tdriver\tnetwork\nB\tA\tNO2\tnet1\n"));
		filterer.filterNetworks();
		assertEquals(1, GraphDataLinker.newGraphDataLinker(tmp.path("out/net1.gdl")).getGraph().getNumArcs());
	}

	@Test
	public void higherLevelCompositionCountsUniqueTaxa() throws Exception {
		EdgeListHigherLevelTaxonComposition composition = new EdgeListHigherLevelTaxonComposition();
		composition.setEdgeListLocation(tmp.write("e.txt", "h\th\notuA\totuB\notuB\totuC\n"));
		composition.setLineageLocation(tmp.write("l.txt", "otuA\tEuk;Alv\notuB\tBac;Pro\notuC\tEuk;Alv\n"));
		composition.setTaxonLevel(2);
		// Level 2 takes the second lineage element. With unique taxa, otuB counts once although it
		// is on two edges, which gives Alv 2 (otuA, otuC) and Pro 1. The first edge-list line is a
		// header.
		composition.setUniqueTaxa(true);
		composition.countHigherLevelTaxa(tmp.path("out.txt"), false);
		assertEquals("Alv\t2\nPro\t1\n", read(tmp.path("out.txt")));
	}

	@Test
	public void indexInfoProviderResolvesMasterTable() throws Exception {
		TaraNetworkIndexInfoProvider info = new TaraNetworkIndexInfoProvider();
		info.setLocationMasterTableEnvNetworks(tmp.write("m.txt", MASTER));
		info.loadMasterTable();
		// Index 13 reads a eukpart matrix and 12 a prokpart one.
		assertTrue(info.isEukPart(13));
		assertFalse(info.isEukPart(12));
		assertEquals("interfrac", info.getIndexVersusKingdom().get(27));
		assertEquals("08_5", info.getFrac(27));
	}

	@Test
	public void fracMergesUniteAndCompleteAttributes() throws Exception {
		// Both files carry the prefix DCM_08_5_interfrac and are merged into one graph named
		// DCM_interfrac_08_5_taxonenv. Each has one arc and one annotation.
		tmp.write("in/DCM_08_5_interfrac_a.gdl", "graph\tg1\nnode\tA\nnode\tB\narc\tA->B\tA\tB\ndata\td\nannotation\tA\tSource\tString\tprok\n");
		tmp.write("in/DCM_08_5_interfrac_b.gdl", "graph\tg2\nnode\tB\nnode\tC\narc\tB->C\tB\tC\ndata\td\nannotation\tB->C\tweight\tDouble\t0.5\n");
		TaraEnvironmentalNetworksPostProcessorNew postprocessor = new TaraEnvironmentalNetworksPostProcessorNew();
		postprocessor.setEnvNetworksFolder(tmp.path("in"));
		postprocessor.setOutputFolder(tmp.path("out/x").replace(File.separator + "x", ""));
		postprocessor.doFracMerges();
		GraphDataLinker merged = GraphDataLinker.newGraphDataLinker(tmp.path("out/DCM_interfrac_08_5_taxonenv.gdl"));
		// The union keeps both arcs, A->B and B->C. An attribute known on only one side is filled
		// with NA on the other, and a known value, such as prok for A, is kept.
		assertEquals(2, merged.getGraph().getNumArcs());
		assertEquals("NA", merged.getDataAnnotation("C", "Source"));
		assertEquals("NA", merged.getDataAnnotation("A->B", "weight"));
		assertEquals("prok", merged.getDataAnnotation("A", "Source"));
	}

	@Test
	public void communityMatrixFromTableAndRandomNetwork() throws Exception {
		TARANetworkToCommunityMatrixConverter converter = new TARANetworkToCommunityMatrixConverter();
		converter.setCopresencesOnly(true);
		// The columns used are the two nodes (0, 1), the type (5), the driver (6) and the networks
		// (11). B–A repeats A–B, A–C is driven by NO2, and C–D is a mutual exclusion, so only A–B
		// counts as 1 edge of network net.
		converter.setGlobalNetworkLocation(tmp.write("st7.txt", "h\th\t\t\t\th\th\t\t\t\t\th\n"
				+ "A\tB\t\t\t\tcopresence\tnone\t\t\t\t\t[net, x]\nB\tA\t\t\t\tcopresence\tnone\t\t\t\t\t[net]\n"
				+ "A\tC\t\t\t\tcopresence\tNO2\t\t\t\t\t[net]\nC\tD\t\t\t\tmutualExclusion\tnone\t\t\t\t\t[net]\n"));
		converter.setRemoveIndirectEdges(true);
		converter.setSourceNetwork("net");
		converter.convertNetworkToCommunityMatrix();
		assertEquals(1, converter.getCommunityEdgeNumber());

		converter = new TARANetworkToCommunityMatrixConverter();
		converter.setCopresencesOnly(true);
		// In the graph given directly, B->C is a mutual exclusion and is dropped by
		// copresencesOnly. The copresence A->B is left, and its weight 0.7 fills cell (1, 0).
		converter.setRandNetwork(GraphDataLinker.newGraphDataLinker(tmp.write("r.gdl", "graph\tr\nnode\tA\nnode\tB\nnode\tC\n"
				+ "arc\tA->B\tA\tB\narc\tB->C\tB\tC\ndata\td\nannotation\tA->B\tinteractionType\tString\tcopresence\n"
				+ "annotation\tA->B\tweight\tDouble\t0.7\nannotation\tB->C\tinteractionType\tString\tmutualExclusion\n")));
		converter.convertNetworkToCommunityMatrix();
		assertEquals(1, converter.getCommunityEdgeNumber());
		assertEquals(0.7, converter.getCommunityMatrix().getMatrix().get(1, 0), 0);
	}

	@Test
	public void nestednessCheckerAssemblesParasiteHostTable() throws Exception {
		BacteriaPhagesNestednessChecker checker = new BacteriaPhagesNestednessChecker();
		checker.setBacPhageEdgeList(tmp.write("e.txt", GLOBAL_EDGES));
		// The table is space-separated: p1 to p3 have the parasite lifestyle, and h1 to h3 free
		// lifestyles.
		checker.setLifeStyleTable(tmp.write("life.tsv", "otu c s h x\np1 no parasite no x\np2 no parasite no x\np3 no parasite no x\nh1 yes free yes x\nh2 no free NA x\nh3 yes free yes x\n"));
		checker.setProkEuk(true);
		checker.setRemoveIndirectEdges(true);
		checker.setCopresencesOnly(true);
		checker.collectPhagesAndHosts("");
		Matrix comm = checker.assemblePhageBacCommTable(0);
		assertEquals(3, comm.getMatrix().rows());
		assertEquals(2, comm.getMatrix().columns());
		// The 3-by-2 table fits the three hosts and the two parasites left after filtering (p3 is
		// only on a mutual exclusion). Only p2 has exactly one host, so the count for one prey is
		// 1.
		assertEquals(Integer.valueOf(1), checker.computeNumberOfPreyDistribForPredator(comm).get(1));
	}

	@Test
	public void phageTableExtenderReplacesPhylumByLineage() throws Exception {
		PhageTableExtender extender = new PhageTableExtender();
		extender.setBacPhageEdgeList(tmp.write("e.txt", GLOBAL_EDGES));
		extender.setRemoveIndirectEdges(true);
		extender.setCopresencesOnly(true);
		// ph-2's edge to b2 is driven by NO2 and is removed, so only PH1 stays. Its Cyano entry is
		// replaced by the full lineage Bacteria;Cyano from the lineage table.
		extender.setPhageTableLocation(tmp.write("assoc.txt", "PH1\tph-1\tb1\tCyano\nPH2\tph-2\tb2\tPro\n"));
		extender.setMissingPhageIdsLocation(tmp.write("missing.txt", "ph-3\tPH3\n"));
		extender.setExtendedPhageTableLocation(tmp.path("out.txt"));
		extender.loadLineageTable(tmp.write("lin.txt", "b1\tBacteria;Cyano\nb2\tBacteria;Pro\n"));
		extender.extend(false, true);
		assertEquals("PH1\tph-1\tb1\tBacteria;Cyano\n", read(tmp.path("out.txt")));
	}

	@Test
	public void coocDriverTablesAreMappedAndSummarised() throws Exception {
		// The folder name Euk_20_180_SUR is built from the edge list's kingdom, depth and size
		// columns. B–A in the table matches list edge A–B in reverse, and the group is taken from
		// the third column.
		tmp.write("nut/Euk_20_180_SUR/n_impactingSamplesInfo.txt", "source\ttarget\tgroup\t3\t4\t5\t6\t7\tscore\nB\tA\tng1\t\t\t\t\t\t-0.5\nA\tD\tng1\t\t\t\t\t\t-0.4\n");
		EdgeListCoocDriverMapper mapper = new EdgeListCoocDriverMapper();
		mapper.setEdgeListLocation(tmp.write("poly.txt", "euk\tSUR\t20_180\tmutualExclusion\tA\tB\n"));
		mapper.setExclusionsOnly(true);
		mapper.setCoocDriverRootFolder(tmp.path("nut"));
		mapper.map(tmp.path("map.txt"));
		assertTrue(read(tmp.path("map.txt")).contains("Euk_20_180_SUR\t1\tng1\t2\t1"));

		// The file name holds the p-value 0.05 that setPval selects. Each group, MEDI and NAO, is
		// summarised with the folder the edge came from.
		tmp.write("oceans/08_5_SUR_prok/x_bhcorrected_filtered_0.05.txt", "source\ttarget\tgroup\nA-08-5\tB\tMEDI\nC\tD\tNAO\n");
		CoocDriverSummaryTableGenerator generator = new CoocDriverSummaryTableGenerator();
		generator.setCoocDriverAnalysisRoot(tmp.path("oceans"));
		generator.setNonRedundant(true);
		generator.setPval(0.05);
		generator.run(tmp.path("sum.txt"));
		String sum = read(tmp.path("sum.txt"));
		assertTrue(sum, sum.contains("[MEDI]\t08_5_SUR_prok") && sum.contains("[NAO]\t08_5_SUR_prok"));
	}

	@Test
	public void sampleGroupStatsLinkGroupsByJaccard() throws Exception {
		tmp.write("o/net1/x_impactingSamplesInfo.txt", "source\ttarget\tgroup\t3\t4\t5\t6\t7\tscore\nA\tB\tMEDI\t\t\t\t\t\t0.5\nB\tC\tNAO\t\t\t\t\t\t0.4\n");
		// MEDI has the edge set {A–B} and NAO has {A–B, B–C}, so their Jaccard index is 1 / 2 =
		// 0.5, above the 0.01 threshold; every score is positive.
		tmp.write("o/net1/x_bhcorrected_filtered_0.05.txt", "source\ttarget\tgroup\nA\tB\tMEDI\nA\tB\tNAO\nB\tC\tNAO\n");
		SampleGroupStatsWrapper wrapper = new SampleGroupStatsWrapper();
		wrapper.setRootFolder(tmp.path("o"));
		wrapper.setJaccardThreshold(0.01);
		wrapper.setPosOnly(true);
		wrapper.parse(tmp.path("stats.txt"));
		assertEquals(0.5, (Double) wrapper.getSampleGroupNetwork().getDataAnnotation("MEDI->NAO", "jaccard"), 0);
	}

	@Test
	public void cytoscapeTablesCarryDriversAndDomains() throws Exception {
		GlobalNetworkCytoscapeNodeAndEdgeListGenerator generator = new GlobalNetworkCytoscapeNodeAndEdgeListGenerator();
		// The edge list starts with a header line. The indirect-edge table marks A-20-180–ph-1 as
		// driven by NO2 and PO4.
		generator.setGlobalTaxonEdgeListLocation(tmp.write("all.txt", "h\th\th\th\nA-20-180\tph-1\tcopresence\tcopresence\n"));
		generator.setIndirectEdgeTableLocation(tmp.write("env.txt", "A-20-180\tph-1\t[NO2, PO4]\tnet1\n"));
		generator.setCytoNodePropsFileLocation(tmp.path("nodes.txt"));
		generator.setCytoEdgeTableLocation(tmp.path("edges.txt"));
		generator.generateCytoscapeFiles();
		// The edge gets true for being driven, and its drivers are joined with =.
		assertEquals("A-20-180\tph-1\tcopresence\ttrue\tNO2=PO4\n", read(tmp.path("edges.txt")));
		assertTrue(read(tmp.path("nodes.txt")).contains("ph-1\tBacteriophage"));
	}

	/* extends the global edge A-B (source SUR_interfrac) by the fractions its nodes have in the network */
	private void collectFractions(String network, String metadata) throws Exception {
		tmp.write("inter/x_20_180_vs_180_2000.SUR.gdl", network);
		tmp.write("res/metadata_33_35.txt", metadata);
		FractionCollector collector = new FractionCollector();
		collector.setNetworkFolder(tmp.path("inter"));
		// The ninth column names the network SUR_interfrac. The collector reads node fractions
		// from the network file under inter and the metadata file under res.
		collector.setNetworkFileLocation(tmp.write("g.txt", "A\tB\t2\t3\t4\t5\t6\t7\tSUR_interfrac\n"));
		collector.setExtendedNetworkFileLocation(tmp.path("out.txt"));
		collector.setMetadataFolder(tmp.path("res"));
		collector.collectFractions();
		collector.extendGlobalNetworkFile();
	}

	@Test
	public void fractionCollectorAppendsNodeFractions() throws Exception {
		collectFractions("graph\tg\nnode\tA-20-180-SUR\nnode\tB-180-2000-SUR\narc\tA-20-180-SUR->B-180-2000-SUR\tA-20-180-SUR\tB-180-2000-SUR\n",
				"A_20_180_SUR\t20_180\nB_180_2000_SUR\t180_2000\n");
		// A occurs only as the 20_180 node and B only as the 180_2000 node, so each gets one
		// fraction in brackets.
		assertEquals("A\tB\t2\t3\t4\t5\t6\t7\tSUR_interfrac\t[20_180]\t[180_2000]\n", read(tmp.path("out.txt")));
	}

	@Test
	public void fractionCollectorGathersEveryFractionOfAnEdge() throws Exception {
		collectFractions("graph\tg\nnode\tA-20-180-SUR\nnode\tB-180-2000-SUR\nnode\tA-180-2000-SUR\nnode\tB-20-180-SUR\n"
				+ "arc\tA-20-180-SUR->B-180-2000-SUR\tA-20-180-SUR\tB-180-2000-SUR\narc\tA-180-2000-SUR->B-20-180-SUR\tA-180-2000-SUR\tB-20-180-SUR\n",
				"A_20_180_SUR\t20_180\nB_180_2000_SUR\t180_2000\nA_180_2000_SUR\t180_2000\nB_20_180_SUR\t20_180\n");
		// The expected text is taken from a HashSet of the two fractions so that their order
		// matches the iteration order of such a set.
		String both = new java.util.HashSet<String>(java.util.Arrays.asList("20_180", "180_2000")).toString();
		assertEquals("A\tB\t2\t3\t4\t5\t6\t7\tSUR_interfrac\t" + both + "\t" + both + "\n", read(tmp.path("out.txt")));
	}

	@Test
	public void globalNetworkPreparerSplitsEnvFreeAndEnvDrivenEdges() throws Exception {
		String annot = "data\td\n";
		// All three arcs get the same p-value, type and score, so they differ only in their nodes.
		for (String arc : new String[] {"A->B", "B->C", "d-20-180->e-20-180"}) {
			annot += "annotation\t" + arc + "\tpval\tDouble\t0.01\nannotation\t" + arc + "\tinteractionType\tString\tcopresence\nannotation\t" + arc + "\tmethodname_score\tString\tpearson=0.8\n";
		}
		tmp.write("nets/net1.gdl", "graph\tg\nnode\tA\nnode\tB\nnode\tC\nnode\td-20-180\nnode\te-20-180\narc\tA->B\tA\tB\narc\tB->C\tB\tC\narc\td-20-180->e-20-180\td-20-180\te-20-180\n" + annot);
		// The indirect-edge table lists A–B with NO2, and files under this root are found by the
		// interaction_info_ prefix.
		tmp.write("ii/interaction_info_x.txt", "A\tB\tNO2\n");
		GlobalTaxonNetworkPreparer preparer = new GlobalTaxonNetworkPreparer();
		preparer.setIndirectEdgeTableRoot(tmp.path("ii"));
		preparer.setNetworkFolder(tmp.path("nets"));
		preparer.setNonEnvTaxonEdgeList(tmp.path("free.txt"));
		preparer.setEnvDrivenTaxonEdgeList(tmp.path("driven.txt"));
		preparer.setMergeCollections(true);
		preparer.makeGlobalNetwork();
		// The env-free list holds source, target, type, score, p-value and the network name from
		// the file; fraction suffixes are removed, so d-20-180 is written as d.
		assertTrue(read(tmp.path("free.txt")).contains("B\tC\tcopresence\tpearson=0.8\t0.01\tnet1"));
		assertTrue(read(tmp.path("free.txt")).contains("d\te\tcopresence\tpearson=0.8\t0.01\tnet1"));
		// A–B goes to the env-driven list with its drivers in brackets.
		assertTrue(read(tmp.path("driven.txt")).contains("A\tB\t[NO2]\tcopresence"));
	}

	@Test
	public void globalNetworkPreparerKeepsPhageEndOfCleanedArc() throws Exception {
		String annot = "data\td\nannotation\td-20-180->ph-1\tpval\tDouble\t0.01\nannotation\td-20-180->ph-1\tinteractionType\tString\tcopresence\n"
				+ "annotation\td-20-180->ph-1\tmethodname_score\tString\tpearson=0.8\n";
		tmp.write("nets/net1.gdl", "graph\tg\nnode\td-20-180\nnode\tph-1\narc\td-20-180->ph-1\td-20-180\tph-1\n" + annot);
		tmp.write("ii/interaction_info_x.txt", "A\tB\tNO2\n");
		GlobalTaxonNetworkPreparer preparer = new GlobalTaxonNetworkPreparer();
		preparer.setIndirectEdgeTableRoot(tmp.path("ii"));
		preparer.setNetworkFolder(tmp.path("nets"));
		preparer.setNonEnvTaxonEdgeList(tmp.path("free.txt"));
		preparer.makeGlobalNetwork();
		// The fraction suffix is removed from d-20-180, but ph-1 keeps its -1.
		assertTrue(read(tmp.path("free.txt")).contains("d\tph-1\tcopresence\tpearson=0.8\t0.01\tnet1"));
	}

	@Test
	public void overviewTableFlagsSupportingMethods() throws Exception {
		IndirectEdgeOverviewTableMaker maker = new IndirectEdgeOverviewTableMaker();
		maker.setDeconvolutionSummaryFile(tmp.write("d.txt", "A\tB\n"));
		maker.setInteractionInfoSummaryFile(tmp.write("i.txt", "A\tB\n"));
		maker.setSignPatternSummaryFile(tmp.write("s.txt", "B\tC\n"));
		maker.setEnvTripletSummaryTable(tmp.write("t.txt", "A\tB\tNO2\n"));
		// The interaction table names A-20-180, and its score -0.3 in the eighth column ends up on
		// edge A->B.
		tmp.write("names/t1.txt", "A-20-180\tB\t\t\t\t\t\t-0.3\n");
		maker.setInteractionTablesRootFolder(tmp.path("names"));
		maker.setEdgeFormat(true);
		maker.setOverviewTableLocation(tmp.path("out.txt"));
		maker.generateTable();
		// Edge format writes the pair as A->B. NO2 comes from the triplet table, followed by one
		// flag per summary file and then the score.
		assertTrue(read(tmp.path("out.txt")).endsWith("A->B\tNO2\tfalse\ttrue\ttrue\t-0.3\n"));
	}

	@Test
	public void oceanVsSeasonCrossMappingExcludesGivenEdges() throws Exception {
		tmp.write("oc/Euk_20_180_SUR/x_bhcorrected_filtered_0.05.txt", "h\nA\tB\tMEDI\nC\tD\tMEDI\n");
		tmp.write("se/Euk_20_180_SUR/x_bhcorrected_filtered_0.05.txt", "h\nB\tA\tspring\nE\tF\tspring\n");
		OceanVsSeasonCrossMapper mapper = new OceanVsSeasonCrossMapper();
		mapper.setOceanRoot(tmp.path("oc"));
		mapper.setSeasonRoot(tmp.path("se"));
		mapper.setPVal(0.05);
		// The exclusion file starts with a header line and removes C–D.
		mapper.setEdgesToExcludeLocation(tmp.write("ex.txt", "h\nC\tD\n"));
		mapper.setNonredundantCounts(true);
		mapper.map(tmp.path("out.txt"));
		// A–B and B–A count as one edge, so the intersection is 1. With C–D excluded, the union is
		// A–B plus E–F, which is 2.
		assertTrue(read(tmp.path("out.txt")).contains("Euk_20_180_SUR\t2\t1\t1\t2"));
	}

	@Test
	public void oceanVsSeasonCrossMappingMapsProkEukToEveryOceanFolder() throws Exception {
		tmp.write("se/ProkEuk_20_180_SUR/x_bhcorrected_filtered_0.05.txt", "h\nA\tB\tspring\n");
		tmp.write("oc/ProkEuk_20_180_SUR_a/x_bhcorrected_filtered_0.05.txt", "h\nA\tB\tMEDI\n");
		tmp.write("oc/ProkEuk_20_180_SUR_b/x_bhcorrected_filtered_0.05.txt", "h\nA\tB\tMEDI\n");
		// The indirect-edge table for 20_180_SUR_prok_euk lists only C–D, so A–B stays.
		tmp.write("ii/20_180_SUR_prok_euk.txt", "node1\tnode2\tenv\nC\tD\tNO2\n");
		OceanVsSeasonCrossMapper mapper = new OceanVsSeasonCrossMapper();
		mapper.setOceanRoot(tmp.path("oc"));
		mapper.setSeasonRoot(tmp.path("se"));
		mapper.setIndirectEdgeTableRoot(tmp.path("ii"));
		mapper.map(tmp.path("out.txt"));
		String row = "ProkEuk_20_180_SUR\t1\t1\t1\t1\n";
		// The ProkEuk season folder is compared with each ocean folder whose name begins with it,
		// which gives two equal rows; all four counts are 1 because both sides hold only A–B.
		assertTrue(read(tmp.path("out.txt")).endsWith("intersection\tunion\n" + row + row));
	}

	@Test
	public void globalNetworkCorrectorAddsTripletDrivers() throws Exception {
		GlobalNetworkCorrector corrector = new GlobalNetworkCorrector();
		corrector.setGlobalNetworkLocation(tmp.write("g.txt", "#arcs\tinteraction.type\nA\tB\tcopresence\nB\tC\tmutualExclusion\n"));
		// A–B is listed with driver NO2 in the interaction info table. The triplet table gives B–C
		// the drivers [MEDI] in its seventh column.
		corrector.loadAdditionalInteractionInfoEdges("selected.driver.negii", tmp.write("ii.txt", "node1\tnode2\tdriver\nA\tB\tNO2\n"), true);
		corrector.loadAdditionalTriplets("drivers.triplets", tmp.write("t.txt", "s\tt\t2\t3\t4\t5\td\nB\tC\t\t\t\t\t[MEDI]\n"));
		// After both loads, one arc is left, and it is B->C, which is annotated below.
		assertEquals(1, corrector.getGlobalNetwork().getGraph().getNumArcs());
		assertEquals("[MEDI]", corrector.getGlobalNetwork().getDataAnnotation("B->C", "drivers.triplets"));
	}

	@Test
	public void metadataPrepareShiftsNegativesAndDropsSparseRows() throws Exception {
		String header = "p", temp = "Temp", sparse = "Sparse";
		// Temp runs from -2 for st1 to 7 for st10, and Sparse has NA at all ten stations.
		for (int i = 1; i <= 10; i++) {
			header += "\tst" + i;
			temp += "\t" + (i - 3);
			sparse += "\tNA";
		}
		tmp.write("may/env_08_5_DCM.spring_summer2", header + "\n" + temp + "\n" + sparse + "\n");
		TaraMetadataPrepareNew preparer = new TaraMetadataPrepareNew();
		preparer.setInputFolder(tmp.path("may"));
		preparer.setOutputFolder(tmp.path("out/x").replace(File.separator + "x", ""));
		preparer.setTreatAllNegValues(true);
		preparer.parse();
		String out = read(tmp.path("out/env_08_5_DCM.spring_summer2.parsed.txt"));
		// Shifting by 2 turns -2 and -1 into 0.0 and 1.0, and the row that is all NA is dropped.
		// The output name is the input name plus .parsed.txt.
		assertTrue(out, out.contains("Temp\t0.0\t1.0"));
		assertFalse(out, out.contains("Sparse"));
	}

	@Test
	public void interactomeCheckWritesTablesWithoutSets() throws Exception {
		InteractomeCheck check = new InteractomeCheck();
		// The first line is a header. The data line has decimal commas, bracketed sets and two
		// lineages.
		check.setInputLocation(tmp.write("st7.txt", "node1\th\nA\tB\t0,1\t0,8\t0,01\tcopresence\tnone\t[none]\t[MEDI]\t[20_180]\t[08_5]\t[euk]\tEukaryota;Alv;Din;Gym\tBacteria;Pro;Alp;SAR\n"));
		check.setEdgeListToCheck(tmp.write("medi.txt", "A->B\n"));
		check.setRemoveSets(true);
		check.setReplaceCommasByDots(true);
		check.setTaxonLevel(4);
		check.setNodeAttribFileLocation(tmp.path("nodes.txt"));
		check.setOutputLocation(tmp.path("out.txt"));
		check.parse();
		// Brackets are stripped and commas become dots; green is appended to this copresence,
		// which is listed in the check file.
		assertEquals("A\tB\t0.1\t0.8\t0.01\tcopresence\tnone\tnone\tMEDI\t20_180\t08_5\teuk\tgreen\n", read(tmp.path("out.txt")));
		// Level 4 of B's lineage is SAR, and the node file also holds the domain and the full
		// lineage.
		assertTrue(read(tmp.path("nodes.txt")).contains("B\tBacteria\tSAR\tBacteria;Pro;Alp;SAR"));
	}

	@Test
	public void featureTripletsOverlapWithIndirectEdgeTables() throws Exception {
		// OTU-123 is predicted from OTU-456, ENV-NO2, ENV-PO4, OTU-789 and ENV-SI. Names are cut
		// to their numbers and ENV- is dropped when compared with the indirect-edge table.
		tmp.write("feat/finalDCM.txt", "h\nOTU-123_DCM_prok\tENVOTU\t5\tx\tOTU-456_a\t1\tENV-NO2\t1\tENV-PO4\t1\tOTU-789_b\t1\tENV-SI\t1\n");
		tmp.write("ii/interaction_info_DCM__prok.txt", "123\t456\tNO2\n123\t789\t456\n");
		ComparisonWrapper wrapper = new ComparisonWrapper();
		wrapper.setFeatPredictionRoot(tmp.path("feat"));
		wrapper.setIndirectEdgeTableRoot(tmp.path("ii"));
		wrapper.compare(tmp.path("cmp/x").replace(File.separator + "x", ""));
		assertEquals("network\tsharedtriplets\nDCM__prok.txt\t1\n", read(tmp.path("cmp/summary.txt")));
		// Only 123–456–NO2 is found among the predictors; 123–789–456 is not. The output files
		// take their names from the table file name.
		assertEquals("123===456===NO2\n", read(tmp.path("cmp/DCM__prok.txt_overlappingTriplets.txt")));
	}

	@Test
	public void pValuesOfOceanDrivenPairsUseR() throws Exception {
		// Skips the test when R is not available.
		TempFiles.assumeR();
		String members = "edge\tx\tdrivers\n";
		for (int i = 0; i < 10; i++) {
			members += "a" + i + "->b" + i + "\tx\t" + (i < 3 ? "[MEDI]" : "[]") + "\n";
		}
		TaxonEnvDriverPValueProvider provider = new TaxonEnvDriverPValueProvider();
		provider.setInputLocation(tmp.write("pairs.txt", "h\nTaxA\tTaxB\t10\t9\t\t\t1\t\t{MEDI=9}\t{MEDI=9}\nTaxC\tTaxD\t10\t1\t\t\t9\t\t{MEDI=1}\t{}\n"));
		provider.setPvalThreshold(0.05);
		provider.setMultipleTestCorrection(TaxonEnvDriverPValueProvider.BENJAMINI_HOCHBERG_YEKUTIELI);
		provider.setGipsiFormat(true);
		provider.setMemberEdgeTable(tmp.write("members.txt", members));
		provider.setSelectedDriver("MEDI");
		provider.assignPValues();
		provider.exportSortedPairs(tmp.path("out.txt"));
		String[] lines = read(tmp.path("out.txt")).split("\n");
		// A header and one pair are left; TaxC–TaxD does not pass the corrected 0.05 threshold.
		assertEquals(2, lines.length);
		// The 0.3 equals the 3 of the 10 member edges whose drivers are [MEDI].
		assertTrue(lines[1], lines[1].startsWith("4\tTaxA\tTaxB\t9\t10\t0.3\t"));
	}
}
