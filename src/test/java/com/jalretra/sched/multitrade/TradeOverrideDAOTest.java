/*
 * Runs TradeOverrideDAO through vessel and trade setup, then inserts, reads, updates and deletes
 * trade overrides. Each override is keyed by vessel id and trade id and carries effective and
 * ineffective voyages and directions plus a note. Replies come back as message and severity pairs,
 * matching what answer builds. At the end, multi-trade link rows are seeded directly with
 * StandIn.sql and counted. The counts show that vessel and trade deletes through this DAO clear
 * those links but keep override rows.
 */
package com.jalretra.sched.multitrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.dao.DAOException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Trade overrides (dataload MT_TRADE_OVERRIDE) of the multi-trade vessels and trades through
 * TradeOverrideDAO.
 */
public class TradeOverrideDAOTest {

    /**
     * Builds the expected DAO reply: message first, then severity.
     */
    private static List answer(String msg, String severity) {
        return Arrays.asList(new String[] { msg, severity });
    }

    @Test
    public void overridesAreKeptPerVesselAndTrade() throws Exception {
        TradeOverrideDAO dao = new TradeOverrideDAO();
        assertEquals(answer("MANUKAI(MAN) vessel inserted successfully!", "info"),
                dao.insertVessel(new MultiTradeVessel("", "MAN", "MANUKAI")));
        dao.insertVessel(new MultiTradeVessel("", "MAU", "MAUNALEI"));
        assertEquals(answer("Insert Failed. Vessel MAU already exists!", "error"),
                dao.insertVessel(new MultiTradeVessel("", "MAU", "MAUNALEI")));
        dao.insertTrade(new MultiTradeTrade("", "H", "Hawaii"));
        dao.insertTrade(new MultiTradeTrade("", "U", "Guam"));
        assertEquals(2, dao.getVessels().size());
        assertEquals(2, dao.getTrades().size());
        // Ids are fetched by code so the override rows can be keyed by them.
        String man = dao.getVesselC("MAN").getVesselId();
        String mau = dao.getVesselC("MAU").getVesselId();
        String h = dao.getTradeC("H").getTradeId();
        String u = dao.getTradeC("U").getTradeId();
        assertEquals("MAUNALEI", dao.getVessel(mau).getVesselName());
        assertEquals("U", dao.getTrade(u).getTradeCode());

        assertEquals(answer("Insert successful!", "info"), dao.insertTradeOverride(
                new TradeOverride(man, h, "", "", "101 ", "E", "110", "W", "dry dock")));
        dao.insertTradeOverride(new TradeOverride(man, u, "", "", "120", "W", "130", "E", ""));
        dao.insertTradeOverride(new TradeOverride(mau, h, "", "", "50", "E", "52", "E", "relief"));
        // Vessel and trade together form the key, so a second MAU/Hawaii override is refused.
        assertEquals(answer("Insert Failed. Duplicate entry!", "error"), dao.insertTradeOverride(
                new TradeOverride(mau, h, "", "", "60", "E", "62", "E", "again")));

        List forMan = dao.getTradeOverrideByVesselId(man);
        assertEquals(2, forMan.size());
        // List order is not fixed, so the Hawaii override is picked by its trade id.
        TradeOverride dock = (TradeOverride) (h.equals(((TradeOverride) forMan.get(0)).getTradeId()) ? forMan.get(0) : forMan.get(1));
        assertEquals("MANUKAI(MAN)", dock.getVessel());
        assertEquals("Hawaii(H)", dock.getTrade());
        assertEquals("101", dock.getEffectiveVoyage());
        assertEquals("W", dock.getIneffectiveDirection());
        assertEquals("dry dock", dock.getNote());
        assertEquals(2, dao.getTradeOverrideByTradeId(h).size());

        // The changes are made on the object that was read back, which already carries its key,
        // before it goes to update.
        dock.setIneffectiveVoyage("112");
        dock.setNote("dry dock, two more");
        assertEquals(answer("Update Successful!", "info"), dao.updateTradeOverride(dock));
        // Reading by trade H returns both the MAN and the MAU rows, so the MAN row is found by
        // vessel id.
        TradeOverride changed = (TradeOverride) dao.getTradeOverrideByTradeId(h).get(0);
        if (!man.equals(changed.getVesselId())) {
            changed = (TradeOverride) dao.getTradeOverrideByTradeId(h).get(1);
        }
        assertEquals("112", changed.getIneffectiveVoyage());
        assertEquals("dry dock, two more", changed.getNote());

        assertEquals(answer("Trade Override record deleted successfully!", "info"),
                dao.deleteTradeOverride(new TradeOverride(mau, h)));
        assertEquals(answer("Delete Failed.", "error"), dao.deleteTradeOverride(new TradeOverride(mau, h)));
        // Only MAN's Hawaii override is left under trade H.
        assertEquals(1, dao.getTradeOverrideByTradeId(h).size());

        // MAU renamed, then trade U and vessel MAN deleted: their multi-trade links (ML_MULTI_TRADE)
        // go with them, their trade overrides stay
        String link = "INSERT INTO ML_MULTI_TRADE (VESSEL_ID, TRADE_ID) VALUES (?, ?)";
        // Three links go in, two of them on trade U, so deleting U should leave one.
        StandIn.sql("dataload", link, man, h);
        StandIn.sql("dataload", link, man, u);
        StandIn.sql("dataload", link, mau, u);
        String links = "SELECT VESSEL_ID, TRADE_ID FROM ML_MULTI_TRADE";
        assertEquals(answer("MAUI vessel updated successfully!", "info"),
                dao.updateVessel(new MultiTradeVessel(mau, "MAUI", "MAUNALEI")));
        assertEquals(answer("GU trade updated successfully!", "info"), dao.updateTrade(new MultiTradeTrade(u, "GU", "Guam")));
        assertEquals(answer("GU trade deleted successfully!", "info"), dao.deleteTrade(new MultiTradeTrade(u, "GU", "Guam")));
        // Only the MAN/H link remains, and trade U is gone from the trade list.
        assertEquals(1, StandIn.rows("dataload", links).size());
        assertEquals(1, dao.getTrades().size());
        // a vessel delete that fails (the vessel is still referenced) leaves its links in place
        StandIn.sql("dataload", "CREATE TABLE VESSEL_IN_USE (VESSEL_ID NUMBER(10) REFERENCES MZ_ITINERARY_VESSEL)");
        // This referencing row makes the vessel delete throw DAOException. The table is dropped
        // afterwards so the retry can succeed.
        StandIn.sql("dataload", "INSERT INTO VESSEL_IN_USE VALUES (?)", man);
        try {
            dao.deleteVessel(new MultiTradeVessel(man, "MAN", "MANUKAI"));
            fail();
        } catch (DAOException expected) {
        }
        StandIn.sql("dataload", "DROP TABLE VESSEL_IN_USE");
        assertEquals(1, StandIn.rows("dataload", links).size());
        assertEquals(answer("MAN vessel deleted successfully!", "info"), dao.deleteVessel(new MultiTradeVessel(man, "MAN", "MANUKAI")));
        // After the successful delete, no link rows remain.
        assertEquals(0, StandIn.rows("dataload", links).size());
        assertEquals(1, dao.getVessels().size());
        // Both MAN overrides, under H and under the deleted trade, are still stored. MAU's
        // override was deleted earlier.
        assertEquals(2, StandIn.rows("dataload", "SELECT * FROM MT_TRADE_OVERRIDE").size());
    }
}
