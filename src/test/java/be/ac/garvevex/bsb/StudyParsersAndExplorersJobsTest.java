/*
 * Runs each parser and explorer job of the study on small inputs and checks the files, matrices or
 * networks each job leaves behind. Each test writes its inputs under the TempFiles root and
 * configures a job through setters. It then calls the job's entry method, usually inside
 * stdout(...) so printed output is captured, and reads results back with read or the job's
 * getters. The dir helper turns a subfolder into a path for the jobs. The window helper builds one
 * three-node network text, used by the movie maker and merger tests. Two tests change process-wide
 * state and restore or contain it: the R host system property and the static picture binary name;
 * the amazon test also removes files compare leaves in the working directory.
 */
package be.ac.garvevex.bsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;
import static testsupport.TempFiles.stdout;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.AbundanceVsDegreeGroupExplorer;
import be.ac.garvevex.bsb.cooccurrence.branotix.TaxonLevelVsNetworkPropertyExplorer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.parsers.amazon.HigherTaxonLevelIntersectionAmazon;
import be.ac.garvevex.bsb.parsers.aria.BigCountMatrixMetadataParser;
import be.ac.garvevex.bsb.parsers.aria.BigCountMatrixParser;
import be.ac.garvevex.bsb.parsers.aria.BigCountMatrixParserWrapper;
import be.ac.garvevex.bsb.parsers.david.David14DataParser;
import be.ac.garvevex.bsb.parsers.david.David14MovieMaker;
import be.ac.garvevex.bsb.parsers.david.David14NetworkMerger;
import be.ac.garvevex.bsb.parsers.david.David14NetworkStatsGenerator;
import be.ac.garvevex.bsb.parsers.david.DavidMetadataGroupUpdater;
import be.ac.garvevex.bsb.parsers.edwards.PhageBacPostprocessor;
import be.ac.garvevex.bsb.parsers.edwards.PhageBacPreprocessor;
import be.ac.garvevex.bsb.parsers.hmp.HMP16SMatrixMatcher;
import be.ac.garvevex.bsb.parsers.knight.DiversityPropsVsSeqDepthParser;
import be.ac.garvevex.bsb.parsers.knight.EvaluationResultPValueFilterer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** One test per job of 002_ac (david, aria, amazon, edwards, hmp, knight, branotix, util), as the mains call them. */
public class StudyParsersAndExplorersJobsTest {

	/**
	 * JUnit 4 builds a new test object for every test method, so each test gets its own TempFiles
	 * instance. Files written through tmp.write land under its root, and write returns the path
	 * that the jobs are handed.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Creates the folder and any parents under the root and returns its path. The result of mkdirs
	 * is ignored, so a folder already made by an earlier tmp.write into it is fine.
	 */
	private String dir(String name) {
		File file = new File(tmp.getRoot(), name);
		file.mkdirs();
		return file.getPath();
	}

	/** A window network: a->b and b->a copresence (3 and 2 methods), b->c mutual exclusion (given methods). */
	private static String window(int bcMethods) {
		// Lines follow the flat network format the importer reads: graph name, node ids, arcs as
		// id, source and target, a data line, then annotations as element, key, type and value.
		// The lineage's third rank is the class, e.g. Bacteroidia for b. Only the method count of
		// b->c varies, so two windows can differ in that edge.
		return "graph\tw\nnode\ta\nnode\tb\nnode\tc\narc\ta->b\ta\tb\narc\tb->a\tb\ta\narc\tb->c\tb\tc\ndata\td\n"
				+ "annotation\ta\tlineage\tString\tBacteria;Firmicutes;Clostridia\n"
				+ "annotation\tb\tlineage\tString\tBacteria;Bacteroidetes;Bacteroidia\n"
				+ "annotation\tc\tlineage\tString\tBacteria;Firmicutes;Bacilli\n"
				+ "annotation\ta->b\tmethodnumber\tInteger\t3\nannotation\ta->b\tinteractionType\tList\tString:copresence\n"
				+ "annotation\ta->b\tcooc_method\tList\tString:pearson\nannotation\tb->a\tmethodnumber\tInteger\t2\n"
				+ "annotation\tb->a\tinteractionType\tList\tString:copresence\nannotation\tb->a\tcooc_method\tList\tString:bray\n"
				+ "annotation\tb->c\tmethodnumber\tInteger\t" + bcMethods + "\nannotation\tb->c\tinteractionType\tList\tString:mutualExclusion\n"
				+ "annotation\tb->c\tcooc_method\tList\tString:pearson\n";
	}

	@Test
	public void davidMetadataGroupUpdaterWritesSalivaAndStoolLines() throws Exception {
		// A single metadata row "s1 1" is expected to become two rows, one per body site, with the
		// site prefixed to the id and appended as a last column.
		DavidMetadataGroupUpdater updater = new DavidMetadataGroupUpdater();
		updater.setInputLocation(tmp.write("meta.txt", "s1\t1\n"));
		updater.setOutputLocation(new File(tmp.getRoot(), "out.txt").getPath());
		updater.parse();
		assertEquals("saliva-s1\t1\tsaliva\nstool-s1\t1\tstool\n", read(new File(tmp.getRoot(), "out.txt").getPath()));
	}

	@Test
	public void david14DataParserPairsSalivaAndStoolByTimePoint() throws Exception {
		// The header names time, ten placeholder columns c1 to c10 and age, and each row gets ten
		// zeros, so age is the last column. Only stoolB has age 36; with setAge(26) it is expected
		// to drop out. Time 3 has a stool sample but no saliva sample, so only times 1 and 2
		// remain as pairs.
		StringBuilder meta = new StringBuilder("time\tc1\tc2\tc3\tc4\tc5\tc6\tc7\tc8\tc9\tc10\tage\n");
		for (String row : new String[] {"stool1\t1", "saliva1\t1", "stool2\t2", "saliva2\t2", "stool3\t3", "stoolB\t1"}) {
			meta.append(row).append("\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t").append(row.startsWith("stoolB") ? 36 : 26).append('\n');
		}
		Matrix metadata = new Matrix();
		metadata.readMatrix(tmp.write("meta.txt", meta.toString()), false);
		// The table is written under the -tmp name beside the configured otu_table.txt location.
		// With BIOM parsing skipped, the parser is expected to read this file. Its column names
		// carry a SAMPLE_ prefix before the metadata row names.
		tmp.write("otu_table-tmp.txt", "SAMPLE_stool1\tSAMPLE_saliva1\tSAMPLE_stool2\tSAMPLE_saliva2\tSAMPLE_stool3\tSAMPLE_stoolB\n"
				+ "otu1\t5\t1\t6\t2\t7\t9\n");
		David14DataParser parser = new David14DataParser();
		parser.setBiomTableLocation(new File(tmp.getRoot(), "otu_table.txt").getPath());
		parser.setSkipBiomParsing(true);
		parser.setAge(26);
		parser.setMetadataMatrix(metadata);
		parser.setBodysite("");
		stdout(parser::parse);
		Matrix merged = parser.getMergedMatrix();
		// Columns are named by time point. Rows start with one row per body site and OTU, followed
		// by the time row.
		assertEquals(Arrays.asList("SAMPLE_1", "SAMPLE_2"), Arrays.asList(merged.getColNames()));
		assertEquals(Arrays.asList("saliva-otu1", "stool-otu1", "time"), Arrays.asList(merged.getRowNames()).subList(0, 3));
		// Column 1 is time 2, so row 0 (saliva-otu1) holds saliva2's count 2 and row 1
		// (stool-otu1) holds stool2's count 6.
		assertEquals(2.0, merged.getMatrix().get(0, 1), 0);
		assertEquals(6.0, merged.getMatrix().get(1, 1), 0);
	}

	@Test
	public void david14MovieMakerDrawsOneCircosPicturePerWindow() throws Exception {
		String networks = dir("Final");
		tmp.write("Final/david14_3_win.gdl", window(2));
		tmp.write("colors.txt", "Clostridia\tred\nBacteroidia\tblue\n");
		// The static field keeps this value for every later test in the same JVM. The picture
		// assertion needs a program of this name to be runnable.
		David14MovieMaker.CIRCOS_BINARY = "circos";
		David14MovieMaker maker = new David14MovieMaker();
		maker.setNetworkFolder(networks);
		maker.setNodeColorMapLocation(new File(tmp.getRoot(), "colors.txt").getPath());
		maker.setOutputFolder(networks + File.separator + "Pictures");
		maker.setDummyNodes(true);
		maker.setComputeNodeSizes(true);
		stdout(maker::makeMovie);
		// The picture keeps the network's base name, with the _win suffix dropped:
		// david14_3_win.gdl gives david14_3.png.
		assertTrue(new File(networks, "Pictures/david14_3.png").length() > 0);
	}

	@Test
	public void david14NetworkMergerJoinsWindowsAndReverseEdges() throws Exception {
		// Windows 7 and 8 differ only in b->c having 2 or 1 methods. Each window has a features
		// matrix whose collection-day row gives its day range.
		tmp.write("nets/david14_7_net.gdl", window(2));
		tmp.write("nets/david14_8_net.gdl", window(1));
		tmp.write("mats/david14_otus_metadata_stool_A_features_7.txt", "s1\ts2\ncollection-day\t75\t94\n");
		tmp.write("mats/david14_otus_metadata_stool_A_features_8.txt", "s1\ts2\ncollection-day\t20\t39\n");
		David14NetworkMerger merger = new David14NetworkMerger();
		merger.setNetworkFolder(dir("nets"));
		merger.setMatrixFolder(dir("mats"));
		merger.setFilterEdges(true);
		stdout(merger::mergeNetworks);
		GraphDataLinker merged = merger.getMergedNetwork();
		// Two arcs are expected: a->b and b->a collapse into one arc, and b->c stays.
		assertEquals(2, merged.getGraph().getNumArcs());
		// The merged pair may keep either direction, so the test looks up whichever id exists.
		String ab = merged.getGraph().hasArc("a->b") ? "a->b" : "b->a";
		// The windows annotation is a collection; copying it into a TreeSet sorts it, so the
		// comparison does not depend on insertion order.
		assertEquals("[7, 8]", new java.util.TreeSet<Object>((java.util.Collection<?>) merged.getDataAnnotation(ab, "windows")).toString());
		// The copresence pair is expected as black and solid, and the mutual exclusion as red and
		// dashed. Node b gets its class from the third lineage rank.
		assertEquals("black", merged.getDataAnnotation(ab, "color"));
		assertEquals("solid", merged.getDataAnnotation(ab, "line_type"));
		assertEquals("red", merged.getDataAnnotation("b->c", "color"));
		assertEquals("dashed", merged.getDataAnnotation("b->c", "line_type"));
		assertEquals("Bacteroidia", merged.getDataAnnotation("b", "class"));
	}

	@Test
	public void david14NetworkStatsGeneratorCountsSingleWindowEdgesAndLevels() throws Exception {
		// In the flat format, "#nodes" heads node rows and names their attributes, and "#arcs"
		// heads rows of source, target and attributes. windows and events are written as bracketed
		// lists.
		GraphFlatFileImporter importer = new GraphFlatFileImporter(tmp.write("merged.txt",
				"#nodes\tclass\tisafeature\na\tClostridia\tno\nb\tBacteroidia\tno\nc\tBacilli\tno\n"
				+ "#arcs\tline_width\tline_type\twindows\tevents\na\tb\tthin\tsolid\t[7, 8]\t[home]\nb\tc\tthin\tdashed\t[7]\t[travel-sick]\n"));
		importer.setNodeAttributesToImport(new ArrayList<String>(Arrays.asList("class", "isafeature")));
		importer.setEdgeAttributesToImport(new ArrayList<String>(Arrays.asList("line_width", "line_type", "windows", "events")));
		// Public field set directly: arcs are read as directed, source to target.
		importer.directed = true;
		importer.parse();
		David14NetworkStatsGenerator generator = new David14NetworkStatsGenerator();
		generator.setMergedNetwork(importer.getParsedGraphDataLinker());
		generator.setTaxonomicLevel("class");
		// countSingleWindows runs before generateStatistics, and both print to the captured
		// stream.
		String out = stdout(() -> {
			generator.countSingleWindows();
			generator.generateStatistics();
		});
		// b->c is listed only in window [7], while a-b lies in both 7 and 8, so window 7 has one
		// edge of its own. The solid arc counts as one copresence and the dashed one as one
		// unstable mutual exclusion. Both arcs are thin and together touch a, b and c, hence 3.0
		// nodes.
		assertTrue(out, out.contains("window 7 has 1 unique edges"));
		assertTrue(out, out.contains("Copresences: 1") && out.contains("Unstable mutual exclusions: 1"));
		assertTrue(out, out.contains("Total node count in sub-network for stability level: thin: 3.0"));
	}

	@Test
	public void bigCountMatrixParserFiltersRareRowsAndKeepsTheirSums() throws Exception {
		BigCountMatrixParser parser = new BigCountMatrixParser();
		// The count matrix has a taxonomy column last. o1 is nonzero in 3 samples and o2 in 1, so
		// with setMinOcc(2) only o1 survives.
		parser.setInputLocation(tmp.write("big.tsv", "OTU\tS1\tS2\tS3\ttaxonomy\no1\t1\t2\t3\tk;p1\no2\t4\t0\t0\tk;p2\n"));
		String out = new File(tmp.getRoot(), "big-filtered.txt").getPath();
		parser.setOutputLocation(out);
		parser.setMinOcc(2);
		parser.setKeepSum(true);
		parser.setLineageAsLastEntry(true);
		stdout(parser::parse);
		// Rows and columns get OTU_ and SAMPLE_ prefixes, and the lineage column is dropped.
		assertEquals("OTU_OTU\tSAMPLE_S1\tSAMPLE_S2\tSAMPLE_S3\nOTU_o1\t1\t2\t3\n", read(out));
		String sums = new File(tmp.getRoot(), "sums.txt").getPath();
		parser.saveSumsToTab(sums, parser.getSums());
		// With keepSum set, the filtered row o2 (4, 0, 0) is kept as a sum row. Column sums cover
		// all input rows: S1 is 1 + 4 = 5.
		assertTrue(read(sums), read(sums).endsWith("\t4.0\t0.0\t0.0"));
		assertEquals(5.0, parser.getColSums().get(0), 0);
	}

	@Test
	public void bigCountMatrixMetadataParserKeepsLinesOfFilteredRows() throws Exception {
		BigCountMatrixMetadataParser parser = new BigCountMatrixMetadataParser();
		// The input fields are quoted. The filtered matrix keeps only OTU_p2, so only p2's line is
		// copied, unquoted, under the header. p2's zero count does not matter.
		parser.setInputLocation(tmp.write("hits.tsv", "\"id\"\t\"s1\"\t\"lineage\"\n\"p1\"\t1\t\"V;A\"\n\"p2\"\t0\t\"V;B\"\n"));
		parser.setFilteredMatrixLocation(tmp.write("filtered.txt", "OTU_id\tSAMPLE_s1\nOTU_p2\t0\n"));
		String out = new File(tmp.getRoot(), "lineages.txt").getPath();
		parser.setOutputLocation(out);
		parser.parse();
		assertEquals("id\ts1\tlineage\np2\t0\tV;B\n", read(out));
	}

	@Test
	public void bigCountMatrixParserWrapperFiltersThenWritesLineages() throws Exception {
		// b1 is nonzero in one sample and b2 in none. Only b1's line, with its lineage, is
		// expected in the output, which is named after the input with -filtered-lineages added.
		tmp.write("in/site.txt", "OTU\ts1\ts2\ts3\ts4\tlineage\nb1\t1\t0\t0\t0\tB;A\nb2\t0\t0\t0\t0\tB;B\n");
		BigCountMatrixParserWrapper wrapper = new BigCountMatrixParserWrapper();
		wrapper.setInputDirectory(dir("in"));
		wrapper.setFilteredDirectory(dir("out"));
		wrapper.setOutputDirectory(dir("out"));
		// parse filters first, and parseLineages then reads the filtered files from the shared out
		// folder.
		stdout(() -> {
			wrapper.parse();
			wrapper.parseLineages();
		});
		assertEquals("OTU\ts1\ts2\ts3\ts4\tlineage\nb1\t1\t0\t0\t0\tB;A\n", read(new File(tmp.getRoot(), "out/site-filtered-lineages.txt").getPath()));
	}

	@Test
	public void higherTaxonLevelIntersectionAmazonIntersectsOrderNetworks() throws Exception {
		// rest fills kingdom to species with placeholders, and each row then gives a lineage and
		// the taxon id. The fourth lineage rank is the order.
		String header = "id\tkingdom\tphylum\tclass\torder\tfamily\tgenus\tspecies\tlineage\ttaxon\n";
		String rest = "\tk\tp\tc\to\tf\tg\ts\t";
		String network = "graph\tn\nnode\tx1\nnode\tx2\nnode\tx3\narc\tx1->x2\tx1\tx2\narc\tx2->x3\tx2\tx3\ndata\td\n"
				+ "annotation\tx1->x2\tinteractionType\tList\tString:copresence\n"
				+ "annotation\tx2->x3\tinteractionType\tList\tString:copresence\tString:mutualExclusion\n";
		HigherTaxonLevelIntersectionAmazon intersector = new HigherTaxonLevelIntersectionAmazon();
		intersector.setNetwork16S(GraphDataLinker.newGraphDataLinker(tmp.write("16S.gdl", network)));
		intersector.setNetworkWGS(GraphDataLinker.newGraphDataLinker(tmp.write("wgs.gdl", network)));
		// x3's order rank is an OTU_3 placeholder in the 16S metadata. In the WGS metadata its
		// lineage is only "B", with no order rank.
		intersector.setMetadataLocation16S(tmp.write("m16.txt", header + "x1" + rest + "B;P;C;Rhizobiales\tx1\nx2" + rest + "B;P;C;Burkholderiales\tx2\nx3" + rest + "B;P;C;OTU_3\tx3\n"));
		intersector.setMetadataLocationWGS(tmp.write("mwgs.txt", header + "x1" + rest + "B;P;C;Rhizobiales\tx1\nx2" + rest + "B;P;C;Burkholderiales\tx2\nx3" + rest + "B\tx3\n"));
		intersector.setMetadataItems("kingdom/phylum/class/order/family/genus/species/lineage/taxon");
		intersector.setTaxonLevel("order");
		// Both inputs share one network: x1->x2 as copresence, and x2->x3 carrying both copresence
		// and mutualExclusion.
		try {
			stdout(intersector::compare);
		} finally {
			// compare leaves these corrected network files in the working directory. The finally
			// block deletes them even when compare throws.
			new File("WGS_def_annotat_corrected.gdl").delete();
			new File("16S_def_annotat_corrected.gdl").delete();
		}
		GraphDataLinker intersection = intersector.getIntersectionNetwork();
		// Only one order-level arc is expected, between the orders of x1 and x2.
		assertEquals(1, intersection.getGraph().getNumArcs());
		assertTrue(intersection.getGraph().hasArc("Rhizobiales->Burkholderiales"));
	}

	@Test
	public void phageBacPostprocessorAnnotatesPhagesAndDropsWeakEdges() throws Exception {
		// NC-1-phage->bac1 carries 3 methods and ph2-phage->bac1 carries 1. The test expects the
		// weaker arc dropped together with its now-isolated phage node.
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(tmp.write("ph.gdl", "graph\tph\nnode\tNC-1-phage\nnode\tph2-phage\nnode\tbac1\n"
				+ "arc\tNC-1-phage->bac1\tNC-1-phage\tbac1\narc\tph2-phage->bac1\tph2-phage\tbac1\ndata\td\n"
				+ "annotation\tNC-1-phage->bac1\tmethodnumber\tInteger\t3\nannotation\tph2-phage->bac1\tmethodnumber\tInteger\t1\n"));
		PhageBacPostprocessor postprocessor = new PhageBacPostprocessor();
		postprocessor.setPhageHostNetwork(network);
		// METADATA_ATTRIBS is slash-separated, and swapping slashes for tabs makes the header. Row
		// NC-1 matches node NC-1-phage with its -phage suffix removed.
		postprocessor.setPhageMetadataLocation(tmp.write("meta.txt", "id\t" + PhageBacPreprocessor.METADATA_ATTRIBS.replace('/', '\t')
				+ "\nNC-1\tViruses\tn\tn\tCaudovirales\tf\tg\ts\tViruses;Caudovirales\tNC-1\n"));
		stdout(postprocessor::postprocess);
		GraphDataLinker result = postprocessor.getPhageHostNetwork();
		assertEquals(1, result.getGraph().getNumArcs());
		assertFalse(result.getGraph().hasNode("ph2-phage"));
		assertEquals("Caudovirales", result.getDataAnnotation("NC-1-phage", "order"));
	}

	@Test
	public void phageBacPreprocessorCompletesNcPhageLineages() throws Exception {
		String out = new File(tmp.getRoot(), "fixed.txt").getPath();
		// Lines whose id starts with NC- gain a third column holding the id without -phage. The
		// ph2 line is copied unchanged.
		new PhageBacPreprocessor().completePhageLineages(tmp.write("lin.txt", "NC-1-phage\tV;C\nph2\tV\n"), out);
		assertEquals("NC-1-phage\tV;C\tNC-1\nph2\tV\n", read(out));
	}

	@Test
	public void hmp16SMatrixMatcherKeepsSharedSamples() throws Exception {
		Matrix otus = new Matrix();
		otus.readMatrix(tmp.write("otu.txt", "s1\ts2\ts3\notu1\t1\t2\t3\n"), false);
		// setName matters because the matcher writes each matched matrix into the output folder
		// under this name.
		otus.setName("otu.txt");
		Matrix wgs = new Matrix();
		wgs.readMatrix(tmp.write("wgs.txt", "s3\ts2\ts9\ntaxA\t1\t2\t3\n"), false);
		wgs.setName("wgs.txt");
		HMP16SMatrixMatcher matcher = new HMP16SMatrixMatcher();
		matcher.setRegion1Counts(otus);
		matcher.setRegion2Counts(wgs);
		matcher.setOutputFolder(dir("matched"));
		matcher.match16SRegions();
		Matrix matched = new Matrix();
		matched.readMatrix(new File(tmp.getRoot(), "matched/otu.txt").getPath(), false);
		// Only s2 and s3 occur in both matrices, and they are expected in that order.
		assertEquals(Arrays.asList("s2", "s3"), Arrays.asList(matched.getColNames()));
		assertTrue(new File(tmp.getRoot(), "matched/wgs.txt").exists());
	}

	@Test
	public void diversityPropsVsSeqDepthParserTabulatesOnePropertyByDepth() throws Exception {
		// Each file holds one network per column and one property per row; the depth is in the
		// file name. canyon is absent at depth 500.
		tmp.write("div/diversity-props-1000.txt", "canyon\ttundra\nsheldon\t0.6\t0.8\n");
		tmp.write("div/diversity-props-500.txt", "tundra\nsheldon\t0.7\n");
		DiversityPropsVsSeqDepthParser parser = new DiversityPropsVsSeqDepthParser();
		parser.setFolder(dir("div"));
		parser.setProperty("sheldon");
		parser.setNetworkNames(new ArrayList<String>(Arrays.asList("tundra", "canyon")));
		stdout(parser::parseSeqDepthSpecDivProps);
		Matrix result = parser.getSeqDepthVsProp();
		// Depths are expected in numeric order, 500 before 1000, although "1000" sorts first as
		// text. Rows come out sorted by network name rather than in the configured order.
		assertEquals(Arrays.asList("Depth_500", "Depth_1000"), Arrays.asList(result.getColNames()));
		assertEquals(Arrays.asList("canyon", "tundra"), Arrays.asList(result.getRowNames()));
		// canyon has no value at depth 500, so its cell is NaN. Row 1, column 1 is tundra at depth
		// 1000, which is 0.8.
		assertTrue(Double.isNaN(result.getMatrix().get(0, 0)));
		assertEquals(0.8, result.getMatrix().get(1, 1), 0);
	}

	@Test
	public void evaluationResultPValueFiltererWritesOneFilePerCutoff() throws Exception {
		// Lines starting with ';' are comments, and the p-value is the sixth field. With cutoff
		// 0.05 only the 0.03 line passes. With 1e-5 neither line passes, which leaves an empty
		// file.
		tmp.write("in/net.txt", "; comment\na\tb\tx\ty\tz\t0.03\nc\td\tx\ty\tz\t0.3\n");
		EvaluationResultPValueFilterer filterer = new EvaluationResultPValueFilterer();
		filterer.setNetworkFolder(dir("in"));
		filterer.setOutputFolder(dir("out"));
		filterer.setPvalCutOffs(Arrays.asList(0.05, 0.00001));
		stdout(filterer::filterNetworks);
		assertEquals("a\tb\tx\ty\tz\t0.03\n", read(new File(tmp.getRoot(), "out/net_0.05.txt").getPath()));
		// The cutoff in the file name is printed by Double.toString, so 0.00001 appears as 1.0E-5.
		assertEquals("", read(new File(tmp.getRoot(), "out/net_1.0E-5.txt").getPath()));
	}

	@Test
	public void abundanceVsDegreeGroupExplorerTabulatesNodeProperties() throws Exception {
		// Node a has a copresence edge to b and a mutual exclusion edge to f, and f is marked as a
		// feature.
		tmp.write("nets/n1.gdl", "graph\tn1\nnode\ta\nnode\tb\nnode\tf\narc\ta->b\ta\tb\narc\ta->f\ta\tf\ndata\td\n"
				+ "annotation\ta->b\tinteractionType\tList\tString:copresence\nannotation\ta->f\tinteractionType\tList\tString:mutualExclusion\n"
				+ "annotation\tf\tisFeature\tString\ttrue\n");
		tmp.write("mats/n1.txt", "s1\ts2\ts3\ts4\na\t10\t0\t5\t1\nb\t1\t1\t1\t1\nf\t1\t1\t1\t1\n");
		AbundanceVsDegreeGroupExplorer explorer = new AbundanceVsDegreeGroupExplorer();
		explorer.setFormat("text");
		explorer.setNetworkFolder(dir("nets"));
		explorer.setMatrixFolder(dir("mats"));
		explorer.setNetworkNames(Arrays.asList("n1.gdl"));
		explorer.setMatrixNames(Arrays.asList("n1.txt"));
		explorer.setNetworkFormat("gdl");
		explorer.setNoFeats(true);
		String out = new File(tmp.getRoot(), "props.txt").getPath();
		stdout(() -> explorer.createTable(out));
		String table = read(out);
		// Row names join the node and network name with an underscore. With setNoFeats(true), the
		// feature node f is expected to get no row.
		assertTrue(table, table.contains("a_n1.gdl\t3.0\t16.0\t75.0\t99.0\t2.0\t1.0\t1.0\t50.0\t50.0"));
		assertFalse(table, table.contains("f_n1.gdl"));
	}

	@Test
	public void taxonLevelVsNetworkPropertyExplorerSumsDegreeAndPep() throws Exception {
		// In flat format the network is read from the name plus .txt, here n1.gdl.txt, so the
		// empty n1.gdl only has to exist.
		tmp.write("nets/n1.gdl", "");
		tmp.write("nets/n1.gdl.txt", "#nodes\tclass\na\tClostridia\nb\tFusobacteria-(class)\nc\tBacilli\n"
				+ "#arcs\tinteractionType\na\tb\t[copresence]\nb\tc\t[mutualExclusion]\na\tc\t[copresence]\n");
		tmp.write("mats/n1.txt", "s1\ts2\nClostridia\t1\t0\nFusobacteria-(class)\t1\t1\n");
		TaxonLevelVsNetworkPropertyExplorer explorer = new TaxonLevelVsNetworkPropertyExplorer();
		explorer.setFormat("text");
		explorer.setNetworkFolder(dir("nets"));
		explorer.setNetworkNames(Arrays.asList("n1.gdl"));
		explorer.setTaxonomicLevel("class");
		explorer.setMatrixFolder(dir("mats"));
		explorer.setMatrixNames(Arrays.asList("n1.txt"));
		explorer.setNetworkFormat("flat");
		String out = new File(tmp.getRoot(), "classNodeProps.txt").getPath();
		stdout(() -> explorer.createTable(out));
		String table = read(out);
		// Each class holds one node, and every node has degree 2. a's two edges are both
		// copresences (100 percent positive), while b and c each have one of two (50). Bacilli is
		// absent from the matrix and gets zeros in the last two columns. The "-(class)" suffix is
		// dropped from Fusobacteria.
		assertTrue(table, table.contains("Bacilli\t2.0\t50.0\t0\t0"));
		assertTrue(table, table.contains("Clostridia\t2.0\t100.0\t1\t1"));
		assertTrue(table, table.contains("Fusobacteria\t2.0\t50.0\t1\t2"));
	}

	@Test
	public void rConnectionProviderMainPrintsRVersionOfTheConfiguredHost() throws Exception {
		// main reads the host from this system property. The finally block clears it so later
		// tests do not inherit it.
		System.setProperty("rserve.host", "127.0.0.1");
		try {
			String out = stdout(() -> RConnectionProvider.main(new String[0]));
			// The assumption is checked after main has run, so the test is skipped rather than
			// failed when R is unreachable.
			TempFiles.assumeR();
			assertTrue(out, out.startsWith("R version"));
		} finally {
			System.clearProperty("rserve.host");
		}
	}

	/**
	 * Any earlier connection is closed first. Port 1 is expected to have no Rserve listening, so
	 * getInstance has to throw.
	 */
	@Test(expected = org.rosuda.REngine.Rserve.RserveException.class)
	public void rConnectionProviderThrowsWhenNoRserveListens() throws Exception {
		RConnectionProvider.closeRConnection();
		RConnectionProvider.getInstance("127.0.0.1", 1);
	}
}
