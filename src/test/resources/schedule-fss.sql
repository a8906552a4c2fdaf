-- A vessel schedule on FSS for the schedule editing and publishing tests (and the README
-- example): MAN calls HON, LAX, OAK, HON; port event ids 101-104 are the mainframe VERS ids.
-- Dates are relative to today, so the schedule stays in the future.
INSERT INTO MT_PORT_EVENT (PORT_EVENT_ID, EVENT_TYPE_CODE, PORT_ID, VESSEL_ID, DATE_TIME,
  PORT_EVENT_STATUS_CODE, TRADE_ROUTE_CODE, CREATED_BY, MODIFIED_BY, IS_VIRTUAL) VALUES
 (101, 'A', 1, 1, TRUNC(SYSDATE) + 1 + 8/24.0, 'E', 'H', 'load', 'load', 'N'),
 (101, 'D', 1, 1, TRUNC(SYSDATE) + 1 + 20/24.0, 'E', 'H', 'load', 'load', 'N'),
 (102, 'A', 2, 1, TRUNC(SYSDATE) + 6 + 8/24.0, 'E', 'H', 'load', 'load', 'N'),
 (102, 'D', 2, 1, TRUNC(SYSDATE) + 7 + 18/24.0, 'E', 'H', 'load', 'load', 'N'),
 (103, 'A', 3, 1, TRUNC(SYSDATE) + 9 + 8/24.0, 'E', 'H', 'load', 'load', 'N'),
 (103, 'D', 3, 1, TRUNC(SYSDATE) + 9 + 20/24.0, 'E', 'H', 'load', 'load', 'N'),
 (104, 'A', 1, 1, TRUNC(SYSDATE) + 14 + 8/24.0, 'E', 'H', 'load', 'load', 'N'),
 (104, 'D', 1, 1, TRUNC(SYSDATE) + 14 + 20/24.0, 'E', 'H', 'load', 'load', 'N');
-- voyages: HON-LAX 001E, LAX-OAK 002W, OAK-HON 002W (ids from MT_VOYAGE_SEQ)
INSERT INTO MT_VOYAGE (VESSEL_ID, NUMBER_CODE, DIRECTION, ARRIVAL_PORT_EVENT_ID,
  DEPARTURE_PORT_EVENT_ID, IS_OPS_PORT, IS_BOOK_PORT, IS_WEB_BOOK_PORT, IS_PROFORMA_PORT,
  CREATED_BY, MODIFIED_BY, ARRIVAL_PORT_EVENT_TYPE_CODE, DEPARTURE_PORT_EVENT_TYPE_CODE) VALUES
 (1, '001', 'E', 102, 101, 'Y', 'Y', 'Y', 'Y', 'load', 'load', 'A', 'D'),
 (1, '002', 'W', 103, 102, 'Y', 'Y', 'Y', 'Y', 'load', 'load', 'A', 'D'),
 (1, '002', 'W', 104, 103, 'Y', 'Y', 'Y', 'Y', 'load', 'load', 'A', 'D');
