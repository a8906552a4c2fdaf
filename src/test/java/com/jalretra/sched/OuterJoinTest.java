/*
 * Compares what the program's outer-join queries load with a hand-written ANSI LEFT JOIN over the
 * same rows. Each test turns the program's objects into strings such as "A31" or "D31:201W" and
 * turns the SQL rows into the same form through join, which drops null columns, so a row whose
 * optional side is missing reads alike on both sides. A literal expected list is asserted first,
 * so both sides agreeing on an empty or wrong result still fails. Data comes from two scripts
 * loaded once, and some tests insert extra rows into the shared tables.
 */
package com.jalretra.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalretra.StandIn;
import com.jalretra.sched.rules.ScheduleRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project's statements with Oracle's "(+)" outer joins, run through the stand-in's rewrite,
 * with an optional row missing: their rows must be the rows of a hand-written ANSI LEFT JOIN
 * (the optional side is the one marked "(+)").
 */
public class OuterJoinTest {

    /**
     * Runs once for the class, so every test reads the same port calls.
     */
    @BeforeClass
    public static void load() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        StandIn.script("fss", "/com/jalretra/sched/port-calls.sql");
    }

    /** Each row's columns joined by ":", nulls left out. */
    private static List join(List rows) {
        // Dropping nulls makes a left-join row with no voyage read "A31" rather than "A31:null".
        // The separator depends on the column index, not on what was written, so a row whose first
        // column is null starts with ":".
        List out = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            StringBuffer b = new StringBuffer();
            for (int c = 0; c < row.length; c++) {
                if (row[c] != null) {
                    b.append(c > 0 ? ":" : "").append(row[c]);
                }
            }
            out.add(b.toString());
        }
        return out;
    }

    /** One "A11" or "A11:101E" per event and voyage, as the port-call searches load them. */
    private static List eventVoyages(Schedule s) {
        List out = new ArrayList();
        for (Iterator i = s.getPortEvents().iterator(); i.hasNext();) {
            PortEvent e = (PortEvent) i.next();
            // An event with no voyage still gives one entry, its code and row ID alone, so calls
            // without voyages are not lost; an event with two voyages gives two entries.
            if (e.getVoyages().isEmpty()) {
                out.add(e.getCode() + e.getRowID());
            }
            for (Iterator j = e.getVoyages().iterator(); j.hasNext();) {
                out.add(e.getCode() + e.getRowID() + ":" + ((Voyage) j.next()).getVoyageID());
            }
        }
        return out;
    }

    /** Port events of a vessel with the voyage arriving at / leaving from them, in ANSI SQL. */
    private static List ansiEventVoyages(String where) throws Exception {
        // The template has two %s slots, the voyage column prefix and the event type code, so one
        // string builds both halves of the union; the where text is added inside each half and
        // must use the pe alias.
        String events = "select pe.event_type_code || pe.port_event_id e, v.number_code || v.direction vd, pe.date_time t "
                + "from mt_port_event pe left join mt_voyage v on pe.port_event_id = v.%s_port_event_id "
                + "where pe.event_type_code = '%s' and " + where;
        // Arrivals join on arrival_port_event_id and departures on departure_port_event_id;
        // ordering by time and then voyage descending fixes the order when an event has several
        // voyages.
        List rows = StandIn.rows("fss", "select e, vd from (" + String.format(events, "arrival", "A") + " union all "
                + String.format(events, "departure", "D") + ") order by t, vd desc");
        return join(rows);
    }

    @Test
    public void portCallsWithoutVoyages() throws Exception {
        // MAUNALEI: nothing arrives at LAX 31 or leaves HON 32, nothing links GUM 33
        List rows = eventVoyages(Schedule.searchPortCallsByVessel(Vessel.getVesselByCode("MAU"), ScheduleSearchTest.day(0), ScheduleSearchTest.day(30)));
        assertEquals("[A31, D31:201W, A32:201W, D32, A33, D33]", rows.toString());
        assertEquals(ansiEventVoyages("pe.vessel_id = 2 and pe.date_time >= trunc(sysdate)"), rows);
    }

    @Test
    public void scheduleByVvdWithoutArrivingVoyage() throws Exception {
        List rows = eventVoyages(Schedule.getScheduleByVvd("MAN", "101", "E"));
        // The window's subqueries join on port_event_id alone, so they also see the arrival row of
        // 101E's departure event, and the window starts at that arrival, which has no voyage
        // arriving.
        assertTrue(rows.contains("A11"));
        String window = "pe.vessel_id = 1 and pe.date_time between "
                + "(select min(e.date_time) from mt_port_event e join mt_voyage w on e.port_event_id = w.departure_port_event_id "
                + "  where w.vessel_id = 1 and w.number_code = '101' and w.direction = 'E') and "
                + "(select max(e.date_time) from mt_port_event e join mt_voyage w on e.port_event_id = w.arrival_port_event_id "
                + "  where w.vessel_id = 1 and w.number_code = '101' and w.direction = 'E')";
        assertEquals(ansiEventVoyages(window), rows);
    }

    @Test
    public void nq86LeavesOutCallsWithNoVoyageOut() throws Exception {
        Schedule s = Schedule.searchPortCallsByPortNQ86(Port.getPortByCode("HON"), null, ScheduleSearchTest.day(0), null);
        List rows = new ArrayList();
        for (Iterator i = s.getPortEvents().iterator(); i.hasNext();) {
            PortEvent e = (PortEvent) i.next();
            if (e instanceof NQ86DepartureEvent) {
                rows.add(e.getRowID() + ":" + ((NQ86DepartureEvent) e).getNq86NextPortCode());
            }
        }
        // Arrival and departure rows share port_event_id, which pairs ae with de; the inner join
        // to ne after the left join to v then drops any departure without a voyage out, as the
        // NQ86 search does.
        List ansi = join(StandIn.rows("fss", "select de.port_event_id, np.code from mt_port_event ae "
                + "join mt_port_event de on de.port_event_id = ae.port_event_id and de.event_type_code = 'D' "
                + "join mz_vessel vs on de.vessel_id = vs.vessel_id "
                + "left join mt_voyage v on de.port_event_id = v.departure_port_event_id "
                + "join mt_port_event ne on ne.port_event_id = v.arrival_port_event_id and ne.event_type_code = 'A' "
                + "join mz_port np on np.port_id = ne.port_id "
                + "where ae.event_type_code = 'A' and ae.port_id = 1 and ae.date_time >= trunc(sysdate) order by ae.date_time"));
        // Only event 11 has a voyage out, and the port that voyage arrives at is LAX.
        assertEquals("[11:LAX]", ansi.toString());
        assertEquals(ansi, rows);
    }

    @Test
    public void rulesWithoutNextPortOrVessel() throws Exception {
        // Rule 2 has no next port, rule 3 no vessel, and rule 4 a current port ID 99 that matches
        // no port row, so each rule misses a different side.
        StandIn.sql("fss", "insert into mt_vessel_schedule_rule (vessel_schedule_rule_id, vessel_id, current_port_id, next_port_id, "
                + "trade_route_code, primary_direction) values (1, 1, 1, 2, 'H', 'E'), (2, 1, 2, null, 'H', 'E'), "
                + "(3, null, 3, 1, 'H', 'W'), (4, 2, 99, 1, 'H', 'W')");
        List rules = new ArrayList();
        for (Iterator i = ScheduleRule.getAllScheduleRules().iterator(); i.hasNext();) {
            ScheduleRule r = (ScheduleRule) i.next();
            rules.add(r.getRowID() + (r.getVessel() == null ? "" : ":" + r.getVessel().getCode())
                    + (r.getCurrentPort() == null ? "" : ":" + r.getCurrentPort().getCode())
                    + (r.getNextPort() == null ? "" : ":" + r.getNextPort().getCode()));
        }
        List ansi = join(StandIn.rows("fss", "select vsr.vessel_schedule_rule_id, vess.code, currPort.code, nextPort.code "
                + "from mt_vessel_schedule_rule vsr left join mz_port currPort on vsr.current_port_id = currPort.port_id "
                + "left join mz_port nextPort on vsr.next_port_id = nextPort.port_id "
                + "left join mz_vessel vess on vsr.vessel_id = vess.vessel_id "
                + "order by vsr.trade_route_code, vess.code, currPort.code, nextPort.code"));
        // All rules share route H, so vessel code decides; rule 3, with no vessel, comes last
        // here. Rule 4 shows only MAU:HON, since port 99 joins to nothing and join drops that
        // null, so the string cannot tell current from next port.
        assertEquals("[1:MAN:HON:LAX, 2:MAN:LAX, 4:MAU:HON, 3:OAK:HON]", ansi.toString());
        assertEquals(ansi, rules);
    }

    @Test
    public void savedSchedulesWithoutTransactions() throws Exception {
        // Schedule 2 has no transactions, 1 has two, and 3 belongs to another owner, so the result
        // must keep 2, expand 1 into two rows and leave out 3.
        StandIn.sql("fss", "insert into mt_saved_schedule (saved_schedule_id, schedule_desc, owner, schedule_type, vessel_id, modified_date) "
                + "values (1, 'two edits', 'tester', 'P', 1, sysdate - 1), (2, 'none yet', 'tester', 'V', null, sysdate), "
                + "(3, 'not mine', 'other', 'P', 1, sysdate)");
        StandIn.sql("fss", "insert into mt_saved_schedule_tran (saved_schedule_id, line_number, transaction_desc) values "
                + "(1, 1, 'insert'), (1, 2, 'delete'), (3, 1, 'extend')");
        List saved = new ArrayList();
        for (Iterator i = ScheduleIdentifier.getSavedSchedules("tester").iterator(); i.hasNext();) {
            ScheduleIdentifier id = (ScheduleIdentifier) i.next();
            if (id.getTransactions().isEmpty()) {
                // An identifier with no transactions adds its row ID alone, the same string join
                // makes when the transaction column is null.
                saved.add(String.valueOf(id.getRowID()));
            }
            for (Iterator j = id.getTransactions().iterator(); j.hasNext();) {
                saved.add(id.getRowID() + ":" + ((TransactionIdentifier) j.next()).getDescription());
            }
        }
        List ansi = join(StandIn.rows("fss", "select s.saved_schedule_id, t.transaction_desc from mt_saved_schedule s "
                + "left join mt_saved_schedule_tran t on s.saved_schedule_id = t.saved_schedule_id where s.owner = ? "
                + "order by s.modified_date desc, s.saved_schedule_id desc, t.line_number desc", "tester"));
        assertEquals("[2, 1:delete, 1:insert]", ansi.toString());
        assertEquals(ansi, saved);
    }
}
