package be.ac.garvevex.bsb.parsers.ncbi;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.htmlparser.parserapplications.StringExtractor;
import org.htmlparser.util.ParserException;

/**
 * Static helpers that scrape NCBI Entrez pages and E-utilities replies through htmlparser's
 * StringExtractor. Every method works line by line on the extracted text, so results depend on the
 * layout of those pages. The system properties ncbi.www.url and ncbi.eutils.url set the base
 * addresses of the web pages and the E-utilities (default: the NCBI servers).
 */
public class NCBIDBOnlineQueries {
	
	/**
	 * Accession prefixes tried in this declaration order on each line of a genome search page;
	 * only the first prefix found in a line is used for it.
	 */
	public static String ALTERNATE_GENOMIC_PREFIX = "AC_";
	public static String COMPLETE_GENOMIC_PREFIX = "NC_";
	public static String INCOMPLETE_GENOMIC_REGION_PREFIX = "NG_";
	public static String INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX = "NT_";
	public static String INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX = "NW_";
	public static String WHOLE_GENOME_SHOTGUN_PREFIX = "NZ_";
	public static String NON_REAL_GENOMIC_ASSEMBLY = "NS_";
	
	/**
	 * Substrings matched case-sensitively against entry titles; the first two also serve as the
	 * status values stored per taxon name.
	 */
	public static String GENOME_COMPLETED = "complete";
	public static String GENOME_INCOMPLETE = "incomplete";
	public static String DRAFT = "DRAFT";
	public static String PLASMID = "plasmid";
	public static String MITOCHONDRION = "mitochondrion";
	
	public static String SRA_SAMPLE_PROTECTED = "universal unknown sample for protected datasets";
	public static String SRA_SAMPLE_DEFAULT = "Default sample for sample pools from HMP pilot.";
	/**Given the NCBI taxon identifier given as input, obtain the genome size
	(i.e. the total number of base pairs) of all its chromosomes associated 
	(main chromosome and if present plasmid chromosome will be associated
	to the same taxid in the NCBI system). 
	* 
	* @param taxonId
	*/
	public static NCBITaxonDBQueryResult getNCBITaxonGenomeSize(int taxonId) {
		NCBITaxonDBQueryResult queryRes = new NCBITaxonDBQueryResult();
		queryRes.setNcbiId(taxonId);
		// Keyed by the organism name cut from each entry title, so entries with the same name
		// share one key: lengths are summed, while status and replicator flag keep the last
		// entry's value.
		Map<String,Integer> taxonNameVsGenomeSize = new HashMap<String,Integer>();
		Map<String,String> taxonNameVsGenomeStatus = new HashMap<String,String>();
		Map<String,Boolean> taxonNameVsNonMainReplicator = new HashMap<String,Boolean>();
		
		String url = System.getProperty("ncbi.www.url", "http://www.ncbi.nlm.nih.gov") + "/sites/entrez?db=genome&cmd=Search&dopt=DocSum&term=txid" + taxonId + "[Organism%3Aexp]";
		StringExtractor extractor = new StringExtractor(url);
		
		// linksSeen marks being inside an entry (after a line starting with "Links"), nextLineSeen
		// that its title line has already been parsed; both are cleared at the line starting with
		// "Created".
		boolean linksSeen = false;
		boolean nextLineSeen = false;
		String entryStartingString = "Links";
		String entryFinishingString = "Created";
		String lengthPrefix = "Length: ";
		String organellePrefix = "Organelle: ";
		String lengthString = "";
		String organelleString = "";
		String taxon = "";
		int length = 0;
		try{
			String[] result = extractor.extractStrings(false).split("\n");
			for (String resultString : result) {
				// The first line after "Links" is the entry title; since linksSeen is set only at
				// the bottom of the loop, the line that sets it is not read as a title in the same
				// pass.
				if(linksSeen && !nextLineSeen){
					taxon = "";
					// Words are kept until the first one containing chromosome, segment, sequence,
					// complete or whole, e.g. "Foo bar, complete genome" gives " Foo bar," which
					// the two trims below turn into "Foo bar".
					String[] taxonParts = resultString.split(" ");
					for (String taxonPart : taxonParts) {
						if(taxonPart.contains("chromosome") || taxonPart.contains("segment")
								|| taxonPart.contains("sequence") || taxonPart.contains("complete")
								|| taxonPart.contains("whole"))
							break;
						taxon += " "+taxonPart;
					}
					if(taxon.startsWith(" "))
						taxon = taxon.replaceFirst(" ", "");
					if(taxon.endsWith(","))
						taxon = taxon.substring(0,taxon.length()-1);
					// Status is complete when the title contains "complete", but "DRAFT" anywhere
					// in it downgrades it to incomplete.
					if(resultString.contains(GENOME_COMPLETED))
						taxonNameVsGenomeStatus.put(taxon, GENOME_COMPLETED);
					else
						taxonNameVsGenomeStatus.put(taxon, GENOME_INCOMPLETE);
					if(resultString.contains(DRAFT))
						taxonNameVsGenomeStatus.put(taxon, GENOME_INCOMPLETE);
					// A plasmid title marks the name as a non-main replicon; a mitochondrion
					// organelle line later in the same entry can also set this flag.
					if(resultString.contains(PLASMID))
						taxonNameVsNonMainReplicator.put(taxon, true);
					else
						taxonNameVsNonMainReplicator.put(taxon, false);
					nextLineSeen = true;
				}
				// E.g. "Length: 4,641,652 nt" becomes 4641652; text that still isn't a plain
				// integer raises NumberFormatException, which propagates to the caller.
				if(resultString.contains(lengthPrefix) && linksSeen){
					lengthString = resultString.split(lengthPrefix)[1];
					lengthString = lengthString.replace("nt", "").trim();
					lengthString = lengthString.replace(",", "");
					length = Integer.parseInt(lengthString);
				}
				if(resultString.contains(organellePrefix) && linksSeen){
					organelleString = resultString.split(organellePrefix)[1].trim();
					if(organelleString.equalsIgnoreCase(MITOCHONDRION))
						taxonNameVsNonMainReplicator.put(taxon, true);
				}
				if(resultString.startsWith(entryStartingString))
					linksSeen = true;
				// Closing an entry adds its length to the total for its name, so two entries named
				// alike with 3,000,000 and 1,500,000 nt give 4,500,000; an entry whose title
				// yielded no name adds nothing.
				if(resultString.startsWith(entryFinishingString)){
					if(!taxon.isEmpty()){
						System.out.println("Placing taxon "+taxon+" with genome size: "+length);
						if(taxonNameVsGenomeSize.containsKey(taxon))
							taxonNameVsGenomeSize.put(taxon, taxonNameVsGenomeSize.get(taxon)+length);
						else
							taxonNameVsGenomeSize.put(taxon, length);
					}
					// Resetting length to 0 keeps an entry without a Length line from adding the
					// previous entry's size; taxon is only replaced at the next title line.
					linksSeen = false;
					nextLineSeen = false;
					length = 0;
				}
			}
			// The maps are attached only when the whole page was read; after a ParserException the
			// result carries just the taxon id.
			queryRes.setTaxonNameVsGenomeStatus(taxonNameVsGenomeStatus);
			queryRes.setTaxonNameVsLengths(taxonNameVsGenomeSize);
			queryRes.setTaxonNameVsIsNonMainReplicator(taxonNameVsNonMainReplicator);
			return queryRes;
		} catch (ParserException e) {
			e.printStackTrace();				
		}
		return queryRes;
	}

	/**
	 * Given the organism name, obtain the genbank identifier for its
	 * refseq genome (i.e. the NT_ or NC_ code).
	 * 
	 * 
	 * @param orgName
	 * @return
	 */
	public static String getRefSeqGenomeAccessionNumberGivenOrganismName(String orgName) {
		// Underscores and spaces become "+" for the query, while the page is searched for the name
		// with plain spaces, e.g. "Escherichia_coli" is sent as "Escherichia+coli" and looked for
		// as "Escherichia coli".
		String refSeqGenomeAccNumber = "";
		if(orgName.contains("_"))
			orgName = orgName.replace("_", "+");
		if(orgName.contains(" "))
			orgName = orgName.replace(" ", "+");
		String url = System.getProperty("ncbi.www.url", "http://www.ncbi.nlm.nih.gov") + "/sites/entrez?db=genome&cmd=search&term="+orgName;
		String orgNameContainedInPage = orgName;
		if(orgName.contains("+"))
			orgNameContainedInPage = orgName.replace("+", " ");
		StringExtractor extractor = new StringExtractor(url);
		try{
			String[] result = extractor.extractStrings(false).split("\n");
			for (String line : result) {
				// The value taken is the prefix plus the text between its first and any second
				// occurrence in the line, so each later matching line overwrites the earlier
				// result.
				if(line.contains(ALTERNATE_GENOMIC_PREFIX))
					refSeqGenomeAccNumber = ALTERNATE_GENOMIC_PREFIX+line.split(ALTERNATE_GENOMIC_PREFIX)[1];
				else if(line.contains(COMPLETE_GENOMIC_PREFIX))
					refSeqGenomeAccNumber = COMPLETE_GENOMIC_PREFIX+line.split(COMPLETE_GENOMIC_PREFIX)[1];
				else if(line.contains(INCOMPLETE_GENOMIC_REGION_PREFIX))
					refSeqGenomeAccNumber = INCOMPLETE_GENOMIC_REGION_PREFIX+line.split(INCOMPLETE_GENOMIC_REGION_PREFIX)[1];
				else if(line.contains(INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX))
					refSeqGenomeAccNumber = INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX+line.split(INTERMEDIATE_GENOMIC_ASSEMBLY_PREFIX)[1];
				else if(line.contains(INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX))
					refSeqGenomeAccNumber = INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX+line.split(INTERMEDIATE_GENOMIC_ASSEMBLY2_PREFIX)[1];
				else if(line.contains(WHOLE_GENOME_SHOTGUN_PREFIX))
					refSeqGenomeAccNumber = WHOLE_GENOME_SHOTGUN_PREFIX + line.split(WHOLE_GENOME_SHOTGUN_PREFIX)[1];
				else if(line.contains(NON_REAL_GENOMIC_ASSEMBLY))
					refSeqGenomeAccNumber = NON_REAL_GENOMIC_ASSEMBLY + line.split(NON_REAL_GENOMIC_ASSEMBLY)[1];
				
				// Scanning stops at the first line that contains the organism name, is not the
				// "Genome Results" heading and has no "("; since contains("") is true for every
				// string, only the parenthesis test decides, and the accession kept is the last
				// one seen up to that line.
				if(line.contains(orgNameContainedInPage) && !line.contains("Genome Results"))
					if(!line.contains("(") || !line.contains(""))
						break;
			}
			// An empty string means no prefix was found before the scan ended.
			return refSeqGenomeAccNumber;
		} catch (ParserException e) {
			e.printStackTrace();				
		}
		return refSeqGenomeAccNumber;
	}

	
	
	/**
	 * Utility function extracting the organism identifiers
	 * for a set of organism names using e-utilities.
	 * 
	 * @param organismNames
	 */
	public static Map<String,String> getOrganismIdentifiersUsingEUtilities(List<String> organismNames){
		Map<String,String> orgNameVsId = new HashMap<String,String>();
		// 1. Build query
		String idsString = DiverseTools.listToString(organismNames, ",").replace(" ", "+");
		int retMax = organismNames.size()+1;
		String eSearchURL = System.getProperty("ncbi.eutils.url", "http://eutils.ncbi.nlm.nih.gov/entrez/eutils") + "/esearch.fcgi?db=taxonomy&retmax="+retMax+"&term="+idsString;
		StringExtractor extractor = new StringExtractor(eSearchURL);
		int index = 0;
		try{
			String[] eSearchResponse = extractor.extractStrings(false).split("\n");
			// Lines are paired with the input names purely by position: each line with at least
			// two space-separated tokens gives its second token to the next name, so the reply
			// must list one such line per name, in input order.
			for (String resultString : eSearchResponse) {
				System.out.println(resultString);
				String[] eSearchResponseSplitted = resultString.split(" ");
				if(eSearchResponseSplitted.length < 2)
					continue;
				// Lines beyond the last name are ignored.
				if(index >= organismNames.size())
					break;
				orgNameVsId.put(organismNames.get(index), eSearchResponseSplitted[1]);
				index++;
			}
		} catch (ParserException e) {
			e.printStackTrace();				
		} 
		// index counts names that received an identifier; a shortfall only logs a warning and the
		// partial map is still returned.
		if(index < organismNames.size())
			System.err.println("Could not obtain unique identifiers for all organism names!");
		return orgNameVsId;
	}
	
	/**
	 * Obtain the list of all protein identifiers present in a genome
	 * for which the taxon identifier is given as input.
	 * 
	 * @param ncbiTaxonId
	 * @return
	 */
	public static Set<String> getProteinIdsGivenOrganism(String ncbiTaxonId){
		Set<String> proteinIds = new HashSet<String>();
		
		String url = System.getProperty("ncbi.www.url", "http://www.ncbi.nlm.nih.gov") + "/protein/?term=txid"+ncbiTaxonId+"[Organism:exp]";
		StringExtractor extractor = new StringExtractor(url);
		
		
		try{
			String[] eSearchResponse = extractor.extractStrings(false).split("\n");
			for (String resultString : eSearchResponse) {
				System.out.println(resultString);
			}
			return proteinIds;
		} catch (ParserException e) {
			e.printStackTrace();				
		} 
		return proteinIds;
	}
	
	/**
	 * Utility function extracting the fasta sequences
	 * for a set of protein identifiers using e-utilities.
	 * 
	 * @param genbankIds
	 * @return
	 */
	public static Map<String,String> getProteinSequenceUsingEUtilities(List<String> genbankIds){
		System.out.println("Fetching info for identifiers: "+genbankIds);
		List<String> sequences = new ArrayList<String>();
		Map<String,String> genbankIdVsFasta = new HashMap<String,String>();
		// 1. Build query
		String idsString = DiverseTools.listToString(genbankIds, ",");
		String eFetchResponse = "";
		int retMax = genbankIds.size()+1;
		// Step one searches the protein database; every token after the first on each response
		// line is collected as a UID with a leading comma, and the very first comma is stripped
		// afterwards.
		String eSearchURL = System.getProperty("ncbi.eutils.url", "http://eutils.ncbi.nlm.nih.gov/entrez/eutils") + "/esearch.fcgi?db=protein&retmax="+retMax+"&term="+idsString;
		StringExtractor extractor = new StringExtractor(eSearchURL);
		String UIDs = "";
		String seqInfo = "";
		String sequence = "";
		try{
			String[] eSearchResponse = extractor.extractStrings(false).split("\n");
			for (String resultString : eSearchResponse) {
				String[] eSearchResponseSplitted = resultString.split(" ");
				for (int i=1;i<eSearchResponseSplitted.length;i++) {
					UIDs += ","+eSearchResponseSplitted[i];
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();				
		} 
		if(UIDs.startsWith(","))
			UIDs = UIDs.replaceFirst(",", "");
		// 2. Now fetch sequences for result identifiers
		eSearchURL = System.getProperty("ncbi.eutils.url", "http://eutils.ncbi.nlm.nih.gov/entrez/eutils") + "/efetch.fcgi?db=protein&id="+UIDs+"&rettype=fasta&retmode=text";
		extractor = new StringExtractor(eSearchURL);
		try{
			eFetchResponse = extractor.extractStrings(false);
			// Splitting on ">" leaves any text before the first record in element 0, which the
			// loop skips; each later element is one record without its ">".
			String[] seqSplit = eFetchResponse.split(">");
			for (int i=1;i<seqSplit.length;i++) {
				sequences.add(seqSplit[i]);
			}
		} catch (ParserException e) {
			e.printStackTrace();				
		} 
		for (int i=0;i<sequences.size();i++) {
			sequence = sequences.get(i);
			// The header runs up to the first "] " plus the bracket, the sequence up to any next
			// "] " with spaces removed: "gi|1|gb|AB1.1| x [Org] MKV LL" becomes ">gi|1|gb|AB1.1| x
			// [Org]" and "MKVLL" on the next line.
			seqInfo = sequence.split("] ")[0]+"]";
			sequence = sequence.split("] ")[1].trim();
			sequence = ">"+seqInfo+"\n"+sequence.replace(" ","");
			// A record is stored under each queried identifier that follows "|gb|" in it; a record
			// matching no query is dropped, and a later record for the same identifier replaces an
			// earlier one.
			for (String queryGB : genbankIds) {
				if(sequence.contains("|gb|"+queryGB))
					genbankIdVsFasta.put(queryGB, sequence);
			}
		}
		// Only a warning when some identifier got no sequence; the map holds whatever was found.
		if(genbankIdVsFasta.keySet().size() != genbankIds.size())
		    System.err.println("Could not get sequences for all genbank identifiers ("+genbankIds.toString()+")!");
		return genbankIdVsFasta;
	}	

	/**
	 * Gives the NCBI lineage of an organism ("cellular organisms; Bacteria; Firmicutes; ..."),
	 * or "" if the name is not found.
	 * @see TaxonomyProvider
	 */
	public static String getOrganismLineageGivenName(String orgName) {
		return TaxonomyProvider.getLineage(orgName);
	}

    public static void main(String[] args){
    	List<String> genbankIds = new ArrayList<String>();
    	genbankIds.add("YP_004103816.1");
    	genbankIds.add("YP_004089695.1");
    	genbankIds.add("YP_004105359.1");
    	List<String> orgNames = new ArrayList<String>();
    	orgNames.add("rat");
    	String test = "gi|1729945|sp|P21610.2|THIO_EUBAC RecName: Full=Thioredoxin; Short=Trx MSALLVEIDKDQFQAEVLEAEGYVLVDYFSDGCVPCKALMPDVEELAAKYEGKVAFRKFNTSSARRLAIS QKILGLPTITLYKGGQKVEEVTKDDATRENIDAMIAKHVG";
    	// Element 1 after splitting on the escaped "gi|" is the text following it; cutting that at
    	// the next pipe leaves 1729945, which is printed.
    	String[] splitted = test.split("gi\\|");
    	String id = splitted[1].split("\\|")[0];
    	System.out.println(id);
    }
	
}
