-- Demo data for the IVS calls of the web program (README). Load into the stand-in fss database:
--   mvn -q exec:java -Dexec.mainClass=org.h2.tools.RunScript -Dexec.args="-url jdbc:standin:fss -script stubs/sample/ivs.sql"
-- Re-runnable, and after stubs/sample/fss.sql if that is loaded: reference rows are merged, the
-- IVS and itinerary rows replaced. Dates are relative to the day it is loaded.

-- vessel types, ports and vessels the grid and the voyage details name (same ids as the tests use)
MERGE INTO MZ_VESSEL_TYPE (VESSEL_TYPE_ID, VESSEL_TYPE) KEY (VESSEL_TYPE_ID) VALUES (1, 'Line'), (2, 'Barge');
MERGE INTO MZ_PORT (PORT_ID, CODE, NAME, IS_WEST_COAST_PORT, IS_HONO_PORT) KEY (PORT_ID) VALUES
 (1, 'HON', 'Honolulu', 'N', 'Y'), (2, 'LAX', 'Los Angeles', 'Y', 'N'), (5, 'GUM', 'Guam', 'N', 'N'),
 (6, 'NAW', 'Nawiliwili', 'N', 'N');
MERGE INTO MZ_VESSEL (VESSEL_ID, CODE, NAME, VESSEL_TYPE_ID, BL_METHOD_INDICATOR, OPERATOR) KEY (VESSEL_ID) VALUES
 (1, 'MAN', 'MANUKAI', 1, 'C', 'MATS'), (2, 'MAU', 'MAUNALEI', 1, 'C', 'MATS'), (3, 'BRG', 'BARGE ONE', 2, 'B', 'YB');

DELETE FROM IVS_LOCATION_MZ;
DELETE FROM IVS_ORIG_DEST_MAP_ML;
DELETE FROM IVS_AVAILABILITY_MZ;
DELETE FROM IVS_CUTOFF_MZ;
DELETE FROM VSS_VESSEL_ITIN_MT;

-- locations: ports (P) and an inland rail point (IR), which IVS searches from LAX
INSERT INTO IVS_LOCATION_MZ VALUES ('LAX', 'LOS ANGELES', 'P'), ('HON', 'HONOLULU', 'P'),
 ('GUM', 'GUAM', 'P'), ('NAW', 'NAWILIWILI', 'P'), ('CHI', 'CHICAGO', 'IR');
INSERT INTO IVS_ORIG_DEST_MAP_ML VALUES ('P', 'P'), ('IR', 'P');

-- availability: days after arrival, time, weekends included
INSERT INTO IVS_AVAILABILITY_MZ VALUES ('LAX', 'HON', 1, '08:00', 'N'), ('LAX', 'GUM', 2, '10:00', 'Y'),
 ('LAX', 'NAW', 1, '13:00', 'N'), ('CHI', 'HON', 1, '08:00', 'N');

-- cut-offs: LAX-HON for any sailing day (dry 2 days, reefer 1 day, hazardous Wednesday of the week
-- before, documents 1 day); CHI-HON with the inland rail cut-off 6 days before sailing
INSERT INTO IVS_CUTOFF_MZ (ORIG_LOC_CODE, DEST_LOC_CODE, SAIL_DAY_OF_WEEK,
 DRY_CUTOFF_DAYS_OR_WEEKS, DRY_CUTOFF_TIME, DRY_CUTOFF_DAYS_PRIOR_TO_SAIL, DRY_CUTOFF_INCLUDE_WKENDS,
 RFR_CUTOFF_DAYS_OR_WEEKS, RFR_CUTOFF_TIME, RFR_CUTOFF_DAYS_PRIOR_TO_SAIL, RFR_CUTOFF_INCLUDE_WKENDS,
 HAZ_CUTOFF_DAYS_OR_WEEKS, HAZ_CUTOFF_DAY_OF_WEEK, HAZ_CUTOFF_WKS_PRIOR_TO_SAIL, HAZ_CUTOFF_TIME,
 DOC_CUTOFF_DAYS_OR_WEEKS, DOC_CUTOFF_TIME, DOC_CUTOFF_DAYS_PRIOR_TO_SAIL, DOC_CUTOFF_INCLUDE_WKENDS,
 INL_CUTOFF_DAYS_OR_WEEKS, INL_CUTOFF_TIME, INL_CUTOFF_DAYS_PRIOR_TO_SAIL, INL_CUTOFF_INCLUDE_WKENDS) VALUES
 ('LAX', 'HON', 'ANY', 'D', '16:00', 2, 'N', 'D', '12:00', 1, 'N', 'W', 'WED', 1, '15:00', 'D', '17:00', 1, 'Y',
  NULL, NULL, NULL, NULL),
 ('CHI', 'HON', 'ANY', 'D', '16:00', 2, 'N', 'D', '12:00', 1, 'N', NULL, NULL, NULL, NULL, 'D', '17:00', 1, 'Y',
  'D', '18:00', 6, 'Y');

-- the published vessel itinerary (as VesselItinManager.publish writes it): a D row and an A row per
-- leg. MANUKAI 101 W LAX-HON-GUM, MAUNALEI 205 W LAX-HON, the barge HON-NAW after MAUNALEI arrives,
-- MANUKAI 103 W LAX-HON six weeks out.
INSERT INTO VSS_VESSEL_ITIN_MT (PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_CITY, PVIM_ARR_DEP,
 PVIM_ARR_DEP_DATE, PVIM_TRADE, PVIM_CITY_LEG) VALUES
 ('MAN', '101', 'W', 'LAX', 'D', TRUNC(SYSDATE) + 3.75, 'H', 'HON'),
 ('MAN', '101', 'W', 'HON', 'A', TRUNC(SYSDATE) + 8.25, 'H', 'LAX'),
 ('MAN', '101', 'W', 'HON', 'D', TRUNC(SYSDATE) + 9.75, 'U', 'GUM'),
 ('MAN', '101', 'W', 'GUM', 'A', TRUNC(SYSDATE) + 16.25, 'U', 'HON'),
 ('MAU', '205', 'W', 'LAX', 'D', TRUNC(SYSDATE) + 10.75, 'H', 'HON'),
 ('MAU', '205', 'W', 'HON', 'A', TRUNC(SYSDATE) + 15.25, 'H', 'LAX'),
 ('BRG', '030', 'W', 'HON', 'D', TRUNC(SYSDATE) + 16.5, 'H', 'NAW'),
 ('BRG', '030', 'W', 'NAW', 'A', TRUNC(SYSDATE) + 17.25, 'H', 'HON'),
 ('MAN', '103', 'W', 'LAX', 'D', TRUNC(SYSDATE) + 45.75, 'H', 'HON'),
 ('MAN', '103', 'W', 'HON', 'A', TRUNC(SYSDATE) + 50.25, 'H', 'LAX');
