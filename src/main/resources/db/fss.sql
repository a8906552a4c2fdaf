-- Schema of the scheduling database jdbc/fssDB (Oracle, owner VSSMGR), for H2 in
-- MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE;IGNORE_CATALOGS=TRUE.
-- Tables, columns and sequences are the ones the code's SQL names (paths under com/jalretra/).
-- DATE holds a time of day, as in Oracle (H2's Oracle mode makes it TIMESTAMP(0)).
-- Ids that Oracle filled on insert and the code reads back with SEQ.currval take their
-- default from that sequence. Audit dates the inserts leave out default to SYSDATE.
-- Column widths are not in the code; they are chosen wide enough for the values it writes.

-- sequences
CREATE SEQUENCE MT_PORT_EVENT_SEQ;
CREATE SEQUENCE MT_VOYAGE_SEQ;
CREATE SEQUENCE MT_SAVED_SCHEDULE_SEQ;
CREATE SEQUENCE VSS_SCHEDULE_TEMPLATE_MZ_SEQ;
CREATE SEQUENCE VSS_SCHEDULE_TEMPLATE_DATA_SEQ;
CREATE SEQUENCE VSS_VIRTUAL_PORT_RULE_MZ_SEQ;
CREATE SEQUENCE MT_VESSEL_SCHEDULE_RULE_SEQ;
CREATE SEQUENCE MT_DAILY_NOTE_SEQ;
CREATE SEQUENCE MZ_STANDARD_NOTE_SEQ;
CREATE SEQUENCE MZ_VESSEL_PORT_PROPERTY_SEQ;
-- no name in the code: ml_vessel_note's id is never read back (sched/notes/dao/VesselNoteDAO)
CREATE SEQUENCE ML_VESSEL_NOTE_SEQ;

-- settings and user preferences: ConfigPropsDAO, Log4JPropertiesDAO, UserPreferenceDAO (select *,
-- read by name), utils/DBProperties (widths 10, 254, 2000)
CREATE TABLE MT_USER_PREFS (
    USER_NAME                   VARCHAR2(10)   NOT NULL,
    PREF_NAME                   VARCHAR2(254)  NOT NULL,
    PREF_VALUE                  VARCHAR2(2000),
    PRIMARY KEY (USER_NAME, PREF_NAME)
);

-- reference data
CREATE TABLE MZ_VESSEL_TYPE (
    VESSEL_TYPE_ID              NUMBER(10)     NOT NULL PRIMARY KEY,
    VESSEL_TYPE                 VARCHAR2(30),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MZ_TRADE_ROUTE (
    TRADE_ROUTE_CODE            VARCHAR2(10)   NOT NULL PRIMARY KEY,
    DESCRIPTION                 VARCHAR2(60),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MZ_PORT_EVENT_STATUS (
    PORT_EVENT_STATUS_CODE      VARCHAR2(1)    NOT NULL PRIMARY KEY,
    DESCRIPTION                 VARCHAR2(60)
);

CREATE TABLE MZ_PORT (
    PORT_ID                     NUMBER(10)     NOT NULL PRIMARY KEY,
    CODE                        VARCHAR2(10),
    NAME                        VARCHAR2(60),
    IS_WEST_COAST_PORT          VARCHAR2(1),
    IS_HONO_PORT                VARCHAR2(1),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MZ_TERMINAL (
    TERMINAL_ID                 NUMBER(10)     NOT NULL PRIMARY KEY,
    CODE                        VARCHAR2(10),
    NAME                        VARCHAR2(60),
    PORT_ID                     NUMBER(10),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MZ_BERTH (
    BERTH_ID                    NUMBER(10)     NOT NULL PRIMARY KEY,
    CODE                        VARCHAR2(10),
    NAME                        VARCHAR2(60),
    TERMINAL_ID                 NUMBER(10),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MZ_VESSEL (
    VESSEL_ID                   NUMBER(10)     NOT NULL PRIMARY KEY,
    CODE                        VARCHAR2(10),
    NAME                        VARCHAR2(60),
    VESSEL_TYPE_ID              NUMBER(10),
    BL_METHOD_INDICATOR         VARCHAR2(1),
    OPERATOR                    VARCHAR2(10),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

-- the table's owner, as sched/dao/ScheduleDAO.isVoyageValid names it
CREATE SCHEMA VSSMGR;
CREATE VIEW VSSMGR.MZ_VESSEL AS SELECT * FROM PUBLIC.MZ_VESSEL;

-- port, vessel and vessel-port properties
CREATE TABLE MZ_PORT_PROPERTY (
    PORT_ID                     NUMBER(10)     NOT NULL PRIMARY KEY,
    HAWAIIAN_COLOR_FOR_PORT     NUMBER(10),
    DEFAULT_BOOKING_FLAG        VARCHAR2(1),
    DEFAULT_WEB_BOOKING_FLAG    VARCHAR2(1),
    DEFAULT_PROFORMA_FLAG       VARCHAR2(1),
    DEFAULT_OPERATIONS_FLAG     VARCHAR2(1),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MZ_VESSEL_PORT_PROPERTY (
    VESSEL_PORT_PROPERTY_ID     NUMBER(10)     DEFAULT MZ_VESSEL_PORT_PROPERTY_SEQ.NEXTVAL NOT NULL PRIMARY KEY,
    VESSEL_ID                   NUMBER(10),
    PORT_ID                     NUMBER(10),
    HAWAIIAN_COLOR_FOR_PORT     NUMBER(10),
    DEFAULT_BOOKING_FLAG        VARCHAR2(1),
    DEFAULT_WEB_BOOKING_FLAG    VARCHAR2(1),
    DEFAULT_PROFORMA_FLAG       VARCHAR2(1),
    DEFAULT_OPERATIONS_FLAG     VARCHAR2(1),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

-- name/value pairs per vessel, also the report page and sort settings (VesselPropertiesDAO)
CREATE TABLE MT_VESSEL_PROPERTY (
    VESSEL_ID                   NUMBER(10)     NOT NULL,
    NAME                        VARCHAR2(254)  NOT NULL,
    VALUE                       VARCHAR2(2000)
);

-- the schedule: an arrival ('A') and a departure ('D') of one port call share PORT_EVENT_ID
-- (InsertPortCallTransaction, ScheduleDAO.findSpanningPortCall, getNextVoyage)
CREATE TABLE MT_PORT_EVENT (
    PORT_EVENT_ID               NUMBER(10)     NOT NULL,
    EVENT_TYPE_CODE             VARCHAR2(1)    NOT NULL,
    PORT_ID                     NUMBER(10),
    VESSEL_ID                   NUMBER(10),
    DATE_TIME                   DATE,
    PORT_EVENT_STATUS_CODE      VARCHAR2(1),
    TRADE_ROUTE_CODE            VARCHAR2(10),
    PUBLIC_NOTE                 VARCHAR2(2000),
    PRIVATE_NOTE                VARCHAR2(2000),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE,
    BERTH_ID                    NUMBER(10),
    VESSEL_POSITION             VARCHAR2(20),
    TERMINAL_ID                 NUMBER(10),
    IS_VIRTUAL                  VARCHAR2(1),
    PRIMARY KEY (PORT_EVENT_ID, EVENT_TYPE_CODE)
);

-- NUMBER_CODE is text: written as df3.format(n) ("005"), and ScheduleDAO.searchPortCalls unions it
-- with TO_CHAR(null)
CREATE TABLE MT_VOYAGE (
    VOYAGE_ID                   NUMBER(10)     DEFAULT MT_VOYAGE_SEQ.NEXTVAL NOT NULL PRIMARY KEY,
    VESSEL_ID                   NUMBER(10),
    NUMBER_CODE                 VARCHAR2(3),
    DIRECTION                   VARCHAR2(1),
    ARRIVAL_PORT_EVENT_ID       NUMBER(10),
    DEPARTURE_PORT_EVENT_ID     NUMBER(10),
    IS_OPS_PORT                 VARCHAR2(1),
    IS_BOOK_PORT                VARCHAR2(1),
    IS_WEB_BOOK_PORT            VARCHAR2(1),
    IS_PROFORMA_PORT            VARCHAR2(1),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE,
    ARRIVAL_PORT_EVENT_TYPE_CODE   VARCHAR2(1),
    DEPARTURE_PORT_EVENT_TYPE_CODE VARCHAR2(1)
);

-- rules
CREATE TABLE MT_VESSEL_SCHEDULE_RULE (
    VESSEL_SCHEDULE_RULE_ID     NUMBER(10)     DEFAULT MT_VESSEL_SCHEDULE_RULE_SEQ.NEXTVAL NOT NULL PRIMARY KEY,
    VESSEL_ID                   NUMBER(10),
    PREVIOUS_PORT_ID            NUMBER(10),
    CURRENT_PORT_ID             NUMBER(10),
    NEXT_PORT_ID                NUMBER(10),
    TRADE_ROUTE_CODE            VARCHAR2(10),
    PRIMARY_DIRECTION           VARCHAR2(1),
    DESCRIPTION                 VARCHAR2(255),
    TRI_DIRECTION_1             VARCHAR2(1),
    TRI_INCREMENT_1             NUMBER(5),
    TRI_DIRECTION_2             VARCHAR2(1),
    TRI_INCREMENT_2             NUMBER(5),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE VSS_VIRTUAL_PORT_RULE_MZ (
    RULE_ID                     NUMBER(10)     NOT NULL PRIMARY KEY,
    VIRTUAL_PORT_CODE           VARCHAR2(10),
    CURRENT_PORT_CODE           VARCHAR2(10),
    NEXT_PORT_CODE              VARCHAR2(10),
    PREVIOUS_PORT_CODE          VARCHAR2(10),
    VESSEL_CODE                 VARCHAR2(10),
    VOYAGE                      VARCHAR2(3),
    IS_ACTIVE                   VARCHAR2(1),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    CREATE_USER                 VARCHAR2(30),
    LAST_UPDATE_DATE            DATE           DEFAULT SYSDATE,
    LAST_UPDATE_USER            VARCHAR2(30),
    DEPARTURE_OFFSET            NUMBER(5),
    ARRIVAL_OFFSET              NUMBER(5)
);

-- saved work in progress (ScheduleIdentifierDAO): the XML in 2000-character chunks; deleting a
-- saved schedule deletes only the header row, so its lines go with it
CREATE TABLE MT_SAVED_SCHEDULE (
    SAVED_SCHEDULE_ID           NUMBER(10)     NOT NULL PRIMARY KEY,
    SCHEDULE_DESC               VARCHAR2(255),
    OWNER                       VARCHAR2(30),
    SCHEDULE_TYPE               VARCHAR2(1),
    VESSEL_ID                   NUMBER(10),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MT_SAVED_SCHEDULE_TRAN (
    SAVED_SCHEDULE_ID           NUMBER(10)     NOT NULL,
    LINE_NUMBER                 NUMBER(10)     NOT NULL,
    TRANSACTION_DESC            VARCHAR2(2000),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    PRIMARY KEY (SAVED_SCHEDULE_ID, LINE_NUMBER),
    FOREIGN KEY (SAVED_SCHEDULE_ID) REFERENCES MT_SAVED_SCHEDULE (SAVED_SCHEDULE_ID) ON DELETE CASCADE
);

CREATE TABLE MT_SAVED_SCHEDULE_DATA (
    SAVED_SCHEDULE_ID           NUMBER(10)     NOT NULL,
    LINE_NUMBER                 NUMBER(10)     NOT NULL,
    SCHEDULE_DATA               VARCHAR2(2000),
    PRIMARY KEY (SAVED_SCHEDULE_ID, LINE_NUMBER),
    FOREIGN KEY (SAVED_SCHEDULE_ID) REFERENCES MT_SAVED_SCHEDULE (SAVED_SCHEDULE_ID) ON DELETE CASCADE
);

-- templates (TemplateDAO); times are HHMM text (InsertTemplateTransaction.calculateNextDate)
CREATE TABLE VSS_SCHEDULE_TEMPLATE_MZ (
    SCHEDULE_TEMPLATE_ID        NUMBER(10)     NOT NULL PRIMARY KEY,
    TEMPLATE_NAME               VARCHAR2(100),
    CREATE_USER                 VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    LAST_UPDATE_USER            VARCHAR2(30),
    LAST_UPDATE_DATE            DATE           DEFAULT SYSDATE
);

CREATE TABLE VSS_SCHEDULE_TEMPLATE_DATA_MT (
    SCHEDULE_TEMPLATE_DATA_ID   NUMBER(10)     NOT NULL PRIMARY KEY,
    SCHEDULE_TEMPLATE_ID        NUMBER(10)     NOT NULL,
    SEQUENCE_NUMBER             NUMBER(5),
    PORT_ID                     NUMBER(10),
    TRADE_CODE                  VARCHAR2(10),
    BOOKING_ONLY                VARCHAR2(1),
    ARRIVAL_DAY_OF_WEEK         VARCHAR2(10),
    ARRIVAL_NOTE                VARCHAR2(2000),
    ARRIVAL_OFFSET_DAYS         NUMBER(5),
    ARRIVAL_STATUS_CODE         VARCHAR2(1),
    ARRIVAL_TIME                VARCHAR2(4),
    DEPARTURE_DAY_OF_WEEK       VARCHAR2(10),
    DEPARTURE_NOTE              VARCHAR2(2000),
    DEPARTURE_OFFSET_DAYS       NUMBER(5),
    DEPARTURE_STATUS_CODE       VARCHAR2(1),
    DEPARTURE_TIME              VARCHAR2(4),
    CREATE_USER                 VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    LAST_UPDATE_USER            VARCHAR2(30),
    LAST_UPDATE_DATE            DATE           DEFAULT SYSDATE
);

-- notes
CREATE TABLE MZ_STANDARD_NOTE (
    STANDARD_NOTE_ID            NUMBER(10)     DEFAULT MZ_STANDARD_NOTE_SEQ.NEXTVAL NOT NULL PRIMARY KEY,
    TEXT                        VARCHAR2(2000),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MT_DAILY_NOTE (
    DAILY_NOTE_ID               NUMBER(10)     DEFAULT MT_DAILY_NOTE_SEQ.NEXTVAL NOT NULL PRIMARY KEY,
    NOTE_DATE                   DATE,
    TEXT                        VARCHAR2(2000),
    STANDARD_NOTE_ID            NUMBER(10),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE MZ_NOTE_TYPE (
    NOTE_TYPE_ID                NUMBER(10)     NOT NULL PRIMARY KEY,
    NAME                        VARCHAR2(60),
    REPORT_LABEL                VARCHAR2(60),
    DESCRIPTION                 VARCHAR2(255),
    IS_START_DATE_EQUAL_END_DATE VARCHAR2(1),
    IS_CONSISTS                 VARCHAR2(1),
    IS_CREW                     VARCHAR2(1),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

CREATE TABLE ML_VESSEL_NOTE (
    VESSEL_NOTE_ID              NUMBER(10)     DEFAULT ML_VESSEL_NOTE_SEQ.NEXTVAL NOT NULL PRIMARY KEY,
    NOTE_TYPE_ID                NUMBER(10),
    VESSEL_ID                   NUMBER(10),
    START_DATE                  DATE,
    END_DATE                    DATE,
    NOTE_TEXT                   VARCHAR2(2000),
    NOTE_AMOUNT                 NUMBER(10),
    PORT_ID                     NUMBER(10),
    CREATED_BY                  VARCHAR2(30),
    CREATE_DATE                 DATE           DEFAULT SYSDATE,
    MODIFIED_BY                 VARCHAR2(30),
    MODIFIED_DATE               DATE           DEFAULT SYSDATE
);

-- drafts (DraftsDAO): both tables are read with select * and positional getters, so the column
-- order below is the one the code reads
CREATE TABLE ACOE_DRAFT (
    PORT                        VARCHAR2(10)   NOT NULL,
    VESSEL                      VARCHAR2(60)   NOT NULL,
    VOYAGE_NUMBER               NUMBER(5)      NOT NULL,
    DIRECTION                   VARCHAR2(1)    NOT NULL,
    ARRIVAL_DRAFT               NUMBER(10),
    SAILING_DRAFT               NUMBER(10),
    WT_RECID                    NUMBER(10),
    DEPARTURE_DATE              DATE           NOT NULL
);

CREATE TABLE MT_DRAFT (
    PORT_EVENT_ID               NUMBER(10),
    PORT_EVENT_DATE_TIME        DATE,
    PORT_CODE                   VARCHAR2(10),
    VESSEL_CODE                 VARCHAR2(10),
    VOYAGE_NUMBER_CODE          VARCHAR2(3),
    VOYAGE_DIRECTION            VARCHAR2(1),
    ARRIVAL_DRAFT               NUMBER(10),
    DEPARTURE_DRAFT             NUMBER(10)
);

-- report definitions (ReportIdentifierDAO): the insert has no column list, so the order below is
-- the one of its VALUES
CREATE TABLE VSS_INTERNAL_REPORT_MZ (
    INTERNAL_REPORT_ID          NUMBER(10)     NOT NULL PRIMARY KEY,
    INTERNAL_REPORT_NAME        VARCHAR2(100),
    SERVLET_NAME                VARCHAR2(100),
    SELECT_OPTION_ID            VARCHAR2(254),
    SORT_PROPERTY_KEY           VARCHAR2(254),
    PAGE_PROPERTY_KEY           VARCHAR2(254),
    FILE_NAME_PREFIX            VARCHAR2(100),
    IS_AUTO_GEN                 VARCHAR2(1),
    TOTAL_DAYS_IN_REPORT        NUMBER(5),
    OFFSET_DAYS                 NUMBER(5),
    CREATE_USER                 VARCHAR2(30),
    CREATE_DATE                 DATE,
    LAST_UPDATE_USER            VARCHAR2(30),
    LAST_UPDATE_DATE            DATE
);

CREATE TABLE VSS_REPORT_PORT_PROP_MZ (
    INTERNAL_REPORT_ID          NUMBER(10)     NOT NULL,
    SUPPRESS_PORT_ID            NUMBER(10)     NOT NULL,
    CREATE_USER                 VARCHAR2(30),
    LAST_UPDATE_USER            VARCHAR2(30),
    PRIMARY KEY (INTERNAL_REPORT_ID, SUPPRESS_PORT_ID)
);

-- published vessel itinerary (ScheduleDAO.loadVesselItin, from sched/VesselItinManager): one D
-- and one A row per leg
CREATE TABLE VSS_VESSEL_ITIN_MT (
    PVIM_VESSEL_CODE            VARCHAR2(10)   NOT NULL,
    PVIM_VOYAGE                 VARCHAR2(3)    NOT NULL,
    PVIM_DIR                    VARCHAR2(1)    NOT NULL,
    PVIM_CITY                   VARCHAR2(10)   NOT NULL,
    PVIM_ARR_DEP                VARCHAR2(1)    NOT NULL,
    PVIM_ARR_DEP_DATE           DATE           NOT NULL,
    PVIM_TRADE                  VARCHAR2(10),
    PVIM_TIMESTAMP              DATE,
    PVIM_VES_BL_METH_IND        VARCHAR2(1),
    PVIM_LH_BARGE_IND           VARCHAR2(1),
    PVIM_ACTUAL_EST_IND         VARCHAR2(1),
    PVIM_OFFSET_ENTRY           VARCHAR2(10),
    PVIM_CITY_LEG               VARCHAR2(10),
    PVIM_VES_OPERATOR           VARCHAR2(10),
    PVIM_BKNG_FLAG              VARCHAR2(1),
    PVIM_INET_FLAG              VARCHAR2(1),
    PVIM_GATES_BOOKING_FLAG     VARCHAR2(1),
    PVIM_OPS_FLAG               VARCHAR2(1)
);

-- IVS (ivs/IVSDao); day counts are parsed with Integer.parseInt (ivs/IVSUtils), day names are
-- SUN..SAT or ANY, day-or-week flags D or W
CREATE TABLE IVS_LOCATION_MZ (
    LOCATION_CODE               VARCHAR2(10)   NOT NULL PRIMARY KEY,
    LOCATION_NAME               VARCHAR2(60),
    LOCATION_TYPE_CODE          VARCHAR2(5)
);

CREATE TABLE IVS_ORIG_DEST_MAP_ML (
    ORIG_LOC_TYPE_CODE          VARCHAR2(5)    NOT NULL,
    DEST_LOC_TYPE_CODE          VARCHAR2(5)    NOT NULL,
    PRIMARY KEY (ORIG_LOC_TYPE_CODE, DEST_LOC_TYPE_CODE)
);

CREATE TABLE IVS_AVAILABILITY_MZ (
    ORIG_LOC_CODE               VARCHAR2(10)   NOT NULL,
    DEST_LOC_CODE               VARCHAR2(10)   NOT NULL,
    AVAIL_DAYS_AFTER_ARRIVAL    NUMBER(3),
    AVAIL_TIME                  VARCHAR2(10),
    INCLUDE_WEEKKENDS           VARCHAR2(1),
    PRIMARY KEY (ORIG_LOC_CODE, DEST_LOC_CODE)
);

CREATE TABLE IVS_CUTOFF_MZ (
    ORIG_LOC_CODE               VARCHAR2(10)   NOT NULL,
    DEST_LOC_CODE               VARCHAR2(10)   NOT NULL,
    SAIL_DAY_OF_WEEK            VARCHAR2(3)    NOT NULL,
    DRY_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    DRY_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    DRY_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    DRY_CUTOFF_TIME             VARCHAR2(10),
    DRY_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    DRY_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    RFR_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    RFR_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    RFR_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    RFR_CUTOFF_TIME             VARCHAR2(10),
    RFR_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    RFR_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    HAZ_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    HAZ_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    HAZ_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    HAZ_CUTOFF_TIME             VARCHAR2(10),
    HAZ_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    HAZ_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    HZP_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    HZP_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    HZP_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    HZP_CUTOFF_TIME             VARCHAR2(10),
    HZP_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    HZP_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    DOC_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    DOC_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    DOC_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    DOC_CUTOFF_TIME             VARCHAR2(10),
    DOC_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    DOC_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    ITN_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    ITN_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    ITN_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    ITN_CUTOFF_TIME             VARCHAR2(10),
    ITN_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    ITN_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    AMS_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    AMS_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    AMS_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    AMS_CUTOFF_TIME             VARCHAR2(10),
    AMS_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    AMS_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    OVR_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    OVR_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    OVR_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    OVR_CUTOFF_TIME             VARCHAR2(10),
    OVR_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    OVR_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    CHN_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    CHN_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    CHN_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    CHN_CUTOFF_TIME             VARCHAR2(10),
    CHN_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    CHN_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    INL_CUTOFF_DAYS_OR_WEEKS    VARCHAR2(1),
    INL_CUTOFF_DAY_OF_WEEK      VARCHAR2(3),
    INL_CUTOFF_WKS_PRIOR_TO_SAIL NUMBER(3),
    INL_CUTOFF_TIME             VARCHAR2(10),
    INL_CUTOFF_DAYS_PRIOR_TO_SAIL NUMBER(3),
    INL_CUTOFF_INCLUDE_WKENDS   VARCHAR2(1),
    PRIMARY KEY (ORIG_LOC_CODE, DEST_LOC_CODE, SAIL_DAY_OF_WEEK)
);
