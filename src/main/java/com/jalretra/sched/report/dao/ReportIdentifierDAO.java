/*
 * Reads and writes report definitions as rows of one table, through JDBC connections taken from
 * "jdbc/fssDB". Every SQL string is built once in a static initializer. COLUMNS is declared first
 * because the three SELECT builders append it; if the fields were reordered, those builders would
 * append the text "null" instead. Every query maps each row to a ReportIdentifier through
 * getReportFromResultSet. Each write sets its parameters by position, commits explicitly, and
 * closes what it opened in a finally block. SQLException becomes DAOException with the SQL error
 * text in the message.
 */
package com.jalretra.sched.report.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.report.ReportIdentifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ReportIdentifierDAO extends DAO {
  private static final String COLUMNS = getColumns();
  private static final String ALL_REPORTS_SELECT = getAllReportsSelect();
  private static final String AUTO_GEN_REPORTS_SELECT = getAutoGenReportsSelect();
  private static final String REPORT_SELECT_BY_ID = getReportSelectById();
  private static final String REPORT_UPDATE = getReportUpdateSQL();
  private static final String REPORT_INSERT = getReportInsertSQL();
  private static final String REPORT_REMOVE = getReportRemoveSQL();


  /**
   * Retrieves a list of all report identifiers.
   *
   * @return a list of all reports
   * @throws com.jalretra.dao.DAOException error involved retrieving all reports
   */
  public List getAllReports() throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {
      // A connection is taken for each call and closed in the finally block, together with the
      // result set and the statement, in reverse order of opening.
      dbConnection = getConnection("jdbc/fssDB");

      pstmt = dbConnection.prepareStatement(ALL_REPORTS_SELECT);

      rs = pstmt.executeQuery();

      List reports = new ArrayList();
      while (rs.next()) {
        reports.add(getReportFromResultSet(rs));
      }
      return reports;
    }
    catch (SQLException e) {
      cat.error("ReportIdentifierDAO: SQLException", e);
      throw new DAOException("ReportIdentifierDAO: SQLException during select:\n" + e);
    }
    finally {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }


  public List getAutoGenReports() throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {
      dbConnection = getConnection("jdbc/fssDB");

      pstmt = dbConnection.prepareStatement(AUTO_GEN_REPORTS_SELECT);

      rs = pstmt.executeQuery();

      List reports = new ArrayList();
      while (rs.next()) {
        reports.add(getReportFromResultSet(rs));
      }
      return reports;
    }
    catch (SQLException e) {
      cat.error("ReportIdentifierDAO: SQLException", e);
      throw new DAOException("ReportIdentifierDAO: SQLException during select:\n" + e);
    }
    finally {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }


  public ReportIdentifier getReportById(int rowid) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try {
      dbConnection = getConnection("jdbc/fssDB");

      pstmt = dbConnection.prepareStatement(REPORT_SELECT_BY_ID);
      pstmt.setInt(1, rowid);

      rs = pstmt.executeQuery();

      // Only the first row is mapped. When no row matches, a DAOException is thrown inside the
      // try. The catch handles only SQLException, so that exception passes through unchanged,
      // after the finally block has closed everything.
      if (rs.next())
        return getReportFromResultSet(rs);

      cat.warn("ReportIdentifierDAO: tried to lookup a report by id and no results found: " + rowid);
      throw new DAOException("ReportIdentifierDAO: tried to lookup a report by id and no results found: " + rowid);
    }
    catch (SQLException e) {
      cat.error("ReportIdentifierDAO: SQLException", e);
      throw new DAOException("ReportIdentifierDAO: SQLException during select:\n" + e);
    }

    finally {
      closeResultSet(rs);
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }

  public void updateReport(ReportIdentifier report, String user) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;

    try {

      // The user must not be null. A name longer than 30 characters keeps only its first 30, so a
      // 35-character name is stored as its first 30.
      if(user.length() > 30){
        user = user.substring(0,30);
      }

      cat.debug("USER (" + user.length() + "): " + user);
      
      dbConnection = getConnection("jdbc/fssDB");

      pstmt = dbConnection.prepareStatement(REPORT_UPDATE);
      // Parameter positions follow the order of the SET clauses in REPORT_UPDATE. The name is at
      // 11 because INTERNAL_REPORT_NAME is the last SET column, and the row ID at 12 fills the
      // WHERE clause. Reordering either side shifts every value.
      pstmt.setString(1, report.getServletName());
      pstmt.setString(2, report.getSelectProperty());
      pstmt.setString(3, report.getSortProperty());
      pstmt.setString(4, report.getPageProperty());
      pstmt.setString(5, report.getFileNamePrefix());
      // The flag is stored as "Y" or "N", the same form that getReportFromResultSet reads back.
      pstmt.setString(6, report.isAutoGen() ? "Y" : "N");
      pstmt.setInt(7, report.getTotalDays());
      pstmt.setInt(8, report.getOffsetDays());
      pstmt.setString(9, user);
      // The update time comes from the application clock, not from the database.
      pstmt.setTimestamp(10, new Timestamp(new java.util.Date().getTime()));
      pstmt.setString(11, report.getName());
      pstmt.setInt(12, report.getRowID());

      pstmt.execute();
      dbConnection.commit();
    }
    catch (SQLException e) {
      cat.error("ReportIdentifierDAO Update: SQLException", e);
      throw new DAOException("ReportIdentifierDAO: SQLException during update:\n" + e);
    }
    finally {
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }


  private static ReportIdentifier getReportFromResultSet(ResultSet rs) throws SQLException {
    ReportIdentifier report = new ReportIdentifier();

    // Maps 10 of the 14 selected columns. The create and update user and date columns are read by
    // the query but not kept. By JDBC rules, getInt returns 0 for a SQL NULL, so missing day
    // counts become 0.
    report.setRowID(rs.getInt("INTERNAL_REPORT_ID"));
    report.setName(rs.getString("INTERNAL_REPORT_NAME"));
    report.setServletName(rs.getString("SERVLET_NAME"));
    report.setSelectProperty(rs.getString("SELECT_OPTION_ID"));
    report.setSortProperty(rs.getString("SORT_PROPERTY_KEY"));
    report.setPageProperty(rs.getString("PAGE_PROPERTY_KEY"));
    report.setFileNamePrefix(rs.getString("FILE_NAME_PREFIX"));
    // Case-insensitive, so "Y" and "y" mean true. Anything else, including NULL, means false.
    report.setAutoGen("Y".equalsIgnoreCase(rs.getString("IS_AUTO_GEN")));
    report.setTotalDays(rs.getInt("TOTAL_DAYS_IN_REPORT"));
    report.setOffsetDays(rs.getInt("OFFSET_DAYS"));

    return report;
  }

  private static String getColumns() {
    StringBuffer sb = new StringBuffer();

    sb.append("INTERNAL_REPORT_ID, ");
    sb.append("INTERNAL_REPORT_NAME, ");
    sb.append("SERVLET_NAME, ");
    sb.append("SELECT_OPTION_ID, ");
    sb.append("SORT_PROPERTY_KEY, ");
    sb.append("PAGE_PROPERTY_KEY, ");
    sb.append("FILE_NAME_PREFIX, ");
    sb.append("IS_AUTO_GEN, ");
    sb.append("TOTAL_DAYS_IN_REPORT, ");
    sb.append("OFFSET_DAYS, ");
    sb.append("CREATE_USER, ");
    sb.append("CREATE_DATE, ");
    sb.append("LAST_UPDATE_USER, ");
    // The last column has no comma. Its trailing space keeps the column list apart from the "
    // FROM" that follows.
    sb.append("LAST_UPDATE_DATE ");

    return sb.toString();
  }

  private static String getAllReportsSelect() {
    StringBuffer sb = new StringBuffer();

    sb.append("SELECT ");
    sb.append(COLUMNS);
    sb.append(" FROM VSS_INTERNAL_REPORT_MZ ");

    return sb.toString();
  }


  private static String getAutoGenReportsSelect() {
    StringBuffer sb = new StringBuffer();

    sb.append("SELECT ");
    sb.append(COLUMNS);
    sb.append(" FROM VSS_INTERNAL_REPORT_MZ ");
    sb.append(" WHERE IS_AUTO_GEN = 'Y' ");

    return sb.toString();
  }


  private static String getReportSelectById() {
    StringBuffer sb = new StringBuffer();

    sb.append("SELECT ");
    sb.append(COLUMNS);
    sb.append(" FROM VSS_INTERNAL_REPORT_MZ ");
    sb.append(" WHERE INTERNAL_REPORT_ID = ? ");

    return sb.toString();
  }


  private static String getReportUpdateSQL() {
    StringBuffer sb = new StringBuffer();

    sb.append(" UPDATE VSS_INTERNAL_REPORT_MZ SET ");
    sb.append(" SERVLET_NAME = ?, ");
    sb.append(" SELECT_OPTION_ID = ?, ");
    sb.append(" SORT_PROPERTY_KEY = ?, ");
    sb.append(" PAGE_PROPERTY_KEY = ?, ");
    sb.append(" FILE_NAME_PREFIX = ?, ");
    sb.append(" IS_AUTO_GEN = ?, ");
    sb.append(" TOTAL_DAYS_IN_REPORT = ?, ");
    sb.append(" OFFSET_DAYS = ?, ");
    sb.append(" LAST_UPDATE_USER = ?, ");
    sb.append(" LAST_UPDATE_DATE = ?, ");
    sb.append(" INTERNAL_REPORT_NAME = ? ");
    sb.append(" WHERE INTERNAL_REPORT_ID = ? ");

    return sb.toString();
  }

  private static String getReportInsertSQL() {
    StringBuffer sb = new StringBuffer();

    // The VALUES list names no columns, so it depends on the table's column order. Read in COLUMNS
    // order, the values are: ID, name (?1), servlet (?2), three generated property keys, file
    // prefix (?3), auto-gen (?4), total days (?5), offset (?6), create user and date (?7, ?8), and
    // update user and date (?9, ?10).
    sb.append(" INSERT INTO VSS_INTERNAL_REPORT_MZ VALUES(");
    sb.append("(SELECT MAX(INTERNAL_REPORT_ID)+1 from VSS_INTERNAL_REPORT_MZ), ");
    // Each subquery recomputes MAX+1 on its own. For example, with a current maximum ID of 7 the
    // new row gets ID 8, select key 'isOnRptID8', sort key 'RptID8SortNbr' and page key
    // 'RptID8PageNbr'.
    sb.append("?,?, 'isOnRptID' || (SELECT MAX(INTERNAL_REPORT_ID)+1 from VSS_INTERNAL_REPORT_MZ) , " +
                " 'RptID' || (SELECT MAX(INTERNAL_REPORT_ID)+1 from VSS_INTERNAL_REPORT_MZ) || 'SortNbr' , " +
                " 'RptID' || (SELECT MAX(INTERNAL_REPORT_ID)+1 from VSS_INTERNAL_REPORT_MZ) || 'PageNbr' , ?,?,?,?,?,?,?,?)");

    return sb.toString();
  }

  private static String getReportRemoveSQL() {
    StringBuffer sb = new StringBuffer();

    sb.append(" DELETE FROM VSS_INTERNAL_REPORT_MZ ");
    sb.append(" WHERE INTERNAL_REPORT_ID = ");
    sb.append("?");

    return sb.toString();
  }

  public void createReport(ReportIdentifier report,String user) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;

    try {

      // The same 30-character limit as in updateReport. The trimmed name is stored as both the
      // creating user and the last-updating user.
      if(user.length() > 30){
        user = user.substring(0,30);
      }

      cat.debug("USER (" + user.length() + "): " + user);

      dbConnection = getConnection("jdbc/fssDB");

      pstmt = dbConnection.prepareStatement(REPORT_INSERT);
      pstmt.setString(1, report.getName());
      pstmt.setString(2, report.getServletName());
      // A new report always starts with a single-space file prefix and auto-gen set to "N",
      // whatever the passed report holds. Those values can only change later through updateReport.
      pstmt.setString(3, " ");
      pstmt.setString(4,"N");
      pstmt.setInt(5, report.getTotalDays());
      pstmt.setInt(6, report.getOffsetDays());
      pstmt.setString(7, user);
      // The create time and the update time each take their own clock reading, so the two can
      // differ by a few milliseconds.
      pstmt.setTimestamp(8, new Timestamp(new java.util.Date().getTime()));
      pstmt.setString(9, user);
      pstmt.setTimestamp(10, new Timestamp(new java.util.Date().getTime()));
      pstmt.execute();
      dbConnection.commit();
    }
    catch (SQLException e) {
      cat.error("ReportIdentifierDAO Update: SQLException", e);
      throw new DAOException("ReportIdentifierDAO: SQLException during update:\n" + e);
    }
    finally {
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }


  public void removeReport(ReportIdentifier report) throws DAOException {
    Connection dbConnection = null;
    PreparedStatement pstmt = null;

    try {

      dbConnection = getConnection("jdbc/fssDB");

      pstmt = dbConnection.prepareStatement(REPORT_REMOVE);
      // The delete matches on row ID only. The report's vessel properties are removed separately,
      // by the caller.
      pstmt.setInt(1, report.getRowID());

      pstmt.execute();
      dbConnection.commit();
    }
    catch (SQLException e) {
      cat.error("ReportIdentifierDAO Update: SQLException", e);
      throw new DAOException("ReportIdentifierDAO: SQLException during update:\n" + e);
    }
    finally {
      closeStatement(pstmt);
      closeConnection(dbConnection);
    }
  }

}
