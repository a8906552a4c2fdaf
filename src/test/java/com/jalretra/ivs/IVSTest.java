/*
 * Runs IVS searches on sample data loaded once into the fss database for the whole class. IVS
 * reaches its HTTP session through DWR's WebContextFactory, so load attaches a chain of dynamic
 * proxies ending in a session backed by a HashMap. That lets getVvdDetails look up rows of a grid
 * returned by an earlier search in the same test. Expected times are built from midnight today
 * with day, and cut-off cells with cutoff.
 */
package com.jalretra.ivs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalretra.StandIn;
import com.jalretra.vessel.vo.Trip;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.time.DateUtils;
import org.directwebremoting.Container;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W2-W4: IVS as the DWR page calls it, on the README's demo data (stubs/sample/ivs.sql). The
 * calls share one HTTP session, given to IVS through DWR's WebContextFactory.
 */
public class IVSTest {

    @BeforeClass
    public static void load() throws Exception {
        // The script runs once per class, not before each test, so every test sees the same rows.
        StandIn.sql("fss", "RUNSCRIPT FROM 'stubs/sample/ivs.sql'");
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        // Only setAttribute and getAttribute do anything, through the attributes map. Every other
        // session method returns 0 for int, 0L for long and null otherwise, because a proxy
        // returning null where a primitive is declared would throw a NullPointerException.
        final HttpSession session = proxy(HttpSession.class, (p, m, a) -> {
            if (m.getName().equals("setAttribute")) {
                attributes.put(a[0], a[1]);
                return null;
            }
            if (m.getName().equals("getAttribute")) {
                return attributes.get(a[0]);
            }
            return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == long.class ? (Object) 0L : null;
        });
        // Each proxy answers any method with the next object in the chain: a WebContext call
        // yields the session, a builder call the context, and the container, once attached, yields
        // the builder.
        final WebContext context = proxy(WebContext.class, (p, m, a) -> session);
        final WebContextFactory.WebContextBuilder builder = proxy(WebContextFactory.WebContextBuilder.class,
                (p, m, a) -> context);
        WebContextFactory.attach(proxy(Container.class, (p, m, a) -> builder));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The unchecked cast holds because the proxy implements exactly the one interface passed
        // in.
        return (T) Proxy.newProxyInstance(IVSTest.class.getClassLoader(), new Class[] { type }, handler);
    }

    /**
     * Returns midnight today plus days, then plus hours. For example, day(3, 18) is 18:00 three
     * days from today.
     */
    private static Date day(int days, int hours) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.truncate(new Date(), Calendar.DATE));
        c.add(Calendar.DATE, days);
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c.getTime();
    }

    /**
     * Formats a cut-off cell as weekday abbreviation, time and month/day, such as "Fri 17:00
     * 03/08". The weekday comes from the default locale.
     */
    private static String cutoff(Date date, String time) {
        return new SimpleDateFormat("EEE").format(date) + " " + time + " " + new SimpleDateFormat("MM/dd").format(date);
    }

    @Test
    public void destinationList() throws Exception {
        // Three destinations are expected from LAX, in the order GUM, HON, NAW. An empty origin
        // code gives an empty list, not an exception.
        List<IVSLocation> list = new IVS().getDestinationList("LAX");
        assertEquals(3, list.size());
        assertEquals("GUM", list.get(0).getLocationCode());
        assertEquals("GUAM", list.get(0).getLocationName());
        assertEquals("P", list.get(0).getLocationTypeCode());
        assertEquals("HON", list.get(1).getLocationCode());
        assertEquals("NAW", list.get(2).getLocationCode());
        assertEquals(0, new IVS().getDestinationList("").size());
    }

    @Test
    public void scheduleAsString() throws Exception {
        // no end date: 30 days from the start, so MANUKAI 103 (six weeks out) is left out
        String s = new IVS().searchVesselScheduleStr("LAX", "HON", new Date(), null);
        // Each trip is printed on its own line as "Trip n: " followed by Trip.toString. The first
        // check stops after the departure time, and the second also covers the arrival.
        assertTrue(s, s.startsWith("\nTrip 0: LAX -> HON [MAN 101 W LAX " + day(3, 18)));
        assertTrue(s, s.contains("\nTrip 1: LAX -> HON [MAU 205 W LAX " + day(10, 18) + " -> HON " + day(15, 6) + "]"));
        assertTrue(s, !s.contains("Trip 2"));
    }

    @Test
    public void scheduleGridAndVoyageDetails() throws Exception {
        IVS ivs = new IVS();
        // Only the two sailings inside thirty days come back. Each row number equals its index,
        // and getVvdDetails takes that number later.
        List<IVSGridRecord> grid = ivs.searchVesselScheduleArray("LAX", "HON", new Date(), day(30, 0));
        assertEquals(2, grid.size());
        SimpleDateFormat format = new SimpleDateFormat("EEEE MM/dd/yyyy HH:mm");
        assertEquals(0, grid.get(0).getRownumber());
        assertEquals("MANUKAI*101*W", grid.get(0).getVessvoy());
        assertEquals(format.format(day(3, 18)), grid.get(0).getDepart());
        assertEquals(format.format(day(8, 6)), grid.get(0).getArrive());
        // The departure at day 3 18:00 and arrival at day 8 06:00 are 4 days 12 hours apart. The
        // expected "5 Days" equals the difference of the calendar days, 8 minus 3.
        assertEquals("5 Days", grid.get(0).getTtranstime());
        assertEquals("MAUNALEI*205*W", grid.get(1).getVessvoy());
        assertEquals(1, grid.get(1).getRownumber());

        // Row 1 is MAUNALEI 205 from the grid just returned in this session. Its details come back
        // as HTML, with port names in upper case in one section and mixed case in another.
        String html = ivs.getVvdDetails(1);
        assertTrue(html, html.contains("Origin: <span>LOS ANGELES</span>"));
        assertTrue(html, html.contains("<td>MAUNALEI 205 W</td>"));
        assertTrue(html, html.contains("Los Angeles</span> to <span class='right'>Honolulu</span>"));
        // dry cargo 2 days before sailing (to Friday if that falls on a weekend), documents 1 day
        assertTrue(html, html.contains("<td>" + cutoff(day(9, 18), "17:00") + "</td>"));
        // A two-row grid has no row 2, and IVS reports that as an expired session.
        try {
            ivs.getVvdDetails(2);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Session expired!"));
        }
    }

    @Test
    public void overNinetyFiveDaysRefused() throws Exception {
        try {
            new IVS().searchVesselScheduleArray("LAX", "HON", new Date(), day(96, 0));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Search period is too large"));
        }
        // Exactly 95 days is accepted, and the longer window also reaches MANUKAI 103, giving
        // three rows.
        assertEquals(3, new IVS().searchVesselScheduleArray("LAX", "HON", new Date(), day(95, 0)).size());
    }

    @Test
    public void inlandRailOriginSearchesFromLosAngeles() throws Exception {
        IVSDao dao = new IVSDao();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 30);
        // Searching with Location objects returns trips from LAX for the CHI origin. Both sailings
        // within 30 days appear here, while the grid below drops one.
        List<Trip> trips = new IVS().searchVesselSchedule(dao.getLocationByCode("CHI"), dao.getLocationByCode("HON"), start, end);
        assertEquals(2, trips.size());
        assertEquals("LAX", trips.get(0).getOrigin());

        // the rail leg (inland cut-off 6 days before sailing) must leave after the start:
        // MANUKAI's does not
        IVS ivs = new IVS();
        // MANUKAI sails on day 3, so a rail leg six days earlier would fall on day -3, before the
        // start. Only MAUNALEI, sailing on day 10, remains.
        List<IVSGridRecord> grid = ivs.searchVesselScheduleArray("CHI", "HON", new Date(), day(30, 0));
        assertEquals(1, grid.size());
        assertEquals("MAUNALEI*205*W", grid.get(0).getVessvoy());
        // 11 Days is the six rail days plus MAUNALEI's five calendar days at sea, day 10 to day
        // 15.
        assertEquals("11 Days", grid.get(0).getTtranstime());
        String html = ivs.getVvdDetails(0);
        assertTrue(html, html.contains("CHICAGO</span> to <span class='right'>LOS ANGELES</span></td>\t\t\t<td>RAIL</td>\t\t\t<td>6 days</td>"));
        // MAUNALEI sails on day 10, so its inland cut-off falls six days earlier, on day 4.
        assertTrue(html, html.contains("<td>" + cutoff(day(4, 18), "18:00") + "</td>"));
    }
}
