package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.TransactionError;
import com.jalretra.sched.TransactionResults;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Extends the Guam schedules to the configured island cities, stores the new records, then writes
 * the Palau board.
 */
public class PalauManager implements Constants {
	private static Logger log = Logger.getLogger(PalauManager.class);

	private static ItineraryFormatManager ifm = new ItineraryFormatManager();
	private static ItineraryManager itm = new ItineraryManager();
	
	private static final String trade = "X";
	
	
	/**
	 * Static and synchronized, so only one run proceeds at a time. Any Throwable, including an
	 * Error, is logged and reported as a TransactionError in results rather than rethrown.
	 */
	public static synchronized void process(TransactionResults results,
			Set extendedSched,
			Set tempSched) {
		
		try {
			long start;
			long end;
			long time;
			
			start = System.currentTimeMillis();
					
			extend(extendedSched, tempSched);
					
					end = System.currentTimeMillis();
					
					// Logged in whole seconds, truncated: 1999 ms logs 1.
					time = (end- start)/1000;
						
					log.info("E X T E N D ======== "+ time);
			
					start = System.currentTimeMillis();
							
					print();
					    
					end = System.currentTimeMillis();
								
					time = (end- start)/1000;
						
					log.info("P R I N T ======== "+ time);
			
				
		} catch (Throwable t) {
			log.error("Proof Failed:  " + t.getMessage());
			t.printStackTrace();
			results.add(new TransactionError("Proof failed while generating the internet schedules"));
		}
	}
	
	/**
	 * Any failure is rethrown as ResourceAccessException carrying the original message. days
	 * defaults to 56 when pdfDays.palau is absent or not an integer, as in Palau.print.
	 */
	private static void extend(Set extendedSched, Set tempSched)throws ResourceAccessException{
		//look up the data by port
		
		try {
			String s = ConfigProps.getValue("pdfDays.palau");
			
			int days = 56;
			
			try {
				days = new Integer(s).intValue();
			} catch (NumberFormatException e) {
			}
			
			
			// Both passes share extendedSched, so a record already added by the westbound pass is
			// not stored again by the eastbound pass.
			extendWestboundArrivals("GUM", trade, "Z", days, extendedSched, tempSched);
			extendEastboundDepartures("GUM", trade, "Z", days, extendedSched, tempSched);
		} catch (Throwable t) {
			log.error("exception while extending itinerary: " + t.getMessage(), t);
			
			throw new ResourceAccessException("could not extend the Palau Schedule: " + t.getMessage());
		}
	}
	
	private static void print()throws IOException, ResourceAccessException {
		Palau churro = new Palau();
		
		churro.print();
	}

	
	
	/**
	 * ARRIVALS
	 * 
	 * Extends the westbound guam arrival schedules to each configured city, using the
	 * offset of that city, and stores the new records that arrive within the duration.
	 * 
	 * @param port
	 * @param trade
	 * @param bargeTrade
	 * @param duration
	 * @param extendedSched
	 * @param tempSched
	 * @throws Exception
	 */
	private static void extendWestboundArrivals(String port,
			String trade, String bargeTrade,
			int duration,
			Set extendedSched,
			Set tempSched
			)throws Exception{
		
		
		//clear or create the set
		tempSched = Collections.synchronizedSet(
				new HashSet(10000)
			);
			
		String activeInactiveInd = "I";
		
		String tableName = itm.getInactive();
		
		
		//number of days of guam schedules to read, defaults to 90
		int offset = ifm.getOffset("X", "W", "A", "XXXX");
		
		// An offset of 0 widens the Guam read window to 90 days.
		if (offset == 0)
			offset = 90;
		
		List list = ifm.getPortCodes(trade,"W","A");
		
		List schedules = itm.getMultiScheduleByPort(port, "A", "U", offset, tableName,"W");
		
		String city = null;
		
		Iterator it = list.iterator();
		while (it.hasNext()) {
			city = (String) it.next();
			
			// Null city entries are skipped.
			if (city == null)
				continue;
			
			city = city.trim();
			
			int offsetNumber = ifm.getOffset(trade,"W","A",city);
			
			if (schedules != null) {
				
				Itinerary sched;
				
				Iterator schedIt = schedules.iterator();
				while (schedIt.hasNext()) {
					sched = (Itinerary) schedIt.next();
					
					//extend the vess/voy schedule
					Itinerary extended = itm.extendSchedule(sched, city, "Z", offsetNumber);
					
					//determine if this schedule is a date that should be included based on the
					//days passed in in the arg
					Date arrival = itm.getFirstArrivalDate(extended, duration, tableName);
					
					// Records with no arrival within duration are dropped. The id gets the arrival
					// date and trade before the add, because equality and hash depend on the id,
					// and changing it after adding would hide the record from the set.
					if (arrival != null) {
						//update the primary key with the arrival date and trade
						extended.getId().setDate(arrival);
						extended.getId().setTrade(trade);
						
						// Only records new to extendedSched go to tempSched. tempSched is written
						// and then replaced with an empty set after each city.
						if (extendedSched.add(extended)){
							tempSched.add(extended);
						}
					}
				}
				
				//write this city's new records to the database
				itm.update(tempSched);
				
				
				//clear
				tempSched = Collections.synchronizedSet(
						new HashSet(10000)
					);
				
				
			}
		}
	}
	
	
	/**
	 * DEPARTS
	 * 
	 * Extends the eastbound guam departure schedules to each configured city, using the
	 * negated offset of that city, and stores the new records.
	 * 
	 * @param port
	 * @param trade
	 * @param bargeTrade
	 * @param duration
	 * @param extendedSched
	 * @param tempSched
	 * @throws Exception
	 */
	private static void extendEastboundDepartures(String port,
			String trade, String bargeTrade,
			int duration,
			Set extendedSched,
			Set tempSched
			)throws Exception{
		
		
		//clear or create the set
		tempSched = Collections.synchronizedSet(
				new HashSet(10000)
			);
		
		
		String activeInactiveInd = "I";
		
		String tableName = itm.getInactive();
		
		
		
		List list = ifm.getPortCodes(trade,"E","D");
		
		// Unlike the westbound pass, departures are read over duration days instead of the
		// configured offset.
		List schedules = itm.getMultiScheduleByPort(port, "D", "U", duration, tableName,"E");
		
		String city = null;
		
		Iterator it = list.iterator();
		while (it.hasNext()) {
			city = (String) it.next();
			
			log.info("####################### MY EXTENDS #################################");
			
			
			
			if (city == null)
				continue;
			
			city = city.trim();
			
			log.info("get offset for " + city);
			// The configured offset is negated for departures, e.g. 3 becomes -3.
			int offsetNumber = (-1)*ifm.getOffset(trade,"E","D",city);
			
			log.info("offset found = " + offsetNumber);
			
			if (schedules != null) {
				
				Itinerary sched;
				
				Iterator schedIt = schedules.iterator();
				while (schedIt.hasNext()) {
					sched = (Itinerary) schedIt.next();
					
					//extend the vess/voy schedule
					Itinerary extended = itm.extendSchedule(sched, city, bargeTrade, offsetNumber);
					
					
					// Unlike arrivals, these records keep the id produced by extendSchedule, with
					// no date filter.
					if (extendedSched.add(extended)){
						tempSched.add(extended);
					}
					
				}
				
				//write this city's new records to the database
				itm.update(tempSched);
				
				//clear
				tempSched = Collections.synchronizedSet(
						new HashSet(10000)
					);
				
			}
		}
	}
}
