package be.ac.garvevex.bsb.parsers.hmp;

/**
 * Column layout of the HMP 16S rRNA PDS metadata file (sample id, subject id,
 * visit number, sex, run center, body site, ...).
 */
public class HMP16SRNAPatSchlossParser {

	public static int PATIENTID_INDEX = 1;
	public static int SITE_INDEX = 5;
}
