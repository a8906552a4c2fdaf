/*
 * Shifts voyage numbers by a signed offset for every voyage from a chosen port call onward, first
 * in the in-memory schedule and then in the databases. updateSchedule validates the request and
 * rewrites voyage IDs in schedule order. updateDatabases re-runs it and, only if no error was
 * recorded, renumbers mt_voyage rows over the fss connection and, when mf is given, mirrors each
 * change into the vesv and vvrs tables. The fields are filled by the constructor or loadFromXml
 * and written back by saveToXml, and getDescription turns them into a readable summary. Wrapped
 * numbers stay within 0..999 and are stored as three-digit strings.
 */
package com.jalretra.sched;

import com.jalretra.serial.XMLSerialUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IncrementVoyNumTransaction extends Transaction {

    /**
     * Signed offset added to each voyage number; updateSchedule rejects zero and anything outside
     * -998..998.
     */
    private int count;
    /**
     * Identifies the starting port call; its event and every later one in the schedule are
     * renumbered.
     */
    private RowIdentifier row;
    /**
     * Used only by getDescription; the constructor stores an empty string when no port is given.
     */
    private String portCode = "";
    /**
     * Arrival and departure dates serve only the description and XML round trip, and may be null.
     */
    private Date arrivalDate;
    private Date departureDate;
    /**
     * Pads numbers to three digits, e.g. 5 becomes "005", matching the string keys used in all
     * three tables.
     */
    private static final DecimalFormat df3 = new DecimalFormat("000");

    /**
     * Leaves every field at its default so loadFromXml can fill them afterwards.
     */
    public IncrementVoyNumTransaction() {
    }

    public IncrementVoyNumTransaction(RowIdentifier row, int count, Port port, Date aeDate, Date deDate) {
        this.row = row;
        this.count = count;
        this.portCode = port == null ? "" : port.getCode();
        this.arrivalDate = aeDate;
        this.departureDate = deDate;
    }

    @Override
    public void updateSchedule(TransactionResults result, Schedule schedule, boolean allowWarnings) {
        schedule.createOriginalSchedule();

        // Every check runs before the single return, so all problems with the request are reported
        // together.
        if (row == null) {
            result.add(new TransactionError("No starting port call selected"));
        }
        if (count == 0) {
            result.add(new TransactionError("No offset specified"));
        }
        if (count > 998 || count < -998) {
            result.add(new TransactionError("Offset is too large"));
        }
        if (schedule.getSearchEnd() != null) {
            result.add(new TransactionError("Cannot increment voyage numbers when search is restricted by end date"));
        }
        if (result.isError()) {
            return;
        }

        // Once the starting event is matched, found stays true, so that event and all events after
        // it in getPortEvents order are renumbered while earlier ones are left alone.
        boolean found = false;
        for (Iterator i = schedule.getPortEvents().iterator(); i.hasNext(); ) {
            PortEvent event = (PortEvent) i.next();
            if (event.getRowIdentifier().equals(row)) {
                found = true;
            }
            if (found) {
                for (Iterator j = event.getVoyages().iterator(); j.hasNext(); ) {
                    Voyage voyage = (Voyage) j.next();
                    VoyageID voyageID = voyage.getVoyageID();

                    // Voyages without an ID are skipped rather than given a number.
                    if (voyageID != null) {
                        int number = voyageID.getNumber();
                        String direction = voyageID.getDirection();
                        number += count;
                        // The result wraps to three digits, e.g. 995 + 10 = 1005 becomes 5 and
                        // 2 - 3 = -1 becomes 999.
                        number = (number + 1000) % 1000;
                        // A new VoyageID replaces the old one, keeping the direction and changing
                        // only the number.
                        VoyageID voyageIDNew = new VoyageID(number, direction);
                        voyage.setVoyageID(voyageIDNew);
                    }
                }
            }
        }

        // If the row never matched, no voyage was touched and the request is reported as failed.
        if (!found) {
            result.add(new TransactionError("Starting port call was not found"));
        }
    }

    @Override
    public void updateDatabases(TransactionResults result, Schedule schedule, Connection fss, Connection mf, String userName) throws SQLException {
        TransactionUtils utils = TransactionUtils.getInstance();

        // The in-memory schedule is renumbered and validated first with warnings disallowed; any
        // error stops the method before any statement is prepared.
        updateSchedule(result, schedule, false);
        if (result.isError()) {
            return;
        }

        PreparedStatement ps = null;
        PreparedStatement psSelect = null;
        ResultSet rs = null;
        PreparedStatement pvesvDelete = null;
        PreparedStatement pvesvSelect = null;
        PreparedStatement pvvrs = null;
        PreparedStatement pvvrsSelect = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        ResultSet rs4 = null;

        PreparedStatement pvesvCopyIns = null;
        PreparedStatement pvesvCopySel = null;

        try {
            DepartureEvent de = utils.findDepartureByRowID(row, schedule);

            // A missing departure returns an error only when mf is set; when mf is null, all
            // database work below sits inside the mf check, so only the mt_voyage statement is
            // prepared and nothing is executed.
            if (de == null || de.getRowID() == 0) {
                cat.error(" Empty departure event or blank row id while incrementing voyage numbers! ");
                if (de == null && mf != null) {
                    result.add(new TransactionError("Starting departure was not found"));
                    return;
                }
            }

            // Sets the three-digit number and audit columns on one mt_voyage row, keyed by
            // voyage_id.
            ps = fss.prepareStatement("update mt_voyage set number_code = ?, modified_by = ?, modified_date = sysdate where voyage_id = ?");
            if (mf != null) {
                // Inserts a vesv row; its 22 parameters are filled from the copy select below in
                // the same column order.
                pvesvCopyIns = mf.prepareStatement("insert into " + ConfigProps.getRegion() + ".vesv" + " (vesv_nbr, vesv_dirseq, vesv_fk1_vess_code," + "  vesv_bl_trg_dt_int, vesv_bl_trg_dt_fin," + "  vesv_trian_flag, vesv_ittf_flag," + "  vesv_date_stamp, vesv_time_stamp," + "  vesv_txn_id, vesv_user_id, vesv_term_id," + "  vesv_bl_wharf_ind, vesv_bl_fin_tg_ind," + "  vesv_bl_wed_rp_ind, vesv_bl_fin_sp_ind," + "  vesv_bl_rpt_com_dt, vesv_bl_rpt_trm_dt," + "  vesv_bl_rpt_cls_dt, vesv_bl_trg_dt_usf," + "  vesv_pac_number, vesv_man_trgdt_flg) values (" + "  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + "  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // Reads an existing vesv row by number, direction and vessel code, substituting
                // the current date and time for the stamp columns so the copy gets fresh stamps.
                pvesvCopySel = mf.prepareStatement(" select  vesv_nbr, vesv_dirseq, vesv_fk1_vess_code,  vesv_bl_trg_dt_int, vesv_bl_trg_dt_fin,  vesv_trian_flag, vesv_ittf_flag,  current date, current time,  vesv_txn_id, vesv_user_id, vesv_term_id,  vesv_bl_wharf_ind, vesv_bl_fin_tg_ind,  vesv_bl_wed_rp_ind, vesv_bl_fin_sp_ind,  vesv_bl_rpt_com_dt, vesv_bl_rpt_trm_dt,  vesv_bl_rpt_cls_dt, vesv_bl_trg_dt_usf,  vesv_pac_number, vesv_man_trgdt_flg from " + ConfigProps.getRegion() + ".vesv" + " where vesv_nbr = ?" + " and vesv_dirseq = ?" + " and vesv_fk1_vess_code = ?");
                // Counts vesv rows for a key, used to decide whether the new key still needs a
                // copied row.
                pvesvSelect = mf.prepareStatement("select count(vesv_nbr) from " + ConfigProps.getRegion() + ".vesv" + " where vesv_nbr = ?" + " and vesv_dirseq = ?" + " and vesv_fk1_vess_code = ?");
                pvesvDelete = mf.prepareStatement("delete from " + ConfigProps.getRegion() + ".vesv" + " where vesv_nbr = ?" + " and vesv_dirseq = ?" + " and vesv_fk1_vess_code = ?");
                // Moves one vvrs row from the old voyage number to the new one, limited to the
                // departure port event passed as rsid plus the old vessel, number and direction
                // key.
                pvvrs = mf.prepareStatement("update " + ConfigProps.getRegion() + ".vvrs" + " set vvrs_fk1_vesv_vnbr = ?," + " vvrs_user_id = ?," + " vvrs_date_stamp = current date," + " vvrs_time_stamp = current time," + " vvrs_txn_id = 'FSS'," + " vvrs_term_id = 'FSS'" + " where vvrs_fk1_vers_rsid = ?" + " and vvrs_fk1_vesv_code = ?" + " and vvrs_fk1_vesv_vnbr = ?" + " and vvrs_fk1_vesv_dseq = ?");
                // Counts vvrs rows still pointing at a vesv key, used to decide whether the old
                // vesv row can be deleted.
                pvvrsSelect = mf.prepareStatement("select count(vvrs_fk1_vesv_code) from " + ConfigProps.getRegion() + ".vvrs" + " where vvrs_fk1_vesv_vnbr = ?" + " and vvrs_fk1_vesv_dseq = ?" + " and vvrs_fk1_vesv_code = ?");

                // walk the voyages against the direction of the offset so a renumbered voyage
                // does not land on a number that has not been moved yet
                String order = count < 0 ? "asc" : "desc";

                // Selects every voyage whose departure event is a 'D' event of the same vessel at
                // or after the starting departure; with offset +1 and voyages 010 and 011, the
                // descending order moves 011 to 012 before 010 becomes 011.
                psSelect = fss.prepareStatement("select voy.number_code, voy.direction, voy.voyage_id, voy.departure_port_event_id from mt_voyage voy, mt_port_event pe, mt_port_event pe2 " + "where pe2.port_event_id = ? and pe2.event_type_code = 'D' and pe.vessel_id = pe2.vessel_id and pe.date_time >= pe2.date_time and pe.event_type_code = 'D' and voy.departure_port_event_id = pe.port_event_id " + "order by voy.number_code " + order + ", pe.date_time " + order);

                psSelect.setInt(1, de.getRowID());

                for (rs = psSelect.executeQuery(); rs.next(); ) {
                    int origVoyNum = rs.getInt(1);
                    // Same wrap as updateSchedule, e.g. 999 + 2 = 1001 becomes 1 and is stored as
                    // "001".
                    int newVoyNum = origVoyNum + count;
                    newVoyNum = (newVoyNum + 1000) % 1000;
                    String origVoyNumString = df3.format(origVoyNum);
                    String newVoyNumString = df3.format(newVoyNum);
                    String voyDir = rs.getString(2);
                    int voyageKey = rs.getInt(3);
                    int peKey = rs.getInt(4);

                    int i = 1;
                    ps.setString(i++, newVoyNumString);
                    ps.setString(i++, userName);
                    ps.setInt(i++, voyageKey);
                    int returnCount;
                    // Exactly one mt_voyage row must change; otherwise the method returns with an
                    // error, and any rows already updated in this loop stay as they are because
                    // this method issues no rollback.
                    if ((returnCount = ps.executeUpdate()) != 1) {
                        cat.error("Tried to update the voyage number and the number of records updated did not equal 1, it was " + returnCount + " instead.");
                        cat.error("This error occurred while trying to update the voyage record id=" + voyageKey);
                        result.add(new TransactionError("Unable to increment/decrement voyage numbers correctly."));
                        return;
                    }
                    ps.clearParameters();
                    cat.debug("Increment Voyage Number FSS mt_voyage: port_event_id = " + de.getRowID() + ", count = " + returnCount);

                    // A copy is needed when the new key has no vesv row, whether the count is zero
                    // or the query returns no row at all.
                    boolean needCopy = false;
                    // check if it is necessary to copy rows to VESV

                    i = 1;
                    pvesvSelect.setString(i++, newVoyNumString);
                    pvesvSelect.setString(i++, voyDir);
                    pvesvSelect.setString(i++, de.getVessel().getCode());
                    rs2 = pvesvSelect.executeQuery();
                    if (rs2.next()) {
                        int vesvRows = rs2.getInt(1);
                        if (vesvRows == 0) {
                            needCopy = true;
                        }
                    } else {
                        needCopy = true;
                    }
                    pvesvSelect.clearParameters();

                    // When a copy is needed, each vesv row under the old number is re-inserted
                    // under the new one; if the new key already exists, no copy is made and the
                    // vvrs row is simply moved onto it.
                    if (needCopy) {
                        // copy rows from VESV to VESV with new voyage number
                        i = 1;
                        pvesvCopySel.setString(i++, origVoyNumString);
                        pvesvCopySel.setString(i++, voyDir);
                        pvesvCopySel.setString(i++, de.getVessel().getCode());
                        returnCount = 0;
                        for (rs3 = pvesvCopySel.executeQuery(); rs3.next();) {
                            rs3.getMetaData().getColumnCount();

                            pvesvCopyIns.setString(1, newVoyNumString);
                            pvesvCopyIns.setString(2, rs3.getString(2));
                            pvesvCopyIns.setString(3, rs3.getString(3));
                            // Null or placeholder dates are replaced through verify before the
                            // insert; the other date columns are copied as they are.
                            pvesvCopyIns.setDate(4, verify(rs3.getDate(4)));
                            pvesvCopyIns.setDate(5, verify(rs3.getDate(5)));
                            pvesvCopyIns.setString(6, rs3.getString(6));
                            pvesvCopyIns.setString(7, rs3.getString(7));
                            pvesvCopyIns.setDate(8, rs3.getDate(8));
                            pvesvCopyIns.setTime(9, rs3.getTime(9));
                            pvesvCopyIns.setString(10, rs3.getString(10));
                            // The user id is upper-cased and cut to 8 characters, e.g.
                            // "scheduler1" becomes "SCHEDULE".
                            pvesvCopyIns.setString(11, userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase());
                            pvesvCopyIns.setString(12, "FSS");
                            pvesvCopyIns.setString(13, rs3.getString(13));
                            pvesvCopyIns.setString(14, rs3.getString(14));
                            pvesvCopyIns.setString(15, rs3.getString(15));
                            pvesvCopyIns.setString(16, rs3.getString(16));
                            pvesvCopyIns.setDate(17, rs3.getDate(17));
                            pvesvCopyIns.setDate(18, rs3.getDate(18));
                            pvesvCopyIns.setDate(19, verify(rs3.getDate(19)));
                            pvesvCopyIns.setDate(20, verify(rs3.getDate(20)));
                            pvesvCopyIns.setString(21, rs3.getString(21));
                            pvesvCopyIns.setString(22, rs3.getString(22));

                            returnCount += pvesvCopyIns.executeUpdate();
                            pvesvCopyIns.clearParameters();

                            // Capacity is updated once per copied row, using that row's vessel
                            // code and direction with the new number.
                            utils.updateVoyageCapacity(mf, rs3.getString(3), newVoyNumString, rs3.getString(2), userName);
                        }
                        rs3.close();
                        pvesvCopySel.clearParameters();
                        cat.debug("Increment Voyage Number MF vesv: count = " + returnCount);
                    }

                    // update rows in VVRS with new voyage number
                    i = 1;
                    pvvrs.setString(i++, newVoyNumString);
                    pvvrs.setString(i++, userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase());
                    pvvrs.setInt(i++, peKey);
                    pvvrs.setString(i++, de.getVessel().getCode());
                    pvvrs.setString(i++, origVoyNumString);
                    pvvrs.setString(i++, voyDir);
                    // Exactly one vvrs row for this departure must move; zero or several stops the
                    // method with an error.
                    if ((returnCount = pvvrs.executeUpdate()) != 1) {
                        cat.error("Tried to update the voyage number (in VVRS) and the number of records updated did not equal 1, it was " + returnCount + " instead.");
                        result.add(new TransactionError("Unable to increment/decrement voyage numbers correctly."));
                        return;
                    }
                    pvvrs.clearParameters();
                    cat.debug("Increment Voyage Number MF vvrs: rsid = " + peKey + ", count = " + returnCount);

                    // if VVRS has no rows on old voy number, delete extra rows in VESV
                    boolean hasExtraEntry = false;
                    i = 1;
                    pvvrsSelect.setString(i++, origVoyNumString);
                    pvvrsSelect.setString(i++, voyDir);
                    pvvrsSelect.setString(i++, de.getVessel().getCode());
                    rs3 = pvvrsSelect.executeQuery();
                    if (rs3.next()) {
                        int vvrsRows = rs3.getInt(1);
                        if (vvrsRows == 0) { // No VVRS rows for this VESV key, so don't need
                            hasExtraEntry = true;
                        }
                    } else {
                        hasExtraEntry = true;
                    }
                    if (hasExtraEntry) {
                        i = 1;
                        pvesvDelete.setString(i++, origVoyNumString);
                        pvesvDelete.setString(i++, voyDir);
                        pvesvDelete.setString(i++, de.getVessel().getCode());
                        if ((returnCount = pvesvDelete.executeUpdate()) != 1) {
                            cat.error("Tried to delete the extra voyage number (in VESV) and the number of records deleted did not equal 1, it was " + returnCount + " instead.");
                            result.add(new TransactionError("Unable to increment/decrement voyage numbers correctly."));
                            return;
                        }
                        pvesvDelete.clearParameters();
                        cat.debug("Deleting extra VESV voyage MF vesv: count = " + returnCount);
                    }
                }
            }
        } finally {
            // Each close sits in its own try, so a statement that was never opened (still null) or
            // a failing close does not stop the others from being closed.
            try {
                rs4.close();
            } catch (Exception ignore) {
            }
            try {
                rs3.close();
            } catch (Exception ignore) {
            }
            try {
                rs2.close();
            } catch (Exception ignore) {
            }
            try {
                rs.close();
            } catch (Exception ignore) {
            }
            try {
                pvesvCopyIns.close();
            } catch (Exception ignore) {
            }
            try {
                pvesvCopySel.close();
            } catch (Exception ignore) {
            }
            try {
                pvesvDelete.close();
            } catch (Exception ignore) {
            }
            try {
                pvesvSelect.close();
            } catch (Exception ignore) {
            }
            try {
                pvvrs.close();
            } catch (Exception ignore) {
            }
            try {
                pvvrsSelect.close();
            } catch (Exception ignore) {
            }
            try {
                ps.close();
            } catch (Exception ignore) {
            }
            try {
                psSelect.close();
            } catch (Exception ignore) {}
        }
    }

    @Override
    public String getDescription() {
        // Null dates appear as empty text in the summary.
        String start = arrivalDate == null ? "" : Transaction.getMsgDateFormat().format(arrivalDate);
        String end = departureDate == null ? "" : Transaction.getMsgDateFormat().format(departureDate);
        String result = "";
        // Negative offsets read as a decrement of their magnitude, e.g. -3 gives "Decrement
        // voyages by 3 starting with ..."; zero reads as an increment by 0.
        if (count >= 0) {
            result += "Increment voyages by " + count;
        } else {
            result += "Decrement voyages by " + -count;
        }
        result += " starting with " + portCode + " (arr " + start + ", dep " + end + ")";
        return result;
    }

    public void loadFromXml(Element xml) {
        // Missing attributes fall back to count 0, which updateSchedule rejects, an empty port
        // code and null dates; the row comes from a child element.
        count = XMLSerialUtils.loadAttributeInt(xml, "count", 0);
        portCode = XMLSerialUtils.loadAttributeString(xml, "portCode", "");
        arrivalDate = XMLSerialUtils.loadAttributeDate(xml, "arrivalDate", null);
        departureDate = XMLSerialUtils.loadAttributeDate(xml, "departureDate", null);
        row = (RowIdentifier) XMLSerialUtils.loadObject(xml, "RowIdentifier", RowIdentifier.class);
    }

    public Element saveToXml(Document doc) {
        // The attribute names here must match those read in loadFromXml for a saved transaction to
        // load back unchanged.
        Element root = doc.createElement("IncrementVoyNumTransaction");
        XMLSerialUtils.saveAttribute(root, "count", count);
        XMLSerialUtils.saveAttribute(root, "portCode", portCode);
        XMLSerialUtils.saveAttribute(root, "arrivalDate", arrivalDate);
        XMLSerialUtils.saveAttribute(root, "departureDate", departureDate);
        XMLSerialUtils.saveObject(doc, row, root);
        return root;
    }

    /**
     * Replaces a null date or one that prints as 0001-01-01 with 31 December 9980; other dates are
     * returned as given.
     */
    private java.sql.Date verify(java.sql.Date date) {
        java.sql.Date verifiedDate = date;
        if (date == null || "0001-01-01".equals(date.toString())) {
            // Only year, month and day are set, so the replacement keeps the current time of day
            // from the calendar before it becomes a java.sql.Date.
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, 9980);
            cal.set(Calendar.MONTH, 11); // December
            cal.set(Calendar.DAY_OF_MONTH, 31);
            verifiedDate = new java.sql.Date(cal.getTime().getTime());
        }
        return  verifiedDate;
    }
}
