/*
 * Extends itinerary legs for trade code "H" from the schedules in the inactive table, then prints
 * the Hawaii and Hawaii intermodal schedules, with process as the only public entry. process runs
 * extend and then print, and logs each step's time. extend picks a day window and runs the
 * extension steps in a fixed order: westbound arrivals and eastbound departures at HON first, then
 * the SEA Portland steps. Each step builds new legs and adds them to the shared extendedSched,
 * which removes duplicates, and passes only the newly added legs to itm.update. The logger and
 * both manager instances are static and shared by every call.
 */
package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.TransactionError;
import com.jalretra.sched.TransactionResults;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class HawaiiManager implements Constants
{
    static private Logger log = Logger.getLogger( HawaiiManager.class );
    static private ItineraryFormatManager ifm = new ItineraryFormatManager();
    static private ItineraryManager itm = new ItineraryManager();
    /**
     * Trade code used only for the day-window lookup in extend; the helper methods take their own
     * trade parameter, which hides this field.
     */
    static private final String trade = "H";

    /**
     *  This method extends the hawaiian schedules and prints the hawaiian and intermodal schedules.
     */
    static public synchronized void process(TransactionResults results, Set extendedSched, Set tempSched )
    {
        // Catching Throwable turns errors as well as exceptions from either step into a single
        // TransactionError, so print never runs after a failed extend and nothing is rethrown to
        // the caller.
        try
        {
            long start = System.currentTimeMillis();
            extend(extendedSched, tempSched);
            long end = System.currentTimeMillis();
            // Integer division gives whole seconds, so a 2500 ms step logs 2.
            long time = (end - start) / 1000;
            log.info("E X T E N D ======== " + time);

            start = System.currentTimeMillis();
            print();
            end  = System.currentTimeMillis();
            time = (end-start)/1000;
            log.info("P R I N T ======== " + time);
        }
        catch (Throwable t)
        {
            results.add(new TransactionError("Proof failed while generating the internet schedules"));
        }
    }

    /**
     *  This method is responsible for extending Hawaii schedules.
     *
     */
    static private void extend(Set extendedSched, Set tempSched) throws ResourceAccessException
    {
        // Any failure in the steps below is logged with its stack trace and rethrown as a
        // ResourceAccessException, which process then catches.
        try
        {
            // get the number of days to extend itinerary
            int defaultDays = 70;
            int days = defaultDays;
            try
            {
                // A failed lookup or a result below 1 leaves the 70-day default, so 0 gives 70 and
                // 84 gives 84.
                days = ifm.getOffset(trade, "X", "X", "XXXX");
                if (days < 1)
                   days = defaultDays;
            }
            catch (ResourceAccessException rae)
            {}
            // Both HON steps use "B" as the trade of the new legs, and each one reads the inactive
            // table name again.
            extendWestboundArrivals("HON", "H", "B", days, extendedSched, tempSched);
            extendEastboundDepartures("HON", "H", "B", days, extendedSched, tempSched);
            itm.extendPortland("SEA", "H", "E", "A", days, extendedSched, tempSched);
            itm.extendPortland("SEA", "H", "W", "D", days, extendedSched, tempSched);

            extendUniTradePortland("SEA", "H", "W", "D", days, extendedSched, tempSched);
            extendUniTradePortland("SEA", "H", "E", "A", days, extendedSched, tempSched);

            extendMultiTradePortland("SEA", "H", "E", "A", days, extendedSched, tempSched);
            extendMultiTradePortland("SEA", "H", "W", "D", days, extendedSched, tempSched);

        }
        catch (Throwable t)
        {
            log.error("exception while extending itinerary: " + t.getMessage(), t);
            throw new ResourceAccessException("could not extend the hawaiian schedule: " + t.getMessage());
        }

    }

    static private void print() throws IOException, ResourceAccessException
    {
        Hawaii hawaii = new Hawaii();
        hawaii.print();
        HawaiiIntermodal intermodal = new HawaiiIntermodal();
        intermodal.print();
    }

    static private void extendMultiTradePortland(String port, String trade, String direction, String arrivalDepartureInd, int days, Set extendedSched, Set tempSched) throws ResourceAccessException
    {
       // Reassigning the parameter gives this call its own empty set, so legs added here never
       // reach the caller's tempSched.
       tempSched = Collections.synchronizedSet(new HashSet(10000));
       String tableName = itm.getInactive();
       // A null result skips the whole step, including the update.
       List schedules = itm.getMultiSchedule(port, arrivalDepartureInd, trade, days, tableName, direction);
       if (schedules != null)
       {
           int offsetNumber = ifm.getOffset(trade, direction, arrivalDepartureInd, "PDX");
           // For departures the configured offset is negated, so an offset of 3 is passed on as
           // -3.
           if ("D".equals(arrivalDepartureInd)) offsetNumber = -offsetNumber;

           Itinerary sched;
           Iterator schedIt = schedules.iterator();
           while (schedIt.hasNext())
           {
               sched = (Itinerary) schedIt.next();

               // if the ship that is visiting HNL is headed for GUM, then
               // we don't want to bring it into the data store.
               if (itm.isHonoBound(sched.getId().getVesselCode(), sched.getId().getVoyageNumber())  &&
                       (!itm.isGuamBound(sched.getId().getVesselCode(), sched.getId().getVoyageNumber())))
               {
                   // Only a voyage that is Honolulu-bound and not Guam-bound gets a PDX leg, which
                   // keeps the source schedule's own trade.
                   Itinerary extended = itm.extendSchedule(sched, "PDX", sched.getId().getTrade(), offsetNumber);
                   // Set.add returns true only when no equal itinerary (same subclass, equal id)
                   // is present yet, so tempSched and the update receive only new legs.
                   if (extendedSched.add(extended))
                      tempSched.add(extended);
               }
           }

           // The update runs once, after all schedules for this port, direction and indicator have
           // been processed.
           itm.update(tempSched);
           tempSched = Collections.synchronizedSet(new HashSet(10000));
       }

    }

    static private void extendUniTradePortland(String port, String trade, String direction, String arrivalDepartureInd, int days, Set extendedSched, Set tempSched) throws ResourceAccessException
    {
       tempSched = Collections.synchronizedSet(new HashSet(10000));
       String tableName = itm.getInactive();
       // Same steps as the multi-trade variant, but the source schedules come from getUniSchedule.
       List schedules = itm.getUniSchedule(port, arrivalDepartureInd, trade, days, tableName, direction);
       if (schedules != null)
       {
           int offsetNumber = ifm.getOffset(trade, direction, arrivalDepartureInd, "PDX");
           if ("D".equals(arrivalDepartureInd)) offsetNumber = -offsetNumber;

           Itinerary sched;
           Iterator schedIt = schedules.iterator();
           while (schedIt.hasNext())
           {
               sched = (Itinerary) schedIt.next();

               // if the ship that is visiting HNL is headed for GUM, then
               // we don't want to bring it into the data store.
               if (itm.isHonoBound(sched.getId().getVesselCode(), sched.getId().getVoyageNumber())  &&
                       (!itm.isGuamBound(sched.getId().getVesselCode(), sched.getId().getVoyageNumber())))
               {
                   // Honolulu-bound, non-Guam voyages only, as in the multi-trade variant.
                   Itinerary extended = itm.extendSchedule(sched, "PDX", sched.getId().getTrade(), offsetNumber);
                   // A leg already in extendedSched is not sent to the update again.
                   if (extendedSched.add(extended))
                      tempSched.add(extended);
               }
           }

           itm.update(tempSched);
           tempSched = Collections.synchronizedSet(new HashSet(10000));
       }

    }

    /**
     *  This method extends the westbound arrivals at the given port to the other westbound cities.
     */

    static private void extendWestboundArrivals(String port, String trade, String bargeTrade, int duration, Set extendedSched, Set tempSched) throws Exception
    {
        tempSched = Collections.synchronizedSet(new HashSet(10000));
        String activeInactiveInd = "I";
        int nawCount = 0;


        String tableName = itm.getInactive();
        // Port codes for westbound arrivals; every code except HON, OAK and LAX gets legs built
        // from the same HON schedules.
        List list = ifm.getPortCodes(trade, "W", "A");
        // The HON schedules are read once and reused for every city in the list.
        List schedules = itm.getMultiScheduleByPort(port, "A", trade, duration, tableName, "W");
        String city;
        Iterator it = list.iterator();

        while (it.hasNext())
        {
           boolean nawII = false;
           city = (String)it.next();
           if (city == null)
              continue;

           city = city.trim();
           if ("NAW".equals(city))
              nawCount++;

           // Only the second and later NAW entries use the NAW II rules; for a list NAW, X, NAW,
           // the first NAW gets a normal leg and the third gets a NAW II leg.
           if ("NAW".equals(city) && nawCount > 1)
               nawII = true;


           // NAW is counted before this skip, so the skipped codes do not affect the count.
           if ("HON".equals(city) || "OAK".equals(city) || "LAX".equals(city))
              continue;

            // Arrival offsets keep their sign, unlike the departure offsets in the other helpers.
            int offsetNumber = ifm.getOffset(trade, "W", "A", city);
            String value = null;

            value = ConfigProps.getValue("nawIIDay");
            int nawIIDay = 7;
            try
            {
               // A missing or non-numeric property makes the Integer constructor throw
               // NumberFormatException, which leaves the default 7; the cutoff below falls back to
               // 5 in the same way.
               nawIIDay = (new Integer(value)).intValue();
            }
            catch (NumberFormatException nfe)
            {}

            value = ConfigProps.getValue("nawIICutoff");
            int nawIICutoff = 5;
            try
            {
               nawIICutoff = (new Integer(value)).intValue();
            }
            catch (NumberFormatException nfe)
            {}

            Itinerary sched;
            if (schedules != null)
            {
                Iterator schedIt = schedules.iterator();
                while (schedIt.hasNext())
                {
                    // get the westbound arrival schedule
                    sched = (Itinerary) schedIt.next();
                    Itinerary extended = null;

                    if (nawII)
                    {
                        // The NAW II leg goes to a fixed day with a cutoff and does not look up an
                        // arrival date.
                        extended = itm.extendScheduleToDay(sched, city, bargeTrade, offsetNumber, nawIIDay, nawIICutoff);
                        extendedSched.add(extended);
                    }
                    else
                    {
                        extended = itm.extendSchedule(sched, city, bargeTrade, offsetNumber);
                        // If no first arrival date is found, the leg is dropped; otherwise its id
                        // date is replaced before the duplicate check.
                        Date arrival = itm.getFirstArrivalDate(extended, duration, tableName);

                        if (arrival != null)
                        {
                            extended.getId().setDate(arrival);
                            if (extendedSched.add(extended))
                                tempSched.add(extended);
                        }
                    }
                }
                // The update runs once per city, and the fresh set keeps the next city's update
                // from resending these legs.
                itm.update(tempSched);
                tempSched = Collections.synchronizedSet(new HashSet(10000));
            }
        }
    }

    /**
     *  This method extends the eastbound departures from the given port to the other eastbound cities.
     */
    static private void extendEastboundDepartures(String port, String trade, String bargeTrade, int duration, Set extendedSched, Set tempSched) throws Exception
    {
        tempSched = Collections.synchronizedSet(new HashSet(10000));
        String activeInactiveInd = "I";
        String tableName = itm.getInactive();
        List list =ifm.getPortCodes(trade, "E", "D");
        List schedules = itm.getMultiScheduleByPort(port, "D", trade, duration, tableName, "E");

        String city;
        Iterator it = list.iterator();

        while (it.hasNext())
        {
           city = (String)it.next();
           if (city == null)
              continue;

           city = city.trim();
           // Skips the origin port itself as well as OAK and LAX.
           if (port.equals(city) || "OAK".equals(city) || "LAX".equals(city))
              continue;

        // Departure offsets are always negated here, for example 4 becomes -4.
        int offsetNumber = -ifm.getOffset(trade, "E", "D", city);

        if (schedules != null)
        {
            Itinerary sched;
            Iterator schedIt = schedules.iterator();
            while (schedIt.hasNext())
            {
                // get the eastbound departure schedule
                sched = (Itinerary) schedIt.next();

                // if the ship that is visiting HNL is headed for GUM, then
                // we don't want to bring it into the data store.
                if (itm.isGuamBound(sched.getId().getVesselCode(), sched.getId().getVoyageNumber()))
                    continue;

                // if the ship is already leaving HNL for this
                // city, then we don't want to add the leg.
                Date leaving = itm.getDateByVessel(sched.getId().getVesselCode(), sched.getId().getVoyageNumber(), "E", "D", city, tableName);
                // A voyage that already has a departure recorded for this city keeps it, and no
                // second leg is built.
                if (leaving != null)
                    continue;

                Itinerary extended = itm.extendSchedule(sched, city, bargeTrade, offsetNumber);
                // A leg with no first departure date is dropped, and one with a date takes it as
                // its id date.
                Date departure = itm.getFirstDepartureDate(extended, duration, tableName);

                if (departure != null)
                {
                    extended.getId().setDate(departure);
                    if (extendedSched.add(extended))
                       tempSched.add(extended);
                }

            }
            // Updated once per city, after all HON schedules have been checked for it.
            itm.update(tempSched);
            tempSched = Collections.synchronizedSet(new HashSet(10000));
        }


    }



    }

}
