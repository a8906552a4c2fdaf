-- Mainframe DB2 database jdbc/mfDB (stand-in: H2 in MODE=DB2).
-- Every statement names its tables as <region>.<table>; the region (mt_user_prefs __config,
-- key mfRegion) is MFREG. Columns and their order follow the code's own statements
-- (sched/TransactionUtils, *Transaction, dao/VesselDAO, bltrig/dao/VesselVoyageTriggerDatesDAO).
-- CHAR columns are blank-padded: the code trims location codes it reads (VERS_FK1/FK2_LOCN_CODE),
-- while codes it reads back untrimmed (vessel code, voyage number, direction) have exact widths.

CREATE SCHEMA MFREG;

-- Vessel voyage: one row per vessel, voyage number and direction.
CREATE TABLE MFREG.VESV (
  VESV_NBR            CHAR(3)  NOT NULL,   -- VoyageID.numToString(), e.g. '007'
  VESV_DIRSEQ         CHAR(1)  NOT NULL,
  VESV_FK1_VESS_CODE  CHAR(3)  NOT NULL,
  VESV_BL_TRG_DT_INT  DATE,
  VESV_BL_TRG_DT_FIN  DATE,
  VESV_TRIAN_FLAG     CHAR(1),
  VESV_ITTF_FLAG      CHAR(1),
  VESV_DATE_STAMP     DATE,
  VESV_TIME_STAMP     TIME,
  VESV_TXN_ID         CHAR(8),
  VESV_USER_ID        CHAR(8),
  VESV_TERM_ID        CHAR(8),
  VESV_BL_WHARF_IND   CHAR(1),
  VESV_BL_FIN_TG_IND  CHAR(1),
  VESV_BL_WED_RP_IND  CHAR(1),
  VESV_BL_FIN_SP_IND  CHAR(1),
  VESV_BL_RPT_COM_DT  DATE,
  VESV_BL_RPT_TRM_DT  DATE,
  VESV_BL_RPT_CLS_DT  DATE,
  VESV_BL_TRG_DT_USF  DATE,
  VESV_PAC_NUMBER     CHAR(10),
  VESV_MAN_TRGDT_FLG  CHAR(1),
  PRIMARY KEY (VESV_FK1_VESS_CODE, VESV_NBR, VESV_DIRSEQ)
);

-- Vessel event (port call); VERS_IDENTIFIER is the FSS port event row id.
CREATE TABLE MFREG.VERS (
  VERS_IDENTIFIER     INTEGER  NOT NULL PRIMARY KEY,
  VERS_FK1_VESS_CODE  CHAR(3),
  VERS_FK1_LOCN_CODE  CHAR(5),             -- this port
  VERS_FK1_LOCN_TYPE  CHAR(1),
  VERS_FK1_LOCN_AREA  CHAR(1),
  VERS_FK2_LOCN_CODE  CHAR(5),             -- next port ('TBA' at the end of a schedule)
  VERS_FK2_LOCN_TYPE  CHAR(1),
  VERS_FK2_LOCN_AREA  CHAR(1),
  VERS_ARRVL_DATE     DATE,
  VERS_ARRVL_TIME     TIME,
  VERS_ARRVL_TYPE     CHAR(1),             -- port event status code, blank/U sent as P
  VERS_DEPART_DATE    DATE,
  VERS_DEPART_TIME    TIME,
  VERS_DEPART_TYPE    CHAR(1),
  VERS_TXN_ID         CHAR(8),
  VERS_USER_ID        CHAR(8),
  VERS_CREATR_USR_ID  CHAR(8),
  VERS_TERM_ID        CHAR(8),
  VERS_TRADE_ROUTE    CHAR(3),
  VERS_CREATN_DATE    DATE,
  VERS_CREATN_TIME    TIME,
  VERS_DATE_STAMP     DATE,
  VERS_TIME_STAMP     TIME
);

-- Voyage leg: links a VERS departure row to a VESV voyage.
CREATE TABLE MFREG.VVRS (
  VVRS_FK1_VESV_CODE  CHAR(3)  NOT NULL,
  VVRS_FK1_VESV_VNBR  CHAR(3)  NOT NULL,
  VVRS_FK1_VESV_DSEQ  CHAR(1)  NOT NULL,
  VVRS_FK1_VERS_RSID  INTEGER  NOT NULL,
  VVRS_FINAL_STOW_DT  DATE,
  VVRS_FINAL_STOW_TM  TIME,
  VVRS_TRIAN_DIR      CHAR(1),
  VVRS_FR_OPS_PORT    CHAR(1),
  VVRS_FR_BKNG_PORT   CHAR(1),
  VVRS_FR_WBKG_PORT   CHAR(1),
  VVRS_PROFORMA_PORT  CHAR(1),
  VVRS_DATE_STAMP     DATE,
  VVRS_TIME_STAMP     TIME,
  VVRS_TXN_ID         CHAR(8),
  VVRS_TERM_ID        CHAR(8),
  VVRS_USER_ID        CHAR(8),
  PRIMARY KEY (VVRS_FK1_VESV_CODE, VVRS_FK1_VESV_VNBR, VVRS_FK1_VESV_DSEQ, VVRS_FK1_VERS_RSID)
);

-- Vessel capacity by capacity type.
CREATE TABLE MFREG.VACP (
  VACP_FK1_VESS_CODE  CHAR(3)  NOT NULL,
  VACP_CAP_TYPE_CODE  CHAR(4)  NOT NULL,
  VACP_QUANTITY       INTEGER,
  PRIMARY KEY (VACP_FK1_VESS_CODE, VACP_CAP_TYPE_CODE)
);

-- Voyage capacity, copied from VACP when a voyage is added.
CREATE TABLE MFREG.VRSC (
  VRSC_ALLOC_QTY      INTEGER,
  VRSC_RESERVED_QTY   INTEGER,
  VRSC_BOOKED_QTY     INTEGER,
  VRSC_DATE_STAMP     DATE,
  VRSC_TIME_STAMP     TIME,
  VRSC_TXN_ID         CHAR(8),
  VRSC_USER_ID        CHAR(8),
  VRSC_TERM_ID        CHAR(8),
  VRSC_FK1_VACP_CODE  CHAR(3)  NOT NULL,
  VRSC_FK1_VACP_TYPE  CHAR(4)  NOT NULL,
  VRSC_FK1_VESV_CODE  CHAR(3)  NOT NULL,
  VRSC_FK1_VESV_VNBR  CHAR(3)  NOT NULL,
  VRSC_FK1_VESV_DSEQ  CHAR(1)  NOT NULL,
  PRIMARY KEY (VRSC_FK1_VESV_CODE, VRSC_FK1_VESV_VNBR, VRSC_FK1_VESV_DSEQ, VRSC_FK1_VACP_TYPE)
);

-- Booking voyage: a booking's shipment carried on a vessel voyage.
CREATE TABLE MFREG.BVOY (
  BVOY_FK1_BKNG_SHIP  CHAR(10) NOT NULL,
  BVOY_FK1_VESV_CODE  CHAR(3)  NOT NULL,
  BVOY_FK1_VESV_VNBR  CHAR(3)  NOT NULL,
  BVOY_FK1_VESV_DSEQ  CHAR(1)  NOT NULL,
  PRIMARY KEY (BVOY_FK1_BKNG_SHIP, BVOY_FK1_VESV_CODE, BVOY_FK1_VESV_VNBR, BVOY_FK1_VESV_DSEQ)
);

-- Booking.
CREATE TABLE MFREG.BKNG (
  BKNG_SHIPMENT_NBR   CHAR(10) NOT NULL PRIMARY KEY,
  BKNG_OR_PT_CITY_CD  CHAR(5),             -- origin port, compared with the FSS port code
  BKNG_STATUS         CHAR(4)              -- 'CANC' bookings are not counted
);
