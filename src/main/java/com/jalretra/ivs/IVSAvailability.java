package com.jalretra.ivs;

/**
 *
 * 
 * Class that will represent the availability after arrival
 *
 */
public class IVSAvailability {

    // record of the database 
    private String originCode;
    private String destinationCode;
    /**
     * The day count is kept as text, like the time and the weekend flag, so any arithmetic on it
     * must parse it first.
     */
    private String availabilityNumDaysAfterArrival;
    private String availabilityTime;
    private String includeWeekends;

    
    /**
     * This is written to the log by IVS.getVvdDetails. Fields are comma-separated without spaces,
     * and unset fields print as "null".
     */
    @Override
    public String toString (){
        return "IVSAvailability [originCode=" + this.originCode + ","
                + "destinationCode=" + this.destinationCode + ","
                + "availabilityNumDaysAfterArrival=" + this.availabilityNumDaysAfterArrival + ","
                + "availabilityTime=" + this.availabilityTime + ","
                + "includeWeekends=" + this.includeWeekends
                + "]";
    }

    /**
     * @return the originCode
     */
    public String getOriginCode() {
        return originCode;
    }

    /**
     * @param originCode the originCode to set
     */
    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    /**
     * @return the destinationCode
     */
    public String getDestinationCode() {
        return destinationCode;
    }

    /**
     * @param destinationCode the destinationCode to set
     */
    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    /**
     * @return the availabilityNumDaysAfterArrival
     */
    public String getAvailabilityNumDaysAfterArrival() {
        return availabilityNumDaysAfterArrival;
    }

    /**
     * @param availabilityNumDaysAfterArrival the availabilityNumDaysAfterArrival to set
     */
    public void setAvailabilityNumDaysAfterArrival(String availabilityNumDaysAfterArrival) {
        this.availabilityNumDaysAfterArrival = availabilityNumDaysAfterArrival;
    }

    /**
     * @return the availabilityTime
     */
    public String getAvailabilityTime() {
        return availabilityTime;
    }

    /**
     * @param availabilityTime the availabilityTime to set
     */
    public void setAvailabilityTime(String availabilityTime) {
        this.availabilityTime = availabilityTime;
    }

    /**
     * @return the includeWeekends
     */
    public String getIncludeWeekends() {
        return includeWeekends;
    }

    /**
     * @param includeWeekends the includeWeekends to set
     */
    public void setIncludeWeekends(String includeWeekends) {
        this.includeWeekends = includeWeekends;
    }

    
}
