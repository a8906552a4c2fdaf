/*
 * Runs Hibernate named queries for itinerary formatting: port codes for a trade, direction and
 * arrival/departure indicator (optionally narrowed by a display indicator), port offsets
 * (optionally per leg), and a city name for a city code. Every method follows one pattern: take a
 * session from HibernateHelper, bind positional string parameters, call list(), turn a
 * HibernateException into a logged DAOException, and close the session in finally. The class holds
 * no state besides the logger, so its methods can be called in any order, and each call opens and
 * closes its own session.
 */
package com.jalretra.itinerary.dao;

import com.jalretra.dao.DAOException;
import com.jalretra.dao.HibernateHelper;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 *
 * ItineraryFormatDAO is a class that is meant to provide Database Access Object
 * functionality for the itinerary format queries.
 *
 *
 */
public class ItineraryFormatDAO {

    /**
     * log4j log utility to take logging information
     */
    private static Logger log = Logger.getLogger(ItineraryFormatDAO.class);

    /**
     * getPortCodesByDisplay executes query to get Port Codes by the
     * display indicator
     *
     * @param trade
     * @param direction
     * @param arrivalDepartureInd
     * @param displayInd
     * @return
     * @throws com.jalretra.dao.DAOException
     */
    public List getPortCodesByDisplay(String trade,
            String direction, String arrivalDepartureInd, String displayInd)
            throws DAOException {
        List list = null;
        Query myQuery;
        // A new session is taken on every call and closed in the finally block below, so the
        // caller receives only the result list and never has to manage the session.
        Session session = HibernateHelper.getSession();

        try {
            // The query text is looked up by the name "getPortCodesByDisplay" in the Hibernate
            // mapping, so renaming it there requires changing this string too.
            myQuery = session.getNamedQuery(
                    "getPortCodesByDisplay");

            // Positional indices start at 0 and must follow the order of the placeholders in the
            // named query: trade, direction, arrival/departure indicator, display indicator.
            // Swapping two of these calls binds the wrong values without any error.
            myQuery.setString(0, trade);
            myQuery.setString(1, direction);
            myQuery.setString(2, arrivalDepartureInd);
            myQuery.setString(3, displayInd);

            /*
             * now run the query
             */
            list = myQuery.list();

        } catch (HibernateException ex) {
            // Logging before rethrowing keeps the message and stack trace in this class's log,
            // even if the caller discards the DAOException.
            log.error("Exception during query: " + ex.getMessage(), ex);
            throw new DAOException(ex);
        } finally {
            // This block runs both on success and on failure. A SQLException raised while closing
            // is logged and swallowed, so it cannot replace the returned list or a DAOException
            // that is already propagating.
            if (null != session) {
                try {
                    session.close();
                    if (null != session && session.isOpen()
                            && null != session.connection()) {
                        session.connection().close();
                    }
                } catch (SQLException se) {
                    log.error("Exception while closing a connection", se);
                }
            }
        }

        // The elements are whatever the named query projects and are passed through unconverted; a
        // query matching nothing gives Hibernate's empty list.
        return list;
    }
    
    /**
     * getPortCodes executes query to get Port Codes
     *
     * @param trade
     * @param direction
     * @param arrivalDepartureInd
     * @return
     * @throws com.jalretra.dao.DAOException
     */
    public List getPortCodes(String trade, 
            String direction, String arrivalDepartureInd)
            throws DAOException {
        List list = null;
        Query myQuery;
        Session session = HibernateHelper.getSession();

        try {
            myQuery = session.getNamedQuery("getPortCodes");

            // Uses the same 0-based binding as getPortCodesByDisplay without the display
            // indicator, so "getPortCodes" takes three placeholders in this order.
            myQuery.setString(0, trade);
            myQuery.setString(1, direction);
            myQuery.setString(2, arrivalDepartureInd);
            /*
             * now run the query
             */
            list = myQuery.list();

        } catch (HibernateException ex) {
            log.error("Exception during query: " + ex.getMessage(), ex);
            throw new DAOException(ex);
        } finally {
            if (null != session) {
                try {
                    session.close();
                    if (null != session && session.isOpen()
                            && null != session.connection()) {
                        session.connection().close();
                    }
                } catch (SQLException se) {
                    log.error("Exception while closing a connection", se);
                }
            }
        }

        return list;
    }
    
    /**
     * getOffset executes query to grab Offset for Ports based on trade direction,
     * arrival departure ind and port code
     * @param trade
     * @param direction
     * @param arrivalDepartureInd
     * @param cityCode
     * @return
     * @throws com.jalretra.dao.DAOException
     */
    
    public List getOffset(String trade, 
            String direction, String arrivalDepartureInd, String cityCode)
            throws DAOException {
        List list = null;
        Query myQuery;
        Session session = HibernateHelper.getSession();

        try {
            myQuery = session.getNamedQuery("getOffset");

            // Binds four placeholders in the order trade, direction, arrival/departure indicator,
            // city code; the offset rows are returned unconverted.
            myQuery.setString(0, trade);
            myQuery.setString(1, direction);
            myQuery.setString(2, arrivalDepartureInd);
            myQuery.setString(3, cityCode);
            /*
             * now run the query
             */
            list = myQuery.list();

        } catch (HibernateException ex) {
            log.error("Exception during query: " + ex.getMessage(), ex);
            throw new DAOException(ex);
        } finally {
            if (null != session) {
                try {
                    session.close();
                    if (null != session && session.isOpen()
                            && null != session.connection()) {
                        session.connection().close();
                    }
                } catch (SQLException se) {
                    log.error("Exception while closing a connection", se);
                }
            }
        }

        return list;
    }
    
    /**
     * getOffsetByLeg executes query to grab Offset for Ports based on trade direction,
     * arrival departure ind, port code and leg
     * @param trade
     * @param direction
     * @param arrivalDepartureInd
     * @param cityCode
     * @param leg
     * @return
     * @throws com.jalretra.dao.DAOException
     */
    
    public List getOffsetByLeg(String trade, 
            String direction, String arrivalDepartureInd, String cityCode, String leg)
            throws DAOException {
        List list = null;
        Query myQuery;
        Session session = HibernateHelper.getSession();

        try {
            myQuery = session.getNamedQuery("getOffsetByLeg");

            // The leg is bound as a fifth placeholder (index 4), after the same four values that
            // getOffset binds.
            myQuery.setString(0, trade);
            myQuery.setString(1, direction);
            myQuery.setString(2, arrivalDepartureInd);
            myQuery.setString(3, cityCode);
            myQuery.setString(4, leg);
            
            /*
             * now run the query
             */
            list = myQuery.list();

        } catch (HibernateException ex) {
            log.error("Exception during query: " + ex.getMessage(), ex);
            throw new DAOException(ex);
        } finally {
            if (null != session) {
                try {
                    session.close();
                    if (null != session && session.isOpen()
                            && null != session.connection()) {
                        session.connection().close();
                    }
                } catch (SQLException se) {
                    log.error("Exception while closing a connection", se);
                }
            }
        }

        return list;
    }
    
    /**
     * Looks up the name for a city code through the "getCityName" named query and returns only the
     * first row, or null when no row matches.
     */
    public String getCityName(String cityCode)
            throws DAOException {
        String name = null;
        List list;
        
        Query myQuery;
        Session session = HibernateHelper.getSession();

        try {
            myQuery = session.getNamedQuery("getCityName");

            myQuery.setString(0, cityCode);
            
            /*
             * now run the query and take the first result
             */
            list = myQuery.list();
            // Only the first element is used and any further rows are ignored, so if a code
            // matches several names, the query's own ordering decides which one is returned.
            if (list!=null){
                Iterator it = list.iterator();
                if (it.hasNext()) {
                    // The cast requires the query to select a single string column. A row of
                    // another type throws ClassCastException; that is not a HibernateException, so
                    // it leaves the method unwrapped after the session has been closed.
                    name = (String) it.next();
                }
            }

        } catch (HibernateException ex) {
            log.error("Exception during query: " + ex.getMessage(), ex);
            throw new DAOException(ex);
        } finally {
            if (null != session) {
                try {
                    session.close();
                    if (null != session && session.isOpen()
                            && null != session.connection()) {
                        session.connection().close();
                    }
                } catch (SQLException se) {
                    log.error("Exception while closing a connection", se);
                }
            }
        }

        return name;
    }

}
