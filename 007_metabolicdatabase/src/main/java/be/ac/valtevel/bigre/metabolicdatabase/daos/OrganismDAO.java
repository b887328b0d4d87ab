/*
 * Declares Integer-keyed data access for Organism records, adding no operations of its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;

public interface OrganismDAO extends MetabolicDBDAO<Organism,Integer> {
}
