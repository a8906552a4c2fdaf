/*
 * Plain bean pairing a vessel code with a voyage number, both strings stored as given; a
 * Connection keeps one as its id.
 */
package com.jalretra.itinerary;

/**
 * A vessel and one of its voyages.
 */
public class VesselVoyage {
    private String vesselCode;
    private String voyageNumber;

    public String getVesselCode() {
        return vesselCode;
    }

    public void setVesselCode(String vesselCode) {
        this.vesselCode = vesselCode;
    }

    public String getVoyageNumber() {
        return voyageNumber;
    }

    public void setVoyageNumber(String voyageNumber) {
        this.voyageNumber = voyageNumber;
    }
}
