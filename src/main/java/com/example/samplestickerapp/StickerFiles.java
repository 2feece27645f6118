package com.example.samplestickerapp;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

/**
 * Where a pack's files are named: the content URI that the provider serves them under, and the
 * path that holds the pack's folder name and file name.
 */
public class StickerFiles {

    public static final String AUTHORITY = "christianwastickers.whatsappstickers.jesus.christian.free";
    public static final String FOLDER = "stickers_asset";

    /** content://authority/stickers_asset/identifier/fileName, for trays and stickers alike. */
    public static Uri getStickerUri(String identifier, String fileName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath(FOLDER).appendPath(identifier).appendPath(fileName).build();
    }

    /** /stickers_asset/identifier/fileName; without its folder this is the pack's asset path. */
    public static File getFile(String identifier, String fileName) {
        return new File("/" + FOLDER + "/" + identifier, fileName);
    }
}
