/*
 * Seeds city names and print-format rows for trades H and U in the dataload database once for the
 * class. The first test reads a section's offsets by trade, direction and arrival or departure,
 * saves changed offsets, and takes a trade's master list through insert, update and delete. names
 * flattens a list into city=offset pairs so a whole list is checked in one comparison. The second
 * test checks city codes against the seeded data.
 */
package com.jalretra.sched.offsets;

import static org.junit.Assert.assertEquals;

import com.jalretra.StandIn;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Schedule print offsets (PF_VVD_PDF_FORMAT joined with NEQ_CITY, dataload database) through
 * ScheduleOffset: a section's offsets, the master list of a trade, their changes, and the city
 * code check.
 */
public class ScheduleOffsetTest {

    @BeforeClass
    public static void data() throws Exception {
        // Four cities are seeded, and XXXX is not one of them.
        StandIn.sql("dataload", "INSERT INTO NEQ_CITY (CITY_CODE, CITY_NAME) VALUES ('HON', 'Honolulu'),"
                + " ('NAW', 'Nawiliwili'), ('LAX', 'Los Angeles'), ('OAK', 'Oakland')");
        // Trade H westbound arrivals get HON, NAW twice (orders 2 and 3), and a hidden XXXX row
        // with a message. H westbound departures get LAX. Trade U gets one HON row with offset 4.
        StandIn.sql("dataload", "INSERT INTO PF_VVD_PDF_FORMAT (PVPF_TRADE, PVPF_DIR, PVPF_ARR_DEP, PVPF_CITY_CODE,"
                + " PVPF_ORDER, PVPF_OFFSET, PVPF_OFFSET_PORT, PVPF_DISPLAY, PVPF_MESSAGE) VALUES"
                + " ('H', 'W', 'A', 'HON', 1, 0, NULL, 'Y', NULL),"
                + " ('H', 'W', 'A', 'NAW', 2, 1, 'HON', 'Y', NULL),"
                + " ('H', 'W', 'A', 'NAW', 3, 2, 'HON', 'Y', NULL),"
                + " ('H', 'W', 'A', 'XXXX', 9, 0, NULL, 'N', 'Ask the Hawaii desk'),"
                + " ('H', 'W', 'D', 'LAX', 1, 0, NULL, 'Y', NULL),"
                + " ('U', 'W', 'A', 'HON', 1, 4, NULL, 'Y', NULL)");
    }

    /**
     * Builds city=offset pairs joined by a comma and space; an empty list gives an empty string.
     */
    private static String names(List offsets) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < offsets.size(); i++) {
            ScheduleOffset o = (ScheduleOffset) offsets.get(i);
            sb.append(i == 0 ? "" : ", ").append(o.getCityName()).append('=').append(o.getOffsetTime());
        }
        return sb.toString();
    }

    @Test
    public void offsetsAreReadAndChanged() throws Exception {
        List section = ScheduleOffset.getScheduleOffsets("H", "W", "A");
        // the two Nawiliwili calls are told apart; the XXXX default has no city and is left out
        assertEquals("Honolulu=0, Nawiliwili I=1, Nawiliwili II=2", names(section));
        // The id joins trade, direction, arrival or departure, and city code, then a space and the
        // order: H, W, A, HON and 1 give "HWAHON 1".
        assertEquals("HWAHON 1", ((ScheduleOffset) section.get(0)).getId());

        // Index 2 is the second Nawiliwili call.
        ScheduleOffset second = (ScheduleOffset) section.get(2);
        second.setOffsetTime(5);
        // The whole section is saved. Reading it back shows the new 5, with the other two offsets
        // as seeded.
        ScheduleOffset.updateScheduleOffsets(section);
        assertEquals("Honolulu=0, Nawiliwili I=1, Nawiliwili II=5", names(ScheduleOffset.getScheduleOffsets("H", "W", "A")));
        // an offset built from its id, as a form posts it back
        List posted = new java.util.ArrayList();
        // Only an id and a new offset are given. The id alone selects the row to change.
        posted.add(new ScheduleOffset("HWAHON 1", 1));
        ScheduleOffset.updateScheduleOffsets(posted);
        assertEquals("Honolulu=1, Nawiliwili I=1, Nawiliwili II=5", names(ScheduleOffset.getScheduleOffsets("H", "W", "A")));
        // Trade U's HON row is untouched by the H change, because the id includes the trade.
        assertEquals("Honolulu=4", names(ScheduleOffset.getScheduleOffsets("U", "W", "A")));

        // the master list of trade H: every section, the default row named ANY
        List master = ScheduleOffset.getMasterScheduleOffsets("H");
        // In the master list the XXXX row shows as ANY, placed between the westbound arrival and
        // departure rows.
        assertEquals("Honolulu=1, Nawiliwili I=1, Nawiliwili II=5, ANY=0, Los Angeles=0", names(master));
        ScheduleOffset any = (ScheduleOffset) master.get(3);
        assertEquals(false, any.isDisplayable());
        assertEquals("Ask the Hawaii desk", any.getMessage());
        assertEquals("HON", ((ScheduleOffset) master.get(1)).getOffsetPort());

        // a new eastbound departure section for trade H
        ScheduleOffset oak = new ScheduleOffset("H", "E", "D", "Oakland", "OAK", 0, 1, "", true, "");
        ScheduleOffset.insertMasterScheduleOffset(oak);
        master = ScheduleOffset.getMasterScheduleOffsets("H");
        // The new row reads back as Oakland=0 at the head of the master list.
        assertEquals("Oakland=0, Honolulu=1, Nawiliwili I=1, Nawiliwili II=5, ANY=0, Los Angeles=0", names(master));

        // the default row shown again, with a day more
        any = (ScheduleOffset) master.get(4);
        // ANY is at index 4 now because the Oakland row moved it down one place.
        any.setDisplayable(true);
        any.setMessage(null);
        any.setOffsetTime(1);
        // Saving the whole master list writes the default row's display flag, message and offset.
        ScheduleOffset.updateMasterScheduleOffsets(master);
        master = ScheduleOffset.getMasterScheduleOffsets("H");
        any = (ScheduleOffset) master.get(4);
        assertEquals(true, any.isDisplayable());
        assertEquals(1, any.getOffsetTime());

        // Both indexes refer to the list read before the deletes, so index 4 is still the ANY row.
        // Seven rows less two leaves the five counted below.
        ScheduleOffset.deleteMasterScheduleOffset((ScheduleOffset) master.get(0));
        ScheduleOffset.deleteMasterScheduleOffset((ScheduleOffset) master.get(4));
        assertEquals("Honolulu=1, Nawiliwili I=1, Nawiliwili II=5, Los Angeles=0", names(ScheduleOffset.getMasterScheduleOffsets("H")));
        assertEquals(5, StandIn.rows("dataload", "SELECT * FROM PF_VVD_PDF_FORMAT").size());
    }

    @Test
    public void cityCodesAreChecked() throws Exception {
        // Surrounding spaces and letter case do not matter. "xxxx" passes even though NEQ_CITY has
        // no such city, matching the default row's code. ZZZ appears nowhere in the seeded data
        // and fails.
        assertEquals(true, ScheduleOffset.validateCityCode("NAW"));
        assertEquals(true, ScheduleOffset.validateCityCode(" NAW "));
        assertEquals(true, ScheduleOffset.validateCityCode("xxxx"));
        assertEquals(false, ScheduleOffset.validateCityCode("ZZZ"));
    }
}
