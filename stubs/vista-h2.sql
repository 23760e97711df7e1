-- Stand-in for the WebCT Vista database (Microsoft SQL Server or Oracle), for H2.
-- It makes the Vista tables, with only the columns that the library's statements name
-- (all three statement sets), and the GetLcPath function, in an empty H2 database opened with
-- MODE=MSSQLServer (dbo.reporting_interface_pkg$GetLcPath) or MODE=Oracle
-- (reporting_interface_pkg.GetLcPath), NON_KEYWORDS=VALUE and DB_CLOSE_DELAY=-1.

CREATE TABLE lc_type (type_code VARCHAR(32) PRIMARY KEY, ims_typelevel INT);

CREATE TABLE learning_context (
  id BIGINT PRIMARY KEY, parent_id BIGINT, type_code VARCHAR(32), name VARCHAR(255),
  description VARCHAR(255), fulldescription VARCHAR(2000), glcid VARCHAR(255),
  source_id VARCHAR(255), source_name VARCHAR(255), adminperiod VARCHAR(255),
  orgname VARCHAR(255), orgtype VARCHAR(255), orgunit VARCHAR(255),
  startdate_time BIGINT, start_restrict INT, enddate_time BIGINT, end_restrict INT,
  inst_lcid BIGINT, datasource VARCHAR(255), email VARCHAR(255), url VARCHAR(255),
  lastarchived BIGINT, deleted_flag INT);

CREATE TABLE co_lc_assignment (learning_context_id BIGINT, template_id VARCHAR(255));

CREATE TABLE lc_term (
  id BIGINT PRIMARY KEY, name VARCHAR(255), source_id VARCHAR(255), source_name VARCHAR(255),
  datasource VARCHAR(255), inst_lcid BIGINT, startdate_time BIGINT, enddate_time BIGINT,
  description VARCHAR(255), fulldescription VARCHAR(2000), restrict_learner INT,
  restrict_sdes INT, restrict_sins INT, restrict_stea INT);

CREATE TABLE lc_term_mapping (lc_term_id BIGINT, assigned_lcid BIGINT);

CREATE TABLE xlist_lc_mapping (master_lcid BIGINT, child_lcid BIGINT);

CREATE TABLE learning_context_index (left_lc_id BIGINT, left_type_code VARCHAR(32), right_lc_id BIGINT);

CREATE TABLE rpt_person (
  person_id BIGINT PRIMARY KEY, user_id VARCHAR(255), login_learning_context_id BIGINT,
  demo_user INT, given_name VARCHAR(255), family_name VARCHAR(255), name_prefix VARCHAR(255),
  name_suffix VARCHAR(255), other_name VARCHAR(255), source_id VARCHAR(255),
  source_name VARCHAR(255), access_status INT, email VARCHAR(255), auth_source VARCHAR(255),
  name_fn VARCHAR(255), name_nickname VARCHAR(255), name_sort VARCHAR(255),
  demographics_bday BIGINT, demographics_gender VARCHAR(8));

CREATE TABLE person (
  id BIGINT PRIMARY KEY, name_fn VARCHAR(255), name_nickname VARCHAR(255), name_sort VARCHAR(255),
  demographics_bday BIGINT, demographics_gender VARCHAR(8));

CREATE TABLE rpt_member (
  person_id BIGINT, learning_context_id BIGINT, role VARCHAR(8), active INT, denied_access INT);

CREATE TABLE member (id BIGINT PRIMARY KEY, learning_context_id BIGINT, person_id BIGINT, child_member_id BIGINT);

CREATE TABLE role_definition (id BIGINT PRIMARY KEY, name VARCHAR(8), lc_type_code VARCHAR(32), delete_status INT);

CREATE TABLE role (member_id BIGINT, role_definition_id BIGINT, primary_flag INT);

CREATE TABLE ADDRESS_TYPE (id BIGINT PRIMARY KEY, address_type VARCHAR(64));

CREATE TABLE ADDRESS (
  person_id BIGINT, address_type_id BIGINT, adr_pobox VARCHAR(255), adr_street VARCHAR(255),
  adr_extadd VARCHAR(255), adr_locality VARCHAR(255), adr_region VARCHAR(255),
  adr_pcode VARCHAR(64), adr_country VARCHAR(255), DeleteStatus INT);

CREATE TABLE PHONE_TYPE (ID BIGINT PRIMARY KEY, Phone_Type VARCHAR(64));

CREATE TABLE PHONE (Person_ID BIGINT, PHONE_TYPE_ID BIGINT, Phone_Number VARCHAR(64), DeleteStatus INT);

CREATE TABLE COL_META (
  ID BIGINT PRIMARY KEY, Name VARCHAR(255), DataType INT, Owner_Learning_Context_ID BIGINT, DeleteStatus INT);

CREATE TABLE COL_VALUE (
  COL_META_ID BIGINT, Person_ID BIGINT, Short_String_Value VARCHAR(255), Number_Value DECIMAL(20, 4), DeleteStatus INT);

CREATE TABLE PROFILE_METADATA (ID BIGINT PRIMARY KEY, Name VARCHAR(255), Learning_Context_ID BIGINT, DeleteStatus INT);

CREATE TABLE PROFILE_VALUE (PROFILE_METADATA_ID BIGINT, Person_ID BIGINT, Value VARCHAR(255), DeleteStatus INT);

-- GetLcPath(id): the names from the top of the hierarchy down to the learning context,
-- e.g. /Server/Domain/Institution/Course/Section, found by walking parent_id.
CREATE SCHEMA dbo;
CREATE ALIAS dbo.reporting_interface_pkg$GetLcPath AS $$
import java.sql.*;
@CODE
String getLcPath(Connection conn, long id) throws SQLException {
    String path = "";
    PreparedStatement sql = conn.prepareStatement("SELECT name, parent_id FROM learning_context WHERE id = ?");
    try {
        while (id != 0) {
            sql.setLong(1, id);
            ResultSet rs = sql.executeQuery();
            if (!rs.next()) {
                break;
            }
            path = "/" + rs.getString(1) + path;
            id = rs.getLong(2);
        }
    } finally {
        sql.close();
    }
    return path;
}
$$;
-- Oracle's name for the same function, reporting_interface_pkg.GetLcPath(id)
CREATE SCHEMA reporting_interface_pkg;
CREATE ALIAS reporting_interface_pkg.GetLcPath AS $$
String getLcPath(java.sql.Connection conn, long id) throws java.sql.SQLException {
    java.sql.PreparedStatement sql = conn.prepareStatement("SELECT dbo.reporting_interface_pkg$GetLcPath(?) FROM DUAL");
    try {
        sql.setLong(1, id);
        java.sql.ResultSet rs = sql.executeQuery();
        rs.next();
        return rs.getString(1);
    } finally {
        sql.close();
    }
}
$$;
