/*
 * Checks the member queries of UserService and LearningContextVO on section 5, where three users
 * hold the three roles in ALL_ROLES between them. It covers plain and paged lists, searches on a
 * person, address, phone or custom field, the matching counts, and the members gathered from child
 * contexts. Results go through userIds or sorted so they compare whatever the row order; the page
 * test reads positions itself because the order is what it checks.
 */
package org.solbetra.webct.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MembersTest extends StandInTest {

	private static final List ALL = Arrays.asList(new String[] {"jsmith", "mjones", "pjames"});
	private static final List ALL_ROLES = Arrays.asList(new String[] {"SINS", "SSTU", "STEA"});

	@Test
	public void membersOfALearningContext() throws Exception {
		assertEquals(ALL, userIds(UserService.getInstance().getMembers(new Long(5))));
		LearningContextVO section = lc(5);
		assertEquals(ALL, userIds(section.getMembers()));
		assertEquals(Arrays.asList(new String[] {"mjones"}), userIds(section.getMembers("SSTU")));
	}

	@Test
	public void aPageOfMembersInFamilyAndGivenNameOrder() throws Exception {
		LearningContextVO section = lc(5);
		// The ints are taken as a 1-based page number and a page size: page 2 of size 2 skips the
		// first two of the three members and leaves only jsmith, and size 0 gives everyone.
		assertEquals(Arrays.asList(new String[] {"jsmith"}), userIds(section.getMembers(ALL_ROLES, 2, 2)));
		assertEquals(ALL, userIds(section.getMembers(ALL_ROLES, 1, 0)));
		// Family-name order (James, Jones, Smith) gives pjames, mjones, jsmith; get is used
		// because userIds would sort them again.
		List page = section.getMembers(ALL_ROLES, 1, 3);
		assertEquals("pjames", ((UserVO)page.get(0)).getUserId());
		assertEquals("mjones", ((UserVO)page.get(1)).getUserId());
		assertEquals("jsmith", ((UserVO)page.get(2)).getUserId());
	}

	@Test
	public void memberSearchByAPersonField() throws Exception {
		LearningContextVO section = lc(5);
		assertEquals(Arrays.asList(new String[] {"mjones", "pjames"}), sorted(section.getMemberIDsWhere(UserVO.SQL_WHERE_USER, "family_name", "J%", null)));
		// Restricting the search to SINS and SSTU drops pjames, who holds neither role.
		assertEquals(Arrays.asList(new String[] {"mjones"}),
				section.getMemberIDsWhere(UserVO.SQL_WHERE_USER, "family_name", "J%", Arrays.asList(new String[] {"SINS", "SSTU"})));
		// With no pattern the search keeps the members whose gender is set, which leaves out
		// pjames.
		assertEquals(Arrays.asList(new String[] {"jsmith", "mjones"}), sorted(section.getMemberIDsWhere(UserVO.SQL_WHERE_USER, "demographics_gender", null, null)));
		Map settings = new HashMap();
		settings.put("mjones", "Jones");
		settings.put("pjames", "James");
		assertEquals(settings, section.getMemberSettingsWhere(UserVO.SQL_WHERE_USER, "family_name", "J%", null));
		assertEquals(ALL, sorted(section.getMemberIDsWhere(UserVO.SQL_WHERE_NONE, null, null, null)));
	}

	@Test
	public void memberSearchByAnAddressAPhoneOrACustomColumn() throws Exception {
		LearningContextVO section = lc(5);
		// For address, phone and custom searches the field names an entry of that kind, such as an
		// address locality or a phone label, rather than a column.
		assertEquals(Arrays.asList(new String[] {"jsmith"}), userIds(section.getMembersWhere(UserVO.SQL_WHERE_ADDRESS, "locality 1", "Spring%", null, 0, 0)));
		assertEquals(Collections.singletonMap("jsmith", "1 Main St"), section.getMemberSettingsWhere(UserVO.SQL_WHERE_ADDRESS, "street", null, null));
		assertEquals(new Long(1), section.getNumMembersWhere(UserVO.SQL_WHERE_ADDRESS, "locality 1", "Spring%", null));

		assertEquals(Collections.singletonMap("jsmith", "555-0101"), section.getMemberSettingsWhere(UserVO.SQL_WHERE_PHONE, "Mobile", "555%", null));
		// A phone label that no member has gives an empty list, not null; null is kept for a
		// refused field name.
		assertEquals(Collections.EMPTY_LIST, section.getMemberIDsWhere(UserVO.SQL_WHERE_PHONE, "Voice 1", null, null));
		assertEquals(new Long(1), section.getNumMembersWhere(UserVO.SQL_WHERE_PHONE, "Mobile", null, null));

		assertEquals(Collections.singletonMap("mjones", "S-102"), section.getMemberSettingsWhere(UserVO.SQL_WHERE_CUSTOM, "Student Number", null, null));
		assertEquals(Collections.EMPTY_LIST, section.getMemberIDsWhere(UserVO.SQL_WHERE_CUSTOM, "Student Number", "X%", null));
		assertEquals(new Long(1), section.getNumMembersWhere(UserVO.SQL_WHERE_CUSTOM, "Student Number", "S-%", null));
	}

	@Test
	public void aFieldNameThatIsNotAColumnIsRefused() throws Exception {
		LearningContextVO section = lc(5);
		// A field name that is more than a plain column name is expected to be refused with null
		// rather than put into the query.
		assertNull(section.getMemberIDsWhere(UserVO.SQL_WHERE_USER, "family_name = family_name OR 1", "J%", null));
		assertNull(section.getMembersWhere(UserVO.SQL_WHERE_ADDRESS, "locality) OR (1=1 1", null, null, 0, 0));
	}

	@Test
	public void countsMatchTheMembersListed() throws Exception {
		LearningContextVO section = lc(5);
		List oneRole = Arrays.asList(new String[] {"SSTU"});
		List twoRoles = Arrays.asList(new String[] {"SSTU", "STEA"});
		// Mary is a TA as well as a student: she is one member
		update("INSERT INTO rpt_member VALUES (102, 5, 'STEA', 1, 0)");
		try {
			// Each count must equal the length of the matching list; the added row would count
			// mjones twice if rows were counted instead of members.
			assertEquals(new Long(section.getMembers().size()), section.getNumMembersWhere(UserVO.SQL_WHERE_NONE, null, null, null));
			assertEquals(new Long(section.getMembers(oneRole, 0, 0).size()), section.getNumMembersWhere(UserVO.SQL_WHERE_NONE, null, null, oneRole));
			// SSTU and STEA together now cover mjones twice and pjames once, yet the expected
			// count is 2.
			assertEquals(new Long(2), section.getNumMembersWhere(UserVO.SQL_WHERE_NONE, null, null, twoRoles));
			assertEquals(new Long(section.getMemberIDsWhere(UserVO.SQL_WHERE_USER, "family_name", "J%", null).size()),
					section.getNumMembersWhere(UserVO.SQL_WHERE_USER, "family_name", "J%", null));
		} finally {
			// Only the added row is deleted, so later tests see the original roles.
			update("DELETE FROM rpt_member WHERE person_id = 102 AND role = 'STEA'");
		}
	}

	@Test
	public void childMembersWithTheLearningContextTheyCameFrom() throws Exception {
		// For course 4 only mjones is expected, mapped to section 5, the child context the
		// membership came from.
		Map children = UserService.getInstance().getChildMembers(new Long(4));
		assertEquals(Arrays.asList(new String[] {"mjones"}), userIds(children.keySet()));
		assertEquals(Collections.singletonList(new Long(5)), new java.util.ArrayList(children.values()));
		LearningContextVO course = lc(4);
		assertEquals(Arrays.asList(new String[] {"mjones"}), userIds(course.getChildMembers().keySet()));
		assertEquals(Arrays.asList(new String[] {"mjones"}), userIds(course.getChildMembers("SSTU").keySet()));
		Map sectionMembers = lc(5).getChildMembers();
		assertEquals(ALL, userIds(sectionMembers.keySet()));
		assertEquals(Collections.singleton(new Long(5)), new java.util.HashSet(sectionMembers.values()));
	}

	private static List sorted(List ids) {
		Collections.sort(ids);
		return ids;
	}
}
