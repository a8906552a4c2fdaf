/*
 * Holds one stop of a schedule template: the template and data row it belongs to, its position,
 * port and trade, a booking-only flag, and separate arrival and departure events. Each event has a
 * day of week, status, note, day offset and time. The getters and setters only store and return
 * fields. compareTo orders calls by template data id. saveToXml and loadFromXml write and read the
 * same attribute names and nest port, trade and audit trail as child objects, so the two methods
 * must change together.
 */
package com.jalretra.sched;

import com.jalretra.audit.AuditTrail;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TemplatePortCall implements XMLSerializable, Comparable
{
	/**
	 * Identifies the owning template; 0 until set, and also when the XML attribute is missing.
	 */
	private int templateId = 0;
	/**
	 * The only key compareTo uses; it is written and read as the templateDataId attribute.
	 */
	private int templateDataId = 0;
	/**
	 * Stored and serialized, but compareTo ignores it.
	 */
	private int sequenceNumber = 0;
	/**
	 * Read back from a child element named Port; null when not set.
	 */
	private Port port = null;
	/**
	 * Read back from a child element named Trade; null when not set.
	 */
	private Trade trade = null;
	private boolean isBookingOnly = false;
	
	// Stuff for an Arrival Port Event
	private String arrivalDayOfWeek = null;
	/**
	 * Null when unset, and also when loadFromXml could not turn the stored code into a status.
	 */
	private PortEventStatus arrivalStatus = null;
	private String arrivalNote = null;
	/**
	 * Day offset for the arrival; defaults to 0, also when the attribute is absent.
	 */
	private int arrivalOffsetDays = 0;
	/**
	 * Kept as the raw string from XML or the setter; this class does not parse it.
	 */
	private String arrivalTime = null;

	// Stuff for an Departure Port Event
	private String departureDayOfWeek = null;
	/**
	 * Null when unset, or when the stored code failed to convert on load.
	 */
	private PortEventStatus departureStatus = null;
	private String departureNote = null;
	/**
	 * Day offset for the departure; defaults to 0 when the attribute is absent.
	 */
	private int departureOffsetDays = 0;
	/**
	 * Kept as an unparsed string, like arrivalTime.
	 */
	private String departureTime = null;

	// Audit trail stuff
	private AuditTrail auditTrail = null;
	
	
	public int getTemplateId()
	{
		return this.templateId;
	}
	public void setTemplateId(int templateId)
	{
		this.templateId = templateId;
	}
	
	public int getTemplateDataId()
	{
		return this.templateDataId;
	}
	public void setTemplateDataId(int templateDataId)
	{
		this.templateDataId = templateDataId;
	}

	
	public int getSequenceNumber()
	{
		return this.sequenceNumber;
	}
	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}
	
	
	public Port getPort()
	{
		return this.port;
	}
	public void setPort(Port port)
	{
		this.port = port;
	}

	
	public Trade getTrade()
	{
		return this.trade;
	}
	public void setTrade(Trade trade)
	{
		this.trade = trade;
	}

	
	public boolean isBookingOnly()
	{
		return isBookingOnly;
	}
	public void setBookingOnly(boolean isBookingOnly)
	{
		this.isBookingOnly = isBookingOnly;
	}
	
	
	public String getArrivalDayOfWeek()
	{
		return this.arrivalDayOfWeek;
	}
	public void setArrivalDayOfWeek(String arrivalDayOfWeek)
	{
		this.arrivalDayOfWeek = arrivalDayOfWeek;
	}
	
	
	public PortEventStatus getArrivalStatus()
	{
		return this.arrivalStatus;
	}
	public void setArrivalStatus(PortEventStatus arrivalStatus)
	{
		this.arrivalStatus = arrivalStatus;
	}

	
	public String getArrivalNote()
	{
		return this.arrivalNote;
	}
	public void setArrivalNote(String arrivalNote)
	{
		this.arrivalNote = arrivalNote;
	}


	public int getArrivalOffsetDays()
	{
		return this.arrivalOffsetDays;
	}
	public void setArrivalOffsetDays(int arrivalOffsetDays)
	{
		this.arrivalOffsetDays = arrivalOffsetDays;
	}

	
	public String getDepartureDayOfWeek()
	{
		return this.departureDayOfWeek;
	}
	public void setDepartureDayOfWeek(String departureDayOfWeek)
	{
		this.departureDayOfWeek = departureDayOfWeek;
	}
	
	
	public PortEventStatus getDepartureStatus()
	{
		return this.departureStatus;
	}
	public void setDepartureStatus(PortEventStatus departureStatus)
	{
		this.departureStatus = departureStatus;
	}

	
	public String getDepartureNote()
	{
		return this.departureNote;
	}
	public void setDepartureNote(String departureNote)
	{
		this.departureNote = departureNote;
	}


	public int getDepartureOffsetDays()
	{
		return this.departureOffsetDays;
	}
	public void setDepartureOffsetDays(int departureOffsetDays)
	{
		this.departureOffsetDays = departureOffsetDays;
	}


	public AuditTrail getAuditTrail()
	{
		return this.auditTrail;
	}
	public void setAuditTrail(AuditTrail auditTrail)
	{
		this.auditTrail = auditTrail;
	}

	
	public String getArrivalTime()
	{
		return this.arrivalTime;
	}
	public void setArrivalTime(String arrivalTime)
	{
		this.arrivalTime = arrivalTime;
	}


	public String getDepartureTime()
	{
		return this.departureTime;
	}
	public void setDepartureTime(String departureTime)
	{
		this.departureTime = departureTime;
	}


	/**
	 * Orders port calls by template data id.
	 */
	public int compareTo( Object obj )
	{
		// An argument that is not a TemplatePortCall, null included, returns -1 without comparing
		// anything.
		if( !(obj instanceof TemplatePortCall) ) return -1;
		
		TemplatePortCall pc = (TemplatePortCall)obj;
		
		// Example: ids 3 and 7 give -1, ids 7 and 3 give 1, and equal ids give 0 even when the
		// sequence numbers differ.
		if( this.getTemplateDataId() < pc.getTemplateDataId() )
			return -1;

		if( this.getTemplateDataId() > pc.getTemplateDataId() )
			return 1;

		return 0;
	}
	//*****************************************************************************************
	//	END: Comparable Implementation
	//*****************************************************************************************



	//*****************************************************************************************
	//	BEGIN: XMLSerialiable Implementation
	//*****************************************************************************************
	public void loadFromXml(Element xml)
	{
		// Every field is overwritten, so a missing attribute resets that field to the default
		// given here (0, false or null) rather than keeping its earlier value.
		this.templateId = XMLSerialUtils.loadAttributeInt(xml,"templateId",0);
		this.templateDataId = XMLSerialUtils.loadAttributeInt(xml,"templateDataId",0);
		this.sequenceNumber = XMLSerialUtils.loadAttributeInt(xml,"sequenceNumber",0);
		// Port and trade are looked up by the child element names Port and Trade.
		this.port = (Port)XMLSerialUtils.loadObject(xml,"Port",Port.class);
		this.trade = (Trade)XMLSerialUtils.loadObject(xml,"Trade",Trade.class);
		this.isBookingOnly = XMLSerialUtils.loadAttributeBoolean(xml,"isBookingOnly", false);

		this.arrivalDayOfWeek = XMLSerialUtils.loadAttributeString(xml,"arrivalDayOfWeek", null);
		// Cleared first, so a failed conversion below leaves null instead of the previous status.
		this.arrivalStatus = null;
		try
		{
			// If reading or converting the stored code throws, the exception is swallowed and the
			// status stays null.
			this.arrivalStatus = PortEventStatus.getPortEventStatus(XMLSerialUtils.loadAttributeString(xml,"arrivalStatus", null));
		}
		catch( Exception e )
		{
		}
		this.arrivalNote = XMLSerialUtils.loadAttributeString(xml,"arrivalNote", null);
		this.arrivalOffsetDays = XMLSerialUtils.loadAttributeInt(xml,"arrivalOffsetDays", 0);
		this.arrivalTime = XMLSerialUtils.loadAttributeString(xml,"arrivalTime", null);

		this.departureDayOfWeek = XMLSerialUtils.loadAttributeString(xml,"departureDayOfWeek", null);
		// Cleared first for the same reason as arrivalStatus.
		this.departureStatus = null;
		try
		{
			// A conversion failure here is swallowed too, and leaves departureStatus null.
			this.departureStatus = PortEventStatus.getPortEventStatus(XMLSerialUtils.loadAttributeString(xml,"departureStatus", null));
		}
		catch( Exception e )
		{
		}
		this.departureNote = XMLSerialUtils.loadAttributeString(xml,"departureNote", null);
		this.departureOffsetDays = XMLSerialUtils.loadAttributeInt(xml,"departureOffsetDays", 0);
		this.departureTime = XMLSerialUtils.loadAttributeString(xml,"departureTime", null);

		// The audit trail is read from a child element named AuditTrail.
		this.auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml,"AuditTrail",AuditTrail.class);
	}

	
	public Element saveToXml(Document doc)
	{
		// The element name and the attribute and child names below must match what loadFromXml
		// reads, or a saved call will not load back.
		Element root = doc.createElement("TemplatePortCall");

		XMLSerialUtils.saveAttribute(root,"templateId",this.templateId);
		XMLSerialUtils.saveAttribute(root,"templateDataId",this.templateDataId);
		XMLSerialUtils.saveAttribute(root,"sequenceNumber",this.sequenceNumber);
		// Port and trade are written as nested child objects, not as attributes.
		XMLSerialUtils.saveObject(doc,this.port,root);
		XMLSerialUtils.saveObject(doc,this.trade,root);
		XMLSerialUtils.saveAttribute(root,"isBookingOnly",this.isBookingOnly);
		
		XMLSerialUtils.saveAttribute(root,"arrivalDayOfWeek", this.arrivalDayOfWeek);
		// An unset arrival status writes no attribute, and loads back as null.
		XMLSerialUtils.saveAttribute(root,"arrivalStatus", arrivalStatus == null ? null : arrivalStatus.getCode());
		XMLSerialUtils.saveAttribute(root,"arrivalNote", this.arrivalNote);
		XMLSerialUtils.saveAttribute(root,"arrivalOffsetDays", this.arrivalOffsetDays);
		XMLSerialUtils.saveAttribute(root,"arrivalTime", this.arrivalTime);

		XMLSerialUtils.saveAttribute(root,"departureDayOfWeek", this.departureDayOfWeek);
		// An unset departure status is saved the same way.
		XMLSerialUtils.saveAttribute(root,"departureStatus", departureStatus == null ? null : departureStatus.getCode());
		XMLSerialUtils.saveAttribute(root,"departureNote", this.departureNote);
		XMLSerialUtils.saveAttribute(root,"departureOffsetDays", this.departureOffsetDays);
		XMLSerialUtils.saveAttribute(root,"departureTime", this.departureTime);
		
		// The audit trail is nested last, as a child object.
		XMLSerialUtils.saveObject(doc,this.auditTrail,root);
			
		return( root );
	}
	//*****************************************************************************************
	//	END: XMLSerialiable Implementation
	//*****************************************************************************************

	
}
