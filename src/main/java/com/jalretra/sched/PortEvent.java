/*
 * Base class for vessel port events. It holds the time, port, terminal, berth, position, vessel,
 * trade, status, notes, draft, virtual flag, audit trail and attached voyages, plus row identity
 * kept in a RowIdentifier. Subclasses supply getCode and makeCopy, building copies by handing a
 * fresh instance to copy; copy gives the new event its own dates, audit trail and voyages but
 * shares the other referenced objects. saveToXml writes scalars as attributes and referenced
 * objects as child elements under a tag named after the concrete class, and loadFromXml reads the
 * same names back. Events order by time.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.sched.dao.PortEventDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a port event that has been registered against a vessel.
 * This is an abstract class that is implemented by all Port Events,
 * such as Arrival, Departure, etc.
 */

public abstract class PortEvent implements XMLSerializable, Comparable {
   private static final Logger cat = Logger.getLogger(PortEvent.class);
   
   // ESSENTIAL PROPERTIES
   private final RowIdentifier rowIdentifier        = new RowIdentifier();
   
   // OPTIONAL PROPERTIES
   private Date time                               = null;
   private String publicNote                       = null; 
   private String privateNote                      = null;
   private Port port                               = null;
   private Terminal terminal                       = null;
   private Berth berth                             = null;
   private String position                         = null;
   private Vessel vessel                           = null;
   private PortEventStatus status                  = null;
   private Trade trade                             = null;
   private AuditTrail auditTrail                   = null;
   /**
    * The list object is never replaced: loadFromXml and copy clear and refill it, and getVoyages
    * hands out this same list, so callers change the event's voyages directly through it.
    */
   private final List voyages                      = new LinkedList();   
   private int draft                               = 0;
   private boolean isVirtual                       = false;
   
   // CONSTRUCTORS
   public PortEvent() { super(); }

   /**
    * Fields are set through the setters, so the private note passes through encodeInUtf8 here.
    */
   public PortEvent(Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade, Date time,
      PortEventStatus status, String publicNote, String privateNote) {
      super();
      setPort(port);
      setTerminal(t);
      setBerth(b);
      setPosition(vp);
      setVessel(vessel);
      setTime(time);
      setTrade(trade);
      setStatus(status);
      setPublicNote(publicNote);
      setPrivateNote(privateNote);
   }

   public PortEvent(int rowID, Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade,
      Date time, PortEventStatus status, String publicNote, String privateNote, AuditTrail auditTrail) {

      this(port, t, b, vp, vessel, trade, time, status, publicNote, privateNote);
      // The row ID is stored inside rowIdentifier, while the audit trail is assigned directly.
      setRowID(rowID);
      this.auditTrail = auditTrail;
   }

   public PortEvent(int rowID, Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade,
      Date time, PortEventStatus status, String publicNote, String privateNote, AuditTrail auditTrail, int draft) {

      this(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail);
      setDraft(draft);
   }
   
   // ACCESSORS & MUTATORS

   // ESSENTIAL PROPERTY: rowIdentifier
   public RowIdentifier getRowIdentifier() { return rowIdentifier; }
   
   // OPT PROP: rowID
   public int getRowID() { return rowIdentifier.getRowID(); }
   /**
    * Row ID, temporary row ID and temporary flag all live in the final RowIdentifier, which these
    * accessors read and write.
    */
   public void setRowID(int iRowID) { rowIdentifier.setRowID(iRowID); }
   
   // OPT PROP: tempRowID
   public int getTempRowID() { return rowIdentifier.getTempRowID(); }
   public void setTempRowID(int iTempRowID) { rowIdentifier.setTempRowID(iTempRowID); }

   // OPT PROP: temporary
   public boolean isTemporary() { return rowIdentifier.isTemporary(); }
   public void setTemporary(boolean temporary) { rowIdentifier.setTemporary(temporary); }   
   
   public Date getTime() { return time; }
   public void setTime(Date time) { this.time = time; }

   public String getPrivateNote() { return privateNote; }
   /**
    * Unlike the public note, the private note is run through encodeInUtf8 whenever it is set this
    * way, including from the constructors and copy.
    */
   public void setPrivateNote(String privateNote) { this.privateNote = encodeInUtf8(privateNote); }

   public String getPublicNote() { return publicNote; }
   public void setPublicNote(String publicNote) {  this.publicNote = publicNote; }

   public Port getPort() { return port; }
   public void setPort(Port p) { port = p; }

   public Terminal getTerminal() { return terminal; }
   public void setTerminal(Terminal t) { terminal = t; }

   public Berth getBerth() { return berth; }
   public void setBerth(Berth b) { berth = b; }

   public String getPosition() { return position; }
   public void setPosition(String vp) {  position = vp; }
   
   public PortEventStatus getStatus() { return status; }
   public void setStatus(PortEventStatus s) { status = s; }

   public Trade getTrade() { return trade; }
   public void setTrade(Trade trade) { this.trade = trade; }
   
   public Vessel getVessel() { return vessel; }
   public void setVessel(Vessel vessel) { this.vessel = vessel; }

   public AuditTrail getAuditTrail() { return auditTrail; }
   public void setAuditTrail(AuditTrail auditTrail) { this.auditTrail = auditTrail; }

   /**
    * Returns the live internal list, not a copy.
    */
   public List getVoyages() { return voyages; }
   
   public int getDraft() { return draft; }
   public void setDraft(int draft) { this.draft = draft; }

   public abstract String getCode();
   
   // PUBLIC STATIC METHODS
   public static PortEvent getPortEvent(Vessel vess, VoyageID voyageID, String eventType, Port p)
      throws ResourceAccessException {
      // A new PortEventDAO is created for each lookup, and the concrete subclass returned depends
      // on that DAO.
      return new PortEventDAO().getPortEvent(vess, voyageID, eventType, p);
   }

   // INTERFACE XMLSerializable
   public void loadFromXml(Element xml) {
   	// The private note is assigned straight from the attribute, so loading skips the encodeInUtf8
   	// step that setPrivateNote applies.
   	privateNote = XMLSerialUtils.loadAttributeString(xml, "privateNote", null);
    publicNote = XMLSerialUtils.loadAttributeString(xml, "publicNote", null);
    position = XMLSerialUtils.loadAttributeString(xml, "position", null);
    // Without attributes, the identity loads as row 0, temp row 0 and not temporary.
    rowIdentifier.setRowID(XMLSerialUtils.loadAttributeInt(xml, "rowID", 0));
    rowIdentifier.setTempRowID(XMLSerialUtils.loadAttributeInt(xml, "tempRowID", 0));
    rowIdentifier.setTemporary(XMLSerialUtils.loadAttributeBoolean(xml, "temporary", false));
    time = XMLSerialUtils.loadAttributeDate(xml, "time", null);
    draft = XMLSerialUtils.loadAttributeInt(xml, "draft", 0);
    isVirtual = XMLSerialUtils.loadAttributeBoolean(xml, "isVirtual", false);
    
    // Child names match the tags the referenced classes write, such as "Port" from Port.saveToXml
    // and "PortEventStatus" from PortEventStatus.saveToXml.
    port = (Port)XMLSerialUtils.loadObject(xml, "Port", Port.class);
    cat.info("Load PortEvent from XML " + (port == null ? "null" : port.getCode()) + " isVirtual=" + isVirtual);
    terminal = (Terminal)XMLSerialUtils.loadObject(xml, "Terminal", Terminal.class);
    berth = (Berth)XMLSerialUtils.loadObject(xml, "Berth", Berth.class);
    status = (PortEventStatus)XMLSerialUtils.loadObject(xml, "PortEventStatus", PortEventStatus.class);
    trade = (Trade)XMLSerialUtils.loadObject(xml, "Trade", Trade.class);
    vessel = (Vessel)XMLSerialUtils.loadObject(xml, "Vessel", Vessel.class);
    auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml, "AuditTrail", AuditTrail.class);

    // Clearing first stops a repeated load from appending to voyages already held.
    voyages.clear();
    // saveToXml writes this element only when there is at least one voyage, so it can be missing
    // from saved XML.
    Element eVoyages = XMLSerialUtils.getChildElement(xml, "Voyages");
    Iterator itVoyages = XMLSerialUtils.getChildElements(eVoyages).iterator();
    while( itVoyages.hasNext() ) {
      Element element = (Element)itVoyages.next();
      Voyage v = (Voyage)XMLSerialUtils.loadObject(element, Voyage.class);
      // Null results are dropped rather than added to the list.
      if( v != null ) voyages.add(v);
    }
   }
   
   /** 
    * Converts the class to an XML DOM element.
    * @param doc
    * @return the class, as an XML dom element.
    */
   public Element saveToXml(Document doc) {
      // The element is named after the simple class name, so com.jalretra.sched.NQ86DepartureEvent
      // becomes NQ86DepartureEvent and each subclass writes its own tag.
      String className = getClass().getName();
      // With no package the index is -1 and the full class name is kept.
      int index = className.lastIndexOf('.');
      if( index >= 0 ) className = className.substring(index + 1);
      
      Element root = doc.createElement(className);
      XMLSerialUtils.saveAttribute(root, "privateNote", privateNote);
      XMLSerialUtils.saveAttribute(root, "publicNote", publicNote);
      XMLSerialUtils.saveAttribute(root, "position", position);
      XMLSerialUtils.saveAttribute(root, "rowID", rowIdentifier.getRowID());
      XMLSerialUtils.saveAttribute(root, "tempRowID", rowIdentifier.getTempRowID());
      XMLSerialUtils.saveAttribute(root, "temporary", rowIdentifier.isTemporary());
      XMLSerialUtils.saveAttribute(root, "time", time);
      XMLSerialUtils.saveAttribute(root, "draft", draft);
      XMLSerialUtils.saveAttribute(root, "isVirtual", isVirtual);
      XMLSerialUtils.saveObject(doc, port, root);
      XMLSerialUtils.saveObject(doc, terminal, root);
      XMLSerialUtils.saveObject(doc, berth, root);
      XMLSerialUtils.saveObject(doc, status, root);
      XMLSerialUtils.saveObject(doc, trade, root);
      XMLSerialUtils.saveObject(doc, vessel, root);
      XMLSerialUtils.saveObject(doc, auditTrail, root);

      // An empty voyage list writes no Voyages element at all.
      if( voyages.size() > 0 ) {
        Element eVoyages = doc.createElement("Voyages");
        XMLSerialUtils.saveCollection(doc, voyages, eVoyages);
        root.appendChild(eVoyages);
      }

      return root;
   }

   public abstract PortEvent makeCopy();

   // INTERFACE comparable.
   public int compareTo(Object o) {
      // Any non-PortEvent argument sorts this event first.
      if (! (o instanceof PortEvent) ) return -1;
      
      // Ordering is by time alone, using Date.compareTo, so two events at the same instant compare
      // as 0.
      return getTime().compareTo(((PortEvent)o).getTime());
   }
   
   protected final PortEvent copy(PortEvent dest) {

      // The identity is copied field by field because rowIdentifier is final and each event owns
      // its own instance.
      dest.getRowIdentifier().setRowID(rowIdentifier.getRowID());
      dest.getRowIdentifier().setTempRowID(rowIdentifier.getTempRowID());
      dest.getRowIdentifier().setTemporary(rowIdentifier.isTemporary());
      // A new Date keeps the two events' times independent; a null time leaves the destination's
      // time as it was, which is null on a fresh instance.
      if (time != null) dest.setTime(new Date(time.getTime()));
      dest.setPublicNote(publicNote);
      // Going through setPrivateNote runs the note through encodeInUtf8 again.
      dest.setPrivateNote(privateNote);
      // Port, terminal, berth, vessel, status and trade are shared references, not duplicated.
      dest.setPort(port);
      dest.setTerminal(terminal);
      dest.setBerth(berth);
      dest.setPosition(position);
      dest.setVessel(vessel);
      dest.setStatus(status);
      dest.setTrade(trade);
      dest.setVirtual(isVirtual);
      dest.setDraft(draft);
      // The audit trail is copied through its copy constructor; a null trail leaves the
      // destination's unchanged.
      if (auditTrail != null) dest.setAuditTrail(new AuditTrail(auditTrail));
      // The destination's voyages are replaced, each one built with the Voyage copy constructor.
      dest.getVoyages().clear();
      for (Iterator i = voyages.iterator() ; i.hasNext() ; ) {
         Voyage voyage = (Voyage)i.next();
         dest.getVoyages().add(new Voyage(voyage));
      }
      return dest;
   }

   public boolean isVirtual () {
     return isVirtual;
   }
   
   public void setVirtual ( boolean isVirtual ) {
     this.isVirtual = isVirtual ;
   }
   
   //Decodes the string's bytes as utf-8, dropping malformed and
   //unmappable input
   public String encodeInUtf8(String in) {
      // Null input returns null without touching the decoder.
      if(in != null) {
          // The bytes are taken in UTF-8 too, whatever the platform default charset, so the text
          // comes back unchanged, é included.
          byte[] inBytes = in.getBytes(Charset.forName("UTF-8"));
          ByteBuffer inBuf = ByteBuffer.wrap(inBytes);
          CharBuffer charBuf = null;
          
          CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
          utf8Decoder.onMalformedInput(CodingErrorAction.IGNORE);
          utf8Decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
          
          try {
              charBuf = utf8Decoder.decode(inBuf);
          }
          catch(Exception e) {
              cat.error("Exception while converting to utf-8 encoding in PortEvent for the string:" + in,e);
          }

          return charBuf.toString();
      }
      
      return null;

  }
   
  private int unsignedCharToInt(char c) {
      return ((int)(c & 0x00FF)) | ((int)c & 0xFF00);
  }
}
