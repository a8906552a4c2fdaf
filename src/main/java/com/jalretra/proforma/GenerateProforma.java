/*
 * Entry point that picks the report class for an output PDF name and writes the file into the
 * configured output directory. main needs the source text, PDF name and title; generate routes
 * names beginning with ScheduleManager.chinaPDF to ChinaReport, the "haw_s" and "guam_s" prefixes
 * and several exact names to their renderers, and turns any Throwable into ProformaException. The
 * shorter overloads pass null for the text source and title.
 */
package com.jalretra.proforma;

import com.jalretra.ProformaException;
import com.jalretra.sched.ScheduleManager;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class GenerateProforma {
    private static Logger log = Logger.getLogger(GenerateProforma.class);

    public static void main (String[] args) {
        String txt      = null;              // The source text file
        String pdf      = null;              // The destination PDF file
        String pdfTitle = null;
        // At least three arguments are required; extra ones are ignored. With fewer, only the
        // usage line is printed and nothing is generated.
        if (args.length > 2) {
            txt = args[0];
            pdf = args[1];
            pdfTitle=args[2];
        }else {
          System.err.println("Usage Example: GenerateProforma [txt] [pdf] [pdfTitle]");
        }
		if( txt != null && pdf != null && pdfTitle != null) {
			GenerateProforma generator = new GenerateProforma();
			log("start generator....");
			try {
				generator.generate(txt , pdf , pdfTitle);
			} catch( ProformaException e ) {
				System.err.println("Exception: " + e.getMessage());
			}
		}

    }




    public void generate(String txt , String pdf , String pdfTitle) throws ProformaException {
        log.info("generate pdf " + pdf + "....");
        try {
            String outputDir = ResourceBundle.getBundle("com.jalretra.proforma.PdfConfig")
                    .getString("OutputDirectory");
            // Output directory from the PdfConfig bundle joined with '/' to the bare PDF name.
            String outputPdf = outputDir + '/' + pdf;
            // The China report is checked first and ignores txt and pdfTitle, building its data
            // from schedule lookups instead.
            if (pdf.startsWith(ScheduleManager.chinaPDF)) {
                ChinaReport china = new ChinaReport();
                log.info("China Schdules pdf generation has been started " +
                         outputPdf);
                china.printCoreAndIntermodalReport(outputPdf);
                log.info(
                        "China Schdules pdf generation has been completed successfully");
                return;
            } else {
            	// Prefix checks run before the exact names; the Palau, Midpac and Micronesia
            	// renderers take no title.
            	if (pdf.startsWith("haw_s")) {
	                ShortReport shortReport = new ShortReport();
	                shortReport.render(txt, outputPdf, pdfTitle);
	            }else if(pdf.startsWith("guam_s")){
	                Guam guam = new Guam();
                	guam.render(txt, outputPdf, pdfTitle);
	            } else if ( "palau.pdf".equals(pdf) ) {
	                Palau palau = new Palau();
                	palau.render(txt, outputPdf);
	            } else if ( "haw.pdf".equals(pdf) ) {
	                Intermodal intermodal = new Intermodal();
                	intermodal.render(txt, outputPdf, pdfTitle);
	            } else if ( "guam.pdf".equals(pdf) ) {
	                GuamIntermodal intermodal = new GuamIntermodal();
                	intermodal.render(txt, outputPdf, pdfTitle);
	            } else if ( "midpac.pdf".equals(pdf) ) {
	                Midpac midpac = new Midpac();
	                midpac.render(txt,outputPdf);
	            } else if ( "micronesiaSchedule.pdf".equals(pdf) ) {
	                Micronesia micro = new Micronesia();
	                micro.render(txt, outputPdf);
	            } else {
	            	// An unrecognized name is only logged: no file is written and no exception
	            	// reaches the caller.
	            	log.error("The PDF name is not recognized; please provid a valid name.");
	            }
			}
        } catch(Throwable t ) {
            log.error("Could not generate Internet Schedules: " + t.getMessage(), t);
            throw new ProformaException("Could not generate Internet Schedules: " + t.getMessage());
        }
    }

    public void generate(String pdf , String pdfTitle) throws ProformaException {
        generate(null, pdf, pdfTitle);
    }

    public void generate(String pdf) throws ProformaException {
        generate(pdf, null);
    }

    /**
     * Writes to standard output, separately from the log4j logger.
     */
    private static void log(String s) {
        System.out.println(s);
    }

}
