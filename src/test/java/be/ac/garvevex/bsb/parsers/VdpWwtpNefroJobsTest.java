package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;
import static testsupport.TempFiles.stdout;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceToIncidenceMatrixConverter;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.bsbgutproject.VDPSampleMatcher;
import be.ac.garvevex.bsb.parsers.koch.WWTPCountParser;
import be.ac.garvevex.bsb.parsers.koch.WWTPNetworkAnalyser;
import be.ac.garvevex.bsb.parsers.nefro.NefroAnalysis;
import be.ac.garvevex.bsb.parsers.nefro.NefroBinNetworkAnalyser;
import be.ac.garvevex.bsb.parsers.nefro.NefroDateParser;
import be.ac.garvevex.bsb.parsers.nefro.NefroNetworkBeautifier;
import be.ac.garvevex.bsb.parsers.nefro.OTUToGenusMappingFileCreator;
import be.ac.garvevex.bsb.parsers.util.FileTransposer;
import be.ac.garvevex.bsb.parsers.util.MatrixSplitter;
import be.ac.garvevex.bsb.parsers.vdp.SampleSpaceProvider;
import be.ac.garvevex.bsb.parsers.vdp.VDPBiclusterStratifier;
import be.ac.garvevex.bsb.parsers.vdp.VDPBinNetworkIntersector;
import be.ac.garvevex.bsb.parsers.vdp.VDPContinuousStratifier;
import be.ac.garvevex.bsb.parsers.vdp.VDPHelperTools;
import be.ac.garvevex.bsb.parsers.vdp.VDPLineageAssigner;
import be.ac.garvevex.bsb.parsers.vdp.VDPOTULineageParser2;
import be.ac.garvevex.bsb.parsers.vdp.VDPQueryControlSamplesWrapper;
import be.ac.garvevex.bsb.parsers.vdp.VDPSelectedOTUInputPreparer;
import be.ac.garvevex.bsb.parsers.vdp.VDPStratifier2;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.rosuda.REngine.Rserve.RConnection;

import stubs.ncbi.EntrezTaxonomyStandIn;
import testsupport.TempFiles;

/** One test per job of 005_parsers, calling the code its main calls on small files. */
public class VdpWwtpNefroJobsTest {

	/**
	 * Gives each test a fresh temporary folder.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Names each file by the number of entries already in the temp folder, so repeated calls in
	 * one test write new files instead of overwriting earlier ones.
	 */
	private Matrix matrix(String content) throws Exception {
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmp.write("m" + tmp.getRoot().list().length + ".txt", content), false);
		return matrix;
	}

	/** A .gdl file with the given arcs "a>b" and nodes; node annotations "node=attribute=value". */
	private String gdl(String name, String arcs, String annotations) throws Exception {
		StringBuilder nodes = new StringBuilder("graph\t" + name + "\n");
		StringBuilder rest = new StringBuilder();
		HashSet<String> seen = new HashSet<String>();
		for (String arc : arcs.split(" ")) {
			String[] ends = arc.split(">");
			for (String end : ends) {
				if (seen.add(end)) {
					nodes.append("node\t").append(end).append("\n");
				}
			}
			rest.append("arc\t").append(ends[0]).append("->").append(ends[1]).append("\t").append(ends[0]).append("\t").append(ends[1]).append("\n");
		}
		rest.append("data\tattributes\n");
		// An empty annotation string would split into one empty field, so it is replaced by an
		// empty array.
		for (String annotation : annotations.isEmpty() ? new String[0] : annotations.split(" ")) {
			String[] f = annotation.split("=");
			rest.append("annotation\t").append(f[0]).append("\t").append(f[1]).append("\tString\t").append(f[2]).append("\n");
		}
		return tmp.write(name + ".gdl", nodes.toString() + rest);
	}

	@Test
	public void vdpSampleMatcherMatchesOnFirstTwoIdParts() throws Exception {
		VDPSampleMatcher matcher = new VDPSampleMatcher();
		// Target ids sit in the sixth column. VDP.00001.1 matches query VDP.00001.7 because only
		// the first two dot-separated parts are compared, so it gets sample number 101. LEGE.1 and
		// VDP.00009.1 find no query.
		matcher.setInputLocation(tmp.write("target.txt", "Box\tPos\ta\tb\tc\tId\n1\tA1\tx\tx\tx\tVDP.00001.1\n2\tB1\tx\tx\tx\tLEGE.1\n2\tB2\tx\tx\tx\tVDP.00009.1\n"));
		matcher.setQuerySampleTableLocation(tmp.write("query.txt", "101\tVDP.00001.7\n103\tVDP.00005.1\n"));
		matcher.setOutputLocation(tmp.path("matched.txt"));
		String out = stdout(matcher::parse);
		assertEquals("Box\tPosition in box\tSample number\tSample identifier\n1\tA1\t101\tVDP.00001.1\n", read(tmp.path("matched.txt")));
		// Query ids without a target are reported in their two-part form.
		assertTrue(out.contains("Non-matched ids: [VDP.00005]"));
	}

	@Test
	public void wwtpCountParserStacksBasinsAndWritesBasinMetadata() throws Exception {
		// Each basin file has a header of gates G0..G64 and two data rows; basin A holds row*col
		// and basin B holds 7 everywhere.
		for (String basin : new String[]{"A", "B"}) {
			StringBuilder file = new StringBuilder();
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 65; col++) {
					file.append(row == 0 ? "G" + col : String.valueOf(basin.equals("A") ? row * col : 7)).append(col < 64 ? "\t" : "\n");
				}
			}
			tmp.write("gates/gate_" + basin + "_counts.txt", file.toString());
		}
		WWTPCountParser parser = new WWTPCountParser();
		parser.setGateCountLocations(tmp.path("gates"));
		parser.setMetadataOutLocation(tmp.path("meta.txt"));
		stdout(parser::parse);
		Matrix counts = parser.getCountMatrix();
		// 130 rows are the 65 gate columns of each of the two basins.
		assertEquals(130, counts.getMatrix().rows());
		assertEquals(75, counts.getMatrix().columns());
		// 128 can only come from row 2, column 64 of basin A, so the off-gate row is built from
		// the last gate column and column 1 from the second data row.
		assertEquals(2 * 64, counts.getMatrix().get(counts.getIndexOfRowName("A_off-gate"), 1), 0);
		assertEquals(7, counts.getMatrix().get(counts.getIndexOfRowName("B_off-gate"), 0), 0);
		assertTrue(read(tmp.path("meta.txt")).contains("A_off-gate\tA\n"));
	}

	@Test
	public void wwtpNetworkAnalyserCountsGateArcsPerBasinIgnoringFeatures() throws Exception {
		WWTPNetworkAnalyser analyser = new WWTPNetworkAnalyser();
		// The basin prefix before '-' is stripped. B-G2>B-G1 is expected under "G1->G2" together
		// with A's arc, so direction does not separate them. The arc to the feature node Temp is
		// not counted, which leaves two keys.
		analyser.setWwtpNetwork(GraphDataLinker.newGraphDataLinker(gdl("wwtp", "A-G1>A-G2 B-G2>B-G1 C-G2>C-G3 A-G1>Temp",
				"A-G1=isFeature=false A-G2=isFeature=false B-G1=isFeature=false B-G2=isFeature=false C-G2=isFeature=false C-G3=isFeature=false Temp=isFeature=true")));
		stdout(analyser::analyse);
		assertEquals(new HashSet<String>(Arrays.asList("A", "B")), analyser.getArcVsBasins().get("G1->G2"));
		assertEquals(Collections.singleton("C"), analyser.getArcVsBasins().get("G2->G3"));
		assertEquals(2, analyser.getArcVsBasins().size());
	}

	@Test
	public void nefroAnalysisSelectsPatientColumnsAndTestsThem() throws Exception {
		// Columns are named NF-patient-sample; patient "1" must select the NF-1- columns but not
		// NF-11-1.
		Matrix metadata = matrix("col_names\tNF-1-1\tNF-1-2\tNF-1-3\tNF-11-1\tNF-2-1\tNF-2-2\tNF-2-3\n"
				+ "Age\t80\t81\t82\t30\t31\t32\t33\nDiabetes\t1\t1\t1\t0\t0\t0\t1\n");
		Matrix patient = NefroAnalysis.getPatientSpecificSubMatrix(metadata, "1");
		assertEquals(Arrays.asList("NF-1-1", "NF-1-2", "NF-1-3"), Arrays.asList(patient.getColNames()));
		stdout(() -> NefroAnalysis.doOverrepresentation(metadata, patient, tmp.path("overrep.txt")));
		String[] diabetes = read(tmp.path("overrep.txt")).split("\n")[2].split("\t");
		assertEquals("Diabetes", diabetes[0]);
		// All three patient columns have Diabetes 1, against 4 of 7 overall; 4/35 is the
		// hypergeometric chance C(4,3)/C(7,3) of drawing three positives in three.
		assertEquals(4.0 / 35, Double.parseDouble(diabetes[4]), 1e-9);
		// The shift test needs an R connection, so it runs after all checks that do not.
		RConnection r = TempFiles.assumeR();
		String out = stdout(() -> NefroAnalysis.continuousMetadataShiftTest(new HashSet<String>(Arrays.asList(patient.getColNames())), "Patient_1", metadata, r));
		assertTrue(out.contains("Age\t81.0\t33.0\t"));
	}

	@Test
	public void nefroBinNetworkAnalyserListsFeatureNodesByDegreeWithAtcNames() throws Exception {
		// A static field, so it must be set before the analyser reads it and it stays set for
		// later tests in the same JVM.
		NefroBinNetworkAnalyser.ATC_LOOKUP_LOCATION = tmp.write("atc.txt", "A10BA02\tmetformin\n");
		NefroBinNetworkAnalyser analyser = new NefroBinNetworkAnalyser();
		analyser.setBinNetwork(GraphDataLinker.newGraphDataLinker(gdl("bin", "NF-1>A10BA02 NF-2>A10BA02 NF-1>Diabetes",
				"NF-1=isFeature=false NF-2=isFeature=false A10BA02=isFeature=true Diabetes=isFeature=true")));
		String out = stdout(analyser::listTopConnectedMetadataNodes);
		// Feature nodes are listed by degree, highest first. A10BA02, linked to NF-1 and NF-2,
		// carries its name from the lookup file, while Diabetes has no entry and is printed bare.
		assertTrue(out.endsWith("A10BA02 (metformin): 2\nDiabetes: 1\n"));
	}

	@Test
	public void nefroBinaryParserAndDataMatcherJoinFeaturesThenBinarize() throws Exception {
		// the calls of NefroBinaryParser.mergeMatchedBinaryMetadataWithMedication and NefroDataMatcher.main
		Matrix binary = matrix("col_names\tS1\tS2\tS3\nDiabetes\t1\t0\t1\n");
		// The medication matrix lists samples as S3, S1, S2. With feature matching on, its row is
		// reordered to S1, S2, S3, giving [0, 1, 1].
		FeatureMatrixLoader matcher = new FeatureMatrixLoader(binary, matrix("col_names\tS3\tS1\tS2\nA10BA02\t1\t0\t1\n"));
		matcher.setMatchFeatures(true);
		matcher.loadFeatures();
		Matrix merged = matcher.getMatrixWithFeatures();
		assertEquals("[0.0, 1.0, 1.0]", Arrays.toString(merged.getMatrix().viewRow(merged.getIndexOfRowName("A10BA02")).toArray()));
		// The merged binary and medication rows are appended below the genus counts as they are,
		// with no matching or transposing.
		FeatureMatrixLoader featLoader = new FeatureMatrixLoader(matrix("col_names\tS1\tS2\tS3\ng1\t50\t0\t9\ng2\t50\t10\t1\n"), merged);
		featLoader.setMatchFeatures(false);
		featLoader.setTransposeFeatures(false);
		featLoader.loadFeatures();
		AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
		normalizer.setAbundanceMatrix(featLoader.getMatrixWithFeatures());
		normalizer.setExcludeFeaturesFromNormalization(true);
		// Down-sampling is applied to genus rows only; the feature rows are kept out of
		// normalization.
		normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_DOWN_SAMPLING);
		normalizer.normalize();
		AbundanceToIncidenceMatrixConverter converter = new AbundanceToIncidenceMatrixConverter();
		converter.setAbundanceMatrix(normalizer.getNormalizedAbundanceMatrix());
		converter.setConversionMethod("user");
		converter.setLowerThreshold(1.0);
		converter.computeIncidenceMatrices();
		Matrix incidence = converter.getIncidenceMatrix();
		// Genus rows come first, then the feature rows in the order they were merged.
		assertEquals(Arrays.asList("g1", "g2", "Diabetes", "A10BA02"), Arrays.asList(incidence.getRowNames()));
		assertEquals(0, incidence.getMatrix().get(0, 1), 0);
		assertEquals(1, incidence.getMatrix().get(2, 2), 0);
	}

	@Test
	public void nefroDateParserConvertsDatesAndTimesToMinutes() throws Exception {
		NefroDateParser parser = new NefroDateParser();
		parser.setInputLocation(tmp.write("dates.txt", "id\tdate\tdialysis\trff\tsampling\tcollection\n"
				+ "NF-1-1\t1970-01-02\t03/01/1970\t1970-01-01\t23:30\t0:45\nNF-1-2\t1970-01-02\t03/01/1970\t1970-01-01\tNaN\t10:00\n"));
		parser.setOutputLocation(tmp.path("dates_parsed.txt"));
		stdout(parser::parse);
		String[] lines = read(tmp.path("dates_parsed.txt")).split("\n");
		assertTrue(lines[0].endsWith("\tminutes_between_sampling_and_collection"));
		assertEquals("NF-1-1\t1440\t2880\t0\t1410\t45\t75", lines[1]);
		// A NaN sampling time propagates to the difference, while the collection time 10:00 still
		// converts to 600.
		assertEquals("NF-1-2\t1440\t2880\t0\tNaN\t600\tNaN", lines[2]);
	}

	@Test
	public void nefroNetworkBeautifierLabelsOtusWithLowestNamedLevel() throws Exception {
		// The display label is the lowest lineage level that is neither 'none' nor the OTU id
		// itself, so NF-1 becomes Lachnospiraceae. A node with only a Label keeps it.
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(gdl("net", "NF-1>Blautia",
				"NF-1=lineage=Bacteria;Firmicutes;Lachnospiraceae;none;NF-1 NF-1=Label=otu1 Blautia=Label=Blautia"));
		stdout(() -> NefroNetworkBeautifier.beautifyLabel(network));
		assertEquals("Lachnospiraceae", network.getDataAnnotation("NF-1", "Display"));
		assertEquals("Blautia", network.getDataAnnotation("Blautia", "Display"));
	}

	@Test
	public void lineageAssignersQueryNcbiForGeneraAndMappedOtus() throws Exception {
		EntrezTaxonomyStandIn standIn = new EntrezTaxonomyStandIn(new File(getClass().getResource("/parsers/taxonomy.tsv").toURI()).getPath());
		System.setProperty("ncbi.eutils.url", "http://127.0.0.1:" + standIn.start(0) + "/entrez/eutils");
		try {
			// NefroGenusCountsParser / VDPLineageAssigner: genera as rows
			VDPLineageAssigner genusAssigner = new VDPLineageAssigner();
			genusAssigner.setVdpGenera(matrix("col_names\tS1\tS2\nBlautia\t1\t2\nLachnospiracea_incertae_sedis\t3\t1\nUnknownia\t1\t1\n"));
			genusAssigner.setMetadataLocation(tmp.path("genus_lineages.txt"));
			stdout(genusAssigner::assignNCBILineages);
			String[] lines = read(tmp.path("genus_lineages.txt")).split("\n");
			// After the six ranks comes species, which is 'none' for a genus, then the lineage
			// joined by '--', then the lowest named taxon.
			assertEquals("Blautia\tBacteria\tFirmicutes\tClostridia\tClostridiales\tLachnospiraceae\tBlautia\tnone\t"
					+ "Bacteria--Firmicutes--Clostridia--Clostridiales--Lachnospiraceae--Blautia\tBlautia", lines[0]);
			assertTrue(lines[1].startsWith("Lachnospiracea_incertae_sedis\tBacteria\tFirmicutes\tClostridia\tClostridiales\tLachnospiraceae\t"));
			assertEquals("Unknownia", lines[2]);
			// OTUToGenusMappingFileCreator: genus third field from the end, then OTUs via the mapping
			OTUToGenusMappingFileCreator mapping = new OTUToGenusMappingFileCreator();
			// The genus is the third field from the end, and "Escherichia/Shigella" keeps only the
			// part before '/'.
			mapping.setInputLocation(tmp.write("ALL.TAX", "OTU1\tBacteria\tBlautia\t0.9\t100\nOTU2\tBacteria\tEscherichia/Shigella\t0.8\t100\n"));
			mapping.setOutputLocation(tmp.path("otu_genus.txt"));
			stdout(mapping::parse);
			assertEquals("OTU1\tBlautia\nOTU2\tEscherichia\n", read(tmp.path("otu_genus.txt")));
			VDPLineageAssigner otuAssigner = new VDPLineageAssigner();
			otuAssigner.setVdpGenera(matrix("col_names\tS1\tS2\nOTU1\t1\t2\n"));
			// In OTU mode each row name is first mapped to a genus through the mapping file, and
			// the OTU id fills the species field.
			otuAssigner.setOtus(true);
			otuAssigner.setOtuGenusMappingLocation(tmp.path("otu_genus.txt"));
			otuAssigner.setMetadataLocation(tmp.path("otu_lineages.txt"));
			stdout(otuAssigner::assignNCBILineages);
			assertTrue(read(tmp.path("otu_lineages.txt")).startsWith("OTU1\tBacteria\tFirmicutes\tClostridia\tClostridiales\tLachnospiraceae\tBlautia\tOTU1\t"));
		} finally {
			standIn.stop();
			System.clearProperty("ncbi.eutils.url");
		}
	}

	@Test
	public void fileTransposerAndMatrixSplitterReshapeTables() throws Exception {
		FileTransposer transposer = new FileTransposer();
		transposer.setInputLocation(tmp.write("t.txt", "id\tS1\tS2\ng1\t1\t2\n"));
		transposer.setOutputLocation(tmp.path("t_out.txt"));
		stdout(transposer::parse);
		// The header line becomes the first column, so id, S1 and S2 become row names and g1 the
		// only data column.
		assertEquals("id\tg1\nS1\t1\nS2\t2\n", read(tmp.path("t_out.txt")));
		// Plain substring matching on "FMT_1" also selects FMT_11_01, while FMT_1_01 is removed as
		// forbidden.
		Matrix fmt = matrix("col_names\tFMT_1_01\tFMT_1_02\tFMT_1_03\tFMT_2_01\tFMT_11_01\nAge\t1\t2\t3\t4\t5\n");
		fmt.setName("fmt");
		MatrixSplitter splitter = new MatrixSplitter();
		splitter.setMatrix(fmt);
		splitter.setForbiddenColumns(Collections.singleton("FMT_1_01"));
		splitter.setSubString("FMT_1");
		splitter.setOutputFolder(tmp.getRoot().getPath());
		splitter.splitMatrix();
		assertEquals(Arrays.asList("FMT_1_02", "FMT_1_03", "FMT_11_01"), Arrays.asList(splitter.getSubMatrix().getColNames()));
		// The output file name joins the matrix name and the substring.
		assertTrue(new File(tmp.getRoot(), "fmt_FMT_1.txt").exists());
	}

	@Test
	public void sampleSpaceProviderPicksNearestPearsonNeighbour() throws Exception {
		SampleSpaceProvider provider = new SampleSpaceProvider();
		// Age, BMI and CRP of Q are (1, 2, 3). A at (2, 4.1, 6) correlates almost perfectly, B at
		// (3, 2, 1) inversely, and C at (1, 2, 2) less well. stoole_score has weight zero, so the
		// large difference there does not count.
		provider.setMetadataMatrix(matrix("col_names\tQ\tA\tB\tC\nAge\t1\t2\t3\t1\nBMI\t2\t4.1\t2\t2\nCRP\t3\t6\t1\t2\nstoole_score\t1\t7\t7\t1\n"));
		provider.setMinocc("1");
		provider.setDissimMeasure("pearson");
		provider.setSamples(Collections.singleton("Q"));
		provider.setMetadataWithWeightZero(Collections.singleton("stoole_score"));
		stdout(provider::computeNearestNeighbors);
		assertEquals(Collections.singletonList("A"), provider.getSampleVsNearestNeighbors().get("Q"));
	}

	@Test
	public void vdpBiclusterStratifierAndBinNetworkIntersector() throws Exception {
		VDPBiclusterStratifier stratifier = new VDPBiclusterStratifier();
		stratifier.setVdpGenera(matrix("col_names\tS1\tS2\tS3\ng1\t1\t2\t3\n"));
		stratifier.setVdpMetadata(matrix("col_names\tS1\tS2\tS3\nAge\t30\t40\t50\n"));
		// The bicluster file names S3 and S1; only those metadata columns are kept, in the
		// metadata's own order S1, S3.
		stratifier.setBiclusterMatLocation(tmp.write("bic.txt", "col_names\tS3\tS1\ng1\t1\t1\n"));
		stratifier.setOutputLocation(tmp.getRoot().getPath());
		stratifier.setSuffix("b1");
		stdout(stratifier::stratify);
		assertEquals("col_names\tS1\tS3\nAge\t30.0\t50.0\n", read(tmp.path("vdp_metadata_b1.txt")));
		// n1 has a->b, b->c, c->d and n2 has a->b, c->d, d->e; only a->b and c->d occur in both.
		gdl("nets/n1", "a>b b>c c>d", "");
		gdl("nets/n2", "a>b c>d d>e", "");
		VDPBinNetworkIntersector intersector = new VDPBinNetworkIntersector();
		intersector.setNetworkFolder(tmp.path("nets"));
		stdout(intersector::intersect);
		assertEquals(2, intersector.getIntersectionNetwork().getGraph().getNumArcs());
		assertTrue(intersector.getIntersectionNetwork().getGraph().hasArc("c->d"));
	}

	/**
	 * S4 is male, so female-only leaves five samples, with ages S2 20, S3 40, S1 50, S5 60 and S6
	 * 70.
	 */
	private VDPContinuousStratifier femaleAgeStratifier() throws Exception {
		String samples = "col_names\tS1\tS2\tS3\tS4\tS5\tS6\n";
		VDPContinuousStratifier stratifier = new VDPContinuousStratifier();
		stratifier.setVdpGenera(matrix(samples + "g1\t1\t2\t3\t4\t5\t6\n"));
		stratifier.setVdpMetadata(matrix(samples + "Age\t50\t20\t40\t30\t60\t70\n"));
		stratifier.setVdpBinaryMetadata(matrix(samples + "Gender\t1\t1\t1\t0\t1\t1\n"));
		stratifier.setFemaleOnly(true);
		stratifier.setFactor("Age");
		stratifier.setOutputFolder(tmp.getRoot().getPath());
		return stratifier;
	}

	@Test
	public void vdpContinuousStratifierWritesPredefinedBinsAndSlidingWindows() throws Exception {
		VDPContinuousStratifier stratifier = femaleAgeStratifier();
		// Values are bin upper bounds. Age_55.0 collects ages above 38 and up to 55 (S3, S1,
		// sorted by age), Age_100.0 collects 60 and 70, and (35, 38] is empty.
		stratifier.setPredefBins(Arrays.asList(35.0, 38.0, 55.0, 100.0));
		stdout(stratifier::stratify);
		assertEquals("col_names\tS3\tS1\ng1\t3.0\t1.0\nAge\t40.0\t50.0\n", read(tmp.path("Age_55.0.txt")));
		assertEquals("col_names\tS5\tS6\ng1\t5.0\t6.0\nAge\t60.0\t70.0\n", read(tmp.path("Age_100.0.txt")));
		stratifier = femaleAgeStratifier();
		// Over the five females sorted by age, windows of two with step one give [20,40], [40,50],
		// [50,60] and [60,70]. That makes four windows, and window_1 is the second one.
		stratifier.setWindowSize(2);
		stratifier.setStepSize(1);
		String out = stdout(stratifier::stratify);
		assertEquals("col_names\tS3\tS1\ng1\t3.0\t1.0\n", read(tmp.path("Age_window_1.txt")));
		assertEquals("col_names\tS3\tS1\nAge\t40.0\t50.0\n", read(tmp.path("Age_window_1_features.txt")));
		assertTrue(out.contains("Windows written=4"));
	}

	@Test
	public void vdpHelperToolsFiltersRowsAndShiftsNegativeValues() throws Exception {
		// With "2" a row must be non-zero in at least two samples: g1 (two) stays and g2 (one) is
		// dropped.
		VDPHelperTools.filterMatrix("2", tmp.write("g.txt", "col_names\tS1\tS2\tS3\ng1\t1\t1\t0\ng2\t0\t0\t4\n"), tmp.path("f.txt"));
		assertTrue(read(tmp.path("f.txt")).contains("g1\t1.0\t1.0\t0.0"));
		assertFalse(read(tmp.path("f.txt")).contains("g2\t"));
		// Row x is shifted by its minimum -2 to (0, 5); row y has no negative value and is left
		// unchanged.
		VDPHelperTools.shiftNegValues(tmp.write("n.txt", "col_names\tS1\tS2\nx\t-2\t3\ny\t1\t2\n"), tmp.path("s.txt"));
		assertEquals("col_names\tS1\tS2\nx\t0.0\t5.0\ny\t1.0\t2.0\n", read(tmp.path("s.txt")));
	}

	@Test
	public void vdpOtuLineageParser2SplitsOtuAndGenusNames() throws Exception {
		VDPOTULineageParser2 parser = new VDPOTULineageParser2();
		// Column names are split at the first '_' into OTU id and genus. The run suffix "_run1" is
		// removed from sample names, which become the column names of the parsed matrix.
		parser.setOtuMatrix(matrix("col_names\tOTU1_Blautia\tOTU2_unclassified_Bacteroidales\nVDP.1_run1\t1\t2\nVDP.2\t3\t4\n"));
		parser.setOtuGenusMappingFileLocation(tmp.path("map.txt"));
		stdout(parser::parse);
		assertEquals(Arrays.asList("VDP.1", "VDP.2"), Arrays.asList(parser.getOtuMatrix().getColNames()));
		assertEquals(new HashSet<String>(Arrays.asList("OTU1\tBlautia", "OTU2\tunclassified_Bacteroidales")),
				new HashSet<String>(Arrays.asList(read(tmp.path("map.txt")).split("\n"))));
	}

	@Test
	public void vdpSelectedOtuInputPreparerGroupsOtusByLineageOrGenus() throws Exception {
		VDPSelectedOTUInputPreparer preparer = new VDPSelectedOTUInputPreparer();
		preparer.setVdpOTUs(matrix("col_names\tS1\nOTU1\t1\nOTU2\t1\nOTU3\t1\n"));
		// OTU1 has genus Fusobacterium in the lineage file and OTU2 has Blautia. OTU3 appears only
		// in the mapping, as Fusobacterium_nucleatum, and is still expected to match the query.
		preparer.setVdpOTULineagesLocation(tmp.write("lin.txt", "id\tkingdom\tphylum\tclass\torder\tfamily\tgenus\tspecies\tlineage\ttaxon\n"
				+ "OTU1\tB\tF\tF\tF\tF\tFusobacterium\tOTU1\tB--F--Fusobacterium--OTU1\tOTU1\nOTU2\tB\tF\tC\tC\tL\tBlautia\tOTU2\tB--L--Blautia--OTU2\tOTU2\n"));
		preparer.setOtuGenusMappingLocation(tmp.write("map.txt", "OTU3\tFusobacterium_nucleatum\n"));
		preparer.setQueryTaxon("Fusobacterium");
		preparer.setOutputLineageFileLocation(tmp.path("out.txt"));
		stdout(preparer::assignGroups);
		String out = read(tmp.path("out.txt"));
		assertTrue(out.contains("OTU1\tB\tF\tF\tF\tF\tFusobacterium\tOTU1\tB--F--Fusobacterium--OTU1\tOTU1\tquery\n"));
		assertTrue(out.contains("\tother\n"));
		// Three parts after splitting on "\tquery\n" means exactly two query lines, for OTU1 and
		// OTU3.
		assertEquals(3, out.split("\tquery\n", -1).length);
	}

	private static String QUERY_SAMPLES = "col_names\tS1\tS2\tS3\tS4\n";

	private void setQueryControlData(VDPStratifier2 stratifier) throws Exception {
		// Only S1 takes MEDICATION_X, so it is the single query sample, and S2, S3 and S4 are
		// candidate controls.
		stratifier.setVdpBinary(matrix(QUERY_SAMPLES + "Gender\t1\t1\t0\t1\nMEDICATION_X\t1\t0\t0\t0\n"));
		stratifier.setVdpGenera(matrix(QUERY_SAMPLES + "g1\t1\t2\t3\t4\n"));
		stratifier.setVdpMetadata(matrix(QUERY_SAMPLES + "Age\t30\t40\t50\t60\nBMI\t20\t22\t24\t40\n"));
	}

	@Test
	public void vdpStratifier2AndWrapperPairQueriesWithNearestControls() throws Exception {
		// Row S1 has its smallest dissimilarity, 0.1, to S3, so S3 is the expected matched
		// control.
		String dissim = tmp.write("dissim.txt", QUERY_SAMPLES + "S1\t0\t0.5\t0.1\t0.9\nS2\t0.5\t0\t0.3\t0.2\nS3\t0.1\t0.3\t0\t0.4\nS4\t0.9\t0.2\t0.4\t0\n");
		VDPStratifier2 stratifier = new VDPStratifier2();
		setQueryControlData(stratifier);
		stratifier.setSelectedMedABFields(Collections.singleton("MEDICATION_X"));
		stratifier.setKeepOtherABMedFields(true);
		stratifier.setKeepProblematicBMIAgeSamples(false);
		stratifier.setMatchAbMedNoAbMedSamples(true);
		stratifier.setGowerLocation(dissim);
		stratifier.setReadGower(true);
		stratifier.setPairedSampleTableLocation(tmp.path("pairs.txt"));
		stdout(stratifier::stratify);
		assertTrue(read(tmp.path("pairs.txt")).endsWith("query\tmatched control\nS1\tS3\n"));
		assertEquals(Arrays.asList("S3"), Arrays.asList(stratifier.getNoAbMedGenera().getColNames()));
		VDPQueryControlSamplesWrapper wrapper = new VDPQueryControlSamplesWrapper();
		// A second stratifier only holds a fresh copy of the same data for the wrapper, so nothing
		// altered by the first run is reused.
		VDPStratifier2 data = new VDPStratifier2();
		setQueryControlData(data);
		wrapper.setVdpBinary(data.getVdpBinary());
		wrapper.setVdpGenera(data.getVdpGenera());
		wrapper.setVdpMetadata(data.getVdpMetadata());
		wrapper.setQueryFields(Collections.singletonList(Collections.singleton("MEDICATION_X")));
		wrapper.setDissimMatrixLocation(dissim);
		wrapper.setOutputRootFolder(tmp.path("out"));
		wrapper.setSaveMatrices(true);
		wrapper.setSaveSelectedOnly(true);
		stdout(wrapper::pairSamples);
		assertTrue(read(tmp.path("out/MEDICATION_X/MEDICATION_X_paired.txt")).endsWith("S1\tS3\n"));
		// Output goes under a folder named after the query field, and file names embed the field
		// set's string form "[MEDICATION_X]".
		assertEquals("col_names\tS3\ng1\t3.0\n", read(tmp.path("out/MEDICATION_X/vdp_control_[MEDICATION_X]_genera.txt")));
	}
}
