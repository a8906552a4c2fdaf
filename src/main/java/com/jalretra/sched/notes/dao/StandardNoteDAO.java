/*
 * Reads and writes rows of the mz_standard_note table as StandardNote objects, each with an
 * AuditTrail built from the table's created and modified columns. Each method takes its own
 * connection from jdbc/fssDB and closes every JDBC object it opened in finally. An SQLException is
 * logged and turned into a DAOException. DailyNoteDAO matches the text of these rows when it links
 * a new daily note to a standard note, so changing a text here changes which later daily notes
 * link to it.
 */
package com.jalretra.sched.notes.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.notes.StandardNote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class StandardNoteDAO extends DAO
{
    public StandardNoteDAO() throws DAOException
    {
    }

    /**
     * Fetches one standard note by id. A missing row raises a DAOException rather than returning
     * null. The select order fixes the getter indexes: 1 text, 2 to 5 the audit columns.
     */
    public StandardNote getStandardNote(int rowid) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("select text, " +
                    "created_by, create_date, modified_by, modified_date " +
                    " from mz_standard_note where standard_note_id = ?");
            pstmt.setInt(1, rowid);
            rs = pstmt.executeQuery();

            if(!rs.next())
            {
                cat.warn("StandardNoteDAO: tried to lookup a standard note by " +
                        "rowid and found no results: " + rowid);
                throw new DAOException("StandardNoteDAO: No results for standard note: " +
                        rowid);
            }

            // Dates are copied from java.sql.Date into java.util.Date through getTime.
            AuditTrail at = new AuditTrail(rs.getString(2), 
                    new Date(rs.getDate(3).getTime()), rs.getString(4), 
                    new Date(rs.getDate(5).getTime()));
            return new StandardNote(rs.getString(1), at, rowid);
        }
        catch(SQLException e)
        {
            cat.error("StandardNoteDAO: SQLException while selecting a single " +
                    "note: " + rowid, e);
            throw new DAOException("StandardNoteDAO: SQLException during select:\n" + e);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Returns all standard notes as a list. An empty table gives an empty list.
     */
    public List getAllStandardNotes() throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("select text, " +
                    "standard_note_id, created_by, create_date, " +
                    "modified_by, modified_date from mz_standard_note");
            rs = pstmt.executeQuery();

            // Collect into a TreeSet to keep the notes unique and sorted,
            // then hand them back as a list
            Set notes = new TreeSet();

            while(rs.next())
            {
                String text = rs.getString(1);
                int id = rs.getInt(2);
                AuditTrail at = new AuditTrail(rs.getString(3), new Date(rs.getDate(4).getTime()), rs.getString(5),
                        new Date(rs.getDate(6).getTime()));
                notes.add(new StandardNote(text, at, id));
            }

            // Copying into an ArrayList keeps the set's sorted order.
            return new ArrayList(notes);
        }
        catch(SQLException e)
        {
            cat.error("StandardNoteDAO: SQLException while selecting all notes", e);
            throw new DAOException("StandardNoteDAO: SQLException during select:\n" + e);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
    
    /**
     * Updates only the text and modifier fields of the row with the note's row ID. A missing id
     * changes nothing and is not reported as an error. to_date parses the timestamp string with
     * the mask bound as parameter 4, so getTimestampString's output must match it.
     */
    public void updateStandardNote(StandardNote sn) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("update " +
                    "mz_standard_note set text = ?, modified_by = ?, " +
                    "modified_date = to_date(?, ?) " +
                    "where standard_note_id = ?");
            pstmt.setString(1, sn.getText());
            pstmt.setString(2, sn.getAuditTrail().getModifier());
            pstmt.setString(3, getTimestampString(sn.getAuditTrail().getModifyDate()));
            pstmt.setString(4, "dd-mon-yyyy hh:mi:ss am");
            pstmt.setInt(5, sn.getRowID());
            // errorCode holds the JDBC update count, not an error code, and is only logged.
            int errorCode = pstmt.executeUpdate();
            cat.debug("Update standard note return code: " + errorCode);
        }
        catch(SQLException e)
        {
            cat.error("StandardNoteDAO: SQLException while updating a " +
                    "single note: " + sn.getRowID(), e);
            throw new DAOException("StandardNoteDAO: SQLException during update:\n" + e);
        }
        finally
        {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
    
    /**
     * Deletes by id. An absent id gives a count of 0, which is logged but not treated as a
     * failure.
     */
    public void deleteStandardNote(int id) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("delete from " +
                    "mz_standard_note where standard_note_id = ?");
            pstmt.setInt(1, id);
            
            int errorCode = pstmt.executeUpdate();
            cat.debug("Delete standard note return (error code): " + errorCode);
        }
        catch(SQLException e)
        {
            cat.error("StandardNoteDAO: SQLException while deleting a single note: " +
                    id, e);
            throw new DAOException("StandardNoteDAO: SQLException during delete: " + e);
        }
        finally
        {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }


    /**
     * Inserts a standard note and returns its new id, or 0 if the sequence query yields no row.
     * The id column is absent from the insert list, so the database supplies it.
     */
    public int insertStandardNote(String text, AuditTrail at) throws DAOException
    {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            dbConnection = getConnection("jdbc/fssDB");
            pstmt = dbConnection.prepareStatement("insert into " +
                    "mz_standard_note (text, created_by, create_date, " +
                    "modified_by, modified_date) " +
                    "values (?, ?, to_date(?, ?), ?, to_date(?, ?))");
            
            pstmt.setString(1, text);
            pstmt.setString(2, at.getCreator());
            // The create and modify dates both go through getTimestampString and to_date with the
            // same mask.
            pstmt.setString(3, getTimestampString(at.getCreateDate()));
            pstmt.setString(4, "dd-mon-yyyy hh:mi:ss am");
            pstmt.setString(5, at.getModifier());
            pstmt.setString(6, getTimestampString(at.getModifyDate()));
            pstmt.setString(7, "dd-mon-yyyy hh:mi:ss am");
            int errorCode = pstmt.executeUpdate();
            cat.debug("Insert standard note return code: " + errorCode);

            // Read back the id the insert just drew from the sequence
            closeStatement(pstmt);
            // currval is scoped to the session, so this query must run on the connection that did
            // the insert. The insert statement is closed first because the finally block closes
            // only the statement pstmt last points to.
            pstmt = dbConnection.prepareStatement("select " +
                    "MZ_STANDARD_NOTE_SEQ.currval from dual");
            rs = pstmt.executeQuery();

            if(!rs.next()) return 0;

            return rs.getInt(1);
        }
        catch(SQLException e)
        {
            cat.error("StandardNoteDAO: SQLException while inserting a " +
                    "single note", e);
            throw new DAOException("StandardNoteDAO: SQLException during insert:\n" + e);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
}
