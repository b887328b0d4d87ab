/*
 * Splits a tab-delimited gene profiling table, with gene ids in its first column and one sample
 * per further header column, into per-sample files and database tables. createInputTables writes
 * each sample's gene and count columns to <sample>.tab in the table directory by running a
 * generated bash/awk script. loadGeneProfilingTableIntoDB then loads each file into <sample>_count
 * and, unless only count tables are wanted, joins it with a gene-vs-taxon table into
 * <sample>_taxon. Both passes walk the header read in the constructor and apply the same skip set
 * and test limit, and both only log an error while no table directory is set.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.CommandExecutor;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.util.FileTools;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * Parse the large gene profiling input table into separate sample (column) specific tables
 * 
 * 
 */

public class SampleGeneAndCountTableParser {

	// private constants
	private static String CREATE_TABLE = "CREATE TABLE";
	/**
	 * Column layout for a per-sample count table; the primary key on gene_id allows each gene id
	 * only once per sample table.
	 */
	private static String SAMPLE_COUNT_TABLE = "(gene_id INT, count INT, PRIMARY KEY (gene_id))";
	private static String LOAD_DATA_FROM_FILE = "LOAD DATA infile";
	private static String INTO_TABLE = "INTO TABLE";
	/**
	 * Same layout as the count table plus the taxon name that the join fills in.
	 */
	private static String SAMPLE_COUNT_TAXON_TABLE = "(gene_id INT, count INT, taxon_name VARCHAR(60), PRIMARY KEY (gene_id))";
	private static String INSERT_INTO = "INSERT INTO";
	private static String SELECT = "SELECT";
	private static String DROP_TABLE = "DROP TABLE";
	/**
	 * Extension of the per-sample files that createInputTables writes and loadDataIntoTable reads
	 * back.
	 */
	private static String TABLE_FILE_SUFFIX = ".tab";

	// public constants
	public static String COUNT_DB_TABLE_SUFFIX = "_count";
	/**
	 * Appended to a sample name to name its joined count-and-taxon table, just as the count suffix
	 * above names its count table.
	 */
	public static String TAXON_DB_TABLE_SUFFIX = "_taxon";
	/**
	 * Mapping tables that can be passed to setGeneVsTaxonTable; the join expects the chosen one to
	 * have gene_id and taxon_name columns.
	 */
	public static String GENE_VS_TAXON_NR = "gene_vs_taxon_nr";
	public static String GENE_VS_TAXON_PROT = "gene_vs_taxon_protein";
	public static String GENE_VS_TAXON_GENOME = "gene_vs_taxon_genome";
	public static String GENE_VS_TAXON_LCA_NRPROT_CLASS = "gene_vs_taxon_lca_nrprot_class";

	public static String DEFAULT_GENE_VS_TAXON_TABLE = GENE_VS_TAXON_LCA_NRPROT_CLASS;

	// private variables
	private String _geneProfileLocation = ""; // contains header
	/**
	 * Index 0 is the gene column, so both loops start at index 1, and each later entry is a sample
	 * name used in file and table names.
	 */
	private String[] _header; // first element is gene column
	/**
	 * Entries are compared with header names; a listed sample gets neither a file nor tables.
	 */
	private Set<String> _samplesToSkip = new HashSet<String>();
	private String _tableDirectory = "";
	/**
	 * Written between gene id and count in each per-sample file; a tab matches the default field
	 * separator of LOAD DATA.
	 */
	private String _delimiter = "\t";
	private String _geneVsTaxonTable = DEFAULT_GENE_VS_TAXON_TABLE;
	/**
	 * When true, count tables are created and loaded and the taxon join is skipped.
	 */
	private boolean _createCountTables = false;
	/**
	 * When true, count tables are created, used for the taxon join and then dropped.
	 */
	private boolean _tmpCountTables = false;
	private Logger _logger = Logger.getLogger(getClass().getPackage().getName());
	/**
	 * Zero disables the limit; a positive n lets both loops handle header columns 1 to n and exits
	 * the JVM on reaching column n+1, e.g. 2 processes the first two samples.
	 */
	private int _testNumber = 0;

	// constructor
	public SampleGeneAndCountTableParser(String geneProfileLocation) {
		_geneProfileLocation = geneProfileLocation;
		// Only the header line is read here; the data rows are read later by awk, not by Java.
		_header = FileTools.getFirstNLineOfFile(_geneProfileLocation, 1, "").split("\t");
	}

	public void createInputTables() {
		if (!getTableDirectory().isEmpty()) {
			for (int colIndex = 1; colIndex < _header.length; colIndex++) {
				if (colIndex > getTestNumber() && getTestNumber() > 0)
					System.exit(0);
				if (!getSamplesToSkip().contains(_header[colIndex])) {
					// For each sample the script changes into the table directory, prints the gene
					// and sample columns to an intermediate file, copies all but its header row
					// (FNR>1) to <sample>.tab and removes the intermediate file.
					String shellScriptContent = "#!/bin/bash\n";
					shellScriptContent += "cd " + shellQuote(getTableDirectory()) + "\n";
					// awk numbers fields from 1 while header indices start at 0, so header index
					// 1, the first sample, becomes awk field $2, printed after gene field $1.
					shellScriptContent += "awk -F'[" + "\t" + "]' '{print $1 \"" + _delimiter
							+ "\" $" + (colIndex + 1) + "}' " + shellQuote(_geneProfileLocation) + " > "
							+ shellQuote(_header[colIndex] + "_withHeader") + " \n";
					shellScriptContent += "awk 'FNR>1' " + shellQuote(_header[colIndex] + "_withHeader") + "  > "
							+ shellQuote(_header[colIndex] + TABLE_FILE_SUFFIX) + "\n";
					shellScriptContent += "rm " + shellQuote(_header[colIndex] + "_withHeader") + " \n";
					String shellScriptName = "shellScript_" + DiverseTools.getTempFileName() + ".sh";
					IOTools.exportStringToFile(shellScriptContent, getTableDirectory()
							+ PathwayinferenceConstants.PATH_SEPARATOR + shellScriptName);
					DiverseTools.makeScriptExecutable(shellScriptName, getTableDirectory());
					// bash -x traces each command; the table directory is the working directory,
					// and the script file is deleted once call returns.
					String[] cmd = {
							"bash",
							"-x",
							getTableDirectory() + PathwayinferenceConstants.PATH_SEPARATOR
									+ shellScriptName };
					CommandExecutor executor = new CommandExecutor(cmd, getTableDirectory(), false);
					executor.call();
					IOTools.deleteFileInDirectory(shellScriptName, getTableDirectory());
				} else
					getLogger().info("Skipping sample " + _header[colIndex]);
			}
		} else
			getLogger().error("Specify directory of input tables first (/tmp directory is recommended)!");
	}

	/**
	 * Wraps a value in single quotes for bash, turning each embedded quote into '\'' (close,
	 * escaped quote, reopen); e.g. a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Creates an empty count table; a SQL or driver error is only printed, so the following load
	 * still runs.
	 */
	private void createSampleSpecificGeneCountTable(String tableName) {
		String statement = CREATE_TABLE + " `" + tableName + "` " + SAMPLE_COUNT_TABLE;
		getLogger().debug(statement);
		try {
			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection()
					.prepareStatement(statement);
			stmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the file by removing the count suffix, e.g. S1_count gives <dir>/S1.tab; replace
	 * removes every occurrence of the suffix. Unlike the other helpers, errors here are rethrown
	 * as IllegalStateException, which ends the loading loop.
	 */
	private void loadDataIntoTable(String tableName) {
		String dataFile = tableName.replace(COUNT_DB_TABLE_SUFFIX, "");
		String fileLocation = getTableDirectory() + PathwayinferenceConstants.PATH_SEPARATOR + dataFile
				+ TABLE_FILE_SUFFIX;
		// Without LOCAL, LOAD DATA INFILE reads the path on the database server's host, so the
		// table directory must be reachable there.
		String statement = LOAD_DATA_FROM_FILE + " '" + fileLocation + "' " + INTO_TABLE + " `" + tableName
				+ "`";
		getLogger().debug(statement);
		try {
			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection()
					.prepareStatement(statement);
			stmt.execute();
		} catch (SQLException e) {
			throw new IllegalStateException("Could not load data into table " + tableName, e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Could not load data into table " + tableName, e);
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the <sample>_taxon table; errors are printed and the run goes on.
	 */
	private void createSampleSpecificGeneCountAndTaxonTable(String tableName) {
		String statement = CREATE_TABLE + " `" + tableName + "` " + SAMPLE_COUNT_TAXON_TABLE;
		getLogger().debug(statement);
		try {
			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection()
					.prepareStatement(statement);
			stmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The inner join keeps only genes found in the mapping table, e.g. gene 5 in S1_count with a
	 * mapping row for gene 5 yields (5, count, taxon_name); since the target keys on gene_id, the
	 * mapping table needs at most one row per gene for the insert to succeed.
	 */
	private void loadJoinIntoSampleSpecificGeneCountAndTaxonTable(String tempTableName, String tableName) {
		String statement = INSERT_INTO + " `" + tableName + "` " + SELECT + " `" + tempTableName
				+ "`.gene_id,count,taxon_name from `" + tempTableName + "` join " + getGeneVsTaxonTable() + " on "
				+ getGeneVsTaxonTable() + ".gene_id=`" + tempTableName + "`.gene_id";
		getLogger().debug(statement);
		try {
			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection()
					.prepareStatement(statement);
			stmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Errors while dropping are only printed.
	 */
	private void dropTable(String tableName) {
		String statement = DROP_TABLE + " `" + tableName + "`";
		getLogger().debug(statement);
		try {
			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection()
					.prepareStatement(statement);
			stmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The flags choose the steps for each sample S1: with createCountTables, S1_count is created
	 * and loaded only; with tmpCountTables alone, S1_count is created, loaded, joined into
	 * S1_taxon and dropped; with neither, S1_count must already exist, is loaded and is kept. The
	 * .tab files must already exist from createInputTables.
	 */
	public void loadGeneProfilingTableIntoDB() {
		if (!getTableDirectory().isEmpty()) {
			// count and optional taxon tables
			String dbCountTableName = "";
			String dbTaxonTableName = "";
			for (int colIndex = 1; colIndex < _header.length; colIndex++) {
				if (colIndex > getTestNumber() && getTestNumber() > 0)
					System.exit(0);
				if (!getSamplesToSkip().contains(_header[colIndex])) {
					dbCountTableName = _header[colIndex] + COUNT_DB_TABLE_SUFFIX;
					dbTaxonTableName = _header[colIndex] + TAXON_DB_TABLE_SUFFIX;

					if (_tmpCountTables || _createCountTables)
						createSampleSpecificGeneCountTable(dbCountTableName);
					loadDataIntoTable(dbCountTableName);
					if (!_createCountTables) {
						// create count and taxon table
						createSampleSpecificGeneCountAndTaxonTable(dbTaxonTableName);
						// get the data from the count table and load into taxon table
						loadJoinIntoSampleSpecificGeneCountAndTaxonTable(dbCountTableName, dbTaxonTableName);
						// drop count table if it was only supposed to be temporary
						if (_tmpCountTables)
							dropTable(dbCountTableName);
					}
				} else
					getLogger().info("Skipping table " + _header[colIndex]);
			}
		} else
			getLogger().error("Create the required tables first in a selected directory!");
	}

	// SETTERS AND GETTERS
	
	public void setGeneVsTaxonTable(String geneVsTaxonTable) {
		_geneVsTaxonTable = geneVsTaxonTable;
	}
	
	public String getGeneVsTaxonTable() {
		return _geneVsTaxonTable;
	}
	
	/**
	 * Must be a non-empty path before either pass runs.
	 */
	public void setTableDirectory(String tableDirectory) {
		_tableDirectory = tableDirectory;
	}

	public String getTableDirectory() {
		return _tableDirectory;
	}

	/**
	 * Keeps the given set itself, so later changes by the caller change which samples are skipped.
	 */
	public void setSamplesToSkip(Set<String> samplesToSkip) {
		_samplesToSkip = samplesToSkip;
	}

	public Set<String> getSamplesToSkip() {
		return _samplesToSkip;
	}

	public void setCreateCountTables(boolean createCountTables) {
		_createCountTables = createCountTables;
	}

	public boolean isCreateCountTables() {
		return _createCountTables;
	}

	public void setTmpCountTables(boolean tmpCountTables) {
		_tmpCountTables = tmpCountTables;
	}

	public boolean isTmpCountTables() {
		return _tmpCountTables;
	}

	public void setTestNumber(int testNumber) {
		_testNumber = testNumber;
	}

	public int getTestNumber() {
		return _testNumber;
	}

	public void setLogger(Logger logger) {
		_logger = logger;
	}

	public Logger getLogger() {
		return _logger;
	}

	/**
	 * Builds count tables only, from .tab files expected in /tmp, since createInputTables is not
	 * called here.
	 */
	public static void main(String[] args) {
		String inputLocation = "/home/user/UniGenes_177_V2_sample.gene_profiling";
		String tableDir = "/tmp";
		SampleGeneAndCountTableParser parser = new SampleGeneAndCountTableParser(inputLocation);
		parser.setTableDirectory(tableDir);
		parser.setCreateCountTables(true);
		parser.loadGeneProfilingTableIntoDB();

	}
}
