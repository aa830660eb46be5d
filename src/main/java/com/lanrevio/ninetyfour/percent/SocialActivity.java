/*
 * Adds sharing helpers to BaseActivity: a mail intent, a drawable resource written as a JPEG and
 * exposed through a share Uri, a Facebook profile picture loaded with Picasso, and Facebook
 * log-in. getImageUri relies on getImageFile to pick a directory whose files FileUtil can expose.
 * The JPEG is written on the first call and reused on later calls. Facebook log-in results return
 * through onActivityResult, which forwards them to the callback manager.
 */
package com.lanrevio.ninetyfour.percent;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gardenor.util.io.FileUtil;
import com.gardenor.util.io.IOUtil;
import com.gardenor.util.resource.ResourcesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Extend the BaseActivity with method for sharing the game with social apps
 */
public class SocialActivity extends BaseActivity {

    /**
     * Receives the Facebook log-in result that comes back through onActivityResult.
     */
    private final CallbackManager mFacebookCallbackManager = CallbackManager.Factory.create();

    /**
     * A null receiver gives an empty mailto address; the subject and body are added only when
     * non-empty, and the body is parsed as HTML.
     */
    public void sendMail(String mailReceiver, String subject, String body, Uri imaguri) {
        String uriString;

        if (mailReceiver != null) {
            uriString = mailReceiver;
        } else {
            uriString = "";
        }

        final Uri uri = Uri.fromParts("mailto", uriString, null);
        final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        if (subject != null && !"".equalsIgnoreCase(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (body != null && !"".equalsIgnoreCase(body)) {
            //noinspection deprecation
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
        }

        if (imaguri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imaguri);
            // The ClipData together with the read flag lets the receiving mail app open the
            // attached Uri.
            intent.setClipData(ClipData.newRawUri("", imaguri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * save Bitmap (stored as local resource) as a jpeg
     *
     * @param context the current context
     * @param name    the resource id's name
     * @return the image's share uri, or null
     */
    public Uri getImageUri(Context context, String name) {
        Uri shareUri = null;
        File shareImgFile = getImageFile(context, name);
        if (shareImgFile != null) {
            // An existing file is reused; otherwise the drawable with that name is decoded and
            // written as a JPEG at quality 100.
            if (shareImgFile.exists()) {
                try {
                    shareUri = FileUtil.getShareUri(context, shareImgFile);
                } catch (Exception e) {
                    Log.w("SocialActivity", "Unable to find image");
                }
            } else {
                Resources resources = getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(resources, ResourcesUtil.getResourceId(R.drawable.class, name));
                if (bitmap != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(shareImgFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();

                        // The bitmap is recycled once written, since only the file is needed
                        // afterwards.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        shareUri = FileUtil.getShareUri(context, shareImgFile);
                    } catch (IOException e) {
                        Log.w("SocialActivity", "Unable to compress image", e);
                    } catch (IllegalArgumentException e) {
                        Log.w("SocialActivity", "Unable to find image");
                    } finally {
                        IOUtil.closeQuietly(out);
                    }
                }
            }
        }
        return shareUri;
    }

    private File getImageFile(Context context, String name) {
        return getImageFile(context, name, false);
    }

    /**
     * Returns null when the directory can't be created or when neither the share directory nor the
     * internal "share" fallback yields an exposable Uri.
     */
    private File getImageFile(Context context, String name, boolean isFallback) {
        File shareDir;
        if (isFallback) {
            shareDir = new File(context.getFilesDir(), "share");
        } else {
            shareDir = FileUtil.getShareDir(context);
        }
        if (shareDir == null) {
            return null;
        }
        if (!shareDir.exists() && !shareDir.mkdirs()) {
            return null;
        }

        File shareImgFile = new File(shareDir, name + ".jpg");
        boolean isUriReachable = false;
        try {
            // Called only to probe: an IllegalArgumentException means the file can't be exposed
            // from this directory.
            FileUtil.getShareUri(context, shareImgFile, false);
            isUriReachable = true;
        } catch (IllegalArgumentException e) {
        }
        // retry once in the internal files dir when the share dir can't be exposed
        if (!isUriReachable && !isFallback) {
            return getImageFile(context, name, true);
        }
        return isUriReachable ? shareImgFile : null;
    }

    /**
     * Shows a Facebook user's profile picture, square, at the given size in pixels.
     */
    public void displayProfilePicture(ImageView imageView, String facebookId, float size) {
        // The size is rounded, so 47.6 becomes 48, and the picture is requested, resized and
        // cropped to a 48 by 48 square.
        int pixels = Math.round(size);
        Picasso.get()
                .load("https://graph.facebook.com/" + facebookId + "/picture?width=" + pixels + "&height=" + pixels)
                .resize(pixels, pixels)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Logs in to Facebook with the read permissions the friends features need: the public profile
     * and the friends who play.
     */
    public void connectionWithClassicPermissions() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the Facebook log-in result reaches the callback manager.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
