package com.jalretra.utils;

import com.jalretra.dao.DAO;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
* Persists standard java Properties to/from application database table.
*/
public class DBProperties extends DAO {

	/**
	 * Length limits enforced before names and values are stored.
	 */
	private static final int USER_NAME_SIZE = 10;
	private static final int PREF_NAME_SIZE = 254;
	private static final int PREF_VALUE_SIZE = 2000;

	private final Properties props;
	private String userName;

	/**
	* Creates preferences storage for the given user.
	*
	* @param userName application identifier key
	*/
	public DBProperties(String userName) {
		this.props = new Properties();
		if (userName == null) throw new IllegalArgumentException("No user name specified");
		// Checked here so every query uses a non-null name of at most 10 characters.
		if (userName.length() > USER_NAME_SIZE) throw new IllegalArgumentException("User name is too long");
		this.userName = userName;
	}

	/**
	* Loads (replaces) internal Properties from database.
	*
	* @throws IOException on any database error
	*/
	public void load() throws IOException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConnection("jdbc/fssDB");
			ps = con.prepareStatement(
				"select pref_name, pref_value "+
				"  from mt_user_prefs "+
				" where user_name = ?");
			ps.setString(1, userName);

			rs = ps.executeQuery();
			// Cleared only after the query succeeds. A failed connection or query keeps the
			// current properties, but an error while reading rows leaves a partial set.
			props.clear();
			while (rs.next()) {
				// A later row with the same name overwrites an earlier one.
				props.setProperty(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			cat.error("DBProperties: Exception while retrieving preferences", e);
			// Every failure, SQL or not, reaches the caller as IOException carrying only the
			// cause's message.
			throw new IOException("DBProperties: SQLException during preferences load:\n" + e.getMessage());
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(con);
		}
	}

	/**
	* Saves all non-blank internal properties to database table.
	*
	* @throws IOException on any database error
	*/
	public void save() throws IOException {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConnection("jdbc/fssDB");
			// The delete and inserts share one transaction, so a failure rolls back to the
			// previously stored rows.
			con.setAutoCommit(false);
			ps = con.prepareStatement("delete from mt_user_prefs where user_name = ?");
			ps.setString(1, userName);
			ps.executeUpdate();
			ps.close();

			ps = con.prepareStatement(
				"insert into mt_user_prefs ("+
				"  user_name, pref_name, pref_value) values "+
				"(?, ?, ?)");

			// The user name is bound once and reused for every insert.
			ps.setString(1, userName);
			Iterator it = props.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = props.getProperty(key);
				// Empty names and values are skipped, so setting an empty value removes that
				// preference on the next save.
				if (key != null && value != null && key.length() > 0 && value.length() > 0) {
					ps.setString(2, key);
					ps.setString(3, value);
					ps.executeUpdate();
				}
			}
			ps.close();
			con.commit();
			closeConnection(con);
			// Nulled after commit so the finally block neither rolls back nor closes the
			// connection again.
			con = null;
		} catch (Exception e) {
			cat.error("DBProperties: Exception while saving preferences", e);
			throw new IOException("DBProperties: SQLException during preferences save:\n" + e.getMessage());
		} finally {
			closeStatement(ps);
			if (con != null) try {con.rollback();} catch (Exception e1) {}
			try {closeConnection(con);} catch (Exception e) {}
		}
	}

	/**
	* Returns specified property.
	*
	* @param key property name
	* @return property value
	*/
	public String getProperty(String key) {
		return props.getProperty(key);
	}

	/**
	* Returns specified property.
	*
	* @param key property name
	* @param defaultValue value to provide upon failure
	* @return property value
	*/
	public String getProperty(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	/**
	* Replaces specified property.
	*
	* @param key property name
	* @param value property value
	*/
	public void setProperty(String key, String value) {
		// A null key or value passes these checks, but Properties rejects it with
		// NullPointerException.
		if (key != null && key.length() > PREF_NAME_SIZE) throw new IllegalArgumentException("Preference name is too long");
		if (value != null && value.length() > PREF_VALUE_SIZE) throw new IllegalArgumentException("Preference value is too long");
		props.setProperty(key, value);
	}

	/**
	* Returns enumeration of property names.
	*
	* @return enumeration of property names
	*/
	public Enumeration propertyNames() {
		return props.propertyNames();
	}

}
