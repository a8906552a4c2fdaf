/*
 * Serializable bean holding a location's code, display name and type code as strings, each set and
 * read unchanged.
 */
package com.jalretra.ivs;

import java.io.Serializable;

/**
 * A row of IVS_LOCATION_MZ. Type "IR" is an inland rail location.
 */
public class IVSLocation implements Serializable {
    /**
     * Nothing here checks that the code is set or unique; that rests with whoever fills the bean.
     */
    private String locationCode;
    private String locationName;
    private String locationTypeCode;

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationTypeCode() {
        return locationTypeCode;
    }

    public void setLocationTypeCode(String locationTypeCode) {
        this.locationTypeCode = locationTypeCode;
    }
}
