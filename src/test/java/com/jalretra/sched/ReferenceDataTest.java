/*
 * Checks the lookups for vessels, vessel types, ports, terminals, berths, trades and port event
 * statuses. It also checks the property records kept per port, per vessel and per vessel-port
 * pair, and the mainframe capacity check. load runs once for the class, so every test shares the
 * seeded reference data and the lookup caches; assertSame shows where a second lookup returns the
 * cached object. Property tests write rows and read them back, and codes turns a list of reference
 * objects into their codes so lists can be compared with asList literals.
 */
package com.jalretra.sched;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.audit.AuditTrail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reference lookups through their caches, port / vessel / vessel-port properties, and the
 * mainframe capacity check, on the shared reference data (stubs/sample/reference.sql).
 */
public class ReferenceDataTest {

    /**
     * Runs once, with no reset between tests, so rows written by one test stay for the others.
     * Each property test therefore works on a different port, vessel or vessel-port pair.
     */
    @BeforeClass
    public static void load() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        ConfigProps.loadProperties();
    }

    /** The codes of a list of ports, terminals, berths, trades, statuses or vessels. */
    private static List codes(List items) throws Exception {
        // Each element's getCode is found by reflection on its runtime class. An element without a
        // public getCode makes getMethod throw NoSuchMethodException.
        List out = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            Object o = i.next();
            out.add(o.getClass().getMethod("getCode").invoke(o));
        }
        return out;
    }

    @Test
    public void vesselsAndTypes() throws Exception {
        // MAN comes back with row id 1 and type "Line". A second lookup by code returns the same
        // cached object.
        Vessel man = Vessel.getVesselByCode("MAN");
        assertEquals("MANUKAI", man.getName());
        assertEquals(1, man.getRowID());
        assertEquals("Line", man.getType().getDescription());
        assertEquals("L", man.getProformaLineCode());
        assertSame(man, Vessel.getVesselByCode("MAN"));
        assertEquals("BRG", Vessel.getVesselByRowID(3).getCode());
        assertEquals("B", Vessel.getVesselByRowID(3).getProformaLineCode());
        // An unknown vessel code gives null, whereas an unknown trade code throws a
        // CacheException.
        assertNull(Vessel.getVesselByCode("XXX"));
        // ordered by name
        assertEquals(asList("BRG", "MAN", "MAU"), codes(Vessel.getAllVessels()));

        // Vessel types are looked up by id. The full list has two entries, and "Line" comes first.
        assertEquals("Barge", VesselType.getVesselType(2).getDescription());
        assertEquals(2, VesselType.getAllVesselTypes().size());
        assertEquals("Line", ((VesselType) VesselType.getAllVesselTypes().get(0)).getDescription());
    }

    @Test
    public void portsTerminalsAndBerths() throws Exception {
        // The padded code " HON " finds the same cached Port as "HON", so codes are trimmed before
        // the lookup.
        Port hon = Port.getPortByCode(" HON ");
        assertEquals("Honolulu", hon.getName());
        assertTrue(hon.isHonolulu());
        assertFalse(hon.isMainLand());
        assertTrue(Port.getPortByRowID(2).isMainLand());
        assertSame(hon, Port.getPortByCode("HON"));
        // All 12 ports of the reference data are returned.
        assertEquals(12, Port.getAllPorts().size());

        Terminal sit = Terminal.getTerminalByCode("SIT");
        assertEquals(hon, sit.getPort());
        assertEquals("TI", Terminal.getTerminalByRowID(2).getCode());
        // Row id 0 matches no terminal and gives null.
        assertNull(Terminal.getTerminalByRowID(0));
        assertEquals(asList("SIT"), codes(hon.getTerminals()));
        Port lax = Port.getPortByCode("LAX");
        assertEquals(asList("TI"), codes(lax.getTerminals()));
        // the full list survives the per-port lookups
        assertEquals(2, Terminal.getAllTerminals().size());

        assertEquals("Pier 51", Berth.getBerthByCode("P51").getName());
        assertEquals(sit, Berth.getBerthByRowID(1).getTerminal());
        assertEquals(asList("P51"), codes(sit.getBerths()));
        assertEquals(asList("B232"), codes(Terminal.getTerminalByCode("TI").getBerths()));
        assertEquals(2, Berth.getAllBerths().size());
    }

    @Test
    public void tradesAndStatuses() throws Exception {
        assertEquals("Guam", Trade.getTrade("U").getDescription());
        // ordered by description
        assertEquals(asList("A", "C", "U", "H", "I"), codes(Trade.getAllTrades()));
        // Trade lookups throw CacheException for an unknown code instead of returning null.
        try {
            Trade.getTrade("Z");
            fail("unknown trade");
        } catch (com.jalretra.cache.CacheException expected) {
        }
        // Lowercase "a" still finds the status described as "Actual".
        assertEquals("Actual", PortEventStatus.getPortEventStatus("a").getDescription());
        assertEquals(asList("A", "E"), codes(PortEventStatus.getAllPortEventStatus()));
    }

    @Test
    public void portProperties() throws Exception {
        Port sea = Port.getPortByCode("SEA");
        // SEA has no properties yet. The insert below becomes visible through the same Port object
        // without looking the port up again.
        assertNull(sea.getPortProperties());
        PortProperties.insertPortProperties(sea, new PortProperties(0xff0000, "y", "N", "Y", "x", new AuditTrail("tester", null, "tester", null)));
        PortProperties pp = sea.getPortProperties();
        assertEquals(0xff0000, pp.getHawaiianColorForPort());
        assertEquals("Y", pp.getDefaultBookingFlag());
        assertEquals("N", pp.getDefaultWebBookingFlag());
        assertNull(pp.getDefaultOperationsFlag());
        assertEquals("tester", pp.getAuditTrail().getCreator());

        pp.setDefaultWebBookingFlag("Y");
        pp.setHawaiianColorForPort(7);
        pp.setAuditTrail(new AuditTrail("tester", null, "editor", null));
        // updatePortProperties writes the changed color, web flag and modifier. loadPortProperties
        // then reads them back from the stored row by the port's row id.
        PortProperties.updatePortProperties(sea, pp);
        PortProperties again = PortProperties.loadPortProperties(sea.getRowID());
        assertEquals(7, again.getHawaiianColorForPort());
        assertEquals("Y", again.getDefaultWebBookingFlag());
        assertEquals("editor", again.getAuditTrail().getModifier());
    }

    @Test
    public void vesselProperties() throws Exception {
        Vessel mau = Vessel.getVesselByCode("MAU");
        assertNull(mau.getVesselProperties());
        VesselProperties vp = new VesselProperties();
        // Values are stored under string keys through typed setters. CONSISTS_PREFIX plus a name
        // adds a consists entry, which is what hasConsists reports on.
        vp.setString(VesselProperties.DEFAULT_TRADE_ROUTE_CODE, "H");
        vp.setInt(VesselProperties.DISPLAY_CAPTAIN_ON_LINE, 2);
        vp.setBoolean(VesselProperties.CONSISTS_PREFIX + "Autos", true);
        VesselProperties.saveVesselProperties(mau, vp);

        VesselProperties loaded = mau.getVesselProperties();
        assertEquals("H", loaded.getString(VesselProperties.DEFAULT_TRADE_ROUTE_CODE));
        assertEquals(2, loaded.getInt(VesselProperties.DISPLAY_CAPTAIN_ON_LINE));
        assertTrue(loaded.hasConsists());
        // loadVesselProperties hands back the same object that getVesselProperties cached for MAU.
        assertSame(loaded, VesselProperties.loadVesselProperties(mau.getRowID()));

        // saving replaces the stored set and drops the cached one
        loaded.remove(VesselProperties.DISPLAY_CAPTAIN_ON_LINE);
        // After the removal, the stored set has two rows (trade route and consists). A missing int
        // key reads back as 0.
        VesselProperties.saveVesselProperties(mau, loaded);
        assertEquals(2, StandIn.rows("fss", "select name from mt_vessel_property where vessel_id = 2").size());
        assertEquals(0, mau.getVesselProperties().getInt(VesselProperties.DISPLAY_CAPTAIN_ON_LINE));
    }

    @Test
    public void vesselPortProperties() throws Exception {
        Vessel man = Vessel.getVesselByCode("MAN");
        Port oak = Port.getPortByCode("OAK");
        // No vessel-port row exists yet for MAN at OAK, so the load gives null.
        assertNull(VesselPortProperties.loadVesselPortProperties(man.getRowID(), oak.getRowID()));

        VesselPortProperties vpp = new VesselPortProperties();
        vpp.setDefaultBookingFlag("Y");
        vpp.setDefaultOperationsFlag("n");
        // The first save inserts a row and writes its new id back into vpp.
        VesselPortProperties.saveVesselPortProperties(man, oak, vpp, "tester");
        assertTrue(vpp.getRowID() > 0);

        VesselPortProperties loaded = VesselPortProperties.loadVesselPortProperties(man.getRowID(), oak.getRowID());
        assertEquals(vpp.getRowID(), loaded.getRowID());
        // The color was never set, so it reads back as 0xffffff. The lowercase "n" comes back as
        // "N".
        assertEquals(0xffffff, loaded.getHawaiianColorForPort());
        assertEquals("N", loaded.getDefaultOperationsFlag());

        loaded.setDefaultBookingFlag("N");
        // Saving the loaded object for the same pair updates its row, so the table still holds
        // exactly one row afterwards.
        VesselPortProperties.saveVesselPortProperties(man, oak, loaded, "editor");
        assertEquals("N", VesselPortProperties.loadVesselPortProperties(man.getRowID(), oak.getRowID()).getDefaultBookingFlag());
        assertEquals(1, StandIn.rows("fss", "select 1 from mz_vessel_port_property").size());
    }

    @Test
    public void vesselCapacityOnTheMainframe() throws Exception {
        // One TEU capacity row for MAN makes its capacity valid. MAU gets no row here and stays
        // invalid.
        StandIn.sql("mainframe", "insert into MFREG.VACP (VACP_FK1_VESS_CODE, VACP_CAP_TYPE_CODE, VACP_QUANTITY) values ('MAN', 'TEU', 1200)");
        assertTrue(Vessel.getVesselByCode("MAN").isVesselCapacityValid());
        assertFalse(Vessel.getVesselByCode("MAU").isVesselCapacityValid());
    }
}
