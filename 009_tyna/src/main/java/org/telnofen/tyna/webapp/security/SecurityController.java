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
		RDBDataStore rdbDS = null;
		try {
			rdbDS = new RDBDataStore(session);
			Network network = rdbDS.getNetwork(networkId);
			if (network == null) {
				throw new SecurityException("Network " + networkId + " not found.");
			}
			check(network.getCreatorId(), network.getIsPublic(), permission, "network " + networkId);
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

	public void checkCategoryPermission(int categoryId, char permission) throws SecurityException {
		RDBDataStore rdbDS = null;
		try {
			rdbDS = new RDBDataStore(session);
			Category category = rdbDS.getCategory(categoryId);
			if (category == null) {
				throw new SecurityException("Category " + categoryId + " not found.");
			}
			check(category.getCreatorId(), category.getIsPublic(), permission, "category " + categoryId);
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
