package be.ac.valtevel.bigre.metabolicdatabase.core;

/**
 * Directions of pathway steps as stored in the metabolic database.
 */
public class MetabolicDatabaseConstants {

	public static final Character METABOLICDB_LEFT_TO_RIGHT = '>';

	public static final Character METABOLICDB_RIGHT_TO_LEFT = '<';

	public static final Character METABOLICDB_REVERSIBEL = '=';

	public static final Character METABOLICDB_UNKNOWN_DIRECTIONALITY = '?';
}
