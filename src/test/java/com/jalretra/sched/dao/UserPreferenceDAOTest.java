/*
 * Takes UserPreferenceDAO through insert, lookup, search, update and delete, measuring row counts
 * against the table's starting size because other rows are already there. Three preferences are
 * added for two users. Each write returns the number of rows it changed, which the test checks as
 * 1 or 0. Lookups, duplicate checks and deletes go by user name and preference name, with the
 * value left null.
 */
package com.jalretra.sched.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalretra.sched.UserPreference;

import java.util.List;

import org.junit.Test;

/**
 * Users' preferences (mt_user_prefs, next to the application's own __config and __log4j rows)
 * through UserPreferenceDAO.
 */
public class UserPreferenceDAOTest {

    /**
     * Builds a preference from its key (user and name) plus a value. Lookups pass null for the
     * value.
     */
    private static UserPreference pref(String user, String name, String value) {
        UserPreference p = new UserPreference();
        p.setUserName(user);
        p.setPreferenceName(name);
        p.setPreferenceValue(value);
        return p;
    }

    @Test
    public void preferencesAreKeptPerUser() throws Exception {
        UserPreferenceDAO dao = new UserPreferenceDAO();
        // This is the baseline count, since the table already holds the application's own rows.
        int before = dao.getAllList().size();
        assertEquals(1, dao.insert(pref("jdoe", "startPort", "HON")));
        assertEquals(1, dao.insert(pref("jdoe", "rowsPerPage", "20")));
        assertEquals(1, dao.insert(pref("asmith", "startPort", "LAX")));

        // the check a caller makes before adding one again
        assertEquals(true, dao.isDuplicate(pref("jdoe", "startPort", "OAK")));
        // Returns false because jdoe never stored homeTrade, even though jdoe has other
        // preferences.
        assertEquals(false, dao.isDuplicate(pref("jdoe", "homeTrade", null)));
        assertEquals("HON", dao.getUserPreference(pref("jdoe", "startPort", null)).getPreferenceValue());

        // The raw List holds UserPreference objects. The last entry is jdoe's startPort and the
        // third from the end is asmith's.
        List all = dao.getAllList();
        assertEquals(before + 3, all.size());
        // ordered by user and preference: __config, __log4j, asmith, jdoe
        assertEquals("startPort", ((UserPreference) all.get(all.size() - 1)).getPreferenceName());
        assertEquals("asmith", ((UserPreference) all.get(all.size() - 3)).getUserName());
        // A partial user name with an empty preference name finds both of jdoe's rows, with
        // rowsPerPage first.
        List jdoe = dao.getSearchList(pref("jd", "", null));
        assertEquals(2, jdoe.size());
        assertEquals("rowsPerPage", ((UserPreference) jdoe.get(0)).getPreferenceName());
        // A partial preference name with an empty user matches startPort for both jdoe and asmith.
        assertEquals(2, dao.getSearchList(pref("", "start", null)).size());
        assertEquals("MFREG", dao.getUserPreference(pref("__config", "mfRegion", null)).getPreferenceValue());

        assertEquals(1, dao.update(pref("jdoe", "startPort", "OAK")));
        assertEquals("OAK", dao.getUserPreference(pref("jdoe", "startPort", null)).getPreferenceValue());
        assertEquals("LAX", dao.getUserPreference(pref("asmith", "startPort", null)).getPreferenceValue());
        // Updating a key that was never stored changes nothing and returns 0 instead of failing.
        assertEquals(0, dao.update(pref("nobody", "startPort", "SEA")));

        assertEquals(1, dao.delete(pref("jdoe", "rowsPerPage", null)));
        // A second delete of the same key finds no row and returns 0.
        assertEquals(0, dao.delete(pref("jdoe", "rowsPerPage", null)));
        assertNull(dao.getUserPreference(pref("jdoe", "rowsPerPage", null)));
        assertEquals(before + 2, dao.getAllList().size());
    }
}
