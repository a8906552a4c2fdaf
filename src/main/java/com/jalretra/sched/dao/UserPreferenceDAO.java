/*
 * Keeps user preferences in the MT_USER_PREFS table, one row per user name and preference name,
 * each holding a text value. The SQL for each operation is built once into static final strings
 * when the class is initialized. The instance methods bind UserPreference fields to those strings
 * by position. Reads map the USER_NAME, PREF_NAME and PREF_VALUE columns by name into new
 * UserPreference objects. Writes commit on their own connection and return the driver's update
 * count. isDuplicate is an existence check built on the single-row lookup.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.UserPreference;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * This class maintains an definition of each 
 * preference a user can have.
 *
 */
public class UserPreferenceDAO extends DAO {

    /**
     * Name passed to getConnection by every operation in this class.
     */
    public static final String DATABASE_STRING = "jdbc/fssDB";
    /**
     * These constants are set in this order during class initialization, each by a builder method
     * below. So the builders, and their cat.debug calls, run once rather than on every query.
     */
    public static final String INSERT_STRING = getInsertSQLString();
    public static final String USER_PREF_VAL_QUERY_STRING = getUserPrefValueQueryString();
    public static final String SELECT_ALL_QUERY_STRING = getSelectAllQueryString();
    public static final String SEARCH_QUERY_STRING = getSearchQueryString();
    public static final String UPDATE_STRING = getUpdateSQLString();
    public static final String DELETE_STRING = getDeleteSQLString();

    public UserPreferenceDAO() throws DAOException {
    }

    /**
     *
     * @return List
     */
    public List getAllList() throws DAOException {
        Connection dbConnection = null;
        Statement pstmt = null;
        ResultSet rs = null;
	// Created before the try, so an empty table returns an empty list rather than null.
	List list = new ArrayList();
        
        try {
            dbConnection = getConnection(DATABASE_STRING);

            // A plain Statement is enough, since the select-all SQL takes no parameters.
            pstmt = dbConnection.createStatement();
            rs = pstmt.executeQuery(SELECT_ALL_QUERY_STRING);

            UserPreference pre = null;
            while (rs.next()) {
                pre = new UserPreference();
                pre.setUserName(rs.getString("USER_NAME"));
                pre.setPreferenceName(rs.getString("PREF_NAME"));
                pre.setPreferenceValue(rs.getString("PREF_VALUE"));
                list.add(pre);
            }
        } catch (SQLException e) {
            cat.error("UserPreferenceDAO: SQLException", e);
            throw new DAOException("UserPreferenceDAO: SQLException during duplicate getAllList select:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        } 
        return list;
    }

    /**
     *
     * @param userPreference
     * @return List
     *
     */
    public List getSearchList(UserPreference userPreference) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
	List list = new ArrayList();
        
        try {
            dbConnection = getConnection(DATABASE_STRING);

            pstmt = dbConnection.prepareStatement(SEARCH_QUERY_STRING);
            // Each field gets % appended, making both conditions prefix matches. Example: user ab
            // with an empty preference name binds ab% and %, matching every preference of users
            // whose names start with ab. A null field becomes the text null%, because Java string
            // concatenation turns null into null.
            pstmt.setString(1, userPreference.getUserName()+"%");
            pstmt.setString(2, userPreference.getPreferenceName()+"%");

            rs = pstmt.executeQuery();

            UserPreference pre = null;
            while (rs.next()) {
                pre = new UserPreference();
                pre.setUserName(rs.getString("USER_NAME"));
                pre.setPreferenceName(rs.getString("PREF_NAME"));
                pre.setPreferenceValue(rs.getString("PREF_VALUE"));
                list.add(pre);
            }
        } catch (SQLException e) {
            cat.error("UserPreferenceDAO: SQLException", e);
            throw new DAOException("UserPreferenceDAO: SQLException during "
                +  "getSearchList select:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        } 
        return list;
    }

    /**
     * inserts a new record in the table
     * @param userPreference
     *
     */
    public int insert(UserPreference userPreference) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
     
        try {
            dbConnection = getConnection(DATABASE_STRING);
            // Binding order follows INSERT_STRING: user name, preference name, value.
            pstmt = dbConnection.prepareStatement( INSERT_STRING );
            pstmt.setString(1, userPreference.getUserName());
            pstmt.setString(2, userPreference.getPreferenceName());
            pstmt.setString(3, userPreference.getPreferenceValue());
            int res = pstmt.executeUpdate();
            // Commit runs only after executeUpdate succeeds. If either throws, nothing is
            // returned, and finally still closes the statement and connection.
            dbConnection.commit();
            return res;
        } catch (SQLException e) {
            cat.error("UserPreferenceDAO: SQLException", e);
            throw new DAOException("UserPreferenceDAO: SQLException during insert:\n" + e);
        } finally {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * update  the table
     * @param userPreference
     *
     */
    public int update(UserPreference userPreference) throws DAOException {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
     
        try {
            dbConnection = getConnection(DATABASE_STRING);
            pstmt = dbConnection.prepareStatement( UPDATE_STRING );
            // Positions 1 to 3 fill the SET clause and 4 to 5 the WHERE clause, all from the same
            // object. So the key columns are written back with their own values and only
            // PREF_VALUE changes. The result is 0 when no row has that user and preference name.
            pstmt.setString(1, userPreference.getUserName());
            pstmt.setString(2, userPreference.getPreferenceName());
            pstmt.setString(3, userPreference.getPreferenceValue());
            pstmt.setString(4, userPreference.getUserName());
            pstmt.setString(5, userPreference.getPreferenceName());
            int res = pstmt.executeUpdate();
            dbConnection.commit();
            return res;
        } catch (SQLException e) {
            cat.error("UserPreferenceDAO: SQLException", e);
            throw new DAOException("UserPreferenceDAO: SQLException update insert:\n" + e);
        } finally {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * delete from the table 
     * @param userPreference
     *
     */
    public int delete(UserPreference userPreference) throws DAOException{
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
     
        try {
            dbConnection = getConnection(DATABASE_STRING);
            pstmt = dbConnection.prepareStatement( DELETE_STRING );
            // Deletes by the key pair only; the value in the argument is ignored. The result is
            // the deleted row count, 0 when nothing matched.
            pstmt.setString(1, userPreference.getUserName());
            pstmt.setString(2, userPreference.getPreferenceName());
            int res = pstmt.executeUpdate();
            cat.debug("No Of record deleted is :" + res);
            dbConnection.commit();
            return res;
        } catch (SQLException e) {
            cat.error("UserPreferenceDAO: SQLException", e);
            throw new DAOException("UserPreferenceDAO: SQLException during delete:\n" + e);
        } finally {
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
        
    /**
     * To check for the duplicate record
     * @param userPreference
     *
     */
    public boolean isDuplicate(UserPreference userPreference) throws DAOException {
        // Runs the full single-row lookup and discards the row. A SQL failure surfaces as
        // DAOException, not as false.
        if (getUserPreference(userPreference) == null) {
            return false;
        }
        return true;
    }

    /**
     * Obtains the User preference
     * @param userPreference
     *
     */
    public UserPreference getUserPreference(UserPreference userPreference) throws DAOException  {
        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection(DATABASE_STRING);

            pstmt = dbConnection.prepareStatement(USER_PREF_VAL_QUERY_STRING);
            pstmt.setString(1, userPreference.getUserName());
            pstmt.setString(2, userPreference.getPreferenceName());

            rs = pstmt.executeQuery();
  
            UserPreference pre = null;
            // Only the first matching row is mapped. No match leaves pre null, which isDuplicate
            // reads as absent.
            if (rs.next()) {
                pre = new UserPreference();
                pre.setUserName(rs.getString("USER_NAME"));
                pre.setPreferenceName(rs.getString("PREF_NAME"));
                pre.setPreferenceValue(rs.getString("PREF_VALUE"));
            }
            return pre;
        } catch (SQLException e) {
            cat.error("UserPreferenceDAO: SQLException", e);
            throw new DAOException("UserPreferenceDAO: SQLException during getUserPreference select select:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        } 
    }

    /**
     * creates and Insert query and returns it
     *
     */
    private static String getInsertSQLString() {
        // The joined pieces fix three parameter positions in this order: USER_NAME, PREF_NAME,
        // PREF_VALUE, which is the order insert binds.
        StringBuffer buf = new StringBuffer();
        buf.append("INSERT INTO MT_USER_PREFS ( ");
        buf.append("USER_NAME, "); 
        buf.append("PREF_NAME, "); 
        buf.append("PREF_VALUE) VALUES ( ");
        buf.append("?, ");
        buf.append("?, ");
        buf.append("? )");

        cat.debug(" Insert " + buf.toString());
        return buf.toString();
    }

    /**
     * creates and query for getting User preference 
     * value
     *
     */
    private static final String getUserPrefValueQueryString() {
        StringBuffer buf = new StringBuffer();
        // SELECT * returns every column, but getUserPreference reads only the three it needs, by
        // name.
        buf.append("SELECT * FROM MT_USER_PREFS WHERE  ");
        buf.append("USER_NAME = ? ");
        buf.append("AND PREF_NAME = ? ");

        cat.debug(" Duilicate Query " + buf.toString());
        return buf.toString();
    }

    /**
     * creates a query for returning all records
     *
     */
    private static final String getSelectAllQueryString() {
        StringBuffer buf = new StringBuffer();
        // Sorting by user, then preference name, keeps each user's preferences together in
        // getAllList.
        buf.append("SELECT * FROM MT_USER_PREFS ");
        buf.append("ORDER BY USER_NAME, PREF_NAME ");

        cat.debug(" Select AllQuery Query " + buf.toString());
        return buf.toString();
    }

    /**
     * generates search criteria query
     *
     */
    private static final String getSearchQueryString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT * FROM MT_USER_PREFS ");
        buf.append(" WHERE ");
        // LIKE with the % that getSearchList appends gives a prefix search. Any % or _ already in
        // the search text also acts as a wildcard.
        buf.append(" USER_NAME LIKE ? ");
        buf.append("AND PREF_NAME LIKE ? ");
        buf.append(" ORDER BY USER_NAME, PREF_NAME ");

        cat.debug(" getSearchQueryString " + buf.toString());
        return buf.toString();
    }

    /**
     * creates the update statement
     *
     */
    private static final String getUpdateSQLString() {
        StringBuffer buf = new StringBuffer();
        // Parameter order here, three SET values then two WHERE keys, must match the five
        // setString calls in update.
        buf.append("UPDATE MT_USER_PREFS SET  ");
        buf.append("USER_NAME = ? ");
        buf.append(", PREF_NAME = ? ");
        buf.append(", PREF_VALUE= ? ");
        buf.append(" WHERE ");
        buf.append(" USER_NAME = ? ");
        buf.append("AND PREF_NAME = ? ");

        cat.debug(" update Query " + buf.toString());
        return buf.toString();
    }

    /**
     * creates the delete statement
     *
     */
    private static final String getDeleteSQLString() {
        StringBuffer buf = new StringBuffer();
        // The WHERE clause uses only the key pair, bound by delete as user name then preference
        // name.
        buf.append("DELETE FROM MT_USER_PREFS  ");
        buf.append(" WHERE ");
        buf.append(" USER_NAME = ? ");
        buf.append("AND PREF_NAME = ? ");

        cat.debug(" delete Query " + buf.toString());
        return buf.toString();
    }

}
