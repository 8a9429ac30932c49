/*
 * Wraps a caller-supplied list of profile names and keeps names added through it free of
 * duplicates.
 */
package com.bellarex.droidjoy_demo.preference;

import java.util.ArrayList;
import java.util.List;

public class ProfileNamePreferenceModel {

    private final ArrayList<String> profileNameList;

    public ProfileNamePreferenceModel(final ArrayList<String> profileNameList) {
        // The list is stored by reference, so changes made here show in the caller's list and the
        // other way round.
        this.profileNameList = profileNameList;
    }

    /**
     * Adding "A" twice leaves one entry; duplicates already in the given list stay as they are.
     */
    public void addNewProfileName(final String profileName) {
        if (isNotContainingProfileName(profileName)) {
            profileNameList.add(profileName);
        }
    }

    public List<String> getProfileNameList() {
        return profileNameList;
    }

    public boolean isNotContainingProfileName(final String profileName) {
        return !profileNameList.contains(profileName);
    }

    /**
     * Removes only the first matching entry; a name not in the list is ignored.
     */
    public void removeProfileName(final String profileName) {
        profileNameList.remove(profileName);
    }
}
