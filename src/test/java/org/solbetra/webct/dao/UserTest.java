/*
 * Checks UserService and UserVO on the example institution: a user's fields in section 5, missing
 * gender and birthday, unknown users, roles, the contexts a user belongs to, and the addresses,
 * phones, custom columns and name format. One test adds rows for person 103 in context 6 that
 * remain for the rest of the class. Another renames two tables and restores them in a finally
 * block.
 */
package org.solbetra.webct.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class UserTest extends StandInTest {

	private final UserService service = UserService.getInstance();

	@Test
	public void getUserInALearningContext() throws Exception {
		UserVO john = service.getUser("jsmith", new Long(5));
		assertEquals("John", john.getFirstname());
		assertEquals("Smith", john.getLastname());
		assertEquals(101, john.getPersonId());
		assertEquals(3, john.getInstitutionLCId());
		assertEquals("Smith, John", john.getSortName());
		assertEquals("SIS", john.getDataSource());
		assertEquals(new Long(642902400000L), john.getBirthday());
		assertTrue(john.isMale());
		assertFalse(john.isDemoUser());
	}

	@Test
	public void genderAndBirthdayMayBeMissing() throws Exception {
		UserVO mary = user("mjones", 5);
		assertTrue(mary.isFemale());
		assertNull(mary.getBirthday());
		// pjames has no gender stored, so hasGender is false, while the other two users answer
		// isMale or isFemale.
		assertFalse(user("pjames", 5).hasGender());
	}

	@Test
	public void unknownUser() throws Exception {
		// An unknown user gives null, while its roles come back as an empty list rather than null.
		assertNull(service.getUser("nobody", new Long(5)));
		assertEquals(Collections.EMPTY_LIST, service.getUserRoles("nobody", new Long(5)));
	}

	@Test
	public void roles() throws Exception {
		assertEquals(Arrays.asList(new UserRole[] {UserRole.SECTION_INSTRUCTOR_ROLE}), service.getUserRoles("jsmith", new Long(5)));
		UserVO john = user("jsmith", 5);
		assertEquals(Arrays.asList(new UserRole[] {UserRole.SECTION_INSTRUCTOR_ROLE}), john.getUserRoles());
		assertEquals(Arrays.asList(new String[] {"SINS"}), john.getRoles());
		assertTrue(john.isUserInRole(UserRole.SECTION_INSTRUCTOR_ROLE));
		assertTrue(john.isSectionInstructor());
		assertTrue(john.isPrimarySectionInstructor());
		UserVO mary = user("mjones", 5);
		assertTrue(mary.isStudent());
		assertFalse(mary.isPrimarySectionInstructor());

		// forName maps a role code to its constant and gives null for an unknown code.
		assertEquals(UserRole.TA_ROLE, UserRole.forName("STEA"));
		assertNull(UserRole.forName("XXXX"));
		// A new UserRole with the same code and number is found in a HashSet, so equality and hash
		// go by value.
		assertTrue(new HashSet(john.getUserRoles()).contains(new UserRole("SINS", 1)));
	}

	@Test
	public void roleLookupsAreTriedAgainAfterAFailedQuery() throws Exception {
		// The user is read before the tables are renamed, so only the role queries after it fail.
		UserVO mary = user("mjones", 5);
		update("ALTER TABLE role_definition RENAME TO role_definition_off");
		update("ALTER TABLE rpt_member RENAME TO rpt_member_off");
		try {
			// With the tables gone these lookups give null instead of throwing; after the rename
			// back the same calls succeed, so a failed query is not remembered.
			assertNull(service.getUserRoleId("SSTU"));
			assertNull(mary.getRoles());
		} finally {
			update("ALTER TABLE role_definition_off RENAME TO role_definition");
			update("ALTER TABLE rpt_member_off RENAME TO rpt_member");
		}
		assertEquals(new Long(2), service.getUserRoleId("SSTU"));
		assertNull(service.getUserRoleId("XXXX"));
		assertEquals(Arrays.asList(new String[] {"SSTU"}), mary.getRoles());
	}

	@Test
	public void anInstructorWhoIsNotPrimary() throws Exception {
		// These rows make pjames, person 103, a section instructor in context 6 who is expected
		// not to be the primary one; they are not removed afterwards.
		update("INSERT INTO rpt_member VALUES (103, 6, 'SINS', 1, 0)");
		update("INSERT INTO member VALUES (16, 6, 103, NULL)");
		update("INSERT INTO role VALUES (16, 1, 0)");
		UserVO paul = user("pjames", 6);
		assertTrue(paul.isSectionInstructor());
		assertFalse(paul.isPrimarySectionInstructor());
	}

	@Test
	public void learningContextsOfAUser() throws Exception {
		assertEquals(Arrays.asList(new String[] {"BIO101", "BIO101-A"}),
				names(service.getLearningContexts("mjones", LearningContextVO.TYPELEVEL_ALL)));
		List sections = service.getLearningContexts("mjones", LearningContextVO.TYPELEVEL_SECTION);
		assertEquals(Arrays.asList(new String[] {"BIO101-A"}), names(sections));
		assertEquals("Fall 2026", ((LearningContextVO)sections.get(0)).getTerm().getName());

		UserVO mary = user("mjones", 5);
		assertEquals(Arrays.asList(new String[] {"BIO101", "BIO101-A"}), names(mary.getLearningContexts(LearningContextVO.TYPELEVEL_ALL)));
		assertEquals(Arrays.asList(new String[] {"BIO101"}), names(mary.getLearningContexts(LearningContextVO.TYPELEVEL_COURSE)));
	}

	@Test
	public void addressesPhonesCustomColumnsAndNameFormat() throws Exception {
		UserVO john = user("jsmith", 5);
		// Address keys carry a number, and a key with no value is still present, mapped to null,
		// as Street 2 shows.
		assertEquals("1 Main St", john.getAddresses().get("Street 1"));
		assertTrue(john.getAddresses().containsKey("Street 2"));
		assertNull(john.getAddresses().get("Street 2"));
		assertEquals("555-0101", john.getPhones().get("Mobile"));
		// %{key} is looked up among addresses, phones and custom columns; the pattern ends in a
		// space that the expected text lacks, so the result is expected to be trimmed.
		assertEquals("John Smith <jsmith@example.org>, 1 Main St, Springfield, 555-0101",
				john.getFormattedName("%a %b <%h>, %{Street 1}, %{locality 1}, %{Mobile} "));

		UserVO mary = user("mjones", 5);
		assertEquals("S-102", mary.getCustomColumns().get("Student Number"));
		// A key the user lacks, here Street 1, is replaced by nothing.
		assertEquals("Jones (Mary Jones): S-102, ", mary.getFormattedName("%b (%f): %{Student Number}, %{Street 1}"));
	}

	private static List names(List lcs) {
		List names = new java.util.ArrayList();
		for (Iterator iter = lcs.iterator(); iter.hasNext(); ) {
			names.add(((LearningContextVO)iter.next()).getName());
		}
		Collections.sort(names);
		return names;
	}
}
