package be.ac.garvevex.bsb.cytoscape.util;

import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;

import java.io.File;
import java.util.Arrays;

/**
 * The choices the CoNet window offers, and checks of what the user entered in it.
 */
public class ComponentTools {

	/** the co-occurrence methods offered, as CooccurrenceAnalyser names them */
	public static String[] METHODS = {"correl_pearson", "correl_spearman", "dist_bray", "dist_kullbackleibler"};

	/** the filters offered: matrix filters of MatrixFilterer, then the zero-pairs restriction */
	public static String[] FILTERS = {MatrixFilterer.ROW_MIN_OCCURRENCE, MatrixFilterer.COLUMN_MIN_SUM,
			CooccurrenceAnalyser.ZERO_PAIRS_RESTRICTION_FILTER};

	public static boolean containsMethod(String element) {
		return Arrays.asList(METHODS).contains(element);
	}

	/**
	 * Checks a location entered by the user; what is wrong with it is logged as an error.
	 * @param mustExist whether the file (or folder) must exist; otherwise only its parent folder must
	 * @param isFolder whether the location is a folder
	 */
	public static boolean checkFileLocation(String location, boolean mustExist, boolean isFolder) {
		String problem = null;
		File file = new File(location == null ? "" : location.trim());
		File parent = file.getAbsoluteFile().getParentFile();
		if (file.getPath().isEmpty()) {
			problem = "No location given.";
		} else if (mustExist && !file.exists()) {
			problem = location + " does not exist.";
		} else if (file.exists() && file.isDirectory() != isFolder) {
			problem = location + (isFolder ? " is not a folder." : " is a folder, not a file.");
		} else if (parent == null || !parent.isDirectory()) {
			problem = "The folder of " + location + " does not exist.";
		}
		if (problem != null) {
			CoocMenu.logger.error(problem);
		}
		return problem == null;
	}
}
