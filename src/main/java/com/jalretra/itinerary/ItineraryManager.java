package com.jalretra.itinerary;

import com.jalretra.ResourceAccessException;
import com.jalretra.dao.DAOException;
import com.jalretra.itinerary.dao.ItineraryDAO;
import com.jalretra.sched.ConfigProps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

 public class ItineraryManager implements Constants {

	private static Logger log = Logger.getLogger(ItineraryManager.class);
	/**
	 * Shared instance for methods that do not create their own ItineraryFormatManager.
	 */
	private static ItineraryFormatManager ifm  = new ItineraryFormatManager();
	
	/**
	 * Writes the given itineraries into the inactive table, leaving the active table untouched.
	 */
	public void update(Set itinerary) throws ResourceAccessException {
		ItineraryDAO dao = new ItineraryDAO();
		try{
			String inactiveTable = dao.getInactiveTable();
			try {
				dao.makePersistent(itinerary, inactiveTable);
			} catch (DAOException daoEX) {
				// A batch failure is not reported. It switches to row-by-row inserts into the same
				// inactive table, which only throw once too many rows fail.
				updateSingle(itinerary, inactiveTable);
			}
		} catch (DAOException e) {
			log.error("data persistence error: "+e.getMessage(), e);
			throw new ResourceAccessException(e);
		}
	}    

	public void load(Set itinerary) throws ResourceAccessException {
		ItineraryDAO dao = new ItineraryDAO();
		try {
			String inactive = dao.getInactiveTable();
			// With no inactive table, the load is skipped silently.
			if (inactive==null) return;
			
			// The inactive table is emptied and then checked for zero rows before loading. A load
			// over leftover rows would mix old and new itineraries.
			dao.truncateTable(inactive);
			int cnt = dao.countRows(inactive);
			if (cnt > 0) {
				log.error("Truncate did not complete successfully!");
				throw new DAOException("truncate failed....");
			}
			try {
				dao.makePersistent(itinerary, inactive);
			} catch (DAOException daoEx) {
				updateSingle(itinerary, inactive);
			} 
		} catch (DAOException e) {
			// A DAOException, including the failed-truncate check above, is rethrown with its
			// message only. Any other exception is wrapped whole.
			log.error("data persistence error: "+e.getMessage(), e);
			throw new ResourceAccessException(e.getMessage());
		} catch (Exception e) {
			log.error("error loading itinerary: "+e.getMessage(), e);
			throw new ResourceAccessException(e);
		}
	}
	
	/**
	 * Fallback used when a batch insert fails. Each itinerary is inserted on its own, and rows
	 * already present in tableName are skipped, so rerunning over a partly written set does not
	 * duplicate them. Failures are counted, not rethrown, until the count passes the threshold.
	 */
	private void updateSingle(Set itinerary, String tableName) throws DAOException {
		log.error("Switching to single update mode....");
		ItineraryDAO dao = new ItineraryDAO();
		Itinerary vo = null;
		int errors=0;
		
		for (Iterator it=itinerary.iterator(); it.hasNext(); ) {
			vo = (Itinerary) it.next();
			try {
				// Errors from exists() land in the same catch and count toward the threshold, just
				// like failed inserts.
				if (!exists(vo.getId(), tableName)) 
					dao.makePersistent(vo);
			} catch (Exception e) {
				errors++;
				log.info("Failed to insert "+vo.getId());
				// The threshold is read again on every failure. If "hibernateErrors" is missing or
				// not a number, Integer.parseInt throws NumberFormatException and the default of
				// 50 stays.
				int threshHold = 50;
				try {
					String s = ConfigProps.getValue("hibernateErrors");
					threshHold = Integer.parseInt(s);
				} catch (NumberFormatException nfe) {}
				// The check is strictly greater, so with the default the 51st failure aborts the
				// run. Rows inserted before that point remain.
				if (errors>threshHold) {
					throw new DAOException("Too many failed inserts to continue: "+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Synchronized only on this instance. Activation is attempted only while an inactive table
	 * exists.
	 */
	public synchronized void activateTable() throws ResourceAccessException {
		ItineraryDAO dao = new ItineraryDAO();
		try {
			String inactive = dao.getInactiveTable();
			if (inactive!=null) dao.activateTable();
		} catch (DAOException e) {
			log.error("data persistence error: "+e.getMessage(), e);
			throw new ResourceAccessException(e);
		}
	}
	
	public String getInactive() throws ResourceAccessException {
		String inactive=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			inactive = dao.getInactiveTable();
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return inactive;
	}
	
	public Date lastModified(String tableName) throws ResourceAccessException {
		Date modified=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			modified = dao.lastModified(tableName);
			log.info("lastModified "+modified);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return modified;
	}
	
	public String getActive() throws ResourceAccessException {
		String active=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			active = dao.getActiveTable();
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return active;
	}
	
	public List getScheduleByVessel(String vessel,String voyage,String direction,String arrivalDepartureInd,
			String cityCode, String tableName) throws ResourceAccessException {
		List list = null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getScheduleByVessel(vessel, voyage, direction, arrivalDepartureInd, cityCode, tableName);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
 	/**
	 * returns whether the itinerary with the given id is already stored in the given table
	 * 
	 * @param id
	 * @param tableName
	 * @return 
	 * @throws ResourceAccessException
	 */
	public boolean exists(ItineraryID id, String tableName) throws ResourceAccessException {
		ItineraryDAO dao = new ItineraryDAO();
		int cnt = dao.exists(id.getVesselCode(), id.getVoyageNumber(), id.getVoyageDirection(), 
				id.getCityCode(), id.getArrivalDepartureInd(), id.getDate(), id.getTrade(), tableName);
		// Any non-zero count means the itinerary is present.
		return (cnt!=0);
	}
	
	public List getScheduleByVessel(String vessel, int days,String arrivalDepartureInd,
			String cityCode, String tableName, int offset) throws ResourceAccessException {
		List list = null;
		ItineraryDAO dao = new ItineraryDAO();
		GregorianCalendar gc = new GregorianCalendar();
		// The window runs from offset days ago to days after today. With offset=3 and days=10,
		// start is today-3, and end is start+13, which is today+10.
		gc.add(Calendar.DAY_OF_MONTH, (-1)*offset);
		Date start = gc.getTime();
		gc.add(Calendar.DAY_OF_MONTH, (days+offset));
		Date end = gc.getTime();
		try {
			list = dao.getScheduleByVessel(vessel, start, end, arrivalDepartureInd, cityCode, tableName);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}

	
	public Date getDateByVessel(String vessel, String voyage, String direction, String arrivalDepartureInd,
			String cityCode,String tableName) throws ResourceAccessException {
		Date date=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			date =  dao.getDateByVessel(vessel,  voyage, direction, arrivalDepartureInd ,cityCode,tableName);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;
		
	}

	public Date getExtendedDateByVessel(String vessel, String voyage, String direction,String arrivalDepartureInd,
			String cityCode,String tableName) throws ResourceAccessException {
		Date date=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			date =  dao.getExtendedDateByVessel(vessel,  voyage, direction, arrivalDepartureInd ,cityCode,tableName);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;
		
	}

	public boolean isNeighborIsland(String port) throws ResourceAccessException {
		boolean neighborIsland=false;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			neighborIsland =  dao.isNeighborIsland(port);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return neighborIsland;		
	}
	
	
	public Date getPureDateByVessel(String vessel, String voyage, String direction, String arrivalDepartureInd, 
			String cityCode,String tableName) throws ResourceAccessException {
		Date date=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			date =  dao.getPureDateByVessel(vessel,  voyage, direction, arrivalDepartureInd ,cityCode,tableName);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;
		
	}

	
	public Date getMultiTradeDateByVessel(String vessel, String voyage, String direction,String arrivalDepartureInd, 
			String cityCode,String tableName) throws ResourceAccessException {
		Date date=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			date =  dao.getDateByVessel(vessel,  voyage, direction, arrivalDepartureInd ,cityCode,tableName);
			// With no date for MHT or SPE, the lookup is retried once at OAK or LAX respectively.
			// Other ports return null.
			if (date == null) {
				String newPort = cityCode;
				boolean tryAgain=false;
				if ("MHT".equals(cityCode)) {
					newPort = "OAK";
					tryAgain=true;
				} else if ("SPE".equals(cityCode)) {
					newPort = "LAX";
					tryAgain=true;
				}
				if (tryAgain) {
					date = getDateByVessel(vessel,  voyage, direction, arrivalDepartureInd, newPort, tableName);
				}
			}
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;
	}



	public Date getMultiTradeDateByVesselAndTrade(String vessel, String voyage, String direction,String arrivalDepartureInd, 
			String cityCode,String trade, String tableName) throws ResourceAccessException {
		Date date=null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			List list = dao.getDatesByVessel(vessel,  voyage, direction, arrivalDepartureInd ,cityCode,tableName);
			if (list!=null) {
				Iterator it = list.iterator();
				Itinerary sched;
				boolean found=false;
				// Takes the date of the first row whose trade matches, in DAO order. A null trade
				// throws, and that is wrapped as a ResourceAccessException.
				while (it.hasNext() && (!found)) {
					sched = (Itinerary) it.next();
					if (trade.equals(sched.getId().getTrade())) {
						date = sched.getId().getDate();
						found=true;
					}
				}
			}
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;
	}


	/**
	 * takes an itinerary as input and returns an extended version of it as 
	 * indicated by the parameters provided as input to this method
	 * 
	 * @param itinerary - schedule to be extended to the city
	 * @param cityCode - city to which the itinerary will be extended
	 * @param trade 
	 * @param offset - number of days to extend the schedule
	 * @return - the extended schedule
	 * @throws ResourceAccessException
	 */
	public Itinerary extendSchedule(Itinerary itinerary, String cityCode, String trade, 
			int offset) throws ResourceAccessException {
		// A negative offset moves the date earlier. For example, -3 moves June 10 to June 7.
		Itinerary extended = (Itinerary) itinerary.clone();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(extended.getId().getDate());
		gc.add(Calendar.DAY_OF_MONTH, offset);
		extended.getId().setCityCode(cityCode);
		extended.getId().setDate(gc.getTime());
		extended.getId().setTrade(trade);		
		extended.setTimestamp(new Date());
		extended.setOffset("Y");
		// The city being extended from is kept as the city leg of the new itinerary.
		extended.setCityLeg(itinerary.getId().getCityCode());
		extended.setInetInd(itinerary.getInetInd());
		extended.setBkngInd(itinerary.getBkngInd());
		return extended;
	}
	
	/**
	 * takes an itinerary as input & returns an extended version of it as indicated by 
	 * the parameters provided as input; additionally, the date of the returned schedule 
	 * is moved forward while its day of the week is before the passed in day
	 * 
	 * @param itinerary - schedule to be extended to the city
	 * @param cityCode - city to which the itinerary will be extended
	 * @param trade 
	 * @param offset - not used
	 * @param day - target day of the week
	 * @param cutoff - not used
	 * @return - the extended schedule
	 * @throws ResourceAccessException
	 */	
	public Itinerary extendScheduleToDay(Itinerary itinerary, String cityCode, String trade, 
			int offset, int day, int cutoff) throws ResourceAccessException {
		Itinerary extended = (Itinerary) itinerary.clone();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(extended.getId().getDate());
		// Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, and the date only moves forward
		// within the same week. A Tuesday (3) with day=5 moves two days to Thursday. A Friday (6)
		// with day=5 stays on Friday.
		if (gc.get(Calendar.DAY_OF_WEEK)!=day) {
			while (gc.get(Calendar.DAY_OF_WEEK)<day) {
				gc.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		extended.getId().setCityCode(cityCode);
		extended.getId().setDate(gc.getTime());
		extended.getId().setTrade(trade);		
		extended.setTimestamp(new Date());
		extended.setOffset("Y");
		extended.setCityLeg(itinerary.getId().getCityCode());
		extended.setInetInd(itinerary.getInetInd());
		extended.setBkngInd(itinerary.getBkngInd());
		return extended;
	}
	
	public List getScheduleByPort(String cityCode, String arrivalDepartureInd, 
			String trade, int days,String activeInactiveInd,String direction) throws ResourceAccessException {
		List list = null;
		// Default look-back of 7 days, replaced by "schedStartOffset" when it parses as an
		// integer.
		int offset = 7;
		try {	//	set default if configProp does not exist
			String s=ConfigProps.getValue("schedStartOffset");
			offset = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getScheduleByPort( cityCode,  arrivalDepartureInd, 
					 trade, start, end, activeInactiveInd,direction);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
	public List getMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
			String trade, int days,String tableName, String direction) throws ResourceAccessException {
		List list = null;
		int offset = 7;
		try {
			String s=ConfigProps.getValue("schedStartOffset");
			offset = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getMultiScheduleByPort( cityCode,  arrivalDepartureInd, 
					 trade, start, end, tableName,direction);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
	public List getMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
			String trade, int days, String tableName, String direction, int offset) throws ResourceAccessException {
		List list = null;
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getMultiScheduleByPort( cityCode,  arrivalDepartureInd, 
					 trade, start, end, tableName,direction);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
	public List getMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
			List trade, int days, String tableName, String direction, int offset) throws ResourceAccessException {
		List list = null;
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getMultiScheduleByPort( cityCode,  arrivalDepartureInd, 
					 trade, start, end, tableName,direction);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}	
   
	public List getMultiSchedule(String cityCode, String arrivalDepartureInd,
			String trade, int days,String tableName, String direction) throws ResourceAccessException {
		List list = null;
		// Default look-back of 14 days, replaced by "mltStartOffset" when it parses as an integer.
		int offset = 14;
		try {
			String s=ConfigProps.getValue("mltStartOffset");
			offset = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getMultiSchedule(cityCode, arrivalDepartureInd, 
					 trade, start, end, tableName, direction);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
	
	public List getUniSchedule(String cityCode, String arrivalDepartureInd,
			String trade, int days,String tableName, String direction) throws ResourceAccessException {
		List list = null;
		// Default look-back of 14 days, replaced by "uniStartOffset" when it parses as an integer.
		int offset  = 14;
		try {
			String s=ConfigProps.getValue("uniStartOffset");
			offset = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getUniSchedule(cityCode, arrivalDepartureInd, 
					 trade, start, end, tableName,direction);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}	
   
	public List getExtendedScheduleByPort(String cityCode, String arrivalDepartureInd, 
			String trade, int days,String activeInactiveInd,String direction) throws ResourceAccessException {
		List list = null;
		ItineraryFormatManager ifm = new ItineraryFormatManager();
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		// A configured offset of 0 falls back to 28 days. The window reaches that many days back
		// and also past the requested span. With days=30, it runs from now-28 to now+58.
		int offsetNumber = ifm.getOffset(trade,"X", "X", cityCode);
		if (offsetNumber==0) offsetNumber=28;
		gcStart.add(Calendar.DAY_OF_MONTH, -offsetNumber);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days+offsetNumber);
		Date end = gcEnd.getTime();
		
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getScheduleByPort( cityCode,  arrivalDepartureInd, 
					 trade, start, end, activeInactiveInd,direction);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
	/**
	 * gets extended schedule information from the give table
	 * 
	 * @param cityCode
	 * @param arrivalDepartureInd
	 * @param trade
	 * @param days
	 * @param activeInactiveInd
	 * @param direction
	 * @param tableName
	 * @return
	 * @throws ResourceAccessException
	 */
	public List getExtendedScheduleByPortMT(String cityCode, String arrivalDepartureInd, 
			String trade, int days,String activeInactiveInd,String direction,String tableName) throws ResourceAccessException {
		List list = null;
		ItineraryFormatManager ifm = new ItineraryFormatManager();
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		int offsetNumber = ifm.getOffset(trade,"X", "X", cityCode);
		if (offsetNumber==0) offsetNumber=28;
		gcStart.add(Calendar.DAY_OF_MONTH, -offsetNumber);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, days+offsetNumber);
		Date end = gcEnd.getTime();
		
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getScheduleByPortMT( cityCode,  arrivalDepartureInd, 
					 trade, start, end, activeInactiveInd,direction,tableName);
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
	/**
	 * Returns at most one itinerary per non-null date, namely the first one the query yields. Null
	 * dates are skipped, so list positions need not match array positions. Any failure aborts the
	 * whole call.
	 */
	public List getScheduleByPort(String cityCode, String direction, 
			String arrivalDepartureInd, String trade, String offsetTrade, 
			Date[] dates, String tableName) throws ResourceAccessException {
		List list = new ArrayList();
		ItineraryDAO dao = new ItineraryDAO();
		for (int i = 0; i < dates.length; i++) {
			try {
				Date date = dates[i];
				if (date!=null) {
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(date);
					int offsetNumber = ifm.getOffset(offsetTrade, direction, arrivalDepartureInd, cityCode);				
					// For departures the port offset is subtracted from the date. Otherwise it is
					// added.
					if ("D".equals(arrivalDepartureInd)) 
						offsetNumber=-offsetNumber;
					gc.add(Calendar.DAY_OF_MONTH, offsetNumber);
					Date start = gc.getTime();
					// The search runs 84 days (12 weeks) from the shifted start date.
					gc.add(Calendar.DAY_OF_MONTH, 84);
					Date end = gc.getTime();
					List schedules = dao.getScheduleByDate(cityCode, arrivalDepartureInd, trade, start, end, direction, tableName);
					if (schedules!=null) {
						Iterator it = schedules.iterator();
						if (it.hasNext()) {
							Itinerary itinerary = (Itinerary) it.next();
							list.add(itinerary);
						}
					}
				}
			} catch (Exception e) {
				throw new ResourceAccessException(e);
			}
		}
		return list;
	}

	/**
	 * The offset comes from offsetPort, not cityCode, and is always subtracted, whatever the leg.
	 * The window is then 90 days long.
	 */
	public List getMultiScheduleByPort(String cityCode, String offsetPort, String direction, 
			String arrivalDepartureInd, String[] trades, String offsetTrade, Date[] dates, String tableName) throws ResourceAccessException {
		List list = new ArrayList();
		ItineraryDAO dao = new ItineraryDAO();
		for (int i = 0; i < dates.length; i++) {
			try {
				Date date = dates[i];
				if (date!=null) {
					GregorianCalendar gc = new GregorianCalendar();
					int offsetNumber = ifm.getOffset(offsetTrade, direction, 
													arrivalDepartureInd, offsetPort);
					gc.setTime(date);
					gc.add(Calendar.DAY_OF_MONTH, -offsetNumber);
					Date start = gc.getTime();
					gc.add(Calendar.DAY_OF_MONTH, 90);
					Date end = gc.getTime();
					List schedules = dao.getMultiScheduleByDate(cityCode, 
															arrivalDepartureInd,															
															trades, start, end, direction, tableName);
					if (schedules!=null) {
						Iterator it = schedules.iterator();
						if (it.hasNext()) {
							Itinerary itinerary = (Itinerary) it.next();
							list.add(itinerary);
						}
					}
				}
			} catch (Exception e) {
				throw new ResourceAccessException(e);
			}
		}
		return list;
	}
	
	public List getMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
			String trade, Date start, Date end, String tableName, String direction) 
			throws ResourceAccessException {
		List list = new ArrayList();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getMultiScheduleByPort(cityCode, arrivalDepartureInd, 
															trade, start, end, tableName,direction);
		} catch (DAOException e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}
	
	public List getPureMultiScheduleByPort(String cityCode, String arrivalDepartureInd, 
			String trade, Date start, Date end, String tableName, String direction) 
			throws ResourceAccessException {
		List list = new ArrayList();
		ItineraryDAO dao = new ItineraryDAO();
		try {
			list = dao.getPureMultiScheduleByPort(cityCode, arrivalDepartureInd, trade, start, end, tableName,direction);
		} catch (DAOException e) {
			throw new ResourceAccessException(e);
		}
		return list;
	}	
	
	/**
	 * obtains a map, keyed by date index, of up to two Itinerary objects for the specified 
	 * port, leg and trade; for each index the vessels between that date and the next date 
	 * of the array are looked up (a week after the date if there is no next date)
	 * 
	 * @param cityCode
	 * @param arrivalDepartureInd
	 * @param trade
	 * @param dates
	 * @param direction
	 * @param tableName
	 * @return
	 * @throws ResourceAccessException
	 */
	public Map getMultiScheduleByDates(String cityCode, String arrivalDepartureInd, 
			String trade, Date[] dates, String direction, String tableName) throws ResourceAccessException {
		// Each key is the Integer index of a date. Its value is an array of length 2 holding up to
		// the first two itineraries found, with unused slots left null. An empty dates array gives
		// an empty map.
		Map map = new HashMap();
		if (dates.length==0) 
			return map;
		ItineraryDAO dao = new ItineraryDAO();
		for (int i = 0; i < dates.length-1; i++) {
			Date start = dates[i];
			Date end = dates[i+1];
			if (start==null) {
				// A null date still gets an entry with an all-null array.
				map.put(new Integer(i), new Itinerary[2]);
			} else {
				if (end==null) {
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(start);
					gc.add(Calendar.DAY_OF_MONTH, 7);
					end = gc.getTime();
				}
				List schedules = dao.getScheduleByDate(cityCode, arrivalDepartureInd, trade, start, end, direction, tableName);
				if (schedules!=null) {
					Iterator it = schedules.iterator();
					int cnt = 0;
					Itinerary[] itineraries = new Itinerary[2];
					while (it.hasNext() && (cnt<2)) {
						itineraries[cnt] = (Itinerary) it.next();
						cnt++;
					}
					// When the query returns null, no key is stored for this index.
					map.put(new Integer(i), itineraries);
				}
			}
		}
		// The last date has no following date, so its window is always one week.
		Date start = dates[dates.length-1];
		Itinerary[] itineraries = new Itinerary[2];
		if (start!=null) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(start);
			gc.add(Calendar.DAY_OF_MONTH, 7);
			Date end = gc.getTime();
			List schedules = dao.getScheduleByDate(cityCode, arrivalDepartureInd, trade, start, end, direction, tableName);
			if (schedules!=null) {
				Iterator it = schedules.iterator();
				int cnt = 0;
				while (it.hasNext() && (cnt<2)) {
					itineraries[cnt] = (Itinerary) it.next();
					cnt++;
				}
				map.put(new Integer(dates.length-1), itineraries);
			}
		} else {
			map.put(new Integer(dates.length-1), itineraries);
		}
		return map;
	}	
	
	/**
	 * obtains a list of Itinerary objects for the specified port, leg and trade;
	 * for each date of the dates array the first vessel within a week from that 
	 * date is returned
	 * 
	 * @param cityCode
	 * @param arrivalDepartureInd
	 * @param trade
	 * @param dates
	 * @param direction
	 * @param tableName
	 * @return
	 * @throws ResourceAccessException
	 */
	public List getScheduleByDates(String cityCode, String arrivalDepartureInd, 
			String trade, Date[] dates, String direction, String tableName) throws ResourceAccessException {
		List list = new ArrayList();
		ItineraryDAO dao = new ItineraryDAO();
		for (int i = 0; i < dates.length; i++) {
			Date start = dates[i];
			if (start!=null) {
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTime(start);
				gc.add(Calendar.DAY_OF_MONTH, 7);
				Date end = gc.getTime();
				List schedules = dao.getScheduleByDate(cityCode, arrivalDepartureInd, trade, start, end, direction, tableName);
				if (schedules!=null) {
					Iterator it = schedules.iterator();
					if (it.hasNext()) {
						list.add((Itinerary) it.next());
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * takes an Itinerary, a duration & a tableName as parameters and, by using the passed
	 * in duration parameter as the length of the search time, returns the first date that
	 * any vessel arrives into the Itinerary's city code city. This date must be in the future 
	 * from the itinerary's date perspective
	 * 
	 * @param itinerary
	 * @param duration
	 * @param tableName
	 * @return
	 * @throws ResourceAccessException
	 */
	public Date getFirstArrivalDate(Itinerary itinerary, int duration, String tableName) throws ResourceAccessException {
		Date date = null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			String city = itinerary.getId().getCityCode();
			String leg = itinerary.getCityLeg();
			String trade = itinerary.getId().getTrade();
			Date start = itinerary.getId().getDate();
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(start);
			gc.add(Calendar.DAY_OF_MONTH, duration);
			Date end = gc.getTime();
			// The ybInd flag is always false on this path.
			List list = dao.getFirstArrivalDate(city, leg, trade, start, end, tableName,false);
			if (list!=null) {
				Iterator it = list.iterator();
				if (it.hasNext()) {
					date = (Date) it.next();
				}
			}
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;
	}
	
	/**
	 * returns whether or not a trade is a bound of the patricular vessel/voyage
	 * 
	 * @param vessel
	 * @param voyage
	 * @param trade
	 * @return
	 * @throws ResourceAccessException
	 */
	public boolean isTradeBound(String vessel, String voyage, String trade) throws ResourceAccessException {
		boolean tradeBound = false;
		ItineraryDAO dao = new ItineraryDAO();
		int cnt=-1;
		try {
			cnt = dao.getTradeCount(vessel, voyage, trade);
			tradeBound = (cnt>0);
		} catch (DAOException e) {
			// The DAOException is replaced by a fixed message, so its cause is not passed on.
			throw new ResourceAccessException("unable to select trade info from china vessel table");
		}
		return tradeBound;
	}
	
	/**
	 * returns whether the vessel/voyage in question is guam bound ('U');
	 * 
	 * @param vessel
	 * @param voyage
	 * @return
	 * @throws ResourceAccessException
	 */
	public boolean isGuamBound(String vessel, String voyage) throws ResourceAccessException {
		return isTradeBound(vessel,voyage,"U");
	}
	
	/**
	 * returns whether the vessel/voyage in question is honolulu bound ('H');
	 * 
	 * @param vessel
	 * @param voyage
	 * @return
	 * @throws ResourceAccessException
	 */
	public boolean isHonoBound(String vessel, String voyage) throws ResourceAccessException {
		return isTradeBound(vessel, voyage, "H");
	}
	
	/**
	 * takes an Itinerary, a duration & a tableName as parameters and, by using the passed
	 * in duration parameter as the length of the search time, returns the first date that
	 * any vessel arrives into the Itinerary's city code city on any of the vessel's trades. 
	 * This date must be in the future from the itinerary's date perspective
	 * 
	 * @param itinerary
	 * @param duration
	 * @param tableName
	 * @return
	 * @throws ResourceAccessException
	 */
	public Date getFirstMultiTradeArrivalDate(Itinerary itinerary, int duration, String tableName) throws ResourceAccessException {
		Date date = null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			String city = itinerary.getId().getCityCode();
			String leg = itinerary.getCityLeg();
			String trade = itinerary.getId().getTrade();
			Date start = itinerary.getId().getDate();
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(start);
			gc.add(Calendar.DAY_OF_MONTH, duration);
			Date end = gc.getTime();
			// "U" and "H" are used only when the vessel has no trade list. A non-null but empty
			// list leaves an empty trades array.
			String[] trades = {"U","H"};
			List tradeList = dao.getMultiTradeCodes(itinerary.getId().getVesselCode());
			if (tradeList!=null) {
				Iterator it = tradeList.iterator();
				// The array is sized from the list, and the bound check keeps the copy inside it.
				trades = new String[tradeList.size()];
				int i=0;
				while (it.hasNext() && (i<tradeList.size())) {
					trades[i++] = (String) it.next();
				}
			}
			List list = dao.getFirstMultiTradeArrivalDate(city, leg,trades, start, end, tableName,false);
			if (list!=null) {
				Iterator it = list.iterator();
				if (it.hasNext()) {
					date = (Date) it.next();
				}
			}
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;		
	}
	
	/**
	 * returns the first possible date that any vessel arriving on the specified
	 * trade will land in the given city with the given leg 
	 * 
	 * @param city
	 * @param leg
	 * @param trade
	 * @param start - date to start searching from
	 * @param end - date to end search at
	 * @param tableName
	 * @param ybInd
	 * @return
	 * @throws ResourceAccessException
	 */
	public Date getFirstArrivalDate(String city, String leg, String trade, 
		Date start, Date end, String tableName, boolean ybInd) throws ResourceAccessException {
			Date date = null;
			// A null start returns null without querying.
			if (start==null) return date;
			ItineraryDAO dao = new ItineraryDAO();
			try {
				List list = dao.getFirstArrivalDate(city, leg, trade, start, end, tableName, ybInd);
				if (list!=null) {
					Iterator it = list.iterator();
					if (it.hasNext()) 
						date = (Date) it.next();
				}
			} catch (Exception e) {
				throw new ResourceAccessException(e);
			}
			return date;			
		}
	
	public Date getFirstDepartureDate(Itinerary itinerary, int duration, String tableName) throws ResourceAccessException {
		Date date = null;
		ItineraryDAO dao = new ItineraryDAO();
		try {
			String city = itinerary.getId().getCityCode();
			String leg = itinerary.getCityLeg();
			String trade = itinerary.getId().getTrade();
			Date start = itinerary.getId().getDate();
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(start);
			gc.add(Calendar.DAY_OF_MONTH, duration);
			Date end = gc.getTime();
			List list = dao.getFirstDepartureDate(city, leg,
					trade, start, end, tableName);
			if (list!=null) {
				Iterator it = list.iterator();
				if (it.hasNext()) {
					date = (Date) it.next();
				}
			}
		} catch (Exception e) {
			throw new ResourceAccessException(e);
		}
		return date;
	}
	
	/**
	 * extends the schedules of the given port to Portland (PDX) and stores 
	 * the ones not yet contained in extendedSched
	 * 
	 * @param port
	 * @param trade
	 * @param direction
	 * @param arrivalDepartureInd
	 * @param duration
	 * @param extendedSched
	 * @param tempSched
	 * @throws Exception
	 */
	public void extendPortland(String port, String trade, String direction, String arrivalDepartureInd, int duration,
			Set extendedSched, Set tempSched) throws Exception {
		// The tempSched argument is replaced by a new local set here, so the caller's set is never
		// filled. Only extendedSched is shared with the caller. It carries de-duplication across
		// calls, so a schedule already added by an earlier call is not persisted again.
		tempSched = Collections.synchronizedSet(new HashSet(10000));
		List schedules = getExtendedScheduleByPort(port, arrivalDepartureInd, trade, duration, 
				"I", direction);
		if (schedules!=null) {
			int offsetNumber = ifm.getOffset(trade,direction, arrivalDepartureInd, "PDX");
			if ("D".equals(arrivalDepartureInd)) offsetNumber=-offsetNumber;
			Iterator schedIt = schedules.iterator();
			while (schedIt.hasNext()) {
				Itinerary sched = (Itinerary) schedIt.next();
				Itinerary extended = extendSchedule(sched,"PDX",
						sched.getId().getTrade(),offsetNumber);
				// Set.add returns false for an itinerary that extendedSched already holds as an
				// equal element, so only newly seen extensions are queued for update.
				if (extendedSched.add(extended))
					tempSched.add(extended);
			}
			update(tempSched);
			tempSched = Collections.synchronizedSet(new HashSet(10000));
		}
	}	
	
	/**
	 * Schedules are read at the leg city and copied to port. Nothing is de-duplicated across
	 * calls, so every extension is passed to update.
	 */
	public void extendPort(String port, String leg, String trade, String direction, String arrivalDepartureInd, int duration) throws Exception {
		List schedules = getExtendedScheduleByPort(leg, arrivalDepartureInd, trade, duration, 
				"I", direction);
		
		int offsetNumber = ifm.getOffset(trade,direction, arrivalDepartureInd, port);
		// Departures are shifted back by the port offset, arrivals forward.
		if ("D".equals(arrivalDepartureInd)) offsetNumber=-offsetNumber;
		
		if (schedules!=null) {
			Set extendedSched = new HashSet();
			Iterator schedIt = schedules.iterator();
			while (schedIt.hasNext()) {
				Itinerary sched = (Itinerary) schedIt.next();
				Itinerary extended = extendSchedule(sched,port,
						sched.getId().getTrade(),offsetNumber);
				extendedSched.add(extended);
			}
			update(extendedSched);
		}
	}
	
	/**
	 * extends all vessels of the given trade departing from the port specified as 
	 * parameter of this method to the intermodal ports of direction W
	 * 
	 * @param port
	 * @param trade
	 * @param duration
	 * @throws Exception
	 */
	public void extendUniTradeIntermodal(String port, String trade, 
			int duration, Set extendedSched,
			Set tempSched) throws Exception {
		// As in extendPortland, the tempSched argument is replaced locally. Only extendedSched is
		// shared with the caller.
		tempSched = Collections.synchronizedSet(new HashSet(10000));
		ItineraryFormatManager ifm = new ItineraryFormatManager();
		List list = ifm.getPortCodes("I", "W", "D");
		// The look-back for the search window uses the "XXXX" offset entry. Per-city offsets are
		// looked up separately below.
		int offset = ifm.getOffset("I", "W", "D", "XXXX");
		
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, duration);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		// The source schedules are read from the current inactive table, the one being loaded.
		List schedules = dao.getUniSchedule(port, "D", trade, start, end, getInactive(), "W");
		
		for (Iterator it=list.iterator(); it.hasNext(); ) {
			String city = (String) it.next();
			if (city==null) continue;
			city = city.trim();
			int offsetNumber = ifm.getOffset("I", "W", "D", city);
			if (schedules!=null) {
				Iterator schedIt = schedules.iterator();
				while (schedIt.hasNext()) {
					Itinerary sched = (Itinerary) schedIt.next();
					
					// Each schedule costs one trade-count query per intermodal city, and only
					// vessel/voyages bound for trade are extended.
					if (isTradeBound(sched.getId().getVesselCode(), 
							sched.getId().getVoyageNumber(), trade)) {					
						Itinerary extended = extendSchedule(sched,city,
								"I",-offsetNumber);
						if (extendedSched.add(extended))
							tempSched.add(extended);
					}
				} 
				// The queued extensions are written after every city, not once at the end. A
				// failure therefore leaves the earlier cities persisted.
				update(tempSched);  // dont wait to insert
				tempSched = Collections.synchronizedSet(new HashSet(10000));
			}
		}
	}
	
	/**
	 * extends all vessels of the given trade from the port specified as parameter 
	 * of this method to the intermodal ports of the given direction
	 * 
	 * @param port
	 * @param trade
	 * @param duration
	 * @throws Exception
	 */
	public void extendIntermodal(String port, String trade, 
			int duration, String direction, String arriveDeparture, Set extendedSched,
			Set tempSched) throws Exception {
		tempSched = Collections.synchronizedSet(new HashSet(10000));
		ItineraryFormatManager ifm = new ItineraryFormatManager();
		List list = ifm.getPortCodes("I", direction, arriveDeparture);
		int offset = ifm.getOffset("I", direction, arriveDeparture, "XXXX");
		
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, duration);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		List schedules = dao.getScheduleByPort(port, arriveDeparture, trade, start, end, "I", direction);
		
		for (Iterator it=list.iterator(); it.hasNext(); ) {
			String city = (String) it.next();
			if (city==null) continue;
			city = city.trim();
			int offsetNumber = ifm.getOffset("I", direction, arriveDeparture, city);
			// Eastbound arrivals flip the sign. Combined with the negation passed to
			// extendSchedule, an offset of 3 moves the date 3 days later, while every other
			// combination moves it 3 days earlier.
			if ("E".equals(direction) && ("A".equals(arriveDeparture)))
				offsetNumber*=-1;
			if (schedules!=null) {
				Iterator schedIt = schedules.iterator();
				while (schedIt.hasNext()) {
						Itinerary sched = (Itinerary) schedIt.next();
					Itinerary extended = extendSchedule(sched,city,
							"I",-offsetNumber);
					if (extendedSched.add(extended))
						tempSched.add(extended);
				}
			}
		}
		// Here all cities are written in one update after the loop.
		update(tempSched);
		tempSched = Collections.synchronizedSet(new HashSet(10000));
	}	
	
	/**
	 * extends all vessels of the given trade departing from the port specified as 
	 * parameter of this method to the intermodal ports of direction W
	 * 
	 * @param port
	 * @param trade
	 * @param duration
	 * @throws Exception
	 */
	public void extendIntermodal(String port, String trade, 
			int duration, Set extendedSched,
			Set tempSched) throws Exception {
		extendIntermodal(port, trade, duration, "W", "D", extendedSched, tempSched);
	}	
	
	/**
	 * extends all multi trade vessels departing from the port specified as parameter 
	 * of this method to the intermodal ports of direction W; only vessel/voyages that 
	 * are bound for the given trade are extended
	 * 
	 * @param port
	 * @param trade
	 * @param duration
	 * @throws Exception
	 */
	public void extendMultiTradeIntermodal(String port, String trade, int duration) 
	throws Exception {
		extendMultiTradeIntermodal(port, trade, duration, "W", "D");
	}
	
	/**
	 * extends all multi trade vessels from the port specified as parameter of this 
	 * method to the intermodal ports of the given direction; only vessel/voyages that 
	 * are bound for the given trade are extended
	 * 
	 * @param port
	 * @param trade
	 * @param duration
	 * @throws Exception
	 */
	public void extendMultiTradeIntermodal(String port, String trade, int duration, 
			String direction, String arriveDeparture) 
	throws Exception {
		ItineraryFormatManager ifm = new ItineraryFormatManager();
		List list = ifm.getPortCodes("I", direction, arriveDeparture);
		int offset = ifm.getOffset("I", direction, arriveDeparture, "XXXX");
		
		Date now = new Date();
		GregorianCalendar gcStart = new GregorianCalendar();
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcStart.setTime(now);
		gcStart.add(Calendar.DAY_OF_MONTH, -offset);
		Date start = gcStart.getTime();
		gcEnd.setTime(now);
		gcEnd.add(Calendar.DAY_OF_MONTH, duration);
		Date end = gcEnd.getTime();
		ItineraryDAO dao = new ItineraryDAO();
		List schedules = dao.getMultiSchedule(port, arriveDeparture, trade, start, end, getInactive(), direction);
		
		for (Iterator it=list.iterator(); it.hasNext(); ) {
			String city = (String) it.next();
			if (city==null) continue;
			city = city.trim();
			int offsetNumber = ifm.getOffset("I", direction, arriveDeparture, city);
			if ("E".equals(direction) && ("A".equals(arriveDeparture)))
				offsetNumber*=-1;
			if (schedules!=null) {
				// A fresh set is made per city with no cross-call de-duplication, so update may be
				// handed itineraries already stored. update's single-row fallback skips ones that
				// exist.
				Set extendedSched = new HashSet();
				Iterator schedIt = schedules.iterator();
				while (schedIt.hasNext()) {
					Itinerary sched = (Itinerary) schedIt.next();
					if (isTradeBound(sched.getId().getVesselCode(), 
							sched.getId().getVoyageNumber(), trade)) {					
						Itinerary extended = extendSchedule(sched,city,
								"I",-offsetNumber);
						extendedSched.add(extended);
					}
				}
				update(extendedSched);  // dont wait to insert
			}
		}
	}
}
