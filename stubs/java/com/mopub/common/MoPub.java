/*
 * Stand-in for the MoPub SDK (no longer served): only its personal information manager, which
 * the app tells whether the user consents.
 */
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static final PersonalInfoManager PERSONAL_INFO_MANAGER = new PersonalInfoManager();

    private MoPub() {
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return PERSONAL_INFO_MANAGER;
    }
}
