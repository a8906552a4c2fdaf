/*
 * Describes one kind of vessel note, with flags marking whether it belongs to the consists or crew
 * notes, and serves all types through one shared cache. The class is also that cache's loader: a
 * bare instance is handed to the Cache. Its load method receives the list key, a type name or an
 * Integer row id, and fetches the data from a new VesselNoteTypeDAO. The static lookups read
 * through the cache, and the consists and crew lists are filtered from the cached full list.
 * Equality and hashing go by type id, and ordering goes by name.
 */
package com.jalretra.sched.notes;

import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.notes.dao.VesselNoteTypeDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class VesselNoteType implements CacheLoader, Comparable {
	private static final Logger cat = Logger.getLogger(VesselNoteType.class);
	
	private static final String CACHE_KEY = "vesselNoteType";
	
	/**
	 * The second argument works out in long arithmetic to 4 * 60 * 60 * 1000 = 14,400,000.
	 */
	private static final Cache cache = new Cache(new VesselNoteType(), 4 * 60 * 60 * 1000L);
	
	/**
	 * -1 means no id has been set, so two types without ids are equal under equals.
	 */
	private int noteTypeId = -1;
	private String name;
	private String description;
	private String reportLabel;
	private boolean startDateEqualEndDate;
	private boolean consists;
	private boolean crew;
	
	private AuditTrail at;
	
	/**
	 * @return Returns the noteTypeId.
	 */
	public int getNoteTypeId() {
		return noteTypeId;
	}


	/**
	 * @param noteTypeId The noteTypeId to set.
	 */
	public void setNoteTypeId(int noteTypeId) {
		this.noteTypeId = noteTypeId;
	}


	public boolean isStartDateEqualEndDate() {
		return startDateEqualEndDate;
	}

	public void setStartDateEqualEndDate(boolean startDateEqualEndDate) {
		this.startDateEqualEndDate = startDateEqualEndDate;
	}

	public boolean isConsists() {
		return consists;
	}

	public void setConsists(boolean consists) {
		this.consists = consists;
	}

	public boolean isCrew() {
		return crew;
	}

	public void setCrew(boolean crew) {
		this.crew = crew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Capitalises only the first letter and adds the prefix "showConsists": "crew" gives
	 * "showConsistsCrew", and a null or empty name gives "showConsists".
	 */
	public String getConsistsPropertyName() {
		String beanName = this.name;
		if(beanName == null) {
			beanName = "";
		}
		if(beanName.length() >0) {
			char[] arr = beanName.toCharArray();
			arr[0] = Character.toUpperCase(arr[0]);
			beanName = new String(arr);
		}
		return "showConsists"+beanName;
	}
	
	public String getReportLabel() {
		return reportLabel;
	}

	public void setReportLabel(String reportLabel) {
		this.reportLabel = reportLabel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AuditTrail getAuditTrail() {
		return at;
	}

	public void setAuditTrail(AuditTrail at) {
		this.at = at;
	}
	
	public int compareTo(Object o) {
		return compareTo((VesselNoteType)o);
	}
	
	public int compareTo(VesselNoteType o) {
		return this.getName().compareTo(o.getName());
	}
	
	/**
	 * Hashes on the id, the same field equals compares.
	 */
	public int hashCode() {
		return this.getNoteTypeId();
	}
	
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		if(!(o instanceof VesselNoteType)) {
			return false;
		}
		return this.getNoteTypeId() == ((VesselNoteType)o).getNoteTypeId();
	}
	
	public static List getAllVesselNoteTypes() throws CacheException {
		return (List)cache.get(CACHE_KEY);
	}
	
	/**
	 * Builds a new list, so the cached full list is not altered; the order follows the cached
	 * list.
	 */
	public static List getConsistsNoteTypes() throws CacheException {
		List all = getAllVesselNoteTypes();
		List consists = new ArrayList();
		Iterator i = all.iterator();
		VesselNoteType vnt;
		while(i.hasNext()) {
			vnt = (VesselNoteType)i.next();
			if(vnt.isConsists()) {
				consists.add(vnt);
			}
		}
		return consists;
	}
	
	/**
	 * Applies the same filter as the consists lookup, using the crew flag.
	 */
	public static List getCrewNoteTypes() throws CacheException {
		List all = getAllVesselNoteTypes();
		List crew = new ArrayList();
		Iterator i = all.iterator();
		VesselNoteType vnt;
		while(i.hasNext()) {
			vnt = (VesselNoteType)i.next();
			if(vnt.isCrew()) {
				crew.add(vnt);
			}
		}
		return crew;
	}		
	
	public static VesselNoteType getVesselNoteTypeByRowID(int noteTypeId) throws CacheException {
		return (VesselNoteType) cache.get(new Integer(noteTypeId));
	}
	
	public static VesselNoteType getVesselNoteTypeByName(String name) throws CacheException {
		return (VesselNoteType) cache.get(new String(name));
	}	
	
	/**
	 * Dispatches on the key's type: the string "vesselNoteType" loads the full list, any other
	 * string loads a type by name, and an Integer loads a type by row id. DAO failures are wrapped
	 * in a CacheException. Any other key type ends in a CacheException wrapping an
	 * IllegalArgumentException.
	 */
	public Object load(Object key, Object args) throws CacheException {
		if(key instanceof String) {
			if(CACHE_KEY.equals((String)key)) {
				List vessNoteTypes = null;
				try {
					vessNoteTypes = new VesselNoteTypeDAO().getAllVesselNoteTypes();
					return vessNoteTypes;
				}
				catch(DAOException daoe) {
					throw new CacheException("Unable to load data for vessel note types list:\n",daoe);
				}
			}
			else {
				VesselNoteType vnt = null;
				try {
					vnt = new VesselNoteTypeDAO().getVesselNoteTypeByName((String)key);
					return vnt;
				}
				catch(DAOException daoe) {
					throw new CacheException("Unable to load data for Port Event Status for name ("+key+"):\n", daoe);
				}				
			}
		}
		else if (key instanceof Integer) {
			VesselNoteType vnt = null;
			try {
				vnt = new VesselNoteTypeDAO().getVesselNoteTypeByRowID(((Integer)key).intValue());
				return vnt;
			}
			catch(DAOException daoe) {
				throw new CacheException("Unable to load data for Port Event Status for id ("+key+"):\n",daoe);
			}
		}
		throw new CacheException("Do not understand this key?",new IllegalArgumentException("Do not understand this key?"));
	}
	

}
