package org.solbetra.webct.dao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.solbetra.webct.example.VistaExample;

/**
 * Base of the tests: each test class starts on a fresh stand-in database with the
 * example's institution in it.
 */
public abstract class StandInTest {

	/**
	 * Runs once per class, so the tests in a class share the database and undo their own changes.
	 */
	@BeforeClass
	public static void createStandIn() throws Exception {
		VistaExample.createStandIn();
	}

	/**
	 * Runs one statement on its own connection and closes it even when the statement fails.
	 */
	static void update(String sql) throws Exception {
		Connection conn = WebCTApplication.getConnection();
		try {
			conn.createStatement().executeUpdate(sql);
		} finally {
			conn.close();
		}
	}

	/**
	 * Null for an unknown id.
	 */
	static LearningContextVO lc(long lcId) throws VistaDataException {
		return LearningContextService.getInstance().getLCInfo(new Long(lcId));
	}

	static UserVO user(String userId, long lcId) throws VistaDataException {
		return UserService.getInstance().getUser(userId, new Long(lcId));
	}

	/** The sorted user ids of a list of users, or of the keys of a map of them. */
	static List userIds(Collection users) {
		List ids = new ArrayList();
		for (Iterator iter = users.iterator(); iter.hasNext(); ) {
			ids.add(((UserVO)iter.next()).getUserId());
		}
		Collections.sort(ids);
		return ids;
	}
}
