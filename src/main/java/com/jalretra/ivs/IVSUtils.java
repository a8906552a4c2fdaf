/*
 * Computes shipping schedule dates for a trip and renders them as an HTML detail fragment. Cutoff
 * dates are found by walking a calendar back from the sail date, either by a day count or to a
 * named weekday and then back a number of weeks. Availability dates are found by walking forward
 * from arrival. Both can optionally skip weekends. Whole-day spans from getDaysSpan produce the
 * extra intermodal and availability transit days, where -1 marks an unknown value that
 * getVvdDetails shows as TBD. getVvdDetails gathers these results, plus vessel and port names
 * looked up by code, into parallel row lists and strings that formatVvdDetails joins into tables.
 */
package com.jalretra.ivs;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Vessel;
import com.jalretra.utils.Formatter;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class IVSUtils
{
	/**
	 * Shared by every static method here, and used only for info and warn messages about filtered
	 * records, duplicate records and failed lookups.
	 */
	private static Logger logger = Logger.getLogger(IVSUtils.class.getName());

	/**
	 * @param startCal
	 * @param endCal
	 * @return Number of entire days between two dates.
     *
	 * Both dates are normalized to midnight (the start one second past midnight)
	 * and the start is moved forward one day at a time until it reaches the end.
	 */
	public static int getDaysSpan(Calendar startCal, Calendar endCal) {

		int days = 0;
		// Both inputs are cloned, so the set and add calls below never change the caller's
		// calendars.
		Calendar tempCal = (Calendar) startCal.clone();
		Calendar tempEndCal = (Calendar) endCal.clone();

		tempCal.set(Calendar.HOUR_OF_DAY, 0);
		tempCal.set(Calendar.MINUTE, 0);
		// Worked example: a start of Monday 10:00 and an end of Wednesday 08:00 become Monday
		// 00:00:01 and Wednesday 00:00:00. The loop then steps to Tuesday and to Wednesday
		// 00:00:01, which is no longer before the end, so the result is 2.
		tempCal.set(Calendar.SECOND, 1);

		tempEndCal.set(Calendar.HOUR_OF_DAY, 0);
		tempEndCal.set(Calendar.MINUTE, 0);
		tempEndCal.set(Calendar.SECOND, 0);

		// When the end falls on or before the start's day, the loop never runs and 0 is returned.
		// The result is therefore never negative, which keeps -1 free as the unknown marker used
		// by the callers.
		while (tempCal.before(tempEndCal)) {
			tempCal.add(Calendar.DAY_OF_MONTH, 1);
			days++;
		}
		return days;
	}

	/**
	 * Wraps the Date pair in calendars from Calendar.getInstance, which uses the default time
	 * zone, so the midnights used by the Calendar overload are local ones.
	 */
	public static int getDaysSpan(Date startDate, Date endDate) {
		// Create a calendar object with the start date.
		Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(startDate.getTime());

		// Create a calendar object with the end date.
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(endDate.getTime());

		return getDaysSpan(startCal, endCal);
	}

	/**
	 * Counts the days between the inland cutoff and the vessel departure, but only when the
	 * requested origin differs from the trip's first port. Otherwise it returns 0. It returns -1
	 * when no cutoff date can be computed, either because cutoff is null or because its inland
	 * days-or-weeks flag is neither D nor W.
	 */
	public static int getAdditionalIntermodalTransitDays(String originCode, String destinationCode, Trip trip, IVSCutOff cutOff)
			throws DAOException {

		int AdditionalIntermodalTransitDays = 0;
		if (!originCode.equals(trip.getOrigin())) {
			Calendar cutOffDate = getInlandCutOffDate(trip.getDepartureDate(), cutOff);

			if (cutOffDate == null) {
				logger.warn(">>>> Intermodal cutoff is NULL (found no match in DB) for originCode=" + originCode + " destinationCode=" + destinationCode + " trip.getDepartureDate()="
						+ trip.getDepartureDate().getTime());
				// return a -1 so we know that "TBD" is shown
				return -1;
			}

			// Worked example: an inland cutoff three calendar days before departure adds 3. The
			// span runs from the earlier cutoff to the later sailing, so the order of the
			// arguments matters.
			AdditionalIntermodalTransitDays += getDaysSpan(cutOffDate, trip.getDepartureDate());
		}

		return AdditionalIntermodalTransitDays;
	}

	/**
	 * The mirror of the intermodal count for the destination side. When the requested destination
	 * is not the trip's last port, it counts the days from arrival to the computed availability
	 * date. A null avail, or a trip without an arrival date, yields -1.
	 */
	public static int getAdditionalAvailTransitDays(String originCode, String destinationCode, Trip trip, IVSAvailability avail)
			throws DAOException {

		int AdditionalAvailTransitDays = 0;
		if (!destinationCode.equals(trip.getDest())) {
			Calendar availDate = calculateAvailabilityDate(avail, trip.getArrivalDate());

			if (availDate == null) {
				logger.warn(">>>> Availability is NULL (found no match in DB) for originCode=" + originCode + " destinationCode=" + destinationCode);
				// return a -1 so we know that "TBD" is shown
				return -1;
			}

			// The span starts at arrival because availability is always on or after arrival: the
			// day offset is added to the arrival date, and any weekend shift only moves forward.
			AdditionalAvailTransitDays += getDaysSpan(trip.getArrivalDate(), availDate);
		}
		return AdditionalAvailTransitDays;
	}
	/**
	 * Returns null when no cutoff record exists. Otherwise it delegates using only the inland
	 * group of fields, which can still produce null through calculateCutoffDate.
	 */
	public static Calendar getInlandCutOffDate(Calendar sailDate, IVSCutOff cutoff ) throws DAOException {
		if (cutoff != null ) {
			 return calculateCutoffDate(sailDate,
	                    cutoff.getInlandCutoffDaysOrWeeks(),
	                    cutoff.getInlandCutoffNumOfDaysPriorToSailDay(),
	                    cutoff.getInlandCutoffIncludeWeekends(),
	                    cutoff.getInlandCutoffDayOfWeek(),
	                    cutoff.getInlandCutoffNumOfWeeksPriorToSailDay());
		}
		return null;
	}



    /**
     * The sailDate must be non-null, and the numeric strings must parse as integers for the branch
     * that uses them, or Integer.parseInt throws NumberFormatException.
     */
    public static Calendar calculateCutoffDate(Calendar sailDate,
										        String cutoffDaysOrWeeks,
										        String cutoffNumOfDaysPriorToSailDay,
										        String cutoffIncludeWeekends,
										        String cutoffDayOfWeek,
										        String cutoffNumOfWeeksPriorToSailDay){
    	// Works on a clone, so the trip's departure calendar stays the same for each of the cutoff
    	// types computed from it in getVvdDetails.
    	Calendar cutOffDate = (Calendar) sailDate.clone();
        // A D flag counts days back. A W flag walks back to the named weekday, taking zero steps
        // if the sail date already is that day, and then subtracts whole weeks. For example, a
        // Wednesday sailing with day MON and 1 week gives the Monday nine days before sailing. Any
        // other flag, including null, returns null.
        if ("D".equals(cutoffDaysOrWeeks)) {
            // cutoff is X days before sail date
            int daysBeforeSail = Integer.parseInt(cutoffNumOfDaysPriorToSailDay);
            // Only an exact N skips weekends. Null or any other value leaves a cutoff that falls
            // on Saturday or Sunday where it is.
            boolean doNotIcludeWeekends = "N".equals(cutoffIncludeWeekends);
            // move X days before sail date
            cutOffDate.add(Calendar.DAY_OF_MONTH, daysBeforeSail * -1);
            // if weekends are not included in the cutOff
            // and the cutOff date falls on sat or sunday
            // push the cutoff date backwards until it hits a friday
            if ( (Calendar.SUNDAY == cutOffDate.get(Calendar.DAY_OF_WEEK) || Calendar.SATURDAY == cutOffDate.get(Calendar.DAY_OF_WEEK) ) && doNotIcludeWeekends) {
                // Worked example: a Monday sailing with 2 days lands on Saturday and takes one
                // step back to Friday. A landing on Sunday takes two steps.
                while (Calendar.FRIDAY != cutOffDate.get(Calendar.DAY_OF_WEEK)) {
                    cutOffDate.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
        }
        else if ("W".equals(cutoffDaysOrWeeks)){
            // cutoff is basically some day X weeks before the sail date
            // move backwards till you find the cutoff day of week
            while (!cutoffDayOfWeek.equals(IVSUtils.getDayOfWeekStr(cutOffDate.get(Calendar.DAY_OF_WEEK)))) {
                // move backwards by 1 day. When cutOffDate gets to the cutoffDayOfWeek we are looking for, stop
                cutOffDate.add(Calendar.DAY_OF_MONTH, -1);
            }
            // its now the day we are looking for. move backwards by x weeks
            cutOffDate.add(Calendar.WEEK_OF_YEAR, Integer.parseInt(cutoffNumOfWeeksPriorToSailDay) * -1);
        } else
        	return null;

        return cutOffDate;
    }
    /**
     * @return true, if this grid record represents a valid choice for the user. (only origins that were requested by the user should be valid)
     */
    public static boolean isValidGridRecord(Calendar startCal, Calendar endCal, Calendar vesselItinStartCal, Calendar vesselItinEndCal, String originCode, String destinationCode, String vesselItinOriginCode,
            String vesselItinDestinationCode, int additionalIntermodalTransitDays)
    {
        // For origin, if original is not vesselItineraryOrigin, then origin is intermodal and we should make sure that this comes after the search's startDate
        // Right now we are only worrying about the origin and not the destination
        if (!originCode.equals(vesselItinOriginCode))
        {
            logger.info("origin (" + originCode + ")is different than the vessel itin origin (" + vesselItinOriginCode + "), the origin is intermodal: subtract the extra days from "
                    + "the vessel itin dep date and make sure it is still after the startDate ");
            // The clone keeps the caller's itinerary start from being shifted by the subtraction
            // below.
            Calendar actualSailDate = (Calendar) vesselItinStartCal.clone();

            // Worked example: an itinerary sailing on day 10 with 3 intermodal days gives an
            // actual sailing on day 7. A search start on day 8 is after that, so the record is
            // rejected.
            actualSailDate.add(Calendar.DAY_OF_MONTH, additionalIntermodalTransitDays * -1);

            logger.info("subtracted " + additionalIntermodalTransitDays +" days from vessel itin sail date (" + vesselItinStartCal.getTime() + ") to get the actual sail date from the intermodal loc ("
                    + actualSailDate.getTime() + ")");

            // A search start at exactly the same instant as the actual sailing passes. Only a
            // start strictly later rejects the record.
            if (startCal.after(actualSailDate))
            {
                logger.info("actual sail date falls before the start date that the user had selected, this record failed validition and is filtered out from the results");
                return false;
            }
        }

        // Records whose origin equals the itinerary origin are accepted whatever their dates, as
        // are intermodal ones that pass the check above.
        return true;
    }
	/**
	 * Looks up the cutoff for the route by the sail date's day of the week.
	 */
	public static IVSCutOff getCutOff(String originCode, String destinationCode, Calendar sailDate ) throws DAOException {

		// getDayOfWeekStr turns the Calendar weekday into SUN through SAT, so the lookup key is
		// that three-letter name along with the route codes. A new IVSDao is created on each call.
		String sailDayOfTheWeek = IVSUtils.getDayOfWeekStr(sailDate.get(Calendar.DAY_OF_WEEK));
		return new IVSDao().getIVSCutOff(originCode, destinationCode, sailDayOfTheWeek);
	}
	/**
	 * Computes, in this order, availability, transit days, itinerary rows and the ten cutoff
	 * strings, then passes them all to formatVvdDetails. origin, destination and trip must be
	 * non-null, while cutoff and avail may be null. Port and vessel lookups by code are used
	 * directly, without null checks.
	 */
	public static String getVvdDetails(IVSLocation origin,
            IVSLocation destination,
			Trip trip,
			IVSCutOff cutoff,
			IVSAvailability avail) throws Exception
	{

		String originCode = origin.getLocationCode();
		String destinationCode = destination.getLocationCode();

		// Formatters are built on each call with the default locale. The first gives the full
		// weekday name, month/day and 24-hour time. The second gives the weekday name and
		// month/day only.
		SimpleDateFormat arrDepformat = new SimpleDateFormat("EEEE MM/dd 'at' HH:mm");
		SimpleDateFormat availFormat = new SimpleDateFormat("EEEE MM/dd");

		// Availability
        Calendar availDate = calculateAvailabilityDate(avail, trip.getArrivalDate());
        // TBD remains when avail is null or the trip has no arrival date, because
        // calculateAvailabilityDate then returns null.
        String availDateStr = "TBD";
        if (availDate != null) {
            availDateStr = availFormat.format(availDate.getTime());
            // A null, empty or whitespace-only time is left out, so no dangling "at" is appended.
            if (avail.getAvailabilityTime() != null && !"".equals(avail.getAvailabilityTime().trim())) {
                availDateStr += " at " + avail.getAvailabilityTime();
            }
        }
		// Transit Time (vessel itinerary, intermodal and availibility)
		int vesselItinTransitDays = getDaysSpan(trip.getDepartureDate(), trip.getArrivalDate());
		// Either extra-day count may be -1, meaning unknown. The total below is still summed, but
		// it is only shown when both counts are non-negative.
		int additionalIntermodalTransitDays = getAdditionalIntermodalTransitDays(originCode, destinationCode, trip,cutoff);
		int additionalAvailTransitDays = getAdditionalAvailTransitDays(originCode, destinationCode, trip,avail);

		// This is added up to get total transit days
        int totalTransitDays = vesselItinTransitDays + additionalIntermodalTransitDays + additionalAvailTransitDays;

        // Trip Itinerary: Location-Location, transportation, transit time
        String totalTransitDaysStr = additionalIntermodalTransitDays >= 0 && additionalAvailTransitDays >= 0 ? (totalTransitDays + " days") : "TBD";
        // These four lists are parallel: each row adds exactly one entry to every list.
        // formatVvdDetails reads all four by index over the size of the first list, so a skipped
        // add would misalign rows or overrun a shorter list.
        List<String> fromLocationList = new ArrayList<String>();
        List<String> toLocationList = new ArrayList<String>();
        List<String> transportaionList = new ArrayList<String>();
        List<String> transitList = new ArrayList<String>();
        if ("IR".equals(origin.getLocationTypeCode()))
        {
            // An IR origin puts a rail row into LOS ANGELES before the vessel legs, carrying the
            // intermodal days or TBD.
            fromLocationList.add(origin.getLocationName());
            toLocationList.add("LOS ANGELES");
            transportaionList.add("RAIL");
            transitList.add(additionalIntermodalTransitDays < 0 ? "TBD" : (additionalIntermodalTransitDays + " days"));
        }

        List<ItineraryLeg> legs = trip.getLegs();
        if (legs != null)
        {
            for (int i = 0; i < legs.size(); i++)
            {
                ItineraryLeg leg = legs.get(i);
                // The code LGB is looked up as LAX at both ends of a leg. Each leg's transit time
                // is the whole-day span of that leg alone.
                fromLocationList.add(Port.getPortByCode("LGB".equals(leg.getOrigin()) ? "LAX" : leg.getOrigin()).getName());
                toLocationList.add(Port.getPortByCode("LGB".equals(leg.getDest()) ? "LAX" : leg.getDest()).getName());
                transportaionList.add(Vessel.getVesselByCode(leg.getVessel()).getName() + " " + Formatter.getFormattedVoyageNumber(leg.getVoyage()) + " " + leg.getDir());
                transitList.add(getDaysSpan(leg.getDepartDate(), leg.getArriveDate()) + " days");
            }
        }

        // An IR destination appends a final rail row out of LOS ANGELES, carrying the availability
        // days or TBD.
        if ("IR".equals(destination.getLocationTypeCode()))
        {
            fromLocationList.add("LOS ANGELES");
            toLocationList.add(destination.getLocationName());
            transportaionList.add("Rail");
            transitList.add(additionalAvailTransitDays < 0 ? "TBD" : (additionalAvailTransitDays + " days"));
        }

        // Without a cutoff record, each cell holds the HTML non-breaking space, so the table cells
        // are not empty. With a record whose flag yields no date, formatCutoffDate shows N/A
        // instead.
        String dryCutoff =  "&nbsp;";
        String reeferCutoff = "&nbsp;";
        String hazCutoff = "&nbsp;";
        String hazPaperCutoff = "&nbsp;";
        String inlandCutoff = "&nbsp;";
        String docCutoff = "&nbsp;";
        String itnCutoff = "&nbsp;";
        String amsCutoff = "&nbsp;";
        String oversizeCutoff = "&nbsp;";
        String chinaCutoff = "&nbsp;";

        if (cutoff != null)
        {
        	// Each cutoff type starts from the same departure date but uses its own group of five
        	// rule fields plus its own display time.
        	dryCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getDryCutoffDaysOrWeeks(),
                                        cutoff.getDryCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getDryCutoffIncludeWeekends(),
                                        cutoff.getDryCutoffDayOfWeek(),
                                        cutoff.getDryCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getDryCutoffTime());

        	reeferCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getReeferCutoffDaysOrWeeks(),
                                        cutoff.getReeferCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getReeferCutoffIncludeWeekends(),
                                        cutoff.getReeferCutoffDayOfWeek(),
                                        cutoff.getReeferCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getReeferCutoffTime());
        	hazCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getHazCutoffDaysOrWeeks(),
                                        cutoff.getHazCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getHazCutoffIncludeWeekends(),
                                        cutoff.getHazCutoffDayOfWeek(),
                                        cutoff.getHazCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getHazCutoffTime());
        	hazPaperCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getHazPaperCutoffDaysOrWeeks(),
                                        cutoff.getHazPaperCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getHazPaperCutoffIncludeWeekends(),
                                        cutoff.getHazPaperCutoffDayOfWeek(),
                                        cutoff.getHazPaperCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getHazPaperCutoffTime());
        	inlandCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getInlandCutoffDaysOrWeeks(),
                                        cutoff.getInlandCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getInlandCutoffIncludeWeekends(),
                                        cutoff.getInlandCutoffDayOfWeek(),
                                        cutoff.getInlandCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getInlandCutoffTime());
        	docCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getDocCutoffDaysOrWeeks(),
                                        cutoff.getDocCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getDocCutoffIncludeWeekends(),
                                        cutoff.getDocCutoffDayOfWeek(),
                                        cutoff.getDocCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getDocCutoffTime());
        	itnCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getItnCutoffDaysOrWeeks(),
                                        cutoff.getItnCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getItnCutoffIncludeWeekends(),
                                        cutoff.getItnCutoffDayOfWeek(),
                                        cutoff.getItnCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getItnCutoffTime());
        	amsCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getAmsCutoffDaysOrWeeks(),
                                        cutoff.getAmsCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getAmsCutoffIncludeWeekends(),
                                        cutoff.getAmsCutoffDayOfWeek(),
                                        cutoff.getAmsCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getAmsCutoffTime());
        	oversizeCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getOversizeCutoffDaysOrWeeks(),
                                        cutoff.getOversizeCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getOversizeCutoffIncludeWeekends(),
                                        cutoff.getOversizeCutoffDayOfWeek(),
                                        cutoff.getOversizeCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getOversizeCutoffTime());
        	chinaCutoff = formatCutoffDate(calculateCutoffDate(trip.getDepartureDate(),
                                        cutoff.getChinaCutoffDaysOrWeeks(),
                                        cutoff.getChinaCutoffNumOfDaysPriorToSailDay(),
                                        cutoff.getChinaCutoffIncludeWeekends(),
                                        cutoff.getChinaCutoffDayOfWeek(),
                                        cutoff.getChinaCutoffNumOfWeeksPriorToSailDay()),
                                        cutoff.getChinaCutoffTime());

        }
        // The summary header describes only the first leg, so the trip must have a non-empty leg
        // list at this point.
        ItineraryLeg firstLeg = trip.getLegs().get(0);

		// The departure and arrival strings are the trip's end port codes followed by " on " and
		// the full weekday, month/day and time text.
		return formatVvdDetails(
						        origin.getLocationName(),
						        destination.getLocationName(),
						        totalTransitDaysStr,
						        Vessel.getVesselByCode(firstLeg.getVessel()).getName(),
						        Formatter.getFormattedVoyageNumber(firstLeg.getVoyage()),
						        firstLeg.getDir(),
						        trip.getOrigin() + " on " + arrDepformat.format(trip.getDepartureDate().getTime()),
						        trip.getDest() + " on " + arrDepformat.format(trip.getArrivalDate().getTime()),
						        availDateStr,
						        fromLocationList,
						        toLocationList,
						        transportaionList,
						        transitList,
						        dryCutoff,
						        reeferCutoff,
						        hazCutoff,
						        hazPaperCutoff,
						        inlandCutoff,
						        docCutoff,
						        itnCutoff,
						        amsCutoff,
						        oversizeCutoff,
						        chinaCutoff);
	}

	/**
	 * Builds the fragment by string concatenation. It produces a title table, a summary table for
	 * the first leg, one itinerary row per location entry, and two cutoff tables of five cells
	 * each. Every value is inserted exactly as passed in.
	 */
	public static String formatVvdDetails (String originName,
            String destinationName,
			String totalTransitDays,
			String vessel,
			String voyage,
			String dir,
			String departure,
			String arrival,
			String availability,
			List<String> fromLocationList,
			List<String> toLocationList,
			List<String> transportaionList,
			List<String> transitList,
			String dryCutoff,
			String reeferCutoff,
			String hazCutoff,
			String hazPaperCutoff,
			String inlandCutoff,
			String docCutoff,
			String itnCutoff,
			String amsCutoff,
			String oversizeCutoff,
			String chinaCutoff){

		String str = "<table class='title'>" +
					"\t<tr>" +
					"\t\t<th class='left'>Origin: <span>" + originName + "</span></th>" +
					"\t\t<th class='left'>Destination: <span>" + destinationName + "</span></th>" +
					"\t\t<th class='right'>Total Transit Time: <span>" + totalTransitDays + "</span></th>" +
					"\t</tr>" +
					"</table>" +

					"<div>" +
					"\t<h2>Detailed Summary:</h2>" +
					"\t<table id='summary-1'>" +
					"\t\t<tr>" +
					"\t\t\t<th>Vessel Voyage</th>" +
					"\t\t\t<th>Departure</th>" +
					"\t\t\t<th>Arrival </th>" +
					"\t\t\t<th>Estimated Availability</th>" +
					"\t\t</tr>" +
					"<tr class='center'>" +
					"\t\t\t<td>" + vessel + " " + voyage +" " + dir + "</td>" +
					"\t\t\t<td>" + departure + "</td>" +
					"\t\t\t<td>" + arrival + "</td>" +
					"\t\t\t<td>" + availability + "</td>" +
					"\t\t</tr>" +
					"\t</table>" +

					"\t<table id='summary-2'>" +
					"\t\t<tr>" +
					"\t\t\t<th>Locations</th>" +
					"\t\t\t<th>Transportation</th>" +
					"\t\t\t<th>Transit Time</th>" +
					"\t\t</tr>" +
					"\t\t";

		// The number of rows comes from fromLocationList, so each of the other three lists must be
		// at least as long.
		for (int i=0; i < fromLocationList.size(); i++){
			String rowClass = "";
			// Odd indexes get the striped class. With three rows, only the middle one is striped.
			// The other rows keep an empty class string inside the tr tag.
			if (i%2 != 0) rowClass = " class='striped'";
			str +="<tr " + rowClass + ">" +
					"<td><span class='left'>" + fromLocationList.get(i) + "</span> to <span class='right'>" + toLocationList.get(i) + "</span></td>" +
					"\t\t\t<td>" + transportaionList.get(i) + "</td>" +
					"\t\t\t<td>" + transitList.get(i) + "</td>" +
					"\t\t</tr>";
		}

		// The cutoff cells follow the header order: dry, reefer, hazardous, hazardous paperwork
		// and inland in the first table, then documentation, ITN, AMS, oversize and China booking
		// in the second.
		str += "</table></div>"+
				"<div>"+
				"<h2>Cutoff Information:</h2>"+
				"<table id='cutoff'>"+
				"\t" +
				"<tr>" +
				"\t\t\t\t\t<th>Dry Cargo Port</th>" +
				"\t\t<th>Reefer Cargo Port</th>" +
				"\t\t<th>Hazardous Cargo Port</th>" +
				"\t<th>Hazardous Paperwork</th>" +
				"\t<th>Inland Rail</th>" +
				"\t</tr>" +
				"\t" +
				"<tr class='center'>" +
				"\t<td>" + dryCutoff + "</td>" +
				"\t\t<td>" + reeferCutoff + "</td>" +
				"\t\t<td>" + hazCutoff + "</td>" +
				"\t\t\t<td>" + hazPaperCutoff + "</td>" +
				"\t\t<td>" + inlandCutoff + "</td>" +
				"</tr>" +
				"\t" +
				"</table>" +
				"<table id='cutoff-2'>" +
				"\t" +
				"<tr>" +
				"\t\t\t\t\t<th>Documentation</th>" +
				"\t\t<th>ITN</th>" +
				"\t\t\t\t\t<th>AMS</th>" +
				"\t\t\t\t\t<th>Oversize</th>" +
				"\t\t\t\t<th>China Booking</th>" +
				"\t</tr>" +
				"\t" +
				"<tr class='center'>" +
				"\t<td>" + docCutoff + "</td>" +
				"\t\t<td>" + itnCutoff + "</td>" +
				"\t\t\t<td>" + amsCutoff + "</td>" +
				"\t\t\t<td>" + oversizeCutoff + "</td>" +
				"\t\t<td>" + chinaCutoff + "</td>" +
				"</tr>" +
				"</table>";

		return str;
	}

	/**
	 * The result is the short weekday name, an optional time, and then the month/day. For example,
	 * a Friday cutoff with time 17:00 starts with "Fri 17:00", followed by the MM/dd text.
	 */
	public static String formatCutoffDate(Calendar cutoffDate, String cutoffTime) {
	    SimpleDateFormat cutOffDayOfTheWeekFormat = new SimpleDateFormat("EEE");
	    SimpleDateFormat cutOffMonthDayFormat = new SimpleDateFormat("MM/dd");
	    // A null date, from a flag that is neither D nor W, is shown as N/A. The time is ignored
	    // in that case.
	    if (cutoffDate == null ) {
	        return "N/A";
	    }
        String cutOffDateStr =  cutOffDayOfTheWeekFormat.format(cutoffDate.getTime());
		// A blank or null time is skipped, so the weekday is followed directly by the month/day.
		if (cutoffTime != null && !"".equals(cutoffTime.trim())) {
		    cutOffDateStr += " " + cutoffTime;
		}
		cutOffDateStr += " " + cutOffMonthDayFormat.format(cutoffDate.getTime());
		return cutOffDateStr;
	}
	/**
	 * Any availibility date falling on sat or sun is pushed
	 * forward to monday when weekends are not included
	 */
	public static Calendar calculateAvailabilityDate(IVSAvailability avail, Calendar arrivalDate){
		// Returns null if either input is null. Callers turn that null into TBD or -1.
		if (avail != null && arrivalDate != null){
			Calendar availableDate = (Calendar)arrivalDate.clone();
			// The day count must be a numeric string, or Integer.parseInt throws
			// NumberFormatException. The clone leaves the trip's arrival calendar unchanged.
			availableDate.add(Calendar.DAY_OF_MONTH, Integer.parseInt(avail.getAvailabilityNumDaysAfterArrival()));
			// if include weekend is false and it falls on sat/sun, push it forward to monday
			if ((Calendar.SUNDAY == availableDate.get(Calendar.DAY_OF_WEEK) || Calendar.SATURDAY == availableDate.get(Calendar.DAY_OF_WEEK) ) && "N".equals(avail.getIncludeWeekends())) {
				// Worked example: a Thursday arrival plus 2 days lands on Saturday and moves
				// forward two steps to Monday, while Sunday needs one. Cutoffs move the other way,
				// back to Friday.
				while (Calendar.MONDAY != availableDate.get(Calendar.DAY_OF_WEEK)) {
					availableDate.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			return availableDate;
		}
		return null;
	}
	/**
	 * Convert an INT day of the week into a MON-SUN description
	 */
	public static String getDayOfWeekStr(int dayOfWeek) {

		// The numbers match Calendar.SUNDAY through Calendar.SATURDAY, so a Calendar DAY_OF_WEEK
		// value can be passed in directly. Any other number gives ERR.
		if (dayOfWeek == 1) return "SUN";
		if (dayOfWeek == 2) return "MON";
		if (dayOfWeek == 3) return "TUE";
		if (dayOfWeek == 4) return "WED";
		if (dayOfWeek == 5) return "THU";
		if (dayOfWeek == 6) return "FRI";
		if (dayOfWeek == 7) return "SAT";
		return "ERR";
	}
	/**
	 * Convert an MON-SUN into its INT equivalent
	 */
	public static int getDayOfWeekInt(String dayOfWeek) {
		// The inverse of getDayOfWeekStr. Matching is exact and case-sensitive, so "mon" or
		// "Monday" return -1.
		if ("SUN".equals(dayOfWeek)) return 1;
		if ("MON".equals(dayOfWeek)) return 2;
		if ("TUE".equals(dayOfWeek)) return 3;
		if ("WED".equals(dayOfWeek)) return 4;
		if ("THU".equals(dayOfWeek)) return 5;
		if ("FRI".equals(dayOfWeek)) return 6;
		if ("SAT".equals(dayOfWeek)) return 7;
		return -1;
	}
	/**
	 * Checks whether the grid record's vessel voyage is not already in the list.
	 * @param gridRecord
	 * @return boolean
	 */
    public static boolean isGridRecordUnique(IVSGridRecord gridRecord, List<IVSGridRecord> vesselScheduleList)
    {
        // A linear scan that stops at the first match. An empty list always yields true.
        for (int i = 0; i < vesselScheduleList.size(); i++)
        {
            IVSGridRecord scheduleListElement = vesselScheduleList.get(i);

            // equals is called on the value from gridRecord, so that value must be non-null. A
            // null value in a list entry simply does not match.
            if (gridRecord.getVessvoy().equals(scheduleListElement.getVessvoy()))
            {
                logger.info("gridRecord : " + gridRecord + " already exists in vesselScheduleList...skipping");
                return false;
            }
        }

        return true;
    }
}
