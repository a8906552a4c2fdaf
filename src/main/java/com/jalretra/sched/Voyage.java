/*
 * Models one voyage: its row ID, a VoyageID (number plus direction), four flags (operational,
 * bookable, web-bookable and pro forma) and an audit trail. The copy constructor copies the
 * VoyageID and AuditTrail rather than sharing them. The other constructors chain through
 * Voyage(VoyageID), so a null voyage ID is logged as a warning but still accepted. The XML methods
 * write the flags as attributes and the two objects as nested elements.
 */
package com.jalretra.sched;

import com.jalretra.audit.AuditTrail;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Voyage implements XMLSerializable, Cloneable
{
  private static final Logger cat = Logger.getLogger(Voyage.class);

  private static final DecimalFormat dfVoyageNumber = new DecimalFormat("000");

  private int rowID;
  private VoyageID voyageID;

  /**
   * All four flags default to false, which is also what loadFromXml uses when an attribute is
   * missing.
   */
  private boolean operational = false;
  private boolean bookable = false;
  private boolean webBookable = false;
  private boolean proForma = false;
  private AuditTrail auditTrail;

  public Voyage() { }

  /**
   * Makes a copy that does not share the VoyageID or AuditTrail, so calling incrementNumber on the
   * copy's VoyageID leaves the original unchanged; a null VoyageID is logged and left null, and a
   * null trail stays null.
   */
  public Voyage(Voyage original)
  {
    setRowID( original.getRowID() );
    setOperational(original.isOperational());
    setBookable(original.isBookable());
    setWebBookable(original.isWebBookable());
    setProForma(original.isProForma());
    VoyageID oVoyageID = original.getVoyageID();
    if (oVoyageID != null) this.voyageID = new VoyageID(oVoyageID);
    else cat.warn("null voyage id set");

    AuditTrail oAuditTrail = original.getAuditTrail();
    if (oAuditTrail != null) this.auditTrail = new AuditTrail(oAuditTrail);
  }

  /**
   * Every constructor below chains here, so each one passes through the null-ID warning in
   * setVoyageID.
   */
  public Voyage(VoyageID voyageID)
  {
    setVoyageID(voyageID);
  }

  public Voyage(int rowID, VoyageID voyageID)
  {
    this(voyageID);
    setRowID(rowID);
  }

  /**
   * The audit trail is stored as the given reference, not copied as in the copy constructor.
   */
  public Voyage(VoyageID voyageID, boolean operational, boolean bookable, boolean webBookable, boolean proForma, AuditTrail auditTrail)
  {
    this(voyageID);
    setOperational(operational);
    setBookable(bookable);
    setWebBookable(webBookable);
    setProForma(proForma);
    setAuditTrail(auditTrail);
  }

  public Voyage(int rowID, VoyageID voyageID, boolean operational, boolean bookable, boolean webBookable, boolean proForma, AuditTrail auditTrail)
  {
    this(voyageID, operational, bookable, webBookable, proForma, auditTrail);
    setRowID(rowID);
  }

  public int getRowID() { return rowID; }
  public void setRowID(int rowID) { this.rowID = rowID; }

  public boolean isOperational() { return operational; }
  public void setOperational(boolean operational) { this.operational = operational; }

  public boolean isBookable() { return bookable; }
  public void setBookable(boolean bookable) { this.bookable = bookable; }

  public boolean isWebBookable() { return webBookable; }
  public void setWebBookable(boolean webBookable) { this.webBookable = webBookable; }

  public boolean isProForma() { return proForma; }
  public void setProForma(boolean proForma) { this.proForma = proForma; }

  public VoyageID getVoyageID() { return voyageID; }
  /**
   * A null ID is stored anyway; the warning is the only effect.
   */
  public void setVoyageID(VoyageID voyageID)
  {
    this.voyageID = voyageID;
    if( voyageID == null)
      cat.warn("null voyage id set");
  }

  public AuditTrail getAuditTrail() { return auditTrail; }
  public void setAuditTrail(AuditTrail auditTrail) { this.auditTrail = auditTrail; }

  //
  // XMLSerializable
  //

  public void loadFromXml(Element xml)
  {
    // Missing attributes load as 0 or false, and the nested VoyageID and AuditTrail are found by
    // their element names.
    rowID = XMLSerialUtils.loadAttributeInt(xml, "rowID", 0);
    operational = XMLSerialUtils.loadAttributeBoolean(xml, "operational", false);
    bookable = XMLSerialUtils.loadAttributeBoolean(xml, "bookable", false);
    webBookable = XMLSerialUtils.loadAttributeBoolean(xml, "webBookable", false);
    proForma = XMLSerialUtils.loadAttributeBoolean(xml, "proForma", false);

    voyageID = (VoyageID)XMLSerialUtils.loadObject(xml, "VoyageID", VoyageID.class);
    auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml, "AuditTrail", AuditTrail.class);
  }

  public Element saveToXml(Document doc)
  {
    // The element is returned unattached, with flags as attributes and the VoyageID and AuditTrail
    // as child elements.
    Element root = doc.createElement("Voyage");
    XMLSerialUtils.saveAttribute(root, "rowID", rowID);
    XMLSerialUtils.saveAttribute(root, "operational", operational);
    XMLSerialUtils.saveAttribute(root, "bookable", bookable);
    XMLSerialUtils.saveAttribute(root, "webBookable", webBookable);
    XMLSerialUtils.saveAttribute(root, "proForma", proForma);

    XMLSerialUtils.saveObject(doc, voyageID, root);
    XMLSerialUtils.saveObject(doc, auditTrail, root);

    return root;
  }
}
