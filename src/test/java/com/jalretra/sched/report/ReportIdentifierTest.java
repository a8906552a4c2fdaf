/*
 * Exercises report definitions against seeded tables: data() loads reference data, two reports and
 * per-vessel property rows keyed by each report's select, sort and page property names, and the
 * single test then reads them back, saves suppressed ports, parses posted strings, and creates,
 * updates and removes reports. Every step shares one database state and depends on the steps
 * before it: report 3 exists only after createNewReport, and report 1 is removed last because
 * later lookups of it would throw.
 */
package com.jalretra.sched.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.cache.CacheException;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.dao.PortPropertiesDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report definitions (VSS_INTERNAL_REPORT_MZ) through ReportIdentifier: the lists, one report
 * with its vessels (MT_VESSEL_PROPERTY) and suppressed ports (VSS_REPORT_PORT_PROP_MZ), a new
 * report, its change and its removal.
 */
public class ReportIdentifierTest {

    /**
     * Runs once before the test; the single test method relies on every row inserted here.
     */
    @BeforeClass
    public static void data() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        // Report 1 is flagged 'Y' and report 2 'N', which is why getAutoGenReports later returns
        // only "Long Term"; the property names given here are the keys the MT_VESSEL_PROPERTY rows
        // below must use.
        StandIn.sql("fss", "INSERT INTO VSS_INTERNAL_REPORT_MZ VALUES"
                + " (1, 'Long Term', 'LongTermReport', 'isOnRptID1', 'RptID1SortNbr', 'RptID1PageNbr', 'longterm', 'Y', 90, 0, 'SYS', SYSDATE, 'SYS', SYSDATE),"
                + " (2, 'Short Term', 'ShortTermReport', 'isOnRptID2', 'RptID2SortNbr', 'RptID2PageNbr', 'shortterm', 'N', 21, 1, 'SYS', SYSDATE, 'SYS', SYSDATE)");
        // report 1: MAU then MAN on page 1, BRG on page 2; MAN is on report 2 as well
        Object[][] props = { { 2, "isOnRptID1", "Y" }, { 2, "RptID1SortNbr", "1" }, { 2, "RptID1PageNbr", "1" },
                { 1, "isOnRptID1", "Y" }, { 1, "RptID1SortNbr", "2" }, { 1, "RptID1PageNbr", "1" },
                { 3, "isOnRptID1", "Y" }, { 3, "RptID1SortNbr", "3" }, { 3, "RptID1PageNbr", "2" },
                { 1, "isOnRptID2", "Y" }, { 1, "RptID2SortNbr", "1" }, { 1, "RptID2PageNbr", "1" } };
        // Each triple is bound as vessel id, property name and value; twelve rows in all, nine of
        // them for report 1.
        for (int i = 0; i < props.length; i++) {
            StandIn.sql("fss", "INSERT INTO MT_VESSEL_PROPERTY (VESSEL_ID, NAME, VALUE) VALUES (?, ?, ?)", props[i]);
        }
    }

    @Test
    public void reportsAreDefinedAndRemoved() throws Exception {
        // Counts both reports whatever their auto-gen flag.
        assertEquals(2, ReportIdentifier.getAllReports().size());
        List auto = ReportIdentifier.getAutoGenReports();
        assertEquals(1, auto.size());
        assertEquals("Long Term", ((ReportIdentifier) auto.get(0)).getName());

        ReportIdentifier longTerm = ReportIdentifier.getReportById(1);
        assertEquals("LongTermReport", longTerm.getServletName());
        assertEquals(90, longTerm.getTotalDays());
        // Page 1 holds the vessels with sort numbers 1 and 2, joined in sort order as "MAU,MAN";
        // page 3 has no vessels and yields an empty string, not null.
        assertEquals("MAU,MAN", longTerm.getVesselListString(1));
        assertEquals("BRG", longTerm.getVesselListString(2));
        assertEquals("", longTerm.getVesselListString(3));

        List ports = new ArrayList();
        ports.add(Port.getPortByCode("GUM"));
        ports.add(Port.getPortByCode("YAP"));
        // The list is saved through the DAO rather than through longTerm, yet longTerm's getters
        // read it back just below.
        new PortPropertiesDAO().updateSuppressedPortListForReport(1, ports);
        List suppressed = longTerm.getSuppressedPortList();
        assertEquals(2, suppressed.size());
        assertEquals(true, suppressed.contains(Port.getPortByCode("YAP")));
        // Suppressed ports are reported by port row id; id 5 is GUM, as the parse of "3,,5" below
        // shows.
        assertEquals(true, longTerm.getSuppressedPortListIds().contains(Integer.valueOf(5)));
        // Suppression is kept per report, so report 2 still has none.
        assertEquals(0, ReportIdentifier.getReportById(2).getSuppressedPortList().size());

        // an insert that fails (a port listed twice) keeps the saved list
        List twice = new ArrayList();
        // The same port twice makes the save throw; fail() is reached only if no DAOException
        // comes, and the row count afterwards is still the GUM and YAP pair saved above.
        twice.add(Port.getPortByCode("HON"));
        twice.add(Port.getPortByCode("HON"));
        try {
            new PortPropertiesDAO().updateSuppressedPortListForReport(1, twice);
            fail();
        } catch (DAOException expected) {
        }
        assertEquals(2, StandIn.rows("fss", "SELECT 1 FROM VSS_REPORT_PORT_PROP_MZ WHERE INTERNAL_REPORT_ID = 1").size());

        // the lists a report form posts back: port row ids and vessel codes
        List posted = ReportIdentifier.getPortListFromString("3,,5");
        assertEquals(2, posted.size());
        assertEquals("GUM", ((Port) posted.get(1)).getCode());
        assertEquals(0, ReportIdentifier.getPortListFromString("").size());
        List vessels = ReportIdentifier.getVesselListFromString("MAN,BRG");
        assertEquals(Vessel.getVesselByCode("BRG"), vessels.get(1));

        // Only name, servlet, days and offset are set here; createNewReport assigns id 3, and the
        // property names read back below are derived from that id.
        ReportIdentifier china = new ReportIdentifier();
        china.setName("China");
        china.setServletName("ChinaReport");
        china.setTotalDays(30);
        china.setOffsetDays(2);
        china.createNewReport("jdoe");
        assertEquals(3, ReportIdentifier.getAllReports().size());
        ReportIdentifier stored = ReportIdentifier.getReportById(3);
        assertEquals("China", stored.getName());
        assertEquals("isOnRptID3", stored.getSelectProperty());
        assertEquals("RptID3SortNbr", stored.getSortProperty());
        assertEquals("RptID3PageNbr", stored.getPageProperty());
        assertEquals(false, stored.isAutoGen());
        assertEquals(30, stored.getTotalDays());

        // Switching auto-gen on makes the auto-gen list grow from 1 to 2.
        stored.setAutoGen(true);
        stored.setFileNamePrefix("china");
        stored.setTotalDays(45);
        // a user name longer than the column is cut to 30 characters
        stored.updateReport("a.very.long.user.name@jalretra.example");
        assertEquals(2, ReportIdentifier.getAutoGenReports().size());
        assertEquals(45, ReportIdentifier.getReportById(3).getTotalDays());
        // The stored user name is the first 30 characters of the one passed in.
        assertEquals("a.very.long.user.name@jalretra", StandIn.rows("fss",
                "SELECT LAST_UPDATE_USER FROM VSS_INTERNAL_REPORT_MZ WHERE INTERNAL_REPORT_ID = 3").get(0)[0]);

        // removing report 1 takes its vessel settings along, not report 2's
        longTerm.removeReport();
        assertEquals(2, ReportIdentifier.getAllReports().size());
        // Removal deletes report 1's nine property rows, leaving 12 - 9 = 3, which are MAN's
        // settings for report 2.
        assertEquals(3, StandIn.rows("fss", "SELECT * FROM MT_VESSEL_PROPERTY").size());
        assertEquals("MAN", ReportIdentifier.getReportById(2).getVesselListString(1));
        try {
            // A removed report is not returned as null: the lookup throws CacheException.
            ReportIdentifier.getReportById(1);
            fail("report 1 was removed");
        } catch (CacheException e) {
            // expected
        }
    }
}
