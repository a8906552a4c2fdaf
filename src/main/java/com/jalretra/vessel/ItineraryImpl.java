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
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reads the vessel itinerary that VesselItinManager publishes to VSS_VESSEL_ITIN_MT: each leg
 * is a departure row (PVIM_CITY the port left, PVIM_CITY_LEG the next port) and an arrival row
 * (PVIM_CITY the port reached, PVIM_CITY_LEG the port left). A trip follows one vessel from a
 * departure at the origin through its next legs until it arrives at the destination.
 */
public class ItineraryImpl extends DAO implements Itinerary {

    private static Logger cat = Logger.getLogger(ItineraryImpl.class);

    private static final String SQL = "select PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_CITY, "
            + "PVIM_ARR_DEP, PVIM_ARR_DEP_DATE, PVIM_CITY_LEG from VSS_VESSEL_ITIN_MT "
            + "where PVIM_VESSEL_CODE in (select PVIM_VESSEL_CODE from VSS_VESSEL_ITIN_MT "
            + "  where PVIM_CITY = ? and PVIM_ARR_DEP = 'D' and PVIM_ARR_DEP_DATE between ? and ?) "
            + "and PVIM_ARR_DEP_DATE >= ? "
            + "order by PVIM_VESSEL_CODE, PVIM_ARR_DEP_DATE, PVIM_ARR_DEP";

    public List<Trip> getItineraryForAvailability(String origin, String dest, Calendar start, Calendar end)
            throws DAOException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = getConnection("jdbc/fssDB");
            ps = con.prepareStatement(SQL);
            ps.setString(1, origin);
            ps.setTimestamp(2, new Timestamp(start.getTimeInMillis()));
            ps.setTimestamp(3, new Timestamp(end.getTimeInMillis()));
            ps.setTimestamp(4, new Timestamp(start.getTimeInMillis()));
            rs = ps.executeQuery();

            List<Trip> trips = new ArrayList<Trip>();
            List<ItineraryLeg> legs = new ArrayList<ItineraryLeg>();
            String vessel = null;
            ItineraryLeg open = null;
            String openNext = null;
            while (rs.next()) {
                if (!rs.getString(1).equals(vessel)) {
                    addTrips(trips, legs, origin, dest, start, end);
                    legs.clear();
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
            addTrips(trips, legs, origin, dest, start, end);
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

    /** The trips in one vessel's legs, in time order, that leave origin in [start, end]. */
    private void addTrips(List<Trip> trips, List<ItineraryLeg> legs, String origin, String dest,
            Calendar start, Calendar end) {
        for (int i = 0; i < legs.size(); i++) {
            ItineraryLeg first = legs.get(i);
            if (!origin.equals(first.getOrigin()) || first.getDepartDate().before(start)
                    || first.getDepartDate().after(end)) {
                continue;
            }
            for (int j = i; j < legs.size(); j++) {
                if (dest.equals(legs.get(j).getDest())) {
                    trips.add(new Trip(legs.subList(i, j + 1)));
                    break;
                }
                if (origin.equals(legs.get(j).getDest())) {
                    break;
                }
            }
        }
    }
}
