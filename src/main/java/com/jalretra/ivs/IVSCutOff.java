/*
 * Holds one origin/destination cutoff schedule as plain strings and checks whether its settings
 * agree with each other. There are ten cutoff categories: dry, reefer, haz, hazPaper, doc, itn,
 * ams, oversize, china and inland. Each carries the same six fields: a day of week, a number of
 * weeks, a time, a number of days, an include-weekends flag and a D/W/- mode selector. Callers
 * fill the record through setters, which accept any text, and then call isValid. isValid checks
 * the sail day and then each category in a fixed order, stopping at the first failure and logging
 * the full toString dump. The private helpers hold the accepted value sets; no date arithmetic is
 * done on any of these values.
 */
package com.jalretra.ivs;

import org.apache.log4j.Logger;

/**
 * Has only the default constructor, so every field starts null until set; a fresh instance fails
 * isValid because a null sail day is rejected.
 */
public class IVSCutOff {
	/**
	 * Shared by all instances; isValid and isValidCutoff write to it at error level each time a
	 * check fails.
	 */
	private static final Logger log = Logger.getLogger(IVSCutOff.class);
	
	/**
	 * Neither code is checked by isValid; both appear only in the toString output.
	 */
	private String originCode;
	private String destinationCode;
	
	/**
	 * Must be exactly ANY or one of MON to SUN in upper case for isValid to pass; null or empty
	 * fails.
	 */
	private String sailDayOfWeek;
	
	/**
	 * Required together with the weeks count when the mode is W; under mode D it may still be set,
	 * but it must then be a valid day name or empty.
	 */
	private String dryCutoffDayOfWeek;
	/**
	 * Kept as text; isValid requires it non-empty under mode W and empty under mode -, and never
	 * checks that it parses as a number.
	 */
	private String dryCutoffNumOfWeeksPriorToSailDay;
	/**
	 * Never examined by isValid, so any text, including null, passes.
	 */
	private String dryCutoffTime;
	/**
	 * Required non-empty under mode D and forbidden under mode -; as with the weeks count, its
	 * numeric form is not checked.
	 */
	private String dryCutoffNumOfDaysPriorToSailDay;
	/**
	 * Accepts null, empty, Y or N; must be non-empty under mode D and empty under mode -.
	 */
	private String dryCutoffIncludeWeekends;
	/**
	 * Mode selector that isValidCutoff reads first: D, W or -. Any other value, including null,
	 * fails validation for the whole record.
	 */
	private String dryCutoffDaysOrWeeks;
	
	/**
	 * The reefer, haz, hazPaper, doc, itn, ams, oversize, china and inland groups repeat the dry
	 * group's six fields and obey the same rules. Each group is validated by its own isValidCutoff
	 * call.
	 */
	private String reeferCutoffDayOfWeek;
	private String reeferCutoffNumOfWeeksPriorToSailDay;
	private String reeferCutoffTime;
	private String reeferCutoffNumOfDaysPriorToSailDay;
	private String reeferCutoffIncludeWeekends;
	private String reeferCutoffDaysOrWeeks;
	
	private String hazCutoffDayOfWeek;
	private String hazCutoffNumOfWeeksPriorToSailDay;
	private String hazCutoffTime;
	private String hazCutoffNumOfDaysPriorToSailDay;
	private String hazCutoffIncludeWeekends;
	private String hazCutoffDaysOrWeeks;
		
	private String hazPaperCutoffDayOfWeek;
	private String hazPaperCutoffNumOfWeeksPriorToSailDay;
	private String hazPaperCutoffTime;
	private String hazPaperCutoffNumOfDaysPriorToSailDay;
	private String hazPaperCutoffIncludeWeekends;
	private String hazPaperCutoffDaysOrWeeks;
	
	private String docCutoffDayOfWeek;
	private String docCutoffNumOfWeeksPriorToSailDay;
	private String docCutoffTime;
	private String docCutoffNumOfDaysPriorToSailDay;
	private String docCutoffIncludeWeekends;
	private String docCutoffDaysOrWeeks;
	
	private String itnCutoffDayOfWeek;
	private String itnCutoffNumOfWeeksPriorToSailDay;
	private String itnCutoffTime;
	private String itnCutoffNumOfDaysPriorToSailDay;
	private String itnCutoffIncludeWeekends;
	private String itnCutoffDaysOrWeeks;
	
	private String amsCutoffDayOfWeek;
	private String amsCutoffNumOfWeeksPriorToSailDay;
	private String amsCutoffTime;
	private String amsCutoffNumOfDaysPriorToSailDay;
	private String amsCutoffIncludeWeekends;
	private String amsCutoffDaysOrWeeks;
	
	private String oversizeCutoffDayOfWeek;
	private String oversizeCutoffNumOfWeeksPriorToSailDay;
	private String oversizeCutoffTime;
	private String oversizeCutoffNumOfDaysPriorToSailDay;
	private String oversizeCutoffIncludeWeekends;
	private String oversizeCutoffDaysOrWeeks;
	
	private String chinaCutoffDayOfWeek;
	private String chinaCutoffNumOfWeeksPriorToSailDay;
	private String chinaCutoffTime;
	private String chinaCutoffNumOfDaysPriorToSailDay;
	private String chinaCutoffIncludeWeekends;
	private String chinaCutoffDaysOrWeeks;
	
	private String inlandCutoffDayOfWeek;
	private String inlandCutoffNumOfWeeksPriorToSailDay;
	private String inlandCutoffTime;
	private String inlandCutoffNumOfDaysPriorToSailDay;
	private String inlandCutoffIncludeWeekends;
	private String inlandCutoffDaysOrWeeks;

	/**
	 * Builds one bracketed line naming every field in declaration order; null fields appear as the
	 * text null because StringBuilder appends them that way. Both validation methods append this
	 * dump to every error message, so a new field must be added here to show up in those logs.
	 */
	public String toString(){
		StringBuilder printString = new StringBuilder();
		printString.append("IVSCutoff [originCode=").append(originCode).append(",")
					.append("destinationCode=").append(destinationCode).append(",")
					.append("sailDayOfWeek=").append(sailDayOfWeek).append(",")
					.append("dryCutoffDayOfWeek=").append(dryCutoffDayOfWeek).append(",")
					.append("dryCutoffNumOfWeeksPriorToSailDay=").append(dryCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("dryCutoffTime=").append(dryCutoffTime).append(",")
					.append("dryCutoffNumOfDaysPriorToSailDay=").append(dryCutoffNumOfDaysPriorToSailDay).append(",")
					.append("dryCutoffIncludeWeekends=").append(dryCutoffIncludeWeekends).append(",")
					.append("dryCutoffDaysOrWeeks=").append(dryCutoffDaysOrWeeks).append(",")
					.append("reeferCutoffDayOfWeek=").append(reeferCutoffDayOfWeek).append(",")
					.append("reeferCutoffNumOfWeeksPriorToSailDay=").append(reeferCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("reeferCutoffTime=").append(reeferCutoffTime).append(",")
					.append("reeferCutoffNumOfDaysPriorToSailDay=").append(reeferCutoffNumOfDaysPriorToSailDay).append(",")
					.append("reeferCutoffIncludeWeekends=").append(reeferCutoffIncludeWeekends).append(",")
					.append("reeferCutoffDaysOrWeeks=").append(reeferCutoffDaysOrWeeks).append(",")
					.append("hazCutoffDayOfWeek=").append(hazCutoffDayOfWeek).append(",")
					.append("hazCutoffNumOfWeeksPriorToSailDay=").append(hazCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("hazCutoffTime=").append(hazCutoffTime).append(",")
					.append("hazCutoffNumOfDaysPriorToSailDay=").append(hazCutoffNumOfDaysPriorToSailDay).append(",")
					.append("hazCutoffIncludeWeekends=").append(hazCutoffIncludeWeekends).append(",")
					.append("hazCutoffDaysOrWeeks=").append(hazCutoffDaysOrWeeks).append(",")
					.append("hazPaperPaperCutoffDayOfWeek=").append(hazPaperCutoffDayOfWeek).append(",")
					.append("hazPaperCutoffNumOfWeeksPriorToSailDay=").append(hazPaperCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("hazPaperCutoffTime=").append(hazPaperCutoffTime).append(",")
					.append("hazPaperCutoffNumOfDaysPriorToSailDay=").append(hazPaperCutoffNumOfDaysPriorToSailDay).append(",")
					.append("hazPaperCutoffIncludeWeekends=").append(hazPaperCutoffIncludeWeekends).append(",")
					.append("hazPaperCutoffDaysOrWeeks=").append(hazPaperCutoffDaysOrWeeks).append(",")
					.append("docCutoffDayOfWeek=").append(docCutoffDayOfWeek).append(",")
					.append("docCutoffNumOfWeeksPriorToSailDay=").append(docCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("docCutoffTime=").append(docCutoffTime).append(",")
					.append("docCutoffNumOfDaysPriorToSailDay=").append(docCutoffNumOfDaysPriorToSailDay).append(",")
					.append("docCutoffIncludeWeekends=").append(docCutoffIncludeWeekends).append(",")
					.append("docCutoffDaysOrWeeks=").append(docCutoffDaysOrWeeks).append(",")
					.append("itnCutoffDayOfWeek=").append(itnCutoffDayOfWeek).append(",")
					.append("itnCutoffNumOfWeeksPriorToSailDay=").append(itnCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("itnCutoffTime=").append(itnCutoffTime).append(",")
					.append("itnCutoffNumOfDaysPriorToSailDay=").append(itnCutoffNumOfDaysPriorToSailDay).append(",")
					.append("itnCutoffIncludeWeekends=").append(itnCutoffIncludeWeekends).append(",")
					.append("itnCutoffDaysOrWeeks=").append(itnCutoffDaysOrWeeks).append(",")
					.append("amsCutoffDayOfWeek=").append(amsCutoffDayOfWeek).append(",")
					.append("amsCutoffNumOfWeeksPriorToSailDay=").append(amsCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("amsCutoffTime=").append(amsCutoffTime).append(",")
					.append("amsCutoffNumOfDaysPriorToSailDay=").append(amsCutoffNumOfDaysPriorToSailDay).append(",")
					.append("amsCutoffIncludeWeekends=").append(amsCutoffIncludeWeekends).append(",")
					.append("amsCutoffDaysOrWeeks=").append(amsCutoffDaysOrWeeks).append(",")
					.append("oversizeCutoffDayOfWeek=").append(oversizeCutoffDayOfWeek).append(",")
					.append("oversizeCutoffNumOfWeeksPriorToSailDay=").append(oversizeCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("oversizeCutoffTime=").append(oversizeCutoffTime).append(",")
					.append("oversizeCutoffNumOfDaysPriorToSailDay=").append(oversizeCutoffNumOfDaysPriorToSailDay).append(",")
					.append("oversizeCutoffIncludeWeekends=").append(oversizeCutoffIncludeWeekends).append(",")
					.append("oversizeCutoffDaysOrWeeks=").append(oversizeCutoffDaysOrWeeks).append(",")
					.append("chinaCutoffDayOfWeek=").append(chinaCutoffDayOfWeek).append(",")
					.append("chinaCutoffNumOfWeeksPriorToSailDay=").append(chinaCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("chinaCutoffTime=").append(chinaCutoffTime).append(",")
					.append("chinaCutoffNumOfDaysPriorToSailDay=").append(chinaCutoffNumOfDaysPriorToSailDay).append(",")
					.append("chinaCutoffIncludeWeekends=").append(chinaCutoffIncludeWeekends).append(",")
					.append("chinaCutoffDaysOrWeeks=").append(chinaCutoffDaysOrWeeks).append(",")
					.append("inlandCutoffDayOfWeek=").append(inlandCutoffDayOfWeek).append(",")
					.append("inlandCutoffNumOfWeeksPriorToSailDay=").append(inlandCutoffNumOfWeeksPriorToSailDay).append(",")
					.append("inlandCutoffTime=").append(inlandCutoffTime).append(",")
					.append("inlandCutoffNumOfDaysPriorToSailDay=").append(inlandCutoffNumOfDaysPriorToSailDay).append(",")
					.append("inlandCutoffIncludeWeekends=").append(inlandCutoffIncludeWeekends).append(",")
					.append("inlandCutoffDaysOrWeeks=").append(inlandCutoffDaysOrWeeks).append("]");
		
		return printString.toString();
	}
	
	/**
	 * Returns true only when the sail day and all ten categories pass. Checks run in a fixed order
	 * and stop at the first failure, so a call logs only one error even when several groups are
	 * wrong. Example: sail day TUE; dry mode W with weeks 1 and day FRI; every other mode - with
	 * blank day, weeks, days and weekend fields; the result is true.
	 */
	public boolean isValid(){
		// Checked before any category, so a record with a bad sail day reports only that error;
		// unlike the category messages, this one carries no category label.
		if ( !isValidSailDayOfWeek(sailDayOfWeek)){
			log.error("IVSCutoff.isValid() failed validation: sailDayOfWeek is not a valid sailDayOfWeek \n" + toString());
			return false;
		}
		// The last argument is only a label spliced into the log messages to name the failing
		// group.
		if ( !isValidCutoff(dryCutoffDaysOrWeeks, dryCutoffDayOfWeek, dryCutoffNumOfWeeksPriorToSailDay, dryCutoffNumOfDaysPriorToSailDay, dryCutoffIncludeWeekends, "dry")){
			return false;
		}
		if ( !isValidCutoff(reeferCutoffDaysOrWeeks, reeferCutoffDayOfWeek, reeferCutoffNumOfWeeksPriorToSailDay, reeferCutoffNumOfDaysPriorToSailDay, reeferCutoffIncludeWeekends, "reefer")){
			return false;
		}
		if ( !isValidCutoff(hazCutoffDaysOrWeeks, hazCutoffDayOfWeek, hazCutoffNumOfWeeksPriorToSailDay, hazCutoffNumOfDaysPriorToSailDay, hazCutoffIncludeWeekends, "haz")){
			return false;
		}
		if ( !isValidCutoff(hazPaperCutoffDaysOrWeeks, hazPaperCutoffDayOfWeek, hazPaperCutoffNumOfWeeksPriorToSailDay, hazPaperCutoffNumOfDaysPriorToSailDay, hazPaperCutoffIncludeWeekends, "hazPaper")){
			return false;
		}
		if ( !isValidCutoff(docCutoffDaysOrWeeks, docCutoffDayOfWeek, docCutoffNumOfWeeksPriorToSailDay, docCutoffNumOfDaysPriorToSailDay, docCutoffIncludeWeekends, "doc")){
			return false;
		}
		if ( !isValidCutoff(itnCutoffDaysOrWeeks, itnCutoffDayOfWeek, itnCutoffNumOfWeeksPriorToSailDay, itnCutoffNumOfDaysPriorToSailDay, itnCutoffIncludeWeekends, "itn")){
			return false;
		}
		if ( !isValidCutoff(amsCutoffDaysOrWeeks, amsCutoffDayOfWeek, amsCutoffNumOfWeeksPriorToSailDay, amsCutoffNumOfDaysPriorToSailDay, amsCutoffIncludeWeekends, "ams")){
			return false;
		}
		if ( !isValidCutoff(oversizeCutoffDaysOrWeeks, oversizeCutoffDayOfWeek, oversizeCutoffNumOfWeeksPriorToSailDay, oversizeCutoffNumOfDaysPriorToSailDay, oversizeCutoffIncludeWeekends, "oversize")){
			return false;
		}
		if ( !isValidCutoff(chinaCutoffDaysOrWeeks, chinaCutoffDayOfWeek, chinaCutoffNumOfWeeksPriorToSailDay, chinaCutoffNumOfDaysPriorToSailDay, chinaCutoffIncludeWeekends, "china")){
			return false;
		}
		if ( !isValidCutoff(inlandCutoffDaysOrWeeks, inlandCutoffDayOfWeek, inlandCutoffNumOfWeeksPriorToSailDay, inlandCutoffNumOfDaysPriorToSailDay, inlandCutoffIncludeWeekends, "inland")){
			return false;
		}
		// Reached only when every category has passed; the time fields and the origin and
		// destination codes are never examined.
		return true;
	}
	
	/**
	 * Checks one category in three stages. First, the mode must be D, W or -. Second, the fields
	 * that mode needs must be present, or for -, absent. Third, any day name and weekend flag
	 * given must be in their allowed sets. Present means neither null nor the empty string, so a
	 * string of spaces counts as present. Logs and returns false at the first failed stage.
	 */
	private boolean isValidCutoff(String cutoffDaysOrWeeks, String cutoffDayOfWeek, String cutoffNumOfWeeksPriorToSailDay, 
							String cutoffNumOfDaysPriorToSailDay, String cutoffIncludeWeekends, String typeOfCutoff){
		// A null mode fails here because isValidDWChar compares string literals against it with
		// equals.
		if ( !isValidDWChar(cutoffDaysOrWeeks)){
			log.error("IVSCutoff.validateCutoff() failed validation: " + typeOfCutoff + "CutoffDaysOrWeeks is not isValidDWChar \n" + toString());
			return false;
		}
		else {
			// Mode W needs a weekday and a weeks count; the days count and weekend flag are not
			// required here, and only the weekend flag's Y/N check below still applies to them.
			if("W".equals(cutoffDaysOrWeeks)){
				// Example: W with day WED and an empty weeks string fails here; W with WED and
				// weeks 2 passes this step.
				if(("".equals(cutoffDayOfWeek) || cutoffDayOfWeek == null) || ("".equals(cutoffNumOfWeeksPriorToSailDay) || cutoffNumOfWeeksPriorToSailDay == null)){
					log.error("IVSCutoff.validateCutoff() failed validation: " + typeOfCutoff + "CutoffDaysOrWeeks = W and "+ typeOfCutoff + "CutoffDayOfWeek or " + typeOfCutoff + "CutoffNumOfWeeksPriorToSailDay equal null \n" + toString());
					return false;
				}	
			}
			else if("D".equals(cutoffDaysOrWeeks)) {
				// Mode D needs a days count and a weekend flag; a weekday may also be present and
				// is then checked below. Example: D with days 3 and flag N passes; D with days 3
				// and flag null fails.
				if(("".equals(cutoffNumOfDaysPriorToSailDay) || cutoffNumOfDaysPriorToSailDay == null) || ("".equals(cutoffIncludeWeekends) || cutoffIncludeWeekends == null)){
					log.error("IVSCutoff.validateCutoff() failed validation: " + typeOfCutoff + "CutoffDaysOrWeeks = D and "+ typeOfCutoff + "CutoffNumOfDaysPriorToSailDay or " + typeOfCutoff + "CutoffIncludeWeekends equal null \n" + toString());
					return false;
				}	
			}
			else if(((cutoffNumOfDaysPriorToSailDay != null && !"".equals(cutoffNumOfDaysPriorToSailDay)) ||
					(cutoffIncludeWeekends != null && !"".equals(cutoffIncludeWeekends))|| 
					(cutoffDayOfWeek != null && !"".equals(cutoffDayOfWeek)))
					|| (cutoffNumOfWeeksPriorToSailDay != null && !"".equals(cutoffNumOfWeeksPriorToSailDay))){
						// Reached only for mode -, when any of the four schedule fields is
						// non-empty: a disabled category must leave its day, weeks, days and
						// weekend fields blank, though its time field is not part of this test.
						log.error("IVSCutoff.validateCutoff() failed validation: " + typeOfCutoff + "CutoffDaysOrWeeks = '-' and "+ typeOfCutoff + "CutoffNumOfDaysPriorToSailDay or " + typeOfCutoff + "CutoffIncludeWeekends or " + typeOfCutoff + "CutoffDayOfWeek or " + typeOfCutoff + "CutoffNumOfWeeksPriorToSailDay is not null \n" + toString());
						return false;
			}
		}
		// Runs for every mode, so a weekday given under D must still be a valid upper-case name;
		// null and empty pass here because the stage above already settled whether the field is
		// required.
		if ( !isValidDayOfWeek(cutoffDayOfWeek)){
			log.error("IVSCutoff.validateCutoff() failed validation: " + typeOfCutoff + "CutoffDayOfWeek is not a valid isValidDayOfWeek \n" + toString());
			return false;
		}
		// The weekend flag gets the same treatment: a lowercase y or a word such as YES fails,
		// while null and empty pass.
		if ( !isValidYNChar(cutoffIncludeWeekends)){
			log.error("IVSCutoff.validateCutoff() failed validation: " + typeOfCutoff + "CutoffIncludeWeekends is not a valid isValidYNChar \n" + toString());
			return false;
		}
		// All three stages passed for this category.
		return true;
	}
	
	/**
	 * Accepts null, empty, or one of the seven three-letter upper-case day names matched exactly;
	 * unlike the sail-day check, it does not accept ANY.
	 */
	private boolean isValidDayOfWeek(String dayOfWeek){
		if(dayOfWeek == null || "".equals(dayOfWeek) || "MON".equals(dayOfWeek)  || "TUE".equals(dayOfWeek) ||
		   "WED".equals(dayOfWeek) || "THU".equals(dayOfWeek) || "FRI".equals(dayOfWeek) ||
		   "SAT".equals(dayOfWeek) || "SUN".equals(dayOfWeek)){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The sail day is stricter than a cutoff day because null and empty fail, but ANY is also
	 * allowed. Example: Mon fails because the match is case-sensitive, while MON passes.
	 */
	private boolean isValidSailDayOfWeek(String dayOfWeek){
		if("ANY".equals(dayOfWeek) || "MON".equals(dayOfWeek) || "TUE".equals(dayOfWeek) ||
		   "WED".equals(dayOfWeek) || "THU".equals(dayOfWeek) || "FRI".equals(dayOfWeek) ||
		   "SAT".equals(dayOfWeek) || "SUN".equals(dayOfWeek)){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Null and empty pass so that an optional flag does not fail; isValidCutoff enforces whether
	 * the flag is required.
	 */
	private boolean isValidYNChar(String YNChar){
		if(YNChar == null || "".equals(YNChar) || "Y".equals(YNChar) || "N".equals(YNChar)){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * There is no blank option, because every category must state its mode; null fails since
	 * equals on a literal returns false for a null argument.
	 */
	private boolean isValidDWChar(String DWChar){
		if("D".equals(DWChar) || "W".equals(DWChar) || "-".equals(DWChar)){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The accessors below copy values in and out unchanged; none validates or trims, so isValid
	 * must be called after the record is fully populated to catch bad input.
	 */
	public String getOriginCode() {
		return originCode;
	}
	public void setOriginCode(String originCode) {
		this.originCode = originCode;
	}
	public String getDestinationCode() {
		return destinationCode;
	}
	public void setDestinationCode(String destinationCode) {
		this.destinationCode = destinationCode;
	}
	public String getSailDayOfWeek() {
		return sailDayOfWeek;
	}
	/**
	 * Any text is stored; isValid later accepts only ANY or MON to SUN.
	 */
	public void setSailDayOfWeek(String sailDayOfWeek) {
		this.sailDayOfWeek = sailDayOfWeek;
	}
	public String getDryCutoffDayOfWeek() {
		return dryCutoffDayOfWeek;
	}
	public void setDryCutoffDayOfWeek(String dryCutoffDayOfWeek) {
		this.dryCutoffDayOfWeek = dryCutoffDayOfWeek;
	}
	public String getDryCutoffNumOfWeeksPriorToSailDay() {
		return dryCutoffNumOfWeeksPriorToSailDay;
	}
	public void setDryCutoffNumOfWeeksPriorToSailDay(
			String dryCutoffNumOfWeeksPriorToSailDay) {
		this.dryCutoffNumOfWeeksPriorToSailDay = dryCutoffNumOfWeeksPriorToSailDay;
	}
	public String getDryCutoffTime() {
		return dryCutoffTime;
	}
	/**
	 * Time values are stored and printed but never checked by isValid or used in any computation
	 * in this class.
	 */
	public void setDryCutoffTime(String dryCutoffTime) {
		this.dryCutoffTime = dryCutoffTime;
	}
	public String getDryCutoffNumOfDaysPriorToSailDay() {
		return dryCutoffNumOfDaysPriorToSailDay;
	}
	public void setDryCutoffNumOfDaysPriorToSailDay(
			String dryCutoffNumOfDaysPriorToSailDay) {
		this.dryCutoffNumOfDaysPriorToSailDay = dryCutoffNumOfDaysPriorToSailDay;
	}
	public String getDryCutoffIncludeWeekends() {
		return dryCutoffIncludeWeekends;
	}
	/**
	 * Stored as given; Y, N, empty or null pass validation, and under mode D the flag must be
	 * non-empty.
	 */
	public void setDryCutoffIncludeWeekends(String dryCutoffIncludeWeekends) {
		this.dryCutoffIncludeWeekends = dryCutoffIncludeWeekends;
	}
	public String getReeferCutoffDayOfWeek() {
		return reeferCutoffDayOfWeek;
	}
	public void setReeferCutoffDayOfWeek(String reeferCutoffDayOfWeek) {
		this.reeferCutoffDayOfWeek = reeferCutoffDayOfWeek;
	}
	public String getReeferCutoffNumOfWeeksPriorToSailDay() {
		return reeferCutoffNumOfWeeksPriorToSailDay;
	}
	public void setReeferCutoffNumOfWeeksPriorToSailDay(
			String reeferCutoffNumOfWeeksPriorToSailDay) {
		this.reeferCutoffNumOfWeeksPriorToSailDay = reeferCutoffNumOfWeeksPriorToSailDay;
	}
	public String getReeferCutoffTime() {
		return reeferCutoffTime;
	}
	public void setReeferCutoffTime(String reeferCutoffTime) {
		this.reeferCutoffTime = reeferCutoffTime;
	}
	public String getReeferCutoffNumOfDaysPriorToSailDay() {
		return reeferCutoffNumOfDaysPriorToSailDay;
	}
	public void setReeferCutoffNumOfDaysPriorToSailDay(
			String reeferCutoffNumOfDaysPriorToSailDay) {
		this.reeferCutoffNumOfDaysPriorToSailDay = reeferCutoffNumOfDaysPriorToSailDay;
	}
	public String getReeferCutoffIncludeWeekends() {
		return reeferCutoffIncludeWeekends;
	}
	public void setReeferCutoffIncludeWeekends(String reeferCutoffIncludeWeekends) {
		this.reeferCutoffIncludeWeekends = reeferCutoffIncludeWeekends;
	}
	public String getHazCutoffDayOfWeek() {
		return hazCutoffDayOfWeek;
	}
	public void setHazCutoffDayOfWeek(String hazCutoffDayOfWeek) {
		this.hazCutoffDayOfWeek = hazCutoffDayOfWeek;
	}
	public String getHazCutoffNumOfWeeksPriorToSailDay() {
		return hazCutoffNumOfWeeksPriorToSailDay;
	}
	public void setHazCutoffNumOfWeeksPriorToSailDay(
			String hazCutoffNumOfWeeksPriorToSailDay) {
		this.hazCutoffNumOfWeeksPriorToSailDay = hazCutoffNumOfWeeksPriorToSailDay;
	}
	public String getHazCutoffTime() {
		return hazCutoffTime;
	}
	public void setHazCutoffTime(String hazCutoffTime) {
		this.hazCutoffTime = hazCutoffTime;
	}
	public String getHazCutoffNumOfDaysPriorToSailDay() {
		return hazCutoffNumOfDaysPriorToSailDay;
	}
	public void setHazCutoffNumOfDaysPriorToSailDay(
			String hazCutoffNumOfDaysPriorToSailDay) {
		this.hazCutoffNumOfDaysPriorToSailDay = hazCutoffNumOfDaysPriorToSailDay;
	}
	public String getHazCutoffIncludeWeekends() {
		return hazCutoffIncludeWeekends;
	}
	public void setHazCutoffIncludeWeekends(String hazCutoffIncludeWeekends) {
		this.hazCutoffIncludeWeekends = hazCutoffIncludeWeekends;
	}
	/**
	 * The hazPaper accessors parallel the haz group but feed a separate category check with its
	 * own label.
	 */
	public String getHazPaperCutoffDayOfWeek() {
		return hazPaperCutoffDayOfWeek;
	}
	public void setHazPaperCutoffDayOfWeek(String hazPaperCutoffDayOfWeek) {
		this.hazPaperCutoffDayOfWeek = hazPaperCutoffDayOfWeek;
	}
	public String getHazPaperCutoffNumOfWeeksPriorToSailDay() {
		return hazPaperCutoffNumOfWeeksPriorToSailDay;
	}
	public void setHazPaperCutoffNumOfWeeksPriorToSailDay(
			String hazPaperCutoffNumOfWeeksPriorToSailDay) {
		this.hazPaperCutoffNumOfWeeksPriorToSailDay = hazPaperCutoffNumOfWeeksPriorToSailDay;
	}
	public String getHazPaperCutoffTime() {
		return hazPaperCutoffTime;
	}
	public void setHazPaperCutoffTime(String hazPaperCutoffTime) {
		this.hazPaperCutoffTime = hazPaperCutoffTime;
	}
	public String getHazPaperCutoffNumOfDaysPriorToSailDay() {
		return hazPaperCutoffNumOfDaysPriorToSailDay;
	}
	public void setHazPaperCutoffNumOfDaysPriorToSailDay(
			String hazPaperCutoffNumOfDaysPriorToSailDay) {
		this.hazPaperCutoffNumOfDaysPriorToSailDay = hazPaperCutoffNumOfDaysPriorToSailDay;
	}
	public String getHazPaperCutoffIncludeWeekends() {
		return hazPaperCutoffIncludeWeekends;
	}
	public void setHazPaperCutoffIncludeWeekends(
			String hazPaperCutoffIncludeWeekends) {
		this.hazPaperCutoffIncludeWeekends = hazPaperCutoffIncludeWeekends;
	}
	public String getDocCutoffDayOfWeek() {
		return docCutoffDayOfWeek;
	}
	public void setDocCutoffDayOfWeek(String docCutoffDayOfWeek) {
		this.docCutoffDayOfWeek = docCutoffDayOfWeek;
	}
	public String getDocCutoffNumOfWeeksPriorToSailDay() {
		return docCutoffNumOfWeeksPriorToSailDay;
	}
	public void setDocCutoffNumOfWeeksPriorToSailDay(
			String docCutoffNumOfWeeksPriorToSailDay) {
		this.docCutoffNumOfWeeksPriorToSailDay = docCutoffNumOfWeeksPriorToSailDay;
	}
	public String getDocCutoffTime() {
		return docCutoffTime;
	}
	public void setDocCutoffTime(String docCutoffTime) {
		this.docCutoffTime = docCutoffTime;
	}
	public String getDocCutoffNumOfDaysPriorToSailDay() {
		return docCutoffNumOfDaysPriorToSailDay;
	}
	public void setDocCutoffNumOfDaysPriorToSailDay(
			String docCutoffNumOfDaysPriorToSailDay) {
		this.docCutoffNumOfDaysPriorToSailDay = docCutoffNumOfDaysPriorToSailDay;
	}
	public String getDocCutoffIncludeWeekends() {
		return docCutoffIncludeWeekends;
	}
	public void setDocCutoffIncludeWeekends(String docCutoffIncludeWeekends) {
		this.docCutoffIncludeWeekends = docCutoffIncludeWeekends;
	}
	public String getItnCutoffDayOfWeek() {
		return itnCutoffDayOfWeek;
	}
	public void setItnCutoffDayOfWeek(String itnCutoffDayOfWeek) {
		this.itnCutoffDayOfWeek = itnCutoffDayOfWeek;
	}
	public String getItnCutoffNumOfWeeksPriorToSailDay() {
		return itnCutoffNumOfWeeksPriorToSailDay;
	}
	public void setItnCutoffNumOfWeeksPriorToSailDay(
			String itnCutoffNumOfWeeksPriorToSailDay) {
		this.itnCutoffNumOfWeeksPriorToSailDay = itnCutoffNumOfWeeksPriorToSailDay;
	}
	public String getItnCutoffTime() {
		return itnCutoffTime;
	}
	public void setItnCutoffTime(String itnCutoffTime) {
		this.itnCutoffTime = itnCutoffTime;
	}
	public String getItnCutoffNumOfDaysPriorToSailDay() {
		return itnCutoffNumOfDaysPriorToSailDay;
	}
	public void setItnCutoffNumOfDaysPriorToSailDay(
			String itnCutoffNumOfDaysPriorToSailDay) {
		this.itnCutoffNumOfDaysPriorToSailDay = itnCutoffNumOfDaysPriorToSailDay;
	}
	public String getItnCutoffIncludeWeekends() {
		return itnCutoffIncludeWeekends;
	}
	public void setItnCutoffIncludeWeekends(String itnCutoffIncludeWeekends) {
		this.itnCutoffIncludeWeekends = itnCutoffIncludeWeekends;
	}
	public String getAmsCutoffDayOfWeek() {
		return amsCutoffDayOfWeek;
	}
	public void setAmsCutoffDayOfWeek(String amsCutoffDayOfWeek) {
		this.amsCutoffDayOfWeek = amsCutoffDayOfWeek;
	}
	public String getAmsCutoffNumOfWeeksPriorToSailDay() {
		return amsCutoffNumOfWeeksPriorToSailDay;
	}
	public void setAmsCutoffNumOfWeeksPriorToSailDay(
			String amsCutoffNumOfWeeksPriorToSailDay) {
		this.amsCutoffNumOfWeeksPriorToSailDay = amsCutoffNumOfWeeksPriorToSailDay;
	}
	public String getAmsCutoffTime() {
		return amsCutoffTime;
	}
	public void setAmsCutoffTime(String amsCutoffTime) {
		this.amsCutoffTime = amsCutoffTime;
	}
	public String getAmsCutoffNumOfDaysPriorToSailDay() {
		return amsCutoffNumOfDaysPriorToSailDay;
	}
	public void setAmsCutoffNumOfDaysPriorToSailDay(
			String amsCutoffNumOfDaysPriorToSailDay) {
		this.amsCutoffNumOfDaysPriorToSailDay = amsCutoffNumOfDaysPriorToSailDay;
	}
	public String getAmsCutoffIncludeWeekends() {
		return amsCutoffIncludeWeekends;
	}
	public void setAmsCutoffIncludeWeekends(String amsCutoffIncludeWeekends) {
		this.amsCutoffIncludeWeekends = amsCutoffIncludeWeekends;
	}
	public String getOversizeCutoffDayOfWeek() {
		return oversizeCutoffDayOfWeek;
	}
	public void setOversizeCutoffDayOfWeek(String oversizeCutoffDayOfWeek) {
		this.oversizeCutoffDayOfWeek = oversizeCutoffDayOfWeek;
	}
	public String getOversizeCutoffNumOfWeeksPriorToSailDay() {
		return oversizeCutoffNumOfWeeksPriorToSailDay;
	}
	public void setOversizeCutoffNumOfWeeksPriorToSailDay(
			String oversizeCutoffNumOfWeeksPriorToSailDay) {
		this.oversizeCutoffNumOfWeeksPriorToSailDay = oversizeCutoffNumOfWeeksPriorToSailDay;
	}
	public String getOversizeCutoffTime() {
		return oversizeCutoffTime;
	}
	public void setOversizeCutoffTime(String oversizeCutoffTime) {
		this.oversizeCutoffTime = oversizeCutoffTime;
	}
	public String getOversizeCutoffNumOfDaysPriorToSailDay() {
		return oversizeCutoffNumOfDaysPriorToSailDay;
	}
	public void setOversizeCutoffNumOfDaysPriorToSailDay(
			String oversizeCutoffNumOfDaysPriorToSailDay) {
		this.oversizeCutoffNumOfDaysPriorToSailDay = oversizeCutoffNumOfDaysPriorToSailDay;
	}
	public String getOversizeCutoffIncludeWeekends() {
		return oversizeCutoffIncludeWeekends;
	}
	public void setOversizeCutoffIncludeWeekends(
			String oversizeCutoffIncludeWeekends) {
		this.oversizeCutoffIncludeWeekends = oversizeCutoffIncludeWeekends;
	}
	public String getChinaCutoffDayOfWeek() {
		return chinaCutoffDayOfWeek;
	}
	public void setChinaCutoffDayOfWeek(String chinaCutoffDayOfWeek) {
		this.chinaCutoffDayOfWeek = chinaCutoffDayOfWeek;
	}
	public String getChinaCutoffNumOfWeeksPriorToSailDay() {
		return chinaCutoffNumOfWeeksPriorToSailDay;
	}
	public void setChinaCutoffNumOfWeeksPriorToSailDay(
			String chinaCutoffNumOfWeeksPriorToSailDay) {
		this.chinaCutoffNumOfWeeksPriorToSailDay = chinaCutoffNumOfWeeksPriorToSailDay;
	}
	public String getChinaCutoffTime() {
		return chinaCutoffTime;
	}
	public void setChinaCutoffTime(String chinaCutoffTime) {
		this.chinaCutoffTime = chinaCutoffTime;
	}
	public String getChinaCutoffNumOfDaysPriorToSailDay() {
		return chinaCutoffNumOfDaysPriorToSailDay;
	}
	public void setChinaCutoffNumOfDaysPriorToSailDay(
			String chinaCutoffNumOfDaysPriorToSailDay) {
		this.chinaCutoffNumOfDaysPriorToSailDay = chinaCutoffNumOfDaysPriorToSailDay;
	}
	public String getChinaCutoffIncludeWeekends() {
		return chinaCutoffIncludeWeekends;
	}
	public void setChinaCutoffIncludeWeekends(String chinaCutoffIncludeWeekends) {
		this.chinaCutoffIncludeWeekends = chinaCutoffIncludeWeekends;
	}
	public String getInlandCutoffDayOfWeek() {
		return inlandCutoffDayOfWeek;
	}
	public void setInlandCutoffDayOfWeek(String inlandCutoffDayOfWeek) {
		this.inlandCutoffDayOfWeek = inlandCutoffDayOfWeek;
	}
	public String getInlandCutoffNumOfWeeksPriorToSailDay() {
		return inlandCutoffNumOfWeeksPriorToSailDay;
	}
	public void setInlandCutoffNumOfWeeksPriorToSailDay(
			String inlandCutoffNumOfWeeksPriorToSailDay) {
		this.inlandCutoffNumOfWeeksPriorToSailDay = inlandCutoffNumOfWeeksPriorToSailDay;
	}
	public String getInlandCutoffTime() {
		return inlandCutoffTime;
	}
	public void setInlandCutoffTime(String inlandCutoffTime) {
		this.inlandCutoffTime = inlandCutoffTime;
	}
	public String getInlandCutoffNumOfDaysPriorToSailDay() {
		return inlandCutoffNumOfDaysPriorToSailDay;
	}
	public void setInlandCutoffNumOfDaysPriorToSailDay(
			String inlandCutoffNumOfDaysPriorToSailDay) {
		this.inlandCutoffNumOfDaysPriorToSailDay = inlandCutoffNumOfDaysPriorToSailDay;
	}
	public String getInlandCutoffIncludeWeekends() {
		return inlandCutoffIncludeWeekends;
	}
	public void setInlandCutoffIncludeWeekends(String inlandCutoffIncludeWeekends) {
		this.inlandCutoffIncludeWeekends = inlandCutoffIncludeWeekends;
	}

	/**
	 * Each category's mode accessors sit in this final block; the value set through them decides
	 * which of that category's other fields isValid requires.
	 */
	public String getDryCutoffDaysOrWeeks() {
		return dryCutoffDaysOrWeeks;
	}

	/**
	 * Setting - means the dry day, weeks, days and weekend fields must all be null or empty, or
	 * isValid fails.
	 */
	public void setDryCutoffDaysOrWeeks(String dryCutoffDaysOrWeeks) {
		this.dryCutoffDaysOrWeeks = dryCutoffDaysOrWeeks;
	}

	public String getReeferCutoffDaysOrWeeks() {
		return reeferCutoffDaysOrWeeks;
	}

	public void setReeferCutoffDaysOrWeeks(String reeferCutoffDaysOrWeeks) {
		this.reeferCutoffDaysOrWeeks = reeferCutoffDaysOrWeeks;
	}

	public String getHazCutoffDaysOrWeeks() {
		return hazCutoffDaysOrWeeks;
	}

	public void setHazCutoffDaysOrWeeks(String hazCutoffDaysOrWeeks) {
		this.hazCutoffDaysOrWeeks = hazCutoffDaysOrWeeks;
	}

	public String getHazPaperCutoffDaysOrWeeks() {
		return hazPaperCutoffDaysOrWeeks;
	}

	public void setHazPaperCutoffDaysOrWeeks(String hazPaperCutoffDaysOrWeeks) {
		this.hazPaperCutoffDaysOrWeeks = hazPaperCutoffDaysOrWeeks;
	}

	public String getDocCutoffDaysOrWeeks() {
		return docCutoffDaysOrWeeks;
	}

	public void setDocCutoffDaysOrWeeks(String docCutoffDaysOrWeeks) {
		this.docCutoffDaysOrWeeks = docCutoffDaysOrWeeks;
	}

	public String getItnCutoffDaysOrWeeks() {
		return itnCutoffDaysOrWeeks;
	}

	public void setItnCutoffDaysOrWeeks(String itnCutoffDaysOrWeeks) {
		this.itnCutoffDaysOrWeeks = itnCutoffDaysOrWeeks;
	}

	public String getAmsCutoffDaysOrWeeks() {
		return amsCutoffDaysOrWeeks;
	}

	public void setAmsCutoffDaysOrWeeks(String amsCutoffDaysOrWeeks) {
		this.amsCutoffDaysOrWeeks = amsCutoffDaysOrWeeks;
	}

	public String getOversizeCutoffDaysOrWeeks() {
		return oversizeCutoffDaysOrWeeks;
	}

	public void setOversizeCutoffDaysOrWeeks(String oversizeCutoffDaysOrWeeks) {
		this.oversizeCutoffDaysOrWeeks = oversizeCutoffDaysOrWeeks;
	}

	public String getChinaCutoffDaysOrWeeks() {
		return chinaCutoffDaysOrWeeks;
	}

	public void setChinaCutoffDaysOrWeeks(String chinaCutoffDaysOrWeeks) {
		this.chinaCutoffDaysOrWeeks = chinaCutoffDaysOrWeeks;
	}

	public String getInlandCutoffDaysOrWeeks() {
		return inlandCutoffDaysOrWeeks;
	}

	/**
	 * Inland is the last category isValid checks, so an inland error is logged only when every
	 * earlier category has passed.
	 */
	public void setInlandCutoffDaysOrWeeks(String inlandCutoffDaysOrWeeks) {
		this.inlandCutoffDaysOrWeeks = inlandCutoffDaysOrWeeks;
	}
	
}
