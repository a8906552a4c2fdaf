-- Demo data for the README's schedule example, on FSS: the tests' reference data (ports, vessels,
-- trades, statuses) and vessel MAN's schedule from tomorrow on (HON, LAX, OAK, HON). Each run
-- starts over. Run from the project root, with stubs/sample/schedule-mainframe.sql.
DELETE FROM MT_VOYAGE;
DELETE FROM MT_PORT_EVENT;
DELETE FROM MT_SAVED_SCHEDULE;
DELETE FROM MZ_BERTH;
DELETE FROM MZ_TERMINAL;
DELETE FROM MZ_VESSEL;
DELETE FROM MZ_PORT;
DELETE FROM MZ_VESSEL_TYPE;
DELETE FROM MZ_PORT_EVENT_STATUS;
DELETE FROM MZ_TRADE_ROUTE;
RUNSCRIPT FROM 'stubs/sample/reference.sql';
RUNSCRIPT FROM 'src/test/resources/schedule-fss.sql';
