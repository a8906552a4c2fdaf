/*
 * Wraps one dated free-text note and its audit trail, and hands each persistence call to a new
 * DailyNoteDAO. addDailyNote inserts a row and returns an instance carrying the generated row id,
 * which update and remove then act on. The static finders return whatever the DAO loads. Notes
 * sort by date, and toString prints the date in the bracketed format from the shared formats
 * bundle.
 */
package com.jalretra.sched.notes;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.sched.notes.dao.DailyNoteDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class DailyNote implements Comparable {
	
	static Logger cat = Logger.getLogger(DailyNote.class);
	
	/**
	 * Zero marks a note with no stored row; remove resets it to zero.
	 */
	private int rowid = 0;
	private String text;
	private Date date;
	private AuditTrail at;
	
	private static ResourceBundle rb;
	private static SimpleDateFormat sdf;
	
	static {
		// On failure the error is only logged and the format is left unset, so loading the class
		// still succeeds.
		try {
			rb = ResourceBundle.getBundle("com.jalretra.sched.formats");
			sdf = new SimpleDateFormat(rb.getString("DATE_DateBrackets"));
		}
		catch(Exception e) {
			cat.error("Exception while trying to get date format properties file", e);
		}
	}
	
	/** Creates a new instance of DailyNote */
	public DailyNote() {
	}
	
	/** Creates a new instance of DailyNote */
	public DailyNote(String text, Date date, AuditTrail at) {
		setText(text);
		setDate(date);
		this.at = at;
	}
	
	/** Creates a new instance of DailyNote */
	public DailyNote(String text, Date date, AuditTrail at, int rowID) {
		this(text, date, at);
		this.rowid = rowID;
	}
	
	public String getText() {
		return this.text;
	}
	
	public int getRowID() {
		return this.rowid;
	}
	
	public Date getDate() {
		return this.date;
	}
	
	public AuditTrail getAuditTrail() {
		return at;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void update(String user) throws ResourceAccessException {
		// Stamps the audit trail with the user before writing, so the stored row carries the new
		// change details. This needs a non-null trail, which remove clears.
		at.update(user);
		new DailyNoteDAO().updateDailyNote(this);
	}
	
	public void remove() throws ResourceAccessException {
		// Deletes the row first; the fields are cleared only if the DAO call does not throw.
		new DailyNoteDAO().deleteDailyNote(rowid);
		rowid = 0;
		setDate(null);
		setText(null);
		at = null;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(sdf.format(this.date));
		sb.append(" - ");
		sb.append(this.text);
		
		return sb.toString();
	}
	
	public int compareTo(Object o) throws ClassCastException{
		DailyNote dn;
		// A failed cast is rethrown as a ClassCastException with a clearer message.
		try{
			dn = (DailyNote)o;
		}catch(Exception e){
			throw new ClassCastException("Unable to compare with a DailyNote object.");
		}
		return this.getDate().compareTo(dn.getDate());
	}
			
	public static DailyNote addDailyNote(String text, Date date, AuditTrail at) throws ResourceAccessException {
		int id = new DailyNoteDAO().insertDailyNote(text,date,at);
		return new DailyNote(text, date, at, id);
	}
	
	public static List getAllDailyNotes() throws ResourceAccessException {
		return new DailyNoteDAO().getAllDailyNotes();
	}
	
	public static List getDailyNotesInRange(Date start, Date end) throws ResourceAccessException {
		return new DailyNoteDAO().getDailyNotesInRange(start, end);
	}
	
	public static DailyNote getDailyNote(int rowid) throws ResourceAccessException {
		return new DailyNoteDAO().getDailyNote(rowid);
	}
}
