/*
 * Keeps a vessel's settings as a map of string names to string values, with typed getters and
 * setters that encode ints, longs, dates and booleans as text and return a default when a value is
 * absent or fails to parse. Empty or null values are never stored: setting one removes the key.
 * Instances are read through a static cache keyed by vessel row ID, and the static load method
 * fills that cache from the DAO. The save methods write through the DAO and then evict cache
 * entries, and the XML methods map each property to one attribute.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.VesselPropertiesDAO;
import com.jalretra.serial.XMLSerialUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class VesselProperties implements Serializable, CacheLoader
{
  /**
   * The cache gets an instance of this class as its loader, so load() below answers misses; 240 *
   * 60 * 1000 ms is 14,400,000 ms, or 4 hours.
   */
  private static final Cache cache = new Cache(new VesselProperties(), 240 * 60 * 1000l); // 4 hrs
  private static final Logger cat = Logger.getLogger(VesselProperties.class);
  /**
   * The int and long patterns use no grouping separator, so 1234567 is written "1234567" and can
   * be parsed back by the same format.
   */
  private static final DecimalFormat dfInt = new DecimalFormat("##########");
  private static final DecimalFormat dfLong = new DecimalFormat("####################");
  /**
   * Shared across all instances and threads, so every use of this format and the two above is
   * wrapped in synchronized on the format, since the JDK formats are not thread-safe.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS zzz");

  public static final String DISPLAY_CAPTAIN_ON_LINE = "displayCaptainOnLine";
  public static final String DISPLAY_CHIEF_ENGINEER_ON_LINE = "displayChiefEngrOnLine";
  public static final String DISPLAY_TUG_NAME_ON_LINE = "displayTugNameOnLine";
  public static final String DISPLAY_OTHER_DATA_ON_LINE_A = "displayOtherDataOnLineA";
  public static final String DISPLAY_OTHER_DATA_ON_LINE_B = "displayOtherDataOnLineB";

  public static final String CONSISTS_PREFIX = "showConsists";

  public static final String DEFAULT_OPERATIONS_FLAG = "defaultOperationsFlag";
  public static final String DEFAULT_BOOKING_FLAG = "defaultBookingFlag";
  public static final String DEFAULT_WEB_BOOKING_FLAG = "defaultWebBookingFlag";
  public static final String DEFAULT_PROFORMA_FLAG = "defaultProFormaFlag";
  public static final String DEFAULT_TRADE_ROUTE_CODE = "defaultTradeRouteCode";

  // instance data
  private final Map props = new HashMap();

  public VesselProperties() { }
  public void remove(String name) { props.remove(name); }
  public void clear() { props.clear(); }
  public Set keySet() { return props.keySet(); }

  public void setString(String name, String value)
  {
    if (name == null)
      return;
    // A null or empty value removes the key, so later typed getters return their default rather
    // than parsing "".
    if (value == null || value.length() == 0)
    {
      props.remove(name);
      return;
    }
    props.put(name, value);
  }

  public String getString(String name)
  {
    return getString(name, null);
  }

  public String getString(String name, String defaultValue)
  {
    String value = (String)props.get(name);
    if (value == null)
      return defaultValue;
    return value;
  }

  public void setDate(String name, Date value)
  {
    if (value == null)
      setString(name, null);
    else
      synchronized (sdf) { setString(name, sdf.format(value)); }
  }

  public Date getDate(String name)
  {
    return getDate(name, null);
  }

  /**
   * Any failure returns the default, including a missing key, where getString yields null and
   * parse throws, and text not in the sdf pattern.
   */
  public Date getDate(String name, Date defaultValue)
  {
    try
    {
      synchronized (sdf) { return sdf.parse(getString(name)); }
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  /**
   * Stored as plain digits, e.g. setInt("x", 42) stores "42", and getInt reads it back through the
   * same format.
   */
  public void setInt(String name, int value)
  {
    synchronized (dfInt) { setString(name, dfInt.format(value)); }
  }

  public int getInt(String name)
  {
    return getInt(name, 0);
  }

  /**
   * A missing key or unparsable text gives the default; getInt(name) uses 0, so a stored 0 and a
   * missing key look the same.
   */
  public int getInt(String name, int defaultValue)
  {
    try
    {
      synchronized (dfInt) { return dfInt.parse(getString(name)).intValue(); }
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  public void setLong(String name, long value)
  {
    synchronized (dfLong) { setString(name, dfLong.format(value)); }
  }

  public long getLong(String name)
  {
    return getLong(name, 0l);
  }

  public long getLong(String name, long defaultValue)
  {
    try
    {
      synchronized (dfLong) { return dfLong.parse(getString(name)).longValue(); }
    }
    catch (Exception e)
    {
      return defaultValue;
    }
  }

  /**
   * Booleans are stored as "Y" or "N", which getBoolean reads back as true and false.
   */
  public void setBoolean(String name, boolean value)
  {
    setString(name, (value ? "Y" : "N"));
  }

  public boolean getBoolean(String name)
  {
    return getBoolean(name, false);
  }

  /**
   * The default is used only when the key is absent; a present value outside the accepted set,
   * such as "N" or "no", returns false rather than the default.
   */
  public boolean getBoolean(String name, boolean defaultValue)
  {
    String value = (String)props.get(name);
    if (value == null)
      return defaultValue;
    // "Y", "YES", "T" and "TRUE" match in any case, but "1" must match exactly.
    return ("Y".equalsIgnoreCase(value) || "YES".equalsIgnoreCase(value) ||
            "T".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value) ||
            "1".equals(value));
  }

  //
  // utils
  //

  public void setAuditTrail(AuditTrail auditTrail)
  {
    // A null trail is replaced by a fresh AuditTrail, and any null field it carries removes its
    // "__" key through setString.
    if (auditTrail == null)
      auditTrail = new AuditTrail();
    setString("__creator", auditTrail.getCreator());
    setDate("__createDate", auditTrail.getCreateDate());
    setString("__modifier", auditTrail.getModifier());
    setDate("__modifyDate", auditTrail.getModifyDate());
  }

  public AuditTrail getAuditTrail()
  {
    String creator = getString("__creator");
    Date createDate = getDate("__createDate");
    String modifier = getString("__modifier");
    Date modifyDate = getDate("__modifyDate");
    return new AuditTrail(creator, createDate, modifier, modifyDate);
  }

  /**
   * True when at least one key starts with "showConsists" and its value reads as true, e.g.
   * "showConsistsA" = "Y"; keys with false values are skipped.
   */
  public boolean hasConsists()
  {
    Iterator i = props.keySet().iterator();
    while (i.hasNext())
    {
      String key = (String)i.next();
      if (key != null &&
          key.length() >= CONSISTS_PREFIX.length() &&
          key.startsWith(CONSISTS_PREFIX) &&
          getBoolean(key))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the list of crew field names to show, ordered by the line number stored under each
   * display key.
   */
  public String[] crewOrder()
  {
    int value = 0;
    // The TreeMap sorts by line number, e.g. captain = 2 and chief engineer = 1 gives
    // ["chiefEngineerName", "captainName"]; a line of 0, a negative line or a missing value leaves
    // that field out.
    TreeMap entries = new TreeMap();

    value = getInt( DISPLAY_CAPTAIN_ON_LINE, 0 );
    if (value > 0)
      entries.put(new Integer(value), "captainName");

    value = getInt( DISPLAY_CHIEF_ENGINEER_ON_LINE, 0 );
    if (value > 0)
      entries.put(new Integer(value), "chiefEngineerName");

    value = getInt( DISPLAY_TUG_NAME_ON_LINE, 0 );
    if (value > 0)
      entries.put(new Integer(value), "tugName");
      
    value = getInt( DISPLAY_OTHER_DATA_ON_LINE_A, 0 );
    if (value > 0)
      entries.put(new Integer(value), "otherLineA");

    value = getInt( DISPLAY_OTHER_DATA_ON_LINE_B, 0 );
    if (value > 0)
      entries.put(new Integer(value), "otherLineB");

    // Two fields with the same line number share one key, so the later put wins: captain and tug
    // both on 2 gives only "tugName".
    String[] topEntries = new String[entries.size()];
    int pos=0;
    Iterator i = entries.keySet().iterator();
    while (i.hasNext())
    {
      topEntries[pos++] = (String)entries.get(i.next());
    }

    return topEntries;
  }

  public static VesselProperties loadVesselProperties(int vessID) throws ResourceAccessException
  {
    // The vessel row ID is boxed to match the Integer keys that load() accepts.
    return (VesselProperties)cache.get(new Integer(vessID));
  }

  public static void saveReportVessels(String selCol, String sortCol, String pageCol, List page1, List page2)
    throws ResourceAccessException
  {
    // Writes the report settings first; cache.clear() runs only if the DAO does not throw, and it
    // drops every vessel's entry.
    new VesselPropertiesDAO().saveReportVessels(selCol, sortCol, pageCol, page1, page2);
    cache.clear();
  }

  public static void saveVesselProperties(Vessel vess, VesselProperties vp)
    throws ResourceAccessException
  {
    // The DAO write precedes the eviction, so a failed save leaves the cache as it was; only this
    // vessel's entry is removed.
    new VesselPropertiesDAO().saveVesselProperties(vess, vp);
    cache.remove(new Integer(vess.getRowID()));
  }

  //
  // XML serialization
  //

  public void loadFromXml(Element xml)
  {
    // Every attribute becomes a property; existing keys are not cleared first, so properties
    // absent from the XML are kept, and empty attribute values remove their key.
    NamedNodeMap attrs = xml.getAttributes();
    int len = attrs.getLength();
    for (int i = 0; i < len; ++i)
    {
      Node attr = attrs.item(i);
      setString(attr.getNodeName(), attr.getNodeValue());
    }
  }

  public Element saveToXml(Document doc)
  {
    // The element is created but not appended to doc, so the caller must attach it.
    Element root = doc.createElement("VesselProperties");
    Iterator i = props.keySet().iterator();
    while (i.hasNext())
    {
      String name = (String)i.next();
      String value = getString(name);
      if (name != null && value != null)
        XMLSerialUtils.saveAttribute(root, name, value);
    }

    return root;
  }

  /**
   * Cache loader: a null key gives null, an Integer is a vessel row ID resolved through
   * Vessel.getVesselByRowID and loaded by the DAO, and a DAOException is rethrown as a
   * CacheException.
   */
  public Object load(Object key, Object args) throws CacheException
  {
    if (key == null)
      return null;

    if (key instanceof Integer)
    {
      try
      {
        return new VesselPropertiesDAO().loadVesselProperties(Vessel.getVesselByRowID(((Integer)key).intValue()));
      }
      catch (DAOException daoe)
      {
        throw new CacheException("Unable to load vessel properties", daoe);
      }
    }

    // Any key that is not an Integer is rejected, with an IllegalArgumentException as the cause.
    throw new CacheException("Invalid key", new IllegalArgumentException("Invalid key"));
  }
}
