/*
 * Holds a vessel's or port's schedule as an ordered list of port events, together with the
 * transactions applied to it and a snapshot of the events taken before any transaction, so that
 * the transactions can be replayed from the snapshot. Static methods forward searches, publishing
 * and lookups to a new ScheduleDAO on each call. Several lookups go through process-wide Hashtable
 * caches when ConfigProps.isWSCacheEnabled() is true. Static filter methods build a new Schedule
 * from a given one and finish by calling createOriginalSchedule on it. Static proofing flags and
 * counters are shared by all callers, and loadFromXml and saveToXml write and read the same
 * element layout.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ScheduleDAO;
import com.jalretra.sched.jms.MessagePublisher;
import com.jalretra.sched.view.VoyageView;
import com.jalretra.sched.view.VoyageViewBean;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;
import com.jalretra.utils.Formatter;
import com.jalretra.utils.SizeOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Schedule implements XMLSerializable
{
  private static final Logger  cat                            = Logger.getLogger(Schedule.class);

  /**
   * Filled by searchPortCallsByVVD. The key is the upper-cased vessel code, the voyage string and
   * the upper-cased direction joined with no separator, e.g. "ABC" + "0123" + "N" gives
   * "ABC0123N". A hit returns the same Schedule object to every caller, so changes a caller makes
   * to it are seen by later hits.
   */
  public static Hashtable<String, Schedule> portCallsByVVDCache = new Hashtable<>();
  /**
   * Filled by searchVoyagesByVVD, with the same key layout as portCallsByVVDCache.
   */
  public static Hashtable<String, Schedule> voyagesByVVDCache = new Hashtable<>();
  /**
   * Filled by getScheduleByVvd, with the same key layout as portCallsByVVDCache.
   */
  public static Hashtable<String, Schedule> scheduleByVVDCache = new Hashtable<>();
  /**
   * Filled by getNextVoyage and keyed by the arrival port event id.
   */
  public static Hashtable<Integer, Schedule> nextVVDCache = new Hashtable<>();
  /**
   * Filled by getEventDate. The key also appends the port code and the arrival/departure flag. A
   * date the DAO returns as null is not stored, so that lookup goes to the database every time.
   */
  public static Hashtable<String, Date> eventDateCache = new Hashtable<>();

  // Static constants
  public static final int      PORT_CALL_SEARCH               = 1;
  public static final int      VOYAGE_SEARCH                  = 2;

  // global flag to indicate if any proofing is currently in progress
  public static boolean proofInProgress = false;
  
  // name of user who has initiated any proofing currently in progress
  public static String userName = "";
  
  // number of objects which are currently being proofed (schedule, vessel, or reservation status updates)
  public static int numProofs = 0;
  
  public static boolean isProofInProgress() {
  	return proofInProgress;
  }
  
  public static void setProofInProgress(boolean bool) {
  	proofInProgress = bool;
  	cat.debug("Set poof in progress flag to " + proofInProgress);
  }
  
  public static String getUserName() {
  	return userName;
  }
  
  public static void setUserName(String uID) {
  	userName = uID;
  }
  
  public static int getNumProofs() {
  	return numProofs;
  }
  
  public static void setNumProofs(int num) {
  	numProofs = num;
  	cat.debug("Set poofCounter to " + numProofs);
  }
  
  /**
   * Both incNumProofs and decNumProofs are static synchronized, so they lock Schedule.class and
   * concurrent calls to them do not lose counts. setNumProofs does not take that lock.
   */
  public static synchronized void incNumProofs() {
  	numProofs++;
  	cat.debug("Incremented poofCounter to " + numProofs);
  }
  
  /**
   * There is no lower bound, so a decrement without a matching increment makes the count negative.
   */
  public static synchronized void decNumProofs() {
  	numProofs--;
  	cat.debug("Decremented poofCounter to " + numProofs);
  }

  private String               description;

  /**
   * This field is not written by saveToXml or copied by copyFields, so it is lost on an XML round
   * trip and on replay snapshots.
   */
  private int                  rowID;
  // Search info
  private int                  searchType;
  /**
   * Kept in schedule order. validate expects strictly increasing times, and the voyage filters
   * read the list as departure/arrival pairs. The field is final and getPortEvents returns this
   * same list, so callers edit it in place.
   */
  private final List     portEvents                     = new LinkedList();
  /**
   * Held in the order the transactions were applied. replayTransactions empties this list before
   * replaying a copied prefix of it, so transactions past the replay count are not in that copy.
   */
  private final List     transactions                   = new ArrayList();
  /**
   * Snapshot of the events before any transaction. It is set once by createOriginalSchedule, or by
   * loadFromXml, and is the base every replay starts from.
   */
  private Schedule             originalSchedule;

  private Vessel               vessel;                                            // null for portcall search
  private Date                 searchStart;
  private Date                 searchEnd;
  private Port                 searchDeparturePort;
  private Port                 searchArrivalPort;
  private int                  sequence                       = 0;

  public int getRowID() {
    return rowID;
  }

  public void setRowID(int rowID) {
    this.rowID = rowID;
  }

  /*
   * Sequence number for remote publishing; each call increments and returns the new sequence.
   */
  public synchronized int nextSequence()
  {
    // Pre-increment, so the first call on a fresh schedule returns 1. The method is synchronized
    // on this instance, so concurrent callers get distinct values.
    return ++sequence;
  }

  protected int getSequence()
  {
    return sequence;
  }

  protected void setSequence(int sequence)
  {
    this.sequence = sequence;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public List getPortEvents()
  {
    return portEvents;
  }

  public List getTransactions()
  {
    return transactions;
  }

  public Vessel getVessel()
  {
    return vessel;
  }

  public void setVessel(Vessel vessel)
  {
    this.vessel = vessel;
  }

  public int getSearchType()
  {
    return searchType;
  }

  public void setSearchType(int searchType)
  {
    this.searchType = searchType;
  }

  public boolean isPortCallSearch()
  {
    return searchType == PORT_CALL_SEARCH;
  }

  public boolean isVoyageSearch()
  {
    return searchType == VOYAGE_SEARCH;
  }

  public Date getSearchStart()
  {
    return searchStart;
  }

  public void setSearchStart(Date searchStart)
  {
    this.searchStart = searchStart;
  }

  public Date getSearchEnd()
  {
    return searchEnd;
  }

  public void setSearchEnd(Date searchEnd)
  {
    this.searchEnd = searchEnd;
  }

  public Port getSearchDeparturePort()
  {
    return searchDeparturePort;
  }

  public void setSearchDeparturePort(Port p)
  {
    searchDeparturePort = p;
  }

  public Port getSearchArrivalPort()
  {
    return searchArrivalPort;
  }

  public void setSearchArrivalPort(Port p)
  {
    searchArrivalPort = p;
  }

  public Schedule getOriginalSchedule()
  {
    return originalSchedule;
  }

  public void setOriginalSchedule(Schedule s)
  {
    originalSchedule = s;
  } 
  
  /**
   * Each clear method swaps in a new Hashtable instead of emptying the old one. A lookup that
   * already holds the old table finishes its put into the discarded table.
   */
  public static void clearAllCaches() {
  	portCallsByVVDCache = new Hashtable<>();
  	voyagesByVVDCache = new Hashtable<>();
  	scheduleByVVDCache = new Hashtable<>();
  	nextVVDCache = new Hashtable<>();
  	eventDateCache = new Hashtable<>();
  }
  
  public static void clearPortCallsByVVDCache() {
  	portCallsByVVDCache = new Hashtable<>();
  }
  
  public static void clearVoyagesByVVDCache() {
  	voyagesByVVDCache = new Hashtable<>();
  }
  
  public static void clearScheduleByVVDCache() {
  	scheduleByVVDCache = new Hashtable<>();
  }

  public static void clearNextVVDCache() {
  	nextVVDCache = new Hashtable<>();
  }  
  
  public static void clearEventDateCache() {
  	eventDateCache = new Hashtable<>();
  }

  //This method should be called after the creation of Schedule object 
  // and after all the PortEvent objects are added to the Schedule object
  //Note: The original schedule should not include the transactions at any level,
  //  they get re-applied when the transactions are replayed
   public void createOriginalSchedule() {
   	//check to see if the original has already been set
   	//if not set, then make a copy that we can refer to
  	 if (originalSchedule != null) {
  		 // Only the first call takes the snapshot. Later calls keep the earlier snapshot even if
  		 // events have changed since.
  		 return;
  	 }

   	// copyFields does not carry transactions, rowID, searchType or originalSchedule, so the
   	// snapshot has no transactions and no snapshot of its own.
   	Schedule original = new Schedule();
  	 copyFields(this, original);
  	 originalSchedule = original;
  	 
  }
   
  /**
   * Copies the search fields and sequence by reference and rebuilds dst's event list from makeCopy
   * of each src event, so dst does not share list entries with src. Clearing dst's events first
   * makes a copy into an existing schedule replace its events rather than append to them.
   */
  private static void copyFields(Schedule src, Schedule dst) {
		// The sequence is copied too, so a replay resets the publishing sequence to the value it
		// had when the snapshot was taken.
		dst.setSequence(src.getSequence());
  	 dst.setVessel(src.getVessel());
  	 dst.setSearchStart(src.getSearchStart());
  	 dst.setSearchEnd(src.getSearchEnd());
  	 dst.setSearchDeparturePort(src.getSearchDeparturePort());
  	 dst.setSearchArrivalPort(src.getSearchArrivalPort());
  	 dst.setDescription(src.getDescription());
  	 dst.getPortEvents().clear();
  	 Iterator i = src.getPortEvents().iterator();
  	 while (i.hasNext()) {
  		 PortEvent event = (PortEvent) i.next();
  		 dst.getPortEvents().add(event.makeCopy());
  	 }
   }
   
  //First, restore the original schedule, then replay the first count transactions by calling their
  //updateSchedule and commitSchedule methods; any failure is recorded in the passed in TransactionResults
  //and causes a ResourceAccessException
  public void replayTransactions(TransactionResults result, int count) throws ResourceAccessException {
  	cat.debug("Replaying " + count + " transactions");
  	//copy back the original schedule set 
  	createOriginalSchedule();
  	// Restoring from the snapshot through makeCopy gives this schedule fresh event objects, so the
  	// replay never changes the snapshot itself. createOriginalSchedule runs first so that a
  	// schedule with no snapshot takes one from its current state.
  	copyFields(originalSchedule, this);
  		
  	//copy all transactions (in case commitSchedule() updates this one)
  	if (count < 0) {
  		// Clamps count. With 5 transactions, a count of -1 or 9 becomes 5, and a count of 3
  		// replays only the first three.
  		count = transactions.size();
  	}
  	if (count > transactions.size()) {
  		count = transactions.size();
  	}
  	// The prefix is copied before transactions is cleared, because the loop below needs the
  	// transactions after the list is emptied.
  	List txList = new ArrayList();
  	for (int i = 0; i < count ; i++) {
  		txList.add(transactions.get(i));
  	}
  	transactions.clear();
  	//go through each of these (in the order applied) and call their updateSchedule() method
  	Iterator i = txList.iterator();
  	while (i.hasNext()) {
  		Transaction tx = (Transaction) i.next();
  		// The true argument and the error check after each call mean replay stops at the first
  		// transaction that leaves result in error. When the exception is thrown, this schedule is
  		// left with the original events restored and the earlier transactions already committed.
  		tx.updateSchedule(result, this, true);
  		if (result.isError()) {
  			//make sure these are in the log file
  			String errList = "";
  			cat.error("BUG: Errors while replaying transactions:");
  			Iterator j = result.getResults().iterator();
  			while (j.hasNext()) {
  				TransactionResult item = (TransactionResult) j.next();
  				cat.error("  " + item.toString());
  				// Each result is added to the exception message on its own line, indented by two
  				// spaces, matching the log lines.
  				errList += "\n  " + item.toString();
  			}
  			throw new ResourceAccessException("Error replaying transactions on schedule: " + errList);
  		}
  		// commitSchedule runs only after updateSchedule has left no error for this transaction.
  		tx.commitSchedule(this);
  	}
  }

  public void replayAllTransactions() throws ResourceAccessException {
  	cat.debug("Replaying all transactions");
  	// A fresh TransactionResults is used, so any error reaches the caller only as the
  	// ResourceAccessException.
  	replayTransactions(new TransactionResults(), transactions.size());
  }
  
  
  //Run checks on the schedule for correctness, adding any errors to results
  public void validate(TransactionResults results)
  {
  	//across schedules for the vessel, nothing to check for right now.
  	if (isVoyageSearch()) {
  		return;
  	}
  	//only valid for PortCall schedules
  	
  	//no 2 events may start at/on/before the end of the same thing, must be in proper order (chronological)
  	PortEvent prev = null;
  	Iterator i = portEvents.iterator();
  	while (i.hasNext()) {
  		PortEvent event = (PortEvent) i.next();
  		if (prev != null) {
  			if (!event.getTime().after(prev.getTime())) {
  				String portCode = event.getPort().getCode();
  				String date1 = Transaction.getMsgDateFormat().format(event.getTime());
  				String date2 = Transaction.getMsgDateFormat().format(prev.getTime());
  				if (event instanceof ArrivalEvent) {
  					results.add(new TransactionError("Arrival for " + portCode + " (" + date1 + ") is earlier than the previous departure (" + date2 + ")" ) );
  				}
  				else if (event instanceof DepartureEvent) {
  					results.add(new TransactionError("Departure for " + portCode + " (" + date1 + ") is earlier than the arrival (" + date2 + ")" ) );
  				}
  				else {
  					results.add(new TransactionError("Date/time for event at port " + portCode + " (" + date1 + ") is earlier than previous port event (" + date2 + ")" ) );
  				}
  			}
  		}
  		prev = event;
  	}  	
  }  

  public static Schedule searchVoyagesByVessel(Vessel vessel, Date start, ScheduleFilter filter) throws DAOException
  {
    // The end date is passed as null; only the filter narrows the search.
    return new ScheduleDAO().searchVoyagesByVessel(vessel, start, null, filter);
  }

  public static Schedule searchVoyagesByVessel(Vessel vessel, Date start, Date end) throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByVessel(vessel, start, end, null);
  }

  public static Map searchVoyagesByVessel(Vessel[] vessels, Date start, Date end, ReportContext context) throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByVessel(vessels, start, end, null, context);
  }

  public static Date getMinOperationalPortDate(Vessel[] vessels, Date end, ReportContext context) throws DAOException
  {
    return new ScheduleDAO().getMinOperationalPortDate(vessels, end, context, null);
  }

  public static Schedule searchVoyagesByVesselDestPort(Vessel vessel, Port destination) throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByVesselDestPort(vessel, destination);
  }

  public static Schedule searchVoyagesByPorts(Port origination, Port destination, Date start, Date end) throws DAOException
  {
    return new ScheduleDAO().searchVoyagesByPorts(origination, destination, start, end, null);
  }

  public static Schedule searchPortCallsByVessel(Vessel vessel, Date start, Date end) throws DAOException
  {
    return new ScheduleDAO().searchPortCallsByVessel(vessel, start, end);
  }

  public static Schedule searchPortCallsByVessel(Vessel vessel, Date start, ScheduleFilter filter) throws DAOException
  {
    return new ScheduleDAO().searchPortCallsByVessel(vessel, start, filter);
  }

  public static Schedule searchPortCallsByVessel(Vessel vessel, Date start, ScheduleFilter filter, boolean convert2AcetsStatusCode)
      throws DAOException
  {
    return new ScheduleDAO().searchPortCallsByVessel(vessel, start, filter, convert2AcetsStatusCode);
  }

  public static Schedule searchPortCallsByPort(Port port, String vesselOperator, Date startDate, ScheduleFilter filter)
      throws DAOException
  {
    return new ScheduleDAO().searchPortCallsByPort(port, vesselOperator, startDate, filter);
  }

  public static Schedule searchPortCallsByPortNQ86(Port port, String vesselOperator, Date startDate, ScheduleFilter filter)
      throws DAOException
  {
    return new ScheduleDAO().nq86(port, vesselOperator, startDate, filter);
  }

  public static Schedule searchPortCallsByDate(Date start, Date end) throws DAOException
  {
    return new ScheduleDAO().searchPortCallsByDate(start, end);
  }
  
  /**
   * int overloads like this one format the voyage with Formatter.getFormattedVoyageNumber before
   * delegating. Cache keys therefore use the formatted string, not the raw number.
   */
  public static Schedule getScheduleByVvd(String vesselCode, int voyage, String direction) throws DAOException
  {
    return getScheduleByVvd(vesselCode, Formatter.getFormattedVoyageNumber(voyage), direction);
  }

  public static Date getEventDate(String vessCode, String voyageNumber, String dir, String port, String arrDep) throws DAOException {
  	// The vessel, direction, port and flag are upper-cased, and a null among them throws
  	// NullPointerException here. The voyage number is used as given, so its case still matters in
  	// the cache key.
  	String vesselCode = vessCode.toUpperCase();
  	String direction = dir.toUpperCase();
  	String arrDepFlag = arrDep.toUpperCase();
  	String portCode = port.toUpperCase();
  	Date eventDate = null;
      if (ConfigProps.isWSCacheEnabled()) {
        cat.info(">> getEventDate: is set to use the cache");
  	  String key = vesselCode + voyageNumber + direction + portCode + arrDepFlag;
  	  cat.info(">> getEventDate: doing a cache lookup of key: " + key);
  	  eventDate = eventDateCache.get(key); 
  	  if (eventDate == null) {
  		  cat.info(">> getEventDate: we got a miss for "+key+" loading from the DB instead");
  		  eventDate = new ScheduleDAO().getEventDate(vesselCode, voyageNumber, direction, portCode, arrDepFlag);
  		  if (eventDate != null) {	//Hashtable does not accept null values
  			  eventDateCache.put(key, eventDate);  			  
  		  }
  	  } else {
  		  cat.info(">> getEventDate: we got a hit for "+key+" returning value from cache");
  	  }
  	  cat.info(">> getEventDate: Size of eventDateCache (number of objects in hashmap): "+eventDateCache.size());
        } else {
        	eventDate = new ScheduleDAO().getEventDate(vesselCode, voyageNumber, direction, portCode, arrDepFlag);
        }

      return eventDate;
  }
  
  public static Schedule getScheduleByVvd(String vessCode, String voyage, String dir) throws DAOException
  {
  	// The vessel code and direction are upper-cased, and the voyage is used as given. On a cache
  	// miss the DAO result is stored under the joined key and returned.
  	String vesselCode = vessCode.toUpperCase();
  	String direction = dir.toUpperCase();
  	Schedule sched = null;
  	if (ConfigProps.isWSCacheEnabled()) {
  		cat.info(">> getScheduleByVvd: is set to use the cache");
  		String key = vesselCode + voyage
  				+ direction;
  		cat.info(">> getScheduleByVvd: doing a cache lookup of key: " + key);
  		sched = scheduleByVVDCache.get(key);
  		if (sched == null) {
  			cat.info(">> getScheduleByVvd: we got a miss for " + key+ " loading from the DB instead");
  			sched = new ScheduleDAO().getScheduleByVvd(vesselCode, voyage,
  					direction);
  			scheduleByVVDCache.put(key, sched);
  		} else {
  			cat.info(">> getScheduleByVvd: we got a hit for " + key+ " returning value from cache");
  		}
  		cat.info(">> getScheduleByVvd: Size of scheduleByVVDCache (number of objects in hashmap): "+ scheduleByVVDCache.size());
  	} else {
  		sched = new ScheduleDAO().getScheduleByVvd(vesselCode, voyage,
  				direction);
  	}
  	return sched;
  }

  public static PortEvent[] findSpanningPortCall(Vessel vessel, Date start, Date end, ReportContext context) throws DAOException
  {
    // Returns the DAO's array of events unchanged; this class does not inspect it.
    return new ScheduleDAO().findSpanningPortCall(vessel, start, end, context);
  }

  /**
   * Publishes the given schedules and returns the resulting transaction results
   */
  public static TransactionResults publishSchedule(Schedule[] schedules, String userName) throws DAOException
  {
    // The schedules and user name pass straight to ScheduleDAO.publishSchedule, and its
    // TransactionResults are returned unchanged.
    return new ScheduleDAO().publishSchedule(schedules, userName);
  }
  
  // Notifies Vinsight by publishing a JMS message
  public static void notifyVinsight(){
      cat.info("notifying vinsight through JMS msg");
	  MessagePublisher notifyVinsight = new MessagePublisher();
      notifyVinsight.publish();
	  cat.info("successfully notified Vinsight using JMS msg");
  }

  /**
   * Previews a publishSchedule operation, returning the changes that would be applied to the schedule.
   */
  public static TransactionResults previewSchedule(Schedule[] schedules, String userName, String fullName) throws DAOException
  {
	  // Takes the same inputs as publishSchedule, plus the full name, and forwards them to the
	  // DAO's preview.
	  return new ScheduleDAO().previewSchedule(schedules, userName, fullName);
  }

  // Serializable methods
  @SuppressWarnings("unchecked")
public void loadFromXml(Element xml)
  {
    // All collections and references are reset first, so loading into a used instance replaces its
    // contents rather than adding to them. rowID is not reset.
    portEvents.clear();
    transactions.clear();
    vessel = null;
    originalSchedule = null;
    // A missing attribute falls back to 0 for searchType and sequence and to null for description.
    searchType = XMLSerialUtils.loadAttributeInt(xml, "searchType", 0);
    sequence = XMLSerialUtils.loadAttributeInt(xml, "sequence", 0);
    description = XMLSerialUtils.loadAttributeString(xml, "description", null);

    // Load the <Search> element attributes
    Element eSearch = XMLSerialUtils.getChildElement(xml, "Search");
    searchStart = XMLSerialUtils.loadAttributeDate(eSearch, "searchStart", null);
    searchEnd = XMLSerialUtils.loadAttributeDate(eSearch, "searchEnd", null);
    // The vessel sits directly inside Search, the same place saveToXml writes it.
    vessel = (Vessel) XMLSerialUtils.loadObject(eSearch, "Vessel", Vessel.class);

    // Load the <Departure> element
    Element eDeparture = XMLSerialUtils.getChildElement(eSearch, "Departure");
    // The port sits inside a Departure wrapper. saveToXml writes that wrapper only when the port
    // is non-null.
    searchDeparturePort = (Port) XMLSerialUtils.loadObject(eDeparture, "Port", Port.class);

    // load the <Arrival> element
    Element eArrival = XMLSerialUtils.getChildElement(eSearch, "Arrival");
    searchArrivalPort = (Port) XMLSerialUtils.loadObject(eArrival, "Port", Port.class);

    // Load the <PortEvents> element
    Element ePortEvents = XMLSerialUtils.getChildElement(xml, "PortEvents");
    Iterator itPortEvents = XMLSerialUtils.getChildElements(ePortEvents).iterator();
    while (itPortEvents.hasNext())
    {
      try
      {
        Element el = (Element) itPortEvents.next();
        // The element name is used as a class name in this package; e.g. an element named
        // ArrivalEvent loads com.jalretra.sched.ArrivalEvent.
        String sEventObject = "com.jalretra.sched." + el.getNodeName();
        PortEvent pe = (PortEvent) XMLSerialUtils.loadObject(el, sEventObject);
        if (pe != null)
        {
          portEvents.add(pe);
        }
      }
      catch (Exception refEx)
      {
        // A failing element is logged and skipped, and the loop goes on with the next one, so a
        // bad event shortens the list instead of stopping the load.
        cat.error("Error instantiating PortEvent from XML", refEx);
      }
    }
    
    // Load the <Transactions> element
    Element eTransactions = XMLSerialUtils.getChildElement(xml, "Transactions");
    Iterator itTransctions = XMLSerialUtils.getChildElements(eTransactions).iterator();
    while (itTransctions.hasNext())
    {
      try
      {
        Element el = (Element) itTransctions.next();
        // Transaction elements use the same element-name-to-class rule as port events in this
        // package.
        String sTransactionObject = "com.jalretra.sched." + el.getNodeName();
        Transaction t = (Transaction) XMLSerialUtils.loadObject(el, sTransactionObject);
        if (t != null)
        {
          transactions.add(t);
        }
      }
      catch (Exception refEx)
      {
        // As with port events, a failing transaction is logged and skipped.
        cat.error("Error instantiating Transaction from XML", refEx);
      }
    }

    // load original schedule
    originalSchedule = (Schedule) XMLSerialUtils.loadObject(xml, "Schedule", Schedule.class);
  }

  /**
   * Writes the layout that loadFromXml reads. rowID is not written.
   */
  public Element saveToXml(Document doc)
  {
    Element e = doc.createElement("Schedule");

    // Save the Schedule attributes
    XMLSerialUtils.saveAttribute(e, "searchType", searchType);
    XMLSerialUtils.saveAttribute(e, "sequence", sequence);
    XMLSerialUtils.saveAttribute(e, "description", description);

    // Save the criteria that was used to create this schedule
    Element eSearch = doc.createElement("Search");
    XMLSerialUtils.saveAttribute(eSearch, "searchStart", searchStart);
    XMLSerialUtils.saveAttribute(eSearch, "searchEnd", searchEnd);
    XMLSerialUtils.saveObject(doc, vessel, eSearch);
    if (searchDeparturePort != null)
    {
      Element el = doc.createElement("Departure");
      XMLSerialUtils.saveObject(doc, searchDeparturePort, el);
      eSearch.appendChild(el);
    }
    if (searchArrivalPort != null)
    {
      Element el = doc.createElement("Arrival");
      XMLSerialUtils.saveObject(doc, searchArrivalPort, el);
      eSearch.appendChild(el);
    }
    e.appendChild(eSearch);

    // save the schedule data
    if (portEvents.size() > 0)
    {
      Element ePortEvents = doc.createElement("PortEvents");
      XMLSerialUtils.saveCollection(doc, portEvents, ePortEvents);
      e.appendChild(ePortEvents);
    }
    
    // save the transactions
    if (transactions.size() > 0)
    {
      Element eTransactions = doc.createElement("Transactions");
      XMLSerialUtils.saveCollection(doc, transactions, eTransactions);
      e.appendChild(eTransactions);
    }

    // save original schedule (recursive)
    XMLSerialUtils.saveObject(doc, originalSchedule, e);

    return e;
  }

  public static DepartureEvent findDepartureEventByRowId(int rowID, ReportContext context) throws ResourceAccessException {
	  // Looks up a single departure event by its row id through the DAO. findArrivalEventByRowId
	  // does the same for arrivals.
	  return new ScheduleDAO().findDepartureEventByRowId(rowID, context);
  }

  public static ArrivalEvent findArrivalEventByRowId(int rowID, ReportContext context) throws ResourceAccessException {
	  return new ScheduleDAO().findArrivalEventByRowId(rowID, context);
  }
  
  /**
   * We need to verify that a vessel/voyage/direction combination is valid
 * This method will run a select on that combination, returning an object
 * if it finds the data
 * @param vessel the vessel
 * @param voyageNumber the voyage number
 * @param direction the voyage direction
 * @return boolean ->> true if the vessel/voyage/direction combination is valid
 * 		   boolean ->> false if invalid combination
 */
public static boolean isVoyageValid(String vessel, String voyageNumber, String direction) throws ResourceAccessException{
	  return new ScheduleDAO().isVoyageValid(vessel, voyageNumber, direction);
  }

  public static boolean isVoyageValid(String vessel, int voyageNumber, String direction) throws ResourceAccessException{
	  // Formats the number the same way as the other int overloads before the DAO check, so both
	  // overloads test the same string.
	  return new ScheduleDAO().isVoyageValid(vessel, Formatter.getFormattedVoyageNumber(voyageNumber), direction);
  }
  
  public static Schedule searchPortCallsByVVD(String vesselCode, int voyage, String direction) throws DAOException{
		return searchPortCallsByVVD(vesselCode, Formatter.getFormattedVoyageNumber(voyage), direction);
  } 

  /**
   * Uses the port calls cache when web service caching is enabled.
   */
  public static Schedule searchPortCallsByVVD(String vessCode, String voyage, String dir) throws DAOException{
  	// The vessel code and direction are upper-cased and the voyage is used as given. The key is
  	// built from these three values.
  	String vesselCode = vessCode.toUpperCase();
  	String direction = dir.toUpperCase();
	Schedule sched = null;

    if (ConfigProps.isWSCacheEnabled()) {
      cat.info(">> searchPortCallsByVVD: is set to use the cache");

	  String key = vesselCode+voyage+direction;
	  cat.info(">> searchPortCallsByVVD: doing a cache lookup of key: "+key);
	  sched = portCallsByVVDCache.get(key); 
	  if (sched == null) {
		  cat.info(">> searchPortCallsByVVD: we got a miss for "+key+" loading from the DB instead");
		  sched = new ScheduleDAO().searchPortCallsByVVD(vesselCode, voyage, direction);
		  portCallsByVVDCache.put(key, sched);
	  } else {
		  cat.info(">> searchPortCallsByVVD: we got a hit for "+key+" returning value from cache");
	  }
	  cat.info(">> searchPortCallsByVVD: Size of portCallsByVVDCache (number of objects in hashmap): "+portCallsByVVDCache.size());

      // The memory-size log runs only when debug caching is on. Any exception is swallowed here,
      // and getSizeOfPortCallsByVvdCache also catches its own, so measuring size never fails the
      // search.
      if (ConfigProps.isDebugWSCacheEnabled()) {
        try {
          cat.info(">> searchPortCallsByVVD: Size of portCallsByVVDCache (MEM): "+getSizeOfPortCallsByVvdCache());
        } catch (Exception e) {}
      }
	
	} else {
       sched = new ScheduleDAO().searchPortCallsByVVD(vesselCode, voyage, direction);
	}

	return sched;
	   
  }
  
  public static Schedule searchVoyagesByVVD(String vesselCode, int voyage, String direction) throws DAOException{
		return searchVoyagesByVVD(vesselCode, Formatter.getFormattedVoyageNumber(voyage), direction);
   }

  /**
   * Uses the voyages cache when web service caching is enabled.
   */
  public static Schedule searchVoyagesByVVD(String vessCode, String voyage, String dir) throws DAOException{
  	String vesselCode = vessCode.toUpperCase();
  	String direction = dir.toUpperCase();
  	Schedule sched = null;

    if (ConfigProps.isWSCacheEnabled()) {
      cat.info(">> searchVoyagesByVVD: is set to use the cache");

	  String key = vesselCode+voyage+direction;
	  cat.info(">> searchVoyagesByVVD: doing a cache lookup of key: "+key);
	  sched = voyagesByVVDCache.get(key); 
	  if (sched == null) {
		  cat.info(">> searchVoyagesByVVD: we got a miss for "+key+" loading from the DB instead");
		  sched = new ScheduleDAO().searchVoyagesByVVD(vesselCode, voyage, direction);
		  voyagesByVVDCache.put(key, sched);
	  } else {
		  cat.info(">> searchVoyagesByVVD: we got a hit for "+key+" returning value from cache");
	  }
	  cat.info(">> searchVoyagesByVVD: Size of voyagesByVVDCache (number of objects in hashmap): "+voyagesByVVDCache.size());

      if (ConfigProps.isDebugWSCacheEnabled()) {
		try {
          cat.info(">> searchVoyagesByVVD: Size of voyagesByVVDCache (MEM): "+getSizeOfVoyagesByVvdCache());
        } catch (Exception e) {}
      }

	} else {
       sched = new ScheduleDAO().searchVoyagesByVVD(vesselCode, voyage, direction);
	}

	return sched;
   
 }
  
  public static Schedule getNextVoyage(int arrivalPortEventId) throws DAOException{
	  Schedule sched = null;
	    if (ConfigProps.isWSCacheEnabled()) {
	      cat.info(">> getNextVoyage: is set to use the cache");

		  // The id is autoboxed to an Integer for the nextVVDCache key.
		  Integer key = arrivalPortEventId;
		  cat.info(">> getNextVoyage: doing a cache lookup of key: "+key);
		  sched = nextVVDCache.get(key); 
		  if (sched == null) {
			  cat.info(">> getNextVoyage: we got a miss for "+key+" loading from the DB instead");
			  sched = new ScheduleDAO().getNextVoyage(arrivalPortEventId);
			  nextVVDCache.put(key, sched);
		  } else {
			  cat.info(">> getNextVoyage: we got a hit for "+key+" returning value from cache");
		  }
		  cat.info(">> getNextVoyage: Size of nextVVDCache (number of objects in hashmap): "+nextVVDCache.size());

	      if (ConfigProps.isDebugWSCacheEnabled()) {
			try {
	          cat.info(">> getNextVoyage: Size of nextVVDCache (MEM): "+getSizeOfNextVvdCache());
			} catch (Exception e) {}
	      }

		} else {
	       sched = new ScheduleDAO().getNextVoyage(arrivalPortEventId);
		}
  		return sched;
    }

    public static String getSizeOfPortCallsByVvdCache() {
		String sizeOfCache = "";
	      try {
	          // Walks the whole cache with SizeOf.iterativeSizeOf. On failure the exception
	          // message is returned in place of the size, so the log shows the error text.
	          sizeOfCache = SizeOf.humanReadable(SizeOf.iterativeSizeOf(portCallsByVVDCache));
	      } catch (Exception e) {
	    	  sizeOfCache = e.getMessage();
	      }
		return sizeOfCache;
	}

	public static String getSizeOfVoyagesByVvdCache() {
		String sizeOfCache = "";
	      try {
	          sizeOfCache = SizeOf.humanReadable(SizeOf.iterativeSizeOf(voyagesByVVDCache));
	      } catch (Exception e) {
	    	  sizeOfCache = e.getMessage();
	      }
		return sizeOfCache;
	}

	public static String getSizeOfNextVvdCache() {
		String sizeOfCache = "";
	      try {
	          sizeOfCache = SizeOf.humanReadable(SizeOf.iterativeSizeOf(nextVVDCache));
	      } catch (Exception e) {
	    	  sizeOfCache = e.getMessage();
	      }
		return sizeOfCache;
	}
  
  /**
   * Reads events in consecutive pairs by position, the first as departure and the second as
   * arrival. An odd last event is ignored. arrDep "D" matches the departure port, "A" the arrival
   * port, and null or anything else either one. For example, with [LAX, HNL, HNL, GUM] and
   * portCode "hnl": null keeps both pairs, while "A" keeps only the first. The kept events are the
   * input's own objects, not copies, and the result has no vessel or search fields.
   */
  public static Schedule filterVoyagesByPort(String portCode, String arrDep, Schedule sched){
	  Schedule filteredSched = new Schedule();
	  Iterator portEventIterator = sched.getPortEvents().iterator();
	  PortEvent dEvent = null;
	  PortEvent aEvent = null;
	  String depPort = null;
	  String arrPort = null;
 
	  //No portcode - nothing to do
	  if (portCode == null) {
		  // A null portCode returns the input schedule itself, not a new one.
		  return sched;
	  }
	  // Only the requested code is upper-cased; event port codes are compared as stored.
	  portCode = portCode.toUpperCase();
	  if (arrDep != null) {
		  arrDep = arrDep.toUpperCase();
	  }
	  while (portEventIterator.hasNext()) {
		  
		  dEvent = (PortEvent) portEventIterator.next();
		  if (portEventIterator.hasNext()) {
			  aEvent = (PortEvent) portEventIterator.next();
			  depPort = dEvent.getPort().getCode();
			  arrPort = aEvent.getPort().getCode();
			  if ("D".equals(arrDep)) {
				  if (portCode.equals(depPort)) {
					  filteredSched.getPortEvents().add(dEvent);
					  filteredSched.getPortEvents().add(aEvent);
				  }
			  }
			  else if ("A".equals(arrDep)) {
				  if (portCode.equals(arrPort)) {
					  filteredSched.getPortEvents().add(dEvent);
					  filteredSched.getPortEvents().add(aEvent);
				  }
			  }
			  else {
				  if (portCode.equals(arrPort) || portCode.equals(depPort)) {
					  filteredSched.getPortEvents().add(dEvent);
					  filteredSched.getPortEvents().add(aEvent);
				  }
			  }
		  }
	  }
      filteredSched.createOriginalSchedule();
	  return filteredSched;
  }
  
  //Use this method if you are going to need the voyage view details
  public static Schedule filterVoyagesByPortUsingVV(String portCode, String arrDep, Schedule sched){
	  Schedule filteredSched = new Schedule();
	  VoyageView vv = new VoyageView(sched);
	  Iterator i = vv.getVoyages().iterator();
	  VoyageViewBean voy = null;
	  DepartureEvent departureEvent = null;
	  ArrivalEvent arrivalEvent = null;
	  String depPort = null;
	  String arrPort = null;
	
	  //No portcode - nothing to do
	  if (portCode == null) {
		  return sched;
	  }
	  portCode = portCode.toUpperCase();
	  if (arrDep != null) {
		  arrDep = arrDep.toUpperCase();
	  }
	  while (i.hasNext()) {
		  
		  voy = (VoyageViewBean) i.next();
		  departureEvent = voy.getDeparture();
		  arrivalEvent = voy.getArrival();
		  
		  depPort = departureEvent.getPort().getCode();
		  arrPort = arrivalEvent.getPort().getCode();
		  if ("D".equals(arrDep)) {
			  if (portCode.equals(depPort)) {
				  filteredSched.getPortEvents().add(departureEvent);
				  filteredSched.getPortEvents().add(arrivalEvent);
			  }
		  }
		  else if ("A".equals(arrDep)) {
			  if (portCode.equals(arrPort)) {
				  filteredSched.getPortEvents().add(departureEvent);
				  filteredSched.getPortEvents().add(arrivalEvent);
			  }
		  }
		  else {
			  if (portCode.equals(arrPort) || portCode.equals(depPort)) {
				  filteredSched.getPortEvents().add(departureEvent);
				  filteredSched.getPortEvents().add(arrivalEvent);
			  }
		  }
	  }
      filteredSched.createOriginalSchedule();
	  return filteredSched;
  }
  
  /**
   * Events must alternate departure and arrival, starting with a departure, or the casts throw
   * ClassCastException. A pair passes only if date is strictly before the chosen time, so an event
   * at exactly date is not kept. Under "D" or "A" only that side is tested; otherwise either side
   * passing is enough. A null date returns the input itself.
   */
  public static Schedule filterVoyagesByDate(Date date, String arrDep, Schedule sched){
	  Schedule filteredSched = new Schedule();
	  Iterator portEventIterator = sched.getPortEvents().iterator();
	  PortEvent dEvent = null;
	  PortEvent aEvent = null;
	  Date depDate = null;
	  Date arrDate = null;

	  //No date  - nothing to do
	  if (date == null) {
		  return sched;
	  }
	  if (arrDep != null) {
		  arrDep = arrDep.toUpperCase();
	  }
	  while (portEventIterator.hasNext()) {
	  
		  dEvent = (DepartureEvent) portEventIterator.next();
		  if (portEventIterator.hasNext()) {
			  aEvent = (ArrivalEvent) portEventIterator.next();
			  depDate = dEvent.getTime();
			  arrDate = aEvent.getTime();
		  
			  if ("D".equals(arrDep)) {
				  if (date.before(depDate)) {
					  filteredSched.getPortEvents().add(dEvent);
					  filteredSched.getPortEvents().add(aEvent);
				  }
			  }
			  else if ("A".equals(arrDep)) {
				  if (date.before(arrDate)) {
					  filteredSched.getPortEvents().add(dEvent);
					  filteredSched.getPortEvents().add(aEvent);
				  }
			  }
			  else {
				  if (date.before(depDate) || date.before(arrDate)) {
					  filteredSched.getPortEvents().add(dEvent);
					  filteredSched.getPortEvents().add(aEvent);
				  }
			  }
		  }
	  }
	  filteredSched.createOriginalSchedule();
	  return filteredSched;
  }
  
  public static Schedule filterVoyagesByPortAndDate(String portCode, Date date, String arrDep, Schedule sched){
	  
	  //filteredSchedByPort will hold only voyages with the requested port
	  Schedule filteredSchedByPort = new Schedule();
	  // The port filter runs first and its result feeds the date filter, with the same arrDep for
	  // both. A null port or a null date makes its step return its input unchanged.
	  filteredSchedByPort = filterVoyagesByPort(portCode, arrDep, sched);
	  Schedule filteredSchedByPortAndDate = filterVoyagesByDate(date, arrDep, filteredSchedByPort);
	  
	  return filteredSchedByPortAndDate;
  }

  
  /**
   * Works event by event instead of by pairs, using each event's code "D" or "A". Events with any
   * other code are dropped. arrDep "A" drops all departures and "D" drops all arrivals. Kept
   * events are added as makeCopy results, so the result does not share event objects with the
   * input.
   */
  public static Schedule filterScheduleByPort(String portCode, String arrDep, Schedule sched){
	  Schedule filteredSched = new Schedule();
	  Iterator portEventIterator = sched.getPortEvents().iterator();
	  PortEvent pe = null;
	  PortEvent dEvent = null;
	  PortEvent aEvent = null;
	  String eventPort = null;

	  //No portcode - nothing to do
	  if (portCode == null) {
		  return sched;
	  }

	  portCode = portCode.toUpperCase();
	  if (arrDep != null) {
		  arrDep = arrDep.toUpperCase();
	  }
	  while (portEventIterator.hasNext()) {
	  
		  pe = (PortEvent) portEventIterator.next();
		  if ("D".equals(pe.getCode())) {
			  dEvent = (DepartureEvent) pe;
			  eventPort = dEvent.getPort().getCode();
			  if ("A".equals(arrDep) == false) {
				  if (portCode.equals(eventPort)) {
					  filteredSched.getPortEvents().add(dEvent.makeCopy());
				  }
			  }
		  }
		  else if ("A".equals(pe.getCode())) {
			  aEvent = (ArrivalEvent) pe;
			  eventPort = aEvent.getPort().getCode();
			  if ("D".equals(arrDep) == false) {
				  if (portCode.equals(eventPort)) {
					  filteredSched.getPortEvents().add(aEvent.makeCopy());
				  }
			  }
		  }
	  }
      filteredSched.createOriginalSchedule();
	  return filteredSched;
  }

  /*
   * schedule can contain DepartureProForma or ArrivalProforma
   * args:
   * 		operational - whether port is operational
   * 		bookable - whether port is Bookable
   * 		proForma - whether port is in pro forma
   * 		webBookable - whether port is available for web booking
   * 
   * returns: filtered schedule
   */
  public static Schedule filterSchedule(Schedule sched, boolean isOperational, boolean isBookable, boolean isProForma, boolean isWebBookable){

	  //a filter set to false lets every voyage pass for that criterion

	  Schedule filteredSched = new Schedule();
	  VoyageView vv = new VoyageView(sched);
	  Iterator voyageIterator = vv.getVoyages().iterator();
	  VoyageViewBean curVoy = null;
	  VoyageViewBean prevVoy = null;
	
	  while (voyageIterator.hasNext()) {
		  curVoy = (VoyageViewBean) voyageIterator.next();
		  // A voyage passes when every flag set to true is satisfied by the voyage. For each
		  // passing voyage, the previous voyage's arrival is added, whether or not that voyage
		  // passed, followed by the current departure. For example, with voyages V1, V2, V3 where
		  // only V2 passes, the result is [V1 arrival, V2 departure, V3 arrival].
		  if(((isOperational && curVoy.getVoyage().isOperational()) || !isOperational) &&
				  ((isBookable && curVoy.getVoyage().isBookable()) || !isBookable) &&
				  ((isProForma && curVoy.getVoyage().isProForma()) || !isProForma) &&
				  ((isWebBookable && curVoy.getVoyage().isWebBookable()) || !isWebBookable)) {
			  if (prevVoy != null) {
				  filteredSched.getPortEvents().add(prevVoy.getArrival().makeCopy());
			  }
			  filteredSched.getPortEvents().add(curVoy.getDeparture().makeCopy());
		  }
		  
		  // The last voyage's arrival is always added, even when no voyage passed. A view with no
		  // voyages gives an empty schedule.
		  if (!voyageIterator.hasNext()) {
			  filteredSched.getPortEvents().add(curVoy.getArrival().makeCopy());
		  }
		  prevVoy = curVoy;
	  }
      filteredSched.createOriginalSchedule();
	  return filteredSched;
  }

  /**
   * Keeps, as makeCopy copies, every event whose port code differs from the upper-cased portCode,
   * so all arrivals and departures at that port are removed. A null portCode returns the input
   * unchanged.
   */
  public static Schedule removePortFromSchedule(String portCode, Schedule sched){
	  Schedule filteredSched = new Schedule();
	  Iterator portEventIterator = sched.getPortEvents().iterator();
	  PortEvent pe = null;
	  String eventPort = null;

	  //No portcode - nothing to do
	  if (portCode == null) {
		  return sched;
	  }

	  portCode = portCode.toUpperCase();
	  while (portEventIterator.hasNext()) {
	  
		  pe = (PortEvent) portEventIterator.next();

          eventPort = pe.getPort().getCode();
          if (portCode.equals(eventPort) == false) {
              filteredSched.getPortEvents().add(pe.makeCopy());
          }

	  }
      filteredSched.createOriginalSchedule();
	  return filteredSched;
  }

  
}
