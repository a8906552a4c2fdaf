package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Berth;
import com.jalretra.sched.Port;
import com.jalretra.sched.Terminal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BerthDAO.java is a DAO for berths.
 */
public class BerthDAO extends DAO {

	public BerthDAO() throws DAOException {
		setDebug(true);
	}

	/**
	 * Returns a Berth.  Returns null if no Berth was found.
	 *
	 * @param code String corresponding to Berth code to locate.
	 */
	public Berth getBerth(String code) throws DAOException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection dbConnection = null;

		try {
			dbConnection = getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement(
				"select berth_id, name, terminal_id, " +
				"      created_by, create_date, modified_by, modified_date " +
				"from mz_berth " +
				"where code = ?"
			);
			pstmt.setString(1, code);
			rs = pstmt.executeQuery();
			// No matching code returns null; the finally block still closes everything.
			if (!rs.next()) return null;
			// Indexes must follow the select list: id, name, terminal, then the four audit
			// columns.
			int i = 1;
			int rowID = rs.getInt(i++);
			String name = rs.getString(i++);
			// The terminal comes from a separate lookup by its row id, not from a join.
			Terminal term = Terminal.getTerminalByRowID(rs.getInt(i++));
			AuditTrail at = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++),
				rs.getString(i++), rs.getTimestamp(i++));
			Berth ber = new Berth(code, name, at, term, rowID);
			return ber;
		} catch(Exception e) {
			cat.error("Exception during select a berth by code [" + code + "]", e);
			throw new DAOException("Exception during select a berth by code ["+code+"]:\n"+e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Returns a Berth by row ID.  Returns null if no Berth was found.
	 *
	 * @param rowID int corresponding to the row ID of the Berth to locate.
	 */
	public Berth getBerth(int rowID) throws DAOException {
		PreparedStatement pstmt = null;
		Connection dbConnection = null;
		ResultSet rs = null;
		try {
			dbConnection = getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement(
				"select code, name, terminal_id, created_by, create_date, " +
				"modified_by, modified_date from mz_berth where berth_id = ?"
			);
			pstmt.setInt(1, rowID);
			rs = pstmt.executeQuery();
			// A missing row id returns null, the same as the lookup by code.
			if (!rs.next()) return null;
			int i = 1;
			String code = rs.getString(i++);
			String name = rs.getString(i++);
			Terminal term = Terminal.getTerminalByRowID(rs.getInt(i++));
			AuditTrail at = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++),
				rs.getString(i++), rs.getTimestamp(i++));
			Berth ber = new Berth(code, name, at, term, rowID);
			return ber;
		} catch(Exception e) {
			cat.error("Exception during select a Berth by rowID [" + rowID + "]", e);
			throw new DAOException("Exception during select a Berth by rowID ["+rowID+"]:\n"+e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}
	
	/**
	 *  Select all stored berths.  Returns an empty list if no berths found.
	 * 
	 * @return  Java.util.List of Berth objects
	 */
	public List getAllBerths() throws DAOException {
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			dbConnection = getConnection("jdbc/fssDB");
			// Inner joins mean a berth only appears if its terminal and that terminal's port both
			// exist. Results come back sorted by berth name.
			pstmt = dbConnection.prepareStatement(
				"select b.berth_id, b.code, b.name, " +
				"      b.created_by, b.create_date, " +
				"      b.modified_by, b.modified_date, " +
				"      t.terminal_id, t.code, t.name, " +
				"      t.created_by, t.create_date, " +
				"      t.modified_by, t.modified_date, " +
				"      p.port_id, p.code, p.name, " +
				"      p.is_west_coast_port, p.is_hono_port, " +
				"      p.created_by, p.create_date, " +
				"      p.modified_by, p.modified_date " +
				" from mz_berth b, mz_terminal t, mz_port p " +
				" where b.terminal_id = t.terminal_id " +
				"   and t.port_id = p.port_id " +
				" order by b.name"
			);
			// Asks the driver for 50 rows per round trip.
			pstmt.setFetchSize(50);
			rs = pstmt.executeQuery();
			List b = new ArrayList();
			while (rs.next()) {
				int i = 1;
				int berthId = rs.getInt(i++);
				String berthCode = rs.getString(i++);
				String berthName = rs.getString(i++);
				// The audit dates are read with getTimestamp, as in the single-berth lookups.
				AuditTrail berthAt = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++),
					rs.getString(i++), rs.getTimestamp(i++));
				int termId = rs.getInt(i++);
				String termCode = rs.getString(i++);
				String termName = rs.getString(i++);
				AuditTrail termAt = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++),
					rs.getString(i++), rs.getTimestamp(i++));
				// port id column is read but not used
				rs.getInt(i++);
				String portCode = rs.getString(i++);
				String portName = rs.getString(i++);
				// Only "Y", in any case, counts as true; null or any other value is false.
				boolean portMain = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean portHono = "Y".equalsIgnoreCase(rs.getString(i++));
				AuditTrail portAt = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++),
					rs.getString(i++), rs.getTimestamp(i++));
				// Port takes the is_west_coast_port flag, then the is_hono_port flag, in select
				// order.
				Port port = new Port(portCode, portName, portMain, portHono, portAt);
				// Each row builds its own Port and Terminal, so berths sharing a terminal hold
				// equal but separate objects.
				Terminal term = new Terminal(termCode, termName, termAt, port, termId);
				Berth berth = new Berth(berthCode, berthName, berthAt, term, berthId);
				b.add(berth);
			}
			return b;
		} catch (SQLException e) {
			cat.error("SQLException during select all berths", e);
			throw new DAOException("SQLException during select all berths:\n"+e);
		} catch (Exception e) {
			cat.error("Exception during select all berths", e);
			throw new DAOException("Exception during select all berths:\n"+e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}
		
	/**
	 *  Selects all stored berths for that Terminal.  Returns an empty List if no berths found.
	 * 
	 * @param   t Terminal the berths are located at.
	 * @return  Java.util.List of Berth objects
	 */
	public List getBerthsForTerminal(Terminal t) throws DAOException {
		try {
			// Loads every berth and filters a copy in memory; the cached full list stays whole.
			List berths = new ArrayList(Berth.getAllBerths());
			for (Iterator i = berths.iterator(); i.hasNext(); ) {
				Berth berth = (Berth) i.next();
				// Matching uses equals, not identity, because each berth holds its own Terminal
				// copy. A null t matches nothing and gives an empty list.
				if (!berth.getTerminal().equals(t))
					i.remove();
			}
			return berths;
		} catch (Exception e) {
			cat.error("Exception during select berths for terminal", e);
			throw new DAOException("Exception during select berths for terminal", e);
		}
	}
	
}
