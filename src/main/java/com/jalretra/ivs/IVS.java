/*
 * Serves vessel-schedule searches to a browser through DWR remote calls and keeps each user's
 * results in the HTTP session. getDestinationList delegates to IVSDao. Both string and grid
 * searches normalise the dates, resolve codes to IVSLocation objects and call
 * searchVesselSchedule, which substitutes LAX for intermodal points and asks ItineraryImpl for
 * trips. searchVesselScheduleArray turns the trips into grid rows and stores the accepted trips,
 * cut-offs and availabilities as parallel session lists, which getVvdDetails reads back by row
 * number; it therefore works only after a grid search in the same session.
 */
package com.jalretra.ivs;

import com.jalretra.sched.Vessel;
import com.jalretra.utils.Formatter;
import com.jalretra.vessel.Itinerary;
import com.jalretra.vessel.ItineraryImpl;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

/**
 *
 * Controller to search the vessel schedule according to IVS specs
 *
 */
public class IVS {

    private static Logger logger = Logger.getLogger(IVS.class.getName());

    /**
     * getDestinationList gets a list of valid destinations given an origin
     *
     * @param originCode
     * @return
     * @throws java.lang.Exception
     */
    public List<IVSLocation> getDestinationList(String originCode) throws Exception {
        logger.info("******* IVS.getDestinationList( " + originCode + ")");
        long startTime = System.currentTimeMillis();
        List<IVSLocation> destList;
        // A null or empty origin returns a fresh empty list without touching the database, and the
        // elapsed time is logged only on the DAO path.
        if (null != originCode && !"".equals(originCode)) {
            destList = new IVSDao().getDestinationListbyOriginCode(originCode);
        } else {
            logger.info("originCode is null or empty space, returning an empty new arraylist");
            return new ArrayList<>();
        }
        long endTime = System.currentTimeMillis();
        logger.info("***** returning from IVS.getDestinationList DWR call: " + (endTime - startTime) + " ms");
        return destList;
    }

    /**
     * searchVesselSchedule searches the vessel schedule based on the origin,
     * destination, and start and end dates
     *
     * @param origin
     * @param destination
     * @param startCal
     * @param endCal
     * @return
     * @throws java.lang.Exception
     */
    public List<Trip> searchVesselSchedule(IVSLocation origin, IVSLocation destination, Calendar startCal, Calendar endCal) throws Exception {
        // The locations are dereferenced before the try block, so a null origin or destination
        // throws NullPointerException here, and that exception reaches the caller unwrapped.
        String originCode = origin.getLocationCode();
        String destinationCode = destination.getLocationCode();
        List<Trip> itinList = new ArrayList<Trip>(); // arraylist of trips
        String vesselItinOriginCode = originCode;
        String vesselItinDestinationCode = destinationCode;
        // Location type "IR" is handled by querying the vessel itinerary from LAX instead. The
        // original codes remain the ones that searchVesselScheduleArray uses for cut-off,
        // availability and validation.
        if ("IR".equals(origin.getLocationTypeCode())) {
            logger.info("Origin is intermodal: using LAX as origin when calling vessel itin");
            vesselItinOriginCode = "LAX";
        }
        if ("IR".equals(destination.getLocationTypeCode())) {
            logger.info("Destination is intermodal: using LAX as destination when calling vessel itin");
            vesselItinDestinationCode = "LAX";
        }
        try {
            // The span is checked before the itinerary call, so an overly long range costs no
            // itinerary lookup; a 95-day span passes and a 96-day span is rejected.
            int searchPeriodInDays = IVSUtils.getDaysSpan(startCal, endCal);
            if (searchPeriodInDays > 95) {
                logger.warn("Search period spans more than 90 days: Search period = " + searchPeriodInDays);
                throw new Exception("Search period is too large (spans more than 90 days)");
            }

            Itinerary itinerary = new ItineraryImpl();
            itinList = itinerary.getItineraryForAvailability(vesselItinOriginCode, vesselItinDestinationCode, startCal, endCal);
        } catch (Exception e) {
            logger.error("Error in IVS.searchVesselSchedule: ", e);
            throw new Exception(e);
        }
        return itinList;

    }

    /**
     * searchVesselScheduleStr searches the vessel schedule based on the origin,
     * destination, and start and end dates and returns the found trips as a
     * single string
     *
     * @param originCode
     * @param destinationCode
     * @param startDate
     * @param endDate
     * @return
     * @throws java.lang.Exception
     */
    public String searchVesselScheduleStr(String originCode, String destinationCode, Date startDate, Date endDate) throws Exception {
        logger.info("******* IVS.searchVesselScheduleStr ");
        logger.info("originCode = " + originCode);
        logger.info("destinationCode = " + destinationCode);
        logger.info("startDate = " + startDate);
        logger.info("endDate = " + endDate);

        /////////////////////////////////////////////////////////
        // START Section is To Clean Up the Requested Dates
        /////////////////////////////////////////////////////////
        // Check if Search From Date is in the past
        Calendar startCal = Calendar.getInstance();
        // todayCal ends at midnight at the start of yesterday, and only start dates before that
        // are rejected. For example, a call made today at 14:00 with a start of yesterday 08:00
        // passes, while a start of 23:59 two days ago throws. A null start keeps the current
        // instant, time of day included.
        if (null != startDate) {
            Calendar todayCal = Calendar.getInstance();
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            // subtract 1 day
            todayCal.add(Calendar.DATE, -1);
            if (startDate.compareTo(todayCal.getTime()) < 0) {
                logger.warn("startDate (" + startDate + ") is before today's date (" + todayCal.getTime() + ")");
                throw new Exception("start date is in the past");
            }
            startCal.setTime(startDate);
        } else {
            logger.info("startDate is null. Defaulting to todays date (" + startCal.getTime() + ")");
        }

        // A null end date becomes the start plus 30 days, at the same time of day. No check here
        // orders the start before the end.
        Calendar endCal = Calendar.getInstance();
        if (null != endDate) {
            endCal.setTime(endDate);
        } else {
            endCal.setTime(startCal.getTime());
            endCal.add(Calendar.DATE, 30);
            logger.info("endDate is null. Defaulting to 30 days after start date (" + endCal.getTime() + ")");
        }
        /////////////////////////////////////////////////////////
        // END Section to Clean Up the Requested Dates
        /////////////////////////////////////////////////////////
        IVSDao dao = new IVSDao();
        // Codes are resolved to IVSLocation objects so that searchVesselSchedule can read their
        // location type for the intermodal substitution.
        IVSLocation origin = dao.getLocationByCode(originCode);
        IVSLocation destination = dao.getLocationByCode(destinationCode);
        List<Trip> itinList = searchVesselSchedule(origin, destination, startCal, endCal);

        String str = "";
        // Each trip becomes a line that begins with a newline and its 0-based position; an empty
        // result returns "".
        for (int tripIterator = 0; tripIterator < itinList.size(); tripIterator++) {
            Trip trip = itinList.get(tripIterator);
            str += "\nTrip " + tripIterator + ": " + trip.toString();
        }

        return str;
    }

    /**
     * searchVesselScheduleArray searches the vessel schedule based on the origin,
     * destination, and start and end dates and returns a list of grid
     * records
     *
     * @param originCode
     * @param destinationCode
     * @param startDate
     * @param endDate
     * @return
     * @throws java.lang.Exception
     */
    public List<IVSGridRecord> searchVesselScheduleArray(String originCode, String destinationCode, Date startDate, Date endDate) throws Exception {
        logger.info("\n******* IVS.searchVesselScheduleArray ");
        logger.info("originCode = " + originCode);
        logger.info("destinationCode = " + destinationCode);
        logger.info("startDate = " + startDate);
        logger.info("endDate = " + endDate);
        long startTime = System.currentTimeMillis();

        // Date validation runs inside this try as well, so every error reaches the DWR caller
        // wrapped in a new Exception, and errors from searchVesselSchedule are wrapped a second
        // time.
        try {
            /////////////////////////////////////////////////////////
            // START Section is To Clean Up the Requested Dates
            /////////////////////////////////////////////////////////
            // Check if Search From Date is in the past
            Calendar startCal = Calendar.getInstance();
            if (null != startDate) {
                Calendar todayCal = Calendar.getInstance();
                todayCal.set(Calendar.HOUR_OF_DAY, 0);
                todayCal.set(Calendar.MINUTE, 0);
                todayCal.set(Calendar.SECOND, 0);
                todayCal.set(Calendar.MILLISECOND, 0);
                // subtract 1 day
                todayCal.add(Calendar.DATE, -1);
                if (startDate.compareTo(todayCal.getTime()) < 0) {
                    logger.warn("startDate (" + startDate + ") is before today's date (" + todayCal.getTime() + ")");
                    throw new Exception("start date is in the past");
                }
                startCal.setTime(startDate);
            } else {
                logger.info("startDate is null. Defaulting to todays date (" + startCal.getTime() + ")");
            }

            Calendar endCal = Calendar.getInstance();
            if (null != endDate) {
                endCal.setTime(endDate);
            } else {
                endCal.setTime(startCal.getTime());
                endCal.add(Calendar.DATE, 30);
                logger.info("endDate is null. Defaulting to 30 days after start date (" + endCal.getTime() + ")");
            }
            /////////////////////////////////////////////////////////
            // END Section to Clean Up the Requested Dates
            /////////////////////////////////////////////////////////
            IVSDao dao = new IVSDao();
            IVSLocation origin = dao.getLocationByCode(originCode);
            IVSLocation destination = dao.getLocationByCode(destinationCode);
            List<Trip> itinList = searchVesselSchedule(origin, destination, startCal, endCal);

            // These three lists stay parallel to vesselScheduleList: a record and its trip,
            // cut-off and availability are added together or not at all, so element i of each list
            // belongs to grid row i.
            List<Trip> sessionItinList = new ArrayList<Trip>();
            List<IVSCutOff> sessionCutOffList = new ArrayList<IVSCutOff>();
            List<IVSAvailability> sessionAvailabilityList = new ArrayList<IVSAvailability>();

            // arraylist of records to be returned for the grid of available trips
            List<IVSGridRecord> vesselScheduleList = new ArrayList<IVSGridRecord>();
            // EEEE prints the full weekday name in the JVM's default locale, followed by the date
            // and the 24-hour time.
            SimpleDateFormat format = new SimpleDateFormat("EEEE MM/dd/yyyy HH:mm");

            if (null != itinList && itinList.size() > 0) {
                for (int tripIterator = 0; tripIterator < itinList.size(); tripIterator++) {

                    IVSGridRecord gridRecord = new IVSGridRecord();
                    // The row number is the list size before this record might be added, which is
                    // exactly the index the record takes if it passes validation. It therefore
                    // matches the session-list index that getVvdDetails receives, and a rejected
                    // record's number is reused by the next one.
                    gridRecord.setRownumber(vesselScheduleList.size());
                    Trip trip = itinList.get(tripIterator);
                    gridRecord.setDepart(format.format(trip.getDepartureDate().getTime()));
                    gridRecord.setArrive(format.format(trip.getArrivalDate().getTime()));
                    List legs = trip.getLegs();
                    ItineraryLeg leg = null;
                    // find the line leg
                    for (int i = 0; i < legs.size(); i++) {
                        if ("Line".equals(Vessel.getVesselByCode(((ItineraryLeg) trip.getLegs().get(i)).getVessel()).getType().getDescription())) {
                            leg = (ItineraryLeg) trip.getLegs().get(i);
                            break;
                        }
                    }
                    if (leg == null) {
                        // no line leg found, use the first leg
                        logger.warn("Could not find a Line haul voyage... defaulting to the VVD in the first leg ");
                        leg = (ItineraryLeg) trip.getLegs().get(0);
                    }

                    // The vessel name, the formatted voyage number and the direction are joined
                    // with "*" into a single grid cell.
                    gridRecord.setVessvoy(Vessel.getVesselByCode(leg.getVessel()).getName()
                            + "*"
                            + Formatter.getFormattedVoyageNumber(leg.getVoyage())
                            + "*"
                            + leg.getDir());

                    // Cut-off and availability use the user's original codes, not the LAX
                    // substitute, and both are looked up for every trip.
                    IVSCutOff cutoff = IVSUtils.getCutOff(originCode, destinationCode, trip.getDepartureDate());
                    IVSAvailability avail = new IVSDao().getIVSAvailability(originCode, destinationCode);

                    /////////////////////////////////////////////////////////
                    // START Calculations for transit days
                    /////////////////////////////////////////////////////////
                    int vesselItinTransitDays = IVSUtils.getDaysSpan(trip.getDepartureDate(), trip.getArrivalDate());
                    int additionalIntermodalTransitDays = IVSUtils.getAdditionalIntermodalTransitDays(originCode, destinationCode, trip, cutoff);
                    int additionalAvailTransitDays = IVSUtils.getAdditionalAvailTransitDays(originCode, destinationCode, trip, avail);
                    // For example, a 12-day sailing plus 2 intermodal days plus 1 availability day
                    // shows "15 Days". A negative value from either helper shows "TBD" instead,
                    // although the sum is still computed.
                    int totalTransitDays = vesselItinTransitDays + additionalIntermodalTransitDays + additionalAvailTransitDays;
                    if (additionalIntermodalTransitDays >= 0 && additionalAvailTransitDays >= 0) {
                        gridRecord.setTtranstime(totalTransitDays + " Days");
                    } else {
                        gridRecord.setTtranstime("TBD");
                    }
                    /////////////////////////////////////////////////////////
                    // END Calculations for transit days
                    /////////////////////////////////////////////////////////

                    /////////////////////////////////////////////////////////
                    // START Checking to see if we should add the plan to the list of valid plans
                    /////////////////////////////////////////////////////////
                    logger.info("validating grid record " + tripIterator + ": " + gridRecord);
                    // do not add the record if it is not unique
                    // don't add if record is not within the user's search criteria
                    if (IVSUtils.isGridRecordUnique(gridRecord, vesselScheduleList)
                            && IVSUtils.isValidGridRecord(startCal, endCal, trip.getDepartureDate(), trip.getArrivalDate(),
                                    originCode, destinationCode, trip.getOrigin(), trip.getDest(), additionalIntermodalTransitDays)) {

                        // Reached only for a record that is not a duplicate of one already
                        // accepted, so the first of two identical rows wins, and that IVSUtils
                        // judges valid for the search window, with the intermodal days taken into
                        // account.
                        logger.info("grid record " + tripIterator + " is valid, adding it to the arrayList");
                        // ADD TO THE LISTS
                        sessionItinList.add(trip);
                        sessionCutOffList.add(cutoff);
                        sessionAvailabilityList.add(avail);
                        vesselScheduleList.add(gridRecord);
                    }
                    /////////////////////////////////////////////////////////
                    // END Checking to see if we should add the plan to the list of valid plans
                    /////////////////////////////////////////////////////////
                }
            }

            // store data in session, in order to retreive the data later
            WebContext ctx = WebContextFactory.get();
            // These attributes overwrite those of any earlier search in this user's session, and
            // they are written even when every list is empty. A later getVvdDetails call therefore
            // always reads the newest rows.
            HttpSession session = ctx.getSession();

            logger.info("session.getMaxInactiveInterval() in mins = " + session.getMaxInactiveInterval() / 60);
            session.setAttribute("origin", origin);
            session.setAttribute("destination", destination);
            session.setAttribute("sessionItinList", sessionItinList);
            session.setAttribute("sessionCutOffList", sessionCutOffList);
            session.setAttribute("sessionAvailabilityList", sessionAvailabilityList);

            long endTime = System.currentTimeMillis();
            logger.info("***** returning from IVS.searchVesselScheduleArray DWR call: " + (endTime - startTime) + " ms");
            return vesselScheduleList;
        } catch (Exception e) {
            logger.error("Error in IVS.searchVesselScheduleArray: ", e);
            throw new Exception(e);
        }
    }

    /**
     * getVvdDetails returns a string of the Vessel Voyage details for a row
     * of the grid
     *
     * @param index the row number (0 to N) in the grid for which we want to
     * see the Vessel Voyage details
     * @return 
     * @throws java.lang.Exception
     */
    public String getVvdDetails(int index) throws Exception {
        logger.info("\n**** getVvdDetails ");
        logger.info("  -> index = " + index);
        long startTime = System.currentTimeMillis();

        try {
            WebContext ctx = WebContextFactory.get();
            HttpSession session = ctx.getSession();
            logger.info("session.getId() = " + session.getId());
            logger.info("session.getCreationTime() = " + session.getCreationTime());
            logger.info("session.getLastAccessedTime() = " + session.getLastAccessedTime());
            logger.info("session.getAttributeNames() = " + session.getAttributeNames());
            // These attributes are only written by searchVesselScheduleArray, and the casts assume
            // the types stored there.
            IVSLocation origin = (IVSLocation) session.getAttribute("origin");
            IVSLocation destination = (IVSLocation) session.getAttribute("destination");
            List<Trip> itinList = (List<Trip>) session.getAttribute("sessionItinList");
            List<IVSCutOff> cutOffList = (List<IVSCutOff>) session.getAttribute("sessionCutOffList");
            List<IVSAvailability> availabilityList = (List<IVSAvailability>) session.getAttribute("sessionAvailabilityList");
            logger.info("session.getAttribute(origin) = " + origin);
            logger.info("session.getAttribute(destination) = " + destination);
            logger.info("session.getAttribute(itinList.size()) = " + (itinList == null ? null : itinList.size()));
            logger.info("session.getAttribute(cutOffList.size()) = " + (cutOffList == null ? null : cutOffList.size()));
            logger.info("session.getAttribute(availabilityList.size()) = " + (availabilityList == null ? null : availabilityList.size()));

            // A missing attribute means no grid search has stored results in this session. That
            // case, and an index beyond the end of any of the three lists, all produce the same
            // "Session expired" message.
            if (null == origin
                    || null == destination
                    || null == itinList
                    || null == cutOffList
                    || null == availabilityList
                    || (itinList.size() <= index)
                    || (cutOffList.size() <= index)
                    || (availabilityList.size() <= index)) {
                logger.warn("getVvdDetails: 1 or more attributes in the session is null");
                throw new Exception("Session expired! Please reload the page and try again.");
            }

            Trip trip = itinList.get(index);
            logger.info("trip retreived from itinList.get(" + index + "): " + trip);
            IVSCutOff cutoff = cutOffList.get(index);
            logger.info("cutoff retreived from cutOffList.get(" + index + "): " + cutoff);
            IVSAvailability avail = availabilityList.get(index);
            logger.info("avail retreived from availabilityList.get(" + index + "): " + avail);

            // A null trip element is treated in the same way as a missing attribute.
            if (null == trip) {
                logger.warn("getVvdDetails: trip is null");
                throw new Exception("Session expired! Please reload the page and try again.");
            }

            // Building the detail text is left to IVSUtils, which receives the trip, cut-off and
            // availability of this one row along with both locations.
            String vvdDetails = IVSUtils.getVvdDetails(origin, destination, trip, cutoff, avail);
            long endTime = System.currentTimeMillis();
            logger.info("***** returning from IVS.getVvdDetails DWR call: " + (endTime - startTime) + " ms");
            return vvdDetails;
        } catch (Exception e) {
            // Like the search methods, this rewraps every failure, including the "Session expired"
            // exceptions above, so the DWR caller receives that message only as the cause.
            logger.error("Error in IVS.getVvdDetails: ", e);
            throw new Exception(e);
        }

    }
}
