/*
 * Holds application settings in static fields. loadProperties reads them in one pass from the
 * properties table through ConfigPropsDAO, and the getters return the last loaded values, or the
 * field defaults if loading has not run or failed. getValue instead queries the table on every
 * call, for any key. A flag marks the database as unusable until the next load clears it.
 */
package com.jalretra.sched;

import com.jalretra.dao.DAOException;
import com.jalretra.sched.dao.ConfigPropsDAO;

import org.apache.log4j.Logger;

/**
 * Utility class that stores properties for the application. The values are
 * loaded from the properties table; the mainframe region can be overridden
 * at runtime using a system property (java -D).
 */
public abstract class ConfigProps {
	private static final Logger cat = Logger.getLogger(ConfigProps.class);
	
	/**
	 * Prefix for system property names; only the region lookup uses it.
	 */
	private static final String CONFIG_PROPS = "com.jalretra.config.";
	/**
	 * The keys below are the row names passed to ConfigPropsDAO.
	 */
	private static final String MAINFRAME_REGION = "mfRegion";
	private static final String PRO_FORMA_FILE = "pfFile";
	private static final String CMIS_FILE = "cmisFile";
	private static final String LONG_REPORT_CUTOFF_1 = "lrCutoff1";
	private static final String LONG_REPORT_CUTOFF_2 = "lrCutoff2";
	private static final String LONG_REPORT_CUTOFF_3 = "lrCutoff3";
	private static final String UROLES_ADMIN_URL = "urolesAdminUrl";
	private static final String UROLES_RETURN_URL = "urolesReturnUrl";
	private static final String MS_START_OFFSET = "msStartOffset";
	private static final String MS_END_OFFSET = "msEndOffset";
	private static final String PRO_FORMA_PROOF_DIR = "pfProofDir";
	private static final String PRO_FORMA_PROOF_SCRIPT = "pfProofScript";
	private static final String PRO_FORMA_PUBLISH_DIR = "pfPublishDir";
	private static final String INTRANET_SCRIPT = "intranetScript";
	private static final String VS_LINK = "vsLink";
	private static final String FORCE_PUBLISH_ENABLED = "allowForcePublish";
	private static final String PUBLISH_CMIS_FILE = "publishCmisFile";
	private static final String WS_CACHE_ENABLED = "WSCacheEnabled";
	private static final String DEBUG_WS_CACHE_ENABLED = "debugWSCacheEnabled";
	private static final String OPS_HTML_SCHED_DIR = "opsHtmlSchedDir";
    private static final String VESSEL_UPDATE_MAIL_HOST = "vesselUpdateMailHost";
    private static final String VESSEL_UPDATE_MAIL_USER = "vesselUpdateMailUser";
    private static final String VESSEL_UPDATE_MAIL_PASSWORD = "vesselUpdateMailPassword";
	
	/**
	 * String settings stay null until loadProperties reads them, so the getters return null before
	 * then.
	 */
	private static String region = null;
	private static String pfFile = null;
	private static String cmisFile = null;
	private static String urolesAdminUrl = null;
	private static String urolesReturnUrl = null;
	private static String pfProofDir = null;
	private static String pfProofScript = null;
	private static String pfPublishDir = null;
	private static String intranetScript = null;
	private static String vsLink = null;
	/**
	 * Set by markDatabaseFubar and cleared at the start of each loadProperties run.
	 */
	private static boolean databaseFubar = false;
	private static boolean forcePublishEnabled = false;
	/**
	 * These defaults hold until a load; after a load, each flag is true only if its stored value
	 * is Y in either case.
	 */
	private static boolean publishCmisFileEnabled = true;
	private static boolean wSCacheEnabled = true;
	private static boolean debugWSCacheEnabled = true;
	private static String opsHtmlSchedDir = null;
    private static String vesselUpdateMailHost = null;
    private static String vesselUpdateMailUser = null;
    private static String vesselUpdateMailPassword = null;

	/**
	 * Cutoffs are in minutes after midnight and stay 0 until loaded.
	 */
	private static int lrCutoff1 = 0;
	private static int lrCutoff2 = 0;
	private static int lrCutoff3 = 0;
	/**
	 * Used until loadProperties reads the table; a load that fails before reaching them leaves
	 * these defaults.
	 */
	private static int msStartOffset = 14;
	private static int msEndOffset = 42;

	/**
	 * @return the urolesAdminUrl
	 */
	public static String getUrolesAdminUrl() {
		return urolesAdminUrl;
	}

	/**
	 * @return the urolesReturnUrl
	 */
	public static String getUrolesReturnUrl() {
		return urolesReturnUrl;
	}

	/**
	 * return the region of the mainframe application.
	 * 
	 * @return region of the mainframe application
	 * @see #region
	 */
	public static String getRegion() {
		// A java -D setting of com.jalretra.config.mfRegion wins over the loaded value. It is read
		// on every call, so it can change at runtime.
		return System.getProperty(CONFIG_PROPS + MAINFRAME_REGION, region);
	}

	/**
	 * Callers flag the database as unusable here; isDatabaseFubar reports it until loadProperties
	 * resets it.
	 */
	public static void markDatabaseFubar() {
		databaseFubar = true;
	}

	public static String getPfFile() {
		return pfFile;
	}

	public static String getPfProofScript() {
		return pfProofScript;
	}

	public static String getPfProofDir() {
		return pfProofDir;
	}

	public static String getPfPublishDir() {
		return pfPublishDir;
	}

	public static String getIntranetScript() {
		return intranetScript;
	}

	public static String getVsLink() {
		return vsLink;
	}

	public static String getCmisFile() {
		return cmisFile;
	}

	public static String getOpsHtmlSchedDir() {
		return opsHtmlSchedDir;
	}

	public static boolean isDatabaseFubar() {
		return databaseFubar;
	}

	public static int getLrCutoff1() {
		return lrCutoff1;
	}

	public static int getLrCutoff2() {
		return lrCutoff2;
	}

	public static int getLrCutoff3() {
		return lrCutoff3;
	}

	public static int getMsStartOffset() {
		return msStartOffset;
	}

	public static int getMsEndOffset() {
		return msEndOffset;
	}

	public static boolean isForcePublishEnabled() {
		return forcePublishEnabled;
	}

	public static boolean isPublishCmisFileEnabled() {
		return publishCmisFileEnabled;
	}
	
	public static boolean isWSCacheEnabled() {
		return wSCacheEnabled;
	}
	
	public static boolean isDebugWSCacheEnabled() {
		return debugWSCacheEnabled;
	}

    public static String getVesselUpdateMailHost() {
        return vesselUpdateMailHost;
    }

    public static String getVesselUpdateMailUser() {
        return vesselUpdateMailUser;
    }

    /**
     * Returns the stored value unchanged; only the debug log masks it.
     */
    public static String getVesselUpdateMailPassword() {
        return vesselUpdateMailPassword;
    }
	
	/**
	 * Loads all the properties related to this application from the
	 * properties table into the static members of this class.
	 */
	public static void loadProperties() {
		// Fields are assigned one by one, so an exception partway leaves earlier fields with new
		// values and later ones with old values or defaults; the exception is logged as fatal and
		// not rethrown.
		try {
			ConfigPropsDAO dao = new ConfigPropsDAO();
			
			// populate static members with values from the database

			databaseFubar = false;
			region = dao.getConfigProps(MAINFRAME_REGION);
			pfFile = dao.getConfigProps(PRO_FORMA_FILE);
			pfProofScript = dao.getConfigProps(PRO_FORMA_PROOF_SCRIPT);
			pfProofDir = dao.getConfigProps(PRO_FORMA_PROOF_DIR);
			pfPublishDir = dao.getConfigProps(PRO_FORMA_PUBLISH_DIR);
			cmisFile = dao.getConfigProps(CMIS_FILE);
			urolesAdminUrl = dao.getConfigProps(UROLES_ADMIN_URL);
			urolesReturnUrl = dao.getConfigProps(UROLES_RETURN_URL);
			intranetScript = dao.getConfigProps(INTRANET_SCRIPT);
			vsLink = dao.getConfigProps(VS_LINK);
			opsHtmlSchedDir = dao.getConfigProps(OPS_HTML_SCHED_DIR);
			// Any value other than Y or y, including null, turns the flag off, so a missing row
			// disables a feature whose default was on.
			forcePublishEnabled = "Y".equalsIgnoreCase(dao.getConfigProps(FORCE_PUBLISH_ENABLED));
			publishCmisFileEnabled = "Y".equalsIgnoreCase(dao.getConfigProps(PUBLISH_CMIS_FILE));
			wSCacheEnabled = "Y".equalsIgnoreCase(dao.getConfigProps(WS_CACHE_ENABLED));
			debugWSCacheEnabled = "Y".equalsIgnoreCase(dao.getConfigProps(DEBUG_WS_CACHE_ENABLED));
			
			// Each cutoff is stored as HHMM text; for example, 1730 becomes 17 * 60 + 30 = 1050
			// minutes. A null or shorter value throws and ends the load here, so the offsets and
			// mail settings keep their previous values.
			String lc1 = dao.getConfigProps(LONG_REPORT_CUTOFF_1);
			String lc2 = dao.getConfigProps(LONG_REPORT_CUTOFF_2);
			String lc3 = dao.getConfigProps(LONG_REPORT_CUTOFF_3);
			
			// convert the HHMM cutoffs to minutes
			lrCutoff1 = Integer.parseInt(lc1.substring(0, 2)) * 60 + Integer.parseInt(lc1.substring(2, 4));
			lrCutoff2 = Integer.parseInt(lc2.substring(0, 2)) * 60 + Integer.parseInt(lc2.substring(2, 4));
			lrCutoff3 = Integer.parseInt(lc3.substring(0, 2)) * 60 + Integer.parseInt(lc3.substring(2, 4));
			
			String ms1 = dao.getConfigProps(MS_START_OFFSET);
			String ms2 = dao.getConfigProps(MS_END_OFFSET);
		
			// A non-integer offset throws and stops the load before the mail settings are read.
			msStartOffset = Integer.parseInt(ms1);
			msEndOffset = Integer.parseInt(ms2);

			vesselUpdateMailHost = dao.getConfigProps(VESSEL_UPDATE_MAIL_HOST);
			vesselUpdateMailUser = dao.getConfigProps(VESSEL_UPDATE_MAIL_USER);
			vesselUpdateMailPassword = dao.getConfigProps(VESSEL_UPDATE_MAIL_PASSWORD);

			cat.debug("REGION : " + region);
			cat.debug("PF FILE : " + pfFile);
			cat.debug("PF PROOF DIR : " + pfProofDir);
			cat.debug("PF PROOF SCRIPT : " + pfProofScript);
			cat.debug("PF PUBLISH DIR : " + pfPublishDir);
			cat.debug("INTRANET SCRIPT : " + intranetScript);
			cat.debug("CMISFILE : " + cmisFile);
			cat.debug("VS LINK : " + vsLink);
			cat.debug("UROLES ADMIN : " + urolesAdminUrl);
			cat.debug("UROLES RETURN : " + urolesReturnUrl);
			cat.debug("LC1 : " + lrCutoff1);
			cat.debug("LC2 : " + lrCutoff2);
			cat.debug("LC3 : " + lrCutoff3);
			cat.debug("FORCE PUBLISH ENABLED : " + forcePublishEnabled);
			cat.debug("PUBLISH_CMIS_FILE : " + publishCmisFileEnabled);
			cat.debug("WS_CACHE_ENABLED : " + wSCacheEnabled);
			cat.debug("DEBUG_WS_CACHE_ENABLED : " + debugWSCacheEnabled);
			cat.debug("MS START OFFSET : " + msStartOffset);
			cat.debug("MS END OFFSET : " + msEndOffset);
			cat.debug("OPS HTML SCHED DIR : " + opsHtmlSchedDir);
            cat.debug("VESSEL_UPDATE_MAIL_HOST : " + vesselUpdateMailHost);
            cat.debug("VESSEL_UPDATE_MAIL_USER : " + vesselUpdateMailUser);
            // The password itself is never logged, only whether one was loaded.
            cat.debug("VESSEL_UPDATE_MAIL_PASSWORD : " + (vesselUpdateMailPassword == null ? null : "****"));
			
		} catch (Exception e) {
			// Failure is only logged, so callers go on with whatever the fields held.
			cat.fatal("Unable to determine the configuration information for this app", e);
		}
	}

	/**
	 * Returns the value for a given key taken from the CONFIGPROPS table,
	 * or null if it could not be read.
	 */
	public static String getValue(String key)
	{
		// Each call makes a new DAO and reads the table afresh rather than the fields filled by
		// loadProperties.
		String value = null;
		try
		{
			ConfigPropsDAO dao = new ConfigPropsDAO();
			value = dao.getConfigProps(key);
		}
		catch (DAOException e)
		{
			// Only DAOException is caught and turned into a null result; other exceptions reach
			// the caller.
			cat.error("Could not find the value for the given key: " + e.getMessage());
		}
		return value;
	}
}
