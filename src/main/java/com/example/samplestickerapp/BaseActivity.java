/*
 * Builds WhatsApp's enable-pack intent with the pack id, this app's provider authority and the
 * pack name, then starts it for a result under ADD_PACK. If no activity handles that action, a
 * long toast reports it and the exception goes no further.
 */
package com.example.samplestickerapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

/** A screen that can hand one of this app's packs to WhatsApp. */
public abstract class BaseActivity extends BaseThemeActivity {

    public static final String ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    /**
     * A subclass's onActivityResult can match this request code to recognise the answer to an
     * add-pack request.
     */
    public static final int ADD_PACK = 200;

    protected void addStickerPack(String identifier, String stickerPackName) {
        Intent intent = new Intent(ACTION_ENABLE_STICKER_PACK);
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerFiles.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.whatsapp_not_installed, Toast.LENGTH_LONG).show();
        }
    }
}
