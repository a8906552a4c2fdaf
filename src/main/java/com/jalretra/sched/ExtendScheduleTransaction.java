/*
 * Repeats the port calls that follow a chosen starting call a given number of times, appending the
 * copies to the end of an in-memory schedule, then writes the new calls to the databases.
 * updateSchedule checks the request, copies each later event once per pass with the same spacing
 * between events, groups the copies by a temporary row id per call, and rebuilds voyages from the
 * former last call onward. updateDatabases runs updateSchedule itself first, then walks a
 * PortCallView three times: once to insert the new calls' events (and VERS rows when a second
 * connection is given), once to store voyages, and once to update schedule rules. The request
 * fields round-trip through loadFromXml and saveToXml and feed getDescription.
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
import java.sql.Time;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only the request parameters; the schedule, the result collector and the connections are
 * passed in to each call.
 */
public class ExtendScheduleTransaction extends Transaction
{

  private static final DecimalFormat df3 = new DecimalFormat("000");

  /**
   * Row of the starting port call; events of this row are not copied, only the events after it.
   */
  private RowIdentifier row;
  /**
   * Number of passes; updateSchedule accepts 1 through 99 and the constructor does not check it.
   */
  private int count;
  /**
   * Code of the starting port, kept only for getDescription and XML.
   */
  private String portCode;
  /**
   * This date and departureDate are used only in getDescription and XML, never in the schedule
   * arithmetic.
   */
  private Date arrivalDate;
  private Date departureDate;

  /**
   * Leaves every field at its default until loadFromXml sets it.
   */
  public ExtendScheduleTransaction() {}

  public ExtendScheduleTransaction(RowIdentifier row,
                                   int count,
                                   Port port,
                                   Date aeDate,
                                   Date deDate)
  {
    this.row = row;
    this.count = count;
    // A null port is stored as an empty code, so getDescription never prints null.
    this.portCode = (port == null ? "" : port.getCode());
    this.arrivalDate = aeDate;
    this.departureDate = deDate;
  }

  public void updateSchedule(TransactionResults result,
                             Schedule schedule,
                             boolean allowWarnings)
  {
    // Called before any check, so it runs even when the request is rejected.
    schedule.createOriginalSchedule();
    try {
      // The checks do not return on the first failure; every problem is added to result and
      // reported together by the isError return below.
      if (count <= 0)
        result.add(new TransactionError("Must extend the schedule at least one time"));
      if (count > 99)
        result.add(new TransactionError("Cannot extend the schedule more than 99 times"));
      if (row == null)
        result.add(new TransactionError("Unable to find the selected starting port call"));
      if (schedule.getSearchEnd() != null)
        result.add(new TransactionError("Cannot extend a schedule when " +
                                        "search is restricted by end date"));

      List portEvents = new ArrayList();
      PortEvent lastEvent = null;

      // Get the series of port events to extend.
      boolean found = false;
      // Collects every event that comes after the first event of the starting row. lastEvent ends
      // as the schedule's final event and is the anchor for the first copy. With a null or unknown
      // row, found never turns true, the list stays empty and an error is added.
      Iterator eventIter = schedule.getPortEvents().iterator();
      while (eventIter.hasNext()) {
        PortEvent event = (PortEvent)eventIter.next();
        RowIdentifier curr = event.getRowIdentifier();
        if (curr.equals(row))
          found = true;
        else if (found)
          portEvents.add(event);
        lastEvent = event;
      }
      // The last call before extension; voyages are rebuilt from this call onward.
      RowIdentifier lastRow = (lastEvent == null ? null : lastEvent.getRowIdentifier());

      if (portEvents.size() == 0)
        result.add(new TransactionError("No port calls found to extend"));
      if (result.isError())
        return;

      TransactionUtils utils = TransactionUtils.getInstance();
      utils.findArrivalByRowID(row, schedule);
      // The starting call's departure is the predecessor of the first template event in every
      // pass.
      DepartureEvent startDep = utils.findDepartureByRowID(row, schedule);

      // Extend the schedule.
      for (int pass = 0; pass < count; pass++) {
        // Reset on each pass, so the first template event's delta is always measured from
        // startDep.
        PortEvent previousEvent = startDep;
        // Reset on each pass, so the first event of every pass draws a fresh sequence value.
        RowIdentifier temp = null;
        int tempRowID = 0;
        Iterator portEventIter = portEvents.iterator();
        while (portEventIter.hasNext()) {
          PortEvent event = (PortEvent)portEventIter.next();
          RowIdentifier curr = event.getRowIdentifier();
          if (!curr.equals(temp)) {
            temp = curr;
            // Consecutive events of one row share a tempRowID, and each pass gets new ids, so
            // every copied call stays a separate call.
            tempRowID = schedule.nextSequence();
          }
          // The copy keeps the template's spacing: delta is the template event's time minus its
          // template predecessor's, and the copy lands delta after lastEvent. Example: startDep at
          // Mon 18:00 and the next arrival at Tue 06:00 give 12 h; if the schedule ends Fri 20:00,
          // the copied arrival is Sat 08:00, and a departure 10 h after that arrival in the
          // template lands at Sat 18:00.
          long delta = getAdjustedDaylightSavingDelta(event, previousEvent);
          PortEvent ext = null;
          if (event instanceof ArrivalEvent) {
            ext = new ArrivalEvent(event.getPort(),
                                   event.getTerminal(),
                                   event.getBerth(),
                                   event.getPosition(),
                                   event.getVessel(),
                                   event.getTrade(),
                                   getAdjustedDaylightSavingDate(event, lastEvent, delta),
                                   event.getStatus(),
                                   event.getPublicNote(),
                                   event.getPrivateNote());
            ext.setVirtual(event.isVirtual());
          }
          else if (event instanceof DepartureEvent) {
            ext = new DepartureEvent(event.getPort(),
                                     event.getTerminal(),
                                     event.getBerth(),
                                     event.getPosition(),
                                     event.getVessel(),
                                     event.getTrade(),
                                     getAdjustedDaylightSavingDate(event, lastEvent, delta),
                                     event.getStatus(),
                                     event.getPublicNote(),
                                     event.getPrivateNote());
            ext.setVirtual(event.isVirtual());
          }
          else if (event instanceof ShiftEvent) {
            // A shift is copied whole, pier included, then moved to its new time like the others.
            ext = event.makeCopy();
            ext.setTime(getAdjustedDaylightSavingDate(event, lastEvent, delta));
          }
          else {
            // Returns at once; copies already appended during this call remain in the schedule's
            // list.
            result.add(new TransactionError("Unknown event type found"));
            return;
          }
          // New events stay temporary, grouped by a temporary row id per port call.
          ext.setTemporary(true);
          ext.setTempRowID(tempRowID);
          // Appended to the schedule's list, not to portEvents, so later passes copy only the
          // original template events.
          schedule.getPortEvents().add(ext);
          // Each copy becomes the anchor for the next one, so the passes chain end to end.
          lastEvent = ext;
          // The template event, not its copy, so the next delta measures template spacing.
          previousEvent = event;
        }
      }

      // Recalculate the voyages.
      PortCallView view = new PortCallView(schedule);
      found = false;
      // Starts at the former last call, so it gets a voyage to the first new call, and continues
      // through every call after it.
      Iterator callIter = view.getPortCalls().iterator();
      while (callIter.hasNext()) {
        PortCallViewBean pc = (PortCallViewBean)callIter.next();
        RowIdentifier curr = pc.getRowIdentifier();
        if (curr.equals(lastRow))
          found = true;
        if (found) {
          PortCallViewBean prev = pc.getPrevious();
          PortCallViewBean next = pc.getNext();
          if (cat.isDebugEnabled()) {
            cat.debug("Recalculating voyages for port call: "+
                      pc.getPort().getCode()+" ("+
                      pc.getArrival().getTime()+" - "+
                      pc.getDeparture().getTime()+")");
          }
          DepartureEvent pdEvent = (prev == null ? null : prev.getDeparture());
          DepartureEvent dEvent = pc.getDeparture();
          ArrivalEvent naEvent = (next == null ? null : next.getArrival());
          // The departure's voyages are always cleared; the final call has no next arrival and is
          // left without a voyage.
          dEvent.getVoyages().clear();
          if (naEvent != null) {
            naEvent.getVoyages().clear();
            // Built from the previous departure (null when there is no previous call), this
            // departure and the next arrival; the arrival receives a copy made by the Voyage
            // constructor, not the same object.
            Voyage voyage = utils.calculateNextVoyage(pdEvent, dEvent, naEvent);
            dEvent.getVoyages().add(voyage);
            naEvent.getVoyages().add(new Voyage(voyage));
          }
        }
      }

    } catch (ResourceAccessException fse) {
      cat.error("ResourceAccessException during update of schedule", fse);
      // Errors from the schedule helpers are logged and returned as a transaction error instead of
      // being thrown.
      result.add(new TransactionError("Internal error: "+fse.getMessage()));
    }
  }

  public void updateDatabases(TransactionResults result,
                              Schedule schedule,
                              Connection fss,
                              Connection mf,
                              String userName) throws SQLException
  {
    PreparedStatement psGetPortEventKey = null;
    PreparedStatement psInsPortEvent = null;
    PreparedStatement psVERSNextPort = null;
    PreparedStatement psVERSInsCall = null;
    ResultSet rs = null;
    TransactionUtils util = TransactionUtils.getInstance();
    try {
      // Taken before updateSchedule, which appends copies; read afterwards, the last element would
      // be a new event. An empty schedule leaves it null, so every call is treated as new.
      RowIdentifier lastRow = null;
      List portEvents = schedule.getPortEvents();
      int size = portEvents.size();
      if (size > 0)
        lastRow = ((PortEvent)portEvents.get(size-1)).getRowIdentifier();

      // Passes false for allowWarnings.
      updateSchedule(result, schedule, false);
      if (result.isError())
        return;

      // Because we've updated the schedule in memory, we can create a view
      // on it to simplify processing of database updates.
      PortCallView view = new PortCallView(schedule);

      // One key is drawn per new port call and shared by all its events.
      psGetPortEventKey = fss.prepareStatement("select mt_port_event_seq.nextval from dual");
      psInsPortEvent = fss.prepareStatement("insert into mt_port_event ("+
                                            "  port_event_id, port_id, vessel_id, date_time, event_type_code, "+
                                            "  port_event_status_code, trade_route_code, public_note, "+
                                            "  private_note, created_by, modified_by, berth_id, "+
                                            "  vessel_position, terminal_id, is_virtual"+
                                            ") values ("+
                                            "  ?, ?, ?, to_date(?, ?), ?, "+
                                            "  ?, ?, ?, "+
                                            "  ?, ?, ?, ?, "+
                                            "  ?, ?, ?)");
      // The VERS statements exist only when a second connection is given; each later VERS step
      // checks mf again.
      if (mf != null) {
        psVERSNextPort = mf.prepareStatement("update "+ConfigProps.getRegion()+".vers"+
                                             " set vers_fk2_locn_code = ?,"+
                                             " vers_fk2_locn_type = 'T',"+
                                             " vers_fk2_locn_area = ' ',"+
                                             " vers_txn_id = 'FSS',"+
                                             " vers_term_id = 'FSS',"+
                                             " vers_date_stamp = current date,"+
                                             " vers_time_stamp = current time,"+
                                             " vers_user_id = ?"+
                                             " where vers_identifier = ?");
        psVERSInsCall = mf.prepareStatement("insert into "+ConfigProps.getRegion()+".vers ("+
                                            "  vers_identifier, vers_fk1_vess_code,"+
                                            "  vers_fk1_locn_code, vers_fk1_locn_type, vers_fk1_locn_area,"+
                                            "  vers_fk2_locn_code, vers_fk2_locn_type, vers_fk2_locn_area,"+
                                            "  vers_arrvl_date, vers_arrvl_time, vers_arrvl_type,"+
                                            "  vers_depart_date, vers_depart_time, vers_depart_type,"+
                                            "  vers_txn_id, vers_user_id, vers_creatr_usr_id, vers_term_id, vers_trade_route,"+
                                            "  vers_creatn_date, vers_creatn_time, vers_date_stamp, vers_time_stamp"+
                                            ") values ("+
                                            "  ?, ?, "+
                                            "  ?, 'T', ' ', "+
                                            "  'TBA', 'T', ' ', "+
                                            "  ?, ?, ?, "+
                                            "  ?, ?, ?, "+
                                            "  'FSS', ?, ?, 'FSS', ?, "+
                                            "  current date, current time, current date, current time"+
                                            ")");
      }

      int rowID;
      int count = 0;

      // Save the new port events.
      boolean found = (lastRow == null);
      Iterator callIter = view.getPortCalls().iterator();
      while (callIter.hasNext()) {
        PortCallViewBean pc = (PortCallViewBean)callIter.next();
        if (found) {
          rs = psGetPortEventKey.executeQuery();
          if (rs.next())
            rowID = rs.getInt(1);
          else {
            result.add(new TransactionError("Unable to locate ID for new port call"));
            return;
          }
          rs.close();

          Iterator eventIter = pc.getPortEvents().iterator();
          while (eventIter.hasNext()) {
            PortEvent event = (PortEvent)eventIter.next();
            // The event's row id turns from temporary into the new database key.
            event.getRowIdentifier().setTemporary(false);
            event.getRowIdentifier().setRowID(rowID);
            String tradeCode = null;
            Trade trade = event.getTrade();
            if (trade != null)
              tradeCode = trade.getCode();
            // A missing berth or terminal leaves the id at zero, which is bound as SQL NULL below.
            int berthID = 0;
            Berth berth = event.getBerth();
            if (berth != null)
              berthID = berth.getRowID();
            int termID = 0;
            Terminal term = event.getTerminal();
            if (term != null)
              termID = term.getRowID();
            psInsPortEvent.clearParameters();
            int col = 1;
            psInsPortEvent.setInt(col++, rowID);
            psInsPortEvent.setInt(col++, event.getPort().getRowID());
            psInsPortEvent.setInt(col++, event.getVessel().getRowID());
            // to_date parses this string with the mask bound next, so the output of
            // getTimestampString has to match that mask.
            psInsPortEvent.setString(col++, DAO.getTimestampString(event.getTime()));
            psInsPortEvent.setString(col++, "dd-mon-yyyy hh:mi:ss am");
            psInsPortEvent.setString(col++, event.getCode());
            psInsPortEvent.setString(col++, event.getStatus().getCode());
            psInsPortEvent.setString(col++, tradeCode);
            psInsPortEvent.setString(col++, event.getPublicNote());
            psInsPortEvent.setString(col++, event.getPrivateNote());
            psInsPortEvent.setString(col++, userName);
            psInsPortEvent.setString(col++, userName);
            if (berthID != 0)
              psInsPortEvent.setInt(col++, berthID);
            else
              psInsPortEvent.setNull(col++, java.sql.Types.INTEGER);
            psInsPortEvent.setString(col++, event.getPosition());
            if (termID != 0)
              psInsPortEvent.setInt(col++, termID);
            else
              psInsPortEvent.setNull(col++, java.sql.Types.INTEGER);
            psInsPortEvent.setString(col++, (event.isVirtual() ? "Y" : "N"));

            // Any count other than 1 stops here; rows already inserted through these connections
            // are not undone by this method.
            count = psInsPortEvent.executeUpdate();
            if (cat.isDebugEnabled()) {
              cat.debug("FSS INS MT_PORT_EVENT count="+count+
                        ",rowid="+event.getRowID());
            }
            if (count != 1) {
              result.add(new TransactionError("Creation of new port event failed"));
              return;
            }
          }

          if (mf != null) {
            // Update MF with the new port call.
            int col = 1;
            // Points the previous call's VERS row at this port as its next port, keyed by the
            // previous call's row id.
            psVERSNextPort.setString(col++, pc.getPort().getCode());
            // VERS user ids are upper case and at most 8 characters: "operator_x" becomes
            // "OPERATOR".
            psVERSNextPort.setString(col++, (userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase()));
            psVERSNextPort.setInt(col++, pc.getPrevious().getRowID());
            count = psVERSNextPort.executeUpdate();
            if (cat.isDebugEnabled()) {
              cat.debug("MF VERS Update: new next port on previous port call."+
                        " count = "+count);
            }
            if (count != 1) {
              result.add(new TransactionError("Unable to update the previous port call to point to the new next port"));
              return;
            }

            String tradeCode = null;
            Trade trade = pc.getArrival().getTrade();
            if (trade != null)
              tradeCode = trade.getCode();
            String aStatusCode = null;
            aStatusCode = pc.getArrival().getStatus().getCode();
            // A null, empty, single-blank or "U" (either case) status becomes "P"; any other code
            // passes through unchanged.
            if (aStatusCode == null ||
                "".equals(aStatusCode) ||
                " ".equals(aStatusCode) ||
                "U".equalsIgnoreCase(aStatusCode)) {
              aStatusCode = "P";
            }
            String dStatusCode = null;
            dStatusCode = pc.getDeparture().getStatus().getCode();
            if (dStatusCode == null ||
                "".equals(dStatusCode) ||
                " ".equals(dStatusCode) ||
                "U".equalsIgnoreCase(dStatusCode)) {
              dStatusCode = "P";
            }
            col = 1;
            psVERSInsCall.setInt(col++, pc.getRowID());
            psVERSInsCall.setString(col++, pc.getArrival().getVessel().getCode());
            psVERSInsCall.setString(col++, pc.getPort().getCode());
            // One timestamp is split into a date column and a time column taken from the same
            // milliseconds.
            psVERSInsCall.setDate(col++, new java.sql.Date(pc.getArrival().getTime().getTime()));
            psVERSInsCall.setTime(col++, new Time(pc.getArrival().getTime().getTime()));
            psVERSInsCall.setString(col++, aStatusCode);
            psVERSInsCall.setDate(col++, new java.sql.Date(pc.getDeparture().getTime().getTime()));
            psVERSInsCall.setTime(col++, new Time(pc.getDeparture().getTime().getTime()));
            psVERSInsCall.setString(col++, dStatusCode);
            // The user id is bound twice, once as the updating user and once as the creator.
            psVERSInsCall.setString(col++, (userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase()));
            psVERSInsCall.setString(col++, (userName.length() > 8 ? userName.substring(0, 8).toUpperCase() : userName.toUpperCase()));
            psVERSInsCall.setString(col++, tradeCode);

            count = psVERSInsCall.executeUpdate();
            if (cat.isDebugEnabled()) {
              cat.debug("MF VERS Insert: new port call. count = "+count+", rowid = "+
                        pc.getRowID());
            }
            if (count != 1) {
              result.add(new TransactionError("Creation of new port call failed"));
              return;
            }
          }
        }

        if (pc.getRowIdentifier().equals(lastRow))
          found = true;
      }


      // Save the new voyages.
      found = (lastRow == null);
      Iterator voyageCallIter = view.getPortCalls().iterator();
      while (voyageCallIter.hasNext()) {
        PortCallViewBean pc = (PortCallViewBean)voyageCallIter.next();
        if (pc.getRowIdentifier().equals(lastRow))
          found = true;
        if (found) {
          ArrivalEvent ae = pc.getArrival();
          DepartureEvent de = pc.getDeparture();
          // Only the departure's first voyage is inserted, and only when a next call with an
          // arrival exists.
          if (de.getVoyages().size() > 0) {
            PortCallViewBean nextPc = pc.getNext();
            if (nextPc != null) {
              ae = nextPc.getArrival();
              if (ae != null) {
                util.insertNewPrimaryVoyage(fss, mf,
                                            (Voyage)de.getVoyages().get(0),
                                            de, ae, userName);
              }
            }
          }
        }
      }


      // Update the schedule rules for the new port calls.
      found = (lastRow == null);
      Iterator ruleCallIter = view.getPortCalls().iterator();
      while (ruleCallIter.hasNext()) {
        PortCallViewBean pc = (PortCallViewBean)ruleCallIter.next();
        if (pc.getRowIdentifier().equals(lastRow))
          found = true;
        if (found) {
          PortCallViewBean prev = pc.getPrevious();
          if (prev != null) {
            util.updateScheduleRulesForPortCall(fss, mf, pc, userName);
          }
        }
      }

    } catch (ResourceAccessException fse) {
      cat.error("ResourceAccessException during update of databases", fse);
      result.add(new TransactionError("Internal error: "+fse.getMessage()));
    } finally {
      // Each close is wrapped on its own and its exception ignored, so one failing close does not
      // skip the rest.
      try { rs.close(); } catch (Exception ignore) {}
      try { psGetPortEventKey.close(); } catch (Exception ignore) {}
      try { psInsPortEvent.close(); } catch (Exception ignore) {}
      try { psVERSNextPort.close(); } catch (Exception ignore) {}
      try { psVERSInsCall.close(); } catch (Exception ignore) {}
    }
  }

  public String getDescription()
  {
    // A missing date prints as an empty string.
    String start = (arrivalDate == null ? "" : getMsgDateFormat().format(arrivalDate));
    String end = (departureDate == null ? "" : getMsgDateFormat().format(departureDate));
    String result = "Extend schedule";
    // A count of 1 omits the repeat phrase; with count 3 and code ABC the text reads "Extend
    // schedule 3 times starting with ABC (arr ..., dep ...)".
    if (count > 1)
      result += " "+Integer.toString(count)+" times";
    result += " starting with "+portCode+" (arr "+start+", dep "+end+")";
    return result;
  }

  public void loadFromXml(Element xml)
  {
    // Missing attributes fall back to count 1, an empty port code and null dates; the row comes
    // from a nested RowIdentifier element.
    count = XMLSerialUtils.loadAttributeInt(xml, "count", 1);
    portCode = XMLSerialUtils.loadAttributeString(xml, "portCode", "");
    arrivalDate = XMLSerialUtils.loadAttributeDate(xml, "arrivalDate", null);
    departureDate = XMLSerialUtils.loadAttributeDate(xml, "departureDate", null);
    row = (RowIdentifier)
      XMLSerialUtils.loadObject(xml, "RowIdentifier", RowIdentifier.class);
  }

  public Element saveToXml(Document doc)
  {
    // The attribute names match those read in loadFromXml, so a saved transaction reloads with the
    // same values.
    Element root = doc.createElement("ExtendScheduleTransaction");
    XMLSerialUtils.saveAttribute(root, "count", count);
    XMLSerialUtils.saveAttribute(root, "portCode", portCode);
    XMLSerialUtils.saveAttribute(root, "arrivalDate", arrivalDate);
    XMLSerialUtils.saveAttribute(root, "departureDate", departureDate);
    XMLSerialUtils.saveObject(doc, row, root);
    return root;
  }

  // Time between the two events, corrected for a change between standard and daylight time.
  private long getAdjustedDaylightSavingDelta(PortEvent event,
                                              PortEvent previousEvent)
  {
    if (cat.isDebugEnabled()) {
      cat.debug("getAdjustedDaylightSavingDelta(event, previousEvent) - start");
      cat.debug("previous event: " + previousEvent);
      cat.debug("event: " + event);
    }
    String[] sortedPortArray = {"HIL", "HON", "KAH", "KHI", "LNI", "MOL", "NAW"};
    String code1 = previousEvent.getPort().getCode();
    String code2 = event.getPort().getCode();
    Arrays.binarySearch(sortedPortArray, code1);
    Arrays.binarySearch(sortedPortArray, code2);
    // Both calendars use the default time zone, so the daylight tests below are against that zone.
    Calendar cal1 = new GregorianCalendar();
    cal1.setTime(previousEvent.getTime());
    Calendar cal2 = new GregorianCalendar();
    cal2.setTime(event.getTime());
    long ldate1 = cal1.getTimeInMillis();
    long ldate2 = cal2.getTimeInMillis();
    // Previous event in standard time, this one in daylight time: the later instant is pushed on
    // by the daylight offset so the delta follows wall clocks. With a 1 h offset, 01:00 standard
    // to 04:00 daylight is 2 h of real time and becomes 3 h.
    if (!cal1.getTimeZone().inDaylightTime(previousEvent.getTime()) && cal2.getTimeZone().inDaylightTime(event.getTime())){
        ldate2 += cal2.get(Calendar.DST_OFFSET);
        if (cat.isDebugEnabled()) {
            cat.debug("event1 is STD & event 2 is DAY - delta increased: " + (cal2.get(Calendar.DST_OFFSET)/1000));
        }
    }
    // The opposite change moves the earlier instant forward by its offset, shrinking the delta by
    // 1 h; 00:00 daylight to 03:00 standard is 4 h of real time and becomes 3 h.
    if (cal1.getTimeZone().inDaylightTime(previousEvent.getTime()) && !cal2.getTimeZone().inDaylightTime(event.getTime())){
        ldate1 += cal1.get(Calendar.DST_OFFSET);
        if (cat.isDebugEnabled()) {
            cat.debug("event1 is DAY & event 2 is STD - delta reduced: " + (cal1.get(Calendar.DST_OFFSET)/1000));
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

  // Last event's time plus the delta, corrected for a change between standard and daylight time.
  private Date getAdjustedDaylightSavingDate(PortEvent event,
                                             PortEvent lastEvent,
                                             long delta)
  {
    if (cat.isDebugEnabled()) {
      cat.debug("getAdjustedDaylightSavingDate(event, lastEvent, delta) - start");
      cat.debug("lastEvent: " + lastEvent);
      cat.debug("event: " + event);
      cat.debug("delta: " + delta);
    }
    String[] sortedPortArray = {"HIL", "HON", "KAH", "KHI", "LNI", "MOL", "NAW"};
    String code1 = lastEvent.getPort().getCode();
    String code2 = event.getPort().getCode();
    Arrays.binarySearch(sortedPortArray, code1);
    Arrays.binarySearch(sortedPortArray, code2);
    // The raw result is lastEvent's time plus delta in real milliseconds, before any daylight
    // correction.
    Date newDate = new Date(lastEvent.getTime().getTime() + delta);
    Calendar cal = new GregorianCalendar();
    cal.setTime(newDate);
    Calendar lastCal = new GregorianCalendar();
    lastCal.setTime(lastEvent.getTime());
    // Last event in standard time, new date in daylight time: the new date's offset is subtracted
    // so wall-clock spacing holds. 00:00 standard plus a 3 h delta is 04:00 daylight in real time
    // and becomes 03:00.
    if (!lastCal.getTimeZone().inDaylightTime(lastEvent.getTime()) && cal.getTimeZone().inDaylightTime(newDate)){
        cal.setTimeInMillis(newDate.getTime() - cal.get(Calendar.DST_OFFSET));
        if (cat.isDebugEnabled()) {
            cat.debug("event1 is STD & event 2 is DAY - new date reduced: " + (cal.get(Calendar.DST_OFFSET)/1000));
        }
    }
    // Last event in daylight time, new date in standard time: the last event's offset is added
    // instead.
    if (lastCal.getTimeZone().inDaylightTime(lastEvent.getTime()) && !cal.getTimeZone().inDaylightTime(newDate)){
        cal.setTimeInMillis(newDate.getTime() + lastCal.get(Calendar.DST_OFFSET));
        if (cat.isDebugEnabled()) {
            cat.debug("event1 is DAY & event 2 is STD - new date increased: " + (lastCal.get(Calendar.DST_OFFSET)/1000));
        }
        
    }
    // When neither branch applies, the calendar still holds the uncorrected date.
    return cal.getTime();
  }

}
