/*
 * Fetches a JSON document of app tags, caches the raw text in the tags preferences and answers
 * lookups from that cache. The URL comes from the selected localization: its id picks one of three
 * asset hosts, and the app version code, the language and an optional region form the path.
 * saveTags stores the text together with the current time, and canDownloadTags uses that time to
 * hold automatic downloads back until 24 hours after the last save; forceDownloadTags ignores that
 * limit. Lookups parse the cached text on every call and fall back to false or an empty array.
 * getUrlImgRes builds image URLs from the screen density.
 */
package com.lanrevio.ninetyfour.percent.manager;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.lanrevio.ninetyfour.percent.utils.StringCallback;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Locale;

/**
 * Gère la récupération des tags des apps.
 */
public class TagsManager {

    /** ------------------------------------------------------ **/
    /** ---------------------- DOWNLOAD ---------------------- **/
    /** ------------------------------------------------------ **/

    private static void downloadTags(boolean bCanDownloadTags) {

        // With a false flag the method returns at once, with no log and no request, so
        // downloadTagsIfNecessary does nothing inside the 24-hour window.
        if (bCanDownloadTags) {
            AppLog.d("[TAG] Download Tags...");

            // With no selected localization no request is sent and the stored timestamp is left
            // alone, so the next downloadTagsIfNecessary call tries again.
            if (SettingsManager.getLocalizationSelected() != null) {

                final String urlTags;
                // A null region gives a path of version code and language only. With a region the
                // path gains a third segment: version 120, language fr and region CA end in
                // /120/fr/CA/tags.json.
                if (SettingsManager.getLocalizationSelected().getIsoRegion() == null) {
                    // These four localization ids select one alternate asset host, the id on the
                    // else-if branch selects a second one, and any other id uses the default host.
                    // The same split is repeated in the region branch and in getUrlImgRes, so the
                    // three id lists have to change together.
                    if (SettingsManager.getLocalizationSelected().getId() == 4537089769078784L
                            || SettingsManager.getLocalizationSelected().getId() == 5922029756743680L
                            || SettingsManager.getLocalizationSelected().getId() == 6354326805020672L
                            || SettingsManager.getLocalizationSelected().getId() == 5629499534213120L) {
                        // The region argument is passed here too, but the pattern has only two
                        // placeholders, so String.format ignores it.
                        urlTags = String.format(Locale.ROOT, "https://assets-eu.example/android/%d/%s/tags.json", AppController.getInstance().getVCode(), SettingsManager.getLocalizationSelected().getIsoLanguage(), SettingsManager.getLocalizationSelected().getIsoRegion());
                    } else if (SettingsManager.getLocalizationSelected().getId() == 5662989675921408L) {
                        urlTags = String.format(Locale.ROOT, "https://assets-au.example/android/%d/%s/tags.json", AppController.getInstance().getVCode(), SettingsManager.getLocalizationSelected().getIsoLanguage(), SettingsManager.getLocalizationSelected().getIsoRegion());
                    } else {
                        urlTags = String.format(Locale.ROOT, "https://assets.example/android/%d/%s/tags.json", AppController.getInstance().getVCode(), SettingsManager.getLocalizationSelected().getIsoLanguage(), SettingsManager.getLocalizationSelected().getIsoRegion());
                    }
                } else {
                    if (SettingsManager.getLocalizationSelected().getId() == 4537089769078784L
                            || SettingsManager.getLocalizationSelected().getId() == 5922029756743680L
                            || SettingsManager.getLocalizationSelected().getId() == 6354326805020672L
                            || SettingsManager.getLocalizationSelected().getId() == 5629499534213120L) {
                        // Locale.ROOT keeps the %d version code in ASCII digits whatever the
                        // device locale is.
                        urlTags = String.format(Locale.ROOT, "https://assets-eu.example/android/%d/%s/%s/tags.json", AppController.getInstance().getVCode(), SettingsManager.getLocalizationSelected().getIsoLanguage(), SettingsManager.getLocalizationSelected().getIsoRegion());
                    } else if (SettingsManager.getLocalizationSelected().getId() == 5662989675921408L) {
                        urlTags = String.format(Locale.ROOT, "https://assets-au.example/android/%d/%s/%s/tags.json", AppController.getInstance().getVCode(), SettingsManager.getLocalizationSelected().getIsoLanguage(), SettingsManager.getLocalizationSelected().getIsoRegion());
                    } else {
                        urlTags = String.format(Locale.ROOT, "https://assets.example/android/%d/%s/%s/tags.json", AppController.getInstance().getVCode(), SettingsManager.getLocalizationSelected().getIsoLanguage(), SettingsManager.getLocalizationSelected().getIsoRegion());
                    }
                }

                AppLog.d("urlTags: " + urlTags);

                // Only a successful response writes anything. A failure keeps the previous tags
                // and timestamp, so canDownloadTags goes on allowing retries.
                StringCallback callback = new StringCallback() {
                    @Override
                    public void onResponse(Call call, String tags) {
                        // A null body saves nothing, which also leaves the timestamp unchanged.
                        if (tags != null) {
                            AppLog.d("save TAG");
                            saveTags(tags);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.d("TAG onErrorResponse");
                    }
                };

                NetworkUtils.stringRequest(urlTags, callback);
            }
        }
    }

    /**
     * Skips the 24-hour check. A successful response still refreshes the timestamp, which restarts
     * the window for later automatic downloads.
     */
    public static void forceDownloadTags() {
        downloadTags(true);
    }

    public static void downloadTagsIfNecessary() {
        downloadTags(canDownloadTags());
    }

    /**
     * Sauve tous les tags.
     *
     * @param tags
     *            Tous les tags
     */
    public static void saveTags(String tags) {
        // 1 - Sauvegarde tags
        AppPrefs.getEditorTags().putString("tags", tags);
        // 2 - Sauvegarde date dernier téléchargement
        AppPrefs.getEditorTags().putLong("datetime_last_download_tags", AppUtils.getCurrentTimestampMillis());
        // commit writes both values synchronously. The text is stored exactly as received, with no
        // JSON check, so a malformed body only shows up later, when getTagJSONObject falls back to
        // an empty object.
        AppPrefs.getEditorTags().commit();
    }

    /**
     * Retourne si oui ou non, peut-on télécharger les tags.
     *
     * @return True si oui, False sinon
     */
    public static boolean canDownloadTags() {

        // A stored 0 is also the default when nothing was ever saved, so it counts as "never
        // downloaded" and a download is allowed.
        if (AppPrefs.getPrefsTags().getLong("datetime_last_download_tags", 0) == 0) {
            return true;
        } else if ((AppPrefs.getPrefsTags().getLong("datetime_last_download_tags", 0) + 86400000L) <= AppUtils.getCurrentTimestampMillis()) {
            // 86400000 ms is 24 hours. A save at t=1,000,000 allows the next download from
            // t=87,400,000 on, and that moment is included because the test is <=.
            return true;
        }
        return false;
    }

    /** ------------------------------------------------------ **/
    /** ------------------------ TAGS ------------------------ **/
    /** ------------------------------------------------------ **/
    /**
     * Retourne si un tag est présent et à true.
     *
     * @param nameTag Nom du tag
     * @return True si le tag est présent et à true, si le tag n'est pas défini ou = false à
     * elle return false
     */
    public static boolean getBooleanTag(String nameTag) {
        // The cached text is parsed again on each call. A missing key gives false, and a value
        // getBoolean can't read as a boolean throws JSONException, which is caught and also gives
        // false.
        try {
            JSONObject jsonObjectTags = TagsManager.getTagJSONObject();

            if (jsonObjectTags.has(nameTag)) {
                return jsonObjectTags.getBoolean(nameTag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Retourne le tableau JSON associé à un tag.
     *
     * @param nameTag Nom du tag
     * @return Le tableau, vide si le tag n'est pas défini
     */
    public static JSONArray getJSONArrayTag(String nameTag) {
        // A missing key, or a value that isn't an array, gives a new empty array, so callers can
        // iterate without a null check.
        try {
            JSONObject jsonObjectTags = TagsManager.getTagJSONObject();
            if (jsonObjectTags.has(nameTag)) {
                return jsonObjectTags.getJSONArray(nameTag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Retourne un {@link JSONObject} représentant les tags dans AppPreferences.
     *
     * @return Un objet {@link JSONObject} contenant les tags
     * @throws JSONException
     */
    private static JSONObject getTagJSONObject() throws JSONException {
        // Any parse failure, including having no cached tags at all, is caught here and becomes an
        // empty JSONObject. Despite the throws clause, callers only see JSONException from their
        // own reads.
        try {
            return new JSONObject(AppPrefs.getPrefsTags().getString("tags", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Retourne l'url de l'image en fonction du nom de la ressource.
     *
     * @param resource Nom de la ressource
     * @return L'url de l'image adaptée à la densité de l'écran
     */
    public static String getUrlImgRes(String resource) {

        String urlFolderRes;

        // Density buckets are: below 1.5 is mdpi, 1.5 up to 2 is hdpi, 2 up to 3 is xhdpi, and 3
        // or more is xxhdpi. For example, density 2.625 picks xhdpi.
        float density = AppController.getInstance().getResources().getDisplayMetrics().density;

        if (density < 1.5f)
            urlFolderRes = "mdpi";
        else if (density < 2f)
            urlFolderRes = "hdpi";
        else if (density < 3f)
            urlFolderRes = "xhdpi";
        else
            urlFolderRes = "xxhdpi";

        // The host is chosen by the same id split as in downloadTags. The resource name is
        // appended unchanged after the drawable-<bucket> folder.
        if (SettingsManager.getLocalizationSelected().getId() == 4537089769078784L
                || SettingsManager.getLocalizationSelected().getId() == 5922029756743680L
                || SettingsManager.getLocalizationSelected().getId() == 6354326805020672L
                || SettingsManager.getLocalizationSelected().getId() == 5629499534213120L)
            return String.format("https://assets-eu.example/res/img/tags/drawable-%s/%s", urlFolderRes, resource);
        else if (SettingsManager.getLocalizationSelected().getId() == 5662989675921408L)
            return String.format("https://assets-au.example/res/img/tags/drawable-%s/%s", urlFolderRes, resource);
        else
            return String.format("https://assets.example/res/img/tags/drawable-%s/%s", urlFolderRes, resource);

    }

}
