/*
 * Runs each flat-file job of the parsers package on a few lines written into a TempFiles folder,
 * and compares its output file or in-memory result with the exact expected text. Each test sets
 * the input, output and options before calling the job's parse or write method. The MetaHIT tests
 * share a gene-info line builder with two fixed genes. geneInfoFileGivesTaxonAndGeneVsTaxonTables
 * is the exception to the temporary folder: its jobs write into the working directory, and it
 * deletes those files in finally.
 */
package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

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

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** One test per flat-file job of 004_parsers, making the calls its main makes on small input. */
public class FlatFileJobsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void ericAlmNetworkParserTurnsSparsePairsIntoLineageEdges() throws Exception {
		EricAlmNetworkParser parser = new EricAlmNetworkParser();
		// The first pair links lineages A and B with weight 0.4. The second joins lineage A to
		// itself and does not appear in the output. With keepOTUs false, the written nodes are the
		// lineage strings, not the otu ids.
		parser.setInputLocation(tmp.write("pairs.csv", "comp,w,from,to,fl,tl\n"
				+ "1,0.4,otu_1,otu_2,\"Bacteria;A\",\"Bacteria;B\"\n1,0.5,otu_3,otu_4,\"Bacteria;A\",\"Bacteria;A\"\n"));
		parser.setKeepOTUs(false);
		parser.setOutputLocation(tmp.path("EricAlmTest.txt"));
		parser.parse();
		assertEquals("Bacteria;A\tBacteria;B\t0.4\n", read(tmp.path("EricAlmTest.txt")));
	}

	@Test
	public void didierWrapperParsesTimeSeriesAndConnectivityFiles() throws Exception {
		File in = tmp.newFolder("glv");
		// Columns are separated by one or more spaces, and the first column is the time. Each line
		// becomes a row named time_<t>, the other columns become taxon_0 and so on, and every run
		// of spaces becomes one tab.
		tmp.write("glv/results_determ_02.dat", " 0.0  1.5  2\n 0.1  1.6  3\n");
		// a_matrix.dat comes out tab-separated without row or column names, while notes.txt is not
		// written to the output folder.
		tmp.write("glv/a_matrix.dat", "1 0\n0  1\n");
		tmp.write("glv/notes.txt", "ignored\n");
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
		// A single line "0 5 6" gives one row, time_0, with the values 5 and 6 under taxon_0 and
		// taxon_1.
		parser.setInputLocation(tmp.write("results.dat", "0 5 6\n"));
		parser.setTimeSeries(true);
		parser.setOutputLocation(tmp.path("parsed.txt"));
		parser.parse();
		assertEquals("col_names\ttaxon_0\ttaxon_1\ntime_0\t5\t6\n", read(tmp.path("parsed.txt")));
	}

	@Test
	public void hmpPersonIdVsSiteTableKeepsFirstSiteOfEachPerson() throws Exception {
		HMPMetadataPersonIdVsSiteTableGenerator generator = new HMPMetadataPersonIdVsSiteTableGenerator();
		// Builds a 12-column row template. Each row overwrites the cells at PATIENTID_INDEX + 2
		// and SITE_INDEX + 2, so both indices must stay below 10. Person p1 appears with Stool and
		// then Saliva, and only Stool is written for p1.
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
		generator.setInputLocation(tmp.write("pds.metadata.extended", rows.toString()));
		generator.setOutputLocation(tmp.path("HMPPersonIdVsInfos.txt"));
		generator.parse();
		assertEquals("p1\tStool\np2\tTongue_dorsum\n", read(tmp.path("HMPPersonIdVsInfos.txt")));
	}

	/**
	 * Builds one tab-separated gene line. It starts with the id, a gene name ending in _1, 900,
	 * COG1, K1 and map1. Three blocks follow, headed blastp, blastp and blastn, each with a taxon,
	 * an x, a comma-separated lineage and its ranks. A block of "-" stands for no entry.
	 */
	static String geneInfoLine(String id, String nrTaxon, String nrLineage, String nrRanks, String protTaxon,
			String protLineage, String protRanks) {
		return id + "\tgene" + id + "_1\t900\tCOG1\tK1\tmap1\tblastp\t" + nrTaxon + "\tx\t" + nrLineage + "\t" + nrRanks
				+ "\tblastp\t" + protTaxon + "\tx\t" + protLineage + "\t" + protRanks + "\tblastn\t-\t-\t-\t-\n";
	}

	/**
	 * Gene 1's two lineages agree down to Clostridiales and then split into Ruminococcaceae and
	 * Lachnospiraceae; gene 2 has only its first block filled.
	 */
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
		parser.setInputLocation(tmp.write("genes.infor", geneInfo()));
		parser.setOutputLocation(tmp.path("gene.tab"));
		parser.setParseCOGs(true);
		parser.setParseKOs(true);
		parser.setParseMaps(true);
		parser.parse();
		// Each line keeps the id, the gene name without its _1 suffix, the length, and the COG, KO
		// and map columns chosen by the three flags.
		assertEquals("1\tgene1\t900\tCOG1\tK1\tmap1\n2\tgene2\t900\tCOG1\tK1\tmap1\n", read(tmp.path("gene.tab")));
	}

	@Test
	public void metaHITTaxonVsGeneLinkerTakesLeastCommonAncestorUpToClass() throws Exception {
		MetaHITTaxonVsGeneLinker linker = new MetaHITTaxonVsGeneLinker();
		linker.setInputLocation(tmp.write("genes.infor", geneInfo()));
		linker.setOutputLocation(tmp.path("geneVsTaxon.txt"));
		// Gene 1's common ancestor is at order, below CLASS, and is written as Clostridiales.
		linker.setMaxLeastCommonAncestorRank(TaxonomyProvider.CLASS);
		linker.setMergeStrategy(MetaHITTaxonVsGeneLinker.LEAST_COMMON_ANCESTOR_NR_PROT);
		linker.setCountTaxonAlsoWhenPresentInOnlyOneDB(true);
		linker.parse();
		// gene 1: NR and protein disagree below the order, so their common order is kept; gene 2: NR only
		assertEquals("1\tClostridiales\n2\tBacteroides\n", read(tmp.path("geneVsTaxon.txt")));
	}

	@Test
	public void metaHITTaxonVsGeneLinkerTakesProteinTaxonOfGeneAbsentFromNR() throws Exception {
		MetaHITTaxonVsGeneLinker linker = new MetaHITTaxonVsGeneLinker();
		// Gene 3 has "-" for NR; with countTaxonAlsoWhenPresentInOnlyOneDB true, its protein taxon
		// Blautia alone is enough to be written.
		linker.setInputLocation(tmp.write("genes.infor", geneInfoLine("3", "-", "-", "-", "Blautia",
				"root,Bacteria,Firmicutes,Clostridia,Clostridiales,Lachnospiraceae,Blautia",
				"no rank,superkingdom,phylum,class,order,family,genus")));
		linker.setOutputLocation(tmp.path("geneVsTaxon.txt"));
		linker.setMaxLeastCommonAncestorRank(TaxonomyProvider.CLASS);
		linker.setMergeStrategy(MetaHITTaxonVsGeneLinker.LEAST_COMMON_ANCESTOR_NR_PROT);
		linker.setCountTaxonAlsoWhenPresentInOnlyOneDB(true);
		linker.parse();
		assertEquals("3\tBlautia\n", read(tmp.path("geneVsTaxon.txt")));
	}

	@Test
	public void meganTaxonomyListGivesAssignedTaxa() throws Exception {
		MeganTaxonomyListParser parser = new MeganTaxonomyListParser();
		parser.setInputLocation(tmp.write("megan-ex.txt",
				"root; Bacteria; Bacteroides; 12\nroot; Not assigned; 3\nroot; Bacteria; Clostridium; 4\n"));
		parser.parse();
		assertEquals("[Bacteroides, Clostridium]", new java.util.TreeSet<String>(parser.getTaxa()).toString());
	}

	@Test
	public void goduleParserMapsModulesToKOs() throws Exception {
		GoduleParser parser = new GoduleParser();
		parser.setInputLocation(tmp.write("module_full.txt",
				"MF0004\tmodule four\nK00001,K00002\n///\nMF0005\tmodule five\nK00003\tK00004\n///\n"));
		parser.setOutputLocation("");
		parser.parse();
		assertEquals("[K00001, K00002]", new java.util.TreeSet<String>(parser.getGoduleVsKOs().get("MF0004")).toString());
		assertEquals("[K00003, K00004]", new java.util.TreeSet<String>(parser.getGoduleVsKOs().get("MF0005")).toString());
	}

	@Test
	public void mouseGutMicrobesKeepsTaxaOfTwoSources() throws Exception {
		MouseGutMicrobesParser parser = new MouseGutMicrobesParser();
		// With at least two sources required, Lactobacillus (in-house and QIIME lists) and
		// Escherichia (QIIME and lean lists) are kept. Bacteroides, found only in the obese list,
		// and "uncultured", found only in the lean list, are dropped.
		parser.readInHouseMouseMicrobeList(tmp.write("mice_bacs.txt", "Bacteria;Firmicutes;Lactobacillus\nBacteria;Bacteroidetes;?\n"));
		parser.readCrawfordQiimeMouseMicrobeList(tmp.write("qiime.txt",
				"1\t0\t0\t0\t0\t0\t0\t0\t0\t0\tBacteria;Firmicutes;Lactobacillus\n2\t0\t0\t0\t0\t0\t0\t0\t0\t0\tBacteria;Proteobacteria;Escherichia\n"));
		parser.readTurnbaughMGRASTLeanMouseMicrobeList(tmp.write("lean.organism", "Escherichia coli K12\nuncultured bacterium\n"));
		parser.readTurnbaughMGRASTObeseMouseMicrobeList(tmp.write("obese.organism", "Bacteroides fragilis NCTC\n"));
		parser.keepOnlyTaxaSupportedByAtLeastNSources(2);
		parser.writeMicrobeList(tmp.path("mouse-gut-microbes.txt"));
		String list = read(tmp.path("mouse-gut-microbes.txt"));
		assertTrue(list, list.contains("Escherichia") && list.contains("Lactobacillus"));
		assertTrue(list, !list.contains("Bacteroides") && !list.contains("uncultured"));
	}

	@Test
	public void operonCollectorWritesOperonsOfAllSpecies() throws Exception {
		File kwn = tmp.newFolder("kwn");
		// "7\tlacZ,lacY,lacA" in Ecoli.kwn becomes "7_Ecoli\tlacZ;lacY;lacA": the id gets the file
		// name without .kwn, and the genes are joined with ";". readme.txt adds nothing.
		tmp.write("kwn/Ecoli.kwn", "7\tlacZ,lacY,lacA\n");
		tmp.write("kwn/readme.txt", "not an operon file\n");
		OperonCollector collector = new OperonCollector(kwn.getPath());
		collector.setOutputFile(tmp.path("knownOperons.txt"));
		collector.generatePathwayinferenceInputFile();
		assertEquals("7_Ecoli\tlacZ;lacY;lacA\n", read(tmp.path("knownOperons.txt")));
	}

	@Test
	public void seedSubsystemJobsGoFromDownloadToKeggGenesAndECs() throws Exception {
		SubsystemComplexPreprocessor preprocessor = new SubsystemComplexPreprocessor();
		// The preprocessor drops the block from //diagram to //end and the sequence part from ">"
		// to "//". It keeps the two header lines, the gene row and the separator line.
		preprocessor.setInputLocation(tmp.write("subsystems.complex", "Glycolysis\nmaster:JDoe started\n"
				+ "fig|83333.1.peg.1\tx,kegg:eco:b0001\n//diagram\nbox\n//end\n>fig|1.1\nMKV\n//\n########################\n"));
		preprocessor.setOutputLocation(tmp.path("subsystem_simple.txt"));
		preprocessor.parse();
		assertEquals("Glycolysis\nmaster:JDoe started\nfig|83333.1.peg.1\tx,kegg:eco:b0001\n########################\n",
				read(tmp.path("subsystem_simple.txt")));

		SubsystemsComplexParser parser = new SubsystemsComplexParser();
		parser.setInputLocation(tmp.path("subsystem_simple.txt"));
		// In this mode each subsystem name is paired with the text after "kegg:" in its gene rows:
		// Glycolysis with eco:b0001.
		parser.setMode(SubsystemsComplexParser.SUBSYSTEM_VERSUS_KEGGGENES_MODE);
		parser.setOutputLocation(tmp.path("subsystem_versus_kegggene.txt"));
		parser.parse();
		assertEquals("Glycolysis\teco:b0001\n", read(tmp.path("subsystem_versus_kegggene.txt")));

		Subsystems2PegParser pegParser = new Subsystems2PegParser();
		pegParser.setInputLocation(tmp.write("subsystems2peg", "Glycolysis\tHexokinase (EC 2.7.1.1)\tfig|1\nOther\tno enzyme\tfig|2\n"));
		pegParser.setOutputLocation(tmp.path("subsystemsVsEC.txt"));
		pegParser.parse();
		assertEquals("Glycolysis\t2.7.1.1\n", read(tmp.path("subsystemsVsEC.txt")));
	}

	@Test
	public void subsystems2PegParserTakesOnlyTheNumberAfterEC() throws Exception {
		Subsystems2PegParser pegParser = new Subsystems2PegParser();
		// The first role has the letters EC only inside "ECF", with no number after them, and
		// writes nothing; only the Hexokinase line gives 2.7.1.1.
		pegParser.setInputLocation(tmp.write("subsystems2peg", "Sigma factors\tRNA polymerase sigma factor RpoE, ECF subfamily\tfig|3\n"
				+ "Glycolysis\tHexokinase (EC 2.7.1.1)\tfig|1\n"));
		pegParser.setOutputLocation(tmp.path("subsystemsVsEC.txt"));
		pegParser.parse();
		assertEquals("Glycolysis\t2.7.1.1\n", read(tmp.path("subsystemsVsEC.txt")));
	}

	@Test
	public void geneInfoFileGivesTaxonAndGeneVsTaxonTables() throws Exception {
		String info = tmp.write("genes.infor", geneInfo());
		// Both jobs take only the input path and write taxon.tab and the three gene_vs_taxon
		// tables into the working directory. The files are therefore read by relative name and
		// deleted in finally, so a failed assertion leaves nothing behind.
		try {
			new MetaHITTaxonTableParser(info).createTaxonTable();
			new MetaHITTaxonVsGeneParser(info).createGeneVsTaxonTables();
			String taxa = read("taxon.tab");
			assertEquals("taxon\trank\tlineage\tlineage_ranks", taxa.split("\n")[0]);
			assertEquals(true, taxa.contains("\nClostridiales\torder\troot,Bacteria,Firmicutes,Clostridia,Clostridiales\t"
					+ "no rank,superkingdom,phylum,class,order\n"));
			// 15 lines = a header plus 14 distinct taxa. Gene 1's first lineage gives 7 taxa, its
			// second adds Lachnospiraceae and Blautia, and gene 2's lineage adds 5
			// Bacteroidetes-side taxa.
			assertEquals(15, taxa.split("\n").length);
			assertEquals("1\tRuminococcus\n2\tBacteroides\n", read("gene_vs_taxon_nr.tab"));
			assertEquals("1\tBlautia\n", read("gene_vs_taxon_protein.tab"));
			// Every blastn block is "-", so the genome table is empty.
			assertEquals("", read("gene_vs_taxon_genome.tab"));
		} finally {
			for (String file : new String[] {"taxon.tab", "gene_vs_taxon_nr.tab", "gene_vs_taxon_protein.tab", "gene_vs_taxon_genome.tab"})
				new File(file).delete();
		}
	}
}
