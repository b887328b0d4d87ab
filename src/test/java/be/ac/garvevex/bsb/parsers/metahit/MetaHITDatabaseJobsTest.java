/*
 * Runs the MetaHIT jobs against a live metahit2_sample database that is reached through the shared
 * connection of MetaHITSampleDBConnector. Before each test, the sample and MH0001 tables are
 * emptied and filled with two samples and three gene counts. After each test, those tables and the
 * gene-to-taxon table are emptied, and the per-sample tables are dropped. The execute and query
 * helpers take the connector's connection, run their SQL, and close it again, so the jobs under
 * test find no connection left open by the test.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import static org.junit.Assert.assertEquals;
import static testsupport.TempFiles.read;

import be.ac.garvevex.bsb.parsers.metahit.MetaHITMetadataProvider;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITParserHelperTools;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITSampleDBConnector;
import be.ac.garvevex.bsb.parsers.metahit.SampleGeneAndCountTableParser;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/**
 * The MetaHIT jobs on the metahit2_sample database (schema: 004_parsers/src/main/resources/metahit/metahit2_sample.sql),
 * reached at 127.0.0.1; skipped when the database cannot be reached.
 */
public class MetaHITDatabaseJobsTest {

	/**
	 * Gives each test its own files for the jobs that read input files or write output.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/**
	 * Runs the statements in order on one Statement. A failing statement throws before the close,
	 * which fails the test.
	 */
	private static void execute(String... statements) throws Exception {
		Statement statement = MetaHITSampleDBConnector.getMetaHITSampleDBConnection().createStatement();
		for (String sql : statements)
			statement.execute(sql);
		MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
	}

	/**
	 * Flattens the result into text: each row becomes "col1;", or "col1=col2;" when there are two
	 * or more columns. No rows gives "", which the table-existence check relies on.
	 */
	private static String query(String sql) throws Exception {
		ResultSet rs = MetaHITSampleDBConnector.getMetaHITSampleDBConnection().createStatement().executeQuery(sql);
		String result = "";
		while (rs.next())
			result += rs.getString(1) + (rs.getMetaData().getColumnCount() > 1 ? "=" + rs.getString(2) : "") + ";";
		MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
		return result;
	}

	@Before
	public void fillSamples() throws Exception {
		System.setProperty("metahit.db.host", System.getProperty("metahit.db.host", "127.0.0.1"));
		try {
			Connection connection = MetaHITSampleDBConnector.getMetaHITSampleDBConnection();
			// Through Assume, an invalid connection or an exception (next) marks the test as
			// skipped rather than failed when no server is reachable.
			Assume.assumeTrue(connection.isValid(5));
		} catch (Exception e) {
			Assume.assumeNoException("MariaDB with metahit2_sample not reachable", e);
		}
		// Each sample row holds id, gender, age and then three readings each for dia, sys and
		// pulse. MH0001 lacks one dia and one pulse reading. Its two Clostridium cellulolyticum
		// genes count 5 and 7.
		execute("delete from sample", "delete from MH0001",
				"insert into sample values ('V1.UC-1','m',50,80,82,85,120,121,125,60,62,61),"
						+ "('MH0001','f',40,70,null,75,110,112,115,null,70,72)",
				"insert into MH0001 values (1,5,'Clostridium cellulolyticum'),(2,7,'Clostridium cellulolyticum'),(3,2,'Bacteroides')");
	}

	@After
	public void emptyTables() throws Exception {
		// S1_count and S1_taxon are created by the gene-count loading test. Dropping them lets
		// that test create them again on the next run.
		execute("delete from sample", "delete from MH0001", "delete from gene_vs_taxon_lca_nrprot_class",
				"drop table if exists `S1_count`", "drop table if exists `S1_taxon`");
	}

	@Test
	public void connectorSumsCountsOfATaxonInASample() throws Exception {
		// 5 + 7 = 12; the single-column result is written as "12;".
		assertEquals("12;", query("select sum(`MH0001`.count) AS RESULT from `MH0001` where taxon_name=\"Clostridium cellulolyticum\""));
	}

	@Test
	public void metadataProviderWritesSamplesByMetadataWithMergedHeartBeats() throws Exception {
		MetaHITMetadataProvider provider = new MetaHITMetadataProvider();
		// Leaving age out means only gender and the merged readings stay, one row each, with the
		// samples as sorted columns.
		provider.getMetadataToOmit().add("metahit1_age");
		provider.setMergeHeartBeatMeasures(true);
		String out = new File(tmp.getRoot(), "methit2_metadata.txt").getPath();
		// For V1.UC-1: dia (80+82+85)/3 = 82.333, sys (120+121+125)/3 = 122.0, and pulse
		// (60+62+61)/3 = 61.0. MH0001 has sys (110+112+115)/3 = 112.333.
		provider.assembleMetaData(out);
		// a missing reading makes the average unknown
		assertEquals("samples\tMH0001\tV1.UC-1\nmetahit1_gender\tf\tm\ndia\tNaN\t82.333\nsys\t112.333\t122.0\npulse\tNaN\t61.0\n",
				read(out));
	}

	@Test
	public void helperToolsRenameSampleIdsOfTheSampleTable() throws Exception {
		// The file lists the sample IDs to rename; afterwards V1.UC-1 is stored as V1.UC1-0 and
		// MH0001 is unchanged.
		MetaHITParserHelperTools.renameSampleIdentifiersInSampleTable(tmp.write("samples.txt", "V1.UC-1\nMH0001\n"), false);
		assertEquals("MH0001;V1.UC1-0;", query("select id from sample order by id"));
		assertEquals("[MH0001, V1.UC1-0]", MetaHITParserHelperTools.getSortedSamplesFromMetaHITDB().toString());
	}

	@Test
	public void geneCountTablesAreLoadedAndJoinedWithTaxa() throws Exception {
		File tables = tmp.newFolder("tables");
		// the database server reads the table files itself
		tmp.getRoot().setExecutable(true, false);
		tables.setExecutable(true, false);
		tmp.write("tables/S1.tab", "1\t3\n2\t4\n").length();
		new File(tables, "S1.tab").setReadable(true, false);
		execute("insert into gene_vs_taxon_lca_nrprot_class values (1,'Clostridiales'),(2,'Bacteroides')");
		// The profiling header names the sample columns S1 and S2. S2 is skipped below, so only
		// S1.tab is loaded.
		SampleGeneAndCountTableParser parser = new SampleGeneAndCountTableParser(tmp.write("profiling", "gene\tS1\tS2\n"));
		parser.setTableDirectory(tables.getPath());
		parser.setSamplesToSkip(java.util.Collections.singleton("S2"));
		// With temporary count tables, S1_count is gone after loading; only S1_taxon is left,
		// holding the join of gene IDs from S1.tab with their taxa.
		parser.setTmpCountTables(true);
		parser.loadGeneProfilingTableIntoDB();
		assertEquals("1=Clostridiales;2=Bacteroides;", query("select gene_id, taxon_name from `S1_taxon` order by gene_id"));
		assertEquals("", query("show tables like 'S1_count'"));
	}
}
