/*
 * Exercises the read side of the schedule library: searches by vessel, port, date and voyage, the
 * NQ86 listings, VVD lookups with their caches, and the filters over schedules already found. load
 * seeds FSS once for the class with reference.sql and port-calls.sql and resolves the MAN and MAU
 * vessels used throughout. show renders a schedule as one string, so each expected result is a
 * single literal. vvdLookupsAndTheirCaches changes FSS and dataload rows midway to show that
 * cached answers outlive the data until the caches are cleared.
 */
package com.jalretra.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalretra.StandIn;
import com.jalretra.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The schedule searches, the VVD caches and the in-memory filters on the port calls of
 * port-calls.sql (MANUKAI HON-LAX-OAK-HON, MAUNALEI LAX-HON then GUM).
 */
public class ScheduleSearchTest {

    /**
     * Set once in load and shared by every test.
     */
    private static Vessel man;
    private static Vessel mau;

    @BeforeClass
    public static void load() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        StandIn.script("fss", "/com/jalretra/sched/port-calls.sql");
        ConfigProps.loadProperties();
        man = Vessel.getVesselByCode("MAN");
        mau = Vessel.getVesselByCode("MAU");
    }

    /**
     * Start of today as DateUtils.normalize gives it, plus n days. The VVD test compares this
     * directly with dates read back from the database.
     */
    static Date day(int n) {
        Calendar c = new GregorianCalendar();
        c.setTime(DateUtils.normalize(new Date()));
        c.add(Calendar.DATE, n);
        return c.getTime();
    }

    static Port port(String code) throws Exception {
        return Port.getPortByCode(code);
    }

    /** "A11/HON" per event, with ":" and its voyages, or ">" and the NQ86 next port. */
    static String show(Schedule s) {
        StringBuffer b = new StringBuffer();
        for (Iterator i = s.getPortEvents().iterator(); i.hasNext();) {
            PortEvent e = (PortEvent) i.next();
            // Each event prints as its code, row id and port, so "D11/HON" is departure event 11
            // at HON.
            b.append(b.length() > 0 ? " " : "").append(e.getCode()).append(e.getRowID()).append('/').append(e.getPort().getCode());
            // Voyages are printed for arrivals as well as departures. An arrival shows the voyage
            // it ends, as in A12/LAX:101E.
            for (Iterator j = e.getVoyages().iterator(); j.hasNext();) {
                b.append(':').append(((Voyage) j.next()).getVoyageID());
            }
            // Only NQ86 departures carry a next port code, printed after '>'.
            if (e instanceof NQ86DepartureEvent) {
                b.append('>').append(((NQ86DepartureEvent) e).getNq86NextPortCode());
            }
        }
        return b.toString();
    }

    @Test
    public void portCallSearches() throws Exception {
        Schedule s = Schedule.searchPortCallsByVessel(man, day(0), day(30));
        assertEquals("A11/HON D11/HON:101E A12/LAX:101E D12/LAX:101E A13/OAK:101E D13/OAK:102W A14/HON:102W D14/HON", show(s));
        assertTrue(s.isPortCallSearch());
        // The first event, arrival 11 at HON, comes back with its terminal, berth and public note
        // filled in.
        assertEquals("SIT", ((PortEvent) s.getPortEvents().get(0)).getTerminal().getCode());
        assertEquals("P51", ((PortEvent) s.getPortEvents().get(0)).getBerth().getCode());
        assertEquals("first", ((PortEvent) s.getPortEvents().get(0)).getPublicNote());
        // MAU's first call from day 15 on is on trade U.
        assertEquals("U", ((PortEvent) Schedule.searchPortCallsByVessel(mau, day(15), (ScheduleFilter) null).getPortEvents().get(0)).getTrade().getCode());

        // the window cuts the calls it splits: OAK's departure is on day 10
        assertEquals("A12/LAX:101E D12/LAX:101E", show(Schedule.searchPortCallsByVessel(man, day(2), day(9))));
        // The port search covers both vessels: HON 32 belongs to MAU. With "YB" in place of
        // "MATS", no HON event is returned.
        assertEquals("A11/HON D11/HON:101E A14/HON:102W D14/HON A32/HON:201W D32/HON",
                show(Schedule.searchPortCallsByPort(port("HON"), "MATS", day(0), null)));
        assertEquals("", show(Schedule.searchPortCallsByPort(port("HON"), "YB", day(0), null)));
        // A date search spans all vessels, here MAN's LAX and OAK calls and MAU's LAX and HON
        // calls between day 3 and day 11.
        assertEquals("A12/LAX:101E D12/LAX:101E A13/OAK:101E D13/OAK:102W A31/LAX D31/LAX:201W A32/HON:201W D32/HON",
                show(Schedule.searchPortCallsByDate(day(3), day(11))));

        // a filtered search keeps only events with a matching voyage (HON 14 has none leaving)
        ScheduleFilter ops = new ScheduleFilter(ScheduleFilter.REQUIRED, 0, 0, 0);
        assertEquals("A12/LAX:101E D12/LAX:101E A13/OAK:101E D13/OAK:102W",
                show(Schedule.searchPortCallsByVessel(man, day(5), ops)));
        // With a null filter and true as the last argument, the open-ended search finds as many
        // events as the 30-day search.
        assertEquals(s.getPortEvents().size(), Schedule.searchPortCallsByVessel(man, day(0), null, true).getPortEvents().size());
    }

    @Test
    public void voyageSearches() throws Exception {
        Schedule s = Schedule.searchVoyagesByVessel(man, day(0), day(30));
        // A voyage search lists each voyage as its departure followed by its arrival. The first
        // arrival and the last departure, which belong to no voyage, are left out.
        assertEquals("D11/HON:101E A12/LAX:101E D12/LAX:101E A13/OAK:101E D13/OAK:102W A14/HON:102W", show(s));
        assertTrue(s.isVoyageSearch());
        // substring(0, 19) compares only the start of the description.
        assertEquals("Voyages for MANUKAI", s.getDescription().substring(0, 19));
        // a voyage is kept when it overlaps the window
        assertEquals("D12/LAX:101E A13/OAK:101E", show(Schedule.searchVoyagesByVessel(man, day(9), day(9))));
        // The null vessel is skipped. The result map holds one schedule per vessel, keyed by the
        // vessel's row id as an Integer: 1 for MAN and 2 for MAU.
        Map both = Schedule.searchVoyagesByVessel(new Vessel[] {man, null, mau}, day(0), day(5), null);
        assertEquals(2, both.size());
        assertEquals("D11/HON:101E A12/LAX:101E", show((Schedule) both.get(new Integer(1))));
        assertEquals("D31/LAX:201W A32/HON:201W", show((Schedule) both.get(new Integer(2))));
        assertEquals("D31/LAX:201W A32/HON:201W", show(Schedule.searchVoyagesByVesselDestPort(mau, port("LAX"))));
        assertEquals("D11/HON:101E A12/LAX:101E", show(Schedule.searchVoyagesByPorts(port("HON"), port("LAX"), day(0), day(30))));
        // No voyage from HON to LAX departs between day 20 and day 30.
        assertEquals("", show(Schedule.searchVoyagesByPorts(port("HON"), port("LAX"), day(20), day(30))));
        // A filter passed to the voyage search applies the same way from day 10 on, leaving only
        // voyage 102W.
        assertEquals("D13/OAK:102W A14/HON:102W",
                show(Schedule.searchVoyagesByVessel(man, day(10), new ScheduleFilter(0, ScheduleFilter.REQUIRED, ScheduleFilter.RESTRICTED, 0))));

        // web: web bookable; operational: operational; pro forma: pro forma or web bookable
        assertEquals("D11/HON:101E A12/LAX:101E D31/LAX:201W A32/HON:201W", show(WebSchedule.searchVoyagesByDate(day(0), day(60))));
        assertEquals("D31/LAX:201W A32/HON:201W", show(WebSchedule.searchVoyagesByPorts(port("LAX"), port("HON"))));
        assertEquals("D11/HON:101E A12/LAX:101E", show(WebSchedule.searchVoyagesByVessel(man, day(0), day(60))));
        assertEquals("D11/HON:101E A12/LAX:101E", show(WebSchedule.searchVoyagesByVessel(man)));
        assertEquals("", show(OperationalSchedule.searchVoyagesByVessel(mau)));
        assertEquals("D12/LAX:101E A13/OAK:101E", show(OperationalSchedule.searchVoyagesByPorts(port("LAX"), port("OAK"), day(0), day(60))));
        assertEquals("D13/OAK:102W A14/HON:102W", show(OperationalSchedule.searchVoyagesByPorts(port("OAK"), port("HON"))));
        assertEquals("D11/HON:101E A12/LAX:101E D12/LAX:101E A13/OAK:101E D31/LAX:201W A32/HON:201W",
                show(ProFormaSchedule.searchVoyagesByDate(day(0), day(60), null)));

        // the first operational departure from day 9 on: OAK on day 10 (read as a date)
        assertEquals(day(10), Schedule.getMinOperationalPortDate(new Vessel[] {man}, day(9), null));
    }

    @Test
    public void nq86() throws Exception {
        // each arrival at LAX with the departure of the same call, which names the next port
        Schedule s = Schedule.searchPortCallsByPortNQ86(port("LAX"), null, day(0), null);
        // Each NQ86 entry is a departure with its next port, followed by the arrival of the same
        // call.
        assertEquals("D31/LAX:201W>HON A31/LAX D12/LAX:101E>OAK A12/LAX", show(s));
        // HON 14 and 32 have no voyage out, so only HON 11 is listed
        assertEquals("D11/HON:101E>LAX A11/HON", show(Schedule.searchPortCallsByPortNQ86(port("HON"), "MATS", day(0), null)));
        // The second event, HON 11's arrival, carries status A.
        assertEquals("A", ((PortEvent) Schedule.searchPortCallsByPortNQ86(port("HON"), null, day(0), null).getPortEvents().get(1)).getStatus().getCode());
    }

    @Test
    public void vvdLookupsAndTheirCaches() throws Exception {
        // Clearing first means the lookups below read the database, whatever earlier tests cached.
        Schedule.clearAllCaches();
        Schedule byVvd = Schedule.getScheduleByVvd("man", 101, "e");
        assertEquals("A11/HON D11/HON:101E A12/LAX:101E D12/LAX:101E A13/OAK:101E D13/OAK:102W", show(byVvd));
        assertEquals("MANUKAI", byVvd.getDescription());
        // Lowercase codes and an int voyage number reach the same cached schedule as uppercase
        // codes and "101", so all these forms share one cache entry.
        assertSame(byVvd, Schedule.getScheduleByVvd("MAN", "101", "E"));

        // Searched by VVD 101E, only the LAX call appears as a port call, while the voyage search
        // shows both 101E legs.
        Schedule portCalls = Schedule.searchPortCallsByVVD("man", 101, "e");
        assertEquals("A12/LAX:101E D12/LAX:101E", show(portCalls));
        Schedule voyages = Schedule.searchVoyagesByVVD("MAN", 101, "E");
        assertEquals("D11/HON:101E A12/LAX:101E D12/LAX:101E A13/OAK:101E", show(voyages));
        Schedule next = Schedule.getNextVoyage(12);
        assertEquals("D12/LAX:101E A13/OAK:101E", show(next));
        // Event 14 has no departing voyage, so the next-voyage lookup is empty.
        assertEquals("", show(Schedule.getNextVoyage(14)));

        // Adds a dataload itinerary row for MAN 101E arriving at LAX on day 7. The city is stored
        // padded as 'LAX '.
        StandIn.sql("dataload", "insert into PF_VVD_ITN_JALRETRA1 (PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_CITY, "
                + "PVIM_ARR_DEP, PVIM_ARR_DEP_DATE, PVIM_TRADE) values ('MAN', '101', 'E', 'LAX ', 'A', ?, 'H')",
                new java.sql.Timestamp(day(7).getTime()));
        // Lowercase codes still find the padded row.
        Date arrival = Schedule.getEventDate("man", "101", "e", "lax", "a");
        assertEquals(day(7), arrival);
        // There is no OAK arrival row, so the result is null.
        assertNull(Schedule.getEventDate("MAN", "101", "E", "OAK", "A"));

        // The voyage number may be given as a String or an int. MAN 101 exists only eastbound.
        assertTrue(Schedule.isVoyageValid("MAN", "101", "E"));
        assertTrue(Schedule.isVoyageValid("MAN", 102, "W"));
        assertFalse(Schedule.isVoyageValid("MAN", 101, "W"));

        // the caches answer until cleared, even after the data changed
        StandIn.sql("fss", "update mt_voyage set number_code = '105' where voyage_id = 22");
        StandIn.sql("dataload", "update PF_VVD_ITN_JALRETRA1 set PVIM_ARR_DEP_DATE = PVIM_ARR_DEP_DATE + 1");
        // Each cached lookup still returns the object from before the change, whichever case or
        // number form is used.
        assertSame(portCalls, Schedule.searchPortCallsByVVD("MAN", "101", "E"));
        assertSame(voyages, Schedule.searchVoyagesByVVD("man", "101", "e"));
        assertSame(next, Schedule.getNextVoyage(12));
        assertEquals(day(7), Schedule.getEventDate("MAN", "101", "E", "LAX", "A"));
        String sizes = Schedule.getSizeOfPortCallsByVvdCache() + "|" + Schedule.getSizeOfVoyagesByVvdCache() + "|" + Schedule.getSizeOfNextVvdCache();
        // Each cache size is reported as digits and dots followed by " KB", and the three sizes
        // are joined with '|'.
        assertTrue(sizes, sizes.matches("[0-9.]+ KB\\|[0-9.]+ KB\\|[0-9.]+ KB"));

        Schedule.clearPortCallsByVVDCache();
        Schedule.clearVoyagesByVVDCache();
        Schedule.clearScheduleByVVDCache();
        Schedule.clearNextVVDCache();
        Schedule.clearEventDateCache();
        // Once cleared, 101E has no LAX port call and only its first leg, because the LAX to OAK
        // leg is now 105E.
        assertEquals("", show(Schedule.searchPortCallsByVVD("MAN", "101", "E")));
        assertEquals("D11/HON:101E A12/LAX:101E", show(Schedule.searchVoyagesByVVD("MAN", "101", "E")));
        assertEquals("D12/LAX:105E A13/OAK:105E", show(Schedule.getNextVoyage(12)));
        // The event date is read again and now includes the added day.
        assertEquals(day(8), Schedule.getEventDate("MAN", "101", "E", "LAX", "A"));
        // clearScheduleByVVDCache forces a new Schedule object for the same VVD.
        assertNotSame(byVvd, Schedule.getScheduleByVvd("MAN", 101, "E"));
        Schedule.clearAllCaches();
        assertEquals("D12/LAX:105E A13/OAK:105E", show(Schedule.searchVoyagesByVVD("MAN", 105, "E")));
    }

    @Test
    public void filters() throws Exception {
        Schedule voyages = Schedule.searchVoyagesByVessel(man, day(0), day(30));
        // Port and event type codes match regardless of case. Type "D" keeps voyages leaving HON
        // and "A" keeps voyages arriving there.
        assertEquals("D11/HON:101E A12/LAX:101E", show(Schedule.filterVoyagesByPort("hon", "d", voyages)));
        assertEquals("D13/OAK:102W A14/HON:102W", show(Schedule.filterVoyagesByPort("HON", "A", voyages)));
        assertEquals("D11/HON:101E A12/LAX:101E D13/OAK:102W A14/HON:102W", show(Schedule.filterVoyagesByPort("HON", null, voyages)));
        // A null port returns the given schedule itself, unfiltered.
        assertSame(voyages, Schedule.filterVoyagesByPort(null, "D", voyages));
        assertEquals("D12/LAX:101E A13/OAK:101E", show(Schedule.filterVoyagesByPortUsingVV("lax", "D", voyages)));
        // On the same date, filtering by arrival keeps both later voyages, while filtering by
        // departure keeps only 102W.
        assertEquals("D12/LAX:101E A13/OAK:101E D13/OAK:102W A14/HON:102W", show(Schedule.filterVoyagesByDate(day(9), "A", voyages)));
        assertEquals("D13/OAK:102W A14/HON:102W", show(Schedule.filterVoyagesByDate(day(9), "D", voyages)));
        assertEquals("D12/LAX:101E A13/OAK:101E", show(Schedule.filterVoyagesByPortAndDate("OAK", day(5), "A", voyages)));
        // No voyage leaves HON from day 5 on, so the result is empty.
        assertEquals("", show(Schedule.filterVoyagesByPortAndDate("HON", day(5), "D", voyages)));

        // voyages that fail the flags leave out their departure; the last arrival closes the list
        assertEquals("D11/HON:101E A14/HON:102W", show(Schedule.filterSchedule(voyages, false, false, false, true)));
        // The result shows the flags' effect: D12/LAX and A12/LAX are left out of what is
        // returned.
        assertEquals("D11/HON:101E A13/OAK:101E D13/OAK:102W A14/HON:102W", show(Schedule.filterSchedule(voyages, true, true, false, false)));

        Schedule calls = Schedule.searchPortCallsByVessel(man, day(0), day(30));
        // Port call filters work on single events, so only HON's two arrivals remain.
        assertEquals("A11/HON A14/HON:102W", show(Schedule.filterScheduleByPort("hon", "a", calls)));
        assertEquals("A11/HON D11/HON:101E A14/HON:102W D14/HON", show(Schedule.filterScheduleByPort("HON", null, calls)));
        // removePortFromSchedule drops both of LAX's events from a copy and keeps the other six in
        // order.
        assertEquals("A11/HON D11/HON:101E A13/OAK:101E D13/OAK:102W A14/HON:102W D14/HON", show(Schedule.removePortFromSchedule("lax", calls)));
        // the copies leave the searched schedule as it was
        assertEquals(8, calls.getPortEvents().size());
    }
}
