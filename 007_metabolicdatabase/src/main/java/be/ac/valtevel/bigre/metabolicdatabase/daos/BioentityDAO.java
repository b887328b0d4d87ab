/*
 * Declares Integer-keyed data access for Bioentity records, adding no operations of its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;

public interface BioentityDAO extends MetabolicDBDAO<Bioentity,Integer> {
}
