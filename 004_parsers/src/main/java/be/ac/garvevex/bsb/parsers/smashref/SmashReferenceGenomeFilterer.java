package be.ac.garvevex.bsb.parsers.smashref;

import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Filters SMASH's reference database of genomes:
 * only the reference genomes of the query organisms listed in the organism file are collected.
 *
 */
public class SmashReferenceGenomeFilterer {
	
	/**
	 * The genomes that we want to list.
	 */
	private Set<Object> _queryOrganisms;
	/**
	 * All entries contained in the reference file.
	 */
	private Set<Object> _refOrganisms;
	/**
	 * The query organisms that we found in SMASH, ideally the number should be equal to the size of
	 * _queryOrganisms.
	 */
	private Set<Object> _queryOrgsContainedInSMASH;
	
	/**
	 * The path to the reference genome file
	 */
	private String _smashRefGenomeFile;
	
	/**
	 * Only the genomes that are needed by us.
	 */
	private String _filteredSmashRefGenomeFile;
	

	public static String REF_GENOME_DELIMITER = ">";
	
	protected Logger _logger;
	
	
	public SmashReferenceGenomeFilterer(String smashRefGenomeFile, String orgListFile) {
		
		_queryOrganisms = new HashSet<Object>();
		_refOrganisms = new HashSet<Object>();
		_queryOrgsContainedInSMASH = new HashSet<Object>();
		
		_smashRefGenomeFile = "";
		
		_filteredSmashRefGenomeFile = "";
		
		_logger = Logger.getLogger(getClass().getPackage().getName());
		
		// begin initialization
		ParserTools.checkFileLocation(smashRefGenomeFile);
		ParserTools.checkFileLocation(orgListFile);

		TwoColumnHashMapParser orgParser = new TwoColumnHashMapParser(orgListFile);
		HashMap orgNameVsNCBIId = orgParser.parse();
		
		for(Object orgName : orgNameVsNCBIId.keySet())
			_queryOrganisms.add(orgNameVsNCBIId.get(orgName.toString()).toString());
		
		_smashRefGenomeFile = smashRefGenomeFile;
		
	}
	
	public void parse() {
		goThroughFileLineByLine();
		
		// After this, _queryOrganisms holds only the queries that were not found in the reference
		// file.
		_queryOrganisms.removeAll(_refOrganisms);
		
		_logger.info(_queryOrgsContainedInSMASH.size()+" query organisms are contained in SMASH!");
	}
	
	/**
	 * Export the reference organisms to a one column file
	 */
	public void exportReferenceOrganismsToFile(String fileName) {
		ParserTools.exportCollectionToOneColumnFile(_refOrganisms, fileName);
	}
	
	/**
	 * Export the query genomes that are present in SMASH as well to a one column file.
	 * @param fileName
	 */
	public void exportQueryOrganismsContainedInSMASH(String fileName) {
		ParserTools.exportCollectionToOneColumnFile(_queryOrgsContainedInSMASH, fileName);
	}
	
	private void goThroughFileLineByLine() {
		
        String line = "";
        String refGenomeId = "";
        BufferedReader fileReader = null;
        // this is the writer for the filtered reference genome file
        PrintWriter fileWriter = null;
        boolean exportLine = false;
		
		try {
			fileReader = new BufferedReader((new FileReader(_smashRefGenomeFile)));
			
            // The output path must be set with setFilteredSmashRefGenomeFile before parse(). If
            // the file cannot be opened, the error is only printed.
            fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(getFilteredSmashRefGenomeFile())));
            
			while((line = fileReader.readLine()) != null) {
	
				if(line.startsWith(REF_GENOME_DELIMITER)) {
					// The id is the second dot-separated field of the header. For example,
					// ">abc.123.x" gives "123". A header without a dot keeps its whole text minus
					// ">".
					refGenomeId = line.replace(">", "");
					if(refGenomeId.contains("."))
						refGenomeId = refGenomeId.split("\\.")[1];
					_logger.info("Processing genome "+refGenomeId);
					_refOrganisms.add(refGenomeId);
					
					if(!_queryOrganisms.contains(refGenomeId)) {
						exportLine = false;
						
					}
					else {
						_queryOrgsContainedInSMASH.add(refGenomeId);
						fileWriter.print(line+"\n");
						fileWriter.flush();
						exportLine = true;
					}
					
				}
				else {
					// exportLine carries the decision made at the last header, so sequence lines
					// follow their header in or out. Lines before the first header are never
					// written.
					if(exportLine) {
						fileWriter.print(line+"\n");
						fileWriter.flush();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileWriter != null)
				fileWriter.close();
			try {
				if(fileReader != null)
					fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	public void setFilteredSmashRefGenomeFile(
			String filteredSmashRefGenomeFile) {
		_filteredSmashRefGenomeFile = filteredSmashRefGenomeFile;
	}
	
	public String getFilteredSmashRefGenomeFile() {
		return _filteredSmashRefGenomeFile;
	}
	
	/**
	 * This code lists the RefSeq ids of the organisms that are not present in SMASH.
	 */
	public static void listNCBIIdsOfOrganismsNotInSMASH(String namesOfOrgsInSMASHFile, String namesVsRefSeqIdsFile, String refSeqIdsOfGenomesNotInSmashFile) {
		
		
		TwoColumnHashMapParser orgParser = new TwoColumnHashMapParser(namesVsRefSeqIdsFile);
		orgParser.setKeyColumn(0);
		orgParser.setValueColumn(1);
		HashMap orgNameVsRefSeqId = orgParser.parse();
		
		OneColumnSetParser setParser = new OneColumnSetParser(namesOfOrgsInSMASHFile);
		Set orgNamesINSMASH = setParser.parse();
		
		// keep only the organisms that are not in SMASH
		Set allOrgNames = orgNameVsRefSeqId.keySet();
		// The file lists RefSeq ids; values() is a view of the HashMap, so this removes the
		// organisms whose id is in SMASH from orgNameVsRefSeqId and from allOrgNames.
		orgNameVsRefSeqId.values().removeAll(orgNamesINSMASH);
		
		Set orgNonSMASHRefSeqIds = ParserTools.translateEntities(allOrgNames, orgNameVsRefSeqId);
		
		ParserTools.exportCollectionToOneColumnFile(orgNonSMASHRefSeqIds, refSeqIdsOfGenomesNotInSmashFile);
		
	}
	
	
	/**
	 * Simple testing method.
	 */
	public static void main(String[] args) {
		String smashRefGenomeFile = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Data/MetaHIT/ReadMapping/reference_genomes.20100704.fasta";
		String orgListFile = "orgVsGenomeRefSeqNumber.txt";
		String filteredSMASHFile = "filteredSmashFile.txt";
		String orgsInSMASHFile = "queryOrgsInSMASH.txt";
		
		
		SmashReferenceGenomeFilterer filterer = new SmashReferenceGenomeFilterer(smashRefGenomeFile, orgListFile);
		filterer.setFilteredSmashRefGenomeFile(filteredSMASHFile);
		filterer.parse();
		filterer.exportQueryOrganismsContainedInSMASH(orgsInSMASHFile);
		
		// This reads the file just written by exportQueryOrganismsContainedInSMASH. The ids in
		// it are matched with the values of orgListFile.
		listNCBIIdsOfOrganismsNotInSMASH(orgsInSMASHFile, orgListFile, "RefSeqOrgsNOTInSMASH.txt");
		
	}
	
}
