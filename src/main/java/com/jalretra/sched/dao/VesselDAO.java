package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.CacheException;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.VesselType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for {@linkplain Vessel} objects.
 */
public class VesselDAO extends DAO {

    /**
     * Constructor.
     * 
     * @throws DAOException if a database access fails
     */
    public VesselDAO() throws DAOException {
        super();
    }

	/**
	 * Returns true if the passed in <code>Vessel</code> has a valid capacity, false otherwise.
	 * 
	 * @param vess    the vessel to check
	 * @return        true if the vessel capacity is valid, false otherwise
	 * @throws DAOException  if there is a problem with the data access
	 */
	public boolean isVesselCapacityValid(Vessel vess) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
	    
		try {
			con = getConnection("jdbc/mfDB");
			// The schema prefix from ConfigProps.getRegion() is joined into the SQL text because a
			// bind parameter cannot stand in for a table qualifier. Only the vessel code is bound.
			// This method reads jdbc/mfDB, while every other method here reads jdbc/fssDB.
			ps = con.prepareStatement("select count(*) from " + ConfigProps.getRegion() + ".vacp where vacp_fk1_vess_code = ?");
			
			ps.setString(1, vess.getCode());
			rs  = ps.executeQuery();

			if (rs.next()) {
				// count(*) always yields one row, so this is true when at least one vacp row
				// references the vessel code.
				return (rs.getInt(1) > 0);
			}
			return false;
	
		} catch (SQLException sqle) {
			cat.error("VesselDAO: SQLException", sqle);
			throw new DAOException("VesselDAO: SQLException during select", sqle);
	   
		} finally {
			// Each close has its own try so a failure closing the result set still lets the
			// statement and connection close. Any Throwable there is dropped, so it cannot replace
			// the return value or the DAOException.
			try {
				closeResultSet(rs);
			} catch (Throwable t) {
			}
			try {
				closeStatement(ps);
			} catch (Throwable t) {
			}
			try {
				closeConnection(con);
			} catch (Throwable t) {
			}
	    }
	}
	
	/**
	 * Retrieves a list of all vessels from the database.
	 * @return List of <code>Vessel</code> objects representing all vessels in the database.
	 */
	public List getAllVessels() throws DAOException, CacheException {
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
	    
	    try {
	    	dbConnection = getConnection("jdbc/fssDB");
	    	// Columns are read by position below. Keep the getXxx indexes in step with this select
	    	// list. The list comes back ordered by name.
	    	pstmt = dbConnection.prepareStatement("select v.vessel_id, v.code, v.name, v.vessel_type_id, " +
	    										  "v.bl_method_indicator, v.operator, v.created_by, v.create_date, " +
	    										  "v.modified_by, v.modified_date, vt.vessel_type, " +
	    										  "vt.created_by, vt.create_date, vt.modified_by, vt.modified_date " +
												  "from mz_vessel v, mz_vessel_type vt " +
												  "where v.vessel_type_id = vt.vessel_type_id " +
												  "order by v.name");
	    	
	    	/**
	    	 * We may be retreiving a large number of rows from the database, so set our fetch size
	    	 * to reduce the number of network round trips
	    	 */
	    	pstmt.setFetchSize(200);
			rs = pstmt.executeQuery();
			List vessels = new ArrayList();
			String code, name, bl, op, vtdesc;
			int rowid, vtrowid;
			
			while (rs.next()) {
				rowid = rs.getInt(1);
				// Rows with vessel_id 0 are left out of this list. Both getVessel methods skip
				// this check, so a lookup can still return that row.
				if (rowid != 0) {
					/**
					 * Ignore row id 0
					 */
					code = rs.getString(2);
					name = rs.getString(3);
					vtrowid = rs.getInt(4);
					bl = rs.getString(5);
					op = rs.getString(6);
					AuditTrail at = new AuditTrail(rs.getString(7), rs.getTimestamp(8), rs.getString(9), rs.getTimestamp(10));
				
					vtdesc = rs.getString(11);
					AuditTrail vtat = new AuditTrail(rs.getString(12), rs.getTimestamp(13), rs.getString(14), rs.getTimestamp(15));
					// The type is built from the joined mz_vessel_type columns, not through
					// VesselType.getVesselType. The inner join leaves out any vessel whose
					// vessel_type_id has no type row.
					VesselType type = new VesselType(vtrowid, vtdesc, vtat);

					vessels.add(new Vessel(code, name, type, bl, op, at, rowid));
				}
			}
			return vessels;
		
	    } catch (SQLException e) {
	      cat.error("VesselDAO: SQLException", e);
	      throw new DAOException("VesselDAO: SQLException during select:" + "\n" + e);
	    } catch (Exception e) {
	      cat.error("VesselDAO: Exception", e);
	      throw new DAOException("VesselDAO: General Exception during select:" + "\n" + e);
	    } finally {
		    closeResultSet(rs);
		    closeStatement(pstmt);
		    closeConnection(dbConnection);
	    }
	  }
	
	/**
	 * Given the vessel code, returns a Vessel object if a vessel with the supplied Vessel Code exists,
	 * otherwise this method returns null.
	 * 
	 * @param code the code of the vessel to retrieve
	 * @return the matching Vessel or null if there is none
	 * @throws DAOException if a database access error occurs
	 */
	public Vessel getVessel(String code) throws DAOException {
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
	    
	    try {
	    	dbConnection = getConnection("jdbc/fssDB");
	    	pstmt = dbConnection.prepareStatement("select vessel_id, name, vessel_type_id, " +
												  "bl_method_indicator, operator, created_by, create_date, " +
												  "modified_by, modified_date  from mz_vessel where code = ?");
	    	pstmt.setString(1, code);
			rs = pstmt.executeQuery();

			// Only the first row is used. If a code appears more than once, which vessel comes
			// back depends on database row order.
			while (rs.next()) {
				int rowid = rs.getInt(1);
				String name = rs.getString(2);
				// The type is looked up by id through VesselType rather than joined, unlike
				// getAllVessels.
				VesselType type = VesselType.getVesselType(rs.getInt(3));
				String bl = rs.getString(4);
				String op = rs.getString(5);
				AuditTrail at = new AuditTrail(rs.getString(6), rs.getTimestamp(7), rs.getString(8), rs.getTimestamp(9));
				Vessel vess = new Vessel(code, name, type, bl, op, at, rowid);
				return vess;
			}
		
			/**
			 * We got here without finding a vessel, return null.
			 */
			return null;
	
	    } catch (SQLException e) {
	      cat.error("VesselDAO: SQLException", e);
	      throw new DAOException("VesselDAO: SQLException during select:" + "\n" + e);
	    } catch (Exception e) {
	      cat.error("VesselDAO: Exception", e);
	      throw new DAOException("VesselDAO: Genearl Exception during select:" + "\n" + e);
	    } finally {
		    closeResultSet(rs);
		    closeStatement(pstmt);
		    closeConnection(dbConnection);
	    }
	  }

	/**
	 * Returns the Vessel with the supplied Vessel ID.
	 * 
	 * @param rowid the ID of the vessel to retrieve
	 * @return Vessel with the supplied Vessel ID or null if there is no Vessel with the supplied Vessel ID.
	 * @throws DAOException if a database access error occurs
	 */
	public Vessel getVessel(int rowid) throws DAOException {
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
	    
	    try {
	    	dbConnection = getConnection("jdbc/fssDB");
	    	pstmt = dbConnection.prepareStatement("select code, name, vessel_type_id, " +
												  "bl_method_indicator, operator, created_by, create_date, " +
												  "modified_by, modified_date from mz_vessel where vessel_id = ?");
	    	pstmt.setInt(1, rowid);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String code = rs.getString(1);
				String name = rs.getString(2);
				VesselType type = VesselType.getVesselType(rs.getInt(3));
				String bl = rs.getString(4);
				String op = rs.getString(5);
				AuditTrail at = new AuditTrail(rs.getString(6), rs.getTimestamp(7), rs.getString(8), rs.getTimestamp(9));
				// The Vessel is built from the rowid argument, since the query does not select
				// vessel_id.
				Vessel vess = new Vessel(code, name, type, bl, op, at, rowid);
				return vess;
			}
		
			/**
			 * We got here without finding a vessel, return null.
			 */
			return null;
	
	    } catch (SQLException e) {
	      cat.error("VesselDAO: SQLException", e);
	      throw new DAOException("VesselDAO: SQLException during select:" + "\n" + e);
	    } catch (Exception e) {
	      cat.error("VesselDAO: Exception", e);
	      throw new DAOException("VesselDAO: General Exception during select:" + "\n" + e);
	    } finally {
		    closeResultSet(rs);
		    closeStatement(pstmt);
		    closeConnection(dbConnection);
	    }
	  }
}
