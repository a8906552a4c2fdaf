-- Dataload database jdbc/dataloadDS (Oracle schema VCSCMGR; stand-in: H2 in MODE=Oracle).
-- Also the database of the Hibernate session (hibernate.cfg.xml, jdbc:standin:dataload).
-- The code names these tables unqualified, so they live in the connection's default schema
-- (PUBLIC); schema VCSCMGR holds synonyms for the one qualified use (ItineraryDAO.countRows).
-- CHAR columns are the ones the code trims or pads (PVIM_CITY, PVIM_CITY_LEG, PVPF_CITY_CODE);
-- codes it compares untrimmed are VARCHAR2.

CREATE SCHEMA VCSCMGR;

-- Multi-trade vessels, trades and voyage ranges (MultiTradeDAO, TradeOverrideDAO, ItineraryDAO).
CREATE TABLE MZ_ITINERARY_VESSEL (
  VESSEL_ID    NUMBER(10)    NOT NULL PRIMARY KEY,
  VESSEL_CODE  VARCHAR2(4)   NOT NULL,
  VESSEL_NAME  VARCHAR2(40)
);

CREATE TABLE MZ_TRADE (
  TRADE_ID     NUMBER(10)    NOT NULL PRIMARY KEY,
  TRADE_CODE   VARCHAR2(3)   NOT NULL,
  TRADE_NAME   VARCHAR2(40)
);

-- A vessel carries the trade for voyages EFFECTIVE_VOYAGE <= n < INEFFECTIVE_VOYAGE (TO_NUMBER).
CREATE TABLE ML_MULTI_TRADE (
  VESSEL_ID           NUMBER(10)   NOT NULL,
  TRADE_ID            NUMBER(10)   NOT NULL,
  EFFECTIVE_VOYAGE    VARCHAR2(5),
  INEFFECTIVE_VOYAGE  VARCHAR2(5),
  PRIMARY KEY (VESSEL_ID, TRADE_ID)
);

CREATE TABLE MT_TRADE_OVERRIDE (
  VESSEL_ID              NUMBER(10)    NOT NULL,
  TRADE_ID               NUMBER(10)    NOT NULL,
  EFFECTIVE_VOYAGE       VARCHAR2(5),
  EFFECTIVE_DIRECTION    VARCHAR2(1),
  INEFFECTIVE_VOYAGE     VARCHAR2(5),
  INEFFECTIVE_DIRECTION  VARCHAR2(1),
  NOTE                   VARCHAR2(255),
  PRIMARY KEY (VESSEL_ID, TRADE_ID)
);

CREATE SEQUENCE MULTITRADE_VESSEL_SEQ START WITH 1;
CREATE SEQUENCE MULTITRADE_TRADE_SEQ START WITH 1;

-- Cities (ScheduleOffsetDAO, ItineraryDAO.isNeighborIsland, named query getCityName).
CREATE TABLE NEQ_CITY (
  CITY_CODE           VARCHAR2(5)   NOT NULL PRIMARY KEY,
  CITY_NAME           VARCHAR2(40),
  CITY_NEIGHBOR_FLAG  CHAR(1)
);

-- Schedule print format: the ports of each trade/direction/arrival-departure section, their
-- order and day offsets (ScheduleOffsetDAO; Hibernate entity ItineraryFormat). City code 'XXXX'
-- holds a section's default.
CREATE TABLE PF_VVD_PDF_FORMAT (
  PVPF_TRADE        VARCHAR2(3)    NOT NULL,
  PVPF_DIR          CHAR(1)        NOT NULL,
  PVPF_ARR_DEP      CHAR(1)        NOT NULL,
  PVPF_CITY_CODE    CHAR(4)        NOT NULL,
  PVPF_ORDER        NUMBER(4)      NOT NULL,
  PVPF_OFFSET       NUMBER(4)      DEFAULT 0 NOT NULL,
  PVPF_OFFSET_PORT  VARCHAR2(4),
  PVPF_DISPLAY      CHAR(1),
  PVPF_MESSAGE      VARCHAR2(255),
  PRIMARY KEY (PVPF_TRADE, PVPF_DIR, PVPF_ARR_DEP, PVPF_CITY_CODE, PVPF_ORDER)
);

-- The pro forma itinerary, double-buffered: PF_VVD_ITN_JALRETRA1 (Hibernate entity Itinerary1)
-- and PF_VVD_ITN_JALRETRA2 (Itinerary2). A proof truncates and loads the inactive one; a publish
-- calls switch_table_pkg.activate_table('PF_VVD_ITN_JALRETRA'), which makes it the active one and
-- points the synonym PF_VVD_ITN_JALRETRA at it. Columns in the order of the pro forma data file.
CREATE TABLE PF_VVD_ITN_JALRETRA1 (
  PVIM_VESSEL_CODE      VARCHAR2(4)   NOT NULL,
  PVIM_VOYAGE           VARCHAR2(4)   NOT NULL,
  PVIM_DIR              CHAR(1)       NOT NULL,
  PVIM_CITY             CHAR(4)       NOT NULL,   -- port code blank-padded to 4
  PVIM_ARR_DEP          CHAR(1)       NOT NULL,
  PVIM_ARR_DEP_DATE     DATE          NOT NULL,
  PVIM_TRADE            VARCHAR2(3)   NOT NULL,
  PVIM_TIMESTAMP        DATE,
  PVIM_VES_BL_METH_IND  CHAR(1),
  PVIM_LH_BARGE_IND     VARCHAR2(2),              -- Itinerary.vesselType (pro forma line code)
  PVIM_ACTUAL_EST_IND   VARCHAR2(2),              -- port event status code
  PVIM_OFFSET_ENTRY     CHAR(1),                  -- 'Y' extended/offset copy, 'N' or null not
  PVIM_CITY_LEG         CHAR(4),
  PVIM_VES_OPERATOR     VARCHAR2(4),
  PVIM_BKNG_FLAG        CHAR(1),
  PVIM_INET_FLAG        CHAR(1),
  PRIMARY KEY (PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_CITY, PVIM_ARR_DEP,
               PVIM_ARR_DEP_DATE, PVIM_TRADE)
);

CREATE TABLE PF_VVD_ITN_JALRETRA2 (
  PVIM_VESSEL_CODE      VARCHAR2(4)   NOT NULL,
  PVIM_VOYAGE           VARCHAR2(4)   NOT NULL,
  PVIM_DIR              CHAR(1)       NOT NULL,
  PVIM_CITY             CHAR(4)       NOT NULL,
  PVIM_ARR_DEP          CHAR(1)       NOT NULL,
  PVIM_ARR_DEP_DATE     DATE          NOT NULL,
  PVIM_TRADE            VARCHAR2(3)   NOT NULL,
  PVIM_TIMESTAMP        DATE,
  PVIM_VES_BL_METH_IND  CHAR(1),
  PVIM_LH_BARGE_IND     VARCHAR2(2),
  PVIM_ACTUAL_EST_IND   VARCHAR2(2),
  PVIM_OFFSET_ENTRY     CHAR(1),
  PVIM_CITY_LEG         CHAR(4),
  PVIM_VES_OPERATOR     VARCHAR2(4),
  PVIM_BKNG_FLAG        CHAR(1),
  PVIM_INET_FLAG        CHAR(1),
  PRIMARY KEY (PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_CITY, PVIM_ARR_DEP,
               PVIM_ARR_DEP_DATE, PVIM_TRADE)
);

-- Which itinerary table is active, and when each was last truncated (Oracle's last DDL time).
-- Read by the named queries activeTable, inactiveTable and lastModified (Itinerary.hbm.xml);
-- written by the stand-in procedures truncate_table (LAST_DDL_TIME) and
-- switch_table_pkg.activate_table (ACTIVE_IND, synonym BASE_NAME).
CREATE TABLE SWITCH_TABLE (
  TABLE_NAME     VARCHAR2(30)  NOT NULL PRIMARY KEY,
  BASE_NAME      VARCHAR2(30)  NOT NULL,
  ACTIVE_IND     CHAR(1)       NOT NULL,          -- 'A' active, 'I' inactive
  LAST_DDL_TIME  TIMESTAMP     NOT NULL
);

INSERT INTO SWITCH_TABLE VALUES ('PF_VVD_ITN_JALRETRA1', 'PF_VVD_ITN_JALRETRA', 'A', CURRENT_TIMESTAMP);
INSERT INTO SWITCH_TABLE VALUES ('PF_VVD_ITN_JALRETRA2', 'PF_VVD_ITN_JALRETRA', 'I', CURRENT_TIMESTAMP);

-- The active itinerary (ScheduleDAO.getEventDate/getPortEvent read it by this name).
CREATE SYNONYM PF_VVD_ITN_JALRETRA FOR PUBLIC.PF_VVD_ITN_JALRETRA1;

CREATE SYNONYM VCSCMGR.PF_VVD_ITN_JALRETRA1 FOR PUBLIC.PF_VVD_ITN_JALRETRA1;
CREATE SYNONYM VCSCMGR.PF_VVD_ITN_JALRETRA2 FOR PUBLIC.PF_VVD_ITN_JALRETRA2;
