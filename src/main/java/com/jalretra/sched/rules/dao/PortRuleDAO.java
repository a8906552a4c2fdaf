/*
 * Reads and writes port rules in the VSS_VIRTUAL_PORT_RULE_MZ table over JDBC. Each method borrows
 * a connection named jdbc/fssDB from the DAO base class and releases it in a finally block. Rows
 * become PortRule objects by reading columns by position and resolving port and vessel codes
 * through Port.getPortByCode and Vessel.getVesselByCode. Update, delete and insert go the other
 * way, taking codes back out of the objects a rule refers to. Only the insert turns off
 * auto-commit, because it must read the sequence value it just used on the same connection before
 * committing.
 */
package com.jalretra.sched.rules.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.rules.PortRule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PortRuleDAO extends DAO {
    /**
     * Declares no fields here; each method opens and closes its own connection, so one instance
     * can serve repeated calls.
     */
    public PortRuleDAO() throws DAOException {
        /* No Inits */
    }

    /**
     * Loads one rule by RULE_ID and throws DAOException when no row matches rather than returning
     * null. The select list leaves out RULE_ID, so the id set on the result comes from the
     * argument.
     */
    public PortRule getPortRule(int rowid) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        ResultSet rs = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("select VIRTUAL_PORT_CODE," +
                    "CURRENT_PORT_CODE,NEXT_PORT_CODE, " +
                "PREVIOUS_PORT_CODE , VESSEL_CODE, VOYAGE, IS_ACTIVE, CREATE_DATE, " +
                "CREATE_USER, LAST_UPDATE_DATE, LAST_UPDATE_USER , DEPARTURE_OFFSET," +
                " ARRIVAL_OFFSET  from VSS_VIRTUAL_PORT_RULE_MZ  " +
                "where RULE_ID = ?");
            pstmt.setInt(1,rowid);
            rs = pstmt.executeQuery();
            // A missing row is logged as a warning before the throw, so the id that failed appears
            // in the log.
            if(!rs.next()){
                cat.warn("PortRuleDAO: tried to lookup a port rule by rowid and found no results: " + rowid);
                throw new DAOException("PortRuleDAO: No results for port rule: " + rowid);
            }
            // Columns are read by a position counted with i++ in the exact order of the select
            // list above. Adding, removing or reordering a column there shifts every later read;
            // for example VIRTUAL_PORT_CODE is column 1 and ARRIVAL_OFFSET is column 13.
            int i = 1;
            Port virtual        = Port.getPortByCode(rs.getString(i++));
            Port curr           = Port.getPortByCode(rs.getString(i++));
            Port next           = Port.getPortByCode(rs.getString(i++));
            Port prev           = Port.getPortByCode(rs.getString(i++));
            Vessel vess         = Vessel.getVesselByCode(rs.getString(i++));
            String voyage           = rs.getString(i++);
            String isActive         = rs.getString(i++);
            // getTimestamp returns java.sql.Timestamp, a subclass of java.util.Date, so it is
            // stored as a Date with no conversion; a NULL column gives null.
            Date createDate         = rs.getTimestamp(i++);
            String createUser       = rs.getString(i++);
            Date lastUpdateDate     = rs.getTimestamp(i++);
            String lastUpdateUser   = rs.getString(i++);
            // getInt yields 0 for a NULL offset, so a missing offset cannot be told apart from a
            // zero one.
            int departureOffset     = rs.getInt(i++);
            int arrivalOffset     = rs.getInt(i++);

            PortRule rule = new PortRule();
            rule.setRowID(rowid);
            rule.setVirtualPort(virtual);
            rule.setCurrentPort(curr);
            rule.setNextPort(next);
            rule.setPreviousPort(prev);
            rule.setVessel(vess);
            rule.setVoyage(voyage);
            // Only the exact string Y counts as active; N, a lowercase y, null or any other value
            // leaves the rule inactive.
            rule.setActive("Y".equals(isActive));
            rule.setCreateDate(createDate);
            rule.setCreateUser(createUser);
            rule.setLastUpdateDate(lastUpdateDate);
            rule.setLastUpdateUser(lastUpdateUser);
            rule.setArrivalOffset(arrivalOffset);
            rule.setDepartureOffset(departureOffset);

            return rule;
        } catch(SQLException e){
            // The SQL failure is logged with its stack trace, then rethrown as a DAOException that
            // carries only the exception's text, not the exception itself.
            cat.error("PortRuleDAO: SQLException while selecting a single rule: " + rowid, e);
            throw new DAOException("PortRuleDAO: SQLException during select:\n" + e);
        } catch(Exception e){
            // Other exceptions, such as a runtime failure in the port or vessel lookups, are
            // logged and wrapped the same way.
            cat.error("PortRuleDAO: General exception while selecting a single rule: " + rowid, e);
            throw new DAOException("PortRuleDAO: General exception during select:\n" + e);
        }
        finally {
            // Resources are released in reverse order of opening on every path, including the
            // throw for a missing row.
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Returns every rule in the table, sorted by virtual, current, next and previous port code,
     * then vessel code and voyage; an empty table gives an empty list. Unlike getPortRule, the
     * select starts with RULE_ID, so each column index here is one higher than there.
     */
    public List getAllScheduleRules() throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        ResultSet rs = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("select RULE_ID, VIRTUAL_PORT_CODE," +
                    "CURRENT_PORT_CODE,NEXT_PORT_CODE, " +
                    "PREVIOUS_PORT_CODE , VESSEL_CODE, VOYAGE, IS_ACTIVE, CREATE_DATE, " +
                    "CREATE_USER, LAST_UPDATE_DATE, LAST_UPDATE_USER , DEPARTURE_OFFSET," +
                    " ARRIVAL_OFFSET  from VSS_VIRTUAL_PORT_RULE_MZ  " +
                    "order by virtual_port_code, current_port_code, next_port_code, previous_port_code, vessel_code, voyage");
            // Asks the driver to fetch up to 1000 rows per round trip, which cuts network trips
            // when the whole table is read.
            pstmt.setFetchSize(1000);

            rs = pstmt.executeQuery();
            List rules = new ArrayList();

            while(rs.next()){
                int i = 1;
                int id                  = rs.getInt(i++);
                Port virtual        = Port.getPortByCode(rs.getString(i++));
                Port curr           = Port.getPortByCode(rs.getString(i++));
                Port next           = Port.getPortByCode(rs.getString(i++));
                Port prev           = Port.getPortByCode(rs.getString(i++));
                Vessel vess         = Vessel.getVesselByCode(rs.getString(i++));
                String voyage           = rs.getString(i++);
                String isActive         = rs.getString(i++);
                Date createDate         = rs.getTimestamp(i++);
                String createUser       = rs.getString(i++);
                Date lastUpdateDate     = rs.getTimestamp(i++);
                String lastUpdateUser   = rs.getString(i++);
                int departureOffset     = rs.getInt(i++);
                int arrivalOffset     = rs.getInt(i++);

                PortRule rule = new PortRule();
                rule.setRowID(id);
                rule.setVirtualPort(virtual);
                rule.setCurrentPort(curr);
                rule.setNextPort(next);
                rule.setPreviousPort(prev);
                rule.setVessel(vess);
                rule.setVoyage(voyage);
                rule.setActive("Y".equals(isActive));
                rule.setCreateDate(createDate);
                rule.setCreateUser(createUser);
                rule.setLastUpdateDate(lastUpdateDate);
                rule.setLastUpdateUser(lastUpdateUser);
                rule.setDepartureOffset(departureOffset);
                rule.setArrivalOffset(arrivalOffset);

                rules.add(rule);
            }
            cat.debug("SIZE: " + rules.size());
            return rules;
        } catch(SQLException e){
            cat.error("PortRuleDAO: SQLException while selecting all rules", e);
            throw new DAOException("PortRuleDAO: SQLException during select:\n" + e);
        } catch(Exception e){
            cat.error("PortRuleDAO: General exception while selecting all rules.",e);
            throw new DAOException("PortRuleDAO: General exception during select:\n" + e);
        }
        finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Overwrites every editable column of the row whose rule_id equals sr.getRowID(); create_date
     * and create_user are left as they are. The vessel and all four ports of sr are dereferenced
     * to read their codes.
     */
    public void updateScheduleRule(PortRule sr) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("update VSS_VIRTUAL_PORT_RULE_MZ set " +
                    "vessel_code = ?, virtual_port_code = ?, " +
                    " previous_port_code = ?, current_port_code = ?," +
                    " next_port_code = ?, is_active = ?, last_update_date = ?," +
                    " last_update_user = ?, voyage = ?, " +
                    " departure_offset = ?, "+
                    " arrival_offset = ? "+
                    " where rule_id = ?");

            int i = 1;
            pstmt.setString(i++, sr.getVessel().getCode());
            pstmt.setString(i++, sr.getVirtualPort().getCode());
            pstmt.setString(i++, sr.getPreviousPort().getCode());
            pstmt.setString(i++, sr.getCurrentPort().getCode());
            pstmt.setString(i++, sr.getNextPort().getCode());
            pstmt.setString(i++, sr.isActive() ? "Y" : "N");
            // last_update_date comes from the application server's clock at the moment of the
            // call, not from the database and not from the date held in sr.
            pstmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
            pstmt.setString(i++, sr.getLastUpdateUser());
            pstmt.setString(i++, sr.getVoyage());
            pstmt.setInt(i++, sr.getDepartureOffset());
            pstmt.setInt(i++, sr.getArrivalOffset());
            pstmt.setInt(i++, sr.getRowID());

            // executeUpdate returns the number of rows changed: 0 means no row had this id, and
            // more than 1 means the id matched several rows. Either case is only logged, so the
            // caller is not told.
            int errorCode = pstmt.executeUpdate();
            if(errorCode != 1){
                cat.warn("Updating port rule with row id = " + sr.getRowID() + " returned error code of " + errorCode + " but was expecting a return code of 1.");
            }
        } catch(SQLException e){
            cat.error("PortRuleDAO: SQLException while updating a single rule: " + sr.getRowID(), e);
            throw new DAOException("PortRuleDAO: SQLException during update:\n" + e);
        }
        finally {
            // Only SQLException is wrapped here; any other exception leaves the method as it is,
            // though the statement and connection are still closed.
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }

    }

    /**
     * Deletes by rule_id. A count other than 1, such as 0 for an id that is already gone, is
     * logged but not reported to the caller.
     */
    public void deleteScheduleRule(int id) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("delete from VSS_VIRTUAL_PORT_RULE_MZ where rule_id = ?");

            pstmt.setInt(1,id);
            int errorCode = pstmt.executeUpdate();
            if(errorCode != 1){
                cat.warn("Delete port rule " + id + " returned (error code): " + errorCode + " and was expecting 1.");
            }
        } catch(SQLException e){
            cat.error("PortRuleDAO: SQLException while deleting a single rule: " + id, e);
            throw new DAOException("PortRuleDAO: SQLException during delete:\n" + e);
        }
        finally {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Inserts sr, writes the generated id back into sr through setRowID and also returns it.
     * Auto-commit is turned off so the insert and the sequence read below share one transaction on
     * one connection, and nothing is committed unless both succeed.
     */
    public int insertScheduleRule(PortRule sr) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        ResultSet rs = null;
        int rowID = 0;   // stays zero if the new id cannot be read back
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            dbConnection.setAutoCommit(false);

            // rule_id takes the next sequence value and both dates come from the database clock,
            // so the eleven placeholders start at vessel_code and any dates already held in sr are
            // not written.
            pstmt = dbConnection.prepareStatement("insert into VSS_VIRTUAL_PORT_RULE_MZ" +
                    " (rule_id, vessel_code, virtual_port_code, " +
                    "previous_port_code, current_port_code, next_port_code" +
                    ", is_active, create_date, create_user, last_update_date" +
                    ", last_update_user,  departure_offset" +
                    ", arrival_offset, voyage) values (VSS_VIRTUAL_PORT_RULE_MZ_SEQ.nextval, ?, ?, " +
                    "?, ?, ?, ?, sysdate, ?, sysdate, " +
                    "?, ?, ?, ? )");
            // The setters follow this statement's own column list, where voyage comes last; in
            // updateScheduleRule it comes before the offsets, so the two orders must not be copied
            // across.
            int i = 1;
            pstmt.setString(i++, sr.getVessel().getCode());
            pstmt.setString(i++, sr.getVirtualPort().getCode());
            pstmt.setString(i++, sr.getPreviousPort().getCode());
            pstmt.setString(i++, sr.getCurrentPort().getCode());
            pstmt.setString(i++, sr.getNextPort().getCode());
            pstmt.setString(i++, sr.isActive() ? "Y" : "N");
            pstmt.setString(i++, sr.getCreateUser());
            pstmt.setString(i++, sr.getLastUpdateUser());
            pstmt.setInt(i++, sr.getDepartureOffset());
            pstmt.setInt(i++, sr.getArrivalOffset());
            pstmt.setString(i++, sr.getVoyage());

            int errorCode = pstmt.executeUpdate();
            if(errorCode != 1){
                cat.warn("Insert port rule returned (error code): " + errorCode + " and was expecting 1.");
            }
            // The insert statement is closed before the same variable is reused for the sequence
            // query, so the finally block only has to close the latest one.
            closeStatement(pstmt);
            // read back the id the sequence assigned to the new row
            pstmt = dbConnection.prepareStatement("select VSS_VIRTUAL_PORT_RULE_MZ_SEQ.currval from dual");
            // In Oracle, currval returns the value that this session's last nextval produced. It
            // therefore gives the rule_id just inserted even while other sessions insert, but only
            // on the connection that ran the insert.
            rs = pstmt.executeQuery();
            if(rs.next()){
                rowID = rs.getInt(1);
            }
            // set the rowid on the object
            sr.setRowID(rowID);
            closeResultSet(rs);
            closeStatement(pstmt);
            // The commit comes only after the id is read, so a failure in the read rolls the
            // insert back as well.
            dbConnection.commit();
            closeConnection(dbConnection);
            // Setting the connection to null tells the finally block that the work is already
            // committed and closed, so it skips the rollback and the second close.
            dbConnection = null;
        } catch(SQLException e){
            cat.error("PortRuleDAO: SQLException while inserting a single rule", e);
            throw new DAOException("PortRuleDAO: SQLException during insert:\n" + e.getMessage());
        }
        finally {
            // A connection that is still set here means an exception left uncommitted work. Open
            // JDBC objects are closed and the transaction is rolled back, with any rollback
            // failure ignored so that the connection is still closed, and the exception then goes
            // on to the caller.
            if( dbConnection != null ){
                closeResultSet(rs);
                closeStatement(pstmt);
                try {
                    dbConnection.rollback();
                } catch (Exception ex) {}
                closeConnection(dbConnection);
            }
        }
        return rowID;
    }
}
