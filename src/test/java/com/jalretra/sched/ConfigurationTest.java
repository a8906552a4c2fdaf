/*
 * Checks that settings stored as rows in mt_user_prefs reach the program:
 * ConfigProps.loadProperties turns the "__config" rows into static getters,
 * Log4JProperties.loadProperties applies the "__log4j" rows to logger levels, and DBProperties
 * saves and loads one user's rows. Each test changes the shared database first and loads
 * afterwards, since the loaded values are only what the rows held at load time.
 */
package com.jalretra.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.utils.DBProperties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * W1: the settings in mt_user_prefs: ConfigProps ("__config"), Log4JProperties ("__log4j") and
 * utils.DBProperties (any user's preferences).
 */
public class ConfigurationTest {

    @Test
    public void configPropsLoadTheConfigRows() throws Exception {
        // The update must come before loadProperties, because the getters return what was loaded,
        // not what the table holds now.
        StandIn.sql("fss", "update mt_user_prefs set pref_value = '0730' where user_name = '__config' and pref_name = 'lrCutoff1'");
        ConfigProps.loadProperties();
        assertEquals("MFREG", ConfigProps.getRegion());
        assertEquals("target/pf/proforma.txt", ConfigProps.getPfFile());
        assertEquals("target/pf/proof", ConfigProps.getPfProofDir());
        // The stored "0730" comes back as minutes past midnight: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, ConfigProps.getLrCutoff1());
        assertEquals(16 * 60, ConfigProps.getLrCutoff3());
        assertEquals(42, ConfigProps.getMsEndOffset());
        assertTrue(ConfigProps.isWSCacheEnabled());
        assertFalse(ConfigProps.isDebugWSCacheEnabled());
        assertFalse(ConfigProps.isForcePublishEnabled());
        // getValue reads any key by name, including ones with no typed getter, and gives null for
        // a key with no row.
        assertEquals("target/pf/out", ConfigProps.getValue("pfOutputDir"));
        assertNull(ConfigProps.getValue("noSuchKey"));

        // A system property of this name takes precedence over the loaded region while it is set;
        // clearing it in finally keeps it from reaching later tests in the same JVM.
        System.setProperty("com.jalretra.config.mfRegion", "OTHER");
        try {
            assertEquals("OTHER", ConfigProps.getRegion());
        } finally {
            System.clearProperty("com.jalretra.config.mfRegion");
        }
    }

    @Test
    public void log4jSettingsOverrideTheFile() throws Exception {
        // Only this logger gets a row, so the other two keep the WARN and INFO levels expected
        // from the file.
        StandIn.sql("fss", "insert into mt_user_prefs (user_name, pref_name, pref_value) values ('__log4j', 'log4j.logger.com.jalretra.cache', 'DEBUG')");
        Log4JProperties.loadProperties();
        assertEquals(Level.DEBUG, Logger.getLogger("com.jalretra.cache").getLevel());
        assertEquals(Level.WARN, Logger.getLogger("org.hibernate").getLevel());
        assertEquals(Level.INFO, Logger.getRootLogger().getLevel());
    }

    @Test
    public void dbPropertiesSaveAndLoadAUsersPreferences() throws Exception {
        DBProperties prefs = new DBProperties("tester");
        prefs.setProperty("report.sort", "vessel");
        prefs.setProperty("report.page", "2");
        // An empty value is not stored as a row, so it loads back as null rather than "".
        prefs.setProperty("empty", "");
        prefs.save();

        DBProperties loaded = new DBProperties("tester");
        loaded.load();
        assertEquals("vessel", loaded.getProperty("report.sort"));
        assertEquals("2", loaded.getProperty("report.page"));
        assertNull(loaded.getProperty("empty"));

        // a save replaces the user's rows and leaves the other users' alone
        loaded.setProperty("report.page", "");
        // Setting report.page to "" removes its row on save, leaving only report.sort: one row for
        // this user.
        loaded.save();
        assertEquals(1, StandIn.rows("fss", "select 1 from mt_user_prefs where user_name = 'tester'").size());
        // Loading "__config" afterwards shows the save did not delete other users' rows.
        DBProperties config = new DBProperties("__config");
        config.load();
        assertEquals("MFREG", config.getProperty("mfRegion"));

        // An eleven-character name is rejected by the constructor itself, before any load or save.
        try {
            new DBProperties("elevenchars");
            fail("user names are at most 10 characters");
        } catch (IllegalArgumentException expected) {
        }
    }
}
