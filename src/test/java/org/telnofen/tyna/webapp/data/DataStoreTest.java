/*
 * Exercises FileDataStore and RDBDataStore against the database server named in the configuration,
 * reached over the MySQL JDBC protocol; each test is skipped when that server is unreachable.
 * Every test gets a fresh temporary root that getRealPath resolves into, plus a new user. It also
 * gets two sessions built as dynamic proxies: one returns that user for any attribute, the other
 * returns null, acting as anonymous. Tests store networks and categories in two steps, temporary
 * then permanent, and check listing and owner-versus-anonymous permissions. tearDown deletes the
 * user's networks, categories and user row.
 */
package org.telnofen.tyna.webapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.tyna.core.io.InputFormatException;
import org.telnofen.tyna.webapp.config.Config;
import org.telnofen.tyna.webapp.security.SecurityException;

/**
 * FileDataStore and RDBDataStore on the database of tyna.config (tyna-schema.sql loaded).
 */
public class DataStoreTest {

	/**
	 * A new folder for each test, deleted afterwards; the data folders are created beneath it.
	 */
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	private ServletContext context;

	private HttpSession ownerSession;

	private HttpSession anonymousSession;

	/**
	 * Opened with the anonymous session; used for inserts, lookups and cleanup, and its conn is
	 * used directly in tearDown.
	 */
	private RDBDataStore rdb;

	/**
	 * Id of the user made in setUp; tearDown deletes every network and category whose creator is
	 * this id.
	 */
	private int userId;

	@Before
	public void setUp() throws Exception {
		Config config = Config.newInstance();
		// The prefix chooses which group of RDBServer and RDB credential properties names the
		// server.
		String prefix = config.getProperty("rdbServerPrefix");
		try {
			// A bare connection to the server, closed at once, only tests that it can be reached
			// before any store is built.
			DriverManager.getConnection("jdbc:mysql://" + config.getProperty(prefix + "RDBServerHost")
					+ ":" + config.getProperty(prefix + "RDBServerPort") + "/",
					config.getProperty(prefix + "RDBUsername"),
					config.getProperty(prefix + "RDBPassword")).close();
		}
		catch (Exception e) {
			Assume.assumeNoException("MariaDB unreachable", e);
		}
		// The folder settings are relative paths, created here under the temporary root where
		// getRealPath points.
		for (String dir : new String[] { "categoryDir", "networkDir", "tempDir" }) {
			new File(root.getRoot(), config.getProperty(dir)).mkdirs();
		}
		// Passing null as the value leaves only getRealPath answered; every other call on this
		// context returns null.
		context = (ServletContext) proxy(ServletContext.class, "getRealPath", null);
		anonymousSession = (HttpSession) proxy(HttpSession.class, "getAttribute", null);
		rdb = new RDBDataStore(anonymousSession);
		// nanoTime makes the user name unique, so runs do not clash with users left by earlier
		// runs.
		String name = "test" + System.nanoTime();
		userId = rdb.insertUser(new User(null, name, "t@example.org", "lab"), "secret");
		// getUser with the right password returns the stored user, which this session then returns
		// for any attribute, so the stores see a logged-in owner.
		ownerSession = (HttpSession) proxy(HttpSession.class, "getAttribute",
				rdb.getUser(name, "secret"));
	}

	@After
	public void tearDown() throws Exception {
		// rdb is null when setUp stopped before building it, for instance after the reachability
		// check failed, and then there is nothing to delete.
		if (rdb != null) {
			// Each fragment becomes "delete from T where C = ?" with the user id; rows naming the
			// user as creator go before the user row itself.
			String[] tables = { "networks where creator", "categories where creator", "users where id" };
			for (int i = 0; i < tables.length; i++) {
				PreparedStatement stmt = rdb.conn.prepareStatement("delete from " + tables[i] + " = ?");
				stmt.setInt(1, userId);
				stmt.execute();
			}
			rdb.close();
		}
	}

	/** Answers getRealPath with a path under the temp root, and getAttribute with value. */
	private Object proxy(Class type, final String method, final Object value) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						if (m.getName().equals("getRealPath")) {
							// args[0] is the requested path, so "data/networks" resolves to that
							// folder under the temporary root.
							return new File(root.getRoot(), (String) args[0]).getPath();
						}
						return m.getName().equals(method) ? value : null;
					}
				});
	}

	@Test
	public void storesListsAndDeletesANetwork() throws Exception {
		Network network = new Network(null, "net", "desc", new Integer(3), null, Boolean.FALSE,
				Boolean.FALSE, new Integer(userId), null, new Timestamp(0), Boolean.FALSE, new Integer(1));
		// Reading the row back gives the network the creator name and format name the database
		// fills in; format id 3 comes back as CSV.
		int id = rdb.insertNetwork(network);
		network = rdb.getNetwork(id);
		assertEquals("CSV", network.formatName);
		FileDataStore owner = new FileDataStore(context, ownerSession);
		// storeNetworkTemp returns what storeNetworkPerm takes to write the permanent file. Its
		// name pads the id to five digits, so id 42 gives network00042.data.
		owner.storeNetworkPerm(owner.storeNetworkTemp(new StringReader("a,b\nb,c\n")), network);
		assertTrue(new File(root.getRoot(), "data/networks/network" + pad(id) + ".data").exists());

		List listed = rdb.listNetworks(network.getCreatorName(), rdb.PRIVATE, "", "", "", "id");
		assertEquals(1, listed.size());
		// The network is private, so an anonymous PUBLIC_OR_OWNED listing must not include it,
		// while the creator's PRIVATE listing above holds exactly it.
		assertFalse(contains(rdb.listNetworks(null, rdb.PUBLIC_OR_OWNED, "1", "", "", "id"), id));
		BufferedReader reader = new BufferedReader(owner.getNetworkReader(id));
		// The stored file holds the graph as written by the CSV writer, with names upper-cased.
		assertEquals("A,B", reader.readLine());
		reader.close();

		FileDataStore anonymous = new FileDataStore(context, anonymousSession);
		try {
			anonymous.getNetworkInputStream(id);
			fail("private network read without login");
		}
		catch (SecurityException e) {
			// expected
		}
		try {
			new RDBDataStore(anonymousSession).deleteNetworkByUser(id);
			fail("network deleted by a user who does not own it");
		}
		catch (SecurityException e) {
			// The refusal message names the missing permission in quotes.
			assertTrue(e.getMessage().contains("'w'"));
		}
		// The owner removes the file first, then the row; afterwards getNetwork returns null for
		// the id.
		owner.deleteNetworkFile(id);
		new RDBDataStore(ownerSession).deleteNetworkByUser(id);
		assertEquals(null, rdb.getNetwork(id));
	}

	@Test
	public void refusesAnEmptyOrMalformedNetwork() throws Exception {
		int id = rdb.insertNetwork(new Network(null, "bad", "", new Integer(1), null, Boolean.TRUE,
				Boolean.FALSE, new Integer(userId), null, null, Boolean.TRUE, new Integer(7)));
		Network network = rdb.getNetwork(id);
		FileDataStore store = new FileDataStore(context, ownerSession);
		// One input holds only a blank line and the other "a,b"; both must be refused under this
		// network's format.
		String[] inputs = { "\n", "a,b\n" };
		for (int i = 0; i < inputs.length; i++) {
			try {
				store.storeNetworkPerm(store.storeNetworkTemp(new StringReader(inputs[i])), network);
				fail("stored " + inputs[i]);
			}
			catch (InputFormatException e) {
				// expected
			}
		}
		// A refused network must leave no permanent file behind.
		assertFalse(new File(root.getRoot(), "data/networks/network" + pad(id) + ".data").exists());
		rdb.deleteNetwork(id);
	}

	@Test
	public void storesReadsAndDeletesACategory() throws Exception {
		int id = rdb.insertCategory(new Category(null, "cat", "d", new Integer(userId), null,
				new Timestamp(0), Boolean.TRUE));
		FileDataStore owner = new FileDataStore(context, ownerSession);
		// A category line is its name followed by its members, so kinases gets two nodes, a and b.
		owner.storeCategoryPerm(owner.storeCategoryTemp(new StringReader("kinases\ta\tb\n")),
				rdb.getCategory(id));
		assertTrue(contains(rdb.listCategories(null, rdb.PUBLIC_OR_OWNED, "id"), id));
		// An anonymous caller may read this category, but deleting its file needs the owner.
		InputStream in = new FileDataStore(context, anonymousSession).getCategoryInputStream(id);
		assertEquals(2, new CategoryInfo(in).getNodeCount("kinases"));
		in.close();
		try {
			new FileDataStore(context, anonymousSession).deleteCategoryFile(id);
			fail("category deleted by a user who does not own it");
		}
		catch (SecurityException e) {
			// expected
		}
		owner.deleteCategoryFile(id);
		rdb.deleteCategory(id);
		assertEquals(null, rdb.getCategory(id));
	}

	/**
	 * Finds a row by id in a list of Network or Category rows. The ids are compared with intValue,
	 * since == on two Integer objects would compare references.
	 */
	private static boolean contains(List rows, int id) {
		for (int i = 0; i < rows.size(); i++) {
			Object row = rows.get(i);
			Integer rowId = (row instanceof Network) ? ((Network) row).getId() : ((Category) row).getId();
			if (rowId.intValue() == id) {
				return true;
			}
		}
		return false;
	}

	private static String pad(int id) {
		// Zero-pads to five digits as the stored file names do: 42 becomes 00042, and ids above
		// 99999 print in full.
		return String.format("%05d", id);
	}
}
