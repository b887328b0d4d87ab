package be.ac.garvevex.bsb.parsers.hmp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HMP body sites and helpers for HMP 16S rRNA tables whose column (sample)
 * names contain the body site.
 */
public class HMP16SRNAPatSchlossFullTableAnalyser {

	public static String THROAT = "Throat";
	public static String R_RETROAURICULAR_CREASE = "R-Retroauricular-crease";
	public static String L_RETROAURICULAR_CREASE = "L-Retroauricular-crease";
	public static String R_ANTECUBITAL_FOSSA = "R-Antecubital-fossa";
	public static String L_ANTECUBITAL_FOSSA = "L-Antecubital-fossa";
	public static String POSTERIOR_FORNIX = "Posterior-fornix";
	public static String VAGINAL_INTROITUS = "Vaginal-introitus";
	public static String MID_VAGINA = "Mid-vagina";
	public static String STOOL = "Stool";
	public static String TONGUE_DORSUM = "Tongue-dorsum";
	public static String BUCCAL_MUCOSA = "Buccal-mucosa";
	public static String SALIVA = "Saliva";
	public static String PALATINE_TONSILS = "Palatine-Tonsils";
	public static String ANTERIOR_NARES = "Anterior-nares";
	public static String KERATTINIZED_GINGIVA = "Attached-Keratinized-gingiva";
	public static String SUBGINGIVAL_PLAQUE = "Subgingival-plaque";
	public static String SUPRAGINGIVAL_PLAQUE = "Supragingival-plaque";
	public static String HARD_PALATE = "Hard-palate";

	/** body site versus habitat, filled by fillBodysiteMyHabitatsMap */
	public static Map<String, String> BODYSITE_VERSUS_HABITAT = new HashMap<String, String>();

	/**
	 * Fills BODYSITE_VERSUS_HABITAT: with HMP body areas, each body site is mapped to its
	 * HMP body area (Oral, Skin, Urogenital tract, Gut, Airways); else to its body site,
	 * with the left and right sides of a body site merged.
	 */
	public static void fillBodysiteMyHabitatsMap(boolean useHMPBodyareas) {
		BODYSITE_VERSUS_HABITAT.clear();
		String[] oral = {THROAT, TONGUE_DORSUM, BUCCAL_MUCOSA, SALIVA, PALATINE_TONSILS, KERATTINIZED_GINGIVA,
				SUBGINGIVAL_PLAQUE, SUPRAGINGIVAL_PLAQUE, HARD_PALATE};
		String[] skin = {R_RETROAURICULAR_CREASE, L_RETROAURICULAR_CREASE, R_ANTECUBITAL_FOSSA, L_ANTECUBITAL_FOSSA};
		String[] urogenital = {POSTERIOR_FORNIX, VAGINAL_INTROITUS, MID_VAGINA};
		for (String site : oral) {
			BODYSITE_VERSUS_HABITAT.put(site, useHMPBodyareas ? "Oral" : site);
		}
		for (String site : skin) {
			BODYSITE_VERSUS_HABITAT.put(site, useHMPBodyareas ? "Skin" : site.substring(2));
		}
		for (String site : urogenital) {
			BODYSITE_VERSUS_HABITAT.put(site, useHMPBodyareas ? "Urogenital tract" : site);
		}
		BODYSITE_VERSUS_HABITAT.put(STOOL, useHMPBodyareas ? "Gut" : STOOL);
		BODYSITE_VERSUS_HABITAT.put(ANTERIOR_NARES, useHMPBodyareas ? "Airways" : ANTERIOR_NARES);
	}

	/**
	 * @return the sub-matrix of the columns whose name contains the body site (ignoring case)
	 */
	public static Matrix getBodysiteSpecificMatrix(Matrix matrix, String bodysite) {
		List<Integer> columns = new ArrayList<Integer>();
		for (int j = 0; j < matrix.getMatrix().columns(); j++) {
			if (matrix.getColName(j).toLowerCase().contains(bodysite.toLowerCase())) {
				columns.add(j);
			}
		}
		Matrix result = new Matrix(matrix.getMatrix().rows(), columns.size());
		for (int i = 0; i < matrix.getMatrix().rows(); i++) {
			result.setRowName(i, matrix.getRowName(i));
			for (int k = 0; k < columns.size(); k++) {
				result.getMatrix().set(i, k, matrix.getMatrix().get(i, columns.get(k)));
			}
		}
		for (int k = 0; k < columns.size(); k++) {
			result.setColName(k, matrix.getColName(columns.get(k)));
		}
		matrix.copyMetadataToTargetMatrix(result);
		return result;
	}
}
