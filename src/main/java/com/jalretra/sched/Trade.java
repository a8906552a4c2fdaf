/*
 * Represents a trade, identified by a short code and carrying a description, and doubles as the
 * loader for a shared static cache. getTrade and getAllTrades ask that cache, whose loader is
 * load. In load, the ALL_TRADES key fetches every trade through TradeDAO and any other key is cast
 * to String and fetched as one code. DAO failures are logged and rethrown as CacheException.
 * Equality and hashing ignore case in the code, while compareTo compares the code case-sensitively
 * and then the description.
 */
package com.jalretra.sched;

import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.TradeDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Trade implements CacheLoader, XMLSerializable, Comparable
{
	/**
	 * Reserved cache key that load treats as a request for every trade.
	 */
	public static final String ALL_TRADES = "ALL_TRADES";
	private static final Logger cat = Logger.getLogger(Trade.class);
	
	private static final Cache cache = new Cache(new Trade(), 4*60*60*1000);
	
	private String code = null;
	private String description = null;
	private AuditTrail auditTrail = null;
	
	public Trade( )
	{
	}
	
	
	/**
	 * Derives the code from the first character of the description: Trade("Pacific") gets code
	 * "P". A null or empty description leaves the code null.
	 */
	public Trade( String desc )
	{
		this.description = desc;
		if( desc != null && desc.length() > 0 )
		{
			this.code = desc.substring(0,1);
		}
	}
	
	
	public Trade(String code, String description, AuditTrail auditTrail) {
		this.code = code;
		this.description = description;
		this.auditTrail = auditTrail;
	}

	/**
	 * @return The auditTrail
	 */
	public AuditTrail getAuditTrail() {
		return auditTrail;
	}

	/**
	 * @param auditTrail The auditTrail to set
	 */
	public void setAuditTrail(AuditTrail auditTrail) {
		this.auditTrail = auditTrail;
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
	 * @return The description
	 */
	public String getDescription()
	{
		return(description);
	}


	/**
	 * @param description The description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}


	@Override
	public boolean equals( Object o )
	{
		if( o == null )
			return false;
		
		if( !(o instanceof Trade) )
			return false;
		
		// Two null codes count as equal; otherwise the codes match ignoring case, so "p" equals
		// "P". The description is never compared.
		if( this.getCode() == null ? ((Trade)o).getCode() != null : !this.getCode().equalsIgnoreCase(((Trade)o).getCode()) )
			return false;
		
		return true;
	}

	
	/**
	 * Hash of the code, ignoring case, so that it agrees with equals.
	 */
	@Override
	public int hashCode()
	{
		String c = this.getCode();
		if( c == null )
			return 0;
		int h = 0;
		for( int i = 0; i < c.length(); i++ )
		{
			// Folds each character to upper then lower case before the usual 31*h step. Example:
			// code "ab" or "AB" gives 31*97+98 = 3105.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(c.charAt(i)));
		}
		return h;
	}

	
	public Object load( Object obj, Object dummy ) throws CacheException
	{
		// The key is cast to String first, so a key of any other type throws ClassCastException
		// rather than CacheException.
		if( ALL_TRADES.equals((String)obj) )
		{
			List trades = null;
			
			try
			{
				trades = (new TradeDAO()).getAllTrades();
				return(trades);
			}
			catch( DAOException daoe )
			{
				cat.error("DAO Exception while attempting to load list of trades",daoe);
				throw(new CacheException("Unable to load data for Trades",daoe));
			}
		}

		Trade t = null;
		
		try
		{
			// Any other key is treated as a single trade code.
			t = (new TradeDAO()).getTrade( (String)obj );
			return(t);
		}
		catch( DAOException daoe )
		{
			cat.error("DAO Exception while attempting to load trade [" + (String)obj + "] info",daoe);
			throw(new CacheException("Unable to load data for Trade ("+ (String)obj +"):\n",daoe));
		}
	}

	
	public static Trade getTrade( String code ) throws CacheException
	{
		return((Trade)cache.get(code));
	}

	
	public static List getAllTrades() throws CacheException
	{
		return((List)cache.get(ALL_TRADES));
	}
	
	//*****************************************************************************************
	//	BEGIN: XMLSerialiable Implementation
	//*****************************************************************************************
	public void loadFromXml(Element xml)
	{
		this.code = XMLSerialUtils.loadAttributeString(xml,"code",null);
		this.description = XMLSerialUtils.loadAttributeString(xml,"description", null);
		this.auditTrail = (AuditTrail)XMLSerialUtils.loadObject(xml,"AuditTrail",AuditTrail.class);
	}


	public Element saveToXml(Document doc)
	{
		Element root = doc.createElement("Trade");
		
		XMLSerialUtils.saveAttribute(root,"code",this.code);
		XMLSerialUtils.saveAttribute(root,"description",this.description);
		XMLSerialUtils.saveObject(doc,this.auditTrail,root);
			
		return( root );
	}


	public int compareTo( Object obj )
	{
		if( !(obj instanceof Trade) ) return -1;
		// Compares the code case-sensitively here, unlike equals, and uses the description to
		// break ties; a non-Trade argument returns -1.
		if( getCode().compareTo(((Trade)obj).getCode()) == 0 )
		{
			return( getDescription().compareTo(((Trade)obj).getDescription()) );
		}
		else
		{
			return( getCode().compareTo(((Trade)obj).getCode()) );
		}
	}
}
