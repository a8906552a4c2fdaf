/*
 * Tracks the proofs in progress in class-wide static state: a queue of user strings, the proofing
 * user's name and full name, an HTML progress message and an availability flag. Every method that
 * reads or writes this state is synchronized static, so all of them lock on the ProofCounter class
 * object and share one view of it. A proof counts as in progress while the queue is non-empty.
 * Removing the last entry, or calling resetProofQueue, blanks the names and the message. The
 * single instance from getInstance carries no state of its own.
 */
package com.jalretra.sched;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ProofCounter {
    private static Logger log = Logger.getLogger(ProofCounter.class);
    /**
     * Holds one entry per addUserToQueue call and keeps duplicates; its size is what
     * isProofInProgress and getNumProofs report.
     */
    private static ArrayList proofQueue = new ArrayList();
    private static String userName = "";
    private static String fullName = "";
    private static String progressMsg = "";
    private static boolean userAvailable = true;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking; the private
     * constructor keeps other code from making more instances.
     */
    private static ProofCounter instance = new ProofCounter();
    
    private ProofCounter () {
        log.debug("ProofCounter: Creating an instance of the ProofCounter");
    }
    
    public static ProofCounter getInstance() {
        log.debug("ProofCounter: Getting the instance of the ProofCounter");
        return instance;
    }
    
    public synchronized static boolean isUserAvailable() {
    	return userAvailable;
    }
    
    public synchronized static void setUserAvailable(boolean available) {
		userAvailable = available;
	}

	public synchronized static String getProgressMsg() {
    	log.debug("ProofCounter: getProgressMsg () - " + progressMsg);
    	return progressMsg;
    }
	
    public synchronized static void setProgressMsg(String msg) {
    	log.debug("ProofCounter: setProgressMsg () to " + msg);
    	progressMsg = msg;
    }
    
    public synchronized static void concatProgressMsg(String msg) {
    	log.debug("ProofCounter: addProgressMsg - concatinating " + msg);
    	// Appends msg as is, while addFormattedMsg wraps it in a paragraph with an info icon; both
    	// keep all earlier text until the queue empties or is reset.
    	progressMsg += msg;
    }
    
    public synchronized static void addFormattedMsg(String msg) {
    	log.debug("ProofCounter: addFormattedMsg - adding " + msg);
    	progressMsg += "<p><img src='../../images/info.gif'> "+msg+"</p>";
    }
    
    //  The person that is proofing
	public synchronized static String getUserName() {
    	log.debug("ProofCounter: getUserName (user that is currently doing a proof) - " + userName);
    	return userName;
    }
	
	public synchronized static void setUserName(String uID) {
    	log.debug("ProofCounter: setUserName (user that is currently doing a proof) to " + uID);
    	userName = uID;
    }

    //  The person that is proofing
	public synchronized static String getFullName() {
    	log.debug("ProofCounter: getFullName (user that is currently doing a proof) - " + fullName);
    	return fullName;
    }
	public synchronized static void setFullName(String fName) {
    	log.debug("ProofCounter: setUserName (user that is currently doing a proof) to " + fName);
    	fullName = fName;
    }

    //  Is a proof in progress?
    public synchronized static boolean isProofInProgress() {
    	if (proofQueue.size() == 0){
    		log.debug("ProofCounter: isProofInProgress returned false");
    		return false;
    	}
    	else {
    		log.debug("ProofCounter: isProofInProgress returned true");
    		return true;
    	}
    }

    public synchronized static int getNumProofs() {
        log.debug("ProofCounter: getNumProofs returned " + proofQueue.size());
        return proofQueue.size();
    }
    
    public synchronized static void resetProofQueue() {
    	log.debug("ProofCounter: resetProofQueue (and user)");
    	// Replaces the list rather than clearing it and blanks the names and the message, but
    	// leaves userAvailable as it was.
    	proofQueue = new ArrayList();
    	userName = "";
    	fullName = "";
    	progressMsg = "";
    }
    
    public synchronized static void addUserToQueue(String user) {
    	log.debug("ProofCounter: addUserToQueue - " + user);
    	proofQueue.add(user);
    }
    
    public synchronized static void removeUserFromQueue(String user) {   	
    	log.debug("ProofCounter: removeUserFromQueue - " + user);
    	
    	log.debug("ProofCounter: removeUserFromQueue Queue size before remove " + proofQueue.size());
    	// ArrayList.remove(Object) drops only the first entry equal to user, so a user added twice
    	// stays queued after one removal; if user is absent, the queue is unchanged and success is
    	// false.
    	boolean success = proofQueue.remove(user);
    	log.debug("ProofCounter: removeUserFromQueue successful? " + success);
    	log.debug("ProofCounter: removeUserFromQueue Queue size after remove " + proofQueue.size());
    	
    	//reset the user and progress message to blank
    	if (proofQueue.size() == 0)	{
    		// Runs whenever the queue is empty after the removal, including when user was never
    		// present and the queue was already empty.
    		log.debug("ProofCounter: removeUserFromQueue resetting userName");
    		userName = "";
    		fullName = "";
    		log.debug("ProofCounter: removeUserFromQueue resetting progressMsg");
    		progressMsg = "";
    	}
    }
    
    public synchronized static boolean isUserInQueue(String user) {
    	log.debug("ProofCounter: isUserInQueue - " + user);
    	// Matches with String equals on the stored entries, so the check is case-sensitive.
    	boolean userInQueue = proofQueue.contains(user);
    	log.debug("ProofCounter: userInQueue " + userInQueue);
    	return userInQueue; 
    }
}
