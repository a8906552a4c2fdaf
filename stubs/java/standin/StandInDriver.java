package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the Oracle and DB2 JDBC drivers: a driver for "jdbc:standin:fss",
 * "jdbc:standin:dataload" and "jdbc:standin:mainframe" that hands out H2 connections and gives the
 * project's SQL what the real drivers and dialects gave it:
 * - Oracle's "(+)" outer joins are rewritten into ANSI joins (OracleJoins);
 * - executeQuery() may run an INSERT, UPDATE or DELETE, as Oracle's driver allowed;
 * - DB2's "CURRENT_DATE + n DAYS" becomes DATEADD;
 * - "{call PROC}" without an argument list becomes "{call PROC()}";
 * - a fresh database gets its schema from db/NAME.sql (and db/NAME-settings.sql) on the
 *   classpath, and the stored procedures of Procedures.
 * The system property standin.h2 chooses where H2 keeps the databases: "mem:" for in-memory
 * ones, by default files under target/standin-db/.
 */
public class StandInDriver implements Driver {

    public static final String PREFIX = "jdbc:standin:";
    private static final String ORACLE = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE;IGNORE_CATALOGS=TRUE";
    private static final String DB2 = ";MODE=DB2";
    private static final Pattern DB2_DAYS = Pattern.compile("(CURRENT[ _]DATE)\\s*\\+\\s*(\\d+)\\s+DAYS?", Pattern.CASE_INSENSITIVE);
    private static final Pattern BARE_CALL = Pattern.compile("\\{\\s*call\\s+([\\w.]+)\\s*\\}", Pattern.CASE_INSENSITIVE);
    private static final Pattern DML = Pattern.compile("^\\s*(INSERT|UPDATE|DELETE|MERGE)\\b", Pattern.CASE_INSENSITIVE);
    private static final Set initialized = new HashSet();

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String name = url.substring(PREFIX.length());
        String base = System.getProperty("standin.h2", "file:./target/standin-db/");
        String h2Url = "jdbc:h2:" + base + name + ("mainframe".equals(name) ? DB2 : ORACLE)
                // an in-memory database lives as long as the JVM; a file database is written and
                // closed with its last connection, so a program's data is on disk when it ends
                + (base.startsWith("mem:") ? ";DB_CLOSE_DELAY=-1" : ";AUTO_SERVER=TRUE");
        Connection conn = new org.h2.Driver().connect(h2Url, new Properties());
        synchronized (initialized) {
            if (initialized.add(h2Url)) {
                Schemas.create(conn, name);
            }
        }
        return (Connection) wrap(conn, Connection.class, null);
    }

    /** The SQL as H2 must see it. */
    static String translate(String sql) throws SQLException {
        String out = sql;
        if (out.indexOf("(+)") >= 0) {
            try {
                out = OracleJoins.rewrite(out);
            } catch (Exception e) {
                throw new SQLException("stand-in could not rewrite (+) join: " + e.getMessage(), e);
            }
        }
        Matcher m = DB2_DAYS.matcher(out);
        if (m.find()) {
            out = m.replaceAll("DATEADD(DAY, $2, CURRENT_DATE)");
        }
        m = BARE_CALL.matcher(out);
        if (m.find()) {
            // Oracle calls a procedure named without an argument list; H2 needs the parentheses
            out = m.replaceAll("{call $1()}");
        }
        return out;
    }

    private static boolean isDml(String sql) {
        return DML.matcher(sql).find();
    }

    /** target behind a proxy of type; sql is the statement a prepared statement was made for. */
    private static Object wrap(Object target, Class type, String sql) {
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class[] { type },
                new Handler(target, sql));
    }

    /** Rewrites SQL on the way in; runs DML handed to executeQuery. */
    private static class Handler implements InvocationHandler {
        private final Object target;
        private final String sql;

        Handler(Object target, String sql) {
            this.target = target;
            this.sql = sql;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")
                        || name.equals("nativeSQL"))) {
                args[0] = translate((String) args[0]);
                if (target instanceof Statement && name.equals("executeQuery") && isDml((String) args[0])) {
                    ((Statement) target).executeUpdate((String) args[0]);
                    return new SimpleResultSet();
                }
            }
            if (name.equals("executeQuery") && (args == null || args.length == 0) && sql != null && isDml(sql)) {
                ((PreparedStatement) target).executeUpdate();
                return new SimpleResultSet();
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (result instanceof CallableStatement) {
                return wrap(result, CallableStatement.class, (String) args[0]);
            } else if (result instanceof PreparedStatement) {
                return wrap(result, PreparedStatement.class, (String) args[0]);
            } else if (result instanceof Statement) {
                return wrap(result, Statement.class, null);
            }
            return result;
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
