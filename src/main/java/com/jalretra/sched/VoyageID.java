/*
 * Identifies a voyage by a number plus a direction code that the setter upper-cases. It prints as
 * a number padded to three digits followed by the direction, and compares and orders by number,
 * then direction. It also reads and writes itself as XML attributes.
 */
package com.jalretra.sched;

import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VoyageID implements XMLSerializable, Comparable
{
  /**
   * Pads to at least three digits: 7 gives "007", while 1234 stays "1234".
   */
  private static final DecimalFormat dfVoyageNumber = new DecimalFormat("000");

  private int number = 0;
  private String direction;

  public VoyageID() { }

  public VoyageID(VoyageID original)
  {
    setNumber(original.getNumber());
    setDirection(original.getDirection());
  }

  public VoyageID(int number, String direction)
  {
    setNumber(number);
    setDirection(direction);
  }

  public int getNumber() { return number; }
  public String getDirection() { return direction; }

  protected void setNumber(int num) { number = num; }
  /**
   * Upper-casing only happens through this setter; loadFromXml assigns the field directly, so a
   * direction read from XML keeps its case.
   */
  protected void setDirection(String dir) {
      direction = dir;
      if(direction != null)
        direction = direction.toUpperCase();
  }

  /**
   * Mutates this object in place, e.g. 12 plus 3 gives 15; Voyage's copy constructor copies the
   * VoyageID so that this does not reach the original.
   */
  public void incrementNumber(int num) { setNumber(number + num); }

  /**
   * For number 5 and direction "E" this gives "005E".
   */
  public String toString() { return dfVoyageNumber.format(number) + direction; }
  public String numToString() { return dfVoyageNumber.format(number); }
  
  public boolean equals(Object o) {
      if(o == null)
          return false;
      if( !(o instanceof VoyageID))
          return false;
      if(this.getNumber() != ((VoyageID)o).getNumber())
          return false;
      String otherDir = ((VoyageID)o).getDirection();
      // Null-aware, case-sensitive compare of directions, so two null directions are equal.
      if(this.getDirection() == null ? otherDir != null : !this.getDirection().equals(otherDir))
          return false;
      
      return true;
  }

  public int hashCode() {
      // Uses the same number and direction that equals compares, so equal IDs get equal hash
      // codes.
      return 31 * number + (direction == null ? 0 : direction.hashCode());
  }

  //
  // XMLSerializable
  //

  public void loadFromXml(Element xml)
  {
    number = XMLSerialUtils.loadAttributeInt(xml, "number", 0);
    direction = XMLSerialUtils.loadAttributeString(xml, "direction", null);
  }

  public Element saveToXml(Document doc)
  {
    Element root = doc.createElement("VoyageID");
    XMLSerialUtils.saveAttribute(root, "number", number);
    XMLSerialUtils.saveAttribute(root, "direction", direction);
    return root;
  }
  
  
  /**
   * Orders by number, then by direction, e.g. 12E before 12W before 13E; a non-VoyageID argument
   * gives -1.
   */
  public int compareTo(Object o){
      if( !(o instanceof VoyageID ))
          return -1;
      VoyageID vid = (VoyageID) o;
      Integer thisNum = new Integer(this.getNumber());
      Integer vidNum = new Integer(vid.getNumber());
      if(thisNum.equals(vidNum)){
          return this.getDirection().compareTo(vid.getDirection());
      }
      return thisNum.compareTo(vidNum);
  }
}
