/*
 * Loads vessel note types from the mz_note_type table into VesselNoteType objects: one by id, one
 * by name, or all of them ordered by name. Each query method gets a connection named "jdbc/fssDB"
 * from the inherited getConnection and runs a prepared select of the same eleven columns. It maps
 * each row the same way, with Y/N flag columns becoming booleans and the last four columns
 * becoming an AuditTrail. A single lookup that finds no row logs and throws DAOException, and
 * SQLException is logged and rethrown as DAOException. Each query method closes its result set,
 * statement and connection in its finally block.
 */
package com.jalretra.sched.notes.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.notes.VesselNoteType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access object responsible for queries against the MZ_NOTE_TYPE table
 *
 */
public class VesselNoteTypeDAO extends DAO
{
  /**
   * @throws com.jalretra.dao.DAOException
   */
  public VesselNoteTypeDAO() throws DAOException
  {
    super();
  }

  /**
   ** Returns VesselNoteType object for given id
   **/
  public VesselNoteType getVesselNoteTypeByRowID(int noteTypeId)
    throws DAOException
  {
    // Declared outside the try so the finally block can reach them; any resource not yet opened
    // when a failure occurs is still null there.
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      dbConnection = getConnection("jdbc/fssDB");

      String sql =
"select " +
"  note_type_id, " +
"  name, " +
"  report_label, " +
"  description, " +
"  is_start_date_equal_end_date, " +
"  is_consists, " +
"  is_crew, " +
"  created_by, " +
"  create_date, " +
"  modified_by, " +
"  modified_date " +
"from mz_note_type where note_type_id = ? ";
      pstmt = dbConnection.prepareStatement(sql);

      pstmt.setInt(1, noteTypeId);

      rs = pstmt.executeQuery();

      // Only the first row is read, so any further rows with the same note_type_id are ignored.
      if (rs.next())
      {
        // The col counter walks the select list in order, so the setter order must match the
        // column order exactly. Inserting a column means changing all three methods the same way.
        int col = 1;

        VesselNoteType vnt = new VesselNoteType();

        vnt.setNoteTypeId(rs.getInt(col++));
        vnt.setName(rs.getString(col++));
        vnt.setReportLabel(rs.getString(col++));
        vnt.setDescription(rs.getString(col++));
        // Only an exact "Y" gives true; "N", lowercase "y" and SQL NULL all give false.
        vnt.setStartDateEqualEndDate("Y".equals(rs.getString(col++)));
        vnt.setConsists("Y".equals(rs.getString(col++)));
        vnt.setCrew("Y".equals(rs.getString(col++)));

        // Java evaluates arguments left to right, so col reads 8, 9, 10 and 11 here: created_by,
        // create_date, modified_by and modified_date.
        vnt.setAuditTrail(new AuditTrail(rs.getString(col++),
                                         rs.getTimestamp(col++),
                                         rs.getString(col++),
                                         rs.getTimestamp(col++)));

        return vnt;
      }
      else
      {
        // A missing id is reported as an exception rather than a null return, so callers must
        // handle DAOException for the not-found case.
        cat.error("VesselNoteTypeDAO: tried to lookup a vessel note by note_type_id and found no results: "
                  + noteTypeId);
        throw new DAOException("VesselNoteTypeDAO: No results for note_type_id: " + noteTypeId);
      }
    }
    catch (SQLException e)
    {
      cat.error("VesselNoteTypeDAO: SQLException while retrieving list of all notes", e);
      // The new DAOException carries only the SQLException's text, not the exception itself; the
      // full stack trace is available only in the log call above.
      throw new DAOException("VesselNoteTypeDAO: SQLException during select:\n" + e);
    }
    finally
    {
      // Closed in reverse order of opening. This runs on the normal return, on the not-found throw
      // and on the SQLException path.
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }

  /**
   ** Returns list of VesselNoteType objects, ordered by name
   **/
  public List getAllVesselNoteTypes()
    throws DAOException
  {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // Created before the query so a table with no rows returns an empty list rather than null.
    List types = new ArrayList();

    try
    {
      dbConnection = getConnection("jdbc/fssDB");

      String sql =
"select " +
"  note_type_id, " +
"  name, " +
"  report_label, " +
"  description, " +
"  is_start_date_equal_end_date, " +
"  is_consists, " +
"  is_crew, " +
"  created_by, " +
"  create_date, " +
"  modified_by, " +
"  modified_date " +
"from mz_note_type order by name";
      pstmt = dbConnection.prepareStatement(sql);

      rs = pstmt.executeQuery();

      while (rs.next())
      {
        int col = 1;

        VesselNoteType vnt = new VesselNoteType();

        vnt.setNoteTypeId(rs.getInt(col++));
        vnt.setName(rs.getString(col++));
        vnt.setReportLabel(rs.getString(col++));
        vnt.setDescription(rs.getString(col++));
        vnt.setStartDateEqualEndDate("Y".equals(rs.getString(col++)));
        vnt.setConsists("Y".equals(rs.getString(col++)));
        vnt.setCrew("Y".equals(rs.getString(col++)));

        vnt.setAuditTrail(new AuditTrail(rs.getString(col++),
                                         rs.getTimestamp(col++),
                                         rs.getString(col++),
                                         rs.getTimestamp(col++)));

        types.add(vnt);
      }
    }
    catch (SQLException e)
    {
      cat.error("VesselNoteTypeDAO: SQLException while retrieving list of all notes", e);
      throw new DAOException("VesselNoteTypeDAO: SQLException during select:\n" + e);
    }
    finally
    {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }

    // Reached only after the finally block has released the database resources; the returned
    // objects hold plain values read from the rows.
    return types;
  }

  /**
   ** Returns VesselNoteType object for given name
   **/
  public VesselNoteType getVesselNoteTypeByName(String name)
    throws DAOException
  {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      dbConnection = getConnection("jdbc/fssDB");

      String sql =
"select " +
"  note_type_id, " +
"  name, " +
"  report_label, " +
"  description, " +
"  is_start_date_equal_end_date, " +
"  is_consists, " +
"  is_crew, " +
"  created_by, " +
"  create_date, " +
"  modified_by, " +
"  modified_date " +
"from mz_note_type where name = ? ";
      pstmt = dbConnection.prepareStatement(sql);

      // Rows match by equality as the database compares strings. There is no order by, so if
      // several rows share a name, which one comes first is not fixed.
      pstmt.setString(1, name);

      rs = pstmt.executeQuery();

      if (rs.next())
      {
        int col = 1;

        VesselNoteType vnt = new VesselNoteType();

        vnt.setNoteTypeId(rs.getInt(col++));
        vnt.setName(rs.getString(col++));
        vnt.setReportLabel(rs.getString(col++));
        vnt.setDescription(rs.getString(col++));
        vnt.setStartDateEqualEndDate("Y".equals(rs.getString(col++)));
        vnt.setConsists("Y".equals(rs.getString(col++)));
        vnt.setCrew("Y".equals(rs.getString(col++)));

        vnt.setAuditTrail(new AuditTrail(rs.getString(col++),
                                         rs.getTimestamp(col++),
                                         rs.getString(col++),
                                         rs.getTimestamp(col++)));

        return vnt;
      }
      else
      {
        cat.error("VesselNoteTypeDAO: tried to lookup a vessel note by name and found no results: "
                  + name);
        // As with the id lookup, an unknown name throws instead of returning null.
        throw new DAOException("VesselNoteTypeDAO: No results for name: " + name);
      }
    }
    catch (SQLException e)
    {
      cat.error("VesselNoteTypeDAO: SQLException while retrieving list of all notes", e);
      throw new DAOException("VesselNoteTypeDAO: SQLException during select:\n" + e);
    }
    finally
    {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }
}
