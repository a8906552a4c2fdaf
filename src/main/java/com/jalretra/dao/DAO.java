package com.jalretra.dao;

import com.jalretra.dao.debug.ConnectionProxy;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class DAO {
    
    public static Logger cat = Logger.getLogger(DAO.class);
    /**
     * Oracle and Java patterns for the same layout: day, abbreviated month, four-digit year, and a
     * 12-hour time with an AM/PM marker.
     */
    public static final String ORACLE_TIMESTAMP_FORMAT = "dd-mon-yyyy hh:mi:ss am";
    public static final String JAVA_TIMESTAMP_FORMAT = "dd-MMM-yyyy hh:mm:ss a";
    private final static SimpleDateFormat sdf = new SimpleDateFormat(JAVA_TIMESTAMP_FORMAT);
    private final static ResourceBundle dateRB = ResourceBundle.getBundle("com.jalretra.sched.formats");
    
    private static boolean debugDefault = false;
    /**
     * Copies the default when the DAO is built, so a later setDebugDefault does not affect
     * existing instances.
     */
    private boolean debug = DAO.getDebugDefault();

    /**
     * Returns a ResourceBundle that can be used to retrieve
     * DateFormats used by Scheduler.
     */
    protected ResourceBundle getDateRB() {
        return(dateRB);
    }
    
    /**
     * Sets whether this DAOs connections will be monitored.
     * @param debug if true, will enable debugging for future operations
     */
    protected void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    /**
     * @return if true, will enable debugging for future operations
     */
    protected boolean isDebug() {
        return(this.debug);
    }
    
    /**
     * @param debug DEFAULT state of debug.  
     *              If true, will proxy all connections returned by this DAO
     */
    public static void setDebugDefault(boolean debug) {
        DAO.debugDefault = debug;
    }
    
    /**
     * @return DEFAULT state of debug. 
     *              If true, will proxy all connections returned by this DAO
     */
    public static boolean getDebugDefault() {
        return(DAO.debugDefault);
    }
    
    /** Normal Connection Retrieval method.
     *  This routine retrieves connections based on the keys provided.
     *  Simple JDBC parameters are tried first so we can run in a
     *  stand-alone JVM; otherwise a naming context is used.
     *  @throws DAOException in the event of an exception at either Java or SQL levels.
     */
    protected Connection getConnection(String identifier) throws DAOException {

        Connection conn = null;
        conn = getSimpleConnection(identifier);
        
        if(conn != null){
           return proxy(conn);
        }
        
        // The "jdbc" properties apply to any identifier that has no properties of its own, e.g.
        // jdbc.connURI.
        conn = getSimpleConnection("jdbc");        
        if(conn != null){
            return proxy(conn);
        }
        
        // Ok, well, try getting a context
         
        try {
            
            Context initContext = new InitialContext();                 
                        
            // The name is remapped only for the JNDI step. The system-property lookups above used
            // the name as given.
            if("jdbc/fssDB".equals(identifier)){
                identifier = "jdbc.ds.fss.nontx";
            } else if("jdbc/dataloadDS".equals(identifier)) {
                identifier = "jdbc.ds.dataload.nontx";
            }
            
            DataSource ds;
            try {
                // Any exception here, not only NamingException, leads to the java:/comp/env
                // attempt. An exception from that attempt propagates.
                ds = (DataSource)initContext.lookup(identifier);
                conn = ds.getConnection();
            } catch (Exception e) {
                Context envContext = (Context)initContext.lookup("java:/comp/env");
                ds = (DataSource)envContext.lookup(identifier);
                conn = ds.getConnection();
            }            
            
        } catch (SQLException e) {
            cat.error( "SQLException in getConnection", e );
            throw new DAOException("SQLException while obtaining DB connection:\n", e);
        } catch (NamingException ne) {
            cat.error( "NullPointerException in getConnection", ne );
            throw new DAOException("NamingException while obtaining a context:\n", ne);
        }
        
        // Make sure we use a DebugProxy if necessary
        return(proxy(conn));

    }
        
    /**
     * This Connection will return a connection encapsulated in a ConnectionProxy if debug is on.
     * Otherwise, will return the connection unaffected.
     **/
    private Connection proxy(Connection conn) {
        // Wraps the connection only when this instance's debug flag is set. A null connection is
        // returned unchanged.
        if(this.debug && conn != null){
            return(ConnectionProxy.newInstance(conn));
        } else {
            return(conn);
        }
    }
    
    
    /**
     * Close the connection without exception
     */
    protected void closeConnection( Connection dbConnection ) {
        // Rolls back before closing so uncommitted work is discarded. JDBC leaves it up to the
        // driver what close does with an open transaction. Null is ignored, and errors from either
        // call are swallowed.
        if(dbConnection != null){
            try {
                dbConnection.rollback();
            } catch (Exception eat) {
            }
        }
        if(dbConnection != null){
            try {
                dbConnection.close();
            } catch (Exception eat) {
            }
        }        
    }
    
    /**
     * Close the ResultSet without exception
     */
    protected void closeResultSet(ResultSet rs){
      try {
         if(rs != null){
            rs.close();
         }
      } catch (Exception eat) {}
    }
    
    /**
     * Close the Statement without exception
     */
    protected void closeStatement(Statement stmt){
      try {
         if(stmt != null){
            stmt.close();
         }
      } catch (Exception eat) {}
    }
    
    /**
     * '/' becomes '.', so "jdbc/fssDB" reads jdbc.fssDB.connURI, .connUser, .connPassword and
     * .dbDriver. Returns null if connURI is missing or empty. Any connect failure, including a
     * missing dbDriver, is logged with the password masked and also gives null. identifier must
     * not be null.
     */
    private Connection getSimpleConnection(String identifier){
        Connection conn = null;
        // We'll be using a simple naming scheme for this connection then.  
        // We assume there's JDBC params passed in as system properties.
        identifier = identifier.replace('/', '.');
        
        String connectionURI, user, password, dbDriver;
        try {
            connectionURI = System.getProperty(identifier + ".connURI");
            user = System.getProperty(identifier + ".connUser");
            password = System.getProperty(identifier + ".connPassword");
            dbDriver = System.getProperty(identifier + ".dbDriver");
        } catch (Exception ignored){
            return null;
        }
        if(connectionURI == null || connectionURI.length() == 0){    // better to bail than to go weird
            return null;
        }
        
        try {
            // Loading the driver class lets it register with DriverManager. The instance itself is
            // not used.
            Driver driver = (Driver)Class.forName(dbDriver).newInstance();
            conn = DriverManager.getConnection(connectionURI, user, password);
        } catch (Exception e){
            cat.error("Exeception getting connection using CLI parameters '" + connectionURI + "', '" + user + "', '****', '" + dbDriver + "'", e);
            conn = null;
        }
        
        return(conn);
    } 
    
    public static String getTimestampString(Date date){
        synchronized (sdf) {
            return(sdf.format(date));
        }
    }
    
    /** Data load Connection Retrieval method.
     *  This routine retrieves connections based on the keys provided.
     *  Simple JDBC parameters are tried first so we can run in a
     *  stand-alone JVM; otherwise a naming context is used.
     *  @throws DAOException in the event of an exception at either Java or SQL levels.
     */
    protected Connection getDataLoadConnection(String identifier) throws DAOException {

        cat.debug("getDataLoadConnection(" + identifier + ")");
        
        Connection conn = null;
        conn = getSimpleDataLoadConnection(identifier);
        
        if(conn != null){
           return proxy(conn);
        }
        
        conn = getSimpleDataLoadConnection("jdbc");        
        if(conn != null){
            return proxy(conn);
        }
        
        // Ok, well, try getting a context
         
        try {
            
            Context initContext = new InitialContext();
                        
            if("jdbc/dataloadDS".equals(identifier)) {
                identifier = "jdbc.ds.dataload.nontx";
            }

            DataSource ds;
            try {
                ds = (DataSource)initContext.lookup(identifier);
                conn = ds.getConnection();
            } catch (Exception e){
                Context envContext = (Context)initContext.lookup("java:/comp/env");
                ds = (DataSource)envContext.lookup(identifier);
                conn = ds.getConnection();
            }
            
        } catch (SQLException e) {
            cat.error( "SQLException in getConnection", e );
            throw new DAOException("SQLException while obtaining DB connection:\n", e);
        } catch (NamingException ne) {
            cat.error( "NullPointerException in getConnection", ne );
            throw new DAOException("NamingException while obtaining a context:\n", ne);
        }
        
        // Make sure we use a DebugProxy if necessary
        return(proxy(conn));

    }    
    
    /**
     * Reads the same property keys, and follows the same null rules, as getSimpleConnection.
     */
    private Connection getSimpleDataLoadConnection(String identifier){
        
        cat.debug("getSimpleDataLoadConnection(" + identifier + ")");
        
        Connection conn = null;
        // We'll be using a simple naming scheme for this connection then.  
        // We assume there's JDBC params passed in as system properties.
        identifier = identifier.replace('/', '.');
        
        String connectionURI, user, password, dbDriver;
        try {
            connectionURI = System.getProperty(identifier + ".connURI");
            user = System.getProperty(identifier + ".connUser");
            password = System.getProperty(identifier + ".connPassword");
            dbDriver = System.getProperty(identifier + ".dbDriver");
        } catch (Exception ignored){
            return null;
        }
        if(connectionURI == null || connectionURI.length() == 0){    // better to bail than to go weird
            return null;
        }
        
        try {
            Driver driver = (Driver)Class.forName(dbDriver).newInstance();
            conn = DriverManager.getConnection(connectionURI, user, password);
        } catch (Exception e){
            cat.error("Exeception getting connection using CLI parameters '" + connectionURI + "', '" + user + "', '****', '" + dbDriver + "'", e);
            conn = null;
        }
        
        return(conn);
    }
}
