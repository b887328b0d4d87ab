/*
 * Concatenates the reference genome FASTA files found in one folder into a single output file by
 * running shell commands. mergeGenomes walks the folder listing once. It extracts .tgz archives
 * into a folder named after the archive and appends their FASTA files, appends plain FASTA files
 * directly, and scans directories with a FASTA-like name for FASTA files. The output name must be
 * set with setGenomesFile before mergeGenomes, because the constructor leaves it empty, and a
 * positive test number caps how many listing entries are visited.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class MetaHITReferenceGenomesMerger {


	/**
	 * Holds archive stems and plain file names already appended, so one genome is not appended
	 * twice in a merge; directory entries are not recorded here.
	 */
	private Set<String> _loadedGenomeNames;
	private String _genomeFolder;
	private String _genomesFile;
	/**
	 * Zero or a negative value means no limit.
	 */
	private int _testNumber;
	
	private Logger _logger;
	
 	
	/**
	 * A relative name, so the temporary file lands in the shell's working directory.
	 */
	private static String TMPFILE_NAME = "tmp_file.txt";
	
	public static String GENOMIC_FASTA_SUFFIX = "fna";
	public static String GENERIC_FASTA_SUFFIX = "fa";
	public static String TAR_GZIP_SUFFIX = ".tgz";
	
	public MetaHITReferenceGenomesMerger(String folder){
		_loadedGenomeNames = new HashSet<String>();
		_genomeFolder = "";
		_genomesFile = "";
		_testNumber =0;
		_logger = Logger.getLogger(getClass().getPackage().getName());

		ParserTools.checkFolder(folder);
		
		this.setGenomeFolder(folder);
	}
	
	
	/**
	 * Goes through a temporary file because "cat out new > out" would truncate out before cat
	 * reads it. Instead cat writes both files into the temp file and mv replaces the output with
	 * it. Calls follow listing order, so the merged file keeps that order.
	 */
	private void appendFileToGenomeFile(String fileLocation){
		_logger.info("Appending file "+fileLocation+" to genome file...");
		
		String shellCmd = "";
		shellCmd = "cat "+quoteShellArgument(this.getGenomesFile())+" "+quoteShellArgument(fileLocation)+" > "+quoteShellArgument(TMPFILE_NAME)+"\n";
		shellCmd+="mv "+quoteShellArgument(TMPFILE_NAME)+" "+quoteShellArgument(this.getGenomesFile())+"\n";
		
		ToolBox.launchShellScriptPlatformIndependently(shellCmd, false);
	}
	
	/**
	 * Wraps the argument in single quotes and rewrites each embedded quote as '\'' so the shell
	 * reads it literally: it's becomes 'it'\''s'.
	 */
	private static String quoteShellArgument(String argument){
		return "'" + argument.replace("'", "'\\''") + "'";
	}
	
	public void mergeGenomes(){
		
		File folder = new File(this.getGenomeFolder());
		
		String[] files = folder.list();		
		String unzipCommands = "";
		String unzipDirectory = "";
		String zippedFolderName = "";
		String zippedFileLocation = "";
		String createOutputFileCmd = "";
		
		// touch makes sure the output exists so the first cat has a file to read; an existing
		// output is kept and appended to.
		createOutputFileCmd = "touch "+quoteShellArgument(this.getGenomesFile())+"\n";
		ToolBox.launchShellScriptPlatformIndependently(createOutputFileCmd, false);
		int counter = 0;
		boolean isFolder = false;
		
		for (String file : files) {
			File child = new File(this.getGenomeFolder() + PathwayinferenceConstants.PATH_SEPARATOR + file);
			isFolder = child.isDirectory();
			
			// Checked before any processing, so a test number of 3 handles entries 0 to 2. The
			// counter also counts entries that match no suffix.
			if(counter>=this.getTestNumber() && this.getTestNumber()>0)
				break;
			
			// if compressed file, uncompress
			
			if(file.endsWith(TAR_GZIP_SUFFIX)){
				_logger.info("Appending zipped genome "+file+"...");
				// unzip file and append to genome file
				zippedFolderName = file.replace(TAR_GZIP_SUFFIX, "");
				
				
				if(!_loadedGenomeNames.contains(zippedFolderName)){
					unzipDirectory = this.getGenomeFolder()+PathwayinferenceConstants.PATH_SEPARATOR+zippedFolderName;
					// Creates the stem folder, moves the archive into it and extracts it there.
					// Only FASTA files lying directly in that folder are then appended.
					unzipCommands = "mkdir "+quoteShellArgument(unzipDirectory)+"\n";
					unzipCommands+="mv "+quoteShellArgument(this.getGenomeFolder()+PathwayinferenceConstants.PATH_SEPARATOR+file)+" "+quoteShellArgument(unzipDirectory)+"\n";
					unzipCommands+="cd "+quoteShellArgument(unzipDirectory)+"\n";
					unzipCommands+="tar -xzvf "+quoteShellArgument(file)+"\n";
								
					ToolBox.launchShellScriptPlatformIndependently(unzipCommands, false);
					
					File zippedFolder = new File(this.getGenomeFolder()+PathwayinferenceConstants.PATH_SEPARATOR + zippedFolderName);
					// A stem folder still missing after the commands is reported as an unzip
					// failure, and the archive name stays unrecorded.
					if(zippedFolder.exists()){
						for(String zippedFile : zippedFolder.list()){
							if(zippedFile.endsWith(GENOMIC_FASTA_SUFFIX) || zippedFile.endsWith(GENERIC_FASTA_SUFFIX)){
								
								zippedFileLocation = this.getGenomeFolder() + PathwayinferenceConstants.PATH_SEPARATOR + zippedFolderName +PathwayinferenceConstants.PATH_SEPARATOR + zippedFile;
								appendFileToGenomeFile(zippedFileLocation);
								
							}
						}
						_loadedGenomeNames.add(zippedFolderName);
					}
					else{
						_logger.warn("Could not unzip zipped genome file "+file+"!");
					}
					
				}
				
			}
			else if(file.endsWith(GENOMIC_FASTA_SUFFIX)||file.endsWith(GENERIC_FASTA_SUFFIX)){
				if(!_loadedGenomeNames.contains(file)){
					_logger.info("Genome is a folder? "+isFolder);
					// A directory with a FASTA-like name is scanned one level deep for files
					// ending in fna or fa.
					if(isFolder){
						File zippedFolder = new File(this.getGenomeFolder()+PathwayinferenceConstants.PATH_SEPARATOR + file);
						for(String zippedFile : zippedFolder.list()){
							if(zippedFile.endsWith(GENOMIC_FASTA_SUFFIX) || zippedFile.endsWith(GENERIC_FASTA_SUFFIX)){
								
								zippedFileLocation = this.getGenomeFolder() + PathwayinferenceConstants.PATH_SEPARATOR + file +PathwayinferenceConstants.PATH_SEPARATOR + zippedFile;
								appendFileToGenomeFile(zippedFileLocation);
								
							}
						}
					}
					else{
						_logger.info("Appending genome "+file+"...");
						// The name is recorded before appending.
						_loadedGenomeNames.add(file);
						appendFileToGenomeFile(_genomeFolder+PathwayinferenceConstants.PATH_SEPARATOR+file);
					}
				}
				
			}
			
			counter++;
		}
		
		// Prints the loaded set in hash order, not in append order.
		System.out.println("Genomes loaded");
		for(String loadedGenome : _loadedGenomeNames){
			System.out.println(loadedGenome);
		}
	}


	public void setGenomeFolder(String genomeFolder) {
		this._genomeFolder = genomeFolder;
	}


	public String getGenomeFolder() {
		return _genomeFolder;
	}


	public void setGenomesFile(String genomesFile) {
		_genomesFile = genomesFile;
	}


	public String getGenomesFile() {
		return _genomesFile;
	}
	
	public void setTestNumber(int testNumber) {
		_testNumber = testNumber;
	}


	public int getTestNumber() {
		return _testNumber;
	}


	
	
	/**
	 * Merges a fixed folder into mergedGenomes.fna, which is resolved against the working
	 * directory.
	 */
	public static void main(String[] args) {
		
		String folderLocation = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Data/MetaHIT/ReadMapping/ReferenceGenomesAssembledFromDifferentSources/MetaHIT_RefGenomes";
				
		MetaHITReferenceGenomesMerger genomeMerger = new MetaHITReferenceGenomesMerger(folderLocation);
		
		genomeMerger.setGenomesFile("mergedGenomes.fna");
		genomeMerger.mergeGenomes();
		
	}
}
