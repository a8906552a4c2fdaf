/*
 * Holds the notes for one day at one port, keyed in a map the caller fills through getEntries. The
 * constructor cuts the date down to midnight, so equality, hashing and ordering all work on the
 * calendar day and the port.
 */
package com.jalretra.sched.notes;

import com.jalretra.sched.Port;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class ConsistsNoteDailyEntry implements Comparable {

	private Date date;
	private Port port;
	private final Map entries;
	
	/**
	 * A consists note entry, that is for a date, port, and contains many individual entries for
	 * the various configurable consists note types.  
	 * 
	 * @param date		date
	 * @param port		port
	 */
	public ConsistsNoteDailyEntry(Date date, Port port) {
		this.entries = new HashMap();
		if (date == null) {
			throw new IllegalArgumentException("must have a date for consists note entry");
		}
		if (port == null) {
			throw new IllegalArgumentException("must have a port for consists note entry");
		}
		
		// Zeroes the time fields in the default time zone, so 14:35 on a day becomes 00:00 on that
		// same day. Entries made at different hours of one day therefore compare equal.
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		this.date = cal.getTime();
		this.port = port;
	}
	
	public Date getDate() {
		return date;
	}
	
	public Port getPort() {
		return port;
	}
	
	public Map getEntries() {
		return this.entries;
	}
	
	/**
	 * Orders by day first, and by port only when the days match.
	 */
	public int compareTo(Object o) {
		ConsistsNoteDailyEntry c = (ConsistsNoteDailyEntry)o;
		
		if(getDate().equals(c.getDate())) {
			return getPort().compareTo(c.getPort());
		}
		else {
			return getDate().compareTo(c.getDate());
		}
	}
	
	public boolean equals(Object o) {
		if(!(o instanceof ConsistsNoteDailyEntry)) {
			return false;
		}
		ConsistsNoteDailyEntry c = (ConsistsNoteDailyEntry)o;
		return getDate().equals(c.getDate()) && getPort().equals(c.getPort());
	}
	
	/**
	 * Hashes on the day alone, which stays consistent with equals because equal entries share the
	 * day.
	 */
	public int hashCode() {
		return getDate().hashCode();
	}

}
