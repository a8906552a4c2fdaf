package com.jalretra.vessel;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads the vessel itinerary that VesselItinManager publishes to VSS_VESSEL_ITIN_MT: each leg
 * is a departure row (PVIM_CITY the port left, PVIM_CITY_LEG the next port) and an arrival row
 * (PVIM_CITY the port reached, PVIM_CITY_LEG the port left). A trip follows one vessel from a
 * departure at the origin through its next legs until it arrives at the destination, and may
 * change once to another vessel's next departure from a port it reaches (a barge leg beyond a
 * line haul, as IVS expects when it looks for the trip's Line leg). No trip passes a port twice.
 */
public class ItineraryImpl extends DAO implements Itinerary {

    private static Logger cat = Logger.getLogger(ItineraryImpl.class);

    private static final String SQL = "select PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_CITY, "
            + "PVIM_ARR_DEP, PVIM_ARR_DEP_DATE, PVIM_CITY_LEG from VSS_VESSEL_ITIN_MT "
            + "where PVIM_ARR_DEP_DATE >= ? "
            + "order by PVIM_VESSEL_CODE, PVIM_ARR_DEP_DATE, PVIM_ARR_DEP";

    public List<Trip> getItineraryForAvailability(String origin, String dest, Calendar start, Calendar end)
            throws DAOException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = getConnection("jdbc/fssDB");
            ps = con.prepareStatement(SQL);
            ps.setTimestamp(1, new Timestamp(start.getTimeInMillis()));
            rs = ps.executeQuery();

            List<Trip> trips = new ArrayList<Trip>();
            List<ItineraryLeg> legs = new ArrayList<ItineraryLeg>();
            String vessel = null;
            ItineraryLeg open = null;
            String openNext = null;
            while (rs.next()) {
                if (!rs.getString(1).equals(vessel)) {
                    vessel = rs.getString(1);
                    open = null;
                }
                Calendar date = Calendar.getInstance();
                date.setTime(rs.getTimestamp(6));
                if ("D".equals(rs.getString(5))) {
                    open = new ItineraryLeg(vessel, Integer.parseInt(rs.getString(2).trim()), rs.getString(3),
                            rs.getString(4), date);
                    openNext = rs.getString(7);
                } else if (open != null && rs.getString(4).equals(openNext)) {
                    open.arrive(rs.getString(4), date);
                    legs.add(open);
                    open = null;
                }
            }
            for (ItineraryLeg first : legs) {
                if (origin.equals(first.getOrigin()) && !first.getDepartDate().before(start)
                        && !first.getDepartDate().after(end)) {
                    List<ItineraryLeg> path = new ArrayList<ItineraryLeg>();
                    path.add(first);
                    follow(path, legs, dest, false, trips);
                }
            }
            Collections.sort(trips, new Comparator<Trip>() {
                public int compare(Trip a, Trip b) {
                    int c = a.getDepartureDate().compareTo(b.getDepartureDate());
                    return c != 0 ? c : a.getArrivalDate().compareTo(b.getArrivalDate());
                }
            });
            cat.debug(trips.size() + " trips from " + origin + " to " + dest);
            return trips;
        } catch (SQLException e) {
            cat.error("SQLException reading the vessel itinerary", e);
            throw new DAOException("SQLException reading the vessel itinerary", e);
        } finally {
            closeResultSet(rs);
            closeStatement(ps);
            closeConnection(con);
        }
    }

    /**
     * Adds the trips that continue path to dest: on with the same vessel, or (once per trip) on the
     * first departure of another vessel from the port reached. legs are ordered by vessel and time.
     */
    private void follow(List<ItineraryLeg> path, List<ItineraryLeg> legs, String dest, boolean changed,
            List<Trip> trips) {
        ItineraryLeg last = path.get(path.size() - 1);
        if (dest.equals(last.getDest())) {
            trips.add(new Trip(path));
            return;
        }
        for (ItineraryLeg passed : path) {
            if (passed.getOrigin().equals(last.getDest())) {
                return;
            }
        }
        Set<String> vessels = new HashSet<String>();
        for (ItineraryLeg next : legs) {
            boolean same = next.getVessel().equals(last.getVessel());
            if (next.getOrigin().equals(last.getDest()) && !next.getDepartDate().before(last.getArriveDate())
                    && (same || !changed) && vessels.add(next.getVessel())) {
                path.add(next);
                follow(path, legs, dest, changed || !same, trips);
                path.remove(path.size() - 1);
            }
        }
    }
}
