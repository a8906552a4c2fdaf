package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.dao.DAOException;
import com.jalretra.itinerary.dao.ItineraryDAO;

import org.apache.log4j.Logger;

/**
 * This class serves up a particular Itinerary class that can be used to
 * populate itinerary data.
 */
public class ItineraryFactory
{
    public static final String ACTIVE = "A";
    public static final String INACTIVE = "I";
    static private Logger log = Logger.getLogger(ItineraryFactory.class);

    /**
     * Factory method to create the correct Itinerary class based on the inactive table
     * name, containing the data.
     *
     * @param tableName   The table name, which determines which empty Itinerary class to use for storing record
     * @throws com.jalretra.ResourceAccessException
     * @see com.jalretra.itinerary.dao.ItineraryDAO#getActiveTable for details on how to get active table name
     * @see com.jalretra.itinerary.dao.ItineraryDAO#getInactiveTable for details on how to get an inactive table name
     */
    public static Itinerary createItinerary(String tableName) throws ResourceAccessException
    {
        // Only a null name throws here. An unrecognised name returns null below.
        if (tableName == null)
        {
            throw new ResourceAccessException("table name is invalid; cannot create Itinerary class");
        }

        ItineraryDAO itinDAO = new ItineraryDAO();

        Itinerary itinerary = null;

        // The class follows the last character of the table name. A name ending in 1 gives
        // Itinerary1 and one ending in 2 gives Itinerary2. Anything else gives null, so callers
        // must check the result.
        if (tableName != null && tableName.endsWith("1"))
        {
            itinerary = new Itinerary1();
        } else if (tableName != null && tableName.endsWith("2"))
        {
            itinerary = new Itinerary2();
        }

        return itinerary;
    }


    /**
     * Convenience method to determine classname based on inactive table/exec switch.
     *
     * @throws com.jalretra.ResourceAccessException
     */
    public static String getClassNameByType(String type) throws ResourceAccessException
    {
        ItineraryDAO itinDAO = new ItineraryDAO();

        String classname = null;
        String tableName = null;
        try
        {
            // Any other type leaves tableName null and ends in the exception below.
            if (INACTIVE.equals(type))
            {
                tableName = itinDAO.getInactiveTable();
            } else if (ACTIVE.equals(type))
            {
                tableName = itinDAO.getActiveTable();
            }

            // Returns the simple class name, without package, by the same last-character rule as
            // createItinerary.
            if (tableName != null && tableName.endsWith("1"))
            {
                classname = "Itinerary1";
            } else if (tableName != null && tableName.endsWith("2"))
            {
                classname = "Itinerary2";
            } else
            {
                // error, cannot get classname
                throw new ResourceAccessException("Unable to get Itinerary classname for data access");
            }
        } catch (DAOException e)
        {
            // DAO failures while looking up the table name are rethrown wrapped.
            throw new ResourceAccessException(e);
        }

        return classname;
    }

    /**
     * Convenience method to determine classname based on the table name.
     *
     * @throws com.jalretra.ResourceAccessException
     */
    public static String getClassNameByTable(String tableName) throws ResourceAccessException
    {
        ItineraryDAO itinDAO = new ItineraryDAO();

        String classname = null;
        try
        {

            // Unlike createItinerary, a null name or an unknown suffix throws here rather than
            // returning null.
            if (tableName != null && tableName.endsWith("1"))
            {
                classname = "Itinerary1";
            } else if (tableName != null && tableName.endsWith("2"))
            {
                classname = "Itinerary2";
            } else
            {
                // error, cannot get classname
                throw new ResourceAccessException("Unable to get Itinerary classname for data access");
            }
        } catch (DAOException e)
        {
            throw new ResourceAccessException(e);
        }

        return classname;
    }

}
