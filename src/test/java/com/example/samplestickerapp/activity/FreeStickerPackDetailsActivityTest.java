/*
 * Robolectric tests for the free pack details screen, for both a bundled pack and a Remote Config
 * pack whose files are downloaded. setUp starts a local HTTP server that returns one sticker's
 * bytes for every path except those ending in the encoded "/2.webp", which get a 404. remotePack
 * stores a pack pointing at that server in Hawk and builds the intent to open it. await keeps
 * running the main looper until the background download shows a result or five seconds pass.
 */
package com.example.samplestickerapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.AppHost;
import com.example.samplestickerapp.Sticker;
import com.example.samplestickerapp.StickerFiles;
import com.example.samplestickerapp.StickerPack;
import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class FreeStickerPackDetailsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * The bytes of a bundled sticker, both served by the server and compared with what the
     * provider later returns.
     */
    private byte[] file;

    /** Serves one sticker's bytes for every path but those of sticker 2, which are missing. */
    @Before
    public void setUp() throws Exception {
        // The flag is static and the remote test sets it, so it is cleared before and after each
        // test.
        FreeStickerPackDetailsActivity.fromFirebase = false;
        file = context.getAssets().open("1/01.webp").readAllBytes();
        // Port 0 lets the system pick a free port, and remotePack reads it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw path keeps "%2F" encoded, so only a file named "2.webp" matches, and
            // "1.webp" or "tray.png" do not.
            boolean missing = exchange.getRequestURI().getRawPath().endsWith("%2F2.webp");
            // A length of -1 sends no body, matching the empty write below.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : file.length);
            exchange.getResponseBody().write(missing ? new byte[0] : file);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        FreeStickerPackDetailsActivity.fromFirebase = false;
    }

    @Test
    public void bundledPackShowsItsStickersThroughTheProviderAndAdds() {
        HomeActivity home = AppHost.startHome();
        RecyclerView grid = home.findViewById(R.id.recyclerview_stickers);
        // Tapping the first home grid item opens the details of the first bundled pack.
        grid.getChildAt(0).findViewById(R.id.layoutMain).performClick();
        FreeStickerPackDetailsActivity details = start(shadowOf(home).getNextStartedActivity());

        RecyclerView stickers = details.findViewById(R.id.sticker_list);
        // All three stickers of that pack have a cell with a drawable, loaded through the
        // provider.
        assertEquals(3, stickers.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(preview(stickers, i).getDrawable());
        }
        assertNotNull(((ImageView) details.findViewById(R.id.tray_image)).getDrawable());

        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("1", add.getStringExtra("sticker_pack_id"));
        assertEquals(StickerFiles.AUTHORITY, add.getStringExtra("sticker_pack_authority"));
    }

    @Test
    public void remoteConfigPackIsFetchedWhereTheProviderServesIt() throws Exception {
        // With "1" as the second name, both stickers are the same file, so every download
        // succeeds.
        FreeStickerPackDetailsActivity details = start(remotePack("1"));
        // The tray comes over the network on a background thread, so the test waits for it to
        // appear.
        await(() -> ((ImageView) details.findViewById(R.id.tray_image)).getDrawable() != null);

        // Opening a remote pack sets the static flag, so the provider serves the Remote Config
        // list.
        assertTrue(FreeStickerPackDetailsActivity.fromFirebase);
        // The provider must serve the downloaded file with the server's exact bytes.
        InputStream in = context.getContentResolver().openInputStream(StickerFiles.getStickerUri("joy", "1.webp"));
        assertArrayEquals(file, in.readAllBytes());
        assertNotNull(preview(details.findViewById(R.id.sticker_list), 0).getDrawable());
    }

    @Test
    public void failedFetchShowsTheMessageAndLeavesNoPartialFile() {
        // The second sticker, "2.webp", gets a 404, so the fetch fails after the first file is
        // saved.
        start(remotePack("2"));
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(context.getString(R.string.fetch_failed), ShadowToast.getTextOfLatestToast());
        String[] files = FileUtils.packFile(context, "joy", "2.webp").getParentFile().list();
        Arrays.sort(files);
        // Only "1.webp" and "try" remain in the pack's folder, so no partial "2.webp" is left
        // behind.
        assertEquals(List.of("1.webp", "try"), List.of(files));
    }

    /** A pack as the home screen parses and stores it from Remote Config: files named from URLs. */
    private Intent remotePack(String second) {
        AppHost.registerProviders();
        // The URL ends with an encoded slash, so every file URL has "%2F" before its name, which
        // the server checks for.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/o/Joy%2F";
        // The tray file name is ".png" and its URL goes in the last argument, the field that names
        // a remote tray.
        StickerPack pack = new StickerPack("joy", "Joy", "Joy", ".png", "", "", "", url + "tray.png");
        pack.setStickers(List.of(new Sticker("1.webp", List.of("😀"), url + "1.webp"),
                new Sticker(second + ".webp", List.of("😀"), url + second + ".webp")));
        // Stored under the same key that the provider reads when fromFirebase is set.
        Hawk.put("sticker_packs_firebase", List.of(pack));
        return new Intent(context, FreeStickerPackDetailsActivity.class).putExtra("sticker_pack", pack);
    }

    private static FreeStickerPackDetailsActivity start(Intent intent) {
        FreeStickerPackDetailsActivity details = Robolectric.buildActivity(FreeStickerPackDetailsActivity.class, intent).setup().get();
        AppHost.idle();
        return details;
    }

    private static ImageView preview(RecyclerView stickers, int position) {
        return stickers.getChildAt(position).findViewById(R.id.sticker_preview);
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    private static void await(BooleanSupplier done) {
        // The condition is checked before each idle, so the loop stops as soon as it holds or the
        // 5-second deadline passes.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppHost.idle();
        }
        // Fails with the last result if the deadline passed first.
        assertTrue(done.getAsBoolean());
    }
}
