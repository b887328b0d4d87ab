package be.ac.valtevel.bigre.pathwayinference.core;

/**
 * Constants shared by the pathway inference code.
 */
public class PathwayinferenceConstants {

	/** The separator of path elements, used to build file locations. */
	public static final String PATH_SEPARATOR = "/";
}
