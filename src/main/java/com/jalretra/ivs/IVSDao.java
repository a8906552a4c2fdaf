/*
 * Reads location, availability and cutoff rows from the database and maps each row onto an
 * IVSLocation, IVSAvailability or IVSCutOff object. Every method takes the same path: it gets a
 * connection for "jdbc/fssDB" from the inherited getConnection, binds the caller's codes into a
 * prepared statement and reads the rows. Its finally block then closes the result set, statement
 * and connection, in the reverse of the order they were opened. A failure at any step is logged
 * and rethrown as a DAOException whose message includes the inputs. The class keeps no instance
 * state, so its methods can be called in any order.
 */
package com.jalretra.ivs;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IVSDao extends DAO 
	{
    private static Logger logger = Logger.getLogger(IVSDao.class.getName());
    
	public IVSDao()
	{
		
	}
	
	
	/*
	 *  Retrieve list of destination locations by origin code
	*/	
	public List<IVSLocation> getDestinationListbyOriginCode(final String originCode) throws DAOException
		{		
		// Finds the destinations reachable from one origin by first collecting the distinct
		// DEST_LOC_CODE values from the availability table for that origin, then returning the
		// matching location rows sorted by name; an origin with no availability rows yields an
		// empty list, not null.
		String sql = "select LOCATION_CODE, LOCATION_NAME, LOCATION_TYPE_CODE from IVS_LOCATION_MZ where  LOCATION_CODE in (select distinct DEST_LOC_CODE from IVS_AVAILABILITY_MZ where ORIG_LOC_CODE = ? ) order by LOCATION_NAME ASC";
			
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection dbConnection = null;
		
		try
			{
			// The connection, statement and result set start as null so the finally block can
			// close whatever was opened before a failure.
			dbConnection = this.getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement(sql);		
			// The origin code is bound as it is, without trimming, so a padded value only matches
			// padded data.
			pstmt.setString(1, originCode);
            rs = pstmt.executeQuery();
            List<IVSLocation> destinationList = new ArrayList<IVSLocation>();
            while(rs.next())
            	{
            	IVSLocation destination = new IVSLocation();
            	destination.setLocationCode(rs.getString(1));
            	destination.setLocationName(rs.getString(2));
            	destination.setLocationTypeCode(rs.getString(3));
            	destinationList.add(destination);
            	}
            // The count is logged at warn level on every successful call.
            cat.warn("destinationList.size() = " + destinationList.size() );            
            return destinationList;	    	  
			}
		catch(Exception e)
			{
			cat.error("Exception in IVSDao.getDestinationListbyOriginCode [" + originCode + "]", e);
		    // Any failure, including a connection or SQL error, is logged and then rethrown
		    // wrapped in a DAOException, so callers see a single checked type.
		    throw new DAOException("Exception in IVSDao.getDestinationListbyOriginCode [" + originCode + "]:\n",e);
			}
		finally
			{
		   // Closing in reverse order of opening releases the result set before its statement and
		   // the statement before the connection.
		   closeResultSet(rs);
		   closeStatement(pstmt);
		   closeConnection(dbConnection);		        	               
			}
		}	
	
	/*
	 *  Retrieve list of destination locations by origin type code
	*/	
	public List<IVSLocation> getDestinationListbyOriginType(final String typeCode) throws Exception
		{		
		// Destinations are chosen by type rather than by availability: the map table links the
		// origin's location type to destination types, and every location with one of those types
		// is returned. There is no DISTINCT, so a location appears once for each map row that
		// matches its type.
		String sql = "select dest.LOCATION_CODE, dest.LOCATION_NAME, dest.LOCATION_TYPE_CODE from IVS_LOCATION_MZ dest, IVS_ORIG_DEST_MAP_ML map where map.ORIG_LOC_TYPE_CODE = ? and dest.LOCATION_TYPE_CODE = map.DEST_LOC_TYPE_CODE order by dest.LOCATION_NAME ASC";
			
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection dbConnection = null;		
		try
			{
			dbConnection = this.getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement(sql);		
			pstmt.setString(1, typeCode);
            rs = pstmt.executeQuery();
            List<IVSLocation> destinationList = new ArrayList<IVSLocation>();
            while(rs.next())
            	{
            	IVSLocation destination = new IVSLocation();
            	destination.setLocationCode(rs.getString(1));
            	destination.setLocationName(rs.getString(2));
            	destination.setLocationTypeCode(rs.getString(3));
            	destinationList.add(destination);
            	}
            // Nothing is logged on success here, unlike the origin-code lookup.
            return destinationList;	    	  
			}
		catch(Exception e)
			{
			cat.error("Exception in IVSDao.getDestinationListbyOriginType [" + typeCode + "]", e);
		    throw new DAOException("Exception in IVSDao.getDestinationListbyOriginType [" + typeCode + "]:\n",e);
			}
		finally
			{
		   closeResultSet(rs);
		   closeStatement(pstmt);
		   closeConnection(dbConnection);		        	               
			}
		}	
	
	/*  
	 * Retrieve a location by location code 
	 */
	public IVSLocation getLocationByCode(final String locationCode) throws Exception
	{
		// LOCATION_CODE is used as an exact match, and only the first row returned is read.
		String sql = "select LOCATION_CODE, LOCATION_NAME, LOCATION_TYPE_CODE from IVS_LOCATION_MZ where LOCATION_CODE = ?";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection dbConnection = null;
		
		try
		{
			dbConnection = this.getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement(sql);			
			pstmt.setString(1, locationCode);
            rs = pstmt.executeQuery();
            // The object is created before the row check, so an unknown code returns an
            // IVSLocation whose fields were never set rather than null; callers must check its
            // fields to tell a miss from a hit.
            IVSLocation location = new IVSLocation();
            if(rs.next())
            {
            	location.setLocationCode(rs.getString(1));
            	location.setLocationName(rs.getString(2));
            	location.setLocationTypeCode(rs.getString(3));
            }
            
            return location;	      
		}
		catch(Exception e)
		{
		       cat.error("Exception in IVSDao.getLocationByCode [" + locationCode + "]", e);
		       throw new DAOException("Exception in IVSDao.getLocationByCode [" + locationCode + "]:\n",e);
		}
		finally
		{
		   closeResultSet(rs);
		   closeStatement(pstmt);
		   closeConnection(dbConnection);		        	               
		}
	}

    /*
     * Retrieve Availability
     */
   public IVSAvailability getIVSAvailability(final String originCode, final String destinationCode) throws Exception
   	{     
       // Looks up the single availability rule for one origin and destination pair; both codes are
       // bound without trimming.
       String sql = "select ORIG_LOC_CODE,  DEST_LOC_CODE, AVAIL_DAYS_AFTER_ARRIVAL, AVAIL_TIME, INCLUDE_WEEKKENDS from IVS_AVAILABILITY_MZ where ORIG_LOC_CODE = ? AND DEST_LOC_CODE = ?";
       PreparedStatement pstmt = null;
       ResultSet rs = null;
       Connection dbConnection = null;
       IVSAvailability avail = null; 
       try
       	{   	        	
       	dbConnection = this.getConnection("jdbc/fssDB");
       	pstmt = dbConnection.prepareStatement(sql);        
       	pstmt.setString(1, originCode);
       	pstmt.setString(2, destinationCode);
           rs = pstmt.executeQuery();
           // As in getLocationByCode, a missing pair yields an empty IVSAvailability rather than
           // null.
           avail = new IVSAvailability();
           if(rs.next())
           	{  
           	avail.setOriginCode((rs.getString(1)));
           	avail.setDestinationCode(rs.getString(2));
           	// Days after arrival and time are copied as strings; this method does no conversion or
           	// validation.
           	avail.setAvailabilityNumDaysAfterArrival(rs.getString(3));
           	avail.setAvailabilityTime(rs.getString(4));
           	avail.setIncludeWeekends((rs.getString(5)));
           	}

           }
          catch(Exception e)
          	{
            cat.error("Exception in IVSDao.getIVSAvailability [" + avail + "]", e);
            throw new DAOException("Exception in IVSDao.getIVSAvailability [" + avail + "]:\n",e);
          	}       
          finally
          	{
             closeResultSet(rs);
             closeStatement(pstmt);
             closeConnection(dbConnection);
          	}            
          // The return sits after the finally block; it is reached only when the try block
          // completed, because the catch always throws.
          return avail;
   		}
     
    /*
     * Retrieve Cutoffs
     */
   public IVSCutOff getIVSCutOff(String originCode, String destinationCode, String SailDayOfTheWeek) throws DAOException
   	{
     // The query can return both the row for the given sail day and the 'ANY' fallback row, and
     // sorting SAIL_DAY_OF_WEEK in descending order decides which one comes first. For example,
     // with plain character ordering 'MONDAY' sorts after 'ANY' because 'M' > 'A', so the specific
     // day is read ahead of the fallback.
     String sql = "select ORIG_LOC_CODE,  DEST_LOC_CODE,  SAIL_DAY_OF_WEEK,  DRY_CUTOFF_DAYS_OR_WEEKS,  DRY_CUTOFF_DAY_OF_WEEK,  DRY_CUTOFF_WKS_PRIOR_TO_SAIL,  DRY_CUTOFF_TIME,  DRY_CUTOFF_DAYS_PRIOR_TO_SAIL,  DRY_CUTOFF_INCLUDE_WKENDS,  RFR_CUTOFF_DAYS_OR_WEEKS,  RFR_CUTOFF_DAY_OF_WEEK,  RFR_CUTOFF_WKS_PRIOR_TO_SAIL,  RFR_CUTOFF_TIME,  RFR_CUTOFF_DAYS_PRIOR_TO_SAIL,  RFR_CUTOFF_INCLUDE_WKENDS,  HAZ_CUTOFF_DAYS_OR_WEEKS,  HAZ_CUTOFF_DAY_OF_WEEK,  HAZ_CUTOFF_WKS_PRIOR_TO_SAIL,  HAZ_CUTOFF_TIME,  HAZ_CUTOFF_DAYS_PRIOR_TO_SAIL,  HAZ_CUTOFF_INCLUDE_WKENDS,  HZP_CUTOFF_DAYS_OR_WEEKS,  HZP_CUTOFF_DAY_OF_WEEK,  HZP_CUTOFF_WKS_PRIOR_TO_SAIL,  HZP_CUTOFF_TIME,  HZP_CUTOFF_DAYS_PRIOR_TO_SAIL,  HZP_CUTOFF_INCLUDE_WKENDS,  DOC_CUTOFF_DAYS_OR_WEEKS,  DOC_CUTOFF_DAY_OF_WEEK,  DOC_CUTOFF_WKS_PRIOR_TO_SAIL,  DOC_CUTOFF_TIME,  DOC_CUTOFF_DAYS_PRIOR_TO_SAIL,  DOC_CUTOFF_INCLUDE_WKENDS,  ITN_CUTOFF_DAYS_OR_WEEKS,  ITN_CUTOFF_DAY_OF_WEEK,  ITN_CUTOFF_WKS_PRIOR_TO_SAIL,  ITN_CUTOFF_TIME,  ITN_CUTOFF_DAYS_PRIOR_TO_SAIL,  ITN_CUTOFF_INCLUDE_WKENDS,  AMS_CUTOFF_DAYS_OR_WEEKS,  AMS_CUTOFF_DAY_OF_WEEK,  AMS_CUTOFF_WKS_PRIOR_TO_SAIL,  AMS_CUTOFF_TIME,  AMS_CUTOFF_DAYS_PRIOR_TO_SAIL,  AMS_CUTOFF_INCLUDE_WKENDS,  OVR_CUTOFF_DAYS_OR_WEEKS,  OVR_CUTOFF_DAY_OF_WEEK,  OVR_CUTOFF_WKS_PRIOR_TO_SAIL,  OVR_CUTOFF_TIME,  OVR_CUTOFF_DAYS_PRIOR_TO_SAIL,  OVR_CUTOFF_INCLUDE_WKENDS,  CHN_CUTOFF_DAYS_OR_WEEKS,  CHN_CUTOFF_DAY_OF_WEEK,  CHN_CUTOFF_WKS_PRIOR_TO_SAIL,  CHN_CUTOFF_TIME,  CHN_CUTOFF_DAYS_PRIOR_TO_SAIL,  CHN_CUTOFF_INCLUDE_WKENDS,  INL_CUTOFF_DAYS_OR_WEEKS,  INL_CUTOFF_DAY_OF_WEEK,  INL_CUTOFF_WKS_PRIOR_TO_SAIL,  INL_CUTOFF_TIME,  INL_CUTOFF_DAYS_PRIOR_TO_SAIL,  INL_CUTOFF_INCLUDE_WKENDS  from IVS_CUTOFF_MZ where ORIG_LOC_CODE = ? and DEST_LOC_CODE = ? and (SAIL_DAY_OF_WEEK = ? OR SAIL_DAY_OF_WEEK = 'ANY') order by SAIL_DAY_OF_WEEK DESC";
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      Connection dbConnection = null;
      IVSCutOff ivsCutOff = null;

      try
      	{      	
        dbConnection = this.getConnection("jdbc/fssDB");
        pstmt = dbConnection.prepareStatement(sql);        
        // The trims run inside the try block, so a null argument raises a NullPointerException
        // that is logged and rethrown as a DAOException.
        pstmt.setString(1, originCode.trim());
        pstmt.setString(2, destinationCode.trim());
        pstmt.setString(3, SailDayOfTheWeek.trim());
        rs = pstmt.executeQuery();
        
        // Rows may match the given sail day or 'ANY'; only the first row returned is used.

        if(rs.next())
        	{ 	
        	// ivsCutOff is only created when a row exists, so unlike the other lookups this method
        	// returns null when neither the given day nor 'ANY' matches.
        	ivsCutOff  = new IVSCutOff();                         
        	// The columns are three key fields followed by ten cutoff groups of six fields each
        	// (dry, reefer, haz, haz paper, doc, itn, ams, oversize, china, inland). Each group
        	// has the same order: days-or-weeks, day of week, weeks prior, time, days prior,
        	// include weekends. Group k, counted from zero, starts at column 4 + 6k; for example
        	// inland is k = 9, so it starts at 58. The SELECT list and these indexes must change
        	// together.
        	ivsCutOff.setOriginCode(rs.getString(1));
        	ivsCutOff.setDestinationCode(rs.getString(2));
        	ivsCutOff.setSailDayOfWeek(rs.getString(3));
        	ivsCutOff.setDryCutoffDaysOrWeeks(rs.getString(4));
        	ivsCutOff.setDryCutoffDayOfWeek(rs.getString(5));
        	ivsCutOff.setDryCutoffNumOfWeeksPriorToSailDay(rs.getString(6));
        	ivsCutOff.setDryCutoffTime(rs.getString(7));
        	ivsCutOff.setDryCutoffNumOfDaysPriorToSailDay(rs.getString(8));
        	ivsCutOff.setDryCutoffIncludeWeekends(rs.getString(9));
        	ivsCutOff.setReeferCutoffDaysOrWeeks(rs.getString(10));
        	ivsCutOff.setReeferCutoffDayOfWeek(rs.getString(11));
        	ivsCutOff.setReeferCutoffNumOfWeeksPriorToSailDay(rs.getString(12));
        	ivsCutOff.setReeferCutoffTime(rs.getString(13));
        	ivsCutOff.setReeferCutoffNumOfDaysPriorToSailDay(rs.getString(14));
        	ivsCutOff.setReeferCutoffIncludeWeekends(rs.getString(15));      
        	ivsCutOff.setHazCutoffDaysOrWeeks(rs.getString(16));
        	ivsCutOff.setHazCutoffDayOfWeek(rs.getString(17));
        	ivsCutOff.setHazCutoffNumOfWeeksPriorToSailDay(rs.getString(18));
        	ivsCutOff.setHazCutoffTime(rs.getString(19));
        	ivsCutOff.setHazCutoffNumOfDaysPriorToSailDay(rs.getString(20));
        	ivsCutOff.setHazCutoffIncludeWeekends(rs.getString(21));      
        	ivsCutOff.setHazPaperCutoffDaysOrWeeks(rs.getString(22));
        	ivsCutOff.setHazPaperCutoffDayOfWeek(rs.getString(23));
        	ivsCutOff.setHazPaperCutoffNumOfWeeksPriorToSailDay(rs.getString(24));
        	ivsCutOff.setHazPaperCutoffTime(rs.getString(25));
        	ivsCutOff.setHazPaperCutoffNumOfDaysPriorToSailDay(rs.getString(26));      
        	ivsCutOff.setHazPaperCutoffIncludeWeekends(rs.getString(27));
        	ivsCutOff.setDocCutoffDaysOrWeeks(rs.getString(28));
        	ivsCutOff.setDocCutoffDayOfWeek(rs.getString(29));
        	ivsCutOff.setDocCutoffNumOfWeeksPriorToSailDay(rs.getString(30));
        	ivsCutOff.setDocCutoffTime(rs.getString(31));
        	ivsCutOff.setDocCutoffNumOfDaysPriorToSailDay(rs.getString(32));      
        	ivsCutOff.setDocCutoffIncludeWeekends(rs.getString(33));
        	ivsCutOff.setItnCutoffDaysOrWeeks(rs.getString(34));
        	ivsCutOff.setItnCutoffDayOfWeek(rs.getString(35));
        	ivsCutOff.setItnCutoffNumOfWeeksPriorToSailDay(rs.getString(36));
        	ivsCutOff.setItnCutoffTime(rs.getString(37));
        	ivsCutOff.setItnCutoffNumOfDaysPriorToSailDay(rs.getString(38));      
        	ivsCutOff.setItnCutoffIncludeWeekends(rs.getString(39));
        	ivsCutOff.setAmsCutoffDaysOrWeeks(rs.getString(40));
        	ivsCutOff.setAmsCutoffDayOfWeek(rs.getString(41));
        	ivsCutOff.setAmsCutoffNumOfWeeksPriorToSailDay(rs.getString(42));
        	ivsCutOff.setAmsCutoffTime(rs.getString(43));
        	ivsCutOff.setAmsCutoffNumOfDaysPriorToSailDay(rs.getString(44));
        	ivsCutOff.setAmsCutoffIncludeWeekends(rs.getString(45));      
        	ivsCutOff.setOversizeCutoffDaysOrWeeks(rs.getString(46));
        	ivsCutOff.setOversizeCutoffDayOfWeek(rs.getString(47));
        	ivsCutOff.setOversizeCutoffNumOfWeeksPriorToSailDay(rs.getString(48));
        	ivsCutOff.setOversizeCutoffTime(rs.getString(49));
        	ivsCutOff.setOversizeCutoffNumOfDaysPriorToSailDay(rs.getString(50));      
        	ivsCutOff.setOversizeCutoffIncludeWeekends(rs.getString(51));
        	ivsCutOff.setChinaCutoffDaysOrWeeks(rs.getString(52));
        	ivsCutOff.setChinaCutoffDayOfWeek(rs.getString(53));
        	ivsCutOff.setChinaCutoffNumOfWeeksPriorToSailDay(rs.getString(54));
        	ivsCutOff.setChinaCutoffTime(rs.getString(55));
        	ivsCutOff.setChinaCutoffNumOfDaysPriorToSailDay(rs.getString(56));      
        	ivsCutOff.setChinaCutoffIncludeWeekends(rs.getString(57));
        	ivsCutOff.setInlandCutoffDaysOrWeeks(rs.getString(58));
        	ivsCutOff.setInlandCutoffDayOfWeek(rs.getString(59));
        	ivsCutOff.setInlandCutoffNumOfWeeksPriorToSailDay(rs.getString(60));
        	ivsCutOff.setInlandCutoffTime(rs.getString(61));
        	ivsCutOff.setInlandCutoffNumOfDaysPriorToSailDay(rs.getString(62));      
        	ivsCutOff.setInlandCutoffIncludeWeekends(rs.getString(63));
        	}               
         
        }
       catch(Exception e)
       	{
         // The log and exception messages carry the untrimmed inputs exactly as the caller passed
         // them.
         cat.error("Exception in IVSDao.getIVSCutOff [" + originCode + ", " + destinationCode + ", " + SailDayOfTheWeek + "]", e);
         throw new DAOException("Exception in IVSDao.getIVSCutOff [" + originCode + ", " + destinationCode + ", " + SailDayOfTheWeek + "]:\n",e);
       	}       
      finally
      	{
         closeResultSet(rs);
         closeStatement(pstmt);
         closeConnection(dbConnection);
      	}              
      return ivsCutOff;
   	}   
   }
