/*
 * Reads and writes schedule templates, each a header row in VSS_SCHEDULE_TEMPLATE_MZ with ordered
 * port-call rows in VSS_SCHEDULE_TEMPLATE_DATA_MT, through JDBC on connections from the DAO
 * superclass. The reads join header to port calls with a left outer join and fold the flat rows
 * into Template objects, each holding a list of TemplatePortCall. Each write method opens its own
 * connection, commits explicitly, then refreshes the Template class's cache. createTemplate reuses
 * insertTemplatePortCall for each port call, so those inserts run on separate connections with
 * separate commits. Each query or update method closes its result set, statement and connection in
 * finally, and logs any failure before rethrowing it as DAOException.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.Port;
import com.jalretra.sched.PortEventStatus;
import com.jalretra.sched.Template;
import com.jalretra.sched.TemplatePortCall;
import com.jalretra.sched.Trade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Data access class for Templates
 * </p>
 *
 */
public class TemplateDAO extends DAO {

    public TemplateDAO() throws DAOException {
        super();
    }

    /**
     * Get a template and port calls on it
     *
     * @param templateId
     * @return the template, or null if none exists with that id
     * @throws DAOException
     */
    public Template getTemplate(int templateId) throws DAOException {

        PreparedStatement pstmt = null;
        Connection dbConnection = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection("jdbc/fssDB");
            // Ordering by sequence_number puts the port calls into the list in sequence order.
            // Because of the left join, a template with no port calls still yields one row whose
            // detail columns are all null.
            pstmt = dbConnection.prepareStatement("select   header.schedule_template_id, header.template_name,   " + "DETAILS.SCHEDULE_TEMPLATE_DATA_ID," + "DETAILS.SCHEDULE_TEMPLATE_ID," + "DETAILS.SEQUENCE_NUMBER," + "DETAILS.PORT_ID," + "DETAILS.TRADE_CODE," + "DETAILS.BOOKING_ONLY,   " + "DETAILS.ARRIVAL_DAY_OF_WEEK, " + "DETAILS.ARRIVAL_NOTE, " + "DETAILS.ARRIVAL_OFFSET_DAYS, " + "DETAILS.ARRIVAL_STATUS_CODE, " + "DETAILS.ARRIVAL_TIME,   " + "DETAILS.DEPARTURE_DAY_OF_WEEK, " + "DETAILS.DEPARTURE_NOTE, " + "DETAILS.DEPARTURE_OFFSET_DAYS, " + "DETAILS.DEPARTURE_STATUS_CODE, " + "DETAILS.DEPARTURE_TIME  " + "from VSS_SCHEDULE_TEMPLATE_MZ header left outer join VSS_SCHEDULE_TEMPLATE_DATA_MT DETAILS   " + "on header.SCHEDULE_TEMPLATE_ID = DETAILS.SCHEDULE_TEMPLATE_ID " + " \t  " + "where header.SCHEDULE_TEMPLATE_ID = ?  " + "order by sequence_number ");

            pstmt.setInt(1, templateId);
            rs = pstmt.executeQuery();

            // Stays null when no header row matches templateId, which is how the method reports a
            // missing template.
            Template template = null;

            // The first row is handled on its own because the header columns repeat on every row
            // and are read only once, from this row.
            if (rs.next()) {
                template = new Template();
                template.setTemplateId(rs.getInt(1));
                template.setTemplateName(rs.getString(2));

                // For a header with no port calls this still builds one port call from the null
                // detail columns; JDBC getInt returns 0 for SQL NULL, so its ids, sequence and
                // offsets come out as 0.
                TemplatePortCall pcTemplate = new TemplatePortCall();

                pcTemplate.setTemplateDataId(rs.getInt(3));
                pcTemplate.setTemplateId(rs.getInt(4));
                pcTemplate.setSequenceNumber(rs.getInt(5));
                pcTemplate.setPort(Port.getPortByRowID(rs.getInt(6)));

                // The trade lookup is skipped for a null code, so the port call gets a null trade
                // rather than a lookup on null.
                pcTemplate.setTrade((rs.getString(7) == null ? null : Trade.getTrade(rs.getString(7))));
                // Booking-only is true only for Y or y; null or any other value gives false, since
                // equalsIgnoreCase returns false for null.
                pcTemplate.setBookingOnly("Y".equalsIgnoreCase(rs.getString(8)));
                pcTemplate.setArrivalDayOfWeek(rs.getString(9));
                pcTemplate.setArrivalNote(rs.getString(10));
                pcTemplate.setArrivalOffsetDays(rs.getInt(11));
                // Same null guard as for trade: a missing arrival status code leaves the status
                // null.
                pcTemplate.setArrivalStatus((rs.getString(12) == null ? null : PortEventStatus.getPortEventStatus(rs.getString(12))));
                pcTemplate.setArrivalTime(rs.getString(13));
                pcTemplate.setDepartureDayOfWeek(rs.getString(14));
                pcTemplate.setDepartureNote(rs.getString(15));
                pcTemplate.setDepartureOffsetDays(rs.getInt(16));
                pcTemplate.setDepartureStatus((rs.getString(17) == null ? null : PortEventStatus.getPortEventStatus(rs.getString(17))));
                pcTemplate.setDepartureTime(rs.getString(18));

                template.getTemplatePortCallList().add(pcTemplate);
            }

            // The query filters by one template id, so every remaining row belongs to the template
            // built from the first row and only adds a port call to its list.
            while (rs.next()) {

                TemplatePortCall pcTemplate = new TemplatePortCall();

                pcTemplate.setTemplateDataId(rs.getInt(3));
                pcTemplate.setTemplateId(rs.getInt(4));
                pcTemplate.setSequenceNumber(rs.getInt(5));
                pcTemplate.setPort(Port.getPortByRowID(rs.getInt(6)));

                pcTemplate.setTrade(Trade.getTrade(rs.getString(7)));

                pcTemplate.setBookingOnly("Y".equalsIgnoreCase(rs.getString(8)));
                pcTemplate.setArrivalDayOfWeek(rs.getString(9));
                pcTemplate.setArrivalNote(rs.getString(10));
                pcTemplate.setArrivalOffsetDays(rs.getInt(11));
                pcTemplate.setArrivalStatus(PortEventStatus.getPortEventStatus(rs.getString(12)));
                pcTemplate.setArrivalTime(rs.getString(13));
                pcTemplate.setDepartureDayOfWeek(rs.getString(14));
                pcTemplate.setDepartureNote(rs.getString(15));
                pcTemplate.setDepartureOffsetDays(rs.getInt(16));
                pcTemplate.setDepartureStatus(PortEventStatus.getPortEventStatus(rs.getString(17)));
                pcTemplate.setDepartureTime(rs.getString(18));

                template.getTemplatePortCallList().add(pcTemplate);
            }

            return template;

        } catch (SQLException e) {
            // Both catch blocks log through cat with the template id, then rethrow as
            // DAOException; only the cause's toString text is carried, appended to the message.
            cat.error("TemplateDAO: SQLException during select a template by templateId [" + templateId + "]", e);
            throw new DAOException("TemplateDAO: SQLException during select a template by templateId [" + templateId + "]:\n" + e);
        } catch (Exception e) {
            // Also catches runtime failures, such as those from the Port, Trade or status lookups,
            // so these too reach callers as DAOException.
            cat.error("TemplateDAO: Exception during select a template by templateId [" + templateId + "]", e);
            throw new DAOException("TemplateDAO: Exception during select a template by templateId [" + templateId + "]:\n" + e);
        } finally {
            // Closed in reverse order of opening, on both success and failure.
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Select all templates with their port calls
     *
     * @return list of all templates
     * @throws DAOException
     */
    public List<Template> getAllTemplates() throws DAOException {

        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection("jdbc/fssDB");
            // Rows are ordered by detail template id, then sequence number, so each template's
            // port calls are contiguous and start at sequence 1; the grouping loop below depends
            // on this. The audit columns 19 to 22 are selected but never read.
            pstmt = dbConnection.prepareStatement("select   header.schedule_template_id, header.template_name,   " + "DETAILS.SCHEDULE_TEMPLATE_DATA_ID," + "DETAILS.SCHEDULE_TEMPLATE_ID," + "DETAILS.SEQUENCE_NUMBER," + "DETAILS.PORT_ID," + "DETAILS.TRADE_CODE," + "DETAILS.BOOKING_ONLY,   " + "DETAILS.ARRIVAL_DAY_OF_WEEK, " + "DETAILS.ARRIVAL_NOTE, " + "DETAILS.ARRIVAL_OFFSET_DAYS, " + "DETAILS.ARRIVAL_STATUS_CODE, " + "DETAILS.ARRIVAL_TIME,   " + "DETAILS.DEPARTURE_DAY_OF_WEEK, " + "DETAILS.DEPARTURE_NOTE, " + "DETAILS.DEPARTURE_OFFSET_DAYS, " + "DETAILS.DEPARTURE_STATUS_CODE, " + "DETAILS.DEPARTURE_TIME,    " + "DETAILS.create_user," +

                    "DETAILS.create_date, " + "DETAILS.last_update_user," + "DETAILS.last_update_date " +

                    "from VSS_SCHEDULE_TEMPLATE_MZ header left outer join VSS_SCHEDULE_TEMPLATE_DATA_MT DETAILS   " + "on header.SCHEDULE_TEMPLATE_ID = DETAILS.SCHEDULE_TEMPLATE_ID " + "  " + "order by DETAILS.SCHEDULE_TEMPLATE_ID,sequence_number ");

            // Asks the driver to fetch 100 rows per round trip, since this query returns every
            // port call of every template.
            pstmt.setFetchSize(100);
            rs = pstmt.executeQuery();

            List<Template> templates = new ArrayList<>();
            // The template currently being filled; it is added to the list only when the next
            // template starts or after the loop ends.
            Template template = null;
            // Example: rows (5, seq 1), (5, seq 2), (7, seq 1) give template 5 with two port
            // calls, added when the row for 7 arrives, and template 7 with one, added after the
            // loop. getInt returns 0 for a null sequence, so the getString test is what catches
            // header-only rows.
            while (rs.next()) {

                // a first port call (or a template without port calls) starts a new template
                if (rs.getInt(5) == 1 || rs.getString(5) == null) {
                    // Before the first group there is nothing to add; otherwise the finished
                    // template is added before a new one is started.
                    if (template == null) {
                        template = new Template();
                    } else {
                        templates.add(template);
                        template = new Template();
                    }

                    template.setTemplateId(rs.getInt(1));
                    template.setTemplateName(rs.getString(2));

                }

                // Every row adds a port call, including a header-only row, whose detail columns
                // are null and read as 0 or null.
                TemplatePortCall pcTemplate = new TemplatePortCall();

                pcTemplate.setTemplateDataId(rs.getInt(3));
                pcTemplate.setTemplateId(rs.getInt(4));
                pcTemplate.setSequenceNumber(rs.getInt(5));
                pcTemplate.setPort(Port.getPortByRowID(rs.getInt(6)));
                pcTemplate.setTrade((rs.getString(7) == null ? null : Trade.getTrade(rs.getString(7))));
                pcTemplate.setBookingOnly("Y".equalsIgnoreCase(rs.getString(8)));
                pcTemplate.setArrivalDayOfWeek(rs.getString(9));
                pcTemplate.setArrivalNote(rs.getString(10));
                pcTemplate.setArrivalOffsetDays(rs.getInt(11));
                pcTemplate.setArrivalStatus((rs.getString(12) == null ? null : PortEventStatus.getPortEventStatus(rs.getString(12))));
                pcTemplate.setArrivalTime(rs.getString(13));
                pcTemplate.setDepartureDayOfWeek(rs.getString(14));
                pcTemplate.setDepartureNote(rs.getString(15));
                pcTemplate.setDepartureOffsetDays(rs.getInt(16));
                pcTemplate.setDepartureStatus((rs.getString(17) == null ? null : PortEventStatus.getPortEventStatus(rs.getString(17))));
                pcTemplate.setDepartureTime(rs.getString(18));

                template.getTemplatePortCallList().add(pcTemplate);

            }

            // Adds the last template, which no following group added. On an empty result template
            // is still null, and an empty list is returned.
            if (template != null) {
                templates.add(template);
            }

            return templates;

        } catch (SQLException e) {
            cat.error("TemplateDAO: SQLException during select all templates", e);
            throw new DAOException("TemplateDAO: SQLException during select all templates:\n" + e);
        } catch (Exception e) {
            cat.error("TemplateDAO: Exception during select all templates", e);
            throw new DAOException("TemplateDAO: Exception during select all templates:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Update a template port call
     *
     * @param pcTemplate
     * @throws DAOException
     */
    public int updateTemplatePortCall(TemplatePortCall pcTemplate) throws DAOException {

        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection("jdbc/fssDB");
            // Overwrites every editable column of the one port-call row matched by its data id.
            // Template id and sequence number are not changed here, and last_update_date comes
            // from the database clock.
            pstmt = dbConnection.prepareStatement("update   VSS_SCHEDULE_TEMPLATE_DATA_MT SET   " + "\t PORT_ID = ?,   " + "\t TRADE_CODE = ?,   " + "\t BOOKING_ONLY = ?,   " + "\t ARRIVAL_DAY_OF_WEEK = ?,   " + "\t ARRIVAL_NOTE = ?,   " + "\t ARRIVAL_OFFSET_DAYS = ?,   " + "\t ARRIVAL_STATUS_CODE = ?,   " + "\t ARRIVAL_TIME = ?,   " + "\t DEPARTURE_DAY_OF_WEEK = ?,   " + "\t DEPARTURE_NOTE = ?,   " + "\t DEPARTURE_OFFSET_DAYS = ?,   " + "\t DEPARTURE_STATUS_CODE = ?,   " + "\t DEPARTURE_TIME = ?,   " + "\t last_update_user = ?,   " + "\t last_update_date = systimestamp " + " " + "where SCHEDULE_TEMPLATE_DATA_ID = ? " + " ");

            // Port, trade, both statuses and the audit trail are dereferenced without checks. If
            // any of them is null, the NullPointerException is turned into DAOException by the
            // generic catch.
            pstmt.setInt(1, pcTemplate.getPort().getRowID());
            pstmt.setString(2, pcTemplate.getTrade().getCode());
            // Stored as Y or N, the form the read methods turn back into a boolean.
            pstmt.setString(3, pcTemplate.isBookingOnly() ? "Y" : "N");
            pstmt.setString(4, pcTemplate.getArrivalDayOfWeek());
            pstmt.setString(5, pcTemplate.getArrivalNote());
            pstmt.setInt(6, pcTemplate.getArrivalOffsetDays());
            pstmt.setString(7, pcTemplate.getArrivalStatus().getCode());
            pstmt.setString(8, pcTemplate.getArrivalTime());
            pstmt.setString(9, pcTemplate.getDepartureDayOfWeek());
            pstmt.setString(10, pcTemplate.getDepartureNote());
            pstmt.setInt(11, pcTemplate.getDepartureOffsetDays());
            pstmt.setString(12, pcTemplate.getDepartureStatus().getCode());
            pstmt.setString(13, pcTemplate.getDepartureTime());

            // Parameter 14 is the modifier recorded as last_update_user; parameter 15 selects the
            // row to change.
            pstmt.setString(14, pcTemplate.getAuditTrail().getModifier());
            pstmt.setInt(15, pcTemplate.getTemplateDataId());

            // Number of rows changed: 1 if the data id exists, 0 if not. The count is returned as
            // is, without a check.
            int recordsUpdated = pstmt.executeUpdate();

            dbConnection.commit();

            // Refreshed only after the commit; if anything before it throws, the cache is not
            // touched.
            com.jalretra.sched.Template.reloadTemplateIntoCache(pcTemplate.getTemplateId());

            return recordsUpdated;

        } catch (SQLException e) {
            cat.error("TemplateDAO: SQLException during update template port call", e);
            throw new DAOException("TemplateDAO: SQLException during update template port call:\n" + e);
        } catch (Exception e) {
            cat.error("TemplateDAO: Exception during update template port call", e);
            throw new DAOException("TemplateDAO: Exception during update template port call:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Update the template header
     *
     * @param templateId
     * @param templateName
     * @param userid
     * @throws DAOException
     */
    public int updateTemplateName(int templateId, String templateName, String userid) throws DAOException {

        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection("jdbc/fssDB");
            // Only the header row changes; port-call rows keep their own audit columns.
            pstmt = dbConnection.prepareStatement("update   VSS_SCHEDULE_TEMPLATE_MZ SET   " + "\t TEMPLATE_NAME = ?,   " + "\t last_update_user = ?,   " + "\t last_update_date = systimestamp " + " " + "where SCHEDULE_TEMPLATE_ID = ? " + " ");

            pstmt.setString(1, templateName);
            pstmt.setString(2, userid);
            pstmt.setInt(3, templateId);

            int recordsUpdated = pstmt.executeUpdate();

            dbConnection.commit();

            // Both the single-template entry and the all-templates cache are refreshed after a
            // rename, whereas port-call updates and inserts refresh only the single entry.
            com.jalretra.sched.Template.reloadTemplateIntoCache(templateId);
            com.jalretra.sched.Template.reloadAllTemplatesIntoCache();

            return recordsUpdated;

        } catch (SQLException e) {
            cat.error("TemplateDAO: SQLException during update template name", e);
            throw new DAOException("TemplateDAO: SQLException during update template name:\n" + e);
        } catch (Exception e) {
            cat.error("TemplateDAO: Exception during update template name", e);
            throw new DAOException("TemplateDAO: Exception during update template name:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Insert a new Template port call
     *
     * @param pcTemplate
     * @throws DAOException
     */
    public int insertTemplatePortCall(TemplatePortCall pcTemplate) throws DAOException {

        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection("jdbc/fssDB");

            // the new port call is appended after the template's highest sequence number
            pstmt = dbConnection.prepareStatement("INSERT INTO    VSS_SCHEDULE_TEMPLATE_DATA_MT   " + "\t(SCHEDULE_TEMPLATE_DATA_ID,     SCHEDULE_TEMPLATE_ID, " + "\t SEQUENCE_NUMBER,   " + "\t PORT_ID,   " + "\t TRADE_CODE,   " + "\t BOOKING_ONLY ,   " + "\t ARRIVAL_DAY_OF_WEEK ,   " + "\t ARRIVAL_NOTE ,   " + "\t ARRIVAL_OFFSET_DAYS ,   " + "\t ARRIVAL_STATUS_CODE ,   " + "\t ARRIVAL_TIME ,   " + "\t DEPARTURE_DAY_OF_WEEK ,   " + "\t DEPARTURE_NOTE,   " + "\t DEPARTURE_OFFSET_DAYS ,   " + "\t DEPARTURE_STATUS_CODE ,   " + "\t DEPARTURE_TIME , " + "\t CREATE_USER, " + "\t CREATE_DATE,   " + "\t last_update_user,   " + "\t last_update_date)" +

                    "    Values    " + "( VSS_SCHEDULE_TEMPLATE_DATA_SEQ.NEXTVAL,   " + "   ?,   " + "   (select decode( (max(SEQUENCE_NUMBER)+1),null,1,(max(SEQUENCE_NUMBER)+1)) from VSS_SCHEDULE_TEMPLATE_DATA_MT where SCHEDULE_TEMPLATE_ID = ?),   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   ?,   " + "   systimestamp,   " + "   ?,   " + "   systimestamp " + ")");

            // The template id is bound twice: once for the new row's column and once for the
            // subquery that picks the next sequence number. That subquery uses Oracle decode to
            // turn a null max (no rows yet) into 1. A template's first port call therefore gets 1,
            // and one whose highest is 3 gets 4.
            pstmt.setInt(1, pcTemplate.getTemplateId());
            pstmt.setInt(2, pcTemplate.getTemplateId());
            // The port call's own data id and sequence number are not bound; the id comes from
            // VSS_SCHEDULE_TEMPLATE_DATA_SEQ. As in the update, port, trade, both statuses and the
            // audit trail must be non-null.
            pstmt.setInt(3, pcTemplate.getPort().getRowID());
            pstmt.setString(4, pcTemplate.getTrade().getCode());
            pstmt.setString(5, pcTemplate.isBookingOnly() ? "Y" : "N");
            pstmt.setString(6, pcTemplate.getArrivalDayOfWeek());
            pstmt.setString(7, pcTemplate.getArrivalNote());
            pstmt.setInt(8, pcTemplate.getArrivalOffsetDays());
            pstmt.setString(9, pcTemplate.getArrivalStatus().getCode());
            pstmt.setString(10, pcTemplate.getArrivalTime());
            pstmt.setString(11, pcTemplate.getDepartureDayOfWeek());
            pstmt.setString(12, pcTemplate.getDepartureNote());
            pstmt.setInt(13, pcTemplate.getDepartureOffsetDays());
            pstmt.setString(14, pcTemplate.getDepartureStatus().getCode());
            pstmt.setString(15, pcTemplate.getDepartureTime());

            // The same modifier fills CREATE_USER and last_update_user, and both dates come from
            // systimestamp, so a new row starts with matching create and update audit values.
            pstmt.setString(16, pcTemplate.getAuditTrail().getModifier());
            pstmt.setString(17, pcTemplate.getAuditTrail().getModifier());

            int recordsInserted = pstmt.executeUpdate();

            dbConnection.commit();

            // Refreshed after the commit. When createTemplate inserts a list, this runs once per
            // port call.
            com.jalretra.sched.Template.reloadTemplateIntoCache(pcTemplate.getTemplateId());

            return recordsInserted;

        } catch (SQLException e) {
            cat.error("TemplateDAO: SQLException during insert template port call", e);
            throw new DAOException("TemplateDAO: SQLException during insert template port call:\n" + e);
        } catch (Exception e) {
            cat.error("TemplateDAO: Exception during insert template port call", e);
            throw new DAOException("TemplateDAO: Exception during insert template port call:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Delete Template Port Call and renumber the following port calls
     *
     * @param templateDataId
     * @param templateId
     * @param sequenceNum
     * @throws DAOException
     */
    public int deleteTemplatePortCall(int templateDataId, int templateId, int sequenceNum) throws DAOException {

        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection("jdbc/fssDB");
            // Removes a single row by its data id. templateId and sequenceNum are used only for
            // the renumbering and are not checked against the deleted row.
            pstmt = dbConnection.prepareStatement("Delete from   VSS_SCHEDULE_TEMPLATE_DATA_MT where " + "\t SCHEDULE_TEMPLATE_DATA_ID = ? " + " ");

            pstmt.setInt(1, templateDataId);

            int recordsDeleted = pstmt.executeUpdate();

            // The delete is committed on its own before the renumbering starts.
            dbConnection.commit();

            // The first statement is closed before the variable is reused, since finally closes
            // only the last statement it holds.
            closeStatement(pstmt);
            // Shifts every later port call of the template down by one so sequence numbers stay
            // consecutive. Example: with sequences 1 to 4, deleting 2 turns 3 into 2 and 4 into 3.
            pstmt = dbConnection.prepareStatement("UPDATE VSS_SCHEDULE_TEMPLATE_DATA_MT SET    SEQUENCE_NUMBER =" + " (SEQUENCE_NUMBER-1) " + "where " + "\t SCHEDULE_TEMPLATE_ID = ? " + " AND SEQUENCE_NUMBER > ? " + "");

            pstmt.setInt(1, templateId);

            pstmt.setInt(2, sequenceNum);
            // Its row count is discarded; the method returns only the delete count.
            pstmt.executeUpdate();
            dbConnection.commit();

            com.jalretra.sched.Template.reloadTemplateIntoCache(templateId);

            return recordsDeleted;

        } catch (SQLException e) {
            cat.error("TemplateDAO: SQLException during update template port call", e);
            throw new DAOException("TemplateDAO: SQLException during update template port call:\n" + e);
        } catch (Exception e) {
            cat.error("TemplateDAO: Exception during update template port call", e);
            throw new DAOException("TemplateDAO: Exception during update template port call:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Delete Template and all associated Template Port Call
     *
     * @param templateId
     * @throws DAOException
     */
    public int deleteTemplate(int templateId) throws DAOException {

        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            dbConnection = getConnection("jdbc/fssDB");
            // Port-call rows are deleted and committed first; the header follows in a separate
            // statement and commit.
            pstmt = dbConnection.prepareStatement("Delete from   VSS_SCHEDULE_TEMPLATE_DATA_MT where " + "\t SCHEDULE_TEMPLATE_ID = ? " + " ");

            pstmt.setInt(1, templateId);
            int recordsDeleted = pstmt.executeUpdate();
            dbConnection.commit();

            // Closed before reuse for the same reason as in deleteTemplatePortCall.
            closeStatement(pstmt);
            pstmt = dbConnection.prepareStatement("Delete from VSS_SCHEDULE_TEMPLATE_MZ where " + "\t SCHEDULE_TEMPLATE_ID = ? " + " ");

            pstmt.setInt(1, templateId);
            // Overwrites the port-call count, so the value returned is the number of header rows
            // deleted: 1 if the template existed, 0 if not.
            recordsDeleted = pstmt.executeUpdate();
            dbConnection.commit();
            // The template's own cache entry is removed rather than reloaded, since its rows are
            // gone, and the all-templates cache is then rebuilt.
            com.jalretra.sched.Template.removeTemplateFromCache(templateId);
            com.jalretra.sched.Template.reloadAllTemplatesIntoCache();
            return recordsDeleted;

        } catch (SQLException e) {
            cat.error("TemplateDAO: SQLException during update template port call", e);
            throw new DAOException("TemplateDAO: SQLException during update template port call:\n" + e);
        } catch (Exception e) {
            cat.error("TemplateDAO: Exception during update template port call", e);
            throw new DAOException("TemplateDAO: Exception during update template port call:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }

    /**
     * Create a template and all the attached template port calls
     *
     * @param template
     * @return the new template id, or -1 if none could be obtained
     * @throws DAOException
     */
    public int createTemplate(Template template) throws DAOException {

        Connection dbConnection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stays -1 when the sequence query returns no row, and that is then the value returned.
        int templateId = -1;

        try {

            dbConnection = getConnection("jdbc/fssDB");

            // The id is drawn from the Oracle sequence first, so the header insert and each port
            // call can use it.
            pstmt = dbConnection.prepareStatement("Select VSS_SCHEDULE_TEMPLATE_MZ_SEQ.NEXTVAL from dual ");

            rs = pstmt.executeQuery();

            int recordsInserted = 0;
            if (rs.next()) {
                templateId = rs.getInt(1);

                // The id query's result set and statement are closed before the insert takes over
                // the variables.
                closeResultSet(rs);
                closeStatement(pstmt);
                pstmt = dbConnection.prepareStatement("INSERT INTO    VSS_SCHEDULE_TEMPLATE_MZ   " + "\t(SCHEDULE_TEMPLATE_ID,     TEMPLATE_NAME, " + "\t CREATE_USER, " + "\t CREATE_DATE,   " + "\t last_update_user,   " + "\t last_update_date)" +

                        "    Values    " + "( ?,   " + "   ?,   " + "   ?,   " + "   systimestamp,   " + "   ?,   " + "   systimestamp " + ")");

                pstmt.setInt(1, templateId);
                pstmt.setString(2, template.getTemplateName());

                // The modifier fills both audit user columns; both dates come from systimestamp.
                pstmt.setString(3, template.getAuditTrail().getModifier());
                pstmt.setString(4, template.getAuditTrail().getModifier());

                recordsInserted = pstmt.executeUpdate();

                // The header is committed before any port call is inserted, so it stays even if a
                // later port-call insert fails.
                dbConnection.commit();

                // Port calls are added only when the header insert reported a row.
                if (recordsInserted > 0) {

                    List templatePortCallList = template.getTemplatePortCallList();
                    for (int i = 0; i < templatePortCallList.size(); i++) {
                        TemplatePortCall templatePC = (TemplatePortCall) templatePortCallList.get(i);
                        // Each caller-supplied port call is stamped with the new id before
                        // insertTemplatePortCall runs. That call opens its own connection,
                        // commits, and reloads this template's cache entry. Because each insert
                        // takes max plus one, sequence numbers come out as 1, 2, 3 in list order.
                        templatePC.setTemplateId(templateId);
                        insertTemplatePortCall(templatePC);
                    }
                }
            }

            // Runs even when no id was obtained, and only after every port-call insert has
            // committed.
            com.jalretra.sched.Template.reloadAllTemplatesIntoCache();

            return templateId;

        } catch (SQLException e) {
            cat.error("TemplateDAO: SQLException during createTemplate", e);
            throw new DAOException("TemplateDAO: SQLException during createTemplate:\n" + e);
        } catch (Exception e) {
            cat.error("TemplateDAO: Exception during createTemplate", e);
            throw new DAOException("TemplateDAO: Exception during createTemplate:\n" + e);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
}
