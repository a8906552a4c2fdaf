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
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A transaction for editing port call information.
 */
public class EditPortCallTransaction extends Transaction implements XMLSerializable {

    /**
     * Identifies the port call to edit. Every schedule event with this identifier is moved and
     * updated together.
     */
    private RowIdentifier row;

    private Port port;
    private Terminal term;
    private Berth berth;
    private String vessPos;
    private VoyageID voyageID;

    private Date aDate;
    private PortEventStatus aStatus;
    private String aPublicNote;
    private String aPrivateNote;

    private Date dDate;
    private PortEventStatus dStatus;
    private String dPublicNote;
    private String dPrivateNote;

    /**
     * When false, bookingOnly is ignored and no booking-only marking is changed.
     */
    private boolean updateBookingOnly;
    private boolean bookingOnly;

    /**
     * Default Constructor.
     *
     */
    public EditPortCallTransaction() {
        super();
    }

    /**
     * Convenience constructor.
     * @param aRow A row identifier that identifies the port call to
     * be edited.
     * @param aPort The port for the port call.
     * @param aTerm The terminal where the port call occurs.
     * @param aBerth The berth where the port call occurs.
     * @param aVessPos The vessel's position in the port.
     * @param aVoyageID An updated voyage number for the port call.
     * @param aAdate The new arrival date.
     * @param anAStatus The new arrival status.
     * @param aApublicNote The new public arrival note.
     * @param aAprivateNote The new private arrival note.
     * @param aDdate The new departure date.
     * @param anDStatus The new departure status.
     * @param aDublicNote The new public departure note.
     * @param aDprivateNote The new private departure note.
     * @param anUpdateBookingOnly true if bookingOnly flag should be
     * updated
     * @param aBookingOnly true if the port call is booking only.
     */
    public EditPortCallTransaction(RowIdentifier aRow,
                                   Port aPort,
                                   Terminal aTerm,
                                   Berth aBerth,
                                   String aVessPos,
                                   VoyageID aVoyageID,
                                   Date aAdate,
                                   PortEventStatus anAStatus,
                                   String aApublicNote,
                                   String aAprivateNote,
                                   Date aDdate,
                                   PortEventStatus anDStatus,
                                   String aDublicNote,
                                   String aDprivateNote,
                                   boolean anUpdateBookingOnly,
                                   boolean aBookingOnly) {
        row = aRow;
        port = aPort;
        term = aTerm;
        berth = aBerth;
        vessPos = aVessPos;
        voyageID = aVoyageID;

        aDate = aAdate;
        aStatus = anAStatus;
        aPublicNote = aApublicNote;
        aPrivateNote = aAprivateNote;

        dDate = aDdate;
        dStatus = anDStatus;
        dPublicNote = aDublicNote;
        dPrivateNote = aDprivateNote;
        updateBookingOnly = anUpdateBookingOnly;
        bookingOnly = aBookingOnly;
    }

    /**
     * {@inheritDoc}
     */
    public void updateSchedule(TransactionResults aResult, Schedule aSchedule, boolean allowWarnings) {
        // No connections are passed, so only the in-memory schedule is edited. An SQLException is
        // logged here and not rethrown.
        cat.debug(this.toString());

        try {
            update(aResult, aSchedule, null, null, null, allowWarnings);
        } catch (SQLException sqle) {
            cat.error("BUG: SQLException during updateSchedule()", sqle);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateDatabases(TransactionResults aResult,
                                Schedule aSchedule,
                                Connection fss,
                                Connection mf,
                                String userID) throws SQLException {
        cat.debug(this.toString());
        // Warnings are not allowed on this path, so the post-edit chronology warnings are never
        // added here.
        update(aResult, aSchedule, fss, mf, userID, false);
    }

    /**
     * Update the schedule and/or the databases.
     * @param aResult The results of the transaction.
     * @param aSchedule The schedule to update.
     * @param fss An open connection to the fss db, or null.
     * @param msdbConnection An open connection to the mf db, or null.
     * @param userID The user id to assign modification stamps.
     * @param aAllowWarnings true if warnings may be ignored
     * @throws SQLException If a fatal SQL error occurs.
     */
    private void update(TransactionResults aResult,
                        Schedule aSchedule,
                        Connection fss,
                        Connection msdbConnection,
                        String userID,
                        boolean aAllowWarnings)
            throws SQLException {

        // create copy of loaded schedule before begin modifications
        aSchedule.createOriginalSchedule();

        // Validation errors end the edit before any port event is moved or changed. Warnings from
        // validate() are only recorded.
        validate(aSchedule, aResult);
        if (aResult.isError()) {
            return; // don't continue if validation fails
        }

        TransactionUtils utils = TransactionUtils.getInstance();

        // This view is built before the events are removed, so the neighbours found here are the
        // ones before the edit.
        List viewPortCalls = new PortCallView(aSchedule).getPortCalls();

        // find old current, previous, and next
        PortCallViewBean oldCurrent = null;
        PortCallViewBean oldPrev = null;
        PortCallViewBean oldNext = null;
        Iterator i = viewPortCalls.iterator();

        while (i.hasNext()) {
            PortCallViewBean vb = (PortCallViewBean) i.next();

            // The port call being edited is left out of the duplicate check, so keeping its own
            // arrival or departure time never counts as a conflict with itself.
            if (vb.getRowIdentifier().equals(row)) {
                oldCurrent = vb;
                oldPrev = vb.getPrevious();
                oldNext = vb.getNext();
                continue;
            }

            // check for any conflicting arr/dep dates for the changed port
            ArrivalEvent ae = vb.getArrival();
            DepartureEvent de = vb.getDeparture();

            if (ae == null) {
                cat.warn("No arrival event present for port call with row id: " + vb.getRowID());
            }
            if (de == null) {
                cat.warn("No departure event present for port call with row id: " + vb.getRowID());
            }

            // Conflicts are exact time matches at the new port only. Both an arrival and a
            // departure error can be recorded for one port call before returning. A conflict can
            // end the loop before the edited port call has been reached.
            if (port.equals(vb.getPort())) {
                if ((ae != null) && (aDate.equals(ae.getTime()))) {
                    aResult.add(
                            new TransactionError(
                                    "An arrival already exists for this port " +
                                    "at the selected date/time"));
                }
                if ((de != null) && (dDate.equals(de.getTime()))) {
                    aResult.add(
                            new TransactionError(
                                    "A departure already exists for this port " +
                                    "at the selected date/time"));
                }

                // don't continue if duplicates are found
                if (aResult.isError()) {
                    return;
                }
            }
        }

        // quit if old arr and dep don't exist
        if ((oldCurrent == null)
            || (oldCurrent.getArrival() == null)
            || (oldCurrent.getDeparture() == null)) {
            aResult.add(
                    new TransactionError("Unable to find a matching port call"));
            return;
        }

        // do this now, since original port call copy will be lost
        Port oldPort = oldCurrent.getPort();

        // remove old, temporarily
        List portCall = new ArrayList();
        // Every schedule event sharing this row identifier is pulled out and kept in its original
        // order. This way the new position is calculated without the edited port call counting
        // itself, and the events go back in as one block.
        i = aSchedule.getPortEvents().iterator();

        while (i.hasNext()) {
            PortEvent event = (PortEvent) i.next();
            if (event.getRowIdentifier().equals(row)) {
                portCall.add(event);
                i.remove();
            }
        }

        // update internally
        ArrivalEvent aEvent = oldCurrent.getArrival();
        // These setters change the same event objects held in portCall, so putting them back
        // carries the new values. It also makes oldCurrent's getters return the new values from
        // here on.
        aEvent.setPort(port);
        aEvent.setTerminal(term);
        aEvent.setBerth(berth);
        aEvent.setPosition(vessPos);
        aEvent.setTime(aDate);
        aEvent.setStatus(aStatus);
        aEvent.setPublicNote(aPublicNote);
        aEvent.setPrivateNote(aPrivateNote);

        DepartureEvent dEvent = oldCurrent.getDeparture();
        dEvent.setPort(port);
        dEvent.setTerminal(term);
        dEvent.setBerth(berth);
        dEvent.setPosition(vessPos);
        dEvent.setTime(dDate);
        dEvent.setStatus(dStatus);
        dEvent.setPublicNote(dPublicNote);
        dEvent.setPrivateNote(dPrivateNote);

        if (fss != null) {

            // update mt_port_event via fsdb
            PreparedStatement ps = null;

            try {
                ps = fss.prepareStatement(
                        "update mt_port_event set "
                            + "  port_id = ?, "
                            + "  vessel_id = ?, "
                            + "  date_time = to_date(?, ?), "
                            + "  port_event_status_code = ?, "
                            + "  trade_route_code = ?, "
                            + "  public_note = ?, "
                            + "  private_note = ?, "
                            + "  modified_by = ?, "
                            + "  modified_date = sysdate, "
                            + "  berth_id = ?, "
                            + "  vessel_position = ?, "
                            + "  terminal_id = ? , is_virtual = ?"
                            + "where port_event_id = ? and event_type_code = ?");
                // Only events carrying this row identifier are written, one update per event. The
                // event code narrows the update to arrival or departure.
                i = oldCurrent.getPortEvents().iterator();
                while (i.hasNext()) {

                    PortEvent event = (PortEvent) i.next();

                    // update only matching events
                    if (event.getRowIdentifier().equals(this.row)) {

                        ps.clearParameters();
                        // Parameters are bound by a running index, so they must stay in the same
                        // order as the placeholders. There are 15 in all.
                        int col = 1;
                        // 0 marks "no berth". It is written as SQL NULL below, not as 0. The
                        // terminal uses the same rule.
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

                        ps.setInt(col++, event.getPort().getRowID());
                        ps.setInt(col++, event.getVessel().getRowID());
                        ps.setString(col++,
                                     DAO.getTimestampString(event.getTime()));
                        // This mask is the second to_date argument. It has to describe the text
                        // that getTimestampString produces.
                        ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
                        ps.setString(col++, event.getStatus().getCode());
                        ps.setString(col++, event.getTrade().getCode());
                        ps.setString(col++, event.getPublicNote());
                        ps.setString(col++, event.getPrivateNote());
                        ps.setString(col++, userID);

                        // store null when there is no berth
                        if (berthID != 0) {
                            ps.setInt(col++, berthID);
                        } else {
                            ps.setNull(col++, Types.INTEGER);
                        }
                        ps.setString(col++, event.getPosition());

                        // store null when there is no terminal
                        if (termID != 0) {
                            ps.setInt(col++, termID);
                        } else {
                            ps.setNull(col++, Types.INTEGER);
                        }
                        ps.setString(col++, event.isVirtual() ? "Y" : "N");

                        // where clause parameters
                        ps.setInt(col++, event.getRowID());
                        ps.setString(col++, event.getCode());

                        // Anything other than exactly one row, including zero or several, ends the
                        // edit with an error.
                        int count = ps.executeUpdate();

                        cat.debug("UPDATE FSS mt_port_event "
                                      + "rowID=" + event.getRowID() + ","
                                      + "code=" + event.getCode() + ","
                                      + "count=" + count);

                        // abort if any update was missed
                        if (count != 1) {
                            aResult.add(new TransactionError(
                                    "Unable to find a matching port call for update"));
                            return;
                        }
                    }
                }
            } finally {
                try {
                    ps.close();
                } catch (Exception e) {
                    // supress ok
                }
            }
        }

        // re-insert at the position matching the new arrival date
        int startIndex = utils.calculatePositionForNewPortCall(aDate,
            aSchedule);
        i = portCall.iterator();
        while (i.hasNext()) {
            aSchedule.getPortEvents().add(startIndex++, i.next());
        }

        // recreate view object
        viewPortCalls = new PortCallView(aSchedule).getPortCalls();

        // find new current, previous, and next
        PortCallViewBean newCurrent = null;
        PortCallViewBean newPrev = null;
        PortCallViewBean newNext = null;

        // physical prev and next are needed to compare with edited pc arr and
        // dep dates in order to issue a warning if they are not in chron order
        // the actual prev and next may be virtual port calls, so an additional level
        // of resolution is required here
        PortCallViewBean newPhysicalPrev = null;
        PortCallViewBean newPhysicalNext = null;

        // find updated old previous and old next (if available)
        PortCallViewBean oldPrevUpdated = null;
        PortCallViewBean oldNextUpdated = null;

        i = viewPortCalls.iterator();

        while (i.hasNext()) {

            PortCallViewBean vb = (PortCallViewBean) i.next();

            // check for modified port call
            if (vb.getRowIdentifier().equals(row)) {
                newCurrent = vb;
                newPrev = vb.getPrevious();
                newNext = vb.getNext();

                newPhysicalPrev = newPrev;
                newPhysicalNext = newNext;

                // resolve virtual port calls (if needed)
                while (newPhysicalPrev != null
                    && newPhysicalPrev.getArrival().isVirtual()) {
                    newPhysicalPrev = newPhysicalPrev.getPrevious();
                }
                while (newPhysicalNext != null
                    && newPhysicalNext.getArrival().isVirtual()) {
                    newPhysicalNext = newPhysicalNext.getNext();
                }
            }

            // check for old previous
            if ((oldPrev != null)
                && (vb.getRowIdentifier().equals(oldPrev.getRowIdentifier()))) {
                oldPrevUpdated = vb;
            }

            // check for old next
            if ((oldNext != null)
                && (vb.getRowIdentifier().equals(oldNext.getRowIdentifier()))) {
                oldNextUpdated = vb;
            }

        }

        // The edited port call is found again in the rebuilt view. Without both events, nothing is
        // written to the vers table.
        if ((newCurrent == null)
            || (newCurrent.getArrival() == null)
            || (newCurrent.getDeparture() == null)) {
            aResult.add(
                    new TransactionError("Unable to find a matching port call"));
            return;
        }

        Port newPort = newCurrent.getPort();

        // psPrev changes only the "to" (fk2) location of a preceding port call. ps rewrites the
        // edited port call's whole vers row. The table name is qualified by the configured region.
        if (msdbConnection != null) {

            // do versioned update manually while connection is open

            PreparedStatement psPrev = null;
            PreparedStatement ps = null;

            try {
                psPrev = msdbConnection.prepareStatement(
                        "update " + ConfigProps.getRegion() + ".vers"
                            + " set vers_fk2_locn_code = ?,"
                            + " vers_fk2_locn_type = 'T',"
                            + " vers_fk2_locn_area = ' ',"
                            + " vers_date_stamp = current date,"
                            + " vers_time_stamp = current time,"
                            + " vers_txn_id = 'FSS',"
                            + " vers_term_id = 'FSS',"
                            + " vers_user_id = ?" + " where vers_identifier = ?");

                ps = msdbConnection.prepareStatement(
                        "update " + ConfigProps.getRegion() + ".vers"
                            + " set vers_fk1_locn_code = ?,"
                            + " vers_fk1_locn_type = 'T',"
                            + " vers_fk1_locn_area = ' ',"
                            + " vers_fk2_locn_code = ?,"
                            + " vers_fk2_locn_type = 'T',"
                            + " vers_fk2_locn_area = ' ',"
                            + " vers_arrvl_date = ?," + " vers_arrvl_time = ?,"
                            + " vers_arrvl_type = ?,"
                            + " vers_depart_date = ?,"
                            + " vers_depart_time = ?,"
                            + " vers_depart_type = ?,"
                            + " vers_trade_route = ?,"
                            + " vers_date_stamp = current date,"
                            + " vers_time_stamp = current time,"
                            + " vers_txn_id = 'FSS'," + " vers_term_id = 'FSS',"
                            + " vers_user_id = ?"
                            + " where vers_identifier = ?");

                // update previous port call, if applicable (from oldCurrent)
                if (oldPrevUpdated != null) {
                    // In the new order, the old previous port call's next is the call that now
                    // follows it. Its port becomes the old previous call's "to" location, or "TBA"
                    // when nothing follows.
                    PortCallViewBean pc = oldPrevUpdated.getNext();
                    String code = "TBA";
                    if (pc != null) {
                        code = pc.getPort().getCode();
                    }

                    int col = 1;
                    psPrev.setString(col++, code);
                    // The user stamp is cut to its first 8 characters and upper-cased. For
                    // example, "operator01" is stored as "OPERATOR". The same rule is applied at
                    // each vers update.
                    psPrev.setString(col++, (userID.length() > 8 ? userID.substring(
                        0, 8).toUpperCase() : userID.toUpperCase()));
                    psPrev.setInt(col++, oldPrevUpdated.getRowID());

                    int count = psPrev.executeUpdate();

                    cat.debug("MF VERS Update: old previous -> next port call"
                                  + " [id=" + oldPrevUpdated.getRowID() + ","
                                  + " count=" + count + "]");

                    // abort if port call is not found
                    if (count != 1) {
                        aResult.add(new TransactionError(
                                "Unable to update the previous port call "
                                        + "to point to the new next port"));
                        return;
                    }
                }

                // update current previous port call, if applicable (from newPrev)
                if (newPrev != null) {
                    String code = newCurrent.getPort().getCode();

                    int col = 1;
                    psPrev.setString(col++, code);
                    psPrev.setString(col++, (userID.length() > 8 ? userID.substring(
                        0, 8).toUpperCase() : userID.toUpperCase()));
                    psPrev.setInt(col++, newPrev.getRowID());

                    int count = psPrev.executeUpdate();

                    cat.debug("MF VERS Update: new previous -> next port call"
                                  + " [id=" + newPrev.getRowID() + ","
                                  + " count=" + count + "]");

                    // abort if port call is not found
                    if (count != 1) {
                        aResult.add(new TransactionError(
                                "Unable to update the previous port call to point to the current port"));
                        return;
                    }
                }

                // update port call (from newCurrent)

                // save trade for update
                String tradeCode = null;
                Trade trade = oldCurrent.getArrival().getTrade();
                if (trade != null) {
                    tradeCode = trade.getCode();
                }

                //status for update. db cannot be null/ blank / space

                String aStatusCode = null;
                // oldCurrent's arrival is the same event object updated above, so this is the new
                // arrival status. Null, "", a single space, or "U" in either case is written as
                // "P", because the column cannot hold a blank. For example, "u" becomes "P" and
                // "A" stays "A".
                aStatusCode = oldCurrent.getArrival().getStatus().getCode();
                if (aStatusCode == null || "".equals(aStatusCode)
                    || " ".equals(aStatusCode) || "U".equalsIgnoreCase(aStatusCode))
                    aStatusCode = "P";

                String dStatusCode = null;
                // Same rule as for the arrival: the departure status that was just set is read
                // back, and null, blank, space or "U" is stored as "P".
                dStatusCode = oldCurrent.getDeparture().getStatus().getCode();

                if (dStatusCode == null || "".equals(dStatusCode)
                    || " ".equals(dStatusCode) || "U".equalsIgnoreCase(dStatusCode))
                    dStatusCode = "P";

                // fk1 is this port call's own port and fk2 is the next port. "TBA" is used when
                // the edited port call is now last.
                int col = 1;
                String newPortCode = "TBA";
                if (newNext != null) {
                    newPortCode = newNext.getPort().getCode(); // MF =
                    // fss.toport
                }

                ps.setString(col++, newCurrent.getPort().getCode()); // MF =
                // fss.fromport
                ps.setString(col++, newPortCode);
                // Arrival and departure are each split into a date column and a time column, both
                // built from the same millisecond value.
                ps.setDate(col++, new java.sql.Date(
                        newCurrent.getArrival().getTime().getTime()));
                ps.setTime(col++, new Time(
                        newCurrent.getArrival().getTime().getTime()));
                ps.setString(col++, aStatusCode);
                ps.setDate(col++, new java.sql.Date(
                        newCurrent.getDeparture().getTime().getTime()));
                ps.setTime(col++, new Time(
                        newCurrent.getDeparture().getTime().getTime()));
                ps.setString(col++, dStatusCode);
                ps.setString(col++, tradeCode);
                ps.setString(col++, (userID.length() > 8 ? userID.substring(
                    0, 8).toUpperCase() : userID.toUpperCase()));
                ps.setInt(col++, newCurrent.getRowID());

                int count = ps.executeUpdate();

                cat.debug("MF VERS Update: current -> next port call"
                              + " [id=" + newCurrent.getRowID() + ","
                              + "count=" + count + "]");

                // abort if port call is not found
                if (count != 1) {
                    aResult.add(new TransactionError(
                            "Unable to update the port call with new information"));
                    return;
                }

            } catch (Throwable t) {

                cat.error("Error during transaction", t);
                aResult.add(new TransactionException(t));
                return;

            } finally {
                try {
                    psPrev.close();
                } catch (Exception e) {
                    // ok
                }
                try {
                    ps.close();
                } catch (Exception e) {
                    // ok
                }
            }

        }

        // This runs on both paths. On the in-memory path the null connections are passed through
        // to the utility calls.
        try {

            // check for voyage updates
            Voyage voyage = null;
            VoyageID oldVoyageID = null;
            DepartureEvent dep = newCurrent.getDeparture();

            // Only the first voyage on the departure is treated as the one whose number can
            // change. With no voyages, a new voyage ID is ignored.
            List voyages = dep.getVoyages();
            if (voyages.size() > 0) {
                voyage = (Voyage) voyages.get(0);
                oldVoyageID = voyage.getVoyageID();
            }

            // update voyage and port call voyage rules if voyage number is different
            if ((voyageID != null) && (voyage != null) && !isMatch(voyageID, oldVoyageID)) {
                // delete secondary voyages before changing the voyage number
                utils.deleteSecondaryVoyages(fss, msdbConnection, dep);
                voyage.setVoyageID(voyageID);
                // change voyage number
                utils.updateVoyageNumber(
                    fss, msdbConnection, voyage, oldVoyageID,
                        dep, userID);
                // update schedule rules
                utils.updateScheduleRulesForPortCall(
                    fss, msdbConnection, newCurrent, userID);
            }

            // update voyage rules when port call port is changed
            if (!oldPort.getCode().equals(newPort.getCode())) {
                utils.updateScheduleRulesForPortCall(
                    fss, msdbConnection, newCurrent, userID);
            }

            // check for voyage pointer changes (need new previous or new next)
            if ((!isMatch(oldPrev, newPrev))
                || (!isMatch(oldNext, newNext))) {
                // Deal with possible (old) prev and next changes
                // (If either prev or next is new or gone,
                // then add or delete voyage events.)

                if (oldPrev == null) {
                    if (aSchedule.getSearchStart() == null) {
                        // edited entry was first in list;
                        // delete "arriving" voyages
                        utils.deleteArrivingVoyages(
                            fss, msdbConnection, (PortCallViewBean) viewPortCalls
                                .get(0), userID);
                    } else {
                        // If not the first (displayed) portcall, then move shipping
                        // events from the edited (new current) to the first
                        // (displayed) portcall.
                        PortCallViewBean first = (PortCallViewBean) viewPortCalls.get(0);
                        if (!first.getRowIdentifier().equals(newCurrent.getRowIdentifier())) {
                            PortEvent e1;
                            PortEvent e2;

                            e1 = newCurrent.getArrival();
                            e2 = first.getArrival();
                            // The first port call's arrival voyages are replaced, not merged. The
                            // same Voyage objects are then shared by both events.
                            e2.getVoyages().clear();
                            Iterator i2 = e1.getVoyages().iterator();
                            while (i2.hasNext()) {
                                e2.getVoyages().add(i2.next());
                            }
                        }
                    }
                } else if (oldCurrent.getNext() == null) {
                    if (aSchedule.getSearchEnd() == null) {
                        // edited entry was last in list;
                        // delete "departing" voyages of the new last port call
                        cat.debug("old previous entry is LAST in list"
                                      + " -- DELETE");
                        utils.deleteDepartingVoyages(
                            fss, msdbConnection, (PortCallViewBean) viewPortCalls
                                .get(viewPortCalls.size() - 1), userID);
                    } else {
                        // If not the last (displayed) portcall, then move shipping
                        // events from the edited (new current) to the last (displayed)
                        // portcall.
                        PortCallViewBean last = (PortCallViewBean) viewPortCalls.get(viewPortCalls.size() - 1);
                        if (!last.getRowIdentifier().equals(newCurrent.getRowIdentifier())) {
                            PortEvent e1;
                            PortEvent e2;

                            e1 = newCurrent.getDeparture();
                            e2 = last.getDeparture();
                            e2.getVoyages().clear();
                            Iterator i2 = e1.getVoyages().iterator();
                            while (i2.hasNext()) {
                                e2.getVoyages().add(i2.next());
                            }
                        }
                    }
                } else {
                    // link old prev to old next
                    DepartureEvent de = oldPrev.getDeparture();
                    ArrivalEvent ae = oldCurrent.getNext().getArrival();
                    utils.updateVoyagePointers(
                        fss, de, ae, userID);
                }

                // Deal with new prev and new next changes
                // (If either prev or next is new,
                // then add or delete voyage events.)

                if (newPrev == null) {
                    // With no search start, the edited call is now the first of the whole list and
                    // loses its arriving voyages.
                    if (aSchedule.getSearchStart() == null) {
                        // edited entry is now first in list;
                        // delete "arriving" voyages
                        utils.deleteArrivingVoyages(
                            fss, msdbConnection, newCurrent, userID);
                    } else {
                        // copy the arriving shipping events of the new next
                        // portcall to the edited portcall.
                        if (!newNext.getRowIdentifier().equals(newCurrent.getRowIdentifier())) {
                            PortEvent e1;
                            PortEvent e2;

                            e1 = newNext.getArrival();
                            e2 = newCurrent.getArrival();
                            e2.getVoyages().clear();
                            Iterator i2 = e1.getVoyages().iterator();
                            while (i2.hasNext()) {
                                e2.getVoyages().add(i2.next());
                            }
                        }
                    }
                } else if (newCurrent.getNext() == null) {
                    // With no search end, the edited call is now last, so a voyage is created from
                    // the new previous call to it.
                    if (aSchedule.getSearchEnd() == null) {
                        // edited entry is now last in list;
                        // insert "next" voyages
                        cat.debug("edited entry is now LAST; inserting voyage at prev");
                        // The voyage is worked out from the departure two calls back (null if
                        // there is none), the new previous departure, and the edited arrival.
                        PortCallViewBean prev = newPrev.getPrevious();
                        DepartureEvent pde = (prev == null) ? null : prev.getDeparture();
                        DepartureEvent de = newPrev.getDeparture();
                        ArrivalEvent ae = newCurrent.getArrival();
                        Voyage voyage1 = utils.calculateNextVoyage(pde, de, ae);
                        utils.insertNewPrimaryVoyage(
                            fss, msdbConnection, voyage1, de,
                                ae, userID);
                    } else {
                        // copy the departing shipping events of the new previous
                        // portcall to the edited portcall.
                        if (!newPrev.getRowIdentifier().equals(newCurrent.getRowIdentifier())) {
                            PortEvent e1;
                            PortEvent e2;

                            e1 = newPrev.getDeparture();
                            e2 = newCurrent.getDeparture();
                            e2.getVoyages().clear();
                            Iterator i2 = e1.getVoyages().iterator();
                            while (i2.hasNext()) {
                                e2.getVoyages().add(i2.next());
                            }
                        }
                    }
                } else {
                    // link new prev to the edited port call
                    DepartureEvent de = newPrev.getDeparture();
                    ArrivalEvent ae = newCurrent.getArrival();
                    utils.updateVoyagePointers(
                        fss, de, ae, userID);
                }

                // insert "next" voyages, if prev and next have changed
                if (oldNext == null) {
                    if (aSchedule.getSearchEnd() == null) {
                        // edited entry was last in list before;
                        // create voyage, etc.
                        cat.debug("edited entry was LAST before; "
                                      + "inserting voyage at current");
                        // The new voyage runs from the edited call's departure to the new next
                        // arrival, seeded by the new previous departure when one exists.
                        PortCallViewBean prev = newCurrent.getPrevious();
                        DepartureEvent pde = (prev == null) ? null : prev.getDeparture();
                        DepartureEvent de = newCurrent.getDeparture();
                        ArrivalEvent ae = newNext.getArrival();
                        Voyage voyage1 = utils.calculateNextVoyage(pde, de, ae);
                        utils.insertNewPrimaryVoyage(
                            fss, msdbConnection, voyage1, de,
                                ae, userID);
                    }
                } else if (newNext == null) {
                    if (aSchedule.getSearchEnd() == null) {
                        // edited entry is now last in list;
                        // delete voyage, etc.
                        utils.deleteDepartingVoyages(
                            fss, msdbConnection, newCurrent, userID);
                    }
                } else {
                    // link the edited port call to new next
                    DepartureEvent de = newCurrent.getDeparture();
                    ArrivalEvent ae = newNext.getArrival();
                    utils.updateVoyagePointers(
                        fss, de, ae, userID);
                    utils.updateVoyagePointers(
                        fss, de, ae, userID);
                }

                // update schedule rules when surrounding prev + next portcalls change
                // update old previous port call schedule rules
                utils.updateScheduleRulesForPortCall(
                    fss, msdbConnection, oldPrevUpdated, userID);

                // update new previous port call schedule rules
                utils.updateScheduleRulesForPortCall(
                    fss, msdbConnection, newPrev, userID);

                // update edited port call schedule rules
                utils.updateScheduleRulesForPortCall(
                    fss, msdbConnection, newCurrent, userID);
            }

            // update booking only flag, where applicable ONLY
            if (updateBookingOnly) {
                utils.markVoyagesAsBookingOnly(
                    fss, msdbConnection, newCurrent, userID, bookingOnly);
            }

        } catch (ResourceAccessException fse) {

            cat.error("Internal error while updating schedule", fse);
            aResult.add(new TransactionError(
                    "Internal error: ResourceAccessException during schedule update: "
                            + fse.getMessage()));
            return;
        }

        // issue post-edit warnings
        if (newPhysicalPrev != null) {
            Date depTime = newPhysicalPrev.getDeparture().getTime();
            Date arrTime = newCurrent.getArrival().getTime();
            if (depTime.before(arrTime) == false) {
                String err = "Arrival date/time is earlier than previous port call's"
                        + " departure date/time " + depTime;
                // A warning is recorded only when warnings are allowed. updateDatabases passes
                // false, so the database path never reports chronology warnings.
                if (aAllowWarnings) {
                    aResult.add(new TransactionWarning(err));
                }
            }
        }
        if (newPhysicalNext != null) {
            Date depTime = newCurrent.getDeparture().getTime();
            Date arrTime = newPhysicalNext.getArrival().getTime();
            if (depTime.before(arrTime) == false) {
                String err = "Departure date/time is later than next"
                        + " port call's arrival date/time " + arrTime;
                if (aAllowWarnings) {
                    aResult.add(new TransactionWarning(err));
                }
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        // Null port or dates show as empty text, so a description can be built before validation.
        String portCode = (port == null) ? "" : port.getCode();
        String start = (aDate == null) ? "" :
                Transaction.getMsgDateFormat().format(aDate);
        String end = (dDate == null) ? "" :
                Transaction.getMsgDateFormat().format(dDate);
        return "Edit port call " + portCode
                + " (arr " + start
                + ", dep " + end + ")";
    }

    /**
     * {@inheritDoc}
     */
    public void loadFromXml(Element aXml) {
        // The element and attribute names must match saveToXml. Missing booleans load as false, so
        // no booking-only update is applied.
        row =
                (RowIdentifier) XMLSerialUtils.loadObject(aXml, "RowIdentifier",
                                                          RowIdentifier.class);
        port = (Port) XMLSerialUtils.loadObject(aXml, "Port", Port.class);
        term = (Terminal) XMLSerialUtils.loadObject(aXml, "Terminal", Terminal.class);
        berth = (Berth) XMLSerialUtils.loadObject(aXml, "Berth", Berth.class);
        vessPos = XMLSerialUtils.loadAttributeString(aXml, "vesselPosition", null);
        voyageID =
                (VoyageID) XMLSerialUtils.loadObject(aXml, "VoyageID",
                                                     VoyageID.class);

        // Arrival and departure values sit in their own child elements, each with its own
        // PortEventStatus.
        Element aElement = XMLSerialUtils.getChildElement(aXml, "Arrival");
        aDate = XMLSerialUtils.loadAttributeDate(aElement, "date", null);
        aPublicNote = XMLSerialUtils.loadAttributeString(aElement, "publicNote",
                                                         null);
        aPrivateNote = XMLSerialUtils.loadAttributeString(aElement,
                                                          "privateNote", null);
        aStatus = (PortEventStatus) XMLSerialUtils.loadObject(aElement,
                                                              "PortEventStatus",
                                                              PortEventStatus.class);

        Element dElement = XMLSerialUtils.getChildElement(aXml, "Departure");
        dDate = XMLSerialUtils.loadAttributeDate(dElement, "date", null);
        dPublicNote = XMLSerialUtils.loadAttributeString(dElement, "publicNote",
                                                         null);
        dPrivateNote = XMLSerialUtils.loadAttributeString(dElement,
                                                          "privateNote", null);
        dStatus = (PortEventStatus) XMLSerialUtils.loadObject(dElement,
                                                              "PortEventStatus",
                                                              PortEventStatus.class);
        bookingOnly = XMLSerialUtils.loadAttributeBoolean(aXml, "bookingOnly", false);
        updateBookingOnly = XMLSerialUtils.loadAttributeBoolean(aXml, "updateBookingOnly", false);
    }

    /**
     * {@inheritDoc}
     */
    public Element saveToXml(Document aDoc) {
        // Row, port, terminal, berth and voyage ID are saved as child objects, and the position
        // and booking flags as attributes of the root.
        Element root = aDoc.createElement("EditPortCallTransaction");
        XMLSerialUtils.saveObject(aDoc, row, root);

        XMLSerialUtils.saveObject(aDoc, port, root);
        XMLSerialUtils.saveObject(aDoc, term, root);
        XMLSerialUtils.saveObject(aDoc, berth, root);
        XMLSerialUtils.saveAttribute(root, "vesselPosition", vessPos);
        XMLSerialUtils.saveAttribute(root, "bookingOnly", bookingOnly);
        XMLSerialUtils.saveAttribute(root, "updateBookingOnly", updateBookingOnly);

        XMLSerialUtils.saveObject(aDoc, voyageID, root);

        Element aElement = aDoc.createElement("Arrival");
        XMLSerialUtils.saveAttribute(aElement, "date", aDate);
        XMLSerialUtils.saveAttribute(aElement, "publicNote", aPublicNote);
        XMLSerialUtils.saveAttribute(aElement, "privateNote", aPrivateNote);
        XMLSerialUtils.saveObject(aDoc, aStatus, aElement);
        root.appendChild(aElement);

        Element dElement = aDoc.createElement("Departure");
        XMLSerialUtils.saveAttribute(dElement, "date", dDate);
        XMLSerialUtils.saveAttribute(dElement, "publicNote", dPublicNote);
        XMLSerialUtils.saveAttribute(dElement, "privateNote", dPrivateNote);
        XMLSerialUtils.saveObject(aDoc, dStatus, dElement);
        root.appendChild(dElement);

        return root;
    }

    /**
     * Validate the transaction to see that
     * basic requirements are met.
     * @param aSchedule Schedule to validate.
     * @param aResults Result list for recording errors.
     */
    private void validate(Schedule aSchedule, TransactionResults aResults) {
        // All checks run and every problem is collected, so one call can report several errors.
        if (port == null) {
            aResults.add(
                    new TransactionError("A valid port is required"));
        }
        if (aDate == null) {
            aResults.add(
                    new TransactionError(
                            "A valid arrival date/time is required"));
        }
        if (aStatus == null) {
            aResults.add(
                    new TransactionError("A valid arrival status is required"));
        }
        if (dDate == null) {
            aResults.add(
                    new TransactionError(
                            "A valid departure date/time is required"));
        }
        if (dStatus == null) {
            aResults.add(
                    new TransactionError("A valid departure status is required"));
        }
        if ((aDate != null) && (dDate != null)) {
            // Equal arrival and departure times are rejected as well as a reversed order.
            if (!aDate.before(dDate)) {
                aResults.add(
                        new TransactionError(
                                "Departure date/time must be later than arrival date/time"));
            }

            // check that dates are within reason
            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.add(Calendar.YEAR, 10);
            Date future = cal.getTime();

            cal.add(Calendar.YEAR, -20);
            Date past = cal.getTime();

            Date searchStart = aSchedule.getSearchStart();
            if (searchStart != null) {
                // Both sides of each search-range comparison are normalized, so the checks compare
                // normalized values, not raw instants.
                searchStart = DateUtils.normalize(searchStart);
                Date arr = DateUtils.normalize(aDate);
                Date dep = DateUtils.normalize(dDate);

                if (arr.before(searchStart)) {
                    aResults.add(
                            new TransactionWarning(
                                    "Arrival date is earlier than search start date."));
                }
                if (dep.before(searchStart)) {
                    aResults.add(
                            new TransactionWarning(
                                    "Departure date is earlier than search start date."));
                }
            }
            Date searchEnd = aSchedule.getSearchEnd();
            if (searchEnd != null) {
                searchEnd = DateUtils.normalize(searchEnd);
                Date arr = DateUtils.normalize(aDate);
                Date dep = DateUtils.normalize(dDate);

                if (arr.after(searchEnd)) {
                    aResults.add(
                            new TransactionWarning(
                                    "Arrival date is later than search end date."));
                }
                if (dep.after(searchEnd)) {
                    aResults.add(
                            new TransactionWarning(
                                    "Departure date is later than search end date."));
                }
            }

            if (aDate.before(past)) {
                aResults.add(
                        new TransactionWarning("Arrival date is more than ten years in the past."));
            }

            if (dDate.before(past)) {
                aResults.add(
                        new TransactionWarning("Departure date is more than ten years in the past."));
            }

            if (aDate.after(future)) {
                aResults.add(
                        new TransactionWarning("Arrival date is more than ten years in the future."));
            }

            if (dDate.after(future)) {
                aResults.add(
                        new TransactionWarning("Departure date is more than ten years in the future."));
            }
        }

        // bail if an invalid port is selected
        if (port == null) {
            return;
        }

        if (term != null) {
            if (!term.getPort().equals(port)) {
                aResults.add(
                        new TransactionError(
                                "The selected port and terminal combination is not allowed."));
            }

            // A berth must belong to the selected terminal, and the terminal to the selected port.
            if ((berth != null)
                && (!berth.getTerminal().equals(term))) {
                aResults.add(
                        new TransactionError(
                                "The selected terminal and berth combination is not allowed."));
            }
        } else {
            // a berth requires a terminal
            if (berth != null) {
                aResults.add(
                        new TransactionError(
                                "A terminal is required when a berth is selected."));
            }
        }

    }

    /**
     * Checks if the row identifiers match, handling
     * null checks.
     * @param aPC1 The first port call.
     * @param aPC2 The second port call.
     * @return true if the port calls have the same identifiers (or both
     * null). False otherwise.
     */
    private boolean isMatch(PortCallViewBean aPC1, PortCallViewBean aPC2) {
        // Two nulls match, a single null never matches, and otherwise the row identifiers decide.
        if ((aPC1 == null) && (aPC2 == null)) {
            return true;
        } else if ((aPC1 == null) && (aPC2 != null)) {
            return false;
        } else if ((aPC1 != null) && (aPC2 == null)) {
            return false;
        } else {

            RowIdentifier rid1 = aPC1.getRowIdentifier();
            RowIdentifier rid2 = aPC2.getRowIdentifier();

            return rid1.equals(rid2);
        }
    }

    /**
     * Determines if two voyage Ids match
     * @param aV1 The first voyage.
     * @param aV2 The second voyage.
     * @return true if the voyage ids have the same
     * values (or both null). False otherwise.
     */
    private boolean isMatch(VoyageID aV1, VoyageID aV2) {
        if ((aV1 == null) && (aV2 == null)) {
            return true;
        } else if ((aV1 == null) && (aV2 != null)) {
            return false;
        } else if ((aV1 != null) && (aV2 == null)) {
            return false;
        } else {
            // The voyage number is compared with != and the direction with equals(). Both must
            // agree for a match.
            if (aV1.getNumber() != aV2.getNumber()) {
                return false;
            }
            return aV1.getDirection().equals(aV2.getDirection());
        }
    }

}
