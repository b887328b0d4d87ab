/*
 * Loads every bioentity through the Hibernate-backed BioentityDAO inside one transaction and keeps
 * those whose type string is "COMPOUND" in a set, which main then counts and prints. The
 * constructor runs the whole load, so a new instance already holds its results. Exceptions are
 * only printed, not rethrown, so construction still completes and the set may be empty or partly
 * filled.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * <p>This class creates a persistence layer to the metabolicdatabase and returns all compounds in the mdb.</p>
 *
 */
public class GetCompounds {
	
	/**
	 * HashSet, so entities that are equal under Compound's equals and hashCode are stored once.
	 */
	private Set<Compound> _compounds;
	
	public GetCompounds(){
		setCompounds(new HashSet<Compound>());
		getCompoundsFromMetabolicDB();
	}
		
	
	private void getCompoundsFromMetabolicDB(){

	    DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
	    BioentityDAO compoundDAO = factory.getBioentityDAO();

	    try 
     	{
	        // The DAO works on the current session, so the transaction has to be open before
	        // findAll runs.
	        InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
	        
	    	System.out.println("Current session successfully obtained.");
	    	List<Bioentity> bioentities = compoundDAO.findAll();    	
	    	for (Bioentity bioentity : bioentities) {
	    		// Membership is decided by the type string alone. The cast then needs every
	    		// "COMPOUND" entity to be a Compound instance; a ClassCastException would end the
	    		// load through the RuntimeException handler below.
	    		if (bioentity.getBioentityType().equals("COMPOUND")) {
	    			getCompounds().add((Compound)bioentity);
	    		}
	    	};

	        InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
            InitSessionFactory.close();
	        
	    }
	    catch (HibernateException e) {
	    	e.printStackTrace();
	    } 
	    catch (RuntimeException e) {
	    	e.printStackTrace();
	    } 
	    finally {
	    	InitSessionFactory.close();
	    }		
	}

	public void setCompounds(Set<Compound> compounds) {
		_compounds = compounds;
	}


	public Set<Compound> getCompounds() {
		return _compounds;
	}
	

    public static void main(String[] args) {

    	GetCompounds getCompounds = new GetCompounds();
    	Set<Compound> compounds = getCompounds.getCompounds();
    	System.out.println("Number of compounds obtained: " + compounds.size());
    	for (Compound compound : compounds) {
    		System.out.println(compound.toString());
    	}
    }
	
	
}
