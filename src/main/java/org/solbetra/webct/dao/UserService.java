package org.solbetra.webct.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/***********************************************************************
 * This class provides an interface to the WebCT data for Users.
 *
 */
public class UserService {

	//
	// SQL Statements -------------------------------------------------------
	//

	private static Map sqlStatements = new HashMap()
	{{
		// SQL to extract a User record from the rpt_person table
		put("SQL_GET_USER",
				"SELECT P.demo_user, P.given_name, P.login_learning_context_id, P.person_id" +
				", P.family_name, P.name_prefix, P.name_suffix, P.other_name, P.source_id, P.source_name" +
				", P.access_status, P.user_id, P.email, P.auth_source, P.name_fn, P.name_nickname" +
				", P.name_sort, P.demographics_bday, P.demographics_gender" +
				" FROM rpt_person P" +
				" INNER JOIN learning_context LC" +
				" ON P.login_learning_context_id = LC.inst_lcid" +
				" WHERE (LC.type_code = 'Domain' OR LC.id = ?)" +
				" AND P.user_id = ?");
		// SQL to get a list of members from the rpt_members table
		put("SQL_GET_MEMBERS",
				"SELECT DISTINCT P.user_id, P.person_id, P.family_name, P.given_name" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" WHERE M.active = 1" +
				" AND M.denied_access = 0" +
				" AND M.learning_context_id = ?");
		// SQL to get a list of members with a specified role from the rpt_members table
		put("SQL_GET_MEMBERS_ROLE",
				"SELECT DISTINCT P.user_id, P.person_id, P.family_name, P.given_name" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" WHERE M.active = 1" +
				" AND M.denied_access = 0" +
				" AND M.learning_context_id = ?" +
				" AND M.role IN (?)");
		// SQL to get a list of child members from the member table
		put("SQL_GET_CHILD_MEMBERS",
				"SELECT DISTINCT P.user_id, ISNULL(C.learning_context_id, M.learning_context_id)" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" LEFT OUTER JOIN member T" +
				" ON T.learning_context_id = M.learning_context_id AND T.person_id = M.person_id" +
				" LEFT OUTER JOIN member C" +
				" ON T.child_member_id = C.id" +
				" WHERE M.active = 1" +
				" AND M.denied_access = 0" +
				" AND M.learning_context_id = ?");
		// SQL to get a list of child members with a specified role from the member table
		put("SQL_GET_CHILD_MEMBERS_ROLE",
				"SELECT DISTINCT P.user_id, ISNULL(C.learning_context_id, M.learning_context_id)" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" LEFT OUTER JOIN member T" +
				" ON T.learning_context_id = M.learning_context_id AND T.person_id = M.person_id" +
				" LEFT OUTER JOIN member C" +
				" ON T.child_member_id = C.id" +
				" WHERE M.active = 1" +
				" AND M.denied_access = 0" +
				" AND M.learning_context_id = ?" +
				" AND M.role = ?");
		// SQL to extract a list of all Learning Contexts for a specific person from the learning_context table
		put("SQL_GET_USER_LC",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription" +
				", LC.glcid, LC.source_id, LC.source_name, LC.id, LC.description, LC.name" +
				", LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict," +
				" T.template_id, LC.type_code, LCT.ims_typelevel, LC.inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
				"SELECT M.learning_context_id FROM rpt_person P" +
				" INNER JOIN rpt_member M ON P.person_id = M.person_id" +
				" WHERE M.active = 1 AND M.denied_access = 0 AND P.user_id = ?)");
		// SQL to extract a list of all Learning Contexts of a specific type for a specific person from the learning_context table
		put("SQL_GET_USER_LC_TYPE",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription" +
				", LC.glcid, LC.source_id, LC.source_name, LC.id, LC.description, LC.name" +
				", LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, LC.inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_person P" +
						" INNER JOIN rpt_member M ON P.person_id = M.person_id" +
					" WHERE M.active = 1 AND M.denied_access = 0 AND P.user_id = ?" +
				") AND LCT.ims_typelevel = ?");
		// SQL to extract a list of all Learning Contexts for a specific person from the learning_context table
		put("SQL_GET_PERSON_LC",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription" +
				", LC.glcid, LC.source_id, LC.source_name, LC.id, LC.description, LC.name" +
				", LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, LC.inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_member M WHERE M.active = 1 AND M.denied_access = 0 AND M.person_id = ?" +
				")");
		// SQL to extract a list of all Learning Contexts of a specific type for a specific person from the learning_context table
		put("SQL_GET_PERSON_LC_TYPE",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription" +
				", LC.glcid, LC.source_id, LC.source_name, LC.id, LC.description, LC.name" +
				", LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, LC.inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_member M WHERE M.active = 1 AND M.denied_access = 0 AND M.person_id = ?" +
				") AND LCT.ims_typelevel = ?");
		// SQL to extract a list of the roles for a specific person
		put("SQL_GET_USER_ROLES",
				"SELECT M.role FROM rpt_member M" +
				" INNER JOIN rpt_person P ON M.person_id = P.person_id" +
				" WHERE M.active = 1 and M.denied_access = 0" +
				" AND P.user_id = ? AND M.learning_context_id = ?");
		// SQL to see if the user is a primary instructor
		put("SQL_GET_USER_PRIMARY_INSTRUCTOR",
			"SELECT R.primary_flag FROM member M" +
			" INNER JOIN role R ON M.id = R.member_id" +
			" INNER JOIN role_definition RD ON R.role_definition_id = RD.id" +
			" WHERE RD.name = 'SINS' AND M.person_id = ? AND M.learning_context_id = ?");
		// SQL to extract the list of addresses for a specific person from the ADDRESS_TYPE table
		put("SQL_GET_USER_ADDRESSES",
				"SELECT AT.address_type" +
				", A.adr_pobox, A.adr_street, A.adr_extadd, A.adr_locality, A.adr_region, A.adr_pcode, A.adr_country" +
				" FROM ADDRESS_TYPE AT" +
				" LEFT OUTER JOIN" +
				" (SELECT * FROM ADDRESS WHERE person_id = ?) A" +
				" ON AT.id = A.address_type_id");
		// SQL to extract the list of phone numbers for a specific person from the PHONE_TYPE table
		put("SQL_GET_USER_PHONES",
				"SELECT T.Phone_Type, P.Phone_Number" +
				" FROM PHONE_TYPE T LEFT OUTER JOIN" +
				" (SELECT * FROM PHONE" +
				" WHERE (ISNULL(DeleteStatus, 0) = 0) AND (Person_ID = ?)) P" +
				" ON T.ID = P.PHONE_TYPE_ID");
		// SQL to extract the list of custom column settings for a specific person from the COL_META table
		put("SQL_GET_USER_CUSTOM_COLUMNS",
				"SELECT M.Name, CASE WHEN M.DataType = 10 THEN V.Short_String_Value ELSE CAST(V.Number_Value AS varchar(31)) END AS Value" +
				" FROM COL_META M LEFT OUTER JOIN" +
				" (SELECT * FROM COL_VALUE WHERE (ISNULL(DeleteStatus, 0) = 0) AND (Person_ID = ?)) V" +
				" ON M.ID = V.COL_META_ID" +
				" WHERE (ISNULL(M.DeleteStatus, 0) = 0) AND (M.Owner_Learning_Context_ID = ?)");
		// SQL to retrieve all the role definitions
		put("SQL_GET_USER_ROLE_DEFINITIONS",
				"SELECT id, name, lc_type_code FROM role_definition WHERE delete_status = 0");
		// SQL to select a list of users with a given address type
		put("SQL_GET_USER_WHERE_ADDRESS",
				"SELECT A.person_id FROM ADDRESS A INNER JOIN ADDRESS_TYPE AT ON" +
				" AT.id = A.address_type_id" +
				" WHERE (ISNULL(A.DeleteStatus, 0) = 0) AND (AT.address_type = ?)");
		// SQL to select a list of users with a given phone type
		put("SQL_GET_USER_WHERE_PHONE",
				"SELECT PH.person_id, PH.Phone_Number FROM PHONE_TYPE PT" +
				" INNER JOIN PHONE PH ON PT.ID = PH.PHONE_TYPE_ID" +
				" WHERE (ISNULL(PH.DeleteStatus, 0) = 0) AND (PT.Phone_Type = ?)");
		// SQL to select a list of users with a given custom column
		put("SQL_GET_USER_WHERE_CUSTOM",
				"SELECT CV.person_id," +
				" CASE WHEN CM.DataType = 10 THEN CV.Short_String_Value ELSE CAST(CV.Number_Value AS varchar(31)) END Setting" +
				" FROM COL_META CM INNER JOIN COL_VALUE CV ON CM.ID = CV.COL_META_ID" +
				" WHERE (ISNULL(CM.DeleteStatus, 0) = 0) AND (ISNULL(CV.DeleteStatus, 0) = 0)" +
				" AND (CM.Name = ?)");
	}};

	/*
	 * Overrides for application major versions before 14
	 */
	private static Map sqlStatements_AP1 = new HashMap()
	{{
		// SQL to extract a User record from the rpt_person table
		put("SQL_GET_USER",
				"SELECT P.demo_user, P.given_name, P.login_learning_context_id, P.person_id, P.family_name," +
				" P.name_prefix, P.name_suffix, P.other_name, P.source_id, P.source_name, P.access_status" +
				", P.user_id, P.email, P.auth_source, P.name_fn, P.name_nickname" +
				", P.name_sort, P.demographics_bday, P.demographics_gender" +
				" FROM rpt_person P" +
				" INNER JOIN learning_context_index LCI" +
				" ON P.login_learning_context_id = LCI.left_lc_id" +
				" WHERE ((LCI.left_type_code = 'Domain') OR ((LCI.left_type_code = 'Institution') AND (LCI.right_lc_id = ?)))" +
				" AND P.user_id = ?");
		// SQL to extract a list of all Learning Contexts for a specific person from the learning_context table
		put("SQL_GET_USER_LC",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id" +
				", LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_person P" +
						" INNER JOIN rpt_member M ON P.person_id = M.person_id" +
					" WHERE M.active = 1 AND M.denied_access = 0 AND P.user_id = ?" +
				")");
		// SQL to extract a list of all Learning Contexts of a specific type for a specific person from the learning_context table
		put("SQL_GET_USER_LC_TYPE",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id" +
				", LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_person P" +
						" INNER JOIN rpt_member M ON P.person_id = M.person_id" +
					" WHERE M.active = 1 AND M.denied_access = 0 AND P.user_id = ?" +
				") AND LCT.ims_typelevel = ?");
		// SQL to extract a list of all Learning Contexts for a specific person from the learning_context table
		put("SQL_GET_PERSON_LC",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid" +
				", LC.source_id, LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_member M WHERE M.active = 1 AND M.denied_access = 0 AND M.person_id = ?" +
				")");
		// SQL to extract a list of all Learning Contexts of a specific type for a specific person from the learning_context table
		put("SQL_GET_PERSON_LC_TYPE",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id" +
				", LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel,  NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_member M WHERE M.active = 1 AND M.denied_access = 0 AND M.person_id = ?" +
				") AND LCT.ims_typelevel = ?");
	}};

	/*
	 * Overrides for application major versions before 13
	 */
	private static Map sqlStatements_AP0 = new HashMap()
	{{
		// SQL to extract a User record from the rpt_person table
		put("SQL_GET_USER",
				"SELECT RP.demo_user, RP.given_name, RP.login_learning_context_id, RP.person_id" +
				", RP.family_name, RP.name_prefix, RP.name_suffix, RP.other_name, RP.source_id, RP.source_name" +
				", RP.access_status, RP.user_id, RP.email, RP.auth_source, P.name_fn, P.name_nickname" +
				", P.name_sort, P.demographics_bday, P.demographics_gender" +
				" FROM person P" +
				" INNER JOIN rpt_person RP" +
				" ON P.id = RP.person_id" +
				" INNER JOIN learning_context_index LCI" +
				" ON RP.login_learning_context_id = LCI.left_lc_id" +
				" WHERE ((LCI.left_type_code = 'Domain') OR ((LCI.left_type_code = 'Institution') AND (LCI.right_lc_id = ?)))" +
				" AND RP.user_id = ?");
		// SQL to get a list of members from the rpt_members table
		put("SQL_GET_MEMBERS",
				"SELECT DISTINCT P.user_id, P.person_id, P.family_name, P.given_name" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" WHERE M.learning_context_id = ?");
		// SQL to get a list of members with a specified role from the rpt_members table
		put("SQL_GET_MEMBERS_ROLE",
				"SELECT DISTINCT P.user_id, P.person_id, P.family_name, P.given_name" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" WHERE M.learning_context_id = ? AND M.role IN (?)");
		// SQL to get a list of child members from the member table
		put("SQL_GET_CHILD_MEMBERS",
				"SELECT DISTINCT P.user_id, ISNULL(C.learning_context_id, M.learning_context_id)" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" LEFT OUTER JOIN member T" +
				" ON T.learning_context_id = M.learning_context_id AND T.person_id = M.person_id" +
				" LEFT OUTER JOIN member C" +
				" ON T.child_member_id = C.id" +
				" WHERE M.learning_context_id = ?");
		// SQL to get a list of child members with a specified role from the member table
		put("SQL_GET_CHILD_MEMBERS_ROLE",
				"SELECT DISTINCT P.user_id, ISNULL(C.learning_context_id, M.learning_context_id)" +
				" FROM rpt_member M" +
				" INNER JOIN rpt_person P" +
				" ON P.person_id = M.person_id" +
				" LEFT OUTER JOIN member T" +
				" ON T.learning_context_id = M.learning_context_id AND T.person_id = M.person_id" +
				" LEFT OUTER JOIN member C" +
				" ON T.child_member_id = C.id" +
				" WHERE M.learning_context_id = ? AND M.role = ?");
		// SQL to extract a list of all Learning Contexts for a specific person from the learning_context table
		put("SQL_GET_USER_LC",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id" +
				", LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id" +
				", dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
				"SELECT M.learning_context_id FROM rpt_person P" +
				" INNER JOIN rpt_member M ON P.person_id = M.person_id" +
				" WHERE P.user_id = ?)");
		// SQL to extract a list of all Learning Contexts of a specific type for a specific person from the learning_context table
		put("SQL_GET_USER_LC_TYPE",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id" +
				", LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id" +
				", dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
				"SELECT M.learning_context_id FROM rpt_person P" +
				" INNER JOIN rpt_member M ON P.person_id = M.person_id" +
				" WHERE P.user_id = ?) AND LCT.ims_typelevel = ?");
		// SQL to extract a list of all Learning Contexts for a specific person from the learning_context table
		put("SQL_GET_PERSON_LC",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id" +
				", LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
					"SELECT M.learning_context_id FROM rpt_member M WHERE M.person_id = ?" +
				")");
		// SQL to extract a list of all Learning Contexts of a specific type for a specific person from the learning_context table
		put("SQL_GET_PERSON_LC_TYPE",
				"SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id" +
				", LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id," +
				" dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict" +
				", T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource" +
				", LC.email, LC.url, LC.lastarchived" +
				" FROM learning_context LC" +
				" INNER JOIN lc_type LCT" +
				" ON LC.type_code = LCT.type_code" +
				" LEFT OUTER JOIN co_lc_assignment T" +
				" ON LC.id = T.learning_context_id" +
				" WHERE LC.id IN (" +
				"SELECT M.learning_context_id FROM rpt_member M WHERE M.person_id = ?) AND LCT.ims_typelevel = ?");
		// SQL to extract a list of the roles for a specific person
		put("SQL_GET_USER_ROLES",
				"SELECT M.role FROM rpt_member M" +
				" INNER JOIN rpt_person P ON M.person_id = P.person_id" +
				" WHERE P.user_id = ? AND M.learning_context_id = ?");
		// SQL to extract the list of custom column settings for a specific person from the PROFILE_VALUE table
		put("SQL_GET_USER_CUSTOM_COLUMNS",
				"SELECT M.Name, V.Value FROM PROFILE_METADATA M"+
				" LEFT OUTER JOIN (SELECT * FROM PROFILE_VALUE WHERE (ISNULL(DeleteStatus, 0) = 0) AND (Person_ID = ?)) V"+
				" ON M.ID = V.PROFILE_METADATA_ID"+
				" WHERE (ISNULL(M.DeleteStatus, 0) = 0) AND (M.Learning_Context_ID = ?)");
	}};

	//
	// Internal properties --------------------------------------------------
	//

	private static final Logger log = Logger.getLogger(UserService.class);
	/**
	 * Both are created lazily: instance in getInstance and the role map in getUserRoleId. Both
	 * methods are synchronized.
	 */
	private static UserService instance = null;
	private static Map userRoleDefinitions = null;

	//
	// Constructors ---------------------------------------------------------
	//

	/*
	 * Private constructor.
	 */
	private UserService() {
	}

	/**
	 * Get a single instance of the service
	 * @return instance of the service
	 */
	public static synchronized UserService getInstance() {

		if (instance == null) {
			log.info("Creating UserService instance using version 2.4.02");
			try {
				// The overrides are applied in order: the below-14 set first, then the below-13
				// set. For a version below 13, any key present in both ends up with the below-13
				// text.
				if (WebCTApplication.getApplicationMajorVersion() < 14) {
					sqlStatements.putAll(sqlStatements_AP1);
				}
				if (WebCTApplication.getApplicationMajorVersion() < 13) {
	    			sqlStatements.putAll(sqlStatements_AP0);
				}
				// Each statement may be replaced by the text getSQLString returns for its name,
				// with the built-in text passed as the default. Only values of existing keys are
				// replaced, so the key set does not change while it is being iterated.
				Iterator iter = sqlStatements.keySet().iterator();
				while (iter.hasNext()) {
					String name = (String)iter.next();
					sqlStatements.put(name, WebCTApplication.getSQLString(name, (String)sqlStatements.get(name)));
				}
				// The instance is assigned only after all statements are resolved. If getSQLString
				// throws, instance stays null, this call returns null, and the next call runs the
				// merge again on the already changed static map.
				instance = new UserService();
			} catch (VistaDataException e) {
				log.error("Error in UserService.getInstance: " + e.getMessage());
			}
		}

		return instance;

	}


	//
	// Accessor methods -----------------------------------------------------
	//

	 /**
	  * Get a User with a specified id within a Learning Context.
	  * @param userId the User ID
	 * @param currentLCId the Learning Context ID
	 * @return A User object matching the supplied ID
	  * Return null if no Users are found.
	  * @throws VistaDataException
	  */
	public UserVO getUser(String userId, Long currentLCId) throws VistaDataException {

		UserVO user = null;
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			String sqlString = (String)sqlStatements.get("SQL_GET_USER");
			sql = dbConn.prepareStatement(sqlString);
			// The learning context id is parameter 1 and the user id parameter 2, matching the
			// order in SQL_GET_USER for all versions. A null currentLCId throws a
			// NullPointerException rather than a VistaDataException.
			sql.setLong(1, currentLCId.longValue());
			sql.setString(2, userId);
			rs = sql.executeQuery();
			// Only the first matching row is used; null is returned when there is none.
			if (rs.next()) {
				// The learning context id passed in is placed between columns 14 and 15 of the
				// row, so the constructor arguments are not in pure column order. Column 18, the
				// birthday, is read as a long.
				user = new UserVO(rs.getInt(1), rs.getString(2), rs.getLong(3), rs.getLong(4)
						, rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8)
						, rs.getString(9), rs.getString(10), rs.getInt(11), rs.getString(12)
						, rs.getString(13), rs.getString(14), currentLCId.longValue()
						, rs.getString(15), rs.getString(16), rs.getString(17), rs.getLong(18)
						, rs.getString(19));
			}
		} catch (SQLException e) {
			log.error("Error in UserService.getUser: " + e.getMessage());
			throw new VistaDataException("Error in UserService.getUser: " + e.getMessage());
		} finally {
			// Resources are closed in reverse order of opening, and close errors are ignored so
			// that they do not replace the result or the original exception.
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return user;

	}

	 /**
	  * Get all the members of a specified Learning Context.
	  * @param lcId The Learning Context id
	 * @return A List of users
	  * The list will include UserVOs for each user matching the criteria.
	  * Return null if an error occurs.
	  * @throws VistaDataException
	  */
	public List getMembers(Long lcId) throws VistaDataException {

		// No field filter, no roles and page 0, so all active, non-denied members are returned, or
		// null on error.
		return getMembersWhere(UserVO.SQL_WHERE_NONE, null, null, lcId, null, 0, 0);

	}

	 /**
	  * Construct the SQL required to get members.
	  * @param fieldType the type of field from which member IDs should be retrieved
	  * @param fieldName the name of the field from which member IDs should be retrieved
	  * @param fieldValue the value the field must have for these members
	  * @param roles the roles of the required members
	  * @param count Get a count instead of user details
	  * @return the required SQL
	  */
	private String getMembersSQL(int fieldType, String fieldName, String fieldValue, List roles, boolean count) {

		// Field names for user and address filters are concatenated into the SQL text, so they
		// must pass the identifier check. Phone and custom names are only bound as parameters. For
		// addresses only the first word is the column; the rest is bound as the type suffix. The
		// IllegalArgumentException is thrown outside the try below, so it reaches the caller,
		// whose catch returns null.
		if ((fieldName != null) && (fieldName.length() > 0) && ((fieldType == UserVO.SQL_WHERE_USER) || (fieldType == UserVO.SQL_WHERE_ADDRESS))) {
			// An address field name has the form "column suffix"; e.g. "street 2" filters on
			// A.adr_street for address type "Address 2".
			String column = (fieldType == UserVO.SQL_WHERE_ADDRESS) ? fieldName.split(" ", 2)[0] : fieldName;
			if (!isColumnName(column)) {
				log.error("Error in UserService.getMembersSQL: invalid field name " + column);
				throw new IllegalArgumentException("Invalid field name: " + column);
			}
		}
		StringBuffer sqlString = new StringBuffer();
		try {
			// Use the correct query
			if ((roles != null) && (roles.size() > 0)) {
				sqlString = sqlString.append((String)sqlStatements.get("SQL_GET_MEMBERS_ROLE"));
				// Write one placemark for each role
				StringBuffer placemark = new StringBuffer();
				for (int i = 0; i < roles.size(); i++) {
					placemark.append(", ?");
				}
				int pos = sqlString.indexOf(" IN (?)");
				// The marker " IN (?)" starts with a space, so pos+5 is the "?" and pos+6 the
				// closing bracket; only the "?" is replaced. With three roles the placemark is ",
				// ?, ?, ?" and substring(2) drops the leading ", ", giving " IN (?, ?, ?)".
				sqlString = sqlString.replace(pos+5, pos+6, placemark.toString().substring(2));
			} else {
				sqlString = sqlString.append((String)sqlStatements.get("SQL_GET_MEMBERS"));
			}
			// Add field conditions if required
			if ((fieldName != null) && (fieldName.length() > 0)) {
				if (fieldType == UserVO.SQL_WHERE_USER) {
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						sqlString = sqlString.append(" AND (P." + fieldName + " LIKE ?)");
					} else {
						sqlString = sqlString
								.append(WebCTApplication.normaliseSQL(" AND (LEN(ISNULL(P." + fieldName + ", '')) > 0)"));
					}
					// Append the field name
					int pos = sqlString.indexOf(" FROM ");
					// Inserting before the first " FROM " puts the setting into the outer select
					// list as column 5, after user_id, person_id, family_name and given_name.
					// getMemberSettingsWhere reads it from that position.
					sqlString = sqlString.insert(pos, ", P." + fieldName + " setting");
				} else if (fieldType == UserVO.SQL_WHERE_ADDRESS) {
					String[] fieldNames = fieldName.split(" ", 2);
					if (fieldNames.length < 2) {
						// With no suffix given, "1" is used, so "street" alone selects the
						// "Address 1" type. setMembersParameters applies the same default so the
						// bound type matches.
						fieldNames = new String[] {fieldNames[0], "1"};
					}
					StringBuffer subSQLString = new StringBuffer();
					subSQLString = subSQLString.append((String)sqlStatements.get("SQL_GET_USER_WHERE_ADDRESS"));
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						subSQLString = subSQLString.append(" AND (A.adr_" + fieldNames[0] + " LIKE ?)");
					} else {
						subSQLString = subSQLString
								.append(WebCTApplication.normaliseSQL(" AND (LEN(ISNULL(A.adr_" + fieldNames[0] + ", '')) > 0)"));
					}
					// Append the field name
					int pos = subSQLString.indexOf(" FROM ");
					subSQLString = subSQLString.insert(pos, ", A.adr_" + fieldNames[0] + " setting");
					// Now put all the above into a subclause
					pos = sqlString.indexOf(" WHERE ");
					// The subquery is inserted just before the outer " WHERE ", so its
					// placeholders precede the learning context id. setMembersParameters relies on
					// this order. The inner join keeps only members that have a matching row.
					// Because the outer DISTINCT also covers the added setting column, a person
					// with two different matching values yields two rows.
					sqlString = sqlString.insert(pos, " INNER JOIN (" +
							subSQLString.toString() +
							") S ON P.person_id = S.person_id");
					// Append the field name
					pos = sqlString.indexOf(" FROM ");
					// In count mode the setting column is not added, because the select list is
					// replaced by COUNT below anyway.
					if (!count) {
						sqlString = sqlString.insert(pos, ", S.setting");
					}
				} else if (fieldType == UserVO.SQL_WHERE_PHONE){
					StringBuffer subSQLString = new StringBuffer();
					subSQLString = subSQLString.append((String)sqlStatements.get("SQL_GET_USER_WHERE_PHONE"));
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						subSQLString = subSQLString.append(" AND (PH.Phone_Number LIKE ?)");
					} else {
						subSQLString = subSQLString
								.append(WebCTApplication.normaliseSQL(" AND (LEN(ISNULL(PH.Phone_Number, '')) > 0)"));
					}
					// Now put all the above into a subclause
					int pos = sqlString.indexOf(" WHERE ");
					sqlString = sqlString.insert(pos, " INNER JOIN (" +
							subSQLString.toString() +
							") S ON P.person_id = S.person_id");
					// Append the field name
					pos = sqlString.indexOf(" FROM ");
					if (!count) {
						sqlString = sqlString.insert(pos, ", S.phone_number");
					}
				} else if (fieldType == UserVO.SQL_WHERE_CUSTOM) {
					StringBuffer subSQLString = new StringBuffer();
					subSQLString = subSQLString.append((String)sqlStatements.get("SQL_GET_USER_WHERE_CUSTOM"));
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						subSQLString = subSQLString.append(" AND (CASE WHEN CM.DataType = 10 THEN CV.Short_String_Value ELSE CAST(CV.Number_Value AS varchar(31)) END LIKE ?)");
					} else {
						subSQLString = subSQLString
								.append(WebCTApplication.normaliseSQL(" AND (LEN(ISNULL(CASE WHEN CM.DataType = 10 THEN CV.Short_String_Value ELSE CAST(CV.Number_Value AS varchar(31)) END, '')) > 0)"));
					}
					// Now put all the above into a subclause
					int pos = sqlString.indexOf(" WHERE ");
					sqlString = sqlString.insert(pos, " INNER JOIN (" +
							subSQLString.toString() +
							") S ON P.person_id = S.person_id");
					// Append the field name
					pos = sqlString.indexOf(" FROM ");
					if (!count) {
						sqlString = sqlString.insert(pos, ", S.setting");
					}
				}
			}
			// Count instead of listing
			if (count) {
				int startPos = sqlString.indexOf("SELECT ") + 7;
				// Everything between the first "SELECT " and the first " FROM " is replaced,
				// including DISTINCT and any setting column added above. This turns the outer
				// select list into a single count. Counting distinct person_id counts a member
				// once even when the joined subquery gives several rows.
				sqlString = sqlString.replace(startPos, sqlString.indexOf(" FROM "), "COUNT(DISTINCT P.person_id)");
			}
			log.debug("getMembersSQL: " + sqlString.toString());
		} catch (Exception e) {
			// Any other failure while building is only logged, and whatever text was built so far
			// is returned. The failure then shows up when the statement is prepared or executed.
			log.error("Error in UserService.getMembersSQL: " + e.getMessage());
		}

		return sqlString.toString();

	}

	/*
	 * Check that a name consists only of SQL identifier characters.
	 */
	private static boolean isColumnName(String name) {
		// The first character must be a letter or underscore, and the rest letters, digits or
		// underscores. Null, empty and names with spaces or quotes are rejected.
		return (name != null) && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	 /**
	  * Set the parameters required to get members.
	  * @param sql the PreparedStatement to be used
	  * @param fieldType the type of field from which member IDs should be retrieved
	  * @param fieldName the name of the field from which memebr IDs should be retrieved
	  * @param fieldValue the value the field must have for these members
	  * @param lcId the Learning Context from which members should be retrieved
	  * @param roles the roles of the required members
	  * @return true is ok, false if an error occurred
	  */
	private boolean setMembersParameters(PreparedStatement sql, int fieldType, String fieldName, String fieldValue
			, long lcId, List roles) {

		boolean ok = true;
		try {
			int n = 0;
			if ((fieldName != null) && (fieldName.length() > 0)) {
				if (fieldType == UserVO.SQL_WHERE_USER) {
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						// For user fields the LIKE clause is appended after the role list, so its
						// index is 1 (lcId) plus the number of roles plus 1. With two roles: lcId
						// is 1, roles are 2 and 3, and the value is 4.
						sql.setString(((roles != null) ? roles.size() : 0) + 2, fieldValue);
					}
				} else if (fieldType == UserVO.SQL_WHERE_ADDRESS) {
					String[] fieldNames = fieldName.split(" ", 2);
					if (fieldNames.length < 2) {
						fieldNames = new String[] {fieldNames[0], "1"};
					}
					n = 1;
					// The address type bound here is "Address " plus the suffix taken from the
					// field name, e.g. "Address 2".
					sql.setString(n, "Address " + fieldNames[1]);
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						n = 2;
						sql.setString(n, fieldValue);
					}
				} else if (fieldType == UserVO.SQL_WHERE_PHONE) {
					n = 1;
					sql.setString(n, fieldName);
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						n = 2;
						sql.setString(n, fieldValue);
					}
				} else if (fieldType == UserVO.SQL_WHERE_CUSTOM) {
					n = 1;
					sql.setString(n, fieldName);
					if ((fieldValue != null) && (fieldValue.length() > 0)) {
						n = 2;
						sql.setString(n, fieldValue);
					}
				}
			}
			// Placeholders from an inserted subquery come before the outer WHERE, so n counts them
			// and the learning context id follows at n+1. With an address filter and a value, the
			// type is 1, the value 2 and lcId 3.
			sql.setLong(n+1, lcId);
			if ((roles != null) && (roles.size() > 0)) {
				for (int i = 0; i < roles.size(); i++) {
					// Roles are bound after the learning context id, in list order, so they match
					// the placeholders written into " IN (...)" by getMembersSQL.
					sql.setString(n+i+2, (String)roles.get(i));
				}
			}
		} catch (Exception e) {
			log.error("Error in UserService.setMembersParameters: " + e.getMessage());
			ok = false;
		}

		return ok;

	}

	 /**
	  * Get all the members of a Learning Context matching a given role and where a given field has a specified value.
	  * @param fieldType the type of field from which member IDs should be retrieved
	  * @param fieldName the name of the field from which memebr IDs should be retrieved
	  * @param fieldValue the value the field must have for these members
	  * @param lcId the Learning Context from which members should be retrieved
	  * @param roles the roles of the required members
	  * @param pageNum page number of the member list to return ( first = 1 )
	  * @param pageSize size of the required page ( 0 = default size )
	  * @return A List of type User
	  * The list will include UserVOs for each user matching the criteria.
	  * Return null if an error occurs.
	  */
	 List getMembersWhere(int fieldType, String fieldName, String fieldValue, long lcId, List roles, int pageNum, int pageSize) {

		List members = new ArrayList();
		String sqlString = null;
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			// Use the correct query
			sqlString = getMembersSQL(fieldType, fieldName, fieldValue, roles, false);
			// Set up the SQL for a specified page of data
			sqlString = getPagedSQL(sqlString, pageNum, pageSize);
			// Paging wraps the query but adds no placeholders, so parameter indexes are the same
			// as for the unpaged query.
			dbConn = WebCTApplication.getConnection();
			sql = dbConn.prepareStatement(sqlString);
			// Set the appropriate parameters
			if (setMembersParameters(sql, fieldType, fieldName, fieldValue, lcId, roles)) {
				rs = sql.executeQuery();
				while (rs.next()) {
					// Each member id costs a separate getUser query on its own connection while
					// this result set is still open. Rows for which getUser returns null are
					// skipped, so a page can hold fewer users than the page size.
					UserVO user = getUser(rs.getString(1), new Long(lcId));
					if (user != null) {
						members.add(user);
					}
				}
			}
		} catch (Exception e) {
			log.error("Error in UserService.getMembersWhere: " + e.getMessage());
			members = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return members;

	}

	 /**
	  * Get all the members of a Learning Context matching a given role and where a given field has a specified value.
	  * @param fieldType the type of field from which member IDs should be retrieved
	  * @param fieldName the name of the field from which memebr IDs should be retrieved
	  * @param fieldValue the value the field must have for these members
	  * @param lcId the Learning Context from which members should be retrieved
	  * @param roles the roles of the required members
	  * @return A List of type String containing user ids
	  */
	 List getMemberIDsWhere(int fieldType, String fieldName, String fieldValue, long lcId, List roles) {

		List members = new ArrayList();
		String sqlString = null;
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			// Use the correct query
			sqlString = getMembersSQL(fieldType, fieldName, fieldValue, roles, false);
			dbConn = WebCTApplication.getConnection();
			sql = dbConn.prepareStatement(sqlString);
			// Set the appropriate parameters
			if (setMembersParameters(sql, fieldType, fieldName, fieldValue, lcId, roles)) {
				rs = sql.executeQuery();
				while (rs.next()) {
					members.add(rs.getString(1));
				}
			}
		} catch (Exception e) {
			log.error("Error in UserService.getMembersWhere: " + e.getMessage());
			members = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return members;

	}

	 /**
	  * Get all the members of a Learning Context matching a given role and where a given field has a specified value.
	  * @param fieldType the type of field from which member IDs should be retrieved
	  * @param fieldName the name of the field from which memebr IDs should be retrieved
	  * @param fieldValue the value the field must have for these members
	  * @param lcId the Learning Context from which members should be retrieved
	  * @param roles the roles of the required members
	  * @return A Map containing user ids and settings
	  */
	 Map getMemberSettingsWhere(int fieldType, String fieldName, String fieldValue, long lcId, List roles) {

		Map members = new HashMap();
		String sqlString = null;
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			// Use the correct query
			sqlString = getMembersSQL(fieldType, fieldName, fieldValue, roles, false);
			dbConn = WebCTApplication.getConnection();
			sql = dbConn.prepareStatement(sqlString);
			// Set the appropriate parameters
			if (setMembersParameters(sql, fieldType, fieldName, fieldValue, lcId, roles)) {
				rs = sql.executeQuery();
				while (rs.next()) {
					// Column 5 exists only when a field filter added a setting column. Without
					// one, getString(5) throws and the result is null. A user id seen twice keeps
					// the last value read.
					members.put(rs.getString(1), rs.getString(5));
				}
			}
		} catch (Exception e) {
			log.error("Error in UserService.getMemberSettingWhere: " + e.getMessage());
			members = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return members;

	}

	 /**
	  * Get a count of all the members of a Learning Context matching a given role and where a given field has a specified value.
	  * @param fieldType the type of field from which member IDs should be retrieved
	  * @param fieldName the name of the field from which memebr IDs should be retrieved
	  * @param fieldValue the value the field must have for these members
	  * @param lcId the Learning Context from which members should be retrieved
	  * @param roles the roles of the required members
	  * @return A count of the number of Users matching the criteria
	  */
	 Long getNumMembersWhere(int fieldType, String fieldName, String fieldValue, long lcId, List roles) {

		Long numMembers = null;
		String sqlString = null;
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			// Use the correct query
			sqlString = getMembersSQL(fieldType, fieldName, fieldValue, roles, true);
			log.debug("getNumMembersWhere SQL: " + sqlString);
			dbConn = WebCTApplication.getConnection();
			sql = dbConn.prepareStatement(sqlString);
			// Set the appropriate parameters
			if (setMembersParameters(sql, fieldType, fieldName, fieldValue, lcId, roles)) {
				rs = sql.executeQuery();
				// Returns null when no row is returned or when the query fails, never 0 in those
				// cases.
				if (rs.next()) {
					numMembers = new Long(rs.getLong(1));
					log.debug("getNumMembersWhere: count = " + String.valueOf(numMembers));
				}
			}
		} catch (Exception e) {
			log.error("Error in UserService.getMembersWhere: " + e.getMessage());
			numMembers = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return numMembers;

	}

	/**
	 * Returns a map from UserVO to child learning context id for members of every role, or null on
	 * error.
	 */
	public Map getChildMembers(Long lcId) throws VistaDataException {

		return getChildMembers(lcId.longValue(), null);

	}

	public List getLearningContexts(String userId, int typeLevel) throws VistaDataException {

		List lcs = new ArrayList();
		Connection dbConn = null;
		String sqlString = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			// Use the correct query (99 = all types)
			if (typeLevel == LearningContextVO.TYPELEVEL_ALL) {
				sqlString = (String)sqlStatements.get("SQL_GET_USER_LC");
				sql = dbConn.prepareStatement(sqlString);
				sql.setString(1, userId);
			} else {
				sqlString = (String)sqlStatements.get("SQL_GET_USER_LC_TYPE");
				sql = dbConn.prepareStatement(sqlString);
				sql.setString(1, userId);
				sql.setInt(2, typeLevel);
			}
			rs = sql.executeQuery();
			while (rs.next()) {
				// Column 8 is LC.id and is used to look up the term. For versions below 14 column
				// 21 is a NULL literal, so getLong(21) gives 0.
				TermVO term = LearningContextService.getTerm(new Long(rs.getLong(8)));
				LearningContextVO lc = new LearningContextVO(rs.getString(1), rs.getLong(2), rs.getInt(3)
						, rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7)
						, rs.getLong(8), rs.getString(9), rs.getString(10), rs.getString(11)
						, rs.getString(12), rs.getString(13), rs.getLong(14), rs.getString(15)
						, rs.getLong(16), rs.getInt(17), rs.getString(18), rs.getString(19)
						, rs.getInt(20), rs.getLong(21), rs.getString(22), rs.getString(23)
						, rs.getString(24), rs.getLong(25), term);
				lcs.add(lc);
			}
		} catch (Exception e) {
			log.error("Error in UserService.getLearningContexts: " + e.getMessage());
			// Unlike the person-id overload, which returns null, this method wraps any failure in
			// a VistaDataException.
			throw new VistaDataException("Error in UserService.getLearningContexts: " + e.getMessage());
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return lcs;

	}

	 /**
	 * Get the roles assigned to a User.
	 * @param userId the user id of the user
	 * @param lcId The ID of the Learning Context
	 * @return A List of roles
	 * @throws VistaDataException
	 */
	public List getUserRoles(String userId, Long lcId) throws VistaDataException {

		List roles = new ArrayList();
		Connection dbConn = null;
		String sqlString = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			sqlString = (String)sqlStatements.get("SQL_GET_USER_ROLES");
			sql = dbConn.prepareStatement(sqlString);
			sql.setString(1, userId);
			sql.setLong(2, lcId.longValue());
			rs = sql.executeQuery();
			while (rs.next()) {
				// Role names that UserRole.forName does not map are dropped, so the list may be
				// shorter than the rows found.
				UserRole role = UserRole.forName(rs.getString(1));
				if (role != null) {
					roles.add(role);
				}
			}
		} catch (Exception e) {
			log.error("Error in UserService.getUserRoles: " + e.getMessage());
			throw new VistaDataException("Error in UserService.getUserRoles: " + e.getMessage());
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return roles;

	}

	public synchronized Long getUserRoleId(String role) {

		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		// All role definitions are loaded once into a static map keyed by name. If two definitions
		// share a name, the later row wins. On failure the map is reset to null, so the next call
		// tries the load again.
		if (userRoleDefinitions == null) {
			try {
				userRoleDefinitions = new HashMap();
				dbConn = WebCTApplication.getConnection();
				sql = dbConn.prepareStatement((String)sqlStatements.get("SQL_GET_USER_ROLE_DEFINITIONS"));
				rs = sql.executeQuery();
				while (rs.next()) {
					userRoleDefinitions.put(rs.getString(2), new Long(rs.getLong(1)));
				}
			} catch (Exception e) {
				log.error("Error in UserService.getUserRoleId: " + e.getMessage());
				userRoleDefinitions.clear();
				userRoleDefinitions = null;
			} finally {
				if (rs != null) try {rs.close();} catch (Exception e) {}
				if (sql != null) try {sql.close();} catch (Exception e) {}
				if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
			}
		}

		// Returns null both for an unknown role name and when the definitions could not be loaded.
		return (userRoleDefinitions != null) ? (Long)userRoleDefinitions.get(role) : null;

	}

	List getLearningContexts(long personId, int typeLevel) {

		List lcs = new ArrayList();
		Connection dbConn = null;
		String sqlString = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			// Use the correct query (99 = all types)
			if (typeLevel == LearningContextVO.TYPELEVEL_ALL) {
				sqlString = (String)sqlStatements.get("SQL_GET_PERSON_LC");
				sql = dbConn.prepareStatement(sqlString);
				sql.setLong(1, personId);
			} else {
				sqlString = (String)sqlStatements.get("SQL_GET_PERSON_LC_TYPE");
				sql = dbConn.prepareStatement(sqlString);
				sql.setLong(1, personId);
				sql.setInt(2, typeLevel);
			}
			rs = sql.executeQuery();
			while (rs.next()) {
				TermVO term = LearningContextService.getTerm(new Long(rs.getLong(8)));
				LearningContextVO lc = new LearningContextVO(rs.getString(1), rs.getLong(2), rs.getInt(3)
						, rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7)
						, rs.getLong(8), rs.getString(9), rs.getString(10), rs.getString(11)
						, rs.getString(12), rs.getString(13), rs.getLong(14), rs.getString(15)
						, rs.getLong(16), rs.getInt(17), rs.getString(18), rs.getString(19)
						, rs.getInt(20), rs.getLong(21), rs.getString(22), rs.getString(23)
						, rs.getString(24), rs.getLong(25), term);
				lcs.add(lc);
			}
		} catch (Exception e) {
			log.error("Error in UserService.getLearningContexts: " + e.getMessage());
			// Errors are logged and reported as a null list rather than thrown.
			lcs = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return lcs;

	}

	 /**
	  * Get all the child members of a Learning Context matching a given role.
	  * @param lcId the Learning Context from which members should be retrieved
	  * @param role the role of the required members
	  * @return A Map with User objects as the keys and Long child LC IDs as the values
	  * Return null if an error occurs.
	  */
	 Map getChildMembers(long lcId, String role) {

		Map members = new HashMap();
		Connection dbConn = null;
		String sqlString = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			// A null role selects members of every role; getChildMembers(Long) always passes null.
			if (role == null) {
				sqlString = (String)sqlStatements.get("SQL_GET_CHILD_MEMBERS");
				sql = dbConn.prepareStatement(sqlString);
				sql.setLong(1, lcId);
			} else {
				sqlString = (String)sqlStatements.get("SQL_GET_CHILD_MEMBERS_ROLE");
				sql = dbConn.prepareStatement(sqlString);
				sql.setLong(1, lcId);
				sql.setString(2, role);
			}
			rs = sql.executeQuery();
			while (rs.next()) {
				UserVO user = getUser(rs.getString(1), new Long(lcId));
				if (user != null) {
					// Column 2 is the child membership's learning context when one exists,
					// otherwise the context itself.
					members.put(user, new Long(rs.getLong(2)));
				}
			}
		} catch (Exception e) {
			log.error("Error in UserService.getChildMembers: " + e.getMessage());
			members = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return members;

	}

	 /**
	  * Return true if the user is a primary instructor.
	  * @param personId id of the user
	  * @param lcId id of the LC
	  *
	*/
	boolean getPrimaryStatus(long personId, long lcId) {

		boolean isPrimary = false;
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			sql = dbConn.prepareStatement((String)sqlStatements.get("SQL_GET_USER_PRIMARY_INSTRUCTOR"));
			sql.setLong(1, personId);
			sql.setLong(2, lcId);
			rs = sql.executeQuery();
			// Only the first row is read. No row, or any error, gives false.
			if (rs.next()) {
				isPrimary = rs.getBoolean(1);
			}
		} catch (Exception e) {
			log.error("Error in UserService.getPrimaryStatus: " + e.getMessage());
			isPrimary = false;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return isPrimary;

	}

	 /**
	  * Get any addresses of a specified user.
	  * @param personId the person id of the user
	*/
	Map getUserAddresses(long personId) {

		Map addresses = new HashMap();
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			sql = dbConn.prepareStatement((String)sqlStatements.get("SQL_GET_USER_ADDRESSES"));
			sql.setLong(1, personId);
			rs = sql.executeQuery();
			while (rs.next()) {
				// Every address type is returned, with null fields when the person has none,
				// because the query starts from ADDRESS_TYPE. Each type name must contain a space.
				// The text after the first space becomes the key suffix, e.g. "Address 2" gives
				// "Street 2" and "PCode 2". A name without a space throws, and the catch then
				// returns null for the whole map.
				String[] suffix = rs.getString(1).split(" ", 2);
				addresses.put("POBox " + suffix[1], rs.getString(2));
				addresses.put("Street " + suffix[1], rs.getString(3));
				addresses.put("ExtAdd " + suffix[1], rs.getString(4));
				addresses.put("Locality " + suffix[1], rs.getString(5));
				addresses.put("Region " + suffix[1], rs.getString(6));
				addresses.put("PCode " + suffix[1], rs.getString(7));
				addresses.put("Country " + suffix[1], rs.getString(8));
			}
		} catch (Exception e) {
			log.error("Error in UserService.getUserAddresses: " + e.getMessage());
			addresses = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return addresses;

	}

	 /**
	  * Get any phone numbers of a specified user.
	  * @param personId the person id of the user
	*/
	Map getUserPhones(long personId) {

		Map phones = new HashMap();
		Connection dbConn = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			sql = dbConn.prepareStatement((String)sqlStatements.get("SQL_GET_USER_PHONES"));
			sql.setLong(1, personId);
			rs = sql.executeQuery();
			while (rs.next()) {
				// Every phone type appears as a key, with a null value when the person has no
				// number of that type. If there are several numbers of one type, the last one read
				// is kept.
				phones.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			log.error("Error in UserService.getUserPhones: " + e.getMessage());
			phones = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return phones;

	}

	 /**
	  * Get any custom column settings of a specified user.
	  * @param personId the person id of the user
	  * @param instLCId id of this institution learning context
	*/
	Map getUserCustomColumns(long personId, long instLCId) {

		Map customCols = new HashMap();
		Connection dbConn = null;
		String sqlString = null;
		PreparedStatement sql = null;
		ResultSet rs = null;
		try {
			dbConn = WebCTApplication.getConnection();
			sqlString = (String)sqlStatements.get("SQL_GET_USER_CUSTOM_COLUMNS");
			sql = dbConn.prepareStatement(sqlString);
			sql.setLong(1, personId);
			// Only columns owned by the given learning context are returned. Columns with DataType
			// 10 give the string value, and all others give the number cast to text.
			sql.setLong(2, instLCId);
			rs = sql.executeQuery();
			while (rs.next()) {
				customCols.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			log.error("Error in UserService.getUserCustomColumns: " + e.getMessage());
			customCols = null;
		} finally {
			if (rs != null) try {rs.close();} catch (Exception e) {}
			if (sql != null) try {sql.close();} catch (Exception e) {}
			if (dbConn != null) try {dbConn.close();} catch (Exception e) {}
		}

		return customCols;

	}

	/* Construct SQL to retrieve a specific page of data
	 * @param sqlString the original SQL string
	 * @param pageNum the required page to return ( 0 = return all rows )
	 * @param pageSize the required size of the page of data
	 * @return the SQL string to be used
	 */
	static String getPagedSQL(String sqlString, int pageNum, int pageSize) {

		// A page number of 0 or less returns the SQL unchanged, i.e. all rows. A page size of 0 or
		// less falls back to 20.
		if (pageNum > 0) {
			// Use a default page size if none is given
			if (pageSize <= 0) {
				pageSize = 20;
			}
			// "to" is the last row of the page. E.g. page 3 of size 20 gives to = 60, so rows 41
			// to 60 are returned.
			int to = pageNum * pageSize;
			// Handle SQL Server differently from Oracle
			if (WebCTApplication.isDatabaseSQLServer()) {
				// ROW_NUMBER is ordered by family_name and given_name, so the wrapped query must
				// expose both columns; the member queries select them. Only integers are
				// concatenated here, so the paging adds no placeholders.
				sqlString = "WITH Paged AS "
					+ "(SELECT *, ROW_NUMBER() OVER(ORDER BY family_name, given_name) RowNumber FROM ("
					+ sqlString + ") P)"
					+ " SELECT * FROM Paged WHERE RowNumber BETWEEN "
					+ String.valueOf(to-pageSize+1) + " AND " + String.valueOf(to) + " ORDER BY RowNumber";
			} else if (WebCTApplication.isDatabaseOracle()) {
				// The ORDER BY is applied inside the subquery so that rownum is numbered after
				// sorting. If the database is neither SQL Server nor Oracle, the SQL is returned
				// without paging.
				sqlString = "SELECT * FROM (SELECT P.*, rownum AS rn FROM ("
					+ sqlString + " ORDER BY P.family_name, P.given_name"
					+ ") P ) WHERE (rn > " + String.valueOf(to-pageSize)
					+ ") AND (rn <=" + String.valueOf(to) + ")";
			}
			log.debug("Paged SQL: " + sqlString);
		}

		return sqlString;

	}

}
