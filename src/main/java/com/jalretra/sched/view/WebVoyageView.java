/*
 * Builds a list of departure–arrival pairs between two chosen ports from a voyage schedule, and
 * computes it only once. The constructor rejects schedules that are not voyage searches and wraps
 * the schedule in a VoyageView. getVoyages walks that view's beans in the order given, keeping the
 * latest departure seen at the departure port for each voyage ID and completing it when a bean of
 * the same voyage arrives at the arrival port. main runs a sample search over the next 60 days and
 * prints each pair found.
 */
package com.jalretra.sched.view;

import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.WebSchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Generates summary of voyages, indexed by voyage.
*/
public class WebVoyageView {

	private final Schedule schedule;
	private final Port departure;
	private final Port arrival;
	private final VoyageView view;
	private List voyages;

	/**
	* Creates a summary view of the voyages between two ports.
	*
	* @param schedule web schedule to summarize
	* @param departure start of voyage schedules
	* @param arrival end of voyage schedules
	*/
	public WebVoyageView(Schedule schedule, Port departure, Port arrival) {
		if (! schedule.isVoyageSearch()) {
			throw new IllegalArgumentException("Schedule must be a voyage schedule");
		}
		this.schedule = schedule;
		this.departure = departure;
		this.arrival = arrival;
		view = new VoyageView(schedule);
	}

	/**
	* Returns summary of voyages.
	*
	* @return unmodifiable list of VoyageViewBean
	*/
	public List getVoyages() {
		// The first result is cached, so later calls return the same list even if the schedule has
		// changed.
		if (voyages != null) return voyages;
		List list = new ArrayList();
		Map map = new HashMap();
		Iterator iterator = view.getVoyages().iterator();
		while (iterator.hasNext()) {
			VoyageViewBean bean = (VoyageViewBean) iterator.next();
			DepartureEvent dep = bean.getDeparture();
			ArrivalEvent arr = bean.getArrival();
			Voyage voyage = bean.getVoyage();
			// Pending departures are matched by the voyage ID's string form.
			String key = voyage.getVoyageID().toString();
			// A second departure at this port for the same voyage replaces any earlier one that
			// has not yet been matched.
			if (dep.getPort().equals(departure)) {
				VoyageViewBean vb = new VoyageViewBean();
				vb.setDeparture(dep);
				map.put(key, vb);
			}
			// This check runs after the departure check, so a bean that leaves the departure port
			// and reaches the arrival port pairs with itself at once.
			if (arr.getPort().equals(arrival)) {
				VoyageViewBean vb = (VoyageViewBean) map.get(key);
				if (vb != null) {
					vb.setArrival(arr);
					vb.setVoyage(new Voyage(voyage));
					list.add(vb);
					// Removing the matched entry means any later departure starts a new pair. An
					// arrival with no pending departure is ignored.
					map.remove(key);
				}
			}
		}
		voyages = Collections.unmodifiableList(list);
		return voyages;
	}

	public static void main(String[] args) throws Exception {
		System.err.println("Startup");
		Date startDate = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(startDate);
		// The end date is the current time plus 60 days.
		cal.add(Calendar.DAY_OF_MONTH, 60);
		Date endDate = cal.getTime();
		System.err.println("Start date: " + startDate);
		System.err.println("End date: " + endDate);
		System.err.println("Searching for web schedule");
		Schedule schedule = WebSchedule.searchVoyagesByDate(startDate, endDate);
		System.err.println("Building view of voyages from HON to LAX");
		WebVoyageView view = new WebVoyageView(schedule, Port.getPortByCode("HON"), Port.getPortByCode("LAX"));
		System.err.println("Iterating through voyages");
		Iterator iterator = view.getVoyages().iterator();
		while (iterator.hasNext()) {
			VoyageViewBean bean = (VoyageViewBean) iterator.next();
			String depPort = bean.getDeparture().getPort().getCode();
			Date depTime = bean.getDeparture().getTime();
			String arrPort = bean.getArrival().getPort().getCode();
			Date arrTime = bean.getArrival().getTime();
			String voyageID = bean.getVoyage().getVoyageID().toString();
			System.out.println(voyageID + " " + depPort + " - " + depTime);
			System.out.println("     " + arrPort + " - " + arrTime);
			System.out.println();
		}
		System.err.println("Shutdown");
	}

}
