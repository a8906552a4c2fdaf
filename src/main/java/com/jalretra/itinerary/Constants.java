package com.jalretra.itinerary;

/**
 * Values shared by the itinerary and proforma builders.
 */
public interface Constants {

    /** The trades of the China service. */
    String[] CHINA_TRADES = {"U", "H"};
}
