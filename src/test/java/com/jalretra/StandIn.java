package com.jalretra;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * Test data in the stand-in databases ("fss", "dataload", "mainframe"), through the same driver
 * the project's own connections use.
 */
public class StandIn {

    public static Connection connect(String db) throws Exception {
        return DriverManager.getConnection("jdbc:standin:" + db, "sa", "");
    }

    /** Runs one statement with its parameters and commits. */
    public static int sql(String db, String sql, Object... args) throws Exception {
        Connection c = connect(db);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            int n = ps.executeUpdate();
            c.commit();
            return n;
        } finally {
            c.close();
        }
    }

    /** The rows of a query, each as an Object[]. */
    public static List<Object[]> rows(String db, String sql, Object... args) throws Exception {
        Connection c = connect(db);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            List<Object[]> out = new ArrayList<Object[]>();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                out.add(row);
            }
            return out;
        } finally {
            c.close();
        }
    }

    /** Today plus days, at the hour. */
    public static Timestamp at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTimeInMillis());
    }

    /** One Hawaii port call on FSS: its arrival and departure rows share the port event id. */
    public static void portCall(int id, int vessel, int port, Timestamp arr, Timestamp dep) throws Exception {
        String sql = "INSERT INTO MT_PORT_EVENT (PORT_EVENT_ID, EVENT_TYPE_CODE, PORT_ID, VESSEL_ID, DATE_TIME, "
                + "PORT_EVENT_STATUS_CODE, TRADE_ROUTE_CODE) VALUES (?, ?, ?, ?, ?, 'E', 'H')";
        sql("fss", sql, id, "A", port, vessel, arr);
        sql("fss", sql, id, "D", port, vessel, dep);
    }

    /** Runs a SQL script from the test classpath. */
    public static void script(String db, String resource) throws Exception {
        Connection c = connect(db);
        try {
            RunScript.execute(c, new InputStreamReader(StandIn.class.getResourceAsStream(resource), "UTF-8"));
            c.commit();
        } finally {
            c.close();
        }
    }
}
