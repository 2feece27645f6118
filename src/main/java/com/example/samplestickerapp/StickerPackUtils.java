/*
 * Asks WhatsApp's whitelist content provider whether it already has a pack, identified by this
 * app's authority and the pack identifier.
 */
package com.example.samplestickerapp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp's whitelist provider whether it already has one of this app's packs.
 */
public class StickerPackUtils {

    static final String WHITELIST_AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";

    public static boolean isPackAdded(Context context, String identifier) {
        // If no provider answers to that authority, the pack is reported as not added and no query
        // is made.
        if (context.getPackageManager().resolveContentProvider(WHITELIST_AUTHORITY, 0) == null) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("content").authority(WHITELIST_AUTHORITY)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerFiles.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor, no rows, or a result other than 1 all mean not added. A missing
            // result column throws instead.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
