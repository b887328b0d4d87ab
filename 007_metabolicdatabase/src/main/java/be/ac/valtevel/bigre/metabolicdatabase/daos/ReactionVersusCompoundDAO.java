/*
 * Declares Integer-keyed data access for ReactionVersusCompound records, adding no operations of
 * its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;

public interface ReactionVersusCompoundDAO extends MetabolicDBDAO<ReactionVersusCompound,Integer> {
}
