/*
 * Tests virtual port rules: data() adds ANY port and vessel rows, rule() builds and inserts one
 * rule with virtual port NAW, and the main test inserts three rules and then checks what is
 * stored, filtering, the best-match lookup from explicit ports and from a schedule, an update and
 * a delete. The asserts depend on that order, since the update deactivates MAN's rule and the
 * delete removes the inactive one. The second test checks that an unknown id is refused.
 */
package com.jalretra.sched.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jalretra.ResourceAccessException;
import com.jalretra.StandIn;
import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.VoyageID;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Virtual port rules (VSS_VIRTUAL_PORT_RULE_MZ) through PortRule: insert with ANY for empty slots,
 * the filtered list, the scored best match (in a schedule too), update and delete.
 */
public class PortRuleTest {

    @BeforeClass
    public static void data() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/reference.sql'");
        // Rows coded ANY must exist because insert stores ANY for empty slots and reading a rule
        // back returns the ANY port itself.
        StandIn.sql("fss", "INSERT INTO MZ_PORT (PORT_ID, CODE, NAME) VALUES (99, 'ANY', 'Any port')");
        StandIn.sql("fss", "INSERT INTO MZ_VESSEL (VESSEL_ID, CODE, NAME, VESSEL_TYPE_ID) VALUES (99, 'ANY', 'ANY VESSEL', 1)");
    }

    private static Port port(String code) throws Exception {
        return Port.getPortByCode(code);
    }

    /**
     * A null vessel or port leaves that slot empty, so insert stores it as ANY; create and
     * last-update user are given the same value.
     */
    private static PortRule rule(String vessel, String curr, String next, String prev, String voyage, boolean active,
            int departureOffset) throws Exception {
        PortRule r = new PortRule();
        r.setVirtualPort(port("NAW"));
        r.setVessel(vessel == null ? null : Vessel.getVesselByCode(vessel));
        r.setCurrentPort(curr == null ? null : port(curr));
        r.setNextPort(next == null ? null : port(next));
        r.setPreviousPort(prev == null ? null : port(prev));
        r.setVoyage(voyage);
        r.setActive(active);
        r.setDepartureOffset(departureOffset);
        r.setCreateUser("jdoe");
        r.setLastUpdateUser("jdoe");
        // insert assigns the row id checked below and used by every later lookup.
        r.insert();
        return r;
    }

    @Test
    public void rulesAreKeptAndMatched() throws Exception {
        Vessel man = Vessel.getVesselByCode("MAN");
        Vessel mau = Vessel.getVesselByCode("MAU");
        // MAN at HON bound for LAX, from any port
        PortRule manRule = rule("MAN", "HON", "LAX", null, null, true, 2);
        // any vessel at HON on voyage 120, any next and previous port
        PortRule voyageRule = rule(null, "HON", null, null, "120", true, 1);
        // an inactive rule for MAN from SEA
        PortRule inactive = rule("MAN", "HON", "LAX", "SEA", null, false, 1);

        assertEquals(true, manRule.getRowID() > 0);
        assertEquals(3, PortRule.getAllScheduleRules().size());
        // the empty slots were stored as ANY
        Object[] row = StandIn.rows("fss", "SELECT VESSEL_CODE, NEXT_PORT_CODE, PREVIOUS_PORT_CODE, IS_ACTIVE, VOYAGE"
                + " FROM VSS_VIRTUAL_PORT_RULE_MZ WHERE RULE_ID = ?", voyageRule.getRowID()).get(0);
        // Joining the five columns with '|' lets one assert check them all: vessel, next and
        // previous port stored as ANY, active as 'Y', voyage 120.
        assertEquals("ANY|ANY|ANY|Y|120", row[0] + "|" + row[1] + "|" + row[2] + "|" + row[3] + "|" + row[4]);

        // filtering includes inactive rules, and ANY in a rule matches every argument
        assertEquals(3, PortRule.getFilteredRules(man, port("HON"), null, null).size());
        // For MAU only the voyage rule remains: MAN's rules fail on vessel, and the voyage rule's
        // ANY next port accepts LAX.
        List forMau = PortRule.getFilteredRules(mau, port("HON"), port("LAX"), null);
        assertEquals(1, forMau.size());
        assertEquals(voyageRule.getRowID(), ((PortRule) forMau.get(0)).getRowID());
        // No rule has LAX as its current port.
        assertEquals(0, PortRule.getFilteredRules(null, port("LAX"), null, null).size());

        // the inactive SEA rule is skipped; MAN's rule matches through its ANY previous port
        assertEquals(manRule.getRowID(), PortRule.getAssociatedRule(man, null, port("HON"), port("LAX"), port("SEA")).getRowID());
        // Voyage 120 selects the voyage rule for MAU, and its ANY next port accepts OAK.
        assertEquals(voyageRule.getRowID(), PortRule.getAssociatedRule(mau, "120", port("HON"), port("OAK"), port("SEA")).getRowID());
        // Voyage 121 differs from the rule's 120 and no other rule covers MAU, so no rule is
        // returned.
        assertNull(PortRule.getAssociatedRule(mau, "121", port("HON"), port("OAK"), port("SEA")));

        // a new HON call between MAN's SEA call (voyage 120) and its LAX call
        Schedule sched = new Schedule();
        sched.setVessel(man);
        PortEvent seaArr = new ArrivalEvent(1, port("SEA"), null, null, null, man, null, day(1), null, null, null, null);
        PortEvent seaDep = new DepartureEvent(1, port("SEA"), null, null, null, man, null, day(2), null, null, null, null);
        seaDep.getVoyages().add(new Voyage(new VoyageID(120, "W")));
        sched.getPortEvents().add(seaArr);
        sched.getPortEvents().add(seaDep);
        sched.getPortEvents().add(new ArrivalEvent(2, port("LAX"), null, null, null, man, null, day(6), null, null, null, null));
        sched.getPortEvents().add(new DepartureEvent(2, port("LAX"), null, null, null, man, null, day(7), null, null, null, null));
        // A HON call on day 4 lies between SEA (days 1-2) and LAX (days 6-7), so the lookup works
        // out previous SEA, next LAX and voyage 120 from the SEA departure, and MAN's active rule
        // matches.
        assertEquals(manRule.getRowID(), PortRule.getAssociatedRule(man, port("HON"), day(4), sched).getRowID());
        // with MAU's schedule the voyage rule applies
        sched.setVessel(mau);
        // With MAU as the vessel, MAN's rules no longer apply and voyage 120 from the SEA
        // departure picks the voyage rule.
        assertEquals(voyageRule.getRowID(), PortRule.getAssociatedRule(mau, port("HON"), day(4), sched).getRowID());

        PortRule stored = PortRule.getPortRule(manRule.getRowID());
        assertEquals("NAW", stored.getVirtualPort().getCode());
        assertEquals(2, stored.getDepartureOffset());
        assertEquals("ANY", stored.getPreviousPort().getCode());
        // Deactivating MAN's rule leaves MAN with no match below: the SEA rule is inactive and the
        // voyage rule needs voyage 120, not null.
        stored.setActive(false);
        stored.setDepartureOffset(3);
        stored.setLastUpdateUser("asmith");
        stored.update();
        PortRule again = PortRule.getPortRule(manRule.getRowID());
        assertEquals(false, again.isActive());
        assertEquals(3, again.getDepartureOffset());
        assertEquals("asmith", again.getLastUpdateUser());
        // update changes the last-update user but keeps the create user.
        assertEquals("jdoe", again.getCreateUser());
        assertNull(PortRule.getAssociatedRule(man, null, port("HON"), port("LAX"), port("SEA")));

        // delete resets the row id to 0 and removes the row from both the rule list and the table.
        inactive.delete();
        assertEquals(0, inactive.getRowID());
        assertEquals(2, PortRule.getAllScheduleRules().size());
        assertEquals(2, StandIn.rows("fss", "SELECT RULE_ID FROM VSS_VIRTUAL_PORT_RULE_MZ").size());
    }

    @Test
    public void anUnknownRuleIdIsRefused() throws Exception {
        // An unknown id throws ResourceAccessException whose message contains the id.
        try {
            PortRule.getPortRule(4711);
            fail("no rule 4711");
        } catch (ResourceAccessException e) {
            assertEquals(true, e.getMessage().indexOf("4711") >= 0);
        }
    }

    /**
     * A fixed calendar time at 08:00 plus n days, so the schedule does not depend on today's date;
     * day(4) falls between day(2) and day(6).
     */
    private static Date day(int n) {
        Calendar c = new GregorianCalendar(2030, Calendar.MARCH, 1, 8, 0);
        c.add(Calendar.DATE, n);
        return c.getTime();
    }
}
