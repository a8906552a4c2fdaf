/*
 * Stores and reads vessel draft figures through a jdbc/fssDB connection. saveDraft writes arrival
 * and sailing drafts into acoe_draft for each qualifying voyage of a port event, inserting or
 * updating as needed. getDrafts reads the acoe_draft row for a departure event's first voyage, or
 * builds a zero-filled default when there is none. getExportDrafts copies every mt_draft row into
 * DraftsExportViewBean objects, and insertExportDrafts writes such beans into mt_draft in one
 * transaction. Each method opens its own connection and closes its statements and connection in a
 * finally block, so no state is shared between calls.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.AcoeDraft;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.view.DraftsExportViewBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DraftsDAO extends DAO
{
	private static final Logger cat = Logger.getLogger(DraftsDAO.class);

	/**
	 * Writes the same arrivalDraft and sailingDraft to each qualifying voyage of event, keyed by
	 * the event's port code, vessel name, voyage number and direction, plus the date parameter as
	 * the departure timestamp; the event's own time plays no part in the key.
	 */
	public void saveDraft(PortEvent event, int arrivalDraft,int sailingDraft, Date date, PortEvent dep) throws DAOException
	{
		boolean isValid = false;
		Connection dbConnection = null;
		PreparedStatement pstmtSelect = null;
		PreparedStatement pstmtInsert = null;
		PreparedStatement pstmtUpdate = null;
		
		ResultSet rs = null;
		// A null date fails here with NullPointerException, before the try, so the caller gets it
		// unwrapped rather than as a DAOException.
		Timestamp departureDate = new Timestamp(date.getTime());

		try
		{
			dbConnection = getConnection("jdbc/fssDB");
			
			// The three statements are prepared once and reused for every voyage, and each use
			// clears and rebinds all of its parameters.
			pstmtUpdate = dbConnection.prepareStatement("update acoe_draft "
													   +" set arrival_draft = ?, "
													   +" sailing_draft = ? "
													   +" where port = ? " 
													   +" and vessel = ? "
													   +" and voyage_number = ? "
													   +" and direction = ? "
													   +" and departure_date = ? ");
			

			pstmtInsert = dbConnection.prepareStatement("insert into acoe_draft "
			 						 +" (port, vessel, voyage_number, direction, arrival_draft,sailing_draft, departure_date) "
			 						 +" values (?,?,?,?,?,?,?) ");
			
			pstmtSelect = dbConnection.prepareStatement("select count(*) from ACOE_DRAFT "
													  +" where port = ? " 
													  +" and vessel = ? "
													  +" and voyage_number = ? "
													  +" and direction = ? "
													  +" and departure_date = ? ");
			
			String portCode = event.getPort().getCode();
			String vesselCode = event.getVessel().getName();
			for(Iterator i = event.getVoyages().iterator(); i.hasNext();)
			{
				Voyage voyage = (Voyage)i.next();
				// Reset for each voyage so that a skip decided for one voyage does not carry over
				// to the next one.
				isValid = true;
				if(dep != null)
				{
					for(Iterator j = dep.getVoyages().iterator(); j.hasNext();)
					{
						Voyage depVoyage = (Voyage)j.next();
						// A voyage is skipped when dep carries the next voyage number in the same
						// direction, compared ignoring case: event voyage 12 "N" with a dep voyage
						// 13 "n" is not written, while 12 "N" against 14 "N" or 13 "S" is written.
						if((voyage.getVoyageID().getNumber() == depVoyage.getVoyageID().getNumber() - 1) 
							&& (voyage.getVoyageID().getDirection().equalsIgnoreCase(depVoyage.getVoyageID().getDirection())))
						{
							isValid = false;	
						}	
					}
				}
				if(isValid)
				{
					int voyageNumber = voyage.getVoyageID().getNumber();
					String direction = voyage.getVoyageID().getDirection();
		            int count = 0;
					pstmtSelect.clearParameters();
					pstmtSelect.setString(1,portCode);
					pstmtSelect.setString(2,vesselCode);
					pstmtSelect.setInt(3,voyageNumber);
					pstmtSelect.setString(4,direction);
					pstmtSelect.setTimestamp(5,departureDate);
					rs = null;
					rs = pstmtSelect.executeQuery();
					// count(*) always yields exactly one row, so the result of next() is not
					// checked; a count of zero means no row exists yet for this key.
					rs.next();
				    count = rs.getInt(1);
						
					// Insert for a new key, otherwise update the existing rows; the update binds
					// the two drafts first because they come before the key columns in its SQL.
					if(count == 0)
					{
						pstmtInsert.clearParameters();
						pstmtInsert.setString(1,portCode);
						pstmtInsert.setString(2,vesselCode);
						pstmtInsert.setInt(3,voyageNumber);
						pstmtInsert.setString(4,direction);
						pstmtInsert.setInt(5,arrivalDraft);
						pstmtInsert.setInt(6,sailingDraft);
						pstmtInsert.setTimestamp(7,departureDate);
						rs = null;
						pstmtInsert.execute();
					}
					else
					{
						pstmtUpdate.clearParameters();
						pstmtUpdate.setInt(1,arrivalDraft);	
						pstmtUpdate.setInt(2,sailingDraft);	
						pstmtUpdate.setString(3,portCode);	
						pstmtUpdate.setString(4,vesselCode);
						pstmtUpdate.setInt(5,voyageNumber);
						pstmtUpdate.setString(6,direction);
						pstmtUpdate.setTimestamp(7,departureDate);
						rs = null;
						pstmtUpdate.execute();
					}
				}	
			}
		    	
		}
		catch(SQLException e)
		{
			cat.error("DraftsDAO: SQLException while updating acoe_draft",e);
			throw new DAOException("DraftsDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("DraftsDAO: General Exception while updating acoe_draft",e);
			throw new DAOException("DraftsDAO: Exception during select:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(pstmtSelect);
			closeStatement(pstmtUpdate);
			closeStatement(pstmtInsert);	
			closeConnection(dbConnection);
		}
	}
	
	/**
	 * Only the first voyage of dep forms the key, and the departure timestamp comes from dep's own
	 * time rather than from a separate parameter as in saveDraft.
	 */
	public AcoeDraft getDrafts(DepartureEvent dep) throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement pstmtSelect = null;
		PreparedStatement pstmtCount = null;
		
		ResultSet rs = null;
		
		//Port Code
		String portCode = dep.getPort().getCode();
		//Vessel Name
		String vesselCode = dep.getVessel().getName();
		//Voyage Number
		Voyage voyage = (Voyage)dep.getVoyages().get(0);
		int voyageNumber = voyage.getVoyageID().getNumber();
		String direction = voyage.getVoyageID().getDirection();
		
		AcoeDraft acoeDraft = new AcoeDraft();
		
		Timestamp departureDate = new Timestamp(dep.getTime().getTime());
		
		
		try
		{
			dbConnection = getConnection("jdbc/fssDB");
			
			//Check if there are any records
			pstmtCount = dbConnection.prepareStatement("select count(*) from ACOE_DRAFT "
													  +" where port = ? " 
													  +" and vessel = ? "
													  +" and voyage_number = ? "
													  +" and direction = ? "
													  +" and departure_date = ?");
			
			
			pstmtCount.setString(1,portCode);
			pstmtCount.setString(2,vesselCode);
			pstmtCount.setInt(3,voyageNumber);
			pstmtCount.setString(4,direction);
			pstmtCount.setTimestamp(5,departureDate);
			
			rs = pstmtCount.executeQuery();
			rs.next();
		    int count = rs.getInt(1);
			
		    // With no stored row the caller still gets a filled AcoeDraft: the key fields come
		    // from dep and both drafts are 0, so a zero draft and a missing row look the same to
		    // the caller.
		    if(count == 0)
		    { 
		       acoeDraft.setPort(portCode);
		       acoeDraft.setVessel(vesselCode);
		       acoeDraft.setVoyageNumber(voyageNumber);
		       acoeDraft.setDirection(direction);
		       acoeDraft.setArrivalDraft(0);
		       acoeDraft.setSailingDraft(0);
		       acoeDraft.setDepartureDate(dep.getTime());		 
		    }
		    else
		    {	
		    	// The row is read by column position 1 to 8, so this mapping depends on the
		    	// table's column order; if several rows match, the values of the last row read
		    	// win.
		    	pstmtSelect = dbConnection.prepareStatement("select * from ACOE_DRAFT "
						  +" where port = ? " 
						  +" and vessel = ? "
						  +" and voyage_number = ? "
						  +" and direction = ? "
						  +" and departure_date = ? ");
		    	pstmtSelect.setString(1,portCode);
		    	pstmtSelect.setString(2,vesselCode);
				pstmtSelect.setInt(3,voyageNumber);
				pstmtSelect.setString(4,direction);
				pstmtSelect.setTimestamp(5,departureDate);
				
				rs = pstmtSelect.executeQuery();
		 
				while(rs.next())
				{
				   acoeDraft.setPort(rs.getString(1));
				   acoeDraft.setVessel(rs.getString(2));
				   acoeDraft.setVoyageNumber(rs.getInt(3));
				   acoeDraft.setDirection(rs.getString(4));
				   acoeDraft.setArrivalDraft(rs.getInt(5));
				   acoeDraft.setSailingDraft(rs.getInt(6));
				   acoeDraft.setWtRecid(rs.getInt(7));
				   acoeDraft.setDepartureDate(rs.getDate(8));		      
				}
		    } 
		}
		
		catch(SQLException e)
		{
			cat.error("DraftsDAO: SQLException while reading acoe_draft",e);
			throw new DAOException("DraftsDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("DraftsDAO: General Exception while reading acoe_draft",e);
			throw new DAOException("DraftsDAO: Exception during select:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(pstmtSelect);
			closeStatement(pstmtCount);
			closeConnection(dbConnection);
		}
		return acoeDraft;
	}
	
	
	/**
	 * Returns one bean per mt_draft row, mapped by column position; an empty table yields an empty
	 * list, never null.
	 */
	public List getExportDrafts() throws DAOException
	{
			List list = new ArrayList();
			Connection dbConnection = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try
			{
					dbConnection = getConnection("jdbc/fssDB");
					dbConnection.setAutoCommit(false);
					pstmt = dbConnection.prepareStatement("select * from mt_draft ");
	
					rs = pstmt.executeQuery();
					
	
					while ( rs.next() )
					{
							DraftsExportViewBean devb = new DraftsExportViewBean();
							devb.setEventId( rs.getInt( 1 ) );
							devb.setEventDateTime( rs.getDate( 2 ) );
							devb.setPortCode( rs.getString( 3 ) );
							devb.setVesselCode( rs.getString( 4 ) );
							devb.setVoyageNumber( rs.getInt( 5 ) );
							devb.setVoyageDirection( rs.getString( 6 ) );
							devb.setArrivalDraft( rs.getInt( 7 ) );
							devb.setSailingDraft( rs.getInt( 8 ) );
							list.add(devb);
					}
					closeResultSet(rs);
					
			}
			catch (SQLException e)
			{
					
					cat.error("DraftsDAO: SQLException while selecting mt_draft ",e);
					throw new DAOException( "DraftsDAO: SQLException during select:\n " + e);
			}
			finally
			{
					closeStatement( pstmt );
					closeConnection(dbConnection);
			}
		return list;
	}
	/**
	 * Inserts every bean in list within a single transaction; list must not be null, since its
	 * iterator is taken before the try.
	 */
	public void insertExportDrafts(List list) throws DAOException
	{
			Connection dbConnection = null;
			PreparedStatement pstmt = null;
			Iterator i = list.iterator();
			boolean done = false;
			try
			{
					dbConnection = getConnection("jdbc/fssDB");
					dbConnection.setAutoCommit(false);
					pstmt = dbConnection.prepareStatement("insert into mt_draft "
						 								+" (port_event_id, port_event_date_time, "
													+" port_code, vessel_code, voyage_number_code, "
													+" voyage_direction, arrival_draft, departure_draft) "
													+" values ( ?, ?, ?, ?, ?, ?, ?, ?) ");
											
					while(i.hasNext())
					{
							DraftsExportViewBean devb = (DraftsExportViewBean)i.next();
							pstmt.setInt( 1, devb.getEventId() );
							// The event time is bound as a java.sql.Date, and the voyage number is
							// bound as text, so 42 becomes "42"; a null event time throws here and
							// reaches the general catch, which leads to a rollback.
							pstmt.setDate( 2, new java.sql.Date( devb.getEventDateTime().getTime() ) );
							pstmt.setString( 3, devb.getPortCode() );
							pstmt.setString( 4, devb.getVesselCode() );
							pstmt.setString( 5, Integer.toString( devb.getVoyageNumber() ));
							pstmt.setString( 6, devb.getVoyageDirection() );
							pstmt.setInt( 7, devb.getArrivalDraft() );
							pstmt.setInt( 8, devb.getSailingDraft() );
							
										
							pstmt.executeUpdate();
					}
					// Set only after the last row is inserted, so any failure leaves it false and
					// the finally block rolls back; if the third of five beans fails, the first
					// two inserts are undone as well.
					done = true;
			}
			catch(SQLException e)
			{
					cat.error("DraftsDAO: SQLException while inserting draft",e);
					throw new DAOException("DraftsDAO: SQLException during insert:\n" + e);
			}
			catch(Exception e)
			{
					cat.error("DraftsDAO: General Exception while inserting draft",e);
					throw new DAOException("DraftsDAO: Exception during insert:\n" + e);
			}
			finally
			{
					closeStatement(pstmt);
					try
					{	
						// Commit or rollback has to come before autocommit is switched back on,
						// because under JDBC re-enabling autocommit mid-transaction would commit
						// the pending inserts even after a failure.
						if(dbConnection != null && done)
							dbConnection.commit();
						else if(dbConnection != null)
							dbConnection.rollback();
						
						if(dbConnection != null)
							dbConnection.setAutoCommit(true);
					}
					catch(SQLException e)
					{
						cat.error("DraftsDAO: SQLException while inserting draft", e);
						throw new DAOException("DraftsDAO: SQLException turning on auto commit:\n" + e);
					}
					finally
					{
						closeConnection(dbConnection);
					}
				
					closeConnection(dbConnection);
					
			}
					
	}
}
