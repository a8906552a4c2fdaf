/*
 * Each test starts from ScheduleFixture.reset and drives one after-publish step on its own.
 * ProForma copies and date-checks the proof PDFs and runs the configured commands.
 * generateDataFile, Cmis.publish and VesselItinManager.publish rewrite their outputs from a
 * schedule that includes a published SEA call. The other tests cover the proof timestamp against
 * the active itinerary table, the JMS and database notifications, and the cache behind Schedule
 * searches.
 */
package com.jalretra.sched;

import static com.jalretra.sched.ScheduleFixture.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretra.ResourceAccessException;
import com.jalretra.StandIn;
import com.jalretra.itinerary.ItineraryManager;
import com.jalretra.sched.dao.ScheduleDAO;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.Test;

/**
 * What follows a publish: the proofed PDFs go to the publish folder, the configured commands run,
 * the pro forma data file, the CMIS file and the vessel itinerary table are rewritten from the
 * published schedule, Vinsight is told (JMS and stored procedure) and the caches are cleared.
 */
public class AfterPublishTest {

    @Before
    public void fixture() throws Exception {
        // Tests here publish schedules and rewrite configuration rows, files and tables, so each
        // one starts from reset.
        reset();
    }

    /** The PDFs ProForma publishes, named as the proof writes them. */
    private static String[] reports() {
        // Seven names come from the ItineraryConfig bundle, and the eighth is ScheduleManager's
        // Micronesia name.
        ResourceBundle config = ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig");
        String[] keys = { "HawaiiPDF", "HawaiiIntermodalPDF", "MidpacPDF", "PalauPDF", "GuamPDF", "GuamIntermodalPDF", "ChinaPDF" };
        String[] names = new String[keys.length + 1];
        for (int i = 0; i < keys.length; i++) {
            names[i] = config.getString(keys[i]);
        }
        names[keys.length] = ScheduleManager.micronesiaPDF;
        return names;
    }

    private static Schedule publishSeaCall() throws Exception {
        // Adds a SEA call on trade H, arriving day 8 06:00 and departing day 8 14:00, both with
        // status E, then publishes. The expected data file, CMIS and itinerary rows below include
        // this call.
        PortEventStatus e = PortEventStatus.getPortEventStatus("E");
        Schedule s = schedule();
        apply(s, new InsertPortCallTransaction(Port.getPortByCode("SEA"), null, null, null, Trade.getTrade("H"),
                day(8, 6), e, null, null, day(8, 14), e, null, null, false, false));
        publish(s);
        return s;
    }

    @Test
    public void proofedPdfsArePublished() throws Exception {
        File proof = new File(ConfigProps.getPfProofDir());
        File published = new File(ConfigProps.getPfPublishDir());
        // The proof time is taken before writing, so every file's modification time is at or after
        // it.
        long proofed = System.currentTimeMillis();
        for (String name : reports()) {
            Files.write(new File(proof, name).toPath(), ("%PDF-1.4\n% " + name + "\n%%EOF\n").getBytes("US-ASCII"));
        }
        assertTrue(ProForma.checkReportTimestamps(proofed));

        ProForma.publishSchedules();
        for (String name : reports()) {
            assertEquals("%PDF-1.4\n% " + name + "\n%%EOF\n", new String(Files.readAllBytes(new File(published, name).toPath()), "US-ASCII"));
        }

        // a report older than a minute before the proof, or missing, is not current
        new File(proof, "palau.pdf").setLastModified(proofed - 120000);
        assertFalse(ProForma.checkReportTimestamps(proofed));
        new File(proof, "palau.pdf").delete();
        assertFalse(ProForma.checkReportTimestamps(proofed));
        // A single missing report makes the whole publish throw ResourceAccessException.
        try {
            ProForma.publishSchedules();
            fail("palau.pdf is missing");
        } catch (ResourceAccessException expected) {
        }
    }

    @Test
    public void configuredCommandsRun() throws Exception {
        // Deleting the marker files first means their existence afterwards shows that the commands
        // ran in this test.
        File generated = new File("target/pf/generated");
        File pushed = new File("target/pf/pushed");
        generated.delete();
        pushed.delete();
        // Commands live in preference rows of the "__config" user. loadProperties must run after
        // the updates for ConfigProps to pick them up.
        StandIn.sql("fss", "update mt_user_prefs set pref_value = 'touch target/pf/generated' where user_name = '__config' and pref_name = 'pfProofScript'");
        StandIn.sql("fss", "update mt_user_prefs set pref_value = 'touch target/pf/pushed' where user_name = '__config' and pref_name = 'copyScript'");
        ConfigProps.loadProperties();

        // generateSchedules runs the pfProofScript command and pushProofs runs the copyScript
        // command, and each touches its own marker file.
        ProForma.generateSchedules();
        ProForma.pushProofs();
        assertTrue(generated.exists());
        assertTrue(pushed.exists());

        StandIn.sql("fss", "update mt_user_prefs set pref_value = 'no-such-command' where user_name = '__config' and pref_name = 'copyScript'");
        try {
            ProForma.pushProofs();
            fail("the copy command does not exist");
        } catch (ResourceAccessException expected) {
            assertEquals("Error pushing proofs", expected.getMessage());
        }
    }

    @Test
    public void proFormaFileCmisFileAndVesselItinerary() throws Exception {
        publishSeaCall();
        SimpleDateFormat pf = new SimpleDateFormat("yyyyMMdd HHmmss");
        // Each data file line carries the run date after the trade code, followed by a 16-space
        // blank field.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        String blank = "                ";

        // generateDataFile fills the results with a count, expected to be zero, and the data
        // file's timestamp, which must equal its lastModified.
        TransactionResults r = new TransactionResults();
        ProForma.generateDataFile(r, null);
        assertEquals(0, r.getResultCount());
        File pfFile = new File(ConfigProps.getPfFile());
        assertEquals(pfFile.lastModified(), r.getPfTimestamp());
        // each leg with a port after it: its departure and its arrival (the last HON call has none)
        assertEquals(asList(
                "MAN001EHON D" + pf.format(day(1, 20)) + "H" + today + blank + "CLELAX MATSYY",
                "MAN001ELAX A" + pf.format(day(6, 8)) + "H" + today + blank + "CLESEA MATSYY",
                "MAN002WLAX D" + pf.format(day(7, 18)) + "H" + today + blank + "CLESEA MATSYY",
                "MAN002WSEA A" + pf.format(day(8, 6)) + "H" + today + blank + "CLEOAK MATSYY",
                "MAN002WSEA D" + pf.format(day(8, 14)) + "H" + today + blank + "CLEOAK MATSYY",
                "MAN002WOAK A" + pf.format(day(9, 8)) + "H" + today + blank + "CLEHON MATSYY"),
                Files.readAllLines(pfFile.toPath()));

        Cmis.publish();
        List cmis = Files.readAllLines(new File(ConfigProps.getCmisFile()).toPath());
        // Both date fields of the SEA line use day 8, because the call arrives and departs on the
        // same day.
        String date = new SimpleDateFormat("MM/dd/yyyy").format(day(8, 0));
        assertEquals(3, cmis.size());
        assertEquals("\"MAN\",\"" + date + "\",\"06:00\",\"002W\",\"SEA\",\"002W\",\"\",\"E\",\"" + date + "\",\"14:00\",\"H\"", cmis.get(1));

        // Each row pairs a call with the port at the other end of its leg: HON D with LAX, LAX A
        // with HON. All four flags are Y, and rows are ordered by their date.
        VesselItinManager.publish();
        assertEquals(asList("001 E HON D LAX Y Y Y Y", "001 E LAX A HON Y Y Y Y", "002 W LAX D SEA Y Y Y Y",
                "002 W SEA A LAX Y Y Y Y", "002 W SEA D OAK Y Y Y Y", "002 W OAK A SEA Y Y Y Y"),
                rows("fss", "select pvim_voyage, pvim_dir, pvim_city, pvim_arr_dep, pvim_city_leg, pvim_bkng_flag, pvim_inet_flag, "
                        + "pvim_gates_booking_flag, pvim_ops_flag from VSS_VESSEL_ITIN_MT order by pvim_arr_dep_date"));
    }

    @Test
    public void proofTimestampNoLongerMatchesAfterAnotherPublish() throws Exception {
        // The proof time is the active table's last-modified time, which checkTimestamp accepts
        // while that table stays active.
        ItineraryManager itm = new ItineraryManager();
        long proofed = itm.lastModified(itm.getActive()).getTime();
        assertTrue(ProForma.checkTimestamp(proofed));

        // another proof loads the inactive itinerary table, then its publish makes it the active one
        Thread.sleep(5);
        // The 5 ms sleep keeps the inactive row's new last_ddl_time different from the recorded
        // proof time. The publish then activates that row's table, so the old time stops matching
        // and the new active time matches.
        StandIn.sql("dataload", "update switch_table set last_ddl_time = current_timestamp where active_ind = 'I'");
        publishSeaCall();
        assertFalse(ProForma.checkTimestamp(proofed));
        assertTrue(ProForma.checkTimestamp(itm.lastModified(itm.getActive()).getTime()));
    }

    @Test
    public void vinsightIsNotified() throws Exception {
        // The subscriber is created and the connection started before notifying, because a
        // non-durable subscriber receives only messages published while it exists.
        InitialContext jndi = new InitialContext();
        TopicConnection connection = ((TopicConnectionFactory) jndi.lookup("jms/cf/fss")).createTopicConnection();
        try {
            TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            TopicSubscriber subscriber = session.createSubscriber((Topic) jndi.lookup("jms/topic/fss"));
            connection.start();

            Schedule.notifyVinsight();
            // Waits up to ten seconds. The text must be two digits/two digits/four digits followed
            // by a time with seconds.
            TextMessage message = (TextMessage) subscriber.receive(10000);
            assertNotNull(message);
            assertTrue(message.getText(), message.getText().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            connection.close();
        }

        // The DAO notification is checked by one row appearing in
        // VESSEL_INTERFACE_PKG.NOTIFICATION.
        new ScheduleDAO().notifyVinsight();
        assertEquals(1, StandIn.rows("fss", "select 1 from VESSEL_INTERFACE_PKG.NOTIFICATION").size());
    }

    @Test
    public void clearAllCachesDropsWhatThePublishChanged() throws Exception {
        // The same arguments return the same instance, so later searches are answered from the
        // cache.
        Schedule cached = Schedule.searchPortCallsByVVD("MAN", "002", "W");
        assertSame(cached, Schedule.searchPortCallsByVVD("MAN", "002", "W"));
        assertTrue(events(cached).toString(), events(cached).contains("OAK A"));

        Schedule s = schedule();
        // Deleting the OAK call at row 103 and publishing leaves the cached result in place. Only
        // clearAllCaches makes the next search reload without OAK A.
        apply(s, new DeletePortCallTransaction(row(s, 103), Port.getPortByCode("OAK"), null, null));
        publish(s);
        assertSame(cached, Schedule.searchPortCallsByVVD("MAN", "002", "W"));

        Schedule.clearAllCaches();
        Schedule fresh = Schedule.searchPortCallsByVVD("MAN", "002", "W");
        assertNotSame(cached, fresh);
        assertFalse(events(fresh).toString(), events(fresh).contains("OAK A"));
    }
}
