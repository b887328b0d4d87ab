package be.ac.valtevel.bigre.metabolicdatabase.daos;

import java.io.Serializable;
import java.util.List;

/**
 *
 * Interface of a generic Data Access Object, in other words a class providing persistence
 * operations like search, persist, save and delete functions
 *
 */
public interface MetabolicDBDAO<T,ID extends Serializable>
{

	/**
	 * @param id
	 * @param lock
	 * @return the object based on the primary key field
	 */
	public T findById(ID id, boolean lock);

    /**
     *
     * @return all the objects
     */
    public List<T> findAll ();

    /**
     *
     * @param exampleInstance
     * @return a list of object having the same fields than the object
     * in argument
     */
    public List<T> findByExample (T exampleInstance);

    /**
     * Makes the given entity persistent.
     *
     * @param entity
     * @return the persistent entity
     */
    public T makePersistent (T entity);

    /**
     * Makes the given object transient.
     *
     * @param object
     */
    public void makeTransient (T object);
    
    
}
