/*
 * Reads vessel type rows from the mz_vessel_type table through a connection taken from the
 * inherited getConnection. Each row becomes a VesselType carrying an AuditTrail built from
 * creator, creation time, modifier and modification time. One method returns every row in
 * ascending vessel_type_id order, and the other fetches a single id. Both log any SQLException and
 * rethrow it as a DAOException. Both also close the result set, statement and connection in a
 * finally block, on success and on failure.
 */
package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.VesselType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VesselTypeDAO extends com.jalretra.dao.DAO {
    public VesselTypeDAO() throws DAOException {
        super();
    }

    /**
     * Returns a raw List of VesselType objects, or an empty list when the table has no rows.
     */
    public List getAllVesselTypes() throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection( "jdbc/fssDB" );
            pstmt = dbConnection.prepareStatement( "select vessel_type_id, vessel_type, created_by, create_date, modified_by, modified_date from mz_vessel_type order by vessel_type_id" );
            rs = pstmt.executeQuery();

            List types = new ArrayList();
            while ( rs.next() ) {
                // The counter depends on the select list order: id, name, then the four audit
                // columns. Reordering the SQL without changing these reads would map columns to
                // the wrong fields.
                int i = 1;
                int code = rs.getInt( i++ );
                String name = rs.getString( i++ );
                // Java evaluates arguments left to right, so the i++ reads take columns 3 to 6 in
                // order: created_by, create_date, modified_by, modified_date.
                AuditTrail at = new AuditTrail( rs.getString( i++ ), rs.getTimestamp( i++ ), rs.getString( i++ ), rs.getTimestamp( i++ ) );
                types.add( new VesselType( code, name, at ) );
            }
            return types;
        } catch ( SQLException e ) {
            cat.error( "VesselTypeDAO: SQLException", e );
            throw new DAOException( "VesselTypeDAO: SQLException during select:\n" + e );
        } finally {
            // Each resource is null if an earlier step failed, and they are closed in the reverse
            // order of creation.
            closeResultSet( rs );
            closeStatement( pstmt );
            closeConnection( dbConnection );
        }
    }

    /**
     * A missing id is treated as an error, so callers get a DAOException rather than null.
     */
    public VesselType getVesselType( int code ) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection( "jdbc/fssDB" );
            pstmt = dbConnection.prepareStatement( "select vessel_type, created_by, create_date, modified_by, modified_date from mz_vessel_type where vessel_type_id = ?" );
            pstmt.setInt( 1, code );
            rs = pstmt.executeQuery();

            if ( !rs.next() ) {
                cat.warn( "VesselTypeDAO: tried to lookup a vessel type by code and no results found: " + code );
                // This DAOException is not a SQLException, so the catch below lets it pass, while
                // the finally block still closes the resources.
                throw new DAOException( "VesselTypeDAO: No results for vessel type code: " + code );
            }

            // These indexes are one lower than in getAllVesselTypes because the id is not
            // selected; the code argument supplies it instead.
            AuditTrail at = new AuditTrail( rs.getString( 2 ), rs.getTimestamp( 3 ), rs.getString( 4 ), rs.getTimestamp( 5 ) );

            return new VesselType( code, rs.getString( 1 ), at );
        } catch ( SQLException e ) {
            cat.error( "VesselTypeDAO: SQLException", e );
            throw new DAOException( "VesselTypeDAO: SQLException during select:\n" + e );
        } finally {
            closeResultSet( rs );
            closeStatement( pstmt );
            closeConnection( dbConnection );
        }
    }
}
