package org.telnofen.tyna.webapp.security;

import java.sql.SQLException;

import javax.servlet.http.HttpSession;

import org.telnofen.tyna.webapp.config.ConfigException;
import org.telnofen.tyna.webapp.data.Category;
import org.telnofen.tyna.webapp.data.Network;
import org.telnofen.tyna.webapp.data.RDBDataStore;
import org.telnofen.tyna.webapp.data.User;

/**
 * Checks the session's user against the owner and public flag of a network or category:
 * read ('r') is allowed on public and own ones, any other permission ('w') on own ones only.
 */
public class SecurityController {

	/** The session attribute holding the logged-in User; absent for anonymous visitors. */
	public static final String USER_ATTR = "user";

	protected HttpSession session = null;

	public SecurityController(HttpSession session) {
		this.session = session;
	}

	public void checkNetworkPermission(int networkId, char permission) throws SecurityException {
		checkPermission(networkId, permission, true);
	}

	public void checkCategoryPermission(int categoryId, char permission) throws SecurityException {
		checkPermission(categoryId, permission, false);
	}

	/** Reads the owner and public flag of the network (or category) and checks them. */
	private void checkPermission(int id, char permission, boolean network) throws SecurityException {
		String what = (network ? "network " : "category ") + id;
		RDBDataStore rdbDS = null;
		try {
			rdbDS = new RDBDataStore(session);
			if (network) {
				Network row = rdbDS.getNetwork(id);
				if (row != null) {
					check(row.getCreatorId(), row.getIsPublic(), permission, what);
					return;
				}
			} else {
				Category row = rdbDS.getCategory(id);
				if (row != null) {
					check(row.getCreatorId(), row.getIsPublic(), permission, what);
					return;
				}
			}
			throw new SecurityException((network ? "Network " : "Category ") + id + " not found.");
		}
		catch (SQLException e) {
			throw new SecurityException("Permission could not be checked: " + e.getMessage());
		}
		catch (ConfigException e) {
			throw new SecurityException("Permission could not be checked: " + e.getMessage());
		}
		finally {
			if (rdbDS != null) {
				rdbDS.close();
			}
		}
	}

	protected void check(Integer creatorId, Boolean isPublic, char permission, String what)
			throws SecurityException {
		User user = (session == null) ? null : (User) session.getAttribute(USER_ATTR);
		if (user != null && user.getId().equals(creatorId)) {
			return;
		}
		if (permission == 'r' && Boolean.TRUE.equals(isPublic)) {
			return;
		}
		throw new SecurityException("No '" + permission + "' permission on " + what + ".");
	}
}
