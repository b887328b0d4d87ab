/*
 * Runs the parsers.vdp jobs on small matrices, .gdl networks and text files written into the
 * test's temporary folder, then compares what they write, print or return with exact expected
 * values. Two helpers build the inputs: matrix reads a tab-separated table into a Matrix, and gdl
 * writes a graph file from arc strings and annotation lines and loads it as a GraphDataLinker.
 * Tests that change global state, the static VDPStratifier.VDP2 flag and the default time zone,
 * set it back in a finally block so other tests are unaffected. The ids helper reduces a network
 * to its set of arc identifiers so assertions ignore arc order.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;
import static testsupport.TempFiles.stdout;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.util.TimeSeriesHeaderProcessor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;
import testsupport.TempFiles.Job;

/** One test per job of 002's own parsers.vdp classes (the calls their mains make, on small files), then their rules. */
public class VdpJobsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * The content's first line is the header starting with col_names, and each later line is a row
	 * name followed by values.
	 */
	private Matrix matrix(String name, String content) throws Exception {
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmp.write(name, content), false);
		return matrix;
	}

	/** A .gdl file with arcs "tail-head" (id tail->head) and the given annotation lines "element attribute type value...". */
	private GraphDataLinker gdl(String name, String[] annotations, String... arcs) throws Exception {
		// Nodes, arcs and data are gathered separately because the file lists all node lines, then
		// all arc lines, then a data header with its annotations.
		StringBuilder nodes = new StringBuilder(), arcLines = new StringBuilder(), data = new StringBuilder();
		// seen writes each node once even when it ends several arcs, e.g. arcs A-B and B-C give
		// node lines A, B and C.
		HashSet<String> seen = new HashSet<String>();
		for (String arc : arcs) {
			// The split is on '-', so node names passed here must not contain a hyphen.
			String[] ends = arc.split("-");
			for (String node : ends) {
				if (seen.add(node)) nodes.append("node\t").append(node).append("\n");
			}
			// A-B becomes the tab-separated line arc, A->B, A, B: the id first, then tail and
			// head.
			arcLines.append("arc\t").append(ends[0]).append("->").append(ends[1]).append("\t").append(ends[0]).append("\t").append(ends[1]).append("\n");
		}
		for (String annotation : annotations) {
			data.append("annotation\t").append(annotation).append("\n");
		}
		return GraphDataLinker.newGraphDataLinker(tmp.write(name, "graph\t" + name + "\n" + nodes + arcLines + "data\td\n" + data));
	}

	/**
	 * Gives the OTU name, then for each rank the fields x, the quoted rank and 1, so six ranks
	 * make 19 fields.
	 */
	private static String taxLine(String otu, String... ranks) {
		StringBuilder line = new StringBuilder(otu);
		for (String rank : ranks) {
			line.append("\tx\t\"").append(rank).append("\"\t1");
		}
		return line.append("\n").toString();
	}

	@Test
	public void otuLineageParserWritesLineagesOfMatrixOtus() throws Exception {
		VDPOTULineageParser parser = new VDPOTULineageParser();
		parser.setInputLocation(tmp.write("VDP.TAX", taxLine("OTU1", "Bacteria", "Actinobacteria", "Actinobacteria", "Bifidobacteriales", "Bifidobacteriaceae", "Bifidobacterium")
				+ taxLine("OTU3", "Bacteria", "Firmicutes", "Bacilli", "Lactobacillales", "Lactobacillaceae", "Lactobacillus")));
		parser.setOutputLocation(tmp.path("lineages.txt"));
		// OTU1 is the only OTU both in the matrix and classified: OTU3 is not in the matrix and
		// OTU2 has no taxonomy row, so neither appears in the output.
		parser.setInputMatrix(matrix("otus.txt", "col_names\tS1\nOTU1\t5\nOTU2\t1\n"));
		parser.parse();
		// Class Actinobacteria, which repeats the phylum name, is written with a _class suffix, a
		// seventh rank reads none, and the joined path ends with the OTU name.
		assertEquals("OTU1\tBacteria\tActinobacteria\tActinobacteria_class\tBifidobacteriales\tBifidobacteriaceae\tBifidobacterium\tnone\t"
				+ "Bacteria;Actinobacteria;Actinobacteria_class;Bifidobacteriales;Bifidobacteriaceae;Bifidobacterium;OTU1\tOTU1\n", read(tmp.path("lineages.txt")));
	}

	@Test
	public void stratifiedMatrixJoinerJoinsThreeStrataAndTransposes() throws Exception {
		VDPStratifiedMatrixJoiner joiner = new VDPStratifiedMatrixJoiner();
		joiner.setMat1(matrix("g5.txt", "col_names\tBacteroides\tPrevotella\nA1\t1\t2\nA2\t3\t4\n"));
		// Stratum 2 lists Prevotella first, yet B1's 5 ends up under Bacteroides, so columns are
		// matched by name, not position.
		joiner.setMat2(matrix("g6.txt", "col_names\tPrevotella\tBacteroides\nB1\t6\t5\n"));
		joiner.setFeat1(matrix("m5.txt", "col_names\tage\nA1\t30\nA2\t40\n"));
		joiner.setFeat2(matrix("m6.txt", "col_names\tage\nB1\t50\n"));
		joiner.setMat3(matrix("g7.txt", "col_names\tBacteroides\tPrevotella\nC1\t7\t8\n"));
		joiner.setFeat3(matrix("m7.txt", "col_names\tage\nC1\t60\n"));
		// With transpose on, samples A1 to C1 become columns and genera rows in both joined
		// matrices, and values are written as doubles, e.g. 1 as 1.0.
		joiner.setTranspose(true);
		joiner.join();
		joiner.getJoinedMat().writeMatrix(tmp.path("genera.txt"), "\t", true, true);
		joiner.getJoinedFeat().writeMatrix(tmp.path("metadata.txt"), "\t", true, true);
		assertEquals("col_names\tA1\tA2\tB1\tC1\nBacteroides\t1.0\t3.0\t5.0\t7.0\nPrevotella\t2.0\t4.0\t6.0\t8.0\n", read(tmp.path("genera.txt")));
		assertEquals("col_names\tA1\tA2\tB1\tC1\nage\t30.0\t40.0\t50.0\t60.0\n", read(tmp.path("metadata.txt")));
	}

	@Test
	public void binaryMetadataFilterDropsRareAndConstantRows() throws Exception {
		VDPBinaryMetadataFilter filterer = new VDPBinaryMetadataFilter();
		filterer.setMinocc(3);
		// rare occurs twice; always and withnan (NaN is no second value) hold one value
		filterer.setBinMatrix(matrix("bin.txt", "col_names\tS1\tS2\tS3\tS4\nsmoker\t1\t1\t1\t0\nrare\t1\t1\t0\t0\n"
				+ "always\t1\t1\t1\t1\nwithnan\t1\t1\t1\tNA\nvegetarian\t0\t1\t1\t1\n"));
		// Kept rows have at least three 1s and also a 0, which holds for smoker (1, 1, 1, 0) and
		// vegetarian (0, 1, 1, 1), in input order.
		filterer.filter();
		assertEquals(Arrays.asList("smoker", "vegetarian"), Arrays.asList(filterer.getFilteredBinMatrix().getRowNames()));
	}

	/**
	 * Scores come as String:spearman=value, one per arc, and one arc also carries a qval; MF0001
	 * and MF01234 differ only in the number of digits after MF.
	 */
	private static final String[] METACARDIS = {"Bacteroides->Urine_hippurate\tmethodname_score\tVector\tString:spearman=0.5",
			"Urine_hippurate->BMI.kg.m2\tmethodname_score\tVector\tString:spearman=-0.3", "Bacteroides->BMI.kg.m2\tmethodname_score\tVector\tString:spearman=0.1",
			"MF0001->Urine_hippurate\tmethodname_score\tVector\tString:spearman=0.9", "MF0001->Bacteroides\tmethodname_score\tVector\tString:spearman=0.4",
			"MF01234->Bacteroides\tmethodname_score\tVector\tString:spearman=0.2", "Bacteroides->Urine_hippurate\tqval\tDouble\t0.01"};
	private static final String[] METACARDIS_ARCS = {"Bacteroides-Urine_hippurate", "Urine_hippurate-BMI.kg.m2", "Bacteroides-BMI.kg.m2",
			"MF0001-Urine_hippurate", "MF0001-Bacteroides", "MF01234-Bacteroides"};

	@Test
	public void metaCardisPostprocessorKeepsGenusMetaboliteClinicalTriplets() throws Exception {
		MetaCardisNetworkPostprocessor postprocessor = new MetaCardisNetworkPostprocessor();
		postprocessor.setMergedNetwork(gdl("bip_merged.gdl", METACARDIS, METACARDIS_ARCS));
		postprocessor.setSpearmanThreshold(0.2);
		// Saving and reloading checks what reaches the file, including the qval annotation carried
		// over from the input.
		postprocessor.filterMergedMetacardisNetwork().save(tmp.path("filtered.gdl"));
		GraphDataLinker filtered = GraphDataLinker.newGraphDataLinker(tmp.path("filtered.gdl"));
		// At 0.2, Bacteroides->BMI.kg.m2 (0.1) is dropped and so are both MF0001 arcs although
		// their 0.9 and 0.4 pass; the -0.3 arc stays, so its magnitude is what is compared.
		assertEquals(new HashSet<String>(Arrays.asList("Bacteroides->Urine_hippurate", "Urine_hippurate->BMI.kg.m2")), ids(filtered));
		assertEquals("Clinical", filtered.getDataAnnotation("BMI.kg.m2", "NodeType"));
		assertEquals("Metabolite", filtered.getDataAnnotation("Urine_hippurate", "NodeType"));
		assertEquals(0.01, filtered.getDataAnnotation("Bacteroides->Urine_hippurate", "qval"));
	}

	@Test
	public void metaCardisTripletArcsKeepTheirDirection() throws Exception {
		MetaCardisNetworkPostprocessor postprocessor = new MetaCardisNetworkPostprocessor();
		// Urine_hippurate->Bacteroides points from metabolite to genus, and the loop below
		// requires each of the three kept arcs to keep an id equal to its own tail->head.
		postprocessor.setMergedNetwork(gdl("bip_merged.gdl", new String[] {"Bacteroides->BMI.kg.m2\tmethodname_score\tVector\tString:spearman=0.5",
				"Urine_hippurate->Bacteroides\tmethodname_score\tVector\tString:spearman=0.5", "Urine_hippurate->BMI.kg.m2\tmethodname_score\tVector\tString:spearman=0.5"},
				"Bacteroides-BMI.kg.m2", "Urine_hippurate-Bacteroides", "Urine_hippurate-BMI.kg.m2"));
		postprocessor.setSpearmanThreshold(0.2);
		GraphDataLinker filtered = postprocessor.filterMergedMetacardisNetwork();
		assertEquals(3, filtered.getGraph().getNumArcs());
		for (be.ac.valtevel.scmbb.snow.graph.core.Arc arc : filtered.getGraph().getArcs()) {
			assertEquals(arc.getIdentifier(), filtered.getGraph().getTail(arc).getIdentifier() + "->" + filtered.getGraph().getHead(arc).getIdentifier());
		}
	}

	@Test
	public void metaCardisThresholdIsStrictAndGoduleIdsHaveFourDigits() throws Exception {
		MetaCardisNetworkPostprocessor postprocessor = new MetaCardisNetworkPostprocessor();
		postprocessor.setMergedNetwork(gdl("bip_merged.gdl", METACARDIS, METACARDIS_ARCS));
		postprocessor.setSpearmanThreshold(0.3);
		GraphDataLinker kept = postprocessor.discardEdgesBelowThreshold();
		// At 0.3, 0.5, 0.9 and 0.4 pass while -0.3 and 0.2 do not, so a magnitude equal to the
		// threshold is dropped.
		assertEquals(new HashSet<String>(Arrays.asList("Bacteroides->Urine_hippurate", "MF0001->Urine_hippurate", "MF0001->Bacteroides")), ids(kept));
		assertEquals("Godule", kept.getDataAnnotation("MF0001", "NodeType"));
		postprocessor.setSpearmanThreshold(0.1);
		// MF01234, with five digits after MF, is typed Genus rather than Godule; the threshold is
		// lowered to 0.1 so its 0.2 arc is kept.
		assertEquals("Genus", postprocessor.discardEdgesBelowThreshold().getDataAnnotation("MF01234", "NodeType"));
	}

	private static HashSet<String> ids(GraphDataLinker network) {
		HashSet<String> ids = new HashSet<String>();
		for (be.ac.valtevel.scmbb.snow.graph.core.Arc arc : network.getGraph().getArcs()) {
			ids.add(arc.getIdentifier());
		}
		return ids;
	}

	@Test
	public void binNetworkPreparerMergesHypergeometricEdges() throws Exception {
		VDPBinNetworkPreparer preparer = new VDPBinNetworkPreparer();
		preparer.setBinNetwork(gdl("bin.gdl", new String[] {"A->B\tinteractionType\tSet\tString:copresence",
				"A->B\tmethodname\tSet\tString:correl_pearson", "A->B\tmethodname_score\tSet\tString:correl_pearson=0.8",
				"A->B\tmethodname_interactiontype\tSet\tString:correl_pearson_copresence", "A->B\tmethodnumber\tInteger\t1"}, "A-B"));
		// The hypergeometric network stores B->A, which the merge folds into A->B: methodnumber
		// rises from 1 to 2 and its weight 0.001 joins as distrib_hypergeometric=0.001. C->D,
		// absent from the binary network, is copied with its type, and node D keeps its taxon.
		preparer.setHypergeomNetwork(gdl("hyper.gdl", new String[] {"B->A\tweight\tDouble\t0.001", "B->A\tinteractionType\tString\tcopresence",
				"C->D\tweight\tDouble\t0.01", "C->D\tinteractionType\tString\tmutualExclusion", "D\ttaxon\tString\tPrevotella"}, "B-A", "C-D"));
		preparer.merge();
		preparer.getMergedNetwork().save(tmp.path("merged.gdl"));
		GraphDataLinker merged = GraphDataLinker.newGraphDataLinker(tmp.path("merged.gdl"));
		assertEquals(new HashSet<String>(Arrays.asList("A->B", "C->D")), ids(merged));
		assertEquals(2, merged.getDataAnnotation("A->B", "methodnumber"));
		assertEquals(new HashSet<String>(Arrays.asList("correl_pearson=0.8", "distrib_hypergeometric=0.001")),
				new HashSet<Object>((java.util.Collection<?>) merged.getDataAnnotation("A->B", "methodname_score")));
		assertTrue(((java.util.Collection<?>) merged.getDataAnnotation("A->B", "methodname_interactiontype")).contains("distrib_hypergeometric_copresence"));
		assertEquals("mutualExclusion", merged.getDataAnnotation("C->D", "interactionType"));
		assertEquals("Prevotella", merged.getDataAnnotation("D", "taxon"));
	}

	@Test
	public void binaryVsAbundanceComparerPrintsSharedEdges() throws Exception {
		final VDPBinaryVsAbundanceComparer comparer = new VDPBinaryVsAbundanceComparer();
		// A->B is in both networks although the abundance one stores it as B->A, C->D is in both,
		// and B->C is only in the binary network.
		comparer.setAbundNetwork(gdl("abund.gdl", new String[0], "B-A", "C-D", "A-E"));
		comparer.setBinNetwork(gdl("bin.gdl", new String[0], "A-B", "B-C", "C-D"));
		// compare writes to standard output, so it runs inside a Job for stdout to capture.
		String printed = stdout(new Job() { public void run() { comparer.compare(); } });
		assertTrue(printed, printed.contains("A->B\n") && printed.contains("C->D\n"));
		assertFalse(printed, printed.contains("B->C"));
	}

	@Test
	public void abAnalyserPrintsIntersectionsAndEdgesUniqueToAB() throws Exception {
		final VDPABAnalyser analyser = new VDPABAnalyser();
		analyser.setNetworkAb(gdl("ab.gdl", new String[0], "A-B", "B-C", "C-D", "X-Y"));
		analyser.setNetworkAll(gdl("all.gdl", new String[0], "A-B", "C-B", "E-F"));
		analyser.setNetworkNoab(gdl("noab.gdl", new String[0], "B-A", "D-E"));
		// AB shares A->B and B->C with all (C->B counts as the same edge), giving nodes A, B, C
		// and two arcs. C->D and X->Y are in neither other network, and either print order is
		// accepted.
		String printed = stdout(new Job() { public void run() { analyser.analyse(); } });
		assertTrue(printed, printed.contains("Intersection AB vs all\nIntersection has 3 nodes and 2 arcs."));
		assertTrue(printed, printed.endsWith("Edges unique to AB network: \nC->D\nX->Y\n") || printed.endsWith("Edges unique to AB network: \nX->Y\nC->D\n"));
	}

	/**
	 * Nine-sample header for the genera and metadata matrices below; the binary matrix has no S9
	 * column.
	 */
	private static final String SAMPLES = "col_names\tS1\tS2\tS3\tS4\tS5\tS6\tS7\tS8\tS9\n";

	@Test
	public void stratifierKeepsHealthyNonAntibioticMales() throws Exception {
		// VDP2 is static, so every VDPStratifier sees it until the finally block resets it.
		VDPStratifier.VDP2 = true;
		try {
			VDPStratifier stratifier = new VDPStratifier();
			stratifier.setVdpGenera(matrix("genera.txt", SAMPLES + "Bacteroides\t10\t20\t30\t40\t50\t60\t70\t80\t90\n"));
			stratifier.setVdpMetadata(matrix("metadata.txt", SAMPLES + "Age\t30\t40\t50\t35\t45\t55\t60\t2\t33\nBMI\t22\t23\t24\t25\t26\t27\t35\t21\t22\n"));
			// S9 has no binary metadata; S6's asthma is no gut disease
			stratifier.setVdpBinary(matrix("binary.txt", "col_names\tS1\tS2\tS3\tS4\tS5\tS6\tS7\tS8\ngender\t0\t1\t0\t0\t0\t0\t0\t0\n"
					+ "Antibiotic.penicillin\t0\t0\t1\t0\t0\t0\t0\t0\nVaccine.influenza\t0\t0\t0\t1\t0\t0\t0\t0\nibd\t0\t0\t0\t0\t1\t0\t0\t0\nasthma\t0\t0\t0\t0\t0\t1\t0\t0\n"));
			stratifier.setExcludeDisease(true);
			stratifier.setOnlyMales(true);
			stratifier.setExcludeVaccination(true);
			stratifier.setMinAge(3d);
			stratifier.setExcludeGutDiseasesOnly(true);
			stratifier.setExcludeAB(true);
			stratifier.stratify();
			// Each other sample differs from S1 and S6 in one way: S2 has gender 1, S3 an
			// antibiotic, S4 a vaccine, S5 ibd, S7 a BMI of 35, S8 an age of 2 under the minimum
			// of 3, and S9 no binary column.
			assertEquals(new HashSet<String>(Arrays.asList("S1", "S6")), new HashSet<String>(Arrays.asList(stratifier.getVdpGeneraSubMatrix().getColNames())));
			assertEquals(new HashSet<String>(Arrays.asList("S1", "S6")), new HashSet<String>(Arrays.asList(stratifier.getVdpMetadataSubMatrix().getColNames())));
		} finally {
			VDPStratifier.VDP2 = false;
		}
	}

	@Test
	public void stratifierRulesOfFirstVdp() throws Exception {
		VDPStratifier stratifier = new VDPStratifier();
		stratifier.setVdpGenera(matrix("genera.txt", "col_names\tS1\tS2\tS3\tS4\tS5\nBacteroides\t1\t2\t3\t4\t5\n"));
		// BMI bounds are inclusive; a NaN age is kept
		stratifier.setVdpMetadata(matrix("metadata.txt", "col_names\tS1\tS2\tS3\tS4\tS5\nage\t30\tNaN\t40\t50\t60\nBMI\t18.5\t29.9\t22\t29.95\t22\n"));
		// Unlike the VDP2 test, this binary matrix has samples as rows and flags as columns.
		stratifier.setVdpBinary(matrix("binary.txt", "col_names\tsex\tinfection.at.sampling\tasthma\nS1\t1\t1\t0\nS2\t1\t0\t0\nS3\t0\t0\t0\nS4\t1\t0\t0\nS5\t1\t0\t1\n"));
		stratifier.setIgnoreInfection(true);
		stratifier.setExcludeDisease(true);
		stratifier.setExcludeMales(true);
		stratifier.stratify();
		// S1 stays despite its infection flag because infection is ignored; S3 (sex 0) goes with
		// males excluded, S4's BMI of 29.95 is past the 29.9 bound, and S5 has asthma.
		assertEquals(new HashSet<String>(Arrays.asList("S1", "S2")), new HashSet<String>(Arrays.asList(stratifier.getVdpGeneraSubMatrix().getColNames())));
	}

	/**
	 * Every call writes dates.txt and dates_parsed.txt under the same names, so a second call in
	 * one test replaces the first's files; the reference date stays at the parser's default unless
	 * the caller sets it.
	 */
	private VDPDateParser dateParser(String treatment, String content, Integer... indices) throws Exception {
		VDPDateParser parser = new VDPDateParser();
		parser.setInputLocation(tmp.write("dates.txt", content));
		parser.setOutputLocation(tmp.path("dates_parsed.txt"));
		parser.setIndices(new HashSet<Integer>(Arrays.asList(indices)));
		parser.setCalorieSamplingTimeIndex(1);
		parser.setDateTreatment(treatment);
		return parser;
	}

	@Test
	public void dateParserTurnsStopWorkDatesIntoMinutesBeforeReference() throws Exception {
		dateParser(TimeSeriesHeaderProcessor.VDP_STOPWORK_DATE, "col_names\tV1\tV2\tV3\tV4\tV5\nstop.work.date\t01/01/2014\t\tnm\t31/12/1969\t02/01/2015\n", 1).parse();
		// Empty and nm fields become NaN, and so does 02/01/2015; 01/01/2014 gives 525600 minutes,
		// which is 365 times 1440.
		assertEquals("stop.work.date\t525600\tNaN\tNaN\t" + (16436 * 1440 + 1440) + "\tNaN\n", read(tmp.path("dates_parsed.txt")));
	}

	@Test
	public void dateParserDerivesSeasonsAndWeekDaysAndPairsCalorieTimes() throws Exception {
		VDPDateParser parser = dateParser(TimeSeriesHeaderProcessor.VDP_SAMPLING_DATE, "col_names\tV1\tV2\tV3\nsampling.date\t01032015\t1072015\t05012016\n", 1);
		parser.setRefDateString("01/01/2016");
		parser.parse();
		// Dates without separators are read whether they have eight digits or seven (1072015).
		// 05012016, after the 01/01/2016 reference, gets NaN in every derived row, while March
		// gives season 2 with spring.sample 1.0 and July season 3 with summer.sample 1.0.
		assertEquals("sampling.date\t440640\t264960\tNaN\nsample.season\t2\t3\tNaN\nsample.month\t3\t7\tNaN\nspring.sample\t1.0\t0.0\tNaN\n"
				+ "summer.sample\t0.0\t1.0\tNaN\nautumn.sample\t0.0\t0.0\tNaN\nwinter.sample\t0.0\t0.0\tNaN\nsample.week.day\t7\t3\tNaN\n", read(tmp.path("dates_parsed.txt")));
		// calorie dates are joined with the time of the calorie row and counted back from the reference
		dateParser(TimeSeriesHeaderProcessor.VDP_CALORY_TIME, "col_names\tV1\tV2\ncalorie.time\t12:00\t08:30\ncalorie.date\t31/12/2014\t01/01/2016\n", 2).parse();
		// Only the calorie.date row (index 2) is written: 31/12/2014 with 12:00 becomes 720, and
		// 01/01/2016 with 08:30 becomes NaN.
		assertEquals("calorie.date\t720\tNaN\n", read(tmp.path("dates_parsed.txt")));
	}

	@Test
	public void abCategoriesParserBuildsNormalizedMatrixOfSingleAntibioticSamples() throws Exception {
		// VDP.1 and VDP.3 have 60 and 55 genera, VDP.5 only 10 (< 50); VDP.2 took two antibiotics
		StringBuilder genera = new StringBuilder("col_names\tVDP.1\tVDP.2\tVDP.3\tVDP.5\n");
		for (int g = 0; g < 60; g++) {
			// Every genus counts 1 in VDP.1 and VDP.2, in VDP.3 only for g < 55 and in VDP.5 only
			// for g < 10, giving totals of 60, 60, 55 and 10.
			genera.append("genus").append(g).append("\t1\t1\t").append(g < 55 ? 1 : 0).append("\t").append(g < 10 ? 1 : 0).append("\n");
		}
		VDPABCategoriesParser abParser = new VDPABCategoriesParser();
		abParser.setAbIdVsNameLocation(tmp.write("names.tsv", "00007\tJ01CA04\tAmoxicillin\n00123\tJ01AA02\tDoxy&cycline\n00123\tJ01AA02\tDoxycycline hyclate\n"));
		abParser.setVdpGenera(matrix("genera.txt", genera.toString()));
		// The hyrcv7 and hyrcv123 columns are matched to the zero-padded ids 00007 and 00123.
		// VDP.4 took nothing, VDP.2 two antibiotics (dropped as a mixture), and VDP.5 has too few
		// genera.
		abParser.setVdpsampleVsABType(matrix("hyrcv.txt", "col_names\thyrcv7\thyrcv123\nVDP.1\t1\t0\nVDP.2\t1\t1\nVDP.3\t0\t1\nVDP.4\t0\t0\nVDP.5\t1\t0\n"));
		abParser.setDiscardABMixtures(true);
		abParser.setPreproc(true);
		abParser.parseABCategories();
		Matrix ab = abParser.getVdpABMatrix();
		assertEquals(new HashSet<String>(Arrays.asList("Amoxicillin_VDP.1", "Doxycycline_VDP.3")), new HashSet<String>(Arrays.asList(ab.getRowNames())));
		// The expected values equal the sample's first count divided by its total: 1/60 for VDP.1
		// and 1/55 for VDP.3.
		assertEquals(1d / 60, ab.getMatrix().get(ab.getIndexOfRowName("Amoxicillin_VDP.1"), 0), 1e-12);
		assertEquals(1d / 55, ab.getMatrix().get(ab.getIndexOfRowName("Doxycycline_VDP.3"), 0), 1e-12);
	}

	@Test
	public void abCategoriesParserKeepsMixturesAndNamesUnknownIds() throws Exception {
		VDPABCategoriesParser abParser = new VDPABCategoriesParser();
		abParser.setAbIdVsNameLocation(tmp.write("names.tsv", "00007\tJ01CA04\tAmoxicillin\n00123\tJ01AA02\n"));
		abParser.setVdpGenera(matrix("genera.txt", "col_names\tVDP.1\tVDP.2\nBacteroides\t3\t4\n"));
		abParser.setVdpsampleVsABType(matrix("hyrcv.txt", "col_names\thyrcv7\thyrcv123\thyrcv10000\nVDP.1\t1\t1\t0\nVDP.2\t0\t0\t1\n"));
		abParser.parseABCategories();
		Matrix ab = abParser.getVdpABMatrix();
		// Mixtures are kept and joined with _, the id 00123 without a name becomes noname_00123,
		// and 10000, absent from the names file, is used bare.
		assertEquals(new HashSet<String>(Arrays.asList("Amoxicillin_noname_00123_VDP.1", "10000_VDP.2")), new HashSet<String>(Arrays.asList(ab.getRowNames())));
		// Without preprocessing, VDP.2's raw Bacteroides count of 4 is kept.
		assertEquals(4d, ab.getMatrix().get(ab.getIndexOfRowName("10000_VDP.2"), 0), 0);
	}

	@Test
	public void metaCardisParserPrintsRowNames() throws Exception {
		final String location = tmp.write("godules.txt", "col_names\tP1\tP2\nMF0001\t0.2\t0.3\nMF0002\t0.5\t0.1\n");
		// The row names are printed on one line, joined by '/'.
		assertEquals("MF0001/MF0002\n", stdout(new Job() { public void run() { MetaCardisParser.printMetaboliteRows(location); } }));
	}

	@Test
	public void networkPostprocessorPrintsStabilityAndWindowStatistics() throws Exception {
		final VDPNetworkPostprocessor postproc = new VDPNetworkPostprocessor();
		postproc.setNetwork(gdl("crp.gdl", new String[] {"A\tclass\tString\tBacteroidia", "B\tclass\tString\tClostridia", "C\tclass\tString\tClostridia",
				"A\tisafeature\tString\tno", "B\tisafeature\tString\tno", "C\tisafeature\tString\tno",
				"A->B\tline_type\tString\tsolid", "A->B\tline_width\tString\tthick", "A->B\tevents\tString\thome", "A->B\twindows\tSet\tString:3",
				"B->C\tline_type\tString\tdashed", "B->C\tline_width\tString\tthin", "B->C\tevents\tString\ttravel-sick", "B->C\twindows\tSet\tString:3\tString:5"},
				"A-B", "B-C"));
		// The outputs tie A->B (solid, thick) to the single stable copresence and B->C (dashed,
		// thin) to the single unstable exclusion. The thin level counts two Clostridia end nodes,
		// and A->B, found only in window 3, is that window's one unique edge.
		String printed = stdout(new Job() { public void run() { postproc.analyseMergedNetwork(); } });
		assertTrue(printed, printed.contains("Copresences: 1\nStable copresences: 1\n"));
		assertTrue(printed, printed.contains("Unstable mutual exclusions: 1\n"));
		assertTrue(printed, printed.contains("Level: thin\n{Clostridia=2}\n"));
		assertTrue(printed, printed.endsWith("window 3 has 1 unique edges\n"));
	}

	@Test
	public void metadataParserSplitsSamplingDateAndBirthday() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The expected hours and days are given in UTC, so the default zone is pinned for the
		// parse and restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			VDPMetadataParser parser = new VDPMetadataParser();
			parser.setInputLocation(tmp.write("params.txt", "id\tage\tgender\tbmi\tsampling.date\tsmoker\tbirthday\nVDP.1\t34\t1\t22.5\t15/03/13 08:30\t0\t12/07/1979\n"
					+ "VDP.2\t51\t0\t27.1\t02/01/2014 17:05\t1\t01/11/1962\n"));
			parser.setOutputLocation(tmp.path("params_parsed.txt"));
			parser.parse();
			// sampling.date becomes five columns; month.of.sampling reads 2 for March and 0 for
			// January, while month.of.birthday reads 7 for 12/07/1979. The absolute hours are a
			// day count times 24 plus the sampling hour, and the two-digit year 13 is read as
			// well.
			assertEquals("id\tage\tgender\tbmi\thour.of.sampling\tday.of.sampling\tday.in.week.of.sampling\tmonth.of.sampling\tabsolute.sampling.date.in.hours\tsmoker\tmonth.of.birthday\n"
					+ "VDP.1\t34\t1\t22.5\t8\t15\t6\t2\t" + (15779 * 24 + 8) + "\t0\t7\nVDP.2\t51\t0\t27.1\t17\t2\t5\t0\t" + (16072 * 24 + 17) + "\t1\t11\n",
					read(tmp.path("params_parsed.txt")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
