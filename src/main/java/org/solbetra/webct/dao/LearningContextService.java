/*
 * Reads learning-context records, their term and the cross-listing links between sections from a
 * database over JDBC, and returns them as value objects. A lazily created singleton shares a
 * static map of named SQL strings; getInstance first swaps in older-version variants and passes
 * every entry through WebCTApplication.getSQLString, so callers should obtain the service through
 * getInstance before any query runs. getLCInfo is the base lookup, and the ancestor and path
 * methods walk parent_id links by calling it repeatedly. The cross-listing methods share one
 * child-to-master map that is loaded on first use and cached on the instance. Each query opens its
 * own connection, closes result set, statement and connection in finally, and wraps any failure in
 * VistaDataException.
 */
package org.solbetra.webct.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LearningContextService {
    private final static Logger log = Logger.getLogger(LearningContextService.class);
    /**
     * Stays null when setup in getInstance fails, so the next call runs the whole setup again.
     */
    private static LearningContextService instance = null;

    // Maps each cross-listed child section id to its master section id
    private Map crosslisted = null;

    /**
     * Keyed by statement name; getInstance replaces each value in place, and every placeholder is
     * bound by position.
     */
    private static Map sqlStatements = new HashMap() {
        {
            put("SQL_GET_LC", "SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id, LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id, dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict, T.template_id, LC.type_code, LCT.ims_typelevel, LC.inst_lcid, LC.datasource, LC.email, LC.url, LC.lastarchived FROM learning_context LC INNER JOIN lc_type LCT ON LC.type_code = LCT.type_code LEFT OUTER JOIN co_lc_assignment T ON LC.id = T.learning_context_id WHERE LC.id = ?");
            put("SQL_GET_LC_CHILDREN", "SELECT id FROM learning_context WHERE (deleted_flag IS NULL) AND (parent_id = ?)");
            put("SQL_GET_LC_TERM", "SELECT T.id, T.name, T.source_id, T.source_name, T.datasource, T.inst_lcid, T.startdate_time, T.enddate_time, T.description, T.fulldescription, T.restrict_learner, T.restrict_sdes, T.restrict_sins, T.restrict_stea FROM lc_term T INNER JOIN lc_term_mapping TM ON T.id = TM.lc_term_id WHERE TM.assigned_lcid = ?");
            put("SQL_GET_LC_CROSSLISTED", "SELECT master_lcid, child_lcid FROM xlist_lc_mapping");
        }
    };
    // Replacement statements for application versions before 14
    private static Map sqlStatements_AP1 = new HashMap() {
        {
            // Selects NULL in place of inst_lcid so every column keeps the same position as in the
            // default statement, which keeps getLCInfo's index-based reads (column 21) valid.
            put("SQL_GET_LC", "SELECT LC.adminperiod, LC.enddate_time, LC.end_restrict, LC.fulldescription, LC.glcid, LC.source_id, LC.source_name, LC.id, LC.description, LC.name, LC.orgname, LC.orgtype, LC.orgunit, LC.parent_id, dbo.reporting_interface_pkg$GetLcPath(LC.id), LC.startdate_time, LC.start_restrict, T.template_id, LC.type_code, LCT.ims_typelevel, NULL AS inst_lcid, LC.datasource, LC.email, LC.url, LC.lastarchived FROM learning_context LC INNER JOIN lc_type LCT ON LC.type_code = LCT.type_code LEFT OUTER JOIN co_lc_assignment T ON LC.id = T.learning_context_id WHERE LC.id = ?");
        }
    };

    private LearningContextService() {

    }

    /**
     * Synchronized so the map rewrite and the creation of the instance run once. If
     * VistaDataException is thrown it is logged and null is returned.
     */
    public static synchronized LearningContextService getInstance() {
        if (instance == null) {
            log.info("Creating LearningContextService instance using version 2.4.02");
            try {
                if (WebCTApplication.getApplicationMajorVersion() < 14) {
                    // Only SQL_GET_LC is overwritten; the other statements keep their defaults.
                    sqlStatements.putAll(sqlStatements_AP1);
                }
                Iterator iter = sqlStatements.keySet().iterator();
                while (iter.hasNext()) {
                    String name = (String)iter.next();
                    // Replacing the value of an existing key is not a structural change, so the
                    // key-set iterator does not throw ConcurrentModificationException; the current
                    // string is passed as the default to getSQLString.
                    sqlStatements.put(name, WebCTApplication.getSQLString(name, (String)sqlStatements.get(name)));
                }
                instance = new LearningContextService();
            } catch (VistaDataException e) {
                log.error("Error in LearningContextService.getInstance: " + e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Returns null when no row matches; lcId must not be null. Columns 1 to 25 feed the
     * constructor in order, with the term appended last, and any exception, including one from
     * getTerm, is rethrown as VistaDataException.
     */
    public LearningContextVO getLCInfo(Long lcId) throws VistaDataException {
        LearningContextVO lc = null;
        Connection dbConn = null;
        String sqlString = null;
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            dbConn = WebCTApplication.getConnection();
            sqlString = (String)sqlStatements.get("SQL_GET_LC");
            sql = dbConn.prepareStatement(sqlString);
            sql.setLong(1, lcId.longValue());
            rs = sql.executeQuery();
            if (rs.next()) {
                // getTerm opens a second connection while this one is still open.
                TermVO term = getTerm(lcId);
                lc = new LearningContextVO(rs.getString(1), rs.getLong(2), rs.getInt(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getLong(8), rs.getString(9), rs.getString(10), rs.getString(11), rs.getString(12), rs.getString(13), rs.getLong(14), rs.getString(15), rs.getLong(16), rs.getInt(17), rs.getString(18), rs.getString(19), rs.getInt(20), rs.getLong(21), rs.getString(22), rs.getString(23), rs.getString(24), rs.getLong(25), term);
            }
        } catch (Exception e) {
            log.error("Error in LearningContextService.getLCInfo: " + e.getMessage());
            throw new VistaDataException("Error in LearningContextService.getLCInfo: " + e.getMessage());
        } finally {
            // Close errors are swallowed so they cannot hide the result or the exception already
            // being thrown.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (sql != null) {
                try {
                    sql.close();
                } catch (Exception e) {
                }
            }
            if (dbConn != null) {
                try {
                    dbConn.close();
                } catch (Exception e) {
                }
            }
        }
        return lc;
    }

    /**
     * Returns the id of the first context at typeLevel found while walking from lcId itself
     * upward, or null when none matches.
     */
    public Long getLCIdAncestor(Long lcId, int typeLevel) throws VistaDataException {
        LearningContextVO lc = null;
        try {
            lc = getLCAncestor(lcId, typeLevel);
        } catch (Exception e) {
            log.error("Error in LearningContextService.getLCIdAncestor: " + e.getMessage());
            throw new VistaDataException("Error in LearningContextService.getLCIdAncestor: " + e.getMessage());
        }
        if (lc != null) {
            lcId = lc.getLCId();
        } else {
            lcId = null;
        }
        return lcId;
    }

    /**
     * Each pass fetches one context and steps to its parent, stopping at the root (parent id 0) or
     * at a matching type level. Example: 30 has parent 20, 20 has parent 10 and 10 has parent 0;
     * asking for 20's level fetches 30, then 20, stops, and returns 20. An unknown id makes
     * getLCInfo return null, and the resulting NullPointerException is rethrown as
     * VistaDataException.
     */
    public LearningContextVO getLCAncestor(Long lcId, int typeLevel) throws VistaDataException {
        LearningContextVO lc = null;
        try {
            do {
                lc = getLCInfo(lcId);
                lcId = lc.getParentLCId();
            } while ((lcId.longValue() != 0l) && (lc.getTypeLevel() != typeLevel));
        } catch (Exception e) {
            log.error("Error in LearningContextService.getLCAncestor: " + e.getMessage());
            throw new VistaDataException("Error in LearningContextService.getLCAncestor: " + e.getMessage());
        }
        // Needed because the loop also ends at the root whether or not the root matched.
        if (lc.getTypeLevel() != typeLevel) {
            lc = null;
        }
        return lc;
    }

    /**
     * Builds a slash-separated path from the root down to the ancestor at typeLevel, or an empty
     * string when there is none. Example: ancestor B with parent A, whose parent is 0, yields "/B"
     * after the first pass and "/A/B" after the second.
     */
    public String getLCPathAncestor(Long lcId, int typeLevel) throws VistaDataException {
        StringBuffer path = new StringBuffer();
        try {
            lcId = getLCIdAncestor(lcId, typeLevel);
            while ((lcId != null) && (lcId.longValue() != 0L)) {
                LearningContextVO lc = getInstance().getLCInfo(lcId);
                // Inserting the name and then a slash at position 0 prefixes each segment, so the
                // names end up in root-first order.
                path = path.insert(0, lc.getName()).insert(0, "/");
                lcId = lc.getParentLCId();
            }
        } catch (VistaDataException e) {
            log.error("Error in LearningContextService.getLCPathAncestor: " + e.getMessage());
            throw new VistaDataException("Error in LearningContextService.getLCPathAncestor: " + e.getMessage());
        }
        return path.toString();
    }

    public List getLCChildren(long lcId) throws VistaDataException {
        return getLCChildren(new Long(lcId));
    }

    /**
     * Returns the ids of direct children whose deleted flag is null, in the order the database
     * returns them; the list is empty when there are none.
     */
    public List getLCChildren(Long lcId) throws VistaDataException {
        List children = new ArrayList();
        Connection dbConn = null;
        PreparedStatement sql = null;
        ResultSet rs = null;
        try {
            dbConn = WebCTApplication.getConnection();
            String sqlString = (String)sqlStatements.get("SQL_GET_LC_CHILDREN");
            sql = dbConn.prepareStatement(sqlString);
            sql.setLong(1, lcId.longValue());
            rs = sql.executeQuery();
            while (rs.next()) {
                children.add(new Long(rs.getLong(1)));
            }
        } catch (Exception e) {
            log.error("Error in LearningContextService.getLCChildren: " + e.getMessage());
            throw new VistaDataException("Error in LearningContextService.getLCChildren: " + e.getMessage());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (sql != null) {
                try {
                    sql.close();
                } catch (Exception e) {
                }
            }
            if (dbConn != null) {
                try {
                    dbConn.close();
                } catch (Exception e) {
                }
            }
        }
        return children;
    }

    /**
     * Returns null without querying when the major version is below 14, and also when no term is
     * mapped; if several rows match, only the first is used.
     */
    static TermVO getTerm(Long lcId) throws VistaDataException {
        TermVO term = null;
        if (WebCTApplication.getApplicationMajorVersion() >= 14) {
            Connection dbConn = null;
            PreparedStatement sql = null;
            ResultSet rs = null;
            try {
                dbConn = WebCTApplication.getConnection();
                String sqlString = (String)sqlStatements.get("SQL_GET_LC_TERM");
                sql = dbConn.prepareStatement(sqlString);
                sql.setLong(1, lcId.longValue());
                rs = sql.executeQuery();
                if (rs.next()) {
                    term = new TermVO(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getLong(6), rs.getLong(7), rs.getLong(8), rs.getString(9), rs.getString(10), rs.getInt(11), rs.getInt(12), rs.getInt(13), rs.getInt(14));
                }
            } catch (Exception e) {
                log.error("Error in LearningContextService.getTerm: " + e.getMessage());
                throw new VistaDataException("Error in LearningContextService.getTerm: " + e.getMessage());
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
                if (sql != null) {
                    try {
                        sql.close();
                    } catch (Exception e) {
                    }
                }
                if (dbConn != null) {
                    try {
                        dbConn.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return term;
    }

    /**
     * Loads the whole mapping once per instance; synchronized so only one thread loads it. A child
     * id that appears on several rows keeps the master from the last row read.
     */
    public synchronized Map getCrossListedSections() throws VistaDataException {
        if (crosslisted == null) {
            crosslisted = new HashMap();
            Connection dbConn = null;
            PreparedStatement sql = null;
            ResultSet rs = null;
            try {
                dbConn = WebCTApplication.getConnection();
                String sqlString = (String)sqlStatements.get("SQL_GET_LC_CROSSLISTED");
                sql = dbConn.prepareStatement(sqlString);
                rs = sql.executeQuery();
                while (rs.next()) {
                    crosslisted.put(new Long(rs.getLong(2)), new Long(rs.getLong(1)));
                }
            } catch (Exception e) {
                // Reset so a partly filled map is not cached, which lets the next call retry the
                // load.
                crosslisted = null;
                log.error("Error in LearningContextService.getLCCrossListed: " + e.getMessage());
                throw new VistaDataException("Error in LearningContextService.getLCCrossListed: " + e.getMessage());
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
                if (sql != null) {
                    try {
                        sql.close();
                    } catch (Exception e) {
                    }
                }
                if (dbConn != null) {
                    try {
                        dbConn.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return crosslisted;
    }

    /**
     * Scans every entry for children whose master equals lcId; the field is read directly, which
     * works because a failed load throws before this point.
     */
    public List getCrossListedChildren(Long lcId) throws VistaDataException {
        List children = new ArrayList();
        getCrossListedSections();
        Iterator iter = crosslisted.keySet().iterator();
        while (iter.hasNext()) {
            Long key = (Long)iter.next();
            Long value = (Long)crosslisted.get(key);
            if (value.equals(lcId)) {
                children.add(key);
            }
        }
        return children;
    }

    /**
     * Returns null when lcId is not a cross-listed child.
     */
    public Long getCrossListedParent(Long lcId) throws VistaDataException {
        Long parent = null;
        getCrossListedSections();
        if (crosslisted != null) {
            parent = (Long)crosslisted.get(lcId);
        }
        return parent;
    }

    /**
     * Looks up the master as getCrossListedParent does, then fetches its full record; the result
     * is null when there is no master or when getLCInfo finds no row.
     */
    public LearningContextVO getCrossListedParentInfo(Long lcId) throws VistaDataException {
        Long parent = null;
        getCrossListedSections();
        if (crosslisted != null) {
            parent = (Long)crosslisted.get(lcId);
        }
        return (parent != null) ? getLCInfo(parent) : null;
    }

}
