package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ReportContextDAO;

/**
 * ReportContext acts as a factory for creating a report context, optionally applying the transactions of the
 * given schedules.
 */

public class ReportContext {

    private final ReportContextDAO dao;

    /** Creates a blank ReportContext. */
    private ReportContext() throws DAOException {
        dao = new ReportContextDAO(this);
    }

    public static ReportContext getReportContext() throws DAOException {
        return new ReportContext();
    }

    /**
     * The transactions are applied after the DAO exists, so the returned context already reflects
     * the given voyages. Call shutdown when done to release the DAO.
     */
    public static ReportContext getReportContext(Schedule[] voyages) throws DAOException {
        ReportContext context = new ReportContext();
        try {
            context.getReportContextDAO().applyTransactions(voyages);
        } catch (DAOException e) {
            try {
                context.shutdown();
            } catch (DAOException s) {
                e.addSuppressed(s);
            }
            throw e;
        }
        return context;
    }

    public void shutdown() throws DAOException {
        dao.shutdown();
    }

    public ReportContextDAO getReportContextDAO() {
        return dao;
    }
}
