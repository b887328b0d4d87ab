/*
 * Declares Integer-keyed data access for Transformation records, adding no operations of its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

public interface TransformationDAO extends MetabolicDBDAO<Transformation,Integer> {
}
