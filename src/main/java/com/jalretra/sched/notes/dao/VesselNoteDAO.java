/*
 * Reads and writes rows of the ml_vessel_note table for two kinds of vessel note, told apart by
 * the is_crew and is_consists flags on their type in mz_note_type. Crew notes have a start date
 * and an optional end date, and are added, updated and removed one at a time. Consists notes
 * belong to one vessel, day and port, and are replaced as a set: that vessel-day-port's consists
 * rows are deleted and the new ones inserted in one transaction. Every method opens its own
 * connection to the jdbc/fssDB source and releases it in a finally block. Failures are logged and
 * rethrown as DAOException, and the commit is then never reached.
 */
package com.jalretra.sched.notes.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.notes.ConsistsNoteDailyEntry;
import com.jalretra.sched.notes.VesselNote;
import com.jalretra.sched.notes.VesselNoteType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This data access object deals with the ml_vessel_note table, which contains vessel crew
 * and consists notes.
 *
 */
public class VesselNoteDAO extends DAO {

  /**
   * basic constructor
   */
  public VesselNoteDAO() throws DAOException {
    // Only delegates to DAO, which supplies the getConnection and close helpers that every method
    // below uses.
    super();
  }

  // ========================================================================

  /**
   * add a crew note
   */
  public void addCrewNote(Vessel vess, VesselNote note) throws DAOException {

    // constant data
    Connection con = null;
    PreparedStatement ps = null;
    // create_date comes from the database clock through sysdate, not from the note's audit trail.
    // No port_id is written, so crew notes are stored without a port, and vessel_note_id is not
    // bound here.
    String sql = "insert into ml_vessel_note "
      + "(  note_type_id, vessel_id, start_date, end_date, "
      + "  note_text, note_amount, created_by, create_date) "
      + "values "
      + "(   ?, ?, ?, ?, "
      + "  ?, ?, ?, sysdate)";

    try {

      // get connection, setup transaction
      con = getConnection("jdbc/fssDB");
      // With auto-commit off, the insert only becomes permanent at the commit below, and any
      // exception before it skips that commit.
      con.setAutoCommit(false);

      // setup statement
      ps = con.prepareStatement(sql);

      int col = 1;

      // The begin date must be non-null, or the NullPointerException here surfaces as a
      // DAOException; only the end date may be null, which stores an open-ended note.
      java.sql.Date beginDate = new java.sql.Date(note.getBeginDate().getTime());
      java.sql.Date endDate = null;
      if (note.getEndDate() != null) {
        endDate = new java.sql.Date(note.getEndDate().getTime());
      }

      // Binding order must follow the insert's column list: type id, vessel row id, start, end,
      // text, amount, creator.
      ps.setInt(col++, note.getType().getNoteTypeId());
      ps.setInt(col++, vess.getRowID());
      ps.setDate(col++, beginDate);
      ps.setDate(col++, endDate);
      ps.setString(col++, note.getText());
      ps.setInt(col++, note.getNumber());
      // Only the creator name is taken from the audit trail; modified_by is left unset on insert.
      ps.setString(col++, note.getAuditTrail().getCreator());


      // do the insert
      ps.executeUpdate();
      ps.close();

      con.commit();

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while saving crew note", e);
      // The write methods pass on only the message text, while the read methods pass the exception
      // itself as the cause.
      throw new DAOException("Exception while saving crew note: " + e.getMessage());

    } finally {

      closeStatement(ps);
      closeConnection(con);

    }
  }

  // ========================================================================

  /**
   * retrieve all crew notes for a vessel that overlap the given date range
   */
  public List getVesselCrewNotesInRange(Vessel vess, Date start, Date end) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    java.sql.Date searchStart = new java.sql.Date(start.getTime());
    java.sql.Date searchEnd = new java.sql.Date(end.getTime());

    // if end date before start date, just return empty list
    if ( searchEnd.before(searchStart) ) {
      // An inverted range returns an empty list without touching the database; equal start and end
      // is a valid one-day search.
      return new ArrayList();
    }

    // The vessel is found by code through a join to mz_vessel, and every crew note of that vessel
    // is read whatever its dates, because the range test runs row by row below. Matches are
    // appended in the SQL order, so the list is ordered by type description, type id, then start
    // date.
    String sql =
      "select vn.vessel_note_id,  vn.start_date, vn.end_date, vn.note_type_id, vn.note_text, "
      + "vn.note_amount, vn.created_by, vn.create_date, vn.modified_by, vn.modified_date "
      + "from ml_vessel_note vn, mz_note_type nt, mz_vessel vess "
      + "  where vn.note_type_id = nt.note_type_id and "
      + " nt.is_crew = 'Y' and "
      + " vn.vessel_id = vess.vessel_id and "
      + " vess.code = ? "
      + "order by nt.description, nt.note_type_id, vn.start_date";

    try {
      dbConnection = getConnection("jdbc/fssDB");
      pstmt = dbConnection.prepareStatement(sql);
      pstmt.setString(1, vess.getCode());

      rs = pstmt.executeQuery();

      List notes = new ArrayList();

      while (rs.next()) {
        int col = 1;

        // Only the first three columns are read before the range test; the rest are read later,
        // continuing from col 4, so the select list order must stay in step with both groups of
        // reads.
        int rowID = rs.getInt(col++);
        java.sql.Date startDate = rs.getDate(col++);
        java.sql.Date endDate = rs.getDate(col++);

        // Worked example for a search of 10 to 20, inclusive at both ends: a note from 12 to 30
        // matches in the first branch, a note from 5 to 12 matches because its end is not before
        // 10, a note from 5 to 8 fails, and an open-ended note starting on 25 fails because it
        // starts after 20.
        boolean match = false;

        // open-ended note: matches if it starts no later than the search end
        if ( endDate == null ) {
          // An open-ended note that starts before the search range still matches, since it runs on
          // into the range.
          if ( !startDate.after(searchEnd) ) {
            match = true;
          }

        } else {

          // have to do a full overlap check
          if ( !startDate.before(searchStart) ) {
            if ( !startDate.after(searchEnd) ) {
              match = true;
            }

          } else {

            // start date is before search start
            if ( !endDate.before(searchStart) ) {
              // end date overlaps with search start
              match = true;
            }
          }
        }

        // if matched this crew note, add to list
        if ( match ) {
          // col is 4 here, so these reads line up with note_type_id, note_text, note_amount and
          // then created_by, create_date, modified_by, modified_date.
          VesselNoteType noteType = VesselNoteType.getVesselNoteTypeByRowID(rs.getInt(col++));
          String text = rs.getString(col++);
          int number = rs.getInt(col++);
          AuditTrail at = new AuditTrail(
            rs.getString(col++), rs.getTimestamp(col++), rs.getString(col++), rs.getTimestamp(col++));
          // The port is passed as null because crew notes are stored without one.
          VesselNote note = new VesselNote(
            startDate, endDate,
            noteType, text, number, null, at, rowID);
          notes.add(note);
        }
      }

      return notes;

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while retrieving list of all notes in date range", e);
      throw new DAOException("VesselNoteDAO: Exception during select", e);

    } finally {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }

  // ========================================================================

  /**
   * remove the crew notes specified
   */
  public void removeCrewNotes(Vessel vess, int[] noteIds) throws DAOException {

    // constant data
    Connection con = null;
    PreparedStatement ps = null;
    // Requiring vessel_id means an id that belongs to another vessel deletes nothing instead of
    // failing.
    String sql = "delete from ml_vessel_note "
            + "where vessel_id = ? and vessel_note_id = ?";

    // if the notes array is null, just return
    if ( noteIds == null ) {
      // A null array returns before any connection is opened. An empty array still opens a
      // connection and commits an empty transaction.
      return;
    }

    try {

      // get connection, setup transaction
      con = getConnection("jdbc/fssDB");
      con.setAutoCommit(false);

      // setup statement
      ps = con.prepareStatement(sql);

      // delete each one
      for (int i = 0; i < noteIds.length; i++) {
        int col = 1;

        // clear any stale parameters
        ps.clearParameters();

        // set all the query parameters
        ps.setInt(col++, vess.getRowID());
        ps.setInt(col++, noteIds[i]);

        // delete the record
        ps.executeUpdate();
      }

      ps.close();

      // All deletes commit together, and each update count is ignored, so ids that match no row
      // are passed over without notice. If any delete throws, the commit is skipped.
      con.commit();

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while removing crew note", e);
      throw new DAOException("Exception during delete: " + e.getMessage());

    } finally {

      closeStatement(ps);
      closeConnection(con);

    }
  }

  // ========================================================================

  /**
   * update a crew note
   */
  public void updateCrewNote(Vessel vess, VesselNote note) throws DAOException {

    // constant data
    Connection con = null;
    PreparedStatement ps = null;
    // Only the dates, text, amount and modifier change, with modified_date set from the database
    // clock. The note type, vessel and creator of the row stay as stored.
    String sql = "update ml_vessel_note set "
      + "  start_date = ?, end_date = ?, "
      + "  note_text = ?, note_amount = ?, "
      + "  modified_by = ?, modified_date = sysdate where vessel_note_id = ? and vessel_id = ?";

    try {

      // get connection, setup transaction
      con = getConnection("jdbc/fssDB");
      con.setAutoCommit(false);

      // setup statement
      ps = con.prepareStatement(sql);

      // Dates are handled as in addCrewNote: a missing begin date fails, and a null end date makes
      // the note open-ended.
      java.sql.Date beginDate = new java.sql.Date(note.getBeginDate().getTime());
      java.sql.Date endDate = null;
      if (note.getEndDate() != null) {
        endDate = new java.sql.Date(note.getEndDate().getTime());
      }

      int col = 1;
      ps.setDate(col++, beginDate);
      ps.setDate(col++, endDate);
      ps.setString(col++, note.getText());
      ps.setInt(col++, note.getNumber());
      ps.setString(col++, note.getAuditTrail().getModifier());
      // Matching on both ids means a note id belonging to another vessel finds no row.
      ps.setInt(col++, note.getVesselNoteId());
      ps.setInt(col++, vess.getRowID());

      // do the update
      int rowcount = ps.executeUpdate();

      // Zero rows (no such note for this vessel) or more than one both throw here. The catch below
      // then skips the commit and hands the caller a DAOException with this message.
      if ( rowcount != 1 ) {
        throw new Exception("Unable to find the selected crew note.");
      }
      ps.close();

      con.commit();

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while saving crew note", e);
      throw new DAOException("Exception while saving crew note: " + e.getMessage());

    } finally {

      closeStatement(ps);
      closeConnection(con);

    }
  }

  // ========================================================================

  /**
   * retrieve all consists notes for a specific date, vessel and port
   */
  public List getConsistsNotes(Vessel vess, Date start, Port port) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    java.sql.Date startDate = new java.sql.Date(start.getTime());

    // Unlike the range queries, this one matches an exact start_date and finds the vessel and port
    // by row id, so vess and port must both be non-null.
    String sql =
      "select vn.vessel_note_id,  vn.start_date, vn.note_type_id, vn.note_text, "
      + "vn.note_amount, vn.port_id, vn.created_by, vn.create_date, vn.modified_by, "
      + "vn.modified_date "
      + "from ml_vessel_note vn, mz_note_type nt "
      + "  where vn.note_type_id = nt.note_type_id "
      + "and  nt.is_consists = 'Y' "
      + "and  vn.start_date = ? "
      + "and   vn.vessel_id =  ? "
      + "and   vn.port_id = ? "
      + " order by vn.start_date, vn.port_id";

    try {
      dbConnection = getConnection("jdbc/fssDB");
      pstmt = dbConnection.prepareStatement(sql);
      pstmt.setDate(1, startDate);
      pstmt.setInt(2, vess.getRowID());
      pstmt.setInt(3, port.getRowID());

      rs = pstmt.executeQuery();

      List notes = new ArrayList();

      while (rs.next()) {
        int col = 1;

        int rowID = rs.getInt(col++);
        java.sql.Date beginDate = rs.getDate(col++);
        VesselNoteType noteType = VesselNoteType.getVesselNoteTypeByRowID(rs.getInt(col++));
        String text = rs.getString(col++);
        int number = rs.getInt(col++);
        // The row's port_id always equals the requested port because of the where clause, but it
        // is still resolved from the row.
        Port notePort = Port.getPortByRowID(rs.getInt(col++));

        AuditTrail at = new AuditTrail(
          rs.getString(col++), rs.getTimestamp(col++), rs.getString(col++), rs.getTimestamp(col++));

        // A consists note covers one day, so its begin date is passed as both begin and end;
        // end_date is not selected.
        VesselNote note =
          new VesselNote(beginDate, beginDate, noteType, text, number, notePort, at, rowID);
        notes.add(note);
      }

      return notes;

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while retrieving list of notes", e);
      throw new DAOException("VesselNoteDAO: Exception during select", e);

    } finally {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }

  // ========================================================================

  /**
   * retrieve a list of consists notes for a vessel in a date range, grouped by date and port
   */
  public List getVesselConsistsNotesInRange(Vessel vess, Date start, Date end) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    java.sql.Date startDate = new java.sql.Date(start.getTime());
    java.sql.Date endDate = new java.sql.Date(end.getTime());

    // The range is inclusive at both ends and applies to start_date only. Rows with a null port_id
    // are left out, so every note can be filed under a port.
    String sql =
      "select vn.vessel_note_id,  vn.start_date, vn.note_type_id, vn.note_text, "
      + "vn.note_amount, vn.port_id, vn.created_by, vn.create_date, vn.modified_by, "
      + "vn.modified_date "
      + "from ml_vessel_note vn, mz_note_type nt, mz_vessel vess "
      + "  where vn.note_type_id = nt.note_type_id "
      + "and  nt.is_consists = 'Y' "
      + "and  vn.start_date >= ? "
      + "and  vn.start_date <= ? "
      + "and   vn.vessel_id = vess.vessel_id "
      + "and   vess.code = ? "
      + "and   vn.port_id is not null "
      + "order by vn.start_date, vn.port_id";

    try {
      dbConnection = getConnection("jdbc/fssDB");
      pstmt = dbConnection.prepareStatement(sql);
      pstmt.setDate(1, startDate);
      pstmt.setDate(2, endDate);
      pstmt.setString(3, vess.getCode());

      rs = pstmt.executeQuery();

      // group the notes by date and port
      Map notes = new HashMap();

      // The HashMap is used as a lookup of canonical entries: a new key equal to a stored one,
      // under ConsistsNoteDailyEntry's equals and hashCode, finds the stored instance, so every
      // note for the same day and port lands in one entry.
      while (rs.next()) {
        int col = 1;

        int rowID = rs.getInt(col++);
        java.sql.Date beginDate = rs.getDate(col++);
        VesselNoteType noteType = VesselNoteType.getVesselNoteTypeByRowID(rs.getInt(col++));
        String text = rs.getString(col++);
        int number = rs.getInt(col++);
        Port port = Port.getPortByRowID(rs.getInt(col++));

        AuditTrail at = new AuditTrail(
          rs.getString(col++), rs.getTimestamp(col++), rs.getString(col++), rs.getTimestamp(col++));

        VesselNote note =
          new VesselNote(beginDate, beginDate, noteType, text, number, port, at, rowID);

        ConsistsNoteDailyEntry entry = new ConsistsNoteDailyEntry(beginDate, port);

        // Example: two rows for day D at port P give one entry for (D, P) holding both notes, and
        // a third row for D at port Q gives a second entry.
        if ( notes.containsKey(entry) ) {
          // already exists
          entry = (ConsistsNoteDailyEntry) notes.get(entry);

        } else {
          notes.put(entry, entry);
        }

        // Within an entry, notes are keyed by their type's name, which lets a caller look up each
        // consists type of that day and port by name.
        entry.getEntries().put(noteType.getName(), note);
      }

      // turn back into a list
      List consists = new ArrayList(notes.size());
      // HashMap iteration order is unspecified and loses the SQL order, so the sort below restores
      // an order using ConsistsNoteDailyEntry's natural ordering.
      Iterator i = notes.keySet().iterator();
      while (i.hasNext()) {
        consists.add(i.next());
      }

      // sort them
      Collections.sort(consists);

      return consists;

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while retrieving list of all notes in date range", e);
      throw new DAOException("VesselNoteDAO: Exception during select", e);

    } finally {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }

  // ========================================================================

  /**
   * retrieve a list of notes of a specific type for a vessel in a date range
   */
  public List getTypedVesselNotesInRange(Vessel vess, int noteType, Date start,
                                         Date end) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // A note is kept when it starts on or before the range end and ends on or after the range
    // start, both inclusive. Under SQL comparison rules a null end_date never satisfies end_date
    // >= ?, so open-ended notes are not returned here.
    String sql =
      "select vn.vessel_note_id,  vn.start_date, vn.end_date, vn.note_text, "
      + "vn.note_type_id, vn.note_amount, vn.created_by, vn.create_date, vn.modified_by, "
      + "vn.modified_date, vn.port_id  "
      + "from ml_vessel_note vn  "
      + "where vn.note_type_id = ?  "
      + "and   ( vn.start_date <=  ? and vn.end_date >=  ? ) "
      + "   and vn.vessel_id =  ? "
      + "order by vn.start_date";

    try {
      dbConnection = getConnection("jdbc/fssDB");
      pstmt = dbConnection.prepareStatement(sql);
      pstmt.setInt(1, noteType);
      // overlap check: note starts by the range end and ends after the range start
      pstmt.setDate(2, new java.sql.Date(end.getTime()));
      // Example: for a range of 10 to 20, notes from 5 to 10 and from 20 to 25 are returned, but a
      // note from 21 to 25 is not.
      pstmt.setDate(3, new java.sql.Date(start.getTime()));
      pstmt.setInt(4, vess.getRowID());

      rs = pstmt.executeQuery();

      // use treeset to avoid duplicates
      Set notes = new TreeSet();

      while (rs.next()) {
        // Columns are read by absolute position: id, start, end, text, type, amount, created_by,
        // create_date, modified_by, modified_date, port_id. Reordering the select list breaks
        // these reads.
        java.sql.Date sqlStart = rs.getDate(2);
        java.sql.Date sqlEnd = rs.getDate(3);
        Timestamp sqlCreate = rs.getTimestamp(8);
        Timestamp sqlModify = rs.getTimestamp(10);

        Date startDate = sqlStart;
        Date endDate = sqlEnd;
        Date createDate = sqlCreate;
        Date modifyDate = sqlModify;

        // getInt returns 0 for a SQL NULL, so a note without a port gets a null Port instead of a
        // lookup.
        int portId = rs.getInt(11);
        Port port = ( portId > 0) ? Port.getPortByRowID(portId) : null;

        String text = rs.getString(4);
        VesselNoteType type = VesselNoteType.getVesselNoteTypeByRowID(rs.getInt(5));

        int num = rs.getInt(6);

        notes.add(new VesselNote(startDate, endDate, type, text,
                                 num, port, new AuditTrail(rs.getString(7), createDate,
                                                           rs.getString(9), modifyDate),
                                 rs.getInt(1)
                                 )
                  );
      }

      // The list copies the TreeSet, so it follows VesselNote's natural ordering rather than the
      // SQL order by, and notes that compare equal appear once.
      List n = new ArrayList(notes);

      return n;

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception in getTypedVesselNotesInRange", e);
      throw new DAOException("VesselNoteDAO: Exception in getTypedVesselNotesInRange", e);

    } finally {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }

  // ========================================================================

  /**
   * replace the consists notes for a vessel, date and port, using the given audit trail's creator
   */
  public void insertConsistsNotes(Vessel vess, Date date, Port port, VesselNote[] notes, AuditTrail at)
      throws DAOException {

    // constant data
    Connection con = null;
    PreparedStatement ps = null;

    try {

      // get connection, setup transaction
      con = getConnection("jdbc/fssDB");
      con.setAutoCommit(false);

      // The delete and the re-inserts share one transaction, committed only after the last insert
      // succeeds.
      java.sql.Date noteDate = new java.sql.Date(date.getTime());

      // delete existing consists notes
      String sql = "delete from ml_vessel_note "
              + "where vessel_id = ? "
              + "  and port_id = ? "
              + "  and start_date = ? "
              + "  and note_type_id in ( "
              + "    select note_type_id from mz_note_type "
              + "    where is_consists = 'Y' "
              + "  )";

      // setup statement
      ps = con.prepareStatement(sql);

      // bind the query variables
      int col = 1;
      // The delete is limited to consists types for this vessel, port and exact date, so crew
      // notes and other days or ports are untouched.
      ps.setInt(col++, vess.getRowID());
      ps.setInt(col++, port.getRowID());
      ps.setDate(col++, noteDate);

      // do the delete
      ps.executeUpdate();
      ps.close();

      // now just re-insert the notes
      sql = "insert into ml_vessel_note "
              + "(  note_type_id, vessel_id, start_date, end_date, "
              + "  note_text, note_amount, port_id, created_by, create_date) "
              + "values "
              + "(   ?, ?, ?, ?, "
              + "  ?, ?, ?, ?, sysdate)";

      // setup statement
      ps = con.prepareStatement(sql);

      // An empty array leaves the day and port with no consists notes. A null array throws after
      // the delete, and the commit is skipped.
      for (int i = 0; i < notes.length; i++) {
        VesselNote note = notes[i];

        // dump stale parameters
        ps.clearParameters();

        col = 1;
        ps.setInt(col++, note.getType().getNoteTypeId());
        ps.setInt(col++, vess.getRowID());
        // Start and end are both set to the shared date, whatever dates the notes carry, matching
        // the one-day form of consists notes; vessel and port also come from the arguments.
        ps.setDate(col++, noteDate);
        ps.setDate(col++, noteDate);
        ps.setString(col++, note.getText());
        ps.setInt(col++, note.getNumber());
        ps.setInt(col++, port.getRowID());
        // Every inserted row gets the creator from the at argument and the notes' own audit trails
        // are not read. This is the only difference from saveConsistsNotes.
        ps.setString(col++, at.getCreator());

        // insert the note
        ps.executeUpdate();
      }

      ps.close();

      con.commit();

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while saving consists notes", e);
      throw new DAOException("Exception while saving consists notes: " + e.getMessage());

    } finally {

      closeStatement(ps);
      closeConnection(con);

    }
  }

  // ========================================================================

  /**
   * save the list of consist notes
   */
  public void saveConsistsNotes(Vessel vess, Date date, Port port, VesselNote[] notes) throws DAOException {

    // constant data
    Connection con = null;
    PreparedStatement ps = null;

    try {

      // get connection, setup transaction
      con = getConnection("jdbc/fssDB");
      // Runs the same delete-then-insert steps as insertConsistsNotes within one transaction.
      con.setAutoCommit(false);

      // java.sql.Date's are java.util.Date's as well
      java.sql.Date noteDate = new java.sql.Date(date.getTime());

      // delete existing consists notes
      String sql = "delete from ml_vessel_note "
              + "where vessel_id = ? "
              + "  and port_id = ? "
              + "  and start_date = ? "
              + "  and note_type_id in ( "
              + "    select note_type_id from mz_note_type "
              + "    where is_consists = 'Y' "
              + "  )";

      // setup statement
      ps = con.prepareStatement(sql);

      // bind the query variables
      int col = 1;
      ps.setInt(col++, vess.getRowID());
      ps.setInt(col++, port.getRowID());
      ps.setDate(col++, noteDate);

      // do the delete
      ps.executeUpdate();
      ps.close();

      // now just re-insert the notes
      sql = "insert into ml_vessel_note "
              + "(  note_type_id, vessel_id, start_date, end_date, "
              + "  note_text, note_amount, port_id, created_by, create_date) "
              + "values "
              + "(   ?, ?, ?, ?, "
              + "  ?, ?, ?, ?, sysdate)";

      // setup statement
      ps = con.prepareStatement(sql);

      for (int i = 0; i < notes.length; i++) {
        VesselNote note = notes[i];

        // dump stale parameters
        ps.clearParameters();

        col = 1;
        ps.setInt(col++, note.getType().getNoteTypeId());
        ps.setInt(col++, vess.getRowID());
        ps.setDate(col++, noteDate);
        ps.setDate(col++, noteDate);
        ps.setString(col++, note.getText());
        ps.setInt(col++, note.getNumber());
        ps.setInt(col++, port.getRowID());
        // The creator comes from each note's own audit trail, so every note needs one; a null
        // trail throws, and the commit is skipped.
        ps.setString(col++, note.getAuditTrail().getCreator());

        // insert the note
        ps.executeUpdate();
      }

      ps.close();

      con.commit();

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while saving consists notes", e);
      throw new DAOException("Exception while saving consists notes: " + e.getMessage());

    } finally {

      closeStatement(ps);
      closeConnection(con);

    }
  }

  // ========================================================================

  /**
   * delete the list of consist notes
   */
  public void deleteConsistsNotes(Vessel vess, Date[] dates, Port[] ports) throws DAOException {

    // constant data
    Connection con = null;
    PreparedStatement ps = null;

    try {

      // get connection, setup transaction
      con = getConnection("jdbc/fssDB");
      // Example: dates {D1, D2} with ports {P, Q} delete the consists notes at P on D1 and at Q on
      // D2, but not those at Q on D1.
      con.setAutoCommit(false);

      // delete existing consists notes
      String sql = "delete from ml_vessel_note "
              + "where vessel_id = ? "
              + "  and port_id = ? "
              + "  and start_date = ? "
              + "  and note_type_id in ( "
              + "    select note_type_id from mz_note_type "
              + "    where is_consists = 'Y' "
              + "  )";

      // setup statement
      ps = con.prepareStatement(sql);

      // dates and ports are parallel arrays. ports must have at least as many elements as dates,
      // or the index fails and nothing is committed.
      for (int i = 0; i < dates.length; i++) {
        int col = 1;

        // java.sql.Date's are java.util.Date's as well
        java.sql.Date noteDate = new java.sql.Date(dates[i].getTime());

        // All three parameters are set on every pass before addBatch records them, so no
        // clearParameters is needed.
        ps.setInt(col++, vess.getRowID());
        ps.setInt(col++, ports[i].getRowID());
        ps.setDate(col++, noteDate);

        ps.addBatch();
      }

      // do the delete
      ps.executeBatch();
      // The whole batch runs in a single executeBatch call; its update counts are not checked, so
      // pairs that match no rows are not reported.
      ps.close();

      con.commit();

    } catch (Exception e) {
      cat.error("VesselNoteDAO: Exception while deleting consists notes", e);
      throw new DAOException("Exception while deleting consists notes: " + e.getMessage());

    } finally {

      closeStatement(ps);
      closeConnection(con);

    }
  }

  // ========================================================================
}
