package be.ac.garvevex.bsb.parsers.genomesize;

/**
 * Column positions must match the layouts of the input files. The combined positions 0 to 6 must
 * stay within the 7 columns GenomeSizeParser allocates. Fields of an interface are implicitly
 * static and final.
 */
public interface GenomeSizeParserConstants {
	
	//Where are which data in the NCBI file
	public int NCBI_ACC_NUMBER_INDEX = 0;
	public int NCBI_GENBANK_ACC_NUMBER_INDEX = 1;
	public int NCBI_GENOME_SIZE_INDEX = 2;
	public int NCBI_NCBI_TAXON_ID_INDEX = 3;
	public int NCBI_PROJECT_ID_INDEX = 4;
	public int NCBI_TAXON_NAME_INDEX = 5;
	public int NCBI_REPLICON_INDEX = 6;
	public int NCBI_CREATE_DATE_INDEX = 7;
	/**
	 * Must stay the highest NCBI column GenomeSizeParser reads, since reaching it triggers writing
	 * the output row.
	 */
	public int NCBI_UPDATE_DATE_INDEX = 8;
	
	//Where is which data in the IMG file
	public int IMG_TAXON_OID_INDEX = 0; //column 0 contains IMG taxon OID
	public int IMG_TAXON_NAME_INDEX = 1; //column 1 contains genome name
	public int IMG_DOMAIN_INDEX = 2; //column 2 contains domain name
	public int IMG_GENOME_STATUS_INDEX = 3; //column 3 contains genome status
	public int IMG_NCBI_TAXON_ID_INDEX = 4; //column 4 contains genome NCBI taxon OID
	public int IMG_GENOME_SIZE_INDEX = 7; //column 7 contains genome size
	public int IMG_ADD_DATE_INDEX = 8; //column 8 contains genome add date
	
	//column numbers in the combined matrix for each entity
	public int COMBINED_NCBI_GENOME_SIZE = 0,
	           COMBINED_IMG_GENOME_SIZE = 1,
	           COMBINED_NCBI_TAXON_ID = 2,
	           COMBINED_NCBI_TAXON_NAME = 3,
	           COMBINED_IMG_TAXON_NAME = 4,
	           COMBINED_NCBI_DATE = 5,
	           COMBINED_IMG_DATE = 6;
	
	//column numbers in the final merged matrix
	public int MERGED_NCBI_TAXON_ID_INDEX = 0,
			   MERGED_TAXON_NAME_INDEX = 1,
			   MERGED_GENOME_SIZE_INDEX = 2,
			   MERGED_DATA_SOURCE = 3;
	
	//Some default values
	public int UNKNOWN_NUMBER = -100;
	/**
	 * UNKNOWN_NUMBER marks an absent size. The statistics treat it as missing, so a real value
	 * equal to it would be counted as absent.
	 */
	public String UNKNOWN_STRING = "NaN";
}
