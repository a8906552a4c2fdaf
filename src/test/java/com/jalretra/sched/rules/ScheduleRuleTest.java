/*
 * Tests vessel schedule rules: data() adds ANY port and vessel rows, and one test adds two rules,
 * then lists and filters them, looks up the best match with ANY wildcards, builds triangulated
 * voyage lists, updates one rule and deletes the other. Later asserts depend on earlier steps: the
 * triangulated voyage moves from 122W to 124W only after the update, and the OAK lookup fails only
 * after the delete. A second test checks that an unknown id is refused.
 */
package com.jalretra.sched.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jalretra.ResourceAccessException;
import com.jalretra.StandIn;
import com.jalretra.audit.AuditTrail;
import com.jalretra.sched.Port;
import com.jalretra.sched.Trade;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.VoyageID;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Vessel schedule rules (mt_vessel_schedule_rule) through ScheduleRule: add, list and filter, the
 * best-match lookup with its ANY wildcards, triangulated voyages, update and delete.
 */
public class ScheduleRuleTest {

    @BeforeClass
    public static void data() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        // Rules refer to wildcard slots through these ANY rows, so they must exist before any rule
        // is added.
        StandIn.sql("fss", "INSERT INTO MZ_PORT (PORT_ID, CODE, NAME) VALUES (99, 'ANY', 'Any port')");
        StandIn.sql("fss", "INSERT INTO MZ_VESSEL (VESSEL_ID, CODE, NAME, VESSEL_TYPE_ID) VALUES (99, 'ANY', 'ANY VESSEL', 1)");
    }

    private static Port port(String code) throws Exception {
        return Port.getPortByCode(code);
    }

    @Test
    public void rulesAreKeptLookedUpAndTriangulate() throws Exception {
        Vessel man = Vessel.getVesselByCode("MAN");
        Vessel any = Vessel.getVesselByCode("ANY");
        Trade h = Trade.getTrade("H");

        // MAN from HON to LAX after any port: eastbound, and 2 voyages on westbound
        ScheduleRule manRule = ScheduleRule.addScheduleRule(man, port("ANY"), port("HON"), port("LAX"), h,
                "E", "W", 2, "", 0, "Mainland rule", new AuditTrail("jdoe", new Date()));
        // any vessel from HON to OAK after any port: not triangulating
        ScheduleRule anyRule = ScheduleRule.addScheduleRule(any, port("ANY"), port("HON"), port("OAK"), h,
                "E", "", 0, "", 0, "Oakland rule", new AuditTrail("jdoe", new Date()));

        List all = ScheduleRule.getAllScheduleRules();
        assertEquals(2, all.size());
        // ordered by trade, vessel code, current and next port: ANY before MAN
        assertEquals(anyRule.getRowID(), ((ScheduleRule) all.get(0)).getRowID());
        assertEquals(manRule.getRowID(), ((ScheduleRule) all.get(1)).getRowID());
        // On insert the audit trail's user is also stored as MODIFIED_BY.
        assertEquals("jdoe", StandIn.rows("fss", "SELECT MODIFIED_BY FROM MT_VESSEL_SCHEDULE_RULE WHERE VESSEL_SCHEDULE_RULE_ID = ?",
                manRule.getRowID()).get(0)[0]);

        // Null arguments do not filter, so trade H with current port HON returns both rules.
        assertEquals(2, ScheduleRule.getScheduleRules(h, null, port("HON"), null).size());
        List manOnly = ScheduleRule.getScheduleRules(null, man, null, null);
        assertEquals(1, manOnly.size());
        assertEquals("Mainland rule", ((ScheduleRule) manOnly.get(0)).getDescription());
        // Trade U has no rules and yields an empty list.
        assertEquals(0, ScheduleRule.getScheduleRules(Trade.getTrade("U"), null, null, null).size());

        // a previous port of SEA falls back to the rule for any previous port
        ScheduleRule found = ScheduleRule.getAssociatedRule(man, port("HON"), port("LAX"), port("SEA"), h);
        assertEquals(manRule.getRowID(), found.getRowID());
        // another vessel and no previous port: the any-vessel, any-port rule
        found = ScheduleRule.getAssociatedRule(Vessel.getVesselByCode("MAU"), port("HON"), port("OAK"), null, h);
        assertEquals(anyRule.getRowID(), found.getRowID());
        // no rule for HON to GUM
        assertNull(ScheduleRule.getAssociatedRule(man, port("HON"), port("GUM"), null, h));

        Voyage primary = new Voyage(new VoyageID(120, "E"), true, true, false, true, new AuditTrail());
        // MAN's rule adds increment 2 in direction W to primary 120E, giving 122W, marked pro
        // forma and not web bookable; the primary itself stays first.
        List voyages = ScheduleRule.getVoyageListFromPrimary(primary, man, port("HON"), port("LAX"), port("SEA"), h);
        assertEquals(2, voyages.size());
        assertSame(primary, voyages.get(0));
        Voyage tri = (Voyage) voyages.get(1);
        assertEquals(new VoyageID(122, "W"), tri.getVoyageID());
        assertEquals(true, tri.isProForma());
        assertEquals(false, tri.isWebBookable());
        // The OAK rule has no triangulation, so only the primary is returned.
        assertEquals(1, ScheduleRule.getVoyageListFromPrimary(primary, man, port("HON"), port("OAK"), null, h).size());

        // a rule read back from the database, changed and saved
        ScheduleRule stored = ScheduleRule.getScheduleRule(manRule.getRowID());
        assertEquals("LAX", stored.getNextPort().getCode());
        assertEquals(2, stored.getTriIncrement1());
        // With increment 4, the triangulated voyage from 120E becomes 124W, as checked below.
        stored.setTriIncrement1(4);
        stored.setDescription("Mainland rule, 4 on");
        stored.update("asmith");
        ScheduleRule again = ScheduleRule.getScheduleRule(manRule.getRowID());
        assertEquals(4, again.getTriIncrement1());
        // update records the new modifier and keeps the creator.
        assertEquals("asmith", again.getAuditTrail().getModifier());
        assertEquals("jdoe", again.getAuditTrail().getCreator());
        voyages = ScheduleRule.getVoyageListFromPrimary(primary, man, port("HON"), port("LAX"), null, h);
        assertEquals(new VoyageID(124, "W"), ((Voyage) voyages.get(1)).getVoyageID());

        // After the delete no rule covers HON to OAK, so the lookup below returns null.
        anyRule.delete();
        assertEquals(0, anyRule.getRowID());
        assertEquals(1, ScheduleRule.getAllScheduleRules().size());
        assertNull(ScheduleRule.getAssociatedRule(man, port("HON"), port("OAK"), null, h));
    }

    @Test
    public void anUnknownRuleIdIsRefused() throws Exception {
        try {
            // An unknown id throws ResourceAccessException whose message contains the id.
            ScheduleRule.getScheduleRule(4711);
            fail("no rule 4711");
        } catch (ResourceAccessException e) {
            assertEquals(true, e.getMessage().indexOf("4711") >= 0);
        }
    }
}
