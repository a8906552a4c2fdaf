package standin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.RunScript;

/**
 * Stand-in for the databases' own set-up: a fresh H2 database gets the schema that ships with
 * the main code (db/NAME.sql, then db/NAME-settings.sql), the stored procedures that stand in
 * for Oracle's packages, and the folders that the directory settings name.
 */
class Schemas {

    static void create(Connection conn, String name) throws SQLException {
        Statement st = conn.createStatement();
        try {
            ResultSet rs = st.executeQuery("select count(*) from information_schema.tables "
                    + "where table_schema <> 'INFORMATION_SCHEMA'");
            rs.next();
            boolean fresh = rs.getInt(1) == 0;
            rs.close();
            if (!fresh) {
                return;
            }
            run(conn, "db/" + name + ".sql", true);
            run(conn, "db/" + name + "-settings.sql", false);
            if ("fss".equals(name)) {
                st.execute("create schema if not exists VESSEL_INTERFACE_PKG");
                st.execute("create table VESSEL_INTERFACE_PKG.NOTIFICATION (NOTIFIED_AT timestamp)");
                st.execute("create alias VESSEL_INTERFACE_PKG.VESSEL_INTERFACE_PROCESS for \"standin.Procedures.vesselInterfaceProcess\"");
                makeDirectories(conn);
            } else if ("dataload".equals(name)) {
                st.execute("create alias TRUNCATE_TABLE for \"standin.Procedures.truncateTable\"");
                st.execute("create schema if not exists SWITCH_TABLE_PKG");
                st.execute("create alias SWITCH_TABLE_PKG.ACTIVATE_TABLE for \"standin.Procedures.activateTable\"");
            }
            if (!"mainframe".equals(name)) {
                st.execute("create alias if not exists TO_NUMBER for \"standin.Procedures.toNumber\"");
            }
            conn.commit();
        } finally {
            st.close();
        }
    }

    private static void run(Connection conn, String resource, boolean required) throws SQLException {
        InputStream in = Schemas.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            if (required) {
                throw new SQLException("stand-in schema " + resource + " is not on the classpath");
            }
            return;
        }
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            RunScript.execute(conn, reader);
            reader.close();
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
    }

    /** The folders (paths) named by the __config settings ending in "Dir". */
    private static void makeDirectories(Connection conn) throws SQLException {
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("select pref_value from mt_user_prefs "
                + "where user_name = '__config' and pref_name like '%Dir' and pref_value like '%/%'");
        while (rs.next()) {
            if (rs.getString(1) != null) {
                new File(rs.getString(1)).mkdirs();
            }
        }
        rs.close();
        st.close();
    }
}
