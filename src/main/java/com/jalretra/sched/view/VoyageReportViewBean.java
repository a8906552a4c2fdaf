/*
 * Turns a chain of voyages into per-day schedule report data: each bean wraps one voyage's
 * departure and arrival and links to its neighbours through prev and next, which stay null until
 * set and then mark the ends of the chain. Days are compared as string keys from
 * Formatter.dateKey. A same-day turnaround exists when one voyage arrives on a date and the next
 * voyage departs on that same date. Most queries first walk the chain to the first or last voyage
 * of such a run, then read port, time and status from the events found there. The builders append
 * display strings or DailyVesselStatus rows to one shared list and recurse into next, while the
 * note helper numbers footnotes in a list owned by the caller.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.Berth;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.utils.DataValidation;
import com.jalretra.utils.DateUtils;
import com.jalretra.utils.Formatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class VoyageReportViewBean extends VoyageViewBean {

  public static Logger cat = Logger.getLogger(VoyageReportViewBean.class);
  private SimpleDateFormat sdfKey = new SimpleDateFormat("MM/dd/yyyy");
  /**
   * Neighbouring voyages; null at either end, which is where every walk along the chain stops.
   */
  private VoyageReportViewBean prev, next;
  /**
   * Read only by buildTodaysEvents, which copies the voyage ID into changedVoyageID when this is
   * set; false until set.
   */
  private boolean voyageChanged;

  /**
   * Copies the voyage and event references from an existing bean; prev, next and voyageChanged
   * start empty, so the chain has to be linked afterwards.
   */
  public VoyageReportViewBean(VoyageViewBean bean) {
    this.setVoyage(bean.getVoyage());
    this.setArrival(bean.getArrival());
    this.setDeparture(bean.getDeparture());
  } 

  public void setPrev(VoyageReportViewBean prev) {
    this.prev = prev;
  }
    
  public VoyageReportViewBean getPrev() {
    return prev;
  }

  public void setNext(VoyageReportViewBean next) { 
    this.next = next;
  }
    
  public VoyageReportViewBean getNext() { 
    return next;
  }
  
  public boolean isVoyageChanged() {
    return voyageChanged;
  }

  public void setVoyageChanged(boolean voyageChanged) {
    this.voyageChanged = voyageChanged;
  }
  
  public String getVoyageID() {
		  return getVoyage().getVoyageID().toString();
	  }

  /**
   * Number of days between departure and arrival as DateUtils counts them; buildEvents emits one
   * at-sea row for each day strictly in between.
   */
  public int departureArrivalDateDelta() {
    return DateUtils.dayDiffAbsolute(getDeparture().getTime(), getArrival().getTime());
  }

  /**
   * Compares only this voyage's own departure and arrival day keys, so it is true whenever the
   * voyage starts and ends on one day.
   */
  public boolean thereAreMultiplePortCallsToday(String dateKey) {
    if (dateKey(getArrival().getTime()).equals(dateKey(getDeparture().getTime()))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * True when this voyage sits in a turnaround on dateKey from either side: it departs that day
   * after prev arrived, or it arrives that day before next departs.
   */
  public boolean thereAreOtherVoyagesToday(String dateKey) {
    String currentArrDateKey = dateKey(getArrival().getTime());
    String currentDepDateKey = dateKey(getDeparture().getTime());
    String prevArrDateKey = "";
    String nextDepDateKey = "";
    if (prev != null) {
      prevArrDateKey = dateKey(prev.getArrival().getTime());
    }
    if (next != null) {
      nextDepDateKey = dateKey(next.getDeparture().getTime());
    }
    if (currentDepDateKey.equals(dateKey) && prevArrDateKey.equals(dateKey)) {
      return true;
    } else if (currentArrDateKey.equals(dateKey) && nextDepDateKey.equals(dateKey)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Appends display cells for the date to l, then follows the chain through same-day turnarounds.
   * An empty l marks the first voyage of the day. Only that voyage emits the leading cell (prev's
   * arrival time if prev arrived that day, else "&#160;") and the port code. Later voyages add
   * just their departure time after the previous voyage's arrival port.
   */
  public List buildTodaysEventsAsStrings(String dateKey, List l, String timeFmt) {
    // Captured before this call adds any cells, since the departure branch below grows l.
    boolean first = l.size() == 0;
    PortEvent pe = getDeparture();
    if (dateKey(pe.getTime()).equals(dateKey)) {    
      if (first) {
        ArrivalEvent ae = null;
        String firstLine = "&#160;";
        if (prev != null) {
          ae = prev.getArrival();
        }
        if (ae != null && dateKey(ae.getTime()).equals(dateKey)) {
            firstLine = dateToTime(ae.getTime(), timeFmt) + filterStatusCode(ae.getStatus().getCode());
        }
        l.add(firstLine);
        l.add(pe.getPort().getCode());
      }
      l.add(dateToTime(pe.getTime(), timeFmt) + filterStatusCode(pe.getStatus().getCode()));
    }
    // Arrival cells come in threes: a spacer, the time with its filtered status code, then the
    // port code, which the next voyage's departure time follows.
    pe = getArrival();
    if (dateKey(pe.getTime()).equals(dateKey)) {
      l.add("&#160;");
      l.add(dateToTime(pe.getTime(), timeFmt) + filterStatusCode(pe.getStatus().getCode()));
      l.add(pe.getPort().getCode());
    }
    // Recursion passes the same list along, so one call from the first voyage of the day collects
    // the whole turnaround run.
    if (thereIsLaterVoyageToday(dateKey)) {
      l = next.buildTodaysEventsAsStrings(dateKey, l, timeFmt);
    }
    return l; 
  }    

  /**
   * Starts from this voyage, not from the first one of the day; dailyVesselStatusListForDate walks
   * back first.
   */
  public List buildTodaysEvents(Date date, String timeFmt) {
    return buildTodaysEvents(date, new ArrayList(), timeFmt);
  }

  private List buildTodaysEvents(Date date, List l, String timeFmt) {
    // One row object serves the at-sea and departure cases, and its IDs are copied into the
    // arrival row.
    DailyVesselStatus vs = new DailyVesselStatus();
    vs.voyageID = getVoyage().getVoyageID().toString();
    if (isVoyageChanged()) {
      vs.changedVoyageID = vs.voyageID;
    }
    // a date strictly between departure and arrival is a day at sea
    if (DateUtils.normalize(getDeparture().getTime()).before(DateUtils.normalize(date)) && DateUtils.normalize(getArrival().getTime()).after(DateUtils.normalize(date))) {
      // Both sides are normalized, so only whole days count; the at-sea row carries the queried
      // date and no port or time, and returning skips the event rows and the walk to next.
      vs.date = Formatter.dateToMMDD(date);
      vs.status = DailyVesselStatus.STATUS_AT_SEA;
      l.add(vs);
      return l;
    }

    PortEvent pe = getDeparture();
    if (dateKey(pe.getTime()).equals(dateKey(date))) {
      vs.portCode = pe.getPort().getCode();
      vs.status = DailyVesselStatus.STATUS_DEPARTURE;
      vs.date = Formatter.dateToMMDD(pe.getTime());
      vs.time = dateToTime(pe.getTime(), timeFmt);
      vs.statusCode = filterStatusCode(pe.getStatus().getCode());
      // Skips a row whose inspect() text equals that of the last row already in l, so an identical
      // row produced again further along the chain is not repeated.
      if (l.size() == 0 || !vs.inspect().equals(((DailyVesselStatus)l.get(l.size()-1)).inspect()))  {
        l.add(vs);
      }
    }

    pe = getArrival();
    if (dateKey(pe.getTime()).equals(dateKey(date))) {
      DailyVesselStatus dep = vs;
      // A fresh row is needed because the departure row may already be in l; the IDs carry over
      // from it.
      vs = new DailyVesselStatus();
      vs.voyageID = dep.voyageID;
      vs.changedVoyageID = dep.changedVoyageID;
      vs.portCode = pe.getPort().getCode();
      vs.status = DailyVesselStatus.STATUS_ARRIVAL;
      vs.date = Formatter.dateToMMDD(pe.getTime());
      vs.time = dateToTime(pe.getTime(), timeFmt);
      vs.statusCode = filterStatusCode(pe.getStatus().getCode());
      if (l.size() == 0 || !vs.inspect().equals(((DailyVesselStatus)l.get(l.size()-1)).inspect()))  {
        l.add(vs);
      }
    }

    // Follows the chain only across a same-day turnaround, so the list stops at the last voyage
    // touching the date.
    if (thereIsLaterVoyageToday(dateKey(date))) {
      l = next.buildTodaysEvents(date, l, timeFmt);
    }
    return l; 
  }

  /**
   * Needs both conditions: this voyage arrives on dateKey and next departs on it; with no next the
   * answer is false.
   */
  public boolean thereIsLaterVoyageToday(String dateKey) {
    String currentArrDateKey = dateKey(getArrival().getTime());
    String nextDepDateKey = "";
    if (next == null) {
      return false;
    }
    nextDepDateKey = dateKey(next.getDeparture().getTime());
    if (currentArrDateKey.equals(dateKey) && nextDepDateKey.equals(dateKey)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Recurses along next while turnarounds continue: A arriving 03/05, B departing and arriving
   * 03/05, and C departing 03/05 but arriving later give C when asked from A.
   */
  public VoyageReportViewBean getLastVoyageForThisDate(String dateKey) {
    if (thereIsLaterVoyageToday(dateKey)) {
      return next.getLastVoyageForThisDate(dateKey);
    } else {
      return this;
    }
  }
  
  public VoyageReportViewBean getFirstVoyageForThisDate(String dateKey) {
    if (thereIsEarlierVoyageToday(dateKey)) {
      return prev.getFirstVoyageForThisDate(dateKey);
    } else {
      return this;
    }
  }
  
  /**
   * Starts from the first voyage of the day, so rows from every voyage in the turnaround appear,
   * in chain order.
   */
  public List dailyVesselStatusListForDate(Date d, String timeFmt) {
    return getFirstVoyageForThisDate(Formatter.dateKey(d)).buildTodaysEvents(d, timeFmt);
  }


  /**
   * Mirror of thereIsLaterVoyageToday: this voyage departs on dateKey and prev arrived on it.
   */
  public boolean thereIsEarlierVoyageToday(String dateKey) {
    String currentDepDateKey = dateKey(getDeparture().getTime());
    String prevArrivalDateKey = "";
    if (prev == null) {
      return false;
    }
    prevArrivalDateKey = dateKey(prev.getArrival().getTime());
    if (currentDepDateKey.equals(dateKey) && prevArrivalDateKey.equals(dateKey)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Looks only at the last voyage of the turnaround run; its arrival on dateKey means the day ends
   * with an arrival.
   */
  public boolean lastEventTodayWasArrival(String dateKey) {
    VoyageReportViewBean lastVrvb = getLastVoyageForThisDate(dateKey);
    if (dateKey(lastVrvb.getArrival().getTime()).equals(dateKey)) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Arrival wins: the call on lastVrvb finds itself as the last voyage, and only if it did not
   * arrive that day is its departure checked.
   */
  public boolean lastEventTodayWasDeparture(String dateKey) {
    VoyageReportViewBean lastVrvb = getLastVoyageForThisDate(dateKey);
    if (lastVrvb.lastEventTodayWasArrival(dateKey)) {
      return false;
    }
    if (dateKey(lastVrvb.getDeparture().getTime()).equals(dateKey)) {
      return true;
    } else {
      return false;
    }
  }  
  
  /**
   * Checks the arrival of the first voyage of the run, not its departure.
   */
  public boolean firstEventTodayWasArrival(String dateKey) {
    VoyageReportViewBean firstVrvb = getFirstVoyageForThisDate(dateKey);
    if (dateKey(firstVrvb.getArrival().getTime()).equals(dateKey)) {
      return true;
    } else {
      return false;
    }
  }  

  /**
   * When the last voyage only departs on dateKey, the arrival before it belongs to prev and is
   * checked one step back; null if neither arrives that day.
   */
  public PortEvent getLastArrivalForToday(String dateKey) {
    VoyageReportViewBean last = getLastVoyageForThisDate(dateKey);
    if (dateKey(last.getArrival().getTime()).equals(dateKey)) {
      return last.getArrival();
    }  else if (last.getPrev() == null) {
      return null;
    }
    VoyageReportViewBean prev = last.getPrev();
    if (dateKey(prev.getArrival().getTime()).equals(dateKey)) {
        return prev.getArrival();
    }
    return null;
  }

  /**
   * Null when the last voyage of the run did not depart on dateKey, for example when it left the
   * day before and arrives on dateKey.
   */
  public PortEvent getLastDepartureForToday(String dateKey) {
    VoyageReportViewBean last = getLastVoyageForThisDate(dateKey);
    if (dateKey(last.getDeparture().getTime()).equals(dateKey)) {
      return last.getDeparture();
    }
    return null;
  }
  
  /**
   * Mirror of getLastArrivalForToday: when the first voyage only arrives on dateKey, the departure
   * checked is next's.
   */
  public PortEvent getFirstDepartureForToday(String dateKey) {
    VoyageReportViewBean first = getFirstVoyageForThisDate(dateKey);
    if (dateKey(first.getDeparture().getTime()).equals(dateKey)) {
      return first.getDeparture();
    } else if (first.getNext() == null) {
      return null;
    }
    VoyageReportViewBean next = first.getNext();
    if (dateKey(next.getDeparture().getTime()).equals(dateKey)) {
      return next.getDeparture();
    } 
    return null;
  }

  /**
   * Null unless the first voyage of the run arrives on dateKey.
   */
  public PortEvent getFirstArrivalForToday(String dateKey) {
    VoyageReportViewBean first = getFirstVoyageForThisDate(dateKey);
    if (dateKey(first.getArrival().getTime()).equals(dateKey)) {
      return first.getArrival();
    } 
    return null;
  }



  /**
   * Same test as the public form, but the walk starts from vrvb rather than this.
   */
  private boolean lastEventTodayWasArrival(VoyageReportViewBean vrvb, String dateKey) {
    VoyageReportViewBean lastVrvb = vrvb.getLastVoyageForThisDate(dateKey);
    if (dateKey(lastVrvb.getArrival().getTime()).equals(dateKey)) {
      return true;
    } else {
      return false;
    }
  }  




  /**
   * Takes a date key: an arrival that day gives the arrival port unless a turnaround continues
   * into next, a departure-only day gives the departure port, and otherwise the result is null.
   */
  public Port getLastPortForToday(String date) {
    Port port = null;
    if (date.equals(dateKey(getArrival().getTime()))) {
      if (!thereIsLaterVoyageToday(date)) {
        port = getArrival().getPort();
      } else {
        port = next.getLastPortForToday(date);
      }
    } else if (date.equals(dateKey(getDeparture().getTime()))){
      port = getDeparture().getPort();
    }
    return port;
  }


  /**
   * An empty string stands for no port touched on that day.
   */
  public String getLastPortCodeForToday(String date) {
    Port port = getLastPortForToday(date);
    if (port == null) {
      return "";
    } else {
      return port.getCode();
    }
  }


  /**
   * Mirror of getLastPortForToday, walking back through prev from the departure side.
   */
  public Port getFirstPortForToday(String date) {
    Port port = null;
    if (date.equals(dateKey(getDeparture().getTime()))) {
      if (!thereIsEarlierVoyageToday(date)) {
        port = getDeparture().getPort();
      } else {
        port = prev.getFirstPortForToday(date);
      }
    } else if (date.equals(dateKey(getArrival().getTime()))){
      port = getArrival().getPort();
    }
    return port;
  }


  public String getFirstPortCodeForToday(String date) {
    Port port = getFirstPortForToday(date);
    if (port == null) {
      return "";
    } else {
      return port.getCode();
    }
  }


  public List buildEvents(String timeFmt) { 
    return buildEvents(new ArrayList(), timeFmt);
  }

  /**
   * Appends every event of this voyage and of all later ones in the chain, not just one day's;
   * recursion depth grows with the number of later voyages.
   */
  public List buildEvents(List l, String timeFmt) {

    DailyVesselStatus vs = new DailyVesselStatus();
    vs.voyageID = getVoyage().getVoyageID().toString();
    PortEvent pe = getDeparture();
    vs.voyageID = getVoyage().getVoyageID().toString();
    vs.portCode = pe.getPort().getCode();
    vs.status = DailyVesselStatus.STATUS_DEPARTURE;
    vs.date = Formatter.dateToMMDD(pe.getTime());
    vs.time = dateToTime(pe.getTime(), timeFmt);
    vs.statusCode = filterStatusCode(pe.getStatus().getCode());
    l.add(vs);

    // within-voyage days when ship is at sea
    int dd = departureArrivalDateDelta();
    Date dTemp; 
    // With departure 03/01 and arrival 03/04 the delta is 3, so x runs 1 and 2 and adds at-sea
    // rows for 03/02 and 03/03; a delta of 0 or 1 adds none.
    for (int x = 1; x < dd; x++) {
      vs = new DailyVesselStatus();
      vs.voyageID = getVoyage().getVoyageID().toString();
      // Offsets are taken from the normalized departure date, so each at-sea row falls on a whole
      // day.
      dTemp = Formatter.incrementDateByDays(DateUtils.normalize(getDeparture().getTime()), x);
      vs.status = DailyVesselStatus.STATUS_AT_SEA;
      vs.date = Formatter.dateToMMDD(dTemp);
      l.add(vs);
    }
    pe = getArrival();
    // Rows built in this method leave changedVoyageID unset.
    vs = new DailyVesselStatus();
      vs.portCode = pe.getPort().getCode();
      vs.status = DailyVesselStatus.STATUS_ARRIVAL;
      vs.date = Formatter.dateToMMDD(pe.getTime());
      vs.time = dateToTime(pe.getTime(), timeFmt);
      vs.voyageID = getVoyage().getVoyageID().toString();
      vs.statusCode = filterStatusCode(pe.getStatus().getCode());
      l.add(vs);
    if (next != null) {
      l = next.buildEvents(l, timeFmt);
    }
    return l; 
  }


  /**
   * Returns footnote references such as "(1,2)" for notes of events on dateKey and appends any
   * note not yet seen to pubNotes, where position plus one is the footnote number; sharing one
   * list across calls keeps the numbers stable.
   */
  public String addPublicNoteText(String dateKey, List pubNotes) {
    if (dateKey == null) {
      return "";
    }
    String arrDateKey = dateKey(getArrival().getTime());
    String depDateKey = dateKey(getDeparture().getTime());
    StringBuffer sbNotes = new StringBuffer();
    sbNotes.append("(");
    if (dateKey.equals(arrDateKey) && getArrival().getPublicNote() != null) {
      String note = getArrival().getPublicNote();
      // indexOf matches by equals, so identical note text reuses the earlier number.
      int index = pubNotes.indexOf(note);
      if (index >= 0) {
        sbNotes.append(index + 1);
      } else {
        pubNotes.add(note);
        sbNotes.append(pubNotes.size());
      }
    }
    if (dateKey.equals(depDateKey) && getDeparture().getPublicNote() != null) {
      String note = getDeparture().getPublicNote();
      int index = pubNotes.indexOf(note);
      if (index >= 0) {
        // A length above 1 means a number already follows the opening parenthesis, so a comma is
        // needed; with pubNotes empty, arrival note A and departure note B give "(1,2)".
        sbNotes.append(sbNotes.length() > 1 ? "," : "");
        sbNotes.append(index + 1);
      } else {
        pubNotes.add(note);
        sbNotes.append(sbNotes.length() > 1 ? "," : "");
        sbNotes.append(pubNotes.size());
      }
    }
    // Only the opening parenthesis is present, so neither event had a note that day.
    if (sbNotes.length() < 2) {
      return "";
    }
    sbNotes.append(")");
    return sbNotes.toString();
  }

  /**
   * Only arrivals on dateKey contribute; berth code and position are trimmed and joined with no
   * separator, so "B4 " and " N" give "B4N".
   */
  public String addBerthAndPositionText(String dateKey) {
    if (dateKey == null) {
      return "";
    }
    ArrivalEvent ae = getArrival();
    String arrDateKey = dateKey(ae.getTime());
    if (!dateKey.equals(arrDateKey)) {
      return "";
    }
    Berth berth = ae.getBerth(); 

    if (berth == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    sb.append(berth.getCode().trim());
    String position = ae.getPosition();
    if (position != null) {
      sb.append(position.trim());
    }
    return sb.toString();
  }

  /**
   * Status codes p and u, in either case, display as empty; any other code is returned trimmed.
   */
  public static String filterStatusCode(String code) {
    code = DataValidation.fixNull(code).trim();
    if ("p".equalsIgnoreCase(code)) {
      return "";
    } else if ("u".equalsIgnoreCase(code)) {
      return "";
    }
    return code;
  }
  
  /**
	 * @return the midpoint date of this voyage.  If the voyage spans two reporting 
	 * periods, the midpoint of this voyage is calculated for the current reporting
	 * period only.
	 */
	public Date voyageMidPoint(Date reportStartDate, Date reportEndDate) {
	  // Normalizing all four dates makes the clamping and the day count work on whole days.
	  reportStartDate = DateUtils.normalize(reportStartDate);
	  reportEndDate = DateUtils.normalize(reportEndDate);
	  Date dep = DateUtils.normalize(getDeparture().getTime());
    Date arr = DateUtils.normalize(getArrival().getTime());
    
    // A voyage from 03/01 to 03/06 in a report starting 03/04 counts from 03/04, giving 2 days and
    // a midpoint of 03/05.
    if (reportStartDate.after(dep)) {
      dep = reportStartDate;
    }
    if (arr.after(reportEndDate)) {
      arr = reportEndDate;
    }
    int dd = DateUtils.dayDiffAbsolute(dep, arr);
		  
    // For 03/01 to 03/06 inside the window the delta is 5, half gives 2 and the midpoint is 03/03.
    int x = half(dd);
    return Formatter.incrementDateByDays(dep, x);
	}
	
	/**
	 * Checks arrival, then departure, then at sea; the at-sea test compares the key's midnight
	 * with the raw event times, and any exception while parsing or comparing falls through to
	 * STATUS_UNKNOWN.
	 */
	public String getLastState(String dateKey) {
	  if (lastEventTodayWasArrival(dateKey)) {
		  return DailyVesselStatus.STATUS_ARRIVAL;
	  } else if (lastEventTodayWasDeparture(dateKey)) {
		  return DailyVesselStatus.STATUS_DEPARTURE;
	  }
	  try {
		  Date d = DateUtils.normalize(Formatter.dateKeyToDate(dateKey));
		  if (d.before(getArrival().getTime()) && d.after(getDeparture().getTime())) {
		    return DailyVesselStatus.STATUS_AT_SEA;
		  }
	  } catch (Exception e) {}
	  
	  return DailyVesselStatus.STATUS_UNKNOWN;  
	}
	
	/**
	 * Integer halving, except that 0 and 1 return themselves, so a one-day span puts its midpoint
	 * on the later day.
	 */
	private int half(int x) {
	  if (x < 2) {
		  return x;
	  } else {
		  return x / 2;
	  }
	}
	
	private String dateKey(Date d) {
    return Formatter.dateKey(d);
  }

  /**
   * A new SimpleDateFormat is built from fmt on every call; an invalid pattern throws
   * IllegalArgumentException.
   */
  private String dateToTime(Date d, String fmt) {
    SimpleDateFormat foo = new SimpleDateFormat(fmt);
    return foo.format(d);
  }

  /**
   * Multi-line debug text with day keys, raw times, port codes and whether each neighbour is
   * linked.
   */
  public String inspect() {
    String s = "[ \n";
    s += "   voyageId =>\t\t'" + getVoyage().getVoyageID().toString() + "' \n";
    s += "   departure =>\t\t'" + dateKey(getDeparture().getTime()) + "'   " + getDeparture().getTime() + "\n";
    s += "     departurePort =>\t'" + getDeparture().getPort().getCode() + "' \n";
    s += "   arrival =>\t\t'" + dateKey(getArrival().getTime()) + "'   " + getArrival().getTime() + "  \n";
    s += "     arrivalPort =>\t'" + getArrival().getPort().getCode() + "' \n";
    s += "   hasNext? =>\t\t'" + (next != null) + "' \n";
    if (getNext() != null) {
      s += "     nextDepartureDate =>\t\t'" + dateKey(next.getDeparture().getTime()) + "' \n";
    }
    s += "   hasPrev? =>\t\t'" + (prev != null) + "' \n";
    if (getPrev() != null) {
      s += "     prevArrivalDate =>\t'" + dateKey(prev.getArrival().getTime())  + "' \n";
    }
    s += " ]\n";
    return s;
  }  
  
}
