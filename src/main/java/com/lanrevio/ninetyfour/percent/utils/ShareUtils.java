/*
 * Opens the system chooser to share text, HTML and an optional content Uri from an activity.
 */
package com.lanrevio.ninetyfour.percent.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.app.ShareCompat;

public class ShareUtils {

    public static void shareApp(Activity activity, String type, String title, String subject, String content, Uri stream) {
        // content is sent both as HTML and as plain text with its tags stripped.
        ShareCompat.IntentBuilder intent = ShareCompat.IntentBuilder.from(activity)
                .setType(type)
                .setSubject(subject)
                .setText(Html.fromHtml(content).toString())
                .setHtmlText(content);
        if (stream != null) {
            intent.setStream(stream);
        }

        Intent shareIntent = intent.getIntent();

        if(stream != null) {
            // Grants the chosen app read access to the stream Uri.
            shareIntent.setDataAndType(stream, type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // If no app can handle the intent, nothing is shown and no error is raised.
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        }
    }
}
