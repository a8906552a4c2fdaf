/*
 * Builds the log4j configuration from two sources and applies it through PropertyConfigurator. The
 * classpath log4j.properties file is read first, then the database rows stored under the user name
 * __log4j. Because of this order, database values replace file values that share a key.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class Log4JPropertiesDAO extends  DAO
{

    /**
     * Loads log4j.properties from the classpath, overlays the "__log4j"
     * preferences stored in the database and configures log4j with the result.
     */
    public void loadProperties() throws DAOException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection dbConnection = null;
        
        try
        {
            Properties p = new Properties();
            try
            {
                try (InputStream in = getClass().getResourceAsStream("/log4j.properties"))
                {
                    // A missing resource gives a null stream, which Properties.load rejects with
                    // NullPointerException; that is not an IOException, so it reaches the general
                    // catch and becomes a DAOException. A read IOException is only printed, and
                    // configuration goes on with whatever keys were loaded.
                    p.load(in);
                }
            }
            catch (IOException ioe)
            {
               ioe.printStackTrace();
            }    
            
       
            dbConnection = getConnection("jdbc/fssDB");

            pstmt = dbConnection.prepareStatement("select pref_name, pref_value from mt_user_prefs where user_name = '__log4j'");

            rs = pstmt.executeQuery();

            while (rs.next()) 
            {
               String value = rs.getString(2);
               // A null database value is skipped, so the file's value for that key, if any, stays
               // in effect.
               if (value != null)
               {
                  p.setProperty(rs.getString(1),value);
               }
            }
            PropertyConfigurator.configure(p);
            
        } 
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new DAOException("loadProperties: SQLException during select", e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DAOException("loadProperties: Exception during select", e);
        }
        finally
        {	
            closeResultSet(rs);	
            closeStatement(pstmt);
            closeConnection(dbConnection);
        }
    }
}
