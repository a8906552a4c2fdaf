/*
 * Concrete itinerary created by ItineraryFactory for table names ending in 1. It makes copies
 * field by field and keys equality and hashing on the id.
 */
package com.jalretra.itinerary;

import java.io.Serializable;

/**
 * This class represents a vessel schedule.
 */
public class Itinerary1 extends Itinerary implements Serializable {


  /**
   * Constructor.
   */
  public Itinerary1() {
    super();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
      // The hash comes from the id, the same key that equals compares, so equal instances hash
      // alike.
      return getId().hashCode();
  }

  /**
   * @see com.jalretra.itinerary.Itinerary#clone()
   */
  public Object clone() {
    Itinerary itinerary = new Itinerary1();
    // The id is cloned, but the timestamp Date and the strings are shared with the source object.
    itinerary.setId( (ItineraryID) getId().clone());
    itinerary.setActualEstimatedInd(getActualEstimatedInd());
    itinerary.setBillingMethodInd(getBillingMethodInd());
    itinerary.setCityLeg(getCityLeg());
    itinerary.setOffset(getOffset());
    itinerary.setTimestamp(getTimestamp());
    itinerary.setVesselOperator(getVesselOperator());
    itinerary.setVesselType(getVesselType());
    itinerary.setInetInd(getInetInd());
    itinerary.setBkngInd(getBkngInd());

    return itinerary;
  }
  /**
   * @see java.lang.Object#equals(Object)
   */
  public boolean equals(Object obj) {
      if (this == obj)
          return true;

      // Only another Itinerary1 can be equal, so an Itinerary2 with an equal id is not.
      if (obj != null && obj instanceof Itinerary1) {
          Itinerary1 o = (Itinerary1) obj;
          if (getId().equals(o.getId()))
              return true;

          return false;
      }

      return false;
  }


}
