/*
 * Describes one configured report and loads, caches and changes report definitions. The static
 * lookups getAllReports, getAutoGenReports and getReportById share one Cache, and this class also
 * acts as that cache's loader: load turns each cache key into a query on ReportIdentifierDAO. Each
 * instance carries the database fields of one report. Its selectProperty, sortProperty and
 * pageProperty keys choose, order and page the report's vessels through VesselPropertiesDAO. Its
 * rowID keys the report's suppressed ports through PortPropertiesDAO. Each write method runs its
 * DAO change first and then calls Cache.clearAll(), so a failed write skips the clear.
 */
package com.jalretra.sched.report;

import com.jalretra.ResourceAccessException;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.dao.PortPropertiesDAO;
import com.jalretra.sched.dao.VesselPropertiesDAO;
import com.jalretra.sched.report.dao.ReportIdentifierDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ReportIdentifier implements CacheLoader {
  private static final Logger cat = Logger.getLogger(ReportIdentifier.class);

  public static final int LONG_TERM_REPORT_ID = 1;
  public static final int SHORT_TERM_REPORT_ID = 2;
  public static final int SHORT_TERM_COLOR_REPORT_ID = 3;
  public static final int SHORT_TERM_HONO_REPORT_ID = 4;
  public static final int SHORT_TERM_HONO_COLOR_REPORT_ID = 5;
  public static final int CLX2_REPORT_ID = 6;
  public static final int JALRETRA_LINE_REPORT_ID = 7;

  private static final String ALL_REPORTS = "ALL_REPORTS";
  private static final String AUTO_GEN_REPORTS = "AUTO_GEN_REPORTS";

  /**
   * Static and built with a throwaway ReportIdentifier whose only job is to serve as the
   * CacheLoader, so every static lookup below goes through this one shared cache and its load
   * method.
   */
  private static final Cache cache = new Cache(new ReportIdentifier(), 28800000L);

  private int rowID;
  private String name;
  private String servletName;
  /**
   * Together with sortProperty and pageProperty, this is passed as-is to VesselPropertiesDAO, both
   * to list the report's vessels and to delete their report properties in removeReport.
   */
  private String selectProperty;
  private String sortProperty;
  private String pageProperty;
  private String fileNamePrefix;
  private boolean isAutoGen = false;
  private int totalDays;
  private int offsetDays;

  /**
   * Retrieves a String list of vessels formatted as &quot;CODE,CODE,CODE&quot;.
   *
   * @param pageNum the page on which to retrieve the vessels
   * @return A String list of vessels formatted as &quot;CODE,CODE,CODE&quot;
   * @throws com.jalretra.ResourceAccessException
   */
  public String getVesselListString(int pageNum) throws ResourceAccessException {
    // Joins vessel codes in list order, for example codes A, B and C give "A,B,C". An empty page
    // gives "". The next flag keeps a comma off the front.
    StringBuffer sb = new StringBuffer();
    List vessels = getVesselList(pageNum);
    Vessel vessel;
    boolean next = false;

    for (Iterator i = vessels.iterator(); i.hasNext();) {
      vessel = (Vessel)i.next();
      if (next) {
        sb.append(',');    //Append comma for all but the first element
      }
      sb.append(vessel.getCode());
      next = true;
    }

    cat.debug("VesselListString: " + sb.toString());
    
    return sb.toString();
  }

  public List getVesselList(int pageNum) throws ResourceAccessException {
    // A new DAO is built on each call, and the page number goes straight through with the three
    // property keys. The returned elements are cast to Vessel by getVesselListString.
    return new VesselPropertiesDAO().getReportVessels(selectProperty, sortProperty, pageProperty, pageNum);
  }

  public List getSuppressedPortList() throws ResourceAccessException {
    return new PortPropertiesDAO().getSuppressedPortsForReport(rowID);
  }

  public List getSuppressedPortListIds() throws ResourceAccessException {
    return new PortPropertiesDAO().getSuppressedPortIdsForReport(rowID);
  }


  public static List getPortListFromString(String s) throws ResourceAccessException {
    List ports = new ArrayList();

    try {
      // A null or empty string skips parsing, so the caller gets an empty list rather than an
      // exception.
      if (s != null && s.length() > 0) {
        String[] items = StringUtils.split(s, ',');
        ports = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++) {
          // Each item must be a numeric port row ID. For example "10,,12" splits into "10" and
          // "12", because StringUtils.split treats adjacent separators as one. A non-numeric item
          // throws NumberFormatException, which the catch below wraps.
          ports.add(Port.getPortByRowID(Integer.parseInt(items[i])));
        }
      }

      return ports;
    }
    catch (Exception e) {
      throw new ResourceAccessException("Unable to get Port list", e);
    }
  }


  public static List getAllReports() throws CacheException {
    // A String key is used here, and load maps it to the full report list. getAutoGenReports uses
    // the other String key, and getReportById uses an Integer key.
    return (List)cache.get(ALL_REPORTS);
  }

  public static List getAutoGenReports() throws CacheException {
    return (List)cache.get(AUTO_GEN_REPORTS);
  }


  public static ReportIdentifier getReportById(int rowid) throws CacheException {
    return (ReportIdentifier)cache.get(new Integer(rowid));
  }


  /**
   * Get vessels from a comma-delimited vessel code list.
   *
   * @param s a comma-delimited vessel code list
   * @return a list of vessels
   * @throws com.jalretra.ResourceAccessException
   */
  public static List getVesselListFromString(String s) throws ResourceAccessException {
    try {
      // There is no empty check here as in getPortListFromString. An empty string splits to an
      // empty array and gives an empty list. A null string makes split return null, and the
      // exception from items.length is wrapped like any lookup failure.
      String[] items = StringUtils.split(s, ',');
      List vessels = new ArrayList(items.length);
      for (int i = 0; i < items.length; i++) {
        vessels.add(Vessel.getVesselByCode(items[i]));
      }
      return vessels;
    }
    catch (Exception e) {
      throw new ResourceAccessException("Unable to get Vessel list", e);
    }
  }


  public int getRowID() {
    return rowID;
  }


  public void setRowID(int rowID) {
    this.rowID = rowID;
  }


  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getServletName() {
    return servletName;
  }


  public void setServletName(String servletName) {
    this.servletName = servletName;
  }


  public String getSelectProperty() {
    return selectProperty;
  }


  public void setSelectProperty(String selectProperty) {
    this.selectProperty = selectProperty;
  }


  public String getSortProperty() {
    return sortProperty;
  }


  public void setSortProperty(String sortProperty) {
    this.sortProperty = sortProperty;
  }


  public String getPageProperty() {
    return pageProperty;
  }


  public void setPageProperty(String pageProperty) {
    this.pageProperty = pageProperty;
  }


  public String getFileNamePrefix() {
    return fileNamePrefix;
  }


  public void setFileNamePrefix(String fileNamePrefix) {
    this.fileNamePrefix = fileNamePrefix;
  }


  public boolean isAutoGen() {
    return isAutoGen;
  }


  public void setAutoGen(boolean isAutoGen) {
    this.isAutoGen = isAutoGen;
  }


  public int getTotalDays() {
    return totalDays;
  }


  public void setTotalDays(int totalDays) {
    this.totalDays = totalDays;
  }


  public int getOffsetDays() {
    return offsetDays;
  }


  public void setOffsetDays(int offsetDays) {
    this.offsetDays = offsetDays;
  }


  /**
   * Picks the query from the key's type. A null key returns null. A String key is matched
   * case-insensitively against the two list keys. An Integer key is treated as a report row ID.
   * DAO failures are rethrown as CacheException.
   */
  public Object load(Object key, Object args) throws CacheException {
    if (key == null) {
      return null;
    }
    else if (key instanceof String) {
      if (ALL_REPORTS.equalsIgnoreCase((String)key)) {
        try {
          return new ReportIdentifierDAO().getAllReports();
        }
        catch (DAOException daoe) {
          throw new CacheException("Unable to load data for Report List\n", daoe);
        }
      }

      else if (AUTO_GEN_REPORTS.equalsIgnoreCase((String)key)) {
        try {
          return new ReportIdentifierDAO().getAutoGenReports();
        }
        catch (DAOException daoe) {
          throw new CacheException("Unable to load data for Auto-Gen Report List\n", daoe);
        }
      }
    }

    else if (key instanceof Integer) {
      try {
        // The Integer is auto-unboxed for the DAO's int parameter. A missing row raises
        // DAOException in the DAO, so it arrives here as CacheException rather than as a null
        // entry.
        return new ReportIdentifierDAO().getReportById((Integer)key);
      }
      catch (DAOException daoe) {
        throw new CacheException("Unable to load data for Report (" + (Integer)key + "):\n", daoe);
      }
    }
    // Reached for any unrecognized key. The key's class is logged to help find the caller that
    // built the wrong key type.
    cat.debug(key.getClass().getName());
    cat.debug(this.getClass().getName());
    throw new CacheException("Do not understand this key?", new IllegalArgumentException("Do not understand this key?"));
  }


  public void updateReport(String user) throws ResourceAccessException {
    // Writes every field of this instance back to its row, matched by rowID. The user name is cut
    // to 30 characters by the DAO.
    new ReportIdentifierDAO().updateReport(this,user);
    Cache.clearAll();
  }

  public void createNewReport(String user) throws ResourceAccessException {
    // The DAO assigns the new row ID and builds the property keys itself, so this instance's rowID
    // and property fields are not used for the insert.
    new ReportIdentifierDAO().createReport(this,user);
    Cache.clearAll();
  }

  public void removeReport() throws ResourceAccessException {
    //clear the report's vessel properties before removing the report itself
    new VesselPropertiesDAO().deleteVesselReportProperties(selectProperty,sortProperty,pageProperty);

    // Runs only if the vessel-property delete above succeeded. The two deletes each commit on
    // their own, so a failure here leaves the properties already gone.
    new ReportIdentifierDAO().removeReport(this);
    Cache.clearAll();
  }
}
