/*
 * Generates extended itineraries for the "U" trade and then prints them. process runs extend and
 * then print, logs each step's elapsed seconds, and turns any failure into a TransactionError on
 * the supplied results. extend reads the day window, calls extendSchedule for GUM westbound
 * arrivals and eastbound departures, then calls extendPort to copy SEA departures onto PDX. Both
 * copy methods take each itinerary fetched for a base port and shift it by a per-port day offset.
 * They record each copy in the shared extendedSched set and pass only newly added copies to the
 * itinerary manager's update.
 */
package com.jalretra.itinerary;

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

/**
 * 
 * Process the Guam proactive files
 *
 */
public class GuamManager 
implements Constants
{

    private static Logger log = Logger.getLogger(GuamManager.class);
    /**
     * The format and itinerary managers are static and shared by every call; process is
     * synchronized on the class, but the public extension methods are not.
     */
    private static ItineraryFormatManager ifm = new ItineraryFormatManager();
    private static ItineraryManager itm = new ItineraryManager();
    private static final String trade = "U";
    



    /**
     * Catches Throwable, so failures in extending or printing do not propagate; the caller sees
     * only the TransactionError added to results, and print is skipped when extend throws.
     */
    public static synchronized void process(TransactionResults results,
                                            Set extendedSched,
                                            Set tempSched) {
        //create the internet schedule for all the Guam pdf files

        try {

            long start = System.currentTimeMillis();
            extend(extendedSched,tempSched);

            //now printem
            long end = System.currentTimeMillis();
            // Integer division truncates to whole seconds, so a 2500 ms step logs as 2.
            long time = (end-start)/1000;
            log.info("E X T E N D ======== "+time);

            start = System.currentTimeMillis();
            print();

            end = System.currentTimeMillis();
            time = (end-start)/1000;
            log.info("P R I N T ======== "+time);

        } catch (Throwable t) {
            results.add(new TransactionError("Proof failed while generating the internet schedules"));
        }
    }

    private static void extend(Set extendedSched, Set tempSched)
    throws com.jalretra.ResourceAccessException {
        try {
            // A missing or non-numeric setting makes the Integer constructor throw
            // NumberFormatException, which leaves the 90-day default in place.
            String daysSetting = ConfigProps.getValue("pdfDays.guam");
            int days = 90;
            try {
                days  = new Integer(daysSetting).intValue();
            } catch (NumberFormatException e) {
                //swallow
            }

            //guam - westbound
            extendSchedule("GUM",trade,"W","A", days,extendedSched,tempSched);
            // The westbound call above uses arrivals ("A") and this eastbound one uses departures
            // ("D"), which makes extendSchedule negate each port offset.
            extendSchedule("GUM",trade,"E","D", days,extendedSched,tempSched);

            //extend the SEA leg departures into PDX
            extendPort("PDX", "SEA", trade, "W", "D", days, extendedSched, tempSched);

        } catch (Throwable t) {
            // Any failure, including a checked Exception from the extension methods, is logged
            // with its stack trace and rethrown as a ResourceAccessException carrying the original
            // message.
            log.error("exception while extending itinerary: "+t.getMessage(),t);
            throw new
               com.jalretra.ResourceAccessException("could not extend the hawaiian schedule: "+t.getMessage());
        }
    }

    private static void print() throws IOException, com.jalretra.ResourceAccessException {

        // The printer built with "N" runs first, then the one built with "I".
        Guam guam = new Guam("N");
        guam.print();
        Guam intermodal = new Guam("I");
        intermodal.print();

    }

    /**
     * For each port code listed for the trade, direction and indicator, copies every itinerary
     * fetched for the base port onto that port with its day offset. extendedSched spans the whole
     * run and filters duplicates; the tempSched argument is replaced at once by a local set, so
     * the caller's set is not written.
     */
    public static void extendSchedule(String port,
                                      String trade,
                                      String direction,
                                      String arrivalDepartureInd,
                                      int duration,
                                      Set extendedSched,
                                      Set tempSched)
                                      throws Exception {
        tempSched = Collections.synchronizedSet(new HashSet(10000));
        // mltStartOffset defaults to 35 when absent or not an integer and is passed to the
        // schedule query.
        String offsetSetting = ConfigProps.getValue("mltStartOffset");
        int offset = 35;
        try {
            offset  = new Integer(offsetSetting).intValue();
        } catch (NumberFormatException e) {
            //swallow
        }


        //get the list of ports for the given trade.
        List list =  ifm.getPortCodes(trade,direction,arrivalDepartureInd);
        //get the schedule
        List schedules = itm.getMultiScheduleByPort(port, arrivalDepartureInd,
                                                    trade, duration, itm.getInactive(),
                                                    direction, offset);
        //now copy the schedule to each port
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String city = (String)it.next();
            if (city == null) continue;
            city = city.trim();

            // Skipping the base port keeps its own schedule from being copied onto it.
            if (port.equals(city)) continue; //don't extend onto oneself

            int offsetNumber = ifm.getOffset(trade,direction,
                                             arrivalDepartureInd,city);
            // Departure offsets are negated, so an offset of 3 on a departure run becomes -3.
            if ("D".equals(arrivalDepartureInd)) offsetNumber = -offsetNumber;

            if (null != schedules) {
                Iterator schedIt = schedules.iterator();
                while (schedIt.hasNext()) {
                    Itinerary sched = (Itinerary)schedIt.next();
                    Itinerary extended = itm.extendSchedule(sched,city,
                                                            sched.getId().getTrade(),
                                                            offsetNumber);
                    // add returns false when extendedSched already holds an equal itinerary, so
                    // only new copies are queued for update.
                    if (extendedSched.add(extended)) {
                        tempSched.add(extended);
                    }
                }

                // Updates are flushed once per destination port, and the fresh set keeps the next
                // port from resending these copies.
                itm.update(tempSched);
                tempSched = Collections.synchronizedSet(new HashSet(10000));
            }
        }
    }

    /**
     * Copies the departures fetched for the leg port (SEA, from extend) onto port (PDX) using the
     * leg-specific offset, with the same duplicate filtering and one batched update as
     * extendSchedule.
     */
    public static void extendPort(String port,
                                      String leg,
                                      String trade,
                                      String direction,
                                      String arrivalDepartureInd,
                                      int duration,
                                      Set extendedSched,
                                      Set tempSched)
                                      throws Exception {
        tempSched = Collections.synchronizedSet(new HashSet(10000));

        //get the schedule
        List schedules = itm.getExtendedScheduleByPortMT(leg,
                                             arrivalDepartureInd,
                                             trade, duration,
                                             "I",
                                             direction,
                                             itm.getInactive());

        //now copy the schedule to port
        int offsetNumber = ifm.getOffsetByLeg(trade,direction,
                                         arrivalDepartureInd,port,leg);
        // As in extendSchedule, a departure offset is negated.
        if ("D".equals(arrivalDepartureInd)) offsetNumber = -offsetNumber;
        if (null != schedules) {
            Iterator schedIt = schedules.iterator();
            while (schedIt.hasNext()) {
                Itinerary sched = (Itinerary)schedIt.next();
                Itinerary extended = itm.extendSchedule(sched,port,
                                                        sched.getId().getTrade(),
                                                        offsetNumber);
                if (extendedSched.add(extended)) {
                    tempSched.add(extended);
                }
            }

            itm.update(tempSched);
            tempSched = Collections.synchronizedSet(new HashSet(10000));
        }
    }
}
