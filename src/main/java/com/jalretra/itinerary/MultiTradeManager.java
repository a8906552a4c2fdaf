/*
 * Extends itineraries of the U and H trades from hub ports to connected ports and saves the new
 * copies. process times extend, which derives the search horizon, then copies LAX schedules to
 * SEA, OAK and PDX and GUM schedules to SPN, each copy shifted by a leg offset from
 * ItineraryFormatManager. The shared extendedSched set decides which copies are new, and only
 * those are sent to ItineraryManager.update, one batch per port and direction. All hub schedules
 * are read from the table named by getInactive.
 */
package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.TransactionError;
import com.jalretra.sched.TransactionResults;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Extends multi trade itineraries from their leg (hub) ports to the connected ports.
 */

public class MultiTradeManager implements Constants{
    
    private static Logger log = Logger.getLogger(MultiTradeManager.class);
    
    private static ItineraryFormatManager ifm = new ItineraryFormatManager();
    
    private static ItineraryManager itm = new ItineraryManager();
    
    /**
     * The class-level lock keeps runs from overlapping; failures become a TransactionError in
     * results and are not rethrown, extend having already logged them.
     */
    public static synchronized void process(TransactionResults results, Set extendedSched, Set tempSched) {
        try {
            long start;
            long end;
            long time; 
            start = System.currentTimeMillis();
            extend(extendedSched, tempSched);
            end = System.currentTimeMillis();
            time = (end - start)/1000;
            log.info("E X T E N D ========" + " " +time  ); 
                     
        } catch(Throwable t) {
            results.add(new TransactionError("Proof failed while generating the internet schedules"));
        }
    }

    private static void extend(Set extendedSched, Set tempSched) throws ResourceAccessException {
        try {
            //PDF EXTENSION
            //have a default just in case the database connection cannot be made
            int defaultOffset = 21;
            int offset = defaultOffset;
            try {
                // The T-trade offset stored under port code XXXX pads the horizon; a 0 result or a
                // ResourceAccessException keeps the default of 21.
                offset = ifm.getOffset("T", "W", "D", "XXXX");
                if(offset == 0) {
                    offset = defaultOffset;
                }
            } catch (ResourceAccessException e) {}
            // The horizon is the base plus the offset: 189 + 21 = 210 days with both defaults.
            int days = 189 + offset;
                    
            String s = ConfigProps.getValue("pdfDays.guam");
            try {
                // When pdfDays.guam parses, it replaces 189 as the base, so a value of 200 with
                // offset 21 gives 221; a missing or non-integer value keeps the earlier total.
                days = new Integer(s);
                days = days + offset;
            } catch (NumberFormatException e) {}
            
            String tableName = itm.getInactive();
            //multi trade ports
            extendPorts("U", days, tableName, extendedSched, tempSched);
            extendPorts("H", days, tableName, extendedSched, tempSched);
            // Only the U trade gets eastbound PDX arrivals; extendPorts covers PDX westbound
            // departures for both trades.
            extendPort("PDX", "LAX", "U", "E", "A", days, tableName, extendedSched, tempSched);
            // SPN copies are built from GUM westbound departures, once for each trade.
            extendSaipan("U", "W", "D", days, tableName, extendedSched, tempSched);
            extendSaipan("H", "W", "D", days, tableName, extendedSched, tempSched);
        } catch(Throwable t) {
            log.error("exception while extending itinerary: " + t.getMessage(), t);
            throw new ResourceAccessException("could not extend the multi trade schedule: " + t.getMessage());
        }
    }

    /**
     * extend ports.
     * @param trade: either U or H
     */
    public static void extendPorts(String trade, int days, String tableName, Set extendedSched, Set tempSched) throws Exception {
        // Every destination uses LAX as its leg; SEA and OAK get westbound departures and
        // eastbound arrivals, PDX only westbound departures.
        extendPort("SEA", "LAX", trade, "W", "D", days, tableName, extendedSched, tempSched);
        extendPort("SEA", "LAX", trade, "E", "A", days, tableName, extendedSched, tempSched);
        extendPort("OAK", "LAX", trade, "W", "D", days, tableName, extendedSched, tempSched);
        extendPort("OAK", "LAX", trade, "E", "A", days, tableName, extendedSched, tempSched);
        extendPort("PDX", "LAX", trade, "W", "D", days, tableName, extendedSched, tempSched);
    }

    /**
     * extend the schedule for the given port(s) based on leg (master port)
     * @param city: destination.
     */
    public static void extendPort(String city, String leg, String trade, String direction, String arrivalDepartureInd, int duration,
        String tableName, Set extendedSched, Set tempSched) throws Exception {
        // Replaces the caller's tempSched with a local batch. The hub schedules come from
        // getMultiSchedule for the leg, and the offset is always looked up under trade U whatever
        // trade is given; a zero offset or a null schedule list saves nothing for this port.
        tempSched = Collections.synchronizedSet(new HashSet(10000));
        Itinerary extended, sched;
        int offsetNumber;
            //get Itinerary for Leg(hub)
            List schedules = itm.getMultiSchedule(leg, arrivalDepartureInd, trade, duration, tableName, direction);
                //get Offset
                offsetNumber = ifm.getOffsetByLeg("U", direction, arrivalDepartureInd, city, leg);
                //create copy of Itinerary for the Port specified
                if(schedules != null && offsetNumber != 0) {
                    for(Iterator schedIt = schedules.iterator(); schedIt.hasNext();) {
                        sched = (Itinerary)schedIt.next();
                        extended = itm.extendSchedule(sched, city, sched.getId().getTrade(), offsetNumber);
                        // Only itineraries not already in extendedSched go into the batch, which
                        // is then saved in one update call.
                        if(extendedSched.add(extended)) {
                            tempSched.add(extended);
                        }
                    }
                    //update
                    itm.update(tempSched);
                    tempSched = Collections.synchronizedSet(new HashSet(10000));
                }
    }

    /**
     * extend the GUM (hub) schedule to saipan
     * @param trade: either U or H
     */
    public static void extendSaipan(String trade, String direction, String arrivalDepartureInd, int duration, String tableName, Set extendedSched, Set tempSched)
    throws Exception {
        // The GUM schedules are filtered to those whose trade matches the argument, and each SPN
        // copy gets the negated offset, so an offset of 2 is passed as -2. The offset is always
        // the U-trade eastbound departure value for SPN with leg GUM, whatever direction and
        // indicator were given.
        tempSched = Collections.synchronizedSet(new HashSet(10000));
        String city = "SPN";
        Itinerary extended, sched;
        int offsetNumber;
        //get Itinerary for GUM (hub)
        List schedules = itm.getMultiSchedule("GUM", arrivalDepartureInd, trade, duration, tableName, direction);
        //get Offset
        offsetNumber = ifm.getOffsetByLeg("U", "E", "D", "SPN","GUM");
        //create copy of Itinerary for SPN
        if(schedules != null && offsetNumber != 0) {
            for(Iterator schedIt = schedules.iterator(); schedIt.hasNext();) {
                sched = (Itinerary)schedIt.next();
                if(trade.equals(sched.getId().getTrade())) {
                    extended = itm.extendSchedule(sched, city, sched.getId().getTrade(), -offsetNumber);
                    if(extendedSched.add(extended)) {
                        tempSched.add(extended);
                    }
                }
            }
            //update
            itm.update(tempSched);
            tempSched = Collections.synchronizedSet(new HashSet(10000));
        }
    }
}
