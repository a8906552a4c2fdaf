/*
 * Holds one port's code, name, description, mainland and Honolulu flags, row ID and audit trail,
 * and serves port lookups through a shared static cache. The static getters pass a trimmed code
 * String, an Integer row ID or ALL_PORTS to cache.get, and load accepts exactly those three key
 * shapes, querying PortDAO and turning DAOException into CacheException. Equality and hashing use
 * the code alone, while ordering compares the code and then the name. loadFromXml and saveToXml
 * mirror each other attribute for attribute, with the audit trail as a child element.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.PortDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Represents a Port entity.
 * </p><br>
 * <p>
 * <STRONG>Note:</STRONG> Equality (via equals(Object)) is determined
 * by checking the code for equality. It is assumed that all codes are unique. 
 * </p>
 */

public class Port implements CacheLoader, XMLSerializable, Comparable {

   private static final Logger cat = Logger.getLogger(Port.class);
   
   // CACHE
   public static final String ALL_PORTS = "ALL_PORTS";
   
   /**
    * One cache for the whole class, given a bare Port as its loader; the second argument is 4 * 60
    * * 60 * 1000 = 14,400,000, which is four hours when counted in milliseconds.
    */
   private static final Cache cache = 
      new Cache(new Port(), 4 * 60 * 60 * 1000);

   // INSTANCE DATA MEMBERS
   private int rowID = 0;
   private String code = null;
   private String name = null;
   private String description = null;
   /**
    * These defaults of mainland true and Honolulu false are the same fallbacks loadFromXml uses
    * when the attributes are missing.
    */
   private boolean mainLand = true;
   private boolean honolulu = false;
   private AuditTrail auditTrail = null;

   // CONSTURCTOR
   public Port() {
      super();
   }

   /**
    * Creates a new port instance with the given values
    */
   public Port(String code, String name, boolean isMain, boolean isHono, AuditTrail at) {
      super();
      setCode(code);
      setName(name);
      setMainLand(isMain);
      setHonolulu(isHono);
      auditTrail = at;
   }

   /**
    * Creates a new instance of this class with the given values
    */
   public Port(String code, String name, boolean isMain, boolean isHono, AuditTrail at, int rowID) {
      // Chains to the five-argument constructor and then adds the row ID, which otherwise stays 0.
      this(code, name, isMain, isHono, at);
      this.rowID = rowID;
   }

   public AuditTrail getAuditTrail() { return auditTrail; }

   protected void setAuditTrail(AuditTrail auditTrail) {
      this.auditTrail = auditTrail;
   }

   public String getCode() { return code; }

   public void setCode(String code) { this.code = code; }

   public String getDescription() { return description; }

   public void setDescription(String description) { this.description = description; }

   public boolean isHonolulu() { return honolulu; }

   public void setHonolulu(boolean honolulu) { this.honolulu = honolulu; }

   public boolean isMainLand() { return mainLand; }
   
   protected void setMainLand(boolean main) {
      mainLand = main; 
   }
   
   public String getName() { return name; }

   protected void setName(String name) { this.name = name; }

   public List getTerminals() throws ResourceAccessException {
      // Callers get a read-only view of the terminal list; a ResourceAccessException from the
      // lookup propagates.
      return Collections.unmodifiableList(Terminal.getTerminalsForPort(this));
   }

   public int getRowID() { return rowID; }

   protected void setRowID(int rowID) { this.rowID = rowID; }

   public PortProperties getPortProperties() throws ResourceAccessException {
      // Properties are keyed by row ID, so a port built without one looks up row 0.
      return PortProperties.loadPortProperties(this.getRowID());
   }

   // CACHE METHODS
   public Object load(Object key, Object args)
      throws CacheException {

      // A null key yields null rather than an exception.
      if (key == null) return null;

      if (key instanceof String) {
         // ALL_PORTS is tested before the single-code lookup, so this key always returns the full
         // list and never a single Port.
         if (Port.ALL_PORTS.equals((String)key)) {

            List ports = null;
            try {
               ports = new PortDAO().getAllPorts();
            }
            catch (DAOException daoe) {
               throw new CacheException("Unable to load data for Port List", daoe);
            }

            return ports;
         }

         Port port = null;
         try {
            // Any other String is treated as a port code, as sent by getPortByCode.
            port = new PortDAO().getPort((String)key);
         }
         catch (DAOException daoe) {
            throw new CacheException("Unable to load data for Port (" + (String)key + "):\n", daoe);
         }
         return port;
      }
      // Integer keys come from getPortByRowID and select the row-ID lookup.
      if (key instanceof Integer) {
         Port port = null;
         try {
            port = new PortDAO().getPort(((Integer)key).intValue());
         }
         catch (DAOException daoe) {
            throw new CacheException("Unable to load data for Port (" + (Integer)key + "):\n", daoe);
         }
         return port;
      }
      else {
         // Any other key type logs both class names and fails with a CacheException wrapping an
         // IllegalArgumentException.
         cat.debug(key.getClass().getName());
         cat.debug(getClass().getName());
         String msg = "Do not understand this key?";
         throw new CacheException(
            msg, new IllegalArgumentException(msg));
      }
   }
   
   // EQUALITY
   public boolean equals(Object o) {
      // Typical item comparison..
      if (o == null) return false;
      // Equality uses the code alone, consistent with hashCode below, so two Ports with the same
      // code but different names are equal.
      if (!(o instanceof Port)) return false;
      else return getCode().equals(((Port)o).getCode());
   }
   public int hashCode() { return getCode().hashCode(); }
   
   // PUBLIC STATIC METHODS
   public static Port getPortByCode(String code)
      throws ResourceAccessException {

      // Trimming makes " ABC " and "ABC" hit the same cache entry.
      if (code != null) code = code.trim();
      return (Port)cache.get(code);
   }
   
   public static Port getPortByRowID(int rowID)
   throws ResourceAccessException {

   // Boxing the int into an Integer sends the lookup to load's Integer branch.
   return (Port)cache.get(new Integer(rowID));
   }

   public static List getAllPorts()
      throws ResourceAccessException {

      // The ALL_PORTS key makes load return the List from PortDAO.getAllPorts.
      return (List)cache.get(Port.ALL_PORTS);
   }

   // INTERFACE XMLSerializable
   public void loadFromXml(Element xml) {
         // Missing attributes fall back to the same values the fields start with: 0, null, true
         // for mainland and false for Honolulu.
         rowID = XMLSerialUtils.loadAttributeInt(xml, "rowID", 0);
   		code = XMLSerialUtils.loadAttributeString(xml, "code", null);
		description = XMLSerialUtils.loadAttributeString(xml, "description", null);
	  	name = XMLSerialUtils.loadAttributeString(xml, "name", null);
		mainLand = XMLSerialUtils.loadAttributeBoolean(xml, "mainLand", true);
		honolulu = XMLSerialUtils.loadAttributeBoolean(xml, "honolulu", false);
	  	auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml, "AuditTrail", AuditTrail.class);
   }
   
   public Element saveToXml(Document doc) {
      // The element name "Port" is the name PortEvent.loadFromXml asks for when it reads a port
      // back.
      Element root = doc.createElement("Port");
      XMLSerialUtils.saveAttribute(root, "rowID", rowID);
      XMLSerialUtils.saveAttribute(root, "code", code);
      XMLSerialUtils.saveAttribute(root, "description", description);
      XMLSerialUtils.saveAttribute(root, "name", name);
      XMLSerialUtils.saveAttribute(root, "mainLand", mainLand);
      XMLSerialUtils.saveAttribute(root, "honolulu", honolulu);
      XMLSerialUtils.saveObject(doc, auditTrail, root);
      return root;
   }
   // INTERFACE comparable.
   public int compareTo(Object o) {
      // Any non-Port argument sorts this port first by returning -1.
      if(!(o instanceof Port)) return -1;
      // The name breaks ties between equal codes, so code "ABC" named "Alpha" sorts before code
      // "ABC" named "Beta".
      if(this.getCode().compareTo(((Port)o).getCode()) == 0 )
          return (this.getName().compareTo(((Port)o).getName()));
      else 
          return (this.getCode().compareTo(((Port)o).getCode()));    
   }
   
}
