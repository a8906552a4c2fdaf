/*
 * Runs one long scenario on the fss database, writing through TemplateDAO and reading back through
 * Template. Two templates are created and read back by id and as a list, and one is written as
 * JSON. That template then has a call changed, its name updated, a call appended and another
 * deleted, and finally the second template is removed. Each read after a DAO write shows the new
 * data. Sequence numbers follow list order on create and close up after a delete. The reference
 * script loaded before the class supplies the ports, trade and statuses the calls look up.
 */
package com.jalretra.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalretra.StandIn;
import com.jalretra.audit.AuditTrail;
import com.jalretra.sched.dao.TemplateDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Schedule templates (VSS_SCHEDULE_TEMPLATE_MZ and its port calls VSS_SCHEDULE_TEMPLATE_DATA_MT)
 * through TemplateDAO and Template: create, the cached lists, JSON, changes and deletes.
 */
public class TemplateTest {

    @BeforeClass
    public static void data() throws Exception {
        // Runs once for the whole class rather than before each test; the calls built below look
        // their codes up in this data.
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
    }

    /**
     * Builds a template call with trade H, status E on both events and an audit trail for jdoe.
     * The arrival offset and sequence number are not set.
     */
    private static TemplatePortCall call(String port, String arrDay, String arrTime, String depDay, String depTime,
            int depOffset, String note) throws Exception {
        TemplatePortCall pc = new TemplatePortCall();
        pc.setPort(Port.getPortByCode(port));
        pc.setTrade(Trade.getTrade("H"));
        pc.setArrivalDayOfWeek(arrDay);
        pc.setArrivalTime(arrTime);
        pc.setArrivalStatus(PortEventStatus.getPortEventStatus("E"));
        pc.setDepartureDayOfWeek(depDay);
        pc.setDepartureTime(depTime);
        pc.setDepartureOffsetDays(depOffset);
        pc.setDepartureStatus(PortEventStatus.getPortEventStatus("E"));
        pc.setDepartureNote(note);
        pc.setAuditTrail(new AuditTrail("jdoe", new Date()));
        return pc;
    }

    /**
     * Renders each call as its sequence number followed by its port code, for example 1LAX 2HON
     * 3OAK, so one string checks both order and numbering.
     */
    private static String ports(Template t) {
        StringBuffer sb = new StringBuffer();
        List calls = t.getTemplatePortCallList();
        for (int i = 0; i < calls.size(); i++) {
            TemplatePortCall pc = (TemplatePortCall) calls.get(i);
            sb.append(i == 0 ? "" : " ").append(pc.getSequenceNumber()).append(pc.getPort().getCode());
        }
        return sb.toString();
    }

    @Test
    public void templatesAreCreatedChangedAndDeleted() throws Exception {
        TemplateDAO dao = new TemplateDAO();
        ArrayList calls = new ArrayList();
        // The quotes in this note let the JSON assertions check escaping.
        calls.add(call("LAX", "SAT", "0800", "SUN", "1800", 1, "via \"Terminal Island\""));
        calls.add(call("HON", "FRI", "0600", "MON", "1700", 3, null));
        calls.add(call("OAK", "FRI", "0700", "SAT", "1900", 1, null));
        // Id 0 is passed in. createTemplate returns the stored id that every later lookup uses.
        Template loop = new Template(0, "Hawaii loop", calls, new AuditTrail("jdoe", new Date()));
        int loopId = dao.createTemplate(loop);
        ArrayList guamCalls = new ArrayList();
        guamCalls.add(call("GUM", "TUE", "0800", "WED", "1600", 1, null));
        int guamId = dao.createTemplate(new Template(0, "Guam shuttle", guamCalls, new AuditTrail("jdoe", new Date())));

        Template stored = Template.getTemplateById(loopId);
        assertEquals("Hawaii loop", stored.getTemplateName());
        assertEquals("1LAX 2HON 3OAK", ports(stored));
        TemplatePortCall hon = (TemplatePortCall) stored.getTemplatePortCallList().get(1);
        assertEquals(3, hon.getDepartureOffsetDays());
        assertEquals("E", hon.getArrivalStatus().getCode());

        List all = Template.getAllTemplates();
        assertEquals(2, all.size());
        // The test does not rely on list order: whichever of the two templates is not the loop
        // must be the Guam shuttle.
        assertEquals("1GUM", ports((Template) all.get(all.get(0).equals(stored) ? 1 : 0)));

        String json = stored.toJSON();
        // The id is written as a quoted string, and the separators carry the spacing shown.
        assertEquals(true, json.startsWith("{   \"templateId\":\"" + loopId + "\" ,\"templateName\":\"Hawaii loop\""));
        assertEquals(true, json.indexOf("\"Port\":\"HON\"  ,\"ArrivalDay\":\"FRI\"  ,\"ArrivalTime\":\"0600\"") > 0);
        // A call with a null note is written with an empty DepartureNote string.
        assertEquals(true, json.indexOf("\"DepartureNote\":\"\"") > 0);
        // the quotes in a note are escaped, so the JSON stays whole
        assertEquals(true, json.indexOf("\"DepartureNote\":\"via \\\"Terminal Island\\\"\"") > 0);

        // HON leaves a day earlier, the loop gets a new name and a fourth call
        hon.setDepartureDayOfWeek("SUN");
        hon.setDepartureOffsetDays(2);
        // the port calls as read carry no audit trail: the caller names the user
        hon.setAuditTrail(new AuditTrail("asmith", new Date()));
        // Each DAO write here returns an affected-row count of 1.
        assertEquals(1, dao.updateTemplatePortCall(hon));
        assertEquals(1, dao.updateTemplateName(loopId, "Hawaii loop B", "asmith"));
        TemplatePortCall sea = call("SEA", "WED", "0800", "THU", "2000", 1, null);
        sea.setTemplateId(loopId);
        // No sequence number was set, yet the call is stored as 4, after the three existing ones.
        assertEquals(1, dao.insertTemplatePortCall(sea));
        stored = Template.getTemplateById(loopId);
        assertEquals("Hawaii loop B", stored.getTemplateName());
        assertEquals("1LAX 2HON 3OAK 4SEA", ports(stored));
        assertEquals("SUN", ((TemplatePortCall) stored.getTemplatePortCallList().get(1)).getDepartureDayOfWeek());
        // LAST_UPDATE_USER comes from the audit trail set on the call, asmith.
        assertEquals("asmith", StandIn.rows("fss", "SELECT LAST_UPDATE_USER FROM VSS_SCHEDULE_TEMPLATE_DATA_MT"
                + " WHERE SCHEDULE_TEMPLATE_DATA_ID = ?", hon.getTemplateDataId()).get(0)[0]);

        // deleting the second call moves the later ones up
        TemplatePortCall second = (TemplatePortCall) stored.getTemplatePortCallList().get(1);
        // The delete takes the data id, the template id and the sequence number being removed,
        // here 2.
        assertEquals(1, dao.deleteTemplatePortCall(second.getTemplateDataId(), loopId, 2));
        assertEquals("1LAX 2OAK 3SEA", ports(Template.getTemplateById(loopId)));
        // The rebuilt cache returns the renamed template.
        assertEquals("Hawaii loop B", ((Template) Template.reloadAllTemplatesIntoCache().get(0)).getTemplateName());

        assertEquals(1, dao.deleteTemplate(guamId));
        assertEquals(1, Template.getAllTemplates().size());
        assertNull(Template.getTemplateById(guamId));
        // Deleting Guam removed its one call too. After the insert and the delete, the loop has 4
        // - 1 = 3 calls, and those are the only rows left.
        assertEquals(3, StandIn.rows("fss", "SELECT * FROM VSS_SCHEDULE_TEMPLATE_DATA_MT").size());
    }
}
