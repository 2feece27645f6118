/*
 * Robolectric tests for the sticker content provider and the add-to-WhatsApp flow. Each test first
 * starts the home screen, which stores the bundled packs in Hawk, then creates the provider again
 * and reads the stored list. Tests query metadata, sticker lists and asset files through the
 * ContentResolver, switch the static fromFirebase flag to select the Remote Config list, and
 * register a fake whitelist provider to change the add icon.
 */
package com.example.samplestickerapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ImageView;

import com.example.samplestickerapp.activity.FreeStickerPackDetailsActivity;
import com.example.samplestickerapp.activity.StickerPackListActivity;
import com.orhanobut.hawk.Hawk;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The provider WhatsApp reads (after the start stored the packs), the add intent and the whitelist check. */
@RunWith(RobolectricTestRunner.class)
public class StickerProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * The pack list the home screen stored, read back in start and used to build the activity
     * intents.
     */
    private ArrayList<StickerPack> packs;

    @Before
    public void start() {
        AppHost.startHome();
        AppHost.registerProviders(); // a provider created after the packs were stored
        // An empty list is the default when the key is missing, so a missing key would show up
        // later as an index failure rather than a null.
        packs = Hawk.get("sticker_packs", new ArrayList<>());
    }

    @After
    public void reset() {
        // The flag is static, so it is cleared after each test to give later tests the bundled
        // packs again.
        FreeStickerPackDetailsActivity.fromFirebase = false;
    }

    private Uri uri(String path) {
        return Uri.parse("content://" + StickerFiles.AUTHORITY + "/" + path);
    }

    private Cursor query(String path) {
        return resolver.query(uri(path), null, null, null, null);
    }

    private String row(Cursor cursor) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Each column is followed by '|', so a row of n columns ends with a separator and
            // empty columns appear as "||".
            out.append(cursor.getString(i)).append('|');
        }
        return out.toString();
    }

    @Test
    public void servesStoredPacksAndTheirFiles() throws Exception {
        Cursor all = query("metadata");
        // All three stored packs are listed, and the first row belongs to pack 3, "Grace", with
        // its tray file and links.
        assertEquals(3, all.getCount());
        all.moveToFirst();
        assertEquals("3|Grace|Christian Stickers|tray.png|||support@stickers.example|https://stickers.example/|"
                + "https://stickers.example/privacy|https://stickers.example/license|", row(all));
        Cursor one = query("metadata/2");
        one.moveToFirst();
        // Column 1 is the name, and a query for one id returns a single row.
        assertEquals("Hope 1", one.getString(1) + " " + one.getCount());
        Cursor stickers = query("stickers/1");
        assertEquals(3, stickers.getCount());
        stickers.moveToPosition(1);
        // The second sticker row holds its file name and its emoji joined by commas.
        assertEquals("02.webp|\u271D\uFE0F,\u2764\uFE0F|", row(stickers));
        for (String file : new String[]{"1/03.webp", "3/tray.png"}) {
            // The provider must serve exactly the asset's bytes, both for a sticker file and for a
            // tray image.
            assertArrayEquals(app.getAssets().open(file).readAllBytes(),
                    resolver.openInputStream(uri("stickers_asset/" + file)).readAllBytes());
        }
    }

    @Test
    public void unknownPacksFilesAndWritesAreRefused() throws Exception {
        // An unknown pack id gives an empty cursor rather than null.
        assertEquals(0, query("metadata/9").getCount());
        assertEquals(0, query("stickers/9").getCount());
        // Pack 1 has no "04.webp", so the provider returns no descriptor.
        assertNull(resolver.openAssetFileDescriptor(uri("stickers_asset/1/04.webp"), "r"));
        assertNull(resolver.openAssetFileDescriptor(uri("stickers_asset/2/01.webp"), "r")); // listed, not bundled
        // A path with one segment too many is rejected with an exception instead of a null.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.openAssetFileDescriptor(uri("stickers_asset/1/try/tray.png"), "r"));
        // The provider is read-only, so an insert throws.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri("metadata"), new ContentValues()));
    }

    @Test
    public void fromFirebaseServesTheRemoteConfigPacks() {
        StickerPack remote = new StickerPack("f1", "Light", "", "t.png", "", "", "", "https://x/t.png");
        Hawk.put("sticker_packs_firebase", Collections.singletonList(remote));
        // With the flag set, the provider reads the "sticker_packs_firebase" list instead of the
        // bundled packs.
        FreeStickerPackDetailsActivity.fromFirebase = true;
        Cursor all = query("metadata");
        all.moveToFirst();
        assertEquals("f1 1", all.getString(0) + " " + all.getCount());
        // While the flag is on, bundled id 1 is not found.
        assertEquals(0, query("metadata/1").getCount());
        FreeStickerPackDetailsActivity.fromFirebase = false;
        // Clearing the flag brings back the three bundled packs without restarting the provider.
        assertEquals(3, query("metadata").getCount());
    }

    @Test
    public void addButtonStartsWhatsAppOrSaysItIsMissing() {
        // Index 1 of the stored list is the pack with id "1", named "Faith".
        Intent open = new Intent(app, FreeStickerPackDetailsActivity.class).putExtra("sticker_pack", packs.get(1));
        FreeStickerPackDetailsActivity details = Robolectric.buildActivity(FreeStickerPackDetailsActivity.class, open).setup().get();
        AppHost.idle();
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK 1 " + StickerFiles.AUTHORITY + " Faith",
                add.getAction() + " " + add.getStringExtra("sticker_pack_id") + " "
                + add.getStringExtra("sticker_pack_authority") + " " + add.getStringExtra("sticker_pack_name"));

        // From here, startActivity fails when no activity resolves the intent, so the second click
        // takes the path for a missing WhatsApp and shows a toast.
        shadowOf(app).checkActivities(true);
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        AppHost.idle();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    /** WhatsApp's whitelist provider, answering that every pack is added. */
    public static class Whitelist extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor yes = new MatrixCursor(new String[]{"result"});
            yes.addRow(new Object[]{1});
            return yes;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private int addIconInPackList() {
        // AsyncTasks run inline on the calling thread, so the whitelist check is done before the
        // list is drawn.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent open = new Intent(app, StickerPackListActivity.class).putParcelableArrayListExtra("sticker_pack_list", packs);
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class, open).setup().get();
        AppHost.idle();
        ImageView add = list.findViewById(R.id.add_button_on_list);
        // Returns the drawable resource of the first row's add button, which tells whether the
        // pack counts as added.
        return shadowOf(add.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void packListAsksWhatsAppsWhitelist() {
        // Without a whitelist provider, the pack shows the plain add icon.
        assertEquals(R.drawable.sticker_3rdparty_add, addIconInPackList());

        ProviderInfo info = new ProviderInfo();
        info.authority = StickerPackUtils.WHITELIST_AUTHORITY;
        info.packageName = "com.whatsapp";
        info.name = Whitelist.class.getName();
        // The provider is registered under the package name "com.whatsapp", so the app's lookup
        // finds it as WhatsApp's.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.setupContentProvider(Whitelist.class, StickerPackUtils.WHITELIST_AUTHORITY);
        // With the fake provider answering 1, the same row shows the added icon.
        assertEquals(R.drawable.sticker_3rdparty_added, addIconInPackList());
    }
}
