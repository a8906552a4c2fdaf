/*
 * Looks up one arrival or departure port event for a vessel, port and voyage by joining
 * mt_port_event with mt_voyage, then builds an ArrivalEvent or DepartureEvent from the row. The
 * event type chooses both the join column and the event type code, and it is checked before any
 * connection is opened. Terminal, berth, status and trade are resolved through static lookups on
 * their own classes, while the given vessel and port objects are passed straight into the result.
 */
package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.Berth;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.PortEventStatus;
import com.jalretra.sched.Terminal;
import com.jalretra.sched.Trade;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.VoyageID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PortEventDAO extends DAO
{

	/**
	 * eventType must be "A" or "D" in any case; the method returns null when no row matches and
	 * uses only the first row otherwise.
	 */
	public PortEvent getPortEvent(Vessel vessel, VoyageID voyageID, String eventType, Port port) throws DAOException
	{

		String eventTypeClause = null;
		if ("A".equalsIgnoreCase(eventType))
		{
			eventTypeClause = " and pe.PORT_EVENT_ID = voy.ARRIVAL_PORT_EVENT_ID and pe.EVENT_TYPE_CODE = 'A'";
		}
		else if ("D".equalsIgnoreCase(eventType))
		{
			eventTypeClause = " and pe.PORT_EVENT_ID = voy.DEPARTURE_PORT_EVENT_ID and pe.EVENT_TYPE_CODE = 'D'";
		}
		else
		{
			// An invalid type, including null, fails here before a connection is taken, so there
			// is nothing to close.
			cat.warn("Someone passed an invalid event type to getPortEvent: " + eventType);
			throw new DAOException("Did not pass a valid eventType (should be A or D): " + eventType);
		}

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			dbConnection = getConnection("jdbc/fssDB");

			pstmt = dbConnection.prepareStatement("select pe.port_event_id, pe.date_time, pe.port_event_status_code, pe.trade_route_code, pe.terminal_id, pe.berth_id, "
					+ "pe.vessel_position, pe.public_note, pe.private_note, pe.created_by, pe.create_date, pe.modified_bY, "
					+ "pe.modified_date, pe.is_virtual "
					+ "from mt_port_event pe, mt_voyage voy "
					+ "where pe.vessel_id = ? "
					+ "and pe.port_id = ? "
					+ "and voy.number_code = ? "
					+ "and voy.direction = ?"
					+ eventTypeClause);

			// The binding order must match the four placeholders in the where clause; the appended
			// type clause adds no placeholders of its own.
			int j = 1;
			pstmt.setInt(j++, vessel.getRowID());
			pstmt.setInt(j++, port.getRowID());
			pstmt.setInt(j++, voyageID.getNumber());
			pstmt.setString(j++, voyageID.getDirection());
			rs = pstmt.executeQuery();

			PortEvent pe = null;

			if (rs.next())
			{
				// Columns are read strictly in select order through the running index, so adding
				// or moving a selected column shifts every later read.
				int i = 1;
				int rowID = rs.getInt(i++);
				Date time = rs.getTimestamp(i++);
				PortEventStatus status = PortEventStatus.getPortEventStatus(rs.getString(i++));
				Trade trade = Trade.getTrade(rs.getString(i++));
				Terminal term = Terminal.getTerminalByRowID(rs.getInt(i++));
				Berth berth = Berth.getBerthByRowID(rs.getInt(i++));
				String pos = rs.getString(i++);
				String pub = rs.getString(i++);
				String priv = rs.getString(i++);
				// Java evaluates arguments left to right, so the four i++ reads take columns 10 to
				// 13 in order, leaving i at 14 for is_virtual.
				AuditTrail at = new AuditTrail(rs.getString(i++), rs.getTimestamp(i++), rs.getString(i++), rs.getTimestamp(i++));

				String virtual = rs.getString(i++);
				boolean isVirtual = false;
				// Only "Y", in any case, marks the event virtual; null or any other value leaves
				// it false.
				if ("Y".equalsIgnoreCase(virtual))
				{
					isVirtual = true;
				}
				// Since eventType was validated above, one of these two branches always runs when
				// a row is found, so a found row never yields null.
				if ("A".equalsIgnoreCase(eventType))
				{
					pe = new ArrivalEvent(rowID, port, term, berth, pos, vessel, trade, time, status, pub, priv, at);
					pe.setVirtual(isVirtual);
				}
				else if ("D".equalsIgnoreCase(eventType))
				{
					pe = new DepartureEvent(rowID, port, term, berth, pos, vessel, trade, time, status, pub, priv, at);
					pe.setVirtual(isVirtual);
				}
			}

			return pe;
		}
		catch (SQLException e)
		{
			cat.error("PortEventDAO: SQLException while selecting a port event", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n" + e);
		}

		// catch and throw an Exception from INSIDE our business logic
		catch (Exception e)
		{
			cat.error("PortEventDAO: General Exception while selecting a port event", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n" + e);
		}
		// regardless of whether we have an Exception or not, we have to close the
		// Statement, ResultSet and Connection
		finally
		{
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

}
