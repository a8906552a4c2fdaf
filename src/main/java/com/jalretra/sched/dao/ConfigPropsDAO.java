/*
 * Reads one configuration value by key from the database. Each call looks up a DataSource by its
 * JNDI name and opens its own connection. It then runs a parameterized select on mt_user_prefs
 * rows owned by the user '__config' and returns the first matching pref_value, or null. Every
 * failure is logged and rethrown as a DAOException.
 */
package com.jalretra.sched.dao;

import com.jalretra.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ConfigPropsDAO {
	
	public ConfigPropsDAO() throws DAOException { }
	
	private static final Logger log = Logger.getLogger(ConfigPropsDAO.class);
	private static final String dataSourceName = "jdbc.ds.fss.nontx";
	
	/**
	 *  Used to retrieve configuration properties stored in database
	 * @param key
	 * 			the lookup key of the property to be returned
	 * @return
	 * 			the stored value, or null if none was found
	 */
	public String getConfigProps(String key) throws DAOException 
	{
		Connection conn = null;
		String value = null;
		
        try 
        {  
        	// A fresh naming context and DataSource lookup happen on every call; nothing is cached
        	// between calls.
        	Context initContext = new InitialContext();                   			
            DataSource ds = (DataSource)initContext.lookup(dataSourceName);
            conn = ds.getConnection();
            
			PreparedStatement ps = 
					conn.prepareStatement("select pref_value from mt_user_prefs where user_name = '__config' and pref_name = ?");
			ps.setString(1, key);
			ResultSet rs = ps.executeQuery();
			// Only the first row is read, and the query has no ordering, so if several rows match
			// a key the database decides which one wins.
			if (rs.next()) 
			{
				value = rs.getString(1);
			}
			else 
			{
				// A missing key is not an error: it is only logged as a warning, and the method
				// returns null.
				log.warn("getConfigProps: tried to lookup a value with a key and got no results: " + key);
			}
	
			rs.close();
			ps.close();
		} 
		catch (SQLException e) 
		{
			log.error("getConfigProps: SQLException during select a value by key ["+key+"]",e);
			throw new DAOException("getConfigProps: SQLException during select a value by key ["+key+"]:\n"+e);
		} 
		catch (NamingException ne)
		{
			log.error("NamingException in getConnection", ne);
			throw new DAOException("NamingException while obtaining a context:\n", ne);	        
		}
		catch (Exception e) 
		{
			log.error("getConfigProps: Exception during select a value by key ["+key+"]",e);
			throw new DAOException("getConfigProps: Exception during select a value by key ["+key+"]:\n"+e);
		}  
		finally 
		{
		    // conn stays null if the lookup or getConnection fails. A failed close is only logged,
		    // so an exception already thrown is not replaced.
		    if (conn != null) 
		    {
		        try 
		        {
		            conn.close();
		        } 
		        catch (SQLException se) 
		        {
		            log.error("Unable to close db connection while get config properties: " + se.getMessage(), se);
		        }
		    }
		    
		}
		
		// Also returns null when the matching row holds a null pref_value.
		return value;	
	}
}
