/*
 * Tests ItineraryManager's pair of tables. It reads which one is active, loads one row and checks
 * that only the inactive table's last-modified time moves. It then activates twice, so the names
 * swap and swap back. After each swap it queries the published name PF_VVD_ITN_JALRETRA on the
 * dataload database to see which table's rows that name now returns.
 */
package com.jalretra.itinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalretra.StandIn;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/**
 * The itinerary double buffer: a proof loads the inactive table, a publish activates it.
 */
public class ItineraryTableTest {

    @Test
    public void activateTableSwapsActiveAndInactiveAndLastModifiedTellsTheLoad() throws Exception {
        ItineraryManager itm = new ItineraryManager();
        assertEquals("PF_VVD_ITN_JALRETRA1", itm.getActive());
        assertEquals("PF_VVD_ITN_JALRETRA2", itm.getInactive());
        Date created = itm.lastModified("PF_VVD_ITN_JALRETRA2");
        Date active = itm.lastModified("PF_VVD_ITN_JALRETRA1");
        // The pause keeps the load's time strictly after the time read above, so after() cannot
        // fail because both fall in the same clock tick.
        Thread.sleep(20);

        Itinerary row = ItineraryFactory.createItinerary("PF_VVD_ITN_JALRETRA2");
        ItineraryID id = new ItineraryID();
        id.setVesselCode("MAN");
        id.setVoyageNumber("101");
        id.setVoyageDirection("W");
        id.setCityCode("HON");
        id.setArrivalDepartureInd("A");
        id.setDate(new Date());
        id.setTrade("H");
        row.setId(id);
        row.setInetInd("Y");
        itm.load(Collections.singleton(row));
        Date loaded = itm.lastModified("PF_VVD_ITN_JALRETRA2");
        assertTrue(loaded.after(created));
        assertEquals(active, itm.lastModified("PF_VVD_ITN_JALRETRA1"));

        itm.activateTable();
        assertEquals("PF_VVD_ITN_JALRETRA2", itm.getActive());
        assertEquals("PF_VVD_ITN_JALRETRA1", itm.getInactive());
        assertEquals(loaded, itm.lastModified(itm.getActive()));
        // the published name reads the newly active table
        assertEquals("MAN", StandIn.rows("dataload", "select PVIM_VESSEL_CODE from PF_VVD_ITN_JALRETRA").get(0)[0]);

        // Swapping again makes table 1 active, and the published name then returns its rows, of
        // which none are expected.
        itm.activateTable();
        assertEquals("PF_VVD_ITN_JALRETRA1", itm.getActive());
        assertEquals(0, StandIn.rows("dataload", "select * from PF_VVD_ITN_JALRETRA").size());
    }
}
