/*
 * Deletes a set of selected port calls from a vessel schedule: from the FSS database, from the
 * main frame tables when a main frame connection is given, and then from the in-memory Schedule.
 * updateDatabases first rejects the request if any selected departure's first voyage has
 * non-cancelled bookings at that port. It then deletes the FSS rows and, on the main frame, points
 * the earliest surviving prior departure to 'TBA' and deletes the VVRS, VESV and VERS records.
 * Finally it calls updateSchedule and refreshes the rules of the last remaining port call. The
 * transaction's state round-trips through saveToXml and loadFromXml.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.view.PortCallView;
import com.jalretra.sched.view.PortCallViewBean;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Transaction whose state is the list of selected rows plus a port code and two dates, which
 * appear only in getDescription and the XML form.
 */
public class DeletePortCallForwardTransaction extends Transaction implements XMLSerializable {

  /**
   * Holds RowIdentifier objects, filled by the constructor or by loadFromXml; every update step
   * iterates it in insertion order.
   */
  private final List rows = new ArrayList();
  /**
   * Never null: a null Port in the constructor and a missing XML attribute both give "".
   */
  private String portCode = "";
  /**
   * Either date may be null; getDescription then prints an empty string for it.
   */
  private Date arrivalDate, departureDate;

  /**
   * Leaves rows empty, portCode empty and both dates null until loadFromXml fills them.
   */
  public DeletePortCallForwardTransaction() {
  }

  /**
   * Copies each array element into the list, so the rows array itself must not be null.
   */
  public DeletePortCallForwardTransaction(RowIdentifier[] rows, Port port, Date aeDate, Date deDate) {
    this.rows.clear();
    for (int i=0; i<rows.length; i++) {
      this.rows.add(rows[i]);
    }
    this.portCode = (port == null ? "" : port.getCode());
    this.arrivalDate = aeDate;
    this.departureDate = deDate;
  }

  // Remove the selected port calls from our main data structure, the schedule
  public void updateSchedule(TransactionResults result, Schedule schedule, boolean allowWarnings) {
    cat.debug(this.toString());
    schedule.createOriginalSchedule();
    TransactionUtils utils = TransactionUtils.getInstance();
    // An empty selection adds an error; the following check also returns if the result already
    // held an error before this call.
    if (rows.size() == 0) {
      result.add(new TransactionError("No port calls selected to delete"));
    }
    if (result.isError()) {
      return;
    }
    boolean missing = false;
    for (Iterator iRow=rows.iterator(); iRow.hasNext();) {
      RowIdentifier row = (RowIdentifier) iRow.next();
      DepartureEvent prev = utils.findPriorDepartureByRowID(row, schedule);
      ArrivalEvent next = utils.findNextArrivalByRowID(row, schedule);
      // Reconnects voyages around the deleted call: as the last call with an open search end, the
      // prior departure loses its voyages. Between two calls, the next arrival takes the prior
      // departure's voyages. As the first call with an open search start, the next arrival's
      // voyages are cleared. Any other combination leaves voyages unchanged.
      if (next == null && prev != null) {
        if (schedule.getSearchEnd() == null) {
          prev.getVoyages().clear();
        }
      } else if (next != null && prev != null) {
        next.getVoyages().clear();
        for (Iterator i=prev.getVoyages().iterator(); i.hasNext();) {
          next.getVoyages().add(i.next());
        }
      } else if (next != null && prev == null && schedule.getSearchStart() == null) {
        next.getVoyages().clear();
      }
      boolean found = false;
      // Removes every event carrying this row identifier, so an arrival and a departure sharing it
      // both go; a row matching nothing only sets the missing flag and the loop still processes
      // the remaining rows.
      for (Iterator i=schedule.getPortEvents().iterator(); i.hasNext();) {
        PortEvent event = (PortEvent) i.next();
        if (row.equals(event.getRowIdentifier())) {
          found = true;
          i.remove();
        }
      }
      if (!found) {
        missing = true;
      }
    }
    if (missing) {
      result.add(new TransactionError("Unable to find all the selected port calls"));
    }
  }

  // Delete the port calls from the FSS db and, if connected, the main frame db
  public void updateDatabases(TransactionResults result, Schedule schedule, Connection fss, Connection mf, String userName) throws SQLException {
    if (cat.isDebugEnabled()) {
      cat.debug(this.toString());
      cat.debug("Connection fss=" + fss);
      cat.debug("Connection mf=" + mf);
    }
    
    if (rows.size() == 0) {
      result.add(new TransactionError("No port calls selected to delete"));
    }
    if (result.isError()) {
      return;
    }
    // Runs the booking check before any statement executes, so a booking conflict leaves both
    // databases untouched.
    checkVoyageForBookings(result, schedule, mf, userName);
    if (result.isError()) {
      return;
    }

    PreparedStatement ps = null;
    PreparedStatement psversUpdate = null;
    PreparedStatement psvvrs = null;
    PreparedStatement psvvrsSelect = null;
    PreparedStatement psvesv = null;
    PreparedStatement psvers = null;
    ResultSet rs = null;
    TransactionUtils utils = TransactionUtils.getInstance();
    try {
      DepartureEvent prev = null;
      // One statement is reused for every row, with parameters cleared after each execution.
      ps = fss.prepareStatement("delete from mt_port_event where port_event_id = ?");
      boolean error = false;
      // 1) Remove all the port events from FSS
      for (Iterator i=rows.iterator(); i.hasNext();) {
        RowIdentifier tRow = (RowIdentifier) i.next();
        int rowID = tRow.getRowID();

        // Check to see if the Identifier is a temporary one. If it is,
        // get the vers_identifier out of the corresponding PortEvent object
        // and delete that passed in Identifier.
        if (tRow.isTemporary()) {
           Iterator x = schedule.getPortEvents().iterator();
           while(x.hasNext()) {
              PortEvent pe = (PortEvent)x.next();
              RowIdentifier xRow = pe.getRowIdentifier();
              if (tRow.equals(xRow)) {
                 rowID = xRow.getRowID();
              }
           }
        }

        ps.setInt(1, rowID);
        int count = ps.executeUpdate();
        // A row that deletes nothing only sets the flag; the remaining rows are still deleted
        // before the error is reported.
        if (count <= 0) {
          error = true;
        }
        cat.debug("DELETE FSS mt_port_event: port_event_id=" + rowID + ",rows=" + count);
        ps.clearParameters();
        // Keeps the earliest prior departure across all selected rows, e.g. prior departures on
        // the 10th and the 5th leave prev at the 5th. A row with no prior departure stops here,
        // after its own delete has already executed.
        DepartureEvent temp = utils.findPriorDepartureByRowID(tRow, schedule);
        if (temp == null) {
          result.add(new TransactionError("Must leave at least one port call in schedule."));
          return;
        }
        if (prev == null) {
          prev = temp;
        } else {
          Calendar orig = new GregorianCalendar();
          orig.setTime(prev.getTime());
          Calendar newD = new GregorianCalendar();
          newD.setTime(temp.getTime());
          if (newD.before(orig)) {
            prev = temp;
          }
        }
      }
      if (error) {
        result.add(new TransactionError("Unable to find all the selected port calls."));
        return;
      }
      // The vessel of that earliest prior departure supplies the vessel code for every main frame
      // delete below.
      Vessel vessel = prev.getVessel();
      // Without a main frame connection only the FSS rows are deleted; processing then continues
      // with the schedule update.
      if (mf != null) {
        // 1) Prepare the main frame statements
        psversUpdate = mf.prepareStatement("update " + ConfigProps.getRegion() + ".vers" +
               " set vers_fk2_locn_code = 'TBA', vers_fk2_locn_type = 'T', vers_fk2_locn_area = ' ', vers_user_id = ?, vers_date_stamp = current date, vers_time_stamp = current time, vers_txn_id = 'FSS', vers_term_id = 'FSS'" +
               " where vers_identifier = ?");
        psvvrs = mf.prepareStatement("delete from " + ConfigProps.getRegion() + ".vvrs where vvrs_fk1_vers_rsid = ? and vvrs_fk1_vesv_code = ?");
        psvvrsSelect = mf.prepareStatement("select count(vvrs_fk1_vesv_code) from " + ConfigProps.getRegion() + ".vvrs"+
               " where vvrs_fk1_vesv_vnbr = ?"+
               " and vvrs_fk1_vesv_dseq = ?"+
               " and vvrs_fk1_vesv_code = ?");
        psvesv = mf.prepareStatement("delete from " + ConfigProps.getRegion() + ".vesv where vesv_fk1_vess_code = ? and vesv_nbr = ? and vesv_dirseq = ?");
        psvers = mf.prepareStatement("delete from " + ConfigProps.getRegion() + ".vers where vers_identifier = ?");

        // 2) Update the new last port call so it points to TBA as next port
        psversUpdate.setString(1, (userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase()));
        // The earliest prior departure's row ID is used as its VERS identifier, and exactly one
        // record must change.
        psversUpdate.setInt(2, prev.getRowID());
        int returnCount = psversUpdate.executeUpdate();
        cat.debug("UPDATE MF vers (the new last entry should point to TBA as next port): identifier=" + prev.getRowID() + ",rows=" + returnCount);
        if (returnCount != 1) {
          cat.error("Tried to update the new end port call to point to TBA as next port in VERS and the number of records updated did not equal 1, it was " + returnCount + " instead.");
          result.add(new TransactionError("Unable to delete port calls into the future successfully."));
          return;
        }

        // 3) Update mainframe for each row in the set
        for (Iterator i=rows.iterator(); i.hasNext();) {

           RowIdentifier tRow = (RowIdentifier) i.next();
           int rowID = tRow.getRowID();

           // Check to see if the Identifier is a temporary one. If it is,
           // get the vers_identifier out of the corresponding PortEvent object
           // and delete that passed in Identifier.
           if (tRow.isTemporary()) {
              Iterator x = schedule.getPortEvents().iterator();
              while(x.hasNext()) {
                 PortEvent pe = (PortEvent)x.next();
                 RowIdentifier xRow = pe.getRowIdentifier();
                 if (tRow.equals(xRow)) {
                    rowID = xRow.getRowID();
                 }
              }
           }

           // The VVRS delete count is logged but not checked, so deleting zero legs is accepted.
           psvvrs.setInt(1, rowID);
           psvvrs.setString(2, vessel.getCode());
           returnCount = psvvrs.executeUpdate();
           cat.debug("DELETE MF VVRS (all the voyage legs): identifier=" + rowID + ",rows=" + returnCount);

           // The departure's voyages determine which VESV parents become candidates for deletion.
           DepartureEvent dep = utils.findDepartureByRowID(tRow, schedule);

           // Delete the VESV records once none of their VVRS records are left.
           Iterator j = dep.getVoyages().iterator();
           while (j.hasNext()) {
              Voyage v = (Voyage)j.next();
              psvvrsSelect.setString(1, v.getVoyageID().numToString());
              psvvrsSelect.setString(2, v.getVoyageID().getDirection());
              psvvrsSelect.setString(3, vessel.getCode());

              rs = psvvrsSelect.executeQuery();
              // The parent VESV is deleted only when the count query returns no row or a zero
              // count, and that delete must affect exactly one record.
              if (!rs.next() || rs.getInt(1) == 0) {
                 psvesv.setString(1, vessel.getCode());
                 psvesv.setString(2, v.getVoyageID().numToString());
                 psvesv.setString(3, v.getVoyageID().getDirection());
                 returnCount = psvesv.executeUpdate();
                 cat.debug("DELETE MF VESV (all the voyage legs were deleted so get the parent): voyageID=" + v.getVoyageID().toString() + ",rows=" + returnCount);
                 if (returnCount != 1) {
                   cat.error("Tried to remove voyages that no longer exist and the number of records deleted did not equal 1, it was " + returnCount + " instead.");
                   result.add(new TransactionError("Unable to delete port calls into the future successfully."));
                   return;
                 }
              }

              // Closed per voyage because the query runs again for the next one; the finally block
              // closes the last result set again.
              rs.close();
              psvvrsSelect.clearParameters();
              psvesv.clearParameters();
           }

           // The port call's own VERS record must be deleted exactly once, otherwise the method
           // stops with an error.
           psvers.setInt(1, rowID);
           returnCount = psvers.executeUpdate();
           cat.debug("DELETE MF vers port call: identifier=" + rowID + ",rows=" + returnCount);
           if (returnCount != 1) {
              cat.error("Tried to delete the port call (in VERS) and the number of records updated did not equal 1, it was " + returnCount + " instead.");
              result.add(new TransactionError("Unable to find a matching port call to delete."));
              return;
           }
           psvvrs.clearParameters();
           psvers.clearParameters();
        }
      }
    } finally {
      // Each close has its own catch so one failure cannot skip the rest; this also absorbs the
      // exceptions from statements that were never prepared, such as all the main frame ones when
      // mf is null.
      try {rs.close();}catch(Exception ignored){}
      try {ps.close();}catch(Exception ignored){}
      try {psvvrsSelect.close();}catch(Exception ignored){}
      try {psvvrs.close();}catch(Exception ignored){}
      try {psvesv.close();}catch(Exception ignored){}
      try {psvers.close();}catch(Exception ignored){}
      try {psversUpdate.close();}catch(Exception ignored){}
    }

    // Apply the deletion to the in-memory schedule, then
    // update the FSS db and the Main Frame db with new rule attribs
    updateSchedule(result, schedule, false);
    if (result.isError()) return;

    // Only the last port call in the resulting view gets its rules updated; a
    // ResourceAccessException is recorded as a TransactionException rather than thrown.
    PortCallView view = new PortCallView(schedule);
    List list = view.getPortCalls();
    if (list.size() > 0) {
      PortCallViewBean vb = (PortCallViewBean) list.get(list.size()-1);
      try {
        utils.updateScheduleRulesForPortCall(fss, mf, vb, userName);
      } catch (ResourceAccessException fse) {
        result.add(new TransactionException(fse));
        return;
      }
    }
  }

  public String getDescription() {
    // For 3 rows and port code "ABC" this yields "Delete 3 port calls starting with ABC (arr ...,
    // dep ...)", with each missing date left blank.
    String start = (arrivalDate == null) ? "" : Transaction.getMsgDateFormat().format(arrivalDate);
    String end = (departureDate == null) ? "" : Transaction.getMsgDateFormat().format(departureDate);
    int count = rows.size();
    return "Delete " + count + " port calls starting with " + portCode + " (arr " + start + ", dep " + end + ")";
  }

  /**
   * Treats every child element as a RowIdentifier, matching the collection written by saveToXml;
   * absent attributes fall back to "" or null.
   */
  public void loadFromXml(Element xml) {
    rows.clear();
    for (Iterator i=XMLSerialUtils.getChildElements(xml).iterator(); i.hasNext();) {
      Element e = (Element) i.next();
      rows.add(XMLSerialUtils.loadObject(e, RowIdentifier.class));
    }
    portCode = XMLSerialUtils.loadAttributeString(xml, "portCode", "");
    arrivalDate = XMLSerialUtils.loadAttributeDate(xml, "arrivalDate", null);
    departureDate = XMLSerialUtils.loadAttributeDate(xml, "departureDate", null);
  }

  /**
   * The attribute names here must match those read back in loadFromXml.
   */
  public Element saveToXml(Document doc) {
    Element root = doc.createElement("DeletePortCallForwardTransaction");
    XMLSerialUtils.saveAttribute(root, "portCode", portCode);
    XMLSerialUtils.saveAttribute(root, "arrivalDate", arrivalDate);
    XMLSerialUtils.saveAttribute(root, "departureDate", departureDate);
    XMLSerialUtils.saveCollection(doc, rows, root);
    return root;
  }

  /**
   * Lists only the rows; both update methods log this at debug level.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("DeletePortCallForwardTransaction [");
    sb.append("rows=");
    sb.append(rows.toString());
    sb.append("]");
    return sb.toString();
  }

   /**
    * For each selected row with a main frame connection, a departure and at least one voyage,
    * counts bookings on that departure's first voyage whose status is not "CANC" and whose origin
    * city equals the departure port. Any positive count adds an error but the other rows are still
    * checked; a database exception adds an error and stops the scan.
    */
   private void checkVoyageForBookings(TransactionResults result, Schedule schedule, Connection mf, String userName) {
      TransactionUtils utils = TransactionUtils.getInstance();

      for (Iterator iRow=rows.iterator(); iRow.hasNext();) {
         RowIdentifier row = (RowIdentifier) iRow.next();
         DepartureEvent de = utils.findDepartureByRowID(row, schedule);

         if (cat.isDebugEnabled()) {
            StringBuffer sVoyagesBuf = new StringBuffer();
            StringBuffer sVesselCodeBuf = new StringBuffer();  
            if ((de != null) && (de.getVoyages().size() > 0)) {
               sVoyagesBuf.append(((Voyage)de.getVoyages().get(0)).getVoyageID().toString());
               sVesselCodeBuf.append(de.getVessel().getCode());
            } else {
               sVoyagesBuf.append("NULL");
               sVesselCodeBuf.append("NULL");
            }
            cat.debug("Dep Voyages: " + sVoyagesBuf.toString());
            cat.debug("Dep Vessel: " + sVesselCodeBuf.toString());
         }

         if (cat.isDebugEnabled()) {
            cat.debug("--> Inside checkVoyageForBooking - schedule="+schedule);
            cat.debug("--> Inside checkVoyageForBooking - row="+row);
            cat.debug("--> Inside checkVoyageForBooking - de="+de);
            cat.debug("--> Inside checkVoyageForBooking - departure port=|"+(de == null ? "null" : de.getPort().getCode())+"|");
            cat.debug("--> Inside checkVoyageForBooking - mf="+mf);
         }

         PreparedStatement psmf = null;
         ResultSet rs = null;
         // Rows whose departure is missing or has no voyages are skipped without error, as is the
         // whole check when mf is null.
         if ((mf != null) && (de != null) && (de.getVoyages().size() > 0)) {
            try {
               String sql = "select count(*) from "+ConfigProps.getRegion()+".bvoy, "+ConfigProps.getRegion()+".bkng "+
                            "where BVOY_FK1_VESV_CODE = ? "+ 
                            "and   BVOY_FK1_VESV_VNBR = ? "+
                            "and   BVOY_FK1_VESV_DSEQ = ? "+
                            "and   BKNG_SHIPMENT_NBR = BVOY_FK1_BKNG_SHIP "+
                            "and   BKNG_OR_PT_CITY_CD = ? "+
                            "and   BKNG_STATUS <> ? ";
               psmf = mf.prepareStatement(sql);
               psmf.setString(1, de.getVessel().getCode());
               psmf.setString(2, ((Voyage)de.getVoyages().get(0)).getVoyageID().numToString());
               psmf.setString(3, ((Voyage)de.getVoyages().get(0)).getVoyageID().getDirection());
               psmf.setString(4, de.getPort().getCode());
               psmf.setString(5, "CANC");
               if (cat.isDebugEnabled()) {
                  cat.debug("psmf="+psmf);
                  cat.debug("mf sql="+sql);
                  cat.debug("mf sql params="+de.getVessel().getCode()+","+((Voyage)de.getVoyages().get(0)).getVoyageID().numToString()
                          +","+((Voyage)de.getVoyages().get(0)).getVoyageID().getDirection()+","+de.getPort().getCode());
               }
               rs = psmf.executeQuery();
               // The count query returns a single row, so the loop body runs at most once per row.
               while (rs.next()) {
                  int num = rs.getInt(1);
                  if (cat.isDebugEnabled()) {
                     cat.debug("--> Inside checkVoyageForBooking - num="+num);
                  }
                  if (num > 0) {
                     result.add(new TransactionError("Problem deleting port call. There are associated bookings in the main frame with voyage ("+de.getVessel().getCode()+" "+((Voyage)de.getVoyages().get(0)).getVoyageID().numToString()+((Voyage)de.getVoyages().get(0)).getVoyageID().getDirection()+" - "+de.getPort().getCode()+")."));
                  }
               }
            } catch (Exception e) {
               cat.error("Error accessing BVOY table in the main frame", e);
               result.add(new TransactionError("Unable to access BVOY table in the main frame."));
               return;
            } finally {
               try {
                  if (rs!= null) rs.close();
               } catch (Exception e) {cat.error("Error closing the result set", e);}
               try {
                  if (psmf != null) psmf.close();
               } catch (Exception e) {cat.error("Error closing the prepared statement", e);}
            }
         }
      }
   }
}
