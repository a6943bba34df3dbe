/*
 * Lists the profile attribute keys, each mapped to a lowercase key string that getProfileAttribute
 * returns unchanged, such as AGE giving "age".
 */
package com.dorbevo.app.localytics.profile;

/**
 * Enums for profile attribs.
 */
public enum PROFILE_ATTRS {

    NATIONALITY("nationality"),
    AGE("age"),
    GENDER("gender"),
    LOCALITY("locality"),
    LANGUAGE("language"),
    PUSH_DISABLED("push_disabled");

    private String profileAttribute;

    PROFILE_ATTRS(String profileAttribute) {
        this.profileAttribute = profileAttribute;
    }

    public String getProfileAttribute() {
        return profileAttribute;
    }

}
