/*
 * Builds and publishes the pro forma schedule outputs from the voyages that fall between two day
 * offsets around the current date, read from the dateoffsets bundle. generateDataFile writes each
 * such voyage as a pair of fixed-width 67-character departure and arrival lines, and loadItinerary
 * turns the same voyages into itinerary records for the inactive itinerary table and loads them.
 * The report file names in the shared reports set drive checkReportTimestamps, which tests that
 * each file in the proof directory is recent enough, and publishSchedules, which copies each one
 * to the publish directory. generateSchedules and pushProofs run configured commands, and
 * checkTimestamp compares the active table's last modification time with a caller's timestamp. All
 * state is static and set once by the static initializer, except lastUser and lastTimestamp, which
 * are read and written under the class lock.
 */
package com.jalretra.sched;

import com.jalretra.ResourceAccessException;
import com.jalretra.itinerary.Constants;
import com.jalretra.itinerary.Itinerary;
import com.jalretra.itinerary.ItineraryFactory;
import com.jalretra.itinerary.ItineraryID;
import com.jalretra.itinerary.ItineraryManager;
import com.jalretra.sched.view.ProFormaVoyageView;
import com.jalretra.sched.view.ProFormaVoyageViewBean;
import com.jalretra.utils.Shell;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

public class ProForma implements Constants{

	private static final String sep = System.getProperty("file.separator");
	/**
	 * Tolerance in milliseconds, one minute, by which checkReportTimestamps lets a report file be
	 * older than the timestamp it is checked against.
	 */
	private static final long TS_FUDGE_FACTOR = 60000;

	/**
	 * Keys looked up in the dateoffsets bundle; the two offsets must parse as integers and the two
	 * formats must be valid SimpleDateFormat patterns, or class initialization fails.
	 */
	private static final String PRO_FORMA_START_KEY = "PRO_FORMA_START";
	private static final String PRO_FORMA_END_KEY = "PRO_FORMA_END";
	private static final String PRO_FORMA_DATE_FORMAT = "PRO_FORMA_DATE_FORMAT";
	private static final String PRO_FORMA_MODIFY_DATE_FORMAT = "PRO_FORMA_MODIFY_DATE_FORMAT";

	/**
	 * The logger.
	 */
	private static final Logger cat =
		Logger.getLogger(ProForma.class);


	/**
	 * The date offset resource bundle
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle(
		"com.jalretra.sched.dateoffsets");

	/**
	 * The itinerary config resource bundle
	 */
	private static final ResourceBundle itineraryConfig = ResourceBundle.getBundle(
		"com.jalretra.itinerary.ItineraryConfig");
	
	
	/**
	 * The date format to write to the file.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			ProForma.rb.getString(PRO_FORMA_DATE_FORMAT));

	/**
	 * The modify date format to write to the file.
	 */
	private static final SimpleDateFormat mdf = new SimpleDateFormat(
			ProForma.rb.getString(PRO_FORMA_MODIFY_DATE_FORMAT));

	/**
	 * The date format used in debug log messages.
	 */
	private static final SimpleDateFormat sdfDebug = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS zzz");

	/**
	 * The last user to process the pro forma data
	 */
	private static String lastUser = "";

	/**
	 * The last time that the pro forma data was processed
	 */
	private static long lastTimestamp = 0;

	/**
	 * These accessors synchronize on the class, the same lock held by loadItinerary and
	 * pushProofs, so they wait while either of those is running.
	 */
	public static synchronized String getLastUser() {
		return ProForma.lastUser;
	}

	public static synchronized void setLastUser(String user) {
		ProForma.lastUser = user;
	}

	public static synchronized long getLastTimestamp() {
		return ProForma.lastTimestamp;
	}

	public static synchronized void setLastTimestamp(long timestamp) {
		ProForma.lastTimestamp = timestamp;
	}

	/**
	 * Default report file names; the static initializer replaces all of them except micronesiaPDF,
	 * which keeps the value taken from ScheduleManager.
	 */
	private static String hawaiiPDF = "haw_s.pdf";
	private static String hawaiiIntermodalPDF = "haw.pdf";
	private static String midpacPDF = "midpac.pdf" ;
	private static String palauPDF = "palau.pdf";
	private static String guamPDF = "guam_s.pdf";
	private static String guamIntermodalPDF = "guam.pdf";
	private static String chinaPDF = ScheduleManager.chinaPDF;
	private static String micronesiaPDF = ScheduleManager.micronesiaPDF;
	
	/**
	 * File names of the reports that are checked, copied and allowed by name; it is filled only in
	 * the static initializer and, being a set, holds a name once even if two keys give the same
	 * file.
	 */
	private static final Set reports = new HashSet();

	/**
	 * Day offset from today for the start of the pro forma date range.
	 */
	private static int pfStartOffset;

	/**
	 * Day offset from today for the end of the pro forma date range.
	 */
	private static int pfEndOffset;

	static {
		// ResourceBundle.getString throws if a key is missing, which aborts class initialization,
		// so each of these keys must be present in the itinerary configuration.
		hawaiiPDF = itineraryConfig.getString("HawaiiPDF");
		hawaiiIntermodalPDF = itineraryConfig.getString("HawaiiIntermodalPDF");
		midpacPDF = itineraryConfig.getString("MidpacPDF");
		palauPDF = itineraryConfig.getString("PalauPDF");
		guamPDF = itineraryConfig.getString("GuamPDF");
		guamIntermodalPDF = itineraryConfig.getString("GuamIntermodalPDF");
		chinaPDF = itineraryConfig.getString("ChinaPDF");
		reports.add(guamPDF);
		reports.add(guamIntermodalPDF);
		reports.add(hawaiiPDF);
		reports.add(hawaiiIntermodalPDF);
		reports.add(midpacPDF);
		reports.add(palauPDF);
		reports.add(chinaPDF);
		reports.add(micronesiaPDF);
		// Offsets are whole days added to the current date; a value that is not an integer makes
		// parseInt throw during class initialization.
		pfStartOffset = Integer.parseInt( rb.getString( PRO_FORMA_START_KEY) );
		pfEndOffset = Integer.parseInt( rb.getString( PRO_FORMA_END_KEY) );
	}

	/**
	 * Exact, case-sensitive match against the configured report file names.
	 */
	public static boolean isReportNameAllowed(String name) {
		return reports.contains(name);
	}


	/**
	 * Create the data file sent to pro-forma.
	 *
	 * @param results the transaction result object.
	 * @param ctx report context this schedule was run for
	 */
	public static void generateDataFile(TransactionResults results, ReportContext ctx) {

		FileOutputStream fout = null;
		PrintStream out = null;
		// Set to Long.MAX_VALUE first so that, if anything below fails, the results carry this
		// value instead of a file time; it is replaced only after the file is fully written and
		// closed.
		results.setPfTimestamp(Long.MAX_VALUE);

		try {

			// The configured file is overwritten on each run, since FileOutputStream truncates an
			// existing file.
			String fileName = ConfigProps.getPfFile();
			File pfFile = new File(fileName);

			fout = new FileOutputStream(pfFile);
			out = new PrintStream(fout);


			// determine the dates surrounding today
			Date now = new Date();
			// The window runs from now plus pfStartOffset days to now plus pfEndOffset days,
			// keeping the time of day; with offsets of -7 and 30, a run at noon covers noon a week
			// ago to noon thirty days ahead.
			Calendar dCal = new GregorianCalendar();
 			dCal.setTime(now);
 			dCal.add(Calendar.DATE, pfStartOffset);
 			Date pfStart = dCal.getTime();
 			dCal.setTime(now);
 			dCal.add(Calendar.DATE, pfEndOffset);
 			Date pfEnd = dCal.getTime();
 			Schedule pf = ProFormaSchedule.searchVoyagesByDate(pfStart, pfEnd, ctx);

 			ProFormaVoyageView vv = new ProFormaVoyageView(pf);
			Iterator i = vv.getVoyages().iterator();

			while (i.hasNext()) {

				ProFormaVoyageViewBean vvb = (ProFormaVoyageViewBean) i.next();
				DepartureEvent de = vvb.getDeparture();
				ArrivalEvent ae = vvb.getArrival();
				Voyage v = vvb.getVoyage();
				Port next = vvb.getNextPort();
				de.getVessel();
				// The data file sets the booking indicator from isBookable, while loadItinerary
				// uses isWebBookable for the same indicator.
				String bkngInd = "N";
				if (v.isBookable()) {
					bkngInd = "Y";
				}
				String inetInd = "N";
				if (v.isProForma()) {
					inetInd = "Y";
				}
				// Skip voyages without a next port
				if (next == null) {
					// A skipped voyage produces neither its departure nor its arrival line.
					continue;
				}

				// The add calls below cover positions 0 through 66 with no gap, so every character
				// is set; a new field must keep the ranges contiguous and the array length in
				// step, or unset positions print as NUL characters. On the departure line,
				// positions 57-59 hold the arrival port.
				char[] dep = new char[67];
				add(dep, de.getVessel().getCode(), 0, 2);
				add(dep, v.getVoyageID().toString(), 3, 6);
				add(dep, de.getPort().getCode(), 7, 9);
				add(dep, null, 10, 10);
				add(dep, "D", 11, 11);
				add(dep, sdf.format(de.getTime()), 12, 26);
				add(dep, de.getTrade().getCode(), 27, 27);
				add(dep, mdf.format(de.getAuditTrail().getModifyDate()), 28, 37);
				add(dep, null, 38, 53);
				add(dep, de.getVessel().getBlMethodIndicator(), 54, 54);
				add(dep, de.getVessel().getProformaLineCode(), 55, 55);
				add(dep, de.getStatus().getCode(), 56, 56);

				add(dep, ae.getPort().getCode(), 57, 59);
				add(dep, null, 60, 60);
				add(dep, de.getVessel().getOperator(), 61, 64);
				add(dep, bkngInd, 65, 65);
				add(dep, inetInd, 66, 66);

				out.println(dep);

				// Same layout with type A; here positions 57-59 hold the port after the arrival
				// instead of the departure port.
				char[] arr = new char[67];
				add(arr, ae.getVessel().getCode(), 0, 2);
				add(arr, v.getVoyageID().toString(), 3, 6);
				add(arr, ae.getPort().getCode(), 7, 9);
				add(arr, null, 10, 10);
				add(arr, "A", 11, 11);
				add(arr, sdf.format(ae.getTime()), 12, 26);
				add(arr, ae.getTrade().getCode(), 27, 27);
				add(arr, mdf.format(ae.getAuditTrail().getModifyDate()), 28, 37);
				add(arr, null, 38, 53);
				add(arr, ae.getVessel().getBlMethodIndicator(), 54, 54);
				add(arr, ae.getVessel().getProformaLineCode(), 55, 55);
				add(arr, ae.getStatus().getCode(), 56, 56);

				add(arr, next.getCode(), 57, 59);
				add(arr, null, 60, 60);
				add(arr, ae.getVessel().getOperator(), 61, 64);
				add(arr, bkngInd, 65, 65);
				add(arr, inetInd, 66, 66);

				out.println(arr);

			}

			// Closed here, before the file time is read, so all output is flushed and the time
			// reflects the finished file.
			out.close();
			fout.close();

			// update the timestamp for warning purposes
			pfFile = new File(fileName);
			// File.lastModified returns 0 if the time cannot be read, and that 0 is then stored as
			// the timestamp.
			results.setPfTimestamp(pfFile.lastModified());
		}
		catch (Exception e) {
			// Any failure, including one in the search or in formatting a field, becomes a warning
			// on the results instead of an exception, and the timestamp stays at Long.MAX_VALUE.
			cat.error("Error generating pro forma file", e);
			results.add(new TransactionWarning("Pro forma report generation failed: " + e.getMessage()));
		}
		finally {
			// Each close is guarded on its own, so a second close or a stream that was never
			// opened cannot throw out of the method.
			try {out.close();} catch (Exception e) {}
			try {fout.close();} catch (Exception e) {}
		}

	}


	/**
	 * Checks to see if the pro forma schedule was modified by someone
	 * else since the timestamp passed to the method was loaded.
	 * @return false if the pro forma schedule was modified by someone
	 * else or the check failed, true otherwise.
	 */
	public static boolean checkTimestamp(long timestamp) {

		ItineraryManager itm = new ItineraryManager();

		long lastModified = Long.MAX_VALUE;
		Date modified = null;
		try {
			modified = itm.lastModified(itm.getActive());
			cat.info("modified: " + modified);
			lastModified = modified.getTime();
		}
		catch (ResourceAccessException e) {
			// A failed lookup counts the same as a mismatch, so the caller sees false either way.
			cat.warn("Unable to check last ddl time on active table: " + e.getMessage());
			return false;
		}
		cat.info("lastModified = timestamp " + lastModified +" "+timestamp);


		// Equality is exact to the millisecond: a later and an earlier time both return false, so
		// only a timestamp taken from this same lookup can pass.
		if ( lastModified != timestamp ) {

			cat.warn("Proforma was modified elsewhere....");
			cat.debug("  Expected Timestamp: " + sdfDebug.format(new Date(timestamp)) + " (" + timestamp + ")");
			cat.debug("       Last modified: " + sdfDebug.format(new Date(lastModified)) + " (" + lastModified + ")");
			return false;

		}


		return true;

	}

	/**
	 * Verify the report files on the proof server timestamp is newer than
	 * the time passed to this method. This method can be used to verify
	 * that the proformas reports have been regenerated.
	 *
	 * @param timestamp the timestamp to check against
	 *
	 * @return true if all the reports are newer, false otherwise
	 */
	public static boolean checkReportTimestamps(long timestamp) {

		// Stops at the first report that is missing or stale; an empty report set returns true.
		String proofDir = ConfigProps.getPfProofDir();
		File proof = new File(proofDir);

		Iterator i = reports.iterator();

		while (i.hasNext()) {

			String reportName = (String) i.next();
			File report = new File(proof, reportName);

			if ( !report.exists() ) {
				cat.warn("Proforma report file does not exist: " + report.getAbsolutePath());
				return false;
			}
			else {

				long lastModified = report.lastModified();

				// A report passes if it is at most TS_FUDGE_FACTOR older than timestamp: with
				// timestamp 1,000,000, a file time of 950,000 passes because it is not below
				// 940,000, while 930,000 fails.
				if ( lastModified < (timestamp - TS_FUDGE_FACTOR) ) {
					cat.warn("Proforma report file is not current: " + report.getAbsolutePath());
					cat.debug("  Expected Timestamp: " + sdfDebug.format(new Date(timestamp)) + " (" + timestamp + ")");
					cat.debug("    Fudged Timestamp: " + sdfDebug.format(new Date(timestamp - TS_FUDGE_FACTOR)) + " (" + (timestamp - TS_FUDGE_FACTOR) + ")");
					cat.debug("       Last modified: " + sdfDebug.format(new Date(lastModified)) + " (" + lastModified + ")");
					return false;
				}
			}

		}

		return true;

	}

	/**
	 * Copies the resulting files from the proof directory to the publish
	 * directory.
	 *
	 * @exception ResourceAccessException if the copy operation fails
	 */
	public static void publishSchedules() throws ResourceAccessException {

		cat.debug("Publishing proforma schedules");

		try {

			String proofDir = ConfigProps.getPfProofDir();
			String publishDir = ConfigProps.getPfPublishDir();

			File proof = new File(proofDir);
			File publish = new File(publishDir);

			cat.debug("  Proof dir: " + proof.getAbsolutePath());
			cat.debug("  Publish dir: " + publish.getAbsolutePath());

			// Both directories are checked before any copy; a failure partway through the loop
			// leaves earlier reports already replaced in the publish directory.
			if ( !proof.isDirectory() ) {
				throw new Exception("Proforma proof directory does not exist");
			}

			if ( !publish.isDirectory() ) {
				throw new Exception("Proforma publish directory does not exist");
			}

			// Buffer of 32768 bytes, reused for every report.
			byte [] buf = new byte[0x8000];

			// copy each report from the proof directory to the publish directory.
			Iterator i = reports.iterator();

			while (i.hasNext()) {

				String reportName = (String) i.next();
				// A report missing from the proof directory makes FileInputStream throw, which
				// ends the loop and fails the whole publish.
				File src = new File(proof, reportName);
				File dest = new File(publish, reportName);

				InputStream iStream = null;
				OutputStream oStream = null;

				try {

					iStream = new BufferedInputStream(new FileInputStream(src));
					oStream = new BufferedOutputStream(new FileOutputStream(dest));
					int c = 0;
					do {

						// read returns -1 at end of stream, which ends the loop; positive counts
						// are written as they arrive.
						c = iStream.read(buf, 0, 0x8000);
						if ( c > 0 ) {
							oStream.write(buf, 0, c);
						}

					}
					while (c >= 0);
					// Closed inside the try so that an error while flushing the buffered output is
					// thrown, instead of being swallowed by the quiet close in the finally block.
					oStream.close();

				}
				finally {

					// Catching Throwable keeps a failed close, or a stream that was never opened,
					// from replacing the exception already on its way out.
					try { iStream.close(); } catch (Throwable t) {}
					try { oStream.close(); } catch (Throwable t) {}

				}

			}

		}
		catch (Exception e) {

			// Every failure, including the directory checks thrown as plain Exception, reaches the
			// caller as ResourceAccessException.
			cat.error("Error publishing internet vessel schedules", e);
			throw new ResourceAccessException("Error publishing internet vessel schedules", e);

		}

		cat.debug("Publish of proforma schedules complete");

	}


	/**
	 * Runs a script that generates the pro forma schedules.
	 *
	 * @exception ResourceAccessException if running the script fails
	 */
	public static void generateSchedules() throws ResourceAccessException {

		cat.debug("Generating proforma schedules");

		try {

			String cmd = ConfigProps.getPfProofScript();
			// A missing or blank command returns at once, without running anything or logging
			// completion.
			if (cmd==null || cmd.trim().length()==0) {
				return;
			}

			cat.debug("Command: " + cmd);
			// Runtime.exec splits the command string on whitespace, so the configured value cannot
			// quote an argument that contains spaces.
			Process p = Runtime.getRuntime().exec(cmd);
			// Shell.execute reads the script's output while it blocks until the script exits. The
			// exit code is only logged, so a nonzero result does not throw.
			Shell.execute(p);
			int result = p.exitValue();
			cat.debug("Result: " + result);

		}
		catch (Exception e) {

			// A failure to start the process, or an error while it runs, is rethrown as
			// ResourceAccessException.
			cat.error("Error generating proforma schedules", e);
			throw new ResourceAccessException("Error generating proforma schedules", e);

		}

		cat.debug("Proforma schedule generation complete");

	}


	/**
	 * Runs the configured copy script that pushes the generated proofs.
	 *
	 * @exception ResourceAccessException if running the script fails
	 */
	public static synchronized void pushProofs() throws ResourceAccessException {

		cat.debug("Executing copy script");

		try {

			// Reads the copyScript setting; as in generateSchedules, an empty value skips the step
			// and the exit code is only logged.
			String cmd = ConfigProps.getValue("copyScript");
			if (cmd==null || cmd.trim().length()==0) {
				return;
			}

			cat.debug("Command: " + cmd);
			Process p = Runtime.getRuntime().exec(cmd);
			Shell.execute(p);
			int result = p.exitValue();
			cat.debug("Result: " + result);

		}
		catch (Exception e) {

			cat.error("Error pushing proofs", e);
			throw new ResourceAccessException("Error pushing proofs", e);

		}

	}



	/**
	 * This method loads the itinerary based on the current pro forma schedule.
	 *
	 * @param extendedSched a reusable extended schedule set that receives
	 * the itinerary entries.
	 */
	public static synchronized void loadItinerary(TransactionResults results, ReportContext ctx, Set extendedSched) {

		ItineraryManager mgr = new ItineraryManager();

		try {

			// Records are built for the inactive table, so the load goes there and not into the
			// active table that checkTimestamp reads.
			String tableName = mgr.getInactive();

			// determine the dates surrounding today
			Date now = new Date();
			// Same date window as generateDataFile, recomputed from the current time, so calls
			// made at different moments can select different voyages.
			Calendar dCal = new GregorianCalendar();
 			dCal.setTime(now);
 			dCal.add(Calendar.DATE, pfStartOffset);
 			Date pfStart = dCal.getTime();
 			dCal.setTime(now);
 			dCal.add(Calendar.DATE, pfEndOffset);
 			Date pfEnd = dCal.getTime();
 			Schedule pf = ProFormaSchedule.searchVoyagesByDate(pfStart, pfEnd, ctx);
 			ProFormaVoyageView vv = new ProFormaVoyageView(pf);
			Iterator i = vv.getVoyages().iterator();

			while (i.hasNext()) {

				ProFormaVoyageViewBean vvb = (ProFormaVoyageViewBean) i.next();
				DepartureEvent de = vvb.getDeparture();
				ArrivalEvent ae = vvb.getArrival();
				Voyage v = vvb.getVoyage();
				Port next = vvb.getNextPort();
				de.getVessel();
				String bkngInd = "N";
				String inetInd = "N";
				if (v.isWebBookable()) {
					bkngInd = "Y";
				}
				if (v.isProForma()) {
					inetInd = "Y";
				}

				// Skip voyages without a next port
				if (next == null) {
					continue;
				}

				// Each voyage with a next port adds two records, departure then arrival, whose
				// city leg fields hold each other's ports; unlike in the data file, the next port
				// serves only for the skip test.
				Itinerary departing = ItineraryFactory.createItinerary( tableName );
				ItineraryID departingID = new ItineraryID();
				departingID.setVesselCode( de.getVessel().getCode() );
				// Only the numeric part of the voyage is stored, left-padded to three digits, with
				// the direction kept in its own field; number 7 becomes 007.
				departingID.setVoyageNumber( padVoyage(new Integer(v.getVoyageID().getNumber()).toString()) );
				departingID.setVoyageDirection( v.getVoyageID().getDirection() );
				departingID.setCityCode( de.getPort().getCode() );
				departingID.setArrivalDepartureInd( "D" );
				departingID.setDate( de.getTime() );
				departingID.setTrade( de.getTrade().getCode() );
				departing.setId( departingID );
				departing.setTimestamp( de.getAuditTrail().getModifyDate() );
				departing.setBillingMethodInd( de.getVessel().getBlMethodIndicator() );
				departing.setVesselType( de.getVessel().getProformaLineCode() );
				departing.setActualEstimatedInd( de.getStatus().getCode() );
				departing.setCityLeg( ae.getPort().getCode() );
				departing.setVesselOperator( de.getVessel().getOperator() );
				departing.setBkngInd( bkngInd );
				departing.setInetInd( inetInd );

				// Records go into the caller's set, so an entry equal to one already present is
				// not added again.
				extendedSched.add(departing);


				Itinerary arriving = ItineraryFactory.createItinerary( tableName );
				ItineraryID itineraryID = new ItineraryID();
				itineraryID.setVesselCode( ae.getVessel().getCode() );
				itineraryID.setVoyageNumber( padVoyage(new Integer(v.getVoyageID().getNumber()).toString()) );
				itineraryID.setVoyageDirection( v.getVoyageID().getDirection() );
				itineraryID.setCityCode( ae.getPort().getCode() );
				itineraryID.setArrivalDepartureInd( "A" );
				itineraryID.setDate( ae.getTime() );
				itineraryID.setTrade( ae.getTrade().getCode() );
				arriving.setId( itineraryID );
				arriving.setTimestamp( ae.getAuditTrail().getModifyDate() );
				arriving.setBillingMethodInd( ae.getVessel().getBlMethodIndicator() );
				arriving.setVesselType( ae.getVessel().getProformaLineCode() );
				arriving.setActualEstimatedInd( ae.getStatus().getCode() );
				arriving.setCityLeg( de.getPort().getCode() );
				arriving.setVesselOperator( ae.getVessel().getOperator() );
				arriving.setBkngInd( bkngInd );
				arriving.setInetInd( inetInd );

				extendedSched.add(arriving);

			}

			// The whole set is loaded, including any entries the caller put in it before this
			// call.
			mgr.load(extendedSched);

		}
		catch (ResourceAccessException e) {
			// Only ResourceAccessException becomes a TransactionError on the results; other
			// runtime exceptions propagate to the caller.
			cat.error("Error loading itinerary...", e);
			results.add(new TransactionError("The jalretra itinerary failed to load.  Please contact application support."));
		}

	}


	/**
	 * Writes value into line from start through end inclusive, so the field width is end - start +
	 * 1. Null or empty fills the field with spaces, a shorter value is padded with spaces on the
	 * right, and a longer one is cut: with start 0 and end 2, AB gives A, B, space and ABCD gives
	 * ABC.
	 */
	private static void add(char[] line, String value, int start, int end) {
		if (value == null || "".equals(value)) {
			for (int i = start; i <= end; i++) {
				line[i] = 0x20;
			}
		}
		else {
			int index = 0;
			for (int i = start; i <= end; i++) {
				try {
					line[i] = value.charAt(index++);
				}
				catch (IndexOutOfBoundsException e) {
					// Reading past the end of value lands here, which is how the right padding
					// happens.
					line[i] = 0x20;
				}
			}
		}
	}

	/**
	 * Left-pads with zeros to at least three characters: 7 becomes 007, 45 becomes 045, 1234 is
	 * returned unchanged, and an empty string becomes 000.
	 */
	public static String padVoyage(String value) {
		String zero = "0";
		String s = value;
		while ( s.length() < 3 ) {
			s = zero + s;
		}
		return s;
	}
}
