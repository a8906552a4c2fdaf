/*
 * Wraps one reusable note text with its audit trail, and sends every persistence step through a
 * new StandardNoteDAO. addStandardNote inserts a row and returns an instance with the generated
 * row id, which update and remove then use. The static finders return what the DAO loads. Notes
 * sort alphabetically by text.
 */
package com.jalretra.sched.notes;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.sched.notes.dao.StandardNoteDAO;

import java.util.List;

import org.apache.log4j.Logger;

public class StandardNote implements Comparable {
	
	static Logger cat = Logger.getLogger(StandardNote.class);
	
	private int rowid = 0;
	private String text;
	private AuditTrail at;
	
	
	/** Creates a new instance of StandardNote */
	public StandardNote() {
	}
	
	/** Creates a new instance of StandardNote */
	public StandardNote(String text, AuditTrail at) {
		setText(text);
		this.at = at;
	}
	
	/** Creates a new instance of StandardNote */
	public StandardNote(String text, AuditTrail at, int rowID) {
		this(text, at);
		rowid = rowID;
	}
	
	public String getText() {
		return this.text;
	}
	
	public AuditTrail getAuditTrail() {
		return at;
	}
	
	public int getRowID() {
		return rowid;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void update(String user) throws ResourceAccessException {
		// The audit trail is updated with the user before the row is written.
		at.update(user);
		new StandardNoteDAO().updateStandardNote(this);
	}
	
	public void remove() throws ResourceAccessException {
		// Unlike a daily note, the audit trail is kept after removal; only the row id goes back to
		// zero and the text to null.
		new StandardNoteDAO().deleteStandardNote(rowid);
		rowid = 0;
		setText(null);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.text);
		sb.append("\n");
		// Output is the text, a newline, then the audit trail's own string, so a non-null trail is
		// required here.
		sb.append(at.toString());
		
		return sb.toString();
	}
	
	public int compareTo(Object o) throws ClassCastException{
		StandardNote sn;
		try{
			sn = (StandardNote)o;
		}catch(Exception e){
			cat.info("StandardNote.compareTo() was called with an object other than the same type.");
			throw new ClassCastException("Unable to compare with a StandardNote object.");
		}
		// Uses case-sensitive String order, so "Zeta" sorts before "alpha".
		return this.getText().compareTo(sn.getText());
	}
	
	public static StandardNote addStandardNote(String text, AuditTrail at) throws ResourceAccessException {
		int id = new StandardNoteDAO().insertStandardNote(text,at);
		return new StandardNote(text,at,id);
	}
	
	public static List getAllStandardNotes()throws ResourceAccessException {
		return new StandardNoteDAO().getAllStandardNotes();
	}
	
	public static StandardNote getStandardNote(int rowid)throws ResourceAccessException {
		return new StandardNoteDAO().getStandardNote(rowid);
	}
	
}
