/*
 * Exercises Schedule.publishSchedule end to end against the FSS, mainframe and dataload databases,
 * which ScheduleFixture.reset puts back before each test. Each test builds one or more schedules
 * and applies transactions through the fixture's apply helper, which runs updateSchedule and then
 * commitSchedule only when there is no error. It then publishes and compares the
 * TransactionResults messages and the rows of both databases with expected values. Failure cases
 * compare FSS port calls and mainframe vers rows with snapshots taken before publishing. The last
 * test shows that a failed mainframe commit leaves a process-wide mark that refuses later
 * publishes until ConfigProps.loadProperties runs.
 */
package com.jalretra.sched;

import static com.jalretra.sched.ScheduleFixture.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.dao.DAOException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule.publishSchedule: the itinerary table is activated, every transaction of every schedule
 * is applied to FSS and the mainframe, each schedule is validated, and both databases commit
 * together or roll back together.
 */
public class PublishTest {

    /**
     * Every test starts from the same four MAN calls, so the counts asserted below stay fixed per
     * test: 8 FSS port events (4 calls, each an arrival and a departure) and 4 mainframe vers
     * rows.
     */
    @Before
    public void fixture() throws Exception {
        reset();
    }

    /**
     * insertSea(8, 6, 14) adds a SEA call on trade H that arrives at 06:00 and departs at 14:00,
     * eight days from today, both with status "E". Every other optional argument is passed as null
     * or false.
     */
    private static InsertPortCallTransaction insertSea(int day, int arrHour, int depHour) throws Exception {
        PortEventStatus e = PortEventStatus.getPortEventStatus("E");
        return new InsertPortCallTransaction(Port.getPortByCode("SEA"), null, null, null, Trade.getTrade("H"),
                day(day, arrHour), e, null, null, day(day, depHour), e, null, null, false, false);
    }

    private static String activeItinerary() throws Exception {
        // get(0) expects at least one active row in switch_table and throws
        // IndexOutOfBoundsException if there is none.
        return (String) StandIn.rows("dataload", "select table_name from switch_table where active_ind = 'A'").get(0)[0];
    }

    @Test
    public void publishAppliesEverySchedule() throws Exception {
        Schedule portCalls = schedule();
        // The insert stays in memory until publish, so the edit that follows refers to it only
        // through getNewRowIdentifier.
        InsertPortCallTransaction insert = insertSea(8, 6, 14);
        apply(portCalls, insert);
        // the new call is edited before it has a row in FSS
        apply(portCalls, new EditPortCallTransaction(insert.getNewRowIdentifier(), Port.getPortByCode("SEA"), null, null, "P2", null,
                day(8, 7), PortEventStatus.getPortEventStatus("A"), null, null, day(8, 15), PortEventStatus.getPortEventStatus("E"),
                null, null, false, false));
        // The voyage search and the port call search are separate Schedule objects, so a single
        // publish covers both kinds of schedule.
        Schedule voyages = Schedule.searchVoyagesByVessel(Vessel.getVesselByCode("MAN"), day(0, 0), day(30, 0));
        // The copy constructor gives a separate Voyage to change. EditVoyageTransaction gets the
        // changed copy, and the searched schedule's own voyage is left as it was.
        Voyage change = new Voyage((Voyage) ((PortEvent) voyages.getPortEvents().get(0)).getVoyages().get(0));
        change.setOperational(false);
        apply(voyages, new EditVoyageTransaction(new Voyage[] { change }));
        // Taken before publishing so that the later check can show the publish switched the active
        // itinerary table.
        String active = activeItinerary();

        // The messages show the schedules handled in array order: publishing starts with
        // portCalls' description and ends with voyages' description.
        TransactionResults r = Schedule.publishSchedule(new Schedule[] { portCalls, voyages }, "planner01");
        assertFalse(messages(r), r.isError());
        String text = messages(r);
        assertTrue(text, text.startsWith("Starting schedule publish\nPublishing '" + portCalls.getDescription() + "'\nStarting 'Add port call SEA"));
        assertTrue(text, text.endsWith("Publish completed for '" + voyages.getDescription() + "'\nSchedule publish completed successfully\n"));

        assertFalse(active.equals(activeItinerary()));
        // Only one arrival row exists at port_id 4, and it holds the edited values (A, P2, 07:00)
        // rather than the inserted 06:00 with status E.
        assertEquals(asList("A P2 07:00:00"), rows("fss", "select e.port_event_status_code, e.vessel_position, "
                + "formatdatetime(e.date_time, 'HH:mm:ss') from mt_port_event e where e.port_id = 4 and e.event_type_code = 'A'"));
        // The mainframe row for SEA carries the same edited arrival: type A at 07:00.
        assertEquals(asList("A 07:00:00"), rows("mainframe", "select vers_arrvl_type, vers_arrvl_time from MFREG.vers where vers_fk1_locn_code = 'SEA'"));
        // The operational flag set to false on the copy is stored as N in FSS and in the mainframe
        // vvrs row linked to vers 101.
        assertEquals(asList("N"), rows("fss", "select is_ops_port from mt_voyage where voyage_id = ?", change.getRowID()));
        assertEquals(asList("N"), rows("mainframe", "select vvrs_fr_ops_port from MFREG.vvrs where vvrs_fk1_vers_rsid = 101"));
    }

    @Test
    public void aFailingTransactionRollsBackBothDatabases() throws Exception {
        // With mainframe call 104 gone, the later delete of HON 104 cannot complete on the
        // mainframe. This triggers the "Unable to delete port calls into the future" error.
        StandIn.sql("mainframe", "delete from MFREG.vers where vers_identifier = 104");
        // Snapshots taken before publishing. The asserts after publish compare against them to
        // show nothing was kept.
        List fss = fssCalls();
        List mf = vers();
        Schedule s = schedule();
        apply(s, insertSea(8, 6, 14));
        // Null arrival and departure dates show up as the blanks in the expected "(arr , dep )"
        // message.
        apply(s, new DeletePortCallTransaction(row(s, 104), Port.getPortByCode("HON"), null, null));

        // The SEA insert finishes before the delete fails, yet the whole publish is reported as an
        // error.
        TransactionResults r = Schedule.publishSchedule(new Schedule[] { s }, "planner01");
        assertTrue(r.isError());
        assertTrue(messages(r), messages(r).contains("Finished 'Add port call SEA"));
        assertTrue(messages(r), messages(r).contains("ERROR: Unable to delete port calls into the future successfully.\n"
                + "Finished 'Delete port call HON (arr , dep )'\nERROR: Publish failed for '"));
        // The rows equal the snapshots, so the SEA insert that had already finished was rolled
        // back along with the failed delete.
        assertEquals(fss, fssCalls());
        assertEquals(mf, vers());
        // The fixture's three voyages (001E, 002W, 002W) are all still in FSS.
        assertEquals(3, StandIn.rows("fss", "select 1 from mt_voyage").size());
    }

    @Test
    public void aCallWhoseVoyageHasBookingsIsNotDeleted() throws Exception {
        // LAX's departure (voyage 002W) has a booking from LAX
        StandIn.sql("mainframe", "insert into MFREG.bkng values ('S1', 'LAX', 'BKD')");
        // bvoy ties booking S1 to MAN voyage 002 W, and the bkng row gives S1 status BKD at LAX.
        // Together they make the voyage leaving LAX booked.
        StandIn.sql("mainframe", "insert into MFREG.bvoy values ('S1', 'MAN', '002', 'W')");
        List fss = fssCalls();
        List mf = vers();
        String booked = "ERROR: Problem deleting port call. There are associated bookings in the main frame with voyage (MAN 002W - LAX).\n";
        Schedule one = schedule();
        apply(one, new DeletePortCallTransaction(row(one, 102), Port.getPortByCode("LAX"), null, null));
        Schedule forward = schedule();
        apply(forward, new DeletePortCallForwardTransaction(new RowIdentifier[] { row(forward, 102), row(forward, 103) },
                Port.getPortByCode("LAX"), null, null));
        // Each schedule is published on its own. Both the single delete and the forward delete are
        // refused with the booking error, and both databases still match the snapshots after each
        // attempt.
        for (Schedule s : new Schedule[] { one, forward }) {
            TransactionResults r = Schedule.publishSchedule(new Schedule[] { s }, "planner01");
            assertTrue(messages(r), messages(r).contains(booked + "Finished 'Delete "));
            assertEquals(fss, fssCalls());
            assertEquals(mf, vers());
        }

        // cancelled, the booking no longer holds the call
        StandIn.sql("mainframe", "update MFREG.bkng set bkng_status = 'CANC'");
        // publish asserts no error itself. With every booking status now CANC, deleting LAX 102
        // goes through.
        publish(one);
        // LAX's arrival and departure are gone from FSS, and the other six events keep their time
        // order.
        assertEquals(asList("HON A", "HON D", "OAK A", "OAK D", "HON A", "HON D"), fssCalls());
        // The mainframe now links HON straight to OAK, and the last HON call has TBA as its next
        // port.
        assertEquals(asList("HON OAK", "OAK HON", "HON TBA"), vers());
    }

    @Test
    public void aScheduleOutOfOrderFailsValidation() throws Exception {
        Schedule s = schedule();
        // SEA arrives before LAX leaves: a warning while editing, an error at publish
        assertTrue(apply(s, insertSea(7, 10, 12)).isWarning());

        // The message shows that publish validates the schedule and turns the same overlap into an
        // error.
        TransactionResults r = Schedule.publishSchedule(new Schedule[] { s }, "planner01");
        assertTrue(r.isError());
        assertTrue(messages(r), messages(r).contains("ERROR: Arrival for SEA (" + Transaction.getMsgDateFormat().format(day(7, 10))
                + ") is earlier than the previous departure (" + Transaction.getMsgDateFormat().format(day(7, 18)) + ")\n"));
        assertTrue(messages(r), messages(r).contains("ERROR: Validation failed for '"));
        // Validation fails before anything is written, so FSS keeps its 8 events and the mainframe
        // its 4 calls.
        assertEquals(8, fssCalls().size());
        assertEquals(4, vers().size());
    }

    @Test
    public void aVesselWithoutCapacityIsNotPublished() throws Exception {
        // With every vacp row removed, vessel MAN has no capacity on the mainframe.
        StandIn.sql("mainframe", "delete from MFREG.vacp");
        Schedule s = schedule();
        apply(s, insertSea(8, 6, 14));

        TransactionResults r = Schedule.publishSchedule(new Schedule[] { s }, "planner01");
        assertTrue(messages(r), messages(r).contains("ERROR: Vessel capacity has not been created for vessel MAN\n"));
        // The capacity error leaves FSS with its 8 fixture events.
        assertEquals(8, fssCalls().size());
    }

    /** The mainframe goes away after FSS has its changes: the commit that follows fails. */
    private static class MainframeLost extends Transaction {
        /**
         * Leaves the in-memory schedule unchanged. Since there is no error, apply then commits the
         * transaction and it is published in turn after the SEA insert.
         */
        public void updateSchedule(TransactionResults results, Schedule schedule, boolean reset) {
        }

        public void updateDatabases(TransactionResults results, Schedule schedule, Connection fss, Connection mf, String user)
                throws SQLException {
            // Closing the connection it is handed means the mainframe commit that publishSchedule
            // makes afterwards throws.
            mf.close();
        }

        public String getDescription() {
            return "mainframe lost";
        }

        public void loadFromXml(Element xml) {
        }

        /**
         * A bare element, enough for the transaction to be written as XML like the others.
         */
        public Element saveToXml(Document doc) {
            return doc.createElement("MainframeLost");
        }
    }

    @Test
    public void outOfSyncDatabasesRefuseLaterPublishes() throws Exception {
        Schedule s = schedule();
        apply(s, insertSea(8, 6, 14));
        apply(s, new MainframeLost());
        // The lost mainframe connection surfaces as a DAOException from publishSchedule rather
        // than as an error in the results.
        try {
            Schedule.publishSchedule(new Schedule[] { s }, "planner01");
            fail("the mainframe commit failed");
        } catch (DAOException expected) {
        }
        // FSS committed, the mainframe did not
        assertEquals(10, fssCalls().size());
        assertEquals(4, vers().size());
        // The failed mainframe commit sets this process-wide flag, and publishSchedule checks it
        // before doing any work.
        assertTrue(ConfigProps.isDatabaseFubar());

        try {
            // Even a schedule with no transactions is refused while the flag is set.
            Schedule.publishSchedule(new Schedule[] { schedule() }, "planner01");
            fail("publish after an out-of-sync publish");
        } catch (DAOException refused) {
            assertTrue(refused.getMessage().startsWith("A previous publish failed because the FSS and mainframe databases are out of sync."));
        }

        // loading the settings (start-up) clears the mark
        ConfigProps.loadProperties();
        // After loadProperties clears the flag, a publish with no transactions succeeds again.
        assertFalse(Schedule.publishSchedule(new Schedule[] { schedule() }, "planner01").isError());
    }
}
