/*
 * Seeds MANUKAI's port calls and voyages and MAUNALEI's long Seattle stay, then checks the voyage
 * report view inside a report context holding an unpublished edit, and checks again in a plain
 * context that the edit was not kept. A second test checks null results for a sea day and after
 * the last departure; a third reads port-call, voyage and pro forma views straight from a
 * schedule. beans() and statuses() reduce each list to one string, so one assert compares a whole
 * list in order.
 */
package com.jalretra.sched.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalretra.StandIn;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.EditVoyageTransaction;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.ReportContext;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.TransactionResults;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.VoyageID;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The what-if report: a report context applies a schedule's unpublished transactions on its own
 * connection, and the report views read the voyages through it.
 */
public class ReportViewsTest {

    /**
     * Every voyage belongs to vessel 1 with all four port flags 'Y'; depCall and arrCall are the
     * numbers given to StandIn.portCall below.
     */
    private static void voyage(int id, String num, String dir, int depCall, int arrCall) throws Exception {
        StandIn.sql("fss", "INSERT INTO MT_VOYAGE (VOYAGE_ID, VESSEL_ID, NUMBER_CODE, DIRECTION, "
                + "DEPARTURE_PORT_EVENT_ID, ARRIVAL_PORT_EVENT_ID, IS_OPS_PORT, IS_BOOK_PORT, IS_WEB_BOOK_PORT, "
                + "IS_PROFORMA_PORT) VALUES (?, 1, ?, ?, ?, ?, 'Y', 'Y', 'Y', 'Y')", id, num, dir, depCall, arrCall);
    }

    @BeforeClass
    public static void data() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        ConfigProps.loadProperties();
        // MANUKAI: HON, LAX, HON, a same-day hop to NAW, OAK
        StandIn.portCall(1, 1, 1, StandIn.at(-3, 8), StandIn.at(-2, 18));
        StandIn.portCall(2, 1, 2, StandIn.at(3, 8), StandIn.at(4, 18));
        StandIn.portCall(3, 1, 1, StandIn.at(9, 8), StandIn.at(9, 14));
        StandIn.portCall(4, 1, 6, StandIn.at(9, 22), StandIn.at(10, 18));
        StandIn.portCall(5, 1, 3, StandIn.at(16, 8), StandIn.at(17, 18));
        voyage(1, "101", "E", 1, 2);
        voyage(2, "100", "W", 1, 2);   // same leg, lower number: left out of the report
        voyage(3, "102", "W", 2, 3);
        voyage(4, "103", "W", 3, 4);
        voyage(5, "104", "E", 4, 5);
        // MAUNALEI lies at Seattle through the whole report
        StandIn.portCall(9, 2, 4, StandIn.at(-5, 8), StandIn.at(20, 18));
        // a publish checks the vessel's capacity on the mainframe
        StandIn.sql("mainframe", "INSERT INTO MFREG.VACP VALUES ('MAN', 'TEU', 1000)");
    }

    @Test
    public void whatIfReportSeesUnpublishedChanges() throws Exception {
        Vessel man = Vessel.getVesselByCode("MAN");
        Vessel mau = Vessel.getVesselByCode("MAU");
        // The report window runs from day 0 to day 10, narrower than the seeded calls.
        Date start = StandIn.at(0, 0), end = StandIn.at(10, 0);

        // the what-if: voyage 102W is no longer operational
        Schedule edit = Schedule.searchPortCallsByVessel(man, StandIn.at(-5, 0), StandIn.at(20, 0));
        // Voyage row 3 (102W) is passed with its first flag false, the change described above; the
        // edited schedule is then handed to the report context.
        EditVoyageTransaction tx = new EditVoyageTransaction(new Voyage[] {
            new Voyage(3, new VoyageID(102, "W"), false, true, true, true, null) });
        TransactionResults results = new TransactionResults();
        tx.updateSchedule(results, edit, true);
        tx.commitSchedule(edit);

        ReportContext ctx = ReportContext.getReportContext(new Schedule[] { edit });
        try {
            // The result maps vessel id as an Integer to its schedule: 1 for MANUKAI, 2 for
            // MAUNALEI.
            Map scheds = Schedule.searchVoyagesByVessel(new Vessel[] { man, mau }, start, end, ctx);
            VoyageReportView view = new VoyageReportView((Schedule) scheds.get(new Integer(1)), start, end, ctx);
            // 102W is folded into 101E, which now runs on to Honolulu
            assertEquals("101E HON-HON, 103W HON-NAW, 104E NAW-OAK", beans(view.getVoyageReportBeans()));
            // Start and end reach past the window to the first arrival and last departure of the
            // reported voyages, day -3 08:00 and day 17 18:00; MANUKAI moves, so there is no
            // spanning call.
            assertEquals(StandIn.at(-3, 8), view.getStartingArrival().getTime());
            assertEquals(StandIn.at(17, 18), view.getEndingDeparture().getTime());
            assertNull(view.getSpanningPortCall());

            // After day 5 the next departure is 103W from HON on day 9; at day 10 23:00 the answer
            // is 104E, whose NAW departure was at day 10 18:00.
            assertEquals("103W", view.getNextDepartingBean(StandIn.at(5, 0)).getVoyageID());
            assertEquals("104E", view.getNextDepartingBean(StandIn.at(10, 23)).getVoyageID());
            // On day 9 the first bean is 101E, which after the edit arrives at HON that morning.
            assertEquals("101E", view.getFirstBeanForDate(StandIn.at(9, 0)).getVoyageID());

            // the day of the turnaround and the hop, from the whole event list and from one bean
            List events = view.vesselEventList("HHmm");
            assertEquals(21, events.size());
            // Day 9 lists the HON arrival and departure and the NAW arrival, with times formatted
            // by the "HHmm" pattern.
            assertEquals("ARRIVAL HON 0800, DEPARTURE HON 1400, ARRIVAL NAW 2200",
                    statuses(DailyVesselStatus.getEventsForDate(events, StandIn.at(9, 0))));
            // A sea day has status AT_SEA with empty port code and time, hence the two trailing
            // spaces.
            assertEquals("AT_SEA  ", statuses(DailyVesselStatus.getEventsForDate(events, StandIn.at(6, 0))));
            // The bean after 101E is 103W; its own list for day 9 gives the same three events as
            // the whole list.
            VoyageReportViewBean hop = view.getFirstBeanForDate(StandIn.at(9, 0)).getNext();
            assertEquals("ARRIVAL HON 0800, DEPARTURE HON 1400, ARRIVAL NAW 2200",
                    statuses(hop.dailyVesselStatusListForDate(StandIn.at(9, 0), "HHmm")));

            // MAUNALEI has no voyages, so there are no beans and no starting arrival; its SEA call
            // covers the window and is returned with its arrival and departure.
            VoyageReportView idle = new VoyageReportView((Schedule) scheds.get(new Integer(2)), start, end, ctx);
            assertEquals(0, idle.getVoyageReportBeans().size());
            assertNull(idle.getStartingArrival());
            PortCallViewBean sea = idle.getSpanningPortCall();
            assertEquals("SEA", sea.getPort().getCode());
            assertEquals(2, sea.getPortEvents().size());
        } finally {
            // Shut down in finally, so the context is closed even when an assert fails.
            ctx.shutdown();
        }

        // nothing was written: outside the context 102W is still operational
        ReportContext plain = ReportContext.getReportContext();
        try {
            Schedule s = (Schedule) Schedule.searchVoyagesByVessel(new Vessel[] { man }, start, end, plain)
                    .get(new Integer(1));
            // Outside the context 102W still runs LAX-HON; 100W is left out as in every report
            // view.
            assertEquals("101E HON-LAX, 102W LAX-HON, 103W HON-NAW, 104E NAW-OAK",
                    beans(new VoyageReportView(s, start, end, plain).getVoyageReportBeans()));
        } finally {
            plain.shutdown();
        }
    }

    @Test
    public void noBeanForASeaDayOrAfterTheLastDeparture() throws Exception {
        // An empty schedule array gives a context with no edits.
        ReportContext ctx = ReportContext.getReportContext(new Schedule[0]);
        try {
            Map scheds = Schedule.searchVoyagesByVessel(new Vessel[] { Vessel.getVesselByCode("MAN") },
                    StandIn.at(0, 0), StandIn.at(10, 0), ctx);
            VoyageReportView view = new VoyageReportView((Schedule) scheds.get(new Integer(1)), StandIn.at(0, 0),
                    StandIn.at(10, 0), ctx);
            // Day 6 is a sea day with no bean starting on it, and after day 11 no departure
            // remains in the window.
            assertNull(view.getFirstBeanForDate(StandIn.at(6, 0)));
            assertNull(view.getNextDepartingBean(StandIn.at(11, 0)));
        } finally {
            ctx.shutdown();
        }
    }

    @Test
    public void portCallAndVoyageViews() throws Exception {
        // Read without a report context, over the whole seeded period from day -5 to day 20.
        Schedule s = Schedule.searchPortCallsByVessel(Vessel.getVesselByCode("MAN"), StandIn.at(-5, 0), StandIn.at(20, 0));

        List calls = new PortCallView(s).getPortCalls();
        assertEquals(5, calls.size());
        PortCallViewBean lax = (PortCallViewBean) calls.get(1);
        assertEquals("LAX", lax.getPort().getCode());
        // The LAX call sits between two HON calls, so both neighbours are HON.
        assertEquals("HON", lax.getPrevious().getPort().getCode());
        assertEquals("HON", lax.getNext().getPort().getCode());
        assertEquals(StandIn.at(3, 8), lax.getArrival().getTime());
        assertEquals(StandIn.at(4, 18), lax.getDeparture().getTime());

        // one bean per voyage, both voyages of the first leg included
        List voyages = new VoyageView(s).getVoyages();
        // Unlike the report view, the voyage view keeps 100W next to 101E.
        assertEquals("101E HON-LAX, 100W HON-LAX, 102W LAX-HON, 103W HON-NAW, 104E NAW-OAK", beans(voyages));

        List pf = new ProFormaVoyageView(s).getVoyages();
        assertEquals(5, pf.size());
        // the port after each arrival: 102W arrives at HON and the vessel goes on to NAW
        assertEquals("NAW", ((ProFormaVoyageViewBean) pf.get(2)).getNextPort().getCode());
        assertEquals("OAK", ((ProFormaVoyageViewBean) pf.get(3)).getNextPort().getCode());
        // 104E's arrival at OAK is the last call, so there is no next port.
        assertNull(((ProFormaVoyageViewBean) pf.get(4)).getNextPort());
    }

    private static String beans(List beans) {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = beans.iterator(); i.hasNext();) {
            VoyageViewBean b = (VoyageViewBean) i.next();
            // Each bean is written as voyage id, departure port and arrival port, for example
            // "101E HON-LAX", separated by ", ".
            sb.append(sb.length() == 0 ? "" : ", ").append(b.getVoyage().getVoyageID())
                    .append(' ').append(code(b.getDeparture())).append('-').append(code(b.getArrival()));
        }
        return sb.toString();
    }

    private static String code(PortEvent e) {
        return e.getPort().getCode();
    }

    private static String statuses(List events) {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = events.iterator(); i.hasNext();) {
            DailyVesselStatus s = (DailyVesselStatus) i.next();
            // Reads the status, port code and time fields directly; an empty port code and time
            // leave two trailing spaces.
            sb.append(sb.length() == 0 ? "" : ", ").append(s.status).append(' ').append(s.portCode).append(' ')
                    .append(s.time);
        }
        return sb.toString();
    }
}
