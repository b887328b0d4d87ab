/*
 * Hands out the metabolic database DAOs through a factory chosen by class. Each call to instance
 * creates a new factory from the given class; HIBERNATE is the only factory class named here.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

/**
 * Abstract factory of the DAOs; {@code instance(DAOFactory.HIBERNATE)} gives the Hibernate one.
 */
public abstract class DAOFactory {

    public static final Class HIBERNATE = HibernateDAOFactory.class;

    public static DAOFactory instance(Class factory)
    {
        try
        {
            // Needs a public no-argument constructor. Any failure, including a class that is not a
            // DAOFactory, is rethrown unchecked with the class in the message.
            return (DAOFactory) factory.newInstance();
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Couldn't create DAOFactory: " + factory, ex);
        }
    }

    public abstract BioentityDAO getBioentityDAO();

    public abstract DatabaseDAO getDatabaseDAO();

    public abstract OrganismDAO getOrganismDAO();

    public abstract EcnumberDAO getEcnumberDAO();

    public abstract PathwayDAO getPathwayDAO();

    public abstract ReactionVersusCompoundDAO getReactionVersusCompoundDAO();

    public abstract ReactionVersusSubreactionDAO getReactionVersusSubreactionDAO();

    public abstract TransformationDAO getTransformationDAO();
}
