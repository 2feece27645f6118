/*
 * Follows packs from the home grid and the pack list into StickerPackDetailsActivity and checks
 * what it shows, where its add button and info menu lead, and how a paid pack behaves before and
 * after a purchase. BillingClient purchases are kept process-wide. setTestPurchase makes the next
 * purchase flow for a product paid, and reset clears those and all past purchases before and after
 * each test, along with the static FreeStickerPackDetailsActivity.fromFirebase flag. Taps go
 * through one helper that clicks, runs pending work and takes the next started intent, so a null
 * result means the tap started nothing.
 */
package com.example.samplestickerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.android.billingclient.api.BillingClient;
import com.example.samplestickerapp.AppHost;
import com.example.samplestickerapp.Sticker;
import com.example.samplestickerapp.StickerPack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailsActivityTest {

    /**
     * SKU of pack 3, the paid Grace pack at grid position 2; HomeActivityTest expects this value
     * to be sticker_pack_3.
     */
    private static final String SKU = AppConfig.getSkuCode("3");
    /**
     * The action that the add button's intent carries when adding goes ahead; a null intent from
     * tap means the tap was held back.
     */
    private static final String ADD = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    @Before
    @After
    public void reset() {
        BillingClient.clearTestPurchases();
        FreeStickerPackDetailsActivity.fromFirebase = false;
    }

    @Test
    public void freePackFromTheListShowsItselfAddsAndOpensItsInfo() throws Exception {
        HomeActivity home = AppHost.startHome();
        shadowOf(home).clickMenuItem(R.id.action_pack_list);
        // The list screen is built from the intent the home menu started, so it receives the same
        // packs.
        Activity list = Robolectric.buildActivity(StickerPackListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppHost.idle();
        Intent opened = tap(list, ((RecyclerView) list.findViewById(R.id.sticker_pack_list)).getChildAt(0));
        StickerPack pack = opened.getParcelableExtra("sticker_pack");
        // A fourth sticker, 04.webp, is added before opening, and the loop below expects its
        // preview to be the sticker_error drawable.
        pack.getStickers().add(new Sticker("04.webp", List.of("😀"), ""));
        opened.putExtra("sticker_pack", pack);
        StickerPackDetailsActivity details = start(opened);

        String shown = AppHost.shownTexts(details.findViewById(android.R.id.content));
        // Name, publisher and total size appear in that order; the size is formatted with
        // Formatter for the 1026 bytes, so the expected text follows the device's locale.
        assertTrue(shown, shown.contains("Faith\nChristian Stickers\n" + Formatter.formatShortFileSize(details, 1026) + "\n"));
        assertNotNull(((ImageView) details.findViewById(R.id.tray_image)).getDrawable());
        RecyclerView stickers = details.findViewById(R.id.sticker_list);
        for (int i = 0; i < 4; i++) {
            Drawable cell = ((ImageView) stickers.getChildAt(i).findViewById(R.id.sticker_preview)).getDrawable();
            // A createdFromResId of 0 means the drawable was not made from a resource; the fourth
            // cell must come from sticker_error, and every cell still has a bitmap.
            assertEquals(i < 3 ? 0 : R.drawable.sticker_error, shadowOf(cell).getCreatedFromResId());
            assertNotNull(((BitmapDrawable) cell).getBitmap());
        }

        assertEquals(ADD, tap(details, details.findViewById(R.id.add_to_whatsapp_button)).getAction());

        shadowOf(details).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(details).getNextStartedActivity();
        Activity infoScreen = Robolectric.buildActivity(StickerPackInfoActivity.class, info).setup().get();
        assertNotNull(((TextView) infoScreen.findViewById(R.id.tray_icon)).getCompoundDrawables()[0]);
        assertEquals(View.GONE, infoScreen.findViewById(R.id.send_email).getVisibility());
        assertEquals(View.VISIBLE, infoScreen.findViewById(R.id.privacy_policy).getVisibility());
        Intent web = tap(infoScreen, infoScreen.findViewById(R.id.view_webpage));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://stickers.example/"), web.getData());

        // Copies the tray image from assets into the cache under package/assets/1 and passes its
        // file URI as the tray icon extra, so the info screen loads the icon from a URI.
        File served = new File(details.getCacheDir(), "package/assets/1/tray.png");
        served.getParentFile().mkdirs();
        Files.copy(details.getAssets().open("1/tray.png"), served.toPath());
        info.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_TRAY_ICON, Uri.fromFile(served).toString());
        TextView trayIcon = Robolectric.buildActivity(StickerPackInfoActivity.class, info).setup().get().findViewById(R.id.tray_icon);
        AppHost.settle();
        // Settling lets the load finish; non-empty bounds show that the drawable was given a size.
        assertFalse(trayIcon.getCompoundDrawables()[0].getBounds().isEmpty());
    }

    @Test
    public void unboughtPackStaysPaid() {
        // No test purchase is set, so the purchase flow ends USER_CANCELED and the pack stays
        // locked.
        StickerPackDetailsActivity details = start(tapPaidPack(AppHost.startHome()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.strike).getVisibility());

        assertNull(tap(details, details.findViewById(R.id.add_to_whatsapp_button)));
        // A second tap, which also ends cancelled, still starts nothing and records no purchase.
        assertNull(tap(details, details.findViewById(R.id.add_to_whatsapp_button)));
        assertFalse(AppConfig.isPurchased(details, SKU));
    }

    @Test
    public void purchaseIsAcknowledgedRecordedAndUnlocksThePack() {
        // Set before the flow starts so that the first purchase flow for SKU is paid.
        BillingClient.setTestPurchase(SKU);
        HomeActivity home = AppHost.startHome();
        StickerPackDetailsActivity details = start(tapPaidPack(home));

        // The first tap buys the pack: nothing starts, but the purchase is recorded and AppConfig
        // reports it.
        assertNull(tap(details, details.findViewById(R.id.add_to_whatsapp_button)));
        assertTrue(AppConfig.isPurchased(details, SKU));
        // The listener runs synchronously on this thread, so the assertion on the shared purchase
        // list runs before the call returns.
        BillingClient.newBuilder(details).build().queryPurchasesAsync(BillingClient.ProductType.INAPP,
                (result, purchases) -> assertTrue(purchases.get(0).isAcknowledged()));
        // Once the pack is bought, the same button sends the add intent.
        assertEquals(ADD, tap(details, details.findViewById(R.id.add_to_whatsapp_button)).getAction());
        // Home now opens the pack with isPaid false.
        assertFalse(tapPaidPack(home).getBooleanExtra("isPaid", true));
    }

    /** Taps pack "3" in the home grid. */
    private static Intent tapPaidPack(HomeActivity home) {
        RecyclerView grid = home.findViewById(R.id.recyclerview_stickers);
        // Clicks layoutMain of the third laid-out grid cell, where the paid pack sits.
        Intent opened = tap(home, grid.getChildAt(2).findViewById(R.id.layoutMain));
        assertEquals(SKU, opened.getStringExtra("sku_code"));
        return opened;
    }

    private static Intent tap(Activity activity, View view) {
        view.performClick();
        AppHost.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static StickerPackDetailsActivity start(Intent intent) {
        // setup runs create through resume, and idle then runs the work it posted before the test
        // reads any views.
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        AppHost.idle();
        return details;
    }
}
