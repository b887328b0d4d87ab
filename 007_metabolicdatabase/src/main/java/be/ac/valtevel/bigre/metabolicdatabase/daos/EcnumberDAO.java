/*
 * Declares Integer-keyed data access for Ecnumber records, adding no operations of its own.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;

public interface EcnumberDAO extends MetabolicDBDAO<Ecnumber,Integer> {
}
