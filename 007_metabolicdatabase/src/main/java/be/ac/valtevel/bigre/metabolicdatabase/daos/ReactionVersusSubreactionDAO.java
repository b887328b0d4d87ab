/*
 * Declares Integer-keyed data access for ReactionVersusSubreaction records, adding no operations
 * of its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;

public interface ReactionVersusSubreactionDAO extends MetabolicDBDAO<ReactionVersusSubreaction,Integer> {
}
