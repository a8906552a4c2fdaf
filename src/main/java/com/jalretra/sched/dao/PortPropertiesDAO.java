/*
 * Reads and writes per-port settings in mz_port_property, and the per-report list of suppressed
 * ports in VSS_REPORT_PORT_PROP_MZ; each method takes its own connection from jdbc/fssDB and
 * closes it in a finally block. Property rows are keyed by the port's row ID: the single-port
 * read, insert and update all bind port.getRowID(), so a port's properties must be inserted once
 * before an update can change anything. Audit data flows in through the PortProperties' AuditTrail
 * and back out of reads as a new AuditTrail. Only updateSuppressedPortListForReport turns off
 * auto-commit and groups its statements into one transaction, and SQLException is rethrown as
 * DAOException throughout.
 */
package com.jalretra.sched.dao;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PortPropertiesDAO extends DAO {

    public PortPropertiesDAO() throws DAOException {
    }

    /**
     * Get all properties for ports.
     *
     * @return list of Port Properties.
     */
    public List getAllPortProperties() throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            dbConnection = getConnection("jdbc/fssDB");
            // port_id is not selected, so the returned PortProperties carry no link back to their
            // port.
            String sql = "select hawaiian_color_for_port, default_booking_flag, default_web_booking_flag, default_proforma_flag, default_operations_flag, created_by, create_date, modified_by, modified_date ";
            sql += "from mz_port_property ";

            pstmt = dbConnection.prepareStatement(sql);
            rs = pstmt.executeQuery();

            List props = new ArrayList();
            while (rs.next()) {
                // x walks the columns in select-list order, so adding or reordering a column in
                // the SQL means moving the matching read here as well.
                int x = 1;
                int hawaiianColorForPort = rs.getInt(x++);
                String defaultBookingFlag = rs.getString(x++);
                String defaultWebBookingFlag = rs.getString(x++);
                String defaultProFormaFlag = rs.getString(x++);
                String defaultOperationsFlag = rs.getString(x++);
                String created_by = rs.getString(x++);
                // Both audit timestamps must be non-null. A null from getTimestamp makes getTime
                // throw NullPointerException, which only the finally block sees, so it reaches the
                // caller unwrapped rather than as DAOException.
                Date create_date = new Date(rs.getTimestamp(x++).getTime());
                String modified_by = rs.getString(x++);
                Date modified_date = new Date(rs.getTimestamp(x++).getTime());
                // The four audit values are wrapped into one AuditTrail passed to the
                // PortProperties constructor, mirroring what insert and update read back out
                // through getAuditTrail.
                AuditTrail at = new AuditTrail(created_by, create_date, modified_by, modified_date);
                props.add(
                    new PortProperties(hawaiianColorForPort, defaultBookingFlag, defaultWebBookingFlag, defaultProFormaFlag, defaultOperationsFlag, at));
            }

            return props;
        } catch (SQLException e) {
            cat.error("PortPropertiesDAO: SQLException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during select:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Get the properties for the given port.
     *
     * @return the Port Properties, or null if the port has none.
     */
    public PortProperties getPortProperties(Port port) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select hawaiian_color_for_port, default_booking_flag, default_web_booking_flag, default_proforma_flag, default_operations_flag, created_by, create_date, modified_by, modified_date ";
        sql += " from mz_port_property ";
        sql += " where port_id = ? ";

        try {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement(sql);
            // A null port throws NullPointerException here, which is not converted to
            // DAOException, though the finally block still closes the connection.
            pstmt.setInt(1, port.getRowID());
            rs = pstmt.executeQuery();

            // Only the first row for the port is read. A port with no row gives null rather than
            // an exception, unlike the lookup in PortEventStatusDAO.
            if (rs.next()) {
                int x = 1;
                int hawaiianColorForPort = rs.getInt(x++);
                String defaultBookingFlag = rs.getString(x++);
                String defaultWebBookingFlag = rs.getString(x++);
                String defaultProFormaFlag = rs.getString(x++);
                String defaultOperationsFlag = rs.getString(x++);
                String created_by = rs.getString(x++);
                Date create_date = new Date(rs.getTimestamp(x++).getTime());
                String modified_by = rs.getString(x++);
                Date modified_date = new Date(rs.getTimestamp(x++).getTime());
                AuditTrail at = new AuditTrail(created_by, create_date, modified_by, modified_date);
                return
                    new PortProperties(hawaiianColorForPort, defaultBookingFlag, defaultWebBookingFlag, defaultProFormaFlag, defaultOperationsFlag, at);
            } else {
                return null;
            }

        } catch (SQLException e) {
            cat.error("PortPropertiesDAO: SQLException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during select:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * insert a port property
     *
     * @param pp - Port Properties that need to be inserted.
     */
    public void insertPortProperties(Port port, PortProperties pp) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // create_date and modified_date are not in the column list, so their values come from
        // whatever the table supplies; the audit trail contributes only the creator and modifier
        // names.
        String sql =
            "insert into mz_port_property (port_id, hawaiian_color_for_port, default_booking_flag, default_web_booking_flag, default_proforma_flag, default_operations_flag, created_by, modified_by) values ( ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            int i = 1;
            dbConnection = getConnection("jdbc/fssDB");

            pstmt = dbConnection.prepareStatement(sql);
            // Placeholders are filled by the running index i in column-list order, port row ID
            // first. getAuditTrail must be non-null or the creator read throws
            // NullPointerException outside the SQLException handler.
            pstmt.setInt(i++, port.getRowID());
            pstmt.setInt(i++, pp.getHawaiianColorForPort());
            pstmt.setString(i++, pp.getDefaultBookingFlag());
            pstmt.setString(i++, pp.getDefaultWebBookingFlag());
            pstmt.setString(i++, pp.getDefaultProFormaFlag());
            pstmt.setString(i++, pp.getDefaultOperationsFlag());
            pstmt.setString(i++, pp.getAuditTrail().getCreator());
            pstmt.setString(i++, pp.getAuditTrail().getModifier());
            int resultCode = pstmt.executeUpdate();
            // A count other than one is only logged, so the caller is not told when the insert
            // affected no rows.
            if (resultCode != 1) {
                cat.warn(" While inserting a new Port Properties Object, got a result code of " + resultCode + ", but was expecting 1.");
            }
        } catch (SQLException e) {
            cat.error("PortPropertiesDAO: SQLException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during insert:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * update a port property
     *
     * @param pp - Port Properties that need to be updated.
     */
    public void updatePortProperties(Port port, PortProperties pp) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // modified_date is set from the database clock via sysdate and created_by is left
        // untouched. The port row ID is bound last because its placeholder is last in the
        // statement.
        String sql =
            "update mz_port_property set hawaiian_color_for_port = ?, default_booking_flag = ?, default_web_booking_flag = ?, default_proforma_flag = ?, default_operations_flag = ?, modified_by = ?, modified_date = sysdate where port_id = ?";

        try {
            int i = 1;
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement(sql);
            pstmt.setInt(i++, pp.getHawaiianColorForPort());
            pstmt.setString(i++, pp.getDefaultBookingFlag());
            pstmt.setString(i++, pp.getDefaultWebBookingFlag());
            pstmt.setString(i++, pp.getDefaultProFormaFlag());
            pstmt.setString(i++, pp.getDefaultOperationsFlag());
            pstmt.setString(i++, pp.getAuditTrail().getModifier());
            pstmt.setInt(i++, port.getRowID());
            int resultCode = pstmt.executeUpdate();
            // If the port has no row yet, the update matches nothing, resultCode is 0 and only a
            // warning is logged. Nothing is inserted, so callers must use insertPortProperties for
            // new ports.
            if (resultCode != 1) {
                cat.warn(" While updating an existing Port Properties Object, got a result code of " + resultCode + ", but was expecting 1.");
            }
        } catch (SQLException e) {
            cat.error("PortPropertiesDAO: SQLException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during update:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * get a list of ports that should be suppressed for the given report
     *
     * @param reportId
     * @return list of Port objects representing the ports to suppress during printing of the given report
     */
    public List getSuppressedPortsForReport(int reportId) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select SUPPRESS_PORT_ID  from VSS_REPORT_PORT_PROP_MZ  where INTERNAL_REPORT_ID = ? ";

        List suppressedPortList = new ArrayList();

        try {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement(sql);
            pstmt.setInt(1, reportId);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // Each stored ID is resolved to a Port through Port.getPortByRowID, whose
                // ResourceAccessException is turned into DAOException below. A report with no rows
                // gives an empty list.
                suppressedPortList.add(Port.getPortByRowID(rs.getInt(1)));
            }

            return suppressedPortList;

        } catch (SQLException e) {
            cat.error("PortPropertiesDAO: SQLException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during getSuppressedPortsForReport:\n" + e);
        } catch (ResourceAccessException e) {
            cat.error("PortPropertiesDAO: ResourceAccessException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during getSuppressedPortsForReport:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * get a list of port ID's (integer values) that should be suppressed for the given report
     *
     * @param reportId
     * @return list of integer port ID's representing the ports to suppress during printing of the given report
     */
    public List getSuppressedPortIdsForReport(int reportId) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select SUPPRESS_PORT_ID  from VSS_REPORT_PORT_PROP_MZ  where INTERNAL_REPORT_ID = ? ";

        List suppressedPortList = new ArrayList();

        try {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement(sql);
            pstmt.setInt(1, reportId);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // Same query as getSuppressedPortsForReport, but the IDs are returned boxed as
                // Integer, avoiding the Port lookup and its ResourceAccessException.
                suppressedPortList.add(Integer.valueOf(rs.getInt(1)));
            }

            return suppressedPortList;

        } catch (SQLException e) {
            cat.error("PortPropertiesDAO: SQLException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during getSuppressedPortsForReport:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * update a list of ports that should be suppressed from generated reports.
     *
     * @param reportId
     * @param suppressedPortList list of Port objects
     */
    public void updateSuppressedPortListForReport(int reportId, List suppressedPortList) throws DAOException {
        // The delete and all inserts are committed together; closeConnection rolls back a failure
        // partway, so the old rows stay in place.
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        int count;
        String deleteSql = "delete from  VSS_REPORT_PORT_PROP_MZ  where INTERNAL_REPORT_ID = ? ";
        // CREATE_USER and LAST_UPDATE_USER are fixed to 'SYS' in the SQL rather than taken from
        // the caller.
        String insertSql =
            "insert into  VSS_REPORT_PORT_PROP_MZ (INTERNAL_REPORT_ID,SUPPRESS_PORT_ID,CREATE_USER,LAST_UPDATE_USER) "
                + " VALUES (?,?,'SYS','SYS')";

        try {
            dbConnection = getConnection("jdbc/fssDB");
            // Without this, each statement would commit on its own, and a failed insert could
            // leave the report with its old rows deleted and only some new ones.
            dbConnection.setAutoCommit(false);
            // first delete all of the rows associated with this report ID from the database
            pstmt = dbConnection.prepareStatement(deleteSql);
            pstmt.setInt(1, reportId);
            // count holds the number of rows removed, which is zero for a report that had no
            // suppressed ports; it is only logged.
            count = pstmt.executeUpdate();
            cat.debug("PortPropertiesDAO: updateSuppressedPortListForReport: deleted " + count + " recods");

            // A null or empty list skips the inserts, so the call simply clears every suppressed
            // port for the report.
            if (suppressedPortList != null && suppressedPortList.size() > 0) {
                // loop through the list passed in and insert the rows into the database
                for (int i = 0; i < suppressedPortList.size(); i++) {
                    // Elements must be Port objects; anything else throws ClassCastException,
                    // which is not caught here.
                    Port port = (Port) suppressedPortList.get(i);
                    // The previous statement (first the delete, then each earlier insert) is
                    // closed before a new one is prepared, so only one is open at a time. For
                    // example, three ports give one delete, three inserts and one commit.
                    closeStatement(pstmt);
                    pstmt = dbConnection.prepareStatement(insertSql);
                    pstmt.setInt(1, reportId);
                    pstmt.setInt(2, port.getRowID());
                    count = pstmt.executeUpdate();
                    cat.debug("PortPropertiesDAO: updateSuppressedPortListForReport: updated " + count + " recods");
                }
            }
            // Commit runs only after every insert has succeeded; an exception skips it and leaves
            // the work uncommitted.
            dbConnection.commit();

        } catch (SQLException e) {
            cat.error("PortPropertiesDAO: SQLException", e);
            throw new DAOException("PortPropertiesDAO: SQLException during getSuppressedPortsForReport:\n" + e);
        } finally {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
}
