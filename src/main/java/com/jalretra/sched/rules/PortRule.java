package com.jalretra.sched.rules;

import com.jalretra.ResourceAccessException;
import com.jalretra.audit.AuditTrail;
import com.jalretra.cache.Cache;
import com.jalretra.cache.CacheException;
import com.jalretra.cache.CacheLoader;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEvent;
import com.jalretra.sched.RowIdentifier;
import com.jalretra.sched.Schedule;
import com.jalretra.sched.TransactionUtils;
import com.jalretra.sched.Vessel;
import com.jalretra.sched.Voyage;
import com.jalretra.sched.rules.dao.PortRuleDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for PortRule definition
 *
 */
public class PortRule implements Comparable, CacheLoader {
    public static Logger log = Logger.getLogger(PortRule.class);
    private int rowID = 0;
    private Vessel vessel;
    private String voyage;
    private Port previousPort;
    private Port currentPort;
    private Port nextPort;
    private Port virtualPort;
    private String description;
    private int arrivalOffset = 1;
    private int departureOffset = 1;
    private AuditTrail auditTrail;
    private boolean isActive = false;

    private String createUser;
    private String lastUpdateUser;
    private Date createDate;
    private Date lastUpdateDate;

    /**
     * 1000L * 60 * 60 * 4 = 14,400,000, which is four hours if the Cache reads milliseconds. The
     * loader is a bare PortRule; load() uses none of its fields.
     */
    private static final Cache cache = new Cache(new PortRule(), 1000L * 60 * 60 * 4);
    private static final String ALL_RULES = "ALL_RULES";

    public PortRule() {
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public Vessel getVessel() {
        return vessel;
    }

    public void setVessel(Vessel vessel) {
        this.vessel = vessel;
    }

    public Port getPreviousPort() {
        return previousPort;
    }

    public void setPreviousPort(Port previousPort) {
        this.previousPort = previousPort;
    }

    public Port getCurrentPort() {
        return currentPort;
    }

    public void setCurrentPort(Port currentPort) {
        this.currentPort = currentPort;
    }

    public Port getNextPort() {
        return nextPort;
    }

    public void setNextPort(Port nextPort) {
        this.nextPort = nextPort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AuditTrail getAuditTrail() {
        return auditTrail;
    }

    public void setAuditTrail(AuditTrail auditTrail) {
        this.auditTrail = auditTrail;
    }

    public Port getVirtualPort() {
        return virtualPort;
    }

    public void setVirtualPort(Port virtualPort) {
        this.virtualPort = virtualPort;
    }

    public int getArrivalOffset() {
        return arrivalOffset;
    }

    public void setArrivalOffset(int arrivalOffset) {
        this.arrivalOffset = arrivalOffset;
    }

    public int getDepartureOffset() {
        return departureOffset;
    }

    public void setDepartureOffset(int departureOffset) {
        this.departureOffset = departureOffset;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getLastUpdateUser() {
        return lastUpdateUser;
    }

    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Orders by vessel, current, previous, then next port. Voyage is not compared, so rules
     * differing only by voyage compare as equal. Vessel and all three ports must be set on both
     * sides. This sorts after any non-PortRule.
     */
    public int compareTo(Object o) {
        if (!(o instanceof PortRule)) {
            return 1;
        }

        PortRule sr = (PortRule) o;
        int temp;

        // sort by vessel
        temp = getVessel().compareTo(sr.getVessel());
        if (temp != 0) {
            return temp;
        }

        // then sort by currentPort
        temp = getCurrentPort().compareTo(sr.getCurrentPort());
        if (temp != 0) {
            return temp;
        }

        // then sort by previousPort
        temp = getPreviousPort().compareTo(sr.getPreviousPort());
        if (temp != 0) {
            return temp;
        }

        // then sort by nextPort
        temp = getNextPort().compareTo(sr.getNextPort());
        return temp;
    }

    /**
     * @see com.jalretra.cache.CacheLoader#load(java.lang.Object, java.lang.Object)
     */
    public Object load(Object key, Object args) throws CacheException {
        if (key == null) {
            return null;
        }

        if (key instanceof String) {
            if (ALL_RULES.equals((String) key)) {
                try {
                    return new PortRuleDAO().getAllScheduleRules();
                } catch (DAOException daoe) {
                    throw new CacheException("Unable to load data for port rules", daoe);
                }
            }
        }

        // -- getting here means the key did not map to a method
        log.debug(key.getClass().getName());
        log.debug(this.getClass().getName());

        throw new CacheException("Do not understand this key?", new IllegalArgumentException("Do not understand this key?"));
    }

    public int hashCode() {
        // The hash uses only the vessel, so all rules for one vessel share a hash; a null vessel
        // hashes to 0.
        if (this.getVessel() == null) {
            return 0;
        } else {
            return this.getVessel().hashCode();
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("PortRule [rowID=");
        buf.append(Integer.toString(rowID));

        buf.append(",vessel=");
        if (vessel != null) {
            buf.append(vessel.getCode());
        }

        buf.append(",desc=");
        if (description != null) {
            buf.append(description);
        }

        buf.append(",prev=");
        if (previousPort != null) {
            buf.append(previousPort.getCode());
        }

        buf.append(",curr=");
        if (currentPort != null) {
            buf.append(currentPort.getCode());
        }

        buf.append(",next=");
        if (nextPort != null) {
            buf.append(nextPort.getCode());
        }

        buf.append(",virtual=");
        if (virtualPort != null) {
            buf.append(virtualPort.getCode());
        }

        buf.append("]");
        return buf.toString();
    }

    /**
     * Rules are held under the ALL_RULES key. Insert, update and delete clear the whole cache, so
     * the next call reloads through load().
     */
    public static List getAllScheduleRules() throws ResourceAccessException {
        return (List) cache.get(ALL_RULES);
    }

    /**
     * Method for getFilteredRules.  Gets a list of rules for the different permutations
     * of the input parameters.  Be aware, the "ANY" port or vessel rules will also be returned when a port or vessel
     * is given as input.  A null or "ANY" parameter does not restrict the list.
     * @param vess a vessel
     * @param curr current port
     * @param next next port
     * @param prev previous port
     * @return a list of valid PortRule objects based on the parameters
     * @throws ResourceAccessException if unable to get all rules
     */
    public static List getFilteredRules(Vessel vess, Port curr, Port next, Port prev)
            throws ResourceAccessException {
        List filteredRules = new ArrayList();
        List rules = null;

        Port anyPort = null;
        Vessel anyVessel = null;
        try {
            // Inactive rules are included. A null or ANY argument leaves that slot unrestricted,
            // and a rule holding ANY in a slot matches any argument.
            rules = new ArrayList(PortRule.getAllScheduleRules());
            anyPort = Port.getPortByCode("ANY");
            anyVessel = Vessel.getVesselByCode("ANY");
        } catch (Exception e) {
            log.error("PortRule lookup error.", e);
            throw new ResourceAccessException(
                    "Failed while attempting to get a list of all port rules.", e);
        }

        PortRule match = null;
        int score = 0;
        for (Iterator i = rules.iterator(); i.hasNext(); ) {
            PortRule rule = (PortRule) i.next();
            if (
                    (vess == null || vess.equals(anyVessel) || rule.getVessel().equals(anyVessel) || rule.getVessel().equals(vess))
                            &&
                            (curr == null || curr.equals(anyPort) || rule.getCurrentPort().equals(anyPort) || rule.getCurrentPort().equals(curr))
                            &&
                            (next == null || next.equals(anyPort) || rule.getNextPort().equals(anyPort) || rule.getNextPort().equals(next))
                            &&
                            (prev == null || prev.equals(anyPort) || rule.getPreviousPort().equals(anyPort) || rule.getPreviousPort().equals(prev))) {
                filteredRules.add(rule);
            }
        }
        return filteredRules;
    }

    public static PortRule getAssociatedRule(Vessel vess, String voyage, Port curr, Port next, Port prev)
            throws ResourceAccessException {
        // vess must be non-null, since getCode is called on it first.
        log.debug("getAssocitatedRules=" + vess.getCode() + " " + voyage);
        List rules = null;

        Port anyPort = null;
        Vessel anyVessel = null;
        try {
            // This works on a copy of the cached list. Rule fields are compared with equals, so
            // every slot must be non-null, which insert and update ensure by filling in ANY.
            rules = new ArrayList(PortRule.getAllScheduleRules());
            anyPort = Port.getPortByCode("ANY");
            anyVessel = Vessel.getVesselByCode("ANY");
        } catch (Exception e) {
            log.error("PortRule lookup error.", e);
            throw new ResourceAccessException(
                    "Failed while attempting to get a list of all port rules.", e);
        }

        PortRule match = null;
        int score = 0;
        for (Iterator i = rules.iterator(); i.hasNext(); ) {
            PortRule rule = (PortRule) i.next();
            // Inactive rules are skipped. An exact match on vessel and all three ports is returned
            // at once without scoring, and a null caller voyage accepts any rule voyage there.
            // Otherwise each slot may also match through the rule's ANY value, and a rule with a
            // voyage matches only that same caller voyage.
            if (!rule.isActive) {
                continue;
            }
            // keep a score to rank the rules from most parameters matched to the least (i.e. voyage is 1, prev is 2, next is 4, vessel is 8, current port is 16)
            // higher number is a better score.  If the integer value is odd, then the voyage matches.
            int currentScore = 0;

            // when all parameters match, return the rule
            if ((rule.getVessel().equals(vess) &&
                    rule.getCurrentPort().equals(curr) &&
                    rule.getNextPort().equals(next)) &&
                    rule.getPreviousPort().equals(prev)
                    && (
                            (voyage == null) || voyage.equals(rule.getVoyage())
                    )
                    ) {
                return rule;
            } else if (
                    (rule.getVessel().equals(vess) || rule.getVessel().equals(anyVessel))
                            &&
                            (rule.getCurrentPort().equals(curr) || rule.getCurrentPort().equals(anyPort))
                            &&
                            (rule.getNextPort().equals(next) || rule.getNextPort().equals(anyPort))
                            &&
                            (rule.getPreviousPort().equals(prev) || rule.getPreviousPort().equals(anyPort))
                            &&
                            (rule.getVoyage() == null || rule.getVoyage().equals(voyage))
                    ) {
                // prefer a matching voyage
                if (voyage != null && voyage.equals(rule.getVoyage())) {
                    currentScore += 1;
                }
                // prefer a matching previous port over any port
                if (rule.getPreviousPort().equals(prev)) {
                    currentScore += 2;
                }
                // prefer a matching next port over any port
                if (rule.getNextPort().equals(next)) {
                    currentScore += 4;
                }
                // prefer a matching vessel over any vessel
                if (rule.getVessel().equals(vess)) {
                    currentScore += 8;
                }
                // prefer a matching port > vessel > any > voyage: 
                if (rule.getCurrentPort().equals(curr)) {
                    currentScore += 16;
                }
                // Ties go to the later rule in the list, and since score starts at 0, even a rule
                // with every slot ANY and no voyage can be returned. The current port alone (16)
                // outranks all other matches combined (1+2+4+8 = 15). For example, a rule matching
                // only the current port scores 16 and beats one matching voyage, vessel and next
                // port at 13.
                if (score <= currentScore) {
                    score = currentScore;
                    match = rule;
                }
            }
        }

        // Null when no active rule matches, even through ANY.
        return match;
    }

    /**
     * @param vess Vessel being assessed
     * @param port port being arrived/departed
     * @param dDate key attribute... can be any day within the actual calendar day
     * @param schedule the vessel schedule
     * @return the appropriate rule based on the port being checked against the rules table
     * @throws ResourceAccessException if unable to query the rules table
     */
    public static PortRule getAssociatedRule(Vessel vess, Port port, Date dDate, Schedule schedule)
            throws ResourceAccessException {

        // set variables
        Port prevPort = null;
        Port nextPort = null;
        Voyage voyage = null;
        String voyageString = null;

        // dumb lookup for the surrounding ports
        TransactionUtils utils = TransactionUtils.getInstance();
        // A negative index means the date has no place in the schedule, and no rule is looked up.
        int startIndex = utils.calculatePositionForNewPortCall(dDate, schedule);
        if (startIndex < 0) {
            log.warn("Port does not exist, skipping rules check");
            return null;
        }

        PortEvent next = null;
        PortEvent current = null;
        RowIdentifier currentId = null;
        RowIdentifier previousId = null;
        RowIdentifier nextId = null;

        // check start
        if (startIndex >= schedule.getPortEvents().size()) {
            // An index at or past the end means there is no following event, so the next port is
            // ANY and the index is clamped to the list size before stepping back.
            startIndex = schedule.getPortEvents().size();
            nextPort = Port.getPortByCode("ANY");
        } else {
            // look at what would be after the new port
            next = (PortEvent) schedule.getPortEvents().get(startIndex);
            nextPort = next.getPort();
            nextId = next.getRowIdentifier();
        }
        // For example, index 3 over [A(r1), B(r2), B(r2), C(r3)]: next is C, stepping back finds
        // current B at 2, then skips B at 1 and takes A at 0 as previous.
        startIndex--;

        boolean foundCurrent = false;
        while (startIndex >= 0) {
            // check the current port index
            current = (PortEvent) schedule.getPortEvents().get(startIndex);
            currentId = current.getRowIdentifier();
            // Events sharing the next event's row identifier are skipped so that current is a
            // distinct event. The voyage string comes only from the current event's first voyage.
            if (currentId.equals(nextId)) {
                // same event as the next one, move "down" past it
                startIndex--;
            } else {
                foundCurrent = true;

                if (current.getVoyages() != null && current.getVoyages().size() > 0) {
                    voyage = (Voyage) current.getVoyages().get(0);
                    if (voyage != null) {
                        voyageString = voyage.getVoyageID().numToString();
                    }
                }

                break;
            }
        }

        boolean foundPrev = false;
        // This loop starts on the current event itself, so its own identifier is skipped along
        // with any further entries of the same event.
        while (startIndex >= 0) {

            // check the prev port index
            previousId = ((PortEvent) schedule.getPortEvents().get(startIndex)).getRowIdentifier();
            if (!previousId.equals(currentId)) {
                foundPrev = true;
                break;
            }
            startIndex--;
        }

        // Without both a current and a distinct previous event, the previous port falls back to
        // ANY.
        if (foundPrev && foundCurrent) {
            prevPort = ((PortEvent) schedule.getPortEvents().get(startIndex)).getPort();
        } else {
            prevPort = Port.getPortByCode("ANY");
        }

        // The lookup uses the schedule's vessel and the given port as the current port, not the
        // port of the found current event.
        return getAssociatedRule(schedule.getVessel(), voyageString, port, nextPort, prevPort);
    }

    /**
     * @return Returns the voyage.
     */
    public String getVoyage() {
        return voyage;
    }

    /**
     * @param voyage The voyage to set.
     */
    public void setVoyage(String voyage) {
        this.voyage = voyage;
    }

    public static PortRule getPortRule(int rowID)
            throws ResourceAccessException {
        return new PortRuleDAO().getPortRule(rowID);
    }

    public void delete() throws ResourceAccessException {
        new PortRuleDAO().deleteScheduleRule(rowID);

        // clear the entire cache so the deleted rule is no longer served
        cache.clear();

        // Fields are reset only after the row is deleted and the cache cleared; a failing delete
        // leaves the object as it was.
        this.rowID = 0;
        this.setVessel(null);
        this.setPreviousPort(null);
        this.setCurrentPort(null);
        this.setNextPort(null);
        this.setActive(false);
        this.setArrivalOffset(1);
        this.setDepartureOffset(1);
        this.setCreateDate(null);
        this.setDescription(null);
        this.setLastUpdateDate(null);
        this.setLastUpdateUser(null);
        this.setVessel(null);
        this.setVirtualPort(null);
        this.setVoyage(null);
        this.auditTrail = null;
    }

    public void insert() throws ResourceAccessException {
        // Empty slots become ANY before writing, so stored rules always have all four set, as
        // compareTo and the lookup methods require.
        if (currentPort == null) {
            currentPort = Port.getPortByCode("ANY");
        }
        if (nextPort == null) {
            nextPort = Port.getPortByCode("ANY");
        }
        if (previousPort == null) {
            previousPort = Port.getPortByCode("ANY");
        }
        if (vessel == null) {
            vessel = Vessel.getVesselByCode("ANY");
        }

        int id = new PortRuleDAO().insertScheduleRule(this);
        // clear the entire cache so the new rule is picked up on the next load

        this.rowID = id;
        cache.clear();
    }

    public void update() throws ResourceAccessException {
        // Same ANY defaults as insert.
        if (currentPort == null) {
            currentPort = Port.getPortByCode("ANY");
        }
        if (nextPort == null) {
            nextPort = Port.getPortByCode("ANY");
        }
        if (previousPort == null) {
            previousPort = Port.getPortByCode("ANY");
        }
        if (vessel == null) {
            vessel = Vessel.getVesselByCode("ANY");
        }

        new PortRuleDAO().updateScheduleRule(this);
        // The cache is cleared only after a successful update; a DAO failure leaves the cached
        // rules in place.
        cache.clear();
    }
}
