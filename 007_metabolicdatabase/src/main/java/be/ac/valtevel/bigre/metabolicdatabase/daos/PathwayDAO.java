/*
 * Declares Integer-keyed data access for Pathway records, adding no operations of its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;

public interface PathwayDAO extends MetabolicDBDAO<Pathway,Integer>
{

}
