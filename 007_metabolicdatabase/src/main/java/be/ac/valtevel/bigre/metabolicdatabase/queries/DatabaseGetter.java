/*
 * Queries Database rows by name and, optionally, by version, using a Hibernate Criteria. The
 * constructor stores the version in the getter's database slot. The query uses the getter's own
 * session when one is set, and otherwise the current session of InitSessionFactory.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * Fetches the source databases with the given name (containing it, ignoring case, with
 * allowPartialStringMatch) and version ("" for any version).
 */
public class DatabaseGetter extends ObjectGetter {

	public DatabaseGetter(String name, String version) {
		super(name, version);
	}

	@Override
	public void fetchObjects() throws RuntimeException {
		// A session given to the getter takes precedence over the shared current session.
		Session session = isHibernateSessionSet() ? getHibernateSession()
				: InitSessionFactory.getInstance().getCurrentSession();
		Criteria criteria = session.createCriteria(Database.class);
		if (allowPartialStringMatch) {
			// ANYWHERE matches the name as a substring. For example, "kegg" matches "KEGG LIGAND".
			criteria.add(Restrictions.like("name", getIdentifier(), MatchMode.ANYWHERE).ignoreCase());
		} else {
			// Without partial matching, the name must be equal with the same case.
			criteria.add(Restrictions.eq("name", getIdentifier()));
		}
		// A null or empty version adds no restriction, so every version is returned.
		if (getDatabase() != null && !getDatabase().isEmpty()) {
			criteria.add(Restrictions.eq("version", getDatabase()));
		}
		List<Database> databases = criteria.list();
		if (databases.isEmpty()) {
			System.err.println(DatabaseGetter.class.getName() + " No database could be found for name ("
					+ getIdentifier() + ")!");
		}
		getObjects().addAll(databases);
	}
}
