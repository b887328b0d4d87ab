/*
 * Finds Ecnumber rows by query by example, with only the EC number set. The database slot is fixed
 * to "EC".
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;

import java.util.List;

/**
 * Fetches the EC number objects of the given EC number (e.g. "1.1.1.1").
 */
public class ECNumberGetter extends ObjectGetter {

	public ECNumberGetter(String ecNumber) {
		super(ecNumber, "EC");
	}

	@Override
	public void fetchObjects() throws RuntimeException {
		Ecnumber searchEc = new Ecnumber();
		searchEc.setEcNumber(getIdentifier());
		// Each call creates a new Hibernate DAO factory.
		List<Ecnumber> ecnumbers = DAOFactory.instance(DAOFactory.HIBERNATE).getEcnumberDAO().findByExample(searchEc);
		// No match prints a message and leaves the object list unchanged.
		if (ecnumbers.isEmpty()) {
			System.err.println(ECNumberGetter.class.getName() + " No EC number could be found for ("
					+ getIdentifier() + ")!");
		}
		getObjects().addAll(ecnumbers);
	}
}
