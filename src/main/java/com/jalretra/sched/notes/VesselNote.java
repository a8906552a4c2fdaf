/*
 * Holds one note on a vessel schedule: a type, a port, text, a number, and a begin date with an
 * optional end date. findNoteForDate scans a list for the note of a given type that is in effect
 * on a given day, and notes sort by begin date. Both full constructors store every field as given,
 * while setText trims.
 */
package com.jalretra.sched.notes;

import com.jalretra.audit.AuditTrail;
import com.jalretra.sched.Port;
import com.jalretra.utils.DataValidation;
import com.jalretra.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class VesselNote implements Comparable{
	
	static public Logger cat = Logger.getLogger(VesselNote.class);
	private static final ResourceBundle rb = ResourceBundle.getBundle("com.jalretra.sched.formats");
	private static final SimpleDateFormat sdf = new SimpleDateFormat(rb.getString("DATE_FullMinusTime"));
	
	private int vesselNoteId;
	private Date beginDate;
	private Date endDate;
	private String text;
	private int number;
	private VesselNoteType noteType;
	private Port port;
	private Date modifiedDate;
	private AuditTrail at;
	
	public VesselNote(){
	}
	
	/**
	 * Constructor ... all values must have proper values.
	 * vesselNoteId is for when persisted and not new.
	 */
	public VesselNote(Date beginDate, Date endDate, VesselNoteType noteType, String text, int number, Port port, AuditTrail at, int vesselNoteId){
		// Chains to the full constructor, then records the id of the stored row.
		this(beginDate, endDate, noteType, text, number, port, at);
		this.vesselNoteId = vesselNoteId;
	}
	
	/**
	 * Constructor ... all values must have proper values.
	 */
	public VesselNote(Date beginDate, Date endDate, VesselNoteType noteType, String text, int number, Port port, AuditTrail at){
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.noteType = noteType;
		this.text = text;
		this.number = number;
		this.port = port;
		this.at = at;
	}
	
	/**
	 * True only when the type's name is exactly "otherLineB"; throws if no type is set.
	 */
	public boolean isOtherDataHono() {
		return "otherLineB".equals(this.noteType.getName());
	}
	
	public int getVesselNoteId() {
		return vesselNoteId;
	}
	public void setVesselNoteId(int vesselNoteId) {
		this.vesselNoteId = vesselNoteId;
	}
	public Date getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(Date date) {
		this.beginDate = date;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date date) {
		this.endDate = date;
	}
	public String getText() {
		return text;
	}
	public void setText(String s) {
		// DataValidation.fixNull runs before trim; the constructors store the text exactly as
		// passed.
		this.text = DataValidation.fixNull(s).trim();
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public VesselNoteType getType() {
		return noteType;
	}
	public void setType(VesselNoteType noteType) {
		this.noteType = noteType;
	}
	public Port getPort() {
		return port;
	}
	public void setPort(Port port) {
		this.port = port;
	}
	public AuditTrail getAuditTrail() {
		return at;
	}
	public void setAuditTrail(AuditTrail at) {
		this.at = at;
	}
	
	/**
	 * Returns the first note in list order whose type equals the given one and whose range covers
	 * the day, or null if none does; type equality goes by note type id. Every date passes through
	 * DateUtils.normalize before it is compared, and both bounds count. With a begin on day 3 and
	 * an end on day 5, a query for day 5 matches and a query for day 6 does not.
	 */
	public static VesselNote findNoteForDate(VesselNoteType type, Date d, List notes){
		Iterator i = notes.iterator();
		VesselNote note;

		while(i.hasNext()){
			note = (VesselNote)i.next();
			
			if(note.getType().equals(type)){
				//does not end
				if(note.getEndDate() == null){
					if(!DateUtils.normalize(note.getBeginDate()).after(DateUtils.normalize(d))){
						return note;
					}
				}
				//note has end date
				else{
					if(!DateUtils.normalize(note.getBeginDate()).after(DateUtils.normalize(d)) &&
						 !DateUtils.normalize(note.getEndDate()).before(DateUtils.normalize(d))){
						return note;
					}
				}
			}
		}

		return null;
	}
	
	public int compareTo(Object o) throws ClassCastException{
		// Casts without a check, so a non-VesselNote argument raises ClassCastException.
		return this.getBeginDate().compareTo(((VesselNote)o).getBeginDate());
	}
	
}
