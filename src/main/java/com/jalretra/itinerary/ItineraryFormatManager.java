/*
 * Answers itinerary display questions by handing each one to a data access object: which port
 * codes to show for a trade, direction and arrival/departure indicator, how many days a port's
 * date is offset, and a port's printable name. It also has a helper that shifts a date by such an
 * offset. Each lookup builds a fresh ItineraryFormatDAO and keeps no state between calls.
 * DAOException is turned into ResourceAccessException, except in getCityName, which logs the
 * failure and falls back to the code itself.
 */
package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.dao.DAOException;
import com.jalretra.itinerary.dao.ItineraryFormatDAO;
import com.jalretra.sched.Port;
import com.jalretra.sched.dao.PortDAO;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * Retrieves the information used to display itineraries, based upon the
 * trade, direction and whether you are working with the arrival or departure
 * dates.
 * 
 */

public class ItineraryFormatManager implements Constants
{
    private static Logger log =
            Logger.getLogger(ItineraryFormatManager.class);

    public static final String HAW_S_PDF = "haw_s.pdf";
    public static final String HAW_PDF = "haw.pdf";

    public ItineraryFormatManager()
    {

    }

    /**
     * Returns whatever list the DAO gives, null included, so callers must check for null before
     * iterating, as Micronesia does.
     */
    public List getPortCodesByDisplay(String trade, String direction,
            String arrivalDepartureInd, String displayInd)
            throws ResourceAccessException
    {
        List list = null;
        ItineraryFormatDAO dao = new ItineraryFormatDAO();
        try
        {
            list =
                    dao.getPortCodesByDisplay(trade, direction,
                            arrivalDepartureInd, displayInd);
        } catch (DAOException e)
        {
            throw new ResourceAccessException(e);
        }
        return list;
    }

    /**
     * Same lookup and exception wrapping as getPortCodesByDisplay, but the display indicator is
     * not passed to the DAO.
     */
    public List getPortCodes(String trade, String direction,
            String arrivalDepartureInd) throws ResourceAccessException
    {
        List list = null;
        ItineraryFormatDAO dao = new ItineraryFormatDAO();
        try
        {
            list = dao.getPortCodes(trade, direction, arrivalDepartureInd);
        } catch (DAOException e)
        {
            throw new ResourceAccessException(e);
        }
        return list;
    }

    public int getOffset(String trade, String direction,
            String arrivalDepartureInd, String cityCode)
            throws ResourceAccessException
    {

        // Stays 0 when the DAO returns null or an empty list, so a missing setting means no shift.
        int offset = 0;

        ItineraryFormatDAO dao = new ItineraryFormatDAO();
        try
        {
            List list =
                    dao.getOffset(trade, direction, arrivalDepartureInd,
                            cityCode);
            if (list != null)
            {
                // Only the first element is used, so a result of [3, 5] gives an offset of 3; each
                // element must be an Integer or the cast fails.
                for (Iterator it = list.iterator(); it.hasNext();)
                {
                    Integer i = (Integer) it.next();
                    offset = i.intValue();
                    break;
                }
            }
        } catch (DAOException e)
        {
            throw new ResourceAccessException(e);
        }
        return offset;
    }

    public int getOffsetByLeg(String trade, String direction,
            String arrivalDepartureInd, String cityCode, String leg)
            throws ResourceAccessException
    {
        // Uses the same first-element rule as getOffset, with the leg added to the lookup, and
        // returns 0 when nothing matches.
        int offset = 0;
        ItineraryFormatDAO dao = new ItineraryFormatDAO();
        try
        {
            List list =
                    dao.getOffsetByLeg(trade, direction, arrivalDepartureInd,
                            cityCode, leg);
            if (list != null)
            {
                for (Iterator it = list.iterator(); it.hasNext();)
                {
                    Integer i = (Integer) it.next();
                    offset = i.intValue();
                    break;
                }
            }
        } catch (DAOException e)
        {
            throw new ResourceAccessException(e);
        }
        return offset;
    }

    /**
     * code must be non-null because trim is called on it. The port table is tried first, and the
     * itinerary format table only when no Port is found.
     */
    public String getCityName(String code)
    {
        // map alternate port codes to the code whose name is displayed
        if ("SPE".equals(code.trim()))
            code = "LAX";
        if ("MHT".equals(code.trim()))
            code = "OAK";
        // Starts as the possibly remapped code, so a failed lookup still returns printable text;
        // only the lookup key is trimmed, so this fallback keeps any surrounding spaces.
        String name = code;
        try
        {
            PortDAO dao = new PortDAO();
            Port port = dao.getPort(code.trim());
            if(port != null)
            {
                name = port.getName();
            }
            else
            {
                ItineraryFormatDAO ifDAO = new ItineraryFormatDAO();
                name = ifDAO.getCityName(code.trim());
            }
        } catch (DAOException e)
        {
            log.error("could not get city name: " + e.getMessage());
        }
        return name;
    }

    /**
     * start must be non-null. The date moves by whole calendar days in the default time zone and
     * keeps its time of day, and a negative offset moves it back. Calendar rolls over month ends,
     * so day 30 of a 31-day month plus 3 gives day 2 of the next month.
     */
    public Date addOffset(Date start, int offset)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(start);
        cal.add(Calendar.DATE, offset);
        return cal.getTime();
    }
}
