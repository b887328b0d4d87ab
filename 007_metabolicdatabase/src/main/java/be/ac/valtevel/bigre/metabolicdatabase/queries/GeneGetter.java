package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * Fetches the genes whose attribute (a Gene property: "ncbiGeneId", "name",
 * "organismSpecificDbId" or "synonyms") equals the identifier, or contains it ignoring case with
 * allowPartialStringMatch. Non-empty organisms (names or KEGG codes) and database restrict the
 * genes to those linked to them.
 */
public class GeneGetter extends ObjectGetter {

	public GeneGetter(String geneId, String database, String attribute) {
		super(geneId, database);
		super.setAttribute(attribute);
	}

	@Override
	public void fetchObjects() throws RuntimeException {
		try {
			Session session = isHibernateSessionSet() ? getHibernateSession()
					: InitSessionFactory.getInstance().getCurrentSession();
			Criteria criteria = session.createCriteria(Gene.class);
			if (allowPartialStringMatch) {
				criteria.add(Restrictions.like(getAttribute(), getIdentifier(), MatchMode.ANYWHERE).ignoreCase());
			} else {
				criteria.add(Restrictions.eq(getAttribute(), getIdentifier()));
			}
			if (!getOrganisms().isEmpty()) {
				criteria.createAlias("organisms", "org").add(Restrictions.or(
						Restrictions.in("org.name", getOrganisms()), Restrictions.in("org.synonyms", getOrganisms())));
			}
			if (getDatabase() != null && !getDatabase().isEmpty()) {
				criteria.createAlias("databases", "db").add(Restrictions.like("db.name", getDatabase(), MatchMode.ANYWHERE).ignoreCase());
			}
			List<Gene> genes = criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
			if (genes.isEmpty()) {
				System.err.println(GeneGetter.class.getName() + " No gene could be found for identifier ("
						+ getIdentifier() + ")!");
			}
			getObjects().addAll(genes);
		} catch (HibernateException e) {
			throw new RuntimeException(e);
		}
	}
}
