-- Port calls and voyages for the schedule tests, days and hours from today's midnight.
-- A port call is two MT_PORT_EVENT rows with one PORT_EVENT_ID ('A' arrival, 'D' departure);
-- a voyage (MT_VOYAGE) runs from one call's departure to the next call's arrival.
-- MANUKAI (1): HON 11 -> LAX 12 -> OAK 13 -> HON 14.
-- MAUNALEI (2): LAX 31 -> HON 32, then GUM 33 with no voyage to it or from it.
INSERT INTO MT_PORT_EVENT (PORT_EVENT_ID, EVENT_TYPE_CODE, PORT_ID, VESSEL_ID, DATE_TIME,
    PORT_EVENT_STATUS_CODE, TRADE_ROUTE_CODE, TERMINAL_ID, BERTH_ID, PUBLIC_NOTE) VALUES
 (11, 'A', 1, 1, TRUNC(SYSDATE) + INTERVAL '1 08' DAY TO HOUR, 'A', 'H', 1, 1, 'first'),
 (11, 'D', 1, 1, TRUNC(SYSDATE) + INTERVAL '2 16' DAY TO HOUR, 'E', 'H', 1, 1, NULL),
 (12, 'A', 2, 1, TRUNC(SYSDATE) + INTERVAL '7 08' DAY TO HOUR, 'E', 'H', 2, 2, NULL),
 (12, 'D', 2, 1, TRUNC(SYSDATE) + INTERVAL '8 18' DAY TO HOUR, 'E', 'H', 2, 2, NULL),
 (13, 'A', 3, 1, TRUNC(SYSDATE) + INTERVAL '9 08' DAY TO HOUR, 'E', 'H', NULL, NULL, NULL),
 (13, 'D', 3, 1, TRUNC(SYSDATE) + INTERVAL '10 18' DAY TO HOUR, 'E', 'H', NULL, NULL, NULL),
 (14, 'A', 1, 1, TRUNC(SYSDATE) + INTERVAL '15 08' DAY TO HOUR, 'E', 'H', 1, 1, NULL),
 (14, 'D', 1, 1, TRUNC(SYSDATE) + INTERVAL '16 16' DAY TO HOUR, 'E', 'H', 1, 1, NULL),
 (31, 'A', 2, 2, TRUNC(SYSDATE) + INTERVAL '3 08' DAY TO HOUR, 'E', 'H', 2, 2, NULL),
 (31, 'D', 2, 2, TRUNC(SYSDATE) + INTERVAL '4 18' DAY TO HOUR, 'E', 'H', 2, 2, NULL),
 (32, 'A', 1, 2, TRUNC(SYSDATE) + INTERVAL '9 12' DAY TO HOUR, 'E', 'H', NULL, NULL, NULL),
 (32, 'D', 1, 2, TRUNC(SYSDATE) + INTERVAL '10 20' DAY TO HOUR, 'E', 'H', NULL, NULL, NULL),
 (33, 'A', 5, 2, TRUNC(SYSDATE) + INTERVAL '20 08' DAY TO HOUR, 'E', 'U', NULL, NULL, NULL),
 (33, 'D', 5, 2, TRUNC(SYSDATE) + INTERVAL '21 08' DAY TO HOUR, 'E', 'U', NULL, NULL, NULL);
-- flags: 21 everything; 22 operational and pro forma; 23 operational and bookable; 41 bookable
-- and web bookable
INSERT INTO MT_VOYAGE (VOYAGE_ID, VESSEL_ID, NUMBER_CODE, DIRECTION, DEPARTURE_PORT_EVENT_ID,
    DEPARTURE_PORT_EVENT_TYPE_CODE, ARRIVAL_PORT_EVENT_ID, ARRIVAL_PORT_EVENT_TYPE_CODE,
    IS_OPS_PORT, IS_BOOK_PORT, IS_WEB_BOOK_PORT, IS_PROFORMA_PORT) VALUES
 (21, 1, '101', 'E', 11, 'D', 12, 'A', 'Y', 'Y', 'Y', 'Y'),
 (22, 1, '101', 'E', 12, 'D', 13, 'A', 'Y', 'N', 'N', 'Y'),
 (23, 1, '102', 'W', 13, 'D', 14, 'A', 'Y', 'Y', 'N', 'N'),
 (41, 2, '201', 'W', 31, 'D', 32, 'A', 'N', 'Y', 'Y', 'N');
