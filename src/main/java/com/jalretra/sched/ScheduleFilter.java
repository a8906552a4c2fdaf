/*
 * Holds one of three statuses for each of five voyage attributes. Each status answers two
 * questions: allowed unless RESTRICTED, and required only when REQUIRED, so DEFAULT counts as
 * allowed but not required. Every setter, and so every constructor, rejects any other number with
 * IllegalArgumentException, which keeps each field within -1..1. The no-argument constructor
 * leaves all five at DEFAULT.
 */
package com.jalretra.sched;

public class ScheduleFilter {

    public static final int REQUIRED = 1;
    public static final int RESTRICTED = -1;
    public static final int DEFAULT = 0;
    
    private int operational = DEFAULT;    //Operational records
    private int bookable = DEFAULT;       //Customer bookable voyages 
    private int webBookable = DEFAULT;    //Customer web bookable voyages
    private int proForma = DEFAULT;       //Proforma voyages
    private int webOrProforma = DEFAULT;  //Either web bookable or proforma
    
    public ScheduleFilter() {
    }
    
    /**
     * Leaves webOrProforma at DEFAULT; an invalid argument throws from its setter before the later
     * fields are set.
     */
    public ScheduleFilter(int operational, int bookable, int webBookable, int proForma) {
        setOperational(operational);
        setBookable(bookable);
        setWebBookable(webBookable);
        setProForma(proForma);
    }

    /**
     * Forces proForma to REQUIRED whatever the caller passes and leaves webBookable at DEFAULT.
     * For example, (DEFAULT, DEFAULT, REQUIRED) makes isProFormaRequired and
     * isWebOrProFormaRequired true while isWebBookableRequired stays false.
     */
    public ScheduleFilter(int operational, int bookable, int webOrProforma) {
        setOperational(operational);
        setBookable(bookable);
        setProForma(REQUIRED);
        setWebOrProforma(webOrProforma);
    }

    
    /**
     * @return the operational
     */
    public int getOperational() {
        return operational;
    }

    /**
     * @param operational the operational to set
     */
    public void setOperational(int operational) {
        if (!validateStatus(operational))
            throw new IllegalArgumentException("Invalid status");
        this.operational = operational;
    }

    /**
     * @return the bookable
     */
    public int getBookable() {
        return bookable;
    }

    /**
     * @param bookable the bookable to set
     */
    public void setBookable(int bookable) {
        if (!validateStatus(bookable))
            throw new IllegalArgumentException("Invalid status");
        this.bookable = bookable;
    }

    /**
     * @return the webBookable
     */
    public int getWebBookable() {
        return webBookable;
    }

    /**
     * @param webBookable the webBookable to set
     */
    public void setWebBookable(int webBookable) {
        if (!validateStatus(webBookable))
            throw new IllegalArgumentException("Invalid status");
        this.webBookable = webBookable;
    }

    
    /**
     * @return the webOrProforma
     */
    public int setWebOrProforma() {
        // Despite its name, this takes no argument and returns the current webOrProforma status,
        // serving as the getter for that field.
        return webOrProforma;
    }

    /**
     * @param webOrProforma the webOrProforma to set
     */
    public void setWebOrProforma(int webOrProforma) {
        if (!validateStatus(webOrProforma))
            throw new IllegalArgumentException("Invalid status");
        this.webOrProforma = webOrProforma;
    }

    
    /**
     * @return the proForma
     */
    public int getProForma() {
        return proForma;
    }

    /**
     * @param proForma the proForma to set
     */
    public void setProForma(int proForma) {
        if (!validateStatus(proForma))
            throw new IllegalArgumentException("Invalid status");
        this.proForma = proForma;
    }

    /**
     * Accepts only -1, 0 and 1; the three cases fall through to one shared return.
     */
    private boolean validateStatus(int statusType) {
        switch (statusType) {
        case RESTRICTED:
        case DEFAULT:
        case REQUIRED:
            return true;
        default:
            return false;
        }
    }

    /**
     * For each attribute, allowed tests for "not RESTRICTED" and required tests for "equals
     * REQUIRED", so REQUIRED passes both checks and RESTRICTED passes neither.
     */
    public boolean isOperationalAllowed() {
        return operational != RESTRICTED;
    }

    public boolean isOperationalRequired() {
        return operational == REQUIRED;
    }
    
    public boolean isBookableAllowed() {
        return bookable != RESTRICTED;
    }
    
    public boolean isBookableRequired() {
        return bookable == REQUIRED;
    }

    public boolean isWebBookableAllowed() {
        return webBookable != RESTRICTED;
    }
    
    public boolean isWebBookableRequired() {
        return webBookable == REQUIRED;
    }

    public boolean isProFormaAllowed() {
        return proForma != RESTRICTED;
    }
    
    public boolean isProFormaRequired() {
        return proForma == REQUIRED;
    }

    public boolean isWebOrProformaAllowed() {
        return webOrProforma != RESTRICTED;
    }
    
    public boolean isWebOrProFormaRequired() {
        return webOrProforma == REQUIRED;
    }
}
