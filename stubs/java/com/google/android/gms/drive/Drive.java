/*
 * Stand-in for Google Drive's API token and app-folder scope (play-services-drive is not served);
 * the saved games are kept by the Play Games stand-in.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api<Void> API = new Api<>("Drive.API");

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
