/*
 * Removes one port call, identified by its row identifier, from an in-memory schedule and from the
 * FSS and main-frame databases reached through separate connections. updateSchedule changes only
 * the Schedule: it hands the voyages of the departure before the removed call to the next arrival,
 * or clears them at the ends of the search, then drops every port event carrying the row
 * identifier. updateDatabases validates the transaction and refuses it when main-frame bookings
 * exist on the departing voyage. It then records the neighbouring calls from a PortCallView, calls
 * updateSchedule, and issues the FSS and main-frame deletes and rule updates. Errors are added as
 * TransactionError entries to the TransactionResults argument, and each stage returns early once
 * result.isError() is true.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.view.PortCallView;
import com.jalretra.sched.view.PortCallViewBean;
import com.jalretra.serial.XMLSerialUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>DeletePortCallTransaction</code> attempts to remove a specified port
 * call from the Schedule and from the FSS and main frame databases.
 * updateSchedule also moves or clears the voyages of the neighbouring
 * departure and arrival so the remaining schedule stays consistent.
 */
public class DeletePortCallTransaction extends Transaction {
    
    /**
     * Identifier of the port call to remove; validate rejects the transaction when it is null, and
     * updateSchedule matches port events against it with equals.
     */
    private RowIdentifier       row;
    /**
     * Port code used only in the description, toString and serialisation; the four-argument
     * constructor stores an empty string when the port is null.
     */
    private String              portName = "";
    /**
     * Arrival and departure times of the call, used only to build the description and for
     * serialisation; either may be null, which getDescription renders as empty text.
     */
    private java.util.Date      arrivalDate;
    private java.util.Date departureDate;
    
    /**
     * DeletePortCallTransaction constructor.
     */
    public DeletePortCallTransaction() {
        // Leaves row null, so validate reports an error unless loadFromXml fills the fields first.
        super();
    }
    /**
     * Captures the call to delete; only the port's code is kept, not the Port object.
     */
    public DeletePortCallTransaction(RowIdentifier row, Port port, Date aeDate, Date deDate) {
        super();
        if(cat.isDebugEnabled()) {cat.debug("DeletePortCallTransaction(RowIdentifier, Port, Date, Date) - start");}

        this.row = row;
        this.portName       = port == null ? "" : port.getCode();
        this.arrivalDate    = aeDate;
        this.departureDate  = deDate;
        
        if(cat.isDebugEnabled()) {cat.debug("DeletePortCallTransaction(RowIdentifier, Port, Date, Date) - end");}
    }
    /**
     * Applies the deletion to the in-memory schedule only; allowWarnings is not read. Example:
     * deleting B from A-B-C replaces C's arrival voyages with copies of A's departure voyages, so
     * the voyages leaving A now arrive at C.
     */
    public void updateSchedule(TransactionResults result, Schedule schedule, boolean allowWarnings) {
        if(cat.isDebugEnabled()) {cat.debug("updateSchedule(TransactionResults, Schedule, boolean) - start");cat.debug(toString());}
        
        // Runs before validation, so it happens even when the transaction is then rejected.
        schedule.createOriginalSchedule();
        
        // A missing row or port name stops here, before any voyage or event is changed.
        validate(result);
        if (result.isError()) {            
            return;
        }
        
        TransactionUtils utils = TransactionUtils.getInstance();
        
        // Both neighbours are looked up while the call to delete is still in the schedule.
        DepartureEvent prev = utils.findPriorDepartureByRowID(row, schedule);
        ArrivalEvent next = utils.findNextArrivalByRowID(row, schedule);
        
        // When both neighbours are null no voyages are touched and only the removal below runs.
        if (next == null && prev != null) {
            // Port call to be deleted is the current search tail; if there is no explict search
            // end marker being maintained, have the new search tail lose its voyages - they
            // would stay in the search, otherwise (because the new tail IS the end of the 
            // search).
            if (schedule.getSearchEnd() == null) {
                prev.getVoyages().clear();
            }
        } else if (next != null && prev != null) {
            // port call to be deleted is in the middle of the search. Next arrival should
            // get voyages from prior departure.
            next.getVoyages().clear();
            // Each voyage is rebuilt with the Voyage copy constructor, so the next arrival gets
            // new Voyage objects rather than the prior departure's own.
            Iterator i = prev.getVoyages().iterator();
            while (i.hasNext()) {
                next.getVoyages().add(new Voyage((Voyage) (i.next())));
            }
        } else if (next != null && prev == null) {
            // port call to be deleted has no prior departure. Be sure
            // to remove all voyages from next arrival IF there is no start marker 
            // in use.
            if (schedule.getSearchStart() == null) {
                next.getVoyages().clear();
            }
        }
        
        // Remove the selected port call from the schedule
        boolean found = false;
        // The loop does not stop at the first match, so every event sharing the row identifier,
        // such as an arrival and a departure of the same call, is removed.
        Iterator i = schedule.getPortEvents().iterator();
        while (i.hasNext()) {
            PortEvent event = (PortEvent)i.next();
            if (row.equals(event.getRowIdentifier())) {
                found = true;
                // Removing through the iterator keeps the walk over the event list valid while it
                // shrinks.
                i.remove();
            } 
        }
        
        // Reported as an error even though the voyage changes above have already been applied to
        // the schedule.
        if (!found) {
            result.add(new TransactionError("Unable to find the selected port call"));
        }
        
        if(cat.isDebugEnabled()) {cat.debug("updateSchedule(TransactionResults, Schedule, boolean) - end");}
    }
    /**
     * Order of work: validate, check main-frame bookings, capture the call and its neighbours from
     * a view of the unchanged schedule, update the in-memory schedule, then write to fss and mf.
     * This method does not commit or roll back either connection, and SQLException from the
     * statements propagates to the caller.
     */
    public void updateDatabases(TransactionResults result, Schedule schedule, Connection fss, Connection mf, String userName) throws java.sql.SQLException {
        if(cat.isDebugEnabled()) {cat.debug("updateDatabases(TransactionResults, Schedule, Connection, Connection, String) - start");cat.debug(toString());}
        
        schedule.createOriginalSchedule();
        
        validate(result);
        if (result.isError()) {
            return;
        }
        
        // Any non-cancelled main-frame booking on the departing voyage stops the deletion before
        // anything is written.
        checkVoyageForBookings(result, schedule, mf, userName);
        if (result.isError()) {
            return;
        }
        
        TransactionUtils utils = TransactionUtils.getInstance();
        // The view is built before updateSchedule removes the call, because current, prev and next
        // are needed afterwards for the database work.
        PortCallView pcv = new PortCallView(schedule);
        PortCallViewBean current = null;
        PortCallViewBean next = null;
        PortCallViewBean prev = null;
        RowIdentifier prevRow = null;
        RowIdentifier nextRow = null;
        // Only the first call whose row identifier matches is taken; the loop breaks as soon as it
        // is found.
        for (Iterator i = pcv.getPortCalls().iterator(); i.hasNext(); ) {
            PortCallViewBean pc = (PortCallViewBean)i.next();
            if (pc.getRowIdentifier().equals(row)) {
                current = pc;
                // Poke out the next and prev rows for later use.
                prev = current.getPrevious();
                if (prev != null) {
                    prevRow = prev.getRowIdentifier();
                }
                
                next = current.getNext();
                if (next != null) {
                    nextRow = next.getRowIdentifier();
                }
                
                break;
            }
        }
        
        Vessel vessel = schedule.getVessel();
        
        // Update the schedule in-memory. This call will result in a schedule that no
        // longer contains the port call to be deleted.
        updateSchedule(result, schedule, false);
        
        // An error from updateSchedule, such as the call not being found, returns before any
        // statement runs on either connection.
        if (result.isError()) {
            return;
        }
        PreparedStatement ps = null;
        PreparedStatement psvers = null;
        PreparedStatement psversUpdate = null;
        PreparedStatement psvvrs = null;
        PreparedStatement psvvrsSelect = null;
        PreparedStatement psvesv = null;
        ResultSet rs = null;
        try {
            // Holds the row count of the latest main-frame statement; updates and deletes that
            // must touch exactly one row are checked against 1.
            int returnCount = 0;
            
            // Update voyage pointers to reflect new schedule.
            DepartureEvent pd = prev == null ? null : prev.getDeparture();
            // Either event is null when the deleted call was first or last in the view.
            ArrivalEvent na = next == null ? null : next.getArrival();
            // Voyage pointers are updated twice: first for the next arrival with no prior
            // departure, then with the actual prior departure and next arrival.
            utils.updateVoyagePointers(fss, null, na, userName);
            utils.updateVoyagePointers(fss, pd, na, userName);
            // Rules of the prior call are updated here using the bean captured before removal; the
            // loop near the end updates both neighbours again from a fresh view.
            utils.updateScheduleRulesForPortCall(fss, mf, prev, userName);
            
            // delete from FSS
            ps = fss.prepareStatement("delete from mt_port_event where port_event_id = ?");
            // The same integer row ID keys both mt_port_event in FSS and vers in the main frame.
            int rowID = current.getRowIdentifier().getRowID();
            ps.setInt(1, rowID);
            int count = ps.executeUpdate();
            // A zero count adds an error but does not stop the main-frame work that follows.
            if (count <= 0) {
                // DELETE statement didn't delete anything - this is very bad from a user's point of view
                result.add(new TransactionError("Unable to find selected port call."));
            }
            cat.debug("DELETE FSS mt_port_event: port_event_id=" + rowID + ",rows=" + count);
            
            // With a null mf all main-frame work is skipped and only FSS is changed.
            if (mf != null) {
                // delete from VERS
                String sql = "delete from " + ConfigProps.getRegion() + ".vers where vers_identifier = ?";
                psvers = mf.prepareStatement(sql);
                
                //delete vvrs records
                sql = "delete from " + ConfigProps.getRegion() + ".vvrs where vvrs_fk1_vers_rsid = ? and vvrs_fk1_vesv_code = ?";
                psvvrs = mf.prepareStatement(sql);
                
                //Update previous port call so the next port code is correct
                sql = "update " + ConfigProps.getRegion() + ".vers set vers_fk2_locn_code = ?, vers_fk2_locn_type = 'T', vers_fk2_locn_area = ' ', vers_user_id = ?, vers_date_stamp = current date, vers_time_stamp = current time, vers_txn_id = 'FSS', vers_term_id = 'FSS' where vers_identifier = ?";
                // Sets the next-location fields of the prior call's vers row and stamps it with
                // the user, the current date and time, and FSS as transaction and terminal id.
                psversUpdate = mf.prepareStatement(sql);
                
                // Counts the vvrs legs still attached to a voyage number, direction and vessel; it
                // is run after the legs of the deleted call have been removed.
                sql = "select count(vvrs_fk1_vesv_code) from " + ConfigProps.getRegion() + ".vvrs where vvrs_fk1_vesv_vnbr = ? and vvrs_fk1_vesv_dseq = ? and vvrs_fk1_vesv_code = ?";
                psvvrsSelect = mf.prepareStatement(sql);
                
                //For departing voyages - find and remove parent vesv record
                sql = "delete from " + ConfigProps.getRegion() + ".vesv where vesv_fk1_vess_code = ? and vesv_nbr = ? and vesv_dirseq = ?";
                psvesv = mf.prepareStatement(sql);
                
                if(cat.isDebugEnabled()){cat.debug("psvers: " + psvers);cat.debug("psvvrs: " + psvvrs);cat.debug("psvvrsSelect: " + psvvrsSelect);cat.debug("psvesv: " + psvesv);}
                // Before deleting, set the correct port code for the prior port call if non-null
                if (pd != null) {
                    // TBA is written as the next port when the deleted call had no following call.
                    String nextPortCode = "TBA";
                    if (next != null) {
                        nextPortCode = next.getPort().getCode();
                    }
                    psversUpdate.setString(1, nextPortCode);
                    // The user name is cut to its first 8 characters and upper-cased; for example
                    // jsmithson1 is stored as JSMITHSO.
                    psversUpdate.setString(2, userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase());
                    psversUpdate.setInt(3, pd.getRowID());
                    returnCount = psversUpdate.executeUpdate();
                    cat.debug("UPDATE MF vers (someone has a new next port, the one previous to the one we are about to delete): identifier=" + pd.getRowID() + ",newPort=" + nextPortCode + ",rows=" + returnCount);
                    // Any count other than one adds an error and returns before the vvrs, vesv and
                    // vers deletes run.
                    if (returnCount != 1) {
                        cat.error("Tried to update the next port for the port call prior to the one we are about to delete in VERS and the number of records updated did not equal 1, it was " + returnCount + " instead.");
                        result.add(new TransactionError("Unable to delete a port call successfully."));
                        return;
                    }
                }
                
                //delete all voyages associated with this port call - we will get the parents next
                psvvrs.setInt(1, rowID);
                psvvrs.setString(2, vessel.getCode());
                // The count of deleted legs is only logged, not checked, so a call with no legs
                // passes.
                returnCount = psvvrs.executeUpdate();
                cat.debug("DELETE MF VVRS (all the voyage legs): identifier=" + rowID + ",rows=" + returnCount);
                
                //of these voyages, get the parent voyages - check if it has other children
                //and delete if it doesn't
                DepartureEvent dep = current.getDeparture();
                // For each voyage leaving the deleted call, the parent vesv row is removed only
                // when no vvrs legs remain for it; a voyage still serving other calls keeps its
                // parent.
                for (Iterator j = dep.getVoyages().iterator(); j.hasNext();) {
                    Voyage v = (Voyage)j.next();
                                        
                    //are there any children - if so leave the parent alone
                    psvvrsSelect.setString(1, v.getVoyageID().numToString());
                    psvvrsSelect.setString(2, v.getVoyageID().getDirection());
                    psvvrsSelect.setString(3, vessel.getCode());
                    rs = psvvrsSelect.executeQuery();
                    // An empty result is treated the same as a count of zero.
                    if (!rs.next() || rs.getInt(1) == 0) {
                        //no children so remove the parent
                        psvesv.setString(1, vessel.getCode());
                        psvesv.setString(2, v.getVoyageID().numToString());
                        psvesv.setString(3, v.getVoyageID().getDirection());
                        returnCount = psvesv.executeUpdate();
                        if(cat.isDebugEnabled()){cat.debug("DELETE MF VESV (all the voyage legs were deleted so get the parent): voyageID=" + v.getVoyageID().toString() + ",rows=" + returnCount);}
                        // Exactly one vesv row must go; any other count adds an error and returns
                        // before the call's own vers row is deleted.
                        if (returnCount != 1) {
                            cat.error("Tried to remove voyages that no longer exist and the number of records deleted did not equal 1, it was " + returnCount + " instead.");
                            result.add(new TransactionError("Unable to delete port calls into the future successfully."));
                            if(cat.isDebugEnabled()) {cat.debug("updateDatabases(TransactionResults, Schedule, Connection, Connection, String) - end");}
                            return;
                        }
                    }
                    
                    //clear the parameters for next time through the loop
                    psvvrsSelect.clearParameters();
                    psvesv.clearParameters();
                }
                
                //finally delete the port call itself
                psvers.setInt(1, rowID);
                returnCount = psvers.executeUpdate();
                if(cat.isDebugEnabled()){cat.debug("DELETE MF vers port call: identifier=" + rowID + ",rows=" + returnCount);}
                // The call's own vers row is deleted last, after its legs and any parents left
                // without legs; anything but one row deleted is an error.
                if (returnCount != 1) {
                    cat.error("Tried to delete the port call (in VERS) and the number of records updated did not equal 1, it was " + returnCount + " instead.");
                    result.add(new TransactionError("Unable to delete port calls into the future successfully."));
                    if(cat.isDebugEnabled()) {cat.debug("updateDatabases(TransactionResults, Schedule, Connection, Connection, String) - end");}
                    return;
                }
            }
            
            // From here on the neighbours are identified only by prevRow and nextRow, which were
            // saved before the call was removed.
            prev = null;
            next = null;
            
            // Update rules of the port calls that preceded or followed the deleted
            // port call in the original schedule
            pcv = new PortCallView(schedule);
            for (Iterator it = pcv.getPortCalls().iterator(); it.hasNext();) {
                PortCallViewBean pc = (PortCallViewBean)it.next();
                // This local row hides the field inside the loop; a null prevRow or nextRow never
                // matches.
                RowIdentifier row = pc.getRowIdentifier();
                if (row.equals(prevRow) || row.equals(nextRow)) {
                    utils.updateScheduleRulesForPortCall(fss, mf, pc, userName);
                }
            }
        } catch (ResourceAccessException e) {
            // ResourceAccessException from the utility calls becomes a TransactionError;
            // SQLException is not caught here and propagates after the finally block.
            cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", e);
            result.add(new TransactionError("Unable to delete the port call selected."));
            if(cat.isDebugEnabled()) {cat.debug("updateDatabases(TransactionResults, Schedule, Connection, Connection, String) - end");}
            return;
        } finally {
            // Each close has its own try, so a failure closing one resource does not stop the
            // others from being closed.
            try {if (rs != null) {rs.close();}} catch (Exception ignored) {cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", ignored);}
            try {if (psvers != null) {psvers.close();}} catch (Exception ignored) {cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", ignored);}
            try {if (psversUpdate != null) {psversUpdate.close();}} catch (Exception ignored) {cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", ignored);}
            try {if (psvesv != null) {psvesv.close();}} catch (Exception ignored) {cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", ignored);}
            try {if (psvvrsSelect != null) {psvvrsSelect.close();}} catch (Exception ignored) {cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", ignored);}
            try {if (psvvrs != null) {psvvrs.close();}} catch (Exception ignored) {cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", ignored);}
            try {if (ps != null) {ps.close();}} catch (Exception ignored) {cat.error("updateDatabases(TransactionResults, Schedule, Connection, Connection, String)", ignored);}
        }
        
        if(cat.isDebugEnabled()) {cat.debug("updateDatabases(TransactionResults, Schedule, Connection, Connection, String) - end");}
    }
    /**
     * Builds text of the form "Delete port call CODE (arr ..., dep ...)" using the shared message
     * date format; a null date leaves its slot empty.
     */
    public String getDescription() {
        if(cat.isDebugEnabled()) {cat.debug("getDescription() - start");}
        
        String start = this.arrivalDate == null ? "" : Transaction.getMsgDateFormat().format(this.arrivalDate);
        String end =  this.departureDate == null ? "" : Transaction.getMsgDateFormat().format(this.departureDate);
        String returnString = "Delete port call " + portName + " (arr " + start + ", dep " + end + ")";if(cat.isDebugEnabled()) {cat.debug("getDescription() - end");}
return returnString;
    }
    /**
     * Reads back what saveToXml writes; absent dates load as null and an absent port name as an
     * empty string.
     */
    public void loadFromXml(Element xml) {
        if(cat.isDebugEnabled()) {cat.debug("loadFromXml(Element) - start");}
        
        portName = XMLSerialUtils.loadAttributeString(xml, "portName", "");
        arrivalDate = XMLSerialUtils.loadAttributeDate(xml, "arrivalDate", null);
        departureDate = XMLSerialUtils.loadAttributeDate(xml, "departureDate", null);
        row = (RowIdentifier)XMLSerialUtils.loadObject(xml, "RowIdentifier", RowIdentifier.class);
        
        if(cat.isDebugEnabled()) {cat.debug("loadFromXml(Element) - end");}
    }
    /**
     * Writes the three attributes plus the serialised row identifier; the attribute names must
     * stay in step with loadFromXml.
     */
    public Element saveToXml(Document doc) {
        if(cat.isDebugEnabled()) {cat.debug("saveToXml(Document) - start");}
        
        Element root = doc.createElement("DeletePortCallTransaction");
        
        XMLSerialUtils.saveAttribute(root, "portName", portName);
        XMLSerialUtils.saveAttribute(root, "arrivalDate", arrivalDate);
        XMLSerialUtils.saveAttribute(root, "departureDate", departureDate);
        XMLSerialUtils.saveObject(doc, row, root);if(cat.isDebugEnabled()) {cat.debug("saveToXml(Document) - end");}
return root;
    }
    /**
     * Shows only the row and port name; the dates are left out.
     */
    public String toString() {
        
        
        StringBuffer sb = new StringBuffer();
        sb.append("DeletePortCallTransaction [");
        sb.append("row=");
        sb.append(row == null ? "null" : row.toString());
        sb.append(",portName=");
        sb.append(portName);
        sb.append("]");
    return sb.toString();
    }
    /**
     * Checks presence only: a null row or null port name adds an error, while an empty port name
     * passes.
     */
    private void validate(TransactionResults result) {
        if(cat.isDebugEnabled()) {cat.debug("validate(TransactionResults) - start");}
        
        if (this.row == null || portName == null) {
            result.add(new TransactionError("No port call selected to delete"));
        }
        
        if(cat.isDebugEnabled()) {cat.debug("validate(TransactionResults) - end");}
    }
    
    /**
     * Only the first voyage of the departure is checked, matching vessel, voyage number, direction
     * and the departure port as booking origin, and excluding bookings with status CANC. Nothing
     * is checked when mf is null, the departure is not found or it has no voyages.
     */
    private void checkVoyageForBookings(TransactionResults result, Schedule schedule, Connection mf, String userName) {
        
        TransactionUtils utils = TransactionUtils.getInstance();
        
        DepartureEvent de = utils.findDepartureByRowID(row, schedule);
        
        if(cat.isDebugEnabled()){
            StringBuffer sVoyagesBuf = new StringBuffer();
            StringBuffer sVesselCodeBuf = new StringBuffer();
            if (de != null && de.getVoyages().size() > 0) {
                sVoyagesBuf.append(((Voyage)(de.getVoyages().get(0))).getVoyageID().toString());
                sVesselCodeBuf.append(de.getVessel().getCode());
            } else {
                sVoyagesBuf.append("NULL");
                sVesselCodeBuf.append("NULL");
            }
            cat.debug("Dep Voyages: " +  sVoyagesBuf.toString());
            cat.debug("Dep Vessel: " + sVesselCodeBuf.toString());
        }
        
        if(cat.isDebugEnabled()){
            cat.debug("--> Inside checkVoyageForBooking - schedule=" + schedule);
            cat.debug("--> Inside checkVoyageForBooking - row=" + row);
            cat.debug("--> Inside checkVoyageForBooking - de=" + de);
            cat.debug("--> Inside checkVoyageForBooking - departure port=|" + (de == null ? "null" : de.getPort().getCode()) + "|");
            cat.debug("--> Inside checkVoyageForBooking - mf=" + mf);
        }
        
        PreparedStatement psmf = null;
        ResultSet rs = null;
        
        // All three conditions must hold; otherwise the method adds no error and the deletion
        // proceeds.
        if (mf != null && de != null && de.getVoyages().size() > 0) {
            try {
                
                int num = 0;
                
                
                StringBuffer sqlBuf = new StringBuffer();
                
                sqlBuf.append("select count(*) from ")
                .append(ConfigProps.getRegion())
                .append(".bvoy, ")
                .append(ConfigProps.getRegion())
                .append(".bkng ")
                .append("where BVOY_FK1_VESV_CODE = ? ")
                .append("and   BVOY_FK1_VESV_VNBR = ? ")
                .append("and   BVOY_FK1_VESV_DSEQ = ? ")
                .append("and   BKNG_SHIPMENT_NBR = BVOY_FK1_BKNG_SHIP ")
                .append("and   BKNG_OR_PT_CITY_CD = ? ")
                .append("and   BKNG_STATUS <> ? ");
                String sql = sqlBuf.toString();
                
                psmf = mf.prepareStatement(sql);
                psmf.setString(1, de.getVessel().getCode());
                psmf.setString(2, ((Voyage)(de.getVoyages().get(0))).getVoyageID().numToString());
                psmf.setString(3, ((Voyage)(de.getVoyages().get(0))).getVoyageID().getDirection());
                psmf.setString(4, de.getPort().getCode());
                psmf.setString(5, "CANC");
                
                if (cat.isDebugEnabled()) {
                    cat.debug("psmf=" + psmf);
                    cat.debug("mf sql=" + sql);
                    cat.debug("mf sql params=" + de.getVessel().getCode()
                    + "," + ((Voyage)(de.getVoyages().get(0))).getVoyageID().numToString()
                    + "," + ((Voyage)(de.getVoyages().get(0))).getVoyageID().getDirection()
                    + "," + de.getPort().getCode());
                }
                
                rs = psmf.executeQuery();
                
                // count(*) yields a single row; any positive count adds the booking error.
                while (rs.next()) {
                    num = rs.getInt(1);
                    if (cat.isDebugEnabled())
                        cat.debug("--> Inside checkVoyageForBooking - num=" + num);
                    if (num > 0) {
                        result.add(new TransactionError(
                        "Problem deleting port call. There are associated bookings in the "
                        + "main frame with voyage ("
                        + de.getVessel().getCode()
                        + " "
                        + ((Voyage)(de.getVoyages().get(0))).getVoyageID().numToString()
                        + ((Voyage)(de.getVoyages().get(0))).getVoyageID().getDirection()
                        + " - "
                        + de.getPort().getCode()
                        + ")."));
                    }
                    
                }
            } catch (Exception e) {
                // Any failure here, SQL errors included, becomes a TransactionError instead of
                // being thrown, so updateDatabases stops at its next isError check.
                cat.error("Error accessing BVOY table in the main frame", e);
                result.add(new TransactionError("Unable to access BVOY table in the main frame."));
            } finally {
                try {rs.close();} catch (Exception ignored) {cat.error("Error closing the result set", ignored);}
                try {psmf.close();} catch (Exception ignored) {cat.error("Error closing the prepared statement", ignored);}
            }
        }
        
    }
    
}
