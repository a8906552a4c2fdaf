/*
 * Reads and writes vessel, trade and trade-override rows over JDBC, with every data method taking
 * its own connection from the jdbc/dataloadDS data source and releasing its statement and
 * connection in a finally block. Lookups map rows to MultiTradeVessel, MultiTradeTrade and
 * TradeOverride objects. The two override lookups call getVessel and getTrade for each row to
 * build name(code) display labels. Write methods commit explicitly and report their outcome in a
 * list holding a message followed by a severity of "info" or "error". Failures are logged and
 * rethrown as DAOException.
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

/**
 * Data Access Class for multi-trade vessels, trades and trade overrides.
 * 
 */
public class TradeOverrideDAO extends DAO
{
	// Constants
	private static final String CONNECTION_STRING = "jdbc/dataloadDS";

   /**
	 * Constructor.
	 */
	public TradeOverrideDAO() throws DAOException
	{ }
	
	
	/**
	 * Returns every MZ_ITINERARY_VESSEL row as a MultiTradeVessel, sorted by VESSEL_CODE
	 * ascending; an empty table gives an empty list rather than null.
	 */
	public List getVessels() throws DAOException
	{
		Connection dbConnection = null;
		Statement stmt = null;
		java.sql.ResultSet rs = null;

		try
		{
			// Each call takes a fresh connection, which the finally block hands to closeConnection
			// whether the query succeeds or throws.
			dbConnection = getConnection(CONNECTION_STRING);
			stmt = dbConnection.createStatement();
			// A plain Statement is enough here because the query has no parameters.
			String sql = " SELECT VESSEL_ID, VESSEL_CODE, VESSEL_NAME FROM MZ_ITINERARY_VESSEL ORDER BY VESSEL_CODE ASC";
			rs = stmt.executeQuery(sql);

			List vesselList = new ArrayList();
			while (rs.next()) 
			{
				String vesselId = rs.getString("VESSEL_ID");
				String vesselCode = rs.getString("VESSEL_CODE");
				String vesselName = rs.getString("VESSEL_NAME");
				vesselList.add(new MultiTradeVessel(vesselId, vesselCode, vesselName));
			}
			return vesselList;
			
		}
		catch(SQLException e)
		{
			// SQL errors are logged and rethrown as DAOException carrying the exception text; the
			// second catch does the same for any other Exception, so callers get DAOException for
			// either kind of failure.
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			// Resources are closed in the reverse order of opening: result set, then statement,
			// then connection.
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
	
/**
 * Looks up one vessel by VESSEL_ID through a bound parameter. When no row matches, a
 * default-constructed MultiTradeVessel is returned instead of null, so callers have to inspect its
 * fields rather than test for null. Only the first row read is used.
 */
public MultiTradeVessel getVessel(String vId) throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try
		{
			dbConnection = getConnection(CONNECTION_STRING);
			String sql = " SELECT VESSEL_ID, VESSEL_CODE, VESSEL_NAME FROM MZ_ITINERARY_VESSEL WHERE VESSEL_ID = ?";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, vId);
			rs = stmt.executeQuery();

			// Placeholder result for the no-match case; it is replaced only when rs.next() finds a
			// row.
			MultiTradeVessel vessel = new MultiTradeVessel();
			if (rs.next()) 
			{
				String vesselId = rs.getString("VESSEL_ID");
				String vesselCode = rs.getString("VESSEL_CODE");
				String vesselName = rs.getString("VESSEL_NAME");
				vessel = new MultiTradeVessel(vesselId, vesselCode, vesselName);
			}
			return vessel;
			
		}
		catch(SQLException e)
		{
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
/**
 * Same lookup as getVessel but keyed on VESSEL_CODE, the column insertVessel checks before
 * inserting; an unknown code also yields the default MultiTradeVessel.
 */
public MultiTradeVessel getVesselC(String vCode) throws DAOException
{
	Connection dbConnection = null;
	PreparedStatement stmt = null;
	java.sql.ResultSet rs = null;

	try
	{
		dbConnection = getConnection(CONNECTION_STRING);
		String sql = " SELECT VESSEL_ID, VESSEL_CODE, VESSEL_NAME FROM MZ_ITINERARY_VESSEL WHERE VESSEL_CODE = ?";
		stmt = dbConnection.prepareStatement(sql);
		stmt.setString(1, vCode);
		rs = stmt.executeQuery();

		MultiTradeVessel vessel = new MultiTradeVessel();
		if (rs.next()) 
		{
			String vesselId = rs.getString("VESSEL_ID");
			String vesselCode = rs.getString("VESSEL_CODE");
			String vesselName = rs.getString("VESSEL_NAME");
			vessel = new MultiTradeVessel(vesselId, vesselCode, vesselName);
		}
		return vessel;
		
	}
	catch(SQLException e)
	{
		cat.error("TradeOverrideDAO: SQLException", e);
		throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
	}
	catch(Exception e)
	{
		cat.error("TradeOverrideDAO: Exception", e);
		throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
	}
	finally
	{
		closeResultSet(rs);
		closeStatement(stmt);
		closeConnection(dbConnection);
	}

}
	
	/**
	 * Trade counterpart of getVessels: all MZ_TRADE rows ordered by TRADE_CODE, each mapped to a
	 * MultiTradeTrade.
	 */
	public List getTrades() throws DAOException
	{
		Connection dbConnection = null;
		Statement stmt = null;
		java.sql.ResultSet rs = null;

		try
		{
			dbConnection = getConnection(CONNECTION_STRING);
			stmt = dbConnection.createStatement();
			String sql = " SELECT TRADE_ID, TRADE_CODE, TRADE_NAME FROM MZ_TRADE ORDER BY TRADE_CODE ASC";
			rs = stmt.executeQuery(sql);

			List tradeList = new ArrayList();
			while (rs.next()) 
			{
				String tradeId = rs.getString("TRADE_ID");
				String tradeCode = rs.getString("TRADE_CODE");
				String tradeName = rs.getString("TRADE_NAME");
				tradeList.add(new MultiTradeTrade(tradeId, tradeCode, tradeName));
			}
			return tradeList;
			
		}
		catch(SQLException e)
		{
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
	
/**
 * Finds a trade by TRADE_ID and, like getVessel, returns a default MultiTradeTrade when nothing
 * matches. Both override lookups call this once per override row.
 */
public MultiTradeTrade getTrade(String tId) throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try
		{
			dbConnection = getConnection(CONNECTION_STRING);
			String sql = " SELECT TRADE_ID, TRADE_CODE, TRADE_NAME FROM MZ_TRADE WHERE TRADE_ID = ?";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, tId);
			rs = stmt.executeQuery();

			MultiTradeTrade trade = new MultiTradeTrade();
			if (rs.next()) 
			{
				String tradeId = rs.getString("TRADE_ID");
				String tradeCode = rs.getString("TRADE_CODE");
				String tradeName = rs.getString("TRADE_NAME");
				trade = new MultiTradeTrade(tradeId, tradeCode, tradeName);
			}
			return trade;
			
		}
		catch(SQLException e)
		{
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
/**
 * Same as getTrade but keyed on TRADE_CODE, the column insertTrade checks before inserting; an
 * unknown code yields the default MultiTradeTrade.
 */
public MultiTradeTrade getTradeC(String tCode) throws DAOException
{
	Connection dbConnection = null;
	PreparedStatement stmt = null;
	java.sql.ResultSet rs = null;

	try
	{
		dbConnection = getConnection(CONNECTION_STRING);
		String sql = " SELECT TRADE_ID, TRADE_CODE, TRADE_NAME FROM MZ_TRADE WHERE TRADE_CODE = ?";
		stmt = dbConnection.prepareStatement(sql);
		stmt.setString(1, tCode);
		rs = stmt.executeQuery();

		MultiTradeTrade trade = new MultiTradeTrade();
		if (rs.next()) 
		{
			String tradeId = rs.getString("TRADE_ID");
			String tradeCode = rs.getString("TRADE_CODE");
			String tradeName = rs.getString("TRADE_NAME");
			trade = new MultiTradeTrade(tradeId, tradeCode, tradeName);
		}
		return trade;
		
	}
	catch(SQLException e)
	{
		cat.error("TradeOverrideDAO: SQLException", e);
		throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
	}
	catch(Exception e)
	{
		cat.error("TradeOverrideDAO: Exception", e);
		throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
	}
	finally
	{
		closeResultSet(rs);
		closeStatement(stmt);
		closeConnection(dbConnection);
	}

}
	/**
	 * Lists all overrides for one vessel. For each row it calls getVessel and getTrade, each of
	 * which opens its own connection while this method's connection and result set stay open. With
	 * 3 override rows, one call therefore makes 6 extra lookups, each on its own connection.
	 */
	public ArrayList getTradeOverrideByVesselId(String vId) throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try
		{
			dbConnection = getConnection(CONNECTION_STRING);
			String sql = " SELECT TRADE_ID, VESSEL_ID,EFFECTIVE_VOYAGE,EFFECTIVE_DIRECTION,INEFFECTIVE_VOYAGE,INEFFECTIVE_DIRECTION,NOTE " +
				" FROM MT_TRADE_OVERRIDE " +
				" WHERE VESSEL_ID = ?";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, vId);
			rs = stmt.executeQuery();

			ArrayList toList = new ArrayList();
			MultiTradeVessel v = new MultiTradeVessel();
			MultiTradeTrade t = new MultiTradeTrade();
			while (rs.next()) 
			{
				String vesselId = rs.getString("VESSEL_ID");
				// If the vessel row no longer exists, getVessel returns the default object and the
				// label is built from whatever that object's getters return.
				v = this.getVessel(vesselId);
				// Label is name(code); for example, vessel name Aurora with code AUR gives
				// "Aurora(AUR)". The trade label two lines below is built the same way.
				String vesselStr = v.getVesselName()+"("+v.getVesselCode()+")";
				String tradeId = rs.getString("TRADE_ID");
				t = this.getTrade(tradeId);
				String tradeStr = t.getTradeName()+"("+t.getTradeCode()+")";
				// Null columns become empty strings, so TradeOverride receives no nulls for these
				// five fields. Only the two voyage values are trimmed; directions and note are
				// passed on as stored.
				String effVoy = "";
				String effDir = "";
				String inEffVoy = "";
				String inEffDir = "";
				String note = "";
				if (rs.getString("EFFECTIVE_VOYAGE") != null)
					effVoy = rs.getString("EFFECTIVE_VOYAGE").trim();
				if (rs.getString("EFFECTIVE_DIRECTION") != null)
					effDir = rs.getString("EFFECTIVE_DIRECTION");
				if (rs.getString("INEFFECTIVE_VOYAGE") != null)
					inEffVoy = rs.getString("INEFFECTIVE_VOYAGE").trim();
				if (rs.getString("INEFFECTIVE_DIRECTION") != null)
					inEffDir = rs.getString("INEFFECTIVE_DIRECTION");
				if (rs.getString("NOTE") != null)
					note = rs.getString("NOTE");
				// Constructor order is vessel id, trade id, vessel label, trade label, then
				// effective voyage and direction, ineffective voyage and direction, and note.
				toList.add(new TradeOverride( vesselId, tradeId, vesselStr, tradeStr,
					effVoy , effDir , inEffVoy , inEffDir, note));
			}
			return toList;
			
		}
		catch(SQLException e)
		{
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
	
	/**
	 * Same mapping as getTradeOverrideByVesselId but filtered on TRADE_ID, so the returned rows
	 * share one trade and may span several vessels; it makes the same two extra lookups per row.
	 */
	public ArrayList getTradeOverrideByTradeId(String tId) throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;

		try
		{
			dbConnection = getConnection(CONNECTION_STRING);
			String sql = " SELECT TRADE_ID, VESSEL_ID,EFFECTIVE_VOYAGE,EFFECTIVE_DIRECTION,INEFFECTIVE_VOYAGE,INEFFECTIVE_DIRECTION,NOTE " +
					" FROM MT_TRADE_OVERRIDE " +
					" WHERE TRADE_ID = ?";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, tId);
			rs = stmt.executeQuery();

			ArrayList toList = new ArrayList();
			MultiTradeVessel v = new MultiTradeVessel();
			MultiTradeTrade t = new MultiTradeTrade();
			while (rs.next()) 
			{
				String vesselId = rs.getString("VESSEL_ID");
				v = this.getVessel(vesselId);
				String vesselStr = v.getVesselName()+"("+v.getVesselCode()+")";
				String tradeId = rs.getString("TRADE_ID");
				t = this.getTrade(tradeId);
				String tradeStr = t.getTradeName()+"("+t.getTradeCode()+")";
				String effVoy = "";
				String effDir = "";
				String inEffVoy = "";
				String inEffDir = "";
				String note = "";
				if (rs.getString("EFFECTIVE_VOYAGE") != null)
					effVoy = rs.getString("EFFECTIVE_VOYAGE").trim();
				if (rs.getString("EFFECTIVE_DIRECTION") != null)
					effDir = rs.getString("EFFECTIVE_DIRECTION");
				if (rs.getString("INEFFECTIVE_VOYAGE") != null)
					inEffVoy = rs.getString("INEFFECTIVE_VOYAGE").trim();
				if (rs.getString("INEFFECTIVE_DIRECTION") != null)
					inEffDir = rs.getString("INEFFECTIVE_DIRECTION");
				if (rs.getString("NOTE") != null)
					note = rs.getString("NOTE");
				toList.add(new TradeOverride( vesselId, tradeId, vesselStr, tradeStr,
					effVoy , effDir , inEffVoy , inEffDir, note));
			}
			return toList;
			
		}
		catch(SQLException e)
		{
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
	
	/**
	 * Inserts a vessel only when no row already has the same VESSEL_CODE. The INSERT ... SELECT
	 * FROM DUAL WHERE NOT EXISTS form folds the check into the insert, so executeUpdate returns 1
	 * when a row is added and 0 when the code exists. The new VESSEL_ID comes from
	 * MULTITRADE_VESSEL_SEQ, so any id already set on vs is ignored.
	 */
	public ArrayList insertVessel(MultiTradeVessel vs) throws DAOException
	{
		ArrayList msgList = new ArrayList();
		String msg = "";
		String severity = "";
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		int count = 0;

		try
		{
			// Same data source name as CONNECTION_STRING, written out as a literal.
			dbConnection = getConnection("jdbc/dataloadDS");
			// The code is bound twice: position 1 for the inserted value and position 3 for the
			// NOT EXISTS test. Both must carry the same value, or the duplicate check would test a
			// different code from the one inserted.
			String sql = " INSERT INTO MZ_ITINERARY_VESSEL (VESSEL_ID, VESSEL_CODE, VESSEL_NAME) "+
						" SELECT MULTITRADE_VESSEL_SEQ.NEXTVAL, ?, ? "+
						" FROM DUAL WHERE NOT EXISTS (SELECT * FROM MZ_ITINERARY_VESSEL WHERE VESSEL_CODE = ?)";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, vs.getVesselCode());
			stmt.setString(2, vs.getVesselName());
			stmt.setString(3, vs.getVesselCode());
			count = stmt.executeUpdate();
			// Commit runs before the count is examined, so it also runs when nothing was inserted.
			dbConnection.commit();
			
			// On this path the list holds exactly two entries. For example, name Aurora, code AUR
			// and count 1 give "Aurora(AUR) vessel inserted successfully!" followed by "info".
			if (count == 1)
			{
				msg = vs.getVesselName()+"("+vs.getVesselCode()+")"+" vessel inserted successfully!";
				severity = "info";
				msgList.add(msg);
				msgList.add(severity);
			}
			else if (count == 0)
			{
				msg = "Insert Failed. Vessel "+vs.getVesselCode()+" already exists!";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}
			else
			{
				// Any count other than 0 or 1 is reported as a generic failure after the commit
				// has already run.
				msg = "Insert operation failed.";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}
				
			return msgList;
			
		}
		catch(SQLException e)
		{
			msg = "Insert Failed (SQL Exception).";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			msg = "Insert Failed (Exception).";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
	
	/**
	 * Trade version of insertVessel. TRADE_CODE must not already exist, TRADE_ID is drawn from
	 * MULTITRADE_TRADE_SEQ, and the result is the same message-then-severity pair.
	 */
	public ArrayList insertTrade(MultiTradeTrade ts) throws DAOException
	{
		ArrayList msgList = new ArrayList();
		String msg = "";
		String severity = "";
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		int count = 0;

		try
		{
			dbConnection = getConnection("jdbc/dataloadDS");
			// As in insertVessel, positions 1 and 3 both take the trade code, and position 2 takes
			// the name.
			String sql = " INSERT INTO MZ_TRADE (TRADE_ID, TRADE_CODE, TRADE_NAME) "+
						" SELECT MULTITRADE_TRADE_SEQ.NEXTVAL, ?, ? "+
						" FROM DUAL WHERE NOT EXISTS (SELECT * FROM MZ_TRADE WHERE TRADE_CODE = ?)";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, ts.getTradeCode());
			stmt.setString(2, ts.getTradeName());
			stmt.setString(3, ts.getTradeCode());
			count = stmt.executeUpdate();
			dbConnection.commit();
			
			if (count == 1)
			{
				msg = ts.getTradeName()+"("+ts.getTradeCode()+")"+" trade inserted successfully!";
				severity = "info";
				msgList.add(msg);
				msgList.add(severity);
			}
			else if (count == 0)
			{
				// With code T1 already present, the message reads "Insert Failed. Trade T1 already
				// exists!".
				msg = "Insert Failed. Trade "+ts.getTradeCode()+" already exists!";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}
			else
			{
				msg = "Insert operation failed.";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}
				
			return msgList;
			
		}
		catch(SQLException e)
		{
			msg = "Insert Failed (SQL Exception).";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			msg = "Insert Failed (Exception).";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
	
	/**
	 * Rewrites the code and name of the vessel whose VESSEL_ID equals vs.getVesselId(); the id
	 * itself is never changed. The new code is written without the NOT EXISTS test that
	 * insertVessel applies.
	 */
	public ArrayList updateVessel(MultiTradeVessel vs) throws DAOException
	{
		ArrayList msgList = new ArrayList();
		String msg = "";
		String severity = "";
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		int count = 0;

		try
		{
			dbConnection = getConnection("jdbc/dataloadDS");
			String sql = " UPDATE MZ_ITINERARY_VESSEL SET VESSEL_CODE = ?,VESSEL_NAME = ? WHERE VESSEL_ID = ?";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, vs.getVesselCode());
			stmt.setString(2, vs.getVesselName());
			stmt.setString(3, vs.getVesselId());
			count = stmt.executeUpdate();
			dbConnection.commit();
			
			// Only counts 0 and 1 add a message; with any other count the list comes back empty.
			if (count == 1)
			{
				// The success text names only the new code, for example "AUR vessel updated
				// successfully!".
				msg = vs.getVesselCode()+" vessel updated successfully!";
				severity = "info";
				msgList.add(msg);
				msgList.add(severity);
			}
			else if (count == 0)
			{
				msg = "Update Failed.";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}
				
			return msgList;
			
		}
		catch(SQLException e)
		{
			msg = "Update Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			msg = "Update Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}

/**
 * Trade counterpart of updateVessel: TRADE_ID selects the row, and TRADE_CODE and TRADE_NAME are
 * overwritten without any duplicate-code test.
 */
public ArrayList updateTrade(MultiTradeTrade t) throws DAOException
{
	ArrayList msgList = new ArrayList();
	String msg = "";
	String severity = "";
	Connection dbConnection = null;
	PreparedStatement stmt = null;
	int count = 0;

	try
	{
		dbConnection = getConnection("jdbc/dataloadDS");
		String sql = " UPDATE MZ_TRADE SET TRADE_CODE = ?,TRADE_NAME = ? WHERE TRADE_ID = ?";
		stmt = dbConnection.prepareStatement(sql);
		stmt.setString(1, t.getTradeCode());
		stmt.setString(2, t.getTradeName());
		stmt.setString(3, t.getTradeId());
		count = stmt.executeUpdate();
		dbConnection.commit();
		
		// As in updateVessel, only counts 0 and 1 produce a message pair; any other count leaves
		// the list empty.
		if (count == 1)
		{
			msg = t.getTradeCode()+" trade updated successfully!";
			severity = "info";
			msgList.add(msg);
			msgList.add(severity);
		}
		else if (count == 0)
		{
			msg = "Update Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
		}
			
		return msgList;
		
	}
	catch(SQLException e)
	{
		msg = "Update Failed.";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: SQLException", e);
		throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
	}
	catch(Exception e)
	{
		msg = "Update Failed.";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: Exception", e);
		throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
	}
	finally
	{
		closeStatement(stmt);
		closeConnection(dbConnection);
	}

}

/**
 * Removes a vessel by VESSEL_ID together with its ML_MULTI_TRADE rows; only the id of vs is used
 * to select rows, and the code appears in the message.
 */
public ArrayList deleteVessel(MultiTradeVessel vs) throws DAOException
{
	ArrayList msgList = new ArrayList();
	String msg = "";
	String severity = "";
	Connection dbConnection = null;
	PreparedStatement stmt = null;
	int count = 0;
	int count2 = 0;
	try
	{
		dbConnection = getConnection("jdbc/dataloadDS");
		// With auto-commit off, the two deletes form one unit of work; with it on, each
		// executeUpdate would be committed on its own before the next ran.
		dbConnection.setAutoCommit(false);
		// ML_MULTI_TRADE rows for this vessel are deleted before the vessel row itself, and both
		// deletes commit together, so if the vessel delete throws, closeConnection rolls back and
		// the ML_MULTI_TRADE rows stay. count2 is not used to decide the returned message.
		String sql2 = " DELETE FROM ML_MULTI_TRADE WHERE VESSEL_ID = ?";
		stmt = dbConnection.prepareStatement(sql2);
		stmt.setString(1, vs.getVesselId());
		count2 = stmt.executeUpdate();
		
		// The first statement is closed before the variable is reused, because the finally block
		// only closes whatever stmt refers to at the end.
		closeStatement(stmt);
		String sql = " DELETE FROM MZ_ITINERARY_VESSEL WHERE VESSEL_ID = ?";
		stmt = dbConnection.prepareStatement(sql);
		stmt.setString(1, vs.getVesselId());
		count = stmt.executeUpdate();
		dbConnection.commit();
		

		// For example, 4 ML_MULTI_TRADE rows and 1 vessel row give the success message. 0 vessel
		// rows give "Delete Failed." even though any linked rows found were still deleted and
		// committed.
		if (count == 1)
		{
			msg = vs.getVesselCode()+" vessel deleted successfully!";
			severity = "info";
			msgList.add(msg);
			msgList.add(severity);
		}
		else if (count == 0)
		{
			msg = "Delete Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
		}
			
		return msgList;
		
	}
	catch(SQLException e)
	{
		msg = "Delete Failed.";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: SQLException", e);
		throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
	}
	catch(Exception e)
	{
		msg = "Delete Failed.";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: Exception", e);
		throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
	}
	finally
	{
		closeStatement(stmt);
		closeConnection(dbConnection);
	}

}

/**
 * Trade counterpart of deleteVessel keyed on TRADE_ID, with auto-commit off so both deletes are
 * committed by the single commit below.
 */
public ArrayList deleteTrade(MultiTradeTrade t) throws DAOException
{
	ArrayList msgList = new ArrayList();
	String msg = "";
	String severity = "";
	Connection dbConnection = null;
	PreparedStatement stmt = null;
	int count = 0;
	int count2 = 0;
	try
	{
		dbConnection = getConnection("jdbc/dataloadDS");
		dbConnection.setAutoCommit(false);
		// Same order as deleteVessel: ML_MULTI_TRADE rows for the trade go first, in the same
		// commit, and only the MZ_TRADE row count decides the message.
		String sql2 = " DELETE FROM ML_MULTI_TRADE WHERE TRADE_ID = ?";
		stmt = dbConnection.prepareStatement(sql2);
		stmt.setString(1, t.getTradeId());
		count2 = stmt.executeUpdate();
		
		// Closed here for the same reason as in deleteVessel: stmt is about to be reassigned.
		closeStatement(stmt);
		String sql = " DELETE FROM MZ_TRADE WHERE TRADE_ID = ?";
		stmt = dbConnection.prepareStatement(sql);
		stmt.setString(1, t.getTradeId());
		count = stmt.executeUpdate();
		dbConnection.commit();
		

		if (count == 1)
		{
			msg = t.getTradeCode()+" trade deleted successfully!";
			severity = "info";
			msgList.add(msg);
			msgList.add(severity);
		}
		else if (count == 0)
		{
			msg = "Delete Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
		}
			
		return msgList;
		
	}
	catch(SQLException e)
	{
		msg = "Delete Failed.";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: SQLException", e);
		throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
	}
	catch(Exception e)
	{
		msg = "Delete Failed.";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: Exception", e);
		throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
	}
	finally
	{
		closeStatement(stmt);
		closeConnection(dbConnection);
	}

}

	/**
	 * Adds an override only if none exists for the same VESSEL_ID and TRADE_ID pair. Both voyage
	 * values must be non-null, since trim() on null throws NullPointerException, which the second
	 * catch turns into DAOException. The voyages are trimmed before storing, matching the trimming
	 * the lookups apply.
	 */
	public ArrayList insertTradeOverride(TradeOverride to) throws DAOException
	{
		ArrayList msgList = new ArrayList();
		String msg = "";
		String severity = "";
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		int count = 0;

		try
		{
			dbConnection = getConnection("jdbc/dataloadDS");
			// Nine parameters: positions 1 to 7 are the column values, and 8 and 9 repeat the
			// vessel id and trade id for the NOT EXISTS test, so both id pairs must stay in step.
			String sql = " INSERT INTO MT_TRADE_OVERRIDE (VESSEL_ID,TRADE_ID,EFFECTIVE_VOYAGE,EFFECTIVE_DIRECTION,INEFFECTIVE_VOYAGE,INEFFECTIVE_DIRECTION,NOTE) SELECT ?, ?, ?, ?, ?, ?, ? "+
				" FROM DUAL WHERE NOT EXISTS (SELECT * FROM MT_TRADE_OVERRIDE WHERE VESSEL_ID = ? AND TRADE_ID = ?)";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, to.getVesselId());
			stmt.setString(2, to.getTradeId());
			stmt.setString(3, to.getEffectiveVoyage().trim());
			stmt.setString(4, to.getEffectiveDirection());
			stmt.setString(5, to.getIneffectiveVoyage().trim());
			stmt.setString(6, to.getIneffectiveDirection());
			stmt.setString(7, to.getNote());
			stmt.setString(8, to.getVesselId());
			stmt.setString(9, to.getTradeId());
			count = stmt.executeUpdate();
			dbConnection.commit();
			
			// Count 1 means the row was added; count 0 means the vessel/trade pair already had an
			// override, which is reported as a duplicate.
			if (count == 1)
			{
				msg = "Insert successful!";
				severity = "info";
				msgList.add(msg);
				msgList.add(severity);
			}
			else if (count == 0)
			{
				msg = "Insert Failed. Duplicate entry!";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}
			else
			{
				msg = "Insert operation failed.";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}
				
			return msgList;
			
		}
		catch(SQLException e)
		{
			msg = "Insert Failed (SQL Exception).";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			msg = "Insert Failed (Exception).";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}

	/**
	 * Deletes the override identified by its trade id and vessel id; the other fields of the
	 * override are not used.
	 */
	public ArrayList deleteTradeOverride(TradeOverride to) throws DAOException
	{
		ArrayList msgList = new ArrayList();
		String msg = "";
		String severity = "";
		Connection dbConnection = null;
		PreparedStatement stmt = null;
		int count = 0;

		try
		{
			dbConnection = getConnection("jdbc/dataloadDS");
			// Binding order here is trade id first, then vessel id, the reverse of
			// insertTradeOverride and updateTradeOverride.
			String sql = " DELETE FROM MT_TRADE_OVERRIDE WHERE TRADE_ID = ? AND VESSEL_ID = ?";
			stmt = dbConnection.prepareStatement(sql);
			stmt.setString(1, to.getTradeId());
			stmt.setString(2, to.getVesselId());
			count = stmt.executeUpdate();
			// Commit runs even when no row matched; the count alone decides the message.
			dbConnection.commit();

			// Count 1 gives the success pair and count 0 the error pair; any other count returns
			// an empty list.
			if (count == 1)
			{
				msg = "Trade Override record deleted successfully!";
				severity = "info";
				msgList.add(msg);
				msgList.add(severity);
			}
			else if (count == 0)
			{
				msg = "Delete Failed.";
				severity = "error";
				msgList.add(msg);
				msgList.add(severity);
			}

			return msgList;

		}
		catch(SQLException e)
		{
			msg = "Delete Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: SQLException", e);
			throw new DAOException("TradeOverrideDAO: SQLException during select:\n" + e);
		}
		catch(Exception e)
		{
			msg = "Delete Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
			cat.error("TradeOverrideDAO: Exception", e);
			throw new DAOException("TradeOverrideDAO: General Exception during select:\n" + e);
		}
		finally
		{
			closeStatement(stmt);
			closeConnection(dbConnection);
		}

	}
	
/**
 * Overwrites the five non-key columns of the override matching the vessel id and trade id pair.
 * The pair is used only to find the row and is never rewritten.
 */
public ArrayList updateTradeOverride(TradeOverride to) throws DAOException
{
	ArrayList msgList = new ArrayList();
	String msg = "";
	String severity = "";
	Connection dbConnection = null;
	PreparedStatement stmt = null;
	int count = 0;

	try
	{
		dbConnection = getConnection("jdbc/dataloadDS");
		String sql =" UPDATE MT_TRADE_OVERRIDE SET EFFECTIVE_VOYAGE = ?,"+
			"EFFECTIVE_DIRECTION = ?,"+
			"INEFFECTIVE_VOYAGE=?,"+
			"INEFFECTIVE_DIRECTION=?,"+
			"NOTE=?"+
			" WHERE VESSEL_ID = ? AND TRADE_ID = ?";
		stmt = dbConnection.prepareStatement(sql);
		// Voyages are trimmed as in insertTradeOverride, so they must be non-null here too; the
		// directions and note are bound as given.
		stmt.setString(1, to.getEffectiveVoyage().trim());
		stmt.setString(2, to.getEffectiveDirection());
		stmt.setString(3, to.getIneffectiveVoyage().trim());
		stmt.setString(4, to.getIneffectiveDirection());
		stmt.setString(5, to.getNote());
		stmt.setString(6, to.getVesselId());
		stmt.setString(7, to.getTradeId());
		count = stmt.executeUpdate();
		dbConnection.commit();
		
		// Count 1 reports success and count 0 reports that no override exists for the pair; any
		// other count leaves the list empty.
		if (count == 1)
		{
			msg = "Update Successful!";
			severity = "info";
			msgList.add(msg);
			msgList.add(severity);
		}
		else if (count == 0)
		{
			msg = "Update Failed.";
			severity = "error";
			msgList.add(msg);
			msgList.add(severity);
		}
			
		return msgList;
		
	}
	catch(SQLException e)
	{
		msg = "Update Failed (SQL Exception).";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: SQLException", e);
		throw new DAOException("TradeOverrideDAO: SQLException during update:\n" + e);
	}
	catch(Exception e)
	{
		msg = "Update Failed (Exception).";
		severity = "error";
		msgList.add(msg);
		msgList.add(severity);
		cat.error("TradeOverrideDAO: Exception", e);
		throw new DAOException("TradeOverrideDAO: General Exception during update:\n" + e);
	}
	finally
	{
		closeStatement(stmt);
		closeConnection(dbConnection);
	}

}
	
}
