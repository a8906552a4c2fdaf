-- Proof demo data on FSS, loaded after stubs/sample/reference.sql (the README's proof
-- example and sched.ProofTest use it): a Hawaii voyage (MAN 101, SEA-HON-OAK), a Guam
-- voyage (MAU 201, LAX-GUM-LAX), a Mid-Pacific voyage (ISL 042, HON-MAJ-HON) and an island
-- feeder (FDR 011, GUM-KOR-GUM); days from today. Each vessel's last voyage has no next port,
-- so the pro forma itinerary leaves it out.
INSERT INTO MZ_TRADE_ROUTE (TRADE_ROUTE_CODE, DESCRIPTION) VALUES ('M', 'Mid-Pacific'), ('Z', 'Micronesia');
INSERT INTO MZ_PORT (PORT_ID, CODE, NAME, IS_WEST_COAST_PORT, IS_HONO_PORT) VALUES (13, 'MAJ', 'Majuro', 'N', 'N'), (14, 'KOR', 'Koror', 'N', 'N');
INSERT INTO MZ_VESSEL (VESSEL_ID, CODE, NAME, VESSEL_TYPE_ID, BL_METHOD_INDICATOR, OPERATOR) VALUES
 (4, 'ISL', 'ISLAND MAID', 1, 'C', 'MATS'), (5, 'FDR', 'ATOLL FEEDER', 1, 'C', 'MATS');
INSERT INTO MT_PORT_EVENT (PORT_EVENT_ID, EVENT_TYPE_CODE, PORT_ID, VESSEL_ID, DATE_TIME, PORT_EVENT_STATUS_CODE, TRADE_ROUTE_CODE) VALUES
 (101, 'A', 4, 1, TRUNC(SYSDATE) + 1 + 8/24.0, 'E', 'H'), (101, 'D', 4, 1, TRUNC(SYSDATE) + 2 + 18/24.0, 'E', 'H'),
 (102, 'A', 1, 1, TRUNC(SYSDATE) + 7 + 8/24.0, 'E', 'H'), (102, 'D', 1, 1, TRUNC(SYSDATE) + 9 + 18/24.0, 'E', 'H'),
 (103, 'A', 3, 1, TRUNC(SYSDATE) + 14 + 8/24.0, 'E', 'H'), (103, 'D', 3, 1, TRUNC(SYSDATE) + 15 + 18/24.0, 'E', 'H'),
 (104, 'A', 1, 1, TRUNC(SYSDATE) + 21 + 8/24.0, 'E', 'H'), (104, 'D', 1, 1, TRUNC(SYSDATE) + 23 + 18/24.0, 'E', 'H'),
 (201, 'A', 2, 2, TRUNC(SYSDATE) + 3 + 8/24.0, 'E', 'U'), (201, 'D', 2, 2, TRUNC(SYSDATE) + 4 + 18/24.0, 'E', 'U'),
 (202, 'A', 5, 2, TRUNC(SYSDATE) + 16 + 8/24.0, 'E', 'U'), (202, 'D', 5, 2, TRUNC(SYSDATE) + 18 + 18/24.0, 'E', 'U'),
 (203, 'A', 2, 2, TRUNC(SYSDATE) + 30 + 8/24.0, 'E', 'U'), (203, 'D', 2, 2, TRUNC(SYSDATE) + 31 + 18/24.0, 'E', 'U'),
 (204, 'A', 5, 2, TRUNC(SYSDATE) + 45 + 8/24.0, 'E', 'U'), (204, 'D', 5, 2, TRUNC(SYSDATE) + 47 + 18/24.0, 'E', 'U'),
 (401, 'A', 1, 4, TRUNC(SYSDATE) + 3 + 8/24.0, 'E', 'M'), (401, 'D', 1, 4, TRUNC(SYSDATE) + 5 + 18/24.0, 'E', 'M'),
 (402, 'A', 13, 4, TRUNC(SYSDATE) + 10 + 8/24.0, 'E', 'M'), (402, 'D', 13, 4, TRUNC(SYSDATE) + 12 + 18/24.0, 'E', 'M'),
 (403, 'A', 1, 4, TRUNC(SYSDATE) + 17 + 8/24.0, 'E', 'M'), (403, 'D', 1, 4, TRUNC(SYSDATE) + 19 + 18/24.0, 'E', 'M'),
 (404, 'A', 13, 4, TRUNC(SYSDATE) + 24 + 8/24.0, 'E', 'M'), (404, 'D', 13, 4, TRUNC(SYSDATE) + 26 + 18/24.0, 'E', 'M'),
 (501, 'A', 5, 5, TRUNC(SYSDATE) + 17 + 8/24.0, 'E', 'Z'), (501, 'D', 5, 5, TRUNC(SYSDATE) + 18 + 18/24.0, 'E', 'Z'),
 (502, 'A', 14, 5, TRUNC(SYSDATE) + 21 + 8/24.0, 'E', 'Z'), (502, 'D', 14, 5, TRUNC(SYSDATE) + 23 + 18/24.0, 'E', 'Z'),
 (503, 'A', 5, 5, TRUNC(SYSDATE) + 26 + 8/24.0, 'E', 'Z'), (503, 'D', 5, 5, TRUNC(SYSDATE) + 28 + 18/24.0, 'E', 'Z'),
 (504, 'A', 14, 5, TRUNC(SYSDATE) + 31 + 8/24.0, 'E', 'Z'), (504, 'D', 14, 5, TRUNC(SYSDATE) + 33 + 18/24.0, 'E', 'Z');
INSERT INTO MT_VOYAGE (VOYAGE_ID, VESSEL_ID, NUMBER_CODE, DIRECTION, DEPARTURE_PORT_EVENT_ID, ARRIVAL_PORT_EVENT_ID,
  IS_OPS_PORT, IS_BOOK_PORT, IS_WEB_BOOK_PORT, IS_PROFORMA_PORT, DEPARTURE_PORT_EVENT_TYPE_CODE, ARRIVAL_PORT_EVENT_TYPE_CODE) VALUES
 (1001, 1, '101', 'W', 101, 102, 'Y', 'Y', 'Y', 'Y', 'D', 'A'), (1002, 1, '101', 'E', 102, 103, 'Y', 'Y', 'Y', 'Y', 'D', 'A'),
 (1003, 1, '102', 'W', 103, 104, 'Y', 'Y', 'Y', 'Y', 'D', 'A'),
 (2001, 2, '201', 'W', 201, 202, 'Y', 'Y', 'Y', 'Y', 'D', 'A'), (2002, 2, '201', 'E', 202, 203, 'Y', 'Y', 'Y', 'Y', 'D', 'A'),
 (2003, 2, '202', 'W', 203, 204, 'Y', 'Y', 'Y', 'Y', 'D', 'A'),
 (4001, 4, '42', 'W', 401, 402, 'Y', 'Y', 'Y', 'Y', 'D', 'A'), (4002, 4, '42', 'E', 402, 403, 'Y', 'Y', 'Y', 'Y', 'D', 'A'),
 (4003, 4, '43', 'W', 403, 404, 'Y', 'Y', 'Y', 'Y', 'D', 'A'),
 (5001, 5, '11', 'W', 501, 502, 'Y', 'Y', 'Y', 'Y', 'D', 'A'), (5002, 5, '11', 'E', 502, 503, 'Y', 'Y', 'Y', 'Y', 'D', 'A'),
 (5003, 5, '12', 'W', 503, 504, 'Y', 'Y', 'Y', 'Y', 'D', 'A');
