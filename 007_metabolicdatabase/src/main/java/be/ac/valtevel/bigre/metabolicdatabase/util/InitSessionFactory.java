/*
 * Holds one process-wide Hibernate SessionFactory in a static field and builds it lazily on the
 * first getInstance call. It is built either from the hibernate.cfg.xml resource at the classpath
 * root or from explicit PostgreSQL connection parameters, with mapping files registered in code.
 * Whichever getInstance variant runs first decides the configuration, and later calls of either
 * variant return that same factory until close() clears it. The instance methods read the same
 * static factory, so getInstance must have succeeded before they are called.
 */
package be.ac.valtevel.bigre.metabolicdatabase.util;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class InitSessionFactory {

	private static String CONFIG_FILE_LOCATION = "/hibernate.cfg.xml";
	private static Configuration cfg = new Configuration();
	private static SessionFactory sessionFactory;

	public static SessionFactory getInstance() {
		if (sessionFactory == null) {
			initSessionFactory();

		}
		return sessionFactory;
	}
	
	/**
	 * The arguments are only used when no factory exists yet; a factory already built, even one
	 * built from hibernate.cfg.xml, is returned unchanged.
	 */
	public static SessionFactory getInstance (String ipAddress, String dbName, String user, String password)
    {
        if (sessionFactory == null) {
            initSessionFactory (ipAddress, dbName, user, password);
        }
       
        return sessionFactory;
    }

	public Session openSession() {
		return sessionFactory.getCurrentSession();
	}

	public Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Synchronized and re-checking null, so two threads that both passed the check in getInstance
	 * build only one factory. On any failure sessionFactory stays null, the cause is printed to
	 * stderr and a HibernateException is thrown, so a later getInstance call tries again.
	 */
	private synchronized static void initSessionFactory() {
		Logger log = Logger.getLogger(InitSessionFactory.class);
		if (sessionFactory == null) {
			try {
				// Configure the database connector using the connection
				// parameters in "hibernate.cfg.xml"
				cfg = new Configuration().configure(CONFIG_FILE_LOCATION);
				log.debug("classic factory");
				sessionFactory = cfg.buildSessionFactory();

			} catch (Exception e) {
				System.err.println("%%%% Error Creating HibernateSessionFactory %%%%");
				e.printStackTrace();
				throw new HibernateException(
						"Could not initialize the Hibernate configuration");
			}
		}
	}

	/**
	 * Autre méthode d'initialisation permettant de choisir le nom serveur, base
	 * de donnée...
	 * 
	 */
	private synchronized static void initSessionFactory(String ipAddress, String dbName, String user, String password) {
		String dbURL = new StringBuilder("jdbc:postgresql://").append(ipAddress).append("/").append(dbName).toString();

		Logger log = Logger.getLogger(InitSessionFactory.class);
		if (sessionFactory == null) {
			try {
				// Only the classes in the mapping files listed here are known to this factory, and
				// the "thread" session context makes getCurrentSession return a session bound to
				// the calling thread.
				cfg = new Configuration()

						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/ReactionVersusCompound.hbm.xml")
						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/ReactionVersusSubreaction.hbm.xml")
						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/Pathway.hbm.xml")
						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/Ecnumber.hbm.xml")
						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/Transformation.hbm.xml")
						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/Bioentity.hbm.xml")
						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/Organism.hbm.xml")
						.addResource("be/ac/valtevel/bigre/metabolicdatabase/pojos/Database.hbm.xml")

						.setProperty("hibernate.dialect",
								"org.hibernate.dialect.PostgreSQLDialect")

						.setProperty("hibernate.connection.driver_class",
								"org.postgresql.Driver")

						.setProperty("hibernate.connection.username",
								user)

						.setProperty("hibernate.connection.password",
								password)

						// Informations de connection a la base (nom de
						// serveur/base de donne)
						.setProperty("hibernate.connection.url", 
								dbURL)
						
						.setProperty("hibernate.c3p0.min_size", "3")
						.setProperty("hibernate.c3p0.max_size", "5")
					    .setProperty("hibernate.c3p0.timeout", "5000")
						
						// Cache parameters
						.setProperty("cache.provider_class",
								"org.hibernate.cache.NoCacheProvider")

						.setProperty("cache.use_query_cache", "false")

						.setProperty("cache.use_minimal_puts", "false")

						.setProperty("max_fetch_depth", "3")
						
						
						.setProperty("hibernate.current_session_context_class", "thread");

				log.debug("classic factory");
				sessionFactory = cfg.buildSessionFactory();

			} catch (Exception e) {
				System.err.println("%%%% Error Creating HibernateSessionFactory %%%%");
				e.printStackTrace();
				throw new HibernateException(
						"Could not initialize the Hibernate configuration");
			}
		}
	}

	/**
	 * Clearing the field afterwards lets the next getInstance call build a new factory, possibly
	 * with other connection parameters.
	 */
	public static void close() {
		if (sessionFactory != null)
			sessionFactory.close();
		sessionFactory = null;
	}

}
