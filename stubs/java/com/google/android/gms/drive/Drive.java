/*
 * Stand-in for com.google.android.gms.drive.Drive of play-services-drive (not served with the
 * GoogleApiClient stand-in): the Drive API and the app-folder scope that the saved-games clients
 * are built with. Nothing else of Drive is called.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>("Drive.API");

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
