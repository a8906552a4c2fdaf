/*
 * Joins an ordered list of legs into one journey. The origin and departure come from the first
 * leg, and the destination and arrival from the last. An empty list makes these accessors throw
 * IndexOutOfBoundsException.
 */
package com.jalretra.vessel.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A way from an origin to a destination: the legs sailed in turn.
 */
public class Trip implements Serializable {
    private List<ItineraryLeg> legs;

    public Trip(List<ItineraryLeg> legs) {
        this.legs = new ArrayList<ItineraryLeg>(legs);
    }

    public String getOrigin() {
        return legs.get(0).getOrigin();
    }

    public String getDest() {
        return legs.get(legs.size() - 1).getDest();
    }

    public Calendar getDepartureDate() {
        return legs.get(0).getDepartDate();
    }

    public Calendar getArrivalDate() {
        return legs.get(legs.size() - 1).getArriveDate();
    }

    /**
     * Returns the list the constructor copied, so changes made through it change the trip.
     */
    public List<ItineraryLeg> getLegs() {
        return legs;
    }

    public String toString() {
        return getOrigin() + " -> " + getDest() + " " + legs;
    }
}
