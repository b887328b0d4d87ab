/*
 * Generic create, read, update and delete over a Hibernate Session that is supplied from outside.
 * setSession must be called before any query method, or getSession throws IllegalStateException.
 * The entity class is read once, in the constructor, from the subclass's type argument.
 * findByExample adds an equality test on each set association to Hibernate's query by example.
 */
package be.ac.valtevel.bigre.metabolicdatabase.daos;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

/**
 * Generic Hibernate DAO. The persistent class is the type argument of the subclass.
 */
public class MetabolicDBHibernateDAO<T, ID extends Serializable> implements MetabolicDBDAO<T, ID>
{
    private Class<T> persistentClass;
    private Session session;

    public MetabolicDBHibernateDAO()
    {
        // This works only when the runtime class directly extends this class with concrete type
        // arguments. For example, a subclass declared with Compound and Integer yields Compound.
        // Creating the raw class itself fails with ClassCastException, because its superclass is
        // Object.
        this.persistentClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void setSession(Session s)
    {
        this.session = s;
    }

    protected Session getSession()
    {
        if (session == null)
            throw new IllegalStateException("Session has not been set on DAO before usage");
        return session;
    }

    public Class<T> getPersistentClass()
    {
        return persistentClass;
    }

    public T findById(ID id, boolean lock)
    {
        if (lock)
            return (T) getSession().load(getPersistentClass(), id, LockMode.UPGRADE);
        return (T) getSession().load(getPersistentClass(), id);
    }

    public List<T> findAll()
    {
        // A criteria with no restrictions lists every row of the mapped class.
        return getSession().createCriteria(getPersistentClass()).list();
    }

    /**
     * The criteria is built on the example's own (sub)class, so subclass properties take part.
     * Example ignores associations, so every set many-to-one is matched on its unid as well.
     */
    public List<T> findByExample(T exampleInstance)
    {
        Class exampleClass = exampleInstance.getClass();
        Criteria crit = getSession().createCriteria(exampleClass);
        crit.add(Example.create(exampleInstance));
        // This is null when the example's class is not mapped, and then only the Example
        // restriction applies.
        ClassMetadata meta = getSession().getSessionFactory().getClassMetadata(exampleClass);
        if (meta != null)
        {
            Type[] types = meta.getPropertyTypes();
            String[] names = meta.getPropertyNames();
            for (int i = 0; i < names.length; i++)
            {
                if (types[i].isEntityType() && !types[i].isCollectionType())
                {
                    Object value = meta.getPropertyValue(exampleInstance, names[i], org.hibernate.EntityMode.POJO);
                    // Unset associations add no restriction, just as Example skips null simple
                    // properties.
                    if (value != null)
                        crit.add(Restrictions.eq(names[i], value));
                }
            }
        }
        return crit.list();
    }

    public T makePersistent(T entity)
    {
        // Inserts an entity that has no identifier yet and updates one that has. The same instance
        // is returned for chaining.
        getSession().saveOrUpdate(entity);
        return entity;
    }

    public void makeTransient(T entity)
    {
        getSession().delete(entity);
    }
}
