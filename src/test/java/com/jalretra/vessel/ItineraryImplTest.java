/*
 * Reads trips from the published itinerary seeded once by load(): day() builds times from today's
 * midnight, so the expected departures and arrivals follow the current date, and legs() flattens a
 * trip to one comparable string. The first test covers single-leg trips and how the window bounds
 * the departure; the second covers trips that continue on the same voyage or connect to the barge
 * at HON, returned in order of departure.
 */
package com.jalretra.vessel;

import static org.junit.Assert.assertEquals;

import com.jalretra.StandIn;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trips read from the published vessel itinerary (VSS_VESSEL_ITIN_MT) on the README's demo
 * data (stubs/sample/ivs.sql): MANUKAI 101 LAX-HON-GUM, MAUNALEI 205 LAX-HON, the barge HON-NAW,
 * MANUKAI 103 LAX-HON six weeks out.
 */
public class ItineraryImplTest {

    @BeforeClass
    public static void load() throws Exception {
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/ivs.sql'");
    }

    /** Today's midnight plus days and hours. */
    static Calendar day(int days, int hours) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        // Hours are added after the days, so day(3, 18) is midnight three days on plus 18 hours.
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c;
    }

    private static String legs(Trip trip) {
        String s = "";
        for (ItineraryLeg leg : trip.getLegs()) {
            // A leg reads as vessel, voyage, direction and origin-dest, for example "MAU 205 W
            // LAX-HON".
            s += (s.length() > 0 ? ", " : "") + leg.getVessel() + " " + leg.getVoyage() + " " + leg.getDir() + " "
                    + leg.getOrigin() + "-" + leg.getDest();
        }
        return s;
    }

    @Test
    public void tripsFromOriginToDestinationInTheWindow() throws Exception {
        // MAN 101 leaves LAX on day 3 at 18:00 and reaches HON on day 8 at 06:00; a one-leg trip
        // takes its departure and arrival from that leg.
        List<Trip> trips = new ItineraryImpl().getItineraryForAvailability("LAX", "HON", day(0, 0), day(30, 0));
        assertEquals(2, trips.size());
        ItineraryLeg leg = trips.get(0).getLegs().get(0);
        assertEquals("MAN", leg.getVessel());
        assertEquals(101, leg.getVoyage());
        assertEquals("W", leg.getDir());
        assertEquals("LAX", leg.getOrigin());
        assertEquals("HON", leg.getDest());
        assertEquals(day(3, 18).getTime(), leg.getDepartDate().getTime());
        assertEquals(day(8, 6).getTime(), leg.getArriveDate().getTime());
        assertEquals(day(3, 18).getTime(), trips.get(0).getDepartureDate().getTime());
        assertEquals(day(8, 6).getTime(), trips.get(0).getArrivalDate().getTime());
        assertEquals("MAU 205 W LAX-HON", legs(trips.get(1)));

        // the window bounds the departure from the origin
        trips = new ItineraryImpl().getItineraryForAvailability("LAX", "HON", day(4, 0), day(60, 0));
        assertEquals(2, trips.size());
        assertEquals("MAU 205 W LAX-HON", legs(trips.get(0)));
        assertEquals("MAN 103 W LAX-HON", legs(trips.get(1)));
        // No itinerary runs from HON to LAX, so the reverse query is empty.
        assertEquals(0, new ItineraryImpl().getItineraryForAvailability("HON", "LAX", day(0, 0), day(60, 0)).size());
    }

    @Test
    public void tripsOnLaterLegsAndOnAConnectingVessel() throws Exception {
        List<Trip> trips = new ItineraryImpl().getItineraryForAvailability("LAX", "GUM", day(0, 0), day(30, 0));
        assertEquals(1, trips.size());
        // One trip with two legs of the same voyage; its arrival is the second leg's arrival at
        // GUM, day 16 06:00.
        assertEquals("MAN 101 W LAX-HON, MAN 101 W HON-GUM", legs(trips.get(0)));
        assertEquals(day(16, 6).getTime(), trips.get(0).getArrivalDate().getTime());

        // the barge leaves HON after both line vessels arrive; trips in order of departure
        trips = new ItineraryImpl().getItineraryForAvailability("LAX", "NAW", day(0, 0), day(30, 0));
        assertEquals(2, trips.size());
        assertEquals("MAN 101 W LAX-HON, BRG 30 W HON-NAW", legs(trips.get(0)));
        assertEquals("MAU 205 W LAX-HON, BRG 30 W HON-NAW", legs(trips.get(1)));
        assertEquals("NAW", trips.get(1).getDest());
        // Both trips end on the same barge leg, so both arrive at NAW on day 17 at 06:00.
        assertEquals(day(17, 6).getTime(), trips.get(1).getArrivalDate().getTime());
    }
}
