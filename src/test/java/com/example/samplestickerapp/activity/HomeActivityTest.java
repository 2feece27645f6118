/*
 * Drives HomeActivity under Robolectric and checks what its sticker grid shows, where its menu
 * items and pack taps lead, how its tabs mark the selected one, and how rows built from a remote
 * config JSON file appear. Each test starts the screen through AppHost.startHome, runs pending
 * work with AppHost.idle, and then reads the visible names back with AppHost.shownTexts.
 * Process-wide state is reset before and after every test, so a test can change it without
 * affecting the next one. That state is the Picasso instance in AppHost, AppConfig.clickCount,
 * IronSource ad availability and the remoteconfig.source system property. Small helpers find grid
 * cells, tap them and take the intent of the activity the tap started.
 */
package com.example.samplestickerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.samplestickerapp.AppHost;
import com.example.samplestickerapp.StickerPack;
import com.ironsource.mediationsdk.IronSource;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ui.SettingsFragment;
import utils.AppConfig;
import utils.PrefsHelper;

/** The home screen: its grid, menu, tabs, pack taps and Remote Config rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The screen under test, reassigned whenever a test starts it again, as after recreate or
     * after pointing the config source at a file.
     */
    private HomeActivity home;

    /**
     * Runs both before and after each test, so state set by one test never reaches the next.
     * clickCount must start at zero because the locked-pack test expects exactly 1 after one
     * opened pack.
     */
    @Before
    @After
    public void reset() throws Exception {
        AppHost.resetPicasso();
        AppConfig.clickCount = 0;
        IronSource.setAdsAvailable(true);
        // With the property cleared, the trending row starts empty, which the remote config test
        // checks before it sets its own file.
        System.clearProperty("remoteconfig.source");
    }

    @Test
    public void startShowsFreePacksThenPaid() {
        home = AppHost.startHome();
        assertEquals("Faith\nHope\nGrace\n", AppHost.shownTexts(view(R.id.recyclerview_stickers)));
        // Recreating the activity must rebuild the same list rather than add to it: the same three
        // names, once each.
        home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        AppHost.idle();
        assertEquals("Faith\nHope\nGrace\n", AppHost.shownTexts(view(R.id.recyclerview_stickers)));
    }

    @Test
    public void gridCellOfARemotePackRecycledForALocalOneKeepsItsTray() throws Exception {
        // Holds Picasso loads back until countDown, so a load started for the cell at position 1
        // is still pending when that cell is rebound to position 0.
        CountDownLatch loads = AppHost.holdPicassoLoads();
        home = AppHost.startHome();
        // Position 1 is the remote pack; rebinding its holder to position 0 reuses the cell for
        // the local Faith pack.
        RecyclerView.ViewHolder recycled = holder(1);
        ((RecyclerView) view(R.id.recyclerview_stickers)).getAdapter().bindViewHolder(recycled, 0);
        ImageView tray = recycled.itemView.findViewById(R.id.imgTray);
        Drawable local = tray.getDrawable();
        loads.countDown();
        AppHost.settle();
        // When the held load finishes, it must not replace the tray bound for the local pack; the
        // very same Drawable object has to remain.
        assertSame(local, tray.getDrawable());
    }

    @Test
    public void menuReachesTheOtherScreens() {
        home = AppHost.startHome();
        shadowOf(home).clickMenuItem(R.id.action_pack_list);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), list.getComponent().getClassName());
        // The pack list receives only Faith and Hope under sticker_pack_list, not Grace, which the
        // grid shows third.
        assertEquals("Faith,Hope", names(list.<StickerPack>getParcelableArrayListExtra("sticker_pack_list")));
        shadowOf(home).clickMenuItem(R.id.action_app_info);
        assertEquals(AppInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // The settings item swaps a fragment into R.id.container instead of starting an activity,
        // so the fragment transaction has to run before the check.
        AppHost.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void tabsShowTheirPacksAndHighlightThemselves() {
        home = AppHost.startHome();
        // Free shows Faith and Hope and Paid shows Grace; clicking All last checks that it
        // restores all three after the others.
        tab(R.id.txtTabFree, "Faith\nHope\n");
        tab(R.id.txtTabPaid, "Grace\n");
        tab(R.id.txtTabAll, "Faith\nHope\nGrace\n");
    }

    /**
     * Clicks a tab and checks the grid's names, then checks every tab: only the clicked one has
     * white text and the selected background.
     */
    private void tab(int tabId, String shown) {
        view(tabId).performClick();
        AppHost.idle();
        assertEquals(shown, AppHost.shownTexts(view(R.id.recyclerview_stickers)));
        for (int id : new int[]{R.id.txtTabAll, R.id.txtTabFree, R.id.txtTabPaid}) {
            TextView tab = (TextView) view(id);
            boolean selected = id == tabId;
            assertEquals(selected, tab.getCurrentTextColor() == home.getColor(R.color.white));
            // Backgrounds are compared by ConstantState because each getDrawable call gives its
            // own Drawable object sharing one state.
            assertEquals(selected, tab.getBackground() != null && tab.getBackground().getConstantState()
                    == home.getDrawable(R.drawable.tab_selected_bg).getConstantState());
        }
    }

    @Test
    public void localPackOpensFreeDetailsAndPaidPackOpensWithItsSku() {
        home = AppHost.startHome();
        // Position 0 is the local Faith pack, which opens the free details screen with the pack
        // itself as the extra.
        assertEquals("Faith", opened(0, FreeStickerPackDetailsActivity.class).name);
        Intent paid = tapGrid(2);
        assertEquals(StickerPackDetailsActivity.class.getName(), paid.getComponent().getClassName());
        // Grace at position 2 opens the paid details screen with sku_code sticker_pack_3 and
        // isPaid true.
        assertEquals("sticker_pack_3", paid.getStringExtra("sku_code"));
        assertTrue(paid.getBooleanExtra("isPaid", false));
        AppConfig.setPackUnlocked(home, "sticker_pack_3", true);
        // After the SKU is marked unlocked, the same tap sends isPaid false; the default of true
        // makes a missing extra fail as well.
        assertEquals(false, tapGrid(2).getBooleanExtra("isPaid", true));
    }

    @Test
    public void remotePackWithoutPermissionAsksForIt() {
        home = AppHost.startHome();
        // Without READ_MEDIA_IMAGES granted, tapping the remote pack starts nothing and shows a
        // dialog with permission_msg instead.
        assertNull(tapGrid(1));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.permission_msg), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
        // Accepting that dialog makes READ_MEDIA_IMAGES the first permission in the latest
        // request.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void lockedRemotePackUnlocksThroughAnAdThenOpensAndCountsTowardTheRewardedAd() {
        // Granting the permission up front skips the permission dialog, so the tap reaches the
        // lock and its ad dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home = AppHost.startHome();
        assertEquals(View.VISIBLE, holder(1).itemView.findViewById(R.id.imgLock).getVisibility());
        assertNull(tapGrid(1));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.unlock_content_ads), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
        // Accepting the ad dialog records pack id 2 as unlocked in PrefsHelper, and the cell's
        // lock icon becomes GONE.
        assertTrue(PrefsHelper.isPackUnlocked(home, "2"));
        assertEquals(View.GONE, holder(1).itemView.findViewById(R.id.imgLock).getVisibility());

        assertEquals("Hope", opened(1, FreeStickerPackDetailsActivity.class).name);
        // One opened pack adds one to clickCount, which reset left at zero.
        assertEquals(1, AppConfig.clickCount);
        // The tap reaching the threshold goes through the rewarded ad: without one nothing opens.
        AppConfig.clickCount = AppConfig.clickThreshold - 1;
        IronSource.setAdsAvailable(false);
        assertNull(tapGrid(1));
        IronSource.setAdsAvailable(true);
        // The count is set one short again so that the result does not depend on what the failed
        // tap did to it; with an ad available, the same tap opens Hope.
        AppConfig.clickCount = AppConfig.clickThreshold - 1;
        assertEquals("Hope", opened(1, FreeStickerPackDetailsActivity.class).name);
    }

    @Test
    public void remoteConfigFillsTheRowsAndAFailedFetchLeavesThemEmpty() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home = AppHost.startHome();
        // Before any config file is set, the trending row is empty and Hawk has nothing under
        // sticker_packs_firebase.
        assertEquals("", AppHost.shownTexts(view(R.id.recyclerview_stickers_trending)));
        assertNull(Hawk.get("sticker_packs_firebase", null));

        // Recommended: Psalms, then a pack without publisher_email that ends parsing, then one lost.
        JSONArray recommended = new JSONArray().put(pack("r1", "Psalms")).put(pack("r2", "Broken")).put(pack("r3", "Lost"));
        // The field is removed after building, so pack keeps one shape for every other entry.
        recommended.getJSONObject(1).remove("publisher_email");
        // Each key holds a JSON string, not a nested object, wrapping a sticker_packs array.
        JSONObject config = new JSONObject()
                .put("stickerapp_trending", packs(new JSONArray().put(pack("t1", "Joy")).put(pack("t2", "Peace"))))
                .put("stickerapp_recommended", packs(recommended));
        File source = File.createTempFile("remoteconfig", ".json");
        source.deleteOnExit();
        Files.write(source.toPath(), config.toString().getBytes("UTF-8"));
        // Points the next startHome at this file; reset clears the property so no other test reads
        // it.
        System.setProperty("remoteconfig.source", source.getPath());
        // The screen is started again after the property is set, because the first instance was
        // started without it and showed empty rows.
        home = AppHost.startHome();

        assertEquals("Joy\nPeace\n", AppHost.shownTexts(view(R.id.recyclerview_stickers_trending)));
        assertEquals("Psalms\n", AppHost.shownTexts(view(R.id.recyclerview_stickers_recommanded)));
        // Hawk stores the parsed trending packs followed by the recommended ones: Joy, Peace,
        // Psalms.
        assertEquals("Joy,Peace,Psalms", names(Hawk.get("sticker_packs_firebase", null)));
        ((RecyclerView) view(R.id.recyclerview_stickers_trending)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping trending position 1 opens Peace in the free details screen; the permission
        // granted above keeps the permission dialog out of the way.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FreeStickerPackDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Peace", ((StickerPack) intent.getParcelableExtra("sticker_pack")).name);
    }

    /**
     * Wraps the array as a sticker_packs object and returns its JSON text.
     */
    private static String packs(JSONArray packs) throws Exception {
        return new JSONObject().put("sticker_packs", packs).toString();
    }

    /**
     * Builds a minimal pack with the given identifier and name, tray t.png, empty publisher and
     * web fields, and one sticker 1.webp with one emoji.
     */
    private static JSONObject pack(String id, String name) throws Exception {
        return new JSONObject().put("identifier", id).put("name", name).put("tray_image_file", "t.png")
                .put("publisher_email", "").put("publisher_website", "").put("privacy_policy_website", "")
                .put("stickers", new JSONArray().put(new JSONObject().put("image_file", "1.webp")
                        .put("emojis", new JSONArray().put("🙏"))));
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
     * callers would then throw.
     */
    private RecyclerView.ViewHolder holder(int position) {
        return ((RecyclerView) view(R.id.recyclerview_stickers)).findViewHolderForAdapterPosition(position);
    }

    /** Taps the grid's pack at position and gives the started activity's intent, or null. */
    private Intent tapGrid(int position) {
        holder(position).itemView.performClick();
        AppHost.idle();
        // getNextStartedActivity takes the intent off the queue, so each tap reads only what it
        // started itself; null means nothing was started.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Taps the cell, asserts that the started screen is the given class, and returns that intent's
     * sticker_pack extra.
     */
    private StickerPack opened(int position, Class<?> screen) {
        Intent intent = tapGrid(position);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("sticker_pack");
    }

    /**
     * Joins pack names with commas; an empty list gives an empty string.
     */
    private static String names(List<StickerPack> packs) {
        List<String> names = new ArrayList<>();
        for (StickerPack pack : packs) {
            names.add(pack.name);
        }
        return String.join(",", names);
    }
}
