package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.OrganismDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;

//this one gets the id of an organism to find out which database and Hibernate object it corresponds to. this object is used afterwards
//while trying to link metabolic objects to genes via identifier

public class OrganismGetter  extends ObjectGetter {
	
	/**
	 * Partial match queries run on the "name" attribute set here.
	 */
	public OrganismGetter (String organismName, String database) {
		super(organismName, database);
		super.setAttribute("name");
	}
	
	@Override
	public void fetchObjects() throws RuntimeException {
		try{
			
			DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
			OrganismDAO orgDAO = factory.getOrganismDAO();
			
			//execute the query to find the organism based on its name or synonyms id
			Organism searchOrg = new Organism();
			// A database name containing "kegg" in any case switches the example search to the
			// synonyms field. Example: "KEGG" or "keggdb" both match.
			if(super.getDatabase().toLowerCase().contains("KEGG".toLowerCase())){
				searchOrg.setSynonyms(super.getIdentifier());
			}else{
				searchOrg.setName(super.getIdentifier());  //default attribute field for searching is the organism name. if the database is kegg the search is done on the synonyms field
			}

			List<Organism> persistentOrgs;
			// Partial matching ignores the database choice above. It always uses a
			// case-insensitive LIKE on the name attribute, anywhere in the string, with results
			// sorted by name.
			if(allowPartialStringMatch){
				if(super.isHibernateSessionSet()){
					persistentOrgs = (List<Organism>)getHibernateSession().createCriteria(Organism.class).add(Expression
							.like(super.getAttribute(), super.getIdentifier(),  MatchMode.ANYWHERE).ignoreCase()).addOrder( Order.asc(super.getAttribute()) ).list();
				}else{
					persistentOrgs = (List<Organism>)InitSessionFactory.getInstance().getCurrentSession().createCriteria(Organism.class)
					.add(Expression.like(super.getAttribute(), super.getIdentifier(), MatchMode.ANYWHERE).ignoreCase()).
					addOrder( Order.asc(super.getAttribute()) ).list();
				}

			}else{
				// Exact lookup by example on the single field set above.
				persistentOrgs = orgDAO.findByExample(searchOrg);
			}
		
		
			// Results are added to the existing set. Calling fetchObjects again without
			// setIdentifier accumulates them.
			if ( persistentOrgs.size() >= 1) {	
				for(Organism persistentOrg : persistentOrgs){
					super.getObjects().add(persistentOrg);
				}
			} else {
				// When nothing is found, the objects stay unchanged and the only signal is this
				// line on standard error.
				System.err.println(new StringBuilder(GeneGetter.class.getName()).append(" No organism could be found for name").append(" (").append(
						super.getIdentifier()).append(")!").toString());
			}
			
		}catch(HibernateException e) {
			// The HibernateException is wrapped in a RuntimeException that keeps its message and cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
