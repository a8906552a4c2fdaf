package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-ins for the stored procedures and Oracle functions the project calls, bound into H2 with
 * CREATE ALIAS by Schemas.
 */
public class Procedures {

    /** truncate_table(name): empties the named table. */
    public static void truncateTable(Connection conn, String table) throws SQLException {
        if (!table.matches("[A-Za-z0-9_.]+")) {
            throw new SQLException("not a table name: " + table);
        }
        Statement st = conn.createStatement();
        st.execute("delete from " + table);
        st.close();
    }

    /**
     * switch_table_pkg.activate_table(name): the inactive itinerary table becomes the active one
     * and the other way round.
     */
    public static void activateTable(Connection conn, String name) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(
                "update ITINERARY_TABLE_SWITCH set ACTIVE_IND = case ACTIVE_IND when 'Y' then 'N' else 'Y' end, "
                + "LAST_MODIFIED = current_timestamp where BASE_NAME = ?");
        ps.setString(1, name);
        if (ps.executeUpdate() == 0) {
            throw new SQLException("no itinerary tables for " + name);
        }
        ps.close();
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
