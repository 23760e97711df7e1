/*
 * Checks what LearningContextService and LearningContextVO read back from the example institution:
 * one section's row, path and term, unknown ids, ancestors and children, the institution id,
 * cross-listing and the name format codes. The database is built once before the class runs. The
 * rows that tests add with update are not removed, so later tests in the class see them too.
 */
package org.solbetra.webct.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class LearningContextTest extends StandInTest {

	private final LearningContextService service = LearningContextService.getInstance();

	@Test
	public void getLCInfoReadsTheRowItsPathAndTerm() throws Exception {
		LearningContextVO section = service.getLCInfo(new Long(5));
		assertEquals("BIO101-A", section.getName());
		assertEquals("Biology, section A", section.getLongDescription());
		assertEquals("BIO101-A", section.getImsId());
		assertEquals("SIS", section.getImsSource());
		assertEquals(4, section.getParentLcId());
		assertEquals(LearningContextVO.TYPELEVEL_SECTION, section.getTypeLevel());
		assertEquals("TPL-BIO", section.getTemplateId());
		assertEquals(new Long(1788253200000L), section.getStartDateTime());
		assertEquals(new Long(1797615000000L), section.getEndDateTime());
		assertNull(section.getLastArchivedDateTime());
		assertEquals("/Server/Domain/Solbetra/BIO101/BIO101-A", section.getPath());
		TermVO term = section.getTerm();
		assertEquals("Fall 2026", term.getName());
		assertEquals("T2026F", term.getImsId());
		assertEquals(new Long(3), term.getInstitutionLCId());
		assertEquals(new Long(1797724800000L), term.getEndDateTime());
		assertEquals(4, term.getAvailabilityToLearners());
		assertEquals(2, term.getAvailabilityToTeachingAssistants());
	}

	@Test
	public void unknownOrTermlessLearningContext() throws Exception {
		// An unknown id gives null from getLCInfo, and context 6, which has no term, gives a VO
		// whose term is null.
		assertNull(service.getLCInfo(new Long(999)));
		assertNull(service.getLCInfo(new Long(6)).getTerm());
		// Unlike getLCInfo, the ancestor lookup is expected to throw VistaDataException for an
		// unknown id, so null here can't stand for an unknown context.
		try {
			service.getLCAncestor(new Long(999), LearningContextVO.TYPELEVEL_INSTITUTION);
			fail("an unknown learning context has no ancestors");
		} catch (VistaDataException e) {
		}
	}

	@Test
	public void hierarchy() throws Exception {
		assertEquals(new Long(4), service.getLCIdAncestor(new Long(5), LearningContextVO.TYPELEVEL_COURSE));
		assertEquals("Solbetra", service.getLCAncestor(new Long(5), LearningContextVO.TYPELEVEL_INSTITUTION).getName());
		assertNull(service.getLCAncestor(new Long(5), LearningContextVO.TYPELEVEL_GROUP));
		assertNull(service.getLCIdAncestor(new Long(5), LearningContextVO.TYPELEVEL_GROUP));
		assertEquals("/Server/Domain/Solbetra", service.getLCPathAncestor(new Long(5), LearningContextVO.TYPELEVEL_INSTITUTION));

		// Row 7 is flagged deleted and row 8 has a null flag; the children of 4 are expected to
		// keep 8 and drop 7, so a null flag counts as not deleted.
		update("INSERT INTO learning_context (id, parent_id, type_code, name, inst_lcid, deleted_flag)"
				+ " VALUES (7, 4, 'Section', 'BIO101-old', 3, 1), (8, 4, 'Section', 'BIO101-C', NULL, NULL)");
		assertEquals(new HashSet(Arrays.asList(new Long[] {new Long(5), new Long(6), new Long(8)})),
				new HashSet(service.getLCChildren(4)));
	}

	@Test
	public void institutionIdFromTheRowOrLookedUpThroughTheAncestors() throws Exception {
		assertEquals(new Long(3), lc(5).getInstitutionLCId());
		// Row 9 has no inst_lcid, so its institution has to be found by climbing to its parent 3.
		update("INSERT INTO learning_context (id, parent_id, type_code, name) VALUES (9, 3, 'Group', 'Sciences')");
		assertEquals(new Long(3), lc(9).getInstitutionLCId());
		assertNull(lc(2).getInstitutionLCId());
	}

	@Test
	public void crossListedSections() throws Exception {
		// A first read that fails is tried again on the next call
		Field cache = LearningContextService.class.getDeclaredField("crosslisted");
		cache.setAccessible(true);
		// The service keeps the cross-list map in this field; clearing it makes the next call
		// query again, whatever an earlier test loaded.
		cache.set(service, null);
		// With the table renamed the query fails; the finally block restores it even when the
		// assertion fails, so the rest of the class sees the table.
		update("ALTER TABLE xlist_lc_mapping RENAME TO xlist_lc_mapping_off");
		try {
			service.getCrossListedSections();
			fail("the cross-list table is not there");
		} catch (VistaDataException e) {
		} finally {
			update("ALTER TABLE xlist_lc_mapping_off RENAME TO xlist_lc_mapping");
		}
		// The map goes from child section to parent section: 6 is cross-listed under 5.
		assertEquals(Collections.singletonMap(new Long(6), new Long(5)), service.getCrossListedSections());
		assertEquals(Arrays.asList(new Long[] {new Long(6)}), service.getCrossListedChildren(new Long(5)));
		assertEquals(new Long(5), service.getCrossListedParent(new Long(6)));
		assertNull(service.getCrossListedParent(new Long(5)));
		assertEquals("BIO101-A", service.getCrossListedParentInfo(new Long(6)).getName());

		LearningContextVO parent = lc(5);
		LearningContextVO child = lc(6);
		assertTrue(parent.isCrossListedParent());
		assertFalse(parent.isCrossListedChild());
		assertTrue(child.isCrossListedChild());
		assertFalse(child.isCrossListedParent());
		assertEquals(Arrays.asList(new Long[] {new Long(6)}), parent.getCrossListedChildren());
		assertEquals(new Long(5), child.getCrossListedParent());
		assertEquals("BIO101-A", child.getCrossListedParentInfo().getName());
	}

	@Test
	public void formattedName() throws Exception {
		LearningContextVO section = lc(5);
		assertEquals("BIO101-A: Biology, section A SIS/BIO101-A 2026-09-01 09:00 to 2026-12-18 17:30",
				section.getFormattedName("%C: %D %F/%G %I %J to %K %L"));
		assertEquals("BIO101 (Introduction to Biology) 01.09.2026 9h00 - 18.12.2026 17h30",
				section.getFormattedName("%1 (%2) %6 %7 - %8 %9", "dd.MM.yyyy", "H'h'mm"));
		assertEquals("", section.getFormattedName(null));
		assertEquals("Solbetra ", lc(3).getFormattedName("%C %I"));
		assertEquals("Server %1", lc(1).getFormattedName("%C %1"));
	}
}
