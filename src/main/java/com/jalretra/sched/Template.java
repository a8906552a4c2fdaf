/*
 * Holds a named template's ordered port call list and also serves as the CacheLoader for a shared
 * static cache. A lookup by Integer id loads one template from TemplateDAO, and the ALL_TEMPLATES
 * key loads the full list. The reload methods remove an entry and then get it, so that read goes
 * back to the DAO. Equality, hashing and ordering all rest on templateId alone. The same data is
 * written to and read from XML, or rendered as JSON with a rows array.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.TemplateDAO;
import com.jalretra.serial.XMLSerialUtils;
import com.jalretra.serial.XMLSerializable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Template implements CacheLoader, XMLSerializable, Comparable{

    private static final Logger cat = Logger.getLogger( Template.class );
    public static final String ALL_TEMPLATES = "ALL_TEMPLATES";
    // entries expire after four hours
    private static final Cache cache = new Cache( new Template(), 14400000L );

    /**
     * Fields default to id 0, no name, and an empty mutable list that loadFromXml appends to.
     */
    private int templateId = 0;
    private String templateName = null;
    private ArrayList templatePortCallList = new ArrayList();
    private AuditTrail auditTrail = null;

    /**
     * This is also the instance handed to the static cache as its loader during class
     * initialization.
     */
    public Template()
    {
    }

    /**
     * Stores the given list itself rather than a copy, so later changes made by the caller show in
     * the template.
     */
    public Template( int templateId, String templateName, ArrayList templatePortCallList, AuditTrail at )
    {
        setTemplateId( templateId );
        setTemplateName( templateName );
        setTemplatePortCallList( templatePortCallList );
        auditTrail = at;
    }
    
    /**
     * The key decides the query. A null key, or any String other than ALL_TEMPLATES, yields null;
     * an Integer loads that single template; any other type throws CacheException. DAO failures
     * are wrapped in CacheException with the DAO exception as the cause.
     */
    public Object load( Object key, Object args ) throws CacheException
    {
         if ( key == null )
        {
            return null;
        }

        if ( key instanceof String )
        {
            if ( ALL_TEMPLATES.equals( (String) key ) )
            {
                try
                {
                    return new TemplateDAO().getAllTemplates();
                }
                catch ( DAOException daoe )
                {
                    throw new CacheException( "Unable to load data for Template List", daoe);
                }
            }
            return null;
        }

        if ( key instanceof Integer )
        {
             try
            {
                return new TemplateDAO().getTemplate( ((Integer) key).intValue() );
            }
            catch ( DAOException daoe )
            {
                throw new CacheException( "Unable to load data for Template (" + (Integer) key + "):\n", daoe );
            }
        }
        
        cat.debug(key.getClass().getName());
        cat.debug(this.getClass().getName());
       
        throw new CacheException( "Do not understand this key?", new IllegalArgumentException( "Do not understand this key?") );
        
    }
    
    /**
     * Two templates are equal when their ids match, whatever their names or port calls, so all
     * templates still at id 0 equal one another.
     */
    public boolean equals(Object o)
    { 
        if ( o == null ){
            return false;
        }
        
        if ( !(o instanceof Template )){
            return false;
        }
        
        return this.getTemplateId() == ((Template)o).getTemplateId();
    }
    
    /**
     * Uses only the id, which keeps it consistent with equals; for example, id 5 gives 31 + 5 =
     * 36.
     */
    public int hashCode()
    {
        int hash = 31;
        hash = hash + this.getTemplateId();
        return hash;
    }

    /**
     * The Integer key routes to the single-template branch of load, and a cache miss triggers the
     * DAO read.
     */
    public static Template getTemplateById( int templateId ) throws ResourceAccessException 
    {
       return (Template) cache.get(new Integer(templateId));
    }

    /**
     * Removing the entry first forces get to miss and call load, so the returned template comes
     * fresh from the DAO.
     */
    public static Template reloadTemplateIntoCache(int templateId) throws ResourceAccessException
    {
        cache.remove( new Integer(templateId) );
        return (Template)cache.get(new Integer(templateId));
    }
    
    public static void removeTemplateFromCache(int templateId) throws ResourceAccessException
    {
        cache.remove( new Integer(templateId) );
    }

    /**
     * Uses the same remove-then-get pattern for the list stored under ALL_TEMPLATES.
     * Single-template entries are left as they are.
     */
    public static List reloadAllTemplatesIntoCache() throws ResourceAccessException
    {
        cache.remove( ALL_TEMPLATES );
        return (List) cache.get( ALL_TEMPLATES );
    }

      public static List<ArrayList> getAllTemplates() throws ResourceAccessException
    {
        return (List) cache.get( ALL_TEMPLATES );
    }
      
    
	/**
	 * Orders by ascending id, matching equals. Any argument that is not a Template makes this
	 * template sort first.
	 */
	public int compareTo(Object o) {
		if (! (o instanceof Template) )
			return -1;
		
		if (this.getTemplateId() < ((Template) o).getTemplateId())
		{
			return -1;
		}
		else if (this.getTemplateId() > ((Template) o).getTemplateId())
		{
			return 1;
		}
		else
		{
			return 0;
		}
		
		
	}    

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public ArrayList getTemplatePortCallList() {
		return templatePortCallList;
	}

	public void setTemplatePortCallList(ArrayList templatePortCallList) {
		this.templatePortCallList = templatePortCallList;
	}
	public AuditTrail getAuditTrail() {
		return auditTrail;
	}
    public void setAuditTrail(AuditTrail auditTrail) {
		this.auditTrail = auditTrail;
	}
    
    
    /**
     * Adds to the current port call list without clearing it. Each child element's name is taken
     * as a class in com.jalretra.sched. A child that fails to load is logged and skipped, so the
     * rest still load.
     */
    public void loadFromXml( Element xml )
    {
        templateId = XMLSerialUtils.loadAttributeInt( xml, "templateId", 0 );
        templateName = XMLSerialUtils.loadAttributeString(xml, "templateName", null );

        Element eTemplatePortCallList	= XMLSerialUtils.getChildElement(xml, "templatePortCallList");

        Iterator itTemplatePortCall = XMLSerialUtils.getChildElements(eTemplatePortCallList).iterator();

        while( itTemplatePortCall.hasNext() )
        {
            try{
                Element element = (Element) itTemplatePortCall.next();
                // For example, a child named TemplatePortCall loads
                // com.jalretra.sched.TemplatePortCall. The class must be a TemplatePortCall for
                // the cast to succeed, and a ClassCastException is caught and logged like any
                // other failure.
                String className = "com.jalretra.sched."+element.getNodeName();
                TemplatePortCall templatePortCall = (TemplatePortCall) XMLSerialUtils.loadObject(element,className);
                if(templatePortCall!=null){
                    templatePortCallList.add(templatePortCall);
                }
            }catch(Exception refEx){
                cat.error("Error instantiating templatePortCallList from XML",refEx);
            }

        }
      
        auditTrail = (AuditTrail) XMLSerialUtils.loadObject( xml, "AuditTrail", AuditTrail.class );
    }

	/**
	 * The list element is written only when the list is non-empty, so an empty list produces no
	 * templatePortCallList child.
	 */
	public Element saveToXml( Document doc )
	{
		Element root = doc.createElement("Template");
		XMLSerialUtils.saveAttribute( root, "templateId", templateId );
		XMLSerialUtils.saveAttribute( root, "templateName", templateName );
        if ( templatePortCallList.size() > 0 )
        {
            Element ePortEvents = doc.createElement( "templatePortCallList" );
            XMLSerialUtils.saveCollection( doc, templatePortCallList, ePortEvents );
            root.appendChild( ePortEvents );
        }
        
        XMLSerialUtils.saveObject( doc, auditTrail, root );
		return root;
	}

	/**
	 * Every value, including ids, offsets and the BO flag, is emitted as a JSON string. Null port,
	 * day, time, status and trade values become empty strings, and only the name and the notes
	 * pass through escapeJson. Row ids come from each port call, while templateId repeats this
	 * template's id in every row.
	 */
	public String toJSON() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{ ");
		strBuffer.append("  \"templateId\":\""+templateId+"\"");
		strBuffer.append(" ,\"templateName\":\""+escapeJson(templateName)+"\"");
		strBuffer.append(" ,\"rows\":");
		strBuffer.append("  [");
		for (int i = 0; i < templatePortCallList.size(); i++) {
			TemplatePortCall templatePC = (TemplatePortCall) templatePortCallList.get(i);
			// The comma goes before every row after the first, so the array never ends with a
			// comma.
			if (i > 0) {
				strBuffer.append(",");
			};
			strBuffer.append(" { ");
			strBuffer.append("   \"id\":\""+templatePC.getTemplateDataId()+"\"");
			strBuffer.append("  ,\"templateId\":\""+templateId+"\"");
			strBuffer.append("  ,\"sequence\":\""+templatePC.getSequenceNumber()+"\"");
			strBuffer.append("  ,\"Port\":\""+((templatePC.getPort()==null)?"":templatePC.getPort().getCode())+"\"");
			strBuffer.append("  ,\"ArrivalDay\":\""+((templatePC.getArrivalDayOfWeek()==null)?"":templatePC.getArrivalDayOfWeek())+"\"");
			strBuffer.append("  ,\"ArrivalTime\":\""+((templatePC.getArrivalTime()==null)?"":templatePC.getArrivalTime())+"\"");
			strBuffer.append("  ,\"ArrivalOffsetDays\":\""+templatePC.getArrivalOffsetDays()+"\"");
			strBuffer.append("  ,\"ArrivalStatus\":\""+((templatePC.getArrivalStatus()==null)?"":templatePC.getArrivalStatus().getCode())+"\"");
			strBuffer.append("  ,\"DepartureDay\":\""+((templatePC.getDepartureDayOfWeek()==null)?"":templatePC.getDepartureDayOfWeek())+"\"");
			strBuffer.append("  ,\"DepartureTime\":\""+((templatePC.getDepartureTime()==null)?"":templatePC.getDepartureTime())+"\"");
			strBuffer.append("  ,\"DepartureOffsetDays\":\""+templatePC.getDepartureOffsetDays()+"\"");
			strBuffer.append("  ,\"DepartureStatus\":\""+((templatePC.getDepartureStatus()==null)?"":templatePC.getDepartureStatus().getCode())+"\"");
			strBuffer.append("  ,\"BO\":\""+templatePC.isBookingOnly()+"\"");
			strBuffer.append("  ,\"Trade\":\""+((templatePC.getTrade()==null)?"":templatePC.getTrade().getCode())+"\"");
			strBuffer.append("  ,\"ArrivalNote\":\""+((templatePC.getArrivalNote()==null)?"":escapeJson(templatePC.getArrivalNote()))+"\"");
			strBuffer.append("  ,\"DepartureNote\":\""+((templatePC.getDepartureNote()==null)?"":escapeJson(templatePC.getDepartureNote()))+"\"");
			strBuffer.append(" } ");
		}
		strBuffer.append("  ]");
		strBuffer.append("} ");

		
		
		return strBuffer.toString();
	}

	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

   
    
    
}
