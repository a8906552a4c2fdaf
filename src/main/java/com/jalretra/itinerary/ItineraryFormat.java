package com.jalretra.itinerary;

import java.io.Serializable;

/**
 * Itinerary format property object mapping.
 */
public class ItineraryFormat implements Serializable {

  /**
   * Composite key. This class does not override equals or hashCode, so two instances compare by
   * identity even when their IDs are equal.
   */
  private ItineraryFormatID id;
  /**
   * A primitive, so it is 0 until set.
   */
  private int offset;
  private String offsetPort;
  private String displayInd;
  private String message;

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
      // The ID is printed through its reflection toString, which is multi-line, so the result
      // spans several lines. A null ID prints as null.
      StringBuffer sb = new StringBuffer(" [ ");
      sb.append( " id : " + id );
      sb.append( " offset : " + offset );
      sb.append( " offsetPort : " + offsetPort );
      sb.append( " message : " + message );
      sb.append( " displayInd : " + displayInd + " ] " );
      return sb.toString();
  }

  /**
   * Returns the displayInd.
   * @return String
   */
  public String getDisplayInd() {
      return displayInd;
  }

  /**
   * Returns the message.
   * @return String
   */
  public String getMessage() {
      return message;
  }

  /**
   * Returns the offset.
   * @return int
   */
  public int getOffset() {
      return offset;
  }

  /**
   * Returns the offsetPort.
   * @return String
   */
  public String getOffsetPort() {
      return offsetPort;
  }

  /**
   * Sets the displayInd.
   * @param displayInd The displayInd to set
   */
  public void setDisplayInd(String displayInd) {
      this.displayInd = displayInd;
  }

  /**
   * Sets the message.
   * @param message The message to set
   */
  public void setMessage(String message) {
      this.message = message;
  }

  /**
   * Sets the offset.
   * @param offset The offset to set
   */
  public void setOffset(int offset) {
      this.offset = offset;
  }

  /**
   * Sets the offsetPort.
   * @param offsetPort The offsetPort to set
   */
  public void setOffsetPort(String offsetPort) {
      this.offsetPort = offsetPort;
  }


  /**
   * Returns the id.
   * @return ItineraryFormatID
   */
  public ItineraryFormatID getId() {
      return id;
  }

  /**
   * Sets the id.
   * @param id The id to set
   */
  public void setId(ItineraryFormatID id) {
      this.id = id;
  }

}
