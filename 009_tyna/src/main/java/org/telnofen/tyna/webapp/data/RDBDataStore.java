/*
 * Opens one MySQL JDBC connection per instance from configuration properties and turns rows of
 * users, network formats, networks, network types, network attributes and categories into model
 * objects. Every method shares that single connection, which starts in auto-commit mode; callers
 * may switch auto-commit off and call commit or rollback themselves. The HTTP session passed to
 * the constructor feeds a SecurityController, which only deleteNetworkByUser consults. Insert
 * methods run the insert and then return the table's highest id. List methods build SQL from fixed
 * clause fragments chosen by their arguments and bind user values as parameters in the order the
 * fragments were added.
 */
package org.telnofen.tyna.webapp.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.telnofen.tyna.webapp.config.Config;
import org.telnofen.tyna.webapp.config.ConfigException;
import org.telnofen.tyna.webapp.security.SecurityController;

/**
 * Access to the relational database.
 */
public class RDBDataStore {
	/**
	 * listType values compared with equals in listNetworks and listCategories; any listType other
	 * than these two, not just this empty string, takes the public-or-owned branch.
	 */
	public final String PRIVATE = "private";
	public final String OWNED = "owned";
	public final String PUBLIC_OR_OWNED = "";

	/**
	 * Shared by all queries and updates; set once in the constructor and released by close or
	 * finalize.
	 */
	protected Connection conn = null;
	/**
	 * Built from the session in the constructor; only deleteNetworkByUser uses it, to check write
	 * permission.
	 */
	protected SecurityController sc = null;


	public RDBDataStore(HttpSession session) throws ConfigException, SQLException {
		try {
			Config config = Config.newInstance();

			// Get the server prefix to put on the properties.
			String rdbServerPrefix = config.getProperty("rdbServerPrefix");
		
			// Every connection key is the prefix plus a fixed suffix, so prefix "test" reads
			// "testRDBServerHost", "testRDBServerPort" and so on, letting one configuration hold
			// several servers.
			String serverHost = config.getProperty(rdbServerPrefix+
					"RDBServerHost");
			// A port value that is not an integer surfaces as NumberFormatException, which the
			// catches below do not wrap.
			int serverPort = Integer.parseInt(config.getProperty(rdbServerPrefix+
					"RDBServerPort"));
			String database = config.getProperty(rdbServerPrefix+
					"RDBDatabase");
			String username = config.getProperty(rdbServerPrefix+
					"RDBUsername");
			String password = config.getProperty(rdbServerPrefix+
					"RDBPassword");

			// Load MySQL driver and create a connection.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			conn = DriverManager.getConnection("jdbc:mysql://"+serverHost+":"+
					serverPort+"/"+database,
					username, password);
			// Each statement commits at once unless a caller later calls setAutoCommit(false).
			conn.setAutoCommit(true);
		
			// Create the security controller.
			sc = new SecurityController(session);
		} 
		catch (ClassNotFoundException ex) {
			// Failures to load or instantiate the driver class are reported as configuration
			// errors rather than reflection errors.
			throw new ConfigException(ex);
		}
		catch (IllegalAccessException ex) {
			throw new ConfigException(ex);
		}
		catch (InstantiationException ex) {
			throw new ConfigException(ex);
		}
	}

	/**
	 * With false, changes made through this object stay pending until commit or rollback is
	 * called.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		conn.setAutoCommit(autoCommit); 
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	public void close() {
		// Any exception is swallowed, so closing twice, or again from finalize, does not throw.
		try { conn.close(); } catch (Exception e) {}
	}

	/**
	 * Get a user that matches the given username and password.
	 */
	public User getUser(String name, String password) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		// The database hashes the supplied password with md5, matching how insertUser stores it,
		// so a plain-text password is passed in.
		String sql = "select id, name, email, institution from users "+
				"where name = ? and password = md5(?)";

		stmt = conn.prepareStatement(sql);
		stmt.setString(1, name); 
		stmt.setString(2, password);
		rs = stmt.executeQuery();

		try {
			// Only the first matching row is used; no match yields null.
			if (rs.next()) {
				User result = new User(
						(Integer)rs.getObject(1),  // id
						rs.getString(2),           // name
						rs.getString(3),           // email
						rs.getString(4)            // institution
					);
				return result;
			}
			else {
				return null;
			}
		}
		finally {
			// Runs on both return paths, after the row has been read into the User.
			stmt.close();
		}
	}

	public boolean existUser(String name) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "select name from users where name = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, name);
		rs = stmt.executeQuery();

		// True as soon as one row has the given name.
		if (rs.next()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Inserts a new user into the database.
	 * Postcondition: Returns the new user id.
	 */
	public int insertUser(User user, String password) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "insert into users (name, email, institution, password) "+
				"values (?, ?, ?, md5(?))";

		stmt = conn.prepareStatement(sql);
		stmt.setString(1, user.getName()); 
		stmt.setString(2, user.getEmail()); 
		stmt.setString(3, user.getInstitution());
		// Stored as md5(password) by the database, so getUser can later compare with the same
		// function.
		stmt.setString(4, password);

		stmt.execute();

		// Retrieve the every last id.
		sql = "select max(last_insert_id(id)) from users ";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		// The table has at least the row just inserted, so next finds the single aggregate row.
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * Return the network formats in this colletion.
	 * Order by: name
	 */
	public List listNetworkFormats() throws SQLException  {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "select id, name, description, suffix, readerClass, "+
				"writerClass from networkFormats order by name ";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();

		List result = new ArrayList();
		// One NetworkFormat per row, in name order; an empty table gives an empty list.
		while (rs.next()) {
			NetworkFormat networkFormat = new NetworkFormat(
					(Integer) rs.getObject(1),  // id
					rs.getString(2),            // name
					rs.getString(3),            // description
					rs.getString(4),            // suffix
					rs.getString(5),            // readerClass
					rs.getString(6)             // writerClass
				);
			result.add(networkFormat);
		}

		return result;
	}

	/**
	 * Return specific formats.
	 */
	public NetworkFormat getNetworkFormat(int id) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "select id, name, description, suffix, readerClass, "+
				"writerClass from networkFormats where id = ? ";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, id);
		rs = stmt.executeQuery();

		// Returns null when no format has this id.
		if (rs.next()) {
			NetworkFormat networkFormat = new NetworkFormat(
					(Integer) rs.getObject(1),  // id
					rs.getString(2),            // name
					rs.getString(3),            // description
					rs.getString(4),            // suffix
					rs.getString(5),            // readerClass
					rs.getString(6)             // writerClass
				);
			return networkFormat;
		}

		return null;
	}

	/**
	 * Return public and private networks owned by a user.
	 * Order by: id, name, creator, creation
	 */
	public List listNetworks(String name, String listType, 
			String listNetworkType, String listNetworkAttrName, 
			String listNetworkAttrValue, String order) throws SQLException {

		PreparedStatement stmt;
		ResultSet rs;

		String fromClause = "from networks n, networkFormats nf, users u ";
		// The attribute table is joined only when both attribute name and value are non-empty;
		// this same test guards the where clause and the parameter binding below, and the three
		// must stay in step.
		if (!listNetworkAttrName.equals("") && 
		!listNetworkAttrValue.equals("")) {
			fromClause += ", networkAttrs na ";
		}

		String whereClause = "where n.creator = u.id and n.format = nf.id ";
		// Anonymous caller: private or owned listings are empty without a query, and any other
		// listType sees public networks only.
		if (name == null) {
			if (listType.equals(PRIVATE) || listType.equals(OWNED))
				return new ArrayList(0);
			whereClause += "and isPublic = 1 ";
		}
		else {
			if (listType.equals(PRIVATE)) {
				// Exclude networks shared by other users that may be accessible by
				// groups/permissions.
				whereClause += "and u.name = ? and isPublic = 0 ";
			}
			else if (listType.equals(OWNED)) {
				whereClause += "and u.name = ? ";
			}
			else { // Public or owned.
				whereClause += "and (u.name = ? or isPublic = 1) ";
			}
		}

		// An empty type string means no type filter.
		if (!listNetworkType.equals("")) {
			whereClause += "and n.type = ? ";
		}

		if (!listNetworkAttrName.equals("") && 
		!listNetworkAttrValue.equals("")) {
			whereClause += "and na.networkId = n.id ";
			whereClause += "and na.name = ? ";
			whereClause += "and na.value = ? ";
		}

		// An order value not in these four leaves the rows unordered, and the value never enters
		// the SQL text.
		String orderByClause = "";
		if (order.equals("id"))
			orderByClause = "order by n.id ";
		else if (order.equals("name"))
			orderByClause = "order by n.name ";
		else if (order.equals("creator"))
			orderByClause = "order by u.name ";
		else if (order.equals("creation"))
			orderByClause = "order by n.created ";

		String sql = 
			"select n.id, n.name, n.description, nf.id, nf.name, "+
			"n.isDirected, n.isMultigraph, u.id, u.name, n.created, n.isPublic, n.type "+
			fromClause + whereClause + orderByClause;
		stmt = conn.prepareStatement(sql);
		// Placeholders are bound in the order the clauses were added: name, type, attribute name,
		// attribute value. For name "bob", listType "", type "3" and no attribute, parameter 1 is
		// "bob" and 2 is "3".
		int paramId = 1;
		if (name != null) stmt.setString(paramId++, name);
		if (!listNetworkType.equals("")) 
			stmt.setString(paramId++, listNetworkType); 
		if (!listNetworkAttrName.equals("") && 
		!listNetworkAttrValue.equals("")) {
			stmt.setString(paramId++, listNetworkAttrName); 
			stmt.setString(paramId++, listNetworkAttrValue); 
		}
		rs = stmt.executeQuery();

		List result = new ArrayList();
		// With the attribute join, a network appears once per matching attribute row.
		while (rs.next()) {
			Network network = new Network(
					(Integer) rs.getObject(1),   // id
					rs.getString(2),             // name
					rs.getString(3),             // description
					(Integer) rs.getObject(4),   // network format id
					rs.getString(5),             // network format name
					(Boolean) rs.getObject(6),   // directed
					(Boolean) rs.getObject(7),   // multigraph
					(Integer) rs.getObject(8),   // user id
					rs.getString(9),             // network creator
					rs.getTimestamp(10),         // network creation
					(Boolean) rs.getObject(11),  // network public
					(Integer) rs.getObject(12)   // network type
				);
			result.add(network);
		}

		return result;
	}

	/**
	 * Return a specific network.
	 */
	public Network getNetwork(int id) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql =
			"select n.id, n.name, n.description, nf.id, nf.name, "+
			"n.isDirected, n.isMultigraph, u.id, u.name, n.created, n.isPublic, n.type "+
			"from networks n, networkFormats nf, users u "+
			"where n.id = ? and n.format = nf.id and n.creator = u.id ";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, id);
		rs = stmt.executeQuery();

		// Null when no network has this id or its format or creator row does not join.
		if (rs.next()) {
			Network network = new Network(
					(Integer) rs.getObject(1),   // id
					rs.getString(2),             // name
					rs.getString(3),             // description
					(Integer) rs.getObject(4),   // network format id
					rs.getString(5),             // network format name
					(Boolean) rs.getObject(6),   // directed
					(Boolean) rs.getObject(7),   // multigraph
					(Integer) rs.getObject(8),   // user id
					rs.getString(9),             // user name
					rs.getTimestamp(10),         // network creation
					(Boolean) rs.getObject(11),  // network public
					(Integer) rs.getObject(12)   // network type
				);
			return network;
		}

		return null;
	}

	public int insertNetwork(Network network) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "insert into networks "+
				"(name, description, format, isDirected, isMultigraph, creator, created, isPublic, type) "+
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		stmt = conn.prepareStatement(sql);
		stmt.setString(1, network.getName()); 
		stmt.setString(2, network.getDescription()); 
		stmt.setObject(3, network.getFormatId()); 
		stmt.setObject(4, network.getIsDirected()); 
		stmt.setObject(5, network.getIsMultigraph());
		// A null creator id is stored as user id 1.
		stmt.setObject(6, network.getCreatorId()==null?new Integer(1):network.getCreatorId());
		stmt.setTimestamp(7, network.getCreated());
		stmt.setObject(8, network.getIsPublic());
		stmt.setObject(9, network.getType());

		stmt.execute();

		// Retrieve the every last id.
		sql = "select max(last_insert_id(id)) from networks ";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	public void deleteNetwork(int id) throws SQLException {
		PreparedStatement stmt;

		// No permission check here; deleteNetworkByUser adds one.
		String sql = "delete from networks where id = ? ";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, id);

		stmt.execute();
	}

	public void deleteNetworkByUser(int id) 
			throws SQLException, org.telnofen.tyna.webapp.security.SecurityException {
		// Throws SecurityException before anything is deleted when the session lacks 'w'
		// permission on this network.
		sc.checkNetworkPermission(id, 'w');
		deleteNetwork(id);
	}

	public List listNetworkTypes(String order) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		// The order argument is bound as a parameter value, so it arrives as a string literal
		// rather than as SQL text.
		String sql = "select * from networkTypes order by ? ";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, order);
		rs = stmt.executeQuery();

		List result = new ArrayList();
		// Column 1 is read as the id and column 2 as the name, so networkTypes' column order must
		// match.
		while (rs.next()) {
			NetworkType networkType = new NetworkType(
					(Integer) rs.getObject(1),   // id
					rs.getString(2)              // name
				);
			result.add(networkType);
		}

		return result;
	}

	public List listNetworkAttrs(int type, String order) 
			throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		// Returns each distinct name/value pair found on networks of the given type.
		String sql = 
				"select distinct na.name, na.value from networks n, networkAttrs na "+
				"where n.type = ? and n.id = na.networkId "+
				"order by ? ";

		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, type);
		stmt.setString(2, order);
		rs = stmt.executeQuery();

		List result = new ArrayList();
		while (rs.next()) {
			// A pair may come from several networks, so no single network id applies and -1 is
			// stored.
			NetworkAttr networkAttr = new NetworkAttr(
					rs.getString(1),            // name
					rs.getString(2),            // value
					new Integer(-1)             // networkId
				);
			result.add(networkAttr);
		}
		return result;
	}

	public int insertNetworkAttr(NetworkAttr networkAttr) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "insert into networkAttrs (name, value, networkId) "+
				"values (?, ?, ?)";

		stmt = conn.prepareStatement(sql);
		stmt.setString(1, networkAttr.getName()); 
		stmt.setString(2, networkAttr.getValue()); 
		stmt.setObject(3, networkAttr.getNetworkId());

		stmt.execute();

		// Retrieve the every last id.
		sql = "select max(last_insert_id(id)) from networkAttrs ";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		rs.next();
		return rs.getInt(1);
	}


	/**
	 * Return public and private categories shared/owned by a user.
	 * Order by: id, name, creator, creation
	 */
	public List listCategories(String name, String listType, String order) 
			throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String whereClause = "where c.creator = u.id ";
		// Same access rules as listNetworks: an anonymous caller gets an empty list for private or
		// owned listings, otherwise public categories only.
		if (name == null) {
			if (listType.equals(PRIVATE) || listType.equals(OWNED))
				return new ArrayList(0);
			whereClause += "and isPublic = 1 ";
		}
		else {
			if (listType.equals(PRIVATE)) {
				// Exclude categories shared by other users that may be accessible by
				// groups/permissions.
				whereClause += "and u.name = ? and isPublic = 0 ";
			}
			else if (listType.equals(OWNED)) {
				whereClause += "and u.name = ? ";
			}
			else { // Public or owned.
				whereClause += "and (u.name = ? or isPublic = 1) ";
			}
		}

		// An order value not in these four adds no order by clause.
		String orderByClause = "";
		if (order.equals("id"))
			orderByClause = "order by c.id ";
		else if (order.equals("name"))
			orderByClause = "order by c.name ";
		else if (order.equals("creator"))
			orderByClause = "order by u.name ";
		else if (order.equals("creation"))
			orderByClause = "order by c.created ";

		String sql = 
				"select c.id, c.name, c.description, u.id, u.name, c.created, c.isPublic "+
				"from categories c, users u "+ 
				whereClause + orderByClause;

		stmt = conn.prepareStatement(sql);
		// Only one placeholder can exist, and only when name is given.
		if (name != null) stmt.setString(1, name);
		rs = stmt.executeQuery();

		List result = new ArrayList();
		while (rs.next()) {
			Category category = new Category(
					(Integer) rs.getObject(1),   // id
					rs.getString(2),             // name
					rs.getString(3),             // description
					(Integer) rs.getObject(4),   // category creator
					rs.getString(5),             // category creator name
					rs.getTimestamp(6),          // category creation
					(Boolean) rs.getObject(7)    // category public
				);
			result.add(category);
		}

		return result;
	}

	/**
	 * Return a specific category.
	 */
	public Category getCategory(int id) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "select c.id, c.name, c.description, u.id, u.name, "+
				"c.created, c.isPublic from categories c, users u "+
				"where c.id = ? and c.creator = u.id ";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, id);
		rs = stmt.executeQuery();

		// Null when no category has this id or its creator row does not join.
		if (rs.next()) {
			Category category = new Category(
					(Integer) rs.getObject(1),   // id
					rs.getString(2),             // name
					rs.getString(3),             // description
					(Integer) rs.getObject(4),   // category creator
					rs.getString(5),             // category creator name
					rs.getTimestamp(6),          // category creation
					(Boolean) rs.getObject(7)    // category public
				);
			return category;
		}

		return null;
	}

	public int insertCategory(Category category) throws SQLException {
		PreparedStatement stmt;
		ResultSet rs;

		String sql = "insert into categories "+
				"(name, description, creator, created, isPublic) "+
				"values (?, ?, ?, ?, ?)";

		stmt = conn.prepareStatement(sql);
		stmt.setString(1, category.getName()); 
		stmt.setString(2, category.getDescription()); 
		// A null creator id is stored as user id 1, as in insertNetwork.
		stmt.setObject(3, category.getCreatorId()==null?new Integer(1):category.getCreatorId()); 
		stmt.setTimestamp(4, category.getCreated()); 
		stmt.setObject(5, category.getIsPublic());

		stmt.execute();

		// Retrieve the every last id.
		sql = "select max(last_insert_id(id)) from categories ";
		stmt = conn.prepareStatement(sql);
		rs = stmt.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	public void deleteCategory(int id) throws SQLException {
		PreparedStatement stmt;

		// Deletes by id with no permission check.
		String sql = "delete from categories where id = ? ";
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1, id);

		stmt.execute();
	}

	/**
	 * Prevents a Connection leak by closing any open connections when this 
	 * object is garbage collected.
	 */
	protected void finalize() {
		// Calls close, which ignores any exception, so a connection already closed by the caller
		// causes no error here.
		close();
	}
}
