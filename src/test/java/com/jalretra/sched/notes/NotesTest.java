/*
 * Loads reference data and four vessel note types into the fss database once for the class. It
 * then covers three kinds of notes: standard and dated daily notes with their audit trail, crew
 * notes that each span a date range on a vessel, and consists notes that hold per-type counts for
 * a vessel on a given day at a port. The tests share the class-level data and vessel MAN. Each
 * test adds notes through the domain classes and reads them back, sometimes straight from the
 * tables via StandIn.rows. Dates are built at midnight relative to today, so range bounds compare
 * by whole days.
 */
package com.jalretra.sched.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.Port;
import com.jalretra.sched.Vessel;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Daily and standard notes, and the crew and consists notes kept for each vessel.
 */
public class NotesTest {

    /**
     * Returns midnight of today plus offset days, so two calls with the same offset give equal
     * Dates. The assertEquals checks against stored dates rely on this.
     */
    private static Date day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Builds an audit trail with the same user as creator and modifier, both stamped now.
     */
    private static AuditTrail by(String user) {
        return new AuditTrail(user, new Date(), user, new Date());
    }

    @BeforeClass
    public static void data() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        ConfigProps.loadProperties();
        // The crew types (master, chief) have IS_CREW set. The consists types (reefers, hazmat)
        // have IS_CONSISTS set and a start date equal to the end date.
        String type = "INSERT INTO MZ_NOTE_TYPE (NOTE_TYPE_ID, NAME, REPORT_LABEL, DESCRIPTION, "
                + "IS_START_DATE_EQUAL_END_DATE, IS_CONSISTS, IS_CREW) VALUES (?, ?, ?, ?, ?, ?, ?)";
        StandIn.sql("fss", type, 1, "master", "Master", "Master on board", "N", "N", "Y");
        StandIn.sql("fss", type, 2, "chief", "Chief Eng.", "Chief engineer", "N", "N", "Y");
        StandIn.sql("fss", type, 3, "reefers", "Reefers", "Reefer plugs in use", "Y", "Y", "N");
        StandIn.sql("fss", type, 4, "hazmat", "Hazmat", "Hazardous boxes", "Y", "Y", "N");
        // Sets the showConsistsReefers vessel property to Y. consistsNotes expects MAN's shown
        // consists types to be reefers alone.
        StandIn.sql("fss", "INSERT INTO MT_VESSEL_PROPERTY VALUES (1, 'showConsistsReefers', 'Y')");
    }

    @Test
    public void dailyAndStandardNotes() throws Exception {
        StandardNote holiday = StandardNote.addStandardNote("Holiday: gate closed", by("amy"));
        StandardNote.addStandardNote("Gate closes at noon", by("amy"));
        List standard = StandardNote.getAllStandardNotes();
        assertEquals(2, standard.size());
        // Standard notes come back ordered by text, so Gate comes before Holiday.
        assertEquals("Gate closes at noon", ((StandardNote) standard.get(0)).getText());
        assertEquals("Holiday: gate closed", StandardNote.getStandardNote(holiday.getRowID()).getText());

        // a daily note with a standard note's text is linked to it
        DailyNote gate = DailyNote.addDailyNote("Holiday: gate closed", day(1), by("amy"));
        DailyNote crane = DailyNote.addDailyNote("Crane 3 down", day(5), by("amy"));
        // The link is read straight from MT_DAILY_NOTE. Crane's text matches no standard note, so
        // its column is null.
        assertEquals(holiday.getRowID(), ((Number) StandIn.rows("fss", "SELECT STANDARD_NOTE_ID FROM MT_DAILY_NOTE "
                + "WHERE DAILY_NOTE_ID = ?", gate.getRowID()).get(0)[0]).intValue());
        assertNull(StandIn.rows("fss", "SELECT STANDARD_NOTE_ID FROM MT_DAILY_NOTE WHERE DAILY_NOTE_ID = ?",
                crane.getRowID()).get(0)[0]);
        // The full list puts the day-5 note before the day-1 note, while ranged lists run in date
        // order. Both range ends are inclusive: day 1 to day 5 catches both notes.
        assertEquals("Crane 3 down, Holiday: gate closed", texts(DailyNote.getAllDailyNotes()));
        assertEquals("Holiday: gate closed", texts(DailyNote.getDailyNotesInRange(day(0), day(2))));
        assertEquals("Holiday: gate closed, Crane 3 down", texts(DailyNote.getDailyNotesInRange(day(1), day(5))));

        DailyNote read = DailyNote.getDailyNote(crane.getRowID());
        read.setText("Crane 3 back on Friday");
        read.setDate(day(4));
        // update takes only the modifier's name. The creator from the original audit trail is
        // kept, as the checks below show.
        read.update("bob");
        DailyNote again = DailyNote.getDailyNote(crane.getRowID());
        assertEquals("Crane 3 back on Friday", again.getText());
        assertEquals(day(4), again.getDate());
        assertEquals("bob", again.getAuditTrail().getModifier());
        assertEquals("amy", again.getAuditTrail().getCreator());

        holiday.setText("Holiday: gates closed all day");
        holiday.update("bob");
        assertEquals("bob", StandardNote.getStandardNote(holiday.getRowID()).getAuditTrail().getModifier());

        // The id is saved before removal so the lookup below can check that the error message
        // names it.
        int id = gate.getRowID();
        gate.remove();
        assertEquals(1, DailyNote.getAllDailyNotes().size());
        holiday.remove();
        assertEquals(1, StandardNote.getAllStandardNotes().size());
        try {
            // A missing row raises DAOException rather than returning null.
            DailyNote.getDailyNote(id);
            fail("a removed note is not found");
        } catch (DAOException e) {
            assertTrue(e.getMessage().contains("No results for rowid: " + id));
        }
    }

    @Test
    public void crewNotes() throws Exception {
        // These are the four note types from setup, two of which are crew types.
        assertEquals(4, VesselNoteType.getAllVesselNoteTypes().size());
        assertEquals(2, VesselNoteType.getCrewNoteTypes().size());
        VesselNoteType master = VesselNoteType.getVesselNoteTypeByName("master");
        VesselNoteType chief = VesselNoteType.getVesselNoteTypeByRowID(2);
        assertEquals("Chief Eng.", chief.getReportLabel());

        Vessel man = Vessel.getVesselByCode("MAN");
        // Kalani spans day -10 to day 10, Reyes day 11 to day 40, and Smith runs from day -3 with
        // no end date.
        man.addCrewNote(new VesselNote(day(-10), day(10), master, "Capt. Kalani", 0, null, by("amy")));
        man.addCrewNote(new VesselNote(day(11), day(40), master, "Capt. Reyes", 0, null, by("amy")));
        man.addCrewNote(new VesselNote(day(-3), null, chief, "J. Smith", 0, null, by("amy")));

        // A note is listed when its span overlaps the range. Days 0-30 catch all three; days 0-5
        // miss Reyes, who starts on day 11.
        List notes = man.getVesselCrewNotes(day(0), day(30));
        assertEquals(3, notes.size());
        assertEquals(2, man.getVesselCrewNotes(day(0), day(5)).size());
        // with no bounds every note is listed
        assertEquals(3, man.getVesselCrewNotes(null, null).size());
        // Both end days count: day 10 still finds Kalani and day 11 finds Reyes. Smith's open end
        // lets him match a year on, but day -4 is before his start.
        assertEquals("Capt. Kalani", VesselNote.findNoteForDate(master, day(10), notes).getText());
        assertEquals("Capt. Reyes", VesselNote.findNoteForDate(master, day(11), notes).getText());
        assertEquals("J. Smith", VesselNote.findNoteForDate(chief, day(365), notes).getText());
        assertNull(VesselNote.findNoteForDate(chief, day(-4), notes));
        // Looks up by type name for a single day, without a prepared note list.
        assertEquals("Capt. Kalani", man.getTypedNoteTextForDate("master", day(0)));

        VesselNote smith = VesselNote.findNoteForDate(chief, day(0), notes);
        smith.setText("J. Smith (relief)");
        smith.setAuditTrail(by("bob"));
        // Updating through MAN succeeds. The same note passed to MAU is rejected below with a
        // DAOException.
        man.updateCrewNote(smith);
        assertEquals("J. Smith (relief)",
                VesselNote.findNoteForDate(chief, day(0), man.getVesselCrewNotes(day(0), day(1))).getText());
        // a note belongs to its vessel: another vessel can't change it
        try {
            Vessel.getVesselByCode("MAU").updateCrewNote(smith);
            fail("MAU has no such crew note");
        } catch (DAOException e) {
            assertTrue(e.getMessage().contains("Unable to find the selected crew note."));
        }

        man.removeCrewNote(smith.getVesselNoteId());
        assertNull(VesselNote.findNoteForDate(chief, day(0), man.getVesselCrewNotes(day(0), day(30))));
        // A range whose start is after its end gives an empty list rather than an error.
        assertEquals(0, man.getVesselCrewNotes(day(5), day(1)).size());
    }

    @Test
    public void consistsNotes() throws Exception {
        Vessel man = Vessel.getVesselByCode("MAN");
        Port hon = Port.getPortByCode("HON");
        VesselNoteType reefers = VesselNoteType.getVesselNoteTypeByName("reefers");
        VesselNoteType hazmat = VesselNoteType.getVesselNoteTypeByName("hazmat");
        assertEquals(2, VesselNoteType.getConsistsNoteTypes().size());
        // MANUKAI shows only the reefer count
        List shown = man.getVesselConsists();
        assertEquals(1, shown.size());
        // The shown list holds VesselNoteType objects, compared by equals with the type fetched by
        // name.
        assertEquals(reefers, shown.get(0));

        // Each save covers one vessel, day and port, with one count for each note type in the
        // array.
        man.saveConsistsNotes(day(2), hon, new VesselNote[] {
            new VesselNote(day(2), day(2), reefers, "plugs", 38, hon, by("amy")),
            new VesselNote(day(2), day(2), hazmat, "boxes", 3, hon, by("amy")) });
        // saving again replaces that day's notes
        man.saveConsistsNotes(day(2), hon, new VesselNote[] {
            new VesselNote(day(2), day(2), reefers, "plugs", 40, hon, by("amy")),
            new VesselNote(day(2), day(2), hazmat, "boxes", 2, hon, by("amy")) });
        // These notes carry no port of their own; the port is passed to the save together with the
        // date.
        man.saveConsistsNotes(day(3), Port.getPortByCode("LAX"), new VesselNote[] {
            new VesselNote(day(3), day(3), reefers, "plugs", 12, null, by("amy")) });

        // Entries are grouped one per day, each with its port and a map from type name to note.
        // The day-2 counts are the second save's values, 40 and 2.
        List days = man.getVesselConsistsNotes(day(0), day(7));
        assertEquals(2, days.size());
        ConsistsNoteDailyEntry first = (ConsistsNoteDailyEntry) days.get(0);
        assertEquals(day(2), first.getDate());
        assertEquals("HON", first.getPort().getCode());
        assertEquals(40, ((VesselNote) first.getEntries().get("reefers")).getNumber());
        assertEquals(2, ((VesselNote) first.getEntries().get("hazmat")).getNumber());

        // copy HON's notes a week and two weeks on, then take the first copy away again
        man.extendConsistsNotes(new Date[] { day(2) }, new Port[] { hon }, 0, 7, 2, by("bob"));
        assertEquals(4, man.getVesselConsistsNotes(null, null).size());
        man.deleteConsistsNotes(new Date[] { day(9) }, new Port[] { hon });
        // A null end leaves the range open. From day 4 on, only the day-16 copy remains once day 9
        // has been deleted.
        List left = man.getVesselConsistsNotes(day(4), null);
        assertEquals(1, left.size());
        ConsistsNoteDailyEntry copy = (ConsistsNoteDailyEntry) left.get(0);
        assertEquals(day(16), copy.getDate());
        assertEquals(40, ((VesselNote) copy.getEntries().get("reefers")).getNumber());
        // Copies get the audit trail passed to extendConsistsNotes, so bob is their creator.
        assertEquals("bob", ((VesselNote) copy.getEntries().get("reefers")).getAuditTrail().getCreator());
    }

    /**
     * Joins daily note texts with a comma and space, in list order, so a whole list compares as
     * one string. An empty list gives an empty string.
     */
    private static String texts(List notes) {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = notes.iterator(); i.hasNext();) {
            sb.append(sb.length() == 0 ? "" : ", ").append(((DailyNote) i.next()).getText());
        }
        return sb.toString();
    }
}
