/*
 * Represents a terminal within a port, identified by a code and also by a database row id, and
 * acts as its own cache loader. All static lookups go through one shared Cache whose loader is a
 * Terminal. The load method picks a TerminalDAO query from the type of the key: the ALL_TERMINALS
 * string returns the full list, any other string is a code, a Port returns that port's terminals,
 * and an Integer is a row id. Equality and hashing use only the code. XML save and load mirror
 * each other's attribute and child names.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.TerminalDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Terminal implements CacheLoader, XMLSerializable, Comparable
{
	private static final Logger cat = Logger.getLogger(Terminal.class);
	
	/**
	 * Reserved cache key: load treats this exact string as a request for the whole list, not as a
	 * terminal code.
	 */
	public static final String ALL_TERMINALS = "ALL_TERMINALS";
	/**
	 * The Terminal passed in is this cache's CacheLoader; it is built with the no-argument
	 * constructor, so its own fields stay at their defaults.
	 */
	private static final Cache cache = new Cache(new Terminal(), 4*60*60*1000);
	
	private int rowID = 0;	// RowID, UniqueID or whatever in database for this resource
	private String code = null;
	private String name = null;
	private Port port = null;	
	private AuditTrail auditTrail = null;
	
	public Terminal()
	{
	}
	
	/**
	 * setPort throws IllegalArgumentException for a null port, so this constructor fails on a null
	 * port after code, name and audit trail are already assigned.
	 */
	public Terminal(String code, String name, Port port, AuditTrail at )
	{
		setCode(code);
		setName(name);
		this.auditTrail = at;
		setPort(port);
	}

	/**
	 * Delegates to the four-argument constructor, so the same null-port rule applies before rowID
	 * is stored.
	 */
	public Terminal( String code, String name, AuditTrail at, Port port, int rowID)
	{
		this(code,name,port,at);
		this.rowID = rowID;
	}
	
	public AuditTrail getAuditTrail()
	{
		return this.auditTrail;
	}
	
	protected void setAuditTrail(AuditTrail a)
	{
		this.auditTrail = a;
	}
	
	
	 /**
	 * @return The port
	 */
	public Port getPort() {
		return port;
	}
	
	
	/**
	 * @param p The port to set
	 */
	public void setPort(Port p) {
		// A null argument ends in IllegalArgumentException.
		this.port = p;
		if(p == null)
			throw new IllegalArgumentException("Port cannot be null");
	}
	
	/**
	 * @return The code
	 */
	public String getCode()
	{
		return(code);
	}

	
	/**
	 * @param code The code to set
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	
	/**
	 * @return The name
	 */
	public String getName()
	{
		return(name);
	}
	
	
	/**
	 * @param name The name to set
	 */
	protected void setName(String name)
	{
		this.name = name;
	}

	
	/**
	 * @return The berths for this terminal
	 * @throws ResourceAccessException 
	 */
	public List getBerths() throws ResourceAccessException
	{
		// Berths are fetched through Berth.getBerthsForTerminal on each call and wrapped
		// read-only, so callers cannot add or remove items through the returned list.
		return Collections.unmodifiableList(Berth.getBerthsForTerminal(this));
	}

	
	/**
	 * @return The rowID
	 */
	public int getRowID() {
		return rowID;
	}

	
	/**
	 * @param rowID The rowID to set
	 */
	protected void setRowID(int rowID) {
		this.rowID = rowID;
	}
	
	//*************************************************************************************************************************************************************
	//	BEGIN: CacheLoader implementation
	//*************************************************************************************************************************************************************

	public Object load( Object obj, Object dummy ) throws CacheException
	{		
		// A null key loads nothing and returns null.
		if( obj == null )
			return null;
		
		if( obj instanceof String )
		{
			// Checked before the code lookup, so the reserved key never reaches getTerminal as a
			// code.
			if( ALL_TERMINALS.equals(obj) == true )
			{
				try
				{
					return(new TerminalDAO().getAllTerminals());
				}
				catch( DAOException daoe )
				{
					throw(new CacheException("Unable to load terminal list",daoe));
				}
			}
			
			try
			{
				// Any other string is taken as a terminal code.
				return(new TerminalDAO().getTerminal((String)obj));
			}
			catch( DAOException daoe )
			{
				throw(new CacheException("Unable to load terminal",daoe));
			}
		}
		if( obj instanceof Port )
		{
			try
			{
				// A Port key loads the list of terminals for that port.
				return(new TerminalDAO().getTerminalsForPort((Port)obj));
			}
			catch( DAOException daoe )
			{
				throw(new CacheException("Unable to load terminals for port",daoe));
			}
		}
		
		if (obj instanceof Integer)
		{
			try
			{
				// An Integer key is a row id; getTerminalByRowID boxes its int so that it arrives
				// here rather than at the code query.
				return (new TerminalDAO().getTerminal(((Integer)obj).intValue()));
			}
			catch(DAOException e)
			{
				throw new CacheException("Unable to load terminal", e);
			}
		}
		
		// Any other key type, such as a Long, fails with a CacheException that wraps an
		// IllegalArgumentException.
		throw(new CacheException("Do not understand this key?",new IllegalArgumentException("Do not understand this key?")));
	}

	//*************************************************************************************************************************************************************
	//	END: CacheLoader implementation
	//*************************************************************************************************************************************************************

	/**
	 * Only the Terminal Code is used for equality comparison.
	 */
	@Override
	public boolean equals(Object obj)
	{
		return getCode().equals(((Terminal)obj).getCode());
	}


	@Override
	public int hashCode()
	{
		// Agrees with equals: terminals with the same code get the same hash whatever their name,
		// port or row id.
		return getCode().hashCode();
	}

	//*************************************************************************************************************************************************************
	//	Static Method Implementation By Terminal Code to Get Terminal Cache Load Object
	//*************************************************************************************************************************************************************
	public static Terminal getTerminalByCode( String tc ) throws ResourceAccessException
	{
		// The code itself is the cache key, so code lookups share the cache with the list entries.
		return((Terminal)cache.get(tc));
	}


	public static Terminal getTerminalByRowID( int rowID ) throws ResourceAccessException
	{
		// Boxed as an Integer so that load routes it to the row-id query instead of the code
		// query.
		return((Terminal)cache.get(new Integer(rowID)));
	}
	
	//*************************************************************************************************************************************************************
	//	Static Method Implementation By Port to Get Terminal Cache Load Object
	//*************************************************************************************************************************************************************
	public static List getTerminalsForPort( Port p ) throws ResourceAccessException
	{
		// The Port object is the key, and load sends it to getTerminalsForPort.
		return((List)cache.get(p));
	}
	
	//*************************************************************************************************************************************************************
	//	Static Method Implementation for Terminal Cache Load All Object
	//*************************************************************************************************************************************************************
	public static List getAllTerminals() throws ResourceAccessException
	{
		// The reserved ALL_TERMINALS key returns the list of every terminal.
		return((List)cache.get(ALL_TERMINALS));
	}
	//*****************************************************************************************
	//	BEGIN: XMLSerialiable Implementation
	//*****************************************************************************************
	public void loadFromXml(Element xml)
	{
		// Fields are assigned directly, so setPort's null check is not applied while loading.
		this.rowID = XMLSerialUtils.loadAttributeInt(xml,"rowID",0);
		this.code = XMLSerialUtils.loadAttributeString(xml,"code",null);
		this.name = XMLSerialUtils.loadAttributeString(xml,"name",null);
		this.port = (Port)XMLSerialUtils.loadObject(xml,"Port",Port.class);
		this.auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml, "AuditTrail", AuditTrail.class);
	}

	
	public Element saveToXml(Document doc)
	{
		// The names used here must stay in step with loadFromXml.
		Element root = doc.createElement("Terminal");

		XMLSerialUtils.saveAttribute(root,"rowID",this.rowID);
		XMLSerialUtils.saveAttribute(root,"code",this.code);
		XMLSerialUtils.saveAttribute(root,"name",this.name);
		XMLSerialUtils.saveObject(doc,this.port,root);
		XMLSerialUtils.saveObject(doc,this.auditTrail,root);
			
		return( root );
	}

	public int compareTo( Object obj )
	{
		// Orders by code, then by name when the codes are equal; a non-Terminal argument returns
		// -1. Example: codes A1 and B2 give a negative result, and two A1 terminals are ordered by
		// name.
		if( !(obj instanceof Terminal) ) return -1;
		if( getCode().compareTo(((Terminal)obj).getCode()) == 0 )
		{
			return( getName().compareTo(((Terminal)obj).getName()) );
		}
		else
		{
			return( getCode().compareTo(((Terminal)obj).getCode()) );
		}
	}

}
