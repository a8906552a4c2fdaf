/*
 * Covers saving a schedule with the transactions applied to it, listing saved schedules per user,
 * reloading them with only the first n transactions replayed, and deleting them. Each test starts
 * from ScheduleFixture.reset, edits MAN's fixture schedule with apply, and saves it with
 * ScheduleIdentifier.saveSchedule under "planner01". It then checks the saved lists, the events
 * rebuilt on reload and the rows left in mt_saved_schedule_tran and mt_saved_schedule_data. Port
 * call schedules and voyage schedules are listed and deleted separately.
 */
package com.jalretra.sched;

import static com.jalretra.sched.ScheduleFixture.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Work in progress: a schedule with its transactions saved as XML in mt_saved_schedule*, listed,
 * loaded back (replayed up to a step) and deleted.
 */
public class SavedScheduleTest {

    @Before
    public void fixture() throws Exception {
        reset();
    }

    @Test
    public void saveListLoadAndDelete() throws Exception {
        PortEventStatus e = PortEventStatus.getPortEventStatus("E");
        Schedule s = schedule();
        apply(s, new InsertPortCallTransaction(Port.getPortByCode("SEA"), null, null, null, Trade.getTrade("H"),
                day(8, 6), e, null, null, day(8, 14), e, null, null, false, false));
        // Deletes OAK 103, giving its arrival on day 9 at 08:00 and its departure on day 9 at
        // 20:00.
        apply(s, new DeletePortCallTransaction(row(s, 103), Port.getPortByCode("OAK"), day(9, 8), day(9, 20)));
        // Events after both transactions, compared later with a reload that replays every step.
        List after = events(s);

        // Saving writes the new row id back into s. The same id is then used to list, load and
        // delete the saved schedule.
        ScheduleIdentifier.saveSchedule(s, "planner01");
        assertTrue(s.getRowID() > 0);

        List saved = ScheduleIdentifier.getSavedPortCallSchedules("planner01");
        assertEquals(1, saved.size());
        ScheduleIdentifier id = (ScheduleIdentifier) saved.get(0);
        assertEquals(s.getRowID(), id.getRowID());
        assertEquals(s.getDescription(), id.getDescription());
        // The saved entry remembers the vessel whose port calls were searched.
        assertEquals("MAN", id.getVessel().getCode());
        // newest step first
        assertTrue(((TransactionIdentifier) id.getTransactions().get(0)).getDescription().startsWith("Delete port call OAK"));
        assertTrue(((TransactionIdentifier) id.getTransactions().get(1)).getDescription().startsWith("Add port call SEA"));
        assertEquals(0, ScheduleIdentifier.getSavedVoyageSchedules("planner01").size());

        // back to step 1: SEA added, OAK not yet deleted
        Schedule step1 = ScheduleIdentifier.loadSchedule(s.getRowID(), "planner01", 1);
        // With only the first transaction replayed, SEA sits between LAX and OAK, and its
        // departure carries voyage 002W like LAX's.
        assertEquals(asList("HON A", "HON D 001E", "LAX A", "LAX D 002W", "SEA A", "SEA D 002W", "OAK A", "OAK D 002W", "HON A", "HON D"), events(step1));
        assertEquals(1, step1.getTransactions().size());
        // Integer.MAX_VALUE replays every saved transaction, so the result matches the events
        // taken before saving.
        Schedule all = ScheduleIdentifier.loadSchedule(s.getRowID(), "planner01", Integer.MAX_VALUE);
        assertEquals(after, events(all));
        assertEquals(2, all.getTransactions().size());
        // A saved schedule loads only for the user who saved it; any other user gets null.
        assertNull(ScheduleIdentifier.loadSchedule(s.getRowID(), "someoneelse", Integer.MAX_VALUE));

        // saving the loaded schedule again replaces the saved one
        apply(step1, new DeletePortCallTransaction(row(step1, 104), Port.getPortByCode("HON"), null, null));
        // step1 kept the saved row id, so saving it overwrites that entry instead of adding one.
        // The entry then holds the SEA insert and the HON delete, and no longer the OAK delete.
        ScheduleIdentifier.saveSchedule(step1, "planner01");
        assertEquals(s.getRowID(), step1.getRowID());
        id = (ScheduleIdentifier) ScheduleIdentifier.getSavedPortCallSchedules("planner01").get(0);
        assertEquals(2, id.getTransactions().size());

        // what was saved publishes like the schedule it came from
        publish(ScheduleIdentifier.loadSchedule(s.getRowID(), "planner01", Integer.MAX_VALUE));
        // The mainframe calls after publish: SEA was added, OAK kept, and HON 104 deleted, which
        // leaves OAK's next port as TBA.
        assertEquals(asList("HON LAX", "LAX SEA", "SEA OAK", "OAK TBA"), vers());

        ScheduleIdentifier.deleteSchedule(s.getRowID(), "planner01");
        assertEquals(0, ScheduleIdentifier.getSavedSchedules("planner01").size());
        // Deleting the saved schedule also removes its transaction rows and data rows.
        assertEquals(asList("0 0"), rows("fss", "select (select count(*) from mt_saved_schedule_tran), (select count(*) from mt_saved_schedule_data)"));
    }

    @Test
    public void voyageSchedulesAreListedApart() throws Exception {
        Vessel man = Vessel.getVesselByCode("MAN");
        Schedule voyages = Schedule.searchVoyagesByVessel(man, day(0, 0), day(30, 0));
        // A voyage search marks its schedule as a voyage search. The save keeps this, and it
        // decides which list the schedule appears in.
        assertTrue(voyages.isVoyageSearch());
        // The first voyage of the first event is copied and changed, and the copy is passed to
        // EditVoyageTransaction.
        Voyage change = new Voyage((Voyage) ((PortEvent) voyages.getPortEvents().get(0)).getVoyages().get(0));
        change.setWebBookable(false);
        apply(voyages, new EditVoyageTransaction(new Voyage[] { change }));
        ScheduleIdentifier.saveSchedule(voyages, "planner01");

        Schedule portCalls = schedule();
        // Deletes OAK 103 with a null port and no dates.
        apply(portCalls, new DeletePortCallTransaction(row(portCalls, 103), null, null, null));
        ScheduleIdentifier.saveSchedule(portCalls, "planner01");

        assertEquals(voyages.getRowID(), ((ScheduleIdentifier) ScheduleIdentifier.getSavedVoyageSchedules("planner01").get(0)).getRowID());
        assertEquals(portCalls.getRowID(), ((ScheduleIdentifier) ScheduleIdentifier.getSavedPortCallSchedules("planner01").get(0)).getRowID());

        // a vessel's port call schedules go together; its voyage schedules stay
        ScheduleIdentifier.deletePortSchedules(man, "planner01");
        assertEquals(0, ScheduleIdentifier.getSavedPortCallSchedules("planner01").size());
        // deletePortSchedules removed MAN's saved port call schedule and left its voyage schedule.
        assertEquals(1, ScheduleIdentifier.getSavedVoyageSchedules("planner01").size());
        Schedule loaded = ScheduleIdentifier.loadSchedule(voyages.getRowID(), "planner01", Integer.MAX_VALUE);
        assertTrue(loaded.isVoyageSearch());
        // Reloading replays the voyage edit, so the first voyage comes back not web bookable.
        assertEquals(false, ((Voyage) ((PortEvent) loaded.getPortEvents().get(0)).getVoyages().get(0)).isWebBookable());
    }
}
