package com.jalretra.itinerary;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Itinerary format composite key.
 */
public class ItineraryFormatID implements Serializable {

    /**
     * These five fields together form the composite key.
     */
    private String trade;
    private String direction;
    private String arrivalDepartureInd;
    private String cityCode;
    /**
     * A primitive, so it is 0 until set. It is part of the key like the four strings.
     */
    private int order;


    /**
     * @see Object#toString()
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(
            this,
            ToStringStyle.MULTI_LINE_STYLE);
    }


    /**
     * Returns the arrivalDepartureInd.
     * @return String
     */
    public String getArrivalDepartureInd() {
        return arrivalDepartureInd;
    }


    /**
     * Returns the cityCode.
     * @return String
     */
    public String getCityCode() {
        return cityCode;
    }

    /**
     * Returns the direction.
     * @return String
     */
    public String getDirection() {
        return direction;
    }

    /**
     * Returns the order.
     * @return int
     */
    public int getOrder() {
        return order;
    }

    /**
     * Returns the trade.
     * @return String
     */
    public String getTrade() {
        return trade;
    }


    /**
     * Sets the arrivalDepartureInd.
     * @param arrivalDepartureInd The arrivalDepartureInd to set
     */
    public void setArrivalDepartureInd(String arrivalDepartureInd) {
        this.arrivalDepartureInd = arrivalDepartureInd;
    }

    /**
     * Sets the cityCode.
     * @param cityCode The cityCode to set
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Sets the direction.
     * @param direction The direction to set
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Sets the order.
     * @param order The order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Sets the trade.
     * @param trade The trade to set
     */
    public void setTrade(String trade) {
        this.trade = trade;
    }

    /**
     * Determines equality of the objects.
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj){
        if (this == obj)
            return true;

        if (obj != null && obj instanceof ItineraryFormatID){
            ItineraryFormatID o = (ItineraryFormatID) obj;
            // All five fields must match. The string getters of obj are dereferenced, so a null
            // trade, direction, indicator or city code on obj throws NullPointerException. A null
            // on this side simply fails the match.
            if (o.getArrivalDepartureInd().equals(this.getArrivalDepartureInd())
                && o.getCityCode().equals(this.getCityCode())
                && o.getDirection().equals(this.getDirection())
                && o.getOrder() == this.getOrder()
                && o.getTrade().equals(this.getTrade()))
                return true;

            return false;
        }

        return false;
    }

    /**
     * Returns a hash code consistent with equals.
     * @return int
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + (trade == null ? 0 : trade.hashCode());
        result = 31 * result + (direction == null ? 0 : direction.hashCode());
        result = 31 * result + (arrivalDepartureInd == null ? 0 : arrivalDepartureInd.hashCode());
        result = 31 * result + (cityCode == null ? 0 : cityCode.hashCode());
        result = 31 * result + order;
        return result;
    }


}
