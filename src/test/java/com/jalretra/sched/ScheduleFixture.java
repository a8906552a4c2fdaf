package com.jalretra.sched;

import static org.junit.Assert.assertFalse;

import com.jalretra.StandIn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The schedule of src/test/resources/schedule-fss.sql and schedule-mainframe.sql (MAN: HON 101,
 * LAX 102, OAK 103, HON 104; voyages 001E, 002W, 002W), and what a caller of the schedule library
 * does with it.
 */
class ScheduleFixture {

    /** Puts the fixture schedule back in both databases (reference data once) and loads settings. */
    static void reset() throws Exception {
        if (StandIn.rows("fss", "select 1 from mz_vessel").isEmpty()) {
            StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        }
        StandIn.sql("fss", "delete from mt_voyage");
        StandIn.sql("fss", "delete from mt_port_event");
        StandIn.sql("fss", "delete from mt_saved_schedule");
        for (String t : new String[] { "vvrs", "vesv", "vers", "vrsc", "vacp", "bvoy", "bkng" }) {
            StandIn.sql("mainframe", "delete from MFREG." + t);
        }
        StandIn.script("fss", "/schedule-fss.sql");
        StandIn.script("mainframe", "/schedule-mainframe.sql");
        ConfigProps.loadProperties();
    }

    /** Today plus days, at hour o'clock. */
    static Date day(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        c.add(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    /** MAN's port calls from today on, with no end date (as extend and increment require). */
    static Schedule schedule() throws Exception {
        return Schedule.searchPortCallsByVessel(Vessel.getVesselByCode("MAN"), day(0, 0), (ScheduleFilter) null);
    }

    /** The port call's row identifier, found by its port event id. */
    static RowIdentifier row(Schedule s, int portEventId) {
        for (Iterator i = s.getPortEvents().iterator(); i.hasNext();) {
            PortEvent e = (PortEvent) i.next();
            if (e.getRowID() == portEventId) {
                return e.getRowIdentifier();
            }
        }
        return null;
    }

    /** updateSchedule then, without errors, commitSchedule, as the pages did. */
    static TransactionResults apply(Schedule s, Transaction tx) {
        TransactionResults r = new TransactionResults();
        tx.updateSchedule(r, s, true);
        if (!r.isError()) {
            tx.commitSchedule(s);
        }
        return r;
    }

    static TransactionResults publish(Schedule s) throws Exception {
        TransactionResults r = Schedule.publishSchedule(new Schedule[] { s }, "planner01");
        assertFalse(messages(r), r.isError());
        return r;
    }

    /** "PORT A" or "PORT D VOYAGES" of each event, in order (a departure with its voyages). */
    static List events(Schedule s) {
        List out = new ArrayList();
        for (Iterator i = s.getPortEvents().iterator(); i.hasNext();) {
            PortEvent e = (PortEvent) i.next();
            String text = e.getPort().getCode() + " " + e.getCode();
            for (Iterator j = e.getVoyages().iterator(); j.hasNext() && e instanceof DepartureEvent;) {
                text += " " + ((Voyage) j.next()).getVoyageID();
            }
            out.add(text);
        }
        return out;
    }

    static String messages(TransactionResults r) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = r.getResults().iterator(); i.hasNext();) {
            sb.append(i.next()).append('\n');
        }
        return sb.toString();
    }

    /** The query's rows, each as its columns joined by spaces (trimmed). */
    static List rows(String db, String sql, Object... args) throws Exception {
        List out = new ArrayList();
        for (Object[] row : StandIn.rows(db, sql, args)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < row.length; i++) {
                sb.append(i > 0 ? " " : "").append(String.valueOf(row[i]).trim());
            }
            out.add(sb.toString());
        }
        return out;
    }

    /** FSS port calls of MAN in time order: "PORT A|D". */
    static List fssCalls() throws Exception {
        return rows("fss", "select p.code, e.event_type_code from mt_port_event e, mz_port p "
                + "where e.port_id = p.port_id order by e.date_time");
    }

    /** FSS voyages: "NUM DIR fromPort toPort", by departure time. */
    static List fssVoyages() throws Exception {
        return rows("fss", "select v.number_code, v.direction, dp.code, ap.code from mt_voyage v, "
                + "mt_port_event d, mt_port_event a, mz_port dp, mz_port ap "
                + "where d.port_event_id = v.departure_port_event_id and d.event_type_code = 'D' "
                + "and a.port_event_id = v.arrival_port_event_id and a.event_type_code = 'A' "
                + "and dp.port_id = d.port_id and ap.port_id = a.port_id order by d.date_time");
    }

    /** Mainframe port calls: "PORT NEXTPORT", by id. */
    static List vers() throws Exception {
        return rows("mainframe", "select vers_fk1_locn_code, vers_fk2_locn_code from MFREG.vers order by vers_arrvl_date, vers_arrvl_time");
    }
}
