/*
 * Adds a new port call to a vessel schedule as an arrival event and a departure event placed next
 * to each other in the in-memory event list. When connections are given, it also writes both
 * events to the port event table under one sequence key, inserts a VERS row on the second
 * connection and points the previous call's VERS row at the new port. It then updates voyages,
 * schedule rules and booking data through TransactionUtils. updateSchedule passes null
 * connections, so only the in-memory schedule changes, while updateDatabases passes both
 * connections and never allows warnings. loadFromXml and saveToXml round-trip the request fields,
 * with per-event data kept under Arrival and Departure child elements.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.dao.DAO;
import com.jalretra.sched.view.PortCallView;
import com.jalretra.sched.view.PortCallViewBean;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;
import com.jalretra.utils.DateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Inserts a new port call into the schedule.
 */
public class InsertPortCallTransaction extends Transaction implements XMLSerializable {

	/**
	 * Fixed-width number patterns: the year is unpadded, the week is padded to two digits and the
	 * voyage to three, so 7 formats as "07" with dfWeek and "007" with dfVoyage.
	 */
	private static final DecimalFormat dfYear = new DecimalFormat("0");
	private static final DecimalFormat dfWeek = new DecimalFormat("00");
	private static final DecimalFormat dfVoyage = new DecimalFormat("000");

	/**
	 * The request fields below are set by the full constructor or by loadFromXml, and are read
	 * only when update runs; validate requires port, both dates and both statuses to be non-null
	 * before anything else uses them.
	 */
	private Port port;
	private Terminal term;
	private Berth berth;
	private String vessPos;
	private Trade trade;
	private Date aDate;
	private PortEventStatus aStatus;
	private String aPublicNote;
	private String aPrivateNote;
	private Date dDate;
	private PortEventStatus dStatus;
	private String dPublicNote;
	private String dPrivateNote;
	/**
	 * Passed unchanged to markVoyagesAsBookingOnly for the new call after the voyage updates.
	 */
	private boolean bookingOnly;
	/**
	 * Copied onto both new events and written to the is_virtual column as "Y" or "N".
	 */
	private boolean isVirtual;
	
	/**
	 * Holds the arrival event's identifier once update gets past the database insert step; it
	 * keeps its previous value (null for a new object) if update returns earlier.
	 */
	private RowIdentifier newRowIdentifier;
	
	/**
	 * Creates a transaction object to add a new port call.
	 * This constructor is provided for XML serialization.
	 */
	public InsertPortCallTransaction() {
	}
	
	/**
	 * Creates a transaction object to add a new port call.
	 * @param port The new destination port
	 * @param trade The new trade route
	 * @param aDate The new arrival date/time
	 * @param dDate The new departure date/time
	 */
	public InsertPortCallTransaction(Port port, Terminal term, Berth berth, String pos, Trade trade,
			Date aDate, PortEventStatus aStatus, String aPublicNote, String aPrivateNote,
			Date dDate, PortEventStatus dStatus, String dPublicNote, String dPrivateNote,
			boolean bookingOnly, boolean isVirtual) {
		// References are stored as given, with no checks here; every check happens in validate
		// when the transaction is applied, and pos is kept as vessPos.
		this.port = port;
		this.term = term;
		this.berth = berth;
		this.vessPos = pos;
		this.trade = trade;
		this.aDate = aDate;
		this.aStatus = aStatus;
		this.aPublicNote = aPublicNote;
		this.aPrivateNote = aPrivateNote;
		this.dDate = dDate;
		this.dStatus = dStatus;
		this.dPublicNote = dPublicNote;
		this.dPrivateNote = dPrivateNote;
		this.bookingOnly = bookingOnly;
		this.isVirtual = isVirtual;
	}

	/** {@inheritDoc} */
	@Override
	public void updateSchedule(TransactionResults result, Schedule schedule, boolean allowWarnings) {
		
		// debug
		cat.debug(this.toString());
		
		// update just the schedule
		try {
			// Null connections and user name make update skip both database branches, and
			// TransactionUtils receives the null connections as well; the caller's allowWarnings
			// flag decides whether the final ordering warnings are reported.
			update(result, schedule, null, null, null, allowWarnings);
		}
		catch(SQLException sqle) {
			// this should never occur since there is no database access
			cat.error("BUG: SQLException during updateSchedule()", sqle);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void updateDatabases(TransactionResults result, Schedule schedule,
								Connection fss, Connection mf, String userName) throws SQLException {
		
		// debug
		cat.debug(this.toString());
		
		// update schedule and both databases
		update(result, schedule, fss, mf, userName, false);
	}
	
	/**
	 * Runs in a fixed order: snapshot, validation, duplicate check, in-memory insert, event-table
	 * insert, neighbour lookup, VERS writes, voyage and rule updates, then ordering warnings. Any
	 * error added along the way ends the method with a return, except SQLException, which
	 * propagates to the caller.
	 */
	private void update(TransactionResults result, Schedule schedule,
			Connection fss, Connection mf, String userName,
			boolean allowWarnings) throws SQLException {
		
		// create copy of the schedule as it existed before the update
		schedule.createOriginalSchedule();
		
		// Validation warnings never stop the insert; only entries that make result.isError() true
		// do.
		validate(schedule, result);
		
		// abort if the transaction contains an error
		if(result.isError()) return;
		
		// get a utility object
		TransactionUtils utils = TransactionUtils.getInstance();
		
		// check duplicates
		List viewPortCalls = new PortCallView
				(schedule).getPortCalls();
			
		// Every existing call at the same port is compared by exact millisecond time, arrival
		// against arrival and departure against departure. For example, a new call at that port
		// arriving 08:00 when an existing call also arrives 08:00 gets one error and the method
		// returns right after that call is checked.
		Iterator i = viewPortCalls.iterator();
		while(i.hasNext()) {
			PortCallViewBean vb = (PortCallViewBean)i.next();
			
			// Port and both dates are non-null here, because validate reports an error for each
			// missing one and the method has already returned in that case.
			if (this.port.equals(vb.getPort())) {
				if (this.aDate.equals(vb.getArrival().getTime()))
					result.add(new TransactionError("An arrival already exists for this port at the selected date/time"));
				
				if (this.dDate.equals(vb.getDeparture().getTime()))
					result.add(new TransactionError("A departure already exists for this port at the selected date/time"));
				
				if (result.isError()) 
					return;
			}
		}

	
		// determine insert position in port event list
		int startIndex = utils.calculatePositionForNewPortCall
				(this.aDate, schedule);
		
		// generate a temporary row ID shared by both events
		int tempRowID = schedule.nextSequence();

		// setup arrival and departure as temporary events
		ArrivalEvent aEvent = new ArrivalEvent(this.port, this.term, this.berth,
				this.vessPos, schedule.getVessel(), this.trade,
				this.aDate, this.aStatus, this.aPublicNote, this.aPrivateNote);
		// Temporary marks the events as not yet having a database key; the event-table branch
		// clears the flag once it assigns one.
		aEvent.setTemporary(true);
		// Both events get the same temporary ID, so the pair stays linked while neither has a
		// database row ID, for example when fss is null.
		aEvent.setTempRowID(tempRowID);
		aEvent.setVirtual(this.isVirtual);
		DepartureEvent dEvent = new DepartureEvent(this.port, this.term, this.berth,
				this.vessPos, schedule.getVessel(), this.trade,
				this.dDate, this.dStatus, this.dPublicNote, this.dPrivateNote);
		dEvent.setTemporary(true);
		dEvent.setTempRowID(tempRowID);
		dEvent.setVirtual(this.isVirtual);
		
		// insert into schedule event list
		schedule.getPortEvents().add(startIndex++, aEvent);
		// The departure goes directly after the arrival, so the pair occupies two adjacent slots
		// starting at the index calculatePositionForNewPortCall chose.
		schedule.getPortEvents().add(startIndex++, dEvent);
		
		// build list for database operations
		List newPortEvents = new ArrayList(2);
		// The list order, arrival first and then departure, sets the order of the two event-table
		// inserts.
		newPortEvents.add(aEvent);
		newPortEvents.add(dEvent);

		// create new rows in FSS database, if provided
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Skipped when called from updateSchedule; in that case the events keep their temporary
		// flag and temporary ID.
		if(fss != null) {
			
			try {
			
				// Stays -1 only if the sequence query returns no row, and the method then returns
				// with an error before anything uses it.
				int rowID = -1;
				int count;
				
				// calculate next event IDs
				ps = fss.prepareStatement("select mt_port_event_seq.nextval from dual");
				rs = ps.executeQuery();
				// One sequence value serves as the key for both rows; they are told apart by
				// event_type_code.
				if(rs.next()) rowID = rs.getInt(1);
				else {
					result.add(new TransactionError(
							"Unable to get key for port call"));
					return;
				}
				rs.close();
				// Nulling both handles after closing lets the same variables hold the insert
				// statement. The finally block's close calls swallow any exception, including the
				// one thrown when a handle is null.
				ps.close(); ps = null; rs = null;
								
				// Sixteen parameters; the date column is built by to_date from a time string and a
				// format mask, which are bound as two separate parameters.
				ps = fss.prepareStatement(
					"insert into mt_port_event ("
					+ "  port_event_id, event_type_code, port_id, vessel_id, "
					+ "  date_time, port_event_status_code, trade_route_code, "
					+ "  public_note, private_note, created_by, modified_by, "
					+ "  berth_id, vessel_position, terminal_id, is_virtual) values ("
					+ "  ?, ?, ?, ?, "
					+ "  to_date(?, ?), ?, ?, "
					+ "  ?, ?, ?, ?, "
					+ "  ?, ?, ?, ?"
					+ ")");
				
				// save each port event
				Iterator i1 = newPortEvents.iterator();
				while(i1.hasNext()) {
					PortEvent event = (PortEvent)i1.next();
					
					// set the row ID and turn off temporary flag
					event.setTemporary(false);
					// Each event's temporary flag is cleared and its row ID set before its row is
					// inserted.
					event.setRowID(rowID);
					
					// save to database
					ps.clearParameters();
					int col = 1;
					// Zero means no berth or terminal; zeros are bound as SQL NULL instead of as
					// 0.
					int berthID = 0, termID = 0;
					Berth berth = event.getBerth();
					if(berth != null) berthID = berth.getRowID();
					Terminal term = event.getTerminal();
					if(term != null) termID = term.getRowID();
					ps.setInt(col++, event.getRowID());
					ps.setString(col++, event.getCode());
					ps.setInt(col++, event.getPort().getRowID());
					ps.setInt(col++, event.getVessel().getRowID());
					// The formatted event time is parsed on the database side with the mask bound
					// in the next parameter.
					ps.setString(col++, DAO.getTimestampString(event.getTime()));
					ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
					ps.setString(col++, event.getStatus().getCode());
					ps.setString(col++, event.getTrade().getCode());
					ps.setString(col++, event.getPublicNote());
					ps.setString(col++, event.getPrivateNote());
					// The same user name fills both created_by and modified_by for the new row.
					ps.setString(col++, userName);
					ps.setString(col++, userName);
					if (berthID != 0)
						ps.setInt(col++, berthID);
					else
						ps.setNull(col++, Types.INTEGER);
					ps.setString(col++, event.getPosition());
					if (termID != 0)
						ps.setInt(col++, termID);
					else
						ps.setNull(col++, Types.INTEGER);
					// Takes the transaction's own flag, which holds the same value as the one set
					// on both events.
					ps.setString(col++, this.isVirtual ? "Y" : "N");
					count = ps.executeUpdate();
					cat.debug("INSERT FSS mt_port_event rowID="
							+ event.getRowID() + ",code=" + event.getCode()
							+ ",count=" + count);
					// Any row count other than one stops the transaction with an error; the
					// departure row is not attempted if the arrival insert fails.
					if(count != 1) {
						result.add(new TransactionError(
								"Unable to insert a new port call"));
						return;
					}
				} // for each event		
			} // try
			finally {
				// Each close is wrapped on its own, so a failure closing rs does not stop ps from
				// being closed.
				try { rs.close(); } catch(Exception ex) {}
				try { ps.close(); } catch(Exception ex) {}
			}
				
		} // if fssConn
		
		// remember the arrival row identifier
		RowIdentifier ri = aEvent.getRowIdentifier();
		// Recorded whether or not fss was given, and used just below to find the new call in the
		// rebuilt view.
		setNewRowIdentifier(ri);
		
		// Need to insert into appropriate VERS rows and remember associations
		// so that voyage data can be updated
		viewPortCalls = new PortCallView(schedule).getPortCalls();
		// The view is rebuilt because the event list changed; the three beans stay null if no call
		// matches the identifier.
		PortCallViewBean newCurrent = null;
		PortCallViewBean newPrev = null;
		PortCallViewBean newNext = null;
		
		Iterator i2 = viewPortCalls.iterator();
		while(i2.hasNext()) {
			PortCallViewBean vb = (PortCallViewBean)i2.next();
			// The loop does not stop at a match, so if several calls matched, the last one would
			// win; previous and next are null at either end of the schedule.
			if(vb.getRowIdentifier().equals(ri)) {
				newCurrent = vb;
				newPrev = vb.getPrevious();
				newNext = vb.getNext();
			}
		}
		
		// Skipped when called from updateSchedule.
		if(mf != null) {

			PreparedStatement psVERSNextPort = null;
			PreparedStatement psVERSInsCall = null;

			try {
				// Update previous port call VERS to go to this port call			
				psVERSNextPort = mf.prepareStatement(
					"update " + ConfigProps.getRegion() + ".vers" +
					" set vers_fk2_locn_code = ?," +
					" vers_fk2_locn_type = 'T'," +
					" vers_fk2_locn_area = ' '," +
					" vers_txn_id = 'FSS'," +
					" vers_term_id = 'FSS'," +
					" vers_date_stamp = current date," +
					" vers_time_stamp = current time," +
					" vers_user_id = ?" +
					" where vers_identifier = ?"
				);
				
				// Thirteen parameters; location types and areas, transaction and terminal IDs, and
				// all four creation and stamp columns are fixed in the SQL. The table is qualified
				// with ConfigProps.getRegion().
				psVERSInsCall = mf.prepareStatement(
					"insert into " + ConfigProps.getRegion() + ".vers ("   +
					"  vers_identifier, vers_fk1_vess_code, " +
					"  vers_fk1_locn_code, vers_fk1_locn_type, vers_fk1_locn_area, " +
					"  vers_fk2_locn_code, vers_fk2_locn_type, vers_fk2_locn_area, " +
					"  vers_arrvl_date, vers_arrvl_time, vers_arrvl_type, " +
					"  vers_depart_date, vers_depart_time, vers_depart_type, " +
					"  vers_txn_id, vers_user_id, vers_creatr_usr_id, vers_term_id, vers_trade_route, " +
					"  vers_creatn_date, vers_creatn_time, vers_date_stamp, vers_time_stamp " +
					") values (" +
					"  ?, ?, " +
					"  ?, 'T', ' ', " +
					"  ?, 'T', ' ', " +
					"  ?, ?, ?, " +
					"  ?, ?, ?, " +
					"  'FSS', ?, ?, 'FSS', ?, " +
					"  current date, current time, current date, current time" +
					")"
				);
				
				// add new port call as next from previous port call
				if(newPrev != null) {
	
					int count;
					int col;

					col = 1;
					// The previous call's next location becomes the new call's port code.
					psVERSNextPort.setString(col++, newCurrent.getPort().getCode());
					// The user ID is cut to at most eight characters and upper-cased, so
					// "operator12" becomes "OPERATOR" and "ops" becomes "OPS".
					psVERSNextPort.setString(col++, 
							userName.length() > 8 ?
									userName.substring(0, 8).toUpperCase() :
									userName.toUpperCase());
					// Previous VERS rows are keyed by the previous call's row ID, the same key the
					// new call uses at the insert below.
					psVERSNextPort.setInt(col++, newPrev.getRowID());
					count = psVERSNextPort.executeUpdate();
					cat.debug("MF VERS Update: new next port on previous port call. count = " + count);
					if(count != 1) {
						result.add(new TransactionError("Unable to update the previous port call to point to the new next port"));
						return;
					}
				}
					
				String tradeCode = null;
				// A call with no trade writes a null trade route.
				Trade trade = newCurrent.getArrival().getTrade();
				if (trade != null) tradeCode = trade.getCode();
		
				// blank or unknown status codes are sent as planned
				String aStatusCode = null;
				aStatusCode = newCurrent.getArrival().getStatus().getCode();
				
				// The null check comes first, and the "U" comparison ignores case, so both "u" and
				// "U" are sent as "P" while a code such as "A" passes through unchanged.
				if (aStatusCode == null || "".equals(aStatusCode) || " ".equals(aStatusCode) || "U".equalsIgnoreCase(aStatusCode))
				aStatusCode = "P";
				
				
				String dStatusCode = null;
				dStatusCode = newCurrent.getDeparture().getStatus().getCode();
				
				if (dStatusCode == null || "".equals(dStatusCode) || " ".equals(dStatusCode) || "U".equalsIgnoreCase(dStatusCode))
					dStatusCode = "P";
			
				// add new VERS rec
				int colI = 1;
				// The VERS key is the new call's row ID, which links this row to the event-table
				// rows.
				psVERSInsCall.setInt(colI++, newCurrent.getRowID());
				psVERSInsCall.setString(colI++, newCurrent.getArrival().getVessel().getCode());
				psVERSInsCall.setString(colI++, newCurrent.getPort().getCode());
				// When the new call is the last one in the schedule, the next location is written
				// as "TBA".
				psVERSInsCall.setString(colI++, newNext == null ? "TBA" : newNext.getPort().getCode());
				// Arrival and departure are each split into a date column and a time column, both
				// taken from the same millisecond value.
				psVERSInsCall.setDate(colI++, new java.sql.Date(newCurrent.getArrival().getTime().getTime()));
				psVERSInsCall.setTime(colI++, new java.sql.Time(newCurrent.getArrival().getTime().getTime()));
				psVERSInsCall.setString(colI++, aStatusCode);
				psVERSInsCall.setDate(colI++, new java.sql.Date(newCurrent.getDeparture().getTime().getTime()));
				psVERSInsCall.setTime(colI++, new java.sql.Time(newCurrent.getDeparture().getTime().getTime()));
				psVERSInsCall.setString(colI++, dStatusCode);

				// The user and creator columns get the same truncated, upper-cased user ID.
				psVERSInsCall.setString(colI++, 
						userName.length() > 8 ?
								userName.substring(0, 8).toUpperCase() : 
									userName.toUpperCase());
				psVERSInsCall.setString(colI++, 
						userName.length() > 8 ?
								userName.substring(0, 8).toUpperCase() : 
									userName.toUpperCase());
				psVERSInsCall.setString(colI++, tradeCode);
				
				int count = psVERSInsCall.executeUpdate();
				cat.debug("MF VERS Insert: new port call. count = " + count);
				if(count != 1) {
					result.add(new TransactionError("Unable to insert the new port call"));
					return;
				}
			} 
			finally {
				try { psVERSNextPort.close(); } catch(Exception ex) {}
				try { psVERSInsCall.close(); } catch(Exception ex) {}
			}
		
		} // if mfConn
	
		// update plan mode voyage data
		
		if(newCurrent == null || newCurrent.getArrival() == null || newCurrent.getDeparture() == null) {
			// Reached if the rebuilt view had no bean with the arrival's identifier, or the
			// matched bean lacks an event.
			result.add(new TransactionError("Unable to find a matching port call"));
			return;
		}
		
		
		newCurrent.getPort();
		
		try {	
			// If the previous departure already carries voyages, they are repointed to the new
			// arrival. Otherwise a new primary voyage from that departure to the new arrival is
			// calculated, using the call before it as context, and inserted.
			if(newPrev != null) {
				DepartureEvent dep = newPrev.getDeparture();
				if(dep.getVoyages().size() > 0) {
					utils.updateVoyagePointers(fss, dep, aEvent, userName);
				} else {
					PortCallViewBean newPPrev = newPrev.getPrevious();
					DepartureEvent pDep = (newPPrev == null) ? null : newPPrev.getDeparture();
					Voyage voyage = utils.calculateNextVoyage(pDep, dep, aEvent);
					utils.insertNewPrimaryVoyage(fss, mf, voyage, dep, aEvent, userName);
				}
			}
			// A new primary voyage always runs from the new departure to the next call's arrival;
			// the previous call's departure, or null when there is none, is passed as the
			// preceding departure.
			if(newNext != null) {
				DepartureEvent dep = (newPrev == null) ? null : newPrev.getDeparture();
				ArrivalEvent arr = newNext.getArrival();
				Voyage voyage = utils.calculateNextVoyage(dep, dEvent, arr);
				utils.insertNewPrimaryVoyage(fss, mf, voyage, dEvent, arr, userName);
			}
		
			// update plan mode schedule rules
			utils.updateScheduleRulesForPortCall(fss, mf, newPrev, userName);	
			utils.updateScheduleRulesForPortCall(fss, mf, newCurrent, userName);	
		
			// update booking mode data for the new port call
			utils.markVoyagesAsBookingOnly(fss, mf, newCurrent, userName, this.bookingOnly);
		}
		catch(ResourceAccessException fse) {
			// A ResourceAccessException from any voyage, rule or booking step becomes a
			// transaction error carrying its message; an SQLException is not caught here.
			cat.error("Internal error while updating schedule", fse);
			result.add(new TransactionError(
					"Internal error: ResourceAccessException during schedule update: "
					+ fse.getMessage()));
			return;
		}		
		
		// The checks use "not before", so equal times also count: a previous departure at 10:00
		// and a new arrival at 10:00 raise the warning.
		if(newPrev != null) {
			Date depTime = newPrev.getDeparture().getTime();
			Date arrTime = newCurrent.getArrival().getTime();
			if(!depTime.before(arrTime)) {
				String err = "Arrival date/time is earlier than previous port call's departure date/time";
				// Only added when allowWarnings is true, so updateDatabases, which passes false,
				// never reports these ordering warnings.
				if(allowWarnings) result.add(new TransactionWarning(err));
			}
		}
		if(newNext != null) {
			Date depTime = newCurrent.getDeparture().getTime();
			Date arrTime = newNext.getArrival().getTime();
			if(!depTime.before(arrTime)) {
				String err = "Departure date/time is later than next port call's arrival date/time";
				if(allowWarnings) result.add(new TransactionWarning(err));
			}
		}
		
	}
	
	/**
	 * Validates this transaction.
	 * @param schedule The schedule the transaction is applied to
	 * @param result The transaction results for returning errors and warnings
	 */
	private void validate(Schedule schedule, TransactionResults result) {
		
		// Errors accumulate with no early exit, so one call can report every missing field at
		// once.
		if(this.port == null) {
			result.add(new TransactionError("A valid port is required"));
		}
		if(this.aDate == null) {
			result.add(new TransactionError("A valid arrival date/time is required"));
		}
		if(this.aStatus == null) {
			result.add(new TransactionError("A valid arrival status is required"));
		}
		if(this.dDate == null) {
			result.add(new TransactionError("A valid departure date/time is required"));
		}
		if(this.dStatus == null) {
			result.add(new TransactionError("A valid departure status is required"));
		}
		
		if(this.aDate != null && this.dDate != null) {
			// Equal times fail as well: arrival and departure at the same instant give this error.
			if(!this.aDate.before(this.dDate)) {
				result.add(new TransactionError("Departure date/time must be later than arrival date/time"));
			}
			
			// Builds a window around the current time: future is ten years ahead, and subtracting
			// twenty years from that gives past, ten years back on the same day and time.
			Calendar cal = new GregorianCalendar();
			cal.setTime(new Date());
			cal.add(Calendar.YEAR, 10);
			Date future = cal.getTime();
			cal.add(Calendar.YEAR, -20);
			Date past = cal.getTime();
			
			// compare dates with search dates, report warnings
			Date searchStart = schedule.getSearchStart();
			if (searchStart != null) {
				// The search bound and both event dates go through DateUtils.normalize before they
				// are compared, so all three are compared in the same form; this can only produce
				// warnings, never errors.
				searchStart = DateUtils.normalize(searchStart);
				Date arr = DateUtils.normalize(this.aDate);
				Date dep = DateUtils.normalize(this.dDate);
				if(arr.before(searchStart) ) {
					result.add(new TransactionWarning("Arrival date is earlier than search start date."));
				}
				if(dep.before(searchStart) ) {
					result.add(new TransactionWarning("Departure date is earlier than search start date."));
				}
			}
			Date searchEnd = schedule.getSearchEnd();
			if (searchEnd != null) {
				searchEnd = DateUtils.normalize(searchEnd);
				Date arr = DateUtils.normalize(this.aDate);
				Date dep = DateUtils.normalize(this.dDate);
				if(arr.after(searchEnd)) {
					result.add(new TransactionWarning("Arrival date is later than search end date."));
				}
				if(dep.after(searchEnd) ) {
					result.add(new TransactionWarning("Departure date is later than search end date."));
				}
			}
			
			// warn if unexpected dates are used
			if(this.aDate.before(past)) {
				result.add(new TransactionWarning("Arrival date is more than ten years in the past."));
			}
			if(this.dDate.before(past)) {
				result.add(new TransactionWarning("Departure date is more than ten years in the past."));
			}
			if(this.aDate.after(future)) {
				result.add(new TransactionWarning("Arrival date is more than ten years in the future."));
			}
			if(this.dDate.after(future)) {
				result.add(new TransactionWarning("Departure date is more than ten years in the future."));
			}
		}	
		
		// The terminal and berth checks compare against the port, so they are skipped when the
		// port is missing; the port error was already added above.
		if (this.port == null) 
			return;
		
		// If a terminal is selected, the port must match
		if (this.term != null) {
			// The terminal must belong to the selected port, and a berth must belong to the
			// selected terminal; a berth without a terminal is rejected.
			if (!this.term.getPort().equals(this.port))
				result.add(new TransactionError("The selected port and terminal combination is not allowed."));
			
			// if a berth is selected, it must match
			if (this.berth != null && 
				!this.berth.getTerminal().equals(this.term))
				result.add(new TransactionError("The selected terminal and berth combination is not allowed."));
		} else {
			// if no terminal is selected, but a berth is selected, that's an error
			if (this.berth != null) 
				result.add(new TransactionError("A terminal is required when a berth is selected."));
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		// Missing values show as empty strings, so a transaction without dates is described as
		// "Add port call XYZ (arr , dep )".
		String portCode = this.port == null ? "" : this.port.getCode();
		String start = this.aDate == null ? "" : Transaction.getMsgDateFormat().format(this.aDate);
		String end = this.dDate == null ? "" : Transaction.getMsgDateFormat().format(this.dDate);
		return "Add port call " + portCode + " (arr " + start + ", dep " + end + ")";
	}
	
	/** {@inheritDoc} */
	public void loadFromXml(Element xml) {
		// Port, terminal, berth and trade are read as child objects of the root; vessel position
		// and the two flags are read as root attributes, with the flags defaulting to false.
		this.port = (Port)XMLSerialUtils.loadObject(xml, "Port", Port.class);
		this.term = (Terminal)XMLSerialUtils.loadObject(xml, "Terminal", Terminal.class);
		this.berth = (Berth)XMLSerialUtils.loadObject(xml, "Berth", Berth.class);
		this.vessPos = XMLSerialUtils.loadAttributeString(xml, "vesselPosition", null);
		this.trade = (Trade)XMLSerialUtils.loadObject(xml, "Trade", Trade.class);
		this.isVirtual = XMLSerialUtils.loadAttributeBoolean(xml, "isVirtual", false);
		
		// Date, notes and status for each event come from the Arrival or Departure child element,
		// so the status object is nested one level below the root.
		Element aElement = XMLSerialUtils.getChildElement(xml, "Arrival");
		this.aDate = XMLSerialUtils.loadAttributeDate(aElement, "date", null);
		this.aPublicNote = XMLSerialUtils.loadAttributeString(aElement, "publicNote", null);
		this.aPrivateNote = XMLSerialUtils.loadAttributeString(aElement, "privateNote", null);
		this.aStatus = (PortEventStatus)XMLSerialUtils.loadObject(aElement, "PortEventStatus", PortEventStatus.class);
		
		Element dElement = XMLSerialUtils.getChildElement(xml, "Departure");
		this.dDate = XMLSerialUtils.loadAttributeDate(dElement, "date", null);
		this.dPublicNote = XMLSerialUtils.loadAttributeString(dElement, "publicNote", null);
		this.dPrivateNote = XMLSerialUtils.loadAttributeString(dElement, "privateNote", null);
		this.dStatus = (PortEventStatus)XMLSerialUtils.loadObject(dElement, "PortEventStatus", PortEventStatus.class);
		
		this.bookingOnly = XMLSerialUtils.loadAttributeBoolean(xml, "bookingOnly", false);
	}
	
	/** {@inheritDoc} */
	public Element saveToXml(Document doc) {
		// Writes the same layout that loadFromXml reads: root child objects and attributes, then
		// one Arrival and one Departure element, each carrying its date, notes and status.
		Element root = doc.createElement("InsertPortCallTransaction");
		
		XMLSerialUtils.saveObject(doc, this.port, root);
		XMLSerialUtils.saveObject(doc, this.term, root);
		XMLSerialUtils.saveObject(doc, this.berth, root);
		XMLSerialUtils.saveObject(doc, this.trade, root);
		XMLSerialUtils.saveAttribute(root, "vesselPosition", this.vessPos);
		XMLSerialUtils.saveAttribute(root, "bookingOnly", this.bookingOnly);
		XMLSerialUtils.saveAttribute(root, "isVirtual", this.isVirtual);
		
		Element aElement = doc.createElement("Arrival");
		XMLSerialUtils.saveAttribute(aElement, "date", this.aDate);
		XMLSerialUtils.saveAttribute(aElement, "publicNote", this.aPublicNote);
		XMLSerialUtils.saveAttribute(aElement, "privateNote", this.aPrivateNote);
		XMLSerialUtils.saveObject(doc, this.aStatus, aElement);
		root.appendChild(aElement);
		
		Element dElement = doc.createElement("Departure");
		XMLSerialUtils.saveAttribute(dElement, "date", this.dDate);
		XMLSerialUtils.saveAttribute(dElement, "publicNote", this.dPublicNote);
		XMLSerialUtils.saveAttribute(dElement, "privateNote", this.dPrivateNote);
		XMLSerialUtils.saveObject(doc, this.dStatus, dElement);
		root.appendChild(dElement);
		
		return root;
	}

	/**
	 * @return Returns the row identifier of the new arrival port call
	 */
	public RowIdentifier getNewRowIdentifier() {
		// Null until update gets past the event-table step on this object.
		return this.newRowIdentifier;
	}
	
	/**
	 * Called by update with the arrival event's identifier; it is public, so callers can also set
	 * it directly.
	 */
	public void setNewRowIdentifier(RowIdentifier ri) {
		this.newRowIdentifier = ri;
	}
}
