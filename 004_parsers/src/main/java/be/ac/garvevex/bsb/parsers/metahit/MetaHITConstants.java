package be.ac.garvevex.bsb.parsers.metahit;

/**
 * This interface contains indices of annotation columns so
 * all MetaHIT parsers that inherit from this class can directly
 * make use of them.
 * 
 */
public interface MetaHITConstants {
	
	/**
	 * Zero-based column indices into one tab-split line of the gene information file. Fields in an
	 * interface are implicitly public static final, so these are constants. The NR (6-10), PROT
	 * (11-15) and GENOME (16-20) groups repeat the same five fields in the same order.
	 */
	public static int GENE_ID_INDEX = 0;
	public static int GENE_NAME_INDEX = 1;
	public static int GENE_LENGTH_INDEX = 2;
	public static int GENE_COGS_INDEX = 3;
	public static int GENE_KOS_INDEX = 4;
	public static int GENE_MAPS_INDEX = 5;
	public static int NR_BLAST_METHOD_INDEX = 6;
	public static int NR_TAXON_INDEX = 7;
	public static int NR_RANK_INDEX = 8;
	public static int NR_LINEAGE_INDEX = 9;
	public static int NR_LINEAGE_RANK_INDEX = 10;
	public static int PROT_BLAST_METHOD_INDEX = 11;
	public static int PROT_TAXON_INDEX = 12;
	public static int PROT_RANK_INDEX = 13;
	public static int PROT_LINEAGE_INDEX = 14;
	public static int PROT_LINEAGE_RANK_INDEX = 15;
	public static int GENOME_BLAST_METHOD_INDEX = 16;
	public static int GENOME_TAXON_INDEX = 17;
	public static int GENOME_RANK_INDEX = 18;
	public static int GENOME_LINEAGE_INDEX = 19;
	public static int GENOME_LINEAGE_RANK_INDEX = 20;
}
