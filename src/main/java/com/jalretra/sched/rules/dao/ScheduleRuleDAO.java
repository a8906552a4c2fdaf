/*
 * Reads and writes vessel schedule rules in mt_vessel_schedule_rule over JDBC. It builds
 * ScheduleRule objects whose vessel and ports are resolved from numeric ids through
 * getVesselByRowID and getPortByRowID, and whose trade comes from Trade.getTrade. The users and
 * dates for creation and modification travel together in an AuditTrail. Each method takes a
 * jdbc/fssDB connection from the DAO base class and closes it in finally; only the insert turns
 * off auto-commit, so that it can read the new id from the sequence before committing.
 */
package com.jalretra.sched.rules.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Trade;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.rules.ScheduleRule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScheduleRuleDAO extends DAO {
    /**
     * Declares no fields here; each call borrows and returns its own connection.
     */
    public ScheduleRuleDAO() throws DAOException {
        /* No Inits */
    }

    /**
     * Loads one rule by vessel_schedule_rule_id and throws DAOException if no row matches. The id
     * column is not selected, so the argument is passed to the constructor as the rule's row id.
     */
    public ScheduleRule getScheduleRule(int rowid) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        ResultSet rs = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("select vessel_id, " +
                    "previous_port_id, current_port_id, next_port_id, " +
                    "primary_direction, " +
                    "tri_direction_1, tri_increment_1, tri_direction_2, tri_increment_2, " +
                    "description, created_by, create_date, modified_by, modified_date, Trade_route_code " +
                    "from mt_vessel_schedule_rule where vessel_schedule_rule_id = ?");
            pstmt.setInt(1,rowid);
            rs = pstmt.executeQuery();
            if(!rs.next()){
                cat.warn("ScheduleRuleDAO: tried to lookup a schedule rule by rowid and found no results: " + rowid);
                throw new DAOException("ScheduleRuleDAO: No results for schedule rule: " + rowid);
            }
            // Reads are by position and follow this select's order, which differs from
            // getAllScheduleRules: here description comes after the tri fields, and
            // trade_route_code is last, at column 15.
            int i = 1;
            // getInt gives 0 when an id column is NULL, so a rule with no vessel or port passes 0
            // to the lookup.
            Vessel vess         = Vessel.getVesselByRowID(rs.getInt(i++));
            Port prev           = Port.getPortByRowID(rs.getInt(i++));
            Port curr           = Port.getPortByRowID(rs.getInt(i++));
            Port next           = Port.getPortByRowID(rs.getInt(i++));
            String primary      = rs.getString(i++);
            String triDir1      = rs.getString(i++);
            int triInc1         = rs.getInt(i++);
            String triDir2      = rs.getString(i++);
            int triInc2         = rs.getInt(i++);
            String desc         = rs.getString(i++);
            // Java evaluates constructor arguments left to right, so the four i++ reads take
            // columns 11 to 14: created_by, create_date, modified_by and modified_date, in that
            // order.
            AuditTrail at       = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++), rs.getString(i++), rs.getTimestamp(i++));
            Trade tr            = Trade.getTrade(rs.getString(i++));

            // The constructor takes vessel, previous, current, next, trade, primary, the four tri
            // fields, description, audit trail and id, an order unlike the columns', so each value
            // is matched by variable, not by position.
            return new ScheduleRule(vess, prev, curr, next, tr,
                                    primary, triDir1, triInc1, triDir2,
                                    triInc2, desc, at, rowid);
        } catch(SQLException e){
            cat.error("ScheduleRuleDAO: SQLException while selecting a single rule: " + rowid, e);
            throw new DAOException("ScheduleRuleDAO: SQLException during select:\n" + e);
        } catch(Exception e){
            // Any exception other than SQLException, such as one thrown by the lookups, is also
            // logged and rethrown as DAOException.
            cat.error("ScheduleRuleDAO: General exception while selecting a single rule: " + rowid, e);
            throw new DAOException("ScheduleRuleDAO: General exception during select:\n" + e);
        }
        finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Returns every rule, with the port and vessel tables joined to sort by trade route code, then
     * vessel code, current port code and next port code. The (+) marks make these Oracle outer
     * joins, so a rule whose vessel or ports have no matching row is still returned.
     */
    public List getAllScheduleRules() throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        ResultSet rs = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");

            pstmt = dbConnection.prepareStatement("select vsr.vessel_schedule_rule_id, vsr.vessel_id, " +
                                            "      vsr.previous_port_id, vsr.current_port_id, vsr.next_port_id, " +
                                            "      vsr.trade_route_code, vsr.primary_direction, vsr.description, " +
                                            "      vsr.tri_direction_1, vsr.tri_increment_1, " +
                                            "      vsr.tri_direction_2, vsr.tri_increment_2, " +
                                            "      vsr.created_by, vsr.create_date, " +
                                            "      vsr.modified_by, vsr.modified_date, " +
                                            "      vess.code, currPort.code, nextPort.code " +
                                            " from mt_vessel_schedule_rule vsr, mz_port currPort, " +
                                            "      mz_port nextPort, mz_vessel vess " +
                                            "where vsr.current_port_id = currPort.port_id(+) " +
                                            "  and vsr.next_port_id = nextPort.port_id(+) " +
                                            "  and vsr.vessel_id = vess.vessel_id(+) " +
                                            "order by vsr.trade_route_code, vess.code, currPort.Code, nextPort.code");

            // Asks the driver to fetch up to 1000 rows per round trip while the whole table is
            // read.
            pstmt.setFetchSize(1000);
            rs = pstmt.executeQuery();
            List rules = new ArrayList();

            while(rs.next()){
                // In this select the id is column 1 and trade_route_code is column 6,
                // primary_direction and description come before the tri fields, and the audit
                // columns run from 13 to 16.
                int i = 1;
                int rowid           = rs.getInt(i++);
                Vessel vess         = Vessel.getVesselByRowID(rs.getInt(i++));
                Port prev           = Port.getPortByRowID(rs.getInt(i++));
                Port curr           = Port.getPortByRowID(rs.getInt(i++));
                Port next           = Port.getPortByRowID(rs.getInt(i++));
                Trade tr            = Trade.getTrade(rs.getString(i++));
                String primary      = rs.getString(i++);
                String desc         = rs.getString(i++);
                String triDir1      = rs.getString(i++);
                int triInc1         = rs.getInt(i++);
                String triDir2      = rs.getString(i++);
                int triInc2         = rs.getInt(i++);
                AuditTrail at       = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++), rs.getString(i++), rs.getTimestamp(i++));

                rules.add(new ScheduleRule(vess, prev, curr, next, tr, primary, triDir1, triInc1,
                            triDir2, triInc2, desc, at, rowid));
            }
            // The rules are copied into a new list before it is returned; an empty result gives an
            // empty list.
            List r = new ArrayList(rules);
            cat.debug("SIZE: " + r.size());
            return r;
        } catch(SQLException e){
            cat.error("ScheduleRuleDAO: SQLException while selecting all rules", e);
            throw new DAOException("ScheduleRuleDAO: SQLException during select:\n" + e);
        } catch(Exception e){
            cat.error("ScheduleRuleDAO: General exception while selecting all rules.",e);
            throw new DAOException("ScheduleRuleDAO: General exception during select:\n" + e);
        }
        finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Rewrites every editable column of the row whose id is sr.getRowID(), storing vessel and
     * ports as their numeric row ids and the trade as its code. created_by and create_date are
     * left as they are; modified_date comes from the database clock and modified_by from the audit
     * trail's modifier.
     */
    public void updateScheduleRule(ScheduleRule sr) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("update mt_vessel_schedule_rule set " +
                                                    "vessel_id = ?, previous_port_id = ?, current_port_id = ?, next_port_id = ?, " +
                                                    "trade_route_code = ?, primary_direction = ?, description = ?, " +
                                                    "tri_direction_1 = ?, tri_increment_1 = ?, tri_direction_2 = ?, tri_increment_2 = ?, " +
                                                    "modified_by = ?, modified_date = sysdate where vessel_schedule_rule_id = ?");

            int i = 1;
            pstmt.setInt(i++, sr.getVessel().getRowID());
            pstmt.setInt(i++, sr.getPreviousPort().getRowID());
            pstmt.setInt(i++, sr.getCurrentPort().getRowID());
            pstmt.setInt(i++, sr.getNextPort().getRowID());
            pstmt.setString(i++, sr.getTrade().getCode());
            pstmt.setString(i++, sr.getPrimaryDirection());
            pstmt.setString(i++, sr.getDescription());
            pstmt.setString(i++, sr.getTriDirection1());
            pstmt.setInt(i++, sr.getTriIncrement1());
            pstmt.setString(i++, sr.getTriDirection2());
            pstmt.setInt(i++, sr.getTriIncrement2());
            pstmt.setString(i++, sr.getAuditTrail().getModifier());
            pstmt.setInt(i++, sr.getRowID());

            // A count other than 1, such as 0 when no row has this id, is only logged, so the
            // caller is not told the update missed.
            int errorCode = pstmt.executeUpdate();
            if(errorCode != 1){
                cat.warn("Updating schedule rule with row id = " + sr.getRowID() + " returned error code of " + errorCode + " but was expecting a return code of 1.");
            }
        } catch(SQLException e){
            cat.error("ScheduleRuleDAO: SQLException while updating a single rule: " + sr.getRowID(), e);
            throw new DAOException("ScheduleRuleDAO: SQLException during update:\n" + e);
        }
        finally {
            // Only SQLException is wrapped; any other exception leaves as it is after the
            // statement and connection are closed.
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }

    }

    /**
     * Deletes by vessel_schedule_rule_id; a count other than 1 is logged as a warning and not
     * reported to the caller.
     */
    public void deleteScheduleRule(int id) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("delete from mt_vessel_schedule_rule where vessel_schedule_rule_id = ?");

            pstmt.setInt(1,id);
            int errorCode = pstmt.executeUpdate();
            if(errorCode != 1){
                cat.warn("Delete schedule rule " + id + " returned (error code): " + errorCode + " and was expecting 1.");
            }
        } catch(SQLException e){
            cat.error("ScheduleRuleDAO: SQLException while deleting a single rule: " + id, e);
            throw new DAOException("ScheduleRuleDAO: SQLException during delete:\n" + e);
        }
        finally {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Inserts sr and returns the new id read from the sequence; sr itself is not given the id, so
     * callers take it from the return value. No id or date columns are supplied by this statement.
     */
    public int insertScheduleRule(ScheduleRule sr) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt  = null;
        ResultSet rs = null;
        int rowID = 0;   // stays zero if the new id cannot be read back
        try{
            dbConnection = super.getConnection("jdbc/fssDB");
            // Auto-commit is off so that the insert and the currval read below run in one
            // transaction on the same connection.
            dbConnection.setAutoCommit(false);
            pstmt = dbConnection.prepareStatement("insert into mt_vessel_schedule_rule " +
                                        "(vessel_id, previous_port_id, current_port_id, next_port_id, " +
                                        "trade_route_code, primary_direction, description, " +
                                        "tri_direction_1, tri_increment_1, " +
                                        "tri_direction_2, tri_increment_2, " +
                                        "created_by, modified_by) values " +
                                        "(?, ?, ?, ?, " +
                                        "?, ?, ?, " +
                                        "?, ?, " +
                                        "?, ?, " +
                                        "?, ?)");
            int i = 1;
            pstmt.setInt(i++, sr.getVessel().getRowID());
            pstmt.setInt(i++, sr.getPreviousPort().getRowID());
            pstmt.setInt(i++, sr.getCurrentPort().getRowID());
            pstmt.setInt(i++, sr.getNextPort().getRowID());
            pstmt.setString(i++, sr.getTrade().getCode());
            pstmt.setString(i++, sr.getPrimaryDirection());
            pstmt.setString(i++, sr.getDescription());
            pstmt.setString(i++, sr.getTriDirection1());
            pstmt.setInt(i++, sr.getTriIncrement1());
            pstmt.setString(i++, sr.getTriDirection2());
            pstmt.setInt(i++, sr.getTriIncrement2());
            // The audit trail's creator is written to both created_by and modified_by, so a new
            // rule starts out last modified by whoever created it.
            pstmt.setString(i++, sr.getAuditTrail().getCreator());
            pstmt.setString(i++, sr.getAuditTrail().getCreator());

            int errorCode = pstmt.executeUpdate();
            if(errorCode != 1){
                cat.warn("Insert schedule rule returned (error code): " + errorCode + " and was expecting 1.");
            }
            closeStatement(pstmt);
            // Oracle's currval returns the value that this session's most recent nextval produced
            // for the sequence. The insert lists no id column, so this read depends on the
            // sequence having been advanced during the insert on this same connection.
            pstmt = dbConnection.prepareStatement("select mt_vessel_schedule_rule_seq.currval from dual");
            rs = pstmt.executeQuery();
            if(rs.next()){
                rowID = rs.getInt(1);
            }
            closeResultSet(rs);
            closeStatement(pstmt);
            // The commit comes only after the id has been read, so a failure in the read also
            // undoes the insert.
            dbConnection.commit();
            closeConnection(dbConnection);
            // Setting the connection to null marks the work as committed and closed, so the
            // finally block skips its rollback and close.
            dbConnection = null;
        } catch(SQLException e){
            cat.error("ScheduleRuleDAO: SQLException while inserting a single rule", e);
            throw new DAOException("ScheduleRuleDAO: SQLException during insert:\n" + e.getMessage());
        }
        finally {
            // A connection that is still set means an exception cut the work short. The result set
            // and statement are closed, the transaction is rolled back with any rollback error
            // ignored, the connection is closed, and the exception goes on to the caller.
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
