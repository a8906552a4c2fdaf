/*
 * Holds a port event status code and description, and serves status lookups through a shared
 * static cache whose load method queries PortEventStatusDAO. getAllPortEventStatus asks the cache
 * for the ALL_STATUS list, and getPortEventStatus asks for one upper-cased code; both wrap any
 * exception in ResourceAccessException. XML save and load use code and description attributes
 * under a PortEventStatus element.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.PortEventStatusDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a port event status code.
 */
public class PortEventStatus implements CacheLoader, XMLSerializable, Comparable {
   
   public static final String ALL_STATUS = "ALL_STATUS";
   
   /**
    * One cache for the class, with this instance as its loader and the same 14,400,000 figure Port
    * uses, four hours when counted in milliseconds.
    */
   private static final Cache cache = 
      new Cache(new PortEventStatus(), 4 * 60 * 60 * 1000);

   private String code;
   private String description;
   
   public PortEventStatus() { super(); }
   public PortEventStatus(String code, String description) {
      super();
      this.code = code;
      this.description = description;
   }
   
   public String getCode() { return code; }
   public void setCode(String code) { this.code = code; }
   public String getDescription() { return description; }
   public void setDescription(String description) { this.description = description; }

   /**
    * Returns just the code, so a status prints as its code in log and string output.
    */
   public String toString() { return code; }

   // PUBLIC STATIC METHODS
   public static List getAllPortEventStatus()
   throws ResourceAccessException {
      try { return (List)cache.get(ALL_STATUS); }
      catch (Exception e) { throw new ResourceAccessException(e); }
   }

   public static PortEventStatus getPortEventStatus(String status) 
      throws ResourceAccessException {
      // Upper-casing makes "dep" and "DEP" share one cache key; a null status fails inside the try
      // and comes back wrapped in ResourceAccessException.
      try { return (PortEventStatus)cache.get(status.toUpperCase()); }
      catch (Exception e) { throw new ResourceAccessException(e); }
   }

   // INTERFACE CacheLoader
   public Object load(Object key, Object args)
      throws CacheException {

      if (key instanceof String) {
         // ALL_STATUS is tested first, so this key returns the full list and never a single
         // status.
         if (ALL_STATUS.equals((String)key)) {
            List portES = null;
            try {
               portES = new PortEventStatusDAO().getAllPortEventStatus();
               return portES;
            }
            catch (DAOException daoe) {
               throw new CacheException("Unable to load data for Port Event Status List:\n", daoe);
            }
         }
         PortEventStatus pes = null;
         try {
            // Any other String is looked up as a status code.
            pes = new PortEventStatusDAO().getPortEventStatus((String)key);
            return pes;
         }
         catch (DAOException daoe) {
            throw new CacheException("Unable to load data for Port Event Status for code (" + (String)key + "):\n", daoe);
         }
      }
      else {
         // Non-String keys, null included, fail with a CacheException wrapping an
         // IllegalArgumentException.
         String msg = "Do not understand this key?";
         throw new CacheException(
            msg, new IllegalArgumentException(msg));
      }
   }
      
   // INTERFACE XMLSerializable
   public void loadFromXml(Element xml) {
     code = XMLSerialUtils.loadAttributeString(xml, "code", null);
     description = XMLSerialUtils.loadAttributeString(xml, "description", null);
   }

   public Element saveToXml(Document doc) {
      // The element name is the one PortEvent.loadFromXml asks for when it reads a status back.
      Element root = doc.createElement("PortEventStatus");
      XMLSerialUtils.saveAttribute(root, "code", code);
      XMLSerialUtils.saveAttribute(root, "description", description);
      return root;
   }
   // INTERFACE comparable.
   public int compareTo(Object o) {
     // Any non-PortEventStatus argument sorts this status first.
     if(!(o instanceof PortEventStatus)) return -1;
     PortEventStatus pesObj = (PortEventStatus)o;
     // The description breaks ties between equal codes; otherwise the code comparison alone
     // decides the order.
     if(this.getCode().compareTo(pesObj.getCode()) == 0 ) 
        return (this.getDescription().compareTo(pesObj.getDescription()));
     else 
         return (this.getCode().compareTo(pesObj.getCode()));    

   }
}
