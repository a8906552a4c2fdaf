package com.jalretra.sched.view;

import com.jalretra.utils.Formatter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds one vessel status entry as public string fields. Every field starts as an empty string,
 * not null.
 */
public class DailyVesselStatus {

  public static String STATUS_AT_SEA = "AT_SEA";
  public static String STATUS_IN_PORT = "IN_PORT";
  public static String STATUS_ARRIVAL = "ARRIVAL";
  public static String STATUS_DEPARTURE = "DEPARTURE";
  public static String STATUS_UNKNOWN = "UNKNOWN";

  public String status = "";
  public String statusCode = "";
  public String voyageID = "";
  public String changedVoyageID = "";
  public String time = "";
  public String date = "";
  public String portCode = "";

  private DailyVesselStatus myself = null;
  public static Logger cat = Logger.getLogger(DailyVesselStatus.class);

  public DailyVesselStatus() {
    myself = this;
  }

  /**
   * Lists each declared field as name => 'value', leaving out the STATUS_ constants. A field whose
   * value cannot be cast to String throws, the empty catch swallows it, and that field is silently
   * left out.
   */
  public String inspect() {
    Class cls = this.getClass();
    String results = "{ \n";
    Field[] fieldlist = cls.getDeclaredFields();

    for (int i = 0; i < fieldlist.length; i++) {
      Field fld = fieldlist[i];
      String var = fld.getName();

      if (!var.startsWith("STATUS_")) {
        try {
          results += "   " + var + " => '" + (String) fld.get(myself) + "' \n";
        } catch (Exception iae) {}
      }
    }

    results += " }";
    return results;
  }

  /**
   * Static Method to get the daily events for a particular date.
   * @param eventList The list of events to filter
   * @param d the date to use as a filter
   * @return the events that happened on the specified date.
   */
  public static List getEventsForDate(List eventList, Date d) {   

    Iterator i = eventList.iterator();
    List events = new ArrayList();
    while (i.hasNext()) {
        DailyVesselStatus dvs = (DailyVesselStatus) i.next();
        // Keeps an entry only when its date string equals the formatted form of d. Every element
        // must be a DailyVesselStatus, or the cast throws.
        if(Formatter.dateToMMDD(d).equals(dvs.date) ) {
            events.add(dvs);
        }
    }

    return events;
  }
}
