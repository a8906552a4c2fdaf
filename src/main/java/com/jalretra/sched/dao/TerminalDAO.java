/*
 * Reads terminals from the mz_terminal table through connections named jdbc/fssDB. Each result is
 * a Terminal built with its Port and an AuditTrail of creator and modifier columns. The two
 * single-row lookups, by code and by terminal_id, return null when no row matches and resolve the
 * port through Port.getPortByRowID. The full listing instead joins mz_port and builds each Port
 * from the joined columns. Filtering by port works in memory on Terminal.getAllTerminals and runs
 * no SQL of its own. Each query method gets its own connection, closes result set, statement and
 * connection in finally, and wraps failures in DAOException.
 */
package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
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
 * TerminalDAO
 *
 */
public class TerminalDAO extends DAO {

	public TerminalDAO() throws DAOException {
		super();
		setDebug(true);
	}

	/**
	 * Gets a Terminal from the database, given a code.
	 */
	public Terminal getTerminal(String code) throws DAOException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection dbConnection = null;
		try {
			dbConnection = getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement("select " +
				"terminal_id, " +
				"name, " +
				"port_id, " +
				"created_by, " +
				"create_date, " +
				"modified_by, " +
				"modified_date " +
				"from mz_terminal " +
				"where code = ?"
			);
			pstmt.setString(1, code);
			rs = pstmt.executeQuery();
	
			// Only the first row is read, so any further rows with the same code are ignored. No
			// row gives null rather than an exception.
			if (rs.next()) {
				// Columns are read by position, so i must follow the select list: terminal_id 1,
				// name 2, port_id 3, then the four audit columns 4 to 7.
				int i = 1;
				int rowID = rs.getInt(i++);
				String name = rs.getString(i++);
				Port port = Port.getPortByRowID(rs.getInt(i++));
				// Java evaluates arguments left to right, so the four i++ reads take columns 4, 5,
				// 6 and 7 in that order: creator, create date, modifier, modified date.
				AuditTrail at = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++), rs.getString(i++), rs.getTimestamp(i++));
				return new Terminal(code, name, at, port, rowID);
			} else {
				return null;
			}
	
		} catch (Exception e) {
			// Any failure, including one from the Port lookup, is passed to cat.error with the
			// code. It is then rethrown as DAOException carrying only the text of e.
			cat.error("Exception during select a terminal by code [" + code + "]", e);
			throw new DAOException("Exception during select a terminal by code [" + code + "]:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}

	}

	/**
	 * Gets a Terminal from the database, given a row id.
	 */
	public Terminal getTerminal(int rowID) throws DAOException {

		PreparedStatement pstmt = null;
		Connection dbConnection = null;
		ResultSet rs = null;
		try {
			dbConnection = getConnection("jdbc/fssDB");
			pstmt = dbConnection.prepareStatement("select " +
				"code, " +
				"name, " +
				"port_id, " +
				"created_by, " +
				"create_date, " +
				"modified_by, " +
				"modified_date " +
				"from mz_terminal " +
				"where terminal_id = ?"
			);
			pstmt.setInt(1, rowID);
			rs = pstmt.executeQuery();
	
			// Same shape as the code lookup, but here column 1 is code and the passed rowID
			// becomes the terminal's id.
			if (rs.next()) {
				int i = 1;
				String code = rs.getString(i++);
				String name = rs.getString(i++);
				Port port = Port.getPortByRowID(rs.getInt(i++));
				AuditTrail at = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++), rs.getString(i++), rs.getTimestamp(i++));
				return new Terminal(code, name, at, port, rowID);
			} else {
				return null;
			}
	
		} catch (Exception e) {
			cat.error("Exception during select a terminal by rowID [" + rowID + "]", e);
			throw new DAOException("Exception during select a terminal by rowID [" + rowID + "]:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}

	}

	/**
	 * Gets list of all Terminal objects.
	 */
	public List getAllTerminals() throws DAOException {
			
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			dbConnection = getConnection("jdbc/fssDB");
			// The join keeps only terminals whose port_id matches a port row, and rows come sorted
			// by terminal name. Terminal columns take positions 1 to 7 and port columns 8 to 16.
			pstmt = dbConnection.prepareStatement(
				"select t.terminal_id, t.code, t.name, " +
				"      t.created_by, t.create_date, " +
				"      t.modified_by, t.modified_date, " +
				"      p.port_id, p.code, p.name, " +
				"      p.is_west_coast_port, p.is_hono_port, " +
				"      p.created_by, p.create_date, " +
				"      p.modified_by, p.modified_date " +
				" from mz_terminal t, mz_port p where t.port_id = p.port_id " +
				"order by t.name"
			);
			// Asks the driver to fetch rows 25 at a time; it does not limit how many rows are
			// returned.
			pstmt.setFetchSize(25);

			rs = pstmt.executeQuery();
			List terms = new ArrayList();
			while (rs.next()) {
				// Terminal
				int i = 1;
				int termId = rs.getInt(i++);
				String termCode = rs.getString(i++);
				String termName = rs.getString(i++);
				// The audit dates are read with getTimestamp, as in the single-row lookups.
				AuditTrail termAt = new AuditTrail(
					rs.getString(i++),
					rs.getTimestamp(i++),
					rs.getString(i++),
					rs.getTimestamp(i++)
				);

				// Port (the port id column is read but not used)
				rs.getInt(i++);
				String portCode = rs.getString(i++);
				String portName = rs.getString(i++);
				// A flag is true only for Y in either case; null, N or any other text gives false.
				boolean portMain = "Y".equalsIgnoreCase(rs.getString(i++)) ? true : false;
				boolean portHono = "Y".equalsIgnoreCase(rs.getString(i++)) ? true : false;
				AuditTrail portAt = new AuditTrail(
					rs.getString(i++),
					rs.getTimestamp(i++),
					rs.getString(i++),
					rs.getTimestamp(i++)
				);
				// The Port is built from the joined columns, so the whole listing takes one query
				// rather than one port lookup per row.
				Port port = new Port(portCode, portName, portMain, portHono, portAt);
				Terminal term = new Terminal(termCode, termName, termAt, port, termId);

				terms.add(term);
			}	
			return terms;

		} catch (SQLException e) {
			cat.error("SQLException during select all terminals", e);
			throw new DAOException("SQLException during select all terminals:\n" + e);
		} catch (Exception e) {
			cat.error("Exception during select all terminals", e);
			throw new DAOException("Exception during select all terminals:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}

	}

	/**
	 * Returns a list of Terminals for a given port.
	 */
	public List getTerminalsForPort(Port p) throws DAOException {
		// Filters a copy of the cached full list, which the cache keeps for later callers.
		// Port.equals decides which terminals stay.
		try {
			List terminals = new ArrayList(Terminal.getAllTerminals());
			Iterator i = terminals.iterator();
			while (i.hasNext()) {
				Terminal terminal = (Terminal) i.next();
				// The loop works on the copy, so removing through the iterator leaves the source
				// list unchanged. If no terminal's port equals p, the result is empty.
				if (!terminal.getPort().equals(p)) {
					i.remove();
				}
			}
			return terminals;
		} catch (Exception e) {
			cat.error("Exception during select terminals for port", e);
			// This wrap passes e as the cause, where the query methods put only its text in the
			// message.
			throw new DAOException("Exception during select terminals for port", e);
		}
	}

}
