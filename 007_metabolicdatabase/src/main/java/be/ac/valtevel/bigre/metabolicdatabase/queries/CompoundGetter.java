/*
 * Looks up compounds through the Hibernate bioentity DAO using query by example. The database name
 * decides which identifier field of the example Compound gets filled. Any matches are appended to
 * the getter's object list.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;

import java.util.List;

/**
 * Fetches the compounds with the given KEGG id (database containing "KEGG") or BioCyc id
 * (database containing "MetaCyc" or "BioCyc").
 */
public class CompoundGetter extends ObjectGetter {

	public CompoundGetter(String compoundId, String database) {
		super(compoundId, database);
	}

	@Override
	public void fetchObjects() throws RuntimeException {
		BioentityDAO dao = DAOFactory.instance(DAOFactory.HIBERNATE).getBioentityDAO();
		Compound searchCompound = new Compound();
		// The database name is matched case-insensitively by substring. For example, "KEGG LIGAND"
		// selects the KEGG id. Because "kegg" is tested first, a name containing both "kegg" and
		// "biocyc" uses the KEGG id.
		String database = getDatabase().toLowerCase();
		if (database.contains("kegg")) {
			searchCompound.setKeggId(getIdentifier());
		} else if (database.contains("metacyc") || database.contains("biocyc")) {
			searchCompound.setBiocycUniqueId(getIdentifier());
		} else {
			System.err.println(CompoundGetter.class.getName() + " Unknown database (" + getDatabase() + ")!");
			// For an unrecognised database, the method prints a message and adds nothing. It
			// throws no exception.
			return;
		}
		List<Bioentity> compounds = dao.findByExample(searchCompound);
		if (compounds.isEmpty()) {
			System.err.println(CompoundGetter.class.getName() + " No compound could be found for identifier ("
					+ getIdentifier() + ")!");
		}
		// An empty result is reported but adds nothing.
		getObjects().addAll(compounds);
	}
}
