/*
 * Builds one Hibernate SessionFactory from the default configuration when the class loads, hands
 * out sessions from it, and turns Hibernate errors into DAOException.
 */
package com.jalretra.dao;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateHelper {
    
    private static Logger __log = Logger.getLogger(HibernateHelper.class);
    private static SessionFactory sessionFactory = null;
    
    static {
        // If building fails, the error is only logged and the factory stays null, so every later
        // getSession returns null.
        try {
            sessionFactory = new Configuration().configure().buildSessionFactory();
        } catch (Throwable thrown){
            __log.error("unable to create session factory", thrown);
        }
    }
    
    public static Session getSession(){
        Session ret = null;
        try {
            ret = sessionFactory.openSession();
        } catch (Throwable thrown) {
            __log.error("unable to get session", thrown);
        }
        return ret;
    }
    
    public static void handleHibernateError(Throwable thrown)
    throws DAOException {
        __log.error("HiberateError: " + thrown.getMessage(), thrown);
        // The original is not attached as a cause; only its message and stack trace are copied.
        DAOException e = new DAOException(thrown.getMessage());
        e.setStackTrace(thrown.getStackTrace());
        throw e;
    }
    
}
