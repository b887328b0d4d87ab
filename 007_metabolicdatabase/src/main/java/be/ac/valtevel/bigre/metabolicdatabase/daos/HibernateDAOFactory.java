/*
 * Supplies Hibernate-backed data access objects for each entity type of the metabolic database.
 * Each getter asks instantiateDAO for a fresh instance of one of the empty nested classes, which
 * take all their persistence behaviour from MetabolicDBHibernateDAO. Before a DAO is returned it
 * is given the session that InitSessionFactory reports at that moment, so DAOs created at
 * different times may hold different sessions.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import org.hibernate.Session;

public class HibernateDAOFactory extends DAOFactory {

    @Override
    public BioentityDAO getBioentityDAO() 
    {
        // A new DAO is built on every call, so callers wanting one shared instance must keep the
        // returned object themselves.
        return (BioentityDAO) instantiateDAO(BioentityHibernateDAO.class);
    }	
    
    @Override
    public DatabaseDAO getDatabaseDAO() 
    {
        return (DatabaseDAO) instantiateDAO(DatabaseHibernateDAO.class);
    }
    
  
    @Override
    public OrganismDAO getOrganismDAO() 
    {
 	return (OrganismDAO) instantiateDAO(OrganismHibernateDAO.class);
    }
    
    
    @Override
    public EcnumberDAO getEcnumberDAO() 
    {
        return (EcnumberDAO) instantiateDAO(EcnumberHibernateDAO.class);
    }
    
    @Override
    public PathwayDAO getPathwayDAO()
    {
        return (PathwayDAO) instantiateDAO(PathwayHibernateDAO.class);
    }
    
    @Override
    public ReactionVersusCompoundDAO getReactionVersusCompoundDAO()
    {
	return (ReactionVersusCompoundDAO) instantiateDAO(ReactionVersusCompoundHibernateDAO.class);
    }
    
    @Override
    public ReactionVersusSubreactionDAO getReactionVersusSubreactionDAO()
    {
	return (ReactionVersusSubreactionDAO) instantiateDAO(ReactionVersusSubreactionHibernateDAO.class);
    }
    
    @Override
    public TransformationDAO getTransformationDAO()
    {
	return (TransformationDAO) instantiateDAO(TransformationHibernateDAO.class);
    }
    
    /**
     * The raw Class parameter keeps this generic; a class outside the MetabolicDBHibernateDAO
     * hierarchy fails the cast below and is reported through the wrapping exception.
     */
    private MetabolicDBHibernateDAO instantiateDAO(Class daoClass) 
    {
	try 
        {
            // Reflection needs a public no-argument constructor, which each nested class has
            // implicitly because it is public, static and declares none.
            MetabolicDBHibernateDAO dao = (MetabolicDBHibernateDAO) daoClass.newInstance();
            // The session is set before the DAO is handed out, so callers receive it ready to use.
            dao.setSession( getCurrentSession() );            
            return dao;
	} 
        catch (Exception ex) 
        {	
            // Any reflection or session failure surfaces as an unchecked exception naming the
            // class, which is why the getters declare no checked exceptions.
            throw new RuntimeException("Can not instantiate DAO: " + daoClass, ex);
	}
    }

    /**
     * Being protected, this can be overridden by a subclass to supply sessions another way;
     * instantiateDAO reads it once per DAO.
     */
    protected Session getCurrentSession() 
    {   
        return InitSessionFactory.getInstance().getCurrentSession();
    }
    
    
    /**
     * These nested classes add no members: the type arguments alone bind the generic Hibernate DAO
     * to one entity and to its matching DAO interface.
     */
    public static class BioentityHibernateDAO extends MetabolicDBHibernateDAO<Bioentity,Integer> implements BioentityDAO{}
    
    public static class DatabaseHibernateDAO extends MetabolicDBHibernateDAO<Database,Integer> implements DatabaseDAO{}
    
    public static class OrganismHibernateDAO extends MetabolicDBHibernateDAO<Organism,Integer> implements OrganismDAO{}
    
    public static class EcnumberHibernateDAO extends MetabolicDBHibernateDAO<Ecnumber,Integer> implements EcnumberDAO{}
    
    public static class PathwayHibernateDAO extends MetabolicDBHibernateDAO<Pathway,Integer> implements PathwayDAO{}
    
    public static class ReactionVersusCompoundHibernateDAO extends MetabolicDBHibernateDAO<ReactionVersusCompound,Integer> implements ReactionVersusCompoundDAO{}

    public static class ReactionVersusSubreactionHibernateDAO extends MetabolicDBHibernateDAO<ReactionVersusSubreaction,Integer> implements ReactionVersusSubreactionDAO{}
    
    public static class TransformationHibernateDAO extends MetabolicDBHibernateDAO<Transformation,Integer> implements TransformationDAO{}
}
