/*
 * Runs the schedule proof end to end: loads sample rows into the fss, dataload and mainframe
 * databases, builds the MAN schedule with its Honolulu call moved one day later, queues a user and
 * calls Schedule.previewSchedule. The tests then check the returned timestamp, that the user left
 * the queue, the itinerary row in the inactive table, each text file and PDF, and that fss still
 * holds the original arrival. A proof runs only for a user already added with
 * ProofCounter.addUserToQueue, and the queue is reset after each test. Further tests cover a
 * broken output folder, a user not in the queue, and a schedule generated straight from the active
 * table.
 */
package com.jalretra.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalretra.StandIn;
import com.jalretra.proforma.GenerateProforma;
import com.jalretra.proforma.ProformaProgramsTest;
import com.jalretra.sched.view.PortCallView;
import com.jalretra.sched.view.PortCallViewBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The proof, as its caller runs it: queue the user, then preview a schedule holding a pending
 * edit of a port call. The demo voyages (stubs/sample/proof*.sql) go through every itinerary
 * manager into the inactive itinerary table, the text files and the PDFs, which are copied to the
 * proof folder; FSS keeps none of the edit.
 */
public class ProofTest {

    /**
     * File names are looked up in this bundle by key, so the checks follow whatever names it
     * holds.
     */
    private static final ResourceBundle CONFIG = ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig");
    /**
     * The two key lists differ: Micronesia has a text key only and China a PDF key only, seven of
     * each.
     */
    private static final String[] TEXTS = {"HawaiiText", "HawaiiIntermodalText", "GuamText", "GuamIntermodalText",
                                           "PalauText", "MicronesiaText", "MidpacText"};
    private static final String[] PDFS = {"HawaiiPDF", "HawaiiIntermodalPDF", "GuamPDF", "GuamIntermodalPDF",
                                          "PalauPDF", "MidpacPDF", "ChinaPDF"};
    /**
     * Port event 102's arrival row, read before and after a proof to show fss is unchanged.
     */
    private static final String HON_ARRIVAL = "select DATE_TIME from MT_PORT_EVENT where PORT_EVENT_ID = 102 and EVENT_TYPE_CODE = 'A'";
    /**
     * The moved date is searched for in the PDF text in this form, a short weekday name then
     * month/day, in the default locale.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("E MM/dd");

    @BeforeClass
    public static void data() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/proof.sql'");
        StandIn.sql("dataload", "RUNSCRIPT FROM 'stubs/sample/proof-dataload.sql'");
        // The row goes into the MFREG schema, the region value ConfigProps returns.
        StandIn.sql("mainframe", "insert into MFREG.VACP values ('MAN', 'TEU', 100)");
        // ConfigProps is static, so this one load serves every test in the class.
        ConfigProps.loadProperties();
    }

    @After
    public void emptyQueue() {
        // Runs even when a test fails, so a user left queued cannot change whether the next test's
        // proof runs.
        ProofCounter.resetProofQueue();
    }

    @Test
    public void proofOfAPendingEditBuildsEveryScheduleAndLeavesFssAsItWas() throws Exception {
        // The original arrival, read before the proof, is what the last assertion compares fss
        // against.
        Date arrival = (Date) StandIn.rows("fss", HON_ARRIVAL).get(0)[0];
        // Emptying the proof folder first means the PDF checks can only pass on files this run
        // wrote.
        clearProofDir();
        Schedule s = honoluluOneDayLater();
        // 24 * 3600 * 1000 = 86,400,000 ms, one day; the L keeps the product in long arithmetic.
        Date moved = new Date(arrival.getTime() + 24L * 3600 * 1000);

        ProofCounter.addUserToQueue("jdoe");
        TransactionResults results = Schedule.previewSchedule(new Schedule[] {s}, "jdoe", "Jane Doe");

        // The results text is the failure message, so a broken proof shows what went wrong.
        assertFalse(results.getResults().toString(), results.isError());
        // The timestamp must equal the LAST_DDL_TIME of the active switch row, compared in
        // milliseconds.
        assertEquals(((Date) StandIn.rows("dataload", "select LAST_DDL_TIME from SWITCH_TABLE where ACTIVE_IND = 'A'")
                      .get(0)[0]).getTime(), results.getPfTimestamp());
        // A successful proof takes the user out of the queue.
        assertFalse(ProofCounter.isUserInQueue("jdoe"));
        // the itinerary, with the pending edit, is in the inactive table
        List rows = StandIn.rows("dataload", "select PVIM_ARR_DEP_DATE from PF_VVD_ITN_JALRETRA2 where PVIM_VESSEL_CODE = 'MAN'"
                                 + " and PVIM_VOYAGE = '101' and PVIM_CITY = 'HON' and PVIM_ARR_DEP = 'A'");
        // Date equality compares milliseconds, so the stored arrival must be exactly one day after
        // the original.
        assertEquals(moved, ((Object[]) rows.get(0))[0]);
        for (int i = 0; i < TEXTS.length; i++) {
            // Each text file must exist and be non-empty; File.length gives 0 for a missing file,
            // so one check covers both.
            assertTrue(TEXTS[i], new File(ConfigProps.getValue("pfOutputDir"), CONFIG.getString(TEXTS[i])).length() > 0);
        }
        for (int i = 0; i < PDFS.length; i++) {
            assertTrue(PDFS[i], proofPdf(CONFIG.getString(PDFS[i])).isFile());
        }
        // Each PDF is read back as text and must contain every listed string; the Hawaii ones
        // carry the moved date, showing the pending edit reached the output.
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("haw_s.pdf")), new String[] {"HAWAII SERVICE", "MANUKAI", "101", "Seattle",
                                                                   "Honolulu", DAY.format(moved)});
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("haw.pdf")), new String[] {"HAWAII INTERMODAL", "Denver", DAY.format(moved)});
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("guam_s.pdf")), new String[] {"GUAM SERVICE", "MAUNALEI", "201", "Guam",
                                                                    "WESTBOUND CONNECTIONS", "MANUKAI"});
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("guam.pdf")), new String[] {"GUAM INTERMODAL", "Denver", "MAUNALEI"});
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("midpac.pdf")), new String[] {"MID-PACIFIC SCHEDULE", "ISLAND MAID", "042", "Majuro"});
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("palau.pdf")), new String[] {"Palau/FSM Schedule", "MAUNALEI", "011W", "Koror"});
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("micronesiaSchedule.pdf")), new String[] {"Micronesian Islands Schedule", "MAUNALEI",
                                                                               "011W", "Koror"});
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(proofPdf("chinaSchedule.pdf")), new String[] {"CHINA SCHEDULE", "MAUNALEI", "200"});
        // the edit was rolled back
        assertEquals(arrival, StandIn.rows("fss", HON_ARRIVAL).get(0)[0]);
    }

    @Test
    public void chinaScheduleIsBuiltFromTheActiveTable() throws Exception {
        // This PDF is generated without a proof, into the PdfConfig output folder rather than the
        // proof folder.
        File pdf = new File(ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig").getString("OutputDirectory"),
                            CONFIG.getString("ChinaPDF"));
        // Deleting first shows that generate wrote the file; delete on a missing file only returns
        // false.
        pdf.delete();
        new GenerateProforma().generate(null, CONFIG.getString("ChinaPDF"), null);
        Date shanghai = (Date) StandIn.rows("dataload", "select PVIM_ARR_DEP_DATE from PF_VVD_ITN_JALRETRA1"
                                            + " where PVIM_CITY = 'SHA'").get(0)[0];
        // "EASTBOUND  CONNECTIONS" has two spaces and is matched exactly as written.
        ProformaProgramsTest.assertShows(ProformaProgramsTest.content(pdf), new String[] {"CHINA SCHEDULE", "EASTBOUND  CONNECTIONS", "MAUNALEI", "200",
                                                "SHANGHAI", DAY.format(shanghai), "LOS ANGELES",
                                                "CHINA INTERMODAL", "DENVER"});
    }

    @Test
    public void aManagerThatFailsIsReportedAndNoPdfIsBuilt() throws Exception {
        clearProofDir();
        // Pointing pfOutputDir at target/pf/absent makes schedule generation fail; finally puts
        // the value back for later tests.
        StandIn.sql("fss", "update MT_USER_PREFS set PREF_VALUE = 'target/pf/absent' where PREF_NAME = 'pfOutputDir'");
        try {
            ProofCounter.addUserToQueue("jdoe");
            TransactionResults results = Schedule.previewSchedule(new Schedule[] {honoluluOneDayLater()}, "jdoe", "Jane Doe");
            assertTrue(results.isError());
            // The failure is reported in the results text rather than thrown.
            assertTrue(results.getResults().toString().indexOf("Proof failed while generating the internet schedules") >= 0);
            // A failed proof returns Long.MAX_VALUE instead of a real load time.
            assertEquals(Long.MAX_VALUE, results.getPfTimestamp());
            // No PDF reaches the proof folder when an earlier step fails; list() would give null,
            // and this line throw, if the folder did not exist.
            assertEquals(0, new File(ConfigProps.getPfProofDir()).list().length);
        } finally {
            StandIn.sql("fss", "update MT_USER_PREFS set PREF_VALUE = 'target/pf/out' where PREF_NAME = 'pfOutputDir'");
        }
    }

    @Test
    public void aProofForAUserNotInTheQueueDoesNothing() throws Exception {
        // The inactive switch row's time, compared at the end to show neither call loaded
        // anything.
        String ddl = "select LAST_DDL_TIME from SWITCH_TABLE where ACTIVE_IND = 'I'";
        Object loaded = StandIn.rows("dataload", ddl).get(0)[0];
        Schedule[] scheds = {honoluluOneDayLater()};
        // With the queue empty, the proof does nothing and returns no results.
        assertTrue(Schedule.previewSchedule(scheds, "mallory", "Mal Lory").getResults().isEmpty());
        ProofCounter.addUserToQueue("jdoe");
        // With another user queued, a user not in the queue still gets no results and does not
        // take the queued user out.
        assertTrue(Schedule.previewSchedule(scheds, "mallory", "Mal Lory").getResults().isEmpty());
        assertTrue(ProofCounter.isUserInQueue("jdoe"));
        assertEquals(loaded, StandIn.rows("dataload", ddl).get(0)[0]);
    }

    /** MAN's schedule with a pending edit: the Honolulu call (port event 102) one day later. */
    private static Schedule honoluluOneDayLater() throws Exception {
        Schedule s = Schedule.searchPortCallsByVessel(Vessel.getVesselByCode("MAN"), null, (Date) null);
        s.setDescription("MAN Honolulu one day later");
        PortCallViewBean hon = null;
        for (Iterator i = new PortCallView(s).getPortCalls().iterator(); i.hasNext(); ) {
            PortCallViewBean b = (PortCallViewBean) i.next();
            // Port event 102 is the Honolulu call; if none matched, hon stays null and the
            // constructor call below throws.
            if (b.getRowID() == 102) {
                hon = b;
            }
        }
        long day = 24L * 3600 * 1000;
        // Arrival and departure both move by one day and keep their statuses; the port is
        // unchanged.
        EditPortCallTransaction tx = new EditPortCallTransaction(hon.getRowIdentifier(), hon.getPort(), null, null, null,
                null, new Date(hon.getArrival().getTime().getTime() + day), hon.getArrival().getStatus(), null, null,
                new Date(hon.getDeparture().getTime().getTime() + day), hon.getDeparture().getStatus(), null, null,
                false, false);
        TransactionResults r = new TransactionResults();
        // The edit is applied to s and any problem goes into r; commitSchedule runs only after
        // that succeeded, and the first test shows fss itself is left unchanged.
        tx.updateSchedule(r, s, false);
        assertFalse(r.getResults().toString(), r.isError());
        tx.commitSchedule(s);
        return s;
    }

    private static File proofPdf(String name) {
        return new File(ConfigProps.getPfProofDir(), name);
    }

    private static void clearProofDir() {
        // listFiles returns null when the folder is missing, so this loop needs the proof folder
        // to exist; only its files are removed, since delete fails on a non-empty subfolder.
        File[] old = new File(ConfigProps.getPfProofDir()).listFiles();
        for (int i = 0; i < old.length; i++) {
            old[i].delete();
        }
    }
}
