/*
 * Bean for one stored preference: owner name, preference name and value, all plain strings set and
 * read without checks.
 */
package com.jalretra.sched;

/**
 * One row of mt_user_prefs: a user's named preference and its value.
 */
public class UserPreference {
    private String userName;
    private String preferenceName;
    /**
     * Always text; a caller needing a number or flag must parse it.
     */
    private String preferenceValue;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public String getPreferenceValue() {
        return preferenceValue;
    }

    public void setPreferenceValue(String preferenceValue) {
        this.preferenceValue = preferenceValue;
    }
}
