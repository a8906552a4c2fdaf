/*
 * Loads vessel schedules from the FSS database into Schedule objects made of arrival and departure
 * events that carry their voyages, and applies schedule transactions to the FSS and mainframe
 * databases. Most public search overloads feed one of two private loaders. searchVoyages returns
 * schedules keyed by vessel row id. searchPortCalls merges a three-branch UNION into per-vessel
 * event lists, then trims each list with cleanupPortCallList. Query methods open their own
 * "jdbc/fssDB" connection and close it only when the caller gave neither a connection nor a report
 * context. publishSchedule and prevSchedule both drive updateSchedule, which commits FSS before
 * the mainframe.
 */
package com.jalretra.sched.dao;

import com.jalretra.audit.AuditTrail;
import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.itinerary.ItineraryManager;
import com.jalretra.itinerary.VesselItinerary;
import com.jalretra.sched.ArrivalEvent;
import com.jalretra.sched.Berth;
import com.jalretra.sched.ConfigProps;
import com.jalretra.sched.DepartureEvent;
import com.jalretra.sched.NQ86DepartureEvent;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.PortEventStatus;
import com.jalretra.sched.ReportContext;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.ScheduleFilter;
import com.jalretra.sched.ScheduleManager;
import com.jalretra.sched.ScheduleSingleton;
import com.jalretra.sched.ShiftEvent;
import com.jalretra.sched.Terminal;
import com.jalretra.sched.Trade;
import com.jalretra.sched.Transaction;
import com.jalretra.sched.TransactionError;
import com.jalretra.sched.TransactionException;
import com.jalretra.sched.TransactionInfo;
import com.jalretra.sched.TransactionResults;
import com.jalretra.sched.TransactionWarning;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.VoyageID;
import com.jalretra.sched.view.VoyageViewBean;
import com.jalretra.utils.DateUtils;
import com.jalretra.utils.Formatter;

import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Implements operations relating to Schedule objects
 */
public class ScheduleDAO extends DAO {

	/**
	 * Searches for voyages on a vessel
	 * @param vessel the vessel you are searching for, may be null
	 * @param filter the voyage filter, may be null
	 * @return a Schedule Object
	 */
	public Schedule searchVoyagesByVessel(final Vessel vessel, final ScheduleFilter filter) 
		throws DAOException {
		// Wrapping a null vessel gives a one-element array holding null. searchVoyages strips that
		// null entry and runs with no vessel condition, then stores its single schedule under the
		// null key. That is why the return below branches on whether vessel is null.
		Map schedules =  searchVoyages(null, null, new Vessel[] {vessel}, null, null, 
				filter, null, null);
		// The key is the vessel row id boxed as an Integer. searchVoyages creates one schedule per
		// requested vessel before it reads any rows, so this lookup finds a schedule even when the
		// vessel has no voyages. In that case the schedule is empty.
		return (vessel == null ? ((Schedule)schedules.get(null)) : 
			(Schedule)schedules.get(new Integer(vessel.getRowID())));
	}


	/**
	 * Searches for voyages on a vessel in a specific date range
	 * @param vessel the vessel you are searching for, may be null
	 * @param startDate the date you want you're search to start, may be null
	 * @param endDate the date you want you're search to end, may be null
	 * @param filter the voyage filter, may be null
	 * @return a Schedule Object
	 */
	public Schedule searchVoyagesByVessel(final Vessel vessel, final Date startDate, final Date endDate,
			ScheduleFilter filter) 
		throws DAOException {
		// Both dates are optional. A voyage is kept when it departs no later than the end date and
		// arrives no earlier than the start date, so voyages that only partly overlap the range
		// are included.
		Map schedules =  searchVoyages(null, null, new Vessel[] {vessel}, startDate, endDate, 
				filter, null, null);
		return (vessel == null ? ((Schedule)schedules.get(null)) : 
			(Schedule)schedules.get(new Integer(vessel.getRowID())));
	}


	/**
	 * Searches for voyages on a vessel in a specific date range, using the connection
	 * of the report context when one is given.
	 */
	public Schedule searchVoyagesByVessel(final Vessel vessel, final Date startDate, final Date endDate,
			ScheduleFilter filter, ReportContext ctx) 
		throws DAOException {
		// When ctx is not null its connection is used even if another connection exists.
		// searchVoyages leaves that connection open, because the report context owns it.
		Map schedules =  searchVoyages(null, null, new Vessel[] {vessel}, 
				startDate, endDate, filter, ctx, null);
		return (vessel == null ? ((Schedule)schedules.get(null)) : 
			(Schedule)schedules.get(new Integer(vessel.getRowID())));
	}
	
	/**
	 * Returns the whole map: one Schedule per distinct non-null vessel, keyed by Integer row id. A
	 * null array, or one holding only nulls, gives a single entry under the null key. A vessel
	 * listed twice still yields one entry, because the second schedule created for it replaces the
	 * first.
	 */
	public Map searchVoyagesByVessel(final Vessel[] vessels, final Date startDate, 
			final Date endDate, ScheduleFilter filter, ReportContext ctx) 
	throws DAOException {
		return searchVoyages(null, null, vessels, startDate, endDate, filter, ctx, null);
	}
	
	
	/**
	 * Searches for voyages on a vessel departing from a port
	 * @param vessel the vessel you are searching for, may be null
	 * @param depPort The departure port search criteria, may be null
	 * @return a Schedule Object
	 */
	public Schedule searchVoyagesByVesselDestPort(Vessel vessel, Port depPort) 
	throws DAOException {
		// Only the departure port is passed. The arrival port, dates and filter stay null, so no
		// condition is added for them, and the schedule description gains " from " plus the port
		// code.
		Map schedules = searchVoyages(depPort, null, new Vessel[] {vessel}, null, null, null, null, null);
		return (vessel == null ? ((Schedule)schedules.get(null)) : 
			(Schedule)schedules.get(new Integer(vessel.getRowID())));
	}

	/**
	 * Searches for voyages to/from/between ports
	 * @param depPort The departure port search criteria, may be null
	 * @param arrPort The arrival port search criteria, may be null
	 * @return a Schedule Object
	 */
	public Schedule searchVoyagesByPorts(Port depPort, Port arrPort, ScheduleFilter filter) throws DAOException {
		// With no vessels the map holds exactly one entry, stored under the null key, so get(null)
		// always finds a schedule, even if it is empty.
		return (Schedule) searchVoyages(depPort, arrPort, null, null, null, filter, null, null).get(null);
	}


	
	/**
	 * Searches for voyages in a specific date range
	 * @param startDate the date you want you're search to start
	 * @param endDate the date you want you're search to end
	 * @param filter the voyage filter, may be null
	 * @return a Schedule Object
	 */
	public Schedule searchVoyagesByDate(final Date startDate, final Date endDate,
			ScheduleFilter filter) 
		throws DAOException {
		
		// Either date may be null. A missing bound simply omits its condition and shows as "Start"
		// or "End" in the description.
		return (Schedule) searchVoyages(null, null, null, startDate, endDate, filter, null, null).get(null);
	}
	
	/*
	 * Same as above, using the connection of the report context when one is given
	 */
	public Schedule searchVoyagesByDate(final Date startDate, final Date endDate,
			ScheduleFilter filter, ReportContext ctx) 
		throws DAOException {
		
		// The report context's connection is used and is not closed here. With ctx null this
		// behaves exactly like the three-argument overload.
		return (Schedule) searchVoyages(null, null, null, startDate, endDate, filter, ctx, null).get(null);
	}


	/**
	 * Searches for voyages between ports in a specific date range
	 * @param depPort The departure port search criteria, may be null
	 * @param arrPort The arrival port search criteria, may be null
	 * @param startDate the date you want you're search to start
	 * @param endDate the date you want you're search to end
	 * @param filter the voyage filter, may be null
	 * @return a Schedule Object
	 */
	public Schedule searchVoyagesByPorts(Port depPort, Port arrPort, Date startDate, 
			Date endDate, ScheduleFilter filter) throws DAOException {
		// Combines port and date conditions. All four criteria are optional, and each one given
		// appears in the description built by initVoyageSchedule.
		return (Schedule) searchVoyages(depPort, arrPort, null, startDate, endDate, filter, null, null).get(null);
	}


	/**
	 * Searches for port calls on a vessel
	 * @param vessel the vessel you want to search for
	 * @return a Schedule Object
	 */
	public Schedule searchPortCallsByVessel(Vessel vessel) throws DAOException {
		// Every criterion except the vessel is null, so all port calls of the vessel are loaded. A
		// null vessel loads port calls of every vessel, grouped per vessel.
		return searchPortCalls(vessel, null, null, null);		
	}
	
	public Schedule searchPortCallsByVessel(Vessel vessel, Date startDate, Date endDate) throws DAOException {
		// Passing a null connection makes searchPortCalls open its own FSS connection and close it
		// in its finally block.
		return this.searchPortCalls(vessel, startDate, endDate, null);
	}
	
	public Schedule searchPortCallsByVessel(Vessel vessel, Date startDate, Date endDate, ReportContext ctx) 
		throws DAOException {
		// ctx must not be null here, since its connection is fetched directly. Because a
		// connection is supplied, searchPortCalls leaves it open for the report context to manage.
		return searchPortCalls(vessel, startDate, endDate, ctx.getReportContextDAO().getConnection());
	}
	
	public Schedule searchPortCallsByVessel(Vessel vessel, Date startDate, 
			ScheduleFilter filter) throws DAOException {
		// Only a start date is given, so the search is open-ended: every port call from the start
		// date onward, subject to the filter.
		return searchPortCalls(vessel, null, null, startDate, null, filter, null);
	}

	// Overloaded method for converting scheduleDAO FSS Acet port event status code to
	// port event status code currently used in Acets ( Meaning FSS db ) 
	public Schedule searchPortCallsByVessel(Vessel vessel, Date startDate, 
		ScheduleFilter filter, boolean convert2AcetsStatusCode) throws DAOException {
	
		// When the flag is true, each status code read from the database goes through
		// convert2AcetsStatusCode before the PortEventStatus lookup. A null, empty, single-space
		// or "U" code becomes "P"; other codes pass through unchanged.
		return searchPortCalls(vessel, null, null, startDate, null, filter, null
			, convert2AcetsStatusCode);
	}
	
	
	public Schedule searchPortCallsByPort(Port port, String vesselOperator, Date startDate, ScheduleFilter filter) 
		throws DAOException {
		// A null or empty vesselOperator adds no operator condition. Otherwise it is compared with
		// the vessel's OPERATOR column in all three UNION branches, and it is bound once per
		// branch.
		return searchPortCalls(null, port, vesselOperator, startDate, null, filter, null);
	}
	
	/**
	 * Searches for port calls in a specific date range
	 * @param startDate the date you want you're search to start
	 * @param endDate the date you want you're search to end
	 * @return a Schedule Object
	 */
	public Schedule searchPortCallsByDate(final Date startDate, final Date endDate) throws DAOException {
		// A null vessel removes the vessel condition, so port calls of every vessel in the range
		// are returned, collected and trimmed one vessel at a time.
		return searchPortCalls(null, startDate, endDate, null);		
	}
	
	

	/**
	 * Searches for port calls
	 * @param vessel the vessel you want to search for
	 * @return a Schedule Object
	 */
	
	public Schedule searchPortCalls(Vessel vessel, Date startDate, Date endDate, Connection useCon) 
	throws DAOException {
		// The port, operator and filter are all null, so only the date and vessel conditions
		// apply. A connection given as useCon is left open.
		return searchPortCalls(vessel, null, null, startDate, endDate, null, useCon);
	}
	
	/**
	 * Search for a vessel itinerary based on Vessel code, Voyage number and Direction
	 * @param vesselCode the vessel you want to search for
	 * @param voyage
	 * @param direction
	 * @return a Schedule object
	 */
	public Schedule searchPortCallsByVVD(String vesselCode, String voyage, String direction) 
		throws DAOException {
		// A null connection makes the private overload open and close its own FSS connection.
		return searchPortCallsByVVD(vesselCode, voyage, direction, null);
	}
	
	
	
	
	
	


	/**
	 * Applies the schedule transactions to the FSS and mainframe databases.
	 * @param schedules 
	 * @return the TransactionResults of the publish
	 */
	public TransactionResults publishSchedule(Schedule[] schedules, String userName) throws DAOException {
		// The results object collects messages from every stage, and callers check isError on it.
		// A DAOException thrown by updateSchedule still propagates, and then the closing messages
		// below are never added.
		TransactionResults results = new TransactionResults();
		results.add(new TransactionInfo("Starting schedule publish"));
		results.push();
		if(schedules == null ||schedules.length == 0){
			// An empty selection is only a warning. updateSchedule still runs: outside preview it
			// activates the itinerary table and then commits both connections with no schedule
			// transactions applied.
			results.add(new TransactionWarning("No schedules selected"));
		}
		// A null fourth argument selects the real publish path in updateSchedule. That path opens
		// its own FSS and mainframe connections and commits them itself.
		updateSchedule(results, schedules,userName, null);
		results.pop();
		// isError reflects any error recorded during the update. This includes a transaction
		// failure or a validation failure, either of which made updateSchedule return early and
		// roll back both databases.
		if(results.isError()){
			results.add(new TransactionError("Schedule publish failed due to previous errors"));
		}else{
			results.add(new TransactionInfo("Schedule publish completed successfully"));
		}
		return results;
	}
	
	

	
	/**
	 * Runs a test update against the database, then it will provide the user with the results
	 * which include if a specific sql statement failed.  The point of this call is to provide
	 * the admin with what would of happen if they had done a publish.
	 * @param schedules A schedule that changes are wanted to see. 
	 * @return the results of what would of happened.
	 */
	public TransactionResults previewSchedule(Schedule[] schedules, String userName, String fullName)
	throws DAOException {
		// Hands the work to ScheduleSingleton.previewSchedule, passing null as its second
		// argument. The full name is used here only in the debug message.
		cat.debug("Calling dummy method in singleton - " + fullName);
		ScheduleSingleton schedSingleton = ScheduleSingleton.getInstance();
		return schedSingleton.previewSchedule(schedules, null, userName, fullName);
	}
	
 
	/**
	 * Forwards the schedules and the context unchanged to the singleton's two-argument
	 * previewSchedule.
	 */
	public TransactionResults previewSchedule(Schedule[] schedules, ReportContext ctx) throws DAOException {
		cat.debug("Calling dummy method in singleton");
		ScheduleSingleton schedSingleton = ScheduleSingleton.getInstance();
		return schedSingleton.previewSchedule(schedules, ctx);
	}
	
	/**
	 * Runs a proof of the schedule transactions on a report context connection instead of the real
	 * FSS and mainframe connections. On success with a context it created itself, it also asks
	 * ScheduleManager to generate output into the results.
	 */
	public TransactionResults prevSchedule(Schedule[] schedules, ReportContext ctx) throws DAOException {
		
		// The proof connection belongs to the report context. This method never commits or closes
		// it directly.
		Connection preview = null;
		// isReport records whether the caller supplied the context. Only a context created here is
		// passed to generate and shut down in the finally block.
		boolean isReport = true; // Keeps track of if already in a reporting context or using a new one
		try{
			cat.debug("ScheduleDAO.previewSchedule: Start of real preview method");
			if(ctx == null){
				isReport = false;
				// A fresh context is created when none is given. Its connection then becomes the
				// only one updateSchedule writes to.
				ctx = ReportContext.getReportContext();
			}
			preview = ctx.getReportContextDAO().getConnection();
			TransactionResults results = new TransactionResults();
			results.add(new TransactionInfo("Starting schedule proof"));
			results.push();
			if(schedules == null ||schedules.length == 0){
				results.add(new TransactionWarning("No schedule changes to publish"));
			}
			cat.debug("ScheduleDAO.previewSchedule: calling updateSchedule");
			// A non-null connection makes updateSchedule skip itinerary activation and run every
			// transaction on the context connection. It then neither commits nor rolls back that
			// connection. The user name passed is the fixed text "preview".
			updateSchedule(results, schedules,"preview", preview);
			results.pop();
			cat.debug("ScheduleDAO.previewSchedule: returning from updateSchedule");
			if(results.isError()){
				results.add(new TransactionError("Schedule proof failed due to previous errors"));
			}else{
				results.add(new TransactionInfo("Schedule proof completed successfully"));
				// generate runs only after a successful proof in a self-created context. A caller
				// that passes its own context gets the results without generation.
				if(!isReport){
					cat.debug("ScheduleDAO.previewSchedule: calling generate");
					ScheduleManager manager = ScheduleManager.getInstance();
					manager.generate(results, ctx);
					cat.debug("ScheduleDAO.previewSchedule: returning from generate");
					cat.debug("ProForma timestamp: " + results.getPfTimestamp());
				}
			}
			return results;
		}finally{
			// Shutdown failures are swallowed, so they cannot replace the results being returned
			// or an exception already propagating.
			if(!isReport){
				try{
					ctx.shutdown();
				}catch(Throwable ignored){
				}
			}
		}
	}


	/**
	 * Applies the transactions of each schedule in turn. For each one it reloads the full
	 * schedule, runs the transactions, then validates the reloaded schedule, stopping at the first
	 * error. With preview null it writes to fresh FSS and mainframe connections and commits them
	 * at the end. With a preview connection it writes only to that connection and leaves it to its
	 * owner.
	 */
	private void updateSchedule(TransactionResults result, Schedule[] schedules, 
			String userName, Connection preview) throws DAOException {
		
		// This flag is set further down when the mainframe commit fails after FSS has already
		// committed. Once it is set, every later call fails here before touching either database.
		if(ConfigProps.isDatabaseFubar()){
			throw new DAOException("A previous publish failed because the FSS and mainframe "
					+ "databases are out of sync. Please contact a system administrator.");
		}
		
		Schedule fullSched = null;
		Connection fssCon = null;
		Connection mfCon = null;
		try{
			// Auto-commit is turned off on both real connections, so nothing is written until the
			// commits at the end. An early return or an exception leaves them non-null, and the
			// finally block then rolls them back.
			if(preview == null){
				fssCon = getConnection("jdbc/fssDB");
				fssCon.setAutoCommit(false);
				mfCon = getConnection("jdbc/mfDB");
				mfCon.setAutoCommit(false);
			}else{
				// In preview the mainframe connection stays null, so each transaction receives a
				// null mfCon and only the preview connection is written.
				fssCon = preview;
			}
			
			if(preview == null){
				ItineraryManager itm = new ItineraryManager();
				try {
					// The itinerary table is activated before any schedule transaction runs. On
					// failure an error is recorded and the method returns; the still-open
					// connections are then rolled back and closed by the finally block.
					itm.activateTable();
					cat.info("After activating table.. active table is "+itm.getActive());
					cat.info("Inactive table is "+itm.getInactive());
				} catch (Exception e) {
					result.add(new TransactionError("publish failed while acivating the Itinerary table.  "+e.getMessage()));
					return;
				}
			}
			
			// build a list of transaction for dumping on error
			List txDump = new ArrayList();
			
			Vessel vess;
			// A null schedules array skips the loop entirely and goes straight to the commits.
			for(int x = 0; schedules != null && x < schedules.length; x++){
				Schedule schedule = schedules[x];
				if(preview == null){
					// Each schedule's messages start at the current level. Its transactions and
					// validation messages are pushed one level deeper below.
					result.add(new TransactionInfo("Publishing '"+schedule.getDescription()+"'"));
				}else{
					result.add(new TransactionInfo("Proofing '"+schedule.getDescription()+"'"));
				}
				
				// Each schedule is reloaded through fssCon before its transactions run. It
				// therefore reflects changes already made by earlier schedules in this same
				// uncommitted transaction.
				if(schedule.isPortCallSearch()){
					vess = schedule.getVessel();
					// A vessel without valid capacity stops the whole publish. Returning here also
					// rolls back everything done for earlier schedules in this call.
					if(vess!= null && !vess.isVesselCapacityValid()) {
						result.add(new TransactionError("Vessel capacity has not been created for vessel "+vess.getCode()));
						return;
					}
					// The full schedule holds every port call of the vessel, loaded without the
					// schedule's own date range and without a filter.
					fullSched = searchPortCalls(schedule.getVessel(), null, null, fssCon);
				}else if(schedule.isVoyageSearch()){
					fullSched = null;
					vess = schedule.getVessel();
					// Voyage schedules are reloaded with their stored search ports and dates but
					// no filter, so transactions and validation see every voyage in that range.
					// fssCon is passed as the connection to use, and searchVoyages leaves it open.
					Map map = searchVoyages(schedule.getSearchDeparturePort(), schedule.getSearchArrivalPort(), 
							new Vessel[] { vess },
							schedule.getSearchStart(), schedule.getSearchEnd(), null, null, fssCon);
					// Same null-key lookup as the public overloads: a schedule without a vessel
					// was stored under null.
					fullSched = (vess == null ? ((Schedule)map.get(null)) : 
						(Schedule)map.get(new Integer(vess.getRowID())));	
				}else{
					// Thrown inside the try block, this is wrapped into a DAOException by the
					// catch below, and both connections are rolled back.
					throw new DAOException("Unknown schedule type");
				}
				
				
				// Opens the level for this schedule's transaction messages. It is popped once
				// after the loop, on both the success path and the failure path.
				result.push();
				for(Iterator i = schedule.getTransactions().iterator(); i.hasNext(); ){
					Transaction tx = (Transaction)i.next();
					// Every attempted transaction is recorded. If the mainframe commit later
					// fails, all of them can be dumped to the log.
					txDump.add(tx);
					result.add(new TransactionInfo(tx.getStartMessage()));
					result.push();
					try{
						// Any Throwable, including runtime errors, becomes a TransactionException
						// entry. It then counts as an error and stops the loop instead of
						// propagating.
						tx.updateDatabases(result, fullSched, fssCon, mfCon, userName);
					}catch(Throwable t){
						cat.error("Transaction error", t);
						result.add(new TransactionException(t));
					}
					result.pop();
					result.add(new TransactionInfo(tx.getEndMessage()));
					// isError covers everything recorded so far in this call. At the first failure
					// all results are logged and the remaining transactions of this schedule are
					// skipped.
					if(result.isError()){
						cat.error("Errors returned from updateDatabases():");
						for(Iterator j = result.getResults().iterator(); j.hasNext(); ){
							cat.error("  "+j.next().toString());
						}
						break;
					}
				}
				// Pops the level opened before the transaction loop and records the failure, then
				// returns. The finally block rolls back both databases, so no schedule in this
				// call is committed.
				if(result.isError()){
					result.pop();
					if(preview == null){
						result.add(new TransactionError("Publish failed for '"+schedule.getDescription()+"'"));
					}else{
						result.add(new TransactionError("Proof failed for '"+schedule.getDescription()+"'"));
					}
					return;
				}
				
				
				
				// Validation messages are nested one level below this line and closed by the
				// matching pop after validate returns.
				result.add(new TransactionInfo("Validating '"+schedule.getDescription()+"'"));
				result.push();
				// Validation runs on the reloaded full schedule after its transactions. Any error
				// it records aborts the publish the same way a transaction failure does.
				fullSched.validate(result);
				result.pop();
				result.add(new TransactionInfo("Validation finished for '"+schedule.getDescription()+"'"));
				
				// On a validation failure two pops follow the push: the one just above closes the
				// validation level, and the one here closes the schedule's transaction level.
				if(result.isError()){
					result.add(new TransactionError("Validation failed for '"+schedule.getDescription()+"'"));
					result.pop();
					if(preview == null){
						result.add(new TransactionError("Publish failed for '"+schedule.getDescription()+"'"));
					}else{
						result.add(new TransactionError("Proof failed for '"+schedule.getDescription()+"'"));
					}
					return;
				}
				
				
				
				// On the success path the transaction level is popped before the completion
				// message, keeping pushes and pops balanced.
				result.pop();
				if(preview == null){
					result.add(new TransactionInfo("Publish completed for '"+schedule.getDescription()+"'"));
				}else{
					result.add(new TransactionInfo("Proof completed for '"+schedule.getDescription()+"'"));
				}
				
			}
		
			
			// we are finished
			if(preview == null){
				// FSS is committed first. Its reference is then cleared so the finally block
				// neither rolls it back nor closes it a second time.
				fssCon.commit();
				closeConnection(fssCon);
				fssCon = null;
				
				try{
					// An FSS commit cannot be undone at this point. A mainframe failure therefore
					// leaves the two databases apart, which is why the failure path marks the
					// system rather than relying on rollback alone.
					mfCon.commit();
				}catch(Throwable mfe){
					// Sets the flag checked at the top of this method, so later publishes and
					// proofs are refused.
					ConfigProps.markDatabaseFubar();
					cat.fatal("Error during commit of mainframe transaction -- FSS database is "
							+ "now out of sync. Marking system as unusable.", mfe);				
					
					// dump transactions to logs
					cat.fatal("----------- BEGIN Transaction dump -----------");
					// Each recorded transaction is written as XML at fatal level. A transaction
					// that fails to serialize is logged, and the others are still dumped.
					for(Iterator i = txDump.iterator(); i.hasNext(); ){
						dumpTransaction((Transaction)i.next());
					}
					cat.fatal("------------ END Transaction dump ------------");
					
					// Rethrown as an SQLException so the general catch below wraps it. mfCon is
					// still non-null, so the finally block rolls it back and closes it.
					throw new SQLException(mfe.getMessage());
				}
				// Clearing mfCon after a successful commit keeps the finally block from rolling it
				// back.
				closeConnection(mfCon);
				mfCon = null;
			}
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while updating a schedule", e);
			throw new DAOException("ScheduleDAO: Exception during schedule update", e);
		}finally{
			// A non-null mfCon here means no mainframe commit happened, so its work is rolled
			// back. Rollback errors are only logged, so the connection is still closed.
			if(mfCon != null){
				cat.error("ScheduleDAO: ROLLBACK of MF database connection.");
				try{ mfCon.rollback(); }catch(Exception ignored){ cat.error("ScheduleDAO: ROLLBACK of MF failed!", ignored); }
				closeConnection(mfCon);
			}
			// A preview connection is never rolled back or closed here. That is left to the report
			// context that owns it.
			if(preview == null && fssCon != null){
				cat.error("ScheduleDAO: ROLLBACK of FSS database connection.");
				try{ fssCon.rollback(); }catch(Exception ignored){ cat.error("ScheduleDAO: ROLLBACK of FSS failed!", ignored); }
				closeConnection(fssCon);
			}
		}

		
		
		
		
		
		
		
	}
	
	/**
	 * Writes a schedule to the debug log as indented XML. Nothing is done unless debug logging is
	 * enabled, and a failure at any step is logged at debug level and swallowed.
	 */
	private void outputScheduleDebug(String desc, Schedule sched) {
		if(!cat.isDebugEnabled()){ return; }
		
		Document doc;
		try{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}catch(Throwable e){
			cat.debug("Exception creating DOM document", e);
			return;
		}
		
		StringWriter sw;
		try{
			// The schedule serializes itself through saveToXml, and the element it returns becomes
			// the document root.
			doc.appendChild(sched.saveToXml(doc));
			sw = null;
		}catch(Throwable e){
			cat.debug("Exception serializing schedule", e);
			return;
		}
			
		try{
			// Use a Transformer for output
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent-amount key is a namespace-qualified property understood by Apache-based
			// transformers, giving two-space indentation.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		 	
			sw = new StringWriter();
		 
			// add a new line to make the output easier to read
			sw.write("\n");
			
		    StreamResult result = new StreamResult(sw);
		    DOMSource source = new DOMSource(doc);
		    transformer.transform(source, result);	
				    
		    cat.debug(desc);
		    StringBuffer buf = sw.getBuffer();
		    // The leading newline written into the buffer makes the XML start on its own log line,
		    // below the description logged just before it.
		    cat.debug(buf.toString());
		}catch(Throwable t){
			cat.debug("Error generating xml for debugging", t);
		}
	}
	
	// need to eliminate nulls from original array
	private Vessel[] fixVesselList(Vessel[] list){
		// A null list becomes an empty array, which searchVoyages treats as having no vessel
		// restriction.
		if(list == null){
			return new Vessel[0];
		}
		List vessels = new ArrayList();
		// Null entries are dropped, so callers can pass a one-element array holding a null vessel.
		// For example, {A, null, B} becomes {A, B}.
		for(int i = 0; i < list.length; i++){
			if(list[i] != null){
				vessels.add(list[i]);
			}
		}
		return (Vessel[])vessels.toArray(new Vessel[vessels.size()]);
	}
	
	private Date fixupStartDate(Date d){
		// Null means no lower bound. It is passed through so the loaders omit the condition and
		// the description shows "Start".
		if(d == null){ return null; }
		d = DateUtils.normalize(d);
		return d;
	}
	
	private Date fixupEndDate(Date d){
		if(d == null){ return null; }
		// The date is first normalized by DateUtils.normalize. Then one day is added and one
		// millisecond removed, giving the last millisecond before the next normalized instant. If
		// normalize yields the start of a day, an end date on day 5 therefore covers all of day 5
		// up to 23:59:59.999.
		d = DateUtils.normalize(d);
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		cal.add(Calendar.DATE, 1);
		cal.add(Calendar.MILLISECOND, -1);
		return cal.getTime();
	}
	
	/**
	 * Loads voyages as departure and arrival pairs, each joined from mt_voyage to its two
	 * mt_port_event rows, and returns a map with one Schedule per requested vessel. The key is the
	 * Integer row id, or null when no vessel is given. ctx takes precedence over useCon, and only
	 * when both are null is a connection opened and closed here.
	 */
	private Map searchVoyages(Port depPort, Port arrPort, Vessel[] vessels, Date startDate, 
		Date endDate, ScheduleFilter filter, ReportContext ctx, Connection useCon) throws DAOException{
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Bounds and the vessel list are cleaned before the WHERE clause is built. The null checks
		// below, the binds and the descriptions therefore all see the same values.
		startDate = fixupStartDate(startDate);
		endDate = fixupEndDate(endDate);
		vessels = fixVesselList(vessels);
		
		Map scheduleMap = new HashMap();
		
		// build where class
		StringBuffer where = new StringBuffer();
		where.append(" ");
		// Each optional clause begins with " and" so it can follow the fixed join conditions. A
		// voyage matches when it departs no later than the end and arrives no earlier than the
		// start. For example, a voyage departing on day 4 and arriving on day 9 is found for a
		// window of days 6 to 12.
		if(endDate != null)
			where.append(" and dep.date_time <= to_date(?, ?) ");
		if(startDate != null)
			where.append(" and arr.date_time >= to_date(?, ?) ");
		if(depPort != null)
			where.append(" and dep.port_id = ?");
		if(arrPort != null)
			where.append(" and arr.port_id = ?");
	
		/*
		 * A null filter applies no restrictions
		 */ 
		if(filter != null){
			// With web-or-pro-forma required, the operational and bookable checks still apply. The
			// individual web and pro-forma checks are replaced by one condition accepting either.
			// Otherwise each of the four flags is checked on its own: "required" adds = 'Y' and
			// "not allowed" adds = 'N'. Setting both for one flag matches no voyage.
			if(filter.isWebOrProFormaRequired()){
				if(filter.isOperationalRequired())
					where.append(" and v.is_ops_port = 'Y'");
				if(!filter.isOperationalAllowed())
				    where.append(" and v.is_ops_port = 'N'");
				if(filter.isBookableRequired())
					where.append(" and v.is_book_port = 'Y'");
				if(!filter.isBookableAllowed())
				    where.append(" and v.is_book_port = 'N'");
				
				where.append(" and (v.is_proforma_port = 'Y' or v.is_web_book_port = 'Y') ");
			}else{
				if(filter.isOperationalRequired())
					where.append(" and v.is_ops_port = 'Y'");
				if(!filter.isOperationalAllowed())
				    where.append(" and v.is_ops_port = 'N'");
				if(filter.isBookableRequired())
					where.append(" and v.is_book_port = 'Y'");
				if(!filter.isBookableAllowed())
				    where.append(" and v.is_book_port = 'N'");
				if(filter.isWebBookableRequired())
					where.append(" and v.is_web_book_port = 'Y'");
				if(!filter.isWebBookableAllowed())
				    where.append(" and v.is_web_book_port = 'N'");
				if(filter.isProFormaRequired())
					where.append(" and v.is_proforma_port = 'Y'");
				if(!filter.isProFormaAllowed())
				    where.append(" and v.is_proforma_port = 'N'");
			}
		}
		
		
		// One placeholder per vessel, so three vessels give "in (?,?,?)". The order of the appends
		// above (end date, start date, departure port, arrival port, vessels) is the order the
		// binds below must follow.
		if(vessels.length > 0){
			where.append(" and v.vessel_id in (");
			for(int i = 0; i < vessels.length; i++){
				if(i != 0) where.append(","); 
				where.append("?");
			}
			where.append(") ");
		}
		
		
		// build main select
		// build sql
		String sql = "select v.voyage_id, v.number_code, v.direction, "
			+ "v.is_ops_port, v.is_book_port, v.is_web_book_port, "
			+ "v.is_proforma_port, v.created_by, v.create_date, "
			+ "v.modified_by, v.modified_date, v.vessel_id, "
			+ "dep.port_event_id, dep.port_id, dep.vessel_id, "
			+ "dep.date_time, dep.event_type_code, "
			+ "dep.port_event_status_code, dep.trade_route_code, "
			+ "dep.public_note, dep.private_note, dep.created_by, "
			+ "dep.create_date, dep.modified_by, dep.modified_date, "
			+ "dep.berth_id, dep.vessel_position, dep.terminal_id, "
			+ "dep.is_virtual, "
			+ "arr.port_event_id, arr.port_id, arr.vessel_id, "
			+ "arr.date_time, arr.event_type_code, "
			+ "arr.port_event_status_code, arr.trade_route_code, "
			+ "arr.public_note, arr.private_note, arr.created_by, "
			+ "arr.create_date, arr.modified_by, arr.modified_date, "
			+ "arr.berth_id, arr.vessel_position, arr.terminal_id, "
			+ "arr.is_virtual " 
			+ " from mt_voyage v, mt_port_event dep, mt_port_event arr "
			+ "where dep.port_event_id = v.departure_port_event_id " 
			+ "   and dep.event_type_code = 'D' "
			+ "   and dep.vessel_id = v.vessel_id "
			+ "   and arr.port_event_id = v.arrival_port_event_id " 
			+ "   and arr.event_type_code = 'A' "
			+ "   and arr.vessel_id = v.vessel_id " 
			+ where.toString() 
			+ " order by v.vessel_id, dep.date_time";
		// Everything from connection choice to row parsing sits inside one try, so the finally
		// block releases the result set and statement on every path.
		try {
			
			// A report context wins over useCon. Only when both are null does this method open its
			// own connection, and only then does the finally block close it.
			if(useCon == null && ctx == null){
				con = getConnection("jdbc/fssDB");
			}else if(ctx != null){
				con = ctx.getReportContextDAO().getConnection();
			}else{
				con = useCon;
			}
			
			ps = con.prepareStatement(sql);
			// Rows are fetched 500 at a time, which reduces round trips for schedules covering
			// many voyages.
			ps.setFetchSize(500);
			int col = 1;
			if(endDate != null){
				// The date is sent as text and parsed by Oracle's to_date with the mask bound in
				// the next position. The layout produced by getTimestampString must therefore
				// match that mask.
				ps.setString(col++, getTimestampString(endDate));
				ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
			}
			if(startDate != null){
				ps.setString(col++, getTimestampString(startDate));
				ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
			}
			if(depPort != null){
				ps.setInt(col++, depPort.getRowID());
			}
			if(arrPort != null){
				ps.setInt(col++, arrPort.getRowID());
			}
			// Schedules are created before the query runs, so a vessel with no matching voyages
			// still appears in the map with an empty schedule. Without vessels, the one schedule
			// carries a null vessel.
			if(vessels.length == 0){
				Schedule sched = this.initVoyageSchedule(depPort, arrPort, null, startDate, endDate);
				scheduleMap.put(null, sched);
			}else{
				for(int i = 0; i < vessels.length; i++){
					Schedule sched = this.initVoyageSchedule(depPort, arrPort, vessels[i], startDate, endDate);
					scheduleMap.put(new Integer(vessels[i].getRowID()), sched);
					// Binding inside the same loop that creates the schedules keeps the
					// placeholder positions aligned with the IN list, since both walk the same
					// cleaned array in order.
					ps.setInt(col++, vessels[i].getRowID());
				}
			}
			
			long startTime = System.currentTimeMillis();
			rs = ps.executeQuery();
			long searchTime = System.currentTimeMillis();
			PortEvent event = null;
			int rowCount = 0;
			// Each row is one voyage with its departure and arrival. The index i advances in
			// exactly the select-list order, so adding or moving a selected column needs the same
			// change in these reads.
			while(rs.next()){
				rowCount++;
				int i = 1;
				// voyage info
				int vRowID = rs.getInt(i++);
				int vNumber = rs.getInt(i++);
				String vDir = rs.getString(i++);
				boolean vOperational = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vWebBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vProForma = "Y".equalsIgnoreCase(rs.getString(i++));
				String vCreator = rs.getString(i++);
				Date vCreateDate = rs.getTimestamp(i++);
				String vModifier = rs.getString(i++);
				Date vModifiedDate = rs.getTimestamp(i++);
				int vesselID = rs.getInt(i++);
				VoyageID vid = new VoyageID(vNumber, vDir);
				AuditTrail vAuditTrail = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
				Voyage voyage = new Voyage(vRowID, vid, vOperational, vBooking, vWebBooking, vProForma, vAuditTrail);
				
				// departure event info
				int dRowId = rs.getInt(i++);
				int dPortId = rs.getInt(i++);
				int dVesselId = rs.getInt(i++);
				Date dTime = rs.getTimestamp(i++);
				String eventCode = rs.getString(i++);
				String dStatusCode = rs.getString(i++);
				String dTradeCode = rs.getString(i++);
				String dPublicNote = rs.getString(i++);
				String dPrivateNote = rs.getString(i++);
				String dCreator = rs.getString(i++);
				Date dCreateDate = rs.getTimestamp(i++);
				String dModifier = rs.getString(i++);
				Date dModifiedDate = rs.getTimestamp(i++);
				int dBerthID = rs.getInt(i++);
				String dVesselPosition = rs.getString(i++);
				int dTerminalID = rs.getInt(i++);
				boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				Port dPort = Port.getPortByRowID(dPortId);
				// getInt returns 0 for SQL NULL. A missing terminal or berth id therefore becomes
				// null instead of a lookup of id 0.
				Terminal dTerminal = (dTerminalID <= 0 ? null : Terminal.getTerminalByRowID(dTerminalID));
				Berth dBerth = (dBerthID <= 0 ? null : Berth.getBerthByRowID(dBerthID));
				Vessel dVessel = Vessel.getVesselByRowID(dVesselId);
				Trade dTrade = Trade.getTrade(dTradeCode);
				PortEventStatus dStatus = PortEventStatus.getPortEventStatus(dStatusCode);
				AuditTrail dAuditTrail = new AuditTrail(dCreator, dCreateDate, dModifier, dModifiedDate);
				
				PortEvent dEvent = new DepartureEvent(dRowId, dPort, dTerminal, dBerth, dVesselPosition, dVessel,
						dTrade, dTime, dStatus, dPublicNote, dPrivateNote, dAuditTrail);
				dEvent.setVirtual(isVirtual);
				dEvent.getVoyages().add(voyage);
				Schedule sched;
				// Rows are routed by the voyage's vessel id. The IN clause limits rows to the
				// requested vessels, so the key is present in the map whenever vessels were given.
				if (vessels.length > 0) {
					sched = (Schedule) scheduleMap.get(new Integer(vesselID));
				} else {
					sched = (Schedule) scheduleMap.get(null);
				}
				// The departure is added before the arrival. Within each schedule, events
				// therefore alternate departure and arrival in departure-time order.
				sched.getPortEvents().add(dEvent);
				
				// arrival event info
				int aRowId = rs.getInt(i++);
				int aPortId = rs.getInt(i++);
				int aVesselId = rs.getInt(i++);
				Date aTime = rs.getTimestamp(i++);
				String eventCode2 = rs.getString(i++);
				String aStatusCode = rs.getString(i++);
				String aTradeCode = rs.getString(i++);
				String aPublicNote = rs.getString(i++);
				String aPrivateNote = rs.getString(i++);
				String aCreator = rs.getString(i++);
				Date aCreateDate = rs.getTimestamp(i++);
				String aModifier = rs.getString(i++);
				Date aModifiedDate = rs.getTimestamp(i++);
				int aBerthID = rs.getInt(i++);
				String aVesselPosition = rs.getString(i++);
				int aTerminalID = rs.getInt(i++);
				isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				Port aPort = Port.getPortByRowID(aPortId);
				Terminal aTerminal = (aTerminalID <= 0 ? null : Terminal.getTerminalByRowID(aTerminalID));
				Berth aBerth = (aBerthID <= 0 ? null : Berth.getBerthByRowID(aBerthID));
				Vessel aVessel = Vessel.getVesselByRowID(aVesselId);
				Trade aTrade = Trade.getTrade(aTradeCode);
				PortEventStatus aStatus = PortEventStatus.getPortEventStatus(aStatusCode);
				AuditTrail aAuditTrail = new AuditTrail(aCreator, aCreateDate, aModifier, aModifiedDate);
				
				
				PortEvent aEvent = new ArrivalEvent(aRowId, aPort, aTerminal, aBerth, aVesselPosition, aVessel,
						aTrade, aTime, aStatus, aPublicNote, aPrivateNote, aAuditTrail);
				aEvent.setVirtual(isVirtual);
				// Both events share one Voyage instance. Every row builds new event objects, even
				// when another row refers to the same port event id.
				aEvent.getVoyages().add(voyage);				
				sched.getPortEvents().add(aEvent);
			}
			long endTime = System.currentTimeMillis();
			
			// The final call on each schedule runs only after every row has been attached,
			// including on schedules that stayed empty.
			for(Iterator i = scheduleMap.entrySet().iterator(); i.hasNext(); ){
				Map.Entry entry = (Map.Entry)i.next();
				Schedule sched = (Schedule)entry.getValue();
				sched.createOriginalSchedule();	
			}
			return scheduleMap;
		}catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while loading a voyage schedule", e);
			// Only the message is carried into the DAOException. The full exception with its stack
			// trace appears only in the error log.
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			// A connection taken from useCon or from the report context belongs to the caller and
			// stays open.
			if(ctx == null && useCon == null){
				closeConnection(con);
			}
		}
		
	}
	
	/**
	 * Returns the latest of the per-vessel earliest operational departures at or after endDate.
	 * The inner query takes each vessel's minimum departure time and the outer query the maximum
	 * of those. For example, earliest departures on day 3 for one vessel and day 7 for another
	 * give day 7. vessels must not be null.
	 */
	public Date getMinOperationalPortDate(Vessel[] vessels, Date endDate, ReportContext ctx, Connection useCon) 
		throws DAOException{
		
		
		// build main select
		// build sql
		StringBuffer buf = new StringBuffer();
		buf.append("select max(min_date) from (");
		buf.append(" select min(dep.date_time) min_date from mt_voyage v, mt_port_event dep ");
		buf.append(" where dep.port_event_id = v.departure_port_event_id ");
		buf.append(" and dep.event_type_code = 'D' ");
		buf.append(" and dep.vessel_id = v.vessel_id ");
		buf.append(" and dep.date_time >= to_date(?, ?) ");
		buf.append(" and v.is_ops_port = 'Y' ");
		String temp = null;
		// An empty vessel array adds no IN clause, so the grouping runs over every vessel with an
		// operational departure in range.
		if(vessels.length > 0){
			buf.append(" and v.vessel_id in (");
			for(int i = 0; i < vessels.length; i++){
				if(i != 0) buf.append(","); 
				temp = temp +","+vessels[i].getRowID();
				buf.append("?");
			}
			buf.append(") ");
		}
		buf.append(" group by v.vessel_id  " );
		buf.append(" ) ");
	
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			if(useCon == null && ctx == null){
				con = getConnection("jdbc/fssDB");
			}else if(ctx != null){
				con = ctx.getReportContextDAO().getConnection();
			}else{
				con = useCon;
			}
			
			ps = con.prepareStatement(buf.toString());
			int col = 1;
			// endDate fills the single to_date pair of the inner query, followed by one vessel row
			// id per IN placeholder, in array order.
			if(endDate != null){
				ps.setString(col++, getTimestampString(endDate));
				ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
			}
			for(int i = 0; i < vessels.length; i++){
				ps.setInt(col++, vessels[i].getRowID());
			}
		
			rs = ps.executeQuery();
			// The outer query aggregates without GROUP BY, so it yields a row even when nothing
			// matches. That case normally reaches the caller as a null returned by getDate, not
			// through this branch.
			if(!rs.next()){
				return null;
			}
			return rs.getDate(1);
			
		}catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			if(ctx == null && useCon == null){
				closeConnection(con);
			}
		}
		
	}
	
	
	/**
	 * Builds an empty voyage-search Schedule that records the search criteria for later reloads in
	 * updateSchedule, along with a readable description.
	 */
	private Schedule initVoyageSchedule(Port depPort, Port arrPort, Vessel vessel, Date startDate, Date endDate){
		// The date pattern comes from the resource bundle key DATE_FullMinusTime and is used only
		// for the description text.
		SimpleDateFormat sdf = new SimpleDateFormat(getDateRB().getString("DATE_FullMinusTime"));
		Schedule sched = new Schedule();
		sched.setVessel(vessel);
		sched.setSearchStart(startDate);
		sched.setSearchEnd(endDate);
		sched.setSearchDeparturePort(depPort);
		sched.setSearchArrivalPort(arrPort);
		// The description reads like "Voyages for <vessel name> from <dep code> to <arr code>
		// (<start> - End)". A missing date shows as "Start" or "End", and with neither date no
		// range is appended.
		String description = "Voyages";
		if(vessel != null){
			description += " for "+vessel.getName();
		}
		if(depPort != null){
			description += " from "+depPort.getCode();
		}
		if(arrPort != null){
			description += " to "+arrPort.getCode();
		}
		if(startDate != null && endDate == null){
			description += " ("+sdf.format(startDate)+" - End)";
		}else if(startDate == null && endDate != null){
			description += " (Start - "+sdf.format(endDate)+")";
		}else if(startDate != null && endDate != null){
			description += " ("+sdf.format(startDate)+" - "+sdf.format(endDate)+")";
		}
		sched.setDescription(description);
		// Voyage schedules get search type 2 here, while the port-call loaders in this class set
		// 1.
		sched.setSearchType(2);
		return sched;
		
	}


	/**
	 * Searches for a port event that spans the start or end date.  If found an array of PortEvent 
	 * objects will be returned (departure and arrival).  This uses the port event id to perform
	 * its search.
	 * @param vessel the vessel we are searching for 
	 * @param startDate spanning start date
	 * @param endDate spanning end date
	 * @param ctx if not null the connection from the report context will be used 
	 * @return the port events found, or null if there is no spanning port call
	 */
	public PortEvent[] findSpanningPortCall(Vessel vessel, Date startDate, Date endDate, ReportContext ctx) throws DAOException{

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Both bounds are normalized before being bound, and both must be non-null for getTime
			// below.
			startDate = DateUtils.normalize(startDate);
			endDate = DateUtils.normalize(endDate);
			if(ctx == null){
				con = this.getConnection("jdbc/fssDB");
			}else{
				con = ctx.getReportContextDAO().getConnection();
			}
			
			// The query pairs an arrival row and a departure row sharing one port_event_id, the
			// two halves of one port call. It keeps the pair when the arrival is before startDate
			// and the departure after endDate, meaning the vessel is in port across the whole
			// range.
			ps = con.prepareStatement("select ae.port_event_id "+
					"  from mt_port_event ae, mt_port_event de "+
					" where ae.event_type_code = 'A' "+
					"   and ae.date_time < ? "+
					"   and de.event_type_code = 'D' "+
					"   and de.date_time > ? "+
					"   and ae.port_event_id = de.port_event_id "+
					"   and ae.vessel_id = ? and de.vessel_id = ?");
			ps.setDate(1, new java.sql.Date(startDate.getTime()));
			ps.setDate(2, new java.sql.Date(endDate.getTime()));
			// The same vessel id is bound for both halves of the port call, so both rows must
			// belong to that vessel.
			ps.setInt(3, vessel.getRowID());
			ps.setInt(4, vessel.getRowID());
			rs = ps.executeQuery();
			// Only the first matching row is used. The query has no ORDER BY, so when several port
			// calls qualify, which one comes first is not fixed.
			if(!rs.next()){
				return null;
			}
			int rowID = rs.getInt(1);
			// The port event id found here is reloaded in full, giving every event row stored
			// under it.
			return this.findPortEventsByRowId(rowID, ctx);
			
		}catch(Exception e){
			throw new DAOException("ScheduleDAO: Exception during select", e);
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			// With a report context, the connection stays open for the context.
			// findPortEventsByRowId runs while this statement is still open, on the same context
			// connection or, when ctx is null, on a second connection it opens itself.
			if(ctx == null){
				closeConnection(con);
			}
		}
	}
	
	
	/**
	 * Searches by port event row id.
	 * @param rowID
	 * @param ctx if not null the connection from the report context will be used
	 * @return A departure event if found otherwise null (goes by port event id)
	 * @throws DAOException
	 */
	public DepartureEvent findDepartureEventByRowId(int rowID, ReportContext ctx) throws DAOException{
		// findPortEventsByRowId returns an empty array, not null, when nothing matches. In that
		// case the loop finds nothing and null is returned.
		PortEvent[] events = this.findPortEventsByRowId(rowID, ctx);
		if(events == null){ 
			return null; 
		}
		// Returns the first departure in date order among the events sharing this id.
		for(int i = 0; i < events.length; i++){
			if(events[i] instanceof DepartureEvent) return (DepartureEvent)events[i];
		}
		return null;		
	}
	
	/**
	 * Mirrors the departure lookup above, returning the first ArrivalEvent in date order, or null
	 * when the id has none.
	 */
	public ArrivalEvent findArrivalEventByRowId(int rowID, ReportContext ctx) throws DAOException{
		PortEvent[] events = this.findPortEventsByRowId(rowID, ctx);
		if(events == null){ 
			return null; 
		}
		for(int i = 0; i < events.length; i++){
			if(events[i] instanceof ArrivalEvent) return (ArrivalEvent)events[i];
		}
		return null;		
	}
	
	
	/**
	 * Searches by port event row id.
	 * @param rowID
	 * @param ctx if not null the connection from the report context will be used
	 * @return An array of Port Event object found (which may contain both departure/arrival events), 
	 * empty if nothing found (goes by port event id)
	 * @throws DAOException
	 */
	public PortEvent[] findPortEventsByRowId(int rowID, ReportContext ctx) throws DAOException{
		// Loads every event row stored under one port_event_id and turns each into an
		// ArrivalEvent, DepartureEvent or ShiftEvent.
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			if(ctx == null){
				con = this.getConnection("jdbc/fssDB");
			}else{
				con = ctx.getReportContextDAO().getConnection();
			}
			// One port call is stored as rows of different event types under one port_event_id, so
			// this can return several rows, ordered by time.
			ps = con.prepareStatement("select pe.event_type_code event_type_code, "+
"       pe.port_id port_id, "+
"       pe.terminal_id terminal_id, "+
"       pe.berth_id berth_id, "+
"       pe.vessel_position vessel_position, "+
"       pe.vessel_id vessel_id, "+
"       pe.trade_route_code trade_route_code, "+
"       pe.date_time date_time, "+
"       pe.port_event_status_code event_status_code, "+
"       pe.public_note public_note, "+
"       pe.private_note private_note, "+
"       pe.created_by created_by, "+
"       pe.create_date create_date, "+
"       pe.modified_by modified_by, "+
"       pe.modified_date modified_date ,pe.is_virtual "+
"  from mt_port_event pe "+ 
" where pe.port_event_id = ? "+
" order by pe.date_time");
			ps.setInt(1, rowID);
			// Few rows are expected per id, so a small fetch size is enough.
			ps.setFetchSize(10);
			rs = ps.executeQuery();
			// Sized for the usual pair of an arrival and a departure per id.
			List events = new ArrayList(2);

			while(rs.next()){
				PortEvent event = null;
				int col = 1;
				String code = rs.getString(col++);
				Port port = Port.getPortByRowID(rs.getInt(col++));
				int termId = rs.getInt(col++);
				Terminal terminal = (termId > 0 ? Terminal.getTerminalByRowID(termId) : null);
				int berthId = rs.getInt(col++);
				Berth berth = (berthId > 0 ? Berth.getBerthByRowID(berthId) : null);
				String vp = rs.getString(col++);
				Vessel vessel = Vessel.getVesselByRowID(rs.getInt(col++));
				String tradeCode = rs.getString(col++);
				// Unlike the bulk loaders, a null trade or status code gives null here instead of
				// a lookup.
				Trade trade = (tradeCode == null ? null : Trade.getTrade(tradeCode));
				Timestamp time = rs.getTimestamp(col++);
				String statusCode = rs.getString(col++);
				PortEventStatus status = (statusCode == null ? null : PortEventStatus.getPortEventStatus(statusCode));
				String publicNote = rs.getString(col++);
				String privateNote = rs.getString(col++);
				// The four audit columns are read inline. Java evaluates arguments left to right,
				// so col advances through created_by, create_date, modified_by and modified_date
				// in order.
				AuditTrail at = new AuditTrail(rs.getString(col++), rs.getTimestamp(col++), rs.getString(col++), rs.getTimestamp(col++));
				boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(col++));

				// Every event gets the row id passed in, since the query selects only rows with
				// that id.
				if("A".equals(code)){
					event = new ArrivalEvent(rowID, port, terminal, berth, vp, vessel, trade, time, status, publicNote,
							privateNote, at);
					event.setVirtual(isVirtual);					
				}else if("D".equals(code)){
					event = new DepartureEvent(rowID, port, terminal, berth, vp, vessel, trade, time, status,
							publicNote, privateNote, at);
					event.setVirtual(isVirtual);
				}else if("S".equals(code)){
					// A shift event is created empty; only its virtual flag is set from the row.
					event = new ShiftEvent();
					event.setVirtual(isVirtual);
				}else{
					// Any other event type code aborts the whole load. The exception is wrapped in
					// a DAOException below.
					throw new IllegalArgumentException("Unknown event type");
				}
				
				if(event != null){
					events.add(event);
				}
			}
			// No rows give an empty array.
			return (PortEvent[])events.toArray(new PortEvent[events.size()]);
		}catch(Exception e){
			throw new DAOException("Error loading port event", e);
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			if(ctx == null){
				closeConnection(con);
			}
		}
	}
	
	
	/**
	 * Loads every arrival and departure of the vessel between the earliest departure and the
	 * latest arrival of the given vessel, voyage and direction, attaching whichever voyages start
	 * or end at each event. Events of other voyages that fall inside that window are included too.
	 */
	public Schedule getScheduleByVvd(String vessCode, String voy, String dir) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		
		// build main select
		// build sql
		String mainQuery = " SELECT  pe.port_event_id port_event_id, pe.port_id port_id, "+
			"         pe.vessel_id vessel_id, pe.date_time date_time, "+
			"         pe.event_type_code event_type_code, "+
			"         pe.port_event_status_code event_status_code, "+
			"         pe.trade_route_code trade_route_code, pe.public_note public_note, "+
			"         pe.private_note private_note, pe.created_by created_by, "+
			"         pe.create_date create_date, pe.modified_by modified_by, "+
			"         pe.modified_date modified_date, pe.berth_id berth_id, "+
			"         pe.vessel_position vessel_position, pe.terminal_id terminal_id, pe.is_virtual, "+
			"         vs.code vessel_code, v.voyage_id voyage_id, "+
			"         v.number_code voyage_number, v.direction voyage_direction, "+
			"         v.is_ops_port voyage_operations, v.is_book_port voyage_booking, "+
			"         v.is_web_book_port voyage_webbooking, "+
			"         v.is_proforma_port voyage_proforma, v.created_by voyage_created_by, "+
			"         v.create_date voyage_create_date, v.modified_by voyage_modified_by, "+
			"         v.modified_date voyage_modified_date, "+
			"         CASE "+
			"            WHEN v.direction = 'W' "+
			"               THEN 1 "+
			"            WHEN v.direction = 'E' "+
			"               THEN 2 "+
			"            WHEN v.direction = 'S' "+
			"               THEN 3 "+
			"            WHEN v.direction = 'N' "+
			"               THEN 4 "+
			"            ELSE 5 "+
			"         END voyage_direction_sort "+
			"    FROM mt_port_event pe, mz_vessel vs, mt_voyage v "+
			"   WHERE pe.date_time >= "+
			"           (SELECT MIN (pe.date_time) pe_date "+
			"               FROM mt_port_event pe, mt_voyage v "+
			"              WHERE v.vessel_id = (SELECT vess.vessel_id "+
			"                                      FROM mz_vessel vess "+
			"                                     WHERE vess.code = ?) "+
			"                AND v.number_code = ? "+
			"                AND v.direction = ? "+
			"                AND pe.port_event_id = v.departure_port_event_id) "+
			"     AND pe.date_time <= "+
			"            (SELECT MAX (pe.date_time) pe_date "+
			"               FROM mt_port_event pe, mt_voyage v "+
			"              WHERE v.vessel_id = (SELECT vess.vessel_id "+
			"                                      FROM mz_vessel vess "+
			"                                     WHERE vess.code = ?) "+
			"                AND v.number_code = ? "+
			"                AND v.direction = ? "+
			"                AND pe.port_event_id = v.arrival_port_event_id) ";
		
		// The arrival branch outer-joins voyages on their arrival event and the departure branch
		// on their departure event. Events with no voyage still appear, with null voyage columns.
		String aWhere = "     AND pe.event_type_code = 'A' "+
			"     AND pe.port_event_id = v.arrival_port_event_id(+) "+
			"     AND pe.vessel_id = vs.vessel_id "+
			"     AND vs.code = ?  ";
		
		String dWhere = "     AND pe.event_type_code = 'D' "+
			"     AND pe.port_event_id = v.departure_port_event_id(+) "+
			"     AND pe.vessel_id = vs.vessel_id "+
			"     AND vs.code = ?  ";
		
		String orderBy = " ORDER BY vessel_code, "+
			"         vessel_id, "+
			"         date_time, "+
			"         port_event_id, "+
			"         voyage_number DESC, "+
			"         voyage_direction_sort ";
		
		// mainQuery appears once per branch, so its six placeholders repeat. Adding the vessel
		// code of each branch gives fourteen, bound below in text order.
		String sql = mainQuery+aWhere+" union "+mainQuery+dWhere+orderBy;
		
		try {
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(sql);
			// A fetch size of 100 rows per round trip suits the size of one voyage window.
			ps.setFetchSize(100);
			// Positions 1-6 and 8-13 fill the two copies of mainQuery's bounds. Positions 7 and 14
			// are the vessel codes of the arrival and departure branches.
			ps.setString(1,vessCode);
			ps.setString(2,voy);
			ps.setString(3,dir);
			ps.setString(4,vessCode);
			ps.setString(5,voy);
			ps.setString(6,dir);
			ps.setString(7,vessCode);
			ps.setString(8,vessCode);
			ps.setString(9,voy);
			ps.setString(10,dir);
			ps.setString(11,vessCode);
			ps.setString(12,voy);
			ps.setString(13,dir);
			ps.setString(14,vessCode);
			
			rs = ps.executeQuery();
			
			Schedule sched = new Schedule();
			
			// The Vessel object is looked up with the code uppercased, while the query binds the
			// code exactly as given.
			Vessel vessel = Vessel.getVesselByCode(vessCode.toUpperCase());
			sched.setVessel(vessel);
			sched.setSearchStart(null);
			sched.setSearchEnd(null);
			SimpleDateFormat sdf = new SimpleDateFormat(getDateRB().getString("DATE_FullMinusTime"));
			String description = "";
			if(vessel != null){
				description = vessel.getName();
			}
			sched.setDescription(description);
			// Port-call results carry search type 1, the same value searchPortCalls and
			// searchPortCallsByVVD set.
			sched.setSearchType(1);
			
			PortEvent event = null;
			// Rows arrive ordered by vessel, time, event id, voyage number descending and
			// direction sort. Events are collected per vessel and flushed whenever the vessel id
			// changes.
			int prevVesselId = -1;
			LinkedList vesselPortEvents = null;
			while(rs.next()){
				int i = 1;
				int rowID = rs.getInt(i++);
				int portId = rs.getInt(i++);
				int vesselId = rs.getInt(i++);
				Date time = rs.getTimestamp(i++);
				String eventType = rs.getString(i++);
				String statusCode = rs.getString(i++);
				String tradeCode = rs.getString(i++);
				String publicNote = rs.getString(i++);
				String privateNote = rs.getString(i++);
				String creator = rs.getString(i++);
				Date createDate = rs.getTimestamp(i++);
				String modifier = rs.getString(i++);
				Date modifiedDate = rs.getTimestamp(i++);
				int berthID = rs.getInt(i++);
				String vesselPosition = rs.getString(i++);
				int terminalID = rs.getInt(i++);
				boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				String vesselCode = rs.getString(i++);
				
				int voyageId = rs.getInt(i++);
				int voyageNum = rs.getInt(i++);
				String voyageDir = rs.getString(i++);
				boolean operational = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean booking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean webBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean proForma = "Y".equalsIgnoreCase(rs.getString(i++));
				String vCreator = rs.getString(i++);
				Date vCreateDate = rs.getTimestamp(i++);
				String vModifier = rs.getString(i++);
				Date vModifiedDate = rs.getTimestamp(i++);
				int direction = rs.getInt(i++);
				
				// if vessel id change new list
				if(prevVesselId != vesselId){
					// Before a new vessel's list starts, the previous list is trimmed by
					// cleanupPortCallList and appended only if anything remains.
					if(vesselPortEvents != null){
						cleanupPortCallList(vesselPortEvents);
						if(vesselPortEvents.size() > 0) sched.getPortEvents().addAll(vesselPortEvents);
					}
					vesselPortEvents = new LinkedList();
					prevVesselId = vesselId;
				}
	
				// create new PortEvent	of the port event row id changed
				if(event == null || !event.getCode().equals(eventType) || event.getRowID() != rowID){
					Port port = Port.getPortByRowID(portId);
					Terminal term = (terminalID <= 0 ? null : Terminal.getTerminalByRowID(terminalID));
					Berth berth = (berthID <= 0 ? null : Berth.getBerthByRowID(berthID));
					Vessel vess = Vessel.getVesselByRowID(vesselId);
					Trade trade = Trade.getTrade(tradeCode);
					PortEventStatus status = PortEventStatus.getPortEventStatus(statusCode);
					AuditTrail at = new AuditTrail(creator, createDate, modifier, modifiedDate);
					
					if("A".equalsIgnoreCase(eventType)){
						event = new ArrivalEvent(rowID, port, term, berth, vesselPosition, vess, trade, time, status, publicNote, 
								privateNote, at);
					}else if("D".equalsIgnoreCase(eventType)){
						event = new DepartureEvent(rowID, port, term, berth, vesselPosition, vess, trade, time, status, publicNote, 
								privateNote, at);
					}else if("S".equalsIgnoreCase(eventType)){
						event = new ShiftEvent();
					}else{
						throw new Exception("Unknown event type found: "+eventType);
					}
					event.setVirtual(isVirtual);
					vesselPortEvents.add(event);
				}
				
				// have a voyage row id? then create a voyage object 
				if(voyageId > 0){
					VoyageID vid = new VoyageID(voyageNum, voyageDir);
					AuditTrail voyageAt = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
					Voyage voyage = new Voyage(voyageId, vid, operational, booking, webBooking, proForma, voyageAt);
					event.getVoyages().add(voyage);
				}
			}
			

			// The last vessel's list is flushed after the loop, because the vessel-change check
			// above runs only when another row follows.
			if(vesselPortEvents != null){
				cleanupPortCallList(vesselPortEvents);
				if(vesselPortEvents.size() > 0) sched.getPortEvents().addAll(vesselPortEvents);
			}
			sched.createOriginalSchedule();	
			return sched;
		}catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while loading a schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while loading a schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
	}
	
	/**
	 * This searches for both arrivals and departures and then associates
	 * voyages to the arrivales and departures that have the departure/arrival
	 * event.
	 */
	private Schedule searchPortCalls(Vessel vessel, Port p, String vesselOperator, Date startDate, Date endDate,
			ScheduleFilter filter, Connection useCon) throws DAOException {

		// Passing false leaves status codes exactly as stored.
		return this.searchPortCalls(vessel, p, vesselOperator, startDate, endDate, filter, useCon, false);
	}
	
	/**
	 * Loads port calls for any mix of vessel, port, operator, date range and filter as one
	 * Schedule. Rows from three UNION branches are merged into events that hold their voyages,
	 * then trimmed per vessel. A supplied connection is used and left open; otherwise one is
	 * opened and closed here.
	 */
	private Schedule searchPortCalls(Vessel vessel, Port p, String vesselOperator, Date startDate, Date endDate,
			ScheduleFilter filter, Connection useCon, boolean convert2AcetsStatusCode) throws DAOException {
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Both bounds are cleaned before the clauses are built, so the same values drive the SQL
		// text, the binds and the description.
		startDate = fixupStartDate(startDate);
		endDate = fixupEndDate(endDate);
		
		// build main select
		// build sql
		String commonFields = "pe.port_event_id port_event_id, pe.port_id port_id, "+
			"pe.vessel_id vessel_id, pe.date_time date_time, "+
			"pe.event_type_code event_type_code, "+
			"pe.port_event_status_code event_status_code, "+
			"pe.trade_route_code trade_route_code, pe.public_note public_note, "+
			"pe.private_note private_note, pe.created_by created_by, "+
			"pe.create_date create_date, pe.modified_by modified_by, "+
			"pe.modified_date modified_date, pe.berth_id berth_id, "+
			"pe.vessel_position vessel_position, pe.terminal_id terminal_id, pe.is_virtual, "+
			"vs.code vessel_code";
		
	
		String voyageFields = "v.voyage_id voyage_id, "+
			"v.number_code voyage_number, v.direction voyage_direction, "+
			"v.is_ops_port voyage_operations, v.is_book_port voyage_booking, "+
			"v.is_web_book_port voyage_webbooking, "+
			"v.is_proforma_port voyage_proforma, v.created_by voyage_created_by, "+
			"v.create_date voyage_create_date, v.modified_by voyage_modified_by, "+
			"v.modified_date voyage_modified_date, "+
			"case   when v.direction = 'W' then 1   when v.direction = 'E' then 2 "+
			"  when v.direction = 'S' then 3   when v.direction = 'N' then 4   else 5 end "+
			"voyage_direction_sort";
	
		// The third branch has no voyage table, so typed NULL columns fill the voyage positions.
		// UNION requires matching column counts and compatible types in every branch.
		String otherFields = "TO_NUMBER(null) voyage_id, "+
		"TO_CHAR(null) voyage_number, TO_CHAR(null) voyage_direction, "+
		"TO_CHAR(null) voyage_operations, TO_CHAR(null) voyage_booking, "+
		"TO_CHAR(null) voyage_webbooking, "+
		"TO_CHAR(null) voyage_proforma, TO_CHAR(null) voyage_created_by, "+
		"CAST(null AS DATE) voyage_create_date, TO_CHAR(null) voyage_modified_by, "+
		"CAST(null AS DATE) voyage_modified_date, "+
		"TO_NUMBER(null) voyage_direction_sort";	

		// The arrival and departure branches include mt_voyage for the outer join. The third
		// branch reads only events and vessels.
		String adFrom ="mt_port_event pe, mz_vessel vs, mt_voyage v ";
		String oFrom = "mt_port_event pe, mz_vessel vs ";
		
		String aJoin = "pe.event_type_code = 'A' and pe.port_event_id = v.arrival_port_event_id(+) and pe.vessel_id = vs.vessel_id ";
		String dJoin = "pe.event_type_code = 'D' and pe.port_event_id = v.departure_port_event_id(+) and pe.vessel_id = vs.vessel_id ";
		// Events whose type is neither arrival nor departure come through the third branch,
		// without voyages.
		String oJoin = "pe.event_type_code <> 'A' and pe.event_type_code <> 'D' and pe.vessel_id = vs.vessel_id ";
		
		// build where class
		String where = " ";
		// Each clause ends with "and" so it chains into the join text appended after it. The
		// append order (start, end, vessel, port, operator) must match addPortCallWhereClause.
		if(startDate != null){
			where = where + "pe.date_time >= to_date(?, ?) and ";
		}
		if(endDate != null){
			where = where + "pe.date_time <= to_date(?, ?) and ";
		}
		if(vessel != null){
			where = where + "pe.vessel_id = ? and ";
		}
		if(p != null){
			where = where + "pe.port_id = ? and ";
		}
		if(vesselOperator != null && !"".equals(vesselOperator)){
			where = where + "vs.OPERATOR = ? and ";
		}
		String aWhere = " ";
		// The filter applies to the arrival and departure branches only. Its conditions compare
		// columns of the outer-joined voyage, so they also drop arrivals and departures that have
		// no voyage, whose voyage columns are null.
		if(filter != null){
			if(filter.isWebOrProFormaRequired()){
				if(filter.isOperationalRequired())
					aWhere = aWhere + " v.is_ops_port = 'Y' and ";
				if(!filter.isOperationalAllowed())
				    aWhere = aWhere + "  v.is_ops_port = 'N' and ";
				if(filter.isBookableRequired())
					aWhere = aWhere + "  v.is_book_port = 'Y' and ";
				if(!filter.isBookableAllowed())
				    aWhere = aWhere + "  v.is_book_port = 'N' and ";
				
				aWhere = aWhere + "  (v.is_proforma_port = 'Y' or v.is_web_book_port = 'Y')  and ";
			}else{
				if(filter.isOperationalRequired())
					aWhere = aWhere + "  v.is_ops_port = 'Y' and ";
				if(!filter.isOperationalAllowed())
				    aWhere = aWhere + "  v.is_ops_port = 'N' and ";
				if(filter.isBookableRequired())
					aWhere = aWhere + "  v.is_book_port = 'Y' and ";
				if(!filter.isBookableAllowed())
				    aWhere = aWhere + "  v.is_book_port = 'N' and ";
				if(filter.isWebBookableRequired())
					aWhere = aWhere + "  v.is_web_book_port = 'Y' and ";
				if(!filter.isWebBookableAllowed())
				    aWhere = aWhere + "  v.is_web_book_port = 'N' and ";
				if(filter.isProFormaRequired())
					aWhere = aWhere + "  v.is_proforma_port = 'Y' and ";
				if(!filter.isProFormaAllowed())
				    aWhere = aWhere + "  v.is_proforma_port = 'N' and ";
			}
		}
		
		// The departure branch reuses the arrival filter text. The third branch gets none, so its
		// events are never filtered.
		String dWhere = aWhere;
		String oWhere = " ";
		
		
		// ORDER BY groups rows per vessel in time order and, within one event, lists its voyages
		// by number descending and then by direction sort.
		String sql = " SELECT "+commonFields+", "+voyageFields+"   FROM "+adFrom+
			"  WHERE "+where+aWhere+aJoin+" UNION SELECT "+commonFields+", "+
			voyageFields+"   FROM "+adFrom+
			"  WHERE "+where+dWhere+dJoin+" UNION SELECT "+commonFields+", "+
			otherFields+"   FROM "+oFrom+
			"  WHERE "+where+oWhere+oJoin+" ORDER BY "+
			"   vessel_code, vessel_id, date_time, port_event_id, "+
			"   voyage_number desc, voyage_direction_sort ";
	
		try {
			if(useCon == null){
				con = getConnection("jdbc/fssDB");
			}else{
				con = useCon;
			}
			
			ps = con.prepareStatement(sql);
			ps.setFetchSize(100);
			int col = 1;
			// The common WHERE clause appears once per UNION branch, so its parameters are bound
			// three times. For example, a start date and a vessel give three positions per branch:
			// 1-3, 4-6 and 7-9.
			col = addPortCallWhereClause(startDate, endDate, vessel, p, vesselOperator, ps, col);
			col = addPortCallWhereClause(startDate, endDate, vessel, p, vesselOperator, ps, col);
			col = addPortCallWhereClause(startDate, endDate, vessel, p, vesselOperator, ps, col);
			rs = ps.executeQuery();
			
			// The schedule records the vessel and the cleaned bounds as its search criteria, so
			// updateSchedule can reload the same vessel later.
			Schedule sched = new Schedule();
			
			sched.setVessel(vessel);
			sched.setSearchStart(startDate);
			sched.setSearchEnd(endDate);
			SimpleDateFormat sdf = new SimpleDateFormat(getDateRB().getString("DATE_FullMinusTime"));
			String description = "";
			if(vessel != null){
				description = vessel.getName();
			}
			// The description is the vessel name (empty without a vessel) plus the range, with
			// "Start" or "End" standing for a missing bound.
			if(startDate != null && endDate == null){
				description += " ("+sdf.format(startDate)+" - End)";
			}else if(startDate == null && endDate != null){
				description += " (Start - "+sdf.format(endDate)+")";
			}else if(startDate != null && endDate != null){
				description += " ("+sdf.format(startDate)+" - "+sdf.format(endDate)+")";
			}
			sched.setDescription(description);
			sched.setSearchType(1);
			
			PortEvent event = null;
			int prevVesselId = -1;
			LinkedList vesselPortEvents = null;
			while(rs.next()){
				int i = 1;
				int rowID = rs.getInt(i++);
				int portId = rs.getInt(i++);
				int vesselId = rs.getInt(i++);
				Date time = rs.getTimestamp(i++);
				String eventType = rs.getString(i++);
				// Whichever branch runs, exactly one column is read, keeping i aligned with the
				// select list.
				String statusCode = (convert2AcetsStatusCode ? convert2AcetsStatusCode(rs.getString(i++)) 
					: rs.getString(i++));
				String tradeCode = rs.getString(i++);
				String publicNote = rs.getString(i++);
				String privateNote = rs.getString(i++);
				String creator = rs.getString(i++);
				Date createDate = rs.getTimestamp(i++);
				String modifier = rs.getString(i++);
				Date modifiedDate = rs.getTimestamp(i++);
				int berthID = rs.getInt(i++);
				String vesselPosition = rs.getString(i++);
				int terminalID = rs.getInt(i++);
				boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				String vesselCode = rs.getString(i++);
				
				int voyageId = rs.getInt(i++);
				int voyageNum = rs.getInt(i++);
				String voyageDir = rs.getString(i++);
				boolean operational = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean booking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean webBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean proForma = "Y".equalsIgnoreCase(rs.getString(i++));
				String vCreator = rs.getString(i++);
				Date vCreateDate = rs.getTimestamp(i++);
				String vModifier = rs.getString(i++);
				Date vModifiedDate = rs.getTimestamp(i++);
				int direction = rs.getInt(i++);
				
				// if vessel id change new list
				if(prevVesselId != vesselId){
					if(vesselPortEvents != null){
						cleanupPortCallList(vesselPortEvents);
						if(vesselPortEvents.size() > 0) sched.getPortEvents().addAll(vesselPortEvents);
					}
					vesselPortEvents = new LinkedList();
					prevVesselId = vesselId;
				}
	
				// create new PortEvent	of the port event row id changed
				if(event == null || !event.getCode().equals(eventType) || event.getRowID() != rowID){
					Port port = Port.getPortByRowID(portId);
					Terminal term = (terminalID <= 0 ? null : Terminal.getTerminalByRowID(terminalID));
					Berth berth = (berthID <= 0 ? null : Berth.getBerthByRowID(berthID));
					Vessel vess = Vessel.getVesselByRowID(vesselId);
					Trade trade = Trade.getTrade(tradeCode);
					PortEventStatus status = PortEventStatus.getPortEventStatus(statusCode);
					AuditTrail at = new AuditTrail(creator, createDate, modifier, modifiedDate);
					
					if("A".equalsIgnoreCase(eventType)){
						event = new ArrivalEvent(rowID, port, term, berth, vesselPosition, vess, trade, time, status, publicNote, 
								privateNote, at);
					}else if("D".equalsIgnoreCase(eventType)){
						event = new DepartureEvent(rowID, port, term, berth, vesselPosition, vess, trade, time, status, publicNote, 
								privateNote, at);
					}else if("S".equalsIgnoreCase(eventType)){
						event = new ShiftEvent();
					}else{
						throw new Exception("Unknown event type found: "+eventType);
					}
					event.setVirtual(isVirtual);
					vesselPortEvents.add(event);
				}
					
				// have a voyage row id? then create a voyage object 
				if(voyageId > 0){
					VoyageID vid = new VoyageID(voyageNum, voyageDir);
					AuditTrail voyageAt = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
					Voyage voyage = new Voyage(voyageId, vid, operational, booking, webBooking, proForma, voyageAt);
					event.getVoyages().add(voyage);
				}
			}
			
	
			// Flushes and trims the final vessel's list, which the vessel-change check inside the
			// loop never reaches.
			if(vesselPortEvents != null){
				cleanupPortCallList(vesselPortEvents);
				if(vesselPortEvents.size() > 0) sched.getPortEvents().addAll(vesselPortEvents);
			}
		
			return sched;
		}catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while loading a schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while loading a schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			if(useCon == null){
				closeConnection(con);
			}
		}
	}
	
	/**
	 * Trims one vessel's event list so it starts with an arrival and ends with a departure; events
	 * between them stay. For example, [D, A, S, D, A] becomes [A, S, D]. A list where no departure
	 * follows the first arrival ends up empty.
	 */
	private void cleanupPortCallList(LinkedList portEvents){
	
		// remove leading events that are not arrivals
		while(portEvents.size() > 0 && !(portEvents.getFirst() instanceof ArrivalEvent)){
			PortEvent event = (PortEvent)portEvents.removeFirst();
		}
		
		// remove trailing events that are not departures
		while(portEvents.size() > 0 && !(portEvents.getLast() instanceof DepartureEvent)){
			PortEvent event = (PortEvent)portEvents.removeLast();
		}
		
	}
	
	/**
	 * Binds parameters in the order the WHERE clauses are appended: start, end, vessel, port,
	 * operator. Each date takes two positions, one for the value and one for the to_date mask.
	 * Returns the next free position so calls can be chained once per UNION branch.
	 */
	private int addPortCallWhereClause(Date startDate, Date endDate, Vessel vessel, Port p, String vesselOperator, 
			PreparedStatement ps, int column) throws SQLException {
		
		if(startDate != null){ ps.setString(column++, getTimestampString(startDate)); ps.setString(column++, "dd-mon-yyyy hh:mi:ss am"); }
		if(endDate != null){ ps.setString(column++, getTimestampString(endDate)); ps.setString(column++, "dd-mon-yyyy hh:mi:ss am"); }
		if(vessel != null){ ps.setInt(column++, (vessel.getRowID())); }
		if(p != null){ ps.setInt(column++, p.getRowID()); }
		// A null or empty operator binds nothing, matching the condition that was left out.
		if(vesselOperator != null && !"".equals(vesselOperator)){ ps.setString(column++, vesselOperator); }
		return column;
	}
	
	/**
	 * Runs the stored procedure on its own FSS connection. Any failure is logged and rethrown as a
	 * DAOException with its cause; whether changes persist depends on the connection's auto-commit
	 * setting, which this method leaves unchanged.
	 */
	public void notifyVinsight() throws DAOException {
		Connection con = null;
		CallableStatement cs = null;
		cat.info("notivyVinsight without dbLink");
		try{
			con = getConnection("jdbc/fssDB");
			cs = con.prepareCall("{call MT_OWNER.VESSEL_INTERFACE_PKG.vessel_interface_process }");
			cs.execute();
			cat.info("successfully notified Vinsight");
			
		}catch(Exception e){
			cat.error("Error notifying vinsight of changes", e);
			throw new DAOException("Error notifying vinsight of changes", e);
		}finally{
			closeStatement(cs);
			closeConnection(con);
		}
	}
	
	
	/**
	 * Writes one transaction as indented XML at fatal level. Any failure is logged at error level
	 * and swallowed, so the caller's loop goes on to dump the remaining transactions.
	 */
	private void dumpTransaction(Transaction tx) {
		
		StringWriter sw = null;
		try{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(tx.saveToXml(doc));
	
			// Use a Transformer for output
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		 	
			sw = new StringWriter();
		 
			// add a new line to make the output easier to read
			sw.write("\n");
			
			// build output
		    StreamResult result = new StreamResult(sw);
		    DOMSource source = new DOMSource(doc);
		    transformer.transform(source, result);	
			
		    
		    StringBuffer buf = sw.getBuffer();
		    cat.fatal(buf.toString());
		}catch(Throwable t){
			cat.error("Error generating xml for transaction dump", t);
		}
		
	}

	
	
	
	/**
	 * Finds the latest operational voyage departing this vessel at or before the given bean's
	 * departure time. Returns a new bean holding a copy of the given arrival, plus that voyage and
	 * its departure. With no match, only the copied arrival is set. The vessel comes from the
	 * bean's arrival, which must not be null.
	 */
	public VoyageViewBean fixOpSched( VoyageViewBean nonOpBean) throws DAOException{
		
		VoyageViewBean newBean = new VoyageViewBean();
		
		Vessel vess = nonOpBean.getArrival().getVessel();
		
		
		// build where class
		StringBuffer sql = new StringBuffer();
		// Only voyages flagged operational for this vessel are considered, joined to their
		// departure events.
		sql.append(" SELECT  V.VOYAGE_ID,V.NUMBER_CODE, V.DIRECTION, V.IS_OPS_PORT, " +
				" V.IS_BOOK_PORT, V.IS_WEB_BOOK_PORT, V.IS_PROFORMA_PORT, " +
				" V.CREATED_BY, V.CREATE_DATE, V.MODIFIED_BY, V.MODIFIED_DATE, " +
				" V.VESSEL_ID, DEP.PORT_EVENT_ID, DEP.PORT_ID, DEP.VESSEL_ID, DEP.DATE_TIME, " +
				" DEP.EVENT_TYPE_CODE, DEP.PORT_EVENT_STATUS_CODE, DEP.TRADE_ROUTE_CODE, " +
				" DEP.PUBLIC_NOTE, DEP.PRIVATE_NOTE, DEP.CREATED_BY, DEP.CREATE_DATE, " +
				" DEP.MODIFIED_BY, DEP.MODIFIED_DATE, DEP.BERTH_ID, DEP.VESSEL_POSITION, " +
				" DEP.TERMINAL_ID,  DEP.IS_VIRTUAL " +
				" FROM MT_VOYAGE V,MT_PORT_EVENT DEP " +
				" WHERE DEP.PORT_EVENT_ID = V.DEPARTURE_PORT_EVENT_ID "); 
		sql.append(" AND DEP.EVENT_TYPE_CODE = 'D' ");
		sql.append(" AND DEP.VESSEL_ID = V.VESSEL_ID ");
		// The bean's departure time is the upper bound. Descending order makes the first row the
		// nearest departure at or before it.
		sql.append(" AND DEP.DATE_TIME <= TO_DATE(?, ?) ");
		sql.append(" AND V.VESSEL_ID = ? AND V.IS_OPS_PORT = 'Y' "); 
		sql.append(" ORDER BY DEP.DATE_TIME DESC "); 
		
		// set the arrival event
		newBean.setArrival((ArrivalEvent) nonOpBean.getArrival().makeCopy());
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List voyages = new ArrayList();
		try {
			
			// Always opens and closes its own FSS connection.
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(sql.toString());
			ps.setFetchSize(500);
			int col = 1;
			// The departure time is sent as text for to_date with the mask in the next position,
			// the same scheme as the searches.
			ps.setString(col++, getTimestampString(nonOpBean.getDeparture().getTime()));
			ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
			ps.setInt(col++, vess.getRowID());
			rs = ps.executeQuery();
			int rowCount = 0;
			// ---------
			// build initial voyage and port events
			// ---------
			
			if(!rs.next()) return newBean;
			// The arrival copy is set again once a row exists; the bean keeps the copied arrival
			// either way.
			newBean.setArrival((ArrivalEvent) nonOpBean.getArrival().makeCopy());
			rowCount++;
			int i = 1;
			// voyage info
			int vRowID = rs.getInt(i++);
			int vNumber = rs.getInt(i++);
			String vDir = rs.getString(i++);
			boolean vOperational = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vBooking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vWebBooking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vProForma = "Y".equalsIgnoreCase(rs.getString(i++));
			String vCreator = rs.getString(i++);
			Date vCreateDate = rs.getTimestamp(i++);
			String vModifier = rs.getString(i++);
			Date vModifiedDate = rs.getTimestamp(i++);
			int vesselID = rs.getInt(i++);
			VoyageID vid = new VoyageID(vNumber, vDir);
			AuditTrail vAuditTrail = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
			Voyage voyage = new Voyage(vRowID, vid, vOperational, vBooking, vWebBooking, vProForma, vAuditTrail);
			// Only the first row is read. Its voyage and departure become the bean's voyage and
			// departure.
			newBean.setVoyage(voyage);
			
			// departure event info
			int dRowId = rs.getInt(i++);
			int dPortId = rs.getInt(i++);
			int dVesselId = rs.getInt(i++);
			Date dTime = rs.getTimestamp(i++);
			String eventCode2 = rs.getString(i++);
			String dStatusCode = rs.getString(i++);
			String dTradeCode = rs.getString(i++);
			String dPublicNote = rs.getString(i++);
			String dPrivateNote = rs.getString(i++);
			String dCreator = rs.getString(i++);
			Date dCreateDate = rs.getTimestamp(i++);
			String dModifier = rs.getString(i++);
			Date dModifiedDate = rs.getTimestamp(i++);
			int dBerthID = rs.getInt(i++);
			String dVesselPosition = rs.getString(i++);
			int dTerminalID = rs.getInt(i++);
			boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
			Port dPort = Port.getPortByRowID(dPortId);
			Terminal dTerminal = (dTerminalID <= 0 ? null : Terminal.getTerminalByRowID(dTerminalID));
			Berth dBerth = (dBerthID <= 0 ? null : Berth.getBerthByRowID(dBerthID));
			Vessel dVessel = Vessel.getVesselByRowID(dVesselId);
			Trade dTrade = Trade.getTrade(dTradeCode);
			PortEventStatus dStatus = PortEventStatus.getPortEventStatus(dStatusCode);
			AuditTrail dAuditTrail = new AuditTrail(dCreator, dCreateDate, dModifier, dModifiedDate);
			
			DepartureEvent dep = new DepartureEvent(dRowId, dPort, dTerminal, dBerth, dVesselPosition, dVessel,
					dTrade, dTime, dStatus, dPublicNote, dPrivateNote, dAuditTrail);
			dep.setVirtual(isVirtual);
			newBean.setDeparture(dep);
			return newBean;
			
		}catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
		
	}

	/**
	 * Same backward search as the method above, but skipping departures from any port id in
	 * suppressedPortListIds. Ties at equal times are broken by voyage number descending, then
	 * direction sort. The list must not be null.
	 */
	public VoyageViewBean getFirstNonFilteredVVBean( VoyageViewBean suppressedBean, 
																								List suppressedPortListIds) 	throws DAOException{
		
		VoyageViewBean newBean = new VoyageViewBean();
		
		Vessel vess = suppressedBean.getArrival().getVessel();
		
		
		// build where class
		StringBuffer sql = new StringBuffer();
		// The direction sort column is selected only so ORDER BY can refer to it by its alias.
		sql.append(" SELECT  V.VOYAGE_ID, V.NUMBER_CODE, V.DIRECTION, V.IS_OPS_PORT, " +
		" V.IS_BOOK_PORT, V.IS_WEB_BOOK_PORT, V.IS_PROFORMA_PORT, " +
		" V.CREATED_BY, V.CREATE_DATE, V.MODIFIED_BY, V.MODIFIED_DATE, " +
		" V.VESSEL_ID, DEP.PORT_EVENT_ID, DEP.PORT_ID, DEP.VESSEL_ID, DEP.DATE_TIME, " +
		" DEP.EVENT_TYPE_CODE, DEP.PORT_EVENT_STATUS_CODE, DEP.TRADE_ROUTE_CODE, " +
		" DEP.PUBLIC_NOTE, DEP.PRIVATE_NOTE, DEP.CREATED_BY, DEP.CREATE_DATE, " +
		" DEP.MODIFIED_BY, DEP.MODIFIED_DATE, DEP.BERTH_ID, DEP.VESSEL_POSITION, " +
		" DEP.TERMINAL_ID,  DEP.IS_VIRTUAL, " +
		" case   " +
			"   when v.direction = 'W' then 1   " +
			"   when v.direction = 'E' then 2   " +
			"   when v.direction = 'S' then 3   " +
			"   when v.direction = 'N' then 4   " +
			"   else 5  " +
		" end voyage_direction_sort ");
		sql.append(" FROM MT_VOYAGE V, MT_PORT_EVENT DEP "); 
		sql.append(" WHERE DEP.PORT_EVENT_ID = V.DEPARTURE_PORT_EVENT_ID ");
		sql.append(" AND DEP.EVENT_TYPE_CODE = 'D' ");
		sql.append(" AND DEP.VESSEL_ID = V.VESSEL_ID ");
		sql.append(" AND DEP.DATE_TIME <= TO_DATE(?, ?) ");
		// One placeholder per suppressed id, so three ids give "NOT IN ( ? , ? , ? )". An empty
		// list adds no clause.
		if(suppressedPortListIds.size() > 0) {
			sql.append(" AND DEP.PORT_ID NOT IN ( ?");
			for(int i = 1; i < suppressedPortListIds.size(); i++) {
				sql.append(" , ?");
			}
			sql.append( " ) ");
		}
		sql.append(" AND V.VESSEL_ID = ? AND V.IS_OPS_PORT = 'Y' "); 
		sql.append(" ORDER BY DEP.DATE_TIME DESC "); 
		sql.append(" , V.NUMBER_CODE DESC "); 
		sql.append(" , voyage_direction_sort "); 

		// The arrival copy is made before the query, so it is in the bean even when no row is
		// found.
		newBean.setArrival((ArrivalEvent) suppressedBean.getArrival().makeCopy());
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List voyages = new ArrayList();
		
		try {
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(sql.toString());
			ps.setFetchSize(500);
			int col = 1;
			// The time bound comes first, followed by the suppressed ids and then the vessel,
			// matching the order of the placeholders in the SQL.
			ps.setString(col++, getTimestampString(suppressedBean.getDeparture ().getTime()));
			ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
			// suppressed port ids are bound rather than concatenated into the sql
			for(int j = 0; j < suppressedPortListIds.size(); j++) {
				// setObject passes each element as it is, so the elements must be values the
				// driver can compare with PORT_ID.
				ps.setObject(col++, suppressedPortListIds.get(j));
			}
			// The vessel id follows the suppressed ids, matching its position in the SQL.
			ps.setInt(col++, vess.getRowID());
			rs = ps.executeQuery();
			cat.debug("getFirstNonFilteredVVBean ["  +getTimestampString(suppressedBean.getDeparture ().getTime()) +
			"," + vess.getRowID() + "] " + sql.toString());

			int rowCount = 0;
			// No matching departure leaves the bean holding only the copied arrival.
			if(!rs.next()) return newBean;
			newBean.setArrival((ArrivalEvent) suppressedBean.getArrival().makeCopy());
			rowCount++;
			int i = 1;
			// voyage info
			int vRowID = rs.getInt(i++);
			int vNumber = rs.getInt(i++);
			String vDir = rs.getString(i++);
			boolean vOperational = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vBooking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vWebBooking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vProForma = "Y".equalsIgnoreCase(rs.getString(i++));
			String vCreator = rs.getString(i++);
			Date vCreateDate = rs.getTimestamp(i++);
			String vModifier = rs.getString(i++);
			Date vModifiedDate = rs.getTimestamp(i++);
			int vesselID = rs.getInt(i++);
			VoyageID vid = new VoyageID(vNumber, vDir);
			AuditTrail vAuditTrail = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
			Voyage voyage = new Voyage(vRowID, vid, vOperational, vBooking, vWebBooking, vProForma, vAuditTrail);
			newBean.setVoyage(voyage);
			
			// departure event info
			int dRowId = rs.getInt(i++);
			int dPortId = rs.getInt(i++);
			int dVesselId = rs.getInt(i++);
			Date dTime = rs.getTimestamp(i++);
			String eventCode2 = rs.getString(i++);
			String dStatusCode = rs.getString(i++);
			String dTradeCode = rs.getString(i++);
			String dPublicNote = rs.getString(i++);
			String dPrivateNote = rs.getString(i++);
			String dCreator = rs.getString(i++);
			Date dCreateDate = rs.getTimestamp(i++);
			String dModifier = rs.getString(i++);
			Date dModifiedDate = rs.getTimestamp(i++);
			int dBerthID = rs.getInt(i++);
			String dVesselPosition = rs.getString(i++);
			int dTerminalID = rs.getInt(i++);
			boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
			Port dPort = Port.getPortByRowID(dPortId);
			Terminal dTerminal = (dTerminalID <= 0 ? null : Terminal.getTerminalByRowID(dTerminalID));
			Berth dBerth = (dBerthID <= 0 ? null : Berth.getBerthByRowID(dBerthID));
			Vessel dVessel = Vessel.getVesselByRowID(dVesselId);
			Trade dTrade = Trade.getTrade(dTradeCode);
			PortEventStatus dStatus = PortEventStatus.getPortEventStatus(dStatusCode);
			AuditTrail dAuditTrail = new AuditTrail(dCreator, dCreateDate, dModifier, dModifiedDate);
			
			DepartureEvent dep = new DepartureEvent(dRowId, dPort, dTerminal, dBerth, dVesselPosition, dVessel,
					dTrade, dTime, dStatus, dPublicNote, dPrivateNote, dAuditTrail);
			dep.setVirtual(isVirtual);
			newBean.setDeparture(dep);
			return newBean;
			
		}catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
	}
	
	
	/**
	 * Looks forward instead of back. It finds the first operational voyage whose starting port
	 * call has its arrival at or after the given bean's arrival time, skipping suppressed ports.
	 * It returns that arrival and voyage together with a copy of the bean's departure. The vessel
	 * comes from the bean's departure.
	 */
	public VoyageViewBean getLastNonFilteredVVBean( VoyageViewBean suppressedBean, 
																								List suppressedPortListIds)	throws DAOException{
		
		VoyageViewBean newBean = new VoyageViewBean();
		
		Vessel vess = suppressedBean.getDeparture().getVessel();
		
		
		// build where class
		StringBuffer sql = new StringBuffer();
		// Selects voyage columns plus the arrival row of the voyage's starting port call, in the
		// order the reads below expect.
		sql.append(" SELECT V.VOYAGE_ID,V.NUMBER_CODE, V.DIRECTION, V.IS_OPS_PORT, " +
				" V.IS_BOOK_PORT, V.IS_WEB_BOOK_PORT, V.IS_PROFORMA_PORT, " +
				" V.CREATED_BY, V.CREATE_DATE, V.MODIFIED_BY, V.MODIFIED_DATE, " + 
				" V.VESSEL_ID, ARR.PORT_EVENT_ID, ARR.PORT_ID, ARR.VESSEL_ID, " + 
				" ARR.DATE_TIME, ARR.EVENT_TYPE_CODE, ARR.PORT_EVENT_STATUS_CODE, " + 
				" ARR.TRADE_ROUTE_CODE, ARR.PUBLIC_NOTE, ARR.PRIVATE_NOTE, " + 
				" ARR.CREATED_BY, ARR.CREATE_DATE, ARR.MODIFIED_BY, " + 
				" ARR.MODIFIED_DATE, ARR.BERTH_ID, ARR.VESSEL_POSITION, ARR.TERMINAL_ID, " +
				" ARR.IS_VIRTUAL, " +
				" case   " +
				"   when v.direction = 'W' then 1   " +
				"   when v.direction = 'E' then 2   " +
				"   when v.direction = 'S' then 3   " +
				"   when v.direction = 'N' then 4   " +
				"   else 5  " +
				" end voyage_direction_sort ");
		sql.append(" FROM MT_VOYAGE V, MT_PORT_EVENT ARR "); 
		// The arrival row is joined on the voyage's departure_port_event_id. Arrival and departure
		// of one port call share a port_event_id, so this selects the arrival of the call the
		// voyage leaves from.
		sql.append(" WHERE ARR.PORT_EVENT_ID = V.DEPARTURE_PORT_EVENT_ID ");
		sql.append(" AND ARR.EVENT_TYPE_CODE = 'A' ");
		sql.append(" AND ARR.VESSEL_ID = V.VESSEL_ID ");
		sql.append(" AND ARR.DATE_TIME >= TO_DATE(?, ?) ");
		if(suppressedPortListIds.size() > 0) {
			sql.append(" AND ARR.PORT_ID NOT IN ( ?");
			for(int i = 1; i < suppressedPortListIds.size(); i++) {
				sql.append(" , ?");
			}
			sql.append( " ) ");
		}
		sql.append(" AND V.VESSEL_ID = ? ");
		sql.append(" AND V.IS_OPS_PORT = 'Y' ");
		// Ascending time makes the first row the nearest arrival at or after the bound. Ties sort
		// by voyage number descending, then by direction.
		sql.append(" ORDER BY ARR.DATE_TIME ASC "); 
		sql.append(" , V.NUMBER_CODE DESC "); 
		sql.append(" , voyage_direction_sort "); 
		// The departure copy is made before the query, so it is in the bean even when nothing
		// matches.
		newBean.setDeparture((DepartureEvent) suppressedBean.getDeparture().makeCopy());
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List voyages = new ArrayList();
		
		try {
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(sql.toString());
			ps.setFetchSize(500);
			int col = 1;
			// The bean's arrival time is the lower bound, sent as text for to_date like the other
			// searches.
			ps.setString(col++, getTimestampString(suppressedBean.getArrival().getTime()));
			ps.setString(col++, "dd-mon-yyyy hh:mi:ss am");
			// suppressed port ids are bound rather than concatenated into the sql
			for(int j = 0; j < suppressedPortListIds.size(); j++) {
				ps.setObject(col++, suppressedPortListIds.get(j));
			}
			ps.setInt(col++, vess.getRowID());
			rs = ps.executeQuery();
			cat.debug("getLastNonFilteredVVBean ["  +getTimestampString(suppressedBean.getArrival().getTime()) +
			"," + vess.getRowID() + "] " + sql.toString());

			int rowCount = 0;
			// No match leaves the bean holding only the copied departure.
			if(!rs.next()) return newBean;
			newBean.setDeparture((DepartureEvent) suppressedBean.getDeparture().makeCopy ());
			rowCount++;
			int i = 1;
			// voyage info
			int vRowID = rs.getInt(i++);
			int vNumber = rs.getInt(i++);
			String vDir = rs.getString(i++);
			boolean vOperational = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vBooking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vWebBooking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean vProForma = "Y".equalsIgnoreCase(rs.getString(i++));
			String vCreator = rs.getString(i++);
			Date vCreateDate = rs.getTimestamp(i++);
			String vModifier = rs.getString(i++);
			Date vModifiedDate = rs.getTimestamp(i++);
			int vesselID = rs.getInt(i++);
			VoyageID vid = new VoyageID(vNumber, vDir);
			AuditTrail vAuditTrail = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
			Voyage voyage = new Voyage(vRowID, vid, vOperational, vBooking, vWebBooking, vProForma, vAuditTrail);
			newBean.setVoyage(voyage);
			
			// arrival event info
			int aRowId = rs.getInt(i++);
			int aPortId = rs.getInt(i++);
			int aVesselId = rs.getInt(i++);
			Date aTime = rs.getTimestamp(i++);
			String eventCode = rs.getString(i++);
			String aStatusCode = rs.getString(i++);
			String aTradeCode = rs.getString(i++);
			String aPublicNote = rs.getString(i++);
			String aPrivateNote = rs.getString(i++);
			String aCreator = rs.getString(i++);
			Date aCreateDate = rs.getTimestamp(i++);
			String aModifier = rs.getString(i++);
			Date aModifiedDate = rs.getTimestamp(i++);
			int aBerthID = rs.getInt(i++);
			String aVesselPosition = rs.getString(i++);
			int aTerminalID = rs.getInt(i++);
			boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
			Port aPort = Port.getPortByRowID(aPortId);
			Terminal aTerminal = (aTerminalID <= 0 ? null : Terminal.getTerminalByRowID(aTerminalID));
			Berth aBerth = (aBerthID <= 0 ? null : Berth.getBerthByRowID(aBerthID));
			Vessel aVessel = Vessel.getVesselByRowID(aVesselId);
			Trade aTrade = Trade.getTrade(aTradeCode);
			PortEventStatus aStatus = PortEventStatus.getPortEventStatus(aStatusCode);
			AuditTrail aAuditTrail = new AuditTrail(aCreator, aCreateDate, aModifier, aModifiedDate);
			ArrivalEvent aevent = new ArrivalEvent(aRowId, aPort, aTerminal, aBerth, aVesselPosition, aVessel,
					aTrade, aTime, aStatus, aPublicNote, aPrivateNote, aAuditTrail);
			aevent.setVirtual(isVirtual);
			
			newBean.setArrival(aevent);

			return newBean;
			
		}catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO: General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
		
	}

	
	
	
	/**
	 * Reports whether at least one voyage row matches the vessel code, voyage number and
	 * direction. The COUNT query returns one row, so a zero count gives false.
	 */
	public boolean isVoyageValid(String vessel, String voyageNumber, String direction)
		throws DAOException {
		
		boolean isValid = false;
		StringBuffer sql = new StringBuffer();
		// The vessel table is read here through the VSSMGR schema prefix, while other queries in
		// this class name mz_vessel without it.
		sql.append(" SELECT  COUNT(*)  FROM MT_VOYAGE M,VSSMGR.MZ_VESSEL V ");
		sql.append(" WHERE M.VESSEL_ID = V.VESSEL_ID ");
		sql.append(" AND V.CODE = ? ");
		sql.append(" AND M.NUMBER_CODE = ? ");
		sql.append(" AND M.DIRECTION = ? ");
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(sql.toString());
			ps.setFetchSize(1);
			int col = 1;
			ps.setString(col++, vessel);
			ps.setString(col++, voyageNumber);
			ps.setString(col++, direction);
			rs = ps.executeQuery();
			// A count above zero is the only path to true. Errors are thrown as DAOException
			// rather than returning false.
			if(rs.next()) {
				int count = rs.getInt(1);
				if(count > 0) {
					isValid = true;
				}
			}
		} catch(SQLException e){
			cat.error("ScheduleDAO: SQLException while validating VVD", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		} catch(Exception e){
			cat.error("ScheduleDAO: General Exception while validating a VVD", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		} finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
		return isValid;
	}
	
	
	/**
	 * Loads the arrival and departure events of exactly one vessel, voyage and direction. It uses
	 * inner joins, so only events that belong to that voyage appear, and groups them per vessel as
	 * getScheduleByVvd does.
	 */
	private Schedule searchPortCallsByVVD(String vesselCode, String voyage, String direction,
		Connection useCon) throws DAOException {
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		
		// build sql
		String sql = "SELECT pe.port_event_id port_event_id, pe.port_id port_id, pe.vessel_id vessel_id, pe.date_time date_time, " +
						" pe.event_type_code event_type_code, pe.port_event_status_code event_status_code, pe.trade_route_code trade_route_code,  " + 
						" pe.public_note public_note, pe.private_note private_note, pe.created_by created_by, pe.create_date create_date, " + 
						" pe.modified_by modified_by, pe.modified_date modified_date, pe.berth_id berth_id, pe.vessel_position vessel_position,  " +
						" pe.terminal_id terminal_id, pe.is_virtual, vs.code vessel_code, v.voyage_id voyage_id, " +
						" v.number_code voyage_number, v.direction voyage_direction, v.is_ops_port voyage_operations, v.is_book_port voyage_booking, " + 
						" v.is_web_book_port voyage_webbooking, v.is_proforma_port voyage_proforma, v.created_by voyage_created_by,  " +
						" v.create_date voyage_create_date, v.modified_by voyage_modified_by, v.modified_date voyage_modified_date, " +
						" case   " +
						"   when v.direction = 'W' then 1   " +
						"   when v.direction = 'E' then 2   " +
						"   when v.direction = 'S' then 3   " +
						"   when v.direction = 'N' then 4   " +
						"   else 5  " +
						" end voyage_direction_sort " +
						" FROM mt_port_event pe, mz_vessel vs, mt_voyage v " + 
						" WHERE v.vessel_id = (select vessel_id from MZ_VESSEL where code = ? ) " + 
						" and v.number_code = ? " +
						" and v.direction = ? " + 
						" and pe.event_type_code = 'A' " + 
						" and pe.port_event_id = v.arrival_port_event_id " + 
						" and pe.vessel_id = vs.vessel_id " +
						" UNION " +
						" SELECT pe.port_event_id port_event_id, pe.port_id port_id, pe.vessel_id vessel_id, pe.date_time date_time, " +
						" pe.event_type_code event_type_code, pe.port_event_status_code event_status_code, pe.trade_route_code trade_route_code,  " +
						" pe.public_note public_note, pe.private_note private_note, pe.created_by created_by, pe.create_date create_date, " +
						" pe.modified_by modified_by, pe.modified_date modified_date, pe.berth_id berth_id, pe.vessel_position vessel_position,  " +
						" pe.terminal_id terminal_id, pe.is_virtual, vs.code vessel_code, v.voyage_id voyage_id, " +
						" v.number_code voyage_number, v.direction voyage_direction, v.is_ops_port voyage_operations, v.is_book_port voyage_booking,  " +
						" v.is_web_book_port voyage_webbooking, v.is_proforma_port voyage_proforma, v.created_by voyage_created_by, " +
						" v.create_date voyage_create_date, v.modified_by voyage_modified_by, v.modified_date voyage_modified_date,  " +
						" case  " +
						" when v.direction = 'W' then 1  " + 
						" when v.direction = 'E' then 2  " + 
						" when v.direction = 'S' then 3  " + 
						" when v.direction = 'N' then 4  " + 
						" else 5 " + 
						" end voyage_direction_sort " +
						" FROM mt_port_event pe, mz_vessel vs, mt_voyage v  " +
						" WHERE v.vessel_id = (select vessel_id from MZ_VESSEL where code =?)  " + 
						" and v.number_code = ? " + 
						" and v.direction = ? " + 
						" and pe.event_type_code = 'D'  " + 
						" and pe.port_event_id = v.departure_port_event_id  " + 
						" and pe.vessel_id = vs.vessel_id ";

		
		
		// The full SQL and all three parameters are logged at info level on every call.
		cat.info("sql: "+sql);
		cat.info("vesselCode: "+vesselCode);
		cat.info("voyage: "+voyage);
		cat.info("direction: "+direction);
		try {
			
			// A supplied connection is used and left open; otherwise one is opened here and closed
			// in the finally block.
			if(useCon == null){
				con = getConnection("jdbc/fssDB");
			}else{
				con = useCon;
			}
			
			ps = con.prepareStatement(sql);
			ps.setFetchSize(100);
			// Positions 1-3 feed the arrival branch and 4-6 the departure branch, each with the
			// same three values.
			ps.setString(1,vesselCode);
			ps.setString(2,voyage);
			ps.setString(3,direction);
			ps.setString(4,vesselCode);
			ps.setString(5,voyage);
			ps.setString(6,direction);
			
			rs = ps.executeQuery();
			
			Schedule sched = new Schedule();
			
			// The vessel is looked up with the code uppercased, while the query binds it
			// unchanged.
			Vessel vessel = Vessel.getVesselByCode(vesselCode.toUpperCase());
			sched.setVessel(vessel);
			sched.setSearchStart(null);
			sched.setSearchEnd(null);
			SimpleDateFormat sdf = new SimpleDateFormat(getDateRB().getString("DATE_FullMinusTime"));
			String description = "";
			if(vessel != null){
				description = vessel.getName();
			}
			sched.setDescription(description);
			// Marked with the port-call search type, so it carries no date range or port criteria.
			sched.setSearchType(1);
			
			PortEvent event = null;
			int prevVesselId = -1;
			LinkedList vesselPortEvents = null;
			while(rs.next()){
				int i = 1;
				int rowID = rs.getInt(i++);
				int portId = rs.getInt(i++);
				int vesselId = rs.getInt(i++);
				Date time = rs.getTimestamp(i++);
				String eventType = rs.getString(i++);
				String statusCode = rs.getString(i++);
				String tradeCode = rs.getString(i++);
				String publicNote = rs.getString(i++);
				String privateNote = rs.getString(i++);
				String creator = rs.getString(i++);
				Date createDate = rs.getTimestamp(i++);
				String modifier = rs.getString(i++);
				Date modifiedDate = rs.getTimestamp(i++);
				int berthID = rs.getInt(i++);
				String vesselPosition = rs.getString(i++);
				int terminalID = rs.getInt(i++);
				boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				// The vessel code column is read only to advance the index.
				rs.getString(i++);
				
				int voyageId = rs.getInt(i++);
				int voyageNum = rs.getInt(i++);
				String voyageDir = rs.getString(i++);
				boolean operational = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean booking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean webBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean proForma = "Y".equalsIgnoreCase(rs.getString(i++));
				String vCreator = rs.getString(i++);
				Date vCreateDate = rs.getTimestamp(i++);
				String vModifier = rs.getString(i++);
				Date vModifiedDate = rs.getTimestamp(i++);
				// The direction sort column is read only to keep the reads aligned with the select
				// list.
				rs.getInt(i++);
				
				// if vessel id change new list
				if(prevVesselId != vesselId){
					if(vesselPortEvents != null){
						cleanupPortCallList(vesselPortEvents);
						if(vesselPortEvents.size() > 0) sched.getPortEvents().addAll(vesselPortEvents);
					}
					vesselPortEvents = new LinkedList();
					prevVesselId = vesselId;
				}
	
				// create new PortEvent	of the port event row id changed
				if(event == null || !event.getCode().equals(eventType) || event.getRowID() != rowID){
					Port port = Port.getPortByRowID(portId);
					Terminal term = (terminalID <= 0 ? null : Terminal.getTerminalByRowID(terminalID));
					Berth berth = (berthID <= 0 ? null : Berth.getBerthByRowID(berthID));
					Vessel vess = Vessel.getVesselByRowID(vesselId);
					Trade trade = Trade.getTrade(tradeCode);
					PortEventStatus status = PortEventStatus.getPortEventStatus(statusCode);
					AuditTrail at = new AuditTrail(creator, createDate, modifier, modifiedDate);
					
					if("A".equalsIgnoreCase(eventType)){
						event = new ArrivalEvent(rowID, port, term, berth, vesselPosition, vess, trade, time, status, publicNote, 
								privateNote, at);
					}else if("D".equalsIgnoreCase(eventType)){
						event = new DepartureEvent(rowID, port, term, berth, vesselPosition, vess, trade, time, status, publicNote, 
								privateNote, at);
					}else if("S".equalsIgnoreCase(eventType)){
						event = new ShiftEvent();
					}else{
						throw new Exception("Unknown event type found: "+eventType);
					}
					event.setVirtual(isVirtual);
					vesselPortEvents.add(event);
				}
				
				// have a voyage row id? then create a voyage object 
				if(voyageId > 0){
					VoyageID vid = new VoyageID(voyageNum, voyageDir);
					AuditTrail voyageAt = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
					event.getVoyages().add(new Voyage(voyageId, vid, operational, booking, webBooking, proForma, voyageAt));
				}
			}
			

			// Flushes and trims the list of the last vessel seen.
			if(vesselPortEvents != null){
				cleanupPortCallList(vesselPortEvents);
				if(vesselPortEvents.size() > 0) sched.getPortEvents().addAll(vesselPortEvents);
			}
			sched.createOriginalSchedule();	
			return sched;
		}catch(SQLException e){
			cat.error("ScheduleDAO:searchPortCallsByVVD SQLException while loading a schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO:searchPortCallsByVVD General Exception while loading a schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			if(useCon == null){
				closeConnection(con);
			}
		}
	}
	
	/**
	 * Search for a voyage based on Vessel code, Voyage number and Direction
	 * @param vesselCode
	 * @param voyageStr
	 * @param direction
	 * @return a Schedule object
	 */
	public Schedule searchVoyagesByVVD(String vesselCode, String voyageStr, 
			String direction) throws DAOException {
		
		// A null connection makes the four-argument overload open and close its own FSS
		// connection.
		return searchVoyagesByVVD(vesselCode, voyageStr, direction, null); 
		
	}
	
	/**
	 * Loads each voyage matching the vessel code, number and direction as a departure and arrival
	 * pair, in departure-time order. Unlike searchVoyages, the resulting schedule has no vessel,
	 * description or search criteria set.
	 */
	public Schedule searchVoyagesByVVD(String vesselCode, String voyageStr, 
			String direction, Connection useCon) throws DAOException {
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		
		// build main select
		// build sql
		String sql = "select v.voyage_id, v.number_code, v.direction, "
			+ "v.is_ops_port, v.is_book_port, v.is_web_book_port, "
			+ "v.is_proforma_port, v.created_by, v.create_date, "
			+ "v.modified_by, v.modified_date, v.vessel_id, "
			+ "dep.port_event_id, dep.port_id, dep.vessel_id, "
			+ "dep.date_time, dep.event_type_code, "
			+ "dep.port_event_status_code, dep.trade_route_code, "
			+ "dep.public_note, dep.private_note, dep.created_by, "
			+ "dep.create_date, dep.modified_by, dep.modified_date, "
			+ "dep.berth_id, dep.vessel_position, dep.terminal_id, "
			+ "dep.is_virtual, "
			+ " arr.port_event_id, arr.port_id, arr.vessel_id, "
			+ "arr.date_time, arr.event_type_code, "
			+ "arr.port_event_status_code, arr.trade_route_code, "
			+ "arr.public_note, arr.private_note, arr.created_by, "
			+ "arr.create_date, arr.modified_by, arr.modified_date, "
			+ "arr.berth_id, arr.vessel_position, arr.terminal_id, "
			+ "arr.is_virtual " 
			+ " from mt_voyage v, mt_port_event dep, mt_port_event arr "
			+ "where dep.port_event_id = v.departure_port_event_id " 
			+ "   and dep.event_type_code = 'D' "
			+ "   and dep.vessel_id = v.vessel_id "
			+ "   and arr.port_event_id = v.arrival_port_event_id " 
			+ "   and arr.event_type_code = 'A' "
			+ "   and arr.vessel_id = v.vessel_id "
			+ "  	AND v.vessel_id = (SELECT vessel_id FROM mz_vessel "
			+ "WHERE code = ?) "
			+ "	AND v.number_code = ? "
			+ "	AND v.direction = ? "
			+ " order by v.vessel_id, dep.date_time";

		try {
			
			if(useCon == null){
				con = getConnection("jdbc/fssDB");
			}else{
				con = useCon;
			}
			
			ps = con.prepareStatement(sql);
			ps.setFetchSize(100);
			
			// The vessel code is matched through a subquery on mz_vessel, so a code with no vessel
			// gives no rows and an empty schedule.
			ps.setString(1, vesselCode);
			ps.setString(2, voyageStr);
			ps.setString(3, direction);
			
			cat.info("sql: "+sql);
			cat.info("vesselCode: "+vesselCode);
			cat.info("voyage: "+voyageStr);
			cat.info("direction: "+direction);
			
			long startTime = System.currentTimeMillis();
			rs = ps.executeQuery();
			long searchTime = System.currentTimeMillis();
			
			// The schedule is filled directly from the rows, with no per-vessel grouping or
			// trimming.
			Schedule sched = new Schedule();
			
			PortEvent event = null;

			int rowCount = 0;
			// Every row yields a new departure and arrival pair, even if an event repeats across
			// rows.
			while(rs.next()){
				rowCount++;
				int i = 1;
				// voyage info
				int vRowID = rs.getInt(i++);
				int vNumber = rs.getInt(i++);
				String vDir = rs.getString(i++);
				boolean vOperational = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vWebBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vProForma = "Y".equalsIgnoreCase(rs.getString(i++));
				String vCreator = rs.getString(i++);
				Date vCreateDate = rs.getTimestamp(i++);
				String vModifier = rs.getString(i++);
				Date vModifiedDate = rs.getTimestamp(i++);
				int vesselID = rs.getInt(i++);
				VoyageID vid = new VoyageID(vNumber, vDir);
				AuditTrail vAuditTrail = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
				Voyage voyage = new Voyage(vRowID, vid, vOperational, vBooking, vWebBooking, vProForma, vAuditTrail);
				
				// departure event info
				int dRowId = rs.getInt(i++);
				int dPortId = rs.getInt(i++);
				int dVesselId = rs.getInt(i++);
				Date dTime = rs.getTimestamp(i++);
				String eventCode = rs.getString(i++);
				String dStatusCode = rs.getString(i++);
				String dTradeCode = rs.getString(i++);
				String dPublicNote = rs.getString(i++);
				String dPrivateNote = rs.getString(i++);
				String dCreator = rs.getString(i++);
				Date dCreateDate = rs.getTimestamp(i++);
				String dModifier = rs.getString(i++);
				Date dModifiedDate = rs.getTimestamp(i++);
				int dBerthID = rs.getInt(i++);
				String dVesselPosition = rs.getString(i++);
				int dTerminalID = rs.getInt(i++);
				boolean dVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				Port dPort = Port.getPortByRowID(dPortId);
				Terminal dTerminal = (dTerminalID <= 0 ? null : Terminal.getTerminalByRowID(dTerminalID));
				Berth dBerth = (dBerthID <= 0 ? null : Berth.getBerthByRowID(dBerthID));
				Vessel dVessel = Vessel.getVesselByRowID(dVesselId);
				Trade dTrade = Trade.getTrade(dTradeCode);
				PortEventStatus dStatus = PortEventStatus.getPortEventStatus(dStatusCode);
				AuditTrail dAuditTrail = new AuditTrail(dCreator, dCreateDate, dModifier, dModifiedDate);
				
				PortEvent dEvent = new DepartureEvent(dRowId, dPort, dTerminal, dBerth, dVesselPosition, dVessel,
						dTrade, dTime, dStatus, dPublicNote, dPrivateNote, dAuditTrail);
				dEvent.setVirtual(dVirtual);
				// Departure first, then arrival, both holding the same Voyage object.
				dEvent.getVoyages().add(voyage);
				sched.getPortEvents().add(dEvent);
				
				// arrival event info
				int aRowId = rs.getInt(i++);
				int aPortId = rs.getInt(i++);
				int aVesselId = rs.getInt(i++);
				Date aTime = rs.getTimestamp(i++);
				String eventCode2 = rs.getString(i++);
				String aStatusCode = rs.getString(i++);
				String aTradeCode = rs.getString(i++);
				String aPublicNote = rs.getString(i++);
				String aPrivateNote = rs.getString(i++);
				String aCreator = rs.getString(i++);
				Date aCreateDate = rs.getTimestamp(i++);
				String aModifier = rs.getString(i++);
				Date aModifiedDate = rs.getTimestamp(i++);
				int aBerthID = rs.getInt(i++);
				String aVesselPosition = rs.getString(i++);
				int aTerminalID = rs.getInt(i++);
				boolean aVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				Port aPort = Port.getPortByRowID(aPortId);
				Terminal aTerminal = (aTerminalID <= 0 ? null : Terminal.getTerminalByRowID(aTerminalID));
				Berth aBerth = (aBerthID <= 0 ? null : Berth.getBerthByRowID(aBerthID));
				Vessel aVessel = Vessel.getVesselByRowID(aVesselId);
				Trade aTrade = Trade.getTrade(aTradeCode);
				PortEventStatus aStatus = PortEventStatus.getPortEventStatus(aStatusCode);
				AuditTrail aAuditTrail = new AuditTrail(aCreator, aCreateDate, aModifier, aModifiedDate);
				
				
				PortEvent aEvent = new ArrivalEvent(aRowId, aPort, aTerminal, aBerth, aVesselPosition, aVessel,
						aTrade, aTime, aStatus, aPublicNote, aPrivateNote, aAuditTrail);
				aEvent.setVirtual(aVirtual);
				aEvent.getVoyages().add(voyage);				
				sched.getPortEvents().add(aEvent);
			}
			long endTime = System.currentTimeMillis();
			
			sched.createOriginalSchedule();	
			return sched;
		}catch(SQLException e){
			cat.error("ScheduleDAO:searchVoyagesbyVVD SQLException while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO:searchVoyagesbyVVD General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			if(useCon == null){
				closeConnection(con);
			}
		}
		
	}
	
	/**
	 * For each arrival at the port since startDate, loads the departure of the same port call and
	 * the voyages starting there. It builds an NQ86DepartureEvent that also carries the code of a
	 * voyage's arrival port. The result is one schedule across all vessels, with every status code
	 * passed through convert2AcetsStatusCode.
	 */
	public Schedule nq86(Port p, String vesselOperator, Date startDate, ScheduleFilter filter) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
		// Only a lower bound exists, so the search runs to the last arrival in the table.
		startDate = fixupStartDate(startDate);
		// build where class
		// 1. main where
		String whereClause = " ";
		// Clauses end with "and" and are bound by addPortCallWhereClause in start, port, operator
		// order, which matches these appends.
		if(startDate != null){
			whereClause = whereClause + "ae.date_time >= to_date(?, ?) and ";
		}
		if(p != null){
			whereClause = whereClause + "ae.port_id = ? and ";
		}
		if(vesselOperator != null && !"".equals(vesselOperator)){
			whereClause = whereClause + "vs.OPERATOR = ? and ";
		}
		// 2. filter where
		String fWhere = " ";
		// Same flag rules as searchPortCalls, applied to the voyage that departs from the port
		// call.
		if(filter != null){
			if(filter.isWebOrProFormaRequired()){
				if(filter.isOperationalRequired()){
					fWhere = fWhere + " v.is_ops_port = 'Y' and ";
				}
				if(!filter.isOperationalAllowed()){
				    fWhere = fWhere + "  v.is_ops_port = 'N' and ";
				}
				if(filter.isBookableRequired()){
					fWhere = fWhere + "  v.is_book_port = 'Y' and ";
				}
				if(!filter.isBookableAllowed()){
				    fWhere = fWhere + "  v.is_book_port = 'N' and ";
				}
				fWhere = fWhere + "  (v.is_proforma_port = 'Y' or v.is_web_book_port = 'Y')  and ";
			}else{
				if(filter.isOperationalRequired()){
					fWhere = fWhere + "  v.is_ops_port = 'Y' and ";
				}
				if(!filter.isOperationalAllowed()){
				    fWhere = fWhere + "  v.is_ops_port = 'N' and ";
				}
				if(filter.isBookableRequired()){
					fWhere = fWhere + "  v.is_book_port = 'Y' and ";
				}
				if(!filter.isBookableAllowed()){
				    fWhere = fWhere + "  v.is_book_port = 'N' and ";
				}
				if(filter.isWebBookableRequired()){
					fWhere = fWhere + "  v.is_web_book_port = 'Y' and ";
				}
				if(!filter.isWebBookableAllowed()){
				    fWhere = fWhere + "  v.is_web_book_port = 'N' and ";
				}
				if(filter.isProFormaRequired()){
					fWhere = fWhere + "  v.is_proforma_port = 'Y' and ";
				}
				if(!filter.isProFormaAllowed()){
				    fWhere = fWhere + "  v.is_proforma_port = 'N' and ";
				}
			}
		}
		
		// 3. NQ86 where
		String oWhere = " ae.event_type_code = 'A' and " + 
				" ae.PORT_EVENT_ID = de.port_event_id and " + 
				" de.event_type_code = 'D' and " + 
				" de.port_event_id = v.departure_port_event_id(+) and " + 
				" de.vessel_id = vs.vessel_id and " + 
				" ne.port_event_id = v.arrival_port_event_id and " + 
				" ne.event_type_code = 'A'";
		
		// ae and de share a port_event_id, the two halves of one port call. v is a voyage
		// departing from it and ne that voyage's arrival event. The ne join is an inner join, so a
		// port call appears only when a voyage departs from it.
		String where = " where " + whereClause+fWhere+oWhere;
		// build sql
		
		String sql = "SELECT " +
				" ae.port_event_id port_event_id, ae.port_id port_id,  " +
				" ae.vessel_id vessel_id, ae.date_time date_time,  " +
				" ae.event_type_code event_type_code,  " +
				" ae.port_event_status_code event_status_code,  " +
				" ae.trade_route_code trade_route_code, ae.public_note public_note,  " +
				" ae.private_note private_note, ae.created_by created_by,  " +
				" ae.create_date create_date, ae.modified_by modified_by,  " +
				" ae.modified_date modified_date, ae.berth_id berth_id,  " +
				" ae.vessel_position vessel_position, ae.terminal_id terminal_id, ae.is_virtual,  " +
				" de.port_event_id port_evnt_id, de.port_id port_id,  " +
				" de.vessel_id vessel_id, de.date_time dt,  " +
				" de.event_type_code event_type_code,  " +
				" de.port_event_status_code event_status_code,  " +
				" de.trade_route_code trade_route_code, de.public_note public_note,  " +
				" de.private_note private_note, de.created_by created_by,  " +
				" de.create_date create_date, de.modified_by modified_by,  " +
				" de.modified_date modified_date, de.berth_id berth_id,  " +
				" de.vessel_position vessel_position, de.terminal_id terminal_id, de.is_virtual,  " +
				" vs.code vessel_code,   " +
				" v.voyage_id voyage_id,  " +
				" v.number_code voyage_number, v.direction voyage_direction,  " +
				" v.is_ops_port voyage_operations, v.is_book_port voyage_booking,  " +
				" v.is_web_book_port voyage_webbooking,  " +
				" v.is_proforma_port voyage_proforma, v.created_by voyage_created_by,  " +
				" v.create_date voyage_create_date, v.modified_by voyage_modified_by,  " +
				" v.modified_date voyage_modified_date,  " +
				" CASE  " +
				" 	WHEN v.direction = 'W'  " +
				" 		THEN 1  " +
				" 	WHEN v.direction = 'E'  " +
				" 		THEN 2  " +
				" 	WHEN v.direction = 'S'  " +
				" 		THEN 3  " +
				" 	WHEN v.direction = 'N'  " +
				" 		THEN 4  " +
				" 	ELSE 5  " +
				" END voyage_direction_sort,  " +
				" ne.port_id port_id, ne.port_event_id p_e_id, ne.vessel_id vess_id,  " +
				" ne.date_time datetime, ne.event_type_code event_type_code,  " +
				" ne.port_event_status_code event_status_code,  " +
				" ne.trade_route_code trade_route_code, ne.public_note public_note,  " +
				" ne.private_note private_note, ne.created_by created_by,  " +
				" ne.create_date create_date, ne.modified_by modified_by,  " +
				" ne.modified_date modified_date, ne.berth_id berth_id,  " +
				" ne.vessel_position vessel_position, ne.terminal_id terminal_id " +
				" FROM mt_port_event ae, mt_port_event de, mz_vessel vs, mt_voyage v, mt_port_event ne " +
				where + " ORDER BY date_time, port_event_id, voyage_number DESC, voyage_direction_sort";
		
		// The departure and next-arrival time and id columns get different aliases (dt,
		// port_evnt_id, datetime, p_e_id). ORDER BY date_time, port_event_id therefore resolves to
		// the arrival's columns.
		con = getConnection("jdbc/fssDB");
		ps = con.prepareStatement(sql);
		ps.setFetchSize(100);
		int col = 1;
		// Binds start, port and operator only. The end date and vessel are passed as null, so they
		// take no positions.
		col = addPortCallWhereClause(startDate, null, null, p, vesselOperator, ps, col);
		rs = ps.executeQuery();
		
		Schedule sched = new Schedule();
		
		// The schedule spans all vessels, so no vessel is set and the description holds only the
		// date range.
		sched.setVessel(null);
		sched.setSearchStart(startDate);
		SimpleDateFormat sdf = new SimpleDateFormat(getDateRB().getString("DATE_FullMinusTime"));
		String description = "";
		if(startDate != null){
			description += " ("+sdf.format(startDate)+" - End)";
		}
		sched.setDescription(description);
		sched.setSearchType(1);
		
		PortEvent aEvent = null;
		PortEvent dEvent = null;
		int prevRowId = -1;

		// Rows for one arrival are consecutive because of the ordering. The first row creates the
		// arrival and its NQ86 departure, and later rows only add voyages to that departure.
		while (rs.next()) {
			int i = 1;
			int aRowID = rs.getInt(i++);
			int aPortId = rs.getInt(i++);
			int aVesselId = rs.getInt(i++);
			Date aTime = rs.getTimestamp(i++);
			String eventType = rs.getString(i++);
			// Status codes of all three events go through convert2AcetsStatusCode before lookup,
			// so blank and "U" codes become "P".
			String statusCode = convert2AcetsStatusCode(rs.getString(i++));
			String tradeCode = rs.getString(i++);
			String publicNote = rs.getString(i++);
			String privateNote = rs.getString(i++);
			String creator = rs.getString(i++);
			Date createDate = rs.getTimestamp(i++);
			String modifier = rs.getString(i++);
			Date modifiedDate = rs.getTimestamp(i++);
			int berthID = rs.getInt(i++);
			String vesselPosition = rs.getString(i++);
			int terminalID = rs.getInt(i++);
			boolean isVirtual = "Y".equalsIgnoreCase(rs.getString(i++));

			// The de block mirrors the arrival block column for column, seventeen reads ending
			// with is_virtual.
			int dRowID = rs.getInt(i++);
			int nQ86PortId = rs.getInt(i++);
			int dVesselId = rs.getInt(i++);
			Date dTime = rs.getTimestamp(i++);
			String dEventType = rs.getString(i++);
			String dStatusCode = convert2AcetsStatusCode(rs.getString(i++));
			String dTradeCode = rs.getString(i++);
			String dpublicNote = rs.getString(i++);
			String dPrivateNote = rs.getString(i++);
			String dCreator = rs.getString(i++);
			Date dCreateDate = rs.getTimestamp(i++);
			String dModifier = rs.getString(i++);
			Date dModifiedDate = rs.getTimestamp(i++);
			int dBerthID = rs.getInt(i++);
			String dVesselPosition = rs.getString(i++);
			int dTerminalID = rs.getInt(i++);
			boolean dVirtual = "Y".equalsIgnoreCase(rs.getString(i++));

			String vesselCode = rs.getString(i++);

			int voyageId = rs.getInt(i++);
			int voyageNum = rs.getInt(i++);
			String voyageDir = rs.getString(i++);
			boolean operational = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean booking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean webBooking = "Y".equalsIgnoreCase(rs.getString(i++));
			boolean proForma = "Y".equalsIgnoreCase(rs.getString(i++));
			String vCreator = rs.getString(i++);
			Date vCreateDate = rs.getTimestamp(i++);
			String vModifier = rs.getString(i++);
			Date vModifiedDate = rs.getTimestamp(i++);
			int direction = rs.getInt(i++);
			
			// The ne block starts with port_id instead of the event id and has no is_virtual
			// column; the reads follow that order.
			int nPortId = rs.getInt(i++);
			
			int e_nQ86EventId = rs.getInt(i++);
			int n_dVesselId = rs.getInt(i++);
			Date n_dTime = rs.getTimestamp(i++);
			String n_dEventType = rs.getString(i++);
			String n_dStatusCode = convert2AcetsStatusCode(rs.getString(i++));
			String n_dTradeCode = rs.getString(i++);
			String n_dpublicNote = rs.getString(i++);
			String n_dPrivateNote = rs.getString(i++);
			String n_dCreator = rs.getString(i++);
			Date n_dCreateDate = rs.getTimestamp(i++);
			String n_dModifier = rs.getString(i++);
			Date n_dModifiedDate = rs.getTimestamp(i++);
			int n_dBerthID = rs.getInt(i++);
			String n_dVesselPosition = rs.getString(i++);
			int n_dTerminalID = rs.getInt(i++);
			
			// setup the voyage
			VoyageID vid = new VoyageID(voyageNum, voyageDir);
			// A Voyage is built for every row. Whether it starts a new departure or joins the
			// current one depends on the arrival id check below.
			AuditTrail voyageAt = new AuditTrail(vCreator, vCreateDate,
					vModifier, vModifiedDate);
			Voyage voyage = new Voyage(voyageId, vid, operational,
					booking, webBooking, proForma, voyageAt);
			
			// The same arrival id as the previous row means another voyage departing from the same
			// port call.
			if (prevRowId == aRowID) {
				dEvent.getVoyages().add(voyage);
			} else {
				// create a new arrival and NQ86 departure events 
				Port aPort = Port.getPortByRowID(aPortId);
				Terminal aTerm = (terminalID <= 0 ? null : Terminal
						.getTerminalByRowID(terminalID));
				Berth aBerth = (berthID <= 0 ? null : Berth
						.getBerthByRowID(berthID));
				Vessel aVess = Vessel.getVesselByRowID(aVesselId);
				Trade aTrade = Trade.getTrade(tradeCode);
				PortEventStatus aStatus = PortEventStatus
						.getPortEventStatus(statusCode);
				AuditTrail aAt = new AuditTrail(creator, createDate, modifier,
						modifiedDate);

				aEvent = new ArrivalEvent(aRowID, aPort, aTerm, aBerth, 
					vesselPosition, aVess, aTrade, aTime, aStatus, 
						publicNote, privateNote, aAt);
				aEvent.setVirtual(isVirtual);
				
				// The next port is the arrival port of the voyage on the first row of this
				// arrival. Voyages added from later rows do not change it.
				Port nPort = Port.getPortByRowID(nPortId);
				Terminal dTerm = (dTerminalID <= 0 ? null : Terminal
						.getTerminalByRowID(dTerminalID));
				Berth dBerth = (dBerthID <= 0 ? null : Berth
						.getBerthByRowID(dBerthID));
				Trade dTrade = Trade.getTrade(dTradeCode);
				PortEventStatus dStatus = PortEventStatus
						.getPortEventStatus(dStatusCode);
				AuditTrail dAt = new AuditTrail(dCreator, dCreateDate, dModifier,
						dModifiedDate);

				// The NQ86 departure takes the arrival's port and vessel rather than the de row's,
				// together with the next port's code.
				dEvent = new NQ86DepartureEvent(dRowID, aPort,
 						dTerm, dBerth, dVesselPosition, aVess, dTrade,
						dTime, dStatus, dpublicNote, dPrivateNote, dAt, nPort.getCode());
				dEvent.getVoyages().add(voyage);
				dEvent.setVirtual(dVirtual);
				
				// The departure is added before its arrival in the schedule's event list.
				sched.getPortEvents().add(dEvent);
				sched.getPortEvents().add(aEvent);
			}
			prevRowId = aRowID;
		}
		sched.createOriginalSchedule();
		return sched;
	}catch(SQLException e){
		cat.error("ScheduleDAO: SQLException while loading a schedule", e);
		throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
	}catch(Exception e){
		cat.error("ScheduleDAO: General Exception while loading a schedule", e);
		throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
	}finally{
		closeResultSet(rs);
		closeStatement(ps);
		closeConnection(con);
	}
	}
	
	/**
	 * Maps a status code: null, empty, a single space, or "U" in any case becomes "P". Any other
	 * code is returned unchanged, so "A" stays "A".
	 */
	public String convert2AcetsStatusCode(String fssStatusCode) {
		String acetsStatusCode = null;
		if(fssStatusCode == null || "".equals(fssStatusCode) || " ".equals(fssStatusCode)
				|| "U".equalsIgnoreCase(fssStatusCode)){
			acetsStatusCode = "P";
		}else{
			acetsStatusCode = fssStatusCode;
		}
		
		return acetsStatusCode;
	}
	
	/**
	 * Returns the date in PF_VVD_ITN_JALRETRA corresponding to the
	 * input arguments. The portCode will be padded with spaces to make
	 * it 4 characters long.
	 * @param vesselCode
	 * @param voyageNumber
	 * @param direction
	 * @param portCode
	 * @param arrDepFlag
	 * @return the matching event date, or null if none is found
	 * @throws DAOException
	 */
	public Date getEventDate(String vesselCode, String voyageNumber, 
	String direction, String portCode, String arrDepFlag) throws DAOException {
		
		// Stays null when no row matches.
		Date eventDate = null;
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		while(portCode.length() < 4) portCode += " ";
		
		// The port code was padded on the right before this point, so "LA" is sent as "LA  ". A
		// code already four or more characters long is sent unchanged.
		try{
			// To see if existing record exists
			String sql = "select PVIM_ARR_DEP_DATE from PF_VVD_ITN_JALRETRA" +
						" where PVIM_VESSEL_CODE=?" +		// 1
						" and PVIM_VOYAGE=?" +				// 2
						" and PVIM_DIR=?" +					// 3
						" and PVIM_CITY=?" +				// 4
						" and PVIM_ARR_DEP=?";				// 5
			
			// This lookup reads the jdbc/dataloadDS data source, not the FSS database used by the
			// searches.
			con = getConnection("jdbc/dataloadDS");
			
			// See if there is an existing record in the database
			ps = con.prepareStatement(sql);
			ps.setString(1,vesselCode);
			ps.setString(2,voyageNumber);
			ps.setString(3,direction);
			ps.setString(4,portCode);
			ps.setString(5,arrDepFlag);
			rs = ps.executeQuery();
			// Only the first matching row is used. With no ORDER BY, which row that is is not
			// fixed when several match.
			if(rs.next()) {
				eventDate = rs.getTimestamp(1);
			}
			
		}catch(SQLException e){
			cat.error("ScheduleDAO.getEventDate: SQLException while getting event date", e);
			throw new DAOException("ScheduleDAO.getEventDate: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO.getEventDate: General Exception while getting event date", e);
			throw new DAOException("ScheduleDAO.getEventDate: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
		
		return eventDate;
	}
	
	
	/**
	 * Returns the port event in PF_VVD_ITN_JALRETRA corresponding to the
	 * input arguments. The portCode will be padded with spaces to make
	 * it 4 characters long.
	 * @param vesselCode
	 * @param voyageNumber
	 * @param direction
	 * @param portCode
	 * @param arrDepFlag
	 * @return the matching port event, or null if none is found
	 * @throws DAOException
	 */
	public PortEvent getPortEvent(String vesselCode, int voyageNumber, 
			String direction, String portCode, String arrDepFlag)
						throws DAOException {
	
		// The int voyage number is turned into text by Formatter.getFormattedVoyageNumber before
		// the string-based lookup runs.
		return getPortEvent(vesselCode, Formatter.getFormattedVoyageNumber(voyageNumber), 
										direction, portCode, arrDepFlag);						
	}

	public PortEvent getPortEvent(String vesselCode, String voyageNumber, 
	String direction, String portCode, String arrDepFlag) throws DAOException {
		
		PortEvent portEvent = null;
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		while(portCode.length() < 4) portCode += " ";
		
		// Reads the event date, trade and actual/estimated indicator for the padded port code.
		try{
			// To see if existing record exists
			String sql = "select PVIM_ARR_DEP_DATE,PVIM_TRADE,PVIM_ACTUAL_EST_IND" +
						" from PF_VVD_ITN_JALRETRA" +
						" where PVIM_VESSEL_CODE=?" +		// 1
						" and PVIM_VOYAGE=?" +				// 2
						" and PVIM_DIR=?" +					// 3
						" and PVIM_CITY=?" +				// 4
						" and PVIM_ARR_DEP=?";				// 5
			
			// Uses the jdbc/dataloadDS data source, like getEventDate.
			con = getConnection("jdbc/dataloadDS");
			
			// See if there is an existing record in the database
			ps = con.prepareStatement(sql);
			ps.setString(1,vesselCode);
			ps.setString(2,voyageNumber);
			ps.setString(3,direction);
			ps.setString(4,portCode);
			ps.setString(5,arrDepFlag);
			rs = ps.executeQuery();
			// No row returns null; the finally block still releases everything.
			if(!rs.next()) {
				return portEvent;
			}
			
			// Matching voyage found
			
			// construct the port 
			Port port = Port.getPortByCode(portCode);
			
			// Get the vessel
			Vessel vessel = Vessel.getVesselByCode(vesselCode);
			
			// Construct the voyage
			Voyage voyage = new Voyage();
			// The voyage number must parse as an integer. A non-numeric value throws inside the
			// try and is reported as a DAOException.
			VoyageID vid = new VoyageID(Integer.parseInt(voyageNumber), direction);
			voyage.setVoyageID(vid);
			
			// Get the date, trade and status
			Date eventDate =  rs.getTimestamp(1);
			// Column 2 holds the trade, and column 3, the actual/estimated indicator, is used as
			// the port event status code.
			Trade trade = Trade.getTrade(rs.getString(2));
			PortEventStatus status = PortEventStatus.getPortEventStatus(rs.getString(3));
			
			// Construct the port event
			if("A".equals(arrDepFlag)) {
				// The flag is compared case-sensitively. A value other than "A" or "D" returns
				// null even though a row was found.
				PortEvent arrivalEvent = new ArrivalEvent();
				arrivalEvent.setPort(port);
				arrivalEvent.setStatus(status);
				arrivalEvent.setTime(eventDate);
				arrivalEvent.setTrade(trade);
				arrivalEvent.setVessel(vessel);
				arrivalEvent.getVoyages().add(voyage);
				portEvent = arrivalEvent;
			}else if("D".equals(arrDepFlag)) {
				PortEvent departureEvent = new DepartureEvent();
				departureEvent.setPort(port);
				departureEvent.setStatus(status);
				departureEvent.setTime(eventDate);
				departureEvent.setTrade(trade);
				departureEvent.setVessel(vessel);
				departureEvent.getVoyages().add(voyage);
				portEvent = departureEvent;
			}else {
				return null;
			}
		}catch(SQLException e){
			cat.error("ScheduleDAO.getEventDate: SQLException while getting event date", e);
			throw new DAOException("ScheduleDAO.getEventDate: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO.getEventDate: General Exception while getting event date", e);
			throw new DAOException("ScheduleDAO.getEventDate: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
		
		return portEvent;
	}
	
	/**
	 * Get the voyage departing from the port event passed in, as a Schedule
	 * holding its departure and arrival events.
	 * @param arrivalPortEventId
	 * @return next voyage schedule
	 * @throws DAOException
	 */
	public Schedule getNextVoyage( int arrivalPortEventId) throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// build main select
		// build sql
		String sql = " SELECT   v.voyage_id, v.number_code, v.direction, v.is_ops_port," +
				" v.is_book_port, v.is_web_book_port, v.is_proforma_port, v.created_by, " +
				" v.create_date, v.modified_by, v.modified_date, v.vessel_id, " +
				" dep.port_event_id, dep.port_id, dep.vessel_id, dep.date_time, " +
				" dep.event_type_code, dep.port_event_status_code, " +
				" dep.trade_route_code, dep.public_note, dep.private_note, " +
				" dep.created_by, dep.create_date, dep.modified_by, dep.modified_date, " +
				" dep.berth_id, dep.vessel_position, dep.terminal_id, dep.is_virtual, " +
				" arr.port_event_id, arr.port_id, arr.vessel_id, arr.date_time, " +
				" arr.event_type_code, arr.port_event_status_code, " +
				" arr.trade_route_code, arr.public_note, arr.private_note, " +
				" arr.created_by, arr.create_date, arr.modified_by, arr.modified_date, " +
				" arr.berth_id, arr.vessel_position, arr.terminal_id, arr.is_virtual, " +
				" CASE  " +
				"    WHEN v.direction = 'W'  " +
				"       THEN 1  " +
				"    WHEN v.direction = 'E'  " +
				"       THEN 2  " +
				"    WHEN v.direction = 'S'  " +
				"       THEN 3  " +
				"    WHEN v.direction = 'N'  " +
				"       THEN 4  " +
				"    ELSE 5  " +
				" END voyage_direction_sort " +
				" FROM mt_voyage v, mt_port_event dep, mt_port_event arr " +
				" WHERE dep.port_event_id = v.departure_port_event_id " +
				" AND dep.event_type_code = 'D' " +
				" AND dep.vessel_id = v.vessel_id " +
				" AND arr.port_event_id = v.arrival_port_event_id " +
				" AND arr.event_type_code = 'A' " +
				" AND arr.vessel_id = v.vessel_id " +
				" AND dep.port_event_id = ? " + // the arrivalPortEventId that will link to the departure we want
				" 	ORDER BY v.vessel_id, dep.date_time, v.number_code DESC," +
							"voyage_direction_sort ";

		try {
			// Always uses its own FSS connection, closed in the finally block.
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(sql);
			ps.setFetchSize(100);
			
			// The id is matched against the voyage's departure event. Arrival and departure of one
			// port call share a port_event_id, so an arrival's id finds the voyage leaving that
			// call.
			ps.setInt(1, arrivalPortEventId);
			
			cat.info("sql: "+sql);
			
			long startTime = System.currentTimeMillis();
			rs = ps.executeQuery();
			long searchTime = System.currentTimeMillis();
			
			// The schedule is returned without vessel, description or search criteria.
			Schedule sched = new Schedule();
			
			PortEvent event = null;

			int rowCount = 0;
			// Only the first row is used, which prefers the highest voyage number and then the
			// direction sort. With no row the schedule is returned empty.
			if(rs.next()){
				rowCount++;
				int i = 1;
				// voyage info
				int vRowID = rs.getInt(i++);
				int vNumber = rs.getInt(i++);
				String vDir = rs.getString(i++);
				boolean vOperational = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vWebBooking = "Y".equalsIgnoreCase(rs.getString(i++));
				boolean vProForma = "Y".equalsIgnoreCase(rs.getString(i++));
				String vCreator = rs.getString(i++);
				Date vCreateDate = rs.getTimestamp(i++);
				String vModifier = rs.getString(i++);
				Date vModifiedDate = rs.getTimestamp(i++);
				int vesselID = rs.getInt(i++);
				VoyageID vid = new VoyageID(vNumber, vDir);
				AuditTrail vAuditTrail = new AuditTrail(vCreator, vCreateDate, vModifier, vModifiedDate);
				Voyage voyage = new Voyage(vRowID, vid, vOperational, vBooking, vWebBooking, vProForma, vAuditTrail);
				
				// departure event info
				int dRowId = rs.getInt(i++);
				int dPortId = rs.getInt(i++);
				int dVesselId = rs.getInt(i++);
				Date dTime = rs.getTimestamp(i++);
				String eventCode = rs.getString(i++);
				String dStatusCode = rs.getString(i++);
				String dTradeCode = rs.getString(i++);
				String dPublicNote = rs.getString(i++);
				String dPrivateNote = rs.getString(i++);
				String dCreator = rs.getString(i++);
				Date dCreateDate = rs.getTimestamp(i++);
				String dModifier = rs.getString(i++);
				Date dModifiedDate = rs.getTimestamp(i++);
				int dBerthID = rs.getInt(i++);
				String dVesselPosition = rs.getString(i++);
				int dTerminalID = rs.getInt(i++);
				boolean dVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				Port dPort = Port.getPortByRowID(dPortId);
				Terminal dTerminal = (dTerminalID <= 0 ? null : Terminal.getTerminalByRowID(dTerminalID));
				Berth dBerth = (dBerthID <= 0 ? null : Berth.getBerthByRowID(dBerthID));
				Vessel dVessel = Vessel.getVesselByRowID(dVesselId);
				Trade dTrade = Trade.getTrade(dTradeCode);
				PortEventStatus dStatus = PortEventStatus.getPortEventStatus(dStatusCode);
				AuditTrail dAuditTrail = new AuditTrail(dCreator, dCreateDate, dModifier, dModifiedDate);
				
				PortEvent dEvent = new DepartureEvent(dRowId, dPort, dTerminal, dBerth, dVesselPosition, dVessel,
						dTrade, dTime, dStatus, dPublicNote, dPrivateNote, dAuditTrail);
				dEvent.setVirtual(dVirtual);
				dEvent.getVoyages().add(voyage);
				sched.getPortEvents().add(dEvent);
				
				// arrival event info
				int aRowId = rs.getInt(i++);
				int aPortId = rs.getInt(i++);
				int aVesselId = rs.getInt(i++);
				Date aTime = rs.getTimestamp(i++);
				String eventCode2 = rs.getString(i++);
				String aStatusCode = rs.getString(i++);
				String aTradeCode = rs.getString(i++);
				String aPublicNote = rs.getString(i++);
				String aPrivateNote = rs.getString(i++);
				String aCreator = rs.getString(i++);
				Date aCreateDate = rs.getTimestamp(i++);
				String aModifier = rs.getString(i++);
				Date aModifiedDate = rs.getTimestamp(i++);
				int aBerthID = rs.getInt(i++);
				String aVesselPosition = rs.getString(i++);
				int aTerminalID = rs.getInt(i++);
				boolean aVirtual = "Y".equalsIgnoreCase(rs.getString(i++));
				Port aPort = Port.getPortByRowID(aPortId);
				Terminal aTerminal = (aTerminalID <= 0 ? null : Terminal.getTerminalByRowID(aTerminalID));
				Berth aBerth = (aBerthID <= 0 ? null : Berth.getBerthByRowID(aBerthID));
				Vessel aVessel = Vessel.getVesselByRowID(aVesselId);
				Trade aTrade = Trade.getTrade(aTradeCode);
				PortEventStatus aStatus = PortEventStatus.getPortEventStatus(aStatusCode);
				AuditTrail aAuditTrail = new AuditTrail(aCreator, aCreateDate, aModifier, aModifiedDate);
				
				
				PortEvent aEvent = new ArrivalEvent(aRowId, aPort, aTerminal, aBerth, aVesselPosition, aVessel,
						aTrade, aTime, aStatus, aPublicNote, aPrivateNote, aAuditTrail);
				aEvent.setVirtual(aVirtual);
				aEvent.getVoyages().add(voyage);				
				sched.getPortEvents().add(aEvent);
			}
			long endTime = System.currentTimeMillis();
			
			sched.createOriginalSchedule();	
			return sched;
		}catch(SQLException e){
			cat.error("ScheduleDAO:searchVoyagesbyVVD SQLException while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO:searchVoyagesbyVVD General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
		
	}
	

	/**
	 * Searches for LAST departure from a port for a vessel in a specific date range
	 * @return Date of last departure
	 */
	public Date getLastDepartureDate( Port port, Vessel vessel, Date endDate) 
		throws DAOException {
		// "D" limits the search to departures within the 90-day window that getLastEventDate uses.
		return getLastEventDate(port, vessel, endDate, "D");
	}

	/**
	 * Searches for LAST event from a port for a vessel in a specific date range
	 * @return Date of last event
	 */
	public Date getLastEventDate( Port port, Vessel vessel, Date endDate, String eventType) 
		throws DAOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// build main select
		// build sql
		String sql = " select date_time  from MT_PORT_EVENT where " +
				"       PORT_ID   =  ? " +
				"   and VESSEL_ID  = ? " +
				"   and EVENT_TYPE_CODE  = ? " +
				"   and date_time between (to_date(?,'mmddyyyyHH24MI' ) -90) " +
				"  and to_date(?,'mmddyyyyHH24MI' ) " +
				" order by date_time desc ";
		
		try {
			
			con = getConnection("jdbc/fssDB");
			
			ps = con.prepareStatement(sql);
			ps.setFetchSize(100);
			
			// The window reaches 90 days back from endDate, because Oracle date subtraction counts
			// in days. An end on day 100 searches days 10 through 100, newest first.
			ps.setInt(1, port.getRowID());
			ps.setInt(2, vessel.getRowID());
			ps.setString(3, eventType);
			// The Java pattern MMddyyyyHHmm has the same layout as the SQL mask mmddyyyyHH24MI, so
			// 14:05 is written as 1405. Both bounds use this one string.
			String endDateStr = new SimpleDateFormat("MMddyyyyHHmm").format(endDate);
			ps.setString(4, endDateStr);
			ps.setString(5, endDateStr);
			
			long startTime = System.currentTimeMillis();
			rs = ps.executeQuery();
			long searchTime = System.currentTimeMillis();
			
			// Descending order makes the first row the latest event. With no event in the window,
			// null is returned.
			if(!rs.next()) {
				return null;
			} else {
				return rs.getTimestamp(1);
			}
			
		}catch(SQLException e){
			cat.error("ScheduleDAO:getLastEventDate SQLException while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: SQLException during select:\n"+e.getMessage());
		}catch(Exception e){
			cat.error("ScheduleDAO:getLastEventDate General Exception while loading a voyage schedule", e);
			throw new DAOException("ScheduleDAO: Exception during select:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
	}
	
	/**
	 * This will read in a set of vessel itineraries and repopulate the 
	 * VSS_VESSEL_ITIN_MT table
	 * @param vesselItinSet
	 * @return the number of itinerary records loaded
	 * @throws DAOException
	 */
	public int  loadVesselItin(Set<VesselItinerary> vesselItinSet ) throws DAOException {
		// Timings are taken only for the debug messages about each phase.
		long startTime = System.currentTimeMillis();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// build sql
		String deleteSql = " delete from VSS_VESSEL_ITIN_MT ";
		
		String insertSql = " insert into VSS_VESSEL_ITIN_MT " +
				" (PVIM_VESSEL_CODE,   " +
				"  PVIM_VOYAGE,  " +
				"  PVIM_DIR,  " +
				"  PVIM_CITY,  " +
				"  PVIM_ARR_DEP,  " +
				"  PVIM_ARR_DEP_DATE,  " +
				"  PVIM_TRADE,  " +
				"  PVIM_TIMESTAMP,  " +
				"  PVIM_VES_BL_METH_IND,  " +
				"  PVIM_LH_BARGE_IND,  " +
				"  PVIM_ACTUAL_EST_IND,  " +
				"  PVIM_OFFSET_ENTRY,  " +
				"  PVIM_CITY_LEG,  " +
				"  PVIM_VES_OPERATOR,  " +
				"  PVIM_BKNG_FLAG,  " +
				"  PVIM_INET_FLAG,  " +
				"  PVIM_GATES_BOOKING_FLAG, " +
				"  PVIM_OPS_FLAG ) " +
				"  values  " +
				"  (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ;
		try{
			con = getConnection("jdbc/fssDB");
			// Auto-commit is off, so the delete and all inserts form one transaction. A failure
			// rolls back the delete as well, leaving the previous contents in place.
			con.setAutoCommit(false);
			
			ps = con.prepareStatement(deleteSql);
			// Removes every existing row before the reload.
			ps.executeQuery();
			long deleteTime = System.currentTimeMillis();
			// Durations are integer seconds, so a delete taking 2500 ms is logged as 2.
			cat.debug("Deleting VSS_VESSEL_ITIN_MT took "+((deleteTime - startTime)/1000)+" secs");
			closeStatement(ps);
			ps = con.prepareStatement(insertSql);
			
			// Each itinerary fills the 18 placeholders in the column order of the insert. All rows
			// are queued into one batch.
			for(VesselItinerary vessItin : vesselItinSet) {
				ps.setString(1, vessItin.getId().getVesselCode());
				ps.setString(2, vessItin.getId().getVoyageNumber());
				ps.setString(3, vessItin.getId().getVoyageDirection());
				ps.setString(4, vessItin.getId().getCityCode());
				ps.setString(5, vessItin.getId().getArrivalDepartureInd());
				// Both timestamps are converted from java.util.Date values. A null date in any
				// itinerary fails the whole load and rolls it back.
				ps.setTimestamp(6, new java.sql.Timestamp(vessItin.getId().getDate().getTime()));
				ps.setString(7, vessItin.getId().getTrade());
				ps.setTimestamp(8, new java.sql.Timestamp(vessItin.getTimestamp().getTime()));
				ps.setString(9, vessItin.getBillingMethodInd());
				ps.setString(10, vessItin.getVesselType());
				ps.setString(11, vessItin.getActualEstimatedInd());
				ps.setString(12, vessItin.getOffset());
				ps.setString(13, vessItin.getCityLeg());
				ps.setString(14, vessItin.getVesselOperator());
				ps.setString(15, vessItin.getBkngInd());
				ps.setString(16, vessItin.getInetInd());
				ps.setString(17, vessItin.getGatesBkngInd());
				ps.setString(18, vessItin.getOpsInd());
				ps.addBatch();
			}
			// The whole batch is sent at once and committed only afterwards, so an empty set still
			// commits the delete and leaves the table empty.
			ps.executeBatch();
			long insertTime = System.currentTimeMillis();
			cat.debug("Inserting "+vesselItinSet.size()+" records into VSS_VESSEL_ITIN_MT took "+((insertTime - deleteTime)/1000)+" secs");
			con.commit();
			long commitTime = System.currentTimeMillis();
			cat.debug("Commiting the vess itin table refresh took "+((commitTime - insertTime)/1000)+" secs");
			// The count returned is the size of the input set, not a count reported by the
			// database.
			return vesselItinSet.size();
		}catch(SQLException e){
			cat.error("loadVesselItin SQLException while loading a vessel schedule", e);
			// Rollback undoes the delete together with any inserted rows. A rollback failure is
			// only logged, and the DAOException carries only the message of the original error.
			try {
				cat.warn("loadVesselItin: Encountered a SQL Exception. Attempting to rollback");
				con.rollback();
			} catch (SQLException e1) {
				cat.error("Exception while rolling back ",e);
			}
			throw new DAOException("ScheduleDAO: SQLException while loading a vessel schedule:\n"+e.getMessage());
		}catch(Exception e){
			// Non-SQL failures take the same rollback path before being rethrown as a
			// DAOException.
			cat.error("ScheduleDAO:loadVesselItin General Exception while loading a vessel schedule", e);
			try {
				cat.warn("loadVesselItin: Encountered a Exception. Attempting to rollback");
				con.rollback();
			} catch (SQLException e1) {
				cat.error("Exception while rolling back ",e);
			}
			throw new DAOException("ScheduleDAO: Exception while loading a vessel schedule:\n"+e.getMessage());
		}finally{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
	}
	
}
