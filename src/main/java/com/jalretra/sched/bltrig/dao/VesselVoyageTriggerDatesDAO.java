package com.jalretra.sched.bltrig.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.bltrig.VesselVoyageTriggerDates;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DAO for getting billing-time-trigger info for vessels
 * (e.g. when to trigger billing for each voyage)
 */
public class VesselVoyageTriggerDatesDAO extends DAO {
	
	private static final Logger cat = Logger.getLogger(VesselVoyageTriggerDatesDAO.class);

	/**
	 * Gets the voyages whose billing trigger date lies within the
	 * 14-day sliding window starting today.
	 * 
	 * @return list of {@link VesselVoyageTriggerDates} POJOs for each voyage
	 * that is getting triggered.
	 * @throws DAOException data store access failure
	 * @see com.jalretra.sched.bltrig.VesselVoyageTriggerDates
	 * @see com.jalretra.sched.ConfigProps
	 */
	public List getTriggeredVVD() throws DAOException {
	    Connection con = null;
	    PreparedStatement ps = null;		
		ResultSet rs = null;
		// The region is read once and passed to getPortCalls, so both queries use the same schema.
		// It is spliced into the SQL text because a schema name cannot be a bind parameter.
		String region = ConfigProps.getRegion();

		try 
		{
			con = getConnection("jdbc/mfDB");
			
			// Both ends of the window are inclusive. Rows with a null trigger date fail both
			// comparisons and never come back. The sort keys make row order repeatable.
			StringBuilder sql = new StringBuilder().append("select VESV_FK1_VESS_CODE ")
			                   .append("   , VESV_NBR ")
			                   .append("   , VESV_DIRSEQ ")
      		    		    .append("   , VESV_BL_TRG_DT_INT ")
			                   .append("   from ").append(region).append(".VESV ") 
		    		            .append("   where VESV_BL_TRG_DT_INT >= CURRENT_DATE ")
		    		            .append("   and VESV_BL_TRG_DT_INT  <=  CURRENT_DATE + 14 DAYS ")
			                   .append("   order by VESV_BL_TRG_DT_INT, VESV_FK1_VESS_CODE, VESV_NBR, VESV_DIRSEQ ");

			ps = con.prepareStatement(sql.toString());	
			rs = ps.executeQuery();
         
			String vesselCode;
			String vesselNumber;
			String vesselDirSeq;
			Date billingTriggerDate;
			String portCalls;
			List vessTrigDates = new ArrayList();
			
			// When there are no matches, the method returns an empty list, not null.
			while(rs != null && rs.next())
			{
				// Column indexes must follow the select list order.
				int x = 1;
        	
				vesselCode = rs.getString(x++);
				vesselNumber = rs.getString(x++);
				vesselDirSeq = rs.getString(x++);
				// Converted to a plain Date, so callers never hold a Timestamp.
				billingTriggerDate = new Date(rs.getTimestamp(x++).getTime());
				// Runs one extra query per voyage on this same connection. The connection must
				// therefore stay open until the loop ends, and only the finally block here closes
				// it.
				portCalls = getPortCalls(vesselCode, vesselNumber, vesselDirSeq, con, region);
				vessTrigDates.add(new VesselVoyageTriggerDates(vesselCode, vesselNumber, vesselDirSeq, billingTriggerDate, portCalls));  
			}
			
			return vessTrigDates;
		}
		catch (SQLException e) 
		{
        	cat.error("VesselVoyageTriggerDatesDAO: SQLException in getTriggeredVVD", e);
			throw new DAOException("VesselVoyageTriggerDatesDAO: SQLException during select:\n"+e);		        
		}
		finally 
		{
			closeResultSet(rs);
			closeStatement(ps);
   			closeConnection(con);
		}

	}

	/**
	 * Helper method to get a list of ports of call for a given voyage
	 * 
	 * @param vessCode voyage vessel Code
	 * @param vessNbr voyage number
	 * @param vessDir voyage direction sequence
	 * @param con JDBC connection object to the database
	 * @param region schema qualifier of the tables
	 * @return list of port call codes in appended String format
	 * @throws DAOException throws DAOException if database access fails
	 */
	private String getPortCalls(String vessCode, String vessNbr, String vessDir, Connection con, String region) throws DAOException 
	{
	    PreparedStatement ps2 = null;
	    ResultSet rs2 = null;
	    String ports = "";
	    String departPort = null;
			
  	    cat.debug("Region: " + region);	    
		try 
		{

			// Sorted by arrival date and time, so ports read in call order.
			StringBuilder sql2 = new StringBuilder().append("select VERS_FK1_LOCN_CODE, ")
			                   .append("   VERS_FK2_LOCN_CODE ")
						       .append("   from ").append(region).append(".VVRS, ")
						       .append("        ").append(region).append(".VERS ")
						       .append("   where VVRS_FK1_VESV_CODE = ? ")
				               .append("   and VVRS_FK1_VESV_VNBR = ? ")
				               .append("   and VVRS_FK1_VESV_DSEQ = ? ")
				               .append("   and VERS_IDENTIFIER = VVRS_FK1_VERS_RSID ") 
		                       .append("   order by VERS_ARRVL_DATE, VERS_ARRVL_TIME ");
  	
			ps2 = con.prepareStatement(sql2.toString());
			ps2.setString(1,vessCode);
			ps2.setString(2,vessNbr);
			ps2.setString(3,vessDir);
			rs2 = ps2.executeQuery();
			while(rs2.next()) 
			{
				// Each row adds its first location plus '/'. departPort is overwritten on every
				// row, so only the last row's second location is kept. For rows (A,B),(C,D) the
				// result is "A/C/D".
				ports += rs2.getString(1).trim() + "/";
				departPort = rs2.getString(2).trim();  //getting last one which should be the departure port
			}
			// When no rows match, departPort is still null and the result is the text "null".
			ports += departPort;
  	  
		  	cat.debug("  Ports: " + ports);
				
			return ports;                         		
		}
		catch (SQLException e) 
		{
        	cat.error("VesselVoyageTriggerDatesDAO: SQLException in getPortCalls", e);
			throw new DAOException("VesselVoyageTriggerDatesDAO: SQLException during select:\n"+e);		        
		}
		finally 
		{
			// Only this method's own statement and result set are closed; the connection belongs
			// to the caller.
			closeResultSet(rs2);
			closeStatement(ps2);
		}	
	}	
}
