package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Stand-ins for the stored procedures and Oracle functions the project calls, bound into H2 with
 * CREATE ALIAS by Schemas.
 */
public class Procedures {

    /**
     * truncate_table(name): empties the named itinerary table and records the time, as Oracle
     * records a table's last DDL time (SWITCH_TABLE.LAST_DDL_TIME).
     */
    public static void truncateTable(Connection conn, String table) throws SQLException {
        if (!table.matches("[A-Za-z0-9_]+")) {
            throw new SQLException("not a table name: " + table);
        }
        PreparedStatement ps = conn.prepareStatement(
                "update SWITCH_TABLE set LAST_DDL_TIME = ? where TABLE_NAME = upper(?)");
        ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
        ps.setString(2, table);
        ps.executeUpdate();
        ps.close();
        Statement st = conn.createStatement();
        st.execute("truncate table PUBLIC." + table);
        st.close();
        conn.commit();
    }

    /**
     * switch_table_pkg.activate_table(base): the inactive itinerary table becomes the active one
     * and the other way round; the synonym named base points at the new active table.
     */
    public static void activateTable(Connection conn, String base) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("update SWITCH_TABLE set ACTIVE_IND = "
                + "case ACTIVE_IND when 'A' then 'I' else 'A' end where BASE_NAME = upper(?)");
        ps.setString(1, base);
        if (ps.executeUpdate() == 0) {
            throw new SQLException("no itinerary tables for " + base);
        }
        ps.close();
        ps = conn.prepareStatement("select TABLE_NAME from SWITCH_TABLE where BASE_NAME = upper(?) and ACTIVE_IND = 'A'");
        ps.setString(1, base);
        ResultSet rs = ps.executeQuery();
        rs.next();
        String active = rs.getString(1);
        rs.close();
        ps.close();
        Statement st = conn.createStatement();
        st.execute("create or replace synonym PUBLIC." + base.toUpperCase() + " for PUBLIC." + active);
        st.close();
        conn.commit();
    }

    /** MT_OWNER.VESSEL_INTERFACE_PKG.vessel_interface_process: records that it was told. */
    public static void vesselInterfaceProcess(Connection conn) throws SQLException {
        Statement st = conn.createStatement();
        st.execute("insert into VESSEL_INTERFACE_PKG.NOTIFICATION values (current_timestamp)");
        st.close();
    }

    /** Oracle's TO_NUMBER: null stays null; text that is no number raises an error. */
    public static BigDecimal toNumber(String s) throws SQLException {
        if (s == null) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("ORA-01722: invalid number: " + s);
        }
    }
}
