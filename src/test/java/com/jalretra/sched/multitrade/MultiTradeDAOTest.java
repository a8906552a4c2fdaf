/*
 * Drives MultiTradeDAO through vessels, trades and the links between them, each link carrying a
 * voyage range. It then checks how a vessel, a default trade and a voyage number resolve to a CMIS
 * trade code, both in the DAO and in MultiTradeCache. The insert, update and delete methods reply
 * with a two-element message and severity list, which answer builds for comparison. The cache
 * keeps answering from what it last loaded until loadCache runs again, so it lags behind DAO
 * updates. Deleting a trade or a vessel also removes its links, but only when the delete itself
 * succeeds.
 */
package com.jalretra.sched.multitrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.dao.DAOException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.MultiMap;
import org.junit.Test;

/**
 * Multi-trade vessels, trades and their voyage ranges (dataload: MZ_ITINERARY_VESSEL, MZ_TRADE,
 * ML_MULTI_TRADE) through MultiTradeDAO and MultiTradeCache, which pick the trade a voyage is
 * sent to CMIS under.
 */
public class MultiTradeDAOTest {

    /**
     * Builds the expected DAO reply: message text first, then severity (info or error).
     */
    private static List answer(String msg, String severity) {
        return Arrays.asList(new String[] { msg, severity });
    }

    @Test
    public void vesselsTradesAndRangesDecideTheCmisTrade() throws Exception {
        MultiTradeDAO dao = new MultiTradeDAO();
        assertEquals(answer("MANUKAI(MAN) vessel inserted successfully!", "info"),
                dao.insertVessel(new MultiTradeVessel("", "MAN", "MANUKAI")));
        dao.insertVessel(new MultiTradeVessel("", "MAU", "MAUNALEI"));
        assertEquals(answer("Insert Failed. Vessel MAN already exists!", "error"),
                dao.insertVessel(new MultiTradeVessel("", "MAN", "MANUKAI II")));
        assertEquals(answer("Hawaii(H) trade inserted successfully!", "info"),
                dao.insertTrade(new MultiTradeTrade("", "H", "Hawaii")));
        dao.insertTrade(new MultiTradeTrade("", "U", "Guam"));
        assertEquals(answer("Insert Failed. Trade U already exists!", "error"),
                dao.insertTrade(new MultiTradeTrade("", "U", "Guam")));

        assertEquals(2, dao.getVessels().size());
        assertEquals("MAUNALEI", ((MultiTradeVessel) dao.getVessels().get(1)).getVesselName());
        // Looks up by code. The ids on the returned objects are the keys that link rows use.
        MultiTradeVessel man = dao.getVesselC("MAN");
        MultiTradeVessel mau = dao.getVesselC("MAU");
        MultiTradeTrade hawaii = dao.getTradeC("H");
        MultiTradeTrade guam = dao.getTradeC("U");
        assertEquals("MAN", dao.getVessel(man.getVesselId()).getVesselCode());
        assertEquals("Guam", dao.getTrade(guam.getTradeId()).getTradeName());
        assertEquals(2, dao.getTrades().size());
        // An unknown code gives a vessel with an empty id rather than null.
        assertEquals("", dao.getVesselC("XYZ").getVesselId());

        // MAN: Hawaii for voyages 100-199, Guam for 150-299; MAU: Hawaii for 10-19
        assertEquals(answer("Insert successful!", "info"),
                dao.insertMT(new MultiTrade(man.getVesselId(), hawaii.getTradeId(), "", "", "100", "200")));
        // The spaces around 150 and 300 do not survive the insert: the stored effective voyage
        // reads back as 150.
        dao.insertMT(new MultiTrade(man.getVesselId(), guam.getTradeId(), "", "", " 150", "300 "));
        dao.insertMT(new MultiTrade(mau.getVesselId(), hawaii.getTradeId(), "", "", "10", "20"));
        // A second link for the same vessel and trade is refused, even with a different range.
        assertEquals(answer("Insert Failed. Duplicate entry!", "error"),
                dao.insertMT(new MultiTrade(mau.getVesselId(), hawaii.getTradeId(), "", "", "30", "40")));

        List manLinks = dao.getMtVessel(man.getVesselId());
        assertEquals(2, manLinks.size());
        // The order of MAN's two links is not fixed, so the Guam link is picked by comparing trade
        // ids.
        MultiTrade link = (MultiTrade) manLinks.get(guam.getTradeId().equals(((MultiTrade) manLinks.get(0)).getTradeId()) ? 0 : 1);
        assertEquals("MANUKAI(MAN)", link.getVessel());
        assertEquals("Guam(U)", link.getTrade());
        assertEquals("150", link.getEffectiveVoyage());
        assertEquals(2, dao.getMtTrade(hawaii.getTradeId()).size());
        assertEquals(true, dao.isMultiTrade("MAN"));
        assertEquals(false, dao.isMultiTrade("BRG"));

        MultiTradeCache cache = new MultiTradeCache();
        // Each case is vessel, default trade, voyage, expected trade. MAN 120 falls in Hawaii's
        // 100-200 range. MAN 160 lies in both ranges and gives Guam. MAN 250 is Guam only. MAN 50
        // matches no range and gets the default C. MAU 20 is outside Hawaii's 10-20 range, and BRG
        // has no links.
        String[][] cases = { { "MAN", "C", "120", "H" }, { "MAN", "C", "160", "U" }, { "MAN", "C", "250", "U" },
                { "MAN", "C", "50", "C" }, { "MAU", "A", "15", "H" }, { "MAU", "A", "20", "A" }, { "BRG", "A", "1", "A" } };
        for (int i = 0; i < cases.length; i++) {
            int voyage = Integer.parseInt(cases[i][2]);
            // The DAO and the cache must agree on every case. The message names the vessel and
            // voyage of any case that fails.
            assertEquals(cases[i][0] + " " + voyage, cases[i][3], dao.cmisTrade(cases[i][0], cases[i][1], voyage));
            assertEquals(cases[i][0] + " " + voyage, cases[i][3], cache.getCmisTrade(cases[i][0], cases[i][1], voyage));
        }
        // The map gives, for each vessel code, a collection of that vessel's links.
        MultiMap map = dao.getMultiTradeMap();
        assertEquals(2, ((Collection) map.get("MAN")).size());
        assertEquals(1, ((Collection) map.get("MAU")).size());

        // Guam from voyage 170 on: 160 is Hawaii only now
        assertEquals(answer("Update Successful!", "info"),
                dao.updateMT(new MultiTrade(man.getVesselId(), guam.getTradeId(), "", "", "170", "300")));
        // The DAO sees the new 170-300 range at once. The cache still answers U from its earlier
        // load until loadCache refreshes it.
        assertEquals("H", dao.cmisTrade("MAN", "C", 160));
        assertEquals("U", cache.getCmisTrade("MAN", "C", 160));
        cache.loadCache();
        assertEquals("H", cache.getCmisTrade("MAN", "C", 160));

        assertEquals(answer("MAUI vessel updated successfully!", "info"),
                dao.updateVessel(new MultiTradeVessel(mau.getVesselId(), "MAUI", "MAUNALEI")));
        // After the rename the links still follow the vessel id, so MAUI voyage 15 resolves to
        // Hawaii.
        assertEquals("H", dao.cmisTrade("MAUI", "A", 15));
        assertEquals(answer("GU trade updated successfully!", "info"),
                dao.updateTrade(new MultiTradeTrade(guam.getTradeId(), "GU", "Guam")));
        assertEquals("GU", dao.getTrade(guam.getTradeId()).getTradeCode());
        // An id that matches no vessel gets an error reply rather than an exception.
        assertEquals(answer("Update Failed.", "error"),
                dao.updateVessel(new MultiTradeVessel("999", "ZZZ", "NOBODY")));

        assertEquals(answer("MultiTrade deleted successfully!", "info"),
                dao.deleteMT(new MultiTrade(mau.getVesselId(), hawaii.getTradeId())));
        assertEquals(answer("Delete Failed.", "error"), dao.deleteMT(new MultiTrade(mau.getVesselId(), hawaii.getTradeId())));
        // With its only link gone, MAUI no longer counts as multi-trade.
        assertEquals(false, dao.isMultiTrade("MAUI"));

        // deleting a trade or a vessel takes its links along
        assertEquals(answer("GU trade deleted successfully!", "info"), dao.deleteTrade(dao.getTrade(guam.getTradeId())));
        assertEquals(1, dao.getMtVessel(man.getVesselId()).size());
        // a vessel delete that fails (the vessel is still referenced) leaves its links in place
        StandIn.sql("dataload", "CREATE TABLE VESSEL_IN_USE (VESSEL_ID NUMBER(10) REFERENCES MZ_ITINERARY_VESSEL)");
        StandIn.sql("dataload", "INSERT INTO VESSEL_IN_USE VALUES (?)", man.getVesselId());
        try {
            dao.deleteVessel(man);
            fail();
        } catch (DAOException expected) {
        }
        StandIn.sql("dataload", "DROP TABLE VESSEL_IN_USE");
        // MAN's Hawaii link is still there after the failed delete.
        assertEquals(1, dao.getMtTrade(hawaii.getTradeId()).size());
        assertEquals(answer("MAN vessel deleted successfully!", "info"), dao.deleteVessel(man));
        assertEquals(0, dao.getMtTrade(hawaii.getTradeId()).size());
        assertEquals(1, dao.getVessels().size());
        // With MAN deleted, voyage 120 falls back to the default trade C.
        assertEquals("C", dao.cmisTrade("MAN", "C", 120));
    }
}
