/*
 * Represents a vessel type (row ID, description, audit trail) and serves vessel types through a
 * static cache whose loader is this class. A String key fetches the full list from the DAO and an
 * Integer key fetches one type. The type also reads and writes itself as XML, and its sort order
 * puts "Line" first and "Unknown" last.
 */
package com.jalretra.sched;

import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.VesselTypeDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VesselType implements CacheLoader, XMLSerializable, Comparable
{
  public static final String ALL_VESSEL_TYPES = "ALL_VESSEL_TYPES"; // key

  private static final Logger cat = Logger.getLogger(VesselType.class);

  /**
   * 960 * 60 * 1000 ms is 57,600,000 ms, or 16 hours.
   */
  private static final Cache cache = new Cache(new VesselType(), 960 * 60 * 1000l); // 16 hours

  /**
   * A type created with the no-arg constructor has row 0 and description "Unknown", which
   * compareTo sorts last.
   */
  private int rowID = 0;
  private String description = "Unknown";
  private AuditTrail auditTrail = null;

  public VesselType() { }
  
  public VesselType(int rowID, String description, AuditTrail at)
  {
    this.rowID = rowID;
    this.setDescription(description);
    this.auditTrail = at;
  }
  
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  public int getRowID() { return rowID; }
  public void setRowID(int rowID) { this.rowID = rowID; }
  public AuditTrail getAuditTrail() { return auditTrail; }
  public void setAuditTrail(AuditTrail auditTrail) { this.auditTrail = auditTrail; }

  //
  // helpers for caching
  //

  public Object load(Object key, Object args) throws CacheException
  {
    
    // Any String key returns the full list, whatever its value; every other key is cast to Integer
    // and treated as a row ID.
    if (key instanceof String)
    {
      List vts = null;
      try {
        vts = new VesselTypeDAO().getAllVesselTypes();
        return vts;
      } catch (DAOException daoe) {
        cat.error("DAO Exception while attempting to load list of vessel types", daoe);
        // The error is logged here and then wrapped, so callers see a CacheException carrying the
        // DAOException as its cause.
        throw new CacheException("Unable to load data for Vessel Types", daoe);
      }
    } else {
      VesselType vt = null;
      try {
        vt = new VesselTypeDAO().getVesselType(((Integer)key).intValue());
		    return vt;
      } catch (DAOException daoe) {
        cat.error("DAO Exception while attempting to load vessel type [" + ((Integer)key).intValue() + "] info", daoe);
        throw new CacheException("Unable to load data for Vessel Type (" + ((Integer)key).intValue() + ")", daoe);
      }
    }
      

  }

  public static VesselType getVesselType(int rowID) throws CacheException
  {
    // Row IDs are boxed to Integer, which sends them to the single-type branch of load().
    return (VesselType)cache.get(new Integer(rowID));
  }

  public static List getAllVesselTypes() throws CacheException
  {
    // The String key sends this lookup to the list branch of load().
    return (List)cache.get(VesselType.ALL_VESSEL_TYPES);
  }

  /**
   * Two types are equal only if both row ID and description match; the description compare is
   * case-sensitive, unlike isPalau and compareTo.
   */
  public boolean equals(Object o)
  {
    if( !(o instanceof VesselType))
      return false;
    if(this.getRowID() != ((VesselType)o).getRowID() )
      return false;
    if(! this.getDescription().equals( ((VesselType)o).getDescription()))
      return false;
    
    return true;
  }



  //
  // XMLSerializable
  //

  public void loadFromXml(Element xml)
  {
    // A missing description attribute loads as null, not the "Unknown" default used by the
    // constructor.
    rowID = XMLSerialUtils.loadAttributeInt(xml, "rowID", 0);
    description = XMLSerialUtils.loadAttributeString(xml, "description", null);
    auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml, "AuditTrail", AuditTrail.class);
  }

  public Element saveToXml(Document doc)
  {
    // The element is created but not attached to doc; the caller must append it.
    Element root = doc.createElement("VesselType");
    XMLSerialUtils.saveAttribute(root, "rowID", rowID);
    XMLSerialUtils.saveAttribute(root, "description", description);
    XMLSerialUtils.saveObject(doc, auditTrail, root);
    return root;
  }

  
    public boolean isPalau() 
    {
        // Case-insensitive, so "Palau" and "palau" both match.
        return "PALAU".equalsIgnoreCase(description);
    }  
    
    //This sort ordering is as follows:
    //    "Line" should always appear first
    //    "Unknown" should always appear last
    // Sort on description property thereafter
    
    public int compareTo(Object o)
    {
        VesselType vt = null;
        
        try
        {
            // Anything that is not a VesselType sorts after this one, because the failed cast
            // returns 1.
            vt = (VesselType) o;
        } catch (java.lang.ClassCastException cce) {
            return 1;
        }
        
        //Always sort the description value "Line" to the top of the list
        if ( "Line".equalsIgnoreCase(this.getDescription()) && !"Line".equalsIgnoreCase(vt.getDescription()))
            return -1;
        //Always sort the description value "Unknown" to the bottom of the list
        if ( "Unknown".equalsIgnoreCase(this.getDescription()) && !"Unknown".equalsIgnoreCase(vt.getDescription()))
            return 1;
        
        // Reached only when this one is not special, so if the other is "Line", e.g. "Barge" vs
        // "Line", this one sorts after it; two "Line" or two "Unknown" types fall through to the
        // case-sensitive description compare, where "LINE" sorts before "Line".
        if ( "Line".equalsIgnoreCase(vt.getDescription()) && !"Line".equalsIgnoreCase(this.getDescription()))
            return 1;
        if ( "Unknown".equalsIgnoreCase(vt.getDescription()) && !"Unknown".equalsIgnoreCase(this.getDescription()))
            return -1;
        
        //Once done with the special cases, sort on description column
        return this.getDescription().compareTo(((VesselType) o).getDescription());
        
    }

}
