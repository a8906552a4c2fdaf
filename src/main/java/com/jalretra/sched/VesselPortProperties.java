/*
 * Holds per vessel and port settings, a color value and four Y/N default flags, and serves them
 * through a static cache keyed by vessel and port row ids. loadVesselPortProperties asks the
 * cache, whose loader is this class's load method. On a miss, load resolves the Port and Vessel by
 * row id and reads the row through VesselPortPropertiesDAO, substituting a default instance when
 * the DAO returns null. That default has rowID 0, which loadVesselPortProperties turns into null.
 * saveVesselPortProperties writes through the DAO and then removes the cached entry, so the next
 * load reads the saved row.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.sched.dao.VesselPortPropertiesDAO;
import com.jalretra.serial.XMLSerialUtils;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Per vessel/port properties such as the port color and the default
 * booking, web booking, pro forma and operations flags.
 * 
 */
public class VesselPortProperties implements CacheLoader, Serializable
{

    private static final Cache cache = new Cache(new VesselPortProperties(),
            14400000L);
    private static Logger cat = Logger.getLogger(VesselPortProperties.class);

    
    public void setRowID(int rowID)
    {
        this.rowID = rowID;
    }

    public int getRowID()
    {
        return rowID;
    }
    
    /**
     * A rowID of 0 means the values did not come from a stored row; both the default constructor
     * and load's fallback leave it at 0.
     */
    private int rowID;
    private int hawaiianColorForPort;
    private String defaultBookingFlag;
    private String defaultWebBookingFlag;
    private String defaultProFormaFlag;
    private String defaultOperationsFlag;

    public void setHawaiianColorForPort(int hawaiianColor)
    {
        hawaiianColorForPort = hawaiianColor;
    }

    public int getHawaiianColorForPort()
    {
        return hawaiianColorForPort;
    }

    /**
     * Normalizes case-insensitively: y or Y stores Y, n or N stores N, and anything else,
     * including null, empty or yes, stores null. The other three flag setters follow the same
     * rule.
     */
    public void setDefaultBookingFlag(String value)
    {
        if ("Y".equalsIgnoreCase(value))
            defaultBookingFlag = "Y";
        else if ("N".equalsIgnoreCase(value))
                defaultBookingFlag = "N";
            else 
                defaultBookingFlag = null;
    }

    public String getDefaultBookingFlag()
    {
        return defaultBookingFlag;
    }

    public void setDefaultWebBookingFlag(String value)
    {
        if ("Y".equalsIgnoreCase(value))
            defaultWebBookingFlag = "Y";
        else if ("N".equalsIgnoreCase(value))
                defaultWebBookingFlag = "N";
            else 
                defaultWebBookingFlag = null;
    }

    public String getDefaultWebBookingFlag()
    {
        return defaultWebBookingFlag;
    }

    public void setDefaultProFormaFlag(String value)
    {
        if ("Y".equalsIgnoreCase(value))
            defaultProFormaFlag = "Y";
        else if ("N".equalsIgnoreCase(value))
                defaultProFormaFlag = "N";
            else 
                defaultProFormaFlag = null;
    }

    public String getDefaultProFormaFlag()
    {
        return defaultProFormaFlag;
    }
    
    public void setDefaultOperationsFlag(String value)
    {
        if ("Y".equalsIgnoreCase(value))
            defaultOperationsFlag = "Y";
        else if ("N".equalsIgnoreCase(value))
                defaultOperationsFlag = "N";
            else 
                defaultOperationsFlag = null;
    }

    public String getDefaultOperationsFlag()
    {
        return defaultOperationsFlag;
    }
    
    /**
     * Default constructor ctor
     */
    public VesselPortProperties()
    {
        rowID = 0;
        // The color starts at 0xffffff here, while loadFromXml falls back to 0 when the attribute
        // is absent, so a default instance and one read from XML without that attribute differ.
        hawaiianColorForPort = 0xffffff;      // begin with a nice white          
        defaultBookingFlag = null;
        defaultWebBookingFlag = null;
        defaultProFormaFlag = null;
        defaultOperationsFlag = null;
    }

    /**
     * Flags pass through their setters, so constructor input is normalized the same way; rowID and
     * the color are stored as given.
     */
    public VesselPortProperties(int rowID, 
                                int hawaiianColor, 
                                String bookingFlag, 
                                String webBookingFlag, 
                                String proFormaFlag,
                                String operationsFlag)
    {
        this.rowID = rowID;
        setHawaiianColorForPort(hawaiianColor);
        setDefaultBookingFlag(bookingFlag);
        setDefaultWebBookingFlag(webBookingFlag);
        setDefaultProFormaFlag(proFormaFlag);
        setDefaultOperationsFlag(operationsFlag);
    }

    public static VesselPortProperties loadVesselPortProperties(
            int vessID, int portID) throws ResourceAccessException
    {
        try
        {
            VPPKey k = new VPPKey(vessID, portID);
            VesselPortProperties vpp = (VesselPortProperties) cache.get(k);
            // A default instance from load has rowID 0, so a vessel/port pair with no stored row
            // yields null here rather than an object of defaults.
            if (vpp.getRowID() > 0)
                return vpp;
            else
                return null;
        }
        catch (CacheException ce)
        {
            cat.error("CacheException", ce);
            throw new ResourceAccessException(
                    "Cache Exception occurred while trying to load vessel/port properties.",
                    ce);
        }
    }

    public static void saveVesselPortProperties(Vessel vess, Port port,
            VesselPortProperties vpp, String user)
            throws ResourceAccessException
    {
        // The cache entry is removed only after the DAO save returns, so a failed save leaves the
        // cached values in place. The key is built from the vessel and port row ids, the same form
        // load expects.
        new VesselPortPropertiesDAO().saveVesselPortProperties(vess,port,vpp,user);
        
        // now let's invalidate this cache entry....
        VPPKey k = new VPPKey(vess.getRowID(),port.getRowID());
        cache.remove(k);
    }

    /**
     * Values are assigned directly, bypassing the flag setters' normalization. rowID is neither
     * read here nor written by saveToXml, so it keeps the instance's current value.
     */
    public void loadFromXml(Element xml)
    {
        hawaiianColorForPort = XMLSerialUtils.loadAttributeInt(xml, "hawaiianColorForPort",0);
        defaultBookingFlag = XMLSerialUtils.loadAttributeString(xml, "defaultBookingFlag",null);
        defaultWebBookingFlag = XMLSerialUtils.loadAttributeString(xml, "defaultWebBookingFlag",null);
        defaultProFormaFlag = XMLSerialUtils.loadAttributeString(xml, "defaultProFormaFlag",null);
        defaultOperationsFlag = XMLSerialUtils.loadAttributeString(xml, "defaultOperationsFlag",null);
    }
        
    public Element saveToXml(Document doc)
    {      
        Element root = doc.createElement("VesselPortProperties");    
        
        XMLSerialUtils.saveAttribute(root,"hawaiianColorForPort",hawaiianColorForPort);
        XMLSerialUtils.saveAttribute(root,"defaultBookingFlag",defaultBookingFlag);
        XMLSerialUtils.saveAttribute(root,"defaultWebBookingFlag",defaultWebBookingFlag);
        XMLSerialUtils.saveAttribute(root,"defaultProFormaFlag",defaultProFormaFlag);
        XMLSerialUtils.saveAttribute(root,"defaultOperationsFlag",defaultOperationsFlag);
                
        return root;
    }    

    public Object load(Object key, Object args) throws CacheException
    {
        // The key must be a VPPKey; any other type fails this cast with ClassCastException.
        VPPKey k = (VPPKey)key;
        
        try
        {
            // The Vessel comes from Vessel.getVesselByRowID, which reads Vessel's own cache. A
            // CacheException from that lookup propagates unchanged, and only
            // ResourceAccessException is wrapped below.
            Port p = Port.getPortByRowID(k.getPortID());
            Vessel v = Vessel.getVesselByRowID(k.getVesselID());
            VesselPortPropertiesDAO vppDAO = new VesselPortPropertiesDAO();
            VesselPortProperties props = vppDAO.getVesselPortProperties(v,p);
            // When the DAO finds nothing, a fresh default with rowID 0 is returned instead of
            // null; loadVesselPortProperties relies on that rowID to report the absence.
            if (props == null)
                props = new VesselPortProperties();
            return props;
        }
        catch (ResourceAccessException fse)
        {
            throw new CacheException("Error loading vessel port properties",fse);
        }
    }

}
