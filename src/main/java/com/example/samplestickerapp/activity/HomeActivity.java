/*
 * Parses the bundled pack list from assets and copies each pack's files into app storage through
 * FileUtils. It then splits the packs into free and paid by whether a store link is set, saves the
 * full list in Hawk under "sticker_packs" and shows the home fragment with both lists. The options
 * menu opens settings on the back stack, the pack list screen with the free packs, or the app info
 * screen. A contents.json that can't be read or parsed stops the activity with an
 * IllegalStateException.
 */
package com.example.samplestickerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.BaseThemeActivity;
import com.example.samplestickerapp.Sticker;
import com.example.samplestickerapp.StickerPack;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ui.SettingsFragment;
import ui.StickerHomeFragment;
import utils.FileUtils;

/**
 * The launcher. Loads the bundled packs from assets/contents.json, installs their files where the
 * provider serves them, stores them for the provider and shows them, free first, then paid.
 */
public class HomeActivity extends BaseThemeActivity {

    public static final int storagePermissionRequest = 102;

    private final ArrayList<StickerPack> freePacks = new ArrayList<>();
    private final ArrayList<StickerPack> paidPacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ArrayList<StickerPack> allPacks = loadBundledPacks();
        for (StickerPack stickerPack : allPacks) {
            FileUtils.installAssetPack(this, stickerPack);
            // A pack with a store link is sold; the others are free.
            if (stickerPack.primaryLink.length() == 0) {
                freePacks.add(stickerPack);
            } else {
                paidPacks.add(stickerPack);
            }
        }
        // Saved after the loop, so the stored packs carry the sticker sizes that installAssetPack
        // set. Free and paid packs are stored together.
        Hawk.put("sticker_packs", allPacks);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new StickerHomeFragment(freePacks, paidPacks))
                .commit();
    }

    private ArrayList<StickerPack> loadBundledPacks() {
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        try (InputStream inputStream = getAssets().open("contents.json")) {
            // Sizes the buffer from available(), then loops because one read may return fewer
            // bytes than asked for.
            byte[] bytes = new byte[inputStream.available()];
            int read = 0;
            while (read < bytes.length) {
                read += inputStream.read(bytes, read, bytes.length - read);
            }
            // The root is an object whose "sticker_packs" array holds one object per pack.
            JSONArray packs = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).getJSONArray("sticker_packs");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                // Bundled packs get an empty tray URL, and their stickers an empty image URL,
                // because their files come from assets.
                StickerPack stickerPack = new StickerPack(pack.getString("identifier"), pack.getString("name"),
                        pack.getString("publisher"), pack.getString("tray_image_file"), pack.getString("publisher_email"),
                        pack.getString("publisher_website"), pack.getString("privacy_policy_website"), "");
                // Every key read here is required. getString throws JSONException when one is
                // missing, which fails the whole load.
                stickerPack.licenseAgreementWebsite = pack.getString("license_agreement_website");
                stickerPack.primaryLink = pack.getString("primary_link");
                stickerPack.secondaryLink = pack.getString("secondary_link");
                ArrayList<Sticker> stickers = new ArrayList<>();
                JSONArray jsonStickers = pack.getJSONArray("stickers");
                for (int j = 0; j < jsonStickers.length(); j++) {
                    JSONObject sticker = jsonStickers.getJSONObject(j);
                    JSONArray jsonEmojis = sticker.getJSONArray("emojis");
                    List<String> emojis = new ArrayList<>();
                    for (int e = 0; e < jsonEmojis.length(); e++) {
                        emojis.add(jsonEmojis.getString(e));
                    }
                    stickers.add(new Sticker(sticker.getString("image_file"), emojis, ""));
                }
                stickerPack.setStickers(stickers);
                stickerPacks.add(stickerPack);
            }
        } catch (IOException | JSONException e) {
            // Rethrown unchecked because onCreate can't go on without the list.
            throw new IllegalStateException("assets/contents.json can't be read", e);
        }
        return stickerPacks;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            // addToBackStack lets Back return from settings to the home fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SettingsFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        } else if (itemId == R.id.action_pack_list) {
            Intent intent = new Intent(this, StickerPackListActivity.class);
            // Only the free packs are passed to the list screen.
            intent.putParcelableArrayListExtra("sticker_pack_list", freePacks);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.action_app_info) {
            startActivity(new Intent(this, AppInfoActivity.class));
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
