/*
 * Stores free-form name/value properties for vessels in mt_vessel_property and builds report
 * layouts from them. loadVesselProperties and saveVesselProperties treat all the rows of one
 * vessel as a single VesselProperties map; a save deletes every row for the vessel and reinserts
 * the non-empty values in one transaction. The report methods use three property names chosen by
 * the caller: a selection flag, a sort position and a page number. saveReportVessels rewrites
 * these for all vessels, getReportVessels reads one page back in numeric order through
 * VesselSorter, and deleteVesselReportProperties clears them.
 */
package com.jalretra.sched.dao;

import com.jalretra.cache.CacheException;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.VesselProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VesselPropertiesDAO extends DAO {
	/**
	 * Formats whole numbers with no grouping separators or padding, so 12 becomes "12". It is used
	 * to write sort positions and to render page numbers for comparison with the stored text.
	 */
	private static final DecimalFormat df10 = new DecimalFormat("##########");

	/**
	 * Loads all properties for a given vessel.
	 * 
	 * @param vess    the vessel whose properties are loaded
	 * @return        the VesselProperties instance for which contasins all of the custom properties for 
	 * 				  this vessel, or null if there are no properties for this vessel
	 * @throws DAOException
	 */
	public VesselProperties loadVesselProperties(Vessel vess) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement("select name, value from mt_vessel_property where vessel_id = ?");
			ps.setInt(1, vess.getRowID());
			ps.setFetchSize(100);
			rs  = ps.executeQuery();
			
			// props stays null until a row arrives, so a vessel with no stored properties yields
			// null rather than an empty object, and callers must check for null.
			VesselProperties props = null;
			
			while (rs.next()) {
				if (props == null) {
					props = new VesselProperties();
				}
				props.setString(rs.getString(1), rs.getString(2));
			}
		
			if (props == null) {
				cat.debug("VesselPropertiesDAO: No results for vessel ID " + vess.getRowID());
			}
			
			return props;
	   
		} catch (SQLException e) {
			cat.error( "VesselPropertiesDAO: SQLException", e );
			throw new DAOException("VesselPropertiesDAO: SQLException during select", e );
	    
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
	}
	  
	public void saveVesselProperties(Vessel vess, VesselProperties vp) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
	    
		try {
			con = getConnection("jdbc/fssDB");
			// Auto-commit is off so the delete and the inserts commit together; if any step throws
			// before commit, none of the changes is committed here.
			con.setAutoCommit(false);
			ps = con.prepareStatement("delete from mt_vessel_property where vessel_id = ?");
			ps.setLong(1, vess.getRowID());
			ps.executeQuery();
			ps.close();
			ps = null;
			ps = con.prepareStatement("insert into mt_vessel_property (vessel_id, name, value) values (?,?,?)");
			
			boolean doBatch = false;
			String name, value;
			
			// Only names with a non-null, non-empty value are inserted. Setting a property to an
			// empty string therefore removes it, because the delete above has already dropped its
			// old row.
			Iterator i = vp.keySet().iterator();
			while (i.hasNext()) {
				name = (String) i.next();
				value = vp.getString(name);
				cat.debug(name + "=" + value);
				if (name != null && value != null && value.length() > 0) {
					doBatch = true;
					ps.setLong(1, vess.getRowID());
					ps.setString(2, name);
					ps.setString(3, value);
					ps.addBatch();
				}
			}
			
			// doBatch stays false when no entry qualified. The batch is then never executed, and
			// the commit keeps only the delete, which leaves the vessel with no properties.
			if (doBatch) {
				ps.executeBatch();
			}
			ps.close();
			ps = null;
			con.commit();
			// The connection is closed and set to null, as ps is above, so the finally block does
			// not close either one a second time. Those closes only take effect when an exception
			// skips these lines.
			closeConnection(con);
			con = null;
		} catch (SQLException e) {
			cat.error("VesselPropertiesDAO: SQLException", e);
			throw new DAOException("VesselPropertiesDAO: SQLException during save", e);
		} finally {
			closeStatement(ps);
			closeConnection(con);
		}
	}
	  
	public void saveReportVessels(String selCol, String sortCol, String pageCol, List page1, List page2) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
	     
		// Null lists are treated as empty, and null elements are removed in place, so the caller's
		// lists are changed. Every remaining element must be a Vessel, or the cast below throws
		// ClassCastException.
		if (page1 == null) {
			page1 = new ArrayList();
		}
		Iterator page1Nulls = page1.iterator();
		while (page1Nulls.hasNext()) {
			if (page1Nulls.next() == null) {
				page1Nulls.remove();
			}
		}
		
		if (page2 == null) {
			page2 = new ArrayList();
		}
		Iterator page2Nulls = page2.iterator();
		while (page2Nulls.hasNext()) {
			if (page2Nulls.next() == null) {
				page2Nulls.remove();
			}
		}
		
		try {
			con = getConnection("jdbc/fssDB");
			con.setAutoCommit(false);
			// Rows with any of the three names are deleted for every vessel, not only the listed
			// ones, so vessels left out of both pages drop off the report.
			ps = con.prepareStatement("delete from mt_vessel_property where name in (?, ?, ?)");
			ps.setString(1, selCol);
			ps.setString(2, sortCol);
			ps.setString(3, pageCol);
			ps.executeQuery();
			ps.close();
			ps = null;
			ps = con.prepareStatement("insert into mt_vessel_property (vessel_id, name, value) values (?,?,?)");
			
			/**
			 * We don't care if this is true for multiple records, we just want to force a
			 * call to executeBatch
			 */
			boolean doBatch = (page1.size() > 0 || page2.size() > 0);
			// col keeps counting from page1 into page2, so sort positions are unique across both
			// pages. With two vessels on page 1 and one on page 2, they get sort values "1", "2"
			// and "3" and page values "1", "1" and "2".
			int col = 1;
			
			Iterator page1Iter = page1.iterator();
			Vessel v;
			while (page1Iter.hasNext()) {
				// Each vessel adds three rows to the batch: the selection flag set to Y, its sort
				// position and its page number.
				v = (Vessel) page1Iter.next();
				ps.setLong(1, v.getRowID());
				ps.setString(2, selCol);
				ps.setString(3, "Y");
				ps.addBatch();
				
				ps.setLong(1, v.getRowID());
				ps.setString(2, sortCol);
				ps.setString(3, df10.format(col++));
				ps.addBatch();
				
				ps.setLong(1, v.getRowID());
				ps.setString(2, pageCol);
				ps.setString(3, "1");
				ps.addBatch();
			}
			
			Iterator page2Iter = page2.iterator();
			while (page2Iter.hasNext()) {
				v = (Vessel) page2Iter.next();
				ps.setLong(1, v.getRowID());
				ps.setString(2, selCol);
				ps.setString(3, "Y");
				ps.addBatch();
				
				ps.setLong(1, v.getRowID());
				ps.setString(2, sortCol);
				ps.setString(3, df10.format(col++));
				ps.addBatch();
				
				ps.setLong(1, v.getRowID());
				ps.setString(2, pageCol);
				ps.setString(3, "2");
				ps.addBatch();
			}
			
			if (doBatch) {
				ps.executeBatch();
			}
			ps.close();
			ps = null;
			con.commit();
			closeConnection(con);
			con = null;
		} catch (SQLException e) {
			cat.error("VesselPropertiesDAO: SQLException", e);
			throw new DAOException("VesselPropertiesDAO: SQLException during save", e);
		} finally {
			closeStatement(ps);
			closeConnection(con);
		}
	}
	  
	public void deleteVesselReportProperties(String selCol, String sortCol, String pageCol) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
	     
		try {
			con = getConnection("jdbc/fssDB");
			con.setAutoCommit(false);
			ps = con.prepareStatement("delete from mt_vessel_property where name in (?, ?, ?)");
			ps.setString(1, selCol);
			ps.setString(2, sortCol);
			ps.setString(3, pageCol);
			ps.executeQuery();
			ps.close();
			ps = null;
			con.commit();
			closeConnection(con);
			con = null;
		} catch (SQLException e) {
			cat.error("VesselPropertiesDAO: SQLException", e);
			throw new DAOException("VesselPropertiesDAO: SQLException during delete", e);
		} finally {
			closeStatement(ps);
			closeConnection(con);
		}
	}

	public List getReportVessels(String selCol, String sortCol, String pageCol, int pageNum) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The three joins on mt_vessel_property require each vessel to have all three named
		// properties. The selection flag must equal Y and the page value must equal pageNum as
		// rendered by df10, so page 1 matches the stored "1".
		String sql = 
				"select rptsort.value, vess.vessel_id " + 
				"from mz_vessel vess, " +
				     "mt_vessel_property onrpt, " +
				     "mt_vessel_property rptsort, " +
				     "mt_vessel_property rptpage " + 
				"where vess.vessel_id = onrpt.vessel_id " +
				  "and vess.vessel_id = rptsort.vessel_id " + 
				  "and vess.vessel_id = rptpage.vessel_id " +
				  "and onrpt.name = ? " +
				  "and rptsort.name = ? " +
				  "and rptpage.name = ? " + 
				  "and onrpt.value = 'Y' " + 
				  "and rptpage.value = ? ";
		try {
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(sql);
			ps.setString(1, selCol);
			ps.setString(2, sortCol);
			ps.setString(3, pageCol);
			ps.setString(4, df10.format(pageNum));
			rs = ps.executeQuery();
	       
			// Rows come back unordered. getSortedVesselList sorts them by the numeric value of the
			// sort position, so "10" follows "9" instead of falling between "1" and "2" as it
			// would in text order.
			return getSortedVesselList(rs);
		} catch (SQLException e) {
			cat.error("VesselPropertiesDAO: SQLException in getReportVessels", e);
			throw new DAOException("VesselPropertiesDAO: SQLException during select in getReportVessels", e);
		} catch (CacheException e) {
			cat.error("VesselPropertiesDAO: CacheException while getting a vessel", e);
			throw new DAOException("VesselPropertiesDAO: CacheException while getting vessel", e);
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
	}

	/**
	 * Wraps each row in a VesselSorter, which parses the sort value and looks up the vessel by row
	 * ID through Vessel.getVesselByRowID; it then sorts the wrappers and unwraps the vessels.
	 * Collections.sort is stable, so vessels with equal sort values, including unparseable ones
	 * that both read as 0, keep the order the result set gave them.
	 */
	private List getSortedVesselList(ResultSet rs) throws SQLException, CacheException {
		List items = new ArrayList();
	     
		while (rs.next()) {
			items.add(new VesselSorter(rs.getString(1), rs.getInt(2)));
		}
	     
		Collections.sort(items);
	     
		List vessels = new ArrayList();

		VesselSorter vs;
		Iterator i = items.iterator();
		while (i.hasNext()) {
			vs = (VesselSorter) i.next();
			vessels.add(vs.getVessel());
		}
	     
		return vessels;
	}
}
