package com.jalretra.vessel;

import com.jalretra.vessel.vo.Trip;

import java.util.Calendar;
import java.util.List;

/**
 * The vessel itinerary, as published to VSS_VESSEL_ITIN_MT.
 */
public interface Itinerary {

    /**
     * @return the trips from origin to dest that depart within [start, end], each with its legs
     */
    List<Trip> getItineraryForAvailability(String origin, String dest, Calendar start, Calendar end) throws Exception;
}
