-- Proof demo data on dataload (with stubs/sample/proof.sql on FSS): multi-trade vessels, city
-- names and the schedule print formats (trade, direction, arrival/departure, city, order, day
-- offset, leg port, shown; XXXX holds a section's default).
INSERT INTO MZ_ITINERARY_VESSEL VALUES (1, 'MAN', 'MANUKAI'), (2, 'MAU', 'MAUNALEI'), (4, 'ISL', 'ISLAND MAID');
INSERT INTO MZ_TRADE VALUES (1, 'H', 'Hawaii'), (2, 'U', 'Guam'), (3, 'M', 'Mid-Pacific');
INSERT INTO ML_MULTI_TRADE VALUES (1, 1, '100', '200'), (2, 2, '200', '300'), (2, 1, '200', '300'), (4, 3, '1', '100');
INSERT INTO NEQ_CITY VALUES ('PDX', 'Portland', 'N'), ('DEN', 'Denver', 'N');
INSERT INTO PF_VVD_PDF_FORMAT (PVPF_TRADE, PVPF_DIR, PVPF_ARR_DEP, PVPF_CITY_CODE, PVPF_ORDER, PVPF_OFFSET, PVPF_OFFSET_PORT, PVPF_DISPLAY) VALUES
 ('H', 'W', 'D', 'PDX', 1, 1, NULL, 'Y'), ('H', 'W', 'D', 'SEA', 2, 0, NULL, 'Y'), ('H', 'W', 'D', 'LAX', 3, 0, NULL, 'Y'),
 ('H', 'W', 'A', 'HON', 1, 0, NULL, 'Y'),
 ('H', 'E', 'D', 'HON', 1, 0, NULL, 'Y'),
 ('H', 'E', 'A', 'OAK', 1, 0, NULL, 'Y'), ('H', 'E', 'A', 'LAX', 2, 0, NULL, 'Y'),
 ('H', 'X', 'X', 'XXXX', 1, 70, NULL, 'N'),
 ('U', 'W', 'D', 'LAX', 1, 0, NULL, 'Y'), ('U', 'W', 'D', 'SEA', 2, -3, 'LAX', 'Y'), ('U', 'W', 'D', 'PDX', 3, 2, 'SEA', 'Y'),
 ('U', 'W', 'A', 'GUM', 1, 0, NULL, 'Y'),
 ('U', 'E', 'D', 'GUM', 1, 0, NULL, 'Y'),
 ('U', 'E', 'A', 'LAX', 1, 0, NULL, 'Y'),
 ('I', 'W', 'D', 'DEN', 1, 5, NULL, 'Y'), ('I', 'W', 'D', 'XXXX', 2, 14, NULL, 'N'),
 ('M', 'W', 'A', 'MAJ', 1, 0, NULL, 'Y'),
 ('X', 'W', 'D', 'LAX', 1, 5, NULL, 'N'), ('X', 'W', 'A', 'KOR', 1, 2, NULL, 'Y'), ('X', 'E', 'D', 'KOR', 1, 2, NULL, 'Y'),
 ('E', 'E', 'D', 'SHA', 1, 0, NULL, 'Y'), ('E', 'E', 'A', 'LAX', 1, 0, NULL, 'Y'),
 ('I', 'E', 'A', 'DEN', 1, 4, NULL, 'Y');
-- The active itinerary (the last publish): MAU 200 from Shanghai to Los Angeles, for the China
-- schedule.
INSERT INTO PF_VVD_ITN_JALRETRA1 (PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_CITY, PVIM_ARR_DEP, PVIM_ARR_DEP_DATE,
  PVIM_TRADE, PVIM_OFFSET_ENTRY, PVIM_CITY_LEG, PVIM_BKNG_FLAG, PVIM_INET_FLAG) VALUES
 ('MAU', '200', 'E', 'SHA', 'D', TRUNC(SYSDATE) + 2 + 18/24.0, 'U', 'N', 'LAX', 'Y', 'Y'),
 ('MAU', '200', 'E', 'LAX', 'A', TRUNC(SYSDATE) + 16 + 8/24.0, 'U', 'N', 'SHA', 'Y', 'Y'),
 ('MAU', '200', 'E', 'DEN', 'A', TRUNC(SYSDATE) + 20 + 8/24.0, 'I', 'Y', 'LAX', 'Y', 'Y');
