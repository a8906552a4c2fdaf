-- Demo data for the scheduling database (jdbc:standin:fss): the reference data and two vessels'
-- voyages between Honolulu and Los Angeles in the coming weeks. Dates count from today, so
-- loading it again moves the schedule along; the deletes make it safe to run more than once.
--   mvn -q exec:java -Dexec.mainClass=org.h2.tools.RunScript \
--       -Dexec.args="-url jdbc:standin:fss -script stubs/sample/fss.sql"
DELETE FROM MT_VOYAGE;
DELETE FROM MT_PORT_EVENT;
DELETE FROM MZ_VESSEL;
DELETE FROM MZ_BERTH;
DELETE FROM MZ_TERMINAL;
DELETE FROM MZ_PORT;
DELETE FROM MZ_VESSEL_TYPE;
DELETE FROM MZ_PORT_EVENT_STATUS;
DELETE FROM MZ_TRADE_ROUTE;

RUNSCRIPT FROM 'stubs/sample/reference.sql';

-- A port call is an arrival ('A') and a departure ('D') sharing one PORT_EVENT_ID.
-- MANUKAI: HON 101 -> LAX 102 -> HON 103 -> LAX 104
-- MAUNALEI: LAX 201 -> OAK 202 -> HON 203 -> LAX 204
INSERT INTO MT_PORT_EVENT (PORT_EVENT_ID, EVENT_TYPE_CODE, PORT_ID, VESSEL_ID, DATE_TIME,
    PORT_EVENT_STATUS_CODE, TRADE_ROUTE_CODE, TERMINAL_ID, BERTH_ID) VALUES
 (101, 'A', 1, 1, TRUNC(SYSDATE) + INTERVAL '1 06' DAY TO HOUR, 'E', 'H', 1, 1),
 (101, 'D', 1, 1, TRUNC(SYSDATE) + INTERVAL '2 16' DAY TO HOUR, 'E', 'H', 1, 1),
 (102, 'A', 2, 1, TRUNC(SYSDATE) + INTERVAL '7 08' DAY TO HOUR, 'E', 'H', 2, 2),
 (102, 'D', 2, 1, TRUNC(SYSDATE) + INTERVAL '8 18' DAY TO HOUR, 'E', 'H', 2, 2),
 (103, 'A', 1, 1, TRUNC(SYSDATE) + INTERVAL '13 06' DAY TO HOUR, 'E', 'H', 1, 1),
 (103, 'D', 1, 1, TRUNC(SYSDATE) + INTERVAL '14 16' DAY TO HOUR, 'E', 'H', 1, 1),
 (104, 'A', 2, 1, TRUNC(SYSDATE) + INTERVAL '19 08' DAY TO HOUR, 'E', 'H', 2, 2),
 (104, 'D', 2, 1, TRUNC(SYSDATE) + INTERVAL '20 18' DAY TO HOUR, 'E', 'H', 2, 2),
 (201, 'A', 2, 2, TRUNC(SYSDATE) + INTERVAL '3 06' DAY TO HOUR, 'E', 'H', 2, 2),
 (201, 'D', 2, 2, TRUNC(SYSDATE) + INTERVAL '4 18' DAY TO HOUR, 'E', 'H', 2, 2),
 (202, 'A', 3, 2, TRUNC(SYSDATE) + INTERVAL '5 08' DAY TO HOUR, 'E', 'H', NULL, NULL),
 (202, 'D', 3, 2, TRUNC(SYSDATE) + INTERVAL '6 18' DAY TO HOUR, 'E', 'H', NULL, NULL),
 (203, 'A', 1, 2, TRUNC(SYSDATE) + INTERVAL '11 06' DAY TO HOUR, 'E', 'H', 1, 1),
 (203, 'D', 1, 2, TRUNC(SYSDATE) + INTERVAL '12 16' DAY TO HOUR, 'E', 'H', 1, 1),
 (204, 'A', 2, 2, TRUNC(SYSDATE) + INTERVAL '17 08' DAY TO HOUR, 'E', 'H', 2, 2),
 (204, 'D', 2, 2, TRUNC(SYSDATE) + INTERVAL '18 18' DAY TO HOUR, 'E', 'H', 2, 2);

-- A voyage leg runs from one call's departure to the next call's arrival; the legs of one
-- voyage share its number and direction (MAUNALEI 201W calls at Oakland on the way).
-- VOYAGE_ID comes from MT_VOYAGE_SEQ, as for the voyages the schedule transactions insert.
INSERT INTO MT_VOYAGE (VESSEL_ID, NUMBER_CODE, DIRECTION, DEPARTURE_PORT_EVENT_ID,
    DEPARTURE_PORT_EVENT_TYPE_CODE, ARRIVAL_PORT_EVENT_ID, ARRIVAL_PORT_EVENT_TYPE_CODE,
    IS_OPS_PORT, IS_BOOK_PORT, IS_WEB_BOOK_PORT, IS_PROFORMA_PORT) VALUES
 (1, '101', 'E', 101, 'D', 102, 'A', 'Y', 'Y', 'Y', 'Y'),
 (1, '101', 'W', 102, 'D', 103, 'A', 'Y', 'Y', 'Y', 'Y'),
 (1, '102', 'E', 103, 'D', 104, 'A', 'Y', 'Y', 'Y', 'Y'),
 (2, '201', 'W', 201, 'D', 202, 'A', 'Y', 'Y', 'Y', 'Y'),
 (2, '201', 'W', 202, 'D', 203, 'A', 'Y', 'Y', 'Y', 'Y'),
 (2, '202', 'E', 203, 'D', 204, 'A', 'Y', 'Y', 'Y', 'Y');

-- port calls the schedule transactions insert take their ids from here on
ALTER SEQUENCE MT_PORT_EVENT_SEQ RESTART WITH 1000;
