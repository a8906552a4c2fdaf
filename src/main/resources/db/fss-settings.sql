-- Settings rows of mt_user_prefs (paths under com/jalretra/).
-- __config: sched/ConfigProps.loadProperties and ConfigProps.getValue(key).
-- Directories and files are relative to the working directory (the project root); the
-- directories must exist before use (the files are created in them). Scripts are run by
-- Runtime.exec (sched/ProForma.generateSchedules, pushProofs), so they name a plain command.

INSERT INTO MT_USER_PREFS (USER_NAME, PREF_NAME, PREF_VALUE) VALUES
-- mainframe schema of every jdbc/mfDB statement
('__config', 'mfRegion', 'MFREG'),
-- pro forma data file (ProForma.generateDataFile) and CMIS file (Cmis.publish)
('__config', 'pfFile', 'target/pf/proforma.txt'),
('__config', 'cmisFile', 'target/pf/cmis.txt'),
-- itinerary text files (itinerary.Hawaii, Palau, Micronesia, Midpac, ...), read by GenerateProforma
('__config', 'pfOutputDir', 'target/pf/out'),
-- PDFs copied here by a proof (ScheduleManager.pushProofedSchedules), then to pfPublishDir
-- (ProForma.publishSchedules)
('__config', 'pfProofDir', 'target/pf/proof'),
('__config', 'pfPublishDir', 'target/pf/publish'),
('__config', 'opsHtmlSchedDir', 'target/pf/ops'),
('__config', 'pfProofScript', 'true'),
('__config', 'intranetScript', 'true'),
('__config', 'copyScript', 'true'),
('__config', 'vsLink', 'http://localhost:8080/'),
('__config', 'urolesAdminUrl', 'http://localhost:8080/'),
('__config', 'urolesReturnUrl', 'http://localhost:8080/'),
('__config', 'allowForcePublish', 'N'),
('__config', 'publishCmisFile', 'Y'),
-- VVD caches of sched/Schedule; the debug flag only logs the caches' size
('__config', 'WSCacheEnabled', 'Y'),
('__config', 'debugWSCacheEnabled', 'N'),
-- HHMM; loadProperties stops at the first missing one
('__config', 'lrCutoff1', '0800'),
('__config', 'lrCutoff2', '1200'),
('__config', 'lrCutoff3', '1600'),
('__config', 'msStartOffset', '14'),
('__config', 'msEndOffset', '42'),
('__config', 'vesselUpdateMailHost', 'localhost'),
('__config', 'vesselUpdateMailUser', 'fss'),
-- days from today (Cmis.publish; the bundle com.jalretra.sched.dateoffsets has the same)
('__config', 'cmisStartOffset', '-7'),
('__config', 'cmisEndOffset', '120'),
-- itinerary windows: days ahead, and days back (the *StartOffset keys); the values are the
-- code's own defaults where it has one
('__config', 'pdfDays.haw', '56'),
('__config', 'pdfDays.palau', '56'),
('__config', 'pdfDays.guam', '90'),
('__config', 'pdfDays.china', '90'),
('__config', 'pdfDays.micronesia', '189'),
('__config', 'pdfDays.midpac', '90'),
('__config', 'schedStartOffset', '7'),
('__config', 'mltStartOffset', '14'),
('__config', 'uniStartOffset', '14'),
('__config', 'micronesiaStartOffset', '15'),
('__config', 'midpacStartOffset', '28'),
('__config', 'chinaMltStartOffset', '35'),
-- Hawaii intermodal: Calendar day of week of the cut-off and of the shown day
('__config', 'nawIICutoff', '5'),
('__config', 'nawIIDay', '7'),
-- itinerary load: failed inserts tolerated (itinerary.ItineraryManager)
('__config', 'hibernateErrors', '50'),
-- Y swaps direction for the Palau exception vessels (itinerary.PalauException)
('__config', 'palau.abcDir', 'N');

-- __log4j: overrides of log4j.properties (sched/dao/Log4JPropertiesDAO)
INSERT INTO MT_USER_PREFS (USER_NAME, PREF_NAME, PREF_VALUE) VALUES
('__log4j', 'log4j.logger.com.jalretra', 'INFO'),
('__log4j', 'log4j.logger.org.hibernate', 'WARN');
