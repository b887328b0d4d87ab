package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import java.util.logging.Logger;

/**
 * Converts one BioPAX entity into its metabolic database object, or the other way round.
 */
public interface biopaxAdapter {

	Logger LOGGER = Logger.getLogger(biopaxAdapter.class.getName());

	Object getBioPaxEntity();

	Object getMetabolicDBEntity();
}
