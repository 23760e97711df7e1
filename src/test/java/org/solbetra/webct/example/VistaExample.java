/*
 * Builds the example database and prints what the library reads from it: section 5 with its term,
 * institution path, cross-listed children and formatted name, then its members and member
 * searches, then one user and the contexts another user belongs to. createStandIn is also what
 * StandInTest and SettingsTest call before their checks, so it must run before any read.
 */
package org.solbetra.webct.example;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.solbetra.webct.dao.LearningContextService;
import org.solbetra.webct.dao.LearningContextVO;
import org.solbetra.webct.dao.UserService;
import org.solbetra.webct.dao.UserVO;
import org.solbetra.webct.dao.WebCTApplication;

/**
 * An example caller of the library. It first makes the H2 stand-in for the Vista database
 * (stubs/vista-h2.sql) with a small institution of its own (institution.sql), then reads it
 * through the library and prints what comes back. Its settings are the test webct.properties.
 */
public class VistaExample {

	public static void main(String[] args) throws Exception {
		createStandIn();
		LearningContextService lcService = LearningContextService.getInstance();
		UserService userService = UserService.getInstance();

		LearningContextVO section = lcService.getLCInfo(new Long(5));
		System.out.println(section);
		System.out.println(section.getTerm());
		System.out.println("Path of its institution: "
				+ lcService.getLCPathAncestor(section.getLCId(), LearningContextVO.TYPELEVEL_INSTITUTION));
		System.out.println("Cross-listed children: " + lcService.getCrossListedChildren(section.getLCId()));
		System.out.println("Formatted name: " + section.getFormattedName("%C: %D (%1, %I %J to %K %L)"));

		System.out.println("Members:");
		List members = section.getMembers();
		for (Iterator iter = members.iterator(); iter.hasNext(); ) {
			UserVO member = (UserVO)iter.next();
			System.out.println(" - " + member.getFormattedName("%b, %a <%h>") + " " + member.getRoles());
		}
		System.out.println("Members whose family name starts with J: "
				+ section.getMemberIDsWhere(UserVO.SQL_WHERE_USER, "family_name", "J%", null));
		List found = section.getMembersWhere(UserVO.SQL_WHERE_ADDRESS, "locality 1", "Spring%", null, 0, 0);
		System.out.println("Members living in Spring...: " + found.size());
		System.out.println("Members with a mobile phone: "
				+ section.getNumMembersWhere(UserVO.SQL_WHERE_PHONE, "Mobile", null, null));

		UserVO user = userService.getUser("jsmith", section.getLCId());
		System.out.println(user);
		System.out.println(user.getFormattedName("%a %b, %{Street 1}, %{Locality 1}, mobile %{Mobile}"));
		List lcs = userService.getLearningContexts("mjones", LearningContextVO.TYPELEVEL_ALL);
		for (Iterator iter = lcs.iterator(); iter.hasNext(); ) {
			LearningContextVO lc = (LearningContextVO)iter.next();
			System.out.println("mjones is a member of " + lc.getPath());
		}
	}

	/**
	 * Make the stand-in database, afresh, with the example's institution in it.
	 */
	public static void createStandIn() throws Exception {
		// The connection comes from the settings, so whichever webct.properties the class loader
		// finds decides which database is rebuilt.
		Connection conn = WebCTApplication.getConnection();
		try {
			Statement sql = conn.createStatement();
			// DROP ALL OBJECTS is H2's command to empty the database, so each call starts from
			// nothing and no test sees rows that an earlier class added.
			sql.execute("DROP ALL OBJECTS");
			// This path is resolved against the working directory, and the schema has to exist
			// before the institution rows go into its tables; the classpath: prefix on the next
			// script finds it among the resources.
			sql.execute("RUNSCRIPT FROM 'stubs/vista-h2.sql'");
			sql.execute("RUNSCRIPT FROM 'classpath:/institution.sql'");
		} finally {
			conn.close();
		}
	}
}
