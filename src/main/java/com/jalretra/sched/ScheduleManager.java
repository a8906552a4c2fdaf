/*
 * Runs a schedule proof as one fixed sequence. It loads the itinerary into a shared set, then
 * passes that set and a scratch set through the Intermodal, Multitrade, Hawaii, MidPac, Guam and
 * Palau extenders, then runs the Micronesia step. On success it renders the proforma PDFs and
 * copies them into the proof directory. Between stages it checks ProofCounter.isUserAvailable(),
 * so a user who quits stops the chain at the next stage boundary. Errors travel in the
 * TransactionResults passed in and returned, not as exceptions, and PDF file names read from the
 * ItineraryConfig bundle at class load feed both rendering and copying.
 */
package com.jalretra.sched;

import com.jalretra.ProformaException;
import com.jalretra.ResourceAccessException;
import com.jalretra.itinerary.Constants;
import com.jalretra.itinerary.GuamManager;
import com.jalretra.itinerary.HawaiiManager;
import com.jalretra.itinerary.IntermodalManager;
import com.jalretra.itinerary.ItineraryManager;
import com.jalretra.itinerary.MicronesiaManager;
import com.jalretra.itinerary.MidpacManager;
import com.jalretra.itinerary.MultiTradeManager;
import com.jalretra.itinerary.PalauManager;
import com.jalretra.proforma.GenerateProforma;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

public class ScheduleManager implements Constants
{
    /**
     * This bundle is shared by the static block and generateProforma, and it is initialized first
     * because static fields run in textual order.
     */
    private static final ResourceBundle itineraryConfig = ResourceBundle.getBundle("com.jalretra.itinerary.ItineraryConfig");
    private static Logger log = Logger.getLogger(ScheduleManager.class);
    /**
     * The static block overwrites these defaults for every name except micronesiaPDF, which keeps
     * its initializer value. The two public names can also be read or reassigned from outside this
     * class.
     */
    private static String hawaiiPDF = "haw_s.pdf";
    private static String hawaiiIntermodalPDF = "haw.pdf";
    private static String midpacPDF = "midpac.pdf";
    private static String palauPDF = "palau.pdf";
    private static String guamPDF = "guam_s.pdf";
    private static String guamIntermodalPDF = "guam.pdf";
    public static String chinaPDF = "chinaSchedule.pdf";
    public static String micronesiaPDF = "micronesiaSchedule.pdf";
    
    /**
     * Holds the names of every PDF that pushProofedSchedules copies. It is declared before the
     * static block because static initializers run in textual order and the block adds to it.
     */
    private static final Set reports = new HashSet();
    /**
     * Runs at class load. getString throws MissingResourceException for any absent key, which
     * fails class initialization. The set is filled after the names are read, so it holds the
     * configured names plus the unchanged micronesiaPDF default, and any duplicate names collapse
     * to one entry.
     */
    static
    {
        hawaiiPDF = itineraryConfig.getString("HawaiiPDF");
        hawaiiIntermodalPDF = itineraryConfig.getString("HawaiiIntermodalPDF");
        midpacPDF = itineraryConfig.getString("MidpacPDF");
        palauPDF = itineraryConfig.getString("PalauPDF");
        guamPDF = itineraryConfig.getString("GuamPDF");
        guamIntermodalPDF = itineraryConfig.getString("GuamIntermodalPDF");
        chinaPDF = itineraryConfig.getString("ChinaPDF");
        reports.add(guamPDF);
        reports.add(guamIntermodalPDF);
        reports.add(hawaiiPDF);
        reports.add(hawaiiIntermodalPDF);
        reports.add(midpacPDF);
        reports.add(palauPDF);
        reports.add(chinaPDF);
        reports.add(micronesiaPDF);
    }
    
    /**
     * The eager singleton is created after the static block, so the file names are already
     * configured when it exists.
     */
    private static ScheduleManager instance = new ScheduleManager();
    
    private ScheduleManager()
    {
    
    }
    
    public static ScheduleManager getInstance()
    {
        return instance;
    }
    
    /**
     * Returns the same results object it was given, with any TransactionError added along the way.
     * When the user quits and a stage is skipped, this method adds no error, so isError() alone
     * does not show that the PDFs were skipped.
     */
    public TransactionResults generate(TransactionResults results, ReportContext ctx)
    {

        ProofCounter.getInstance();

        // extendedSched collects the growing itinerary across every stage, and tempSched is
        // scratch space handed to each extender. Both are synchronized wrappers, and the
        // capacities are only sizing hints.
        Set extendedSched = Collections.synchronizedSet(new HashSet(20000));
        Set tempSched = Collections.synchronizedSet(new HashSet(10000));
        
        ItineraryManager itm = new ItineraryManager();
        // The table names are logged only for diagnosis. Any exception while reading them is
        // swallowed so it cannot stop the proof.
        try{
	        log.info("Inactive table is " + itm.getInactive()+ " ...writing to this table"); 
	        log.info("active table is " + itm.getActive()); 
        } catch (Exception e){
        	
        }

        //load the itinerary data into the extendedSched data structure
        log.info("Loading Initial Itenarary");
        // Fills extendedSched in place and records failures in results rather than throwing, which
        // is why the isError check follows.
        ProForma.loadItinerary(results, ctx, extendedSched);
        log.info("Finished Loading Initial Itenarary..... extendedSchedule Set size = " + extendedSched.size());
        
        // Nothing has been extended or written yet, so returning here leaves the PDFs and the
        // proof directory untouched.
        if(results.isError()){ //Error = Success == false
            return results;
        }

        log.info("Extend the itinerary and create text output....");
        // Each nested level re-checks availability before running its stage. Every stage is handed
        // the set as the earlier stages left it, so reordering the stages changes each one's
        // input.
        if(ProofCounter.isUserAvailable()){ log.info("Extending Intermodal.....");
            ProofCounter.addFormattedMsg("Extending Intermodal");
            IntermodalManager.process(results, extendedSched, tempSched);
            log.info("Finished Extending Intermodal..... extendedSchedule Set size = " + extendedSched.size());
            if(ProofCounter.isUserAvailable()){ log.info("Extending Multitrade.....");
                ProofCounter.addFormattedMsg("Extending Multitrade");
                MultiTradeManager.process(results, extendedSched, tempSched);
                log.info("Finished Extending Multitrade..... extendedSchedule Set size = " + extendedSched.size());
                if(ProofCounter.isUserAvailable()){ log.info("Extending Hawaii.....");
                    ProofCounter.addFormattedMsg("Extending Hawaii");
                    HawaiiManager.process(results, extendedSched, tempSched);
                    log.info("Finished Extending Hawaii..... extendedSchedule Set size = " + extendedSched.size());
                    if(ProofCounter.isUserAvailable()){ log.info("Extending MidPac.....");
                        ProofCounter.addFormattedMsg("Extending MidPac");
                        MidpacManager.process(results, extendedSched, tempSched);
                        log.info("Finished Extending MidPac..... extendedSchedule Set size = " + extendedSched.size());
                        if(ProofCounter.isUserAvailable()){ log.info("Extending Guam.....");
                            ProofCounter.addFormattedMsg("Extending Guam");
                            GuamManager.process(results, extendedSched, tempSched);
                            log.info("Finished Extending Guam..... extendedSchedule Set size = " + extendedSched.size());
                            if(ProofCounter.isUserAvailable()){ log.info("Extending Palau.....");
                                ProofCounter.addFormattedMsg("Extending Palau");
                                PalauManager.process(results, extendedSched, tempSched);
                                log.info("Finished Extending Palau..... extendedSchedule Set size = " + extendedSched.size());
                                if(ProofCounter.isUserAvailable()){
                                    ProofCounter.addFormattedMsg("Extending Micronesia");
                                    // Unlike the earlier stages, this step receives only the
                                    // results and not the shared sets.
                                    MicronesiaManager.process(results);
                                    log.info("Done creating text output....  Errors? " + results.isError());
                                    try{
                                        // Stages report problems through results, so an error from
                                        // any stage skips the timestamp, the PDF rendering and the
                                        // copy.
                                        if(!results.isError()){
							            	// The timestamp is taken from getTime() on the
							            	// last-modified value of the active table.
							            	results.setPfTimestamp(itm.lastModified(itm.getActive()).getTime());
                                            // pushProofedSchedules copies files it expects to find
                                            // in the PdfConfig output directory, so it runs only
                                            // after rendering.
                                            generateInternetSchedules();
                                            pushProofedSchedules();
                                        }
                                    }catch(ResourceAccessException rae){
                                        results.add(new TransactionError("Proof failed while generating the vessel schedules.  " + rae.getMessage()));
                                    }
                                } else {
                                    
                                    log.debug("User has quit ... Skipping Micronesia and everything after that");
                                }
                            } else {
                                log.debug("User has quit ... Skipping Palau and everything after that");
                            }
                        } else {
                            log.debug("User has quit ... Skipping Guam and everything after that");
                        }
                    } else {
                        log.debug("User has quit ... Skipping MidPac and everything after that");
                    }
                } else {   
                    log.debug("User has quit ... Skipping Hawaii and everything after that");
                }
            } else {
                log.debug("User has quit ... Skipping Multitrade and everything after that");
            }
        } else {
            log.debug("User has quit ... Skipping Intermodal and everything after that");
        }
     
        // Logged again after the run, with exceptions swallowed in the same way.
        try{
	        log.info("Inactive table is " + itm.getInactive()+ " ...writing to this table"); 
	        log.info("active table is " + itm.getActive()); 
        } catch (Exception e){
        	
        }
        return results;
    }

    
    /**
     * Renders eight PDFs in a fixed order. The first ProformaException skips the rest and comes
     * out as a ResourceAccessException that does not carry the original exception.
     */
    private void generateInternetSchedules()
            throws ResourceAccessException
    {
            //Log begin/end of PDF Generation
            log.info("Generating proforma schedules");
            ProofCounter.getInstance();
            ProofCounter.addFormattedMsg("Generating proforma schedules");
            try{

                generateProforma("HawaiiText", hawaiiPDF, "HAWAII SERVICE");
                generateProforma("GuamText", guamPDF, "GUAM SERVICE");
                generateProforma("GuamIntermodalText", guamIntermodalPDF, "GUAM INTERMODAL");
                generateProforma("HawaiiIntermodalText", hawaiiIntermodalPDF, "HAWAII INTERMODAL");
                // China has no text input, so the one-argument overload passes a null text key and
                // a null title.
                generateProforma(chinaPDF);
                generateProforma("MicronesiaText",micronesiaPDF, "Micronesian Islands Schedule");
                generateProforma("MidpacText", midpacPDF, "MID-PACIFIC SCHEDULE");
                generateProforma("PalauText", palauPDF, "Palau/FSM Schedule");

            }catch(ProformaException e){
                log.debug("Unable to print new PDF....");
                throw new ResourceAccessException("Unable to print new PDF....");
            }
            log.info("Proforma schedule generation complete");
    }

    
    /**
     * Copies each name in reports from the PdfConfig output directory to the proof directory,
     * overwriting files of the same name. Every listed file must exist. Any failure becomes a
     * ResourceAccessException.
     */
    private void pushProofedSchedules()
            throws ResourceAccessException
    {
        log.debug("copying generated schedules to proof folder...");
        
        try
        {
            // The source folder comes from the PdfConfig bundle and the target from ConfigProps,
            // so the two are configured separately.
            String inputDir = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig").getString("OutputDirectory");
            String proofDir = ConfigProps.getPfProofDir();
            File input = new File(inputDir);
            File proof = new File(proofDir);
            log.debug("  Input dir: "+input.getAbsolutePath());
            log.debug("  Proof dir: "+proof.getAbsolutePath());
            // The plain Exceptions thrown here are caught below and rewrapped, so callers only see
            // ResourceAccessException.
            if(!input.isDirectory()){
                throw new Exception("Proforma input directory does not exist");
            }
            if(!proof.isDirectory()){
                throw new Exception("Proforma proof directory does not exist");
            }

            // One 32 KiB buffer is reused for every file.
            byte[] buf = new byte[32 * 1024];

            // HashSet iteration has no fixed order. A failure partway through leaves earlier files
            // copied and later ones not.
            Iterator i = reports.iterator();
            while(i.hasNext())
            {
                String reportName = (String) i.next();
                File src = new File(input, reportName);
                File dest = new File(proof, reportName);

                InputStream iStream = null;
                OutputStream oStream = null;
                try
                {
                    iStream = new BufferedInputStream(new FileInputStream(src));
                    oStream = new BufferedOutputStream(new FileOutputStream(dest));

                    int c = 0;
                    do
                    {
                        // read returns -1 at end of stream, which ends the loop. Only positive
                        // counts are written.
                        c = iStream.read(buf, 0, buf.length);
                        if(c > 0)
                        {
                            oStream.write(buf, 0, c);
                        }

                    } while(c >= 0);
                    // Closing here flushes the buffered output inside the try, so a write error
                    // reaches the outer catch.
                    oStream.close();

                } finally {
                    try{ iStream.close();}catch(Throwable t){ t.printStackTrace(); }
                    try{ oStream.close();}catch(Throwable t){ t.printStackTrace(); }
                }

            }
        }catch(Exception e){
            log.error("Error pushing internet vessel schedules to proof directory", e);
            throw new ResourceAccessException("Error pushing internet vessel schedules to proof directory", e);
        }
    }

    
    /**
     * With a text key, the input path is the pfOutputDir value, a slash, and the bundle entry for
     * that key; for example, HawaiiText resolves to pfOutputDir + "/" + the HawaiiText entry. A
     * null key skips the lookup and hands null to GenerateProforma. A key missing from the bundle
     * throws MissingResourceException, which is not a ProformaException.
     */
    private void generateProforma(String textFile, String pdfName, String title) throws ProformaException
    {
        GenerateProforma pdfgen = new GenerateProforma();
        //obtain path from properties
        String pdfgenIn = ConfigProps.getValue("pfOutputDir");
        if(textFile == null)
        {
           	log.debug("Generate China PDF called.");
            pdfgen.generate(textFile, pdfName, title);  
            log.debug("Generate China PDF completed.");
            return;
        }
        else{
            String inputFileName = pdfgenIn+"/"+itineraryConfig.getString(textFile);
            pdfgen.generate(inputFileName, pdfName, title);
        }
    }
    private void generateProforma(String pdfName) throws ProformaException
    {
    	generateProforma(null,pdfName,null);
    }
}
