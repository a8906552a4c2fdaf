/*
 * Reads and writes rows of the mt_daily_note table, turning each row into a DailyNote with an
 * AuditTrail built from its created and modified columns. Each method opens its own connection
 * from the jdbc/fssDB source and runs its statement; the insert runs two. The finally blocks close
 * the result set, statement and connection, so no JDBC object outlives a call. Any SQLException is
 * logged and rethrown as a DAOException carrying the original message. A new note's
 * standard_note_id is found by matching its text against mz_standard_note, which ties inserts here
 * to the texts kept by StandardNoteDAO.
 */
package com.jalretra.sched.notes.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.notes.DailyNote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyNoteDAO extends DAO
{
    public DailyNoteDAO() throws DAOException
    {
    }

    /**
     * Looks up one note by its primary key. A missing row is not returned as null; it is logged as
     * a warning and raised as a DAOException. Columns are read by position, so each getter index
     * follows the select list: 1 note_date, 2 text, 3 to 6 the audit columns.
     */
    public DailyNote getDailyNote(int rowid) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("select note_date, text, " +
                    "created_by, create_date, modified_by, modified_date " +
                    " from mt_daily_note where daily_note_id = ?");
            pstmt.setInt(1, rowid);
            rs = pstmt.executeQuery();

            if(!rs.next())
            {
                cat.warn("DailyNoteDAO: tried to lookup a daily note by " +
                        "rowid and found no results: " + rowid);
                throw new DAOException("DailyNoteDAO: No results for rowid: " + rowid);
            }

            // Each java.sql.Date is copied into a java.util.Date through its millisecond value, so
            // the returned objects carry plain java.util.Date values.
            AuditTrail at = new AuditTrail(rs.getString(3), new Date(rs.getDate(4).getTime()), 
                    rs.getString(5), new Date(rs.getDate(6).getTime()));
            return new DailyNote(rs.getString(2), 
                    new Date(rs.getDate(1).getTime()), at, rowid);
        }
        catch(SQLException e)
        {
            cat.error("DailyNoteDAO: SQLException while retrieving list of" +
                    " all notes", e);
            throw new DAOException("DailyNoteDAO: SQLException during select:\n" + e);
        }
        finally
        {
            // Closes in reverse order of opening. This runs on success, on the no-row DAOException
            // and on SQLException alike.
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Returns every note, newest note_date first. An empty table yields an empty list, not null.
     * The list is raw and holds DailyNote objects.
     */
    public List getAllDailyNotes() throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("select daily_note_id, " +
                    "note_date, text, created_by, create_date, " +
                    "modified_by, modified_date from mt_daily_note order by " +
                    "note_date desc");
            rs = pstmt.executeQuery();

            List notes = new ArrayList();

            while(rs.next())
            {
                // The key is column 1 here, so text and the audit columns sit one position later
                // than in getDailyNote.
                int id = rs.getInt(1);
                java.sql.Date date = rs.getDate(2);
                
                String text = rs.getString(3);
                
                AuditTrail at = new AuditTrail(rs.getString(4), new Date(rs.getDate(5).getTime()), rs.getString(6),
                        new Date(rs.getDate(7).getTime()));
                
                notes.add(new DailyNote(text, new Date(date.getTime()), at, id));
            }
            return notes;
        }
        catch(SQLException e)
        {
            cat.error("DailyNoteDAO: SQLException while retrieving list of" +
                    " all notes", e);
            throw new DAOException("DailyNoteDAO: SQLException during select:\n" + e);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
    
    /**
     * Returns notes whose note_date lies between start and end, both ends included. For a start on
     * day 1 and an end on day 31 of a month, notes dated day 1 and day 31 are both returned. There
     * is no order by clause, so row order is whatever the database gives. Neither argument may be
     * null, since getTime is called on both.
     */
    public List getDailyNotesInRange(Date start, Date end) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        String sql = " select " +
                "   daily_note_id, " +
                "   note_date, " +
                "   text, " +
                "   standard_note_id, " +
                "   created_by, " +
                "   create_date, " +
                "   modified_by, " +
                "   modified_date " +
                " from " +
                "   mt_daily_note " +
                " where " +
                "   note_date >= ? " +
                "  and note_date <= ?";

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement(sql);
            // Both bounds are turned into java.sql.Date from their millisecond values before
            // binding.
            pstmt.setDate(1, new java.sql.Date(start.getTime()));
            pstmt.setDate(2, new java.sql.Date(end.getTime()));
            
            rs = pstmt.executeQuery();

            List notes = new ArrayList();

            while(rs.next())
            {
                int id = rs.getInt(1);
                java.sql.Date date = rs.getDate(2);
                
                String text = rs.getString(3);
                
                // standard_note_id takes column 4, which pushes the audit columns to positions 5
                // to 8 in this query.
                AuditTrail at = new AuditTrail(rs.getString(5), new Date(rs.getDate(6).getTime()), rs.getString(7),
                        new Date(rs.getDate(8).getTime()));
                
                notes.add(new DailyNote(text, new Date(date.getTime()), at, id));
            }
            return notes;
        }
        catch(SQLException e)
        {
            cat.error("DailyNoteDAO: SQLException while retrieving list of" +
                    " all notes in date range", e);
            throw new DAOException("DailyNoteDAO: SQLException during select:\n" + e);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }


    /**
     * Writes the note's text, date and modifier fields back to the row with the note's row ID;
     * creator and create date stay as stored. An id that matches no row updates nothing and raises
     * no error, leaving only a logged count of 0.
     */
    public void updateDailyNote(DailyNote dn) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            // modified_date is sent as text and parsed by to_date using the mask bound as
            // parameter 5, so the string from getTimestampString has to follow that mask exactly.
            pstmt = dbConnection.prepareStatement("update mt_daily_note " +
                    "  set text = ?, note_date = ?, " +
                    "      modified_by = ?, modified_date = to_date(?, ?) " +
                    "where daily_note_id = ?");
            pstmt.setString(1, dn.getText());
            pstmt.setDate(2, new java.sql.Date(dn.getDate().getTime()));
            pstmt.setString(3, dn.getAuditTrail().getModifier());
            pstmt.setString(4, getTimestampString(dn.getAuditTrail().getModifyDate()));
            pstmt.setString(5, "dd-mon-yyyy hh:mi:ss am");
            pstmt.setInt(6, dn.getRowID());
            
            // The number of changed rows is only logged, never checked.
            int returnCount = pstmt.executeUpdate();
            cat.debug("Update daily note return (returnCount): " + returnCount);
        }
        catch(SQLException e)
        {
            cat.error("DailyNoteDAO: SQLException while updating note: " +
                    dn.getRowID(), e);
            throw new DAOException("DailyNoteDAO: SQLException during update:\n" + e);
        }
        finally
        {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Removes the row with the given id. Deleting an absent id succeeds, with a count of 0 in the
     * debug log.
     */
    public void deleteDailyNote(int id) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            cat.debug("DELETING DAILY NOTE: "+id);
            pstmt = dbConnection.prepareStatement("delete from " +
                    "mt_daily_note where daily_note_id = ?");
            pstmt.setInt(1, id);
            
            int returnCount = pstmt.executeUpdate();
            cat.debug("DELETED DAILY NOTE: "+id+" with CODE: "+returnCount);
        }
        catch(SQLException e)
        {
            cat.error("DailyNoteDAO: SQLException while deleting: " + id, e);
            throw new DAOException("DailyNoteDAO: SQLException during delete:\n" + e);
        }
        finally
        {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
    
    /**
     * Inserts a note and returns its new daily_note_id, or 0 if the sequence query yields no row.
     * The key is not in the insert's column list, so the database assigns it.
     */
    public int insertDailyNote(String text, Date date, AuditTrail at) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            // The text is bound twice: once as the note text and once to look up a standard note
            // with exactly the same text. With no match the subquery yields null for
            // standard_note_id. With more than one match Oracle rejects the single-row subquery,
            // which reaches the caller as a DAOException.
            pstmt = dbConnection.prepareStatement("insert into " +
                    "mt_daily_note (note_date, text, standard_note_id, " +
                    "created_by, create_date, modified_by, modified_date) " +
                    "values (?, ?, (select standard_note_id from " +
                    "mz_standard_note where text = ?), ?, to_date(?, ?), " +
                    "?, to_date(?, ?))");
            
            pstmt.setDate(1, new java.sql.Date(date.getTime()));
            pstmt.setString(2, text);
            pstmt.setString(3, text);
            pstmt.setString(4, at.getCreator());
            pstmt.setString(5, getTimestampString(at.getCreateDate()));
            pstmt.setString(6, "dd-mon-yyyy hh:mi:ss am");
            pstmt.setString(7, at.getModifier());
            pstmt.setString(8, getTimestampString(at.getModifyDate()));
            pstmt.setString(9, "dd-mon-yyyy hh:mi:ss am");
            pstmt.executeUpdate();

            // Read back the id the insert just drew from the sequence
            closeStatement(pstmt);
            // currval is scoped to the session, so this query must use the same connection as the
            // insert. The insert statement is closed before pstmt is reassigned because the
            // finally block closes only the statement pstmt last points to.
            pstmt = dbConnection.prepareStatement("select " +
                    "MT_DAILY_NOTE_SEQ.currval from dual");
            rs = pstmt.executeQuery();

            if(!rs.next()) return 0;

            return rs.getInt(1);
        }
        catch(SQLException e)
        {
            cat.error("DailyNoteDAO: SQLException while inserting", e);
            throw new DAOException("DailyNoteDAO: SQLException during insert:\n" + e);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
}
