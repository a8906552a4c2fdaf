/*
 * Runs the mid-Pacific schedule job: process extends GUM-based itineraries to the other ports of
 * the M trade and then writes the Midpac text report, timing each step. The extension methods read
 * port lists and per-port day offsets from ItineraryFormatManager and copy each hub itinerary to
 * each port through ItineraryManager.extendSchedule. Only copies not already in the shared
 * extendedSched set are persisted, one update batch per port. Because extendedSched is shared
 * across calls, a copy made by an earlier call is not saved again.
 */
package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.TransactionError;
import com.jalretra.sched.TransactionResults;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class MidpacManager implements Constants{
    
    private static Logger log = Logger.getLogger(MidpacManager.class);

    private static ItineraryFormatManager ifm = new ItineraryFormatManager();

    private static ItineraryManager itm = new ItineraryManager();

    private static final String trade = "M";
    
    /**
     * Synchronized on the class, so two runs never interleave; extend must succeed before print
     * runs, and any Throwable from either step is logged and reported through results rather than
     * thrown.
     */
    public static synchronized void process(TransactionResults results, Set extendedSched, Set tempSched) {
        try {
long start;
long end;
long time; 
            start = System.currentTimeMillis();
            extend(extendedSched, tempSched);
            end = System.currentTimeMillis();
            // Elapsed seconds by integer division, so a step under one second logs 0.
            time = (end - start)/1000;
log.info("E X T E N D ========" + " " +time  ); 
start = System.currentTimeMillis();
            print();
end = System.currentTimeMillis();
time = (end - start)/1000;
log.info("P R I N T ========" + " " +time  ); 
        } catch(Throwable t) {
            log.error("Proof failed: " + t.getMessage());
            results.add(new TransactionError("Proof failed while generating the internet schedules"));
        }
    }

     private static void extend(Set extendedSched, Set tempSched) throws ResourceAccessException {
        try {
            //PDF EXTENSION
            String s = ConfigProps.getValue("pdfDays.midpac");
            // 182 days is used when pdfDays.midpac is absent or not an integer; the Midpac report
            // reads the same key with its own default of 90.
            int days = 182;
            try {
                days = new Integer(s);
            } catch (NumberFormatException e) {}

            // Westbound arrivals and eastbound departures at GUM are each spread to the M-trade
            // ports; the two extendMicronesia calls then spread GUM's U and H trade schedules
            // using M-trade offsets.
            extendSchedule("GUM", "M", "W", "A", days, extendedSched, tempSched);
            extendSchedule("GUM", "M", "E", "D", days, extendedSched, tempSched);
            extendMicronesia("GUM", "M", "E", "D", days, "U", extendedSched, tempSched);
            extendMicronesia("GUM", "M", "E", "D", days, "H", extendedSched, tempSched);
        } catch (Throwable t) {
            // Every failure, checked or not, ends up as one ResourceAccessException carrying the
            // original message.
            log.error("exception while extending itinerary: " + t.getMessage(), t);
            throw new ResourceAccessException("could not extend the hawaiian schedule: " + t.getMessage());
        }
    }

    private static void print() throws IOException, ResourceAccessException {
        Midpac midpac = new Midpac();
        midpac.print();
    }

    /**
     * extend the schedule for the given port(s) using Origin and Service trades
     * 
     * @param port
     *            String
     */
    public static void extendSchedule(String port, String trade, String direction, String arrivalDepartureInd, int duration, Set extendedSched, Set tempSched) throws Exception {
        // The caller's tempSched is replaced by a fresh local set, so batches are built here and
        // never written into the set passed in.
        tempSched = Collections.synchronizedSet(new HashSet(10000));
        List list = ifm.getPortCodes(trade, direction, arrivalDepartureInd);
        // Hub schedules are fetched once and reused for every destination port.
        List schedules = itm.getScheduleByPort(port, arrivalDepartureInd, trade, duration, "I", direction);
        String city;
        Itinerary extended, sched;
        int offsetNumber;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            city = (String) it.next();
            if (city == null) {
                continue;
            }
            city = city.trim();
            // The hub port itself gets no copy.
            if (port.equals(city)) {
                continue;
            }
            // One offset per destination port, applied to every hub itinerary copied to it.
            offsetNumber = ifm.getOffset(trade, direction, arrivalDepartureInd, city);
            if (schedules != null) {
                for (Iterator schedIt = schedules.iterator(); schedIt.hasNext();) {
                    sched = (Itinerary) schedIt.next();
                    // Itineraries with vessel code SIU are never extended.
                    if ("SIU".equals(sched.getId().getVesselCode())) {
                        continue;
                    }
                    extended = itm.extendSchedule(sched, city, sched.getId().getTrade(), offsetNumber);
                    // Set.add returns false for an itinerary already present by equals, so
                    // duplicates from earlier ports or earlier calls are not persisted again.
                    if (extendedSched.add(extended)) {
                        tempSched.add(extended);
                    }
                }
                //update
                itm.update(tempSched);
                // A fresh batch per port means each update call saves only that port's new copies;
                // update still runs when the batch is empty.
                tempSched = Collections.synchronizedSet(new HashSet(10000));
            }
        }
    }

    /**
     * extend the schedule of the given port, taken from the schedule trade, to the ports of the
     * offset trade, using each port's "offset" field.
     *
     * @param port
     *            String
     */
    public static void extendMicronesia(String port, String offsettrade, String direction, String arrivalDepartureInd,
            int duration, String scheduleTrade, Set extendedSched, Set tempSched) throws Exception {
        // Works like extendSchedule, but hub itineraries come from scheduleTrade while ports and
        // offsets come from offsettrade, and no vessel is skipped.
        tempSched = Collections.synchronizedSet(new HashSet(10000));
        List list = ifm.getPortCodes(offsettrade, direction, arrivalDepartureInd);
        log.info("duration = " + duration);
        List schedules = itm.getScheduleByPort(port, arrivalDepartureInd, scheduleTrade, duration, "I", direction);
        String city;
        Itinerary extended, sched;
        int offsetNumber;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            city = (String) it.next();
            if (city == null) {
                continue;
            }
            city = city.trim();
            if (port.equals(city)) {
                continue;
            }
            offsetNumber = ifm.getOffset(offsettrade, direction, arrivalDepartureInd, city);
            log.info("offset for Port " + city + " = " + offsetNumber);
            if (schedules != null) {
                for (Iterator schedIt = schedules.iterator(); schedIt.hasNext();) {
                    sched = (Itinerary) schedIt.next();
                    extended = itm.extendSchedule(sched, city, sched.getId().getTrade(), offsetNumber);
// Logs every copy, including ones that the next check rejects as duplicates.
log.info("============== M I C R O N E S I A ==============");                    
log.info(extended.toString());                    
                    if (extendedSched.add(extended)) {
                        tempSched.add(extended);
                    }
                }
                //update
                itm.update(tempSched);
                tempSched = Collections.synchronizedSet(new HashSet(10000));
            }
        }
    }
}
