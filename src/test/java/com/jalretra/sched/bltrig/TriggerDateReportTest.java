/*
 * Seeds the mainframe database with voyages and their legs once for the class. It then renders the
 * trigger-date report into a string and checks the heading, the row order, the date and port-route
 * cells, and which voyages are left out. The voyage and leg helpers insert rows through
 * StandIn.sql and tie each leg to its voyage by vessel code, voyage number and direction. Every
 * date is relative to the current day, so the expected window moves with the run date.
 */
package com.jalretra.sched.bltrig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalretra.StandIn;
import com.jalretra.sched.ConfigProps;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trigger-date report lists the mainframe voyages whose billing trigger date falls between
 * today and 14 days on, each with its port calls in call order.
 */
public class TriggerDateReportTest {

    /**
     * Returns a java.sql.Date for the current moment moved by offset days, keeping the time of
     * day. Run at noon, day(3) gives noon three days later. The value goes both into the SQL
     * inserts and into the date formatter.
     */
    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new java.sql.Date(c.getTimeInMillis());
    }

    /**
     * Inserts one voyage header row keyed by voyage number, direction and vessel code. A null
     * trigger gives a voyage with no trigger date.
     */
    private static void voyage(String vessel, String nbr, String dir, Date trigger) throws Exception {
        StandIn.sql("mainframe", "INSERT INTO MFREG.VESV (VESV_NBR, VESV_DIRSEQ, VESV_FK1_VESS_CODE, "
                + "VESV_BL_TRG_DT_INT) VALUES (?, ?, ?, ?)", nbr, dir, vessel, trigger);
    }

    /**
     * Inserts a route leg from one port to the next, arriving at a fixed 08:00. It then inserts a
     * link row tying that leg's rsid to the voyage; without the link the leg is not part of the
     * voyage.
     */
    private static void leg(int rsid, String vessel, String nbr, String dir, String from, String to, Date arrival)
            throws Exception {
        StandIn.sql("mainframe", "INSERT INTO MFREG.VERS (VERS_IDENTIFIER, VERS_FK1_VESS_CODE, "
                + "VERS_FK1_LOCN_CODE, VERS_FK2_LOCN_CODE, VERS_ARRVL_DATE, VERS_ARRVL_TIME) "
                + "VALUES (?, ?, ?, ?, ?, '08:00:00')", rsid, vessel, from, to, arrival);
        StandIn.sql("mainframe", "INSERT INTO MFREG.VVRS (VVRS_FK1_VESV_CODE, VVRS_FK1_VESV_VNBR, "
                + "VVRS_FK1_VESV_DSEQ, VVRS_FK1_VERS_RSID) VALUES (?, ?, ?, ?)", vessel, nbr, dir, rsid);
    }

    @BeforeClass
    public static void data() throws Exception {
        ConfigProps.loadProperties();
        voyage("MAN", "101", "E", day(3));
        // MAN 101's legs go in out of arrival order (rsid 11, 10, 12). The expected
        // HON/LAX/OAK/SEA route therefore follows arrival dates, not insert order. The leg that
        // arrived four days ago still counts toward the route.
        leg(11, "MAN", "101", "E", "LAX", "OAK", day(1));
        leg(10, "MAN", "101", "E", "HON", "LAX", day(-4));
        leg(12, "MAN", "101", "E", "OAK", "SEA", day(4));
        // MAU 202 triggers today and MAU 203 on day 14, the two ends of the window, so the test
        // expects both bounds to be inclusive.
        voyage("MAU", "202", "W", day(0));
        voyage("MAU", "203", "E", day(14));
        leg(30, "MAU", "203", "E", "HON", "SEA", day(13));
        leg(20, "MAU", "202", "W", "SEA", "HON", day(-2));
        // outside the window: yesterday, 15 days on, and no trigger date at all
        voyage("MAU", "201", "W", day(-1));
        voyage("MAN", "102", "W", day(15));
        voyage("BRG", "005", "S", null);
    }

    @Test
    public void listsVoyagesTriggeringInTheNextTwoWeeks() throws Exception {
        // The report writes into a PrintWriter over a StringWriter, so the whole HTML page can be
        // searched as one string.
        StringWriter html = new StringWriter();
        new TriggerDateReport().generateReport(new PrintWriter(html));
        String page = html.toString();

        // This is the pattern expected in the heading and in the trigger-date cells: weekday
        // abbreviation, full month name, day, and four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMMM d, yyyy");
        assertTrue(page.contains("<h5>" + sdf.format(new Date()) + " to " + sdf.format(day(14)) + "</h5>"));
        // sorted by trigger date: MAU 202 (today) before MAN 101 (in three days)
        int mau = page.indexOf("<td style='text-align: left'>MAU</td>");
        int man = page.indexOf("<td style='text-align: left'>MAN</td>");
        int last = page.indexOf("<td style='text-align: left'>203</td>");
        // indexOf returns -1 when a cell is absent, so mau > 0 also proves the MAU cell exists.
        // The cells must appear as MAU (voyage 202, today), then MAN (101, day 3), then voyage 203
        // (day 14).
        assertTrue(mau > 0 && man > mau && last > man);
        // Rows are striped, and at least one row carries the odd class.
        assertTrue(page.contains("<tr class='odd'>"));
        assertTrue(page.contains("<td style='text-align: left'>" + sdf.format(day(3)) + "</td>"));
        // port calls in arrival order, ending with the last leg's next port
        assertTrue(page.contains("<td style='text-align: left'>HON/LAX/OAK/SEA</td>"));
        assertTrue(page.contains("<td style='text-align: left'>SEA/HON</td>"));
        assertTrue(page.contains("<td style='text-align: left'>HON/SEA</td>"));
        // The voyages triggering yesterday, 15 days on, or never must not show up in any cell.
        assertFalse(page.contains(">201<"));
        assertFalse(page.contains(">102<"));
        assertFalse(page.contains(">005<"));
        // Splitting on the row-class prefix gives one more piece than there are rows, so exactly
        // four classed rows are expected on the page.
        assertEquals(4, page.split("<tr class=").length - 1);
    }
}
