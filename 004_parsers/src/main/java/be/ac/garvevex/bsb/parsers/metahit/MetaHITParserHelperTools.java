/*
 * Prepares MetaHIT sample data for database use. It builds gene and taxon tables from a gene info
 * file and collects sample identifiers, either from gene profiling file headers or from the sample
 * database. It also renames or retypes the per-sample tables and identifiers so that the two
 * sources line up. Every database helper borrows the single shared connection from
 * MetaHITSampleDBConnector and closes it in its finally block, so one helper must not run while
 * another still holds that connection.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnListParser;
import be.ac.garvevex.bsb.cooccurrence.util.FileTools;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class MetaHITParserHelperTools {

	
	/**
	 * Reads only the id column; getSortedSamplesFromMetaHITDB sorts the result in Java, not in
	 * SQL.
	 */
	private static String SELECT_SAMPLE = "select sample.id from sample";
	public static String DANISH_ID_REGEXP="(MH)^R[\\d]{4}";
	
	
	/**
	 * Action keys accepted by changeSampleTableColumnTypes: the first widens each sample table's
	 * taxon_name column, the second renames each sample table by appending the taxon suffix.
	 */
	public static String TAXON_TYPE_TO_VARCHAR_ACTION = "varchar";
	public static String SAMPLE_TABLE_RENAME_ACTION = "append_taxon";
	
	/**
	 * Gene profiling files are recognised by this name ending, matched with endsWith, so a file
	 * named "MH_profiling" qualifies.
	 */
	private static String GENE_PROFILE_TABLE_SUFFIX =  "profiling";
 	private static Logger logger = Logger.getLogger(MetaHITParserHelperTools.class.getPackage().getName());

	
	/**
	 * Runs three parsers in sequence on the same input. The gene parser writes gene.tab in the
	 * working directory with COG, KO and map parsing enabled, then the taxon table and the
	 * gene-versus-taxon tables are created from the same file.
	 */
	public static void generateDBTablesFromGeneInfoFile(String geneInfoFile){
		
			MetaHITGeneTableParser geneParser = new MetaHITGeneTableParser();
			geneParser.setInputLocation(geneInfoFile);
			geneParser.setOutputLocation("gene.tab");
			
			geneParser.setParseCOGs(true);
			geneParser.setParseKOs(true);
			geneParser.setParseMaps(true);
			// creates the gene tab file which will be the basis for the database table
			geneParser.parse();
			
			MetaHITTaxonTableParser taxonParser = new MetaHITTaxonTableParser(geneInfoFile);
			taxonParser.createTaxonTable();
			MetaHITTaxonVsGeneParser parser = new MetaHITTaxonVsGeneParser(geneInfoFile); 
			parser.createGeneVsTaxonTables();
		
		}
	
	/**
	 * Treats each sample identifier found in the profiling folder as a table name and runs one
	 * statement per table; for sample MH0001 with the varchar action this is "alter table `MH0001`
	 * modify taxon_name VARCHAR(60)". A SQLException ends the loop and is rethrown unchecked after
	 * the connection is closed, so tables handled earlier stay changed.
	 */
	public static void changeSampleTableColumnTypes(String metahitFolder,String action){
		String statement="";
		try {
			List<String> samples = getSortedSamplesFromMetaHitFolder(metahitFolder);
			for(String sample : samples){
				if(action.equals(MetaHITParserHelperTools.TAXON_TYPE_TO_VARCHAR_ACTION)){
	
					statement = "alter table `"+sample+"` modify taxon_name VARCHAR(60)";
				}
				
				else if(action.equals(MetaHITParserHelperTools.SAMPLE_TABLE_RENAME_ACTION)){
					statement = "rename table `"+sample+"` to `"+sample+SampleGeneAndCountTableParser.TAXON_DB_TABLE_SUFFIX+"`";
				}
				// A new prepared statement is made for each table on the shared connection.
				PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection().prepareStatement(statement);

				stmt.execute();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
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
	 * Merges the sample columns of all profiling files: for a header "gene\tMH0001\tMH0002" the
	 * first column is skipped and MH0001 and MH0002 are added. The set drops identifiers repeated
	 * across files, and the list comes back in natural string order. A missing, non-directory or
	 * unreadable folder is logged and yields an empty list.
	 */
	public static List<String> getSortedSamplesFromMetaHitFolder(String geneProfilingDirectory){
		String header = "";
		String[] sampleIDs;
		List<String> sortedSamples = new ArrayList<String>();
		Set<String> samples = new HashSet<String>();
		

		File geneProfilingDir = new File(geneProfilingDirectory);

		if(!geneProfilingDir.exists() || !geneProfilingDir.isDirectory() || !geneProfilingDir.canRead()){
			logger.error("Cannot read files in directory "+geneProfilingDirectory+"!");
			return sortedSamples;
		}
		
		for (String file : geneProfilingDir.list()) {

			if (file.endsWith(GENE_PROFILE_TABLE_SUFFIX)) {

				// the header line holds the sample identifiers after the first column
				header = FileTools.getFirstNLineOfFile(geneProfilingDir
						+ PathwayinferenceConstants.PATH_SEPARATOR + file, 1, "");
				sampleIDs = header.split("\t");
				// Starts at 1 because column 0 of the header is not a sample.
				for (int index = 1; index < sampleIDs.length; index++)
					samples.add(sampleIDs[index]);

			}
		}
		
		sortedSamples.addAll(samples);
		Collections.sort(sortedSamples);
		
		return sortedSamples;
		
		
	}
	
	/**
	 * Sample identifier names in the sample database do not match the actual names of the 
	 * gene profiling files. This is why we have to rename the sample identifiers in the MetaHIT 
	 * sample database such that we can establish a match between the downloaded sample gene counts and
	 * MetaHIT metadata from the sample database.
	 * 
	 * @param sampleIdFile location of the sample identifier file stripped off from duplicates names 
	 */
	public static void renameSampleIdentifiersInSampleTable(String sampleIdFile,boolean dryRun){
		
		OneColumnListParser parser = new OneColumnListParser(sampleIdFile);
		List<String> sampleIds = parser.parse();
		String statement = "";
		String newSampleId = "";
		
		boolean skip=false;
		
		try {

			for(String sampleId : sampleIds){
				skip = false;
				if(sampleId.startsWith("V1")){
					// Joins the first two hyphen-separated pieces and appends "-0", so "V1.CD-3"
					// becomes "V1.CD3-0". Pieces after a second hyphen are dropped, and an
					// identifier without a hyphen makes index 1 throw
					// ArrayIndexOutOfBoundsException.
					newSampleId = sampleId.split("-")[0]+sampleId.split("-")[1]+"-0";
				}
				else if(sampleId.startsWith("O2")){
					// Only O2 identifiers followed directly by ".UC-" are rewritten the same way,
					// for example "O2.UC-5" to "O2.UC5-0". Other O2 identifiers, like every
					// identifier with any other prefix, are skipped.
					if(sampleId.split("O2")[1].startsWith(".UC-"))
						newSampleId = sampleId.split("-")[0]+sampleId.split("-")[1]+"-0";
					else
						skip=true;
				}
				else{
					skip=true;
				}
				if(!skip){
					// This concatenated form is only logged in a dry run; the real update binds
					// both values as parameters.
					statement = "update sample set id=\""+newSampleId+"\" where id=\""+sampleId+"\"";
					if(dryRun)
						logger.info(statement);
					else{
						PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection().prepareStatement("update sample set id=? where id=?");
						stmt.setString(1, newSampleId);
						stmt.setString(2, sampleId);
						stmt.execute();
					}
				}
				
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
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
	 * Returns every id from the sample table, sorted in Java. A SQLException is rethrown unchecked
	 * after the connection is closed, while a missing driver class is only printed and the empty
	 * list is returned.
	 */
	public static List<String> getSortedSamplesFromMetaHITDB(){
		
		String statement = SELECT_SAMPLE;
		logger.debug(statement);
		List<String> sortedSamples = new ArrayList<String>();
		
		try {
			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection().prepareStatement(statement);

			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				sortedSamples.add(rs.getString("id"));
			}
			rs.close();

			Collections.sort(sortedSamples);

		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				MetaHITSampleDBConnector.closeMetaHITSampleDBConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return sortedSamples;
			
	}
	
	
	
	/**
	 * Runs a live rename, not a dry run, with a fixed identifier file path.
	 */
	public static void main(String[] args) {

		String geneProfilingLocation = "/home/jdoe/";
		
		String sampleIdFile="/home/jdoe/samples.txt";
		MetaHITParserHelperTools.renameSampleIdentifiersInSampleTable(sampleIdFile,false);
	}
}
