/*
 * Describes a saved schedule by row ID, description, creation and modification dates, vessel and
 * type, and carries a mutable transactions list. Each static method creates a new
 * ScheduleIdentifierDAO and passes the call straight through, so no DAO state is shared between
 * calls. Saving takes a whole Schedule and loading returns one, while the list methods return
 * whatever the DAO gives for the user name.
 */
package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ScheduleIdentifierDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleIdentifier {

    private int rowID = 0;
    private String desc = null;
    private Date lastModified = null;
    private Date createdDate = null;
    /**
     * Final, so the list itself is never replaced; getTransactions hands out this same list, and
     * callers change its entries through it.
     */
    private final List transactions = new ArrayList();

    private String type = null;
    private Vessel vessel = null;


    public ScheduleIdentifier() {
    }

    /**
     * Goes through the setters, which only assign, so null dates, vessel or type are stored as
     * given.
     */
    public ScheduleIdentifier(int rowID, String desc, Date created, Date modified, Vessel vessel, String type) {
        setRowID(rowID);
        setDescription(desc);
        setCreatedDate(created);
        setLastModified(modified);
        setVessel(vessel);
        setType(type);
    }

    public List getTransactions() {
        return transactions;
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int newID) {
        rowID = newID;
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String newDesc) {
        desc = newDesc;
    }

    /**
     * @return Returns the lastModified.
     */
    public Date getLastModified() {
        return lastModified;
    }

    /**
     * @param newTime The lastModified to set.
     */
    public void setLastModified(Date newTime) {
        lastModified = newTime;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date newTime) {
        createdDate = newTime;
    }


    /**
     * @return the vessel
     */
    public Vessel getVessel() {
        return vessel;
    }

    /**
     * @param vessel the vessel to set
     */
    public void setVessel(Vessel vessel) {
        this.vessel = vessel;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get a list of schedule identifiers for a given username.
     */
    public static List getSavedSchedules(String username) throws DAOException {
        return (new ScheduleIdentifierDAO()).getSavedSchedules(username);
    }

    public static List getSavedPortCallSchedules(String username) throws DAOException {
        return (new ScheduleIdentifierDAO()).getSavedPortCallSchedules(username);
    }

    public static List getSavedVoyageSchedules(String username) throws DAOException {
        return (new ScheduleIdentifierDAO()).getSavedVoyageSchedules(username);
    }

    public static void saveSchedule(Schedule schedule, String username) throws DAOException {
        (new ScheduleIdentifierDAO()).saveSchedule(schedule, username);
    }
    
    /**
     * txLine goes to the DAO unchanged along with the row ID and user name.
     */
    public static Schedule loadSchedule(int rowid, String username, int txLine) throws DAOException {
        return (new ScheduleIdentifierDAO()).loadSchedule(rowid, username, txLine);
    }
    
    public static void deletePortSchedules(Vessel vessel, String username) throws DAOException {
        (new ScheduleIdentifierDAO()).deletePortSchedules(vessel, username);
    }

    /**
     * This overload also passes the user name, while the one-argument form deletes by row ID
     * alone.
     */
    public static void deleteSchedule(int rowid, String username) throws DAOException {
        (new ScheduleIdentifierDAO()).deleteSchedule(rowid, username);
    }
    
    public static void deleteSchedule(int rowid) throws DAOException {
        (new ScheduleIdentifierDAO()).deleteSchedule(rowid);
    }
    
    /**
     * Takes the row ID as a long, unlike the int used by loadSchedule and deleteSchedule, and
     * hands it to the DAO unchanged.
     */
    public static String getScheduleDesc(long rowid, String username) throws DAOException {
        return (new ScheduleIdentifierDAO()).getScheduleDesc(rowid, username);
    }

}
