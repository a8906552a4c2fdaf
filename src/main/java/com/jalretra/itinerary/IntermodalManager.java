/*
 * Extends intermodal itinerary legs over configured day windows, with process timing the work and
 * turning any failure into a TransactionError. extend reads two day windows from configuration,
 * then calls the ItineraryManager extension methods for each displayed westbound departure port of
 * trade "H", and finally runs fixed LAX extensions for trades "U" and "H". All legs go into the
 * caller's extendedSched and tempSched sets.
 */
package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.TransactionError;
import com.jalretra.sched.TransactionResults;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class IntermodalManager implements Constants
{
    static private Logger log = Logger.getLogger( IntermodalManager.class );
    static private ItineraryFormatManager ifm = new ItineraryFormatManager();
    static private ItineraryManager itm = new ItineraryManager();

    /**
     *  This method extends the intermodal schedules.
     */
    static public synchronized void process(TransactionResults results, Set extendedSched, Set tempSched )
    {
        try
        {
            long start = System.currentTimeMillis();
            extend(extendedSched, tempSched);
            long end = System.currentTimeMillis();
            long time = (end - start) / 1000;
            log.info("E X T E N D ======== " + time);
        }
        catch (Throwable t)
        {
            // Any Throwable from extend, including the ResourceAccessException it rethrows, ends
            // up as this single error.
            results.add(new TransactionError("Proof failed while generating the internet schedules"));
        }
    }

    static public void extend(Set extendedSched, Set tempSched) throws ResourceAccessException
    {
        try
        {
            // get the number of days to extend itinerary
            int days = 90;
            String s = ConfigProps.getValue("pdfDays.guam");
            try
            {
               // A missing or non-numeric pdfDays.guam leaves 90, because the Integer constructor
               // throws NumberFormatException in both cases.
               days = new Integer(s).intValue();
            }
            catch (NumberFormatException nfe)
            {}

            // get the number of days to extend itinerary
            int chinaDays = 90;
            s = ConfigProps.getValue("pdfDays.china");
            try
            {
               chinaDays = new Integer(s).intValue();
               // The configured value is stretched to twice itself plus 28, so 45 becomes 118; if
               // parsing fails, the default 90 is used as it is.
               chinaDays = 2 * chinaDays + 28;
            }
            catch (NumberFormatException nfe)
            {}

            // Port codes to extend, as westbound departures of trade "H" filtered by display
            // indicator "Y".
            List list = ifm.getPortCodesByDisplay("H", "W", "D", "Y");
            String port;
            Iterator it = list.iterator();

            while (it.hasNext())
            {
               port = (String)it.next();
               port = port.trim();

               // skip SPE
               if ("SPE".equals(port))
                  continue;

               // Each port gets both the multi-trade and the uni-trade intermodal extension over
               // the guam window.
               itm.extendIntermodal(port, "H", days, extendedSched, tempSched);
               itm.extendUniTradeIntermodal(port, "H", days, extendedSched, tempSched);
            }

            itm.extendIntermodal("LAX", "U", days, extendedSched, tempSched);
            // The china window is used only for these two LAX calls, which also pass the direction
            // and arrival/departure codes.
            itm.extendIntermodal("LAX", "H", chinaDays, "E", "A", extendedSched, tempSched);
            itm.extendIntermodal("LAX", "U", chinaDays, "E", "A", extendedSched, tempSched);

        }
        catch (Throwable t)
        {
            log.error("exception while extending itinerary: " + t.getMessage(), t);
            throw new ResourceAccessException("could not extend the intermodal schedule: " + t.getMessage());
        }

    }
    static private void print() throws IOException, ResourceAccessException
    {

    }
}
