/*
 * Builds an XHTML page of voyage billing trigger dates and writes it straight to the caller's
 * PrintWriter. It first works out today and the date 14 days ahead for the heading. It then prints
 * the fixed head, styles and table header, and only after that calls
 * VesselVoyageTriggerDates.getTriggeredVVD for the rows, writing one table row per entry with
 * alternating row classes. It ends with a last-updated timestamp. If the lookup throws, the writer
 * already holds the head and the table header.
 */
package com.jalretra.sched.bltrig;

import com.jalretra.ResourceAccessException;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Generates a report about voyage trigger dates.
 */
public class TriggerDateReport {

  /**
   * Generates the html report, printing it into the provided
   * writer.
   *
   * @param out the writer to print the report into
   * @throws com.jalretra.ResourceAccessException thrown if the necessary database canNOT be properly accessed
   */
  public void generateReport(PrintWriter out) throws ResourceAccessException {
    // One formatter serves both the heading range and each row's trigger date, so all of them show
    // weekday, month name, day and year but no time of day.
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMMM d, yyyy");
    // Gives the report time down to the second with a time-zone name, for the last-updated line.
    SimpleDateFormat ts = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss zzz");
    Calendar cal = new GregorianCalendar();
    cal.setTime(new Date());

    Date today = cal.getTime();
    // Calendar.add rolls over months and years: the 20th of a 30-day month plus 14 days gives the
    // 4th of the next month. The 14 days match the window in the DAO query, CURRENT_DATE + 14
    // DAYS.
    cal.add(Calendar.DATE, 14);
    Date future = cal.getTime();
    String startDate = sdf.format(today);
    String endDate = sdf.format(future);
    // Comes from the same instant as startDate, so the timestamp and the heading agree.
    String reportDate = ts.format(today);

    out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
    out.println("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">");
    out.println("<head>");
    out.println("  <title>Voyage Trigger Dates</title>");
    out.println("  <meta http-equiv='Content-Type' content='text/html; charset=windows-1252' />");
    out.println("  <meta http-equiv='Pragma' content='no-cache' />");
    out.println("  <meta name='cache-control' content='no-cache' />");
    out.println("  <meta http-equiv='expires' content='0' />");
    out.println("  <style type='text/css'>");
    out.println("  <!--");
    out.println("    BODY { margin: 10px; padding: 0; background-color: white; color: #333399; }");
    out.println("    BODY, TH, TD, LI { font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10pt; }");
    out.println("    H3 { font-size: 12pt; display: block; white-space: nowrap; }");
    out.println("    H5 { font-size: 10pt; font-weight: bold; display: block; white-space: nowrap; }");
    out.println("    TABLE { font-size: 90%; border: 1px solid #666; background-color: white; margin: 20px 0 20px 0; }");
    out.println("    TH, TD { padding: 2px 4px 2px 4px; text-align: left; vertical-align: top; }");
    out.println("    THEAD TR { background-color: #00427b; font-size: 90%; color: white; }");
    out.println("    .odd { background-color: #ddd; }");
    out.println("    .even { background-color: #fff; }");
    out.println("    .heading { color: white; font-size: 95%; font-weight: bold; background-color: #00427b; }");
    out.println("  //-->");
    out.println("  </style>");
    out.println("</head>");
    out.println("<body>");
    out.println("  <h3>Voyage Trigger Dates</h3>");
    out.println("  <h5>" + startDate + " to " + endDate + "</h5>");
    out.println("  <table>");
    out.println("    <tbody>");
    out.println("      <tr class='heading'>");
    out.println("        <th>Vessel</th>");
    out.println("        <th>Voyage</th>");
    out.println("        <th>Dir</th>");
    out.println("        <th>Voyage Trigger Date</th>");
    out.println("        <th>Port Calls</th>");
    out.println("      </tr>");

    // The raw List holds VesselVoyageTriggerDates, ordered by the DAO by trigger date, then vessel
    // code, number and direction. An empty list leaves a table with only its heading row.
    List trigDates = VesselVoyageTriggerDates.getTriggeredVVD();
    VesselVoyageTriggerDates temp;
    // Starting at false makes the first data row 'odd' (grey), then each row flips.
    boolean even = false;
    for (Iterator i = trigDates.iterator(); i.hasNext(); ) {
      temp = (VesselVoyageTriggerDates) i.next();
      out.println("      <tr class='" + (even ? "even" : "odd") + "'>");
      out.println("        <td style='text-align: left'>" + temp.getVesselCode() + "</td>");
      out.println("        <td style='text-align: left'>" + temp.getVesselNumber() + "</td>");
      out.println("        <td style='text-align: left'>" + temp.getVesselDirSeq() + "</td>");
      // The DAO always builds this Date from a timestamp, and the format drops its time part.
      out.println("        <td style='text-align: left'>" + sdf.format(temp.getBillingTriggerDate()) + "</td>");
      // Port codes come joined by slashes, with the departure port of the last stop at the end.
      out.println("        <td style='text-align: left'>" + temp.getPortCalls() + "</td>");
      out.println("      </tr>");
      even = !even;
    }

    out.println("    </tbody>");
    out.println("  </table>");
    out.println("  <br /><i>Last updated: " + reportDate + "</i>");
    out.println("</body>");
    out.println("</html>");
  }
}
