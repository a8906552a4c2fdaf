/*
 * Keeps one jdbc/fssDB connection with auto-commit off for the life of a ReportContext, so work
 * done through the connection returned by the no-argument getConnection stays uncommitted. The
 * constructor opens it, and applyTransactions hands the schedules and context to
 * ScheduleDAO.previewSchedule. shutdown rolls back and closes the connection, ignoring any errors,
 * so nothing done here is kept unless committed elsewhere.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;
import com.jalretra.sched.ReportContext;
import com.jalretra.sched.Schedule;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class ReportContextDAO extends DAO {
    private static final Logger cat = Logger.getLogger(ReportContextDAO.class);

    private final ReportContext ctx;
    private Connection con;

    public ReportContextDAO(final ReportContext ctx) throws DAOException {
        this.ctx = ctx;

        try {
            this.con = getConnection("jdbc/fssDB");
            this.con.setAutoCommit(false);
        } catch (Exception e) {
            cat.error("Error initializing ReportContextDAO", e);
            closeConnection(con);
            throw new DAOException(e);
        }
    }

    public void shutdown() throws DAOException {
        try {
            con.rollback();
        } catch (Throwable ignored) {

        }
        try {
            closeConnection(con);
        } catch (Throwable ignored) {

        }
    }

    public void applyTransactions(Schedule[] schedules) throws DAOException {
        cat.debug("ReportContextDAO: Calling previewSchedule");
        ScheduleDAO dao = new ScheduleDAO();
        dao.previewSchedule(schedules, ctx);
    }

    public Connection getConnection() {
        return con;
    }


}
