package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.VesselDAO;
import com.jalretra.sched.notes.VesselNote;
import com.jalretra.sched.notes.VesselNoteType;
import com.jalretra.sched.notes.dao.VesselNoteDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Vessel domain object Also provides get and set methods for VesselConsists and
 * VesselCrewNotes. Tracks vessel attributes such as Vessel ID, Vessel Name,
 * vessel types, etc.
 * 
 */
public class Vessel implements CacheLoader, XMLSerializable, Comparable
{
    private static final Logger cat = Logger.getLogger(Vessel.class);

    /**
     * These are the open ends used when a note range bound is null. BEGINNING_OF_TIME is the
     * epoch. END_OF_TIME, 253402214400000 ms, is 31 December 9999.
     */
    static Date BEGINNING_OF_TIME = new Date(0L);
    static Date END_OF_TIME = new Date(253402214400000L);

    /** Constants for lookups in cache */
    public static final String ALL_VESSELS = "ALL_VESSELS";

    /** The data cache for this domain object */
    private static final Cache cache = new Cache(new Vessel(),
            14400000L);

    /**
     * Stays 0 until assigned by a constructor, setRowID or loadFromXml.
     */
    private int rowID = 0;
    private VesselType type;
    private String code = null;
    private String name = null;
    private String blMethodIndicator = null;
    private String operator = null;
    private AuditTrail auditTrail;

    /**
     * Default constructor ctor
     * 
     */
    public Vessel()
    {
        super();
    }

    /**
     * Constructor for an individual vessel
     * 
     * @param code
     *            the vessel abbreviation
     * @param name
     *            the full vessel name
     * @param type
     *            the type of vessel
     * @param bl
     *            billing method indicator
     * @param op
     *            vessel operator
     * @param auditTrail
     */
    public Vessel(String code, String name, VesselType type, String bl,
            String op, AuditTrail auditTrail)
    {
        this();
        setCode(code);
        setName(name);
        setType(type);
        setBlMethodIndicator(bl);
        setOperator(op);
        this.auditTrail = auditTrail;
    }

    /**
     * Constructor for an individual vessel
     * 
     * @param code
     *            the vessel abbreviation
     * @param name
     *            the full vessel name
     * @param type
     *            the type of vessel
     * @param bl
     *            billing method indicator
     * @param op
     *            vessel operator
     * @param auditTrail
     *            the audit trail for this Vessel object
     * @param rowID
     */
    public Vessel(String code, String name, VesselType type, String bl,
            String op, AuditTrail auditTrail, int rowID)
    {
        // rowID is set after the six-argument constructor has run, replacing the default of 0.
        this(code, name, type, bl, op, auditTrail);
        this.rowID = rowID;
    }

    /**
     * Get the vessel alpha code
     * 
     * @return The vessel alpha code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Set the vessel alpha code
     * 
     * @param code
     *            The vessel alpha code
     */
    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * Get the vessel full name
     * 
     * @return The vessel full name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the vessel full name
     * 
     * @param name
     *            The vessel full name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The bl method (??)
     * 
     * @return The bl method indictor
     */
    public String getBlMethodIndicator()
    {
        return blMethodIndicator;
    }

    /**
     * The bl method (??)
     * 
     * @param blMethodIndicator
     *            The bl method indictor
     */
    public void setBlMethodIndicator(String blMethodIndicator)
    {
        this.blMethodIndicator = blMethodIndicator;
    }

    /**
     * The Vessel operator
     * 
     * @return The operator
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     * The vessel operator
     * 
     * @param operator
     *            Attributes
     */
    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    /**
     * Get the row id of this vessel in the data store
     * 
     * @return The row id of this vessel in the data store
     */
    public int getRowID()
    {
        return rowID;
    }

    /**
     * Set the row id of the vessel in the data store
     * 
     * @param rowID
     *            The row id of the vessel in the data store
     */
    public void setRowID(int rowID)
    {
        this.rowID = rowID;
    }

    /**
     * The type for this vessel
     * 
     * @return The vessel type for this vessel
     */
    public VesselType getType()
    {
        return type;
    }

    /**
     * The type of this vessel
     * 
     * @param type
     *            The vessel type for this vessel
     */
    public void setType(VesselType type)
    {
        this.type = type;
    }

    /**
     * Get the audit trail for this Vessel object
     * 
     * @return The audit trail for this Vessel object
     */
    public AuditTrail getAuditTrail()
    {
        return auditTrail;
    }

    /**
     * Set the audit trail for this Vessel object
     * 
     * @param auditTrail
     *            the audit trail for this Vessel object
     */
    public void setAuditTrail(AuditTrail auditTrail)
    {
        this.auditTrail = auditTrail;
    }

    /**
     * Determine if two Vessel instances are duplicative
     * 
     * @param o
     *            the other Vessel instance to compare to
     * @return true if the two vessel instances are the same vessel
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false;

        // Equality rests on the code alone, compared ignoring case. Name, type, row ID and the
        // other fields play no part.
        if (!(o instanceof Vessel))
            return false;

        /* Vessel code is a UNIQUE identifier */
        if (!getCode().equalsIgnoreCase(((Vessel) o).getCode()))
            return false;

        return true;
    }

    /**
     * Load this Vessel object's data from data source
     * 
     * @param key
     *            can be ALL_VESSELS, vessel code or rowID
     * @param args
     *            always null
     * @return	the Vessel or a List of Vessels 
     * 
     * @throws CacheException
     * 
     */
    public Object load(Object key, Object args) throws CacheException
    {
        // The String ALL_VESSELS yields a List of every vessel. Any other String is taken as a
        // vessel code and an Integer as a row ID. Any other key type throws CacheException.
        // ALL_VESSELS is tested before the code lookup, so that string always yields the list.
        if (key instanceof String)
        {
            /* Load all vessels */
            if (ALL_VESSELS.equals((String) key))
            {
                List vess = null;
                try
                {
                    vess = new VesselDAO().getAllVessels();
                }
                catch (DAOException daoe)
                {
                    // DAO failures are logged and then rethrown as CacheException, with the DAO
                    // exception kept as the cause.
                    cat.error(
                            "DAO Exception while attempting to load list of vessels",
                            daoe);
                    throw new CacheException(
                            "Unable to load data for Vessel", daoe);
                }
                return vess;
            }
            else
            /* Load single vessel by vessel code */
            {
                Vessel vess = null;
                try
                {
                    vess = new VesselDAO().getVessel((String) key);
                }
                catch (DAOException daoe)
                {
                    cat.error("DAO Exception while attempting to load vessel ["
                            + (String) key + "] info", daoe);
                    throw new CacheException(
                            "Unable to load data for Vessel (" + (String) key
                                    + "):\n", daoe);
                }
                return vess;
            }
        }
        else if (key instanceof Integer)
        {
            /* Load single vessel by vessel rowID */
            Vessel vess = null;
            try
            {
                vess = new VesselDAO().getVessel(((Integer) key).intValue());
            }
            catch (DAOException daoe)
            {
                cat.error("DAO Exception while attempting to load vessel ["
                        + (Integer) key + "] info", daoe);
                throw new CacheException(
                        "Unable to load data for Vessel with row id ("
                                + (Integer) key + "):\n", daoe);
            }

            return vess;
        }
        else
        { // We are not set up to handle whatever this is.
          // Make sure we communicate this problem
            throw new CacheException("Do not understand this key?",
                    new IllegalArgumentException("Do not understand this key?"));
        }
    }

    /**
     * Tests to see if the current data set of this vessel's cabin capacity is
     * valid.
     * 
     * @return boolean will be true if capacity is valid, otherwise it will be
     *         false
     * @throws ResourceAccessException
     */
    public boolean isVesselCapacityValid() throws ResourceAccessException
    {
        return new VesselDAO().isVesselCapacityValid(this);
    }

    /**
     * Method to retrieve a Vessel by its' vessel code
     * 
     * @param code
     *            the unique vessel code
     * @return a Vessel object
     * @throws CacheException
     */
    public static Vessel getVesselByCode(String code) throws CacheException
    {
        // A null code is rejected with IllegalArgumentException before the cache is consulted.
        // Other codes reach load as String keys.
        if (code == null)
            throw new IllegalArgumentException(
                    "Must provide a valid vessel code!");

        return (Vessel) cache.get(code);
    }

    /**
     * Method to retrieve a Vessel by its rowID (in DB)
     * 
     * @param id
     *            the Vessel's rowID
     * @return a Vessel domain object
     * @throws CacheException
     */
    public static Vessel getVesselByRowID(int id) throws CacheException
    {
        // Boxing the ID as an Integer steers load to the row ID branch instead of the code branch.
        return (Vessel) cache.get(new Integer(id));
    }

    /**
     * Method to retrieve a List of all Vessels
     * 
     * @return a List of Vessel objects
     * @throws CacheException
     */
    public static List getAllVessels() throws CacheException
    {
        return (List) cache.get(ALL_VESSELS);
    }

    /**
     * Absent attributes fall back to rowID 0 and null strings. The attribute names must stay in
     * step with saveToXml.
     */
    public void loadFromXml(Element xml)
    {
        rowID = XMLSerialUtils.loadAttributeInt(xml, "rowID", 0);
        code = XMLSerialUtils.loadAttributeString(xml, "code", null);
        name = XMLSerialUtils.loadAttributeString(xml, "name", null);
        blMethodIndicator = XMLSerialUtils.loadAttributeString(xml,
                "blMethodIndicator", null);
        operator = XMLSerialUtils.loadAttributeString(xml, "operator", null);
        type = (VesselType) XMLSerialUtils.loadObject(xml, "VesselType",
                VesselType.class);
        auditTrail = (AuditTrail) XMLSerialUtils.loadObject(xml, "AuditTrail",
                AuditTrail.class);
    }

    /**
     * Writes the same attribute names that loadFromXml reads. The type and audit trail go in as
     * nested elements.
     */
    public Element saveToXml(Document doc)
    {
        Element root = doc.createElement("Vessel");

        XMLSerialUtils.saveAttribute(root, "rowID", rowID);
        XMLSerialUtils.saveAttribute(root, "code", code);
        XMLSerialUtils.saveAttribute(root, "name", name);
        XMLSerialUtils.saveAttribute(root, "blMethodIndicator",
                blMethodIndicator);
        XMLSerialUtils.saveAttribute(root, "operator", operator);
        XMLSerialUtils.saveObject(doc, type, root);
        XMLSerialUtils.saveObject(doc, auditTrail, root);

        return root;
    }

    /**
     * Access the list of VesselNoteType objects allowed for this vessel's consists
     * 
     * @return the list of VesselNoteType objects (can be empty)
     * @throws ResourceAccessException
     */
    public List getVesselConsists() throws ResourceAccessException
    {
        try
        {    
            VesselProperties vp = getVesselProperties();
            // Missing properties are treated as empty, so every consists flag reads false and the
            // returned list is empty.
            if (vp == null) 
                vp = new VesselProperties();
            
            // A note type is kept only when the vessel property named by its
            // getConsistsPropertyName() is true. An absent property counts as false.
            List allowed = new ArrayList();
            List allConsists = VesselNoteType.getConsistsNoteTypes();
            Iterator i = allConsists.iterator();
            while (i.hasNext())
            {
                VesselNoteType vnt = (VesselNoteType) i.next();
                vnt.getConsistsPropertyName(); 
               
                // if the note type is included in the vessel properties, then put it in the return list....
                if (vp.getBoolean(vnt.getConsistsPropertyName(),false))
                    allowed.add(vnt);
            }
            return allowed;
        }
        catch(CacheException ce) 
        {
            // Only the message of the CacheException is carried over, not the exception itself as
            // a cause.
            throw new ResourceAccessException(ce.getMessage());
        }
    }

    /**
     * Access the Vessel properties for this Vessel.
     * 
     * @return	the VesselProperties object for a Vessel (can be empty)
     * @throws ResourceAccessException
     */
    public VesselProperties getVesselProperties() throws ResourceAccessException
    {
        // Properties are looked up by row ID, not by code.
        return VesselProperties.loadVesselProperties(getRowID());
    }
    
    /**
     * Access the list of VesselConsistsNote objects
     * 
     * @param rangeStart
     * @param rangeEnd
     * @return the list of VesselConsistsNote objects (can be empty)
     * @throws ResourceAccessException
     */
    public List getVesselConsistsNotes(Date rangeStart, Date rangeEnd)
            throws ResourceAccessException
    {
        // Create new list for returning
        List list = new ArrayList();

        // A null bound leaves that side of the range open.
        if (rangeStart == null)
            rangeStart = BEGINNING_OF_TIME;

        if (rangeEnd == null)
            rangeEnd = END_OF_TIME;

        VesselNoteDAO vessConsDAO = new VesselNoteDAO();
        // Load the dates data
        list = vessConsDAO.getVesselConsistsNotesInRange(this, rangeStart,
                rangeEnd);

        return list;
    }
    
    
    public String getTypedNoteTextForDate(String name, Date d) 
    { 
        List vns = new ArrayList();
        
        try 
        { 
            // The range starts and ends at d. When several notes come back, the first one wins.
            vns = new VesselNoteDAO().getTypedVesselNotesInRange(this, VesselNoteType.getVesselNoteTypeByName(name).getNoteTypeId(), d, d);
            
            // When there is no note, the result is the empty string, not null.
            if (vns.size() <= 0)
            { 
                return "";
            }
            else
            { 
                String s = ((VesselNote)vns.get(0)).getText();
                return s;
            }
        }
        catch(Exception e) 
        { 
           // Any exception is logged and the empty string is returned, as when there is no note.
           // Callers therefore always get a string.
           cat.error("Yow! Error getting " + name + " for date " + d, e);
           return "";
        }
    }
    
    /**
     * Returns the Vessel's code for ProForma Line Haul
     * @return String
     * @throws ResourceAccessException
     */
    public String getProformaLineCode() throws ResourceAccessException
    {
        // LINE and HORIZON descriptions, matched ignoring case, map to "L". Every other
        // description, including null, maps to "B". This value is published as the vessel type on
        // pro forma itinerary rows.
        String desc = getType().getDescription();
        
        if ("LINE".equalsIgnoreCase(desc))
            return "L";
        else
            if ("HORIZON".equalsIgnoreCase(desc))
                return "L";
            else
                return "B";
    }   
    
    
    /**
     * Tells you if this is to be treated as a B trade or not. 
     * Line haul Barges should return true.........
     * @return
     */
    public boolean isBarge() throws ResourceAccessException
    { 
        // Both conditions must hold. The type description must be BARGE or YBBARGE, ignoring case.
        // The vessel property defaultTradeRouteCode must also be "B", ignoring case. A barge
        // without that property reads "" and is not treated as a barge.
        String desc = getType().getDescription();
        boolean barge = false;
        if ("BARGE".equalsIgnoreCase(desc)) 
            barge = true;
        if ("YBBARGE".equalsIgnoreCase(desc))
            barge = true;

        // The yellowbanders will fit in this category too unless their default trade 
        // is not a B. 
        if (!barge) 
            return false;

        // if we got this far then we are a barge
        String trade = getVesselProperties().getString("defaultTradeRouteCode", "");
        if ("B".equalsIgnoreCase(trade))
            return true;
        else 
            return false;
    }
    
    
    /**
     * Tells you if this is an Islander Report Vessel.
     * @return
     */
    public boolean isIslander()
    {
        String desc = getType().getDescription();
        return ("ISLANDER".equalsIgnoreCase(desc));
    }
    
    
    /**
     * Tells you if this is a client.
     * @return
     */
    public boolean isClient()
    {
        String desc = getType().getDescription();
        return ("CLIENT".equalsIgnoreCase(desc));
    }

    
    /**
     * Access the list of CrewNote objects
     * 
     * @return the list of CrewNote objects (can be empty)
     * @throws ResourceAccessException
     */
    public List getVesselCrewNotes(Date rangeStart, Date rangeEnd)
            throws ResourceAccessException
    {
        // Create new list for returning
        List list = new ArrayList();

        // A null bound leaves that side of the range open, as for consists notes.
        if (rangeStart == null)
            rangeStart = BEGINNING_OF_TIME;

        if (rangeEnd == null)
            rangeEnd = END_OF_TIME;

        VesselNoteDAO vessCrewDAO = new VesselNoteDAO();
        list = vessCrewDAO.getVesselCrewNotesInRange(this, rangeStart,
                rangeEnd);

        return list;
    }

    /**
     * Updates Vessel add/update Vessel Detail Screen
     * 
     * @param date
     * @param port
     * @param notes
     * @throws ResourceAccessException
     */
    public void saveConsistsNotes(Date date, Port port, VesselNote notes[])
            throws ResourceAccessException
    {
        VesselNoteDAO vessDetailDAO = new VesselNoteDAO();
        vessDetailDAO.saveConsistsNotes(this, date, port, notes);
    }

    /**
     * Deletes Vessel add/update Vessel Detail Screen
     * 
     * @param dates
     * @param ports
     * @throws ResourceAccessException
     */
    public void deleteConsistsNotes(Date[] dates, Port[] ports)
            throws ResourceAccessException
    {
        VesselNoteDAO vessDetailDAO = new VesselNoteDAO();
        vessDetailDAO.deleteConsistsNotes(this, dates, ports);
    }

    /**
     * Extends vessel consists notes add/update Vessel Detail Screen
     * 
     * @param dates
     * @param ports
     * @param increment
     * @param iterationPeriod
     * @param iterationNum
     * @param at
     * @throws ResourceAccessException
     */
    public void extendConsistsNotes(Date[] dates, Port[] ports, int increment,
            int iterationPeriod, int iterationNum, AuditTrail at)
            throws ResourceAccessException
    {
        // Copies the consists notes of each date/port pair forward iterationNum times. dates and
        // ports are parallel arrays, so ports must be at least as long as dates. Copy k lands
        // (iterationPeriod + increment) * k days after the source date. For example, with a period
        // of 7, an increment of 0 and iterationNum 3, the copies fall 7, 14 and 21 days later. An
        // iterationNum below 1 copies nothing.
        for (int extendIter = 1; extendIter <= iterationNum; extendIter++)
        {
            for (int dateIter = 0; dateIter < dates.length; dateIter++)
            {
                List notesList = new ArrayList();
                // The notes are reread from the original date on every pass, so each copy comes
                // from the source date and not from the previous copy.
                notesList = new VesselNoteDAO().getConsistsNotes(this,
                        dates[dateIter], ports[dateIter]);
                Date iDate = new Date();
                iDate = addDaysToDate(dates[dateIter], (iterationPeriod + increment)
                        * extendIter);
                VesselNote[] notes = new VesselNote[notesList.size()];
                notes = (VesselNote[]) notesList.toArray(notes);
                // The insert runs even when the source date has no notes, in which case the array
                // is empty.
                new VesselNoteDAO().insertConsistsNotes(this, iDate, ports[dateIter], notes, at);
            }
        }
    }

    /**
     * Updates Vessel add/update Vessel Detail Screen
     * 
     * @param note
     * @throws ResourceAccessException
     */
    public void addCrewNote(VesselNote note) throws ResourceAccessException
    {
        VesselNoteDAO vessDetailDAO = new VesselNoteDAO();
        vessDetailDAO.addCrewNote(this, note);
    }

    /**
     * Updates Vessel add/update Vessel Detail Screen
     * 
     * @param note
     * @throws ResourceAccessException
     */
    public void updateCrewNote(VesselNote note) throws ResourceAccessException
    {
        VesselNoteDAO vessDetailDAO = new VesselNoteDAO();
        vessDetailDAO.updateCrewNote(this, note);
    }

    public void removeCrewNote(int noteId) throws ResourceAccessException
    {
        // A single ID is wrapped in a one-element array so both removal paths share one DAO call.
        removeCrewNotes(new int[]
        { noteId });
    }

    public void removeCrewNotes(int[] noteIds) throws ResourceAccessException
    {
        VesselNoteDAO vessDetailDAO = new VesselNoteDAO();
        vessDetailDAO.removeCrewNotes(this, noteIds);
    }

    public int compareTo(Object o)
    {
        // Ordering is by name, case-sensitive, while equals uses the code, so two vessels can
        // compare as 0 without being equal. A non-Vessel argument always returns -1.
        if (!(o instanceof Vessel))
            return -1;
        else
            return getName().compareTo(((Vessel) o).getName());
    }

    private Date addDaysToDate(Date d, int days)
    {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        // Calendar.DATE adds calendar days in the default time zone and rolls over month and year
        // ends. Across a daylight-saving change it keeps the wall-clock time rather than adding
        // exact multiples of 24 hours.
        gc.add(Calendar.DATE, days);
        return gc.getTime();
    }

    private Date[] incrementDates(Date[] d, int increment)
    {
        Date[] iDates = new Date[d.length];
        return iDates;
    }

}
