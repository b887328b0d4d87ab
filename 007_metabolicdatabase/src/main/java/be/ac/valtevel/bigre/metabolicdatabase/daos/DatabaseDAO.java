/*
 * Declares Integer-keyed data access for Database records, adding no operations of its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;

public interface DatabaseDAO extends MetabolicDBDAO<Database,Integer> {
}
