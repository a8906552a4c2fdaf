package com.jalretra.sched.rules;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.Trade;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.VoyageID;
import com.jalretra.sched.rules.dao.ScheduleRuleDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class that is used to model and persist a single instance of a schedule rule.
 * Also acts as a data store for schedule rules, so that intense pages like
 * Round-Up Trade can quickly lookup values.
 */
public class ScheduleRule implements Comparable, CacheLoader
{
    public static Logger cat = Logger.getLogger( ScheduleRule.class );

    // constant, static cache of all rules, kept for four hours
    private static final Cache cache = new Cache( new ScheduleRule(), 14400000L );
    /**
     * The only key the loader accepts.
     */
    private static final String ALL_RULES = "ALL_RULES";

    /**
     * 0 means no database row is attached yet.
     */
    private int rowID = 0;
    private Vessel vessel;
    private Port previousPort;
    private Port currentPort;
    private Port nextPort;
    private Trade trade;
    private String primaryDirection;
    private String triDirection1;
    private int triIncrement1 = 0;
    private String triDirection2;
    private int triIncrement2 = 0;
    private String description;
    private AuditTrail auditTrail;

    /**
     * Populates the cache with data from the database. It is important to
     * override the {@code load} method instead of calling it manually to ensure
     * that the cache is setup correctly.
     * 
     * @param key
     *            String The ID of the data set for the list of schedule rules.
     *            Currently this is ALL_RULES which should display ALL schedule
     *            rules.
     * @return Object List of values that were retrieved from the database.
     * @throws CacheException
     *             Thrown if the data cannot be loaded or the key is not
     *             understood.
     */
    public Object load( Object key, Object args ) throws CacheException
    {
        // A null key yields null instead of an exception. Only the ALL_RULES string is understood;
        // any other key is logged and rejected.
        if ( key == null )
        {
            return null;
        }

        if ( key instanceof String && ALL_RULES.equals( (String) key ) )
        {
            try
            {
                return (new ScheduleRuleDAO()).getAllScheduleRules();
            }
            catch ( DAOException daoe )
            {
                // The DAOException is kept as the cause so callers of the cache see the database
                // failure.
                throw new CacheException( "Unable to load data for schedule rules", daoe );
            }
        }
        else
        {
            cat.debug( key.getClass().getName() );
            cat.debug( this.getClass().getName() );
            throw new CacheException( "Do not understand this key?", new IllegalArgumentException( "Do not understand this key?" ) );
        }
    }

    // only used as the cache loader instance
    private ScheduleRule()
    {
    }

    /**
     * Constructs a new {@code ScheduleRule} entity.
     * 
     * @param v
     *            Vessel The vessel to limit this rule to.
     * @param previous
     *            Port The previous port for this rule.
     * @param current
     *            Port The current port for this rule.
     * @param next
     *            Port The next port for this rule.
     * @param t
     *            Trade The Trade that this rule is valid for.
     * @param primaryDirection
     *            String The 'E' or 'W' for the primary direction
     * @param triDirection1
     *            String The secondary 'E' or 'W' that results from
     *            triangulation.
     * @param triIncrement1
     *            int The number to use to move the voyage number forward for
     *            the secondary triangulation traffic.
     * @param triDirection2
     *            String The tertiary 'E' or 'W' that results from
     *            triangulation.
     * @param triIncrement2
     *            int The number to use to move the voyage number forward for
     *            the tertiary triangulation traffic.
     * @param desc
     *            String A description of the rule, such as "New England Rule."
     * @param at
     *            AuditTrail The AuditTrail of this rule.
     */
    public ScheduleRule( Vessel v, Port previous, Port current, Port next, Trade t, String primaryDirection, String triDirection1, int triIncrement1, String triDirection2, int triIncrement2, String desc, AuditTrail at )
    {
        setVessel( v );
        setPreviousPort( previous );
        setCurrentPort( current );
        setNextPort( next );
        setTrade( t );
        setPrimaryDirection( primaryDirection );
        setTriDirection1( triDirection1 );
        setTriIncrement1( triIncrement1 );
        setTriDirection2( triDirection2 );
        setTriIncrement2( triIncrement2 );
        setDescription( desc );
        auditTrail = at;
    }

    /**
     * Constructs a schedule rule that is already inserted in the database.
     * Users should not normally use this constructor, instead consider using
     * {@link #addScheduleRule}.
     * 
     * @param v
     *            Vessel
     * @param previous
     *            Port
     * @param current
     *            Port
     * @param next
     *            Port
     * @param t
     *            Trade
     * @param primaryDirection
     *            String
     * @param triDirection1
     *            String
     * @param triIncrement1
     *            int
     * @param triDirection2
     *            String
     * @param triIncrement2
     *            int
     * @param desc
     *            String
     * @param at
     *            AuditTrail
     * @param rowID
     *            int the ID to associate with this row for fast retrieval and
     *            editing in the database.
     */
    public ScheduleRule( Vessel v, Port previous, Port current, Port next, Trade t, String primaryDirection, String triDirection1, int triIncrement1, String triDirection2, int triIncrement2, String desc, AuditTrail at, int rowID )
    {
        this( v, previous, current, next, t, primaryDirection, triDirection1, triIncrement1, triDirection2, triIncrement2, desc, at );
        this.rowID = rowID;
    }

    public int getRowID()
    {
        return rowID;
    }

    public Vessel getVessel()
    {
        return vessel;
    }

    public Port getPreviousPort()
    {
        return previousPort;
    }

    public Port getCurrentPort()
    {
        return currentPort;
    }

    public Port getNextPort()
    {
        return nextPort;
    }

    public Trade getTrade()
    {
        return trade;
    }

    public String getPrimaryDirection()
    {
        // null, "" and a single space all read back as "". Any other blank value, such as two
        // spaces, is returned as stored. toString prints the raw fields instead.
        if ( primaryDirection == null || ( "".equals( primaryDirection ) ) || ( " ".equals( primaryDirection ) ) )
        {
            return "";
        }

        return primaryDirection;
    }

    public String getTriDirection1()
    {
        if ( triDirection1 == null || ( "".equals( triDirection1 ) ) || ( " ".equals( triDirection1 ) ) )
        {
            return "";
        }

        return triDirection1;
    }

    public int getTriIncrement1()
    {
        return triIncrement1;
    }

    public String getTriDirection2()
    {
        if ( triDirection2 == null || ( "".equals( triDirection2 ) ) || ( " ".equals( triDirection2 ) ) )
        {
            return "";
        }

        return triDirection2;
    }

    public int getTriIncrement2()
    {
        return triIncrement2;
    }

    public String getDescription()
    {
        if ( description == null || ( "".equals( description ) ) || ( " ".equals( description ) ) )
        {
            return "";
        }

        return description;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "ScheduleRule [rowID=" );
        buf.append( Integer.toString( rowID ) );
        buf.append( ",vessel=" );
        if ( vessel != null )
        {
            buf.append( vessel.getCode() );
        }
        buf.append( ",desc=" );
        if ( description != null )
        {
            buf.append( description );
        }
        buf.append( ",prev=" );
        if ( previousPort != null )
        {
            buf.append( previousPort.getCode() );
        }
        buf.append( ",curr=" );
        if ( currentPort != null )
        {
            buf.append( currentPort.getCode() );
        }
        buf.append( ",next=" );
        if ( nextPort != null )
        {
            buf.append( nextPort.getCode() );
        }
        buf.append( ",dir=" );
        if ( primaryDirection != null )
        {
            buf.append( primaryDirection );
        }
        buf.append( ",dir1=" );
        if ( triDirection1 != null )
        {
            buf.append( triDirection1 );
        }
        buf.append( ",inc1=" );
        buf.append( Integer.toString( triIncrement1 ) );
        buf.append( ",dir2=" );
        if ( triDirection2 != null )
        {
            buf.append( triDirection2 );
        }
        buf.append( ",inc2=" );
        buf.append( Integer.toString( triIncrement2 ) );
        buf.append( ",trade=" );
        if ( trade != null )
        {
            buf.append( trade.getCode() );
        }
        buf.append( "]" );
        return buf.toString();
    }

    public AuditTrail getAuditTrail()
    {
        return auditTrail;
    }

    /**
     * Checks to see if the rule is triangulating or not.
     * 
     * @return boolean If this rule is triangulating, then true otherwise false.
     */
    public boolean isTriangulating()
    {
        // Goes through the getters, so a null, empty or single-space direction all count as
        // absent. Increments alone never make a rule triangulating.
        return !( "".equals( getTriDirection1() ) && "".equals( getTriDirection2() ) );
    }

    public void setVessel( Vessel vess )
    {
        vessel = vess;
    }

    public void setPreviousPort( Port port )
    {
        previousPort = port;
    }

    public void setCurrentPort( Port port )
    {
        currentPort = port;
    }

    public void setNextPort( Port port )
    {
        nextPort = port;
    }

    public void setTrade( Trade trade )
    {
        this.trade = trade;
    }

    public void setPrimaryDirection( String dir )
    {
        primaryDirection = dir;
    }

    public void setTriDirection1( String dir )
    {
        triDirection1 = dir;
    }

    public void setTriIncrement1( int inc )
    {
        triIncrement1 = inc;
    }

    public void setTriDirection2( String dir )
    {
        triDirection2 = dir;
    }

    public void setTriIncrement2( int inc )
    {
        triIncrement2 = inc;
    }

    public void setDescription( String desc )
    {
        description = desc;
    }

    /**
     * Updates the schedule rule base.
     * 
     * @param user
     *            String The user to associate with the audit trail.
     * @throws ResourceAccessException
     *             Thrown if an error occurs while accessing the resource for
     *             exception.
     */
    public void update( String user ) throws ResourceAccessException
    {
        // The audit trail is stamped before the write so the stored row carries this user. The
        // cache is cleared only after the DAO call returns, so a failed write leaves the cached
        // list as it was. auditTrail must be non-null.
        auditTrail.update( user );
        (new ScheduleRuleDAO()).updateScheduleRule( this );
        cache.clear();
    }

    /**
     * Deletes the rule from the database. The object can be nulled out and not
     * used after this method is called for clarity.
     * 
     * @throws ResourceAccessException
     *             Thrown if an error occurs while accessing the resource for
     *             exception.
     */
    public void delete() throws ResourceAccessException
    {
        (new ScheduleRuleDAO()).deleteScheduleRule( rowID );
        // Cleared right after the delete so the next lookup reloads without this row. The fields
        // are reset only after both calls succeed; on failure the object keeps its values.
        cache.clear();

        // 0 is the same rowID a rule has before it is inserted.
        rowID = 0;
        setVessel( null );
        setPreviousPort( null );
        setCurrentPort( null );
        setNextPort( null );
        setTrade( null );
        setPrimaryDirection( null );
        setTriDirection1( null );
        setTriIncrement1( 0 );
        setTriDirection2( null );
        setTriIncrement2( 0 );
        setDescription( null );
        auditTrail = null;
    }

    /**
     * Uses the vessel, current port, previous port and next port to order
     * rules.
     * 
     * @param o
     *            Object Something to compare into
     * @return Same value conventions as {@code Comparable}.
     */
    public int compareTo( Object o )
    {
        // Anything that is not a ScheduleRule sorts after this one. Ordering is by vessel, then
        // current, previous and next port. Trade, directions and increments are ignored, so rules
        // differing only in those compare as 0. Vessel and all three ports must be non-null on
        // this rule, or a NullPointerException is thrown.
        if ( !(o instanceof ScheduleRule) )
        {
            return 1;
        }
        ScheduleRule sr = (ScheduleRule) o;
        int temp = getVessel().compareTo( sr.getVessel() );
        if ( temp != 0 ) { return temp; }
        temp = getCurrentPort().compareTo( sr.getCurrentPort() );
        if ( temp != 0 ) { return temp; }
        temp = getPreviousPort().compareTo( sr.getPreviousPort() );
        if ( temp != 0 ) { return temp; }
        temp = getNextPort().compareTo( sr.getNextPort() );
        return temp;
    }

    /**
     * Inserts a new schedule rule into the database and returns a schedule rule
     * populated with the newly generated ROWID.
     * <p>
     * 
     * @param v
     *            Vessel The vessel to limit this rule to.
     * @param prev
     *            Port The previous port for this rule.
     * @param curr
     *            Port The current port for this rule.
     * @param next
     *            Port The next port for this rule.
     * @param tr
     *            Trade The Trade that this rule is valid for.
     * @param primary
     *            String The 'E' or 'W' for the primary direction
     * @param triDir1
     *            String The secondary 'E' or 'W' that results from
     *            triangulation.
     * @param triInc1
     *            int The number to use to move the voyage number forward for
     *            the secondary triangulation traffic.
     * @param triDir2
     *            String The tertiary 'E' or 'W' that results from
     *            triangulation.
     * @param triInc2
     *            int The number to use to move the voyage number forward for
     *            the tertiary triangulation traffic.
     * @param desc
     *            String A description of the rule, such as "New England Rule."
     * @param at
     *            AuditTrail The AuditTrail of this rule.
     * @return ScheduleRule The schedule rule that reflects the rule that was
     *         just inserted into the database.
     * @throws ResourceAccessException
     *             Thrown if an error occurs while accessing the resource for
     *             exception.
     */
    public static ScheduleRule addScheduleRule( Vessel v, Port prev, Port curr, Port next, Trade tr, String primary, String triDir1, int triInc1, String triDir2, int triInc2, String desc, AuditTrail at ) throws ResourceAccessException
    {
        // This instance has rowID 0 and only carries the values to the insert. The returned
        // instance is built again with the generated ID and the same argument objects.
        ScheduleRule sr = new ScheduleRule( v, prev, curr, next, tr, primary, triDir1, triInc1, triDir2, triInc2, desc, at );

        int id = (new ScheduleRuleDAO()).insertScheduleRule( sr );
        // Clearing after the insert makes the next getAllScheduleRules reload, so the new rule
        // appears in lookups.
        cache.clear();

        return new ScheduleRule( v, prev, curr, next, tr, primary, triDir1, triInc1, triDir2, triInc2, desc, at, id );
    }

    /**
     * Lists all schedule rules, served from the cache.
     * 
     * @return List The list of <code>ScheduleRule</code> objects.
     * @throws ResourceAccessException
     *             Thrown if an error occurs while accessing the resource for
     *             exception.
     */
    public static List getAllScheduleRules() throws ResourceAccessException
    {
        return (List) cache.get( ALL_RULES );
    }

    /**
     * Get all the schedule rules that match the passed parameters.
     * 
     * @param trade
     *            Trade The trade to filter on or {@code null} to indicate no
     *            filtering should occur for this value.
     * @param vessel
     *            Vessel The vessel to filter on or {@code null} to indicate no
     *            filtering should occur for this value.
     * @param currentPort
     *            Port The current port to filter on or {@code null} to indicate
     *            no filtering should occur for this value.
     * @param nextPort
     *            Port The next port to filter on or {@code null} to indicate no
     *            filtering should occur for this value.
     * @return List The list of matching <code>ScheduleRule</code> objects.
     * @throws ResourceAccessException
     *             Thrown if an error occurs while accessing the resource for
     *             exception.
     */
    public static List getScheduleRules( Trade trade, Vessel vessel, Port currentPort, Port nextPort ) throws ResourceAccessException
    {
        // Filtering removes from this copy, so the list returned by getAllScheduleRules is not
        // changed here. Each null filter accepts every rule. A non-null filter calls equals on the
        // argument, so a null field in a rule just fails that filter.
        List rules = new ArrayList( getAllScheduleRules() );
        Iterator i = rules.iterator();
        while ( i.hasNext() )
        {
            ScheduleRule rule = (ScheduleRule) i.next();
            boolean remove = false;

            if ( trade != null && ( !trade.equals( rule.getTrade() ) ) )
            {
                remove = true;
            }
            if ( vessel != null && ( !vessel.equals( rule.getVessel() ) ) )
            {
                remove = true;
            }
            if ( currentPort != null && ( !currentPort.equals( rule.getCurrentPort() ) ) )
            {
                remove = true;
            }
            if ( nextPort != null && ( !nextPort.equals( rule.getNextPort() ) ) )
            {
                remove = true;
            }

            if ( remove )
            {
                i.remove();
            }
        }

        return rules;
    }

    public static ScheduleRule getScheduleRule( int rowID ) throws ResourceAccessException
    {
        // Read straight from the DAO, not the cache, so it can see changes the cache has not yet
        // reloaded.
        return (new ScheduleRuleDAO()).getScheduleRule( rowID );
    }

    /**
     * Returns the best matching rule for the given vessel, ports and trade. An
     * exact match is preferred, then a match for any previous port, then a
     * match for any vessel, and finally a match for any vessel and any
     * previous port.
     * 
     * @return ScheduleRule The ScheduleRule that best matches the input, or
     *         {@code null} if none matches.
     */
    public static ScheduleRule getAssociatedRule( Vessel vess, Port curr, Port next, Port prev, Trade trade ) throws ResourceAccessException
    {
        List rules;
        Port anyPort;
        Vessel anyVessel;

        // Any failure here, including the "ANY" port and vessel lookups, is logged and rethrown as
        // ResourceAccessException.
        try
        {
            rules = new ArrayList( getAllScheduleRules() );
            anyPort = Port.getPortByCode( "ANY" );
            anyVessel = Vessel.getVesselByCode( "ANY" );
        }
        catch ( Exception e )
        {
            cat.error( "ScheduleRule lookup error.", e );
            throw new ResourceAccessException( "Failed while attempting to get a list of all schedule rules.", e );
        }

        // A missing previous port or vessel is treated as the "ANY" wildcard. With a null prev,
        // the exact test and the any-previous-port test ask for the same rule, so the first such
        // rule is returned immediately.
        if ( prev == null )
            prev = anyPort;
        if ( vess == null )
            vess = anyVessel;

        // Tiers of preference: an exact match is returned at once; otherwise match2 (any previous
        // port), then match3 (any vessel), then match4 (any vessel and any previous port). Each
        // tier keeps the first rule found for it, in list order.
        ScheduleRule match2 = null;
        ScheduleRule match3 = null;
        ScheduleRule match4 = null;
        Iterator i = rules.iterator();

        while ( i.hasNext() )
        {
            ScheduleRule rule = (ScheduleRule) i.next();

            // equals is called on the rule's own fields, so every stored rule needs a non-null
            // vessel, ports and trade here. A null curr, next or trade argument matches nothing.
            if ( rule.getVessel().equals( vess ) && rule.getCurrentPort().equals( curr ) && rule.getNextPort().equals( next ) && rule.getPreviousPort().equals( prev ) && rule.getTrade().equals( trade ) )
            {
                return rule; // this is best case, return it!
            }
            else
            {
                if ( match2 == null && rule.getVessel().equals( vess ) && rule.getCurrentPort().equals( curr ) && rule.getNextPort().equals( next ) && rule.getPreviousPort().equals( anyPort ) && rule.getTrade().equals( trade ) )
                {
                    match2 = rule;
                }
                // The match2 == null guard only stops lower tiers being filled once a better tier
                // is held. A lower-tier rule seen earlier stays stored, but it is outranked at the
                // end because match2 is checked first.
                if ( match2 == null && match3 == null && rule.getCurrentPort().equals( curr ) && rule.getNextPort().equals( next ) && rule.getPreviousPort().equals( prev ) && rule.getVessel().equals( anyVessel ) && rule.getTrade().equals( trade ) )
                {
                    match3 = rule;
                }
                if ( match2 == null && match3 == null && match4 == null && rule.getCurrentPort().equals( curr ) && rule.getNextPort().equals( next ) && rule.getPreviousPort().equals( anyPort ) && rule.getVessel().equals( anyVessel ) && rule.getTrade().equals( trade ) )
                {
                    match4 = rule;
                }
            }
        }

        if ( match2 != null ) { return match2; }
        else if ( match3 != null ) { return match3; }
        else { return match4; } // if there isn't one, it will be null anyway
    }

    /**
     * Returns a list that contains the input voyage and then any triangulated
     * voyages.
     * 
     * @param primary
     *            Voyage The primary voyage to examine and get a shadow list for
     *            (or list containing itself)
     * @return List The list of triangulating voyages and the input one.
     */
    public static List getVoyageListFromPrimary( Voyage primary, Vessel vess, Port curr, Port next, Port prev, Trade trade ) throws ResourceAccessException
    {
        cat.debug( "Calculating triangulation using voyage: " + primary.getVoyageID().toString() );
        List voyages = new ArrayList();
        // The primary is always the first element, and the list holds one to three entries.
        voyages.add( primary );

        boolean ops = primary.isOperational();
        boolean book = primary.isBookable();
        boolean web = primary.isWebBookable();
        boolean pf = primary.isProForma();

        ScheduleRule sr = getAssociatedRule( vess, curr, next, prev, trade );
        if ( sr != null )
            cat.debug( "  found schedule rule: " + sr );
        if ( sr != null && sr.isTriangulating() )
        {
            cat.debug( "  schedule rule is triangulating" );

            // The increment is added to the primary voyage number. For example, primary 120 with
            // triIncrement1 2 gives voyage 122 in triDirection1. A blank direction skips this leg
            // even when the increment is non-zero.
            int newVoyNum = primary.getVoyageID().getNumber() + sr.getTriIncrement1();
            String newDir = sr.getTriDirection1();
            if ( !"".equals( newDir ) )
            {
                VoyageID newVoyID = new VoyageID( newVoyNum, newDir );
                // A leg whose ID equals the primary's is not added, so the list never holds a
                // second copy of the primary.
                if ( !newVoyID.equals( primary.getVoyageID() ) )
                {
                    Voyage newVoyage = new Voyage( newVoyID );
                    // Triangulated voyages inherit the primary's operational, bookable,
                    // web-bookable and pro forma flags, read before the rule lookup.
                    newVoyage.setOperational( ops );
                    newVoyage.setBookable( book );
                    newVoyage.setWebBookable( web );
                    newVoyage.setProForma( pf );
                    voyages.add( newVoyage );
                    cat.debug( "  tri voyage (1) created: " + newVoyID.toString() );
                }
            }

            // The second leg is also computed from the primary number, not from the first
            // triangulated voyage: primary 120 with triIncrement2 3 gives 123. It is compared only
            // with the primary, so it is added even when it equals the first triangulated voyage.
            newVoyNum = primary.getVoyageID().getNumber() + sr.getTriIncrement2();
            newDir = sr.getTriDirection2();
            if ( !"".equals( newDir ) )
            {
                VoyageID newVoyID2 = new VoyageID( newVoyNum, newDir );
                if ( !newVoyID2.equals( primary.getVoyageID() ) )
                {
                    Voyage newVoyage2 = new Voyage( newVoyID2 );
                    newVoyage2.setOperational( ops );
                    newVoyage2.setBookable( book );
                    newVoyage2.setWebBookable( web );
                    newVoyage2.setProForma( pf );
                    voyages.add( newVoyage2 );
                    cat.debug( "  tri voyage (2) created: " + newVoyID2.toString() );
                }
            }
        }
        cat.debug( "Triangulation complete. Total voyages: " + voyages.size() );
        return voyages;
    }

}
