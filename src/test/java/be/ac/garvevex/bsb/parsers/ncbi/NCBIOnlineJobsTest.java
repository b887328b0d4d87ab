/*
 * Runs the jobs that read NCBI taxonomy, genome and protein records. They work against
 * EntrezTaxonomyStandIn, which is started once for the class from two tab-separated tables written
 * to a class-level temporary folder. The eutils and www URL properties point at its port for all
 * tests and are cleared when the server stops. The linker tests export the output matrix and check
 * rows. The NCBIDBOnlineQueries tests call its static lookups directly. The FTP test also starts
 * GenomeFTPStandIn and, for its duration only, swaps the static host and axel path of
 * NCBIFTPClient.
 */
package be.ac.garvevex.bsb.parsers.ncbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

import be.ac.garvevex.bsb.parsers.genomesize.TaxonToGenomeSizeLinker;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIFTPClient;
import be.ac.garvevex.bsb.parsers.ncbi.NCBITaxonDBQueryResult;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

import stubs.ncbi.EntrezTaxonomyStandIn;
import stubs.ncbi.GenomeFTPStandIn;
import testsupport.TempFiles;

/** The jobs that read NCBI genome and protein records through NCBIDBOnlineQueries, on the Entrez stand-in. */
public class NCBIOnlineJobsTest {

	/**
	 * A class rule, so the taxonomy and record files last as long as the server that reads them;
	 * tmp is fresh for each test.
	 */
	@ClassRule
	public static TempFiles data = new TempFiles();

	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Static because the BeforeClass and AfterClass methods that start and stop the server are
	 * static.
	 */
	private static EntrezTaxonomyStandIn _standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Columns are taxon ID, parent ID, rank and name. The two strains 511145 and 386585 hang
		// under species 562, which lets a species query reach their genomes.
		String taxonomy = data.write("taxonomy.tsv", "1\t1\tno rank\troot\n2\t1\tsuperkingdom\tBacteria\n"
				+ "562\t2\tspecies\tEscherichia coli\n511145\t562\tno rank\tEscherichia coli str. K-12 substr. MG1655\n"
				+ "386585\t562\tno rank\tEscherichia coli O157:H7 str. Sakai\n1423\t2\tspecies\tBacillus subtilis\n"
				+ "666\t2\tspecies\tVibrio cholerae\n1322\t2\tspecies\tBlautia hansenii\n9606\t1\tspecies\tHomo sapiens\n");
		// Genome lines hold accession, taxon ID, length and title. Protein lines hold gi,
		// accession, taxon ID, title and sequence.
		String records = data.write("records.tsv",
				"genome\tNC_000913\t511145\t4641652\tEscherichia coli str. K-12 substr. MG1655 chromosome, complete genome\n"
				+ "genome\tNC_002695\t386585\t5498450\tEscherichia coli O157:H7 str. Sakai chromosome, complete genome\n"
				+ "genome\tNC_002128\t386585\t92721\tEscherichia coli O157:H7 str. Sakai plasmid pO157, complete sequence\n"
				+ "genome\tNZ_ABCD00000000\t562\t5100000\tEscherichia coli B DRAFT whole genome shotgun sequence\n"
				+ "genome\tNC_002505\t666\t2961149\tVibrio cholerae O1 chromosome I, complete sequence\n"
				+ "genome\tNC_002506\t666\t1072315\tVibrio cholerae O1 chromosome II, complete sequence\n"
				+ "genome\tNC_012920\t9606\t16569\tHomo sapiens mitochondrion, complete genome\n"
				+ "protein\t1786183\tAAC73113.1\t511145\taspartokinase I\t"
				+ "MRVLKFGGTSVANAERFLRVADILESNARQGQVATVLSAPAKITNHLVAMIEKTISGQDALPNISDAERIFAELLTGLAAAQ\n"
				+ "protein\t16127995\tNP_414542.1\t511145\tthr operon leader peptide\tMKRISTTITTTITITTGNGAG\n");
		_standIn = new EntrezTaxonomyStandIn(taxonomy, records);
		int port = _standIn.start(0);
		System.setProperty("ncbi.eutils.url", "http://127.0.0.1:" + port + "/entrez/eutils");
		System.setProperty("ncbi.www.url", "http://127.0.0.1:" + port);
	}

	@AfterClass
	public static void stopStandIn() {
		System.clearProperty("ncbi.eutils.url");
		System.clearProperty("ncbi.www.url");
		_standIn.stop();
	}

	@Test
	public void linkerQueriesNcbiForSpeciesMissingFromTheGenomeSizeTable() throws Exception {
		// Escherichia coli is missing from the merged matrix, so its size comes from the NCBI
		// queries. Homo sapiens has only a mitochondrion record. Blautia hansenii has no genome
		// record at all.
		TaxonToGenomeSizeLinker linker = new TaxonToGenomeSizeLinker(tmp.write("taxon.tab", "taxon\trank\n"
				+ "Escherichia coli\tspecies\nHomo sapiens\tspecies\nBlautia hansenii\tspecies\n"), "\t", 0,
				tmp.write("mergedMat.txt", "id\tname\tsize\tsource\n1423\tBacillus subtilis 168\t4215606\tncbi\n"), "\t");
		linker.setTaxonLevelColumn(1);
		linker.setLowestTaxonLevelInTaxonTableIsSpecies(true);
		linker.addGenomeSizesToTaxonTable();
		String out = new File(tmp.getRoot(), "taxonWithGenomeSize.txt").getPath();
		linker.getOutputMatrix().exportToFile(out);
		String table = read(out);
		// K-12 and Sakai (chromosome plus plasmid) are complete; the draft genome is left out
		assertTrue(table, table.contains("Escherichia coli\tspecies\t562.0\t5116411.5\t" + TaxonToGenomeSizeLinker.CURRENT_NCBI));
		// The only human record is an organelle, so no complete genome is left, and the size stays
		// 0.0.
		assertTrue(table, table.contains("Homo sapiens\tspecies\t9606.0\t0.0\t" + TaxonToGenomeSizeLinker.NCBI_GENOME_INCOMPLETE));
		// Taxon 1322 is named in the taxonomy but has no genome records.
		assertTrue(table, table.contains("Blautia hansenii\tspecies\t1322.0\t0.0\t" + TaxonToGenomeSizeLinker.NOT_PRESENT_IN_IMG_OR_NCBI));
	}

	@Test
	public void linkerKeepsTheTaxonTableHeaderAsItsHeaderRow() throws Exception {
		// No species flag is set here; the species is found in the merged matrix, so no query is
		// needed.
		TaxonToGenomeSizeLinker linker = new TaxonToGenomeSizeLinker(tmp.write("taxon.tab", "taxon\trank\nBlautia hansenii\tspecies\n"),
				"\t", 0, tmp.write("mergedMat.txt", "id\tname\tsize\tsource\n1322\tBlautia hansenii\t3000000\tncbi\n"), "\t");
		linker.setTaxonLevelColumn(1);
		linker.addGenomeSizesToTaxonTable();
		String out = new File(tmp.getRoot(), "taxonWithGenomeSize.txt").getPath();
		linker.getOutputMatrix().exportToFile(out);
		// The header row is the taxon table's own header, extended by three columns.
		assertEquals("taxon\trank\tNCBI_taxon_id\tGenome_size\tGenome_size_data_source\n"
				+ "Blautia hansenii\tspecies\t1322.0\t3000000.0\tncbi\n", read(out));
	}

	@Test
	public void ftpClientDownloadsGenomesGivenByOrganismName() throws Exception {
		// The client downloads through the axel program, so without it the test is skipped rather
		// than failed.
		Assume.assumeTrue("needs axel (Debian package axel)", new File("/usr/bin/axel").canExecute());
		File served = tmp.newFolder("served");
		// The file is served from a Bacteria folder under the served root.
		tmp.write("served/Bacteria/NC_000913.scaffold.fna.tgz", "scaffold of K-12");
		GenomeFTPStandIn ftp = new GenomeFTPStandIn(served.getPath());
		ftp.start(0, 0);
		System.setProperty("ncbi.filesearch.url", ftp.getFileSearchUrl());
		// The static host and axel path are global to the class, so they are saved here and
		// restored in finally for any later use of NCBIFTPClient.
		String ftpHost = NCBIFTPClient.FTP_HOST;
		String axelPath = NCBIFTPClient.AXEL_PATH;
		NCBIFTPClient.FTP_HOST = ftp.getFtpHost();
		NCBIFTPClient.AXEL_PATH = "/usr/bin";
		try {
			// The organism is given with underscores in place of spaces, as a genome folder name.
			NCBIFTPClient ftpClient = new NCBIFTPClient(tmp.write("orgFile.txt",
					"Escherichia_coli_str._K-12_substr._MG1655\n"), true);
			File genomes = new File(tmp.getRoot(), "genomes");
			ftpClient.setLocalGenomesFolder(genomes.getPath());
			ftpClient.downloadGenomes();
			assertEquals("scaffold of K-12", read(new File(genomes, "NC_000913.scaffold.fna.tgz").getPath()));
		} finally {
			NCBIFTPClient.FTP_HOST = ftpHost;
			NCBIFTPClient.AXEL_PATH = axelPath;
			System.clearProperty("ncbi.filesearch.url");
			ftp.stop();
		}
	}

	@Test
	public void proteinSequencesAndTaxonIdentifiersThroughEUtilities() {
		// One accession without a version and one RefSeq accession are asked for; the map is keyed
		// by the accession as given.
		Map<String, String> fasta = NCBIDBOnlineQueries.getProteinSequenceUsingEUtilities(Arrays.asList("AAC73113", "NP_414542.1"));
		// the sequence lines are joined; RefSeq records are headed "|ref|", which the "|gb|" test does not match
		assertEquals(">gi|1786183|gb|AAC73113.1| aspartokinase I [Escherichia coli str. K-12 substr. MG1655]\n"
				+ "MRVLKFGGTSVANAERFLRVADILESNARQGQVATVLSAPAKITNHLVAMIEKTISGQDALPNISDAERIFAELLTGLAAAQ", fasta.get("AAC73113"));
		// Only the GenBank record gets an entry, so the map has size 1.
		assertEquals(1, fasta.size());
		// The name is resolved to taxon ID 562, returned as a string.
		assertEquals("562", NCBIDBOnlineQueries.getOrganismIdentifiersUsingEUtilities(Arrays.asList("Escherichia coli")).get("Escherichia coli"));
	}

	@Test
	public void genomeEntriesAreSummedPerNameAndSingleOrganellesDropped() {
		// two chromosomes under one name make one genome; lengths are read without their thousands separators
		NCBITaxonDBQueryResult vibrio = NCBIDBOnlineQueries.getNCBITaxonGenomeSize(666);
		vibrio.removeSingleNonMainReplicatorsFromGenomeSizes();
		vibrio.removeAllNonCompleteGenomesFromGenomeSizes();
		// 2961149 + 1072315 = 4033464, and the median of that one genome is the sum itself.
		assertEquals(4033464.0, vibrio.getMedianCompletedGenomeSize(), 0.0);
		// the organelle line marks the mitochondrion as a non-main replicator without a main one
		NCBITaxonDBQueryResult human = NCBIDBOnlineQueries.getNCBITaxonGenomeSize(9606);
		// Success is true while any size is held, and it turns false once the only entry, the
		// mitochondrion, is removed.
		assertTrue(human.wasSuccessful());
		human.removeSingleNonMainReplicatorsFromGenomeSizes();
		assertFalse(human.wasSuccessful());
		// Taxon 1322 has no genome records, so the query is unsuccessful even before any
		// filtering.
		assertFalse(NCBIDBOnlineQueries.getNCBITaxonGenomeSize(1322).wasSuccessful());
	}

	@Test
	public void refSeqAccessionIsTheOneBeforeTheFirstTitleNamingTheOrganism() {
		// In records.tsv order, NC_002695 is the first O157:H7 title, ahead of its plasmid
		// NC_002128. NC_000913 is the first title of all that names Escherichia coli.
		assertEquals("NC_002695", NCBIDBOnlineQueries.getRefSeqGenomeAccessionNumberGivenOrganismName("Escherichia coli O157:H7"));
		assertEquals("NC_000913", NCBIDBOnlineQueries.getRefSeqGenomeAccessionNumberGivenOrganismName("Escherichia coli"));
		// No title names the organism, and the result is the empty string, not null.
		assertEquals("", NCBIDBOnlineQueries.getRefSeqGenomeAccessionNumberGivenOrganismName("Unknownia"));
	}
}
