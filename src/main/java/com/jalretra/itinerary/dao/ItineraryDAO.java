/*
 * Reads and writes vessel itinerary rows, names the active and inactive itinerary tables and
 * switches between them, and answers schedule lookups by vessel, voyage, port, date and trade.
 * Every public method opens its own session from HibernateHelper and closes it in a finally block,
 * so no session or connection is shared between calls; only the static code lists are shared. Each
 * query is either HQL against the entity that ItineraryFactory picks for a table name or
 * indicator, or plain SQL on the JDBC connection behind the session. The plain SQL methods build
 * Itinerary1 or Itinerary2 objects by hand, choosing the class from the last character of the
 * table name. Caught failures are logged and rethrown as DAOException.
 */
package com.jalretra.itinerary.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.dao.HibernateHelper;
import com.jalretra.itinerary.Itinerary;
import com.jalretra.itinerary.Itinerary1;
import com.jalretra.itinerary.Itinerary2;
import com.jalretra.itinerary.ItineraryFactory;
import com.jalretra.itinerary.ItineraryID;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * ItineraryDAO provides an interface between the application
 * objects and the database. This is the place to look for any
 * database queries needed.
 */
public class ItineraryDAO extends DAO {
  private static Logger log = Logger.getLogger(ItineraryDAO.class);
  /**
   * Quoted, comma-separated vessel codes spliced verbatim into NOT IN clauses; the quotes are part
   * of the text because the list is concatenated into the statement rather than bound as
   * parameters.
   */
  private static String vvdExceptions = "'DRY','LAY','CNV','TBA','CSX','AIR','GTL','DUM','SBS'";
  /**
   * Holds the same codes as vvdExceptions plus four YB-prefixed codes. It is used only by the
   * arrival-date lookups when ybInd is true, in place of the other exclusion branches.
   */
  private static String nawExceptions = "'DRY','LAY','CNV','TBA','CSX','AIR','GTL','DUM','SBS','YB2','YB3','YB4','YB5' ";
  /**
   * A single quoted code compared against the trimmed city-leg column in NOT IN clauses, so rows
   * whose leg matches it drop out of the date and port lookups.
   */
  private static String excludedPorts = "'LAY'";
  
  /**
   * Saves or updates a <code>Set</code> of <code>Itinerary</code>.
   * 
   * @param itineraryPairs - set of itinerary to be persisted
   */
  public void makePersistent (Set itineraryPairs, String tableName) throws DAOException {
    // Saves the whole set in one transaction, so either every element is committed or a
    // HibernateException rolls back all of them, including batches already flushed.
    Session session = null;
    Transaction tx = null;
    int cnt = 0;
    // Flushing and clearing each batch keeps the session's first-level cache from holding the
    // whole set at once, while the flushed rows still belong to the open transaction until commit.
    int batchSize = 100;
    try {
      session = HibernateHelper.getSession();
      // A null session is reported directly as DAOException. It is not a HibernateException, so
      // the catch below does not wrap it again, and no transaction exists to roll back.
      if (session == null) {
        throw new DAOException("unable to get a database connection");
      }
      tx = session.beginTransaction();
      Iterator it = itineraryPairs.iterator();
      while (it.hasNext()) {
        // Each element must be an Itinerary. Any other type fails this cast with a
        // ClassCastException, which the HibernateException catch does not handle.
        session.saveOrUpdate((Itinerary) it.next()); 
        // cnt is tested before it is incremented, so the first flush comes after the 101st save
        // and later flushes after every further 100: the 200th, the 300th and so on.
        if (cnt == batchSize){
          session.flush();
          session.clear();
          cnt = 0;
        }
        cnt++;
      }
      // The final flush writes the last partial batch before the commit. An empty set reaches here
      // with nothing to write and still commits an empty transaction.
      session.flush();
      session.clear();
      // The commit happens only after every element has been saved and flushed. A failure part way
      // through leaves nothing committed.
      tx.commit();
    } catch (org.hibernate.HibernateException ex) {
      // tx is still null if getSession or beginTransaction failed, so the rollback is guarded.
      if (tx != null) {
        tx.rollback();
      }
      log.error("Exception while persisting data: " + ex.getMessage(), ex);
      // Only the message is carried into the DAOException. The full exception and its stack trace
      // go to the log on the line above.
      throw new DAOException(ex.getMessage());
    } finally {
      if (session != null) {
        // Errors while closing are logged and swallowed so they never replace an exception already
        // leaving the try block; the same close pattern ends every method below.
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception e) {
          log.error("Exception while closing connection: " + e.getMessage());
        }
      }
    }
  }
  
  /**
   * Saves a single itinerary.
   * @param Itinerary to persist
   */
  public void makePersistent (Itinerary itinerary) throws DAOException {
    // Saves or updates one entity in its own transaction and flushes explicitly before committing.
    Session session = null;
    Transaction tx = null;
    try {
      session = HibernateHelper.getSession();
      // The DAOException for a null session is thrown outside any matching catch, so it reaches
      // the caller as is.
      if (session == null) {
        throw new DAOException("unable to obtain session");
      }
      tx = session.beginTransaction();
      // saveOrUpdate chooses between insert and update from the entity's identifier state as
      // Hibernate sees it.
      session.saveOrUpdate(itinerary);
      session.flush();
      tx.commit();
    } catch (org.hibernate.HibernateException hex) {
      tx.rollback();
      log.error("Exception while persisting data: " + hex.getMessage());
      // Unlike the set version, the HibernateException itself is wrapped, so callers can reach the
      // cause.
      throw new DAOException(hex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception e) {
          log.warn("session close failed: " + e.getMessage());
        }
      }
    }
  }
  
  /**
   * Deletes all records from a specified table.
   * 
   * @param String table - Name of the itinerary table to truncate
   **/
  public void truncateTable(String tableName) throws DAOException {
    // The truncate runs through a JDBC connection from the jdbc/dataloadDS data source, obtained
    // via the inherited getConnection rather than the Hibernate session. It calls the
    // truncate_table stored procedure with the table name as its only argument.
    Connection con = null;
    CallableStatement proc = null;
    try {
      con = getConnection("jdbc/dataloadDS");
      con.setAutoCommit(false);
      // This is JDBC escape syntax for a stored procedure call. tableName is bound as a parameter,
      // so it reaches the procedure as a plain string value.
      proc = con.prepareCall("{call truncate_table(?)}");
      proc.setString(1,tableName);
      // Flush and clear pending Hibernate work before the truncate runs.
      Session session = null;
      try {
        session = HibernateHelper.getSession();
        // The DAOException for a null session is caught by the catch Exception below and wrapped
        // in a second DAOException.
        if (session == null) {
          throw new DAOException("unable to get a session for database access");
        }
        log.debug(">>> truncateTable: flushing and clearing");
        session.flush();
        session.clear();
      } catch (Exception ex) {
        log.error("Exception during truncate: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } finally {
        if (session != null) {
          try {
            session.close();
            if (session != null && session.isOpen()) {
              if(session.connection() != null) {
                session.connection().close();
              }
            }
          } catch (Exception e) {
            log.warn("unable to close session: " + e.getMessage());
          }
        }
      }
      // The procedure runs only after the session block has finished. Any failure in that block
      // throws before this line, so nothing is truncated when the flush fails.
      proc.execute();
    } catch (SQLException sqle) {
      log.error("ItenararyDAO: SQLException", sqle);
      // Only SQLException is mapped here. The DAOException from the session block passes through
      // unchanged.
      throw new DAOException("ItenararyDAO: SQLException during select", sqle);
    } finally {
      // Each close has its own try, so a failure closing the statement still lets the connection
      // close. Because Throwable is caught, even Errors raised while closing are dropped.
      try { closeStatement(proc); } catch (Throwable t) {}
      try { closeConnection(con); } catch (Throwable t) {}
    }
  }
  
  /**
   * Counts the number of rows remaining in the specified table.
   * 
   * @param String table - Name of the itinerary table to count
   */
  public int countRows(String tableName) throws DAOException {
    // Starts at 99. A count(*) query returns one row when it succeeds, so this value is replaced
    // on every successful run; it would only be returned if no row came back.
    int cnt = 99;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new DAOException("unable to get a session for database access");
      }
      // The table is qualified with the vcscmgr schema. Table names cannot be bound as JDBC
      // parameters, so tableName is concatenated into the text.
      String sql = "select count(*) from vcscmgr." + tableName;
      // Plain SQL runs on the JDBC connection behind the Hibernate session rather than through
      // HQL.
      PreparedStatement statement = session.connection().prepareStatement(sql);
      log.debug(">>> ------>  countRows: "+tableName);
      ResultSet rs = statement.executeQuery();
      if (rs.next()) {
        cnt = rs.getInt(1);
        log.debug("Result after Truncate: "+cnt);
      }
      rs.close();
      statement.close();
    } catch (Exception ex) {
      // Every exception is wrapped in a new DAOException, including SQLException and the
      // DAOException thrown for a null session.
      log.error("Exception during truncate: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception e) {
          log.warn("unable to close session: " + e.getMessage());
        }
      }
   }
    return cnt;
  }
  
  /**
   * Returns the name of the inactive table.
   */
  public String getInactiveTable() throws DAOException {
    // Stays null when the named query returns no rows.
    String inactive = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new DAOException("unable to connect to database");
      }
      // inactiveTable is a named query resolved from the Hibernate mappings; each row it returns
      // is read as a String.
      Query namedQuery = session.getNamedQuery("inactiveTable");
      List list = namedQuery.list();
      Iterator it = list.iterator();
      // The loop overwrites the result on each pass, so when several rows come back the last one
      // wins.
      while (it.hasNext()) {
        inactive = (String)it.next();
      }
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      // Only HibernateException is wrapped. The DAOException for a null session propagates
      // unchanged.
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception e) {
          log.error("Exception while closing connection", e);
        }
      }
    }
    return inactive;
  }
  
  /**
   * Returns the name of the currently active table.
   */
  public String getActiveTable() throws DAOException {
    // Stays null when the activeTable query returns no rows.
    String active = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new DAOException("unable to obtain session for data access");
      }
      Query namedQuery = session.getNamedQuery("activeTable");
      List list = namedQuery.list();
      Iterator it = list.iterator();
      // As with the inactive lookup, the last row returned wins when there are several.
      while (it.hasNext()) {
        active = (String)it.next();
      }
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.warn("unable to close session", se);
        }
      }
    }
    return active;
  }
  
  /**
   * Returns the last date the active/inactive table has been
   * updated with data.
   */
  public Date lastModified(String tableName) throws DAOException {
    // Returns null when the named query finds no row for tableName.
    Date modified = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new DAOException("unable to obtain session for data access");
      }
      Query namedQuery = session.getNamedQuery("lastModified");
      // Positional parameters in a Hibernate Query start at 0, unlike the 1-based JDBC indexes
      // used by the plain SQL methods below.
      namedQuery.setString(0,tableName);
      List list = namedQuery.list();
      Iterator it = list.iterator();
      // Each row is a Timestamp and is converted to a plain java.util.Date that keeps the time of
      // day. When several rows come back, the last one wins.
      while (it.hasNext()) {
        Timestamp ts = (Timestamp)it.next();
        log.info("ts = " + ts);
        modified = new Date(ts.getTime());
      }
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.warn("unable to close session", se);
        }
      }
    }
    return modified;
  }
  
  /**
   * Calls the 'activate table' stored procedure to update the
   * active table.
   */
  public void activateTable() throws DAOException {    
    // Runs activate_table in the switch_table_pkg package over the session's JDBC connection. The
    // table name is a literal in the call text, so the method takes no input and always activates
    // the same name.
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new DAOException("unable to connect to database");
      }
      String spc = "{ call switch_table_pkg.activate_table('PF_VVD_ITN_JALRETRA') }";
      CallableStatement statement = session.connection().prepareCall(spc);
      log.debug(">>> activateTable");
      statement.execute();
    } catch (java.sql.SQLException ex) {
      // Only SQLException is mapped to DAOException here. The DAOException for a null session is
      // thrown straight through.
      log.error("Exception while activating table: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception e) {
          log.warn("Exception while closing session", e);
        }
      }
    }
  }
  
  /**
   * Gets schedule records by vessel, voyage and direction.
   *
   * @param vessel - the unique vessel identification
   * @param voyage - the voyage number
   * @param direction - the voyage direction
   * @param arrivalDepartureInd - either (A)rrival or (D)eparture
   * @param cityCode - the city code, such as 'HNL'
   * @param tableName - the table name to query
   * @throws com.jalretra.dao.DAOException
   * @return <code>List</code> of <code>Itinerary</code>
   */
  public List getScheduleByVessel(String vessel, String voyage, String direction, 
                                  String arrivalDepartureInd, String cityCode, 
                                  String tableName) throws DAOException {
    // Matches on five components of the composite id: vessel, voyage, direction, arrival/departure
    // indicator and city.
    List list = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        // This ResourceAccessException is caught below and rethrown as DAOException, so callers
        // see a single exception type. Every method that follows uses the same pattern.
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      // The factory call supplies the entity name that the HQL from clause needs, chosen by
      // tableName. The conditions name mapped properties of the id, not columns.
      String sql = new StringBuilder()
        .append("select from ")
        .append(ItineraryFactory.getClassNameByTable(tableName))
        .append(" as itinerary ")
          .append(" where itinerary.id.vesselCode = ? ")
          .append("   and itinerary.id.voyageNumber = ? ")
          .append("   and itinerary.id.voyageDirection = ? ")
          .append("   and itinerary.id.arrivalDepartureInd = ? ")
          .append("   and trim(itinerary.id.cityCode) = ? ")
          .toString();
      // trim() on the stored city code lets a blank-padded column match an unpadded argument such
      // as 'HNL'. The argument itself is not trimmed.
      Query myQuery = session.createQuery(sql);
      // Bindings follow the order of the ? markers: vessel, voyage, direction, indicator, city.
      myQuery.setString(0,vessel);
      myQuery.setString(1,voyage);
      myQuery.setString(2,direction);
      myQuery.setString(3,arrivalDepartureInd);
      myQuery.setString(4,cityCode);
      // list() runs the query immediately. Once the finally block closes the session, the returned
      // entities can no longer load lazy associations.
      list = myQuery.list();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Gets schedule records by vessel code. The method accepts
   * two date parameters for the purpose of limiting the date range.
   *
   * @param vessel - the unique vessel identification
   * @param start - the starting date of the search range
   * @param end - the ending date of the seatch range
   * @param arrivalDepartureInd - either (A)rrival or (D)eparture
   * @param cityCode - the city code, such as 'HNL'
   * @param tableName - the table name to query
   * @throws com.jalretra.dao.DAOException
   * @return <code>List</code> of <code>Itinerary</code> values
   */
  public List getScheduleByVessel(String vessel, Date start, Date end, 
                                  String arrivalDepartureInd, String cityCode, 
                                  String tableName) throws DAOException {
    // Has the same shape as the voyage overload, but filters by a date range instead of voyage and
    // direction, and orders the results by date.
    List list = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      String sql = new StringBuilder()
        .append("select from ")
        .append(ItineraryFactory.getClassNameByTable(tableName))
        .append(" as itinerary ")
          .append(" where itinerary.id.vesselCode = ? ")
          .append("   and itinerary.id.arrivalDepartureInd = ? ")
          .append("   and trim(itinerary.id.cityCode) = ? ")
          .append("   and itinerary.id.date between ? and ? ")
          .append(" order by itinerary.id.date ")
          .toString();
      Query myQuery = session.createQuery(sql);
      myQuery.setString(0,vessel);
      myQuery.setString(1,arrivalDepartureInd);
      myQuery.setString(2,cityCode);
      // start and end are bound with setDate, while the port queries bind timestamps. Both bounds
      // are inclusive because of between.
      myQuery.setDate(3,start);
      myQuery.setDate(4,end);
      list = myQuery.list();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Counts the rows in the specified table that match the given
   * vessel, voyage, port and date.
   *
   * @param vessel - the vessel code
   * @param voyage - the voyage number
   * @param direction - the voyage direction
   * @param cityCode - the 3-digit function code
   * @param arrivalDepartureInd - a/d function code
   * @param date - the arrival/departure date
   * @param trade - the trade code
   * @param tableName - the table name to query
   * @throws com.jalretra.dao.DAOException
   * @return int - the number of matching rows
   */
  public int exists(String vessel, String voyage, String direction, String cityCode, 
                    String arrivalDepartureInd, Date date, String trade, 
                    String tableName) throws DAOException {
    // Returns the number of matching rows rather than a boolean, so 0 means no match and a value
    // above 1 means duplicates.
    int cnt = 0;
    PreparedStatement ps = null;
    ResultSet rs = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      // Plain SQL on physical column names, so tableName must be the physical table and not an
      // entity name. It is concatenated because table names cannot be bound.
      sql.append("select count(*) from " + tableName);
          sql.append(" where PVIM_VESSEL_CODE = ? ");
          sql.append("   and PVIM_VOYAGE = ? ");
          sql.append("   and PVIM_DIR = ? ");
          sql.append("   and trim(PVIM_CITY) = ? ");
          sql.append("   and PVIM_ARR_DEP = ? ");
          sql.append("   and PVIM_ARR_DEP_DATE = ? ");
          sql.append("   and PVIM_TRADE = ? ");
      ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,vessel);
      ps.setString(2,voyage);
      ps.setString(3,direction);
      // cityCode is trimmed here and the column is trimmed in SQL, so padding on either side is
      // ignored. cityCode and date must not be null, since trim and getTime are called on them.
      ps.setString(4,cityCode.trim());
      ps.setString(5,arrivalDepartureInd);
      // setDate needs a java.sql.Date, which is built here from the same millisecond value as the
      // argument.
      ps.setDate(6,new java.sql.Date(date.getTime()));
      ps.setString(7,trade);
      rs = ps.executeQuery();
      if (rs.next()) {
        cnt = rs.getInt(1);
      }
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      // Here the result set and statement are closed in finally through the inherited helpers,
      // before the session is closed.
      closeResultSet(rs);
      closeStatement(ps);
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return cnt;
  }
  
  /**
   * Gets the date value for the first <code>Itinerary</code> entry that
   * matches the port and vessel information.
   *
   * @param vesselCode - the unique vessel identification
   * @param voyageNumber - the voyage number
   * @param direction - the voyage direction
   * @param arrivalDepartureInd - either (A)rrival or (D)eparture
   * @param cityCode - the city code, such as 'HNL'
   * @param tableName - the table name to query
   * @throws com.jalretra.dao.DAOException
   * @return <code>Date</code> value
   */
  public Date getDateByVessel(String vesselCode, String voyageNumber, String direction,
                              String arrivalDepartureInd, String cityCode, String tableName) 
    throws DAOException {
    // Returns the date of the first row the database hands back, or null when nothing matches. The
    // query has no order by, so with several matches the choice follows the database's row order.
    Date date = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      String sql = new StringBuilder()
       .append("select itinerary.id.date from ")
       .append(ItineraryFactory.getClassNameByTable(tableName))
          .append(" as itinerary ")
          .append(" where itinerary.id.vesselCode = ? ")
          .append("   and itinerary.id.voyageNumber = ? ")
          .append("   and itinerary.id.arrivalDepartureInd = ? ")
          .append("   and trim(itinerary.id.cityCode) = ? ")
          .append("   and trim(itinerary.cityLeg) not in (")
          .append(excludedPorts)
          .append(") ")
          .toString();
      // A direction of "*" acts as a wildcard. With "W" the clause is appended and 'W' is bound at
      // index 4; with "*" the clause is left out and only four parameters exist.
      if (!"*".equals(direction)){
        sql += "   and itinerary.id.voyageDirection = ? ";
      }
      Query myQuery = session.createQuery(sql);
      myQuery.setString(0,vesselCode);
      myQuery.setString(1,voyageNumber);
      myQuery.setString(2,arrivalDepartureInd);
      myQuery.setString(3,cityCode);
      // This test must stay identical to the one above, or the number of bound values will not
      // match the markers in the query.
      if (!"*".equals(direction)){
        myQuery.setString(4,direction);
      }
      List list = myQuery.list();
      // Only the first element is read; the rest of the list is ignored.
      if(list != null) {
        Iterator   it       = list.iterator();
        if(it.hasNext()){
          date =  (Date) it.next();
        }
      }
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return date;
  }
  
  /**
   * Gets the date value for the first <code>Itinerary</code> entry that
   * matches the port and vessel information but limited to those schedules
   * that are not extended or offset.
   *
   * @param vesselCode - the unique vessel identification
   * @param voyageNumber - the voyage number
   * @param direction - the voyage direction
   * @param arrivalDepartureInd - either (A)rrival or (D)eparture
   * @param cityCode - the city code, such as 'HNL'
   * @param tableName - the table name to query
   * @throws com.jalretra.dao.DAOException
   * @return <code>Date</code> value
   */
  public Date getPureDateByVessel(String vesselCode, String voyageNumber, String direction,
                              String arrivalDepartureInd, String cityCode, String tableName) 
    throws DAOException {
    // Works like getDateByVessel, but direction is required and only rows whose offset is null or
    // 'N' qualify. Rows with 'Y' are covered by getExtendedDateByVessel.
    Date date = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      String sql = new StringBuilder()
       .append("select itinerary.id.date from ")
       .append(ItineraryFactory.getClassNameByTable(tableName))
          .append(" as itinerary ")
          .append(" where itinerary.id.vesselCode = ? ")
          .append("   and itinerary.id.voyageNumber = ? ")
          .append("   and itinerary.id.arrivalDepartureInd = ? ")
          .append("   and (itinerary.offset is null ")
          .append("    or itinerary.offset = 'N') ")
          .append("   and trim(itinerary.id.cityCode) = ? ")
          .append("   and itinerary.id.voyageDirection = ? ")
          .append("   and trim(itinerary.cityLeg) not in (")
          .append(excludedPorts)
          .append(") ")
          .toString();
      Query myQuery = session.createQuery(sql);
      myQuery.setString(0,vesselCode);
      myQuery.setString(1,voyageNumber);
      myQuery.setString(2,arrivalDepartureInd);
      myQuery.setString(3,cityCode);
      // Direction takes index 4 because the city condition comes before the direction condition in
      // the text.
      myQuery.setString(4,direction);
      List list = myQuery.list();
      if(list != null) {
        Iterator   it       = list.iterator();
        if(it.hasNext()){
          date =  (Date) it.next();
        }
      }
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return date;
  }
  
  /**
   * Gets the date value for the first <code>Itinerary</code> entry that
   * matches the port and vessel information but limited to those schedules
   * that are extended or offset.
   *
   * @param vesselCode - the unique vessel identification
   * @param voyageNumber - the voyage number
   * @param direction - the voyage direction
   * @param arrivalDepartureInd - either (A)rrival or (D)eparture
   * @param cityCode - the city code, such as 'HNL'
   * @param tableName - the table name to query
   * @throws com.jalretra.dao.DAOException
   * @return <code>Date</code> value
   */
  public Date getExtendedDateByVessel(String vesselCode, String voyageNumber, String direction,
                              String arrivalDepartureInd, String cityCode, String tableName) 
    throws DAOException {
    // Counterpart of getPureDateByVessel: only rows whose offset is exactly 'Y' qualify, so rows
    // with a null offset are excluded here.
    Date date = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      String sql = new StringBuilder()
       .append("select itinerary.id.date from ")
       .append(ItineraryFactory.getClassNameByTable(tableName))
          .append(" as itinerary ")
          .append(" where itinerary.id.vesselCode = ? ")
          .append("   and itinerary.id.voyageNumber = ? ")
          .append("   and itinerary.id.arrivalDepartureInd = ? ")
          .append("   and itinerary.offset = 'Y' ")
          .append("   and trim(itinerary.id.cityCode) = ? ")
          .append("   and itinerary.id.voyageDirection = ? ")
          .append("   and trim(itinerary.cityLeg) not in (")
          .append(excludedPorts)
          .append(") ")
          .toString();
      Query myQuery = session.createQuery(sql);
      myQuery.setString(0,vesselCode);
      myQuery.setString(1,voyageNumber);
      myQuery.setString(2,arrivalDepartureInd);
      myQuery.setString(3,cityCode);
      myQuery.setString(4,direction);
      List list = myQuery.list();
      if(list != null) {
        Iterator   it       = list.iterator();
        if(it.hasNext()){
          date =  (Date) it.next();
        }
      }
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return date;
  }
  
  /**
   * Gets the date value for the first <code>Itinerary</code> entry that
   * matches the port and vessel information and parameters given.
   *
   * @param vesselCode - the unique vessel identification
   * @param voyageNumber - the voyage number
   * @param direction - the voyage direction
   * @param arrivalDepartureInd - either (A)rrival or (D)eparture
   * @param cityCode - the city code, such as 'HNL'
   * @param tableName - the table name to query
   * @param trade - the trade code
   * @throws com.jalretra.dao.DAOException
   * @return <code>Date</code> value
   */
  public Date getDateByVesselAndTrade(String vesselCode, String voyageNumber, String direction,
                              String arrivalDepartureInd, String cityCode, String trade, String tableName) 
    throws DAOException {
    // Adds a trade filter to getDateByVessel. Direction still accepts "*" as a wildcard.
    Date date = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      String sql = new StringBuilder()
       .append("select itinerary.id.date from ")
       .append(ItineraryFactory.getClassNameByTable(tableName))
          .append(" as itinerary ")
          .append(" where itinerary.id.vesselCode = ? ")
          .append("   and itinerary.id.voyageNumber = ? ")
          .append("   and itinerary.id.arrivalDepartureInd = ? ")
          .append("   and trim(itinerary.id.cityCode) = ? ")
          .append("   and trim(itinerary.cityLeg) not in (")
          .append(excludedPorts)
          .append(") ")
          .append("   and itinerary.id.trade = ? ")
          .toString();
      // The direction clause is appended after the trade clause, so when present it takes index 5
      // while trade keeps index 4.
      if (!"*".equals(direction)){
        sql += "   and itinerary.id.voyageDirection = ? ";
      }
      Query myQuery = session.createQuery(sql);          
      myQuery.setString(0,vesselCode);
      myQuery.setString(1,voyageNumber);
      myQuery.setString(2,arrivalDepartureInd);
      myQuery.setString(3,cityCode);
      myQuery.setString(4,trade);
      if (!"*".equals(direction)){
        myQuery.setString(5,direction);
      }
      List list = myQuery.list();
      if(list != null) {
        Iterator   it       = list.iterator();
        if(it.hasNext()){
          date =  (Date) it.next();
        }
      }
    } catch (com.jalretra.ResourceAccessException ex) {
      // Only the null-session case is mapped here. org.hibernate.HibernateException is unchecked
      // and reaches the caller unwrapped.
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return date;
  }
  
  /**
   * Gets the <code>Itinerary</code> entries that match the port and
   * vessel information.
   *
   * @param vesselCode - the unique vessel identification
   * @param voyageNumber - the voyage number
   * @param direction - the voyage direction
   * @param arrivalDepartureInd - either (A)rrival or (D)eparture
   * @param cityCode - the city code, such as 'HNL'
   * @param tableName - the table name to query
   * @throws com.jalretra.dao.DAOException
   * @return <code>List</code> of <code>Itinerary</code>
   */
  public List getDatesByVessel(String vesselCode, String voyageNumber, String direction,
                              String arrivalDepartureInd, String cityCode, String tableName) 
    throws DAOException {
    // Returns the full entities rather than only their dates. It matches vessel, voyage, indicator
    // and city, drops excluded city legs, and applies no order by.
    List list = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      String sql = new StringBuilder()
       .append("select from ")
       .append(ItineraryFactory.getClassNameByTable(tableName))
          .append(" as itinerary ")
          .append(" where itinerary.id.vesselCode = ? ")
          .append("   and itinerary.id.voyageNumber = ? ")
          .append("   and itinerary.id.arrivalDepartureInd = ? ")
          .append("   and trim(itinerary.id.cityCode) = ? ")
          .append("   and trim(itinerary.cityLeg) not in (")
          .append(excludedPorts)
          .append(") ")
          .toString();
      Query myQuery = session.createQuery(sql);
      myQuery.setString(0,vesselCode);
      myQuery.setString(1,voyageNumber);
      myQuery.setString(2,arrivalDepartureInd);
      myQuery.setString(3,cityCode);
      list = myQuery.list();
    } catch (com.jalretra.ResourceAccessException ex) {
      // As in getDateByVesselAndTrade, a HibernateException is not caught and propagates
      // unwrapped.
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code> matching the
   * given search criteria.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the trade, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param activeInactiveInd - the active/inactive oracle table to
   * query
   * @param direction - the voyage direction (Outboard/Inbound)
   * @throws DAOException
   * @return <code>List</code> of <code>Itinerary</code> values
   */
  public List getScheduleByPort(String cityCode, String arrivalDepartureInd, 
                                String trade, Date start, Date end, String activeInactiveInd,
                                String direction) throws DAOException {
    // The entity comes from activeInactiveInd through getClassNameByType rather than from a table
    // name, so callers pick the mapping by indicator.
    List list = null;
    Session session = null;
    // start and end are converted before the try, so a null argument throws NullPointerException
    // directly instead of DAOException.
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select from " + ItineraryFactory.getClassNameByType(activeInactiveInd));
          sql.append("    as itinerary ");
          sql.append(" where trim(itinerary.id.cityCode) = ? ");
          sql.append("   and itinerary.id.arrivalDepartureInd = ? ");
          sql.append("   and itinerary.id.trade = ? ");
          // Vessel codes and city-leg codes from the static lists are spliced in as literals; only
          // the search values are bound.
          sql.append("   and itinerary.id.vesselCode not in (" + vvdExceptions + ") ");
          sql.append("   and itinerary.id.date between ? and ? ");
          sql.append("   and itinerary.id.voyageDirection = ? ");
          sql.append("   and itinerary.inetInd = 'Y' ");
          sql.append("   and trim(itinerary.cityLeg) not in (" + excludedPorts + ") ");
          sql.append("order by itinerary.id.date");
      Query myQuery = session.createQuery(sql.toString());
      myQuery.setString(0,cityCode);
      myQuery.setString(1,arrivalDepartureInd);
      myQuery.setString(2,trade);
      // Timestamps keep the time of day, so a start at noon excludes rows from earlier that same
      // day. Both ends are inclusive.
      myQuery.setTimestamp(3,tStart);
      myQuery.setTimestamp(4,tEnd);
      myQuery.setString(5,direction);
      list = myQuery.list();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.warn("Exception while closing session", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code> for vessels
   * without a multi-trade entry.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the trade, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param activeInactiveInd - the active/inactive oracle table to
   * query
   * @param direction - the voyage direction (Outboard/Inbound)
   * @param tableName - the table to use for the mail schedule
   * @throws DAOException
   * @return <code>List</code> of <code>Itinerary</code> values
   */
  public List getScheduleByPortMT(String cityCode, String arrivalDepartureInd, 
                                String trade, Date start, Date end, String activeInactiveInd,
                                String direction, String tableName) throws DAOException {
    // Returns schedule rows for single-trade voyages only. The not exists subquery drops any row
    // whose vessel has a multi-trade entry covering that voyage.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      // the_date is an alias of the date column, used by the order by. The table name prefixes .*
      // because a bare * cannot be mixed with other select items.
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName + " ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      sql.append("   and PVIM_TRADE = ? ");
      sql.append("   and PVIM_VESSEL_CODE not in (" + vvdExceptions + ") ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y' ");
      sql.append("   and trim(PVIM_CITY_LEG) not in (" + excludedPorts + ") ");
      // A voyage is covered when EFFECTIVE_VOYAGE <= voyage < INEFFECTIVE_VOYAGE. For example,
      // with a range of 100 to 110, voyages 100 and 105 are covered and 110 is not. TO_NUMBER
      // makes '99' compare below '100', which text comparison would not, so voyage texts must be
      // numeric.
      sql.append("   and not exists (select null from ML_MULTI_TRADE a,MZ_ITINERARY_VESSEL V ");
      sql.append("         where PVIM_VESSEL_CODE = V.VESSEL_CODE and a.VESSEL_ID = V.VESSEL_ID and (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(a.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(a.INEFFECTIVE_VOYAGE))) ");
      sql.append("order by the_date");
      // JDBC indexes are 1-based and follow the order of the ? markers: city, indicator, trade,
      // start, end, direction.
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,cityCode);
      ps.setString(2,arrivalDepartureInd);
      ps.setString(3,trade);
      ps.setTimestamp(4,tStart);
      ps.setTimestamp(5,tEnd);
      ps.setString(6,direction);
      // The list is created before the query runs, so no matches gives an empty list rather than
      // null.
      list = new ArrayList();
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Itinerary vo = null;
        // The row class comes from the table name's last character: a name ending in '1' gives
        // Itinerary1, and any other name gives Itinerary2.
        if (tableName.endsWith("1")) {
          vo = new Itinerary1();
        } else {
          vo = new Itinerary2();
        }
        ItineraryID id = new ItineraryID();
        id.setVesselCode(rs.getString("PVIM_VESSEL_CODE"));
        id.setVoyageNumber(rs.getString("PVIM_VOYAGE"));
        id.setVoyageDirection(rs.getString("PVIM_DIR"));
        // PVIM_CITY is copied untrimmed, so the id keeps any padding the column holds even though
        // the filter compared trimmed values.
        id.setCityCode(rs.getString("PVIM_CITY"));
        id.setArrivalDepartureInd(rs.getString("PVIM_ARR_DEP"));
        id.setDate(rs.getTimestamp("PVIM_ARR_DEP_DATE"));
        id.setTrade(rs.getString("PVIM_TRADE"));
        vo.setId(id);
        // Non-key columns are copied onto the entity. The date is read from the real column, not
        // from the the_date alias.
        vo.setActualEstimatedInd(rs.getString("PVIM_ACTUAL_EST_IND"));
        vo.setBkngInd(rs.getString("PVIM_BKNG_FLAG"));
        vo.setInetInd(rs.getString("PVIM_INET_FLAG"));
        vo.setOffset(rs.getString("PVIM_OFFSET_ENTRY"));
        list.add(vo);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.warn("Exception while closing session", se);
        }
      }
    }
    return list;
  }
   
  /**
   * Returns a <code>List</code> of <code>Itinerary</code> for multi-trade vessels.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the trade, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @param direction - the voyage direction (W or B)
   * @throws DAOException
   * @return <code>List</code> of <code>Vessel Itinerary</code>
   */
  public List getMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
                                     String trade, Date start, Date end, 
                                     String tableName, String direction) 
    throws DAOException {
    // Combines two queries with UNION. The first takes rows whose own trade equals trade. The
    // second takes rows of any trade whose vessel has a multi-trade entry for that trade code
    // covering the voyage. UNION collapses rows picked by both halves, so each appears once.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName + " ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      sql.append("   and PVIM_TRADE = ? ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y'    ");
      // The order by after the second half sorts the combined result by the_date, the alias both
      // halves share.
      sql.append(" union ");
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName 
        + ", ML_MULTI_TRADE M, MZ_ITINERARY_VESSEL V, MZ_TRADE T ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y' ");
      // Here the trade code is matched through MZ_TRADE to ML_MULTI_TRADE and the vessel table, so
      // the row's own PVIM_TRADE is not compared in this half.
      sql.append("   and T.TRADE_CODE = ?  ");
      sql.append("   and T.TRADE_ID = M.TRADE_ID ");
      sql.append("   and PVIM_VESSEL_CODE = V.VESSEL_CODE ");
      sql.append("   and V.VESSEL_ID = M.VESSEL_ID ");
      sql.append("   and (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(M.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(M.INEFFECTIVE_VOYAGE)) ");
      sql.append("order by the_date");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      // Indexes 1 to 6 fill the first half and 7 to 12 the second. trade is bound at 3 and again
      // at 12 because the two halves place it at different positions.
      ps.setString(1,cityCode);
      ps.setString(2,arrivalDepartureInd);
      ps.setString(3,trade);
      ps.setTimestamp(4,tStart);
      ps.setTimestamp(5,tEnd);
      ps.setString(6,direction);
      ps.setString(7,cityCode);
      ps.setString(8,arrivalDepartureInd);
      ps.setTimestamp(9,tStart);
      ps.setTimestamp(10,tEnd);
      ps.setString(11,direction);
      ps.setString(12,trade);
      list = new ArrayList();
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Itinerary vo = null;
        if (tableName.endsWith("1")) {
          vo = new Itinerary1();
        } else {
          vo = new Itinerary2();
        }
        ItineraryID id = new ItineraryID();
        id.setVesselCode(rs.getString("PVIM_VESSEL_CODE"));
        id.setVoyageNumber(rs.getString("PVIM_VOYAGE"));
        id.setVoyageDirection(rs.getString("PVIM_DIR"));
        id.setCityCode(rs.getString("PVIM_CITY"));
        id.setArrivalDepartureInd(rs.getString("PVIM_ARR_DEP"));
        id.setDate(rs.getTimestamp("PVIM_ARR_DEP_DATE"));
        id.setTrade(rs.getString("PVIM_TRADE"));
        vo.setId(id);
        vo.setActualEstimatedInd(rs.getString("PVIM_ACTUAL_EST_IND"));
        vo.setBkngInd(rs.getString("PVIM_BKNG_FLAG"));
        vo.setInetInd(rs.getString("PVIM_INET_FLAG"));
        vo.setOffset(rs.getString("PVIM_OFFSET_ENTRY"));
        list.add(vo);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code> for multi-trade vessels,
   * limited to schedules that are not offset.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the trade, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @param direction - the voyage direction (Outboard/Inbound)
   * @throws DAOException
   * @return <code>List</code> of <code>Vessel Itinerary</code>
   */
  public List getPureMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
                                     String trade, Date start, Date end, 
                                     String tableName, String direction) 
    throws DAOException {
    // Builds the same union as getMultiScheduleByPort, limited to rows whose offset is 'N' or
    // null. The second half has no voyage-range test, so any multi-trade entry for the vessel and
    // trade qualifies.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName + " ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y'    ");
      sql.append("   and (PVIM_OFFSET_ENTRY = 'N' OR PVIM_OFFSET_ENTRY IS NULL) ");
      // PVIM_TRADE comes last in this first half, so trade is bound at index 6 after direction,
      // instead of at index 3 as in getMultiScheduleByPort.
      sql.append("   and PVIM_TRADE = ? ");
      sql.append(" union ");
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName 
        + ", ML_MULTI_TRADE M, MZ_ITINERARY_VESSEL V, MZ_TRADE T ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y' ");
      sql.append("   and (PVIM_OFFSET_ENTRY = 'N' OR PVIM_OFFSET_ENTRY IS NULL) ");
      sql.append("   and T.TRADE_CODE = ?  ");
      sql.append("   and T.TRADE_ID = M.TRADE_ID ");
      sql.append("   and PVIM_VESSEL_CODE = V.VESSEL_CODE ");
      sql.append("   and V.VESSEL_ID = M.VESSEL_ID ");
      sql.append("order by the_date");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,cityCode);
      ps.setString(2,arrivalDepartureInd);
      ps.setTimestamp(3,tStart);
      ps.setTimestamp(4,tEnd);
      ps.setString(5,direction);
      ps.setString(6,trade);
      ps.setString(7,cityCode);
      ps.setString(8,arrivalDepartureInd);
      ps.setTimestamp(9,tStart);
      ps.setTimestamp(10,tEnd);
      ps.setString(11,direction);
      ps.setString(12,trade);
      list = new ArrayList();
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Itinerary vo = null;
        if (tableName.endsWith("1")) {
          vo = new Itinerary1();
        } else {
          vo = new Itinerary2();
        }
        ItineraryID id = new ItineraryID();
        id.setVesselCode(rs.getString("PVIM_VESSEL_CODE"));
        id.setVoyageNumber(rs.getString("PVIM_VOYAGE"));
        id.setVoyageDirection(rs.getString("PVIM_DIR"));
        id.setCityCode(rs.getString("PVIM_CITY"));
        id.setArrivalDepartureInd(rs.getString("PVIM_ARR_DEP"));
        id.setDate(rs.getTimestamp("PVIM_ARR_DEP_DATE"));
        id.setTrade(rs.getString("PVIM_TRADE"));
        vo.setId(id);
        vo.setActualEstimatedInd(rs.getString("PVIM_ACTUAL_EST_IND"));
        vo.setBkngInd(rs.getString("PVIM_BKNG_FLAG"));
        vo.setInetInd(rs.getString("PVIM_INET_FLAG"));
        vo.setOffset(rs.getString("PVIM_OFFSET_ENTRY"));
        list.add(vo);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code>. The search criteria
   * is inluded in the parameter list.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trades - the trades, such as ['KKC', 'KKS', 'KKT']
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param direction - the voyage direction
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @throws DAOException
   * @return <code>List</code> of <code>Itinerary</code> values
   */
  public List getMultiScheduleByDate(String cityCode, String arrivalDepartureInd, 
                                     String[] trades, Date start, Date end, 
                                     String direction, String tableName) 
    throws DAOException {
    // Returns rows whose trade is any of the given codes and whose offset is null, ordered by
    // date. Rows with an offset of 'N' are excluded here, unlike the pure lookups.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      // A plain select * is enough because the order by names the column directly rather than an
      // alias.
      sql.append("select * from " + tableName + " ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      sql.append("   and PVIM_TRADE IN (");
          // Writes one ? per trade, separated by commas, so three trades give (?, ?, ?). An empty
          // array gives an empty IN list, which is not valid SQL, so the call ends in a
          // DAOException.
          for(int i=0;i<trades.length;i++){
            sql.append("?");
            if(i<trades.length-1){
              sql.append(", ");
            }
          }
          sql.append(") ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y' ");
      sql.append("   and PVIM_OFFSET_ENTRY is null ");
      sql.append("order by PVIM_ARR_DEP_DATE");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      // idx advances with every binding, so the date and direction indexes shift with the number
      // of trades. With three trades they are 6, 7 and 8.
      int idx = 1;
      ps.setString(idx++,cityCode);
      ps.setString(idx++,arrivalDepartureInd);
      for(int i=0;i<trades.length;i++){
        ps.setString(idx++,trades[i]);
      }
      ps.setTimestamp(idx++,tStart);
      ps.setTimestamp(idx++,tEnd);
      ps.setString(idx++,direction);
      list = new ArrayList();
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Itinerary vo = null;
        if (tableName.endsWith("1")) {
          vo = new Itinerary1();
        } else {
          vo = new Itinerary2();
        }
        ItineraryID id = new ItineraryID();
        id.setVesselCode(rs.getString("PVIM_VESSEL_CODE"));
        id.setVoyageNumber(rs.getString("PVIM_VOYAGE"));
        id.setVoyageDirection(rs.getString("PVIM_DIR"));
        id.setCityCode(rs.getString("PVIM_CITY"));
        id.setArrivalDepartureInd(rs.getString("PVIM_ARR_DEP"));
        id.setDate(rs.getTimestamp("PVIM_ARR_DEP_DATE"));
        id.setTrade(rs.getString("PVIM_TRADE"));
        vo.setId(id);
        vo.setActualEstimatedInd(rs.getString("PVIM_ACTUAL_EST_IND"));
        vo.setBkngInd(rs.getString("PVIM_BKNG_FLAG"));
        vo.setInetInd(rs.getString("PVIM_INET_FLAG"));
        vo.setOffset(rs.getString("PVIM_OFFSET_ENTRY"));
        list.add(vo);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code> for multi-trade vessels.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the trade, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @param direction - the voyage direction (Outboard/Inbound)
   * @throws DAOException
   * @return <code>List</code> of <code>Itinerary</code> values
   */
  public List getMultiSchedule(String cityCode, String arrivalDepartureInd, 
                                     String trade, Date start, Date end, 
                                     String tableName, String direction) 
    throws DAOException {
    // Returns rows only for vessels with more than one multi-trade entry covering the voyage. The
    // trade code is matched through MZ_TRADE, not the row's own PVIM_TRADE.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName 
        + ", ML_MULTI_TRADE M, MZ_ITINERARY_VESSEL V, MZ_TRADE T ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      // PVIM_TRADE is not constrained, so a row of any trade qualifies when its vessel's entry for
      // the trade code covers the voyage.
      sql.append("   and T.TRADE_CODE = ?  ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y' ");
      sql.append("   and T.TRADE_ID = M.TRADE_ID ");
      sql.append("   and PVIM_VESSEL_CODE = V.VESSEL_CODE ");
      sql.append("   and V.VESSEL_ID = M.VESSEL_ID ");
      sql.append("   and (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(M.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(M.INEFFECTIVE_VOYAGE)) ");
      // The correlated subquery counts all of the vessel's multi-trade entries whose range covers
      // the row's voyage. For example, entries for two trades that both cover voyage 105 give a
      // count of 2, which keeps the row.
      sql.append("   and (select count(*) from ML_MULTI_TRADE a ");
      sql.append("         where a.VESSEL_ID = v.VESSEL_ID and (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(a.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(a.INEFFECTIVE_VOYAGE))) > 1 ");
      sql.append("order by the_date");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,cityCode);
      ps.setString(2,arrivalDepartureInd);
      ps.setString(3,trade);
      ps.setTimestamp(4,tStart);
      ps.setTimestamp(5,tEnd);
      ps.setString(6,direction);
      list = new ArrayList();
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Itinerary vo = null;
        if (tableName.endsWith("1")) {
          vo = new Itinerary1();
        } else {
          vo = new Itinerary2();
        }
        ItineraryID id = new ItineraryID();
        id.setVesselCode(rs.getString("PVIM_VESSEL_CODE"));
        id.setVoyageNumber(rs.getString("PVIM_VOYAGE"));
        id.setVoyageDirection(rs.getString("PVIM_DIR"));
        id.setCityCode(rs.getString("PVIM_CITY"));
        id.setArrivalDepartureInd(rs.getString("PVIM_ARR_DEP"));
        id.setDate(rs.getTimestamp("PVIM_ARR_DEP_DATE"));
        id.setTrade(rs.getString("PVIM_TRADE"));
        vo.setId(id);
        vo.setActualEstimatedInd(rs.getString("PVIM_ACTUAL_EST_IND"));
        vo.setBkngInd(rs.getString("PVIM_BKNG_FLAG"));
        vo.setInetInd(rs.getString("PVIM_INET_FLAG"));
        vo.setOffset(rs.getString("PVIM_OFFSET_ENTRY"));
        list.add(vo);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code> for a non-
   * mult-trade vessel.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the trade, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @param direction - the voyage direction (Outboard/Inbound)
   * @throws DAOException
   * @return <code>List</code> of <code>Itinerary</code> values
   */
  public List getUniSchedule(String cityCode, String arrivalDepartureInd, 
                                     String trade, Date start, Date end, 
                                     String tableName, String direction) 
    throws DAOException {
    // Mirror of getMultiSchedule that keeps vessels with exactly one covering multi-trade entry. A
    // vessel with no entry at all fails the joins and is not returned.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName 
        + ", ML_MULTI_TRADE M, MZ_ITINERARY_VESSEL V, MZ_TRADE T ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      sql.append("   and T.TRADE_CODE = ?  ");
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y' ");
      sql.append("   and T.TRADE_ID = M.TRADE_ID ");
      sql.append("   and PVIM_VESSEL_CODE = V.VESSEL_CODE ");
      sql.append("   and V.VESSEL_ID = M.VESSEL_ID ");
      sql.append("   and (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(M.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(M.INEFFECTIVE_VOYAGE)) ");
      sql.append("   and (select count(*) from ML_MULTI_TRADE a ");
      // The test is = 1 here and > 1 in getMultiSchedule, so the two methods split the covered
      // vessels with no overlap.
      sql.append("         where a.VESSEL_ID = v.VESSEL_ID  and (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(a.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(a.INEFFECTIVE_VOYAGE))) = 1 ");      
      sql.append("order by the_date");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,cityCode);
      ps.setString(2,arrivalDepartureInd);
      ps.setString(3,trade);
      ps.setTimestamp(4,tStart);
      ps.setTimestamp(5,tEnd);
      ps.setString(6,direction);
      list = new ArrayList();
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Itinerary vo = null;
        if (tableName.endsWith("1")) {
          vo = new Itinerary1();
        } else {
          vo = new Itinerary2();
        }
        ItineraryID id = new ItineraryID();
        id.setVesselCode(rs.getString("PVIM_VESSEL_CODE"));
        id.setVoyageNumber(rs.getString("PVIM_VOYAGE"));
        id.setVoyageDirection(rs.getString("PVIM_DIR"));
        id.setCityCode(rs.getString("PVIM_CITY"));
        id.setArrivalDepartureInd(rs.getString("PVIM_ARR_DEP"));
        id.setDate(rs.getTimestamp("PVIM_ARR_DEP_DATE"));
        id.setTrade(rs.getString("PVIM_TRADE"));
        vo.setId(id);
        vo.setActualEstimatedInd(rs.getString("PVIM_ACTUAL_EST_IND"));
        vo.setBkngInd(rs.getString("PVIM_BKNG_FLAG"));
        vo.setInetInd(rs.getString("PVIM_INET_FLAG"));
        list.add(vo);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns the number of trade associated to a single vessel/voyage.
   * Success depends on the existence of a non-null parent <code>Trade</code>
   * value passed in for reference. 
   *
   * @param vesselCode - the vessel information
   * @param voyageNumber - the voyage information
   * @param trade - the parent trade code, i.e. 'LBH'
   * @throws DAOException
   * @return int - trade count
   */
  public int getTradeCount(String vesselCode, String voyageNumber, 
                           String trade) throws DAOException {
    // Counts the multi-trade entries for the vessel and trade code whose voyage range covers
    // voyageNumber; the result is 0 when there are none.
    Session session = null;
    int cnt = 0;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select count(*) from mz_itinerary_vessel v, ml_multi_trade m, mz_trade t ");
      sql.append(" where v.vessel_code = ? ");
      sql.append("  and t.trade_id = m.trade_id ");
      sql.append("  and m.vessel_id = v.vessel_id ");
      // voyageNumber fills both markers of the range test, so it is bound twice, at 2 and 3. With
      // a range of 100 to 110, voyage '109' is counted and '110' is not.
      sql.append("  and (TO_NUMBER(?) >= TO_NUMBER(M.EFFECTIVE_VOYAGE) AND TO_NUMBER(?)<TO_NUMBER(M.INEFFECTIVE_VOYAGE) ) ");
      sql.append("  and t.TRADE_CODE = ? ");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,vesselCode);
      ps.setString(2,voyageNumber);
      ps.setString(3,voyageNumber);
      ps.setString(4,trade);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        cnt = rs.getInt(1);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();          
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return cnt;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code>.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the trade, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param direction - the voyage direction (W and B)
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @throws DAOException
   * @return <code>List</code> of <code>Itinerary</code> values
   */
  public List getScheduleByDate(String cityCode, String arrivalDepartureInd, 
                                     String trade, Date start, Date end, 
                                     String direction, String tableName) 
    throws DAOException {
    // HQL lookup by port, trade and date range. A direction of "*" drops the direction filter.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append(" select from " + ItineraryFactory.getClassNameByTable(tableName) + " as itinerary ");
      sql.append("  where itinerary.id.date between ? and ? ");
      sql.append("    and trim(itinerary.id.cityCode) = ? ");
      sql.append("    and itinerary.id.arrivalDepartureInd = ? ");
      sql.append("    and itinerary.id.trade = ? ");
      // The direction clause sits after the trade clause, so when present it is parameter 5. The
      // same test below decides whether index 5 is bound.
      if (!"*".equals(direction)){
        sql.append("    and itinerary.id.voyageDirection = ? ");
      }
      sql.append("    and itinerary.id.vesselCode not in (" + vvdExceptions + ") ");
      sql.append("    and itinerary.inetInd = 'Y' ");
      sql.append("  order by itinerary.id.date");
      Query myQuery = session.createQuery(sql.toString());
      // The Date arguments go straight to setTimestamp, so the time of day takes part in the
      // inclusive between range.
      myQuery.setTimestamp(0,start);
      myQuery.setTimestamp(1,end);
      myQuery.setString(2,cityCode);
      myQuery.setString(3,arrivalDepartureInd);
      myQuery.setString(4,trade);
      if (!"*".equals(direction)){
        myQuery.setString(5,direction);
      }
      list = myQuery.list();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.warn("Exception while closing session", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> holding the first arrival <code>Date</code>,
   * or null if none is found.
   *
   * @param arrivalCode - the arrival city code
   * @param dest - the departure city code
   * @param trade - the trade code
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - name of the <code>Itinerary</code> implementation to use
   * @param ybInd - selects the YB vessel exclusion list
   * @throws DAOException
   * @return <code>List</code> with the first arrival <code>Date</code>
   */
  public List getFirstArrivalDate(String arrivalCode, String dest, String trade, Date start, Date end, 
                                  String tableName, boolean ybInd) throws DAOException {
    // Returns null, not an empty list, when either code is null or no voyage qualifies. Otherwise
    // it returns a one-element list holding the earliest arrival date.
    List list = null;
    Session session = null;
    if (arrivalCode != null && dest != null){
      // start is only converted inside this branch, so when a code is null a null start causes no
      // error.
      Timestamp tStart = new Timestamp(start.getTime());
      try {
        session = HibernateHelper.getSession();
        if (session == null) {
          throw new com.jalretra.ResourceAccessException("unable to connect to database");
        }
        StringBuffer sql = new StringBuffer();
        // Joins the table to itself. DEP is the departure from the dest city and ARV the later
        // arrival at arrivalCode, on the same vessel, voyage, trade and direction.
        sql.append(" SELECT ARV.PVIM_ARR_DEP_DATE ");
        sql.append("   FROM " + tableName + "  DEP, ");
        sql.append("  \t    " + tableName + "  ARV ");
        sql.append("  WHERE (TRIM(DEP.PVIM_CITY) = ?) ");
        sql.append("    AND (DEP.PVIM_ARR_DEP = 'D') ");
        // Only departures on or after start count; the matching arrival may fall at any later
        // time.
        sql.append("    AND (DEP.PVIM_ARR_DEP_DATE >= ?) ");
        sql.append("    AND (ARV.PVIM_ARR_DEP_DATE > DEP.PVIM_ARR_DEP_DATE) ");
        sql.append("    AND (TRIM(ARV.PVIM_CITY) = ?) ");
        sql.append("    AND (ARV.PVIM_ARR_DEP = 'A') ");
        sql.append("    AND (ARV.PVIM_TRADE = ?) ");
        sql.append("    AND (DEP.PVIM_TRADE = ARV.PVIM_TRADE) ");
        sql.append("    AND (DEP.PVIM_VOYAGE = ARV.PVIM_VOYAGE) ");
        sql.append("    AND (DEP.PVIM_VESSEL_CODE = ARV.PVIM_VESSEL_CODE) ");
        // Exactly one exclusion branch is added. ybInd takes priority over everything else.
        // Otherwise an arrivalCode of "NAW" keeps YB vessels but allows only Saturday or Sunday
        // arrivals, and any other code excludes every vessel code starting with YB.
        if (ybInd) {
          sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT IN (" + nawExceptions + ")) ");
        } else if ("NAW".equals(arrivalCode)) {
          sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ")) ");
          // TO_CHAR with 'DY' returns the abbreviated day name in the session's date language, so
          // matching SAT and SUN depends on that setting.
          sql.append("    AND ( (TO_CHAR(ARV.PVIM_ARR_DEP_DATE,'DY') = 'SAT') OR (TO_CHAR(ARV.PVIM_ARR_DEP_DATE,'DY') = 'SUN') )");
        }else {
          sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ")) ");
          sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT LIKE 'YB%') ");
        }
        sql.append("    AND (DEP.PVIM_DIR = ARV.PVIM_DIR) ");
        sql.append("  ORDER BY ARV.PVIM_ARR_DEP_DATE ASC ");
        PreparedStatement ps = session.connection().prepareStatement(sql.toString());
        // dest is bound to the DEP city and arrivalCode to the ARV city, both trimmed to match the
        // trimmed columns.
        ps.setString(1,dest.trim());
        ps.setTimestamp(2,tStart);
        ps.setString(3,arrivalCode.trim());
        ps.setString(4,trade);
        ResultSet rs = ps.executeQuery();
        // Only the first row is read, and ascending order makes it the earliest arrival. For
        // example, qualifying arrivals on the 5th and the 9th return the 5th.
        if (rs.next()) {
          list = new ArrayList();
          list.add(new Date(rs.getTimestamp(1).getTime()));
        }
        rs.close();
        ps.close();
      } catch (org.hibernate.HibernateException ex) {
        log.error("Exception during query: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } catch (java.sql.SQLException ex) {
        log.error("Exception during query: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } catch (com.jalretra.ResourceAccessException ex) {
        log.error("Exception getting resource info: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } finally {
        if (session != null) {
          try {
            session.close();
            if (session != null && session.isOpen()) {
              if(session.connection() != null) {
                session.connection().close();
              }
            }
          } catch (Exception se) {
            log.error("Exception while closing a connection", se);
          }
        }
      }
      return list;
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> holding the first arrival <code>Date</code>
   * for either of two trades, or null if none is found.
   *
   * @param arrivalCode - the arrival city code
   * @param dest - the departure city code
   * @param trade - the two trade codes
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @param ybInd - selects the YB vessel exclusion list
   * @throws DAOException
   * @return <code>List</code> with the first arrival <code>Date</code>
   */
  public List getFirstMultiTradeArrivalDate(String arrivalCode, String dest, String[] trade, Date start, Date end, 
                                  String tableName, boolean ybInd) throws DAOException {
    // Runs the same search as getFirstArrivalDate, but the arrival may carry either of two trades
    // and there is no weekend branch.
    List list = null;
    Session session = null;
    if (arrivalCode != null && dest != null){
      Timestamp tStart = new Timestamp(start.getTime());
      try {
        session = HibernateHelper.getSession();
        if (session == null) {
          throw new com.jalretra.ResourceAccessException("unable to connect to database");
        }
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT ARV.PVIM_ARR_DEP_DATE ");
        sql.append("   FROM " + tableName + "  DEP, ");
        sql.append("  \t    " + tableName + "  ARV ");
        sql.append("  WHERE (TRIM(DEP.PVIM_CITY) = ?) ");
        sql.append("    AND (DEP.PVIM_ARR_DEP = 'D') ");
        sql.append("    AND (DEP.PVIM_ARR_DEP_DATE >= ?) ");
        sql.append("    AND (ARV.PVIM_ARR_DEP_DATE > DEP.PVIM_ARR_DEP_DATE) ");
        sql.append("    AND (TRIM(ARV.PVIM_CITY) = ?) ");
        sql.append("    AND (ARV.PVIM_ARR_DEP = 'A') ");
        // There are exactly two trade markers, so only the first two elements of trade are used. A
        // shorter array throws ArrayIndexOutOfBoundsException, which is not wrapped.
        sql.append("    AND (ARV.PVIM_TRADE in (?, ?)) ");
        sql.append("    AND (DEP.PVIM_TRADE = ARV.PVIM_TRADE) ");
        sql.append("    AND (DEP.PVIM_VOYAGE = ARV.PVIM_VOYAGE) ");
        sql.append("    AND (DEP.PVIM_VESSEL_CODE = ARV.PVIM_VESSEL_CODE) ");
        if (ybInd) {
          sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT IN (" + nawExceptions + ")) ");
        }else {
          sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ")) ");
          sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT LIKE 'YB%') ");
        }
        sql.append("    AND (DEP.PVIM_DIR = ARV.PVIM_DIR) ");
        sql.append("  ORDER BY ARV.PVIM_ARR_DEP_DATE ASC ");
        PreparedStatement ps = session.connection().prepareStatement(sql.toString());
        ps.setString(1,dest.trim());
        ps.setTimestamp(2,tStart);
        ps.setString(3,arrivalCode.trim());
        ps.setString(4,trade[0]);
        ps.setString(5,trade[1]);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          list = new ArrayList();
          list.add(new Date(rs.getTimestamp(1).getTime()));
        }
        rs.close();
        ps.close();
      } catch (org.hibernate.HibernateException ex) {
        log.error("Exception during query: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } catch (java.sql.SQLException ex) {
        log.error("Exception during query: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } catch (com.jalretra.ResourceAccessException ex) {
        log.error("Exception getting resource info: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } finally {
        if (session != null) {
          try {
            session.close();
            if (session != null && session.isOpen()) {
              if(session.connection() != null) {
                session.connection().close();
              }
            }
          } catch (Exception se) {
            log.error("Exception while closing a connection", se);
          }
        }
      }
      return list;
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> holding the latest departure <code>Date</code>
   * whose arrival is on or before the start date, or null if none is found.
   *
   * @param dest - the departure city code
   * @param arrivalCode - the arrival city code
   * @param trade - the trade code
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @throws DAOException
   * @return <code>List</code> with the departure <code>Date</code>
   */
  public List getFirstDepartureDate(String dest, String arrivalCode, String trade, Date start, Date end, 
                               String tableName) 
  throws DAOException {
    // Searches backwards from start. The result is the departure date of the voyage whose arrival
    // at arrivalCode is the latest one on or before start.
    List list = null;
    Session session = null;
    if (arrivalCode != null && dest != null){
      Timestamp tStart = new Timestamp(start.getTime());
      Timestamp tEnd = new Timestamp(end.getTime());
      try {
        session = HibernateHelper.getSession();
        if (session == null) {
          throw new com.jalretra.ResourceAccessException("unable to connect to database");
        }
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT DEP.PVIM_ARR_DEP_DATE ");
        sql.append("   FROM " + tableName + "  DEP, ");
        sql.append("  \t    " + tableName + "  ARV ");
        sql.append("  WHERE (TRIM(DEP.PVIM_CITY) = ?) ");
        sql.append("    AND (DEP.PVIM_ARR_DEP = 'D') ");
        // Here start bounds the arrival, not the departure as it does in getFirstArrivalDate.
        sql.append("    AND (ARV.PVIM_ARR_DEP_DATE <= ?) ");
        sql.append("    AND (DEP.PVIM_ARR_DEP_DATE < ARV.PVIM_ARR_DEP_DATE) ");
        sql.append("    AND (TRIM(ARV.PVIM_CITY) = ?) ");
        sql.append("    AND (ARV.PVIM_ARR_DEP = 'A') ");
        sql.append("    AND (ARV.PVIM_TRADE = ?) ");
        sql.append("    AND (DEP.PVIM_TRADE = ARV.PVIM_TRADE) ");
        sql.append("    AND (DEP.PVIM_VOYAGE = ARV.PVIM_VOYAGE) ");
        sql.append("    AND (DEP.PVIM_VESSEL_CODE = ARV.PVIM_VESSEL_CODE) ");
        sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ")) ");
        sql.append("    AND (ARV.PVIM_VESSEL_CODE NOT LIKE 'YB%') ");
        sql.append("    AND (DEP.PVIM_DIR = ARV.PVIM_DIR) ");
        // Descending order puts the latest qualifying arrival first, and that row's departure date
        // is returned. For example, arrivals on the 3rd and 8th with a start on the 10th pick the
        // voyage arriving on the 8th.
        sql.append("  ORDER BY ARV.PVIM_ARR_DEP_DATE DESC ");
        PreparedStatement ps = session.connection().prepareStatement(sql.toString());
        ps.setString(1,dest.trim());
        ps.setTimestamp(2,tStart);
        ps.setString(3,arrivalCode.trim());
        ps.setString(4,trade);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          list = new ArrayList();
          list.add(new Date(rs.getTimestamp(1).getTime()));
        }
        rs.close();
        ps.close();
      } catch (org.hibernate.HibernateException ex) {
        log.error("Exception during query: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } catch (java.sql.SQLException ex) {
        log.error("Exception during query: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } catch (com.jalretra.ResourceAccessException ex) {
        log.error("Exception getting resource info: " + ex.getMessage(), ex);
        throw new DAOException(ex);
      } finally {
        if (session != null) {
          try {
            session.close();
            if (session != null && session.isOpen()) {
              if(session.connection() != null) {
                session.connection().close();
              }
            }
          } catch (Exception se) {
            log.error("Exception while closing a connection", se);
          }
        }
      }
      return list;
    }
    return list;
  }
  
  /**
   * Returns a <code>List</code> of <code>String</code> with all trade codes
   * of a vessel.
   *
   * @param vesselCode - the vessel code
   * @throws DAOException
   * @return <code>List</code> of trade codes of the vessel
   */
  public List getMultiTradeCodes(String vesselCode) throws DAOException {    
    // Lists the trade code of every multi-trade entry for the vessel, regardless of voyage range,
    // in database order and without removing duplicates. The list is empty when the vessel has no
    // entries.
    List list = null;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select T.TRADE_CODE from mz_itinerary_vessel v, ml_multi_trade m, mz_trade t ");
      sql.append(" where V.VESSEL_CODE = ? ");
      sql.append("   and t.trade_id = m.trade_id ");
      sql.append("   and m.vessel_id = v.vessel_id ");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,vesselCode);
      ResultSet rs = ps.executeQuery();
      list = new ArrayList();
      while (rs.next()) {
        list.add(rs.getString(1));
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns <code>boolean</code> true if the passed in
   * port code represents a neighbor island.
   */
  public boolean isNeighborIsland(String port) throws DAOException {
    // Stays false when the code has no row or its flag is anything other than exactly 'Y',
    // including null.
    boolean neighborIsland = false;
    Session session = null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select CITY_NEIGHBOR_FLAG from NEQ_CITY ");
      // Both sides are trimmed, so padding in the stored code or in the argument does not prevent
      // a match.
      sql.append(" where TRIM(CITY_CODE) = TRIM(?) ");
      PreparedStatement ps = session.connection().prepareStatement(sql.toString());
      ps.setString(1,port);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        String s = rs.getString(1);
        neighborIsland = "Y".equals(s) ? true : false;
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return neighborIsland;
  }
  
  /**
   * Returns a <code>List</code> of <code>Itinerary</code> for multi-trade vessels.
   *
   * @param cityCode - the 3-digit port code
   * @param arrivalDepartureInd - A or D function code
   * @param trade - the list of trade codes, such as LBH
   * @param start - the starting date of mailout inquiry
   * @param end - the ending date of the maleout inquiry
   * @param tableName - the <code>Itinerary</code> implementation to use
   * @param direction - the voyage direction (W or B)
   * @throws DAOException
   * @return <code>List</code> of <code>Vessel Itinerary</code>
   */
  public List getMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
                                     List trade, Date start, Date end, 
                                     String tableName, String direction) 
    throws DAOException {
    // The row's own PVIM_TRADE must be one of the trades, and getChinaTradeVessels adds a
    // condition that ties the vessel to the trade codes through the multi-trade tables.
    List list = null;
    Session session = null;
    Timestamp tStart = new Timestamp(start.getTime());
    Timestamp tEnd = new Timestamp(end.getTime());
    PreparedStatement ps=null;
    try {
      session = HibernateHelper.getSession();
      if (session == null) {
        throw new com.jalretra.ResourceAccessException("unable to connect to database");
      }
      StringBuffer sql = new StringBuffer();
      sql.append("select PVIM_ARR_DEP_DATE the_date, " + tableName + ".* from " + tableName 
        + ", ML_MULTI_TRADE M, MZ_ITINERARY_VESSEL V, MZ_TRADE T ");
      sql.append(" where trim(PVIM_CITY) = ? ");
      sql.append("   and PVIM_ARR_DEP = ? ");
      // The table name qualifies PVIM_TRADE; the joined tables are aliased M, V and T.
      sql.append(" AND "+ tableName+ ".PVIM_TRADE IN (");
      sql.append("   "+getTradeValueHolder(trade));
      sql.append("   ) ");  
      sql.append(" AND T.TRADE_ID=M.TRADE_ID ");
      // With one trade this also carries the join of V to M; with two or three the vessel is tied
      // through subqueries instead. For any other trade count the text is empty.
      sql.append("   "+getChinaTradeVessels(trade));
      sql.append("   and PVIM_ARR_DEP_DATE between ? and ? ");
      sql.append("   AND PVIM_VESSEL_CODE NOT IN (" + vvdExceptions + ") ");
      sql.append("   and PVIM_DIR = ? ");
      sql.append("   and PVIM_INET_FLAG = 'Y' ");
      sql.append("   and PVIM_VESSEL_CODE = V.VESSEL_CODE ");
      // The voyage range is checked against the M row joined for the first trade code.
      sql.append("   and (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(M.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(M.INEFFECTIVE_VOYAGE) ) ");
      sql.append("order by the_date");
      int cnt=1;
      ps = session.connection().prepareStatement(sql.toString());
      ps.setString(cnt++,cityCode);
      ps.setString(cnt++,arrivalDepartureInd);
      // The first pass fills the IN list placeholders, one per trade.
      Iterator itr=trade.iterator();
      while (itr.hasNext()){
        ps.setString(cnt++,(String)itr.next());
      }
      // The second pass fills the placeholders of the trade condition; the counts line up because
      // that condition holds one marker per trade for one to three trades. With two trades the
      // order is city 1, indicator 2, IN list 3 and 4, trade condition 5 and 6, dates 7 and 8,
      // direction 9.
      Iterator itr2=trade.iterator();
      while (itr2.hasNext()){
        ps.setString(cnt++,(String)itr2.next());
      }
      ps.setTimestamp(cnt++,tStart);
      ps.setTimestamp(cnt++,tEnd);
      ps.setString(cnt++,direction);
      list = new ArrayList();
      ResultSet rs = ps.executeQuery();      
      while (rs.next()) {
        Itinerary vo = null;
        if (tableName.endsWith("1")) {
          vo = new Itinerary1();
        } else {
          vo = new Itinerary2();
        }
        ItineraryID id = new ItineraryID();
        id.setVesselCode(rs.getString("PVIM_VESSEL_CODE"));
        id.setVoyageNumber(rs.getString("PVIM_VOYAGE"));
        id.setVoyageDirection(rs.getString("PVIM_DIR"));
        id.setCityCode(rs.getString("PVIM_CITY"));
        id.setArrivalDepartureInd(rs.getString("PVIM_ARR_DEP"));
        id.setDate(rs.getTimestamp("PVIM_ARR_DEP_DATE"));
        id.setTrade(rs.getString("PVIM_TRADE"));
        vo.setId(id);
        vo.setActualEstimatedInd(rs.getString("PVIM_ACTUAL_EST_IND"));
        vo.setBkngInd(rs.getString("PVIM_BKNG_FLAG"));
        vo.setInetInd(rs.getString("PVIM_INET_FLAG"));
        list.add(vo);
      }
      rs.close();
      ps.close();
    } catch (org.hibernate.HibernateException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (java.sql.SQLException ex) {
      log.error("Exception during query: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } catch (com.jalretra.ResourceAccessException ex) {
      log.error("Exception getting resource info: " + ex.getMessage(), ex);
      throw new DAOException(ex);
    } finally {
      if (session != null) {
        try {
          session.close();
          if (session != null && session.isOpen()) {
            if(session.connection() != null) {
              session.connection().close();
            }
          }
        } catch (Exception se) {
          log.error("Exception while closing a connection", se);
        }
      }
    }
    return list;
  }
  
  
  /**
   * Builds the placeholder list for the trade IN clause.
   * @param trade
   * @return one placeholder per trade
   * @throws com.jalretra.ResourceAccessException
   */
  private String getTradeValueHolder(List trade) throws com.jalretra.ResourceAccessException{
    // Returns one ? per element, comma-separated and padded for the IN clause. Three trades give "
    // ? , ?, ?" and an empty list gives an empty string. Only the list size is read, not its
    // contents.
    String temp="";
    int tradCnt=trade.size();
    for (int i=0;(i<tradCnt);i++){
      if(i==0){
        temp="  ? ";
      }else{
        temp=temp+", ?";
      }
      
      
    }
    return temp;
  }
  
  /**
   * Builds the trade and vessel condition for up to three trades.
   * @param trade
   * @return the condition, empty for any other trade count
   * @throws com.jalretra.ResourceAccessException
   */
  private String getChinaTradeVessels(List trade) throws com.jalretra.ResourceAccessException{
    // Returns text starting with AND that restricts T to the first trade code and ties the vessel
    // to the other codes. Each branch holds one ? per trade, which matches the second binding pass
    // in the caller.
    String temp="";
    int tradCnt=trade.size();
    
    // With one trade, the condition is the trade code plus the join of V to M.
    if(tradCnt==1){
      temp=" AND T.TRADE_CODE = ? ";
      temp=temp+" AND V.VESSEL_ID = M.VESSEL_ID ";
    }
    else if(tradCnt==2){
      temp=" AND T.TRADE_CODE = ? ";
      // With two trades, the vessel must also hold a multi-trade entry for the second code
      // covering the voyage. This is a scalar subquery, so it must yield at most one row, or the
      // database raises a single-row subquery error.
      temp=temp+" AND V.VESSEL_ID = (SELECT VESSEL_ID FROM ML_MULTI_TRADE MM,MZ_TRADE TT WHERE TT.TRADE_CODE = ? AND TT.TRADE_ID=MM.TRADE_ID AND MM.VESSEL_ID = M.VESSEL_ID AND (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(MM.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(MM.INEFFECTIVE_VOYAGE) )  ) ";
      
    }else if(tradCnt==3){
      temp=" AND T.TRADE_CODE = ? ";
      
      // With three trades, the middle subquery finds an entry for the second code covering the
      // voyage. It also requires M's vessel to equal the vessel of an entry for the third code
      // that shares that entry's vessel and covers the voyage.
      temp=temp+" AND V.VESSEL_ID = (SELECT VESSEL_ID FROM ML_MULTI_TRADE MM,MZ_TRADE TT "
            +"WHERE TT.TRADE_CODE = ? AND TT.TRADE_ID=MM.TRADE_ID AND (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(MM.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(MM.INEFFECTIVE_VOYAGE) )"
            +" AND M.VESSEL_ID = (SELECT VESSEL_ID FROM ML_MULTI_TRADE MMM,MZ_TRADE TTT "
            +"WHERE TTT.TRADE_CODE = ? AND TTT.TRADE_ID=MMM.TRADE_ID AND MMM.VESSEL_ID = MM.VESSEL_ID "
            +"AND (TO_NUMBER(PVIM_VOYAGE) >= TO_NUMBER(MMM.EFFECTIVE_VOYAGE) AND TO_NUMBER(PVIM_VOYAGE)<TO_NUMBER(MMM.INEFFECTIVE_VOYAGE) ) )) ";
    }
      
    return temp;
  }
  
}
