/*
 * Holds one vessel voyage segment, built in two steps. The constructor fixes vessel, voyage,
 * direction, origin and departure, and arrive later sets the destination and arrival time. Until
 * arrive runs, getDest and getArriveDate return null.
 */
package com.jalretra.vessel.vo;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One leg of a trip: a vessel voyage sailing from one port to the next.
 */
public class ItineraryLeg implements Serializable {
    private String origin;
    private String dest;
    private String vessel;
    private int voyage;
    private String dir;
    private Calendar departDate;
    private Calendar arriveDate;

    public ItineraryLeg(String vessel, int voyage, String dir, String origin, Calendar departDate) {
        this.vessel = vessel;
        this.voyage = voyage;
        this.dir = dir;
        this.origin = origin;
        this.departDate = departDate;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDest() {
        return dest;
    }

    public String getVessel() {
        return vessel;
    }

    public int getVoyage() {
        return voyage;
    }

    public String getDir() {
        return dir;
    }

    public Calendar getDepartDate() {
        return departDate;
    }

    public Calendar getArriveDate() {
        return arriveDate;
    }

    /** Ends the leg at its arrival. */
    public void arrive(String dest, Calendar arriveDate) {
        this.dest = dest;
        this.arriveDate = arriveDate;
    }

    /**
     * Prints vessel, voyage, direction, origin and departure time, then " -> " with destination
     * and arrival. The arrival is tested for null because it stays unset until arrive is called.
     */
    public String toString() {
        return vessel + " " + voyage + " " + dir + " " + origin + " " + departDate.getTime()
                + " -> " + dest + " " + (arriveDate == null ? null : arriveDate.getTime());
    }
}
