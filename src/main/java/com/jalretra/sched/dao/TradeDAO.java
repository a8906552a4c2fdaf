/*
 * Reads trade routes from mz_trade_route through the jdbc/fssDB connection, turning each row into
 * a Trade holding code, description and an AuditTrail. One method lists every route except the one
 * coded '*', sorted by description. The other looks one up by code and treats a missing row as an
 * error. Both close result set, statement and connection in finally.
 */
package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Trade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * TradeDAO
 *
 */
public class TradeDAO extends DAO {
	
	public TradeDAO() throws DAOException {
		super();
	}

	/**
	 * Returns a list of all trade objects in the database.
	 */
	public List getAllTrades() throws DAOException {

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			dbConnection = getConnection("jdbc/fssDB");
			// The '*' row is left out and the rest are ordered by description. An empty table
			// gives an empty list.
			pstmt = dbConnection.prepareStatement(
				"select trade_route_code, " +
				"description, " +
				"created_by, " +
				"create_date, " +
				"modified_by, " +
				"modified_date " +
				"from mz_trade_route " +
				"where not (trade_route_code = '*') order by description"
			);
			rs = pstmt.executeQuery();
			List trades = new ArrayList();
			while (rs.next()) {
				int i = 1;
				String code = rs.getString(i++);
				String name = rs.getString(i++);
				// The i++ arguments are evaluated left to right, taking columns 3 to 6 as creator,
				// create date, modifier and modified date.
				AuditTrail at = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++), rs.getString(i++), rs.getTimestamp(i++));
				trades.add(new Trade(code, name, at));
			}
			return trades;
		} catch (SQLException e) {
			cat.error("TradeDAO: SQLException", e);
			throw new DAOException("TradeDAO: SQLException during select:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
		
	}

	/**
	 * Returns a Trade given a trade code.
	 */
	public Trade getTrade(String code) throws DAOException {

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			dbConnection = getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement(
				"select description, " +
				"created_by, " +
				"create_date, " +
				"modified_by, " +
				"modified_date " +
				"from mz_trade_route " +
				"where trade_route_code = ?"
			);
			pstmt.setString(1, code);
			rs = pstmt.executeQuery();
			// Unlike the terminal lookups, a missing code is an error. This DAOException is caught
			// by the general handler below and rethrown with a General Exception message.
			if (!rs.next()) {
				cat.warn("TradeDAO: tried to lookup a trade by code and no results found: " + code);
				throw new DAOException("TradeDAO: No results for trade code: " + code);
			}
			int i = 1;
			String desc = rs.getString(i++);
			AuditTrail at = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++), rs.getString(i++), rs.getTimestamp(i++));
			// The passed code is reused as the trade code, since the query selects only the
			// description and audit columns.
			Trade t = new Trade(code, desc, at);
			return t;
		} catch (SQLException e) {
			cat.error("TradeDAO: SQLException", e);
			throw new DAOException("TradeDAO: SQLException during select:\n" + e);
		} catch (Exception ex) {
			cat.error("Error retrieving trade from db", ex);
			throw new DAOException("TradeDAO: General Exception during select:\n" + ex);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

}
