/*
 * Serializes schedule previews through one eagerly created instance. Both previewSchedule
 * overloads are synchronized on that instance, so only one preview runs at a time. The
 * four-argument form is the queued proof path: it is gated by ProofCounter's queue and publishes
 * the current user there. The two-argument form calls the DAO directly with no queue checks.
 */
package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ScheduleDAO;

import org.apache.log4j.Logger;

public class ScheduleSingleton {

	private static Logger log = Logger.getLogger(ScheduleSingleton.class);
	private static ScheduleSingleton instance = new ScheduleSingleton();
	private ScheduleSingleton() {
    	log.debug("ScheduleSingleton: Creating an instance of the scheduleSingleton");

	}
	public static ScheduleSingleton getInstance() {
    	log.debug("ScheduleSingleton: Getting the instance of the scheduleSingleton");
		return instance;
	}

	/**
	 * Calls the DAO only when the queue is non-empty and holds userName. Otherwise it returns a
	 * fresh TransactionResults with nothing added.
	 */
	public synchronized TransactionResults previewSchedule(Schedule[] schedules, ReportContext ctx, String userName, String fullName) throws DAOException {
    	log.debug("ScheduleSingleton: Calling the synchronized previewSchedule method in the ScheduleSingleton");
		log.debug("ScheduleSingleton: userName is " + userName);
		ProofCounter.getInstance();
		TransactionResults tr = new TransactionResults();

	    log.debug("ScheduleSingleton: Checking if the Q is empty");
		if (ProofCounter.getNumProofs() > 0) {
		    log.debug("ScheduleSingleton: Q size is "+ProofCounter.getNumProofs());
		    log.debug("ScheduleSingleton: Checking if user " + userName + "("+ fullName+")" + " is in Q");
		    if( ProofCounter.isUserInQueue(userName)){
		        log.debug("ScheduleSingleton: User " + userName + "("+ fullName+")" + " IS in Q ... proceeding with proof");
		        // The user fields and the cleared progress message are set before the DAO call, so
		        // progress messages and isUserAvailable checks during the proof refer to this
		        // user.
		        ProofCounter.setUserAvailable(true);
				ProofCounter.setUserName(userName);
				ProofCounter.setFullName(fullName);
		        ProofCounter.setProgressMsg("");
		        ProofCounter.addFormattedMsg("Proofing Schedule");
                ScheduleDAO dao = new ScheduleDAO();
                try
                {
                    tr = dao.prevSchedule(schedules, ctx);
                } catch (DAOException e) {
                    log.debug("ScheduleSingleton: Caught exception in singleton try block (and throwing to outer try block)"+e);
                    throw e;
                }
                finally 
                {
                    // Placed in finally so the user leaves the queue even when the DAO throws. The
                    // exception still propagates.
                    ProofCounter.removeUserFromQueue(userName);
                	log.debug("ScheduleSingleton: Returning from the synchronized previewSchedule method in the ScheduleSingleton");
                }
            }
		    else {
		        log.debug("ScheduleSingleton: User " + userName + "("+ fullName+")" + " is NOT in Q ... SKIPPING PROOF!");
		    }
	    }
	    else{
	        log.debug("ScheduleSingleton: Q size is "+ProofCounter.getNumProofs()+" ... SKIPPING PROOF!");
	    }
		return tr;
	}
	
	/**
	 * Shares the instance lock with the queued overload, so an intranet preview waits for any
	 * proof in progress.
	 */
	public synchronized TransactionResults previewSchedule(Schedule[] schedules, ReportContext ctx) throws DAOException {
    	log.debug("ScheduleSingleton: Calling the synchronized previewSchedule method that is used to view INTRANET scheds");
        ScheduleDAO dao = new ScheduleDAO();
        try
        {
            TransactionResults tr = dao.prevSchedule(schedules, ctx);
            return tr;
        } catch (DAOException e) {
            log.debug("ScheduleSingleton: Caught exception in singleton try block (and throwing to outer try block)"+e);
            throw e;
        }
            finally 
        {
            log.debug("ScheduleSingleton: Returning from the synchronized previewSchedule method in the ScheduleSingleton");
        }
	}
}
