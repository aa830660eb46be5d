/*
 * Stand-in for the core package of the bridano video-ad SDK (com.bridano.sdkandroid.core; not in
 * the repository and not served by any registry): the files the SDK downloads for a campaign:
 * videos and thumbnails, each kind in a private folder of its own.
 */
package com.bridano.sdkandroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AssetCache {

    public enum Folder { vc_videos, vc_thumbnails }

    public enum Type { vc_thumbnails }

    private AssetCache() {
    }

    /** The campaign's thumbnail from the folder of the given type, or null when not downloaded. */
    public static Bitmap getAsset(Context context, Campaign campaign, String type) {
        if (campaign == null || campaign.getThumbnailUrl() == null) {
            return null;
        }
        String name = campaign.getThumbnailUrl().substring(campaign.getThumbnailUrl().lastIndexOf('/') + 1);
        File file = new File(context.getDir(type, Context.MODE_PRIVATE), name);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void deleteVideo(Context context, Campaign campaign) {
        if (context != null && campaign != null && campaign.getVideoFileName() != null) {
            new File(context.getDir(Folder.vc_videos.name(), Context.MODE_PRIVATE), campaign.getVideoFileName()).delete();
        }
    }
}
