/*
 * Exercises each schedule transaction from start to finish against a fixture that is reset before
 * every test. A test searches the schedule, applies one transaction and checks the in-memory
 * port-event list, then publishes and checks the rows written to the FSS and mainframe databases.
 * Error cases assert the message text and usually that the event list still equals START. Indexes
 * such as START.length + n find the events that extend and template transactions append after the
 * original ones. The last test shows the transaction list kept on the schedule, replay of a prefix
 * of it, and rollbackSchedule undoing a failed transaction.
 */
package com.jalretra.sched;

import static com.jalretra.sched.ScheduleFixture.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalretra.StandIn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

/**
 * The eight schedule transactions as a caller applies them: searched port calls, updateSchedule
 * and commitSchedule in memory, then a publish that runs each one's updateDatabases on FSS and the
 * mainframe. Fixture: MAN calls HON 101, LAX 102, OAK 103, HON 104 with voyages 001E, 002W, 002W.
 */
public class ScheduleTransactionsTest {

    /**
     * Expected events of a fresh fixture: each port call gives an arrival A and a departure D, and
     * a departure shows the voyage that leaves it as number plus direction; the final HON
     * departure has none. Error tests compare against this list to show that a refused transaction
     * changed nothing.
     */
    private static final String[] START = { "HON A", "HON D 001E", "LAX A", "LAX D 002W", "OAK A", "OAK D 002W", "HON A", "HON D" };

    @Before
    public void fixture() throws Exception {
        // JUnit runs this before every test, so rows written by one test's publish or direct SQL
        // are not seen by the next test's counts.
        reset();
    }

    /**
     * Resolves a status by its one-letter code; the tests use only E and A.
     */
    private static PortEventStatus status(String code) throws Exception {
        return PortEventStatus.getPortEventStatus(code);
    }

    /**
     * Builds an insert of a SEA call on trade H, with both events at status E on fixture day
     * `day`, arriving at arrHour and leaving at depHour. Every other argument is passed as null or
     * false. A depHour below arrHour produces the departure-before-arrival error.
     */
    private static InsertPortCallTransaction insertSea(int day, int arrHour, int depHour) throws Exception {
        return new InsertPortCallTransaction(Port.getPortByCode("SEA"), null, null, null, Trade.getTrade("H"),
                day(day, arrHour), status("E"), null, null, day(day, depHour), status("E"), null, null, false, false);
    }

    @Test
    public void insertPortCall() throws Exception {
        Schedule s = schedule();
        assertEquals(asList(START), events(s));

        // Day 8 falls between the LAX call (days 6 to 7) and the OAK call (day 9), so SEA becomes
        // the third call. Its departure carries 002W, the voyage of the LAX departure before it. A
        // result count of 0 means the apply produced no errors or warnings.
        TransactionResults r = apply(s, insertSea(8, 6, 14));
        assertEquals(0, r.getResultCount());
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 002W", "SEA A", "SEA D 002W", "OAK A", "OAK D 002W", "HON A", "HON D"), events(s));

        publish(s);
        // The FSS port calls carry no voyage labels. Voyages are stored as legs from one port to
        // the next, so SEA splits the former LAX to OAK leg of 002 W into two legs.
        assertEquals(asList("HON A", "HON D", "LAX A", "LAX D", "SEA A", "SEA D", "OAK A", "OAK D", "HON A", "HON D"), fssCalls());
        assertEquals(asList("001 E HON LAX", "002 W LAX SEA", "002 W SEA OAK", "002 W OAK HON"), fssVoyages());
        // Each vers row pairs a call with the next port; the final HON call has no next port and
        // shows TBA.
        assertEquals(asList("HON LAX", "LAX SEA", "SEA OAK", "OAK HON", "HON TBA"), vers());
        assertEquals(asList("PLANNER0 002 W"), rows("mainframe", "select vers_user_id, vvrs_fk1_vesv_vnbr, vvrs_fk1_vesv_dseq "
                + "from MFREG.vers, MFREG.vvrs where vers_fk1_locn_code = 'SEA' and vvrs_fk1_vers_rsid = vers_identifier"));
    }

    @Test
    public void insertPortCallErrorsAndWarnings() throws Exception {
        Schedule s = schedule();
        // Here the departure (06:00) comes before the arrival (14:00) on the same day, so the
        // whole insert is refused.
        TransactionResults r = apply(s, insertSea(8, 14, 6));
        assertTrue(r.isError());
        assertEquals("ERROR: Departure date/time must be later than arrival date/time\n", messages(r));
        assertEquals(asList(START), events(s));

        // dated before the previous port call's departure: a warning only, in memory
        r = apply(s, insertSea(7, 10, 12));
        assertFalse(r.isError());
        assertEquals("WARNING: Arrival date/time is earlier than previous port call's departure date/time\n", messages(r));
        // Index 4 is the slot just after the two LAX events, so the SEA arrival was inserted even
        // though a warning was raised.
        assertEquals("SEA A", events(s).get(4));
    }

    @Test
    public void editPortCall() throws Exception {
        Schedule s = schedule();
        // OAK moves after the last HON call, becomes actual and gets notes
        TransactionResults r = apply(s, new EditPortCallTransaction(row(s, 103), Port.getPortByCode("OAK"), null, null, null, null,
                day(16, 10), status("A"), "public", "private", day(16, 20), status("E"), null, null, false, false));
        assertEquals(0, r.getResultCount());
        // Day 16 puts OAK after the last HON call. HON then ends voyage 002W, its departure opens
        // voyage 002E, and OAK, now last, has no voyage.
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 002W", "HON A", "HON D 002E", "OAK A", "OAK D"), events(s));

        publish(s);
        assertEquals(asList("001 E HON LAX", "002 W LAX HON", "002 E HON OAK"), fssVoyages());
        assertEquals(asList("HON LAX", "LAX HON", "HON OAK", "OAK TBA"), vers());
        // The public and private notes and status A land on the arrival row only. modified_by
        // holds the publishing user.
        assertEquals(asList("A public private planner01"), rows("fss",
                "select port_event_status_code, public_note, private_note, modified_by from mt_port_event where port_event_id = 103 and event_type_code = 'A'"));
        assertEquals(asList("A 10:00:00 E"), rows("mainframe", "select vers_arrvl_type, vers_arrvl_time, vers_depart_type from MFREG.vers where vers_identifier = 103"));
    }

    @Test
    public void editPortCallOntoAnotherCall() throws Exception {
        Schedule s = schedule();
        // An HON arrival on day 14 at 08:00 collides with the existing HON arrival. The edit is
        // refused and the list is left unchanged.
        TransactionResults r = apply(s, new EditPortCallTransaction(row(s, 103), Port.getPortByCode("HON"), null, null, null, null,
                day(14, 8), status("E"), null, null, day(14, 12), status("E"), null, null, false, false));
        assertEquals("ERROR: An arrival already exists for this port at the selected date/time\n", messages(r));
        assertEquals(asList(START), events(s));
    }

    @Test
    public void deletePortCall() throws Exception {
        Schedule s = schedule();
        TransactionResults r = apply(s, new DeletePortCallTransaction(row(s, 103), Port.getPortByCode("OAK"), day(9, 8), day(9, 20)));
        assertEquals(0, r.getResultCount());
        // Removing OAK 103 joins LAX directly to the last HON call, so the LAX departure's voyage
        // 002W now runs LAX to HON.
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 002W", "HON A", "HON D"), events(s));

        publish(s);
        assertEquals(asList("HON A", "HON D", "LAX A", "LAX D", "HON A", "HON D"), fssCalls());
        assertEquals(asList("001 E HON LAX", "002 W LAX HON"), fssVoyages());
        assertEquals(asList("HON LAX", "LAX HON", "HON TBA"), vers());
        // After publish the mainframe keeps voyage links only for calls 101 and 102. The link for
        // 103 is gone with the call.
        assertEquals(asList("001 E 101", "002 W 102"), rows("mainframe",
                "select vvrs_fk1_vesv_vnbr, vvrs_fk1_vesv_dseq, vvrs_fk1_vers_rsid from MFREG.vvrs order by 3"));
    }

    @Test
    public void deleteForward() throws Exception {
        Schedule s = schedule();
        // Both later calls, 103 and 104, are deleted, which leaves LAX as the last call. Its
        // departure therefore loses its voyage.
        TransactionResults r = apply(s, new DeletePortCallForwardTransaction(new RowIdentifier[] { row(s, 103), row(s, 104) },
                Port.getPortByCode("OAK"), day(9, 8), day(9, 20)));
        assertEquals(0, r.getResultCount());
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D"), events(s));

        publish(s);
        assertEquals(asList("HON A", "HON D", "LAX A", "LAX D"), fssCalls());
        assertEquals(asList("HON LAX", "LAX TBA"), vers());

        // An empty selection is reported as an error rather than treated as a no-op, even with a
        // null port and null dates.
        r = apply(s, new DeletePortCallForwardTransaction(new RowIdentifier[0], null, null, null));
        assertEquals("ERROR: No port calls selected to delete\n", messages(r));
    }

    @Test
    public void deleteForwardMustLeaveOnePortCall() throws Exception {
        Schedule s = schedule();
        // Removing all four calls is applied in memory without a check here. The rule that at
        // least one call remains is enforced at publish, which fails and writes nothing: FSS still
        // holds 8 events and the mainframe 4 vers rows.
        apply(s, new DeletePortCallForwardTransaction(new RowIdentifier[] { row(s, 101), row(s, 102), row(s, 103), row(s, 104) },
                Port.getPortByCode("HON"), null, null));
        TransactionResults r = Schedule.publishSchedule(new Schedule[] { s }, "planner01");
        assertTrue(messages(r).contains("ERROR: Must leave at least one port call in schedule."));
        assertEquals(8, fssCalls().size());
        assertEquals(4, vers().size());
    }

    @Test
    public void extendSchedule() throws Exception {
        Schedule s = schedule();
        // Extending from call 101 with count 1 copies the LAX, OAK and HON calls after the last
        // HON call. The copies carry voyage number 003 instead of 002, and the former last HON
        // departure now opens 002E.
        TransactionResults r = apply(s, new ExtendScheduleTransaction(row(s, 101), 1, Port.getPortByCode("HON"), day(1, 8), day(1, 20)));
        assertEquals(0, r.getResultCount());
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 002W", "OAK A", "OAK D 002W", "HON A", "HON D 002E",
                "LAX A", "LAX D 003W", "OAK A", "OAK D 003W", "HON A", "HON D"), events(s));

        publish(s);
        assertEquals(asList("001 E HON LAX", "002 W LAX OAK", "002 W OAK HON", "002 E HON LAX", "003 W LAX OAK", "003 W OAK HON"), fssVoyages());
        assertEquals(asList("HON LAX", "LAX OAK", "OAK HON", "HON LAX", "LAX OAK", "OAK HON", "HON TBA"), vers());
        // the copy keeps the gap from the HON departure to the LAX arrival (4.5 days)
        assertEquals(1, StandIn.rows("fss", "select 1 from mt_port_event where port_id = 2 and event_type_code = 'A' and date_time = ?",
                new java.sql.Timestamp(day(19, 8).getTime())).size());

        // A search bounded by an end date (day 60) gives a schedule that extension refuses, even
        // before the null port and dates are looked at.
        Schedule ended = Schedule.searchPortCallsByVessel(Vessel.getVesselByCode("MAN"), day(0, 0), day(60, 0));
        r = apply(ended, new ExtendScheduleTransaction(row(ended, 101), 1, null, null, null));
        assertEquals("ERROR: Cannot extend a schedule when search is restricted by end date\n", messages(r));
    }

    @Test
    public void extendScheduleCopiesAShiftWithItsPortAndTime() throws Exception {
        Schedule s = schedule();
        PortEvent shift = new ShiftEvent();
        shift.setPort(Port.getPortByCode("LAX"));
        shift.setVessel(Vessel.getVesselByCode("MAN"));
        shift.setTime(day(7, 8));
        shift.setStatus(status("E"));
        // The shift takes row id 102, the LAX call's id. Added at index 3, it sits between the LAX
        // arrival and departure.
        shift.getRowIdentifier().setRowID(102);
        s.getPortEvents().add(3, shift);
        TransactionResults r = apply(s, new ExtendScheduleTransaction(row(s, 101), 1, Port.getPortByCode("HON"), day(1, 8), day(1, 20)));
        assertEquals(0, r.getResultCount());
        // the copy keeps the day from the LAX arrival copy (day 19, 08:00) to the shift
        assertEquals("LAX S", events(s).get(START.length + 2));
        assertEquals(day(20, 8), ((PortEvent) s.getPortEvents().get(START.length + 2)).getTime());
    }

    @Test
    public void bargeVoyageInTheWeekOfNewYearTakesTheNewYear() throws Exception {
        // Gives vessel 3 the default trade route B for the voyage calculation. The property is
        // deleted again right after, so other tests do not see it.
        StandIn.sql("fss", "insert into mt_vessel_property (vessel_id, name, value) values (3, 'defaultTradeRouteCode', 'B')");
        // The cache is cleared so the new property is read instead of a cached value. The second
        // clear drops it again after the delete.
        com.jalretra.cache.Cache.clearAll();
        // Monday 28 December 2026. The Saturday-start week holding Friday 1 January 2027 begins on
        // Saturday 26 December, so this date counts as week 1.
        Date dec28 = new GregorianCalendar(2026, Calendar.DECEMBER, 28, 18, 0).getTime();
        DepartureEvent dep = new DepartureEvent(Port.getPortByCode("HON"), null, null, null, Vessel.getVesselByCode("BRG"),
                Trade.getTrade("H"), dec28, status("E"), null, null);
        Voyage voyage = TransactionUtils.getInstance().calculateNextVoyage(null, dep, null);
        StandIn.sql("fss", "delete from mt_vessel_property where vessel_id = 3");
        com.jalretra.cache.Cache.clearAll();
        // weeks start on Saturday, so 28 December 2026 is in week 1 of 2027: 7 * 100 + 1
        assertEquals("701A", voyage.getVoyageID().toString());
    }

    @Test
    public void insertTemplate() throws Exception {
        // Template 1 has two calls: sequence 1 at port 2 and sequence 2 at port 1. Each call has
        // arrival and departure day offsets and HHmm times.
        StandIn.sql("fss", "insert into VSS_SCHEDULE_TEMPLATE_MZ (SCHEDULE_TEMPLATE_ID, TEMPLATE_NAME) values (1, 'HON-LAX')");
        StandIn.sql("fss", "insert into VSS_SCHEDULE_TEMPLATE_DATA_MT (SCHEDULE_TEMPLATE_DATA_ID, SCHEDULE_TEMPLATE_ID, SEQUENCE_NUMBER, "
                + "PORT_ID, TRADE_CODE, BOOKING_ONLY, ARRIVAL_OFFSET_DAYS, ARRIVAL_STATUS_CODE, ARRIVAL_TIME, DEPARTURE_OFFSET_DAYS, "
                + "DEPARTURE_STATUS_CODE, DEPARTURE_TIME) values (1, 1, 1, 2, 'H', 'N', 1, 'E', '0800', 3, 'E', '1800'), "
                + "(2, 1, 2, 1, 'H', 'N', 0, 'E', '0700', 5, 'E', '2200')");
        Template template = Template.getTemplateById(1);
        // InsertTemplateTransaction takes its start date as an MMddyyyy string.
        SimpleDateFormat mmddyyyy = new SimpleDateFormat("MMddyyyy");
        Schedule s = schedule();

        // A start on day 10 is refused with an error about the last departure. The same template
        // starting on day 20 is accepted further down.
        TransactionResults r = apply(s, new InsertTemplateTransaction(template, 1, mmddyyyy.format(day(10, 0))));
        assertTrue(messages(r), messages(r).startsWith("ERROR: The last departure ("));

        // a second rotation starts the template's last departure offset (5 days) after the first one's HON departure
        Schedule twice = schedule();
        apply(twice, new InsertTemplateTransaction(template, 2, mmddyyyy.format(day(20, 0))));
        // The first rotation appends four events, so START.length + 4 is the first arrival of the
        // second rotation.
        assertEquals(day(29, 8), ((PortEvent) twice.getPortEvents().get(START.length + 4)).getTime());

        r = apply(s, new InsertTemplateTransaction(template, 1, mmddyyyy.format(day(20, 0))));
        assertEquals(0, r.getResultCount());
        // The template's LAX and HON calls follow the old last HON call, which now opens 002E. The
        // new LAX departure takes 003W, and the new final HON call has no voyage.
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 002W", "OAK A", "OAK D 002W", "HON A", "HON D 002E",
                "LAX A", "LAX D 003W", "HON A", "HON D"), events(s));

        publish(s);
        assertEquals(asList("001 E HON LAX", "002 W LAX OAK", "002 W OAK HON", "002 E HON LAX", "003 W LAX HON"), fssVoyages());
        assertEquals(asList("HON LAX", "LAX OAK", "OAK HON", "HON LAX", "LAX HON", "HON TBA"), vers());
        // LAX arrives on the start date at 0800 and leaves a day later at 1800
        assertEquals(2, StandIn.rows("fss", "select 1 from mt_port_event where port_id = 2 and date_time in (?, ?)",
                new java.sql.Timestamp(day(20, 8).getTime()), new java.sql.Timestamp(day(21, 18).getTime())).size());
        // new voyages get the vessel's capacity
        assertEquals(asList("002 E 500", "003 W 500"), rows("mainframe",
                "select vrsc_fk1_vesv_vnbr, vrsc_fk1_vesv_dseq, vrsc_alloc_qty from MFREG.vrsc order by 1"));
    }

    @Test
    public void incrementVoyageNumbers() throws Exception {
        Schedule s = schedule();
        // Adding 10 from call 102 onward turns 002W into 012W on both the LAX and OAK departures.
        // Voyage 001E, before the selected call, keeps its number.
        TransactionResults r = apply(s, new IncrementVoyNumTransaction(row(s, 102), 10, Port.getPortByCode("LAX"), day(6, 8), day(7, 18)));
        assertEquals(0, r.getResultCount());
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 012W", "OAK A", "OAK D 012W", "HON A", "HON D"), events(s));

        publish(s);
        assertEquals(asList("001 E HON LAX", "012 W LAX OAK", "012 W OAK HON"), fssVoyages());
        // After publish the mainframe holds only the renumbered 012 W, with no row left for 002 W.
        assertEquals(asList("001 E", "012 W"), rows("mainframe", "select vesv_nbr, vesv_dirseq from MFREG.vesv order by 1"));
        assertEquals(asList("001 E 101", "012 W 102", "012 W 103"), rows("mainframe",
                "select vvrs_fk1_vesv_vnbr, vvrs_fk1_vesv_dseq, vvrs_fk1_vers_rsid from MFREG.vvrs order by 3"));
    }

    @Test
    public void decrementVoyageNumbersBelowOneWraps() throws Exception {
        Schedule s = schedule();
        // An offset of -3 from 002 gives 2 - 3 = -1, which is below 1. The number wraps to 999
        // instead of becoming zero or negative.
        apply(s, new IncrementVoyNumTransaction(row(s, 102), -3, Port.getPortByCode("LAX"), null, null));
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 999W", "OAK A", "OAK D 999W", "HON A", "HON D"), events(s));

        publish(s);
        assertEquals(asList("001 E HON LAX", "999 W LAX OAK", "999 W OAK HON"), fssVoyages());
        assertEquals(asList("001 E", "999 W"), rows("mainframe", "select vesv_nbr, vesv_dirseq from MFREG.vesv order by 1"));

        // A zero offset is refused with an error before the null port and dates matter.
        TransactionResults r = apply(s, new IncrementVoyNumTransaction(row(s, 102), 0, null, null, null));
        assertEquals("ERROR: No offset specified\n", messages(r));
    }

    @Test
    public void editVoyageFlags() throws Exception {
        Schedule s = schedule();
        // Index 3 is the LAX departure of call 102, which carries voyage 002W.
        DepartureEvent lax = (DepartureEvent) s.getPortEvents().get(3);
        // The flags are set on a copy. The transaction applies them to the voyage held by the
        // event, which is read back below.
        Voyage change = new Voyage((Voyage) lax.getVoyages().get(0));
        change.setBookable(false);
        change.setProForma(false);
        TransactionResults r = apply(s, new EditVoyageTransaction(new Voyage[] { change }));
        assertEquals(0, r.getResultCount());
        Voyage v = (Voyage) lax.getVoyages().get(0);
        // Only the two flags that were changed differ: operational and web-bookable keep their
        // values.
        assertTrue(v.isOperational() && !v.isBookable() && v.isWebBookable() && !v.isProForma());

        publish(s);
        assertEquals(asList("002 Y N Y N planner01"), rows("fss", "select number_code, is_ops_port, is_book_port, is_web_book_port, "
                + "is_proforma_port, modified_by from mt_voyage where voyage_id = ?", change.getRowID()));
        // Only the LAX call 102 gets the new flags. OAK call 103 on the same voyage keeps Y for
        // all four.
        assertEquals(asList("102 Y N Y N", "103 Y Y Y Y"), rows("mainframe", "select vvrs_fk1_vers_rsid, vvrs_fr_ops_port, "
                + "vvrs_fr_bkng_port, vvrs_fr_wbkg_port, vvrs_proforma_port from MFREG.vvrs where vvrs_fk1_vesv_vnbr = '002' order by 1"));

        // Row id 9999 matches no voyage in the schedule, so the edit is refused.
        r = apply(s, new EditVoyageTransaction(new Voyage[] { new Voyage(9999, new VoyageID(5, "E")) }));
        assertEquals("ERROR: Unable to find all of the selected voyages\n", messages(r));

        // a voyage the mainframe no longer holds fails the publish rather than passing unnoticed
        StandIn.sql("mainframe", "delete from MFREG.vvrs where vvrs_fk1_vers_rsid = 102");
        Schedule again = schedule();
        // The edit succeeds in memory. The missing mainframe link for call 102 shows up only when
        // the schedule is published.
        apply(again, new EditVoyageTransaction(new Voyage[] { new Voyage((Voyage) ((DepartureEvent) again.getPortEvents().get(3)).getVoyages().get(0)) }));
        r = Schedule.publishSchedule(new Schedule[] { again }, "planner01");
        assertTrue(messages(r), messages(r).contains("ERROR: Unable to find all the selected voyages."));
    }

    @Test
    public void replayAndRollback() throws Exception {
        Schedule s = schedule();
        apply(s, insertSea(8, 6, 14));
        apply(s, new DeletePortCallTransaction(row(s, 103), Port.getPortByCode("OAK"), null, null));
        // The insert adds two events and the delete removes two, so 10 - 2 = 8 events remain.
        assertEquals(10 - 2, events(s).size());

        // undo the last step: replay the first transaction only
        s.replayTransactions(new TransactionResults(), 1);
        assertEquals(1, s.getTransactions().size());
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 002W", "SEA A", "SEA D 002W", "OAK A", "OAK D 002W", "HON A", "HON D"), events(s));

        // a transaction that fails part way leaves the schedule half changed; rollback restores it
        Transaction bad = new DeletePortCallForwardTransaction(new RowIdentifier[] { row(s, 103), new RowIdentifier(9999, 0, false) }, null, null, null);
        TransactionResults r = apply(s, bad);
        assertEquals("ERROR: Unable to find all the selected port calls\n", messages(r));
        // Call 103's two events were already removed before row 9999 failed, so 10 - 2 = 8 events
        // remain.
        assertEquals(8, events(s).size());
        bad.rollbackSchedule(s);
        assertEquals(10, events(s).size());
        // After the rollback the list still holds only the one replayed transaction.
        assertEquals(1, s.getTransactions().size());
    }
}
