package com.jalretra.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalretra.StandIn;
import com.jalretra.sched.dao.DraftsDAO;
import com.jalretra.sched.view.DraftsExportViewBean;
import com.jalretra.sched.view.DraftsView;
import com.jalretra.sched.view.PortCallViewBean;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drafts: the port calls of a vessel's past departures with their arrival and sailing drafts
 * (ACOE_DRAFT), and the export of the last month's drafts to MT_DRAFT.
 */
public class DraftTest {

    private static void voyage(int vessel, String num, String dir, int depCall, Integer arrCall) throws Exception {
        StandIn.sql("fss", "INSERT INTO MT_VOYAGE (VESSEL_ID, NUMBER_CODE, DIRECTION, DEPARTURE_PORT_EVENT_ID, "
                + "ARRIVAL_PORT_EVENT_ID, IS_OPS_PORT, IS_BOOK_PORT, IS_WEB_BOOK_PORT, IS_PROFORMA_PORT) "
                + "VALUES (?, ?, ?, ?, ?, 'Y', 'Y', 'Y', 'Y')", vessel, num, dir, depCall, arrCall);
    }

    @BeforeClass
    public static void data() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        ConfigProps.loadProperties();
        // only vessels operated by MAT are exported: MANUKAI is, MAUNALEI (MATS) is not
        StandIn.sql("fss", "UPDATE MZ_VESSEL SET OPERATOR = 'MAT' WHERE CODE = 'MAN'");
        StandIn.portCall(1, 1, 1, StandIn.at(-12, 8), StandIn.at(-11, 18));   // HON
        StandIn.portCall(2, 1, 2, StandIn.at(-5, 8), StandIn.at(-4, 18));     // LAX
        StandIn.portCall(3, 1, 1, StandIn.at(2, 8), StandIn.at(3, 18));       // HON, not yet departed
        voyage(1, "101", "E", 1, 2);
        voyage(1, "102", "E", 2, 3);
        voyage(1, "302", "S", 2, 3);
        StandIn.portCall(9, 2, 4, StandIn.at(-6, 8), StandIn.at(-6, 20));     // MAU at SEA
        voyage(2, "501", "W", 9, null);
    }

    @Test
    public void draftsAreSavedShownAndExported() throws Exception {
        Vessel man = Vessel.getVesselByCode("MAN");
        Draft draft = new Draft();
        DraftsView view = draft.getDraftsView(man, StandIn.at(-30, 0), StandIn.at(10, 0), null, null, null);
        List calls = view.getPortCalls();
        // the departure from HON in three days is not listed yet
        assertEquals(2, calls.size());
        PortCallViewBean lax = (PortCallViewBean) calls.get(1);
        assertEquals("LAX", lax.getPort().getCode());
        assertEquals(0, lax.getArrival().getDraft());

        draft.updateDraft(lax.getArrival(), 125, lax.getDeparture(), 240);
        // one row for each voyage leaving LAX; the arriving voyage 101E, continued as 102E, gets none
        List rows = StandIn.rows("fss", "SELECT VOYAGE_NUMBER, DIRECTION, ARRIVAL_DRAFT, SAILING_DRAFT, VESSEL "
                + "FROM ACOE_DRAFT ORDER BY VOYAGE_NUMBER");
        assertEquals(2, rows.size());
        assertEquals("102 E 125 240 MANUKAI", join((Object[]) rows.get(0)));
        assertEquals("302 S 125 240 MANUKAI", join((Object[]) rows.get(1)));

        lax = (PortCallViewBean) draft.getDraftsView(man, StandIn.at(-30, 0), StandIn.at(10, 0), null, null, null)
                .getPortCalls().get(1);
        assertEquals(125, lax.getArrival().getDraft());
        assertEquals(240, lax.getDeparture().getDraft());
        assertEquals(240, lax.getDeparture().makeCopy().getDraft());

        // a draft off the 12-inch mark is raised by one on export; one row per departing voyage
        List export = draft.getExportDrafts(StandIn.at(-30, 0), StandIn.at(0, 0));
        assertEquals(3, export.size());
        assertEquals("MAN 101 E HON 0 0", line((DraftsExportViewBean) export.get(0)));
        assertEquals("MAN 302 S LAX 126 240", line((DraftsExportViewBean) export.get(1)));
        assertEquals("MAN 102 E LAX 126 240", line((DraftsExportViewBean) export.get(2)));

        // by default the month up to yesterday
        assertEquals(3, draft.getExportDrafts().size());

        DraftsDAO dao = new DraftsDAO();
        dao.insertExportDrafts(export);
        List saved = dao.getExportDrafts();
        assertEquals(3, saved.size());
        DraftsExportViewBean first = (DraftsExportViewBean) saved.get(0);
        assertEquals("MAN 101 E HON 0 0", line(first));
        assertEquals(1, first.getEventId());
    }

    @Test
    public void aVoyageFilterMatchingNothingGivesAnEmptyView() throws Exception {
        Draft draft = new Draft();
        DraftsView view = draft.getDraftsView(Vessel.getVesselByCode("MAN"), StandIn.at(-30, 0), StandIn.at(10, 0), null, null,
                new VoyageID(999, "E"));
        assertFalse(draft.isDraftsViewValid(view));
        assertTrue(draft.isDraftsViewValid(draft.getDraftsView(Vessel.getVesselByCode("MAN"), StandIn.at(-30, 0),
                StandIn.at(10, 0), Port.getPortByCode("LAX"), null, new VoyageID(102, "E"))));
    }

    private static String line(DraftsExportViewBean b) {
        return b.getVesselCode() + " " + b.getVoyageNumber() + " " + b.getVoyageDirection() + " " + b.getPortCode()
                + " " + b.getArrivalDraft() + " " + b.getSailingDraft();
    }

    private static String join(Object[] row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            sb.append(i == 0 ? "" : " ").append(row[i]);
        }
        return sb.toString();
    }
}
