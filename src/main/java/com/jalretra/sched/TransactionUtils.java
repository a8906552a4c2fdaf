/*
 * Computes voyage numbers and directions for the legs of a vessel schedule and keeps each
 * departure-to-arrival leg's voyage rows in step across two JDBC connections: fss with mt_voyage,
 * and mf with the region-qualified vvrs, vesv and vrsc tables. Lookup helpers walk a Schedule's
 * ordered port events, the builders derive a VoyageID from the previous departure's first voyage,
 * and the write routines insert, renumber, relink or delete rows. A null connection skips that
 * store, and most write routines also update the events' voyage lists, where index 0 is the
 * primary and later entries are secondary. No commit or rollback is issued here.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.itinerary.PalauException;
import com.jalretra.sched.rules.ScheduleRule;
import com.jalretra.sched.view.PortCallViewBean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * Final with a private constructor; all work goes through the shared instance returned by
 * getInstance, which keeps no per-call fields.
 */
public final class TransactionUtils
{
    /**
     * Shared log4j logger; most steps write a debug line with the row ids and update counts
     * involved, which is the main trace of what each statement touched.
     */
    private static final Logger cat = Logger.getLogger(TransactionUtils.class);
    /**
     * Pads voyage numbers to three digits for the FSS number_code column, so 7 becomes "007" and
     * 42 becomes "042"; the line-haul builder keeps numbers below 1000 so the result stays three
     * characters.
     */
    private static final DecimalFormat df3 = new DecimalFormat("000");
    /**
     * Fixed date bound into the four date parameters of every vesv row created here; it is built
     * once in the static block below.
     */
    private static final Date DATE_9980_12_31;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * receives the same object.
     */
    private static final TransactionUtils instance = new TransactionUtils();

    static {
        // Only year, month and day are set on a calendar made for the current moment in the
        // default time zone, so the hour, minute and second fields keep the values from class-load
        // time; that full instant is what reaches the driver through setDate.
        Calendar cal = new GregorianCalendar();
        cal.set(cal.YEAR, 9980);
        cal.set(cal.MONTH, Calendar.DECEMBER);
        cal.set(cal.DATE, 31);
        DATE_9980_12_31 = new Date(cal.getTime().getTime());
    }

    /**
     * Private so the static instance is the only one; callers go through getInstance.
     */
    private TransactionUtils()
    {
    } // end TransactionUtils

    public static final TransactionUtils getInstance()
    {
        return instance;
    } // end getInstance

    /**
     * Returns the index in schedule.getPortEvents() where a port call dated aDate should be
     * inserted. The first pass looks only at ArrivalEvents: prev ends as the row id of the last
     * arrival, in list order, whose time is at or before aDate, and next as the first arrival
     * whose time is after it. A schedule with no arrivals returns 0.
     */
    public int calculatePositionForNewPortCall(java.util.Date aDate, Schedule schedule)
    {
        int startIndex = 0;
        RowIdentifier curr = null;
        RowIdentifier prev = null;
        RowIdentifier next = null;
        for (Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
            PortEvent event = (PortEvent) i.next();
            if (event instanceof ArrivalEvent) {
                curr = event.getRowIdentifier();
                // A date equal to an arrival's time counts as after it, so a new call at the same
                // moment lands behind the existing call.
                if (!aDate.before(event.getTime())) {
                    prev = new RowIdentifier(curr);
                }
                // next is fixed by the first later arrival met in list order; later matches do not
                // replace it.
                if (next == null && aDate.before(event.getTime())) {
                    next = new RowIdentifier(curr);
                }
            }
        }
        // Events sharing prev's row id form one port call; the scan counts every event up to and
        // including that run and stops at the first different id after it. Example: A1, D1 with id
        // r1 and A2, D2 with id r2, with aDate between A1 and A2, give prev = r1 and return 2,
        // just before A2. If prev's run is last, the count reaches the list size, which appends
        // the call.
        if (prev != null) {
            boolean found = false;
            for (Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
                PortEvent event = (PortEvent) i.next();
                curr = event.getRowIdentifier();
                if (prev.equals(curr)) {
                    found = true;
                } else if (found) {
                    next = curr;
                    break;
                }
                startIndex++;
            }
        } else if (next != null) {
            prev = null;
            int tempIndex = 0;
            for (Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
                PortEvent event = (PortEvent) i.next();
                RowIdentifier temp = event.getRowIdentifier();
                if (next.equals(temp)) {
                    break;
                } else if (!temp.equals(prev)) {
                    prev = temp;
                    startIndex = tempIndex;
                }
                tempIndex++;
            }
        }
        return startIndex;
    } // end calculatePositionForNewPortCall

    /**
     * Fills the four voyage flags from stored defaults. Each flag takes the first non-null value
     * in this order: vessel-and-port properties, port properties, vessel properties, then "Y". A
     * null result from a load call skips that source; a ResourceAccessException from any load
     * propagates before the voyage is changed.
     */
    public void setDefaultVoyageFlags(Voyage voyage, int vessID, int portID)
        throws ResourceAccessException
    {
        String operational = null;
        String bookable = null;
        String webBookable = null;
        String proForma = null;
        VesselPortProperties vpp = VesselPortProperties.loadVesselPortProperties(vessID, portID);
        PortProperties pp = PortProperties.loadPortProperties(portID);
        VesselProperties vp = VesselProperties.loadVesselProperties(vessID);
        if (vpp != null) {
            cat.debug("Found vessel/port properties:");
            cat.debug("  O=" + vpp.getDefaultOperationsFlag());
            cat.debug("  B=" + vpp.getDefaultBookingFlag());
            cat.debug("  W=" + vpp.getDefaultWebBookingFlag());
            cat.debug("  P=" + vpp.getDefaultProFormaFlag());
            // Nothing has been set yet, so these checks pass and copy the vessel/port values; a
            // null getter result leaves that flag open for the port and vessel sources below.
            if (operational == null) {
                operational = vpp.getDefaultOperationsFlag();
            }
            if (bookable == null) {
                bookable = vpp.getDefaultBookingFlag();
            }
            if (webBookable == null) {
                webBookable = vpp.getDefaultWebBookingFlag();
            }
            if (proForma == null) {
                proForma = vpp.getDefaultProFormaFlag();
            }
        }
        if (pp != null) {
            cat.debug("Found port properties:");
            cat.debug("  O=" + pp.getDefaultOperationsFlag());
            cat.debug("  B=" + pp.getDefaultBookingFlag());
            cat.debug("  W=" + pp.getDefaultWebBookingFlag());
            cat.debug("  P=" + pp.getDefaultProFormaFlag());
            // Port properties only fill flags the vessel/port row left null, so a vessel/port
            // value of "N" is not overridden here.
            if (operational == null) {
                operational = pp.getDefaultOperationsFlag();
            }
            if (bookable == null) {
                bookable = pp.getDefaultBookingFlag();
            }
            if (webBookable == null) {
                webBookable = pp.getDefaultWebBookingFlag();
            }
            if (proForma == null) {
                proForma = pp.getDefaultProFormaFlag();
            }
        }
        if (vp != null) {
            cat.debug("Found vessel properties:");
            // getBoolean is called with a default of true, so an absent vessel property reads as
            // "Y" in both the log and the flag.
            cat.debug("  O=" + (vp.getBoolean("defaultOperationsFlag", true) ? "Y" : "N"));
            cat.debug("  B=" + (vp.getBoolean("defaultBookingFlag", true) ? "Y" : "N"));
            cat.debug("  W=" + (vp.getBoolean("defaultWebBookingFlag", true) ? "Y" : "N"));
            cat.debug("  P=" + (vp.getBoolean("defaultProFormaFlag", true) ? "Y" : "N"));
            // getBoolean always yields true or false, so any flag still null is filled here
            // whenever vp exists; the "Y" fallbacks below are reached only when vessel properties
            // could not be loaded.
            if (operational == null) {
                operational = vp.getBoolean("defaultOperationsFlag", true) ? "Y" : "N";
            }
            if (bookable == null) {
                bookable = vp.getBoolean("defaultBookingFlag", true) ? "Y" : "N";
            }
            if (webBookable == null) {
                webBookable = vp.getBoolean("defaultWebBookingFlag", true) ? "Y" : "N";
            }
            if (proForma == null) {
                proForma = vp.getBoolean("defaultProFormaFlag", true) ? "Y" : "N";
            }
        }
        // default default values
        if (operational == null) {
            operational = "Y";
        }
        if (bookable == null) {
            bookable = "Y";
        }
        if (webBookable == null) {
            webBookable = "Y";
        }
        if (proForma == null) {
            proForma = "Y";
        }
        cat.debug("New voyage flags calculated: o=" + operational + " b=" + bookable + " w=" + webBookable + " p=" + proForma);
        // Only the exact string "Y" turns a flag on; "N", lower-case "y" or any other stored text
        // turns it off. Example: a vessel/port operations flag of "N" with a port flag of "Y"
        // gives setOperational(false).
        voyage.setOperational("Y".equals(operational));
        voyage.setBookable("Y".equals(bookable));
        voyage.setWebBookable("Y".equals(webBookable));
        voyage.setProForma("Y".equals(proForma));
    } // end setDefaultVoyageFlags

    /**
     * Builds the Voyage for the leg departing at from: barges get a week-based number, all other
     * vessels the rules in buildVoyageLineHaul. prev is the departure before from and may be null
     * or carry no voyages, in which case the builders start fresh; next is the following arrival
     * and is read only by the line-haul rules. from, its vessel and its port must be non-null.
     */
    public Voyage calculateNextVoyage(DepartureEvent prev, DepartureEvent from, ArrivalEvent next)
        throws ResourceAccessException
    {
        cat.debug("calc next voyage");
        VoyageID voyageID = null;
        if (from.getVessel().isBarge()) {
            voyageID = buildVoyageBarge(prev, from);
        } else {
            voyageID = buildVoyageLineHaul(prev, from, next);
        }
        int vessID = from.getVessel().getRowID();
        int portID = from.getPort().getRowID();
        // The flags passed to the constructor are replaced on the next line by
        // setDefaultVoyageFlags, driven by the departing vessel and port row ids.
        Voyage voyage = new Voyage(voyageID, true, true, true, true, new AuditTrail());
        setDefaultVoyageFlags(voyage, vessID, portID);
        return voyage;
    } // end calculateNextVoyage

	/**
	 * Barge voyage numbers come from the departure's week, and the direction is a letter that HON
	 * advances. The previous departure's first voyage acts as the master; when it exists, ports
	 * other than HON continue it.
	 */
	private VoyageID buildVoyageBarge(DepartureEvent prev, DepartureEvent from) {
	    // derive the voyage number from the week of the departure
		Calendar cal = new GregorianCalendar();
		// Weeks start on Saturday and week 1 is the week holding the first day of January, because
		// one day is enough to count as a week; a late-December departure can therefore report
		// week 1.
		cal.setMinimalDaysInFirstWeek(1);
		cal.setFirstDayOfWeek(Calendar.SATURDAY);
		cal.setTime(from.getTime());
		int year = cal.get(Calendar.YEAR);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		// A December date that the calendar puts in week 1, or any week above 53, is treated as
		// week 1 of the following year.
		if(week > 53 || (week == 1 && cal.get(Calendar.MONTH) == Calendar.DECEMBER)) {
			week = 1;
			year += 1;
		}
		
		// calculate voyageNum
		
		year = year % 10;
		// Example: week 14 of a year ending in 7 gives 7 * 100 + 14 = 714; week 5 of a year ending
		// in 0 gives 5. The result stays between 1 and 953, so this builder skips the modulo step
		// of the line-haul one.
		int voyageNum = (year * 100) + week;

		// calculate voyage vectorCode
		String voyageDir = "A";

		// get the previous (master) voyage
		VoyageID prevVoyage = null;
		// Any exception, whether from a null prev, an empty voyage list or a failing cast, leaves
		// prevVoyage null, and the voyage keeps the week number with direction "A".
		try {
		    prevVoyage = ((Voyage) prev.getVoyages().get(0)).getVoyageID();
		} catch (Exception e) { prevVoyage = null; }

		// With a master: when this week's number equals the master's, HON moves the direction one
		// letter on and other ports keep the master's letter. When the numbers differ, a non-HON
		// port keeps the master's number and letter, so the barge carries its voyage into the new
		// week; a HON departure starts the new number at "A".
		if (prevVoyage != null) {
			// same voyage, just a new port
			if (voyageNum == prevVoyage.getNumber()) {
				// the HONO port advances the vector code
				// by one from the last one.
				if (from.getPort().getCode().equals("HON")) {
      				// The first character of the master's direction is raised by one character
      				// code, so "A" becomes "B"; any further characters of the master's direction
      				// are dropped.
      				char dir = prevVoyage.getDirection().charAt(0);
      				dir++;
					voyageDir = new String(new char[]{dir});
				} else {
				    // port without a vectorCode, use the
				    // same one as the master
					voyageDir = prevVoyage.getDirection();
				}
			} else {
				// non Honolulu port,
				// so it uses the last master
				if(!from.getPort().getCode().equals("HON")) {
					voyageNum = prevVoyage.getNumber();
				    voyageDir = prevVoyage.getDirection();				    
				}
			}
		}
		
		return new VoyageID(voyageNum, voyageDir);
	} // end buildVoyageBarge

	/**
	 * Derives number and direction for non-barge vessels. It starts from direction "W" and number
	 * 1, picks one rule set by vessel or trip shape (islander, Palau type, the SHA-NGO-SHA client
	 * pattern, otherwise line haul), and in each set takes the number from prev's first voyage,
	 * adding one in the cases that set names.
	 */
	private VoyageID buildVoyageLineHaul(DepartureEvent prev, DepartureEvent from, ArrivalEvent next) {
		VoyageID prevVoyage = null;
		// As in the barge builder, a null prev or an empty voyage list yields no master rather
		// than an exception.
		try {
		    prevVoyage = ((Voyage) prev.getVoyages().get(0)).getVoyageID();
		} catch (Exception e) { prevVoyage = null; }
		
		Vessel vess = from.getVessel();
		String voyageDir = "W";
		int voyageNum = 1;

		// Islander vessels leaving a port other than Honolulu head "E" when next is Honolulu and
		// otherwise repeat the master's direction; with no next arrival, or when leaving Honolulu,
		// the direction stays "W".
		if (vess.isIslander()) {
		    cat.debug("Handling ISLANDER vessel");
			// origin does not have a vector code
			if(!from.getPort().isHonolulu()) {
			    cat.debug("Departing non-HONO port");
				// based on the next port
				if(next != null) {
    			    cat.debug("Next port is populated");
					if(next.getPort().isHonolulu()) {
					    cat.debug("Next port is HONO port");
						voyageDir = "E";
					} else {
					    cat.debug("Next port is non-HONO port, using previous direction");
					    if (prevVoyage != null) {
					    	voyageDir = prevVoyage.getDirection();
					    }
					}											
				}
			} else {
			    cat.debug("Departing HONO port");
			}
			// master exists, so use it
			if(prevVoyage != null) {
				voyageNum = prevVoyage.getNumber();
				if(from.getPort().isHonolulu() && "E".equals(prevVoyage.getDirection())) {
					voyageNum++;
				}
			}
		} else if(vess.getType().isPalau()) {
		    from.getPort().getCode();
		    // isABException, looked up by vessel code, chooses between the two Palau rule sets
		    // below.
		    boolean palauException = PalauException.isABException(vess.getCode());

		    if(palauException) {
				// priorVoyage is read from prev exactly as prevVoyage was above, so it ends with
				// the same value.
				VoyageID priorVoyage = null;
				try {
				    priorVoyage = ((Voyage) prev.getVoyages().get(0)).getVoyageID();
				} catch (Exception e2) { priorVoyage = null; }
				
				// With no master the voyage starts at 1A.
				if ( priorVoyage == null ) {
				    voyageDir = "A";
                    voyageNum = 1;
                } else {
                    // using voyageNum from master
                    voyageNum = priorVoyage.getNumber();
                    // Leaving GUM steps the direction through A and B: A becomes B on the same
                    // number, and B wraps to A with the number raised by one, so master 12B gives
                    // 13A. A master direction of E or W is logged as a warning, and the voyage
                    // keeps the master's number with the default "W".
                    if ( from.getPort().getCode().equals("GUM") ) {
                        char dir = priorVoyage.getDirection().charAt(0);
                        if ( dir == 'E' || dir == 'W' ) {
                            // an E/W direction is not expected when departing GUM
                            cat.warn("Unknown Case:  going east/west to UUK, PNP, or KMI");
                        } 
                        else {
                            // add one to the last direction
                            dir++;
                            if ( dir > 'B' ) {
                                dir = 'A';
                                voyageNum++;
                            }
                            voyageDir = new String(new char[]{dir});
                        }
                    } else {
                        // Ports other than GUM keep the master's number and direction unchanged.
                        voyageNum = priorVoyage.getNumber();
                        voyageDir = priorVoyage.getDirection();
                    }
                }
			} else {
				// Other Palau vessels head "E" when the next arrival is at GUM and otherwise keep
				// "W"; the number follows the master and rises by one after an "E" master, so
				// master 7E gives 8 on this leg.
				if (next != null && "GUM".equals(next.getPort().getCode())) {
    				voyageDir = "E";
				}
				// master exists, so use it, bump the voyage num
                // for E-W
				if(prevVoyage != null) {
				    voyageNum = prevVoyage.getNumber();
				    if ( "E".equals(prevVoyage.getDirection()) ) {
				        voyageNum++;
				    }
				}
			}
		} else if (isNgoToShaClient(prev, from, next)) {
			// The SHA to NGO to SHA pattern in trade "C" forces "W" whatever the next port;
			// numbering rises by one after an "E" master with no port condition, so master 30E
			// gives 31W and master 30W stays 30W.
			voyageDir = "W";
			// master exists, so use it
			if(prevVoyage != null) {
				voyageNum = prevVoyage.getNumber();
				if("E".equals(prevVoyage.getDirection())) {
					voyageNum++;
				}
			}
		} else {
		    // LINE HAUL vessels
		    cat.debug("Handling LINE HAUL vessel");
			// origin is not a mainland port
			// look at the next port
			if(!from.getPort().isMainLand() && next != null) {
			    // on the way to a mainland port
			    if(next.getPort().isMainLand()) {
					voyageDir = "E";
				// this next port is sha to ngo
				} else if (isShaToNgoClient(from, next)) {
					voyageDir = "E";
				// this next port is ngo to sha
				} else if (isNgoToShaClient(from, next)) {
					voyageDir = "W";
				// only use prev voyageDir if next port isn't mainland
				} else if(prevVoyage != null)
				    	voyageDir = prevVoyage.getDirection();
            }
			// master exists, so use it
			if(prevVoyage != null) {
				voyageNum = prevVoyage.getNumber();
				if(from.getPort().isMainLand() && "E".equals(prevVoyage.getDirection())) {
					voyageNum++;
				}
			}
		}
		// Keeps numbers within three digits for the padded number_code: 1000 wraps to 0, and 0 is
		// replaced by 1, so master 999E leaving the mainland gives 1W.
		voyageNum %= 1000;
		if (voyageNum == 0) {
		    voyageNum = 1;
		}
		VoyageID vid = new VoyageID(voyageNum, voyageDir);
		cat.debug("Calculated voyage: " + vid);
		return vid;
	} // end buildVoyageLineHaul

	/**
	 * True only for an NGO departure followed by an SHA arrival with both events in trade "C"; a
	 * null from or next gives false. Port and trade are read from each non-null event, so both
	 * must be set.
	 */
	public boolean isNgoToShaClient(DepartureEvent from, ArrivalEvent next)
	{
		if(from == null || next == null) {
			return false;
		}
		if ("NGO".equals(from.getPort().getCode()) &&
			"SHA".equals(next.getPort().getCode()) &&
			"C".equals(from.getTrade().getCode()) &&
			"C".equals(next.getTrade().getCode())) {
			return true;
		}
		return false;
	} // end isNgoToShaClient

	/**
	 * Mirror of the two-argument NGO to SHA check: an SHA departure followed by an NGO arrival,
	 * both in trade "C"; a null event gives false.
	 */
	public boolean isShaToNgoClient(DepartureEvent from, ArrivalEvent next)
	{
		if(from == null || next == null) {
			return false;
		}

		if ("SHA".equals(from.getPort().getCode()) &&
			"NGO".equals(next.getPort().getCode()) &&
			"C".equals(from.getTrade().getCode()) &&
			"C".equals(next.getTrade().getCode())) {
			return true;
		}
		return false;
	} // end isShaToNgoClient

	/**
	 * Three-event form used by buildVoyageLineHaul to pick the client rule: prev departs SHA, from
	 * departs NGO and next arrives at SHA, all in trade "C". Any null event gives false; the
	 * two-argument overload sees only the NGO to SHA leg.
	 */
	public boolean isNgoToShaClient(DepartureEvent prev, DepartureEvent from, ArrivalEvent next)
	{
		if(prev == null || from == null ||next == null) {
			return false;
		}

		if ("SHA".equals(prev.getPort().getCode()) &&
			"NGO".equals(from.getPort().getCode()) &&
			"SHA".equals(next.getPort().getCode()) &&
			"C".equals(prev.getTrade().getCode()) &&
			"C".equals(from.getTrade().getCode()) &&
			"C".equals(next.getTrade().getCode())) {
			return true;
		}
		return false;
	} // end isNgoToShaClient

	/**
	 * Returns the first ArrivalEvent at or after position index, or null if none. The ListIterator
	 * starts on the element at index itself, and an index below 0 or above the list size throws
	 * IndexOutOfBoundsException.
	 */
	public ArrivalEvent findNextArrivalEventByIndex(int index, Schedule schedule) {
		ListIterator i = schedule.getPortEvents().listIterator(index);
		while(i.hasNext()) {
			PortEvent event = (PortEvent) i.next();
			if(event instanceof ArrivalEvent) {
				return (ArrivalEvent)event;
			}
		}
		return null;
	} // end findNextArrivalEventByIndex

	/**
	 * Returns the nearest DepartureEvent strictly before position index, because previous() first
	 * yields the element at index - 1. Index 0 gives null; index equal to the list size searches
	 * back from the last event.
	 */
	public DepartureEvent findPriorDepartureByIndex(int index, Schedule schedule) {
		ListIterator i = schedule.getPortEvents().listIterator(index);
		while(i.hasPrevious()) {
			PortEvent event = (PortEvent)i.previous();
			if(event instanceof DepartureEvent) {
				return (DepartureEvent)event;
			}
		}
		return null;
	} // end findPriorDepartureByIndex

	/**
	 * Remembers the latest DepartureEvent seen and returns it when the first event with row id id
	 * is reached. The match is tested before it can be remembered, so a departure carrying id
	 * itself is not returned; the result is null when no departure precedes the match or id never
	 * appears.
	 */
	public DepartureEvent findPriorDepartureByRowID(RowIdentifier id, Schedule schedule) {
		DepartureEvent de = null;
		for(Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
			PortEvent event = (PortEvent) i.next();
			if(event.getRowIdentifier().equals(id)) {
				return de;
			}
			if(event instanceof DepartureEvent) {
				de = (DepartureEvent)event;
			}
		}
		return null;
	} // end findPriorDepartureByRowID

	/**
	 * Returns the first ArrivalEvent after the first event matching id. found is set only after
	 * the arrival check, so the matching event is skipped even when it is an arrival; null when id
	 * is absent or no arrival follows.
	 */
	public ArrivalEvent findNextArrivalByRowID(RowIdentifier id, Schedule schedule) {
		boolean found = false;
		for(Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
			PortEvent event = (PortEvent) i.next();
			if(found && event instanceof ArrivalEvent) {
				return (ArrivalEvent)event;
			}
			if(event.getRowIdentifier().equals(id)) {
				found = true;
			}
		}
		return null;
	} // end findNextArrivalByRowID

	/**
	 * Linear search for the first ArrivalEvent with this row id; a departure sharing the id is
	 * passed over. Returns null when no arrival matches.
	 */
	public ArrivalEvent findArrivalByRowID(RowIdentifier id, Schedule schedule) {
		for(Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
			PortEvent event = (PortEvent) i.next();
			if(event instanceof ArrivalEvent && event.getRowIdentifier().equals(id)) {
				return (ArrivalEvent)event;
			}
		}
		return null;
	} // end findArrivalByRowID

	/**
	 * Counterpart of findArrivalByRowID for departures; an arrival sharing the id is passed over.
	 */
	public DepartureEvent findDepartureByRowID(RowIdentifier id, Schedule schedule) {
		for(Iterator i = schedule.getPortEvents().iterator(); i.hasNext();) {
			PortEvent event = (PortEvent) i.next();
			if(event instanceof DepartureEvent && event.getRowIdentifier().equals(id)) {
				return (DepartureEvent)event;
			}
		}
		return null;
	} // end findDepartureByRowID

    /**
     * Recomputes the voyages on the leg from pc's departure to the next call's arrival.
     * ScheduleRule.getVoyageListFromPrimary builds the list from the primary and the previous,
     * current and next ports; entries from index 1 on become secondary voyages. Both event lists
     * are rewritten, the leg's FSS rows other than the primary are replaced, and vvrs, vesv and
     * vrsc on mf are reconciled. Nothing happens when pc has no departure, it has no voyages, or
     * there is no next arrival.
     */
    private void updateScheduleRules(Connection fss, Connection mf,
                                     PortCallViewBean pc, String userName)
        throws ResourceAccessException, SQLException {
        cat.debug("upd sch rules");
        // The neighbouring port calls supply the previous departure and the next arrival; either
        // may be absent.
        PortCallViewBean prevPc = pc == null ? null : pc.getPrevious();
        PortCallViewBean nextPc = pc == null ? null : pc.getNext();
        DepartureEvent prev = prevPc == null ? null : prevPc.getDeparture();
        DepartureEvent curr = pc == null ? null : pc.getDeparture();
        ArrivalEvent next = nextPc == null ? null : nextPc.getArrival();
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        PreparedStatement psMF_VESV = null;
        PreparedStatement psMF_VESVSelect = null;
        PreparedStatement psMF_VVRS = null;
        PreparedStatement psMF_VVRSUpdate = null;
        PreparedStatement psMF_VVRS_Tri = null;
        PreparedStatement psMF_VESV_Tri = null;
        ResultSet rs = null;
        ResultSet rsMF = null;
        // These early returns happen before any statement is prepared, so the finally block is
        // never reached for them.
        if (curr == null || curr.getVoyages().size() == 0) {
            return;
        }
        if (next == null) {
            return;
        }
        try {
            // Index 0 of the departure's list is the primary; every later voyage is kept as an old
            // secondary so its MF rows can be removed below.
            Voyage primary = (Voyage) curr.getVoyages().get(0);
            Port currPort = curr.getPort();
            Port nextPort = next.getPort();
            Port prevPort = prev == null ? null : prev.getPort();
            List secondary = new ArrayList();
            boolean first = true;
            for ( Iterator i = curr.getVoyages().iterator(); i.hasNext(); ) {
                Voyage v = (Voyage)i.next();
                cat.debug("Voyage found for PC " + curr.getRowID()
                          + ": vnd=" + v.getVoyageID().toString()
                          + ",rowid=" + v.getRowID());
                if ( !first ) {
                    secondary.add(v);
                }
                first = false;
            }
            // The rule result depends on vessel, trade and the three ports; only its size and its
            // entries from index 1 are used, and the primary written back is the existing object.
            List voyages = ScheduleRule.getVoyageListFromPrimary(primary, curr.getVessel(),
                                                                 currPort, nextPort, prevPort, curr.getTrade());
            // Both lists are reset to the primary before any database work, the arrival getting a
            // new Voyage built from it; computed secondaries are appended one at a time once
            // stored, so an exception part way leaves in memory only those already written.
            curr.getVoyages().clear();
            next.getVoyages().clear();
            curr.getVoyages().add(primary);
            next.getVoyages().add(new Voyage(primary));

            // FSS side: removes every mt_voyage row for this departure/arrival pair except the
            // primary's row, then prepares the insert and key lookup reused for each computed
            // secondary.
            if ( fss != null ) {
                ps = fss.prepareStatement(
                    "delete from mt_voyage "
                        + "where departure_port_event_id = ? "
                        + "and arrival_port_event_id = ? "
                        + "and voyage_id <> ?"
                    );

                ps.setInt(1, curr.getRowID());
                ps.setInt(2, next.getRowID());
                ps.setInt(3, primary.getRowID());
                int count = ps.executeUpdate();
                // Closed here because ps is reassigned to the insert next; the finally block only
                // sees the last statement each variable holds.
                ps.close();
                cat.debug("DELETE FSS mt_voyage depRowID=" + curr.getRowID()
                          + ",arrRowID=" + next.getRowID()
                          + ",!voyageID=" + primary.getRowID()
                          + ",count=" + count);

                ps = fss.prepareStatement(
                    "insert into mt_voyage ("
                        + "  vessel_id,"
                        + " number_code, direction,"
                        + "  arrival_port_event_id, departure_port_event_id,"
                        + " is_ops_port,  "
                        + "  is_book_port, is_web_book_port, is_proforma_port,  "
                        + "  created_by, modified_by, arrival_port_event_type_code,  "
                        + "  departure_port_event_type_code"
                        + ") values ("
                        + "  ?, ?, ?,  "
                        + "  ?, ?, ?,  "
                        + "  ?, ?, ?,  "
                        + "  ?, ?, ?,  "
                        + "  ?"
                        + ")"
                    );
                // Reads the sequence's current value on this connection; it runs right after each
                // insert and its result is taken as that new row's voyage_id.
                ps2 = fss.prepareStatement(
                    "select mt_voyage_seq.currval from dual"
                    );
            }

            // MF side: table names are qualified with ConfigProps.getRegion(). Old secondaries are
            // removed first; the delete statements are then closed and the same variables
            // re-prepared as inserts for the new rows.
            if ( mf != null ) {
                psMF_VESVSelect = mf.prepareStatement(
                    "select count(vesv_nbr) from "
                        + ConfigProps.getRegion() + ".vesv"
                        + " where vesv_nbr = ?"
                        + " and vesv_dirseq = ?"
                        + " and vesv_fk1_vess_code = ?"
                    );
                psMF_VVRS = mf.prepareStatement(
                    "delete from "
                        + ConfigProps.getRegion() + ".vvrs"
                        + " where vvrs_fk1_vesv_code = ?"
                        + " and vvrs_fk1_vesv_vnbr = ?"
                        + " and vvrs_fk1_vesv_dseq = ?"
                        + " and vvrs_fk1_vers_rsid = ?"
                    );
                psMF_VESV = mf.prepareStatement(
                    "delete from "
                        + ConfigProps.getRegion() + ".vesv"
                        + " where vesv_nbr = ?"
                        + " and vesv_dirseq = ?"
                        + " and vesv_fk1_vess_code = ?"
                    );
                // Each old secondary loses its vvrs row for this departure, keyed by vessel code,
                // voyage number string, direction and the departure row id as rsid.
                for ( Iterator i = secondary.iterator(); i.hasNext(); ) {
                    Voyage secVoy = (Voyage)i.next();
                    cat.debug("Deleting secondary voyage: "
                              + secVoy.getVoyageID().toString());
                    psMF_VVRS.clearParameters();
                    psMF_VVRS.setString(1, curr.getVessel().getCode());
                    psMF_VVRS.setString(2, secVoy.getVoyageID().numToString());
                    psMF_VVRS.setString(3, secVoy.getVoyageID().getDirection());
                    psMF_VVRS.setInt(4, curr.getRowID());
                    int count = psMF_VVRS.executeUpdate();
                    cat.debug("DELETE MF VVRS voyage num=" + secVoy.getVoyageID().numToString()
                              + ",dir=" + secVoy.getVoyageID().getDirection()
                              + ",rsid=" + curr.getRowID()
                              + ",count=" + count);

                    psMF_VESVSelect.clearParameters();
                    psMF_VESVSelect.setString(1, secVoy.getVoyageID().numToString());
                    psMF_VESVSelect.setString(2, secVoy.getVoyageID().getDirection());
                    psMF_VESVSelect.setString(3, curr.getVessel().getCode());
                    rsMF = psMF_VESVSelect.executeQuery();
                    if ( rsMF.next() ) {
                        count = rsMF.getInt(1);
                    } else {
                        count = 0;
                    }
                    rsMF.close();
                    cat.debug("COUNT MF VESV num=" + secVoy.getVoyageID().numToString()
                              + ",dir=" + secVoy.getVoyageID().getDirection()
                              + ",vess=" + curr.getVessel().getCode()
                              + ",count=" + count);
                    if ( count < 1 ) {
                        psMF_VESV.clearParameters();
                        psMF_VESV.setString(1, secVoy.getVoyageID().numToString());
                        psMF_VESV.setString(2, secVoy.getVoyageID().getDirection());
                        psMF_VESV.setString(3, curr.getVessel().getCode());
                        count = psMF_VESV.executeUpdate();
                        cat.debug("DELETE MF VESV num=" + secVoy.getVoyageID().numToString()
                                  + ",dir=" + secVoy.getVoyageID().getDirection()
                                  + ",vess=" + curr.getVessel().getCode()
                                  + ",count=" + count);
                        if ( count != 1 ) {
                            cat.error("Unable to delete a row in MF VESV,count=" + count);
                            throw new ResourceAccessException("Unable to delete a voyage");
                        }
                    }
                }
                // Closed before reassignment; from here on psMF_VVRS and psMF_VESV hold insert
                // statements, and those are what the finally block closes.
                psMF_VVRS.close();
                psMF_VESV.close();
                // Insert used when a secondary has no vvrs row at this departure; it writes
                // literal final stow date and time, stamps 'FSS' as transaction and terminal id,
                // and binds vvrs_trian_dir, the four port flags and the user.
                psMF_VVRS = mf.prepareStatement(
                    "insert into "
                        + ConfigProps.getRegion() + ".vvrs ("
                        + "  vvrs_fk1_vesv_code, vvrs_fk1_vesv_vnbr,"
                        +" vvrs_fk1_vesv_dseq, vvrs_fk1_vers_rsid,"
                        + "  vvrs_final_stow_dt, vvrs_final_stow_tm,  "
                        + "  vvrs_trian_dir,  "
                        + " vvrs_fr_ops_port, vvrs_fr_bkng_port,  "
                        + " vvrs_fr_wbkg_port, vvrs_proforma_port,  "
                        + " vvrs_date_stamp, vvrs_time_stamp,  "
                        + " vvrs_txn_id, vvrs_term_id, vvrs_user_id"
                        + ") values ("
                        + "  ?, ?, ?, ?,"
                        + "  '0001-01-01', '00.00.00',"
                        + "  ?,"
                        + " ?, ?,"
                        + " ?, ?,"
                        + " current date, current time,"
                        + " 'FSS', 'FSS', ?"
                        + ")"
                    );
                // Touches only vvrs_trian_dir and the audit stamps of the primary's row at this
                // departure.
                psMF_VVRS_Tri = mf.prepareStatement(
                    "update "
                        + ConfigProps.getRegion() + ".vvrs set "
                        + "vvrs_trian_dir = ?, "
                        + "vvrs_date_stamp = current date, "
                        + "vvrs_time_stamp = current time, "
                        + "vvrs_txn_id = 'FSS', "
                        + "vvrs_term_id = 'FSS', "
                        + "vvrs_user_id = ? "
                        + "where vvrs_fk1_vesv_code = ? "
                        + "and vvrs_fk1_vesv_vnbr = ? "
                        + "and vvrs_fk1_vesv_dseq = ? "
                        + "and vvrs_fk1_vers_rsid = ?"
                    );
                // Sets vesv_trian_flag and the audit stamps on a voyage's vesv row for this
                // vessel.
                psMF_VESV_Tri = mf.prepareStatement(
                    "update "
                        + ConfigProps.getRegion() + ".vesv set "
                        + "vesv_trian_flag = ?, "
                        + "vesv_date_stamp = current date, "
                        + "vesv_time_stamp = current time, "
                        + "vesv_term_id = 'FSS', vesv_user_id = ? "
                        + "where vesv_nbr = ? and vesv_dirseq = ? "
                        + "and vesv_fk1_vess_code = ?"
                    );
                // Tried first for each secondary; a count below one falls back to the insert
                // above, giving update-or-insert per voyage.
                psMF_VVRSUpdate = mf.prepareStatement(
                    "update "
                        + ConfigProps.getRegion() + ".vvrs set "
                        + "vvrs_trian_dir = ?, "
                        + "vvrs_fr_ops_port = ?, "
                        + "vvrs_fr_bkng_port = ?, "
                        + "vvrs_fr_wbkg_port = ?, "
                        + "vvrs_proforma_port = ?, "
                        + "vvrs_date_stamp = current date, "
                        + "vvrs_time_stamp = current time, "
                        + "vvrs_txn_id = 'FSS', "
                        + "vvrs_term_id = 'FSS', "
                        + "vvrs_user_id = ? "
                        + "where vvrs_fk1_vesv_code = ? "
                        + "and vvrs_fk1_vesv_vnbr = ? "
                        + "and vvrs_fk1_vesv_dseq = ? "
                        + "and vvrs_fk1_vers_rsid = ?"
                    );
                // Inserts a vesv row with blank indicator columns, manual trigger flag 'N', the
                // user id and four date parameters.
                psMF_VESV = mf.prepareStatement(
                    "insert into "
                    + ConfigProps.getRegion() + ".vesv ("
                        + "  vesv_nbr, vesv_dirseq, vesv_fk1_vess_code,"
                        + "  vesv_bl_fin_tg_ind, vesv_bl_wed_rp_ind,"
                        + " vesv_bl_fin_sp_ind,  "
                        + "  vesv_date_stamp, vesv_time_stamp,  "
                        + "  vesv_txn_id, vesv_term_id, vesv_user_id,"
                        + " vesv_man_trgdt_flg,  "
                        + "  vesv_bl_rpt_cls_dt, vesv_bl_trg_dt_int,"
                        + " vesv_bl_trg_dt_fin, vesv_bl_trg_dt_usf"
                        + ") values ("
                        + "  ?, ?, ?,"
                        + "  ' ', ' ', ' ',"
                        + "  current date, current time,"
                        + "  'FSS', 'FSS', ?, 'N',"
                        + " ?, ?, ?, ?"
                        + ")"
                    );
            }
            // The primary's vvrs_trian_dir becomes its own direction when the rules returned more
            // than one voyage, and a single blank otherwise.
            if ( mf != null ) {
                VoyageID vid = primary.getVoyageID();
                psMF_VVRS_Tri.clearParameters();
                int col = 1;
                psMF_VVRS_Tri.setString(col++, voyages.size() > 1 ? vid.getDirection() : " ");
                // MF user ids keep the first 8 characters, upper-cased, so "scheduler01" becomes
                // "SCHEDULE"; a null userName throws NullPointerException here.
                psMF_VVRS_Tri.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                psMF_VVRS_Tri.setString(col++, curr.getVessel().getCode());
                psMF_VVRS_Tri.setString(col++, vid.numToString());
                psMF_VVRS_Tri.setString(col++, vid.getDirection());
                psMF_VVRS_Tri.setInt(col++, curr.getRowID());
                int count = psMF_VVRS_Tri.executeUpdate();
                cat.debug("UPDATE MF VVRS primary tri_dir=" + (voyages.size() > 1 ? vid.getDirection() : " ")
                          + ",vess=" + curr.getVessel().getCode()
                          + ",num=" + vid.numToString()
                          + ",dir=" + vid.getDirection()
                          + ",count=" + count);
                // Walks back through earlier port calls looking for a departure already carrying
                // this voyage id; vesv_trian_flag is written only when none does, that is, at the
                // voyage's first departure in the chain.
                boolean found = false;
                for ( PortCallViewBean test = pc.getPrevious(); test != null && !found; test = test.getPrevious() ) {
                    DepartureEvent dep = test.getDeparture();
                    if ( dep != null ) {
                        for ( Iterator i = dep.getVoyages().iterator(); i.hasNext(); ) {
                            Voyage v = (Voyage)i.next();
                            if ( v.getVoyageID().equals(vid) ) {
                                found = true;
                            }
                        }
                    }
                }
                if ( !found ) {
                    psMF_VESV_Tri.clearParameters();
                    col = 1;
                    // "Y" when the leg carries secondary voyages, "N" when the rules returned just
                    // one entry.
                    psMF_VESV_Tri.setString(col++, voyages.size() > 1 ? "Y" : "N");
                    psMF_VESV_Tri.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                    psMF_VESV_Tri.setString(col++, vid.numToString());
                    psMF_VESV_Tri.setString(col++, vid.getDirection());
                    psMF_VESV_Tri.setString(col++, curr.getVessel().getCode());
                    count = psMF_VESV_Tri.executeUpdate();
                    cat.debug("UPDATE MF VESV primary tri=" + (voyages.size() > 1 ? "Y" : "N")
                              + ",num=" + vid.numToString()
                              + ",dir=" + vid.getDirection()
                              + ",vess=" + curr.getVessel().getCode()
                              + ",count=" + count);
                }
            }
            // Entries from index 1 of the rule list are the voyages to add; a list of one entry
            // adds nothing beyond the primary.
            for ( int i = 1; i < voyages.size(); i++ ) {
                Voyage voyage = (Voyage)voyages.get(i);

                if ( fss != null ) {
                    ps.clearParameters();
                    int col = 1;
                    ps.setInt(col++, curr.getVessel().getRowID());
                    // FSS stores the number padded by df3, while the MF statements use
                    // numToString().
                    ps.setString(col++, df3.format(voyage.getVoyageID().getNumber()));
                    ps.setString(col++, voyage.getVoyageID().getDirection());
                    // The arrival id comes before the departure id, matching the insert's column
                    // order.
                    ps.setInt(col++, next.getRowID());
                    ps.setInt(col++, curr.getRowID());
                    ps.setString(col++, (voyage.isOperational() ? "Y" : "N"));
                    ps.setString(col++, (voyage.isBookable() ? "Y" : "N"));
                    ps.setString(col++, (voyage.isWebBookable() ? "Y" : "N"));
                    ps.setString(col++, (voyage.isProForma() ? "Y" : "N"));
                    ps.setString(col++, userName);
                    ps.setString(col++, userName);
                    ps.setString(col++, next.getCode());
                    ps.setString(col++, curr.getCode());
                    int count = ps.executeUpdate();
                    cat.debug("INSERT FSS mt_voyage depRowID=" + curr.getRowID()
                              + ",arrRowID=" + next.getRowID()
                              + ",count=" + count);
                    // Exactly one row must be inserted; otherwise ResourceAccessException stops
                    // the method and the remaining voyages are not processed.
                    if ( count != 1 ) {
                        throw new ResourceAccessException("Unable to insert a new voyage");
                    }
                    rs = ps2.executeQuery();
                    if ( !rs.next() ) {
                        throw new ResourceAccessException("Unable to get new voyage id");
                    }
                    // The key read back is stored on the Voyage before it is added to the
                    // departure list below.
                    voyage.setRowID(rs.getInt(1));
                    rs.close();
                }

                if ( mf != null ) {
                    int col = 1;
                    // Secondary vvrs rows take the primary's direction as vvrs_trian_dir.
                    psMF_VVRSUpdate.setString(col++, primary.getVoyageID().getDirection());
                    psMF_VVRSUpdate.setString(col++, (voyage.isOperational() ? "Y" : "N"));
                    psMF_VVRSUpdate.setString(col++, (voyage.isBookable() ? "Y" : "N"));
                    psMF_VVRSUpdate.setString(col++, (voyage.isWebBookable() ? "Y" : "N"));
                    psMF_VVRSUpdate.setString(col++, (voyage.isProForma() ? "Y" : "N"));
                    psMF_VVRSUpdate.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                    psMF_VVRSUpdate.setString(col++, curr.getVessel().getCode());
                    psMF_VVRSUpdate.setString(col++, voyage.getVoyageID().numToString());
                    psMF_VVRSUpdate.setString(col++, voyage.getVoyageID().getDirection());
                    psMF_VVRSUpdate.setInt(col++, curr.getRowID());
                    int count = psMF_VVRSUpdate.executeUpdate();
                    cat.debug("UPDATE MF VVRS WHERE"
                              + " vess=" + curr.getVessel().getCode()
                              + ",num=" + voyage.getVoyageID().numToString()
                              + ",dir=" + voyage.getVoyageID().getDirection()
                              + ",id=" + curr.getRowID()
                              + " SET"
                              + " ops=" + (voyage.isOperational() ? "Y" : "N")
                              + ",book=" + (voyage.isBookable() ? "Y" : "N")
                              + ",web=" + (voyage.isWebBookable() ? "Y" : "N")
                              + ",pf=" + (voyage.isProForma() ? "Y" : "N")
                              + ",tri_dir=" + primary.getVoyageID().getDirection()
                              + "  count=" + count);
                    // No row exists for this voyage at this departure, so one is inserted; the
                    // insert binds the same values in its own column order, with rsid fourth, and
                    // must add exactly one row.
                    if ( count < 1 ) {
                        col = 1;
                        psMF_VVRS.clearParameters();
                        psMF_VVRS.setString(col++, curr.getVessel().getCode());
                        psMF_VVRS.setString(col++, voyage.getVoyageID().numToString());
                        psMF_VVRS.setString(col++, voyage.getVoyageID().getDirection());
                        psMF_VVRS.setInt(col++, curr.getRowID());
                        psMF_VVRS.setString(col++, primary.getVoyageID().getDirection());
                        psMF_VVRS.setString(col++, (voyage.isOperational() ? "Y" : "N"));
                        psMF_VVRS.setString(col++, (voyage.isBookable() ? "Y" : "N"));
                        psMF_VVRS.setString(col++, (voyage.isWebBookable() ? "Y" : "N"));
                        psMF_VVRS.setString(col++, (voyage.isProForma() ? "Y" : "N"));
                        psMF_VVRS.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                        count = psMF_VVRS.executeUpdate();
                        cat.debug("INSERT MF VVRS"
                                  + " vess=" + curr.getVessel().getCode()
                                  + ",num=" + voyage.getVoyageID().numToString()
                                  + ",dir=" + voyage.getVoyageID().getDirection()
                                  + ",id=" + curr.getRowID()
                                  + ",ops=" + (voyage.isOperational() ? "Y" : "N")
                                  + ",book=" + (voyage.isBookable() ? "Y" : "N")
                                  + ",web=" + (voyage.isWebBookable() ? "Y" : "N")
                                  + ",pf=" + (voyage.isProForma() ? "Y" : "N")
                                  + ",tri_dir=" + primary.getVoyageID().getDirection()
                                  + ",count=" + count);
                        if ( count != 1 ) {
                            cat.error("Unable to insert a new row in MF VVRS,count=" + count);
                            throw new ResourceAccessException("Unable to add a new voyage");
                        }
                    }

                    // A vesv row is created for the voyage only when the vessel has none yet, and
                    // each creation also seeds vrsc through updateVoyageCapacity.
                    psMF_VESVSelect.clearParameters();
                    psMF_VESVSelect.setString(1, voyage.getVoyageID().numToString());
                    psMF_VESVSelect.setString(2, voyage.getVoyageID().getDirection());
                    psMF_VESVSelect.setString(3, curr.getVessel().getCode());
                    rsMF = psMF_VESVSelect.executeQuery();
                    if ( !rsMF.next() ) {
                        count = 0;
                    } else {
                        count = rsMF.getInt(1);
                    }
                    cat.debug("COUNT MF VESV num=" + voyage.getVoyageID().numToString()
                              + ",dir=" + voyage.getVoyageID().getDirection()
                              + ",vess=" + curr.getVessel().getCode()
                              + ",count=" + count);
                    if ( count < 1 ) {
                        psMF_VESV.clearParameters();
                        col = 1;
                        psMF_VESV.setString(col++, voyage.getVoyageID().numToString());
                        psMF_VESV.setString(col++, voyage.getVoyageID().getDirection());
                        psMF_VESV.setString(col++, curr.getVessel().getCode());
                        psMF_VESV.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                        psMF_VESV.setDate(col++, DATE_9980_12_31);
                        psMF_VESV.setDate(col++, DATE_9980_12_31);
                        psMF_VESV.setDate(col++, DATE_9980_12_31);
                        psMF_VESV.setDate(col++, DATE_9980_12_31);
                        count = psMF_VESV.executeUpdate();
                        if ( count != 1 ) {
                            cat.error("Unable to insert a new row in MF VESV,count=" + count);
                            throw new ResourceAccessException("Unable to add a new voyage");
                        }
                        // update MF VRSC
                        this.updateVoyageCapacity(mf, curr.getVessel().getCode(),
                            voyage.getVoyageID().numToString(),
                            voyage.getVoyageID().getDirection(), userName);
                    }

                    boolean found = false;
                    VoyageID vid = voyage.getVoyageID();
                    for ( PortCallViewBean test = pc.getPrevious(); test != null && !found; test = test.getPrevious() ) {
                        DepartureEvent dep = test.getDeparture();
                        if ( dep != null ) {
                            for ( Iterator j = dep.getVoyages().iterator(); j.hasNext(); ) {
                                Voyage v = (Voyage)j.next();
                                if ( v.getVoyageID().equals(vid) ) {
                                    found = true;
                                }
                            }
                        }
                    }
                    // Unlike the primary, a secondary sets vesv_trian_flag to "Y" whenever no
                    // earlier departure in the chain carries it.
                    if ( !found ) {
                        psMF_VESV_Tri.clearParameters();
                        col = 1;
                        psMF_VESV_Tri.setString(col++, "Y");
                        psMF_VESV_Tri.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                        psMF_VESV_Tri.setString(col++, vid.numToString());
                        psMF_VESV_Tri.setString(col++, vid.getDirection());
                        psMF_VESV_Tri.setString(col++, curr.getVessel().getCode());
                        count = psMF_VESV_Tri.executeUpdate();
                        cat.debug("UPDATE MF VESV secondary tri=Y"
                                  + ",num=" + vid.numToString()
                                  + ",dir=" + vid.getDirection()
                                  + ",vess=" + curr.getVessel().getCode()
                                  + ",count=" + count);
                    }
                }

                // Added to memory only after both stores accepted it; the arrival receives a new
                // Voyage built from it.
                curr.getVoyages().add(voyage);
                next.getVoyages().add(new Voyage(voyage));
            }
        } finally {
            // Each close has its own try, so a failure, or a NullPointerException for a statement
            // never prepared, neither skips the others nor replaces an exception thrown by the
            // body.
            if ( fss != null ) {
                try {
                    rs.close();
                } catch ( Exception e ) {}
                try {
                    ps.close();
                } catch ( Exception e ) {}
                try {
                    ps2.close();
                } catch ( Exception e ) {}
            }
            if ( mf != null ) {
                try {
                    rsMF.close();
                } catch ( Exception e ) {}
                try {
                    psMF_VVRS.close();
                } catch ( Exception e ) {}
                try {
                    psMF_VVRSUpdate.close();
                } catch ( Exception e ) {}
                try {
                    psMF_VESV.close();
                } catch ( Exception e ) {}
                try {
                    psMF_VESVSelect.close();
                } catch ( Exception e ) {}
                try {
                    psMF_VVRS_Tri.close();
                } catch ( Exception e ) {}
                try {
                    psMF_VESV_Tri.close();
                } catch ( Exception e ) {}
            }
        }
    }

    /**
     * Moves an existing voyage row to a new number and direction. FSS updates mt_voyage by
     * voyage_id; MF repoints the departure's vvrs row from oldVoyageID to the voyage's current id,
     * deletes the old vesv row once no vvrs row references it, and creates the new vesv row and
     * its vrsc capacity when absent. A null voyage does nothing; with mf set, oldVoyageID and de
     * must be non-null.
     */
    public void updateVoyageNumber(Connection fss, Connection mf,
                                   Voyage voyage, VoyageID oldVoyageID,
                                   DepartureEvent de, String userName)
        throws ResourceAccessException, SQLException
    {
        if ( voyage == null ) {
            return;
        }
        if ( fss != null ) {
            PreparedStatement ps = null;
            try {
                ps = fss.prepareStatement("update mt_voyage set"
                                          + " number_code = ?,"
                                          + " direction = ?,"
                                          + " modified_by = ?,"
                                          + " modified_date = sysdate"
                                          + " where voyage_id = ?");
                int col = 1;
                ps.setString(col++, df3.format(voyage.getVoyageID().getNumber()));
                ps.setString(col++, voyage.getVoyageID().getDirection());
                ps.setString(col++, userName);
                ps.setInt(col++, voyage.getRowID());
                int count = ps.executeUpdate();
                cat.debug("UPDATE FSS mt_voyage rowID=" + voyage.getRowID() + ",count=" + count);
                // The row must match exactly once; zero or several matches abort before MF is
                // touched.
                if ( count != 1 ) {
                    throw new ResourceAccessException("Unable to locate primary voyage");
                }
            } finally {
                try { ps.close(); } catch ( Exception e ) {}
            }
        }
        if ( mf != null ) {
            PreparedStatement ps = null;
            PreparedStatement pselect = null;
            ResultSet rs = null;
            int count = 0;
            int col = 1;
            try {
                ps = mf.prepareStatement("update "
                                         + ConfigProps.getRegion() + ".vvrs"
                                         + " set vvrs_fk1_vesv_vnbr = ?,"
                                         +" vvrs_fk1_vesv_dseq = ?,"
                                         + " vvrs_date_stamp = current date,"
                                         + " vvrs_time_stamp = current time,"
                                         + " vvrs_txn_id = 'FSS',"
                                         + " vvrs_term_id = 'FSS',"
                                         + " vvrs_user_id = ?"
                                         + " where vvrs_fk1_vesv_code = ?"
                                         +" and vvrs_fk1_vesv_vnbr = ?"
                                         +" and vvrs_fk1_vesv_dseq = ?"
                                         +" and vvrs_fk1_vers_rsid = ?");
                ps.setString(col++, voyage.getVoyageID().numToString());
                ps.setString(col++, voyage.getVoyageID().getDirection());
                ps.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                ps.setString(col++, de.getVessel().getCode());
                ps.setString(col++, oldVoyageID.numToString());
                ps.setString(col++, oldVoyageID.getDirection());
                ps.setInt(col++, de.getRowID());
                count = ps.executeUpdate();
                cat.debug("UPDATE MF vvrs rowID=" + de.getRowID() + ",count=" + count);
                // Exactly one vvrs row must match the old id at this departure, or the method
                // stops before any vesv change.
                if ( count != 1 ) {
                    throw new ResourceAccessException("Unable to locate primary voyage");
                }
                try { ps.close(); } catch ( Exception e ) {}

                // Counts vvrs rows still using the old voyage for this vessel at any departure;
                // when the repoint left none, the old vesv row is deleted, and that delete must
                // remove exactly one row.
                pselect = mf.prepareStatement(
                    "select count(vvrs_fk1_vesv_vnbr) from "
                        + ConfigProps.getRegion() + ".vvrs"
                        + " where vvrs_fk1_vesv_vnbr = ?"
                        + " and vvrs_fk1_vesv_dseq = ?"
                        + " and vvrs_fk1_vesv_code = ?"
                    );
                col = 1;
                pselect.setString(col++, oldVoyageID.numToString());
                pselect.setString(col++, oldVoyageID.getDirection());
                pselect.setString(col++, de.getVessel().getCode());
                rs = pselect.executeQuery();
                if ( !rs.next() || rs.getInt(1) < 1 ) {
                    ps = mf.prepareStatement(
                        "delete from "
                            + ConfigProps.getRegion() + ".vesv"
                            + " where vesv_nbr = ?"
                            + " and vesv_dirseq = ?"
                            + " and vesv_fk1_vess_code = ?"
                        );
                    col = 1;
                    ps.setString(col++, oldVoyageID.numToString());
                    ps.setString(col++, oldVoyageID.getDirection());
                    ps.setString(col++, de.getVessel().getCode());
                    count = ps.executeUpdate();
                    cat.debug("UPDATE MF vesv,count=" + count);
                    if ( count != 1 ) {
                        throw new ResourceAccessException("Unable to delete previous voyage");
                    }
                    try { ps.close(); } catch ( Exception e ) {}
                }
                try { pselect.close(); } catch ( Exception e ) {}

                // The new vesv row is created only when absent, with vesv_trian_flag set to 'N' by
                // this insert.
                pselect = mf.prepareStatement(
                    "select count(vesv_nbr) from "
                        + ConfigProps.getRegion() + ".vesv"
                        + " where vesv_nbr = ?"
                        + " and vesv_dirseq = ?"
                        + " and vesv_fk1_vess_code = ?"
                    );
                col = 1;
                pselect.setString(col++, voyage.getVoyageID().numToString());
                pselect.setString(col++, voyage.getVoyageID().getDirection());
                pselect.setString(col++, de.getVessel().getCode());
                rs = pselect.executeQuery();
                if ( !rs.next() || rs.getInt(1) < 1 ) {
                    ps = mf.prepareStatement(
                        "insert into "
                            + ConfigProps.getRegion() + ".vesv ("
                            + "  vesv_nbr, vesv_dirseq, vesv_fk1_vess_code,"
                            + "  vesv_bl_fin_tg_ind, vesv_bl_wed_rp_ind,"
                            + " vesv_bl_fin_sp_ind,"
                            + " vesv_trian_flag,"
                            + " vesv_date_stamp, vesv_time_stamp,"
                            + " vesv_txn_id, vesv_term_id, vesv_user_id,"
                            + " vesv_man_trgdt_flg,"
                            + " vesv_bl_rpt_cls_dt, vesv_bl_trg_dt_int,"
                            + " vesv_bl_trg_dt_fin, vesv_bl_trg_dt_usf"
                            + ") values ("
                            + "  ?, ?, ?,"
                            + "  ' ', ' ', ' ',"
                            + " 'N',"
                            + "  current date, current time,"
                            + "  'FSS', 'FSS', ?, 'N',"
                            + " ?, ?, ?, ?"
                            + ")"
                        );
                    col = 1;
                    ps.setString(col++, voyage.getVoyageID().numToString());
                    ps.setString(col++, voyage.getVoyageID().getDirection());
                    ps.setString(col++, de.getVessel().getCode());
                    ps.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                    ps.setDate(col++, DATE_9980_12_31);
                    ps.setDate(col++, DATE_9980_12_31);
                    ps.setDate(col++, DATE_9980_12_31);
                    ps.setDate(col++, DATE_9980_12_31);
                    count = ps.executeUpdate();
                    cat.debug("INSERT MF vesv,count=" + count);
                    if ( count != 1 ) {
                        throw new ResourceAccessException("Unable to delete previous voyage");
                    }
                    // update MF VRSC
                    this.updateVoyageCapacity(mf, de.getVessel().getCode(),
                        voyage.getVoyageID().numToString(),
                        voyage.getVoyageID().getDirection(), userName);
                }
            } finally {
                try { rs.close(); } catch ( Exception e ) {}
                try { ps.close(); } catch ( Exception e ) {}
                try { pselect.close(); } catch ( Exception e ) {}
            }
        }
    }

    /**
     * Removes every voyage row that ends at this view's arrival. FSS deletes by arrival id in one
     * statement; MF deletes, for each voyage on the arrival, its vvrs row, then the vesv row once
     * no vvrs row is left for that voyage. The arrival's list is cleared last, so an SQLException
     * leaves it intact. A null view does nothing.
     */
    public void deleteArrivingVoyages(Connection fss, Connection mf,
                                      PortCallViewBean view, String userName)
        throws SQLException
    {
        cat.debug("del arriving voyage");
        if ( view == null ) {
            return;
        }
        ArrivalEvent ae = view.getArrival();
        DepartureEvent de = view.getDeparture();
        if ( fss != null ) {
            PreparedStatement ps = null;
            try {
                ps = fss.prepareStatement(
                    "delete from mt_voyage where arrival_port_event_id = ?"
                    );
                // ae is read without a null check, so the view must carry an arrival whenever fss
                // is given.
                ps.setInt(1, ae.getRowID());
                int count = ps.executeUpdate();
                cat.debug("DELETE FSS mt_voyage arrRowID=" + ae.getRowID()
                          + ",count=" + count);
            } finally {
                try { ps.close(); } catch ( Exception e ) {}
            }
        }
        if ( mf != null ) {
            PreparedStatement psVVRS = null;
            PreparedStatement psVESV = null; PreparedStatement ps = null;
            ResultSet rs = null;
            int count = 0;
            try {
                psVVRS = mf.prepareStatement(
                    "delete from "
                        + ConfigProps.getRegion() + ".vvrs"
                        + " where vvrs_fk1_vesv_code = ?"
                        + " and vvrs_fk1_vesv_vnbr = ?"
                        + " and vvrs_fk1_vesv_dseq = ?"
                        + " and vvrs_fk1_vers_rsid = ?"
                    );
                psVESV = mf.prepareStatement(
                    "delete from "
                        + ConfigProps.getRegion() + ".vesv"
                        + " where vesv_nbr = ?"
                        + " and vesv_dirseq = ?"
                        + " and vesv_fk1_vess_code = ?"
                    );
                ps = mf.prepareStatement(
                    "select count(vvrs_fk1_vesv_vnbr) from "
                        + ConfigProps.getRegion() + ".vvrs"
                        + " where vvrs_fk1_vesv_code = ?"
                        + " and vvrs_fk1_vesv_vnbr = ?"
                        + " and vvrs_fk1_vesv_dseq = ?"
                    );
                // The same three statements are reused for each voyage, with their parameters
                // cleared at the end of every pass.
                for ( Iterator i = ae.getVoyages().iterator(); i.hasNext(); ) {
                    Voyage voy = (Voyage)i.next();
                    psVVRS.setString(1, de.getVessel().getCode());
                    psVVRS.setString(2, voy.getVoyageID().numToString());
                    psVVRS.setString(3, voy.getVoyageID().getDirection());
                    psVVRS.setInt(4, de.getRowID());
                    count = psVVRS.executeUpdate();
                    cat.debug("DELETE MF vvrs,count=" + count + ",voyageID=" + voy.getVoyageID().toString());
                    ps.setString(1, de.getVessel().getCode());
                    ps.setString(2, voy.getVoyageID().numToString());
                    ps.setString(3, voy.getVoyageID().getDirection());
                    rs = ps.executeQuery();
                    // A missing count row and a count of zero both mean no vvrs row still refers
                    // to the voyage, so its vesv row is removed; the delete count is only logged.
                    if ( !rs.next() || rs.getInt(1) < 1 ) {
                        psVESV.setString(1, voy.getVoyageID().numToString());
                        psVESV.setString(2, voy.getVoyageID().getDirection());
                        psVESV.setString(3, de.getVessel().getCode());
                        count = psVESV.executeUpdate();
                        cat.debug("DELETE MF vesv,count=" + count + ",voyageID=" + voy.getVoyageID().toString());
                    }
                    psVVRS.clearParameters();
                    ps.clearParameters();
                    psVESV.clearParameters();
                }
            } finally {
                try { rs.close(); } catch ( Exception e ) {}
                try { ps.close(); } catch ( Exception e ) {}
                try { psVVRS.close(); } catch ( Exception e ) {}
                try { psVESV.close(); } catch ( Exception e ) {}
            }
        }
        ae.getVoyages().clear();
    }

    /**
     * Makes voyage the only voyage on the dep/arr leg. Both lists are emptied; FSS gets a new
     * mt_voyage row whose key is read back into voyage; MF gets an update-or-insert of the vvrs
     * row with a blank vvrs_trian_dir, plus a vesv row and vrsc capacity when the voyage is new
     * for the vessel. A null dep, arr or voyage does nothing.
     */
    public void insertNewPrimaryVoyage(Connection fss, Connection mf,
                                       Voyage voyage, DepartureEvent dep,
                                       ArrivalEvent arr, String userName)
        throws SQLException, ResourceAccessException
    {
        cat.debug("ins primary voyage");
        if (dep == null || arr == null ) {
            return;
        }
        if ( voyage == null ) {
            return;
        }
        // Cleared before the inserts; if one fails, both lists stay empty rather than keeping the
        // previous voyages.
        dep.getVoyages().clear();
        arr.getVoyages().clear();
        if ( fss != null ) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = fss.prepareStatement(
                    "insert into mt_voyage ("
                        + "  vessel_id, number_code, direction,"
                        + "   arrival_port_event_id, departure_port_event_id,"
                        + " is_ops_port,  "
                        + "  is_book_port, is_web_book_port, is_proforma_port,  "
                        + "  created_by, modified_by, arrival_port_event_type_code,  "
                        + "  departure_port_event_type_code"
                        + ") values ("
                        + "  ?, ?, ?,  "
                        + "  ?, ?, ?,  "
                        + "  ?, ?, ?,  "
                        + "  ?, ?, ?,  "
                        + "  ?"
                        + ")"
                    );

                int col = 1;
                ps.setInt(col++, dep.getVessel().getRowID());
                ps.setString(col++, df3.format(voyage.getVoyageID().getNumber()));
                ps.setString(col++, voyage.getVoyageID().getDirection());
                ps.setInt(col++, arr.getRowID());
                ps.setInt(col++, dep.getRowID());
                ps.setString(col++, (voyage.isOperational() ? "Y" : "N"));
                ps.setString(col++, (voyage.isBookable() ? "Y" : "N"));
                ps.setString(col++, (voyage.isWebBookable() ? "Y" : "N"));
                ps.setString(col++, (voyage.isProForma() ? "Y" : "N"));
                ps.setString(col++, userName);
                ps.setString(col++, userName);
                ps.setString(col++, arr.getCode());
                ps.setString(col++, dep.getCode());
                int count = ps.executeUpdate();
                cat.debug("INSERT FSS mt_voyage depRowID=" + dep.getRowID()
                          + ",arrRowID=" + arr.getRowID()
                          + ",count=" + count);
                if ( count != 1 ) {
                    throw new ResourceAccessException("Unable to create a new voyage");
                }
                // The insert is closed before ps is reused for the key lookup, and the lookup runs
                // on the same connection straight after the insert.
                ps.close();
                ps = fss.prepareStatement("select mt_voyage_seq.currval from dual");
                rs = ps.executeQuery();
                if ( !rs.next() ) {
                    throw new ResourceAccessException("Unable to retrieve key for new voyage");
                }
                voyage.setRowID(rs.getInt(1));
            } finally {
                try { rs.close(); } catch ( Exception e ) {}
                try { ps.close(); } catch ( Exception e ) {}
            }
        }
        if ( mf != null ) {
            PreparedStatement psVVRS = null; 
            PreparedStatement psVVRSUpdate = null; 
            PreparedStatement psVESV = null; PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                psVVRS = mf.prepareStatement(
                    "insert into "
                        + ConfigProps.getRegion() +".vvrs ("
                        + " vvrs_fk1_vesv_vnbr, vvrs_fk1_vesv_dseq,"
                        +" vvrs_fk1_vesv_code, vvrs_fk1_vers_rsid,  "
                        + "  vvrs_final_stow_dt, vvrs_final_stow_tm,  "
                        + "  vvrs_trian_dir,"
                        + " vvrs_fr_ops_port, vvrs_fr_bkng_port,"
                        + " vvrs_fr_wbkg_port, vvrs_proforma_port,"
                        + " vvrs_date_stamp, vvrs_time_stamp,"
                        + " vvrs_txn_id, vvrs_term_id, vvrs_user_id"
                        + ") values ("
                        + " ?, ?,"
                        + " ?, ?,"
                        + " '0001-01-01', '00.00.00',"
                        + " ' ',"
                        + " ?, ?,"
                        + " ?, ?,"
                        + " current date, current time,"
                        + " 'FSS', 'FSS', ?"
                        + ")"
                    );

                psVVRSUpdate = mf.prepareStatement(
                    "update "
                        + ConfigProps.getRegion() + ".vvrs set "
                        + "vvrs_trian_dir = ' ', "
                        + "vvrs_fr_ops_port = ?, "
                        + "vvrs_fr_bkng_port = ?, "
                        + "vvrs_fr_wbkg_port = ?, "
                        + "vvrs_proforma_port = ?, "
                        + "vvrs_date_stamp = current date, "
                        + "vvrs_time_stamp = current time, "
                        + "vvrs_txn_id = 'FSS', "
                        + "vvrs_term_id = 'FSS', "
                        + "vvrs_user_id = ? "
                        + "where vvrs_fk1_vesv_vnbr = ? "
                        + "and vvrs_fk1_vesv_dseq = ? "
                        + "and vvrs_fk1_vesv_code = ? "
                        + "and vvrs_fk1_vers_rsid = ?"
                    );

                psVESV = mf.prepareStatement(
                    "insert into "
                        + ConfigProps.getRegion() + ".vesv ("
                        + " vesv_nbr, vesv_dirseq, vesv_fk1_vess_code,"
                        + " vesv_bl_fin_tg_ind, vesv_bl_wed_rp_ind,"
                        + " vesv_bl_fin_sp_ind,"
                        + " vesv_trian_flag,"
                        + " vesv_date_stamp, vesv_time_stamp,"
                        + " vesv_txn_id, vesv_term_id, vesv_user_id,"
                        + " vesv_man_trgdt_flg,"
                        + " vesv_bl_rpt_cls_dt, vesv_bl_trg_dt_int,"
                        + " vesv_bl_trg_dt_fin, vesv_bl_trg_dt_usf"
                        + ") values ("
                        + " ?, ?, ?,"
                        + " ' ', ' ', ' ',"
                        + " 'N',"
                        + " current date, current time,"
                        + " 'FSS', 'FSS', ?, 'N',"
                        + " ?, ?, ?, ?"
                        + ")"
                    );
                ps = mf.prepareStatement(
                    "select count(vesv_nbr) from "
                        + ConfigProps.getRegion() + ".vesv"
                        + " where vesv_nbr = ?"
                        + " and vesv_dirseq = ?"
                        + " and vesv_fk1_vess_code = ?"
                    );
                int col = 1;
                psVVRSUpdate.setString(col++, (voyage.isOperational() ? "Y" : "N"));
                psVVRSUpdate.setString(col++, (voyage.isBookable() ? "Y" : "N"));
                psVVRSUpdate.setString(col++, (voyage.isWebBookable() ? "Y" : "N"));
                psVVRSUpdate.setString(col++, (voyage.isProForma() ? "Y" : "N"));
                psVVRSUpdate.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                psVVRSUpdate.setString(col++, voyage.getVoyageID().numToString());
                psVVRSUpdate.setString(col++, voyage.getVoyageID().getDirection());
                psVVRSUpdate.setString(col++, dep.getVessel().getCode());
                psVVRSUpdate.setInt(col++, dep.getRowID());
                int count = psVVRSUpdate.executeUpdate();
                cat.debug("UPDATE MF vvrs rowID=" + dep.getRowID() + ",count=" + count);
                // Only a count of 0 triggers the insert; any positive count is accepted as an
                // existing row.
                if ( count == 0 ) {
                    col = 1;
                    psVVRS.setString(col++, voyage.getVoyageID().numToString());
                    psVVRS.setString(col++, voyage.getVoyageID().getDirection());
                    psVVRS.setString(col++, dep.getVessel().getCode());
                    psVVRS.setInt(col++, dep.getRowID());
                    psVVRS.setString(col++, (voyage.isOperational() ? "Y" : "N"));
                    psVVRS.setString(col++, (voyage.isBookable() ? "Y" : "N"));
                    psVVRS.setString(col++, (voyage.isWebBookable() ? "Y" : "N"));
                    psVVRS.setString(col++, (voyage.isProForma() ? "Y" : "N"));
                    psVVRS.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                    count = psVVRS.executeUpdate();
                    cat.debug("INSERT MF vvrs rowID=" + dep.getRowID() + ",count=" + count);
                    if ( count != 1 ) {
                        throw new ResourceAccessException("Unable to create new voyage");
                    }
                }

                ps.setString(1, voyage.getVoyageID().numToString());
                ps.setString(2, voyage.getVoyageID().getDirection());
                ps.setString(3, dep.getVessel().getCode());
                rs = ps.executeQuery();
                // The vesv row and its vrsc capacity are created only when the vessel has no vesv
                // row for this voyage yet.
                if ( !rs.next() || rs.getInt(1) < 1 ) {
                    col = 1;
                    psVESV.setString(col++, voyage.getVoyageID().numToString());
                    psVESV.setString(col++, voyage.getVoyageID().getDirection());
                    psVESV.setString(col++, dep.getVessel().getCode());
                    psVESV.setString(col++,userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                    psVESV.setDate(col++, DATE_9980_12_31);
                    psVESV.setDate(col++, DATE_9980_12_31);
                    psVESV.setDate(col++, DATE_9980_12_31);
                    psVESV.setDate(col++, DATE_9980_12_31);
                    count = psVESV.executeUpdate();
                    cat.debug("INSERT MF vesv,count=" + count);
                    if ( count != 1 ) {
                        throw new ResourceAccessException("Unable to create new voyage");
                    }
                    // Update MF VRSC
                    this.updateVoyageCapacity(mf, dep.getVessel().getCode(),
                        voyage.getVoyageID().numToString(),
                        voyage.getVoyageID().getDirection(), userName);
                }
            } finally {
                try { rs.close(); } catch ( Exception e ) {}
                try { ps.close(); } catch ( Exception e ) {}
                try { psVVRS.close(); } catch ( Exception e ) {}
                try { psVVRSUpdate.close(); } catch ( Exception e ) {}
                try { psVESV.close(); } catch ( Exception e ) {}
            }
        }
        // Runs whether or not a connection was given, so with both connections null the call only
        // replaces the in-memory voyages.
        dep.getVoyages().add(voyage);
        arr.getVoyages().add(new Voyage(voyage));
    }

    /**
     * Keeps only the primary at index 0 and deletes the rest. Memory is trimmed first; FSS deletes
     * every mt_voyage row for the departure except the primary's voyage_id; MF reads the vvrs rows
     * for the vessel and departure and passes each whose number and direction differ from the
     * primary's to deleteSingleMFVoyage. A departure with no voyages returns at once.
     */
    public void deleteSecondaryVoyages(Connection fss, Connection mf,
                                       DepartureEvent de)
        throws SQLException
    {
        cat.debug("del secondary voyages");
        List voyages = de.getVoyages();
        if ( voyages.size() == 0 ) {
            return;
        }
        Voyage primary = (Voyage)de.getVoyages().get(0);
        VoyageID voyageID = primary.getVoyageID();
        cat.debug("  primary voyageID = " + voyageID.toString());
        boolean secondary = false;
        // The first element is kept and each later one removed through the iterator itself, which
        // avoids ConcurrentModificationException.
        for ( Iterator i = voyages.iterator(); i.hasNext(); ) {
            i.next();
            if ( secondary ) {
                i.remove();
            }
            secondary = true;
        }

        if ( fss != null ) {
            PreparedStatement ps = null;
            try {
                ps = fss.prepareStatement(
                    "delete from mt_voyage where departure_port_event_id = ? and voyage_id <> ?"
                    );
                ps.setInt(1, de.getRowID());
                ps.setInt(2, primary.getRowID());
                ps.executeUpdate();
                ps.close();
            } finally {
                try { ps.close(); } catch ( Exception e ) {}
            }
        }

        if ( mf != null ) {
            PreparedStatement ps2 = null;
            ResultSet rs2 = null;
            try {
                ps2 = mf.prepareStatement(
                    "select vvrs_fk1_vesv_vnbr, vvrs_fk1_vesv_dseq "
                        + " from " + ConfigProps.getRegion() + ".vvrs"
                        +" where vvrs_fk1_vesv_code = ?"
                        +"   and vvrs_fk1_vers_rsid = ?"
                    );
                ps2.setString(1, de.getVessel().getCode());
                ps2.setInt(2, de.getRowID());
                rs2 = ps2.executeQuery();
                while ( rs2.next() ) {
                    // The vvrs voyage number is read as an int and rebuilt into a VoyageID, so the
                    // match against the primary goes through VoyageID.equals.
                    int vnum = rs2.getInt(1);
                    String vdir = rs2.getString(2);
                    VoyageID curr = new VoyageID(vnum, vdir);
                    cat.debug("  found voyage: " + curr.toString());
                    if ( voyageID.equals(curr) ) {
                        cat.debug("    voyage matches primary, skipping");
                    } else {
                        cat.debug("    voyage is secondary, deleting");
                        deleteSingleMFVoyage(mf, de, curr);
                    }
                }
            } finally {
                try { rs2.close(); } catch ( Exception e ) {}
                try { ps2.close(); } catch ( Exception e ) {}
            }
        }
    }

    /**
     * Deletes one voyage's vvrs row for this departure, then the vessel's vesv row for that voyage
     * when no vvrs row at any departure still refers to it. The three statements are prepared on
     * each call.
     */
    private void deleteSingleMFVoyage(Connection mf, DepartureEvent de, VoyageID voyageID)
        throws SQLException
    {
        cat.debug("del single mf voyage");
        PreparedStatement psVVRS = null;
        PreparedStatement psVESV = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int count = 0;
        try {
            psVVRS = mf.prepareStatement(
                "delete from "
                    + ConfigProps.getRegion() + ".vvrs"
                    + " where vvrs_fk1_vesv_code = ?"
                    + " and vvrs_fk1_vesv_vnbr = ?"
                    + " and vvrs_fk1_vesv_dseq = ?"
                    + " and vvrs_fk1_vers_rsid = ?"
                );
            psVESV = mf.prepareStatement(
                "delete from "
                    + ConfigProps.getRegion() + ".vesv"
                    + " where vesv_nbr = ?"
                    + " and vesv_dirseq = ?"
                    + " and vesv_fk1_vess_code = ?"
                );
            ps = mf.prepareStatement(
                "select count(vvrs_fk1_vesv_vnbr) from "
                    + ConfigProps.getRegion() + ".vvrs"
                    + " where vvrs_fk1_vesv_code = ?"
                    + " and vvrs_fk1_vesv_vnbr = ?"
                    + " and vvrs_fk1_vesv_dseq = ?"
                );
            psVVRS.setString(1, de.getVessel().getCode());
            psVVRS.setString(2, voyageID.numToString());
            psVVRS.setString(3, voyageID.getDirection());
            psVVRS.setInt(4, de.getRowID());
            count = psVVRS.executeUpdate();
            cat.debug("  DELETE MF vvrs,count=" + count + ",voyageID=" + voyageID.toString());
            ps.setString(1, de.getVessel().getCode());
            ps.setString(2, voyageID.numToString());
            ps.setString(3, voyageID.getDirection());
            rs = ps.executeQuery();
            if ( !rs.next() || rs.getInt(1) < 1 ) {
                psVESV.setString(1, voyageID.numToString());
                psVESV.setString(2, voyageID.getDirection());
                psVESV.setString(3, de.getVessel().getCode());
                count = psVESV.executeUpdate();
                cat.debug("  DELETE MF vesv,count=" + count + ",voyageID=" + voyageID.toString());
            }
        } finally {
            try { rs.close(); } catch ( Exception e ) {}
            try { ps.close(); } catch ( Exception e ) {}
            try { psVVRS.close(); } catch ( Exception e ) {}
            try { psVESV.close(); } catch ( Exception e ) {}
        }
    }

    /**
     * Same as deleteArrivingVoyages but keyed on the departure: FSS removes every mt_voyage row
     * leaving it, MF removes each voyage's vvrs row for it and any vesv row left without vvrs
     * rows, and the departure's list is cleared last. A null view does nothing; otherwise the view
     * must have a departure.
     */
    public void deleteDepartingVoyages(Connection fss, Connection mf,
                                       PortCallViewBean view, String userName)
        throws SQLException
    {
        cat.debug("del departing voyage");
        if (view == null) {
            return;
        }
        DepartureEvent de = view.getDeparture();

        if (fss != null) {
            PreparedStatement ps = null;
            try {
                ps = fss.prepareStatement(
                    "delete from mt_voyage where departure_port_event_id = ?"
                    );
                ps.setInt(1, de.getRowID());
                int count = ps.executeUpdate();
                cat.debug("DELETE FSS mt_voyage depRowID=" + de.getRowID()
                          + ",count=" + count);
            } finally {
                try { ps.close(); } catch ( Exception e ) {}
            }
        }

        if ( mf != null ) {
            PreparedStatement psVVRS = null;
            PreparedStatement psVESV = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            int count = 0;
            try {
                psVVRS = mf.prepareStatement(
                    "delete from "
                        + ConfigProps.getRegion() + ".vvrs"
                        + " where vvrs_fk1_vesv_code = ?"
                        + " and vvrs_fk1_vesv_vnbr = ?"
                        + " and vvrs_fk1_vesv_dseq = ?"
                        + " and vvrs_fk1_vers_rsid = ?"
                    );
                psVESV = mf.prepareStatement(
                    "delete from "
                        + ConfigProps.getRegion() + ".vesv"
                        + " where vesv_nbr = ?"
                        + " and vesv_dirseq = ?"
                        + " and vesv_fk1_vess_code = ?"
                    );
                ps = mf.prepareStatement(
                    "select count(vvrs_fk1_vesv_vnbr) from "
                        + ConfigProps.getRegion() + ".vvrs"
                        + " where vvrs_fk1_vesv_code = ?"
                        + " and vvrs_fk1_vesv_vnbr = ?"
                        + " and vvrs_fk1_vesv_dseq = ?"
                    );
                for ( Iterator i = de.getVoyages().iterator(); i.hasNext(); ) {
                    Voyage voy = (Voyage)i.next();
                    psVVRS.setString(1, de.getVessel().getCode());
                    psVVRS.setString(2, voy.getVoyageID().numToString());
                    psVVRS.setString(3, voy.getVoyageID().getDirection());
                    psVVRS.setInt(4, de.getRowID());
                    count = psVVRS.executeUpdate();
                    cat.debug("DELETE MF vvrs,count=" + count
                              + ",voyageID=" + voy.getVoyageID().toString());
                    ps.setString(1, de.getVessel().getCode());
                    ps.setString(2, voy.getVoyageID().numToString());
                    ps.setString(3, voy.getVoyageID().getDirection());
                    rs = ps.executeQuery();
                    // As elsewhere, a missing or zero count releases the vesv row; the delete
                    // count is only logged.
                    if ( !rs.next() || rs.getInt(1) < 1 ) {
                        psVESV.setString(1, voy.getVoyageID().numToString());
                        psVESV.setString(2, voy.getVoyageID().getDirection());
                        psVESV.setString(3, de.getVessel().getCode());
                        count = psVESV.executeUpdate();
                        cat.debug("DELETE MF vesv,count=" + count
                                  + ",voyageID=" + voy.getVoyageID().toString());
                    }
                    psVVRS.clearParameters();
                    ps.clearParameters();
                    psVESV.clearParameters();
                }
            } finally {
                try { rs.close(); } catch ( Exception e ) {}
                try { ps.close(); } catch ( Exception e ) {}
                try { psVVRS.close(); } catch ( Exception e ) {}
                try { psVESV.close(); } catch ( Exception e ) {}
            }
        }
        de.getVoyages().clear();
    }

    /**
     * Sets the operations flag on every voyage leaving curr's departure: bookingOnly true stores
     * "N", false stores "Y". Memory changes first, then every mt_voyage row for the departure and
     * every vvrs row for the vessel and departure; counts are only logged, so matching no rows is
     * not an error.
     */
    public void markVoyagesAsBookingOnly(Connection fss, Connection mf,
                                         PortCallViewBean curr, String userName,
                                         boolean bookingOnly)
        throws ResourceAccessException, SQLException
    {
        cat.debug(bookingOnly ? "mark voyages as booking only" : "mark voyages as operational");
        if ( curr == null ) {
            return;
        }
        DepartureEvent de = curr.getDeparture();
        if ( de == null ) {
            return;
        }
        PreparedStatement ps = null;
        for ( Iterator i = de.getVoyages().iterator(); i.hasNext(); ) {
            Voyage voyage = (Voyage)i.next();
            // Memory is updated before either store, so a failing statement leaves the voyages'
            // flags already changed.
            voyage.setOperational(!bookingOnly);
        }
        if ( fss != null ) {
            try {
                ps = fss.prepareStatement(
                    "update mt_voyage set"
                        + "   is_ops_port = ?,"
                        + "   modified_by = ?,"
                        + "   modified_date = sysdate"
                        + " where departure_port_event_id = ?"
                    );
                int col = 1;
                ps.setString(col++, bookingOnly ? "N" : "Y");
                ps.setString(col++, userName);
                ps.setInt(col++, de.getRowID());
                int count = ps.executeUpdate();
                cat.debug("UPDATE FSS mt_voyage depId=" + de.getRowID()
                          + ",operational=" + (bookingOnly ? "N" : "Y")
                          + ",count=" + count);
            } finally {
                try { ps.close(); } catch ( Exception e ) {}
                // Reset so that if the MF prepare fails, its finally closes nothing rather than
                // this FSS statement again.
                ps = null;
            }
        }
        if ( mf != null ) {
            try {
                ps = mf.prepareStatement(
                    "update "
                        + ConfigProps.getRegion() + ".vvrs set "
                        + "  vvrs_fr_ops_port = ?, "
                        + "  vvrs_date_stamp = current date, "
                        + "  vvrs_time_stamp = current time, "
                        + "  vvrs_txn_id = 'FSS', "
                        + "  vvrs_term_id = 'FSS', "
                        + "  vvrs_user_id = ? "
                        + "where vvrs_fk1_vesv_code = ? "
                        + "  and vvrs_fk1_vers_rsid = ?"
                    );
                int col = 1;
                ps.setString(col++, bookingOnly ? "N" : "Y");
                ps.setString(col++, userName.length() > 8 ? userName.substring(0,8).toUpperCase() : userName.toUpperCase());
                ps.setString(col++, de.getVessel().getCode());
                ps.setInt(col++, de.getRowID());
                int count = ps.executeUpdate();
                cat.debug("UPDATE MF vvrs depId=" + de.getRowID()
                          + ",is_ops_port=" + (bookingOnly ? "N" : "Y")
                          + ",count=" + count);
            } finally {
                try { ps.close(); } catch ( Exception e ) {}
                ps = null;
            }
        }
    }

    /**
     * Reruns the schedule rules for the previous, current and next port calls in that order, since
     * each call's rules read its neighbours' ports and a change at curr can alter the legs on both
     * sides. A missing neighbour, or a null curr, returns early inside updateScheduleRules.
     */
    public void updateScheduleRulesForPortCall(Connection fss, Connection mf,
                                               PortCallViewBean curr, String userName)
        throws ResourceAccessException, SQLException
    {
        cat.debug("upd sch rules for port call");
        PortCallViewBean prev = curr == null ? null : curr.getPrevious();
        PortCallViewBean next = curr == null ? null : curr.getNext();
        updateScheduleRules(fss, mf, prev, userName);
        updateScheduleRules(fss, mf, curr, userName);
        updateScheduleRules(fss, mf, next, userName);
    }

    /**
     * Relinks the voyages leaving dep so they end at arr. In memory, arr loses its voyages and dep
     * is cut back to its primary. In FSS, a null dep or arr deletes the rows keyed by the other
     * event, and with both present the departure's rows are pointed at arr's row id. With fss null
     * only memory changes.
     */
    public void updateVoyagePointers(Connection fss, DepartureEvent dep, ArrivalEvent arr,
                                     String userName)
        throws ResourceAccessException, SQLException
    {
        cat.debug("upd voyage ptrs");
        PreparedStatement ps = null;
        try {
            if (arr != null) {
                arr.getVoyages().clear();
            }
            // Memory is trimmed to the primary, and arr gets a copy of it, whenever dep has at
            // least one voyage.
            if (dep != null && dep.getVoyages().size() > 0) {
                Voyage primary = (Voyage)dep.getVoyages().get(0);
                dep.getVoyages().clear();
                dep.getVoyages().add(primary);
                if (arr != null) {
                    arr.getVoyages().add(new Voyage(primary));
                }
            }

            // With no departure, the rows ending at this arrival are deleted.
            if ( dep == null && arr != null && fss != null ) {
                ps = fss.prepareStatement("delete from mt_voyage where arrival_port_event_id = ?");
                ps.setInt(1, arr.getRowID());
                int count = ps.executeUpdate();
                ps.close();
                cat.debug("DELETE FSS mt_voyage arrRowID=" + arr.getRowID() + ",count=" + count);
            }

            // With no arrival, every row leaving this departure is deleted.
            if ( arr == null && dep != null && fss != null ) {
                ps = fss.prepareStatement("delete from mt_voyage where departure_port_event_id = ?");
                ps.setInt(1, dep.getRowID());
                int count = ps.executeUpdate();
                ps.close();
                cat.debug("DELETE FSS mt_voyage depRowID=" + dep.getRowID() + ",count=" + count);
            }

            // Rows are moved by departure id, so every mt_voyage row leaving dep, primary or not,
            // now ends at arr.
            if ( arr != null && dep != null && fss != null ) {
                ps = fss.prepareStatement(
                    "update mt_voyage set"
                        + " arrival_port_event_id = ?,"
                        + " modified_by = ?,"
                        + " modified_date = sysdate"
                        + " where departure_port_event_id = ?"
                    );
                ps.setInt(1, arr.getRowID());
                ps.setString(2, userName);
                ps.setInt(3, dep.getRowID());
                int count = ps.executeUpdate();
                ps.close();
                cat.debug("UPDATE FSS mt_voyage depRowID=" + dep.getRowID()
                          + ",arrRowID=" + arr.getRowID()
                          + ",count=" + count);
            }
        } finally {
            // ps may already be closed or still null; both cases are swallowed by the empty catch.
            if ( fss != null ) {
                try { ps.close(); } catch ( Exception e ) {}
            }
        }
    }

    /**
     * Adds a row or rows into VRSC.  This method is called when a voyage
     * is added.
     *
     * @param mf
     * @param vessCode
     * @param voyCode
     * @param dir
     * @param userName
     * @throws SQLException
     */
    public void updateVoyageCapacity(Connection mf, String vessCode,
      String voyCode, String dir, String userName) throws SQLException {

      // A null connection makes this a no-op, and a null user becomes an empty user id.
      if (mf == null) return;
      if (userName == null) userName = "";

	  PreparedStatement ps = null;
	  try {
		  String user = (userName.length() > 8)
				  ? userName.substring(0, 8).toUpperCase()
				  : userName.toUpperCase();
          // Builds one insert-select: for each vacp capacity row of the vessel it inserts a vrsc
          // row whose allocated quantity is vacp_quantity and whose reserved and booked quantities
          // are zero. Values are inlined through sqlQuote rather than bound as parameters.
          StringBuffer sql = new StringBuffer();
          sql.append("insert into ")
		     .append(ConfigProps.getRegion())
		     .append(".vrsc (")
			 .append("vrsc_alloc_qty, vrsc_reserved_qty, vrsc_booked_qty, ")
			 .append("vrsc_date_stamp, ")
			 .append("vrsc_time_stamp, vrsc_txn_id, ")
			 .append("vrsc_user_id, vrsc_term_id, ")
			 .append("vrsc_fk1_vacp_code, vrsc_fk1_vacp_type, ")
			 .append("vrsc_fk1_vesv_code, vrsc_fk1_vesv_vnbr, vrsc_fk1_vesv_dseq) select ")
			 .append("vacp_quantity, 0, 0, current date, ")
			 .append("current time, 'FSS', ")
			 .append(sqlQuote(user)).append(", 'FSS', ")
			 .append(sqlQuote(vessCode)).append(", ")
			 .append("vacp_cap_type_code, ")
			 .append(sqlQuote(vessCode)).append(", ")
			 .append(sqlQuote(voyCode)).append(", ")
			 .append(sqlQuote(dir)).append(" ")
			 .append(" from ")
			 .append(ConfigProps.getRegion())
			 .append(".vacp")
			 .append(" where vacp_fk1_vess_code = ")
			 .append(sqlQuote(vessCode));
             // Capacity types already in vrsc for this vessel, voyage number and direction are
             // excluded, so repeated calls add only missing types. Example: vacp types X and Y
             // with X already present inserts just Y.
             sql.append(" and vacp_cap_type_code not in (")
			 .append("select vrsc_fk1_vacp_type from ")
			 .append(ConfigProps.getRegion())
			 .append(".vrsc ")
			 .append(" where vrsc_fk1_vacp_code = ")
			 .append(sqlQuote(vessCode))
			 .append("   and vrsc_fk1_vesv_code = ")
			 .append(sqlQuote(vessCode))
			 .append("   and vrsc_fk1_vesv_vnbr = ")
			 .append(sqlQuote(voyCode))
			 .append("   and vrsc_fk1_vesv_dseq = ")
			 .append(sqlQuote(dir))
			 .append(")");
          ps = mf.prepareStatement(sql.toString());

		  // count is the number of capacity rows added: 0 when the vessel has no vacp rows or
		  // every type already exists.
		  int count = ps.executeUpdate();
		  cat.debug("MF VRSC INSERT " + count +
				" rows - VVD = " + vessCode + " " + voyCode + dir );
	  } finally {
		  // Throwable is caught so a null ps, left when building or preparing the SQL failed, does
		  // not replace that exception.
		  try { ps.close(); } catch (Throwable t) {}
	  }
	}

    /**
     * Turns a value into an SQL string literal: wraps it in single quotes and doubles each
     * embedded quote, so AB'C becomes 'AB''C'. A null gives the bare word null, which SQL reads as
     * NULL rather than as text.
     */
    private String sqlQuote(String data)
        {
        if ( data == null ) {
            return "null";
        } else {
            // The initial capacity covers the text plus its two quotes; each doubled quote makes
            // the buffer grow past it.
            StringBuffer buf = new StringBuffer(data.length() + 2);
            buf.append('\'');
            for ( int i = 0; i < data.length(); i++ ) {
                char c = data.charAt(i);
                if ( c == '\'' ) {
                    buf.append("''");
                } else {
                    buf.append(c);
                }
            }
            buf.append('\'');
            return buf.toString();
        }
    } // end sqlQuote

} // end TransactionUtils
