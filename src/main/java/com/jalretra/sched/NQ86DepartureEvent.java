/*
 * A departure event that also carries a next-port code. The code moves through one constructor, a
 * getter and setter pair, copying and XML round-tripping. makeCopy, loadFromXml and saveToXml each
 * let the PortEvent versions handle the shared fields and then handle nq86NextPortCode, so the
 * code survives both a copy and a save-then-load. toString reports only the port code, vessel code
 * and time.
 */
package com.jalretra.sched;

import com.jalretra.audit.AuditTrail;
import com.jalretra.serial.XMLSerialUtils;

import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NQ86DepartureEvent extends DepartureEvent {

  private static final Logger cat = Logger.getLogger(NQ86DepartureEvent.class);

  // INSTANCE ATTRIBUTES
  private String nq86NextPortCode;

  // CONSTRUCTORS
  public NQ86DepartureEvent() {
    super();
  }

  /**
   * This is the only constructor that takes the next-port code; every other constructor leaves it
   * null until setNq86NextPortCode is called.
   */
  public NQ86DepartureEvent(
      int rowID,
      Port port,
      Terminal t,
      Berth b,
      String vp,
      Vessel vessel,
      Trade trade,
      Date time,
      PortEventStatus status, String publicNote, String privateNote, AuditTrail auditTrail, String nq86NextPortCode) {
    super(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail);
    this.nq86NextPortCode = nq86NextPortCode;
  }
  
  /**
   * This form has no row ID or audit trail, so the event keeps the RowIdentifier defaults and a
   * null audit trail.
   */
  public NQ86DepartureEvent(Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade, Date time,
      PortEventStatus status, String publicNote, String privateNote) {

    super(port, t, b, vp, vessel, trade, time, status, publicNote, privateNote);
  }

  public NQ86DepartureEvent(int rowID, Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade,
      Date time, PortEventStatus status, String publicNote, String privateNote, AuditTrail auditTrail) {

    super(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail);
  }

  /**
   * The same as the form above, plus a draft value that PortEvent stores through setDraft.
   */
  public NQ86DepartureEvent(int rowID, Port port, Terminal t, Berth b, String vp, Vessel vessel, Trade trade,
      Date time, PortEventStatus status, String publicNote, String privateNote, AuditTrail auditTrail,
      int draft) {

    super(rowID, port, t, b, vp, vessel, trade, time, status, publicNote, privateNote, auditTrail, draft);
  }

  public String getNq86NextPortCode() {
    return nq86NextPortCode;
  }

  public void setNq86NextPortCode(String portCode) {
    nq86NextPortCode = portCode;
  }

  /* (non-Javadoc)
   * @see com.jalretra.sched.PortEvent#makeCopy()
   */
  @Override
  public PortEvent makeCopy() {
    // The copy starts from a fresh instance, and copy() fills only the fields PortEvent declares,
    // so the next-port code is carried over here.
    NQ86DepartureEvent copy = new NQ86DepartureEvent();
    copy.setNq86NextPortCode(nq86NextPortCode);
    return super.copy(copy);
  }

  /**
   * A null port or vessel prints as "null", and a null time also prints as "null" through
   * StringBuffer.append(Object).
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    Port port = getPort();
    Vessel vess = getVessel();
    Date time = getTime();

    buf.append("NQ86DepartureEvent [port=");
    buf.append(port == null ? "null" : port.getCode());
    buf.append(",vess=");
    buf.append(vess == null ? "null" : vess.getCode());
    buf.append(",time=");
    buf.append(time);
    buf.append("]");
    return buf.toString();
  }

  public void loadFromXml(Element xml) {
    // The superclass reads the shared attributes and child elements first; this class then reads
    // only its own attribute, which becomes null when absent.
    super.loadFromXml(xml);
    this.nq86NextPortCode = XMLSerialUtils.loadAttributeString(xml, "nq86NextPortCode", null);
  }
  
  /** 
   * Converts the class to an XML DOM element.
   * @param doc
   * @return the class, as an XML dom element.
   */
  public Element saveToXml(Document doc) {
    Element root = super.saveToXml(doc);
    // The attribute goes on the element the superclass built, which is named NQ86DepartureEvent
    // after this class.
    XMLSerialUtils.saveAttribute(root, "nq86NextPortCode", this.nq86NextPortCode);
    return root;
  }

}
