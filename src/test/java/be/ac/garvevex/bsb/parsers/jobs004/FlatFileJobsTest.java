package be.ac.garvevex.bsb.parsers.jobs004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import be.ac.garvevex.bsb.parsers.curtis.EricAlmNetworkParser;
import be.ac.garvevex.bsb.parsers.didier.DidierMatrixParser;
import be.ac.garvevex.bsb.parsers.didier.DidierMatrixParserWrapper;
import be.ac.garvevex.bsb.parsers.hmp.HMPMetadataPersonIdVsSiteTableGenerator;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITGeneTableParser;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITTaxonTableParser;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITTaxonVsGeneLinker;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITTaxonVsGeneParser;
import be.ac.garvevex.bsb.parsers.mousemetagenome.GoduleParser;
import be.ac.garvevex.bsb.parsers.mousemetagenome.MeganTaxonomyListParser;
import be.ac.garvevex.bsb.parsers.mousemetagenome.MouseGutMicrobesParser;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.odb.OperonCollector;
import be.ac.garvevex.bsb.parsers.seed.SubsystemComplexPreprocessor;
import be.ac.garvevex.bsb.parsers.seed.Subsystems2PegParser;
import be.ac.garvevex.bsb.parsers.seed.SubsystemsComplexParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test per flat-file job of 004_parsers, making the calls its main makes on small input. */
public class FlatFileJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String write(File dir, String name, String content) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private String out(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	@Test
	public void ericAlmNetworkParserTurnsSparsePairsIntoLineageEdges() throws Exception {
		EricAlmNetworkParser parser = new EricAlmNetworkParser();
		parser.setInputLocation(write(tmp.getRoot(), "pairs.csv", "comp,w,from,to,fl,tl\n"
				+ "1,0.4,otu_1,otu_2,\"Bacteria;A\",\"Bacteria;B\"\n1,0.5,otu_3,otu_4,\"Bacteria;A\",\"Bacteria;A\"\n"));
		parser.setKeepOTUs(false);
		parser.setOutputLocation(out("EricAlmTest.txt"));
		parser.parse();
		assertEquals("Bacteria;A\tBacteria;B\t0.4\n", read(out("EricAlmTest.txt")));
	}

	@Test
	public void didierWrapperParsesTimeSeriesAndConnectivityFiles() throws Exception {
		File in = tmp.newFolder("glv");
		write(in, "results_determ_02.dat", " 0.0  1.5  2\n 0.1  1.6  3\n");
		write(in, "a_matrix.dat", "1 0\n0  1\n");
		write(in, "notes.txt", "ignored\n");
		DidierMatrixParserWrapper wrapper = new DidierMatrixParserWrapper();
		wrapper.setInputFolder(in.getPath());
		wrapper.setOutputFolder(tmp.newFolder("parsed").getPath());
		wrapper.parse();
		assertEquals("col_names\ttaxon_0\ttaxon_1\ntime_0.0\t1.5\t2\ntime_0.1\t1.6\t3\n",
				read(wrapper.getOutputFolder() + "/results_determ_02.dat"));
		assertEquals("1\t0\n0\t1\n", read(wrapper.getOutputFolder() + "/a_matrix.dat"));
		assertTrue(!new File(wrapper.getOutputFolder(), "notes.txt").exists());
	}

	@Test
	public void didierParserWritesTimeSeriesMatrix() throws Exception {
		DidierMatrixParser parser = new DidierMatrixParser();
		parser.setInputLocation(write(tmp.getRoot(), "results.dat", "0 5 6\n"));
		parser.setTimeSeries(true);
		parser.setOutputLocation(out("parsed.txt"));
		parser.parse();
		assertEquals("col_names\ttaxon_0\ttaxon_1\ntime_0\t5\t6\n", read(out("parsed.txt")));
	}

	@Test
	public void hmpPersonIdVsSiteTableKeepsFirstSiteOfEachPerson() throws Exception {
		HMPMetadataPersonIdVsSiteTableGenerator generator = new HMPMetadataPersonIdVsSiteTableGenerator();
		String header = "";
		for (int i = 0; i < 12; i++)
			header += "c" + i + "\t";
		StringBuilder rows = new StringBuilder();
		for (String[] personSite : new String[][] {{"p1", "Stool"}, {"p1", "Saliva"}, {"p2", "Tongue_dorsum"}}) {
			String[] row = header.split("\t");
			row[be.ac.garvevex.bsb.parsers.hmp.HMP16SRNAPatSchlossParser.PATIENTID_INDEX + 2] = personSite[0];
			row[be.ac.garvevex.bsb.parsers.hmp.HMP16SRNAPatSchlossParser.SITE_INDEX + 2] = personSite[1];
			rows.append(String.join("\t", row)).append("\n");
		}
		generator.setInputLocation(write(tmp.getRoot(), "pds.metadata.extended", rows.toString()));
		generator.setOutputLocation(out("HMPPersonIdVsInfos.txt"));
		generator.parse();
		assertEquals("p1\tStool\np2\tTongue_dorsum\n", read(out("HMPPersonIdVsInfos.txt")));
	}

	static String geneInfoLine(String id, String nrTaxon, String nrLineage, String nrRanks, String protTaxon,
			String protLineage, String protRanks) {
		return id + "\tgene" + id + "_1\t900\tCOG1\tK1\tmap1\tblastp\t" + nrTaxon + "\tx\t" + nrLineage + "\t" + nrRanks
				+ "\tblastp\t" + protTaxon + "\tx\t" + protLineage + "\t" + protRanks + "\tblastn\t-\t-\t-\t-\n";
	}

	static String geneInfo() {
		return geneInfoLine("1", "Ruminococcus", "root,Bacteria,Firmicutes,Clostridia,Clostridiales,Ruminococcaceae,Ruminococcus",
				"no rank,superkingdom,phylum,class,order,family,genus", "Blautia",
				"root,Bacteria,Firmicutes,Clostridia,Clostridiales,Lachnospiraceae,Blautia",
				"no rank,superkingdom,phylum,class,order,family,genus")
				+ geneInfoLine("2", "Bacteroides", "root,Bacteria,Bacteroidetes,Bacteroidia,Bacteroidales,Bacteroidaceae,Bacteroides",
						"no rank,superkingdom,phylum,class,order,family,genus", "-", "-", "-");
	}

	@Test
	public void metaHITGeneTableKeepsSelectedAnnotationColumns() throws Exception {
		MetaHITGeneTableParser parser = new MetaHITGeneTableParser();
		parser.setInputLocation(write(tmp.getRoot(), "genes.infor", geneInfo()));
		parser.setOutputLocation(out("gene.tab"));
		parser.setParseCOGs(true);
		parser.setParseKOs(true);
		parser.setParseMaps(true);
		parser.parse();
		assertEquals("1\tgene1\t900\tCOG1\tK1\tmap1\n2\tgene2\t900\tCOG1\tK1\tmap1\n", read(out("gene.tab")));
	}

	@Test
	public void metaHITTaxonVsGeneLinkerTakesLeastCommonAncestorUpToClass() throws Exception {
		MetaHITTaxonVsGeneLinker linker = new MetaHITTaxonVsGeneLinker();
		linker.setInputLocation(write(tmp.getRoot(), "genes.infor", geneInfo()));
		linker.setOutputLocation(out("geneVsTaxon.txt"));
		linker.setMaxLeastCommonAncestorRank(TaxonomyProvider.CLASS);
		linker.setMergeStrategy(MetaHITTaxonVsGeneLinker.LEAST_COMMON_ANCESTOR_NR_PROT);
		linker.setCountTaxonAlsoWhenPresentInOnlyOneDB(true);
		linker.parse();
		// gene 1: NR and protein disagree below the order, so their common order is kept; gene 2: NR only
		assertEquals("1\tClostridiales\n2\tBacteroides\n", read(out("geneVsTaxon.txt")));
	}

	@Test
	public void meganTaxonomyListGivesAssignedTaxa() throws Exception {
		MeganTaxonomyListParser parser = new MeganTaxonomyListParser();
		parser.setInputLocation(write(tmp.getRoot(), "megan-ex.txt",
				"root; Bacteria; Bacteroides; 12\nroot; Not assigned; 3\nroot; Bacteria; Clostridium; 4\n"));
		parser.parse();
		assertEquals("[Bacteroides, Clostridium]", new java.util.TreeSet<String>(parser.getTaxa()).toString());
	}

	@Test
	public void goduleParserMapsModulesToKOs() throws Exception {
		GoduleParser parser = new GoduleParser();
		parser.setInputLocation(write(tmp.getRoot(), "module_full.txt",
				"MF0004\tmodule four\nK00001,K00002\n///\nMF0005\tmodule five\nK00003\tK00004\n///\n"));
		parser.setOutputLocation("");
		parser.parse();
		assertEquals("[K00001, K00002]", new java.util.TreeSet<String>(parser.getGoduleVsKOs().get("MF0004")).toString());
		assertEquals("[K00003, K00004]", new java.util.TreeSet<String>(parser.getGoduleVsKOs().get("MF0005")).toString());
	}

	@Test
	public void mouseGutMicrobesKeepsTaxaOfTwoSources() throws Exception {
		MouseGutMicrobesParser parser = new MouseGutMicrobesParser();
		parser.readInHouseMouseMicrobeList(write(tmp.getRoot(), "mice_bacs.txt", "Bacteria;Firmicutes;Lactobacillus\nBacteria;Bacteroidetes;?\n"));
		parser.readCrawfordQiimeMouseMicrobeList(write(tmp.getRoot(), "qiime.txt",
				"1\t0\t0\t0\t0\t0\t0\t0\t0\t0\tBacteria;Firmicutes;Lactobacillus\n2\t0\t0\t0\t0\t0\t0\t0\t0\t0\tBacteria;Proteobacteria;Escherichia\n"));
		parser.readTurnbaughMGRASTLeanMouseMicrobeList(write(tmp.getRoot(), "lean.organism", "Escherichia coli K12\nuncultured bacterium\n"));
		parser.readTurnbaughMGRASTObeseMouseMicrobeList(write(tmp.getRoot(), "obese.organism", "Bacteroides fragilis NCTC\n"));
		parser.keepOnlyTaxaSupportedByAtLeastNSources(2);
		parser.writeMicrobeList(out("mouse-gut-microbes.txt"));
		String list = read(out("mouse-gut-microbes.txt"));
		assertTrue(list, list.contains("Escherichia") && list.contains("Lactobacillus"));
		assertTrue(list, !list.contains("Bacteroides") && !list.contains("uncultured"));
	}

	@Test
	public void operonCollectorWritesOperonsOfAllSpecies() throws Exception {
		File kwn = tmp.newFolder("kwn");
		write(kwn, "Ecoli.kwn", "7\tlacZ,lacY,lacA\n");
		write(kwn, "readme.txt", "not an operon file\n");
		OperonCollector collector = new OperonCollector(kwn.getPath());
		collector.setOutputFile(out("knownOperons.txt"));
		collector.generatePathwayinferenceInputFile();
		assertEquals("7_Ecoli\tlacZ;lacY;lacA\n", read(out("knownOperons.txt")));
	}

	@Test
	public void seedSubsystemJobsGoFromDownloadToKeggGenesAndECs() throws Exception {
		SubsystemComplexPreprocessor preprocessor = new SubsystemComplexPreprocessor();
		preprocessor.setInputLocation(write(tmp.getRoot(), "subsystems.complex", "Glycolysis\nmaster:JDoe started\n"
				+ "fig|83333.1.peg.1\tx,kegg:eco:b0001\n//diagram\nbox\n//end\n>fig|1.1\nMKV\n//\n########################\n"));
		preprocessor.setOutputLocation(out("subsystem_simple.txt"));
		preprocessor.parse();
		assertEquals("Glycolysis\nmaster:JDoe started\nfig|83333.1.peg.1\tx,kegg:eco:b0001\n########################\n",
				read(out("subsystem_simple.txt")));

		SubsystemsComplexParser parser = new SubsystemsComplexParser();
		parser.setInputLocation(out("subsystem_simple.txt"));
		parser.setMode(SubsystemsComplexParser.SUBSYSTEM_VERSUS_KEGGGENES_MODE);
		parser.setOutputLocation(out("subsystem_versus_kegggene.txt"));
		parser.parse();
		assertEquals("Glycolysis\teco:b0001\n", read(out("subsystem_versus_kegggene.txt")));

		Subsystems2PegParser pegParser = new Subsystems2PegParser();
		pegParser.setInputLocation(write(tmp.getRoot(), "subsystems2peg", "Glycolysis\tHexokinase (EC 2.7.1.1)\tfig|1\nOther\tno enzyme\tfig|2\n"));
		pegParser.setOutputLocation(out("subsystemsVsEC.txt"));
		pegParser.parse();
		assertEquals("Glycolysis\t2.7.1.1\n", read(out("subsystemsVsEC.txt")));
	}

	@Test
	public void geneInfoFileGivesTaxonAndGeneVsTaxonTables() throws Exception {
		String info = write(tmp.getRoot(), "genes.infor", geneInfo());
		try {
			new MetaHITTaxonTableParser(info).createTaxonTable();
			new MetaHITTaxonVsGeneParser(info).createGeneVsTaxonTables();
			String taxa = read("taxon.tab");
			assertEquals("taxon\trank\tlineage\tlineage_ranks", taxa.split("\n")[0]);
			assertEquals(true, taxa.contains("\nClostridiales\torder\troot,Bacteria,Firmicutes,Clostridia,Clostridiales\t"
					+ "no rank,superkingdom,phylum,class,order\n"));
			assertEquals(15, taxa.split("\n").length);
			assertEquals("1\tRuminococcus\n2\tBacteroides\n", read("gene_vs_taxon_nr.tab"));
			assertEquals("1\tBlautia\n", read("gene_vs_taxon_protein.tab"));
			assertEquals("", read("gene_vs_taxon_genome.tab"));
		} finally {
			for (String file : new String[] {"taxon.tab", "gene_vs_taxon_nr.tab", "gene_vs_taxon_protein.tab", "gene_vs_taxon_genome.tab"})
				new File(file).delete();
		}
	}
}
