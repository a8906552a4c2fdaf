/*
 * Stores and loads users' saved schedules in a relational database, using the connection named
 * "jdbc/fssDB". Each saved schedule is kept as one header row, a set of numbered
 * transaction-description rows, and its XML form split across numbered data rows.
 * getSavedSchedules groups an outer-joined query into summary identifiers, and the port-call and
 * voyage variants filter that list by type code. saveSchedule serializes a Schedule to XML and
 * writes the header, transactions and data chunks in one database transaction; loadSchedule joins
 * the chunks back together in line order, parses them and can replay transactions. Each method
 * gets its own connection and releases statements, result sets and connections in finally blocks,
 * so the only state shared between calls is the static logger.
 */
package com.jalretra.sched.dao;

import com.jalretra.ResourceAccessException;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.ScheduleIdentifier;
import com.jalretra.sched.Transaction;
import com.jalretra.sched.TransactionIdentifier;
import com.jalretra.sched.TransactionResults;
import com.jalretra.sched.Vessel;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Extends DAO, from which it inherits getConnection and the closeResultSet, closeStatement and
 * closeConnection helpers used by every database method here.
 */
public class ScheduleIdentifierDAO extends DAO {

  /**
   * Shared by all instances; it receives error reports before each DAOException is thrown, and
   * debug timings for every database step.
   */
  public static Logger cat = Logger.getLogger(ScheduleIdentifierDAO.class);
  
  /**
   * Retrieve a list of all the saved schedules.
   * 
   * @param username The username to retrieve schedules for
   * @return A List of ScheduleIdentifier objects.
   * @throws DAOException
   */
  public List getSavedSchedules(String username) throws DAOException {
    // Declared outside the try so that the finally block can reach whichever of them were opened
    // before a failure.
    Connection dbConnection = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    try {
      long start = System.currentTimeMillis();

      // Lookup the database connection
      dbConnection = getConnection("jdbc/fssDB");
      
      // Outer join so that schedules without transactions are returned as well.
      final String sql = "select s.saved_schedule_id, s.schedule_desc, s.create_date, s.modified_date, " + 
                  "      s.schedule_type, s.vessel_id, " +  
                  "      t.saved_schedule_id, t.create_date, t.transaction_desc " + 
                  "  from mt_saved_schedule s, mt_saved_schedule_tran t " +  
                  " where s.owner = ? " +
                  "   and s.saved_schedule_id = t.saved_schedule_id(+) " + 
                  " order by s.modified_date desc, s.saved_schedule_id desc, t.line_number desc";
      
      ps = dbConnection.prepareStatement(sql);
      ps.setString(1, username);
      
      // Asks the driver to pull rows in groups of 100, which cuts round trips when a user has many
      // schedules or transactions.
      ps.setFetchSize(100);
      rs = ps.executeQuery();
      
      // The order by clause puts all rows for one schedule next to each other, so a new identifier
      // starts only when column 1 changes. For example, rows (12,txA), (12,txB), (9,no tx) give
      // two identifiers: 12 with two transactions and 9 with none. Transactions are sorted by
      // line_number descending, so each identifier lists the highest line first.
      List scheds = new ArrayList();
      ScheduleIdentifier id = null;
      int lastRowID = -1;
      while (rs.next()) {
        int rowID = rs.getInt(1);
        if ((id == null) || (rowID != lastRowID)) {
          // If our current schedule identifier doesn't match this row, then
          // create a new one.
          Vessel vessel = null;
          int vesselId = rs.getInt(6);
          // JDBC getInt returns 0 for SQL NULL, so a schedule saved without a vessel gets a null
          // vessel here.
          if (vesselId > 0) {
            vessel = Vessel.getVesselByRowID(vesselId);
          }
          
          id = new ScheduleIdentifier(rowID, rs.getString(2), rs.getTimestamp(3),
                                rs.getTimestamp(4), vessel, rs.getString(5));
          scheds.add(id);
          lastRowID = rowID;
        }
        // Column 7 is the transaction table's schedule id. The outer join leaves it NULL for a
        // schedule with no transactions, and getInt then reads 0, so no empty
        // TransactionIdentifier is added.
        if (rs.getInt(7) > 0) {
          //We are at a transaction identifier (saved_shedule_tran.saved_schedule_id
          //will be null for the first row with schedules w/o transactions).
          id.getTransactions().add(new TransactionIdentifier(rs.getTimestamp(8), rs.getString(9)));
        }
      }

      long end = System.currentTimeMillis();
      cat.debug("Time elapsed during database fetch: " + (end - start) + "ms"); 
      
      return scheds;
    } catch (Exception e) {
      cat.error("ScheduleIdentifierDAO: Exception while retrieving schedule list", e);
      throw new DAOException("ScheduleIdentifierDAO: Exception during schedule list:\n" + e.getMessage());
    } finally {
      closeResultSet(rs);
      closeStatement(ps);
      closeConnection(dbConnection);
    }
  }

  /**
   * Retrieve a list of all the saved port call schedules.
   * 
   * @param username The username to retrieve schedules for
   * @return A List of ScheduleIdentifier objects.
   * @throws DAOException
   */
  public List getSavedPortCallSchedules(String username) throws DAOException {
    // Keeps, in the same most-recently-modified order, only schedules with type "P" and at least
    // one transaction. A port-call schedule saved with no transactions never appears here.
    List schedules = getSavedSchedules(username);
    List filtered = new ArrayList();
    
    Iterator i = schedules.iterator();
    while (i.hasNext()) {
      ScheduleIdentifier id = (ScheduleIdentifier)i.next();
      if (("P".equals(id.getType())) && (id.getTransactions().size() > 0)) {
        filtered.add(id);
      }
    }
    
    return filtered;
  }
  
  /**
   * Retrieve a list of all the saved voyage schedules.
   * 
   * @param username The username to retrieve schedules for
   * @return A List of ScheduleIdentifier objects.
   * @throws DAOException
   */
  public List getSavedVoyageSchedules(String username) throws DAOException {
    List schedules = getSavedSchedules(username);
    List filtered = new ArrayList();
    
    Iterator i = schedules.iterator();
    while (i.hasNext()) {
      ScheduleIdentifier id = (ScheduleIdentifier)i.next();
      // Same filter as the port-call variant, but for type code "V"; schedules saved with the
      // blank type " " match neither.
      if (("V".equals(id.getType())) && (id.getTransactions().size() > 0)) {
        filtered.add(id);
      }
    }
    
    return filtered;
  }

  /**
   * Delete all the portcall schedules matching a given vessel and owner.
   * 
   * @param vessel
   * @param username
   * @throws DAOException
   */
  public void deletePortSchedules(Vessel vessel, String username)
    throws DAOException {
    
    Connection dbConnection = null;
    PreparedStatement ps = null;

    try {
      long start = System.currentTimeMillis();
      
      // Lookup the database connection
      dbConnection = getConnection("jdbc/fssDB");
      // Removes header rows only where vessel, owner and type 'P' all match. The vessel must be
      // non-null because its row id is read without a check.
      ps = dbConnection.prepareStatement("delete from mt_saved_schedule where vessel_id = ? and " +
      		                               "owner = ? and schedule_type = 'P'");
      ps.setInt(1, vessel.getRowID());
      ps.setString(2, username);
      ps.executeUpdate();

      long end = System.currentTimeMillis();
      cat.debug("Time elapsed during database delete: " + (end - start) + "ms");
    } catch (SQLException e) {
      cat.error("ScheduleIdentifierDAO: SQLException while deleting schedules", e);
      throw new DAOException("ScheduleIdentifierDAO: SQLException during delete of schedules:\n" + e.getMessage());
    } finally {
      closeStatement(ps);
      closeConnection(dbConnection);
    }
  }
  
  /**
   * Delete the schedule identified by rowID.
   * @param rowID
   * @throws DAOException
   */
  public void deleteSchedule(int rowID, String username) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement ps = null;

    try {
      long start = System.currentTimeMillis();
      
      // Lookup the database connection
      dbConnection = getConnection("jdbc/fssDB");
      // The owner condition means an id belonging to another user matches no rows. The update
      // count is not checked, so that case, like a missing id, ends without an error.
      ps = dbConnection.prepareStatement("delete from mt_saved_schedule where saved_schedule_id = ? and owner = ?");
      ps.setInt(1, rowID);
      ps.setString(2, username);
      ps.executeUpdate();
      
      long end = System.currentTimeMillis();
      cat.debug("Time elapsed during database delete: " + (end - start) + "ms");
    } catch (SQLException e) {
      cat.error("ScheduleIdentifierDAO: SQLException while deleting schedule", e);
      throw new DAOException("ScheduleIdentifierDAO: SQLException during delete of schedule:\n" + e.getMessage());
    } finally {
      closeStatement(ps);
      closeConnection(dbConnection);
    }
  }
  
  /**
   * Delete the schedule identified by rowID.
   * @param rowID
   * @throws DAOException
   */
  public void deleteSchedule(int rowID) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement ps = null;

    try {
      long start = System.currentTimeMillis();
      
      // Lookup the database connection
      dbConnection = getConnection("jdbc/fssDB");
      // Matches by id alone, so this overload deletes the schedule whatever its owner.
      ps = dbConnection.prepareStatement("delete from mt_saved_schedule where saved_schedule_id = ? ");
      ps.setInt(1, rowID);
      ps.executeUpdate();
      
      long end = System.currentTimeMillis();
      cat.debug("Time elapsed during database delete: " + (end - start) + "ms");
    } catch (SQLException e) {
      cat.error("ScheduleIdentifierDAO: SQLException while deleting schedule", e);
      throw new DAOException("ScheduleIdentifierDAO: SQLException during delete of schedule:\n" + e.getMessage());
    } finally {
      closeStatement(ps);
      closeConnection(dbConnection);
    }
  }
  
  /**
   * Retrieve the schedule identified by rowID, rerunning transactions up to 
   * txLine.
   * @param rowID
   * @param txLine -1 to replay no tranactions, Integer.MAX_VALUE to replay all
   *   transactions, or a specific transaction line number to run only some 
   *   transactions.
   * @return Returns the Schedule, or null if the schedule doesn't exist in the
   *   database.
   * @throws DAOException
   */
  public Schedule loadSchedule(int rowID, String username, int txLine) 
    throws DAOException {

    // Covers the whole load, including the database fetch, XML parse and optional replay, while
    // start below times only the fetch.
    long allstart = System.currentTimeMillis();
    
    Connection dbConnection = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    StringBuffer buf = new StringBuffer();
    
    try {
      long start = System.currentTimeMillis();
      
      // Lookup the database connection
      dbConnection = getConnection("jdbc/fssDB");
      // The join with the owner check returns no rows for a schedule owned by someone else.
      // Ordering by line_number puts the 2000-character chunks written by saveSchedule back in
      // sequence before they are appended to buf.
      ps = dbConnection.prepareStatement("select d.schedule_data from mt_saved_schedule m, mt_saved_schedule_data d where m.saved_schedule_id = ? and m.owner = ? and m.saved_schedule_id = d.saved_schedule_id order by d.line_number");
      ps.setInt(1, rowID);
      ps.setString(2, username);
      ps.setFetchSize(100);
      rs = ps.executeQuery();
      
      boolean found = false;
      while (rs.next()) {
        found = true;
        buf.append(rs.getString(1));
      }

      long end = System.currentTimeMillis();

      cat.debug("Time elapsed during database fetch: " + (end - start) + "ms");
      
      // found stays false if the id is unknown, if it belongs to another owner, or if the header
      // has no data rows. All three cases return null rather than throwing.
      if (!found) {
        // No schedule found matching this rowID.
        return null;
      }
    } catch (SQLException e) {
      cat.error("ScheduleIdentifierDAO: SQLException while retrieving schedule", e);
      throw new DAOException("ScheduleIdentifierDAO: SQLException during retrieve of schedule:\n" + e.getMessage());
    } finally {
      closeResultSet(rs);
      closeStatement(ps);
      closeConnection(dbConnection);
    }
    
    // Parsing happens after the finally block has released the connection, so no database
    // resources are held while the XML is processed.
    Document doc = null;
    
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // The stored schedule XML never has a DOCTYPE; refuse one to keep entities out.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputSource source = new InputSource(new StringReader(buf.toString()));
      doc = builder.parse(source);
    } catch (Exception e) {
      cat.error("ScheduleIdentifierDAO: Exception while parsing XML", e);
      throw new DAOException("ScheduleIdentifierDAO: Exception while paring XML:\n" + e.getMessage());
    }
    
    Schedule schedule = new Schedule();
    // The row id is set after loadFromXml, so a later saveSchedule of this object takes the update
    // path for the same row.
    schedule.loadFromXml(doc.getDocumentElement());
    schedule.setRowID(rowID);

    try {
      // A negative txLine skips replay entirely. Any other value, for example 3 or
      // Integer.MAX_VALUE, is passed straight to replayTransactions with a fresh
      // TransactionResults that this method does not return.
      if (txLine >= 0) {
        schedule.replayTransactions(new TransactionResults(), txLine);
      }
    } catch (ResourceAccessException fse) {
      throw new DAOException("Error loading schedule", fse);
    }
    
    long allend = System.currentTimeMillis();
    cat.debug("Total time elapsed: " + (allend - allstart) + "ms");
    
    return schedule;
  }
  
  /**
   * Takes a long id, unlike the int ids used elsewhere. It returns "" when no row matches this id
   * and owner, and whatever getString yields, which is null for a NULL column, when one does.
   */
  public String getScheduleDesc(long rowid, String username) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    try {
      dbConnection = getConnection("jdbc/fssDB");
      ps = dbConnection.prepareStatement("select schedule_desc from mt_saved_schedule where saved_schedule_id = ? and owner = ?");
      ps.setLong(1, rowid);
      ps.setString(2, username);
      rs = ps.executeQuery();
      
      if (!rs.next()) {
        return "";
      } else {
        return rs.getString(1);
      }
    } catch (SQLException e) {
      cat.error("ScheduleIdentifierDAO: SQLException while retrieving schedule description", e);
      throw new DAOException("ScheduleIdentifierDAO: SQLException during retrieve of schedule description:\n" + e.getMessage());
    } finally {
      closeResultSet(rs);
      closeStatement(ps);
      closeConnection(dbConnection);
    }
  }
  
  /**
   * Save the given schedule to the database.
   * @param schedule
   * @throws DAOException
   */
  public void saveSchedule(Schedule schedule, String username) 
    throws DAOException {
    
    // A null schedule is a silent no-op; no row id is assigned and nothing is written.
    if (schedule == null) {
      return;
    }

    long allstart = System.currentTimeMillis();
    
    Document doc = null;
    
    try {
      // Saving runs in three stages, building the DOM, serializing it to text, and writing to the
      // database, and each stage wraps its own failures in a DAOException with a distinct message.
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (Exception e) {
      cat.error("ScheduleIdentifierDAO: Exception creating DOM document", e);
      throw new DAOException("ScheduleIdentifierDAO: Exception creating DOM document:\n" + e.getMessage());
    }
    
    StringWriter sw;

    try {
      doc.appendChild(schedule.saveToXml(doc));
    } catch (Exception e) {
      cat.error("ScheduleIdentifierDAO: Exception serializing schedule", e);
      throw new DAOException("ScheduleIdentifierDAO: Exception serializing schedule:\n" + e.getMessage());
    }
    
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // Leaves out the XML declaration, so the stored text begins directly with the root element
      // that loadSchedule reads back through getDocumentElement.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      sw = new StringWriter();
      StreamResult result = new StreamResult(sw);
      DOMSource source = new DOMSource(doc);
      transformer.transform(source, result);
    } catch (Exception e) {
      cat.error("ScheduleIdentifierDAO: Exception generating XML from schedule", e);
      throw new DAOException("ScheduleIdentifierDAO: Exception generating XML from schedule:\n" + e.getMessage());
    }
    
    // The writer's buffer is used directly as the text to split into chunks; sw is always assigned
    // here because any failure in the block above throws.
    StringBuffer buf = sw.getBuffer();
    
    Connection dbConnection = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    
    try {
      dbConnection = getConnection("jdbc/fssDB");
      // With auto-commit off, the header change, the deletes and all inserts become visible
      // together at commit, or are rolled back together on an SQLException.
      dbConnection.setAutoCommit(false);
      
      int key = schedule.getRowID();
      // A positive row id means the schedule was saved before. The update only touches
      // modified_date and also checks the owner. If the row is gone or belongs to another user,
      // rowCount is 0 and key is reset so that a new schedule is inserted under a fresh id.
      if (key > 0) {
        // Update an existing schedule
        long start = System.currentTimeMillis();

        ps = dbConnection.prepareStatement("update mt_saved_schedule set modified_date = sysdate " +
        		                               "where saved_schedule_id = ? and owner = ?");
        ps.setInt(1, key);
        ps.setString(2, username);
        int rowCount = ps.executeUpdate();
        if (rowCount != 1) {
          // No schedule found matching saved_schedule_id, so insert a new one
          key = 0;
        }
        closeStatement(ps);

        long end = System.currentTimeMillis();
        cat.debug("Time elapsed in schedule update: " + (end - start) + " ms");
      }
      
      // For an existing schedule, the header row is kept, including its description, type and
      // vessel, because the update above only refreshes modified_date. Only the transaction and
      // data rows are deleted, and then rewritten below.
      if (key > 0) {
        // Schedule exists, so delete old schedule data and transactions
        long start = System.currentTimeMillis();
        
        ps = dbConnection.prepareStatement("delete from mt_saved_schedule_tran where saved_schedule_id = ?");
        ps.setInt(1, key);
        ps.execute();
        
        closeStatement(ps);
        
        long end = System.currentTimeMillis();
        cat.debug("Time elapsed in transaction delete: " + (end - start) + " ms");
        
        start = System.currentTimeMillis();
        ps = dbConnection.prepareStatement("delete from mt_saved_schedule_data where saved_schedule_id = ?");
        ps.setInt(1, key);
        ps.execute();

        closeStatement(ps);

        end = System.currentTimeMillis();
        cat.debug("Time elapsed in data delete: " + (end - start) + " ms");
      } else {
        // Retrieve the next sequence number for the schedule
        long start = System.currentTimeMillis();

        // Takes a new key from the database sequence through the one-row dual table. The key is
        // read without checking the result of next().
        ps = dbConnection.prepareStatement("select mt_saved_schedule_seq.nextval from dual");
        rs = ps.executeQuery();
        rs.next();
        key = rs.getInt(1);

        closeResultSet(rs);
        // Cleared after closing so that the finally block does not handle this result set a second
        // time.
        rs = null;
        closeStatement(ps);
        
        long end = System.currentTimeMillis();
        cat.debug("Time elapsed in key generation: " + (end - start) + " ms");
        
        // Now insert the schedule header
        String schedType = null;
        // These one-letter codes are the ones getSavedPortCallSchedules and
        // getSavedVoyageSchedules filter on. If a schedule is neither kind, a single space is
        // stored.
        if (schedule.isPortCallSearch()) {
          schedType = "P";
        } else if (schedule.isVoyageSearch()) {
          schedType = "V";
        } else {
          schedType = " ";
        }

        Vessel vessel = schedule.getVessel();
        
        start = System.currentTimeMillis();
        
        ps = dbConnection.prepareStatement("insert into mt_saved_schedule (saved_schedule_id, schedule_desc, owner, schedule_type, vessel_id) values (?, ?, ?, ?, ?)");
        ps.setInt(1, key);
        ps.setString(2, schedule.getDescription());
        ps.setString(3, username);
        ps.setString(4, schedType);
        // A missing vessel is stored as SQL NULL, which getSavedSchedules reads back as 0 and
        // turns into a null vessel.
        if (vessel == null) {
          ps.setNull(5, Types.NUMERIC);
        } else {
          ps.setInt(5, vessel.getRowID());
        }
        ps.executeUpdate();

        closeStatement(ps);
        
        end = System.currentTimeMillis();
        cat.debug("Time elapsed in schedule insert: " + (end - start) + " ms");
      }

      // Now do the inserts of the transactions
      ps = dbConnection.prepareStatement("insert into mt_saved_schedule_tran (saved_schedule_id, line_number, transaction_desc) values (?, ?, ?)");
      
      // Line numbers start at 1 and follow the iteration order of getTransactions, so the saved
      // order matches the schedule's order.
      int line = 1;
      long start = System.currentTimeMillis();
      boolean batch = false; // Only execute the batch if something was added
      Iterator i = schedule.getTransactions().iterator();
      while (i.hasNext()) {
        Transaction tx = (Transaction)i.next();
        batch = true;
        ps.setInt(1, key);
        ps.setInt(2, line++);
        ps.setString(3, tx.getDescription());
        ps.addBatch();
      }
      // executeBatch is called only if at least one row was added, so a schedule with no
      // transactions sends no batch.
      if (batch) {
        ps.executeBatch();
      }
      
      closeStatement(ps);

      long end = System.currentTimeMillis();
      cat.debug("Time elapsed in transaction insert: " + (end - start) + " ms");

      // Now do the inserts of the schedule data
      ps = dbConnection.prepareStatement("insert into mt_saved_schedule_data (saved_schedule_id, line_number, schedule_data) values (?, ?, ?)");
      
      start = System.currentTimeMillis();
      int left = buf.length();
      line = 1;
      int startIdx = 0;
      batch = false;
      while (left > 0) {
        batch = true;
        String chunk = null;
        // The XML is stored in chunks of 2000 characters, one row per chunk.
        final int step = 2000;
        if (left > step) {
          chunk = buf.substring(startIdx, startIdx + step);
        } else {
          chunk = buf.substring(startIdx);
        }
        ps.setInt(1, key);
        ps.setInt(2, line++);
        ps.setString(3, chunk);
        ps.addBatch();

        left -= step;
        startIdx += step;
      }
      if (batch) {
        ps.executeBatch();
      }
      
      closeStatement(ps);

      end = System.currentTimeMillis();
      cat.debug("Time elapsed in data insert: " + (end - start) + " ms");

      // Commit the transaction
      dbConnection.commit();
      // The key is stored on the schedule only after the commit succeeds. After that, the next
      // save of the same object updates this row instead of inserting another.
      schedule.setRowID(key);
      
      long allend = System.currentTimeMillis();
      cat.debug("Total time elapsed: " + (allend - allstart) + "ms");
    } catch (SQLException e) {
      // Errors from the rollback are swallowed, so the caller sees the original SQLException's
      // message in the DAOException.
      try {
        dbConnection.rollback();
      } catch (Exception ignored) {}

      cat.error("ScheduleIdentifierDAO: SQLException while inserting a schedule", e);
      throw new DAOException("ScheduleIdentifierDAO: SQLException during insert:\n" + e.getMessage());
    } finally {
      closeResultSet(rs);
      closeStatement(ps);
      closeConnection(dbConnection);
    }
  }

  /**
   * Pretty-prints a DOM document to the debug log with two-space indentation, under the heading
   * desc. It returns at once when debug logging is off, and any failure is logged at debug level
   * and never thrown to the caller.
   */
  private void outputXmlDebug(String desc, Document doc) {
    if (!cat.isDebugEnabled()) {
      return;
    }
    
    StringWriter sw = null;
    
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      sw = new StringWriter();
      // The leading newline makes the XML start on its own line in the log output.
      sw.write("\n");
      StreamResult result = new StreamResult(sw);
      DOMSource source = new DOMSource(doc);
      transformer.transform(source, result);
      
      cat.debug(desc);
      StringBuffer buf = sw.getBuffer();
      cat.debug(buf.toString());
    } catch (Throwable t) {
      //Ignore errors in the debugging code.
      cat.debug("Error generating xml for debugging", t);
    }
  }
}
