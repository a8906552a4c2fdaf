/*
 * Reads mz_port rows into Port objects, looking up one port by code or by numeric port_id, or
 * listing all ports sorted by name. Each method opens its own jdbc/fssDB connection and maps the
 * columns to a Port. That Port carries an AuditTrail built from the creator, creation time,
 * modifier and modification time. Resources are closed in finally, and failures are logged and
 * rethrown as DAOException with the lookup key in the message.
 */
package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PortDAO extends DAO
{

	public PortDAO() throws DAOException
	{
		super();
	}

	/**
	 * Returns null when no port has this code; if several rows match, only the first row returned
	 * is used.
	 */
	public Port getPort(String code) throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{

			dbConnection = getConnection("jdbc/fssDB");

			pstmt = dbConnection.prepareStatement("select port_id, name, is_west_coast_port, is_hono_port, created_by, create_date, modified_by, modified_date " + "from mz_port " + "where code = ?");
			pstmt.setString(1, code);

			rs = pstmt.executeQuery();

			if (rs.next())
			{
				int rowID = rs.getInt(1);
				String name = rs.getString(2);
				// A flag is true only for "Y" in either case; "N", null or any other text gives
				// false.
				boolean isMainLand = "Y".equalsIgnoreCase(rs.getString(3));
				boolean isHonoPort = "Y".equalsIgnoreCase(rs.getString(4));

				AuditTrail at = new AuditTrail(rs.getString(5), rs.getTimestamp(6), rs.getString(7), rs.getTimestamp(8));

				return new Port(code, name, isMainLand, isHonoPort, at, rowID);
			}
			else
			{
				return null;
			}

		}
		catch (SQLException e)
		{
			cat.error("PortDAO: SQLException during select a port by code [" + code + "]", e);
			throw new DAOException("PortDAO: SQLException during select a port by code [" + code + "]:\n" + e);
		}
		catch (Exception e)
		{
			cat.error("PortDAO: Exception during select a port by code [" + code + "]", e);
			throw new DAOException("PortDAO: Exception during select a port by code [" + code + "]:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Same mapping as the lookup by code, except that the code is read from the row and the given
	 * rowID is kept; returns null for an unknown id.
	 */
	public Port getPort(int rowID) throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{

			dbConnection = getConnection("jdbc/fssDB");

			pstmt = dbConnection.prepareStatement("select code, name, is_west_coast_port, is_hono_port, created_by, create_date, modified_by, modified_date " + "from mz_port " + "where port_id = ?");
			pstmt.setInt(1, rowID);

			rs = pstmt.executeQuery();

			if (rs.next())
			{
				String code = rs.getString(1);
				String name = rs.getString(2);
				boolean isMainLand = "Y".equalsIgnoreCase(rs.getString(3));
				boolean isHonoPort = "Y".equalsIgnoreCase(rs.getString(4));

				AuditTrail at = new AuditTrail(rs.getString(5), rs.getTimestamp(6), rs.getString(7), rs.getTimestamp(8));

				return new Port(code, name, isMainLand, isHonoPort, at, rowID);
			}
			else
			{
				return null;
			}

		}
		catch (SQLException e)
		{
			cat.error("PortDAO: SQLException during select a port by rowID [" + rowID + "]", e);
			throw new DAOException("PortDAO: SQLException during select a port by rowID [" + rowID + "]:\n" + e);
		}
		catch (Exception e)
		{
			cat.error("PortDAO: Exception during select a port by rowID [" + rowID + "]", e);
			throw new DAOException("PortDAO: Exception during select a port by rowID [" + rowID + "]:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	public List getAllPorts() throws DAOException
	{
		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			dbConnection = getConnection("jdbc/fssDB");

			pstmt = dbConnection.prepareStatement("select port_id, code, name, is_west_coast_port, is_hono_port, created_by, create_date, modified_by, modified_date from mz_port order by name");
			// The fetch size is only a driver hint for how many rows travel per round trip; it
			// does not limit the result.
			pstmt.setFetchSize(100);
			rs = pstmt.executeQuery();

			List ports = new ArrayList();

			while (rs.next())
			{
				int rowID = rs.getInt(1);
				// A row with port_id 0 is left out of the list, and because getInt returns 0 for
				// SQL NULL, a row with a null id is dropped too.
				if (rowID == 0)
				{
					continue;
				}

				String code = rs.getString(2);
				String name = rs.getString(3);
				boolean isMain = "Y".equalsIgnoreCase(rs.getString(4));
				boolean isHono = "Y".equalsIgnoreCase(rs.getString(5));

				// The audit dates come through getTimestamp, as in the single-port lookups.
				AuditTrail at = new AuditTrail(rs.getString(6), rs.getTimestamp(7), rs.getString(8), rs.getTimestamp(9));

				ports.add(new Port(code, name, isMain, isHono, at, rowID));
			}

			// Returns an empty list, not null, when the table has no rows or none with a non-zero
			// id.
			return ports;

		}
		catch (SQLException e)
		{
			cat.error("PortDAO: SQLException during select all ports", e);
			throw new DAOException("PortDAO: SQLException during select all ports:\n" + e);
		}
		catch (Exception e)
		{
			cat.error("PortDAO: Exception during select all ports", e);
			throw new DAOException("PortDAO: Exception during select all ports:\n" + e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}
}
