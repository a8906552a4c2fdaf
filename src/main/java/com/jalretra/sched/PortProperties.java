package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.CacheException;
import com.jalretra.sched.dao.PortPropertiesDAO;
import com.jalretra.serial.XMLSerialUtils;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class contains the default settings associated with a port.
 */
public class PortProperties implements Serializable {

	private static final Logger cat =
		Logger.getLogger(PortProperties.class);
	
	private AuditTrail auditTrail = null;
	
	private int hawaiianColorForPort;
	private String defaultBookingFlag;
	private String defaultWebBookingFlag;
	private String defaultProFormaFlag;
	private String defaultOperationsFlag;
	
	public void setHawaiianColorForPort(int hawaiianColor) {
		this.hawaiianColorForPort = hawaiianColor;
	}
	
	public int getHawaiianColorForPort() {
		return this.hawaiianColorForPort;
	}

	public void setDefaultBookingFlag(String defaultBookingFlag) {
		// A case-insensitive Y or N is stored upper-cased. Anything else, including null, an empty
		// string or "yes", is stored as null. The other three flag setters follow the same rule,
		// so their getters return only "Y", "N" or null.
		if ("Y".equalsIgnoreCase(defaultBookingFlag))
			this.defaultBookingFlag = "Y";
		else if ("N".equalsIgnoreCase(defaultBookingFlag))
			this.defaultBookingFlag = "N";
		else
			this.defaultBookingFlag = null;
	}
	
	public String getDefaultBookingFlag() {
		return this.defaultBookingFlag;
	}

	public void setDefaultWebBookingFlag(String defaultWebBookingFlag) {
		if ("Y".equalsIgnoreCase(defaultWebBookingFlag))
			this.defaultWebBookingFlag = "Y";
		else if ("N".equalsIgnoreCase(defaultWebBookingFlag))
			this.defaultWebBookingFlag = "N";
		else
			this.defaultWebBookingFlag = null;
	}
	
	public String getDefaultWebBookingFlag() {
		return this.defaultWebBookingFlag;
	}

	public void setDefaultProFormaFlag(String defaultProFormaFlag) {
		if ("Y".equalsIgnoreCase(defaultProFormaFlag))
			this.defaultProFormaFlag = "Y";
		else if ("N".equalsIgnoreCase(defaultProFormaFlag))
			this.defaultProFormaFlag = "N";
		else
			this.defaultProFormaFlag = null;
	}
	
	public String getDefaultProFormaFlag() {
		return this.defaultProFormaFlag;
	}

	public void setDefaultOperationsFlag(String defaultOperationsFlag) {
		if ("Y".equalsIgnoreCase(defaultOperationsFlag))
			this.defaultOperationsFlag = "Y";
		else if ("N".equalsIgnoreCase(defaultOperationsFlag))
			this.defaultOperationsFlag = "N";
		else
			this.defaultOperationsFlag = null;
	}
	
	public String getDefaultOperationsFlag() {
		return this.defaultOperationsFlag;
	}
	
	public void setAuditTrail(AuditTrail auditTrail) {
		this.auditTrail = auditTrail;
	}
	
	public AuditTrail getAuditTrail() {
		return auditTrail;
	}
	
	/**
	 * Default constructor.
	 */
	public PortProperties() {}

	/**
	 * Construct an instance using explicit values for each property.
	 */
	public PortProperties(
			int hawaiianColor,
			String bookingFlag,
			String webBookingFlag,
			String proFormaFlag,
			String operationsFlag,
			AuditTrail auditTrail) {
		
		// Going through the setters applies the same Y/N normalization as the bean setters, so "y"
		// passed here is kept as "Y".
		setHawaiianColorForPort( hawaiianColor );
		setDefaultBookingFlag( bookingFlag );
		setDefaultWebBookingFlag( webBookingFlag );
		setDefaultProFormaFlag( proFormaFlag );
		setDefaultOperationsFlag( operationsFlag );
		setAuditTrail( auditTrail );
	}
	
	/**
	 * Load port properties from the database.
	 * @param portID the row id of the port.
	 * @return An instance of PortProperties.
	 * @exception ResourceAccessException.
	 */
	public static PortProperties loadPortProperties(Integer portID)
		throws ResourceAccessException {
			
		try {
			return new PortPropertiesDAO().getPortProperties( Port.getPortByRowID(portID) );
		}
		catch ( CacheException ce ) {
			// The cache failure is logged and rethrown wrapped, so callers only handle
			// ResourceAccessException. The int overload below does the same.
			cat.error( "CacheException", ce );
			throw new ResourceAccessException(
				"Cache Exception occurred while trying to load port properties.", ce );
		}
	}

	/**
	 * Update port properties in the database.
	 * @param port the port object with which these properties are associated.
	 * @param pp the port properties to update.
	 * @exception ResourceAccessException.
	 */
	public static void updatePortProperties(Port port, PortProperties pp)
		throws ResourceAccessException {
			
		new PortPropertiesDAO().updatePortProperties(port,pp);
	}

	/**
	 * Insert new port properties into the database.
	 * @param port the port object with which these properties are associated.
	 * @param pp the port properties to insert.
	 * @exception ResourceAccessException.
	 */
	public static void insertPortProperties(Port port, PortProperties pp)
		throws ResourceAccessException {
			
		new PortPropertiesDAO().insertPortProperties(port,pp);
	}

	public static PortProperties loadPortProperties(int portID)
			throws ResourceAccessException {
		try {
			return new PortPropertiesDAO().getPortProperties(Port.getPortByRowID(portID));
		}
		catch (CacheException ce) {
			cat.error( "CacheException", ce );
			throw new ResourceAccessException( "Cache Exception occurred while trying to load port properties.", ce );
		}
	}

	/**
	 * Underscores become spaces and only the first character is upper-cased, so "port_name" gives
	 * "Port name". An empty string throws StringIndexOutOfBoundsException at charAt(0), and null
	 * throws NullPointerException.
	 */
	public static String displayName(String name) {
		name = name.replace('_',' ');
		name = (name.charAt(0)+"").toUpperCase() + name.substring(1);
		return name;
	}
	
	/**
	 * Loads the port properties from an XML element.
	 * 
	 * @param xml
	 *            the element to load the properties from.
	 */
	public void loadFromXml(Element xml) {
		hawaiianColorForPort = XMLSerialUtils.loadAttributeInt(xml,"hawaiianColorForPort",0);
		// Flag attributes are assigned to the fields directly, not through the setters, so a value
		// such as "y" stays as read instead of being normalized.
		defaultBookingFlag = XMLSerialUtils.loadAttributeString(xml,"defaultBookingFlag",null);
		defaultWebBookingFlag = XMLSerialUtils.loadAttributeString(xml,"defaultWebBookingFlag",null);
		defaultProFormaFlag = XMLSerialUtils.loadAttributeString(xml,"defaultProFormaFlag",null);
		defaultOperationsFlag = XMLSerialUtils.loadAttributeString(xml,"defaultOperationsFlag",null);
		auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml,"AuditTrail",AuditTrail.class);
	}

	/**
	 * Outputs the port properties as an XML element.
	 * 
	 * @param doc
	 *            org.w3c.dom.Document the document used to generate the output
	 *            node.
	 */
	public Element saveToXml(Document doc) {
		Element root = doc.createElement("PortProperties");
		// Attribute names written here must match those read in loadFromXml, or a saved element
		// will not load back into the same fields.
		XMLSerialUtils.saveAttribute(root,"hawaiianColorForPort",hawaiianColorForPort);
		XMLSerialUtils.saveAttribute(root,"defaultBookingFlag",defaultBookingFlag);
		XMLSerialUtils.saveAttribute(root,"defaultWebBookingFlag",defaultWebBookingFlag);
		XMLSerialUtils.saveAttribute(root,"defaultProFormaFlag",defaultProFormaFlag);
		XMLSerialUtils.saveAttribute(root,"defaultOperationsFlag",defaultOperationsFlag);
		XMLSerialUtils.saveObject(doc,auditTrail,root);
		return root;
	}
	
	
	
}
