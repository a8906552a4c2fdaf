-- FSS reference data shared by the tests and the demo data: trades, statuses, vessel types, ports, terminals,
-- berths and vessels. Tests add their own port calls and voyages.
INSERT INTO MZ_TRADE_ROUTE (TRADE_ROUTE_CODE, DESCRIPTION) VALUES
 ('H', 'Hawaii'), ('U', 'Guam'), ('I', 'Intermodal'), ('A', 'Alaska'), ('C', 'China');
INSERT INTO MZ_PORT_EVENT_STATUS VALUES ('E', 'Estimated'), ('A', 'Actual');
INSERT INTO MZ_VESSEL_TYPE (VESSEL_TYPE_ID, VESSEL_TYPE) VALUES (1, 'Line'), (2, 'Barge');
INSERT INTO MZ_PORT (PORT_ID, CODE, NAME, IS_WEST_COAST_PORT, IS_HONO_PORT) VALUES
 (1, 'HON', 'Honolulu', 'N', 'Y'), (2, 'LAX', 'Los Angeles', 'Y', 'N'), (3, 'OAK', 'Oakland', 'Y', 'N'),
 (4, 'SEA', 'Seattle', 'Y', 'N'), (5, 'GUM', 'Guam', 'N', 'N'), (6, 'NAW', 'Nawiliwili', 'N', 'N'),
 (7, 'SHA', 'Shanghai', 'N', 'N'), (8, 'NGO', 'Ningbo', 'N', 'N'), (9, 'YAP', 'Yap', 'N', 'N'),
 (10, 'PUX', 'Palau', 'N', 'N'), (11, 'SPE', 'Saipan', 'N', 'N'), (12, 'LGB', 'Long Beach', 'Y', 'N');
INSERT INTO MZ_TERMINAL (TERMINAL_ID, CODE, NAME, PORT_ID) VALUES
 (1, 'SIT', 'Sand Island', 1), (2, 'TI', 'Terminal Island', 2);
INSERT INTO MZ_BERTH (BERTH_ID, CODE, NAME, TERMINAL_ID) VALUES (1, 'P51', 'Pier 51', 1), (2, 'B232', 'Berth 232', 2);
INSERT INTO MZ_VESSEL (VESSEL_ID, CODE, NAME, VESSEL_TYPE_ID, BL_METHOD_INDICATOR, OPERATOR) VALUES
 (1, 'MAN', 'MANUKAI', 1, 'C', 'MATS'), (2, 'MAU', 'MAUNALEI', 1, 'C', 'MATS'), (3, 'BRG', 'BARGE ONE', 2, 'B', 'YB');
