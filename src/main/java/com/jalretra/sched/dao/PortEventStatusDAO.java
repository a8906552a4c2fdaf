/*
 * Reads port event statuses from the mz_port_event_status table over the jdbc/fssDB connection,
 * either one row by code or the whole table. Both query methods turn each row into a
 * PortEventStatus whose code is cut down to the first character of the stored value by strToCode.
 * Both release the result set, statement and connection in their finally blocks whether the query
 * succeeds or fails. SQL and runtime failures reach the caller wrapped in DAOException.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.PortEventStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PortEventStatusDAO extends DAO {

    public PortEventStatusDAO() throws DAOException {
    }

    /**
     * Get a PortEvent Status by code
     */
    public PortEventStatus getPortEventStatus(String code) throws DAOException {
        Connection con           = null;
        String     query         = null;
        PreparedStatement pstmt = null;
        ResultSet  rs            = null;

        try
        {
            con =  getConnection("jdbc/fssDB");
            query = "select port_event_status_code, description from mz_port_event_status where port_event_status_code = ?";
            pstmt =  con.prepareStatement(query);
            pstmt.setString(1, code);
            rs = pstmt.executeQuery();
            // Only the first matching row is used; any further rows with the same code are
            // ignored.
            if ( rs.next() )
            {
                // The parameter is overwritten with the shortened code, so a stored value ABC
                // becomes A. A null or empty column value makes strToCode throw, and that runtime
                // exception is wrapped by the generic handler below.
                code = strToCode( rs.getString(1) );
                String desc = rs.getString(2);

                return new PortEventStatus(code, desc);
            } else {
                cat.warn("PortEventStatusDAO: tried to lookup a port event status entry by code and found no results: " + code);
                throw new DAOException("PortEventStatusDAO: No results for port event status code: " + code);
            }
        }
        catch ( SQLException e )
        {
            cat.error("PortEventStatusDAO: SQLException during select a port event status  by code [" + code + "]", e);
            throw new DAOException("PortEventStatusDAO: SQLException during select a port event status by code [" + code + "]:\n" + e);
        }
        catch ( Exception e ) {
            cat.error("PortEventStatusDAO: Exception during select a port event status by code [" + code + "]", e);
            throw new DAOException("PortEventStatusDAO: Exception during select a port event status by code [" + code + "]:\n" + e);
        }
        finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(con);
        }
    }

    /**
     * Get a listing of all Port Event Status built from the database.
     */
    public List getAllPortEventStatus() throws DAOException {
        Connection con           = null;
        String     query         = null;
        PreparedStatement pstmt = null;
        ResultSet  rs            = null;
        String code              = null;
        String desc              = null;

        try
        {
            con =  getConnection("jdbc/fssDB");
            query = "select port_event_status_code, description from mz_port_event_status";
            pstmt =  con.prepareStatement(query);

            rs = pstmt.executeQuery();
            // A TreeSet sorts entries by PortEventStatus's natural ordering and keeps only one of
            // any entries that compare equal, so the list comes out ordered and may be shorter
            // than the row count. An empty table yields an empty list.
            Set portES = new TreeSet();
            while ( rs.next() )
            {
                code = strToCode( rs.getString(1) );
                desc = rs.getString(2);

                portES.add(new PortEventStatus(code, desc));
            }

            // convert the Set into a List
            List p = new ArrayList(portES);

            return p;
        }
        catch ( SQLException e )
        {
            cat.error("PortEventStatusDAO: SQLException during select all ports", e);
            throw new DAOException("PortEventStatusDAO: SQLException during select all ports:\n" + e);
        }
        catch ( Exception e ) {
            cat.error("PortEventStatusDAO: Exception during select all ports: ", e);
            throw new DAOException("PortEventStatusDAO: Exception during select all ports:\n" + e);
        }
        finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(con);
        }
    }

    /**
     * Convert the string returned from the database into a port event status
     * code (its first character).
     */
    private String strToCode(String s) {
        s = s.substring(0, 1);
        return s;
    }
}
