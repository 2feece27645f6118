/*
 * Robolectric tests for the sticker pack list: the bundled packs reached from the home menu, and
 * ten made-up packs, where the tenth is locked. start builds the activity with inline AsyncTasks
 * and lays out every row, so each tap helper finds a bound holder. Locked packs need a storage
 * permission and then an unlock dialog. Interstitials are driven by the static
 * AppConfig.clickCount against adFrequency. reset restores the static Picasso, counter and ad
 * state before and after each test, so no test's state leaks into the next.
 */
package com.example.samplestickerapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.samplestickerapp.activity.FreeStickerPackDetailsActivity;
import com.example.samplestickerapp.activity.HomeActivity;
import com.example.samplestickerapp.activity.StickerPackDetailsActivity;
import com.example.samplestickerapp.activity.StickerPackListActivity;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import utils.AppConfig;
import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityTest {

    private Activity list;
    private RecyclerView rows;

    /**
     * Runs both before and after each test because all three values are static and would carry
     * over between tests in one JVM.
     */
    @Before
    @After
    public void reset() throws Exception {
        AppHost.resetPicasso();
        AppConfig.clickCount = 0;
        IronSource.setAdsAvailable(true);
    }

    /** Starts the list with the intent's packs and lays out all its rows. */
    private void start(Intent intent) {
        // The "added" loader runs at once, so its refresh comes before the layout.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        list = Robolectric.buildActivity(StickerPackListActivity.class, intent).setup().get();
        rows = list.findViewById(R.id.sticker_pack_list);
        layOut();
    }

    /**
     * Called again after a state change, so the rows are bound again with new data.
     */
    private void layOut() {
        AppHost.idle();
        // Height spec 0 is UNSPECIFIED, and the 9999-pixel layout is tall enough for all ten rows,
        // so findViewHolderForAdapterPosition finds a holder for each.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1080, 9999);
        AppHost.idle();
    }

    private void startTenPacks() {
        ArrayList<StickerPack> packs = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ids run p0 to p9; the blank fields leave no tray URL or other links.
            StickerPack pack = new StickerPack("p" + i, "Pack " + i, "Me", "tray.png", "", "", "", "");
            Sticker sticker = new Sticker("01.webp", Arrays.asList("🙏"), "");
            // The same sticker three times gives each pack the three stickers that a row's preview
            // shows.
            pack.setStickers(Arrays.asList(sticker, sticker, sticker));
            packs.add(pack);
        }
        // The provider's context is used for the intent, and calling registerProviders also makes
        // sure the provider exists before the list queries it.
        start(new Intent(AppHost.registerProviders().getContext(), StickerPackListActivity.class)
                .putParcelableArrayListExtra("sticker_pack_list", packs));
    }

    private StickerPackViewHolder row(int position) {
        return (StickerPackViewHolder) rows.findViewHolderForAdapterPosition(position);
    }

    private Intent tap(int position) {
        row(position).rootView.performClick();
        AppHost.idle();
        // Null when the tap started nothing, as when it only opened a dialog.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Checks the shown dialog's message and presses its positive button. */
    private void press(int message) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(message), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    private static String opened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returns the identifier of the pack passed to the opened screen, so callers compare ids
        // only.
        return ((StickerPack) intent.getParcelableExtra("sticker_pack")).identifier;
    }

    @Test
    public void menuListsFreePacksWithBannerAndAdds() {
        HomeActivity home = AppHost.startHome();
        shadowOf(home).clickMenuItem(R.id.action_pack_list);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), intent.getComponent().getClassName());
        start(intent);
        StickerPackViewHolder first = row(0);
        assertEquals("Faith", first.titleView.getText().toString());
        assertEquals("Christian Stickers", first.publisherView.getText().toString());
        // The count label comes from the first bundled pack, which has three stickers.
        assertEquals("(3 Stickers)", first.stickerCountView.getText().toString());
        assertEquals(3, first.previewContainer.getChildCount());
        assertNotNull(first.trayImageView.getDrawable());
        // The banner container must show the single text "Ad" and nothing else.
        assertEquals("Ad\n", AppHost.shownTexts(list.findViewById(R.id.layoutAdView)));

        first.addButton.performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(BaseActivity.ACTION_ENABLE_STICKER_PACK, add.getAction());
        // The add button sends the pack's own id, "1" for the first bundled pack, rather than its
        // row position.
        assertEquals("1", add.getStringExtra("sticker_pack_id"));
    }

    @Test
    public void rowsFromNineAreLockedUntilWatched() {
        startTenPacks();
        // Positions 0 to 8 are unlocked; position 9, the tenth pack, is the first that is locked.
        for (int i = 0; i < 9; i++) {
            assertEquals(View.GONE, row(i).lockIcon.getVisibility());
        }
        assertEquals(View.VISIBLE, row(9).lockIcon.getVisibility());

        // Without the storage permission, tapping a locked row starts nothing and only asks for
        // the permission.
        assertNull(tap(9));
        press(R.string.permission_msg);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        tap(9);
        // A tap on a locked pack leaves the interstitial counter unchanged.
        assertEquals(0, AppConfig.clickCount);
        press(R.string.unlock_content_ads);
        assertTrue(PrefsHelper.isPackUnlocked(list, "p9"));
        // With ads available, pressing unlock only stores the flag and opens no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The rows are laid out again so row 9 is bound again with the new unlock flag.
        layOut();
        assertEquals(View.GONE, row(9).lockIcon.getVisibility());

        assertEquals("p9", opened(FreeStickerPackDetailsActivity.class, tap(9)));
    }

    @Test
    public void rowOfAServerPackRecycledForABundledOneKeepsItsTray() throws Exception {
        // Picasso's https loads are held from the start so that any network tray load is still
        // pending when the holder is rebound.
        CountDownLatch loads = AppHost.holdPicassoLoads();
        startTenPacks();
        StickerPackViewHolder recycled = row(9);
        // Binding row 9's holder to position 0 copies what RecyclerView does when it reuses a
        // holder.
        rows.getAdapter().bindViewHolder(recycled, 0);
        Drawable tray = recycled.trayImageView.getDrawable();
        loads.countDown();
        AppHost.settle();
        // After the held loads are released and delivered, the tray must be the same drawable, so
        // a load started for the old position must not replace it.
        assertSame(tray, recycled.trayImageView.getDrawable());
    }

    @Test
    public void countedTapShowsInterstitialFirstAndPackOpensWithoutAds() {
        startTenPacks();
        // One below adFrequency makes this tap the counted one; it shows the interstitial, resets
        // the counter to 0 and then opens the pack.
        AppConfig.clickCount = AppConfig.adFrequency - 1;
        Intent open = tap(0);
        assertEquals(0, AppConfig.clickCount);
        assertEquals("p0", opened(StickerPackDetailsActivity.class, open));
        // The default of true is passed so that only an explicit false extra passes.
        assertFalse(open.getBooleanExtra("isPaid", true));

        IronSource.setAdsAvailable(false);
        AppConfig.clickCount = AppConfig.adFrequency - 1;
        assertEquals("p1", opened(StickerPackDetailsActivity.class, tap(1)));
        // With no ad available the counter reaches adFrequency without being reset, and the pack
        // still opens.
        assertEquals(AppConfig.adFrequency, AppConfig.clickCount);

        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        tap(9);
        press(R.string.unlock_content_ads);
        // With ads unavailable, pressing unlock opens the free details screen at once as well as
        // storing the flag.
        assertEquals("p9", opened(FreeStickerPackDetailsActivity.class, shadowOf(list).getNextStartedActivity()));
        assertTrue(PrefsHelper.isPackUnlocked(list, "p9"));
    }
}
