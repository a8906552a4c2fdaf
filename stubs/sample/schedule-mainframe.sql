-- Demo data for the README's schedule example, on the mainframe: MAN's port calls, voyages and
-- capacity matching stubs/sample/schedule.sql. Each run starts over.
DELETE FROM MFREG.VVRS;
DELETE FROM MFREG.VRSC;
DELETE FROM MFREG.VESV;
DELETE FROM MFREG.VERS;
DELETE FROM MFREG.VACP;
RUNSCRIPT FROM 'src/test/resources/schedule-mainframe.sql';
