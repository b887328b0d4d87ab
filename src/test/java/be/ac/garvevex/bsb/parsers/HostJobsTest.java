/*
 * Runs the two jobs that reach outside services, pointed at local data. RetrieveSeqClient reads a
 * FASTA file and a feature table from the folder named by the rsat.genomes system property.
 * NCBIFTPClient is sent to a GenomeFTPStandIn that serves a folder, through the
 * ncbi.filesearch.url property and its static FTP_HOST and AXEL_PATH fields. Each test restores
 * these JVM-wide settings in finally, so they cannot leak into later tests even when an assertion
 * fails.
 */
package be.ac.garvevex.bsb.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.read;

import be.ac.garvevex.bsb.parsers.ncbi.NCBIFTPClient;
import be.ac.garvevex.bsb.parsers.rsat.RetrieveSeqClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

import stubs.ncbi.GenomeFTPStandIn;
import testsupport.TempFiles;

/** The jobs that call outside services: RSAT retrieve-seq and the genome FTP download, through their stand-ins. */
public class HostJobsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	@Test
	public void retrieveSeqCutsOrfsOfBothStrandsFromTheLocalGenome() throws Exception {
		String org = "Desulfovibrio_vulgaris__Miyazaki_F__uid59089";
		// The contig's lines join into 33 bases. Feature 1 spans 3..11 on the direct strand,
		// giving ATGCCCGGG. Feature 2 spans 22..33 on the reverse strand: GGGATGAAATAG,
		// reverse-complemented, gives CTATTTCATCCC.
		tmp.write(org + ".fasta", ">NC_011769 chromosome\nAAATGCCCGGG\nTTTTAAACCCGGGATGAAATAG\n");
		tmp.write(org + ".feature.tab", "-- id\ttype\tname\tcontig\tstart\tend\tstrand\n"
				+ "YP_002437591.1\tCDS\tdvmF_0001\tNC_011769\t3\t11\tD\nYP_002437592.1\tCDS\tdvmF_0002\tNC_011769\t22\t33\tR\n");
		System.setProperty("rsat.genomes", tmp.getRoot().getPath());
		try {
			RetrieveSeqClient client = new RetrieveSeqClient();
			// Identifiers may be either the feature id or the name. YP_9 is in neither column and
			// gets no entry, so two results remain, each keyed by the identifier as it was given.
			client.setIdentifiers(new java.util.HashSet<String>(java.util.Arrays.asList("YP_002437591.1", "dvmF_0002", "YP_9")));
			client.setOrganism(org);
			client.retrieveSequencesOfSelectedIdentifiers();
			assertEquals(">YP_002437591.1|dvmF_0001|" + org + "|ORF\nATGCCCGGG", client.getIdVsFasta().get("YP_002437591.1"));
			assertEquals(">YP_002437592.1|dvmF_0002|" + org + "|ORF\nCTATTTCATCCC", client.getIdVsFasta().get("dvmF_0002"));
			assertEquals(2, client.getIdVsFasta().size());

			Map<String, String> idVsOrg = new HashMap<String, String>();
			idVsOrg.put("YP_002437592.1", org);
			RetrieveSeqClient multi = new RetrieveSeqClient();
			multi.setIdentifiersVsOrganism(idVsOrg);
			// The multi-organism call looks up each identifier's organism in the map and yields
			// the same FASTA text as the single-organism call.
			multi.retrieveSequencesOfSelectedIdentifiersFromMultipleOrganisms();
			assertEquals(client.getIdVsFasta().get("dvmF_0002"), multi.getIdVsFasta().get("YP_002437592.1"));

			// After this call the identifier set holds two entries, one per feature row, instead
			// of the three given above.
			client.retrieveAllOrfsInOrganism();
			assertEquals(2, client.getIdentifiers().size());
		} finally {
			System.clearProperty("rsat.genomes");
		}
	}

	@Test
	public void ftpClientDownloadsFilteredScaffoldOrElseContigArchives() throws Exception {
		// The test is skipped when the axel download tool is not installed, since AXEL_PATH is
		// pointed at /usr/bin.
		Assume.assumeTrue("needs axel (Debian package axel)", new File("/usr/bin/axel").canExecute());
		File served = tmp.newFolder("served");
		// NZ_A is served under two paths, and the HUMAN_MICROBIOM filter selects the first. NZ_B
		// has only a contig archive, which is taken instead. NZ_C is not served at all, so the
		// genomes folder ends with 2 files.
		tmp.write("served/HUMAN_MICROBIOM/Bacteria/NZ_A.scaffold.fna.tgz", "scaffold of A");
		tmp.write("served/OTHER/NZ_A.scaffold.fna.tgz", "other copy of A");
		tmp.write("served/HUMAN_MICROBIOM/Bacteria/NZ_B.contig.fna.tgz", "contigs of B");
		GenomeFTPStandIn standIn = new GenomeFTPStandIn(served.getPath());
		standIn.start(0, 0);
		System.setProperty("ncbi.filesearch.url", standIn.getFileSearchUrl());
		// The static fields are saved so finally can put them back for other tests.
		String ftpHost = NCBIFTPClient.FTP_HOST;
		String axelPath = NCBIFTPClient.AXEL_PATH;
		NCBIFTPClient.FTP_HOST = standIn.getFtpHost();
		NCBIFTPClient.AXEL_PATH = "/usr/bin";
		try {
			NCBIFTPClient ftpClient = new NCBIFTPClient(tmp.write("orgFile.txt", "NZ_A\nNZ_B\nNZ_C\n"), false);
			File genomes = new File(tmp.getRoot(), "genomes");
			ftpClient.setLocalGenomesFolder(genomes.getPath());
			ftpClient.setRemotePathFilter("HUMAN_MICROBIOM");
			ftpClient.setSkipGenomesAlreadyPresentInFolder(true);
			ftpClient.downloadGenomes();
			assertEquals("scaffold of A", read(new File(genomes, "NZ_A.scaffold.fna.tgz").getPath()));
			assertEquals("contigs of B", read(new File(genomes, "NZ_B.contig.fna.tgz").getPath()));
			assertEquals(2, genomes.list().length);
		} finally {
			NCBIFTPClient.FTP_HOST = ftpHost;
			NCBIFTPClient.AXEL_PATH = axelPath;
			System.clearProperty("ncbi.filesearch.url");
			standIn.stop();
		}
	}
}
