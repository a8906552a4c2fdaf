/*
 * Reads and writes three tables through JDBC: vessels in MZ_ITINERARY_VESSEL, trades in MZ_TRADE,
 * and vessel–trade links with effective and ineffective voyage values in ML_MULTI_TRADE. Every
 * method gets its own connection from the inherited getConnection under one fixed data source
 * name, runs its statements, commits its own writes and closes what it opened in a finally block.
 * The class keeps no state of its own between calls, so methods can be called in any order.
 * Lookups return beans, writes return a list holding a message and its severity, and most failures
 * are logged and rethrown as DAOException. isMultiTrade, cmisTrade and getMultiTradeMap instead
 * log and return a fallback value, and the link listings call the single-row lookups once per row.
 */
package com.jalretra.sched.multitrade;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Perform operations on the multitrade vessel information.
 */

public class MultiTradeDAO extends DAO {
     /**
      * The data source name passed to getConnection by every method, so all reads and writes in
      * this class go to one database, and changing it moves all of them together.
      */
     private static final String CONNECTION_STRING = "jdbc/dataloadDS";

	/**
	 * 
	 * Constructor
	 * 
	 * @throws DAOException
	 */
	public MultiTradeDAO() throws DAOException {}
     
     /**
      * Reads every row of MZ_ITINERARY_VESSEL into MultiTradeVessel objects sorted by VESSEL_CODE,
      * so callers get a stable alphabetical order. An empty table gives an empty list rather than
      * null. Any failure is logged and rethrown as DAOException, and nothing is returned in that
      * case.
      */
     public List getVessels() throws DAOException {
       
          // Declared as null outside the try so the finally block can reach them even when
          // getConnection or the query fails before they are assigned.
          Connection dbConnection = null;
          Statement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               // A plain Statement is enough here because the query takes no input values.
               stmt = dbConnection.createStatement();
               String sql = " SELECT VESSEL_ID, VESSEL_CODE, VESSEL_NAME"
                    + " FROM MZ_ITINERARY_VESSEL"
                    + " ORDER BY VESSEL_CODE ASC";
               rs = stmt.executeQuery(sql);
               // The list is created only after the query has run, so a failure during the query
               // never hands back a partial list.
               List vesselList = new ArrayList();
               
               // Each row becomes one bean; a NULL column arrives as null from getString and is
               // passed on unchanged.
               while (rs.next()) {
                    String vesselId = rs.getString("VESSEL_ID");
                    String vesselCode = rs.getString("VESSEL_CODE");
                    String vesselName = rs.getString("VESSEL_NAME");
                    vesselList.add(new MultiTradeVessel(vesselId, vesselCode, vesselName));
               }
               
               return vesselList;
          }
          catch (SQLException e) {
               // SQLException is caught ahead of the general Exception so its log line and message
               // name the SQL failure; both paths put the exception's text into the DAOException
               // message.
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               // Runs on success and on failure alike, releasing result set, then statement, then
               // connection, the reverse of the order in which they were opened.
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }
     
     /**
      * Looks up one vessel by VESSEL_ID through a bound parameter. When no row matches, the object
      * made by the no-argument constructor is returned instead of null, so callers such as
      * getMtVessel can call its getters without a null check; a miss can only be told apart by the
      * field values of that object.
      */
     public MultiTradeVessel getVessel(String vId) throws DAOException {
       
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " SELECT VESSEL_ID, VESSEL_CODE, VESSEL_NAME"
                    + " FROM MZ_ITINERARY_VESSEL"
                    + " WHERE VESSEL_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, vId);
               rs = stmt.executeQuery();
               // Default result, kept when the query finds no row.
               MultiTradeVessel vessel = new MultiTradeVessel();
               
               // An if rather than a while: only the first matching row is read and any further
               // rows are ignored.
               if (rs.next()) {
                    String vesselId = rs.getString("VESSEL_ID");
                    String vesselCode = rs.getString("VESSEL_CODE");
                    String vesselName = rs.getString("VESSEL_NAME");
                    vessel = new MultiTradeVessel(vesselId, vesselCode, vesselName);
               }
               
               return vessel;
          }
          catch (SQLException e) {
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }
     
     /**
      * Same lookup as getVessel but keyed on VESSEL_CODE. For example, getVesselC("ALP") returns
      * the vessel whose code is ALP, or the default-constructed object when no such code exists.
      */
     public MultiTradeVessel getVesselC(String vCode) throws DAOException {
       
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " SELECT VESSEL_ID, VESSEL_CODE, VESSEL_NAME"
                    + " FROM MZ_ITINERARY_VESSEL"
                    + " WHERE VESSEL_CODE = ?";
               stmt = dbConnection.prepareStatement(sql);
               // The code is bound as a parameter, so its value reaches the driver as data and is
               // never spliced into the SQL text.
               stmt.setString(1, vCode);
               rs = stmt.executeQuery();
               MultiTradeVessel vessel = new MultiTradeVessel();
               
               if (rs.next()) {
                    String vesselId = rs.getString("VESSEL_ID");
                    String vesselCode = rs.getString("VESSEL_CODE");
                    String vesselName = rs.getString("VESSEL_NAME");
                    vessel = new MultiTradeVessel(vesselId, vesselCode, vesselName);
               }
               
               return vessel;
          }
          catch (SQLException e) {
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }
     
     /**
      * Trade counterpart of getVessels: all MZ_TRADE rows wrapped in MultiTradeTrade and sorted by
      * TRADE_CODE, with an empty list when the table is empty and DAOException on any failure.
      */
     public List getTrades() throws DAOException {
       
          Connection dbConnection = null;
          Statement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               stmt = dbConnection.createStatement();
               String sql = " SELECT TRADE_ID, TRADE_CODE, TRADE_NAME"
                    + " FROM MZ_TRADE"
                    + " ORDER BY TRADE_CODE ASC";
               rs = stmt.executeQuery(sql);
               List tradeList = new ArrayList();
               
               while (rs.next()) {
                    String tradeId = rs.getString("TRADE_ID");
                    String tradeCode = rs.getString("TRADE_CODE");
                    String tradeName = rs.getString("TRADE_NAME");
                    tradeList.add(new MultiTradeTrade(tradeId, tradeCode, tradeName));
               }
               
               return tradeList;
          }
          catch (SQLException e) {
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Finds a trade by TRADE_ID. Like getVessel it falls back to a default-constructed
      * MultiTradeTrade rather than null, which getMtVessel and getMtTrade depend on when they
      * build display labels from its getters.
      */
     public MultiTradeTrade getTrade(String tId) throws DAOException {
       
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " SELECT TRADE_ID, TRADE_CODE, TRADE_NAME"
                    + " FROM MZ_TRADE"
                    + " WHERE TRADE_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, tId);
               rs = stmt.executeQuery();
               MultiTradeTrade trade = new MultiTradeTrade();
               
               // Only the first matching row is used.
               if (rs.next()) {
                    String tradeId = rs.getString("TRADE_ID");
                    String tradeCode = rs.getString("TRADE_CODE");
                    String tradeName = rs.getString("TRADE_NAME");
                    trade = new MultiTradeTrade(tradeId, tradeCode, tradeName);
               }
               
               return trade;
          }
          catch (SQLException e) {
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Trade lookup by TRADE_CODE, with the same default-object fallback as getTrade when the code
      * is unknown.
      */
     public MultiTradeTrade getTradeC(String tCode) throws DAOException {
       
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " SELECT TRADE_ID, TRADE_CODE, TRADE_NAME"
                    + " FROM MZ_TRADE"
                    + " WHERE TRADE_CODE = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, tCode);
               rs = stmt.executeQuery();
               MultiTradeTrade trade = new MultiTradeTrade();
               
               if (rs.next()) {
                    String tradeId = rs.getString("TRADE_ID");
                    String tradeCode = rs.getString("TRADE_CODE");
                    String tradeName = rs.getString("TRADE_NAME");
                    trade = new MultiTradeTrade(tradeId, tradeCode, tradeName);
               }
               
               return trade;
          }
          catch (SQLException e) {
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Lists the ML_MULTI_TRADE links of one vessel as MultiTrade objects that carry both IDs,
      * readable labels and the voyage bounds. For each link row it calls getVessel and getTrade,
      * and each of those opens its own connection and runs its own query while this method's
      * connection and result set stay open. A vessel with n links therefore costs 2n extra queries
      * and connections.
      */
     public ArrayList getMtVessel(String vId) throws DAOException {
       
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " SELECT TRADE_ID, VESSEL_ID,EFFECTIVE_VOYAGE,INEFFECTIVE_VOYAGE "
                    + " FROM ML_MULTI_TRADE"
                    + " WHERE VESSEL_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, vId);
               rs = stmt.executeQuery();
               ArrayList mtList = new ArrayList();
               // These starting objects are only placeholders; each pass of the loop replaces them
               // with the results of the lookups.
               MultiTradeVessel v = new MultiTradeVessel();
               MultiTradeTrade t = new MultiTradeTrade();
               
               while (rs.next()) {
                    String vesselId = rs.getString("VESSEL_ID");
                    v = getVessel(vesselId);
                    // Label example: a vessel named Alpha with code ALP gives "Alpha(ALP)". If the
                    // ID has no vessel row, the label is built from the getters of the default
                    // object that getVessel returns.
                    String vesselStr = v.getVesselName() + "(" + v.getVesselCode() + ")";
                    String tradeId = rs.getString("TRADE_ID");
                    t = getTrade(tradeId);
                    // Same name(code) pattern for the trade, taken from the getTrade lookup for
                    // this row's TRADE_ID.
                    String tradeStr = t.getTradeName() + "(" + t.getTradeCode() + ")";
                    String effVoy = "";
                    String inEffVoy = "";
                    
                    // A NULL voyage column becomes an empty string and any other value is trimmed,
                    // for example " 12 " becomes "12", so the objects built here never hold null
                    // or padded voyages.
                    if(rs.getString("EFFECTIVE_VOYAGE") != null) {
                         effVoy = rs.getString("EFFECTIVE_VOYAGE").trim();
                    }

                    if(rs.getString("INEFFECTIVE_VOYAGE") != null) {
                         inEffVoy = rs.getString("INEFFECTIVE_VOYAGE").trim();
                    }

                    // Argument order is vessel ID, trade ID, vessel label, trade label, effective
                    // voyage, ineffective voyage.
                    mtList.add(new MultiTrade(vesselId, tradeId, vesselStr, tradeStr, effVoy, inEffVoy));
               }
               
               return mtList;
          }
          catch (SQLException e) {
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Mirror of getMtVessel filtered on TRADE_ID: it lists every vessel linked to one trade, with
      * the same per-row getVessel and getTrade lookups, the same labels and the same voyage
      * cleanup.
      */
     public ArrayList getMtTrade(String tId) throws DAOException {
       
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               // Selects the same columns as getMtVessel, so the row-to-MultiTrade mapping below
               // can stay identical in both methods.
               String sql = " SELECT TRADE_ID, VESSEL_ID,EFFECTIVE_VOYAGE,INEFFECTIVE_VOYAGE"
                    + " FROM ML_MULTI_TRADE"
                    + " WHERE TRADE_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, tId);
               rs = stmt.executeQuery();
               ArrayList mtList = new ArrayList();
               MultiTradeVessel v = new MultiTradeVessel();
               MultiTradeTrade t = new MultiTradeTrade();
               
               while (rs.next()) {
                    String vesselId = rs.getString("VESSEL_ID");
                    v = getVessel(vesselId);
                    String vesselStr = v.getVesselName() + "(" + v.getVesselCode() + ")";
                    String tradeId = rs.getString("TRADE_ID");
                    t = getTrade(tradeId);
                    String tradeStr = t.getTradeName() + "(" + t.getTradeCode() + ")";
                    String effVoy = "";
                    String inEffVoy = "";
                    
                    if(rs.getString("EFFECTIVE_VOYAGE") != null) {
                         effVoy = rs.getString("EFFECTIVE_VOYAGE").trim();
                    }

                    if(rs.getString("INEFFECTIVE_VOYAGE") != null) {
                         inEffVoy = rs.getString("INEFFECTIVE_VOYAGE").trim();
                    }

                    mtList.add(new MultiTrade(vesselId, tradeId, vesselStr, tradeStr, effVoy, inEffVoy));
               }
               
               return mtList;
          }
          catch (SQLException e) {
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Adds a vessel and reports the outcome as a two-element list: the message text first, then
      * the severity "info" or "error". The new VESSEL_ID comes from MULTITRADE_VESSEL_SEQ, so any
      * ID set on the argument is ignored. Database failures are not reported through the list;
      * they are logged and thrown as DAOException.
      */
     public ArrayList insertVessel(MultiTradeVessel vs) throws DAOException {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               // inserts only when no vessel with this code exists yet
               String sql = " INSERT INTO MZ_ITINERARY_VESSEL (VESSEL_ID, VESSEL_CODE, VESSEL_NAME) "
                    + "SELECT MULTITRADE_VESSEL_SEQ.NEXTVAL, ?, ?"
                    + " FROM DUAL WHERE NOT EXISTS "
                    + "(SELECT * FROM MZ_ITINERARY_VESSEL WHERE " +
                         "VESSEL_CODE = ?)";
               stmt = dbConnection.prepareStatement(sql);
               // Parameters 1 and 3 both take the vessel code: the first is the value inserted,
               // the third is the value that the NOT EXISTS subquery checks against.
               stmt.setString(1, vs.getVesselCode());
               stmt.setString(2, vs.getVesselName());
               stmt.setString(3, vs.getVesselCode());
               // The row count tells the cases apart: 1 when the row was added, 0 when the NOT
               // EXISTS test found the code already present.
               count = stmt.executeUpdate();
               // Committed before the message is built, so an "info" reply is only produced once
               // the row has been made permanent.
               dbConnection.commit();
               
               // Example: name Alpha and code ALP with a count of 1 give "Alpha(ALP) vessel
               // inserted successfully!" with severity "info".
               if(count == 1) {
                    msg = vs.getVesselName() + "(" + vs.getVesselCode() 
                    + ")" + " vessel inserted successfully!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    msg = "Insert Failed. Vessel " + vs.getVesselCode() 
                    + " already exists!";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else {
                    // Any other count gets a generic error entry, so every branch here leaves the
                    // list holding exactly two entries.
                    msg = "Insert operation failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);  
               }

               return msgList;
          }
          catch (SQLException e) {
               msg = "Insert Failed (SQL Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Insert Failed (Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               // An insert opens no result set, so only the statement and the connection need
               // closing.
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Trade counterpart of insertVessel: the new TRADE_ID comes from MULTITRADE_TRADE_SEQ, the
      * insert is skipped when the TRADE_CODE already exists, and the message and severity list
      * reports which case occurred.
      */
     public ArrayList insertTrade(MultiTradeTrade ts) throws DAOException  {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               // inserts only when no trade with this code exists yet
               String sql = " INSERT INTO MZ_TRADE (TRADE_ID, TRADE_CODE, TRADE_NAME) "
                    + "SELECT MULTITRADE_TRADE_SEQ.NEXTVAL, ?, ?"
                    + " FROM DUAL WHERE NOT EXISTS "
                    + "(SELECT * FROM MZ_TRADE WHERE " +
                         "TRADE_CODE = ?)";
               stmt = dbConnection.prepareStatement(sql);
               // The first and third parameters are the same code, one for the inserted value and
               // one for the existence check.
               stmt.setString(1, ts.getTradeCode());
               stmt.setString(2, ts.getTradeName());
               stmt.setString(3, ts.getTradeCode());
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               if(count == 1) {
                    msg = ts.getTradeName() + "(" + ts.getTradeCode() 
                    + ")" + " trade inserted successfully!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    // Example: a code H already present in MZ_TRADE gives a count of 0 and "Insert
                    // Failed. Trade H already exists!" with severity "error".
                    msg = "Insert Failed. Trade " + ts.getTradeCode() 
                    + " already exists!";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else {
                    msg = "Insert operation failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);  
               }
               
               return msgList;
          }
          catch (SQLException e) {
               msg = "Insert Failed (SQL Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Insert Failed (Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Overwrites the code and name of the vessel row chosen by VESSEL_ID, so the argument must
      * carry the ID of an existing row. A count of 1 gives an "info" entry and 0, meaning no row
      * had that ID, gives an "error" entry. Any other count matches neither branch and the list
      * comes back empty.
      */
     public ArrayList updateVessel(MultiTradeVessel vs) throws DAOException {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " UPDATE MZ_ITINERARY_VESSEL"
                    + " SET VESSEL_CODE = ?"
                    + ",VESSEL_NAME = ?"
                    + " WHERE VESSEL_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, vs.getVesselCode());
               stmt.setString(2, vs.getVesselName());
               // The ID is bound last because it belongs to the WHERE clause, which follows the
               // two SET values in the statement.
               stmt.setString(3, vs.getVesselId());
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               if(count == 1) {
                    // The message uses the new code from the argument, not the code stored before
                    // the update.
                    msg = vs.getVesselCode() + " vessel updated successfully!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    msg = "Update Failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }

               return msgList;
          }
          catch (SQLException e) {
               msg = "Update Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Update Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Trade version of updateVessel: it rewrites TRADE_CODE and TRADE_NAME for the row with the
      * given TRADE_ID and reports 1 row as info and 0 rows as error, with an empty list for any
      * other count. Links in ML_MULTI_TRADE refer to TRADE_ID, so they keep pointing at the
      * renamed trade.
      */
     public ArrayList updateTrade(MultiTradeTrade t) throws DAOException {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " UPDATE MZ_TRADE"
                    + " SET TRADE_CODE = ?"
                    + ",TRADE_NAME = ?"
                    + " WHERE TRADE_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, t.getTradeCode());
               stmt.setString(2, t.getTradeName());
               stmt.setString(3, t.getTradeId());
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               if(count == 1) {
                    msg = t.getTradeCode() + " trade updated successfully!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    msg = "Update Failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               
               return msgList;
          }
          catch (SQLException e) {
               msg = "Update Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Update Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Removes a vessel together with all of its ML_MULTI_TRADE links in one transaction keyed on
      * VESSEL_ID. Only the argument's ID is used for the deletes; its code appears only in the
      * success message.
      */
     public ArrayList deleteVessel(MultiTradeVessel vs) throws DAOException {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          int count2 = 0;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               // Turning auto-commit off groups both DELETE statements, so the single commit below
               // makes them permanent together.
               dbConnection.setAutoCommit(false);
               
               // Links are deleted first, so that by the time of the commit no ML_MULTI_TRADE row
               // still names the VESSEL_ID being removed.
               String sql2 = " DELETE FROM ML_MULTI_TRADE WHERE VESSEL_ID = ?";
               stmt = dbConnection.prepareStatement(sql2);
               stmt.setString(1, vs.getVesselId());
               count2 = stmt.executeUpdate();  
               // Committed with the vessel delete. If that fails, closeConnection rolls back and
               // the links stay.
               
               closeStatement(stmt);
               // The statement variable is reused here; the link statement has already been
               // closed, so it is not left open once the variable points to the new statement, and
               // the finally block closes this second one.
               String sql = " DELETE FROM MZ_ITINERARY_VESSEL WHERE VESSEL_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, vs.getVesselId());
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               // Only the vessel row count decides the message, and the number of links removed
               // has no effect on it. Example: a vessel ALP with three links gives three link
               // deletions, one vessel deletion and "ALP vessel deleted successfully!".
               if(count == 1) {
                    msg = vs.getVesselCode() + " vessel deleted successfully!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    // Zero means no vessel had that ID; any links deleted for that ID above are
                    // still committed.
                    msg = "Delete Failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               
               return msgList;
          }
          catch (SQLException e) {
               msg = "Delete Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Delete Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Trade mirror of deleteVessel: within one transaction it drops every link for the TRADE_ID
      * and then the trade row, and commits both together.
      */
     public ArrayList deleteTrade(MultiTradeTrade t) throws DAOException {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          int count2 = 0;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               dbConnection.setAutoCommit(false);
               
               // Links go first, so by commit time no link still names the TRADE_ID being removed.
               String sql2 = " DELETE FROM ML_MULTI_TRADE WHERE TRADE_ID = ?";
               stmt = dbConnection.prepareStatement(sql2);
               stmt.setString(1, t.getTradeId());
               count2 = stmt.executeUpdate();  
               // Committed with the trade delete. If that fails, closeConnection rolls back and the
               // links stay.
               
               closeStatement(stmt);
               String sql = " DELETE FROM MZ_TRADE WHERE TRADE_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, t.getTradeId());
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               if(count == 1) {
                    // The message is built from the argument's trade code; a count of 0 means no
                    // trade had that ID.
                    msg = t.getTradeCode() + " trade deleted successfully!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    msg = "Delete Failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               
               return msgList;
          }
          catch (SQLException e) {
               msg = "Delete Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Delete Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Creates one vessel–trade link with its voyage bounds, skipping the insert when a link for
      * the same VESSEL_ID and TRADE_ID pair already exists. Both IDs are written exactly as given.
      * The reply follows the same message and severity scheme as the other inserts.
      */
     public ArrayList insertMT(MultiTrade mt) throws DAOException {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " INSERT INTO ML_MULTI_TRADE (VESSEL_ID, TRADE_ID, EFFECTIVE_VOYAGE, INEFFECTIVE_VOYAGE) "
                    + "SELECT ?, ?, ?, ?"
                    + " FROM DUAL WHERE NOT EXISTS "
                    + "(SELECT * FROM ML_MULTI_TRADE WHERE " +
                         "VESSEL_ID = ?" 
                         + " AND TRADE_ID = ?)";
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, mt.getVesselId());
               stmt.setString(2, mt.getTradeId());
               // Voyages are trimmed before storage, matching the trimming done when links are
               // read back. A null voyage makes trim throw, and the general catch turns that into
               // a DAOException.
               stmt.setString(3, mt.getEffectiveVoyage().trim());
               stmt.setString(4, mt.getIneffectiveVoyage().trim());
               // Parameters 5 and 6 repeat the two IDs for the NOT EXISTS subquery.
               stmt.setString(5, mt.getVesselId());
               stmt.setString(6, mt.getTradeId());
                
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               if(count == 1) {
                    msg = "Insert successful!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    // A count of 0 means the pair was already linked, whatever voyages were
                    // passed; updateMT is the method that changes the voyages of an existing pair.
                    msg = "Insert Failed. Duplicate entry!";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else {
                    msg = "Insert operation failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);  
               }
               
               return msgList;
          }
          catch (SQLException e) {
               msg = "Insert Failed (SQL Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Insert Failed (Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Removes the single link identified by the trade and vessel IDs; the voyages on the argument
      * play no part in choosing the row.
      */
     public ArrayList deleteMT(MultiTrade mt) throws DAOException {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               
               String sql = " DELETE FROM ML_MULTI_TRADE WHERE TRADE_ID = ?"
                    + " AND VESSEL_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               // The trade ID binds first because TRADE_ID comes first in the WHERE clause.
               stmt.setString(1, mt.getTradeId());
               stmt.setString(2, mt.getVesselId());
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               if(count == 1) {
                    msg = "MultiTrade deleted successfully!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    // Zero rows deleted means the pair was not linked.
                    msg = "Delete Failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               
               return msgList;
          }
          catch (SQLException e) {
               msg = "Delete Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during select:\n" +e);
          }
          catch (Exception e) {
               msg = "Delete Failed.";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during select:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
	 * Returns whether the vessel has any multitrade entries; on error this returns false.
      */
     public boolean isMultiTrade(String vesselCode) throws DAOException {
		// Starts as false, and the catch block returns this same variable, so any failure yields
		// false.
		boolean isMultiTrade = false;
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;

		try {
			dbConnection = getConnection(CONNECTION_STRING);

			// Joins links to vessels so the caller can ask by VESSEL_CODE instead of VESSEL_ID;
			// COUNT(*) returns one row even when nothing matches, with the value 0.
			String sql = "SELECT COUNT(*) " + "FROM ML_MULTI_TRADE MT,"
					+ "MZ_ITINERARY_VESSEL V " + "WHERE V.VESSEL_ID = MT.VESSEL_ID AND "
					+ "V.VESSEL_CODE = ?";

			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, vesselCode);
			rs = stmt.executeQuery();

			// The guard keeps count at 0 if no row comes back at all.
			if (rs.next()) {
				count = rs.getInt(1);
			}

			// Example: a vessel code with two link rows gives a count of 2 and true; an unknown
			// code gives 0 and false.
			if (count > 0) {
				isMultiTrade = true;
			} else {
				isMultiTrade = false;
			}

			return isMultiTrade;
		} catch (Exception e) {
			cat.error("MultiTradeDAO: Exception in isMultiTrade method ", e);
			return isMultiTrade;
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(dbConnection);
		}
	}

     /**
	 * Returns the trade for the vessel and voyage: H or U from the multitrade entries
	 * (U when both apply), otherwise the given trade code.
      */
     public String cmisTrade(String vesselCode, String tradeCode, int VoyNum) throws DAOException {
          // Both debug lines log only the vessel and trade codes; the voyage number is not
          // included.
          cat.debug("MultiTradeDAO: starting cmisTrade");
          cat.debug("MultiTradeDAO: cmisTrade("+vesselCode+","+tradeCode+")");
          // Starts as the given code, so every path that does not settle on H or U, the catch
          // included, returns the caller's trade unchanged.
          String trade = tradeCode;
          boolean isU = false;
          boolean isH = false;
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          ResultSet rs = null;
          int count = 0;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               
               // Returns the trade codes of every link whose voyage range covers VoyNum: VoyNum
               // must be at least EFFECTIVE_VOYAGE and strictly less than INEFFECTIVE_VOYAGE.
               // Example: a link with voyages "10" and "15" covers voyages 10 to 14, so VoyNum 15
               // falls outside it. A NULL voyage makes its comparison unknown in SQL, so that link
               // is left out.
               String sql = "SELECT T.TRADE_CODE,"
                    + "MT.EFFECTIVE_VOYAGE,MT.INEFFECTIVE_VOYAGE " 
                    + "FROM ML_MULTI_TRADE MT,"
                    + "MZ_ITINERARY_VESSEL V,MZ_TRADE T "
                    + "WHERE V.VESSEL_ID = MT.VESSEL_ID AND "
                    + "T.TRADE_ID = MT.TRADE_ID AND "
                    + "V.VESSEL_CODE = ?" 
                    + " AND " +VoyNum+ " >= TO_NUMBER(MT.EFFECTIVE_VOYAGE) "
                    + "AND "+VoyNum+" < TO_NUMBER(MT.INEFFECTIVE_VOYAGE)";
                    
               // VoyNum is an int written into the SQL text, while the vessel code is bound here.
               // TO_NUMBER converts the stored voyage strings, so a value it cannot convert makes
               // the query fail and the method return tradeCode through the catch.
               stmt = dbConnection.prepareStatement(sql);
               stmt.setString(1, vesselCode);
               rs = stmt.executeQuery();

               // Only the codes H and U set flags; rows with any other trade code are still
               // counted below.
               while (rs.next()) {
                    if ("H".equals(rs.getString("TRADE_CODE"))) {
                         cat.debug("MultiTradeDAO.cmisTrade: We have an H");
                         isH = true;
                    }
                    else if ("U".equals(rs.getString("TRADE_CODE"))) {
                         cat.debug("MultiTradeDAO.cmisTrade: We have a U");
                         isU = true;
                    }
                    
                    // The count covers matching rows of every trade code, which separates "the
                    // vessel has covering links but none are H or U" from "there are no covering
                    // links at all".
                    count++;
               }

               // Worked cases: rows H and H give H; rows H and U give U; a single row with code X
               // leaves both flags false and returns tradeCode.
               if (count > 0){
                    if (isH && !isU) {
                         cat.debug("MultiTradeDAO.cmisTrade: H only .. return H ");
                         trade = "H";
                    } else if(isU && !isH) {
                         cat.debug("MultiTradeDAO.cmisTrade: U only ... return U");
                         trade = "U";
                    } else if(isH && isU) {
                         cat.debug("MultiTradeDAO.cmisTrade: U and H ... return U");
                         trade = "U";
                    } else {
                         cat.debug("MultiTradeDAO.cmisTrade: some new trade/combo added - use assigned");
                         trade = tradeCode;
                    }
               } else {
                    // This case covers both a vessel code absent from MZ_ITINERARY_VESSEL and a
                    // vessel whose links do not cover VoyNum.
                    cat.debug("MultiTradeDAO.cmisTrade: Vessel does not exist in the multitrade...setting the trade to tradecode: "+tradeCode);
                    trade = tradeCode;
               }

               return trade;
          }
          catch (Exception e) {
               // The flags are applied only after the loop, so at this point trade still holds
               // tradeCode and that is what comes back.
               cat.error("MultiTradeDAO: Exception in cmisTrade method ", e);
               return trade;
          }
          finally {
               cat.debug("MultiTradeDAO.cmisTrade: calling finally");
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Changes only the voyage bounds of an existing link found by VESSEL_ID and TRADE_ID; the
      * pair itself cannot be changed here, so moving a link to another trade takes deleteMT
      * followed by insertMT. A count of 1 gives "info", 0 means no such link and gives "error",
      * and any other count leaves the list empty.
      */
     public ArrayList updateMT(MultiTrade mt) throws DAOException  {
          ArrayList msgList = new ArrayList();
          String msg = "";
          String severity = "";
          Connection dbConnection = null;
          PreparedStatement stmt = null;
          int count = 0;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               String sql = " UPDATE ML_MULTI_TRADE "
                    + "SET EFFECTIVE_VOYAGE = ?"
                    + ",INEFFECTIVE_VOYAGE=?" 
                    + " WHERE VESSEL_ID = ?"
                    + " AND TRADE_ID = ?";
               stmt = dbConnection.prepareStatement(sql);
               // Trimmed as in insertMT, and a null voyage likewise ends in a DAOException from
               // the general catch.
               stmt.setString(1, mt.getEffectiveVoyage().trim());
               stmt.setString(2, mt.getIneffectiveVoyage().trim());
               // The WHERE parameters come after the SET ones, following their order in the
               // statement.
               stmt.setString(3, mt.getVesselId());
               stmt.setString(4, mt.getTradeId());
               count = stmt.executeUpdate();
               dbConnection.commit();
               
               if(count == 1) {
                    msg = "Update Successful!";
                    severity = "info";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               else if(count == 0) {
                    msg = "Update Failed.";
                    severity = "error";
                    msgList.add(msg);
                    msgList.add(severity);
               }
               
               return msgList;
          }
          catch (SQLException e) {
               msg = "Update Failed (SQL Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: SQLException", e);
               throw new DAOException("MultiTradeDAO: SQLException during update:\n" +e);
          }
          catch (Exception e) {
               msg = "Update Failed (Exception).";
               severity = "error";
               msgList.add(msg);
               msgList.add(severity);
               cat.error("MultiTradeDAO: Exception", e);
               throw new DAOException("MultiTradeDAO: General Exception during update:\n" +e);
          }
          finally {
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }

     /**
      * Loads every link, joined to its vessel and trade, into a Commons Collections MultiMap keyed
      * by vessel code, so one lookup yields all links of a vessel; for example get("ALP") returns
      * a collection of two MultiTrade objects when ALP has two trades. Unlike getMtVessel it
      * stores plain codes rather than name(code) labels, and it needs a single query in all.
      */
     public MultiMap getMultiTradeMap() throws DAOException {
          cat.debug("MultiTradeDAO: starting getMultiTradeMap");
          // MultiHashMap keeps every value put under a key instead of replacing the earlier one,
          // which lets one vessel hold several links.
          MultiMap multiTradeMap = new MultiHashMap();
          Connection dbConnection = null;
          Statement stmt = null;
          ResultSet rs = null;
          
          try {
               dbConnection = getConnection(CONNECTION_STRING);
               stmt = dbConnection.createStatement();
               
               // Inner joins drop any link whose vessel or trade row is missing.
               String sql = "SELECT V.VESSEL_ID, V.VESSEL_CODE, T.TRADE_CODE, MT.TRADE_ID, "
                    + "MT.EFFECTIVE_VOYAGE, MT.INEFFECTIVE_VOYAGE " 
                    + "FROM ML_MULTI_TRADE MT,"
                    + "MZ_ITINERARY_VESSEL V,MZ_TRADE T "
                    + "WHERE V.VESSEL_ID = MT.VESSEL_ID AND "
                    + "T.TRADE_ID = MT.TRADE_ID";
                    
               rs = stmt.executeQuery(sql);

               while (rs.next()) {
                    MultiTrade multiTrade = new MultiTrade();
                    multiTrade.setVesselId(rs.getString("VESSEL_ID"));
                    multiTrade.setVessel(rs.getString("VESSEL_CODE"));
                    multiTrade.setTradeId(rs.getString("TRADE_ID"));
                    multiTrade.setTrade(rs.getString("TRADE_CODE"));
                    // Empty defaults are set first, so a NULL column still leaves an empty string,
                    // matching the cleanup in getMtVessel.
                    multiTrade.setEffectiveVoyage("");
                    multiTrade.setIneffectiveVoyage("");
                    
                    if(rs.getString("EFFECTIVE_VOYAGE") != null) {
                         multiTrade.setEffectiveVoyage(rs.getString("EFFECTIVE_VOYAGE").trim());
                    }

                    if(rs.getString("INEFFECTIVE_VOYAGE") != null) {
                         multiTrade.setIneffectiveVoyage(rs.getString("INEFFECTIVE_VOYAGE").trim());
                    }
                    
                    // The key is the vessel code just stored through setVessel.
                    multiTradeMap.put(multiTrade.getVessel(), multiTrade);
               }
               
               return multiTradeMap;
          }
          catch (Exception e) {
               // Because every exception is caught, a failure partway through returns the links
               // read so far, and the result looks the same as a complete map.
               cat.error("MultiTradeDAO: Exception in getMultiTradeMap method ", e);
               return multiTradeMap;
          }
          finally {
               // This debug line marks the cleanup, which runs on both the normal and the error
               // return.
               cat.debug("MultiTradeDAO.getMultiTradeMap: calling finally");
               closeResultSet(rs);
               closeStatement(stmt);
               closeConnection(dbConnection);
          }
     }
}
