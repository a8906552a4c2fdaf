/*
 * Builds pro forma vessel itinerary records for a date window around the current moment and
 * publishes them. The window's start and end are day offsets read once from the dateoffsets
 * resource bundle. publish searches the pro forma schedule over that window and walks each voyage
 * leg of the resulting view. Each leg that has a next port becomes one departure record and one
 * arrival record. All records collect in one set, which goes to ScheduleDAO.loadVesselItin in a
 * single call after the loop, so an exception while building any record means nothing is loaded.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.itinerary.ItineraryID;
import com.jalretra.itinerary.VesselItinerary;
import com.jalretra.sched.dao.ScheduleDAO;
import com.jalretra.sched.view.ProFormaVoyageView;
import com.jalretra.sched.view.ProFormaVoyageViewBean;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Publishes the pro forma vessel itinerary (departures and arrivals) for the
 * configured date window.
 */
public class VesselItinManager
{
	private static final Logger cat = Logger.getLogger(VesselItinManager.class);
	
    private static final ResourceBundle rb = ResourceBundle.getBundle("com.jalretra.sched.dateoffsets");
    private static final String VESSEL_ITIN_START_KEY = "PRO_FORMA_START";
    private static final String VESSEL_ITIN_END_KEY = "PRO_FORMA_END";
    /**
     * Both offsets are parsed when the class is initialized, so a missing key or a non-integer
     * value makes class initialization fail before publish can run.
     */
    private static int pfStartOffset = Integer.parseInt(rb.getString(VESSEL_ITIN_START_KEY));
    private static int pfEndOffset = Integer.parseInt(rb.getString(VESSEL_ITIN_END_KEY));
    
	public static void publish() throws ResourceAccessException
	{
		Set 			vesselItinSet = new HashSet(20000);
        Schedule		pf = null;
        
        try
        {
            // Start and end are both measured from the same instant and keep its time of day; with
            // offsets of -7 and 30 the window runs from a week before now to thirty days after it.
            Date now = new Date();
            Calendar dCal = new GregorianCalendar();
            dCal.setTime(now);
            dCal.add(Calendar.DATE,pfStartOffset);
            Date pfStart = dCal.getTime();
            
            dCal.setTime(now);
            dCal.add(Calendar.DATE,pfEndOffset);
            Date pfEnd = dCal.getTime();    
                        
            pf =ProFormaSchedule.searchVoyagesByDate(pfStart, pfEnd, null, null);
            
            ProFormaVoyageView vv = new ProFormaVoyageView(pf);
            Iterator i = vv.getVoyages().iterator();
            
			while (i.hasNext())
			{
                ProFormaVoyageViewBean vvb = (ProFormaVoyageViewBean)i.next();
				DepartureEvent de = vvb.getDeparture();
                ArrivalEvent ae = vvb.getArrival();
                Voyage v = vvb.getVoyage();
                Port next = vvb.getNextPort();
                Vessel vess = de.getVessel();
                String bkngInd = "N";
                String inetInd = "N";
                String gatesBkngInd = "N";
                String opsInd = "N";

                // These Y/N indicators are computed once per leg from the voyage and copied
                // unchanged onto both the departure and arrival records.
                bkngInd = (v.isWebBookable())?"Y":"N";
                inetInd = (v.isProForma())?"Y":"N";
                gatesBkngInd = (v.isBookable())?"Y":"N";
                opsInd = (v.isOperational())?"Y":"N";

                // skip vessel terminations
                if (next == null)
				    continue;
                
// DEPARTURE

				VesselItinerary departing = new VesselItinerary();

				ItineraryID departingID = new ItineraryID();
				departingID.setVesselCode(de.getVessel().getCode());

				// The voyage number is zero padded to at least three digits, so 7 becomes 007 and
				// 1234 stays 1234; the arrival record uses the same padded value, so both records
				// carry the same voyage key.
				departingID.setVoyageNumber(padVoyage((new Integer(v.getVoyageID().getNumber()).toString())));

				departingID.setVoyageDirection(v.getVoyageID().getDirection());
				departingID.setCityCode(de.getPort().getCode());
				departingID.setArrivalDepartureInd("D");
				departingID.setDate(de.getTime());
				departingID.setTrade(de.getTrade().getCode());
				departing.setId(departingID);
				departing.setTimestamp(de.getAuditTrail().getModifyDate());
				departing.setBillingMethodInd(de.getVessel().getBlMethodIndicator());
				// getProformaLineCode gives L for LINE or HORIZON vessel types and B for every
				// other type.
				departing.setVesselType(de.getVessel().getProformaLineCode());
				departing.setActualEstimatedInd(de.getStatus().getCode());

				// A departure's city leg is the arrival port, and the arrival record below takes
				// the departure port, so each record names the other end of its leg.
				departing.setCityLeg(ae.getPort().getCode());

                departing.setVesselOperator(de.getVessel().getOperator());
                departing.setBkngInd(bkngInd);
                departing.setInetInd(inetInd);
                departing.setGatesBkngInd(gatesBkngInd);
                departing.setOpsInd(opsInd);
				vesselItinSet.add(departing);
				
// ARRIVAL 
				VesselItinerary arriving = new VesselItinerary();

				ItineraryID itineraryID = new ItineraryID();
				itineraryID.setVesselCode(ae.getVessel().getCode());

				itineraryID.setVoyageNumber(padVoyage((new Integer(v.getVoyageID().getNumber()).toString())));

				itineraryID.setVoyageDirection(v.getVoyageID().getDirection());
				itineraryID.setCityCode(ae.getPort().getCode());
				itineraryID.setArrivalDepartureInd("A");
				itineraryID.setDate(ae.getTime());
				itineraryID.setTrade(ae.getTrade().getCode());
				arriving.setId(itineraryID);
				arriving.setTimestamp(ae.getAuditTrail().getModifyDate());
				arriving.setBillingMethodInd(ae.getVessel().getBlMethodIndicator());
				arriving.setVesselType(ae.getVessel().getProformaLineCode());
				arriving.setActualEstimatedInd(ae.getStatus().getCode());

				arriving.setCityLeg(de.getPort().getCode());

                arriving.setVesselOperator(ae.getVessel().getOperator());
                arriving.setBkngInd(bkngInd);
                arriving.setInetInd(inetInd);
                arriving.setGatesBkngInd(gatesBkngInd);
                arriving.setOpsInd(opsInd);
				vesselItinSet.add(arriving);
			}

			new ScheduleDAO().loadVesselItin(vesselItinSet);
		}
		catch (ResourceAccessException e)
		{
			// Only ResourceAccessException is caught, logged and rethrown wrapped; an unchecked
			// exception raised while building records passes through without this log line.
			cat.error("Error loading vessel itinerary...", e);
			throw new ResourceAccessException(e);
		}
	}

    /**
     * Prepends zeros until the string is three characters long; strings already three or more
     * characters long come back unchanged.
     */
    private static String padVoyage(String value)
    {
        // pad with zeros up to 3 places
        String ZERO = "0";
        String s = value;
        while (s.length() < 3) {
            s = ZERO + s;
        }

        return s;
    }

}
