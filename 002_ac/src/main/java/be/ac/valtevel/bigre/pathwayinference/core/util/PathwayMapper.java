package be.ac.valtevel.bigre.pathwayinference.core.util;

import be.ac.valtevel.bigre.metabolicdatabase.queries.PathwayProvider;

/**
 * The pathway provider under the name its messages print (PathwayProvider's error messages name
 * this class).
 */
public class PathwayMapper extends PathwayProvider {
}
