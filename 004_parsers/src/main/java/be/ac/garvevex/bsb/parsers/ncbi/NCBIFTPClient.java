/*
 * Downloads genome archives listed one per line in a file: for each entry it looks up the archive
 * path on a web file-search service, then hands that path to DiverseTools for transfer from
 * FTP_HOST into a local folder. Entries may be accessions or, when the names flag is set, organism
 * names resolved first through NCBIDBOnlineQueries. The folder, a path filter and the
 * skip-existing flag are set through setters and must be in place before downloadGenomes runs.
 * Scaffold archives are preferred; contig archives are searched only when no scaffold path is
 * found.
 */
package be.ac.garvevex.bsb.parsers.ncbi;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.htmlparser.parserapplications.StringExtractor;
import org.htmlparser.util.ParserException;

public class NCBIFTPClient {
	
	/**
	 * Replaced by the constructor with the parsed file contents: accessions or, when _names is
	 * true, organism names.
	 */
	private Set<String> _genomesToDownload = new HashSet<String>(); // ref seq ids
	/* is this a list of names instead of refseq ids? */
	private boolean _names = false; // for now assume we provide a list of refseq ids...
	/**
	 * Empty makes downloadGenomes fall back to DEFAULT_LOCAL_FOLDER, a path relative to the
	 * working directory.
	 */
	private String _localGenomesFolder = "";
	private boolean _skipGenomesAlreadyPresentInFolder = false;
	/**
	 * Empty accepts any search hit; otherwise a hit must contain this substring to be used.
	 */
	private String _remotePathFilter = "";
	private Logger _logger = Logger.getLogger(getClass().getPackage().getName());
	
	/**
	 * Serves both as the download host and as the marker cut off the front of search hits to
	 * obtain the remote path.
	 */
	public static String FTP_HOST = System.getProperty("ncbi.ftp.host", "ftp.bio.net");
	public static String AXEL_PATH = "/opt/local/bin";
	public static String SCAFFOLD_FILE_SUFFIX = ".scaffold.fna.tgz";
	public static String CONTIG_FILE_SUFFIX = ".contig.fna.tgz";
	public static String DEFAULT_LOCAL_FOLDER = "ReferenceGenomes";

	public NCBIFTPClient(String organismFile, boolean names){
		OneColumnSetParser setParser = new OneColumnSetParser(organismFile);
		_genomesToDownload = setParser.parse();
		_names = names;
	}
	
	/**
	 * Download genomes for which the reference sequence identifiers
	 * were placed in a file named organismFile. If requested, genomes
	 * already present in the local folder are skipped.
	 * 
	 */
	public void downloadGenomes(){
		boolean skip = false;
		// A missing folder is created; an existing one that cannot be written ends the JVM with
		// status -1 before any download.
		if(_localGenomesFolder.isEmpty())
			setLocalGenomesFolder(DEFAULT_LOCAL_FOLDER);
		File genomeFolder = new File(getLocalGenomesFolder());
		if(!genomeFolder.exists())
			genomeFolder.mkdirs();
		else if(!genomeFolder.canWrite()){
			_logger.fatal("Cannot write into folder "+getLocalGenomesFolder()+"!");
			System.exit(-1);
		}
		String remoteFileLocation = "";
		for (String genome : _genomesToDownload) {
			skip = false;
			// The resolved accession replaces the name for the skip check, the search and the log
			// messages.
			if(_names)
				genome = NCBIDBOnlineQueries.getRefSeqGenomeAccessionNumberGivenOrganismName(genome);
			// A genome counts as present when either its scaffold or its contig archive name is in
			// the folder.
			if(isSkipGenomesAlreadyPresentInFolder())
				if(IOTools.filePresentInDirectory(genome+SCAFFOLD_FILE_SUFFIX, getLocalGenomesFolder())
					|| IOTools.filePresentInDirectory(genome+CONTIG_FILE_SUFFIX, getLocalGenomesFolder()))
					skip = true;
			if(!skip){
				_logger.info("Downloading genome "+genome+"...");
				remoteFileLocation = getFTPPathToGenome(genome,false);
				if(remoteFileLocation.isEmpty())
					remoteFileLocation = getFTPPathToGenome(genome,true);
				if(remoteFileLocation.isEmpty())
					_logger.warn("Could not find genome "+genome+" on FTP server "+FTP_HOST+" using the file search utility.");
				else
					wgetFile(remoteFileLocation);
			}
			else
				_logger.info("Skipping genome "+genome+".");
		}
	}
	
	/**
	 * Find the path on the FTP server for a genome. 
	 * 
	 * @param genomeRefSeqId - the reference sequence id of the genome
	 * @param contig - true if looking for a contig file, false if looking for the scaffold file
	 * @return
	 */
	public String getFTPPathToGenome(String genomeRefSeqId,boolean contig){
		String ftpPathToGenome = "";
		
		String url = System.getProperty("ncbi.filesearch.url", "http://www.filesearching.com") + "/cgi-bin/s?q="+genomeRefSeqId+"&t=f&d=&x=0&y=0&l=en";
		StringExtractor extractor = new StringExtractor(url);
		
		String suffix = SCAFFOLD_FILE_SUFFIX;
		if(contig)
			suffix = CONTIG_FILE_SUFFIX;
		try{
			String[] result = extractor.extractStrings(false).split("\n");
			// Each hit ending in accession plus suffix overwrites the previous one, so the last
			// wins; the else belongs to the filter test, so with no filter any such hit is taken.
			for (String line : result) {
				if(line.endsWith(genomeRefSeqId+suffix))
					if(!getRemotePathFilter().isEmpty()){
						if(line.contains(getRemotePathFilter()))
							ftpPathToGenome = line;
					}
					else
						ftpPathToGenome = line;
			}
		} catch (ParserException e) {
			// Unlike the query helpers, a parse failure is rethrown unchecked, which also ends the
			// loop in downloadGenomes.
			throw new RuntimeException("Could not retrieve file search results for genome "+genomeRefSeqId+" from "+url, e);
		}
		if(!ftpPathToGenome.isEmpty()){
			// Keeps the trimmed text after the last occurrence of FTP_HOST, e.g. a hit of FTP_HOST
			// followed by /dir/NC_1.scaffold.fna.tgz yields /dir/NC_1.scaffold.fna.tgz; a hit
			// without the host is kept whole.
			String[] splitted = ftpPathToGenome.split(FTP_HOST);
			ftpPathToGenome = splitted[splitted.length-1].trim();
		}
		return ftpPathToGenome;
	}
	
	public void wgetFile(String remoteFileLocation){
        // The local file takes the last path element of the remote location and is saved into the
        // local genomes folder.
        String fileName = IOTools.getFileWithoutDir(remoteFileLocation);
        DiverseTools.downloadFileFromFTPServerAxel(FTP_HOST, remoteFileLocation, fileName,getLocalGenomesFolder(), AXEL_PATH,true);
	}
	
    public void setLocalGenomesFolder(String localGenomesFolder) {
		_localGenomesFolder = localGenomesFolder;
	}

	public String getLocalGenomesFolder() {
		return _localGenomesFolder;
	}
	
	

	public void setRemotePathFilter(String remotePathFilter) {
		_remotePathFilter = remotePathFilter;
	}

	public String getRemotePathFilter() {
		return _remotePathFilter;
	}
	

	public void setSkipGenomesAlreadyPresentInFolder(
			boolean skipGenomesAlreadyPresentInFolder) {
		_skipGenomesAlreadyPresentInFolder = skipGenomesAlreadyPresentInFolder;
	}

	public boolean isSkipGenomesAlreadyPresentInFolder() {
		return _skipGenomesAlreadyPresentInFolder;
	}

	/**
	 * Sample run: accessions from orgFile.txt, hits restricted to paths containing
	 * HUMAN_MICROBIOM, and genomes already in the folder skipped.
	 */
	public static void main(String[] args) {
		
		String refGenomesFolder = "/Users/jdoe/Documents/Lab/Data/MetaHIT/ReadMapping/ReferenceGenomesAssembledFromDifferentSources/MetaHIT_RefGenomes";
		NCBIFTPClient ftpClient = new NCBIFTPClient("orgFile.txt", false);
		ftpClient.setLocalGenomesFolder(refGenomesFolder);
		ftpClient.setRemotePathFilter("HUMAN_MICROBIOM");
		ftpClient.setSkipGenomesAlreadyPresentInFolder(true);
		ftpClient.downloadGenomes();

	}

}
