/*
 * Reads and writes rows of mz_vessel_port_property, which hold a per-vessel, per-port colour value
 * and four default flags, using connections taken from the jdbc/fssDB source. The two readers map
 * each row's six columns, in select order, into VesselPortProperties objects.
 * saveVesselPortProperties is the one public write path: it routes on the object's row ID to a
 * private insert or update. The insert writes the new key back into the object, so a second save
 * of the same object becomes an update. Every method opens its own connection, releases its
 * resources in a finally block, and logs any SQLException and wraps it in a DAOException.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.VesselPortProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits getConnection, the close helpers and the cat logger from DAO and keeps no state of its
 * own, so each call stands alone.
 */
public class VesselPortPropertiesDAO extends DAO {

    /**
     * Constructor.
     * 
     * @throws DAOException if the data access object cannot be created
     */
    public VesselPortPropertiesDAO() throws DAOException {
        super();
    }
    
    
    // ------------------------------------------------------------ 
    // Public Methods 
    // ------------------------------------------------------------ 
    /**
     * Get a list of all VesselPortProperties
     * 
     * @return  list of VesselPortProperties
     * @throws DAOException 
     */
    public List getAllVesselPortProperties() throws DAOException {

      // These start as null so the finally block can hand the close helpers whatever was opened,
      // and null for whatever was not, if getConnection or prepareStatement throws.
      Connection dbConnection = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      try {

        dbConnection = getConnection("jdbc/fssDB");

        // There is no where clause and no order by, so every row comes back in whatever order the
        // database returns. The vessel and port IDs are not selected, so the resulting objects do
        // not say which vessel or port they belong to.
        String sql = "select vessel_port_property_id, hawaiian_color_for_port, " +
                     "default_booking_flag, default_web_booking_flag, " +
                     "default_proforma_flag, default_operations_flag " +
                     "from mz_vessel_port_property ";

        pstmt = dbConnection.prepareStatement(sql);
        rs = pstmt.executeQuery();

        List props = new ArrayList();
        int rowID;
        int hawaiianColorForPort;
        String defaultBookingFlag;
        String defaultWebBookingFlag;
        String defaultProFormaFlag;
        String defaultOperationsFlag;
        
        while (rs.next()) {
          // x restarts at 1 for each row and goes up after every read, so the reads must stay in
          // the same order as the select list. Adding a column means adding a select entry and a
          // read at the matching position.
          int x = 1;
          rowID = rs.getInt(x++);
          hawaiianColorForPort = rs.getInt(x++);
          defaultBookingFlag = rs.getString(x++);
          defaultWebBookingFlag = rs.getString(x++);
          defaultProFormaFlag = rs.getString(x++);
          defaultOperationsFlag = rs.getString(x++);
          props.add(new VesselPortProperties(rowID, hawaiianColorForPort, defaultBookingFlag, defaultWebBookingFlag, defaultProFormaFlag, defaultOperationsFlag));
        }

        // An empty table yields an empty list, not null.
        return props;

     } catch (SQLException e) {
       cat.error("VesselPortPropertiesDAO: SQLException", e );
       throw new DAOException("VesselPortPropertiesDAO: SQLException during select:" + "\n" + e);
     } finally {
       closeResultSet(rs);
       closeStatement(pstmt);
       closeConnection(dbConnection);
     }
  }

    /**
     * Get the VesselPortProperties for the supplied vessel and port.
     * 
     * @return  the VesselPortProperties, or null if there are none
     * @throws DAOException 
     */
    public VesselPortProperties getVesselPortProperties(Vessel vess, Port port) throws DAOException {

      Connection dbConnection = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      String sql = null;

      sql = "select vessel_port_property_id, hawaiian_color_for_port, " +
            "default_booking_flag, default_web_booking_flag, " +
            "default_proforma_flag, default_operations_flag " +
            " from mz_vessel_port_property " +
            " where vessel_id = ? and port_id = ? ";
      try {

        dbConnection = getConnection("jdbc/fssDB");
        pstmt = dbConnection.prepareStatement(sql);
        // The query filters on the row IDs of both objects. A null vess or port throws
        // NullPointerException before the query runs, and only SQLException is caught here.
        pstmt.setInt(1, vess.getRowID());
        pstmt.setInt(2, port.getRowID());
        rs = pstmt.executeQuery();

        VesselPortProperties props;
        int rowID;
        int hawaiianColorForPort;
        String defaultBookingFlag;
        String defaultWebBookingFlag;
        String defaultProFormaFlag;
        String defaultOperationsFlag;

        // The loop returns on the first row, so if several rows match the same vessel and port,
        // only the first one the database returns is used. With no rows the loop is skipped and
        // null is returned.
        while (rs.next()) {
          int x = 1;
          rowID = rs.getInt(x++);
          hawaiianColorForPort = rs.getInt(x++);
          defaultBookingFlag = rs.getString(x++);
          defaultWebBookingFlag = rs.getString(x++);
          defaultProFormaFlag = rs.getString(x++);
          defaultOperationsFlag = rs.getString(x++);
          props = new VesselPortProperties(rowID, hawaiianColorForPort, defaultBookingFlag, defaultWebBookingFlag, defaultProFormaFlag, defaultOperationsFlag);
          return props;
        }
        /**
         * We didn't find this vessel property, return null.
         */
        return null;

     } catch (SQLException e) {
       cat.error("VesselPortPropertiesDAO: SQLException", e );
       throw new DAOException("VesselPortPropertiesDAO: SQLException during select:" + "\n" + e);
     } finally {
       closeResultSet(rs);
       closeStatement(pstmt);
       closeConnection(dbConnection);
     }
  }

  /**
   * Saves the supplied vessel port property to the database.
   */
  public void saveVesselPortProperties(Vessel vess, Port port, VesselPortProperties vpp, String user) throws DAOException {
    // A row ID above zero is taken to mean the row already exists; zero or a negative ID sends the
    // object to insert. For example, a new object with ID 0 is inserted and gets its key, say 57,
    // set by insertVesselPortProperties, so saving it again issues an update for ID 57.
    if (vpp.getRowID() > 0) {
        updateVesselPortProperties(vess, port, vpp, user);
      } else {
      insertVesselPortProperties(vess, port, vpp, user);
    }
  }

  /**
   * Inserts the passed in <code>VesselPortProperties</code> into the database.
   */
  private void insertVesselPortProperties(Vessel vess, Port port, VesselPortProperties vpp, String user) throws DAOException {

      Connection dbConnection = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      try {
    	  
    	// i tracks the next parameter index, so the set calls below must follow the column order
    	// of the insert statement; user fills both created_by and modified_by.
    	int i = 1;
        dbConnection = getConnection("jdbc/fssDB");
        pstmt = dbConnection.prepareStatement("insert into mz_vessel_port_property " +
                                           "(vessel_id, port_id, hawaiian_color_for_port, " +
                                           "default_booking_flag, default_web_booking_flag, " +
                                           "default_proforma_flag, default_operations_flag, created_by, modified_by) " + 
                                           "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        pstmt.setInt(i++, vess.getRowID());
        pstmt.setInt(i++, port.getRowID());
        pstmt.setInt(i++, vpp.getHawaiianColorForPort());
        pstmt.setString(i++, vpp.getDefaultBookingFlag() );
        pstmt.setString(i++, vpp.getDefaultWebBookingFlag() );
        pstmt.setString(i++, vpp.getDefaultProFormaFlag() );
        pstmt.setString(i++, vpp.getDefaultOperationsFlag() );
        pstmt.setString(i++, user);
        pstmt.setString(i++, user);
        pstmt.executeUpdate();
        // The insert statement is closed here because pstmt is about to be reassigned, and the
        // finally block only sees the second statement.
        pstmt.close();

        // currval is read on the same connection right after the insert; in Oracle it returns the
        // value this session last drew from the sequence, and that value is taken as the new row's
        // key. If the session has not drawn from the sequence, the query fails with an
        // SQLException.
        pstmt = dbConnection.prepareStatement("select mz_vessel_port_property_seq.currval from dual");
        rs = pstmt.executeQuery();
        if (rs.next()) {
          // Writing the key back into vpp is what makes saveVesselPortProperties choose update on
          // the next save.
          vpp.setRowID(rs.getInt(1));
        } else {
          // An empty result is turned into an SQLException so it is logged and wrapped like any
          // other database failure.
          throw new SQLException("Unable to get key value");
        }

      } catch (SQLException e) {
        cat.error("VesselPortPropertiesDAO: SQLException", e );
        throw new DAOException("VesselPortPropertiesDAO: SQLException during insert:" + "\n" + e);
      } finally {
        closeResultSet(rs);
        closeStatement(pstmt);
        closeConnection(dbConnection);
      }
    }

  /**
   * Updates the passed in <code>VesselPortProperties</code> in the database.
   */
  private void updateVesselPortProperties(Vessel vess, Port port, VesselPortProperties vpp, String user) throws DAOException {

      Connection dbConnection = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      try {
        int i = 1;
        dbConnection = getConnection("jdbc/fssDB");
        // The where clause matches vessel, port and property ID together, so an object whose ID
        // belongs to a different vessel/port pair updates nothing. modified_date comes from the
        // database clock rather than from Java.
        pstmt = dbConnection.prepareStatement("update mz_vessel_port_property " +
                                           "set hawaiian_color_for_port = ?, " +
                                           "default_booking_flag = ?, default_web_booking_flag = ?, " +
                                           "default_proforma_flag = ?, default_operations_flag = ?, " +
                                           "modified_by = ?, modified_date = sysdate " +
                                           "where vessel_id = ? and port_id = ? " +
                                           "and vessel_port_property_id = ?");

        pstmt.setInt(i++, vpp.getHawaiianColorForPort());
        pstmt.setString(i++, vpp.getDefaultBookingFlag() );
        pstmt.setString(i++, vpp.getDefaultWebBookingFlag() );
        pstmt.setString(i++, vpp.getDefaultProFormaFlag() );
        pstmt.setString(i++, vpp.getDefaultOperationsFlag() );
        pstmt.setString(i++, user);
        pstmt.setInt(i++, vess.getRowID());
        pstmt.setInt(i++, port.getRowID());
        pstmt.setInt(i++, vpp.getRowID());
        int resultCode = pstmt.executeUpdate();

        // executeUpdate returns the number of rows changed. Zero means no row matched all three
        // keys, and that is reported as a failure instead of being ignored.
        if (resultCode < 1) {
          throw new SQLException("Unable to find the selected vessel/port property combination.");
        }

      } catch (SQLException e) {
        cat.error("VesselPortPropertiesDAO: SQLException", e );
        throw new DAOException("VesselPortPropertiesDAO: SQLException during update:" + "\n" + e);
      } finally {
        closeResultSet(rs);
        closeStatement(pstmt);
        closeConnection(dbConnection);
      }
    }
}
