/*
 * Appends a number of copies of a template's port-call sequence after a schedule's last departure,
 * then writes the new port calls to the databases. updateSchedule checks the inputs and chains new
 * temporary arrival and departure events from that departure, using per-entry day offsets and HHmm
 * times. It then rebuilds voyages from the former last port call onward. updateDatabases reads the
 * last event's row before calling updateSchedule, because that call appends events, and uses that
 * row to choose which port calls to insert, which voyages to store and which schedule rules to
 * refresh.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.dao.DAO;
import com.jalretra.sched.view.PortCallView;
import com.jalretra.sched.view.PortCallViewBean;
import com.jalretra.serial.XMLSerialUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds template rotations to the end of a schedule; it holds only the rotation count, the template
 * and the start date text between calls.
 */
public class InsertTemplateTransaction extends Transaction {

	private static final DecimalFormat df3 = new DecimalFormat("000");

	/**
	 * Number of rotations to append; updateSchedule rejects values below 1 or above 99.
	 */
	private int count;
	private Template template;
	/**
	 * Start day as MMddyyyy text; updateSchedule parses it alone, and again with the first
	 * template entry's HHmm arrival time appended.
	 */
	private String   templateStartDateStr;

	/**
	 * Fields stay at their defaults until loadFromXml sets them.
	 */
	public InsertTemplateTransaction() {
	}

	public InsertTemplateTransaction(Template template, int count, String templateStartDateStr) {
		this.template = template;
		this.count = count;
		this.templateStartDateStr = templateStartDateStr;
	}

	public void updateSchedule(TransactionResults result, Schedule schedule,
			boolean allowWarnings) {

		schedule.createOriginalSchedule();
		try {
			// The count, search-end and template checks all add errors before the single isError
			// return, so one call can report several problems together.
			if (count <= 0) {
				result.add(new TransactionError(
						"Must insert at least one rotation of the template"));
			}
			if (count > 99) {
				result.add(new TransactionError(
						"Cannot insert more than 99 rotations"));
			}

			if (schedule.getSearchEnd() != null) {
				result.add(new TransactionError(
						"Cannot insert a rotation when search is restricted by end date"));
			}
			
			// The schedule must hold at least one event; the last one in list order gives the row
			// whose departure anchors the insertion.
			PortEvent lastEvent = (PortEvent) schedule.getPortEvents().get(
					schedule.getPortEvents().size() - 1);

			RowIdentifier lastRow = lastEvent.getRowIdentifier();
			List templatePortCallList = null;

			if (template == null || template.getTemplatePortCallList().size() == 0) {
				result.add(new TransactionError(
					"No template found to insert into schedule"));
			}
			else {
				templatePortCallList = template.getTemplatePortCallList();
			}
			if (result.isError()) {
				return;
			}

			TransactionUtils utils = TransactionUtils.getInstance();
			
			// startDep is the departure at the last row; its time sets the earliest allowed
			// template start, and its vessel reaches every appended event through previousEvent.
			DepartureEvent startDep = utils.findDepartureByRowID(lastRow, schedule);

			SimpleDateFormat sdf;
			Date templateStartDate = null;
			Date templateStartDateTime = null;
			try {
				sdf = new SimpleDateFormat("MMddyyyy");
				// The date alone parses to midnight of the given day and is used to count whole
				// days from the last departure.
				templateStartDate = sdf.parse(templateStartDateStr);
			} catch (Exception x) {
				result.add(new TransactionError(
					"Failed to parse the template start date"));
				return;
			}
			
			try {
				sdf = new SimpleDateFormat("MMddyyyyHHmm");
				// Appending the first entry's HHmm arrival time gives an MMddyyyyHHmm string, so
				// an arrival time of "0830" parses to 08:30 on the start day; a malformed time
				// makes parsing fail and returns the error below.
				templateStartDateTime = sdf.parse(templateStartDateStr+((TemplatePortCall)templatePortCallList.get(0)).getArrivalTime());
			} catch (Exception x) {
				result.add(new TransactionError(
					"There was a problem loading the template"));
				return;
			}

			// A start equal to the last departure passes; only a strictly earlier one is refused.
			if (templateStartDateTime.before(startDep.getTime())) {
				result.add(new TransactionError(
					"The last departure ("+(new SimpleDateFormat("MM/dd/yyyy HH:mm")).format(startDep.getTime())+") is after the template start date ("+(new SimpleDateFormat("MM/dd/yyyy HH:mm")).format(templateStartDateTime)+"). Please a enter a template start date that is after "+(new SimpleDateFormat("MM/dd/yyyy HH:mm")).format(startDep.getTime())));
				return;
			}

			// Whole calendar days from the last departure's day to the template start day. This
			// offset is used for the first arrival of the first rotation.
			int firstArrvialOffset = calculateDaysBetween(startDep.getTime(), templateStartDate);
			// arrivalOffset is the day offset for the next arrival; after each template entry it
			// takes that entry's departure offset.
			int arrivalOffset = firstArrvialOffset;

			// Each pass appends one full rotation; every template entry adds an arrival and then a
			// departure, so the list always ends on a departure, which the cast after the inner
			// loop relies on.
			for (int i = 0; i < count; i++) {
				PortEvent previousEvent = startDep;

				for (Iterator j = templatePortCallList.iterator(); j.hasNext();) {
					TemplatePortCall eventTemplate = (TemplatePortCall) j.next();
					Date arrivalDate = null;
					// For the first entry of the first rotation the offset is the day count to the
					// start day, so this arrival lands on the start day at the entry's arrival
					// time. Example: last departure on day D at 18:00, start day D+2 and time
					// "0700" give D+2 at 07:00.
					arrivalDate = calculateNextDate(previousEvent.getTime(), arrivalOffset, eventTemplate.getArrivalTime());

					ArrivalEvent ae = new ArrivalEvent(eventTemplate.getPort(), null, null, null,
						previousEvent.getVessel() , eventTemplate.getTrade(), arrivalDate,
						eventTemplate.getArrivalStatus(), null, eventTemplate.getArrivalNote());
					// One sequence value is shared by the arrival and its departure, pairing them
					// under the same temporary row id until updateDatabases assigns a real one.
					int tempRowId = schedule.nextSequence();
					ae.setTemporary(true);
					ae.setTempRowID(tempRowId);
					schedule.getPortEvents().add(ae);

					previousEvent = ae;

					// The departure is placed getArrivalOffsetDays days after the arrival, at
					// getDepartureTime; with offset 0, arrival "0800" and departure "1700" fall on
					// the same day.
					Date departureDate = calculateNextDate(previousEvent.getTime(), eventTemplate.getArrivalOffsetDays(), eventTemplate.getDepartureTime());

					DepartureEvent de = new DepartureEvent(eventTemplate.getPort(), null, null, null,
						previousEvent.getVessel(), eventTemplate.getTrade(), departureDate,
						eventTemplate.getDepartureStatus(), null, eventTemplate.getDepartureNote());
					de.setTemporary(true);
					de.setTempRowID(tempRowId);
					// Booking-only entries get draft 1, which later makes their outgoing voyage
					// non-operational.
					de.setDraft(eventTemplate.isBookingOnly() ? 1 : 0);

					schedule.getPortEvents().add(de);
					previousEvent = de;
					// The next entry's arrival is placed this entry's departure offset days after
					// this departure.
					arrivalOffset = eventTemplate.getDepartureOffsetDays();
				}
				// The next rotation chains from the last departure just appended, and arrivalOffset
				// still holds the last template entry's departure offset.
				startDep = (DepartureEvent)schedule.getPortEvents().get(schedule.getPortEvents().size() - 1);
				cat.debug("startDep:"+startDep);
				cat.debug("schedule.getPortEvents().size():"+schedule.getPortEvents().size());
			}

			// The view is built after all appends, so it groups the new temporary events into port
			// calls together with the existing ones.
			PortCallView view = new PortCallView(schedule);

			boolean found = false;
			// found turns on at the port call holding lastRow and stays on, so the former last
			// port call and every later one get their voyages rebuilt, while earlier port calls
			// keep theirs.
			for (Iterator i = view.getPortCalls().iterator(); i.hasNext();) {
				PortCallViewBean pc = (PortCallViewBean) i.next();
				RowIdentifier curr = pc.getRowIdentifier();
				if (curr.equals(lastRow)) {
					found = true;
				}

				if (found) {
					PortCallViewBean prev = pc.getPrevious();
					PortCallViewBean next = pc.getNext();

					if (cat.isDebugEnabled()) {
						cat.debug("Recalculating voyages for port call: "+ pc.getPort().getCode() + " ("+ pc.getArrival().getTime() + " - " + pc.getDeparture().getTime() + ")");
					}

					DepartureEvent pdEvent = (prev == null ? null :	prev.getDeparture());
					DepartureEvent dEvent = pc.getDeparture();
					ArrivalEvent naEvent = (next == null ? null : next.getArrival());

					// The departure's voyages are always cleared; a port call with no next one,
					// such as the final appended one, is left with none.
					dEvent.getVoyages().clear();

					if (naEvent != null) {
						naEvent.getVoyages().clear();
						// The voyage is computed from the previous departure, this departure and
						// the next arrival; the departure stores it and the next arrival stores a
						// Voyage built from it by the copy constructor.
						Voyage voyage = utils.calculateNextVoyage(pdEvent,	dEvent, naEvent);

						boolean isBookingOnly = (dEvent.getDraft() == 1);

						voyage.setOperational(!isBookingOnly);

						dEvent.getVoyages().add(voyage);
						naEvent.getVoyages().add(new Voyage(voyage));
					}
				}
			}
		} catch (ResourceAccessException fse) {
			cat.error("ResourceAccessException during update of schedule", fse);
			result.add(new TransactionError("Internal error: "+ fse.getMessage()));
		}
	}

	public void updateDatabases(TransactionResults result, Schedule schedule,
			Connection fss, Connection mf, String userName) throws SQLException {

		PreparedStatement psGetPortEventKey = null;
		PreparedStatement psInsPortEvent = null;
		PreparedStatement psVERSNextPort = null;
		PreparedStatement psVERSInsCall = null;
		ResultSet rs = null;

		TransactionUtils util = TransactionUtils.getInstance();
		
		try {
			// lastRow is read before updateSchedule appends events, so it names the last event
			// that already existed; it stays null for an empty list.
			RowIdentifier lastRow = null;
			List portEvents = schedule.getPortEvents();
			int size = portEvents.size();
			if (size > 0) {
				lastRow = ((PortEvent) portEvents.get(size - 1)).getRowIdentifier();
			}

			// The schedule is rebuilt here with warnings disallowed, and any error stops the
			// method before a statement is prepared.
			updateSchedule(result, schedule, false);

			if (result.isError()) {
				return;
			}

			PortCallView view = new PortCallView(schedule);

			// One sequence value is drawn for each new port call and becomes the row id of all its
			// events.
			psGetPortEventKey = fss.prepareStatement("select mt_port_event_seq.nextval from dual");
			// The date goes in as text plus a format mask in to_date; the mask set below must
			// match the text DAO.getTimestampString produces.
			psInsPortEvent = fss.prepareStatement("insert into mt_port_event ("
					+ "  port_event_id, port_id, vessel_id, date_time, event_type_code, "
					+ "  port_event_status_code, trade_route_code, public_note, "
					+ "  private_note, created_by, modified_by, berth_id, "
					+ "  vessel_position, terminal_id, is_virtual) values ("
					+ "  ?, ?, ?, to_date(?, ?), ?, "
					+ "  ?, ?, ?, " + "  ?, ?, ?, ?, " + "  ?, ?, ?)");

			// The VERS statements are prepared and used only when a second connection is given;
			// otherwise only the FSS table is written. The VERS table is qualified by the schema
			// from ConfigProps.getRegion().
			if (mf != null) {
				psVERSNextPort = mf.prepareStatement("update "
						+ ConfigProps.getRegion()
						+ ".vers"
						+ " set vers_fk2_locn_code = ?,"
						+ " vers_fk2_locn_type = 'T',"
						+ " vers_fk2_locn_area = ' ',"
						+ " vers_txn_id = 'FSS',"
						+ " vers_term_id = 'FSS',"
						+ " vers_date_stamp = current date,"
						+ " vers_time_stamp = current time,"
						+ " vers_user_id = ?"
						+ " where vers_identifier = ?");

				// New VERS rows start with their next location set to TBA; the next new port
				// call's update overwrites it, so only the last inserted call keeps TBA.
				psVERSInsCall = mf.prepareStatement("insert into "
						+ ConfigProps.getRegion()
						+ ".vers ("
						+ "  vers_identifier, vers_fk1_vess_code,"
						+ "  vers_fk1_locn_code, vers_fk1_locn_type, vers_fk1_locn_area,"
						+ "  vers_fk2_locn_code, vers_fk2_locn_type, vers_fk2_locn_area,"
						+ "  vers_arrvl_date, vers_arrvl_time, vers_arrvl_type,"
						+ "  vers_depart_date, vers_depart_time, vers_depart_type,"
						+ "  vers_txn_id, vers_user_id, vers_creatr_usr_id, vers_term_id, vers_trade_route,"
						+ "  vers_creatn_date, vers_creatn_time, vers_date_stamp, vers_time_stamp"
						+ ") values ("
						+ "  ?, ?, "
						+ "  ?, 'T', ' ', "
						+ "  'TBA', 'T', ' ', "
						+ "  ?, ?, ?, " 
						+ "  ?, ?, ?, " 
						+ "  'FSS', ?, ?, 'FSS', ?, "
						+ "  current date, current time, current date, current time"
						+ ")");
			}

			int cnt = 0;
			// When there was no earlier event, every port call counts as new.
			boolean found = (lastRow == null);

			for (Iterator i = view.getPortCalls().iterator(); i.hasNext();) {
				PortCallViewBean pc = (PortCallViewBean) i.next();

				// found is tested before the lastRow check below, so the former last port call
				// itself is skipped and only the port calls after it are inserted.
				if (found) {
					// Issue FSS update for new port call

					rs = psGetPortEventKey.executeQuery();
					if (!rs.next()) {
						result.add(new TransactionError(
								"Unable to locate ID for new port call"));
						return;
					}
					int rowID = rs.getInt(1);
					rs.close();

					for (Iterator j = pc.getPortEvents().iterator(); j.hasNext();) {
						// Insert port events for the new port call

						PortEvent event = (PortEvent) j.next();
						// Each event drops its temporary flag and takes the new row id, so the
						// arrival and departure of one port call share it in the database as well.
						event.getRowIdentifier().setTemporary(false);
						event.getRowIdentifier().setRowID(rowID);

						String tradeCode = null;
						Trade trade = event.getTrade();
						if (trade != null) {
							tradeCode = trade.getCode();
						}

						// A zero row id means no berth or terminal and is written as SQL NULL.
						int berthID = 0;
						Berth berth = event.getBerth();
						if (berth != null) {
							berthID = berth.getRowID();
						}

						int termID = 0;
						Terminal term = event.getTerminal();
						if (term != null) {
							termID = term.getRowID();
						}

						psInsPortEvent.clearParameters();

						int col = 1;
						psInsPortEvent.setInt(col++, rowID);
						psInsPortEvent.setInt(col++, event.getPort().getRowID());
						psInsPortEvent.setInt(col++, event.getVessel().getRowID());
						psInsPortEvent.setString(col++, DAO.getTimestampString(event.getTime()));
						psInsPortEvent.setString(col++, "dd-mon-yyyy hh:mi:ss am");
						psInsPortEvent.setString(col++, event.getCode());
						psInsPortEvent.setString(col++, event.getStatus().getCode());
						psInsPortEvent.setString(col++, tradeCode);
						psInsPortEvent.setString(col++, event.getPublicNote());
						psInsPortEvent.setString(col++, event.getPrivateNote());
						psInsPortEvent.setString(col++, userName);
						psInsPortEvent.setString(col++, userName);
						if (berthID != 0) {
							psInsPortEvent.setInt(col++, berthID);
						} else {
							psInsPortEvent.setNull(col++, Types.INTEGER);
						}
						psInsPortEvent.setString(col++, event.getPosition());
						if (termID != 0) {
							psInsPortEvent.setInt(col++, termID);
						} else {
							psInsPortEvent.setNull(col++, Types.INTEGER);
						}
						psInsPortEvent.setString(col++, event.isVirtual() ? "Y": "N");

						// Each insert must affect exactly one row; any other count ends the method
						// with an error, after earlier statements have already run.
						cnt = psInsPortEvent.executeUpdate();
						if (cat.isDebugEnabled()) {
							cat.debug("FSS INS MT_PORT_EVENT count=" + cnt + ",rowid="+ event.getRowID());
						}

						if (cnt != 1) {
							result.add(new TransactionError(
									"Creation of new port event failed"));
							return;
						}
					}

					if (mf != null) {
						// Update Unison VERS now that port rotation an port
						// events have been updated

						int col = 1;

						// change next port on previous port call to this port
						// call
						psVERSNextPort.setString(col++, pc.getPort().getCode());
						// Port calls are visited in order, so the previous call's VERS row exists
						// when it is updated: either it was stored before, or it was inserted on
						// the prior iteration. The user id is cut to its first 8 characters and
						// uppercased, so a 10-character name keeps 8.
						psVERSNextPort.setString(col++, userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase());
						psVERSNextPort.setInt(col++, pc.getPrevious().getRowID());
						cnt = psVERSNextPort.executeUpdate();

						if (cat.isDebugEnabled()) {
							cat.debug("MF VERS Update: new next port on previous port call. count = "+ cnt);
						}

						if (cnt != 1) {
							result.add(new TransactionError(
									"Unable to update the previous port call to point to the new next port"));
							return;
						}

						String tradeCode = null;
						Trade trade = pc.getArrival().getTrade();
						if (trade != null) {
							tradeCode = trade.getCode();
						}

						String aStatusCode = null;
						aStatusCode = pc.getArrival().getStatus().getCode();
						// Null, empty, single-space and U statuses are sent to VERS as P.
						if (aStatusCode == null || "".equals(aStatusCode) || " ".equals(aStatusCode) || "U".equalsIgnoreCase(aStatusCode))
							aStatusCode = "P";
						String dStatusCode = null;
						dStatusCode = pc.getDeparture().getStatus().getCode();
						if (dStatusCode == null || "".equals(dStatusCode) || " ".equals(dStatusCode) || "U".equalsIgnoreCase(dStatusCode))
							dStatusCode = "P";

						col = 1;
						// Parameters follow the column order of the insert; each of the arrival
						// and departure is split into a date part and a time part from the same
						// millisecond value.
						psVERSInsCall.setInt(col++, pc.getRowID());
						psVERSInsCall.setString(col++, pc.getArrival().getVessel().getCode());
						psVERSInsCall.setString(col++, pc.getPort().getCode());
						psVERSInsCall.setDate(col++, new java.sql.Date(pc.getArrival().getTime().getTime()));
						psVERSInsCall.setTime(col++, new java.sql.Time(pc.getArrival().getTime().getTime()));
						psVERSInsCall.setString(col++, aStatusCode);
						psVERSInsCall.setDate(col++, new java.sql.Date(pc.getDeparture().getTime().getTime()));
						psVERSInsCall.setTime(col++, new java.sql.Time(pc.getDeparture().getTime().getTime()));
						psVERSInsCall.setString(col++, dStatusCode);
						psVERSInsCall.setString(col++, userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase());
						psVERSInsCall.setString(col++, userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase());
						psVERSInsCall.setString(col++, tradeCode);

						cnt = psVERSInsCall.executeUpdate();

						if (cat.isDebugEnabled()) {
							cat.debug("MF VERS Insert: new port call. count = "+ cnt + ", rowid = " + pc.getRowID());
						}

						if (cnt != 1) {
							result.add(new TransactionError(
									"Creation of new port call failed"));
							return;
						}
					}
				}

				if (pc.getRowIdentifier().equals(lastRow)) {
					found = true;
				}
			}

			// This pass starts at the former last port call, whose departure gained a voyage to
			// the first new call in updateSchedule, and stores the first voyage of each port call
			// that has one and a next arrival.
			found = (lastRow == null);
			for (Iterator i = view.getPortCalls().iterator(); i.hasNext();) {
				PortCallViewBean pc = (PortCallViewBean) i.next();
				if (pc.getRowIdentifier().equals(lastRow)) {
					found = true;
				}

				if (found) {
					// Recalculate primary voyage on previous last port call

					ArrivalEvent ae = pc.getArrival();
					DepartureEvent de = pc.getDeparture();

					// The final port call has no voyages after updateSchedule, so it is skipped.
					if (de.getVoyages().size() > 0) {
						PortCallViewBean nextPc = pc.getNext();

						if (nextPc != null) {
							ae = nextPc.getArrival();

							if (ae != null) {
								util.insertNewPrimaryVoyage(fss, mf, (Voyage) de.getVoyages().get(0), de, ae, userName);
							}
						}
					}
				}
			}

			// Schedule rules are refreshed from the former last port call onward, for each port
			// call that has a previous one.
			found = (lastRow == null);

			for (Iterator i = view.getPortCalls().iterator(); i.hasNext();) {
				PortCallViewBean pc = (PortCallViewBean) i.next();

				if (pc.getRowIdentifier().equals(lastRow)) {
					found = true;
				}

				if (found) {
					PortCallViewBean prev = pc.getPrevious();

					if (prev != null) {
						util.updateScheduleRulesForPortCall(fss, mf, pc, userName);
					}
				}
			}
		} catch (ResourceAccessException fse) {
			cat.error("ResourceAccessException during update of databases", fse);
			result.add(new TransactionError("Internal error: "+ fse.getMessage()));
		} finally {
			// Each resource is closed on its own and close failures are ignored, so one failing
			// close does not stop the others.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
				}
			}
			if (psGetPortEventKey != null) {
				try {
					psGetPortEventKey.close();
				} catch (Exception ex) {
				}
			}
			if (psInsPortEvent != null) {
				try {
					psInsPortEvent.close();
				} catch (Exception ex) {
				}
			}
			if (psVERSNextPort != null) {
				try {
					psVERSNextPort.close();
				} catch (Exception ex) {
				}
			}
			if (psVERSInsCall != null) {
				try {
					psVERSInsCall.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Example: a count of 3 gives "Insert <name> template 3 times", while a count of 1 adds no
	 * suffix; the template must be set.
	 */
	public String getDescription() {
		String result = "Insert " + template.getTemplateName() + " template";
		if (count > 1) {
			result += " " + Integer.toString(count) + " times";
		}

		return result;
	}

	public void loadFromXml(Element xml) {
		// Missing attributes fall back to the defaults passed in, so an absent count means one
		// rotation.
		count = XMLSerialUtils.loadAttributeInt(xml, "count", 1);
		templateStartDateStr = XMLSerialUtils.loadAttributeString(xml, "templateStartDateStr", "");
		template = (Template) XMLSerialUtils.loadObject(xml, "Template",Template.class);
	}

	public org.w3c.dom.Element saveToXml(org.w3c.dom.Document doc) {
		// The attribute names match those loadFromXml reads, and the template is saved as a nested
		// element, so a saved transaction can be loaded back.
		Element root = doc.createElement("InsertTemplateTransaction");
		XMLSerialUtils.saveAttribute(root, "count", count);
		XMLSerialUtils.saveAttribute(root, "templateStartDateStr", templateStartDateStr);
		XMLSerialUtils.saveObject(doc, template, root);
		return root;
	}
	/**
	 * Returns the millisecond gap from previousEvent to event, corrected to the wall-clock
	 * difference in the default time zone when the two times fall on opposite sides of a daylight
	 * saving change. Example with a one-hour offset: events 24 wall-clock hours apart across the
	 * spring change are 23 hours apart in milliseconds, and adding the offset gives 24.
	 */
	private long getAdjustedDaylightSavingDelta(PortEvent event,
			PortEvent previousEvent) {
		if (cat.isDebugEnabled()) {
			cat
					.debug("getAdjustedDaylightSavingDelta(event, previousEvent) - start");
			cat.debug("previous event: " + previousEvent);
			cat.debug("event: " + event);
		}
		// Check if dates need adjustment for deltas between daylight
		// saving time and standard time

		String[] sortedPortArray = new String[] { "HIL", "HON", "KAH", "KHI",
				"LNI", "MOL", "NAW" };

		String code1 = previousEvent.getPort().getCode();
		String code2 = event.getPort().getCode();

		boolean p1 = Arrays.binarySearch(sortedPortArray, code1) != -1;
		boolean p2 = Arrays.binarySearch(sortedPortArray, code2) != -1;

		Calendar cal1 = new GregorianCalendar();
		cal1.setTime(previousEvent.getTime());
		Calendar cal2 = new GregorianCalendar();
		cal2.setTime(event.getTime());

		long ldate1 = cal1.getTimeInMillis();
		long ldate2 = cal2.getTimeInMillis();

		// Each branch needs the two times in opposite daylight states, so at most one applies; the
		// offset always comes from whichever time lies in daylight time.
		if (!cal1.getTimeZone().inDaylightTime(previousEvent.getTime())
				&& cal2.getTimeZone().inDaylightTime(event.getTime())) {
			ldate2 += cal2.get(Calendar.DST_OFFSET);

			if (cat.isDebugEnabled()) {
				cat
						.debug("event1 is STD & event 2 is DAY - delta increased: "
								+ cal2.get(Calendar.DST_OFFSET) / 1000);
			}
		}

		if (cal1.getTimeZone().inDaylightTime(previousEvent.getTime())
				&& !cal2.getTimeZone().inDaylightTime(event.getTime())) {
			// Across the autumn change, 24 wall-clock hours span 25 elapsed hours; adding the
			// earlier time's one-hour offset to ldate1 brings the delta back to 24.
			ldate1 += cal1.get(Calendar.DST_OFFSET);

			if (cat.isDebugEnabled()) {
				cat
						.debug("event1 is DAY & event 2 is STD - delta reduced: "
								+ cal1.get(Calendar.DST_OFFSET) / 1000);
			}
		}

		long delta = ldate2 - ldate1;

		if (cat.isDebugEnabled()) {
			cat.debug("date1: " + cal1.getTime());
			cat.debug("date2: " + cal2.getTime());
			cat.debug("delta: " + delta);
		}

		return delta;

	}

	/**
	 * Works the other way round from the delta method: it adds a wall-clock delta to lastEvent's
	 * time, then shifts the result by the DST offset when the two times are in different daylight
	 * states, so the result keeps the expected clock time.
	 */
	private Date getAdjustedDaylightSavingDate(PortEvent event,
			PortEvent lastEvent, long delta) {
		if (cat.isDebugEnabled()) {
			cat
					.debug("getAdjustedDaylightSavingDate(event, lastEvent, delta) - start");
			cat.debug("lastEvent: " + lastEvent);
			cat.debug("event: " + event);
			cat.debug("delta: " + delta);
		}

		// Check if dates need adjustment for deltas between daylight
		// saving time and standard time

		String[] sortedPortArray = new String[] { "HIL", "HON", "KAH", "KHI",
				"LNI", "MOL", "NAW" };

		String code1 = lastEvent.getPort().getCode();
		String code2 = event.getPort().getCode();

		boolean p1 = Arrays.binarySearch(sortedPortArray, code1) != -1;
		boolean p2 = Arrays.binarySearch(sortedPortArray, code2) != -1;

		Date newDate = new Date(lastEvent.getTime().getTime() + delta);

		Calendar cal = new GregorianCalendar();
		cal.setTime(newDate);
		Calendar lastCal = new GregorianCalendar();
		lastCal.setTime(lastEvent.getTime());

		if (!lastCal.getTimeZone().inDaylightTime(lastEvent.getTime())
				&& cal.getTimeZone().inDaylightTime(newDate)) {
			// Example: last time in standard time, delta 24 hours, result in daylight time with a
			// one-hour offset; subtracting the hour leaves 23 elapsed hours, which is the same
			// clock time on the next day.
			cal.setTimeInMillis(newDate.getTime()
					- cal.get(Calendar.DST_OFFSET));
			if (cat.isDebugEnabled()) {
				cat
						.debug("event1 is STD & event 2 is DAY - new date reduced: "
								+ cal.get(Calendar.DST_OFFSET) / 1000);
			}
		}
		if (lastCal.getTimeZone().inDaylightTime(lastEvent.getTime())
				&& !cal.getTimeZone().inDaylightTime(newDate)) {
			cal
					.setTimeInMillis(newDate.getTime()
							+ lastCal.get(Calendar.DST_OFFSET));
			if (cat.isDebugEnabled()) {
				cat
						.debug("event1 is DAY & event 2 is STD - new date increased: "
								+ lastCal.get(Calendar.DST_OFFSET) / 1000);
			}
		}
		return cal.getTime();
	}

	/**
	 * Given the date of the previous port call, and an arrival date offset and
	 * an arrival time, determine the new arrival date
	 * 
	 * @param prevDate
	 *            previous port call date
	 * @param offsetDays
	 *            offset in days after the previous date (1 = next day!)
	 * @param time
	 *            a time of day, hhmm format
	 * @return the new date
	 */
	private Date calculateNextDate(Date prevDate, int offsetDays, String time) {
		// The calendar keeps prevDate's seconds and milliseconds; only the day, hour and minute
		// change. Example: previous 17:45, offset 1 and time "0800" give 08:00 on the next day.
		// With offset 0 the result can be earlier than prevDate.
		Calendar cal = new GregorianCalendar();
		cal.setTime(prevDate);
		cal.add(Calendar.DATE, offsetDays);
		// The time needs at least four digit characters; a shorter string throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
		cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));

		return cal.getTime();
	}
	
	/**
     * get the days span between two dates using Calendar
     * 
     * @param start
     *            The first date.
     * @param end
     *            The second date.
     * @return days between two dates
     */
    public int getDaysSpan(Calendar start, Calendar end)
    {
    	int days=0;
    	
    	// Clones are moved, so the callers' calendars stay unchanged.
    	Calendar startCal = (Calendar)start.clone();
    	Calendar endCal = (Calendar)end.clone();
    	  startCal.set(Calendar.HOUR_OF_DAY, 0);
    	  startCal.set(Calendar.MINUTE, 0);
    	  // The start is set one second past midnight and the end exactly to midnight, with
    	  // milliseconds left as they were. When the start reaches the end's day it is already
    	  // past the end, so the loop counts whole calendar days.
    	  startCal.set(Calendar.SECOND, 1);
    	  endCal.set(Calendar.HOUR_OF_DAY, 0);
    	  endCal.set(Calendar.MINUTE, 0);
    	  endCal.set(Calendar.SECOND, 0);
    	  
       // Example: start at any time on day D and end at any time on day D+3; the start steps to
       // D+1, D+2 and D+3 and then stops, returning 3. The same day, or an end before the start,
       // returns 0.
       while (startCal.before(endCal) ){
    	   startCal.add(Calendar.DATE, 1);
    	   days++;
       }
        return days;
    }
    
    
    /**
     * Counts calendar-day boundaries between the two dates in the default time zone, ignoring time
     * of day; updateSchedule uses it for the first arrival offset.
     */
    public int calculateDaysBetween(Date startDate, Date endDate)
    {
    	Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(startDate.getTime());
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(endDate.getTime());
				//The number of days between the two dates is:
		return getDaysSpan(startCal, endCal);
    }
}
