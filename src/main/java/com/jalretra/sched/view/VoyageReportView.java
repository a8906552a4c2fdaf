package com.jalretra.sched.view;

import com.jalretra.ResourceAccessException;
import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.ReportContext;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.dao.ScheduleDAO;
import com.jalretra.utils.DateUtils;
import com.jalretra.utils.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * View for voyage reports. This is similar to the schedule views but the
 * events work to organize departures and arrivals to make the reports easier to 
 * view from the output perspective.
 */
public class VoyageReportView 
{
	private static final Logger cat = Logger.getLogger(VoyageReportView.class);
	
	/** Table defining the sequence that directions should be displayed in */
	private static final HashMap directionSequence = new HashMap();
	/**
	 * Lower value means preferred in primaryBean for non-barge voyages. Directions not in this
	 * table are treated as 99.
	 */
	static 
	{
		directionSequence.put("W", new Integer(0));
		directionSequence.put("E", new Integer(1));
        directionSequence.put("S", new Integer(2));
		directionSequence.put("N", new Integer(3));
	}
	
	/** Collection of VoyageReportViewBeans */
	private List voyageReportBeans;

	/** The schedule being viewed */
	private final Schedule schedule;
	
	/** The context in which the schedule is being processed */
	private final ReportContext context;
	
	private final Date startDate;
	private final Date endDate;
	
	// Hold the list of ports to be suppressed from the report 
    private List suppressedPortListIds = new ArrayList();
    /**
     * Only the five-argument constructor sets this to true. Without it removeSuppressedPorts
     * leaves the list alone.
     */
    private boolean filterPorts = false;

	// cached lookups
	private boolean startArrLoaded;
	private boolean endDepLoaded;
	private boolean spanPortLoaded;
	private PortCallViewBean spanningPortCall;
	private ArrivalEvent startArr;
	private DepartureEvent endDep;
	
	/**
	 * Create a VoyageReportView for the given schedule and report context.
	 * Sets the filterPorts boolean flag to false.
	 * @param schedule the vessel voyage schedule
	 * @param context the report context
	 */ 
	public VoyageReportView(Schedule schedule, Date startDate, Date endDate, ReportContext context) 
	{
		this.schedule = schedule;
		this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        filterPorts = false;
	}

    /**
     * Create a VoyageReportView for the given schedule, report context and a list of ports to be suppressed.
     * Sets the filterPorts boolean flag to true. This is because the list will be checked for port entries 
     * to render on the report.
     * @param schedule the vessel voyage schedule
     * @param startDate the date from which the report should start
     * @param endDate the date at which the report should stop.
     * @param context the report context
     * @param suppressedPortListIds the list of ports to be suppressed
     */      
    public VoyageReportView(Schedule schedule, Date startDate, Date endDate, ReportContext context, List suppressedPortListIds) 
    {
        this.schedule = schedule;
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.filterPorts = true;
        // The list is held by reference and must not be null when filtering runs. Its entries are
        // matched against port row IDs with contains, so they must be the same type and values
        // that getRowID returns.
        this.suppressedPortListIds = suppressedPortListIds;
    }   
    
    /**
     * Private method to get the HashMap key for the VoyageReportBean.
     * Returns the string concatenation of departure event row ID + _ + arrival event row ID.
     * @param de the departure port event
     * @param ae the arrival port event
     * @return String departure/arrival event row ID key
     */
    private String voyageBeanMapKey(PortEvent de, PortEvent ae)
    {
        // Two voyages collapse only when both the departure row ID and the arrival row ID match.
        // For example, departure row 17 and arrival row 42 give the key "17_42".
        return de.getRowID() + "_" + ae.getRowID();
    } 
    
    /**
     Decides which of the given pair of voyages covering the same departure and
     arrival should be kept. Distinguishing between the two is done by the voyage
     number, then by the voyage direction (alphabetically for barges, by the
     direction sequence table otherwise). The first voyage in the supplied pair
     is a default return in case no other distinction can be made.*/
    private VoyageViewBean primaryBean(VoyageViewBean vvb1, VoyageViewBean vvb2)
    throws ResourceAccessException
    {
    	// barge status is taken from the first voyage's vessel
    	boolean barge = vvb1.getDeparture().getVessel().isBarge();

		// The higher voyage number always wins. Direction is looked at only on a tie, so 104 beats
		// 103 whatever the directions are.
		int voyageNum1 = vvb1.getVoyage().getVoyageID().getNumber();
		int voyageNum2 = vvb2.getVoyage().getVoyageID().getNumber();
		
		// take the higher voyage number
		if (voyageNum1 > voyageNum2)
		{
			return vvb1;
		}
		else if (voyageNum1 < voyageNum2)
		{
			return vvb2;
		}

		// number equal, use the direction sequence
		String sdir1 = vvb1.getVoyage().getVoyageID().getDirection().trim();
		String sdir2 = vvb2.getVoyage().getVoyageID().getDirection().trim();
        
		// for barges, just compare the directions
		if (barge)
		{
			// take the alphabetically higher direction
			if (sdir1.compareToIgnoreCase(sdir2) > 0)
				return vvb1;
			// Both checks are needed because compareToIgnoreCase returns 0 for directions that
			// differ only in case. Those directions fall through and keep vvb1. For barges the
			// alphabetically higher direction wins, so "W" beats "E".
			if (sdir2.compareToIgnoreCase(sdir1) > 0)
				return vvb2;			
		}
		// otherwise use the table
		else
		{
			Integer dir1 = (Integer) directionSequence.get(sdir1);		
			Integer dir2 = (Integer) directionSequence.get(sdir2);

			// if any direction is unknown, then give it a high value to make sure
			// a known one is used
			if (dir1 == null)
				dir1 = new Integer(99);

			// Two unlisted directions both become 99, tie, and leave the choice to vvb1.
			if (dir2 == null)
				dir2 = new Integer(99);
 
			// Here the lower sequence value wins. "W" (0) beats "E" (1), and any listed direction
			// beats an unlisted one (99).
			if (dir1.intValue() < dir2.intValue())
				return vvb1;
			if (dir1.intValue() > dir2.intValue())
				return vvb2;
		}
        
	    // couldn't decide, use the first one
		return vvb1;
    }
    
	/** Collapse voyages sharing the same departure and arrival events, keeping
	 * the one chosen by the previous method.*/
	private List pruneVoyages(List vbl)
	throws ResourceAccessException
	{
		// HashMap keeps no insertion order, so the pruned list comes back unordered and
		// getVoyageReportBeans must sort it before any merge that depends on neighbours.
		HashMap voyageBeanMap = new HashMap();
		
		Iterator iterator = vbl.iterator();
		while (iterator.hasNext())
		{
			VoyageViewBean vvb = (VoyageViewBean) iterator.next();
			
			String key = voyageBeanMapKey(vvb.getDeparture(), vvb.getArrival());
	        
			// lookup current and pick the primary one
			VoyageViewBean curVvb = (VoyageViewBean) voyageBeanMap.get(key);
			if (curVvb == null)
			{
				voyageBeanMap.put(key, vvb);
			}
			else
			{
				// When primaryBean cannot tell the two apart it returns its first argument, so the
				// voyage met earlier in vbl stays in the map.
				voyageBeanMap.put(key, primaryBean(curVvb, vvb));
			}
		}
		
		// return a list of them
		return mapToList(voyageBeanMap);
	}
	
	/**
	 * Return a sorted list of VoyageReportViewBeans. 
	 * @return a List of VoyageReportViewBeans
	 */
    public List getVoyageReportBeans()
    throws ResourceAccessException
    {
        // Built once per view. Later changes to the schedule, dates or suppressed list are not
        // seen after the first call.
        if (voyageReportBeans != null)
            return voyageReportBeans;
		
    	// get all voyages then coallesce them then sort them
        List voyageViewBeanList = (pruneVoyages(
        		new VoyageView(schedule).getVoyages()));
        
        // now sort according to departure date and time
        Collections.sort(voyageViewBeanList, new Comparator()
        {
			public int compare(Object o1, Object o2) {
				VoyageViewBean v1 = (VoyageViewBean) o1;
				VoyageViewBean v2 = (VoyageViewBean) o2;
				
				// Ordering uses departure time only. Collections.sort is stable, so equal times
				// keep the order they had after pruning.
				return v1.getDeparture().getTime().compareTo(v2.getDeparture().getTime());
			}
        });
		
        // delete all selected Ports from the voyArrayList 
        this.removeSuppressedPorts( voyageViewBeanList );
        
		// remove voyages which are non-operational and replace the arrivals
		//of the voyages previous to them
        removeNonOperational(voyageViewBeanList);        
		
        // remove operational voyages departing after the end date
        VoyageViewBean voyBean = null;
        // Suppressed-port and non-operational merges have already run on the sorted list. Each of
        // them folds a voyage into the one before it, so they depend on departure order.
        Iterator i = voyageViewBeanList.iterator();
        while (i.hasNext())
        {
        	voyBean = (VoyageViewBean) i.next();
            // Both sides are normalized, so a departure at any time on the end date is kept. Only
            // later days are dropped, and non-operational voyages are never dropped here.
            if (voyBean.getVoyage().isOperational() && DateUtils.normalize(voyBean.getDeparture().getTime()).after(DateUtils.normalize(endDate))) 
            {
                i.remove();
            }
        }
        
        // now create beans
        List beans = new ArrayList();
        
        VoyageReportViewBean prev = null;
        String prevVoyage = "";
        Iterator j = voyageViewBeanList.iterator();
        while (j.hasNext())
        {
        	VoyageViewBean bean = (VoyageViewBean) j.next();
        	
        	VoyageReportViewBean rbean = new VoyageReportViewBean(bean);
        	
        	// set this as a next on the previous bean and as a prev on the row
        	if (prev != null) prev.setNext(rbean);
        	rbean.setPrev(prev);
        	prev = rbean;
        	
        	// figure out if the voyage has changed
        	String currVoyage = rbean.getVoyageID();
        	// A bean is marked changed when its voyage ID differs from the previous bean's ID.
        	rbean.setVoyageChanged(!prevVoyage.equals(currVoyage));
        	prevVoyage = currVoyage;

            // a departure on the report's start date always counts as a voyage change
            Date depDate = DateUtils.normalize(rbean.getDeparture().getTime());
            Date firstDate = DateUtils.normalize(startDate);
            // Both dates are reduced to the day, and their millisecond values are compared. Any
            // departure on the start date forces a voyage change even within the same voyage.
            if (depDate.getTime() == (firstDate.getTime()))
            {
                rbean.setVoyageChanged(true);
            }
             
            beans.add(rbean);
        	
        }

        // The cached list cannot be altered by callers, but the beans inside it are still mutable
        // and shared.
        voyageReportBeans = Collections.unmodifiableList(beans);        
	
        return voyageReportBeans;
    }
    
    
    /**
     * Private method which loops thru the list of VoyageViewBeans and removes voyages
     * departing from a suppressed port, extending the arrival of the previous voyage.
     * When the first or last voyage has a suppressed port, a replacement is fetched via
     * getFirstBeanWithNonFilteredPort or getLastBeanWithNonFilteredPort; if none is
     * available the port is set to TBA.
     * @param voyageViewBeanList List of VoyageViewBeans
     * @see #getFirstBeanWithNonFilteredPort
     */    
    private void removeSuppressedPorts( List voyageViewBeanList ) throws ResourceAccessException
    {
        /** NB: This feature makes an assumption that the first voyage
         *  has a departure port which is one of the ports which has been 
         *  filtered by the user. It also makes an assumption that the last 
         *  ports of the last voyage will also be filtered. It may be possible 
         *  that multiple voyages in the middle have exclusions, so this 
         *  method will handle removing those as well.
         */         
        if (filterPorts && ( suppressedPortListIds.size() > 0 )) 
        {
            cat.debug("*** Removing Suppressed Ports from voyageViewBeanList.. the following are the suppressed ports: " + suppressedPortListIds) ; 
 
            // iterate over the voyageViewBeansList
            VoyageViewBean curVoyageViewBean = null;
            VoyageViewBean prevVoyageViewBean = null;      
            VoyageViewBean newVoyageViewBean = null;
            
            Iterator i = voyageViewBeanList.iterator( );
            while ( i.hasNext( ) )
            {
                // Walks voyages in departure order. A run of suppressed departures is folded into
                // the last kept voyage, which takes the arrival of each removed one in turn.
                curVoyageViewBean = ( VoyageViewBean ) i.next();
                
                // my approach is to replace a set of suppressed trips with the arrival of the last non-suppressed trip
                // so, first check if the current dep has a suppressed port
                if ( suppressedPortListIds.contains( curVoyageViewBean.getDeparture().getPort().getRowID() ) )
                {
                    cat.debug(" Found a suppressed dep port: " + curVoyageViewBean.getDeparture().getPort().getCode());
                    cat.debug(" curVoyageViewBean dep: " + curVoyageViewBean.getDeparture() );
                    // now check to see if there is a previous voyage
                    if ( prevVoyageViewBean != null)
                    {
                        cat.debug(" This is not the first voyage, so setting the prevVoyageViewBean.Arrival (" + prevVoyageViewBean.getArrival().getPort().getCode() + " ) "
                                + "to the nextVoyage's Arrival : " + curVoyageViewBean.getArrival().getPort().getCode());
                        
                        //just copy the arrival of curVoyageViewBean to the prevVoyageViewBean's arrival
                        prevVoyageViewBean.setArrival( ( ArrivalEvent ) curVoyageViewBean.getArrival().makeCopy() );
                        
                        // okay now delete this voyageBean
                        cat.debug(" Deleting the curVoyageViewBean ");
                        
                        // The arrival was copied onto the previous bean first, so removing this
                        // bean does not leave prev sharing its event object.
                        i.remove();
                    }
                    else // This is the first voyage 
                    {    
                        //*** Edge case **/ 
                        cat.debug(" >>> Edge case: This is the first voyage so will need to fetch the prev non filtered voy from the DB and replace the existing first voyage");
                        // call a method which returns a new voyageViewBean setting it to this VoyageViewBean list
                        newVoyageViewBean = getFirstBeanWithNonFilteredPort( curVoyageViewBean );   
                        
                        // A null replacement, or a replacement with no departure, keeps the
                        // existing first bean but sets its departure port to TBA. This way later
                        // reads of the departure port still find a port.
                        if ( newVoyageViewBean != null )
                        {    
                            // This branch runs only for the first element, since
                            // prevVoyageViewBean is null only before any bean has been kept. That
                            // is why index 0 is replaced.
                            if ( newVoyageViewBean.getDeparture( ) != null )
                            {
                               cat.debug(" Got the following dep port from teh DB: " + newVoyageViewBean.getDeparture().getPort().getCode() );
                               // replace the existing first voyage with the one read from the DB
                               voyageViewBeanList.set(0, newVoyageViewBean);
                               
                               // set the prevVoyageViewBean to this newVoyageViewBean for further iterations
                               prevVoyageViewBean = newVoyageViewBean;
                            }
                            else 
                            {
                                // null newVoyageViewBean.getDeparture() was returned. 
                                // so just keep the old dep port event but set the port to TBA. This is so that 
                                // a null pointer exception doesn't get thrown.
                                cat.debug(" returned a null newVoyageViewBean.getDeparture() from teh DB...keeping the old dep port event but setting the port to TBA ");
                                ( (VoyageViewBean) voyageViewBeanList.get(0) ).getDeparture().setPort( Port.getPortByCode("TBA") );
                                // set the prevVoyageViewBean as the curVoyageViewBean for further iterations
                                prevVoyageViewBean = curVoyageViewBean;
                            }
                        }    
                        else
                        {    
                            // if newVoyageViewBean got returned as null, then still need to be able to continue.
                            // user will be able to change this manually later. For now, just set the departure port to TBA
                            cat.debug(" returned a null newVoyageViewBean from teh DB...setting the first departure to TBA ");
                            ( (VoyageViewBean)voyageViewBeanList.get(0) ).getDeparture().setPort( Port.getPortByCode("TBA") );
                            // The first bean becomes the merge target, so later suppressed
                            // departures fold into it.
                            prevVoyageViewBean = curVoyageViewBean;                            
                            
                        }
                    }
                }
                else
                {
                    //if there's nothing to remove...still reset the prevVoyageViewBean
                    prevVoyageViewBean = curVoyageViewBean;
                }
            }  
            /** handle the case where the last voyage has a suppressed ARRIVAL port **/          
            if ( curVoyageViewBean != null )
            {
                // Runs only when the list was non-empty. It checks the arrival port of the last
                // bean the loop visited.
                if ( suppressedPortListIds.contains(curVoyageViewBean.getArrival().getPort().getRowID()) )
                {
                     cat.debug(" >>> Edge Case: The last voyage has a suppressed arr port so will need to fetch the last non filtered voy from the DB and replace the existing last voyage");
                     // call a method which returns a new voyageViewBean setting it to this VoyageViewBean list
                     newVoyageViewBean = getLastBeanWithNonFilteredPort( curVoyageViewBean );
                     
                     if ( newVoyageViewBean != null )
                     {
                         // make sure newVoyageViewBean.getArrival() isn't null as well
                         if ( newVoyageViewBean.getArrival( ) != null )
                         {
                            cat.debug("  Got the following arr port from teh DB: " + newVoyageViewBean.getArrival().getPort().getCode() );
                            // replace the existing last voyage with the one read from the DB
                            voyageViewBeanList.set( ( voyageViewBeanList.size( ) - 1 ), newVoyageViewBean );
                         }
                         else 
                         {
                             cat.debug(" returned a null newVoyageViewBean.getArrival() from teh DB " );
                             // If the replacement has a voyage but no arrival, the list is left as
                             // it was.
                             if (newVoyageViewBean.getVoyage() == null)
                             {
                                 cat.debug(" newVoyageViewBean.getVoyage() is null as well...ignoring the newVoyageViewBean and setting current last arrival as TBA instead"); 
                                 ( (VoyageViewBean) voyageViewBeanList.get(voyageViewBeanList.size() - 1)).getArrival().setPort(  Port.getPortByCode("TBA"));
                             }
                         }
                     }    
                     else
                     {    
						 // if newVoyageViewBean got returned as null, then still need to be able to continue.
						 // user will be able to change these ports manually later. For now, just set the arrival port to TBA
                         cat.debug(" returned a null newVoyageViewBean from teh DB...ignoring the newVoyageViewBean and setting current last arrival as TBA instead");
                         ( (VoyageViewBean) voyageViewBeanList.get(voyageViewBeanList.size() - 1)).getArrival().setPort(  Port.getPortByCode("TBA"));
                     }
                }     
            }  
        }
        
    }
    
   /**
    * Iterates through a list of VoyageViewBeans and removes any voyage
    * that is not operational. When a non-operational voyage is removed,
    * the arrival of the last operational voyage is extended to its arrival.
    * @param voyageViewBeanList The List of voyages for report
    * @throws ResourceAccessException
    */  
   private void removeNonOperational(List voyageViewBeanList)
           throws ResourceAccessException 
   {
       VoyageViewBean voyBean = null;
       VoyageViewBean lastOp = null;
       VoyageViewBean newBean = null;
       Iterator i = voyageViewBeanList.iterator();
       while (i.hasNext()) {
           voyBean = (VoyageViewBean) i.next();
           // lastOp is the merge target for every following non-operational voyage.
           if (voyBean.getVoyage().isOperational()) {
               lastOp = voyBean;
           } else {

               // Extend arrival of last operational
               if (lastOp != null) {
                   // The operational voyage takes a copy of the non-operational voyage's arrival,
                   // extending its leg before the bean is removed.
                   lastOp.setArrival((ArrivalEvent) voyBean.getArrival()
                           .makeCopy());
                   i.remove();
               } else {
                   // The first schedule is non-operational, merge with next
                   // operational schedule, and reset the first element
                   newBean = this.getFirstOpBean(voyBean);
                   // The DAO-built bean takes index 0 and becomes lastOp, so later non-operational
                   // voyages extend it.
                   voyageViewBeanList.set(0, newBean);
                   lastOp = newBean;
               }

           }

       } 
   }
	
	/**
	 * Return the arrival port event that marks the beginning of the voyage.
	 * @return an ArrivalEvent marking the beginning of the voyage.
	 */
	public ArrivalEvent getStartingArrival() throws ResourceAccessException
	{
		// The flag is kept separately from the value so that a null result is cached too and the
		// lookup is not repeated.
		if (startArrLoaded)
			return startArr;
		
		List voyages = getVoyageReportBeans();
		
		if (voyages.size() == 0)
		{
			startArr = null;
			startArrLoaded = true;
			
			return startArr;
		}
		
		VoyageReportViewBean voyage = (VoyageReportViewBean) voyages.get(0);

		// get the departure from the bean, or if non exists then return null
		DepartureEvent dep = voyage.getDeparture();
		if (dep == null)
		{
			startArr = null;
			startArrLoaded = true;
			
			return startArr;
		}
		
		// look up the corresponding arrival by the departure row id
		startArr = Schedule.findArrivalEventByRowId(dep.getRowID(), context);
		startArrLoaded = true;
		
		return startArr;
	}	

	/**
	 * Return the departure port event that marks the end of the voyage
	 * @return a DepartureEvent marking the end of the voyage.
	 */
	public DepartureEvent getEndingDeparture() throws ResourceAccessException
	{
		if (endDepLoaded)
			return endDep;
		
		List voyages = getVoyageReportBeans();
		
		if (voyages.size() == 0)
		{
			endDep = null;
			endDepLoaded = true;
			return endDep;
		}
		
		VoyageReportViewBean voyage = 
			(VoyageReportViewBean) voyages.get(voyages.size() - 1);
		
		// get the arrival from the bean, or if non exists then return null	
		ArrivalEvent arr = voyage.getArrival();
		if (arr == null)
		{
			endDep = null;
			endDepLoaded = true;
			
			return endDep;
		}
		
		// look up the corresponding departure by the arrival row id
		endDep = Schedule.findDepartureEventByRowId(arr.getRowID(), context);
		endDepLoaded = true;

		return endDep;
	}	
	
	/** Return a port call bean holding the spanning PortEvents. The bean will be null
	 *  if no events appear. */
	public PortCallViewBean getSpanningPortCall() throws ResourceAccessException
	{
		if (spanPortLoaded)
			return spanningPortCall;
		
		// A null schedule returns null without setting the cache flag.
		if (schedule == null) return null;
		
		// The span is looked up from the vessel and the report's date range, not from the report
		// beans.
		PortEvent[] events = Schedule.findSpanningPortCall(schedule.getVessel(), 
				startDate, endDate, context);
		
		if (events == null || events.length == 0)
		{
			spanningPortCall = null;
			spanPortLoaded = true;
			
			return spanningPortCall;
		}
		
		// construct a port call view bean
		PortCallViewBean bean = new PortCallViewBean();
		
		for (int i = 0; i < events.length; i++)
		{
			bean.getPortEvents().add(events[i]);
		}
		
		// cache the bean
		spanningPortCall = bean;		
		spanPortLoaded = true;
		
		return spanningPortCall;		
	}
	
	/** Helper method to return a list of the values of the map argument. */
	private List mapToList(HashMap map)
	{
		List l = new ArrayList();

		Iterator i = map.values().iterator();
		while (i.hasNext()) l.add(i.next());
		
		return l;
	}

	/** Returns the first bean departing on the given date or after it, or null if there is none.*/
	public VoyageReportViewBean getNextDepartingBean(Date date)
    throws ResourceAccessException
	{
		List vrvBeans = getVoyageReportBeans();
		
		VoyageReportViewBean firstBean = null;
		Iterator iterator = vrvBeans.iterator();
		while (iterator.hasNext())
		{
			firstBean = (VoyageReportViewBean) iterator.next();
			
			// A departure on the same day matches even if its time is earlier than date. Otherwise
			// only a strictly later departure matches. Beans are in departure order, so the first
			// match is the earliest.
			if ((dateKey(firstBean.getDeparture().getTime())).equals(dateKey(date)))
			{
				return firstBean;
			}
			else
			{
				if (firstBean.getDeparture().getTime().after(date))
					return firstBean;
			}
			// Reset so that null is returned when no bean matches.
			firstBean = null;
		}
		return firstBean;
	}
	
	/** helper method that returns the first bean for a date. If a bean is not available for the date
	 * null is returned. */
	public VoyageReportViewBean getFirstBeanForDate(Date date)
    throws ResourceAccessException
	{
		List vrvBeans = getVoyageReportBeans();
		
		String strDate = dateKey(date);
		
		VoyageReportViewBean firstBean = null;
		
		List results = new ArrayList();
		
		if (vrvBeans == null)
			return firstBean;
		if (vrvBeans.size() == 0)
			return firstBean;
		
		Iterator iterator = vrvBeans.iterator();
		while (iterator.hasNext())
		{
			firstBean = (VoyageReportViewBean) iterator.next();
			
			// return first bean on the date
			if ((dateKey(firstBean.getDeparture().getTime())).equals(strDate))
				return firstBean;
			
			// or if arrival falls on the date
			if ((dateKey(firstBean.getArrival().getTime())).equals(strDate))
				return firstBean;
		}	
		
		// didnt find, return null
		return null;
	}	
	
	/** Private helper function to create a key string to lookup voyage 
	 * beans from the date. */
	private String dateKey(Date d)
	{
		return Formatter.dateKey(d);
	}

	/** vesselEventList takes in a voyageReportView and a time formatter and creates a List of 
	 * VesselEventRow to render. The beans must already be cached into the voyageReportView
	 * before they get read and translated into records
	 * 
	 * This is a shared method between this class and the schedule report.
	 * @return the list of events, empty if there are no beans
	 * @param view
	 * @param timeFmt
	 * @throws ResourceAccessException
	 * */
	
	public List vesselEventList(VoyageReportView view, String timeFmt)
    throws ResourceAccessException
	{
		// Reads the beans of the view argument, not this view's.
		List vrvBeans = view.getVoyageReportBeans();
		List events = new ArrayList();
		
		if (vrvBeans == null)
			return events;
		if (vrvBeans.size() == 0)
			return events;
			
		// Only the first bean is given to buildEvents, together with the fresh empty list.
		// Whatever buildEvents returns is passed straight back.
		if (vrvBeans.get(0) != null) {
			VoyageReportViewBean bean = (VoyageReportViewBean) vrvBeans.get(0);
			return bean.buildEvents(events, timeFmt);
		}
		
			
		return events;	
	}

	/** vesselEventList takes in a time formatter and creates a List of 
	 * VesselEventRow to render from the beans of this view.
	 * @return the list of events, empty if there are no beans
	 * @param timeFmt
	 * @throws ResourceAccessException
	 * */
	public List vesselEventList(String timeFmt)
    throws ResourceAccessException
	{
		List vrvBeans = getVoyageReportBeans();
		List events = new ArrayList();
		
		if (vrvBeans == null)
			return events;
		if (vrvBeans.size() == 0)
			return events;
			
		if (vrvBeans.get(0) != null) {
			VoyageReportViewBean bean = (VoyageReportViewBean) vrvBeans.get(0);
			return bean.buildEvents(events, timeFmt);
		}
			
		return events;	
	}

    /**
     * Returns a new VoyageViewBean for the first operational schedule, merged with the
     * given non-operational voyage.
     * @param nonOpBean A voyageviewbean of a non-operational voyage
     * @return VoyageViewBean the operational bean
     * @throws ResourceAccessException
     */  
    public VoyageViewBean getFirstOpBean(VoyageViewBean nonOpBean ) throws ResourceAccessException 
    {
        // A new DAO is created for every call. The merged bean comes from fixOpSched.
        ScheduleDAO sDAO = new ScheduleDAO(  );
        VoyageViewBean newBean = sDAO. fixOpSched(nonOpBean);
      
        return newBean;
    }    
    
    /**
     * Returns a new VoyageViewBean whose departure port is not suppressed, replacing
     * a first voyage with a suppressed departure.
     * @param suppressedBean A voyageviewbean containing a suppressed departure
     * @return VoyageViewBean the replacement bean
     * @throws ResourceAccessException
     */
    public VoyageViewBean getFirstBeanWithNonFilteredPort( VoyageViewBean suppressedBean ) throws ResourceAccessException 
    {
        ScheduleDAO sDAO = new ScheduleDAO( );
        // The DAO receives the current suppressed list so the replacement avoids the same ports.
        // It may return null.
        VoyageViewBean newBean = sDAO.getFirstNonFilteredVVBean( suppressedBean, this.suppressedPortListIds );
      
        return newBean;
    }
    
    /**
     * Returns a new VoyageViewBean whose arrival port is not suppressed, replacing
     * a last voyage with a suppressed arrival.
     * @param suppressedBean A voyageviewbean containing a suppressed arrival
     * @return VoyageViewBean the replacement bean
     * @throws ResourceAccessException
     */    
    public VoyageViewBean getLastBeanWithNonFilteredPort( VoyageViewBean suppressedBean ) throws ResourceAccessException 
    {
        ScheduleDAO sDAO = new ScheduleDAO( );
        // May return null, or a bean with no arrival or no voyage. removeSuppressedPorts handles
        // each of these cases.
        VoyageViewBean newBean = sDAO.getLastNonFilteredVVBean( suppressedBean, this.suppressedPortListIds );
      
        return newBean;
    }
}
