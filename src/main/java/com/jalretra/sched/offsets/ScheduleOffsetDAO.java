package com.jalretra.sched.offsets;

import com.jalretra.dao.DAO;
import com.jalretra.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * getConnection, the close helpers and the cat logger used throughout come from DAO.
 */
public class ScheduleOffsetDAO extends DAO {

	public ScheduleOffsetDAO() throws DAOException {
	}

	/**
	 * Data source name handed to getConnection by every method; all reads and writes go through
	 * this one source.
	 */
	private static final String CONNECTION_STRING = "jdbc/dataloadDS";

	/**
	 * Returns one ordered list for a single trade, direction and arrDep, sorted by PVPF_ORDER then
	 * city name. The inner join drops rows whose code has no NEQ_CITY match, and no rows gives an
	 * empty list, not null. The seven-argument constructor leaves offset port, display and message
	 * unset.
	 */
	public List getScheduleOffsets(
		String tradeCode,
		String direction,
		String arrDep )
		throws DAOException {

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			dbConnection = this.getConnection(CONNECTION_STRING);

			// Both sides of the city join are RTRIMmed, so a code stored as "NAW " still matches
			// "NAW".
			pstmt =
				dbConnection.prepareStatement(
					" SELECT A.CITY_NAME, B.PVPF_CITY_CODE"
						+ "      , B.PVPF_OFFSET, B.PVPF_ORDER"
						+ " FROM NEQ_CITY A"
						+ "    , PF_VVD_PDF_FORMAT B"
						+ " WHERE B.PVPF_TRADE = ? "
						+ "  AND B.PVPF_DIR = ? "
						+ "  AND B.PVPF_ARR_DEP = ? "
						+ "  AND RTRIM(A.CITY_CODE) = RTRIM(B.PVPF_CITY_CODE)"
						+ " ORDER BY B.PVPF_ORDER, A.CITY_NAME ");

			pstmt.setString(1, tradeCode);
			pstmt.setString(2, direction);
			pstmt.setString(3, arrDep);

			pstmt.setFetchSize(200);

			rs = pstmt.executeQuery();

			List offsetList = new ArrayList();

			while (rs.next()) {

				String cityName = rs.getString(1);
				String cityCode = rs.getString(2);
				// getInt yields 0 for a NULL offset or order, so such rows come back as 0 rather
				// than failing.
				int offset = rs.getInt(3);
				int order = rs.getInt(4);

				offsetList.add(
					new ScheduleOffset(
						tradeCode,
						direction,
						arrDep,
						cityName,
						cityCode,
						offset,
						order));

			}

			// Runs only after the whole list is built because numbering depends on list order;
			// since rows are sorted by PVPF_ORDER, the lower-ordered NAW row gets " I".
			adjustCityName(offsetList); // I or II for NAW only

			return offsetList;

		} catch (SQLException e) {

			cat.error("ScheduleOffsetDAO: SQLException", e);

			throw new DAOException(
				"ScheduleOffsetDAO: SQLException during select:\n" + e);
		} catch (Exception e) {

			cat.error("ScheduleOffsetDAO: Exception", e);

			throw new DAOException(
				"ScheduleOffsetDAO: General Exception during select:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Issues one UPDATE per element on a single prepared statement and writes only PVPF_OFFSET. A
	 * non-ScheduleOffset element throws ClassCastException, which is not caught here. An empty
	 * list executes nothing but still opens and closes a connection.
	 */
	public void updateScheduleOffsets(List offsetList)
		throws DAOException {

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			dbConnection = this.getConnection(CONNECTION_STRING);

			// PVPF_CITY_CODE is compared untrimmed, so the bound code must equal the stored value
			// including trailing blanks; codes read by getScheduleOffsets come straight from that
			// column and round-trip.
			String sql = " UPDATE PF_VVD_PDF_FORMAT SET PVPF_OFFSET = ?"
			+ " WHERE PVPF_TRADE = ? "
			+ "  AND PVPF_DIR = ? "
			+ "  AND PVPF_ARR_DEP = ? "
			+ "  AND PVPF_CITY_CODE = ? "
			+ "  AND PVPF_ORDER = ? ";

			pstmt = dbConnection.prepareStatement(sql);

			for (int j = 0; j < offsetList.size(); j++) {

				ScheduleOffset obj = (ScheduleOffset) offsetList.get(j);

				// The index restarts for each row, and the set calls must follow the placeholder
				// order: offset first, then the five key columns.
				int i = 1;

				pstmt.setInt(i++, obj.getOffsetTime());

				pstmt.setString(i++, obj.getTradeCode());
				pstmt.setString(i++, obj.getDirection());
				pstmt.setString(i++, obj.getArrivalDeparture());
				pstmt.setString(i++, obj.getCityCode());
				pstmt.setInt(i++, obj.getDisplayOrder());

				int resultCode = pstmt.executeUpdate();

				// A count of 0 means no row had this key and more than 1 means several shared it;
				// either is only logged and the loop carries on.
				if (resultCode != 1) {
					cat.warn(
						" While updating an offset time, "
							+ ", got a result code of "
							+ resultCode
							+ ", but was expecting "
							+ 1
							+ ".");
					cat.warn(" Object trying to save: " + obj);
				}
			}

		} catch (SQLException e) {

			cat.error("ScheduleOffsetDAO: SQLException", e);

			throw new DAOException(
				"ScheduleOffsetDAO: SQLException during update:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Retrieves a list of all distinct City-Direction-Arriv/Dept entries
	 * for a given trade, including the offset port column.  Entries with
	 * the placeholder city code XXXX are returned with the city name ANY.
	 *
	 * @param tradeCode
	 * @return List of ScheduleOffset
	 * @throws DAOException
	 */
	@SuppressWarnings("unchecked")
	public List getMasterScheduleOffsets(String tradeCode)
		throws DAOException {

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			dbConnection = this.getConnection(CONNECTION_STRING);

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT A.CITY_NAME AS CITY_NAME, B.PVPF_CITY_CODE");
			sql.append(
				", B.PVPF_DIR AS DIRECTION, B.PVPF_ARR_DEP AS ARR_DEP");
			sql.append(
				", B.PVPF_OFFSET, B.PVPF_ORDER AS DISPLAY_ORDER");
			sql.append(", B.PVPF_OFFSET_PORT, B.PVPF_DISPLAY");
			sql.append(", B.PVPF_MESSAGE ");

			sql.append(" FROM NEQ_CITY A");
			sql.append(", PF_VVD_PDF_FORMAT B ");

			sql.append("WHERE B.PVPF_TRADE = ? ");
			sql.append(
				"  AND RTRIM(A.CITY_CODE) = RTRIM(B.PVPF_CITY_CODE) ");

			sql.append(" UNION ");

			sql.append(
				"SELECT 'ANY' AS CITY_NAME, C.PVPF_CITY_CODE");
			sql.append(", C.PVPF_DIR AS DIRECTION, C.PVPF_ARR_DEP AS ARR_DEP");
			sql.append(
				", C.PVPF_OFFSET, C.PVPF_ORDER AS DISPLAY_ORDER");
			sql.append(", C.PVPF_OFFSET_PORT, C.PVPF_DISPLAY");
			sql.append(", C.PVPF_MESSAGE ");

			sql.append(" FROM ");
			sql.append("  PF_VVD_PDF_FORMAT C ");
			sql.append("WHERE C.PVPF_TRADE = ? ");

			sql.append("  AND C.PVPF_CITY_CODE =  'XXXX' ");

			// Sorting by direction and arrDep first keeps each group together, with DISPLAY_ORDER
			// deciding which NAW row adjustCityName sees first.
			sql.append("ORDER BY DIRECTION, ARR_DEP");
			sql.append(", DISPLAY_ORDER, CITY_NAME  ");

			// The aliases let ORDER BY apply to the whole UNION, and the trade code is bound twice
			// below, once for each half.
			pstmt = dbConnection.prepareStatement(sql.toString());

			pstmt.setString(1, tradeCode);
			pstmt.setString(2, tradeCode);

			pstmt.setFetchSize(200);

			rs = pstmt.executeQuery();

			List masterOffsetList = new ArrayList();

			while (rs.next()) {

				String cityName = rs.getString(1);
				String cityCode = rs.getString(2);
				String direction = rs.getString(3);
				String arrDep = rs.getString(4);
				int offset = rs.getInt(5);
				int order = rs.getInt(6);
				String offsetPort = rs.getString(7);
				// Only Y or y gives true; N, any other text or NULL gives false.
				boolean displayable =
					"Y".equalsIgnoreCase(rs.getString(8));
				String message = rs.getString(9);

				masterOffsetList.add(
					new ScheduleOffset(
						tradeCode,
						direction,
						arrDep,
						cityName,
						cityCode,
						offset,
						order,
						offsetPort,
						displayable,
						message));

			}

			adjustCityName(masterOffsetList);
			// add I or II for two NAW entries on H Trade 

			return masterOffsetList;

		} catch (SQLException e) {

			cat.error("ScheduleOffsetDAO: SQLException", e);

			throw new DAOException(
				"ScheduleOffsetDAO: SQLException during select:\n" + e);
		} catch (Exception e) {

			cat.error("ScheduleOffsetDAO: Exception", e);

			throw new DAOException(
				"ScheduleOffsetDAO: General Exception during select:\n"
					+ e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Like updateScheduleOffsets but also writes offset port, the display flag as Y or N, and
	 * message. The key columns are only matched, never set, so a row's city or order can only
	 * change through delete and insert.
	 */
	public void updateMasterScheduleOffsets(List objList)
		throws DAOException {

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			dbConnection = this.getConnection(CONNECTION_STRING);

			String sql =
				" UPDATE PF_VVD_PDF_FORMAT SET "
					+ "PVPF_OFFSET = ? "
					+ "  , PVPF_OFFSET_PORT = ? "
					+ "  , PVPF_DISPLAY = ? "
					+ "  , PVPF_MESSAGE = ? "
					+ "WHERE PVPF_TRADE = ? "
					+ "  AND PVPF_DIR = ? "
					+ "  AND PVPF_ARR_DEP = ? "
					+ "  AND PVPF_CITY_CODE = ? "
					+ "  AND PVPF_ORDER = ? ";

			pstmt = dbConnection.prepareStatement(sql);

			for (int j = 0; j < objList.size(); j++) {

				ScheduleOffset obj = (ScheduleOffset) objList.get(j);

				int i = 1;

				// Placeholder order is the four SET columns, then the five key columns.
				pstmt.setInt(i++, obj.getOffsetTime());
				pstmt.setString(i++, obj.getOffsetPort());
				pstmt.setString(
					i++,
					(obj.isDisplayable() ? "Y" : "N"));
				pstmt.setString(i++, obj.getMessage());

				pstmt.setString(i++, obj.getTradeCode());
				pstmt.setString(i++, obj.getDirection());
				pstmt.setString(i++, obj.getArrivalDeparture());
				pstmt.setString(i++, obj.getCityCode());
				pstmt.setInt(i++, obj.getDisplayOrder());

				int resultCode = pstmt.executeUpdate();

				if (resultCode != 1) {
					cat.warn(
						" While updating a master schedule offset, "
							+ "got a result code of "
							+ resultCode
							+ ", but was expecting "
							+ 1
							+ ".");
					cat.warn(" Object trying to save: " + obj);
				}

			}

		} catch (SQLException e) {

			cat.error("ScheduleOffsetDAO: SQLException", e);

			throw new DAOException(
				"ScheduleOffsetDAO: SQLException during update:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Inserts one row with all nine columns; the set calls below follow the column list, with
	 * order before offset.
	 */
	public void insertMasterScheduleOffset(ScheduleOffset obj)
		throws DAOException {

		if (cat.isDebugEnabled()) {
			cat.debug("Starting insertMasterScheduleOffset");
			cat.debug(obj);
		}

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			dbConnection = this.getConnection(CONNECTION_STRING);

			String sql = " INSERT INTO PF_VVD_PDF_FORMAT "
			+ "       (PVPF_TRADE, PVPF_DIR, PVPF_ARR_DEP, PVPF_CITY_CODE, "
			+ "        PVPF_ORDER, PVPF_OFFSET, PVPF_OFFSET_PORT, "
			+ "        PVPF_DISPLAY, PVPF_MESSAGE) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

			pstmt = dbConnection.prepareStatement(sql);

			int i = 1;

			pstmt.setString(i++, obj.getTradeCode());
			pstmt.setString(i++, obj.getDirection());
			pstmt.setString(i++, obj.getArrivalDeparture());
			pstmt.setString(i++, obj.getCityCode());

			pstmt.setInt(i++, obj.getDisplayOrder());
			pstmt.setInt(i++, obj.getOffsetTime());
			pstmt.setString(i++, obj.getOffsetPort());
			pstmt.setString(
				i++,
				(obj.isDisplayable() ? "Y" : "N"));
			pstmt.setString(i++, obj.getMessage());

			// A successful single-row INSERT returns 1; any other count is only logged.
			int resultCode = pstmt.executeUpdate();

			if (resultCode != 1) {
				cat.warn(
					" While updating an offset time, "
						+ ", got a result code of "
						+ resultCode
						+ ", but was expecting "
						+ 1
						+ ".");
				cat.warn(" Object trying to save: " + obj);
			}

		} catch (SQLException e) {

			cat.error("ScheduleOffsetDAO: SQLException", e);

			throw new DAOException(
				"ScheduleOffsetDAO: SQLException during update:\n" + e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Deletes the one row matching the key. Unlike insert and update, the statement never opens a
	 * result set, so only the statement and connection are closed.
	 */
	public void deleteMasterScheduleOffset(ScheduleOffset obj)
		throws DAOException {

		Connection dbConnection = null;
		PreparedStatement pstmt = null;

		try {

			dbConnection = this.getConnection(CONNECTION_STRING);

			// The stored code is trimmed here and trailing blanks are removed from the bound city
			// code before binding. The update statements compare the untrimmed column
			// instead.
			String sql = " DELETE FROM PF_VVD_PDF_FORMAT "
			+ "WHERE PVPF_TRADE = ? "
			+ "  AND PVPF_DIR = ? "
			+ "  AND PVPF_ARR_DEP = ? "
			+ "  AND RTRIM(PVPF_CITY_CODE) = ? "
			+ "  AND PVPF_ORDER = ? ";

			pstmt = dbConnection.prepareStatement(sql);

			int i = 1;

			pstmt.setString(i++, obj.getTradeCode());
			pstmt.setString(i++, obj.getDirection());
			pstmt.setString(i++, obj.getArrivalDeparture());
			// For example, "NAW  " binds as "NAW" and matches a stored "NAW" or "NAW   ". Only
			// trailing spaces are removed. A null code binds NULL, which matches no row, so the
			// count is 0 and a warning is logged.
			pstmt.setString(i++, obj.getCityCode() == null ? null : obj.getCityCode().replaceAll(" +$", ""));

			pstmt.setInt(i++, obj.getDisplayOrder());

			int resultCode = pstmt.executeUpdate();

			if (resultCode != 1) {
				cat.warn(
					" While deleting an offset time, "
						+ ", got a result code of "
						+ resultCode
						+ ", but was expecting "
						+ 1
						+ ".");
				cat.warn(" Object trying to delete: " + obj);
			}

		} catch (SQLException e) {

			cat.error("ScheduleOffsetDAO: SQLException", e);

			throw new DAOException(
				"ScheduleOffsetDAO: SQLException during delete:\n" + e);
		} finally {
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * "XXXX" in any case returns true without a query. Otherwise code must be non-null, since trim
	 * is called on it, and the result is true only when exactly one NEQ_CITY row has that code, so
	 * a missing or duplicated code gives false.
	 */
	public boolean validateCityCode(String code) throws DAOException {
	    
	    if ("XXXX".equalsIgnoreCase(code)) {
	        // allow a fake city code for default display
	        // on schedule print out (XXXX)
	        return true;
	    }

		if (cat.isDebugEnabled()) {
			cat.debug("start....");
		}

		Connection dbConnection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			dbConnection = this.getConnection(CONNECTION_STRING);

			// CITY_CODE is compared directly here, without the RTRIM the joins apply.
			String sql =
				"SELECT COUNT(1) FROM NEQ_CITY WHERE CITY_CODE = ?";

			pstmt = dbConnection.prepareStatement(sql);

			pstmt.setString(1, code.trim()); //made a trim just in case

			rs = pstmt.executeQuery();

			int count = 0;
			// COUNT returns a single row, so the loop runs once; 0 remains only if no row comes
			// back.
			while (rs.next()) {
				count = rs.getInt(1);
			}

			if (cat.isDebugEnabled()) {
				cat.debug("city code: " + code);
				cat.debug("count: " + count);
				cat.debug("end....");
			}

			boolean bln = (count == 1);

			return bln;

		} catch (SQLException e) {

			cat.error("ScheduleOffsetDAO: SQLException", e);

			throw new DAOException(
				"ScheduleOffsetDAO: SQLException during getCityCode:\n"
					+ e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection(dbConnection);
		}
	}

	/**
	 * Renames entries in place, adding " I" or " II" to rows whose trimmed city code is NAW, trade
	 * H, direction W and arrDep A. Example: two such rows named "X" become "X I" and "X II", in
	 * list order.
	 */
	private void adjustCityName(List lst) {
		boolean firstNAW = true;
		for (int i = 0; i < lst.size(); i++) {

			ScheduleOffset obj = (ScheduleOffset) lst.get(i);
			String cityName = obj.getCityName();
			//needs I or II for two NAW entries on H Trade                     
			if ("NAW".equals(obj.getCityCode().trim())
				&& "H".equals(obj.getTradeCode())
				&& "W".equals(obj.getDirection())
				&& "A".equals(obj.getArrivalDeparture())) {
				// The flag covers the whole list, so only the first match gets " I" and every
				// later one gets " II"; three matches end "I", "II", "II".
				if (firstNAW) {
					cityName = cityName + " I";
					obj.setCityName(cityName);
					firstNAW = false;
				} else {
					cityName = cityName + " II";
					obj.setCityName(cityName);
				}
			}

		}

	}

}
