/*
 * Wraps a JDBC Connection in a dynamic proxy whose invoke forwards each call to the real
 * connection and logs, at debug level, the method name, its first argument and the elapsed time.
 */
package com.jalretra.dao.debug;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Wraps a connection so that each call made on it is logged, for a DAO whose debug flag is on.
 */
public class ConnectionProxy implements InvocationHandler {

    private static Logger cat = Logger.getLogger(ConnectionProxy.class);

    private final Connection conn;

    private ConnectionProxy(Connection conn) {
        this.conn = conn;
    }

    public static Connection newInstance(Connection conn) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] { Connection.class }, new ConnectionProxy(conn));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        long start = System.currentTimeMillis();
        try {
            return method.invoke(conn, args);
        } catch (InvocationTargetException e) {
            // Rethrows the connection's own exception, such as an SQLException, rather than the
            // reflection wrapper.
            throw e.getTargetException();
        } finally {
            // Runs in finally, so failing calls are logged too; for prepareStatement the first
            // argument is the SQL text.
            cat.debug("Connection." + method.getName()
                    + (args != null && args.length > 0 ? "(" + args[0] + ")" : "()")
                    + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
