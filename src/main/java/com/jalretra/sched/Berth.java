/*
 * Represents a berth belonging to a terminal, identified by its code, with lookups served from a
 * shared static cache. The static getters pass a key to the cache, and the cache's loader, a bare
 * Berth, maps the key type in load to a BerthDAO query. The key can be a String code, the
 * ALL_BERTHS marker, an Integer row id or a Terminal. Berths are also written to and read from DOM
 * elements through XMLSerialUtils. Equality, hashing and ordering rest on the code, with the name
 * breaking ties when sorting.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.BerthDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a berth in a specific port.
 *
 */
public class Berth implements CacheLoader, XMLSerializable, Comparable
  {
  private static final Logger cat = Logger.getLogger(Berth.class);    
  public static final String ALL_BERTHS = "ALL_BERTHS";

  /**
   * The second argument is four hours in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000.
   */
  private static final Cache cache = new Cache(new Berth(), 4L * 60 * 60 * 1000);  

  /**
   * Zero until it is set by the five-argument constructor, setRowID or loadFromXml.
   */
  private int rowID = 0;
  private String code = null;
  private String name = null;
  private Terminal terminal = null;
  private AuditTrail auditTrail = null;

  public Berth()
    {
    super();
    }

  public Berth(String code, String name, AuditTrail at, Terminal t)
    {
    setCode(code);
    setName(name);
    setTerminal(t);
    auditTrail = at;
    }

  public Berth(String code, String name, AuditTrail at, Terminal t, int rowID)
    {
    this(code, name, at, t);
    this.rowID = rowID;
    }

  public AuditTrail getAuditTrail()
    {
    return auditTrail;
    }

  protected void setAuditTrail(AuditTrail auditTrail)
    {
    this.auditTrail = auditTrail;
    }

  public String getCode()
    {
    return code;
    }

  public void setCode(String code)
    {
    this.code = code;
    }

  /**
   *
   * @return String
   */
  public String getName()
    {
    return name;
    }

  /**
   *
   * @param name String
   */
  protected void setName(String name)
    {
    this.name = name;
    }

  public int getRowID()
    {
    return rowID;
    }

  protected void setRowID(int rowID)
    {
    this.rowID = rowID;
    }

  public Terminal getTerminal()
    {
    return terminal;
    }

  /**
   * Rejects a null terminal with IllegalArgumentException, so both argument constructors require
   * one.
   */
  public void setTerminal(Terminal terminal)
    {
    this.terminal = terminal;
    if (terminal == null)
      {
      throw new IllegalArgumentException("Terminal cannot be null");
      }
    }

  public Object load(Object key, Object args) throws CacheException
    {
    // A null key loads nothing and yields null.
    if (key == null)
      {
      return null;
      }
    if (key instanceof String)
      {
      // The marker must be tested before the general String branch, or it would be looked up as a
      // berth code.
      if (ALL_BERTHS.equals(key))
        {
        try
          {
          return (new BerthDAO()).getAllBerths();
          }
        catch (DAOException daoe)
          {
          throw new CacheException("Unable to load berth list", daoe);
          }
        }
      try
        {
        return (new BerthDAO()).getBerth((String) key);
        }
      catch (DAOException daoe)
        {
        throw new CacheException("Unable to load berth", daoe);
        }
      }
    // getBerthByRowID wraps the id in an Integer so that it reaches this branch rather than the
    // code lookup.
    if (key instanceof Integer)
      {
      try
        {
        return (new BerthDAO()).getBerth(((Integer) key).intValue());
        }
      catch (DAOException daoe)
        {
        throw new CacheException("Unable to load berth", daoe);
        }
      }
    if (key instanceof Terminal)
      {
      try
        {
        return (new BerthDAO()).getBerthsForTerminal((Terminal) key);
        }
      catch (DAOException daoe)
        {
        throw new CacheException("Unable to load berths for terminal", daoe);
        }
      }
    // Any other key type fails with a CacheException wrapping an IllegalArgumentException.
    throw new CacheException("Do not understand this key?", new IllegalArgumentException("Do not understand this key?"));
    }

  public boolean equals(Object o)
    {
    // Two berths with the same code are equal regardless of name, terminal or row id, which
    // matches hashCode.
    return getCode().equals(((Berth) o).getCode());
    }

  public int hashCode()
    {
    return getCode().hashCode();
    }

  /**
   * Return a berth based on its 'code' attribute.
   */
  public static Berth getBerthByCode(String code) throws ResourceAccessException
    {
    return (Berth) cache.get(new String(code));
    }

  public static Berth getBerthByRowID(int rowID) throws ResourceAccessException
    {
    return (Berth) cache.get(new Integer(rowID));
    }

  public static List getBerthsForTerminal(Terminal terminal) throws ResourceAccessException
    {
    return (List) cache.get(terminal);
    }

  public static List getAllBerths() throws ResourceAccessException
    {
    return (List) cache.get(ALL_BERTHS);
    }

  public void loadFromXml(Element xml)
    {
    // Fields are assigned directly, so setTerminal's null check is not applied here. Missing
    // attributes fall back to 0 for rowID and null for code and name.
    rowID = XMLSerialUtils.loadAttributeInt(xml, "rowID", 0);
    code = XMLSerialUtils.loadAttributeString(xml, "code", null);
    name = XMLSerialUtils.loadAttributeString(xml, "name", null);
    terminal = (Terminal) XMLSerialUtils.loadObject(xml, "Terminal", Terminal.class);
    auditTrail = (AuditTrail) XMLSerialUtils.loadObject(xml, "AuditTrail", AuditTrail.class);
    }

  public Element saveToXml(Document doc)
    {
    Element root = doc.createElement("Berth");
    XMLSerialUtils.saveAttribute(root, "rowID", rowID);
    XMLSerialUtils.saveAttribute(root, "code", code);
    XMLSerialUtils.saveAttribute(root, "name", name);
    XMLSerialUtils.saveObject(doc, terminal, root);
    XMLSerialUtils.saveObject(doc, auditTrail, root);
    return root;
    }

  public int compareTo(Object o)
    {
    if (!(o instanceof Berth))
      {
      return -1;
      }
      // Berths with the same code fall back to comparing names, so B1/North sorts before B1/South.
      // Anything that is not a Berth compares as less (-1).
      if(getCode().compareTo((((Berth) o).getCode())) == 0)
		  	return getName().compareTo(((Berth) o).getName());
		  else
        return getCode().compareTo((((Berth) o).getCode()));
    }
  }
